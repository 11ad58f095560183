/*
 * Shows one stock's yearly dividend figures as a table and as a bar chart, with a toggle between
 * the two views. A refresh sends one of two requests, and each callback stores the parsed rows in
 * dividendList and sends message 0 to handler. The handler rebinds the adapter and chart and
 * chooses between the content area and the no-data text. Chart touches and row clicks both write
 * selectedIndex and ask the handler to redraw, so the chart and the list share one selection. The
 * toggle state is kept in a boolean setting and the stock id in the saved instance state.
 */
package app.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.net.AppLog;
import request.SettingsStore;
import chart.DividendBarChartView;

import java.util.ArrayList;

/**
 * 股利分配原生版
 */
public class EveryYearDividendFragment extends BaseStockFragment {

    /**
     * Also used as the prefix of the setting key that stores the toggle state, so changing it
     * loses the saved choice.
     */
    private static String logTag = "NativeEveryYearDividend";
    private static boolean DEBUG = false;

    private ListView listView;
    private LinearLayout monthLayout;
    private ImageView listSwitchIcon;
    private LinearLayout contentLayout;
    private DividendBarChartView chartView;
    private final int grayColor = 0xffa3aeb2;
    private final int titleColor = 0xffe1e1e1;
    /**
     * Holds the same three values, in the same order, as the adapter's textColors, where index 0
     * colours cash, 1 surplus and 2 reserve; they are passed to the chart on every redraw.
     */
    private final int[] barColors = {0xff0c8bcf, 0xffff5608, 0xffa9c413};

    private View rootView;
    private DividendAdapter adapter;
    /**
     * Worked example: a screen 1080 wide gives 1080 / 5 = 216, because the cast to int happens
     * before the integer division.
     */
    private int columnWidth = 0;
    /**
     * When true, the handler hides monthLayout, which holds the chart, and when false it shows it;
     * the value is read from and saved to a setting.
     */
    private boolean showChart = true;
    private boolean defaultShowChart = true;
    private String stkId;
    private final int initialIndex = 0;
    /**
     * Shared selection, set by a chart touch or a row click and passed to listView.setSelection on
     * every redraw.
     */
    private int selectedIndex;
    /**
     * Null means no data: the handler then shows noDataText instead of contentLayout.
     */
    private ArrayList<NativeDividenditem> dividendList;

