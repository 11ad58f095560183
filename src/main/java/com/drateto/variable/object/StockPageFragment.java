package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

/**
 * A page of the stock detail screens (a fragment): the host hands it the product shown and its
 * quote updates. Every callback does nothing unless the page overrides it.
 */
public interface StockPageFragment {

    /** The page itself, as a fragment. */
    default Fragment asFragment() {
        return (Fragment) this;
    }

    default Fragment getFragment() {
        return asFragment();
    }

    default void setItem(STKItem item) {
    }

    default void setStockItem(STKItem item) {
        setItem(item);
    }

    default void notifyStockChanged() {
    }

    default void onStkItemChanged(STKItem item) {
        setItem(item);
        notifyStockChanged();
    }

    default void onStkItemCleared() {
    }

    default void onPushUpdate(STKItem item, STKItem update) {
    }

    default void onQuoteChanged(STKItem item, STKItem update) {
        onPushUpdate(item, update);
    }

    default void updateItem(STKItem item) {
        setItem(item);
    }

    default void onItemsChanged(STKItem from, STKItem to) {
    }

    default void onFrameUpdate() {
        updateView();
    }

    default void updateView() {
    }

    /** The stock detail frames' names: show the page's stock again (onFrameUpdate), clear it (onStkItemCleared). */
    default void refreshView() {
        onFrameUpdate();
    }

    default void clearView() {
        onStkItemCleared();
    }

    /** The double frame's name: the page's stock was handed again (notifyStockChanged). */
    default void onStockChanged() {
        notifyStockChanged();
    }

    default void refreshData() {
    }

    default void refresh() {
        refreshData();
    }

    default void reset() {
    }

    default void selectMarket(String marketType) {
    }
}
