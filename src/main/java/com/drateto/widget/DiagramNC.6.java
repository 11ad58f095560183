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

public class DiagramNC extends NCDataView {

    public static boolean DEBUG;
    private Path linePath;
    private LinearGradient downGradient;
    private int drawMode;
    private Bounds bounds;
    private float clipTop;
    private float bottomLimit;
    private BigDecimal tickValue;
    private double basePrice3;
    private double maxPrice;
    private double lowerPrice;
    private BigDecimal highPrice;
    private BigDecimal lowPrice;
    private BigDecimal midPrice;
    private float chartLeft;
    private float chartTop;
    private float axisX;
    private float chartBottom;
    private float cursorVolumeY;
    private float cursorTimeY;
    private String hoverTime;
    private String centerY;
    private NCData data;
    private IDiagramNC.OddViewType oddViewType;
    private float pixelsPerMinute;
    private int bottomMargin;
    private float priceLinePos;
    private float lineX;
    private Paint linePaint;
    private int mainIndex;
    private Paint fillPaint;
    private int nearestLineIndex;
    private float borderWidth;
    private LinearGradient upGradient;
    private int drawState;
    private float padding;
    float nearestDistance;
    private boolean hasNearest;
    private float lineWidth;
    private boolean isDrawableChinese;
    private boolean hasData;
    private boolean isOddSplit;
    private boolean hasAuxPrice;
    private boolean hasOddDown;

