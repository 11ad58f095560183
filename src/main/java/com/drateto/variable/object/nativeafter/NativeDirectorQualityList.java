package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * Directors' share pledges of a stock for a date.
 */
public class NativeDirectorQualityList {
    /** One director: title, name and id, and the shares held, pledged and released. */
    public static class Item {
        public String date;
        public String ManAble;
        public String setStockMan;
        public String setStockManID;
        public String setStockNumber;
        public String reverStockNumber;
        public String totalsetStockNumber;
    }

    public String date;
    public ArrayList<Item> item;
}
