package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;

import skin.ThemeColors;
import text.TextMetrics;
import toast.TextDrawer;

public class DiagramNC extends NCDataView {
	// Corner coordinates of a chart area
	class Bounds {
		/**
		 * As the debug logs label them, left/top is the top-left corner, right/centerY the
		 * top-right, left2/bottom2 the bottom-left and barLeft/bottom the bottom-right. centerY is
		 * a y coordinate of the top edge, not a midline.
		 */
		public float left, top, right, centerY, barLeft, bottom, left2, bottom2;
	}

	public static boolean DEBUG;
	private final int cornerSize;
	private float padding;
	private float clipTop, bottomLimit;
	private IDiagramNC.VolumeType volumeType;
	private IDiagramNC.OddViewType oddViewType;
	private boolean hasRightAxis, colorInverted, hasAuxPrice;
	private boolean isOddSplit, fitPriceText, hasData;
	private NCData m_data;
	private STKItem stockItem;
	private float textSize;
	private float pixelsPerMinute, bandWidth;
	private Paint textPaint, linePaint; 
	private Path linePath; 
	private Bounds bounds, volumeBounds;
	private TextMetrics textMetrics;
	private Rect textBounds;
	private int textWidth, textHeight, timeHeight, hourCount, labelSpacing;
	private float auxHigh, auxLow;
	private int viewWidth, viewHeight, rightPadding, spacing, bottomMargin, axisOffset;
	private BigDecimal maxPrice, minPrice, refPrice, maxVolume, minVolume;
	private String priceText;

