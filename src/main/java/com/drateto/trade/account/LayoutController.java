package com.drateto.trade.account;

import android.view.View;
import android.view.ViewGroup;

/**
 * The account bar a host lays over its pages (LoginBridge.createAccountView): while it shows, a
 * page moves it clear of its own header by margins or padding; -1 keeps a side as it is.
 */
public class LayoutController {
    private final View view;

    public LayoutController(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public boolean isAdjustable() {
        return isShowing() && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        if (!isAdjustable()) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left < 0 ? params.leftMargin : left, top < 0 ? params.topMargin : top,
                right < 0 ? params.rightMargin : right, bottom < 0 ? params.bottomMargin : bottom);
        view.setLayoutParams(params);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        view.setPadding(left < 0 ? view.getPaddingLeft() : left, top < 0 ? view.getPaddingTop() : top,
                right < 0 ? view.getPaddingRight() : right, bottom < 0 ? view.getPaddingBottom() : bottom);
    }
}
