/*
 * Single-method callback receiving the View passed to onViewClick.
 */
package com.drateto.widget;

import android.view.View;

public interface OnViewClickListener {
    void onViewClick(View _view);
}
