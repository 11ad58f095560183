/*
 * Draws an intraday stock chart for an NCData series, with an optional second series, volume bars,
 * a time axis and a touch-driven crosshair. setItem parses the stock's prices into BigDecimals
 * that share one decimal scale; setNCData and setNCData2 store the two series and widen the kept
 * high and low. onDraw runs a fixed sequence: measureLabels when the range needs measuring,
 * drawChartArea for the rectangles, then axis labels, time grid, volume, curves, cursor labels and
 * the crosshair box. Fields carry results between these steps: drawTimeLine sets pixelsPerMinute
 * for the passes after it, and drawPriceVertices leaves mainIndex, lineX and the cursor points
 * that drawLabels and drawQueryPriceLine read.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;

import chart.TextMetrics;
import draw.StockDrawer;
import drawing.ArrowDrawer;
import toast.TextDrawer;
import measure.TextMeasure;
import skin.ThemeColors;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This intraday line chart view works out a price range, measures the axis labels, and draws the
 * price line one trading session at a time.
 *
 * Chart view that, in the code shown, draws two price labels, each joined to its cursor by a
 * vertical line coloured by which half of the chart it lies in.
 *
 * Chart view over NCData. This part draws the query line and the info box for the queried point.
 *
 * Diagram of an NCData series laid out by minute across sessions that may be separated by gaps. It
 * draws a price curve around a reference price and signed bars around the center of the area
 * between bounds.top and bounds.bottom2.
 *
 * Chart view with gestures: a long press toggles the crosshair, a tap in the label box closes it,
 * and other taps switch the price display type.
 */
public class DiagramNC extends NCDataView {

    /**
     * Rectangle whose corners are stored as named floats. The debug logs in drawChartArea read
     * them as top-left (left, top), top-right (right, centerY), bottom-left (left2, bottom2) and
     * bottom-right (barLeft, bottom). With the layouts drawChartArea builds, left2 equals left,
     * barLeft equals right, centerY equals top and bottom equals bottom2, so code may read either
     * name of a pair. Hit tests on crossBounds use left2, barLeft, centerY and bottom.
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
        public float barLeft;
        public float left2;
        public float bottom2;
        // 左軸與右軸的上下位置
        public float rightTop;
        public float rightBottomX;
        public float rightBottom;
        public float leftBottomX;
    }

    // Corner coordinates of a chart area
    /**
     * Edges of the drawing area. The code shown reads left and right for horizontal limits, and
     * top and bottom2 as the vertical range whose midpoint sets line colour.
     * Pixel edges of the chart area; drawPriceVertices reads top, bottom2 and left2.
     * Plain edge holder. For labelBox, left2 repeats left and barLeft repeats right.
     * Pixel edges of the drawing area. left2 is the x of the first minute; top and bottom2 bound
     * the curve and the bars.
     */
    class Bounds extends ChartRect {
    }

    /**
     * Static switch shared by all instances; when true, the drawing and touch methods write their
     * intermediate positions and values to Log so layout problems can be traced.
     */
    public static boolean DEBUG;
    /**
     * One path reused by every outline and curve. Each drawing step resets it before building, so
     * nothing drawn in one step leaks into the next.
     */
    private Path linePath;
    private LinearGradient areaGradient;
    private int drawMode;
    /**
     * init points this at the same Bounds object as bounds, so drawTimeLines reads the rectangle
     * that drawChartArea has just laid out for this frame.
     */
    private ChartRect priceBounds;
    /**
     * Lower rectangle for the volume part, filled in by drawChartArea only when volume is drawn
     * outside the price area; drawVolumeLines, drawYScale, drawQueryPriceLine and the time grid
     * read it.
     */
    private Bounds volumeBounds;
    /**
     * Upper pixel limit of the price area, set to padding by drawChartArea. Curve points are
     * clamped between clipTop and bottomLimit, a band wider than bounds.top to bounds.bottom2
     * unless colorInverted removes the insets.
     */
    private float clipTop;
    /**
     * Y of the average-line vertex that lies within half a minute of priceLinePos, written by
     * drawTimeLines while it draws.
     */
    private float selectedY;
    /**
     * Lower pixel limit of the price area; vertical grid lines run from clipTop down to it and the
     * time labels are placed relative to it in drawContent.
     */
    private float bottomLimit;
    // 是否顯示十字線
    private boolean isCrosshairActive;
    private BigDecimal volumeScale;
    private boolean hasLowMark;
    private String priceText;
    private BigDecimal yClose;
    private String priceLabel;
    private BigDecimal highPrice;
    private String volumeLabel;
    /**
     * Double copies of centerPrice, maxPrice and minPrice made at the end of measureLabels, used
     * for the float pixel arithmetic of the curve passes.
     */
    private double centerPriceValue;
    private BigDecimal lowPrice;
    private BigDecimal oddHighPrice;
    private double maxPriceValue;
    private BigDecimal oddLowPrice;
    private double minPriceValue;
    private BigDecimal upLimitPrice;
    /**
     * Guards re-measuring on a tap: a long press that shows the crosshair clears it, and hiding
     * the crosshair by long press, close tap or hideCrosshair sets it again. onSingleTapConfirmed
     * forces a re-measure only when it is true and the crosshair is off.
     */
    private boolean needsRefresh = true;
    private BigDecimal downLimitPrice;
    /**
     * Set to the inverse of isCrosshairActive at every toggle; it is the value handed to
     * crosshairListener.onViewMove so listeners learn whether the crosshair is hidden.
     */
    private boolean isCrosshairHidden;
    /**
     * Set by setItem to the deal price only when no previous close could be parsed, otherwise
     * null. measureLabels uses it to build a 0 to 2×reference range when the close is missing.
     */
    private BigDecimal referencePrice;
    private STKItem stockItem;
    private BigDecimal lastPrice;
    /**
     * Re-read from ConfigLoader at the start of every onDraw. When true, labels are measured and
     * drawn through the StockDrawer or TextDrawer fitting calls instead of Paint.getTextBounds and
     * plain drawText.
     */
    private boolean fitPriceText;
    private BigDecimal maxPrice;
    private BigDecimal minPrice;
    private BigDecimal centerPrice;
    private BigDecimal maxChange;
    private BigDecimal minChange;
    private BigDecimal maxChangeScaled;
    /**
     * Number of intermediate price lines drawPriceLines places between the base line and the far
     * edge on the larger side; set by setPriceRangeCount, default 1.
     */
    private int lineCount = 1;
    /**
     * X of the main-series vertex nearest the query line, or -1. drawQueryPriceLine snaps its
     * vertical line to it when it is above 0 and uses the raw priceLinePos otherwise.
     */
    private float lineX;
    /**
     * Y of the hover value. drawPriceVertices maps the hover value to it and drawLabels then
     * shifts it to place the hover label's baseline; -1 when no vertex matched data.hoverPosition
     * this frame.
     */
    private float axisX;
    /**
     * Y of the focus value and, after drawLabels adjusts it, the baseline of the focus label; -1
     * when no vertex matched data.focusPosition.
     */
    private float cursorTimeY;
    /**
     * Y of the vertex at data.focusPosition, where the focus connector line starts.
     */
    private float cursorVolumeY;
    private float markerSize;
    private int rightPadding;
    private BigDecimal minChangeScaled;
    private String hoverTime;
    private BigDecimal changeUnit;
    private String timeFormat;
    private int priceWidth;
    private int priceHeight;
    /**
     * Index into subData of the second-series vertex nearest the query line, -1 when
     * drawPriceCurve found none. onDraw passes nearestLineIndex < 0 to drawQueryPriceLine as
     * isNoTradePeriod.
     */
    private int nearestLineIndex;
    /*畫圖用*/
    private NCData data;
    private int timeWidth;
    private int subIndex;
    /**
     * Second series set by setNCData2. drawPriceCurve draws it, drawOddVolumes draws its volumes,
     * and drawQueryPriceLine looks up its price at the same minute as the main series.
     */
    private NCData subData;
    private int timeHeight;
    /**
     * Set by measureLabels: true only when the item has real up/down limits and a non-zero
     * limit-up price was used as the range end.
     */
    private boolean isRealUpDown;
    private long lastUpdateTime;
    /**
     * PRICE_HIGH_LOW or PRICE_UP_DOWN. It chooses how measureLabels builds the range, changes the
     * label nudges in drawLabels, and a confirmed single tap in the normal view flips it.
     */
    private IDiagramNC.PriceType priceType;
    private String hoverPrice;
    private IDiagramNC.VolumeType volumeType;
    /**
     * Index into data of the main-series vertex nearest the query line, or -1. drawPriceCurve sets
     * it to -1 when a second-series vertex is strictly closer; drawQueryPriceLine reads prices and
     * texts at this index.
     */
    private int mainIndex;
    private IDiagramNC.OddViewType oddViewType;
    private int spacing;
    private GestureDetector gestureDetector;
    /**
     * Horizontal pixels per minute, computed by drawTimeLine or by drawContent's fallback axis.
     * Every curve and bar pass maps minute m to sessionLeft + (m - firstMinuteOfSession) ×
     * pixelsPerMinute.
     */
    private float pixelsPerMinute;
    private int viewWidth;
    /**
     * onDraw calls measureLabels whenever this is false and then sets it true. setItem,
     * setIsShowOddViewMainDeal, resetState and new extremes in setNCData or setNCData2 clear it; a
     * failed measure clears it too.
     */
    private boolean hasPriceLimit;
    private int viewHeight;
    /**
     * X of the query line from the last touch. onDraw and onDown clamp it into
     * bounds.left..bounds.right while the crosshair shows; move events store the raw x until the
     * next draw clamps it.
     */
    private float priceLinePos;
    /**
     * Pixels between the view bottom and the time label baseline; drawDiagram doubles it for the
     * odd-lot titles.
     */
    private int axisOffset = 2;
    private float lastTouchX;
    // 畫線使用
    private Paint linePaint;
    private int bottomMargin;
    private Paint gridPaint;
    /**
     * Largest decimal scale seen among the parsed prices. setItem truncates every price to it so
     * all labels show the same number of decimals; setNCData and setNCData2 can raise it.
     */
    private int decimalScale;
    // 畫文字使用
    private Paint textPaint;
    /**
     * Holds the y of the main-series vertex nearest the query line; -1 means no main-series tag.
     * drawQueryPriceLine draws its horizontal line and axis price tag only when it is 0 or more.
     */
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
    /**
     * Two-pixel dash and two-pixel gap, applied to the hatch lines drawn across fixed-width
     * session gaps in drawTimeLine.
     */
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
    // 副圖線的寬度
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
    // 有無右軸
    private boolean hasRightAxis;
    private boolean oddLotMode;
    private boolean hasOddHighLow;
    // 反白顯示
    private boolean colorInverted;
    /**
     * X of the hover label. drawPriceVertices stores the vertex x here and drawLabels shifts it
     * left by half or all of the label width to keep the text inside the chart.
     */
    private float chartLeft;
    private final int alignLeft;
    private final int alignCenter;
    private final int alignRight;
    private int selectMode;
    private int lineColor;
    /**
     * Set by setIsShowOddViewMainDeal. In the odd-lot full view it turns on the second curve,
     * greys the main colours and selects the crosshair box rows that show the second price.
     */
    private boolean hasAuxPrice;
    private boolean autoScale;

    private final int cornerSize = 0xFF040505;
    private final int cornerRadius = 0xFF343434;
    private final String code = "DiagramNC";
    private float padding = 5f;
    private NCData m_data;
    private float bandWidth;
    /*上下邊界*/
    //此坐標系的位置資訊
    private Bounds bounds;
    private TextMetrics textMetrics;
    private int textWidth;
    private int textHeight;
    private int hourCount;
    private int labelSpacing;
    private BigDecimal auxHigh;
    private BigDecimal auxLow;
    private boolean isOddSplit;
    private BigDecimal refPrice, minVolume;
    private STKItem stkItem;
    private boolean ifFitPriceText;
    /**
     * neutralColor, fallingColor and downColor are reassigned on every drawLabels call: all grey
     * in the dual view, otherwise the three label colours given here.
     */
    private int neutralColor = 0xFFFFFF00;
    private int fallingColor = 0xFFFF0000;
    private int downColor = 0xFF00FF00;
    /**
     * Constant 2: divisor for the half-scale values in drawDiagram and multiplier for the 2×close
     * defaults in setItem. Dividing by 2 always gives a finite decimal, so divide without a scale
     * cannot throw there.
     */
    private BigDecimal basePrice2 = BigDecimal.valueOf(2);
    private boolean hasOddDown;
    private boolean hasHighMark;
    /**
     * Y of the vertex at data.hoverPosition, where the hover connector line starts.
     */
    private float chartTop;
    /**
     * X of the focus label; it starts at the focus vertex x and drawLabels shifts it like
     * chartLeft.
     */
    private float chartBottom;
    /**
     * Text of the focus label, not a coordinate; onDraw nulls it and drawPriceVertices sets it
     * when it meets data.focusPosition.
     */
    private String centerY;
    /**
     * Double copy of centerPrice; drawPriceVertices and drawPriceCurve split points into above and
     * below this value and colour and fill them accordingly.
     */
    private double basePrice3;
    /**
     * Double copy of minPrice, the low end of the range, used to place the base line in drawMode 1
     * and 2.
     */
    private double lowerPrice;
    // 用作換算百分比要乘的數
    private BigDecimal percentBase = BigDecimal.valueOf(100);
    /**
     * centerPrice after measureLabels. The percent labels divide by it and the middle labels print
     * it.
     */
    private BigDecimal midPrice;
    private BigDecimal baseRatio = BigDecimal.valueOf(0.1);
    /**
     * maxPrice after measureLabels; drawDiagram prints it as the top label and derives the upper
     * quarter price from it.
     */
    private BigDecimal currentPrice;
    /**
     * Zero constant; drawVolume returns without drawing when either bar scale equals it.
     */
    private BigDecimal basePrice = BigDecimal.valueOf(0);
    private BigDecimal firstPrice;
    /**
     * avgAmount and lastDealAmount scale the positive and negative bars in drawVolume and print as
     * right-column values in drawDiagram. setItem resets both to 0 when the stock code changes.
     */
    private BigDecimal avgAmount;
    private BigDecimal lastDealAmount;
    private LinearGradient downGradient;
    private BigDecimal tickValue;
    private LinearGradient upGradient;
    private int drawState;
    /**
     * Pixel distance from priceLinePos to the nearest vertex seen so far this frame. -1 means none
     * yet, so the first vertex checked always becomes the nearest.
     */
    float nearestDistance = -1;
    private boolean isDrawableChinese;
    private BigDecimal high;
    private BigDecimal low;
    private float lastTouchY;
    private String infoText;
    private String SCRATCH_TEXT;
    private boolean isStop;
    private float corner;
    /**
     * Rectangle of the crosshair info box from the last drawQueryPriceLine. onDown copies it into
     * crossBounds so taps can be tested against the box as last drawn.
     */
    private Bounds labelBox = new Bounds();
    /**
     * Set by setShowAvgp. It turns on the average line in onDraw and the extra average row, with
     * its larger box height, in the crosshair box.
     */
    private boolean isReady;
    private BigDecimal upperPrice;
    private String title;
    /**
     * X of the closest second-series vertex, recorded by drawPriceCurve when it takes over from
     * the main series.
     */
    private float markXPosition;
    private boolean isSmallSize;
    private boolean hasQueryHold;
    /**
     * 漲停價
     */
    private BigDecimal minValue;
    private BigDecimal maxValue;
    private BigDecimal averagePrice;
    private float slopA;
    private float slopB;
    private float volumeSpace;
    private String maxVolume;
    private int decimalDigit;
    private float previousFingerX;
    private boolean fingerDown;
    private static final String TAG = "DiagramNC";
    /**
     * Scratch value in setItem: it holds the parsed high and then the parsed low, and is read only
     * to raise decimalScale.
     */
    private BigDecimal highLowPrice;
    /**
     * 跌停價
     */
    private BigDecimal downLimit;
    /**
     * Parsed deal price. setItem truncates it to the common scale and falls back to it as
     * referencePrice when the close is missing.
     */
    private BigDecimal dealVolume;
    private BigDecimal rangeHigh;
    private BigDecimal rangeLow;
    private CrosshairListener crosshairListener;
    private OnLongClickListener longClickListener;
    private int selectedIndex;
    private float selectedX;
    private int defaultPadding;
    private int defaultMargin;
    private BigDecimal priceUnit;
    private float margin;
    /**
     * Copy of labelBox taken on each touch down. A tap with left2 < x < barLeft and centerY < y <
     * bottom lies inside the info box and closes the crosshair.
     */
    private Bounds crossBounds = new Bounds();
    private int offsetPixels;
    /**
     * Set true by gestures so the next onDraw re-runs measureLabels even if the range is already
     * measured; onDraw clears it before measuring.
     */
    private boolean isOddLot;
    /**
     * When true the normal single-chart gestures apply: long press toggles the crosshair, scroll
     * moves it, and taps flip the price type.
     */
    private boolean isNormalDiagramNC;
    private TouchHandler singleClickListener;
    private TickHelper doubleClickListener;
    private BigDecimal priceRatio;
    private BigDecimal highLimit = BigDecimal.valueOf(1);
    private boolean hasOddAuxiliary = false;
    private boolean hasOddMiddle = false;
    private boolean hasZeroLine = true;

    // These defaults are set for every constructor, before its body runs.
    {
        gridColor = -2565928;
        yellowColor = -256;
        redColor = -65536;
        greenColor = -16711936;
        borderColor = -13355980;
        backgroundColor = -16513787;
        tag = "DiagramNC";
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
    }

    /**
     * Both constructors end in init(), which creates the paints, rectangles and gesture detector
     * that onDraw and onTouchEvent dereference, so neither may skip it.
     */
    public DiagramNC(Context context) {
        super(context);
        this.init();
    }

