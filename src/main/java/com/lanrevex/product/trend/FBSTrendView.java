/*
 * Draws a price trend chart as a custom Android view: a stroked line over one or more trading
 * sessions, with gradient fills between the line and a horizontal reference price line. setItem
 * parses an item's price strings into BigDecimal fields and tracks the largest decimal scale among
 * them. setNCData stores the series data and widens the running max/min prices, clearing
 * layoutValid when either grows, then requests a redraw. onDraw calls computeRange only when the
 * layout is marked invalid, then drawChart maps minutes to x and prices to y, closing and filling
 * a polygon each time the line meets or crosses the reference line. All of these methods share
 * state through the instance fields, so setItem is expected before setNCData for extremes to be
 * picked up.
 */
package com.lanrevex.product.trend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.PriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FBSTrendView extends View {
    private final String logTag = FBSTrendView.class.getSimpleName();
    private Path path;
    /**
     * Pixel coordinates of the plot area, rewritten at the start of every drawChart call that has
     * session data.
     */
    private ChartBounds bounds;
    private Paint linePaint;
    private Paint fillPaint;
    private STKItem stockItem;
    private NCData chartData;
    /**
     * Vertical price range from computeRange: upperBound maps to the top of the plot, lowerBound
     * to its bottom, and referencePrice to the vertical center.
     */
    private BigDecimal upperBound;
    private BigDecimal lowerBound;
    private BigDecimal referencePrice;
    /**
     * Double copies of referencePrice, upperBound and lowerBound, refreshed at the end of
     * computeRange and used in the per-point pixel math.
     */
    private double referenceValue;
    private double upperValue;
    private double lowerValue;
    /**
     * basePrice comes from setItem; maxPrice and minPrice come from setNCData and only move
     * outward until setNCData receives null.
     */
    private BigDecimal basePrice;
    private BigDecimal maxPrice;
    private BigDecimal minPrice;
    private BigDecimal limitUpPrice;
    private BigDecimal secondaryValue;
    private BigDecimal auxValue;
    /**
     * Fallback reference value for computeRange; set to 1 there when both it and basePrice are
     * null.
     */
    private BigDecimal unitValue;
    private BigDecimal rangeValue;
    private LinearGradient aboveGradient;
    private LinearGradient belowGradient;
    /**
     * Largest BigDecimal scale seen among parsed prices; setItem resets it to 0, then uses it to
     * give all prices a common number of decimals.
     */
    private int decimalScale;
    /**
     * While false, the next onDraw reruns computeRange; setItem and setNCData clear it when inputs
     * change.
     */
    private boolean layoutValid;
    private boolean forceRecompute;
    private final boolean disabled = false;
    private BigDecimal zeroValue = BigDecimal.valueOf((long) 0);
    private BigDecimal oneValue = BigDecimal.valueOf((long) 1);
    private BigDecimal twoValue = BigDecimal.valueOf((long) 2);
    /**
     * Padding factor used by computeRange when the series never leaves the base price.
     */
    private BigDecimal tenthRatio = BigDecimal.valueOf(0.1);
    private BigDecimal hundredValue = BigDecimal.valueOf((long) 100);
    /**
     * Default color equals the value matched by the second gradient branch in drawChart, so the
     * default draw gets gradient fills.
     */
    private int chartColor = -1001472;

    /**
     * Two-argument constructor is the one Android uses when the view is inflated from XML; paints
     * and path are allocated once here so drawing reuses them.
     */
    public FBSTrendView(Context context, AttributeSet set) {
        super(context, set);
        initPaints();
    }

    /**
     * Derives upperBound, lowerBound and referencePrice from basePrice, maxPrice and minPrice,
     * then caches their double values. With all three prices known, the larger of the upward and
     * downward excursions from the base is applied on both sides, so the base sits exactly at the
     * vertical center. For example base 100, max 106, min 97 gives offsets 6 and 3; since 6 > 3
     * the range becomes 94..106. Any exception thrown here is caught by onDraw.
     */
    private void computeRange() {
        // Without a base price the range is 0..2×unit centered on unit, so with the default unit
        // of 1 it is 0..2.
        if (basePrice == null) {
            if (unitValue == null) {
                unitValue = BigDecimal.valueOf((long) 1);
            }
            upperBound = unitValue.multiply(twoValue);
            lowerBound = zeroValue;
            referencePrice = unitValue;
        } else if (maxPrice == null || minPrice == null) {
            if (unitValue != null) {
                upperBound = unitValue.multiply(twoValue);
                lowerBound = zeroValue;
                referencePrice = unitValue;
            } else {
                upperBound = basePrice.multiply(twoValue);
                lowerBound = zeroValue;
                referencePrice = basePrice;
            }
        } else {
            upperBound = maxPrice.subtract(basePrice);
            BigDecimal bottomOffset = basePrice.subtract(minPrice);
            lowerBound = bottomOffset;
            BigDecimal range;
            // Make the range symmetric around the base price
            if (upperBound.compareTo(bottomOffset) > 0) {
                lowerBound = basePrice.subtract(upperBound);
                upperBound = basePrice.add(upperBound);
            } else if (upperBound.compareTo(lowerBound) < 0) {
                upperBound = basePrice.add(lowerBound);
                lowerBound = basePrice.subtract(lowerBound);
            } else {
                if (upperBound.compareTo(zeroValue) == 0) {
                    upperBound = maxPrice.add(basePrice.multiply(tenthRatio));
                } else {
                    upperBound = basePrice.add(upperBound);
                }

                if (lowerBound.compareTo(zeroValue) == 0) {
                    lowerBound = minPrice.subtract(basePrice.multiply(tenthRatio));
                } else {
                    lowerBound = basePrice.subtract(lowerBound);
                }
            }

            range = upperBound;
            referencePrice = basePrice;
            // Both bounds are truncated to the base price's scale with RoundingMode.DOWN, e.g.
            // with scale 2 a bound of 106.005 becomes 106.00.
            upperBound = range.setScale(basePrice.scale(), RoundingMode.DOWN);
            lowerBound = lowerBound.setScale(referencePrice.scale(), RoundingMode.DOWN);
        }

        referenceValue = referencePrice.doubleValue();
        upperValue = upperBound.doubleValue();
        lowerValue = lowerBound.doubleValue();
    }

    /**
     * Renders the chart for the current chartData using the bounds from computeRange. x is pixels
     * per minute across all sessions, with optional break widths between sessions. y maps the
     * reference price to centerY, the upper half to the distance up to upperBound and the lower
     * half to the distance down to lowerBound. The stroke is drawn in pieces; each piece's path is
     * closed back along centerY to fillStartX and filled with the gradient for the side it lies
     * on.
     */
    private void drawChart(Canvas canvas, int color) {
        if (chartData == null) {
            // No chart data: draw a horizontal gray line at the center
            linePaint.setColor(Color.GRAY);
            // getHeight() / 2 is integer division, so on odd heights the line sits on the whole
            // pixel above the exact middle.
            canvas.drawLine(0.0F, getHeight() / 2, getWidth(), getHeight() / 2, linePaint);
            return;
        }
        // Data with no sessions draws nothing at all, not even the reference line.
        if (chartData.sessionCount < 1) {
            return;
        }
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        bounds.endX = bounds.prevX = (float) canvasWidth;
        bounds.originX = bounds.topY = bounds.minY = bounds.startX = 0.0F;
        float viewHeight = canvasHeight;
        // Plot height is 90% of the view, leaving the bottom tenth empty: a 500 px view gives
        // bottomY 450 and centerY 225.
        float chartAreaHeight = viewHeight - (viewHeight - 0.0F) / 10.0F;
        bounds.lastY = chartAreaHeight;
        bounds.bottomY = chartAreaHeight;
        float contentTop = bounds.topY;
        float contentHeight = bounds.bottomY - contentTop;
        float centerY = contentTop + contentHeight / 2.0F;
        linePaint.reset();
        float xScale;
        // sessionTimes entries are read as HHMMHHMM, with the start time in characters 0–4 and the
        // end in 4–8. A break is counted only where a session does not start at the previous
        // session's end time.
        if (chartData.sessionCount > 1) {
            float hGapTotal = 0.0F;
            for (int index = 1; index < chartData.sessionTimes.size(); ++index) {
                String prevTime = chartData.sessionTimes.get(index - 1);
                String currentTime = chartData.sessionTimes.get(index);
                if (!currentTime.substring(0, 4).equals(prevTime.substring(4, 8))) {
                    // sessionGap -1 makes breaks take their real length in minutes, adding 1440
                    // when the break passes midnight. For example "09001130" followed by
                    // "13301500" gives (13−11)×60 + (30−30) = 120 minutes.
                    if (chartData.sessionGap == -1) {
                        int gapMinutes = (Integer.parseInt(currentTime.substring(0, 2)) - Integer
                                .parseInt(prevTime.substring(4, 6))) * 60
                                + (Integer.parseInt(currentTime.substring(2, 4)) - Integer
                                        .parseInt(prevTime.substring(6, 8)));
                        hGapTotal += (float) (gapMinutes < 0 ? gapMinutes + 1440 : gapMinutes);
                    } else if (chartData.sessionGap > 0) {
                        hGapTotal += (float) chartData.sessionGap;
                    }
                }
            }

            if (chartData.sessionGap == -1) {
                // Pixels per minute over session minutes plus break minutes. For example a 1000 px
                // width, 270 trading minutes and 120 break minutes gives 1000 / 390 ≈ 2.56.
                xScale = (bounds.endX - bounds.startX) / (hGapTotal + (float) chartData.totalMinutes);
            } else if (chartData.sessionGap <= 0) {
                xScale = (bounds.endX - bounds.startX) / (float) chartData.totalMinutes;
            } else {
                xScale = (bounds.endX - bounds.startX - hGapTotal) / (float) chartData.totalMinutes;
            }
        } else {
            // With one session there are no breaks; originX is 0, like startX.
            xScale = (bounds.endX - bounds.originX) / (float) chartData.totalMinutes;
        }

        // Total price span. Its sign later sets rangeSign, and a zero span puts every point on
        // centerY.
        double niceHigh = upperBound.subtract(lowerBound).doubleValue();
        path.reset();
        linePaint.reset();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3.5F);
        double highDelta = 0.0D;
        double lowDelta = 0.0D;

        // Scans all prices for the largest rise above the reference; only highDelta feeds the
        // gradient height below.
        for (int index = 0; index < chartData.pointPrices.size(); ++index) {
            double currentPrice = chartData.pointPrices.get(index).doubleValue() - referenceValue;
            if (currentPrice > 0.0D) {
                if (highDelta < currentPrice) {
                    highDelta = currentPrice;
                }
            } else if (currentPrice < 0.0D && lowDelta > currentPrice) {
                lowDelta = currentPrice;
            }
        }

        // Fraction of the upper half that the highest price reaches, so the above-line gradient
        // starts at the peak. For example reference 100, upper 106 and peak 103 give 0.5. The
        // guard avoids dividing by zero when upper equals the reference.
        float yRatio = upperValue - referenceValue != 0.0D ? (float) (highDelta / (upperValue - referenceValue))
                : 1.0F;
        float xPos = bounds.startX;
        double upperSpan = upperBound.subtract(referencePrice).doubleValue();
        double lowerSpan = referencePrice.subtract(lowerBound).doubleValue();
        linePaint.setColor(Color.GRAY);
        canvas.drawLine(bounds.startX, centerY, bounds.endX, centerY, linePaint);
        // y of the last handled point, carried across sessions. It tells whether the pending fill
        // polygon lies above or below centerY.
        float prevY = centerY;
        // sessionOffset is the pointTimes minute at which the current session begins; time −
        // sessionOffset, times xScale, plus xPos gives a point's x. fillStartX is where the open
        // fill polygon began, and pointIndex is shared by all sessions so each point is consumed
        // once.
        int sessionOffset = 0;
        float fillStartX = 0.0F;
        int pointIndex = 0;
        int sessionEnd = 0;
        int sessionStart = 0;
        for (int session = 0; session < chartData.sessionTimes.size(); session++) {
            if (session != 0) {
                sessionStart = sessionEnd;
            }
            // sessionEnd accumulates session lengths, and any point with time ≤ sessionEnd belongs
            // to this session.
            sessionEnd += chartData.sessionMinutes.get(session).intValue();
            path.reset();
            // Gradients for the areas above and below the reference line
            if (contentHeight > 0.0F) {
                if (color == -65536) {
                    aboveGradient = new LinearGradient(0.0F, centerY - (centerY - bounds.topY) * yRatio, 0.0F,
                            centerY, new int[]{-65536, -1325419078, 0}, new float[]{0.0F, 0.5F, 1.0F},
                            Shader.TileMode.CLAMP);
                    belowGradient = new LinearGradient(0.0F, centerY + (bounds.bottomY - centerY) * 0.0F, 0.0F,
                            centerY, new int[]{-65536, -1325419078, 0}, new float[]{0.0F, 0.5F, 1.0F},
                            Shader.TileMode.CLAMP);
                } else if (color == -1001472) {
                    aboveGradient = new LinearGradient(0.0F, centerY - (centerY - bounds.topY) * yRatio, 0.0F,
                            centerY,
                            new int[]{Color.argb(200, 150, 80, 0), Color.argb(150, 150, 80, 0),
                                    Color.argb(35, 150, 80, 0)},
                            new float[]{0.0F, 0.7F, 1.0F}, Shader.TileMode.CLAMP);
                    belowGradient = new LinearGradient(0.0F, centerY + (bounds.bottomY - centerY) * 0.0F, 0.0F,
                            centerY,
                            new int[]{Color.argb(200, 150, 80, 0), Color.argb(150, 150, 80, 0),
                                    Color.argb(35, 150, 80, 0)},
                            new float[]{0.0F, 0.7F, 1.0F}, Shader.TileMode.CLAMP);
                } else if (color == -15164139) {
                    aboveGradient = new LinearGradient(0.0F, centerY - (centerY - bounds.topY) * yRatio, 0.0F,
                            centerY,
                            new int[]{-15164139, -15164139, Color.argb(0, 0, 80, 0)},
                            new float[]{0.0F, 0.7F, 1.0F}, Shader.TileMode.CLAMP);
                    belowGradient = new LinearGradient(0.0F, centerY + (bounds.bottomY - centerY) * 0.0F, 0.0F,
                            centerY, new int[]{-15164139, -15164139, 0}, new float[]{0.0F, 0.7F, 1.0F},
                            Shader.TileMode.CLAMP);
                }
            }

            boolean firstPoint = true;
            // Consumes points up to this session's end; later points are left for the following
            // sessions.
            while (pointIndex < chartData.pointTimes.size()
                    && chartData.pointTimes.get(pointIndex).intValue() <= sessionEnd) {
                int pointTime = chartData.pointTimes.get(pointIndex).intValue();
                double price = chartData.pointPrices.get(pointIndex).doubleValue();
                // A time earlier than its predecessor stops this loop without advancing
                // pointIndex, so every later session hits the same check and draws no further
                // points.
                if (pointIndex > 0 && pointTime < chartData.pointTimes.get(pointIndex - 1).intValue()) {
                    break;
                }
                // Points timed before this session's start (e.g. inside a break) are skipped.
                if (chartData.pointTimes.get(pointIndex).intValue() < sessionStart) {
                    pointIndex++;
                    continue;
                }

                // Above the reference, y = centerY − (price − ref) / upperSpan × (centerY − topY).
                // With reference 100, upper 106, centerY 225 and topY 0, price 103 maps to 112.5.
                // Below, price 97 with lower bound 94 and bottomY 450 maps to 225 + 0.5 × 225 =
                // 337.5.
                int rangeSign = niceHigh > 0.0D ? 1 : niceHigh == 0.0D ? 0 : -1;
                float pointY;
                if (rangeSign == 0) {
                    pointY = centerY;
                } else if (price == referenceValue) {
                    pointY = centerY;
                } else if (price > referenceValue) {
                    pointY = centerY - (float) ((price - referenceValue) / upperSpan * (centerY - bounds.topY));
                } else {
                    pointY = (float) ((referenceValue - price) / lowerSpan * (bounds.bottomY - centerY)) + centerY;
                }

                // Prices beyond the computed bounds are clamped to the whole view height, not just
                // the plot area, so they may reach the blank bottom tenth.
                if (pointY < 0.0F) {
                    pointY = 0.0F;
                } else if (pointY > viewHeight) {
                    pointY = viewHeight;
                }

                // A session whose first point is later than its start begins the path at the
                // session's left edge at the previous y and slopes in, with the fill starting at
                // xPos. The fill shader follows the side of this first point and stays unchanged
                // if the point is on the reference line.
                if (firstPoint) {
                    fillStartX = xPos + (chartData.pointTimes.get(pointIndex).intValue() - sessionOffset) * xScale;
                    if (chartData.pointTimes.get(pointIndex).intValue() == sessionOffset) {
                        path.moveTo(fillStartX, pointY);
                    } else {
                        path.moveTo(xPos, prevY);
                        path.lineTo(fillStartX, pointY);
                        fillStartX = xPos;
                    }
                    linePaint.setColor(color);
                    if (price > referenceValue) {
                        fillPaint.setShader(aboveGradient);
                    } else if (price < referenceValue) {
                        fillPaint.setShader(belowGradient);
                    }
                    firstPoint = false;
                }

                // Handles the segment from this point to the next one in the same session; each
                // `break segment` skips the last-point closing code below.
                segment: {
                    if (pointIndex != chartData.pointTimes.size() - 1) {
                        int nextIndex = pointIndex + 1;
                        // When the next point belongs to a later session, control falls through to
                        // the last-point handling.
                        if (chartData.pointTimes.get(nextIndex).intValue() <= sessionEnd) {
                            double nextPrice = chartData.pointPrices.get(nextIndex).doubleValue();
                            float pointX = (chartData.pointTimes.get(pointIndex).intValue() - sessionOffset) * xScale
                                    + xPos;
                            float stepWidth = (chartData.pointTimes.get(nextIndex).intValue()
                                    - chartData.pointTimes.get(pointIndex).intValue()) * xScale;
                            linePaint.setColor(color);
                            // Current point above the reference: the path is only extended while
                            // the next point stays above, and stroking and filling wait until the
                            // line reaches the reference.
                            if (price > referenceValue) {
                                if (nextPrice < referenceValue) {
                                    // Line crosses the reference line downwards
                                    path.lineTo(pointX, pointY);
                                    float nextY;
                                    if (rangeSign == 0) {
                                        nextY = (float) referenceValue;
                                    } else {
                                        float lowerSpanValue = referencePrice.subtract(lowerBound).floatValue();
                                        nextY = (float) ((referenceValue - nextPrice) / lowerSpanValue
                                                * (bounds.bottomY - centerY)) + centerY;
                                    }
                                    float distance = pointY - centerY;
                                    // Linear interpolation of where the segment meets centerY. For
                                    // example pointY 200, next y 275, centerY 225 and stepWidth 30
                                    // give distances 25 and 50, so crossX = pointX + 30 × 25 / 75
                                    // = pointX + 10.
                                    float crossX = pointX + stepWidth * Math.abs(distance)
                                            / (Math.abs(distance) + Math.abs(nextY - centerY));
                                    path.lineTo(crossX, centerY);
                                    linePaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(path, linePaint);
                                    // After stroking up to the crossing, the same path is closed
                                    // back along centerY to fillStartX, filled, and restarted at
                                    // the crossing with the gradient for the other side.
                                    path.lineTo(fillStartX, centerY);
                                    path.close();
                                    canvas.drawPath(path, fillPaint);
                                    linePaint.setStyle(Paint.Style.STROKE);
                                    path.reset();
                                    path.moveTo(crossX, centerY);
                                    fillPaint.setShader(belowGradient);
                                    fillStartX = crossX;
                                } else if (nextPrice == referenceValue) {
                                    path.lineTo(pointX, pointY);
                                    path.lineTo(pointX + stepWidth, centerY);
                                    linePaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(path, linePaint);
                                } else {
                                    path.lineTo(pointX, pointY);
                                }
                                prevY = pointY;
                                break segment;
                            }

                            // Mirror of the above-reference branch for a point below the
                            // reference.
                            if (price < referenceValue) {
                                if (nextPrice > referenceValue) {
                                    // Line crosses the reference line upwards
                                    path.lineTo(pointX, pointY);
                                    float nextY;
                                    if (rangeSign == 0) {
                                        nextY = (float) referenceValue;
                                    } else {
                                        float upperSpanValue = upperBound.subtract(referencePrice).floatValue();
                                        double nextRatio = (nextPrice - referenceValue) / upperSpanValue;
                                        nextY = centerY - (float) ((centerY - bounds.topY) * nextRatio);
                                    }
                                    float distance = pointY - centerY;
                                    float crossX = pointX + stepWidth * Math.abs(distance)
                                            / (Math.abs(distance) + Math.abs(nextY - centerY));
                                    path.lineTo(crossX, centerY);
                                    linePaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(path, linePaint);
                                    path.lineTo(fillStartX, centerY);
                                    path.close();
                                    canvas.drawPath(path, fillPaint);
                                    linePaint.setStyle(Paint.Style.STROKE);
                                    path.reset();
                                    path.moveTo(crossX, centerY);
                                    fillPaint.setShader(aboveGradient);
                                    fillStartX = crossX;
                                } else if (nextPrice == referenceValue) {
                                    path.lineTo(pointX, pointY);
                                    path.lineTo(pointX + stepWidth, centerY);
                                    linePaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(path, linePaint);
                                } else {
                                    path.lineTo(pointX, pointY);
                                }
                                prevY = pointY;
                                break segment;
                            }

                            // Current point lies on the reference line
                            if (nextPrice > referenceValue) {
                                linePaint.setStyle(Paint.Style.STROKE);
                                if (prevY > centerY) {
                                    path.lineTo(fillStartX, centerY);
                                    path.close();
                                    fillPaint.setShader(belowGradient);
                                    canvas.drawPath(path, fillPaint);
                                    fillStartX = pointX;
                                } else if (!(prevY < centerY)) {
                                    canvas.drawPath(path, linePaint);
                                } else {
                                    path.lineTo(fillStartX, centerY);
                                    path.close();
                                    fillPaint.setShader(aboveGradient);
                                    canvas.drawPath(path, fillPaint);
                                    fillStartX = pointX;
                                }
                                path.reset();
                                path.moveTo(pointX, centerY);
                                fillPaint.setShader(aboveGradient);
                            } else if (nextPrice < referenceValue) {
                                linePaint.setStyle(Paint.Style.STROKE);
                                if (prevY > centerY) {
                                    path.lineTo(fillStartX, centerY);
                                    path.close();
                                    fillPaint.setShader(belowGradient);
                                    canvas.drawPath(path, fillPaint);
                                    fillStartX = pointX;
                                } else if (!(prevY < centerY)) {
                                    canvas.drawPath(path, linePaint);
                                } else {
                                    path.lineTo(fillStartX, centerY);
                                    path.close();
                                    fillPaint.setShader(aboveGradient);
                                    canvas.drawPath(path, fillPaint);
                                    fillStartX = pointX;
                                }
                                path.reset();
                                path.moveTo(pointX, centerY);
                                fillPaint.setShader(belowGradient);
                            } else if (prevY > centerY) {
                                path.lineTo(fillStartX, centerY);
                                path.close();
                                fillPaint.setShader(belowGradient);
                                canvas.drawPath(path, fillPaint);
                                path.reset();
                                path.moveTo(pointX, centerY);
                                path.lineTo(stepWidth + pointX, centerY);
                                fillStartX = pointX;
                            } else if (!(prevY < centerY)) {
                                path.lineTo(pointX + stepWidth, centerY);
                            } else {
                                path.lineTo(fillStartX, centerY);
                                path.close();
                                fillPaint.setShader(aboveGradient);
                                canvas.drawPath(path, fillPaint);
                                path.reset();
                                path.moveTo(pointX, centerY);
                                path.lineTo(stepWidth + pointX, centerY);
                                fillStartX = pointX;
                            }
                            prevY = centerY;
                            break segment;
                        }
                    }

                    // Last point of the session
                    float pointX = xPos + (chartData.pointTimes.get(pointIndex).intValue() - sessionOffset) * xScale;
                    path.lineTo(pointX, pointY);
                    linePaint.setColor(color);
                    canvas.drawPath(path, linePaint);
                    path.lineTo(Math.min(xScale / 2.0F + pointX, bounds.endX), centerY);
                    path.lineTo(pointX, centerY);
                    path.lineTo(fillStartX, centerY);
                    path.close();
                    canvas.drawPath(path, fillPaint);
                    linePaint.setStyle(Paint.Style.STROKE);
                    path.reset();
                    prevY = pointY;
                }
                pointIndex++;
            }

            // Advance past this session's width in minutes; the break width is added below only
            // when another session follows.
            xPos += chartData.sessionMinutes.get(session).intValue() * xScale;
            if (session < chartData.sessionCount - 1) {
                // Gap in minutes between the end of this session and the start of the next one
                int endHour = Integer.parseInt(chartData.sessionTimes.get(session).substring(4, 6));
                int endMinute = Integer.parseInt(chartData.sessionTimes.get(session).substring(6, 8));
                int nextSession = session + 1;
                // Break length between this session's end and the next one's start, same formula
                // as when computing xScale, including the 1440-minute wrap past midnight.
                int gapMinutes = (Integer.parseInt(chartData.sessionTimes.get(nextSession).substring(0, 2)) - endHour)
                        * 60 + Integer.parseInt(chartData.sessionTimes.get(nextSession).substring(2, 4)) - endMinute;
                if (gapMinutes < 0) {
                    gapMinutes += 1440;
                }
                int gap = chartData.sessionGap;
                // Break width on screen: break minutes × xScale for -1, a fixed pixel count for a
                // positive value, none otherwise.
                if (gap == -1) {
                    xPos += gapMinutes * xScale;
                } else if (gap > 0) {
                    xPos += (float) gap;
                }
                // The pointTimes timeline always includes the break minutes, whatever the
                // on-screen gap mode. For example a 150-minute session followed by a 120-minute
                // break makes the next session start at minute 270.
                sessionOffset = sessionEnd + gapMinutes;
                sessionEnd = sessionOffset;
            }
        }
    }

    /**
     * Paints, path and bounds are allocated once so draws reuse them; fillPaint stays in FILL
     * style, while linePaint is reset and reconfigured inside drawChart.
     */
    private void initPaints() {
        linePaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        path = new Path();
        bounds = new ChartBounds();
    }

    /**
     * The range is recomputed lazily. The flags are cleared before computeRange so that a throwing
     * computeRange sets layoutValid back to false, skips this frame's drawing and retries on the
     * next draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutValid || forceRecompute) {
            layoutValid = true;
            forceRecompute = false;

            try {
                computeRange();
            } catch (Exception e) {
                e.printStackTrace();
                layoutValid = false;
                return;
            }
        }

        drawChart(canvas, chartColor);
    }

    /**
     * Takes effect at the next draw only; this method does not invalidate the view. Gradient fills
     * exist only for the three color values drawChart checks.
     */
    public void setChartColor(int color) {
        chartColor = color;
    }

    /**
     * Parses the item's price strings through PriceFormatter into BigDecimal fields and widens
     * decimalScale to the largest scale seen, then rescales every stored price to that scale. A
     * null item or null marketType leaves all state unchanged. Formatter results that fail to
     * parse become null, apart from the defaults noted below.
     */
    public void setItem(STKItem item) {
        if (item != null) {
            if (item.marketType != null) {
                stockItem = item;
                layoutValid = false;
                decimalScale = 0;
                // For market types "01", "02" and "06", a missing or "0" base price becomes zero
                // without consulting the formatter.
                if ((item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06"))
                        && (item.basePrice == null || item.basePrice.equals("0"))) {
                    basePrice = new BigDecimal(0);
                } else {
                    String basePriceText = PriceFormatter.formatPrice(item.marketType, item.basePrice);
                    // A null formatted base price returns at once, after stockItem and layoutValid
                    // have already been updated, so the remaining prices and the rescaling are
                    // skipped.
                    if (basePriceText == null) {
                        basePrice = null;
                        return;
                    }

                    try {
                        basePrice = new BigDecimal(basePriceText);
                    } catch (NumberFormatException e) {
                        basePrice = null;
                    }
                }

                if (basePrice != null && basePrice.scale() > decimalScale) {
                    decimalScale = basePrice.scale();
                }

                // auxValue holds the parsed upper price and is then overwritten by the lower
                // price; both parses widen decimalScale. A missing upper price defaults to twice
                // the base, and a missing lower price to zero.
                String priceText = PriceFormatter.formatPrice(item.marketType, item.upperPrice);
                if (priceText == null) {
                    auxValue = basePrice != null ? basePrice.multiply(twoValue) : null;
                } else {
                    try {
                        auxValue = new BigDecimal(priceText);
                    } catch (NumberFormatException e) {
                        auxValue = null;
                    }
                }

                if (auxValue != null && auxValue.scale() > decimalScale) {
                    decimalScale = auxValue.scale();
                }

                priceText = PriceFormatter.formatPrice(item.marketType, item.lowerPrice);
                if (priceText == null) {
                    auxValue = new BigDecimal("0");
                } else {
                    try {
                        auxValue = new BigDecimal(priceText);
                    } catch (NumberFormatException e) {
                        auxValue = null;
                    }
                }

                if (auxValue != null && auxValue.scale() > decimalScale) {
                    decimalScale = auxValue.scale();
                }

                // Items without limit prices get a limit-up of twice the base (or zero without a
                // base) and a limit-down of zero.
                if (!StockFilter.hasLimitPrices(item)) {
                    priceText = null;
                } else {
                    priceText = PriceFormatter.formatPrice(item.marketType, item.limitUpPrice);
                }

                if (priceText == null) {
                    if (basePrice != null) {
                        limitUpPrice = basePrice.multiply(twoValue);
                    } else {
                        limitUpPrice = new BigDecimal("0");
                    }
                } else {
                    try {
                        limitUpPrice = new BigDecimal(priceText);
                    } catch (NumberFormatException e) {
                        limitUpPrice = null;
                    }
                }

                if (limitUpPrice != null && limitUpPrice.scale() > decimalScale) {
                    decimalScale = limitUpPrice.scale();
                }

                if (!StockFilter.hasLimitPrices(item)) {
                    priceText = null;
                } else {
                    priceText = PriceFormatter.formatPrice(item.marketType, item.limitDownPrice);
                }

                if (priceText == null) {
                    secondaryValue = new BigDecimal("0");
                } else {
                    try {
                        secondaryValue = new BigDecimal(priceText);
                    } catch (NumberFormatException e) {
                        secondaryValue = null;
                    }
                }

                if (secondaryValue != null && secondaryValue.scale() > decimalScale) {
                    decimalScale = secondaryValue.scale();
                }

                priceText = PriceFormatter.formatPrice(item.marketType, item.rangePrice);
                if (priceText == null) {
                    rangeValue = null;
                } else {
                    try {
                        rangeValue = new BigDecimal(priceText);
                    } catch (NumberFormatException e) {
                        rangeValue = null;
                    }
                }

                if (rangeValue != null && rangeValue.scale() > decimalScale) {
                    decimalScale = rangeValue.scale();
                }

                // Brings all prices to one scale with RoundingMode.DOWN. Base "12.5" and limit
                // "13.75" give scale 2, so the base becomes 12.50. maxPrice and minPrice kept from
                // an earlier setNCData are rescaled too, and digits beyond the scale are
                // truncated.
                if (basePrice != null) {
                    basePrice = basePrice.setScale(decimalScale, RoundingMode.DOWN);
                }

                if (maxPrice != null) {
                    maxPrice = maxPrice.setScale(decimalScale, RoundingMode.DOWN);
                }

                if (minPrice != null) {
                    minPrice = minPrice.setScale(decimalScale, RoundingMode.DOWN);
                }

                if (limitUpPrice != null) {
                    limitUpPrice = limitUpPrice.setScale(decimalScale, RoundingMode.DOWN);
                }

                if (secondaryValue != null) {
                    secondaryValue = secondaryValue.setScale(decimalScale, RoundingMode.DOWN);
                }

                if (unitValue != null) {
                    unitValue = unitValue.setScale(decimalScale, RoundingMode.DOWN);
                }

                if (rangeValue != null) {
                    rangeValue = rangeValue.setScale(decimalScale, RoundingMode.DOWN);
                }
            }

        }
    }

    /**
     * Stores the series and widens maxPrice/minPrice using its high and low. Extremes only move
     * outward across calls, so a newer series with a lower high keeps the older maximum until null
     * is passed. Extremes are read only when an item with a marketType was set earlier. The redraw
     * request happens in every case.
     */
    public void setNCData(NCData data) {
        chartData = data;
        String minPriceText = null;
        if (data == null) {
            maxPrice = null;
            minPrice = null;
        }

        if (stockItem != null) {
            if (stockItem.marketType != null && chartData != null) {
                String maxPriceText;
                // The high is formatted only when the highs list is non-empty, and the low
                // likewise only when the lows list is non-empty.
                if (chartData.highs.size() > 0) {
                    maxPriceText = PriceFormatter.formatPrice(stockItem.marketType, String
                            .valueOf(chartData.highPrice));
                } else {
                    maxPriceText = null;
                }

                BigDecimal price;
                if (maxPriceText != null) {
                    price = new BigDecimal(maxPriceText);
                    if (maxPrice == null || price.compareTo(maxPrice) > 0) {
                        maxPrice = price;
                        layoutValid = false;
                    }

                    // decimalScale grows here, but existing prices are not rescaled until the next
                    // setItem.
                    if (maxPrice != null && maxPrice.scale() > decimalScale) {
                        decimalScale = maxPrice.scale();
                    }
                }

                if (chartData.lows.size() > 0) {
                    minPriceText = PriceFormatter.formatPrice(stockItem.marketType, String
                            .valueOf(chartData.lowPrice));
                }

                if (minPriceText != null) {
                    price = new BigDecimal(minPriceText);
                    if (minPrice == null || minPrice.compareTo(price) > 0) {
                        minPrice = price;
                        layoutValid = false;
                    }

                    if (minPrice != null && minPrice.scale() > decimalScale) {
                        decimalScale = minPrice.scale();
                    }
                }
            }
        }

        // postInvalidate schedules a redraw and, unlike invalidate, may be called from a non-UI
        // thread.
        postInvalidate();
    }

    /**
     * Plain holder for pixel coordinates written by drawChart; topY, bottomY, startX, endX and
     * originX are the ones read when computing positions.
     */
    class ChartBounds {
        public float bottomY;
        public float endX;
        public float lastY;
        public float minY;
        public float prevX;
        public float startX;
        public float topY;
        public float originX;
    }
}
