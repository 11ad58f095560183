package com.drateto.securities.object;

/**
 * The kinds of product the product picker offers.
 */
public class ProductCategory {
    public enum Type {
        FUTURES, OPTIONS, OVERSEAS_FUTURES, OVERSEAS_OPTIONS
    }
}
