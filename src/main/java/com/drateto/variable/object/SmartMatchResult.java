package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * The smart stock picking server's match answer: the number of matches and the matched
 * condition items (id and stock type).
 */
public class SmartMatchResult {
    public static class Item {
        public int id;
        public int stockType;
    }

    public int count;
    public ArrayList<Item> items;
}
