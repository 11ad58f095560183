package com.drateto.trade.order;

/**
 * The futures order pages. BaseTrade tells a page's order type (PageOrderType.Futures) by this class before it
 * looks at the market of the contract in the page.
 */
public abstract class FuturesOrder extends BaseTrade {
}
