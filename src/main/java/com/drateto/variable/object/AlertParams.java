package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The push alert settings sent to the server: for each alert key (keys[i]) its item (with its
 * date) and whether it is on (states, by key).
 */
public class AlertParams {
    public static String[] keys = {"PRICE_UP", "PRICE_DOWN", "CHANGE_UP", "CHANGE_DOWN", "VOLUME", StockItem.skipKey};

    public int count;
    public ArrayList<StockItem> items = new ArrayList<StockItem>();
    public Bundle states = new Bundle();
}
