/*
 * Checks the tab strip's wiring to a ViewPager with three blank pages. The strip builds its tab
 * row from the adapter's page titles when setViewPager is called. The tab listener and page-change
 * listener both append to one event list, so the tests can check which callbacks fire and in what
 * order. A tab click reports the tab first and then the page turn it causes. A page change made on
 * the pager directly reports only the page and moves the strip's current tab.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab row over the order and stock-picking pages: one tab per page title, a tab click tells
 * the page's OnTabListener and turns the pager, and page changes reach the listener set with
 * setOnPageChangeListener.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {
	/**
	 * One title per page; the adapter's count and titles both come from this array, so the strip
	 * shows three tabs.
	 */
	private static final String[] TITLES = {"現股", "零股", "查詢"};

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Records callbacks in arrival order, such as "tab 2" then "page 2", so order can be asserted.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		tabs = new PagerSlidingTabStrip(activity);
		pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
		activity.setContentView(root);
		// Each page is an empty TextView; only the count and titles matter to the strip.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				return view == object;
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
		tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
			@Override
			public void onTabClick(int position) {
				events.add("tab " + position);
			}
		});
		// Tabs are built from the adapter here, so the adapter must be set before this call.
		tabs.setViewPager(pager);
		// Set after setViewPager, yet pager changes still reach it, as both tests show.
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				events.add("page " + position);
			}
		});
	}

	@Test
	public void aTabClickTellsThePageAndTurnsThePager() {
		// The strip's first child is the row holding one view per tab.
		LinearLayout row = (LinearLayout) tabs.getChildAt(0);
		assertEquals(3, row.getChildCount());
		assertEquals("零股", ((TextView) row.getChildAt(1)).getText().toString());

		row.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, tabs.getCurrentPage());
		// The tab listener fires before the page-change listener.
		assertEquals("[tab 2, page 2]", events.toString());
	}

	@Test
	public void aSwipedPageMovesTheCurrentTab() {
		// Turning the pager directly gives only a page event, but the strip's current tab still
		// follows.
		pager.setCurrentItem(1);
		assertEquals(1, tabs.getCurrentPage());
		assertEquals("[page 1]", events.toString());
		// Out-of-range pages are ignored.
		tabs.setCurrentPage(7);
		assertEquals(1, pager.getCurrentItem());
	}
}
