package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

import drawing.ArrowDrawer;
import drawing.TextDrawer;
import textlayout.TextMetrics;

/**
 * Chart view over NCData. This part draws the query line and the info box for the queried point.
 */
public class DiagramNC extends NCDataView {
    public static boolean DEBUG;
    private Bounds bounds;
    private Bounds volumeBounds;
    private float clipTop;
    private float bottomLimit;
    private String priceLabel;
    private String priceText;
    private BigDecimal high;
    private String volumeLabel;
    private STKItem stockItem;
    private boolean fitPriceText;
    private BigDecimal low;
    private BigDecimal midPrice;
    private float lastTouchX;
    private float lastTouchY;
    private String infoText;
    private int textWidth;
    private int textHeight;
    private NCData data;
    private int decimalScale;
    private NCData subData;
    private IDiagramNC.VolumeType volumeType;
    private int rightPadding;
    private float priceLinePos;
    private int spacing;
    private float lineX;
    private Paint linePaint;
    private int mainIndex;
    private int nearestLineIndex;
    private Paint textPaint;
    private float borderWidth;
    private Paint gridPaint;
    private Rect textBounds;
    private TextMetrics textMetrics;
    private int downColor;
    private final int cornerSize;
    private final String SCRATCH_TEXT;
    private float textSize;
    private float padding;
    private BigDecimal percentBase;
    private boolean hasNearest;
    private float lineWidth;
    private boolean isQuoteMode;
    private boolean isStop;
    private float corner;
    private Bounds labelBox;
    private float markerSize;
    private boolean hasData;
    private boolean isOddSplit;
    private boolean hasAuxPrice;
    private boolean hasOddDown;
    private float cursorTimeY;
    private boolean isReady;

