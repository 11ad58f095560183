/*
 * Sizes one cell in pixels from the current screen width, scaling design values laid out for a
 * 480-pixel-wide screen. Both methods set the same sizes, and each reads the display metrics again
 * on every call.
 */
package app.commonfunc;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class ItemSizer {

    public static void applySizes(Activity activity, View view, FunctionViewHolder holder) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // At 1080 px wide, scale 2.25 gives a 225 x 337 cell, a 157 px circle, a 101 px icon, a 49
        // px close button and 40 px text. The int casts drop fractions, so 337.5 becomes 337.
        float scale = metrics.widthPixels / 480f;

        int totalItemWidth = (int) (scale * 100);
        int totalItemHeight = (int) (scale * 150);

        // para
        int iconWidth = (int) (scale * 70); // circle width
        int iconHeight = (int) (scale * 70); // circle height
        int itemIconWidth = (int) (scale * 45); // img width
        int itemIconHeight = (int) (scale * 45); // img height
        int closeIconWidth = (int) (scale * 22); // close width
        int closeIconHeight = (int) (scale * 22); // close height
        int titleSize = (int) (scale * 18);

        // 蓋操作
        view.getLayoutParams().width = totalItemWidth;
        view.getLayoutParams().height = totalItemHeight;
        holder.container.getLayoutParams().width = totalItemWidth;

        // 圓板
        holder.iconBackground.getLayoutParams().width = iconWidth;
        holder.iconBackground.getLayoutParams().height = iconHeight;

        // icon
        holder.icon.getLayoutParams().width = itemIconWidth;
        holder.icon.getLayoutParams().height = itemIconHeight;

        // 關閉
        holder.closeButton.getLayoutParams().width = closeIconWidth;
        holder.closeButton.getLayoutParams().height = closeIconHeight;

        // 字
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleSize)); // 名稱 縮放
    }

    /**
     * Sets the same sizes as applySizes; CommonFunctionsFragment calls it with isPage false for
     * each bound cell.
     */
    public static void applySizesWithFlag(Activity activity, View view, FunctionViewHolder holder, boolean isPage) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.widthPixels / 480f;
        int totalItemWidth = (int) (scale * 100);
        int totalItemHeight = (int) (scale * 150);

        int iconWidth = (int) (scale * 70);
        int iconHeight = (int) (scale * 70);
        int itemIconWidth = (int) (scale * 45);
        int itemIconHeight = (int) (scale * 45);
        int closeIconWidth = (int) (scale * 22);
        int closeIconHeight = (int) (scale * 22);
        int titleSize = (int) (scale * 18);

        view.getLayoutParams().width = totalItemWidth;
        view.getLayoutParams().height = totalItemHeight;
        holder.container.getLayoutParams().width = totalItemWidth;

        holder.iconBackground.getLayoutParams().width = iconWidth;
        holder.iconBackground.getLayoutParams().height = iconHeight;

        holder.icon.getLayoutParams().width = itemIconWidth;
        holder.icon.getLayoutParams().height = itemIconHeight;

        holder.closeButton.getLayoutParams().width = closeIconWidth;
        holder.closeButton.getLayoutParams().height = closeIconHeight;

        // Text size is set in raw pixels, so it follows the width scale rather than the user's
        // font size setting.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleSize));
    }
}
