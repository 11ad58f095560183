/*
 * Builds a WarrantFilterAdapter from a Properties table of filter rows and their options and shows
 * it in a ListView too short for both rows. The list is scrolled by 40 px, and setSelection must
 * change the picked row's text without moving the list back to its top.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The warrant filter list: an option picked for a row (setSelection) shows in that row, where the user scrolled the list. */
@RunWith(RobolectricTestRunner.class)
public class WarrantFilterAdapterTest {
	@Test
	public void aPickedOptionShowsInItsRowWhereTheListWas() {
		// Set before the activity is built, so its window starts in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps the rows
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Properties property = new Properties();
		// Row names and row codes are comma lists in the same order, and each row code prefixes
		// the keys of its options; row 1 is WF_TYPE, whose third name, index 2, is 認售.
		property.setProperty("WARRANT_FILTER_Name", "發行商,類型");
		property.setProperty("WARRANT_FILTER_Code", "SOS,WF_TYPE");
		property.setProperty("SOS_Code", "A,B");
		property.setProperty("SOS_Name", "甲,乙");
		property.setProperty("SOT_Code", "X");
		property.setProperty("WF_TYPE_Code", "0,1,2");
		property.setProperty("WF_TYPE_Name", "全部,認購,認售");
		WarrantFilterAdapter adapter = new WarrantFilterAdapter(activity, property);
		FrameLayout root = new FrameLayout(activity);
		ListView list = new ListView(activity);
		root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 120)); // shorter than the two rows
		activity.setContentView(root);
		list.setAdapter(adapter);
		ShadowLooper.idleMainLooper();
		list.scrollListBy(40);
		ShadowLooper.idleMainLooper();
		// The first row's top at -40 is the scroll offset that the later assert expects to survive
		// the selection.
		assertEquals(-40, list.getChildAt(0).getTop());

		adapter.setSelection(1, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(-40, list.getChildAt(0).getTop());
		assertEquals("認售", ((TextView) list.getChildAt(1).findViewById(IdRes2.listitem4_textv02)).getText().toString());
	}
}
