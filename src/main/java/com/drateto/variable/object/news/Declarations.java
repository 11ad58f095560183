package com.drateto.variable.object.news;

/**
 * A statement shown under the news (URL encoded text), in its order.
 */
public class Declarations {
    public int order;
    public String text;
}
