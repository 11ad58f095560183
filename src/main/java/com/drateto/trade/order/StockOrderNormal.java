package com.drateto.trade.order;

/**
 * The stock order page NewOrderFrame builds when AppSettings.columnCount asks for the normal layout; it is StockOrderPage with its layout (so_order_v2). Four columns build StockOrderPage2.
 */
public class StockOrderNormal extends StockOrderPage {
}
