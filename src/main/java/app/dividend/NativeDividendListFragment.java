/*
 * Fetches a stock's ex-dividend records and shows them as a five-column list under a fixed header
 * row. setSTKItem or the saved arguments supply the stock code, and refreshData sends one of two
 * requests, chosen by AppSettings.isGuideShown(). Each request's callback parses the reply into
 * the shared dividends field and posts message 0. The handler then shows either the list or the
 * no-data text. onCreateView must have run before that message arrives, because the handler uses
 * the views and adapter created there.
 */
package app.dividend;

import java.util.Properties;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.AppLog;
import app.net.TelegramCallback;
import app.net.TelegramData;
import request.SettingsStore;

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

import java.util.ArrayList;

public class NativeDividendListFragment extends BaseStockFragment {
    private Properties settings;
    private static String logTag = "NativeXDXRDRList";
    private View rootView;
    private LinearLayout contentLayout;
    private ListView listView;

    /**
     * Shared by both callbacks, the handler and onCreateView; null means there is nothing to show,
     * while a non-null list, even an empty one, means data was received.
     */
    private ArrayList<NativeDividenditem> dividends;
    /**
     * Opaque ARGB colours: headerTextColor is used for the header labels and itemTextColor for
     * every cell of every row.
     */
    private final int headerTextColor = 0xFFA3AEB2,
                      itemTextColor = 0xFFE1E1E1,
                      defaultState = 0;
    /**
     * Never null after setSTKItem, onCreate or onSaveInstanceState; it is the only per-stock part
     * of both request URLs.
     */
    private String stkId ;

    private DividendAdapter adapter;
    private static boolean debug;

    private void requestDividends() {
        // The URL is built from the same key as requestData plus a third part "1", and the reply
        // goes to newCallback rather than refreshCallback.
        String url = SettingsStore.getInstance().joinThree("SpNewExInter", stkId,"1");
        handlePublishResult(PublishTelegram.getInstance().queryStock("S", url, newCallback));
    }

