package com.drateto.trade.order;

/**
 * The sub-brokerage (foreign stock) order pages. BaseTrade tells a page's order type (PageOrderType.SubBrokerage)
 * by this class before it looks at the market of the stock in the page.
 */
public abstract class SubBrokerageOrder extends BaseTrade {
}
