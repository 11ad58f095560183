/*
 * Shrinks the activity's content view while something, taken to be the soft keyboard, covers more
 * than a quarter of the screen. register adds a global layout listener that resets the content
 * height whenever the visible window frame changes. unregister removes the listener and restores
 * the width and height captured at construction.
 */
package app.resource;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WindowResizeHelper {
    private Activity activity;
    private int contentHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private boolean firstLayout = true;
    private FrameLayout.LayoutParams originalParams;
    private LayoutListener listener;
    private int lastVisibleHeight;
    private int statusBarHeight;

    class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        LayoutListener() {
        }

        @Override
        public void onGlobalLayout() {
            // The first layout pass records the content view's height. That height is restored
            // whenever no keyboard is detected.
            if (WindowResizeHelper.this.firstLayout) {
                WindowResizeHelper.this.contentHeight = WindowResizeHelper.this.contentView.getHeight();
                WindowResizeHelper.this.firstLayout = false;
            }
            WindowResizeHelper.this.adjustLayout();
        }
    }

    public WindowResizeHelper(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        this.statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        // The content view is the first child of android.R.id.content, so setContentView must
        // already have run.
        this.contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        this.listener = new LayoutListener();
        this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        this.originalParams = new FrameLayout.LayoutParams(this.contentParams.width, this.contentParams.height);
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void adjustLayout() {
        int visibleHeight = computeVisibleHeight();
        // lastVisibleHeight starts at 0, so the first pass always runs. After that, the relayout
        // caused by requestLayout sees an unchanged height and stops here.
        if (visibleHeight != this.lastVisibleHeight) {
            int screenHeight = this.contentView.getRootView().getHeight();
            // A hidden area larger than a quarter of the screen is taken as the soft keyboard
            if (screenHeight - visibleHeight > screenHeight / 4) {
                // This equals visibleHeight plus statusBarHeight. For example, with a 2000 px
                // screen and 1200 px visible, 800 px is hidden, which is more than 500, so a 60 px
                // status bar gives a height of 1260.
                this.contentParams.height = (screenHeight - (screenHeight - visibleHeight)) + this.statusBarHeight;
            } else {
                this.contentParams.height = this.contentHeight;
            }
            // Changing LayoutParams fields in place does not relayout the view, so a new layout
            // pass is requested.
            this.contentView.requestLayout();
            this.lastVisibleHeight = visibleHeight;
        }
    }

    public void register() {
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this.listener);
    }

    public void unregister() {
        this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this.listener);
        this.contentParams.width = this.originalParams.width;
        this.contentParams.height = this.originalParams.height;
        this.contentView.setLayoutParams(this.contentParams);
        this.contentView.requestLayout();
    }
}
