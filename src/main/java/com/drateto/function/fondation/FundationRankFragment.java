/*
 * Fetches a ranked fund list from the server in one request, splits it into six period lists, and
 * shows each list in a tab of a ViewPager whose pages are FundationListFragment instances.
 * requestRankData sends the query; its listener parses the JSON, fills the six lists by each
 * item's t value, then posts message 0 to the handler, which builds the RankPagerAdapter and wires
 * up the tabs. The handler also retries the request on message 1 when a reply has no JSON, and
 * shuts down on message -1 from onDestroyView. currentPage is shared by the page listener, the
 * adapter and updateTitle, which writes the action-bar title from countryType and the current
 * page.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import app.net.ConnectionListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class FundationRankFragment extends BaseFragment {
    private boolean useCustomActionBar;
    View rootView;
    DratetoTabLayout tabLayout;
    View slidingLine;
    DratetoViewPager viewPager;
    RankPagerAdapter pagerAdapter;

    /**
     * Pages read the six list fields at the moment getItem runs, so the adapter is only created by
     * the handler after a successful parse has filled them.
     */
    private class RankPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        String[] pageTitles;

        public RankPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
            pageTitles = new String[]{"一個月", "三個月", "六個月", "一年", "二年", "三年"};
        }

        /**
         * Looks up an existing page by the tag format FragmentPagerAdapter gives its fragments,
         * "android:switcher:" plus a view id plus ":" plus the position; findFragmentByTag returns
         * null when no fragment carries that tag.
         */
        public BaseFragment getPageFragment(int position) {
            int tabId = IdRes.stock_detail_frame_view_page;
            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + tabId + ":" + position);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            ArrayList<String[]> data = null;
            updateTitle();
            switch (position) {
                case 0: {
                    data = oneMonthList;
                    break;
                }
                case 1: {
                    data = threeMonthList;
                    break;
                }
                case 2: {
                    data = sixMonthList;
                    break;
                }
                case 3: {
                    data = oneYearList;
                    break;
                }
                case 4: {
                    data = twoYearList;
                    break;
                }
                case 5: {
                    data = threeYearList;
                    break;
                }
                default: {
                    data = null;
                }
            }
            FundationListFragment fragment = new FundationListFragment();
            fragment.setData(data);
            fragment.setCallback(new FundationListFragment.DataReadyCallback() {
                @Override
                public void onDataReady() {
                    updateTitle();
                }
            });
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("IsFirst", true);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "" + pageTitles[position];
        }
    }

    TextView titleText;
    ImageView moreImage;
    /**
     * Each list stays null until a reply has been parsed; onServerInfo treats any null list as
     * data still missing.
     */
    ArrayList<String[]> oneMonthList;
    ArrayList<String[]> threeMonthList;
    ArrayList<String[]> sixMonthList;
    ArrayList<String[]> oneYearList;
    ArrayList<String[]> twoYearList;
    ArrayList<String[]> threeYearList;
    ArrayList<String[]> resultList;
    /**
     * pageScrolling marks a page selection that arrived mid-scroll and is waiting for the pager to
     * go idle; loading stops onServerInfo from starting a second request while one is in flight.
     */
    private boolean pageScrolling = false;
    private boolean smoothScroll = false;
    private boolean refreshOnScroll = false;
    private boolean loading = false;
    /**
     * Goes to the menu when the back stack is empty or the page arguments mark this as the first
     * view; otherwise pops the back stack.
     */
    private void goBack() {
        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle extra = new Bundle();
            extra.putBoolean("Back", false);
            switchFunction("Menu", extra);
        }
        else if (getPageArgs().getBoolean("firstView", false)) {
            Bundle extra = new Bundle();
            extra.putBoolean("Back", false);
            switchFunction("Menu", extra);
        }
        else {
            this.getFragmentManager().popBackStack();
        }
    }

    private int currentPage = 0;

    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * On status 0, a new request starts only if some list is still missing and none is in flight;
     * pending handler messages are cleared first so a queued retry (message 1) cannot start a
     * second request.
     */
    @Override
    protected void onServerInfo(ServerInfo serverInfo) {
        super.onServerInfo(serverInfo);
        if (serverInfo.status == 0) {
            if (oneMonthList == null || threeMonthList == null || sixMonthList == null || oneYearList == null || twoYearList == null ||threeYearList == null) {
                if (!loading) {
                    handler.removeCallbacksAndMessages(null);
                    requestRankData();
                }
            }
        }
    }
    /**
     * Message codes: 1 re-sends the request, 0 builds the pager, -1 clears the queue and dismisses
     * the dialog. Once isDestroyed is set, only -1 is still handled. The no-argument constructor
     * binds the handler to the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isDestroyed && msg.what != -1) {
                return;
            }
            if (msg.what == 1) {
                requestRankData();
            }
            else if (msg.what == 0) {
                // A new adapter is built each time message 0 arrives, so pages are recreated with
                // the freshly parsed lists.
                pagerAdapter = new RankPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabTextSize(DisplayUtil.dpToPx(context, 10));
                // currentPage comes from the RankPageNum argument; ViewPager clamps the item
                // itself, and the clamp below corrects currentPage for updateTabIcons and the
                // title, e.g. RankPageNum 9 with 6 tabs becomes 5.
                viewPager.setCurrentItem(currentPage, false);
                if (currentPage > tabLayout.getTabCount() - 1) {
                    currentPage = tabLayout.getTabCount() - 1;
                }

                tabLayout.updateTabIcons(currentPage, smoothScroll);
                // The listener is added after setCurrentItem, so the initial selection does not
                // run through onPageSelected.
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
            else if (msg.what == -1) {
                handler.removeCallbacksAndMessages(null);
                host.dismissProgressDialog();
            }
        }
    };
    /**
     * Marks a request in flight, shows the progress dialog and sends an AFRank query with the
     * country type and pagecnts "0"; every outcome of the listener resets loading.
     */
    public void requestRankData() {
        loading = true;
        host.showProgressDialog();
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        HashMap<String,String> parameter = new HashMap<>();
        parameter.put("ctype", String.valueOf(countryType));
        parameter.put("pagecnts", "0");
        String query = RequestBuilder.buildParams("AFRank", parameter, false);
        publishTelegram.send(
                "S", query, new ConnectionListener() {
                    @Override
                    public void onTimeout() {
                        loading = false;
                        host.dismissProgressDialog();
                        if (isDestroyed)
                            return;

                        ToastUtil.show(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }

                    @Override
                    public void onResponse(TelegramResponse response) {
                        loading = false;
                        if(response.isSuccess()) {
                            // resultList is reset on every successful reply, before the JSON is
                            // checked.
                            QuoteEvent quoteEvent = ParserTelegram.parse(response.content);
                            resultList = new ArrayList<>();

                            String jsonText = quoteEvent.json;

                            // A reply without JSON schedules message 1 after 500 ms, which calls
                            // requestRankData again; the lists keep their previous values until
                            // then.
                            if (jsonText == null) {
                                handler.sendEmptyMessageDelayed(1, 500);
                                return;
                            }


                            // Expects an object with a root object holding an item array; a
                            // different shape makes Gson throw here.
                            JsonArray jsonArray = JsonParser.parseString(jsonText).getAsJsonObject().getAsJsonObject("root").getAsJsonArray("item");

                            // All six lists are replaced together, so no tab mixes rows from two
                            // replies.
                            oneMonthList = new ArrayList<>();
                            threeMonthList = new ArrayList<>();
                            sixMonthList = new ArrayList<>();
                            oneYearList = new ArrayList<>();
                            twoYearList = new ArrayList<>();
                            threeYearList = new ArrayList<>();

                            for (int index = 0; index < jsonArray.size(); index++) {
                                // Slot order is idx, stk, n, c1, c2, c3; FundationListFragment
                                // reads slots 1 to 5 as code, name, value, change rate and date.
                                String[] itemData = new String[6];
                                JsonObject item = jsonArray.get(index).getAsJsonObject();
                                itemData[0] = item.get("idx").getAsString();
                                itemData[1] = item.get("stk").getAsString();
                                itemData[2] = item.get("n").getAsString();
                                itemData[3] = item.get("c1").getAsString();
                                itemData[4] = item.get("c2").getAsString();
                                itemData[5] = item.get("c3").getAsString();

                                // t from 1 to 6 picks the list in tab order, e.g. t 4 goes to
                                // oneYearList and appears on tab index 3; any other t value is
                                // dropped.
                                switch (item.get("t").getAsInt()) {
                                    case 1: {
                                        oneMonthList.add(itemData);
                                        break;
                                    }
                                    case 2: {
                                        threeMonthList.add(itemData);
                                        break;
                                    }
                                    case 3: {
                                        sixMonthList.add(itemData);
                                        break;
                                    }
                                    case 4: {
                                        oneYearList.add(itemData);
                                        break;
                                    }
                                    case 5: {
                                        twoYearList.add(itemData);
                                        break;
                                    }
                                    case 6: {
                                        threeYearList.add(itemData);
                                        break;
                                    }
                                    default: {
                                        // do nothing
                                    }
                                }
                            }

                            handler.sendEmptyMessage(0);
                            host.dismissProgressDialog();
                            return;
                        }
                        // A failed reply shows "(resultCode,errorCode) message" and leaves the
                        // lists as they were.
                        ToastUtil.show(context, "(" + response.resultCode + "," + response.errorCode + ")" + " " + response.message);
                        host.dismissProgressDialog();
                    }
                });
    }
    int countryType = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // getInt returns 0 for a missing key, so without these arguments the country type is 0
            // and the first tab is shown.
            this.countryType = this.getArguments().getInt("CountryType");
            this.currentPage = this.getArguments().getInt("RankPageNum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        useCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // The lists are cleared whenever the view is rebuilt, so onServerInfo treats the data as
        // missing until the new request completes.
        oneMonthList = null;
        threeMonthList = null;
        sixMonthList = null;
        oneYearList = null;
        twoYearList = null;
        threeYearList = null;


        View actionBarView = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);

        ImageView titleImage = actionBarView.findViewById(IdRes.title_img);
        ((ConstraintLayout.LayoutParams) titleImage.getLayoutParams()).setMargins(0, DisplayUtil.dpToPxInt(context, 5), 0, DisplayUtil.dpToPxInt(context, 5));
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        titleText = actionBarView.findViewById(IdRes.title_txt);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxInt(context, 15));
        titleText.setTextColor(Color.parseColor("#0992D9"));

        moreImage = actionBarView.findViewById(IdRes.shape);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) moreImage.getLayoutParams();
        layoutParams.height = DisplayUtil.dpToPxInt(context, 12);
        layoutParams.leftMargin = DisplayUtil.dpToPxInt(context, 4);
        moreImage.setImageDrawable(context.getResources().getDrawable(DrawableRes.btn_more_up_pressed));
        // Tapping the title toggles the tab strip and its line together, switching the title
        // colour and the arrow icon to match the new state.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabLayout.getVisibility() == View.VISIBLE) {
                    tabLayout.setVisibility(View.GONE);
                    slidingLine.setVisibility(View.GONE);
                    titleText.setTextColor(Color.WHITE);
                    moreImage.setImageDrawable(context.getResources().getDrawable(DrawableRes.btn_more_down_normal));
                }
                else {
                    tabLayout.setVisibility(View.VISIBLE);
                    slidingLine.setVisibility(View.VISIBLE);
                    titleText.setTextColor(Color.parseColor("#0992D9"));
                    moreImage.setImageDrawable(context.getResources().getDrawable(DrawableRes.btn_more_up_pressed));
                }
            }
        };
        (actionBarView.findViewById(IdRes.titleView)).setOnClickListener(onClickListener);
        getActionBar().setCustomView(actionBarView);
        rootView = inflater.inflate(LayoutRes.fondation_query_rank_layout, container, false);
        tabLayout = rootView.findViewById(IdRes.tab_layout);
        viewPager = rootView.findViewById(IdRes.viewPage);
        slidingLine = rootView.findViewById(IdRes.slidingUpTabLine);
        // A request is sent for every new view, since the lists were just reset to null.
        requestRankData();

        return rootView;
    }
    /**
     * countryType 1 selects one prefix and any other value the other; the suffix follows
     * pageTitles, e.g. countryType 1 and currentPage 3 give "國內基金 - 一年". A page outside 0 to 5
     * leaves only the prefix and dash.
     */
    private void updateTitle() {
        String titleStr = (countryType == 1 ? "國內" : "國外") + "基金 - ";
        switch (currentPage) {
            case 0: {
                titleStr += "一個月";
                break;
            }
            case 1: {
                titleStr += "三個月";
                break;
            }
            case 2: {
                titleStr += "六個月";
                break;
            }
            case 3: {
                titleStr += "一年";
                break;
            }
            case 4: {
                titleStr += "二年";
                break;
            }
            case 5: {
                titleStr += "三年";
                break;
            }
            default: {
                // do nothing
            }
        }

        titleText.setText(titleStr);
    }
    /**
     * Page updates wait for the pager to settle: a selection made during a drag only records the
     * position and sets pageScrolling, and the later idle state applies the title and tab icons. A
     * selection that arrives while already idle is applied at once.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            pageScrolling = true;
            currentPage = position;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                pageScrolling = false;
                if (refreshOnScroll) {
                    pagerAdapter.getPageFragment(currentPage);
                }
                updateTitle();
                tabLayout.updateTabIcons(currentPage, smoothScroll);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE && pageScrolling) {
                pageScrolling = false;
                if (refreshOnScroll)
                    pagerAdapter.getPageFragment(currentPage);
                updateTitle();
                tabLayout.updateTabIcons(currentPage, smoothScroll);
            }
        }
    };
    /**
     * Message -1 is the only one that passes the isDestroyed check, so it still clears pending
     * retries and dismisses the dialog after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null)
            handler.sendEmptyMessage(-1);
    }
}
