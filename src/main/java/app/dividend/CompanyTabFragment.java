/*
 * Shows one of two day-by-day tables for a stock, fetched with a SpNewCorp query whose third field
 * is the tab number plus one (1 for net buys, 2 for holdings). Clicking a tab stores tabMode,
 * restyles both tabs, empties the list and sends a new query. corpCallback extracts the item array
 * and posts it through handler, which stores it in dataArray and redraws on the main looper. The
 * header and every list row are built from the same equal-weight cells, so the columns line up: an
 * empty cell over the dates, then foreign, trust and dealer. When autoLoad is set, the view sends
 * its own request as it is built, in addition to the base class's refresh on resume.
 */
package app.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;

import app.net.TelegramCallback;
import app.net.TelegramData;
import app.request.RequestBuilder;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three institutional investors' trading of a stock by day (SpNewCorp): tab 0 their net buys,
 * tab 1 their holdings (root.item[]: date, foreign, trust, dealer), under a header of the three
 * (foreign, trust, dealer), or the no-data text. The page for the stocks whose market has no
 * buy/sell table (InstitutionalInvestorsFragment).
 */
public class CompanyTabFragment extends BaseStockFragment {
    /**
     * Non-null only between onCreateView and onDestroyView; the handler checks it before touching
     * any view.
     */
    protected View rootView;
    protected View firstTabView;
    protected View secondTabView;
    protected TextView foreignText;
    protected TextView trustText;
    protected TextView dealerText;
    /** The header row of the three investors' names. */
    protected LinearLayout contentLayout;
    protected ListView listView;
    protected CompanyListAdapter adapter;
    /** The shown tab: 0 net buys, 1 holdings. */
    protected int tabMode;
    /** The shown tab's days. */
    protected JSONArray dataArray;
    /** False: the page asks for its data only when it is shown (not as soon as its view is made). */
    protected boolean autoLoad = true;
    /**
     * Code of the stock queried; it is taken from the stkID argument and replaced by setSTKItem.
     */
    protected String stockId = "";

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stored before the rootView check, so a reply that arrives while there is no view
            // still replaces the rows. A null array means no data.
            dataArray = (JSONArray) msg.obj;
            if (rootView == null) {
                return true;
            }
            // Null and empty are treated the same: the list is hidden and the no-data text is
            // shown.
            boolean empty = dataArray == null || dataArray.length() == 0;
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
            if (noDataText != null) {
                noDataText.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
            // dataArray is set and the adapter notified on the same thread, which keeps the list's
            // count in step with the array.
            adapter.notifyDataSetChanged();
            return true;
        }
    });

    private final TelegramCallback corpCallback = new TelegramCallback() {
        @Override
        public void onResult(TelegramData data) {
            String text = data.content;
            // the days are handed to the list on its own thread (a layout there reads them)
            JSONArray days = null;
            // Success needs a transport status of 0, an error code of 0 and the reply's return
            // code "000"; otherwise days stays null and the server's message is shown.
            if (data.status == 0 && data.errorCode == 0 && ParserTelegram.getReturnCode(text).equals("000")) {
                try {
                    // Parsing starts at the first brace. A reply with no brace or no root object
                    // throws and is treated as no data, and a missing item array also gives null.
                    days = new JSONObject(text.substring(text.indexOf('{'))).getJSONObject("root").optJSONArray("item");
                } catch (Exception e) {
                    days = null;
                }
            } else {
                ToastUtil.show(activity, data.message);
            }
            // The message is posted even on failure, so the list always shows the outcome of the
            // last reply, which may be an empty list.
            handler.obtainMessage(0, days).sendToTarget();
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            // A timeout posts null, which clears the rows rather than keeping the old ones.
            handler.obtainMessage(0, null).sendToTarget();
        }
    };

    /** The message texts. */
    protected Properties loadProps(android.app.Activity activity) {
        return ConfigLoader.loadMessages(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stkID argument the code stays empty until setSTKItem is called.
        stockId = arguments.getString("stkID", stockId);
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        stockId = item.code != null ? item.code : "";
        // The old stock's days are dropped here, but the views change only when the next reply is
        // drawn.
        dataArray = null;
    }

    protected void selectFirstTab() {
        // The pressed background marks the shown tab and the plain one marks the other;
        // selectSecondTab does the reverse.
        firstTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        secondTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    protected void selectSecondTab() {
        secondTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        firstTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    protected void setForeignTabStyle() {
        // The foreign, trust and dealer header labels are set through these three overridable
        // methods, so a subclass can relabel the columns.
        foreignText.setText("外資");
    }

    protected void setTrustTabStyle() {
        trustText.setText("投信");
    }

    protected void setDealerTabStyle() {
        dealerText.setText("自營商");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.company_tab_page, container, false);
        LinearLayout tabs = rootView.findViewById(IdRes2.tab_layout);
        // Each tab's click listener keeps its own mode: the first tab is net buys (0) and the
        // second is holdings (1).
        firstTabView = tab(tabs, "買賣超", 0);
        secondTabView = tab(tabs, "持股", 1);
        contentLayout = rootView.findViewById(IdRes2.content_layout);
        // An empty first cell sits over the date column so that the three names line up with the
        // row cells.
        contentLayout.addView(cell(""));
        foreignText = cell("");
        trustText = cell("");
        dealerText = cell("");
        contentLayout.addView(foreignText);
        contentLayout.addView(trustText);
        contentLayout.addView(dealerText);
        // These calls must come after the three cells are created, since they set text on those
        // fields.
        setForeignTabStyle();
        setTrustTabStyle();
        setDealerTabStyle();
        listView = rootView.findViewById(IdRes2.basedata_listview);
        noDataText = rootView.findViewById(IdRes2.no_data_text);
        // There is no null check here, so the layout must contain no_data_text.
        noDataText.setText(messages.getProperty("LISTVIEW_NO_DATA"));
        adapter = new CompanyListAdapter();
        listView.setAdapter(adapter);
        // Restores the styling of the tab chosen before the view was rebuilt; tabMode lasts as
        // long as the fragment object.
        if (tabMode == 0) {
            selectFirstTab();
        } else {
            selectSecondTab();
        }
        if (autoLoad) {
            // The query goes out as the view is built; the base class's onResume sends its own
            // refresh as well.
            reloadData();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops pending redraws so that a late reply cannot reach views that are being torn down.
        handler.removeCallbacksAndMessages(null);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void reloadData() {
        // For example, tabMode 1 with code X sends SpNewCorp, X and "2" joined by RequestBuilder.
        String query = RequestBuilder.getInstance().joinThree("SpNewCorp", stockId, String.valueOf(tabMode + 1));
        handlePublishResult(PublishTelegram.getInstance().queryStock("S", query, corpCallback));
    }

    private View tab(LinearLayout tabs, String title, final int mode) {
        TextView tab = cell(title);
        tab.setTextColor(0xFFE1E1E1); // light on the tabs' dark backgrounds, as the chips pages' tabs (NetDealerFragment)
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Even a click on the tab already shown clears the rows and sends a fresh query.
                // The rows are cleared first so the old tab's figures never appear under the new
                // tab's title.
                tabMode = mode;
                if (mode == 0) {
                    selectFirstTab();
                } else {
                    selectSecondTab();
                }
                dataArray = null;
                adapter.notifyDataSetChanged();
                reloadData();
            }
        });
        tabs.addView(tab);
        return tab;
    }

    private TextView cell(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 splits the row equally, so four cells get a quarter each.
        // Both the header and the rows rely on this.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** A day's row: its date and the three investors' values. */
    protected class CompanyRowHolder {
        public TextView dateText;
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
    }

    protected class CompanyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataArray == null ? 0 : dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            return dataArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompanyRowHolder holder;
            // New rows are built in code with four cells and keep their holder in the tag;
            // recycled rows take the holder back from the tag.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(activity);
                row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CompanyRowHolder();
                holder.dateText = cell("");
                holder.firstText = cell("");
                holder.secondText = cell("");
                holder.thirdText = cell("");
                row.addView(holder.dateText);
                row.addView(holder.firstText);
                row.addView(holder.secondText);
                row.addView(holder.thirdText);
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (CompanyRowHolder) convertView.getTag();
            }
            JSONObject day = dataArray.optJSONObject(position);
            // Each field shows "-" when its key is absent from that day's object.
            holder.dateText.setText(day.optString("date", "-"));
            holder.firstText.setText(day.optString("foreign", "-"));
            holder.secondText.setText(day.optString("trust", "-"));
            holder.thirdText.setText(day.optString("dealer", "-"));
            return convertView;
        }
    }
}
