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
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ConnectionListener;
import app.net.StatusListener;
import app.net.TelegramResponse;
import app.pricedetail.SpinnerHeaderAdapter;
import app.resource.ViewIds;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.pricedetail.PriceDetailAdapter;
import app.request.RequestBuilder;
import app.resource.LayoutResources;
import app.resource.OrderDrawableIds;
import app.ui.DialogHelper;

import codec.ByteConverter;
import launcher.FunctionLauncher;
import menu.OptionMenu;
import quote.QuoteHelper;
import resource.R;
import parse.ParseResult;
import skin.ColorKeys;
import storage.PreferenceStore;
import support.CertificateChecker;
import toast.DialogUtil;
import helper.CodecHelper;
import sign.SignDataBuilder;
import helper.TradeRecordUtils;
import util.DebugConfig;
import storage.FileHelper;
import util.NetworkUtils;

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
import com.drateto.securities.object.OrderData;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.SignOrderBuilder;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.CaApplyLoginTask;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockUtil;
import util.DateUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoWebView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Stock order form: its fields, message handler and the listeners for the
 * buy/sell radio buttons, price type spinner and price controls.
 * Order form that keeps its inputs in step with the loaded STKItem, quote pushes and server
 * telegrams, and builds, signs and sends the order.
 */
public class StockOrderForm extends BaseTrade implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {
    /**
     * 變動欄位名稱
     */
    protected TextView unitLabel;
    /**
     * Shows the per-order share ceiling as "上限" followed by one less than the stock's unit size,
     * so a unit of 1000 gives "上限999". stockChangeListener, updateUnitLabels, updateUnitLimitText
     * and onCreateView each write it, each from a different STKItem field.
     */
    protected TextView limitLabel;
    protected ImageView iconView;
    /**
     * Drop-down of quick price choices. Its position 0 is a header row, so itemSelectedListener
     * shifts indexes by one, and setSelection(0) is used throughout to show the header again after
     * a typed or stepped price.
     */
    protected CustomGetPriceSpinner priceSpinner;
    protected String[] accountNames;
    protected String[] accountIds;
    /**
     * Filled by showConfirmDialog(AccountsObject) from the "ok,code" part of accountIds[0]; that
     * dialog's positive button sends the telegram the AccountsObject keeps under this code.
     */
    protected String confirmPositiveCode;
    /**
     * The code paired with the cancel text of accountIds[0]. It is only stored, since the cancel
     * button just resets the confirm state.
     */
    protected String confirmNegativeCode;
    protected DratetoCheckBox firstSellCheckBox;
    protected Hashtable<String, String> alertMessages;
    protected TextView firstSellHint;
    /**
     * The word, "漲停" or "跌停", that showCapWarning puts in place of "[0]" in its warning. It is set
     * together with capWarningShown by itemSelectedListener and updateLimitFlag.
     */
    protected String capWarningPrice;
    /**
     * The stock code field. Its tag, not its text, holds the code that was actually loaded:
     * bindStockItem writes it, validateOrder requires it and onSaveInstanceState saves it.
     */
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
    /**
     * Estimate table of the loaded stock, read for the keys "SIMPLE", "ALERT", "loanStyle" and
     * "loanString". loadStock sets it to null so a new stock does not show the previous stock's
     * loan text.
     */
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
    /**
     * Set true by updateCurrentPrice when the currency label is shown, and false when a shown
     * label is hidden again.
     */
    protected boolean ignoreChange = false;
    /**
     * Mirrors the first-sell checkbox as setFirstSellVisible leaves it; showSellNowAlert writes
     * its notice only while this is true.
     */
    protected boolean firstSellFlag = false;
    /**
     * When true, stockChangeListener disables the RB_Intraday_Odd_lot radio each time the trade
     * type changes.
     */
    public boolean oddLotDisabled = false;
    protected boolean stockInfoVisible = false;
    protected boolean firstSellVisible = false;
    final int limitCount = 100;
    /**
     * True while a limit-up or limit-down word was chosen for a product that isEtfLimitProduct
     * accepts; showCapWarning only writes its text while this is set.
     */
    protected boolean capWarningShown = false;
    /**
     * Entry 0 of the stockItem.secList row picked in the loanClickListener dialog; it stays an
     * empty string until a row is picked.
     */
    protected String selectedSecCode = "";
    protected boolean buyRestricted = false;
    protected boolean sellRestricted = false;
    protected boolean isLoaded = false;
    protected boolean buyMode = false;
    protected boolean priceEdited = false;
    /**
     * Cleared by clearPendingConfirm when validateOrder finds the price off its tick.
     * onConfirmClick then shows ORDER_MASURE_PRICE_ALERT_MSG once and sets it back to true.
     */
    protected boolean autoRefresh = true;
    protected boolean financeStopped = false;
    protected boolean bearishStopped = false;
    /**
     * resetPriceInput sets this to 0 in both of its branches.
     */
    protected int orderMode = -1;
    /**
     * Makes the first "current price" pick of itemSelectedListener write stockItem.lastPrice
     * unformatted and then flip to false. Later picks use tradeUtility.formatPrice, and only when
     * the price field already holds text.
     */
    protected Boolean useLastPrice = Boolean.TRUE;
    /**
     * Default spinner entries. onCreateView replaces them with TPParameters' list, or with two or
     * one entries depending on the price item mode, before priceAdapter2 is built.
     */
    protected String[] priceItems = new String[]{"\u73fe\u50f9", "\u6f32\u505c", "\u5e73\u76e4", "\u8dcc\u505c"};
    protected boolean priceLocked = false;
    /**
     * Link part of the first button spec ("text,link") parsed by showHtmlDialog.
     */
    private String firstLink = "";
    private String pendingMessage = "";