    /**
     * A null stock code becomes an empty id. The list is cleared so the previous stock's rows are
     * not bound again before new data arrives.
     */
    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG)
            Log.d(logTag, "setSTKItem");
        if (item.code != null) {
            this.stkId = item.code;
        } else {
            this.stkId = "";
        }
        dividendList = null;
    }

    /**
     * Chosen by refreshData when the guide has been shown; the key is built with concat, while the
     * other path uses concatTwo.
     */
    @Override
    protected void requestData() {
        String key = SettingsStore.getInstance().concat("SpNewDividend", stkId);
        handlePublishResult(PublishTelegram.getInstance().sendGetRequest(key, localCallback));
    }

    private TelegramCallback localCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            // Shows the server-timeout message, then still sends message 0, so the views are
            // redrawn with whatever dividendList holds at that moment.
            ToastUtil.showMessage(EveryYearDividendFragment.this.activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramData data) {
            host.dismissProgress();
            // Success needs both gateway and server codes to be zero and the string "000" to
            // appear anywhere in the content.
            if (data.gatewayCode == 0 && data.serverCode == 0 && data.content.indexOf("000") >= 0) {
                if (DEBUG)
                    Log.d(logTag, "telegramData.content=" + data.content);
                final ArrayList<NativeDividenditem> parsed = ParserTelegram.parseDividendList(data.content);
                // The list is assigned inside a posted Runnable and message 0 is sent afterwards.
                // Both go through the same handler queue, so the assignment runs before the redraw
                // reads dividendList.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dividendList = parsed;
                        adapter.setItems(dividendList);
                    }
                });
                handler.sendEmptyMessage(0);
            } else {
                // On failure dividendList is left unchanged, so the redraw below shows the
                // previous rows if there were any.
                ToastUtil.showMessage(EveryYearDividendFragment.this.activity, data.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Used by refreshData when the guide has not been shown; it sends a stock query with type "S".
     */
    private void requestServerDividend() {
        String key = SettingsStore.getInstance().concatTwo("SpNewDividend", stkId);
        handlePublishResult(PublishTelegram.getInstance().queryStock("S", key, serverCallback));
    }

    private TelegramCallback serverCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            ToastUtil.showMessage(EveryYearDividendFragment.this.activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramData data) {
            host.dismissProgress();
            // The return code is parsed from the decoded raw bytes and must equal "000" exactly,
            // unlike the substring test in localCallback.
            String retCode = StringUtil.decode(data.rawData);
            String code = ParserTelegram.parseReturnCode(retCode);
            if (data.gatewayCode == 0 && data.serverCode == 0
                    && code.equals("000")) {
                if (DEBUG)
                    Log.d(logTag, "telegramData.content=" + data.content);
                // Here the list is assigned directly on the callback's thread, not through
                // handler.post.
                dividendList = ParserTelegram.parseDividendList(StringUtil.decode(data.rawData));
                handler.sendEmptyMessage(0);
            } else {
                // Clearing the list makes the redraw show the no-data text in place of the table.
                dividendList = null;
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
                ToastUtil.showMessage(EveryYearDividendFragment.this.activity, data.message);
            }
        }
    };

    /**
     * On first creation the id comes from the arguments, which must be present; after recreation
     * it comes from the value saved in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            this.stkId = getArguments().getString("stkID", "");
        } else {
            this.stkId = savedInstanceState.getString("stkID");
        }
        // Defaults to showing the chart flag as true when nothing has been saved yet.
        showChart = getBooleanSetting(logTag + "isShowChart", defaultShowChart);
    }

    /**
     * Builds the header row, the chart container and the list. It must run before any handler
     * message is processed, because the handler uses adapter, chartView, monthLayout,
     * contentLayout, listView and noDataText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + instanceTag + "}");

        messageProperties = ConfigLoader.getMessageProperties(activity);
        configProperties = ConfigLoader.getConfigProperties(activity);
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        rootView = inflater.inflate(LayoutRes.native_divided_every_year,
                container, false);
        RelativeLayout tabLayout = (RelativeLayout) rootView
                .findViewById(IdRes2.tab_layout);
        // The header height is 30 dp converted to pixels plus 20 raw pixels.
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30) + 20;

        TextView textTitle = (TextView) rootView
                .findViewById(IdRes2.text_main_title);
        textTitle.setText("股利分配");
        textTitle.setTextColor(titleColor);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 16));

        RelativeLayout iconLayout = (RelativeLayout) rootView
                .findViewById(IdRes2.icon_background);
        iconLayout.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        iconLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        iconLayout.setBackgroundColor(0xff2c3235);
        listSwitchIcon = (ImageView) rootView
                .findViewById(IdRes2.icon_diagram_list_switch);
        listSwitchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        listSwitchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
        // Flips the toggle, saves it at once, swaps the icon and redraws through the handler,
        // which applies the new visibility of monthLayout.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                saveBooleanSetting(logTag + "isShowChart", showChart);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            listSwitchIcon
                                    .setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            listSwitchIcon
                                    .setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        LinearLayout listItem = (LinearLayout) rootView
                .findViewById(IdRes2.list_item);
        listItem.setBackgroundColor(0xff090a0b);

        TextView itemDate = rootView.findViewById(IdRes2.item_year);
        itemDate.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
        itemDate.setText("年度");
        TextView itemRevenue = (TextView) rootView
                .findViewById(IdRes2.cash_item);
        itemRevenue.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
        itemRevenue.setText("現金股利");
        itemRevenue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 12));
        TextView itemRevenueMonth = (TextView) rootView
                .findViewById(IdRes2.surplus_item);
        itemRevenueMonth.getLayoutParams().height = DisplayUtil
                .dpToPx(activity, 20);
        itemRevenueMonth.setText("盈餘配股");
        itemRevenueMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 12));
        TextView itemRevenueYear = (TextView) rootView
                .findViewById(IdRes2.reserve_item);
        itemRevenueYear.getLayoutParams().height = DisplayUtil.dpToPx(activity,
                20);
        itemRevenueYear.setText("公積配股");
        itemRevenueYear.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 12));
        TextView itemRevenueTotal = (TextView) rootView
                .findViewById(IdRes2.total_item);
        itemRevenueTotal.getLayoutParams().height = DisplayUtil.dpToPx(activity,
                20);
        itemRevenueTotal.setText("合計");
        itemRevenueTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 12));

        monthLayout = rootView.findViewById(IdRes2.month_layout);
        // Worked example: with a screen height of 1920 and dpToPx(14) returning 42, the height is
        // 1920 / 3 - 84 = 556.
        monthLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;

        chartView = new DividendBarChartView(activity);
        monthLayout.addView(chartView);

        // Each touch event, including moves and releases, triggers a redraw whether or not a bar
        // was hit.
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG)
                    Log.d(logTag, "layout onTouch");

                // -1 means no bar was under the touch, and in that case the previous selection is
                // kept.
                int pressed = chartView.getTouchedIndex(event);

                if (pressed != -1)
                    selectedIndex = pressed;

                handler.sendEmptyMessage(0);

                // The chart's own touch handling decides whether the event is consumed.
                return chartView.onTouchEvent(event);
            }
        });

        // This sets the first visibility before any data arrives; later the handler applies the
        // same rule, but only when dividendList is not null.
        if (showChart) {
            listSwitchIcon
                    .setImageResource(DrawableRes.b_btn_swlist_small_n);
            monthLayout.setVisibility(View.GONE);
        } else {
            listSwitchIcon
                    .setImageResource(DrawableRes.b_btn_swchart_small_n);
            monthLayout.setVisibility(View.VISIBLE);
        }
        listView = (ListView) rootView
                .findViewById(IdRes2.basedata_listview);
        adapter = new DividendAdapter();
        // Rows kept from an earlier view, for example after the view is recreated, are bound again
        // without a new request.
        if (null != dividendList) {
            adapter.setItems(dividendList);
        }
        listView.setAdapter(adapter);
        contentLayout = (LinearLayout) rootView
                .findViewById(IdRes2.content_layout);
        noDataText = (TextView) rootView
                .findViewById(IdRes2.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 16));
        return rootView;
    }

    /**
     * Only message 0 is handled, and it performs the full redraw. Every callback, toggle, touch
     * and row click funnels through it, so the views are updated on the thread that owns the
     * handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.setItems(dividendList);
                    adapter.notifyDataSetChanged();
                    chartView.setData(dividendList, barColors);
                    chartView.invalidate();
                    // monthLayout is made visible first and then hidden again below when rows
                    // exist and showChart is true.
                    monthLayout.setVisibility(View.VISIBLE);
                    if (null == dividendList) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        if (showChart) {
                            monthLayout.setVisibility(View.GONE);
                        } else {
                            monthLayout.setVisibility(View.VISIBLE);
                        }
                        // Scrolls the list so that the shared selection is in view.
                        listView.setSelection(selectedIndex);
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Removes pending redraws and posted Runnables so that none of them run against views that
     * have been destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Read back in onCreate when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkId);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Chooses between the two request paths; both end by sending message 0.
        if (AppSettings.isGuideShown())
            requestData();
        else
            requestServerDividend();
    }

    /**
     * Binds each dividend row to five text cells. The highlighted row is taken from the chart's
     * selected bar, not from selectedIndex.
     */
    private class DividendAdapter extends BaseAdapter {
        private ArrayList<NativeDividenditem> items;

        private int rowHeight;
        private int textSize;
        private final int normalBgColor = 0xff111416;
        private final int selectedBgColor = 0xff283337;
        private final int[] textColors = {0xff0c8bcf, 0xffff5608, 0xffa9c413};

        /**
         * Also recomputes the text size and row height, so rows inflated before the first call get
         * a height of 0.
         */
        public void setItems(ArrayList<NativeDividenditem> items) {
            this.items = items;
            textSize = DisplayUtil.dpToPx(activity, 14);
            rowHeight = DisplayUtil.dpToPx(activity, 32);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, otherwise the list size.
            return (items == null || items == null || items.size() == 0) ? 0
                    : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        /**
         * Reuses the recycled view and its holder when one is given. It sets the background from
         * the chart selection, fills the cells and attaches a click handler for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder;
            // A new row is inflated only when no view is recycled; its holder is kept in the tag
            // so that later calls skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                v = activity.getLayoutInflater().inflate(LayoutRes.stock_every_year_dividend_item, parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) v.getLayoutParams();

                holder.yearText = (TextView) v
                        .findViewById(IdRes2.item_year);
                holder.cashText = (TextView) v
                        .findViewById(IdRes2.item_cash);
                holder.surplusText = (TextView) v
                        .findViewById(IdRes2.item_surplus);
                holder.reserveText = (TextView) v
                        .findViewById(IdRes2.item_reserve);
                holder.totalText = (TextView) v
                        .findViewById(IdRes2.item_total);

                // Set the size of view.
                v.getLayoutParams().height = this.rowHeight;

                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The highlight follows chartView.getSelectBarItem(), so a chart touch changes which
            // row is shaded once the handler redraws.
            if (position == chartView.getSelectBarItem()) {
                v.setBackgroundColor(selectedBgColor);
            } else {
                v.setBackgroundColor(normalBgColor);
            }

            // For a null entry the cells are not touched, so a recycled row keeps whatever it
            // showed before.
            if (items.get(position) != null) {

                holder.yearText.setText(items.get(position).rentYear);
                holder.yearText.setTextColor(titleColor);
                holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

                holder.totalText.setText(items.get(position).total);
                holder.totalText.setTextColor(titleColor);
                holder.totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

                holder.cashText.setText(items.get(position).cash);
                holder.cashText.setTextColor(this.textColors[0]);
                holder.cashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                holder.surplusText.setText(items.get(position).surplus);
                holder.surplusText.setTextColor(this.textColors[1]);
                holder.surplusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                holder.reserveText.setText(items.get(position).reserve);
                holder.reserveText.setTextColor(this.textColors[2]);
                holder.reserveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            }

            // A click selects this position on both the list and the chart, then redraws, which
            // shades the row and scrolls to it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    selectedIndex = position;
                    chartView.setSelectBarItem(selectedIndex);
                    handler.sendEmptyMessage(0);
                }
            });
            return v;
        }

    }

    /**
     * Caches a row's five cells so recycled rows can be refilled without looking up their views
     * again.
     */
    private class ViewHolder {
        TextView yearText;
        TextView cashText;
        TextView surplusText;
        TextView reserveText;
        TextView totalText;
    }
}
