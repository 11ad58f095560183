/*
 * Draws an intraday chart: a main panel with three lines (average, high, low) and an optional sub
 * panel with one line, over a time axis built from trading sessions, with a vertical crosshair the
 * user can move across the points. setData parses the session table, updateSeries picks one of
 * three item lists with its value bounds and builds the axis labels, and onDraw lays out both
 * panels, then draws the axis, grid and lines. setData must run before the first draw, since
 * onDraw reads the session table and data, and the labels onDraw prints come from updateSeries.
 * onDraw rebuilds pointX on each pass; the touch and gesture handlers search it to set
 * selectedIndex and the crosshair flags, then request a redraw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.TimeSeriesData;
import com.drateto.variable.object.TimeSeriesItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * @desc		實時走勢圖
 **/
public class TimeSeriesView extends View {
	
	/**
	 * Indices into labels, top to bottom: the main panel's maximum, halfway between maximum and
	 * middle, the middle, halfway between middle and minimum, and the minimum.
	 */
	private static int LABEL_TOP = 0;
	private static int LABEL_UPPER = 1;
	private static int LABEL_MID = 2;
	private static int LABEL_LOWER = 3;
	private static int LABEL_BOTTOM = 4;
	
	private GestureDetector gestureDetector;
	
	public  TimeSeriesData	data;
	public  ArrayList<TimeSeriesItem> points;
	public  int							pointCount;
	/**
	 * Chooses the series in updateSeries: 0 main items, 1 price-volume items, 2 trade items; any
	 * other value leaves points and bounds as they were.
	 */
	private int							dataType;
	private boolean					dataMode;
	private int 						textSize;
	private Context					context;
	private Properties 				properties;
	private final int					labelCount				= 5;
	private String[] 					labels					= new String[labelCount];
	public  double						upperA;
	public  double						lowerA;
	public  double						upperB;
	public  double						lowerB;
	/**
	 * Screen x of each point, rebuilt in every onDraw; the touch handlers search it, so it
	 * reflects the last drawn frame. A point outside every session keeps x 0.
	 */
	private int							pointX[];
	/**
	 * Horizontal bounds per panel: first index 0 is the main panel and 1 the sub panel; second
	 * index 0 is the left edge and 1 the right. Both panels share the same left and right.
	 */
	private int							xBounds[][]			= new int[2][2];
	/**
	 * Vertical bounds laid out the same way: [panel][0] is the top and [panel][1] the bottom.
	 */
	private int							yBounds[][]			= new int[2][2];
	/**
	 * One row per trading session: start hour, start minute, end hour, end minute, filled by
	 * setData.
	 */
	private int[][]					sessions;
	/**
	 * Sum of all session lengths in minutes; every x on the time axis is left + width * elapsed /
	 * totalMinutes, so it must be nonzero before drawing.
	 */
	private int							totalMinutes;
	private int							mainPanelHeight	= 0;
	private int							subPanelHeight		= 0;
	private boolean					dragging;
	private boolean					crosshairActive;
	private boolean					hideSubPanel;		// 是否將下方副圖隱藏
	private boolean					touchArmed;			// 第一次觸碰只通知監聽器，不移動十字線
	/**
	 * Index into points and pointX under the crosshair; while the crosshair is off, onDraw resets
	 * it to the last point.
	 */
	private int 						selectedIndex;
	private boolean					initialized				= false;
	private float 						maxLabelWidth 			= 0;
	private OnIndexListener			listener;

	/**
	 * Colour per drawn line, in the order average, high, low, sub value.
	 */
	private int[] lineColors = new int[] { Color.YELLOW, Color.RED,
			Color.GREEN, Color.CYAN };
	/**
	 * x of the last down and of the last move; their distance decides whether a gesture counts as
	 * a drag or as a press in place.
	 */
	private double downX = 0;
	private double lastX = 0;

