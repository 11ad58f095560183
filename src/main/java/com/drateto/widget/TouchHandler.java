package com.drateto.widget;

/**
 * Told of a single tap on a chart (DiagramNC.setOnSingleClick); no arguments, so implementers
 * keep whatever state they need.
 */
public interface TouchHandler {
	public void onSingleClick();
}
