package intent;

import android.graphics.drawable.GradientDrawable;

/**
 * Small solid shapes drawn in code (hint dots and marks).
 */
public class ShapeFactory {

    /**
     * A shape of GradientDrawable's kind (RECTANGLE 0, OVAL 1, ...), size by size pixels, filled
     * with the colour.
     */
    public static GradientDrawable createShape(int shape, int size, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setSize(size, size);
        drawable.setColor(color);
        return drawable;
    }
}
