package com.drateto.variable.object.trade;

/**
 * The order parameters a screen hands to the order screen for a stock (see
 * app.plugin.TradeParamsHolder).
 */
public class MyStockParams {
}
