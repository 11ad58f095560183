package com.drateto.variable.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on prices and quantities given as text, without the rounding errors of float:
 * each value is read as a BigDecimal, and the answer is written back as plain text.
 */
public final class NumberUtil {

    /** Places kept by a division that names none. */
    private static final int DEFAULT_SCALE = 10;

    private NumberUtil() {
    }

    private static BigDecimal of(String value) {
        return new BigDecimal(value.trim());
    }

    private static String text(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0).toPlainString() : stripped.toPlainString();
    }

    public static String add(String a, String b) {
        return text(of(a).add(of(b)));
    }

    public static String subtract(String a, String b) {
        return text(of(a).subtract(of(b)));
    }

    public static String multiply(String a, String b) {
        return text(of(a).multiply(of(b)));
    }

    /** a × b to scale places, rounded as given. */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b, int scale, RoundingMode mode) {
        return a.multiply(b).setScale(scale, mode);
    }

    public static BigDecimal multiplyDecimal(BigDecimal a, BigDecimal b, int scale, RoundingMode mode) {
        return multiply(a, b, scale, mode);
    }

    public static String divide(String a, String b) {
        return text(of(a).divide(of(b), DEFAULT_SCALE, RoundingMode.HALF_UP));
    }

    /** a ÷ b to scale places, half up; the places are kept ("0.50"). */
    public static String divide(String a, String b, int scale) {
        return of(a).divide(of(b), scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static float divideFloat(float a, float b, int scale) {
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(Float.toString(b)), scale, RoundingMode.HALF_UP)
                .floatValue();
    }

    /** value × rate, with as many places as value has. */
    public static String convert(String rate, String value) {
        BigDecimal v = of(value);
        return v.multiply(of(rate)).setScale(Math.max(v.scale(), 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** The whole part of a price ("12" of "12.375"). */
    public static String integerPart(String value) {
        return of(value).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /** A fraction as a count of 1/denominator ("0.375" of 8 is "3"). */
    public static String toMember(String fraction, String denominator) {
        return text(of(fraction).multiply(of(denominator)).setScale(0, RoundingMode.HALF_UP));
    }
}
