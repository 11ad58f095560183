/*
 * Shows a stock's support and pressure price levels as a list under a date header, fetched over
 * one of two request paths. refreshData picks the path from AppSettings.isGuideShown: requestData
 * sends through send with stockCallback and parses the telegram content, while
 * requestStockPressure sends through sendTo with stockRefCallback and parses decoded rawData. Both
 * callbacks store the parsed NativeSupportPress in the shared pressure field, pass it to the
 * adapter and post message 0, whose handler switches between the content layout and the no-data
 * text. The adapter and views are created in onCreateView, and setSTKItem, the callbacks and the
 * handler all use them.
 */
package app.dividend;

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
import app.request.RequestBuilder;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;

public class NativeSupportPressureFragment extends BaseStockFragment {
    private static String TAG = "NativeSupportPressure";
    private static boolean DEBUG = false;

    private LinearLayout contentLayout;
    private PressureAdapter adapter;
    private ListView listView;
    private NativeSupportPress pressure;
    private final int selectedIndex = 0;
    /**
     * Handles only message 0 and returns false for any other what value. It reads rootView and
     * noDataText, which onCreateView sets. The handler is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A non-null but empty item list still counts as data here: the content layout
                    // is shown and the adapter reports zero rows.
                    if (pressure != null && pressure.item != null) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        ((TextView) rootView.findViewById(IdRes2.text_date)).setText(pressure.date);
                        adapter.notifyDataSetChanged();
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
                default:
                    return false;
            }
        }
    });
    /**
     * titleColor is used for the two header labels, and contentColor for the date text and the
     * list rows.
     */
    private final int titleColor = 0xFFA3AEB2;
    private final int contentColor = 0xFFE1E1E1;
    private int itemWidth = 0;
    private View rootView;
    private String stkId;