	/**
	 * The context is cast to Activity for size scaling, so the view needs an Activity context.
	 * Message properties supply the label texts, and the gesture detector feeds GestureHandler.
	 */
	public TimeSeriesView(Context context, OnIndexListener listener) {
		super(context);
		this.context = context;

		properties = ConfigLoader.getMessageProperties(context);
		textSize = (int) DisplayUtil.getRatioSize((Activity) context,
				14);

		this.listener = listener;
		gestureDetector = new GestureDetector(getContext(), new GestureHandler());
	}

	/**
	 * Fills xBounds, yBounds and the panel heights from the given size. The left edge leaves room
	 * for the widest of the top, upper, bottom and sub-panel title labels plus 10 pixels; the
	 * right edge keeps a 28-pixel margin.
	 */
	private void computeLayout(int width, int height) {
		// Sub-panel title: the JB_DIFF_TEXT property minus its last character, so the property
		// must be present and at least one character long.
		String difTitle = properties.getProperty("JB_DIFF_TEXT").substring(0,properties.getProperty("JB_DIFF_TEXT").length()-1);
		
		// Width of a five-digit number; when the sub panel is shown, the right edge gives up this
		// much extra room.
		float hidthLabelFive = Math.max(DisplayUtil.getTextWidth("10000",textSize),
				DisplayUtil.getTextWidth("10000",textSize));
		
		float highPoint = DisplayUtil.getTextWidth(labels[LABEL_TOP], textSize);
		float bottomLowerPoint = DisplayUtil.getTextWidth(labels[LABEL_BOTTOM], textSize);
		float hidthTitleDif = DisplayUtil.getTextWidth(difTitle, textSize);
		float middleHightPoint = DisplayUtil.getTextWidth(labels[LABEL_UPPER], textSize);

		maxLabelWidth = Math.max(highPoint, Math.max(bottomLowerPoint, Math.max(hidthTitleDif, middleHightPoint)));
		
		
		if (hideSubPanel == true) // 小圖隱藏
		{
			// Hidden sub panel: the main panel takes the whole height, and the sub bounds collapse
			// to zero height at its bottom.
			mainPanelHeight = 100 * height / 100;
			subPanelHeight =  0 * height / 100;

			// 大圖水平範圍
			xBounds[0][0] = 10 + (int) maxLabelWidth;
			// Example: width 400 and a 40-pixel widest label give left 50 and right 50 + (400 - 50
			// - 28) = 372.
			xBounds[0][1] = xBounds[0][0] + (width - xBounds[0][0] - 28);
			
			yBounds[0][0] = 4 + textSize; // +label
			yBounds[0][1] = yBounds[0][0] + mainPanelHeight;

			// 小圖水平範圍
			xBounds[1][0] = xBounds[0][0];
			xBounds[1][1] = xBounds[0][1];

			// 小圖垂直範圍
			yBounds[1][0] = yBounds[0][1];
			yBounds[1][1] = yBounds[1][0] + subPanelHeight;
		} else {
			// Shown sub panel: 80 percent of the height goes to the main panel and 20 percent to
			// the sub panel, with a 10-pixel gap between them.
			mainPanelHeight = 80 * height / 100;
			subPanelHeight = 20 * height / 100;
			
			xBounds[0][0] = 10 + (int) maxLabelWidth;
			xBounds[0][1] = xBounds[0][0] + (width - xBounds[0][0] - 28) - (int) hidthLabelFive;

			yBounds[0][0] = 4;
			yBounds[0][1] = yBounds[0][0] + mainPanelHeight;

			xBounds[1][0] = xBounds[0][0];
			xBounds[1][1] = xBounds[0][1];

			yBounds[1][0] = yBounds[0][1] + 10;
			yBounds[1][1] = yBounds[1][0] + subPanelHeight;
		}
	}

	public TimeSeriesData getData() {
		return data;
	}

