package com.drateto.widget;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.drateto.variable.object.NCData;

import java.math.BigDecimal;

/**
 * Chart view with gestures: a long press toggles the crosshair, a tap in the label box closes it,
 * and other taps switch the price display type.
 */
public class DiagramNC extends NCDataView {

	private final int gridColor = 0xFFD8D8D8;
	private int neutralColor = 0xFFFFFF00;
	private int fallingColor = 0xFFFF0000;
	private int downColor = 0xFF00FF00;
	private final int cornerRadius = 0xFF343434;
	private final int cornerSize = 0xFF040505;

	private Bounds labelBox = new Bounds();
	private Bounds bounds;

	public static boolean DEBUG = false;
	private final String code = "DiagramNC";

	/**
	 * Dash pattern of 2 pixels drawn, 2 pixels skipped, starting at phase 0.
	 */
	private final DashPathEffect dashEffect = new DashPathEffect(new float[]{ 2, 2 }, 0);
	private Paint gridPaint;

	private boolean hasRightAxis = false;

	private boolean showGrid = false;

	private boolean isReady = false;
	private float textSize = 12;
	private String centerY;

	private String emptyText = "";
	private float emptyTextSize = 16f;

	private float padding = 5f;

	public void setOddViewType(IDiagramNC.OddViewType type) {
		if (type != null && oddViewType != type) {
			this.oddViewType = type;
			invalidate();
		}
	}

	public void setOnDoubleClick(DialogUtil listener) {
		doubleClickListener = listener;
	}

	public void setOnLongClick(AlertNotificationFragment listener) {

		longClickListener = listener;
	}

	public void setOnSingleClick(ThemeSettings listener) {

		singleClickListener = listener;
	}

	public void setOnViewMove(CrosshairListener listener){

		crosshairListener = listener;
	}

	public void setPadding(int padding) {

		if (this.padding != padding) {
			this.padding = padding;

			invalidate();
		}
	}

	private boolean isCrosshairActive;			// 是否顯示十字線
	private boolean isCrosshairHidden;

	private int hourCount;
	/**
	 * No redraw here; the new count takes effect on the next draw.
	 */
	public void setPriceRangeCount(int count) {

		lineCount = count;
	}

	private float priceLinePos;

	public void setPriceType(IDiagramNC.PriceType type) {
		if (type != null && priceType != type) {
			priceType = type;
			invalidate();
		}
	}

	public void setShowAvgp(Boolean showAvgp) {

		// A null Boolean throws NullPointerException when unboxed here.
		isReady = showAvgp;
		invalidate();
	}

	public void setShowMaxMin(boolean maxMin) {

		this.showGrid = maxMin;
	}

	public void setShowPrice(boolean price) {

		isQuoteMode = price;
	}

	public void setShowRange(boolean range) {
		hasRightAxis = range;
	}

	public void setShowSpread(boolean spread) {

		this.hasOddDown = spread;
	}

	public void setTextSize(float size) {

		if (this.textSize != size) {
			this.textSize = size;
			invalidate();
		}
	}

	public void setTimeTextColor(int timeSplit) {

		this.hourCount = timeSplit;
	}

	public void setVolumeType(IDiagramNC.VolumeType type) {
		if (type != null && this.volumeType != type) {
			this.volumeType = type;
			// The type is always stored; a redraw happens only when data is ready and volume is
			// visible.
			if (data != null && data.ready)
				if(true == isVolumeVisible())
					invalidate();
		}
	}

	public void setVolumeUnit(long unit) {

		// Zero or negative units are ignored and the previous value is kept.
		if (unit > 0) {
			lastUpdateTime = unit;
		}
	}

	public void setVolumeUnitText(String unit) {

		timeFormat = unit;
	}

	private int gridCount = 5;

	private float labelGap = 20;

	private int axisOffset = 2;

	private boolean isOddLot;

	private ThemeSettings singleClickListener;
	private DialogUtil doubleClickListener;
	private AlertNotificationFragment longClickListener;


	private IDiagramNC.OddViewType oddViewType;

	private CrosshairListener crosshairListener;
	
