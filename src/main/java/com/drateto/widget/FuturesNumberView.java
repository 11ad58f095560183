/*
 * Keeps a TextView's text split into whole, numerator and denominator parts, parsing each text
 * that is set on it.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows an overseas futures price in fractions ("123 5/32"): the whole part, then the
 * numerator over the denominator. setText takes that form; the parts can be read back.
 */
public class FuturesNumberView extends TextView {
	private String wholeString = "";
	private String numeratorString = "0";
	private String denominatorString = "";

	public FuturesNumberView(Context context) {
		this(context, null);
	}

	public FuturesNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Any setText made inside the super constructor is undone by the field initializers, which
		// run after it, so the text is parsed again here.
		parse(getText() == null ? "" : getText().toString().trim());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		parse(text == null ? "" : text.toString().trim());
	}

	private void parse(String text) {
		wholeString = text;
		numeratorString = "0";
		denominatorString = "";
		// Without a slash the whole text is the whole part, so "123" gives numerator "0" and an
		// empty denominator.
		int slash = text.indexOf('/');
		if (slash < 0) {
			return;
		}
		denominatorString = text.substring(slash + 1).trim();
		String head = text.substring(0, slash).trim();
		// A space or an apostrophe splits the whole part from the numerator: "123 5/32" gives 123,
		// 5 and 32, and "5/32" gives an empty whole part.
		int space = Math.max(head.lastIndexOf(' '), head.lastIndexOf('\''));
		if (space < 0) {
			wholeString = "";
			numeratorString = head;
		} else {
			wholeString = head.substring(0, space).trim();
			numeratorString = head.substring(space + 1).trim();
		}
	}

	public String getWholeString() {
		return wholeString;
	}

	public String getNumeratorString() {
		return numeratorString;
	}

	public String getDenominatorString() {
		return denominatorString;
	}
}
