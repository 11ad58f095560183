package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.PriceFormatter;

import draw.StockDrawer;
import measure.TextMeasure;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * This intraday line chart view works out a price range, measures the axis labels, and draws the
 * price line one trading session at a time.
 */
public class DiagramNC extends NCDataView {

    /**
     * These are mutable float bounds for one chart area. Callers set the fields directly.
     */
    class ChartRect {
        public float x;
        public float top;
        public float right;
        public float width;
        public float height;
        public float centerY;
        public float left;
        public float bottom;
    }

    public static boolean DEBUG;
    private Path linePath;
    private LinearGradient areaGradient;
    private int drawMode;
    private ChartRect priceBounds;
    private ChartRect volumeBounds;
    private float clipTop;
    private float selectedY;
    private float bottomLimit;
    private boolean isCrosshairActive;
    private BigDecimal volumeScale;
    private boolean hasLowMark;
    private String priceText;
    private BigDecimal yClose;
    private String priceLabel;
    private BigDecimal highPrice;
    private String volumeLabel;
    private double centerPriceValue;
    private BigDecimal lowPrice;
    private BigDecimal oddHighPrice;
    private double maxPriceValue;
    private BigDecimal oddLowPrice;
    private double minPriceValue;
    private BigDecimal upLimitPrice;
    private boolean needsRefresh;
    private BigDecimal downLimitPrice;
    private boolean isCrosshairHidden;
    private BigDecimal referencePrice;
    private STKItem stockItem;
    private BigDecimal lastPrice;
    private boolean fitPriceText;
    private BigDecimal maxPrice;
    private ChartEventListener eventListener;
    private BigDecimal minPrice;
    private ChartTouchListener touchListener;
    private BigDecimal centerPrice;
    private ChartSelectListener selectListener;
    private BigDecimal maxChange;
    private ChartStateListener stateListener;
    private BigDecimal minChange;
    private BigDecimal maxChangeScaled;
    private int lineCount;
    private float lineX;
    private float axisX;
    private float cursorTimeY;
    private float cursorVolumeY;
    private float markerSize;
    private float rightPadding;
    private BigDecimal minChangeScaled;
    private String hoverTime;
    private BigDecimal changeUnit;
    private String timeFormat;
    private int priceWidth;
    private int priceHeight;
    private int nearestLineIndex;
    private NCData data;
    private int timeWidth;
    private int subIndex;
    private NCData subData;
    private int timeHeight;
    private boolean isRealUpDown;
    private long lastUpdateTime;
    private IDiagramNC$PriceType priceType;
    private String hoverPrice;
    private IDiagramNC$VolumeType volumeType;
    private int mainIndex;
    private IDiagramNC$OddViewType oddViewType;
    private int spacing;
    private GestureDetector gestureDetector;
    private float pixelsPerMinute;
    private int viewWidth;
    private boolean hasPriceLimit;
    private int viewHeight;
    private float priceLinePos;
    private int axisOffset;
    private float lastTouchX;
    private Paint linePaint;
    private int bottomMargin;
    private Paint gridPaint;
    private int decimalScale;
    private Paint textPaint;
    private float borderWidth;
    private Paint fillPaint;
    private boolean showGrid;
    private Rect textBounds;
    private TextMeasure textMeasure;
    private LinearGradient lineGradient;
    private final int gridColor;
    private int yellowColor;
    private int redColor;
    private int greenColor;
    private final int borderColor;
    private final int backgroundColor;
    private final String tag;
    private final DashPathEffect dashEffect;
    private float textSize;
    private float edgePadding;
    private BigDecimal zeroValue;
    private BigDecimal oneValue;
    private BigDecimal twoValue;
    private BigDecimal tenthValue;
    private BigDecimal hundredValue;
    private int priceScale;
    float touchX;
    private boolean isQuoteMode;
    private String emptyText;
    private float emptyTextSize;
    private int gridCount;
    private float lineWidth;
    private boolean hasData;
    private boolean showBorder;
    private boolean hasNearest;
    private float upDownPriceDistance;
    private ChartRect savedPriceBounds;
    private ChartRect savedVolumeBounds;
    private boolean showPriceAxis;
    private float dragDeltaX;
    private float labelGap;
    private float touchSlop;
    private boolean hasRightAxis;
    private boolean oddLotMode;
    private boolean hasOddHighLow;
    private boolean colorInverted;
    private float chartLeft;
    private final int alignLeft;
    private final int alignCenter;
    private final int alignRight;
    private int selectMode;
    private int lineColor;
    private boolean hasAuxPrice;
    private boolean autoScale;