    @Override
    public void setSTKItem(STKItem stock) {
        super.setSTKItem(stock);
        if (debug)
            Log.d(logTag, "setSTKItem");

        // A null stock code becomes the empty string, so the stored id stays non-null for URL
        // building and for onSaveInstanceState.
        final String stkId = stock.code;
        if (stkId != null) {
            this.stkId = stkId;
        } else {
            this.stkId = "";
        }

        // Clears the previous stock's rows so they are not shown for the new stock. The adapter, if
        // the view exists, is notified here so the list updates at once.
        dividends = null;
        if (adapter != null) {
            adapter.setDividends(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void requestData() {
        // Builds the URL from the key and stock id only and sends it with sendGetRequest;
        // refreshCallback receives the reply.
        String url = SettingsStore.getInstance().concat("SpNewExInter", stkId);
        handlePublishResult(PublishTelegram.getInstance().sendGetRequest(url, refreshCallback));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the id comes from the arguments under "stkID", defaulting to the empty
        // string; on re-creation it comes from the key that onSaveInstanceState writes.
        if(savedInstanceState == null) {
            Bundle args = getArguments();
            stkId = args.getString("stkID", "");
        }
        else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, "+"Fragment: "+this.getClass().getSimpleName()+" {"+instanceTag+"}");

        // properties supplies the no-data text here and the timeout toast text in both callbacks,
        // so it must be loaded before any request can time out.
        properties = ConfigLoader.loadProperties(activity);
        settings = ConfigLoader.loadConfig(activity);

        rootView = inflater.inflate(LayoutRes.native_xd_xr_dr_list, container, false);
        // The scaled 12-unit size is applied with COMPLEX_UNIT_PX, so its value is taken as raw
        // pixels rather than scaled again.
        int textSize = (int)DisplayUtil.scaleSize(activity, 12);
        TextView dateTV = rootView.findViewById(IdRes2.text_dr_date);
        TextView cashTV = rootView.findViewById(IdRes2.text_cash);
        TextView surplusTV = rootView.findViewById(IdRes2.text_surplus);
        TextView reserveTV = rootView.findViewById(IdRes2.text_reserve);
        TextView totalTV = rootView.findViewById(IdRes2.text_total);
        LinearLayout headerLayout = rootView.findViewById(IdRes2.tab_layout);

        headerLayout.setBackgroundColor(0xFF090A0B);
        dateTV.setTextColor(headerTextColor);
        dateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateTV.setText("除權息日期");
        cashTV.setTextColor(headerTextColor);
        cashTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cashTV.setText("現金股利");
        surplusTV.setTextColor(headerTextColor);
        surplusTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        surplusTV.setText("盈餘配股");
        reserveTV.setTextColor(headerTextColor);
        reserveTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        reserveTV.setText("公積配股");
        totalTV.setTextColor(headerTextColor);
        totalTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        totalTV.setText("合計");

        listView = rootView.findViewById(IdRes2.basedata_listview);
        // A new adapter is made for each created view; rows that arrived earlier are handed to it
        // at once, so a recreated view shows them without a new request.
        adapter = new DividendAdapter();
        if (dividends != null)
            adapter.setDividends(dividends);
        listView.setAdapter(adapter);

        contentLayout = rootView.findViewById(IdRes2.content_layout);
        noDataText = rootView.findViewById(IdRes2.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued message 0, whose handling would otherwise touch contentLayout,
        // noDataText and the adapter of a view that no longer exists.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "stkID" key that onCreate reads back on re-creation.
        outState.putString("stkID", stkId);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // When isGuideShown() is true the request goes through requestData and refreshCallback;
        // otherwise it goes through requestDividends and newCallback.
        if (AppSettings.isGuideShown()) {
            requestData();
        } else {
            requestDividends();
        }
    }

    private class DividendAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own reference, which changes only through setDividends; changing
         * the fragment's field alone does not alter what the list shows.
         */
        private ArrayList<NativeDividenditem> dividends;
        private int itemTextSize, itemHeight;

        /**
         * Row text size (14 scaled) and row height (32 scaled) are set here, so they are always in
         * place before getView runs; getCount returns 0 until a non-null list is set.
         */
        public void setDividends(ArrayList<NativeDividenditem> dividends) {
            this.dividends = dividends;
            itemTextSize = (int)DisplayUtil.scaleSize(activity, 14);
            itemHeight = (int)DisplayUtil.scaleSize(activity, 32);
        }

        @Override
        public Object getItem(int i) { return null; }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0, so getView is never called for either case.
            int nCount = 0;

            if (dividends != null && dividends != null
                    && dividends.size() != 0)
                nCount = dividends.size();

            return nCount;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DividendViewHolder holder = null;
            // A row view and its holder are made only when the list has no view to recycle; the
            // holder is kept in the view's tag so recycled rows skip the findViewById lookups.
            if (view == null) {
                holder = new DividendViewHolder();

                view = activity.getLayoutInflater().inflate(LayoutRes.stock_xdxrdr_list_item, viewGroup, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)view.getLayoutParams();

                holder.dateView = view.findViewById(IdRes2.item_year);
                holder.cashView = view.findViewById(IdRes2.item_cash);
                holder.surplusView = view.findViewById(IdRes2.item_surplus);
                holder.reserveView = view.findViewById(IdRes2.item_reserve);
                holder.totalView = view.findViewById(IdRes2.item_total);

                // Sets the inflated layout's height to the scaled itemHeight, so every row has
                // that fixed height whatever the layout declares.
                view.getLayoutParams().height = itemHeight;
                view.setTag(holder);
            } else {
                holder = (DividendViewHolder)view.getTag();
            }

            // Each of the five fields of the entry at position i is bound as text with the row
            // colour and pixel size; a null entry binds nothing.
            if (dividends.get(i) != null) {
                holder.dateView.setText(dividends.get(i).date);
                holder.dateView.setTextColor(itemTextColor);
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);

                holder.cashView.setText(dividends.get(i).cash);
                holder.cashView.setTextColor(itemTextColor);
                holder.cashView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);

                holder.surplusView.setText(dividends.get(i).surplus);
                holder.surplusView.setTextColor(itemTextColor);
                holder.surplusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);

                holder.reserveView.setText(dividends.get(i).reserve);
                holder.reserveView.setTextColor(itemTextColor);
                holder.reserveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);

                holder.totalView.setText(dividends.get(i).total);
                holder.totalView.setTextColor(itemTextColor);
                holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DividendViewHolder holder = (DividendViewHolder)view.getTag();
                }
            });
            return view;
        }
    }

    private class DividendViewHolder {
        TextView dateView, cashView, surplusView, reserveView, totalView;
    }

    private TelegramCallback refreshCallback = new TelegramCallback() {
        @Override
        public void onResult(TelegramData telegramData) {
            // The progress indicator is dismissed before the reply is checked, so it closes on
            // success and on failure alike.
            host.dismissProgress();

            // Success needs status 0, errorCode 0 and "000" anywhere in the content; for example,
            // content holding "000" in its middle still passes. On failure, dividends keeps its
            // earlier value, and message 0 shows that value again.
            if(telegramData.status == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000")>=0){
                if (debug)
                    Log.d(logTag, "telegramData.content=" + telegramData.content);

                dividends = ParserTelegram.parseDividends(telegramData.content);

                handler.sendEmptyMessage(0);
            }
            else {
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    private TelegramCallback newCallback = new TelegramCallback() {
        @Override
        public void onResult(TelegramData telegramData) {
            // The raw bytes are turned into text here for the status code, and again below for
            // parsing.
            String statusCode = ParserTelegram.parseStatusCode(StringUtil.toText(telegramData.rawData));
            // Unlike refreshCallback, the status code must equal "000" exactly; this callback does
            // not dismiss the progress indicator.
            if(telegramData.status == 0 && telegramData.errorCode == 0 && statusCode.equals("000")){
                if (debug)
                    Log.d(logTag, "telegramData.content=" + telegramData.content);

                dividends = ParserTelegram.parseDividends(StringUtil.toText(telegramData.rawData));

                // The handler hands the list to the adapter and notifies it on the UI thread.
                handler.sendEmptyMessage(0);
            }
            else {
                // Clearing the rows on failure makes the handler show the no-data text rather than
                // the previous stock's data.
                dividends = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout leaves dividends unchanged; the posted message only shows the current
            // state again.
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Handler built without a Looper uses the looper of the thread that constructs the fragment;
     * only what 0 is handled, and returning false leaves any other message unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                case 0:
                    // Only null leads to the no-data text; an empty parsed list keeps
                    // contentLayout visible with zero rows.
                    if (dividends == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        adapter.setDividends(dividends);
                        adapter.notifyDataSetChanged();
                    }
                    result = true;
                    break;
            }
            return result;
        }
    });
}
