/*
 * Shows a per-stock dealer data panel: a bar chart above a five-column list, both fed from one
 * JSON response whose "root" object holds an "item" array. onResume and onShow check login, a
 * permission and a market filter, then fetch data through loadData (requestCallback) or
 * requestDealerData (dealerCallback). Both callbacks parse the reply into responseData and
 * itemArray and post MSG_LOAD to handler. On the main thread, handler switches between content and
 * no-data views and feeds the adapter and chart. Row clicks and chart touches share selectedRow,
 * and MSG_UPDATE_BAR and MSG_SELECT keep the list highlight and the chart bar in step.
 */
package app.dividend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import intent.AccessChecker;
import chart.DealerChartView;
import toast.TextDrawer;
import app.net.AppLog;
import app.net.TelegramCallback;
import app.net.TelegramData;
import request.RequestFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewMDealerFragment extends BaseStockFragment {

    /**
     * Used both as the log tag and as the prefix of the saved preference key
     * "NativeSpNewMDealerisShowChart", so renaming it changes where the chart/list choice is
     * stored.
     */
    private static final String TAG = "NativeSpNewMDealer";

    /**
     * While false, every Log.d call guarded by this flag is skipped.
     */
    private static final boolean DEBUG = false;

    /**
     * Packed ARGB colour ints; they are negative because the alpha byte has its top bit set.
     */
    private final int tabColor = -6050126;
    private final int textColor = -1973791;
    protected final int titleTextColor = -8946047;

    /**
     * Inflated once in onCreateView; every view field below is looked up from it, so none of them
     * exist before that call.
     */
    protected View rootView;

    private ImageView switchIcon;
    private TextView chartTitle;
    private LinearLayout chartViewLayout;
    private DealerChartView chartView;

    private LinearLayout listTitleLayout;
    private TextView firstTitle;
    protected TextView secondTitle;
    protected TextView thirdTitle;
    protected TextView fourthTitle;

    protected ListView listView;

    protected DealerListAdapter adapter;
    private LinearLayout contentLayout;
    protected LinearLayout tabLayout;
    protected LinearLayout chartLayout;
    private View notSupportView;

    // titles 第一欄是日期
    protected String[][] titles;
    /**
     * Index i colours header column i + 1, so firstTitle uses titleColors[0] and fourthTitle uses
     * titleColors[3].
     */
    final int[] titleColors = {-8946047, -15954993, -20736, -20736};

    /**
     * Passed as the two colour arrays to chartView.setData in MSG_LOAD.
     */
    final int[] primaryChartColors = {-15954993};
    final int[] secondaryChartColors = {-20736};

    /**
     * Sent as the key in both request strings; it becomes "" when the STKItem has no id, so
     * neither request ever concatenates null.
     */
    protected String stockId;
    /**
     * Last parsed response, or null after a failure or a stock change; the switch click and
     * onActivityResult resend it through MSG_LOAD to rebuild the screen without a new request.
     */
    private JSONObject responseData;
    /**
     * Set only once "root.item" parses; MSG_UPDATE_BAR does nothing while this is null.
     */
    private JSONArray itemArray;
    /**
     * Whether the chart section is shown; it is persisted by the switch click and reloaded in
     * onCreate and onActivityResult.
     */
    protected boolean showChart = true;
    private boolean defaultShowChart = true;
    /**
     * One fifth of the screen width in pixels; getView works out a similar width inline for each
     * cell.
     */
    private int columnWidth = 0;
    /**
     * Row of titles and tab passed to the adapter; the list and the chart fill only when it is 0.
     */
    private int selectedIndex = 0;
    /**
     * Position of the highlighted row shared by list and chart; -1 means nothing is selected.
     */
    private int selectedRow = -1;

    /**
     * What codes for handler; each case reads the shared fields above rather than carrying its own
     * state, apart from msg.obj in MSG_LOAD.
     */
    private final int MSG_LOAD = 0;
    private final int MSG_UPDATE_BAR = 1;
    private final int MSG_SELECT = 2;
    /**
     * Rows at or beyond this index are not marked on the chart; for example, selectedRow 20 sends
     * -1 to setSelectBarItem, while row 3 marks bar 3.
     */
    protected int maxVisibleRows = 15;

    /**
     * Switching stocks drops the cached response so stale data is not resent by MSG_LOAD; adapter
     * must already exist, so this relies on onCreateView having run.
     */
    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        if (stkItem.id != null) {
            stockId = stkItem.id;
        } else {
            stockId = "";
        }
        this.responseData = null;
        this.itemArray = null;
        // setData ignores a null object for its items, so this call only resets the adapter's tab
        // index and text size.
        adapter.setData(responseData, selectedIndex);
    }

    /**
     * A fresh start reads the stock from the fragment arguments; a restore reads the id and the
     * serialized STKItem string written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
            stockItem = getArguments().getParcelable("stkItem");
        } else {
            stockId = savedInstanceState.getString("stkID");
            stockItem = STKItem.deserialize(savedInstanceState.getString("stkItem"));
        }
        // Defaults to showing the chart when nothing has been saved yet.
        showChart = loadBoolean(TAG + "isShowChart", defaultShowChart);
    }

    /**
     * Stores the item as a string through STKItem.serialize, which onCreate turns back with
     * STKItem.deserialize.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stockId);
        if (this.stockItem != null) {
            outState.putString("stkItem", stockItem.serialize());
        }
    }

    /**
     * Runs only while isActive. The same permission and market check gates both paths, and login
     * only decides which request is sent; a failed check swaps the content for notSupportView.
     */
    public void onResume() {
        super.onResume();
        if (isActive) {
            if (AppSettings.isLoggedIn()) {
                // stockItem must be non-null here, because its marketId is read directly.
                if (AccessChecker.hasPermission(this.activity, this.stockItem, "100054")
                        && !StockFilter.isExcluded(this.activity, this.stockItem.marketId)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    loadData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                if (AccessChecker.hasPermission(this.activity, this.stockItem, "100054")
                        && !StockFilter.isExcluded(this.activity, this.stockItem.marketId)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    requestDealerData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Path for users who are not logged in: the request string comes from concatTwo and is sent as
     * a stock query of type "S", with the reply going to dealerCallback.
     */
    private void requestDealerData() {
        String request = RequestFactory.getInstance().concatTwo("SpNewMDealer", stockId);
        sendTelegram(PublishTelegram.getInstance()
                .queryStock("S", request, dealerCallback));
    }

    /**
     * Reply handler for loadData. It reads the text content, and success needs status 0, errorCode
     * 0 and "000" found somewhere after the first character of the content.
     */
    private TelegramCallback requestCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            // After the timeout message, MSG_LOAD is posted with no obj, so the handler takes the
            // null path and shows the no-data text.
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            // The progress view is hidden before the outcome is checked, so it closes on success
            // and on failure alike.
            progressView.hide();
            if (telegramData.status == 0 && telegramData.errorCode == 0 &&
                    telegramData.content.indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    // If "root" or "item" is missing, only responseData is cleared in the catch,
                    // and itemArray keeps whatever value it held before.
                    responseData = new JSONObject(telegramData.content);
                    itemArray = responseData.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseData = null;
                }
                // msg.obj carries the parsed object to the main thread; MSG_LOAD checks root.rc
                // against "000" again before showing content.
                Message msg = handler.obtainMessage();
                msg.what = MSG_LOAD;
                msg.obj = responseData;
                handler.sendMessage(msg);
            } else {
                // Failure clears both cached fields so later switch clicks resend null, and the
                // server's own message is shown as a toast.
                responseData = null;
                itemArray = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = MSG_LOAD;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Reply handler for requestDealerData. Unlike requestCallback, it parses the raw bytes in
     * telegramData.data and needs the return code from ParserTelegram to equal "000" exactly.
     */
    private TelegramCallback dealerCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            String rc = ParserTelegram.getReturnCode(StringUtil.readString(telegramData.data));
            if (telegramData.status == 0 && telegramData.errorCode == 0 && rc.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    // The same bytes are read a second time here to build the JSON object after
                    // the return code check passed.
                    responseData = new JSONObject(StringUtil.readString(telegramData.data));
                    itemArray = responseData.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseData = null;
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_LOAD;
                msg.obj = responseData;
                handler.sendMessage(msg);
            } else {
                // On failure msg.obj is the just-cleared null, so MSG_LOAD takes its no-data path.
                responseData = null;
                itemArray = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = MSG_LOAD;
                msg.obj = responseData;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Fills row 0 of titles, so titles must be allocated first; onCreateView creates it as a 1×5
     * array just before calling this. The third and fourth headers are prefixed with the Circle
     * string resource.
     */
    public void initTitles() {
        String traceChar = activity.getResources().getString(StringRes.Circle);
        titles[0] = new String[]{"日期", "主力增減",
                traceChar + "10日累計", traceChar + "收盤價", "股價幅度"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads messages and config before any view setup, because the no-data and not-supported
        // texts below come from messages.
        AppLog.print("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.fragmentName + "}");

        this.messages = ConfigLoader.loadMessages(activity);
        this.config = ConfigLoader.loadConfig(activity);

        // Example: on a 1080 px wide screen this gives 216.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

        this.rootView = inflater.inflate(LayoutRes.native_sp_new_m_dealer_layout,
                container, false);
        this.rootView.setBackgroundColor(-15657962);

        DisplayUtil.getScreenWidth(activity);
        DisplayUtil.dpToPx(activity, 30);

        tabLayout = rootView.findViewById(IdRes2.tab_layout);
        // The tab strip is fixed at 30 dp tall whatever the layout file says.
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        chartTitle = rootView.findViewById(IdRes2.chart_title);
        chartTitle.setText("10日累計");
        RelativeLayout switchLayout = rootView.findViewById(IdRes2.icon_background);
        switchLayout.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        switchLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        switchLayout.setBackgroundColor(-13880779);
        switchIcon = rootView.findViewById(IdRes2.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
        if (showChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }
        // Flips and persists the choice, asks a StockContainerFragment parent to refresh its
        // layout, then resends the cached response through MSG_LOAD so the chart section is shown
        // or hidden without a new request.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChart = !showChart;
                saveBoolean(TAG + "isShowChart", showChart);
                BaseFragment fragment = (BaseFragment) getParentFragment();
                if (fragment != null && fragment instanceof StockContainerFragment) {
                    ((StockContainerFragment) fragment).refreshLayout();
                }

                // A click already runs on the UI thread, so runOnUiThread runs this block at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_LOAD;
                        msg.obj = responseData;
                        handler.sendMessage(msg);
                    }
                });
            }
        });

        chartLayout = rootView.findViewById(IdRes2.chart_layout);
        chartViewLayout = rootView.findViewById(IdRes2.chart_view_layout);
        // The chart area takes a third of the screen height minus 28 dp, e.g. 1920 px height gives
        // 640 px minus 28 dp in pixels.
        chartViewLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 -
                DisplayUtil.dpToPx(activity, 14) * 2;
        chartView = new DealerChartView(activity);
        // Posts MSG_SELECT on every touch event, including moves, so the list follows a finger
        // dragged across the bars; a touch that misses all bars (-1) keeps the previous selection.
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                int row = chartView.findTouchedIndex(motionEvent);
                if (row != -1) {
                    selectedRow = row;
                }
                handler.sendEmptyMessage(MSG_SELECT);
                // Returns the chart's own touch result so its built-in gestures still work.
                return chartView.onTouchEvent(motionEvent);
            }
        });

        chartViewLayout.addView(chartView);

        // Sets the first state; MSG_LOAD applies showChart again after each load.
        if (showChart) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }

        // One row of five headers: the date and four value columns, indexed by selectedIndex.
        titles = new String[1][5];
        initTitles();
        listTitleLayout = rootView.findViewById(IdRes2.list_view_title);
        listTitleLayout.setBackgroundColor(-16184821);
        TextView dateTitle = listTitleLayout.findViewById(IdRes2.date_title);
        // Every header is 18 dp tall with 12 dp text, converted to pixels because setTextSize is
        // given COMPLEX_UNIT_PX.
        dateTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        dateTitle.setTextColor(titleTextColor);
        dateTitle.setText(titles[selectedIndex][0]);
        firstTitle = listTitleLayout.findViewById(IdRes2.first_title);
        firstTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        firstTitle.setTextColor(titleColors[0]);
        firstTitle.setText(titles[selectedIndex][1]);
        secondTitle = listTitleLayout.findViewById(IdRes2.second_title);
        secondTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        secondTitle.setTextColor(titleColors[1]);
        secondTitle.setText(titles[selectedIndex][2]);
        thirdTitle = listTitleLayout.findViewById(IdRes2.third_title);
        thirdTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        thirdTitle.setTextColor(titleColors[2]);
        thirdTitle.setText(titles[selectedIndex][3]);
        fourthTitle = listTitleLayout.findViewById(IdRes2.fourth_title);
        fourthTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        fourthTitle.setTextColor(titleColors[3]);
        fourthTitle.setText(titles[selectedIndex][4]);

        listView = this.rootView.findViewById(IdRes2.basedata_listview);
        // Created here, so setSTKItem and the handler cases that touch adapter need the view to
        // exist.
        adapter = new DealerListAdapter();
        // Fills the new adapter straight away when the view is rebuilt while a response is still
        // cached.
        if (responseData != null) {
            adapter.setData(responseData, selectedIndex);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        contentLayout = rootView.findViewById(IdRes2.content_layout);
        // noDataText is a field from the parent class; the handler switches it against
        // contentLayout.
        noDataText = rootView.findViewById(IdRes2.no_data_text);
        noDataText.setText(messages.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        // Shown instead of the content when the permission or market check fails.
        notSupportView = rootView.findViewById(IdRes2.view_not_support);
        notSupportView.setBackgroundColor(0xff000000);
        ((TextView) notSupportView.findViewById(IdRes2.text))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(IdRes2.text))
                .setText(messages.getProperty("FUNCTION_NOT_SUPPORT_2"));
        return this.rootView;
    }

    /**
     * Path for logged-in users: builds the request with concat and sends it as a GET request, with
     * the reply going to requestCallback.
     */
    @Override
    protected void loadData() {
        String request = RequestFactory.getInstance().concat("SpNewMDealer", stockId);
        sendTelegram(PublishTelegram.getInstance()
                .sendGetRequest(request, requestCallback));
    }

    /**
     * Binds each element of root.item to a five-cell row and paints the row equal to the
     * fragment's selectedRow with the selected background; getItem returns null, so rows are
     * addressed by position only.
     */
    public class DealerListAdapter extends BaseAdapter {

        private JSONObject data;
        protected JSONArray items;
        private int textSize;

        private final int textColor = -1973791;
        private final int normalBackground = -15657962;
        private final int selectedBackground = -14142665;
        private int tabIndex = 0;

        /**
         * A null data object keeps the previous items; a response without root.item sets items to
         * null, so getCount returns 0. The text size is recalculated as 14 dp on each call.
         */
        public void setData(JSONObject data, int index) {
            this.data = data;
            this.tabIndex = index;
            if (data != null) {
                try {
                    items = data.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }
            textSize = DisplayUtil.dpToPx(activity, 14);
        }

        /**
         * Only changes which tab's columns getView fills; callers follow it with a notify call to
         * redraw.
         */
        public void setSelectedTab(int index) {
            this.tabIndex = index;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.length();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: sizes and colours are set once per inflated row, and only the
         * text, the background and the click listener change on each bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_native_common_listview_five_item,
                        parent, false);
                holder.position = position;
                holder.dateText = convertView.findViewById(IdRes2.item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dateText.setTextColor(textColor);
                holder.firstText = convertView.findViewById(IdRes2.item_one);
                holder.firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.firstText.setTextColor(textColor);
                holder.secondText = convertView.findViewById(IdRes2.item_two);
                holder.secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.secondText.setTextColor(textColor);
                holder.thirdText = convertView.findViewById(IdRes2.item_three);
                holder.thirdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.thirdText.setTextColor(textColor);
                holder.fourthText = convertView.findViewById(IdRes2.item_four);
                holder.fourthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.fourthText.setTextColor(textColor);
                convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
                holder.position = position;
            }

            // Each bind sets the background again because recycled rows may still carry the
            // highlight of another position.
            if (selectedRow == -1 || position != selectedRow) {
                convertView.setBackgroundColor(normalBackground);
            } else {
                convertView.setBackgroundColor(selectedBackground);
            }

            try {
                // Keys "a" to "e" map to the date and the four value columns. Columns b, c and e
                // are coloured by comparing with "0" after removing commas or the percent sign, so
                // "-1,234" is compared as "-1234".
                if (tabIndex == 0) {
                    holder.thirdText.setVisibility(View.VISIBLE);
                    DisplayUtil.fitText(holder.dateText, items.getJSONObject(position).optString("a"),
                            (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize);
                    DisplayUtil.fitColorText(holder.firstText, items.getJSONObject(position).optString("b"),
                            (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
                            TextDrawer.getCompareColor("0", (items.getJSONObject(position).optString("b")).replace(",", "")));
                    DisplayUtil.fitColorText(holder.secondText, items.getJSONObject(position).optString("c"),
                            (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
                            TextDrawer.getCompareColor("0", (items.getJSONObject(position).optString("c")).replace(",", "")));
                    DisplayUtil.fitText(holder.thirdText, items.getJSONObject(position).optString("d"),
                            (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize);
                    DisplayUtil.fitColorText(holder.fourthText, items.getJSONObject(position).optString("e"),
                            (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
                            TextDrawer.getCompareColor("0", (items.getJSONObject(position).optString("e")).replace("%","")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is set again on each bind so it captures this position rather than the
            // one the recycled row first had.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RowHolder holder = (RowHolder) view.getTag();
                    // Updates the shared selection, then moves the chart marker through
                    // MSG_UPDATE_BAR and redraws the list to move the background.
                    selectedRow = position;
                    handler.sendEmptyMessage(MSG_UPDATE_BAR);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Serialises all view updates from the network callbacks and touch listeners onto the looper
     * of the thread that built the fragment. Returning true marks a message handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD: {
                    JSONObject data = (JSONObject) msg.obj;
                    // A null obj leaves the adapter's previous rows in place, and the rc check
                    // below then hides the content.
                    if (data != null) {
                        adapter.setData(data, selectedIndex);
                    }
                    try {
                        // Content is shown only when root.rc is exactly "000"; a missing key or a
                        // different code shows the no-data text and skips the chart and list
                        // refresh.
                        if (data != null && data.has("root") &&
                                data.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    if (showChart) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();

                        if (selectedIndex == 0) {
                            // msg.obj is the same object as data, which is already known to be
                            // non-null here.
                            chartView.setData((JSONObject) msg.obj, primaryChartColors, secondaryChartColors);
                            chartView.setVisibility(View.VISIBLE);
                            if(itemArray != null){
                                // -1 also passes this test, so an empty selection still sends -1,
                                // which clears the marker.
                                if(selectedRow < maxVisibleRows){
                                    chartView.setSelectBarItem(selectedRow);
                                }else{
                                    chartView.setSelectBarItem(-1);
                                }
                            }else{
                                chartView.setSelectBarItem(-1);
                            }
                            chartView.invalidate();
                        }

                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }
                    // notifyDataSetInvalidated makes the list rebind every row against the new
                    // items and tab.
                    adapter.setSelectedTab(selectedIndex);
                    adapter.notifyDataSetInvalidated();
                }
                return true;
                case MSG_UPDATE_BAR: {
                    // Without parsed items there is no chart data to mark, so the selection change
                    // is ignored.
                    if (itemArray == null) {
                        return true;
                    }
                    if (selectedIndex == 0) {
                        if(itemArray != null){
                            if(selectedRow < maxVisibleRows){
                                chartView.setSelectBarItem(selectedRow);
                            }else{
                                chartView.setSelectBarItem(-1);
                            }
                        }else{
                            chartView.setSelectBarItem(-1);
                        }
                        chartView.invalidate();
                    }
                }
                return true;
                // Reached from chart touches: it redraws the highlight, scrolls the list to the
                // chosen row and then moves the chart marker. The break returns false, so
                // Handler's own handleMessage also runs.
                case MSG_SELECT: {
                    adapter.setSelectedTab(selectedIndex);
                    adapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedRow);
                    listView.invalidate();
                    handler.sendEmptyMessage(MSG_UPDATE_BAR);
                }
                break;
            }
            return false;
        }
    });

    /**
     * Repeats the onResume checks and request choice, but without the isActive test, for when the
     * fragment is made visible.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (AppSettings.isLoggedIn()) {
            if (AccessChecker.hasPermission(this.activity, this.stockItem, "100054")
                    && !StockFilter.isExcluded(this.activity, this.stockItem.marketId)) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                loadData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        } else {
            if (AccessChecker.hasPermission(this.activity, this.stockItem, "100054")
                    && !StockFilter.isExcluded(this.activity, this.stockItem.marketId)) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                requestDealerData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued MSG_LOAD, MSG_UPDATE_BAR or MSG_SELECT so none of them touch views
        // after the view is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1001 it reloads the stored chart flag, updates the switch icon and
        // resends the cached response so MSG_LOAD shows or hides the chart section.
        if (requestCode == 1001) {
            showChart = loadBoolean(TAG + "isShowChart", defaultShowChart);
            if (showChart) {
                switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
            } else {
                switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
            }
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD;
            msg.obj = responseData;
            handler.sendMessage(msg);
        }
    }

    /**
     * Holds the five cell views of one row and is attached to it as the view tag; position is
     * updated on each bind.
     */
    private class RowHolder {
        int position;
        TextView dateText, firstText, secondText, thirdText, fourthText;
    }
}
