package com.drateto.widget;

/**
 * Told of a double tap on a chart (DiagramNC.setOnDoubleClick).
 */
public interface TickHelper {
	public void onDoubleClick();
}
