package com.drateto.widget;

import android.view.View;

/**
 * 回應長壓元件事件
 */
public interface DataHelper {
	/**
	 * 回應長壓元件事件
	 * @param v 壓的View
	 */
	void onLongClick(View v);
	
}
