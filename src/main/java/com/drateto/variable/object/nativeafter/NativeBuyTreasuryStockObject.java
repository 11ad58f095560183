package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A treasury stock buy-back of a stock: its date and its detail lines.
 */
public class NativeBuyTreasuryStockObject {
    public String date;
    public ArrayList<String> item;
}