    /**
     * Used by requestStockPressure. On timeout the progress is dismissed and message 0 is posted,
     * so the view is redrawn from whatever pressure already holds.
     */
    private TelegramCallback stockRefCallback = new TelegramCallback() {
        @Override
        public void onTimeout() {
            host.dismissProgress();
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onResponse(final TelegramData telegramData) {
            host.dismissProgress();
            // The result code comes from decoded rawData. Success needs statusCode 0, errorCode 0
            // and result "000".
            String resultCode = ParserTelegram.parseResultCode(StringUtil.decode(telegramData.rawData));
            if (telegramData.statusCode == 0 && telegramData.errorCode ==  0 && resultCode.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                pressure = ParserTelegram.parseSupportPress(StringUtil.decode(telegramData.rawData));
                adapter.setData(pressure);
                handler.sendEmptyMessage(0);
            } else {
                // On failure this path clears pressure, so the posted message shows the no-data
                // text instead of older rows.
                pressure = null;
                adapter.setData(pressure);
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Used by requestData. The timeout handling is the same as in stockRefCallback.
     */
    private TelegramCallback stockCallback = new TelegramCallback() {
        @Override
        public void onTimeout() {
            host.dismissProgress();
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onResponse(final TelegramData telegramData) {
            host.dismissProgress();
            // This path checks the result code parsed from content for "000"; on failure the
            // previous data is kept and shown again.
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && ParserTelegram.parseResultCode(telegramData.content).equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                // This path parses telegramData.content rather than decoded rawData.
                pressure = ParserTelegram.parseSupportPress(telegramData.content);
                adapter.setData(pressure);
                handler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Builds the query with buildServerQuery and sends it to the "S" target. The publish result
     * goes to handlePublishResult from the base fragment.
     */
    private void requestStockPressure() {
        String query = RequestBuilder.getInstance().buildServerQuery("SpNewStkRef", stkId);
        handlePublishResult( PublishTelegram.getInstance().sendTo("S", query, stockRefCallback) );
    }

    @Override
    public void setSTKItem(final STKItem item) {
        super.setSTKItem(item);

        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        if (item.code != null) {
            stkId = item.code;
        } else {
            stkId = "";
        }

        pressure = null;
        adapter.setData(pressure);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses buildQuery and plain send, unlike requestStockPressure, and answers through
     * stockCallback.
     */
    @Override
    protected void requestData() {
        String query = RequestBuilder.getInstance().buildQuery("SpNewStkRef", stkId);
        handlePublishResult( PublishTelegram.getInstance().send(query, stockCallback));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + instanceTag + "}");

        messageProperties = ConfigLoader.getMessageProperties(activity);
        configProperties = ConfigLoader.getConfigProperties(activity);

        itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        rootView = inflater.inflate(LayoutRes.native_support_pressure, container, false);
        final int titleTextSize = DisplayUtil.dpToPx(activity, 12);

        TextView dateTextView = rootView.findViewById(IdRes2.text_date);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        dateTextView.setTextColor(contentColor);

        LinearLayout tabLayout = rootView.findViewById(IdRes2.tab_layout);
        tabLayout.setBackgroundColor(0xFF090A0B);

        TextView priceTextView = rootView.findViewById(IdRes2.text_price);
        TextView describeTextView = rootView.findViewById(IdRes2.text_describe);

        priceTextView.setTextColor(titleColor);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        priceTextView.setText("關卡價位");

        describeTextView.setTextColor(titleColor);
        describeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        describeTextView.setText("指標");

        listView = rootView.findViewById(IdRes2.basedata_listview);
        adapter = new PressureAdapter();
        // If pressure outlived an earlier view, the new adapter gets it at once.
        if (pressure != null) {
            adapter.setData(pressure);
        }
        listView.setAdapter(adapter);

        contentLayout = rootView.findViewById(IdRes2.content_layout);

        noDataText = rootView.findViewById(IdRes2.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages so the handler does not touch views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stkId);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // When isGuideShown is true the plain send path is used; otherwise the server query path
        // is used.
        if (AppSettings.isGuideShown()) {
            requestData();
        } else {
            requestStockPressure();
        }
    }

    /**
     * Binds the rows of the current NativeSupportPress. The list is empty until setData gets data
     * that has a non-empty item list.
     */
    private class PressureAdapter extends BaseAdapter {
        private NativeSupportPress data;
        private int textSize = 0;
        private int rowHeight = 0;

        public void setData(final NativeSupportPress data) {
            this.data = data;
            // The sizes are computed here, not in the constructor. getView can only run after a
            // non-empty setData call, so textSize is always set before the first row is bound.
            textSize = DisplayUtil.dpToPx(activity, 14);
            rowHeight = DisplayUtil.dpToPx(activity, 32);
        }

        @Override
        public int getCount() {
            // Returns 0 when data is null, its item list is null or the list is empty; otherwise
            // it returns the list size.
            return (data == null || data.item == null || data.item.size() == 0) ? 0 : data.item.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read data.item directly, so getItem has no use and returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            ItemHolder holder;
            View row;

            if (view == null) {
                holder = new ItemHolder();
                row = activity.getLayoutInflater().inflate(LayoutRes.stockbasedata_item, parent, false);
                AbsListView.LayoutParams lap = (AbsListView.LayoutParams) row.getLayoutParams();

                holder.titleView = row.findViewById(IdRes2.item_title);
                holder.titleView.getLayoutParams().width = textSize * 6;

                holder.contentView = row.findViewById(IdRes2.item_content);
                holder.contentView.setSingleLine(false);
                row.setTag(holder);
            }else {
                row = view;
                holder = (ItemHolder) row.getTag();
            }

            // Colors are reset on every bind because a recycled row may still carry the highlight
            // from an isDeal row. Without this reset, a reused row would stay blue.
            holder.contentView.setTextColor(contentColor);
            holder.titleView.setTextColor(contentColor);
            holder.titleView.setText(data.item.get(position).value);
            holder.contentView.setText(data.item.get(position).describe);
            holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Rows flagged isDeal draw both the value and the description in the highlight blue.
            if (data.item.get(position).isDeal) {
                holder.contentView.setTextColor(0xFF0C8BCF);
                holder.titleView.setTextColor(0xFF0C8BCF);
            }

            return row;
        }
    }

    /**
     * Holds a row's two text views so that recycled rows skip findViewById.
     */
    private class ItemHolder {
        TextView titleView;
        TextView contentView;

    }
}
