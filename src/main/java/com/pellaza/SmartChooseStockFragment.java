/*
 * Builds a swipeable set of pages for choosing stock screens, with every page, list and menu
 * driven by keys in the loaded config Properties. onCreate must run before onCreateView. It loads
 * config, message strings and preferences, then derives itemCodes, menuTitles and itemTypes, which
 * onCreateView walks in step to build one page per code: an expandable list of groups, a
 * single-column menu, or a two-level TabHost menu. Each item click packs a Bundle with
 * FunctionType, FunctionEvent and a nested Config bundle and hands it to the host's onSaveArgs, so
 * the navigation itself happens outside this class. Selecting a page saves its index to
 * preferences, shows a declaration dialog on the second-last page, and dispatches a decision event
 * on the last page.
 */
package com.pellaza;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import skin.ColorKeys;

import intent.ActionManager;

import com.drateto.function.kernal.BaseActivity;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import toast.DialogUtil;

import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * State that must outlive a view rebuild is kept in fields: currentTab, declarationAccepted and
 * imageCache. They keep their values when onCreateView runs again on the same instance.
 */
public class SmartChooseStockFragment extends com.drateto.function.BaseFragment {
    // 正常類型
    private static int TYPE_LIST = 0;
    // 股狗網
    private static int TYPE_DOG = 1;
    /**
     * Page kind for the two-level tab menu built by buildMenuTabs. All three TYPE values are
     * compared with entries of itemTypes in onCreateView to choose how each page is built.
     */
    private static int TYPE_DECISION = 2;
    private View rootView;
    /**
     * Config key prefixes, one per page, in page order. The last two are always the literal DOG
     * and Decision appended in onCreate, and onPageSelected relies on those two positions.
     */
    private String[] itemCodes;
    /**
     * Pager titles, index-aligned with itemCodes. ChooseStockPagerAdapter reports its page count
     * from this list, so it must hold exactly as many entries as pages built.
     */
    private String[] menuTitles;
    /**
     * Page kind per index of itemCodes. onCreateView reads itemTypes[i] for every code, so
     * itemCodes must not outnumber the six entries set in onCreate.
     */
    private int[] itemTypes;
    /**
     * Preference store holding the last selected pager index. It is created and loaded lazily, in
     * onCreate or selectTab, whichever runs first.
     */
    PreferenceStore settings;
    Properties config, strings;

    private ViewPager viewPager;
    /**
     * One root view per pager page, appended in build order so that its index is the page index.
     */
    private ArrayList<View> pageViews;
    /**
     * List views for TYPE_LIST pages only. buildExpandableTab looks them up by page index, which
     * matches only while every list page comes before the other page kinds.
     */
    private ArrayList<ExpandableListView> expandableListViews;
    private ArrayList<String> pageTitles;
    private ChooseStockPagerAdapter pagerAdapter;

    /**
     * Groups of the most recently built list page. Each adapter and child click listener keeps its
     * own reference, so overwriting this field for the next tab leaves earlier pages unchanged.
     */
    private ArrayList<StockGroupInfo> stockGroups;

    // 預設的開啟頁籤
    private int defaultTab;

    private final String TAG = "FBSSmartChooseStock";
    private final boolean DEBUG = false;

    private boolean showImages = false;
    /**
     * Bitmap cache keyed by the item code in key@id form. It is created only when showImages is
     * true, and only the image-mode child rows read it.
     */
    private LruCache<String, Bitmap> imageCache;
    private final String imageDir = "SmartChooseStock/";

    /**
     * Set only by the confirm button of the dog-page dialog. It lives in memory, so a new fragment
     * instance asks again.
     */
    private boolean declarationAccepted = false;

