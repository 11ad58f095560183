/*
 * Runs an odd-lot stock order form: it checks a typed stock code with the server, handles each
 * server reply by its function ID, and builds and sends the order. Replies arrive in onMessage,
 * which stores results in inherited fields such as stockItem, alertMessages, estimateData and the
 * finance and bearish flags. It then posts numbered messages to uiHandler for the screen updates.
 * buildTradeInfo reads the bound views together with stockItem, so a stock lookup must have
 * succeeded before an order is built. onAccountKeys fills the form from a key array passed in, or
 * from the form's own inputs, and onConfirm sends the order.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeGlobals;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import util.DebugConfig;
import storage.PreferenceStore;
import app.net.NetworkManager;
import app.net.StatusListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import app.resource.ViewIds;
import oddlot.OddLotHost;
import util.NetworkUtils;
import helper.TradeRecordUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Odd-lot order page that listens for server replies (StatusListener), order widget events and
 * price spinner events.
 */
public class OddLotTrade extends StockOrderForm implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {

    /**
     * Attached again to stockCodeInput after every W1001 or W1101 account reply is handled.
     */
    protected View.OnFocusChangeListener focusListener;

    /** The price field the trade data is shown in (getPriceView), once the form is bound. */
    protected View priceArea;
    /** The record source and warning query's trade type of this page. */
    protected String tradeType = String.valueOf(getOrderType());
    /** The order keys came from the page's own input (not from another page). */
    protected boolean fromInput;
    /** "Y": the order goes out with its quantity checked against the offsettable quantity (keys of a position, SYDATA). */
    protected String checkLimit = "N";

    /**
     * Null until bindViews has run.
     */
    protected View getPriceView(){
        return priceArea;
    }

    @Override
    public void bindViews() {
        // The parent binds first, then the price field is looked up in rootView.
        super.bindViews();
        priceArea = rootView.findViewById(ViewIds.ET_Price);
    }

    /** A stock the server refused to quote: its message. */
    protected void showStockMessage(String message) {
        showAlert(message);
    }

