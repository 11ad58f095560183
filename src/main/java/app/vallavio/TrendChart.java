/*
 * Shows an intraday trend chart and a quote header (name, price, change, percentage) for one stock
 * item, and keeps both current through requests, push data and a polling loop. createView must run
 * first, because bindItem and the response handlers write to the inflated views. bindItem switches
 * the item and clears old data, and queryItem fetches a quote, optionally subscribes to push, and
 * then calls requestTrendData for the trend series. Network callbacks never touch views; they post
 * messages to uiHandler, which replaces or appends chartData and redraws. While polling is on,
 * pollHandler ticks every 5 seconds and sends an incremental trend request only when
 * pendingRefresh is set, no request is in flight and the chart is not paused.
 */
package app.vallavio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pellaza.R;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.lanrevex.product.trend.FBSTrendView;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.TelegramResponse;

import intent.AccessChecker;
import util.Logger;
import app.request.RequestBuilder;

/**
 * 行情走勢圖表類
 */
public class TrendChart {
    private final String logTag = TrendChart.class.getSimpleName();

    /**
     * 停用cache
     */
    private final boolean useCache = false;

    /**
     * The series currently drawn. Null means no data yet, so the next request asks for the full
     * series and the next result is posted as MSG_FIRST_DATA. It is cleared by bindItem and
     * MSG_CLEAR_DATA, and also on network threads when a reply belongs to another code or the
     * series has no parts or stamps.
     */
    protected NCData chartData;
    /**
     * The item being displayed. Quote and push replies are merged into this object in place, and
     * its code decides which push data is accepted. bindItem replaces it with the caller's object.
     */
    protected STKItem stockItem = new STKItem();

    private Context context;
    private View rootView;
    private FBSTrendView trendView;
    private ProgressBar progressBar;
    private TextView errorMsgView;
    private TextView stockNameView;
    private TextView priceView;
    private TextView changeView;
    private TextView percentageView;

    /**
     * Resource colors are read in createView and stay 0 until then.
     */
    private int blackColor = 0;

    private int upColor = 0;// 漲顏色
    private int downColor = 0;// 跌顏色
    private int unchangedColor = 0;// 平盤顏色

    /**
     * Id returned by the last trend send. Replies whose requestId differs are dropped, so late
     * answers to earlier requests or items are ignored. bindItem resets it to -999; negative
     * values returned by send are error codes that AccessChecker turns into a message.
     */
    private int pendingRequestId = -999;// 待更新資料的request id

    /**
     * handler使用的資料
     */
    private final int MSG_FIRST_DATA = 3;// 第一次更新資料
    /**
     * MSG_FIRST_DATA replaces chartData with the payload, while MSG_UPDATE_DATA appends the
     * payload to it. Both repaint the header through applyPriceColors.
     */
    private final int MSG_UPDATE_DATA = 4;// 後續資料
    private final int MSG_CLEAR_DATA = 9;// 清除資料
    private final int MSG_SHOW_LOADING = 10;
    private final int MSG_HIDE_LOADING = 11;
    private final int MSG_SHOW_ERROR = 12;//顯示錯誤訊息
    /**
     * Becomes true on the first bindItem and is only read through isItemSet.
     */
    private boolean hasItemSet = false;
    /**
     * 輪詢使用的資料
     */
    private boolean polling = false;// 輪詢中
    /**
     * Set by push data and by requestTrendData, and consumed, which means cleared, by the poll
     * tick that sends the next request.
     */
    private boolean pendingRefresh = false;// 待更新資料中
    /**
     * Allows at most one poll request in flight. It is cleared on a reply, on a timeout, on a
     * failed send, and when no URL was built.
     */
    private boolean requesting = false;// request電文中
    /**
     * While true, poll ticks keep rescheduling but send nothing.
     */
    private boolean paused = false;// 暫停時不request資料

    private Handler pollHandler;


