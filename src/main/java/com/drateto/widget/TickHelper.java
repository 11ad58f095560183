package com.drateto.widget;

/**
 * 數據更新helperInterface
 */
public interface TickHelper {
	/** 完成update */
	public void onDone();
}
