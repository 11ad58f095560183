package com.drateto.widget;

/**
 * A single tap on the intraday diagram (DiagramNC.setOnSingleClick); implementers keep whatever state it needs.
 */
public interface TouchHandler {
	public void onSingleClick();
}
