/*
 * Handles the server's reply to a stock-range request made when a server group is picked. It joins
 * the returned codes into the fragment's stockCodes and stockCodeArray, resets the fragment's list
 * state, posts RangeTitleUpdater to show the group name, and then calls refreshData so quotes for
 * those codes are requested.
 */
package com.pellaza;

import android.os.Bundle;
import android.text.TextUtils;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;

class GroupRangeCallback implements ConnectionListener {
    /**
     * Fragment whose fields this callback writes directly.
     */
    final FbsGroupFragment fragment;
    /**
     * Picked group name, shown as the title by RangeTitleUpdater.
     */
    final String groupName;

    GroupRangeCallback(FbsGroupFragment fragment, String str) {
        this.fragment = fragment;
        this.groupName = str;
    }

    @Override
    public void onConnect() {
        // Shows the text configured under WITH_SERVER_EXCHANGE_DATA_TIMEOUT.
        ToastUtil.show(this.fragment.activity, ConfigLoader.loadConfig(this.fragment.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    @Override
    public void onMessage(TelegramResponse resp) {
        if (resp.isSuccess()) {
            // Only GETRANGE replies update the fragment.
            if (resp.command.equals("GETRANGE")) {
                ArrayList<STKItem> rangeStocks = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.readPayload(resp.payload)).items;
                StringBuilder sb = new StringBuilder();
                if (rangeStocks.size() > 0) {
                    // Codes 2330 and 2317 give "2330,2317,". split drops the trailing empty piece,
                    // giving two codes.
                    for (int i = 0; i < rangeStocks.size(); i++) {
                        sb.append(rangeStocks.get(i).code);
                        sb.append(",");
                    }
                } else {
                    sb = new StringBuilder();
                }
                this.fragment.stockItems.clear();
                this.fragment.listAdapter.setData(null);
                this.fragment.pageController.setBusy(true);
                this.fragment.autoSelect = false;
                this.fragment.stockCodes = sb.toString();
                // marketCode is set to "01" whatever market the group came from.
                this.fragment.marketCode = "01";
                // An empty string needs its own case, because "".split(",") returns one empty
                // element rather than none.
                if (TextUtils.isEmpty(this.fragment.stockCodes)) {
                    this.fragment.stockCodeArray = new String[0];
                } else {
                    this.fragment.stockCodeArray = this.fragment.stockCodes.split(",");
                }
                this.fragment.footerView = null;
                this.fragment.pageController.getAdapter().setFooter(this.fragment.footerView);
                this.fragment.pendingSelection = null;
                this.fragment.pendingExtra = null;
                this.fragment.pendingBundle = new Bundle();
                // The title update runs on the UI thread. Handler message 10 follows, and message
                // 6 is sent 500 ms later.
                this.fragment.activity.runOnUiThread(new RangeTitleUpdater(this));
                this.fragment.handler.sendEmptyMessage(10);
                this.fragment.handler.sendEmptyMessageDelayed(6, 500L);
                this.fragment.pageController.setBusy(false);
                // With codes present, refreshData sends one quote query per market. With no codes,
                // it goes to its empty-stockCodes branch again.
                this.fragment.refreshData();
            }
        } else if (!TextUtils.isEmpty(resp.errorMessage)) {
            ToastUtil.show(this.fragment.activity, resp.errorMessage);
        }
    }
}
