package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The activity's side menu (the left menu of the main screen, the vote menu ...). Each menu
 * layout is inflated once and kept: getMenuView shows it in the panel and returns it, so the
 * caller can fill it.
 */
public class SlidingMenu extends MenuSlidingLayout {
	private final SparseArray<View> menuViews = new SparseArray<View>();
	private final Activity activity;

	public SlidingMenu(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public View getMenuView(int layoutId) {
		View view = menuViews.get(layoutId);
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, menuPanel, false);
			menuViews.put(layoutId, view);
		}
		if (view.getParent() != menuPanel) {
			showInPanel(view);
		}
		return view;
	}

	public void showMenu() {
		openMenu();
	}

	public void hideMenu() {
		closeMenu();
	}

	public void toggleMenu() {
		if (isMenuShowing()) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isMenuShowing();
	}

	public boolean isMenuOpen() {
		return isMenuShowing();
	}

	public void close() {
		closeMenu();
	}

	/** Closes the menu at once (e.g. when a menu item opens another screen). */
	public void resetMenu() {
		closeMenuNow();
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public void hideKeyboard() {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
