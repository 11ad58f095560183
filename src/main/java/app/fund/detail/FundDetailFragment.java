/*
 * Shows one fund's detail screen: a custom action bar, a header with name, date, price, price type
 * and change, and a five-tab pager of sub-fragments for the same stockCode. onCreateView builds
 * the views and ends by calling the inherited sendRequest. parseQuote turns the quote JSON into a
 * six-string array and posts it to the inherited handler. handleMessage then either retries an
 * empty quote or fills the header, and only after that attaches the pager. The add button asks for
 * confirmation, appends stockCode to the comma-separated watchlist, sends it with ApiClient
 * request 154 and stores it locally on success; the "braum" socket is connected while the view is
 * created and removed in onDestroyView.
 */
package app.fund.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.plugin.ServiceLocator;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.fondation.FondationTouchHelper;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.TelegramResponse;

import storage.PreferenceStore;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.request.ApiClient;

/**
 * Relies on stockCode, context, handler, retryCount, extras and isStopped inherited from
 * BaseStockFragment.
 */
public class FundDetailFragment extends BaseStockFragment {
    private View detailView;
    private TextView titleText;
    private TextView priceText;
    private TextView percentText;
    private TextView priceTypeText;
    private TextView dateText;
    private ImageView addImage;
    private DratetoTabLayout tabLayout;
    private DratetoViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;

    /**
     * pendingTabRefresh marks a page selection that arrived mid-scroll so the tab icons can be
     * refreshed once the scroll state returns to idle; smoothScroll is passed unchanged to each
     * updateTabIcons call.
     */
    private boolean pendingTabRefresh = false;
    private boolean smoothScroll = false;
    /**
     * currentPage is reused by handleMessage to reselect the same tab each time a quote message
     * rebuilds the pager; scrollState mirrors the pager's last reported state.
     */
    private int currentPage = 0;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * True from the confirm click until the add finishes; each exit of the add flow (duplicate,
     * socket not connected, server response, failure) clears it so the button works again.
     */
    private boolean isAdding = false;

    @Override
    String getStatsKey() {
        return "AFData";
    }

    @Override
    String getPageType() {
        return "1";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code under "Stk" becomes stockCode; with no arguments stockCode keeps whatever value
        // the base class gave it.
        if (getArguments() != null) {
            stockCode = getArguments().getString("Stk");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Makes sure the "braum" socket is up, since addToCustomList only sends while that socket
        // reports connected.
        NetworkManager manager = NetworkManager.getInstance();
        if (!manager.isSocketConnected("braum")) {
            manager.connectServer("braum");
        }
        //ActionBar
        View actionBarView = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);
        // The title image acts as the back button and gets 5dp top and bottom margins.
        ImageView titleImage = actionBarView.findViewById(IdRes2.title_img);
        ConstraintLayout.LayoutParams imgTitleLayoutParams = (ConstraintLayout.LayoutParams) titleImage.getLayoutParams();
        imgTitleLayoutParams.setMargins(0, DisplayUtil.dpToPxInt(context, 5), 0, DisplayUtil.dpToPxInt(context, 5));
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        titleText = actionBarView.findViewById(IdRes2.title_txt);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxInt(context, 15));
        titleText.setText("--");
        actionBarView.findViewById(IdRes2.shape).setVisibility(View.GONE);
        getCustomActionBar().setCustomView(actionBarView);

