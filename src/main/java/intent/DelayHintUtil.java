package intent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

/**
 * The delay hint of the title bar and the marks of a quote row: the status row and K-bar of a
 * valid quote, and the day-trade mark of a stock that may be day traded (bit 0x200 of its stock
 * flags, the first-sell bit).
 */
public class DelayHintUtil {

    /** Shows the hint text; true when there is one to show. */
    public static boolean showHint(Context context, String text, TextView view) {
        if (view == null) {
            return false;
        }
        view.setText(text == null ? "" : text);
        return !TextUtils.isEmpty(text);
    }

    public static void showDelayHint(Activity activity, STKItem item, View statusLayout, View kBar, ImageView dayTradeIcon) {
        statusLayout.setVisibility(View.VISIBLE);
        kBar.setVisibility(View.VISIBLE);
        showDayTradeIcon(item, dayTradeIcon);
    }

    public static void showDayTradeIcon(STKItem item, ImageView icon) {
        if (icon != null) {
            icon.setVisibility(isDayTrade(item) ? View.VISIBLE : View.GONE);
        }
    }

    public static void updateIcon(STKItem item, ImageView icon) {
        showDayTradeIcon(item, icon);
    }

    static boolean isDayTrade(STKItem item) {
        if (item == null || TextUtils.isEmpty(item.stockFlags)) {
            return false;
        }
        try {
            return (Long.parseLong(item.stockFlags.trim()) & 0x200L) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