    public DiagramNC(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Builds a range of change values symmetric about zero from data.upperValue and
     * data.lowerValue, and does nothing unless both data and subData have times. Example: upper
     * 1.5 and lower -3 give maxChange 3 and minChange -3.
     */
    private void computePriceRange() {
        if (data != null && data.times != null && subData != null && subData.times != null) {
            // A missing changeUnit defaults to 1 on the first call and keeps later values.
            if (changeUnit == null) changeUnit = new BigDecimal("1");
            // new BigDecimal(double) keeps the exact binary value of the double, so the
            // two-decimal copies made below are the readable ones.
            maxChange = new BigDecimal(data.upperValue);
            minChange = new BigDecimal(data.lowerValue);
            // make the range symmetric around zero
            maxChange = maxChange.max(minChange.abs());
            minChange = minChange.min(maxChange.negate());
            // Two-decimal copies with HALF_DOWN: an exact 0.125 becomes 0.12, while 0.126 becomes
            // 0.13.
            maxChangeScaled = maxChange.setScale(2, RoundingMode.HALF_DOWN);
            minChangeScaled = minChange.setScale(2, RoundingMode.HALF_DOWN);
        }
    }

    /**
     * Picks maxPrice, minPrice, centerPrice and drawMode for the price axis, then measures the
     * widest label into priceWidth and priceHeight. onDraw calls it when hasPriceLimit is false or
     * isOddLot is set, and on any exception falls back to the empty layout.
     */
    private void measureLabels() {
        priceWidth = 0;
        priceHeight = 0;
        isRealUpDown = true;
        // Working copies: yClose is the close from setItem, highPrice and lowPrice the running
        // extremes from setNCData, and upLimitPrice and downLimitPrice the limit prices. highPrice
        // and lowPrice are overwritten with the range ends at the end of this method.
        yClose = tickValue; highPrice = high; lowPrice = low; upLimitPrice = minValue; downLimitPrice = downLimit;
        // Items without real limits are treated as high/low charts even in up/down mode, because
        // isRealUpDown gates the first branch.
        if (!StockFilter.hasRealUpDown(stockItem)) {
            isRealUpDown = false;
        }
        // Up/down mode with real limits uses the limit prices as range ends when available; every
        // other case goes to the else branch, which builds a range symmetric around the close.
        if (priceType != IDiagramNC.PriceType.PRICE_HIGH_LOW && isRealUpDown) {
            // Without a close the range is 0 to twice the reference price, centred on it.
            if (yClose == null) {
                maxPrice = referencePrice.multiply(twoValue);
                minPrice = zeroValue;
                centerPrice = referencePrice;
            } else {
                centerPrice = yClose;
            }
            // A non-zero limit-up price makes the two limits the range ends, so the chart frame
            // matches the daily price band.
            if (upLimitPrice != null && upLimitPrice.floatValue() != 0.0F) {
                isRealUpDown = true;
                maxPrice = upLimitPrice;
                minPrice = downLimitPrice;
                // Distance of each limit from the centre as a fraction of it, two decimals
                // HALF_UP. Example: centre 100 with limits 110 and 95 gives 0.10 and 0.05, so
                // drawMode becomes 1 (upper side larger); equal ratios give 0.
                BigDecimal upRatio = centerPrice.subtract(maxPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                BigDecimal downRatio = centerPrice.subtract(minPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                // Market "04" and codes StockFilter excludes always use drawMode 0, the symmetric
                // label layout of drawDiagram.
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
                // Only the asymmetric layouts measure the signed ratio texts, widening priceWidth
                // and priceHeight to fit them.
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
                // No usable limit price: the range is made symmetric around the close using the
                // larger of the distances to the high and the low.
                isRealUpDown = false;
                if (DEBUG) {
                    Log.d("DiagramNC", "hi==" + highPrice + "==yClose==" + yClose + "==low==" + lowPrice);
                }
                if (highPrice != null && lowPrice != null) {
                    // maxPrice and minPrice briefly hold distances, not prices. Example: close
                    // 100, high 104, low 98 give 4 and 2; the larger upward distance then yields
                    // the range 96 to 104.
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
                    // Without a high or low the range collapses to the close; the drawing passes
                    // treat a zero range separately.
                    minPrice = maxPrice = yClose;
                }
            }
            // Raise the centre's scale to the top price's scale so both format with the same
            // decimals.
            if (maxPrice.scale() > centerPrice.scale()) {
                centerPrice = centerPrice.setScale(maxPrice.scale());
            }
        } else {
            // High/low mode, or up/down without real limits: the range is symmetric around the
            // close and drawMode is forced to 0 at the end of this branch.
            isRealUpDown = false;
            if (yClose == null) {
                maxPrice = referencePrice.multiply(twoValue);
                minPrice = zeroValue;
                centerPrice = referencePrice;
            } else {
                if (highPrice != null && lowPrice != null) {
                    maxPrice = highPrice.subtract(yClose);
                    minPrice = yClose.subtract(lowPrice);
                    // In the odd-lot full view the odd-lot high and low can only widen the
                    // distances, never shrink them.
                    if (oddLotMode && oddViewType == IDiagramNC.OddViewType.ODD_FULL && hasOddHighLow) {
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
                        // Equal distances of zero mean high = low = close; the range then widens
                        // by a tenth of the close each way. Example: close 50 gives 45 to 55.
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
                    // Truncate both ends to the close's scale so the labels keep its number of
                    // decimals.
                    maxPrice = maxPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                    minPrice = minPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                } else {
                    // No main high or low, but odd-lot high and low exist: the same symmetric rule
                    // is applied to the odd-lot prices.
                    if (oddLotMode && oddViewType == IDiagramNC.OddViewType.ODD_FULL && hasOddHighLow && oddHighPrice != null && oddLowPrice != null) {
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
                        // No extremes at all: 0 to twice the reference price, or twice the close
                        // when there is no reference price.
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
            drawMode = 0;
        }
        // Double and alias copies that the drawing passes read: basePrice3 and midPrice are the
        // centre, lowerPrice and lowPrice the bottom, and currentPrice, lastPrice, highPrice and
        // upperPrice the top.
        centerPriceValue = centerPrice.doubleValue();
        maxPriceValue = maxPrice.doubleValue();
        minPriceValue = minPrice.doubleValue();
        basePrice3 = centerPriceValue; lowerPrice = minPriceValue;
        currentPrice = lastPrice = maxPrice; midPrice = centerPrice; lowPrice = minPrice; highPrice = upperPrice = maxPrice;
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
            int maxLimitHeight = priceHeight * 3 / 4;
            while (priceHeight > maxLimitHeight) {
                maxTextSize -= 1.0F;
                StockDrawer.measureText(PriceFormatter.formatPrice(stockItem.marketType, maxPrice.toPlainString()), stockItem, maxTextSize, textPaint, textMeasure, null);
                priceWidth = textMeasure.width;
                priceHeight = textMeasure.height;
            }
            // Keep the larger of the two shrunk label sizes so both the top and bottom prices fit
            // the same column.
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
            // In odd-lot mode short labels are measured as the six-character "000.00" so the label
            // column keeps a steady minimum width.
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

        // With volume drawn outside, the max-volume label shares the left label column, so its
        // size widens the column too.
        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {
            String volumeText = PriceFormatter.formatVolume(this.getContext(), stockItem.marketType, String.valueOf((long) data.maxVolume));
            textPaint.getTextBounds(volumeText, 0, volumeText.length(), textBounds);
            if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
            if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
        }

        // Time labels are measured on "00"; getIsShowTime returns true, so timeHeight becomes that
        // text height and drawChartArea reserves it below the chart.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("00", 0, "00".length(), textBounds);
        timeWidth = textBounds.width();
        if (!getIsShowTime()) {
            timeHeight = 0;
        } else {
            timeHeight = textBounds.height();
        }
        // Width of the widest percent text, "+999.99%", kept in upDownPriceDistance.
        textPaint.getTextBounds("+999.99%", 0, "+999.99%".length(), textBounds);
        upDownPriceDistance = textBounds.width();
        // isFixedPriceWidth returns showPriceAxis; with the axis hidden the label column shrinks
        // to the width and height of one "0".
        if (!isFixedPriceWidth()) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("0", 0, "0".length(), textBounds);
            priceWidth = textBounds.width();
            priceHeight = textBounds.height();
        }
        // textWidth, textHeight and labelSpacing feed drawChartArea's left and right edges and
        // every label box drawn afterwards.
        textWidth = priceWidth; textHeight = priceHeight; labelSpacing = timeWidth;
        if (DEBUG) {
            Log.i("DiagramNC", "PriceWidth:" + priceWidth + " = PriceHeight:" + priceHeight);
            Log.i("DiagramNC", "TimeWidth:" + timeWidth + " = TimeHeight:" + timeHeight);
            Log.i("DiagramNC", "UpDownPriceDistance:" + upDownPriceDistance);
        }

    }

    /**
     * Draws the series in data.lineValues against priceBounds session by session and records
     * selectedY. onDraw calls it only when isReady is set and data.avgPrices has an entry at
     * mainIndex; nothing is drawn unless some value is non-zero.
     */
    private void drawTimeLines(Canvas canvas) {
        ChartRect bounds = priceBounds;
        float bottom = bounds.bottom;
        float top = bounds.top;
        // baseY is the middle of the area; half the height holds the distance from centre to max
        // above it and from centre to min below it.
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
        // Price distances mapped onto halfHeight above and below baseY. Example: centre 100, max
        // 104, min 96, halfHeight 50, baseY 150: price 102 sits at 150 - 2/4×50 = 125.
        float maxMidHeight = maxPrice.subtract(centerPrice).floatValue();
        float minMidHeight = centerPrice.subtract(minPrice).floatValue();
        if (data.lineValues.size() == 0) {
            return;
        }
        // only the first series value that is not zero leads to a drawing
        for (Double value : data.lineValues) {
            if (value.floatValue() != 0.0F) {
                float lastPointY = baseY;
                float segmentStartX = 0.0F;
                int sessionEnd = 0;
                int startPos = 0;
                int sessionOffset = 0;
                int sessionStart = 0;
                // sessionStart..sessionEnd is this session's window on a continuous minute scale
                // that also counts the gaps between sessions.
                for (int session = 0; session < data.sessionTimes.size(); session++) {
                    if (session != 0) {
                        sessionStart = sessionEnd;
                    }
                    sessionEnd += data.sessionMinutes.get(session).intValue();
                    linePath.reset();
                    boolean isPathMove = true;
                    // Values are consumed in time order; the loop leaves startPos at the first
                    // entry after this session so the next session resumes there.
                    while (startPos < data.times.size() && data.times.get(startPos).intValue() <= sessionEnd) {
                        int nowTime = data.times.get(startPos).intValue();
                        // A time lower than the one before ends the session early, and the same
                        // entry stops every later session too.
                        if (startPos > 0 && nowTime < data.times.get(startPos - 1).intValue()) {
                            break;
                        }
                        // Entries whose minute lies before the window, inside a gap, are skipped.
                        if (data.times.get(startPos).intValue() < sessionStart) {
                            startPos++;
                            continue;
                        }
                        // lineValues may be shorter than times; drawing stops at its end.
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
                        // Clamp into clipTop..bottomLimit so extreme values stay inside the padded
                        // price area.
                        if (pointY < clipTop) {
                            lastPointY = clipTop;
                        } else if (pointY > bottomLimit) {
                            lastPointY = bottomLimit;
                        } else {
                            lastPointY = pointY;
                        }
                        // First point of a session. Unless it sits at the session's first minute
                        // or at minute 1, a connector runs from the session's left edge at the
                        // previous y to this point.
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
                        // Last point of this session: stroke the path, then close its outline
                        // along baseY and reset the path for the next session.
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
                        // The vertex within half a minute of the query line supplies selectedY.
                        if (Math.abs(curX - priceLinePos) <= pixelsPerMinute / 2.0F) {
                            if (DEBUG) {
                                Log.d("DiagramNC", "QueryPriceLinePosition:" + priceLinePos);
                                Log.d("DiagramNC", "VertexPosition:" + curX);
                            }
                            selectedY = lastPointY;
                        }
                        startPos++;
                    }

                    // Move startX to the next session's left edge by adding this session's width.
                    startX += data.sessionMinutes.get(session).intValue() * pixelsPerMinute;

                    // sessionTimes entries are HHMMHHMM, start then end. Example: end 11:30 and
                    // next start 13:30 give a 120-minute gap; end 23:00 and start 01:00 give
                    // -1320, wrapped to 120.
                    if (session < data.sessionCount - 1) {
                        int nowHour = Integer.parseInt(data.sessionTimes.get(session).substring(4, 6));
                        int nowMinute = Integer.parseInt(data.sessionTimes.get(session).substring(6, 8));
                        int afterHour = Integer.parseInt(data.sessionTimes.get(session + 1).substring(0, 2));
                        int afterMinute = Integer.parseInt(data.sessionTimes.get(session + 1).substring(2, 4));
                        if (DEBUG) {
                            Log.d("DiagramNC", "NowHour:" + nowHour + " = NowMinute:" + nowMinute);
                            Log.d("DiagramNC", "AfterHour:" + afterHour + " = AfterMinute:" + afterMinute);
                        }
                        // minutes between the end of this session and the start of the next one
                        int gapMinutes = (afterHour - nowHour) * 60 + afterMinute - nowMinute;
                        if (gapMinutes < 0) {
                            gapMinutes += 1440;
                        }
                        // sessionGap -1 draws the gap to scale in minutes, a positive value is a
                        // fixed pixel width, and 0 joins the sessions with no gap.
                        int sessionGap = data.sessionGap;
                        if (sessionGap == -1) {
                            startX += gapMinutes * pixelsPerMinute;
                        } else if (sessionGap > 0) {
                            startX += sessionGap;
                        }

                        if (DEBUG) {
                            Log.d("DiagramNC", "Range:" + gapMinutes);
                        }
                        // Times count gap minutes too, so the next window starts after them.
                        // Example: a session ending at minute 150 and a 120-minute gap make the
                        // next session start at minute 270.
                        sessionOffset = sessionEnd + gapMinutes;
                        sessionEnd = sessionOffset;
                    }
                }
                // Only the first non-zero value triggers drawing; the return ends the outer loop
                // after all sessions are drawn.
                return;
            }
        }
    }


    /**
     * Draws the chart frame without a series: onDraw uses it when no item or data is set, or when
     * measureLabels throws. It sizes the label column from the item's price, lays out the
     * rectangles, then draws the price label, optional volume scale, reference lines and a time
     * axis.
     */
    private void drawContent(Canvas canvas) {
        // No usable price: size the label column to two digits.
        if (this.stockItem == null || this.stockItem.price == null ||  this.stockItem.marketType == null) {
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.getTextBounds("00", 0, 2, this.textBounds);
            this.textWidth = this.textBounds.width();
            this.textHeight = this.textBounds.height();
        }else if (false == this.isShowPriceLabel()){
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.getTextBounds("0", 0, "0".length(), this.textBounds);
            this.textWidth = this.textBounds.width();
            this.textHeight = this.textBounds.height();
        } else {
            if (fitPriceText) {
                TextDrawer.measureText(PriceFormatter.format(stockItem.marketType, stockItem.price), stockItem, textSize, textPaint, textMetrics, null);
                this.textWidth = this.textMetrics.width;
                this.textHeight = this.textMetrics.height;
            }else{
                String vsz = PriceFormatter.format(stockItem.marketType, stockItem.price);
                this.textPaint.getTextBounds(vsz, 0, vsz.length(), this.textBounds);
                this.textWidth = this.textBounds.width();
                this.textHeight = this.textBounds.height();
            }
        }
        // labelSpacing is the width of "00"; drawChartArea reserves it at the right edge.
        this.textPaint.getTextBounds("00", 0, "00".length(), this.textBounds);
        this.labelSpacing = this.textBounds.width();
        if(true == this.getIsShowTime()){
            this.timeHeight = this.textBounds.height();
        }else{
            this.timeHeight = 0;
        }
        // drawChartArea must run before anything below reads bounds, clipTop or bottomLimit.
        this.drawChartArea(canvas);

        if(true == this.isShowPriceLabel()){
            //画现在价
            if (this.stockItem != null && this.stockItem.price != null && this.stockItem.marketType != null) {
                // "0" and "--" are placeholder prices, so no label is drawn for them.
                if (!"0".equals(this.stockItem.price) && !"--".equals(this.stockItem.price)) {
                    this.textPaint.setTextAlign(Paint.Align.RIGHT);
                    this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    this.textPaint.setTextSize(this.textSize);
                    this.textPaint.setColor(0xFFFFFFFF);

                    // The price label is centred on the middle line and right-aligned against the
                    // label column.
                    float centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
                    if(true == fitPriceText){
                        TextDrawer.drawFitText(canvas, PriceFormatter.format(stockItem.marketType, stockItem.price), stockItem, bounds.left - rightPadding - this.textWidth, centerY - this.textHeight / 2, this.textWidth, this.textHeight, this.textSize, this.textPaint, 5);
                    }else{
                        TextDrawer.drawTextInRect(getContext(), bounds.left - rightPadding - this.textWidth, centerY - this.textHeight / 2, bounds.left - rightPadding + 2.0f,
                                centerY + (this.textHeight) / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(stockItem.marketType, stockItem.price), 5);
                    }
                }
            }
            
            //画Y轴刻度
            if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && this.m_data != null && this.m_data.needDrawVolume && true == this.isShowPriceLabel()){
                this.drawYScale(canvas);
            }

            // 上下四分之一线与中线
            float quarter = (this.bounds.bottom2 - this.bounds.top) / 2.0f / 2;
            // quarter is a quarter of the price height: lines go at top + quarter, the middle, and
            // middle + quarter. Example: top 20, bottom2 220 give lines at 70, 120 and 170.
            float lineY = this.bounds.top + quarter;
            canvas.drawLine(this.bounds.left, lineY, this.bounds.right, lineY, this.linePaint);
            this.linePaint.setColor(0xFF3F9AC1);
            float centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
            canvas.drawLine(this.bounds.left, centerY, this.bounds.right, centerY, this.linePaint);

            this.linePaint.setColor(0xFF343434);
            
            centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
            this.textPaint.setTextSize(this.textSize);
            lineY = centerY + quarter;
            canvas.drawLine(this.bounds.left, lineY, this.bounds.right, lineY, this.linePaint);
        }else{
            float centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
            this.textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.priceTextColor));
            canvas.drawLine(this.bounds.left, centerY, this.bounds.right, centerY, this.linePaint);
        }

        //画时间轴
        if(true == this.getIsShowTime()){
            // With session data the time grid comes from drawTimeLine; otherwise a fixed axis
            // labelled 09 to 13 is drawn.
            if(null != m_data && m_data.timeCount != 0){
                this.drawTimeLine(canvas);
            }else{
                this.textPaint.setColor(this.hourCount);
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                //画九点
                if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && m_data != null && m_data.needDrawVolume == true && true == this.isShowPriceLabel()){
                    canvas.drawText("09", this.bounds.left2, this.volumeBounds.bottom2 + this.timeHeight + this.axisOffset, this.textPaint);
                }else{
                    canvas.drawText("09", this.bounds.left2, this.bottomLimit + this.timeHeight + this.axisOffset, this.textPaint);
                }
                    
                // The fallback axis spans 270 minutes. Example: a 540-pixel width gives 2 pixels
                // per minute, so 10:00 sits 120 pixels right of left2.
                float minPerPixel = (this.bounds.barLeft - this.bounds.left2) / 270.0f;
                this.pixelsPerMinute = minPerPixel;
                            
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                this.textPaint.setColor(this.hourCount);
                
                int hour = 10;
                // Four hour lines, 10 to 13, each 60 minutes after the one before, running to
                // volumeBounds.bottom2 when volume is outside.
                for (int i = 0; i < 4; ++i) {
                    float leftBoundX = this.bounds.left2;
                    float colX = 60 * (hour - 9) * minPerPixel + leftBoundX;
                    if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && m_data != null && m_data.needDrawVolume == true && true == this.isShowPriceLabel()){
                        canvas.drawLine(colX, this.volumeBounds.bottom2, colX, this.clipTop, this.linePaint);
                        String lHourStr = String.format("%02d", hour);
                        canvas.drawText(lHourStr, colX, this.volumeBounds.bottom2 + this.timeHeight + this.axisOffset, this.textPaint);
                    }else{
                        canvas.drawLine(colX, this.bottomLimit, colX, this.clipTop, this.linePaint);
                        String lHourStr = String.format("%02d", hour);
                        canvas.drawText(lHourStr, colX, this.bottomLimit + this.timeHeight + this.axisOffset, this.textPaint);
                    }
                    hour += 1;
                }
            }
        }
    }
    
    /**
     * Computes bounds, and volumeBounds when volume sits below the price area, fills their
     * backgrounds and outlines them, and sets clipTop and bottomLimit. Every later drawing step
     * reads these values, so onDraw and drawContent call it first.
     */
    private void drawChartArea(Canvas canvas) {
        this.linePaint.reset();
        this.linePaint.setColor(0xFF343434);
        this.linePaint.setStyle(Paint.Style.STROKE);
        if(DEBUG){
            Log.i("DiagramNC", "VolumeType:" + volumeType + " = NeedDrawVolume:" + ((this.m_data == null) ? "false" : this.m_data.needDrawVolume));
        }
        // Volume outside: the free height is split two thirds for price and one third for volume.
        if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && this.m_data != null && this.m_data.needDrawVolume == true && true == this.isShowPriceLabel()){
            // Example: height 300, spacing 5, timeHeight 10, bottomMargin 5 and padding 5 leave
            // 270 pixels, so 180 for price and 90 for volume.
            float HeightPrice = (this.viewHeight - this.spacing - this.timeHeight - this.bottomMargin - 
                    this.padding*2.0f) * 2.0f / 3.0f;
            float HeightVolume = (this.viewHeight - this.spacing - this.timeHeight - this.bottomMargin - 
                    this.padding*2.0f) / 3.0f;
            if(DEBUG){
                Log.i("DiagramNC", "HeightPrice:" + HeightPrice + " = HeightVolume:" + HeightVolume);
            }
            //上欄的價格區
            this.clipTop = this.padding;
            this.bottomLimit = this.padding + HeightPrice;
            
            // The left edge leaves room for the price label column: label width + rightPadding +
            // padding.
            this.bounds.left = this.textWidth + this.rightPadding + this.padding;

            // Unless colorInverted, a tenth of the price area stays free above bounds.top and
            // below bounds.bottom2 for labels. Example: clipTop 5 and bottomLimit 185 give top 23
            // and bottom2 167.
            float top = this.padding + ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f));
            this.bounds.top = top;
            float right = 0.0f;
            // Right edge: with a right axis the percent band (bandWidth) is also reserved; without
            // one, the odd-lot full view with hasData mirrors the left margin.
            if(false == this.hasRightAxis){
                if(this.hasData && this.oddViewType == IDiagramNC.OddViewType.ODD_FULL){
                    right = this.viewWidth - this.bounds.left;
                }else{
                    right = this.viewWidth - this.labelSpacing;
                }
            }else{
                right = this.viewWidth - this.labelSpacing - this.bandWidth;
            }
            this.bounds.right = right;

