package com.drateto.variable.object.news;

/**
 * A news category tab: id, name (URL encoded) and the url of its news list.
 */
public class MtkCates {
    public String id;
    public String name;
    public String url;
}
