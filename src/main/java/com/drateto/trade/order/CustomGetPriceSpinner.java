package com.drateto.trade.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The order pages' "get price" drop-down (Btn_GetPrice). It tells its listener when the list opens (a click
 * shows it) and when it closes again (the page's window gets the focus back), so the page can switch the
 * button's background and hide the keyboard.
 */
public class CustomGetPriceSpinner extends Spinner {

    public interface PriceSpinnerListener {
        void enableGetPrice();

        void disableGetPrice();
    }

    private PriceSpinnerListener listener;
    private boolean opened;

    public CustomGetPriceSpinner(Context context) {
        super(context);
    }

    public CustomGetPriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGetPriceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(PriceSpinnerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        opened = true;
        if (listener != null) {
            listener.enableGetPrice();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (opened && hasWindowFocus) {
            opened = false;
            if (listener != null) {
                listener.disableGetPrice();
            }
        }
    }
}