	/**
	 * Time of the last main item as HHMM, each part padded to two digits; hour 9 and minute 5 give
	 * 0905. It reads mainItems whatever dataType is, and needs data.count of at least 1.
	 */
	public String getLastTime() {
		StringBuffer buffer = new StringBuffer();

		String hour = Integer.toString((int) data.mainItems.get(data.count - 1).hour);
		String minute = Integer.toString((int) data.mainItems.get(data.count - 1).minute);

		if (hour.length() == 1) {
			buffer.append("0");
			buffer.append(hour);
		} else buffer.append(hour);

		if (minute.length() == 1) {
			buffer.append("0");
			buffer.append(minute);
		} else buffer.append(minute);

		return buffer.toString();
	}

	/**
	 * Copies the item list and value bounds of the series chosen by dataType, then builds the five
	 * main-panel labels. The count always comes from data.count, whichever list is chosen.
	 */
	public void updateSeries() {
		pointCount = data.count;

		if (dataType == 0) {
			points = data.mainItems;

			upperA = data.mainTop; // 大圖最高點
			lowerA = data.mainBottom; // 大圖最低點
			upperB = data.mainSubTop; // 小圖最高點
			lowerB = data.mainSubBottom; // 小圖最低點
		} else if (dataType == 1) {
			points = data.priceVolumeItems;

			upperA = data.priceVolumeTop;
			lowerA = data.priceVolumeBottom;
			upperB = data.priceVolumeSubTop;
			lowerB = data.priceVolumeSubBottom;
		} else if (dataType == 2) {
			points = data.tradeItems;

			upperA = data.tradeTop;
			lowerA = data.tradeBottom;
			upperB = data.tradeSubTop;
			lowerB = data.tradeSubBottom;
		}

		// Middle is the average of the bounds; upper and lower sit halfway from the middle to each
		// bound. Example: bounds 100 and 60 give labels 100, 90, 80, 70, 60. When upperA is not
		// positive, the three inner labels keep their previous text.
		if (pointCount > 0) {
			if (dataType == 2) {
				labels[LABEL_TOP] = String.format("%1.2f", upperA);
				labels[LABEL_BOTTOM] = String.format("%1.2f", lowerA);

				if (upperA > 0) {
					labels[LABEL_MID] = String.format("%1.2f", (upperA - (upperA - lowerA) / 2));
					labels[LABEL_UPPER] = String.format("%1.2f", (((upperA - (upperA - lowerA) / 2) - ((upperA - (upperA - lowerA) / 2) - upperA) / 2)));
					labels[LABEL_LOWER] = String.format("%1.2f", (((upperA - (upperA - lowerA) / 2) - (((upperA - (upperA - lowerA) / 2)) - lowerA) / 2)));
				}
			} else {
				// Series 0 and 1 print their values divided by 10000, so a top of 255000 shows as
				// 25.50; trade values print as they are.
				labels[LABEL_TOP] = String.format("%1.2f",upperA / 10000);
				labels[LABEL_BOTTOM] = String.format("%1.2f", lowerA / 10000);

				if (upperA > 0) {
					labels[LABEL_MID] = String.format("%1.2f",(upperA - (upperA - lowerA) / 2) / 10000);
					labels[LABEL_UPPER] = String.format("%1.2f",(((upperA - (upperA - lowerA) / 2) - ((upperA - (upperA - lowerA) / 2) - upperA) / 2)) / 10000);
					labels[LABEL_LOWER] = String.format("%1.2f",(((upperA - (upperA - lowerA) / 2) - (((upperA - (upperA - lowerA) / 2)) - lowerA) / 2)) / 10000);
				}
			}

			// The bottom label reads "0" when the lowest value is 0.
			if (lowerA == 0) labels[LABEL_BOTTOM] = "0";
		} else {
			// With no points every label is empty, so the next layout sizes the left margin by the
			// sub-panel title alone.
			labels[LABEL_TOP] = "";
			labels[LABEL_BOTTOM] = "";
			labels[LABEL_MID] = "";
			labels[LABEL_UPPER] = "";
			labels[LABEL_LOWER] = "";
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Layout runs on every draw with two text lines plus 4 pixels of the view height held
		// back, which leaves room for the time labels drawn under the bottom panel.
		computeLayout(getWidth(), getHeight() - (2 * textSize + 4));

		float											stringWidth;
		int												labelY;
		int												x;
		final Paint						paint = new Paint();
		final Rect							dst	= new Rect(0, 0, 0, 0);

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);

		// Labels are right-aligned to maxLabelWidth; the top and upper labels sit one fifth of the
		// main height apart, while the lower and bottom labels are measured up from the main
		// panel's bottom.
		int deltaLabelY	= (yBounds[0][1] - yBounds[0][0]) / 5;
		labelY				= yBounds[0][0] + textSize;
		int topLabelY		= labelY;

		stringWidth = DisplayUtil.getTextWidth(labels[LABEL_TOP],textSize);
		
		canvas.drawText(labels[LABEL_TOP], maxLabelWidth - stringWidth, labelY - 1, paint);

		stringWidth = DisplayUtil.getTextWidth(labels[LABEL_UPPER],textSize);
		
		canvas.drawText(labels[LABEL_UPPER], maxLabelWidth - stringWidth, labelY + deltaLabelY - 1, paint);

		// main panel lower label
		stringWidth = DisplayUtil.getTextWidth(labels[LABEL_LOWER],textSize);
		labelY			= yBounds[0][1] - deltaLabelY;
		
		canvas.drawText(labels[LABEL_LOWER], maxLabelWidth - stringWidth,labelY - 1, paint);

		// main panel bottom label
		stringWidth		= DisplayUtil.getTextWidth(labels[LABEL_BOTTOM],textSize);
		labelY				= yBounds[0][1];
		canvas.drawText(labels[LABEL_BOTTOM], maxLabelWidth - stringWidth,labelY - 1, paint);
		
		labelY = yBounds[1][0]; // sub panel label
		
		String text = properties.getProperty("JB_DIFF_TEXT").substring(0,properties.getProperty("JB_DIFF_TEXT").length()-1);
		
		stringWidth = DisplayUtil.getTextWidth(text, textSize);
		
		canvas.drawText(text, maxLabelWidth - stringWidth,
				yBounds[1][0] + textSize, paint);

		// main panel boundary
		dst.left = xBounds[0][0] - 3;
		dst.right = xBounds[0][1] + 4;
		dst.top = yBounds[0][0];
		dst.bottom = dst.top + 1;
		canvas.drawRect(dst, paint);

		dst.top = yBounds[0][1];
		dst.bottom = dst.top + 1;
		canvas.drawRect(dst, paint);

		// Three dashed lines split the main panel into quarters; the middle one carries the middle
		// label unless it would come within one text height of the top label.
		int deltaMain = (yBounds[0][1] - yBounds[0][0]) / 4;
		paint.setColor(0xff3a3a3a);

		for (int i = 1; i < 4; ++i) {
			labelY = (int) (yBounds[0][0] + i * deltaMain);
			LineDrawer.drawDashedLine(canvas, 0xff3a3a3a, xBounds[0][0], labelY, xBounds[0][1],
					labelY + 1);

			if (i == 2) {
				if (labelY - topLabelY > textSize) {
					paint.setColor(Color.WHITE);
					
					stringWidth = DisplayUtil.getTextWidth(labels[LABEL_MID],textSize);
					canvas.drawText(labels[LABEL_MID], maxLabelWidth -stringWidth, labelY + textSize / 2, paint);
				}
			}
		}

		// divider bars
		int deltaSub = (yBounds[1][1] - yBounds[1][0]) / 3;

		// Two dashed lines split the sub panel into thirds; they are drawn even when the sub panel
		// is hidden and has zero height.
		for (int i = 1; i < 3; ++i) {
			labelY = (int) (yBounds[1][0] + i * deltaSub);
			LineDrawer.drawDashedLine(canvas, 0xff3a3a3a, xBounds[1][0], labelY, xBounds[0][1],labelY + 1);
		}

		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.FILL);

