/*
 * Shows a stock's broker net buy and sell table, switching between a buy-side list and a sell-side
 * list with two tab buttons. A refresh sends one of two requests for the stock in stockId. The
 * matching TelegramCallback parses the reply into dealerJson and posts message 0 to uiHandler,
 * which either shows the no-data text or writes the date and hands dealerJson and tradeType to
 * DealerAdapter. The adapter filters the shared item array by each entry's "t" field and binds
 * four columns per row. Tab taps only change tradeType and post message 0 again, so switching
 * sides redraws the stored reply without a new request.
 */
package app.dividend;

import java.util.Properties;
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

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDealerFragment extends BaseStockFragment {
    private Properties themeProperties;
    private static String TAG = "e0";
    /**
     * Static flag that defaults to false; the log calls in setSTKItem and in both callbacks run
     * only when it is true.
     */
    private static boolean DEBUG;

    private View rootView;
    private DealerAdapter adapter;
    private ListView listView;
    private TextView dateText;
    /**
     * Width of each header label, set in onCreateView to a fifth of the screen width, e.g. 216 px
     * on a 1080 px wide screen.
     */
    private int labelWidth = 0;
    private int textPadding;
    private String stockId;
    private LinearLayout titleLayout;
    private LinearLayout tabLayout;

    private DratetoButton buyButton;
    private DratetoButton sellButton;
    private final int selectedTextColor = 0xffe1e1e1;
    private final int unselectedTextColor = 0xffa3aeb2;

    /**
     * Last parsed reply, written by both callbacks and read by uiHandler; null means no usable
     * data, which makes the next redraw show the no-data text.
     */
    private JSONObject dealerJson;
    private final int defaultType = 0;
    /**
     * Set to "1" by buyButton and "2" by sellButton. It outlives the view, so onCreateView can
     * re-highlight the matching tab.
     */
    private String tradeType = "1";

    private String funId;

    /**
     * Notifies the grandparent fragment through onActivityResult with request code 1002, then asks
     * host to run the function event with a Config bundle carrying the stock id, the STKItem,
     * fun_id and the see-more flag. It needs this fragment to be nested two levels deep, because a
     * null getParentFragment() would throw here.
     */
    private View.OnClickListener seeMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
            bundle.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("stkID", stockId);
            config.putParcelable("stkItem", stkItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", funId);
            bundle.putBundle("Config", config);
            host.doFunctionEvent(bundle);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start takes stkID from the arguments, defaulting to empty. A re-creation takes
        // the value that onSaveInstanceState stored, so a stock set later through setSTKItem is
        // kept.
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // args, activity, properties and noDataText are not declared here and come from
        // BaseStockFragment; fun_id is read so the see-more event can pass it on.
        funId = args.getString("fun_id");
        properties = ConfigLoader.loadLanguage(activity);
        themeProperties = ConfigLoader.loadTheme(activity);
        // Header labels use a fifth of the screen width while DealerAdapter rows use a quarter, so
        // on a 1080 px screen labels are 216 px wide and row columns 270 px.
        labelWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        textPadding = (int) DisplayUtil.dp(getContext(), 12);
        rootView = inflater.inflate(LayoutRes.native_sp_new_w_dealer_classical, container, false);
        rootView.setBackgroundColor(0xff111416);

        // 依屏幕尺寸計算按鈕Width, 再扣掉一點點padding
        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dp(activity, 16)) / 3;

        tabLayout = rootView.findViewById(IdRes2.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        dateText = rootView.findViewById(IdRes2.net_date_tv);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        // The date, buy and sell cells share the same width; when dp(16) comes to 48 px on a 1080
        // px screen, each is (1080 - 48) / 3 = 344 px.
        dateText.getLayoutParams().width = width;

        buyButton = rootView.findViewById(IdRes2.buy_btn);
        buyButton.setText("買超劵商");
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        buyButton.getLayoutParams().width = width;
        // A tap restyles the tabs at once, then sets tradeType before posting message 0 so the
        // handler passes the new side to the adapter. No request is sent; the current dealerJson
        // is reused.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBuyTab();

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                tradeType = "1";
                uiHandler.sendMessage(msg);
            }
        });
        sellButton = rootView.findViewById(IdRes2.sell_btn);
        sellButton.setText("賣超劵商");
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 13));
        sellButton.getLayoutParams().width = width;
        // Mirrors the buy button, with tradeType "2".
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSellTab();

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                tradeType = "2";
                uiHandler.sendMessage(msg);
            }
        });

        // Column header row above the list; uiHandler hides it together with the list when there
        // is no data.
        DisplayUtil.setLabel(rootView.findViewById(IdRes2.net_buy_holder), "券商", labelWidth, textPadding, unselectedTextColor);
        DisplayUtil.setLabel(rootView.findViewById(IdRes2.net_buy_buy), "買進", labelWidth, textPadding, unselectedTextColor);
        DisplayUtil.setLabel(rootView.findViewById(IdRes2.net_buy_sell), "賣出", labelWidth, textPadding, unselectedTextColor);
        DisplayUtil.setLabel(rootView.findViewById(IdRes2.net_buy_net), "買賣超", labelWidth, textPadding, unselectedTextColor);

        listView = rootView.findViewById(IdRes2.basedata_listview);
        adapter = new DealerAdapter();
        // The footer row is a tap target that runs seeMoreListener. Its patent notice is hidden,
        // and its hint shows the SEE_MORE message centred.
        LayoutInflater footerInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View footerView = footerInflater.inflate(LayoutRes.diagram_footer, null, false);
        footerView.setOnClickListener(seeMoreListener);
        footerView.findViewById(IdRes2.notification_patent_text).setVisibility(View.GONE);
        TextView hintText = footerView.findViewById(IdRes2.hint_message);
        hintText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        hintText.getLayoutParams().height = (int) DisplayUtil.dp(activity, 30);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(0xff848f93);
        hintText.setText(getMessageProperties(activity).getProperty("SEE_MORE"));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dp(activity, 12));
        // The footer is added before setAdapter, an order that older Android versions required for
        // list footers.
        listView.addFooterView(footerView);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setAdapter(adapter);

        titleLayout = rootView.findViewById(IdRes2.net_title_layout);
        noDataText = rootView.findViewById(IdRes2.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(activity, 16));

        // Re-applies the tab styling for the stored tradeType, since a recreated view starts with
        // the layout's default backgrounds.
        if (tradeType.equals("1")) {
            selectBuyTab();
        } else {
            selectSellTab();
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads stkID back when the fragment is recreated.
        outState.putString("stkID", stockId);
    }

    @Override
    public void setSTKItem(STKItem _stockItem) {
        super.setSTKItem(_stockItem);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        // A null stock id becomes an empty string, so request building gets an empty id rather
        // than null. dealerJson is cleared so any redraw before the new reply shows the no-data
        // text rather than the previous stock's table.
        String stkId = _stockItem.stockId;
        if (stkId != null) {
            stockId = stkId;
        } else {
            stockId = "";
        }
        dealerJson = null;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // requestData sends a GET to the SpNewWDealer URL and is answered through dealerCallback
        // with ready content. requestDealerFromServer sends a stock query of type "S" and is
        // answered through dealerRawCallback, which decodes rawContent itself.
        if (AppSettings.isGuideShown()) {
            requestData();
        } else {
            requestDealerFromServer();
        }
    }

    @Override
    protected void requestData() {
        // The value returned by the publish call is handed to handlePublishResult from the base
        // class.
        String url = RequestBuilder.getInstance().concat("SpNewWDealer", stockId);
        handlePublishResult(PublishTelegram.getInstance().sendGetRequest(url, dealerCallback));
    }

    private void requestDealerFromServer() {
        String query = RequestBuilder.getInstance().concatTwo("SpNewWDealer", stockId);
        handlePublishResult(PublishTelegram.getInstance().queryStock("S", query, dealerRawCallback));
    }

    /**
     * Answers the GET from requestData. Every path ends by posting message 0, so the views are
     * changed on uiHandler's thread and not on the callback's thread.
     */
    private TelegramCallback dealerCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            // On connect the timeout message is shown and the view is redrawn from whatever
            // dealerJson holds now.
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            String rc = ParserTelegram.getResultCode(telegramData.content);
            // Accepts only status 0, subStatus 0 and result code "000". A reply that fails to
            // parse leaves dealerJson null, which the handler turns into the no-data view.
            if (telegramData.status == 0 && telegramData.subStatus == 0 && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    dealerJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealerJson = null;
                }
                uiHandler.sendEmptyMessage(0);
            } else {
                // On failure the server's message is shown, and dealerJson keeps its earlier
                // value, so the redraw shows the last stored table.
                ToastUtil.show(activity, telegramData.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }
    };

    /**
     * Same flow as dealerCallback, but the result code and the JSON both come from the decoded
     * rawContent.
     */
    private TelegramCallback dealerRawCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            String rc = ParserTelegram.getResultCode(StringUtil.decodeContent(telegramData.rawContent));
            if (telegramData.status == 0 && telegramData.subStatus == 0 && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    dealerJson = new JSONObject(StringUtil.decodeContent(telegramData.rawContent));
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealerJson = null;
                }
                uiHandler.sendEmptyMessage(0);
            } else {
                // Unlike dealerCallback, a rejected reply clears dealerJson here, so the redraw
                // shows the no-data view.
                dealerJson = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Message 0 is the only code handled; it redraws from dealerJson and tradeType, and
     * any other code returns false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // No reply, no root object, or a root rc other than "000" each hide the
                        // tabs, header and list and show only the no-data text. If root has no rc,
                        // getString throws and the catch below runs instead.
                        if (dealerJson == null || !dealerJson.has("root") || !dealerJson.getJSONObject("root").getString("rc").equals("000")) {
                            tabLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                        tabLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        {
                            // yyyyMMdd -> yyyy/MM/dd
                            String date = dealerJson.getJSONObject("root").optString("date", "-");
                            // Only an eight-character date is reformatted; "-" and other lengths
                            // pass through. The slash at 6 goes in first so that index 4 still
                            // falls between the fourth and fifth characters, e.g. "12345678"
                            // becomes "123456/78" and then "1234/56/78".
                            if (date.length() == 8) {
                                StringBuffer sb = new StringBuffer(date);
                                sb.insert(6, "/");
                                sb.insert(4, "/");
                                date = sb.toString();
                            }
                            dateText.setText(date);
                        }
                        dateText.setTextColor(0xffffaf00);
                        // setData stores the side and the item array. notifyDataSetChanged makes
                        // the list call getCount again, which rebuilds the filtered indexes.
                        adapter.setData(dealerJson, tradeType);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tabLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Marks the buy tab as chosen by swapping in the pressed background and the selected text
     * color. It only styles the buttons and does not change tradeType.
     */
    protected void selectBuyTab() {
        buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        buyButton.setTextColor(selectedTextColor);
        sellButton.setTextColor(unselectedTextColor);
    }

    /**
     * Mirror of selectBuyTab for the sell tab.
     */
    protected void selectSellTab() {
        buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        buyButton.setTextColor(unselectedTextColor);
        sellButton.setTextColor(selectedTextColor);
    }

    /**
     * Binds rows from the reply's item array, keeping only entries whose "t" matches tradeType.
     * filteredIndexes maps list positions to indexes in that array.
     */
    private class DealerAdapter extends BaseAdapter {
        private JSONObject json;
        private JSONArray items;
        private int textSize;
        /**
         * Rebuilt on every getCount call and read by getView, so getView uses the mapping from the
         * most recent getCount.
         */
        private ArrayList<Integer> filteredIndexes;
        private String tradeType = "1";
        private final int textColor = selectedTextColor;
        private final int backgroundColor = 0xff111416;
        /**
         * Each of the four row columns gets a quarter of the screen width, passed to setFittedText
         * as the space the text must fit.
         */
        private int columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 4; // 4個item

        /**
         * A null json leaves items as it was. A reply without root or item sets items to null,
         * which makes getCount return 0. textSize is set only here; before the first call items is
         * null and getCount returns 0, so no rows are drawn with a zero size.
         */
        public void setData(JSONObject json, String tradeType) {
            this.json = json;
            this.tradeType = tradeType;
            try {
                if (json != null) {
                    JSONObject root = json.getJSONObject("root");
                    items = root.getJSONArray("item");
                }
            } catch (JSONException e) {
                items = null;
            }
            textSize = (int) DisplayUtil.dp(activity, 14);
        }

        /**
         * Builds filteredIndexes from scratch each time. Items whose "t" values are "1", "2", "1"
         * give indexes [0, 2] for tradeType "1", so the count is 2. A tradeType other than "1" or
         * "2" gives an empty list and a count of 0, and any exception while scanning also returns
         * 0.
         */
        @Override
        public int getCount() {
            try {
                if (items != null && tradeType != null) {
                    filteredIndexes = new ArrayList<>();
                    if (tradeType.equals("1")) {
                        for (int i = 0; i < items.length(); i++) {
                            if (items.getJSONObject(i).optString("t").equals("1")) {
                                filteredIndexes.add(i);
                            }
                        }
                    } else if (tradeType.equals("2")) {
                        for (int i = 0; i < items.length(); i++) {
                            if (items.getJSONObject(i).optString("t").equals("2")) {
                                filteredIndexes.add(i);
                            }
                        }
                    }
                    return filteredIndexes.size();
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row view gets its four text cells styled once and a ViewHolder stored as its
            // tag. A recycled row reuses that tag and only updates position and dataIndex.
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_dealer_item, viewGroup, false);

                holder.dealerText = view.findViewById(IdRes2.item_dealer);
                holder.dealerText.setTextColor(textColor);
                holder.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.buyText = view.findViewById(IdRes2.item_buy);
                holder.buyText.setTextColor(textColor);
                holder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.sellText = view.findViewById(IdRes2.item_sell);
                holder.sellText.setTextColor(textColor);
                holder.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.netText = view.findViewById(IdRes2.item_net);
                holder.netText.setTextColor(textColor);
                holder.netText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.position = position;
                // If position is past the end of the filtered list, dataIndex keeps its old value,
                // which is 0 for a new holder.
                if (filteredIndexes != null && filteredIndexes.size() > holder.position) {
                    holder.dataIndex = filteredIndexes.get(holder.position);
                }

                view.getLayoutParams().height = (int) DisplayUtil.dp(activity, 28);
                view.setBackgroundColor(backgroundColor);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.position = position;
                if (filteredIndexes != null && filteredIndexes.size() > holder.position) {
                    holder.dataIndex = filteredIndexes.get(holder.position);
                }
            }

            try {
                if (items != null) {
                    // An index past the end of items makes getJSONObject throw; the catch then
                    // leaves the cells with the text they already had. Missing fields show "-".
                    if (items.getJSONObject(holder.dataIndex) != null) {
                        JSONObject jsonObject = items.getJSONObject(holder.dataIndex);
                        DisplayUtil.setFittedText(holder.dealerText, jsonObject.optString("a", "-"), columnWidth, textSize);
                        DisplayUtil.setFittedText(holder.buyText, jsonObject.optString("b", "-"), columnWidth, textSize);
                        DisplayUtil.setFittedText(holder.sellText, jsonObject.optString("c", "-"), columnWidth, textSize);
                        DisplayUtil.setFittedText(holder.netText, jsonObject.optString("d", "-"), columnWidth, textSize);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Per-row cache: position is the list position, dataIndex the matching index in the reply's
     * item array, and the four cells hold the dealer, buy, sell and net values.
     */
    private class ViewHolder {
        int position;
        int dataIndex;
        TextView dealerText;
        TextView buyText;
        TextView sellText;
        TextView netText;
    }

}
