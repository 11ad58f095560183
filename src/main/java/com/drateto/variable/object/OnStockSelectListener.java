package com.drateto.variable.object;

/**
 * Receives the stock picked in the stock list popup.
 */
public interface OnStockSelectListener {
    /** Returns whether the pick was handled (the popup then closes). */
    boolean onStockSelected(STKItem item, StockFilter2 filter, int position);

    void onStockClicked(STKItem item, int position);
}
