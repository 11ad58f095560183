package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * dp / sp to pixel conversions, screen sizes, and text that is fitted into a given width.
 * <p>
 * The many names of the conversions are the names the screens call them by: the ones that return
 * int round to the nearest pixel, the float ones do not round. Text fitting: the text is set at the
 * given pixel size and, when it is wider than the given width, the size shrinks until it fits.
 */
public final class DisplayUtil {
    /** Text is never shrunk below this many pixels. */
    private static final float MIN_TEXT_PX = 6f;
    /** The screen width in dp that the screens' scaled sizes are designed for. */
    private static final float DESIGN_WIDTH_DP = 360f;

    private DisplayUtil() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    // ---------------------------------------------------------------- dp / sp to px

    private static float px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int dpToPx(Context context, float dp) { return Math.round(px(context, dp)); }
    public static int dpToPxInt(Context context, float dp) { return dpToPx(context, dp); }
    public static int dpInt(Context context, float dp) { return dpToPx(context, dp); }
    public static int dpToPixelInt(Context context, float dp) { return dpToPx(context, dp); }
    public static int toPx(Context context, float dp) { return dpToPx(context, dp); }
    public static int toPixels(Context context, float dp) { return dpToPx(context, dp); }
    public static int getTextSize(Context context, float dp) { return dpToPx(context, dp); }

    // Whole dp values as the Kotlin screens pass them (Kotlin does not widen an Int to a float parameter).
    public static float dpToPx(Context context, Integer dp) { return px(context, dp); }
    public static float dpFloat(Context context, Integer dp) { return px(context, dp); }
    public static int dpInt(Context context, Integer dp) { return dpToPx(context, (float) dp); }

    public static float dp(Context context, float dp) { return px(context, dp); }
    public static float dpFloat(Context context, float dp) { return px(context, dp); }
    public static float dpToPxFloat(Context context, float dp) { return px(context, dp); }
    public static float dpToPixel(Context context, float dp) { return px(context, dp); }
    public static float DpToPixel(Context context, float dp) { return px(context, dp); }
    public static float dipToPx(Context context, float dp) { return px(context, dp); }
    public static float getPixel(Context context, float dp) { return px(context, dp); }
    public static float getPixelSize(Context context, float dp) { return px(context, dp); }
    public static float getPixelSize(Context context, Integer dp) { return px(context, dp); }
    public static float toPixel(Context context, float dp) { return px(context, dp); }
    public static float toPxFloat(Context context, float dp) { return px(context, dp); }
    public static float toDp(Context context, float dp) { return px(context, dp); }
    public static float scaleSize(Context context, float dp) { return px(context, dp); }
    public static float scaledSize(Context context, float dp) { return px(context, dp); }
    public static float getScaledSize(Context context, float dp) { return px(context, dp); }
    public static float scaleTextSize(Context context, float dp) { return px(context, dp); }
    public static float scaledDp(Context context, float dp) { return px(context, dp); }
    public static float getRatioSize(Context context, float dp) { return px(context, dp); }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    /**
     * A size designed for a DESIGN_WIDTH_DP-wide portrait screen, scaled to a screen of the given
     * pixel size: by its short side in portrait, by its long side otherwise.
     */
    public static float getScaledSize(float screenWidth, float screenHeight, float size, boolean portrait) {
        float side = portrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        return size * side / DESIGN_WIDTH_DP;
    }

    // ---------------------------------------------------------------- screen

    public static float getScreenWidth(Context context) { return metrics(context).widthPixels; }
    public static float screenWidth(Context context) { return getScreenWidth(context); }
    public static float getDisplayWidth(Context context) { return getScreenWidth(context); }
    public static float getWindowWidth(Context context) { return getScreenWidth(context); }

    public static float getScreenHeight(Context context) { return metrics(context).heightPixels; }
    public static float screenHeight(Context context) { return getScreenHeight(context); }
    public static float getDisplayHeight(Context context) { return getScreenHeight(context); }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The height of one menu or list row: 48dp. */
    public static float getItemHeight(Context context) { return px(context, 48); }

    // ---------------------------------------------------------------- text

    /** Width in pixels of text drawn at the given pixel size. */
    public static float getTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text == null ? "" : text);
    }

    /** Sets the text at textSize pixels, shrunk until it fits into width pixels (width 0 or less: no limit). */
    public static void fitText(TextView view, String text, float width, float textSize) {
        if (text == null) {
            text = "";
        }
        float size = textSize;
        if (width > 0) {
            Paint paint = new Paint(view.getPaint());
            float room = width - view.getPaddingLeft() - view.getPaddingRight();
            paint.setTextSize(size);
            while (size > MIN_TEXT_PX && paint.measureText(text) > room) {
                size -= 1f;
                paint.setTextSize(size);
            }
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setText(text);
    }

    /** fitText, then the text colour. */
    public static void fitText(TextView view, String text, float width, float textSize, int color) {
        fitText(view, text, width, textSize);
        view.setTextColor(color);
    }

    public static void fitTextSize(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setTextWithSize(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setFitText(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setAutoFitText(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setFittedText(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setAutoText(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setAutoSizeText(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setTextWithWidth(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setButtonLabel(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setFitTitle(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setCellText(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void setTitleStyle(TextView v, String t, float w, float s) { fitText(v, t, w, s); }
    public static void applyTextStyle(TextView v, String t, float w, float s) { fitText(v, t, w, s); }

    public static void setFitText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setAutoFitText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void fitColoredText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void fitTextWithColor(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void fitColorText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void fitButtonText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setColoredText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setTextWithColor(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setAutoFitTextColor(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setTextWithStyle(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setAutoTextWithColor(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setTitleText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setColoredTextWithWidth(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setColumnText(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setLabel(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setTextFitWidth(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }
    public static void setTextStyle(TextView v, String t, float w, float s, int c) { fitText(v, t, w, s, c); }

    /** The label of a fraction price: "/" and the denominator, fitted into width. */
    public static void setFractionLabel(TextView view, String denominator, float width, float textSize) {
        fitText(view, "/" + denominator, width, textSize);
    }

    /** Sets the text at textSize pixels and the row to height pixels. */
    public static void setItemText(TextView view, String text, int height, float textSize) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setText(text);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        } else {
            view.setMinimumHeight(height);
        }
    }

    /**
     * A TextView with the text at textSize dp in the given colour and gravity. A background of -999
     * means none.
     */
    public static TextView createTextView(Context context, String text, float textSize, int color, int background, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.setTextColor(color);
        if (background != -999) {
            view.setBackgroundColor(background);
        }
        view.setGravity(gravity);
        return view;
    }
}
