package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Tick rows of a product (time, price, volume, change type, ...), as the quote server sends
 * them; rows and tickRows are the rows of the order screen and of the price detail list.
 */
public class TickData {
    public ArrayList<String[]> rows = new ArrayList<String[]>();
    public ArrayList<String[]> tickRows = new ArrayList<String[]>();
}
