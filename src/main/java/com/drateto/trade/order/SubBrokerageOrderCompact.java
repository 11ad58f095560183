package com.drateto.trade.order;

import app.order.estimate.ForeignStockOrderPage;

/**
 * The sub-brokerage (foreign stock) order page NewOrderFrame builds for AppSettings.columnCount (Compact); it is ForeignStockOrderPage.
 */
public class SubBrokerageOrderCompact extends ForeignStockOrderPage {
}
