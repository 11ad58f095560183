package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main dealers' chart (NativeSpNewMDealerFragment): one bar a row of root.item, in the list's
 * order from the left: the row's two figures ("b" and "c") side by side, in the colours handed
 * with the data, above the zero line when positive and below it when negative; the selected row's
 * bars are framed. At most 15 rows (the rows the list highlights on the chart).
 */
public class DealerChartView extends View {
    private static final int MAX_BARS = 15;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private JSONArray items;
    private int buyColor = Color.RED;
    private int sellColor = Color.GREEN;
    private int selectBarItem = -1;

    public DealerChartView(Context context) {
        super(context);
    }

    public void setData(JSONObject data, int[] primaryColors, int[] secondaryColors) {
        items = data == null || data.optJSONObject("root") == null ? null : data.optJSONObject("root").optJSONArray("item");
        if (primaryColors != null && primaryColors.length > 0) {
            buyColor = primaryColors[0];
        }
        if (secondaryColors != null && secondaryColors.length > 0) {
            sellColor = secondaryColors[0];
        }
    }

    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    private int count() {
        return items == null ? 0 : Math.min(items.length(), MAX_BARS);
    }

    /** The row of the bar under the touch; -1 off the bars. */
    public int findTouchedIndex(MotionEvent event) {
        int n = count();
        if (n == 0 || getWidth() == 0) {
            return -1;
        }
        int column = (int) (event.getX() / (getWidth() / (float) n));
        return column < 0 || column >= n ? -1 : column;
    }

    private float value(int row, String key) {
        try {
            return Float.parseFloat(items.getJSONObject(row).optString(key, "0").replace(",", ""));
        } catch (Exception e) {
            return 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) {
            return;
        }
        float max = 0f;
        for (int i = 0; i < n; i++) {
            max = Math.max(max, Math.max(Math.abs(value(i, "b")), Math.abs(value(i, "c"))));
        }
        float middle = getHeight() / 2f;
        float column = getWidth() / (float) n;
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, middle, getWidth(), middle, paint);
        for (int i = 0; i < n; i++) {
            float left = column * i + column * 0.15f;
            float mid = column * i + column * 0.5f;
            float right = column * (i + 1) - column * 0.15f;
            float b = max == 0f ? 0f : value(i, "b") / max * middle * 0.9f;
            float c = max == 0f ? 0f : value(i, "c") / max * middle * 0.9f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(buyColor);
            canvas.drawRect(left, Math.min(middle, middle - b), mid, Math.max(middle, middle - b), paint);
            paint.setColor(sellColor);
            canvas.drawRect(mid, Math.min(middle, middle - c), right, Math.max(middle, middle - c), paint);
            if (i == selectBarItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, Math.min(middle, middle - Math.max(b, c)), right, Math.max(middle, middle - Math.min(b, c)), paint);
            }
        }
    }
}
