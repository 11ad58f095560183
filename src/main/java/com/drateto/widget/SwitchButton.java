/*
 * An on/off toggle built from an inflated layout in which the visible pair of on or off views
 * marks the state. setupViews, run from onFinishInflate, picks one of five layouts. Then it either
 * fixes the state when lockStatus is 1 or 2, or wires every on view to switchToOff and every off
 * view to switchToOn. The two switch methods flip visibility and report the new state to the
 * CheckedChangeListener. setenable swaps between those listeners and a locked look whose taps go
 * to the LockedClickListener.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.DisplayUtil;

public class SwitchButton extends LinearLayout {
	/**
	 * 使否為平板
	 */
	private boolean tabletStyle = false;
	/**
	 * 是否為Phone_Style 3
	 */
	private boolean phoneStyle = false;
	/**
	 * 螢幕大小
	 */
	private boolean screenSize;
	/**
	 * screenSize and titleSize only affect which layout setupViews inflates, so their setters must
	 * run before it.
	 */
	private boolean titleSize = false;
	private View rootView;
	/**
	 * ON區塊的文字
	 */
	private String onText = "";
	/**
	 * ON區塊文字的顏色
	 */
	private int onTextColor = Color.WHITE;
	/**
	 * ON區塊文字的字體大小
	 */
	private int onTextSize = 16;
	/**
	 * OFF區塊的文字
	 */
	private String offText = "";
	/**
	 * OFF區塊文字的顏色
	 */
	private int offTextColor = Color.WHITE;
	/**
	 * OFF區塊文字的字體大小
	 */
	private int offTextSize = 16;
	/**
	 * SwitchButton的寬度
	 */
	private int switchWidth = 0;

	private boolean enabled = true;
	private CheckedChangeListener checkedListener;
	private LockedClickListener lockedClickedListener;
	/**
	 * 是否鎖定SwitchButton
	 * 0:沒鎖
	 * 1:鎖On
	 * 2:鎖Off
	 */
	private int lockStatus;
	private Context context;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context  = context;
		// 0 means unlocked, so by default setupViews attaches the switch click listeners.
		lockStatus = 0;
	}
	
	public SwitchButton(Context context) {
		super(context);
		this.context  = context;
		lockStatus = 0;
	}
	
	/**
	 * Locked views call this on tap; with no listener set, the tap does nothing.
	 */
	private void notifyLockedClicked(View v) {
		if (lockedClickedListener != null) {
			lockedClickedListener.onLockedClicked(v);
		}
	}

	/**
	 * Passing this as root attaches the inflated children, so each call adds another copy of the
	 * chosen layout. tabletStyle and phoneStyle are only ever set to true here, never cleared.
	 */
	public void setupViews() {
		if (AppSettings.refreshCount == 3) {
			tabletStyle = true;
		}

		if(getContext().getString(WidgetIds.Phone_Style).equals("3")){
			phoneStyle = true;
		}

		// Tablet style wins over every other flag. Otherwise screenSize, then titleSize, then
		// phone style choose the layout, in that order.
		if (true == tabletStyle) {
			rootView = inflate(getContext(), LayoutResources.drateto_switch_button, this);
		} else {
			if (true == screenSize) {
				rootView = inflate(getContext(), LayoutResources.switch_button2, this);
			} else if (titleSize) {
				rootView = inflate(getContext(), LayoutResources.switch_button3_title, this);
			} else if (phoneStyle) {
				rootView = inflate(getContext(), LayoutResources.switch_button3, this);
			} else {
				rootView = inflate(getContext(), LayoutResources.switch_button, this);
			}
		}

		if (true == tabletStyle) {
			// The tablet switch is fixed at 60 by 40 dp. dpToPixel is given the context cast to
			// Activity, so it must be one.
			rootView.findViewById(com.drateto.widget.R.id.switch_layout).getLayoutParams().width = (int) DisplayUtil.dpToPixel((Activity) getContext(), 60);
			rootView.findViewById(com.drateto.widget.R.id.switch_layout).getLayoutParams().height = (int) DisplayUtil.dpToPixel((Activity) getContext(), 40);
		}

		// lockStatus is read only here, so setLockStatus must come before setupViews to take
		// effect. Status 1 shows the on state and 2 the off state, and neither attaches any
		// listener here. Any other value wires the listeners.
		switch (lockStatus) {
			case 1:
				if (true == tabletStyle) {
					// Tablet style toggles only on_bg and off_bg; the other styles also toggle
					// on_layout and off_layout.
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.GONE);
				} else {
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.on_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.GONE);
					rootView.findViewById(com.drateto.widget.R.id.off_layout).setVisibility(View.GONE);
				}
				break;
			case 2:
				if (true == tabletStyle) {
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.GONE);
					rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.GONE);
					rootView.findViewById(com.drateto.widget.R.id.on_layout).setVisibility(View.GONE);
					rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.off_layout).setVisibility(View.VISIBLE);
				}

				break;
			default:
				if (true == tabletStyle) {
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOff();
						}
					});
					rootView.findViewById(com.drateto.widget.R.id.off_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOn();
						}
					});
				} else {
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOff();
						}
					});
					rootView.findViewById(com.drateto.widget.R.id.on_layout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOff();
						}
					});

					// In phone style the text views get no listener here.
					if(!phoneStyle){
						TextView onText = rootView.findViewById(com.drateto.widget.R.id.on_text);

						onText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switchToOff();
							}
						});
					}

					TextView onBall = rootView.findViewById(com.drateto.widget.R.id.on_ball);

					onBall.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOff();
						}
					});

					rootView.findViewById(com.drateto.widget.R.id.off_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOn();
						}
					});
					rootView.findViewById(com.drateto.widget.R.id.off_layout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOn();
						}
					});

					if(!phoneStyle){
						TextView offText = rootView.findViewById(com.drateto.widget.R.id.off_text);
						offText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switchToOn();
							}
						});
					}
					TextView offBall = rootView.findViewById(com.drateto.widget.R.id.off_ball);
					offBall.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchToOn();
						}
					});
				}
				break;
		}
	}

	public void applyOffText(String OFFText, int textColor) {
		// Reuses the last off text size, 16 unless changed.
		applyOffTextStyle(OFFText, textColor, offTextSize);
	}

	public void applyOffTextStyle(String OFFText, int textColor, int textSize) {
		// The stored text, colour and size change only when the layout has an off_text view.
		// Otherwise only a new layout and redraw are requested. The size is applied in dp units.
		if (rootView.findViewById(com.drateto.widget.R.id.off_text) != null) {
			offText = OFFText;
			offTextColor = textColor;
			offTextSize = textSize;

			((TextView) rootView.findViewById(com.drateto.widget.R.id.off_text)).setText(offText);
			((TextView) rootView.findViewById(com.drateto.widget.R.id.off_text)).setTextColor(offTextColor);
			((TextView) rootView.findViewById(com.drateto.widget.R.id.off_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, offTextSize);
		}
		requestLayout();
		postInvalidate();
	}

	public void applyOnText(String ONText, int textColor) {
		applyOnTextStyle(ONText, textColor, onTextSize);
	}

	public void applyOnTextStyle(String ONText, int textColor, int textSize) {
		// Mirrors applyOffTextStyle for the on_text view and its stored fields.
		if (rootView.findViewById(com.drateto.widget.R.id.on_text) != null) {
			onText = ONText;
			onTextColor = textColor;
			onTextSize = textSize;

			((TextView) rootView.findViewById(com.drateto.widget.R.id.on_text)).setText(onText);
			((TextView) rootView.findViewById(com.drateto.widget.R.id.on_text)).setTextColor(onTextColor);
			((TextView) rootView.findViewById(com.drateto.widget.R.id.on_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, onTextSize);
		}
		requestLayout();
		postInvalidate();
	}

	public View getOffLayout() {
		// Returns null for tablet style without looking at the layout.
		if (true == tabletStyle) {
			return null;
		}
		return rootView.findViewById(com.drateto.widget.R.id.off_layout);
	}

	public View getOnLayout() {
		if (true == tabletStyle) {
			return null;
		}
		return rootView.findViewById(com.drateto.widget.R.id.on_layout);
	}

	/**
	 * Hides the on pair and shows the off pair. It then reports false on every call, even when the
	 * switch was already off or the call came from code.
	 */
	public void switchToOff() {
		if (true == tabletStyle) {
			rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.GONE);
			rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.GONE);
			rootView.findViewById(com.drateto.widget.R.id.on_layout).setVisibility(View.GONE);
			rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.VISIBLE);
			rootView.findViewById(com.drateto.widget.R.id.off_layout).setVisibility(View.VISIBLE);
		}

		if (checkedListener != null) {
			checkedListener.onCheckedChange(false);
		}
	}

	/**
	 * Shows the on pair and reports true on every call, with the same rules as switchToOff.
	 */
	public void switchToOn() {
		if (true == tabletStyle) {
			rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.VISIBLE);
			rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.GONE);
		} else {
			rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.VISIBLE);
			rootView.findViewById(com.drateto.widget.R.id.on_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.GONE);
			rootView.findViewById(com.drateto.widget.R.id.off_layout).setVisibility(View.GONE);
		}

		if (checkedListener != null) {
			checkedListener.onCheckedChange(true);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// This runs only when the view is inflated from XML. A view built with the one-argument
		// constructor has no rootView until setupViews is called, and the other methods all read
		// rootView.
		setupViews();
	}

	public void setLockStatus(int status) {
		this.lockStatus = status;
	}

	public void setLockedClickedListener(LockedClickListener lockedClickedListener) {
		this.lockedClickedListener = lockedClickedListener;
	}

	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		checkedListener = listener;
	}

	public void setScreenSzie(boolean isScreen) {
		screenSize = isScreen;
	}

	public void setSwitchOFFText(String offText) {
		// Keeps the current off colour and size; only the text changes.
		applyOffText(offText, offTextColor);
	}

	public void setSwitchONText(String onText) {
		applyOnText(onText, onTextColor);
	}

	public void setSwitchWidth(int switchWidth) {
		this.switchWidth = switchWidth;

		// Widths are applied only when on_bg, on_layout and main all exist, and the off block
		// checks likewise; 0 leaves them unchanged. For switchWidth 80, each of those views gets
		// dpToPixel(80) pixels.
		if (rootView.findViewById(com.drateto.widget.R.id.on_bg) != null && rootView.findViewById(com.drateto.widget.R.id.on_layout) != null
				&& rootView.findViewById(com.drateto.widget.R.id.main) != null) {
			if (switchWidth != 0) {
				rootView.findViewById(com.drateto.widget.R.id.on_bg).getLayoutParams().width = (int) DisplayUtil.dpToPixel((Activity) context, switchWidth);
				rootView.findViewById(com.drateto.widget.R.id.on_layout).getLayoutParams().width = (int) DisplayUtil.dpToPixel((Activity) context, switchWidth);
				rootView.findViewById(com.drateto.widget.R.id.main).getLayoutParams().width = (int) DisplayUtil.dpToPixel((Activity) context, switchWidth);
			}
		}

		if (rootView.findViewById(com.drateto.widget.R.id.off_bg) != null && rootView.findViewById(com.drateto.widget.R.id.off_layout) != null
				&& rootView.findViewById(com.drateto.widget.R.id.main) != null) {
			if (switchWidth != 0) {
				rootView.findViewById(com.drateto.widget.R.id.off_bg).getLayoutParams().width = (int) DisplayUtil.dpToPixel((Activity) context, switchWidth);
				rootView.findViewById(com.drateto.widget.R.id.off_layout).getLayoutParams().width = (int) DisplayUtil.dpToPixel((Activity) context, switchWidth);
				rootView.findViewById(com.drateto.widget.R.id.main).getLayoutParams().width = (int) DisplayUtil.dpToPixel((Activity) context, switchWidth);
			}
		}

		requestLayout();
		postInvalidate();
	}

	public void setTitleSize(boolean isScreen) {
		titleSize = isScreen;

	}

	/**
	 * True restores the normal look and rewires the switch listeners, even when lockStatus locked
	 * the switch in setupViews. False shows the lock look and routes taps to the
	 * LockedClickListener.
	 */
	public void setenable(boolean enable) {
		this.enabled = enable;
		if (enable) {
			if (true == tabletStyle) {
				rootView.findViewById(com.drateto.widget.R.id.on_bg).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switchToOff();
					}
				});
				rootView.findViewById(com.drateto.widget.R.id.off_bg).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switchToOn();
					}
				});

			} else {
				// The current side counts as on when either on_bg or lock_on_bg is showing. A
				// switch disabled while on has on_bg gone and lock_on_bg visible, so it comes back
				// on.
				if (rootView.findViewById(com.drateto.widget.R.id.on_bg).getVisibility() == View.VISIBLE
						|| rootView.findViewById(com.drateto.widget.R.id.lock_on_bg).getVisibility() == View.VISIBLE) {
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.on_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.GONE);
					rootView.findViewById(com.drateto.widget.R.id.off_layout).setVisibility(View.GONE);
				} else {
					rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.off_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.GONE);
					rootView.findViewById(com.drateto.widget.R.id.on_layout).setVisibility(View.GONE);
				}

				// Non-tablet layouts must contain both lock backgrounds and both balls, as these
				// lookups are not null-checked.
				rootView.findViewById(com.drateto.widget.R.id.lock_off_bg).setVisibility(View.GONE);
				rootView.findViewById(com.drateto.widget.R.id.lock_on_bg).setVisibility(View.GONE);

				rootView.findViewById(com.drateto.widget.R.id.off_ball).setBackgroundResource(DrawableResources.btn_switch_ball3);
				rootView.findViewById(com.drateto.widget.R.id.on_ball).setBackgroundResource(DrawableResources.btn_switch_ball3);
				rootView.findViewById(com.drateto.widget.R.id.off_layout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switchToOn();
					}
				});

				rootView.findViewById(com.drateto.widget.R.id.on_layout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switchToOff();
					}
				});

				rootView.findViewById(com.drateto.widget.R.id.off_ball).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switchToOn();
					}
				});

				rootView.findViewById(com.drateto.widget.R.id.on_ball).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						switchToOff();
					}
				});

				if (!phoneStyle) {
					rootView.findViewById(com.drateto.widget.R.id.on_text).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							switchToOff();
						}
					});

					rootView.findViewById(com.drateto.widget.R.id.off_text).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							switchToOn();
						}
					});
				}
			}
		} else {
			// Tablet style has no lock look here. It only removes the two listeners and leaves the
			// current state shown.
			if (true == tabletStyle) {
				rootView.findViewById(com.drateto.widget.R.id.on_bg).setOnClickListener(null);
				rootView.findViewById(com.drateto.widget.R.id.off_bg).setOnClickListener(null);
			} else {
				if (rootView.findViewById(com.drateto.widget.R.id.on_bg).getVisibility() == View.VISIBLE
						|| rootView.findViewById(com.drateto.widget.R.id.lock_on_bg).getVisibility() == View.VISIBLE) {
					rootView.findViewById(com.drateto.widget.R.id.lock_on_bg).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.on_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.lock_off_bg).setVisibility(View.GONE);

					// Only the visible side's ball and layout are rerouted. The hidden side keeps
					// its old listeners, but views that are GONE receive no touches.
					rootView.findViewById(com.drateto.widget.R.id.on_ball).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							notifyLockedClicked(v);
						}
					});

					rootView.findViewById(com.drateto.widget.R.id.on_layout).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							notifyLockedClicked(v);
						}
					});
				} else {
					rootView.findViewById(com.drateto.widget.R.id.lock_on_bg).setVisibility(View.GONE);
					rootView.findViewById(com.drateto.widget.R.id.lock_off_bg).setVisibility(View.VISIBLE);
					rootView.findViewById(com.drateto.widget.R.id.off_layout).setVisibility(View.VISIBLE);

					rootView.findViewById(com.drateto.widget.R.id.off_ball).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							notifyLockedClicked(v);
						}
					});

					rootView.findViewById(com.drateto.widget.R.id.off_layout).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							notifyLockedClicked(v);
						}
					});
				}

				// Hiding both normal backgrounds puts their switch listeners out of reach, leaving
				// the lock background as the only one shown.
				rootView.findViewById(com.drateto.widget.R.id.on_bg).setVisibility(View.GONE);
				rootView.findViewById(com.drateto.widget.R.id.off_bg).setVisibility(View.GONE);

				if (!phoneStyle) {
					OnClickListener lockedTextListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							notifyLockedClicked(v);
						}
					};
					rootView.findViewById(com.drateto.widget.R.id.on_text).setOnClickListener(lockedTextListener);
					rootView.findViewById(com.drateto.widget.R.id.off_text).setOnClickListener(lockedTextListener);
				}
				// Both balls get the lock drawable, so the locked look holds whichever side is
				// showing.
				rootView.findViewById(com.drateto.widget.R.id.off_ball).setBackgroundResource(DrawableResources.btn_switch_lock_ball3);
				rootView.findViewById(com.drateto.widget.R.id.on_ball).setBackgroundResource(DrawableResources.btn_switch_lock_ball3);
			}

		}
	}

	public static interface CheckedChangeListener {
		/**
		 * Receives true after switchToOn and false after switchToOff.
		 */
		public void onCheckedChange(boolean on);
	}

	public interface LockedClickListener {
		/**
		 * Gets the tapped view while the switch is locked by setenable(false).
		 */
		public void onLockedClicked(View v);
	}

}