    public DiagramNC(Context context) {
        super(context);
        // The colors are ARGB ints. For example, -65536 is opaque red.
        gridColor = -2565928;
        yellowColor = -256;
        redColor = -65536;
        greenColor = -16711936;
        borderColor = -13355980;
        backgroundColor = -16513787;
        tag = "DiagramNC";
        // The grid dash pattern is 2 px drawn and 2 px skipped.
        dashEffect = new DashPathEffect(new float[]{2.0F, 2.0F}, 0.0F);
        textSize = 12.0F;
        edgePadding = 5.0F;
        zeroValue = BigDecimal.valueOf(0L);
        oneValue = BigDecimal.valueOf(1L);
        twoValue = BigDecimal.valueOf(2L);
        tenthValue = BigDecimal.valueOf(0.1);
        hundredValue = BigDecimal.valueOf(100L);
        priceScale = 2;
        touchX = -1.0F;
        isQuoteMode = false;
        emptyText = "";
        emptyTextSize = 16.0F;
        gridCount = 5;
        lineWidth = 1.0F;
        hasData = false;
        showBorder = true;
        hasNearest = false;
        upDownPriceDistance = 0.0F;
        savedPriceBounds = new ChartRect();
        savedVolumeBounds = new ChartRect();
        showPriceAxis = true;
        dragDeltaX = 0.0F;
        labelGap = 0.0F;
        touchSlop = 20.0F;
        hasRightAxis = false;
        oddLotMode = false;
        hasOddHighLow = false;
        colorInverted = false;
        chartLeft = 0.0F;
        alignLeft = 0;
        alignCenter = 1;
        alignRight = 2;
        selectMode = 1;
        lineColor = -6050126;
        hasAuxPrice = false;
        autoScale = true;
        // init runs last so that it sees all the defaults set above.
        this.init();
    }

    /**
     * The range is set only when both the main and sub series have times.
     */
    private void computePriceRange() {
        if (data != null && data.times != null && subData != null && subData.times != null) {
            if (changeUnit == null) changeUnit = new BigDecimal("1");
            maxChange = new BigDecimal(data.upperValue);
            minChange = new BigDecimal(data.lowerValue);
            // make the range symmetric around zero
            maxChange = maxChange.max(minChange.abs());
            // For example, an upper value of 7 and a lower value of -2 give a range of -7 to 7.
            minChange = minChange.min(maxChange.negate());
            // The scaled copies keep two decimals. Exact halves round toward zero.
            maxChangeScaled = maxChange.setScale(2, RoundingMode.HALF_DOWN);
            minChangeScaled = minChange.setScale(2, RoundingMode.HALF_DOWN);
        }
    }

