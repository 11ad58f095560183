package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * Support and pressure prices of a stock for a date.
 */
public class NativeSupportPress {
    /** One price: its value, what it is, and whether it is a deal price. */
    public static class Item {
        public String value;
        public String describe;
        public boolean isDeal;
    }

    public String date;
    public ArrayList<Item> item;
}