    /**
     * Pixel edges of the chart area; drawPriceVertices reads top, bottom2 and left2.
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
     * Draws the price line and its gradient fill session by session, and records the vertex
     * nearest to the query line as well as the positions of the two cursor points.
     */
    private void drawPriceVertices(Canvas canvas) {
        if (DEBUG)
            Log.i("DiagramNC",
                    "--------------------StartDrawPriceVertex--------------------");

        float orgDrawPriceHeight = this.bounds.bottom2 - this.bounds.top;
        float drawPriceHeight = orgDrawPriceHeight / 2;
        float startHeightPos;
        // Nearest-vertex state is reset on every draw, with -1 meaning none found.
        this.nearestDistance = -1;
        this.hasNearest = false;
        this.nearestLineIndex = -1;
        lineX = -1;

        // This is the base line. In drawMode 0 it sits at mid-height; otherwise basePrice3 is
        // placed proportionally between lowerPrice and maxPrice. For example, an area from 100 to
        // 300 with prices 90, 100 and 110 gives 300 - 10/20*200 = 200.
        if (drawMode == 0)
            startHeightPos = bounds.top + drawPriceHeight;
        else
            startHeightPos = bounds.bottom2
                    - (float) ((basePrice3 - lowerPrice)
                    / (maxPrice - lowerPrice) * orgDrawPriceHeight);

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

        // These hold the largest rise above and the deepest fall below basePrice3. Points equal to
        // it count toward neither, and a side with no points keeps 0.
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

        // aboveGap is the share of the upper range the prices actually reach, so the red gradient
        // starts at the highest point rather than at the top. For example, maxPrice 110, base 100
        // and a highest rise of 5 give 0.5. Both gaps stay 1 when their check fails.
        if (this.maxPrice - this.basePrice3 != 0) {
            test = (float) (aboveMax / (this.maxPrice - this.basePrice3));
            aboveGap = test;
        }
        if ((this.maxPrice - this.basePrice3) != 0) {
            test = (float) (underMin / (this.lowerPrice - this.basePrice3));
            underGap = test;
        }

        // Gradients are rebuilt only for a positive height; otherwise the ones from an earlier
        // draw stay in place.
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

        float tempFramPositionY = bounds.left2;

        // Prices above the base scale by highPrice - midPrice, and prices below it by midPrice -
        // lowPrice. Each is stretched over the distance from the base line to the top or bottom
        // edge.
        double upGap = highPrice.subtract(midPrice).doubleValue();
        double downGap = midPrice.subtract(lowPrice).doubleValue();

        float pLineEndPositionY = startHeightPos;
        int yEnd = 0;
        int segmentStart = 0;
        int yStart2 = 0;
        boolean foundNearest = false;
        int xEnd = 0;
        float fillXstart = 0;

        for (int i = 0; i < data.sessionTimes.size(); i++) {
            if (i != 0)
                yStart2 = yEnd;
            // yEnd is the session's last minute, inclusive. A point whose time equals yEnd is
            // drawn in this session, not the next.
            yEnd += data.sessionLengths.get(i).intValue();
            linePath.reset();
            boolean isMoveTo = true;
            while (xEnd < data.priceTimes.size()
                    && data.priceTimes.get(xEnd).intValue() <= yEnd) {
                int currentTime = data.priceTimes.get(xEnd).intValue();
                double currentPrice = data.prices.get(xEnd).doubleValue();

                // Times must rise. At the first one that falls, the loop stops without advancing
                // xEnd, so that point and every later one stay undrawn in all remaining sessions.
                if (xEnd > 0 && currentTime < data.priceTimes.get(xEnd - 1).intValue())
                    break;

                if (data.priceTimes.get(xEnd).intValue() < yStart2) {
                    xEnd++;
                    continue;
                }

                float lineEndPositionY;
                if (diff == 0) // 代表最高價與更低價是平盤時
                    lineEndPositionY = (float) (basePrice3);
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
                // Vertices are clamped to clipTop..bottomLimit so that prices out of range stay
                // inside the chart.
                if (lineEndPositionY < clipTop)
                    lineEndPositionY = clipTop;
                else if (lineEndPositionY > bottomLimit)
                    lineEndPositionY = bottomLimit;

                if (isMoveTo) {
                    // x is the minutes since the session start times pixelsPerMinute, offset by
                    // the session's left edge. For example, 30 minutes at 2 px per minute with the
                    // edge at 40 gives 100.
                    fillXstart = (float) (pixelsPerMinute
                            * (data.priceTimes.get(xEnd).intValue() - segmentStart) + tempFramPositionY);

                    // If the first point falls after the session start, the line comes in from the
                    // session's left edge at the previous vertex's height. For the first session
                    // that height is the base line, and the fill then starts at that edge too.
                    if (data.priceTimes.get(xEnd).intValue() == segmentStart) // 在第一個不用畫垂直線
                        linePath.moveTo(fillXstart, lineEndPositionY);
                    else { // 若非第一個則需畫垂直線
                        linePath.moveTo(tempFramPositionY, pLineEndPositionY);
                        linePath.lineTo(fillXstart, lineEndPositionY);
                        fillXstart = tempFramPositionY;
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
                            // A point on the base line takes the colour of the side the previous
                            // vertex was on.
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
                if (xEnd != data.priceTimes.size() - 1
                        && data.priceTimes.get(xEnd + 1).intValue() <= yEnd) {

                    // 如果非最後一個點
                    double nextPrice = data.prices.get(xEnd + 1).doubleValue();
                    float vertexX = (data.priceTimes.get(xEnd).intValue() - segmentStart)
                            * pixelsPerMinute + tempFramPositionY;
                    lineEndPositionX = (data.priceTimes.get(xEnd).intValue() - segmentStart)
                            * pixelsPerMinute + tempFramPositionY;

                    // 若是在昨收之上
                    if (currentPrice > basePrice3) {
                        // When the line crosses the base line, the stroke ends at the crossing and
                        // is drawn. The path is then closed back along the base line to
                        // fillXstart, which gives this side's filled area. A fresh path starts at
                        // the crossing with the other side's colour and gradient.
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
                            // The crossing splits the horizontal gap in the ratio of the two
                            // vertical distances. For example, 30 px above, 10 px below and 20 px
                            // apart put it 20*30/40 = 15 px right of the vertex.
                            float yOffset = lineEndPositionY - startHeightPos;
                            // where the segment crosses the base line
                            float crossX = vertexX + pointXGap * Math.abs(yOffset)
                                    / (Math.abs(yOffset) + Math.abs(nextY - startHeightPos));
                            linePath.lineTo(crossX, startHeightPos);

                            this.linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(linePath, linePaint);

                            linePath.lineTo(fillXstart, startHeightPos);
                            linePath.close();

                            // Fill is skipped in the dual-board case that greys the lines, and
                            // whenever hasData is set.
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
                            * pixelsPerMinute + tempFramPositionY;
                    lineEndPositionX = (data.priceTimes.get(xEnd).intValue() - segmentStart)
                            * pixelsPerMinute + tempFramPositionY;

                    linePath.lineTo(vertexX, lineEndPositionY);
                    if (this.hasData) {
                        linePaint.setColor(pLineColor);
                    } else {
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

                    // The stroke is already drawn, so these edges shape only the fill. It drops to
                    // the base line half a minute right of the last vertex, then runs back along
                    // it to fillXstart.
                    linePath.lineTo(pixelsPerMinute / 2 + vertexX, startHeightPos);
                    linePath.lineTo(vertexX, startHeightPos);
                    linePath.lineTo(fillXstart, startHeightPos);
                    linePath.close();

                    if (!isOddSplit || !hasAuxPrice && !hasOddDown) {
                        if (!this.hasData)
                            canvas.drawPath(linePath, fillPaint);
                    }
                    linePaint.setStyle(Paint.Style.STROKE);
                    // The path is reset so the next session starts a new one.
                    linePath.reset();

                    pLineEndPositionY = lineEndPositionY;
                }

                // The hover point is found by exact time match. Its fields keep their old values
                // when the position is -1 or no vertex has that time.
                if (data.hoverPosition != -1 && currentTime == data.hoverPosition) {
                    this.chartLeft = lineEndPositionX;
                    this.chartTop = lineEndPositionY;

                    // The label is the time label when the value is zero and hoverLabel otherwise.
                    // Any exception while reading falls back to the time label.
                    try {
                        if (data.hoverValues.get(xEnd).doubleValue() == 0) {
                            this.hoverTime = data.timeLabels.get(xEnd);
                        } else {
                            this.hoverTime = data.hoverLabel;
                        }
                    } catch (Exception e) {
                        this.hoverTime = data.timeLabels.get(xEnd);
                    }

                    // axisX receives the y position of the hover value, scaled the same way as the
                    // vertices.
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

                // The focus point follows the same rules as the hover point, writing its x, y,
                // label and value position into its own fields.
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

                // This finds the vertex nearest to priceLinePos by x. A negative nearestDistance
                // means none has been found yet, and because of <= a tie goes to the later vertex.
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
            // foundNearest is never cleared between sessions, so mainIndex and borderWidth are
            // reset to -1 only while no vertex at all has been drawn.
            if (!foundNearest) {
                mainIndex = -1;

                borderWidth = -1;
            }
            // The left edge moves past this session's width before the gap is added.
            tempFramPositionY = data.sessionLengths.get(i).intValue() * pixelsPerMinute
                    + tempFramPositionY;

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

                // Gap minutes run from this session's end (characters 4 to 8 of its time string,
                // as HHMM) to the next session's start (characters 0 to 4, as HHMM). Each session
                // string needs at least eight digits there, or substring or parseInt throws.
                int time = ((afterHour - nowHour) * 60) + afterMinute
                        - nowMinute;

                // A negative gap means the next session starts after midnight. For example, an end
                // of 2300 and a next start of 0845 give -855, plus 1440 is 585 minutes.
                if (time < 0)
                    time += 1440;

                // A sessionGap of -1 draws the gap to scale in minutes, a positive value draws a
                // fixed pixel gap, and 0 draws none. In every case the minutes still advance the
                // time axis below.
                if (data.sessionGap == -1) {
                    tempFramPositionY = tempFramPositionY
                            + (time * (float) pixelsPerMinute);
                }
                else if (data.sessionGap > 0)
                    tempFramPositionY = tempFramPositionY + data.sessionGap;

                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + time);
                }

                // Price times count the gap minutes too, so the next session starts at this
                // session's end plus the gap. For example, end minute 270 and a 90-minute gap make
                // the next session start at minute 360.
                segmentStart = yEnd + time;
                yEnd = segmentStart;
            }
        }
        if (DEBUG)
            Log.i("DiagramNC",
                    "--------------------EndDrawPriceVertex--------------------");
    }

}
