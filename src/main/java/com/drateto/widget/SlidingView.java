/*
 * Shows a title bar that can be dragged left and right between two arrow images. Releasing it far
 * enough from the centre fires a left or right callback, and a single tap toggles a selected state
 * that restyles the children. Touches on the title view go to a GestureDetector, whose listener
 * records the down x, calls dragTitle on each scroll and calls toggleSelected on a confirmed tap.
 * On release, settleTitlePosition picks a direction and snaps the title back. The title's
 * horizontal position is held only in its RelativeLayout leftMargin, which onMeasure centres once
 * and the drag methods change.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SlidingView extends RelativeLayout {
	private GestureDetector gestureDetector;
	private View titleView;
	private ImageView listImage;
	private ImageView leftImage;
	private ImageView rightImage;
	private DratetoTextView nameText;
	private Context context;
	/**
	 * Last x seen by the gesture listener; dragTitle moves the title by the difference from it and
	 * then stores the new x, so each scroll step applies only its own increment.
	 */
	private float downX;
	private boolean selected = false;
	/**
	 * Set by the first onMeasure so the title is positioned only once; later measures leave a
	 * dragged or settled margin alone.
	 */
	private boolean measured = false;
	/**
	 * When false, the title's touch listener returns false, so neither dragging nor tap-to-select
	 * happens.
	 */
	private boolean enableSliding = true;
	private OnSlidingViewListener listener;
	
	public interface OnSlidingViewListener {
		public void onLeftClick();
		public void onRightClick();
		public void onSelectedChanged(boolean selected);
	}
	
	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(context).inflate(LayoutIds.merge_sliding_view, this);
		this.setBackgroundResource(DrawableIds.img_bg_title);
		titleView = findViewWithTag("ViewName"); 
		titleView.setContentDescription("ViewName");
		// findViewWithTag returns null when the layout lacks the tag, so the next call throws
		// NullPointerException; the catch turns that into a null field, which the later code
		// checks. The finally block styles the view only if it was found.
		try {
			listImage = (ImageView) findViewWithTag("ImageList");
			listImage.setContentDescription("ImageList");
		} 
		catch (NullPointerException e) {
			listImage = null;
		} 
		finally {
			if (listImage != null) {
				listImage.setImageResource(selected ? DrawableIds.icon_list_v_selected : DrawableIds.icon_list_v_normal);
			}
		}
		
		try {
			leftImage = (ImageView) findViewWithTag("ImageLeft");
			leftImage.setContentDescription("ImageLeft");
		} 
		catch (NullPointerException e) {
			leftImage = null;
		} 
		finally {
			if (leftImage != null) {
				leftImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onLeftClick();
						}
					}
				});
				leftImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
			}
		}
		
		try {
			rightImage = (ImageView) findViewWithTag("ImageRight");
			rightImage.setContentDescription("ImageRight");
		} 
		catch (NullPointerException e) {
			rightImage = null;
		} 
		finally {
			if (rightImage != null) {
				rightImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onRightClick();
						}
					}
				});
				rightImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
			}
		}
		
		try {
			nameText = (DratetoTextView) findViewWithTag("TextName");
			nameText.setContentDescription("TextName");
		} 
		catch (NullPointerException e) {
			nameText = null;
		} 
		finally {
			if (nameText != null) {
				nameText.setTextColor(selected ? Color.BLACK : Color.WHITE);
				nameText.setGravity(Gravity.CENTER);
				nameText.setTextSize(context.getResources().getDimensionPixelSize(DimenIds.actionbar_stock_name_text_size));
			}
		}
		
		gestureDetector = new GestureDetector(context, new GestureListener());	
		if (titleView != null) {
			titleView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// Release events settle the title before the detector sees them, so a drag
					// that ends past the threshold fires its callback; the detector's result is
					// returned, which is true from the down event on.
					if (enableSliding) {
						if (ev.getAction() == MotionEvent.ACTION_UP || 
								ev.getAction() == MotionEvent.ACTION_CANCEL ||
								ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
							settleTitlePosition();
						}
						
						return gestureDetector.onTouchEvent(ev);
					}
					else {
						return false;
					}
				}
			}); 
		}	
		
	}
	
	/**
	 * Compares leftMargin with the centred margin for a 158 dp title and fires the callback for a
	 * shift of more than 10 dp, then always snaps back. Example: width 400 px at density 2 gives
	 * (400 - 316) / 2 = 42; margin 70 is 28 px right, over 20, so onRightClick runs and the margin
	 * returns to 42.
	 */
	public void settleTitlePosition() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int startOffset = (int) (getWidth() - 158 * dm.density) / 2;
		int offset = params.leftMargin - startOffset;
		if (offset > 0 && offset > 10 * dm.density) { // try to slide right.
			if (listener != null) {
				listener.onRightClick();
			}
		}
		else if (offset < 0 && Math.abs(offset) > 10 * dm.density) { //try to slide left.
			if (listener != null) {
				listener.onLeftClick();
			}
		}
		
		params.leftMargin = startOffset;
		titleView.setLayoutParams(params);
	}
	
	/**
	 * Moves leftMargin by x minus downX, clamped to 0 on the left and to width minus 150 dp on the
	 * right. Example: width 400 px at density 2 gives a limit of 100; margin 90 with downX 10 and
	 * x 30 becomes 110, then 100.
	 */
	public void dragTitle(float x, float y) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		final int rightEdgeMargin = (int) ((getWidth() - 150 * dm.density));
		View childViewName = findViewWithTag("ViewName");
		if (childViewName == null) {
			return;
		}
				
		RelativeLayout.LayoutParams layoutParamsName = (RelativeLayout.LayoutParams) childViewName.getLayoutParams();
		if (layoutParamsName == null) {
			return;
		}
				
		if (x > downX && layoutParamsName.leftMargin < rightEdgeMargin) {
			layoutParamsName.leftMargin += (int) (x - downX);
			if (layoutParamsName.leftMargin > rightEdgeMargin) 
			{
				layoutParamsName.leftMargin = rightEdgeMargin;
			}
			childViewName.setLayoutParams(layoutParamsName);
		}		
		else if (x < downX && layoutParamsName.leftMargin > 0) {
			layoutParamsName.leftMargin -= (int) (downX - x);
			if (layoutParamsName.leftMargin < 0) 
			{
				layoutParamsName.leftMargin = 0;
			}
			childViewName.setLayoutParams(layoutParamsName);
		}
		// Stored even when the title did not move, so motion pushed against an edge is not saved
		// up and applied later.
		downX = x;
	}
	
	public void setDownX(float downX) {
		this.downX = downX;
	}
	
	/** Leaves the selected state (the stock list closed), telling the listener. */
	public void close() {
		if (selected) {
			toggleSelected();
		}
	}

	/**
	 * Selected shows the selected title background and list icon, hides the arrows and turns the
	 * name black; unselected reverses this. The listener hears the new state last.
	 */
	public void toggleSelected() {
		selected = !selected;
		if (titleView != null) {
			titleView.setBackgroundResource(selected ? DrawableIds.img_btn_title_selected : DrawableIds.img_btn_title_normal);
		}
		if (listImage != null) {
			listImage.setImageResource(selected ? DrawableIds.icon_list_v_selected : DrawableIds.icon_list_v_normal);
		}
		if (leftImage != null) {
			leftImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
		}
		if (rightImage != null) {
			rightImage.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
		}
		if (nameText != null) {
			nameText.setTextColor(selected ? Color.BLACK : Color.WHITE);
			nameText.invalidate();
		}
		if (listener != null) {
			listener.onSelectedChanged(selected);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (measured) {
			return;
		}				
		measured = true;
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		// Below 200 dp the view reports 200 dp wide and sets the margin to 25 dp; otherwise it
		// centres a 158 dp title, the same width settleTitlePosition assumes. Example: 360 px at
		// density 2 is under 400, so the width becomes 400 and the margin 50.
		if (width < 200 * dm.density) {
			setMeasuredDimension((int) (200 * dm.density), MeasureSpec.getSize(heightMeasureSpec));
			
			if (titleView != null && params != null) {
				params.leftMargin = (int) (50.0f * dm.density) / 2;
				titleView.setLayoutParams(params);
			}
		} 
		else { // center the title view horizontally
			if (titleView != null && params != null) {
				params.leftMargin = (width - (int) (158 * dm.density)) / 2;
				titleView.setLayoutParams(params);
			}
		}
				
	}
	
	public void setOnSlidingViewListener(OnSlidingViewListener listener) {
		this.listener = listener;
	}
	
	public void setTextName(String name) {
		if (nameText != null) {
			nameText.setText(name);
			nameText.setTextColor(selected ? Color.BLACK : Color.WHITE);
			nameText.invalidate();
		}
	}
	
	public void setEnableSliding(boolean enableSliding) {
		this.enableSliding = enableSliding;
		if (enableSliding) {
			titleView.setBackgroundResource(DrawableIds.img_btn_title_normal);
			
			if (listImage != null) {
				listImage.setVisibility(View.VISIBLE);
			}
			if (leftImage != null) {
				leftImage.setVisibility(View.VISIBLE);
			}
			if (rightImage != null) {
				rightImage.setVisibility(View.VISIBLE);
			}
		}
		else {
			titleView.setBackgroundResource(0);
			
			if (listImage != null) {
				listImage.setVisibility(View.INVISIBLE);
			}
			if (leftImage != null) {
				leftImage.setVisibility(View.INVISIBLE);
			}
			if (rightImage != null) {
				rightImage.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Same as setEnableSliding, except that disabling also clears this view's own background, and
	 * enabling does not restore it.
	 */
	public void setSmartEnableSliding(boolean enableSliding) {
		this.enableSliding = enableSliding;
		if (enableSliding) {
			titleView.setBackgroundResource(DrawableIds.img_btn_title_normal);
			
			if (listImage != null) {
				listImage.setVisibility(View.VISIBLE);
			}
			if (leftImage != null) {
				leftImage.setVisibility(View.VISIBLE);
			}
			if (rightImage != null) {
				rightImage.setVisibility(View.VISIBLE);
			}
		}
		else {
			this.setBackgroundResource(0);
			titleView.setBackgroundResource(0);
			
			if (listImage != null) {
				listImage.setVisibility(View.INVISIBLE);
			}
			if (leftImage != null) {
				leftImage.setVisibility(View.INVISIBLE);
			}
			if (rightImage != null) {
				rightImage.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true from onDown makes the detector go on to report the scrolls and taps
			// of this gesture.
			setDownX(event.getX());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			dragTitle(e2.getX(), e2.getY());		
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			toggleSelected();
			
			return true;
		}
	}
}
