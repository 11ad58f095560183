/*
 * Re-exports the DratetoTextView styleable array and its attribute indexes from R under this
 * package, so callers can read the view's attributes through these constants.
 */
package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class StyleableResources {
    /**
     * Pass this array when obtaining the view's styled attributes; each int field below is an
     * index into it.
     */
    public static final int[] DratetoTextView = R.styleable.DratetoTextView;
    public static final int DratetoTextView_android_gravity = R.styleable.DratetoTextView_android_gravity;
    public static final int DratetoTextView_android_text = R.styleable.DratetoTextView_android_text;
    public static final int DratetoTextView_android_textColor = R.styleable.DratetoTextView_android_textColor;
    public static final int DratetoTextView_android_textSize = R.styleable.DratetoTextView_android_textSize;
    public static final int DratetoTextView_android_textStyle = R.styleable.DratetoTextView_android_textStyle;
    public static final int DratetoTextView_android_typeface = R.styleable.DratetoTextView_android_typeface;
    public static final int DratetoTextView_stkItemKey = R.styleable.DratetoTextView_stkItemKey;

    private StyleableResources() {
    }
}