    /**
     * Sends a cost-explanation request built from the current user and account. Both callbacks are
     * empty, so neither an answer nor a timeout changes the form.
     */
    protected void sendCostExplanation() {
        String message = OrderRequestBuilder.build(userInfo.getUserNo(), userInfo.getAccountInfo().getBranchCode(),
                userInfo.getAccountInfo().getAccountNumber(), userInfo.getIdNumber(),
                userInfo.getUserType(), AppSettings.buildGroupKey(), AppConfig.appId,
                ACCInfo.getString("COST_EXPLANATION"), ConfigLoader.load(), "1");
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), message, new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse response) {
            }
        });
    }


    /**
     * Wired to the limit-up button by setPriceButtonsEnabled(false). It puts the limit-up word in
     * the price field, then records "漲停" for the ETF-limit warning through updateLimitFlag(true).
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setLimitUpPrice();
            updateLimitFlag(true);
        }
    };

    /**
     * Limit-down counterpart: showLimitDown sets the word, tag "#1" and green text, and
     * updateLimitFlag(false) records "跌停".
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLimitDown();
            updateLimitFlag(false);
        }
    };
    /**
     * Runs the form's view work on the main thread, dispatched by msg.what. Callbacks post here
     * instead of touching views themselves: onStockUpdate sends 0 and the stock search is opened
     * with 7. Messages that arrive after isClosing() reports true are dropped, so no view of a
     * closing page is touched.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isClosing()) {
                return;
            }
            // A stock has finished loading. The first-sell row and the loading state are reset
            // before the tick list and price are redrawn, so the new stock's data is not mixed
            // with leftover state from the previous stock.
            if (msg.what == 2) {
                setFirstSellVisible(false);
                onLoadingChanged(false);
                resetPriceAdapter();
                onTickList(stockItem.tickList);
                refreshPriceDisplay();
                // onCreate sets needsRefresh when order keys came in the arguments. Clearing it
                // first means fillOrderFields applies those keys to the first loaded stock only.
                if (needsRefresh) {
                    needsRefresh = false;
                    fillOrderFields();
                }
                refreshMenu();
                updateUnitLimitText();
                // Subscribes both the code and its ".OD" code for quote pushes once the form shows
                // the stock.
                subscribeStockQuotes();
                if (loanVisible) {
                    setLoanVisible(true, "");
                }
                // Queued rather than called, so the stock status dialog (code 13) opens after this
                // message has finished updating the form; showStockStatusDialog does nothing
                // unless stockStatusPending is set.
                uiHandler3.sendEmptyMessage(13);
                // A price and volume carried over from before the load are written back last, so
                // the defaults set above do not overwrite them.
                if (!TextUtils.isEmpty(pendingStockCode)) {
                    restorePriceAndVolume();
                }
                onFormReset();
            } else if (msg.what == 0) {
                updateBestFive();
            } else if (msg.what == 99) {
                // The ticks a page posted here (OddLotTrade.onTickList) are applied by BaseTrade's onTickList.
                StockOrderForm.super.onTickList((ArrayList) msg.obj);
            } else if (msg.what == 1) {
                refreshStockStatus();
            } else if (msg.what == 4) {
                showMarginAllocation();
            } else if (msg.what == 3) {
                // An AccountsObject that needs a yes/no answer; the dialog's texts and codes come
                // from accountIds.
                showConfirmDialog((AccountsObject) msg.obj);
            } else if (msg.what == 5) {
                showJumpOrderDialog((String) msg.obj);
            } else if (msg.what == 16) {
                String url = (String) msg.obj;
                // Opens the function or page named by the URL in msg.obj.
                FunctionLauncher.with(function).launch(url);
            } else if (msg.what == 6) {
                // Clears every input, the confirm state and priceEdited. It is also sent by
                // handleConfirmResult after a confirmed order, by loadStock for a stock this page
                // rejects, and by a touch on the code field when that field uses the page's own
                // keyboard.
                clearOrderForm();
                resetConfirmState();
                priceEdited = false;
            } else if (msg.what == 7) {
                ((IFunction) activity).addItem(new ItemSelectListener() {
                    @Override
                    public boolean accept(STKItem item, StockFilter filter, int index) {
                        return false;
                    }

                    @Override
                    public void onSelect(STKItem item, int pos) {
                        if (useTradeAccount && tradeAccount.isReady() && !needsRefresh) {
                            onShow();
                        }
                        queryStock2(item.stockCode);
                    }
                }, (String) msg.obj, 1);
            } else if (msg.what == 10) {
                showSimpleInfo();
            } else if (msg.what == 12) {
                // Starts a margin query with "0" as its loan flag, but only when odd-lot trading
                // is not open for the account.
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
                // Shows in the price field the price that a built TradeInfo carries.
                afterBuildInfo(info, v);
            } else if (msg.what == 17) {
                onDataReady(msg.obj);
            } else if (msg.what == 19) {
                // Sent by loadStock when the stock cannot be traded on this page, just before
                // message 6 clears the form.
                showMessageDialog(ACCInfo.getString("MSG_TITLE"), ACCInfo.getString("CANT_TRADE"),
                    ACCInfo.getString("COST_EXPLANATION_BTN_TXT"));
            } else if (msg.what == 20) {
                // An order answer with an HTML part: the dialog is built from accountNames2, the
                // answer's message is toasted without a reset, and handleConfirmResult then clears
                // the form or resets the confirm state.
                AccountsObject tmpItem = (AccountsObject) msg.obj;
                showHtmlDialog(tmpItem);
                handleAccountResult(tmpItem, false);
                handleConfirmResult();
            }
        }
    };
    /**
     * Buy/sell radio group. Each change drops the code field's focus, clears the per-side flags
     * and greys both radio texts before the chosen side is painted white on its page colour.
     */
    protected RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int Ids) {
            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }
            // These flags belong to the previous side; leaving them set would carry its first-sell
            // and input state over to the new side.
            buyPriceSet = false;
            inputEnabled = false;
            buyMode = false;
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xFFA3AEB2);
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xFFA3AEB2);
            // The radio's isChecked is tested again before the buy colours are applied; an
            // unchecked buy radio gets the neutral background and grey text.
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
                // clearCheck reports -1: both radios are unchecked, the neutral background is set,
                // and the first-sell row, loading state and first-sell hook are turned off.
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
                setFirstSellVisible(false);
                onLoadingChanged(false);
                onFirstSellChanged(false);
            }
            // Empty in this class; it is called for every branch, including the cleared side.
            onStockStatusUpdated();
            isClosing();
        }
    };

    /**
     * Trade type group (SO_SRG_TYPE). A change resets the price spinner, the unit texts, the
     * quantity and the price of the loaded stock, and re-enables the step and quick price buttons.
     */
    protected RadioGroup.OnCheckedChangeListener stockChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int Ids) {
            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }
            // clearOrderForm checks a radio of this group after setting stockItem to null, so this
            // early return is the path a form reset takes; only the step buttons are re-enabled.
            if(stockItem == null){
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                return;
            }

            priceSpinner.setSelection(0);
            if(stockItem != null) {
                unitLabel.setText("單位:股");
                // Parses unitCount, so a unit of "1000" shows "上限999"; a non-numeric unitCount
                // throws NumberFormatException.
                String TmpText ="上限"+(Integer.parseInt(stockItem.unitCount)-1);
                limitLabel.setText(TmpText);
            }
            if (useTradeAccount && stockItem != null) {
                // The account's default quantity is clamped to unitCount - 1. With unitCount
                // "1000", a default of "50" stays "50" and "2000" becomes "999"; an empty default
                // leaves the field blank.
                if(tradeAccount.getDefaultQuantity().length() == 0){
                    quantityInput.setText("");
                } else {
                    int tmpValue = Integer.parseInt(tradeAccount.getDefaultQuantity());
                    if (tmpValue < (Integer.parseInt(stockItem.unitCount) - 1)) {
                        quantityInput.setText(tradeAccount.getDefaultQuantity());
                    } else if (tmpValue >= (Integer.parseInt(stockItem.unitCount) - 1)) {
                        quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unitCount) - 1));
                    }
                }
            } else {
                quantityInput.setText("1");
            }

            ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
            if (useTradeAccount) {
                if (stockItem == null) {
                    priceInput.setText("");
                } else {
                    // With a trade account the starting price is formatPrice's choice among last,
                    // bid and ask; without one the last price is used as it is.
                    String value = tradeUtility.formatPrice(stockItem.lastPrice, stockItem.bidPrice, stockItem.askPrice, stockItem.priceFlag, tradeAccount);
                    priceInput.setText(PriceFormatter.format(stockItem.priceType, value));
                }
            } else {
                priceInput.setText(PriceFormatter.format(stockItem.priceType, stockItem.lastPrice));
            }

            // White text and tag "M1" mark a typed numeric price, which is how validateOrder and
            // buildTradeInfo tell it apart from a limit word.
            priceInput.setTextColor(0xffffffff);
            priceInput.setTag("M1");
            priceInput.setEnabled(true);

            // false here enables the quick price buttons and attaches their listeners; the
            // argument works the other way round (see setPriceButtonsEnabled).
            setPriceButtonsEnabled(false);
            if (oddLotDisabled) {
                rootView.findViewById(ViewIds.RB_Intraday_Odd_lot).setEnabled(false);
            }
            onLayoutReady();
            clearPlaceholder();
            onStockStatusUpdated();
        }
    };
    /**
     * Puts the formatted last price back in the price field as a plain "M1" price and moves focus
     * to the quantity. It does nothing without a loaded stock.
     */
    protected View.OnClickListener priceResetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            //將現價帶到報價此處
            if (stockItem == null)
                return;
            if (stockItem == null || TextUtils.isEmpty(stockItem.lastPrice)) {
                priceInput.setText("");
            } else {
                priceInput.setText(PriceFormatter.format(stockItem.priceType, stockItem.lastPrice));
            }
            priceInput.setTag("M1");
            priceInput.setTextColor(0xffffffff);
            quantityInput.requestFocus();
        }
    };

    /**
     * The dialog lists column 1 of stockItem.priceTable. The picked row index is then read from
     * stockItem.secList: its entry 0 becomes selectedSecCode and entry 1 the TV_Sec text.
     */
    protected View.OnClickListener loanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (stockItem.secList != null) {
                String[] amountsItems = getPriceColumn(1);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

                alertBuilder.setTitle(ACCInfo.getString("MSG_SEC")).setItems(amountsItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int item) {
                                TextView amountTitle = rootView.findViewById(ViewIds.TV_Sec);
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
    /**
     * Current-price quick button, same as priceResetClickListener. For an ETF-limit product it
     * also clears capWarningShown, because the price is no longer a limit word.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (stockItem == null)
                return;
            if (stockItem == null || TextUtils.isEmpty(stockItem.lastPrice)) {
                priceInput.setText("");
            } else {
                priceInput.setText(PriceFormatter.format(stockItem.priceType, stockItem.lastPrice));
            }
            priceInput.setTag("M1");
            priceInput.setTextColor(0xffffffff);
            quantityInput.requestFocus();
            if (isEtfLimitProduct()) {
                capWarningShown = false;
                return;
            }
        }
    };
    /**
     * Quick price spinner: picking an entry writes a limit word or the current price into the
     * price field and sets the matching tag.
     */
    protected AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first spinner entry is a header, so entries are shifted by one
            int index = position - 1;
            if (index == -1)
                return;
            // A server-supplied price type list is matched by the words each entry contains, so
            // its order does not matter. Without such a list, fixed positions are used in the
            // switch below.
            if (tpParameters.getPriceTypeList() != null) {
                String priceType[] = tpParameters.getPriceTypeList();
                // Words are tested in this order, so an entry that contains "跌停" is always taken
                // as limit-down even if it holds another word too.
                if (priceType[index].contains("跌停")) {
                    showLimitDown();
                    quantityInput.requestFocus();
                } else if (priceType[index].contains("平盤")) {
                    priceInput.setText("平盤");
                    priceInput.setTextColor(0xFFFFD700);
                    priceInput.setTag("#5");
                    quantityInput.requestFocus();
                } else if (priceType[index].contains("漲停")) {
                    setLimitUpPrice();
                    quantityInput.requestFocus();
                } else {
                    if (useTradeAccount) {
                        if (stockItem == null) {
                            priceInput.setText("");
                        } else {
                            // useLastPrice starts TRUE, so the first pick writes the raw last
                            // price. After that, formatPrice is used, and only when the field
                            // already holds text.
                            if (!useLastPrice) {
                                if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                                    String value = tradeUtility.formatPrice(stockItem.lastPrice, stockItem.bidPrice, stockItem.askPrice, stockItem.priceFlag, tradeAccount);
                                    priceInput.setText(value);
                                }
                            } else {
                                useLastPrice = false;
                                priceInput.setText(stockItem.lastPrice);
                            }
                        }
                    } else {
                        priceInput.setText(stockItem.lastPrice);
                    }

                    priceInput.setEnabled(true);
                    priceInput.setTextColor(0xffffffff);
                    priceInput.setTag("M1");
                }
            } else {
                // Fixed positions after the header: 0 is the current price, 1 limit-up (or by side
                // in price mode 1), 2 flat and 3 limit-down. Any other index blanks the field and
                // drops its tag.
                switch (index) {
                    case 0:
                        if (useTradeAccount) {
                            if (stockItem == null) {
                                priceInput.setText("");
                            } else {
                                if (!useLastPrice) {
                                    if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                                        String value = tradeUtility.formatPrice(stockItem.lastPrice, stockItem.bidPrice, stockItem.askPrice, stockItem.priceFlag, tradeAccount);
                                        priceInput.setText(value);
                                    }
                                } else {
                                    useLastPrice = false;
                                    priceInput.setText(stockItem.lastPrice);
                                }
                            }
                        } else {
                            priceInput.setText(stockItem.lastPrice);
                        }

                        priceInput.setEnabled(true);
                        priceInput.setTextColor(0xffffffff);
                        priceInput.setTag("M1");
                        break;
                    case 1:
                        // Price mode 0 gives limit-up at position 1. Mode 1 gives limit-up for a
                        // buy and limit-down otherwise, so a sell order gets its own limit; other
                        // modes leave the field unchanged.
                        if (TPParameters.getInstance().getSoPriceMode() == 0) {
                            setLimitUpPrice();
                            quantityInput.requestFocus();
                        } else if (TPParameters.getInstance().getSoPriceMode() == 1) {
                            if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId() == ViewIds.s_rb_buy) {
                                setLimitUpPrice();
                                quantityInput.requestFocus();
                            } else {
                                showLimitDown();
                                quantityInput.requestFocus();
                            }
                        }
                        break;
                    case 2:
                        // The flat word is written in gold with tag "#5"; readers check the tag
                        // first, so the word is not parsed as a number.
                        priceInput.setText("平盤");
                        priceInput.setTextColor(0xFFFFD700);
                        priceInput.setTag("#5");
                        quantityInput.requestFocus();
                        break;
                    case 3:
                        showLimitDown();
                        quantityInput.requestFocus();
                        break;
                    default:
                        priceInput.setText("");
                        priceInput.setEnabled(true);
                        priceInput.setTag(null);
                }

                // Runs only in the fixed-position branch, for one product id or an ETF-limit
                // account; the picked row's label is read back from priceAdapter2.
                if (stockItem != null && (accountInfo.getTPProdID().toUpperCase().equals("CAP") || accountInfo.isFirst_ETF_limit)) {
                    String text = (String) priceAdapter2.getItem(position);
                    if (text != null && isEtfLimitProduct() && (text.contains("漲停") || text.contains("跌停"))) {
                        capWarningShown = true;
                        if (text.contains("漲停")) {
                            capWarningPrice = "漲停";
                        } else if (text.contains("跌停")) {
                            capWarningPrice = "跌停";
                        }
                        // Returns after the alert so capWarningShown stays true for showCapWarning
                        // on the confirmation view.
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
    /**
     * Read by showHtmlDialog: entry 0 holds the title, dialog title, HTML and button specs,
     * separated by the full-width colon.
     */
    protected String[] accountNames2;
    /**
     * True while the user edits the code field; the change button runs a new query only while this
     * is true or no stock is loaded.
     */
    protected boolean isEditing;
    /**
     * Set by the editor action and the change button so the focus-loss listener does not query the
     * same code a second time. clearOrderForm and onActivityResult clear it.
     */
    protected boolean changeRequested;
    protected ImageView stockSearchButton;
    protected String tradeNote;
    protected String tradeHint;
    protected Hashtable<String, String> alertMessageTable;
    protected TextView marginHintView;
    protected DratetoCheckBox secondaryCheckBox;
    protected LinearLayout errorLayout;
    protected String lastQueryCode;
    protected SpinnerHeaderAdapter spinnerHeaderAdapter;
    /**
     * Margin table whose "HTML" entry showMarginAllocation and showHtmlInfoDialog show.
     */
    protected Hashtable<String, String> marginInfo;
    /**
     * Short-margin table; the first-sell checkbox queries margin data only while this is null, and
     * shows the cached data otherwise.
     */
    protected Hashtable<String, String> shortMarginInfo;
    /**
     * Cleared when a margin HTML dialog is shown for order category 2.
     */
    protected boolean marginDialogPending = false;
    /**
     * Requests the stock status dialog. showStockStatusDialog consumes it, so each request shows
     * the dialog once.
     */
    protected boolean stockStatusPending = false;
    protected boolean firstSellMode = false;
    protected boolean inputLocked = false;
    protected boolean firstSellSelected = false;
    protected boolean firstLoad = false;
    /**
     * When true, a background tap queries the typed code; onBackgroundClick clears it after a
     * successful query.
     */
    protected boolean pendingStockInput;
    protected boolean queryFromInput;
    protected boolean secondaryChecked;
    protected boolean alertShown;
    protected int selectedIndex;
    /**
     * True from a margin query until its timeout (onConnect) clears it. While it is set,
     * queryMarginInfo sends nothing, so only one query is outstanding at a time.
     */
    protected boolean marginQuerying;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler = uiHandler3;
    /**
     * Re-attached by setBuySellState after it clears the side group with its listener detached.
     */
    protected RadioGroup.OnCheckedChangeListener buySellListener;
    /**
     * Alternate estimate table used by updateStockStatus(true) for the short-margin case;
     * loadStock sets it to null.
     */
    protected Hashtable<String, String> htmlInfoAlt = null;
    protected String lastItemId = "";
    /**
     * Set by onCreate when the order came with "SYDATA" keys. onConfirmClick then checks the
     * quantity against offsetData, and fillOrderFields locks the opposite side.
     */
    public boolean checkOrderLimit = false;
    protected TextView errorText;
    protected boolean capFlag;
    /**
     * Shared QuoteHelper set up in onCreate. It answers whether ETF limits apply and whether the
     * compact alert style is used.
     */
    protected QuoteHelper limitChecker;
    protected boolean priceChanged;
    protected boolean quickOrderMode;
    protected ImageView changeButton;
    /**
     * Preferences read in onCreateView for the "KNOW_AFTER" flag, which stops the cost explanation
     * from opening on its own.
     */
    protected PreferenceStore preferences2;
    /**
     * When true at view creation, onCreateView shows the stock status dialog.
     */
    protected boolean pendingSetup = false;
    protected boolean keepPrice;
    protected int selectedPriceIndex;
    protected boolean spinnerOpened;
    protected boolean amountChecked;

    /**
     * Buttons missing from the layout are skipped. Disabling also removes their listeners, so a
     * late tap cannot fire; enabling attaches confirmClickListener, cancelClickListener and
     * clickListener.
     */
    protected void setPriceButtonsEnabled(boolean enabled) {
        Button limitUpButton = this.rootView.findViewById(ViewIds.btn_limit_up);
        Button limitDownButton = this.rootView.findViewById(ViewIds.btn_limit_down);
        Button currentPriceButton = this.rootView.findViewById(ViewIds.btn_current_price);
        // A true argument (or no stock loaded) disables the quick price buttons
        if (enabled || this.stockItem == null) {
            if (limitUpButton != null) {
                limitUpButton.setOnClickListener(null);
                limitUpButton.setEnabled(false);
            }
            if (limitDownButton != null) {
                limitDownButton.setOnClickListener(null);
                limitDownButton.setEnabled(false);
            }
            if (currentPriceButton != null) {
                currentPriceButton.setOnClickListener(null);
                currentPriceButton.setEnabled(false);
            }
        } else {
            if (limitUpButton != null) {
                limitUpButton.setEnabled(true);
                limitUpButton.setOnClickListener(this.confirmClickListener);
            }
            if (limitDownButton != null) {
                limitDownButton.setEnabled(true);
                limitDownButton.setOnClickListener(this.cancelClickListener);
            }
            // The current-price listener is only attached when the button has none, so a listener
            // placed elsewhere is kept.
            if (currentPriceButton != null && !currentPriceButton.hasOnClickListeners()) {
                currentPriceButton.setEnabled(true);
                currentPriceButton.setOnClickListener(this.clickListener);
            }
        }
    }

    /**
     * Without force, the price is only cleared when no stock is loaded; clearOrderForm passes true
     * to clear it in every case.
     */
    protected void resetPriceIfEmpty(boolean force) {
        if (!force && this.stockItem != null) {
            return;
        }
        // Any mode other than 0 takes the branch that blanks the price and enables the step
        // buttons and the spinner.
        resetPriceInput(-1);
    }

    /**
     * Returns the page to its empty state. It drops the push listener, the stock and its keys,
     * resets every input, label and button to the no-stock defaults, and focuses the code field.
     */
    protected void clearOrderForm() {
        NetworkManager nm = NetworkManager.getInstance();
        // The push listener is removed before stockItem is cleared, so a quote arriving meanwhile
        // cannot redraw a stock that is gone.
        if (nm.hasPushListener(this.pushListener)) {
            NetworkManager.getInstance().removePushListener(this.pushListener);
        }
        this.stockItem = null;
        this.stockKeys = null;
        ImageView iconView = this.tradeTypeIcon;
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        this.stockCodeInput.setText("");
        this.stockCodeInput.setTag("");
        this.stockNameText.setText("");
        View animView = this.animationLayout;
        if (animView != null) {
            animView.clearAnimation();
            this.animationLayout.setVisibility(View.GONE);
        }
        this.unitLabel.setText("");
        this.limitLabel.setText("");
        setPriceButtonsEnabled(true);
        View firstSellLayout = this.rootView.findViewById(ViewIds.so_layout_firstsell);
        firstSellLayout.setVisibility(View.GONE);
        RadioGroup typeGroup = this.rootView.findViewById(ViewIds.SO_SRG_TYPE);
        // If this changes the checked radio it fires stockChangeListener, which, with stockItem
        // already null, only re-enables the step buttons and returns.
        typeGroup.check(ViewIds.RB_Intraday_Odd_lot);
        clearPriceField();
        resetOrderOptions();
        // The first-sell row is re-evaluated only when the price format option is on, the account
        // supports first sell and the row is not locked.
        if (this.priceFormatEnabled && this.tradeAccount.supportsFirstSell()) {
            if (!this.firstSellLocked) {
                refreshFirstSellVisibility();
            }
        }
        resetPriceIfEmpty(true);
        // resetPriceIfEmpty(true) leaves the spinner enabled, so it is disabled again here until a
        // stock loads.
        this.priceSpinner.setEnabled(false);
        this.priceSpinner.setSelection(0);
        this.rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
        setDefaultVolume();
        showLoanInfo(null);
        this.rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
        this.rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);
        clearBestFive();
        resetPriceAdapter();
        // resetPriceAdapter clears the rows; the notify makes the recycler drop the old stock's
        // ticks at once.
        this.priceAdapter.notifyDataSetChanged();
        this.buyPriceSet = false;
        this.changeRequested = false;
        // isEditing true lets the next change-button tap query whatever code is typed.
        this.isEditing = true;
        this.inputEnabled = false;
        setFirstSellVisible(false);
        onLoadingChanged(false);
        this.lastInputText = "";
        this.stockCodeInput.requestFocus();
        setConfirmEnabled(false);
    }

    // Moves a price a tick: up for priceDirection 1 (onIncrement), down for 2 (onDecrement)
    private String adjustPriceToTick(String priceText, boolean isBuy) {
        // Worked example with a 0.05 tick. Stepping up from 10.03 gives 10.00 + 0.05 = 10.05, and
        // stepping down gives 10.00. From 10.05, already on the grid, the step is a full tick:
        // 10.10 up or 10.00 down. A null TickInfo returns the text unchanged.
        TickInfoUtil tick = TickInfoUtil.getInstance();
        String stockCode = this.stockItem.code;
        String marketType = this.stockItem.marketType;
        String tickKey = this.stockItem.marketType + this.stockItem.subType;
        TickInfo tickInfo = tick.findTick(stockCode, marketType, tickKey, priceText, isBuy);
        if (tickInfo == null) {
            return priceText;
        }
        BigDecimal inputPrice = new BigDecimal(priceText);
        BigDecimal tickValue = new BigDecimal(tickInfo.tick);
        BigDecimal remainder = inputPrice.remainder(tickValue);
        BigDecimal strippedRemainder = remainder.stripTrailingZeros();
        // hasNoFraction is true when the price is an exact multiple of the tick. The pattern
        // accepts "0" and also forms such as "0.00", which stripTrailingZeros may leave for a zero
        // remainder.
        boolean hasNoFraction = strippedRemainder.toString().matches("^[0]+(\\.[0]+)?$");
        BigDecimal one = BigDecimal.ONE;
        // Direction comes from priceDirection; isBuy only feeds the tick lookup. Any other
        // direction returns the price unchanged.
        if (this.priceDirection == one.intValue()) {
            // The step only happens when fitsTickUp reports false for this price; otherwise the
            // text is returned as it came.
            if (!tickInfo.fitsTickUp(priceText)) {
                if (hasNoFraction) {
                    priceText = inputPrice.add(tickValue).toPlainString();
                } else {
                    // An off-grid price first drops to the tick below, so the result lands on the
                    // grid instead of keeping the odd fraction.
                    BigDecimal floored = inputPrice.subtract(remainder);
                    priceText = floored.add(tickValue).toPlainString();
                }
            }
        } else if (this.priceDirection == 2 && !tickInfo.fitsTickDown(priceText)) {
            if (hasNoFraction) {
                priceText = inputPrice.subtract(tickValue).toPlainString();
            } else {
                priceText = inputPrice.subtract(remainder).toPlainString();
            }
        }
        return priceText;
    }

    /**
     * Mode 0 refills the price from the loaded stock, or blanks it and disables the spinner when
     * there is none. Any other mode blanks the price and enables all price controls. Both set
     * orderMode to 0 and restore white decimal input.
     */
    private void resetPriceInput(int mode) {
        if (mode != 0) {
            this.orderMode = 0;
            // BufferType.EDITABLE keeps the emptied text editable.
            this.priceInput.setText("", TextView.BufferType.EDITABLE);
            this.priceInput.setTextColor(Color.WHITE);
            this.priceInput.setEnabled(true);
            // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL
            this.priceInput.setInputType(12290);
            ((ImageButton) this.rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
            ((ImageButton) this.rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            this.priceInput.postInvalidate();
            ((RadioButton) this.rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
            this.priceSpinner.setEnabled(true);
            this.priceSpinner.setClickable(true);
        } else {
            this.orderMode = 0;
            if (this.stockItem != null) {
                this.priceSpinner.setEnabled(true);
                this.priceSpinner.setClickable(true);
                if (this.priceFormatEnabled) {
                    STKItem item = this.stockItem;
                    if (item != null) {
                        // With the price format option, the starting price is formatPrice's choice
                        // among deal, buy, sell and previous close; otherwise the deal price is
                        // used.
                        this.priceInput.setText(PriceCalculator.formatPrice(item.deal, item.buyPrice, item.sellPrice, item.yClose, this.tradeAccount));
                    } else {
                        this.priceInput.setText("");
                    }
                } else {
                    this.priceInput.setText(this.stockItem.deal);
                }
                this.priceInput.setEnabled(true);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            } else {
                this.priceInput.setText("", TextView.BufferType.EDITABLE);
                this.priceSpinner.setEnabled(false);
                this.priceSpinner.setClickable(false);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                this.priceInput.setEnabled(true);
            }
            this.priceInput.setTextColor(Color.WHITE);
            this.priceInput.setInputType(12290);
            this.priceInput.postInvalidate();
        }
    }

    /**
     * Writes the limit-up word in red with tag "#9"; the tag, not the word, decides the price type
     * sent with the order. The quantity field gets focus so the user goes on to the volume.
     */
    protected void setLimitUpPrice() {
        this.priceInput.setText("\u6f32\u505c");
        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(Color.RED);
        this.priceInput.setTag("#9");
        // For an ETF-limit product an alert is shown each time limit-up is chosen.
        showEtfLimitWarning();
    }

    /**
     * Handles a server status report. A port value of 0 counts as that server becoming available,
     * and 1 as it going away. Once the stock server (the address resolved for pendingStockCode)
     * and the quote server "P" have both been seen, the pending stock is loaded on the UI thread.
     */
    @Override
    protected void handleServerInfo(ServerInfo serverInfo) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        int port = serverInfo.port;
        if (port == 0) {
            // Reports that arrive while paused are ignored, so neither flag is set until the page
            // is active again.
            if (!this.paused) {
                String resolved = telegram.resolveSymbolMarket(this.pendingStockCode, true);
                if (serverInfo.address.equals(resolved)) {
                    // pendingLoad makes the stock server alone enough to load the pending code. It
                    // is cleared with the code, so that load runs once.
                    if (this.pendingLoad) {
                        final String stockCode = this.pendingStockCode;
                        if (!stockCode.equals("")) {
                            // The runnable uses the code read when it is posted, not
                            // pendingStockCode when it runs on the UI thread.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    ActionBar actionBar = StockOrderForm.this.actionBar;
                                    if (actionBar != null) {
                                        actionBar.show();
                                    }
                                    StockOrderForm.this.stockCodeInput.setTag(stockCode);
                                    StockOrderForm.this.loadStock(stockCode, false);
                                }
                            };
                            this.activity.runOnUiThread(r);
                            this.pendingLoad = false;
                            this.pendingStockCode = "";
                        }
                    }
                    this.stockServerReady = true;
                } else if (serverInfo.address.equals("P")) {
                    this.quoteServerReady = true;
                    boolean socketConnected = NetworkManager.getInstance().isSocketConnected("S");
                    // A loaded stock with no quote status is subscribed again only when the "S"
                    // socket is also connected.
                    if (this.stockItem != null && TextUtils.isEmpty(this.stockItem.quoteStatus) && socketConnected) {
                        subscribeStock(this.stockItem.code);
                    }
                }
                // Both servers are up: load the pending stock
                if (this.stockServerReady && this.quoteServerReady) {
                    String tag = this.pendingStockCode;
                    if (!TextUtils.isEmpty(tag)) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the runnable above, this one reads pendingStockCode when
                                // it runs on the UI thread.
                                StockOrderForm.this.stockCodeInput.setTag(StockOrderForm.this.pendingStockCode);
                                StockOrderForm.this.loadStock(StockOrderForm.this.pendingStockCode, false);
                            }
                        };
                        this.activity.runOnUiThread(r);
                    }
                    // Both flags are cleared, so the next load needs both servers to be reported
                    // again.
                    this.stockServerReady = false;
                    this.quoteServerReady = false;
                }
            }
        } else if (port == 1) {
            // Either server going away clears both flags.
            if (serverInfo.address.equals("S") || serverInfo.address.equals("P")) {
                this.stockServerReady = false;
                this.quoteServerReady = false;
            }
        }
    }

    /**
     * Shows the confirmation built in confirmView with OK and Cancel. OK runs the password path
     * that fits the account; Cancel and Back reset the confirm state.
     */
    protected void showConfirmDialog() {
        String buyLabel = this.tradeInfo.getSide();
        String side = buyLabel.trim();
        boolean isBuy = side.equals("B");
        this.notifyDialog = (CustomDialog) DialogUtil.create(this.activity).setView(this.confirmView)
                .setTitle("\u59d4\u8a17\u78ba\u8a8d")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed code is kept as the "stk_id" parameter of "ORDER_ODD" before
                        // the order goes on.
                        String text = stockCodeInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            ((IFunction) StockOrderForm.this.activity).setParameter("ORDER_ODD", "stk_id", text);
                        }
                        // The code field's focus listener is removed, so the dialog closing cannot
                        // trigger a fresh query of the code.
                        stockCodeInput.setOnFocusChangeListener(null);
                        TradeUtility.refreshIdleTime();
                        // An expired session ends here with the confirm state reset, so nothing is
                        // sent.
                        boolean timedOut = TradeUtility.isSessionTimeout();
                        if (timedOut) {
                            StockOrderForm.this.resetConfirmState();
                            return;
                        }
                        StockOrderForm tr = StockOrderForm.this;
                        // orderConfirmed blocks a second OK tap. resetConfirmState clears it, and
                        // so does a failed signature in sendOrder.
                        if (!tr.orderConfirmed) {
                            tr.orderConfirmed = true;
                            TradeAccount ta = tr.tradeAccount;
                            // An account with function 14 asks for its password in a dialog.
                            if (ta != null && ta.hasFunction(14)) {
                                StockOrderForm.this.showPasswordDialog();
                                return;
                            }
                            TPParameters tp = TPParameters.getInstance();
                            int passwordMode = tp.getPasswordMode();
                            // Password mode 1 uses the stored trade password when the hide-dialog
                            // preference exists, and asks otherwise. Other modes confirm at once
                            // when the TP password flag is 0 and ask for the password when it is
                            // not.
                            if (passwordMode != 1) {
                                TPParameters tp2 = TPParameters.getInstance();
                                int tpPasswordFlag = tp2.getTpPasswordFlag();
                                if (tpPasswordFlag == 0) {
                                    StockOrderForm.this.onConfirm();
                                } else {
                                    StockOrderForm.this.showTradePasswordDialog();
                                }
                            } else {
                                String accId = StockOrderForm.this.userGroup.getUser().getId();
                                String prefKey = NetworkUtils.buildKey("HideTradeDialog", accId);
                                if (PreferenceStore.read(StockOrderForm.this.activity, prefKey) != null) {
                                    // Dialog hidden: reuse the stored trade password
                                    String accId2 = StockOrderForm.this.userGroup.getUser().getId();
                                    String prefKey2 = NetworkUtils.buildKey("TWPD", accId2);
                                    byte[] stored = PreferenceStore.read(StockOrderForm.this.activity, prefKey2);
                                    StockOrderForm.this.tradeInfo.setPassword(ByteConverter.bytesToString(stored));
                                    StockOrderForm.this.onConfirm();
                                } else {
                                    StockOrderForm.this.showPasswordDialog();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(this.messageProps.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StockOrderForm.this.resetConfirmState();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // 4 is KeyEvent.KEYCODE_BACK. Returning false lets the dialog still handle
                        // the key after the reset.
                        int kc = 4;
                        if (keyCode == kc) {
                            StockOrderForm.this.resetConfirmState();
                        }
                        return false;
                    }
                })
                .createDialog(true, isBuy);
        this.notifyDialog.show();
    }

    // Resolves limit-up/limit-down/flat words and clamps the price into the allowed range
    protected String correctPriceToLimit(String priceText, boolean isBuy) {
        // Stepping from a word with priceDirection 1 or 2: "漲停" becomes upPrice, "跌停" downPrice
        // and "平盤" yClose, and that number is returned without a tick step. A numeric price goes
        // to adjustPriceToTick, after a clamp for special stocks.
        String result = priceText;
        // No stock or an empty text returns the input as it is.
        if (this.stockItem != null && !TextUtils.isEmpty(result)) {
            boolean hasLimitUp = result.contains("\u6f32\u505c");
            boolean hasLimitDown = result.contains("\u8dcc\u505c");
            boolean hasFlat = result.contains("\u5e73\u76e4");
            if (hasLimitUp || hasLimitDown || hasFlat) {
                // With no step direction a marker word cannot be resolved, so the price is blanked.
                if (this.priceDirection == 0) {
                    return "";
                }
                if (this.priceDirection == 1 || this.priceDirection == 2) {
                    if (result.contains("\u6f32\u505c")) {
                        result = this.stockItem.upPrice;
                    } else if (result.contains("\u8dcc\u505c")) {
                        result = this.stockItem.downPrice;
                    } else if (result.contains("\u5e73\u76e4")) {
                        result = this.stockItem.yClose;
                        // The deal price is read, but the flat word resolves to yClose either way.
                        String price = this.stockItem.deal;
                        if (price != null && (price.equals("0") || this.stockItem.deal.equals(""))) {
                            result = this.stockItem.yClose;
                        }
                    }
                }
                // The resolved number is a plain price again, so white text and an enabled field
                // are restored.
                this.priceInput.setTextColor(Color.WHITE);
                this.priceInput.setEnabled(true);
            } else {
                // For special stocks the price is first compared with the limits. Stepping up from
                // 50.00 with an upPrice of 50.00 returns upPrice formatted, and stepping down to
                // or below downPrice returns downPrice, so a step never leaves the range.
                boolean isSpecial = STKItem.isSpecial(this.stockItem);
                if (isSpecial) {
                    String limitHigh = this.stockItem.upPrice;
                    String limitLow = this.stockItem.downPrice;
                    BigDecimal decimalHigh = new BigDecimal(limitHigh);
                    BigDecimal decimalLow = new BigDecimal(limitLow);
                    BigDecimal decimalPrice = new BigDecimal(priceText);
                    BigDecimal one = BigDecimal.ONE;
                    int oneVal = one.intValue();
                    // Stepping up: at or above the high limit gives the high limit, and below the
                    // low limit gives the low limit. Stepping down: above the high limit gives the
                    // high limit, and at or below the low limit gives the low limit. Inside the
                    // range the tick step runs.
                    if (this.priceDirection == oneVal) {
                        int cmp = decimalPrice.compareTo(decimalHigh);
                        if (cmp >= 0) {
                            result = PriceFormatter.format(this.stockItem.marketType, this.stockItem.upPrice);
                            return result;
                        }
                        cmp = decimalPrice.compareTo(decimalLow);
                        if (cmp < 0) {
                            result = PriceFormatter.format(this.stockItem.marketType, this.stockItem.downPrice);
                            return result;
                        }
                    } else {
                        BigDecimal two = BigDecimal.ONE;
                        two = two.add(two);
                        int twoVal = two.intValue();
                        if (this.priceDirection == twoVal) {
                            int cmp = decimalPrice.compareTo(decimalHigh);
                            if (cmp > 0) {
                                result = PriceFormatter.format(this.stockItem.marketType, this.stockItem.upPrice);
                                return result;
                            }
                            cmp = decimalPrice.compareTo(decimalLow);
                            if (cmp <= 0) {
                                result = PriceFormatter.format(this.stockItem.marketType, this.stockItem.downPrice);
                                return result;
                            }
                        }
                    }
                    result = adjustPriceToTick(priceText, isBuy);
                } else {
                    result = adjustPriceToTick(priceText, isBuy);
                }
            }
        }
        return result;
    }

    protected void showJumpOrderDialog(String message) {
        DebugConfig.log("DOTradeV2::JumpOrder(" + message + ")");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(message);
        String okLabel = ACCInfo.getMessage("OK");
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StockOrderForm.this.handleConfirmResult();
            }
        });
        String inquireLabel = "\u67e5\u8a62\u59d4\u8a17";
        builder.setNegativeButton(inquireLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountsDetail.selectedTab = 0;
                AccountsDetail.selectedFunctionCode = "@W3005";
                FunctionLauncher fl = FunctionLauncher.with(StockOrderForm.this.function);
                fl.launch(100121, "@W3005");
            }
        });
        builder.show();
    }

    /**
     * Writes the ETF-limit confirmation text in red into TV_Data2, with "[0]" replaced by
     * capWarningPrice. The text is only set for one product id, and only while capWarningShown is
     * true.
     */
    protected void showCapWarning() {
        String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView hint = this.confirmView.findViewById(ViewIds.TV_Data2);
        hint.setTextColor(Color.RED);
        String prodId = this.accountInfo.getTPProdID();
        String upper = prodId.toUpperCase();
        if (upper.equals("CTY") && this.capWarningShown) {
            String msg2 = msg.replace("[0]", this.capWarningPrice);
            hint.setText(msg2);
        }
    }

    /**
     * Spinner callback: restores the default background selector and the header's normal text
     * colour.
     */
    @Override
    public void disableGetPrice() {
        this.priceSpinner.setBackground(this.activity.getResources()
                .getDrawable(OrderDrawableIds.order_get_price_spinner_selector, null));
        this.priceAdapter2.updateHeaderTextColor(false);
    }

    /**
     * Pushes the symbol to quote server "P" and adds the push listener once; loadStock and
     * clearOrderForm remove it again.
     */
    protected void subscribeStock(String symbol) {
        PublishTelegram.getInstance().pushStockCodes("P", symbol);
        NetworkManager nm = NetworkManager.getInstance();
        if (!nm.hasPushListener(this.pushListener)) {
            nm = NetworkManager.getInstance();
            nm.addPushListener(this.pushListener);
        }
    }

    /**
     * The argument is passed on as the loan flag of the margin query. Nothing is sent while the
     * account has odd-lot trading open.
     */
    protected void submitOrderIfAllowed(String stockCode) {
        if (!this.accountInfo.isOpenOddLotTrading()) {
            queryMarginInfo(stockCode, "");
        }
    }

    // Prepares the certificate data and signature of the order before it is sent
    public void sendOrder() {
        // Extra pages attach no signature.
        if (isExtraPage()) {
            return;
        }
        boolean signRequired = this.userInfo.getCurrentAccount().isSignRequired();
        // Signing applies when the account's sign flag is set or the current account requires it.
        // Otherwise only plain sign data is attached, and only when a template exists.
        if (this.accountInfo.getSignFlag() || signRequired) {
            // With a sign data template from TPParameters, the raw text built from it is signed.
            // Without one, an OrderData is assembled and SignOrderBuilder produces the parts to
            // sign.
            if (TPParameters.getInstance().getSignData() != null && !TPParameters.getInstance().getSignData().isEmpty()) {
                String rawString = buildRawData(0, TPParameters.getInstance().getSignData());
                this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.userInfo.getId()));
                this.tradeInfo.setCertName(CertificateChecker.getCertName(this.activity, this.productId, this.userInfo.getId()));
                if (this.productId.equals("DCN")) {
                    TPParameters.getInstance().setSignIndex(0);
                    // For one product id, sign index 0 is used and the CA certificate serial is
                    // taken for the sign account id instead of the user id.
                    this.tradeInfo.setCaCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.accountInfo.getSignAccountId()));
                }
                this.tradeInfo.setCertType(TradeRecordUtils.getCertType(this.activity, this.productId, this.userInfo.getId()));
                // When TPParameters asks for it, a NUL character is appended before the text is
                // signed.
                String signSource = TPParameters.getInstance().getAppendNullFlag() != 0 ? rawString + '\0' : rawString;
                String signText = SignDataBuilder.build(this.tradeInfo, signSource);
                // The certificate is marked used before signing is attempted.
                TradeRecordUtils.markCertUsed(this.activity, this.productId, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.sign(this.activity, this.productId, this.userInfo.getId(), signText, this.tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    this.signFailed = true;
                    this.orderConfirmed = false;
                }
            } else {
                OrderData orderData = new OrderData();
                orderData.setBrokerId(this.userInfo.getCurrentAccount().getBrokerId());
                orderData.setAccountNo(this.userInfo.getCurrentAccount().getAccountNo());
                orderData.setUserName(this.userInfo.getUserName());
                orderData.setSignRequired(this.userInfo.getCurrentAccount().isSignRequired());
                orderData.setBranchName(this.userInfo.getCurrentAccount().getBranchName());
                orderData.setUserId(this.userInfo.getId());
                orderData.setStockId(this.tradeInfo.getStockId());
                orderData.setOrderCount(1);
                orderData.setOrderAccount(this.tradeInfo.getOrderAccount());
                orderData.setSide(this.tradeInfo.getSide().equals("B") ? 65 : 66);
                // Tested in order: the day-trade flag wins over first sell, then credit type "C",
                // then "D", and anything else gets the last code.
                orderData.setOrderCondition(this.tradeInfo.getDayTradeFlag().equals("Y") ? 36
                        : this.tradeInfo.getFirstSellFlag().equals("Y") ? 37
                        : this.tradeInfo.getCreditType().equals("C") ? 33
                        : this.tradeInfo.getCreditType().equals("D") ? 34 : 35);
                // Trade unit "1" maps to the share market; any other unit maps to the intraday
                // market.
                orderData.setMarket(this.tradeInfo.getTradeUnit().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY");
                orderData.setTime(DateUtil.now("yyyyMMddHHmmss"));
                orderData.setEconomyCode(this.userInfo.getEconomyCode());
                // The round trip through Integer.parseInt turns a unit such as "01000" into
                // "1000".
                orderData.setUnit(String.valueOf(Integer.parseInt(this.stockItem.unit)));
                View root = this.rootView;
                int etPrice = ViewIds.ET_Price;
                String priceTag = root.findViewById(etPrice).getTag().toString();
                // The price field's tag decides the price type. "M1" sends the typed price; "#1",
                // "#5", "#9" and "M" each set their own type with price "0"; any other tag leaves
                // the type unset with price "0".
                if (priceTag.equals("M1")) {
                    orderData.setPriceType(52);
                    orderData.setPrice(((EditText) this.rootView.findViewById(etPrice)).getText().toString().trim());
                } else {
                    if (priceTag.equals("#1")) {
                        orderData.setPriceType(51);
                    }
                    if (priceTag.equals("#5")) {
                        orderData.setPriceType(50);
                    }
                    if (priceTag.equals("#9")) {
                        orderData.setPriceType(49);
                    }
                    if (priceTag.equals("M")) {
                        orderData.setPriceType(55);
                    }
                    orderData.setPrice("0");
                }
                orderData.setQuantity(Integer.parseInt(this.tradeInfo.getQuantity()));
                if (this.productId.equals("MLS")) {
                    orderData.setQuantity(Integer.parseInt(this.tradeInfo.getQuantity()));
                    String[] keys = this.stockKeys;
                    // With nine order keys, this product id also sets flag "k" on the shared
                    // Properties.
                    if (keys != null && keys.length == 9) {
                        com.drateto.securities.object.Properties.getInstance().orderFlag = "k";
                    }
                }
                orderData.setDefaultCode(this.userInfo.getCurrentAccount().getDefaultCode());
                orderData.setRemark("");
                // SignOrderBuilder reads the order from this static, so it must be set before
                // build is called.
                SignOrderBuilder.currentOrder = orderData;
                String[] signParts = SignOrderBuilder.build(getContext(), this.productId, "1",
                        ConfigLoader.getAppVersion());
                CodecHelper encoder = new CodecHelper();
                if (this.productId.equals("DCN")) {
                    TPParameters.getInstance().setSignIndex(0);
                    this.tradeInfo.setCertSerial(CertificateChecker.getCertName(this.activity, this.productId, this.accountInfo.getSignAccountId()));
                    this.tradeInfo.setCaCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.accountInfo.getSignAccountId()));
                    // DCN attaches signParts[1] encoded as sign data and signs signParts[0] as is.
                    this.tradeInfo.setSignData(encoder.encode(ByteConverter.stringToBytes(signParts[1])));
                    TradeRecordUtils.markCertUsed(this.activity, this.productId, this.userInfo.getId());
                    try {
                        this.tradeInfo.setSignature(CertificateChecker.signPlain(this.activity, this.productId, this.userInfo.getId(), signParts[0]));
                    } catch (Exception e) {
                        this.signFailed = true;
                        this.orderConfirmed = false;
                    }
                } else {
                    this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.userInfo.getId()));
                    this.tradeInfo.setCertName(CertificateChecker.getCertName(this.activity, this.productId, this.userInfo.getId()));
                    this.tradeInfo.setCertType(TradeRecordUtils.getCertType(this.activity, this.productId, this.userInfo.getId()));
                    // Other vendors sign the text rebuilt from signParts rather than signParts[0] itself.
                    signParts[0] = SignDataBuilder.buildFromArray(this.tradeInfo, signParts);
                    TradeRecordUtils.markCertUsed(this.activity, this.productId, this.userInfo.getId());
                    try {
                        this.tradeInfo.setSignature(CertificateChecker.sign(this.activity, this.productId, this.userInfo.getId(), signParts[0], this.tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        this.signFailed = true;
                        this.orderConfirmed = false;
                    }
                }
            }
        } else if (TPParameters.getInstance().getSignData() != null && !TPParameters.getInstance().getSignData().isEmpty()) {
            // No signing is needed but a template exists, so the raw text is attached as plain
            // sign data with no signature.
            String rawString = buildRawData(0, TPParameters.getInstance().getSignData());
            this.tradeInfo.setSignData(SignDataBuilder.buildPlain(rawString));
        }
    }

    /**
     * After an answered order: message 6 clears the form when the order was confirmed and signed;
     * otherwise only the confirm state is reset, so the inputs stay for another try.
     */
    protected void handleConfirmResult() {
        boolean canSubmit = canContinueOrder();
        if (canSubmit) {
            this.uiHandler3.sendEmptyMessage(6);
        } else {
            resetConfirmState();
        }
    }

    protected void submitTpOrder() {
        // Sends only when the order was confirmed and carries a quantity. A failed signature in
        // sendOrder clears orderConfirmed, which leads here to the failure branch with the sign
        // error text.
        if (this.orderConfirmed && !this.tradeInfo.getQuantity().equals("")) {
            // The confirm button is disabled and the countdown started before sending, so a second
            // tap cannot send the same order.
            setConfirmEnabled(false);
            startCountdown();
            // With USE_CURRENT_ACCOUNT set to "Y", the order account is the current account's id,
            // or the user id when that id is empty.
            String pairVal = ACCInfo.getPairValue("USE_CURRENT_ACCOUNT", "N");
            boolean isYes = pairVal.equals("Y");
            if (isYes) {
                String accountId = this.userGroup.getUser().getAccount(this.userGroup.getUser().currentType).getAccountId();
                String orderAccountId = TextUtils.isEmpty(accountId) ? this.userInfo.getId() : accountId;
                this.tradeInfo.setAccountId(orderAccountId);
            }
            String request = OrderRequestBuilder.buildOddLotOrder(this.userInfo, this.tradeInfo, AppSettings.buildGroupKey(),
                    AppConfig.platformCode, ConfigLoader.getAppVersion(), "G:" + this.productId);
            this.tradeInfo.setNote("");
            PublishTelegram telegram = PublishTelegram.getInstance();
            String prodId = this.accountInfo.getTPProdID();
            // This form is the listener, so the answer and a timeout (onConnect) come back to it;
            // telegramId keeps the value the send returns.
            this.telegramId = telegram.queryStockWithSource("p", "TP_SERVER", prodId, request, this);
        } else {
            String msg = com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SEND_TP_FAILED_MSG",
                    "\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557\uff0c\u8acb\u78ba\u8a8d\u60a8\u7684\u4e0b\u55ae\u689d\u4ef6\u662f\u5426\u6b63\u78ba!!");
            showToast(this.signFailed ? com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SIGNCA_FAILED_MSG",
                    "\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557\uff0c\u7c3d\u7ae0\u7570\u5e38!!") : msg);
            // A failure resets the confirm state and closes the progress, so the user can correct
            // the order and try again.
            resetConfirmState();
            dismissProgress();
        }
    }

    /**
     * Subscribes the plain code and its ".OD" code; without a loaded stock nothing is subscribed.
     */
    protected void subscribeStockQuotes() {
        if (this.stockItem != null) {
            String symbol = this.stockItem.code;
            subscribeStock(symbol);
            String symbolWithSuffix = this.stockItem.code + ".OD";
            subscribeStock(symbolWithSuffix);
        }
    }

    @Override
    protected void onBackgroundClick() {
        // Equivalent to pendingStockInput || stockItem == null: a background tap queries the typed
        // code when asked to, or when no stock is loaded.
        if (this.pendingStockInput || (!this.pendingStockInput && stockItem == null)) {
            EditText editText = this.stockCodeInput;

            // Only codes of 1 to 6 characters are queried; empty or longer text just hides the
            // keyboard.
            if (editText != null && editText.getText().toString().length() <= 6 && this.stockCodeInput.getText().toString().length() >= 1) {

                IFunction function = (IFunction) activity;

                boolean verifyToken = function.verifyToken(this.stockCodeInput.getText().toString().trim(), messageProps.getProperty("KEY_IN_RULE4"), messageProps.getProperty("INPUT_RULE4"));

                if (verifyToken) {
                    this.queryFromInput = true;

                    queryStock(this.stockCodeInput.getText().toString());
                    this.pendingStockInput = false;
                } else {
                    // An invalid code is coloured and the error row shown. The method returns
                    // before the keyboard is hidden, so the user can edit the code.
                    this.stockCodeInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.invalidInputColor));
                    this.errorLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (this.stockCodeInput != null) {
            ConfigLoader.hideKeyboard(activity);
        }
    }

    /**
     * Copies up to ten extraFields into the matching setters of the order. Entries beyond the
     * tenth are ignored, and a null array changes nothing.
     */
    protected void applyOrderFields(TradeInfo order) {
        String[] strArr = this.extraFields;
        if (strArr != null) {
            for (int i = 0; i < strArr.length; i++) {
                switch (i) {
                    case 0:
                        order.setExtraField1(this.extraFields[i]);
                        break;
                    case 1:
                        order.setExtraField2(this.extraFields[i]);
                        break;
                    case 2:
                        order.setExtraField3(this.extraFields[i]);
                        break;
                    case 3:
                        order.setExtraField4(this.extraFields[i]);
                        break;
                    case 4:
                        order.setExtraField5(this.extraFields[i]);
                        break;
                    case 5:
                        order.setExtraField6(this.extraFields[i]);
                        break;
                    case 6:
                        order.setExtraField7(this.extraFields[i]);
                        break;
                    case 7:
                        order.setExtraField8(this.extraFields[i]);
                        break;
                    case 8:
                        order.setExtraField9(this.extraFields[i]);
                        break;
                    case 9:
                        order.setExtraField10(this.extraFields[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the "HTML" entry of marginInfo in a web view dialog styled with the accounts CSS; for
     * order category 2 it also clears marginDialogPending.
     */
    protected void showMarginAllocation() {
        if (this.tpParameters.getOrderCategory() == 2) {
            this.marginDialogPending = false;
        }
        String html = this.marginInfo.get("HTML");
        DratetoWebView webView = new DratetoWebView(this.activity);
        webView.initSettings();
        webView.loadDataWithBaseURL("about:blank", wrapHtml(
            loadAccountsCss(), html), "text/html", "utf-8", null);
        new android.app.AlertDialog.Builder(this.activity).setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(webView).setPositiveButton("\u95dc\u3000\u9589", null).show();
    }

    /**
     * Steps the price up. With "跌停" in the field, the base becomes limitDownPrice and is
     * tick-stepped up. With "漲停", correctPriceToLimit returns upPrice. A number such as 10.03 with
     * a 0.05 tick becomes 10.05. The result is a typed "M1" price, and the spinner shows its
     * header again.
     */
    @Override
    public void onIncrement() {
        if (stockItem == null) return;

        String priceText = priceInput.getText().toString();

        if (TextUtils.isEmpty(priceText)) {
            return;
        }

        String basePrice = "";

        // A limitUpPrice of "0" writes "0" and stops before any step.
        if (stockItem.limitUpPrice.equals("0")) {
            priceInput.setText("0");
            return;
        }

        // The flat word starts from referencePrice.
        if (priceText.contains("平盤")) {
            basePrice = stockItem.referencePrice;
        } else if (priceText.contains("跌停")) {
            basePrice = stockItem.limitDownPrice;
        } else {
            basePrice = priceText;
        }

        // isInputValid rejects an empty field and anything checkPrice refuses, so such text is
        // left as it is.
        if (isInputValid()) {
            // priceDirection 1 steps up and 2 steps down. correctPriceToLimit receives the
            // matching true/false flag.
            priceDirection = 1;

            priceInput.setText(this.correctPriceToLimit(basePrice, true));
            this.priceInput.setTextColor(Color.WHITE);
            this.priceInput.setTag("M1");

            this.priceSpinner.setSelection(0);
        }
    }

    /**
     * Quote push: merges the pushed fields into the loaded stock, updates its tick rows and posts
     * message 0 so the best-five view is redrawn on the main thread.
     */
    @Override
    public void onStockUpdate(STKItem item) {
        StockUtil.merge(stockItem, item);
        applyQuoteRows(stockItem.quoteRows);
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * "1" checks buy and "2" checks sell, each with its page colour; any other value clears the
     * group. setChecked on a radio of the group fires radioCheckListener.
     */
    protected void setBuySellState(String buySell) {
        RadioButton buyButton = contentView.findViewById(ViewIds.s_rb_buy);
        RadioButton sellButton = contentView.findViewById(ViewIds.s_rb_sell);
        if (buySell.equals("1")) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            contentView.setBackgroundColor(activity.getResources()
                    .getColor(BaseTrade.pageBackgroundBuy));
        } else if (buySell.equals("2")) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            contentView.setBackgroundColor(activity.getResources()
                    .getColor(BaseTrade.pageBackgroundSell));
        } else {
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS))
                    .setOnCheckedChangeListener(null);
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS))
                    .setOnCheckedChangeListener(this.buySellListener);
            // The listener was detached around clearCheck, so radioCheckListener's reset of the
            // side flags does not run; only the neutral background is set.
            contentView.setBackgroundColor(activity.getResources()
                    .getColor(BaseTrade.pageBackgroundNone));
        }
    }

    /**
     * Shows the margin or short-margin "HTML" table in a web view dialog; the two cases differ
     * only in the table.
     */
    protected void showHtmlInfoDialog(boolean shortMargin) {
        AlertDialog.Builder builder;
        if (this.tpParameters.getOrderCategory() == 2) {
            this.marginDialogPending = false;
        }
        // shortMargin selects the short-margin table. Otherwise the regular margin table is used.
        String html = !shortMargin ? this.marginInfo.get("HTML") : this.shortMarginInfo.get("HTML");
        WebView webView = new DratetoWebView(activity);
        String head = loadAccountsCss();
        webView.loadDataWithBaseURL("about:blank", wrapHtml(head, html), "text/html", "utf-8", null);
        builder = new AlertDialog.Builder(activity);

        builder.setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(webView).setPositiveButton("\u95dc\u3000\u9589", null).show();
    }

    /**
     * In trade mode the default from setDefaultVolume is used; otherwise the volume field gets
     * "1".
     */
    protected void resetVolume() {
        if (tradeMode) {
            setDefaultVolume();
        } else {
            ((EditText) contentView.findViewById(ViewIds.ET_VOL)).setText("1");
        }
    }

    /**
     * Writes back the price and volume saved before a reload, then empties both pending texts so
     * they are applied once.
     */
    protected void restorePriceAndVolume() {
        // The price text goes into priceInput and the volume text into quantityInput. The tag is
        // chosen from the label in the price text: "#9", "#1" or "#5".
        this.priceInput.setText(this.pendingPriceText);
        if (this.pendingPriceText.contains("漲停")) {
            // -65536 is 0xFFFF0000 (opaque red) and -16751104 is 0xFF006600, the colours
            // setLimitUpPrice and showLimitDown use. A plain numeric text keeps its current tag
            // and colour.
            this.priceInput.setTextColor(-65536);
            this.priceInput.setTag("#9");
        } else if (this.pendingPriceText.contains("跌停")) {
            this.priceInput.setTag("#1");
            this.priceInput.setTextColor(-16751104);
        } else if (this.pendingPriceText.contains("平盤")) {
            this.priceInput.setTag("#5");
            this.priceInput.setTextColor(Color.WHITE);
        }
        this.quantityInput.setText(this.pendingVolumeText);
        this.quantityInput.setSelection(this.quantityInput.getText().length());
        this.pendingPriceText = "";
        this.pendingVolumeText = "";
    }

    /**
     * Steps the price down, mirroring onIncrement: "漲停" starts from limitUpPrice and is
     * tick-stepped down, "跌停" resolves to downPrice, and "平盤" starts from referencePrice. A
     * limitDownPrice of "0" writes "0" and stops.
     */
    @Override
    public void onDecrement() {
        if (stockItem == null) {
            return;
        }
        String priceText = priceInput.getText().toString();

        if (TextUtils.isEmpty(priceText)) return;

        String basePrice = "";
        if (stockItem.limitDownPrice.equals("0")) {
            priceInput.setText("0");
            return;
        }

        if (priceText.contains("平盤")) {
            basePrice = stockItem.referencePrice;
        } else if (priceText.contains("漲停")) {
            basePrice = stockItem.limitUpPrice;
        } else {
            basePrice = priceText;
        }
        if (isInputValid()) {
            // priceDirection must be set before correctPriceToLimit runs, because that method and
            // adjustPriceToTick read it to choose the step.
            priceDirection = 2;
            priceInput.setText(correctPriceToLimit(basePrice, false));
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");

            priceSpinner.setSelection(0);
        }
    }

    /**
     * Shows the stock's statusHtml once per request; the pending flag is cleared before the dialog
     * opens.
     */
    protected void showStockStatusDialog() {
        if (this.stockStatusPending) {
            this.stockStatusPending = false;
            WebView webView = new DratetoWebView(activity);
            String head = loadAccountsCss();
            String statusHtml = stockItem.statusHtml;
            webView.loadDataWithBaseURL("about:blank", wrapHtml(head, statusHtml), "text/html", "utf-8", null);
            new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(
                webView).setPositiveButton("確定", null).show();
        }
    }

    /**
     * In trade mode with user option 0, the first-sell row is hidden and no side is preselected.
     * Otherwise the account's default side is applied through setBuySellState.
     */
    protected void refreshFirstSellVisibility() {
        if (tradeMode && userGroup.hasOption(0)) {
            contentView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
        } else {
            setBuySellState(accountInfo.getDefaultBuySell());
        }
    }

    /**
     * Shown only when both "TITLE" and "MESSAGE" are present; the message is rendered as HTML.
     */
    protected void showAlertMessage() {
        if (this.alertMessageTable != null && !TextUtils.isEmpty(this.alertMessageTable.get("TITLE")) && !TextUtils.isEmpty(this.alertMessageTable.get("MESSAGE"))) {
            DialogHelper.showTitledMessage(this.getActivity(), this.alertMessageTable.get("TITLE"), Html.fromHtml(this.alertMessageTable.get("MESSAGE")));
        }
    }

    /**
     * 設定下單數量預設值。
     */
    protected void setDefaultVolume() {
        if (tradeMode && userGroup.hasOption(9)) {
            quantityInput.setText(userGroup.getDefaultVolume());
        } else {
            quantityInput.setText("1");
        }
        // The cursor goes after the text, so typing appends to the volume.
        EditText editText = quantityInput;
        editText.setSelection(editText.getText().length());
    }

    /**
     * Adds one to the volume; an empty field or a value below 1 becomes "1". A non-numeric value
     * throws NumberFormatException, and the upper limit is only checked by validateOrder.
     */
    @Override
    public void onVolumeAdd() {
        quantityInput = (EditText) contentView.findViewById(ViewIds.ET_VOL);
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int quantity = Integer.parseInt(quantityInput.getText().toString());

                if (quantity < 1) {
                    quantityInput.setText("1");
                } else {
                    quantity = quantity + 1;
                    quantityInput.setText(String.valueOf(quantity));
                }
            }
        }
    }

    /**
     * 查詢融資券資料
     */
    protected void queryMarginInfo(String loanFlag, String slbFlag) {
        // No query without a stock, when the account disables it, or while one is outstanding.
        if (accountInfo.isMarginQueryDisabled() || stockItem == null || this.marginQuerying) {
            return;
        }
        showProgress("取得融資券資料中...");

        UserInfo user = userGroup.getCurrentUser();
        String orderFlag;
        // orderFlag is "1" only in trade mode for a special-order user group; otherwise it is "0".
        if (tradeMode && userGroup.isSpecialOrder()) {
            orderFlag = "1";
        } else {
            if (tradeMode) {
                userGroup.isSpecialOrder();
            }
            orderFlag = "0";
        }
        String query = OrderRequestBuilder.buildMarginQuery(user.getBrokerId(), user.getId(),
            user.getCurrentAccount().getBranch(), user.getCurrentAccount().getAccount(), stockItem.code,
            user.getSessionId(), loanFlag, slbFlag, AppSettings.buildGroupKey(), ACCInfo.getInstance().getPhoneIp(),
            AppConfig.appCode, ConfigLoader.getUuid(), tradeSource, orderFlag);

        // The form is the listener, so a timeout reaches onConnect, which clears marginQuerying
        // again.
        this.telegramSerial = PublishTelegram.getInstance().queryStockWithSource(
            "p",
            "TP_SERVER",
            accountInfo.getServerTag(),
            query,
            this);
        this.marginQuerying = true;
    }

    /**
     * Queries the typed code through the change button when it passes the input rule; otherwise it
     * marks the field invalid and shows the error row. Empty text does nothing.
     */
    protected void submitIfValid() {
        String stockCode = stockCodeInput.getText().toString();

        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        if (stockCode.length() < 1) {
            return;
        }

        IFunction function = (IFunction) activity;
        boolean verifyToken = function.verifyToken(stockCodeInput.getText().toString().trim(), messageProps.getProperty("KEY_IN_RULE4"), messageProps.getProperty("INPUT_RULE4"));
        if (verifyToken) {
            // performClick runs the change button's listener, which sets changeRequested and
            // queries the code.
            changeButton.performClick();
        } else {
            stockCodeInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.invalidInputColor));
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timeout callback of a request sent with this form as listener. The confirm state and the
     * margin query flag are released, the progress closed and a timeout message shown.
     */
    @Override
    public void onConnect() {
        resetConfirmState();
        this.marginQuerying = false;
        dismissProgress();
        showToast("伺服器回應逾時,請重新確認您設定的股票。");
    }

    /**
     * Subtracts one from the volume but stays at "1" or above; an empty field becomes "1".
     */
    @Override
    public void onVolumeDec() {
        quantityInput = (EditText) contentView.findViewById(ViewIds.ET_VOL);
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int quantity = Integer.parseInt(quantityInput.getText().toString());
                if (quantity <= 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(quantity - 1));
                }
            }
        }
    }

    /**
     * Sends a stock query for the current order, skipped when no stock is loaded; onConfirmClick
     * calls it when oddLotEnabled is set.
     */
    protected void sendStockQuery() {
        if (stockItem == null) {
            return;
        }

        String query = OrderRequestBuilder.buildStockQuery(
            userGroup.getCurrentUser(), tradeInfo, AppSettings
                .buildGroupKey(), AppConfig
                .appCode, ConfigLoader.getUuid(), tradeSource);
        this.telegramSerial = PublishTelegram.getInstance().queryStockWithSource(
            "p",
            "TP_SERVER",
            accountInfo.getServerTag(),
            query,
            this);
    }

    /**
     * Empty here; message 2 calls it as its last step.
     */
    protected void onFormReset() {
    }

    /**
     * Rebinds the loaded stock and fills the price field with its default price. The text watcher
     * is removed meanwhile, so these writes do not count as user edits.
     */
    protected void refreshPriceDisplay() {
        if (stockItem != null) {
            this.priceInput.removeTextChangedListener(this.inputWatcher);
            bindStockItem(true);
            updateUnitLabels();

            if (!this.userGroup.isShareUnit()) {
                this.priceInput
                    .setText(PriceFormatter.format(stockItem.marketType, this.stockItem.dealPrice));
            } else {
                this.priceInput
                    .setText(PriceFormatter.format(stockItem.marketType, this.stockItem.dealPrice));
            }

            // Outside trade mode, or without user option 1, the price falls back from dealPrice to
            // referencePrice to an empty formatted value, skipping empty and "0" values. Otherwise
            // formatPrice chooses among deal, buy, sell and reference.
            if (!tradeMode || !this.userGroup.hasOption(1)) {
                if ((stockItem.dealPrice != null && !stockItem.dealPrice.equals("")) && !stockItem.dealPrice.equals("0")) {
                    this.priceInput.setText(PriceFormatter.format(stockItem.marketType, this.stockItem.dealPrice));
                } else if ((stockItem.referencePrice != null && !stockItem.referencePrice.equals("")) && !stockItem.referencePrice.equals("0")) {
                    this.priceInput.setText(PriceFormatter.format(stockItem.marketType, this.stockItem.referencePrice));
                } else {
                    this.priceInput.setText(PriceFormatter.format(stockItem.marketType, ""));
                }
            } else if (stockItem != null) {
                String defaultPrice = PriceCalculator.formatPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, tradeAccount);
                if (!this.userGroup.isShareUnit()) {
                    this.priceInput
                        .setText(PriceFormatter.format(stockItem.marketType, defaultPrice));
                } else {
                    this.priceInput
                        .setText(PriceFormatter.format(stockItem.marketType, defaultPrice));
                }
            } else {
                this.priceInput.setText("");
            }
            this.priceInput.setTag("M1");
            this.priceInput.setTextColor(Color.WHITE);
            this.priceSpinner.setSelection(0);
            this.priceInput.addTextChangedListener(this.inputWatcher);

            // Market type "06" keeps the quick price buttons as they are; other markets enable
            // them and the spinner.
            if (stockItem.marketType != null && !stockItem.marketType.equals("06")) {
                setPriceButtonsEnabled(false);
                priceSpinner.setEnabled(true);
                priceSpinner.setClickable(true);
            }

            updateCurrentPrice();
            updateBestFive();

            if (isNoPriceLimit()) {
                priceSpinner.setEnabled(true);
                if (contentView != null) {
                    int priceType1Id = ViewIds.s_rb_price_type1;
                    if (contentView.findViewById(priceType1Id) != null) {
                        ((RadioButton) contentView.findViewById(priceType1Id)).setChecked(true);
                    }
                }
            } else {
                priceSpinner.setEnabled(true);
            }
            clearPlaceholder();
            // A loaded stock enables the confirm button.
            setConfirmEnabled(true);
        }
    }

    /**
     * Empty here; it is called with false when the form is reset and when a stock finishes
     * loading.
     */
    protected void onLoadingChanged(boolean z) {
    }

    /**
     * Shows the current price on the confirmation view when the order price is more than 2% away
     * from it. With no usable deal price, the NEED_CHECK_INTRUST_PRICE text is written instead.
     */
    protected void showPriceDeviation(View v, TradeInfo tradeInfo, STKItem stockItem) {
        String deviationText = "";
        if (TextUtils.isEmpty(stockItem.dealPrice) || stockItem.dealPrice.equals("--") || stockItem.dealPrice.equals("0")) {
            deviationText = ACCInfo.getString("NEED_CHECK_INTRUST_PRICE");
            ((TextView) v.findViewById(ViewIds.deal_price)).setText(deviationText);

        } else {

            /**
             * 委託價
             */
            String orderPrice = tradeInfo.getPrice();

            if (isMarketPriceType(orderPrice)) {
                // "#3", "#5" and "M" carry no price to compare, so the check ends. "#9" and "#1"
                // are turned into the stock's limits first.
                if (orderPrice.equals("#3") || orderPrice.equals("#5") || orderPrice.equals("M")) {
                    return;
                }
                orderPrice = mapTagToPrice(orderPrice);
            }

            /**
             * 現價
             */
            String dealPrice = stockItem.dealPrice;

            try {
                // Example: deal 100 and order 97 give |100 - 97| / 100 = 0.03, times 100 rounded
                // down = 3, which is above 2, so the row is shown. Any parse failure hides the
                // row.
                BigDecimal subtract = new BigDecimal(NumberUtil.divide(String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(dealPrice, orderPrice)))), dealPrice, 2));
                float standard = 2.0f;
                if (NumberUtil.multiply(subtract, new BigDecimal("100"), 0, RoundingMode.DOWN)
                    .floatValue() > standard) {
                    v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
                    deviationText = "現價：" + stockItem.dealPrice;
                    ((TextView) v.findViewById(ViewIds.deal_price)).setText(deviationText);
                } else {
                    v.findViewById(ViewIds.line1).setVisibility(View.GONE);
                    ((TextView) v.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                v.findViewById(ViewIds.line1).setVisibility(View.GONE);
                ((TextView) v.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sets up the first-sell checkbox. Checking it unchecks the secondary checkbox. For order
     * category 1 with credit type 3 it also shows short-margin data, querying it first when none
     * is cached.
     */
    protected void initFirstSellCheckBox() {
        this.firstSellCheckBox = (DratetoCheckBox) contentView.findViewById(ViewIds.CKB_FirstSell);
        this.firstSellCheckBox.setStyle(2);
        if (this.firstSellCheckBox != null) {
            this.firstSellCheckBox.setText(ACCInfo.getString("STOCK_ORDER_FIRST_SELL"));

            this.firstSellCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    StockOrderForm.this.firstSellSelected = isChecked;
                    StockOrderForm.this.firstSellMode = isChecked;
                    if (isChecked) {
                        CompoundButton compoundButton = StockOrderForm.this.secondaryCheckBox;
                        if (compoundButton != null) {
                            compoundButton.setChecked(false);
                            StockOrderForm.this.secondaryChecked = false;
                        }
                    }

                    if (StockOrderForm.this.tpParameters.getOrderCategory() == 1 && StockOrderForm.this.tpParameters.getCreditType() == 3) {
                        // Only a shown and checked box displays margin data; unchecking it, or a
                        // hidden box, hides the hint and the loan text.
                        if (buttonView.isShown() && isChecked) {
                            if (StockOrderForm.this.shortMarginInfo == null) {
                                StockOrderForm.this.queryMarginInfo("0", "3");
                            } else {
                                // Cached short-margin data is shown through message 8, which runs
                                // updateStockStatus(true), instead of a new query.
                                StockOrderForm.this.uiHandler.sendEmptyMessage(8);
                            }
                        } else {
                            if (StockOrderForm.this.marginHintView != null && StockOrderForm.this.marginHintView.getVisibility() == View.VISIBLE) {
                                StockOrderForm.this.marginHintView.setVisibility(View.GONE);
                            }
                            StockOrderForm.this.showLoanInfo(null);
                        }
                    }

                    StockOrderForm.this.onStockStatusUpdated();
                }
            });
        }
    }

    /**
     * Spinner callback: switches to the alternate background selector, highlights the header text
     * and hides the keyboard while the list is open.
     */
    @Override
    public void enableGetPrice() {
        this.priceSpinner.setBackground(activity.getResources().getDrawable(
            OrderDrawableIds.order_get_price_spinner_selector2,
            null));

        this.spinnerHeaderAdapter.updateHeaderTextColor(true);
        ConfigLoader.hideKeyboard(activity);
    }

    /**
     * Like showPriceDeviation, but writes a percentage alert. Deal 50 and order 40 give 10 / 50 =
     * 0.2, so 20, which is above 2 and shown as "20". Any value above 99 is shown as "99".
     */
    protected void showPriceWarning(View v, TradeInfo tradeInfo, STKItem stockItem) {
        String deviationText = "";
        if (TextUtils.isEmpty(stockItem.dealPrice) || stockItem.dealPrice.equals("--") || stockItem.dealPrice.equals("0")) {
            deviationText = ACCInfo.getString("NEED_CHECK_INTRUST_PRICE");

            v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);

            ((TextView) v.findViewById(ViewIds.deal_price)).setText(deviationText);

        }

        /**
         * 委託價
         */
        String orderPrice = tradeInfo.getPrice();

        if (isMarketPriceType(orderPrice)) {
            if (orderPrice.equals("#3") || orderPrice.equals("#5") || orderPrice.equals("M")) {
                return;
            }
            orderPrice = mapTagToPrice(orderPrice);
        }

        /**
         * 現價
         */
        String dealPrice = stockItem.dealPrice;

        try {
            BigDecimal subtract = new BigDecimal(NumberUtil.divide(String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(dealPrice, orderPrice)))), dealPrice, 2));
            BigDecimal decimal = NumberUtil.multiply(subtract, new BigDecimal("100"), 0, RoundingMode.DOWN);
            float standard = 2.0f;
            if (decimal.floatValue() > standard) {
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(ViewIds.three_percent_alert)).setVisibility(View.VISIBLE);

                // 顯示提示文字
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                if (decimal.floatValue() > 99) {
                    ((TextView) v.findViewById(ViewIds.three_percent_alert)).setText(
                        ACCInfo.getStringOrDefault("ORDER_PRICE_OUT_OF_RANGE", "99"));
                } else {
                    ((TextView) v.findViewById(ViewIds.three_percent_alert)).setText(
                        ACCInfo.getStringOrDefault("ORDER_PRICE_OUT_OF_RANGE", decimal.toPlainString()));
                }
            } else {
                v.findViewById(ViewIds.line1).setVisibility(View.GONE);
                ((TextView) v.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            v.findViewById(ViewIds.line1).setVisibility(View.GONE);
            ((TextView) v.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
        }
    }

    /**
     * 顯示融資券訊息；內容含 "@@" 時改由 applyLoanStyle 處理
     */
    protected void showLoanInfo(String messageAndValue) {
        // Posted to the UI thread so telegram callbacks may call it. Text containing "@@" is
        // styled by applyLoanStyle from estimateData instead of shown as is. Null or blank text
        // hides TV_Loan and drops its click listener.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(messageAndValue) && messageAndValue.contains("@@")) {
                    StockOrderForm.this.applyLoanStyle();
                } else {
                    TextView textView = StockOrderForm.this.contentView.findViewById(ViewIds.TV_Loan);
                    if (messageAndValue == null || messageAndValue.trim().equals("")) {
                        textView.setVisibility(View.GONE);
                        textView.setText("");
                        textView.setOnClickListener(null);
                        textView.setVisibility(View.GONE);
                        return;
                    }

                    textView.setText(messageAndValue);
                    textView.setOnClickListener(null);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets up the best-five view. Its rows are tappable, and a tap copies that row's price into
     * the price field as a typed "M1" price.
     */
    @Override
    public void initWidgetWindow() {
        bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.scaleSize(activity, 20));
        bestFiveView.setTopTextSize(DisplayUtil.scaleSize(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.scaleSize(activity, 20));
        bestFiveView.invalidate();

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem stkItem, int markFinal, String price) {
                ((IFunction) activity).removeTab("ClickBestFive");
                // Empty, "--" and "0" prices are ignored. With markFinal 0 the price is also
                // formatted with "oddbuy", and an empty result ignores the tap.
                if (price != null && !price.equals("") && !price.equals("--")) {
                    if (!TextUtils.isEmpty(
                            markFinal == 0 ? PriceFormatter.format(stkItem, price, "oddbuy") : price)) {
                        if (!price.equals("0")) {
                            priceSpinner.setSelection(0);
                            // When side switching is on and option 2 is enabled, click mode 2
                            // selects buy for a buy-row tap and mode 3 selects sell; checking the
                            // radio fires radioCheckListener.
                            if (bestFiveSwitchSide && bestFiveSetting.isEnabled(2)) {
                                if (bestFiveSetting.getClickMode() == 2) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                                } else if (bestFiveSetting.getClickMode() == 3) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                                }
                            }
                            priceInput.setText(price);
                            priceInput.setTag("M1");
                            priceInput.setTextColor(Color.WHITE);
                            priceInput.setSelection(priceInput.getText().length());
                        }
                    }
                }
            }

            @Override
            public void onSellClick(STKItem stkItem, int markFinal, String price) {
                ((IFunction) activity).removeTab("ClickBestFive");
                if (price != null && !price.equals("") && !price.equals("--")) {
                    if (!TextUtils.isEmpty(
                            markFinal == 0 ? PriceFormatter.format(stkItem, price, "oddsell") : price)) {
                        if (!price.equals("0")) {
                            priceSpinner.setSelection(0);
                            // For a sell-row tap, click mode 2 selects sell and mode 3 selects
                            // buy, the reverse of onBuyClick.
                            if (bestFiveSwitchSide && bestFiveSetting.isEnabled(2)) {
                                if (bestFiveSetting.getClickMode() == 2) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                                } else if (bestFiveSetting.getClickMode() == 3) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                                }
                            }
                            priceInput.setText(price);
                            priceInput.setTag("M1");
                            priceInput.setTextColor(Color.WHITE);
                            priceInput.setSelection(priceInput.getText().length());
                        }
                    }
                }
            }
        });
    }

    /**
     * Message 1: updateStockStatus without the HTML table.
     */
    protected void refreshStockStatus() {
        updateStockStatus(false);
    }

    /**
     * Copies the loaded code (the code field's tag), the price text and the quantity text into the
     * saved fields; null views are skipped.
     */
    protected void saveInputState() {
        if (stockCodeInput != null && stockCodeInput.getTag() != null) {
            savedStockId = stockCodeInput.getTag().toString();
        }
        if (priceInput != null) {
            savedPrice = priceInput.getText().toString();
        }
        if (quantityInput != null) {
            savedQuantity = quantityInput.getText().toString();
        }
    }

    /**
     * Keeps the base buttons and renames the confirm button with the ODDLOT_TRADE text.
     */
    @Override
    protected void bindConfirmButtons() {
        super.bindConfirmButtons();
        confirmButton.setText(ACCInfo.getString("ODDLOT_TRADE"));
    }

    /**
     * Chooses what TV_Loan shows. With false and an estimate table: the ALERT dialog when
     * costVisible, then the loan text when shouldShowStockMsg or canOrder allow it. With true and
     * the alternate table: the short-margin text for margin type 3 and a checked first-sell box.
     * Otherwise the text is hidden.
     */
    protected void updateStockStatus(boolean hasHtmlInfo) {
        if (!hasHtmlInfo && estimateData != null) {
            final String simple = estimateData.get("SIMPLE");
            if (costVisible) {
                String alert = estimateData.get("ALERT");
                WebView wv = new DratetoWebView(activity);
                wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), alert), "text/html", "utf-8", null);
                new AlertDialog.Builder(activity)
                        .setTitle("個股狀態提示")
                        .setView(wv)
                        .setPositiveButton("確定", null)
                        .show();
            }

            if (shouldShowStockMsg()) {
                updateFromTable(estimateData, false, simple);
            } else if (canOrder) {
                updateFromTable(estimateData, false, simple);
            } else {
                showLoanInfo(null);
            }
        } else if (hasHtmlInfo && htmlInfoAlt != null) {
            if (getMarginType() == 3 && isCheckBoxChecked()) {
                updateFromTable(htmlInfoAlt, true, null);
            } else {
                showLoanInfo(null);
            }
        } else {
            showLoanInfo(null);
        }

        rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
        // Called on every path, so the side hook and the redraw follow each status change.
        onStockStatusUpdated();
        refreshOrderView();
    }

    /**
     * Showing the row for an account that forces first sell keeps the row hidden but checks the
     * box and sets firstSellFlag, so first sell applies without a choice. Hiding unchecks the box
     * and clears the flag.
     */
    protected void setFirstSellVisible(boolean visible) {
        View layout = rootView.findViewById(ViewIds.so_layout_firstsell);
        if (layout != null && firstSellCheckBox != null) {
            if (visible) {
                if (accountInfo.isForceFirstSellFlag()) {
                    layout.setVisibility(View.GONE);
                    firstSellCheckBox.setChecked(true);
                    firstSellFlag = true;
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
            } else {
                layout.setVisibility(View.GONE);
                firstSellCheckBox.setChecked(false);
                firstSellFlag = false;
            }
        }
    }

    /**
     * Shows the stock's currency name next to the price when bit 0x400 of stockFlags is set, as in
     * flags "1024". Empty or "null" flags, or a clear bit, hide the label.
     */
    protected void updateCurrentPrice() {
        TextView curr = rootView.findViewById(ViewIds.tv_curr);
        if (curr == null) return;

        if (TextUtils.isEmpty(stockItem.stockFlags)
                || TextUtils.equals("null", stockItem.stockFlags)
                || (Long.parseLong(stockItem.stockFlags) & 0x400) <= 0) {
            if (curr.getVisibility() == View.VISIBLE) {
                curr.setVisibility(View.GONE);
                ignoreChange = false;
            }
            return;
        }

        String currPrice = stockItem.currencyCode;
        String currStr = stockItem.currencyName;

        // Both the currency code and the name are needed; a missing one leaves the label as it
        // was.
        if (currPrice == null || currStr == null) return;
        if (currPrice.equals("") || currStr.equals("")) return;

        curr.setVisibility(View.VISIBLE);
        curr.setText("(" + currStr + ")");
        // The currency code is kept as the label's tag.
        curr.setTag(currPrice);
        ignoreChange = true;
    }

    protected void onPriceUpdated() {
    }

    protected void onStockStatusUpdated() {
    }

    protected void onFirstSellChanged(boolean visible) {
    }

    /**
     * Showing the page starts from a cleared form and a released confirm state.
     */
    @Override
    protected void onShow() {
        clearOrderForm();
        resetConfirmState();
    }

    /**
     * Releases the order in progress. With a countdown time set, the button is re-enabled (when a
     * stock is loaded) only while a countdown runs; without one it is enabled directly. Both steps
     * are posted to the UI thread.
     */
    @Override
    protected void resetConfirmState() {
        super.resetConfirmState();
        // The order is answered or dropped: the next tap and the next confirmation may start one.
        processing = false;
        orderConfirmed = false;

        if (accountInfo.getOrderCountDownTime() != 0) {
            if (isCountingDown) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConfirmEnabled(stockItem != null);
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!confirmButton.isEnabled()) {
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Records which limit word was chosen, for the ETF-limit warning; this applies only to one
     * product id or an ETF-limit account. A product that isEtfLimitProduct rejects clears the
     * warning.
     */
    protected void updateLimitFlag(boolean up) {
        if (stockItem == null) return;
        if (accountInfo.getTPProdID().toUpperCase().equals("CAP") || accountInfo.isFirst_ETF_limit) {
            if (isEtfLimitProduct()) {
                capWarningShown = true;
                if (up) {
                    capWarningPrice = "漲停";
                } else {
                    capWarningPrice = "跌停";
                }
            } else {
                capWarningShown = false;
            }
        }
    }

    /**
     * Binds the code field's error row and its touch, editor action, focus and text listeners.
     * Together they query a code on Enter, on focus loss and from the change button, and they
     * clear the error as soon as the text changes.
     */
    protected void initInputViews() {
        errorLayout = (LinearLayout) rootView.findViewById(ViewIds.error_layout);
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 10));

        stockCodeInput = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        stockCodeInput.setActivity(activity);
        stockCodeInput.orderListener = this;

        LinearLayout confirmLayout = rootView.findViewById(ViewIds.layout_comfirm);
        stockCodeInput.setActivityRootView(confirmLayout);

        stockCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isEditing = true;
                if (tradeTypeIcon != null) {
                    tradeTypeIcon.setVisibility(View.GONE);
                }
                // With the page's own keyboard, a touch sends message 6, which clears the whole
                // form before new input; with the system keyboard, the cursor moves to the end.
                if (useCustomKeyboard()) {
                    uiHandler3.sendEmptyMessage(6);
                } else {
                    stockCodeInput.requestFocus();
                    stockCodeInput.setSelection(stockCodeInput.getText().length());
                }
                // Returning false lets the field handle the touch as usual.
                return false;
            }
        });

        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // changeRequested is set before the query, so the focus-loss listener, which may
                // fire next, does not query again.
                changeRequested = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_DONE:
                        submitIfValid();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // Other actions query only on an Enter key event.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            submitIfValid();
                        }
                        break;
                }
                return false;
            }
        });

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // No query while closing or while the error row is shown, so an invalid code is
                // not sent again on focus loss.
                if (isClosing()) return;
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!hasFocus && !changeRequested && v.getId() == ViewIds.ET_ITEMID_INPUT) {
                    String strCV = priceInput.getText().toString().trim();
                    String strCID = stockCodeInput.getText().toString().trim();

                    // A code is queried on focus loss when lastItemId is empty, differs from the
                    // code, or the price field is empty.
                    if (!TextUtils.isEmpty(strCID)) {
                        if (TextUtils.isEmpty(lastItemId)
                                || !TextUtils.equals(lastItemId, strCID)
                                || TextUtils.equals(strCV, "")) {
                            submitIfValid();
                        }
                    }
                }
            }
        };
        stockCodeInput.setOnFocusChangeListener(focusListener);

        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error state set by an invalid code.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockCodeInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.normalInputText));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Inflates the odd-lot order layout as the page body.
     */
    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(LayoutResources.odd_lot_order, parent, false);
    }

    /**
     * The tags that stand for a price kind rather than a number; empty text is never a tag.
     */
    protected boolean isMarketTypeTag(String tag) {
        return !TextUtils.isEmpty(tag)
                && (tag.equals("#1")
                || tag.equals("#5")
                || tag.equals("#9")
                || tag.equals("M"));
    }

    /**
     * Limit text from tradeUnit: "1000" gives "上限999". validateOrder uses the same tradeUnit - 1
     * as the maximum volume.
     */
    protected void updateUnitLabels() {
        unitLabel.setText("單位:股");
        String max_p = "上限" + (Integer.parseInt(stockItem.tradeUnit) - 1);
        limitLabel.setText(max_p);
        unitLabel.setSingleLine(true);
    }

    /**
     * Checks the form in this order: loaded code and stock, price form, price value and tick,
     * side, volume range, account limits and, with checkCA, a certificate. The first failing check
     * shows its toast and returns false.
     */
    protected boolean validateOrder(boolean checkCA) {
        if (stockCodeInput.getTag() == null
                || stockItem == null
                || !isRuleValid()) {
            showToast(ACCInfo.getString("O_STKID_W"));
            return false;
        }

        String formatedPrice;
        // Here priceInput holds the price. With a null tag or a market-type tag (#1, #5, #9, M)
        // the text is not checked here. With any other tag it must be a plain decimal such as
        // "12.5" or "-3", with no exponent or separators.
        if (priceInput.getTag() != null
                && !priceInput.getTag().equals("#1")
                && !priceInput.getTag().equals("#5")
                && !priceInput.getTag().equals("#9")
                && !priceInput.getTag().equals("M")
                && !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")
        ) {
            showToast(ACCInfo.getString("FO_P_EMPTY"));
            return false;
        }

        // otherPrice is true for a non-empty field tagged "#1", "#5", "#9" or "M"; only a plain
        // price goes through the numeric checks below.
        boolean otherPrice = priceInput.getTag() != null && isTagValid(priceInput);
        if (!otherPrice) {
            String ordPrice = priceInput.getText().toString().trim();

            float price = 0f;

            if (!ordPrice.equals(""))
                price = Float.parseFloat(ordPrice);

            // A price without a tag is treated as typed and tagged "M1" from here on.
            if (priceInput.getTag() == null) {
                priceInput.setTag("M1");
            }

            if (ordPrice.equals("")) {
                showToast(ACCInfo.getString("O_P_EMPTY"));
                return false;
            }

            if (price == 0f) {
                showToast(ACCInfo.getString("O_P_EMPTY"));
                return false;
            }

            // The tick result only decides clearPendingConfirm, which returns true either way; an
            // off-tick price clears autoRefresh, and onConfirmClick reports it.
            boolean isValid = isValidTickPrice(ordPrice);

            if (!clearPendingConfirm(isValid)) {
                return false;
            }

            // validateFormat returns an error text, or an empty one when the price is acceptable.
            formatedPrice = validateFormat(ordPrice);
            if (!TextUtils.isEmpty(formatedPrice)) {
                showToast(formatedPrice);
                return false;
            }
        }

        if (!((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked() && !((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
            showToast("請選擇買賣別!!");
            return false;
        }

        String strCV = ((EditText) rootView.findViewById(ViewIds.ET_VOL)).getText().toString().trim();

        int number_of_volume = 0;
        if (!strCV.equals(""))
            number_of_volume = Integer.parseInt(strCV);

        if (strCV.equals("")) {
            showToast(ACCInfo.getString("O_Q_EMPTY"));
            return false;
        }

        if (number_of_volume <= 0) {
            showToast(ACCInfo.getString("O_Q_IS_ZERO"));
            return false;
        }

        // Example: tradeUnit "1000" allows 1 to 999 shares; the O_Q_S_LIMIT setting caps the
        // volume further.
        int one_ticket_max_number = Integer.parseInt(stockItem.tradeUnit) - 1;

        if (number_of_volume > one_ticket_max_number || number_of_volume > Integer.parseInt(ACCInfo.getString("O_Q_S_LIMIT"))) {
            showToast(ACCInfo.getFormattedString("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(one_ticket_max_number)));
            return false;
        }

        if (number_of_volume > Integer.parseInt(ACCInfo.getString("O_Q_S_LIMIT"))) {
            showToast(ACCInfo.getFormattedString("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getString("O_Q_S_LIMIT")));
            return false;
        }

        // The limit checks need a number, so a tag is mapped to the stock's limit or reference
        // price.
        String currPrice = null;
        if (otherPrice) {
            currPrice = mapTagToPriceSafe(priceInput.getTag().toString());
        } else {
            currPrice = priceInput.getText().toString();
        }

        if (!checkOrderLimits(currPrice, strCV))
            return false;

        if (checkCA) {
            userInfo = userGroup.getCurrentUser();

            // The account requires a CA certificate that is not present on this device
            String redirectCA = null;
            // With checkCA, an account that needs a CA certificate but has none installed stops
            // here. REDIRECT_CAAPPLY "Y" starts the certificate-apply login; anything else shows
            // the exit dialog.
            if (userInfo.getAccount().isCaRequired() && !CertificateChecker.hasCertificate(activity, accountInfo, userInfo.getUserId())) {
                if (true == tpLibAdapter.loginHelper.hasConfigKey("REDIRECT_CAAPPLY")) {
                    String[] values = (String[]) tpLibAdapter.loginHelper.getConfigObject("REDIRECT_CAAPPLY");
                    redirectCA = values[0];
                }

                if (redirectCA != null && redirectCA.equals("Y")) {
                    TPLoginInfo tempInfo = new TPLoginInfo();
                    tempInfo.SN = "G:" + accountInfo.getTPProdID() + AppSettings.getDeviceUuid();
                    tempInfo.TimeMargin = ConfigLoader.getTimeMargin();
                    tempInfo.PhoneModel = AppConfig.phoneModel;
                    tempInfo.PhoneIMEI = AppConfig.phoneImei;
                    new CaApplyLoginTask(tpLibAdapter.loginHelper, tempInfo, tpLibAdapter.loginDialogCallback).start();
                } else {
                    showExitDialog();
                }
                return false;
            }
        }

        return true;
    }

    protected void applyLoanStyle() {
        TextView tv = rootView.findViewById(ViewIds.TV_Loan);
        String style = estimateData.get("loanStyle");
        String[] tmp_Style = style.split("@@");
        String tmp_loan = estimateData.get("loanString");
        SpannableStringBuilder mSpan = new SpannableStringBuilder(tmp_loan);
        String tmp_C = null;
        String tmp_B = null;
        String type = null;
        boolean isBold_B = false;
        boolean isitalic_I = false;
        StyleSpan tmp_Stype = null;
        // Index 0 is the text before the first "@@" and is skipped.
        for (int j = 1; j < tmp_Style.length; j++) {
            if (tmp_Style[j].length() > 0) {
                if (tmp_Style[j].length() > 1) {
                    type = tmp_Style[j].substring(1, tmp_Style[j].length());
                } else {
                    type = "";
                }
                switch (tmp_Style[j].charAt(0)) {
                    case 'C':
                        if (type.length() > 6) {
                            tmp_C = type.substring(0, 6);
                        } else {
                            tmp_C = type;
                        }
                        break;
                    case 'B':
                        if (type.length() > 6) {
                            tmp_B = type.substring(0, 6);
                        } else {
                            tmp_B = type;
                        }
                        break;
                    case 'S':
                        isBold_B = type.contains("B");
                        isitalic_I = type.contains("I");
                        if (type.contains("N")) {
                            isBold_B = false;
                            isitalic_I = false;
                        }
                        break;
                    case 'D':
                        if (!TextUtils.isEmpty(tmp_C)) {
                            mSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#" + tmp_C)), tmp_loan.indexOf(type), tmp_loan.indexOf(type) + String.valueOf(type).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (!TextUtils.isEmpty(tmp_B)) {
                            mSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#" + tmp_B)), tmp_loan.indexOf(type), tmp_loan.indexOf(type) + String.valueOf(type).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // StyleSpan 3, 1 and 2 are Typeface.BOLD_ITALIC, BOLD and ITALIC.
                        if (isBold_B && isitalic_I) {
                            tmp_Stype = new StyleSpan(3);
                        } else if (isBold_B) {
                            tmp_Stype = new StyleSpan(1);
                        } else if (isitalic_I) {
                            tmp_Stype = new StyleSpan(2);
                        } else {
                            tmp_Stype = null;
                        }

                        if (tmp_Stype != null) {
                            mSpan.setSpan(tmp_Stype, tmp_loan.indexOf(type), tmp_loan.indexOf(type) + String.valueOf(type).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                }
            }
        }

        tv.setText(mSpan);
        tv.setOnClickListener(null);
        tv.setVisibility(View.VISIBLE);
        tv.requestLayout();
    }

    /**
     * Reads the margin type from the first comma-separated entry of the product's "_margin_type"
     * file, or from the account's parameter when the file is missing. "1" gives 1, "3" gives 3,
     * and anything else gives 2.
     */
    protected int getMarginType() {
        byte[] data = null;
        data = FileHelper.read(this.activity, accountInfo.getTPProdID() + "_margin_type");

        String configString = ByteConverter.toText(data);
        String configs[] = configString.split(",");

        if (data == null) {
            if (accountInfo.getMarginTypeParam() != null) {
                configs = accountInfo.getMarginTypeParam();
            }
        }

        int result = 2;
        if (configs != null && configs.length > 0) {
            if (configs[0].equals("1")) {
                result = 1;
            } else if (configs[0].equals("3")) {
                result = 3;
            }
        }

        return result;
    }

    /**
     * The after-hours notice is shown when the after-hours odd-lot radio is checked and the time
     * is from 0900 up to but not including 1330.
     */
    protected void updateAfterOddLotState() {
        RadioButton f = rootView.findViewById(ViewIds.RB_After_Odd_lot);
        if (f.isChecked() && isWithinTradingWindow("0900", "1330")) {
            showAfterOrderAlert(afterOrderAlertView, true);
        } else {
            showAfterOrderAlert(afterOrderAlertView, false);
        }
    }

    /**
     * The first-sell row needs bit 0x200 of stockFlags, an account that allows first sell, and
     * account type 2 or 3. Even then it only shows when shouldSkipCheck returns true, which it
     * does not in this class.
     */
    @Override
    protected void onLayoutReady() {
        if (stockItem != null && stockItem.stockFlags != null) {
            if (firstSellCheckBox != null && (Long.parseLong(stockItem.stockFlags) & 0x200L) > 0
                    && accountInfo.isFirstSell() && isAccountTypeTwoOrThree()) {
                if (shouldSkipCheck()) {
                    setFirstSellVisible(true);
                } else {
                    setFirstSellVisible(false);
                }
            } else {
                setFirstSellVisible(false);
            }
        } else {
            setFirstSellVisible(false);
        }
    }

    /**
     * A price passes when it is a marker word, or when it is not negative, at most 99999 and a
     * multiple of the tick found for it; no stock or empty text also passes. Example with a 0.05
     * tick: "10.05" passes and "10.03" fails.
     */
    protected boolean isValidTickPrice(String price) {
        if (this.stockItem == null) return true;

        if (TextUtils.isEmpty(price)) return true;

        if (!this.checkPrice(price)) return false;

        if (price.indexOf("-") > -1) return false;

        if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")) return true;

        TickInfo tickInfo;

        if (Float.parseFloat(price) > 99999) return false;

        tickInfo = TickInfoUtil.getInstance().findTickInfo(this.stockItem.marketId, this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType, price, true);

        // Without a matching tick row, a default or secondary row is used, chosen by tickType;
        // only 2 picks the secondary one.
        if (tickInfo == null) {
            if (this.tickType == 1) {
                tickInfo = TickInfoUtil.getInstance().getDefaultTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType);
            } else if (this.tickType == 2) {
                tickInfo = TickInfoUtil.getInstance().getSecondaryTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType);
            } else {
                tickInfo = TickInfoUtil.getInstance().getDefaultTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType);
            }
        }

        BigDecimal bda1 = new BigDecimal(price);
        BigDecimal bda2 = new BigDecimal(tickInfo.tick);
        String remainder = bda1.remainder(bda2).stripTrailingZeros().toString();
        // 價格需為跳動單位的整數倍
        return remainder.matches("^[0]+(\\.[0]+)?$");
    }

    /**
     * Limit text from unitShares, plus a default volume unless an offset order has set one.
     */
    protected void updateUnitLimitText() {
        this.unitLabel.setText("單位:股");
        String unitLimitMsg = "上限" + (Integer.parseInt(this.stockItem.unitShares) - 1);
        this.limitLabel.setText(unitLimitMsg);

        if (useTradeAccount && offsetData == null) {
            this.quantityInput.setText(this.tradeAccount.getDefaultQuantity());
        } else if (offsetData == null) {
            this.quantityInput.setText("1");
        }
    }

    /**
     * Also unsubscribes from quote server "P" after the base class releases its ticks.
     */
    @Override
    public void releaseTick() {
        super.releaseTick();

        PublishTelegram pm = PublishTelegram.getInstance();

        pm.unsubscribe("P");
    }

    /**
     * Account safety limits, active only with a trade account. Setting 15 caps units: 500 shares
     * with unitShares "1000" count as 0.5. Setting 16 caps the amount in units of 10000: a limit
     * of "50" allows up to 500000, so 500 shares at 120 (60000) pass. A limit of "0" turns either
     * check off.
     */
    protected boolean checkOrderLimits(String price, String quantity) {
        if (!useTradeAccount || this.tradeAccount == null) return true;

        float tmpVol = new BigDecimal(quantity).divide(new BigDecimal(this.stockItem.unitShares)).floatValue();

        if (this.tradeAccount.hasSetting(15) && useTradeAccount && this.tradeAccount.hasSetting(15)) {
            String unit_restriction_amount = this.tradeAccount.getSetting(15);
            if (!unit_restriction_amount.equals("0")
                    && (tmpVol > Integer.parseInt(unit_restriction_amount))) {
                String message = ACCInfo.formatMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", unit_restriction_amount);
                this.showToast(message);
                return false;
            }
        }

        if (this.tradeAccount.hasSetting(16)) {
            // The tag checked here is the quantity field's; with a market tag and no price limit,
            // the amount check is skipped.
            boolean tmpTagState = isTagValid(this.quantityInput);

            if (tmpTagState) {
                if (isNoPriceLimit()) {
                    return true;
                }
            }

            String amount_restriction_amount = this.tradeAccount.getSetting(16);
            if (!amount_restriction_amount.equals("0")) {
                String tmpPriceOrTag = "";
                String tmpPrice = "";

                if (tmpTagState) {
                    tmpPrice = this.mapTagToPriceSafe(price);
                    tmpPriceOrTag = tmpPrice;
                } else {
                    tmpPrice = price;
                    tmpPriceOrTag = tmpPrice;
                }

                //預估金額
                float estimateAmt = Float.parseFloat(NumberUtil.multiply(tmpPriceOrTag, quantity));
                //風控定義的金額限制
                float safeAmt = Float.parseFloat(NumberUtil.multiply(amount_restriction_amount, "10000"));

                if (estimateAmt > safeAmt) {
                    String message = ACCInfo.formatMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", amount_restriction_amount);
                    this.showToast(message);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 綁定 TV_Loan 的點擊事件
     */
    protected void bindLoanLink(final Hashtable<String, String> props, final boolean isCreditStock) {
        // Without HTML the label gets no listener.
        if (props.get("HTML") == null || props.get("HTML").equals("")) return;

        TextView tv_Loan = this.contentView.findViewById(ViewIds.TV_Loan);
        tv_Loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With costVisible and login type 2, a tap does nothing.
                if (costVisible && accountInfo.getLoginType() == 2) {
                    return;
                }
                showHtmlInfoDialog(isCreditStock);
            }
        });
    }

    /**
     * Queries the typed code when the view becomes visible, unless the error row is shown.
     */
    public void onVisibilityChanged(boolean isDisplay) {

        if (this.errorLayout.getVisibility() == View.VISIBLE) return;

        if (isDisplay) this.submitIfValid();
    }

    /**
     * Empty text is invalid; otherwise checkPrice decides.
     */
    protected boolean isInputValid() {
        String validateString = this.priceInput.getText().toString();

        if (validateString.equals("")) return false;

        return this.checkPrice(validateString);
    }

    /**
     * 是否顯示盤後提示
     *
     * @param isShow
     */
    protected void showAfterOrderAlert(View view, boolean isShow) {
        // Shows or hides line2 and after_order_time of the given view; when shown, the text is
        // AFTER_ORDER_ALERT.
        if (isShow) {
            String after_order_time = ACCInfo.getMessage("AFTER_ORDER_ALERT");
            view.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.after_order_time)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.after_order_time)).setText(after_order_time);
        } else {
            view.findViewById(ViewIds.line2).setVisibility(View.GONE);
            ((TextView) view.findViewById(ViewIds.after_order_time)).setVisibility(View.GONE);
        }
    }

    /**
     * Prepares an order: checks the stock and that no order is in progress, validates, builds
     * tradeInfo and fills the confirmation view with the order text and warnings. It then shows
     * the confirm dialog or goes to the certificate, stored-password, verify or direct confirm
     * path.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onConfirmClick() {
        if (this.stockItem == null || this.processing) {
            if (this.stockItem == null) {
                this.showToast("請輸入股票代碼");
            } else {
                this.showToast(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            }

            return;
        }

        // processing blocks a second tap while an order is being prepared. Every early return
        // below clears it again, and resetConfirmState once the order is answered or dropped.
        this.processing = true;

        if (!this.canStartOrder()) {
            this.processing = false;
            return;
        }

        if (!validateOrder(true)) {
            this.processing = false;
            return;
        }

        tradeInfo = buildTradeInfo(contentView);

        this.confirmView = LayoutInflater.from(this.activity).inflate(LayoutResources.accounts_check, null, false);
        // The after-hours odd-lot notice (line2, after_order_time) is a row of this confirmation.
        afterOrderAlertView = this.confirmView;

        // The side is read once here for the colours and again below for the price line.
        boolean isBuyOrder = tradeInfo.getSide().trim().equals("B");

        if (isBuyOrder) {
            this.confirmView.setBackgroundColor(TradeUtility.getBuyBackgroundColor());
        } else {
            this.confirmView.setBackgroundColor(TradeUtility.getSellBackgroundColor());
        }

        ((TextView) this.confirmView.findViewById(ViewIds.TV_Data)).setTextColor(Color.BLACK);

        // With oddLotEnabled a stock query is sent; otherwise the TV_Data4 row is hidden.
        if (oddLotEnabled) {
            sendStockQuery();
        } else {
            this.confirmView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
        }

        if (checkOrderLimit) { // 下單數量判斷,不大於可沖銷量
            if (!(this.checkLotQuantity(tradeInfo.getLotQuantity()))) {
                this.processing = false;
                return;
            }
        }

        StringBuilder sb = new StringBuilder();
        // Bit 0x80 of specialTradeFlags adds the name suffix and bit 0x400 allows the currency
        // note; a non-numeric value counts as no flags.
        long specialTradeInfo = 0;
        try {
            if (!TextUtils.isEmpty(this.stockItem.specialTradeFlags)) {
                specialTradeInfo = Long.parseLong(this.stockItem.specialTradeFlags);
            }
        } catch (NumberFormatException e) {
            specialTradeInfo = 0;
        }

        String dataName = tradeInfo.getStockName();
        if (this.stockItem != null && this.tpParameters.isNameSuffixEnabled()) {
            boolean hasNameSwitch = (specialTradeInfo & 0x80) > 0;
            if (hasNameSwitch) {
                dataName = tradeInfo.getStockName().concat(" ").concat(tpParameters.getNameSuffix());
            }
        }

        boolean hasTickSwitch = this.stockItem != null && (specialTradeInfo & 0x400) > 0;
        boolean hasCurrency = hasTickSwitch && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName);
        String currencyText = hasCurrency ? "(" + stockItem.currencyName + ")" : "";
        prepareConfirmView(this.confirmView);
        sb.append("商品：").append(dataName).append('\n');
        sb.append("委託：").append(tradeInfo.getOrderType()).append('\n');
        sb.append("數量：").append(tradeInfo.getShareQuantity()).append("股").append("\n");
        if (tradeInfo.getSide().trim().equals("B")) {
            sb.append("買價：").append(tradeInfo.getPriceText()).append(currencyText);
        } else {
            sb.append("賣價：").append(tradeInfo.getPriceText()).append(currencyText);
        }

        if (tpParameters.isPriceDeviationEnabled()) {
            showPriceDeviation(this.confirmView, tradeInfo, this.stockItem);
        }

        if (tpParameters.isPriceWarningEnabled()) {
            showPriceWarning(this.confirmView, tradeInfo, this.stockItem);
        }

        updateAfterOddLotState();

        SpannableStringBuilder strBuilder = formatConfirmText(sb.toString());
        ((TextView) this.confirmView.findViewById(ViewIds.TV_Data)).setText(strBuilder);

        boolean isETFLimit = isEtfLimitProduct();
        // A limit tag marks a price without a typed number; such orders skip the no-limit warning
        // text.
        boolean isPriceLimit = tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9");

        boolean isEmergingOrNaturalPerson = NetworkUtils.isNonLimitStock(stockItem.stockType);

        // Three warning cases: an ETF-limit product; a stock with no price limits or of the
        // emerging or natural-person kind; and everything else, which hides TV_Data2.
        if (isETFLimit) {
            //ETF限價
            this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
            String basePrice = stockItem.referencePrice;

            if (!TextUtils.isEmpty(basePrice)) {
                if (isBuyOrder) {
                    // 買進價高於參考價的 1.3 倍
                    if (Double.valueOf(basePrice) * (1.3) < Double.valueOf(mapTagToPrice(tradeInfo.getPrice()))) {
                        // Example: a reference of 20 and a buy at 27 exceed 20 × 1.3 = 26, so (27
                        // - 20) / 20 = 0.35 is shown as 35.00%, since the percent format
                        // multiplies by 100.
                        TextView tv = this.confirmView.findViewById(ViewIds.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String orderPrice;
                        if (tradeInfo.getPrice().startsWith("#")) {
                            orderPrice = mapTagToPrice(tradeInfo.getPrice());
                        } else {
                            orderPrice = tradeInfo.getPrice();
                        }
                        String ratio = NumberUtil.divide(PriceCalculator.calculate("-", orderPrice, basePrice), basePrice, 4);

                        NumberFormat percentFormat = NumberFormat.getPercentInstance();
                        percentFormat.setMinimumFractionDigits(2);

                        double x1 = Double.parseDouble(!TextUtils.isEmpty(ratio) ? ratio : "0");
                        tv.setText(com.drateto.securities.object.Message.getInstance().format(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", basePrice, percentFormat.format(x1)));
                    }

                } else {

                    // 賣出價低於參考價的 0.7 倍
                    if (Double.valueOf(basePrice) * (0.7) > Double.valueOf(mapTagToPrice(tradeInfo.getPrice()))) {
                        // Example: a reference of 20 and a sell at 13 fall below 20 × 0.7 = 14, so
                        // (20 - 13) / 20 = 0.35 is shown as 35.00%.
                        TextView tv = this.confirmView.findViewById(ViewIds.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String orderPrice;
                        if (tradeInfo.getPrice().startsWith("#")) {
                            orderPrice = mapTagToPrice(tradeInfo.getPrice());
                        } else {
                            orderPrice = tradeInfo.getPrice();
                        }
                        String ratio = NumberUtil.divide(PriceCalculator.calculate("-", basePrice, orderPrice), basePrice, 4);
                        NumberFormat percentFormat = NumberFormat.getPercentInstance();
                        percentFormat.setMinimumFractionDigits(2);
                        double x1 = Double.parseDouble(!TextUtils.isEmpty(ratio) ? ratio : "0");
                        tv.setText(com.drateto.securities.object.Message.getInstance().format(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", basePrice, percentFormat.format(x1)));
                    }
                }
            }

            // With the ETF-limit parameter and no price limit, the limit-word warning is written
            // as well.
            if (tpParameters.isFirst_ETF_limit && isNoPriceLimit()) {
                showCapWarning();
            }

        } else if (isNoPriceLimit() || isEmergingOrNaturalPerson) {

            if (isPriceLimit) {
                this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
            } else {
                this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
                float nonlimitBasePrice = 0;
                StringBuilder warnSb = new StringBuilder();
                Properties properties = Properties.getInstance();
                if (isEmergingOrNaturalPerson && Properties.getInstance().showNonLimitAlert) {

                    // Example: a reference of 10 and a price of 12.345 give 2.345 / 10 = 0.2345,
                    // times 100 rounded up to two places = 23.45, shown with "+"; a price below
                    // the reference gets "-". A missing reference counts as 0.
                    nonlimitBasePrice = TextUtils.isEmpty(stockItem.referencePrice) ? 0 : Float.parseFloat(stockItem.referencePrice);
                    float nonLimitValue = Float.parseFloat(tradeInfo.getPrice());

                    float nonLimitDepartFromBase = NumberUtil.divideFloat(Math.abs(nonLimitValue - nonlimitBasePrice), nonlimitBasePrice, 6);

                    // 漲跌幅的相對百分比，無條件進位到小數第2位
                    float nonLimitPercentage = NumberUtil.multiplyDecimal(new BigDecimal(nonLimitDepartFromBase), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

                    String changeSign = "";
                    if (nonLimitValue > nonlimitBasePrice) {
                        changeSign = "+";
                    } else if (nonLimitValue < nonlimitBasePrice) {
                        changeSign = "-";
                    }
                    warnSb.append(ACCInfo.formatMessagePair("ORDER_NONLIMIT_WARRANT_ALERT", changeSign, String.valueOf(nonLimitPercentage)));
                    warnSb.append("\r\n");

                }

                //新興市場下單提醒
                String emergingAlertSetting = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
                // A missing message, or one returned as its own key, counts as no text.
                if (TextUtils.isEmpty(emergingAlertSetting) || emergingAlertSetting.equals("EMERGING_STOCK_LIMIT")) {
                    emergingAlertSetting = "";
                }
                if (stockItem.marketType.equals("06")) {
                    warnSb.append(emergingAlertSetting);
                }

                // When no warning was built, the row stays visible with the text it already had.
                if (warnSb.length() > 0) {
                    TextView tv = this.confirmView.findViewById(ViewIds.TV_Data2);
                    tv.setTextColor(Color.RED);
                    tv.setText(warnSb.toString());
                }
            }
        } else {
            this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
        }

        // The cost estimate is shown only for a buy; a sell clears and hides it.
        if (this.tpParameters.isCostEstimateEnabled()) {
            if (((RadioButton) this.contentView.findViewById(ViewIds.s_rb_buy)).isChecked() && !((RadioButton) this.contentView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
                String costPriceText = "成本預估(不含費用):" + this.calcAmount() + "元";

                ((TextView) this.confirmView.findViewById(ViewIds.COST_PRICE)).setText(costPriceText);
                this.confirmView.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
            } else {
                ((TextView) this.confirmView.findViewById(ViewIds.COST_PRICE)).setText("");
                this.confirmView.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
            }
        }

        if (isBuyOrder && hasCurrency) {
            TextView tv3 = this.confirmView.findViewById(ViewIds.TV_Data3);
            tv3.setVisibility(View.VISIBLE);
            StringBuilder foreignCurrencyWarningBuilder = new StringBuilder();

            foreignCurrencyWarningBuilder.append("--------------------").append('\n');
            foreignCurrencyWarningBuilder.append(ACCInfo.formatMessage("ORDER_FOREIGNMONEY_NITICE", stockItem.currencyName));

            SpannableStringBuilder foreignCurrencyWarningBuilderSB = new SpannableStringBuilder(foreignCurrencyWarningBuilder.toString());
            // The first 20 characters are the dashed line and are shown black; the notice after it
            // is red.
            foreignCurrencyWarningBuilderSB.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            foreignCurrencyWarningBuilderSB.setSpan(new ForegroundColorSpan(Color.RED), 20, foreignCurrencyWarningBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv3.setText(foreignCurrencyWarningBuilderSB);

        }

        showSellNowAlert();

        // The LinearLayout02 block is removed from the confirmation view.
        LinearLayout ll = this.confirmView.findViewById(ViewIds.LinearLayout02);
        ((ViewGroup) ll.getParent()).removeView(ll);
        // costText, when set, fills the W1000 row; otherwise the row is hidden.
        if (TextUtils.isEmpty(this.costText)) this.confirmView.findViewById(ViewIds.W1000).setVisibility(View.GONE);
        else {
            ((TextView) this.confirmView.findViewById(ViewIds.W1000)).setText(this.costText);
            this.confirmView.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
        }

        if (this.useTradeAccount) {
            // With CA enabled and a certificate installed, the confirm dialog is shown. Without,
            // verifying stops the password or verify step from starting twice.
            if (this.userInfo.getCaInfo().isCaEnabled() && CertificateChecker.isInstalled(this.activity, this.productId, this.userInfo.getUserId())) {
                this.showConfirmDialog();
            } else {
                if (!this.verifying) {
                    this.verifying = true;
                    if (this.tradeAccount != null && this.tradeAccount.hasFunction(14)) {
                        this.requestCertification();
                    } else {
                        // Hide-dialog mode 1 uses the stored trade password when the hide
                        // preference exists, and asks otherwise. A non-zero verify type asks for a
                        // code when passwords must be checked or none is saved.
                        if (TPParameters.getInstance().getHideDialogMode() == 1) {
                            String hideTradeDailogKey = NetworkUtils.buildKey("HideTradeDialog", userGroup.getCurrentUser().getUserId());

                            if (PreferenceStore.load(this.activity, hideTradeDailogKey) != null) {
                                byte[] savedData = PreferenceStore.load(this.activity, NetworkUtils.buildKey("TWPD", userGroup.getCurrentUser().getUserId()));
                                tradeInfo.setTradePassword(ByteConverter.toText(savedData));

                                onConfirm();
                            } else {
                                showPasswordDialog();
                            }
                        } else {
                            if (TPParameters.getInstance().getVerifyType() != 0) {
                                if (TradeAccount.needPasswordCheck || userInfo.getSavedPassword().equals("")) {
                                    showVerifyDialog();
                                } else {
                                    onConfirm();
                                }
                            } else {
                                onConfirm();
                            }
                        }
                    }
                }
            }
        } else {
            this.showConfirmDialog();
        }

        // Reports an off-tick price found by validateOrder and restores autoRefresh.
        if (!this.autoRefresh) {
            this.showToast(ACCInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            this.autoRefresh = true;
        }
    }

    protected boolean checkLotQuantity(String inputVol) {
        // A null offsetData or a blank entry in offsetData[1] or [2] skips the check. Integer
        // division truncates, so 5500 / 1000 allows at most 5, and 6 is rejected. offsetData must
        // have at least three entries here.
        if (offsetData == null || offsetData[1].equals("") || offsetData[2].equals("")) return true;

        int erasing = Integer.parseInt(offsetData[1]);
        int units = Integer.parseInt(offsetData[2]);
        erasing = erasing / units;
        if (Integer.parseInt(inputVol) > erasing) {
            this.showToast("下單數量不可大於可沖銷量!");
            return false;
        }

        return true;
    }

    /**
     * 現股賣出下 當日沖銷狀態提示訊息
     */
    protected void showSellNowAlert() {
        // Shown only when enabled, for a first-sell order, with a TV_Data3 row, and when set to be
        // visible.
        if (!tpParameters.isSellNowAlertEnabled()) return;
        if (!firstSellFlag) return;

        TextView accountNoteGroup = this.confirmView.findViewById(ViewIds.TV_Data3);

        if (accountNoteGroup == null) return;

        if (!tpParameters.isSellNowAlertVisible()) return;

        accountNoteGroup.setVisibility(View.VISIBLE);

        StringBuilder accountAlert = new StringBuilder();

        // Outside the compact style a 20-character dashed line is drawn black and the text after
        // it red; the compact style shows the whole notice in red.
        if (!limitChecker.isCompactStyle()) accountAlert.append("--------------------").append('\n');
        // Escaped "\n" pairs in the message become real line breaks.
        accountAlert.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));

        SpannableStringBuilder strbulid = new SpannableStringBuilder(accountAlert.toString());
        if (limitChecker.isCompactStyle()) {
            strbulid.setSpan(new ForegroundColorSpan(Color.RED), 0, accountAlert.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            strbulid.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            strbulid.setSpan(new ForegroundColorSpan(Color.RED), 20, accountAlert.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        accountNoteGroup.setText(strbulid);
    }

    /**
     * This page reports account category 0.
     */
    @Override
    public int getAccountCategory() {
        return 0;
    }

    /**
     * A non-empty code is valid only when it passes the input rule.
     */
    protected boolean isStockCodeValid() {
        String code = this.stockCodeInput.getText().toString();
        if (!TextUtils.isEmpty(code) && code.length() >= 1) {
            if (!((IFunction) this.activity).verifyToken(this.stockCodeInput.getText().toString().trim(),
                    this.messageProps.getProperty("KEY_IN_RULE4"), this.messageProps.getProperty("INPUT_RULE4"))) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Shows an HTML dialog described by accountNames2[0]. Its fields, split at the full-width
     * colon, give the title, dialog title, HTML and button specs, and specs "text,link;text,link"
     * give one or two buttons. Every button only closes the dialog; a malformed spec is logged and
     * no dialog appears.
     */
    protected void showHtmlDialog(AccountsObject accountsObject) {

        if (this.accountNames2 == null) return;

        try {
            String[] showHTML = accountNames2[0].split("：");
            String htmlTitle = showHTML[0];
            String htmlDialogTitle = showHTML[1];
            String htmlFile = showHTML[2];
            String htmlButtons = showHTML[3];
            String htmlBtn1 = "";
            String htmlBtn2 = "";

            if (!TextUtils.isEmpty(htmlButtons)) {
                int htmlBtnsSize = htmlButtons.split(";").length;
                String[] htmlBtnsInfo = htmlButtons.split(";");

                if (htmlBtnsSize > 1) {
                    htmlBtn1 = htmlBtnsInfo[0].split(",")[0];
                    this.firstLink = htmlBtnsInfo[0].split(",")[1];
                    htmlBtn2 = htmlBtnsInfo[1].split(",")[0];
                    this.pendingMessage = htmlBtnsInfo[1].split(",")[1];
                } else {
                    htmlBtn1 = htmlBtnsInfo[0].split(",")[0];
                    this.firstLink = htmlBtnsInfo[0].split(",")[1];
                }
            }

            //show webview
            WebView webView = new WebView(this.activity);
            webView.loadData(htmlFile, "text/html", "UTF-8");

            if (TextUtils.isEmpty(htmlBtn2)) {
                DialogUtil.buildDialog(this.activity, htmlDialogTitle, webView, htmlBtn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, false).show();
            } else {
                DialogUtil.buildTwoButtonDialog(this.activity, htmlDialogTitle, webView, htmlBtn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, htmlBtn2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, false).show();
            }
        } catch (Exception e) {
            DebugConfig.log("SOTradeV2::showDLGHTML DLGHTML = " + this.accountNames2);
            e.printStackTrace();
        }
    }

    /**
     * Inflates the trade order action bar.
     */
    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.actionbar_trade_order_v2, container, false);
    }

    /**
     * The layout manager refuses vertical scrolling, so the price rows stay fixed inside the page.
     * A loaded stock's tick rows are shown; otherwise the rows are reset.
     */
    @Override
    protected void initPriceList() {
        priceRecycler = (RecyclerView) contentView.findViewById(ViewIds.PriceView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        priceRecycler.setLayoutManager(linearLayoutManager);
        this.priceAdapter = new PriceDetailAdapter(this.activity, this.tickData);
        this.priceAdapter.setRowLimit(this.priceRowLimit);
        this.priceAdapter.setStockFlag(true);

        if (this.stockItem != null) {
            this.priceAdapter.setStkItem(this.stockItem);
            this.onTickList(this.stockItem.tickRows);
        } else {
            this.priceAdapter.resetRows();
        }

        this.priceRecycler.setAdapter(this.priceAdapter);
    }

    /**
     * Fills the volume field (quantityInput), the side radios and the price field (priceInput)
     * from stockKeys. If index 1 is at least index 2, it is divided by index 2 with integer
     * division, so "2500" and "1000" give "2" and the remainder is dropped. A smaller index 1
     * checks the odd-lot radio and keeps the raw count. Non-numeric values at these indexes throw
     * NumberFormatException.
     */
    public void fillOrderFields() {
        if (stockKeys != null) {
            if (!stockKeys[1].equals("") && !stockKeys[2].equals("")) {
                if (Integer.parseInt(stockKeys[1]) >= Integer.parseInt(stockKeys[2])) {
                    int qty = Integer.parseInt(stockKeys[1]) / Integer.parseInt(stockKeys[2]);
                    quantityInput.setText(String.valueOf(qty));
                } else {
                    RadioButton rb = rootView.findViewById(R.id.RB_Intraday_Odd_lot);
                    rb.setChecked(true);
                    quantityInput.setText(stockKeys[1]);
                }
                // Index 1 is emptied after use, so a later call does not divide it again.
                stockKeys[1] = "";
            } else if (!stockKeys[1].equals("") && stockKeys[2].equals("")) {
                quantityInput.setText(stockKeys[1]);
            } else if (stockKeys[1].equals("")) {
                // With no quantity key, a new order uses the account's default volume and any
                // other order "1".
                if (isNewOrder) {
                    quantityInput.setText(tradeAccount.getDefaultVolume());
                } else {
                    quantityInput.setText("1");
                }
            }

            // "B" and "S" pick the side and any other value goes through setBuySellState("0"). A
            // missing index 4 clears the group, so no side is preselected.
            if (stockKeys.length > 4 && stockKeys[4] != null) {
                if (stockKeys[4].equals("B")) {
                    RadioButton rb = rootView.findViewById(R.id.s_rb_buy);
                    rb.setChecked(true);
                } else if (stockKeys[4].equals("S")) {
                    RadioButton rb = rootView.findViewById(R.id.s_rb_sell);
                    rb.setChecked(true);
                } else {
                    setBuySellState("0");
                }
                // With checkOrderLimit, the opposite side's radio is disabled so the order keeps
                // its side.
                if (checkOrderLimit) {
                    if (stockKeys[4].equals("B")) {
                        rootView.findViewById(R.id.s_rb_sell).setEnabled(false);
                    } else if (stockKeys[4].equals("S")) {
                        rootView.findViewById(R.id.s_rb_buy).setEnabled(false);
                    }
                }
            } else {
                RadioGroup rbs = rootView.findViewById(R.id.SO_SRG_BS);
                rbs.clearCheck();
            }

            if (stockKeys.length > 5) {
                // For accounts with the PNUM option, an index 5 longer than 10 characters starts
                // the extra fields: every key from index 5 on goes into extraFields for
                // applyOrderFields. Otherwise index 5 is a price: "#9" and "#1" put the limit
                // words with their tags, any other value a typed "M1" price, and the key is
                // emptied once used.
                if (accountInfo.getPNUM() && stockKeys[5].length() > 10) {
                    extraFields = new String[stockKeys.length - 5];
                    for (int i = 5; i < stockKeys.length; i++) {
                        extraFields[i - 5] = stockKeys[i];
                    }
                } else if (!stockKeys[5].equals("") && !stockKeys[5].equals("--")) {
                    if ("#9".equals(stockKeys[5])) {
                        priceInput.setText("漲停價");
                        priceInput.setTag("#9");
                    } else if ("#1".equals(stockKeys[5])) {
                        priceInput.setText("跌停價");
                        priceInput.setTag("#1");
                    } else {
                        priceInput.setText(stockKeys[5]);
                        priceInput.setTag("M1");
                    }
                    stockKeys[5] = "";
                }
            }
            // The cursor is put after the volume text.
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

    /**
     * Shows the quick launch buttons for the order list, deal list and modify page for one product
     * id outside page 100003, or when the account asks for them; each button opens its list
     * function.
     */
    protected void setupQuickButtons() {
        if ((accountInfo.getTPProdID().equals("KGI") && AppSettings.selectedPage != 100003) || accountInfo.getStockOrderButtons()) {
            rootView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);

            TextView btnEntrust = rootView.findViewById(R.id.Btn_Account_entrust);
            TextView btnDeal = rootView.findViewById(R.id.Btn_Account_deal);
            TextView btnModify = rootView.findViewById(R.id.Btn_Account_modify);

            btnEntrust.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            btnDeal.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            btnModify.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN3", "刪改"));

            btnEntrust.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((FunctionLauncher.with((IFunction) activity)))
                            .open("Btn_Account_entrust", "LIST");
                }
            });
            btnDeal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((FunctionLauncher.with((IFunction) activity)))
                            .open("Btn_Account_deal", "LIST");
                }
            });
            btnModify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((FunctionLauncher.with((IFunction) activity)))
                            .open("Btn_Account_modify", "LIST");
                }
            });

            if (accountInfo.isHighlightOrderStockOrderButtons()) {
                // -9344 is the ARGB value 0xFFFFDB80.
                btnEntrust.setTextColor(-9344);
                btnDeal.setTextColor(-9344);
                btnModify.setTextColor(-9344);
            }
        }
    }

    /**
     * Shows the day-trade message when mode is false. When mode is true, it shows only if bit 0x80
     * of statusFlags is set and the message is not empty; non-numeric flags leave it hidden.
     */
    @Override
    protected void setOddLot(Boolean mode) {
        UserInfo userInfo = userGroup.getUserInfo();
        TextView stockDayTradeMsg = rootView.findViewById(R.id.StockDayTradeMsg);
        if (stockDayTradeMsg != null) {
            stockDayTradeMsg.setVisibility(View.GONE);
        }
        if (!mode) {
            if (stockDayTradeMsg != null) {
                stockDayTradeMsg.setVisibility(View.VISIBLE);
                stockDayTradeMsg.setText(userInfo.getDayTradeInfo().getMessage());
            }
        } else {
            if (stockItem != null) {
                try {
                    long flags = 0;
                    if (!TextUtils.isEmpty(stockItem.statusFlags))
                        flags = Long.parseLong(stockItem.statusFlags);
                    if ((flags & 0x80) > 0) {
                        if (stockDayTradeMsg != null && !TextUtils.isEmpty(userInfo.getDayTradeInfo().getMessage())) {
                            stockDayTradeMsg.setVisibility(View.VISIBLE);
                            stockDayTradeMsg.setText(userInfo.getDayTradeInfo().getMessage());
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Empty here; message 17 passes its object to it.
     */
    protected void onDataReady(Object result) {
    }

    /**
     * 顯示ETF下單限制訊息
     */
    protected void showEtfLimitWarning() {
        // Shows CAP_FIRST5_ETF_LIMIT_MSG each time a limit word is chosen for an ETF-limit
        // product.
        if (isEtfLimitProduct()) {
            ACCInfo.getInstance();
            String msg= ACCInfo.getString("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtil.create(activity, msg).show();
        }
    }

    /**
     * Redraws the best-five view for the loaded stock with order-page sizes; it does nothing when
     * the view is not bound.
     */
    @Override
    public void updateBestFive() {
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setStockItem(stockItem, enableBestFive);
            bestFiveView.setVirtual(false);
            bestFiveView.setTextSize(DisplayUtil.scaleSize(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.scaleSize(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.scaleSize(activity, 20));
            bestFiveView.invalidate();
        }
    }

    /**
     * false keeps the info icon and the cost explanation row visible.
     */
    protected boolean hidesInfoIcons() {
        return false;
    }

    /**
     * Shows the "SIMPLE" alert as HTML in TV_Data4 when it is not empty.
     */
    public void showSimpleInfo() {
        String alert = alertMessages.get("SIMPLE");
        if (alert != null && !alert.equals("")) {
            infoView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView)infoView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(alertMessages.get("SIMPLE")));
        }
    }

    @Override
    public PageOrderType getOrderType() { // 正股
        return PageOrderType.Stock;
    }

    /**
     * The buy cost estimate: price times volume, truncated to an int, so 12.5 × 300 = 3750. "#1"
     * uses the lower limit price and "#5" the market price.
     */
    public String calcAmount() {
        String priceType = tradeInfo.getPrice();
        double price = 0;
        switch (priceType) {
            case "#9":
                price = Double.parseDouble(priceType);
                break;
            case "#1":
                price = Double.parseDouble(stockItem.downLimitPrice);
                break;
            case "#5":
                price = Double.parseDouble(stockItem.marketPrice);
                break;
            default:
                price = Double.parseDouble(priceType);
                break;
        }
        int quantity = Integer.parseInt(tradeInfo.getVolume());
        int amount = (int) (price * quantity);
        return String.valueOf(amount);
    }

    /**
     * True when SHOW_STOCK_MSG is "Y", or when the IPO check applies (an IPO type set and state 2)
     * and the trade account is missing or lacks flag 0.
     */
    protected boolean shouldShowStockMsg() {
        boolean show_stock_msg = tpLibAdapter.loginHelper.hasConfigKey("SHOW_STOCK_MSG") && ((String[]) tpLibAdapter.loginHelper.getConfigObject("SHOW_STOCK_MSG"))[0].equals("Y");
        boolean IPOCheckBox = tpParameters.getIpoType() != 0 && tpParameters.getIpoState() == 2;
        if ((tradeAccount == null || !tradeAccount.hasFlag(0)) && IPOCheckBox || show_stock_msg) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request 100 returns new order keys in "sodata"; changeRequested is cleared for any result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        changeRequested = false;
        switch (requestCode) {
            case 100:
                if (data != null) {
                    stockKeys = data.getStringArrayExtra("sodata");
                }
                break;
        }
    }

    /**
     * Loads the shared quote helper and the user info, takes order keys from the arguments, drops
     * a leftover push listener, and restores the saved code, price and volume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBestFive = true; // 零股五檔
        limitChecker = QuoteHelper.getInstance();
        limitChecker.setGroup(AppSettings.groupCode);
        limitChecker.refresh();
        userInfo = loadUserInfo(isSwitchedAccount, 0);
        // "ODDDATA" wins over "SYDATA", and only "SYDATA" turns on checkOrderLimit. needsRefresh
        // (fill the fields from the keys once the stock loads) is only updated when arguments exist.
        if (getArguments() != null) {
            stockKeys = getArguments().getStringArray("ODDDATA");
            if (stockKeys == null) {
                stockKeys = getArguments().getStringArray("SYDATA");
                if (stockKeys != null) {
                    checkOrderLimit = true;
                }
            }
            needsRefresh = stockKeys != null;
        }

        // A listener left from an earlier page is removed, so quotes only start once a stock is
        // subscribed.
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        if (savedInstanceState == null) {
            hasSavedState = false;
            idCode = "";
        } else {
            idCode = savedIdCode = savedInstanceState.getString("IDCODE");
            hasSavedState = true;
            hasRestored = true;
            savedPrice = savedInstanceState.getString("oldPrice");
            savedVolume = savedInstanceState.getString("oldVol");
        }

        // retryCount starts at 5.
        retryCount = 5;
    }

    /**
     * Builds and wires the whole form: the action bar, quick buttons, code, price, volume and side
     * controls, the price spinner, and the first stock query, from the order keys or the saved
     * code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        preferences2 = new PreferenceStore(getContext());
        preferences2.load();
        // The cost explanation opens by itself until its button stores KNOW_AFTER.
        if (!((preferences2.getBoolean("KNOW_AFTER", false)))) {
            showCostExplanationDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"),
                    ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"), false);
        }

        savePreference("證券");
        setupQuickButtons();
        stockNameText = (TextView) rootView.findViewById(R.id.StockNameTextView);
        bindViews();
        initWidgetWindow();
        initPriceList();

        TextView tvTitle = actionBarView.findViewById(R.id.tv_function_title);
        tvTitle.setText(ACCInfo.getString("ODDLOT_TRADE"));

        changeButton = (ImageView) rootView.findViewById(R.id.But_Change);
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRequested = true;
                // While the code is being edited, or with no stock loaded, a code of 1 to 6
                // characters is validated and queried; anything else opens the stock search
                // through message 7.
                if ((isEditing || !isEditing && stockItem == null) && stockCodeInput != null
                        && stockCodeInput.getText().toString().length() <= 6 && stockCodeInput.getText().toString().length() >= 1) {
                    if (!((IFunction) activity).verifyToken(stockCodeInput.getText().toString().trim(), configProps.getProperty("KEY_IN_RULE4"), configProps.getProperty("INPUT_RULE4"))) {
                        //输入非法格式
                        stockCodeInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.ERROR_TEXT));
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                    queryStock(stockCodeInput.getText().toString());
                    isEditing = false;
                } else {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = "";
                    uiHandler3.sendMessage(msg);
                }

                if (null != stockCodeInput) {
                    ConfigLoader.hideSoftInput(activity);
                }
            }
        });

        priceInput = (EditText) rootView.findViewById(R.id.ET_Price); // 委託價格
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(isClosing()) {
                    return;
                }
                if (!hasFocus) {
                    // Losing focus checks the typed price against its tick and shows a toast when
                    // it is off.
                    checkPriceInRange(priceInput.getText());
                }
            }
        });
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A field that does not hold a number, such as a limit word, is cleared on touch
                // and becomes a typed "M1" price, so the user starts from an empty field.
                try {
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception ex) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("M1");
                    priceSpinner.setSelection(0);
                }

                return false;
            }
        });

        // The margin type sets the account's smflag and whether canOrder lets updateStockStatus
        // show the loan text: 1 sets the flag, 2 clears it, and 3 clears it and allows the text.
        if (tradeAccount != null && (tradeAccount.hasFlag(0))) {
            int marginType = getMarginType();
            if (marginType == 1) {
                accountInfo.setSmflag(true);
                canOrder = false;
            } else if (marginType == 2) {
                accountInfo.setSmflag(false);
                canOrder = false;
            } else if (marginType == 3) {
                accountInfo.setSmflag(false);
                canOrder = true;
            }
        }

        final ImageView ib_info = rootView.findViewById(R.id.ib_info);
        ib_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCostExplanationDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"),
                        ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"), true);
            }
        });

        final LinearLayout costexlayout = rootView.findViewById(R.id.costexplanation_layout);
        costexlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCostExplanationDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"),
                        ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"), true);
            }
        });

        if (hidesInfoIcons()) {
            ib_info.setVisibility(View.INVISIBLE);
            costexlayout.setVisibility(View.INVISIBLE);
        }

        priceSpinner = (CustomGetPriceSpinner) rootView.findViewById(R.id.Btn_GetPrice);
        updateBestFive();

        //buy,sell radio button
        ((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(radioCheckListener);
        firstSellHint = (TextView) rootView.findViewById(R.id.TV_Loan);
        loanText = (TextView) rootView.findViewById(R.id.TV_DATTRADE);
        // quantityInput is bound to the volume field ET_VOL, while priceInput above is bound to
        // the price field ET_Price.
        quantityInput = (EditText) rootView.findViewById(R.id.ET_VOL);
        unitLabel = (TextView) rootView.findViewById(R.id.TV_Unit);
        limitLabel = (TextView) rootView.findViewById(R.id.TV_Comment);

        if (stockItem != null && stockItem.lotSize != null) {
            String limitHint = "上限" + (Integer.parseInt(stockItem.lotSize) - 1);
            ((TextView) rootView.findViewById(R.id.TV_Comment)).setText(limitHint);
            String unitHintWord = "單位:股";
            unitLabel.setText(unitHintWord);
        }

        ((RadioGroup) rootView.findViewById(R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(stockChangeListener);
        if (stockItem != null) {
            priceInput.setText(stockItem.lastPrice);
            priceSpinner.setSelection(0);
            priceInput.addTextChangedListener(inputWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(isClosing()) {
                    return false;
                }
                checkPriceInRange(priceInput.getText());
                return false;
            }
        });


        // One RepeatButtonListener serves the price and volume step buttons and the scroll layout,
        // which is tagged "background".
        final RepeatButtonListener listener = new RepeatButtonListener();
        ImageButton plusButton = rootView.findViewById(R.id.Price_In);
        plusButton.setOnTouchListener(listener);
        ImageButton minusButton = rootView.findViewById(R.id.Price_Dec);
        minusButton.setOnTouchListener(listener);
        LinearLayout editSO_price = rootView.findViewById(R.id.scroll_view_layout);
        editSO_price.setTag("background");
        editSO_price.setOnTouchListener(listener);

        // Without order keys, or with keys but no stock yet, the account's default side is
        // preselected.
        if (isNewOrder) {
            if (stockKeys == null) {
                setBuySellState(accountInfo.getBsMode());
            } else {
                if (stockItem == null) {
                    setBuySellState(accountInfo.getBsMode());
                }
            }
        } else {
            setBuySellState(accountInfo.getBsMode());
        }

        initFirstSellCheckBox();

        // Market "06" keeps the spinner unclickable; the spinner is set up again further down.
        if (stockItem != null && stockItem.marketType != null) {
            if (stockItem.marketType.equals("06")) {
                priceSpinner.setClickable(false);
            } else {
                priceSpinner.setEnabled(true);
                priceSpinner.setClickable(true);
            }
        } else {
            priceSpinner.setClickable(false);
        }

        if (pendingSetup) {
            showStockStatusDialog();
        }

        ImageButton plusVolumn = rootView.findViewById(R.id.IV_VOL_ADD);
        plusVolumn.setOnTouchListener(listener);
        ImageButton minusVolumn = rootView.findViewById(R.id.IV_VOL_DEC);
        minusVolumn.setOnTouchListener(listener);

        resetVolume();

        // replaceAll treats ".OD" as a pattern, so any character followed by OD is removed;
        // "2330.OD" is queried as "2330".
        if (stockKeys != null && !TextUtils.isEmpty(stockKeys[0])) {
            queryStock(stockKeys[0].replaceAll(".OD", ""));
        } else if (accountInfo.getStockOrderButtons() && !TextUtils.isEmpty(savedIdCode)) {
            queryStock(savedIdCode);
        }

        initInputViews();

        priceSpinner = (CustomGetPriceSpinner) rootView.findViewById(R.id.Btn_GetPrice);
        // TPParameters' items win. Otherwise mode 1 offers the current price plus the limit that
        // fits the checked side, and mode 2 only the current price.
        if (tpParameters.getPriceItems() != null) { // 預設為現價、漲停/跌停
            priceItems = tpParameters.getPriceItems();
        } else {
            if (TPParameters.getInstance().getPriceItemMode() == 1) {
                RadioGroup rg_bs = rootView.findViewById(R.id.SO_SRG_BS);
                if (rg_bs.getCheckedRadioButtonId() == R.id.s_rb_buy) {
                    priceItems = new String[]{"現價", "漲停"};
                } else {
                    priceItems = new String[]{"現價", "跌停"};
                }
            } else if (TPParameters.getInstance().getPriceItemMode() == 2) {
                priceItems = new String[]{"現價"};
            }
        }
        ArrayAdapter<String> gpAdapter = new ArrayAdapter<>(activity, R.layout.order_get_price_spinner_item, R.id.text1, priceItems);
        gpAdapter.setDropDownViewResource(R.layout.order_get_price_spinner_dropdown_item);
        // The wrapper adds the header row that itemSelectedListener skips.
        priceAdapter2 = new SpinnerHeaderAdapter(gpAdapter, R.layout.order_get_price_spinner_item, activity);
        priceSpinner.setAdapter(priceAdapter2);

        priceSpinner.setOnItemSelectedListener(itemSelectedListener);
        priceSpinner.setSpinnerEventsListener(this);
        priceSpinner.setEnabled(true);
        priceSpinner.setClickable(true);

        // Runs after the first layout to move the drop-down below the button, then removes itself
        // so later layouts do not add the height again.
        priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 下拉選單移到按鈕下方
                priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
                priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        rootView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_type).setVisibility(View.VISIBLE);

        if (stockKeys == null) {
            quantityInput.setSelection(quantityInput.getText().length());
        }

        onPriceUpdated();
        RadioGroup radioGroup = rootView.findViewById(R.id.SO_SRG_PRICE_TYPE);
        // setAlpha(50) out of 255 makes the price type group's background faint.
        radioGroup.getBackground().setAlpha(50);
        RadioButton limit = rootView.findViewById(R.id.s_rb_price_type2);
        // #99000000 is black at alpha 0x99 (153 of 255), so 市價 reads as dimmed on the light order page.
        limit.setTextColor(Color.parseColor("#99000000"));

        // Without a stock the confirm button stays disabled.
        if (stockItem == null) {
            setConfirmEnabled(false);
        } else {
            setConfirmEnabled(true);
        }

        // When the order hint menu closes, the trade account and its hint are rebuilt; a tap while
        // the menu shows is ignored.
        if(accountInfo.isEnableOrderHint()) {
            actionBarView.findViewById(R.id.iv_order_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(optionMenu != null && optionMenu.isShowing()) {
                        return;
                    }
                    ConfigLoader.hideSoftInput(activity);// Hide InputMethod
                    optionMenu = new OptionMenu(activity);
                    optionMenu.setCancelable(true);
                    optionMenu.show(rootView);
                    optionMenu.setOnDismissListener(new OptionMenu.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            tradeAccount = new TradeAccount(activity, productId);
                            updateOrderHint();
                        }
                    });
                }
            });
        }

        return rootView;
    }

    /**
     * Takes column 1 of each priceTable row for colIndex 1, and column 0 for any other value.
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

    /**
     * initViews puts a restored code back as the code field's tag.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Maps "#9", "#1" and "#5" to the upper limit, lower limit and reference price; other text,
     * and the no-stock case, return the input unchanged.
     */
    protected String mapTagToPrice(String tag) {
        if (stockItem == null) {
            return tag;
        }

        if (tag.equals("")) {
            return tag;
        }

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

    /**
     * Removes the volume field's focus listener and hides the code field's keyboard.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        quantityInput.setOnFocusChangeListener(null);

        if (stockCodeInput != null) {
            ConfigLoader.hideKeyboard(activity, stockCodeInput);
        }
    }

    /**
     * Works out the price tag again from the words in the text, so the tag matches what is shown
     * when the page returns.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Saves the loaded code and the price and volume texts under the keys that onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stockCodeInput != null && stockCodeInput.getTag() != null) {
            outState.putString("IDCODE", stockCodeInput.getTag().toString());
        }
        if (priceInput != null) {
            oldPriceValue = priceInput.getText().toString();
            outState.putString("oldPrice", oldPriceValue);
        }

        if (volumeInput != null) {
            oldVolumeValue = volumeInput.getText().toString();
            outState.putString("oldVol", oldVolumeValue);
        }

    }

    /**
     * A stock load deferred until the page starts is sent here once.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (pendingStockLoad && !TextUtils.isEmpty(pendingStockCode)) {
            requestHandle = PublishTelegram.getInstance().queryStock("S",
                    RequestBuilder.getInstance().encodeQueryDefault(pendingStockCode), this);
            pendingStockLoad = false;
        }
    }

    /**
     * Same mapping as mapTagToPrice, written with else-if.
     */
    protected String mapTagToPriceSafe(String tag) {
        if (stockItem == null) {
            return tag;
        }

        if (tag.equals("")) {
            return tag;
        }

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

    /**
     * Loads with showAlert true, which clears buyPriceSet and inputEnabled.
     */
    public void queryStock2(String companyID) {
        loadStock(companyID, true);
    }

    /**
     * Loads a stock in two steps. A plain code is queried first and, when it is a tradable stock
     * of market 01, 02 or 06, queried again as its ".OD" code with this form as listener. An ".OD"
     * code goes straight to that second query.
     */
    public void loadStock(String stockCode, boolean showAlert) {

        showLoanInfo(null);

        estimateData = null;
        htmlInfoAlt = null;
        // With showAlert these flags become false; without it they keep their values.
        buyPriceSet = !showAlert && buyPriceSet;
        inputEnabled = !showAlert && inputEnabled;
        amountChecked = false;
        setFirstSellVisible(!showAlert && buyPriceSet);
        onLoadingChanged(!showAlert && inputEnabled);

        showProgress(ACCInfo.getString("STOCK_INFO_LOAD"));
        // The push listener is removed until the new stock is subscribed.
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        if (!stockCode.endsWith(".OD")) {
            telegram.queryStock(
                    "S",
                    RequestBuilder.getInstance().encodeQueryDefault(stockCode),
                    new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            resetConfirmState();
                            capFlag = false;
                            dismissProgress();
                            showToast("伺服器回應逾時,請重新確認您設定的股票。");
                        }

                        @Override
                        public void onMessage(TelegramResponse response) {

                            STKItem stock = new STKItem();
                            ParseResult resultCodeReTeleData = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.content));

                            stock = resultCodeReTeleData.items.get(0);
                            // Status "ZZ" and other market types fall through to the error
                            // handling below.
                            if (stock != null && stock.marketType != null && stock.statusCode != null && !stock.statusCode.equals("ZZ")) {
                                boolean isDirectBasicStock = stock.marketType.equals("01") || stock.marketType.equals("02") || stock.marketType.equals("06");
                                if (isDirectBasicStock) {
                                    stockItem = new STKItem();
                                    stockItem = resultCodeReTeleData.items.get(0);
                                    // Rejected when it is a special product or its flags lack bit 0x4000;
                                    // otherwise it is queried again as ".OD"
                                    if (stockItem != null && stockItem.errorMessage == null
                                            && (isSpecialProduct() || (stock.marketFlags != null && (Long.valueOf(stock.marketFlags) & 0x4000L) == 0L))) {
                                        // A rejected stock shows CANT_TRADE through message 19 and
                                        // then clears the form through message 6.
                                        uiHandler3.sendEmptyMessage(19);
                                        dismissProgress();
                                        stockItem = null;
                                        uiHandler3.sendEmptyMessage(6);
                                        return;
                                    }
                                    queryStock2(stockItem.code + ".OD");
                                    return;
                                }
                            }
                            // A stock that reaches here without error text gets
                            // O_STOCK_UNAVAILBLE. An error containing the NO_PRODUCT text opens
                            // the stock search with the typed text and drops the stock; other
                            // errors are shown as alerts.
                            if (stock.errorMessage == null) {
                                showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                                dismissProgress();
                                return;
                            } else if (stock.errorMessage.contains(messageProps.getProperty("NO_PRODUCT", "無此商品"))) {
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
            // lastRequestedCode keeps the ".OD" code that was sent.
            lastRequestedCode = stockCode;

            if (stockCodeInput != null) {
                ConfigLoader.hideKeyboard(activity, stockCodeInput);
            }
        }
    }

    /**
     * Checks the tick and shows ORDER_MASURE_PRICE_ALERT_MSG when the check fails.
     */
    protected boolean checkPriceInRange(CharSequence rangeStr) {
        boolean inRange = isValidTickPrice(rangeStr.toString());
        if (!inRange) {
            showToast(ACCInfo.getStringOrDefault("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return inRange;
    }

    /**
     * Returns true in both cases; a false argument also clears autoRefresh.
     */
    protected boolean clearPendingConfirm(boolean ignoreChange) {
        if (ignoreChange) {
            return true;
        }
        autoRefresh = false;
        return true;
    }

    /**
     * True for a non-empty field tagged "#1", "#5", "#9" or "M".
     */
    protected boolean isTagValid(EditText view) {
        if (view == null || view.getText().toString().isEmpty()) {
            return false;
        }
        return isMarketTypeTag(view.getTag().toString());
    }

    /**
     * A stock has no price limit when both limits are empty, when the upper limit starts with
     * "9999" or "9995" and the lower is "0.01", when both are "0", or when the market is "06".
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

    /**
     * Needs the account's emerging-market state and market "06".
     */
    protected boolean isSpecialProduct() {
        return (stockItem != null && stockItem.marketType != null && accountInfo.getEmState() && stockItem.marketType.equals("06"));
    }

    /**
     * Counts only a shown and checked first-sell box.
     */
    protected boolean isCheckBoxChecked() {
        return firstSellCheckBox != null && firstSellCheckBox.isShown() && firstSellCheckBox.isChecked();
    }

    /**
     * Also refreshes userInfo from the user group.
     */
    protected boolean isAccountTypeTwoOrThree() {
        userInfo = userGroup.getCurrentUser();
        String acctType = userInfo.getAccount().getAccountType();
        return acctType.equals("2") || acctType.equals("3");
    }

    protected boolean shouldSkipCheck() {
        return false;
    }

    /**
     * accountIds[0] has the form "message:okText,okCode;cancelText,cancelCode". OK sends the
     * telegram stored under okCode with a progress dialog, and Cancel resets the confirm state.
     */
    protected void showConfirmDialog(final AccountsObject accountsObject) {
        if (this.accountIds != null) {
            String[] accArr = accountIds[0].split(":");
            String message = accArr[0];
            String[] acc = accArr[1].split(";");
            String[] ok = acc[0].split(",");
            String okText = ok[0];//confirm word
            this.confirmPositiveCode = ok[1];//confirm code
            String[] cancel = acc[1].split(",");
            String cancelText = cancel[0];//cancel word
            this.confirmNegativeCode = cancel[1];//cancel code

            new AlertDialog.Builder(activity)
                    .setTitle("確認訊息")
                    .setMessage(message)
                    .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (accountsObject.hasTelegram(confirmPositiveCode)) {
                                showProgress("委託單送出處理中...");
                                requestHandle = PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(),
                                        accountsObject.getTelegrams().get(confirmPositiveCode), StockOrderForm.this);
                                // The push listener is removed once the telegram is sent.
                                NetworkManager.getInstance().removePushListener(pushListener);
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

    /**
     * True for margin type 3.
     */
    protected boolean isStatusThree() {
        return getMarginType() == 3;
    }

    /**
     * Needs an ETF-limit setting (from the helper or the account), an upper limit starting with
     * "9999" or "9995", a lower limit of "0.01", and market 01 or 02.
     */
    protected boolean isEtfLimitProduct() {
        if (limitChecker.isEtfLimit() || accountInfo.isFirst_ETF_limit) {
            if (stockItem != null && ((stockItem.upperLimit.startsWith("9999") || stockItem.upperLimit.startsWith("9995")) && stockItem.lowerLimit.equals("0.01") && (stockItem.marketType.equals("01") || stockItem.marketType.equals("02")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Limit-down word in green 0xFF006600 with tag "#1"; focus moves to the volume field.
     */
    protected void showLimitDown() {
        priceInput.setText("跌停");
        volumeInput.requestFocus();
        priceInput.setTextColor(0xFF006600);
        priceInput.setTag("#1");
        showEtfLimitWarning();
    }

    // ---- the form's own state and steps (the members its pieces name) ----

    protected boolean needsRefresh, loanVisible, priceFormatEnabled, firstSellLocked, paused, pendingLoad;
    /**
     * Per-order flags: orderConfirmed after the OK tap, signFailed after a failed signature,
     * processing while onConfirmClick works, and verifying during the password or verify step.
     */
    protected boolean stockServerReady, quoteServerReady, orderConfirmed, signFailed, tradeMode, bestFiveSwitchSide;
    protected boolean isCountingDown, processing, verifying, isNewOrder, enableBestFive, isSwitchedAccount;
    protected boolean hasSavedState, hasRestored, viewCreated, pendingStockLoad;
    protected String pendingStockCode = "", lastInputText = "", tradeSource = "", savedStockId = "", savedQuantity = "";
    protected String savedPrice = "", idCode = "", savedIdCode = "", savedVolume = "", oldPriceValue = "", oldVolumeValue = "";
    protected String lastRequestedCode = "";
    /** 1 buy, 2 sell, 0 none. */
    protected int tradeSide;
    /**
     * Values returned by the last sends: telegramId for the order, telegramSerial for margin and
     * stock queries, requestHandle for loads. tickType picks the fallback tick row.
     */
    protected int telegramId, telegramSerial, requestHandle, retryCount, tickType;
    /**
     * Row limit passed to the price list adapter.
     */
    protected int priceRowLimit = 2;
    /** The best five's tap options (option 2: a tap takes the price, click mode 3 also the side). */
    protected com.drateto.securities.object.OrderSetting bestFiveSetting = new com.drateto.securities.object.OrderSetting();
    /** An offset order's data (kind, unit limit, units): the quantity it brings is kept. */
    protected String[] offsetData;
    /**
     * afterOrderAlertView is the confirmation view set by onConfirmClick; infoView is the root
     * view.
     */
    protected View afterOrderAlertView, infoView;
    protected TextView loanText;
    /**
     * Bound to the same field as quantityInput in bindViews.
     */
    protected EditText volumeInput;

    /**
     * The price field, ET_Price.
     */
    protected View getPriceView() {
        return rootView.findViewById(ViewIds.ET_Price);
    }

    /** The price field shows the price the trade data was built with. */
    protected void afterBuildInfo(TradeInfo info, View priceView) {
        if (info != null && priceView instanceof EditText && !TextUtils.isEmpty(info.getPrice())) {
            ((EditText) priceView).setText(info.getPrice());
        }
    }

    /**
     * A message dialog with one button.
     */
    protected void showMessageDialog(String title, String message, String button) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    /** The order's answer: its message (or the done text) is shown; a failed answer resets the confirm state. */
    protected void handleAccountResult(AccountsObject result, boolean reset) {
        // A null answer or an empty message shows O_DONE.
        String message = result == null ? null : result.getMessage();
        showToast(TextUtils.isEmpty(message) ? ACCInfo.getStringOrDefault("O_DONE", "委託已送出") : message);
        if (reset) {
            resetConfirmState();
        }
    }

    /** The hint of the price field goes once a side is chosen. */
    protected void clearPlaceholder() {
        if (priceInput != null) {
            priceInput.setHint("");
        }
    }

    /**
     * Empties the price and tags it as typed.
     */
    protected void clearPriceField() {
        if (priceInput != null) {
            priceInput.setText("");
            priceInput.setTag("M1");
        }
    }

    /**
     * Side 0 and no first sell.
     */
    protected void resetOrderOptions() {
        tradeSide = 0;
        firstSellFlag = false;
    }

    /**
     * True only when the order was confirmed and no signature failed.
     */
    protected boolean canContinueOrder() {
        return orderConfirmed && !signFailed;
    }

    /** The order screen's tick rows. */
    protected void applyQuoteRows(ArrayList<String[]> rows) {
        if (rows != null) {
            updateTicks(rows);
        }
    }

    /** The inputs take the loaded stock: its id (the code field's tag, as BaseTrade.showStockInfo keeps it), its name, and (refresh) its price. */
    protected void bindStockItem(boolean refresh) {
        // Without a stock nothing changes; the price is only filled when the field is empty.
        if (stockItem == null) {
            return;
        }
        if (stockCodeInput != null) {
            stockCodeInput.setTag(stockItem.code);
        }
        if (stockNameText != null) {
            stockNameText.setText(stockItem.name);
        }
        if (refresh && priceInput != null && TextUtils.isEmpty(priceInput.getText().toString())) {
            setDefaultPrice(priceInput, stockItem);
        }
    }

    /** Market price tags: "#1", "#3", "#5", "#9" and "M" carry no number. */
    protected boolean isMarketPriceType(String price) {
        // Anything starting with "#" counts, so "#3" is included.
        return price != null && (price.startsWith("#") || price.equals("M") || isMarketTypeTag(price));
    }

    /** The margin and loan text of the stock's estimate table. */
    protected void updateFromTable(Hashtable<String, String> table, boolean alternate, String simple) {
        // alternate reads "loanStringAlt", otherwise "loanString"; a missing entry falls back to
        // simple.
        String text = table == null ? null : table.get(alternate ? "loanStringAlt" : "loanString");
        showLoanInfo(text != null ? text : simple);
    }

    protected void refreshOrderView() {
        rootView.postInvalidate();
    }

    /** The stock code field takes the page's own keyboard when it asks for no system keyboard. */
    protected boolean useCustomKeyboard() {
        // The TYPE_NULL input type means no system keyboard.
        return stockCodeInput != null && stockCodeInput.getInputType() == android.text.InputType.TYPE_NULL;
    }

    /** The stock code follows the input rule (KEY_IN_RULE4 / INPUT_RULE4 of the messages). */
    protected boolean isRuleValid() {
        return ((IFunction) activity).verifyToken(stockCodeInput.getText().toString().trim(),
                messageProps.getProperty("KEY_IN_RULE4"), messageProps.getProperty("INPUT_RULE4"));
    }

    /** Whether the time now (HHmm) is at or after start and before end. */
    protected boolean isWithinTradingWindow(String start, String end) {
        // A fixed-width HHmm string compares like a time: "1329" is inside 0900–1330 and "1330" is
        // not.
        String now = util.DateUtil.now("HHmm");
        return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
    }

    /** A stock and a quantity are needed before an order is prepared. */
    protected boolean canStartOrder() {
        // A blank quantity stops with O_NO_VOLUME.
        if (TextUtils.isEmpty(quantityInput.getText().toString().trim())) {
            showToast(ACCInfo.getStringOrDefault("O_NO_VOLUME", "請輸入數量"));
            return false;
        }
        return true;
    }

    /** The trade data of the form: stock, side, price (the price tag's value) and quantity. */
    protected TradeInfo buildTradeInfo(View view) {
        // Example: tag "#9" gives price "0" and price text stockItem.upperLimit, while tag "M1"
        // sends the typed text as both. The sell radio sets side "S"; otherwise the side is "B".
        TradeInfo info = new TradeInfo();
        info.setStockId(stockItem.code);
        tradeSide = ((RadioButton) view.findViewById(ViewIds.s_rb_sell)).isChecked() ? 2 : 1;
        info.setSide(tradeSide == 2 ? "S" : "B");
        EditText price = view.findViewById(ViewIds.ET_Price);
        String tag = price.getTag() == null ? "M1" : price.getTag().toString();
        info.setPrice(tag.equals("M1") ? price.getText().toString().trim() : "0");
        info.setPriceText(tag.equals("M1") ? price.getText().toString().trim() : mapTagToPriceSafe(tag));
        info.setVolume(quantityInput.getText().toString().trim());
        return info;
    }

    /**
     * Shows the account on the confirmation view.
     */
    protected void prepareConfirmView(View view) {
        showAccount(view);
    }

    /** The confirm text, the side's line in the side's colour. */
    protected SpannableStringBuilder formatConfirmText(String text) {
        // Only one of the two labels is in the text, so the larger index is the one found; -1
        // means neither and no colour is set. A sell uses the sell colour and a buy red.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = Math.max(text.indexOf("買價："), text.indexOf("賣價："));
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(tradeSide == 2 ? TradeUtility.getSellColor() : Color.RED), start,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** A certificate is needed first: the certificate check of the account. */
    protected void requestCertification() {
        // Confirms when the certificate check passes; otherwise releases verifying and the confirm
        // state.
        if (checkCertificate()) {
            onConfirm();
        } else {
            verifying = false;
            resetConfirmState();
        }
    }

    /** The verify code of an order (TPParameters' verify type): the order is confirmed once the code shown is typed. */
    protected void showVerifyDialog() {
        // A random code from 1000 to 9999 is the title; the order confirms only when the same
        // digits are typed.
        final String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
        final EditText input = new EditText(activity);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity).setTitle(code).setView(input)
                .setPositiveButton(ACCInfo.getStringOrDefault("ORDER_OK", "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifying = false;
                        if (code.equals(input.getText().toString().trim())) {
                            onConfirm();
                        } else {
                            showToast(ACCInfo.getStringOrDefault("CAPTCHA_ERROR", "驗證碼錯誤"));
                            resetConfirmState();
                        }
                    }
                }).setNegativeButton(ACCInfo.getStringOrDefault("CANCEL", "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifying = false;
                        resetConfirmState();
                    }
                }).show();
    }

    /** The cost explanation; its button (remember) stops it opening with every view. */
    protected void showCostExplanationDialog(String title, String message, String button, final boolean fromUser) {
        // Only the automatic opening (fromUser false) stores KNOW_AFTER; opening it from the info
        // icon does not.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!fromUser) {
                            PreferenceStore store = new PreferenceStore(activity);
                            store.load();
                            store.putBoolean("KNOW_AFTER", true);
                        }
                    }
                }).show();
    }

    /**
     * volumeInput and quantityInput point at the same field, and infoView at the root view.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        stockCodeInput = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        volumeInput = quantityInput;
        infoView = rootView;
    }

    /**
     * An idCode from saved state becomes the code field's tag.
     */
    protected void initViews() {
        if (stockCodeInput != null && !TextUtils.isEmpty(idCode)) {
            stockCodeInput.setTag(idCode);
        }
    }

    /** A request timed out on its server: the order state is released. */
    @Override
    public void onNotify(String host, String message) {
        // Clears processing and the confirm state and closes the progress.
        processing = false;
        resetConfirmState();
        dismissProgress();
    }
}
