package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction detail page of the stock detail screens: the ticks of the STKItem in its arguments
 * (time, price, volume), newest first. It asks the quote server for them with GETTICK and reads the
 * answer with ParserTelegram.parseTicks.
 */
public class TransactionDetailFragment extends BaseFragment {

    protected STKItem stkItem;
    protected TextView titleText;
    protected LinearLayout rowsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = args.getParcelable("stkItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_rows, container, false);
        titleText = (TextView) view.findViewById(R.id.quote_rows_title);
        titleText.setText(getTitleId());
        rowsLayout = (LinearLayout) view.findViewById(R.id.quote_rows_list);
        showRows();
        queryTicks();
        return view;
    }

    /** The code whose ticks the page shows: the item's own (the odd-lot page asks for its ".OD" session). */
    protected String tickCode(STKItem item) {
        return item.code;
    }

    protected int getTitleId() {
        return R.string.transaction_detail_title;
    }

    /** The item's ticks ({time, buy, sell, deal, time, inOut, volume}) as {time, price, volume}. */
    private static List<String[]> priceRows(List<String[]> ticks) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] tick : ticks) {
            if (tick.length >= 7) {
                rows.add(new String[]{tick[0], tick[3], tick[6]});
            }
        }
        return rows;
    }

    /** The rows shown, from the ticks as {time, price, volume}. */
    protected List<String[]> buildRows(List<String[]> ticks) {
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = ticks.size() - 1; i >= 0; i--) {
            rows.add(ticks.get(i));
        }
        return rows;
    }

    protected void showRows() {
        if (rowsLayout == null) {
            return;
        }
        rowsLayout.removeAllViews();
        if (stkItem == null || stkItem.ticks == null) {
            return;
        }
        for (String[] row : buildRows(priceRows(stkItem.ticks))) {
            TextView text = new TextView(rowsLayout.getContext());
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.length && i < 3; i++) {
                line.append(i > 0 ? "  " : "").append(row[i]);
            }
            text.setText(line.toString());
            rowsLayout.addView(text);
        }
    }

    protected void queryTicks() {
        if (stkItem == null || stkItem.code == null) {
            return;
        }
        final STKItem item = stkItem;
        PublishTelegram telegram = PublishTelegram.getInstance();
        String server = telegram.getServerName(item.code, true);
        telegram.send(server, RequestBuilder.getInstance().getTickUrl("GETTICK", item.marketType, tickCode(item), -1, 2),
                new ConnectionListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.status != 0 || response.errorCode != 0 || !"GETTICK".equals(response.command)) {
                            return;
                        }
                        TickData data = ParserTelegram.parseTicks(response.body, tickCode(item).endsWith(".OD"));
                        if (data == null || item != stkItem || activity == null) {
                            return;
                        }
                        item.ticks = new ArrayList<String[]>(data.rows);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the page may have left its screen (another tab) while the ticks came
                                if (isAdded()) {
                                    showRows();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onStkItemChanged(STKItem item) {
        stkItem = item;
        showRows();
        queryTicks();
    }

    /** The stock the detail screen hands its pages (setStockItem), asked for again by refreshData. */
    @Override
    public void setStkItem(STKItem item) {
        stkItem = item;
    }

    @Override
    public void refreshData() {
        queryTicks();
    }

    @Override
    public void onStkItemCleared() {
        stkItem = null;
        showRows();
    }

    @Override
    public void onQuoteChanged(STKItem item, STKItem update) {
        if (stkItem != null && update != null && update.ticks != null) {
            stkItem.ticks = update.ticks;
        }
        runOnUi(this::showRows);
    }

    @Override
    public void onFrameUpdate() {
        showRows();
    }
}