    /**
     * Plain edge holder. For labelBox, left2 repeats left and barLeft repeats right.
     */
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
     * Draws the vertical query line, the price tag at the axis and the info box with time, price,
     * difference and volume. The values are read at mainIndex, except that long periods take the
     * time from subData at nearestLineIndex. isLongPeriod blanks the price, difference and volume
     * with "--"; adding isNoTradePeriod also blanks the time as "--:--".
     */
    private void drawQueryPriceLine(Canvas canvas, boolean isLongPeriod, boolean isNoTradePeriod) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawQueryPriceLine--------------------");
        }
        // linePaint is shared, and earlier draws leave it in STROKE or FILL_AND_STROKE with other
        // flags. It is reset here before the line style is set.
        this.linePaint.reset();
        this.linePaint.setStrokeWidth(this.lineWidth);
        this.linePaint.setColor(-18944);
        this.linePaint.setStyle(Paint.Style.FILL);

        // A positive lineX takes priority. Zero or a negative value falls back to priceLinePos, so
        // lineX can never place the line at x 0.
        if (lineX > 0.0F) {
            canvas.drawLine(lineX, clipTop, lineX, bottomLimit, linePaint);
        } else {
            canvas.drawLine(priceLinePos, clipTop, priceLinePos, bottomLimit, linePaint);
        }

        // With VOLUME_OUT, the query line is also drawn across volumeBounds, from top to bottom2.
        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {
            if (lineX > 0.0F) {
                canvas.drawLine(lineX, volumeBounds.top, lineX, volumeBounds.bottom2, linePaint);
            } else {
                canvas.drawLine(priceLinePos, volumeBounds.top, priceLinePos, volumeBounds.bottom2, linePaint);
            }
        }
        // Only the index of the active series is bounds-checked: mainIndex against data when
        // hasNearest is false, and nearestLineIndex against subData when it is true. The other
        // lists read at mainIndex (prices, priceTexts, volumes, priceDiffs) must be at least as
        // long as data.timeOffsets. When the check fails, only the vertical lines are drawn.
        if (!hasNearest && mainIndex < data.timeOffsets.size() || hasNearest && nearestLineIndex < subData.timeOffsets.size()) {
            if (DEBUG) {
                Log.i("DiagramNC", "QueryPriceLineIndex:" + mainIndex);
            }
            double price;
            int timeMinute;
            // For long periods price is -1. Every color choice below tests isLongPeriod first, so
            // -1 is never compared with midPrice.
            if (isLongPeriod && isNoTradePeriod) {
                price = -1.0;
                timeMinute = -1;
            } else if (isLongPeriod) {
                timeMinute = subData.timeOffsets.get(nearestLineIndex).intValue();
                price = -1.0;
            } else {
                timeMinute = data.timeOffsets.get(mainIndex).intValue();
                price = data.prices.get(mainIndex).doubleValue();
            }

            float boundCenterX = (bounds.right + bounds.left2) / 2.0F;
            float boundCenterY = (bounds.top + bounds.bottom2) / 2.0F;

            // Price tag on the axis
            if (borderWidth >= 0.0F) {
                // The axis tag is drawn at y = borderWidth, and only when that value is not
                // negative.
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.BLACK);

                canvas.drawLine(bounds.left2, borderWidth, bounds.barLeft, borderWidth, linePaint);

                linePaint.setColor(-18944);

                if (showPriceDetail()) {
                    String value = isLongPeriod ? "--" : data.priceTexts.get(mainIndex);

                    if (fitPriceText) {
                        TextDrawer.measureText(PriceFormatter.format(stockItem.code, value), stockItem, textSize, textPaint, textMetrics, null);
                        // The tag rectangle ends padding past bounds.left - rightPadding and
                        // extends left by the measured text width, so the tag sits just left of
                        // that point.
                        canvas.drawRect(bounds.left - rightPadding - textMetrics.width,
                                borderWidth - padding,
                                padding + (bounds.left - rightPadding),
                                borderWidth + textMetrics.height,
                                linePaint);
                        TextDrawer.drawFitText(canvas, PriceFormatter.format(stockItem.code, value), stockItem, bounds.left - rightPadding - textWidth, borderWidth, textWidth, textHeight, textSize, textPaint, 5);
                    } else {
                        canvas.drawRect(bounds.left - rightPadding - textWidth,
                                borderWidth - padding,
                                padding + (bounds.left - rightPadding),
                                borderWidth + textHeight + 2.0F,
                                linePaint);
                        TextDrawer.drawTextInRect(getContext(),
                                bounds.left - rightPadding - textWidth,
                                borderWidth,
                                bounds.left - rightPadding,
                                borderWidth + textHeight,
                                canvas,
                                textSize,
                                textPaint,
                                PriceFormatter.format(this.stockItem.code, value), 5);
                    }
                }
            }

            // The axis tag used RIGHT alignment. The rows below draw their values from a left x,
            // so alignment is switched back to LEFT.
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            this.gridPaint.setTextAlign(Paint.Align.CENTER);
            this.gridPaint.setColor(Color.WHITE);
            this.gridPaint.setTextSize(textSize);
            linePaint.setColor(Color.argb(255, 0, 0, 0));

            // Calculate hour and minute
            int hour = Integer.parseInt(data.sessionTimes.get(0).substring(0, 2));
            int minute = Integer.parseInt(data.sessionTimes.get(0).substring(2, 4));
            hour += timeMinute / 60;
            minute += timeMinute % 60;
            // The start minute is below 60 and offset % 60 is below 60, so their sum stays under
            // 120 and one carry is enough.
            if (minute >= 60) {
                hour++;
                minute -= 60;
            }
            // Time wraps once past midnight: "2300" with offset 90 gives 24:30, shown as 00:30.
            if (hour >= 24) {
                hour -= 24;
            }

            textPaint.getTextBounds("時", 0, 1, textBounds);
            // The division is done in integers before converting to float. An odd height such as
            // 15 gives halfHeight 7, and every row offset below scales from this value.
            float halfHeight = textBounds.height() / 2;
            float charWidth = textBounds.width();
            if (isOddSplit) {
                // labelWidth is the widest label for the current layout: "零(量) : " (7 chars) in
                // odd-split mode, "時 : " otherwise. All values start at textLeft + labelWidth so
                // they line up in one column.
                textPaint.getTextBounds("零(量) : ", 0, 7, textBounds);
            } else {
                textPaint.getTextBounds("時 : ", 0, 4, textBounds);
            }
            float labelWidth = textBounds.width();

            // With both flags set, timeMinute is -1 and the hour and minute above go unused.
            // "00:00" is measured instead, so the box keeps the width of a real time.
            if (isLongPeriod && isNoTradePeriod) {
                priceLabel = "--:--";
                textPaint.getTextBounds("00:00", 0, 5, textBounds);
            } else {
                String time = String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
                priceLabel = time;
                textPaint.getTextBounds(time, 0, time.length(), textBounds);
            }
            // contentWidth starts at the width of the time text and only grows. The price, average
            // or diff, and volume widths each replace it when larger, so the box fits its widest
            // value.
            int contentWidth = textBounds.width();
            int rowHeight = textBounds.height();

            // For long periods the price reads "--", and the diff and volume rows below also show
            // "--".
            String priceValue = isLongPeriod ? "--" : data.priceTexts.get(mainIndex);
            // In fit mode priceText keeps the raw text; otherwise it is stored after
            // PriceFormatter.format.
            if (fitPriceText) {
                priceText = priceValue;
            } else {
                priceText = PriceFormatter.format(stockItem.code, priceValue);
            }

            float priceHeight;
            if (fitPriceText) {
                TextDrawer.measureText(priceText, stockItem, textSize, textPaint, textMetrics, null);
                if (textMetrics.width > contentWidth) {
                    contentWidth = textMetrics.width;
                }
                // In fit mode the price row is at least one rowHeight tall. In the other mode
                // priceHeight stays 0 and rows sit at fixed multiples of rowHeight.
                priceHeight = textMetrics.height > rowHeight ? (float) textMetrics.height : rowHeight;
            } else {
                String widest;
                if (isReady) {
                    ArrayList<String> averages = data.averagePrices;
                    if (averages != null && !averages.isEmpty()) {
                        // An average is shown only when mainIndex is in range and the text is
                        // neither empty nor "0". Otherwise "--" is measured, matching what the
                        // average row draws.
                        if (data.averagePrices.size() - 1 >= mainIndex && !TextUtils.isEmpty(data.averagePrices.get(mainIndex)) && !data.averagePrices.get(mainIndex).equals("0")) {
                            widest = data.averagePrices.get(mainIndex);
                        } else {
                            widest = "--";
                        }
                    } else {
                        widest = "--";
                    }
                } else {
                    widest = "";
                }
                // The wider text is chosen by character count, not pixel width. On a tie, the
                // average text is the one measured.
                if (priceText.length() > widest.length()) {
                    widest = priceText;
                }

                textPaint.getTextBounds(widest, 0, widest.length(), textBounds);
                if (textBounds.width() > contentWidth) {
                    contentWidth = textBounds.width();
                }
                priceHeight = 0.0F;
            }

            float diffHeight;
            int colorRate;
            String diffLabel;
            int direction;
            if (showPriceDetail()) {
                String current = isLongPeriod ? "0" : data.priceTexts.get(mainIndex);

                // The text must be a plain number or the BigDecimal constructor throws. Long
                // periods pass "0", so they land in the neutral branch.
                BigDecimal priceDiff = new BigDecimal(current);
                if (priceDiff.compareTo(midPrice) > 0) {
                    diffLabel = PriceFormatter.format(stockItem.code, priceDiff.subtract(midPrice).toPlainString());
                    if (isOddSplit) {
                        // The percentage is truncated twice and never rounded up. The ratio to
                        // midPrice is cut to 4 decimals, multiplied by percentBase, then cut to 2
                        // decimals. With a difference of 1, midPrice 3 and percentBase 100: 0.3333
                        // × 100 = 33.3300, shown as "33.33". A zero midPrice makes divide throw;
                        // this line runs only when the price differs from midPrice.
                        diffLabel = diffLabel + "(" + priceDiff.subtract(midPrice).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }
                    colorRate = -65536;
                    direction = 1;
                } else if (priceDiff.compareTo(midPrice) < 0 && priceDiff.compareTo(BigDecimal.ZERO) != 0) {
                    diffLabel = PriceFormatter.format(stockItem.code, midPrice.subtract(priceDiff).toPlainString());
                    if (isOddSplit) {
                        diffLabel = diffLabel + "(" + midPrice.subtract(priceDiff).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }
                    colorRate = -16711936;
                    direction = 2;
                } else {
                    diffLabel = "--";
                    colorRate = -256;
                    direction = 0;
                }

                if (fitPriceText) {
                    TextDrawer.measureText(diffLabel, stockItem, textSize, this.textPaint, textMetrics, null);
                    if (textMetrics.width > contentWidth) {
                        contentWidth = textMetrics.width;
                    }
                    diffHeight = textMetrics.height > rowHeight ? (float) textMetrics.height : rowHeight;
                } else {
                    textPaint.getTextBounds(diffLabel, 0, diffLabel.length(), textBounds);
                    if (textBounds.width() > contentWidth) {
                        contentWidth = textBounds.width();
                    }
                    diffHeight = 0.0F;
                }
            } else {
                diffLabel = "";
                colorRate = -1;
                direction = 0;
                diffHeight = 0.0F;
            }

            float boxHeight;
            int extraHeight;
            if (data.hasVolume && (true == showPriceDetail())) {
                if (isLongPeriod) {
                    volumeLabel = "--";
                } else {
                    // A volume of "0" is shown as "--"; any other value goes through
                    // PriceFormatter.formatVolume.
                    volumeLabel = data.volumes.get(mainIndex).equals("0") ? "--" : PriceFormatter.formatVolume(getContext(), stockItem.code, data.volumes.get(mainIndex));
                }
                textPaint.getTextBounds(volumeLabel, 0, volumeLabel.length(), textBounds);
                if (textBounds.width() > contentWidth) {
                    contentWidth = textBounds.width();
                }
                if (fitPriceText) {
                    boxHeight = rowHeight * 2 + priceHeight + diffHeight + halfHeight * 5.0F;
                    // extraHeight uses integer division and truncates. With rowHeight 21, it is
                    // 147/4 = 36 here and 147/5 = 29 in the isReady case.
                    extraHeight = rowHeight * 7 / 4;
                } else if (isReady) {
                    boxHeight = rowHeight * 6 + 6.0F * halfHeight;
                    extraHeight = rowHeight * 7 / 5;
                } else {
                    boxHeight = rowHeight * 4 + halfHeight * 5.0F;
                    extraHeight = rowHeight * 7 / 4;
                }
            } else if (fitPriceText) {
                boxHeight = rowHeight + priceHeight + diffHeight + halfHeight * 4.0F;
                extraHeight = rowHeight * 7 / 4;
            } else {
                boxHeight = rowHeight * 3 + halfHeight * 4.0F;
                extraHeight = rowHeight * 7 / 4;
            }

            // Rectangle Format: place the box on the side away from the query line
            float totalHeight = boxHeight + extraHeight;
            float boxTop = boundCenterY - totalHeight / 2.0F;
            float boxCenterX;
            // The box goes into the half away from priceLinePos, centered between the chart center
            // and the far edge. With left2 0 and right 400 the center is 200, so a line at 100
            // puts the box center at 300.
            if (priceLinePos < boundCenterX) {
                boxCenterX = (boundCenterX + bounds.right) / 2.0F;
            } else {
                boxCenterX = (bounds.left + boundCenterX) / 2.0F;
            }
            // labelBox spans ±(fullWidth/2 + labelWidth/4) around boxCenterX, while the drawn
            // frame spans ±(fullWidth + 2·halfHeight)/2. With contentWidth 60, labelWidth 40 and
            // halfHeight 8, labelBox is 120 wide and the frame is 116 wide.
            float textAreaWidth = contentWidth;
            float fullWidth = textAreaWidth + labelWidth;
            float halfWidth = fullWidth / 2.0F;
            float quarterLabel = labelWidth / 4.0F;
            float boxLeft = boxCenterX - halfWidth - quarterLabel;
            labelBox.left = boxLeft;
            labelBox.top = boxTop;
            float boxRight = boxCenterX + halfWidth + quarterLabel;
            labelBox.right = boxRight;
            labelBox.centerY = boxTop;
            labelBox.left2 = boxLeft;
            labelBox.barLeft = boxRight;
            float boxBottom = totalHeight + boxTop;
            labelBox.bottom2 = boxBottom;
            labelBox.bottom = boxBottom;
            float rowGap = halfHeight * 2.0F;
            float halfFrame = (fullWidth + rowGap) / 2.0F;
            float frameLeft = boxCenterX - halfFrame;
            float frameRight = boxCenterX + halfFrame;
            // The frame is filled first with the black set above, then stroked in white. In the
            // reverse order the fill would cover the outline.
            canvas.drawRect(frameLeft, boxTop, frameRight, boxBottom, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(-1);
            canvas.drawRect(frameLeft, boxTop, frameRight, boxBottom, linePaint);

            // Odd-split rows draw their labels centered with gridPaint at labelX. The other layout
            // draws labels left-aligned with textPaint at textLeft.
            if (isOddSplit) {
                textPaint.setTextSize(textSize);
                float textLeft = frameLeft + halfHeight;
                float halfLabel = labelWidth / 2.0F;
                float labelX = textLeft + halfLabel;
                float rowHeightF = rowHeight;
                float firstRowY = boxTop + halfHeight + rowHeightF;
                canvas.drawText("時: ", labelX, firstRowY, gridPaint);
                textPaint.setColor(-949209);
                float valueX = textLeft + labelWidth;
                canvas.drawText(priceLabel, valueX, firstRowY, textPaint);

                textPaint.setTextSize(textSize);
                textPaint.setColor(-1);
                // hasAuxPrice and hasOddDown select one of four row sets. All four share the time
                // row and end with a divider and the "關閉" text.
                if (!hasAuxPrice && !hasOddDown) {
                    float secondRowBase = boxTop + rowHeight * 2;
                    float secondRowY = secondRowBase + rowGap;
                    canvas.drawText("價: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(-1);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(-65536);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(-16711936);
                    else
                        textPaint.setColor(-256);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    textPaint.setTextSize(textSize);
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    if (isLongPeriod) {
                        linePaint.setColor(-256);
                        float threeHalf = halfHeight * 3.0F;
                        // The neutral circle is centered 4×halfHeight below the second-row base,
                        // on the row where the difference is drawn.
                        canvas.drawCircle(textLeft + halfHeight + halfLabel, secondRowBase + threeHalf + halfHeight, halfHeight, linePaint);
                        textPaint.setColor(-1);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--", valueX, boxTop + rowHeight * 3 + threeHalf, textPaint);
                    } else {
                        linePaint.setColor(colorRate);
                        if (direction == 1) {
                            ArrowDrawer.drawArrow(textLeft + halfHeight + halfLabel, secondRowBase + halfHeight * 3.0F + halfHeight, halfHeight, 1, linePaint, canvas);
                        } else if (direction == 2) {
                            ArrowDrawer.drawArrow(textLeft + halfHeight + halfLabel, secondRowBase + halfHeight * 3.0F + halfHeight, halfHeight, 2, linePaint, canvas);
                        } else {
                            canvas.drawCircle(textLeft + halfHeight + halfLabel, secondRowBase + halfHeight * 3.0F + halfHeight, halfHeight, linePaint);
                        }
                        textPaint.setColor(colorRate);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(diffLabel, valueX, boxTop + rowHeight * 3 + halfHeight * 3.0F, textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(-1);
                    float fourthRowBase = boxTop + rowHeight * 4;
                    float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                    canvas.drawText("量(股): ", labelX, fourthRowY, gridPaint);
                    textPaint.setColor(-256);
                    canvas.drawText(volumeLabel, valueX, fourthRowY, textPaint);

                    textPaint.setColor(-10263709);
                    float lineY = fourthRowBase + halfHeight * 5.0F;
                    canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                    textPaint.setTextSize(textSize - 2.0F);
                    // The "關閉" x position is boxCenterX minus (textAreaWidth + 1.5·labelWidth)/5.
                    // With 60 and 40, that is 24 left of the center.
                    canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F,
                            fourthRowBase + rowHeight * 7 / 4 + halfHeight * 17.0F / 4.0F, textPaint);

                } else if (hasAuxPrice && !hasOddDown) {
                    float secondRowY = boxTop + rowHeight * 2 + rowGap;
                    canvas.drawText("零: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(-1);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(-65536);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(-16711936);
                    else
                        textPaint.setColor(-256);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(-1);
                    float thirdRowY = boxTop + rowHeight * 3 + halfHeight * 3.0F;
                    canvas.drawText("零(量): ", labelX, thirdRowY, gridPaint);
                    textPaint.setColor(-256);
                    canvas.drawText(volumeLabel, valueX, thirdRowY, textPaint);

                    float fourthRowBase = boxTop + rowHeight * 4;
                    float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                    canvas.drawText("整: ", labelX, fourthRowY, gridPaint);
                    int index2;
                    if (isNoTradePeriod) {
                        textPaint.setColor(-1);
                        index2 = -1;
                    } else {
                        // Find the whole-lot entry at the same minute
                        index2 = -1;
                        // subData.timeOffsets is scanned in order, and the scan stops at the first
                        // larger offset, which assumes ascending offsets. A match sets index2;
                        // without one the row shows "--".
                        if (timeMinute >= 0) {
                            for (int index = 0; index < subData.timeOffsets.size(); index++) {
                                int value2 = subData.timeOffsets.get(index).intValue();
                                if (value2 == timeMinute) {
                                    index2 = index;
                                    break;
                                }
                                if (value2 > timeMinute) {
                                    textPaint.setColor(-1);
                                    break;
                                }
                            }
                        }
                        // The matched subData price is colored against midPrice by the same rule
                        // as the main price.
                        if (index2 >= 0) {
                            double wholePrice = subData.prices.get(index2).doubleValue();
                            if (wholePrice > midPrice.floatValue())
                                textPaint.setColor(-65536);
                            else if (wholePrice < midPrice.floatValue())
                                textPaint.setColor(-16711936);
                            else
                                textPaint.setColor(-256);
                        }
                    }

                    textPaint.setTextSize(textSize);
                    // The whole-lot price is drawn only when a matching minute was found. A
                    // no-trade period or a missing match shows "--".
                    if (!isNoTradePeriod && nearestLineIndex != -1 && mainIndex < subData.priceTexts.size() && index2 >= 0) {
                        canvas.drawText(PriceFormatter.format(stockItem.code, subData.priceTexts.get(index2)), valueX, fourthRowY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, fourthRowY, textPaint);
                    }

                    textPaint.setColor(-10263709);
                    float lineY = fourthRowBase + halfHeight * 5.0F;
                    canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                    textPaint.setTextSize(textSize - 2.0F);
                    canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F,
                            fourthRowBase + rowHeight * 7 / 4 + halfHeight * 17.0F / 4.0F, textPaint);
                } else if (!hasAuxPrice && hasOddDown) {
                    float secondRowY = boxTop + rowHeight * 2 + rowGap;
                    canvas.drawText("零: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(-1);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(-65536);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(-16711936);
                    else
                        textPaint.setColor(-256);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    float thirdRowY = boxTop + rowHeight * 3 + halfHeight * 3.0F;
                    canvas.drawText("價差: ", labelX, thirdRowY, gridPaint);
                    double priceDiffValue;
                    if (!isLongPeriod && data != null && data.priceDiffs != null) {
                        ArrayList<Double> diffs = data.priceDiffs;
                        priceDiffValue = diffs.get(mainIndex).doubleValue();
                        if (priceDiffValue > 0.0)
                            textPaint.setColor(-65536);
                        else if (priceDiffValue < 0.0)
                            textPaint.setColor(-16711936);
                        else
                            textPaint.setColor(-256);
                    } else {
                        textPaint.setColor(-1);
                        priceDiffValue = 0.0;
                    }

                    textPaint.setTextSize(textSize);
                    if (mainIndex < data.priceTexts.size() && !isLongPeriod && data != null && data.priceDiffTexts != null && mainIndex >= 0) {
                        // Only a positive difference gets a "+" prefix; any other value is drawn
                        // exactly as stored.
                        canvas.drawText(priceDiffValue > 0.0 ? "+" + data.priceDiffTexts.get(mainIndex) : data.priceDiffTexts.get(mainIndex), valueX, thirdRowY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, thirdRowY, textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    // With volume shown, the divider sits lower to match the taller boxHeight.
                    // Without volume it sits 2×halfHeight below the fourth-row base.
                    if (data.hasVolume && (true == showPriceDetail())) {
                        textPaint.setColor(-10263709);
                        float fourthRowBase = boxTop + rowHeight * 4;
                        float lineY = fourthRowBase + halfHeight * 5.0F;
                        canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                        textPaint.setTextSize(textSize - 2.0F);
                        canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F,
                                fourthRowBase + rowHeight * 7 / 4 + halfHeight * 17.0F / 4.0F, textPaint);
                    } else {
                        textPaint.setColor(-10263709);
                        float fourthRowBase = boxTop + rowHeight * 4;
                        float lineY = fourthRowBase + rowGap;
                        canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                        textPaint.setTextSize(textSize - 2.0F);
                        canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F,
                                fourthRowBase + rowHeightF + halfHeight * 5.0F / 2.0F, textPaint);
                    }
                } else {
                    float secondRowY = boxTop + rowHeight * 2 + rowGap;
                    canvas.drawText("零: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(-1);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(-65536);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(-16711936);
                    else
                        textPaint.setColor(-256);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    float thirdRowY = boxTop + rowHeight * 3 + halfHeight * 3.0F;
                    canvas.drawText("整: ", labelX, thirdRowY, gridPaint);
                    int index2;
                    if (isNoTradePeriod) {
                        textPaint.setColor(-1);
                        index2 = -1;
                    } else {
                        // Find the whole-lot entry at the same minute
                        index2 = -1;
                        // Same minute lookup as in the layout with the auxiliary price; the row
                        // shows a value only when index2 is found.
                        if (timeMinute >= 0) {
                            for (int index = 0; index < subData.timeOffsets.size(); index++) {
                                int value2 = subData.timeOffsets.get(index).intValue();
                                if (value2 == timeMinute) {
                                    index2 = index;
                                    break;
                                }
                                if (value2 > timeMinute) {
                                    textPaint.setColor(-1);
                                    break;
                                }
                            }
                        }
                        if (index2 >= 0) {
                            double wholePrice = subData.prices.get(index2).doubleValue();
                            if (wholePrice > midPrice.floatValue())
                                textPaint.setColor(-65536);
                            else if (wholePrice < midPrice.floatValue())
                                textPaint.setColor(-16711936);
                            else
                                textPaint.setColor(-256);
                        }
                    }

                    textPaint.setTextSize(textSize);
                    if (!isNoTradePeriod && nearestLineIndex != -1 && nearestLineIndex < subData.priceTexts.size() && index2 >= 0) {
                        canvas.drawText(PriceFormatter.format(stockItem.code, subData.priceTexts.get(index2)), valueX, thirdRowY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, thirdRowY, textPaint);
                    }

                    float fourthRowBase = boxTop + rowHeight * 4;
                    float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                    canvas.drawText("價差: ", labelX, fourthRowY, gridPaint);
                    double priceDiffValue;
                    if (isLongPeriod) {
                        textPaint.setColor(-1);
                        priceDiffValue = 0.0;
                    } else {
                        priceDiffValue = data.priceDiffs.get(mainIndex).doubleValue();
                        if (priceDiffValue > 0.0)
                            textPaint.setColor(-65536);
                        else if (priceDiffValue < 0.0)
                            textPaint.setColor(-16711936);
                        else
                            textPaint.setColor(-256);
                    }

                    textPaint.setTextSize(textSize);
                    // In this layout a difference text of "0" is also shown as "--".
                    if (mainIndex < data.priceDiffs.size() && !isLongPeriod && data != null && data.priceDiffTexts != null && mainIndex >= 0
                            && !data.priceDiffTexts.get(mainIndex).equals("0")) {
                        canvas.drawText(priceDiffValue > 0.0 ? "+" + data.priceDiffTexts.get(mainIndex) : data.priceDiffTexts.get(mainIndex), valueX, fourthRowY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, fourthRowY, textPaint);
                    }
                    textPaint.setColor(-10263709);
                    float lineY = fourthRowBase + halfHeight * 5.0F;
                    canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                    textPaint.setTextSize(textSize - 2.0F);
                    canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F,
                            fourthRowBase + rowHeight * 7 / 4 + halfHeight * 17.0F / 4.0F, textPaint);
                }
            } else {
                textPaint.setTextSize(textSize);
                float textLeft = frameLeft + halfHeight;
                float rowHeightF = rowHeight;
                float firstRowY = boxTop + halfHeight + rowHeightF;
                canvas.drawText("時: ", textLeft, firstRowY, textPaint);
                textPaint.setColor(-949209);
                float valueX = textLeft + labelWidth;
                canvas.drawText(priceLabel, valueX, firstRowY, textPaint);

                textPaint.setTextSize(textSize);
                textPaint.setColor(-1);
                if (fitPriceText) {
                    // In fit mode rows stack by their measured heights (priceHeight, diffHeight)
                    // rather than by fixed multiples of rowHeight.
                    canvas.drawText("價: ", textLeft, boxTop + rowHeightF + priceHeight + rowGap, textPaint);
                } else {
                    canvas.drawText("價: ", textLeft, boxTop + rowHeight * 2 + rowGap, textPaint);
                }
                if (isLongPeriod)
                    textPaint.setColor(-1);
                else if (price > midPrice.floatValue())
                    textPaint.setColor(-65536);
                else if (price < midPrice.floatValue())
                    textPaint.setColor(-16711936);
                else
                    textPaint.setColor(-256);

                textPaint.setTextSize(textSize);
                if (fitPriceText) {
                    TextDrawer.drawFitText(canvas, priceText, stockItem, valueX, boxTop + rowHeightF + rowGap, textAreaWidth, priceHeight, textSize, textPaint, 3);
                } else {
                    canvas.drawText(priceText, valueX, boxTop + rowHeight * 2 + rowGap, textPaint);
                }

                textPaint.setTextSize(textSize);
                if (fitPriceText) {
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    linePaint.setColor(colorRate);
                    if (direction == 1) {
                        ArrowDrawer.drawArrow(textLeft + halfHeight, boxTop + rowHeightF + priceHeight + diffHeight / 2.0F + halfHeight * 3.0F, halfHeight, 1, linePaint, canvas);
                    } else if (direction == 2) {
                        ArrowDrawer.drawArrow(textLeft + halfHeight, boxTop + rowHeightF + priceHeight + diffHeight / 2.0F + halfHeight * 3.0F, halfHeight, 2, linePaint, canvas);
                    } else {
                        canvas.drawCircle(textLeft + halfHeight, boxTop + rowHeightF + priceHeight + diffHeight / 2.0F + halfHeight * 3.0F, halfHeight, linePaint);
                    }
                    textPaint.setColor(colorRate);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    TextDrawer.drawFitText(canvas, diffLabel, stockItem, valueX, boxTop + rowHeightF + priceHeight + halfHeight * 3.0F, textAreaWidth, diffHeight, textSize, textPaint, 3);
                } else {
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    if (isLongPeriod) {
                        linePaint.setColor(-256);
                        float threeHalf = halfHeight * 3.0F;
                        canvas.drawCircle(textLeft + halfHeight, boxTop + rowHeight * 2 + threeHalf + halfHeight, halfHeight, linePaint);
                        textPaint.setColor(-1);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--", valueX, boxTop + rowHeight * 3 + threeHalf, textPaint);
                    } else {
                        linePaint.setColor(colorRate);
                        if (direction == 1) {
                            ArrowDrawer.drawArrow(textLeft + halfHeight, boxTop + rowHeight * 2 + halfHeight * 3.0F + halfHeight, halfHeight, 1, linePaint, canvas);
                        } else if (direction == 2) {
                            ArrowDrawer.drawArrow(textLeft + halfHeight, boxTop + rowHeight * 2 + halfHeight * 3.0F + halfHeight, halfHeight, 2, linePaint, canvas);
                        } else {
                            canvas.drawCircle(textLeft + halfHeight, boxTop + rowHeight * 2 + halfHeight * 3.0F + halfHeight, halfHeight, linePaint);
                        }
                        textPaint.setColor(colorRate);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(diffLabel, valueX, boxTop + rowHeight * 3 + halfHeight * 3.0F, textPaint);
                    }
                }

                textPaint.setTextAlign(Paint.Align.LEFT);
                if (data.hasVolume && (true == showPriceDetail())) {
                    textPaint.setTextSize(textSize);

                    if (fitPriceText) {
                        textPaint.setColor(-1);
                        float diffBottom = boxTop + rowHeightF + priceHeight + diffHeight;
                        float volumeBase = diffBottom + rowHeightF;
                        float volumeY = halfHeight * 4.0F + volumeBase;
                        canvas.drawText("量: ", textLeft, volumeY, textPaint);
                        textPaint.setColor(-256);
                        canvas.drawText(volumeLabel, valueX, volumeY, textPaint);
                        textPaint.setColor(-10263709);
                        float lineY = volumeBase + halfHeight * 5.0F;
                        canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                        textPaint.setTextSize(textSize - 2.0F);
                        // Here the close text is placed at the frame center minus one character
                        // width, not at the offset used by the other layouts.
                        canvas.drawText("關閉 ", (frameRight + frameLeft) / 2.0F - charWidth, diffBottom + rowHeight * 7 / 4 + halfHeight * 6.0F,
                                textPaint);
                    } else {
                        textPaint.setColor(-1);
                        float fourthRowBase = boxTop + rowHeight * 4;
                        float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                        canvas.drawText("量: ", textLeft, fourthRowY, textPaint);
                        textPaint.setColor(-256);
                        canvas.drawText(volumeLabel, valueX, fourthRowY, textPaint);

                        // The isReady case adds the "均" average row. That extra row is why
                        // boxHeight counts six rows when isReady is set.
                        if (isReady) {
                            textPaint.setColor(-1);
                            float fifthRowBase = boxTop + rowHeight * 5;
                            float fifthRowY = halfHeight * 5.0F + fifthRowBase;
                            canvas.drawText("均: ", textLeft, fifthRowY, textPaint);

                            ArrayList<String> averages = data.averagePrices;
                            if (averages != null && !averages.isEmpty()) {
                                if (data.averagePrices.size() - 1 >= mainIndex && !TextUtils.isEmpty(data.averagePrices.get(mainIndex)) && !data.averagePrices.get(mainIndex).equals("0")) {
                                    canvas.drawText(data.averagePrices.get(mainIndex), valueX, fifthRowY, textPaint);
                                } else {
                                    canvas.drawText("--", valueX, fifthRowY, textPaint);
                                }
                            } else {
                                canvas.drawText("--", valueX, fifthRowY, textPaint);
                            }

                            textPaint.setColor(-10263709);
                            float lineY = fifthRowBase + halfHeight * 6.0F;
                            canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                            textPaint.setTextSize(textSize - 2.0F);
                            textPaint.getFontMetrics();
                            canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F, lineY + rowHeightF + halfHeight,
                                    textPaint);
                        } else {
                            textPaint.setColor(-10263709);
                            float lineY = fourthRowBase + halfHeight * 5.0F;
                            canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                            textPaint.setTextSize(textSize - 2.0F);
                            canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F,
                                    fourthRowBase + rowHeight * 7 / 4 + halfHeight * 17.0F / 4.0F, textPaint);
                        }
                    }
                } else if (fitPriceText) {
                    textPaint.setColor(-10263709);
                    float diffBottom = boxTop + rowHeightF + priceHeight + diffHeight + rowHeightF;
                    float lineY = diffBottom + rowGap;
                    canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                    textPaint.setTextSize(textSize - 2.0F);
                    canvas.drawText("關閉 ", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F, diffBottom + halfHeight * 5.0F / 2.0F,
                            textPaint);
                } else {
                    textPaint.setColor(-10263709);
                    float fourthRowBase = boxTop + rowHeight * 4;
                    float lineY = fourthRowBase + rowGap;
                    canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                    textPaint.setTextSize(textSize - 2.0F);
                    canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F, fourthRowBase + rowHeightF + halfHeight * 5.0F / 2.0F,
                            textPaint);
                }
            }
        }
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawQueryPriceLine--------------------");
        }
    }

}
