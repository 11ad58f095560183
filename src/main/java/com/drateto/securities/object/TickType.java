/*
 * Maps a market type code to its tick table kind by comparing it with STKItem's market constants.
 */
package com.drateto.securities.object;

import com.drateto.variable.object.STKItem;

/**
 * The tick table kind of a market type (see STKItem's market codes).
 */
public enum TickType {
    STOCK, FUTURES, OPTIONS, OVERSEAS;

    public static TickType from(String marketType) {
        if (STKItem.MARKET_FUTURES.equals(marketType)) {
            return FUTURES;
        }
        if (STKItem.MARKET_OPTIONS.equals(marketType)) {
            return OPTIONS;
        }
        if (STKItem.MARKET_LISTED.equals(marketType) || STKItem.MARKET_OTC.equals(marketType) || STKItem.MARKET_EMERGING.equals(marketType)) {
            return STOCK;
        }
        // A code that matches none of the constants falls back to OVERSEAS.
        return OVERSEAS;
    }
}
