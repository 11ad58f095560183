package com.drateto.variable.object;

/**
 * An option contract in the option search window, with its latest quote.
 */
public class OptionData {
    private STKItem quote = new STKItem();

    public STKItem getQuote() {
        return quote;
    }

    public void setQuote(STKItem quote) {
        this.quote = quote == null ? new STKItem() : quote;
    }
}
