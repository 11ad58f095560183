/*
 * A single-line TextView that scrolls its text horizontally through a Scroller with a linear
 * interpolator. start() posts a message, and the handler sets the stored content, then starts the
 * first leftward scroll one second later. computeScroll starts a new pass from the right each time
 * the scroller finishes, as long as stopped is false. restart() sets the text and starts a pass
 * from the right at once. Each pass lasts the measured width times speed, in milliseconds.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
	private int speed = 10;// 預設速度;
	public int duration = 600000;
	private Scroller scroller;
	/**
	 * Held apart from the shown text. setContent only stores it, and it appears on the next start
	 * or restart.
	 */
	private String content = "";
	private final int msgResetText = 9001;
	private final int msgStartScroll = 9002;
	private final int msgRestartScroll = 9003;
	private final int msgIdle = 9004;
	private boolean stopped = true;

	public MarqueeTextView(Context context) {
		super(context);
		setup(context);
	}

	private void setup(Context context) {
		setSingleLine();
		// With no ellipsis the full text is kept, so it can be scrolled past the view's edge.
		setEllipsize(null);
		// Replaces the 600000 default. It is computed again each time a scroll starts, so later
		// text or width changes are reflected.
		duration = measureTextWidth() * speed;

		scroller = new Scroller(context, new LinearInterpolator());
		setScroller(scroller);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case msgResetText:
				resetText();
				break;
			case msgStartScroll:
				startScrollLeft();
				break;
			case msgRestartScroll:
				scrollFromRight();
				break;
			case msgIdle:
				break;
			}
		}
	};

	private void resetText() {
		setText(content);
		handler.sendEmptyMessageDelayed(msgStartScroll, 1000);
	}

	public void start() {
		handler.sendEmptyMessage(msgResetText);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller == null) {
			return;
		} else if (scroller.isFinished() && !stopped) {
			scrollFromRight();
		}
	}

	private int measureTextWidth() {
		Paint textPaint = getPaint();
		Rect bounds = new Rect();
		String text = getText().toString();
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		// The text's pixel width plus the view's width. Example: 300-px text in a 200-px view
		// gives 500, so at speed 10 a pass lasts 5000 ms.
		int width = bounds.width() + getWidth();
		return width;
	}

	private void startScrollLeft() {
		stopped = false;
		duration = measureTextWidth() * speed;
		scroller.startScroll(0, 0, measureTextWidth(), 0, duration);
		invalidate();
	}

	private void scrollFromRight() {
		duration = measureTextWidth() * speed;
		// Starting at x = -width puts the text just past the right edge. With width 200 and
		// distance 500, the scroll runs from -200 to 300, where the text has fully left on the
		// left.
		scroller.startScroll(-getWidth(), 0, measureTextWidth(), 0, duration);
		invalidate();
	}

	public String getContent() {
		return content;
	}

	public int getSpeed() {
		return speed;
	}

	public void restart() {
		setText(content);
		handler.sendEmptyMessage(msgRestartScroll);
	}

	public void setContent(String content) {
		this.content = content;
	}

}
