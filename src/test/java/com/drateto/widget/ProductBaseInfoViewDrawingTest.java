/*
 * Parses one quote record with ParserTelegram, builds a ProductBaseInfoView for it and lays its
 * panel out 320 px wide at the bar's row height. It then draws the panel's second child onto a
 * Canvas that records every string and paint color given to drawText. The test checks the title
 * view, panel child 0, for its text and color, and checks the recorded strings for the row, once
 * for a listed stock and once for an index.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The base info bar (ProductBaseInfoView) of a parsed quote: its title is the name with the code
 * for a listed stock, and its row draws the name, the change as a percent of yesterday's close,
 * signed by the quote's up/down flag, and the trade value in 億.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductBaseInfoViewDrawingTest {
	/**
	 * Filled by the recording canvas in show and cleared at each call, so after a second show it
	 * holds only that row's strings, in draw order.
	 */
	private final List<String> texts = new ArrayList<>();
	/**
	 * Runs parallel to texts: colors.get(i) is the paint color that drew texts.get(i).
	 */
	private final List<Integer> colors = new ArrayList<>();

	private ViewGroup show(String record) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The record is wrapped in the query reply shape, a root with rc and an item array, and
		// only the first parsed item is used.
		STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
				"{\"root\":{\"rc\":\"000\",\"item\":[" + record + "]}}").items.get(0);
		ProductBaseInfoView bar = new ProductBaseInfoView(activity, 0);
		bar.setExpanded(true);
		bar.setItem(item, null);
		ViewGroup panel = (ViewGroup) bar.createView();
		activity.setContentView(panel);
		bar.scheduleRedraw();
		panel.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(bar.getRowHeight(), View.MeasureSpec.EXACTLY));
		panel.layout(0, 0, 320, bar.getRowHeight());
		texts.clear();
		colors.clear();
		// Only the row view, child 1, is drawn, so the title TextView's text never enters texts.
		panel.getChildAt(1).draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				colors.add(paint.getColor());
				super.drawText(text, x, y, paint);
			}
		});
		return panel;
	}

	@Test
	public void theRowShowsTheSignedChangePercentAndTheTradeValue() {
		// Worked numbers: the change is 585 - 580 = 5, and 5 / 580 is about 0.862 %, shown with
		// the "+" flag as "+0.86%"; the capital 13455000000 / 100000000 = 134.55, shown with 億.
		ViewGroup panel = show("{\"code\":\"2330\",\"name\":\"TSMC\",\"marketType\":\"01\",\"subType\":\"00\","
				+ "\"yClose\":\"580\",\"deal\":\"585\",\"upDownFlag\":\"+\",\"capital\":\"13455000000\"}");
		assertEquals("TSMC(2330)", ((TextView) panel.getChildAt(0)).getText().toString());
		assertEquals(Color.RED, ((TextView) panel.getChildAt(0)).getCurrentTextColor());
		assertEquals(Arrays.asList("TSMC", "+0.86%", "134.55億"), texts);
		// Index 1 is the change string, whose color must match what PriceFormatter gives for
		// yesterday's close and the flag.
		assertEquals(PriceFormatter.getPriceColor("580", "+"), (int) colors.get(1));

		// an index: no code after its name, and a flat quote draws "--"
		panel = show("{\"code\":\"0000\",\"name\":\"TAIEX\",\"marketType\":\"05\",\"yClose\":\"17250\",\"deal\":\"17250\"}");
		assertEquals("TAIEX", ((TextView) panel.getChildAt(0)).getText().toString());
		assertEquals(Color.YELLOW, ((TextView) panel.getChildAt(0)).getCurrentTextColor());
		assertEquals(Arrays.asList("TAIEX", "--", "--"), texts);
	}
}
