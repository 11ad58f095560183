/*
 * Shows a stock's institutional buy/sell table: one row per day, with a date and four figures laid
 * out as five equal columns, plus an optional "see more" footer. onResume and refreshOnShow choose
 * the request. When AppSettings.isGuideShown() is true and AccessChecker grants "100054",
 * requestData sends a query; without that grant, the not-supported panel replaces the content;
 * when it is false, requestSummary sends a service query. Either reply callback parses the JSON
 * into the shared result field and posts message 0. The handler then shows the rows through
 * CorpAdapter, or the no-data text. The stock code survives recreation through the "stkID"
 * saved-state key.
 */
package app.dividend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import intent.AccessChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited state (activity, labels, pageHost, stockItem, noDataView, canLoad, showSeeMore,
 * compositeKey); every request is keyed by stockId as set in onCreate or setStockItem.
 */
public class CorpBuySellFragment extends BaseStockFragment {

    private final int colorHeader = 0xFFA3AEB2;
    private final int colorValue = 0xFFE1E1E1;
    private final int colorLabel = 0xFF777E81;

    private static String TAG = "NativeSpNewWCorp";
    /**
     * While false, the Log.d calls in setStockItem and in both reply callbacks are skipped; TAG
     * labels them when enabled.
     */
    private static boolean debug = false;

    /**
     * Stock code appended to both request ids; setStockItem turns a null code into "", and
     * onCreate defaults a missing argument to "".
     */
    private String stockId;
    private View rootView;

    private TextView titleView;

    /**
     * Last parsed reply, written by the connection callbacks and read by the handler and
     * onCreateView; null means there is nothing to show, which makes the handler show the no-data
     * text.
     */
    private JSONObject result;

    private int lastIndex = -1;

    private LinearLayout titleLayout;
    private LinearLayout contentLayout;
    private ListView listView;
    private CorpAdapter adapter;
    private View notSupportView;
    private boolean loaded = true;

    /**
     * Read from the arguments in onCreateView and passed on as "fun_id" when the see-more page is
     * opened.
     */
    private String funId;

    private final int initialState = 0;

    @Override
    protected void requestData() {
        // The id joins the function name and the stock code through RequestBuilder.concat; the
        // reply arrives in dataCallback.
        String id = RequestBuilder.getInstance().concat("SpNewWCorp", this.stockId);
        startRequest(PublishTelegram.getInstance().sendQuery(id, dataCallback));
    }

