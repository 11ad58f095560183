/*
 * Draws a horizontal row of equal-width stock cards and reports which card the user taps. Callers
 * supply the items, card width and text sizes through setters, which only store values, so changes
 * show on the next draw. onDraw places card i between cardWidth*i and cardWidth*(i+1), inset by
 * padding, and saves the view height. The tap listener reverses that mapping from the touch x
 * using the same cardWidth and padding and the height saved by the last draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;

import skin.ThemeColors;

public class StockCardView extends View
{
	private ArrayList<STKItem> items;
	private Paint fillPaint;
	private Paint linePaint;
	private float priceTextSize;// 單個股票大小
	private float nameTextSize;// 單個股票名字大小
	private GestureDetector gestureDetector;// 手勢
	private OnSelectListener selectListener;
	private Rect bounds;
	private final String upArrow = "▲";
	private final String downArrow = "▼";
	private int viewHeight;// View元件高度

	/**
	 * Card width is in pixels. Both drawing and hit testing divide by it, so it must stay above
	 * zero.
	 */
	private int cardWidth = 40;// 單個股票元組的寬度
	private int padding = 5;

	public StockCardView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		initView();
	}

	private void initView()
	{
		gestureDetector = new GestureDetector(getContext(), new TapListener());
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(SkinUtility.getSkinColor(ThemeColors.s));
		linePaint = new Paint();
		bounds = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The height saved below gates taps. Until the first draw it stays 0, and every tap is
		// ignored.
		super.onDraw(canvas);
		// check viewHeight
		viewHeight = getHeight();

		// check item
		if (items == null || items.isEmpty())
			return;

		// 開始畫單個股票元組
		for (int i = 0, j = items.size(); i < j; ++i)
		{
			STKItem item = items.get(i);

			// 畫股票區塊背景
			canvas.drawRect((float) (cardWidth * i + padding), (float) (padding), (float) (cardWidth * (i + 1) - padding), (float) (viewHeight - padding), fillPaint);

			// 畫股票的股名
			toast.TextDrawer.drawStockText(getContext(), item, null, "SINGLE_NAME", cardWidth * i + padding * 2, padding * 2, cardWidth * (i + 1) - padding * 2,
					viewHeight - padding, canvas, nameTextSize, Gravity.CENTER, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}

	public void setCardWidth(int cardWidth) {
		this.cardWidth = cardWidth;
	}

	public void setOnSelectListener(final OnSelectListener mSelectListener){
		this.selectListener = mSelectListener;
	}

	public void setStkItem(ArrayList<STKItem> items) {
		this.items = items;
	}

	public void setTextSizeName(float nameTextSize) {
		this.nameTextSize = nameTextSize;
	}

	public void setTextSizePrice(float priceTextSize) {
		this.priceTextSize = priceTextSize;
	}


	private class TapListener extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// 找出點到哪個股票小區塊
			int x = (int) e.getX();
			int y = (int) e.getY();

			if (selectListener != null && y > padding && y < viewHeight - padding)
			{

				// Example with cardWidth 40 and padding 5. x 95 gives index 2 and offset 15, which
				// is accepted when items holds more than 2 entries. x 82 gives offset 2, a tap in
				// the gap between cards, which is ignored.
				int selectIndex = x / cardWidth;
				int offset = x % cardWidth;

				if (offset >= padding && offset <= cardWidth - padding && items != null
						&& (offset == 0 && selectIndex > 0 ? selectIndex - 1 : selectIndex) < items.size())
				{
					if (offset != 0)
					{
						selectListener.onSelect(selectIndex);
						StockCardView.this.selectedIndex = selectIndex;
					}
					else if (selectIndex > 0)
					{
						selectListener.onSelect(selectIndex - 1);
						StockCardView.this.selectedIndex = selectIndex - 1;
					}
					else
					{
						selectListener.onSelect(selectIndex);
						StockCardView.this.selectedIndex = selectIndex;
					}
				}
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true from onDown lets GestureDetector go on to report the confirmed single
			// tap.
			return true;
		}
	}

	private int selectedIndex;

	public static interface OnSelectListener
	{
		void onSelect(int position);

	}

}
