package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;

/**
 * The best bid and ask prices of the order pages: a title row, then one row per level with the
 * bid price on the left and the ask price on the right (five levels, or ten with
 * setShowTenPrice / stage mode 3). On an order page a tap on a price hands it to the page
 * (onBuyClick for a bid, onSellClick for an ask) with the level's index.
 */
public class BestFiveOrderView extends View {

	public interface OnBuySellClickListener {
		void onBuyClick(STKItem item, int index, String price);

		void onSellClick(STKItem item, int index, String price);
	}

	private static final int BUY_COLOR = Color.rgb(0xe5, 0x39, 0x35);
	private static final int SELL_COLOR = Color.rgb(0x2e, 0x9d, 0x4a);
	private static final int TITLE_COLOR = Color.GRAY;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private STKItem item;
	private OnBuySellClickListener listener;
	private int stageMode = 2;
	private boolean showTenPrice;
	private boolean virtual;
	private boolean orderPage;
	private boolean oddLot;
	private float textSize;
	private float topTextSize;
	private float topHeight;

	public BestFiveOrderView(Context context) {
		this(context, null);
	}

	public BestFiveOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		textSize = 16 * density;
		topTextSize = 14 * density;
		topHeight = 20 * density;
	}

	public void setOnBuySellClick(OnBuySellClickListener listener) {
		this.listener = listener;
	}

	/** 2: the stock order pages' five levels; 3: ten levels (futures). */
	public void setStageMode(int mode) {
		this.stageMode = mode;
		invalidate();
	}

	public void setShowTenPrice(boolean show) {
		this.showTenPrice = show;
		invalidate();
	}

	/** The prices are the trial matching's, not the market's: the title says so. */
	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
		invalidate();
	}

	/** On an order page the prices take taps. */
	public void setIsOrderPage(boolean orderPage) {
		this.orderPage = orderPage;
	}

	public void setTextSize(float size) {
		this.textSize = size;
		invalidate();
	}

	public void setTopTextSize(float size) {
		this.topTextSize = size;
		invalidate();
	}

	public void setTopHeight(float height) {
		this.topHeight = height;
		requestLayout();
		invalidate();
	}

	public void setItemData(STKItem item) {
		this.item = item;
		invalidate();
	}

	/** The stock whose prices are shown; oddLot: the odd-lot book (the title says so). */
	public void setStockItem(STKItem item, boolean oddLot) {
		this.oddLot = oddLot;
		setItemData(item);
	}

	public STKItem getItemData() {
		return item;
	}

	public int getLevelCount() {
		return showTenPrice || stageMode == 3 ? 10 : 5;
	}

	/** The bid (buy true) or ask price of a level, or "" when there is none. */
	public String getPrice(boolean buy, int level) {
		if (item == null) {
			return "";
		}
		String[] prices = buy ? item.buyPrices : item.sellPrices;
		if (prices != null && level < prices.length && prices[level] != null) {
			return prices[level];
		}
		if (level == 0) {
			String best = buy ? item.buy : item.sell;
			return best == null ? "" : best;
		}
		return "";
	}

	/** Wrapped, the view is as tall as its title row and its levels at 1.6 times the text size. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) Math.ceil(topHeight + getLevelCount() * textSize * 1.6f);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float rowHeight() {
		return (getHeight() - topHeight) / getLevelCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = getWidth() / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(topTextSize);
		paint.setColor(TITLE_COLOR);
		String tag = (oddLot ? "零股" : "") + (virtual ? "試撮" : "");
		float titleBase = topHeight - paint.descent();
		canvas.drawText(tag + "買價", half / 2f, titleBase, paint);
		canvas.drawText(tag + "賣價", half * 1.5f, titleBase, paint);
		float row = rowHeight();
		paint.setTextSize(textSize);
		for (int i = 0; i < getLevelCount(); i++) {
			float base = topHeight + row * i + (row + textSize) / 2f - paint.descent();
			paint.setColor(BUY_COLOR);
			canvas.drawText(getPrice(true, i), half / 2f, base, paint);
			paint.setColor(SELL_COLOR);
			canvas.drawText(getPrice(false, i), half * 1.5f, base, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!orderPage || listener == null || item == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() > topHeight) {
			int level = (int) ((event.getY() - topHeight) / rowHeight());
			if (level >= getLevelCount()) {
				return true;
			}
			boolean buy = event.getX() < getWidth() / 2f;
			String price = getPrice(buy, level);
			if (price.length() > 0) {
				if (buy) {
					listener.onBuyClick(item, level, price);
				} else {
					listener.onSellClick(item, level, price);
				}
			}
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
