/*
 * Shows a trade web page and feeds it live stock quotes. When the page sends a TP telegram through
 * onTelegramRequest, the reply goes back to the page's JavaScript callback. If the reply carries a
 * stock list after its first line, the listed codes become pageCodes, which are queried once and
 * then subscribed for push. Query results and matching pushes are both posted as TYPE_STOCK_DETAIL
 * messages to messageHandler, which writes each one into the page through its StockPush function.
 * Each URL load also schedules a TYPE_LOAD message one second later that sets the page up and
 * applies any filter, and destroy removes the push listener.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DataUtility;
import com.drateto.variable.utility.ToastUtil;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.TelegramResponse;

import app.request.RequestBuilder;

import parse.ParseResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

import codec.ByteConverter;

public class ChannelPushWebView extends ChannelWebView {
    /**
     * Stays null until setFilterBtn is called, and showFilterButton does nothing while it is null.
     */
    private ImageView filterButton;
    /**
     * Stays null until setProgressBar is called; the TYPE_HIDE_PROGRESS message hides it once a TP
     * reply has been handled.
     */
    private ProgressBar progressBar;

    public void setFilterBtn(ImageView filterBtn) {
        filterButton = filterBtn;
    }

    /**
     * Becomes true when the first TYPE_LOAD message runs; markPendingTag checks it and
     * getisAleadyTag reports it.
     */
    private boolean isTagged = false;
    private boolean pendingTag = false;
    /**
     * Holds the part of a TP reply after its first line, with every CRLF pair removed, but only
     * when that part names a stock list.
     */
    private String stockListData = "";
    private Activity hostActivity;

    public ChannelPushWebView(Activity activity) {
        super(activity);

        hostActivity = activity;
        // Starts with an empty item list so the field is never null.
        stockItemResult = new ParseResult();
        stockItemResult.items = new ArrayList<>();
        // Drop a listener left registered from an earlier page
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager.containsPushListener(pushListener)) {
            networkManager.removePushListener(pushListener);
        }
    }

    /**
     * Runs on the handler's thread. Each of the four fields goes through jsString, so StockPush
     * always receives four quoted strings in the order code, deal, flag, yesterday's close.
     */
    private void pushStockToWeb(STKItem stkitem) {
        JSONObject _obj = new JSONObject();
        try {
            _obj.put("stkid", stkitem.code);                //代碼
            _obj.put("deal", stkitem.deal);                //現價
            _obj.put("flag", stkitem.flag);        //內外盤
            _obj.put("yclose", stkitem.yesterdayClose);        //昨收
            String js = "javascript:StockPush(" + jsString(stkitem.code) + "," + jsString(stkitem.deal) + "," + jsString(stkitem.flag) + "," + jsString(stkitem.yesterdayClose) + ")";
            runJavascript(js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns null into the text null before quoting, and JSONObject.quote wraps the
     * text in double quotes and escapes quotes and backslashes, so the value ab"c becomes the
     * literal "ab\"c" and stays one argument inside the generated script.
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    private ParseResult stockItemResult;
    /**
     * Null until a TP reply with a stock list arrives; the push listener is only added in
     * subscribePush, after the codes are set.
     */
    private String[] pageCodes;

    /**
     * Subscribes to push for every code in pageCodes. The contains check keeps the listener from
     * being added twice, which would deliver each push twice.
     */
    private void subscribePush() {
        PublishTelegram.getInstance().subscribe("P", pageCodes);
        NetworkManager networkManager = NetworkManager.getInstance();
        if (!networkManager.containsPushListener(pushListener)) {
            networkManager.addPushListener(pushListener);
        }
    }

    @Override
    public void destroy() {
        // Unregisters before the parent tears the view down, so pushes stop reaching a destroyed
        // page.
        NetworkManager.getInstance().removePushListener(pushListener);
        super.destroy();
    }

    /**
     * Asks the server once for the current data of every code in pageCodes. A reply counts only
     * when both result and error codes are zero; any other reply is dropped with no message. Each
     * parsed item is sent to messageHandler as a separate message, so the page is updated through
     * the same path as pushes.
     */
    private void requestStockList() {
        RequestBuilder requestBuilder = RequestBuilder.getInstance();
        String body = requestBuilder.buildStockQuery(pageCodes);
        PublishTelegram.getInstance().sendQuery("S", body, new ConnectionListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.resultCode == 0 && response.errorCode == 0) {
                    AccountResultHandler.handle(hostActivity, response);

                    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            DataUtility.decode(response.content));
                    for (int i = 0; i < result.items.size(); i++) {
                        Message message = Message.obtain();
                        message.obj = result.items.get(i);
                        message.what = TYPE_STOCK_DETAIL;
                        messageHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onTimeout() {
                // Shows a toast saying the server response timed out.
                ToastUtil.show(hostActivity, "伺服器回應逾時。");
            }
        });
    }

    //Push PushListener
    public PushListener2 pushListener = new PushListener2() {
        @Override
        public void onStatus(String aName, String addr) {
        }

        @Override
        public void onPush(String aName, String addr, byte[] data) {
            // Raw push bytes are logged only when the logger level is above zero.
            if (Logger.getLevel() > 0) {
                Logger.log(ByteConverter.bytesToString(data));
            }
            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data);
            // Only the first parsed item of a push is used.
            STKItem stkitem = result.items.get(0);

            // The item is forwarded once for each matching entry in pageCodes, so a code listed
            // twice is sent twice. A matching item with neither deal nor flag ends the whole
            // callback and skips any later entries.
            for (int s = 0; s < pageCodes.length; s++) {
                if (pageCodes[s] != null && stkitem != null && pageCodes[s].equals(stkitem.code)) {
                    if (!TextUtils.isEmpty(stkitem.deal) && !TextUtils.equals(stkitem.deal, "")
                            || !TextUtils.isEmpty(stkitem.flag) && !TextUtils.equals(stkitem.flag, "")) {
                        Message msg = Message.obtain();
                        msg.obj = stkitem;
                        msg.what = TYPE_STOCK_DETAIL;
                        messageHandler.sendMessage(msg);
                    } else {
                        return;
                    }
                }
            }

        }
    };

    /**
     * Message kinds that the handler below dispatches on.
     */
    private final int TYPE_LOAD = 0;
    private final int TYPE_TAG = 1;
    private final int TYPE_FILTER = 2;
    private final int TYPE_STOCK_DETAIL = 3;
    private final int TYPE_HIDE_PROGRESS = 4;
    private final int TYPE_QUERY = 5;
    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that constructs this view. Every page update passes through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Sets the page up, marks it as tagged, and then asks for the TYPE_TAG step.
            if (msg.what == TYPE_LOAD) {
                setupPage();
                //在這裡進行網頁設定
                isTagged = true;
                sendAction(TYPE_TAG);
            } else if (msg.what == TYPE_TAG) {
                // The filter is applied only when there is filter data.
                if (!TextUtils.isEmpty(getFilterData())) {
                    applyFilter();
                }
            } else if (msg.what == TYPE_FILTER) {
                applyFilter();
            } else if (msg.what == TYPE_STOCK_DETAIL) {
                //write data to json and StockPush
                pushStockToWeb((STKItem) msg.obj);
            } else if (msg.what == TYPE_HIDE_PROGRESS) {
                hideProgressBar();
            }
        }
    };

    private void hideProgressBar() {
        // INVISIBLE hides the bar but keeps its layout space.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has an effect only before the first TYPE_LOAD message has run.
     */
    public void markPendingTag() {
        if (!isTagged) {
            pendingTag = true;
        }
    }

    @Override
    protected boolean onUrlLoading(WebView webView, String url) {
        // Every URL load queues its own setup one second later, so two loads in a row queue two
        // setups.
        messageHandler.sendEmptyMessageDelayed(TYPE_LOAD, 1000);
        return super.onUrlLoading(webView, url);
    }

    public boolean getisAleadyTag() {
        return isTagged;
    }

    @Override
    public void onTelegramRequest(final String value, final String methodName, final String jsMethod) {
        // Only the TP method is handled, in any letter case; other method names get no reply at
        // all.
        if (methodName.toUpperCase().equals("TP")) {
            PublishTelegram.getInstance().sendToServer("p", "TP_SERVER", ACCInfo.getInstance().getTradeServerId(), value, new ConnectionListener() {
                @Override
                public void onTimeout() {
                    // Reports code A101 with a message that the telegram send timed out. The host
                    // activity must implement IFunction, or the cast that follows throws.
                    callbackError("A101", "電文傳送逾時", jsMethod);
                    ((IFunction) hostActivity).dismissProgress();
                }

                @Override
                public void onResponse(TelegramResponse response) {
                    if (response.isSuccess()) {
                        String content = ByteConverter.bytesToString(response.content);
                        // A stock list after the first line is queried and subscribed for push
                        if (!TextUtils.isEmpty(content)) {
                            // A reply with no CRLF is passed on whole. Otherwise the text after
                            // the first CRLF, with every CRLF removed, is tested; PUSHSTKLST
                            // contains STKLST, so the second test alone decides.
                            if (content.indexOf("\r\n") >= 0) {
                                String firstCmd = content.substring(content.indexOf("\r\n")).replace("\r\n", "");
                                if (firstCmd.indexOf("PUSHSTKLST") >= 0 || firstCmd.indexOf("STKLST") >= 0) {
                                    stockListData = content.substring(content.indexOf("\r\n")).replace("\r\n", "");
                                    // Only the first line is kept for the page once the stock list
                                    // has been split off.
                                    content = content.substring(0, content.indexOf("\r\n"));
                                    try {
                                        // Takes the text after the last semicolon and drops its
                                        // final character. For example, STKLST;A,B) gives A,B and
                                        // the codes A and B. A semicolon as the last character
                                        // puts the start past the end, so the call throws, the
                                        // error is caught, and nothing is queried or subscribed.
                                        String json = stockListData.substring(stockListData.lastIndexOf(";") + 1, stockListData.length() - 1);
                                        pageCodes = json.split(",");
                                        // The snapshot is queried before the push subscription
                                        // starts.
                                        requestStockList();
                                        subscribePush();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The reply, with every JSON= removed, is inserted unquoted as the data
                        // value, so it must already be JSON text. The whole envelope is then
                        // passed to jsMethod as one quoted string.
                        String body = "{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":" + content.replace("JSON=", "") + "}";
                        runJavascript("javascript:" + jsMethod + "(" + jsString(body) + ")");
                    } else {
                        // For example, result code 3 and error code 12 are reported as 3.12
                        // followed by the server's message.
                        String errorCode = String.valueOf(response.resultCode) + "." + String.valueOf(response.errorCode);
                        callbackError("A101", errorCode + ":" + response.message, jsMethod);
                    }
                    ((IFunction) hostActivity).dismissProgress();
                    // Both success and failure close the host's progress and hide this view's
                    // progress bar.
                    messageHandler.sendEmptyMessage(TYPE_HIDE_PROGRESS);
                }
            });
        }
    }

    @Override
    public void showFilterButton(boolean visible) {
        // Hiding uses GONE, which also frees the button's layout space.
        if (filterButton == null) return;

        if (!visible)
            filterButton.setVisibility(View.GONE);
        else {
            filterButton.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