            float centerY = ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f)) + this.padding;
            this.bounds.centerY = centerY;

            this.bounds.left2 = this.bounds.left;

            float bottom2 = this.bottomLimit - ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f));
            this.bounds.bottom2 = bottom2;

            this.bounds.barLeft = this.bounds.right;

            this.bounds.bottom = bottom2;
            if(DEBUG){
                Log.i("DiagramNC", "HeightPrice:" + HeightPrice + " = HeightVolume:" + HeightVolume);
                Log.i("DiagramNC", "PriceTopLeftX:" + this.bounds.left + " = PriceTopLeftY:" + this.bounds.top);
                Log.i("DiagramNC", "PriceTopRightX:" + this.bounds.right + " = PriceTopRightY:" + this.bounds.centerY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + this.bounds.left2 + " = PriceBottomLeftY:" + this.bounds.bottom2);
                Log.i("DiagramNC", "PriceBottomRightX:" + this.bounds.barLeft + " = PriceBottomRightY:" + this.bounds.bottom);
            }

            //画價格區域
            this.linePaint.setColor(0xFF040505);
            this.linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.bounds.left2, this.clipTop, this.bounds.barLeft, this.bottomLimit, this.linePaint);
            this.linePaint.setColor(0xFF343434);
            this.linePaint.setStyle(Paint.Style.STROKE);
            linePath.reset();
            linePath.moveTo(this.bounds.left, this.clipTop);
            linePath.lineTo(this.bounds.right, this.clipTop);
            linePath.lineTo(this.bounds.barLeft, this.bottomLimit);
            linePath.lineTo(this.bounds.left2, this.bottomLimit);
            linePath.close();
            canvas.drawPath(this.linePath, this.linePaint);

            //下欄的成交量區
            float Volume_top = this.bounds.left2;
            this.volumeBounds.left = Volume_top;
            // The volume part starts spacing plus the same tenth below bounds.bottom2. Example:
            // bottom2 167, spacing 5, tenth 18 and HeightVolume 90 give top 190 and bottom 285.
            float Volume_top2 = this.bounds.bottom2 + this.spacing + ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f));
            this.volumeBounds.top = Volume_top2;
            
            this.volumeBounds.right = this.bounds.barLeft;
            this.volumeBounds.centerY = Volume_top2;

            this.volumeBounds.left2 = Volume_top;
            this.volumeBounds.bottom2 = Volume_top2 + this.spacing + HeightVolume;

            this.volumeBounds.barLeft = this.volumeBounds.right;
            this.volumeBounds.bottom = this.volumeBounds.bottom2;

            //画成交量區域
            this.linePaint.setColor(0xFF040505);
            this.linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.volumeBounds.left2, this.volumeBounds.top, this.volumeBounds.barLeft, this.volumeBounds.bottom, this.linePaint);
            this.linePaint.setColor(0xFF343434);
            this.linePaint.setStyle(Paint.Style.STROKE);
            linePath.reset();
            linePath.moveTo(this.volumeBounds.left, this.volumeBounds.top);
            linePath.lineTo(this.volumeBounds.right, this.volumeBounds.centerY);
            linePath.lineTo(this.volumeBounds.barLeft, this.volumeBounds.bottom);
            linePath.lineTo(this.volumeBounds.left2, this.volumeBounds.bottom2);
            linePath.close();
            canvas.drawPath(this.linePath, this.linePaint);
            if(DEBUG){
                Log.i("DiagramNC", "VolumeTopLeftX:" + this.volumeBounds.left + " = VolumeTopLeftY:" + this.volumeBounds.top);
                Log.i("DiagramNC", "VolumeTopRightX:" + this.volumeBounds.right + " = VolumeTopRightY:" + this.volumeBounds.centerY);
                Log.i("DiagramNC", "VolumeBottomLeftX:" + this.volumeBounds.left2 + " = VolumeBottomLeftY:" + this.volumeBounds.bottom2);
                Log.i("DiagramNC", "VolumeBottomRightX:" + this.volumeBounds.barLeft + " = VolumeBottomLeftY:" + this.volumeBounds.bottom);
            }
        } else {			
            //價格區:上欄
            this.clipTop = this.padding;
            // Without a volume part the price area reaches down to the time labels; colorInverted
            // drops the tenth insets so the curve range fills clipTop..bottomLimit.
            this.bottomLimit = this.viewHeight - this.timeHeight - this.padding;
            this.bounds.left = this.textWidth + this.rightPadding + this.padding;
            if(this.colorInverted){
                this.bounds.top = this.padding;
            }else{
                this.bounds.top = this.padding + (this.bottomLimit - this.clipTop) / 10.0f;
            }
            float right = 0.0f;
            if(false == this.hasRightAxis){
                if(this.hasData && this.oddViewType == IDiagramNC.OddViewType.ODD_FULL){
                    right = this.viewWidth - this.bounds.left;
                }else{
                    right = this.viewWidth - this.labelSpacing;
                }
            }else{
                right = this.viewWidth - this.labelSpacing - this.bandWidth;
            }
            this.bounds.right = right;
            this.bounds.centerY = this.bounds.top;

            this.bounds.left2 = this.bounds.left;
            if(this.colorInverted){
                this.bounds.bottom2 = this.bottomLimit;
            }else{
                this.bounds.bottom2 = this.bottomLimit - (this.bottomLimit - this.clipTop) / 10.0f;
            }
            this.bounds.barLeft = this.bounds.right;
            this.bounds.bottom = this.bounds.bottom2;

            // With hidden price labels the area is first painted with the skin's background
            // colour.
            if(false == this.isShowPriceLabel()){
                this.linePaint.setColor(SkinUtility.getSkinColor(ThemeColors.priceAreaBackground));
                this.linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(this.bounds.left, this.bounds.top, this.bounds.barLeft, this.bounds.bottom, this.linePaint);
            }
            if(DEBUG){
                Log.i("DiagramNC", "PriceTopWidth:" + this.textWidth);
                Log.i("DiagramNC", "PriceTopLeftX:" + this.bounds.left + " = PriceTopLeftY:" + this.bounds.top);
                Log.i("DiagramNC", "PriceTopRightX:" + this.bounds.right + " = PriceTopRightY:" + this.bounds.centerY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + this.bounds.left2 + " = PriceBottomLeftY:" + this.bounds.bottom2);
                Log.i("DiagramNC", "PriceBottomRightX:" + this.bounds.barLeft + " = PriceBottomLeftY:" + this.bounds.bottom);
            }
            
            this.linePaint.setColor(0xFF040505);
            this.linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.bounds.left2, this.clipTop, this.bounds.barLeft, this.bottomLimit, this.linePaint);
            this.linePaint.setColor(0xFF343434);
            this.linePaint.setStyle(Paint.Style.STROKE);
            linePath.reset();
            linePath.moveTo(this.bounds.left, this.clipTop);
            linePath.lineTo(this.bounds.right, this.clipTop);
            linePath.lineTo(this.bounds.barLeft, this.bottomLimit);
            linePath.lineTo(this.bounds.left2, this.bottomLimit);
            linePath.close();
            canvas.drawPath(this.linePath, this.linePaint);
        }
        // the same corners under the names drawDiagram reads: top-right y, bottom-right, bottom-left x
        this.bounds.rightTop = this.bounds.centerY; this.bounds.rightBottomX = this.bounds.barLeft; this.bounds.rightBottom = this.bounds.bottom; this.bounds.leftBottomX = this.bounds.left2;

        //价格区上下边线
        if (this.m_data != null && false == this.colorInverted) {
            canvas.drawLine(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.centerY, this.linePaint);
            canvas.drawLine(this.bounds.left2, this.bounds.bottom2, this.bounds.barLeft, this.bounds.bottom, this.linePaint);
        }
    }

    // Draws the two price labels of the stock item beside their cursor lines,
    // together with the lines joining each cursor to its label.
    private void drawLabels(Canvas canvas) {
        this.textPaint.reset();
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The odd-lot small view draws these labels 2 dp smaller.
        if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_SMALL)
            this.textPaint.setTextSize(textSize - DisplayUtil.dpToPx(getContext(), 2));
        else
            this.textPaint.setTextSize(textSize);

        // In the dual view (odd-lot full view with second price or spread) all label colours turn
        // grey.
        if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_FULL && (hasAuxPrice || hasOddDown)) {
            this.neutralColor = 0xff777e81;
            this.fallingColor = 0xff777e81;
            this.downColor = 0xff777e81;
        } else {
            this.neutralColor = 0xffffff00;
            this.fallingColor = 0xffff0000;
            this.downColor = 0xff00ff00;
        }

        // Current price used for placement: the item's last price, or its reference price when no
        // last price exists.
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
        hasHighMark = false;
        hasLowMark = false;
        this.textPaint.setColor(-2565928);

        // When the series' high equals its low, record whether that flat level lies below, above
        // or at the current price; the label nudges below use these flags.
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

        // Hover label: text hoverTime at chartLeft, with a connector from the vertex y chartTop to
        // the value y axisX. drawPriceVertices leaves hoverTime null when no vertex matched, and
        // then nothing is drawn.
        if (hoverTime != null) {
            if (ifFitPriceText) {
                float fontSize = textSize;
                str = PriceFormatter.format(this.stkItem.marketType, this.hoverTime);
                StockDrawer.measure(str, this.stkItem, fontSize, this.textPaint, this.textMetrics, null);
                labelWidth = this.textMetrics.width;
                labelHeight = this.textMetrics.height;
                int lineCount = this.textMetrics.lineCount;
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
                // Keep the label inside the chart: gravity 3 leaves it at the vertex x, 5 shifts
                // it a full width left, and 17 centres it. These equal Gravity.LEFT, RIGHT and
                // CENTER.
                float lineX = this.chartLeft;
                halfWidth = labelWidth / 2;
                if (lineX - halfWidth < this.bounds.left) {
                    gravity = 3;
                } else if (lineX + halfWidth > this.bounds.right) {
                    this.chartLeft = (lineX - labelWidth);
                    gravity = 5;
                } else {
                    this.chartLeft = (lineX - halfWidth);
                    gravity = 17;
                }
                // Connector colour depends on the halves: both ends above the middle use
                // fallingColor, a vertex below with the value above is split at the middle,
                // otherwise downColor. Example: middle 100, chartTop 150, axisX 60 draws 100→60 in
                // fallingColor and 150→100 in downColor.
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
                    // A flat level below the price lifts the label by its height plus 5; a flat
                    // level at the price puts it just above the middle; otherwise the baseline
                    // moves up one label height.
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

                StockDrawer.draw(canvas, PriceFormatter.format(this.stkItem.marketType, this.hoverTime), this.stkItem,
                        this.chartLeft, this.axisX, this.textWidth, this.textHeight, this.textSize, this.textPaint, gravity);
            } else {
                // Plain-text path: the same placement using Paint bounds, except a right-edge
                // overflow moves the label 5 pixels further left.
                str = PriceFormatter.format(this.stkItem.marketType, this.hoverTime);
                this.textPaint.getTextBounds(str, 0, str.length(), this.textBounds);
                int boundsWidth = this.textBounds.width();
                int boundsHeight = this.textBounds.height();
                float lineX = this.chartLeft;
                halfWidth = boundsWidth / 2;
                // The empty statement keeps chartLeft at the vertex x when centring would cross
                // the left edge.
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
                // The nudges here apply only when priceType is not PRICE_HIGH_LOW and
                // colorInverted is set; the empty statement skips every other case.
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

                // The dual view keeps the connector line but draws no text.
                if (isOddSplit && oddViewType == IDiagramNC.OddViewType.ODD_FULL
                        && (hasAuxPrice || hasOddDown)) {
                } else
                    canvas.drawText(str, this.chartLeft, this.axisX, this.textPaint);
            }
        }

        // Focus label: text centerY at chartBottom, with a connector from cursorVolumeY to
        // cursorTimeY, placed by the same edge rules as the hover label.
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
                // A right-edge overflow aligns the label's right side with bounds.right and uses
                // gravity 5.
                if (lineX - lowHalfWidth < this.bounds.left) ;
                else if (lineX + lowHalfWidth > this.bounds.right) {
                    this.chartBottom = (this.bounds.right - labelWidth);
                    lowGravity = 5;
                } else {
                    this.chartBottom = (lineX - lowHalfWidth);
                    lowGravity = 17;
                }
                // For the focus connector the split case is the vertex above the middle with the
                // value below it.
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

                // A flat level above the price pins the label 5 pixels under the top; a flat level
                // at the price puts it 5 pixels below the middle.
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

                // In PRICE_HIGH_LOW or without colorInverted the baseline sits one text height
                // below the value y, so the label hangs under the line end.
                if ((this.priceType == IDiagramNC.PriceType.PRICE_HIGH_LOW) || !this.colorInverted)
                    this.cursorTimeY += boundsHeight;
                else {
                    if (levelAbovePrice) { //FOR 最高價 / 最低價相同
                        if (this.cursorTimeY - boundsHeight < this.bounds.top)
                            this.cursorTimeY = (this.bounds.top + boundsHeight * 2 + 5);
                        else
                            this.cursorTimeY = this.cursorTimeY + boundsHeight + 5;
                    }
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

    private void drawPriceLines(Canvas canvas) {
        this.linePaint.reset();
        // upperLabelBottom and lowerLabelTop track how far the top and bottom labels reach, so the
        // base label can dodge them. Example for baseY: range 95..110 with centre 100, top 20 and
        // bottom2 220 gives 220 - 5/15×200 ≈ 153.
        float upperLabelBottom = this.bounds.top;
        float lowerLabelTop = this.bounds.bottom2;
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(this.textSize);
        // y of the base price, placed between the lower and the max price
        float baseY = this.bounds.bottom2 - (float) ((this.basePrice3 - this.lowerPrice) / (this.maxPriceValue - this.lowerPrice) * (this.bounds.bottom2 - this.bounds.top));
        // colorInverted puts the top price on a filled box with white text; otherwise the text is
        // drawn in the up colour.
        if (this.colorInverted) {
            this.linePaint.setColor(Color.RED);
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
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
            this.textPaint.setColor(Color.RED);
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
        // divide(…, 4, 1) uses rounding mode 1, ROUND_DOWN, then multiplies by 100 at two
        // decimals. Example: last 110 and mid 100 give "+10.00%".
        String upperPercent = "+" + this.lastPrice.subtract(this.midPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
        // Without a right axis the percent goes under the top price in two-thirds size text; with
        // one it goes in the right band.
        if (!this.hasRightAxis) {
            Context context = getContext();
            float right = this.bounds.left;
            float percentTop = this.bounds.centerY;
            StockDrawer.drawTextInRect(context, right - this.bandWidth - this.spacing, this.textHeight + percentTop + 2.0F, right, percentTop + this.textHeight * 2 + 2.0F, canvas, this.textSize * 2.0F / 3.0F, this.textPaint, PriceFormatter.format(this.stockItem.marketType, upperPercent), 5);
            upperLabelBottom = this.bounds.top + this.textHeight * 2 + 2.0F;
        }
        if (this.hasRightAxis) {
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setColor(Color.RED);
            Context context = getContext();
            float axisRight = this.bounds.right;
            float percentTop = this.bounds.centerY;
            StockDrawer.drawTextInRect(context, axisRight + this.spacing, percentTop - 2.0F, axisRight + this.bandWidth + this.spacing, percentTop + this.textHeight + 2.0F, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, upperPercent), 5);
        }
        this.textPaint.setColor(Color.RED);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(-13355980);
        // drawMode 1 (upper side larger): lineCount steps from midPrice toward lastPrice,
        // truncated to lastPrice's scale. Example: mid 100, last 110, lineCount 1 give one line at
        // 105, halfway between baseY and top.
        if (this.drawMode == 1) {
            BigDecimal step = this.lastPrice.subtract(this.midPrice).divide(BigDecimal.valueOf(this.lineCount + 1), this.lastPrice.scale(), RoundingMode.DOWN);
            float stepY = (baseY - this.bounds.top) / (this.lineCount + 1);
            BigDecimal price = this.midPrice;
            float lineY = baseY;
            for (int i = 0; i < this.lineCount; i++) {
                this.textPaint.setTextSize(this.textSize);
                price = price.add(step);
                lineY -= stepY;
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
                    String percentText = "+" + price.subtract(this.midPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
                    Context context = getContext();
                    float axisRight = this.bounds.right;
                    StockDrawer.drawTextInRect(context, axisRight + this.spacing, lineY - this.textHeight / 2, axisRight + this.bandWidth + this.spacing, lineY + this.textHeight / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, percentText), 5);
                }
            }
        }
        // drawMode 2 mirrors this below baseY toward lowPrice, with falling percents on the right
        // axis.
        if (this.drawMode == 2) {
            this.textPaint.setColor(Color.GREEN);
            this.linePaint.setColor(-13355980);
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
                    String percentText = "-" + this.midPrice.subtract(price).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
                    Context context = getContext();
                    float left = this.bounds.right + this.spacing;
                    StockDrawer.drawTextInRect(context, left, lineY - this.textHeight / 2, left + this.bandWidth, lineY + this.textHeight / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, percentText), 5);
                }
            }
        }
        // colorInverted puts the bottom price on a filled box with white text.
        if (this.colorInverted) {
            this.linePaint.setColor(-16744448);
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
            if (showsPriceAxis()) {
                this.textPaint.getTextBounds(this.lowPrice.toPlainString(), 0, this.lowPrice.toPlainString().length(), this.textBounds);
                float left = this.bounds.left2 - this.rightPadding - this.textBounds.width() - 2.0F;
                float top = this.bounds.bottom2 - this.textBounds.height() - 2.0F;
                canvas.drawRect(left, top, this.bounds.left2 - this.rightPadding + 2.0F, this.bounds.bottom2 + 2.0F, this.linePaint);
            }
        } else {
            this.textPaint.setColor(Color.GREEN);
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
        // Percent fall of the bottom price from midPrice, shown under it or on the right axis.
        String lowerPercent = "-" + this.midPrice.subtract(this.lowPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
        if (!this.hasRightAxis) {
            Context context = getContext();
            float right = this.bounds.left2 - this.rightPadding;
            float bottom = this.bounds.bottom2;
            StockDrawer.drawTextInRect(context, right - this.bandWidth, bottom - this.textHeight * 2, right, bottom - this.textHeight - 2.0F, canvas, this.textSize * 2.0F / 3.0F, this.textPaint, PriceFormatter.format(this.stockItem.marketType, lowerPercent), 5);
            lowerLabelTop = this.bounds.bottom2 - this.textHeight * 2;
        }
        if (this.hasRightAxis) {
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setColor(Color.GREEN);
            String percentText = "-" + this.midPrice.subtract(this.lowPrice).divide(this.midPrice, 4, 1).multiply(this.percentBase).setScale(2, 1).toPlainString() + "%";
            Context context = getContext();
            float barLeft = this.bounds.barLeft;
            float left = this.spacing + barLeft;
            float bottom = this.bounds.bottom2;
            float top = bottom - this.textHeight;
            float rightBase = barLeft + this.rightPadding;
            StockDrawer.drawTextInRect(context, left, top, this.bandWidth + rightBase, bottom + 2.0F, canvas, this.textSize, this.textPaint, PriceFormatter.format(this.stockItem.marketType, percentText), 5);
        }
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(this.textSize);
        this.linePaint.setColor(-12608831);
        if (showsPriceAxis()) {
            // The base line is drawn at the true baseY; only its label may move afterwards.
            canvas.drawLine(this.bounds.left, baseY, this.bounds.right, baseY, this.linePaint);
            // keep the base price label clear of the top and bottom labels
            if (this.drawMode == 1) {
                // drawMode 1 spends the upper side, so baseY sits low and its label may hit the
                // bottom labels; drawMode 2 the reverse, so the label moves below the top labels.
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

    private void drawDiagram(Canvas canvas) {
        linePaint.reset();
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(this.textSize);

        // 最上方價格
        if (colorInverted) {

            linePaint.setColor(Color.RED);
            linePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            // hasValidPrice returns showPriceAxis, so every label and line here follows the axis
            // switch.
            if (hasValidPrice()) {
                if (this.fitPriceText) {
                    TextDrawer.drawText(currentPrice.toPlainString(), stockItem, textSize, textPaint,
                            textMetrics, null);

                    // 打字框
                    canvas.drawRect(bounds.left - rightPadding - textMetrics.width, bounds.top, bounds.left - rightPadding,  bounds.top + textMetrics.height, linePaint);
                } else {
                    textPaint.getTextBounds(currentPrice.toPlainString(), 0, currentPrice.toPlainString()
                            .length(), textBounds);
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
                TextDrawer.drawBoxedText(getContext(), bounds.left - rightPadding - textWidth,
                        bounds.top - 2, bounds.left - rightPadding + 2, bounds.top + textHeight + 2,
                        canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, currentPrice.toPlainString()),
                        5);
            }
        }
        // The percents divide by midPrice, so a zero midPrice skips them; BigDecimal divide by
        // zero would throw.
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
        // dash25Y is a quarter of the price height; lines go at top + dash25Y and middle +
        // dash25Y.
        float dash25Y = (bounds.bottom - bounds.top) / 2 / 2;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xff343434);
        // The upper quarter line's price is halfway between currentPrice and midPrice, truncated
        // to currentPrice's scale. Example: 104 and 100 give 102.
        BigDecimal halfRedGap = currentPrice.subtract(midPrice).divide(BigDecimal.valueOf(2), currentPrice.scale(), RoundingMode.DOWN);
        BigDecimal redPrice25 = currentPrice.subtract(halfRedGap);

        textPaint.setTextSize(textSize);
        float thirdLineY = bounds.top + dash25Y;
        if (hasValidPrice()) {
            if (fitPriceText) {
                String label = PriceFormatter.format(stockItem.formatType, redPrice25.toPlainString());
                TextDrawer.drawFittedText(canvas, label, stockItem,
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

            String change = "+"
                    + redPrice25.subtract(midPrice).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase)
                    .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                    thirdLineY - textHeight / 2, bounds.right + bandWidth + spacing,
                    thirdLineY + textHeight / 2, canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, change),
                    5);

        }


        // 中線
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        linePaint.setColor(0xff3f9ac1);
        // The middle line uses its own colour and prints midPrice.
        float dashCenterY = (bounds.top + bounds.bottom) / 2;
        if (hasValidPrice()) {
            if (fitPriceText) {
                String label = PriceFormatter.format(stockItem.formatType, midPrice.toPlainString());
                TextDrawer.drawFittedText(canvas, label, stockItem,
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
        // The lower quarter line's price is halfway between midPrice and lowPrice, truncated to
        // midPrice's scale. Example: 100 and 96 give 98.
        BigDecimal greenPrice = midPrice.subtract(lowPrice);
        BigDecimal halfGreenGap = greenPrice.divide(BigDecimal.valueOf(2), midPrice.scale(), RoundingMode.DOWN);
        BigDecimal greenPrice25 = midPrice;
        dashCenterY = (bounds.top + bounds.bottom) / 2;
        textPaint.setTextSize(textSize);
        greenPrice25 = greenPrice25.subtract(halfGreenGap);
        thirdLineY = dashCenterY + dash25Y;
        if (hasValidPrice()) {
            if (fitPriceText) {
                String label = PriceFormatter.format(stockItem.formatType, greenPrice25.toPlainString());
                TextDrawer.drawFittedText(canvas, label, stockItem,
                        bounds.left - rightPadding - textWidth, thirdLineY - textHeight / 2,
                        textWidth, textHeight, textSize, textPaint,  5);
            } else {
                TextDrawer.drawBoxedText(getContext(), bounds.left - rightPadding - textWidth,
                        thirdLineY - textHeight / 2, bounds.left - rightPadding + 2,
                        thirdLineY + textHeight / 2,
                        canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, greenPrice25.toPlainString()), 5);
            }

            canvas.drawLine(bounds.left, thirdLineY, bounds.right, thirdLineY, linePaint);
        }


        if (hasRightAxis && midPrice.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            String change = '-'
                    + midPrice.subtract(greenPrice25).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase)
                    .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                    thirdLineY - textHeight / 2, bounds.right + spacing + bandWidth,
                    thirdLineY + textHeight / 2, canvas, textSize, textPaint, PriceFormatter.format(stockItem.formatType, change), 5);
        }

        // 最下方價格
        if (colorInverted) {
            linePaint.setColor(0xff008000);
            linePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if (hasValidPrice()) {
                textPaint.getTextBounds(lowPrice.toPlainString(), 0, lowPrice.toPlainString().length(),
                        textBounds);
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
            // The right column shows avgAmount, its half, 0, half of lastDealAmount and
            // lastDealAmount at quarter steps from rightTop, only when the first and last prices
            // both differ from the reference; otherwise just "0" at the middle. Example: rightTop
            // 20, rightBottom 220 put rows at 20, 70, 120, 170 and 220.
            if (firstPrice != null && lastPrice != null && !firstPrice.equals(referencePrice) && !lastPrice.equals(referencePrice)) {
                textPaint.setColor(Color.RED);
                float quarterHeight = (bounds.rightBottom - bounds.rightTop) / 4;
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2, canvas, textSize, textPaint, avgAmount.toPlainString(), 5);
                // divide by 2 always terminates, so no scale is needed; the result is then cut to
                // two decimals.
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + quarterHeight, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + quarterHeight, canvas, textSize, textPaint, avgAmount.divide(basePrice2).setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                        , 5);
                textPaint.setColor(0xffdadada);
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + quarterHeight * 2, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + quarterHeight * 2, canvas, textSize, textPaint, "0", 5);
                textPaint.setColor(0xff00c800);
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + quarterHeight * 3, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + quarterHeight * 3, canvas, textSize, textPaint, lastDealAmount.divide(basePrice2).setScale(2, BigDecimal.ROUND_DOWN)
                        .toPlainString(), 5);
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + quarterHeight * 4, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + quarterHeight * 4, canvas, textSize, textPaint, lastDealAmount.toPlainString(), 5);
            } else {
                textPaint.setColor(0xffdadada);
                float quarterHeight = (bounds.rightBottom - bounds.rightTop) / 4;
                TextDrawer.drawBoxedText(getContext(), bounds.right + spacing,
                        bounds.rightTop - 2 + quarterHeight * 2, bounds.right + textWidth + rightPadding,
                        bounds.rightTop + textHeight + 2 + quarterHeight * 2, canvas, textSize, textPaint, "0", 5);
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

    /**
     * Draws the price line and its gradient fill session by session, and records the vertex
     * nearest to the query line as well as the positions of the two cursor points.
     */
    private void drawPriceVertices(Canvas canvas) {
        if (DEBUG)
            Log.i("DiagramNC",
                    "--------------------StartDrawPriceVertex--------------------");

        // Full height of bounds.top..bounds.bottom2; half of it is the reach above or below the
        // middle in drawMode 0.
        float orgDrawPriceHeight = this.bounds.bottom2 - this.bounds.top;
        float drawPriceHeight = orgDrawPriceHeight / 2;
        float startHeightPos;
        // Nearest-vertex tracking restarts every frame; drawPriceCurve later continues it with the
        // same fields.
        this.nearestDistance = -1;
        this.hasNearest = false;
        this.nearestLineIndex = -1;
        lineX = -1;

        // Base y: the middle for drawMode 0, otherwise the centre's place between the range ends,
        // as in drawPriceLines.
        if (drawMode == 0)
            startHeightPos = bounds.top + drawPriceHeight;
        else
            startHeightPos = bounds.bottom2
                    - (float) ((basePrice3 - lowerPrice)
                    / (maxPriceValue - lowerPrice) * orgDrawPriceHeight);

        int pLineColor;
        int oUpLineColor;
        int oDownLineColor;

        // 雙盤模式用
        if (isOddSplit && (oddViewType == IDiagramNC.OddViewType.ODD_FULL)
                && (hasAuxPrice || hasOddDown)) {
            pLineColor = 0xff777e81;
            oUpLineColor = 0xff777e81;
            oDownLineColor = 0xff777e81;
        } else // 單盤模式用
        {
            // hasData (setIsDrawClassical) draws every segment in one colour and skips the
            // gradient fills.
            if (this.hasData) {
                pLineColor = Color.YELLOW;
                oUpLineColor = Color.YELLOW;
                oDownLineColor = Color.YELLOW;
            } else {
                pLineColor = Color.YELLOW;
                oUpLineColor = Color.RED;
                oDownLineColor = Color.GREEN;
            }
        }

        // aboveMax and underMin are the largest distances above and below basePrice3 among the
        // prices, 0 when no point lies on that side.
        double aboveMax = 0.0d, underMin = 0.0d;
        double diff = this.highPrice.subtract(this.lowPrice).doubleValue();
        float aboveGap = 1, underGap = 1;
        linePath.reset();
        this.linePaint.reset();
        this.linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(lineWidth);

        for (int i = 0; i < data.prices.size(); i++) {
            double temp = data.prices.get(i).doubleValue() - this.basePrice3;
            if (temp > 0) {
                if (aboveMax < temp)
                    aboveMax = temp;
            } else if (temp < 0) {
                if (underMin > temp)
                    underMin = temp;
            }
        }

        float test;

        // aboveGap and underGap are the fractions of each half the data actually reaches, used to
        // size the gradients. Example: max 110, base 100, highest price 105 give 0.5, so the upper
        // gradient starts halfway between base and top.
        if (this.maxPriceValue - this.basePrice3 != 0) {
            test = (float) (aboveMax / (this.maxPriceValue - this.basePrice3));
            aboveGap = test;
        }
        if ((this.lowerPrice - this.basePrice3) != 0) {
            test = (float) (underMin / (this.lowerPrice - this.basePrice3));
            underGap = test;
        }

        // Gradients run from the furthest point reached toward the base line, fading as they
        // approach it.
        if (orgDrawPriceHeight > 0) {
            upGradient = new LinearGradient(
                    0,
                    startHeightPos
                            - (startHeightPos - bounds.top) * aboveGap,
                    0,
                    startHeightPos,
                    new int[]{Color.argb(200, 0x96, 0, 0), Color.argb(150, 0x96, 0, 0), Color.argb(35, 0x96, 0, 0)},
                    new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
            downGradient = new LinearGradient(
                    0,
                    startHeightPos
                            + (bounds.bottom2 - startHeightPos)
                            * underGap,
                    0,
                    startHeightPos,
                    new int[]{Color.argb(200, 0, 0x50, 0), Color.argb(150, 0, 0x50, 0), Color.argb(35, 0, 0x50, 0)},
                    new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
        }

        // Left x of the current session.
        float sessionLeftX = bounds.left2;

        // upGap and downGap are the price distances mapped onto the upper and lower halves;
        // highPrice and lowPrice hold measureLabels' range ends.
        double upGap = highPrice.subtract(midPrice).doubleValue();
        double downGap = midPrice.subtract(lowPrice).doubleValue();

        // Y of the previous vertex, starting on the base line; it decides colours and connectors,
        // and carries over into the next session.
        float pLineEndPositionY = startHeightPos;
        int yEnd = 0;
        int segmentStart = 0;
        int sessionStart = 0;
        // Set once any vertex becomes nearest; it is not reset per session.
        boolean foundNearest = false;
        int xEnd = 0;
        // Left x of the fill polygon currently open; each closed fill runs back to it along the
        // base line.
        float fillXstart = 0;

        for (int i = 0; i < data.sessionTimes.size(); i++) {
            if (i != 0)
                sessionStart = yEnd;
            yEnd += data.sessionMinutes.get(i).intValue();
            linePath.reset();
            boolean isMoveTo = true;
            // Prices are consumed in time order; xEnd stays on the first entry after this session
            // so the next session resumes there.
            while (xEnd < data.priceTimes.size()
                    && data.priceTimes.get(xEnd).intValue() <= yEnd) {
                int currentTime = data.priceTimes.get(xEnd).intValue();
                double currentPrice = data.prices.get(xEnd).doubleValue();

                // A time going backwards ends the session loop, and later sessions stop at the
                // same entry.
                if (xEnd > 0 && currentTime < data.priceTimes.get(xEnd - 1).intValue())
                    break;

                if (data.priceTimes.get(xEnd).intValue() < sessionStart) {
                    xEnd++;
                    continue;
                }

                // Map the price to y: above the base it scales by upGap over base-to-top, below by
                // downGap over base-to-bottom2. Example: base y 120, top 20, upGap 10: a price 5
                // above the base lands at y 70.
                float lineEndPositionY;
                if (diff == 0) // 代表最高價與更低價是平盤時
                    lineEndPositionY = startHeightPos;
                else if (currentPrice == basePrice3)
                    lineEndPositionY = startHeightPos;
                else if (currentPrice > basePrice3)
                    lineEndPositionY = startHeightPos
                            - (float) ((currentPrice - basePrice3)
                            / (upGap) * (startHeightPos - bounds.top));
                else
                    lineEndPositionY = startHeightPos
                            + (float) ((basePrice3 - currentPrice)
                            / (downGap) * (bounds.bottom2 - startHeightPos));
                // Clamp into clipTop..bottomLimit, the padded price area.
                if (lineEndPositionY < clipTop)
                    lineEndPositionY = clipTop;
                else if (lineEndPositionY > bottomLimit)
                    lineEndPositionY = bottomLimit;

                // First vertex of a session: start the path here, or connect from the session's
                // left edge at the previous y when the first price comes after the session's first
                // minute.
                if (isMoveTo) {
                    fillXstart = (float) (pixelsPerMinute
                            * (data.priceTimes.get(xEnd).intValue() - segmentStart) + sessionLeftX);

                    if (data.priceTimes.get(xEnd).intValue() == segmentStart) // 在第一個不用畫垂直線
                        linePath.moveTo(fillXstart, lineEndPositionY);
                    else { // 若非第一個則需畫垂直線
                        linePath.moveTo(sessionLeftX, pLineEndPositionY);
                        linePath.lineTo(fillXstart, lineEndPositionY);
                        fillXstart = sessionLeftX;
                    }

                    // 判斷是單盤或雙盤模式用的顏色
                    if (this.hasData) {
                        linePaint.setColor(pLineColor);
                    } else {
                        if (currentPrice > basePrice3) {
                            fillPaint.setShader(upGradient);
                            linePaint.setColor(oUpLineColor);
                        } else if (currentPrice < basePrice3) {
                            fillPaint.setShader(downGradient);
                            linePaint.setColor(oDownLineColor);
                        } else { // 如果同一個點比較後前面是大於昨收代表紅色
                            if (pLineEndPositionY < startHeightPos)
                                linePaint.setColor(oUpLineColor);
                            else // 如果同一個點比較後前面是小於昨收代表綠色
                                if (pLineEndPositionY > startHeightPos)
                                    linePaint.setColor(oDownLineColor);
                                else
                                    linePaint.setColor(pLineColor);
                        }
                    }
                    isMoveTo = false;
                }

                float lineEndPositionX;
                // Not the last point of the session: look ahead to the next price to detect
                // crossings of the base line.
                if (xEnd != data.priceTimes.size() - 1
                        && data.priceTimes.get(xEnd + 1).intValue() <= yEnd) {

                    // 如果非最後一個點
                    double nextPrice = data.prices.get(xEnd + 1).doubleValue();
                    float vertexX = (data.priceTimes.get(xEnd).intValue() - segmentStart)
                            * pixelsPerMinute + sessionLeftX;
                    lineEndPositionX = (data.priceTimes.get(xEnd).intValue() - segmentStart)
                            * pixelsPerMinute + sessionLeftX;

                    // 若是在昨收之上
                    if (currentPrice > basePrice3) {
                        if (nextPrice < basePrice3) { // 如果這一點跟下一點不在同一側時
                            linePath.lineTo(vertexX, lineEndPositionY);
                            float nextY;
                            if (diff == 0)
                                nextY = (float) basePrice3;
                            else {
                                float lowerGap = midPrice.subtract(lowPrice).floatValue();
                                nextY = (float) ((basePrice3 - nextPrice) / lowerGap
                                        * (bounds.bottom2 - startHeightPos)) + startHeightPos;
                            }

                            // 這兩點X軸的間距
                            float pointXGap = (data.priceTimes.get(xEnd + 1).intValue()
                                    - data.priceTimes.get(xEnd).intValue()) * pixelsPerMinute;
                            // crossX interpolates linearly on the y offsets from the base.
                            // Example: offsets -30 and +10 over a 4-pixel step put the crossing 3
                            // pixels after the vertex.
                            float yOffset = lineEndPositionY - startHeightPos;
                            // where the segment crosses the base line
                            float crossX = vertexX + pointXGap * Math.abs(yOffset)
                                    / (Math.abs(yOffset) + Math.abs(nextY - startHeightPos));
                            linePath.lineTo(crossX, startHeightPos);

                            // Stroke the line up to the crossing, then close it along the base
                            // back to fillXstart and fill it with the current gradient.
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(linePath, linePaint);

                            linePath.lineTo(fillXstart, startHeightPos);
                            linePath.close();

                            // Fills are skipped in the odd-lot split view when the second price or
                            // spread is shown, and in the hasData style.
                            if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                if (!this.hasData)
                                    canvas.drawPath(linePath, fillPaint);
                            }
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            // Start a new path at the crossing with the other side's colour and
                            // gradient.
                            linePath.reset();
                            linePath.moveTo(crossX, startHeightPos);
                            if (this.hasData) {
                                linePaint.setColor(pLineColor);
                            } else {
                                fillPaint.setShader(downGradient);
                                linePaint.setColor(oDownLineColor);
                            }
                            fillXstart = crossX;
                        } else if (nextPrice == basePrice3) {
                            linePath.lineTo(vertexX, lineEndPositionY);
                            float nextX = vertexX + (data.priceTimes.get(xEnd + 1).intValue()
                                    - data.priceTimes.get(xEnd).intValue()) * pixelsPerMinute;
                            linePath.lineTo(nextX, startHeightPos);
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            if (this.hasData)
                                linePaint.setColor(pLineColor);
                            else
                                linePaint.setColor(oUpLineColor);
                            canvas.drawPath(linePath, linePaint);
                            linePaint.setColor(pLineColor);
                        } else {
                            linePath.lineTo(vertexX, lineEndPositionY);
                            if (this.hasData)
                                linePaint.setColor(pLineColor);
                            else
                                linePaint.setColor(oUpLineColor);
                        }
                        pLineEndPositionY = lineEndPositionY;
                    }
                    // 若在昨收之下
                    else if (currentPrice < basePrice3) {
                        if (nextPrice > basePrice3) { // 如果這一點跟下一點不在同一側時
                            linePath.lineTo(vertexX, lineEndPositionY);
                            float nextY;
                            if (diff == 0)
                                nextY = (float) basePrice3;
                            else {
                                float upperGap = highPrice.subtract(midPrice).floatValue();
                                double percent = (nextPrice - basePrice3) / upperGap;
                                nextY = startHeightPos - (float) ((startHeightPos - bounds.top) * percent);
                            }

                            // 這兩點X軸的間距
                            float pointXGap = (data.priceTimes.get(xEnd + 1).intValue()
                                    - data.priceTimes.get(xEnd).intValue()) * pixelsPerMinute;
                            float yOffset = lineEndPositionY - startHeightPos;
                            // where the segment crosses the base line
                            float crossX = vertexX + pointXGap * Math.abs(yOffset)
                                    / (Math.abs(yOffset) + Math.abs(nextY - startHeightPos));
                            linePath.lineTo(crossX, startHeightPos);

                            this.linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(linePath, linePaint);

                            linePath.lineTo(fillXstart, startHeightPos);
                            linePath.close();

                            if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                if (!this.hasData)
                                    canvas.drawPath(linePath, fillPaint);
                            }
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            linePath.reset();
                            linePath.moveTo(crossX, startHeightPos);
                            if (this.hasData) {
                                linePaint.setColor(pLineColor);
                            } else {
                                fillPaint.setShader(upGradient);
                                linePaint.setColor(oUpLineColor);
                            }
                            fillXstart = crossX;
                        } else if (nextPrice == basePrice3) {
                            linePath.lineTo(vertexX, lineEndPositionY);
                            float nextX = vertexX + (data.priceTimes.get(xEnd + 1).intValue()
                                    - data.priceTimes.get(xEnd).intValue()) * pixelsPerMinute;
                            linePath.lineTo(nextX, startHeightPos);
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            if (this.hasData)
                                linePaint.setColor(pLineColor);
                            else
                                linePaint.setColor(oDownLineColor);
                            canvas.drawPath(linePath, linePaint);
                            linePaint.setColor(pLineColor);
                        } else {
                            linePath.lineTo(vertexX, lineEndPositionY);
                            if (this.hasData)
                                linePaint.setColor(pLineColor);
                            else
                                linePaint.setColor(oDownLineColor);
                        }
                        pLineEndPositionY = lineEndPositionY;
                    } else
                    // 如果正好等於昨收則自動做連線動作
                    {
                        // Point on the base: the open fill closes on the side where the previous
                        // vertex lay, then a new path starts on the base line coloured for the
                        // side of the next price.
                        if (nextPrice > basePrice3) {
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            if (pLineEndPositionY > startHeightPos) {
                                linePath.lineTo(fillXstart, startHeightPos);
                                linePath.close();
                                if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                    if (!this.hasData) {
                                        fillPaint.setShader(downGradient);
                                        canvas.drawPath(linePath, fillPaint);
                                    }
                                }
                                fillXstart = vertexX;
                            } else if (!(pLineEndPositionY < startHeightPos)) {
                                canvas.drawPath(linePath, linePaint);
                            } else {
                                linePath.lineTo(fillXstart, startHeightPos);
                                linePath.close();
                                if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                    if (!this.hasData) {
                                        fillPaint.setShader(upGradient);
                                        canvas.drawPath(linePath, fillPaint);
                                    }
                                }
                                fillXstart = vertexX;
                            }
                            linePath.reset();
                            linePath.moveTo(vertexX, startHeightPos);
                            if (this.hasData) {
                                linePaint.setColor(pLineColor);
                            } else {
                                linePaint.setColor(oUpLineColor);
                                fillPaint.setShader(upGradient);
                            }
                        } else if (nextPrice < basePrice3) {
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            if (pLineEndPositionY > startHeightPos) {
                                linePath.lineTo(fillXstart, startHeightPos);
                                linePath.close();
                                if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                    if (!this.hasData) {
                                        fillPaint.setShader(downGradient);
                                        canvas.drawPath(linePath, fillPaint);
                                    }
                                }
                                fillXstart = vertexX;
                            } else if (!(pLineEndPositionY < startHeightPos)) {
                                canvas.drawPath(linePath, linePaint);
                            } else {
                                linePath.lineTo(fillXstart, startHeightPos);
                                linePath.close();
                                if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                    if (!this.hasData) {
                                        fillPaint.setShader(upGradient);
                                        canvas.drawPath(linePath, fillPaint);
                                    }
                                }
                                fillXstart = vertexX;
                            }
                            linePath.reset();
                            linePath.moveTo(vertexX, startHeightPos);
                            if (this.hasData) {
                                linePaint.setColor(pLineColor);
                            } else {
                                linePaint.setColor(oDownLineColor);
                                fillPaint.setShader(downGradient);
                            }
                        } else if (pLineEndPositionY > startHeightPos) {
                            linePath.lineTo(fillXstart, startHeightPos);
                            linePath.close();

                            if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                if (!this.hasData) {
                                    fillPaint.setShader(downGradient);
                                    canvas.drawPath(linePath, fillPaint);
                                }
                            }

                            linePath.reset();
                            linePath.moveTo(vertexX, startHeightPos);
                            linePath.lineTo((data.priceTimes.get(xEnd + 1).intValue()
                                    - data.priceTimes.get(xEnd).intValue()) * pixelsPerMinute + vertexX,
                                    startHeightPos);
                            fillXstart = vertexX;
                        } else if (!(pLineEndPositionY < startHeightPos)) {
                            linePath.lineTo(vertexX + (data.priceTimes.get(xEnd + 1).intValue()
                                    - data.priceTimes.get(xEnd).intValue()) * pixelsPerMinute,
                                    startHeightPos);
                            linePaint.setColor(pLineColor);
                        } else {
                            linePath.lineTo(fillXstart, startHeightPos);
                            linePath.close();

                            if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                                if (!this.hasData) {
                                    fillPaint.setShader(upGradient);
                                    canvas.drawPath(linePath, fillPaint);
                                }
                            }

                            linePath.reset();
                            linePath.moveTo(vertexX, startHeightPos);
                            linePath.lineTo((data.priceTimes.get(xEnd + 1).intValue()
                                    - data.priceTimes.get(xEnd).intValue()) * pixelsPerMinute + vertexX,
                                    startHeightPos);
                            fillXstart = vertexX;
                        }
                        pLineEndPositionY = startHeightPos;
                    }
                } else {
                    // last vertex of this session
                    float vertexX = (data.priceTimes.get(xEnd).intValue() - segmentStart)
                            * pixelsPerMinute + sessionLeftX;
                    lineEndPositionX = (data.priceTimes.get(xEnd).intValue() - segmentStart)
                            * pixelsPerMinute + sessionLeftX;

                    // Stroke to the last vertex, then close the outline half a minute right on the
                    // base and back to fillXstart, and fill it.
                    linePath.lineTo(vertexX, lineEndPositionY);
                    if (this.hasData) {
                        linePaint.setColor(pLineColor);
                    } else {
                        // Colour by side, using the previous vertex when this one lies exactly on
                        // the base.
                        if (lineEndPositionY < startHeightPos)
                            linePaint.setColor(oUpLineColor);
                        else if (lineEndPositionY > startHeightPos)
                            linePaint.setColor(oDownLineColor);
                        else if (pLineEndPositionY < startHeightPos)
                            linePaint.setColor(oUpLineColor);
                        else
                            if (pLineEndPositionY > startHeightPos)
                                linePaint.setColor(oDownLineColor);
                            else
                                linePaint.setColor(pLineColor);
                    }

                    canvas.drawPath(linePath, linePaint);

                    linePath.lineTo(pixelsPerMinute / 2 + vertexX, startHeightPos);
                    linePath.lineTo(vertexX, startHeightPos);
                    linePath.lineTo(fillXstart, startHeightPos);
                    linePath.close();

                    if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                        if (!this.hasData)
                            canvas.drawPath(linePath, fillPaint);
                    }
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePath.reset();

                    pLineEndPositionY = lineEndPositionY;
                }

                // Hover vertex: record its position and label text. The text is the minute label
                // when its hoverValues entry is 0 and data.hoverLabel otherwise; a failed lookup
                // falls back to the minute label.
                if (data.hoverPosition != -1 && currentTime == data.hoverPosition) {
                    this.chartLeft = lineEndPositionX;
                    this.chartTop = lineEndPositionY;

                    try {
                        if (data.hoverValues.get(xEnd).doubleValue() == 0) {
                            this.hoverTime = data.timeLabels.get(xEnd);
                        } else {
                            this.hoverTime = data.hoverLabel;
                        }
                    } catch (Exception e) {
                        this.hoverTime = data.timeLabels.get(xEnd);
                    }

                    // axisX is the hover value's y, mapped with the same rule as the vertices.
                    double cur = data.hoverValues.get(xEnd).doubleValue();
                    if (diff == 0) // 代表最高價與更低價是平盤時
                        this.axisX = (float) (basePrice3);
                    else if (cur == basePrice3)
                        this.axisX = startHeightPos;
                    else if (cur > basePrice3)
                        this.axisX = startHeightPos
                                - (float) ((startHeightPos - bounds.top)
                                * ((cur - basePrice3) / upGap));
                    else
                        this.axisX = startHeightPos
                                + (float) ((basePrice3 - cur)
                                / (downGap) * (bounds.bottom2 - startHeightPos));
                }

                // Focus vertex: the same as the hover case, writing chartBottom, cursorVolumeY,
                // the text centerY and cursorTimeY.
                if (data.focusPosition != -1 && currentTime == data.focusPosition) {
                    this.chartBottom = lineEndPositionX;
                    this.cursorVolumeY = lineEndPositionY;

                    try {
                        if (data.focusValues.get(xEnd).doubleValue() == 0) {
                            this.centerY = data.timeLabels.get(xEnd);
                        } else {
                            this.centerY = data.focusLabel;
                        }
                    } catch (Exception e) {
                        this.centerY = data.timeLabels.get(xEnd);
                    }

                    double cur = data.focusValues.get(xEnd).doubleValue();
                    if (diff == 0) // 代表最高價與更低價是平盤時
                        this.cursorTimeY = (float) (basePrice3);
                    else if (cur == basePrice3)
                        this.cursorTimeY = startHeightPos;
                    else if (cur > basePrice3)
                        this.cursorTimeY = startHeightPos
                                - (float) ((cur - basePrice3)
                                / (upGap) * (startHeightPos - bounds.top));
                    else
                        this.cursorTimeY = startHeightPos
                                + (float) ((basePrice3 - cur)
                                / (downGap) * (bounds.bottom2 - startHeightPos));
                }

                // Nearest-vertex test: "<=" lets a later vertex at the same distance win. The
                // winner's index, y and x go to mainIndex, borderWidth and lineX.
                float offset = Math.abs(lineEndPositionX - priceLinePos);
                if ((offset <= nearestDistance)
                        || (nearestDistance < 0.0F)) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:"
                                + priceLinePos);
                        Log.d("DiagramNC", "VertexPosition:"
                                + lineEndPositionX);
                    }
                    mainIndex = xEnd;

                    borderWidth = lineEndPositionY;
                    lineX = lineEndPositionX;
                    nearestDistance = Math.abs(lineEndPositionX
                            - priceLinePos);
                    foundNearest = true;
                }
                xEnd++;
            }
            // If no vertex has been nearest by the end of this session, clear the main selection
            // and the axis tag.
            if (!foundNearest) {
                mainIndex = -1;

                borderWidth = -1;
            }
            // Advance the session's left x by its width.
            sessionLeftX = data.sessionMinutes.get(i).intValue() * pixelsPerMinute
                    + sessionLeftX;

            // gap between this session and the next one
            if (i < data.sessionCount - 1) {
                int nowHour, nowMinute;
                int afterHour, afterMinute;
                nowHour = Integer.parseInt((data.sessionTimes.get(i))
                        .substring(4, 6));
                nowMinute = Integer.parseInt(data.sessionTimes.get(i)
                        .substring(6, 8));
                afterHour = Integer.parseInt((data.sessionTimes.get(i + 1))
                        .substring(0, 2));
                afterMinute = Integer.parseInt((data.sessionTimes.get(i + 1))
                        .substring(2, 4));

                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + nowHour + " = NowMinute:"
                            + nowMinute);
                    Log.d("DiagramNC", "AfterHour:" + afterHour
                            + " = AfterMinute:" + afterMinute);
                }

                // Gap minutes between sessions, wrapped past midnight as in drawTimeLines.
                int time = ((afterHour - nowHour) * 60) + afterMinute
                        - nowMinute;

                if (time < 0)
                    time += 1440;

                if (data.sessionGap == -1) {
                    sessionLeftX = sessionLeftX
                            + (time * (float) pixelsPerMinute);
                }
                else if (data.sessionGap > 0)
                    sessionLeftX = sessionLeftX + data.sessionGap;

                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + time);
                }

                // segmentStart is the next session's first minute on the continuous scale, so its
                // points start at its own left edge.
                segmentStart = yEnd + time;
                yEnd = segmentStart;
            }
        }
        if (DEBUG)
            Log.i("DiagramNC",
                    "--------------------EndDrawPriceVertex--------------------");
    }

    /**
     * Draws the crosshair: the vertical query line, a price tag on the axis and the info box.
     * isLongPeriod is mainIndex < 0 and isNoTradePeriod is nearestLineIndex < 0, as onDraw passes
     * them; they choose which series supplies time and price.
     */
    private void drawQueryPriceLine(Canvas canvas, boolean isLongPeriod, boolean isNoTradePeriod) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawQueryPriceLine--------------------");
        }
        this.linePaint.reset();
        this.linePaint.setStrokeWidth(this.lineWidth);
        this.linePaint.setColor(-18944);
        this.linePaint.setStyle(Paint.Style.FILL);

        // Snap to the nearest main vertex when one was found, else use the raw touch x.
        if (lineX > 0.0F) {
            canvas.drawLine(lineX, clipTop, lineX, bottomLimit, linePaint);
        } else {
            canvas.drawLine(priceLinePos, clipTop, priceLinePos, bottomLimit, linePaint);
        }

        // The line continues through the volume part when volume is drawn outside.
        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {
            if (lineX > 0.0F) {
                canvas.drawLine(lineX, volumeBounds.top, lineX, volumeBounds.bottom2, linePaint);
            } else {
                canvas.drawLine(priceLinePos, volumeBounds.top, priceLinePos, volumeBounds.bottom2, linePaint);
            }
        }
        // The box is drawn only when the chosen index is below its series' timeOffsets size.
        if (!hasNearest && mainIndex < data.timeOffsets.size() || hasNearest && nearestLineIndex < subData.timeOffsets.size()) {
            if (DEBUG) {
                Log.i("DiagramNC", "QueryPriceLineIndex:" + mainIndex);
            }
            double price;
            int timeMinute;
            // Neither series near: no time or price. Only the second series near: its minute and
            // no price. Otherwise the main vertex supplies both.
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

            // Centre of the price area; the box goes in the half opposite the query line and is
            // centred vertically on boundCenterY.
            float boundCenterX = (bounds.right + bounds.left2) / 2.0F;
            float boundCenterY = (bounds.top + bounds.bottom2) / 2.0F;

            // Price tag on the axis
            if (borderWidth >= 0.0F) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.BLACK);

                // Horizontal line at the nearest vertex y, then a filled tag with the price in the
                // left label column.
                canvas.drawLine(bounds.left2, borderWidth, bounds.barLeft, borderWidth, linePaint);

                linePaint.setColor(-18944);

                if (showPriceDetail()) {
                    String value = isLongPeriod ? "--" : data.priceTexts.get(mainIndex);

                    if (fitPriceText) {
                        TextDrawer.measureText(PriceFormatter.format(stockItem.code, value), stockItem, textSize, textPaint, textMetrics, null);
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
            // Clock time = first session start + timeMinute. Example: start 08:45 and timeMinute
            // 100 give hour 9 and minute 85, carried to 10:25; hours wrap at 24.
            hour += timeMinute / 60;
            minute += timeMinute % 60;
            if (minute >= 60) {
                hour++;
                minute -= 60;
            }
            if (hour >= 24) {
                hour -= 24;
            }

            // halfHeight, half the height of "時", is the spacing unit for rows and padding;
            // labelWidth is the width of the row captions.
            textPaint.getTextBounds("時", 0, 1, textBounds);
            float halfHeight = textBounds.height() / 2;
            float charWidth = textBounds.width();
            if (isOddSplit) {
                textPaint.getTextBounds("零(量) : ", 0, 7, textBounds);
            } else {
                textPaint.getTextBounds("時 : ", 0, 4, textBounds);
            }
            float labelWidth = textBounds.width();

            // priceLabel here holds the time text shown in the first row.
            if (isLongPeriod && isNoTradePeriod) {
                priceLabel = "--:--";
                textPaint.getTextBounds("00:00", 0, 5, textBounds);
            } else {
                String time = String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
                priceLabel = time;
                textPaint.getTextBounds(time, 0, time.length(), textBounds);
            }
            int contentWidth = textBounds.width();
            int rowHeight = textBounds.height();

            // Content width starts at the time text and grows to fit the price, difference and
            // volume texts.
            String priceValue = isLongPeriod ? "--" : data.priceTexts.get(mainIndex);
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
                priceHeight = textMetrics.height > rowHeight ? (float) textMetrics.height : rowHeight;
            } else {
                // The longer of the price text and the average-price text, by character count,
                // sizes the column when averages are shown.
                String widest;
                if (isReady) {
                    ArrayList<String> averages = data.averagePriceTexts;
                    if (averages != null && !averages.isEmpty()) {
                        if (data.averagePriceTexts.size() - 1 >= mainIndex && !TextUtils.isEmpty(data.averagePriceTexts.get(mainIndex)) && !data.averagePriceTexts.get(mainIndex).equals("0")) {
                            widest = data.averagePriceTexts.get(mainIndex);
                        } else {
                            widest = "--";
                        }
                    } else {
                        widest = "--";
                    }
                } else {
                    widest = "";
                }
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
            // Difference from midPrice: above gives direction 1 and red, below gives 2 and green,
            // equal or a zero price gives "--". The odd-lot split appends the percent. Example:
            // 102 over 100 shows 2 and "(2.00%)".
            if (showPriceDetail()) {
                String current = isLongPeriod ? "0" : data.priceTexts.get(mainIndex);

                BigDecimal priceDiff = new BigDecimal(current);
                if (priceDiff.compareTo(midPrice) > 0) {
                    diffLabel = PriceFormatter.format(stockItem.code, priceDiff.subtract(midPrice).toPlainString());
                    if (isOddSplit) {
                        diffLabel = diffLabel + "(" + priceDiff.subtract(midPrice).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }
                    colorRate = Color.RED;
                    direction = 1;
                } else if (priceDiff.compareTo(midPrice) < 0 && priceDiff.compareTo(BigDecimal.ZERO) != 0) {
                    diffLabel = PriceFormatter.format(stockItem.code, midPrice.subtract(priceDiff).toPlainString());
                    if (isOddSplit) {
                        diffLabel = diffLabel + "(" + midPrice.subtract(priceDiff).divide(midPrice, 4, BigDecimal.ROUND_DOWN).multiply(percentBase).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }
                    colorRate = Color.GREEN;
                    direction = 2;
                } else {
                    diffLabel = "--";
                    colorRate = Color.YELLOW;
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
                colorRate = Color.WHITE;
                direction = 0;
                diffHeight = 0.0F;
            }

            // Box height per layout in row and halfHeight units. Example: rowHeight 12, halfHeight
            // 6, volume shown without fitting or averages: 4×12 + 5×6 = 78, plus 12×7/4 = 21,
            // total 99.
            float boxHeight;
            int extraHeight;
            if (data.hasVolume && (true == showPriceDetail())) {
                if (isLongPeriod) {
                    volumeLabel = "--";
                } else {
                    volumeLabel = data.volumes.get(mainIndex) == 0 ? "--" : PriceFormatter.formatVolume(getContext(), stockItem.code, String.valueOf(data.volumes.get(mainIndex).longValue()));
                }
                textPaint.getTextBounds(volumeLabel, 0, volumeLabel.length(), textBounds);
                if (textBounds.width() > contentWidth) {
                    contentWidth = textBounds.width();
                }
                if (fitPriceText) {
                    boxHeight = rowHeight * 2 + priceHeight + diffHeight + halfHeight * 5.0F;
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
            // The box's vertical centre is the price area's centre; horizontally it is centred in
            // the half away from the query line. Example: left 40, right 440, line at 100: centre
            // 240, box centre 340.
            float boxTop = boundCenterY - totalHeight / 2.0F;
            float boxCenterX;
            if (priceLinePos < boundCenterX) {
                boxCenterX = (boundCenterX + bounds.right) / 2.0F;
            } else {
                boxCenterX = (bounds.left + boundCenterX) / 2.0F;
            }
            float textAreaWidth = contentWidth;
            float fullWidth = textAreaWidth + labelWidth;
            float halfWidth = fullWidth / 2.0F;
            float quarterLabel = labelWidth / 4.0F;
            float boxLeft = boxCenterX - halfWidth - quarterLabel;
            // labelBox records the box in the ChartRect corner fields for the close-tap hit test.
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
            // The drawn frame adds a row gap to the text width; it is filled black, then outlined
            // in white.
            float halfFrame = (fullWidth + rowGap) / 2.0F;
            float frameLeft = boxCenterX - halfFrame;
            float frameRight = boxCenterX + halfFrame;
            canvas.drawRect(frameLeft, boxTop, frameRight, boxBottom, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            canvas.drawRect(frameLeft, boxTop, frameRight, boxBottom, linePaint);

            // Odd-lot split layouts: captions go through gridPaint centred, values start at
            // valueX. Four layouts cover price only, with second price, with spread, and with
            // both.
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
                textPaint.setColor(Color.WHITE);
                // Neither second price nor spread: time, price, arrow with difference, volume and
                // the close row.
                if (!hasAuxPrice && !hasOddDown) {
                    float secondRowBase = boxTop + rowHeight * 2;
                    float secondRowY = secondRowBase + rowGap;
                    canvas.drawText("價: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(Color.WHITE);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(Color.RED);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(Color.GREEN);
                    else
                        textPaint.setColor(Color.YELLOW);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    textPaint.setTextSize(textSize);
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    if (isLongPeriod) {
                        linePaint.setColor(Color.YELLOW);
                        float threeHalf = halfHeight * 3.0F;
                        canvas.drawCircle(textLeft + halfHeight + halfLabel, secondRowBase + threeHalf + halfHeight, halfHeight, linePaint);
                        textPaint.setColor(Color.WHITE);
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
                    textPaint.setColor(Color.WHITE);
                    float fourthRowBase = boxTop + rowHeight * 4;
                    float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                    canvas.drawText("量(股): ", labelX, fourthRowY, gridPaint);
                    textPaint.setColor(Color.YELLOW);
                    canvas.drawText(volumeLabel, valueX, fourthRowY, textPaint);

                    textPaint.setColor(-10263709);
                    float lineY = fourthRowBase + halfHeight * 5.0F;
                    canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                    textPaint.setTextSize(textSize - 2.0F);
                    canvas.drawText("關閉", boxCenterX - (textAreaWidth + labelWidth * 3.0F / 2.0F) / 5.0F,
                            fourthRowBase + rowHeight * 7 / 4 + halfHeight * 17.0F / 4.0F, textPaint);

                } else if (hasAuxPrice && !hasOddDown) {
                    // Second price shown: odd-lot price, odd-lot volume and the whole-lot price at
                    // the same minute.
                    float secondRowY = boxTop + rowHeight * 2 + rowGap;
                    canvas.drawText("零: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(Color.WHITE);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(Color.RED);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(Color.GREEN);
                    else
                        textPaint.setColor(Color.YELLOW);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.WHITE);
                    float thirdRowY = boxTop + rowHeight * 3 + halfHeight * 3.0F;
                    canvas.drawText("零(量): ", labelX, thirdRowY, gridPaint);
                    textPaint.setColor(Color.YELLOW);
                    canvas.drawText(volumeLabel, valueX, thirdRowY, textPaint);

                    float fourthRowBase = boxTop + rowHeight * 4;
                    float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                    canvas.drawText("整: ", labelX, fourthRowY, gridPaint);
                    int wholeIndex;
                    if (isNoTradePeriod) {
                        textPaint.setColor(Color.WHITE);
                        wholeIndex = -1;
                    } else {
                        // Find the whole-lot entry at the same minute
                        wholeIndex = -1;
                        // subData.timeOffsets is scanned in order, and the scan stops at the first
                        // larger offset, which assumes ascending offsets. A match sets wholeIndex;
                        // without one the row shows "--".
                        if (timeMinute >= 0) {
                            for (int index = 0; index < subData.timeOffsets.size(); index++) {
                                int offset = subData.timeOffsets.get(index).intValue();
                                if (offset == timeMinute) {
                                    wholeIndex = index;
                                    break;
                                }
                                if (offset > timeMinute) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }
                        if (wholeIndex >= 0) {
                            double wholePrice = subData.prices.get(wholeIndex).doubleValue();
                            if (wholePrice > midPrice.floatValue())
                                textPaint.setColor(Color.RED);
                            else if (wholePrice < midPrice.floatValue())
                                textPaint.setColor(Color.GREEN);
                            else
                                textPaint.setColor(Color.YELLOW);
                        }
                    }

                    textPaint.setTextSize(textSize);
                    // The whole-lot price shows only when a matching minute was found in subData.
                    if (!isNoTradePeriod && nearestLineIndex != -1 && mainIndex < subData.priceTexts.size() && wholeIndex >= 0) {
                        canvas.drawText(PriceFormatter.format(stockItem.code, subData.priceTexts.get(wholeIndex)), valueX, fourthRowY, textPaint);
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
                    // Spread shown: odd-lot price, then the spread from data.priceDiffs coloured
                    // by its sign.
                    float secondRowY = boxTop + rowHeight * 2 + rowGap;
                    canvas.drawText("零: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(Color.WHITE);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(Color.RED);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(Color.GREEN);
                    else
                        textPaint.setColor(Color.YELLOW);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    float thirdRowY = boxTop + rowHeight * 3 + halfHeight * 3.0F;
                    canvas.drawText("價差: ", labelX, thirdRowY, gridPaint);
                    double priceDiffValue;
                    if (!isLongPeriod && data != null && data.priceDiffs != null) {
                        ArrayList<Double> diffs = data.priceDiffs;
                        priceDiffValue = diffs.get(mainIndex).doubleValue();
                        if (priceDiffValue > 0.0)
                            textPaint.setColor(Color.RED);
                        else if (priceDiffValue < 0.0)
                            textPaint.setColor(Color.GREEN);
                        else
                            textPaint.setColor(Color.YELLOW);
                    } else {
                        textPaint.setColor(Color.WHITE);
                        priceDiffValue = 0.0;
                    }

                    textPaint.setTextSize(textSize);
                    if (mainIndex < data.priceTexts.size() && !isLongPeriod && data != null && data.priceDiffTexts != null && mainIndex >= 0) {
                        canvas.drawText(priceDiffValue > 0.0 ? "+" + data.priceDiffTexts.get(mainIndex) : data.priceDiffTexts.get(mainIndex), valueX, thirdRowY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, thirdRowY, textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);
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
                    // Both shown: odd-lot price, whole-lot price at the same minute and the
                    // spread.
                    float secondRowY = boxTop + rowHeight * 2 + rowGap;
                    canvas.drawText("零: ", labelX, secondRowY, gridPaint);
                    if (isLongPeriod)
                        textPaint.setColor(Color.WHITE);
                    else if (price > midPrice.floatValue())
                        textPaint.setColor(Color.RED);
                    else if (price < midPrice.floatValue())
                        textPaint.setColor(Color.GREEN);
                    else
                        textPaint.setColor(Color.YELLOW);

                    textPaint.setTextSize(textSize);
                    canvas.drawText(priceText, valueX, secondRowY, textPaint);

                    float thirdRowY = boxTop + rowHeight * 3 + halfHeight * 3.0F;
                    canvas.drawText("整: ", labelX, thirdRowY, gridPaint);
                    int wholeIndex;
                    if (isNoTradePeriod) {
                        textPaint.setColor(Color.WHITE);
                        wholeIndex = -1;
                    } else {
                        // Find the whole-lot entry at the same minute
                        wholeIndex = -1;
                        // Same minute lookup as in the layout with the auxiliary price; the row
                        // shows a value only when wholeIndex is found.
                        if (timeMinute >= 0) {
                            for (int index = 0; index < subData.timeOffsets.size(); index++) {
                                int offset = subData.timeOffsets.get(index).intValue();
                                if (offset == timeMinute) {
                                    wholeIndex = index;
                                    break;
                                }
                                if (offset > timeMinute) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }
                        if (wholeIndex >= 0) {
                            double wholePrice = subData.prices.get(wholeIndex).doubleValue();
                            if (wholePrice > midPrice.floatValue())
                                textPaint.setColor(Color.RED);
                            else if (wholePrice < midPrice.floatValue())
                                textPaint.setColor(Color.GREEN);
                            else
                                textPaint.setColor(Color.YELLOW);
                        }
                    }

                    textPaint.setTextSize(textSize);
                    if (!isNoTradePeriod && nearestLineIndex != -1 && nearestLineIndex < subData.priceTexts.size() && wholeIndex >= 0) {
                        canvas.drawText(PriceFormatter.format(stockItem.code, subData.priceTexts.get(wholeIndex)), valueX, thirdRowY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, thirdRowY, textPaint);
                    }

                    float fourthRowBase = boxTop + rowHeight * 4;
                    float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                    canvas.drawText("價差: ", labelX, fourthRowY, gridPaint);
                    double priceDiffValue;
                    if (isLongPeriod) {
                        textPaint.setColor(Color.WHITE);
                        priceDiffValue = 0.0;
                    } else {
                        priceDiffValue = data.priceDiffs.get(mainIndex).doubleValue();
                        if (priceDiffValue > 0.0)
                            textPaint.setColor(Color.RED);
                        else if (priceDiffValue < 0.0)
                            textPaint.setColor(Color.GREEN);
                        else
                            textPaint.setColor(Color.YELLOW);
                    }

                    textPaint.setTextSize(textSize);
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
                // Normal layout: time, price, arrow with difference, then volume and average rows
                // when volume is shown.
                textPaint.setTextSize(textSize);
                float textLeft = frameLeft + halfHeight;
                float rowHeightF = rowHeight;
                float firstRowY = boxTop + halfHeight + rowHeightF;
                canvas.drawText("時: ", textLeft, firstRowY, textPaint);
                textPaint.setColor(-949209);
                float valueX = textLeft + labelWidth;
                canvas.drawText(priceLabel, valueX, firstRowY, textPaint);

                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);
                if (fitPriceText) {
                    canvas.drawText("價: ", textLeft, boxTop + rowHeightF + priceHeight + rowGap, textPaint);
                } else {
                    canvas.drawText("價: ", textLeft, boxTop + rowHeight * 2 + rowGap, textPaint);
                }
                if (isLongPeriod)
                    textPaint.setColor(Color.WHITE);
                else if (price > midPrice.floatValue())
                    textPaint.setColor(Color.RED);
                else if (price < midPrice.floatValue())
                    textPaint.setColor(Color.GREEN);
                else
                    textPaint.setColor(Color.YELLOW);

                textPaint.setTextSize(textSize);
                if (fitPriceText) {
                    // With fitting, the price and difference are drawn into boxes of their
                    // measured heights, so the rows below shift by those heights.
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
                        linePaint.setColor(Color.YELLOW);
                        float threeHalf = halfHeight * 3.0F;
                        canvas.drawCircle(textLeft + halfHeight, boxTop + rowHeight * 2 + threeHalf + halfHeight, halfHeight, linePaint);
                        textPaint.setColor(Color.WHITE);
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
                        textPaint.setColor(Color.WHITE);
                        float diffBottom = boxTop + rowHeightF + priceHeight + diffHeight;
                        float volumeBase = diffBottom + rowHeightF;
                        float volumeY = halfHeight * 4.0F + volumeBase;
                        canvas.drawText("量: ", textLeft, volumeY, textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(volumeLabel, valueX, volumeY, textPaint);
                        textPaint.setColor(-10263709);
                        float lineY = volumeBase + halfHeight * 5.0F;
                        canvas.drawLine(boxLeft, lineY, boxRight, lineY, textPaint);
                        textPaint.setTextSize(textSize - 2.0F);
                        canvas.drawText("關閉 ", (frameRight + frameLeft) / 2.0F - charWidth, diffBottom + rowHeight * 7 / 4 + halfHeight * 6.0F,
                                textPaint);
                    } else {
                        textPaint.setColor(Color.WHITE);
                        float fourthRowBase = boxTop + rowHeight * 4;
                        float fourthRowY = halfHeight * 4.0F + fourthRowBase;
                        canvas.drawText("量: ", textLeft, fourthRowY, textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(volumeLabel, valueX, fourthRowY, textPaint);

                        // isReady adds the average row; the box height computed above already has
                        // room for it.
                        if (isReady) {
                            textPaint.setColor(Color.WHITE);
                            float fifthRowBase = boxTop + rowHeight * 5;
                            float fifthRowY = halfHeight * 5.0F + fifthRowBase;
                            canvas.drawText("均: ", textLeft, fifthRowY, textPaint);

                            ArrayList<String> averages = data.averagePriceTexts;
                            if (averages != null && !averages.isEmpty()) {
                                if (data.averagePriceTexts.size() - 1 >= mainIndex && !TextUtils.isEmpty(data.averagePriceTexts.get(mainIndex)) && !data.averagePriceTexts.get(mainIndex).equals("0")) {
                                    canvas.drawText(data.averagePriceTexts.get(mainIndex), valueX, fifthRowY, textPaint);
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

    /**
     * Draws signed bars around the middle of bounds: positive values rise from the middle, scaled
     * by avgAmount; negative values go below it, scaled by lastDealAmount. onDraw calls it only
     * with volume outside, volume data and quote mode on.
     */
    private void drawVolume(Canvas canvas) {
        if (DEBUG)
            Log.i("DiagramNC", "--------------------StartDrawSpreadVertex--------------------");
        // Both scales serve as divisors, so a missing scale or one equal to the zero basePrice
        // ends the call.
        if (avgAmount == null || lastDealAmount == null || avgAmount.equals(basePrice) || lastDealAmount.equals(basePrice))
            return;
        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);
        float upperScale = avgAmount.floatValue();
        float lowerScale = lastDealAmount.floatValue();
        float top = bounds.top;
        float bottom = bounds.bottom2;
        float middle = top + ((bottom - top) / 2.0f);
        float x = bounds.left2;
        int nextNewMin = 0;
        int nextBarIndex = 0;
        int nowMin = 0;
        for (int nextAddMinIndex = 0; nextAddMinIndex < this.data.sessionTimes.size(); nextAddMinIndex++) {
            nowMin += this.data.sessionMinutes.get(nextAddMinIndex).intValue();
            // Bars are consumed in order, so times must be ascending. The loop stops at the first
            // entry past the session's last minute and resumes from it in the next session.
            while (nextBarIndex < this.data.times.size() && this.data.times.get(nextBarIndex).intValue() <= nowMin) {
                double value = this.data.volumes.get(nextBarIndex).doubleValue();
                if (value > 0.0d) {
                    // Bar centred on its minute, 2.4 minutes wide. Example: upperScale 200, value
                    // 50 and a half height of 100 give a bar 25 pixels tall.
                    float centerX = x + (this.data.times.get(nextBarIndex).intValue() - nextNewMin) * this.pixelsPerMinute;
                    linePaint.setColor(-9106676);
                    linePaint.setStyle(Paint.Style.FILL);
                    float step = this.pixelsPerMinute;
                    canvas.drawRect(centerX - (step * 1.2f), middle - ((((float) value) / upperScale) * (middle - top)), centerX + (step * 1.2f), middle, linePaint);
                } else if (value < 0.0d) {
                    float centerX = x + (this.data.times.get(nextBarIndex).intValue() - nextNewMin) * this.pixelsPerMinute;
                    linePaint.setColor(-16163060);
                    linePaint.setStyle(Paint.Style.FILL);
                    float step = this.pixelsPerMinute;
                    canvas.drawRect(centerX - (1.2f * step), middle, centerX + (step * 1.2f), middle + ((((float) value) / lowerScale) * (bottom - middle)), linePaint);
                }
                nextBarIndex++;
            }
            x += this.data.sessionMinutes.get(nextAddMinIndex).intValue() * this.pixelsPerMinute;
            // sessionCount counts the sessions that are followed by a gap. sessionTimes entries need at least 8
            // characters or substring throws.
            if (nextAddMinIndex < this.data.sessionCount - 1) {
                int nowHour = Integer.parseInt(this.data.sessionTimes.get(nextAddMinIndex).substring(4, 6));
                int nowMinute = Integer.parseInt(this.data.sessionTimes.get(nextAddMinIndex).substring(6, 8));
                int afterHour = Integer.parseInt(this.data.sessionTimes.get(nextAddMinIndex + 1).substring(0, 2));
                int afterMinute = Integer.parseInt(this.data.sessionTimes.get(nextAddMinIndex + 1).substring(2, 4));
                int range = ((afterHour - nowHour) * 60) + afterMinute;
                int gapMinutes = range - nowMinute;
                if (gapMinutes < 0) {
                    gapMinutes += 1440;
                }
                // sessionGap picks the gap width. At -1 the gap is gapMinutes wide, a positive value is
                // a fixed pixel gap, and 0 adds none. nowMin grows by gapMinutes in every case, so times
                // keeps counting gap minutes.
                int sessionGap = this.data.sessionGap;
                if (sessionGap == -1) {
                    x += gapMinutes * this.pixelsPerMinute;
                } else if (sessionGap > 0) {
                    x += sessionGap;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + gapMinutes);
                }
                nowMin += gapMinutes;
                // nextNewMin becomes the first minute of the next session, so a bar's x is the
                // session's left x + (times - nextNewMin) * pixelsPerMinute.
                nextNewMin = nowMin;
            }
        }
        if (DEBUG)
            Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");
    }

    /**
     * Draws the second series like drawPriceVertices: a line around basePrice3 with gradient fills
     * split at base-line crossings. It also continues the nearest-vertex search so the crosshair
     * can pick a second-series point.
     */
    private void drawPriceCurve(Canvas canvas, int type)
    {
        if (DEBUG)
            Log.i("DiagramNC", "--------------------StartDrawSubPriceVertex--------------------");

        Bounds area = bounds;
        float bottom = area.bottom2;
        float top = area.top;
        float height = bottom - top;
        float half = height / 2.0F;
        float middle = top + half;

        NCData sub = null;

        int lineColor1;
        int lineColor2;
        int lineColor3;
        // Line colours: type 1 uses one colour for every side, type 0 one grey, and other types
        // red, green and yellow for up, down and flat.
        if (type != 0) {
            if (type == 1) {
                NCData candidate = subData;
                // Type 1 returns early without a second series or its times.
                if (candidate == null)
                    return;

                ArrayList<Integer> t = candidate.times;
                if (t == null || t.size() == 0)
                    return;

                sub = subData;
                lineColor1 = -1658544;
                lineColor2 = lineColor1;
                lineColor3 = lineColor2;
            } else {
                lineColor1 = Color.RED;
                lineColor3 = Color.YELLOW;
                lineColor2 = Color.GREEN;
            }
        } else {
            lineColor1 = -8946047;
            lineColor2 = lineColor1;
            lineColor3 = lineColor2;
        }

        // Range from upperPrice to lowPrice; zero means every price collapses to one y.
        double priceRange = upperPrice.subtract(lowPrice).doubleValue();
        linePath.reset();
        linePaint.reset();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        double upperPoint = 0.0;
        double bottomPoint = 0.0;

        // Finds the largest rise (upperPoint, at least 0) and fall (bottomPoint, at most 0) of
        // data.prices from basePrice3. Each stays 0 when no point lies on that side.
        for (int i = 0; i < data.prices.size(); i++) {
            double newPoint = data.prices.get(i).doubleValue() - basePrice3;
            if (newPoint > 0.0D) {
                if (upperPoint < newPoint)
                    upperPoint = newPoint;
            } else if (newPoint < 0.0D && bottomPoint > newPoint)
                bottomPoint = newPoint;
        }

        // Gradient heights follow the largest move above and below the reference price
        double span = maxPriceValue - basePrice3;
        float scalpPoints2Ratio = 1.0F;
        // Fraction of each half the main prices reach, sizing the gradients. Example:
        // maxPriceValue 110, base 100 and highest price 104 give 0.4.
        float scalpPointsRatio = span != 0.0 ? (float) (upperPoint / span) : 1.0F;
        if (span != 0.0) {
            scalpPoints2Ratio = (float) (bottomPoint / (lowerPrice - basePrice3));
        }
        if (height > 0.0F) {
            upGradient = new LinearGradient(0.0F, middle - (middle - bounds.top) * scalpPointsRatio, 0.0F, middle,
                    new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)},
                    new float[]{0.0F, 0.7F, 1.0F}, Shader.TileMode.CLAMP);
            downGradient = new LinearGradient(0.0F, middle + (bounds.bottom2 - middle) * scalpPoints2Ratio, 0.0F, middle,
                    new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)},
                    new float[]{0.0F, 0.7F, 1.0F}, Shader.TileMode.CLAMP);
        }

        float X = bounds.left2;
        // Price distances mapped onto each half of the area.
        double upper = upperPrice.subtract(midPrice).doubleValue();
        double lower = midPrice.subtract(lowPrice).doubleValue();
        int nowMin = 0;
        int nextNewMinute = 0;
        int nextProcessIndex = 0;
        int afterAddMin = 0;
        float previousY = middle;
        float previousX = 0.0F;

        for (int k = 0; k < sub.sessionTimes.size(); k++) {
            if (k != 0) {
                afterAddMin = nowMin;
            }
            nowMin += sub.sessionMinutes.get(k).intValue();
            linePath.reset();
            boolean firstPaint = true;
            // sub.times is walked in order; nextProcessIndex carries over into the next session.
            while (nextProcessIndex < sub.times.size() && sub.times.get(nextProcessIndex).intValue() <= nowMin) {
                int minuteIndex = sub.times.get(nextProcessIndex).intValue();
                double targetPrice = sub.prices.get(nextProcessIndex).doubleValue();
                // times must not decrease. At the first drop the while loop breaks without advancing
                // nextProcessIndex, so no later point is drawn in this session or any later one.
                if (nextProcessIndex > 0 && minuteIndex < sub.times.get(nextProcessIndex - 1).intValue()) {
                    break;
                }
                // Skip entries whose minute falls in the gap before this session.
                if (sub.times.get(nextProcessIndex).intValue() < afterAddMin) {
                    nextProcessIndex++;
                    continue;
                }

                int rangeSign = priceRange > 0.0 ? 1 : priceRange == 0.0 ? 0 : -1;
                float currentY;
                if (rangeSign == 0) {
                    currentY = (float) basePrice3;
                } else {
                    double base = basePrice3;
                    if (targetPrice == base) {
                        currentY = middle;
                    } else if (targetPrice > base) {
                        // Example: middle 100, half 80, upper 8: a price 2 above the base lands at
                        // 100 - 2/8×80 = 80.
                        currentY = middle - (float) ((targetPrice - base) / upper * half);
                    } else {
                        currentY = (float) ((base - targetPrice) / lower * half) + middle;
                    }
                }

                // 防止上下越界
                float limit = clipTop;
                if (!(currentY < limit)) {
                    limit = bottomLimit;
                    if (currentY > limit) {
                        currentY = limit;
                    }
                } else {
                    currentY = limit;
                }

                // First point of a session: start here, or connect from the session's left edge at
                // the previous y when the first minute comes after the session start.
                if (firstPaint) {
                    previousX = pixelsPerMinute * (sub.times.get(nextProcessIndex).intValue() - nextNewMinute) + X;
                    if (sub.times.get(nextProcessIndex).intValue() == nextNewMinute) {
                        linePath.moveTo(previousX, currentY);
                    } else {
                        linePath.moveTo(X, previousY);
                        linePath.lineTo(previousX, currentY);
                        previousX = X;
                    }
                    if (hasData) {
                        linePaint.setColor(lineColor3);
                    } else {
                        double base = basePrice3;
                        if (targetPrice > base) {
                            fillPaint.setShader(upGradient);
                            linePaint.setColor(lineColor1);
                        } else if (targetPrice < base) {
                            fillPaint.setShader(downGradient);
                            linePaint.setColor(lineColor2);
                        } else if (previousY < middle) {
                            linePaint.setColor(lineColor1);
                        } else if (previousY > middle) {
                            linePaint.setColor(lineColor2);
                        } else {
                            linePaint.setColor(lineColor3);
                        }
                    }
                    firstPaint = false;
                }

                float vertexX;
                // Look ahead within the session to handle crossings of the base line.
                if (nextProcessIndex != sub.times.size() - 1
                        && sub.times.get(nextProcessIndex + 1).intValue() <= nowMin) {
                    int next = nextProcessIndex + 1;
                    double targetPrice2 = sub.prices.get(next).doubleValue();
                    float pointX = (sub.times.get(nextProcessIndex).intValue() - nextNewMinute) * pixelsPerMinute + X;
                    vertexX = pointX;
                    double base = basePrice3;
                    float crossX;
                    if (targetPrice > base) {
                        if (!(targetPrice2 < base)) {
                            if (targetPrice2 == base) {
                                linePath.lineTo(pointX, currentY);
                                float endX = pointX + (sub.times.get(next).intValue() - sub.times.get(nextProcessIndex).intValue()) * pixelsPerMinute;
                                linePath.lineTo(endX, middle);
                                linePaint.setStyle(Paint.Style.STROKE);
                                if (hasData) {
                                    linePaint.setColor(lineColor3);
                                } else {
                                    linePaint.setColor(lineColor1);
                                }
                                canvas.drawPath(linePath, linePaint);
                                linePaint.setColor(lineColor3);
                            } else {
                                linePath.lineTo(pointX, currentY);
                                if (hasData) {
                                    linePaint.setColor(lineColor3);
                                } else {
                                    linePaint.setColor(lineColor1);
                                }
                            }
                        } else {
                            // 往下穿越中心線：以線性內插求出交點
                            linePath.lineTo(pointX, currentY);
                            float nextY;
                            if (rangeSign == 0) {
                                nextY = (float) basePrice3;
                            } else {
                                float lowerRange = midPrice.subtract(lowPrice).floatValue();
                                nextY = (float) ((basePrice3 - targetPrice2) / lowerRange * half) + middle;
                            }
                            float stepWidth = (sub.times.get(next).intValue() - sub.times.get(nextProcessIndex).intValue()) * pixelsPerMinute;
                            float offset = currentY - middle;
                            // Crossing x by linear interpolation on the y offsets from middle, as
                            // in drawPriceVertices.
                            crossX = pointX + stepWidth * Math.abs(offset) / (Math.abs(offset) + Math.abs(nextY - middle));
                            linePath.lineTo(crossX, middle);
                            linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(linePath, linePaint);
                            linePath.lineTo(previousX, middle);
                            linePath.close();
                            // Fills are skipped in the odd-lot split view with hasAuxPrice or
                            // hasQueryHold set, and in the hasData style.
                            if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                                canvas.drawPath(linePath, fillPaint);
                            }
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePath.reset();
                            linePath.moveTo(crossX, middle);
                            if (hasData) {
                                linePaint.setColor(lineColor3);
                            } else {
                                fillPaint.setShader(downGradient);
                                linePaint.setColor(lineColor2);
                            }
                            previousX = crossX;
                        }
                    } else if (!(targetPrice < base)) {
                        if (targetPrice2 > base) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (previousY > middle) {
                                linePath.lineTo(previousX, middle);
                                linePath.close();
                                if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                                    fillPaint.setShader(downGradient);
                                    canvas.drawPath(linePath, fillPaint);
                                }
                                previousX = pointX;
                            } else if (!(previousY < middle)) {
                                canvas.drawPath(linePath, linePaint);
                            } else {
                                linePath.lineTo(previousX, middle);
                                linePath.close();
                                if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                                    fillPaint.setShader(upGradient);
                                    canvas.drawPath(linePath, fillPaint);
                                }
                                previousX = pointX;
                            }
                            linePath.reset();
                            linePath.moveTo(pointX, middle);
                            if (hasData) {
                                linePaint.setColor(lineColor3);
                            } else {
                                linePaint.setColor(lineColor1);
                                fillPaint.setShader(upGradient);
                            }
                        } else if (targetPrice2 < base) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (previousY > middle) {
                                linePath.lineTo(previousX, middle);
                                linePath.close();
                                if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                                    fillPaint.setShader(downGradient);
                                    canvas.drawPath(linePath, fillPaint);
                                }
                                previousX = pointX;
                            } else if (!(previousY < middle)) {
                                canvas.drawPath(linePath, linePaint);
                            } else {
                                linePath.lineTo(previousX, middle);
                                linePath.close();
                                if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                                    fillPaint.setShader(upGradient);
                                    canvas.drawPath(linePath, fillPaint);
                                }
                                previousX = pointX;
                            }
                            linePath.reset();
                            linePath.moveTo(pointX, middle);
                            if (hasData) {
                                linePaint.setColor(lineColor3);
                            } else {
                                linePaint.setColor(lineColor2);
                                fillPaint.setShader(downGradient);
                            }
                        } else if (previousY > middle) {
                            linePath.lineTo(previousX, middle);
                            linePath.close();
                            if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                                fillPaint.setShader(downGradient);
                                canvas.drawPath(linePath, fillPaint);
                            }
                            linePath.reset();
                            linePath.moveTo(pointX, middle);
                            linePath.lineTo((sub.times.get(next).intValue() - sub.times.get(nextProcessIndex).intValue()) * pixelsPerMinute + pointX, middle);
                            previousX = pointX;
                        } else if (!(previousY < middle)) {
                            linePath.lineTo(pointX + (sub.times.get(next).intValue() - sub.times.get(nextProcessIndex).intValue()) * pixelsPerMinute, middle);
                            linePaint.setColor(lineColor3);
                        } else {
                            linePath.lineTo(previousX, middle);
                            linePath.close();
                            if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                                fillPaint.setShader(upGradient);
                                canvas.drawPath(linePath, fillPaint);
                            }
                            linePath.reset();
                            linePath.moveTo(pointX, middle);
                            linePath.lineTo((sub.times.get(next).intValue() - sub.times.get(nextProcessIndex).intValue()) * pixelsPerMinute + pointX, middle);
                            previousX = pointX;
                        }
                        // After a base point the previous y is the middle.
                        currentY = middle;
                    } else if (!(targetPrice2 > base)) {
                        if (targetPrice2 == base) {
                            linePath.lineTo(pointX, currentY);
                            float endX = pointX + (sub.times.get(next).intValue() - sub.times.get(nextProcessIndex).intValue()) * pixelsPerMinute;
                            linePath.lineTo(endX, middle);
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (hasData) {
                                linePaint.setColor(lineColor3);
                            } else {
                                linePaint.setColor(lineColor2);
                            }
                            canvas.drawPath(linePath, linePaint);
                            linePaint.setColor(lineColor3);
                        } else {
                            linePath.lineTo(pointX, currentY);
                            if (hasData) {
                                linePaint.setColor(lineColor3);
                            } else {
                                linePaint.setColor(lineColor2);
                            }
                        }
                    } else {
                        // 往上穿越中心線：以線性內插求出交點
                        linePath.lineTo(pointX, currentY);
                        float nextY;
                        if (rangeSign == 0) {
                            nextY = (float) basePrice3;
                        } else {
                            float upperRange = upperPrice.subtract(midPrice).floatValue();
                            nextY = middle - (float) (half * ((targetPrice2 - basePrice3) / upperRange));
                        }
                        float stepWidth = (sub.times.get(next).intValue() - sub.times.get(nextProcessIndex).intValue()) * pixelsPerMinute;
                        float offset = currentY - middle;
                        crossX = pointX + stepWidth * Math.abs(offset) / (Math.abs(offset) + Math.abs(nextY - middle));
                        linePath.lineTo(crossX, middle);
                        linePaint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(linePath, linePaint);
                        linePath.lineTo(previousX, middle);
                        linePath.close();
                        if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                            canvas.drawPath(linePath, fillPaint);
                        }
                        linePaint.setStyle(Paint.Style.STROKE);
                        linePath.reset();
                        linePath.moveTo(crossX, middle);
                        if (hasData) {
                            linePaint.setColor(lineColor3);
                        } else {
                            fillPaint.setShader(upGradient);
                            linePaint.setColor(lineColor1);
                        }
                        previousX = crossX;
                    }
                } else {
                    // 本時段最後一點：畫線並填滿至中心線
                    float pointX = X + (sub.times.get(nextProcessIndex).intValue() - nextNewMinute) * pixelsPerMinute;
                    vertexX = pointX;
                    linePath.lineTo(pointX, currentY);
                    if (hasData) {
                        linePaint.setColor(lineColor3);
                    } else if (currentY < middle) {
                        linePaint.setColor(lineColor1);
                    } else if (currentY > middle) {
                        linePaint.setColor(lineColor2);
                    } else if (previousY < middle) {
                        linePaint.setColor(lineColor1);
                    } else if (previousY > middle) {
                        linePaint.setColor(lineColor2);
                    } else {
                        linePaint.setColor(lineColor3);
                    }
                    canvas.drawPath(linePath, linePaint);
                    // Close the outline half a minute right on the base and back to previousX,
                    // then fill it.
                    linePath.lineTo(pixelsPerMinute / 2.0F + pointX, middle);
                    linePath.lineTo(pointX, middle);
                    linePath.lineTo(previousX, middle);
                    linePath.close();
                    if ((!isOddSplit || !hasAuxPrice && !hasQueryHold) && !hasData) {
                        canvas.drawPath(linePath, fillPaint);
                    }
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePath.reset();
                }

                // 記錄離查價線最近的點
                if (hasAuxPrice && Math.abs(vertexX - priceLinePos) <= nearestDistance || nearestDistance < 0.0F) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:" + priceLinePos);
                        Log.d("DiagramNC", "VertexPosition:" + vertexX);
                    }
                    this.hasNearest = true;
                    if (Math.abs(vertexX - priceLinePos) == nearestDistance) {
                        nearestLineIndex = nextProcessIndex;
                    } else {
                        mainIndex = -1;
                        nearestLineIndex = nextProcessIndex;
                        markXPosition = vertexX;
                        nearestDistance = Math.abs(vertexX - priceLinePos);
                    }
                    borderWidth = -1.0F;
                }
                nextProcessIndex++;
                previousY = currentY;
            }

            X += data.sessionMinutes.get(k).intValue() * pixelsPerMinute;
            if (k < sub.sessionCount - 1) {
                int hourOfDay = Integer.parseInt(sub.sessionTimes.get(k).substring(4, 6));
                int minute = Integer.parseInt(sub.sessionTimes.get(k).substring(6, 8));
                int afterHourOfDay = Integer.parseInt(sub.sessionTimes.get(k + 1).substring(0, 2));
                int afterMinute = Integer.parseInt(sub.sessionTimes.get(k + 1).substring(2, 4));

                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + hourOfDay + " = NowMinute:"
                            + minute);
                    Log.d("DiagramNC", "AfterHour:" + afterHourOfDay
                            + " = AfterMinute:" + afterMinute);
                }
                // Gap minutes wrap past midnight; nextNewMinute becomes the next session's first
                // minute.
                int range = (afterHourOfDay - hourOfDay) * 60 + afterMinute
                        - minute;
                if (range < 0)
                    range += 1440;

                int gap = sub.sessionGap;
                if (gap == -1) {
                    X += range * pixelsPerMinute;
                } else if (gap > 0) {
                    X += gap;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + range);
                }
                nowMin += range;
                nextNewMinute = nowMin;
            }
        }
        if (DEBUG)
            Log.i("DiagramNC", "--------------------EndDrawPriceVertex--------------------");
    }

    /**
     * Computes pixelsPerMinute and draws the vertical hour lines and time labels under the chart.
     * One-day, multi-day and default modes differ in scaling and labelling; the volume-line and
     * curve passes after it in onDraw read pixelsPerMinute.
     */
    private void drawTimeLine(Canvas canvas) {

        if (DEBUG)
            Log.i("DiagramNC", "--------------------StartDrawTimeLine--------------------");

        linePaint.reset();
        // getIsShowTime returns true, so the visible colours are used; colour 0 would make lines
        // and text transparent.
        if (!getIsShowTime()) {
            linePaint.setColor(0);
            textPaint.setColor(0);
        } else {
            linePaint.setColor(0xFF343434);
            textPaint.setColor(0xFFFFFFFF);
        }
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float drawTimeX = bounds.left;
        // Each sessionTimes entry is HHMMHHMM (start, end). Overnight hours may exceed 23.
        int currentTime = Integer.parseInt(data.sessionTimes.get(0).substring(0, 2));
        // startTime is the start minute of the first session, currentTime its start hour.
        int startTime = Integer.parseInt(data.sessionTimes.get(0).substring(2, 4));
        if (data.isOneDay && data.dayCount == 1) {
            //一天線圖
            linePaint.reset();
            linePaint.setColor(0xFF343434);
            // Minutes are spread across the full width. Example: width 540 and totalMinutes 270
            // give 2 pixels per minute.
            pixelsPerMinute = (bounds.right - bounds.left) / data.totalMinutes;
            float endX = bounds.left - labelSpacing;
            // Start at the next whole hour. Example: a start of 08:45 moves 15 minutes (30 pixels)
            // right and labels 09.
            if (startTime != 0) {
                drawTimeX += (60 - startTime) * pixelsPerMinute;
                currentTime++;
            }
            while (drawTimeX <= bounds.barLeft) {
                if (drawTimeX != bounds.left2) {
                    //在volume最底下有邊界線
                    if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                        canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                    }
                    canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                }

                if (DEBUG)
                    Log.d("DiagramNC", "DrawHour:" + currentTime + " = DrawX:" + drawTimeX);
                String time = String.format("%02d", currentTime);
                textPaint.getTextBounds(time, 0, time.length(), textBounds);
                int strWidth = textBounds.width();
                int strHeight = textBounds.height();

                // A label is drawn only when drawTimeX is at least labelSpacing past the previous
                // label's end, so crowded hours lose labels but keep their lines.
                if (drawTimeX - labelSpacing >= endX) {
                    canvas.drawText(time, drawTimeX - strWidth / 2, viewHeight - axisOffset, textPaint);
                    endX = drawTimeX + strWidth;
                }
                if (drawTimeX == bounds.barLeft) {
                    break;
                }
                currentTime++;
                if (currentTime == 24)
                    currentTime = 0;
                drawTimeX += pixelsPerMinute * 60;
                // 最後一格不足一分鐘時貼齊右邊界
                if (drawTimeX > bounds.barLeft && Math.abs(drawTimeX - bounds.barLeft) < pixelsPerMinute) {
                    drawTimeX = bounds.barLeft;
                }
            }
        } else if (data.dayCount > 1) {
            //走勢圖請求多天 顯示Ex:(09:00/15:00)
            int extraSpace = 0;
            // Multi-day: first total the extra room the gaps between non-adjacent sessions need.
            float endX = bounds.left;
            for (int i = 1; i < data.sessionTimes.size(); i++) {
                String lastRange = data.sessionTimes.get(i - 1);
                String thisRange = data.sessionTimes.get(i);
                String thisStart = thisRange.substring(0, 4);
                String lastEnd = lastRange.substring(4, 8);
                if (!thisStart.equals(lastEnd)) //跨日多一個線
                {
                    if (data.sessionGap == -1) //判斷需不需要放多的像素
                    {
                        int thisStartTime = Integer.parseInt(thisRange.substring(0, 2)) * 60 + Integer.parseInt(thisRange.substring(2, 4));
                        int lastStartTime = Integer.parseInt(lastRange.substring(0, 4));
                        int thisEndTime = Integer.parseInt(thisRange.substring(4, 8));
                        int lastEndTime = Integer.parseInt(lastRange.substring(4, 6)) * 60 + Integer.parseInt(lastRange.substring(6, 8));
                        // Minutes from the previous range's end to this range's start, wrapped
                        // past midnight. It only feeds extraSpace for the sessionGap -1 mode.
                        int difMin = thisStartTime - lastEndTime;
                        if (difMin < 0) difMin += 1440;
                        extraSpace += difMin;
                    } else if (data.sessionGap > 0) {
                        extraSpace += data.sessionGap;
                    }
                }
            }
            // Three scale modes. With sessionGap -1 the gap units join the divisor. With sessionGap
            // above 0 the gap pixels are reserved first. Example: width 800, two gaps of 10 and
            // totalMinutes 390 give (800 - 20) / 390 = 2 px per minute. With 0 the gaps take no
            // room.
            if (data.sessionGap == -1)
                pixelsPerMinute = (bounds.barLeft - bounds.left2) / (data.totalMinutes + extraSpace);
            else if (data.sessionGap > 0)
                pixelsPerMinute = ((bounds.barLeft - bounds.left2) - extraSpace) / data.totalMinutes;
            else
                pixelsPerMinute = (bounds.barLeft - bounds.left2) / data.totalMinutes;
            /** 開始 畫線與時間顯示 **/
            String lastDrawWeek = "";
            for (int i = 0; i < data.sessionTimes.size(); i++) {
                linePaint.reset();
                linePaint.setColor(0xFF343434);
                String thisRange = data.sessionTimes.get(i);
                int hour = Integer.parseInt(data.sessionTimes.get(i).substring(0, 2));
                int minute = Integer.parseInt(thisRange.substring(2, 4));
                int startTime1 = Integer.parseInt(data.sessionTimes.get(i).substring(0, 2));
                int startMinute1 = Integer.parseInt(thisRange.substring(2, 4));
                int endTime1 = Integer.parseInt(thisRange.substring(4, 6));
                int endTimeMinute1 = Integer.parseInt(thisRange.substring(6, 8));
                if (DEBUG) {
                    Log.d("DiagramNC", "ThisRange:" + thisRange);
                    Log.d("DiagramNC", "Hour:" + hour + " = Minute:" + minute);
                    Log.d("DiagramNC", "StartHour:" + startTime1 + " = StartMinute:" + startMinute1);
                    Log.d("DiagramNC", "EndHour:" + endTime1 + " = EndMinute:" + endTimeMinute1);
                }
                /* 隔夜時間處理 */
                if (stockItem.code.startsWith("*")) {
                    if (hour >= 24) {
                        hour -= 24;
                    }
                    if (startTime1 >= 24) {
                        startTime1 -= 24;
                    }
                    if (endTime1 >= 24) {
                        endTime1 -= 24;
                    }
                    float end = 0;
                    if (i == 0) {
                        //畫第一個日期時間
                        //在volume最底下有邊界線
                        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {
                            canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                        }
                        canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                        StringBuilder dateStr = new StringBuilder();
                        String dateHour1 = String.format("%02d", hour);
                        String dateMinute1 = String.format("%02d", minute);
                        dateStr.append(dateHour1).append(":").append(dateMinute1);
                        textPaint.getTextBounds(dateStr.toString(), 0, dateStr.toString().length(), textBounds);

                        int strWidth = textBounds.width();
                        if (drawTimeX >= endX) {
                            endX = drawTimeX + strWidth;
                            canvas.drawText(dateStr.toString(), drawTimeX, this.viewHeight - this.axisOffset, textPaint);
                        }
                        /* 計算第二個起始點（終點的起始點） */
                        if (endTime1 < startTime1)
                            end = (minutesBetween(true, startTime1, startMinute1, endTime1, endTimeMinute1) * this.pixelsPerMinute + drawTimeX);
                        else
                            end = (minutesBetween(false, startTime1, startMinute1, endTime1, endTimeMinute1) * this.pixelsPerMinute + drawTimeX);
                        // lastDrawWeek keeps the first session's end time as text; the second
                        // session's label shows it before a slash, as end/start.
                        lastDrawWeek = String.format("%02d", endTime1) + ":" + String.format("%02d", endTimeMinute1);

                    }
                    if (i == 1) {
                        //畫左上第二個日期時間
                        Paint secondPaint = new Paint();
                        secondPaint.setColor(0xFF343434);
                        secondPaint.setStrokeWidth(lineWidth * 1.5f);

                        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {
                            canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, secondPaint);
                        }
                        canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, secondPaint);
                        StringBuilder dateStr1 = new StringBuilder();
                        String dateHour2 = String.format("%02d", hour);
                        String dateMinute2 = String.format("%02d", minute);
                        String dateHour1 = lastDrawWeek;
                        dateStr1.append(dateHour1).append("/").append(dateHour2).append(":").append(dateMinute2);
                        textPaint.getTextBounds(dateStr1.toString(), 0, dateStr1.toString().length(), textBounds);

                        int strWidth = textBounds.width();
                        if (drawTimeX >= endX) {
                            endX = drawTimeX + strWidth;
                            canvas.drawText(dateStr1.toString(), drawTimeX - strWidth / 2, this.viewHeight - this.axisOffset, textPaint);
                        }
                        /* 計算第二個起始點（終點的起始點） */
                        if (endTime1 < startTime1)
                            end = (minutesBetween(true, startTime1, startMinute1, endTime1, endTimeMinute1) * this.pixelsPerMinute + drawTimeX);
                        else
                            end = (minutesBetween(false, startTime1, startMinute1, endTime1, endTimeMinute1) * this.pixelsPerMinute + drawTimeX);
                    }
                    // 每三小時畫一條線
                    hour += 3;
                    drawTimeX += pixelsPerMinute * 180;
                    // Three-hour lines up to the session end; hour wraps by subtracting 21 when
                    // adding 3 would reach 24.
                    while (drawTimeX <= end) {
                        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {
                            //在volume最底下有邊界線
                            canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);

                        }
                        canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                        if (drawTimeX >= end)
                            break;
                        if (hour + 3 >= 24) {
                            hour -= 21;
                        } else {
                            hour += 3;
                        }
                        drawTimeX += pixelsPerMinute * 180;
                    }
                    // Step back by the minutes between the tracked hour:minute and the session's
                    // end time, so the end line sits at the session end.
                    drawTimeX = drawTimeX - ((hour * 60 + minute) - (endTime1 * 60 + endTimeMinute1)) * pixelsPerMinute;
                    if (i == 1) {
                        //在volume最底下有邊界線
                        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                            canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                        }
                        canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                        StringBuilder dateStr = new StringBuilder();
                        String dateHour1 = String.format("%02d", endTime1);
                        String dateMinute1 = String.format("%02d", endTimeMinute1);
                        dateStr.append(dateHour1).append(":").append(dateMinute1);
                        textPaint.getTextBounds(dateStr.toString(), 0, dateStr.toString().length(), textBounds);

                        int strWidth = textBounds.width();

                        //避免繪製邊界時時間的文字超出繪製邊界位置
                        if ((drawTimeX + strWidth) > bounds.barLeft) {
                            canvas.drawText(dateStr.toString(), bounds.barLeft - strWidth, viewHeight - axisOffset, textPaint);
                        } else {
                            canvas.drawText(dateStr.toString(), drawTimeX - strWidth / 2, this.viewHeight - this.axisOffset, textPaint);

                        }
                    }
                } else {
                    // A session starting off the hour: label its start (except for the first
                    // session) and jump to the next whole hour. Example: 13:30 moves 30 minutes on
                    // and continues at 14.
                    if (minute != 0) {
                        if (i != 0) {
                            if (DEBUG)
                                Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + drawTimeX);
                            String time = String.format("%02d", hour);
                            textPaint.getTextBounds(time, 0, time.length(), textBounds);
                            int strWidth = textBounds.width();
                            int strHeight = textBounds.height();

                            if (drawTimeX >= endX) {
                                endX = drawTimeX + strWidth;
                                canvas.drawText(time, drawTimeX - strWidth / 2, viewHeight - axisOffset, textPaint);
                            }
                        }
                        drawTimeX += (60 - minute) * pixelsPerMinute;
                        hour++;
                        if (hour == 24) {
                            hour = 0;
                        }
                    }
                    // Runs while hour is at most the end hour, or past it but 12 or later, so a
                    // session crossing midnight (21 to 05) runs through 21–23, wraps to 0 and
                    // stops at 5.
                    while (hour <= endTime1 || (hour > endTime1 && hour / 12 > 0)) {
                        //在volume最底下有邊界線
                        if (drawTimeX != bounds.left2) {
                            if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                                canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                            }
                            canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                        }
                        if (DEBUG)
                            Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + drawTimeX);
                        String time = String.format("%02d", hour);
                        textPaint.getTextBounds(time, 0, time.length(), textBounds);
                        int strWidth = textBounds.width();
                        int strHeight = textBounds.height();

                        // An end hour on the exact hour of a session that is not the last is left
                        // unlabelled, since the next session's start sits at the same x.
                        boolean hourIsCenter = true;
                        if (i != data.sessionTimes.size() - 1 && hour == endTime1 && endTimeMinute1 == 0) {
                            //前中,前後交鄰
                            hourIsCenter = false;

                        }


                        if (drawTimeX >= endX && hourIsCenter) {
                            endX = drawTimeX + strWidth;
                            canvas.drawText(time, drawTimeX - strWidth / 2, viewHeight - axisOffset, textPaint);
                        }
                        if (hour == endTime1)
                            break;
                        drawTimeX += pixelsPerMinute * 60;
                        hour++;
                        if (hour == 24) {
                            hour = 0;
                        }
                        if (DEBUG)
                            Log.d("DiagramNC", "NowHour:" + hour + " = EndHour:" + endTime1);
                    }
                    // End minute not on the hour: line at the last whole hour, then move the
                    // remaining minutes to the end. Example: end 13:30 draws at 13:00 and moves 30
                    // minutes.
                    if (endTimeMinute1 != 0) {
                        //在volume最底下有邊界線
                        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                            canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                        }
                        canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                        String time = String.format("%02d", hour);
                        textPaint.getTextBounds(time, 0, time.length(), textBounds);
                        int strWidth = textBounds.width();
                        int strHeight = textBounds.height();

                        if (drawTimeX >= endX) {
                            endX = drawTimeX + strWidth;
                            canvas.drawText(time, drawTimeX - strWidth / 2, viewHeight - axisOffset, textPaint);
                        }
                        drawTimeX += endTimeMinute1 * pixelsPerMinute;
                    }
                    if (DEBUG)
                        Log.d("DiagramNC", "DrawEndHour:" + hour + " = DrawEndX:" + drawTimeX);
                    //在volume最底下有邊界線
                    if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                        canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                    }
                    canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                    // The end hour label is left-aligned and drawn only when sessionGap is not 0.
                    if (data.sessionGap != 0) {
                        String endTime = String.format("%02d", hour);
                        textPaint.getTextBounds(endTime, 0, endTime.length(), textBounds);
                        int strWidth = textBounds.width();
                        int strHeight = textBounds.height();

                        if (drawTimeX >= endX) {
                            endX = drawTimeX + strWidth;
                            canvas.drawText(endTime, drawTimeX, viewHeight - axisOffset, textPaint);
                        }
                    }

                    // Between sessions the gap is hatched: to scale in minutes with sessionGap -1,
                    // as sessionGap pixels when positive.
                    if (i != data.sessionTimes.size() - 1) {
                        if (data.sessionGap == -1) {
                            String endTime = data.sessionTimes.get(i + 1);
                            int endHour = Integer.parseInt(endTime.substring(0, 2));
                            int nextMinute = Integer.parseInt(endTime.substring(2, 4));
                            int startHour = Integer.parseInt(thisRange.substring(4, 6));
                            int startMinute2 = Integer.parseInt(thisRange.substring(6, 8));
                            int difHour = endHour - startHour;
                            int difMinute = nextMinute - startMinute2;
                            // A negative difference means the gap crosses midnight.
                            if (difHour * 60 + difMinute < 0) difHour += 24;
                            // The gap minutes are scaled by pixelsPerMinute. The fraction is
                            // truncated into pixelCount for the hatch loop, while drawTimeX still
                            // advances by the full difMin.
                            float difMin = (difHour * 60 + difMinute) * pixelsPerMinute;
                            int pixelCount = (int) difMin;

                            for (int j = 0; j < pixelCount; j++) {
                                // Hatch lines go on odd pixel offsets, and only when difMin has a
                                // fractional part.
                                if (j % 2 == 1 && difMin != pixelCount) {
                                    //在volume最底下有邊界線
                                    if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                                        canvas.drawLine(drawTimeX + j, volumeBounds.top, drawTimeX + j, volumeBounds.bottom2, linePaint);
                                    }
                                    canvas.drawLine(drawTimeX + j, clipTop, drawTimeX + j, bottomLimit, linePaint);
                                }
                            }
                            drawTimeX += difMin;
                        } else if (data.sessionGap > 0) {
                            linePaint.setPathEffect(dashEffect);
                            for (int j = 0; j < data.sessionGap; j++) {
                                drawTimeX += 1;
                                // Hatch lines go on odd offsets and skip the last pixel, so the
                                // next range's start line is not doubled. x advances sessionGap
                                // pixels in total.
                                if (j % 2 == 1 && j != data.sessionGap - 1) {
                                    //在volume最底下有邊界線
                                    if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                                        canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                                    }
                                    canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                                }
                            }
                        }
                    }
                }
            }/** 結束 畫線與時間顯示 **/
        } else {
            // Default mode: one scale over the whole width and hour lines from the first whole
            // hour.
            pixelsPerMinute = 0;
            float endX = bounds.left;
            if (DEBUG)
                Log.d("DiagramNC", "ThisRange:" + data.sessionTimes.get(0));
            pixelsPerMinute = (bounds.barLeft - bounds.left) / data.totalMinutes;
            if (startTime != 0) {
                drawTimeX += (60 - startTime) * pixelsPerMinute;
                currentTime++;
                if (currentTime == 24)
                    currentTime = 0;
            }
            while (drawTimeX <= bounds.barLeft) {
                if (drawTimeX != bounds.left2) {
                    //在volume最底下有邊界線
                    if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                        canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                    }
                    canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                }
                String time = String.format("%02d", currentTime);
                textPaint.getTextBounds(time, 0, time.length(), textBounds);
                int strWidth = textBounds.width();
                int strHeight = textBounds.height();

                if (drawTimeX >= endX) {
                    float halfWidth = strWidth / 2;
                    canvas.drawText(time, drawTimeX - halfWidth, viewHeight - axisOffset, textPaint);
                    // The next label must start after this one's end plus half its width.
                    endX = drawTimeX + strWidth + halfWidth;
                }
                if (drawTimeX == bounds.barLeft) {
                    break;
                }
                currentTime++;
                if (currentTime == 24)
                    currentTime = 0;
                drawTimeX += pixelsPerMinute * 60;
                // 最後一格不足一分鐘時貼齊右邊界
                if (drawTimeX > bounds.barLeft && Math.abs(drawTimeX - bounds.barLeft) < pixelsPerMinute) {
                    drawTimeX = bounds.barLeft;
                }
            }
        }
        if (DEBUG)
            Log.d("DiagramNC", "TotalMinute:" + data.totalMinutes);
        if (DEBUG)
            Log.d("DiagramNC", "DrawPixel:" + pixelsPerMinute);
        if (DEBUG)
            Log.i("DiagramNC", "--------------------EndDrawTimeLine--------------------");
    }

    /**
     * 畫副圖Y軸座標value
     */
    private void drawYScale(Canvas canvas) {
        linePaint.reset();
        // Lines at a quarter and at half of the volume height.
        float releaseYAdd = ((volumeBounds.bottom2 - volumeBounds.top) / 4);
        float move = 0;

        BigDecimal tmpValue = BigDecimal.ZERO;
        BigDecimal tmpvloume = BigDecimal.ZERO;

        textPaint.setColor(0xFFF9F9F8);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);
        linePaint.setColor(0xFF343434);

        // The max-volume label goes at the top; each line below shows a quarter less. Example: max
        // "400" gives 400, 300 and 200. Dividing by 4 always terminates.
        if (data.volumeMax > 0) {
            tmpValue = new BigDecimal(data.volumeMaxText).divide(new BigDecimal(4));
            StockDrawer.drawTextInRect(
                    getContext(),
                    volumeBounds.left - textWidth,
                    volumeBounds.top,
                    volumeBounds.left - padding,
                    volumeBounds.top + textHeight,
                    canvas,
                    textSize,
                    textPaint,
                    PriceFormatter.formatPrice(getContext(), stockItem == null ? null : stockItem.marketType, data.volumeMaxText),
                    5);
        }
        move = volumeBounds.top;
        if (tmpValue.floatValue() != 0)
            tmpvloume = new BigDecimal(data.volumeMaxText);

        for (int j = 0; j < 2; j++) {
            move += releaseYAdd;
            canvas.drawLine(volumeBounds.left, move, volumeBounds.right, move, linePaint);
            if (tmpValue.floatValue() != 0) {
                tmpvloume = tmpvloume.subtract(tmpValue);
                textPaint.setTextSize(textSize);

                StockDrawer.drawTextInRect(
                        getContext(),
                        volumeBounds.left - textWidth,
                        move - textHeight / 2,
                        volumeBounds.left - padding,
                        move + textHeight / 2,
                        canvas,
                        textSize,
                        textPaint,
                        PriceFormatter.formatPrice(getContext(), stockItem == null ? null : stockItem.marketType, tmpvloume.toString()),
                        5);
            }
        }
    }

    private void drawVolumeLines(Canvas canvas) {
        float yBottom;
        float yTop;
        if (DEBUG) Log.i(TAG, "--------------------StartDrawVolumeVertex--------------------");
        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);
        float x = bounds.left2;
        float maxVolume = data.maxVolume;
        // VOLUME_IN draws inside the lower 40% of the price area. Example: clipTop 5 and
        // bottomLimit 205 give a band from 125 to 205.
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
            // VOLUME_OUT fills the separate volume rectangle; hasData switches the colour.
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
        for (int i = 0; i < data.sessionTimes.size(); i++) {
            minuteSum += data.sessionMinutes.get(i);
            // ii continues across sessions; entries past this session's last minute wait for the
            // next one.
            for (; ii < data.times.size(); ii++) {
                if (data.times.get(ii) > minuteSum) {
                    break;
                } else {
                    float volume = data.volumes.get(ii).floatValue();
                    if (volume != 0) {
                        // x = session left + (minute - session's first minute) × pixelsPerMinute;
                        // each line rises from 1 pixel above yBottom to volume/maxVolume of the
                        // band.
                        float startXInC = x + pixelsPerMinute * (data.times.get(ii) - totalMinutes);
                        canvas.drawLine(startXInC,
                                yBottom - (volume / maxVolume * (yBottom - yTop)),
                                startXInC,
                                yBottom - 1, linePaint);
                    }
                }
            }
            x += data.sessionMinutes.get(i) * pixelsPerMinute;
            // Gaps are added only between sessions, never after the last one counted by
            // sessionCount.
            if (i < data.sessionCount - 1) {
                // Session strings are read as HHMMHHMM, start then end. If one session ends
                // "…1330" and the next starts "1500…", endMinute = 810, nextStartMinute = 900 and the gap is 90
                // minutes.
                int endMinute = Integer.parseInt(data.sessionTimes.get(i).substring(4, 6)) * 60 + Integer.parseInt(data.sessionTimes.get(i).substring(6, 8));
                int nextStartMinute = Integer.parseInt(data.sessionTimes.get(i + 1).substring(0, 2)) * 60 + Integer.parseInt(data.sessionTimes.get(i + 1).substring(2, 4));
                int minutes = nextStartMinute - endMinute;
                if (minutes < 0) {
                    minutes = 24 * 60 + minutes;
                }
                // sessionGap -1 draws the break to scale in minutes. A positive sessionGap is a fixed
                // pixel gap. Zero draws the sessions flush together.
                if (data.sessionGap == -1) {
                    x += minutes * pixelsPerMinute;
                } else if (data.sessionGap > 0) {
                    x += data.sessionGap;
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
     * Minutes from start to end, found by parsing both times on fixed dates; isToday puts the end
     * on the next day. Example: (true, 21, 0, 5, 0) gives 480 and (false, 9, 0, 13, 30) gives 270.
     * Parse failures return 0. The format uses the default locale and time zone.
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

    /**
     * Returns the same value as isCrosshairShowing.
     */
    public boolean isCrosshairActive() {
        return isCrosshairActive;
    }

    /** The price labels and their axis are shown (and the label column sized to them). */
    private boolean isShowPriceLabel() {
        return showPriceAxis;
    }

    /**
     * showsPriceAxis, hasValidPrice, isFixedPriceWidth and showPriceDetail all return
     * showPriceAxis under different names.
     */
    private boolean showsPriceAxis() {
        return showPriceAxis;
    }

    private boolean hasValidPrice() {
        return showPriceAxis;
    }

    private boolean isFixedPriceWidth() {
        return showPriceAxis;
    }

    private boolean showPriceDetail() {
        return showPriceAxis;
    }

    /** Volume bars are drawn when the data has volumes and the quote mode is on (see onDraw). */
    private boolean isVolumeVisible() {
        return data != null && data.hasVolume && isQuoteMode;
    }

    public boolean isCrosshairShowing() {
        return isCrosshairActive;
    }

    /** Forgets the cursor and the measured range and hides the crosshair (new range or page). */
    public void resetState() {
        mainIndex = -1;
        selectedX = -1f;
        hasPriceLimit = false;
        hideCrosshair();
    }

    /** The odd-lot volumes (the second series) as bars in the volume part. */
    private void drawOddVolumes(Canvas canvas) {
        if (subData == null || subData.times.isEmpty()) {
            return;
        }
        // data is swapped for subData so drawVolumeLines draws the second series; the lock pairs
        // with setNCData's, and finally restores data even if drawing throws.
        synchronized (this) {
            NCData main = data;
            data = subData;
            try {
                drawVolumeLines(canvas);
            } finally {
                data = main;
            }
        }
    }

    public boolean isQuoteModeEnabled() {
        return isQuoteMode;
    }

    /**
     * Also tells crosshairListener the crosshair is hidden and sets needsRefresh, so taps can
     * re-measure again.
     */
    public void hideCrosshair() {
        isCrosshairActive = false;
        isCrosshairHidden = true;
        needsRefresh = true;
        invalidate();
        if (crosshairListener != null)
            crosshairListener.onViewMove(isCrosshairHidden);
    }

    /**
     * Creates the paints, rectangles and gesture detector. priceBounds is the same object as
     * bounds, and textMetrics the same object as textMeasure, so writes through one name show
     * through the other.
     */
    @Override
    protected void init() {
        linePaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        gridPaint = new Paint();
        textBounds = new Rect();
        textMetrics = textMeasure = new TextMeasure();
        linePath = new Path();
        priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
        volumeType = IDiagramNC.VolumeType.VOLUME_OUT;
        rightPadding = 5;
        bottomMargin = 5;
        spacing = 5;
        bounds = new Bounds();
        priceBounds = bounds;
        volumeBounds = new Bounds();
        lastUpdateTime = 1L;
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
        // selectedIndex and hourCount come from resources and the skin: a dimension in pixels and
        // the time text colour.
        selectedIndex = getContext().getResources().getDimensionPixelSize(R.dimen.diagram_nc_time_text_range);
        hourCount = SkinUtility.getSkinColor(skin.ColorKeys.DIAGRAM_NC_COLOR);
        drawMode = 0;
    }

    public boolean getIsNormalDiagramNC() {
        return isNormalDiagramNC;
    }

    /**
     * Returns true; callers then reserve height for the time labels and use visible grid colours.
     */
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

    /**
     * Per frame: reset cursor state, then either draw the empty layout or run the chart steps in
     * order. Steps after drawChartArea rely on bounds, steps after drawTimeLine on
     * pixelsPerMinute, and drawLabels and drawQueryPriceLine on what drawPriceVertices and
     * drawPriceCurve recorded.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Whether labels are fitted is decided per item on every frame.
        fitPriceText = ifFitPriceText = ConfigLoader.shouldFitPriceText(getContext(), stockItem);

        hasHighMark = false;
        hasLowMark = false;

        linePaint.reset();

        textPaint.reset();
        viewWidth = getWidth();
        viewHeight = getHeight();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        // -1 and null mean no hover or focus point; drawPriceVertices sets them when it meets
        // data.hoverPosition or data.focusPosition.
        chartLeft = chartTop = chartBottom = -1;
        cursorVolumeY = axisX = cursorTimeY = -1;
        hoverTime = null;
        centerY = null;
        // No item or series: fixed label sizes and the empty layout.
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

            // Keep the query line inside the chart before anything reads priceLinePos.
            if (isCrosshairActive) {
                if (priceLinePos < bounds.left) {
                    priceLinePos = bounds.left;
                } else if (priceLinePos > bounds.right) {
                    priceLinePos = bounds.right;
                }
                if (DEBUG)
                    Log.i(TAG, String.valueOf(priceLinePos));
            }
            // drawMode 0 uses the centred axis of drawDiagram; 1 and 2 use the base-line axis of
            // drawPriceLines.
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
            // Odd-lot split: main volume lines unless the full view shows the spread, which draws
            // the second series' volumes instead.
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
            // The average line is drawn only when avgPrices reaches the mainIndex just set by
            // drawPriceVertices.
            if (isReady
                    && data.avgPrices != null
                    && !data.avgPrices.isEmpty()
                    && data.avgPrices.size() - 1 >= mainIndex) {
                drawTimeLines(canvas);
            }
            if ((showGrid && isQuoteModeEnabled() == true) || (showGrid && isOddSplit)) {
                drawLabels(canvas);
            }
            if (isCrosshairActive && isQuoteModeEnabled() == true) {
                // mainIndex < 0 and nearestLineIndex < 0 tell the box which series to read.
                drawQueryPriceLine(canvas, mainIndex < 0, nearestLineIndex < 0);
            }
        }
    }

    /**
     * Handles crosshair drags and cancels directly, and passes every other event, and any event
     * without prices, to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null
                || data.prices == null
                || data.prices.size() == 0) {
            return gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // While the crosshair shows, a move drags the query line and consumes the event.
            case MotionEvent.ACTION_MOVE:
                if (isCrosshairActive) {
                    priceLinePos = MotionEventCompat.getX(event, 0);
                    lastTouchX = MotionEventCompat.getX(event, 0);
                    invalidate();
                    return true;
                }
                break;
            // In the view that is not normal, a release inside the info box while the crosshair
            // shows calls longClickListener; the event still reaches the gesture detector.
            case MotionEvent.ACTION_UP:
                dragDeltaX = 0;
                lastTouchX = 0;
                if (isCrosshairActive) {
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
            // Cancel or outside hides the crosshair, redraws and notifies the listener.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (isCrosshairActive) {
                    isCrosshairActive = false;
                    invalidate();
                    isCrosshairHidden = !isCrosshairActive;
                    if (crosshairListener != null) {
                        crosshairListener.onViewMove(isCrosshairHidden);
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

    /**
     * hasData switches the curves to the single-colour style without gradient fills.
     */
    public void setIsDrawClassical(boolean drawClassical) {
        this.hasData = drawClassical;
    }

    public void setIsNormalDiagramNC(boolean isNormalDiagramNC) {
        this.isNormalDiagramNC = isNormalDiagramNC;
    }

    /**
     * isOddSplit turns on the odd-lot layouts, the symmetric change range and the odd-lot
     * gestures.
     */
    public void setIsOddView(boolean oddView) {
        this.isOddSplit = oddView;
    }

    /**
     * Changing the second-price switch forces a re-measure on the next frame.
     */
    public void setIsShowOddViewMainDeal(boolean isShowOddViewMainDeal) {
        this.hasAuxPrice = isShowOddViewMainDeal;
        hasPriceLimit = false;
    }

    /**
     * Parses the item's close, high, low, limit and deal prices into BigDecimals with one decimal
     * scale and forces the next onDraw to re-measure. Null items and items without marketType are
     * ignored.
     */
    public void setItem(STKItem item) {
        if (item == null || item.marketType == null) {
            return;
        }
        // A different code clears the right-column values and the cursor.
        if (stockItem == null || !stockItem.code.equals(item.code)) {
            firstPrice = lastPrice = avgAmount
                    = lastDealAmount = new BigDecimal("0");
            mainIndex = -1;
            selectedX = -1f;
        }

        stockItem = stkItem = item;
        hasPriceLimit = false;
        decimalScale = 0;
        // Markets "01", "02" and "06" treat a missing or "0" close as 0; other markets format and
        // parse it directly.
        if (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")) {
            if (item.yClose == null || item.yClose.equals("0")) {
                tickValue = new BigDecimal(0);
            } else {
                String formattedPrice = PriceFormatter.format(item.marketType,
                        item.yClose);
                if (formattedPrice == null) {
                    tickValue = null;
                    // An unformattable close ends the call; the fields below keep their old
                    // values.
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
        // High and low are parsed here only to raise decimalScale.
        String formattedHigh = PriceFormatter.format(item.marketType,
                item.hi);
        if (formattedHigh == null) {
            highLowPrice = tickValue != null ? tickValue.multiply(basePrice2) : new BigDecimal("0");
        } else {
            try {
                highLowPrice = new BigDecimal(formattedHigh);
            } catch (NumberFormatException e) {
                highLowPrice = null;
            }
        }
        if (highLowPrice != null && highLowPrice.scale() > decimalScale) {
            decimalScale = highLowPrice.scale();
        }
        String formattedLow;

        formattedLow = PriceFormatter.format(item.marketType,
                item.low);

        if (formattedLow == null) {
            highLowPrice = new BigDecimal("0");
        } else {
            try {
                highLowPrice = new BigDecimal(formattedLow);
            } catch (NumberFormatException e) {
                highLowPrice = null;
            }
        }
        if (highLowPrice != null && highLowPrice.scale() > decimalScale) {
            decimalScale = highLowPrice.scale();
        }


        String formattedUp;

        // Items without limit prices get up = 2 × close (or 0) and down = 0.
        if (StockFilter.hasLimitPrice(item) == false) {
            formattedUp = null;
        } else {
            formattedUp = PriceFormatter.format(item.marketType,
                    item.upPrice);
        }
        if (formattedUp == null) {
            if (tickValue != null) {
                minValue = tickValue.multiply(basePrice2);
            } else {
                minValue = new BigDecimal("0");
            }
        } else {
            try {
                minValue = new BigDecimal(formattedUp);
            } catch (NumberFormatException e) {
                minValue = null;
            }
        }
        if (minValue != null && minValue.scale() > decimalScale) {
            decimalScale = minValue.scale();
        }


        String formattedDown;

        if (StockFilter.hasLimitPrice(item) == false) {
            formattedDown = null;
        } else {
            formattedDown = PriceFormatter.format(item.marketType,
                    item.downPrice);
        }

        if (formattedDown == null) {
            downLimit = new BigDecimal("0");
        } else {
            try {
                downLimit = new BigDecimal(formattedDown);
            } catch (NumberFormatException e) {
                downLimit = null;
            }
        }
        if (downLimit != null && downLimit.scale() > decimalScale) {
            decimalScale = downLimit.scale();
        }


        String formattedDeal = PriceFormatter.format(item.marketType,
                item.deal);
        if (formattedDeal == null) {
            dealVolume = null;
        } else {
            try {
                dealVolume = new BigDecimal(formattedDeal);
            } catch (NumberFormatException e) {
                dealVolume = null;
            }
        }
        if (dealVolume != null && dealVolume.scale() > decimalScale) {
            decimalScale = dealVolume.scale();
        }
        if (tickValue != null) {
            // Truncate every price to the common scale. Example: close 100.5 and up 110.55 give
            // scale 2, so the close becomes 100.50.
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
        // Without a previous close, the chart's range is centered on the deal price instead.
        referencePrice = tickValue == null ? dealVolume : null;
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

    /**
     * Stores the main series and widens the kept high and low from it; the stored high only rises
     * and the low only falls until data is set to null.
     */
    @Override
    public void setNCData(NCData data) {
        // Synchronised with drawOddVolumes, which swaps data for subData while drawing.
        synchronized (this) {
            this.data = m_data = data;
        }
        if (data == null) {
            high = low = null;
            subData = null;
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
                // A new extreme clears hasPriceLimit so the next frame re-measures the range.
                if (high == null
                        || newHigh.compareTo(high) > 0) {
                    high = newHigh;
                    hasPriceLimit = false;
                }
                if (high != null && high.scale() > decimalScale) {
                    decimalScale = high.scale();
                }
            }
            String formattedLow = null;
            if (data.lows.size() > 0) {
                formattedLow = PriceFormatter.format(stockItem.marketType,
                        String.valueOf(data.lowPrice));
            }
            if (formattedLow != null) {
                BigDecimal newLow = new BigDecimal(formattedLow);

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
        // postInvalidate can be called off the UI thread.
        postInvalidate();
    }

    /**
     * Same as setNCData for the second series, keeping auxHigh and auxLow.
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
            String formattedLow = null;
            if (data.lows.size() > 0) {
                formattedLow = PriceFormatter.format(stockItem.marketType,
                        String.valueOf(data.lowPrice));
            }
            if (formattedLow != null) {
                BigDecimal newLow = new BigDecimal(formattedLow);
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

    public void setOddViewType(IDiagramNC.OddViewType type) {
        if (type != null && oddViewType != type) {
            this.oddViewType = type;
            invalidate();
        }
    }

    public void setOnDoubleClick(TickHelper listener) {
        doubleClickListener = listener;
    }

    public void setOnLongClick(OnLongClickListener listener) {

        longClickListener = listener;
    }

    public void setOnSingleClick(TouchHandler listener) {

        singleClickListener = listener;
    }

    public void setOnViewMove(CrosshairListener listener){

        crosshairListener = listener;
    }

    /**
     * Only a changed padding triggers a redraw.
     */
    public void setPadding(int padding) {

        if (this.padding != padding) {
            this.padding = padding;

            invalidate();
        }
    }

    public void setPriceRangeCount(int count) {

        lineCount = count;
    }

    public void setPriceType(IDiagramNC.PriceType type) {
        if (type != null && priceType != type) {
            priceType = type;
            invalidate();
        }
    }

    public void setShowAvgp(Boolean showAvgp) {

        isReady = showAvgp;
        invalidate();
    }

    public void setShowMaxMin(boolean maxMin) {

        this.showGrid = maxMin;
    }

    public void setShowPrice(boolean price) {

        isQuoteMode = price;
    }

    public void setShowRange(boolean range) {
        hasRightAxis = range;
    }

    public void setShowSpread(boolean spread) {

        this.hasOddDown = spread;
    }

    public void setTextSize(float size) {

        if (this.textSize != size) {
            this.textSize = size;
            invalidate();
        }
    }

    public void setTimeTextColor(int timeSplit) {

        this.hourCount = timeSplit;
    }

    /**
     * Redraws only when the series is ready and volume bars are visible.
     */
    public void setVolumeType(IDiagramNC.VolumeType type) {
        if (type != null && this.volumeType != type) {
            this.volumeType = type;
            if (data != null && data.ready)
                if(true == isVolumeVisible())
                    invalidate();
        }
    }

    /**
     * Non-positive units are ignored.
     */
    public void setVolumeUnit(long unit) {

        if (unit > 0) {
            lastUpdateTime = unit;
        }
    }

    public void setVolumeUnitText(String unit) {

        timeFormat = unit;
    }

    /**
     * Turns detector callbacks into crosshair and price-type changes; all state lives in the outer
     * view's fields.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (true == getIsNormalDiagramNC())
            {
                if (doubleClickListener != null) doubleClickListener.onDoubleClick();

                if (data == null || data.prices == null || data.prices.size() == 0) return true;

                // isOddLot makes the next onDraw re-run measureLabels; this method does not
                // invalidate by itself.
                isOddLot = true;
            } else {
                if (doubleClickListener != null) doubleClickListener.onDoubleClick(); // 雙擊事件

                isOddLot = true;
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {

            if (data == null || data.prices == null || data.prices.size() == 0) return true;

            // Each press snapshots labelBox into crossBounds so later taps test against the box as
            // last drawn.
            if (true == getIsNormalDiagramNC() || isOddSplit) {
                crossBounds.left2 = labelBox.left2;
                crossBounds.bottom2 = labelBox.bottom2;
                crossBounds.barLeft = labelBox.barLeft;
                crossBounds.bottom = labelBox.bottom;
                crossBounds.left = labelBox.left;
                crossBounds.top = labelBox.top;
                crossBounds.right = labelBox.right;
                crossBounds.centerY = labelBox.centerY;
                if (isCrosshairActive) {
                    lastTouchX = MotionEventCompat.getX(e, 0);

                    priceLinePos = MotionEventCompat.getX(e, 0);
                    // 十字線位置限制在圖表左右邊界內
                    if (priceLinePos < bounds.left) priceLinePos = bounds.left;
                    else if (priceLinePos > bounds.right) priceLinePos = bounds.right;
                    if (DEBUG) Log.i(code, String.valueOf(priceLinePos));

                    // 點在標籤框內時不重繪
                    if (isCrosshairActive && MotionEventCompat.getX(e, 0) < crossBounds.barLeft && MotionEventCompat.getY(e, 0) < crossBounds.bottom) {
                        if (MotionEventCompat.getX(e, 0) > crossBounds.left2 && MotionEventCompat.getY(e, 0) > crossBounds.centerY)	return true;
                    }
                    invalidate();
                }
            }

            // Returning true claims the gesture, so the detector goes on to report taps, scrolls
            // and long presses.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            {
                // 十字線顯示中且已滑動超過距離時不處理長按
                if (isCrosshairActive && dragDeltaX != 0 && Math.abs(lastTouchX - dragDeltaX) > labelGap) {
                    return;
                }
                super.onLongPress(e);

                if (data == null || data.prices == null || data.prices.size() == 0) return;

                if (DEBUG) Log.i(code, "LongPress");

                // Reads as (data present and normal view) or (odd-lot split in the full view).
                if (data != null && true == getIsNormalDiagramNC() || isOddSplit &&  oddViewType == IDiagramNC.OddViewType.ODD_FULL) {
                    // 切換十字線狀態
                    isCrosshairActive = !isCrosshairActive;

                    // 記錄十字線位置
                    if (isCrosshairActive) {
                        // needsRefresh stays false while the crosshair shows, which blocks the
                        // tap-to-re-measure path.
                        needsRefresh = false;
                        priceLinePos = MotionEventCompat.getX(e, 0);
                    } else {
                        needsRefresh = true;
                    }

                    isCrosshairHidden = !isCrosshairActive;

                    if (crosshairListener != null)
                        crosshairListener.onViewMove(isCrosshairHidden);

                    invalidate(); // 重新繪製
                } else {
                    //長按
                    if (longClickListener != null) longClickListener.onLongClick(DiagramNC.this);
                }

            }

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { // 滑動中就會不停的有事件發出

            if (data == null || data.prices == null || data.prices.size() == 0) return super.onScroll(e1, e2, distanceX, distanceY);

            if (true == getIsNormalDiagramNC())
            {
                // A scroll with the crosshair shown moves the query line and consumes the event.
                if (isCrosshairActive) {
                    priceLinePos = MotionEventCompat.getX(e2, 0);
                    invalidate(); // 重新繪製當前位置新十字線

                    return true;
                }

                return super.onScroll(e1, e2, distanceX, distanceY);

            } else {
                return super.onScroll(e1, e2, distanceX, distanceY);

            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (data == null || data.prices == null || data.prices.size() == 0) {
                // 單點擊
                if (singleClickListener != null) singleClickListener.onSingleClick();

                return true;
            }

            if (true == getIsNormalDiagramNC())
            {
                // 點在標籤框內且十字線顯示中：關閉十字線
                if (MotionEventCompat.getX(e, 0) < crossBounds.barLeft && MotionEventCompat.getY(e, 0) < crossBounds.bottom)
                    if (MotionEventCompat.getX(e, 0) > crossBounds.left2 && MotionEventCompat.getY(e, 0) > crossBounds.centerY)
                        if (isCrosshairActive) {
                            if (singleClickListener != null) singleClickListener.onSingleClick();	// 單點擊

                            isCrosshairActive = false;
                            needsRefresh = true;
                            invalidate();
                            isCrosshairHidden = !isCrosshairActive;	// 切換十字線顯示狀態.
                            if (crosshairListener != null) crosshairListener.onViewMove(isCrosshairHidden);	// 切換十字線顯示狀態.
                            return true;
                        }

                if (data != null) {
                    // 切換價格顯示方式
                    priceType = priceType == IDiagramNC.PriceType.PRICE_HIGH_LOW ? IDiagramNC.PriceType.PRICE_UP_DOWN : IDiagramNC.PriceType.PRICE_HIGH_LOW;

                    // The new price type is measured on the next frame only when no crosshair is
                    // shown.
                    if (!isCrosshairActive && needsRefresh) {
                        isOddLot = true;
                        invalidate();
                    }
                }

                if (singleClickListener != null) singleClickListener.onSingleClick();
            } else
            {
                if (isOddSplit) {
                    if (MotionEventCompat.getX(e, 0) < crossBounds.barLeft && MotionEventCompat.getY(e, 0) < crossBounds.bottom)
                        if (MotionEventCompat.getX(e, 0) > crossBounds.left2 && MotionEventCompat.getY(e, 0) > crossBounds.centerY)
                            if (isCrosshairActive) {
                                if (singleClickListener != null) singleClickListener.onSingleClick();

                                isCrosshairActive = false;
                                needsRefresh = true;
                                invalidate();
                                isCrosshairHidden = !isCrosshairActive;
                                if (crosshairListener != null) crosshairListener.onViewMove(isCrosshairHidden);

                                return true;
                            }
                }

                if (singleClickListener != null) singleClickListener.onSingleClick();
            }

            return true;
        }
    }
}
