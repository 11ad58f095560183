package draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

import drawing.ArrowDrawer;
import chart.TextMetrics;

/**
 * Draws quote texts on a canvas: a text placed in a rectangle by gravity and shrunk until it fits
 * the rectangle's width, and a stock's field (price, change, name ...) in the colour of its move
 * against the reference price (yesterday's close): red up, green down, the paint's colour flat.
 */
public final class StockDrawer {
	public static final int UP_COLOR = Color.rgb(0xe5, 0x39, 0x35);
	public static final int DOWN_COLOR = Color.rgb(0x2e, 0x9d, 0x4a);

	private StockDrawer() {
	}

	/** Draws text in the rectangle (left, top, right, bottom), placed by gravity, shrunk to fit its width. */
	public static void drawText(Context context, float left, float top, float right, float bottom, Canvas canvas, float textSize, Paint paint, String text, int gravity) {
		if (TextUtils.isEmpty(text) || right <= left) {
			return;
		}
		float oldSize = paint.getTextSize();
		Paint.Align oldAlign = paint.getTextAlign();
		float size = fitSize(text, textSize, right - left, paint);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		float width = paint.measureText(text);
		float x;
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
			x = right - width;
		} else if (horizontal == Gravity.CENTER_HORIZONTAL) {
			x = left + (right - left - width) / 2f;
		} else {
			x = left;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		float y;
		if (vertical == Gravity.TOP) {
			y = top - fm.ascent;
		} else if (vertical == Gravity.BOTTOM) {
			y = bottom - fm.descent;
		} else {
			y = top + (bottom - top - textHeight) / 2f - fm.ascent;
		}
		canvas.drawText(text, x, y, paint);
		paint.setTextSize(oldSize);
		paint.setTextAlign(oldAlign);
	}

	/** Draws text in a box: the rectangle is outlined in the paint's colour and the text drawn inside it. */
	public static void drawTextInRect(Context context, float left, float top, float right, float bottom, Canvas canvas, float textSize, Paint paint, String text, int gravity) {
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(new RectF(left, top, right, bottom), paint);
		paint.setStyle(Paint.Style.FILL);
		float pad = Math.min(2f, (right - left) / 4f);
		drawText(context, left + pad, top, right - pad, bottom, canvas, textSize, paint, text, gravity);
		paint.setStyle(style);
	}

	/** Draws a price of item in (x, y, width, height), in the colour of its move against the reference price. */
	public static void drawFittedPrice(Canvas canvas, String price, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity) {
		int oldColor = paint.getColor();
		paint.setColor(compareColor(referencePrice(item), price, oldColor));
		drawText(null, x, y, x + width, y + height, canvas, textSize, paint, price, gravity);
		paint.setColor(oldColor);
	}

	/** drawFittedPrice, under the name another version of the diagram calls it. */
	public static void draw(Canvas canvas, String price, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity) {
		drawFittedPrice(canvas, price, item, x, y, width, height, textSize, paint, gravity);
	}

	/** measureText, under the name another version of the diagram calls it. */
	public static void measure(String text, STKItem item, float textSize, Paint paint, TextMetrics metrics, Rect bounds) {
		measureText(text, item, textSize, paint, metrics, bounds);
	}

	/** Measures text at textSize into metrics (and its bounds into bounds when given). */
	public static void measureText(String text, STKItem item, float textSize, Paint paint, TextMetrics metrics, Rect bounds) {
		if (text == null) {
			text = "";
		}
		float oldSize = paint.getTextSize();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		if (metrics != null) {
			metrics.width = (int) Math.ceil(paint.measureText(text));
			metrics.height = (int) Math.ceil(fm.descent - fm.ascent);
			metrics.lineCount = text.length() == 0 ? 0 : 1;
		}
		if (bounds != null) {
			paint.getTextBounds(text, 0, text.length(), bounds);
		}
		paint.setTextSize(oldSize);
	}