    /**
     * Registered with NetworkManager by queryItem when subscribe is true, and removed by bindItem
     * and deRegisterPush2.
     */
    private PushListener2 pushCallback = new PushListener2() {
        @Override
        public void onPushStatus(String topic, String nowStamp) {
        }


        @Override
        public void onPushData(String topic, String prevStamp, byte[] data) {
            // The second argument is compared with the current item's code, and data for any other
            // code is ignored.
            if (prevStamp.equals(stockItem.code)) {

                // Only the first parsed item is used. It is merged into stockItem in place, so the
                // header picks it up on the next data message.
                STKItem item = ParserTelegram.parseStock(ParserTelegram.ParserType.PUSH, data).items.get(0);


                StringUtil.mergeItem(stockItem, item);

                pendingRefresh = true;

                // If polling is off, a tick is started at once. If polling is on, the next
                // scheduled tick, at most 5 seconds away, sends the request.
                if (!polling) {
                    startPolling(0);
                }
            }
        }
    };

    /**
     * Uses the looper of the thread that constructs TrendChart, so all view changes posted from
     * network callbacks run on that thread.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIRST_DATA:
                    // A null payload, as sent by queryItem before any data is loaded, clears
                    // chartData while still updating the quote text and colors from stockItem.
                    chartData = (NCData) msg.obj;
                    // applyPriceColors also rewrites the header text from stockItem and returns
                    // the line color for the chart.
                    trendView.setChartColor(applyPriceColors(stockItem));
                    trendView.setNCData(chartData);
                    trendView.invalidate();
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                case MSG_UPDATE_DATA:
                    // Appending needs an existing series. An update with a null payload (an empty
                    // increment), or one that arrives after the data was cleared, is dropped.
                    if (chartData != null && msg.obj != null) {
                        chartData.append((NCData) msg.obj);
                        trendView.setChartColor(applyPriceColors(stockItem));
                        trendView.setNCData(chartData);
                        trendView.invalidate();
                    }
                    return true;
                case MSG_CLEAR_DATA:
                    trendView.setNCData(null);
                    chartData = null;
                    trendView.invalidate();
                    return true;
                case MSG_SHOW_LOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    errorMsgView.setVisibility(View.GONE);
                    // Falls through to return false, so the Handler's own handleMessage also sees
                    // these messages.
                    break;
                case MSG_HIDE_LOADING:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case MSG_SHOW_ERROR:
                    progressBar.setVisibility(View.INVISIBLE);
                    // A null text only hides the progress bar and leaves the error view as it was.
                    if (msg.obj != null) {
                        errorMsgView.setVisibility(View.VISIBLE);
                        String errorMsg = (String) msg.obj;
                        errorMsgView.setText(errorMsg);
                    }
                    break;
            }
            return false;
        }
    });

    public TrendChart() {
        // One polling tick. It reschedules itself every 5 seconds until polling is turned off.
        pollHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Drops any queued ticks, so a tick posted by startPolling and a self-scheduled
                // tick cannot both run the loop.
                pollHandler.removeCallbacksAndMessages(null);

                // When polling is false the tick neither requests nor reschedules, which ends the
                // loop.
                if (polling) {
                    if (!requesting) {
                        if (pendingRefresh && !paused) {
                            requesting = true;
                            pendingRefresh = false;

                            // 沒有資料時會request全部資料
                            String strUrl = "";
                            // With no data, a full series is requested.
                            if (chartData == null) {
                                strUrl = RequestBuilder.getInstance().buildTrendRequest(
                                        true,
                                        stockItem.code,
                                        stockItem.marketType,
                                        "",
                                        "",
                                        "",
                                        "");
                            } else {
                                // An incremental request sends the concatenated dateParts,
                                // startTime, dataCount and the last stamp as is. For example,
                                // stamps ending in 905 send 905.
                                if (chartData.dateParts.size() > 0 && chartData.stamps.size() > 0) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < chartData.dateParts.size(); i++) {
                                        stringBuilder.append(chartData.dateParts.get(i));
                                    }
                                    // 依據最後的stamp資料請求伺服器資料
                                    strUrl = RequestBuilder.getInstance().buildTrendRequest(
                                            true,
                                            stockItem.code,
                                            stockItem.marketType,
                                            String.valueOf(stringBuilder),
                                            chartData.startTime,
                                            String.valueOf(chartData.dataCount),
                                            String.valueOf(chartData.stamps.get(chartData.stamps
                                                    .size() - 1)));
                                } else {// 資料有異常, 重新request全部資料
                                    // Discarding the series makes the reply count as first data,
                                    // so it replaces the chart instead of being appended.
                                    chartData = null;
                                    strUrl = RequestBuilder.getInstance().buildTrendRequest(
                                            true,
                                            stockItem.code,
                                            stockItem.marketType,
                                            "",
                                            "",
                                            "",
                                            "");
                                }
                            }

                            // If no URL was built, nothing is sent. pendingRefresh is already
                            // cleared, so the next attempt waits for another push or
                            // requestTrendData.
                            if (!strUrl.equals("")) {
                                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                                String connectionId = publishTelegram.getServerName(stockItem.code,
                                        true);
                                // A negative return value means the send failed (handled below).
                                pendingRequestId = publishTelegram.send(connectionId,
                                        strUrl, new ConnectionListener() {

                                            @Override
                                            public void onResponse(TelegramResponse response) {
                                                // Cleared before the early returns, so a rejected or
                                                // stale reply still frees the loop for the next
                                                // tick.
                                                requesting = false;
                                                if (response.statusCode != 0 || response.errorCode != 0) {
                                                    return;
                                                }
                                                if (response.requestId != pendingRequestId)
                                                    return;
                                                byte[] unzippedByte = ConfigLoader.unzip(response.body);
                                                try {
                                                    // Only the first parsed series is used. Any
                                                    // exception is swallowed and the chart stays as it
                                                    // was.
                                                    NCData tempData = (NCData) ParserTelegram.parseTrend(stockItem, unzippedByte).get(0);
                                                    if (tempData.stamps != null) {
                                                        // An empty reply posts a null payload. As
                                                        // MSG_FIRST_DATA this clears chartData but still
                                                        // refreshes the header; as MSG_UPDATE_DATA the
                                                        // handler ignores it.
                                                        if (tempData.stamps.size() == 0) {// 沒有資料
                                                            Message updateMessage = new Message();
                                                            updateMessage.what = chartData == null ? MSG_FIRST_DATA
                                                                    : MSG_UPDATE_DATA;
                                                            updateMessage.obj = null;
                                                            uiHandler.sendMessage(updateMessage);
                                                        } else {
                                                            Message updateMessage = new Message();
                                                            updateMessage.what = chartData == null ? MSG_FIRST_DATA
                                                                    : MSG_UPDATE_DATA;
                                                            updateMessage.obj = tempData;
                                                            uiHandler.sendMessage(updateMessage);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }

                                            @Override
                                            public void onTimeout() {
                                                requesting = false;
                                            }

                                        });
                                // A failed send frees the loop and shows the matching error text
                                // as a toast.
                                if (pendingRequestId < 0) {
                                    requesting = false;
                                    ToastUtil.show(context, AccessChecker.getErrorMessage(context, pendingRequestId));
                                }
                            } else {
                                requesting = false;
                            }

                        }

                    }
                    // Reschedules whether or not a request was sent this tick.
                    pollHandler.sendEmptyMessageDelayed(0, 5000);
                }
                return true;
            }
        });

    }

    /**
     * These getters return null until createView has run.
     */
    public FBSTrendView getTrendView() {
        return trendView;
    }

