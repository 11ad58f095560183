/*
 * Builds a dialog without a title that shows an item name, buy and sell buttons, up to four
 * function buttons and a close button. The setters only store click listeners. setupContent
 * inflates the layout, fills in the name from the bundle, scales the text sizes and attaches
 * wrappers that call the stored listeners. setupContent must run before the dialog is shown,
 * because it requests a window feature.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import com.drateto.variable.utility.DisplayUtil;

public class TradeActionDialog extends Dialog {
	private String itemCode;
	private String itemName;
	private String itemPrice;
	private String itemSubName;

	private TextView nameText;
	private TextView titleText;

	private Button buyButton;
	private Button sellButton;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private Button fourthButton;
	private Button closeButton;

	private View.OnClickListener buyListener;
	private View.OnClickListener sellListener;
	private View.OnClickListener firstButtonListener;
	private View.OnClickListener secondButtonListener;
	private View.OnClickListener thirdButtonListener;
	private View.OnClickListener fourthButtonListener;

	private Context context;

	/**
	 * The context must be an Activity, because setupContent casts it for DisplayUtil.
	 */
	public TradeActionDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void setSellListener(View.OnClickListener sellListener) {
		this.sellListener = sellListener;
	}

	public void setBuyListener(View.OnClickListener buyListener) {
		this.buyListener = buyListener;
	}

	public void setFirstButtonListener(View.OnClickListener firsButtontListener) {
		this.firstButtonListener = firsButtontListener;
	}

	public void setSecondButtonListener(View.OnClickListener secondButtontListener) {
		this.secondButtonListener = secondButtontListener;
	}

	public void setThirdButtonListener(View.OnClickListener thirdButtonListener) {
		this.thirdButtonListener = thirdButtonListener;
	}

	public void setFourthButtonListener(View.OnClickListener fourthButtonListener) {
		this.fourthButtonListener = fourthButtonListener;
	}

	/**
	 * bundle needs at least four entries, read by position as code, name, price and sub name. mode
	 * 0 shows the name, mode 1 shows the sub name, and any other value leaves the layout's own
	 * text.
	 */
	public void setupContent(int mode, String[] bundle, boolean enableFunction) {

		// Must come before setContentView, since Android throws if a window feature is requested
		// after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.dialog_warrant_feature);

		itemCode = bundle[0];
		itemName = bundle[1];
		itemPrice = bundle[2];
		itemSubName = bundle[3];

		nameText = (TextView) this.findViewById(IdRes2.text_warrant_name);

		titleText = (TextView) this.findViewById(IdRes2.title_text);

		buyButton = (Button) this.findViewById(IdRes2.title_button_buy); // 買進
		sellButton = (Button) this.findViewById(IdRes2.title_button_sell); // 賣出

		this.findViewById(IdRes2.trade_function);
		firstButton = (Button) this.findViewById(IdRes2.button01);
		secondButton = (Button) this.findViewById(IdRes2.button02);

		thirdButton = (Button) this.findViewById(IdRes2.button03);
		fourthButton = (Button) this.findViewById(IdRes2.button04);
		closeButton = (Button) this.findViewById(IdRes2.button05);

		if (mode == 0) {
			nameText.setText(itemName);
		} else if (mode == 1) {
			nameText.setText(itemSubName);
		}

		// The base sizes 20 and 18 go through DisplayUtil.getScaledSize and are applied as raw
		// pixels, replacing the sizes from the layout.
		int titleSize = (int) DisplayUtil.getScaledSize((Activity) context, 20);
		int buttonSize = (int) DisplayUtil.getScaledSize((Activity) context, 18);

		// 設定上方文字顯示
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		// 設定button
		firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
		secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
		thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
		fourthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);

		// Each wrapper reads its listener field when clicked, so listeners may be set before or
		// after setupContent and the latest setter value is used.
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyListener.onClick(v);
			}
		});

		sellButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sellListener.onClick(v);
			}
		});

		firstButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				firstButtonListener.onClick(v);
			}
		});

		secondButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				secondButtonListener.onClick(v);
			}
		});

		// 判斷是否開啟第三、四項功能
		if (enableFunction) {
			thirdButton.setVisibility(View.VISIBLE);
			fourthButton.setVisibility(View.VISIBLE);

			thirdButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					thirdButtonListener.onClick(v);
				}
			});

			fourthButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					fourthButtonListener.onClick(v);
				}
			});
		} else {
			// Hidden buttons are left without click wrappers.
			thirdButton.setVisibility(View.GONE);
			fourthButton.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close only dismisses the dialog and has no listener setter.
				dismiss();
			}
		});

	}
}
