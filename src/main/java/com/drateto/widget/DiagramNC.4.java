package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import drawing.StockDrawer;
import metrics.TextMetrics;

public class DiagramNC extends NCDataView {
    private Bounds bounds;

    private float bandWidth;

    private int rightPadding;

    private int spacing;

    private float padding;

    private final String code;

    private STKItem stockItem;

    private float textSize;

    private double basePrice3;

    private double maxPrice;

    private double lowerPrice;

    private int drawMode;

    private boolean hasData;

    private boolean hasRightAxis;

    private boolean colorInverted;

    private float axisX;

    private BigDecimal percentBase;

    private BigDecimal lowPrice;

    private BigDecimal lastPrice;

    private BigDecimal midPrice;

    private int decimalScale;

    private BigDecimal baseRatio;

    private String centerY;

    private Paint linePaint;

    private Paint textPaint;

    private Rect textBounds;

    private int lineCount;

    private int textWidth;

    private int textHeight;

    private TextMetrics textMetrics;

    private boolean fitPriceText;

    private float cursorVolumeY;

    private final int cornerRadius;

    class Bounds {
        public float left;

        public float top;

        public float right;

        public float centerY;

        public float barLeft;

        public float bottom;

        public float left2;

        public float bottom2;
    }

    /**
     * Draws the lastPrice label at the top, grid lines above baseY (drawMode 1) or below it
     * (drawMode 2), the lowPrice label at the bottom, and last the base line with its midPrice
     * label. Every percent is divided by midPrice, so a zero midPrice throws ArithmeticException.
     */
    private void drawPriceLines(Canvas canvas) {
        // reset clears style and colour left from the previous draw; each colour used below is set
        // before use.
        this.linePaint.reset();
        // These track the inner edges of the top and bottom labels, so the midPrice label can be
        // moved clear of them at the end.
        float upperLabelBottom = this.bounds.top;
        float lowerLabelTop = this.bounds.bottom2;
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; setFlags replaces any other flags the paint had.
        this.textPaint.setFlags(1);
        this.textPaint.setTextSize(this.textSize);
        // y of the base price, placed between the lower and the max price
        float baseY = this.bounds.bottom2 - (float) ((this.basePrice3 - this.lowerPrice) / (this.maxPrice - this.lowerPrice) * (this.bounds.bottom2 - this.bounds.top));
        // The filled box behind the top label is drawn before the label text, so the white text
        // lands on top of it.
        if (this.colorInverted) {
            this.linePaint.setColor(-65536);
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(-1);
            if (showsPriceAxis()) {
                if (this.fitPriceText) {
                    StockDrawer.measureText(this.lastPrice.toPlainString(), this.stockItem, this.textSize, this.textPaint, this.textMetrics, null);
                    float right = this.bounds.left - this.rightPadding;
                    float top = this.bounds.top;
                    canvas.drawRect(right - this.textMetrics.width, top, right, top + this.textMetrics.height, this.linePaint);
                } else {
                    this.textPaint.getTextBounds(this.lastPrice.toPlainString(), 0, this.lastPrice.toPlainString().length(), this.textBounds);
                    float left = this.bounds.left - this.rightPadding - this.textBounds.width() - 2.0F;
                    float top = this.bounds.top;
                    canvas.drawRect(left, top - 2.0F, this.bounds.left - this.rightPadding + 2.0F, top + this.textBounds.height() + 2.0F, this.linePaint);
                }
            }
        } else {
            this.textPaint.setColor(-65536);
        }
        this.textPaint.setTextSize(this.textSize);
        if (showsPriceAxis()) {
            if (this.fitPriceText) {
                String str = PriceFormatter.format(this.stockItem.marketType, this.lastPrice.toPlainString());
                STKItem item = this.stockItem;
                float right = this.bounds.left - this.rightPadding;
                StockDrawer.drawFittedPrice(canvas, str, item, right - this.textWidth, this.bounds.top, this.textWidth, this.textHeight, this.textSize, this.textPaint, 5);
                upperLabelBottom = this.bounds.top + this.textHeight;
            } else {
                Context context = getContext();
                float right = this.bounds.left - this.rightPadding;
                float top = this.bounds.top;
                StockDrawer.drawTextInRect(context, right - this.textWidth, top - 2.0F, right + 2.0F, top + this.textHeight + 2.0F, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, this.lastPrice.toPlainString()), 5);
                upperLabelBottom = this.bounds.top + this.textHeight + 2.0F;
            }
        }
        this.textPaint.setColor(-949209);
        // Rounding mode 1 is ROUND_DOWN: the ratio is cut to four places and the result to two,
        // never rounded up. Example: lastPrice 110 and midPrice 100 give 0.1000 before the
        // multiply by percentBase.
        String upperPercent = "+" + this.lastPrice.subtract(this.midPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
        if (!this.hasRightAxis) {
            Context context = getContext();
            float right = this.bounds.left;
            float percentTop = this.bounds.centerY;
            // Without a right axis the percent is drawn left of the plot, just below centerY, at
            // two thirds of the text size.
            StockDrawer.drawTextInRect(context, right - this.bandWidth - this.spacing, this.textHeight + percentTop + 2.0F, right, percentTop + this.textHeight * 2 + 2.0F, canvas, this.textSize * 2.0F / 3.0F, this.textPaint, PriceFormatter.format(this.stockItem.marketType, upperPercent), 5);
            upperLabelBottom = this.bounds.top + this.textHeight * 2 + 2.0F;
        }
        if (this.hasRightAxis) {
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setColor(-65536);
            Context context = getContext();
            float axisRight = this.bounds.right;
            float percentTop = this.bounds.centerY;
            StockDrawer.drawTextInRect(context, axisRight + this.spacing, percentTop - 2.0F, axisRight + this.bandWidth + this.spacing, percentTop + this.textHeight + 2.0F, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, upperPercent), 5);
        }
        this.textPaint.setColor(-65536);
        this.linePaint.setStyle(Paint.Style.STROKE);
        // Grid lines are grey; the label text stays red for the half above the base.
        this.linePaint.setColor(-13355980);
        if (this.drawMode == 1) {
            // The step keeps lastPrice's scale and is cut toward zero, so the lineCount prices
            // stay between midPrice and lastPrice. Example: lastPrice 110 and midPrice 100 with
            // lineCount 2 give step 3 and labels 103 and 106. The y spacing stays exactly one
            // third, so a label can sit slightly above the level of its price.
            BigDecimal step = this.lastPrice.subtract(this.midPrice).divide(BigDecimal.valueOf(this.lineCount + 1), this.lastPrice.scale(), RoundingMode.DOWN);
            // lineCount + 1 even intervals run from baseY up to bounds.top; the last one ends
            // where the lastPrice label is drawn, so no line is drawn there.
            float stepY = (baseY - this.bounds.top) / (this.lineCount + 1);
            BigDecimal price = this.midPrice;
            float lineY = baseY;
            // A lineCount of zero draws no grid lines, only the top, bottom and base labels.
            for (int i = 0; i < this.lineCount; i++) {
                this.textPaint.setTextSize(this.textSize);
                price = price.add(step);
                lineY -= stepY;
                if (showsPriceAxis()) {
                    if (this.fitPriceText) {
                        String priceText = PriceFormatter.format(this.stockItem.marketType, price.toPlainString());
                        STKItem item = this.stockItem;
                        float right = this.bounds.left - this.rightPadding;
                        // textHeight is an int, so textHeight / 2 truncates. With 15 the label box
                        // starts 7 px above lineY.
                        StockDrawer.drawFittedPrice(canvas, priceText, item, right - this.textWidth, lineY - this.textHeight / 2, this.textWidth, this.textHeight, this.textSize, this.textPaint, 5);
                    } else {
                        Context context = getContext();
                        float right = this.bounds.left - this.rightPadding;
                        StockDrawer.drawTextInRect(context, right - this.textWidth, lineY - this.textHeight / 2, right + 2.0F, lineY + this.textHeight / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, price.toPlainString()), 5);
                    }
                    // A grid line is drawn only when the price axis shows; the right-hand percent
                    // labels below do not depend on it.
                    canvas.drawLine(this.bounds.left, lineY, this.bounds.right, lineY, this.linePaint);
                }
                if (this.hasRightAxis) {
                    this.textPaint.setTextSize(this.textSize);
                    String percentText = "+" + price.subtract(this.midPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
                    Context context = getContext();
                    float axisRight = this.bounds.right;
                    StockDrawer.drawTextInRect(context, axisRight + this.spacing, lineY - this.textHeight / 2, axisRight + this.bandWidth + this.spacing, lineY + this.textHeight / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, percentText), 5);
                }
            }
        }
        if (this.drawMode == 2) {
            this.textPaint.setColor(-16711936);
            this.linePaint.setColor(-13355980);
            // Mirror of mode 1 going down: the step keeps midPrice's scale, and the intervals run
            // from baseY to bounds.bottom2.
            BigDecimal step = this.midPrice.subtract(this.lowPrice).divide(BigDecimal.valueOf(this.lineCount + 1), this.midPrice.scale(), RoundingMode.DOWN);
            float stepY = (this.bounds.bottom2 - baseY) / (this.lineCount + 1);
            BigDecimal price = this.midPrice;
            float lineY = baseY;
            for (int i = 0; i < this.lineCount; i++) {
                this.textPaint.setTextSize(this.textSize);
                price = price.subtract(step);
                lineY += stepY;
                if (showsPriceAxis()) {
                    if (this.fitPriceText) {
                        String priceText = PriceFormatter.format(this.stockItem.marketType, price.toPlainString());
                        STKItem item = this.stockItem;
                        float right = this.bounds.left - this.rightPadding;
                        StockDrawer.drawFittedPrice(canvas, priceText, item, right - this.textWidth, lineY - this.textHeight / 2, this.textWidth, this.textHeight, this.textSize, this.textPaint, 5);
                    } else {
                        Context context = getContext();
                        float right = this.bounds.left - this.rightPadding;
                        StockDrawer.drawTextInRect(context, right - this.textWidth, lineY - this.textHeight / 2, right + 2.0F, lineY + this.textHeight / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, price.toPlainString()), 5);
                    }
                    canvas.drawLine(this.bounds.left, lineY, this.bounds.right, lineY, this.linePaint);
                }
                if (this.hasRightAxis) {
                    this.textPaint.setTextSize(this.textSize);
                    // The sign is written by hand because midPrice - price is the positive
                    // distance below the base.
                    String percentText = "-" + this.midPrice.subtract(price).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
                    Context context = getContext();
                    float left = this.bounds.right + this.spacing;
                    StockDrawer.drawTextInRect(context, left, lineY - this.textHeight / 2, left + this.bandWidth, lineY + this.textHeight / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, percentText), 5);
                }
            }
        }
        // The bottom label is placed from left2 and bottom2, with a dark green box drawn under
        // white text.
        if (this.colorInverted) {
            this.linePaint.setColor(-16744448);
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(-1);
            if (showsPriceAxis()) {
                this.textPaint.getTextBounds(this.lowPrice.toPlainString(), 0, this.lowPrice.toPlainString().length(), this.textBounds);
                float left = this.bounds.left2 - this.rightPadding - this.textBounds.width() - 2.0F;
                float top = this.bounds.bottom2 - this.textBounds.height() - 2.0F;
                canvas.drawRect(left, top, this.bounds.left2 - this.rightPadding + 2.0F, this.bounds.bottom2 + 2.0F, this.linePaint);
            }
        } else {
            this.textPaint.setColor(-16711936);
        }
        this.textPaint.setTextSize(this.textSize);
        if (showsPriceAxis()) {
            if (this.fitPriceText) {
                String str = PriceFormatter.format(this.stockItem.marketType, this.lowPrice.toPlainString());
                STKItem item = this.stockItem;
                float right = this.bounds.left2 - this.rightPadding;
                float bottom = this.bounds.bottom2;
                StockDrawer.drawFittedPrice(canvas, str, item, right - this.textWidth, bottom - this.textHeight, this.textWidth, this.textHeight, this.textSize, this.textPaint, 5);
            } else {
                Context context = getContext();
                float right = this.bounds.left2 - this.rightPadding;
                float bottom = this.bounds.bottom2;
                StockDrawer.drawTextInRect(context, right - this.textWidth, bottom - this.textHeight, right + 2.0F, bottom + 2.0F, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, this.lowPrice.toPlainString()), 5);
            }
            lowerLabelTop = this.bounds.bottom2 - this.textHeight;
        }
        this.textPaint.setColor(-949209);
        String lowerPercent = "-" + this.midPrice.subtract(this.lowPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
        // The bottom percent is stacked one text height above the lowPrice label, so lowerLabelTop
        // moves up to cover both.
        if (!this.hasRightAxis) {
            Context context = getContext();
            float right = this.bounds.left2 - this.rightPadding;
            float bottom = this.bounds.bottom2;
            StockDrawer.drawTextInRect(context, right - this.bandWidth, bottom - this.textHeight * 2, right, bottom - this.textHeight - 2.0F, canvas, this.textSize * 2.0F / 3.0F, this.textPaint, PriceFormatter.format(this.stockItem.marketType, lowerPercent), 5);
            lowerLabelTop = this.bounds.bottom2 - this.textHeight * 2;
        }
        if (this.hasRightAxis) {
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setColor(-16711936);
            String percentText = "-" + this.midPrice.subtract(this.lowPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
            Context context = getContext();
            float barLeft = this.bounds.barLeft;
            float left = this.spacing + barLeft;
            float bottom = this.bounds.bottom2;
            float top = bottom - this.textHeight;
            float rightBase = barLeft + this.rightPadding;
            StockDrawer.drawTextInRect(context, left, top, this.bandWidth + rightBase, bottom + 2.0F, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, percentText), 5);
        }
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(this.textSize);
        // The base line and the midPrice label get their own colours, set after the lower labels
        // are done.
        this.linePaint.setColor(-12608831);
        if (showsPriceAxis()) {
            // The line is drawn at the true baseY before baseY is adjusted below, so only the
            // label moves and the line keeps its position.
            canvas.drawLine(this.bounds.left, baseY, this.bounds.right, baseY, this.linePaint);
            // keep the base price label clear of the top and bottom labels
            if (this.drawMode == 1) {
                // In mode 1 the grid lies above the base, so the label can only collide with the
                // bottom labels. In mode 2 it can only collide with the top ones. padding keeps a
                // gap after the move.
                if (this.textHeight / 2 + baseY > lowerLabelTop) {
                    baseY = lowerLabelTop - this.textHeight / 2 - this.padding;
                }
            } else if (this.drawMode == 2) {
                if (baseY - this.textHeight / 2 < upperLabelBottom) {
                    baseY = upperLabelBottom + this.textHeight / 2 + this.padding;
                }
            }
            if (this.fitPriceText) {
                String str = PriceFormatter.format(this.stockItem.marketType, this.midPrice.toPlainString());
                STKItem item = this.stockItem;
                float right = this.bounds.left - this.rightPadding;
                StockDrawer.drawFittedPrice(canvas, str, item, right - this.textWidth, baseY - this.textHeight / 2, this.textWidth, this.textHeight, this.textSize, this.textPaint, 5);
            } else {
                Context context = getContext();
                float right = this.bounds.left - this.rightPadding;
                StockDrawer.drawTextInRect(context, right - this.textWidth, baseY - this.textHeight / 2, right + 2.0F, baseY + this.textHeight / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, this.midPrice.toPlainString()), 5);
            }
        }
    }
}
