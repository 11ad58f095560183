package com.drateto.securities.object;

/**
 * The tick table kind of a market type (see STKItem's market codes).
 */
public enum TickType {
    STOCK, FUTURES, OPTIONS, OVERSEAS;

    public static TickType from(String marketType) {
        if ("03".equals(marketType)) {
            return FUTURES;
        }
        if ("04".equals(marketType)) {
            return OPTIONS;
        }
        if ("01".equals(marketType) || "02".equals(marketType) || "06".equals(marketType)) {
            return STOCK;
        }
        return OVERSEAS;
    }
}
