/*
 * Shows a stock's shareholding breakdown from a JSON reply: a dated header with the total issued
 * count, an optional pie chart and a three-column list of holder items. refreshData picks one of
 * two request paths by AppSettings.isGuideShown(). Both listeners store the parsed reply in
 * responseJson and post message 0 to the handler, which is the one place that renders it. Row
 * clicks and the chart/list toggle also post message 0, so every redraw reads the current
 * responseJson, showChart and selectedIndex. The stock code comes from arguments or saved state,
 * and setSTKItem changes it and drops the stored reply.
 */
package app.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import chart.CircleView;
import chart.CircleViewInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpNewChipFragment extends BaseStockFragment {
    /**
     * When true, both listeners log the full reply content before parsing it.
     */
    private static boolean DEBUG = false;
    /**
     * Also prefixes the settings key "isShowChart", so the chart toggle is stored per this tag.
     */
    private static String TAG = "NativeSpNewChip";
    private View rootView;
    private String stockId;
    /**網路回應值*/
    private JSONObject responseJson;

    private int colorDim = 0xffa3aeb2;
    private int colorLight = 0xffe1e1e1;
    private int colorMuted = 0xff777e81;
    /**
     * -1 means no row is selected. A row click sets it, getView compares it to highlight that row,
     * and the same index is passed to the chart.
     */
    private int selectedIndex = -1;
    /**
     * Loaded from the saved setting in onCreate and flipped by the toggle button; each render uses
     * it to show or hide the chart.
     */
    private boolean showChart = true;
    private boolean defaultShowChart = true;
    private ImageView switchIcon;
    private TextView totalHoldText;
    private LinearLayout contentLayout;
    private TextView dateText;
    // table
    private TextView itemTitle, holdTitle, rateTitle;
    private ListView listView;
    private ChipListAdapter adapter;
    private CircleView circleView;
    private CircleViewInterface circleViewInterface;
    private LinearLayout circleLayout;
    private LinearLayout tabLayout;
    private final int defaultSelect = 0;

    @Override
    protected void requestData() {
        // GET path, taken by refreshData when the guide has been shown; the URL joins "SpNewChip"
        // with the current stock code.
        final String url = RequestBuilder.getInstance().concat("SpNewChip", this.stockId);
        handlePublishResult(PublishTelegram.getInstance().sendGetRequest(url, listCallback));
    }

    //獲取網路資料的監聽
    private ConnectionListener listCallback = new ConnectionListener() {

        @Override
        public void onConnect() {
            // No reply is stored here, so the posted render shows whatever responseJson holds.
            // After refreshData or setSTKItem that is null, which gives the no-data text.
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            //網路回應抓取失敗
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramResponse telegramData) {
            host.dismissProgress();

            // Success needs zero status and result codes and "000" at an index above 0 in the
            // content; a "000" only at the very first character does not pass. The handler checks
            // root.rc again.
            if (telegramData.statusCode == 0
                    && telegramData.resultCode == 0
                    && telegramData.content.indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    // A parse failure leaves responseJson null, so the posted render shows the
                    // no-data text.
                    responseJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
					responseJson = null;
                }

                handler.sendEmptyMessage(0);

            } else {
                // This branch leaves responseJson unchanged before posting the render.
                ToastUtil.show(activity, telegramData.message);
                //網路回應抓取失敗
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

    };

    private void requestSpChipBySend() {
        // Alternate path when the guide has not been shown: a concatTwo payload sent through
        // queryStock with type "S" instead of a URL.
        String sendContent = RequestBuilder.getInstance().concatTwo("SpNewChip", stockId);
        handlePublishResult(PublishTelegram.getInstance().queryStock("S", sendContent, sendCallback));
    }

    private ConnectionListener sendCallback = new ConnectionListener() {

        @Override
        public void onConnect() {
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            //網路回應抓取失敗
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramResponse telegramData) {
            host.dismissProgress();
            // The return code is read from the raw bytes, and the JSON below is built from the
            // same bytes rather than from content.
            String rc = ParserTelegram.parseReturnCode(StringUtil.bytesToString(telegramData.rawData));
            if (telegramData.statusCode == 0
                    && telegramData.resultCode == 0
                    && rc.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    responseJson = new JSONObject(StringUtil.bytesToString(telegramData.rawData));
                } catch (JSONException e) {
                    e.printStackTrace();
					responseJson = null;
                }

                handler.sendEmptyMessage(0);

            } else {
                // Unlike the GET listener, a failed reply clears the stored JSON, so the render
                // shows the no-data text.
                responseJson = null;
                ToastUtil.show(activity, telegramData.message);
                //網路回應抓取失敗
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

    };

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 0 is handled; any other code returns false so the message is not
            // consumed.
            switch (msg.what) {
                case 0:
                    try {
                        // The reply must look like
                        // {"root":{"rc":"000","date":...,"s":...,"item":[{"a":...,"b":...,"c":...}]}}.
                        // A null reply, a missing root or any other rc hides the content and shows
                        // the no-data text.
                        if (responseJson == null || !responseJson.has("root")
                                || !responseJson.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                        // From here on, a missing key throws JSONException and lands in the catch
                        // below with the content already visible.
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);

                        // tv_date
                        DisplayUtil.setAutoTextWithColor(dateText, responseJson.getJSONObject("root").getString("date"), dateText.getWidth()
                                , DisplayUtil.dpToPx(activity, 12), 0xffffaf00);
                        // tv_title
                        DisplayUtil.setAutoText(totalHoldText, "總發行張數 " + responseJson.getJSONObject("root").getString("s")
                                , totalHoldText.getWidth(), DisplayUtil.dpToPx(activity, 16));
                        // chart
                        if (showChart) {
                            // Visibility is set again on every render, so a toggle takes effect
                            // through the same message 0.
                            circleLayout.setVisibility(View.VISIBLE);
                        } else {
                            circleLayout.setVisibility(View.GONE);
                        }
                        circleLayout.invalidate();

                        // Init listview
                        adapter.setData(responseJson);
                        adapter.notifyDataSetChanged();
                        adapter.setData(responseJson);

                        // Collects each item's "c" rate in list order. With three items the chart
                        // gets three values, so slice n matches list row n and selectedIndex works
                        // for both.
                        final String item[] = new String[responseJson.getJSONObject("root").getJSONArray("item").length()];
                        for (int i = 0; i < responseJson.getJSONObject("root").getJSONArray("item").length(); i++) {
                            item[i] = responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(i).getString("c");
                        }
                        circleView.setData(item);
                        // A new interface is built on each render. It maps a slice index to that
                        // item's name "a" or rate "c", and returns "" for a negative index such as
                        // -1 when nothing is selected.
                        circleViewInterface = new CircleViewInterface() {

                            @Override
                            public String getItemName(int n) {
                                if (n > -1) {
                                    try {
                                        return responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(n).getString("a");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return "";
                                    }
                                } else return "";
                            }

                            @Override
                            public String getItemRate(int n) {
                                if (n > -1) {
                                    try {
                                        return responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(n).getString("c");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return "";
                                    }
                                } else return "";
                            }
                        };

                        circleView.setCommonCircleViewInterface(circleViewInterface);
                        circleView.invalidate();// 畫圖

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Fields set before the failing key keep their new values; the rest keep
                        // their old ones, and the content is shown rather than the no-data text.
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    return false;
            }

            return true;
        }

    });

    @Override
    public void setSTKItem(STKItem STKItem) {
        super.setSTKItem(STKItem);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        // A null code becomes "", which still goes into the request builders.
        if (STKItem.code != null)
            stockId = STKItem.code;
        else
            stockId = "";
        // Dropped so the next render shows the no-data text until a reply for the new stock is
        // stored.
        responseJson = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the "stkID" argument is read, defaulting to "". On recreation the
        // value written by onSaveInstanceState is used instead.
        if (savedInstanceState == null)
            stockId = getArguments().getString("stkID", "");
        else
            stockId = savedInstanceState.getString("stkID");
        // Reads the same key that the toggle writes, defaulting to showing the chart.
        showChart = getBooleanSetting(TAG + "isShowChart", defaultShowChart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + instanceTag + "}");

        messageProperties = ConfigLoader.loadMessageProperties(activity);
        configProperties = ConfigLoader.loadConfigProperties(activity);
        // A 30dp height shared by the tab bar, the date row and the total row.
        final float defaultTextHeight = DisplayUtil.dpToPx(activity, 30);
        rootView = inflater.inflate(LayoutRes.native_sp_new_chip_layout, container, false);
        rootView.setBackgroundColor(0xff111416);
        tabLayout = rootView.findViewById(IdRes2.tab_layout);
        tabLayout.getLayoutParams().height = (int) defaultTextHeight;
        dateText = rootView.findViewById(IdRes2.date);
        dateText.getLayoutParams().height = (int) defaultTextHeight;
        totalHoldText = rootView.findViewById(IdRes2.total_hold);
        totalHoldText.getLayoutParams().height = (int) defaultTextHeight;
        //===begin===點擊事件按鈕
        float screenWidth = DisplayUtil.getScreenWidth(activity);
        int wh = DisplayUtil.dpToPx(activity, 30);
        RelativeLayout icon_background = rootView.findViewById(IdRes2.icon_background);
        icon_background.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        icon_background.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        icon_background.setBackgroundColor(0xff2c3235);
        switchIcon = rootView.findViewById(IdRes2.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
        // The icon shows the current mode at creation; the click handler swaps it after each
        // toggle.
        if (showChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }
        // A tap flips the mode, saves it under the key read in onCreate, swaps the icon and posts
        // message 0 so the handler applies the new chart visibility.
        icon_background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //圖表和列表
                showChart = !showChart;
                saveBooleanSetting(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
        //===end===點擊事件按鈕
        ///////////////////////////////////////////////////////////////////////////////
        // Table List
        ///////////////////////////////////////////////////////////////////////////////
        // list_item
        LinearLayout list_item = rootView.findViewById(IdRes2.list_item);
        list_item.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        list_item.setBackgroundColor(0xff090a0b);
        // item_title
        itemTitle = rootView.findViewById(IdRes2.item_title);
        itemTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        itemTitle.setTextColor(colorMuted);
        itemTitle.setText("項目");
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        // item_hold
        holdTitle = rootView.findViewById(IdRes2.hold_title);
        holdTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        holdTitle.setText("持股張數");
        holdTitle.setTextColor(colorMuted);
        holdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        // item_rate
        rateTitle = rootView.findViewById(IdRes2.rate_title);
        rateTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        rateTitle.setText("持股比");
        rateTitle.setTextColor(colorMuted);
        rateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        circleLayout = rootView.findViewById(IdRes2.circle_layout);
        // The cast binds to the screen height before the integer division. With a height of 1920
        // and dpToPx(14) returning 42, this gives 640 - 84 = 556.
        circleLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;
        // The chart view is built in code and added to the layout, so each view creation gets one
        // new CircleView.
        circleView = new CircleView(activity);
        circleLayout.addView(circleView);
        if (showChart) {
            circleLayout.setVisibility(View.VISIBLE);
        } else {
            circleLayout.setVisibility(View.GONE);
        }

        listView = rootView.findViewById(IdRes2.basedata_listview);
        adapter = new ChipListAdapter();
        // Only set when a reply is already held, for example when the view is recreated after data
        // arrived. Otherwise items stays null and the list is empty.
        if (responseJson != null)
            adapter.setData(responseJson);
        listView.setAdapter(adapter);

        contentLayout = rootView.findViewById(IdRes2.content_layout);
        noDataText = rootView.findViewById(IdRes2.no_data_text);
        // This text is the one the handler shows instead of the content when there is no usable
        // reply.
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending render messages, because the handler touches views that belong to this
        // view hierarchy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putString("stkID", stockId);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Picks the GET path or the send path; both listeners post the same render message.
        if (AppSettings.isGuideShown())
            requestData();
        else
            requestSpChipBySend();
        // Until a listener stores a new reply, any render shows the no-data text.
        responseJson = null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Adapters
    ////////////////////////////////////////////////////////////////////////////////
    private class ChipListAdapter extends BaseAdapter {

        /**
         * Null until setData receives a reply with root.item, so getCount returns 0 and no row is
         * built.
         */
        private JSONArray items;
        private JSONObject responseData;
        private int textSize;
        /**
         * Read when the adapter is constructed, which happens in onCreateView where activity is
         * already in use.
         */
        private final String squareText = activity.getResources().getString(StringRes.Square);
        private final int colorLight = 0xffe1e1e1;
        private final int colorDark = 0xff111416;
        private final int colorSelected = 0xff283337;
        /**
         * Only its length is read here; it sizes htmlSquares to eight entries.
         */
        private final int[] rateColors = { 0xffaf00, 0x0c8bcf, 0xe64d3e, 0x7a50a4,
                0xa9c413, 0xff5608, 0xaa204a, 0x00c0ba };
        private final String[] htmlSquares = new String[rateColors.length];

        {
            // The instance initializer runs after the field initializers above, so squareText and
            // the array already exist. Each entry wraps the square glyph in a font tag of one
            // color, and entry 5 has a trailing space inside its tag.
            htmlSquares[0] = "<font color='#ffaf00'>" + squareText + "</font>";
            htmlSquares[1] = "<font color='#0c8bcf'>" + squareText + "</font>";
            htmlSquares[2] = "<font color='#e64d3e'>" + squareText + "</font>";
            htmlSquares[3] = "<font color='#7a50a4'>" + squareText + "</font>";
            htmlSquares[4] = "<font color='#a9c413'>" + squareText + "</font>";
            htmlSquares[5] = "<font color='#ff5608'>" + squareText + " </font>";
            htmlSquares[6] = "<font color='#aa204a'>" + squareText + "</font>";
            htmlSquares[7] = "<font color='#00c0ba'>" + squareText + "</font>";
        }

        private ChipListAdapter() {

        }

        /**
         * A null response leaves items as it was. A reply without root.item sets items to null, so
         * the list becomes empty. textSize is refreshed on every call.
         */
        public void setData(JSONObject response) {
            responseData = response;
            if (responseData != null) {
                try {
                    items = response.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }
            // Rows use this size. getView only runs when items is set, and that only happens here,
            // so the size is always set first.
            textSize = DisplayUtil.dpToPx(activity, 16);
        }

        @Override
        public int getCount() {
            try {
                // Uses the cached array, so the row count follows the last setData and not
                // responseJson directly.
                if (items == null) {
                    return 0;
                }
                return items.length();
            } catch (Exception e) {
                e.printStackTrace();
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChipViewHolder holder;
            // The standard view-holder pattern: the three text views are looked up and styled once
            // per inflated row, then reused through the view tag.
            if (convertView == null) {
                holder = new ChipViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_new_chip_item, parent, false);
                holder.nameView = convertView.findViewById(IdRes2.item_name);
                holder.nameView.setTextColor(colorLight);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.holdView = convertView.findViewById(IdRes2.item_hold);
                holder.holdView.setTextColor(colorLight);
                holder.holdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.rateView = convertView.findViewById(IdRes2.item_rate);
                holder.rateView.setTextColor(colorLight);
                holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.position = position;

                convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (ChipViewHolder) convertView.getTag();
                holder.position = position;
            }

            // Recycled rows are repainted on every bind, so a view that was highlighted for
            // another position is cleared.
            if (selectedIndex == -1 || position != selectedIndex) {
                convertView.setBackgroundColor(colorDark);
            } else {
                convertView.setBackgroundColor(colorSelected);
            }

            JSONObject data;
            try {
                if (items != null && items.getJSONObject(position) != null) {
                    data = items.getJSONObject(position);

                    // htmlSquares is indexed by row position, so rows take the eight colors in
                    // order. A position of eight or more starts the colors over.
                    holder.nameView.setText(Html.fromHtml(htmlSquares[position % htmlSquares.length] + " " + data.optString("a", "-")));
                    // Each column gets a third of the screen width minus 10. On a 1080-pixel
                    // screen that is 350, and setAutoText fits the text to that width.
                    DisplayUtil.setAutoText(holder.holdView, data.optString("b", "-")
                            , (int) DisplayUtil.getScreenWidth(activity) / 3 - 10, textSize);
                    DisplayUtil.setAutoText(holder.rateView, data.optString("c", "-")
                            , (int) DisplayUtil.getScreenWidth(activity) / 3 - 10, textSize);
                }
                // A click records the position, passes it to the chart, posts a render so the
                // chart redraws with the new selection, and notifies the adapter so row
                // backgrounds are repainted.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChipViewHolder holder = (ChipViewHolder) v.getTag();
                        selectedIndex = position;
                        circleView.setSelectItem(position);
                        handler.sendEmptyMessage(0);
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds the text views of one inflated row so getView does not look them up again on reuse.
     */
    private class ChipViewHolder {

        TextView nameView;

        TextView holdView;

        TextView rateView;

        int position;
    }

}
