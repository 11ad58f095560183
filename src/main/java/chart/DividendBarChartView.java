/*
 * Draws one stacked bar per dividend entry, scaled against the largest total. The list arrives
 * newest first but is drawn reversed so time runs left to right. getTouchedIndex undoes the same
 * reversal to return a list index. setSelectBarItem takes a list index, and onDraw frames the bar
 * whose list index matches.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;

/**
 * The dividend page's chart: one stacked bar a year (cash, surplus and reserve dividends, in the
 * colours handed with the data), the oldest year on the left, the year under it. The selected
 * year's bar is framed; a touch names the bar under it.
 */
public class DividendBarChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<NativeDividenditem> items;
    /**
     * At least three colours are needed, one for each part (cash, surplus, reserve); a shorter
     * array leaves these defaults in place.
     */
    private int[] colors = {Color.BLUE, Color.RED, Color.GREEN};
    /**
     * This holds a list index, not a column index; -1 means no bar is framed.
     */
    private int selectBarItem = -1;

    public DividendBarChartView(Context context) {
        super(context);
        paint.setTextSize(getResources().getDisplayMetrics().density * 10);
    }

    public void setData(ArrayList<NativeDividenditem> items, int[] colors) {
        this.items = items;
        if (colors != null && colors.length >= 3) {
            this.colors = colors;
        }
    }

    public int getSelectBarItem() {
        return selectBarItem;
    }

    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    /** The list index of the bar under the touch (the list holds the newest year first); -1 off the bars. */
    public int getTouchedIndex(MotionEvent event) {
        int n = items == null ? 0 : items.size();
        if (n == 0 || getWidth() == 0) {
            return -1;
        }
        int column = (int) (event.getX() / (getWidth() / (float) n));
        // Columns are equal slices of the width, counted from the left, and are mapped back to
        // list order. For example, with n = 5, a touch in column 0 (the oldest year) returns index
        // 4.
        return column < 0 || column >= n ? -1 : n - 1 - column;
    }

    private static float value(String s) {
        try {
            // Commas are removed and negative numbers are clamped to 0 so that stacked parts only
            // grow upward. A null or unparsable value throws inside the try and counts as 0.
            return Math.max(0f, Float.parseFloat(s.replace(",", "")));
        } catch (Exception e) {
            return 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = items == null ? 0 : items.size();
        if (n == 0) {
            return;
        }
        float max = 0f;
        for (NativeDividenditem item : items) {
            // The scale is the largest stack total, not the largest single part, so the tallest
            // bar reaches 90% of the chart height.
            max = Math.max(max, value(item.cash) + value(item.surplus) + value(item.reserve));
        }
        // A strip 1.5 text heights tall is kept at the bottom for the year labels, and the bars
        // stand on top of it.
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float column = getWidth() / (float) n;
        for (int i = 0; i < n; i++) {
            // The reversed index puts the last list entry (the oldest year) in column 0.
            NativeDividenditem item = items.get(n - 1 - i);
            float left = column * i + column * 0.2f;
            float right = column * (i + 1) - column * 0.2f;
            float bottom = chartHeight;
            float[] parts = {value(item.cash), value(item.surplus), value(item.reserve)};
            for (int p = 0; p < parts.length; p++) {
                float h = max == 0f ? 0f : parts[p] / max * chartHeight * 0.9f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[p]);
                canvas.drawRect(left, bottom - h, right, bottom, paint);
                // Each part starts where the one below it ended, so cash sits at the bottom, then
                // surplus, then reserve.
                bottom -= h;
            }
            // After the loop, bottom is the top of the stack, so the frame covers the whole bar
            // from its top to the baseline.
            if (n - 1 - i == selectBarItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, bottom, right, chartHeight, paint);
            }
            // rentYear is preferred and date is the fallback; if both are null the column has no
            // label.
            String year = item.rentYear != null ? item.rentYear : item.date;
            if (year != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.LTGRAY);
                float w = paint.measureText(year);
                canvas.drawText(year, column * i + (column - w) / 2, getHeight() - textHeight / 4, paint);
            }
        }
    }
}
