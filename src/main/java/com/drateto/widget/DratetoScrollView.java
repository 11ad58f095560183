package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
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

	private WebView nestedWebView;
	private float downX;
	private float downY;

	/** The web page inside (which doesn't scroll itself): a page wider than the view keeps its sideways drags. */
	public void setNestedWebView(WebView webView) {
		nestedWebView = webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (nestedWebView != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				downY = ev.getY();
			} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)
					&& (nestedWebView.canScrollHorizontally(1) || nestedWebView.canScrollHorizontally(-1))) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
