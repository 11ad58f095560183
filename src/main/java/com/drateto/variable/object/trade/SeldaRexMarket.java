package com.drateto.variable.object.trade;

/**
 * The markets of the SeldaRex list; each has a bit of Properties.seldaRexMarkets.
 */
public enum SeldaRexMarket {
    STOCK(1), TW_FUTURES(2), TW_OPTIONS(4), OSTOCK(8), OVERSEAS_FUTURES(16);

    private final int flag;

    SeldaRexMarket(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
