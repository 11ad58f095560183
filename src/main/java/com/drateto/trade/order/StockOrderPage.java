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

import app.function.FunctionLauncher;
import app.net.StatusListener;
import app.quote.QuoteHelper;
import app.resource.ColorResources;
import app.resource.ViewIds;
import app.util.NetworkUtils;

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
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 下單頁面，判斷使用零股下單還是整股下單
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

    /**
     * All listeners are built here but read rootView, stockItem and the other views only when they
     * fire. Those views must exist before any listener is attached.
     */
    public StockOrderPage() {
        orderType = 100;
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
                if (destroyed) {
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
                        updateTickList((ArrayList) msg.obj);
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
                                if (hasUnit && unitInfo.isAutoRefresh()) {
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
                    if (accountSetting.getPayType() != 2) {
                        if (!isQueryPending)
                            showLoanHint(null);
                    }
                    // No cost data yet and a query pending. With error display on, check type 1
                    // submits once until confirmed. Otherwise only the hint is shown.
                    if (costData == null && isQueryPending) {
                        boolean isShowError = UserGroup.getInstance().getCurrentUser().getConfig().isShowError();
                        if (isShowError) {
                            if (accountSetting.getCheckType() == 1 && !confirmFlag) {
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
                        if (hasUnit) {
                            quantityInput.setText(unitInfo.getLotQuantity());
                        } else {
                            quantityInput.setText("1");
                        }
                        if (stockItem != null) {
                            // Products of type GD show their unit size in 台錢, and all others in 股.
                            if ((stockItem.productType).toUpperCase().equals("GD")) {
                                ((TextView) priceText).setText("1單位");
                                ((TextView) commentText).setText(stockItem.unitSize + "台錢");
                            } else {
                                ((TextView) priceText).setText("1單位");
                                ((TextView) commentText).setText(stockItem.unitSize + "股");
                            }
                        }
                    } else {
                        if (hasUnit) {
                            if (unitInfo.getOddLotQuantity().length() == 0) {
                                quantityInput.setText("");
                            } else {
                                // Caps the configured odd-lot quantity below one lot. With
                                // unitSize "1000", a configured 1500 becomes 999 and 200 stays
                                // 200. Integer.parseInt throws if either string is not a plain
                                // integer.
                                int unit = Integer.parseInt(unitInfo.getOddLotQuantity());
                                if (unit < Integer.parseInt(stockItem.unitSize))
                                    quantityInput.setText(unitInfo.getOddLotQuantity());
                                else if (unit >= Integer.parseInt(stockItem.unitSize)) {
                                    // 零股數量上限為一單位減一
                                    int count = (Integer.parseInt(stockItem.unitSize)) - 1;
                                    quantityInput.setText(String.valueOf(count));
                                }
                            }
                        } else {
                            quantityInput.setText("1");
                        }
                        ((TextView) priceText).setText("單位:股");
                        ((TextView) commentText).setText("上限" + (Integer.parseInt(stockItem.unitSize) - 1));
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

                        if (hasUnit && stockItem != null) {
                            if (unitInfo.getOddLotQuantity().length() == 0) {
                                quantityInput.setText("");
                            } else {
                                // Same cap as the fixed-unit branch. With unitSize "1000", a
                                // configured quantity of 1000 or more is shown as 999.
                                int unit = Integer.parseInt(unitInfo.getOddLotQuantity());
                                if (unit < Integer.parseInt(stockItem.unitSize))
                                    quantityInput.setText(unitInfo.getOddLotQuantity());
                                else if (unit >= Integer.parseInt(stockItem.unitSize)) {
                                    // 零股數量上限為一單位減一
                                    int count = (Integer.parseInt(stockItem.unitSize)) - 1;
                                    quantityInput.setText(String.valueOf(count));
                                }
                            }
                        } else {
                            quantityInput.setText("1");
                        }
                        ((TextView) priceText).setText("單位:股");
                        ((TextView) commentText).setText("上限" + (Integer.parseInt(stockItem.unitSize) - 1));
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

                        if (hasUnit) {
                            quantityInput.setText(unitInfo.getLotQuantity());
                        } else {
                            quantityInput.setText("1");
                        }
                        if (stockItem != null) {
                            if ((stockItem.productType).toUpperCase().equals("GD")) {
                                ((TextView) priceText).setText("1單位");
                                ((TextView) commentText).setText(stockItem.unitSize + "台錢");
                            } else {
                                ((TextView) priceText).setText("1單位");
                                ((TextView) commentText).setText(stockItem.unitSize + "股");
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
                        if (hasUnit) {
                            if (stockItem != null) {
                                String priceStr;
                                // In intraday odd-lot mode the default price comes from odd-lot
                                // deal/bid/ask prices instead of the whole-lot ones.
                                if (hasIntradayOddLot && oddLotMode) {
                                    priceStr = tradeUtility.getOrderPrice(stockItem.oddLotDealPrice, stockItem.oddLotBuyPrice, stockItem.oddLotSellPrice, stockItem.referencePrice, unitInfo);
                                } else {
                                    priceStr = tradeUtility.getOrderPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, unitInfo);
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
                            TextView secView = (TextView) rootView.findViewById(ViewIds.TV_Sec);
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
}
