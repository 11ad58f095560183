package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The activity's side menu as BaseActivity, MainActivity and the vote page use it: a menu
 * layout is inflated once and filled by the caller, opening lays the menu over the activity,
 * and back (isOpen/close) or a menu choice (resetMenu) closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
	private Activity activity;
	private SlidingMenu menu;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		menu = new SlidingMenu(activity);
	}

	@Test
	public void aMenuLayoutIsInflatedOnceAndKept() {
		View first = menu.getMenuView(android.R.layout.simple_list_item_1);
		assertSame(first, menu.getMenuView(android.R.layout.simple_list_item_1));
		View other = menu.getMenuView(android.R.layout.simple_list_item_2);
		// The panel shows one menu at a time: the other one took the first one's place.
		assertNull(first.getParent());
		assertNotNull(other.getParent());
		assertSame(first, menu.getMenuView(android.R.layout.simple_list_item_1));
		assertNull(other.getParent());
		assertNotNull(first.getParent());
	}

	@Test
	public void openingLaysTheMenuOverTheActivityAndClosingHidesIt() {
		menu.getMenuView(android.R.layout.simple_list_item_1);
		assertFalse(menu.isOpen());
		menu.showMenu();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content, menu.getParent());
		assertTrue(menu.isOpen());
		assertEquals(View.VISIBLE, menu.getVisibility());

		menu.close();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(menu.isOpen());
		assertEquals(View.GONE, menu.getVisibility());

		menu.toggleMenu();
		assertTrue(menu.isMenuOpen());
		menu.resetMenu();
		assertFalse(menu.isMenuShowing());
		assertEquals(View.GONE, menu.getVisibility());
	}
}