		// 是否要繪時間轉折垂直線
		int minutes = 0;
		// minutes counts elapsed trading time along the axis, and deltaX[i] records the minutes
		// before session i starts; deltaX[0] stays 0. The points below are placed with deltaX.
		int deltaX[] = new int[sessions.length];

		for (int i = 0, length = sessions.length; i < length; ++i) {
			int startHour = sessions[i][0];
			int endHour = sessions[i][2];

			// One label and vertical line per whole hour of the session. Example with sessions
			// 9:30-11:30 and 13:00-15:00 (totalMinutes 240): marks fall at 0, 30 and 90 minutes in
			// the first, minutes reaches 120 so deltaX[1] is 120, then marks at 120, 180 and 240
			// in the second, the last at the right edge.
			for (int hour = startHour; hour <= endHour; ++hour) {
				String timeText = Integer.toString(hour) + ":00";
				
				x = xBounds[1][0] + (xBounds[1][1] - xBounds[1][0]) * minutes/ totalMinutes; // 繪垂直線時間的x

				// 處理結束時間：非最後時段且結束於整點時不繪製
				if (i == length - 1 || hour != endHour || sessions[i][3] != 0) {
					// A non-last session ending on the hour skips its end mark because the next
					// session's first mark lands on the same x.
					paint.setColor(Color.WHITE);
					stringWidth = DisplayUtil.getTextWidth(timeText,textSize);
					
					canvas.drawText(timeText,
							(float) x - stringWidth / 2.0F,
							yBounds[1][1] + textSize, paint);
					// draw vertical line
					paint.setColor(0xff3a3a3a);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(x, yBounds[0][0] + 1, x + 1, yBounds[0][1],paint);

					if (hideSubPanel == false) {
						canvas.drawRect(x, yBounds[1][0] + 1, x + 1, yBounds[1][1],paint);
					}
				}

				// minute-state

				if (hour == startHour) {
					// A session starting past the hour adds only the rest of that hour, 30 minutes
					// for a 9:30 start, then moves to the next hour; the first session sets
					// minutes rather than adding, since nothing precedes it.
					if (sessions[i][1] > 0) {
						if (i == 0) {
							minutes = 60 - sessions[i][1];
						} else {
							minutes += 60 - sessions[i][1];
						}
						
						continue;
					}
				}

				// The end hour adds only the end minute and hands the running total to the next
				// session as its offset.
				if (hour == endHour) {
					minutes += sessions[i][3];

					if (i != length - 1) {
						deltaX[i + 1] = minutes;
					}
				} else {
					minutes += 60;
				}
			}
		}

