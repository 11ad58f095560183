/*
 * Replaces TabLayout's default tabs with inflated text-and-image views, one per page of a
 * ViewPager adapter, and restyles them in place later. setupWithViewPager builds the views and
 * keeps them in tabViews in tab order. The update and size methods only walk that list, so they do
 * nothing until a setup has run with at least one page. Each update call takes the selected index
 * as an argument. The highlight index and the icon tab, drawable and size are stored fields, so
 * they must be set before the call that should use them.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

import skin.BrandColors;
import skin.DefaultSkinColors;

public class DratetoTabLayout extends TabLayout {
    /**
     * Minimum width, in pixels, applied to each tab's text view, but only when tabs are built;
     * setMinWidth keeps it at zero or above.
     */
    private int minTabWidth = 0;
    /**
     * Index of a tab whose unselected text uses the highlight color 0xFFE1E1E1; -1 matches no tab,
     * since tab indices start at 0.
     */
    private int highlight_tab = -1;

    /**
     * Icon tab index, -1 for none, and its drawable and size; the size is used as both width and
     * height.
     */
    int iconTab = -1;
    Drawable iconDrawable = null;
    int iconSize = -1;

    /**
     * Custom tab views in tab order, so index i is the view of tab i; null until the first setup.
     */
    private ArrayList<View> tabViews;

    public DratetoTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the index is reset; the drawable and size stay, and views already showing the icon keep
     * it until an update call hides it.
     */
    public void clearIconTab()
    {
        iconTab = -1;
    }

    /**
     * The selected tab wins over the highlighted one: with selectedTab 2 and highlight_tab 2, tab
     * 2 gets 0xFF00B4FF. Passing -1 selects no tab.
     */
    public void updateTabTextColors(int selectedTab)
    {
        if(tabViews != null)
        {
            if(tabViews.size() > 0)
            {
                for (int i = 0 ; i < tabViews.size() ; i++)
                {
                    View v = tabViews.get(i);
                    // Each view comes from the layout inflated in setupWithViewPager, which has
                    // both the text and the image children.
                    TextView tv = v.findViewById(IdRes2.text);

                    if(i == selectedTab) // 選定
                    {
                        tv.setTextColor(0xFF00B4FF);
                    }
                    else if(i == highlight_tab)
                    {
                        tv.setTextColor(0xFFE1E1E1);
                    }
                    else
                    {
                        tv.setTextColor(DefaultSkinColors.tabText);
                    }
                }
            }
        }
    }

    /**
     * Handles three cases, checked in order: the selected tab, the icon tab, and all others.
     * isSelectedRed chooses between a filled cell with white text and highlightReddrawable, or a
     * clear cell with 0xFF00B4FF text and redrawable. The icon tab shows iconDrawable at redwidth
     * by imgViewH, not at iconSize. Every other tab hides its image.
     */
    public void updateSelectedTabViews(int selectedTab, Drawable redrawable, int redwidth, int imgViewH, boolean isSelectedRed, Drawable highlightReddrawable)
    {
        if(tabViews != null)
        {
            if(tabViews.size() > 0)
            {
                for (int i = 0 ; i < tabViews.size() ; i++)
                {
                    View v = tabViews.get(i);
                    TextView tv = v.findViewById(IdRes2.text);
                    ImageView img = v.findViewById(IdRes2.image);

                    if(i == selectedTab) // 選定
                    {
                        if(isSelectedRed)
                        {
                            // The parent is the tab's container after setCustomView, so coloring
                            // it fills the whole tab cell rather than just the custom view. It is
                            // null while the view is detached.
                            if(v.getParent() != null)
                            {
                                View p = (View)v.getParent();
                                p.setBackgroundColor(0xFF00B4FF);
                            }
                            tv.setTextColor(Color.WHITE);
                            img.setImageDrawable(highlightReddrawable);
                        }
                        else
                        {
                            if(v.getParent() != null)
                            {
                                View p = (View)v.getParent();
                                p.setBackgroundColor(Color.TRANSPARENT);
                            }
                            tv.setTextColor(0xFF00B4FF);
                            img.setImageDrawable(redrawable);
                        }
                        img.setVisibility(View.VISIBLE);
                        // The cast needs the image's parent in the tab layout to supply margin
                        // params; otherwise a ClassCastException is thrown.
                        ViewGroup.MarginLayoutParams mptable = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
                        mptable.width = redwidth;
                        mptable.height = imgViewH;
                        mptable.leftMargin = DisplayUtil.dpToPx(getContext(), 1);
                        img.setLayoutParams(mptable);
                    }
                    else if(i == iconTab)
                    {
                        // Both the view and its parent are cleared so a tab that was filled while
                        // selected loses the fill.
                        v.setBackgroundColor(Color.TRANSPARENT);
                        if(v.getParent() != null)
                        {
                            View p = (View)v.getParent();
                            p.setBackgroundColor(Color.TRANSPARENT);
                        }

                        if(i == highlight_tab)
                        {
                            tv.setTextColor(0xFFE1E1E1);
                        }
                        else
                        {
                            tv.setTextColor(DefaultSkinColors.tabText);
                        }
                        img.setVisibility(View.VISIBLE);
                        img.setImageDrawable(iconDrawable);

                        ViewGroup.MarginLayoutParams mptable = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
                        mptable.width = redwidth;
                        mptable.height = imgViewH;
                        mptable.leftMargin = DisplayUtil.dpToPx(getContext(), 1);
                        img.setLayoutParams(mptable);

                    }
                    else // 未選定
                    {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        if(v.getParent() != null)
                        {
                            View p = (View)v.getParent();
                            p.setBackgroundColor(Color.TRANSPARENT);
                        }

                        if(i == highlight_tab)
                        {
                            tv.setTextColor(0xFFE1E1E1);
                        }
                        else
                        {
                            tv.setTextColor(DefaultSkinColors.tabText);
                        }
                        // GONE also frees the image's space, so the text alone sets the tab's
                        // content width.
                        img.setImageDrawable(null);
                        img.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Colors text as updateTabTextColors does. The icon shows only on iconTab, and only when
     * iconDrawable is set and isSelectedRed is true. It is sized iconSize by iconSize. Every other
     * image, including the selected tab's, is cleared, and isSelectedRed false hides the icon on
     * all tabs.
     */
    public void updateTabIcons(int selectedTab, boolean isSelectedRed)
    {
        if(tabViews != null)
        {
            if(tabViews.size() > 0)
            {
                for (int i = 0 ; i < tabViews.size() ; i++)
                {
                    View v = tabViews.get(i);
                    TextView tv = v.findViewById(IdRes2.text);
                    ImageView img = v.findViewById(IdRes2.image);

                    if(i == selectedTab) // 選定
                    {
                        tv.setTextColor(0xFF00B4FF);
                    }
                    else if(i == highlight_tab)
                    {
                        tv.setTextColor(0xFFE1E1E1);
                    }
                    else
                    {
                        tv.setTextColor(DefaultSkinColors.tabText);
                    }

                    if(iconDrawable != null && i == iconTab && isSelectedRed)
                    {
                        img.setImageDrawable(iconDrawable);
                        img.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams vlp = img.getLayoutParams();
                        vlp.width = iconSize;
                        vlp.height = iconSize;
                        img.setLayoutParams(vlp);
                    }
                    else
                    {
                        img.setImageDrawable(null);
                        img.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stored only: tabs built by a later setupWithViewPager get the icon at creation, and existing
     * tabs change only through the update methods.
     */
    public void setIconTab(int iTab, Drawable drawable, int w)
    {
        iconTab = iTab;
        iconDrawable = drawable;
        iconSize = w;
    }

    /**
     * The two-argument constructor delegates here with defStyleAttr 0, so both paths set the brand
     * background.
     */
    public DratetoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(BrandColors.tabBackground);
    }

    /**
     * Takes effect at the next setupWithViewPager; a negative value such as -5 is stored as 0.
     */
    public void setMinWidth(int width){
        minTabWidth = width;
        if(width < 0)
            minTabWidth= 0;
    }

    /**
     * Overrides the resource-based size set during setup; the value is in raw pixels.
     */
    public void setTabTextSize(float px)
    {
        if(tabViews != null)
        {
            if(tabViews.size() > 0)
            {
                for (int i = 0 ; i < tabViews.size() ; i++)
                {
                    View v = tabViews.get(i);
                    TextView tv = v.findViewById(IdRes2.text);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
                }
            }
        }
    }

    /**
     * Stored only; text colors change at the next update call.
     */
    public void sethighlight_tab(int Index){
        highlight_tab = Index;
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        // super builds default tabs and hooks up paging, then removeAllTabs drops those tabs so
        // the custom ones below replace them. super does not refresh on adapter data changes,
        // which would rebuild default tabs over the custom ones; a new setup rebuilds them.
        super.setupWithViewPager(viewPager, false);
        removeAllTabs();

        // The list is reused across setups; clearing it drops the views of the tabs removeAllTabs
        // just removed.
        if(tabViews == null)
            tabViews = new ArrayList<>();
        else
        {
            tabViews.clear();
        }

        // A null pager or adapter gives zero tabs and leaves tabViews empty, which turns the
        // update methods into no-ops.
        int tabCount = viewPager!=null && viewPager.getAdapter()!=null? viewPager.getAdapter().getCount():0;
        for(int i=0;i<tabCount;i++){
            TabLayout.Tab newTab = newTab();
            View customeTab= LayoutInflater.from(getContext()).inflate(LayoutIds.item_tab_item, null);
            TextView textViewTab=(TextView) customeTab.findViewById(IdRes2.text);

            if(minTabWidth >= 0)
                textViewTab.setMinWidth(minTabWidth);
            else
                textViewTab.setMinWidth(0);

            // Only takes effect if setIconTab ran before this setup.
            if(iconTab >= 0 && i == iconTab)
            {
                ImageView img = customeTab.findViewById(IdRes2.image);
                img.setImageDrawable(iconDrawable);
                img.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams pt = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
                pt.width = iconSize;
                pt.height = iconSize;
                img.setLayoutParams(pt);
            }
            // The page title also becomes the content description for accessibility readers.
            textViewTab.setText(viewPager.getAdapter().getPageTitle(i));
            textViewTab.setContentDescription(viewPager.getAdapter().getPageTitle(i));
            textViewTab.setTextColor(Color.WHITE);
            // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the value
            // from being scaled again.
            textViewTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(DimenResources.actionbar_button_name_text_size));

            // The view is added before addTab, so the list position and the tab position stay
            // equal.
            tabViews.add(customeTab);

            newTab.setCustomView(customeTab);
            addTab(newTab);
        }
    }
}
