package toast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.variable.object.STKItem;

import draw.StockDrawer;
import chart.TextMetrics;

/**
 * Text drawing of the list and card views and of the intraday diagram; the work is
 * StockDrawer's. Some methods stand under two names, the ones the diagram's versions call.
 */
public final class TextDrawer {

	private TextDrawer() {
	}

	public static void drawText(Context context, float left, float top, float right, float bottom, Canvas canvas, float textSize, Paint paint, String text, int gravity) {
		StockDrawer.drawText(context, left, top, right, bottom, canvas, textSize, paint, text, gravity);
	}

	public static void drawTextInRect(Context context, float left, float top, float right, float bottom, Canvas canvas, float textSize, Paint paint, String text, int gravity) {
		StockDrawer.drawTextInRect(context, left, top, right, bottom, canvas, textSize, paint, text, gravity);
	}

	public static void drawFitText(Canvas canvas, String price, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity) {
		StockDrawer.drawFittedPrice(canvas, price, item, x, y, width, height, textSize, paint, gravity);
	}

	/** drawTextInRect, under the name another version of the diagram calls it. */
	public static void drawBoxedText(Context context, float left, float top, float right, float bottom, Canvas canvas, float textSize, Paint paint, String text, int gravity) {
		StockDrawer.drawTextInRect(context, left, top, right, bottom, canvas, textSize, paint, text, gravity);
	}

	/** drawFitText, under the name another version of the diagram calls it. */
	public static void drawFittedText(Canvas canvas, String price, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity) {
		StockDrawer.drawFittedPrice(canvas, price, item, x, y, width, height, textSize, paint, gravity);
	}

	/** measureText, under the name another version of the diagram calls it. */
	public static void drawText(String text, STKItem item, float textSize, Paint paint, TextMetrics metrics, Rect bounds) {
		StockDrawer.measureText(text, item, textSize, paint, metrics, bounds);
	}

	public static void measureText(String text, STKItem item, float textSize, Paint paint, TextMetrics metrics, Rect bounds) {
		StockDrawer.measureText(text, item, textSize, paint, metrics, bounds);
	}

	/** Draws the stock's field named by key (see StockDrawer.drawItem); with no paint, a white one. */
	public static void drawStockText(Context context, STKItem item, String text, String key, float left, float top, float right, float bottom,
			Canvas canvas, float textSize, int gravity, Paint paint) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
		}
		StockDrawer.drawItem(context, item, text, key, null, left, top, right, bottom, canvas, textSize, gravity, paint, null,
				false, true, false, false, null, 0);
	}

	/** The colour of value against base: red above, green below, white level or not a number. */
	public static int getCompareColor(String base, String value) {
		return StockDrawer.compareColor(base, value, Color.WHITE);
	}
}
