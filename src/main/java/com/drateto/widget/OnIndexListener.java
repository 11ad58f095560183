/*
 * Single-method callback receiving one int through onIndexChanged.
 */
package com.drateto.widget;

public interface OnIndexListener {
    void onIndexChanged(int indexTag);
}
