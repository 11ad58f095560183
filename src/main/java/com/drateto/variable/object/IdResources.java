package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One page of a product search's results: the products of the page and the number of matches in
 * all.
 */
public class IdResources {
    public int totalCount;
    public int itemCount;
    public ArrayList<STKItem> items = new ArrayList<STKItem>();
}