        //DetailView
        detailView = inflater.inflate(LayoutRes.fundation_item_detail_frame, container, false);
        ConstraintLayout.LayoutParams leftLayoutParams = (ConstraintLayout.LayoutParams) ((LinearLayout) detailView.findViewById(IdRes2.title_left)).getLayoutParams();
        leftLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 2);

        ConstraintLayout.LayoutParams rightLayoutParams = (ConstraintLayout.LayoutParams) ((LinearLayout) detailView.findViewById(IdRes2.title_right)).getLayoutParams();
        rightLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 8);
        rightLayoutParams.topMargin = DisplayUtil.dpToPx(context, 6);

        priceText = detailView.findViewById(IdRes2.price);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 21));
        priceText.setPadding(0, DisplayUtil.dpToPx(context, 2), 0, 0);
        percentText = detailView.findViewById(IdRes2.price_percent);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 14));
        priceTypeText = detailView.findViewById(IdRes2.priceType);
        priceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));
        dateText = detailView.findViewById(IdRes2.date);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));
        addImage = detailView.findViewById(IdRes2.add_img);
        ConstraintLayout.LayoutParams addImageLayoutParams = (ConstraintLayout.LayoutParams) addImage.getLayoutParams();
        addImageLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 15);
        addImageLayoutParams.width = DisplayUtil.dpToPxInt(context, 20);
        addImageLayoutParams.height = DisplayUtil.dpToPxInt(context, 20);



        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免狂點連新增多次
                if (isAdding)
                    return;
                // The dialog is pinned near the top with a y offset of 27% of screen height, e.g.
                // a 2000px screen gives y = 540, and touching outside does not close it.
                final FondationTouchHelper.FondationDialog dialog = new FondationTouchHelper.FondationDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.gravity = Gravity.TOP;
                params.y = (int) (DisplayUtil.getScreenHeight(context) * 0.27);
                dialog.setMessage("是否新增此檔基金至自選?");
                dialog.setButtonTextColor(1, Color.parseColor("#1C94C4"));
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isAdding is set only on confirm, not when the dialog opens, so
                        // cancelling leaves the button usable.
                        isAdding = true;
                        String fondationList = FondationTouchHelper.getFondationList(context);

                        // The stored list is comma-separated; an empty list splits to a single
                        // empty string, e.g. "" gives [""], while "A,B" gives ["A","B"].
                        String[] codesNew = fondationList.split(",");
                        List<String> strList = Arrays.asList(codesNew);
                        // Exact-match duplicate check; a duplicate only shows a toast and sends
                        // nothing.
                        if (strList.contains(stockCode)) {
                            ToastUtil.show(context, "自選已有該商品");
                            isAdding = false;
                        } else {
                            if (codesNew.length == 1 && codesNew[0].equals("")) {
                                codesNew[0] = stockCode; //當本來清單沒東西時，覆蓋掉陣列長度 1 的空白字串
                            } else {
                                // Worked case: ["A","B"] with stockCode "C" becomes ["A","B","C"],
                                // so the new code is always last, which the success callback
                                // relies on.
                                int newlength = codesNew.length + 1;
                                String[] extended = new String[newlength];
                                for (int i = 0; i < extended.length; i++) {
                                    if (i != codesNew.length) {
                                        extended[i] = codesNew[i]; //從原本的陣列抓值，補到空出做新值的陣列
                                    } else {
                                        extended[i] = stockCode; //抓新的股號，最後補上使用者的股票
                                    }
                                }
                                codesNew = extended;
                            }
                            // The store is loaded here and handed on so the success callback can
                            // write the updated list into it.
                            PreferenceStore preferenceStore = new PreferenceStore(context);
                            preferenceStore.load();
                            addToCustomList(codesNew, fondationList, preferenceStore);
                        }
                        // The dialog closes right away; the network request and its toast finish
                        // afterwards.
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        //TabLayout
        tabLayout = detailView.findViewById(IdRes2.tab_layout);
        tabLayout.setTabTextSize(DisplayUtil.dpToPx(context, 14));

        //ViewPager
        viewPager = detailView.findViewById(IdRes2.viewPage);
        // The adapter is built here but only attached to the pager in handleMessage once a quote
        // arrives, so tabs appear after the header is filled.
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);

        // Called last so every view field is assigned before a quote message can update them.
        sendRequest();

        return detailView;
    }

    // Refreshes the tab highlight once the pager has settled on a page
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A selection during a drag or settle is only marked pending; icons update at once
            // only when the pager is already idle.
            pendingTabRefresh = true;
            currentPage = position;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                pendingTabRefresh = false;
                tabLayout.updateTabIcons(currentPage, smoothScroll);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On returning to idle, a deferred selection is applied once and the flag cleared, so
            // each settled page causes one icon refresh.
            scrollState = state;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                if (pendingTabRefresh) {
                    pendingTabRefresh = false;
                    tabLayout.updateTabIcons(currentPage, smoothScroll);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the "braum" socket opened in onCreateView when the view goes away.
        NetworkManager manager = NetworkManager.getInstance();
        if (manager.hasSocket("braum")) {
            manager.removeSocket("braum");
        }
    }

    @Override
    void parseQuote(QuoteEvent event) {
        String data = event.data;
        // A null payload schedules a what=0 message after 500 ms, which handleMessage treats as a
        // retry.
        if (data == null) {
            handler.sendEmptyMessageDelayed(0, 500);
        } else {
            // Expects a top-level "root" object; n, t, d, m, chg and chgp become info[0] to
            // info[5] in that order, with "--" for any missing key.
            JsonObject rootObj = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("root");
            Message message = new Message();
            message.what = 1;
            // t has its dashes turned into slashes, e.g. "YYYY-MM-DD" shows as "YYYY/MM/DD".
            String[] fields = new String[]{rootObj.get("n") == null ? "--" : rootObj.get("n").getAsString(),
                    rootObj.get("t") == null ? "--" : rootObj.get("t").getAsString().replaceAll("-", "/"),
                    rootObj.get("d") == null ? "--" : rootObj.get("d").getAsString(),
                    rootObj.get("m") == null ? "--" : rootObj.get("m").getAsString(),
                    rootObj.get("chg") == null ? "--" : rootObj.get("chg").getAsString(),
                    rootObj.get("chgp") == null ? "--" : rootObj.get("chgp").getAsString()};
            message.obj = fields;
            handler.sendMessage(message);
        }
    }

    @Override
    void handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // Sends a fresh request while retryCount is below 5, then hands off to
                // onRetryLimitReached.
                if (retryCount < 5) {
                    sendRequest();
                    retryCount++;
                } else {
                    onRetryLimitReached();
                }
                break;
            case 1:
                String[] info = (String[]) msg.obj;

                titleText.setText(info[0]);

                // 日期
                dateText.setText("日期: " + info[1]);

                // 現價
                priceText.setText(info[2]);

                // 類型
                priceTypeText.setText(info[3]);

                //漲跌喊價、百分比
                String percentText = "";
                // chg picks the arrow and color: positive gives "▲" and red, negative "▼" and
                // green, zero "●" and yellow, missing "--" and white. Both numbers show without
                // sign, e.g. chg "-0.35", chgp "-1.20" gives "▼ 0.35(1.20%)" in green.
                if (info[4].equals("--")) {
                    percentText += "-- ";
                    setPriceColor(Color.WHITE);
                } else {
                    if (Float.valueOf(info[4]) > 0) {
                        percentText += "▲ ";
                        setPriceColor(Color.RED);
                    } else if (Float.valueOf(info[4]) < 0) {
                        percentText += "▼ ";
                        setPriceColor(Color.GREEN);
                    } else {
                        percentText += "● ";
                        setPriceColor(Color.YELLOW);
                    }
                    BigDecimal chg = new BigDecimal(info[4]);
                    // A missing chgp still shows "--" inside the parentheses, e.g. "▲ 0.35(--%)".
                    String chgp = info[5].equals("--") ? "--" : new BigDecimal(info[5]).abs().toString();

                    percentText += "" + (chg.abs()) + "(" + chgp + "%)";
                }
                // The local string shadows the field, so this. is needed to reach the TextView.
                this.percentText.setText(percentText);

                // Runs on each quote message, attaching the adapter and tabs and reselecting
                // currentPage without animation.
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setCurrentItem(currentPage, false);

                // Clamps currentPage to the last tab index before updating icons, e.g. with 5 tabs
                // any value above 4 becomes 4.
                if (currentPage > tabLayout.getTabCount() - 1) {
                    currentPage = tabLayout.getTabCount() - 1;
                }
                tabLayout.updateTabIcons(currentPage, smoothScroll);
                viewPager.addOnPageChangeListener(pageChangeListener);
                break;
        }
    }

    /**
     * With an empty back stack, or when extras has firstView true, it switches to "Menu" with
     * Back=false; otherwise it pops the previous fragment.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchPage("Menu", bundle);
        } else{
            if (extras.getBoolean("firstView",false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                switchPage("Menu",bundle);
            }
            else
                getFragmentManager().popBackStack();
        }
    }

    /**
     * Price and change text always share one color.
     */
    private void setPriceColor(int color) {
        priceText.setTextColor(color);
        percentText.setTextColor(color);
    }

    private class DetailPagerAdapter extends FragmentPagerAdapter {
        /**
         * The five titles fix getCount; positions 0 and 1 both build a TrendFragment, given type 1
         * and 2 via position + 1.
         */
        String[] titles = new String[]{"走勢", "績效", "基本", "持股", "配息"};
        private FragmentManager fragmentManager;

        public DetailPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            BaseStockFragment fragment = switch (position) {
                case 0, 1 -> {
                    TrendFragment trendFragment = new TrendFragment();
                    trendFragment.setType(position + 1);
                    yield trendFragment;
                }
                case 2 -> new BasicInfoFragment();
                case 3 -> new HoldingFragment();
                case 4 -> new DividendFragment();
                default -> null;
            };

            // Each tab gets the same stockCode and arguments Composite=true and IsFirst=true.
            fragment.setStockCode(stockCode);

            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("IsFirst", true);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pads each title with one ideographic space on each side.
            return "　" + titles[position] + "　";
        }
    }
    /**
     * codes is the full new list sent to the server and addList the list string before the add;
     * when the "braum" socket is not connected nothing is sent and isAdding is just cleared.
     */
    private void addToCustomList(final String[] codes, final String addList, final PreferenceStore preferenceStore) {
        if (NetworkManager.getInstance().isSocketConnected("braum")) {

            // A single null entry, which occurs when the list was empty and stockCode was null, is
            // sent as an empty string instead.
            if (codes.length == 1 && codes[0] == null) {
                codes[0] = "";
            }

            JSONObject jsonObject = new JSONObject();
            // The request body is {"list": [codes...]}.
            JSONArray array = new JSONArray(Arrays.asList(codes));

            try {
                jsonObject.put("list", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient.request(154, jsonObject, ApiClient.getDefaultConfig(), new ConnectionListener() {
                @Override
                public void onResponse(TelegramResponse response) {
                    String json = response.content;
                    JsonObject result = JsonParser.parseString(json).getAsJsonObject();
                    String responseCode = result.get("code") == null ? null : result.get("code").getAsString();
                    // Only response code "00000" updates local storage and shows the success
                    // toast; any other code just clears isAdding.
                    if (responseCode != null && responseCode.equals("00000")){
                        String accountId = ServiceLocator.pluginApi.getUserId();
                        // Storage key is the user id plus "_FondationList". A one-element list is
                        // stored as that code; otherwise the new last code is appended to addList,
                        // e.g. "A,B" becomes "A,B,C", and a blank addList stores just the new
                        // code.
                        if (codes.length == 1) {
                            preferenceStore.putString(accountId + "_FondationList", codes[0]);
                        } else {
                            String list = addList;
                            if (list.trim().length() != 0)
                                list += "," + codes[codes.length - 1];
                            else
                                list = codes[codes.length - 1];

                            preferenceStore.putString(accountId + "_FondationList", list);
                        }
                        ToastUtil.show(context, "新增自選完成!");
                    }
                    String message = result.get("message") == null ? null : result.get("message").getAsString();
                    isAdding = false;
                }

                @Override
                public void onFailure() {
                    isAdding = false;
                    // The failure toast is skipped once the fragment is stopped, but isAdding is
                    // still cleared.
                    if (!isStopped)
                        ToastUtil.show(context, "無法連接伺服器");
                }
            });
        } else {
            isAdding = false;
        }
    }
}
