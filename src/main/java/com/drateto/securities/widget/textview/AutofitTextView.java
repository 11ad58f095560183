/*
 * Shrinks a TextView's font so its text fits the view's inner width within a line limit, and
 * restores the view's starting size when switched off. create builds an instance from a TextView
 * and optional XML attributes and then enables it, which attaches a text watcher and a
 * layout-change listener. Each text edit, layout change or setter change calls autofit. autofit
 * runs fitTextSize, which measures the text at the maximum size and, only if it overflows,
 * binary-searches a smaller size with searchTextSize, then clamps to the minimum and applies the
 * result in pixels. Registered listeners hear each actual size change.
 */
package com.drateto.securities.widget.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import styleable.AutofitStyleables;

import java.util.ArrayList;

public class AutofitTextView {

    public interface OnTextResizeListener {
            public void onTextResize(float newSize, float oldSize);
    }
    /**
     * Created on the first addListener call and left null while nobody listens; the same listener
     * added twice is notified twice.
     */
    private ArrayList<OnTextResizeListener> listeners;

    /**
     * True only while fitTextSize runs inside autofit, so setOriginalTextSize drops sizes that
     * arrive during fitting and setEnabled(false) still restores the pre-fit size.
     */
    private boolean resizing;
    private TextWatcher textWatcher = new ResizeTextWatcher();
    private class ResizeTextWatcher implements TextWatcher {
        @Override public void afterTextChanged(Editable s) {}
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            autofit();
        }
    }

    /**
     * Layout changes give fitTextSize its first nonzero width once the view is measured, and they
     * refit the text whenever the view is resized.
     */
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeWatcher();
    private class LayoutChangeWatcher implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            autofit();
        }
    }

    private TextView textView;
    /**
     * Scratch paint: fitTextSize copies the view's paint into it before each fit, so trial sizes
     * never touch the view's own paint.
     */
    private TextPaint textPaint;
    private boolean enabled;
    private float originalTextSize;
    private float maxTextSize;
    private float minTextSize;
    /**
     * Line limit used for fitting, read from the view at construction; setMaxLines changes only
     * this field, not the view's own limit.
     */
    private int maxLines;
    private float precision;

    /**
     * enabled starts false here, so the setEnabled(true) call in create is a real change and
     * attaches the listeners.
     */
    private AutofitTextView(TextView textView) {
        Context context = textView.getContext();
        Resources r = context.getResources();
        float scaledDensity = r.getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();
        storeOriginalTextSize(textView.getTextSize());
        maxLines = maxLinesOf(textView);

        // 8 sp converted to pixels; at a scaledDensity of 2.0 this is 16 px.
        minTextSize = scaledDensity * 8.0f;
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    /**
     * Reads sizeToFit, minTextSize and precision from the styled attributes, using the
     * constructor's values as defaults. With sizeToFit false, setEnabled(false) finds nothing to
     * change, so no listeners are attached and the view keeps its size.
     */
    public static AutofitTextView create(final TextView textView, final AttributeSet attrs, final int defStyle) {
        AutofitTextView instance = new AutofitTextView(textView);

        boolean enabled = true;
        if (attrs != null) {
            final Context context = textView.getContext();

            // Cast to int because getDimensionPixelSize takes an int default; 16.5 px becomes 16.
            int minTextSize = (int) instance.getMinTextSize();
            float precision = instance.getPrecision();

            final TypedArray array = context.obtainStyledAttributes(attrs, AutofitStyleables.AutofitTextView, defStyle, 0);
            enabled = array.getBoolean(AutofitStyleables.AutofitTextView_sizeToFit, true);

            minTextSize = array.getDimensionPixelSize(AutofitStyleables.AutofitTextView_minTextSize, minTextSize);
            precision = array.getFloat(AutofitStyleables.AutofitTextView_precision, precision);

            array.recycle();

            // The attribute value is already in pixels, so COMPLEX_UNIT_PX applies no further
            // scaling.
            instance
                    .setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        return instance.setEnabled(enabled);
    }

    public AutofitTextView addListener(OnTextResizeListener listener) {
        if ( listeners == null ) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * The inequality guard keeps the watcher and layout listener from being registered twice.
     * Disabling detaches both and restores originalTextSize in pixels.
     */
    public AutofitTextView setEnabled(boolean enabled) {
        if ( this.enabled != enabled ) {
            this.enabled = enabled;

            if ( this.enabled ) {
                this.textView.addTextChangedListener(this.textWatcher);
                this.textView.addOnLayoutChangeListener(this.layoutListener);

                autofit();

            } else {
                this.textView.removeTextChangedListener(this.textWatcher);
                this.textView.removeOnLayoutChangeListener(this.layoutListener);

                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
            }
        }

        return this;
    }

    public AutofitTextView setMaxLines(int maxLines) {
        if ( this.maxLines != maxLines ) {
            this.maxLines = maxLines;

            autofit();
        }

        return this;
    }

    public AutofitTextView setMaxTextSizeSp(float sp){
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Converts to pixels with the view's display metrics, or the system's when there is no
     * context; 20 sp at a scaledDensity of 3.0 gives 60 px.
     */
    public AutofitTextView setMaxTextSize(int unit, float value) {
        Context context = this.textView.getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        applyMaxTextSize(TypedValue.applyDimension(unit, value, r.getDisplayMetrics()));

        return this;
    }

    public AutofitTextView setMinTextSize(int unit, float value) {
        Context context = this.textView.getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        applyMinTextSize(TypedValue.applyDimension(unit, value, r.getDisplayMetrics()));

        return this;
    }

    public AutofitTextView setPrecision(float precision) {
        if ( this.precision != precision ) {
            this.precision = precision;

            autofit();
        }

        return this;
    }

    /**
     * Stores, in pixels, the size that setEnabled(false) restores; it does not refit.
     */
    public void setOriginalTextSize(int unit, float size) {
        // don't overwrite originalTextSize while text is on resizing.
        if ( this.resizing ) return;

        Context context = this.textView.getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        storeOriginalTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * Runs whether or not enabled is set, so the setters refit a disabled instance too. Listeners
     * are told only when the view's size actually changed.
     */
    private void autofit() {
        final float oldSize = this.textView.getTextSize();

        this.resizing = true;
        fitTextSize(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
        this.resizing = false;

        final float newSize = this.textView.getTextSize();
        if ( newSize != oldSize ) {
            notifyListeners(newSize, oldSize);
        }
    }

    private static void fitTextSize(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // Non-positive limits and Integer.MAX_VALUE count as no line limit, and the current size
        // is left as is.
        if ( maxLines <= 0 || maxLines == Integer.MAX_VALUE ) {
            return;
        }

        // Zero before the first layout; the layout listener calls autofit again once the view has
        // a width.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if ( targetWidth <= 0 ) {
            return;
        }

        CharSequence text = textView.getText();
        // Measures the text as shown, after any transformation such as single-line, not the raw
        // buffer.
        TransformationMethod method = textView.getTransformationMethod();
        if ( method != null ) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // Searches only when the text overflows at the maximum size: by measured width for a
        // one-line limit, or by line count otherwise. If it fits, maxTextSize is applied
        // unchanged.
        if ( (maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth) ||
                (countLines(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) ) {
            // The search floor is 0, not minTextSize, so the result is clamped below. The minimum
            // then wins even if the text still overflows at that size.
            maxTextSize = searchTextSize(text, textPaint, targetWidth, maxLines, 0.0f, maxTextSize, precision, displayMetrics);
        }

        if ( maxTextSize < minTextSize ) {
            maxTextSize = minTextSize;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Recursive bisection. Each call lays the text out at the midpoint. Too many lines lowers the
     * upper bound, too few raises the lower bound, and exactly maxLines compares the widest line
     * with targetWidth. From 0 to 40 px the first trial is 20; if that overflows, the next is 10.
     * Once the range is narrower than precision, the lower bound is returned, which is either 0 or
     * a trial size that fit.
     */
    private static float searchTextSize(CharSequence text,
                                        TextPaint textPaint,
                                        float targetWidth,
                                        int maxLines,
                                        float lowerTextSize,
                                        float upperTextSize,
                                        float precision,
                                        DisplayMetrics metrics) {
        // COMPLEX_UNIT_PX returns the value unchanged, so the trial size is used as pixels.
        final float textSize = (lowerTextSize + upperTextSize) / 2.0f;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));

        StaticLayout layout = null;

        int lineCount = 1;
        // One-line limits skip the layout: lineCount stays 1 and the width check below decides.
        if(maxLines != 1){
            layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if ( lineCount > maxLines ) {
            if ( upperTextSize - lowerTextSize < precision ) {
                return lowerTextSize;
            }

            return searchTextSize(text, textPaint, targetWidth, maxLines, lowerTextSize, textSize, precision, metrics);
        }

        // This branch recurses without the precision check.
        if ( lineCount < maxLines ) {
            return searchTextSize(text, textPaint, targetWidth, maxLines, textSize, upperTextSize, precision, metrics);
        }

        // An exact width match returns the trial size, unless the range is already narrower than
        // precision.
        float maxLineWidth = 0;
        if(maxLines == 1){
            maxLineWidth = textPaint.measureText(text, 0, text.length());
        }else{
            int i = 0;
            while ( i < lineCount ) {
                if (layout.getLineWidth(i) > maxLineWidth) {
                    maxLineWidth = layout.getLineWidth(i);
                }

                i += 1;
            }
        }

        if ( upperTextSize - lowerTextSize < precision ) {
            return lowerTextSize;
        }

        if ( maxLineWidth > targetWidth ) {
            return searchTextSize(text, textPaint, targetWidth, maxLines, lowerTextSize, textSize, precision, metrics);

        } else if ( maxLineWidth < targetWidth ) {
            return searchTextSize(text, textPaint, targetWidth, maxLines, textSize, upperTextSize, precision, metrics);

        } else {
            return textSize;
        }
    }

    private static int countLines(CharSequence text, TextPaint textPaint, float textSize, float targetWidth, DisplayMetrics metrics) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));

        StaticLayout layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        return layout.getLineCount();
    }

    /**
     * A single-line transformation counts as a one-line limit, so such views are fitted by width.
     */
    private static int maxLinesOf(TextView textView) {
        TransformationMethod method = textView.getTransformationMethod();
        if ( method != null && method instanceof SingleLineTransformationMethod) {
            return 1;
        }

        return textView.getMaxLines();
    }

    private void notifyListeners(float newSize, float oldSize) {
        if ( listeners == null ) return;

        for ( OnTextResizeListener l : listeners ) {
            l.onTextResize(newSize, oldSize);
        }
    }

    /**
     * Refits only when the pixel value differs; applyMinTextSize follows the same rule.
     */
    private void applyMaxTextSize(float value) {
        if ( value != this.maxTextSize ) {
            this.maxTextSize = value;

            autofit();
        }
    }

    private void applyMinTextSize(float value) {
        if ( value != this.minTextSize ) {
            this.minTextSize = value;

            autofit();
        }
    }

    private void storeOriginalTextSize(float size) {
        if ( this.originalTextSize != size ) {
            this.originalTextSize = size;
        }
    }
}
