package com.drateto.variable.object;

/**
 * A price split for a fractional price field: whole part (price), numerator (member) and
 * denominator. Parts not given are "".
 */
public class PriceValues {
    public String price = "";
    public String member = "";
    public String denominator = "";
}
