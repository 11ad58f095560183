/*
 * Draws one row of text cells, one per column up to productCount. Column i takes its edges from
 * columnPosition and columnWidth, its text from contentValues[i + 1] and its colour from
 * productRow.colors[i + 1], so element 0 of both arrays is never drawn. Column 0 is centred,
 * column 6 is centred and underlined, and the rest are right-aligned. In every column but 6, a
 * cell that cannot be read becomes a yellow dash.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.utility.DisplayUtil;

import product.ProductRowStyle;

public class StockWarrantTextView  extends View{
	
	private final String tag = "CrossExchangeTextView";
	private final boolean flag = false;
	private int[] columnPosition;
	private int[] columnWidth;
	private String[] contentValues;
	
	private int columnHeight;
	private Paint paint;
	private int fontSize;
	private int productCount;
	private ProductRowStyle productRow;
	private int leftPadding;
	private int rightPadding;
	private int gravity;
	private Context context;

	public StockWarrantTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context ,AttributeSet attrs){
		// The context is cast to Activity, so any other context throws here. Defaults are a 48 dp
		// row height, 18 dp text and 5 dp padding on each side.
		Activity activity = (Activity)context;
		columnHeight = (int)DisplayUtil.dpToPixel(activity, 48);
		fontSize = (int)DisplayUtil.dpToPixel(activity, 18);
		leftPadding = (int)DisplayUtil.dpToPixel(activity, 5);
		rightPadding = (int)DisplayUtil.dpToPixel(activity, 5);
		gravity = Gravity.RIGHT;
		paint = new Paint();
		productCount = 0 ;
		this.context  = context;
	}

	public int getColumnHeight() {
		return columnHeight;
	}

	public int[] getColumnPosition() {
		return columnPosition;
	}

	public int[] getColumnWidth() {
		return columnWidth;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getGravity() {
		return gravity;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i = 0 ;i < productCount ; i++){
			
			if(i != 6){
				if(i == 0){
					// The shared gravity field is overwritten for each column, so a value passed
					// to setGravity is replaced before it is used.
					gravity = Gravity.CENTER;
				}else{
					gravity = Gravity.RIGHT;
				}
				try {
					paint.setColor(productRow.colors[i + 1]);
					paint.setAntiAlias(true);
					// With position 100, width 80 and 5-pixel padding, the text box spans x 105 to
					// 175 over the full row height.
					toast.TextDrawer.drawText(context, columnPosition[i] + leftPadding, 0, columnPosition[i] + columnWidth[i] -rightPadding, columnHeight, 
							canvas, fontSize, paint, contentValues[i+1], gravity  );
				} catch (Exception e) {
					// A null array, a null productRow or an index past the end lands here, and the
					// cell is redrawn as a dash.
					e.printStackTrace();
					paint.setColor(Color.YELLOW);
					paint.setAntiAlias(true);
					toast.TextDrawer.drawText(context, columnPosition[i] + leftPadding, 0, columnPosition[i] + columnWidth[i] -
									rightPadding, columnHeight, canvas, fontSize, paint,
									"-", gravity  );
				}
			}else{				
				try{
					paint.setColor(productRow.colors[i + 1]);
				}catch (Exception e) {
					paint.setColor(Color.WHITE);
				}
				// setFlags replaces every flag rather than adding one, which is why anti-aliasing
				// is set again on the next line.
				paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
				paint.setAntiAlias(true);
				toast.TextDrawer.drawText(context, columnPosition[i] + leftPadding, 0, columnPosition[i] + columnWidth[i] -
						rightPadding, columnHeight, canvas, fontSize, paint,
						contentValues[i+1], Gravity.CENTER );
				// The reset clears the underline so later columns are drawn plain; each of them
				// sets colour and anti-aliasing again.
				paint.reset();
			}

		}
	}

	public void setColumnHeight(int columnHeight) {
		this.columnHeight = columnHeight;
	}

	public void setColumnPosition(int[] columnPosition) {
		this.columnPosition = columnPosition;
	}

	public void setColumnWidth(int[] columnWidth) {
		this.columnWidth = columnWidth;
	}

	public void setContentValues(String[] contentValues) {
		this.contentValues = contentValues;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public void setProductRow(ProductRowStyle productRow) {
		this.productRow = productRow;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;
	}

}