    private void measureLabels() {
        priceWidth = 0;
        priceHeight = 0;
        isRealUpDown = true;
        if (!StockFilter.hasRealUpDown(stockItem)) {
            isRealUpDown = false;
        }
        // The limit-based branch needs real up/down data and any price type other than
        // PRICE_HIGH_LOW. Every other case uses the high/low branch below.
        if (priceType != IDiagramNC$PriceType.PRICE_HIGH_LOW && isRealUpDown) {
            if (yClose == null) {
                maxPrice = referencePrice.multiply(twoValue);
                minPrice = zeroValue;
                centerPrice = referencePrice;
            } else {
                centerPrice = yClose;
            }
            if (upLimitPrice != null && upLimitPrice.floatValue() != 0.0F) {
                isRealUpDown = true;
                maxPrice = upLimitPrice;
                minPrice = downLimitPrice;
                // Both ratios divide by centerPrice, so a zero center makes divide throw
                // ArithmeticException. For example, a center of 100 with limits of 110 and 95
                // gives an up ratio of 0.10 and a down ratio of 0.05, which leads to drawMode 1.
                BigDecimal upRatio = centerPrice.subtract(maxPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                BigDecimal downRatio = centerPrice.subtract(minPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                // Market type "04" and excluded codes always use drawMode 0, even when the two
                // ratios differ.
                if (!stockItem.marketType.equals("04") && !StockFilter.isExcludedCode(this.getContext(), stockItem.code)) {
                    if (upRatio.compareTo(downRatio) > 0) {
                        drawMode = 1;
                    } else if (upRatio.compareTo(downRatio) < 0) {
                        drawMode = 2;
                    } else {
                        drawMode = 0;
                    }
                } else {
                    drawMode = 0;
                }
                // Percent labels are measured only when the two limit ratios differ.
                if (drawMode != 0) {
                    String upText = "+" + upRatio.toPlainString();
                    textPaint.getTextBounds(upText, 0, upText.length(), textBounds);
                    if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
                    if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
                    String downText = "-" + downRatio.toPlainString();
                    textPaint.getTextBounds(downText, 0, downText.length(), textBounds);
                    if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
                    if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
                }
            } else {
                isRealUpDown = false;
                if (DEBUG) {
                    Log.d("DiagramNC", "hi==" + highPrice + "==yClose==" + yClose + "==low==" + lowPrice);
                }
                if (highPrice != null && lowPrice != null) {
                    // These are the distances from yClose up to the high and down to the low. The
                    // larger distance is mirrored so the range stays centered on yClose. For
                    // example, with yClose 50, high 53 and low 49, the range becomes 47 to 53.
                    maxPrice = highPrice.subtract(yClose);
                    minPrice = yClose.subtract(lowPrice);
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClose.subtract(maxPrice);
                        maxPrice = highPrice;
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClose.add(minPrice);
                        minPrice = lowPrice;
                    } else {
                        maxPrice = highPrice;
                        minPrice = lowPrice;
                    }
                } else {
                    minPrice = maxPrice = yClose;
                }
            }
            // Raising the scale of centerPrice never rounds. It gives the center as many decimals
            // as the range.
            if (maxPrice.scale() > centerPrice.scale()) {
                centerPrice = centerPrice.setScale(maxPrice.scale());
            }
        } else {
            isRealUpDown = false;
            if (yClose == null) {
                maxPrice = referencePrice.multiply(twoValue);
                minPrice = zeroValue;
                centerPrice = referencePrice;
            } else {
                if (highPrice != null && lowPrice != null) {
                    maxPrice = highPrice.subtract(yClose);
                    minPrice = yClose.subtract(lowPrice);
                    // In the full odd-lot view, the odd-lot high and low can widen the distances
                    // but never narrow them.
                    if (oddLotMode && oddViewType == IDiagramNC$OddViewType.ODD_FULL && hasOddHighLow) {
                        if (oddHighPrice != null && oddLowPrice != null) {
                            maxPrice = maxPrice.max(oddHighPrice.subtract(yClose));
                            minPrice = minPrice.max(yClose.subtract(oddLowPrice));
                        }
                    }
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClose.subtract(maxPrice);
                        maxPrice = yClose.add(maxPrice);
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClose.add(minPrice);
                        minPrice = yClose.subtract(minPrice);
                    } else {
                        // A distance of zero means the price never moved that way. The range is
                        // then padded by a tenth of yClose. For example, with yClose 20 and a high
                        // and low of 20, the range becomes 18 to 22.
                        if (maxPrice.compareTo(zeroValue) == 0) {
                            maxPrice = highPrice.add(yClose.multiply(tenthValue));
                        } else {
                            maxPrice = yClose.add(maxPrice);
                        }
                        if (minPrice.compareTo(zeroValue) == 0) {
                            minPrice = lowPrice.subtract(yClose.multiply(tenthValue));
                        } else {
                            minPrice = yClose.subtract(minPrice);
                        }
                    }
                    centerPrice = yClose;
                    // The range is truncated to yClose's decimals. For example, with yClose 20.5
                    // the padding 2.05 gives 22.55, which truncates to 22.5.
                    maxPrice = maxPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                    minPrice = minPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                } else {
                    if (oddLotMode && oddViewType == IDiagramNC$OddViewType.ODD_FULL && hasOddHighLow && oddHighPrice != null && oddLowPrice != null) {
                        maxPrice = oddHighPrice.subtract(yClose);
                        minPrice = yClose.subtract(oddLowPrice);
                        if (maxPrice.compareTo(minPrice) > 0) {
                            minPrice = yClose.subtract(maxPrice);
                            maxPrice = yClose.add(maxPrice);
                        } else if (maxPrice.compareTo(minPrice) < 0) {
                            maxPrice = yClose.add(minPrice);
                            minPrice = yClose.subtract(minPrice);
                        } else {
                            if (maxPrice.compareTo(zeroValue) == 0) {
                                maxPrice = oddHighPrice.add(yClose.multiply(tenthValue));
                            } else {
                                maxPrice = yClose.add(maxPrice);
                            }
                            if (minPrice.compareTo(zeroValue) == 0) {
                                minPrice = oddLowPrice.subtract(yClose.multiply(tenthValue));
                            } else {
                                minPrice = yClose.subtract(minPrice);
                            }
                        }
                        centerPrice = yClose;
                        maxPrice = maxPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                        minPrice = minPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                    } else {
                        // With no high and low, the fallback range runs from 0 to twice the center
                        // price.
                        if (referencePrice != null) {
                            maxPrice = referencePrice.multiply(twoValue);
                            minPrice = zeroValue;
                            centerPrice = referencePrice;
                        } else {
                            maxPrice = yClose.multiply(twoValue);
                            minPrice = zeroValue;
                            centerPrice = yClose;
                        }
                    }
                }
            }
            // The high/low branch always uses the single-color drawMode 0.
            drawMode = 0;
        }
        // These double copies are what drawTimeLines uses for the per-point math.
        centerPriceValue = centerPrice.doubleValue();
        maxPriceValue = maxPrice.doubleValue();
        minPriceValue = minPrice.doubleValue();
        if (DEBUG) {
            Log.i("DiagramNC", "IsRealUpDown:" + isRealUpDown);
            Log.i("DiagramNC", "MaxPrice:" + maxPrice + " = CenterPrice:" + centerPrice + " = MinPrice:" + minPrice);
        }
        if (fitPriceText) {
            // shrink the text size until the label height is at most 3/4 of its first measure
            float maxTextSize = textSize;
            StockDrawer.measureText(PriceFormatter.formatPrice(stockItem.marketType, maxPrice.toPlainString()), stockItem, maxTextSize, textPaint, textMeasure, null);
            priceWidth = textMeasure.width;
            priceHeight = textMeasure.height;
            // Integer division sets the stop height. For example, a first height of 16 gives a
            // limit of 12, and the size drops 1 at a time until a measure fits.
            int maxLimitHeight = priceHeight * 3 / 4;
            while (priceHeight > maxLimitHeight) {
                maxTextSize -= 1.0F;
                StockDrawer.measureText(PriceFormatter.formatPrice(stockItem.marketType, maxPrice.toPlainString()), stockItem, maxTextSize, textPaint, textMeasure, null);
                priceWidth = textMeasure.width;
                priceHeight = textMeasure.height;
            }
            int maxTextWidth = priceWidth;
            int maxTextHeight = priceHeight;
            float minTextSize = textSize;
            StockDrawer.measureText(PriceFormatter.formatPrice(stockItem.marketType, minPrice.toPlainString()), stockItem, minTextSize, textPaint, textMeasure, null);
            priceWidth = textMeasure.width;
            priceHeight = textMeasure.height;
            int minLimitHeight = priceHeight * 3 / 4;
            while (priceHeight > minLimitHeight) {
                minTextSize -= 1.0F;
                StockDrawer.measureText(PriceFormatter.formatPrice(stockItem.marketType, minPrice.toPlainString()), stockItem, minTextSize, textPaint, textMeasure, null);
                priceWidth = textMeasure.width;
                priceHeight = textMeasure.height;
            }
            int minTextWidth = priceWidth;
            int minTextHeight = priceHeight;
            // The price column takes the wider and the taller of the max and min labels, each
            // measured at its own shrunk size.
            if (maxTextWidth > minTextWidth) {
                priceWidth = maxTextWidth;
            } else {
                priceWidth = minTextWidth;
            }
            if (maxTextHeight > minTextHeight) {
                priceHeight = maxTextHeight;
            } else {
                priceHeight = minTextHeight;
            }
        } else {
            String maxText = PriceFormatter.formatPrice(stockItem.marketType, maxPrice.toPlainString());
            // In odd-lot mode, short max labels are measured as "000.00" so the axis width does
            // not shrink below six characters.
            if (oddLotMode && maxText.length() < 6) {
                maxText = "000.00";
            }
            textPaint.getTextBounds(maxText, 0, maxText.length(), textBounds);
            if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
            if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
            String minText = PriceFormatter.formatPrice(stockItem.marketType, minPrice.toPlainString());
            textPaint.getTextBounds(minText, 0, minText.length(), textBounds);
            if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
            if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
        }

        // When the volume label is drawn outside, it shares the price column. The wider of the two
        // sets the width.
        if (volumeType == IDiagramNC$VolumeType.VOLUME_OUT) {
            String volumeText = PriceFormatter.formatVolume(this.getContext(), stockItem.marketType, data.maxVolume);
            textPaint.getTextBounds(volumeText, 0, volumeText.length(), textBounds);
            if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
            if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
        }

        // The size is reset here because the fit loop may have lowered it.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("00", 0, "00".length(), textBounds);
        timeWidth = textBounds.width();
        if (!getIsShowTime()) {
            timeHeight = 0;
        } else {
            timeHeight = textBounds.height();
        }
        // "+999.99%" sets the width kept for the widest percent label.
        textPaint.getTextBounds("+999.99%", 0, "+999.99%".length(), textBounds);
        upDownPriceDistance = textBounds.width();
        // Without a fixed price width, all of the label widths measured above are replaced by the
        // width of a single "0".
        if (!isFixedPriceWidth()) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("0", 0, "0".length(), textBounds);
            priceWidth = textBounds.width();
            priceHeight = textBounds.height();
        }
        if (DEBUG) {
            Log.i("DiagramNC", "PriceWidth:" + priceWidth + " = PriceHeight:" + priceHeight);
            Log.i("DiagramNC", "TimeWidth:" + timeWidth + " = TimeHeight:" + timeHeight);
            Log.i("DiagramNC", "UpDownPriceDistance:" + upDownPriceDistance);
        }

    }

    private void drawTimeLines(Canvas canvas) {
        ChartRect bounds = priceBounds;
        float bottom = bounds.bottom;
        float top = bounds.top;
        // baseY is the vertical middle, and the center price is always drawn there. Prices above
        // and below it scale on separate halves. For example, with top 50, bottom 250, center 50,
        // max 55 and min 47, a price of 52.5 maps to 150 - 2.5/5*100 = 100, and 48.5 maps to 150 +
        // 1.5/3*100 = 200.
        float halfHeight = (bottom - top) / 2.0F;
        float baseY = top + halfHeight;
        float priceRange = maxPrice.subtract(minPrice).floatValue();
        linePath.reset();
        linePaint.reset();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        float startX = priceBounds.left;
        float maxMidHeight = maxPrice.subtract(centerPrice).floatValue();
        float minMidHeight = centerPrice.subtract(minPrice).floatValue();
        // An empty series returns before any path is built.
        if (data.lineValues.size() == 0) {
            return;
        }
        // only the first series value that is not zero leads to a drawing
        for (Float value : data.lineValues) {
            if (value.floatValue() != 0.0F) {
                float lastPointY = baseY;
                float segmentStartX = 0.0F;
                int sessionEnd = 0;
                int startPos = 0;
                int sessionOffset = 0;
                int sessionStart = 0;
                for (int session = 0; session < data.sessions.size(); session++) {
                    if (session != 0) {
                        sessionStart = sessionEnd;
                    }
                    sessionEnd += data.sessionMinutes.get(session).intValue();
                    linePath.reset();
                    boolean isPathMove = true;
                    // Times are minute offsets. This loop takes every time up to the current
                    // session's end, and startPos carries over into the next session.
                    while (startPos < data.times.size() && data.times.get(startPos).intValue() <= sessionEnd) {
                        int nowTime = data.times.get(startPos).intValue();
                        // A time smaller than the one before it ends this session's points.
                        if (startPos > 0 && nowTime < data.times.get(startPos - 1).intValue()) {
                            break;
                        }
                        // Times before the session start are skipped, not drawn.
                        if (data.times.get(startPos).intValue() < sessionStart) {
                            startPos++;
                            continue;
                        }
                        // If there are more times than line values, drawing stops at the last
                        // value.
                        if (startPos >= data.lineValues.size()) {
                            break;
                        }
                        float price = data.lineValues.get(startPos).floatValue();
                        float pointY;
                        float prevY;
                        if (priceRange == 0.0F) {
                            pointY = (float) centerPriceValue;
                            prevY = lastPointY;
                        } else {
                            double priceValue = price;
                            prevY = lastPointY;
                            if (priceValue == centerPriceValue) {
                                pointY = baseY;
                            } else {
                                double upDown;
                                if (priceValue > centerPriceValue) {
                                    upDown = baseY - (priceValue - centerPriceValue) / maxMidHeight * halfHeight;
                                } else {
                                    upDown = baseY + (centerPriceValue - priceValue) / minMidHeight * halfHeight;
                                }
                                pointY = (float) upDown;
                            }
                        }
                        // The stored Y is clamped to the range from clipTop to bottomLimit. The
                        // next segment also starts from this clamped value.
                        if (pointY < clipTop) {
                            lastPointY = clipTop;
                        } else if (pointY > bottomLimit) {
                            lastPointY = bottomLimit;
                        } else {
                            lastPointY = pointY;
                        }
                        // This runs only on the first point of each session. If that point is not
                        // at the session's first minute (sessionOffset, or 1), the path starts at
                        // the session's left edge at the previous Y and joins the point. This
                        // keeps the line continuous across a late first tick.
                        if (isPathMove) {
                            segmentStartX = startX + pixelsPerMinute * (data.times.get(startPos).intValue() - sessionOffset);
                            data.times.get(startPos).intValue();
                            if (data.times.get(startPos).intValue() != sessionOffset && data.times.get(startPos).intValue() != 1) {
                                linePath.moveTo(startX, prevY);
                                linePath.lineTo(segmentStartX, lastPointY);
                                segmentStartX = startX;
                            } else {
                                linePath.moveTo(segmentStartX, lastPointY);
                            }
                            isPathMove = false;
                        }
                        float curX;
                        if (startPos == data.times.size() - 1 || data.times.get(startPos + 1).intValue() > sessionEnd) { // 最後一點
                            curX = (data.times.get(startPos).intValue() - sessionOffset) * pixelsPerMinute + startX;
                            linePath.lineTo(curX, lastPointY);
                            canvas.drawPath(linePath, linePaint);
                            linePath.lineTo(pixelsPerMinute / 2.0F + curX, baseY);
                            linePath.lineTo(curX, baseY);
                            linePath.lineTo(segmentStartX, baseY);
                            linePath.close();
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePath.reset();
                        } else {
                            data.amounts.get(startPos + 1).doubleValue();
                            curX = (data.times.get(startPos).intValue() - sessionOffset) * pixelsPerMinute + startX;
                            linePath.lineTo(curX, lastPointY);
                        }
                        // A vertex within half a minute-width of priceLinePos sets selectedY. When
                        // several vertices match, the last one wins.
                        if (Math.abs(curX - priceLinePos) <= pixelsPerMinute / 2.0F) {
                            if (DEBUG) {
                                Log.d("DiagramNC", "QueryPriceLinePosition:" + priceLinePos);
                                Log.d("DiagramNC", "VertexPosition:" + curX);
                            }
                            selectedY = lastPointY;
                        }
                        startPos++;
                    }

                    // startX moves right by the full width of this session, whether or not it had
                    // points.
                    startX += data.sessionMinutes.get(session).intValue() * pixelsPerMinute;

                    if (session < data.sessionCount - 1) {
                        // Each session string holds the start as HHmm in chars 0-4 and the end as
                        // HHmm in chars 4-8. A string shorter than 8 chars makes substring throw.
                        int nowHour = Integer.parseInt(data.sessions.get(session).substring(4, 6));
                        int nowMinute = Integer.parseInt(data.sessions.get(session).substring(6, 8));
                        int afterHour = Integer.parseInt(data.sessions.get(session + 1).substring(0, 2));
                        int afterMinute = Integer.parseInt(data.sessions.get(session + 1).substring(2, 4));
                        if (DEBUG) {
                            Log.d("DiagramNC", "NowHour:" + nowHour + " = NowMinute:" + nowMinute);
                            Log.d("DiagramNC", "AfterHour:" + afterHour + " = AfterMinute:" + afterMinute);
                        }
                        // minutes between the end of this session and the start of the next one
                        int gapMinutes = (afterHour - nowHour) * 60 + afterMinute - nowMinute;
                        // A negative gap means the next session starts after midnight. For
                        // example, an end of 2330 and a next start of 0100 give -1350, and adding
                        // 1440 makes it 90 minutes.
                        if (gapMinutes < 0) {
                            gapMinutes += 1440;
                        }
                        int sessionGap = data.sessionGap;
                        // A sessionGap of -1 draws the break in proportion to its minutes, a
                        // positive value adds that many fixed pixels, and 0 adds no space.
                        if (sessionGap == -1) {
                            startX += gapMinutes * pixelsPerMinute;
                        } else if (sessionGap > 0) {
                            startX += sessionGap;
                        }

                        if (DEBUG) {
                            Log.d("DiagramNC", "Range:" + gapMinutes);
                        }
                        // The next session's times count the gap minutes too, so the offset moves
                        // past them. For example, a 270-minute session followed by a 90-minute gap
                        // gives an offset of 360, and a time of 365 is then drawn 5 minutes into
                        // the next session.
                        sessionOffset = sessionEnd + gapMinutes;
                        sessionEnd = sessionOffset;
                    }
                }
                // Only the first non-zero value in the series leads to any drawing. A series of
                // all zeros draws nothing.
                return;
            }
        }
    }
}