	private boolean isOddSplit = false;
	private BigDecimal priceRatio;
	private BigDecimal basePrice2 = BigDecimal.valueOf(2);
	private final int alignLeft = 0;
	private final int alignCenter = 1;
	private final int alignRight = 2;
	private BigDecimal baseRatio = BigDecimal.valueOf(0.1);
	private int decimalScale;
	private boolean hasOddDown = false;

	private String timeFormat;

	private long lastUpdateTime;

	private BigDecimal basePrice = BigDecimal.valueOf(0);
	private BigDecimal highLimit = BigDecimal.valueOf(1);

	class Bounds {
		public float left;
		public float top;
		public float right;
		public float centerY;
		public float barLeft;
		public float bottom;
		public float left2;
		public float bottom2;
	}
	float nearestDistance = -1;
	private boolean hasNearest = false;

	private float lastTouchX = 0;
	private float dragDeltaX = 0;
	private float markerSize = 0;
	private boolean needsRefresh = true;

	private IDiagramNC.PriceType priceType;

	private float lineWidth = 1;
	private IDiagramNC.VolumeType volumeType;
	private boolean isQuoteMode = true;

	private int lineCount = 1;
	private boolean hasOddAuxiliary = false;
	private boolean hasOddMiddle = false;
	private boolean hasZeroLine = true;

	private BigDecimal percentBase = BigDecimal.valueOf(100);
	private float bandWidth = 0;

	private NCData data;

	private Bounds crossBounds = new Bounds();

	private int lineColor = 0xFFA3AEB2;

