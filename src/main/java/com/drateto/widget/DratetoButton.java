package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * The app's plain button: a single line of centered text, no capitals forced on it.
 */
public class DratetoButton extends Button {

	public DratetoButton(Context context) {
		this(context, null);
	}

	public DratetoButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public DratetoButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setAllCaps(false);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
	}
}
