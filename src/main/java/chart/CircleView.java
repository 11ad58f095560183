/*
 * Draws a pie chart with an inner ring. setData turns percent strings into slice sizes, and onDraw
 * sizes each slice by its share of their total, starting at twelve o'clock and going clockwise.
 * setSelectItem moves one slice outward and redraws. The name and rate shown in the centre for
 * that slice come from the CircleViewInterface.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A pie of the chip page: one slice an item, sized by its rate (the values handed to setData, in
 * percent), in turn of a fixed set of colours. The selected slice stands out from the pie, and its
 * name and rate, asked from the CircleViewInterface, are written in the middle.
 */
public class CircleView extends View {
    /**
     * Colours go in slice order and repeat after eight slices (slice 8 reuses the first colour).
     */
    private static final int[] COLORS = {0xff0c8bcf, 0xffff5608, 0xffa9c413, 0xfff5c400, 0xff8e44ad, 0xff16a085, 0xffc0392b, 0xff7f8c8d};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float[] values = new float[0];
    /**
     * -1 means no slice is selected, so nothing is shifted and no centre text is drawn.
     */
    private int selectItem = -1;
    private CircleViewInterface circleViewInterface;

    public CircleView(Context context) {
        super(context);
        paint.setTextSize(getResources().getDisplayMetrics().density * 12);
    }

    public void setData(String[] rates) {
        values = new float[rates == null ? 0 : rates.length];
        for (int i = 0; i < values.length; i++) {
            try {
                // "%" and thousands commas are removed before parsing, so "12.5%" becomes 12.5 and
                // "1,234" becomes 1234. Negative numbers are clamped to 0, and text that cannot be
                // parsed (or a null entry) becomes 0 in the catch.
                values[i] = Math.max(0f, Float.parseFloat(rates[i].replace("%", "").replace(",", "")));
            } catch (Exception e) {
                values[i] = 0f;
            }
        }
    }

    public void setSelectItem(int index) {
        selectItem = index;
        invalidate();
    }

    public void setCommonCircleViewInterface(CircleViewInterface circleViewInterface) {
        this.circleViewInterface = circleViewInterface;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0f;
        for (float v : values) {
            total += v;
        }
        // If every value is zero or missing there is no share to divide, so nothing is drawn.
        if (total <= 0f) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A radius of 85% of half the shorter side leaves room for the selected slice's 8% shift
        // to stay inside the view.
        float r = Math.min(cx, cy) * 0.85f;
        float start = -90f;
        for (int i = 0; i < values.length; i++) {
            // Each slice's angle is its share of the total. For example, values 30 and 10 give
            // sweeps of 270° and 90°.
            float sweep = values[i] / total * 360f;
            float shift = i == selectItem ? r * 0.08f : 0f;
            // The shift follows the slice's middle angle, so the selected slice moves straight out
            // from the centre.
            double middle = Math.toRadians(start + sweep / 2);
            float dx = (float) Math.cos(middle) * shift, dy = (float) Math.sin(middle) * shift;
            oval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(Color.BLACK);
        // A black disc of half the radius covers the middle and turns the pie into a ring with
        // room for the label.
        canvas.drawCircle(cx, cy, r * 0.5f, paint);
        if (circleViewInterface != null && selectItem > -1) {
            paint.setColor(Color.WHITE);
            String name = circleViewInterface.getItemName(selectItem);
            String rate = circleViewInterface.getItemRate(selectItem);
            canvas.drawText(name, cx - paint.measureText(name) / 2, cy, paint);
            // The rate is drawn one line (1.2 text heights) below the name, and both are centred
            // horizontally.
            canvas.drawText(rate, cx - paint.measureText(rate) / 2, cy + paint.getTextSize() * 1.2f, paint);
        }
    }
}
