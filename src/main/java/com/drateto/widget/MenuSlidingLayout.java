package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu laid over the activity: a panel of 80% of the screen width slides in from the left
 * over a dimmed screen; touching the dimmed part closes it. The panel shows the layout given to
 * setMenuView. The layout adds itself over the activity's content the first time it opens.
 */
public class MenuSlidingLayout extends FrameLayout {
	private static final long SLIDE_MILLIS = 250;

	protected final FrameLayout menuPanel;
	private final View scrim;
	private boolean menuShowing;

	public MenuSlidingLayout(Context context) {
		this(context, null);
	}

	public MenuSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrim = new View(context);
		scrim.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
		scrim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuPanel = new FrameLayout(context);
		menuPanel.setBackgroundColor(Color.WHITE);
		menuPanel.setClickable(true);
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
		addView(menuPanel, new LayoutParams(width, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	/** Puts a new view of the layout in the menu panel and returns it. */
	public View setMenuView(int layoutId) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, menuPanel, false);
		showInPanel(view);
		return view;
	}

	protected void showInPanel(View view) {
		menuPanel.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		menuPanel.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void openMenu() {
		attachToActivity();
		menuShowing = true;
		setVisibility(VISIBLE);
		bringToFront();
		int width = menuPanel.getLayoutParams().width;
		menuPanel.setTranslationX(-width);
		menuPanel.animate().translationX(0).setDuration(SLIDE_MILLIS).start();
		scrim.setAlpha(0f);
		scrim.animate().alpha(1f).setDuration(SLIDE_MILLIS).start();
	}

	public void closeMenu() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		int width = menuPanel.getLayoutParams().width;
		scrim.animate().alpha(0f).setDuration(SLIDE_MILLIS).start();
		menuPanel.animate().translationX(-width).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					setVisibility(GONE);
				}
			}
		}).start();
	}

	/** Closes the menu at once, without sliding. */
	public void closeMenuNow() {
		menuShowing = false;
		menuPanel.animate().cancel();
		scrim.animate().cancel();
		setVisibility(GONE);
	}

	private void attachToActivity() {
		if (getParent() != null || !(getContext() instanceof Activity)) {
			return;
		}
		ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
		if (content != null) {
			content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
