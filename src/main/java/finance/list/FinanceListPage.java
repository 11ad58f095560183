/*
 * Builds a horizontally paged finance list: one page per group of columns, each with its own
 * header row and list view, and a row of dots marking the current page. initViewPager inflates the
 * pages and calls bindTitleColumn for each one, which creates tappable header cells tagged with
 * their column keys. Tapping a header advances sortMode and calls updateSortArrow, which clears
 * every header arrow, draws the arrow for the new state on the current page and sorts or restores
 * the key order, before the list is redrawn or reloaded. While the user swipes, every page's list
 * view is held at the saved scroll position so rows stay aligned across pages.
 */
package finance.list;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.net.NetworkManager;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoViewPagerFinance;

import java.util.ArrayList;

public class FinanceListPage extends FinanceListBase
{

    /**
     * Fills one page's header: fixed product-name, description and code cells, then one cell for
     * each column key shown on this page. Each cell is tagged with its key so updateSortArrow can
     * find it again with findViewWithTag.
     */
    @Override
    protected void bindTitleColumn(int viewIndex, View page, int descriptionWidth)
    {
        TextView productName = page.findViewById(IdRes2.title_column_name);
        FinanceDataLayout dataLayout = page.findViewById(IdRes2.title_column_data);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) productName.getLayoutParams();
        params.width = columnWidth;
        productName.setLayoutParams(params);
        DisplayUtil.setColumnText(productName, properties.getProperty("STKITEM_PRODUCT", ""), columnWidth, textSize, Color.WHITE);
        LinearLayout.LayoutParams paramsQuoteDesc = (LinearLayout.LayoutParams) page.findViewById(IdRes2.title_column_description_layout).getLayoutParams();
        paramsQuoteDesc.width = descriptionWidth;
        ((TextView) page.findViewById(IdRes2.title_column_description)).setText(properties.getProperty("DESCRIPTION", ""));
        ((TextView) page.findViewById(IdRes2.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams paramsCode = (LinearLayout.LayoutParams) page.findViewById(IdRes2.title_column_code).getLayoutParams();
        paramsCode.width = columnWidth;
        ((TextView) page.findViewById(IdRes2.title_column_code)).setText(properties.getProperty("STKITEM_CODE", ""));
        ((TextView) page.findViewById(IdRes2.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // New cells take the data layout's height so they match the header row.
        int childHeight = dataLayout.getLayoutParams().height;
        // The first page shows a single wide column, every later page three columns
        int startIndex = 0;
        if (viewIndex == 0)
        {
            startIndex = 0;
        }
        else
        {
            // Page 0 holds key 0 alone, and page n holds keys (n-1)*3+1 to (n-1)*3+3. With
            // viewIndex 2, startIndex is 4 and the page shows keys 4, 5 and 6.
            startIndex = (viewIndex - 1) * 3 + 1;
        }
        // Runs once on page 0 and three times on every other page.
        for (int j = startIndex; (viewIndex == 0 && j <= startIndex) || (viewIndex > 0 && j < startIndex + 3); j++)
        {
            TextView textColumn = new TextView(activity);
            textColumn.setTextColor(Color.WHITE);
            textColumn.setGravity(Gravity.CENTER);
            DisplayUtil.setCellText(textColumn, properties.getProperty(columnKeys[j], ""), columnWidth, textSize);
            textColumn.setTag(columnKeys[j]);
            if (viewIndex == 0)
            {
                // The single cell on page 0 spans three column widths so that page is as wide as
                // the three-cell pages.
                textColumn.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 3, childHeight));
            }
            else
            {
                textColumn.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, childHeight));
            }
            // Cells start without an arrow; updateSortArrow draws it after a tap.
            textColumn.setCompoundDrawables(null, null, null, null);
            textColumn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Taps are ignored while clickEnabled is false.
                    if (!clickEnabled)
                    {
                        return;
                    }
                    // With the Custom preference set, refreshing and push updates are stopped
                    // first, and the list is rebuilt through refreshList(true) instead of the
                    // handler message.
                    if (prefs.getBoolean("Custom", false))
                    {
                        stopRefresh();
                        NetworkManager.getInstance().removePushListener(pushListener);
                    }
                    // Cycles 0, 1, 2, 0. For the column that is already sorted, updateSortArrow
                    // maps 0 to the original order, 1 to a down arrow with applySort(key, false)
                    // and 2 to an up arrow with applySort(key, true).
                    sortMode++;
                    if (sortMode > 2)
                    {
                        sortMode = 0;
                    }
                    updateSortArrow(view.getTag().toString());
                    updateColumns();
                    if (!prefs.getBoolean("Custom", false))
                    {
                        handler.sendEmptyMessage(21);
                    }
                    else
                    {
                        refreshList(true);
                    }
                }
            });
            dataLayout.addView(textColumn);
        }
        // Puts the header back at the start, or at savedScrollX, so it lines up horizontally with
        // the rows.
        page.findViewById(IdRes2.finance_list_manager_main_title)
                .scrollTo(scrollToStart ? 0 : savedScrollX, 0);
    }


    /**
     * Wires the pager's listeners, then builds every page and its dot in one loop and hands the
     * pages to a PageAdapter.
     */
    @Override
    protected void initViewPager(LayoutInflater inflater, ViewGroup container)
    {
        viewPager = (DratetoViewPagerFinance) rootView.findViewById(IdRes2.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Every page's list is held at the same saved row and offset while swiping, so the
                // page sliding in shows the same rows as the page leaving.
                int pageCount = pageViews.size();
                for (int f = 0; f < pageCount; f++)
                {
                    FinanceListExpanableListView expandableListView = pageViews.get(f).findViewById(IdRes2.expanablelistview);
                    expandableListView.setSelectionFromTop(savedPosition, savedOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageSelected(int index)
            {
                currentPage = index;
                // All dots are set gray, then the one at currentPage is set white. Dot i belongs
                // to page i because both are added in the same loop below.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int childCount = dotLayout.getChildCount();
                        for (int i = 0; i < childCount; i++)
                        {
                            ((ImageView) dotLayout.getChildAt(i)).setImageResource(DrawableRes.ic_dot_gray);
                        }
                        ((ImageView) dotLayout.getChildAt(currentPage)).setImageResource(DrawableRes.ic_dot_white);
                    }
                });

            }
        });

        viewPager.setColumnNameWidth(columnWidth);
        viewPager.setLeftMenuListener(new DratetoViewPagerFinance.LeftMenuListener()
        {

            @Override
            public void onLeftMenuClick()
            {

            }

        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dot is a square a quarter of baseSize wide.
        params.height = (int) baseSize / 4;
        params.width = (int) baseSize / 4;
        params.leftMargin = DisplayUtil.dpToPx(activity, 8);
        dotLayout = (LinearLayout) rootView.findViewById(IdRes2.dot_layout);
        pageViews = new ArrayList<View>();
        int columnKeysWithoutName = (columnKeys.length - 1);
        // With 10 column keys, 9 remain without key 0, and 9 / 3 + 1 gives 4 pages: key 0, keys 1
        // to 3, keys 4 to 6 and keys 7 to 9.
        int pageCount = columnKeysWithoutName / 3 + 1;
        int descriptionWidth = columnWidth * 2;
        // The product column spans three column widths and the description two; each page is
        // baseSize / 3 high.
        int productColumnWidth = columnWidth * 3;
        int pageHight = (int) baseSize / 3;
        for (int p = 0; p < pageCount; p++)
        {
            ImageView dot = new ImageView(activity);
            dot.setLayoutParams(params);
            // The dot and its page both get p as their id.
            dot.setId(p);
            if (p == currentPage)
            {
                dot.setImageResource(DrawableRes.ic_dot_white);
            }
            else
            {
                dot.setImageResource(DrawableRes.ic_dot_gray);
            }
            dotLayout.addView(dot);
            View formList = createPageView(inflater, container, productColumnWidth, pageHight);
            formList.setId(p);
            bindTitleColumn(p, formList, descriptionWidth);
            pageViews.add(formList);
        }
        // The adapter is created only after the loop has added every page.
        pageAdapter = new PageAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initialized = true;
        // initViewPager, bindTitleColumn and updateSortArrow all index columnKeys, so it has to be
        // loaded before they run.
        columnKeys = StringUtil.loadStringArray(activity, 4);
    }

    /**
     * Clears the arrow from every header cell, then either resets the sort state when key is null
     * or draws the arrow for the current sortMode on the current page and sorts or restores the
     * order.
     */
    @Override
    protected void updateSortArrow(String key)
    {
        // Clear the arrows on every column header first
        for (int h = 0; h < pageViews.size(); h++)
        {
            // Clearing follows the same layout as bindTitleColumn: key 0 on page 0, and keys
            // (h-1)*3+1 to (h-1)*3+3 on page h.
            if (h == 0)
            {
                // A page whose header layout or cell for the key cannot be found is skipped.
                if (pageViews == null || pageViews.get(h).findViewById(IdRes2.title_column_data) == null || pageViews.get(h).findViewById(IdRes2.title_column_data).findViewWithTag(columnKeys[0]) == null)
                {

                }
                else
                {
                    ((TextView) pageViews.get(h).findViewById(IdRes2.title_column_data).findViewWithTag(columnKeys[0])).setCompoundDrawables(null, null, null, null);
                }
            }
            else
            {
                int start = (h - 1) * 3;
                for (int i = start + 1; i < start + 4; i++)
                {
                    if (pageViews == null || pageViews.get(h).findViewById(IdRes2.title_column_data) == null || pageViews.get(h).findViewById(IdRes2.title_column_data).findViewWithTag(columnKeys[i]) == null)
                    {

                    }
                    else
                    {
                        ((TextView) pageViews.get(h).findViewById(IdRes2.title_column_data).findViewWithTag(columnKeys[i])).setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }

        // A null key clears the sort: every arrow is already removed, and sortMode and sortKey are
        // reset.
        if (key == null)
        {
            sortMode = 0;
            sortKey = null;
            return;
        }

        // The same column tapped again follows the sortMode that the click handler has just
        // advanced.
        if (sortKey != null && sortKey.equals(key))
        {
            if (sortMode == 0)
            {
                ((TextView) pageViews.get(currentPage).findViewById(IdRes2.title_column_data).findViewWithTag(key)).setCompoundDrawables(null, null, null, null);
                // Mode 0 restores the unsorted order by copying originalKeys back into sortedKeys;
                // when originalKeys is null, sortedKeys is left as it is.
                if (originalKeys != null)
                {
                    sortedKeys.clear();
                    for (int i = 0; i < originalKeys.size(); i++)
                    {
                        sortedKeys.add(originalKeys.get(i));
                    }
                }
            }
            else if (sortMode == 1)
            {
                Drawable arrow = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                arrow.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) pageViews.get(currentPage).findViewById(IdRes2.title_column_data).findViewWithTag(key)).setCompoundDrawables(null, null, arrow, null);
                applySort(key, false);
            }
            else
            {
                Drawable arrow = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_up);
                arrow.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) pageViews.get(currentPage).findViewById(IdRes2.title_column_data).findViewWithTag(key)).setCompoundDrawables(null, null, arrow, null);
                applySort(key, true);
            }
        }
        else
        {
            // A newly chosen column always starts descending with sortMode 1, whatever value the
            // click produced.
            applySort(key, false);
            sortMode = 1;
            Drawable arrow = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
            arrow.setBounds(0, 0, arrowSize, arrowSize);
            ((TextView) pageViews.get(currentPage).findViewById(IdRes2.title_column_data).findViewWithTag(key)).setCompoundDrawables(null, null, arrow, null);
        }

        // Remembering the key lets the next tap on the same header move on through the cycle.
        sortKey = key;
    }

}
