/*
 * Draws a period chart as a subclass of DiagramBase: the point count and positions it supplies
 * drive both its own drawing and the crosshair. The height is split into the price part, the
 * volume part and a strip for the period labels by priceTop, priceBottom, volumeTop and
 * volumeBottom, and the volume type and setShowPeriod change all of them. onDraw draws the range
 * name, then either the no-data note or the line, the volume bars and the period labels, and calls
 * super.onDraw last so the crosshair is drawn over them.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.object.Chart2Data;

import java.util.List;

/**
 * The period chart (months or years of a stock): the values as a line scaled between the data's
 * lowest and highest, and the volumes (divided by the volume unit) as bars, in a part of their
 * own under the prices (VOLUME_OUT) or along the bottom of the price part (VOLUME_IN). The range's
 * name is shown at the top when asked, the first and last dates (as months or years) at the
 * bottom with setShowPeriod, and a note when there is no data.
 */
public class DiagramChart extends DiagramBase {

	/** How the chart's dates are labelled. */
	public enum TimeType {
		MONTH, YEAR
	}

	private static final int VOLUME_COLOR = Color.rgb(0xff, 0xb6, 0x00);

	private Chart2Data data;
	private VolumeType volumeType = VolumeType.VOLUME_OUT;
	private TimeType timeType = TimeType.MONTH;
	private boolean showPeriod;
	private String rangeText;
	/**
	 * Each volume is divided by this before scaling and labelling; it stays positive, so the
	 * division is never by zero.
	 */
	private long volumeUnit = 1;
	private String volumeUnitText = "";
	private float emptyTextSize = 32f;
	private final Paint volumePaint = new Paint();

	public DiagramChart(Context context) {
		this(context, null);
	}

