package com.drateto.widget;

public interface CrosshairListener {
	/**
	 * Receives true when a selection is made and false otherwise.
	 */
	void onSelectionChanged(boolean selectionMade);
}
