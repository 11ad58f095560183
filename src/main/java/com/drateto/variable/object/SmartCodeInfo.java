package com.drateto.variable.object;

/**
 * A smart stock picking condition code: its name, category ("101", "102", ...) and sub-category.
 */
public class SmartCodeInfo {
    public String name;
    public String category;
    public String subCategory;
}
