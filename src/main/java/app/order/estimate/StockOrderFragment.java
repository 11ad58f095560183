/*
 * Extends the stock order page with a cost estimate, a bank-balance lookup and some relabelled
 * controls. requestEstimateInfo asks the trade server for the financing and short-selling ratios
 * and stores them in inherited fields (costData, financeRate, bearishRate and the two stop flags),
 * then signals uiHandler. recalculateEstimate combines those fields with the buy/sell and
 * settlement radio buttons to pick a ratio and passes it to updateEstimatePrice, which writes the
 * figure. initEstimateViews must run before any estimate is drawn, because it binds
 * estimatePriceView and wires the balance button. The balance reply is stored in accountData and
 * shown by accountHandler in a dialog.
 */
package app.order.estimate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pellaza.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W9600;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.order.StockOrderPage2;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.DratetoWebView;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

import launcher.FunctionLauncher;
import util.DebugConfig;
import toast.DialogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class StockOrderFragment extends StockOrderPage2 {

    // 估算結果
    private TextView estimatePriceView;

    /**
     * Filled from the balance reply just before message 0 is posted to accountHandler, which reads
     * the account_title and account_html keys from it.
     */
    private Hashtable<String, String> accountData;

    private final int stateIdle = 0;
    private final int stateBusy = 1;

    //銀行餘額的Handler
    private Handler accountHandler = new Handler() {
        // Runs on the thread whose looper was current when the fragment was built, so the dialog
        // and WebView are created there rather than on the network callback.
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Progress is dismissed for every message, so an empty html value still clears the
            // spinner but shows no dialog.
            dismissProgress();
            switch (msg.what) {
                case 0:
                    String title = accountData.get("account_title");
                    String html = accountData.get("account_html");

                    if (!TextUtils.isEmpty(html)) {
                        WebView webView = new DratetoWebView(activity);
                        String css = loadAccountsCss();
                        // The CSS and HTML are wrapped into one page and loaded with an
                        // about:blank base, so any relative links in the reply have no real origin
                        // to resolve against.
                        webView.loadDataWithBaseURL("about:blank", wrapHtml(css, html), "text/html", "utf-8", null);
                        // The dialog is not cancelable, so it can only be closed with the single
                        // positive button, whose label comes from the OK message property (empty
                        // if that property is missing).
                        DialogUtil.builder(activity)
                                .setTitle(title)
                                .setView(webView)
                                .setCancelable(false)
                                .setPositiveButton(
                                        ConfigLoader.getMessages(activity).getProperty("OK", ""),
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).create().show();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the "querying ratios/balances" hint through showHint when requestEstimateInfo posts
     * message 1 before a query is sent.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showHint(ACCInfo.getMessageOrDefault("DEFAULT_3007MSG", "系統查詢中(資券成數/餘額)，若查詢時間過久請重新輸入股票代號查詢。"));
            }
        }
    };

    // 更新估算結果
    private void updateEstimatePrice(String price, String vol, double rate) {
        // Both strings must be plain decimals; recalculateEstimate checks the price with a regex
        // and multiplies the volume by the lot unit before calling here.
        BigDecimal p = new BigDecimal(price);
        BigDecimal v = new BigDecimal(vol);
        String result;

        // A non-zero rate means financing or short selling. Example: price 50.5, vol 2000 and rate
        // 0.4 give 101000 × 0.4 = 40400, and intValue drops any fraction.
        if (rate != 0) {
            // 若有融資/融券倍率
            BigDecimal r = new BigDecimal(String.valueOf(rate));
            result = String.valueOf(p.multiply(v).multiply(r).intValue());
        } else {
            // 零股特殊處理
            if (((RadioButton) rootView.findViewById(R.id.RB_Share)).isChecked()
                    || ((RadioButton) rootView.findViewById(R.id.RB_Intraday_Odd_lot)).isChecked()) {
                // Odd-lot amounts are rounded up to a whole unit. Example: 10.25 × 3 = 30.75, and
                // setScale(0, UP) makes it 31.
                result = String.valueOf(p.multiply(v).stripTrailingZeros().setScale(0, RoundingMode.UP
                ));
            } else {
                // For whole lots the fraction is truncated, so 30.75 would show as 30.
                result = String.valueOf(p.multiply(v).stripTrailingZeros().intValue());
            }
        }
        estimatePriceView.setText(result);
    }

    /**
     * Turns the limit-up, limit-down, flat and market/fixed-price labels into the quote's matching
     * price. Without a stockItem the label is returned as is, and it then fails the numeric check
     * in recalculateEstimate, which shows "--".
     */
    private String resolvePriceText(String priceText) {
        if (stockItem != null) {
            if (priceText.equals("漲停")) {
                priceText = stockItem.upPrice;
            } else if (priceText.equals("跌停")) {
                priceText = stockItem.downPrice;
            } else if (priceText.equals("平盤")) {
                priceText = stockItem.yClose;
            } else if (priceText.equals("市價") || priceText.equals("定價")) {
                priceText = stockItem.deal;
            }
        }
        return priceText;
    }

    /**
     * INVISIBLE is used instead of GONE, so the label and value keep their space in the layout.
     */
    private void setEstimateVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.estimate_price_txt).setVisibility(View.VISIBLE);
            estimatePriceView.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.estimate_price_txt).setVisibility(View.INVISIBLE);
            estimatePriceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * recalculateEstimate reads the visibility set here to decide whether to compute anything at
     * all.
     */
    private void refreshEstimateVisibility() {
        // Buying shows the estimate only for full-payment or financing settlement.
        if (((RadioButton) rootView.findViewById(R.id.s_rb_buy)).isChecked()) {
            // 買方：僅在「全額交割」或「融資」時顯示估算
            if (((RadioButton) rootView.findViewById(R.id.RB_PayAll)).isChecked()
                    || ((RadioButton) rootView.findViewById(R.id.RB_PayLoan)).isChecked()) {
                setEstimateVisible(true);
            } else {
                setEstimateVisible(false);
            }
        } else if (((RadioButton) rootView.findViewById(R.id.s_rb_sell)).isChecked()) {
            // 賣方：僅在「融券」時顯示估算
            if (((RadioButton) rootView.findViewById(R.id.RB_PayTicket)).isChecked()) {
                setEstimateVisible(true);
            } else {
                if (((RadioButton) rootView.findViewById(R.id.RB_Share)).isChecked()
                        || ((RadioButton) rootView.findViewById(R.id.RB_Intraday_Odd_lot)).isChecked()) {
                    setEstimateVisible(false);
                } else {
                    setEstimateVisible(false);
                }
            }
        } else {
            setEstimateVisible(false);
        }
    }

    @Override
    protected void clearForm() {
        super.clearForm();
        // estimatePriceView is bound only in initEstimateViews, so the null check covers a form
        // cleared before that call.
        if (estimatePriceView != null) {
            estimatePriceView.setText("--");
        }
    }

    @Override
    protected void setupQuickLaunchButtons() {
        // Each of the three buttons saves the current input before launching its list function
        // with this fragment attached.
        rootView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
        final TextView btnCommission = rootView.findViewById(R.id.Btn_Account_entrust);
        final TextView btnOrder = rootView.findViewById(R.id.Btn_Account_deal);
        final TextView btnModify = rootView.findViewById(R.id.Btn_Account_modify);

        btnCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInputState();
                FunctionLauncher.with((IFunction) activity)
                        .setFragment(StockOrderFragment.this)
                        .launch("Btn_Account_entrust", "LIST");
            }
        });
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInputState();
                FunctionLauncher.with((IFunction) activity)
                        .setFragment(StockOrderFragment.this)
                        .launch("Btn_Account_deal", "LIST");
            }
        });
        // The third button is relabelled as an inventory query and launches the inventory function
        // instead of the modify function its id suggests.
        btnModify.setText("庫存查詢");
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInputState();
                FunctionLauncher.with((IFunction) activity)
                        .setFragment(StockOrderFragment.this)
                        .launch("Btn_Account_inventory", "LIST");
            }
        });

        if (accountInfo.isHighlightOrderStockOrderButtons()) {
            btnCommission.setTextColor(0xFFFFDB80);
            btnOrder.setTextColor(0xFFFFDB80);
            btnModify.setTextColor(0xFFFFDB80);
        }
    }

    @Override
    protected void requestEstimateInfo(String vol, String price) {
        // No quote means no market code to query, so nothing is sent.
        if (stockItem == null) {
            return;
        }
        // requestBusy stops a second query while one is pending. It is cleared on connect and
        // again on reply, so a connection that never calls back leaves it set.
        if (requestBusy) {
            return;
        }
        queryHandler.sendEmptyMessage(1);
        requestBusy = true;

        final UserInfo userInfo = userGroup.getUserInfo();
        // The vol and price given here are sent as is; the last argument selects the query form.
        final String sendData = OrderRequestBuilder.buildQueryRequest(
                userInfo.getAccountNo(),
                userInfo.getBranchNo(),
                userInfo.getLoginInfo().getAccountType(),
                userInfo.getLoginInfo().getSubAccount(),
                stockItem.marketCode,
                userInfo.getPwdKey(),
                vol, // vol
                price, // price
                AppSettings.getDeviceInfo(),
                ACCInfo.getInstance().getPhoneIp(),
                AppConfig.productId,
                ConfigLoader.getAppVersion(),
                accountCode,
                "1");

        // The handle is kept in pendingRequest so the inherited page code can refer to the running
        // request.
        pendingRequest = PublishTelegram.getInstance().send(
                "p",
                "TP_SERVER",
                accountInfo.getTPProdID(),
                sendData,
                new ConnectionListener() {
                    @Override
                    public void onConnect() {
                        requestBusy = false;
                    }

                    @Override
                    public void onMessage(TelegramResponse response) {
                        // hasAlert is set whenever the reply carries a non-empty ALERT value,
                        // before the reply takes either of the branches below.
                        TPTelegramData data = AccountResultHandler.parse(activity, response);
                        requestBusy = false;
                        Hashtable<String, String> tpData = (Hashtable<String, String>) data.tp;
                        hasAlert = !TextUtils.isEmpty(tpData.get("ALERT"));

                        // In mode 3, with the option box checked, the reply is kept as extraParams
                        // and handed on as message 8, and the ratio parsing is skipped.
                        if (tpParameters.getMode() == 3 && isOptionChecked()) {
                            extraParams = (Hashtable<String, String>) data.tp;
                            uiHandler.sendEmptyMessage(8);
                        } else {
                            costData = (Hashtable<String, String>) data.tp;
                            // 需要估算成本時解析資券成數
                            if (accountInfo.isEstimateCost) {

                                // An empty or missing ratio marks the side as stopped. A value
                                // such as "60" is parsed to 60.0 for the later (100 − rate) / 100
                                // step.
                                if (costData.get("FINANCE") == null || costData.get("FINANCE").equals("")) {
                                    financeStopped = true;
                                } else {
                                    financeRate = Double.parseDouble(costData.get("FINANCE"));
                                }
                                if (costData.get("BEARISH") == null || costData.get("BEARISH").equals("")) {
                                    bearishStopped = true;
                                } else {
                                    bearishRate = Double.parseDouble(costData.get("BEARISH"));
                                }
                                // The STOP_ flags are assigned after the ratio checks, so they
                                // decide the final stop state. Then a SIMPLE text containing "no
                                // margin data" (查無資券) stops both sides.
                                if (costData.get("STOP_FINANCE") != null) {
                                    financeStopped = costData.get("STOP_FINANCE").contains("Y");
                                } else {
                                    financeStopped = false;
                                }
                                if (costData.get("STOP_BEARISH") != null) {
                                    bearishStopped = costData.get("STOP_BEARISH").contains("Y");
                                } else {
                                    bearishStopped = false;
                                }
                                if (costData.get("SIMPLE") != null) {
                                    if (costData.get("SIMPLE").contains("查無資券")) {
                                        financeStopped = true;
                                        bearishStopped = true;
                                    }
                                }
                            }
                            // Message 1 lets the page react to the new costData on the handler's
                            // thread.
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    @Override
    protected void recalculateEstimate() {
        // 先依交割別決定是否需要顯示估算欄
        refreshEstimateVisibility();
        // Stops early when refreshEstimateVisibility has just hidden the estimate for this trade
        // type.
        if (rootView.findViewById(R.id.estimate_price_txt).getVisibility() != View.VISIBLE) {
            return;
        }
        String vol = quantityInput.getText().toString();
        String price = priceInput.getText().toString();
        price = resolvePriceText(price);

        // The price must be an optionally negative decimal such as "12" or "12.35"; anything else,
        // or an empty field, shows "--".
        if (TextUtils.isEmpty(vol) || TextUtils.isEmpty(price) || !price.matches("^[-]?\\d+(\\.\\d+)?$")) {
            estimatePriceView.setText("--");
            return;
        }

        // The lot size defaults to 1000 shares. An unparsable unit in the quote is logged and the
        // default is kept.
        int unit = 1000;
        try {
            if ((stockItem != null) && !TextUtils.isEmpty(stockItem.unit)) {
                unit = Integer.parseInt(stockItem.unit);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Whole-lot orders are converted from lots to shares. Example: vol "2" with unit 1000
        // becomes "2000". Odd-lot volumes are already in shares.
        if (!((RadioButton) rootView.findViewById(R.id.RB_Share)).isChecked()
                && !((RadioButton) rootView.findViewById(R.id.RB_Intraday_Odd_lot)).isChecked()) {
            vol = String.valueOf(Integer.parseInt(vol) * unit);
        }

        // 根據買賣 / 付款條件計算 rate
        DebugConfig.log("SampleSoTradeV4", "price = " + price + " === vol = " + vol);
        if (((RadioButton) rootView.findViewById(R.id.s_rb_buy)).isChecked()) {
            if (((RadioButton) rootView.findViewById(R.id.RB_PayLoan)).isChecked()) {
                // 融資
                if (financeStopped || (financeRate == null) || (financeRate == 0)) {
                    estimatePriceView.setText("-");
                    return;
                }

                // The financing ratio is the part the bank lends, so the buyer pays the remainder.
                // Example: rate 60 gives (100 − 60) / 100 = 0.4.
                double financing = (100 - financeRate) / 100;
                DebugConfig.log("SampleSoTradeV4", "financing = " + financing);
                updateEstimatePrice(price, vol, financing);
            } else { // 其他交割別：不帶倍率
                // Full payment passes 0, so updateEstimatePrice uses the plain price × volume
                // path.
                updateEstimatePrice(price, vol, 0);
            }
        } else {
            // 賣方
            if (((RadioButton) rootView.findViewById(R.id.RB_PayTicket)).isChecked()) {
                // 融券
                if (bearishStopped || (bearishRate == null) || (bearishRate == 0)) {
                    estimatePriceView.setText("-");
                    return;
                }

                // The short-selling ratio is the margin share put up. Example: rate 90 gives 0.9
                // of the sale value.
                double securitiesLending = bearishRate / 100;
                DebugConfig.log("SampleSoTradeV4", "securitiesLending = " + securitiesLending);
                updateEstimatePrice(price, vol, securitiesLending);
            } else {
                // 零股：不帶倍率
                if (((RadioButton) rootView.findViewById(R.id.RB_Share)).isChecked()
                        || ((RadioButton) rootView.findViewById(R.id.RB_Intraday_Odd_lot)).isChecked()) {
                    updateEstimatePrice(price, vol, 0);
                }
            }

        }

    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fbs_so_trade, container, false);
    }

    @Override
    protected void showHint(String hint) {
        super.showHint(hint);
        // After the base hint handling, this extra view is removed from the layout when the hint
        // is empty and only made invisible otherwise.
        TextView hintView = rootView.findViewById(R.id.warrnt_no_use);
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each edit to the quantity triggers a full recalculation, including the visibility check.
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                recalculateEstimate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void updateRadioLabels(boolean forOdd) {
        super.updateRadioLabels(forOdd);
        // stockItem is dereferenced when forOdd is true, so it must be set before this call with
        // forOdd.
        RadioButton rb_n = rootView.findViewById(R.id.RB_Normal);
        RadioButton rb_s = rootView.findViewById(R.id.RB_Share);
        RadioButton rb_i = rootView.findViewById(R.id.RB_Intraday_Odd_lot);
        if (forOdd) {
            // The market type is compared in upper case, so "gd" also keeps the plain whole-lot
            // label. Any other market hides the intraday odd-lot option and uses the
            // emerging-market labels.
            if (!TextUtils.isEmpty(stockItem.marketType) && stockItem.marketType.toUpperCase().equals("GD")) {
                rb_n.setText("整股");
            } else {
                rb_i.setVisibility(View.GONE);
                rb_n.setText("興櫃整股");
                rb_s.setText("興櫃零股");
            }
        } else {
            // Outside odd-lot mode the share option is labelled as after-hours odd lot.
            rb_n.setText("整股");
            rb_s.setText("盤後零股");
        }
    }

    /* ===== 估算欄初始化 ===== */
    @Override
    public void initEstimateViews() {
        super.initEstimateViews();
        // Turns estimating on for both this page and the global account info; the isEstimateCost
        // flag gates the ratio parsing in requestEstimateInfo.
        estimateEnabled = true;
        ACCInfo.getInstance().isEstimateCost = true;

        rootView.findViewById(R.id.so_layout_estimate_price).setVisibility(View.VISIBLE);
        estimatePriceView = (TextView) rootView.findViewById(R.id.so_estimate_price);
        Button estimate_overage = rootView.findViewById(R.id.so_estimate_overage);
        estimate_overage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown before the request and dismissed on connect, so the dialog
                // appears later through accountHandler.
                sendProgressMessage("取得銀行餘額資料中...");
                final UserInfo userInfo = userGroup.getUserInfo();
                // The balance request always uses the first account in the user group, whichever
                // account is selected for the order.
                final String accountID = userGroup.getAccountAt(0).getAccountNo();
                final String data = OrderRequestBuilder.buildOverageRequest(userInfo.getAccountNo(),
                        userInfo.getBranchNo(), userInfo.getLoginInfo().getAccountType(), userInfo.getLoginInfo().getSubAccount(),
                        userInfo.getPwdKey(), AppSettings.getDeviceInfo(), ACCInfo.getInstance().getPhoneIp(),
                        AppConfig.productId, ConfigLoader.getAppVersion(), accountCode, accountID, "", "", "", "", "", "", "", "");

                PublishTelegram.getInstance().send(
                        "p",
                        "TP_SERVER",
                        accountInfo.getTPProdID(),
                        data,
                        new ConnectionListener() {
                            @Override
                            public void onConnect() {
                                dismissProgress();
                            }

                            @Override
                            public void onMessage(TelegramResponse response) {
                                // Only a reply with zero status and zero error code is parsed; any
                                // other reply posts nothing, so no dialog appears.
                                if ((response.status == 0) && (response.errorCode == 0)) {
                                    TPTelegramData tpData = AccountResultHandler.parse(activity, response);

                                    // When both check codes are present and differ, the stored
                                    // server check code is cleared.
                                    if (!TextUtils.isEmpty(tpData.checkCode) && !TextUtils.isEmpty(accountInfo.ServerCHKCODE)) {
                                        if (!tpData.checkCode.equals(accountInfo.ServerCHKCODE)) {
                                            accountInfo.ServerCHKCODE = "";
                                        }
                                    }
                                    // The parsed payload is cast to the balance item type, so this
                                    // reply must come from the balance query.
                                    accountData = ((W9600.W9600Item) tpData.tp).accountData;
                                    accountHandler.sendEmptyMessage(0);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void showAfterOrderAlert(View alertLayout, boolean isOdd) {
        // Outside fixed-unit mode the second line and the time text are shown. The text is set
        // only for after-hours or odd-lot orders; for other orders it keeps whatever it already
        // held.
        if (!fixedUnitMode) {
            alertLayout.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            ((TextView) alertLayout.findViewById(R.id.after_order_time)).setVisibility(View.VISIBLE);
            // 依盤後/零股再補
            if (((RadioButton) rootView.findViewById(R.id.RB_After)).isChecked()) {
                ((TextView) alertLayout.findViewById(R.id.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
            } else if (((RadioButton) rootView.findViewById(R.id.RB_Share)).isChecked()) {
                ((TextView) alertLayout.findViewById(R.id.after_order_time)).setText(ACCInfo.getMessage("AFTER_ODD_ORDER_ALERT"));
            }
        } else {
            // In fixed-unit mode both the separator line and the time text are removed from the
            // alert.
            alertLayout.findViewById(R.id.line2).setVisibility(View.GONE);
            ((TextView) alertLayout.findViewById(R.id.after_order_time)).setVisibility(View.GONE);
        }
    }
}