		// 繪製走勢
		if (pointCount > 0) {
			// Each point goes to the first session whose start and end, both inclusive, contain
			// its time; its x comes from that session's deltaX plus the minutes since it opened. A
			// point outside every session is not drawn.
			pointX = new int[pointCount];

			for (int i = 0; i < pointCount; ++i) {
				int hour = (int) points.get(i).hour;
				int minute = (int) points.get(i).minute;

				for (int j = 0, jCount = sessions.length; j < jCount; ++j) {
					if (hour * 60 + minute >= sessions[j][0] * 60 + sessions[j][1]
							&& hour * 60 + minute <= sessions[j][2] * 60 + sessions[j][3]) {
						minutes = deltaX[j] + (hour - sessions[j][0]) * 60 + (minute - sessions[j][1]);
						pointX[i] = xBounds[0][0] + (xBounds[1][1] - xBounds[1][0]) * minutes / totalMinutes;

						paint.setAntiAlias(false);
						// 以下數值在各條線之間沿用，副圖隱藏時保留前一條線的值
						double upper = 0;
						double factor = 0;
						double range = 0;
						int top = 0;
						int currentY = 0;
						int bottom = 0;
						int nextY = 0;

						// k picks the colour and m the field: m 2 to 4 are average, high and low
						// on the main panel, m 5 the sub value on the sub panel with an absolute
						// range. With the sub panel hidden, the fourth pass keeps the low line's
						// scale and y.
						for (int k = 0, kCount = 4, m = 2; k < kCount; ++k, ++m) {
							if(k<3){
								upper = upperA;
								factor = mainPanelHeight;
								range = upper - lowerA;
								top = yBounds[0][0];
								bottom = yBounds[0][1];
							}else{
								if(hideSubPanel == false){
									upper = upperB;
									factor = subPanelHeight;
									range = Math.abs(upper - lowerB);
									top = yBounds[1][0];
									bottom = yBounds[1][1];
								}
							}
							
							paint.setColor(lineColors[k]);

							if (m == 2) {
								// Values map to y as top + height * (upper - value) / range, so
								// larger values sit higher. Example: bounds 100 and 60, main
								// height 200, top 4 and average 90 give 4 + 200 * 10 / 40 = 54.
								currentY = (int) (top + factor * (upper - points.get(i).average)/ range);
							} else if (m == 3) {
								currentY = (int) (top + factor
										* (upper - points.get(i).high) / range);
							} else if (m == 4) {
								currentY = (int) (top + factor
										* (upper - points.get(i).low) / range);
							} else if (m == 5) {
								if (hideSubPanel == false) {
									currentY = (int) (top + factor * (upper - points.get(i).subValue) / range);
								}
							}

							// The last point, and any point whose next point falls after this
							// session's end, are drawn as a single dot, so no line joins across a
							// session break.
							if (i == pointCount - 1) {
								canvas.drawLine(pointX[i], currentY, pointX[i], currentY, paint);
							} else {
								if (sessions[j][2] * 60 + sessions[j][3] < (int) points.get(i + 1).hour * 60+ (int) points.get(i + 1).minute) {
									canvas.drawLine(pointX[i], currentY, pointX[i], currentY, paint);
								} else {
									if (i == 0) { // first
										// If the first point comes after its session's opening, a
										// line runs from the bottom-left corner of the line's
										// panel up to it.
										if (hour > sessions[j][0] || minute > sessions[j][1]) {
											canvas.drawLine(xBounds[0][0],bottom, pointX[i], currentY, paint);
										}
									}

									// The next point is placed in the same session, since the
									// check above keeps it from being later than this session's
									// end.
									int nextMinutes = deltaX[j] + ((int) points.get(i + 1).hour - sessions[j][0]) * 60
											+ (int) points.get(i + 1).minute	- sessions[j][1];

									if (m == 2) {
										nextY = (int) (top + factor* (upper - points.get(i + 1).average)/ range);
									} else if (m == 3) {
										nextY = (int) (top + factor
												* (upper - points.get(i + 1).high) / range);
									} else if (m == 4) {
										nextY = (int) (top + factor
												* (upper - points.get(i + 1).low) / range);
									} else if (m == 5) {
										if (hideSubPanel == false) {
											nextY = (int) (top + factor * (upper - points.get(i + 1).subValue) / range);
										}
									}

									int nextX = xBounds[0][0] + (xBounds[1][1] - xBounds[1][0]) * nextMinutes / totalMinutes;

									// Consecutive minutes are joined by a sloped segment; a longer
									// gap becomes a step, flat at the current value and then
									// straight to the next. A gap of zero or less draws nothing.
									if (nextMinutes - minutes == 1) {
										canvas.drawLine(pointX[i], currentY, nextX, nextY, paint);
									} else if (nextMinutes - minutes > 1) {
										canvas.drawLine(pointX[i], currentY, nextX,currentY, paint);
										canvas.drawLine(nextX, currentY, nextX, nextY,paint);
									}
								}
							}
						}
						break;
					}
				}
			}

			paint.setAntiAlias(true);

			// 繪製選擇框
			if (crosshairActive == true) {
				// The crosshair is a one-pixel vertical line at the selected point across each
				// shown panel.
				paint.setColor(0xffffffff);
				dst.left = pointX[selectedIndex];
				dst.right = dst.left + 1;
				dst.top = yBounds[0][0] + 1;
				dst.bottom = yBounds[0][1];
				canvas.drawRect(dst, paint); // 標記主圖

				if (hideSubPanel == false) {
					dst.top = yBounds[1][0];
					dst.bottom = yBounds[1][1];
					canvas.drawRect(dst, paint); // 標記輔圖
				}
			} else {
				// With the crosshair off, the selection returns to the latest point, so the
				// crosshair reappears there until a touch selects another.
				selectedIndex = pointX.length - 1;
			}

			text = properties.getProperty("PRODUCT_RT_TIME") + "99:9999";
			DisplayUtil.getTextWidth(text, textSize);
			getWidth();

			int index = selectedIndex;
			text = Integer.toString((int) points.get(index).hour);
			String timeText = Integer.toString((int) points.get(index).minute);
			properties.getProperty("PRODUCT_RT_TIME");
			text.length();
			timeText.length();

			double high = points.get(index).high;
			double low = points.get(index).low;
			double average = points.get(index).average;
			double subValue = points.get(index).subValue;
		}

