/*
 * A contract for a measurable, paintable text value: its size, gravity, paint, colour and
 * visibility describe how draw renders it at a given canvas position.
 */
package com.drateto.widget;

import android.graphics.Canvas;
import android.text.TextPaint;

public interface ValueItem
{
    public float getWidth();

    public float getHeight();

    public void setSize(int width, int height);

    public int getGravity();

    public TextPaint getPaint();

    public int getColor();

    public String getValue();

    public void draw(Canvas canvas, float x, float y);

    public boolean isVisible();
}
