package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import com.drateto.variable.object.NCData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Diagram of an NCData series laid out by minute across sessions that may be separated by gaps. It
 * draws a price curve around a reference price and signed bars around the center of the area
 * between bounds.top and bounds.bottom2.
 */
public class DiagramNC extends DiagramBase {

    public static boolean DEBUG;

    private Path linePath;

    private LinearGradient downGradient;

    private Bounds bounds;

    private float clipTop;

    private float bottomLimit;

    private BigDecimal highPrice;

    private double basePrice3;

    private BigDecimal low;

    private double maxPrice;

    private double lowerPrice;

    private BigDecimal upperPrice;

    private BigDecimal lowPrice;

    private BigDecimal midPrice;

    private BigDecimal avgAmount;

    private float lineX;

    private BigDecimal lastDealAmount;

    private String code;

    private int bottomMargin;

    private NCData data;

    private int decimalScale;

    private NCData subData;

    private float pixelsPerMinute;

    private int hourCount;

    private float priceLinePos;

    private float markXPosition;

    private Paint linePaint;

    private int mainIndex;

    private Paint fillPaint;

    private int nearestLineIndex;

    private float borderWidth;

    private LinearGradient upGradient;

    private final int cornerSize;

    private final String title;

    private float padding;

    private BigDecimal basePrice;

    /**
     * Pixel distance from priceLinePos to the nearest recorded vertex; a negative value means none
     * is recorded yet.
     */
    float nearestDistance;

    private boolean hasNearest;

    // 副圖線的寬度
    private float lineWidth;

    private boolean showGrid;

    private boolean isSmallSize;

    private boolean hasData;

    private boolean isOddSplit;

    private boolean hasAuxPrice;

    private boolean hasQueryHold;

    /**
     * Pixel edges of the drawing area. left2 is the x of the first minute; top and bottom2 bound
     * the curve and the bars.
     */
    class Bounds
    {
        public float left;
        public float top;
        public float right;
        public float centerY;

        public float barLeft;
        public float bottom;

        public float left2;
        public float bottom2;
    }

