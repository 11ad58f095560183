package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import drawing.StockDrawer;

import java.math.BigDecimal;

public class DiagramNC extends NCDataView {

    public static boolean DEBUG = false;

    private Bounds bounds;
    private Bounds volumeBounds;
    private float clipTop;
    private float bottomLimit;
    private BigDecimal minValue;
    private BigDecimal maxValue;
    private BigDecimal averagePrice;
    private STKItem stockItem;
    private float slopA;
    private float slopB;
    private float volumeSpace;
    private String maxVolume;
    private int textWidth;
    private int textHeight;
    private NCData data;
    private int labelSpacing;
    private int decimalDigit;
    private IDiagramNC.VolumeType volumeType;
    private int viewHeight;
    private float pixelsPerMinute;
    private int bottomMargin;
    private int spacing;
    private Paint linePaint;
    private Paint textPaint;
    private Rect textBounds;
    private final int cornerSize;
    private final int cornerRadius;
    private final DashPathEffect dashEffect;
    private float textSize;
    private float padding;
    private int axisOffset;
    private float lineWidth;
    private boolean hasRightAxis;
    private float previousFingerX;
    private boolean fingerDown;

    class Bounds {
        public float left;
        public float top;
        public float right;
        public float bottom;
        public float barLeft;
        public float centerY;
        public float left2;
        public float bottom2;
    }

