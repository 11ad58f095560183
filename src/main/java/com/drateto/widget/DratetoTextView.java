/*
 * Hands all drawing to StockDrawer.drawItem, which gets the current STKItem, keys, text, colors,
 * gravity, flags and rounding settings. The view measures itself from its text width, or, when
 * fraction display applies, from the bounds of a sign, an integer part and a stacked numerator and
 * denominator. A single shared Paint is created lazily by several setters. The textSize field,
 * used by onMeasure and StockDrawer, is separate from the Paint's own size; the two match only
 * through setPaintTextSize, or when the key is SIMPLE_PRICE_TEXT. Setters that only store a field
 * do not trigger a redraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;

import java.math.BigDecimal;
import java.math.RoundingMode;

import draw.StockDrawer;

public class DratetoTextView extends View {

    private final String logTag = "DratetoTextView"; // debug.

    // TextView屬性
    private float textSize;
    /**
     * May be null; getText returns "" instead, which onMeasure relies on.
     */
    private String text;

    // 一般設定
    private Paint paint;
    private int gravity;
    private int viewWidth, viewHeight;
    /**
     * Inset applied on all four sides of the drawing area; defaults to 5 px.
     */
    private int textMargin;
    private Rect textBounds;
    /**
     * Passed to StockDrawer alongside paint; stored as given.
     */
    private int[] textColors;
    private boolean debug = false;
    private STKItem stkItem;
    private String stkItemKey, secondKey;
    /**
     * Enables the fraction branch of onMeasure; set directly or derived in setSTKItem from the
     * item's denominator.
     */
    private boolean showFraction;
    private boolean stockDetailTopQuoteFrame = false;
    private boolean oneLineName = false;
    private boolean showUpDnArrow = false;
    private boolean showLeftRightRect = false;
    /**
     * roundingMode is null until set; scale defaults to 10. Both are only forwarded to
     * StockDrawer.
     */
    private RoundingMode roundingMode;
    private int scale = 10;

    // 追蹤除錯
    private boolean debugTrace = false;

    public DratetoTextView(Context context) {
        this(context, null);
    }

    public DratetoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DratetoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 設定預設值
        initDefaults();

        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableResources.DratetoTextView, 0, 0);

        try {
            a.getInt(StyleableResources.DratetoTextView_android_typeface,-1); // not used.
            a.getInt(StyleableResources.DratetoTextView_android_textStyle, -1); // not used.

            // Text size
            textSize = a.getDimensionPixelSize(StyleableResources.DratetoTextView_android_textSize, 10);
            setTextSize(textSize);
            // The first color call creates the shared paint through applyTextColor.
            setTextColor(a.getInt(StyleableResources.DratetoTextView_android_textColor, Color.WHITE));
            text = a.getString(StyleableResources.DratetoTextView_android_text);
            // An absent attribute stores -1, replacing the Gravity.RIGHT default; StockDrawer
            // receives that value as is.
            setGravity(a.getInt(StyleableResources.DratetoTextView_android_gravity, -1));

            // The key is applied after size and color, so for SIMPLE_PRICE_TEXT the createPaint
            // call in setStkItemKey sizes the existing paint to the attribute text size.
            String key = a.getString(StyleableResources.DratetoTextView_stkItemKey);
            if (!TextUtils.isEmpty(key))
                setStkItemKey(key);
            setText(text);
        } finally {
            // In finally, so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    /**
     * 設定預設值
     */
    private void initDefaults() {
        // Text
        gravity = Gravity.RIGHT;
        textSize = 10;
        textMargin=5;
        stockDetailTopQuoteFrame=false;
        oneLineName=false;
        showUpDnArrow=false;
        showLeftRightRect=false;

        textBounds = new Rect();
    }

    /**
     * 建立繪圖物件Paint
     */
    private Paint createPaint() {
        // trace
        if (debugTrace) Log.d(logTag, this + "：createPaint()");

        // The returned Paint measures the "Wg" sample into textBounds at Paint's default size.
        // setPaintTextSize applies textSize to the field paint, creating it if null. Callers that
        // ignore the return value only get that sizing side effect.
        Paint p = new Paint();
        p.setAntiAlias(true);
        setPaintTextSize(this.textSize);
        p.getTextBounds("Wg", 0, 2, textBounds);
        return p;
    }

    /**
     * 設定Paint.
     */
    public void setNormalText(String text){
        // Always centers the text and paints it white.
        setTextAndPaint(text, false);
    }

    public void setTextWithGravity(String text,int gravity){
        setTextAndGravity(text, gravity, false);
    }

    /**
     * Unlike setTextAndPaint, this requests neither layout nor redraw, so the change shows at the
     * next draw. Both branches leave the paint color white.
     */
    public void setTextAndGravity(String text,int gravity,boolean isPaint){
        this.text=text;
        this.gravity=gravity;

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (isPaint)
            paint.setColor(Color.WHITE);
        else {
            applyTextColor(Color.WHITE, false);
        }
    }

    /**
     * Forces CENTER gravity regardless of any earlier setGravity.
     */
    public void setTextAndPaint(String text, boolean isPaint){
        this.text=text;
        this.gravity= Gravity.CENTER;
        if (paint == null)
            paint=createPaint();
        if (isPaint)
            paint.setColor(Color.WHITE);
        else {
            applyTextColor(Color.WHITE, false);
        }
        requestLayout();
        invalidate();
    }

    public void setPaintTextSize(float textSize){
        applyPaintTextSize(textSize,false);
    }

    /**
     * Changes only the paint's size, not the textSize field that onMeasure uses. isPaint true
     * replaces all paint flags with anti-aliasing alone.
     */
    public void applyPaintTextSize(float textSize,boolean isPaint){
        if (debugTrace) Log.d(logTag, this + "：setPaintTextSize("+textSize+","+isPaint+") ,, paint="+ paint);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (isPaint)
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public void setRoundingModeAndScale(RoundingMode roundingMode, int scale) {
        this.roundingMode = roundingMode;
        this.scale = scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public STKItem getStkItem() {
        return stkItem;
    }

    public String getStkItemKey() {
        return stkItemKey;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    /**
     * showFraction changes only when the item supports fractions and has a non-empty denominator.
     * Otherwise, including for a null item, the previous value is kept.
     */
    public void setSTKItem(STKItem stkItem){
        this.stkItem = stkItem;
        if (stkItem != null) {
            if (STKItem.supportsFraction(stkItem)) {
                if (!TextUtils.isEmpty(stkItem.denominator))
                  setShowFraction(ConfigLoader.isFractionDenominator(stkItem.denominator));
            }
        }
    }

    public void setShowFraction(boolean showFraction) {
        this.showFraction = showFraction;
    }

    public void setStkItemKey(String stkItemKey) {
        this.stkItemKey = stkItemKey;
        // For SIMPLE_PRICE_TEXT, createPaint also sizes the shared paint to textSize.
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            createPaint();
    }

    public void setColumnKeys(String stkItemKey, String secondKey){
        this.stkItemKey=stkItemKey;
        this.secondKey=secondKey;
        // Same SIMPLE_PRICE_TEXT sizing as setStkItemKey; secondKey is only forwarded to
        // StockDrawer.
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            createPaint();
    }

    public void setText(String text) {
        this.text = text;
        this.setContentDescription(text); // for talkback accessibility
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color){
        applyTextColor(color,false);
    }

    public void applyTextColor(int color, boolean isPaint){
        if (debugTrace) Log.d(logTag, this + "：setTextColor() == color=" + color +", isPaint="+isPaint);
        // Creating the paint here also sizes the old field paint through createPaint. The new
        // Paint then replaces it.
        if (paint == null)
            paint = createPaint();
        if (isPaint)
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    public void setTextColorArray(int[] colors){
        applyTextColorArray(colors, false);
    }

    /**
     * With isPaint false only the array is stored. With isPaint true the paint's flags are reset
     * to anti-aliasing and its color to white.
     */
    public void applyTextColorArray(int[] colors, boolean isPaint) {
        this.textColors = colors;
        if (isPaint){
            if (paint == null)
                paint=new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
        }
    }

    public void setTextSize(float textSize){
        this.textSize = textSize;
        // The paint is resized only for SIMPLE_PRICE_TEXT; other keys keep the paint's own size.
        if("SIMPLE_PRICE_TEXT".equals(this.stkItemKey))
            setPaintTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Debug追蹤用
     */
    public void setDebugTrace(boolean debugTrace) {
        this.debugTrace = debugTrace;
    }

    /**
     * Stored only; no layout or redraw is requested.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setIsStockDetailTopQuoteFrame(boolean stockDetailTopQuoteFrame){
        this.stockDetailTopQuoteFrame=stockDetailTopQuoteFrame;
    }

    public void setIsOneLineName(boolean oneLineName){
        this.oneLineName=oneLineName;
    }

    public void setIsShowUpDnArrow(boolean showUpDnArrow){
        this.showUpDnArrow=showUpDnArrow;
    }

    public void setIsShowLeftRightRect(boolean showLeftRightRect){
        this.showLeftRightRect=showLeftRightRect;
    }

    /**
     * Removes trailing zeros after the decimal point.
     */
    public String trimTrailingZeros(String value) {
        // Only unsigned decimals that are not zero are trimmed. "12.500" scans back past two zeros
        // to '5', giving "12.5". "3.000" reaches '.', which is cut too, giving "3". "0.00",
        // "-1.50" and non-numeric text are returned unchanged.
        String result = value;

        if (!(result == null || result.trim().equals(""))) {
            if (result.matches("\\d+(\\.\\d+)?")) {
                if (Double.parseDouble(result) != 0) {
                    if (result.indexOf(".") > -1) {
                        int lengthOld = result.length();
                        int lengthNew = lengthOld;
                        char[] array = result.toCharArray();
                        for (int i = lengthOld - 1; i > -1; i--) {
                            if (array[i] == '.') {
                                lengthNew = i;
                                break;
                            }

                            if (array[i] != '0') {
                                lengthNew = i + 1;
                                break;
                            }
                        }

                        if (lengthNew != lengthOld)
                            result = result.substring(0, lengthNew);
                    }
                }
            }
        }

        return result;
    }

    /**
     * 繪製
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Refreshed on every draw, so the drawing area follows the current size.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // trace
        if (debugTrace) Log.d(logTag, this + "：onDraw() == Width=" + (viewWidth - textMargin) + ",Height=" + viewHeight + ",gravity="+gravity+",paint=" + paint + ",textColor=" + paint.getColor() + ",textSize=" + textSize + ",columnKey="+stkItemKey);

        // The drawing box is inset by textMargin on every side: width 100 with margin 5 draws from
        // x 5 to x 95.
        StockDrawer.drawItem(getContext(), stkItem, text, stkItemKey,secondKey, textMargin, textMargin, viewWidth-textMargin, viewHeight-textMargin, canvas, textSize, gravity, paint, textColors, stockDetailTopQuoteFrame, oneLineName, showUpDnArrow,showLeftRightRect, roundingMode, scale);
    }

    /**
     * 計算元件顯示範圍
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        // A fresh Paint at the textSize field, so measuring does not depend on the shared paint's
        // size.
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        Rect  bounds = new Rect();
        textPaint.getTextBounds(getText(), 0, getText().length(), bounds);

        // prepare fraction rect
        Rect rBounds = new Rect();
        Rect cBounds = new Rect();
        Rect yiBounds = new Rect();
        Rect dotBounds = new Rect();

        // trace
        if (debugTrace) {
            String stockName="";
            if (stkItem != null)
                stockName= stkItem.name;
            Log.d(logTag, this + "：onMeasure("+stockName+", "+text+", Key="+stkItemKey+") == "+ widthMode+"="+widthSize + "," + heightMode+"="+heightSize);
        }

        // prepare fraction
        boolean isFraction = false;
        // Fraction measuring needs a width that is not EXACTLY, showFraction, an item, and text
        // that is an optionally signed decimal containing a point.
        if (widthMode != MeasureSpec.EXACTLY && showFraction) {
            String newText = getText();
            if (stkItem != null)
            if (!TextUtils.isEmpty(newText))
                if (newText.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$"))
                    if(newText.indexOf(".")>-1)
                    {
                        try {
                            // Text paint
                            TextPaint rTextPaint = new TextPaint();
                            rTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                            rTextPaint.setAntiAlias(true);
                            // The numerator and denominator are measured bold at half the main
                            // text size.
                            rTextPaint.setTextSize(textPaint.getTextSize() / 2);

                            if (newText.startsWith("+") || newText.startsWith("–")) {
                                String dotString = newText.substring(0, 1);
                                textPaint.getTextBounds(dotString, 0, dotString.length(), dotBounds);
                                // For "+12.25" the sign is measured on its own and then removed,
                                // leaving "12.25" to split into "12" and ".25".
                                newText = newText.substring(1);
                            }
                            String pInt = newText.substring(0, newText.indexOf("."));
                            String pDec = newText.substring(newText.indexOf("."));
                            String pLarge = stkItem.denominator;
                            BigDecimal decimalPart= new BigDecimal("0"+pDec);
                            BigDecimal denominator= new BigDecimal(pLarge);
                            // With denominator "8": 0.25 × 8 truncated to 10 places, with trailing
                            // zeros stripped, gives "2". So "+12.25" is measured as + 12 and 2
                            // over 8.
                            pDec= decimalPart.multiply(denominator).setScale(10, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
                            try {
                                pDec = trimTrailingZeros(pDec);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An integer part of only zeros, as in "0.5", leaves cBounds empty and
                            // adds no width.
                            if (!(pInt.matches("^[0]+(\\.[0]+)?$"))) // 整數部分為0時不計寬度.
                            textPaint.getTextBounds(pInt, 0, pInt.length(), cBounds);
                            rTextPaint.getTextBounds(pLarge, 0, pLarge.length(), rBounds);
                            rTextPaint.getTextBounds(pDec, 0, pDec.length(), yiBounds);

                            isFraction = true;
                        } catch (Exception ex) {
                            // Any parse failure, such as a non-numeric denominator, leaves
                            // isFraction false. Measuring then falls back to plain text.
                            ex.printStackTrace();
                        }
                    }
        }

        // 長
        if (widthMode != MeasureSpec.EXACTLY) {
            // 1.Content width.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // The cast needs the parent to supply margin params; margins and padding are both
            // counted in the content width.
            width = lp.leftMargin + lp.rightMargin
                    + getPaddingLeft() + getPaddingRight();

            if(isFraction){
                // The width is sign + integer + 2, plus twice the wider fraction part plus 4. With
                // sign 6, integer 14 and parts 8 wide: 6+14+2+8+4+8 = 42.
                int fracWidth= Math.max(yiBounds.width(), rBounds.width());
                width= width+ dotBounds.width()+ cBounds.width()+ 2 + // 加上符號及整數的長度.
                        +(fracWidth+4+ fracWidth);
            }
            else {

                if (!TextUtils.isEmpty(getText())) {

                    int textWidth = 0;
                    String text = getText();
                    // Each character is measured on its own and the widths are summed.
                    for (int i = 0; i < text.length(); i++) {
                        String txt = text.length() - 1 == i ? text.substring(i, text.length()) : text.substring(i, i + 1);
                        textWidth += textPaint.measureText(txt);
                    }

                    width += textWidth;
                }
            }



            if (widthMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the content width at the offered size; UNSPECIFIED keeps the full
                // content width.
                width = Math.min(width, widthSize);
            }
        } else {
            width = widthSize;
        }

        // 高
        if (heightMode != MeasureSpec.EXACTLY) {
            // Content height.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            height = lp.topMargin + lp.bottomMargin
                    + getPaddingTop() + getPaddingBottom();

            if (isFraction) {
                // The gap between numerator and denominator is a tenth of the text size: textSize
                // 30 gives 3 px.
                int fracHeight = rBounds.height()+yiBounds.height()+(int)textSize/10;
                height = height + fracHeight;
            } else {
                // A single line's height, from ascent to descent, so it is the same for any text
                // content.
                height += (int) (textPaint.descent() - textPaint.ascent());
            }

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        } else {
            height = heightSize;
        }

        // trace
        if (debugTrace) Log.d(logTag, this + "：after onMeasure() == width="+width+", height="+height);

        // 設定大小
        setMeasuredDimension(width, height);
    }
}