    /**
     * Runs only from the footer that onCreateView adds when showSeeMore is set.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports request code 1002 to the grandparent fragment before the new page opens, so
            // this fragment must sit two levels deep or getParentFragment() returns null here.
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle dataBundle = new Bundle();
            dataBundle.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
            dataBundle.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("stkID", CorpBuySellFragment.this.stockId);
            config.putParcelable("stkItem", CorpBuySellFragment.this.stockItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", funId);
            config.putInt("CompositeKey", compositeKey);
            // The nested "Config" bundle carries the stock code, the parcelled item, funId and
            // compositeKey, so the opened page can rebuild the same stock context.
            dataBundle.putBundle("Config", config);
            pageHost.openPage(dataBundle);
        }
    };

    /**
     * Reply handler for requestData; it runs outside the main thread, so it only sets result and
     * defers every view change to the handler.
     */
    private ConnectionListener dataCallback = new ConnectionListener() {
        @Override
        public void onConnect() {
            // On this path the timeout label is shown and message 0 is still posted, so the page
            // redraws from whatever result currently holds.
            ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramResponse response) {
            pageHost.hideLoading();
            String rc = ParserTelegram.getReturnCode(response.content);
            // A reply counts only when both transport statuses are 0 and the telegram's return
            // code is "000"; anything else shows the reply's error message.
            if( response.status == 0 && response.subStatus == 0 && rc.equals("000") ) {
                if( debug ) {
                    Log.d(TAG, "telegramData.content="+response.content);
                }
                try {
                    // A body that is not valid JSON leaves result null, which the handler treats
                    // as no data.
                    result = new JSONObject(response.content);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
                // Same message 0 as the other branches; the handler, bound to the thread that
                // created this fragment, does the view updates.
                handler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, response.errorMessage);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    private void requestSummary() {
        // Uses RequestBuilder.concatTwo and service "S" instead of the plain query, and is chosen
        // when AppSettings.isGuideShown() is false.
        String id = RequestBuilder.getInstance().concatTwo("SpNewWCorp", this.stockId);
        startRequest(PublishTelegram.getInstance().sendServiceQuery("S", id, summaryCallback));
    }

    private ConnectionListener summaryCallback = new ConnectionListener() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramResponse response) {
            pageHost.hideLoading();
            String response_decode;
            // Here the body comes from rawContent through StringUtil.decode, and the return code
            // is read from that decoded text rather than from response.content.
            response_decode = StringUtil.decode(response.rawContent);
            String rc = ParserTelegram.getReturnCode(response_decode);
            if( response.status == 0 && response.subStatus == 0 && rc.equals("000") ) {
                if( debug ) {
                    Log.d(TAG, "telegramData.content="+response.content);
                }
                try
                {
                    result = new JSONObject(StringUtil.decode(response.rawContent));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    result = null;
                }
                handler.sendEmptyMessage(0);
            } else {
                // Unlike dataCallback, a failed reply here clears result, so the handler switches
                // to the no-data text instead of keeping older rows.
                result = null;
                ToastUtil.show(activity, response.errorMessage);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Message 0 is the only case handled; it is sent by both callbacks on success, on failure and
     * on connect, and it redraws the page from result.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch( msg.what ) {
                case 0: {
                    try
                    {
                        // Three checks give the no-data view: result is null, result has no
                        // "root", or root.rc is not "000". For example, {"root":{"rc":"001"}}
                        // hides the content.
                        if(result == null || !result.has("root") || !result.getJSONObject("root").getString("rc").equals("000"))  //錯誤代碼
                        {
                            contentLayout.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            // The heading is drawn with the title view's current width, so the
                            // view must already be laid out for the text to be fitted.
                            DisplayUtil.setColoredText(titleView, "法人買賣超(單位張)", titleView.getWidth(), DisplayUtil.dpToPx(activity, 12), 0xFFFFAF00);
                            adapter.setData(result);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    catch (JSONException e) {
                        // When "root" is not an object or has no "rc", the content is shown
                        // without calling setData, so the list keeps its previous rows.
                        e.printStackTrace();
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
    });

    public CorpBuySellFragment() {

    }

    /**
     * Called when the host switches stock; the old rows are dropped, and the next request fetches
     * the new stock.
     */
    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        if( debug ) {
            Log.d(TAG, "setSTKItem");
        }
        // handle parameter
        if( item.code != null ) {
            stockId = item.code;
        }
        else {
            stockId = "";
        }
        // Cleared so that onCreateView does not preload the adapter with the previous stock's
        // rows.
        result = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( savedInstanceState == null ) {
            // First creation reads the code from the "stkID" argument, defaulting to "", so
            // getArguments() must not be null here.
            stockId = this.getArguments().getString("stkID", "");
        }
        else {
            // Recreation takes the value that onSaveInstanceState stored; if that key is absent,
            // stockId becomes null.
            stockId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DebugLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
        funId = arguments.getString("fun_id");
        // labels is loaded before any lookup below, such as the no-data and not-supported texts.
        labels = ConfigLoader.loadMessages(activity);
        config = ConfigLoader.loadConfig(activity);
        rootView = inflater.inflate(LayoutRes.native_sp_new_w_corp, container, false);
        rootView.setBackgroundColor(0xFF111416);


        // Header row: each of the five column titles gets an 18dp height, 12dp text and the same
        // grey.
        titleLayout = rootView.findViewById(IdRes2.list_view_title);
        titleLayout.setBackgroundColor(0xFF090A0B);
        titleView = rootView.findViewById(IdRes2.title);

        TextView title;
        title = titleLayout.findViewById(IdRes2.date_title);
        title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        title.setTextColor(0xFF777E81);
        title.setText("日期");

        title = titleLayout.findViewById(IdRes2.foreign_title);
        title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        title.setTextColor(0xFF777E81);
        title.setText("外資");

        title = titleLayout.findViewById(IdRes2.invest_title);
        title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        title.setTextColor(0xFF777E81);
        title.setText("自營商");

        title = titleLayout.findViewById(IdRes2.dealer_title);
        title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        title.setTextColor(0xFF777E81);
        title.setText("投信");

        title = titleLayout.findViewById(IdRes2.total_title);
        title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        title.setTextColor(0xFF777E81);
        title.setText("合計");

        listView = rootView.findViewById(IdRes2.basedata_listview);
        adapter = new CorpAdapter();
        // A result kept from before this view was recreated is shown at once, without waiting for
        // a new reply.
        if( result != null ) {
            adapter.setData(result);
        }
        listView.setAdapter(adapter);
        contentLayout = rootView.findViewById(IdRes2.content_layout);
        noDataView = rootView.findViewById(IdRes2.no_data_text);
        noDataView.setText(labels.getProperty("LISTVIEW_NO_DATA"));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        // This panel takes the place of contentLayout when AccessChecker denies "100054"; onResume
        // and refreshOnShow toggle the two.
        notSupportView = rootView.findViewById(IdRes2.view_not_support);
        notSupportView.setBackgroundColor(0xFF000000);
        ((TextView)notSupportView.findViewById(IdRes2.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView)notSupportView.findViewById(IdRes2.text)).setText(labels.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // The footer is added before the list is first laid out and stays for the view's lifetime;
        // a click goes to moreClickListener.
        if (showSeeMore) {
            LayoutInflater footerInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View foot = footerInflater.inflate(LayoutRes.diagram_footer, null, false);
            foot.setOnClickListener(moreClickListener);
            // The footer layout is shared, so its notice text is hidden and only the "SEE_MORE"
            // label is shown, centred in a 30dp strip.
            foot.findViewById(IdRes2.notification_patent_text).setVisibility(View.GONE);
            TextView message = foot.findViewById(IdRes2.hint_message);
            message.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            message.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
            message.setGravity(Gravity.CENTER);
            message.setTextColor(0xFF848F93);
            message.setText(getLabels(activity).getProperty("SEE_MORE"));
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            listView.addFooterView(foot);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any message 0 still queued, so a late reply does not update views of a layout that
        // has been torn down.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing is requested unless canLoad is set. Unlike refreshOnShow, result is not cleared
        // first, so a failed dataCallback reply leaves the earlier rows visible.
        if (canLoad) {
            if (AppSettings.isGuideShown()) {
                // Both branches set contentLayout's visibility, so the access decision overrides
                // whatever the last reply showed.
                if (AccessChecker.hasAccess(activity, stockItem, "100054")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    requestData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                // The summary path skips the access check, and the not-supported panel keeps its
                // current visibility.
                requestSummary();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the code under the key that onCreate reads back on recreation.
        outState.putString("stkID", stockId);
    }

    /** The stock page hands this page its product again (setStockItem drops the rows): ask for them. */
    @Override
    public void refreshData() {
        refreshOnShow();
    }

    @Override
    public void refreshOnShow() {
        super.refreshOnShow();
        // Cleared before the request is sent: the reply, on the connection's thread, may come at once.
        result = null;
        // Same choice as in onResume, but it runs regardless of canLoad.
        if( AppSettings.isGuideShown() ) {
            if( AccessChecker.hasAccess(activity, stockItem, "100054") ) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                requestData();
            }
            else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        }
        else {
            requestSummary();
        }
    }

    /**
     * Cached cell views for one list row, stored as the row's tag so that recycled rows skip the
     * findViewById calls.
     */
    private static class ViewHolder {
        TextView date;
        TextView foreign;
        TextView dealer;
        TextView invest;
        TextView total;
        int position;
    }

    //class adapter
    private class CorpAdapter extends BaseAdapter {

        private final int colorValue = 0xFFE1E1E1;
        /**
         * Background painted on every newly inflated row, matching the root view's colour.
         */
        private final int colorRow = 0xFF111416;  //背景
        private final int colorNegative = 0xFF283337;

        private JSONObject data;
        /**
         * The "root.item" array of the reply; each element holds keys "a" (date) through "e"
         * (total), read by getView.
         */
        private JSONArray items;
        private int textSize;

        public CorpAdapter() {

        }

        /**
         * Fed only non-null data by the handler and onCreateView. If "root.item" is missing, items
         * becomes null and the list shows zero rows.
         */
        public void setData(JSONObject data) {
            this.data = data;
            if( data != null ) {
                try {
                    items = this.data.getJSONObject("root").getJSONArray("item");
                } catch ( JSONException e ) {
                    items =  null;
                }
            }
            // 16dp in pixels, set here because getCount stays 0 until setData has filled items, so
            // getView never sees the initial 0.
            textSize = DisplayUtil.dpToPx(activity, 16);
        }

        @Override
        public int getCount() {
            try {
                // The list length drives getCount; with items null the list shows no rows, though
                // the footer stays.
                return items==null ? 0 : items.length();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            // Rows are read straight from items by position in getView, so no item object is
            // returned.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View view_return;
            ViewHolder holder;
            // A new row is inflated only when there is nothing to recycle; a recycled row has its
            // cells overwritten below.
            if( view == null ) {
                holder = new ViewHolder();
                view_return = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_corp_item, viewGroup, false);
                holder.position = i;
                holder.date = view_return.findViewById(IdRes2.item_date);
                holder.date.setTextColor(colorValue);
                holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.foreign = view_return.findViewById(IdRes2.item_foreign);
                holder.foreign.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dealer = view_return.findViewById(IdRes2.item_dealer);
                holder.dealer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.invest = view_return.findViewById(IdRes2.item_invest);
                holder.invest.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.total = view_return.findViewById(IdRes2.item_total);
                holder.total.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Rows are 32dp high; the height is set after inflating with the parent so that
                // layout params exist.
                view_return.getLayoutParams().height=DisplayUtil.dpToPx(activity, 32);
                view_return.setBackgroundColor(colorRow);
                view_return.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.position = i;
                view_return = view;
            }

            if( items != null ) {
                try {
                    // Each cell is fitted to a fifth of the screen minus 10px; on a 1080px-wide
                    // screen that gives 1080/5 - 10 = 206px.
                    DisplayUtil.setColoredText(holder.date
                            , items.getJSONObject(i).optString("a")
                            , (int)DisplayUtil.screenWidth(activity)/5 - 10
                            , textSize
                            , 0xFFE1E1E1);
                    // A non-empty value keeps its original text, but its colour comes from
                    // StringUtil.compareColor against "0.00" after commas are stripped, so
                    // "-1,250" is compared as "-1250".
                    if ((items.getJSONObject(i).optString("b").length() > 0)) { //外資
                        DisplayUtil.setColoredText(holder.foreign
                                , items.getJSONObject(i).optString("b")
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , (StringUtil.compareColor("0.00", items.getJSONObject(i).optString("b").replaceAll(",", ""))));
                    }
                    else {
                        // An empty or absent "b" shows "--" in the neutral value colour; optString
                        // returns "" for a missing key, so both cases take this branch.
                        DisplayUtil.setColoredText(holder.foreign
                                , "--"
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , 0xFFE1E1E1);
                    }

                    // Column "c" follows the same rule: a coloured value when present, otherwise
                    // "--".
                    if ((items.getJSONObject(i).optString("c").length() > 0)) {
                        DisplayUtil.setColoredText(holder.dealer
                                , items.getJSONObject(i).optString("c")
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , (StringUtil.compareColor("0.00", items.getJSONObject(i).optString("c").replaceAll(",", ""))));
                    }
                    else {
                        DisplayUtil.setColoredText(holder.dealer
                                , "--"
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , 0xFFE1E1E1);
                    }

                    // Column "d" follows the same rule.
                    if ((items.getJSONObject(i).optString("d").length() > 0)) {
                        DisplayUtil.setColoredText(holder.invest
                                , items.getJSONObject(i).optString("d")
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , (StringUtil.compareColor("0.00", items.getJSONObject(i).optString("d").replaceAll(",", ""))));
                    }
                    else {
                        DisplayUtil.setColoredText(holder.invest
                                , "--"
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , 0xFFE1E1E1);
                    }


                    // Column "e" follows the same rule.
                    if ((items.getJSONObject(i).optString("e").length() > 0)) { //合計
                        DisplayUtil.setColoredText(holder.total
                                , items.getJSONObject(i).optString("e")
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , (StringUtil.compareColor("0.00", items.getJSONObject(i).optString("e").replaceAll(",", ""))));
                    }
                    else {
                        DisplayUtil.setColoredText(holder.total
                                , ("--")
                                , (int)DisplayUtil.screenWidth(activity)/5 - 10
                                , textSize
                                , 0xFFE1E1E1);
                    }


                } catch (JSONException e) {
                    // An element that is not a JSON object throws before any cell is set, so a
                    // recycled row keeps the text of the row it last showed.
                    e.printStackTrace();
                }
            }
            return view_return;
        }
    }
}
