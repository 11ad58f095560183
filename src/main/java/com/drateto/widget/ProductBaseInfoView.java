/*
 * Draws a one-line information bar for a product. setItem copies an STKItem's fields into strings.
 * createView builds a vertical panel with an optional name line and a new InfoBarView.
 * scheduleRedraw invalidates that bar and starts a 500 ms polling task. createView must run before
 * scheduleRedraw, since infoView is null until then. setItem must run before the bar is drawn,
 * because onDraw reads stockName and changeSign. The context must be an Activity, because it is
 * cast to one for screen measurements.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.PriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 商品基本資訊
 */
public class ProductBaseInfoView {
	private final String tag = "ProductBaseInfoView";
	private Context context;
	private Properties properties;
	private boolean expanded = false;
	private float textSize;
	private float padding;
	private STKItem stockItem;
	private long lastRefreshTime = 0;	//最後刷新時間
	private InfoBarView infoView;	//資訊view
	private String stockCode;
	private String priceChange;
	private String stockName;
	private String marketCode;
	private String categoryCode;
	private String stockSymbol;
	private String lastPrice;
	private String referencePrice;
	private String changeSign;
	private String colorFlag;
	private String tradeAmount;
	private ArrayList<String> calcItems;
	private String overrideText;
	private String openPrice;
	private String highPrice;
	private String lowPrice;
	private String priceLabel;
	private String extraInfo;
	
	private boolean hasMarketData;
	/**
	 * create infobar view
	 */
	private class InfoBarView extends View {
		private int[] columnWidths;
		public InfoBarView(Context context) {
			super(context);
			// Splits the screen width, less half the text size, into three equal columns; for
			// example, 1080 px with 48 px text gives 1056 / 3 = 352 px per column.
			int width = (int)(DisplayUtil.getScreenWidth((android.app.Activity) context) - textSize / 2);
			columnWidths = new int[3];
			columnWidths[0] = width / columnWidths.length;
			columnWidths[2] = width / columnWidths.length;
			columnWidths[1] = width / columnWidths.length;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0x55eeeeee);
			paint.setStyle(Paint.Style.FILL);
			// Draws a translucent rounded background across the screen width, inset by textSize/8
			// on each side, with a height of textSize plus padding.
			canvas.drawRoundRect(new RectF((int)(textSize / 8), 0,
					(int)(DisplayUtil.getScreenWidth((android.app.Activity) context) - textSize / 8),
					(int)(textSize + padding)), 6f, 6f, paint);
			if (overrideText == null) {
				float y = textSize;
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(Color.WHITE);
				canvas.drawText(stockName, padding, textSize, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				// Text is right-aligned from here on, so x marks the right edge: the percentage
				// ends one padding past the second column.
				float x = 0, xAuto = 0, textWidth = 0;
				x = columnWidths[0] + columnWidths[1] + padding;
				textWidth = columnWidths[0];
				xAuto = padding;
				double percent = 0;
				// percent is lastPrice × 100 / referencePrice to two decimals; for example, 1.5
				// against 50 gives 3.00. Any exception leaves percent at 0, which is drawn as
				// "--".
				try {
					percent = new BigDecimal(NumberUtil.divide(NumberUtil.multiply(lastPrice, "100"),
							referencePrice, 2)).doubleValue();
				} catch (Exception e) {}
				if (percent == 0) {
					paint.setColor(Color.WHITE);
					canvas.drawText("--", x, y, paint);
				} else {
					// The sign comes from changeSign, not from the number: "+" or "*" adds a plus
					// and "-" or "/" adds a minus.
					String text = String.format("%1.2f", percent) + "%";
					if (changeSign.equals("+") || changeSign.equals("*"))
						text = "+" + text;
					else if (changeSign.equals("-") || changeSign.equals("/"))
						text = "-" + text;
					paint.setColor(PriceFormatter.getPriceColor(referencePrice, colorFlag));
					canvas.drawText(text, x, y, paint);
				}
				x = columnWidths[0] + columnWidths[1] + columnWidths[2] + padding;
				textWidth = columnWidths[0] + columnWidths[1];
				xAuto = padding;
				// The amount is divided by 100,000,000 and shown to two decimals with the BILLION
				// label; for example, "250000000" becomes "2.50". A null value or "0" shows "--".
				if (tradeAmount == null || tradeAmount.equals("0")) {
					paint.setColor(Color.WHITE);
					canvas.drawText("--", x, y, paint);
				} else {
					paint.setColor(PriceFormatter.getPriceColor(referencePrice, colorFlag));
					canvas.drawText(String.format("%1.2f",
							Float.parseFloat(tradeAmount) / 100000000) + properties.getProperty("BILLION"), x, y, paint);
				}
			} else {
				// Override text replaces the name and both figures. It is drawn in red,
				// left-aligned from the start of the second column.
				paint.setColor(Color.RED);
				canvas.drawText(overrideText, columnWidths[0] + padding, textSize, paint);
			}
		}
	}
	
