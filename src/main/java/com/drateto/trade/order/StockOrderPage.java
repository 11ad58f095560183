package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.app.Dialog;
import android.content.Intent;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import app.net.StatusListener;
import app.resource.ColorResources;
import app.resource.ViewIds;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import app.resource.LayoutResources;
import app.resource.StringResources;
import app.ui.DialogHelper;

import codec.ByteConverter;
import helper.TradeRecordUtils;
import launcher.FunctionLauncher;
import parse.ParseResult;
import quote.QuoteHelper;
import helper.CodecHelper;
import sign.SignDataBuilder;
import skin.ColorKeys;
import support.CertificateChecker;
import toast.DialogUtil;
import util.DebugConfig;
import storage.FileStore;
import util.NetworkUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter2;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderSignData;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.SignRequest;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.TradeState;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.CaApplyLoginTask;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DateUtility;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoWebView;
import java.util.ArrayList;
import java.util.Hashtable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 * 下單頁面，判斷使用零股下單還是整股下單
 * 現股委託下單頁面
 * Stock Order Trade
 * 個股下單頁面
 * Stock order page. It takes the stock code, price, side and quantity, validates them, and sends
 * the confirmation through the password or certificate flow the account settings select.
 * Stock order entry page. It binds the code, price, volume and order-type inputs, picks the first
 * buy/sell side from the account, and queries a stock once its code is committed.
 **/
public class StockOrderPage extends BaseTrade implements StatusListener, OrderWidgetListener {
    protected TextView priceText;
    protected TextView commentText;
    protected ImageView leftIcon;
    protected ImageView changeButton;
    protected CustomGetPriceSpinner priceSpinner;
    protected ViewGroup containerLayout;
    protected String[] hintList;
    protected String[] confirmMessages;
    protected String accountNo;
    protected String accountName;
    protected DratetoCheckBox agreeCheckBox;
    protected boolean fixedUnitMode;
    protected Hashtable<String, String> codeMap;
    protected TextView loanText2;
    protected String noticeText;
    protected StockEditText stockInput;
    protected RadioGroup orderTypeGroup;
    protected DratetoCheckBox firstSellCheckBox;
    protected LinearLayout errorLayout;
    protected TextView errorText;
    protected Double bearishRate;
    protected Double financeRate;
    protected String etfLimitCount;
    protected boolean warningShown;
    protected QuoteHelper helper;
    protected View.OnFocusChangeListener focusListener;
    protected Hashtable<String, String> costData;
    protected Hashtable<String, String> extraParams;
    protected boolean confirmFlag = false;
    protected String stockCode = "";
    protected boolean confirmed = false;
    protected String[] choices = null;
    protected boolean firstSellChecked = false;
    protected boolean flagQ = false;
    protected boolean inWarnList = false;
    protected boolean isQueryPending = false;
    protected boolean editorActionDone = false;
    protected boolean otherChecked = false;
    public boolean isReadOnlyMode = false;
    protected boolean alertShown = false;
    protected boolean financeStopped = false;
    final int orderType;
    protected boolean bearishStopped;
    protected String secCode;
    protected boolean busy;
    protected boolean canOrder;
    protected boolean firstSellChecked2;
    protected boolean autoPrice;
    protected boolean dataLoaded2;
    protected boolean nowBuyEnabled;
    protected boolean needsRefresh;
    protected boolean cachedFlag;
    protected int pageIndex;
    private String cachedKey;
    private String lastPriceText;
    protected boolean hasIntradayOddLot;
    /**
     * 0：整股報價
     * 1：零股報價
     **/
    protected int intradayState;
    /**
     * 漲停按鈕
     **/
    private View.OnClickListener buttonClickListener;
    /**
     * 跌停按鈕
     **/
    private View.OnClickListener cancelClick2;
    protected SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so this page
     * must be created on the main thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler4;
    protected boolean viewsInitialized;
    /**
     * 買賣別切換
     **/
    protected RadioGroup.OnCheckedChangeListener bsCheckListener;
    /**
     * 付款方式切換
     **/
    protected RadioGroup.OnCheckedChangeListener payChangeListener;
    /**
     * 交易類別（整股/零股/盤後）切換
     **/
    protected RadioGroup.OnCheckedChangeListener bsCheckListener2;
    /**
     * 價格重設為成交價
     **/
    protected View.OnClickListener codeClearListener;
    protected View.OnClickListener secClickListener;
    protected Double storedValue;
    protected int queryStatus;
    protected SeekBar.OnSeekBarChangeListener priceSeekListener;
    protected View.OnClickListener clickListener;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;
    protected boolean isPriceLocked = false;
    protected RadioGroup.OnCheckedChangeListener payTypeListener;
    protected ViewGroup extraLayout;
    protected DratetoCheckBox optionCheckBox;
    protected Hashtable<String, String> extraInfo;
    protected Double lastPrice;
    protected boolean keepPayType;
    protected boolean isMarginMode;
    /** Fields the page's handlers set and read. */
    protected boolean pendingRefresh;
    protected boolean loanVisible;
    protected boolean suspended;
    protected boolean needReload;
    /** The stock and price servers answered; the page queries the stock once both are up. */
    protected boolean stockServerReady;
    protected boolean priceServerReady;
    protected boolean firstSellEnabled;
    protected boolean presetStock;
    protected boolean confirming;
    /** The order may be sent; cleared when signing it fails (signFailed). */
    protected boolean sendReady = true;
    protected boolean signFailed;
    protected boolean showExtraTicks;
    protected boolean canTrade;
    protected boolean result = true;
    protected boolean oddLotQuote;
    protected boolean isPageReady;
    protected boolean tpLoggedIn;
    protected boolean isRequesting;
    protected boolean orderInProgress;
    protected boolean isSpecialAccount;
    protected boolean hasCreated;
    protected boolean forceReload;
    protected boolean isNewRequest;
    protected boolean isRestored;
    protected boolean isSpecialLayout;
    protected boolean pendingQuery;
    protected boolean hasTradeAccount;
    /** The quantity of the position a day-trade offset order came with (read-only mode). */
    protected String offsetLimit;
    /** 0 limit price, 1 and 2 the other price kinds of the price field. */
    protected int priceMode;
    protected int tickType;
    protected int pageSize;
    protected int queryTag;
    protected int telegramId;
    protected int requestHandle;
    protected int requestId;
    protected String lastMessage = "";
    protected String pageCode = "";
    protected String securityId = "";
    protected String idCode = "";
    protected String lastIdCode = "";
    protected String oldPrice;
    protected String oldVolume;
    protected String savedPrice;
    protected String savedVolume;
    protected String pendingStockId;
    protected String accountKey;
    protected String orderSource;
    protected TextView loanText;
    protected View dataView;
    protected View tradeView;
    protected View priceView;
    protected ImageView guideIcon;
    protected boolean isShortMode;
    protected RadioGroup.OnCheckedChangeListener buySellListener;
    protected QuoteHelper quoteHelper;
    protected String[] extraFields = null;
    protected boolean isSimpleMode = false;
    public boolean isFromQuote = false;
    protected Hashtable<String, String> hashtableNoticeCode;
    protected RadioGroup srg_type;
    protected DratetoCheckBox CB_Confirm;
    protected TextView tvErrorMsg;
    protected Hashtable<String, String> costParametersHashtablee;
    protected Hashtable<String, String> responseParameters;
    protected boolean isAsk = false;
    protected String[] favoriteList = null;
    protected boolean requestWarnList = false;
    final int pageMode;
    protected boolean acceptAgree;
    protected boolean financingAvailable;
    protected boolean shortAvailable;
    protected boolean noIntraday;
	protected boolean hasQuote = false;
	protected boolean currencyShown = false;
	protected String cacertBirthday;
	protected boolean hasAlert;
  protected boolean isShow = false;
  protected boolean isStage2;
  protected boolean isFirstCheck;
  protected int buyFirstCheckCount;
    protected RadioGroup prodTypeGroup;
    protected boolean confirmChecked = false;
    protected Hashtable<String, String> headerData;
    protected Double rate;

