/*
 * Touch handling is a small state machine in onTouchEvent: ACTION_DOWN records the raw touch point
 * and the window position, ACTION_MOVE becomes a drag once the finger passes the touch slop and
 * moves the window by the finger's offset, and ACTION_UP or ACTION_CANCEL ends the gesture through
 * resetState. The window position is kept in the static iconLayoutParams, so every instance shares
 * it. The close target views and the CloseViewListener are set from outside; without them a drag
 * still moves the icon but closes nothing.
 */
package floatingview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The floating icon of an active message, laid over the screen at iconLayoutParams. A tap runs the
 * icon's listener; dragging it shows the close target, and letting go over the target closes the
 * message, anywhere else hides the target again.
 */
public class FloatingMessageView extends FrameLayout {
    /**
     * Each ACTION_DOWN reads the drag's start position from here, and each drag move writes the
     * new x and y here before passing it to updateViewLayout.
     */
    public static WindowManager.LayoutParams iconLayoutParams = new WindowManager.LayoutParams();

    /**
     * onShowCloseView fires when a drag starts, onCloseMessage on release over the close view, and
     * onHideCloseView on release elsewhere or on a cancelled drag.
     */
    public interface CloseViewListener {
        void onShowCloseView();

        void onHideCloseView();

        void onCloseMessage();
    }

    private final TextView label;
    /**
     * How many pixels the finger must move from the down point before the touch counts as a drag
     * instead of a tap.
     */
    private final int touchSlop;
    private OnClickListener iconListener;
    private CloseViewListener closeListener;
    private View closeView;
    private View closeBackground;
    private boolean hasNewMessage;
    private boolean dragging;
    /**
     * The raw screen point and the window position at ACTION_DOWN. A drag places the icon at the
     * start position plus the finger's offset: a start of (100, 200) and a move of (30, -10) give
     * (130, 190).
     */
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public FloatingMessageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(3);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xFF1565C0);
        bubble.setCornerRadius(24f);
        setBackground(bubble);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIconOnClickListener(OnClickListener listener) {
        iconListener = listener;
    }

    public void setCloseViewListener(CloseViewListener listener) {
        closeListener = listener;
    }

    /** The close target and its background, shown while the icon is dragged. */
    public void setCloseViews(View closeView, View closeBackground) {
        this.closeView = closeView;
        this.closeBackground = closeBackground;
    }

    public void showMessage(String title, String date, String description, String quote) {
        label.setText(title);
        // All four parts are joined with spaces, so a null part appears as the text "null".
        setContentDescription(title + " " + date + " " + description + " " + quote);
        setHasNewMessage(true);
    }

    public void setHasNewMessage(boolean hasNew) {
        hasNewMessage = hasNew;
        // Once the message has been seen, the label is shown at 60% opacity.
        label.setAlpha(hasNew ? 1f : 0.6f);
    }

    public boolean hasNewMessage() {
        return hasNewMessage;
    }

    /** Back to the resting state after a drag. */
    public void resetState() {
        dragging = false;
        if (closeBackground != null) {
            closeBackground.setSelected(false);
        }
    }

    public void dismiss() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // A view that is not in a window is left alone.
        if (getParent() != null) {
            wm.removeViewImmediate(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = iconLayoutParams.x;
                startY = iconLayoutParams.y;
                dragging = false;
                // Returning true claims the gesture, so the MOVE and UP events that follow come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // dragging stays set until resetState runs, so onShowCloseView fires only once per
                // drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (closeListener != null) {
                        closeListener.onShowCloseView();
                    }
                }
                if (dragging) {
                    iconLayoutParams.x = startX + (int) dx;
                    iconLayoutParams.y = startY + (int) dy;
                    if (getParent() != null) {
                        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, iconLayoutParams);
                    }
                    if (closeBackground != null) {
                        // The background stays selected only while the finger is inside the close
                        // view's visible rectangle.
                        closeBackground.setSelected(isOverCloseView(event));
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (iconListener != null) {
                        iconListener.onClick(this);
                    }
                } else if (closeListener != null) {
                    if (isOverCloseView(event)) {
                        closeListener.onCloseMessage();
                    } else {
                        closeListener.onHideCloseView();
                    }
                }
                // Every release clears the drag, so the next touch starts as a possible tap.
                resetState();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && closeListener != null) {
                    closeListener.onHideCloseView();
                }
                resetState();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Compares raw screen coordinates with the close view's global visible rectangle. Returns
     * false when no close view is set or it is not shown.
     */
    private boolean isOverCloseView(MotionEvent event) {
        if (closeView == null || !closeView.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        closeView.getGlobalVisibleRect(bounds);
        return bounds.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
