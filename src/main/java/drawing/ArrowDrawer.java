package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the up or down triangle beside a price change.
 */
public final class ArrowDrawer {
	public static final int UP = 1;
	public static final int DOWN = 2;

	private ArrowDrawer() {
	}

	/**
	 * A filled triangle centred on (centerX, centerY), halfSize from its centre to each side:
	 * pointing up for direction 1, down for 2; nothing for any other direction.
	 */
	public static void drawArrow(float centerX, float centerY, float halfSize, int direction, Paint paint, Canvas canvas) {
		if (direction != UP && direction != DOWN) {
			return;
		}
		float tip = direction == UP ? centerY - halfSize : centerY + halfSize;
		float base = direction == UP ? centerY + halfSize : centerY - halfSize;
		Path path = new Path();
		path.moveTo(centerX, tip);
		path.lineTo(centerX + halfSize, base);
		path.lineTo(centerX - halfSize, base);
		path.close();
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setStyle(style);
	}
}
