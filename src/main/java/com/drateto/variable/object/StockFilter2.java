package com.drateto.variable.object;

/**
 * The filter a stock picker hands to ItemSelectListener's filter callbacks along with each
 * candidate item. The listeners decide from the item; the filter itself carries no settings.
 */
public class StockFilter2 {
}
