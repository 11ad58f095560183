package theme;

import android.graphics.Color;

import com.drateto.variable.object.STKItem;

import draw.StockDrawer;

/**
 * The colour a stock's name and price are shown in: up ("+" or "*", a rise or the up limit) red,
 * down ("-" or "/") green, else flat.
 */
public final class StockColors {
    public static final int FLAT_COLOR = Color.rgb(0xf0, 0xb8, 0x00);

    private StockColors() {
    }

    public static int getItemColor(STKItem item) {
        String flag = item == null ? null : item.upDownFlag;
        if ("+".equals(flag) || "*".equals(flag)) {
            return StockDrawer.UP_COLOR;
        }
        if ("-".equals(flag) || "/".equals(flag)) {
            return StockDrawer.DOWN_COLOR;
        }
        return FLAT_COLOR;
    }
}
