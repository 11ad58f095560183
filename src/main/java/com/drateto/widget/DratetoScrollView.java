package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's vertical scroll view.
 */
public class DratetoScrollView extends ScrollView {

	public DratetoScrollView(Context context) {
		super(context);
	}

	public DratetoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