    private void drawTimeLine(Canvas canvas) {

        if (DEBUG)
            Log.i("DiagramNC", "--------------------StartDrawTimeLine--------------------");

        // reset() clears any dash effect left on linePaint from an earlier draw.
        linePaint.reset();
        if (!getIsShowTime()) {
            // Colour 0 is fully transparent, so hidden time still lays out labels invisibly. The
            // one-day branch sets the line colour again, so its grid lines stay visible.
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
        // Each timeRange entry is HHMMHHMM (start, end). Overnight hours may exceed 23.
        int currentTime = Integer.parseInt(data.timeRange.get(0).substring(0, 2));
        int startTime = Integer.parseInt(data.timeRange.get(0).substring(2, 4));
        if (data.isOneDay && data.dayCount == 1) {
            //一天線圖
            linePaint.reset();
            linePaint.setColor(0xFF343434);
            // This mode scales over left to right, while the loop runs to barLeft. Example: 600 px
            // over 300 minutes is 2 px per minute, so 120 px per hour.
            pixelsPerMinute = (bounds.right - bounds.left) / data.totalMinute;
            float endX = bounds.left - labelSpacing;
            if (startTime != 0) {
                // A range that starts mid-hour gets its first line at the next whole hour.
                // Example: a start of 0845 skips 15 minutes and labels "09".
                drawTimeX += (60 - startTime) * pixelsPerMinute;
                currentTime++;
            }
            while (drawTimeX <= bounds.barLeft) {
                // No grid line is drawn where x equals left2, but the hour label still is.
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
                int strWidth = (int) textBounds.width();
                int strHeight = (int) textBounds.height();

                // endX starts at left - labelSpacing, so the first label always fits. Each later
                // label needs labelSpacing clear past the previous label's right end.
                if (drawTimeX - labelSpacing >= endX) {
                    canvas.drawText(time, drawTimeX - strWidth / 2, viewHeight - axisOffset, textPaint);
                    endX = drawTimeX + strWidth;
                }
                // Exact equality only happens after the snap below, so the last hour line is drawn
                // once and the loop stops.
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
            float endX = bounds.left;
            for (int i = 1; i < data.timeRange.size(); i++) {
                String lastRange = data.timeRange.get(i - 1);
                String thisRange = data.timeRange.get(i);
                String thisStart = thisRange.substring(0, 4);
                String lastEnd = lastRange.substring(4, 8);
                // A range that does not start where the previous one ended counts as a gap needing
                // extra room.
                if (!thisStart.equals(lastEnd)) //跨日多一個線
                {
                    if (data.gapPixel == -1) //判斷需不需要放多的像素
                    {
                        int thisStartTime = Integer.parseInt(thisRange.substring(0, 4));
                        int lastStartTime = Integer.parseInt(lastRange.substring(0, 4));
                        int thisEndTime = Integer.parseInt(thisRange.substring(4, 8));
                        int lastEndTime = Integer.parseInt(lastRange.substring(4, 8));
                        // The HHMM fields are parsed as plain integers, so this sum is in mixed
                        // units. It only feeds extraSpace for the gapPixel -1 mode.
                        int difMin = (thisStartTime - lastStartTime) * 60 + (thisEndTime - lastEndTime);
                        extraSpace += difMin;
                    } else if (data.gapPixel > 0) {
                        extraSpace += data.gapPixel;
                    }
                }
            }
            // Three scale modes. With gapPixel -1 the gap units join the divisor. With gapPixel
            // above 0 the gap pixels are reserved first. Example: width 800, two gaps of 10 and
            // totalMinute 390 give (800 - 20) / 390 = 2 px per minute. With 0 the gaps take no
            // room.
            if (data.gapPixel == -1)
                pixelsPerMinute = (bounds.barLeft - bounds.left2) / (data.totalMinute + extraSpace);
            else if (data.gapPixel > 0)
                pixelsPerMinute = ((bounds.barLeft - bounds.left2) - extraSpace) / data.totalMinute;
            else
                pixelsPerMinute = (bounds.barLeft - bounds.left2) / data.totalMinute;
            /** 開始 畫線與時間顯示 **/
            String lastDrawWeek = "";
            for (int i = 0; i < data.timeRange.size(); i++) {
                linePaint.reset();
                linePaint.setColor(0xFF343434);
                String thisRange = data.timeRange.get(i);
                int hour = Integer.parseInt(data.timeRange.get(i).substring(0, 2));
                int minute = Integer.parseInt(thisRange.substring(2, 4));
                int startTime1 = Integer.parseInt(data.timeRange.get(i).substring(0, 2));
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
                    // The first range draws the start line and an HH:MM label. It also records its
                    // end time so the second range can show "end/start" as one label.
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

                        int strWidth = (int) textBounds.width();
                        if (drawTimeX >= endX) {
                            endX = drawTimeX + strWidth;
                            canvas.drawText(dateStr.toString(), drawTimeX, this.viewHeight - this.axisOffset, textPaint);
                        }
                        /* 計算第二個起始點（終點的起始點） */
                        if (endTime1 < startTime1)
                            end = (minutesBetween(true, startTime1, startMinute1, endTime1, endTimeMinute1) * this.pixelsPerMinute + drawTimeX);
                        else
                            end = (minutesBetween(false, startTime1, startMinute1, endTime1, endTimeMinute1) * this.pixelsPerMinute + drawTimeX);
                        lastDrawWeek = String.format("%02d", endTime1) + ":" + String.format("%02d", endTimeMinute1);

                    }
                    // end is set only for the first two ranges. For any later range it stays 0, so
                    // the 3-hour loop below does not run.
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

                        int strWidth = (int) textBounds.width();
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
                    // The first 3-hour step is taken before the loop test, so the start line is
                    // not drawn twice.
                    drawTimeX += pixelsPerMinute * 180;
                    while (drawTimeX <= end) {
                        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {
                            //在volume最底下有邊界線
                            canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);

                        }
                        canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                        if (drawTimeX >= end)
                            break;
                        // Subtracting 21 equals adding 3 and wrapping past 24. Example: 22 becomes
                        // 1.
                        if (hour + 3 >= 24) {
                            hour -= 21;
                        } else {
                            hour += 3;
                        }
                        drawTimeX += pixelsPerMinute * 180;
                    }
                    // Pulls drawTimeX back from the last 3-hour step to the range's end time.
                    // Example: the step reached 15:00 (minute 0) and the end is 13:45, so it moves
                    // back 75 minutes' worth of pixels.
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

                        int strWidth = (int) textBounds.width();

                        //避免繪製邊界時時間的文字超出繪製邊界位置
                        if ((drawTimeX + strWidth) > bounds.barLeft) {
                            canvas.drawText(dateStr.toString(), bounds.barLeft - strWidth, viewHeight - axisOffset, textPaint);
                        } else {
                            canvas.drawText(dateStr.toString(), drawTimeX - strWidth / 2, this.viewHeight - this.axisOffset, textPaint);

                        }
                    }
                } else {
                    // A range starting mid-hour labels its start hour, except the first range. It
                    // then advances to the next whole hour.
                    if (minute != 0) {
                        if (i != 0) {
                            if (DEBUG)
                                Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + drawTimeX);
                            String time = String.format("%02d", hour);
                            textPaint.getTextBounds(time, 0, time.length(), textBounds);
                            int strWidth = (int) textBounds.width();
                            int strHeight = (int) textBounds.height();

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
                    // The second clause keeps the loop running once hour passes endTime1 while
                    // hour is 12 or more. This lets a range such as 21 to 05 wrap through 23 to 0.
                    // The loop then ends only at the break where hour equals endTime1.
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
                        int strWidth = (int) textBounds.width();
                        int strHeight = (int) textBounds.height();

                        boolean hourIsCenter = true;
                        // When a non-last range ends on a whole hour, its end hour label is
                        // skipped and the next range labels that spot.
                        if (i != data.timeRange.size() - 1 && hour == endTime1 && endTimeMinute1 == 0) {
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
                    // For an end like 13:30, the loop stops at 13:00. A line and label are drawn
                    // there, then x moves 30 minutes further to the true end.
                    if (endTimeMinute1 != 0) {
                        //在volume最底下有邊界線
                        if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                            canvas.drawLine(drawTimeX, volumeBounds.top, drawTimeX, volumeBounds.bottom2, linePaint);
                        }
                        canvas.drawLine(drawTimeX, clipTop, drawTimeX, bottomLimit, linePaint);
                        String time = String.format("%02d", hour);
                        textPaint.getTextBounds(time, 0, time.length(), textBounds);
                        int strWidth = (int) textBounds.width();
                        int strHeight = (int) textBounds.height();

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
                    // The end hour label is left-aligned and drawn only when gapPixel is not 0.
                    if (data.gapPixel != 0) {
                        String endTime = String.format("%02d", hour);
                        textPaint.getTextBounds(endTime, 0, endTime.length(), textBounds);
                        int strWidth = (int) textBounds.width();
                        int strHeight = (int) textBounds.height();

                        if (drawTimeX >= endX) {
                            endX = drawTimeX + strWidth;
                            canvas.drawText(endTime, drawTimeX, viewHeight - axisOffset, textPaint);
                        }
                    }

                    if (i != data.timeRange.size() - 1) {
                        if (data.gapPixel == -1) {
                            String endTime = data.timeRange.get(i + 1);
                            int endHour = Integer.parseInt(endTime.substring(0, 4));
                            int nextMinute = Integer.parseInt(endTime.substring(4, 8));
                            int startHour = Integer.parseInt(thisRange.substring(0, 4));
                            int startMinute2 = Integer.parseInt(thisRange.substring(4, 8));
                            int difHour = endHour - startHour;
                            int difMinute = nextMinute - startMinute2;
                            // Only difMinute is scaled by pixelsPerMinute; difHour * 60 is added
                            // as pixels as it stands. The fraction is truncated into pixelCount
                            // for the hatch loop, while drawTimeX still advances by the full
                            // difMin.
                            float difMin = difHour * 60 + difMinute * pixelsPerMinute;
                            int pixelCount = (int) difMin;

                            for (int j = 0; j < pixelCount; j++) {
                                // The gap is hatched with a line on every odd pixel offset, but
                                // only when difMin has a fractional part.
                                if (j % 2 == 1 && difMin != pixelCount) {
                                    //在volume最底下有邊界線
                                    if (volumeType == IDiagramNC.VolumeType.VOLUME_OUT) {

                                        canvas.drawLine(drawTimeX + j, volumeBounds.top, drawTimeX + j, volumeBounds.bottom2, linePaint);
                                    }
                                    canvas.drawLine(drawTimeX + j, clipTop, drawTimeX + j, bottomLimit, linePaint);
                                }
                            }
                            drawTimeX += difMin;
                        } else if (data.gapPixel > 0) {
                            // The dash effect stays on linePaint until the reset at the top of the
                            // next range.
                            linePaint.setPathEffect(dashEffect);
                            for (int j = 0; j < data.gapPixel; j++) {
                                drawTimeX += 1;
                                // Hatch lines go on odd offsets and skip the last pixel, so the
                                // next range's start line is not doubled. x advances gapPixel
                                // pixels in total.
                                if (j % 2 == 1 && j != data.gapPixel - 1) {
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
            // Covers every case outside the two above, scaled over left to barLeft.
            pixelsPerMinute = 0;
            float endX = bounds.left;
            if (DEBUG)
                Log.d("DiagramNC", "ThisRange:" + data.timeRange.get(0));
            pixelsPerMinute = (bounds.barLeft - bounds.left) / data.totalMinute;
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
                int strWidth = (int) textBounds.width();
                int strHeight = (int) textBounds.height();

                if (drawTimeX >= endX) {
                    float halfWidth = strWidth / 2;
                    canvas.drawText(time, drawTimeX - halfWidth, viewHeight - axisOffset, textPaint);
                    // Adds half a label width of extra clearance before the next label.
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
            Log.d("DiagramNC", "TotalMinute:" + data.totalMinute);
        if (DEBUG)
            Log.d("DiagramNC", "DrawPixel:" + pixelsPerMinute);
        if (DEBUG)
            Log.i("DiagramNC", "--------------------EndDrawTimeLine--------------------");
    }

    /**
     * 畫副圖Y軸座標value
     */
    private void drawYScale(Canvas canvas) {
        // Draws the volume axis: the maximum at the top plus grid lines at one quarter and one
        // half of the height. Example: a maximum of 1000 gives labels 1000, 750 and 500.
        linePaint.reset();
        float releaseYAdd = ((volumeBounds.bottom2 - volumeBounds.top) / 4);
        float move = 0;

        BigDecimal tmpValue = BigDecimal.ZERO;
        BigDecimal tmpvloume = BigDecimal.ZERO;

        textPaint.setColor(0xFFF9F9F8);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);
        linePaint.setColor(0xFF343434);

        // Labels appear only for a positive maximum. Otherwise tmpValue stays zero and only the
        // grid lines are drawn.
        if (data.volumeMax > 0) {
            // Dividing a decimal by 4 always terminates, so this exact divide does not throw.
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
            // Each label steps down by one quarter of the maximum from the previous one.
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

}
