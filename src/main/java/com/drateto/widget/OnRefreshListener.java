/*
 * Single-method callback with no arguments, invoked through onRefresh.
 */
package com.drateto.widget;

public interface OnRefreshListener {
    void onRefresh();
}
