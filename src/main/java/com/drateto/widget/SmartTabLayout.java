/*
 * Replaces the TabLayout's tabs with custom views inflated for each page of a PagerAdapter. The
 * views are kept in tabViews, in tab order, so later calls can restyle them.
 * setTabsFromPagerAdapter must run first; until then highlightTab, setTabBadge and setTabTextSize
 * return without doing anything. Each tab view holds a title text and a badge layout containing a
 * count text. highlightTab and setTabBadge both walk every tab, giving the chosen index the
 * focused colour and background and the others the normal ones.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import skin.DefaultSkinColors;

public class SmartTabLayout extends TabLayout {

	/**
	 * Emptied and refilled, not replaced, by each setTabsFromPagerAdapter call; index i holds the
	 * custom view of tab i.
	 */
	private ArrayList<View> tabViews;
	private int minTabWidth = 0;

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Also resizes every badge layout to 16 by 16 dp and leaves badge visibility unchanged. An
	 * index outside the list leaves every tab in the unfocused style.
	 */
	public void highlightTab(Context context, int tabIndex)
	{
		/// no child, return
		if ((tabViews==null) || (tabViews.size()<=0))
			return;
		
		/// find desired TextView to modify its background style
        for (int i = 0; i < tabViews.size(); i++) 
        {
        	View childView = tabViews.get(i);
            RelativeLayout countshowLayout = childView.findViewById(IdRes2.smart_stock_countshow_layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) countshowLayout.getLayoutParams();
            lp.height = DisplayUtil.dpToPx(context, 16);
            lp.width = DisplayUtil.dpToPx(context, 16);
            countshowLayout.setLayoutParams(lp);
            
            TextView tabTxtView = childView.findViewById(IdRes2.text);       
            if(i==tabIndex) {
                tabTxtView.setTextColor(0xFF00B4FF);
                countshowLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_focus)); 
            }
            else {
                tabTxtView.setTextColor(DefaultSkinColors.tabTextNormal);
                countshowLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_unfocus)); 
            }           
        }
	}

	/**
	 * Shows the badge count on the given tab and highlights that tab.
	 */
	public void setTabBadge(Context context, int tabIndex, int number)
	{
		/// no child, return
		if ((tabViews==null) || (tabViews.size()<=0))
			return;
		
		/// find desired TextView to modify its background style
        for (int i = 0; i < tabViews.size(); i++) 
        {
        	View childView = tabViews.get(i);  	
            TextView tabTxtView = childView.findViewById(IdRes2.text);             
            RelativeLayout countshowLayout = childView.findViewById(IdRes2.smart_stock_countshow_layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) countshowLayout.getLayoutParams();
            lp.height = DisplayUtil.dpToPx(context, 16);
            lp.width = DisplayUtil.dpToPx(context, 16);
            countshowLayout.setLayoutParams(lp);
    
            TextView tabNumberView = childView.findViewById(IdRes2.tab_item_count);
            // Only the chosen tab's badge is shown or hidden: shown for a positive number, hidden
            // for zero or less, though its count text is still set. Other tabs keep their badge
            // visibility and are only restyled as unfocused.
            if(i==tabIndex) {
            	if(number>0) {
                    countshowLayout.setVisibility(View.VISIBLE);
                }
                else {
                	countshowLayout.setVisibility(View.GONE);
                }             
                tabTxtView.setTextColor(0xFF00B4FF);
                tabNumberView.setText(String.valueOf(number));
                countshowLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_focus));
            }
            else {
                tabTxtView.setTextColor(DefaultSkinColors.tabTextNormal);
                countshowLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.smart_tab_txt_background_unfocus));
            }           
        }
	}
	
	/**
	 * Applies to tabs created by later calls to setTabsFromPagerAdapter().
	 */
	public void setMinWidth(int minWidth)
	{
		minTabWidth = minWidth;
		// Negative values are stored as 0, so the minimum width given to each new title is never
		// negative.
		if(minTabWidth<0) minTabWidth = 0;
	}
	
	public void setTabTextSize(float textSize)
	{
		if ((tabViews==null) || (tabViews.size()<=0))
			return;
		
        for (int i = 0; i < tabViews.size(); i++) 
        {
        	View childView = tabViews.get(i); 
            TextView tabTxtView = childView.findViewById(IdRes2.text);
            // Size is in pixels and is not stored, so tabs built by a later
            // setTabsFromPagerAdapter call do not get it.
            tabTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);     
        }
	}

	@Override
    public void setTabsFromPagerAdapter(final PagerAdapter adapter) {
        // Old tabs are removed and tabViews emptied first, so the list stays index-aligned with
        // the new tabs.
        removeAllTabs();
        if (tabViews == null) 
        {
        	tabViews = new ArrayList<View>();
        }
        else 
        {
        	tabViews.clear();
        }
        
        for (int i = 0, count = adapter.getCount(); i < count; i++) 
        {
        	Tab tab = newTab();
        	
            // Inflated without a parent; setCustomView below attaches it to its tab.
            View view = LayoutInflater.from(getContext()).inflate(LayoutIds.item_tab_smart_item, null);
            TextView textView = view.findViewById(IdRes2.text);           
            if(minTabWidth>=0)
            	textView.setMinWidth(minTabWidth);
            else
            	textView.setMinWidth(0);
            DisplayUtil.setTextStyle(textView, 
				                     String.valueOf(adapter.getPageTitle(i)), 
				                     (int)DisplayUtil.getScreenWidth(getContext())/10, 
				                     DisplayUtil.dpToPx(getContext(), 16), 
				                     Color.WHITE);
            
            RelativeLayout countshowLayout = view.findViewById(IdRes2.smart_stock_countshow_layout);
            // Badges start hidden; setTabBadge shows one for a positive count.
            countshowLayout.setVisibility(View.GONE);
            TextView tabNumberView = view.findViewById(IdRes2.tab_item_count);
            tabNumberView.setTextColor(Color.WHITE);
            // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX.
            tabNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            		getContext().getResources().getDimensionPixelSize(DimenIds.actionbar_stock_sub_name_text_size));
            tabViews.add(view);
            
            tab.setCustomView(view);
            addTab(tab);
        }
    }
}
