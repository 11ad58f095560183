package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A treasury stock buy-back of a stock: its date and its detail lines (a label and its value).
 */
public class NativeBuyTreasuryStockObject {
    public String date;
    public ArrayList<Line> item;

    /** One detail line: key is the label shown, content its value. */
    public static class Line {
        public String key;
        public String content;

        @Override
        public String toString() {
            return key + " " + content;
        }
    }
}
