/*
 * Draws a one-line network status strip in which each non-empty status string becomes a segment,
 * laid out left to right in a fixed order: query, push, TP, delay query, delay push, RD2Smart.
 * Each segment is as wide as its text plus padding and filled with its own semi-transparent color,
 * with white centered text. The rest of the width, up to the right edge, is filled gray and
 * carries a reconnect message from the message properties, drawn through StockDrawer.drawText.
 * Setters only store values; the strip shows them the next time the view draws.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.utility.ConfigLoader;

import draw.StockDrawer;

import java.util.Properties;

public class NetworkStatusView extends View {

    private Paint textPaint;
    private Paint backgroundPaint;
    private String strQuery;
    private String strPush;
    private String strTP;
    private String strDelayQuery;
    private String strDelayPush;
    private String strRD2Smart;
    /**
     * Message properties loaded once in initPaints; they supply the reconnect text.
     */
    protected Properties properties;

    // view size
    private int viewWidth;
    private int viewHeight;

    // segment width
    private int segmentWidth;

    // text bounds
    private Rect textBounds;
    /**
     * Pixels added to each segment's measured text width, split evenly around the centered text.
     */
    private int padding = 8;

    private float textSize;
    private int offsetX;
    /**
     * Alpha, out of 255, applied to every background fill.
     */
    private int alpha = 170;

    public void setStrQuery(String strQuery) {
        this.strQuery = strQuery;
    }

    public void setStrPush(String strPush) {
        this.strPush = strPush;
    }

    public void setStrRD2Smart(String strRD2Smart) {
        this.strRD2Smart = strRD2Smart;
    }

    public void setStrTP(String strTP) {
        this.strTP = strTP;
    }

    public void setStrDelayQuery(String strDelayQuery) {
        this.strDelayQuery = strDelayQuery;
    }

    public void setStrDelayPush(String strDelayPush) {
        this.strDelayPush = strDelayPush;
    }

    /**
     * Pixel size passed straight to Paint.setTextSize on each draw; initPaints defaults it to 10.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        properties = ConfigLoader.getMessageProperties(getContext());
        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        textBounds = new Rect();
        textSize = 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each field is read once into a local, so a segment's empty check and its drawing use the
        // same string.
        String localStrQuery = strQuery;
        String localStrPush = strPush;
        String localStrDelayQuery = strDelayQuery;
        String localStrDelayPush = strDelayPush;
        String localStrTP = strTP;
        String localStrRD2Smart = strRD2Smart;

        viewWidth = getWidth();
        viewHeight = getHeight();

        // offsetX is the running left edge; each drawn segment moves it right by that segment's
        // width.
        offsetX = 0;

        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffffffff);

        // Example: text 40 px wide gives a 48-px segment with its text centered at offsetX + 24;
        // the baseline viewHeight / 2 + textHeight / 2 uses integer division, so a 30-px view with
        // 11-px text gets 15 + 5 = 20.
        if (localStrQuery != null && localStrQuery.length() > 0) {
            textPaint.getTextBounds(localStrQuery, 0, localStrQuery.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            backgroundPaint.setColor(0xffff0000);
            // Set after setColor, which replaces the alpha with the color's own.
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, backgroundPaint);
            canvas.drawText(localStrQuery, offsetX + segmentWidth / 2, viewHeight / 2 + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (localStrPush != null && localStrPush.length() > 0) {
            textPaint.getTextBounds(localStrPush, 0, localStrPush.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            backgroundPaint.setColor(0xffff8000);
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, backgroundPaint);
            canvas.drawText(localStrPush, offsetX + segmentWidth / 2, viewHeight / 2 + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (localStrTP != null && localStrTP.length() > 0) {
            textPaint.getTextBounds(localStrTP, 0, localStrTP.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            backgroundPaint.setColor(0xffffff00);
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, backgroundPaint);
            canvas.drawText(localStrTP, offsetX + segmentWidth / 2, viewHeight / 2 + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (localStrDelayQuery != null && localStrDelayQuery.length() > 0) {
            textPaint.getTextBounds(localStrDelayQuery, 0, localStrDelayQuery.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            backgroundPaint.setColor(0xff00ffff);
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, backgroundPaint);
            canvas.drawText(localStrDelayQuery, offsetX + segmentWidth / 2, viewHeight / 2 + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (localStrDelayPush != null && localStrDelayPush.length() > 0) {
            textPaint.getTextBounds(localStrDelayPush, 0, localStrDelayPush.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            backgroundPaint.setColor(0xff0000ff);
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, backgroundPaint);
            canvas.drawText(localStrDelayPush, offsetX + segmentWidth / 2, viewHeight / 2 + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (localStrRD2Smart != null && localStrRD2Smart.length() > 0){
            textPaint.getTextBounds(localStrRD2Smart, 0, localStrRD2Smart.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            backgroundPaint.setColor(0xff00ff00);
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, backgroundPaint);
            canvas.drawText(localStrRD2Smart, offsetX + segmentWidth / 2, viewHeight / 2 + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        // The gray filler spans from the end of the last drawn segment to viewWidth.
        backgroundPaint.setColor(0xff888888);
        backgroundPaint.setAlpha(alpha);
        canvas.drawRect(offsetX, 0, viewWidth, viewHeight, backgroundPaint);

        // Properties.getProperty returns null for a missing key, and that null is passed on as the
        // text.
        StockDrawer.drawText(getContext(), offsetX, 0, viewWidth, viewHeight, canvas, textSize, textPaint, properties.getProperty("NETWORK_STATUS_WIDGET_RECONNECT"), Gravity.RIGHT);
    }
}
