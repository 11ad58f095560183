package com.drateto.variable.object;

/**
 * Receives the stock picked in a stock list popup or search dialog, and may filter the entries it
 * is offered. Screens implement it under several method names; the selection calls are chained
 * (onItemSelected(item, index) -> onSelect -> onSelected -> onItemSelected(item, null, index)),
 * so whichever one a screen overrides receives the pick.
 */
public interface ItemSelectListener {

    /** Whether the picker offers the item; all items by default. */
    default boolean accept(STKItem item, StockFilter filter, int index) {
        return true;
    }

    /** Whether the picker offers the item; all items by default. */
    default boolean filter(STKItem item, StockFilter2 filter, int type) {
        return true;
    }

    /** Whether the picker offers the item; all items by default. */
    default boolean filterItem(STKItem item, StockFilter2 filter, int index) {
        return true;
    }

    default void onItemSelected(STKItem item, int index) {
        onSelect(item, index);
    }

    default void onSelect(STKItem item, int index) {
        onSelected(item, index);
    }

    default void onSelected(STKItem item, int index) {
        onItemSelected(item, null, index);
    }

    /** Returns whether the pick was handled. */
    default boolean onItemSelected(STKItem item, StockFilter2 filter, int flag) {
        return false;
    }
}
