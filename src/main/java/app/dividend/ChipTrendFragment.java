/*
 * Fetches chip trend data for one stock and shows it in one of two tabs: a trend tab with day,
 * week and month grids plus date arrows, or a strength tab with a single grid. Tab clicks, the
 * date arrows and reloadData all call requestChipTrend, which sends a query chosen by tabType and
 * routes the reply to dayCallback or weekCallback. Each callback parses the reply into dayData or
 * strengthData and posts message 0 to the handler, which reads tabType again and rebuilds the
 * visible views from the stored JSON. The date list and the selected date index are static, so
 * they are shared by every instance and survive until a different stock is set.
 */
package app.dividend;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import app.net.NetworkManager;
import app.net.TelegramCallback;
import app.net.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import app.request.RequestBuilder;
import storage.PreferenceStore;
import intent.ShapeFactory;
import chipview.StrengthItemView;
import chipview.TrendItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChipTrendFragment extends BaseStockFragment {
    /**
     * Also the prefix of the preference key that stores tabType, so changing this value makes the
     * stored tab choice read back as the default.
     */
    private static String LOG_TAG = "NativeSpNewChipPaid";
    /**
     * Left at its default of false; when true, the full decoded reply of each successful request
     * is logged.
     */
    private static boolean DEBUG;
    private String stkId;
    /**
     * Static, so setStockItem can tell when a new instance is given a different stock than the
     * last one shown.
     */
    private static String lastStkId;
    private View rootView;

    private LinearLayout tabLayout;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private ImageView infoIcon;
    private DratetoButton trendTab;
    private DratetoButton strengthTab;
    private DratetoButton rankTab;
    /**
     * The three colors below are ARGB values; the tab buttons swap between them on each tab
     * change.
     */
    private final int unselectedTextColor = 0xFFA3AEB2;
    private final int selectedTextColor = 0xFFE1E1E1;
    private final int selectedBackgroundColor = 0xFF777E81;
    private int pendingIndex = -1;
    /**
     * 0 selects the trend tab and query=1, 1 selects the strength tab and query=2; the value is
     * stored as a setting on each tab click and read back in onCreate.
     */
    protected int tabType = 0;
    protected final int defaultTab = 0;

    // date selection is shared between instances and kept while the same stock is shown
    private static int dateIndex = -1;
    /**
     * Holds the comma-split "daylist" of the last day reply, and dateIndex points into it; -1
     * means no date is chosen yet, so the request omits the start parameter and the day callback
     * picks the last entry.
     */
    private static String[] dateList;

    private LinearLayout trendLayout;
    private TextView dayTrendTitle;
    private TextView dayTrendDate;
    private Button arrowLeft;
    private Button arrowRight;
    private RecyclerView dayList;
    private TextView weekTrendTitle;
    private TextView weekTrendDate;
    private RecyclerView weekList;
    private TextView monthTrendTitle;
    private TextView monthTrendDate;
    private RecyclerView monthList;

    private LinearLayout strengthLayout;
    private TextView strengthTitle;
    private TextView strengthDate;
    private RecyclerView strengthList;


    /**
     * One reply feeds all three TrendAdapters, and each adapter takes a different array from its
     * "root" object.
     */
    private JSONObject dayData;
    private TrendAdapter dayAdapter;
    private TrendAdapter weekAdapter;
    private TrendAdapter monthAdapter;

    /**
     * Filled only by weekCallback and read only when tabType is 1.
     */
    private JSONObject strengthData;
    private StrengthAdapter strengthAdapter;

    /**
     * Holds the serial returned by queryStock for the latest request; a callback whose
     * serialNumber differs takes the failure path, so a late reply to an earlier tab or date
     * cannot overwrite newer data.
     */
    private int requestSerial;

    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        if (DEBUG) Log.d(LOG_TAG, "setSTKItem");
        if (item.code != null) {
            stkId = item.code;
        } else {
            // An empty id replaces a null code so the equals call below always has a receiver.
            stkId = "";
        }
        // another stock invalidates the remembered dates
        if (lastStkId != null && !stkId.equals(lastStkId)) {
            dateIndex = -1;
            dateList = null;
        }
        lastStkId = stkId;
        dayData = null;
        strengthData = null;
    }

    /**
     * Sends nothing when the "S" connection is down; no message is shown and no view changes in
     * that case.
     */
    protected void requestChipTrend() {

        String url;
        if (NetworkManager.getInstance().isConnected("S")) {

            if (tabType == 0) {

                // Falls back to the query without a start date when no date is chosen or the index
                // is past the list. Example: dateList holds three dates and dateIndex is 1, so the
                // URL gets "&query=1&start=" followed by dateList[1].
                if (dateIndex == -1 || dateList == null || dateList.length <= dateIndex) {
                    url = RequestBuilder.getInstance().buildQuery("SpCMChipTrend", stkId) + "&query=1";
                } else {
                    try {
                        url = RequestBuilder.getInstance().buildQuery("SpCMChipTrend", stkId) + "&query=1&start=" + dateList[dateIndex];
                    } catch (Exception e) {
                        url = RequestBuilder.getInstance().buildQuery("SpCMChipTrend", stkId) + "&query=1";
                    }
                }


                requestSerial = PublishTelegram.getInstance().queryStock("S", url, dayCallback);
                // A negative serial means queryStock did not send; its number is shown as text and
                // the progress dialog is closed here, as no callback will arrive for it.
                if (requestSerial < 0) {
                    ToastUtil.showMessage(context, String.valueOf(requestSerial));
                    mainHost.dismissProgressDialog();
                }
            } else if (tabType == 1) {
                url = RequestBuilder.getInstance().buildQuery("SpCMChipTrend", stkId) + "&query=2";
                requestSerial = PublishTelegram.getInstance().queryStock("S", url, weekCallback);

                if (requestSerial < 0) {
                    ToastUtil.showMessage(context, String.valueOf(requestSerial));
                    mainHost.dismissProgressDialog();
                }
            } else {
                // Reached only when tabType is neither 0 nor 1.
                ToastUtil.showMessage(context, "電文發送參數異常(籌碼總覽)");
            }

        }
    }

    /**
     * Opens the ranking page through the host with the stock code, the current date list and
     * index, and sub type 0. It serves the rank tab and is the fallback when a per-item rank click
     * cannot build its own bundle.
     */
    public void openRankPage() {

        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "NativeAfterDetailView");

        Bundle config = new Bundle();
        config.putBoolean("Composite", true);
        config.putString("idcode", stockItem.code);
        config.putString("type", "Stockinfo_financial_cm_chip_trend");
        config.putString("mainName", "外資");
        config.putStringArray("dateList", dateList);
        config.putInt("dateIndex", dateIndex);
        config.putInt("subType", 0);

        bundle.putBundle("Config", config);

        mainHost.doFunctionEvent(bundle);
    }

    /**
     * Handles replies to the trend query; it must only set dayData and the shared date state,
     * while the handler decides what to show.
     */
    private TelegramCallback dayCallback = new TelegramCallback() {

        @Override
        public void onConnect() {
            // Shows the configured message and then refreshes the views from whatever dayData
            // already holds.
            ToastUtil.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            mainHost.dismissProgressDialog();

            // The return code is read from the decoded content before the checks, so the rc test
            // below uses the same text that is then parsed as JSON.
            final String rc = ParserTelegram.getReturnCode(StringUtil.decode(telegramData.content));

            // Success needs all four checks; a reply for an older request lands in the else branch
            // and clears dayData even if its content is valid.
            if (telegramData.networkStatus == 0 && telegramData.serverStatus == 0 && rc.equals("000") && telegramData.serialNumber == requestSerial) {
                if (DEBUG)
                    Log.d(LOG_TAG, "telegramData.content=" + StringUtil.decode(telegramData.content));
                try {
                    dayData = new JSONObject(StringUtil.decode(telegramData.content));
                    // With no "daylist" key the default "SNA" splits into one entry of three
                    // characters, which the handler rejects as a date and shows as dashes. If
                    // "root" is missing the exception fires before this assignment, so dateList
                    // keeps its old value.
                    dateList = dayData.getJSONObject("root").optString("daylist", "SNA").split(",");
                    // A first load selects the last entry; with five dates dateIndex becomes 4. An
                    // index chosen by the arrows is kept.
                    if (dateIndex == -1) {
                        dateIndex = dateList.length - 1;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON leaves dayData null, so the handler shows the
                    // no-data view.
                    dayData = null;

                }
                // Posting rather than touching views here keeps all view updates in the handler,
                // which also checks tabType.
                handler.sendEmptyMessage(0);

            } else {
                dayData = null;
                ToastUtil.showMessage(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Handles replies to the strength query with the same four success checks as the day callback,
     * but stores the result in strengthData and has no date list to update.
     */
    private TelegramCallback weekCallback = new TelegramCallback() {

        @Override
        public void onConnect() {
            ToastUtil.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            mainHost.dismissProgressDialog();

            final String rc = ParserTelegram.getReturnCode(StringUtil.decode(telegramData.content));

            // A serial that no longer matches means another request was sent since, so this reply
            // is treated as failed.
            if (telegramData.networkStatus == 0 && telegramData.serverStatus == 0 && rc.equals("000") && telegramData.serialNumber == requestSerial) {
                if (DEBUG)
                    Log.d(LOG_TAG, "telegramData.content=" + StringUtil.decode(telegramData.content));

                try {
                    strengthData = new JSONObject(StringUtil.decode(telegramData.content));

                } catch (JSONException e) {
                    e.printStackTrace();
                    strengthData = null;

                }
                handler.sendEmptyMessage(0);

            } else {
                strengthData = null;
                ToastUtil.showMessage(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }


        }
    };

    /**
     * Reads the stock id from the arguments on first creation and from the saved state afterwards,
     * then restores the stored tab, falling back to defaultTab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }

        String pref = LOG_TAG + "tabType";
        tabType = getIntSetting(pref, defaultTab, 2);

    }

    /**
     * Inflates and sizes the layout, wires the tab, arrow and rank handlers, and builds the four
     * grids. The message properties are loaded first because the no-data text below reads from
     * them, and every size is given in dp and converted to pixels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        properties = ConfigLoader.loadMessages(context);
        configValues = ConfigLoader.loadConfig(context);

        rootView = inflater.inflate(LayoutRes.native_sp_new_chip_paid_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        tabLayout = rootView.findViewById(IdRes2.tab_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(context, 30);

        scrollView = rootView.findViewById(IdRes2.scrollView);

        contentLayout = rootView.findViewById(IdRes2.content_layout);
        infoIcon = rootView.findViewById(IdRes2.info_icon);
        infoIcon.getLayoutParams().width = DisplayUtil.dpToPx(context, 17);
        infoIcon.getLayoutParams().height = DisplayUtil.dpToPx(context, 17);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoPage("aftermarket_chips_02.html");
            }
        });

        trendTab = rootView.findViewById(IdRes2.tab_trend);
        trendTab.getLayoutParams().width = DisplayUtil.dpToPx(context, 110);
        trendTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));
        trendTab.setTextColor(unselectedTextColor);
        // Selecting the trend tab restyles both tabs, stores tabType and requests new data; the
        // visible layout switches only when the reply reaches the handler.
        trendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trendTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
                trendTab.setTextColor(selectedTextColor);
                strengthTab.setTextColor(unselectedTextColor);
                strengthTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                tabType = 0;

                putIntSetting(LOG_TAG + "tabType", tabType);
                requestChipTrend();


            }
        });

        strengthTab = rootView.findViewById(IdRes2.tab_strength);
        strengthTab.getLayoutParams().width = DisplayUtil.dpToPx(context, 110);
        strengthTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));
        strengthTab.setTextColor(unselectedTextColor);
        // Mirror of the trend tab click with tabType 1, which sends query=2.
        strengthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strengthTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
                strengthTab.setTextColor(selectedTextColor);
                trendTab.setTextColor(unselectedTextColor);
                trendTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                tabType = 1;

                putIntSetting(LOG_TAG + "tabType", tabType);
                requestChipTrend();
            }
        });

        // Applies the stored tab's style at creation, since the click handlers only run on a tap.
        if (tabType == 0) {
            trendTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
            trendTab.setTextColor(selectedTextColor);
            strengthTab.setTextColor(unselectedTextColor);
            strengthTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            strengthTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
            strengthTab.setTextColor(selectedTextColor);
            trendTab.setTextColor(unselectedTextColor);
            trendTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }

        rankTab = rootView.findViewById(IdRes2.tab_rank);
        rankTab.getLayoutParams().height = DisplayUtil.dpToPx(context, 30);
        // The rank tab does not change tabType; it only opens the ranking page.
        rankTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRankPage();
            }
        });

        trendLayout = rootView.findViewById(IdRes2.trend_layout);
        dayTrendTitle = rootView.findViewById(IdRes2.day_trend_title);
        dayTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));


        dayTrendDate = rootView.findViewById(IdRes2.day_trend_date);
        dayTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));


        // A small red shape next to the left arrow that acts as a one-time hint.
        final ImageView arrowLeftHint = rootView.findViewById(IdRes2.arrow_left_hint);

        arrowLeftHint.setImageDrawable(ShapeFactory.createShape(1, DisplayUtil.dpToPxInt(context, 2), 0xFFFF0000));

        arrowLeftHint.getLayoutParams().width = DisplayUtil.dpToPxInt(context, 7);
        arrowLeftHint.getLayoutParams().height = DisplayUtil.dpToPxInt(context, 7);
        ((RelativeLayout.LayoutParams) arrowLeftHint.getLayoutParams()).setMargins(DisplayUtil.dpToPxInt(context, 26), DisplayUtil.dpToPxInt(context, 2), 0, 0);

        final PreferenceStore preferenceStore = new PreferenceStore(context);
        preferenceStore.load();
        // The hint shows until the stored flag is set to false, which happens on the first tap of
        // the left arrow.
        if (preferenceStore.getBoolean(PreferenceKeys.nativeChipPaidDateHint, true)) {
            arrowLeftHint.setVisibility(View.VISIBLE);
        } else {
            arrowLeftHint.setVisibility(View.GONE);
        }

        arrowLeft = rootView.findViewById(IdRes2.arrow_left);
        arrowLeft.getLayoutParams().width = DisplayUtil.dpToPxInt(context, 40);
        arrowLeft.getLayoutParams().height = DisplayUtil.dpToPxInt(context, 21);

        // Placed as the right compound drawable of the left button, with fixed 21dp bounds because
        // setCompoundDrawables uses the bounds as they are.
        Drawable arrowIcon = context.getResources().getDrawable(DrawableRes.bk_icon_arrow_left_solid_20_n2);
        arrowIcon.setBounds(0, 0, DisplayUtil.dpToPxInt(context, 21), DisplayUtil.dpToPxInt(context, 21));

        arrowLeft.setCompoundDrawables(null, null, arrowIcon, null);


        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the hint is shown only until the arrow is used once
                if (preferenceStore.getBoolean(PreferenceKeys.nativeChipPaidDateHint, true)) {
                    preferenceStore.putBoolean(PreferenceKeys.nativeChipPaidDateHint, false);
                    arrowLeftHint.setVisibility(View.GONE);
                }

                // Without a date list there is nothing to move through, so the index goes back to
                // -1 and the request omits the start date. Otherwise the index drops by one and
                // stops at 0. Example: three dates and index 2 become index 1, and at index 0 a
                // request is still sent for the same date.
                if (dateList == null) {
                    dateIndex = -1;
                } else if (dateIndex > 0) {
                    dateIndex--;
                }

                // Pulls an index that is past the end back to the last entry, which can happen
                // after a shorter list replaces a longer one.
                if (dateList != null && dateIndex >= dateList.length) {
                    dateIndex = dateList.length - 1;
                }

                requestChipTrend();
            }
        });

        arrowRight = rootView.findViewById(IdRes2.arrow_right);
        arrowRight.getLayoutParams().width = DisplayUtil.dpToPxInt(context, 40);
        arrowRight.getLayoutParams().height = DisplayUtil.dpToPxInt(context, 21);

        arrowIcon = context.getResources().getDrawable(DrawableRes.bk_icon_arrow_right_solid_20_n2);
        arrowIcon.setBounds(0, 0, DisplayUtil.dpToPxInt(context, 21), DisplayUtil.dpToPxInt(context, 21));
        arrowRight.setCompoundDrawables(arrowIcon, null, null, null);

        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the index up by one and stops at the last entry; with three dates, index 1
                // becomes 2 and index 2 stays 2.
                if (dateList == null) {
                    dateIndex = -1;
                } else if (dateIndex < dateList.length - 1) {
                    dateIndex++;
                } else {
                    dateIndex = dateList.length - 1;
                }
                // Refreshes the arrows and date text from the current data at once, before the new
                // reply arrives.
                handler.sendEmptyMessage(0);
                requestChipTrend();
            }
        });

        // All four grids use three columns and the same spacing decoration.
        dayList = rootView.findViewById(IdRes2.day_list);
        dayList.setLayoutManager(new GridLayoutManager(context, 3));
        dayAdapter = new TrendAdapter(0);
        // If this instance still holds data from before its view was recreated, the grids show it
        // at once instead of waiting for a reply.
        if (dayData != null) {
            dayAdapter.setData(dayData);
        }
        dayList.setAdapter(dayAdapter);
        dayList.addItemDecoration(new GridSpacingDecoration());


        weekTrendTitle = rootView.findViewById(IdRes2.week_trend_title);
        weekTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));

        weekTrendDate = rootView.findViewById(IdRes2.week_trend_date);
        weekTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));


        weekList = rootView.findViewById(IdRes2.week_list);
        weekList.setLayoutManager(new GridLayoutManager(context, 3));
        // Type 1 makes this adapter read the "item2" array from the same day reply.
        weekAdapter = new TrendAdapter(1);
        if (dayData != null) {
            weekAdapter.setData(dayData);
        }
        weekList.setAdapter(weekAdapter);
        weekList.addItemDecoration(new GridSpacingDecoration());


        monthTrendTitle = rootView.findViewById(IdRes2.month_trend_title);
        monthTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));

        monthTrendDate = rootView.findViewById(IdRes2.month_trend_date);
        monthTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));


        monthList = rootView.findViewById(IdRes2.month_list);
        monthList.setLayoutManager(new GridLayoutManager(context, 3));
        // Type 2 makes this adapter read the "item3" array from the same day reply.
        monthAdapter = new TrendAdapter(2);
        if (dayData != null) {
            monthAdapter.setData(dayData);
        }
        monthList.setAdapter(monthAdapter);
        monthList.addItemDecoration(new GridSpacingDecoration());


        strengthLayout = rootView.findViewById(IdRes2.strength_layout);
        strengthTitle = rootView.findViewById(IdRes2.strength_title);
        strengthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));

        strengthDate = rootView.findViewById(IdRes2.strength_date);
        strengthDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));

        strengthList = rootView.findViewById(IdRes2.strength_list);
        strengthList.setLayoutManager(new GridLayoutManager(context, 3));
        strengthAdapter = new StrengthAdapter();
        if (strengthData != null) {
            strengthAdapter.setData(strengthData);
        }
        strengthList.setAdapter(strengthAdapter);
        strengthList.addItemDecoration(new GridSpacingDecoration());


        // The field comes from the base class; the handler swaps it with contentLayout whenever
        // there is no valid data.
        noDataView = rootView.findViewById(IdRes2.no_data_text);
        noDataView.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any refresh still queued, so the handler does not update views of a layout that is
        // being torn down.
        handler.removeCallbacksAndMessages(null);
    }

    // refreshes the visible tab from the last received data
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 0 is handled; any other what value returns false and is left to other
            // handling.
            if (msg.what == 0) {
                try {
                    if (tabType == 0) {
                        // The inner "rc" of the JSON must also be "000"; a missing "root" or "rc"
                        // throws and also ends in the no-data view.
                        if (dayData != null && dayData.has("root") && dayData.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            return true;
                        }

                        trendLayout.setVisibility(View.VISIBLE);
                        strengthLayout.setVisibility(View.GONE);

                        // A date entry must be exactly eight characters to be shown; anything
                        // else, or an index out of range, shows dashes and dims both arrows.
                        if (dateList == null || dateList.length <= dateIndex || dateIndex < 0 || TextUtils.isEmpty(dateList[dateIndex]) || dateList[dateIndex].length() != 8) {
                            dayTrendDate.setText("--/--/--");
                            arrowLeft.setAlpha(0.2f);
                            arrowRight.setAlpha(0.2f);
                        } else {
                            // Splits the eight characters as 4, 2 and 2 with slashes between them;
                            // for example "12345678" becomes "1234/56/78".
                            String formattedDate = dateList[dateIndex].substring(0, 4) + "/" + dateList[dateIndex].substring(4, 6) + "/" + dateList[dateIndex].substring(6, 8);
                            dayTrendDate.setText(formattedDate);
                            // The left arrow is dimmed at index 0 and the right arrow at the last
                            // index, matching the ends where the click handlers stop moving. With
                            // four dates, index 0 dims the left arrow, index 3 dims the right
                            // arrow, and index 1 or 2 keeps both at full opacity.
                            if (dateList.length == 1) {
                                arrowLeft.setAlpha(0.2f);
                                arrowRight.setAlpha(0.2f);
                            } else if (dateIndex == 0) {
                                arrowLeft.setAlpha(0.2f);
                                arrowRight.setAlpha(1f);
                            } else if (dateIndex == dateList.length - 1) {
                                arrowLeft.setAlpha(1f);
                                arrowRight.setAlpha(0.2f);
                            } else {
                                arrowLeft.setAlpha(1f);
                                arrowRight.setAlpha(1f);
                            }
                        }

                        // The week and month dates are shown as the reply sends them, with no
                        // reformatting.
                        weekTrendDate.setText(dayData.getJSONObject("root").optString("yw", "--/--/--"));
                        monthTrendDate.setText(dayData.getJSONObject("root").optString("ym", "--/--/--"));
                        // All three adapters get the same object and each picks its own array in
                        // setData.
                        dayAdapter.setData(dayData);
                        dayAdapter.notifyDataSetChanged();
                        weekAdapter.setData(dayData);
                        weekAdapter.notifyDataSetChanged();
                        monthAdapter.setData(dayData);
                        monthAdapter.notifyDataSetChanged();


                    } else if (tabType == 1) {
                        // Same two-level rc check as the trend tab, applied to the strength reply.
                        if (strengthData != null && strengthData.has("root") && strengthData.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            return true;
                        }

                        trendLayout.setVisibility(View.GONE);
                        strengthLayout.setVisibility(View.VISIBLE);

                        strengthDate.setText(strengthData.getJSONObject("root").optString("date", "--/--/--"));
                        strengthAdapter.setData(strengthData);
                        strengthAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    contentLayout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putString("stkID", stkId);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        dayData = null;
        strengthData = null;
        requestChipTrend();
    }

    /**
     * The cast works because TrendAdapter builds every item view as a TrendItemView.
     */
    private class TrendViewHolder extends RecyclerView.ViewHolder {
        TrendItemView trendView;

        public TrendViewHolder(@NonNull View itemView) {
            super(itemView);
            this.trendView = (TrendItemView) itemView;
        }
    }

    /**
     * Adapts one array of the day reply to a grid of TrendItemViews: type 0, 1 and 2 read "item1",
     * "item2" and "item3". selectedIndex is the position of the reply's date in its daylist; it is
     * computed only for type 0 and stays -1 for the others.
     */
    private class TrendAdapter extends RecyclerView.Adapter<TrendViewHolder> {

        private JSONObject data;
        private JSONArray items;
        private int type;
        private int selectedIndex = -1;

        public TrendAdapter(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public TrendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Each cell is full width within its grid column and a fixed 135dp high.
            TrendItemView itemView = new TrendItemView(context);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(context, 135)
            ));


            return new TrendViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TrendViewHolder holder, int position) {
            // A position past the array, or a JSON error, binds the empty state with type -1,
            // index -1 and no rank listener.
            try {
                if (items != null && items.length() > position) {
                    holder.trendView.setData(items.getJSONObject(position));
                    holder.trendView.setType(type);
                    holder.trendView.setIndex(selectedIndex);
                    holder.trendView.setOnRankClickListener(new TrendItemView.OnRankClickListener() {
                        @Override
                        public void onRankClick() {

                            try {
                                // The item is read again at click time, so a rank click after the
                                // data changed uses the current array, and an item with no "c"
                                // does nothing.
                                if (items == null || items.length() <= position || items.getJSONObject(position).optString("c", "").equals("")) {
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "NativeAfterDetailView");

                                Bundle config = new Bundle();
                                config.putBoolean("Composite", true);
                                config.putString("idcode", stockItem.code);
                                config.putString("type", "Stockinfo_financial_cm_chip_trend");
                                config.putString("mainName", items.getJSONObject(position).optString("a", "外資"));
                                config.putStringArray("dateList", dateList);
                                config.putInt("dateIndex", dateIndex);

                                String name = items.getJSONObject(position).optString("b", "-");

                                // a negative value opens the second sub type
                                if (name.equals("-") || name.equals("--")) {
                                    config.putInt("subType", 0);
                                } else if (name.startsWith("-")) {
                                    config.putInt("subType", 1);
                                } else {
                                    config.putInt("subType", 0);
                                }

                                // "c" is a 1-based position turned 0-based; "3" gives FirstPos 2.
                                // A value that is not a number throws, and the catch below opens
                                // the general rank page instead.
                                config.putInt("FirstPos", Integer.parseInt(items.getJSONObject(position).optString("c", "1")) - 1);

                                bundle.putBundle("Config", config);
                                mainHost.doFunctionEvent(bundle);
                            } catch (Exception e) {
                                openRankPage();
                            }
                        }
                    });
                } else {
                    holder.trendView.setData(null);
                    holder.trendView.setType(-1);
                    holder.trendView.setIndex(-1);
                    holder.trendView.setOnRankClickListener(null);
                }
            } catch (JSONException e) {
                holder.trendView.setData(null);
                holder.trendView.setType(-1);
                holder.trendView.setIndex(-1);
                holder.trendView.setOnRankClickListener(null);
            }
        }

        /**
         * An adapter with no array shows no cells; the catch returns 0 on any error.
         */
        @Override
        public int getItemCount() {
            try {
                if (items == null || type == -1) {
                    return 0;
                }
                return items.length();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Resets selectedIndex on every call so a new reply never keeps the old highlight. For
         * type 0 the reply's "date" has its slashes removed and is matched against the daylist
         * entries; "1234/56/78" matches the entry "12345678" and sets selectedIndex to that
         * entry's position. A missing "root" throws and clears the array, so the grid shows
         * nothing.
         */
        public void setData(JSONObject data) {
            this.data = data;
            try {
                if (data != null) {
                    selectedIndex = -1;
                    if (type == 0) {
                        items = data.getJSONObject("root").optJSONArray("item1");
                        String date = this.data.getJSONObject("root").optString("date").replace("/", "");
                        String[] list = this.data.getJSONObject("root").optString("daylist", "").split(",");
                        for (int i = 0; i < list.length; i++) {
                            if (list[i].equals(date)) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    } else if (type == 1) {
                        items = data.getJSONObject("root").optJSONArray("item2");
                    } else if (type == 2) {
                        items = data.getJSONObject("root").optJSONArray("item3");
                    } else {
                        items = null;
                    }
                } else {
                    items = null;
                    selectedIndex = -1;
                }
            } catch (JSONException e) {
                items = null;
                selectedIndex = -1;
            }
        }
    }

    /**
     * The cast works because StrengthAdapter builds every item view as a StrengthItemView.
     */
    private class StrengthViewHolder extends RecyclerView.ViewHolder {
        StrengthItemView strengthView;

        public StrengthViewHolder(@NonNull View itemView) {
            super(itemView);
            this.strengthView = (StrengthItemView) itemView;
        }
    }

    /**
     * Adapts the "item" array of the strength reply to a grid of StrengthItemViews with fixed
     * 100dp rows; a null reply, a missing "root" or a missing array all give zero cells.
     */
    private class StrengthAdapter extends RecyclerView.Adapter<StrengthViewHolder> {

        private JSONObject data;
        private JSONArray items;


        @NonNull
        @Override
        public StrengthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            StrengthItemView itemView = new StrengthItemView(context);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(context, 100)
            ));

            return new StrengthViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull StrengthViewHolder holder, int position) {
            try {
                // A position past the array or a JSON error binds null, leaving the empty state to
                // StrengthItemView.
                if (items != null && items.length() > position) {
                    holder.strengthView.setData(items.getJSONObject(position));
                } else {
                    holder.strengthView.setData(null);
                }
            } catch (JSONException e) {
                holder.strengthView.setData(null);
            }
        }

        @Override
        public int getItemCount() {
            try {
                if (items == null) {
                    return 0;
                }

                return items.length();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public void setData(JSONObject data) {
            this.data = data;
            try {
                if (data != null) {
                    items = data.getJSONObject("root").optJSONArray("item");
                } else {
                    items = null;
                }
            } catch (JSONException e) {
                items = null;
            }
        }
    }

    /**
     * Adds spacing around each grid cell and draws a drawable along the right edge of each visible
     * child.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every cell gets 4dp on the left and right and 8dp below, so neighbouring cells sit
            // 8dp apart side by side.
            outRect.set(DisplayUtil.dpToPxInt(context, 4), 0, DisplayUtil.dpToPxInt(context, 4), DisplayUtil.dpToPxInt(context, 8));
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            c.save();

            final int top;
            final int bottom;

            // With clipToPadding set, drawing is clipped to the padded area and the drawable runs
            // between the top and bottom padding; otherwise it spans the full height.
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                c.clipRect(
                        parent.getPaddingLeft(),
                        top,
                        parent.getWidth() - parent.getPaddingRight(),
                        bottom
                );
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            final int childCount = parent.getChildCount();
            final Rect itemBounds = new Rect();
            // ColorDrawable(0) is fully transparent, and its intrinsic width is -1 because a
            // ColorDrawable has no size of its own.
            final ColorDrawable divider = new ColorDrawable(0);

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Bounds include decorations and margins, and the child's translationX is added so
                // the drawable follows a cell while it moves during animations.
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, itemBounds);
                final int right = itemBounds.right + Math.round(ViewCompat.getTranslationX(child));
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            // Restores the canvas so the clip set above does not affect later drawing.
            c.restore();
        }

    }


}