    public boolean isItemSet() {
        return hasItemSet;
    }

    public String getStockCode() {
        return stockItem.code;
    }

    public TextView getPercentageView() {
        return percentageView;
    }

    public TextView getStockNameView() {
        return stockNameView;
    }


    public TextView getPriceView() {
        return priceView;
    }

    public TextView getChangeView() {
        return changeView;
    }


    /**
     * Must be called before bindItem and queryItem, since those write to the views found here. The
     * layout is inflated without being attached to container, so the caller adds the returned
     * view.
     */
    public View createView(Context context, ViewGroup container) {

        this.context = context;

        blackColor = ContextCompat.getColor(context, R.color.fubonBlack);
        upColor = ContextCompat.getColor(context, R.color.fubonUP);
        downColor = ContextCompat.getColor(context, R.color.fubonDown);
        unchangedColor = ContextCompat.getColor(context, R.color.fubonUnchanged);

        rootView = LayoutInflater.from(this.context).inflate(R.layout.fbs_trend_chart, container, false);

        stockNameView = rootView.findViewById(R.id.tv_stock_name);
        priceView = rootView.findViewById(R.id.tv_stock_price);
        changeView = rootView.findViewById(R.id.tv_up_dn_price);
        percentageView = rootView.findViewById(R.id.tv_percentage);

        stockNameView.setVisibility(View.VISIBLE);
        priceView.setVisibility(View.VISIBLE);
        changeView.setVisibility(View.VISIBLE);
        percentageView.setVisibility(View.VISIBLE);

        stockNameView.setTextColor(blackColor);

        progressBar = rootView.findViewById(R.id.progressBar);

        errorMsgView = rootView.findViewById(R.id.error_msg);

        trendView = rootView.findViewById(R.id.diagram);


        if (stockItem != null) {
            trendView.setItem(stockItem);
        }
        // The chart stays empty until the first data message arrives.
        trendView.setNCData(null);
        trendView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
        return rootView;
    }

