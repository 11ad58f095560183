/*
 * Shows one market's saved product codes in a ListView, with the product names fetched from the
 * quote server beside them, and lets the user delete codes. The adapter reads rows straight from
 * SeldaRexDataProvider.Data, so the saved list decides what is shown, while names sit in a map
 * filled by query replies. Attaching to a window registers for server-status reports and sends a
 * name query; detaching unregisters. release drops the cached list and names, then queries again.
 */
package app.seldarex.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.DataCallback;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import app.seldarex.data.SeldaRexDataProvider;

import com.pellaza.R;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.ConfigLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A market's page of the speed-order list editor: the market's products, by code and the name the
 * quote server gives, each with a delete button that takes it out of the saved list.
 */
public class SeldaRexPage extends LinearLayout {
    protected final SeldaRexDataProvider.Data data;
    protected final SeldaRexMarket market;
    /**
     * Maps product code to name. It is filled only from query replies and only on the UI thread. A
     * code with no entry yet is shown by itself.
     */
    private final Map<String, String> names = new HashMap<>();
    /** Asks for the names again when the quote server comes (back) up while the page is shown. */
    private final DataCallback serverListener = new DataCallback() {
        @Override
        public void onServerInfo(ServerInfo info) {
            // A requery starts only on a status 0 report from the server named "S"; other servers
            // and other statuses are ignored.
            if (info.status == 0 && "S".equals(info.serverName)) {
                // View.post runs queryNames on the view's UI thread, the same thread that uses
                // names and the adapter.
                post(new Runnable() {
                    @Override
                    public void run() {
                        queryNames();
                    }
                });
            }
        }
    };
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The count is read from data on every call, so a remove or release shows up after
            // notifyDataSetChanged without copying the list.
            return data.getCodes().size();
        }

        @Override
        public Object getItem(int position) {
            return data.getCodes().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a new row is built on every call.
            LinearLayout row = new LinearLayout(getContext());
            TextView code = new TextView(getContext());
            String product = data.getCodes().get(position);
            // For code "ABC" with a name in the map, the row reads "ABC" followed by a space and
            // the name; without a name it reads just "ABC".
            code.setText(names.containsKey(product) ? product + " " + names.get(product) : product);
            row.addView(code, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView delete = new TextView(getContext());
            delete.setText(R.string.seldarex_delete);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is built. data.remove saves the shortened
                    // list at once, and notifyDataSetChanged rebuilds the rows so the rows after
                    // it get their new, one-lower positions.
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });
            row.addView(delete);
            return row;
        }
    };

    public SeldaRexPage(Context context, SeldaRexDataProvider.Data data, SeldaRexMarket market) {
        super(context);
        this.data = data;
        this.market = market;
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is keyed by toString(), and the same key removes it on detach, so these two
        // calls must stay paired.
        NetworkManager.getInstance().addListener(toString(), serverListener);
        queryNames();
    }

    @Override
    protected void onDetachedFromWindow() {
        NetworkManager.getInstance().removeListener(toString());
        super.onDetachedFromWindow();
    }

    /** Asks the quote server for the products' names. */
    private void queryNames() {
        List<String> codes = data.getCodes();
        // With an empty list no request is sent, and names stays as it is.
        if (codes.isEmpty()) {
            return;
        }
        // The codes go comma-joined into one query with no field list.
        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuery(TextUtils.join(",", codes), null), new ConnectionListener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // A failed reply is dropped, and the rows keep whatever they showed.
                if (!response.isSuccess()) {
                    return;
                }
                // Parsing runs on the reply's thread; only the map update and the refresh are
                // posted to the UI thread.
                final List<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.bytesToString(response.data)).items;
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (STKItem item : items) {
                            // A later reply overwrites the name of the same code. Names of codes
                            // no longer in the list stay in the map but are not shown.
                            names.put(item.code, item.name);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Lets go of the list and names held; the page shows the saved list again. */
    public void release() {
        // The cache is dropped first so that the refresh and the query read the saved list again
        // and not the old one.
        data.release();
        names.clear();
        adapter.notifyDataSetChanged();
        queryNames();
    }
}
