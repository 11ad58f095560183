package com.drateto.trade.order;

/**
 * The option order pages. BaseTrade tells a page's order type (PageOrderType.Options) by this class before it
 * looks at the market of the contract in the page.
 */
public abstract class OptionsOrder extends BaseTrade {
}
