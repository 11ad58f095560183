package com.drateto.variable.utility;

import com.drateto.variable.object.PriceValues;
import com.drateto.variable.object.STKItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Quote helpers of the order pages: a pushed quote merged into the item on screen, and a price of
 * the item split for a fractional price field.
 */
public final class StockUtil {
    private StockUtil() {
    }

    /** Every public field the push carries (not null) replaces the item's value. */
    public static void merge(STKItem item, STKItem push) {
        for (Field f : STKItem.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getType().isPrimitive()) {
                continue;
            }
            try {
                Object value = f.get(push);
                if (value != null) {
                    f.set(item, value);
                }
            } catch (IllegalAccessException e) {
                // public fields only
            }
        }
    }

    /**
     * The item's price of the kind ("DEAL", "BUY", "SELL", "YCLOSE") split for a fractional field:
     * the whole part, the numerator of the rest over the item's denominator, and the denominator.
     * An item without a denominator gets the price as it is.
     */
    public static PriceValues getPriceValues(String type, STKItem item) {
        PriceValues values = new PriceValues();
        String price = "BUY".equals(type) ? item.buy : "SELL".equals(type) ? item.sell
                : "YCLOSE".equals(type) ? item.yClose : item.deal;
        if (price == null || !price.trim().matches("^-?\\d+(\\.\\d+)?$")) {
            return values;
        }
        if (!STKItem.supportsFraction(item)) {
            values.price = price.trim();
            return values;
        }
        BigDecimal value = new BigDecimal(price.trim());
        BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
        values.price = whole.toPlainString();
        values.member = value.subtract(whole).multiply(new BigDecimal(item.denominator.trim()))
                .setScale(0, RoundingMode.HALF_UP).toPlainString();
        values.denominator = item.denominator.trim();
        return values;
    }
}
