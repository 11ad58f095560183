package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagramNC extends NCDataView {
    public static boolean DEBUG;
    private static final String TAG = "DiagramNC";
    private Path linePath;
    private int drawMode;
    /*上下邊界*/
    private Bounds bounds;
    private Bounds volumeBounds;
    private float clipTop;
    private float bottomLimit;
    private boolean hasHighMark;
    private BigDecimal highLowPrice;
    private boolean hasLowMark;
    private BigDecimal tickValue;
    private BigDecimal high;
    private BigDecimal low;
    private BigDecimal auxHigh;
    private BigDecimal auxLow;
    /**
     * 漲停價
     */
    private BigDecimal minValue;
    private boolean hasPriceLimit;
    /**
     * 跌停價
     */
    private BigDecimal downLimit;
    private boolean isOddLot;
    private BigDecimal averagePrice;
    private STKItem stockItem;
    private BigDecimal dealVolume;
    private boolean fitPriceText;
    private BigDecimal rangeHigh;
    private BigDecimal rangeLow;
    private CrosshairListener crosshairListener;
    private BigDecimal firstPrice;
    private DiagramLongClickListener longClickListener;
    private BigDecimal lastPrice;
    private BigDecimal avgAmount;
    private int selectedIndex;
    private float chartLeft;
    private float chartTop;
    private float axisX;
    private float chartBottom;
    private float cursorVolumeY;
    private float cursorTimeY;
    private BigDecimal lastDealAmount;
    private String hoverTime;
    private String centerY;
    private int textHeight;
    private int hourCount;
    /*畫圖用*/
    private NCData data;
    private int labelSpacing;
    private int decimalScale;
    private NCData subData;
    private boolean colorInverted;
    private long lastUpdateTime;
    private IDiagramNC.PriceType priceType;
    private IDiagramNC.VolumeType volumeType;
    private int viewWidth;
    private IDiagramNC.OddViewType oddViewType;
    private int viewHeight;
    private GestureDetector gestureDetector;
    private float pixelsPerMinute;
    private int rightPadding;
    private boolean isCrosshairActive;
    private int bottomMargin;
    private float priceLinePos;
    private int spacing;
    private Paint linePaint;
    private int mainIndex;
    private Paint fillPaint;
    private int nearestLineIndex;
    private Paint textPaint;
    private float selectedX;
    private Paint gridPaint;
    private boolean isCrosshairHidden;
    private Rect textBounds;
    private chart.TextMetrics textMetrics;
    private final int defaultPadding;
    private final int defaultMargin;
    private float textSize;
    private float padding;
    private BigDecimal percentBase;
    private BigDecimal baseRatio;
    private BigDecimal basePrice2;
    private BigDecimal basePrice;
    private BigDecimal priceUnit;
    private String emptyText;
    private float emptyTextSize;
    private float lineWidth;
    private boolean showGrid;
    private boolean isQuoteMode;
    private float margin;
    private Bounds crossBounds;
    private boolean needsRefresh;
    private float dragDeltaX;
    private float lastTouchX;
    private boolean hasData;
    private boolean isOddSplit;
    private boolean hasAuxPrice;
    private boolean hasOddDown;
    private final int offsetPixels;
    private boolean isReady;
    private boolean isNormalDiagramNC;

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
     * Draws one vertical volume bar per minute point, session by session. Bar height is scaled
     * against data.maxVolume.
     */
    private void drawVolumeLines(Canvas canvas) {
        float yBottom;
        float yTop;
        if (DEBUG) Log.i(TAG, "--------------------StartDrawVolumeVertex--------------------");
        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);
        float x = bounds.left2;
        float maxVolume = data.maxVolume;
        // VOLUME_IN overlays bars on the price area, capped at 40% of its height. Otherwise the
        // bars fill the separate volume bounds.
        if (volumeType == IDiagramNC.VolumeType.VOLUME_IN) {
            if (colorInverted) {
                yBottom = bounds.bottom2;
                yTop = bounds.bottom2 - Math.abs(bounds.top - bounds.bottom2) * 4 / 10;
            } else {
                yBottom = bottomLimit;
                yTop = bottomLimit - Math.abs(clipTop - bottomLimit) * 4 / 10;

            }
            linePaint.setColor(0xFF00A7DE);
        } else {
            yBottom = volumeBounds.bottom;
            yTop = volumeBounds.top;
            if (hasData)
                linePaint.setColor(0xFFFF8000);
            else
                linePaint.setColor(0xFF00A7DE);
        }
        int minuteSum = 0;
        int totalMinutes = 0;
        int ii = 0;
        for (int i = 0; i < data.timeRanges.size(); i++) {
            minuteSum += data.rangeMinutes.get(i);
            // ii is not reset between sessions, so each point is drawn once, in the first session
            // whose cumulative end reaches its time. This only works if data.times ascends.
            for (; ii < data.times.size(); ii++) {
                if (data.times.get(ii) > minuteSum) {
                    break;
                } else {
                    float volume = data.volumes.get(ii).floatValue();
                    // Zero-volume minutes are skipped, so no one-pixel stub is drawn at the
                    // baseline.
                    if (volume != 0) {
                        // Times count minutes from the first open, gaps included. Subtracting
                        // totalMinutes puts each bar relative to its own session's left edge x.
                        float startXInC = x + pixelsPerMinute * (data.times.get(ii) - totalMinutes);
                        canvas.drawLine(startXInC,
                                yBottom - (volume / maxVolume * (yBottom - yTop)),
                                startXInC,
                                yBottom - 1, linePaint);
                    }
                }
            }
            x += data.rangeMinutes.get(i) * pixelsPerMinute;
            // Gaps are added only between sessions, never after the last one counted by
            // rangeCount.
            if (i < data.rangeCount - 1) {
                // Session strings are read as HHMMHHMM, start then end. If one session ends
                // "…1330" and the next starts "1500…", min1 = 810, min2 = 900 and the gap is 90
                // minutes.
                int min1 = Integer.parseInt(data.timeRanges.get(i).substring(4, 6)) * 60 + Integer.parseInt(data.timeRanges.get(i).substring(6, 8));
                int min2 = Integer.parseInt(data.timeRanges.get(i + 1).substring(0, 2)) * 60 + Integer.parseInt(data.timeRanges.get(i + 1).substring(2, 4));
                int minutes = min2 - min1;
                // A negative gap means the next session starts after midnight. A 23:00 end (1380)
                // and a 01:00 start (60) give -1320 + 1440 = 120 minutes.
                if (minutes < 0) {
                    minutes = 24 * 60 + minutes;
                }
                // rangeGap -1 draws the break to scale in minutes. A positive rangeGap is a fixed
                // pixel gap. Zero draws the sessions flush together.
                if (data.rangeGap == -1) {
                    x += minutes * pixelsPerMinute;
                } else if (data.rangeGap > 0) {
                    x += data.rangeGap;
                }
                if (DEBUG)
                    Log.d(TAG, "Range:" + minutes);
                // the gap between sessions also counts as elapsed minutes
                totalMinutes = minuteSum + minutes;
                minuteSum = totalMinutes;
            }
        }
        if (DEBUG) {
            Log.i(TAG, "--------------------EndDrawVolumeVertex--------------------");
        }
    }


    /**
     * Returns whole minutes from start to end. With isToday the end falls on the next calendar
     * day: 22:00 to 01:00 gives 180. Without it both times are on the same day, so an end earlier
     * than the start gives a negative result. Any parse failure returns 0.
     */
    public static long minutesBetween(boolean isToday, int start_h, int start_m, int end_h, int end_m) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        try {
            Date start, end;
            if (isToday) {
                end = sdf.parse("01/02 " + end_h + ":" + end_m);
                start = sdf.parse("01/01 " + start_h + ":" + start_m);
            } else {
                end = sdf.parse("01/01 " + end_h + ":" + end_m);
                start = sdf.parse("01/01 " + start_h + ":" + start_m);
            }
            return ((end.getTime() - start.getTime()) / 1000) / 60;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isCrosshairActive() {
        return isCrosshairActive;
    }

    public boolean isQuoteModeEnabled() {
        return isQuoteMode;
    }

    /**
     * Also sets needsRefresh and reports hidden = true to the listener so its state matches the
     * view.
     */
    public void hideCrosshair() {
        isCrosshairActive = false;
        isCrosshairHidden = true;
        needsRefresh = true;
        invalidate();
        if (crosshairListener != null)
            crosshairListener.onCrosshairChanged(isCrosshairHidden);
    }

    @Override
    protected void init() {
        linePaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        gridPaint = new Paint();
        textBounds = new Rect();
        textMetrics = new chart.TextMetrics();
        linePath = new Path();
        priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
        volumeType = IDiagramNC.VolumeType.VOLUME_OUT;
        rightPadding = 5;
        bottomMargin = 5;
        spacing = 5;
        bounds = new Bounds();
        volumeBounds = new Bounds();
        lastUpdateTime = 1L;
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
        selectedIndex = getContext().getResources().getDimensionPixelSize(R.dimen.diagram_nc_time_text_range);
        hourCount = SkinUtility.getSkinColor(skin.ColorKeys.DIAGRAM_NC_COLOR);
        drawMode = 0;
    }

    public boolean getIsNormalDiagramNC() {
        return isNormalDiagramNC;
    }

    public boolean getIsShowTime() {
        return true;
    }

    public IDiagramNC.PriceType getPriceType() {
        return priceType;
    }

    /**
     * 获取绘制均线
     */
    public boolean getShowAvgp() {
        return isReady;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        fitPriceText = ConfigLoader.shouldFitPriceText(getContext(), stockItem);

        hasHighMark = false;
        hasLowMark = false;

        linePaint.reset();

        textPaint.reset();
        viewWidth = getWidth();
        viewHeight = getHeight();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        // -1 marks the crosshair and label positions as unset for this frame. The draw steps below
        // fill them in.
        chartLeft = chartTop = chartBottom = -1;
        cursorVolumeY = axisX = cursorTimeY = -1;
        hoverTime = null;
        centerY = null;
        // Without a stock, data or time list, only the placeholder content is drawn, with fixed
        // 10-pixel text metrics.
        if (stockItem == null || data == null || data.times == null) {
            textHeight = 10;
            labelSpacing = 10;
            hasPriceLimit = false;
            drawContent(canvas);
        } else {
            if (DEBUG)
                Log.i(TAG, "Width:" + viewWidth + " = Height:" + viewHeight);

            /*一般視圖計算*/
            if (!hasPriceLimit || isOddLot) {
                hasPriceLimit = true;
                isOddLot = false;
                try {
                    measureLabels();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the flag makes the next frame retry measuring instead of drawing
                    // with stale bounds.
                    hasPriceLimit = false;
                    drawContent(canvas);
                    return;
                }
            }
            //零股獨立計算
            if (isOddSplit) {
                computePriceRange();
            }
            drawChartArea(canvas);

            if (isCrosshairActive) {
                // Keeps the crosshair inside the chart even when the finger is dragged past an
                // edge.
                if (priceLinePos < bounds.left) {
                    priceLinePos = bounds.left;
                } else if (priceLinePos > bounds.right) {
                    priceLinePos = bounds.right;
                }
                if (DEBUG)
                    Log.i(TAG, String.valueOf(priceLinePos));
            }
            if (drawMode == 0) {
                //主圖綫
                drawDiagram(canvas);
            } else {
                //主圖綫
                drawPriceLines(canvas);
            }
            if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT && data.hasVolume && isQuoteModeEnabled() == true) {
                drawVolume(canvas);
            }
            drawTimeLine(canvas);
            // In the odd-lot split view, drawVolumeLines and drawOddVolumes are exclusive. The
            // full view with a lower pane uses the odd-lot volumes; every other case uses the
            // plain bars.
            if (isOddSplit) {
                if (data.hasVolume && (oddViewType == IDiagramNC.OddViewType.ODD_SMALL || !hasOddDown)) {
                    drawVolumeLines(canvas);
                }
            } else if (data.hasVolume && isQuoteModeEnabled() == true) {
                drawVolumeLines(canvas);
            }
            if (isOddSplit && data.hasVolume && oddViewType == IDiagramNC.OddViewType.ODD_FULL && hasOddDown) {
                drawOddVolumes(canvas);
            }
            drawPriceVertices(canvas);
            if (isOddSplit
                    && oddViewType == IDiagramNC.OddViewType.ODD_FULL
                    && hasAuxPrice
                    && subData != null
                    && subData.times != null
                    && subData.times.size() > 0) {
                drawPriceCurve(canvas, 1);
            }
            // The average line is drawn only when avgPrices has an entry at mainIndex, so the
            // cursor index cannot run past the list.
            if (isReady
                    && data.avgPrices != null
                    && !data.avgPrices.isEmpty()
                    && data.avgPrices.size() - 1 >= mainIndex) {
                drawTimeLines(canvas);
            }
            // Labels and the crosshair line are drawn last so they sit on top of the price, volume
            // and time layers.
            if ((showGrid && isQuoteModeEnabled() == true) || (showGrid && isOddSplit)) {
                drawLabels(canvas);
            }
            if (isCrosshairActive && isQuoteModeEnabled() == true) {
                drawQueryPriceLine(canvas, mainIndex < 0, nearestLineIndex < 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no prices there is nothing to track, so touches go straight to the gesture
        // detector.
        if (data == null
                || data.prices == null
                || data.prices.size() == 0) {
            return gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // While the crosshair is shown, drags move it and the event is consumed before the
                // gesture detector sees it.
                if (isCrosshairActive) {
                    priceLinePos = MotionEventCompat.getX(event, 0);
                    lastTouchX = MotionEventCompat.getX(event, 0);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragDeltaX = 0;
                lastTouchX = 0;
                if (isCrosshairActive) {
                    // A release counts only inside the crossBounds box: left of barLeft, right of
                    // left2, below centerY and above bottom.
                    if (MotionEventCompat.getX(event, 0) < crossBounds.barLeft && MotionEventCompat.getY(event, 0) < crossBounds.bottom
                            && MotionEventCompat.getX(event, 0) > crossBounds.left2
                            && MotionEventCompat.getY(event, 0) > crossBounds.centerY) {
                        if (data == null) {
                            return true;
                        }
                        if (data.prices == null || data.prices.size() == 0) {
                            return true;
                        }

                        if (DEBUG)
                            Log.i(TAG, "LongPress");
                        if (data != null && getIsNormalDiagramNC() == true) {
                            if (isCrosshairActive == false) {
                                invalidate();
                            }
                        } else {
                            if (longClickListener != null) {
                                longClickListener.onLongClick(this);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A cancelled or outside touch hides the crosshair and tells the listener it is
                // now hidden.
                if (isCrosshairActive) {
                    isCrosshairActive = false;
                    invalidate();
                    isCrosshairHidden = !isCrosshairActive;
                    if (crosshairListener != null) {
                        crosshairListener.onCrosshairChanged(isCrosshairHidden);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setEmptyTextSize(float emptyTextSize) {
        this.emptyTextSize = emptyTextSize;
    }

    public void setIsDrawClassical(boolean drawClassical) {
        this.hasData = drawClassical;
    }

    public void setIsNormalDiagramNC(boolean isNormalDiagramNC) {
        this.isNormalDiagramNC = isNormalDiagramNC;
    }

    public void setIsOddView(boolean oddView) {
        this.isOddSplit = oddView;
    }

    public void setIsShowOddViewMainDeal(boolean isShowOddViewMainDeal) {
        // Changing what the odd-lot view shows changes the price range, so bounds are remeasured
        // on the next draw.
        this.hasAuxPrice = isShowOddViewMainDeal;
        hasPriceLimit = false;
    }

    public void setItem(STKItem item) {
        if (item == null || item.marketType == null) {
            return;
        }
        // Switching to a different code resets the running values and cursor indices. Re-sending
        // the same code keeps them.
        if (stockItem == null || !stockItem.code.equals(item.code)) {
            firstPrice = lastPrice = avgAmount
                    = lastDealAmount = new BigDecimal("0");
            mainIndex = -1;
            selectedX = -1f;
        }

        stockItem = item;
        // Forces the next draw to remeasure labels and price bounds for the new item.
        hasPriceLimit = false;
        // decimalScale becomes the largest scale among yClose, hi, low, up, down and deal. Every
        // price is then truncated to it. With yClose "10.5" and hi "10.55" the scale is 2, and
        // tickValue becomes 10.50.
        decimalScale = 0;
        // For these market types, a missing or "0" yClose gives tickValue 0 without calling the
        // formatter.
        if (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")) {
            if (item.yClose == null || item.yClose.equals("0")) {
                tickValue = new BigDecimal(0);
            } else {
                String formattedPrice = PriceFormatter.format(item.marketType,
                        item.yClose);
                if (formattedPrice == null) {
                    tickValue = null;
                    // Returning here leaves decimalScale at 0 and keeps the previous high, low and
                    // limit fields.
                    return;
                } else {
                    try {
                        tickValue = new BigDecimal(formattedPrice);
                    } catch (NumberFormatException e) {
                        tickValue = null;
                    }
                }
            }
        } else {
            String formattedPrice = PriceFormatter.format(item.marketType,
                    item.yClose);
            if (formattedPrice == null) {
                tickValue = null;
                return;
            } else {
                try {
                    tickValue = new BigDecimal(formattedPrice);
                } catch (NumberFormatException e) {
                    tickValue = null;
                }
            }
        }
        if (tickValue != null && tickValue.scale() > decimalScale) {
            decimalScale = tickValue.scale();
        }
        String formattedPrice2 = PriceFormatter.format(item.marketType,
                item.hi);
        if (formattedPrice2 == null) {
            // Only the scale of the high is kept. highLowPrice is reassigned from the low price
            // just below.
            highLowPrice = tickValue.multiply(basePrice2);
        } else {
            try {
                highLowPrice = new BigDecimal(formattedPrice2);
            } catch (NumberFormatException e) {
                highLowPrice = null;
            }
        }
        if (highLowPrice != null && highLowPrice.scale() > decimalScale) {
            decimalScale = highLowPrice.scale();
        }
        String formattedPrice3;

        formattedPrice3 = PriceFormatter.format(item.marketType,
                item.low);

        if (formattedPrice3 == null) {
            highLowPrice = new BigDecimal("0");
        } else {
            try {
                highLowPrice = new BigDecimal(formattedPrice3);
            } catch (NumberFormatException e) {
                highLowPrice = null;
            }
        }
        if (highLowPrice != null && highLowPrice.scale() > decimalScale) {
            decimalScale = highLowPrice.scale();
        }


        String formattedPrice4;

        // Without limit prices, the up value falls back to tickValue times basePrice2 (0 if
        // tickValue is null), and the down value falls back to 0.
        if (StockFilter.hasLimitPrice(item) == false) {
            formattedPrice4 = null;
        } else {
            formattedPrice4 = PriceFormatter.format(item.marketType,
                    item.upPrice);
        }
        if (formattedPrice4 == null) {
            if (tickValue != null) {
                minValue = tickValue.multiply(basePrice2);
            } else {
                minValue = new BigDecimal("0");
            }
        } else {
            try {
                minValue = new BigDecimal(formattedPrice4);
            } catch (NumberFormatException e) {
                minValue = null;
            }
        }
        if (minValue != null && minValue.scale() > decimalScale) {
            decimalScale = minValue.scale();
        }


        String formattedPrice5;

        if (StockFilter.hasLimitPrice(item) == false) {
            formattedPrice5 = null;
        } else {
            formattedPrice5 = PriceFormatter.format(item.marketType,
                    item.downPrice);
        }

        if (formattedPrice5 == null) {
            downLimit = new BigDecimal("0");
        } else {
            try {
                downLimit = new BigDecimal(formattedPrice5);
            } catch (NumberFormatException e) {
                downLimit = null;
            }
        }
        if (downLimit != null && downLimit.scale() > decimalScale) {
            decimalScale = downLimit.scale();
        }


        String formattedPrice6 = PriceFormatter.format(item.marketType,
                item.deal);
        if (formattedPrice6 == null) {
            dealVolume = null;
        } else {
            try {
                dealVolume = new BigDecimal(formattedPrice6);
            } catch (NumberFormatException e) {
                dealVolume = null;
            }
        }
        if (dealVolume != null && dealVolume.scale() > decimalScale) {
            decimalScale = dealVolume.scale();
        }
        // RoundingMode.DOWN truncates toward zero, so extra digits are dropped and never rounded
        // up.
        if (tickValue != null) {
            tickValue = tickValue.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (high != null) {
            high = high.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (low != null) {
            low = low.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (minValue != null) {
            minValue = minValue.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (downLimit != null) {
            downLimit = downLimit.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (averagePrice != null) {
            averagePrice = averagePrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (dealVolume != null) {
            dealVolume = dealVolume.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (DEBUG)
            Log.d(TAG, "Hi:" + item.hi
                    + '\n' + "Low:" + item.low
                    + '\n' + "Up:" + item.upPrice
                    + '\n' + "Down:" + item.downPrice
                    + '\n' + "Deal:" + item.deal
                    + '\n' + "YClose:" + item.yClose);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void setNCData(NCData data) {
        this.data = data;
        // Null data also clears the extremes, so the next data set starts its range fresh.
        if (data == null) {
            high = low = null;
            subData = null;
            auxHigh
                    = auxLow = null;
        }
        if (stockItem != null && stockItem.marketType != null && data != null) {
            String formattedPrice = null;
            // An empty highs or lows list leaves the stored extreme as it was.
            if (data.highs.size() > 0) {
                formattedPrice = PriceFormatter.format(stockItem.marketType,
                        String.valueOf(data.highPrice));
            }
            if (formattedPrice != null) {
                BigDecimal newHigh = new BigDecimal(formattedPrice);
                // The stored high only ever rises and the low only ever falls. Each widening
                // clears hasPriceLimit so the next draw remeasures.
                if (high == null
                        || newHigh.compareTo(high) > 0) {
                    high = newHigh;
                    hasPriceLimit = false;
                }
                // decimalScale only grows here. Already-stored prices are not re-truncated until
                // the next setItem.
                if (high != null && high.scale() > decimalScale) {
                    decimalScale = high.scale();
                }
            }
            String formattedPrice2 = null;
            if (data.lows.size() > 0) {
                formattedPrice2 = PriceFormatter.format(stockItem.marketType,
                        String.valueOf(data.lowPrice));
            }
            if (formattedPrice2 != null) {
                BigDecimal newLow = new BigDecimal(formattedPrice2);

                if (low == null
                        || low.compareTo(newLow) > 0) {
                    low = newLow;
                    hasPriceLimit = false;
                }
                if (low != null && low.scale() > decimalScale) {
                    decimalScale = low.scale();
                }
            }
        }
        // postInvalidate lets data arrive from a non-UI thread.
        postInvalidate();
    }

    /**
     * Same widening rules as setNCData, applied to auxHigh and auxLow. Null data clears only the
     * secondary extremes.
     */
    public void setNCData2(NCData data) {
        subData = data;
        if (data == null) {
            auxHigh
                    = auxLow = null;
        }
        if (stockItem != null && stockItem.marketType != null && data != null) {
            String formattedPrice = null;
            if (data.highs.size() > 0) {
                formattedPrice = PriceFormatter.format(stockItem.marketType,
                        String.valueOf(data.highPrice));
            }
            if (formattedPrice != null) {
                BigDecimal newHigh = new BigDecimal(formattedPrice);

                if (auxHigh == null
                        || newHigh.compareTo(auxHigh) > 0) {
                    auxHigh = newHigh;
                    hasPriceLimit = false;
                }
                if (auxHigh != null && auxHigh.scale() > decimalScale) {
                    decimalScale = auxHigh.scale();
                }
            }
            String formattedPrice2 = null;
            if (data.lows.size() > 0) {
                formattedPrice2 = PriceFormatter.format(stockItem.marketType,
                        String.valueOf(data.lowPrice));
            }
            if (formattedPrice2 != null) {
                BigDecimal newLow = new BigDecimal(formattedPrice2);
                if (auxLow == null
                        || auxLow.compareTo(newLow) > 0) {
                    auxLow = newLow;
                    hasPriceLimit = false;
                }
                if (auxLow != null && auxLow.scale() > decimalScale) {
                    decimalScale = auxLow.scale();
                }
            }
        }
        postInvalidate();
    }
}
