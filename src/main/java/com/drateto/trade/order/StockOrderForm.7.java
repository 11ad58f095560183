package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.StatusListener;
import app.net.TelegramResponse;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.DratetoCheckBox;
import quote.QuoteHelper;
import app.request.RequestBuilder;
import parse.ParseResult;
import java.util.Hashtable;

public class StockOrderForm extends BaseTrade implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {

    protected int orderMode;
    protected boolean amountChecked;
    protected boolean capFlag;
    protected boolean autoRefresh;

    protected Hashtable<String, String> estimateData;

    protected boolean buyPriceSet = false;
    protected String[] accountIds;
    protected String confirmNegativeCode;
    protected String confirmPositiveCode;
    protected DratetoCheckBox firstSellCheckBox;
    protected StockEditText stockCodeInput;
    protected boolean inputEnabled = false;

    protected QuoteHelper limitChecker;
    protected Hashtable<String, String> htmlInfoAlt;
    protected String costText;
    protected boolean isLoaded = false;
    protected boolean ignoreChange = false;

    /**
     * Column 1 is read only when colIndex is exactly 1; any other index reads column 0. One entry
     * per priceTable row.
     */
    protected String[] getPriceColumn(int colIndex) {
        String[] list = new String[stockItem.priceTable.length];
        for (int i = 0; i < stockItem.priceTable.length; i++) {
            if (colIndex == 1) {
                list[i] = stockItem.priceTable[i][1];
            } else {
                list[i] = stockItem.priceTable[i][0];
            }
        }
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Tags "#9", "#1" and "#5" become the upper limit, lower limit and reference price. Any other
     * tag, an empty tag, or a call with no stock loaded returns the tag unchanged.
     */
    protected String mapTagToPrice(String tag) {
        if (stockItem == null) {
            return tag;
        }

        if (tag.equals("")) {
            return tag;
        }

        // These are separate ifs, so after one substitution the result is compared against the
        // remaining tags as well.
        if (tag.equals("#9") || tag.equals("#1") || tag.equals("#5")) {
            if (tag.equals("#9")) {
                tag = stockItem.upperLimit; //漲停價
            }

            if (tag.equals("#1")) {
                tag = stockItem.lowerLimit; //跌停價
            }

            if (tag.equals("#5")) {
                tag = stockItem.referencePrice; //平盤參考價
            }
        }
        return tag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        priceInput.setOnFocusChangeListener(null);

        if (stockCodeInput != null) {
            ConfigLoader.hideKeyboard(activity, stockCodeInput);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the price tag and color from the displayed text. "跌停" is tested before "平盤" and
        // "漲停", and any other text is treated as a typed price with tag "M1" and editing
        // re-enabled.
        if (priceInput != null && priceInput.getText().length() > 0) {
            String nPrice = priceInput.getText().toString();
            if (nPrice.contains("跌停")) {
                priceInput.setTextColor(0xFF006600);
                priceInput.setTag("#1");
            } else if (nPrice.contains("平盤")) {
                priceInput.setTextColor(0xFFFFFFFF);
                priceInput.setTag("#5");
            } else if (nPrice.contains("漲停")) {
                priceInput.setTextColor(0xFFFF0000);
                priceInput.setTag("#9");
            } else {
                priceInput.setEnabled(true);
                priceInput.setTextColor(0xFFFFFFFF);
                priceInput.setTag("M1");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stockCodeInput != null && stockCodeInput.getTag() != null) {
            outState.putString("IDCODE", stockCodeInput.getTag().toString());
        }
        if (priceInput != null) {
            // Also cached in the fields, not only in the bundle.
            oldPriceValue = priceInput.getText().toString();
            outState.putString("oldPrice", oldPriceValue);
        }

        if (volumeInput != null) {
            oldVolumeValue = volumeInput.getText().toString();
            outState.putString("oldVol", oldVolumeValue);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared after the request so the deferred load runs once per pending code.
        if (pendingStockLoad && !TextUtils.isEmpty(pendingStockCode)) {
            requestHandle = PublishTelegram.getInstance().queryStock("S",
                    RequestBuilder.getInstance().encodeQueryDefault(pendingStockCode), this);
            pendingStockLoad = false;
        }
    }

    protected String mapTagToPriceSafe(String tag) {
        if (stockItem == null) {
            return tag;
        }

        if (tag.equals("")) {
            return tag;
        }

        // Unlike mapTagToPrice, else-if guarantees at most one substitution.
        if (tag.equals("#9") || tag.equals("#1") || tag.equals("#5")) {
            if (tag.equals("#9")) {
                tag = stockItem.upperLimit; //漲停價
            } else if (tag.equals("#1")) {
                tag = stockItem.lowerLimit; //跌停價
            } else if (tag.equals("#5")) {
                tag = stockItem.referencePrice; //平盤參考價
            }
        }
        return tag;
    }

    public void queryStock2(String companyID) {
        loadStock(companyID, true);
    }

    /**
     * With showAlert true, buyPriceSet and inputEnabled are reset to false. With false they keep
     * their values, and first-sell visibility follows the current buyPriceSet.
     */
    public void loadStock(String stockCode, boolean showAlert) {

        showLoanInfo(null);

        estimateData = null;
        htmlInfoAlt = null;
        buyPriceSet = !showAlert && buyPriceSet;
        inputEnabled = !showAlert && inputEnabled;
        amountChecked = false;
        setFirstSellVisible(!showAlert && buyPriceSet);
        onLoadingChanged(!showAlert && inputEnabled);

        showProgressMessage(ACCInfo.getString("STOCK_INFO_LOAD"));
        // Drops the previous stock's push listener before querying a new code.
        if (NetworkManager.getInstance().hasPushListener(stockRequestKey)) {
            NetworkManager.getInstance().removePushListener(stockRequestKey);
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        // A plain code goes through the inline check below and, if accepted, is queried again with
        // ".OD". A code already ending in ".OD" is answered by this form and remembered in
        // lastRequestedCode.
        if (!stockCode.endsWith(".OD")) {
            telegram.queryStock(
                    "S",
                    RequestBuilder.getInstance().encodeQueryDefault(stockCode),
                    new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            // Per the toast, this path is the server-timeout case: pending
                            // confirmation is cleared and the progress dialog closed.
                            resetConfirmState();
                            capFlag = false;
                            dismissProgress();
                            showToast("伺服器回應逾時,請重新確認您設定的股票。");
                        }

                        @Override
                        public void onMessage(TelegramResponse response) {

                            STKItem stock = new STKItem();
                            ParseResult resultCodeReTeleData = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.content));

                            // Only the first parsed item is used.
                            stock = resultCodeReTeleData.items.get(0);
                            // Status "ZZ" counts as not found; only market types 01, 02 and 06 go
                            // on to the ".OD" query.
                            if (stock != null && stock.marketType != null && stock.statusCode != null && !stock.statusCode.equals("ZZ")) {
                                boolean isDirectBasicStock = stock.marketType.equals("01") || stock.marketType.equals("02") || stock.marketType.equals("06");
                                if (isDirectBasicStock) {
                                    stockItem = new STKItem();
                                    stockItem = resultCodeReTeleData.items.get(0);
                                    // Rejected when it is a special product or its flags lack bit 0x4000;
                                    // otherwise it is queried again as ".OD"
                                    if (stockItem != null && stockItem.errorMessage == null
                                            && (isSpecialProduct() || (stock.marketFlags != null && (Long.valueOf(stock.marketFlags) & 0x4000L) == 0L))) {
                                        // Message 19 is sent, then stockItem is cleared and
                                        // message 6 sent, so the form holds no stock after a
                                        // rejection.
                                        uiHandler3.sendEmptyMessage(19);
                                        dismissProgress();
                                        stockItem = null;
                                        uiHandler3.sendEmptyMessage(6);
                                        return;
                                    }
                                    // queryStock2 passes showAlert true, so the form flags are
                                    // reset again for the ".OD" load.
                                    queryStock2(stockItem.code + ".OD");
                                    return;
                                }
                            }
                            if (stock.errorMessage == null) {
                                showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                                dismissProgress();
                                return;
                            } else if (stock.errorMessage.contains(properties.getProperty("NO_PRODUCT", "無此商品"))) {
                                Message msg = new Message();
                                msg.what = 7;
                                msg.obj = stockCodeInput.getText().toString();
                                uiHandler3.sendMessage(msg);
                                stockItem = null;
                            } else {
                                showAlert(stock.errorMessage);
                            }
                            dismissProgress();
                        }
                    });
        } else {
            requestHandle = telegram.queryStock(
                    "S", RequestBuilder.getInstance().encodeQueryDefault(stockCode), this);
            lastRequestedCode = stockCode;

            if (stockCodeInput != null) {
                ConfigLoader.hideKeyboard(activity, stockCodeInput);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler uiHandler3;

    protected boolean checkPriceInRange(CharSequence rangeStr) {
        boolean inRange = isValidTickPrice(rangeStr.toString());
        if (!inRange) {
            showToast(ACCInfo.getStringOrDefault("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return inRange;
    }

    /**
     * Always returns true; with ignoreChange set, autoRefresh is left as it was.
     */
    protected boolean clearPendingConfirm(boolean ignoreChange) {
        if (ignoreChange) {
            return true;
        }
        autoRefresh = false;
        return true;
    }

    /**
     * Empty text is invalid whatever the tag.
     */
    protected boolean isTagValid(EditText view) {
        if (view == null || view.getText().toString().isEmpty()) {
            return false;
        }
        return isMarketTypeTag(view.getTag().toString());
    }

    /**
     * Because && binds tighter than ||, the 9999/9995 prefix pairs only with a lower limit of
     * "0.01". For example, upper "9999.95" with lower "0.01" means no limit, as do two empty
     * limits, both "0", or market type 06.
     */
    protected boolean isNoPriceLimit() {
        if (stockItem != null && (
                ((TextUtils.isEmpty(stockItem.upperLimit) && TextUtils.isEmpty(stockItem.lowerLimit))) ||
                        ((stockItem.upperLimit.startsWith("9999") || stockItem.upperLimit.startsWith("9995")) && stockItem.lowerLimit.equals("0.01") || (stockItem.upperLimit.equals("0") && stockItem.lowerLimit.equals("0")))
                        || stockItem.marketType.equals("06")
        )) {
            return true;
        }
        return false;
    }

    protected boolean isSpecialProduct() {
        // Market type 06 counts as special only when the account's em state is on.
        return (stockItem != null && stockItem.marketType != null && accountInfo.getEmState() && stockItem.marketType.equals("06"));
    }

    protected boolean isCheckBoxChecked() {
        return firstSellCheckBox != null && firstSellCheckBox.isShown() && firstSellCheckBox.isChecked();
    }

    protected boolean isAccountTypeTwoOrThree() {
        // Refreshes userInfo from the current user as a side effect.
        userInfo = userGroup.getCurrentUser();
        String acctType = userInfo.getAccount().getAccountType();
        return acctType.equals("2") || acctType.equals("3");
    }

    protected boolean shouldSkipCheck() {
        return false;
    }

    protected void showConfirmDialog(final AccountsObject var) {
        // accountIds[0] has the form "message:okText,okCode;cancelText,cancelCode". For example
        // "Proceed?:Yes,Y;No,N" gives the message "Proceed?", positive "Yes" with code "Y", and
        // negative "No" with code "N". The message must not contain ':'.
        if (this.accountIds != null) {
            String[] accArr = accountIds[0].split(":");
            String s = accArr[0];
            String[] acc = accArr[1].split(";");
            String[] ok = acc[0].split(",");
            String okText = ok[0];//confirm word
            this.confirmPositiveCode = ok[1];//confirm code
            String[] cancel = acc[1].split(",");
            String cancelText = cancel[0];//cancel word
            this.confirmNegativeCode = cancel[1];//cancel code

            new AlertDialog.Builder(activity)
                    .setTitle("確認訊息")
                    .setMessage(s)
                    .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing is sent when no telegram is stored under the positive code.
                            if (var.hasTelegram(confirmPositiveCode)) {
                                showProgressMessage("委託單送出處理中...");
                                requestHandle = PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(),
                                        (String) var.getTelegrams().get(confirmPositiveCode), StockOrderForm.this);
                                NetworkManager.getInstance().removePushListener(stockRequestKey);
                            }
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetConfirmState();
                        }
                    })
                    .setCancelable(false).show();
        }
    }

    protected boolean isStatusThree() {
        return getMarginType() == 3;
    }

    protected boolean isEtfLimitProduct() {
        if (limitChecker.isEtfLimit() || accountInfo.isFirst_ETF_limit) {
            // Same open-limit pattern as isNoPriceLimit, restricted to market types 01 and 02.
            if (stockItem != null && ((stockItem.upperLimit.startsWith("9999") || stockItem.upperLimit.startsWith("9995")) && stockItem.lowerLimit.equals("0.01") && (stockItem.marketType.equals("01") || stockItem.marketType.equals("02")))) {
                return true;
            }
        }
        return false;
    }

    protected void showLimitDown() {
        // Text "跌停", green color and tag "#1" match what onResume rebuilds, so the state survives
        // a resume.
        priceInput.setText("跌停");
        volumeInput.requestFocus();
        priceInput.setTextColor(0xFF006600);
        priceInput.setTag("#1");
        showEtfLimitWarning();
    }
}