	/**
	 * Draws one field of a stock, named by key (NAME, CODE, DEAL, RANGE, UPDN_PRICE, DATE, the
	 * SIMPLE_ and _LAND_GRID forms ...); with no key or no stock, text. Prices and changes take
	 * the colour of the move (textColors up, down, flat when given); showUpDnArrow puts the
	 * triangle before the value, showLeftRightRect fills the rectangle in the move's colour
	 * under white text; with a rounding mode the number is rounded to scale decimals.
	 */
	public static void drawItem(Context context, STKItem item, String text, String key, String secondKey, float left, float top, float right, float bottom,
			Canvas canvas, float textSize, int gravity, Paint paint, int[] textColors, boolean topQuoteFrame, boolean oneLineName,
			boolean showUpDnArrow, boolean showLeftRightRect, RoundingMode roundingMode, int scale) {
		String value = item == null || key == null ? text : fieldOf(item, key);
		if (item != null && secondKey != null) {
			String second = fieldOf(item, secondKey);
			if (!TextUtils.isEmpty(second)) {
				value = (value == null ? "" : value + " ") + second;
			}
		}
		if (TextUtils.isEmpty(value)) {
			return;
		}
		if (roundingMode != null && isNumber(value)) {
			value = new BigDecimal(value.replace("+", "")).setScale(scale, roundingMode).toPlainString();
		}
		int oldColor = paint.getColor();
		int move = item == null || key == null ? 0 : moveOf(item, key);
		int color = oldColor;
		if (move != 0 || isPriceKey(key)) {
			int index = move > 0 ? 0 : move < 0 ? 1 : 2;
			color = textColors != null && textColors.length > index ? textColors[index] : (move > 0 ? UP_COLOR : move < 0 ? DOWN_COLOR : oldColor);
		}
		if (showLeftRightRect && move != 0) {
			Paint.Style style = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawRect(left, top, right, bottom, paint);
			paint.setStyle(style);
			color = Color.WHITE;
		}
		paint.setColor(color);
		paint.setFakeBoldText(topQuoteFrame);
		float textLeft = left;
		if ((showUpDnArrow || "TRIANGLE_AND_UPDN_PRICE".equals(key)) && move != 0) {
			float half = textSize / 3f;
			ArrowDrawer.drawArrow(left + half, (top + bottom) / 2f, half, move > 0 ? ArrowDrawer.UP : ArrowDrawer.DOWN, paint, canvas);
			textLeft = left + half * 3f;
		}
		if (oneLineName && "NAME".equals(key)) {
			value = value.replace('\n', ' ');
		}
		drawText(context, textLeft, top, right, bottom, canvas, textSize, paint, value, gravity);
		paint.setFakeBoldText(false);
		paint.setColor(oldColor);
	}

	/** The text of a stock's field named by key. */
	public static String fieldOf(STKItem item, String key) {
		String base = key.replace("_LAND_GRID", "").replace("SIMPLE_", "");
		if (base.equals("NAME") || base.equals("SINGLE_NAME")) {
			return first(item.name, item.stockName, item.shortName);
		} else if (base.equals("CODE")) {
			return first(item.code, item.stockCode, item.stockNo);
		} else if (base.equals("DEAL") || base.equals("PRICE_TEXT") || base.equals("PRICE")) {
			return first(item.deal, item.dealPrice, item.price);
		} else if (base.equals("UPDN_PRICE") || base.equals("TRIANGLE_AND_UPDN_PRICE")) {
			return fallSigned(item, base, first(item.change, item.updnPrice, item.upDownPrice));
		} else if (base.equals("RANGE")) {
			String range = fallSigned(item, base, first(item.range, item.changePercent));
			return range == null || range.endsWith("%") ? range : range + "%";
		} else if (base.equals("VOLUME")) {
			return item.volume;
		}
		return null;
	}

	/** A flagged fall's unsigned change (flag "-" or "/") with its minus sign; the triangle form shows the arrow instead. */
	private static String fallSigned(STKItem item, String base, String value) {
		boolean fall = "-".equals(item.upDownFlag) || "/".equals(item.upDownFlag);
		return fall && value != null && !value.startsWith("-") && !base.startsWith("TRIANGLE") ? "-" + value : value;
	}

	/** 1 when the stock's price is above the reference price, -1 below, 0 level or unknown; by its up/down flag when it has one. */
	public static int moveOf(STKItem item, String key) {
		if (!isPriceKey(key)) {
			return 0;
		}
		String flag = item.upDownFlag;
		if (!TextUtils.isEmpty(flag)) {
			return "+*".contains(flag) ? 1 : "-/".contains(flag) ? -1 : 0;
		}
		String change = first(item.change, item.updnPrice, item.upDownPrice);
		if (isNumber(change)) {
			return new BigDecimal(change.replace("+", "")).signum();
		}
		String deal = first(item.deal, item.dealPrice, item.price);
		String reference = referencePrice(item);
		if (isNumber(deal) && isNumber(reference)) {
			return new BigDecimal(deal).compareTo(new BigDecimal(reference));
		}
		return 0;
	}

	private static boolean isPriceKey(String key) {
		return key != null && (key.contains("DEAL") || key.contains("PRICE") || key.contains("RANGE"));
	}

	static String referencePrice(STKItem item) {
		return item == null ? null : first(item.yClose, item.yclose, item.yesterdayClose, item.referencePrice);
	}

	/** The colour of value against base: UP_COLOR above, DOWN_COLOR below, flat otherwise. */
	public static int compareColor(String base, String value, int flat) {
		if (!isNumber(base) || !isNumber(value)) {
			return flat;
		}
		int c = new BigDecimal(value.replace("+", "")).compareTo(new BigDecimal(base.replace("+", "")));
		return c > 0 ? UP_COLOR : c < 0 ? DOWN_COLOR : flat;
	}

	static boolean isNumber(String s) {
		if (TextUtils.isEmpty(s)) {
			return false;
		}
		try {
			new BigDecimal(s.replace("+", ""));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String first(String... values) {
		for (String v : values) {
			if (!TextUtils.isEmpty(v)) {
				return v;
			}
		}
		return null;
	}

	/** The largest size not above textSize at which text fits width. */
	private static float fitSize(String text, float textSize, float width, Paint paint) {
		float size = textSize;
		paint.setTextSize(size);
		while (size > 1f && paint.measureText(text) > width) {
			size -= 1f;
			paint.setTextSize(size);
		}
		return size;
	}
}
