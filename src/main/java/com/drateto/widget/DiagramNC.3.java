package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import g8.TextMetrics;
import h8.StockDrawer;

import java.math.BigDecimal;

/**
 * Chart view that, in the code shown, draws two price labels, each joined to its cursor by a
 * vertical line coloured by which half of the chart it lies in.
 */
public class DiagramNC extends NCDataView {

    private final int alignRight;
    private String centerY;
    private String hoverTime;
    private int hourCount;
    private NCData data;
    private float chartLeft, chartTop;
    private float axisX;
    private float chartBottom, cursorVolumeY, cursorTimeY;
    private STKItem stkItem;
    private boolean ifFitPriceText;
    private int textWidth, textHeight;
    private float textSize;
    private int neutralColor, fallingColor, downColor;
    private Bounds bounds;
    private Paint textPaint;
    private BigDecimal basePrice2;
    private Rect textBounds;
    private boolean hasOddDown;
    private boolean hasAuxPrice;
    private boolean isOddSplit;
    private boolean hasRightAxis;
    private IDiagramNC.PriceType priceType;
    private float lineWidth;
    private int spacing;
    private boolean colorInverted;
    private boolean hasHighMark, hasLowMark;
    private TextMetrics textMetrics;
    private IDiagramNC.OddViewType oddViewType;

    /**
     * Edges of the drawing area. The code shown reads left and right for horizontal limits, and
     * top and bottom2 as the vertical range whose midpoint sets line colour.
     */
    class Bounds {
        public float left, top, right, centerY, bottom, left2, barLeft, bottom2;
    }

    // Draws the two price labels of the stock item beside their cursor lines,
    // together with the lines joining each cursor to its label.
    private void drawLabels(Canvas canvas) {
        // textPaint is shared across calls, so reset clears earlier state before anti-aliasing and
        // size are set again.
        this.textPaint.reset();
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The ODD_SMALL split view uses text 2dp smaller than textSize.
        if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_SMALL)
            this.textPaint.setTextSize(textSize - DisplayUtil.dpToPx(getContext(), 2));
        else
            this.textPaint.setTextSize(textSize);

