package com.drateto.widget;

/**
 * A single callback with no arguments; implementers keep whatever state it needs.
 */
public interface TouchHandler {
	public void onDismiss();
}
