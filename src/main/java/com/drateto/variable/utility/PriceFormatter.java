package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Color;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices, volumes and amounts as the quote and order screens show them, and the up / down colours.
 * <p>
 * A price is shown as the plain decimal the server sent, without trailing zeros after the point
 * ("12.50" shows "12.5", "100.00" shows "100"). Text that is no number ("", "--", "市價") comes back
 * unchanged, and null as "".
 */
public final class PriceFormatter {
    /** Up (red), down (green) and unchanged (white), the Taiwan market's colours. */
    static final int UP_COLOR = 0xFFFF3333;
    static final int DOWN_COLOR = 0xFF33CC33;
    static final int FLAT_COLOR = Color.WHITE;

    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);
    private static final BigDecimal HUNDRED_MILLION = new BigDecimal(100000000);

    private PriceFormatter() {
    }

    private static BigDecimal number(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String format(String marketType, String price) {
        BigDecimal value = number(price);
        if (value == null) {
            return price == null ? "" : price;
        }
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    public static String formatPrice(String marketType, String price) {
        return format(marketType, price);
    }

    public static String formatPrice(Context context, String marketType, String price) {
        return format(marketType, price);
    }

    /** An order price of the item; kind ("oddbuy", "oddsell") does not change the form. */
    public static String format(STKItem item, String price, String kind) {
        return format(item == null ? null : item.marketType, price);
    }

    /** A best-five price of the item; side ("buy", "sell") does not change the form. */
    public static String formatBestFive(STKItem item, String price, String side) {
        return format(item == null ? null : item.marketType, price);
    }

    /**
     * A volume or an amount, short: 億 (10^8) and 萬 (10^4) with two decimals from those sizes up,
     * the whole number below them.
     */
    public static String formatVolume(Context context, String marketType, String volume) {
        BigDecimal value = number(volume);
        if (value == null) {
            return volume == null ? "" : volume;
        }
        BigDecimal size = value.abs();
        if (size.compareTo(HUNDRED_MILLION) >= 0) {
            return value.divide(HUNDRED_MILLION, 2, RoundingMode.HALF_UP).toPlainString() + "億";
        }
        if (size.compareTo(TEN_THOUSAND) >= 0) {
            return value.divide(TEN_THOUSAND, 2, RoundingMode.HALF_UP).toPlainString() + "萬";
        }
        return value.setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatAmount(Context context, String marketType, String amount) {
        return formatVolume(context, marketType, amount);
    }

    /** Shares per volume unit as the server sends it; 1 when it sends none. */
    public static long getVolumeUnit(String marketType, String volumeUnit) {
        BigDecimal value = number(volumeUnit);
        return value == null || value.signum() <= 0 ? 1L : value.longValue();
    }

    /** 張 (a lot) when a volume unit holds more than one share, else 股 (shares). */
    public static String getVolumeUnitText(Context context, String marketType, String volumeUnit) {
        return getVolumeUnit(marketType, volumeUnit) > 1L ? "張" : "股";
    }

    /** The colour of a price against the reference price: above is up, below is down. */
    public static int getChangeColor(String referencePrice, String price) {
        BigDecimal ref = number(referencePrice);
        BigDecimal value = number(price);
        if (ref == null || value == null) {
            return FLAT_COLOR;
        }
        int c = value.compareTo(ref);
        return c > 0 ? UP_COLOR : c < 0 ? DOWN_COLOR : FLAT_COLOR;
    }

    /** The colour of a change sign: "+" and "*" (limit up) up, "-" and "/" (limit down) down. */
    public static int getPriceColor(String referencePrice, String sign) {
        if ("+".equals(sign) || "*".equals(sign)) {
            return UP_COLOR;
        }
        if ("-".equals(sign) || "/".equals(sign)) {
            return DOWN_COLOR;
        }
        return FLAT_COLOR;
    }

    /**
     * A price as a whole part and a fraction of the denominator, "123 5/32" (rounded to the nearest
     * numerator); just the whole part when the numerator is 0. Without a denominator above 1 the
     * price is formatted as it is.
     */
    public static String toFraction(Context context, String price, String denominator) {
        BigDecimal value = number(price);
        BigDecimal den = number(denominator);
        if (value == null || den == null || den.compareTo(BigDecimal.ONE) <= 0) {
            return format(null, price);
        }
        BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
        long numerator = value.subtract(whole).abs().multiply(den).setScale(0, RoundingMode.HALF_UP).longValue();
        if (BigDecimal.valueOf(numerator).compareTo(den) >= 0) {
            whole = value.signum() < 0 ? whole.subtract(BigDecimal.ONE) : whole.add(BigDecimal.ONE);
            numerator = 0;
        }
        String text = whole.toPlainString();
        if (value.signum() < 0 && whole.signum() == 0) {
            text = "-0";
        }
        return numerator == 0 ? text : text + " " + numerator + "/" + den.toBigInteger();
    }

    /** The whole number of the text; a decimal part is dropped. */
    public static long toLong(String text) {
        return new BigDecimal(text.trim()).longValue();
    }

    public static String toText(long value) {
        return String.valueOf(value);
    }
}