    /**
     * Builds the two-level menu page. MENU_I15_Code2 lists the second-level keys and
     * MENU_I15_Name2 their tab labels; for each key k, the entries k_Name2, k_Code2 and k_Item2
     * give, index for index, the button label, function ID and function item. Buttons are laid out
     * two per row inside a scroll view, and the finished TabHost is appended to pageViews as a
     * single pager page.
     */
    private void buildMenuTabs() {
        // 建立2層式選單
        LinearLayout ll = new LinearLayout(activity);
        ll.setBackgroundColor(Color.BLACK);
        // The inflated TabHost layout supplies tabcontent_01 and tabcontent_02. setup() must run
        // before any addTab on a TabHost loaded from a layout.
        final TabHost th = (TabHost) activity.getLayoutInflater().inflate(R.layout.decision_tab, null);
        th.setup();
        // 2層式標題
        String[] title1 = config.getProperty("MENU_I15_Code2").split(",");
        // title2 is indexed by the same i as title1 in the loop below, so MENU_I15_Name2 needs at
        // least as many entries as MENU_I15_Code2.
        String[] title2 = config.getProperty("MENU_I15_Name2").split(",");
        // 2層式選單 項目標題 代碼
        final String[][] headTitle = new String[title1.length][];
        // Jagged arrays with one row per second-level tab. The click listeners read them long
        // after this method returns, which is why they are final locals.
        final String[][] headCode = new String[title1.length][];

        final String[][] headItem = new String[title1.length][];

        View[][] itemMenuView = new View[title1.length][];

        for (int i = 0; i < title1.length; i++) {
            // A second-level key with no _Name2, _Code2 or _Item2 entry makes getProperty return
            // null, and the split call then throws a NullPointerException.
            headTitle[i] = this.config.getProperty(title1[i] + "_Name2").split(",");
            headCode[i] = this.config.getProperty(title1[i] + "_Code2").split(",");
            headItem[i] = this.config.getProperty(title1[i] + "_Item2").split(",");

            // 內部顯示項目建立
            LinearLayout scrollll = new LinearLayout(activity);
            scrollll.setOrientation(LinearLayout.VERTICAL);
            View tabcontent;
            // Only the first second-level tab uses tabcontent_01 and the second uses tabcontent_02;
            // later tabs get a scroll view of their own.
            if (i == 0)
                tabcontent = th.findViewById(R.id.tabcontent_01);
            else
                tabcontent = th.findViewById(R.id.tabcontent_02);
            ScrollView scrollView = tabcontent.findViewById(R.id.scroll);
            if (i > 1)
                scrollView = new ScrollView(activity);
            scrollView.setVisibility(View.VISIBLE);
            // A ScrollView accepts only one direct child, so every row of buttons goes into
            // scrollll rather than straight into the scroll view.
            scrollView.addView(scrollll);
            // Row count is the number of titles halved and rounded up. For example, 5 titles give
            // 5/2 + 1 = 3 rows, and the last row holds a single button.
            int len = headTitle[i].length / 2 + (headTitle[i].length % 2 > 0 ? 1 : 0);
            LinearLayout[] need_to_fill = new LinearLayout[len];
            if (headTitle[i] != null) {
                itemMenuView[i] = new View[headTitle[i].length];
                // Index of the row being filled. It starts at -1 so that the first even j moves it
                // to row 0.
                int count = -1;
                for (int j = 0; j < headTitle[i].length; j++) {
                    // Copies of the loop indexes that the click listener captures, so each button
                    // resolves its own title, code and item.
                    final int temp = j;
                    final int tabIndex = i;
                    // A new row starts at every even j, so j = 0 and 1 fill row 0, j = 2 and 3
                    // fill row 1, and so on.
                    if ((j % 2) == 0) {
                        count++;
                        need_to_fill[count] = new LinearLayout(activity);
                        need_to_fill[count].setOrientation(LinearLayout.HORIZONTAL);
                    }
                    LayoutInflater m_layoutinflate = activity.getLayoutInflater();
                    itemMenuView[i][j] = m_layoutinflate.inflate(R.layout.item_menu_common_v2, null);
                    final DratetoTextView item_tv = (DratetoTextView) itemMenuView[i][j].findViewById(R.id.item);
                    item_tv.setTextColor(Color.BLACK);
                    item_tv.setBackgroundColor(Color.LTGRAY);
                    item_tv.setGravity(Gravity.CENTER);
                    final LinearLayout.LayoutParams Layout = (LinearLayout.LayoutParams) item_tv.getLayoutParams();
                    Layout.height = DisplayUtil.dpToPx(activity, 36);
                    // Each button takes half the screen width, so two fit side by side in one row.
                    Layout.width = (int) (DisplayUtil.getScreenWidth(activity) / 2.0F);
                    item_tv.setTextSize(DisplayUtil.dpToPx(activity, 18));
                    item_tv.setText(headTitle[i][j]);
                    item_tv.invalidate();
                    item_tv.setId(i);
                    itemMenuView[i][j].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Native mode is read on every click rather than at build time, so a
                            // change in ACCInfo takes effect without rebuilding the menu.
                            boolean isNativeMode = ACCInfo.getInstance().isOpenNativeSmart();
                            String functionItem = headItem[tabIndex][temp];
                            String functionCode = headCode[tabIndex][temp];
                            String title = headTitle[tabIndex][temp];
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            // Native mode opens NativeSmartChooseStock with functionTag
                            // StockWinner. Otherwise WebAfterView receives functionItem and
                            // eventFrom instead. functionID and functionName are sent in both
                            // cases.
                            if(true == isNativeMode){
                                bundle.putString("FunctionEvent", "NativeSmartChooseStock");
                            }
                            else{
                                bundle.putString("FunctionEvent", "WebAfterView");
                            }

                            Bundle config = new Bundle();
                            config.putString("functionID", headCode[tabIndex][temp]);
                            config.putString("functionName", headTitle[tabIndex][temp]);
                            if(isNativeMode){
                                config.putString("functionTag", "StockWinner");
                            }
                            else{
                                config.putString("functionItem", headItem[tabIndex][temp]);
                                config.putString("eventFrom", "FBSSmartChooseStock");
                            }
                            // isQuotationWinner is set for every button on this page; the
                            // list-page clicks do not send it.
                            config.putBoolean("isQuotationWinner", true);

                            bundle.putBundle("Config", config);
                            // mainHost performs the navigation from this bundle; the listener only
                            // assembles it.
                            mainHost.onSaveArgs(bundle);
                        }
                    });
                    need_to_fill[count].addView(itemMenuView[i][j]);

                    // A row is attached once it holds two buttons or when the last title is
                    // reached, so an odd count ends with a one-button row.
                    if ((j % 2) == 1 || j == headTitle[i].length - 1) {
                        scrollll.addView(need_to_fill[count]);
                    }
                }
            } // if (headTitle[i] != null)

            // Tab indicator with a fixed 36dp height and a text size in pixels converted from
            // 18dp. The color state list set below replaces the plain white set here.
            TextView indicator = new TextView(activity);
            indicator.setTextColor(Color.WHITE);
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpToPx(activity, 18));
            indicator.setHeight(DisplayUtil.dpToPxInt(activity, 36));
            indicator.setText(title2[i]);
            indicator.setGravity(Gravity.CENTER);
            indicator
                    .setBackgroundResource(R.drawable.cht_tab_indicator_background);
            indicator
                    .setTextColor(activity
                            .getResources()
                            .getColorStateList(
                                    R.color.cht_tab_intent_indicator_text));
            TabHost.TabSpec tabSpace = th.newTabSpec(title2[i])
                    .setIndicator(indicator);
            // The first two tabs use the existing layout ids as content. Later tabs use a factory
            // that returns the scroll view made for that index, copied to a final local because
            // the loop variable keeps changing.
            if (i > 1) {
                final ScrollView tabScroll = scrollView;
                tabSpace.setContent(new TabHost.TabContentFactory() {
                    @Override
                    public View createTabContent(String tag) {
                        return tabScroll;
                    }
                });
            } else {
                tabSpace.setContent((i == 0) ? R.id.tabcontent_01
                        : R.id.tabcontent_02);
            }
            th.addTab(tabSpace);
        }

        // currentTab is a field, so after a view rebuild the TabHost reopens the second-level tab
        // chosen last. Tab 0 is already current after the first addTab, so no call is needed for
        // it.
        if (currentTab != 0) {
            th.setCurrentTab(currentTab);
        }

        // The listener is set after the saved tab is restored, and it records every later change
        // into currentTab.
        th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                currentTab = th.getCurrentTab();
            }
        });
        // The whole TabHost is the page view. It lands in pageViews at the position matching this
        // code's index in itemCodes.
        pageViews.add(th);
    }

    /**
     * Index of the selected second-level tab on the menu page. The tab change listener writes it,
     * and the next buildMenuTabs reads it.
     */
    int currentTab = 0;

    /**
     * Builds a single-column menu from STOCK_DOG_Name and STOCK_DOG_Code, falling back to the
     * built-in lists when either key is absent. Names and codes pair by index, so both lists must
     * be the same length. Each click sends FBSDogSubList with the item's title and code.
     */
    private void buildDogTab() {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.BLACK);
        // 股狗網
        final String[] titles = this.config.getProperty("STOCK_DOG_Name", "排行功能,個股功能,籌碼面,基本面,股狗選股").split(",");
        final String[] codes = this.config.getProperty("STOCK_DOG_Code", "100200,100201,100215,100216,100217").split(",");
        for (int i = 0; i < titles.length; i++) {
            LayoutInflater m_layoutinflate = activity.getLayoutInflater();
            View view = m_layoutinflate.inflate(R.layout.item_menu_common_v2, null);
            view.setId(i);
            DratetoTextView item_tv = view.findViewById(R.id.item);
            item_tv.setTextColor(Color.BLACK);
            item_tv.setBackgroundColor(Color.LTGRAY);
            item_tv.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams Layout = (LinearLayout.LayoutParams) item_tv.getLayoutParams();
            Layout.height = DisplayUtil.dpToPx(activity, 36);
            Layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
            item_tv.setTextSize(DisplayUtil.dpToPx(activity, 18));
            item_tv.setText(titles[i]);
            item_tv.invalidate();
            // The row and its text view both get id i. The listener is attached to the text view,
            // so v.getId() in onClick is the item index used to look up titles and codes.
            item_tv.setId(i);
            ll.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String code = codes[v.getId()];

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FBSDogSubList");
                    bundle.putString("HeaderName", "股狗網");

                    Bundle tempbundle = new Bundle();

                    tempbundle.putString("Title", titles[v.getId()]);
                    tempbundle.putString("Code", code);

                    // This page dispatches through the activity cast to BaseActivity rather than
                    // through mainHost, so the host activity must be a BaseActivity.
                    bundle.putBundle("Config", tempbundle);
                    ((BaseActivity) activity).onSaveArgs(bundle);
                }
            });
        }
        pageViews.add(ll);
    }

    /**
     * 建構可展開清單的標籤
     */
    private void buildExpandableTab(final int tab) {

        // For page code c, c_NAME2 holds group titles and c_CODE2 group keys, and parseStockGroups
        // resolves each key to its own item list. Entries containing '$' are dropped from both
        // lists before pairing, so both must hide the same positions to stay aligned.
        String name = itemCodes[tab] + "_NAME2";
        String code = itemCodes[tab] + "_CODE2";
        String[] temp_name = this.config.getProperty(name).split(",");
        String[] temp_code = this.config.getProperty(code).split(",");

        temp_name = removeHiddenItems(temp_name);
        temp_code = removeHiddenItems(temp_code);


        // The field is replaced for each list page. The adapter and the click listener built below
        // capture this page's list.
        stockGroups = parseStockGroups(temp_name, temp_code);
        final int groupSize = stockGroups.size();

        List<String> group = new ArrayList<String>();
        List<List<String>> child = new ArrayList<List<String>>();
        List<List<String>> childCodes = new ArrayList<List<String>>();

        /**
         * 資料處理
         */
        for (int a = 0; a < groupSize; a++) {

            StockGroupInfo stockGroup = stockGroups.get(a);

            // Collects group titles; the size of group drives the loop below that expands every
            // group.
            group.add(stockGroup.groupName);

            List<String> InnerChild = new ArrayList<String>();
            List<String> InnerChildCode = new ArrayList<String>();

            for (int b = 0; b < stockGroup.itemNames.length; b++) {
                InnerChild.add(stockGroup.itemNames[b]);
                InnerChildCode.add(stockGroup.itemKeys[b] + "@" + stockGroup.itemIds[b]);
            }

            child.add(InnerChild);
            childCodes.add(InnerChildCode);
        }

        ChooseStockExpandableAdapter expandableListAdapter = new ChooseStockExpandableAdapter(stockGroups);

        expandableListViews.get(tab).setAdapter(expandableListAdapter);

        // In image mode each child row carries two clickable cards with their own listeners. The
        // list-level child click is therefore consumed, and dividers are removed so the card
        // margins separate the rows.
        if (showImages) {
            expandableListViews.get(tab).setDivider(null);
            expandableListViews.get(tab).setDividerHeight(0);
            expandableListViews.get(tab).setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // XXX To prevent the click on the child.
                    return true;
                }
            });

        } else {
            // In text mode every child row is one item, and ChooseStockChildClickListener maps
            // (group, child) straight to the item arrays.
            expandableListViews.get(tab).setOnChildClickListener(new ChooseStockChildClickListener(stockGroups));

        }

        // All groups start expanded. Because the group click listener returns true, a tap on a
        // header is consumed and never collapses a group.
        for (int k = 0; k < group.size(); k++) {
            expandableListViews.get(tab).expandGroup(k);
        }
        for (int m = 0; m < expandableListViews.size(); m++) {
            expandableListViews.get(tab).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandParent, View v, int groupDetail, long id) {
                    return true;
                }
            });
        }
    }

    /**
     * Called when a tab was selected.
     */
    private void selectTab(int index) {
        // Moves the pager, then stores the index under SMART_CHOOSE_STOCK_TAB_INDEX. The store is
        // created and loaded here when still null, so the write does not depend on onCreate having
        // run.
        this.viewPager.setCurrentItem(index);

        if (settings == null) {
            settings = new PreferenceStore(activity);
            settings.load();
        }

        /**
         * Save the tab index to the settings.
         */
        settings.putInt("SMART_CHOOSE_STOCK_TAB_INDEX", index);
    }

    /**
     * Serves prebuilt page views and inflates nothing. A view is added to the container in
     * instantiateItem and removed in destroyItem, and the view itself serves as the page key.
     */
    private class ChooseStockPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public ChooseStockPagerAdapter(ArrayList<View> px, ArrayList<String> pt) {
            pageViews = px;
            pageTitles = pt;
        }

        @Override
        public void destroyItem(ViewGroup containter, int position, Object object) {
            containter.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // Returns the number of titles once views are set. instantiateItem indexes pageViews
            // by the same positions, so both lists must be the same length.
            if (pageViews == null) {
                return 0;
            } else {
                return pageTitles.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view is added and returned, so isViewFromObject can match a page by
            // identity.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Builds one StockGroupInfo per group key. stkCodes[x] names the config keys stkCodes[x]_NAME2
     * and stkCodes[x]_CODE2, and stkGroups[x] supplies the title, so stkGroups must be at least as
     * long as stkCodes. Each code is split at its first '@': for example, ABC@123 gives key ABC
     * and id 123. A code without '@' makes substring(0, -1) throw StringIndexOutOfBoundsException.
     */
    private ArrayList<StockGroupInfo> parseStockGroups(String[] stkGroups, String[] stkCodes) {
        if (stkCodes == null) {
            return null;
        }

        ArrayList<StockGroupInfo> objects = new ArrayList<StockGroupInfo>();
        for (int x = 0; x < stkCodes.length; x++) {
            String name = stkCodes[x] + "_NAME2";
            String code = stkCodes[x] + "_CODE2";
            String[] temp_name = this.config.getProperty(name).split(",");
            String[] temp_code = this.config.getProperty(code).split(",");

            StockGroupInfo object = new StockGroupInfo();
            object.groupName = stkGroups[x];
            // Names and codes are filtered separately, and the adapter indexes names by a code's
            // position, so both lists must hide the same positions.
            object.itemNames = removeHiddenItems(temp_name);

            temp_code = removeHiddenItems(temp_code);
            object.itemIds = new String[temp_code.length];
            object.itemKeys = new String[temp_code.length];
            // When a group is left with no codes the arrays stay empty and the group shows no
            // children.
            if (object.itemIds.length > 0) {
                int index = -1;
                for (int y = 0; y < temp_code.length; y++) {
                    String tmp = temp_code[y];
                    index = tmp.indexOf("@");
                    object.itemKeys[y] = tmp.substring(0, index);
                    object.itemIds[y] = tmp.substring(index + 1);
                }
            }

            objects.add(object);
        }

        return objects;
    }

    /**
     * Returns a new array that keeps the original order and drops every entry containing '$'
     * anywhere; for example, [A, $B, C] becomes [A, C]. Null or zero-length input is returned as
     * is.
     */
    private String[] removeHiddenItems(String[] ss) {

        if (ss == null || ss.length == 0) {
            return ss;
        }

        List<String> items = new ArrayList<String>();
        for (int i = 0; i < ss.length; i++) {
            String item = ss[i];
            if (!item.contains("$")) {
                items.add(item);
            }
        }

        return items.toArray(new String[items.size()]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires onCreate to have filled config, strings, itemCodes, menuTitles and itemTypes.
        // The action bar gets a custom view with a back button that pops the fragment back stack
        // and a title taken from SMART_CHOOSE_STOCK_TITLE.
        mainHost.setProgressVisible(true);
        View rootView0 = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton btnLeft = (DratetoActionBarButton) rootView0.findViewById(R.id.actionbar_left);
        btnLeft.setText(strings.getProperty("BACK", ""));
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }

        });

        DratetoTextView actionbarTitle = (DratetoTextView) rootView0.findViewById(R.id.actionbar_title);
        actionbarTitle.setTextSize(DisplayUtil.dpToPx(activity, 20));
        actionbarTitle.setGravity(Gravity.CENTER);
        actionbarTitle.setText(strings.getProperty("SMART_CHOOSE_STOCK_TITLE", ""));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(rootView0);

        // rootView holds the pager and the sliding tab strip.
        rootView = inflater.inflate(R.layout.fragment_common_list, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        /**
         * 建立Tab
         */
        pageViews = new ArrayList<View>();
        expandableListViews = new ArrayList<>();

        // Pages are built in itemCodes order, so index i of pageViews is page i. A list page
        // inflates and registers its own ExpandableListView before buildExpandableTab(i) runs,
        // because that method reads expandableListViews.get(i).
        for (int i = 0; i < this.itemCodes.length; i++) {

            if (itemTypes[i] == TYPE_LIST) {
                // BaseExpandableListAdapter 可展開的vertical listview.....
                View myView = inflater.inflate(R.layout.fragment_smart_choose_stock_expandablelistview, null);
                expandableListViews.add((ExpandableListView) myView.findViewById(R.id.myExpandableListView));
                expandableListViews.get(i).setContentDescription("ExpandableListView");
                pageViews.add(myView);
                buildExpandableTab(i);
            } else if (itemTypes[i] == TYPE_DOG) {
                buildDogTab();
            } else if (TYPE_DECISION == itemTypes[i]) {
                buildMenuTabs();
            }
        }

        // Titles are copied after the pages are built, and their order must match pageViews.
        pageTitles = new ArrayList<String>();
        for (int i = 0; i < this.menuTitles.length; i++) {
            pageTitles.add(this.menuTitles[i]);
        }

        pagerAdapter = new ChooseStockPagerAdapter(pageViews, pageTitles);
        this.viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = rootView.findViewById(R.id.tabs);
        tabs.setViewPager(this.viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Every selection is persisted first, whichever page it is.
                selectTab(index);

                // The second-last page is the DOG page appended in onCreate. Until the declaration
                // is confirmed, each visit fires STOCK_DOG and shows the confirm dialog. Choosing
                // cancel, or dismissing the dialog with back, sends the pager to page 0, so the
                // page never stays open unconfirmed.
                if (!declarationAccepted
                        && index == itemCodes.length - 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionEvent", "STOCK_DOG");
                    ActionManager.getInstance().handleEvent(activity, bundle);

                    DialogUtil.createConfirmDialog(activity,
                            ACCInfo.getInstance().getString("STOCK_DOG_DECLARATION_TITLE"),
                            ACCInfo.getInstance().getString("STOCK_DOG_DECLARATION"),
                            "確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Acceptance lasts only for this fragment instance; later
                                    // visits to the page skip the dialog.
                                    declarationAccepted = true;
                                    dialog.dismiss();
                                }
                            },
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    viewPager.setCurrentItem(0);
                                }
                            },
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    viewPager.setCurrentItem(0);
                                }
                            }).show();

                } else if (index == itemCodes.length - 1) {
                    // 決策系統
                    Bundle bundle = new Bundle();
                    // The last page is Decision. On every visit prepareDecision is called before
                    // DecisionFrame is dispatched, with no confirmation step.
                    bundle.putString("FunctionEvent", "DecisionFrame");

                    ActionManager.getInstance().prepareDecision(activity);

                    ActionManager.getInstance().handleEvent(activity, bundle);
                }

            }

        });

        // Opens defaultTab after the adapter is set, and selectTab writes that index back to
        // preferences.
        selectTab(this.defaultTab);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ConfigLoader.loadConfig(activity);
        strings = ConfigLoader.getMessages(activity);

        if (settings == null) {
            settings = new PreferenceStore(activity);
            settings.load();
        }

        String code = "SMART_ITEM_CODE2";
        // itemCodes is SMART_ITEM_CODE2 plus DOG and Decision. For example, A,B,C,D gives six
        // codes whose kinds line up with itemTypes: four lists, the dog menu and the decision
        // menu. The two appended entries are why onPageSelected tests length - 2 and length - 1.
        this.itemCodes = (this.config.getProperty(code) + "," + "DOG" + "," + "Decision").split(",");
        String menu = "SMART_ITEM_MENU2";
        // Titles follow the same order, and the two appended titles label the dog and decision
        // pages.
        this.menuTitles = (this.config.getProperty(menu) + "," + "股狗網" + "," + "股神贏家").split(",");
        this.itemTypes = new int[]{TYPE_LIST, TYPE_LIST, TYPE_LIST, TYPE_LIST, TYPE_DOG, TYPE_DECISION};
        settings.getInt("SMART_CHOOSE_STOCK_TAB_INDEX", 0);
        // defaultTab is set to 0, so the pager opens on the first page.
        this.defaultTab = 0;

        // A boolean resource switches the list adapter between one text item per row and two image
        // cards per row.
        showImages = activity.getResources().getBoolean(R.bool.SmartChooseStockShowImage);
        if (showImages) {
            if (imageCache == null) {
                // maxMemory in KB divided by 8; for example, a 256 MB heap gives 262144 / 8 =
                // 32768. The LruCache is created without overriding sizeOf, so each bitmap counts
                // as one entry and this value caps the number of cached bitmaps.
                final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                final int cacheSize = maxMemory / 8;
                imageCache = new LruCache<>(cacheSize);
            } else {
                // When onCreate runs again on the same instance, the existing cache is emptied
                // instead of replaced.
                imageCache.evictAll();
            }
        }
    }

    /**
     * Backs one list page from its StockGroupInfo list. In text mode each child is one item; in
     * image mode child row r shows items 2r and 2r+1, and getChildrenCount halves the count to
     * match. A view is inflated fresh on every call, and convertView is not reused.
     */
    private class ChooseStockExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<StockGroupInfo> stockGroups;
        private List<List<String>> childNames;

        public ChooseStockExpandableAdapter(ArrayList<StockGroupInfo> groups) {
            this.stockGroups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childNames.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All IDs are 0 and hasStableIds returns false, so the list does not rely on these
            // IDs.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            // Image mode: each row is 96dp high and holds two cards, each with an image and a
            // caption.
            if (showImages) {

                View view = LayoutInflater.from(activity).inflate(R.layout.smart_choose_stock_expandablelistview_child_image, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 96)));
                view.findViewById(R.id.smart_choose_stock_area_1).setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.ITEM_BACKGROUND));
                view.findViewById(R.id.smart_choose_stock_area_2).setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.ITEM_BACKGROUND));

                // set Image size
                int imageWidth = DisplayUtil.dpToPx(activity, 64);
                int imageHeight = DisplayUtil.dpToPx(activity, 48);
                view.findViewById(R.id.smart_choose_stock_image_1).getLayoutParams().width = imageWidth;
                view.findViewById(R.id.smart_choose_stock_image_1).getLayoutParams().height = imageHeight;
                view.findViewById(R.id.smart_choose_stock_image_2).getLayoutParams().width = imageWidth;
                view.findViewById(R.id.smart_choose_stock_image_2).getLayoutParams().height = imageHeight;

                // Cards get 4dp on their outer edges and 2dp on their inner edges, which leaves a
                // 4dp gap between them. Only the last row gets a 4dp bottom margin; the rows above
                // are separated by the next row's top margin.
                int marginSize = DisplayUtil.dpToPx(activity, 4);
                // set margin top/bottom/left
                LinearLayout.MarginLayoutParams paramsItem1 = (LinearLayout.MarginLayoutParams) view.findViewById(R.id.smart_choose_stock_area_1).getLayoutParams();
                paramsItem1.leftMargin = marginSize;
                paramsItem1.rightMargin = marginSize / 2;
                paramsItem1.topMargin = marginSize;
                if (isLastChild) {
                    paramsItem1.bottomMargin = marginSize;
                }
                view.findViewById(R.id.smart_choose_stock_area_1).setLayoutParams(paramsItem1);

                LinearLayout.MarginLayoutParams paramsItem2 = (LinearLayout.MarginLayoutParams) view.findViewById(R.id.smart_choose_stock_area_2).getLayoutParams();
                paramsItem2.leftMargin = marginSize / 2;
                paramsItem2.rightMargin = marginSize;
                paramsItem2.topMargin = marginSize;
                if (isLastChild) {
                    paramsItem2.bottomMargin = marginSize;
                }
                view.findViewById(R.id.smart_choose_stock_area_2).setLayoutParams(paramsItem2);

                // set margin bottom
                LinearLayout.MarginLayoutParams paramsText1 = (LinearLayout.MarginLayoutParams) view.findViewById(R.id.smart_choose_stock_text_1).getLayoutParams();
                paramsText1.bottomMargin = marginSize;
                view.findViewById(R.id.smart_choose_stock_text_1).setLayoutParams(paramsText1);

                LinearLayout.MarginLayoutParams paramsText2 = (LinearLayout.MarginLayoutParams) view.findViewById(R.id.smart_choose_stock_text_2).getLayoutParams();
                paramsText2.bottomMargin = marginSize;
                view.findViewById(R.id.smart_choose_stock_text_2).setLayoutParams(paramsText2);

                // set text size
                float textSize = DisplayUtil.dpToPx(activity, 14);
                ((TextView) view.findViewById(R.id.smart_choose_stock_text_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((TextView) view.findViewById(R.id.smart_choose_stock_text_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                // A row shows two cards unless it is the last row of a group with an odd count.
                // With 5 items, rows 0 and 1 show items 0-1 and 2-3. Row 2 is last and 5 is odd,
                // so only item 4 appears, and the second card is made INVISIBLE so its space is
                // kept.
                if ((this.stockGroups.get(groupPosition).itemIds.length % 2) == 0 || !isLastChild) {

                    view.findViewById(R.id.smart_choose_stock_area_1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.smart_choose_stock_area_2).setVisibility(View.VISIBLE);

                    String itemName1 = this.stockGroups.get(groupPosition).itemNames[childPosition * 2];
                    String itemName2 = this.stockGroups.get(groupPosition).itemNames[childPosition * 2 + 1];

                    // The cache key is itemKey@itemId, and the image file path is imageDir plus
                    // that key plus .png.
                    String itemCodeName1 = this.stockGroups.get(groupPosition).itemKeys[childPosition * 2] +
                            "@" +
                            this.stockGroups.get(groupPosition).itemIds[childPosition * 2];
                    String itemCodeName2 = this.stockGroups.get(groupPosition).itemKeys[childPosition * 2 + 1] +
                            "@" +
                            this.stockGroups.get(groupPosition).itemIds[childPosition * 2 + 1];

                    ((TextView) view.findViewById(R.id.smart_choose_stock_text_1)).setText(itemName1);
                    ((TextView) view.findViewById(R.id.smart_choose_stock_text_2)).setText(itemName2);

                    ImageView imageView1 = view.findViewById(R.id.smart_choose_stock_image_1);

                    Bitmap bitmap1 = null;
                    // A bitmap is cached only when loading succeeds, so a missing image is looked
                    // up again on each bind. A null result hides the image view but keeps its
                    // space.
                    if (imageCache.get(itemCodeName1) == null) {
                        bitmap1 = ConfigLoader.loadBitmap(activity, imageDir + itemCodeName1 + ".png");

                        if (bitmap1 != null) {
                            imageCache.put(itemCodeName1, bitmap1);
                        }

                    } else {
                        bitmap1 = imageCache.get(itemCodeName1);
                    }
                    if (bitmap1 == null) { // avoid crash
                        imageView1.setVisibility(View.INVISIBLE);
                    } else {
                        imageView1.setVisibility(View.VISIBLE);
                        imageView1.setImageBitmap(bitmap1);
                    }

                    ImageView imageView2 = view.findViewById(R.id.smart_choose_stock_image_2);
                    Bitmap bitmap2 = null;
                    if (imageCache.get(itemCodeName2) == null) {
                        bitmap2 = ConfigLoader.loadBitmap(activity, imageDir + itemCodeName2 + ".png");
                        if (bitmap2 != null) {
                            imageCache.put(itemCodeName2, bitmap2);
                        }

                    } else {
                        bitmap2 = imageCache.get(itemCodeName2);
                    }
                    if (bitmap2 == null) { // avoid crash
                        imageView2.setVisibility(View.INVISIBLE);
                    } else {
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setImageBitmap(bitmap2);
                    }

                    // Card clicks always send WebAfterView with functionItem, whatever the native
                    // mode. The captured positions locate the item at childPosition*2 for the
                    // first card and childPosition*2+1 for the second.
                    view.findViewById(R.id.smart_choose_stock_area_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            StockGroupInfo stockInfo = stockGroups.get(groupPosition);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle tmpBundle = new Bundle();

                            tmpBundle.putString("functionItem", stockInfo.itemKeys[childPosition * 2]);
                            tmpBundle.putString("functionID", stockInfo.itemIds[childPosition * 2]);
                            tmpBundle.putString("functionName", stockInfo.itemNames[childPosition * 2]);
                            tmpBundle.putString("eventFrom", "FBSSmartChooseStock");

                            bundle.putBundle("Config", tmpBundle);

                            mainHost.onSaveArgs(bundle);
                        }
                    });

                    view.findViewById(R.id.smart_choose_stock_area_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            StockGroupInfo stockInfo = stockGroups.get(groupPosition);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle tmpBundle = new Bundle();

                            tmpBundle.putString("functionItem", stockInfo.itemKeys[childPosition * 2 + 1]);
                            tmpBundle.putString("functionID", stockInfo.itemIds[childPosition * 2 + 1]);
                            tmpBundle.putString("functionName", stockInfo.itemNames[childPosition * 2 + 1]);
                            tmpBundle.putString("eventFrom", "FBSSmartChooseStock");

                            bundle.putBundle("Config", tmpBundle);

                            mainHost.onSaveArgs(bundle);
                        }
                    });
                } else {
                    view.findViewById(R.id.smart_choose_stock_area_1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.smart_choose_stock_area_2).setVisibility(View.INVISIBLE);

                    String t = this.stockGroups.get(groupPosition).itemNames[childPosition * 2];
                    String itemChoose = this.stockGroups.get(groupPosition).itemKeys[childPosition * 2] +
                            "@" +
                            this.stockGroups.get(groupPosition).itemIds[childPosition * 2];

                    ((TextView) view.findViewById(R.id.smart_choose_stock_text_1)).setText(t);

                    ImageView imageView = view.findViewById(R.id.smart_choose_stock_image_1);

                    Bitmap bitmap = null;
                    if (imageCache.get(itemChoose) == null) {
                        bitmap = ConfigLoader.loadBitmap(activity, imageDir + itemChoose + ".png");
                        if (bitmap != null) {
                            imageCache.put(itemChoose, bitmap);
                        }

                    } else {
                        bitmap = imageCache.get(itemChoose);
                    }

                    if (bitmap == null) { // avoid crash
                        imageView.setVisibility(View.INVISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }

                    view.findViewById(R.id.smart_choose_stock_area_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            StockGroupInfo stockInfo = stockGroups.get(groupPosition);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle tmpBundle = new Bundle();

                            tmpBundle.putString("functionItem", stockInfo.itemKeys[childPosition * 2]);
                            tmpBundle.putString("functionID", stockInfo.itemIds[childPosition * 2]);
                            tmpBundle.putString("functionName", stockInfo.itemNames[childPosition * 2]);
                            tmpBundle.putString("eventFrom", "FBSSmartChooseStock");

                            bundle.putBundle("Config", tmpBundle);

                            mainHost.onSaveArgs(bundle);
                        }
                    });
                }

                return view;
            } else {
                // Text mode: one item per row, and the item name doubles as the row's content
                // description. The icon is forced to a 16dp square.
                RelativeLayout childLayout = (RelativeLayout) ((LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.smart_choose_stock_expandablelistview_context, null);
                ((TextView) childLayout.findViewById(R.id.scs_tv_item_name))
                        .setText(this.stockGroups.get(groupPosition).itemNames[childPosition]);

                childLayout.setContentDescription(this.stockGroups.get(groupPosition).itemNames[childPosition]);

                ImageView icon = ((ImageView) childLayout.findViewById(R.id.scs_tv_item_icon));

                icon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
                icon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);

                return childLayout;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Image mode rounds up: 5 items give 5/2 + 1 = 3 rows, and 4 items give 2. The count
            // comes from itemIds, which getChildView indexes together with itemNames and itemKeys.
            if (showImages) {
                if (this.stockGroups.get(groupPosition).itemIds.length % 2 == 0) {
                    return this.stockGroups.get(groupPosition).itemIds.length / 2;
                } else {
                    return (this.stockGroups.get(groupPosition).itemIds.length / 2) + 1;
                }
            } else {
                return this.stockGroups.get(groupPosition).itemIds.length;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.stockGroups.get(groupPosition).groupName;
        }

        @Override
        public int getGroupCount() {
            return this.stockGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // A header is inflated on every call, with the skin's header background and the group
            // title from getGroup.
            LinearLayout headLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.smart_choose_stock_expandablelistview_header, parent, false);

            headLayout.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.HEADER_BACKGROUND));

            String title = (String) getGroup(groupPosition);

            // 群組標題
            ((TextView) headLayout.findViewById(R.id.scs_tv_header)).setText(title);

            return headLayout;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * One group on a list page. itemNames, itemIds and itemKeys are parallel arrays: index y
     * describes the same item in all three, and itemKeys[y] and itemIds[y] are the parts before
     * and after '@' in its code.
     */
    private class StockGroupInfo {
        public String groupName;
        public String[] itemNames;
        public String[] itemIds;
        public String[] itemKeys;
    }

    /**
     * Text-mode child click: maps the clicked (group, child) position straight into that group's
     * arrays and dispatches the result to mainHost.
     */
    private class ChooseStockChildClickListener implements ExpandableListView.OnChildClickListener {
        private ArrayList<StockGroupInfo> stockGroups;

        public ChooseStockChildClickListener(ArrayList<StockGroupInfo> groups) {
            this.stockGroups = groups;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    final int groupPosition, int childPosition, long id) {

            boolean isNativeMode = ACCInfo.getInstance().isOpenNativeSmart();
            StockGroupInfo stockInfo = this.stockGroups.get(groupPosition);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            // Native mode sends NativeSmartChooseStock with functionTag SmartChooseStock. Web mode
            // sends WebAfterView with functionItem and eventFrom. functionID and functionName are
            // sent in both modes.
            if(true == isNativeMode){
                bundle.putString("FunctionEvent", "NativeSmartChooseStock");
            }
            else{
                bundle.putString("FunctionEvent", "WebAfterView");
            }

            Bundle tmpBundle = new Bundle();

            tmpBundle.putString("functionID", stockInfo.itemIds[childPosition]);
            tmpBundle.putString("functionName", stockInfo.itemNames[childPosition]);
            if(isNativeMode){
                tmpBundle.putString("functionTag", "SmartChooseStock");
            }
            else {
                tmpBundle.putString("functionItem", stockInfo.itemKeys[childPosition]);
                tmpBundle.putString("eventFrom", "FBSSmartChooseStock");
            }

            bundle.putBundle("Config", tmpBundle);

            mainHost.onSaveArgs(bundle);

            // Returning false reports the click as not handled, which leaves the list's default
            // handling in place.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Empties the bitmap cache when the fragment is destroyed. imageCache stays null unless
        // image mode was on in onCreate, hence the null check.
        if (imageCache != null) {
            imageCache.evictAll();
        }
    }
}
