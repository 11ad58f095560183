package com.drateto.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import skin.BrandColors;
import skin.DefaultSkinColors;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * Activity or Fragment call
 * {@link #setViewPager(androidx.viewpager.widget.ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setTabViewResources(int, int)},
 * allowing you to provide a custom {@link View} containing a {@link TextView} as a tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	public interface TabColorizer {
		  int getIndicatorColor(int position);
		  int getDividerColor(int position);
	 }
	  
	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
	      private int scrollState;
	  
	      @Override
	      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	          int tabCount = tabStrip.getChildCount();

	          if (0 == tabCount || position < 0 || position >= tabCount) {
	              return;
	          }

	          tabStrip.onViewPagerPageScrolled(position, positionOffset);
	          View selectedTitle = tabStrip.getChildAt(position);
	          // Follows the drag: halfway (0.5) across a 120 px tab adds 60 px.
	          int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
	          scrollToTab(position, extraOffset);

	          if (pageChangeListener != null) {
	              pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	          }
	      }
	  
	      @Override
	      public void onPageScrollStateChanged(int state) {
	          scrollState = state;
	  
	          if (pageChangeListener != null) {
	              pageChangeListener.onPageScrollStateChanged(state);
	          }
	      }
	  
	      @Override
	      public void onPageSelected(int position) {
	          // While dragging or settling, onPageScrolled already moves the strip, so only a page
	          // change made in the idle state is applied here.
	          if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
	              tabStrip.onViewPagerPageScrolled(position, 0);
	              scrollToTab(position, 0);
	              invalidate();
	          }
	  
	          // Runs in every scroll state, so the selected tab is recoloured and realigned once
	          // layout has settled.
	          scrollToTabAfterLayout();
	  
	          if (pageChangeListener != null) {
	              pageChangeListener.onPageSelected(position);
	          }
	      }
	  
	 }

	private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	int i= 0;
            for (i = 0; i < tabStrip.getChildCount(); i++) {

                // Matches by identity. The child index is the page index because tabs are added in
                // page order.
                if (v == tabStrip.getChildAt(i)) {
                	viewPager.setCurrentItem(i);
                    break;
                }

            }
        }
	}
	 
	private int titleOffset;
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private int tabPaddingLeft;
	private int tabPaddingTop;
	private int tabPaddingRight;
	private int tabPaddingBottom;
	private ViewPager.OnPageChangeListener pageChangeListener;
    protected final SlidingTabStrip tabStrip;
	protected ViewPager viewPager;
 
    private float tabViewTextSize = 12f;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}
	
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	   	
    	// Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        // 24 dp in pixels, e.g. 36 px at density 1.5.
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
	
        tabStrip = new SlidingTabStrip(context);
        // The strip is the scroll view's single child.
        this.addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setBackgroundColor(BrandColors.tabBackground);
        
        // With text view id 0, the title falls back to the inflated view itself when it is a
        // TextView (see populateTabStrip).
        this.setTabViewResources(LayoutIds.sliding_tab_textview, 0);
        
        // Raw values. createDefaultTabView scales them by density, and populateTabStrip applies
        // them unscaled as pixels.
        tabPaddingLeft = tabPaddingTop = tabPaddingRight = tabPaddingBottom = 8;
    }
    
    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        // Adds one tab per adapter page, in page order. TabClickListener and getSelectedTextView
        // rely on child index matching page index.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // When no title view was found by id, the tab view itself receives the title if it is
            // a TextView.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i)); 
            tabView.setOnClickListener(tabClickListener);
            
            tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabViewTextSize);
            tabTitleView.setTextColor(DefaultSkinColors.tabTextNormal);
            // This pixel padding replaces the density-scaled padding set by createDefaultTabView.
            tabTitleView.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
            tabStrip.addView(tabView);
        }
    } 

    private void scrollToTabAfterLayout() {
	    final int tabIndex = viewPager.getCurrentItem();
	    View view = getSelectedTextView();
		if (view != null) {
	    	view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	             @Override
	             public void onGlobalLayout() {
	            	 // One-shot: removed before scrolling so later layout passes do not keep
	            	 // forcing the scroll. The tab index is the one captured when the listener was
	            	 // added.
	            	 getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                 scrollToTab(tabIndex, 0);
	             }
	         });
	     }
	}
    
    /**
     * Scrolls so the tab at tabIndex sits titleOffset from the left edge, shifted right by
     * positionOffset pixels. An empty strip and out-of-range indices are ignored, so callers may
     * pass pager positions the strip has no tab for.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
    	int tabStripChildCount = tabStrip.getChildCount();
    	if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
    		return;
    	}
    	
    	View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab with no drag offset keeps its left edge at the view edge, and every
            // other case leaves titleOffset of room. Example: at density 2, titleOffset is 48, so
            // a tab whose left is 300 scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }
            
            scrollTo(targetScrollX, 0);
        }
    }
    
    /**
     * Side effect: recolours every tab, giving the current pager item the selected colour and the
     * rest the normal one. Each tab's title view is found as in populateTabStrip. Returns null when the current item has
     * no tab.
     */
    protected View getSelectedTextView() {
    	int position = viewPager.getCurrentItem();
        View selectedTitle = null;
        int tabCount = tabStrip.getChildCount();

        for (int i = 0; i < tabCount; i++) {
            View tab = tabStrip.getChildAt(i);
            TextView child = tab.findViewById(tabViewTextViewId);
            if (child == null && tab instanceof TextView) {
                child = (TextView) tab;
            }
            if (i == position) {
            	selectedTitle = child;
                child.setTextColor(DefaultSkinColors.tabTextSelected);
            } else {
                child.setTextColor(DefaultSkinColors.tabTextNormal);
            }
        }
        return selectedTitle;
    }
    
   /**
    * Create a default view from a tab title. 
    */
    protected TextView createDefaultTabView(Context context) {
    	 TextView textView = new TextView(context); 
         textView.setGravity(Gravity.CENTER);
         textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
         textView.setTypeface(Typeface.DEFAULT_BOLD);

         // Use the Theme's selectableItemBackground to ensure that the View has a pressed state
         TypedValue outValue = new TypedValue();
         getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
         textView.setBackgroundResource(outValue.resourceId); 
     
         textView.setAllCaps(true);
         textView.setPadding((int) (tabPaddingLeft * getResources().getDisplayMetrics().density), 
        		             (int) (tabPaddingTop * getResources().getDisplayMetrics().density), 
        		             (int) (tabPaddingRight * getResources().getDisplayMetrics().density), 
        		             (int) (tabPaddingBottom * getResources().getDisplayMetrics().density));

         return textView;
    }

    public void setTabViewResources(int tabViewLayoutId, int tabViewTextViewId) {
        this.tabViewLayoutId = tabViewLayoutId;
        this.tabViewTextViewId = tabViewTextViewId;
    }
    
    /**
     * Set the unit of tab padding is pixel
     */
    public void setTabPadding(int left, int top, int right, int bottom) {
        this.tabPaddingLeft = left;
        this.tabPaddingTop = top;
        this.tabPaddingRight = right;
        this.tabPaddingBottom = bottom;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
 
        if (viewPager != null) {
            // Brings the current tab back into view when the layout is attached again.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }
    
    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}
    
    /**
     * Sets the colors to be used for the dividers between tabs. These colors are treated as a
     * circular array.
     */
    public void setDividerColors(int... colors) {
    	tabStrip.setDividerColors(colors);
    }
    
    /**
     * Like setTabViewResources, this takes effect only on the next setViewPager call.
     */
    public void setIsFillScreen(boolean isFillScreen) {
    	if (isFillScreen) {
    		this.setTabViewResources(LayoutIds.sliding_tab_fill_screen_textview, 0);
    	} else {
    		this.setTabViewResources(LayoutIds.sliding_tab_textview, 0);
    	}
    }
    
	/**
    * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
    * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
    * that the layout can update it's scroll position correctly.
    * 
    * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
    */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}
    
	/**
     * Set the colors to be used for the underline indicator.
     * These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
	public void setSelectedIndicatorColors(int... colors) {  
		tabStrip.setSelectedIndicatorColors(colors);
	}
	
	/**
	 * Pixels. Used only for tabs built by a later setViewPager.
	 */
	public void setTabViewTextSize(float size) {
		this.tabViewTextSize = size;
	}
	
	/**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) { 
        // Cleared first so repeated calls do not stack tabs. A null pager leaves the strip empty.
        this.tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) { 
        	// Replaces any listener already on the pager. Outside listeners must go through
        	// setOnPageChangeListener to keep receiving callbacks.
        	viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip(); 
            scrollToTabAfterLayout();
        }
    }

}
