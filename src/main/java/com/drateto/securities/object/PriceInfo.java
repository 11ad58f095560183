package com.drateto.securities.object;

/**
 * Price rules of the foreign futures contract on the order screen: the default order price, the
 * tick and the fraction denominator of its prices, its category, and the order types and day
 * trade flag the contract allows.
 */
public class PriceInfo {
    public String price = "";
    public String tick = "";
    public String denominator = "";
    public String category = "";
    public String orderTypes = "";
    public String dayTradeFlag = "";
}
