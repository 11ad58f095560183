package com.drateto.trade.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The stock code field of the order pages. Closing the soft keyboard (or the back key) ends the
 * input: the keyboard is hidden and the field loses focus, and the page's own focus listener
 * takes the code. The page that holds the field is kept in inputListener / orderListener.
 */
public class StockEditText extends EditText {
	public OrderWidgetListener inputListener;
	public OrderWidgetListener orderListener;

	private Activity activity;
	private View activityRootView;
	private boolean keyboardShown;

	private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (activityRootView == null) {
				return;
			}
			Rect visible = new Rect();
			activityRootView.getWindowVisibleDisplayFrame(visible);
			int hidden = activityRootView.getRootView().getHeight() - visible.height();
			// More than a quarter of the screen covered means the soft keyboard is up.
			boolean shown = hidden > activityRootView.getRootView().getHeight() / 4;
			if (keyboardShown && !shown && hasFocus()) {
				finishInput();
			}
			keyboardShown = shown;
		}
	};

	public StockEditText(Context context) {
		this(context, null);
	}

	public StockEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public StockEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The layout whose height changes when the soft keyboard opens and closes. */
	public void setActivityRootView(View rootView) {
		if (activityRootView != null) {
			activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
		}
		activityRootView = rootView;
		if (rootView != null) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
		}
	}

	private void finishInput() {
		Context context = activity != null ? activity : getContext();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		clearFocus();
	}
}