    // 以伺服器時間判斷目前是否介於 fromHHmm 與 toHHmm 之間
    protected boolean isWithinTradingWindow(String fromHHmm, String toHHmm) {
        // The server time comes as a 14-character yyyyMMddHHmm string plus two more digits; the
        // seconds are dropped. If the length differs, nowDate keeps the device's current time and
        // the date parts stay null.
        String timeStr = NetworkUtils.formatServerTime(NetworkManager.getInstance().getTimeOffset());
        Calendar fromDate = Calendar.getInstance();
        Calendar toDate = Calendar.getInstance();
        Calendar nowDate = Calendar.getInstance();
        String nyear = null;
        String nmonth = null;
        String ndate = null;
        if (timeStr.length() == 14) {
            nyear = timeStr.substring(0, 4);
            nmonth = timeStr.substring(4, 6);
            ndate = timeStr.substring(6, 8);
            String nhour = timeStr.substring(8, 10);
            String nminute = timeStr.substring(10, 12);
            nowDate.set(Calendar.YEAR, Integer.parseInt(nyear));
            nowDate.set(Calendar.MONTH, Integer.parseInt(nmonth) - 1);
            nowDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ndate));
            nowDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(nhour));
            nowDate.set(Calendar.MINUTE, Integer.parseInt(nminute));
            nowDate.set(Calendar.MILLISECOND, 0);
            nowDate.set(Calendar.SECOND, 0);
        }
        // Both bounds take their year, month and day from the server time, so a four-character
        // bound needs a 14-character server time to parse.
        if (fromHHmm.length() == 4) {
            String startHour = fromHHmm.substring(0, 2);
            String startMinute = fromHHmm.substring(2, 4);
            fromDate.set(Calendar.YEAR, Integer.parseInt(nyear));
            fromDate.set(Calendar.MONTH, Integer.parseInt(nmonth) - 1);
            fromDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ndate));
            fromDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour));
            fromDate.set(Calendar.MINUTE, Integer.parseInt(startMinute));
            fromDate.set(Calendar.SECOND, 0);
            fromDate.set(Calendar.MILLISECOND, 0);
        }

        if (toHHmm.length() == 4) {
            String endHour = toHHmm.substring(0, 2);
            String endMinute = toHHmm.substring(2, 4);
            toDate.set(Calendar.YEAR, Integer.parseInt(nyear));
            toDate.set(Calendar.MONTH, Integer.parseInt(nmonth) - 1);
            toDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ndate));
            toDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
            toDate.set(Calendar.MINUTE, Integer.parseInt(endMinute));
            toDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.MILLISECOND, 0);
        }

        // Both ends are exclusive. With "0900" and "1330", a server time of 09:00 gives false,
        // 09:01 gives true and 13:30 gives false.
        if (nowDate.after(fromDate) && nowDate.before(toDate)) {
            return true;
        } else {
            return false;
        }

    }

    protected void showMessageDialog(String title, String message, String buttonName) {
        // The cost explanation title is sent to the dialog whose button can send the cost
        // explanation. Any other title gets a plain dialog that only closes.
        if (title.equals(ACCInfo.getString("COST_EXPLANATION_TITLE"))) {
            showCostExplanationDialog(title, message, buttonName, true);
        } else {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity);
            builder.setTitle(title);
            builder.setMessage(message != null ? message : "");
            builder.setPositiveButton(buttonName,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            CustomDialog dialog = (CustomDialog) builder.create();
            // Touching outside does not close the dialog, so the button is the only way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void queryStock(String stkid) {
        // Without a loaded user no lookup is sent. An empty code only shows a warning toast, and
        // stkid must not be null.
        if(userInfo==null){
            showToast(ACCInfo.getString("CAN_NOT_GET_ACCOUNTS"));
            return;
        }
        if (stkid.equals("")) {
            showToast(ACCInfo.getString("O_STKID_W"));
        } else {
            queryStock2(stkid);
        }
    }

    /**
     * Puts the price field back to an editable, empty state with white text and an empty tag.
     */
    protected void clearPriceField() {
        ((EditText) rootView.findViewById(ViewIds.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
        rootView.findViewById(ViewIds.ET_Price).setEnabled(true);
        rootView.findViewById(ViewIds.ET_Price).setTag("");
    }

    protected void updateFromTable(Hashtable<String, String> data, boolean isOddLot, String message) {
        // A non-empty message wins over the data's SIMPLE text. The loan link is bound either way.
        showLoanInfo(TextUtils.isEmpty(message) ? data.get("SIMPLE") : message);
        bindLoanLink(data, isOddLot);
    }

    @Override
    public void onMessage(TelegramResponse response) {
        // A transport or result failure stops here. The server's message, if any, is saved with
        // OddLotHost under "ODDLOT_Order" keyed by request ID and shown as a toast. The confirm
        // flow is then reset so the user can try again.
        if (response.statusCode != 0 || response.resultCode != 0) {
            if (response.message != null && response.message.length() > 0) {
                if (activity instanceof OddLotHost) {
                    ((OddLotHost) activity).putEntry("ODDLOT_Order", String.valueOf(response.requestId), response.message);
                }
                showToast(response.message);
            }
            capFlag = false;
            dismissProgress();
            resetConfirmState();
            return;
        }
        // Every reply below is routed by its function ID. Cases that end with break reach the
        // final dismissProgress; failure branches dismiss it themselves and return.
        TPTelegramData tpData = AccountResultHandler.parse(activity, response);
        switch (tpData.funcID) {
            case "WARN":
                if (tpData.isSuccess()) {
                    // On success the alert table is kept for the handler's message 14. On failure
                    // the server check code is cleared and message 15 is posted.
                    alertMessages = (Hashtable<String, String>) tpData.tp;
                    uiHandler.sendEmptyMessage(14);
                } else {
                    accountInfo.ServerCHKCODE = "";
                    dismissProgress();
                    resetConfirmState();
                    uiHandler.sendEmptyMessage(15);
                    return;
                }
                break;
            case "W1101":
            case "W1001":
                // Only the first match runs, checked in this order: error message, account IDs,
                // order result, account names, then a plain completion.
                AccountsObject accountsObject;
                accountsObject = (AccountsObject) tpData.tp;
                if (accountsObject.getErrorMessage() != null) {
                    // 顯示錯誤訊息
                    if (com.drateto.securities.object.Properties.getInstance().useErrorDialog) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(5, accountsObject.getErrorMessage()));
                    } else {
                        handleAccountResult(accountsObject, true);
                        handleConfirmResult();
                    }

                } else if (accountsObject.getAccountIds() != null) {
                    accountIds = accountsObject.getAccountIds();
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, accountsObject));
                } else if (!TextUtils.isEmpty(accountsObject.getOrderResult())) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(16,
                            accountsObject.getOrderResult()));
                    handleConfirmResult();

                } else if (accountsObject.getAccountNames() != null) {
                    accountNames = accountsObject.getAccountNames();
                    uiHandler.sendMessage(uiHandler.obtainMessage(20, accountsObject));
                } else {
                    handleAccountResult(accountsObject, false);
                    handleConfirmResult();
                }
                // After any account reply the focus listener is put back, and the order-limit flag
                // is cleared so the next confirm sends checkLimit unchanged.
                stockCodeInput.setOnFocusChangeListener(focusListener);
                checkOrderLimit = false;
                break;
            case "W4001":
                // Same handling as WARN, except that success posts message 10.
                if (tpData.isSuccess()) {
                    alertMessages = (Hashtable<String, String>) tpData.tp;
                    uiHandler.sendEmptyMessage(10);
                } else {
                    accountInfo.ServerCHKCODE = "";
                    dismissProgress();
                    resetConfirmState();
                    uiHandler.sendEmptyMessage(15);
                    return;
                }
                break;
            case "W1000":
                // The payload goes to the handler as message 17 only when there is one.
                if (tpData.tp != null) {
                    Message msg = new Message();
                    msg.obj = tpData.tp;
                    msg.what = 17;
                    uiHandler.sendMessage(msg);
                }
                break;
            case "GETSTK":
                STKItem newstkItem = new STKItem();
                // The reply is decoded and parsed as a quote query, and only its first item is
                // used.
                ParseResult pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        ConfigLoader.decode(response.data));
                newstkItem = pr.items.get(0);
                // A stock is accepted only if it has market and stock types, its stock type is not
                // "ZZ", and its market type is "01", "02" or "06".
                if (newstkItem == null || newstkItem.marketType == null || newstkItem.stockType == null
                        || newstkItem.stockType.equals("ZZ")
                        || !(newstkItem.marketType.equals("01") || newstkItem.marketType.equals("02") || newstkItem.marketType.equals("06"))) {
                    // A rejected reply without error text ends here with a generic "unavailable"
                    // toast.
                    if (newstkItem == null || newstkItem.error == null) {
                        showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                        dismissProgress();
                        return;
                    }
                    String stockTitle = messageProps.getProperty("NO_PRODUCT", "無此商品");
                    // The error text is compared with the NO_PRODUCT property, which defaults to
                    // "無此商品". On a match, message 7 carries the typed code and stockItem is
                    // cleared. Any other error text goes to an alert, stockItem keeps its earlier
                    // value, and the steps below run on that value.
                    if (newstkItem.error.contains(stockTitle)) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = stockCodeInput.getText().toString();
                        uiHandler.sendMessage(msg);
                        stockItem = null;
                    } else {
                        showStockMessage(newstkItem.error);
                    }
                    dismissProgress();
                } else {
                    newstkItem = new STKItem();
                    newstkItem = pr.items.get(0);
                    // stockItem is created if absent, and the new quote's values are copied into
                    // it.
                    if (stockItem == null) {
                        stockItem = new STKItem();
                    }
                    StringUtil.copyStock(stockItem, newstkItem);//存新查到得股票
                }
                if (stockItem != null && stockItem.notice != null && !stockItem.notice.equals("")) {
                    showToast(stockItem.notice);
                }
                if (stockItem != null) {
                    if (stockItem.error == null) {
                        boolean isReturn = false;
                        // A special product posts message 19, and a market missing from the
                        // parameter market list shows a toast. Either one ends the case after the
                        // order-stop check below.
                        if (isSpecialProduct()) {
                            uiHandler.sendEmptyMessage(19);
                            isReturn = true;
                        }
                        if (!tpParameters.getMarketList()
                                .contains(stockItem.marketType)) {
                            showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                            isReturn = true;
                        }
                        // If the account has an order-stop market type and this stock is stopped,
                        // the case ends here. Message 2, the odd-lot flag, the warning
                        // query and lastItemId below are then not refreshed.
                        if (accountInfo.getOrderStopMarkettype() != null) {
                            String msInfo = stockItem.marketType + stockItem.stockType;
                            if (AccountUtils.isOrderStopped(msInfo)) {
                                showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                                break;
                            }
                        }
                        if (isReturn) {
                            break;
                        }
                        // canOrder is true only in status three, and message 2 refreshes the form
                        // with the new stock.
                        if (isStatusThree()) {
                            canOrder = true;
                        } else {
                            canOrder = false;
                        }
                        uiHandler.sendEmptyMessage(2);
                        dismissProgress();
                    }
                }
                // This is reached only when no earlier check ended the case, so isSpecialProduct
                // is false on the passing path. canOrder true posts 12. canOrder false posts 12
                // when shouldShowStockMsg is true, and otherwise calls onStockStatusUpdated. When
                // stockItem is null or carries an error, canOrder keeps its value from before.
                if (canOrder && !isSpecialProduct()) {
                    uiHandler.sendEmptyMessage(12);
                } else if (!isSpecialProduct() && shouldShowStockMsg()) {
                    uiHandler.sendEmptyMessage(12);
                } else if (!canOrder) {
                    onStockStatusUpdated();
                }
                // Odd-lot trading is enabled only when the market table lists this stock's market
                // type.
                if (stockItem != null && TPParameters.getInstance().getMarketTable() != null && TPParameters.getInstance().getMarketTable().containsKey(stockItem.marketType)) {
                    oddLotEnabled = true;
                } else {
                    oddLotEnabled = false;
                }
                // With GET_STOCK_WARNING set to "Y", a warning query for this stock is sent with
                // this object as listener, so its reply comes back through onMessage.
                if (stockItem != null && configProps.containsKey("GET_STOCK_WARNING")
                        && configProps.getProperty("GET_STOCK_WARNING").equals("Y")) {
                    String contextStr = OrderRequestBuilder.buildWarningQuery(userGroup.getCurrentUser(), stockItem.code, AppSettings.getDeviceId(), AppConfig.productName, ConfigLoader.getLanguage(), tradeType);
                    PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), contextStr, this);
                }
                changeRequested = false;
                if (stockItem != null && stockItem.code != null) {
                    // replaceAll takes ".OD" as a pattern in which the dot matches any character.
                    // For example "2330.OD" gives a lastItemId of "2330".
                    if (stockItem.code.contains(".OD")) {
                        lastItemId = stockItem.code.replaceAll(".OD", "");
                    } else {
                        lastItemId = stockItem.code;
                    }
                } else {
                    lastItemId = "";
                }
                break;
            case "W3007":
                if (tpData.isSuccess()) {
                    // costVisible is true only when the reply has a non-empty ALERT text.
                    capFlag = false;
                    costVisible = !TextUtils.isEmpty((CharSequence) ((Hashtable) tpData.tp).get("ALERT"));
                    // In check mode 3 with the box checked, the reply is kept as alternate HTML
                    // info for message 8. That branch skips the ratio parsing and the message 4 or
                    // 1 choice below.
                    if (tpParameters.getCheckMode() == 3 && isCheckBoxChecked()) {
                        htmlInfoAlt = (Hashtable<String, String>) tpData.tp;
                        uiHandler.sendEmptyMessage(8);
                        break;
                    } else {
                        estimateData = (Hashtable<String, String>) tpData.tp;
                        if (accountInfo.isEstimateCost) {

                            // A missing or empty FINANCE or BEARISH ratio marks that side stopped.
                            // STOP_FINANCE and STOP_BEARISH are read afterwards and overwrite
                            // those flags; an absent key sets false only when that ratio was given.
                            if (estimateData.get("FINANCE") != null && !estimateData.get("FINANCE").equals("")) {
                                financeRatio = Double.parseDouble(estimateData.get("FINANCE").toString());
                            } else {
                                financeStopped = true;
                            }

                            if (estimateData.get("BEARISH") != null && !estimateData.get("BEARISH").equals("")) {
                                bearishRatio = Double.parseDouble(estimateData.get("BEARISH").toString());
                            } else {
                                bearishStopped = true;
                            }

                            if (estimateData.get("STOP_FINANCE") != null) {
                                financeStopped = estimateData.get("STOP_FINANCE").contains("Y");
                            } else if (estimateData.get("FINANCE") != null && !estimateData.get("FINANCE").equals("")) {
                                financeStopped = false;
                            }
                            if (estimateData.get("STOP_BEARISH") != null) {
                                bearishStopped = estimateData.get("STOP_BEARISH").contains("Y");
                            } else if (estimateData.get("BEARISH") != null && !estimateData.get("BEARISH").equals("")) {
                                bearishStopped = false;
                            }
                            if (estimateData.get("SIMPLE") != null) {
                                // A SIMPLE text containing "查無資券" marks both sides stopped,
                                // overriding the flags set above.
                                if (estimateData.get("SIMPLE").contains("查無資券")) {
                                    financeStopped = true;
                                    bearishStopped = true;
                                }
                            }
                        }
                    }
                    // A reply to a submitted order clears the flag and posts message 4. A plain
                    // estimate posts message 1.
                    if (orderSubmitted) {
                        orderSubmitted = false;
                        uiHandler.sendEmptyMessage(4);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                } else {
                    // On failure the check code and cap flag are cleared, and message 15 is
                    // posted.
                    accountInfo.ServerCHKCODE = "";
                    capFlag = false;
                    dismissProgress();
                    resetConfirmState();
                    uiHandler.sendEmptyMessage(15);
                    return;
                }
                break;
            default:
                if (DebugConfig.isDebug()) {
                    Log.i("TradeLog", "oddLotTrade TPData.funcID : " + tpData.funcID);

                }
                break;

        }
        // Runs for every case that leaves the switch by break, including the early breaks in
        // GETSTK.
        dismissProgress();

    }

    @Override
    protected void onTickList(ArrayList<String[]> tickData) {
        // Tick rows are passed to uiHandler as message 99, with the list as the message object.
        Message msg = new Message();
        msg.what = 99;
        msg.obj = tickData;
        uiHandler.sendMessage(msg);
    }

    protected void showCostExplanationDialog(String title, String message,
                                             String buttonName, boolean isListener) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(message == null ? "" : message);
        builder.setPositiveButton(buttonName,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // KNOW_AFTER is set to true on the first press and then left unchanged.
                        if (!preferences.getBoolean("KNOW_AFTER", false)) {
                            preferences.putBoolean("KNOW_AFTER", true);
                        }
                        // The cost explanation is sent only for the cost title and only when the
                        // account needs cost confirmation, before the dialog closes.
                        if (title.equals(ACCInfo.getString("COST_EXPLANATION_TITLE")) && accountInfo.needCostConfirm()) {
                            sendCostExplanation();
                        }
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = (CustomDialog) builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onNotify(String msg, String stkid) {
        // A timeout is saved with OddLotHost under "ODDLOT_Order", keyed by msg, with a fixed
        // timeout text.
        if (activity instanceof OddLotHost)
            ((OddLotHost) activity).putEntry(
                    "ODDLOT_Order",
                    msg,
                    "伺服器回應逾時,請重新確認您設定的股票。");
    }

    @Override
    protected void onAccountKeys(String[] data) {
        // With no keys passed in, keys are built from the form in this layout: 0 code, 1 and 2
        // price, 3 "G", 4 side letter, 5 quantity. The inputs are read before onShow runs.
        if (data == null) {
            String[] item = new String[6];
            item[0] = stockCodeInput.getText().toString();
            item[2] = priceInput.getText().toString();
            item[1] = priceInput.getText().toString();
            item[5] = quantityInput.getText().toString();
            if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                item[4] = "B";
            } else if (((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
                item[4] = "S";
            } else {
                item[4] = "";
            }
            item[3] = "G";
            onShow();
            stockKeys = item;
            fromInput = true;
            // A registered push listener is removed before the form is refilled and submitIfValid
            // runs.
            if (NetworkManager.getInstance().hasPushListener(pushListener)) {
                NetworkManager.getInstance().removePushListener(pushListener);
            }
            stockCodeInput.setText(stockKeys[0]);
            // Side letters map to setBuySellState codes: "B" to "1", "S" to "2", anything else to
            // "0".
            if (stockKeys[4].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                setBuySellState("1");
            } else if (stockKeys[4].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                setBuySellState("2");
            } else {
                setBuySellState("0");
            }
            priceEdited = true;
            submitIfValid();
        } else {
            onShow();
            // stockItem is cleared so that the GETSTK reply to the lookup below fills it fresh.
            // The code has ".OD" removed first, using the same pattern rule as lastItemId.
            stockItem = null;
            stockKeys = data.clone();
            if (!TextUtils.isEmpty(stockKeys[0])) {
                queryStock(stockKeys[0].replaceAll(".OD", ""));
            }
            priceInput.setText(stockKeys[1]);
            // Same side mapping as above: "B" gives "1", "S" gives "2", anything else gives "0".
            if (stockKeys[4].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                setBuySellState("1");
            } else if (stockKeys[4].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                setBuySellState("2");
            } else {
                setBuySellState("0");
            }
            priceEdited = true;
        }
    }

    /**
     * Needs a non-null stockItem and tags on stockCodeInput and priceInput; their tags are
     * dereferenced directly.
     */
    protected TradeInfo buildTradeInfo(View view) {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setAccountName(accountTitle.getText().toString());
        tradeInfo.setStockName(stockCodeInput.getText().toString() + stockNameText.getText().toString());//股票代號
        tradeInfo.setStockId(stockCodeInput.getTag().toString());//商品ID
        tradeInfo.setMarket(stockItem.marketType);//市場別
        tradeInfo.setStockType(stockItem.stockType);
        TradeGlobals.stockType = stockItem.stockType;
        String rb_kind = "";//買賣別
        // Anything other than a checked buy button is taken as a sell.
        if (((RadioButton) view.findViewById(ViewIds.s_rb_buy)).isChecked()) {
            tradeInfo.setSide("B");
            tradeInfo.setSideName(((RadioButton) view.findViewById(ViewIds.s_rb_buy)).getText().toString());
            rb_kind = "0";
        } else {
            tradeInfo.setSide("S");
            tradeInfo.setSideName(((RadioButton) view.findViewById(ViewIds.s_rb_sell)).getText().toString());
            rb_kind = "1";
        }
        tradeInfo.setTradeClass("C");
        if (rb_kind.equals("0")) {//買進
            if (((RadioButton) view.findViewById(ViewIds.RB_After_Odd_lot)).isChecked()) {
                tradeInfo.setOrderTypeName(ACCInfo.getString("AFTER_BUY"));//盤後零股
            } else {
                tradeInfo.setOrderTypeName(ACCInfo.getString("INTRADAY_BUY"));
            }
        } else if (((RadioButton) view.findViewById(ViewIds.RB_After_Odd_lot)).isChecked()) {
            tradeInfo.setOrderTypeName(ACCInfo.getString("AFTER_SELL"));//盤後零股
        } else {
            tradeInfo.setOrderTypeName(ACCInfo.getString("INTRADAY_SELL"));
        }
        // The session is "3" for intraday odd lots and "1" when the after-hours odd-lot button is
        // checked.
        tradeInfo.setSession(String.valueOf(
                !((RadioButton) view.findViewById(ViewIds.RB_After_Odd_lot)).isChecked() ? "3" : "1"));
        String tempQ = priceInput.getText().toString().trim();

        // With tag "M1", the typed text is the price. For the limit-up, limit-down and flat
        // labels, the tag is sent as the price and the label is kept as the display text. For
        // example, text "漲停" with tag "105.5" gives price "105.5" and price text "漲停".
        if (priceInput.getTag().equals("M1")) {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        } else if (tempQ.contains("漲停") || tempQ.contains("跌停") || tempQ.contains("平盤")) {
            tradeInfo.setPrice(priceInput.getTag().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        }
        tradeInfo.setVolume(((EditText) view.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
        // The order quantity is the same value as the volume read from ET_VOL.
        tradeInfo.setOrderQuantity(tradeInfo.getVolume());
        tradeInfo.setUnit(String.valueOf(stockItem.unit));
        if (accountInfo.getPNUM()) {
            applyOrderFields(tradeInfo);
        }
        // userInfo is refreshed to the current user before the account data and record are built.
        userInfo = userGroup.getCurrentUser();
        if (tpParameters.needAccountData()) {
            tradeInfo.setAccountInfo(AccountUtils.getAccountData(activity, userInfo));
        }
        tradeInfo.setRecord(TradeRecordUtils.buildRecord(activity, tradeType, userGroup.getCurrentUser().getAccountNo()));
        tradeInfo.setPriceFlag(buyPriceSet ? "Y" : "N");
        tradeInfo.setInputFlag(inputEnabled ? "Y" : "N");
        tradeInfo.setBuyModeFlag(buyMode ? "Y" : "N");
        // The currency is taken from tv_curr's tag only when ignoreChange is set and the tag
        // exists.
        if (ignoreChange) {
            TextView tv_curr = view.findViewById(ViewIds.tv_curr);
            if (tv_curr != null && tv_curr.getTag() != null) {
                tradeInfo.currency = (String) tv_curr.getTag();
            }
        }
        tradeInfo.setNote("");
        return tradeInfo;
    }

    protected void handleAccountResult(AccountsObject accountsObject, boolean isQuery) {
        // When the account list is shown, the result goes to sendResult. Otherwise a query shows
        // its error text and anything else shows the done message.
        if (accountInfo.showAccountsList()) {
            sendResult(accountsObject);
        } else {
            if (isQuery) {
                showToast(accountsObject.getErrorMessage());
            } else {
                showToast(ACCInfo.getString("O_DONE"));
            }
        }
    }

    @Override
    public void onConfirm() {
        showProgress(ACCInfo.getString("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        // checkLimit goes to "Y" when an order limit check is pending. Nothing here sets it back
        // to "N".
        if (checkOrderLimit) {
            checkLimit = "Y";
        }
        // sendOrder runs before the certificate and password checks, so it is called even when the
        // password turns out to be empty.
        sendOrder();
        // An empty certificate ID is filled from the first user in the group.
        if (TextUtils.isEmpty(userInfo.getCertId())) {
            userInfo.setCertId(userGroup.getUser(0).getCertId());
        }
        // An empty password stops the order with a toast and restores the confirm state. Otherwise
        // the order goes to the server with submitTpOrder.
        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getString("O_USERPWD_W"));
            resetConfirmState();
            dismissProgress();
        } else {
            submitTpOrder();
        }
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    protected void clearPlaceholder() {
    }

    /**
     * Does nothing here; subclasses can override it to change a built TradeInfo.
     */
    protected void customizeTradeInfo(TradeInfo tradeInfo, View view) {
    }

}
