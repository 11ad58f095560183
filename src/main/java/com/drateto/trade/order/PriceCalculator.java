package com.drateto.trade.order;

import com.drateto.variable.utility.NumberUtil;

/**
 * Arithmetic of the order pages on price texts (exact decimals, through NumberUtil).
 */
public final class PriceCalculator {
    private PriceCalculator() {
    }

    /** a op b for op "+", "-", "*" or "/" (the quotient to NumberUtil's places); another op is an IllegalArgumentException. */
    public static String calculate(String op, String a, String b) {
        switch (op) {
            case "+":
                return NumberUtil.add(a, b);
            case "-":
                return NumberUtil.subtract(a, b);
            case "*":
                return NumberUtil.multiply(a, b);
            case "/":
                return NumberUtil.divide(a, b);
            default:
                throw new IllegalArgumentException(op);
        }
    }
}