    /**
     * All listeners are built here but read rootView, stockItem and the other views only when they
     * fire. Those views must exist before any listener is attached.
     */
    public StockOrderPage() {
        orderType = 100;
        pageMode = orderType;
        bearishStopped = false;
        secCode = "";
        busy = false;
        canOrder = false;
        firstSellChecked2 = false;
        autoPrice = false;
        dataLoaded2 = false;
        nowBuyEnabled = true;
        needsRefresh = false;
        cachedFlag = false;
        pageIndex = -1;
        cachedKey = "";
        lastPriceText = "";
        hasIntradayOddLot = false;
        intradayState = 0;
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLimitUpPrice();
                // The price text is set first, then the seek bar is moved to match it.
                priceSeekBar.toLimitUp();    //漲停要更改seekbar
                updateLimitPrice(true);
            }
        };
        cancelClick2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLimitDownPrice();
                priceSeekBar.toLimitDown();  //跌停要更改seekbar
                updateLimitPrice(false);
            }
        };
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // React only to drags. Programmatic moves such as toLimitUp/toLimitDown would
                // otherwise overwrite the price that the button has just set.
                if (fromUser) {
                    priceSeekBar.updatePriceText((EditText) rootView.findViewById(ViewIds.ET_Price));
                    rootView.findViewById(ViewIds.ET_Price).setTag("M1");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // When the drag ends, snap the seek bar back to whatever the price field now
                // holds.
                priceSeekBar.syncPrice(priceInput.getText().toString());
            }
        };
        uiHandler4 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the page is destroyed are dropped, so no view is
                // touched after teardown.
                if (viewDestroyed) {
                    return;
                }

                switch (msg.what) {
                    case 2:
                        setFirstSellVisible(false);
                        onPriceTypeChanged(false);
                        if (hasIntradayOddLot) {
                            resetPriceAdapter();
                            if (handleSpecialTradeType()) {
                                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
                            }
                        }
                        // 依零股/整股切換報價列表
                        if (oddLotMode) {
                            ((TextView) rootView.findViewById(ViewIds.priceViewTitle)).setText("零股");
                            priceAdapter.setOddLot(true);
                            onTickList(stockItem.oddLotTickList);
                        } else {
                            ((TextView) rootView.findViewById(ViewIds.priceViewTitle)).setText("整股");
                            priceAdapter.setOddLot(false);
                            onTickList(stockItem.tickList);
                        }
                        updateStockView();
                        // Clear the flag before filling fields, so the refill runs once per stock
                        // load.
                        if (pendingRefresh) {
                            pendingRefresh = false;
                            fillOrderFields();
                        }
                        refreshMenu();
                        updateUnitAndQuantity();
                        subscribeQuote();
                        if (loanVisible)
                            setLoanVisible(true, "");
                        // Queued rather than called directly, so the status dialog opens after
                        // this whole reload has finished.
                        uiHandler4.sendEmptyMessage(13);
                        if (!TextUtils.isEmpty(pendingPriceText)) {
                            applyPendingPrice();
                        }
                        // After a stock reload, apply the borrow-means-sell rule again in case buy
                        // is still checked.
                        if (accountInfo.isOpenBorrowSecurities() && ((RadioButton) rootView.findViewById(ViewIds.RB_Borrow)).isChecked()) {
                            ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                        }
                        onAccountChanged();
                        // handleSpecialTradeType is evaluated again here, after the trade-type
                        // group may have been reset to normal above.
                        onSubmitHook(handleSpecialTradeType());
                        break;

                    case 0:
                        updateBestFive();
                        break;

                    case 99:
                        onTickList((ArrayList) msg.obj);
                        break;

                    case 1:
                        showSimpleInfo();
                        break;

                    case 4:
                        showMarginAllocation();
                        break;

                    case 3:
                        showConfirmDialog((AccountsObject) msg.obj);
                        break;

                    case 5:
                        showOrderResultDialog((String) msg.obj);
                        break;

                    case 16:
                        String msgString = (String) msg.obj;
                        FunctionLauncher.showMessage(function, msgString);
                        break;

                    case 6:
                        // Clears the form and confirm state, and marks the data as not loaded, so
                        // the next load starts from scratch.
                        clearForm();
                        resetConfirmState();
                        dataLoaded2 = false;
                        break;

                    case 7:
                        ((IFunction) activity).addItem(new ItemSelectListener() {
                            @Override
                            public boolean filter(STKItem stock, StockFilter2 stockFilter, int type) {
                                return false;
                            }

                            @Override
                            public void onSelected(STKItem stock, int type) {
                                // An automatic order refresh happens only when unit settings allow
                                // it and no refresh is already pending.
                                if (useTradeAccount && tradeAccount.isAutoRefresh()) {
                                    if (!pendingRefresh)
                                        refreshOrder();
                                }
                                loadStock(stock.code);
                            }
                        }, (String) msg.obj, 1);
                        break;

                    case 10:
                        showSimpleData();
                        break;

                    case 12:
                        submitOrder("0");
                        break;

                    case 13:
                        showStockStatusDialog();
                        break;

                    case 8:
                        showOrderInfo(true);
                        break;

                    case 14:
                        showNotice();
                        break;

                    case 15:
                        NetworkUtils.showMessage(activity);
                        break;

                    case 18:
                        TradeInfo tradeInfo = (TradeInfo) msg.obj;
                        View priceView = getPriceView();
                        onTradeInfoViewReady(tradeInfo, priceView);
                        break;

                    case 17:
                        onDataLoaded(msg.obj);
                        break;

                    case 19:
                        AccountsObject accInfo = (AccountsObject) msg.obj;
                        showHtmlDialog(accInfo);
                        handleAccountsResult(accInfo, false);
                        refreshOrPrompt();
                        break;
                }
            }
        };
        // The page's handler under the name the quote updates and the estimate pages post to.
        uiHandler = uiHandler4;
        viewsInitialized = false;
        bsCheckListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 使用融券時只能賣出
                if (accountInfo.isOpenBorrowSecurities() && ((RadioButton) rootView.findViewById(ViewIds.RB_Borrow)).isChecked() && checkedId == ViewIds.s_rb_buy) {
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                    return;
                }

                if (stockInput != null) {
                    stockInput.clearFocus();
                }
                // Changing side discards the first-sell, flagQ and auto-price states chosen for
                // the previous side.
                firstSellChecked = false;
                flagQ = false;
                autoPrice = false;
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xFFA3AEB2);
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xFFA3AEB2);
                if (checkedId == ViewIds.s_rb_buy) {
                    // The id can arrive while the button is already unchecked. In that case the
                    // page falls back to the neutral background.
                    if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundBuy));
                        if (priceSeekBar != null) {
                            priceSeekBar.setTradeSide(1, pageBackgroundBuy);
                        }
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xFFFFFFFF);
                    } else {
                        if (priceSeekBar != null) {
                            priceSeekBar.setTradeSide(0, pageBackgroundNone);
                        }
                        rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundNone));
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xFFA3AEB2);
                    }
                    onLayoutReady();
                    setFirstSellVisible(false);
                    onPreviewCleared();
                } else if (checkedId == ViewIds.s_rb_sell) {
                    if (((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
                        rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundSell));
                        if (priceSeekBar != null) {
                            priceSeekBar.setTradeSide(2, pageBackgroundSell);
                        }
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xFFFFFFFF);
                    } else {
                        if (priceSeekBar != null) {
                            priceSeekBar.setTradeSide(0, pageBackgroundNone);
                        }
                        rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundNone));
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xFFA3AEB2);
                    }
                    onLayoutReady();
                    onPriceTypeChanged(false);
                    onPreviewCleared();
                } else if (checkedId == -1) {
                    if (priceSeekBar != null) {
                        priceSeekBar.setTradeSide(0, pageBackgroundNone);
                    }
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
                    rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundNone));
                    setFirstSellVisible(false);
                    onPriceTypeChanged(false);
                    onToggleHook(false);
                }
                onOrderInfoUpdated();
                isClosing();
            }
        };
        payChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (stockInput != null) {
                    stockInput.clearFocus();
                }
                if (checkedId == ViewIds.RB_PayAll) {
                    // The loan hint is skipped for pay type 2 and while a query is still pending.
                    if (tpParameters.getCreditMode() != 2) {
                        if (!isQueryPending)
                            showLoanHint(null);
                    }
                    // No cost data yet and a query pending. With error display on, check type 1
                    // submits once until confirmed. Otherwise only the hint is shown.
                    if (costData == null && isQueryPending) {
                        boolean isShowError = UserGroup.getInstance().getCurrentUser().getConfig().isShowError();
                        if (isShowError) {
                            if (tpParameters.getCheckMode() == 1 && !confirmFlag) {
                                submitOrder("0");
                            }
                        } else {
                            showLoanHint(null);
                        }
                    }
                    if (loanVisible)
                        setLoanVisible(true, "");

                    if (shouldShowStockMsg()) {
                        uiHandler4.sendEmptyMessage(1);
                    }
                } else if (checkedId == ViewIds.RB_PayLoan || checkedId == ViewIds.RB_PayTicket) {
                    checkTradeAvailability();
                } else if (checkedId == ViewIds.RB_Borrow) {
                    selectSellMode();
                } else {
                    showLoanHint(null);
                    if (loanText != null) {
                        loanText.setVisibility(View.GONE);
                    }
                }

                // 融券時不可選擇零股
                if (accountInfo.isOpenBorrowSecurities()) {
                    if (checkedId == ViewIds.RB_Borrow) {
                        ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).setVisibility(View.GONE);
                        if (hasIntradayOddLot) {
                            ((RadioButton) rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setVisibility(View.GONE);
                        }
                    } else {
                        ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).setVisibility(View.VISIBLE);
                        if (hasIntradayOddLot) {
                            ((RadioButton) rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setVisibility(View.VISIBLE);
                        }
                    }
                }
                onLayoutReady();
                onPreviewCleared();
                onOrderInfoUpdated();
                isClosing();
            }
        };
        bsCheckListener2 = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (stockInput != null) {
                    stockInput.clearFocus();
                }
                // With no stock loaded, only the price step buttons are re-enabled and the rest of
                // the switch is skipped.
                if (stockItem == null) {
                    (rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                    (rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                    return;
                }
                if (fixedUnitMode) {
                    // In fixed-unit mode every choice other than share or intraday odd-lot counts
                    // as whole-lot. Quantity resets to the configured lot quantity, or "1" when
                    // there is none.
                    if (checkedId != ViewIds.RB_Share && (!hasIntradayOddLot || checkedId != ViewIds.RB_Intraday_Odd_lot)) {
                        if (useTradeAccount) {
                            quantityInput.setText(tradeAccount.getLotQuantity());
                        } else {
                            quantityInput.setText("1");
                        }
                        if (stockItem != null) {
                            // Products of type GD show their unit size in 台錢, and all others in 股.
                            if ((stockItem.productType).toUpperCase().equals("GD")) {
                                priceText.setText("1單位");
                                commentText.setText(stockItem.unitSize + "台錢");
                            } else {
                                priceText.setText("1單位");
                                commentText.setText(stockItem.unitSize + "股");
                            }
                        }
                    } else {
                        if (useTradeAccount) {
                            if (tradeAccount.getOddLotQuantity().length() == 0) {
                                quantityInput.setText("");
                            } else {
                                // Caps the configured odd-lot quantity below one lot. With
                                // unitSize "1000", a configured 1500 becomes 999 and 200 stays
                                // 200. Integer.parseInt throws if either string is not a plain
                                // integer.
                                int unit = Integer.parseInt(tradeAccount.getOddLotQuantity());
                                if (unit < Integer.parseInt(stockItem.unitSize))
                                    quantityInput.setText(tradeAccount.getOddLotQuantity());
                                else if (unit >= Integer.parseInt(stockItem.unitSize)) {
                                    // 零股數量上限為一單位減一
                                    int count = (Integer.parseInt(stockItem.unitSize)) - 1;
                                    quantityInput.setText(String.valueOf(count));
                                }
                            }
                        } else {
                            quantityInput.setText("1");
                        }
                        priceText.setText("單位:股");
                        commentText.setText("上限" + (Integer.parseInt(stockItem.unitSize) - 1));
                    }
                    // In fixed-unit mode the price spinner stays disabled whatever type is chosen.
                    if (priceSpinner != null) {
                        priceSpinner.setEnabled(false);
                    }
                } else {
                    if (accountInfo.isPriceSpinnerEnabled()) {
                        // Each trade-type switch resets the price spinner to its first entry.
                        priceSpinner.setSelection(0);
                        if (checkedId == ViewIds.RB_Share || checkedId == ViewIds.RB_After || (hasIntradayOddLot && checkedId == ViewIds.RB_Intraday_Odd_lot)) {
                            setPriceType2Enabled(true);
                        }
                    }

                    // Odd-lot orders are cash only. Full payment is forced, and loan and ticket
                    // are disabled until a whole-lot type is chosen again.
                    if (checkedId == ViewIds.RB_Share || (hasIntradayOddLot && checkedId == ViewIds.RB_Intraday_Odd_lot)) {
                        ((LinearLayout) rootView.findViewById(ViewIds.so_layout_trade)).setVisibility(View.GONE);
                        ((LinearLayout) rootView.findViewById(ViewIds.layout_condition)).setVisibility(View.GONE);
                        ((TextView) rootView.findViewById(ViewIds.TV_Loan)).setVisibility(View.GONE);
                        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);//背景变透明
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
                        rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                        rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                        ((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);

                        if (useTradeAccount && stockItem != null) {
                            if (tradeAccount.getOddLotQuantity().length() == 0) {
                                quantityInput.setText("");
                            } else {
                                // Same cap as the fixed-unit branch. With unitSize "1000", a
                                // configured quantity of 1000 or more is shown as 999.
                                int unit = Integer.parseInt(tradeAccount.getOddLotQuantity());
                                if (unit < Integer.parseInt(stockItem.unitSize))
                                    quantityInput.setText(tradeAccount.getOddLotQuantity());
                                else if (unit >= Integer.parseInt(stockItem.unitSize)) {
                                    // 零股數量上限為一單位減一
                                    int count = (Integer.parseInt(stockItem.unitSize)) - 1;
                                    quantityInput.setText(String.valueOf(count));
                                }
                            }
                        } else {
                            quantityInput.setText("1");
                        }
                        priceText.setText("單位:股");
                        commentText.setText("上限" + (Integer.parseInt(stockItem.unitSize) - 1));
                    } else {
                        ((LinearLayout) rootView.findViewById(ViewIds.so_layout_trade)).setVisibility(View.VISIBLE);
                        ((LinearLayout) rootView.findViewById(ViewIds.layout_condition)).setVisibility(View.VISIBLE);
                        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);//背景恢复不透明
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(getResources().getColorStateList(ColorResources.segment_radio_text));
                        // Leaving odd-lot restores the info button and loan/ticket payment that
                        // the odd-lot branch turned off.
                        setInfoButtonVisible(true);
                        rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
                        rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);

                        if (useTradeAccount) {
                            quantityInput.setText(tradeAccount.getLotQuantity());
                        } else {
                            quantityInput.setText("1");
                        }
                        if (stockItem != null) {
                            if ((stockItem.productType).toUpperCase().equals("GD")) {
                                priceText.setText("1單位");
                                commentText.setText(stockItem.unitSize + "台錢");
                            } else {
                                priceText.setText("1單位");
                                commentText.setText(stockItem.unitSize + "股");
                            }
                        }
                    }
                    // After-hours trading uses a fixed price. The field shows 定價 with tag "#3",
                    // and all price entry, including the seek bar and step buttons, is disabled.
                    if (checkedId == ViewIds.RB_After) { //盘后
                        priceInput.setText("定價");
                        priceInput.setTextColor(Color.WHITE);
                        priceInput.setTag("#3");
                        priceInput.setEnabled(false);
                        if (priceSeekBar != null) {
                            priceSeekBar.reset();
                            priceSeekBar.setEnable(false);
                        }
                        onTradeTypeChanged(true);
                        (rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                        (rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                    } else {
                        (rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                        (rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                        if (useTradeAccount) {
                            if (stockItem != null) {
                                String priceStr;
                                // In intraday odd-lot mode the default price comes from odd-lot
                                // deal/bid/ask prices instead of the whole-lot ones.
                                if (hasIntradayOddLot && oddLotMode) {
                                    priceStr = tradeUtility.getOrderPrice(stockItem.oddLotDealPrice, stockItem.oddLotBuyPrice, stockItem.oddLotSellPrice, stockItem.referencePrice, tradeAccount);
                                } else {
                                    priceStr = tradeUtility.getOrderPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, tradeAccount);
                                }
                                priceInput.setText(PriceFormatter.formatPrice(stockItem.marketType, priceStr));
                            } else {
                                // With unit settings but no stock item, the price is left blank
                                // rather than filled from stale data.
                                priceInput.setText("");
                            }
                        } else {
                            priceInput.setText(PriceFormatter.formatPrice(stockItem.marketType, stockItem.dealPrice));
                        }
                        if (priceSeekBar != null) {
                            priceSeekBar.setEnable(true);
                        }
                        (priceInput).setTextColor(Color.WHITE);
                        (priceInput).setTag("M1");
                        priceInput.setEnabled(true);

                        onTradeTypeChanged(false);
                    }
                    // Placed after the branches above, which may have re-enabled the payment
                    // buttons, so read-only mode always wins.
                    if (isReadOnlyMode) {
                        rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                        rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                        rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                    }
                    // Also runs after the re-enabling above, so for marketType "06" a normal trade
                    // keeps loan, ticket and after-hours disabled.
                    if (checkedId == ViewIds.RB_Normal) {
                        if (stockItem.marketType.equals("06")) {
                            rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                            rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                            rootView.findViewById(ViewIds.RB_After).setEnabled(false);
                        }
                    }

                    onLayoutReady();
                    onPreviewCleared();

                    onOrderInfoUpdated();

                    // Only pages with the price spinner enabled are told the margin type changed.
                    if (accountInfo.isPriceSpinnerEnabled()) {
                        onMarginTypeChanged(checkedId);
                    }

                    if (hasIntradayOddLot) {
                        // 切換整股/零股時重新載入對應報價
                        if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() || ((RadioButton) rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked()) {
                            // Only a change of state reloads the quote. Moving into odd-lot (state
                            // 0 to 1) subscribes to the code with ".OD" appended. Moving back
                            // (state 1 to 0) reloads the plain code. Re-checking the same group
                            // never triggers a second load.
                            if (intradayState == 0) {
                                // Set oddLotMode and intradayState together. Message 2 picks the
                                // odd-lot or whole-lot tick list from oddLotMode, so the two must
                                // not drift apart.
                                oddLotMode = true;
                                intradayState = 1;
                                if (stockItem != null)
                                    loadStock(stockItem.code + ".OD");
                            }
                        } else {
                            if (intradayState == 1) {
                                oddLotMode = false;
                                intradayState = 0;
                                if (stockItem != null)
                                    loadStock(stockItem.code);
                            }
                        }
                    }
                }
            }
        };
        codeClearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockItem == null) {
                    return;
                }
                // An empty deal price clears the field instead of formatting an empty value.
                if (stockItem != null && !TextUtils.isEmpty(stockItem.dealPrice)) {
                    priceInput.setText(PriceFormatter.formatPrice(stockItem.marketType, stockItem.dealPrice));
                } else {
                    priceInput.setText("");
                }
                // After reset the price counts like a manually entered one, and focus moves on to
                // the quantity field.
                priceInput.setTag("M1");
                priceInput.setTextColor(Color.WHITE);
                quantityInput.requestFocus();
            }
        };
        secClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without security options the tap does nothing.
                if (stockItem.secOptions != null) {
                    String[] names = getSecOptionNames(1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ACCInfo.getMessage("MSG_SEC")).setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextView secView = rootView.findViewById(ViewIds.TV_Sec);
                            // Each option row holds the code at index 0, which is kept in secCode,
                            // and the label at index 1, which is shown.
                            String[] option = stockItem.secOptions[which];
                            secCode = option[0];
                            if (secView != null) {
                                secView.setText(option[1]);
                            }
                        }
                    }).show();
                }
            }
        };
    }

    /** 根據股票報價單動態調整限價的最大升降單位內容，避免違反價格單位間隔 **/
    protected String adjustPriceToTick(String price,boolean increase) {
        // The price is stepped in BigDecimal so tick sizes like 0.05 or 0.5 add and subtract
        // exactly. If there is no tick info for this stock and price, the price comes back
        // unchanged.
        TickInfo tickInfo =TickInfoUtil.getInstance().getTickInfo(stockItem.code,stockItem.marketType,stockItem.marketType+stockItem.subType,price,increase);
        if(tickInfo==null){
            return price;
        }

        BigDecimal bd = new BigDecimal(price);
        BigDecimal tickValue = new BigDecimal(tickInfo.tick);
        BigDecimal remainder = bd.remainder(tickValue);
        String reg = "^[0]+(\\.[0]+)?$";
        // The regex accepts "0" as well as "0.0" or "0.00", so an on-tick price counts as zero
        // whichever form stripTrailingZeros leaves. Example: 10.5 with tick 0.5 leaves remainder
        // 0.0, which is on tick.
        boolean isZero = remainder.stripTrailingZeros().toString().matches(reg);


        int adjustMode = priceDirection;
        if(adjustMode==1) {  /** 最大上升單位 **/
            if(tickInfo.reachedUpperBound(price))
                return price;

            // Mode 1 first snaps an off-tick price down to the tick, then adds one tick. Example:
            // 10.2 with tick 0.5 becomes 10.0, then 10.5; 10.5 becomes 11.0. At the upper bound
            // the price is returned as is.
            bd = isZero ? bd : bd.subtract(remainder);
            price = bd.add(tickValue).toPlainString();

        } else if(adjustMode==2) { /** 最小下降單位 **/
            if(tickInfo.reachedLowerBound(price))
                return price;
            // Mode 2 only snaps an off-tick price down to the tick and does not also subtract a
            // tick. An on-tick price drops one full tick, so 10.5 becomes 10.0. At the lower bound
            // the price is returned as is.
            if (!isZero) { /** 若為 10.2 (tickValue=0.5) 時，改為 10 非 10.2 ! **/
                price = bd.subtract(remainder).toPlainString();
            } else {
                price = bd.subtract(tickValue).toPlainString();
            }

        }

        return price;
    }

    private void sendCostExplanation() {
        String body = OrderRequestBuilder.buildCostExplanationLog(userInfo.getUserId(), userInfo.getAccount().getBranchCode(),
                userInfo.getAccount().getAccountNo(), userInfo.getLoginId(), userInfo.getSessionId(),
                AppSettings.buildGroupKey(), AppConfig.appCode, ACCInfo.getString("COST_EXPLANATION"),
                ConfigLoader.getClientInfo(), "1");
        // The request is sent without follow-up: both callbacks are empty, so the reply is
        // ignored.
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), body, new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse response) {
            }
        });
    }

    /**
     * Returns true only when the server time lies strictly between today's sDate and eDate, each
     * given as HHmm. Seconds and milliseconds are zeroed, so the comparison is per minute. With
     * "0900" and "1330", 13:30 itself is outside the window.
     */
    private boolean isWithinTradingWindow(String sDate, String eDate) {
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        Calendar nowTime = Calendar.getInstance();

		long gettime = NetworkManager.getInstance().getTimeOffset();
        //現在時間
		String time = NetworkUtils.formatTime(gettime);
		String year = null,month = null,day = null,hour =null,minute=null;
        // The server time is read as yyyyMMddHHmmss. Calendar months count from zero, hence month
        // - 1.
        if(time.length() == 14) {
            //現在時間
            year = time.substring(0, 4);
            month = time.substring(4, 6);
            day = time.substring(6, 8);
            hour = time.substring(8, 10);
            minute = time.substring(10, 12);
            nowTime.set(Calendar.YEAR, Integer.parseInt(year));
            nowTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            nowTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            nowTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            nowTime.set(Calendar.MINUTE, Integer.parseInt(minute));
            nowTime.set(Calendar.MILLISECOND, 0);
            nowTime.set(Calendar.SECOND, 0);
        }
        //起始時間
        if(sDate.length() == 4) {
            hour = sDate.substring(0, 2);
            minute = sDate.substring(2, 4);
            // Start and end take the year, month and day from the server time, so the window
            // always refers to the server's current day.
            startTime.set(Calendar.YEAR, Integer.parseInt(year));
            startTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            startTime.set(Calendar.MINUTE, Integer.parseInt(minute));
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);
        }
        //結束時間
        if(eDate.length() == 4) {
            hour = eDate.substring(0, 2);
            minute = eDate.substring(2, 4);
            endTime.set(Calendar.YEAR, Integer.parseInt(year));
            endTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            endTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            endTime.set(Calendar.MINUTE, Integer.parseInt(minute));
            endTime.set(Calendar.SECOND, 0);
            endTime.set(Calendar.MILLISECOND, 0);
        }

        return (nowTime.after(startTime)&&nowTime.before(endTime));
	}

    protected void updateSecView() {
        LinearLayout secLayout = rootView.findViewById(ViewIds.Layout_SEC);
        // With security selection enabled, an empty ORDER_EM_SEC picks the first row of the price
        // table. Otherwise the first name containing that text is picked. If no name matches, the
        // shown name stays empty and secCode keeps its previous value.
        if(accountInfo.hasSecSelection()) {
            String name = "";
            if (stockItem.secInfo != null) {
                String[] masterName = getPriceTableColumn(1);
                String[] masterCode = getPriceTableColumn(0);
                String sec = ACCInfo.getString("ORDER_EM_SEC");
                if (sec.length() == 0) {
                    name = masterName[0];
                    secCode = masterCode[0];
                } else {
                    for (int i = 0; i < masterName.length; i++) {
                        if (sec.length() > 0 && masterName[i].contains(sec)) {
                            name = masterName[i];
                            secCode = masterCode[i];
                            break;
                        }
                    }
                }
            }

            if (secLayout != null) {
                secLayout.setVisibility(View.VISIBLE);
                TextView tvSec = rootView.findViewById(ViewIds.TV_Sec);
                if (tvSec != null)
                    tvSec.setText(name);

                Button bSec = rootView.findViewById(ViewIds.But_SelectSEC);
                if (bSec != null) {
                    bSec.setOnClickListener(secClickListener);
                }
            }
        } else {
            if (secLayout != null)
                secLayout.setVisibility(View.GONE);
        }
    }

    public void loadStock(String code) {
        loadStockInfo(code, true);
    }

    protected void showSimpleInfo(Hashtable<String, String> data, boolean bVSS, String simpleTip) {
        // An empty simpleTip falls back to the data's "SIMPLE" entry.
        showLoanHint(TextUtils.isEmpty(simpleTip) ? data.get("SIMPLE") : simpleTip);
        bindHtmlLink(data, bVSS);
    }

    /**
     * port 0 marks a server as ready and port 1 marks a loss. A stock reload waits until both the
     * stock server and the price server ("P") have reported ready.
     */
    @Override
    protected void handleServerInfo(ServerInfo si) {
        PublishTelegram pt = PublishTelegram.getInstance();
        if (si.port == 0) {
            if (!suspended) {
                String ip = pt.resolveSymbolMarket(cachedKey, true);
                if (si.address.equals(ip)) {
                    // A pending reload for cachedKey runs on the UI thread once its own stock
                    // server is back. It resets the order type to normal and the payment to
                    // pay-all before the stock is queried again.
                    if (needReload && !cachedKey.equals("")) {
                        final String reloadKey = cachedKey;
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (actionBar != null)
                                    actionBar.show();
                                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
                                orderTypeGroup.check(ViewIds.RB_PayAll);
                                stockInput.setTag(reloadKey);
                                loadStockInfo(reloadKey, false);
                            }
                        });
                        needReload = false;
                        cachedKey = "";
                    }
                    stockServerReady = true;
                } else if (si.address.equals("P")) {
                    priceServerReady = true;
                    boolean ok = NetworkManager.getInstance().isSocketConnected("S");
                    // The order message is published only when the current stock loaded without an
                    // error and the "S" socket is connected.
                    if (stockItem != null && TextUtils.isEmpty(stockItem.errorMessage) && ok) {
                            publishOrderMessage(stockItem.code);
                    }
                }
                // Both flags are cleared after use, so the next reconnect again needs both servers
                // to report ready.
                if (stockServerReady && priceServerReady) {
                    if (!TextUtils.isEmpty(cachedKey))
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stockInput.setTag(cachedKey);
                                loadStockInfo(cachedKey, false);
                            }
                        });
                    stockServerReady = false;
                    priceServerReady = false;
                }
            }
        } else if (si.port == 1) {
            // Losing either the "S" or the "P" server clears both flags.
            if (si.address.equals("S") || si.address.equals("P")) {
                stockServerReady = false;
                priceServerReady = false;
            }
        }

    }

    protected void clearForm() {
        // The push listener is removed before stockItem is cleared, so push updates stop reaching
        // the listener for a stock that is no longer loaded.
        if(NetworkManager.getInstance().hasPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        stockItem = null;
        stockKeys = null;
        if (tradeTypeIcon != null)
            tradeTypeIcon.setVisibility(View.GONE);

        stockInput.setText("");
        stockInput.setTag("");
        stockNameText.setText("");
        priceText.setText("");
        commentText.setText("");
        priceSpinner.setEnabled(false);
        priceSeekBar.setEnable(true);
        ((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
        clearPrice();
        resetInput();
        restorePayType();
        // Loan and ticket payment are re-enabled only when first-sell is on, the account allows it
        // and no stock was preset. Otherwise they keep their current enabled state.
        if (firstSellEnabled && tradeAccount.canFirstSell() && !presetStock) {
            resetFirstSellUI();
            ((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
            RadioButton payLoanButton = rootView.findViewById(ViewIds.RB_PayLoan);
            payLoanButton.setEnabled(true);

            RadioButton payTicketButton = rootView.findViewById(ViewIds.RB_PayTicket);
            payTicketButton.setEnabled(true);
        }
        setDefaultQuantity();
        showLoanHint(null);
        priceSpinner.setSelection(0);
        rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);
        clearBestFive();
        resetPriceAdapter();
        firstSellChecked = false;
        flagQ = false;
        otherChecked = false;
        setFirstSellVisible(false);
        onPriceTypeChanged(false);
        lastMessage = "";
    }

    /**
     * showPanorama true is a fresh load: it resets the first-sell and flagQ choices. A false value
     * is a reload, which keeps them. Codes ending in ".OD" are handled by an inline listener, and
     * all other codes by this page.
     */
    public void loadStockInfo(String code, boolean showPanorama) {
        showLoanHint(null);
        costData = null;
        extraParams = null;

        firstSellChecked = showPanorama ? false : firstSellChecked;
        flagQ = showPanorama ? false : flagQ;
        otherChecked = false;
        setFirstSellVisible(showPanorama ? false : firstSellChecked);
        onPriceTypeChanged(showPanorama ? false : flagQ);

        showProgress(ACCInfo.getString("STOCK_INFO_LOAD"));
        if(NetworkManager.getInstance().hasPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        if(code.endsWith(".OD")){
            // cachedKey is recorded so that a reconnect in handleServerInfo can query the same code
            // again.
            cachedKey = code;
            PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().encodeQueryDefault(code), new ConnectionListener() {

                @Override
                public void onConnect() {
                }

                @Override
                public void onMessage(TelegramResponse response) {

                    STKItem stk = new STKItem();
                    ParseResult pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            ConfigLoader.decode(response.data));
                    stk = pr.items.get(0);
                    // Only market types 01, 02 and 06 are accepted here, and only when the subtype
                    // is not "ZZ". Anything else goes to the error branch.
                    if(stk!=null && stk.marketType!=null && stk.subType!=null && !stk.subType.equals("ZZ")
                            && (stk.marketType.equals("01") || stk.marketType.equals("02") || stk.marketType.equals("06"))){
                        STKItem sym = new STKItem();
                        STKItem newStkItem = pr.items.get(0);
                        StringUtil.copyStockItem(stockItem,newStkItem);
                    }else{
                        // With no error message, the stock is reported as unavailable and loading
                        // stops.
                        if(stk.errorMessage==null){
                            showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                            dismissProgress();
                            return;
                        }
                        // A "no such product" error sends message 7 with the typed input and drops
                        // the current stockItem.
                        if(stk.errorMessage.contains(messageProps.getProperty("NO_PRODUCT","無此商品")))
                        {
                            Message message = new Message();
                            message.what = 7;
                            message.obj = stockInput.getText().toString();
                            uiHandler4.sendMessage(message);
                            stockItem = null;
                        }
                        else{
                            showAlert(stk.errorMessage);
                        }
                        dismissProgress();
                    }
                    if(stockItem !=null){
                        if(stockItem.notice!=null &&!stockItem.notice.equals("")){
                            showToast(stockItem.notice);
                        }
                    }
                    if(stockItem!=null &&stockItem.errorMessage==null){

                        boolean findProduct = false;
                        if(handleSpecialTradeType()){
                            uiHandler4.sendEmptyMessage(20);
                            findProduct = true;
                        }
                        if(!getMarketTypes().contains(stockItem.marketType)) {
                            showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                            findProduct = true;
                        }
                        if(accountInfo.getOrderStopMarkettype()!=null){
                            String orderStop = stockItem.marketType+stockItem.subType;
                            if(AccountUtils.isOrderStopped(orderStop)){
                                showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                                return;
                            }
                        }
                        if(findProduct)
                            return;
                        canOrder = isStatusThree();
                        uiHandler4.sendEmptyMessage(2);
                        dismissProgress();
                    }
                    if(canOrder && !handleSpecialTradeType()){
                        uiHandler4.sendEmptyMessage(12);
                    }else if((!handleSpecialTradeType() && shouldShowStockMsg())){
                        uiHandler4.sendEmptyMessage(12);
                    }else{
                        if(!canOrder)
                            onOrderInfoUpdated();
                    }


                    // The warning flag follows whether the stock's market type is in the warning
                    // map. A missing map clears the flag.
                    if(stockItem != null && TPParameters.getInstance().getWarningMarketMap()!=null && TPParameters.getInstance().getWarningMarketMap().containsKey(stockItem.marketType)) {
                        inWarnList = true;
                    }else {
                        inWarnList = false;
                    }

                    // The warning query goes out only when GET_STOCK_WARNING is exactly "Y". Its
                    // reply comes back to this page as the listener.
                    if(stockItem != null && configProps.containsKey("GET_STOCK_WARNING") && configProps.getProperty("GET_STOCK_WARNING").equals("Y")) {
                        String sendbody = OrderRequestBuilder.buildStockWarningQuery(userGroup.getUserInfo(), stockItem.code,
                                AppSettings.buildGroupKey(), AppConfig.appCode, ConfigLoader.getClientInfo(), pageCode);
                        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), sendbody, StockOrderPage.this);
                    }
                    editorActionDone = false;
                    // stockCode is the loaded code without its ".OD" suffix, or an empty string
                    // when nothing loaded.
                    if(stockItem != null && stockItem.code != null) {
                        if(stockItem.code.contains(".OD"))
                            stockCode =stockItem.code.replaceAll(".OD","");
                        else
                            stockCode = stockItem.code;
                    } else {
                        stockCode = "";
                    }

                }
            });
        }else{
            // queryTag keeps the tag of the request handled by this page.
            queryTag = PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().encodeQueryDefault(code), this);
            cachedKey = code;
        }
        if(stockInput!=null)
            ConfigLoader.hideKeyboard(activity,stockInput);
    }

    protected void setInfoButtonVisible(boolean visible) {
        ImageView ib_info = rootView.findViewById(ViewIds.ib_info);

        // When not visible, market 06 keeps the button's space (INVISIBLE) and other markets
        // collapse it (GONE). With no stockItem the visibility is left as it is.
        if (visible) {
            ib_info.setVisibility(View.VISIBLE);
        } else if(stockItem!=null) {

            if (stockItem.marketType.equals("06"))
                ib_info.setVisibility(View.INVISIBLE);
            else
                ib_info.setVisibility(View.GONE);
        }
        ib_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cost explanation opens only for the Share order type, or for intraday odd
                // lot when that option exists. Any other order type shows a toast instead.
                if(((RadioButton)rootView.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton)rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked()))
                    showCostDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"), ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"),true);
                else{
                    String messge=activity.getResources().getString(StringResources.orcn_message_context);
                    showToast(messge);
                }
            }
        });
    }

    /**
     * Builds and shows the order confirmation dialog. The last argument to createDialog is true
     * only for the buy side "B".
     */
    protected void showConfirmDialog() {
        notifyDialog = (CustomDialog) DialogUtil.createBuilder(activity)
                .setCustomView(confirmView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getString("ORDER_OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!TextUtils.isEmpty(stockInput.getText().toString().trim()))
                            ((IFunction) activity).saveValues("ORDER_SO", "stk_id", stockInput.getText().toString().trim());
                        stockInput.setOnFocusChangeListener(null);
                        TradeUtility.updateLastActionTime();

                        // A timed-out session resets the confirm state instead of sending. While
                        // confirming is set, further taps are ignored, so one confirmation leads
                        // to at most one submission.
                        if (TradeUtility.isTimeout()) {
                            resetConfirmState();
                            return;
                        } else if (confirming)
                            return;
                        confirming = true;

                        // The password step is chosen in this order: login mode 14 uses the dialog
                        // password, hide-trade mode 1 uses the stored password, a nonzero password
                        // mode uses the TP password dialog, and otherwise the order confirms
                        // directly.
                        if (tradeAccount != null &&
                                tradeAccount.hasLoginMode(14)) {
                            // 開啟對話選單open dialog
                            showPasswordDialog();
                        } else if (TPParameters.getInstance().getHideTradeDialogMode() == 1) {
                            String hideTrade = NetworkUtils.buildKey("HideTradeDialog", userGroup.getUserInfo().getUserId());
                            byte[] encryptData = FileStore.read(activity, hideTrade);

                            // If a HideTradeDialog entry exists for this user, the stored TWPD
                            // data is decoded as the trade password and the prompt is skipped. If
                            // not, the user is asked for the password.
                            if (encryptData != null) {
                                byte[] decryptData = FileStore.read(activity,
                                        NetworkUtils.buildKey("TWPD", userGroup.getUserInfo().getUserId()));

                                tradeInfo.setTradePassword(ByteConverter.decode(decryptData));

                                onConfirm();
                                return;
                            } else {
                                showPasswordDialog();
                            }
                        } else if (TPParameters.getInstance().getPasswordMode() != 0) {
                            showTradePasswordDialog();
                        } else {
                            onConfirm();
                        }
                    }
                })
                .setNegativeButton(messageProps.getProperty("CANCEL",""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmState();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface keyDialog, int keyCode,
                                         KeyEvent event) {
                        // Back resets the confirm state but returns false, so the key still gets
                        // its default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetConfirmState();
                        }
                        return false;
                    }
                })
                .createDialog(true, tradeInfo.getSide().trim().equals("B"));

        notifyDialog.show();
    }

    /**
     * Returns true in both cases. Only the non-pending case clears alertShown.
     */
    protected boolean setPendingFlag(boolean isPending) {
        if (isPending) {
            return true;
        } else {
            alertShown = false;
            return true;
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it. A null message is shown as an empty
     * string.
     */
    protected void showCostDialog(final String title, final String message, String buttonText, boolean isshow) {
        CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(activity);
        dialog.setTitle(title);
        dialog.setMessage(message == null ? "" : message);
        dialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cost-explanation log is sent only for the cost explanation title and only
                // when the account enables that log.
                if (title.equals(ACCInfo.getString("COST_EXPLANATION_TITLE")) && accountInfo.isSendCostExplanationLog()) {
                    sendCostExplanation();
                }
                dialog.dismiss();
            }
        });
        CustomDialog d = (CustomDialog) dialog.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    protected void showOrderResultDialog(String resultString) {
        DebugConfig.log("DOTradeV2::JumpOrder(" + resultString + ")");
        new AlertDialog.Builder(activity).setMessage(resultString).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StockOrderPage.this.refreshOrPrompt();
            }
        }).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountsDetail.queryType = 0;
                AccountsDetail.queryCode = "@W3005";
                FunctionLauncher.getInstance(StockOrderPage.this.function).launch(100121, "@W3005");
            }
        }).show();
    }

    protected void setPriceType2Enabled(boolean enable) {
        if (enable) {
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setEnabled(false);
        } else {
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setEnabled(true);
        }
    }

    protected void handleAccountsResult(AccountsObject accountsObject, boolean isJustInputMsg) {
        if (this.accountInfo.isActivePopMsg()) {
            sendResult(accountsObject);
            return;
        }
        String msg = isJustInputMsg ? accountsObject.getResultMessage() : ACCInfo.getString("O_DONE");
        showToast(msg);
    }

    protected void publishOrderMessage(String command) {
        PublishTelegram.getInstance().pushStockCodes("P", command);
        if (!NetworkManager.getInstance().hasPushListener(this.pushListener)) {
            NetworkManager.getInstance().addPushListener(this.pushListener);
        }
    }

    protected boolean isValidPriceInput(EditText et) {
        if (et == null || et.getText().toString().isEmpty()) {
            return false;
        }
        return isSpecialPriceTag(et.getTag().toString());
    }

    protected void onTradeInfoViewReady(TradeInfo info, View view) {
    }

    protected void submitOrder(String type) {
        requestCreditQuota(type, "");
    }

    protected boolean isSpecialStock() {
        if (this.stockItem == null) {
            return false;
        }
        String min = this.stockItem.limitUpPrice;
        String tick = this.stockItem.limitDownPrice;
        if (TextUtils.isEmpty(min) && TextUtils.isEmpty(tick)) {
            return true;
        }
        if ((min.startsWith("9999") || min.startsWith("9995")) && tick.equals("0.01")) {
            return true;
        }
        if (min.equals("0") && tick.equals("0")) {
            return true;
        }
        if (this.stockItem.marketType.equals("06")) {
            return true;
        }
        return false;
    }

    protected void setupQuickLaunchButtons() {
        if ((this.accountInfo.getTPProdID().equals("KGI") && AppSettings.selectedPage != 100003) || this.accountInfo.getStockOrderButtons()) {
            this.rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            TextView btnDone1 = this.rootView.findViewById(ViewIds.Btn_Account_entrust);
            TextView btnDone2 = this.rootView.findViewById(ViewIds.Btn_Account_deal);
            TextView btnModify = this.rootView.findViewById(ViewIds.Btn_Account_modify);
            btnDone1.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            btnDone2.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            btnModify.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN3", "刪改"));
            btnDone1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionLauncher.getInstance((IFunction) StockOrderPage.this.activity).setCaller(StockOrderPage.this).open("Btn_Account_entrust", "LIST");
                }
            });
            btnDone2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionLauncher.getInstance((IFunction) StockOrderPage.this.activity).setCaller(StockOrderPage.this).open("Btn_Account_deal", "LIST");
                }
            });
            btnModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionLauncher.getInstance((IFunction) StockOrderPage.this.activity).setCaller(StockOrderPage.this).open("Btn_Account_modify", "LIST");
                }
            });
            if (this.accountInfo.isHighlightOrderStockOrderButtons()) {
                btnDone1.setTextColor(-9344);
                btnDone2.setTextColor(-9344);
                btnModify.setTextColor(-9344);
            }
        }
    }

    protected void checkAccountTradable() {
        UserInfo info = this.userGroup.getUserInfo();
        this.userInfo = info;
        if (info == null || !info.getAccountSetting().isCreditTradable()) {
            Toast.makeText(this.activity, "此帳號不可信用交易!", Toast.LENGTH_LONG).show();
            ((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            return;
        }
        requestCreditQuota("2", "");
    }

    protected boolean handleSpecialTradeType() {
        boolean openSpecialTradeType = false;
        if (this.stockItem != null && this.stockItem.marketType != null && this.accountInfo.getEmState()) {
            if (this.stockItem.marketType.equals("06")) {
                openSpecialTradeType = true;
            }
            if (openSpecialTradeType && this.accountInfo.isOpenStockMatching()) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StockOrderPage.this.onPriceText("1");
                    }
                });
            }
        }
        return openSpecialTradeType;
    }

    protected void showEtfLimitMessage() {
        if (isEtfLimitItem()) {
            ACCInfo.getInstance();
            String msg = ACCInfo.getString("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtil.createAlert(this.activity, msg).show();
        }
    }

    /**
     * Fills the certificate fields of the order and signs it when signing is required.
     */
    public void sendOrderRequest() {
        this.sendReady = true;
        this.signFailed = false;
        if (isExtraPage()) {
            return;
        }
        boolean signRequired = this.userInfo.getAccountSetting().isSignRequired();
        if (this.accountInfo.getSignFlag() || signRequired) {
            String rawData;
            if (!(TPParameters.getInstance().getOrderData() == null || TPParameters.getInstance().getOrderData().isEmpty())) {
                rawData = buildRawData(0, TPParameters.getInstance().getOrderData());
                this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.userInfo.getId()));
                this.tradeInfo.setCertInfo(CertificateChecker.getCertInfo(this.activity, this.productId, this.userInfo.getId()));
                if (this.productId.equals("DCN")) {
                    TPParameters.getInstance().setCAIndex(0);
                    this.tradeInfo.setUniqueCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.accountInfo.getTPUniqueID()));
                }
                this.tradeInfo.setCAType(TradeRecordUtils.getCAType(this.activity, this.productId, this.userInfo.getId()));
                if (TPParameters.getInstance().getNullTerminate() != 0) {
                    rawData = rawData + '\u0000';
                }
                String gwStr = SignDataBuilder.build(this.tradeInfo, rawData);
                TradeRecordUtils.prepareSign(this.activity, this.productId, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.signWithMode(this.activity, this.productId, this.userInfo.getId(), gwStr, this.tpParameters.getSignMode() == 1));
                } catch (Exception localException) {
                    this.sendReady = false;
                    this.signFailed = true;
                }
                return;
            }
            OrderSignData cert = new OrderSignData();
            cert.setCertId(this.userInfo.getAccountSetting().getCertId());
            cert.setIdNumber(this.userInfo.getAccountSetting().getIdNumber());
            cert.setUserName(this.userInfo.getUserName());
            cert.setSignRequired(this.userInfo.getAccountSetting().isSignRequired());
            cert.setCertType(this.userInfo.getAccountSetting().getCertType());
            cert.setId(this.userInfo.getId());
            cert.setBrokerId(this.tradeInfo.getBrokerId());
            cert.setProductType(1);
            cert.setStockId(this.tradeInfo.getStockId());
            // Character codes: 'A' for buy, 'B' for sell
            cert.setBuySell(this.tradeInfo.getBuySell().equals("B") ? 65 : 66);
            cert.setTradeKind(this.tradeInfo.getDayTradeMark().equals("Y") ? 36 : this.tradeInfo.getShortDayTradeMark().equals("Y") ? 37 : this.tradeInfo.getTradeType().equals("C") ? 33 : this.tradeInfo.getTradeType().equals("D") ? 34 : 35);
            cert.setMarketType(this.tradeInfo.getMarketType().equals("0") ? "S_MARKET_NORMAL" : this.tradeInfo.getMarketType().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER");
            cert.setOrderTime(DateUtility.format("yyyyMMddHHmmss"));
            cert.setBranchCode(this.userInfo.getBranchCode());
            cert.setTradeUnit(String.valueOf(this.stockItem.tradeUnit));
            String tag = this.rootView.findViewById(ViewIds.ET_Price).getTag().toString();
            if (tag.equals("M1")) {
                cert.setPriceType(52);
                cert.setPrice(((EditText) this.rootView.findViewById(ViewIds.ET_Price)).getText().toString().trim());
            } else {
                if (tag.equals("#1")) {
                    cert.setPriceType(51);
                }
                if (tag.equals("#3")) {
                    cert.setPriceType(53);
                }
                if (tag.equals("#5")) {
                    cert.setPriceType(50);
                } else if (tag.equals("#9")) {
                    cert.setPriceType(49);
                } else if (tag.equals("M")) {
                    cert.setPriceType(55);
                }
                cert.setPrice("0");
            }
            if (cert.getMarketType().equals("S_MARKET_SHARE")) {
                cert.setQuantity(Integer.parseInt(this.tradeInfo.getVolume()));
            } else {
                cert.setQuantity(Integer.parseInt(this.tradeInfo.getVolume()) * Integer.parseInt(this.stockItem.tradeUnit));
            }
            if (this.productId.equals("MLS")) {
                cert.setQuantity(Integer.parseInt(this.tradeInfo.getVolume()));
                if (this.stockKeys != null && this.stockKeys.length == 9) {
                    Properties.getInstance().orderMode = "k";
                }
            }
            cert.setCertSerial(this.userInfo.getAccountSetting().getCertSerial());
            if (ACCInfo.getInstance().isOpenStockMatching()) {
                cert.setMatchFlag(this.tradeInfo.getMatchFlag());
            }
            SignRequest.current = cert;
            String[] ret = SignRequest.build(getContext(), this.productId, "1", ConfigLoader.getAppVersion());
            CodecHelper codecHelper = new CodecHelper();
            if (this.productId.equals("DCN")) {
                TPParameters.getInstance().setCAIndex(0);
                this.tradeInfo.setCertSerial(CertificateChecker.getCertInfo(this.activity, this.productId, this.accountInfo.getTPUniqueID()));
                this.tradeInfo.setUniqueCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.accountInfo.getTPUniqueID()));
                this.tradeInfo.setSignSource(codecHelper.encode(ByteConverter.toBytes(ret[1])));
                TradeRecordUtils.prepareSign(this.activity, this.productId, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.sign(this.activity, this.productId, this.userInfo.getId(), ret[0]));
                } catch (Exception localException) {
                    this.sendReady = false;
                    this.signFailed = true;
                }
            } else {
                this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.productId, this.userInfo.getId()));
                this.tradeInfo.setCertInfo(CertificateChecker.getCertInfo(this.activity, this.productId, this.userInfo.getId()));
                this.tradeInfo.setCAType(TradeRecordUtils.getCAType(this.activity, this.productId, this.userInfo.getId()));
                ret[0] = SignDataBuilder.buildFromArray(this.tradeInfo, ret);
                TradeRecordUtils.prepareSign(this.activity, this.productId, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.signWithMode(this.activity, this.productId, this.userInfo.getId(), ret[0], this.tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.sendReady = false;
                    this.signFailed = true;
                }
            }
        } else if (!(TPParameters.getInstance().getOrderData() == null || TPParameters.getInstance().getOrderData().isEmpty())) {
            String rawData2 = buildRawData(0, TPParameters.getInstance().getOrderData());
            this.tradeInfo.setSignSource(SignDataBuilder.buildPlain(rawData2));
        }
    }

    protected boolean isOptionCheckBoxChecked() {
        return this.optionCheckBox != null && this.optionCheckBox.isShown() && this.optionCheckBox.isChecked();
    }

    public void showSimpleData() {
        if (this.extraInfo.get("SIMPLE") != null && !"".equals(this.extraInfo.get("SIMPLE"))) {
            this.dataView.findViewById(ViewIds.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) this.dataView.findViewById(ViewIds.TV_Data4)).setText(Html.fromHtml(this.extraInfo.get("SIMPLE")));
        }
    }

    @Override
    public void onStockUpdate(STKItem item) {
        StringUtil.copyItem(this.stockItem, item);
        if (this.showExtraTicks) {
            this.priceAdapter.setExtended(true);
            onTickList(this.stockItem.extendedTickList);
        } else {
            this.priceAdapter.setExtended(false);
            onTickList(this.stockItem.tickList);
        }
        this.uiHandler.sendEmptyMessage(0);
    }

    protected void submitOrderToServer() {
        if (this.sendReady && !this.tradeInfo.getVolume().equals("")) {
            setConfirmEnabled(false);
            startCountdown();
            String currentAcc;
            if (ACCInfo.getPairValue("USE_CURRENT_ACCOUNT", "N").equals("Y")) {
                currentAcc = this.userGroup.getUserInfo().getAccount(this.userGroup.getUserInfo().currentType).getAccountId();
                if (TextUtils.isEmpty(currentAcc)) {
                    currentAcc = this.userInfo.getId();
                }
                this.tradeInfo.setAccount(currentAcc);
            }
            String request = OrderRequestBuilder.build(this.userInfo, this.tradeInfo, AppSettings.getDeviceInfo(), AppConfig.platformCode, ConfigLoader.getAppVersion(), "G:" + this.productId);
            this.tradeInfo.setNote("");
            this.requestHandle = PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", this.accountInfo.getTPProdID(), request, this);
            return;
        }
        String msg = com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
        if (this.signFailed) {
            msg = com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
        }
        showToast(msg);
        resetConfirmState();
        dismissProgress();
    }

    protected boolean isNormalSellPayAll() {
        return ((RadioButton) this.rootView.findViewById(ViewIds.RB_Normal)).isChecked() && ((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll)).isChecked() && ((RadioButton) this.rootView.findViewById(ViewIds.s_rb_sell)).isChecked();
    }

    protected boolean shouldShowStockMsg() {
        boolean stockMsgOn;
        boolean accountOptionSet;
        boolean configShowsMsg = (this.tpLibAdapter.getConfigObject("SHOW_STOCK_MSG") != null && ((String[]) this.tpLibAdapter.getConfigObject("SHOW_STOCK_MSG"))[0].equals("Y")) ? true : false;
        if (this.tpParameters.getStockMsgFlag() == 0 || this.tpParameters.getStockMsgMode() != 2) {
            stockMsgOn = false;
        } else {
            stockMsgOn = true;
        }
        TradeAccount account = this.tradeAccount;
        if (account == null || !account.isOptionSet(0)) {
            accountOptionSet = false;
        } else {
            accountOptionSet = true;
        }
        if (accountOptionSet || !stockMsgOn) {
            return configShowsMsg;
        }
        return true;
    }

    // Copies up to ten extra values into the matching custom fields of the order.
    protected void fillTradeInfo(TradeInfo tradeInfo) {
        if (this.extraFields == null) {
            return;
        }
        for (int i = 0; i < this.extraFields.length; i++) {
            switch (i) {
                case 0:
                    tradeInfo.setCustomField1(this.extraFields[i]);
                    break;
                case 1:
                    tradeInfo.setCustomField2(this.extraFields[i]);
                    break;
                case 2:
                    tradeInfo.setCustomField3(this.extraFields[i]);
                    break;
                case 3:
                    tradeInfo.setCustomField4(this.extraFields[i]);
                    break;
                case 4:
                    tradeInfo.setCustomField5(this.extraFields[i]);
                    break;
                case 5:
                    tradeInfo.setCustomField6(this.extraFields[i]);
                    break;
                case 6:
                    tradeInfo.setCustomField7(this.extraFields[i]);
                    break;
                case 7:
                    tradeInfo.setCustomField8(this.extraFields[i]);
                    break;
                case 8:
                    tradeInfo.setCustomField9(this.extraFields[i]);
                    break;
                case 9:
                    tradeInfo.setCustomField10(this.extraFields[i]);
                    break;
                default:
                    break;
            }
        }
    }

    protected boolean isStatusThree() {
        return getMarginType() == 3;
    }

    protected String resolvePriceTag(String tag) {
        if (this.stockItem == null) {
            return tag;
        }
        if (tag.equals("")) {
            return tag;
        }
        if (tag.equals("#9") || tag.equals("#1") || tag.equals("#3") || tag.equals("#5")) {
            if (tag.equals("#9")) {
                tag = this.stockItem.limitUpPrice;
            }
            if (tag.equals("#1")) {
                tag = this.stockItem.limitDownPrice;
            }
            if (tag.equals("#3") || tag.equals("#5")) {
                tag = this.stockItem.referencePrice;
            }
        }
        return tag;
    }

    protected void setBuySellSelection(String tag) {
        RadioButton buyButton = this.rootView.findViewById(ViewIds.s_rb_buy);
        RadioButton sellButton = this.rootView.findViewById(ViewIds.s_rb_sell);
        if ("1".equals(tag)) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
            this.priceSeekBar.setTradeSide(1, BaseTrade.pageBackgroundBuy);
        } else if ("2".equals(tag)) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.pageBackgroundSell));
            this.priceSeekBar.setTradeSide(2, BaseTrade.pageBackgroundSell);
        } else {
            ((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(this.buySellListener);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.pageBackgroundNone));
            this.priceSeekBar.setTradeSide(0, BaseTrade.pageBackgroundNone);
        }
    }

    protected void setLimitDownPrice() {
        this.priceInput.setText("跌停價");
        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(-16751104);
        this.priceInput.setTag("#1");
        showEtfLimitMessage();
    }

    /** The order price is a tag (#1 limit down, #9 limit up, #3, #5, M market) rather than a number. */
    protected boolean checkPriceTag(String price) {
        return price != null && (price.startsWith("#") || price.equals("M"));
    }

    protected String resolvePriceTagAlt(String tag3) {
        if (this.stockItem == null) {
            return tag3;
        }
        if (tag3.equals("")) {
            return tag3;
        }
        if (tag3.equals("#9") || tag3.equals("#1") || tag3.equals("#3") || tag3.equals("#5")) {
            if (tag3.equals("#9")) {
                tag3 = this.stockItem.limitUpPrice;
            } else if (tag3.equals("#1")) {
                tag3 = this.stockItem.limitDownPrice;
            } else if (tag3.equals("#3") || tag3.equals("#5")) {
                tag3 = this.stockItem.referencePrice;
            }
        }
        return tag3;
    }

    protected void refreshTradeState() {
        if (this.canTrade) {
            setDefaultQuantity();
            if (this.stockItem == null || this.stockItem.marketType == null || !this.stockItem.marketType.equals("06")) {
                restorePayType();
            } else if (!this.keepPayType) {
                ((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            }
        } else {
            ((EditText) this.rootView.findViewById(ViewIds.ET_VOL)).setText("1");
        }
    }

    protected void setLimitUpPrice() {
        this.priceInput.setText("漲停價");
        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(-65536);
        this.priceInput.setTag("#9");
        showEtfLimitMessage();
    }

    protected boolean checkPriceMeasure(CharSequence tag) {
        boolean pass = isValidTick(tag.toString());
        if (!pass) {
            showToast(ACCInfo.getStringOrDefault("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return pass;
    }

    @Override
    public void onVolumeAdd() {
        this.quantityInput = (EditText) this.rootView.findViewById(ViewIds.ET_VOL);
        if (this.quantityInput.getText() == null) {
            return;
        }
        if (this.quantityInput.getText().toString().trim().equals("")) {
            this.quantityInput.setText("1");
            return;
        }
        int quantity = Integer.parseInt(this.quantityInput.getText().toString());
        if (quantity < 1) {
            this.quantityInput.setText("1");
        } else {
            this.quantityInput.setText(String.valueOf(quantity + 1));
        }
    }

    /**
     * 根據委託類型選擇顯示或隱藏交易類型選項
     */
    protected void setTradeTypeVisibility(boolean isVisible) {
        LinearLayout ll_tradeType = rootView.findViewById(ViewIds.so_layout_trade);
        LinearLayout ll_condition = rootView.findViewById(ViewIds.layout_condition);
        RadioButton rbAfter = rootView.findViewById(ViewIds.RB_After);
        RadioButton rbZeroBuy = rootView.findViewById(ViewIds.RB_Share);
        RadioButton rbOdd = rootView.findViewById(ViewIds.RB_Intraday_Odd_lot);
        if (isVisible) {
            // When odd-lot is selected, or intraday odd-lot on a noIntraday account, the trade
            // type and condition rows are hidden. The price-type group is dimmed to alpha 50 of
            // 255 and its second button to a nearly transparent white.
            if (rbZeroBuy.isChecked() || (noIntraday && rbOdd.isChecked())) {
                ll_tradeType.setVisibility(View.GONE);
                ll_condition.setVisibility(View.GONE);
                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
            } else {
                ll_tradeType.setVisibility(View.VISIBLE);
                ll_condition.setVisibility(View.VISIBLE);
                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(
                        getResources().getColorStateList(ColorResources.segment_radio_text));
            }
            rbAfter.setVisibility(View.VISIBLE);
            rbZeroBuy.setVisibility(View.VISIBLE);
            rbZeroBuy.setText(activity.getString(StringResources.part_stock));
            if (noIntraday) {
                rbOdd.setVisibility(View.VISIBLE);
            }
        } else {
            ll_tradeType.setVisibility(View.GONE);
            rbAfter.setVisibility(View.GONE);
            rbZeroBuy.setVisibility(View.GONE);
            if (noIntraday) {
                rbOdd.setVisibility(View.GONE);
            }
            // When the options are hidden the button label is reset to the literal 零股. Showing
            // them again replaces it with the part_stock string.
            rbZeroBuy.setText("零股");
        }
    }

    /**
     * 依漲跌停範圍與價格關鍵字換算委託價格
     */
    protected String normalizePrice(String price, boolean flag) {
        if (stockItem != null && !TextUtils.isEmpty(price)) {
            // Fixed unit mode only formats the price and never snaps it to the limits.
            if (fixedUnitMode) {
                price = formatPrice(price, flag);
            } else if (!price.contains("漲停") && !price.contains("跌停") && !price.contains("定價")
                    && !price.contains("平盤")) {
                if (hasPriceLimit(stockItem)) {
                    BigDecimal upLimit = new BigDecimal(stockItem.upLimitPrice);
                    BigDecimal downLimit = new BigDecimal(stockItem.downLimitPrice);
                    // From here on the price must be a plain number, because new BigDecimal throws
                    // NumberFormatException for any other text.
                    BigDecimal value = new BigDecimal(price);
                    // In price mode 1 a price equal to the up limit is snapped to the up limit,
                    // and any price below the down limit is snapped to the down limit. For
                    // example, with limits 49.50 and 60.50, an input of 61 becomes 60.50 and 49
                    // becomes 49.50.
                    if (priceMode == 1) {
                        if (value.compareTo(upLimit) >= 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.upLimitPrice);
                        }
                        if (value.compareTo(downLimit) < 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.downLimitPrice);
                        }
                    } else if (priceMode == 2) {
                        // Price mode 2 sets the boundaries the other way round: a price strictly
                        // above the up limit is snapped, and a price equal to or below the down
                        // limit is snapped. A price equal to a limit comes back as the formatted
                        // limit in either mode.
                        if (value.compareTo(upLimit) > 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.upLimitPrice);
                        }
                        if (value.compareTo(downLimit) <= 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.downLimitPrice);
                        }
                    }
                    price = formatPrice(price, flag);
                } else {
                    price = formatPrice(price, flag);
                }
            } else {
                // Mode 0 turns a price keyword into an empty price. Modes 1 and 2 replace 漲停 with
                // the up limit, 跌停 with the down limit, and 定價 or 平盤 with the reference price.
                if (priceMode == 0) {
                    return "";
                }
                if (priceMode == 1 || priceMode == 2) {
                    if (price.contains("漲停")) {
                        price = stockItem.upLimitPrice;
                    } else if (price.contains("跌停")) {
                        price = stockItem.downLimitPrice;
                    } else if (price.contains("定價") || price.contains("平盤")) {
                        String referencePrice = stockItem.referencePrice;
                        if (!stockItem.dealPrice.equals("0") && !stockItem.dealPrice.equals("")) {
                            price = referencePrice;
                        } else {
                            price = stockItem.referencePrice;
                        }
                    }
                }
                quantityInput.setTextColor(Color.WHITE);
                quantityInput.setEnabled(true);
            }
        }
        return price;
    }

    @Override
    public void onConnect() {
        resetConfirmState();
        // Clearing busy here unblocks requestCreditQuota after the server fails to answer.
        busy = false;
        dismissProgress();
        showToast("伺服器回應逾時,請重新確認您設定的股票。");
    }

    /**
     * The answers of the page's requests: the stock's quote (the code's query, queryTag) loads the
     * stock; the order (requestHandle) shows its result, or the server's refusal, with the entrust
     * query at hand; the credit and warning queries (telegramId) bring the cost data the loan hint
     * shows.
     */
    @Override
    public void onMessage(TelegramResponse response) {
        if (response.requestId == queryTag) {
            onStockAnswer(response);
            return;
        }
        busy = false;
        TPTelegramData data = AccountResultHandler.parse(activity, response);
        if (!data.isSuccess()) {
            String message = data.tp instanceof AccountsObject && ((AccountsObject) data.tp).getErrorMessage() != null
                    ? ((AccountsObject) data.tp).getErrorMessage() : !TextUtils.isEmpty(data.message) ? data.message : response.message;
            dismissProgress();
            resetConfirmState();
            if (response.requestId == requestHandle) {
                uiHandler4.sendMessage(uiHandler4.obtainMessage(5, message));
            } else if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
            return;
        }
        AccountsObject answer = data.tp instanceof AccountsObject ? (AccountsObject) data.tp : new AccountsObject();
        if (response.requestId == requestHandle) {
            dismissProgress();
            if (answer.getConfirmMessages() != null) {
                confirmMessages = answer.getConfirmMessages();
                uiHandler4.sendMessage(uiHandler4.obtainMessage(3, answer));
            } else if (!TextUtils.isEmpty(answer.getHtmlData())) {
                uiHandler4.sendMessage(uiHandler4.obtainMessage(19, answer));
            } else {
                String result = !TextUtils.isEmpty(answer.getMessage()) ? answer.getMessage() : answer.getOrderResult();
                uiHandler4.sendMessage(uiHandler4.obtainMessage(5, result));
            }
            lastOrderNo = answer.getOrderResult();
        } else {
            dismissProgress();
            costData = new Hashtable<String, String>(answer.getMap());
            uiHandler4.sendEmptyMessage(1);
        }
    }

    /** The quote of the code the page asked for: the stock is loaded, or its refusal shown. */
    protected void onStockAnswer(TelegramResponse response) {
        ParseResult pr = response.errorCode == 0 && response.data != null
                ? ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.data)) : null;
        STKItem item = pr == null || pr.items.isEmpty() ? null : pr.items.get(0);
        if (item == null || item.errorMessage != null || item.name == null) {
            dismissProgress();
            stockCode = "";
            showAlert(item != null && item.errorMessage != null ? item.errorMessage : ACCInfo.getString("O_STOCK_UNAVAILBLE"));
            return;
        }
        if (!getMarketTypes().contains(item.marketType)) {
            dismissProgress();
            showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
            return;
        }
        stockItem = item;
        stockCode = item.code;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stockInput.setTag(stockItem.code);
            }
        });
        canOrder = isStatusThree();
        uiHandler4.sendEmptyMessage(2);
        dismissProgress();
    }

    /** The confirmed order: signed when the account or the product asks for it, then sent to the trading server. */
    @Override
    public void onConfirm() {
        showProgress(ACCInfo.getString("ORDER_PROCESSING"));
        sendOrderRequest();
        submitOrderToServer();
    }

    /** The network reports a request that timed out to a StatusListener here; the page handles it as in onConnect. */
    @Override
    public void onNotify(String host, String message) {
        onConnect();
    }

    /** Queries the stock whose code is in the code field (the field's IME actions). */
    protected void queryStock() {
        onStockIdEntered(stockInput.getText().toString().trim());
    }

    protected void updateItemName() {
        stockNameText.setText(stockItem.name);
    }

    /** Shows or hides the first-sell row; a hidden row is unchecked, so no order carries a flag the user can't see. */
    protected void setFirstSellVisible(boolean visible) {
        View layout = rootView.findViewById(ViewIds.so_layout_firstsell);
        if (layout == null || firstSellCheckBox == null) {
            return;
        }
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            firstSellCheckBox.setChecked(false);
        }
    }

    /**
     * 當數量減少時觸發
     */
    @Override
    public void onVolumeDec() {
        quantityInput = rootView.findViewById(ViewIds.ET_VOL);
        if (null == quantityInput.getText()) {
            return;
        }
        // An empty quantity becomes 1. Any other value is lowered by one but never below 1, and
        // non-numeric text makes parseInt throw.
        if (quantityInput.getText().toString().trim()
                .equals("")) {
            quantityInput.setText("1");
        } else {
            int now = Integer.parseInt(quantityInput.getText()
                    .toString());
            if (now <= 1) {
                quantityInput.setText("1");
            } else {
                quantityInput.setText(String.valueOf(now - 1));
            }
        }
    }

    /**
     * 顯示股票個別狀態的提醒訊息
     */
    protected void showStockStatusDialog() {
        if (needsRefresh) {
            // The flag is cleared before the dialog is built, so each refresh shows the status
            // text at most once.
            needsRefresh = false;
            WebView wv = new DratetoWebView(activity);
            String stateMsg = stockItem.statusText;
            wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), stateMsg), "text/html",
                    "utf-8", null);
            AlertDialog.Builder bldrFailure = new AlertDialog.Builder(activity);
            bldrFailure.setTitle("個股狀態提示").setView(wv).setPositiveButton("確定", null).show();
        }
    }

    protected boolean canSubmitPriceLimit() {
        return false;
    }

    /**
     * 顯示公告的標題與內容
     */
    protected void showNotice() {
        // The notice is shown only when both TITLE and MESSAGE are non-empty. MESSAGE is rendered
        // as HTML.
        if (null == hashtableNoticeCode || TextUtils.isEmpty(hashtableNoticeCode.get("TITLE")) ||
                TextUtils.isEmpty(hashtableNoticeCode.get("MESSAGE"))) {
            return;
        }

        DialogHelper.showTitledMessage(getActivity(),
                hashtableNoticeCode.get("TITLE"),
                Html.fromHtml(hashtableNoticeCode.get("MESSAGE")));
    }

    protected void showEtfLimitMessage2() {
        final String limit_month2_info = ACCInfo.getString("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView TV_Data3 = confirmView.findViewById(ViewIds.TV_Data2);
        TV_Data3.setTextColor(Color.RED);
        // The ETF limit text is shown only for product ID CTY, in any letter case, and only after
        // agreement has been accepted. The "[0]" in the message is replaced with etfLimitCount.
        if (accountInfo.getTPProdID().toUpperCase().equals("CTY")) {
            if (acceptAgree) {
                TV_Data3.setText(limit_month2_info.replace("[0]", etfLimitCount));
            }
        }
    }

    /**
     * 查詢融資融券資料
     */
    protected void requestCreditQuota(String type, String flag) {
        // The busy flag lets only one credit query be in flight at a time. onConnect clears it on
        // timeout so a new query can be sent.
        if (stockItem != null && !busy) {
            busy = true;
            showProgress("取得融資券資料中...");
            UserInfo info = userGroup.getCurrentUser();
            String marginFlag;
            // The margin flag is "1" only for a credit account under the order settings.
            if (useTradeAccount && tradeAccount.isCreditAccount()) {
                marginFlag = "1";
            } else {
                marginFlag = "0";
            }
            String msg = OrderRequestBuilder.buildCreditQuery(info.getUserId(), info.getAccountId(),
                    info.getCurrentAccount().getBranchCode(), info.getCurrentAccount().getAccountNo(),
                    stockItem.code, info.getCustomerId(), type, flag, AppSettings.buildGroupKey(),
                    ACCInfo.getInstance().getAccountKey(), AppConfig.clientInfo, ConfigLoader.getAppVersion(),
                    securityId, marginFlag);
            telegramId = PublishTelegram.getInstance().queryStockWithSource("p",
                    "TP_SERVER", accountInfo.getTPProdID(), msg, this);
        }
    }

    protected void onTradeTypeChanged(boolean condition) {
    }

    /**
     * 查詢融資融券的可交易額度
     */
    protected void requestMarginInfo() {
        if (stockItem == null)
            return;
        String msg = OrderRequestBuilder.buildWarnListQuery(
                userGroup.getCurrentUser(),
                tradeInfo,
                AppSettings.buildGroupKey(),
                AppConfig.clientInfo,
                ConfigLoader.getAppVersion(),
                securityId);
        telegramId = PublishTelegram.getInstance().queryStockWithSource("p",
                "TP_SERVER", accountInfo.getTPProdID(), msg, this);
    }

    /**
     * 建立委託確認畫面
     */
    protected View createAccountView(TradeInfo tradeInfo) {
        confirmView = LayoutInflater.from(activity).inflate(LayoutResources.accounts_check, null, false);
        colorByBuySell(confirmView, tradeInfo);
        TextView TV_Data1 = confirmView.findViewById(ViewIds.TV_Data);
        TV_Data1.setTextColor(Color.BLACK);
        // The margin query is sent before the confirmation text is built. When it is not
        // requested, the fourth data row is hidden.
        if (requestWarnList) {
            requestMarginInfo();
        } else {
            confirmView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
        }
        // In read-only mode, an order volume that fails the unit limit check sets result to false
        // and returns null instead of a view, so callers must handle null.
        if (isReadOnlyMode && !checkUnitLimit(tradeInfo.getVolume())) {
            this.result = false;
            return null;
        }
        StringBuilder confirmText = new StringBuilder();
        confirmText.append(buildConfirmMessage(confirmView, tradeInfo));
        if (accountInfo.isNeedShowPriceText()) {
            showCurrentPriceWarning(confirmView, tradeInfo, stockItem);
        }
        if (accountInfo.isNeedShowAlertText()) {
            showThreePercentWarning(confirmView, tradeInfo, stockItem);
        }

        String startTime = "0900";
        String endTime = "1330";
        // The odd-lot notice shows only outside fixed unit mode, with odd-lot or (noIntraday)
        // intraday odd-lot checked, and within the 0900 to 1330 window.
        if (!fixedUnitMode && (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() || (noIntraday && ((RadioButton) rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) && isWithinTradingWindow(startTime, endTime)) {
            showAfterOrderAlert(confirmView, true);
        } else {
            showAfterOrderAlert(confirmView, false);
        }
        if (accountInfo.isSecOption() && fixedUnitMode) {
            confirmText.append('\n').append("推薦券商：").append(tradeInfo.getRecommendBroker());
        }

        setShareValueText(confirmView, tradeInfo, confirmText.toString());
        updateLimitWarning(confirmView, tradeInfo);
        updateCostPrice(confirmView, tradeInfo);
        // The flags value is parsed as a decimal long, and an empty value counts as 0. The foreign
        // currency notice needs bit 1024 set plus both a currency name and a rate.
        long marketAttribute = !TextUtils.isEmpty(stockItem.flags) ? Long.parseLong(stockItem.flags) : 0;

        if (null != stockItem && ((marketAttribute & 1024) > 0) && !TextUtils.isEmpty(stockItem.currencyName) && !TextUtils.isEmpty(stockItem.currencyRate)) {
            showForeignMoneyNotice(confirmView, tradeInfo);
        }
        showSellAlert(confirmView);
        removeExtraLayout(confirmView);
        bindNoticeText(confirmView);

        decorateView(confirmView, tradeInfo);
        return this.confirmView;
    }

    /**
     * 更新股票商品的資訊，包含名稱、單位、價格與可選的交易類型
     */
    protected void updateStockView() {
        if (stockItem != null) {
            updateItemName();
            // GD 以台兩、台錢為單位，其餘以股為單位
            if (stockItem.productType.toUpperCase().equals("GD")) {
                // GD units are given in 台錢 and shown as 台兩 by integer division by 10. For example,
                // unitSize "100" displays "1單位=10台兩" and "(100台錢)". A unitSize of "105" would
                // still show 10.
                String unitText = "1單位=" + Integer.parseInt(stockItem.unitSize) / 10 + "台兩";
                priceText.setText(unitText);
                unitText = "(" + stockItem.unitSize + "台錢)";
                commentText.setText(unitText);
            } else {
                priceText.setText("1單位");
                String unitText = stockItem.unitSize + "股";
                commentText.setText(unitText);
            }
            if (stockItem.marketType != null && stockItem.marketType.equals("06")) {

                leftIcon.setVisibility(View.INVISIBLE);

                // In fixed unit mode, market 06 locks the price spinner and hides the trade type
                // options. For GD the odd-lot button is also hidden.
                if (fixedUnitMode && stockItem.marketType.equals("06")) {
                    priceSpinner.setEnabled(false);
                    priceSpinner.setClickable(false);
                    setTradeTypeVisibility(false);
                    updateSecView();

                    if (stockItem.productType.toUpperCase().equals("GD")) {
                        rootView.findViewById(ViewIds.RB_Share).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(ViewIds.RB_Share).setVisibility(View.VISIBLE);
                    }

                } else {
                    // Outside fixed unit mode, market 06 keeps the trade types visible but
                    // disables loan repayment, ticket repayment and after-hours. For GD it also
                    // disables odd-lot.
                    setTradeTypeVisibility(true);
                    rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_After).setEnabled(false);
                    if (stockItem.productType.toUpperCase().equals("GD")) {
                        rootView.findViewById(ViewIds.RB_Share).setEnabled(false);
                    }
                }
            } else {
                if (fixedUnitMode) {
                    leftIcon.setVisibility(View.INVISIBLE);
                } else if (!isQuoteOnly() && accountInfo.isSmFlag()) {
                    if (accountInfo.isOpenStockMatching()) {
                        leftIcon.setVisibility(View.INVISIBLE);
                    } else {
                        leftIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    leftIcon.setVisibility(View.INVISIBLE);
                }
                setTradeTypeVisibility(true);
                rootView.findViewById(ViewIds.RB_After).setEnabled(true);
                rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
                rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);
                rootView.findViewById(ViewIds.RB_Share).setEnabled(true);
            }
            // Any type other than after-hours pre-fills the price. After-hours switches to the
            // fixed price 定價 with tag #3 and locks price entry.
            if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId() != ViewIds.RB_After) {
                priceInput.setText(PriceFormatter.format(stockItem.marketType, stockItem.dealPrice));
                String price = "";
                // With tick settings that support mode 1, the price comes from the calculator
                // using deal, bid, ask and reference prices instead of the plain fallback.
                if (useTradeAccount && tradeAccount.hasFeature(1)) {
                    if (stockItem != null) {
                        String calculated = tradeUtility.getOrderPrice(stockItem.dealPrice, stockItem.buyPrice,
                                stockItem.sellPrice, stockItem.referencePrice, tradeAccount);
                        priceInput.setText(PriceFormatter.format(stockItem.marketType, calculated));
                    } else {
                        priceInput.setText("");
                    }
                } else {
                    // The pre-filled price is the deal price, or else the reference price. If both
                    // are empty or "0", the field ends up formatted from "".
                    if (stockItem.dealPrice != null && !stockItem.dealPrice.equals("") && !stockItem.dealPrice.equals("0")) {
                        price = stockItem.dealPrice;
                    } else if (stockItem.referencePrice != null && !stockItem.referencePrice.equals("")
                            && !stockItem.referencePrice.equals("0")) {
                        price = stockItem.referencePrice;
                    }
                    priceInput.setText(PriceFormatter.format(stockItem.marketType, price));
                }
                priceInput.setTag("M1");
                priceInput.setTextColor(Color.WHITE);
                onPriceChanged();
                priceInput.addTextChangedListener(inputWatcher);
                if (stockItem.marketType != null && !stockItem.marketType.equals("06")) {
                    priceSpinner.setEnabled(true);
                    priceSpinner.setClickable(true);
                }
            } else {
                priceSeekBar.reset();
                priceInput.setText("定價");
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
                priceSpinner.setEnabled(false);
                priceSeekBar.setEnable(false);
            }

            updateCurrencyLabel();
            updateBestFive();
            if (fixedUnitMode && ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId() == ViewIds.RB_After) {
                // The stock code is read before refreshOrder so that the code field can be
                // refilled afterwards.
                String stockCode = stockItem.code;
                refreshOrder();
                stockInput.setText(stockCode);
                stockInput.clearFocus();
            }
            onPreviewCleared();

            if (accountInfo.isOpenStockMatching() && priceSpinner != null) {
                // With stock matching open, special stocks get price type 1 checked and price type
                // 2 enabled. Other stocks enable price type 2 only when odd-lot or after-hours is
                // checked.
                if (isSpecialStock()) {
                    priceSpinner.setEnabled(true);
                    if (null != rootView && null != rootView.findViewById(ViewIds.s_rb_price_type1)) {
                        ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
                    }
                    setPriceType2Enabled(true);
                } else {
                    priceSpinner.setEnabled(true);
                    if (!((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() && !((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
                        setPriceType2Enabled(false);
                    } else {
                        setPriceType2Enabled(true);
                    }
                }
            }
        }
    }

    protected void onChoicesChanged(String[] types) {
    }

    protected void refreshOrPrompt() {
        // When the password step is skipped, handler message 6 is posted. Otherwise the
        // confirmation state is reset.
        if (isSkipPassword()) {
            uiHandler4.sendEmptyMessage(6);
        } else {
            resetConfirmState();
        }
    }

    /**
     * 委託價與現價差距超過 2% 時顯示現價
     */
    protected void showCurrentPriceWarning(View v, TradeInfo tradeInfo, STKItem stkItem) {
        if (TextUtils.isEmpty(stkItem.dealPrice) || stkItem.dealPrice.equals("--") || stkItem.dealPrice.equals("0")) {
            TextView deal = v.findViewById(ViewIds.deal_price);
            deal.setText(ACCInfo.getString("NEED_CHECK_INTRUST_PRICE"));
            return;
        }
        String orderPrice = tradeInfo.getPrice();
        if (checkPriceTag(orderPrice)) {
            // The tags #3, #5 and M carry no numeric price, so there is nothing to compare. Any
            // other tag is first resolved into a price.
            if (orderPrice.equals("#3") || orderPrice.equals("#5") || orderPrice.equals("M")) {
                return;
            } else {
                orderPrice = resolvePriceTagAlt(orderPrice);
            }
        }
        String dealPrice = stkItem.dealPrice;
        String val = null;
        try {
            // The deviation is |deal - order| / deal, scaled to 2 decimals, then times 100 and
            // truncated. For example, deal 100 and order 103 give 3 / 100 = 0.03, so 3, and the
            // current price is shown.
            String full = String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(dealPrice, orderPrice))));
            val = NumberUtil.divide(full, dealPrice, 2);
            BigDecimal result = NumberUtil.multiply(new BigDecimal(val), new BigDecimal("100"), 0, RoundingMode.DOWN);
            // The test is strictly greater, so a deviation of exactly 2 keeps the line hidden.
            if (result.floatValue() > 2F) {
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                TextView tv = v.findViewById(ViewIds.deal_price);
                tv.setVisibility(View.VISIBLE);
                tv.setText("現價：" + dealPrice);
            } else {
                v.findViewById(ViewIds.line1).setVisibility(View.GONE);
                TextView tv = v.findViewById(ViewIds.deal_price);
                tv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            v.findViewById(ViewIds.line1).setVisibility(View.GONE);
            TextView tv = v.findViewById(ViewIds.deal_price);
            tv.setVisibility(View.GONE);
        }
    }

    protected void subscribeQuote() {
        if (stockItem != null) {
            publishOrderMessage(stockItem.code);
        }
        if (oddLotQuote) {
            // The odd-lot quote is subscribed under the stock code with the ".OD" suffix.
            publishOrderMessage(stockItem.code + ".OD");
        }
    }

    protected boolean isStockBuyMode() {
        return false;
    }

    /**
     * 顯示融資試算結果
     */
    protected void showMarginAllocation() {
        // Credit mode 2 clears isAsk before the dialog is shown.
        if (tpParameters.getCreditMode() == 2) {
            isAsk = false;
        }
        String html = costParametersHashtablee.get("HTML");
        DratetoWebView wv = new DratetoWebView(activity);
        wv.setupDefaults();
        wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), html), "text/html",
                "utf-8", null);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(wv)
                .setPositiveButton("關　閉", null).show();
    }

    /**
     * 委託價與現價差距超過 2% 時顯示偏離比例警示
     */
    protected void showThreePercentWarning(View v, TradeInfo tradeInfo, STKItem stkItem) {
        // This method does not return here, so the percentage check below still runs after the
        // message is shown.
        if (TextUtils.isEmpty(stkItem.dealPrice) || stkItem.dealPrice.equals("--") || stkItem.dealPrice.equals("0")) {
            v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
            TextView deal = v.findViewById(ViewIds.deal_price);
            deal.setVisibility(View.VISIBLE);
            deal.setText(ACCInfo.getString("NEED_CHECK_INTRUST_PRICE"));
        }
        String orderPrice = tradeInfo.getPrice();
        if (checkPriceTag(orderPrice)) {
            if (orderPrice.equals("#3") || orderPrice.equals("#5") || orderPrice.equals("M")) {
                return;
            } else {
                orderPrice = resolvePriceTagAlt(orderPrice);
            }
        }
        String dealPrice = stkItem.dealPrice;
        try {
            String full = String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(dealPrice, orderPrice))));
            String val = NumberUtil.divide(full, dealPrice, 2);
            BigDecimal result = NumberUtil.multiply(new BigDecimal(val), new BigDecimal("100"), 0, RoundingMode.DOWN);
            if (result.floatValue() > 2F) {
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                TextView tv = v.findViewById(ViewIds.three_percent_alert);
                tv.setVisibility(View.VISIBLE);
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                // The displayed percentage is capped at 99, so an order 150% away from the deal
                // price reads 99.
                if (result.floatValue() > 99F) {
                    tv.setText(ACCInfo.getFormattedString("ORDER_PRICE_OUT_OF_RANGE", "99"));
                } else {
                    tv.setText(ACCInfo.getFormattedString("ORDER_PRICE_OUT_OF_RANGE", result.toPlainString()));
                }
            } else {
                v.findViewById(ViewIds.line1).setVisibility(View.GONE);
                TextView tv = v.findViewById(ViewIds.three_percent_alert);
                tv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            v.findViewById(ViewIds.line1).setVisibility(View.GONE);
            TextView tv = v.findViewById(ViewIds.three_percent_alert);
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 顯示融資試算結果
     */
    protected void showHtmlDialog(boolean isCost) {
        if (tpParameters.getCreditMode() == 2) {
            isAsk = false;
        }
        // isCost selects the HTML from the response parameters. Otherwise the HTML comes from the
        // cost parameters.
        String html = !isCost ? costParametersHashtablee.get("HTML") : responseParameters.get("HTML");
        WebView wv = new DratetoWebView(activity);

        wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), html), "text/html",
                "utf-8", null);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(wv)
                .setPositiveButton("關　閉", null).show();
    }

	@Override
	public void releaseTick() {
		super.releaseTick();
		// Clears the "P" push after the base release, so quote pushes stop along with the ticks.
		PublishTelegram.getInstance().clearPush("P");
	}

	/**
	 * Copies the pending quote values into the inputs. The words 漲停, 跌停, 定價, 平盤 and 市價 map to the
	 * tags #9, #1, #3, #5 and M, which validateOrder and isSpecialPriceTag treat as non-numeric
	 * prices. Text without these words keeps the previous tag and colour.
	 */
	protected void applyPendingPrice() {
		priceInput.setText(pendingPriceText);

		if (pendingPriceText.contains("漲停")) {
			priceInput.setTextColor(Color.RED);
			priceInput.setTag("#9");
		} else if (pendingPriceText.contains("跌停")) {
			priceInput.setTag("#1");
			priceInput.setTextColor(0xFF006600);
		} else if (pendingPriceText.contains("定價")) {
			priceInput.setTag("#3");
			priceInput.setTextColor(Color.WHITE);
		} else if (pendingPriceText.contains("平盤")) {
			priceInput.setTag("#5");
			priceInput.setTextColor(Color.WHITE);
		} else if (pendingPriceText.contains("市價")) {
			priceInput.setTag("M");
			priceInput.setTextColor(Color.WHITE);
		}

		quantityInput.setText(pendingVolumeText);
		quantityInput.setSelection(quantityInput.getText().length());

		// Cleared so the same pending values are not applied a second time.
		pendingPriceText = "";
		pendingVolumeText = "";
	}

	@Override
	protected void refreshOrder() {
		clearForm();

		resetConfirmState();
	}

	@Override
	protected void resetConfirmState() {
		super.resetConfirmState();
		// The order is answered or dropped: the next tap and the next confirmation may start one.
		isRequesting = false;
		confirming = false;
		orderInProgress = false;

		// When an order countdown is set, the confirm button is enabled only once the page is
		// ready and a stock is loaded. Without a countdown it is always re-enabled.
		if (accountInfo.getOrderCountDownTime() != 0) {

			if (isPageReady) {

				activity.runOnUiThread(new Runnable() {


					@Override
					public void run() {

						setConfirmEnabled(stockItem!=null);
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

	protected void showSimpleInfo() {
		showOrderInfo(false);
	}

	/**
	 * The view must contain LinearLayout02, or getParent() is called on null. The same view is
	 * returned with that layout detached.
	 */
	protected View removeExtraLayout(View view) {
		LinearLayout inner = (LinearLayout) view
				.findViewById(ViewIds.LinearLayout02);
		ViewGroup container = (ViewGroup) inner.getParent();
		container.removeView(inner);

		return view;
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(LayoutResources.so_order_v2, parent, false);
	}

	protected void showOrderInfo(boolean showAll) {

		// This is the compact summary. The alert dialog comes first. After it, the first matching
		// case decides the text: a stock message or canOrder uses SIMPLE, otherwise the checked
		// pay type uses loanStyle when present. If nothing matches, the loan hint is cleared.
		if (!showAll && costData != null) {

			String simpleInfo = costData.get("SIMPLE");

			if (hasAlert) {
				String alertMessage = costData.get("ALERT");
				WebView alertView = new DratetoWebView(activity);
				alertView.loadDataWithBaseURL("about:blank", wrapHtml(
						loadAccountsCss(), alertMessage), "text/html", "utf-8",
						null);
				new AlertDialog.Builder(activity).setTitle("個股狀態提示")
						.setView(alertView).setPositiveButton("確定", null)
						.show();
			}

			if (shouldShowStockMsg()) {

				showSimpleInfo(costData, false, simpleInfo);

			} else if (canOrder) {

				showSimpleInfo(costData, false, simpleInfo);

			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
					.isChecked() && costData.containsKey("STOCK_MSG")) {
				String stockMsg = costData.containsKey("loanStyle") ? costData.get("loanStyle") :costData.get("STOCK_MSG");
				showSimpleInfo(costData, false, stockMsg);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan))
					.isChecked()) {
				String loanInfo = costData.containsKey("loanStyle") ? costData
						.get("loanStyle") : simpleInfo;
				showSimpleInfo(costData, false, loanInfo);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket))
					.isChecked()) {

				String ticketInfo = costData.containsKey("loanStyle") ? costData
						.get("loanStyle") : simpleInfo;
				showSimpleInfo(costData, false, ticketInfo);
			}
			else {
				showLoanHint(null);
			}
		} else if (showAll && extraParams != null) {
			// Full details are shown only for margin accounts in account mode 3.
			if (tpParameters.getAccountMode() == 3 && isMarginAccount())
				showSimpleInfo(extraParams, true, null);
			else {
				showLoanHint(null);
		    }

		} else {

			showLoanHint(null);
		}

		rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
		onOrderInfoUpdated();
		onAccountChanged();
	}

	protected void resetFirstSellUI() {
		// With permission 0 no side is preselected and the background is neutral. Otherwise the
		// account's default side is selected.
		if (tpLoggedIn && tradeAccount.hasPermission(0)) {
			rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
			((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
			((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
			rootView.setBackgroundColor(
					activity.getResources().getColor(BaseTrade.pageBackgroundNone));
		}
		else {
			setBuySellSelection(accountInfo.getBsMode());
		}
	}

	protected void onPriceText(String price) {

	}

	protected void restorePayType() {
		if (tpLoggedIn && tradeAccount.hasPermission(6)) {
			// Pay type codes 1, 2 and 3 select pay-all, loan and ticket. Code 4 selects borrow
			// only when borrowing is open. Any other code leaves the current selection.
			if (tradeAccount.getPayTypeCode().equals("1")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
						.setChecked(true);
			} else if (tradeAccount.getPayTypeCode().equals("2")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan))
						.setChecked(true);
			} else if (tradeAccount.getPayTypeCode().equals("3")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket))
						.setChecked(true);
			} else if (accountInfo.isOpenBorrowSecurities()
					&& tradeAccount.getPayTypeCode().equals("4")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_Borrow))
						.setChecked(true);
			}
		} else {
			((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
					.setChecked(true);
		}
	}

	protected boolean isCreditAllowed() {

		return false;
	}

	protected void setDefaultQuantity() {
		// Permission 8 uses the account's default quantity, otherwise "1". The cursor is moved to
		// the end.
		if (tpLoggedIn && tradeAccount.hasPermission(8)) {
			quantityInput.setText(tradeAccount.getDefaultQuantity());
		} else {
			quantityInput.setText("1");
		}
		quantityInput.setSelection(quantityInput.getText().length());
	}

	@Override
	protected void onLayoutReady() {

		// Bit 0x200 of statusFlags marks a stock eligible for first sell. The box shows only when
		// the account allows first sell, the feature is enabled and the order is a normal pay-all
		// sell. statusFlags must parse as a decimal long.
		if (stockItem == null || stockItem.statusFlags == null) {
			setFirstSellVisible(false);
		} else if (this.firstSellCheckBox != null
				&& (Long.parseLong(stockItem.statusFlags) & 0x200) > 0) {

			if (accountInfo.isFirstSell() && isFirstSellEnabled()) {
				if (isNormalSellPayAll()) {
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

	protected void updateCurrencyLabel() {
		TextView currencyTV = (TextView) rootView
				.findViewById(ViewIds.tv_curr);
		if (currencyTV == null)
			return;

		// Bit 0x400 marks a foreign-currency stock. The string "null" counts as no flags. The
		// label's tag holds the currency code.
		if (!TextUtils.isEmpty(stockItem.statusFlags)
				&& !"null".equals(stockItem.statusFlags)
				&& (Long.parseLong(stockItem.statusFlags) & 0x400) > 0) {

			String code = stockItem.currencyCode;
			String name = stockItem.currencyName;

			// A missing or empty code or name leaves the label as it was.
			if (code == null || name == null) return;
			if (code.equals("") || name.equals("")) return;

			currencyTV.setVisibility(View.VISIBLE);
			currencyTV.setText("(" + name + ")");
			currencyTV.setTag(code);
			currencyShown = true;

		} else if (currencyTV.getVisibility() == View.VISIBLE) {
			currencyTV.setVisibility(View.GONE);
			currencyShown = false;
		}
	}

	protected void validatePriceInput() {
		// Empty input does nothing. Input that fails KEY_IN_RULE4/INPUT_RULE4 shows the error
		// layout, and onConfirmInput ignores confirms while that layout is visible.
		String rawValue = stockInput.getText().toString();

		if (!TextUtils.isEmpty(rawValue) && rawValue.length() >= 1) {

			if (!((IFunction)activity).verifyToken(

					stockInput.getText().toString().trim(),
					messageProps.getProperty("KEY_IN_RULE4"),
					messageProps.getProperty("INPUT_RULE4"))) {
				stockInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.m0));
				errorLayout.setVisibility(View.VISIBLE);
				return;
			}

			changeButton.performClick();
		}
	}

	protected void onOrderInfoUpdated() {

	}

	protected void updateExtraViews() {

	}

	@Override
	public void onConfirmInput(boolean triggerAction) {

		if (errorLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		if (triggerAction) {
			validatePriceInput();
		}
	}

	protected void updateLimitPrice(boolean isLimitUp) {
		if (!(stockItem == null)) {
			// Only the CAP product or accounts with isFirst_ETF_limit track the ETF limit word.
			if (accountInfo.getTPProdID().toUpperCase().equals("CAP")
					|| accountInfo.isFirst_ETF_limit) {

				if (isEtfLimitItem()) {
					confirmed = true;
					if (isLimitUp) {
						etfLimitCount = "漲停";
					} else {
						etfLimitCount = "跌停";
					}
				} else {
					confirmed = false;
				}
			}
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void onConfirmClick() {

		// isRequesting blocks a second tap while an order is being prepared. It is cleared on each
		// early failure below, and by resetConfirmState once the order is answered or dropped.
		if (stockItem == null || isRequesting)
		{
			if (stockItem == null)
				showToast("請輸入股票代碼");
			else
				showToast(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));

			return;
		}

		isRequesting = true;

		if (!checkCertificate()) {
			isRequesting = false;
			return;
		}
		if (validateOrder(true) == false) {
			isRequesting = false;
			return;
		}

			tradeView = createAccountView(tradeInfo = buildTradeInfo(rootView));

			if (tradeView == null) {
                isRequesting = false;
                return;
            }

			if (tpLoggedIn) {

                // Accounts that are ready go straight to the confirm dialog. Otherwise
                // orderInProgress stops a second tap from opening another password flow.
                if (tradeAccount.isReady() && tradeAccount.isReadyForOrder()) {
                    showConfirmDialog();
                } else if (!orderInProgress) {
                	orderInProgress = true;

                    if (tradeAccount != null && tradeAccount.hasPermission(14)) {
                        showPasswordDialog();
                    } else if (TPParameters.getInstance().getConfirmMode() == 1) {

						// In confirm mode 1, if a file exists under the per-certificate
						// HideTradeDialog key, the stored TWPD bytes become the payload and the
						// order is confirmed without a dialog.
						String dialogKey = NetworkUtils.getPreference("HideTradeDialog", userGroup.getAccountInfo().getCaBirthday());
						if (FileStore.read(activity, dialogKey) != null) {
							byte[] hideDialogBytes = FileStore.read(activity, NetworkUtils.getPreference("TWPD", userGroup.getAccountInfo().getCaBirthday()));

							tradeInfo.setPayloadText(ByteConverter.bytesToString(hideDialogBytes));
							onConfirm();

						} else {
							showPasswordDialog();
						}
					} else if (TPParameters.getInstance().getLoginTypeMode() != 0) {
                        // Quick trade with a known user id skips the password dialog.
                        if (tradeUtility.isQuickTrade() && !userInfo.getUserId().equals("")) {
                            onConfirm();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else {
                        onConfirm();
					}
				}
			} else {
			    showConfirmDialog();
			}

			// 只提示一次
			if (!alertShown) {
				showToast(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
				alertShown = true;
			}
	}

	/**
	 * These are the same tags that validateOrder excludes from the numeric price checks. A null or
	 * empty tag is not special.
	 */
	protected boolean isSpecialPriceTag(String tag) {
		boolean special = false;
		if (!TextUtils.isEmpty(tag)) {
						special = tag.equals("#1")
										|| tag.equals("#3")
										|| tag.equals("#5")
										|| tag.equals("#9")
										|| tag.equals("M");
				}
		return special;
	}

	protected void onPriceTypeChanged(boolean isSpecial) {

	}

	@Override
	public int getAccountCategory() {

		return 0;
	}

	/*
	 * 股票下單前驗證
	 */
	protected boolean validateOrder(boolean reAuth) {

		// Checks run in this order: stock code, price, side, quantity, order limit, certificate.
		// Each failure shows one toast and returns false.
		if (stockInput.getTag() != null && stockItem != null && this.checkCodeInput()) {

			// A tagged price that is not a special tag must be a signed decimal, such as "12.5" or
			// "-3". "12." fails.
			if (priceInput.getTag() != null
					&& !priceInput.getTag().equals("#1")
					&& !priceInput.getTag().equals("#3")
					&& !priceInput.getTag().equals("#5")
					&& !priceInput.getTag().equals("#9")
					&& !priceInput.getTag().equals("M")
					&& !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				showToast(ACCInfo.getMessage("FO_P_EMPTY"));
				return false;
			}

			boolean priceIsAbbr = false;
			if (priceInput.getTag() != null) {
				priceIsAbbr = isValidPriceInput(priceInput);
			}

			if (!priceIsAbbr) {
				String inputPrice = priceInput.getText().toString().trim();

				float priceValue = 0;

				if (inputPrice.equals("")) {
					priceValue = 0;
				} else {
					priceValue = Float.parseFloat(inputPrice);
				}

				// An untagged price is tagged M1 before it is checked.
				if (priceInput.getTag() == null) {
					priceInput.setTag("M1");
				}

				if (inputPrice.equals("")) {

					showToast(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				} else if (priceValue == 0) {
					showToast(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				} else if (!setPendingFlag(isValidTick(inputPrice))) {
					return false;
				}

				String formatError = validateFormat(inputPrice);
				if (!TextUtils.isEmpty(formatError)) {
					showToast(formatError);
					return false;
				}
			}

			if (!((RadioButton) rootView.findViewById(ViewIds.s_rb_buy))
					.isChecked()
					&& !((RadioButton) rootView
					.findViewById(ViewIds.s_rb_sell)).isChecked()) {
				showToast("請選擇買賣別!!");
				return false;
			}

			String quantityText = ((EditText) rootView
					.findViewById(ViewIds.ET_VOL)).getText()
					.toString().trim();

			// An empty quantity becomes 0 only for parsing. The empty message is shown first.
			int vol = quantityText.equals("") ? 0 : Integer.parseInt(quantityText);
			// Share and intraday odd-lot orders use the lump limits.
			boolean isLump = ((RadioButton) rootView
					.findViewById(ViewIds.RB_Share)).isChecked()
					|| (hasIntradayOddLot && ((RadioButton) rootView
					.findViewById(ViewIds.RB_Intraday_Odd_lot))
					.isChecked());

			if (quantityText.equals("")) {
				showToast(ACCInfo.getMessage("O_Q_EMPTY"));
				return false;
			}
			if (vol <= 0) {
				showToast(ACCInfo.getMessage("O_Q_IS_ZERO"));
				return false;
			}

			if (isLump) {

				// A lump quantity must stay below maxQuantity and within O_Q_S_LIMIT. For example,
				// maxQuantity "1000" allows at most 999.
				if ((vol) > (Integer.parseInt(stockItem.maxQuantity) - 1)
						|| vol > Integer.parseInt(ACCInfo
						.getMessage("O_Q_S_LIMIT"))) {

					showToast(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n",
							String.valueOf(Integer
									.parseInt(stockItem.maxQuantity) - 1)));
					return false;
				}

				if (vol > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {

					showToast(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n",
							ACCInfo.getMessage("O_Q_S_LIMIT")));
					return false;
				}

			} else {

				if (vol > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {

					showToast(ACCInfo.getMessage("O_Q_OUT_OF_RANGE", "\n",
							ACCInfo.getMessage("O_Q_LIMIT")));
					return false;

				}
			}


			// A special price passes the tag resolved by resolvePriceTagAlt, not the word shown in
			// the input.
			String price = priceIsAbbr ? resolvePriceTagAlt(priceInput
					.getTag().toString()) : priceInput.getText().toString();


			if (!checkOrderLimit(price, quantityText, isLump)) {
				return false;
			}

			// CA憑證檢核
			if (reAuth) {

				userInfo = userGroup.getAccountInfo();
				// With fingerprint enabled, a failed certificate check blocks the order. If the
				// first REDIRECT_CAAPPLY entry is "Y", a new login request is sent; otherwise the
				// exit dialog is shown.
				if (userInfo.getCaSettings().getFingerTouch()) {
					boolean caCheckResult = CertificateChecker.check(activity, accountKey, userInfo.getCaBirthday());
					if (false == caCheckResult) {
						String[] redirect = null;
						boolean isExistsRedirect = false;
						if (true == tpLibAdapter.loginHelper.hasConfigKey("REDIRECT_CAAPPLY")) {
							isExistsRedirect = true;
							redirect = (String[])tpLibAdapter.loginHelper.getConfigObject("REDIRECT_CAAPPLY");
						}

						String isRedirectCaApply = null;
						if (true == isExistsRedirect) {
							isRedirectCaApply = redirect[0];
						}

						if (null != isRedirectCaApply && isRedirectCaApply.equals("Y")) {
						    TPLoginInfo loginInfo = new TPLoginInfo();
							// SN is "G:" followed by the product id and the device UUID.
							loginInfo.SN = "G:" + accountInfo.getTPProdID() + AppSettings.getDeviceUuid();
							loginInfo.TimeMargin = ConfigLoader.getTimeMargin();
							loginInfo.PhoneModel = AppConfig.phoneModel;
							loginInfo.PhoneIMEI = AppConfig.phoneImei;
							new CaApplyLoginTask(tpLibAdapter.loginHelper, loginInfo, tpLibAdapter.loginDialogCallback).start();
						} else {
							showExitDialog();
						}

						return false;
					}
				}
			}

			return true;
		}

		showToast(ACCInfo.getMessage("O_STKID_W"));
		return false;
	}

	protected void onMarginTypeChanged(int mode) {

	}

	protected void initFirstSellCheckBox() {
		firstSellCheckBox = (DratetoCheckBox) rootView
				.findViewById(ViewIds.CKB_FirstSell);
		firstSellCheckBox.setStyle(2);
		TextView textView = firstSellCheckBox;
		if (textView != null) {
			textView.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
			firstSellCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Both flags follow the box. Checking it unchecks the agree box.
							firstSellChecked2 = isChecked;
							firstSellChecked = isChecked;
							if (isChecked) {
								if (agreeCheckBox != null) {
									agreeCheckBox.setChecked(false);
									otherChecked = false;
								}
							}
							// In trade mode 1 with account mode 3, checking a visible box requests
							// financing info when extraParams is empty, or posts message 8 when it
							// is already held. Unchecking hides the loan text and clears the hint.
							if (tpParameters.getTradeMode() == 1) {
								if (tpParameters.getAccountMode() == 3) {

									if (buttonView.isShown() && isChecked) {
										if (extraParams == null) {

											requestCreditQuota("0", "3");
									} else {
											uiHandler4.sendEmptyMessage(8);
									}
									} else {

										if (loanText2 != null && loanText2.getVisibility() == View.VISIBLE) {
											loanText2.setVisibility(View.GONE);
										}

										showLoanHint(null);
								}
								}
							}
							onOrderInfoUpdated();
						}
					});

		}

	}

	protected int getMarginType() {

		// The default is 2. The saved file is read first, and the account parameter is used only
		// when nothing was saved. A first entry of "1" or "3" is kept; anything else gives 2.
		int value = 2;
		byte savedBytes[] = FileStore.read(activity,
				accountInfo.getTPProdID() + "_margin_type");
		String data = savedBytes == null ? "" : ByteConverter.bytesToString(savedBytes);
		String marginType[] = data.split(",");
		if (savedBytes == null && accountInfo.getMarginTypeParam() != null) {

			marginType = accountInfo.getMarginTypeParam();
		}

		if (marginType != null && marginType.length > 0) {

			if (marginType[0].equals("1")) {
				value = 1;
			} else if (marginType[0].equals("3")) {
				value = 3;
			} else {
				value = 2;
			}
		}
		return value;
	}

	@Override
	public void onStockIdEntered(String input) {

		if (userInfo == null) {
			showToast(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
		} else {
			if (input.equals("")) {
				showToast(ACCInfo.getMessage("O_STKID_W"));
			} else {
				//根據輸入代號載入股票
				loadStock(input);
			}
		}
	}

	/**
	 * A null stock or an empty price passes. A price containing "-" fails, the price words skip
	 * the check, and values above 99999 fail. Otherwise the price must be a whole multiple of the
	 * tick.
	 */
	protected boolean isValidTick(String price) {

		if (stockItem == null)
			return true;

		if (!TextUtils.isEmpty(price)) {
			if (price.indexOf("-") > -1) {
				return false;
			} else if (price.contains("漲停") || price.contains("跌停") || price.contains("定價") || price.contains("市價") || price.contains("平盤")) {
				//漲停跌停 不驗證
			} else {

				float priceValue = Float.parseFloat(price);

				if (priceValue > 99999) {
					return false;
				}


				TickInfo tickInfo = TickInfoUtil.getInstance().findTick(
						stockItem.code, stockItem.marketType,
						(stockItem.marketType + stockItem.subType), price,
						true);

				// When no tick matches the price, the range tick table is used instead, and the
				// alternate table when tickType is 2.
				if (tickInfo == null) {


					if (tickType == 1) {

						tickInfo = TickInfoUtil.getInstance().getTickInfo(
								stockItem.marketType,
								(stockItem.marketType + stockItem.subType));
					} else if (tickType == 2) {
						tickInfo = TickInfoUtil.getInstance().getTickInfoAlt(
								stockItem.marketType,
								(stockItem.marketType + stockItem.subType));

					} else {
						tickInfo = TickInfoUtil.getInstance().getTickInfo(
								stockItem.marketType,
								(stockItem.marketType + stockItem.subType));
					}

					// For example, price 10.05 with tick 0.05 leaves 0 and passes, while 10.03
					// leaves 0.03 and fails. The regex accepts zero at any scale, such as "0" or
					// "0.00".
					BigDecimal bigDecimal = new BigDecimal(price);
					BigDecimal bigDecimalTick = new BigDecimal(tickInfo.tick);
					BigDecimal remainder = bigDecimal
							.remainder(bigDecimalTick);
					String regex = "^[0]+(\\.[0]+)?$";
					if (!remainder.stripTrailingZeros().toString()
							.matches(regex)) {
						return false;
					}

					return true;
				} else {

					BigDecimal bigDecimal = new BigDecimal(price);
					BigDecimal bigDecimalTick = new BigDecimal(tickInfo.tick);
					BigDecimal remainder = bigDecimal
							.remainder(bigDecimalTick);
					String regex = "^[0]+(\\.[0]+)?$";
					if (!remainder.stripTrailingZeros().toString()
							.matches(regex)) {
						return false;
					}
					return true;
				}

			}
		} else {
			return true;
		}

		return true;
	}

	protected void initQueryIcon(View view) {

		leftIcon = (ImageView) view.findViewById(ViewIds.IV_QuerySM);
		if (leftIcon == null) {
		} else {
			// Fixed unit mode hides the icon and skips all the checks below.
			if (fixedUnitMode) {
				leftIcon.setVisibility(View.GONE);
			} else {

				// 1: 查詢圖示顯示且未開啟股票撮合
				int queryIconState;
				// The icon is clickable only when a pay option is allowed. Otherwise INVISIBLE
				// keeps its space in the layout.
				if (isPayOptionAllowed()) {
					leftIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							hasQuote = true;
							checkAccountTradable();
						}
					});
					leftIcon.setVisibility(View.VISIBLE);
					if (!accountInfo.isOpenStockMatching()) {
						queryIconState = 1;
					} else {
						queryIconState = 0;
					}
				} else {
					leftIcon.setVisibility(View.INVISIBLE);
					queryIconState = 0;
				}

				// With stock matching on, the state set above is always 0. So the icon is GONE,
				// and the info button shows unless handleSpecialTradeType() returns true.
				if (accountInfo.isOpenStockMatching()) {
					if (queryIconState == 0) {
						leftIcon.setVisibility(View.GONE);
					}

					if (!handleSpecialTradeType() && queryIconState == 0) {
						setInfoButtonVisible(true);
					}
					else {
						setInfoButtonVisible(false);
					}
				}
			}
		}
	}

  /**
   * Several paths can call queryStock(): touch, an editor action, focus loss and the change
   * button. editorActionDone records that an explicit action already ran, so a later focus loss
   * does not query again.
   */
  protected void bindItemIdInput()
  {
    this.errorLayout = ((LinearLayout)contentView.findViewById(ViewIds.error_layout));
    this.errorText = ((TextView)contentView.findViewById(ViewIds.error_text));
    // Unit 0 is COMPLEX_UNIT_PX, so the size is 10dp converted to pixels.
    this.errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
    this.stockInput = ((StockEditText)contentView.findViewById(ViewIds.ET_ITEMID_INPUT));
    this.stockInput.setActivity(activity);
    this.stockInput.inputListener = this;
    LinearLayout rootLayout = contentView.findViewById(ViewIds.layout_comfirm);
    this.stockInput.setActivityRootView(rootLayout);
    this.stockInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // confirmFlag records that the user touched the code field. The change button submits a
        // new code only when this flag is set or no stock is loaded.
        StockOrderPage.this.confirmFlag = true;
        ImageView icon = StockOrderPage.this.guideIcon;
        if (icon != null) {
          icon.setVisibility(View.GONE);
        }
        // While input is locked, a touch only posts message 6 and the field is not focused.
        // Returning false lets the EditText still handle the touch.
        if (StockOrderPage.this.isInputLocked()) {
          StockOrderPage.this.uiHandler4.sendEmptyMessage(6);
        } else {
          StockOrderPage.this.stockInput.requestFocus();
          StockOrderPage.this.stockInput.setSelection(StockOrderPage.this.stockInput.getText().length());
        }
        return false;
      }
    });
    this.stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        StockOrderPage.this.editorActionDone = true;
        // IME actions unspecified (0), search (3), next (5) and done (6) query the stock. Previous
        // (7) does nothing.
        switch (actionId) {
        case 0:
        case 3:
        case 5:
        case 6:
          StockOrderPage.this.queryStock();
          break;
        case 7:
          break;
        default:
          // other actions only query on the Enter key
          if (event.getKeyCode() == 66) {
            StockOrderPage.this.queryStock();
          }
        }
        return false;
      }
    });
    this.focusListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes during teardown must not start a query.
        if (StockOrderPage.this.isClosing()) {
          return;
        }
        // 0 is View.VISIBLE. While the error row is shown, leaving the field does not query the
        // rejected code again.
        if (StockOrderPage.this.errorLayout.getVisibility() == 0) {
          return;
        }
        // A query runs only when the code input itself loses focus and no editor action or
        // change-button press came first.
        if (!hasFocus && !StockOrderPage.this.editorActionDone && v.getId() == ViewIds.ET_ITEMID_INPUT) {
          String price = StockOrderPage.this.priceInput.getText().toString().trim();
          String itemId = StockOrderPage.this.stockInput.getText().toString().trim();
          // query again when the code changed or no price is shown yet
          if (!TextUtils.isEmpty(itemId) && (TextUtils.isEmpty(StockOrderPage.this.stockCode)
              || !TextUtils.equals(StockOrderPage.this.stockCode, itemId) || TextUtils.equals(price, ""))) {
            StockOrderPage.this.queryStock();
          }
        }
      }
    };
    this.stockInput.setOnFocusChangeListener(this.focusListener);
    this.stockInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {}

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // The first edit after an error hides the error row and restores the normal text color.
        // Later edits do nothing here.
        if (StockOrderPage.this.errorLayout.getVisibility() == 0) {
          StockOrderPage.this.errorLayout.setVisibility(View.GONE);
          StockOrderPage.this.stockInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.NORMAL_TEXT));
        }
      }
    });
  }

  /**
   * The loan hint (TV_Loan), as StockOrderForm.showLoanInfo shows it: a message with "@@" is styled by showLoanText, a null or
   * blank one hides the hint. Posted to the UI thread, as network answers call it.
   */
  protected void showLoanHint(final String message) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!TextUtils.isEmpty(message) && message.contains("@@")) {
          showLoanText();
          return;
        }
        TextView loanView = contentView.findViewById(ViewIds.TV_Loan);
        if (message == null || message.trim().equals("")) {
          loanView.setText("");
          loanView.setOnClickListener(null);
          loanView.setVisibility(View.GONE);
          return;
        }
        loanView.setText(message);
        loanView.setOnClickListener(null);
        loanView.setVisibility(View.VISIBLE);
      }
    });
  }

  protected void showLoanText()
  {
    TextView loanView = contentView.findViewById(ViewIds.TV_Loan);
    String[] styles = this.extraParams.get("loanStyle").split("@@");
    String loanString = this.extraParams.get("loanString");
    SpannableStringBuilder builder = new SpannableStringBuilder(loanString);
    boolean bold = false;
    boolean italic = false;
    String foreColor = null;
    String backColor = null;
    // each style entry: C = text color, B = background color, S = style flags, D = text to decorate
    for (int i = 1; i < styles.length; i++) {
      if (styles[i].length() > 0) {
        String value;
        // A one-letter entry gives an empty value. For C or B this clears that color, so no span
        // of that kind is added.
        if (styles[i].length() > 1) {
          value = styles[i].substring(1, styles[i].length());
        } else {
          value = "";
        }
        char type = styles[i].charAt(0);
        if (type == 'C') {
          // Only the first six characters are kept and a '#' is put in front, so "FF0000AA" is
          // used as "#FF0000".
          if (value.length() > 6) {
            foreColor = value.substring(0, 6);
          } else {
            foreColor = value;
          }
        } else if (type == 'B') {
          if (value.length() > 6) {
            backColor = value.substring(0, 6);
          } else {
            backColor = value;
          }
        } else if (type == 'S') {
          bold = value.contains("B");
          italic = value.contains("I");
          if (value.contains("N")) {
            bold = false;
            italic = false;
          }
        } else if (type == 'D') {
          // Only the first occurrence of the text in loanString is decorated.
          int start = loanString.indexOf(value);
          if (!TextUtils.isEmpty(foreColor)) {
            // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take the
            // span.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#" + foreColor)), start, start + value.length(), 33);
          }
          if (!TextUtils.isEmpty(backColor)) {
            builder.setSpan(new BackgroundColorSpan(Color.parseColor("#" + backColor)), start, start + value.length(), 33);
          }
          StyleSpan span;
          if (bold && italic) {
            // Typeface styles: 3 is bold-italic, 1 is bold, 2 is italic.
            span = new StyleSpan(3);
          } else if (bold) {
            span = new StyleSpan(1);
          } else if (italic) {
            span = new StyleSpan(2);
          } else {
            span = null;
          }
          if (span != null) {
            builder.setSpan(span, start, start + value.length(), 33);
          }
        }
      }
    }
    loanView.setText(builder);
    loanView.setOnClickListener(null);
    loanView.setVisibility(View.VISIBLE);
    loanView.requestLayout();
  }

  @Override
  public BaseTrade.PageOrderType getOrderType()
  {
    return BaseTrade.PageOrderType.Stock;
  }

  /**
   * -1 is opaque white (0xFFFFFFFF). The price is emptied, made editable and its tag reset to "".
   */
  protected void clearPrice()
  {
    ((EditText)contentView.findViewById(ViewIds.ET_Price)).setTextColor(Color.WHITE);
    ((EditText)contentView.findViewById(ViewIds.ET_Price)).setText("");
    contentView.findViewById(ViewIds.ET_Price).setEnabled(true);
    contentView.findViewById(ViewIds.ET_Price).setTag("");
  }

  protected void updateUnitAndQuantity()
  {
    RadioButton shareButton = contentView.findViewById(ViewIds.RB_Share);
    RadioButton oddLotButton = contentView.findViewById(ViewIds.RB_Intraday_Odd_lot);
    boolean shareChecked = shareButton.isChecked() && shareButton.getVisibility() == 0;
    boolean oddLotChecked = oddLotButton.isChecked() && oddLotButton.getVisibility() == 0;
    // A checked, visible intraday odd-lot button always forces full payment. A checked share
    // button does so only when handleSpecialTradeType() is false. Both cases still continue to the
    // share-unit setup below.
    if ((!handleSpecialTradeType() && shareChecked) || oddLotChecked) {
      contentView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
      contentView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
      ((RadioButton)contentView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
    } else if (!handleSpecialTradeType() || !shareChecked) {
      if (handleSpecialTradeType()) {
        // A default volume is written only when no stock data was passed in, so prefilled values
        // survive.
        if ((isSpecialAccount) && (stockKeys == null))
        {
          quantityInput.setText(tradeAccount.getDefaultLotVolume());
        } else if (stockKeys == null)
        {
          quantityInput.setText("1");
        }
        ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
        ((RadioButton)contentView.findViewById(ViewIds.RB_Normal)).setChecked(true);
        priceInput.setTextColor(Color.WHITE);
        priceInput.setTag("M1");
        priceInput.setEnabled(true);
        ((ImageButton)contentView.findViewById(ViewIds.Price_In)).setEnabled(true);
        ((ImageButton)contentView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
        if (priceSeekBar != null) priceSeekBar.setEnable(true);

        quantityInput.setSelection(quantityInput.getText().length());
      }
      return;
    }
    priceText.setText("單位:股");
    // Share orders are capped one below the lot size. For example, a unitSize of "1000" shows
    // 上限999. unitSize has to parse as an integer.
    String condition = "上限" + (Integer.parseInt(stockItem.unitSize) - 1);
    commentText.setText(condition);
    if ((isSpecialAccount) && (stockKeys == null))
    {
      quantityInput.setText(tradeAccount.getDefaultShareVolume());
    } else if (stockKeys == null)
    {
      quantityInput.setText("1");
    }
    quantityInput.setSelection(quantityInput.getText().length());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Every returning result clears editorActionDone, so the next focus loss can query again.
    editorActionDone = false;
    // Only request 100 that returns data replaces stockKeys, taken from "sodata".
    if ((requestCode != 100) || (data == null)) {
      return;
    }
    stockKeys = data.getStringArrayExtra("sodata");
  }

  @Override
  public void onCreate(Bundle savedData)
  {
    super.onCreate(savedData);
    hasCreated = true;
    this.helper = QuoteHelper.getInstance();
    this.helper.setGroupCode(AppSettings.groupCode);
    this.helper.init();
    this.userInfo = loadUserInfo(forceReload, 0);

    if (getArguments() != null) {
      // "SODATA" is preferred. Only when it is absent is "SYDATA" used, and that alone makes the
      // page read-only.
      this.stockKeys = getArguments().getStringArray("SODATA");
      if (this.stockKeys == null) {
        this.stockKeys = getArguments().getStringArray("SYDATA");
        if (this.stockKeys != null)
          this.isReadOnlyMode = true;
      }
      this.pendingRefresh = (this.stockKeys != null);
    }
    // A push listener still registered from before is detached, so the page starts without push
    // updates.
    if (NetworkManager.getInstance().hasPushListener(this.pushListener))
      NetworkManager.getInstance().removePushListener(this.pushListener);
    // A fresh start clears the id code. A restore brings back the id code, old price, old volume
    // and the odd-lot flag. queryStatus is restored only when that flag is true, otherwise it
    // stays 0.
    if (savedData == null) {
      this.isNewRequest = false;
      this.idCode = "";
    } else {
      this.lastIdCode = (this.idCode = savedData.getString("IDCODE"));
      this.isNewRequest = true;
      this.isRestored = true;
      this.oldPrice = savedData.getString("oldPrice");
      this.oldVolume = savedData.getString("oldVol");
      this.hasIntradayOddLot = savedData.getBoolean("HAS_INTRADAY_ODDLOT", false);
      if (this.hasIntradayOddLot) {
        this.queryStatus = savedData.getInt("QUERY_STATUS", 0);
      }
    }
    this.pageSize = 5;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Only the two-column layout builds this page's own views. Any other count returns the base
    // view unchanged.
    if (AppSettings.columnCount != 2) {
      return super.onCreateView(inflater, container, savedInstanceState);
    }
    this.isSpecialLayout = true;
    super.onCreateView(inflater, container, savedInstanceState);
    savePreference("證券");
    setupQuickLaunchButtons();
    bindViews();

    initWidgetWindow();
    initPriceList();

    ((TextView)this.actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getString("SO_TRADE_TITLE"));

    this.stockNameText = ((TextView)contentView.findViewById(ViewIds.StockNameTextView));

    this.changeButton = ((ImageView)contentView.findViewById(ViewIds.But_Change));

    this.changeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StockOrderPage.this.editorActionDone = true;
        // The typed code is submitted only if the field was touched since the last submit, or no
        // stock is loaded, and it is 1 to 6 characters long. Otherwise message 7 is posted with an
        // empty obj.
        if (((StockOrderPage.this.confirmFlag) || ((!StockOrderPage.this.confirmFlag) && (StockOrderPage.this.stockItem == null))) &&
          (StockOrderPage.this.stockInput != null) && (StockOrderPage.this.stockInput.getText().toString().length() <= 6) &&
          (StockOrderPage.this.stockInput.getText().toString().length() >= 1)) {
          // A code that fails verifyToken is shown in the error color. The return skips
          // hideKeyboard, so the keyboard stays up for correction.
          if (!((IFunction)StockOrderPage.this.activity).verifyToken(StockOrderPage.this.stockInput.getText().toString().trim(), StockOrderPage.this.messageProps.getProperty("KEY_IN_RULE4"), StockOrderPage.this.messageProps.getProperty("INPUT_RULE4"))) {
            StockOrderPage.this.stockInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.ERROR_TEXT));
            StockOrderPage.this.errorText.setVisibility(View.VISIBLE);
            return;
          }
          StockOrderPage.this.onStockIdEntered(StockOrderPage.this.stockInput.getText().toString());
          // After a submit, pressing again without touching the field takes the message 7 path.
          StockOrderPage.this.confirmFlag = false;
        } else {
          Message msg = new Message();
          msg.what = 7;
          msg.obj = "";
          StockOrderPage.this.uiHandler4.sendMessage(msg);
        }
        if (StockOrderPage.this.stockInput != null)
          ConfigLoader.hideKeyboard(StockOrderPage.this.activity);
      }
    }
    );
    this.priceInput = ((EditText)contentView.findViewById(ViewIds.ET_Price));

    this.priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (StockOrderPage.this.isClosing()) {
          return;
        }
        if (!hasFocus)
          StockOrderPage.this.checkPriceMeasure(StockOrderPage.this.priceInput.getText());
      }
    });
    this.priceInput.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A price that does not parse as a float is cleared on touch, so the user types into an
        // empty white field.
        try {
          Float.valueOf(StockOrderPage.this.priceInput.getText().toString());
        } catch (Exception e) {
          StockOrderPage.this.priceInput.setText("");
          StockOrderPage.this.priceInput.setTextColor(Color.WHITE);
        }
        return false;
      }
    });
    this.orderTypeGroup = ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TRADETYPE));
    this.orderTypeGroup.setOnCheckedChangeListener(this.payChangeListener);

    TradeAccount account = this.tradeAccount;
    if ((account != null) && (account.hasMarginOption(0))) {
      // Margin types 1 and 2 block ordering and type 3 allows it. smflag is true only for type 1.
      // Other values leave both settings unchanged.
      int marginType = getMarginType();
      if (marginType == 1) {
        this.accountInfo.setSmflag(true);
        this.canOrder = false;
      } else if (marginType == 2) {
        this.accountInfo.setSmflag(false);
        this.canOrder = false;
      } else if (marginType == 3) {
        this.accountInfo.setSmflag(false);
        this.canOrder = true;
      }
    }

    this.leftIcon = ((ImageView)contentView.findViewById(ViewIds.IV_QuerySM));

    initQueryIcon(contentView);
    this.priceSpinner = ((CustomGetPriceSpinner)contentView.findViewById(ViewIds.Btn_GetPrice));
    String itemId;
    // For market type "06", fixedUnitMode hides the trade types and makes the spinner unclickable.
    // Without it, the trade types show with PayLoan, PayTicket and After disabled.
    if ((this.stockItem != null) && ((itemId = this.stockItem.marketType) != null) && (itemId.equals("06"))) {
      if (this.fixedUnitMode) {
        this.priceSpinner.setClickable(false);
        setTradeTypeVisibility(false);
      } else {
        setTradeTypeVisibility(true);
        contentView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
        contentView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
        contentView.findViewById(ViewIds.RB_After).setEnabled(false);
      }
    }

    // stockKeys[8] picks the order type: "0" normal, "1" share, "2" after, and any other non-empty
    // value clears the group. An empty entry, or fewer than nine entries, leaves the group as it
    // is.
    if ((this.stockKeys != null) && (this.stockKeys.length > 8))
    {
      if (!TextUtils.isEmpty(this.stockKeys[8]))
      {
        if (this.stockKeys[8].equals("0")) {
          ((RadioButton)contentView.findViewById(ViewIds.RB_Normal)).setChecked(true);
        } else if (this.stockKeys[8].equals("1")) {
          ((RadioButton)contentView.findViewById(ViewIds.RB_Share)).setChecked(true);
        } else if (this.stockKeys[8].equals("2")) {
          ((RadioButton)contentView.findViewById(ViewIds.RB_After)).setChecked(true);
        } else {
          ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TYPE)).clearCheck();
        }
      }
    }

    showStockStatusDialog();

    ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(this.bsCheckListener);

    this.loanText2 = ((TextView)contentView.findViewById(ViewIds.TV_Loan));

    this.loanText = ((TextView)contentView.findViewById(ViewIds.TV_DATTRADE));
    this.quantityInput = ((EditText)contentView.findViewById(ViewIds.ET_VOL));

    this.priceText = ((TextView)contentView.findViewById(ViewIds.TV_Unit));
    this.commentText = ((TextView)contentView.findViewById(ViewIds.TV_Comment));

    if ((this.stockItem != null) && (this.stockItem.unitSize != null)) {
      String lotReminder = this.stockItem.unitSize + "股";
      ((TextView)contentView.findViewById(ViewIds.TV_Comment)).setText(lotReminder);

      // The label reads per-share only when share is checked, or when odd-lot is supported and
      // checked.
      if ((!((RadioButton)contentView.findViewById(ViewIds.RB_Share)).isChecked()) && ((!this.hasIntradayOddLot) || (!((RadioButton)contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())))
      {
        this.priceText.setText("1單位");
      }
      else this.priceText.setText("單位:股");
    }

    ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TYPE)).setOnCheckedChangeListener(this.bsCheckListener2);

    // inputWatcher is attached after the initial setText, so loading the quoted price does not
    // fire it.
    if (this.stockItem != null) {
      this.priceInput.setText(this.stockItem.price);
      onPriceChanged();

      this.priceInput.addTextChangedListener(this.inputWatcher);
    }

    // 6 is IME_ACTION_DONE.
    this.priceInput.setImeOptions(6);
    this.priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (StockOrderPage.this.isClosing()) {
          return false;
        }
        StockOrderPage.this.checkPriceMeasure(StockOrderPage.this.priceInput.getText());
        return false;
      }
    });
    BaseTrade.RepeatButtonListener repeatButtonListener = new BaseTrade.RepeatButtonListener();

    ((ImageButton)contentView.findViewById(ViewIds.Price_In)).setOnTouchListener(repeatButtonListener);
    ((ImageButton)contentView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(repeatButtonListener);

    // A special account without stock keys uses its default side, where getDefaultBuySell() 1
    // becomes "0". With stock keys but no loaded stock it uses the account mode. With both, the
    // side is left unchanged. In every branch, open borrowing on account type "4" selects "2"
    // instead.
    if (this.isSpecialAccount)
    {
      if (this.stockKeys == null)
      {
        if (this.tradeAccount.hasDefaultBuySell(0))
          if ((this.accountInfo.isOpenBorrowSecurities()) && (this.tradeAccount.getAccountType().equals("4")))
            setBuySellSelection("2");
          else {
            setBuySellSelection(String.valueOf(this.tradeAccount.getDefaultBuySell() - 1));
          }
        else {
          setBuySellSelection(this.accountInfo.getBsMode()); }
      }
      else if (this.stockItem == null)
      {
        if ((this.accountInfo.isOpenBorrowSecurities()) && (this.tradeAccount.getAccountType().equals("4")))
          setBuySellSelection("2");
        else
          setBuySellSelection(this.accountInfo.getBsMode());
      }
    }
    else {
      if ((this.accountInfo.isOpenBorrowSecurities()) && (this.tradeAccount.getAccountType().equals("4"))) {
        setBuySellSelection("2");
      }
      else
      {
        setBuySellSelection(this.accountInfo.getBsMode());
      }
    }
    initFirstSellCheckBox();

    // The spinner is clickable only when a stock is loaded whose market type is set and is not
    // "06".
    if ((this.stockItem == null) || ((itemId = this.stockItem.marketType) == null) || (itemId.equals("06"))) {
      this.priceSpinner.setClickable(false);
    } else {
      this.priceSpinner.setEnabled(true);
      this.priceSpinner.setClickable(true);
    }
    if (this.needsRefresh) {
      refreshStockStatus();
    }

    ((ImageButton)contentView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(repeatButtonListener);
    ((ImageButton)contentView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(repeatButtonListener);

    refreshTradeState();

    // A prefilled code (entry 0) is looked up before bindItemIdInput attaches the code-input
    // listeners.
    if (this.stockKeys != null)
      onStockIdEntered(this.stockKeys[0]);
    bindItemIdInput();
    resetHook();

    return contentView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Detached so view teardown cannot reach checkPriceMeasure through the price field.
    this.priceInput.setOnFocusChangeListener(null);

    if (this.stockInput != null)
      ConfigLoader.releaseKeyboard(this.activity, this.stockInput);
  }

    @Override
    public void onResume() {
        super.onResume();
        // Re-derives the tag and color from the keyword in the price text, because buildTradeInfo
        // sends that tag as the price. The first keyword that matches wins. 定價 and 市價 also replace
        // the text with the bare keyword and lock the field.
        if (priceInput != null && priceInput.getText().length() > 0) {
            String inputPrice = priceInput.getText().toString();
            if (inputPrice.contains("跌停")) {
                priceInput.setTextColor(0xFF006600);
                priceInput.setTag("#1");
            } else if (inputPrice.contains("平盤")) {
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#5");
            } else if (inputPrice.contains("漲停")) {
                priceInput.setTextColor(Color.RED);
                priceInput.setTag("#9");
            } else if (inputPrice.contains("定價")) {
                priceInput.setText("定價");
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
            } else if (inputPrice.contains("市價")) {
                priceInput.setText("市價");
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("M");
                priceInput.setEnabled(false);
                if ((orderView != null) && (orderView.findViewById(ViewIds.s_rb_price_type2) != null))
                    ((RadioButton) orderView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
            } else {
                priceInput.setEnabled(true);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("M1");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stockInput != null)
            if (stockInput.getTag() != null)
                outState.putString("IDCODE", stockInput.getTag().toString());
        if (priceInput != null)
            outState.putString("oldPrice", savedPrice = priceInput.getText().toString());
        if (quantityInput != null)
            outState.putString("oldVol", savedVolume = quantityInput.getText().toString());

        // These keys are written only when the flag is true, so a missing key stands for "no
        // intraday odd lot".
        if (hasIntradayOddLot) {
            outState.putBoolean("HAS_INTRADAY_ODDLOT", hasIntradayOddLot);
            outState.putInt("QUERY_STATUS", queryStatus);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // pendingQuery stays true while pendingStockId is empty, so the query is tried again on
        // the next onStart.
        if (pendingQuery) {
            if (!TextUtils.isEmpty(pendingStockId)) {
                telegramId = PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().encodeQueryDefault(pendingStockId), this);
                pendingQuery = false;
            }
        }
    }

    protected View getPriceView() {
        return priceView;
    }

    protected View decorateView(View v, TradeInfo info) {
        return v;
    }

    protected String buildConfirmMessage(View v, TradeInfo info) {

        StringBuilder result = new StringBuilder();
        // The flags arrive as a decimal string of bits, e.g. "1152" is 0x480, which sets both
        // 0x400 and 0x80.
        long security = 0l;

        // queryStatus 0 reads the board-lot flags, any other value the odd-lot flags. An empty
        // flag string counts as 0, so no flag bit is set. A non-numeric string makes
        // Long.parseLong throw.
        if (queryStatus == 0) {
            if (!TextUtils.isEmpty(stockItem.securityFlags)) {
                security = Long.parseLong(stockItem.securityFlags);
            } else {
                security = 0l;
            }
        } else {
            if (!TextUtils.isEmpty(stockItem.oddLotSecurityFlags)) {
                security = Long.parseLong(stockItem.oddLotSecurityFlags);
            } else {
                security = 0l;
            }
        }
        String tradeType = info.getProductName();
        // Flag 0x80: the account's special mark follows the product name
        if (stockItem != null && accountInfo.showsSpecialMark()) {
            if ((security & 0x80) > 0) {
                tradeType = info.getProductName().concat(" ").concat(accountInfo.getSpecialMark());
            }
        }

        // Flag 0x400: the item's note is shown after the price
        String priceNote = "";
        if (stockItem != null && (security & 0x400) > 0) {
            if (!TextUtils.isEmpty(stockItem.noteCode) && !TextUtils.isEmpty(stockItem.note))
                priceNote = "(" + stockItem.note + ")";
        }

        refreshView(v);

        result.append("商品：").append(tradeType).append('\n');
        result.append("委託：").append(info.getOrderTypeText()).append('\n');

        // Codes equal to "GD" in any case are quoted in 單位 of 10台錢 with a per-台錢 price, and get no
        // condition line.
        if (stockItem.code.toUpperCase().equals("GD")) {
            result.append("數量：").append(info.getVolume()).append("單位(1單位=10台錢)").append('\n');
            if (info.getSide().trim().equals("B")) {
                result.append("買價").append("：").append(info.getPriceText()).append("(元/1台錢)").append('\n');
            } else {
                result.append("賣價").append("：").append(info.getPriceText()).append("(元/1台錢)").append('\n');
            }
        } else {
            // Credit orders show one neutral 價格 line here, and the side-specific price line
            // further down is skipped for them.
            if (isCreditAllowed()) {
                if (accountInfo.isOpenStockMatching() && !fixedUnitMode && !((RadioButton) orderView.findViewById(ViewIds.RB_Share)).isChecked()) {
                    result.append("條件：").append(info.getCondition()).append('\n');
                }
                result.append("價格").append("：").append(info.getPriceText()).append(priceNote).append('\n');

            } else if ((!((RadioButton) orderView.findViewById(ViewIds.RB_Share)).isChecked() || !hasIntradayOddLot || !((RadioButton) orderView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())
                    && accountInfo.isOpenStockMatching() && !fixedUnitMode) {
                if (isStockBuyMode()) {
                    String cond = info.getCondition();
                    String condStr = "";
                    // Only ROD, IOC and FOK get an explanation; any other code leaves "條件："
                    // followed by an empty string.
                    if (cond.equals("ROD")) {
                        condStr = cond + "(當日有效單)";
                    } else if (cond.equals("IOC")) {
                        condStr = cond + "(立即成交否則取消)";
                    } else if (cond.equals("FOK")) {
                        condStr = cond + "(全部成交否則取消)";
                    }
                    result.append("條件：").append(condStr).append('\n');
                } else {
                    result.append("條件：").append(info.getCondition()).append('\n');
                }
            }
            result.append("數量：").append(info.getVolume());
            // An order type containing "零" is counted in shares (股). Otherwise it is counted in
            // lots with the lot size, e.g. "數量：3張(1張1000股)" when canSubmitPriceLimit() holds, or
            // 單位 when it does not.
            if (canSubmitPriceLimit()) {
                result.append((info.getOrderTypeText().contains("零")) ? "股" : "張");
                if (!info.getOrderTypeText().contains("零")) {
                    result.append("(1張" + info.getLotSize() + "股)");
                }
                result.append('\n');
            } else {
                result.append((info.getOrderTypeText().contains("零")) ? "股" : "單位");
                if (!info.getOrderTypeText().contains("零")) {
                    result.append("(1單位" + info.getLotSize() + "股)");
                }
                result.append('\n');
            }
            // The price line is the last line and has no trailing newline.
            if (!isCreditAllowed()) {
                if (info.getSide().trim().equals("B")) {
                    result.append("買價").append("：").append(info.getPriceText()).append(priceNote);
                } else {
                    result.append("賣價").append("：").append(info.getPriceText()).append(priceNote);
                }
            }
        }
        return result.toString();
    }

    protected View updateCostPrice(View v, TradeInfo m_trInfo) {
        if (accountInfo.isCostPrice()) {
            // The estimate is shown only when buy is checked and sell is not. When isCostPrice()
            // is false, the view is left untouched.
            if (((RadioButton) orderView.findViewById(ViewIds.s_rb_buy)).isChecked() && (!((RadioButton) orderView.findViewById(ViewIds.s_rb_sell)).isChecked())) {
                ((TextView) v.findViewById(ViewIds.COST_PRICE)).setText("成本預估(不含費用):" + calculateAmount() + "元");
                v.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
            } else {
                ((TextView) v.findViewById(ViewIds.COST_PRICE)).setText("");
                v.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * stockInput's tag, stockItem and the ET_Price tag must all be non-null, or this throws.
     * TradeState.currentStockCode is set before any of the later parsing can fail.
     */
    protected TradeInfo buildTradeInfo(View ordinaryStock) {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setAccountName(accountTitle.getText().toString());
        tradeInfo.setStockName(stockInput.getText().toString() + stockNameText.getText().toString());
        tradeInfo.setStockId(stockInput.getTag().toString());
        tradeInfo.setMarketType(stockItem.marketType);
        tradeInfo.setStockCode(stockItem.code);
        TradeState.currentStockCode = stockItem.code;
        // Any state other than buy checked yields side "S".
        if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
            tradeInfo.setSide("B");
            tradeInfo.setSideText(((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).getText().toString());
        } else {
            tradeInfo.setSide("S");
            tradeInfo.setSideText(((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_sell)).getText().toString());
        }
        if (fixedUnitMode) {
            if (accountInfo.isSecOption()) {
                tradeInfo.setSecCode(secCode);
            }
            // In fixed-unit mode both odd-lot choices use session "1". Outside it, intraday odd
            // lot uses "3".
            if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
                tradeInfo.setTradeCategory("C");
                tradeInfo.setSessionType("1");
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString("SO_ODD_BUY"));
                } else {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString("SO_ODD_SELL"));
                }
            } else {
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Normal)).isChecked()) {
                    tradeInfo.setTradeCategory("C");
                    tradeInfo.setSessionType("0");
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        tradeInfo.setTradeCategoryText("現買");
                    } else {
                        tradeInfo.setTradeCategoryText("現賣");
                    }
                } else {
                    tradeInfo.setTradeCategory("");
                    tradeInfo.setSessionType("");
                    tradeInfo.setTradeCategoryText("");
                }
            }
        } else {
            if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
                tradeInfo.setTradeCategory("C");
                tradeInfo.setSessionType(((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked() ? "3" : "1");
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString(((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked() ? "INTRADAY_BUY" : "AFTER_BUY"));
                } else {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString(((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked() ? "INTRADAY_SELL" : "AFTER_SELL"));
                }
            } else {
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_PayLoan)).isChecked()) {
                    // Tag "#3" is the 定價 price set in onResume, and it switches the session to
                    // "2". PayLoan, PayTicket, PayAll and Borrow map to categories D, G, C and L.
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setTradeCategory("D");
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setTradeCategory("D");
                        tradeInfo.setSessionType("0");
                    }
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        tradeInfo.setTradeCategoryText("資買");
                    } else {
                        tradeInfo.setTradeCategoryText("資賣");
                    }
                } else if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_PayTicket)).isChecked()) {
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setTradeCategory("G");
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setTradeCategory("G");
                        tradeInfo.setSessionType("0");
                    }
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        tradeInfo.setTradeCategoryText("券買");
                    } else {
                        tradeInfo.setTradeCategoryText("券賣");
                    }
                } else if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_PayAll)).isChecked()) {
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setTradeCategory("C");
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setTradeCategory("C");
                        tradeInfo.setSessionType("0");
                    }
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        if (accountInfo.isFirstBuy()) {
                            // STOCK_ORDER_NOW_BUY is used only for a first-buy account with
                            // nowBuyEnabled.
                            if (nowBuyEnabled)
                                tradeInfo.setTradeCategoryText(ACCInfo.getString("STOCK_ORDER_NOW_BUY"));
                            else
                                tradeInfo.setTradeCategoryText("現買");
                        } else {
                            tradeInfo.setTradeCategoryText("現買");
                        }
                    } else {
                        // Text precedence for a sell is firstSellChecked2, then the agree box,
                        // then 現賣.
                        if (accountInfo.isFirstSell() || accountInfo.hasSellStockForRepayment()) {
                            if (firstSellChecked2)
                                tradeInfo.setTradeCategoryText(ACCInfo.getString("STOCK_ORDER_NOW_SELL"));
                            else {
                                if (agreeCheckBox != null && agreeCheckBox.isChecked()) {
                                    tradeInfo.setTradeCategoryText("借貸");
                                } else {
                                    tradeInfo.setTradeCategoryText("現賣");
                                }
                            }
                        } else {
                            tradeInfo.setTradeCategoryText("現賣");
                        }
                    }
                } else if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Borrow)).isChecked()) {
                    tradeInfo.setTradeCategory("L");
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setSessionType("0");
                    }
                    tradeInfo.setTradeCategoryText("借券賣出");
                } else {
                    tradeInfo.setTradeCategory("");
                    tradeInfo.setSessionType("");
                    tradeInfo.setTradeCategoryText("");
                }
            }
        }

        // The price tag must be set by now, since getTag().equals runs on it. "M1" marks a typed
        // price, which is sent as typed. A keyword price is sent as its tag code, e.g. "#9" for 漲停
        // or "M" for 市價, while the display text keeps the keyword.
        String priceStr = priceInput.getText().toString().trim();
        if (priceInput.getTag().equals("M1")) {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        } else if (priceStr.contains("漲停") || priceStr.contains("跌停") || priceStr.contains("平盤") || priceStr.contains("定價") || priceStr.contains("市價")) {
            // Price keywords are sent as their tag code
            tradeInfo.setPrice(priceInput.getTag().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setPriceText(priceInput.getText().toString().trim());
        }

        // When hasIntradayOddLot is set and RB_Share is checked without RB_Intraday_Odd_lot, this
        // falls through to the lot arithmetic below.
        if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Share)).isChecked() && (!hasIntradayOddLot || ((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
            tradeInfo.setShares(((EditText) ordinaryStock.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
            tradeInfo.setVolume(tradeInfo.getShares());

        } else {
            // Volume unit 0 means ET_VOL holds lots. Shares are lots times lotSize, e.g. 3 ×
            // "1000" gives "3000". Empty or non-numeric input makes parseInt throw. Any other unit
            // means ET_VOL holds shares, and volume equals shares.
            if (TPParameters.getInstance().getVolumeUnit() == 0) {
                int posNum = Integer.parseInt(((EditText) ordinaryStock.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                tradeInfo.setVolume(String.valueOf(posNum));
                tradeInfo.setShares(String.valueOf(posNum * Integer.parseInt(stockItem.lotSize)));
            } else {
                tradeInfo.setShares(((EditText) ordinaryStock.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                tradeInfo.setVolume(tradeInfo.getShares());
            }
        }
        tradeInfo.setLotSize(String.valueOf(stockItem.lotSize));
        if (accountInfo.getPNUM()) {
            fillTradeInfo(tradeInfo);
        }
        // Also refreshes the userInfo field as a side effect.
        userInfo = userGroup.getCurrentUser();
        if (tpParameters.isUserValueEnabled()) {
            tradeInfo.setUserValue(AccountUtils.getUserValue(activity, userInfo));
        }

        tradeInfo.setTradeRecord(TradeRecordUtils.getTradeRecord(activity, orderSource, userGroup.getCurrentUser().getAccountId()));

        tradeInfo.setFirstSellChecked(firstSellChecked ? "Y" : "N");
        tradeInfo.setConfirmChecked(confirmChecked ? "Y" : "N");
        tradeInfo.setAutoPrice(autoPrice ? "Y" : "N");
        // Currency code is kept in the currency label's tag
        if (currencyShown) {
            TextView tvCurrency = ordinaryStock.findViewById(ViewIds.tv_curr);
            if (tvCurrency != null && tvCurrency.getTag() != null) {
                tradeInfo.currencyCode = (String) tvCurrency.getTag();
            }
        }

        return tradeInfo;
    }

    /**
     * Shows or hides TV_Data2 for price-limit warnings. The message key suffix is 2 for a special
     * stock and 1 otherwise.
     */
    protected View updateLimitWarning(View v, TradeInfo data) {
        boolean isBuy = data.getSide().trim().equals("B");
        boolean isETF = isEtfLimitItem();

        int index = (isSpecialStock()) ? 2 : 1;

        boolean isCostomizePrice;
        // The tags #1, #3, #5 and #9 are keyword prices. The special-stock and warrant branch
        // hides the warning for them.
        isCostomizePrice = (data.getPrice().equals("#1") || data.getPrice().equals("#3") || data.getPrice().equals("#5") || data.getPrice().equals("#9"));
        boolean bull = NetworkUtils.isNonLimitWarrant(stockItem.code);
        if (isETF) {
            v.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
            String PPrice = stockItem.referencePrice;

            if (!TextUtils.isEmpty(PPrice)) {
                // The ETF warning text is set only past the threshold, but TV_Data2 is made
                // visible either way and its old text is not cleared. Example: with reference 20,
                // a buy at 27 exceeds 26, and (27-20)/20 shows as "35.00%".
                if (isBuy) {
                    // Buy price more than 30% above the reference price
                    if (Double.valueOf(PPrice) * 1.3 < Double.valueOf(resolvePriceTag(data.getPrice()))) {
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setTextColor(Color.RED);

                        String Price = "";

                        if (!data.getPrice().startsWith("#"))
                            Price = data.getPrice();
                        else
                            Price = resolvePriceTag(data.getPrice());

                        String burdenPrice = PriceCalculator.calculate("-", Price, PPrice);
                        String percent = NumberUtil.divide(burdenPrice, PPrice, 4);
                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMinimumFractionDigits(2);

                        percent = (TextUtils.isEmpty(percent)) ? "0" : percent;
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setText(com.drateto.securities.object.Message.getInstance().getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG" + index,
                                PPrice, percentInstance.format(Double.parseDouble(percent))));
                    }
                } else {
                    // Sell price more than 30% below the reference price
                    if (Double.valueOf(PPrice) * 0.7 > Double.valueOf(resolvePriceTag(data.getPrice()))) {
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setTextColor(Color.RED);

                        String Price = "";

                        if (!data.getPrice().startsWith("#"))
                            Price = data.getPrice();
                        else
                            Price = resolvePriceTag(data.getPrice());

                        String burdenPrice = PriceCalculator.calculate("-", PPrice, Price);
                        String percent = NumberUtil.divide(burdenPrice, PPrice, 4);
                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMinimumFractionDigits(2);
                        percent = (TextUtils.isEmpty(percent)) ? "0" : percent;
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setText(com.drateto.securities.object.Message.getInstance().getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG" + index, PPrice, percentInstance.format(Double.parseDouble(percent))));
                    }
                }
            }
            // The extra ETF message fires only for a special stock when isFirst_ETF_limit is set.
            if (accountInfo.isFirst_ETF_limit && isSpecialStock())
                showEtfLimitMessage2();

        } else if (isSpecialStock() || bull) {
            if (!isCostomizePrice) {
                v.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);

                String message = "";
                StringBuilder messageBuilder = new StringBuilder();
                Properties pro = Properties.getInstance();
                if (bull && pro.warrantAlertEnabled) {
                    float referencePrice = 0, percent = 0;
                    if (!TextUtils.isEmpty(stockItem.referencePrice)) {
                        referencePrice = Float.parseFloat(stockItem.referencePrice);
                    }
                    float iPrice = Float.parseFloat(data.getPrice());
                    // The deviation is |price - reference| / reference to 6 digits, then ×100
                    // rounded up to 2 places. Example: reference 1.00 and price 1.25 give 25.00
                    // with sign "+". An equal price gives no sign.
                    percent = NumberUtil.divideFloat(Math.abs(iPrice - referencePrice), referencePrice, 6);
                    percent = NumberUtil.multiply(new BigDecimal(percent), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

                    String sign = "";
                    if (iPrice > referencePrice) {
                        sign = "+";
                    } else if (iPrice < referencePrice) {
                        sign = "-";
                    }
                    message = ACCInfo.getFormattedString("ORDER_NONLIMIT_WARRANT_ALERT", sign, String.valueOf(percent));
                    messageBuilder.append(message);
                    messageBuilder.append("\r\n");
                }
                String emergingLimitText = ACCInfo.getString("EMERGING_STOCK_LIMIT");
                // A lookup that returns the key itself is treated as having no text. The text is
                // appended only for market type "06".
                if (!TextUtils.isEmpty(emergingLimitText) && !emergingLimitText.equals("EMERGING_STOCK_LIMIT")) {
                    if (stockItem.marketType.equals("06"))
                        messageBuilder.append(emergingLimitText);
                }
                message = messageBuilder.toString();
                // Red text is set only when there is something to show. Otherwise the view stays
                // visible with whatever it held.
                if (message.length() > 0) {
                    ((TextView) v.findViewById(ViewIds.TV_Data2)).setTextColor(Color.RED);
                    ((TextView) v.findViewById(ViewIds.TV_Data2)).setText(messageBuilder.toString());
                }
            } else
                v.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
        } else {
            v.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
        }
        return v;
    }

    protected void onPreviewCleared() {
    }

    protected View showForeignMoneyNotice(View v, TradeInfo tradeInfo) {
        // Only the buy side, "B" after trimming, shows the notice; the view is otherwise returned
        // unchanged.
        if (tradeInfo.getBuySell().trim().equals("B")) {
            TextView noticeText = v.findViewById(ViewIds.TV_Data3);
            noticeText.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            sb.append("--------------------");
            sb.append('\n');
            sb.append(ACCInfo.getStringOrDefault("ORDER_FOREIGNMONEY_NITICE", stockItem.foreignMoneyNotice));

            SpannableStringBuilder str = new SpannableStringBuilder(sb.toString());
            // The 20 dashes fill indices 0 to 19, so the black span ends at 20. The red span
            // starts at the newline and runs to the end. Changing the divider length means
            // changing both span bounds.
            str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            noticeText.setText(str);
        }
        return v;
    }

    protected void onSubmitHook(boolean isButton) {
    }

    /** Told when the account's settings were (re)applied to the form; subclasses redraw what follows the account. */
    protected void onAccountChanged() {
    }

    /** Told when the side was cleared (false) or chosen; subclasses follow it. */
    protected void onToggleHook(boolean checked) {
    }

    /** Told when the form's views are ready; subclasses reset their own parts. */
    protected void resetHook() {
    }

    /** Told before the confirm text is built from the confirm view; subclasses adjust the view. */
    protected void refreshView(View view) {
    }

    /** The answer of an order or a cost query that carries HTML (HTML line): shown in a dialog. */
    protected void showHtmlDialog(AccountsObject answer) {
        if (answer == null || TextUtils.isEmpty(answer.getHtmlData())) {
            return;
        }
        WebView wv = new DratetoWebView(activity);
        wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), answer.getHtmlData()), "text/html",
                "utf-8", null);
        new AlertDialog.Builder(activity).setView(wv).setPositiveButton("關　閉", null).show();
    }

    /** The status notice of the loaded stock, once a refresh asked for it. */
    protected void refreshStockStatus() {
        if (stockItem != null) {
            showStockStatusDialog();
        }
    }

    /** The labels (column) of the stock's security options. */
    protected String[] getSecOptionNames(int column) {
        String[] names = new String[stockItem.secOptions.length];
        for (int i = 0; i < names.length; i++) {
            String[] option = stockItem.secOptions[i];
            names[i] = option.length > column ? option[column] : option[0];
        }
        return names;
    }

    /** The markets this page takes orders for: listed, OTC and emerging stocks. */
    protected java.util.List<String> getMarketTypes() {
        return java.util.Arrays.asList("01", "02", "06");
    }

    /** The price in the stock's market format; without flag, as typed less trailing zeros. */
    protected String formatPrice(String price, boolean flag) {
        if (flag) {
            return PriceFormatter.format(stockItem.marketType, price);
        }
        try {
            return new BigDecimal(price).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /** The code field holds the stock that is loaded. */
    protected boolean checkCodeInput() {
        return stockItem.code != null && stockItem.code.equals(stockInput.getTag().toString());
    }

    /** An item the page only quotes: it can't be ordered here (an index ...). */
    protected boolean isQuoteOnly() {
        return stockItem != null && !TradeUtility.isTradable(stockItem);
    }

    /** The account may sell first, unless its order settings say otherwise. */
    protected boolean isFirstSellEnabled() {
        return !useTradeAccount || tradeAccount.canFirstSell();
    }

    /** The credit (pay option) query icon takes taps for items that can be ordered. */
    protected boolean isPayOptionAllowed() {
        return !isQuoteOnly();
    }

    /** An order is on its way: the form takes no new input. */
    protected boolean isInputLocked() {
        return orderLocked;
    }

    /**
     * A numeric price must lie within the day's limits of a stock that has them (a tagged price,
     * 漲停 and the like, is one of the limits itself).
     */
    protected boolean checkOrderLimit(String price, String quantity, boolean isLump) {
        if (!hasPriceLimit(stockItem) || price == null || !price.matches("^\\d+(\\.\\d+)?$")) {
            return true;
        }
        BigDecimal value = new BigDecimal(price);
        if (value.compareTo(new BigDecimal(stockItem.upPrice)) > 0
                || value.compareTo(new BigDecimal(stockItem.downPrice)) < 0) {
            showToast(ACCInfo.getMessage("O_P_OUT_OF_RANGE", "\n", stockItem.downPrice, stockItem.upPrice));
            return false;
        }
        return true;
    }

    /** A day-trade offset (read-only mode) may not exceed the quantity the offset position brought. */
    protected boolean checkUnitLimit(String volume) {
        if (TextUtils.isEmpty(offsetLimit)) {
            return true;
        }
        try {
            if (Integer.parseInt(volume.trim()) > Integer.parseInt(offsetLimit)) {
                showToast("下單數量不可大於可沖銷量!");
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    protected void bindHtmlLink(final Hashtable<String, String> info, final boolean buySell) {
        // No click handler is bound when the HTML entry is missing or empty.
        if (info.get("HTML") == null || info.get("HTML").equals(""))
            return;
        TextView loan = rootView.findViewById(ViewIds.TV_Loan);
        loan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while an alert is up in credit mode 2.
                if (hasAlert && tpParameters.getCreditMode() == 2) {
                    return;
                } else {
                    showHtmlDialog(buySell);
                }
            }
        });
    }

    protected void selectSellMode() {
        ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
    }

    protected View colorByBuySell(View v, TradeInfo tradeInfo) {
        // Anything other than "B" gets the sell color.
        if (tradeInfo.getBuySell().trim().equals("B"))
            v.setBackgroundColor(TradeUtility.getBuyBackgroundColor());
        else
            v.setBackgroundColor(TradeUtility.getSellBackgroundColor());
        return v;
    }

    public void fillOrderFields() {
        // Indices 1 and 2 are read without a length check, so a non-null array must have at least
        // three entries.
        if (stockKeys == null)
            return;
        if (!stockKeys[1].equals("") && !stockKeys[2].equals("")) {
            // Key 1 is divided by key 2 with integer division. For example, 3000 and 1000 give
            // "3", and 2500 and 1000 give "2". When key 1 is smaller, e.g. 500 against 1000, share
            // mode is checked and 500 is used as is.
            if (Integer.parseInt(stockKeys[1]) >= Integer.parseInt(stockKeys[2])) {
                quantityInput.setText("" + (Integer.parseInt(stockKeys[1]) / Integer.parseInt(stockKeys[2])));
            } else {
                ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).setChecked(true);
                quantityInput.setText(stockKeys[1]);
            }
            offsetLimit = quantityInput.getText().toString();
            // Key 1 is cleared only on this branch, so a later call with the same array falls
            // through to the key-2-empty or default handling.
            stockKeys[1] = "";
        } else if (!stockKeys[1].equals("") && stockKeys[2].equals("")) {
            quantityInput.setText(stockKeys[1]);
        } else if (stockKeys[1].equals("")) {
            if (hasTradeAccount) {
                quantityInput.setText(tradeAccount.getDefaultQuantity());
            } else {
                quantityInput.setText("1");
            }
        }

        if (isReadOnlyMode) {
            ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText("當沖交易");
            rootView.findViewById(ViewIds.RB_Share).setEnabled(false);
            if (hasIntradayOddLot) {
                rootView.findViewById(ViewIds.RB_Intraday_Odd_lot).setEnabled(false);
            }
            rootView.findViewById(ViewIds.But_Change).setEnabled(false);
        }

        if (stockKeys.length > 3 && stockKeys[3] != null && (!fixedUnitMode)) {

            switch (stockKeys[3]) {
                case "C":
                    ((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
                    break;
                case "D":
                    ((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
                    break;
                case "G":
                    ((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
                    break;
                case "L":
                    ((RadioButton) rootView.findViewById(ViewIds.RB_Borrow)).setChecked(true);
                    break;
                default:
                    if (hasTradeAccount) {
                        // Default pay types "1", "2", "3" and "4" select full pay, loan, ticket
                        // and borrow. Any other value leaves the group as it was.
                        if (tradeAccount.getDefaultPayType().equals("1"))
                            ((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
                        else if (tradeAccount.getDefaultPayType().equals("2"))
                            ((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
                        else if (tradeAccount.getDefaultPayType().equals("3"))
                            ((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
                        else if (tradeAccount.getDefaultPayType().equals("4"))
                            ((RadioButton) rootView.findViewById(ViewIds.RB_Borrow)).setChecked(true);
                    } else {
                        orderTypeGroup.clearCheck();
                    }
                    break;
            }

            // In read-only mode every pay-type radio except the one given by key 3 is disabled.
            if (isReadOnlyMode) {
                if (stockKeys[3].equals("C")) {
                    rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_Borrow).setEnabled(false);
                } else if (stockKeys[3].equals("D")) {
                    rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_Borrow).setEnabled(false);
                } else if (stockKeys[3].equals("G")) {
                    rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_Borrow).setEnabled(false);
                } else if (stockKeys[3].equals("L")) {
                    rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                }
            }
        } else {
            if (!fixedUnitMode)
                orderTypeGroup.clearCheck();
        }

        // This runs after the switch above and overrides it. Any non-empty value other than C, D
        // or L, including "G", ends on RB_PayTicket. An empty value is skipped here, so the
        // account default chosen in the switch stays.
        if (stockKeys != null && stockKeys.length > 3 && stockKeys[3] != null && !stockKeys[3].equals("")) {
            if (stockKeys[3].equals("C")) {
                orderTypeGroup.check(ViewIds.RB_PayAll);
            } else if (stockKeys[3].equals("D")) {
                orderTypeGroup.check(ViewIds.RB_PayLoan);
            } else if (stockKeys[3].equals("L")) {
                orderTypeGroup.check(ViewIds.RB_Borrow);
            } else {
                orderTypeGroup.check(ViewIds.RB_PayTicket);
            }
        }

        // "B" and "S" check the matching radio. Any other value resets the selection to "0". A
        // missing key clears the buy/sell group.
        if (stockKeys.length > 4 && stockKeys[4] != null) {
            if (stockKeys[4].equals("B")) {  //買進
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
            } else if (stockKeys[4].equals("S")) {  //賣出
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
            } else {
                setBuySellSelection("0");
            }


            if (isReadOnlyMode) {
                if (stockKeys[4].equals("B")) {  //買進
                    rootView.findViewById(ViewIds.s_rb_sell).setEnabled(false);
                } else if (stockKeys[4].equals("S")) {  //賣出
                    rootView.findViewById(ViewIds.s_rb_buy).setEnabled(false);
                }
            }
        } else {
            ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
        }


        if (stockKeys.length > 5) {

            // With the PNUM flag set and key 5 longer than 10 characters, every key from index 5
            // on becomes a choice. An 8-entry array gives 3 choices. Otherwise key 5 is a price
            // token.
            if (accountInfo.getPNUM() && stockKeys[5].length() > 10) {
                this.choices = new String[stockKeys.length - 5];
                for (int i = 5; i < stockKeys.length; i++) {
                    this.choices[i - 5] = stockKeys[i];
                }
            } else if (!stockKeys[5].equals("") && !stockKeys[5].equals("--")) {

                // The input shows a label while the tag carries the code: "#9", "#1", "M" for
                // market, and "M1" for any literal price. Empty or "--" leaves the input
                // untouched. The key is cleared afterwards so it is applied only once.
                if ("#9".equals(stockKeys[5])) {
                    priceInput.setText("漲停價");
                    priceInput.setTag("#9");
                } else if ("#1".equals(stockKeys[5])) {
                    priceInput.setText("跌停價");
                    priceInput.setTag("#1");
                } else if ("市價".equals(stockKeys[5])) {
                    priceInput.setText("市價");
                    priceInput.setTag("M");
                } else {
                    priceInput.setText(stockKeys[5]);
                    priceInput.setTag("M1");
                }
                stockKeys[5] = "";
            }
        }

        onChoicesChanged(stockKeys);
        // This puts the cursor after whatever text was set above.
        quantityInput.setSelection(quantityInput.getText().length());
    }

    protected View setShareValueText(View v, TradeInfo info, String shareValue) {
        // The highlighted text is used only in share or intraday odd-lot mode, and never in
        // fixed-unit mode.
        if ((((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) && !fixedUnitMode) {
            SpannableStringBuilder str = buildHighlight(shareValue);
            ((TextView) v.findViewById(ViewIds.TV_Data)).setText(str);
        } else {
            ((TextView) v.findViewById(ViewIds.TV_Data)).setText(shareValue);
        }
        return v;
    }

    /**
     * For credit accounts with no cost data yet, the order goes out as "0" in mode 1 or "1" in
     * mode 2. With cost data present, message 1 is posted to uiHandler4 instead. Mode 1 with
     * credit state other than 2 acts only when no query is pending.
     */
    protected void checkTradeAvailability() {
        if (UserGroup.getInstance().getCurrentUser().getSelectedAccount().isCreditEnabled()) {
            if (tpParameters.getCreditMode() == 1 && tradeAccount != null && tradeAccount.hasStatus(0) && tradeAccount.getStatus(0).equals("2")) {
                if (costData == null) {
                    submitOrder("0");
                } else {
                    uiHandler4.sendEmptyMessage(1);
                }
            } else if (tpParameters.getCreditMode() == 1 && tpParameters.getCreditState() != 2) {
                if (!isQueryPending) {
                    if (costData == null) {
                        submitOrder("0");
                    } else {
                        uiHandler4.sendEmptyMessage(1);
                    }
                }
            } else if (tpParameters.getCreditMode() == 2) {
                if (costData == null) {
                    submitOrder("1");
                } else {
                    // The pending flag is cleared before posting, so a later mode-1 call is not
                    // blocked.
                    isQueryPending = false;
                    uiHandler4.sendEmptyMessage(1);
                }
            }
            if (loanText != null) {
                loanText.setVisibility(View.GONE);
            }
        } else {
            // A non-credit account is forced back to full pay, and the loan hint is reset.
            ToastUtil.show(activity, "此帳號不可信用交易!");
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            showLoanHint(null);
        }
    }

    protected void onDataLoaded(Object obj) {
    }

    protected void showDlgHtml(AccountsObject accountsObject) {
        if (hintList != null) {
            try {
                String title;
                String message;
                String key;
                String content;
                String callBack;
                String currentBtn = "";
                // hintList[0] is split on the full-width colon into key, title, HTML message and
                // button spec, so it needs at least four fields. The button spec reads
                // "text,value;text,value". A second segment adds a second button. Any malformed
                // field throws, the catch below only logs it, and no dialog is shown.
                String[] hint = hintList[0].split("：");
                key = hint[0];
                title = hint[1];
                message = hint[2];
                content = hint[3];
                if (!TextUtils.isEmpty(content)) {
                    String[] cList = content.split(";");
                    int size = cList.length;
                    if (size > 1) {
                        currentBtn = cList[0].split(",")[0];
                        lastPriceText = cList[0].split(",")[1];
                        callBack = cList[1].split(",")[0];
                        cachedKey = cList[1].split(",")[1];
                    } else {
                        currentBtn = cList[0].split(",")[0];
                        lastPriceText = cList[0].split(",")[1];
                        callBack = "";
                    }
                } else {
                    callBack = "";
                }
                WebView webview = new WebView(activity);
                webview.loadData(message, "text/html", "UTF-8");

                if (TextUtils.isEmpty(callBack)) {
                    Dialog alterDialog = DialogUtil.createSingleButtonDialog(activity, title, webview, currentBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
                    alterDialog.show();
                } else {
                    Dialog alterDialog = DialogUtil.createTwoButtonDialog(activity, title, webview, currentBtn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            callBack,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                    alterDialog.show();
                }
            } catch (Exception e) {
                DebugConfig.log("SOTradeV2::showDLGHTML DLGHTML = " + hintList);
                e.printStackTrace();
            }
        }
    }

    protected boolean isMarginAccount() {
        userInfo = userGroup.getCurrentUser();
        String accType = userInfo.getSelectedAccount().getAccountType();
        // Account types "2" and "3" count as margin; every other type does not.
        return (accType.equals("2") || accType.equals("3"));
    }

    protected View bindNoticeText(View v) {
        if (TextUtils.isEmpty(noticeText)) {
            v.findViewById(ViewIds.W1000).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(ViewIds.W1000)).setText(noticeText);
            v.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
        }

        return v;
    }

    protected void showAfterOrderAlert(View v, boolean buySell) {
        if (buySell) {
            v.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
            v.findViewById(ViewIds.after_order_time).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(ViewIds.after_order_time)).setText(ACCInfo.getString("AFTER_ORDER_ALERT"));
        } else {
            v.findViewById(ViewIds.line2).setVisibility(View.GONE);
            ((TextView) v.findViewById(ViewIds.after_order_time)).setVisibility(View.GONE);
        }
    }

    protected void showConfirmDialog(final AccountsObject accountsObject) {
        if (confirmMessages != null) {
            // confirmMessages[0] uses an ASCII colon: message, then
            // "okText,account;cancelText,name". accountNo is kept in a field because the positive
            // listener reads it when clicked.
            String[] massageData = confirmMessages[0].split(":");
            String massage = massageData[0];   //訊息
            String okButton[] = massageData[1].split(";");
            String okName = okButton[0].split(",")[0]; //確認名稱(positive)
            accountNo = okButton[0].split(",")[1]; //帳號
            String cancelName = okButton[1].split(",")[0]; //取消名稱(negative)
            accountName = okButton[1].split(",")[1];

            new AlertDialog.Builder(activity).setTitle("確認訊息")   //標題
                    .setMessage(massage)
                    .setPositiveButton(okName, new DialogInterface.OnClickListener() {   //確認
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The query is sent only when the account map holds accountNo;
                            // otherwise the click just closes the dialog. The push listener is
                            // removed once the query is sent.
                            if (accountsObject.hasAccount(accountNo)) {
                                showProgress("委託單送出處理中...");
                                requestId = requestHandle = PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), accountsObject.getAccountMap().get(accountNo), StockOrderPage.this);
                                NetworkManager.getInstance().removePushListener(pushListener);
                            }
                        }
                    })
                    .setNegativeButton(cancelName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetConfirmState();
                        }
                    }).setCancelable(false).show();
        }
    }

    public String calculateAmount() {
        View v = rootView;
        double price = 0;
        // The price code picks the source. "#1" uses the down-limit price. "#3" uses the deal
        // price, or the reference price when the deal price is "0" or empty. "#5" uses the
        // reference price. "#9" uses the up-limit price. Any other value is parsed as a literal
        // number.
        switch (tradeInfo.getPrice()) {
            case "#1":
                price = Double.parseDouble(stockItem.downLimitPrice);
                break;
            case "#3":
                if (stockItem.dealPrice.equals("0") || stockItem.dealPrice.equals("")) {
                    price = Double.parseDouble(stockItem.referencePrice);
                } else {
                    price = Double.parseDouble(stockItem.dealPrice);
                }
                break;
            case "#5":
                price = Double.parseDouble(stockItem.referencePrice);
                break;
            case "#9":
                price = Double.parseDouble(stockItem.upLimitPrice);
                break;
            default:
                price = Double.parseDouble(tradeInfo.getPrice());
                break;
        }

        int amounts;

        if (((RadioButton) v.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) v.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
            // Share mode multiplies price by quantity: 12.5 at 300 gives 3750. Lot mode also
            // multiplies by lot size: 12.5, 2 lots, lot size 1000 gives 25000. The int cast drops
            // any fraction.
            amounts = (int) (price * Integer.parseInt(tradeInfo.getQuantity()));
        } else {
            // board lots are converted to shares with the item's lot size
            amounts = (int) (price * Integer.parseInt(tradeInfo.getQuantity()) * Integer.parseInt(stockItem.lotSize));
        }
        return String.valueOf(amounts);
    }

    protected void showSellAlert(View v) {
        // The alert shows only when the first-sell flag, firstSellChecked2 and the show flag are
        // all set, and the view has TV_Data3.
        if (accountInfo.isFirstSell() && firstSellChecked2) {
            TextView nowSellTV = v.findViewById(ViewIds.TV_Data3);
            if ((nowSellTV != null) && (accountInfo.isShowFirstSellAlert())) {
                nowSellTV.setVisibility(View.VISIBLE);

                StringBuilder sb = new StringBuilder();
                // In alert-only mode the divider is left out, so the whole text is red. Otherwise
                // the same 20-character black/red split as the foreign money notice applies.
                // Literal "\n" sequences in the resource become real line breaks.
                if (!helper.isAlertOnly()) {
                    sb.append("--------------------");
                    sb.append('\n');
                }
                sb.append(ACCInfo.getString("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
                SpannableStringBuilder str = new SpannableStringBuilder(sb.toString());
                if (helper.isAlertOnly()) {
                    str.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                nowSellTV.setText(str);
            }
        }
    }

    protected boolean isEtfLimitItem() {
        if (helper.isEtfLimitEnabled() || accountInfo.isFirst_ETF_limit) {
            // Only items whose code starts with 9999 or 9995, whose down-limit price is exactly
            // the string "0.01", and whose market type is "01" or "02" qualify, and only when one
            // of the two ETF-limit flags is on.
            if (stockItem != null && (stockItem.code.startsWith("9999") || stockItem.code.startsWith("9995"))
                    && stockItem.downLimitPrice.equals("0.01") && (stockItem.marketType.equals("01") || stockItem.marketType.equals("02"))) {
                return true;
            }
        }
        return false;
    }

    protected String[] getPriceTableColumn(int isCount) {
        String[] column = new String[stockItem.priceTable.length];
        for (int i = 0; i < stockItem.priceTable.length; i++) {
            // isCount equal to 1 selects column 1; any other value selects column 0. An empty
            // price table gives an empty array.
            if (isCount == 1) {
                column[i] = stockItem.priceTable[i][1];
            } else {
                column[i] = stockItem.priceTable[i][0];
            }
        }
        return column;
    }
}
