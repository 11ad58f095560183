/*
 * Lists one fund detail tab's data rows. onCreateView builds an empty scrolling column and sends
 * the request at once. parseQuote runs on the answer. It either turns root.item into label and
 * value pairs and posts them as message 1, or posts message 0 after 500 ms when the answer had no
 * data. handleMessage runs on the main thread. On message 0 it asks again or gives up, and on
 * message 1 it rebuilds the column. Subclasses supply only the page type.
 */
package app.fund.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.variable.object.QuoteEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the fund detail screen that lists rows of the fund's data (AFData of the tab's type):
 * each row a label and its value (root.item[].k and .v), or the no-data text.
 */
abstract class FundRowsFragment extends BaseStockFragment {
    private LinearLayout rowsView;

    @Override
    String getStatsKey() {
        return "AFData";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(context);
        rowsView = new LinearLayout(context);
        rowsView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowsView);
        sendRequest();
        return scrollView;
    }

    @Override
    void parseQuote(QuoteEvent event) {
        if (event.data == null) {
            // Message 0 brings handleMessage's retry path half a second later.
            handler.sendEmptyMessageDelayed(0, 500);
            return;
        }
        List<String[]> rows = new ArrayList<String[]>();
        // An answer without root gives null here, so no rows are built and the no-data text is
        // shown.
        JsonObject root = JsonParser.parseString(event.data).getAsJsonObject().getAsJsonObject("root");
        JsonArray items = root == null ? null : root.getAsJsonArray("item");
        if (items != null) {
            for (JsonElement item : items) {
                JsonObject row = item.getAsJsonObject();
                rows.add(new String[]{text(row, "k"), text(row, "v")});
            }
        }
        handler.obtainMessage(1, rows).sendToTarget();
    }

    @Override
    @SuppressWarnings("unchecked")
    void handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            // retryCount goes 0 to 5, so there are five resends: the sixth empty answer in a row
            // reaches onRetryLimitReached.
            if (retryCount < 5) {
                sendRequest();
                retryCount++;
            } else {
                onRetryLimitReached();
            }
            return;
        }
        List<String[]> rows = (List<String[]>) msg.obj;
        // Clearing first makes a later answer replace the shown rows instead of adding to them.
        rowsView.removeAllViews();
        if (rows.isEmpty()) {
            rowsView.addView(cell(properties.getProperty("LISTVIEW_NO_DATA", "--"), Gravity.CENTER));
        }
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            // Width 0 with weight 1 gives label and value equal halves of the line.
            line.addView(cell(row[0], Gravity.LEFT), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            line.addView(cell(row[1], Gravity.RIGHT), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            rowsView.addView(line);
        }
    }

    private TextView cell(String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        view.setTextColor(Color.WHITE);
        // 8 dp in pixels: with density 2 this is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static String text(JsonObject row, String key) {
        // A missing or JSON null field shows as "--".
        return row.get(key) == null || row.get(key).isJsonNull() ? "--" : row.get(key).getAsString();
    }
}