	//主動更新
	private Runnable refreshTask = new Runnable() {
		public void run() {
			// Polls every 500 ms. Once more than a second has passed since the last redraw, it
			// clears calcItems and calls scheduleRedraw, which stamps a new time and starts the
			// cycle again. The cycle only stops while lastRefreshTime is 0.
			if (lastRefreshTime > 0) {
				if (System.currentTimeMillis() - lastRefreshTime > 1000) {
					calcItems = null;
					lastRefreshTime = 0;
					scheduleRedraw();
				} else {
					infoView.postDelayed(refreshTask, 500);
				}
			}
		}
	};
	
	/**
	 * 建構子<br>
	 * init view
	 */
	public ProductBaseInfoView(Context context, int showExtraInfo) {
		this.context = context;
		this.properties = ConfigLoader.getProperties(context);
		textSize = DisplayUtil.getTextSize((android.app.Activity) context, 18);
		// The padding is a quarter of the text size, truncated to whole pixels.
		padding = (int)(textSize / 4);
		this.expanded = false;
		hasMarketData = false;
	}
	
	/**
	 * get the view height
	 */
	public int getRowHeight() {
		// Collapsed height is textSize × 4/3 and expanded height is 2 × textSize + textSize/1.8;
		// for example, 48 gives 64 and 122.
		if (!expanded)
			return (int)(textSize + textSize / 3);
		else
			return (int)(2 * textSize + textSize / 1.8);
	}
	
	/**
	 * create view
	 */
	public View createView() {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// The name line appears only when expanded. It is yellow when priceChange is null or "0"
		// and red otherwise. marketCode and categoryCode must not be null here.
		if (true == expanded) {
			int color;
			if (priceChange == null || priceChange.equals("0"))
				color = Color.YELLOW;
			else
				color = Color.RED;
			StringBuffer buf = new StringBuffer();
			buf.append(stockName);
			if (overrideText == null && (marketCode.equals("01") || marketCode.equals("02") || marketCode.equals("06") ||
					marketCode.equals("07") || marketCode.equals("08") || marketCode.equals("09")) &&
					!categoryCode.equals("ZZ")) {
				// The symbol is added only without override text, for the listed market codes, and
				// when the category is not "ZZ".
				buf.append("(").append(stockSymbol).append(")");
			}
			panel.addView(DisplayUtil.createTextView(context, buf.toString(), 16, color,
					-999, Gravity.LEFT));
		}
		// Keeps the new bar in infoView so scheduleRedraw and refreshTask can reach it; calling
		// createView again replaces the bar.
		panel.addView(infoView = new InfoBarView(context));
		
		return panel;
	}
	
	/**
	 * 資訊改變刷新
	 */
	public void scheduleRedraw() {
		// This timestamp opens the one-second window that refreshTask checks.
		lastRefreshTime = System.currentTimeMillis();	//last Time
		infoView.invalidate();
		infoView.postDelayed(refreshTask, 500);
	}
	
	public void setItem(STKItem item, ArrayList<String> calcItems) {
		this.stockItem = item;
		String key = item.code;
		this.stockCode = key;
		this.priceChange = item.change;
		this.stockName = item.name;
		this.marketCode = item.marketType;
		this.categoryCode = item.subType;
		this.stockSymbol = item.stockNo;
		this.lastPrice = item.upDownPrice;	// the change: onDraw signs it by changeSign as a percent of referencePrice
		this.referencePrice = item.yClose;
		this.changeSign = item.upDownFlag;
		// Both fields take upDownFlag: changeSign picks the sign prefix, while colorFlag goes to
		// PriceFormatter to choose the color.
		this.colorFlag = item.upDownFlag;
		this.tradeAmount = item.capital;
		this.calcItems = calcItems;
		this.overrideText = item.errorMessage;
		this.openPrice = item.open;
		this.highPrice = item.high;
		this.lowPrice = item.low;
		this.priceLabel = lastPrice;
		this.extraInfo = item.notice;
		hasMarketData = ConfigLoader.hasMarketData(context, key, item.stockNo);
	}
	
	/**
	 * set expanded state
	 */
	public void setExpanded(boolean expanded) {
		// Only records the flag; it takes effect on the next createView and getRowHeight.
		this.expanded = expanded;
	}
}