		// left and right borders
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);

		// main panel
		dst.left = xBounds[0][0] - 3;
		dst.right = dst.left + 1;
		dst.top = yBounds[0][0];
		dst.bottom = yBounds[0][1] + 1;
		canvas.drawRect(dst, paint);

		dst.left = xBounds[0][1] + 3;
		dst.right = dst.left + 1;
		dst.top = yBounds[0][0];
		dst.bottom = yBounds[0][1] + 1;
		canvas.drawRect(dst, paint);

		if (hideSubPanel == false) {
			dst.left = xBounds[1][0] - 3;
			dst.right = xBounds[1][1] + 4;
			dst.top = yBounds[1][0];
			dst.bottom = dst.top + 1;
			canvas.drawRect(dst, paint);

			// right edge
			dst.left = xBounds[1][1] + 3;
			dst.right = dst.left + 1;
			dst.top = yBounds[1][0];
			dst.bottom = yBounds[1][1] + 1;
			canvas.drawRect(dst, paint);

			// left edge
			dst.left = xBounds[1][0] - 3;
			dst.right = dst.left + 1;
			dst.top = yBounds[1][0];
			dst.bottom = yBounds[1][1] + 1;
			canvas.drawRect(dst, paint);

			// bottom edge
			dst.left = xBounds[1][0] - 3;
			dst.right = xBounds[1][1] + 4;
			dst.top = yBounds[1][1];
			dst.bottom = dst.top + 1;
			canvas.drawRect(dst, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while there is no data. Moves are handled here; every other action
		// goes to the gesture detector.
		if (data.count > 0) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				lastX = event.getX();
				if (crosshairActive == false)// 剛開始按壓檔使用
				{

					// While the crosshair is off, a move of more than 5 scaled units from the down
					// position turns it on as a drag; a smaller move keeps it off.
					if (Math.abs(downX - event.getX()) <= DisplayUtil
							.getRatioSize((Activity) context, 5)) {
						dragging = false;
						crosshairActive = false;
					} else {
						dragging = true;
						crosshairActive = true;
					}

				}
				if (crosshairActive == true) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					if (xBounds[0][0] <= x && xBounds[0][1] >= x) {
						if (yBounds[0][0] <= y && yBounds[1][1] >= y) {
							// 要先觸發一次才判斷
							if (true == touchArmed) {
								// The hit area runs from the main panel's top to the sub panel's
								// bottom. Once armed, the point whose x is within one pixel of the
								// finger becomes selected; with no such point the selection stays.
								// Nothing in this class clears touchArmed.
								for (int i = 0; i < pointX.length; i++) {
									if (pointX[i] == x || pointX[i] == x + 1 || pointX[i] == x - 1){
										selectedIndex = i;
										postInvalidate();
										break;
									}
								}
							} else {
								touchArmed = true;
								listener.onIndexChanged(0);
								invalidate();
								return true;
							}
						}
					}
				}
				invalidate();
				return true;
			} else {
				return gestureDetector.onTouchEvent(event);
			}
		}

		return false;
	}

	/**
	 * Takes effect at the next layout, which onDraw runs on every draw.
	 */
	public void setHideSubPanel(boolean subPanel) {
		hideSubPanel = subPanel;
	}

	/**
	 * Keeps data and rebuilds sessions and totalMinutes from it; points and labels are left for
	 * updateSeries.
	 */
	public void setData(TimeSeriesData data) {
		this.data = data;

		int i = 0;
		int count;
		int startHour;
		int endHour;

		// sessionTimes[0] holds the session count, and each following entry is an eight-digit
		// HHMMHHMM span; 09001130 becomes 9, 0, 11, 30 and adds (11 - 9) * 60 + 30 = 150 to
		// totalMinutes.
		count = Integer.parseInt(data.sessionTimes[0]);
		sessions = new int[count][4];

		for (i = 0, totalMinutes = 0; i < count; ++i) {
			startHour = Integer.parseInt(data.sessionTimes[i + 1].substring(0, 2));
			sessions[i][0] = startHour;

			startHour = Integer.parseInt(data.sessionTimes[i + 1].substring(2, 4));
			sessions[i][1] = startHour;

			endHour = Integer.parseInt(data.sessionTimes[i + 1].substring(4, 6));
			sessions[i][2] = endHour;

			endHour = Integer.parseInt(data.sessionTimes[i + 1].substring(6, 8));
			sessions[i][3] = endHour;

			totalMinutes += (sessions[i][2] - sessions[i][0]) * 60 + sessions[i][3] - sessions[i][1];
		}
	}

	public void setDataMode(boolean dataMode) {
		this.dataMode = dataMode;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Handles down, tap and long-press events passed on from onTouchEvent, sharing downX, the
	 * crosshair flags and selectedIndex with the view.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Every down returns true so the detector keeps receiving the gesture, which it needs
			// to report a long press. With the crosshair on, a down selects a point within one
			// pixel, as a move does, but arming here requests no redraw.
			downX = (int) e.getX();
			if (crosshairActive == true) {

				int x = (int) e.getX();
				int y = (int) e.getY();

				if (xBounds[0][0] <= x && xBounds[0][1] >= x) {
					if (yBounds[0][0] <= y && yBounds[1][1] >= y) {

						// 要先觸發一次才判斷
						if (true == touchArmed) {
							for (int i = 0; i < pointX.length; i++) {
								if (pointX[i] == x || pointX[i] == x + 1|| pointX[i] == x - 1) {
									selectedIndex = i;
									postInvalidate();
									break;
								}
							}
						} else {
							touchArmed = true;
							listener.onIndexChanged(0);
							return true;
						}
					}
				}

			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			
			// A long press with little sideways movement since the down toggles the crosshair.
			if (Math.abs(downX - lastX) <= DisplayUtil
					.getRatioSize((Activity) context, 5)) {
					crosshairActive = !crosshairActive;
			}

			if (crosshairActive == true) {
				int x = (int) e.getX();
				int y = (int) e.getY();

				if (pointCount > 0) {

					if (xBounds[0][0] <= x && xBounds[0][1] >= x) {
						if (yBounds[0][0] <= y && yBounds[1][1] >= y) {

							// Selects the point at the touch x, or else the one before the first
							// point lying right of the touch. A touch left of the first point
							// falls to index 0 once a second point lies right of it; a touch right
							// of every point leaves the selection unchanged.
							for (int i = 0; i < pointX.length; i++) {
								if (pointX[i] == x) {
									selectedIndex = i;
									postInvalidate();
									break;
								} else {
									if (pointX[i] > x) {
										if ((i - 1) > -1) {
											selectedIndex = i - 1;
											postInvalidate();
											break;
										}
									}
								}
							}
						}
					}

				} else {
					// With no points the crosshair cannot stay on.
					crosshairActive = false;
				}
			}

			invalidate();
		}
	}

}