    /**
     * request 走勢相關資料
     */
    private void requestTrendData() {
        // Called only from queryItem's success path, after the quote has been merged into
        // stockItem.
        trendView.setItem(stockItem);

        // Ensures that the first poll tick, started 5 seconds after this reply, sends an
        // incremental request.
        pendingRefresh = true;
        String strUrl = "";
        // The full series is requested when there is no data or no stamps.
        if (chartData == null || chartData.stamps.isEmpty()) {
            strUrl = RequestBuilder.getInstance().buildTrendRequest(
                    true,
                    stockItem.code,
                    stockItem.marketType,
                    "",
                    "",
                    "",
                    "");
        } else {
            // Like the poll tick, but the final argument applies + 1 to the last stamp instead of
            // passing it as is.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < chartData.dateParts.size(); i++) {
                stringBuilder.append(chartData.dateParts.get(i));
            }
            strUrl = RequestBuilder.getInstance().buildTrendRequest(
                    true,
                    stockItem.code,
                    stockItem.marketType,
                    String.valueOf(stringBuilder),
                    chartData.startTime,
                    String.valueOf(chartData.dataCount),
                    String.valueOf(chartData.stamps.get(chartData.stamps
                            .size() - 1) + 1));
        }


        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String threadId = publishTelegram.getServerName(stockItem.code, true);
        pendingRequestId = publishTelegram.send(threadId, strUrl,
                new ConnectionListener() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        // Stale replies are dropped before the status is checked, and they do not
                        // restart polling.
                        if (response.requestId != pendingRequestId)
                            return;
                        if (response.statusCode == 0 && response.errorCode == 0) {
                            // 解壓縮
                            byte[] unzippedByte = ConfigLoader.unzip(response.body);
                            try {
                                NCData newData = (NCData) ParserTelegram.parseTrend(stockItem, unzippedByte).get(0);
                                // 回傳資料不是目前的商品
                                if (!stockItem.code.equals(newData.code)) {
                                    chartData = null;
                                    startPolling(5000);
                                    return;
                                }
                                Message updateMessage = new Message();
                                // The choice depends on chartData as read on the callback thread
                                // at this point.
                                updateMessage.what = ((chartData == null) ? MSG_FIRST_DATA : MSG_UPDATE_DATA);
                                updateMessage.obj = newData;
                                uiHandler.sendMessage(updateMessage);
                                // Every branch of this callback ends with startPolling(5000), so
                                // polling resumes whatever the outcome.
                                startPolling(5000);
                            } catch (Exception e) {
                                // On a parse failure the existing series is posted again as first
                                // data, which redraws it and refreshes the header.
                                if (chartData != null) {
                                    Message updateMessage = new Message();
                                    updateMessage.what = MSG_FIRST_DATA;
                                    updateMessage.obj = chartData;
                                    uiHandler.sendMessage(updateMessage);
                                }
                                startPolling(5000);
                            }
                        } else {
                            ToastUtil.show(context, response.message);
                            startPolling(5000);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        startPolling(5000);
                    }
                });
        // On a failed send only a toast is shown, and polling is not restarted from here.
        if (pendingRequestId < 0) {
            ToastUtil.show(context, AccessChecker.getErrorMessage(context, pendingRequestId));
        }
    }

    /**
     * Writes the header texts and colors from the item's direction flag, and returns the chart
     * color for that flag. "+" and "-" are prefixed to the change and percentage, so "+" with
     * change 1.5 shows "+1.5". "/" prepends "-" and "*" prepends "+" with the down and up colors.
     * "=" shows "--" for both values. "!" also swaps the price for referencePrice, or for "--"
     * when that is empty or all zeros such as "0.00". A null or unknown flag keeps the old text
     * colors and returns 0.
     */
    private int applyPriceColors(STKItem curItem) {
        int color = 0;
        String stockName = curItem.name;
        String price = curItem.price;
        String change = (curItem.upDownFlag == null ? "" : curItem.upDownFlag) + curItem.change;
        String percentage = (curItem.upDownFlag == null ? "" : curItem.upDownFlag) + curItem.changePercent;
        if (curItem.upDownFlag != null) {
            if (curItem.upDownFlag.equals("+")) {
                priceView.setTextColor(upColor);
                changeView.setTextColor(upColor);
                percentageView.setTextColor(upColor);
                color = 0xFFFF0000;
            } else if (curItem.upDownFlag.equals("-")) {
                priceView.setTextColor(downColor);
                changeView.setTextColor(downColor);
                percentageView.setTextColor(downColor);
                color = 0xFF189D15;
            } else if (curItem.upDownFlag.equals("=")) {
                priceView.setTextColor(unchangedColor);
                changeView.setTextColor(unchangedColor);
                percentageView.setTextColor(unchangedColor);
                change = "--";
                percentage = "--";
                color = 0xFFF0B800;
            } else if (curItem.upDownFlag.equals("!")) {
                price = TextUtils.isEmpty(curItem.referencePrice) || curItem.referencePrice.matches("^[0]+(\\.[0]+)?$") ? "--" : curItem.referencePrice;
                priceView.setTextColor(unchangedColor);
                changeView.setTextColor(unchangedColor);
                percentageView.setTextColor(unchangedColor);
                change = "--";
                percentage = "--";
                color = 0xFFF0B800;
            } else if (curItem.upDownFlag.equals("/")) {
                change = "-" + curItem.change;
                percentage = "-" + curItem.changePercent;
                priceView.setTextColor(downColor);
                changeView.setTextColor(downColor);
                percentageView.setTextColor(downColor);
                color = 0xFF189D15;

            } else if (curItem.upDownFlag.equals("*")) {
                change = "+" + curItem.change;
                percentage = "+" + curItem.changePercent;
                priceView.setTextColor(upColor);
                changeView.setTextColor(upColor);
                percentageView.setTextColor(upColor);
                color = 0xFFFF0000;
            }
        }

        stockNameView.setText(stockName);
        priceView.setText(price);
        changeView.setText(change);
        percentageView.setText(percentage);
        return color;
    }

    /**
     * request報價資料
     */
    public void queryItem(final STKItem curItem, final boolean subscribe) {

        // Returns silently when the server is not ready, so no loading indicator or message is
        // shown.
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String threadId = publishTelegram.getServerName(curItem.code, true);
        if (!NetworkManager.getInstance().isServerReady(threadId)) {
            return;
        }
        String strUrl = RequestBuilder.getInstance().buildQuoteRequest(curItem.code);
        uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        int qId = publishTelegram.send(threadId, strUrl, new ConnectionListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                // 判別telegram是否成功
                if (response.statusCode == 0 && response.errorCode == 0) {
                    // 解壓縮
                    byte[] unzippedByte = ConfigLoader.unzip(response.body);

                    // Only the first parsed item is merged, and it goes into stockItem; curItem is
                    // used only for its code.
                    STKItem item = ParserTelegram.parseStock(ParserTelegram.ParserType.QUERY, unzippedByte).items.get(0);
                    StringUtil.mergeItem(stockItem, item);

                    // Adds the listener only once, then registers push on the streaming server,
                    // which is chosen with false where the query server uses true.
                    if (subscribe) {
                        if (!NetworkManager.getInstance().hasPushListener(pushCallback))
                            NetworkManager.getInstance().addPushListener(pushCallback);
                        PublishTelegram publishTelegram = PublishTelegram.getInstance();
                        String streamingThreadId = publishTelegram.getServerName(stockItem.code, false);
                        publishTelegram.registerPush(streamingThreadId,
                                stockItem.code, false,
                                null);
                    }

                    // Posted with the current data, so the handler refreshes the quote text and
                    // keeps the chart that the trend request builds on.
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FIRST_DATA, chartData));
                    // The trend request follows the quote, so a quote failure or timeout never
                    // asks for trend data.
                    requestTrendData();
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SHOW_ERROR, response.message));

                }
            }

            @Override
            public void onTimeout() {
                // The timeout text is shown in the error view.
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SHOW_ERROR, "電文逾時!"));
            }
        });
        if (qId < 0) {
            ToastUtil.show(context, AccessChecker.getErrorMessage(context, qId));
        }
    }

    /**
     * Resets in a fixed order. First the push listener is removed and polling stops, then
     * pendingRequestId is reset so that late replies to the old item fail the id check, then the
     * data and header are cleared.
     */
    public void bindItem(STKItem curItem, boolean needRefresh) {
        if (NetworkManager.getInstance().hasPushListener(pushCallback)) {
            NetworkManager.getInstance().removePushListener(pushCallback);
        }
        pollHandler.removeCallbacksAndMessages(null);
        polling = false;
        pendingRequestId = -999;
        // 重置選到的item並且把舊資料清除
        stockItem = curItem;
        // 清除舊資料
        chartData = null;
        if (trendView != null) {
            trendView.setItem(curItem);
            trendView.setNCData(null);
            trendView.invalidate();
        }
        hasItemSet = true;

        // Requires createView to have run: these views are used without the null check that guards
        // trendView.
        stockNameView.setText("");
        changeView.setText("");
        percentageView.setText("");
        priceView.setText("");
    }

    /**
     * 開始輪詢
     */
    public void startPolling(int delay) {
        // Clearing first leaves exactly one tick queued, so repeated calls do not multiply the
        // 5-second loop.
        pollHandler.removeCallbacksAndMessages(null);
        polling = true;
        pollHandler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * 停止輪詢
     */
    public void stopPolling() {
        // Queued ticks are removed, and a tick already running sees polling false and does not
        // reschedule.
        pollHandler.removeCallbacksAndMessages(null);
        polling = false;
    }



    /**
     * Only detaches the local listener; the push registration made in queryItem is left in place.
     */
    public void deRegisterPush2() {
        Logger.debug("FBSTrendChart == " + (stockItem == null ? "  " : stockItem.code) + " == deRegisterPush()");
        if (NetworkManager.getInstance().hasPushListener(pushCallback)) {
            NetworkManager.getInstance().removePushListener(pushCallback);
        }
    }

    /**
     * Runs the quote and trend requests again with push subscription. chartData is kept, so the
     * trend request is incremental when a series already exists.
     */
    public void refresh() {
        if (stockItem != null && !TextUtils.isEmpty(stockItem.code)) {
            queryItem(stockItem, true);
        }
    }


}
