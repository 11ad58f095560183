/*
 * Wraps a PopupWindow that subclasses fill with a content view and then configure through
 * buildPopup. The constructor installs a touch interceptor that dismisses the window when a touch
 * lands outside it. setContentView must be called before show or buildPopup, because both throw
 * otherwise. onPrepare is a hook that runs before the background, size and touch flags are
 * applied. Neither show nor buildPopup displays the window; that is left to callers.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup
{
    protected Context context;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected Drawable background;
    protected View contentView;

    public BasePopup(Context context)
    {
        background = null;
        this.context = context;

        popupWindow = new PopupWindow(context);
        // Only ACTION_OUTSIDE is consumed and dismisses the popup; every other event returns
        // false, so the window handles it normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    popupWindow.dismiss();

                    return true;
                }
                return false;
            }
        });
        // "window" is the string value of Context.WINDOW_SERVICE.
        windowManager = (WindowManager) context.getSystemService("window");

    }

    protected void onPrepare()
    {
    }

    protected void show()
    {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to its content on
        // both axes.
        buildPopup(-2, -2);
    }

    protected void buildPopup(int width, int height)
    {
        if (contentView == null)
        {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        onPrepare();
        // A background drawable is installed in both branches; without one set, an empty
        // BitmapDrawable is used.
        if (background == null)
        {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        else
        {
            popupWindow.setBackgroundDrawable(background);
        }

        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Outside-touchable is what lets the interceptor receive ACTION_OUTSIDE events.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    public void setContentView(View contentview)
    {
        contentView = contentview;
        popupWindow.setContentView(contentview);
    }
}
