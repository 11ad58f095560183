package com.drateto.trade.order;

/**
 * The stock order pages. BaseTrade tells a page's order type (PageOrderType.Stock) by this class before it
 * looks at the market of the stock in the page.
 */
public abstract class StockOrder extends BaseTrade {
}