	public DiagramChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		volumePaint.setColor(VOLUME_COLOR);
		linePaint.setColor(Color.WHITE);
	}

	public void setChartData(Chart2Data data) {
		this.data = data;
		hideCrosshair();
	}

	public Chart2Data getChartData() {
		return data;
	}

	public void setVolumeType(VolumeType type) {
		this.volumeType = type;
	}

	public void setTimeType(TimeType type) {
		this.timeType = type;
	}

	public void setShowPeriod(boolean show) {
		this.showPeriod = show;
	}

	public void setRangeText(String text) {
		this.rangeText = text;
	}

	/** Zero or negative units are ignored. */
	public void setVolumeUnit(long unit) {
		if (unit > 0) {
			this.volumeUnit = unit;
		}
	}

	public void setVolumeUnitText(String text) {
		this.volumeUnitText = text == null ? "" : text;
	}

	public void setEmptyTextSize(float size) {
		this.emptyTextSize = size;
	}

	@Override
	protected int getPointCount() {
		return data == null || data.values == null ? 0 : data.values.size();
	}

	@Override
	protected float getPointX(int index) {
		int count = getPointCount();
		float width = plotRight() - plotLeft();
		// Point i sits at the centre of its slot when the width is cut into count equal slots: a
		// width of 300 with 3 points gives 50, 150 and 250 from the left edge. Math.max keeps an
		// empty chart from dividing by zero.
		return plotLeft() + width * (index + 0.5f) / Math.max(1, count);
	}

	private float priceTop() {
		// Room of 1.6 text sizes is left at the top, where the range name and the crosshair box
		// are drawn.
		return getPaddingTop() + textSize * 1.6f;
	}

	private float priceBottom() {
		// With VOLUME_OUT the prices take the top 72% of the area above the period strip: with a
		// top of 40 and a bottom of 440, the prices end at 40 + 400 × 0.72 = 328.
		float bottom = getHeight() - getPaddingBottom() - (showPeriod ? textSize * 1.4f : 0f);
		return volumeType == VolumeType.VOLUME_OUT ? priceTop() + (bottom - priceTop()) * 0.72f : bottom;
	}

	private float volumeTop() {
		float bottom = volumeBottom();
		// With VOLUME_OUT the bars start 0.4 text sizes below the prices (328 + 9.6 = 337.6 at
		// text size 24). With VOLUME_IN they fill the bottom quarter of the price area (440 − 400
		// × 0.25 = 340).
		return volumeType == VolumeType.VOLUME_OUT ? priceBottom() + textSize * 0.4f : bottom - (bottom - priceTop()) * 0.25f;
	}

	private float volumeBottom() {
		return getHeight() - getPaddingBottom() - (showPeriod ? textSize * 1.4f : 0f);
	}

	private float[] range() {
		float min = (float) data.minValue;
		float max = (float) data.maxValue;
		// The data's own bounds are used only when max is greater than min; this test is also
		// false when either bound is NaN. Otherwise the bounds come from a scan of the non-null
		// values, and equal bounds are widened by one so the scale never divides by zero.
		if (!(max > min)) {
			min = Float.MAX_VALUE;
			max = -Float.MAX_VALUE;
			for (Double v : data.values) {
				if (v != null) {
					min = Math.min(min, v.floatValue());
					max = Math.max(max, v.floatValue());
				}
			}
			if (!(max > min)) {
				max = min + 1f;
			}
		}
		return new float[]{min, max};
	}

	@Override
	protected float getPointY(int index) {
		float[] r = range();
		Double v = data.values.get(index);
		// A missing value is placed at the bottom of the scale; the crosshair can land on it,
		// though the line skips it.
		float value = v == null ? r[0] : v.floatValue();
		// The range maps linearly onto the price part, the maximum at its top and the minimum at
		// its bottom; with a range of 10 to 20, a value of 15 lands halfway between.
		return priceTop() + (r[1] - value) / (r[1] - r[0]) * (priceBottom() - priceTop());
	}

	/** A date as the time type shows it: "2024/01" for months, "2024" for years. */
	public String formatDate(String date) {
		if (date == null) {
			return "";
		}
		// Only the digits are kept, so "2023-07-15" becomes "20230715", giving "2023/07" or
		// "2023". A date with fewer than six digits, such as "2023", comes back unchanged for
		// either time type.
		String digits = date.replaceAll("[^0-9]", "");
		if (digits.length() < 6) {
			return date;
		}
		return timeType == TimeType.YEAR ? digits.substring(0, 4) : digits.substring(0, 4) + "/" + digits.substring(4, 6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (showRange && rangeText != null) {
			canvas.drawText(rangeText, plotLeft(), textSize * 1.15f, textPaint);
		}
		int count = getPointCount();
		if (count == 0) {
			// textPaint is shared with the other labels, so its size is saved and put back around
			// the note.
			float size = textPaint.getTextSize();
			textPaint.setTextSize(emptyTextSize);
			String empty = "無資料";
			canvas.drawText(empty, (getWidth() - textPaint.measureText(empty)) / 2f, getHeight() / 2f, textPaint);
			textPaint.setTextSize(size);
			super.onDraw(canvas);
			return;
		}
		Path path = new Path();
		boolean started = false;
		for (int i = 0; i < count; i++) {
			// Missing values are skipped, and the next present value is joined to the last one by
			// a straight segment rather than breaking the line.
			if (data.values.get(i) == null) {
				continue;
			}
			if (!started) {
				path.moveTo(getPointX(i), getPointY(i));
				started = true;
			} else {
				path.lineTo(getPointX(i), getPointY(i));
			}
		}
		canvas.drawPath(path, linePaint);
		List<Double> volumes = data.volumes;
		if (volumes != null && !volumes.isEmpty()) {
			// The tallest bar is scaled from the largest volume in units; when every volume is
			// missing or zero, no bars and no label are drawn.
			double maxVolume = 0;
			for (Double v : volumes) {
				if (v != null) {
					maxVolume = Math.max(maxVolume, v / volumeUnit);
				}
			}
			if (maxVolume > 0) {
				float top = volumeTop();
				float bottom = volumeBottom();
				// Each bar is 70% of its slot wide, centred on its point, and at least two pixels
				// wide.
				float half = Math.max(1f, (plotRight() - plotLeft()) / count * 0.35f);
				// Only the indices present in both the values and the volumes get bars.
				for (int i = 0; i < Math.min(count, volumes.size()); i++) {
					Double v = volumes.get(i);
					if (v == null) {
						continue;
					}
					float h = (float) (v / volumeUnit / maxVolume) * (bottom - top);
					float x = getPointX(i);
					canvas.drawRect(x - half, bottom - h, x + half, bottom, volumePaint);
				}
				// The largest volume is labelled at the top of the volume part, with its fraction
				// dropped and the unit text after it.
				canvas.drawText(String.valueOf((long) maxVolume) + volumeUnitText, plotLeft(), top + textSize, textPaint);
			}
		}
		if (showPeriod && data.dates != null && !data.dates.isEmpty()) {
			float y = getHeight() - getPaddingBottom() - textSize * 0.3f;
			String first = formatDate(data.dates.get(0));
			String last = formatDate(data.dates.get(data.dates.size() - 1));
			canvas.drawText(first, plotLeft(), y, textPaint);
			// The last date is drawn right-aligned so it ends at the right edge of the plotting
			// area.
			canvas.drawText(last, plotRight() - textPaint.measureText(last), y, textPaint);
		}
		// Called last so the crosshair and its box are drawn over the line and bars.
		super.onDraw(canvas);
	}
}
