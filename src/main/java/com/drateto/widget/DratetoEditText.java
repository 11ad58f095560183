/*
 * Wraps EditText so every constructor ends in the three-argument one, which defaults to the
 * platform's editTextStyle for fields made in code and those inflated from XML.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field.
 */
public class DratetoEditText extends EditText {

	public DratetoEditText(Context context) {
		this(context, null);
	}

	public DratetoEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DratetoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
