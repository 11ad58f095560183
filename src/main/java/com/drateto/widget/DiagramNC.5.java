package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;

import drawing.TextDrawer;
import metrics.TextMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DiagramNC extends NCDataView {
    private final int cornerSize;
    private final int cornerRadius;
    private final String code;
    private int spacing;
    private float textSize;
    private boolean isOddSplit;
    private boolean hasOddDown;
    private int axisOffset;
    private int rightPadding;
    private int textHeight;
    private int textWidth;
    private boolean fitPriceText;
    private Paint textPaint; // 畫文字使用
    private Paint linePaint; // 畫線使用
    private Bounds bounds; //此坐標系的位置資訊
    private STKItem stockItem;
    private BigDecimal currentPrice;
    private int downColor;
    private BigDecimal midPrice;
    private BigDecimal basePrice;
    private BigDecimal percentBase; // 用作換算百分比要乘的數
    private boolean hasRightAxis; // 有無右軸
    private BigDecimal referencePrice;
    private BigDecimal lastPrice;
    private BigDecimal firstPrice;
    private boolean colorInverted; // 反白顯示
    private BigDecimal avgAmount;
    private Rect textBounds;
    private float cursorVolumeY;
    private float axisX;
    private float cursorTimeY;
    private TextMetrics textMetrics;
    private int viewHeight;
    private int viewWidth;
    private float bandWidth;
    private float chartBottom;
    private BigDecimal lastDealAmount;
    private IDiagramNC.OddViewType oddViewType;
    private boolean hasData;
    private BigDecimal lowPrice;

    // 左軸與右軸的上下位置
    class Bounds {
        public float left;
        public float top;
        public float right;
        public float rightTop;
        public float rightBottomX;
        public float rightBottom;
        public float leftBottomX;
        public float bottom;
    }



    /**
     * Draws the axis labels and grid lines. The left axis shows five price levels: currentPrice at
     * the top, midPrice in the centre and lowPrice at the bottom, with the two quarter levels
     * between them. With a right axis, each level's change from midPrice is shown in percent. Left
     * price labels and grid lines are drawn only when hasValidPrice holds.
     */
    private void drawDiagram(Canvas canvas) {
        // Reset clears any style left from the last draw. Each block below sets colour and style
        // before it uses the paint.
        linePaint.reset();
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(this.textSize);

        // 最上方價格
        if (colorInverted) {

            // Inverted mode writes the top price in white over a filled red box. Otherwise only
            // the text colour changes.
            linePaint.setColor(Color.RED);
            linePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if (hasValidPrice()) {
                if (this.fitPriceText) {
                    // The box drawn right below takes its size from textMetrics, so this call must
                    // come before drawRect.
                    TextDrawer.drawText(currentPrice.toPlainString(), stockItem, textSize, textPaint,
                            textMetrics, null);

                    // 打字框
                    canvas.drawRect(bounds.left - rightPadding - textMetrics.width, bounds.top, bounds.left - rightPadding,  bounds.top + textMetrics.height, linePaint);
                } else {
                    textPaint.getTextBounds(currentPrice.toPlainString(), 0, currentPrice.toPlainString()
                            .length(), textBounds);
                    // Two pixels of margin around the measured text. The box is filled before the
                    // label is drawn, so the label stays on top.
                    canvas.drawRect(bounds.left - rightPadding - textBounds.width() - 2, bounds.top - 2,
                            bounds.left - rightPadding + 2, bounds.top + textBounds.height() + 2, linePaint);
                }
            }
        } else {
            textPaint.setColor(Color.RED);
        }
        textPaint.setTextSize(textSize);
        if (hasValidPrice()) {
            if (this.fitPriceText) {
                TextDrawer.drawFittedText(canvas, PriceFormatter.format(stockItem.formatType, currentPrice.toPlainString()), stockItem,
                        bounds.left - rightPadding - textWidth, bounds.top, textWidth, textHeight, textSize, textPaint,
                        5);
            } else {
                // Every left label box ends at bounds.left minus rightPadding, so all five labels
                // line up against the axis.
                TextDrawer.drawBoxedText(getContext(), bounds.left - rightPadding - textWidth,
                        bounds.top - 2, bounds.left - rightPadding + 2, bounds.top + textHeight + 2,
                        canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, currentPrice.toPlainString()),
                        5);
            }
        }
        // The zero check keeps the divisions by midPrice from throwing ArithmeticException. The
        // ratio is cut to four decimals, multiplied by percentBase, then cut to two. With a
        // percentBase of 100, 105 against 100 gives 0.0500 and then "+5.00%". ROUND_DOWN always
        // moves the figure toward zero.
        if (this.hasRightAxis && midPrice.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.RED);
            String change = "+"
                    + currentPrice.subtract(midPrice).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase)
                    .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                    bounds.rightTop - 2, bounds.right + bandWidth + spacing, bounds.rightTop + textHeight + 2,
                    canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, change),
                    5);
        }


        // 紅 1
        textPaint.setColor(Color.RED);
        // A quarter of the axis height, used as the offset for both quarter lines. A 200 px axis
        // puts them 50 px above and below the centre line.
        float dash25Y = (bounds.bottom - bounds.top) / 2 / 2;
        // Grid lines need STROKE, because the inverted branch above may have left the paint on
        // FILL.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xff343434);
        // Half the gap between currentPrice and midPrice, cut to currentPrice's scale, so the
        // upper quarter label sits halfway between the top and centre values. For example, 105.00
        // and 100.00 give 2.50 and a label of 102.50, while 100.05 and 100.00 give 0.02 and a
        // label of 100.03.
        BigDecimal tempRedPrice = currentPrice.subtract(midPrice).divide(BigDecimal.valueOf(2), currentPrice.scale(), RoundingMode.DOWN);
        BigDecimal redPrice25 = currentPrice.subtract(tempRedPrice);

        textPaint.setTextSize(textSize);
        float thirdLineY = bounds.top + dash25Y;
        if (hasValidPrice()) {
            if (fitPriceText) {
                String s25 = PriceFormatter.format(stockItem.formatType, redPrice25.toPlainString());
                TextDrawer.drawFittedText(canvas, s25, stockItem,
                        bounds.left - rightPadding - textWidth, thirdLineY - textHeight / 2,
                        textWidth, textHeight, textSize, textPaint,  5);
            } else {
                TextDrawer.drawBoxedText(getContext(), bounds.left - rightPadding - textWidth,
                        thirdLineY - textHeight / 2, bounds.left - rightPadding + 2,
                        thirdLineY + textHeight / 2,
                        canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, redPrice25.toPlainString()),
                        5);
            }

            // 圖表上半部的橫線
            canvas.drawLine(bounds.left, thirdLineY, bounds.right, thirdLineY, linePaint);
        }

        if (hasRightAxis && midPrice.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);

            String s25 = "+"
                    + redPrice25.subtract(midPrice).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase)
                    .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                    thirdLineY - textHeight / 2, bounds.right + bandWidth + spacing,
                    thirdLineY + textHeight / 2, canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, s25),
                    5);

        }


        // 中線
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        linePaint.setColor(0xff3f9ac1);
        float dashCenterY = (bounds.top + bounds.bottom) / 2;
        if (hasValidPrice()) {
            if (fitPriceText) {
                String s25 = PriceFormatter.format(stockItem.formatType, midPrice.toPlainString());
                TextDrawer.drawFittedText(canvas, s25, stockItem,
                        bounds.left - rightPadding - textWidth, dashCenterY - textHeight / 2,
                        textWidth, textHeight, textSize, textPaint,  5);
            } else {
                TextDrawer.drawBoxedText(getContext(), bounds.left - rightPadding - textWidth,
                        dashCenterY - textHeight / 2, bounds.left - rightPadding + 2,
                        dashCenterY + textHeight / 2,
                        canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, midPrice.toPlainString())
                , 5);
            }
            // 圖表中間的橫線
            canvas.drawLine(bounds.left, dashCenterY, bounds.right, dashCenterY, linePaint);
        }


        // 綠 1
        textPaint.setColor(Color.GREEN);

        linePaint.setColor(0xff343434);
        // This mirrors the upper quarter: half of midPrice minus lowPrice, cut to midPrice's
        // scale, is taken off midPrice. For example, a mid of 100.00 and a low of 95.00 give 2.50
        // and a label of 97.50.
        BigDecimal greenPrice = midPrice.subtract(lowPrice);
        BigDecimal doubleGreenPrice = greenPrice.divide(BigDecimal.valueOf(2), midPrice.scale(), RoundingMode.DOWN);
        BigDecimal dashLeftY = midPrice;
        // Same centre as above. The lower quarter line is placed one quarter below it.
        dashCenterY = (bounds.top + bounds.bottom) / 2;
        textPaint.setTextSize(textSize);
        dashLeftY = dashLeftY.subtract(doubleGreenPrice);
        thirdLineY = dashCenterY + dash25Y;
        if (hasValidPrice()) {
            if (fitPriceText) {
                String s25 = PriceFormatter.format(stockItem.formatType, dashLeftY.toPlainString());
                TextDrawer.drawFittedText(canvas, s25, stockItem,
                        bounds.left - rightPadding - textWidth, thirdLineY - textHeight / 2,
                        textWidth, textHeight, textSize, textPaint,  5);
            } else {
                TextDrawer.drawBoxedText(getContext(), bounds.left - rightPadding - textWidth,
                        thirdLineY - textHeight / 2, bounds.left - rightPadding + 2,
                        thirdLineY + textHeight / 2,
                        canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, dashLeftY.toPlainString()), 5);
            }

            canvas.drawLine(bounds.left, thirdLineY, bounds.right, thirdLineY, linePaint);
        }


        if (hasRightAxis && midPrice.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            // The leading char joins as text because the operand after it is already a String. Two
            // chars in a row would add as ints instead.
            String change = '-'
                    + midPrice.subtract(dashLeftY).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase)
                    .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                    thirdLineY - textHeight / 2, bounds.right + spacing + bandWidth,
                    thirdLineY + textHeight / 2, canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, change), 5);
        }

        // 最下方價格
        if (colorInverted) {
            linePaint.setColor(0xff008000);
            // FILL again for the box, because the grid lines left the paint on STROKE.
            linePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if (hasValidPrice()) {
                textPaint.getTextBounds(lowPrice.toPlainString(), 0, lowPrice.toPlainString().length(),
                        textBounds);
                // The bottom box is anchored at leftBottomX rather than left, and it grows upward
                // from bottom.
                canvas.drawRect(bounds.leftBottomX - rightPadding - textBounds.width() - 2,
                        bounds.bottom - textBounds.height() - 2, bounds.leftBottomX - rightPadding + 2,
                        bounds.bottom + 2, linePaint);
            }
        } else {
            textPaint.setColor(Color.GREEN);
        }
        textPaint.setTextSize(textSize);
        if (hasValidPrice()) {
            if (this.fitPriceText) {
                TextDrawer.drawFittedText(canvas, PriceFormatter.format(stockItem.formatType, lowPrice.toPlainString()), stockItem,
                        bounds.leftBottomX - rightPadding - textWidth, bounds.bottom - textHeight,
                        textWidth, textHeight, textSize, textPaint,  5);
            } else {
                TextDrawer.drawBoxedText(getContext(), bounds.leftBottomX - rightPadding - textWidth,
                        bounds.bottom - textHeight, bounds.leftBottomX - rightPadding + 2,
                        bounds.bottom + 2,
                        canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, lowPrice.toPlainString()), 5);
            }
        }

        if (this.hasRightAxis && midPrice.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.GREEN);
            String change = '-' + midPrice.subtract(lowPrice)
                    .divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase)
                    .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            TextDrawer.drawBoxedText(getContext(), bounds.rightBottomX + spacing,
                    bounds.bottom - textHeight, bounds.rightBottomX + rightPadding + bandWidth,
                    bounds.bottom + 2, canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, change), 5);
        }

        // 右軸數值
        if (!hasRightAxis && hasOddDown) {
            // The amount scale is shown only when firstPrice and lastPrice are both set and both
            // differ from referencePrice. Otherwise only the centre "0" is drawn.
            if (firstPrice != null && lastPrice != null && !firstPrice.equals(referencePrice) && !lastPrice.equals(referencePrice)) {
                textPaint.setColor(Color.RED);
                // The labels sit at quarter steps from rightTop, so the label at four steps lands
                // on rightBottom.
                float height1 = (bounds.rightBottom - bounds.rightTop) / 4;
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2, canvas, textSize, textPaint, avgAmount.toPlainString(), 5);
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + height1, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + height1, canvas, textSize, textPaint, avgAmount.divide(basePrice).setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                        , 5);
                textPaint.setColor(0xffdadada);
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + height1 * 2, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + height1 * 2, canvas, textSize, textPaint, "0", 5);
                textPaint.setColor(0xff00c800);
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + height1 * 3, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + height1 * 3, canvas, textSize, textPaint, lastDealAmount.divide(basePrice).setScale(2, BigDecimal.ROUND_DOWN)
                        .toPlainString(), 5);
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + height1 * 4, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + height1 * 4, canvas, textSize, textPaint, lastDealAmount.toPlainString(), 5);
            } else {
                textPaint.setColor(0xffdadada);
                float height1 = (bounds.rightBottom - bounds.rightTop) / 4;
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + height1 * 2, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + height1 * 2, canvas, textSize, textPaint, "0", 5);
            }
        }


        // 左右軸標題
        if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_FULL) {
            textPaint.setColor(0xffa3aeb2);
            textPaint.setTextSize(DisplayUtil.spToPx(this.getContext(), 9));
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("成交價", spacing, this.viewHeight - axisOffset * 2, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            if (hasOddDown) {
                canvas.drawText("價 差", this.viewWidth - spacing, this.viewHeight - axisOffset * 2,
                        textPaint);
            }
        }
    }


}
