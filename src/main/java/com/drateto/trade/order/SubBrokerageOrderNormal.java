package com.drateto.trade.order;

import app.order.estimate.ForeignStockOrderPage;

/**
 * The sub-brokerage (foreign stock) order page NewOrderFrame builds for AppSettings.columnCount (Normal); it is ForeignStockOrderPage.
 */
public class SubBrokerageOrderNormal extends ForeignStockOrderPage {
}
