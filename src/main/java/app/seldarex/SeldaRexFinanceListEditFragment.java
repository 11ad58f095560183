/*
 * Builds a screen with one tab per enabled finance-list market. onCreate reads an optional market
 * argument and builds an ordered market-to-title map from the flags in Properties. onCreateView
 * then makes one page view per map entry, hands the pages and titles to MarketPagerAdapter and
 * selects the tab for the requested market. The map, the pages list and the adapter's titles array
 * share one order, so a tab position indexes all three. Leaving a tab by clicking another releases
 * that page, and the back arrow or back key releases every page before popping the back stack.
 */
package app.seldarex;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import storage.PreferenceStore;
import app.resource.LayoutResources;
import app.resource.ViewIds;
import app.seldarex.data.SeldaRexDataProvider;
import app.seldarex.page.OverseasFuturesPage;
import app.seldarex.page.SeldaRexPage;
import app.seldarex.page.StockSeldaRexPage;
import app.seldarex.page.TwFuturesPage;
import app.seldarex.page.TwOptionsPage;
import util.Logger;

import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeldaRexFinanceListEditFragment extends BaseTradeFragment
implements PagerSlidingTabStrip.OnTabClickListener,ViewPager.OnPageChangeListener{

    /**
     * Preference key under which selectPage records the last selected tab index.
     */
    private static final String KEY_TABINDEX = "FinanceListEditTabIndex";
    // tab - viewpager
    private ViewPager viewPager;
    // tab - market
    private LinkedHashMap<SeldaRexMarket, String> marketTitles;
    /**
     * Read from the "marketType" argument in onCreate, and findSelectedIndex turns it into a tab
     * position.
     */
    private SeldaRexMarket marketType;    // null-not specified
    private View rootView;
    private View actionbarView;

    private MarketPagerAdapter pagerAdapter;
    /**
     * Built in onCreateView in marketTitles order, so pages.get(i) is the page of tab i, and the
     * adapter reads this same list.
     */
    private ArrayList<SeldaRexPage> pages;

    /**
     * Counts map entries up to the one keyed by marketType, comparing by identity as enum
     * constants allow. With STOCK, TW_FUTURES and TW_OPTIONS enabled and marketType TW_OPTIONS, it
     * returns 2. If marketType has no tab, the loop runs to the end and returns the number of
     * tabs.
     */
    private int findSelectedIndex() {
        int index = 0;  // default is first tab
        if (marketType == null) {
            return index;
        }
        for (Map.Entry<SeldaRexMarket, String> entry : marketTitles.entrySet()) {
            if (entry.getKey() == marketType) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * A market gets a tab only when its flag bit is set in seldaRexMarkets. The insertion order
     * here fixes the tab order, and pages and titles are indexed by that same order.
     */
    private void loadMarkets() {
        marketTitles = new LinkedHashMap<>();
        // Bit set of enabled markets, tested against each market's flag below. If no flag matches,
        // the map stays empty and the pager gets no pages.
        final int OR = Properties.getInstance().seldaRexMarkets;
        if ((SeldaRexMarket.STOCK.getFlag() & OR) > 0) {
            marketTitles.put(SeldaRexMarket.STOCK, "證券");
        }
        if ((SeldaRexMarket.TW_FUTURES.getFlag() & OR) > 0) {
            marketTitles.put(SeldaRexMarket.TW_FUTURES, "期貨");
        }
        if ((SeldaRexMarket.TW_OPTIONS.getFlag() & OR) > 0) {
            marketTitles.put(SeldaRexMarket.TW_OPTIONS, "選擇權");
        }
        if ((SeldaRexMarket.OSTOCK.getFlag() & OR) > 0) {
            marketTitles.put(SeldaRexMarket.OSTOCK, "複委託");
        }
        if ((SeldaRexMarket.OVERSEAS_FUTURES.getFlag() & OR) > 0) {
            marketTitles.put(SeldaRexMarket.OVERSEAS_FUTURES, "海期");
        }
    }

    // Custom ActionBar
    private void initActionBarViews() {
        // The back arrow goes through closeFragment, as the back key does, so pages are released
        // before leaving.
        ImageView backImageView = actionbarView.findViewById(ViewIds.iv_order_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // Hides the right button, the account title and the multi-account icon, leaving only the
        // back arrow and the function title.
        actionbarView.findViewById(ViewIds.btn_layout_right).setVisibility(View.GONE);
        actionbarView.findViewById(ViewIds.tv_account_title).setVisibility(View.GONE);
        actionbarView.findViewById(ViewIds.ic_multi_account).setVisibility(View.GONE);

        TextView functionTitleTV = actionbarView.findViewById(ViewIds.tv_function_title);
        functionTitleTV.setText("自訂列表清單");
    }
    private ActionBar createActionBar(LayoutInflater inflater, ViewGroup container) {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        // The custom view is kept in a field because initActionBarViews looks up its children, so
        // it must be assigned before that call.
        this.actionbarView = createActionBarView(inflater, container);
        actionBar.setCustomView(this.actionbarView);
        initActionBarViews();

        return actionBar;
    }
    /**
     * Pages are released before the back stack is popped, so every page gets release, not just the
     * visible one.
     */
    private void closeFragment() {
        releasePages();
        getFragmentManager().popBackStack();
    }
    private void releasePages() {
        for (SeldaRexPage page:pages) {
            page.release();
        }
    }
    /**
     * Moves the pager first and then persists the index; each call opens a new PreferenceStore.
     */
    private void selectPage(int index) {
        viewPager.setCurrentItem(index);

        // remember the selected tab
        PreferenceStore settings = new PreferenceStore(getContext());
        settings.open();
        settings.putInt(KEY_TABINDEX, index);
    }

    private SeldaRexPage createPage(SeldaRexMarket mt) {
        // Data is loaded for the broker of the first user in UserGroup, whichever market is asked
        // for.
        String broker = UserGroup.getInstance().getUser(0).getBrokerId();
        SeldaRexDataProvider.Data dataObj =
                SeldaRexDataProvider.create(getContext(), broker, mt);
        SeldaRexPage page = null;
        // Each of the five markets that loadMarkets can add has a case here. OSTOCK uses the base
        // SeldaRexPage, and any market without a case would return null.
        switch (mt) {
            case STOCK: page = new StockSeldaRexPage(getContext(), dataObj, mt); break;
            case TW_FUTURES: page = new TwFuturesPage(getContext(), dataObj, mt); break;
            case TW_OPTIONS: page = new TwOptionsPage(getContext(), dataObj, mt); break;
            case OSTOCK: page = new SeldaRexPage(getContext(), dataObj, mt); break;
            case OVERSEAS_FUTURES: page = new OverseasFuturesPage(getContext(), dataObj, mt); break;
        }
        return page;
    }

    /**
     * Adapts the prebuilt page views to the ViewPager. It creates no pages itself; it only adds
     * them to and removes them from the container.
     */
    class MarketPagerAdapter extends PagerAdapter {

        private Context context;
        private Map<SeldaRexMarket, String> marketTitles;
        private String[] titles;
        private List<SeldaRexPage> pages;

        public MarketPagerAdapter(Context context,
                                  Map<SeldaRexMarket, String> marketTitles,
                                  List<SeldaRexPage> pages) {
            this.context = context;
            this.marketTitles = marketTitles;
            this.pages = pages;
            // Titles are copied into an array in map iteration order, so getPageTitle can look
            // them up by position.
            titles = new String[marketTitles.size()];

            int index = 0;
            for (Map.Entry<SeldaRexMarket, String> entry : marketTitles.entrySet()) {
                titles[index++] = entry.getValue();
            }
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return v == obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles == null ? null : titles[position];
        }

        @Override
        public int getCount() {
            // The count comes from pages while the titles come from the map. Both are built from
            // the same map, so their lengths agree.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj){
            // Only detaches the view; the page object stays in the list and is reused when its
            // position is instantiated again.
            container.removeView(pages.get(position));
        }
    }

    @Override
    public void onTabClick(int index) {
        // The page being left is released before the clicked one is shown.
        if (index != viewPager.getCurrentItem()) {
            // Only tab clicks release the page being left; a swipe reaches onPageSelected, which
            // just logs.
            pages.get(viewPager.getCurrentItem()).release();
        }
        selectPage(index);
    }

    // === Override Methods ===
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Argument - marketType
        if (getArguments() != null) {
            // Read before loadMarkets, though findSelectedIndex uses it only later, in
            // onCreateView.
            this.marketType = getArguments().getParcelable("marketType");
        }
        loadMarkets();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // actionBar is a field inherited from BaseTradeFragment.
        actionBar = createActionBar(inflater, container);
        rootView = inflater.inflate(LayoutResources.seldarex_financelist_edit, container, false);

        viewPager = (ViewPager)rootView.findViewById(ViewIds.viewpager);

        pages = new ArrayList<>();
        // Creates one page per enabled market, eagerly and in tab order, before the adapter is
        // made.
        for (Map.Entry<SeldaRexMarket, String> entry : marketTitles.entrySet()) {
            SeldaRexMarket mt = entry.getKey();
            SeldaRexPage page = createPage(mt);
            pages.add(page);
        }

        pagerAdapter = new MarketPagerAdapter(getContext(), this.marketTitles, this.pages);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = rootView.findViewById(ViewIds.tabs);
        tabs.setOnTabListener(this);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        PreferenceStore settings = new PreferenceStore(getContext());
        settings.open();
        // The starting tab comes from the marketType argument, defaulting to the first tab, and
        // selectPage then stores that index.
        int index = findSelectedIndex();
        selectPage(index);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key closes the fragment and consumes the event; other
        // keys and actions go to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeFragment();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.log("SeldaRexFinanceListEditFragment:onPageSelected("+position+")");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Protected so a subclass can inflate another layout. That layout must still contain the ids
     * initActionBarViews looks up, or those lookups return null.
     */
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.actionbar_seldarex, container, false);
    }
}
