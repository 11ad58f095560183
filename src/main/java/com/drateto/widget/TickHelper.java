package com.drateto.widget;

/**
 * A double tap on the intraday diagram (DiagramNC.setOnDoubleClick).
 */
public interface TickHelper {
	public void onDoubleClick();
}
