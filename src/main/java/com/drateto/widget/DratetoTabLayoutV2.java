/*
 * Builds one custom image-and-text tab per page of a ViewPager adapter and keeps the views in
 * tabViews, in tab order. It then changes their images, image sizes or text size in bulk. All
 * three bulk setters walk tabViews, so they do nothing until setupWithViewPager has built at least
 * one tab.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import skin.BrandColors;

public class DratetoTabLayoutV2 extends TabLayout {

    private ArrayList<View> tabViews;
    /**
     * Drawable given to every tab image at setup; it starts null, so images start empty.
     */
    private Drawable tabIcon = null;

    public DratetoTabLayoutV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the tab at selectedIdx gets selectedResId; for example, with selectedIdx 1 of 3, tabs 0
     * and 2 get normalResId. An index outside the range gives every tab the normal image.
     */
    public void setTabImageResources(int selectedIdx, int normalResId, int selectedResId) {
        if (tabViews != null) {
            if (tabViews.size() > 0) {
                for (int i = 0; i < tabViews.size(); i++) {
                    View v = tabViews.get(i);
                    ImageView img = v.findViewById(IdRes2.image);
                    if (i == selectedIdx) // 選定
                    {
                        img.setImageResource(selectedResId);
                    }
                    else // 未選定
                    {
                        img.setImageResource(normalResId);
                    }
                }
            }
        }
    }

    public void setTabIconSize(int w, int h) {
        if (tabViews != null) {
            if (tabViews.size() > 0) {
                for (int i = 0; i < tabViews.size(); i++) {
                    View v = tabViews.get(i);
                    ImageView img = v.findViewById(IdRes2.image);
                    // The cast needs the image's parent in the v2 tab layout to be a LinearLayout.
                    // w and h are pixels or layout constants such as MATCH_PARENT.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
                    lp.width = w;
                    lp.height = h;

                    img.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Overrides the resource-based size set at setup; the value is raw pixels.
     */
    public void setTabTextSize(float px) {
        if (tabViews != null) {
            if (tabViews.size() > 0) {
                for (int i = 0; i < tabViews.size(); i++) {
                    View v = tabViews.get(i);
                    TextView tv = v.findViewById(IdRes2.text);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
                }
            }
        }
    }

    /**
     * The two-argument constructor delegates here with defStyleAttr 0, so both paths set the brand
     * background.
     */
    public DratetoTabLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(BrandColors.tabBackground);
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        super.setupWithViewPager(viewPager, false);
        // super creates default tabs, which are removed so only the inflated custom tabs remain.
        // It does not refresh on adapter data changes, which would rebuild default tabs over the
        // custom ones; a new setup rebuilds them.
        removeAllTabs();

        // The list is reused; clearing it drops the views of the removed tabs.
        if (tabViews == null)
            tabViews = new ArrayList<>();
        else
            tabViews.clear();

        // A null pager or adapter yields no tabs and an empty tabViews.
        int tabCount = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab newTab = newTab();
            View customeTab = LayoutInflater.from(getContext()).inflate(LayoutIds.item_tab_item_v2, null);
            TextView textViewTab = customeTab.findViewById(IdRes2.text);

            textViewTab.setText(viewPager.getAdapter().getPageTitle(i));
            textViewTab.setTextColor(Color.WHITE);
            // The pixel dimension is passed with COMPLEX_UNIT_PX so it is not scaled a second
            // time.
            textViewTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(DimenResources.actionbar_button_name_text_size));

            ImageView img = customeTab.findViewById(IdRes2.image);
            img.setImageDrawable(tabIcon);

            // The view is added before addTab, so list index i matches tab i.
            tabViews.add(customeTab);

            newTab.setCustomView(customeTab);
            addTab(newTab);
        }
    }
}
