/*
 * Single-method callback with no arguments, invoked through onAction.
 */
package com.drateto.widget;

public interface OnActionListener {
    void onAction();
}
