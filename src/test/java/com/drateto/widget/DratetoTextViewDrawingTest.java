/*
 * Checks a quote cell's colours by drawing it into a real bitmap under native graphics mode and
 * searching for pixels near a given colour. Each drawing uses a fresh 300 by 80 cell with white
 * text and a reference price of 100. The deal price then decides the colour: above the reference
 * gives the up colour, below gives the down colour, equal gives the text colour. A supplied colour
 * array replaces these colours, and a non-price field such as NAME stays in the text colour.
 */
package com.drateto.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.drateto.variable.object.STKItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A quote cell (DratetoTextView) draws its stock field in the colour of the move against the
 * reference price: red above, green below, the cell's own colours when it has them, and the
 * text colour for fields that are no price.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DratetoTextViewDrawingTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a new cell on every call so colours never carry over between drawings; colours are
	 * applied only when an array is passed.
	 */
	private Bitmap draw(String key, String deal, int[] colors) {
		DratetoTextView cell = new DratetoTextView(activity);
		cell.setTextSize(40);
		cell.setTextColor(Color.WHITE);
		if (colors != null) {
			cell.setTextColorArray(colors);
		}
		STKItem item = new STKItem();
		item.name = "台積電";
		item.deal = deal;
		item.yClose = "100";
		cell.setSTKItem(item);
		cell.setStkItemKey(key);
		cell.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		cell.layout(0, 0, 300, 80);
		Bitmap bitmap = Bitmap.createBitmap(300, 80, Bitmap.Config.ARGB_8888);
		// Draws straight onto a bitmap-backed canvas so individual pixels can be read back.
		cell.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Some pixel is nearly the colour (anti-aliased edges aside). */
	private static boolean has(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				// Counts only fully opaque pixels within 8 per channel of the target, so blended
				// edge pixels do not match.
				if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color)) < 8
						&& Math.abs(Color.green(p) - Color.green(color)) < 8 && Math.abs(Color.blue(p) - Color.blue(color)) < 8) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aPriceTakesTheColourOfItsMove() {
		// 101.5 is above the reference of 100, so the up colour appears and the down colour does
		// not.
		Bitmap up = draw("DEAL", "101.5", null);
		assertTrue(has(up, draw.StockDrawer.UP_COLOR));
		assertFalse(has(up, draw.StockDrawer.DOWN_COLOR));

		Bitmap down = draw("DEAL", "98", null);
		assertTrue(has(down, draw.StockDrawer.DOWN_COLOR));
		assertFalse(has(down, draw.StockDrawer.UP_COLOR));

		// A deal equal to the reference draws in the text colour, white.
		Bitmap level = draw("DEAL", "100", null);
		assertTrue(has(level, Color.WHITE));
		assertFalse(has(level, draw.StockDrawer.UP_COLOR));
	}

	@Test
	public void theCellsOwnColoursAndNonPriceFields() {
		int[] colors = {Color.BLUE, Color.MAGENTA, Color.YELLOW};
		// With an array, these checks show the second entry colours a fall (98) and the third a
		// level price (100).
		assertTrue(has(draw("DEAL", "98", colors), Color.MAGENTA));
		assertTrue(has(draw("DEAL", "100", colors), Color.YELLOW));

		// The name field stays white even though the deal of 101.5 is an up move.
		Bitmap name = draw("NAME", "101.5", null);
		assertTrue(has(name, Color.WHITE));
		assertFalse(has(name, draw.StockDrawer.UP_COLOR));
	}
}