    private void drawVolume(Canvas canvas) {
        if (DEBUG)
            Log.i("DiagramNC", "--------------------StartDrawSpreadVertex--------------------");
        // Nothing is drawn when either scale is null or equals basePrice. BigDecimal.equals also
        // compares scale, so 1.0 and 1.00 are not equal here.
        if (avgAmount == null || lastDealAmount == null || avgAmount.equals(basePrice) || lastDealAmount.equals(basePrice))
            return;
        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);
        float left = bounds.left2;
        float w = avgAmount.floatValue();
        float totalW = lastDealAmount.floatValue();
        float k = bounds.top;
        float top = bounds.bottom2;
        float middle = k + ((top - k) / 2.0f);
        float x = left;
        int nextNewMin = 0;
        int nextBarIndex = 0;
        int nowMin = 0;
        for (int nextAddMinIndex = 0; nextAddMinIndex < this.data.g.size(); nextAddMinIndex++) {
            nowMin += this.data.J.get(nextAddMinIndex).intValue();
            // Bars are consumed in order, so t must be ascending. The loop stops at the first
            // entry past the session's last minute and resumes from it in the next session.
            while (nextBarIndex < this.data.t.size() && this.data.t.get(nextBarIndex).intValue() <= nowMin) {
                double value = this.data.z.get(nextBarIndex).doubleValue();
                if (value > 0.0d) {
                    float centerX = x + (this.data.t.get(nextBarIndex).intValue() - nextNewMin) * this.pixelsPerMinute;
                    linePaint.setColor(-9106676);
                    linePaint.setStyle(Paint.Style.FILL);
                    float step = this.pixelsPerMinute;
                    // An upper bar whose value equals avgAmount reaches bounds.top. Each bar is
                    // 2.4 pixelsPerMinute wide, centered on its minute: 4.8 px at 2 px per minute.
                    canvas.drawRect(centerX - (step * 1.2f), middle - ((((float) value) / w) * (middle - k)), centerX + (step * 1.2f), middle, linePaint);
                } else if (value < 0.0d) {
                    float left2 = x + (this.data.t.get(nextBarIndex).intValue() - nextNewMin) * this.pixelsPerMinute;
                    linePaint.setColor(-16163060);
                    linePaint.setStyle(Paint.Style.FILL);
                    float step = this.pixelsPerMinute;
                    // A lower bar whose value equals lastDealAmount reaches bottom2. The rect
                    // spans value/lastDealAmount of the lower half, starting at middle.
                    canvas.drawRect(left2 - (1.2f * step), middle, left2 + (step * 1.2f), middle + ((((float) value) / totalW) * (top - middle)), linePaint);
                }
                nextBarIndex++;
            }
            x += this.data.J.get(nextAddMinIndex).intValue() * this.pixelsPerMinute;
            // f counts the sessions that are followed by a gap. g entries need at least 8
            // characters or substring throws.
            if (nextAddMinIndex < this.data.f - 1) {
                int nowMinute = Integer.parseInt(this.data.g.get(nextAddMinIndex).substring(4, 6));
                int nowSecond = Integer.parseInt(this.data.g.get(nextAddMinIndex).substring(6, 8));
                int afterMinute = Integer.parseInt(this.data.g.get(nextAddMinIndex + 1).substring(0, 2));
                int afterSecond = Integer.parseInt(this.data.g.get(nextAddMinIndex + 1).substring(2, 4));
                // The gap runs from the end of session k (chars 4–8) to the start of session k+1
                // (chars 0–4); each is two 2-digit pairs, the first weighted by 60. For example,
                // end "1130" and start "1330" give (13-11)*60 + 30 - 30 = 120. A negative result
                // is wrapped: end "2300" and start "0100" give -1320 + 1440 = 120.
                int range = ((afterMinute - nowMinute) * 60) + afterSecond;
                int range2 = range - nowSecond;
                if (range2 < 0) {
                    range2 += 1440;
                }
                // r picks the gap width. At -1 the gap is range minutes wide, a positive value is
                // a fixed pixel gap, and 0 adds none. nowMin grows by range in every case, so t
                // keeps counting gap minutes.
                int i = this.data.r;
                if (i == -1) {
                    x += range2 * this.pixelsPerMinute;
                } else if (i > 0) {
                    x += i;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + range2);
                }
                nowMin += range2;
                // nextNewMin becomes the first minute of the next session, so a bar's x is the
                // session's left x + (t - nextNewMin) * pixelsPerMinute.
                nextNewMin = nowMin;
            }
        }
        if (DEBUG)
            Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");
    }

    /**
     * Draws one series as a path per session, split at every crossing of basePrice3 so each run
     * above or below can be filled with its own gradient toward the center line. Type 1 draws
     * subData in one color and returns if it has no points. lineColor1, lineColor2 and lineColor3
     * color runs above, below and at the reference.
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
        if (type != 0) {
            if (type == 1) {
                NCData candidate = subData;
                if (candidate == null)
                    return;

                ArrayList<Integer> t = candidate.t;
                if (t == null || t.size() == 0)
                    return;

                sub = subData;
                lineColor1 = -1658544;
                lineColor2 = lineColor1;
                lineColor3 = lineColor2;
            } else {
                lineColor1 = -65536;
                lineColor3 = -256;
                lineColor2 = -16711936;
            }
        } else {
            lineColor1 = -8946047;
            lineColor2 = lineColor1;
            lineColor3 = lineColor2;
        }

        double priceRange = upperPrice.subtract(lowPrice).doubleValue();
        linePath.reset();
        linePaint.reset();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        linePaint.setFlags(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        double upperPoint = 0.0;
        double bottomPoint = 0.0;

        // Finds the largest rise (upperPoint, at least 0) and fall (bottomPoint, at most 0) of
        // data.x from basePrice3. Each stays 0 when no point lies on that side.
        for (int i = 0; i < data.x.size(); i++) {
            double newPoint = data.x.get(i).doubleValue() - basePrice3;
            if (newPoint > 0.0D) {
                if (upperPoint < newPoint)
                    upperPoint = newPoint;
            } else if (newPoint < 0.0D && bottomPoint > newPoint)
                bottomPoint = newPoint;
        }

        // Gradient heights follow the largest move above and below the reference price
        double span = maxPrice - basePrice3;
        float scalpPoints2Ratio = 1.0F;
        // The gradient starts at the largest rise as a share of maxPrice - basePrice3. For
        // example, span 10 and upperPoint 5 give 0.5, so the up gradient begins halfway between
        // middle and top. The lower ratio uses lowerPrice - basePrice3 the same way.
        float scalpPointsRatio = span != 0.0 ? (float) (upperPoint / span) : 1.0F;
        if (span != 0.0) {
            scalpPoints2Ratio = (float) (bottomPoint / (lowerPrice - basePrice3));
        }
        // Gradients are rebuilt only for a positive height; otherwise the ones from the previous
        // draw stay in the fields.
        if (height > 0.0F) {
            upGradient = new LinearGradient(0.0F, middle - (middle - bounds.top) * scalpPointsRatio, 0.0F, middle,
                    new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)},
                    new float[]{0.0F, 0.7F, 1.0F}, Shader.TileMode.CLAMP);
            downGradient = new LinearGradient(0.0F, middle + (bounds.bottom2 - middle) * scalpPoints2Ratio, 0.0F, middle,
                    new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)},
                    new float[]{0.0F, 0.7F, 1.0F}, Shader.TileMode.CLAMP);
        }

        float X = bounds.left2;
        double upper = upperPrice.subtract(midPrice).doubleValue();
        double upper5 = midPrice.subtract(lowPrice).doubleValue();
        int nowMin = 0;
        int nextNewMinute = 0;
        int nextProcessIndex = 0;
        int afterAddMin = 0;
        float previousY = middle;
        float previousX = 0.0F;

        for (int k = 0; k < sub.g.size(); k++) {
            if (k != 0) {
                // afterAddMin is the first minute of session k, that is, nowMin after the previous
                // session and its gap. Points before it are skipped below.
                afterAddMin = nowMin;
            }
            nowMin += sub.J.get(k).intValue();
            linePath.reset();
            boolean firstPaint = true;
            while (nextProcessIndex < sub.t.size() && sub.t.get(nextProcessIndex).intValue() <= nowMin) {
                int minuteIndex = sub.t.get(nextProcessIndex).intValue();
                double targetPrice = sub.x.get(nextProcessIndex).doubleValue();
                // t must not decrease. At the first drop the while loop breaks without advancing
                // nextProcessIndex, so no later point is drawn in this session or any later one.
                if (nextProcessIndex > 0 && minuteIndex < sub.t.get(nextProcessIndex - 1).intValue()) {
                    break;
                }
                if (sub.t.get(nextProcessIndex).intValue() < afterAddMin) {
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
                        // basePrice3 maps to middle, scaled by upperPrice - midPrice above and
                        // midPrice - lowPrice below. With an upper range of 5 and half 50 px, a
                        // price 2 above base sits 2/5 * 50 = 20 px above middle.
                        currentY = middle - (float) ((targetPrice - base) / upper * half);
                    } else {
                        currentY = (float) ((base - targetPrice) / upper5 * half) + middle;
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

                // The first point of a session starts the path. If it lies after the session's
                // first minute, the path starts at the session's left edge at the previous y.
                // previousX is then reset to X so the fill closes back to that edge.
                if (firstPaint) {
                    previousX = pixelsPerMinute * (sub.t.get(nextProcessIndex).intValue() - nextNewMinute) + X;
                    if (sub.t.get(nextProcessIndex).intValue() == nextNewMinute) {
                        linePath.moveTo(previousX, currentY);
                    } else {
                        linePath.moveTo(X, previousY);
                        linePath.lineTo(previousX, currentY);
                        previousX = X;
                    }
                    // With hasData everything is drawn in lineColor3 and nothing is filled.
                    // Otherwise the side of basePrice3 picks the color and gradient, and a point
                    // exactly on it takes the side of previousY.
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
                if (nextProcessIndex != sub.t.size() - 1
                        && sub.t.get(nextProcessIndex + 1).intValue() <= nowMin) {
                    int next = nextProcessIndex + 1;
                    double targetPrice2 = sub.x.get(next).doubleValue();
                    float pointX = (sub.t.get(nextProcessIndex).intValue() - nextNewMinute) * pixelsPerMinute + X;
                    vertexX = pointX;
                    double base = basePrice3;
                    float crossX;
                    if (targetPrice > base) {
                        if (!(targetPrice2 < base)) {
                            if (targetPrice2 == base) {
                                // The next point lies exactly on basePrice3. The segment down to
                                // it is stroked now, ending on middle, and the path is kept open.
                                linePath.lineTo(pointX, currentY);
                                float endX = pointX + (sub.t.get(next).intValue() - sub.t.get(nextProcessIndex).intValue()) * pixelsPerMinute;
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
                            float stepWidth = (sub.t.get(next).intValue() - sub.t.get(nextProcessIndex).intValue()) * pixelsPerMinute;
                            float offset = currentY - middle;
                            // The crossing with the center line is found by linear interpolation,
                            // splitting the step width in the ratio of the two distances from
                            // middle. For example, with currentY 20 px above middle, nextY 10 px
                            // below and a 30 px step, crossX = pointX + 30 * 20 / 30 = pointX +
                            // 20.
                            crossX = pointX + stepWidth * Math.abs(offset) / (Math.abs(offset) + Math.abs(nextY - middle));
                            linePath.lineTo(crossX, middle);
                            linePaint.setStyle(Paint.Style.STROKE);
                            // The path is stroked before the return edge along middle is added, so
                            // that edge is filled but never stroked.
                            canvas.drawPath(linePath, linePaint);
                            linePath.lineTo(previousX, middle);
                            linePath.close();
                            // The fill is skipped when hasData is set, or when isOddSplit is set
                            // together with hasAuxPrice or hasQueryHold.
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
                        // The point lies exactly on basePrice3. The pending run is closed on the
                        // side previousY was on and filled with that side's gradient, then a new
                        // path starts here on the middle line. previousX moves here only when a
                        // run was closed.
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
                            linePath.lineTo((sub.t.get(next).intValue() - sub.t.get(nextProcessIndex).intValue()) * pixelsPerMinute + pointX, middle);
                            previousX = pointX;
                        } else if (!(previousY < middle)) {
                            linePath.lineTo(pointX + (sub.t.get(next).intValue() - sub.t.get(nextProcessIndex).intValue()) * pixelsPerMinute, middle);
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
                            linePath.lineTo((sub.t.get(next).intValue() - sub.t.get(nextProcessIndex).intValue()) * pixelsPerMinute + pointX, middle);
                            previousX = pointX;
                        }
                        // Forces previousY to middle for the next point, also when the price range
                        // is zero.
                        currentY = middle;
                    } else if (!(targetPrice2 > base)) {
                        if (targetPrice2 == base) {
                            linePath.lineTo(pointX, currentY);
                            float endX = pointX + (sub.t.get(next).intValue() - sub.t.get(nextProcessIndex).intValue()) * pixelsPerMinute;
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
                        float stepWidth = (sub.t.get(next).intValue() - sub.t.get(nextProcessIndex).intValue()) * pixelsPerMinute;
                        float offset = currentY - middle;
                        // Same interpolation as the downward crossing; the stroke again happens
                        // before the closing edge along middle is appended.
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
                    float pointX = X + (sub.t.get(nextProcessIndex).intValue() - nextNewMinute) * pixelsPerMinute;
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
                    // The detour to half a minute past the point adds a small wedge to the fill
                    // before the path closes back along middle to previousX.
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

            // Session stepping is the same as in drawVolume: the session width, then the gap after
            // it.
            X += data.J.get(k).intValue() * pixelsPerMinute;
            if (k < sub.f - 1) {
                int hourOfDay = Integer.parseInt(sub.g.get(k).substring(4, 6));
                int minute = Integer.parseInt(sub.g.get(k).substring(6, 8));
                int afterHourOfDay = Integer.parseInt(sub.g.get(k + 1).substring(0, 2));
                int afterMinute = Integer.parseInt(sub.g.get(k + 1).substring(2, 4));

                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + hourOfDay + " = NowMinute:"
                            + minute);
                    Log.d("DiagramNC", "AfterHour:" + afterHourOfDay
                            + " = AfterMinute:" + afterMinute);
                }
                int range = (afterHourOfDay - hourOfDay) * 60 + afterMinute
                        - minute;
                if (range < 0)
                    range += 1440;

                int gap = sub.r;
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
}
