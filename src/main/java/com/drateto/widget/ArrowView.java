/*
 * Draws a filled or outlined triangle pointing up, down, left or right inside a square of side
 * size pixels, anchored at the view's top-left corner. configure stores the four drawing settings
 * and onDraw reads them on every draw, so configure must run before the view is drawn. configure
 * does not request a redraw itself.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ArrowView extends View
{
    /**
     * Measured in pixels: the triangle always spans 0..size on both axes, whatever the view's
     * measured size is.
     */
    private int size; // width and height of the triangle
    private int direction; // 0:up 1:down 2:left 3:right
    private int color;
    private boolean filled;

    public ArrowView(Context context)
    {
        super(context);
    }

    public void configure(int size, int direction, int color, boolean filled)
    {
        this.size = size;
        this.direction = direction;
        this.color = color;
        this.filled = filled;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        if (true == filled)
        {
            paint.setStyle(Paint.Style.FILL);
        }
        else
        {
            paint.setStyle(Paint.Style.STROKE);
        }
        Path path = new Path();

        // A direction outside 0–3 leaves the path empty, so nothing is drawn. Example: up with
        // size 21 puts the apex at (10,0) because of integer division, and the base corners at
        // (21,21) and (0,21).
        if (direction == 0) // up
        {
            path.moveTo(size / 2, 0);
            path.lineTo(size, size);
            path.lineTo(0, size);
        }
        else if (1 == direction) // down
        {
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size / 2, size);
        }
        else if (2 == direction) // left
        {
            path.moveTo(0, size / 2);
            path.lineTo(size, 0);
            path.lineTo(size, size);
        }
        else if (3 == direction) // right
        {
            path.moveTo(0, 0);
            path.lineTo(size, size / 2);
            path.lineTo(0, size);
        }
        // close adds the third edge back to the start point, so the stroked outline is a complete
        // triangle.
        path.close();
        canvas.drawPath(path, paint);
    }
}
