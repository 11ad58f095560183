package com.drateto.trade.order;

import app.order.estimate.ForeignStockOrderPage;

/**
 * The sub-brokerage (foreign stock) order page NewOrderFrame builds for AppSettings.columnCount (XWide); it is ForeignStockOrderPage.
 */
public class SubBrokerageOrderXWide extends ForeignStockOrderPage {
}
