package com.drateto.securities.object;

import java.math.BigDecimal;

/**
 * One band of a tick table: prices from min to max move by tick. Bands of one table share their
 * edges (a band's max is the next band's min).
 */
public class TickInfo {
    public final String min;
    public final String max;
    public final String tick;

    public TickInfo(String min, String max, String tick) {
        this.min = min;
        this.max = max;
        this.tick = tick;
    }

    /** Parses "min,max,tick". */
    public static TickInfo parse(String entry) {
        String[] p = entry.split(",");
        return new TickInfo(p[0].trim(), p[1].trim(), p[2].trim());
    }

    private static int cmp(String a, String b) {
        return new BigDecimal(a).compareTo(new BigDecimal(b));
    }

    public boolean contains(String price) {
        return cmp(price, min) >= 0 && cmp(price, max) <= 0;
    }

    /** The price takes no tick up: it is at or above the band's top (as reachedUpperBound). */
    public boolean fitsTickUp(String price) {
        return isUpperLimit(price);
    }

    /** The price takes no tick down: it is at or below the band's bottom (as reachedLowerBound). */
    public boolean fitsTickDown(String price) {
        return isLowerLimit(price);
    }

    /** The price is the band's top: one more tick up is in the next band. */
    public boolean isUpperEdge(String price) {
        return cmp(price, max) == 0;
    }

    /** The price is the band's bottom: one more tick down is in the band below. */
    public boolean isLowerEdge(String price) {
        return cmp(price, min) == 0;
    }

    /** The price is at or above the band's top. */
    public boolean isUpperLimit(String price) {
        return cmp(price, max) >= 0;
    }

    /** The price is at or below the band's bottom. */
    public boolean isLowerLimit(String price) {
        return cmp(price, min) <= 0;
    }

    public boolean isUpLimit(String price) {
        return isUpperLimit(price);
    }

    public boolean isDownLimit(String price) {
        return isLowerLimit(price);
    }

    public boolean reachedUpperBound(String price) {
        return isUpperLimit(price);
    }

    public boolean reachedLowerBound(String price) {
        return isLowerLimit(price);
    }

    @Override
    public String toString() {
        return min + "," + max + "," + tick;
    }
}
