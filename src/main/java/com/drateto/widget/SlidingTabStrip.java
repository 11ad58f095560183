/*
 * Keeps the selected position and scroll offset that its owner feeds in through
 * onViewPagerPageScrolled, and paints everything in onDraw over its child tab views. The colours
 * come from a custom TabColorizer when one is set, and otherwise from a built-in one whose colour
 * arrays the setters replace.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a SlidingTabLayout. It draws a line under the selected tab, which
 * slides toward the next tab as the pager scrolls, a thin line under the whole row, and dividers
 * between the tabs.
 */
class SlidingTabStrip extends LinearLayout {
	private static final int INDICATOR_DP = 3;
	private static final int BOTTOM_BORDER_DP = 1;
	/**
	 * The divider length as a fraction of the strip height; onDraw clamps it to between 0 and 1.
	 */
	private static final float DIVIDER_HEIGHT = 0.5f;

	private final Paint indicatorPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final Paint dividerPaint = new Paint();
	private final int indicatorHeight;
	private final int bottomBorderHeight;
	private SlidingTabLayout.TabColorizer customColorizer;
	/**
	 * Used whenever customColorizer is null; its arrays start with one indicator colour and one
	 * divider colour.
	 */
	private final SimpleColorizer defaultColorizer = new SimpleColorizer();
	private int selectedPosition;
	private float selectionOffset;

	SlidingTabStrip(Context context) {
		this(context, null);
	}

	SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		// The cast truncates: at a density of 1.5, the 3 dp indicator becomes 4 px and the 1 dp
		// border becomes 1 px.
		indicatorHeight = (int) (INDICATOR_DP * density);
		bottomBorderHeight = (int) (BOTTOM_BORDER_DP * density);
		borderPaint.setColor(Color.argb(0x26, 0, 0, 0));
		// Keeps dividers at least 1 px wide even below a density of 1.
		dividerPaint.setStrokeWidth(Math.max(1, (int) density));
		defaultColorizer.indicatorColors = new int[]{Color.rgb(0x01, 0xb6, 0xad)};
		defaultColorizer.dividerColors = new int[]{Color.argb(0x20, 0, 0, 0)};
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
		customColorizer = colorizer;
		invalidate();
	}

	/**
	 * Clears any custom colorizer so the colours given here take effect; at least one colour must
	 * be passed.
	 */
	void setSelectedIndicatorColors(int... colors) {
		customColorizer = null;
		defaultColorizer.indicatorColors = colors;
		invalidate();
	}

	void setDividerColors(int... colors) {
		customColorizer = null;
		defaultColorizer.dividerColors = colors;
		invalidate();
	}

	/**
	 * Stores the pager's scroll state, with the same meaning as ViewPager's onPageScrolled
	 * arguments, and redraws.
	 */
	void onViewPagerPageScrolled(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		int childCount = getChildCount();
		SlidingTabLayout.TabColorizer colorizer = customColorizer != null ? customColorizer : defaultColorizer;
		// The indicator is skipped when there are no tabs or the stored position is past the last
		// tab.
		if (childCount > 0 && selectedPosition < childCount) {
			View selected = getChildAt(selectedPosition);
			int left = selected.getLeft();
			int right = selected.getRight();
			int color = colorizer.getIndicatorColor(selectedPosition);
			if (selectionOffset > 0f && selectedPosition < childCount - 1) {
				int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					// blend weights nextColor by the offset, so the colour starts at the current
					// tab's and reaches the next tab's as the offset nears 1.
					color = blend(nextColor, color, selectionOffset);
				}
				View next = getChildAt(selectedPosition + 1);
				// Linear interpolation between the two tabs: with the current tab at 0–100, the
				// next at 100–220 and an offset of 0.5, the edges are 50 and 160.
				left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
			}
			indicatorPaint.setColor(color);
			canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
		}
		canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, borderPaint);
		// With a height of 40, the divider is 20 px long and starts at top 10, so it is centred
		// vertically.
		int dividerHeight = (int) (Math.min(Math.max(0f, DIVIDER_HEIGHT), 1f) * height);
		int top = (height - dividerHeight) / 2;
		// A divider is drawn at the right edge of each tab except the last, in that tab's divider
		// colour.
		for (int i = 0; i < childCount - 1; i++) {
			View child = getChildAt(i);
			dividerPaint.setColor(colorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeight, dividerPaint);
		}
	}

	/** color1 by ratio, color2 by the rest. */
	private static int blend(int color1, int color2, float ratio) {
		// Alpha is not blended, and Color.rgb returns an opaque colour. Example: red (255,0,0) and
		// blue (0,0,255) at a ratio of 0.25 give (63,0,191).
		float inverse = 1f - ratio;
		float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
		float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
		float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
		return Color.rgb((int) r, (int) g, (int) b);
	}

	private static class SimpleColorizer implements SlidingTabLayout.TabColorizer {
		int[] indicatorColors;
		int[] dividerColors;

		@Override
		public int getIndicatorColor(int position) {
			// Colours repeat by position: with 3 colours, position 4 uses index 1. An empty array
			// would make the modulo divide by zero.
			return indicatorColors[position % indicatorColors.length];
		}

		@Override
		public int getDividerColor(int position) {
			return dividerColors[position % dividerColors.length];
		}
	}
}
