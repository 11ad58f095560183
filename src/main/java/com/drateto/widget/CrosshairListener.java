package com.drateto.widget;

public interface CrosshairListener {
	/**
	 * Receives true when the crosshair has just been hidden and false when it is shown.
	 */
	void onViewMove(boolean hide);
}