        // In the full odd-lot view with an aux price or odd-down data, all three colours become
        // one grey, so the connecting lines lose their colour coding.
        if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_FULL && (hasAuxPrice || hasOddDown)) {
            this.neutralColor = 0xff777e81;
            this.fallingColor = 0xff777e81;
            this.downColor = 0xff777e81;
        } else {
            this.neutralColor = 0xffffff00;
            this.fallingColor = 0xffff0000;
            this.downColor = 0xff00ff00;
        }

        // With no last price, the reference price is compared against the high/low level instead.
        double price = stkItem.lastPrice == null ? Float.parseFloat(stkItem.referencePrice) : Float.parseFloat(stkItem.lastPrice);

        String str;
        boolean levelBelowPrice = false;
        boolean levelAbovePrice = false;
        boolean levelAtPrice = false;
        int halfWidth;
        int lowHalfWidth;
        int labelWidth;
        int labelHeight;
        int lowLabelHeight;
        int gravity;
        int lowGravity = 3;
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(this.lineWidth);
        // Reset on every call; nothing below sets them again.
        hasHighMark = false;
        hasLowMark = false;
        // One text colour for both labels; line colours go on linePaint.
        this.textPaint.setColor(-2565928);

        // At most one of the three level flags is set, and only when high equals low. It records
        // where that single level sits against the price.
        if (data.highPrice == data.lowPrice) {
            if (data.highPrice != price) {
                if (data.highPrice < price) {
                    levelBelowPrice = true;
                } else {
                    levelAbovePrice = true;
                }
            } else {
                levelAtPrice = true;
            }
        }

        if (hoverTime != null) {
            if (ifFitPriceText) {
                float fontSize = textSize;
                str = PriceFormatter.format(this.stkItem.marketType, this.hoverTime);
                StockDrawer.measure(str, this.stkItem, fontSize, this.textPaint, this.textMetrics, null);
                labelWidth = this.textMetrics.width;
                labelHeight = this.textMetrics.height;
                int lineCount = this.textMetrics.lineCount;
                // Shrinking only happens when the text was measured as having lines. It drops 1
                // per step until the measured height is no more than textHeight.
                if (lineCount != 0) {
                    // shrink the font until the label fits the available height
                    while (this.textHeight < labelHeight) {
                        fontSize -= 1.0F;
                        str = PriceFormatter.format(this.stkItem.marketType, this.hoverTime);
                        StockDrawer.measure(str, this.stkItem, fontSize, this.textPaint, this.textMetrics, null);
                        labelWidth = this.textMetrics.width;
                        labelHeight = this.textMetrics.height;
                    }
                }
                // lineX keeps the cursor x, because chartLeft is moved to the label's left edge.
                // Example: cursor 100, label width 40, bounds 0..300 gives a label from 80 to 120,
                // centred, with the line still at 100.
                float lineX = this.chartLeft;
                halfWidth = labelWidth / 2;
                if (lineX - halfWidth < this.bounds.left) {
                    // Gravity 3, 5 and 17 are the values of Android's Gravity.LEFT, RIGHT and
                    // CENTER.
                    gravity = 3;
                } else if (lineX + halfWidth > this.bounds.right) {
                    // Near the right edge the label ends at the cursor line instead of being
                    // centred.
                    this.chartLeft = (lineX - labelWidth);
                    gravity = 5;
                } else {
                    this.chartLeft = (lineX - halfWidth);
                    gravity = 17;
                }
                // Nothing is drawn when both ends coincide. Example: top 0, bottom2 200 gives a
                // midpoint of 100. With chartTop 150 and axisX 40, the segment from 40 to 100 uses
                // fallingColor and 100 to 150 uses downColor.
                if (this.chartTop != this.axisX) {
                    if ((this.chartTop <= 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.axisX < 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, this.chartTop, lineX, this.axisX, linePaint);
                    } else if ((this.chartTop > 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.axisX < 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, ((this.bounds.top + this.bounds.bottom2) * 0.5F),
                                lineX, this.axisX, linePaint);
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, this.chartTop, lineX, ((this.bounds.top + this.bounds.bottom2) * 0.5F), linePaint);
                    } else {
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, this.chartTop, lineX, this.axisX, linePaint);
                    }
                }

                //以下會對hoverText 與 準線 / 高低標 重疊部份做處理
                if ((this.priceType == IDiagramNC.PriceType.PRICE_HIGH_LOW) || !this.colorInverted) {
                    if (levelBelowPrice) {
                        this.axisX = (this.axisX - labelHeight - 5);
                    } else if (levelAtPrice) {
                        this.axisX = (((this.bounds.top + this.bounds.bottom2) * 0.5F) - labelHeight - 5.0F);
                    } else {
                        this.axisX -= labelHeight;
                    }
                } else if (this.axisX < this.bounds.top) {
                    if (gravity == 17) {
                        this.axisX = this.bounds.top - labelHeight;
                    }
                } else if (this.axisX + labelHeight > this.bounds.bottom2) {
                    this.axisX = this.bounds.bottom2 - labelHeight;
                }

                // Drawn at textSize, not at the reduced fontSize used for measuring.
                StockDrawer.draw(canvas, PriceFormatter.format(this.stkItem.marketType, this.hoverTime), this.stkItem,
                        this.chartLeft, this.axisX, this.textWidth, this.textHeight, this.textSize, this.textPaint, gravity);
            } else {
                str = PriceFormatter.format(this.stkItem.marketType, this.hoverTime);
                this.textPaint.getTextBounds(str, 0, str.length(), this.textBounds);
                int boundsWidth = this.textBounds.width();
                int boundsHeight = this.textBounds.height();
                float lineX = this.chartLeft;
                halfWidth = boundsWidth / 2;
                // Near the left edge chartLeft is left at the cursor, so the text starts on the
                // line.
                if (lineX - halfWidth < this.bounds.left) ;
                else if (lineX + halfWidth > this.bounds.right)
                    this.chartLeft = (lineX - boundsWidth - 5);
                else {
                    this.chartLeft = (lineX - halfWidth);
                }
                if (this.chartTop != this.axisX) {
                    if ((this.chartTop <= 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.axisX < 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, this.chartTop, lineX, this.axisX, linePaint);
                    } else if ((this.chartTop > 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.axisX < 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, (0.5F * (this.bounds.top + this.bounds.bottom2)),
                                lineX, this.axisX, linePaint);
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, this.chartTop, lineX, (0.5F * (this.bounds.top + this.bounds.bottom2)), linePaint);
                    } else {
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, this.chartTop, lineX, this.axisX, linePaint);
                    }
                }
                // No vertical change for high/low pricing or non-inverted colours. drawText takes
                // axisX as the baseline, so the text stays above that y.
                if ((this.priceType == IDiagramNC.PriceType.PRICE_HIGH_LOW) || !this.colorInverted) ; else if (levelBelowPrice) {
                    if (this.axisX + boundsHeight > this.bounds.bottom2)
                        this.axisX = (this.bounds.bottom2 - boundsHeight * 2 - 5);
                    else
                        this.axisX -= 5;
                } else if (levelAtPrice) {
                    this.axisX = (this.bounds.top + this.bounds.bottom2) * 0.5F - boundsHeight - 5;
                } else if (this.axisX - boundsHeight < this.bounds.top) {
                    this.axisX = (this.bounds.top + boundsHeight);
                }

                // In the grey odd-lot mode only the line is drawn; the text is skipped.
                if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_FULL
                        && (hasAuxPrice || hasOddDown)) {
                } else
                    canvas.drawText(str, this.chartLeft, this.axisX, this.textPaint);
            }
        }

        if (this.centerY != null) {
            if (this.ifFitPriceText) {
                float fontSize = textSize;
                str = PriceFormatter.format(this.stkItem.marketType, this.centerY);
                StockDrawer.measure(str, this.stkItem, fontSize, this.textPaint, this.textMetrics, null);
                labelWidth = this.textMetrics.width;
                lowLabelHeight = this.textMetrics.height;
                while (this.textHeight < lowLabelHeight) {
                    fontSize -= 1.0F;
                    str = PriceFormatter.format(this.stkItem.marketType, this.centerY);
                    StockDrawer.measure(str, this.stkItem, fontSize, this.textPaint, this.textMetrics, null);
                    labelWidth = this.textMetrics.width;
                    lowLabelHeight = this.textMetrics.height;
                }
                float lineX = this.chartBottom;
                lowHalfWidth = labelWidth / 2;
                // Left overflow keeps lowGravity at its initial 3 (left).
                if (lineX - lowHalfWidth < this.bounds.left) ;
                else if (lineX + lowHalfWidth > this.bounds.right) {
                    // Unlike the first label, right overflow aligns this one to bounds.right, not
                    // to the cursor.
                    this.chartBottom = (this.bounds.right - labelWidth);
                    lowGravity = 5;
                } else {
                    this.chartBottom = (lineX - lowHalfWidth);
                    lowGravity = 17;
                }
                if (this.cursorVolumeY != this.cursorTimeY) {
                    // Same colour rule as the first label, with cursorVolumeY as the upper end. A
                    // line crossing the midpoint is split there.
                    if ((this.cursorVolumeY < 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.cursorTimeY <= 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, this.cursorVolumeY, lineX, this.cursorTimeY, linePaint);
                    } else if ((this.cursorVolumeY < 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.cursorTimeY > 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, this.cursorVolumeY, lineX, (0.5F * (this.bounds.top + this.bounds.bottom2)), linePaint);
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, (0.5F * (this.bounds.top + this.bounds.bottom2)), lineX, this.cursorTimeY, linePaint);
                    } else {
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, this.cursorVolumeY, lineX, this.cursorTimeY, linePaint);
                    }
                }

                // With the level above the price the label is pinned 5 below top. With the level
                // at the price it goes 5 below the midpoint. Otherwise cursorTimeY is kept.
                if ((this.priceType == IDiagramNC.PriceType.PRICE_HIGH_LOW) || !this.colorInverted) {
                    if (levelAbovePrice)
                        this.cursorTimeY = (this.bounds.top + 5);
                    else if (levelAtPrice)
                        this.cursorTimeY = (((this.bounds.top + this.bounds.bottom2) * 0.5F) + 5.0F);
                } else if (this.cursorTimeY + lowLabelHeight > this.bounds.bottom2)
                    this.cursorTimeY = (this.bounds.bottom2 - lowLabelHeight);
                StockDrawer.draw(canvas, PriceFormatter.format(this.stkItem.marketType, this.centerY), this.stkItem,
                        this.chartBottom, this.cursorTimeY, this.textWidth, this.textHeight, this.textSize, this.textPaint, lowGravity);
            } else {
                str = PriceFormatter.format(this.stkItem.marketType, this.centerY);
                this.textPaint.getTextBounds(str, 0, str.length(), this.textBounds);
                int boundsWidth = this.textBounds.width();
                int boundsHeight = this.textBounds.height();
                float lineX = this.chartBottom;
                lowHalfWidth = boundsWidth / 2;
                if (lineX - lowHalfWidth < this.bounds.left) ;
                else if (lineX + lowHalfWidth > this.bounds.right) {
                    this.chartBottom = (lineX - boundsWidth - 5);
                } else {
                    this.chartBottom = (lineX - lowHalfWidth);
                }

                if (this.cursorVolumeY != this.cursorTimeY) {
                    if ((this.cursorVolumeY < 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.cursorTimeY <= 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, this.cursorVolumeY, lineX, this.cursorTimeY, linePaint);
                    } else if ((this.cursorVolumeY < 0.5F * (this.bounds.top + this.bounds.bottom2))
                            && (this.cursorTimeY > 0.5F * (this.bounds.top + this.bounds.bottom2))) {
                        linePaint.setColor(this.fallingColor);
                        canvas.drawLine(lineX, this.cursorVolumeY, lineX, (0.5F * (this.bounds.top + this.bounds.bottom2)), linePaint);
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, (0.5F * (this.bounds.top + this.bounds.bottom2)), lineX, this.cursorTimeY, linePaint);
                    } else {
                        linePaint.setColor(this.downColor);
                        canvas.drawLine(lineX, this.cursorVolumeY, lineX, this.cursorTimeY, linePaint);
                    }
                }

                // Adding the text height moves the baseline down, so the text hangs below
                // cursorTimeY.
                if ((this.priceType == IDiagramNC.PriceType.PRICE_HIGH_LOW) || !this.colorInverted)
                    this.cursorTimeY += boundsHeight;
                else {
                    // After this shift the checks below still run, so cursorTimeY can move a
                    // second time.
                    if (levelAbovePrice) { //FOR 最高價 / 最低價相同
                        if (this.cursorTimeY - boundsHeight < this.bounds.top)
                            this.cursorTimeY = (this.bounds.top + boundsHeight * 2 + 5);
                        else
                            this.cursorTimeY = this.cursorTimeY + boundsHeight + 5;
                    }
                    // At-price placement overrides any earlier shift and puts the baseline 5 below
                    // the midpoint.
                    if (levelAtPrice) {
                        this.cursorTimeY = (((this.bounds.top + this.bounds.bottom2) * 0.5F) + 5);
                    } else if (this.cursorTimeY + boundsHeight > this.bounds.bottom2)
                        this.cursorTimeY = this.bounds.bottom2;
                    else
                        this.cursorTimeY += boundsHeight;
                }

                if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_FULL
                        && (hasAuxPrice || hasOddDown)) {
                } else
                    canvas.drawText(str, this.chartBottom, this.cursorTimeY, this.textPaint);
            }
        }
    }
}
