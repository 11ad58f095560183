package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.DialogUtil;
import app.launcher.FunctionLauncher;
import app.net.ConnectionListener;
import app.net.StatusListener;
import app.net.TelegramResponse;
import app.network.NetworkUtils;
import app.pricedetail.SpinnerHeaderAdapter;
import app.quote.QuoteHelper;
import app.resource.ViewIds;
import storage.PreferenceStore;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.widget.DratetoCheckBox;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stock order form: its fields, message handler and the listeners for the
 * buy/sell radio buttons, price type spinner and price controls.
 */
public class StockOrderForm extends BaseTrade implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected ImageView iconView;
    protected CustomGetPriceSpinner priceSpinner;
    protected String[] accountNames;
    protected String[] accountIds;
    protected String confirmPositiveCode;
    protected String confirmNegativeCode;
    protected DratetoCheckBox firstSellCheckBox;
    protected Hashtable<String, String> alertMessages;
    protected TextView firstSellHint;
    /**
     * Holds "漲停" or "跌停", whichever triggered the ETF-limit alert.
     */
    protected String capWarningPrice;
    protected StockEditText stockCodeInput;
    protected DratetoCheckBox confirmCheckBox;
    protected LinearLayout capWarningContainer;
    protected TextView verificationText;
    protected double financeRatio;
    protected double bearishRatio;
    protected String costText;
    protected boolean costVisible;
    protected View.OnFocusChangeListener focusListener;
    protected SpinnerHeaderAdapter priceAdapter2;
    protected QuoteHelper quoteHelper;
    protected Hashtable<String, String> estimateData;
    protected PreferenceStore preferenceStore;
    protected Hashtable<String, String> htmlInfo;
    protected boolean autoVerification = false;
    protected String statusText = "";
    protected boolean orderSubmitted = false;
    protected String[] extraFields = null;
    protected boolean buyPriceSet = false;
    protected boolean inputEnabled = false;
    protected boolean oddLotEnabled = false;
    protected boolean canOrder = false;
    protected boolean ignoreChange = false;
    protected boolean firstSellFlag = false;
    /**
     * While true, the odd-lot option is disabled whenever the stock changes.
     */
    public boolean oddLotDisabled = false;
    protected boolean stockInfoVisible = false;
    protected boolean firstSellVisible = false;
    /**
     * Fixed count, final for the lifetime of the form.
     */
    final int limitCount = 100;
    /**
     * Set when a limit-up or limit-down entry triggers the ETF-limit alert. Cleared by a
     * current-price pick or a non-limit entry.
     */
    protected boolean capWarningShown = false;
    /**
     * Filled from secList[item][0] when a row is chosen in the loan dialog. Empty until then.
     */
    protected String selectedSecCode = "";
    protected boolean buyRestricted = false;
    protected boolean sellRestricted = false;
    protected boolean isLoaded = false;
    protected boolean buyMode = false;
    protected boolean priceEdited = false;
    protected boolean autoRefresh = true;
    protected boolean financeStopped = false;
    protected boolean bearishStopped = false;
    /**
     * -1 until an order mode is chosen.
     */
    protected int orderMode = -1;
    /**
     * Boxed Boolean, unboxed when tested. It must never be set to null.
     */
    protected Boolean useLastPrice = Boolean.TRUE;
    protected String[] priceItems = new String[]{"\u73fe\u50f9", "\u6f32\u505c", "\u5e73\u76e4", "\u8dcc\u505c"};
    protected boolean priceLocked = false;
    private String firstLink = "";
    private String pendingMessage = "";


    private void sendCostExplanation() {
        String message = OrderRequestBuilder.build(userInfo.getUserNo(), userInfo.getAccountInfo().getBranchCode(),
                userInfo.getAccountInfo().getAccountNumber(), userInfo.getIdNumber(),
                userInfo.getUserType(), AppSettings.buildGroupKey(), AppConfig.appId,
                ACCInfo.getString("COST_EXPLANATION"), ConfigLoader.load(), "1");
        // The reply is not handled. Both callbacks are empty, so this only sends the request.
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), message, new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse response) {
            }
        });
    }


    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        // Confirming applies the limit-up price and then records the flag as true. Cancelling
        // applies limit down and records false.
        @Override
        public void onClick(View view) {
            setLimitUpPrice();
            updateLimitFlag(true);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLimitDown();
            updateLimitFlag(false);
        }
    };
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler3 = new Handler() {
        // Every message is dropped once the form is closing, so nothing queued before teardown
        // touches views that may be gone.
        @Override
        public void handleMessage(Message msg) {
            if (closing) {
                return;
            }
            if (msg.what == 2) {
                setFirstSellVisible(false);
                onLoadingChanged(false);
                resetPriceAdapter();
                onTickList(stockItem.tickList);
                refreshPriceDisplay();
                // The flag is cleared before fillOrderFields runs, so the fields are filled once
                // per refresh and not again on the next message 2.
                if (needsRefresh) {
                    needsRefresh = false;
                    fillOrderFields();
                }
                refreshMenu();
                updateUnitLimitText();
                subscribeStockQuotes();
                if (loanVisible) {
                    setLoanVisible(true, "");
                }
                // Message 13 is queued behind this one, so the stock status dialog opens only
                // after this whole refresh, including restorePriceAndVolume and onFormReset, has
                // run.
                uiHandler3.sendEmptyMessage(13);
                if (!TextUtils.isEmpty(pendingStockCode)) {
                    restorePriceAndVolume();
                }
                onFormReset();
            } else if (msg.what == 0) {
                updateBestFive();
            } else if (msg.what == 99) {
                updateTickList((ArrayList) msg.obj);
            } else if (msg.what == 1) {
                refreshStockStatus();
            } else if (msg.what == 4) {
                showMarginAllocation();
            } else if (msg.what == 3) {
                showConfirmDialog((AccountsObject) msg.obj);
            } else if (msg.what == 5) {
                showJumpOrderDialog((String) msg.obj);
            } else if (msg.what == 16) {
                String url = (String) msg.obj;
                FunctionLauncher.launch(function, url);
            } else if (msg.what == 6) {
                clearOrderForm();
                resetConfirmState();
                priceEdited = false;
            } else if (msg.what == 7) {
                ((IFunction) activity).addItem(new ItemSelectListener() {
                    @Override
                    public boolean accept(STKItem item, StockFilter filter, int index) {
                        // The filter always rejects items, so the picker adds nothing through it.
                        // Only the selection callback does work.
                        return false;
                    }

                    @Override
                    public void onSelect(STKItem item, int pos) {
                        // The form is shown again only for a direct trade with ready quote data
                        // and no refresh pending. The selected code is queried in every case.
                        if (directTrade && quoteData.isReady() && !needsRefresh) {
                            onShow();
                        }
                        queryStock2(item.stockCode);
                    }
                }, (String) msg.obj, 1);
            } else if (msg.what == 10) {
                showSimpleInfo();
            } else if (msg.what == 12) {
                submitOrderIfAllowed("0");
            } else if (msg.what == 13) {
                showStockStatusDialog();
            } else if (msg.what == 8) {
                updateStockStatus(true);
            } else if (msg.what == 14) {
                showAlertMessage();
            } else if (msg.what == 15) {
                NetworkUtils.checkNetwork(activity);
            } else if (msg.what == 18) {
                TradeInfo info = (TradeInfo) msg.obj;
                View v = getPriceView();
                afterBuildInfo(info, v);
            } else if (msg.what == 17) {
                onDataReady(msg.obj);
            } else if (msg.what == 19) {
                showMessageDialog(ACCInfo.getString("MSG_TITLE"), ACCInfo.getString("CANT_TRADE"),
                    ACCInfo.getString("COST_EXPLANATION_BTN_TXT"));
            } else if (msg.what == 20) {
                // The order matters here: the HTML dialog is shown first, then the account result
                // is handled with false, then the confirm result.
                AccountsObject tmpItem = (AccountsObject) msg.obj;
                showHtmlDialog(tmpItem);
                handleAccountResult(tmpItem, false);
                handleConfirmResult();
            }
        }
    };
    protected RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int Ids) {
            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }
            // Switching side drops any price and buy state set for the previous side before the
            // new side is applied.
            buyPriceSet = false;
            inputEnabled = false;
            buyMode = false;
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xFFA3AEB2);
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xFFA3AEB2);
            if(Ids == ViewIds.s_rb_buy) {
                if(((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                    ((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xFFffffff);
                }else{
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xFFA3AEB2);
                }
                onLayoutReady();
                setFirstSellVisible(false);
                clearPlaceholder();
            }else if (Ids == ViewIds.s_rb_sell) {
                if(((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                    ((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xFFffffff);
                }else{
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xFFA3AEB2);
                }
                onLayoutReady();
                onLoadingChanged(false);
                clearPlaceholder();
            }else if(Ids == -1){
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
                setFirstSellVisible(false);
                onLoadingChanged(false);
                onFirstSellChanged(false);
            }
            onStockStatusUpdated();
            isClosing();
        }
    };

    protected RadioGroup.OnCheckedChangeListener stockChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int Ids) {
            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }
            // Without a stock, only the price step buttons are re-enabled and the rest of the
            // reset is skipped.
            if(stockItem == null){
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                return;
            }

            priceSpinner.setSelection(0);
            if(stockItem != null) {
                unitLabel.setText("單位:股");
                // The limit is one less than the stock's unit count. For example, a unitCount of
                // "1000" shows "上限999". Integer.parseInt throws if unitCount is not a plain
                // integer.
                String TmpText ="上限"+(Integer.parseInt(stockItem.unitCount)-1);
                limitLabel.setText(TmpText);
            }
            if (directTrade && stockItem != null) {
                if(quoteData.getValue().length() == 0){
                    priceInput.setText("");
                } else {
                    // A carried-over value is capped at unitCount - 1. With unitCount 1000, a
                    // value of 1500 becomes 999 and a value of 200 is kept. A non-numeric value
                    // throws here.
                    int tmpValue = Integer.parseInt(quoteData.getValue());
                    if (tmpValue < (Integer.parseInt(stockItem.unitCount) - 1)) {
                        priceInput.setText(quoteData.getValue());
                    } else if (tmpValue >= (Integer.parseInt(stockItem.unitCount) - 1)) {
                        priceInput.setText(String.valueOf(Integer.parseInt(stockItem.unitCount) - 1));
                    }
                }
            } else {
                priceInput.setText("1");
            }

            ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
            if (directTrade) {
                if (stockItem == null) {
                    quantityInput.setText("");
                } else {
                    String value = tradeUtility.formatPrice(stockItem.lastPrice, stockItem.bidPrice, stockItem.askPrice, stockItem.priceFlag, quoteData);
                    quantityInput.setText(PriceFormatter.format(stockItem.priceType, value));
                }
            } else {
                quantityInput.setText(PriceFormatter.format(stockItem.priceType, stockItem.lastPrice));
            }

            quantityInput.setTextColor(0xffffffff);
            // "M1" is the same tag that every current-price path sets on this field. The
            // flat-price paths use "#5" instead.
            quantityInput.setTag("M1");
            quantityInput.setEnabled(true);

            setPriceButtonsEnabled(false);
            // Odd-lot trading is switched off again after each stock change while oddLotDisabled
            // is set.
            if (oddLotDisabled) {
                rootView.findViewById(ViewIds.RB_Intraday_Odd_lot).setEnabled(false);
            }
            onLayoutReady();
            clearPlaceholder();
            onStockStatusUpdated();
        }
    };
    protected View.OnClickListener priceResetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            //將現價帶到報價此處
            if (stockItem == null)
                return;
            // This stockItem check repeats the one above, so only the empty-last-price case can
            // clear the field.
            if (stockItem == null || TextUtils.isEmpty(stockItem.lastPrice)) {
                quantityInput.setText("");
            } else {
                quantityInput.setText(PriceFormatter.format(stockItem.priceType, stockItem.lastPrice));
            }
            quantityInput.setTag("M1");
            quantityInput.setTextColor(0xffffffff);
            priceInput.requestFocus();
        }
    };

    protected View.OnClickListener loanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (stockItem.secList != null) {
                // The dialog rows come from getPriceColumn(1) and are indexed straight into
                // secList, so both must have the same order and length.
                String[] amountsItems = getPriceColumn(1);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

                alertBuilder.setTitle(ACCInfo.getString("MSG_SEC")).setItems(amountsItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int item) {
                                TextView amountTitle = (TextView) rootView.findViewById(ViewIds.TV_Sec);
                                // Each secList row keeps its code at [0] and its display text at
                                // [1]. The chosen code is stored and the text is shown.
                                String arr[] = stockItem.secList[item];
                                selectedSecCode = arr[0];
                                if (amountTitle != null) {
                                    amountTitle.setText(arr[1]);
                                }
                            }

                        }).show();
            }

        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (stockItem == null)
                return;
            if (stockItem == null || TextUtils.isEmpty(stockItem.lastPrice)) {
                quantityInput.setText("");
            } else {
                quantityInput.setText(PriceFormatter.format(stockItem.priceType, stockItem.lastPrice));
            }
            quantityInput.setTag("M1");
            quantityInput.setTextColor(0xffffffff);
            priceInput.requestFocus();
            // For ETF-limit products, picking the current price withdraws any pending limit-price
            // warning.
            if (isEtfLimitProduct()) {
                capWarningShown = false;
                return;
            }
        }
    };
    protected AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first spinner entry is a header, so entries are shifted by one
            int index = position - 1;
            if (index == -1)
                return;
            // When the server supplies a price type list, entries are matched by label text.
            // Otherwise the fixed order below is used: 0 current price, 1 limit up or down, 2
            // flat, 3 limit down.
            if (tpParameters.getPriceTypeList() != null) {
                String priceType[] = tpParameters.getPriceTypeList();
                if (priceType[index].contains("跌停")) {
                    showLimitDown();
                    priceInput.requestFocus();
                } else if (priceType[index].contains("平盤")) {
                    quantityInput.setText("平盤");
                    quantityInput.setTextColor(0xFFFFD700);
                    quantityInput.setTag("#5");
                    priceInput.requestFocus();
                } else if (priceType[index].contains("漲停")) {
                    setLimitUpPrice();
                    priceInput.requestFocus();
                } else {
                    if (directTrade) {
                        if (stockItem == null) {
                            quantityInput.setText("");
                        } else {
                            // useLastPrice starts TRUE. The first selection copies the raw last
                            // price and clears the flag. Later selections recompute the price
                            // through tradeUtility, but only when the field already holds text.
                            if (!useLastPrice) {
                                if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                                    String value = tradeUtility.formatPrice(stockItem.lastPrice, stockItem.bidPrice, stockItem.askPrice, stockItem.priceFlag, quoteData);
                                    quantityInput.setText(value);
                                }
                            } else {
                                useLastPrice = false;
                                quantityInput.setText(stockItem.lastPrice);
                            }
                        }
                    } else {
                        quantityInput.setText(stockItem.lastPrice);
                    }

                    quantityInput.setEnabled(true);
                    quantityInput.setTextColor(0xffffffff);
                    quantityInput.setTag("M1");
                }
            } else {
                switch (index) {
                    case 0:
                        if (directTrade) {
                            if (stockItem == null) {
                                quantityInput.setText("");
                            } else {
                                if (!useLastPrice) {
                                    if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                                        String value = tradeUtility.formatPrice(stockItem.lastPrice, stockItem.bidPrice, stockItem.askPrice, stockItem.priceFlag, quoteData);
                                        quantityInput.setText(value);
                                    }
                                } else {
                                    useLastPrice = false;
                                    quantityInput.setText(stockItem.lastPrice);
                                }
                            }
                        } else {
                            quantityInput.setText(stockItem.lastPrice);
                        }

                        quantityInput.setEnabled(true);
                        quantityInput.setTextColor(0xffffffff);
                        quantityInput.setTag("M1");
                        break;
                    case 1:
                        // In mode 0 the entry always means limit up. In mode 1 it follows the
                        // buy/sell choice. Any other mode leaves the price untouched.
                        if (TPParameters.getInstance().getSoPriceMode() == 0) {
                            setLimitUpPrice();
                            priceInput.requestFocus();
                        } else if (TPParameters.getInstance().getSoPriceMode() == 1) {
                            if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId() == ViewIds.s_rb_buy) {
                                setLimitUpPrice();
                                priceInput.requestFocus();
                            } else {
                                showLimitDown();
                                priceInput.requestFocus();
                            }
                        }
                        break;
                    case 2:
                        quantityInput.setText("平盤");
                        quantityInput.setTextColor(0xFFFFD700);
                        quantityInput.setTag("#5");
                        priceInput.requestFocus();
                        break;
                    case 3:
                        showLimitDown();
                        priceInput.requestFocus();
                        break;
                    default:
                        quantityInput.setText("");
                        quantityInput.setEnabled(true);
                        quantityInput.setTag(null);
                }

                if (stockItem != null && (accountInfo.getTPProdID().toUpperCase().equals("CAP") || accountInfo.isFirst_ETF_limit)) {
                    // The adapter still contains the header, so it is read with the raw position
                    // and not with index.
                    String text = (String) priceAdapter2.getItem(position);
                    if (text != null && isEtfLimitProduct() && (text.contains("漲停") || text.contains("跌停"))) {
                        // The flag and price label stay set after the alert because the method
                        // returns here. Every other path for CAP or first-ETF-limit accounts
                        // clears the flag.
                        capWarningShown = true;
                        if (text.contains("漲停")) {
                            capWarningPrice = "漲停";
                        } else if (text.contains("跌停")) {
                            capWarningPrice = "跌停";
                        }
                        DialogUtil.createAlert(activity, ACCInfo.getString("CAP_FIRST5_ETF_LIMIT_MSG")).show();
                        return;
                    }
                    capWarningShown = false;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

}