	public DiagramNC(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// In the normal view with no points, the listener is notified but isOddLot is left
			// unchanged.
			if (true == getIsNormalDiagramNC())
			{
				if (doubleClickListener != null) doubleClickListener.onDoubleClick();

				if (data == null || data.x == null || data.x.size() == 0) return true;

				isOddLot = true;
			} else {
				if (doubleClickListener != null) doubleClickListener.onDoubleClick(); // 雙擊事件

				isOddLot = true;
			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			if (data == null || data.x == null || data.x.size() == 0) return true;

			if (true == getIsNormalDiagramNC() || isOddSplit) {
				// Copies the label box at touch-down, so the later tap hit test uses the box as it
				// was when the gesture began.
				crossBounds.left2 = labelBox.left2;
				crossBounds.bottom2 = labelBox.bottom2;
				crossBounds.barLeft = labelBox.barLeft;
				crossBounds.bottom = labelBox.bottom;
				crossBounds.left = labelBox.left;
				crossBounds.top = labelBox.top;
				crossBounds.right = labelBox.right;
				crossBounds.centerY = labelBox.centerY;
				if (isCrosshairActive) {
					lastTouchX = MotionEventCompat.getX(e, 0);

					// bounds must already be set whenever the crosshair is active, or this clamp
					// throws a NullPointerException.
					priceLinePos = MotionEventCompat.getX(e, 0);
					// 十字線位置限制在圖表左右邊界內
					if (priceLinePos < bounds.left) priceLinePos = bounds.left;
					else if (priceLinePos > bounds.right) priceLinePos = bounds.right;
					if (DEBUG) Log.i(code, String.valueOf(priceLinePos));

					// 點在標籤框內時不重繪
					if (isCrosshairActive && MotionEventCompat.getX(e, 0) < crossBounds.barLeft && MotionEventCompat.getY(e, 0) < crossBounds.bottom) {
						if (MotionEventCompat.getX(e, 0) > crossBounds.left2 && MotionEventCompat.getY(e, 0) > crossBounds.centerY)	return true;
					}
					invalidate();
				}
			}

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			{
				// 十字線顯示中且已滑動超過距離時不處理長按
				if (isCrosshairActive && dragDeltaX != 0 && Math.abs(lastTouchX - dragDeltaX) > labelGap) {
					return;
				}
				super.onLongPress(e);

				if (data == null || data.x == null || data.x.size() == 0) return;

				if (DEBUG) Log.i(code, "LongPress");

				// Java binds && tighter than ||, so this reads as (data != null && normal view) or
				// (isOddSplit && ODD_FULL); the odd full view toggles the crosshair even when
				// getIsNormalDiagramNC() is false.
				if (data != null && true == getIsNormalDiagramNC() || isOddSplit &&  oddViewType == IDiagramNC.OddViewType.ODD_FULL) {
					// 切換十字線狀態
					isCrosshairActive = !isCrosshairActive;

					// 記錄十字線位置
					if (isCrosshairActive) {
						// needsRefresh stays false while the crosshair is shown, so a plain single
						// tap does not redraw over it.
						needsRefresh = false;
						priceLinePos = MotionEventCompat.getX(e, 0);
					} else {
						needsRefresh = true;
					}

					// After every toggle the hidden flag is the inverse of the active flag, and
					// the listener receives the hidden flag.
					isCrosshairHidden = !isCrosshairActive;

					if (crosshairListener != null)
						crosshairListener.onViewMove(isCrosshairHidden);

					invalidate(); // 重新繪製
				} else {
					//長按
					if (longClickListener != null) longClickListener.onLongClick(DiagramNC.this);
				}

			}

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { // 滑動中就會不停的有事件發出

			// With no points, SimpleOnGestureListener's default returns false and the scroll is
			// not consumed.
			if (data == null || data.x == null || data.x.size() == 0) return super.onScroll(e1, e2, distanceX, distanceY);

			if (true == getIsNormalDiagramNC())
			{
				if (isCrosshairActive) {
					priceLinePos = MotionEventCompat.getX(e2, 0);
					invalidate(); // 重新繪製當前位置新十字線

					return true;
				}

				return super.onScroll(e1, e2, distanceX, distanceY);

			} else {
				return super.onScroll(e1, e2, distanceX, distanceY);

			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// With no points, a tap only notifies the listener; no crosshair or price type change.
			if (data == null || data.x == null || data.x.size() == 0) {
				// 單點擊
				if (singleClickListener != null) singleClickListener.onSingleClick();

				return true;
			}

			if (true == getIsNormalDiagramNC())
			{
				// 點在標籤框內且十字線顯示中：關閉十字線
				if (MotionEventCompat.getX(e, 0) < crossBounds.barLeft && MotionEventCompat.getY(e, 0) < crossBounds.bottom)
					if (MotionEventCompat.getX(e, 0) > crossBounds.left2 && MotionEventCompat.getY(e, 0) > crossBounds.centerY)
						if (isCrosshairActive) {
							if (singleClickListener != null) singleClickListener.onSingleClick();	// 單點擊

							isCrosshairActive = false;
							needsRefresh = true;
							invalidate();
							// invalidate() only schedules a draw, so the flag set after it is in
							// place before the view repaints.
							isCrosshairHidden = !isCrosshairActive;	// 切換十字線顯示狀態.
							if (crosshairListener != null) crosshairListener.onViewMove(isCrosshairHidden);	// 切換十字線顯示狀態.
							return true;
						}

				if (data != null) {
					// 切換價格顯示方式
					priceType = priceType == IDiagramNC.PriceType.PRICE_HIGH_LOW ? IDiagramNC.PriceType.PRICE_UP_DOWN : IDiagramNC.PriceType.PRICE_HIGH_LOW;

					// While the crosshair is shown, or before a tap has closed it, the new price
					// type is stored without a redraw and only appears on the next draw.
					if (!isCrosshairActive && needsRefresh) {
						isOddLot = true;
						invalidate();
					}
				}

				if (singleClickListener != null) singleClickListener.onSingleClick();
			} else
			{
				// Outside the normal view, a tap in the label box closes the crosshair only in odd
				// split mode.
				if (isOddSplit) {
					if (MotionEventCompat.getX(e, 0) < crossBounds.barLeft && MotionEventCompat.getY(e, 0) < crossBounds.bottom)
						if (MotionEventCompat.getX(e, 0) > crossBounds.left2 && MotionEventCompat.getY(e, 0) > crossBounds.centerY)
							if (isCrosshairActive) {
								if (singleClickListener != null) singleClickListener.onSingleClick();

								isCrosshairActive = false;
								needsRefresh = true;
								invalidate();
								isCrosshairHidden = !isCrosshairActive;
								if (crosshairListener != null) crosshairListener.onViewMove(isCrosshairHidden);

								return true;
							}
				}

				if (singleClickListener != null) singleClickListener.onSingleClick();
			}

			return true;
		}
	}

}