	private void drawContent(Canvas canvas) {
		// With no usable price, the label width falls back to the width of "00" so the left margin
		// still has a size.
		if (this.stockItem == null || this.stockItem.price == null ||  this.stockItem.marketType == null) {
			this.textPaint.setTextSize(this.textSize);
			this.textPaint.getTextBounds("00", 0, 2, this.textBounds);
			this.textWidth = this.textBounds.width();
			this.textHeight = this.textBounds.height();
		}else if (false == this.isShowPriceLabel()){
			this.textPaint.setTextSize(this.textSize);
			this.textPaint.getTextBounds("0", 0, "0".length(), this.textBounds);
			this.textWidth = this.textBounds.width();
			this.textHeight = this.textBounds.height();
		} else {
			if (fitPriceText) {
				TextDrawer.measureText(PriceFormatter.format(stockItem.marketType, stockItem.price), stockItem, textSize, textPaint, textMetrics, null);
				this.textWidth = this.textMetrics.width;
				this.textHeight = this.textMetrics.height;
			}else{
				String vsz = PriceFormatter.format(stockItem.marketType, stockItem.price);
				this.textPaint.getTextBounds(vsz, 0, vsz.length(), this.textBounds);
				this.textWidth = this.textBounds.width();
				this.textHeight = this.textBounds.height();
			}
		}
		// labelSpacing and timeHeight come from the width and height of "00" at textPaint's
		// current size. When the time axis is hidden, timeHeight stays 0, so no room is reserved
		// for it.
		this.textPaint.getTextBounds("00", 0, "00".length(), this.textBounds);
		this.labelSpacing = this.textBounds.width();
		if(true == this.getIsShowTime()){
			this.timeHeight = this.textBounds.height();
		}else{
			this.timeHeight = 0;
		}
		// This must run after textWidth and timeHeight are set. drawChartArea uses textWidth for
		// the left margin and subtracts timeHeight from the chart height.
		this.drawChartArea(canvas);

		if(true == this.isShowPriceLabel()){
			//画现在价
			if (this.stockItem != null && this.stockItem.price != null && this.stockItem.marketType != null) {
				// A price of "0" or "--" is not drawn. The label is right-aligned just left of the
				// chart and centered on its midline.
				if (!"0".equals(this.stockItem.price) && !"--".equals(this.stockItem.price)) {
					this.textPaint.setTextAlign(Paint.Align.RIGHT);
					this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
					this.textPaint.setTextSize(this.textSize);
					this.textPaint.setColor(0xFFFFFFFF);

					float centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
					if(true == fitPriceText){
						TextDrawer.drawFitText(canvas, PriceFormatter.format(stockItem.marketType, stockItem.price), stockItem, bounds.left - rightPadding - this.textWidth, centerY - this.textHeight / 2, this.textWidth, this.textHeight, this.textSize, this.textPaint, 5);
					}else{
						TextDrawer.drawTextInRect(getContext(), bounds.left - rightPadding - this.textWidth, centerY - this.textHeight / 2, bounds.left - rightPadding + 2.0f,
								centerY + (this.textHeight) / 2, canvas, this.textSize, this.textPaint, PriceFormatter.format(stockItem.marketType, stockItem.price), 5);
					}
				}
			}
			
			//画Y轴刻度
			if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && this.m_data != null && this.m_data.needDrawVolume && true == this.isShowPriceLabel()){
				this.drawYScale(canvas);
			}

			// 上下四分之一线与中线
			float quarter = (this.bounds.bottom2 - this.bounds.top) / 2.0f / 2;
			float lineY = this.bounds.top + quarter;
			canvas.drawLine(this.bounds.left, lineY, this.bounds.right, lineY, this.linePaint);
			this.linePaint.setColor(0xFF3F9AC1);
			float centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
			canvas.drawLine(this.bounds.left, centerY, this.bounds.right, centerY, this.linePaint);

			// The grid color is restored here so the lower quarter line and later lines are not
			// drawn in the accent color.
			this.linePaint.setColor(0xFF343434);
			
			centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
			this.textPaint.setTextSize(this.textSize);
			lineY = centerY + quarter;
			canvas.drawLine(this.bounds.left, lineY, this.bounds.right, lineY, this.linePaint);
		}else{
			float centerY = (this.bounds.top + this.bounds.bottom2) / 2.0f;
			this.textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.priceTextColor));
			canvas.drawLine(this.bounds.left, centerY, this.bounds.right, centerY, this.linePaint);
		}

		//画时间轴
		if(true == this.getIsShowTime()){
			// drawTimeLine is used when the data carries times. Otherwise a fixed hour grid is
			// drawn.
			if(null != m_data && m_data.timeCount != 0){
				this.drawTimeLine(canvas);
			}else{
				this.textPaint.setColor(this.hourCount);
				this.textPaint.setTextAlign(Paint.Align.LEFT);
				//画九点
				if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && m_data != null && m_data.needDrawVolume == true && true == this.isShowPriceLabel()){
					canvas.drawText("09", this.bounds.left2, this.volumeBounds.bottom2 + this.timeHeight + this.axisOffset, this.textPaint);
				}else{
					canvas.drawText("09", this.bounds.left2, this.bottomLimit + this.timeHeight + this.axisOffset, this.textPaint);
				}
					
				// With no time data, the axis assumes 270 minutes from left2 to barLeft. For
				// example, 540 px gives 2 px per minute, so the labels 10 to 13 sit at 120, 240,
				// 360 and 480 px. 09 marks the left edge and the last 30 minutes have no label.
				float minPerPixel = (this.bounds.barLeft - this.bounds.left2) / 270.0f;
				this.pixelsPerMinute = minPerPixel;
							
				this.textPaint.setTextAlign(Paint.Align.CENTER);
				this.textPaint.setColor(this.hourCount);
				
				int hour = 10;
				for (int i = 0; i < 4; ++i) {
					float leftBoundX = this.bounds.left2;
					float colX = 60 * (hour - 9) * minPerPixel + leftBoundX;
					if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && m_data != null && m_data.needDrawVolume == true && true == this.isShowPriceLabel()){
						canvas.drawLine(colX, this.volumeBounds.bottom2, colX, this.clipTop, this.linePaint);
						String lHourStr = String.format("%02d", hour);
						canvas.drawText(lHourStr, colX, this.volumeBounds.bottom2 + this.timeHeight + this.axisOffset, this.textPaint);
					}else{
						canvas.drawLine(colX, this.bottomLimit, colX, this.clipTop, this.linePaint);
						String lHourStr = String.format("%02d", hour);
						canvas.drawText(lHourStr, colX, this.bottomLimit + this.timeHeight + this.axisOffset, this.textPaint);
					}
					hour += 1;
				}
			}
		}
	}
	
	private void drawChartArea(Canvas canvas) {
		// The paint is reset first, since drawContent changes its color between frames.
		this.linePaint.reset();
		this.linePaint.setColor(0xFF343434);
		this.linePaint.setStyle(Paint.Style.STROKE);
		if(DEBUG){
			Log.i("DiagramNC", "VolumeType:" + volumeType + " = NeedDrawVolume:" + ((this.m_data == null) ? "false" : this.m_data.needDrawVolume));
		}
		// This condition splits the view into a price area and a volume area. drawContent repeats
		// the same condition, so the time labels and the Y scale follow the same layout.
		if(this.volumeType == IDiagramNC.VolumeType.VOLUME_OUT && this.m_data != null && this.m_data.needDrawVolume == true && true == this.isShowPriceLabel()){
			// The usable height is split two thirds to price and one third to volume. For example,
			// viewHeight 300, spacing 10, timeHeight 20, bottomMargin 10 and padding 5 leave 250,
			// which gives 166.67 and 83.33.
			float HeightPrice = (this.viewHeight - this.spacing - this.timeHeight - this.bottomMargin - 
					this.padding*2.0f) * 2.0f / 3.0f;
			float HeightVolume = (this.viewHeight - this.spacing - this.timeHeight - this.bottomMargin - 
					this.padding*2.0f) / 3.0f;
			if(DEBUG){
				Log.i("DiagramNC", "HeightPrice:" + HeightPrice + " = HeightVolume:" + HeightVolume);
			}
			//上欄的價格區
			this.clipTop = this.padding;
			this.bottomLimit = this.padding + HeightPrice;
			
			this.bounds.left = this.textWidth + this.rightPadding + this.padding;

			// Unless colorInverted is set, the price bounds are inset by a tenth of the area
			// height at the top and bottom. For example, a 150 px area gets a 15 px inset at each
			// edge.
			float top = this.padding + ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f));
			this.bounds.top = top;
			float right = 0.0f;
			// Without a right axis, a full odd view that has data mirrors the left margin.
			// Otherwise only labelSpacing is kept, and bandWidth is also taken when there is a
			// right axis.
			if(false == this.hasRightAxis){
				if(this.hasData && this.oddViewType == IDiagramNC.OddViewType.ODD_FULL){
					right = this.viewWidth - this.bounds.left;
				}else{
					right = this.viewWidth - this.labelSpacing;
				}
			}else{
				right = this.viewWidth - this.labelSpacing - this.bandWidth;
			}
			this.bounds.right = right;

			float centerY = ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f)) + this.padding;
			this.bounds.centerY = centerY;

			this.bounds.left2 = this.bounds.left;

			float bottom2 = this.bottomLimit - ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f));
			this.bounds.bottom2 = bottom2;

			this.bounds.barLeft = this.bounds.right;

			this.bounds.bottom = bottom2;
			if(DEBUG){
				Log.i("DiagramNC", "HeightPrice:" + HeightPrice + " = HeightVolume:" + HeightVolume);
				Log.i("DiagramNC", "PriceTopLeftX:" + this.bounds.left + " = PriceTopLeftY:" + this.bounds.top);
				Log.i("DiagramNC", "PriceTopRightX:" + this.bounds.right + " = PriceTopRightY:" + this.bounds.centerY);
				Log.i("DiagramNC", "PriceBottomLeftX:" + this.bounds.left2 + " = PriceBottomLeftY:" + this.bounds.bottom2);
				Log.i("DiagramNC", "PriceBottomRightX:" + this.bounds.barLeft + " = PriceBottomRightY:" + this.bounds.bottom);
			}

			//画價格區域
			this.linePaint.setColor(0xFF040505);
			this.linePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(this.bounds.left2, this.clipTop, this.bounds.barLeft, this.bottomLimit, this.linePaint);
			this.linePaint.setColor(0xFF343434);
			this.linePaint.setStyle(Paint.Style.STROKE);
			// The frame is stroked after the fill so the border stays visible on top of it.
			linePath.reset();
			linePath.moveTo(this.bounds.left, this.clipTop);
			linePath.lineTo(this.bounds.right, this.clipTop);
			linePath.lineTo(this.bounds.barLeft, this.bottomLimit);
			linePath.lineTo(this.bounds.left2, this.bottomLimit);
			linePath.close();
			canvas.drawPath(this.linePath, this.linePaint);

			//下欄的成交量區
			float Volume_top = this.bounds.left2;
			this.volumeBounds.left = Volume_top;
			// The volume area starts one spacing and one inset below the price bounds. Its bottom
			// adds another spacing to HeightVolume.
			float Volume_top2 = this.bounds.bottom2 + this.spacing + ((this.colorInverted) ? 0 : ((this.bottomLimit - this.clipTop)/10.0f));
			this.volumeBounds.top = Volume_top2;
			
			this.volumeBounds.right = this.bounds.barLeft;
			this.volumeBounds.centerY = Volume_top2;

			this.volumeBounds.left2 = Volume_top;
			this.volumeBounds.bottom2 = Volume_top2 + this.spacing + HeightVolume;

			this.volumeBounds.barLeft = this.volumeBounds.right;
			this.volumeBounds.bottom = this.volumeBounds.bottom2;

			//画成交量區域
			this.linePaint.setColor(0xFF040505);
			this.linePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(this.volumeBounds.left2, this.volumeBounds.top, this.volumeBounds.barLeft, this.volumeBounds.bottom, this.linePaint);
			this.linePaint.setColor(0xFF343434);
			this.linePaint.setStyle(Paint.Style.STROKE);
			linePath.reset();
			linePath.moveTo(this.volumeBounds.left, this.volumeBounds.top);
			linePath.lineTo(this.volumeBounds.right, this.volumeBounds.centerY);
			linePath.lineTo(this.volumeBounds.barLeft, this.volumeBounds.bottom);
			linePath.lineTo(this.volumeBounds.left2, this.volumeBounds.bottom2);
			linePath.close();
			canvas.drawPath(this.linePath, this.linePaint);
			if(DEBUG){
				Log.i("DiagramNC", "VolumeTopLeftX:" + this.volumeBounds.left + " = VolumeTopLeftY:" + this.volumeBounds.top);
				Log.i("DiagramNC", "VolumeTopRightX:" + this.volumeBounds.right + " = VolumeTopRightY:" + this.volumeBounds.centerY);
				Log.i("DiagramNC", "VolumeBottomLeftX:" + this.volumeBounds.left2 + " = VolumeBottomLeftY:" + this.volumeBounds.bottom2);
				Log.i("DiagramNC", "VolumeBottomRightX:" + this.volumeBounds.barLeft + " = VolumeBottomLeftY:" + this.volumeBounds.bottom);
			}
		} else {			
			//價格區:上欄
			this.clipTop = this.padding;
			this.bottomLimit = this.viewHeight - this.timeHeight - this.padding;
			this.bounds.left = this.textWidth + this.rightPadding + this.padding;
			if(this.colorInverted){
				this.bounds.top = this.padding;
			}else{
				this.bounds.top = this.padding + (this.bottomLimit - this.clipTop) / 10.0f;
			}
			float right = 0.0f;
			if(false == this.hasRightAxis){
				if(this.hasData && this.oddViewType == IDiagramNC.OddViewType.ODD_FULL){
					right = this.viewWidth - this.bounds.left;
				}else{
					right = this.viewWidth - this.labelSpacing;
				}
			}else{
				right = this.viewWidth - this.labelSpacing - this.bandWidth;
			}
			this.bounds.right = right;
			this.bounds.centerY = this.bounds.top;

			this.bounds.left2 = this.bounds.left;
			if(this.colorInverted){
				this.bounds.bottom2 = this.bottomLimit;
			}else{
				this.bounds.bottom2 = this.bottomLimit - (this.bottomLimit - this.clipTop) / 10.0f;
			}
			this.bounds.barLeft = this.bounds.right;
			this.bounds.bottom = this.bounds.bottom2;

			if(false == this.isShowPriceLabel()){
				this.linePaint.setColor(SkinUtility.getSkinColor(ThemeColors.priceAreaBackground));
				this.linePaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(this.bounds.left, this.bounds.top, this.bounds.barLeft, this.bounds.bottom, this.linePaint);
			}
			if(DEBUG){
				Log.i("DiagramNC", "PriceTopWidth:" + this.textWidth);
				Log.i("DiagramNC", "PriceTopLeftX:" + this.bounds.left + " = PriceTopLeftY:" + this.bounds.top);
				Log.i("DiagramNC", "PriceTopRightX:" + this.bounds.right + " = PriceTopRightY:" + this.bounds.centerY);
				Log.i("DiagramNC", "PriceBottomLeftX:" + this.bounds.left2 + " = PriceBottomLeftY:" + this.bounds.bottom2);
				Log.i("DiagramNC", "PriceBottomRightX:" + this.bounds.barLeft + " = PriceBottomLeftY:" + this.bounds.bottom);
			}
			
			this.linePaint.setColor(0xFF040505);
			this.linePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(this.bounds.left2, this.clipTop, this.bounds.barLeft, this.bottomLimit, this.linePaint);
			this.linePaint.setColor(0xFF343434);
			this.linePaint.setStyle(Paint.Style.STROKE);
			linePath.reset();
			linePath.moveTo(this.bounds.left, this.clipTop);
			linePath.lineTo(this.bounds.right, this.clipTop);
			linePath.lineTo(this.bounds.barLeft, this.bottomLimit);
			linePath.lineTo(this.bounds.left2, this.bottomLimit);
			linePath.close();
			canvas.drawPath(this.linePath, this.linePaint);
		}

		//价格区上下边线
		if (this.m_data != null && false == this.colorInverted) {
			canvas.drawLine(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.centerY, this.linePaint);
			canvas.drawLine(this.bounds.left2, this.bounds.bottom2, this.bounds.barLeft, this.bounds.bottom, this.linePaint);
		}
	}

}
