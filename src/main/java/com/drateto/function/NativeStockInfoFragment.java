package com.drateto.function;

/**
 * The stock info overlay of the stock detail frames when the settings ask for the native info pages
 * (IS_NATIVE_STOCK_INFO other than "false"): the same overlay as StockInfoFragment.
 */
public class NativeStockInfoFragment extends StockInfoFragment {
}
