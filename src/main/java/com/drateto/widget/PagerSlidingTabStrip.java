/*
 * Builds its tabs from the titles of the attached pager's adapter and keeps currentPosition and
 * currentOffset in step with the pager through a PageListener it registers. onDraw reads those two
 * values to place the indicator. A tab click and a pager swipe both end up in the same state: the
 * click goes through setCurrentPage, and the swipe through the listener callbacks.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager's adapter, with a line under the current tab
 * that follows the pager's scrolling. Clicking a tab tells the OnTabClickListener and turns the
 * pager to that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Called with the clicked tab's index, before the strip turns the pager to that page.
	 */
	public interface OnTabClickListener {
		void onTabClick(int position);
	}

	/**
	 * Declares nothing of its own, so any OnTabListener can be passed wherever an
	 * OnTabClickListener is expected.
	 */
	public interface OnTabListener extends OnTabClickListener {
	}

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	/**
	 * Receives every pager callback after the strip has updated its own state, because the pager
	 * reports to the strip's PageListener rather than to this listener directly.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private OnTabClickListener tabListener;
	private int currentPosition;
	/**
	 * The fraction, from 0 up to below 1, of the way the pager has scrolled from currentPosition
	 * toward the next page; onDraw uses it to slide the indicator.
	 */
	private float currentOffset;
	private int indicatorHeight;
	private int selectedColor = Color.rgb(0x01, 0xb6, 0xad);
	private int textColor = Color.GRAY;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets the weight-1 tabs stretch to the view's full width whenever
		// they fit.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Converts 3 dp to pixels; at a density of 2 the indicator is 6 px tall.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		indicatorPaint.setColor(selectedColor);
	}

	public void setOnTabListener(OnTabClickListener listener) {
		this.tabListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Call this after the pager has its adapter. If the adapter is missing, notifyDataSetChanged
	 * finds zero pages and builds no tabs.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.pager = viewPager;
		viewPager.addOnPageChangeListener(new PageListener());
		// The current page is read before the tabs are built, so the first round of styling
		// already highlights the right tab.
		currentPosition = viewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager adapter's page titles. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty tab instead of making setText fail.
			addTab(i, title == null ? "" : title);
		}
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tab.setPadding(pad, 0, pad, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabListener != null) {
					tabListener.onTabClick(position);
				}
				setCurrentPage(position);
			}
		});
		// A width of 0 with weight 1 gives every tab an equal share of the row.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	/** Shows the given page's tab as the current one and turns the pager to it. */
	public void setCurrentPage(int position) {
		// Indices outside the built tabs are ignored; this also covers calls made before any tab
		// exists.
		if (position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		currentPosition = position;
		currentOffset = 0f;
		// The pager is moved only when it is on a different page. When it does move, it reports
		// onPageSelected, and the strip restyles once more.
		if (pager != null && pager.getCurrentItem() != position) {
			pager.setCurrentItem(position);
		}
		updateTabStyles();
		invalidate();
	}

	public int getCurrentPage() {
		return currentPosition;
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? selectedColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Slides the indicator toward the next tab. Example: with the current tab spanning 0–100,
		// the next spanning 100–200 and an offset of 0.25, the line is drawn from 25 to 125.
		if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		int height = getHeight();
		// The indicator is a bar along the strip's bottom edge, indicatorHeight pixels tall.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly during a swipe, so the indicator tracks the finger while the text
			// colours wait for onPageSelected.
			currentPosition = position;
			currentOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			updateTabStyles();
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls the strip so the selected tab's left edge moves toward the view's left
				// edge; smoothScrollTo keeps the scroll within the content's range.
				smoothScrollTo(tab.getLeft(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The strip keeps no state for scroll states and only passes them on.
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
