/*
 * Fetches a stock's dealer rows with a SpNewDealer query and lists them under a date header.
 * reloadData sends the query, and dealerCallback parses the reply into dealerInfo and dealers. The
 * callback then posts to handler, so the views are updated only on the main looper, and only while
 * rootView exists. The handler uses listView, adapter and dateView, so a reply is drawn only after
 * onCreateView has run. onDestroyView drops pending messages and clears rootView, so a later reply
 * changes the fields but no views. setSTKItem changes the code the next query uses and forgets the
 * old rows.
 */
package app.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.utility.ToastUtil;

import app.net.TelegramCallback;
import app.net.TelegramData;
import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dealers (brokers) that traded a stock on its last day (SpNewDealer): the day, and per dealer
 * its buys, sells and net (root.date; root.item[]: a dealer, b buy, c sell, d net), or the no-data
 * text. The page for the stocks whose market has no net-buy dealer page (BrokersEntryExitFragment).
 */
public class BaseDealerFragment extends BaseStockFragment {
    /**
     * Non-null only between onCreateView and onDestroyView; the handler uses it to tell whether
     * the views may be touched.
     */
    protected View rootView;
    protected TextView dateView;
    protected ListView listView;
    protected DealerListAdapter adapter;
    /** The stock shown (its code). */
    protected String stockCode = "";
    /** The host the page opens other pages through. */
    protected IFunction navigator;
    /**
     * Kept from the last good reply. A failed reply clears dealers but leaves this, so the header
     * keeps the earlier date.
     */
    private NativeSpNewDealer dealerInfo;
    /**
     * Null means there are no rows to show. It is set to null on failure, on a parse error and
     * when a new product is handed in.
     */
    private List<JSONObject> dealers;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the view is gone there is nothing to draw, but the message is still marked as
            // handled.
            if (rootView == null) {
                return true;
            }
            // Null and empty are treated the same: the list is hidden and the no-data text is
            // shown, as for a reply with no item array.
            boolean empty = dealers == null || dealers.isEmpty();
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
            if (noDataText != null) {
                noDataText.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
            if (dealerInfo != null) {
                setDealerInfo(dealerInfo);
            }
            // The adapter reads this same list object. Replacing it on the main thread, just
            // before notifyDataSetChanged, keeps getCount and getView consistent.
            adapter.items = dealers;
            adapter.notifyDataSetChanged();
            return true;
        }
    });

    private final TelegramCallback dealerCallback = new TelegramCallback() {
        @Override
        public void onResult(TelegramData data) {
            String text = data.content;
            // Success needs a transport status of 0, an error code of 0 and the reply's own return
            // code "000". Anything else clears the rows and shows the server's message.
            if (data.status == 0 && data.errorCode == 0 && ParserTelegram.getReturnCode(text).equals("000")) {
                try {
                    // The reply has text before its JSON, so parsing starts at the first brace.
                    // With no brace, indexOf gives -1 and substring(-1) throws; the catch turns
                    // that into no rows.
                    JSONObject root = new JSONObject(text.substring(text.indexOf('{'))).getJSONObject("root");
                    NativeSpNewDealer info = new NativeSpNewDealer();
                    info.date = root.optString("date", "-");
                    List<JSONObject> rows = new ArrayList<JSONObject>();
                    JSONArray items = root.optJSONArray("item");
                    // A missing item array leaves rows empty rather than null, so the no-data text
                    // is shown.
                    for (int i = 0; items != null && i < items.length(); i++) {
                        rows.add(items.getJSONObject(i));
                    }
                    // Both fields are set only after every row has parsed, so a bad row leaves the
                    // previous date in place.
                    dealerInfo = info;
                    dealers = rows;
                } catch (Exception e) {
                    dealers = null;
                }
            } else {
                dealers = null;
                ToastUtil.show(activity, data.message);
            }
            // The handler is always posted, so the list is redrawn even after a failure.
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            // A timeout does not touch dealers, so the last rows stay and are simply redrawn.
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = host;
        // If stkID is absent, the current code is kept, which is empty at first.
        stockCode = arguments.getString("stkID", stockCode);
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        // A product without a code is queried with an empty code.
        stockCode = item.code != null ? item.code : "";
        dealers = null;
    }

    /** The day of the dealers' data (yyyyMMdd shown as yyyy/MM/dd). */
    public void setDealerInfo(NativeSpNewDealer dealerInfo) {
        String date = dealerInfo.date;
        // Only an 8-character value is split, e.g. abcdefgh becomes abcd/ef/gh. Any other length,
        // such as the "-" fallback, is shown as it is.
        if (date != null && date.length() == 8) {
            date = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6);
        }
        dateView.setText(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.native_sp_new_w_dealer_classical, container, false);
        // This page has no buy or sell switch, so the layout's buttons are hidden.
        rootView.findViewById(IdRes2.buy_btn).setVisibility(View.GONE);
        rootView.findViewById(IdRes2.sell_btn).setVisibility(View.GONE);
        dateView = rootView.findViewById(IdRes2.net_date_tv);
        listView = rootView.findViewById(IdRes2.basedata_listview);
        // The layout may not contain this view, hence the null checks here and in the handler.
        noDataText = rootView.findViewById(IdRes2.no_data_text);
        if (noDataText != null) {
            noDataText.setText(messages.getProperty("LISTVIEW_NO_DATA"));
        }
        adapter = new DealerListAdapter();
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops pending redraws so that a reply arriving during teardown never reaches views that
        // are going away.
        handler.removeCallbacksAndMessages(null);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void reloadData() {
        String query = RequestBuilder.getInstance().concatTwo("SpNewDealer", stockCode);
        // A negative id from queryStock means nothing was sent; handlePublishResult then shows the
        // error and dismisses the progress.
        handlePublishResult(PublishTelegram.getInstance().queryStock("S", query, dealerCallback));
    }

    /** The dealers' rows: dealer, buys, sells and net. */
    protected class DealerListAdapter extends BaseAdapter {
        protected List<JSONObject> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The recycled row is reused when there is one; each cell shows "-" when its key is
            // absent.
            View view = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_dealer_item, parent, false);
            JSONObject row = items.get(position);
            ((TextView) view.findViewById(IdRes2.item_dealer)).setText(row.optString("a", "-"));
            ((TextView) view.findViewById(IdRes2.item_buy)).setText(row.optString("b", "-"));
            ((TextView) view.findViewById(IdRes2.item_sell)).setText(row.optString("c", "-"));
            ((TextView) view.findViewById(IdRes2.item_net)).setText(row.optString("d", "-"));
            return view;
        }
    }
}
