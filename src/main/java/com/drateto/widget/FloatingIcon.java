/*
 * An image view that the user drags around a window owned by WindowManager, and that reports a tap
 * as a click. On press it records the finger's screen position and the window's current offset.
 * Each move sets the shared static layoutParams to that offset plus the finger's displacement and
 * pushes it to the window manager. On release, travel under 20 pixels on both axes counts as a
 * tap. The view must already be added to the window manager, because updateViewLayout runs on
 * every move.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatingIcon extends ImageView
{

    private WindowManager windowManager;
    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    private float windowX;
    private float windowY;
    private View.OnClickListener clickListener;
    /**
     * Static, so every FloatingIcon instance shares and moves the same position object.
     */
    public static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public FloatingIcon(Context context)
    {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    private void updateLayoutPosition()
    {
        // Example: press at raw (100,200) with the window at (30,40), finger now at (150,260): new
        // position is (80,100).
        layoutParams.x = (int) (rawX - downX + windowX);
        layoutParams.y = (int) (rawY - downY + windowY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            windowX = layoutParams.x;
            windowY = layoutParams.y;
            break;
        case MotionEvent.ACTION_MOVE:
            updateLayoutPosition();
            break;
        case MotionEvent.ACTION_UP:
            // Travel is measured from the press point. A drag of 20 px or more on either axis is
            // not a tap and instead commits a final position update.
            if (Math.abs(rawX - downX) < 20 && Math.abs(rawY - downY) < 20)
            {
                if (clickListener != null)
                {
                    clickListener.onClick(FloatingIcon.this);
                }
            }
            else 
            {
                updateLayoutPosition();
            }
            downX = downY = 0;
            break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view. The
        // standard View click handling never runs, so clicks go only through
        // setIconOnClickListener.
        return true;
    }

    public void setIconOnClickListener(View.OnClickListener listener)
    {
        clickListener = listener;
    }

}
