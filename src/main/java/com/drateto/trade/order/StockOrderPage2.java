/*
 * Builds a stock order form on top of StockOrderPage: code, price and quantity inputs, a best-five
 * quote ladder, lot, pay, side and validity radios, and, under accountInfo.isOrderV4(), a
 * price-option spinner with a header row. onCreateView binds the views and asks for a stock from
 * stockKeys or savedTag. updateStockView then fills the price from stockItem and enables controls
 * by market, product type and lot radio. The price field's text and its tag change together ("M1"
 * for a plain price, "M" for market, "#" tags for labels), and buildTradeInfo reads them along
 * with pageIndex and the validity radios. The listeners share flags such as confirmFlag,
 * oddLotMode, fixedUnitMode and firstSelection.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pricedetail.SpinnerHeaderAdapter;
import toast.DialogUtil;
import menu.OrderMenuWindow;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.resource.LayoutResources;
import app.resource.OrderDrawableIds;
import app.resource.ViewIds;
import skin.ColorKeys;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.BestFiveOrderView;

/**
 * The listener interfaces let the network layer, the order widgets and the price spinner call back
 * into the page. The spinner reaches enableGetPrice and disableGetPrice because onCreateView
 * registers this page with setSpinnerEventsListener.
 */
public class StockOrderPage2 extends StockOrderPage implements ConnectionListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {

    /**
     * Wraps the option adapter with a header row at position 0. This is why priceSpinnerListener
     * subtracts one from every position, and why getItem here is read with the raw position.
     */
    protected SpinnerHeaderAdapter priceSpinnerAdapter;
    /**
     * Stays true until the first "current price" pick with a loaded stock in trade-account mode.
     * That first pick writes the raw deal price (default list) or leaves the field alone
     * (tpParameters list). Later picks use tradeUtility.getOrderPrice.
     */
    protected Boolean firstSelection = true;
    /**
     * The order matters: priceSpinnerListener maps targetPosition 0 to 現價, 1 to 漲停, 2 to 平盤 and 3
     * to 跌停 for the default list. onCreateView may replace the array with tpParameters options or
     * with a one- or two-item list, depending on the price option mode.
     */
    protected String[] priceOptions = {"現價", "漲停", "平盤", "跌停"};

    /**
     * Fits the label into one fifth of the screen width, using the 14-unit text size from
     * DisplayUtil as the size to work from. For example, a 1080-pixel-wide screen gives a width of
     * 216 pixels for each of the four lot radios.
     */
    private void setButtonText(TextView textView, String text) {
        DisplayUtil.fitTextSize(textView, text, (int) (DisplayUtil.getScreenWidth(activity) / 5.0f), DisplayUtil.getTextSize(activity, 14));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the view exists, so refreshOrderOptionUi can reach the validity radios and the
     * hint row that onCreateView has bound.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshOrderOptionUi();

        // 盤中零股
        if (hasIntradayOddLot) {
            ((RadioButton) contentView.findViewById(ViewIds.RB_Normal)).setSingleLine(true);
            ((RadioButton) contentView.findViewById(ViewIds.RB_After)).setSingleLine(true);
            ((RadioButton) contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setSingleLine(true);
            ((RadioButton) contentView.findViewById(ViewIds.RB_Share)).setSingleLine(true);
            ((RadioButton) contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setVisibility(View.VISIBLE);
            // With intraday odd lots the row holds four radios, so each one is made single-line
            // and sized to a fifth of the screen so that none of them wraps.
            setButtonText((TextView) contentView.findViewById(ViewIds.RB_Normal), "整股");
            setButtonText((TextView) contentView.findViewById(ViewIds.RB_After), "盤後定價");
            setButtonText((TextView) contentView.findViewById(ViewIds.RB_Intraday_Odd_lot), "盤中零股");
            setButtonText((TextView) contentView.findViewById(ViewIds.RB_Share), "盤後零股");
        }
    }

    /**
     * 漲停按鈕事件
     */
    private View.OnClickListener limitUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setLimitUpPrice writes either the limit-up label (V4) or what the parent class
            // writes. updateLimitPrice then gets true for limit-up; the limit-down listener below
            // passes false.
            setLimitUpPrice();
            updateLimitPrice(true);
        }
    };

    /**
     * 跌停按鈕事件
     */
    private View.OnClickListener limitDownClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitDownPrice();
            updateLimitPrice(false);
        }
    };

    /**
     * 現價按鈕事件
     */
    private View.OnClickListener currentPriceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a loaded stock nothing is written, so the field keeps whatever it held.
            if (stockItem == null) {
                return;
            }
            if (stockItem != null && !TextUtils.isEmpty(stockItem.dealPrice)) {
                // The deal price is formatted for the stock's market type. An empty deal price
                // clears the field instead of leaving an old price in place.
                priceInput.setText(PriceFormatter.format(stockItem.marketType, stockItem.dealPrice));
            } else {
                priceInput.setText("");
            }
            // "M1" is the tag onPriceChanged also gives to ordinary numeric text, so
            // buildTradeInfo treats this as a typed limit price.
            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE);
            quantityInput.requestFocus();

            // Picking the current price drops any ETF limit confirmation. This matches
            // priceSpinnerListener, which sets confirmed to false for options that are not limit
            // options.
            if (isEtfLimitCheckNeeded()) {
                confirmed = false;
            }
        }
    };

    /**
     * Maps the two price-type radios to setPriceType: type1 gives 0 (limit) and type2 gives 1
     * (market). Any other id only clears focus.
     */
    protected RadioGroup.OnCheckedChangeListener priceTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The code field loses focus before the price field is rewritten.
            View input = stockInput;
            if (input != null) {
                input.clearFocus();
            }
            if (checkedId == ViewIds.s_rb_price_type1) {
                setPriceType(0);
            } else if (checkedId == ViewIds.s_rb_price_type2) {
                setPriceType(1);
            }
        }
    };

    /**
     * Validity radio changes only move focus off the code field. In fixedUnitMode the focus is
     * left where it is.
     */
    protected RadioGroup.OnCheckedChangeListener conditionListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            View input = stockInput;
            if (input != null && !fixedUnitMode) {
                input.clearFocus();
            }
        }
    };

    private View.OnClickListener emptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Switches the price entry mode: 0 is a limit price prefilled from the quote, 1 is the market
     * label, and any other index (resetPriceType passes -1) is an empty limit entry with the type1
     * radio checked. pageIndex mirrors this: it is 1 only in market mode, and buildTradeInfo and
     * the best-five clicks read it.
     */
    private void setPriceType(int index) {
        switch (index) {
            case 0:
                pageIndex = 0;
                // The numeric keyboard allows decimals and signs. Case 1 replaces this with
                // TYPE_NULL, so coming back here restores typing.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                if (stockItem != null) {
                    // The spinner is enabled and the price prefilled only when the whole-lot,
                    // after-hours odd-lot or (when offered) intraday odd-lot radio is checked.
                    if (((RadioButton) contentView.findViewById(ViewIds.RB_Normal)).isChecked() || ((RadioButton) contentView.findViewById(ViewIds.RB_Share)).isChecked() || hasIntradayOddLot && ((RadioButton) contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked()) {
                        priceSpinner.setEnabled(true);
                        priceSpinner.setClickable(true);
                        // With a trade account the price comes from tradeUtility.getOrderPrice,
                        // which gets the deal, buy, sell and reference prices plus the account. In
                        // oddLotMode (with intraday odd lots offered) it gets the odd-lot fields
                        // instead.
                        if (useTradeAccount && stockItem != null) {
                            String stockVol;
                            if (hasIntradayOddLot && oddLotMode) {
                                stockVol = tradeUtility.getOrderPrice(stockItem.oddLotDealPrice, stockItem.oddLotBuyPrice, stockItem.oddLotSellPrice, stockItem.referencePrice, tradeAccount);
                            } else {
                                stockVol = tradeUtility.getOrderPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, tradeAccount);
                            }
                            priceInput.setText(stockVol);
                            // When getOrderPrice returns StockFilter.NO_VALUE, the field falls
                            // back to the raw deal price (or the odd-lot deal price), so it is not
                            // left showing the no-value text.
                            if (priceInput.getText().toString().equals(StockFilter.NO_VALUE)) {
                                if (hasIntradayOddLot && oddLotMode) {
                                    priceInput.setText(stockItem.oddLotDealPrice);
                                } else {
                                    priceInput.setText(stockItem.dealPrice);
                                }
                            }
                        } else {
                            if (hasIntradayOddLot && oddLotMode) {
                                priceInput.setText(stockItem.oddLotDealPrice);
                            } else {
                                priceInput.setText(stockItem.dealPrice);
                            }
                        }
                        // The field itself is enabled again here because case 1 and after-hours
                        // handling can leave it locked.
                        priceInput.setEnabled(true);
                        ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                        ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(true);
                    }
                    // After-hours overrides the prefill: the 定價 label replaces any price and the
                    // steppers are disabled, since there is no price to step.
                    if (((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()) {
                        priceInput.setText("定價");
                        ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                        ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(false);
                    }
                } else {
                    // With no stock there is no quote to prefill, so the field is emptied and the
                    // spinner is locked until a stock is loaded.
                    priceInput.setText("", TextView.BufferType.EDITABLE);
                    priceSpinner.setEnabled(false);
                    priceSpinner.setClickable(false);
                    ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                    ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(true);
                    priceInput.setEnabled(true);
                }
                // postInvalidate requests a redraw, and it may be called from a thread other than
                // the UI thread.
                priceInput.setTextColor(Color.WHITE);
                priceInput.postInvalidate();
                break;
            case 1:
                pageIndex = 1;
                // setPriceText writes the 市價 label, and the spinner goes back to its header row so
                // it shows no option.
                setPriceText(true, new StringBuffer("市價"));
                priceSpinner.setSelection(0);

                // TYPE_NULL keeps the soft keyboard from editing the market label. Tag "M" matches
                // what buildTradeInfo expects when pageIndex is 1.
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.setTag("M");
                priceInput.postInvalidate();

                ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(false);
                priceSpinner.setEnabled(false);
                priceSpinner.setClickable(false);

                // If type2 was not already checked, checking it fires priceTypeListener, which
                // runs case 1 a second time. The radio is then already checked, so the loop stops
                // there.
                if (contentView != null && contentView.findViewById(ViewIds.s_rb_price_type2) != null) {
                    ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
                }
                break;
            default:
                // The reset path used by resetPriceType(true) and by a missing stock.
                pageIndex = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);

                ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(true);
                priceInput.postInvalidate();

                ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
                // Checking type1 when it was not checked fires priceTypeListener and so runs case
                // 0 as well, which prefills the price when a stock is loaded.
                priceSpinner.setEnabled(true);
                priceSpinner.setClickable(true);
                break;
        }
    }

    /**
     * Only with a trade account: the account's order condition is sent to onPriceText, which
     * checks "1" ROD, "2" IOC, "3" FOK, or ROD for anything else.
     */
    private void applyAccountValidity() {
        if (useTradeAccount && tradeAccount != null) {
            onPriceText(tradeAccount.getOrderCondition());
        }
    }

    /**
     * Returns the form to its empty state after a stock is dropped. The order of steps matters:
     * push updates stop first, the stock references go next, and the price controls are reset
     * before the validity and hint rows.
     */
    @Override
    protected void clearForm() {
        // Push updates are detached before stockItem is dropped, so no quote for the old stock is
        // applied to the cleared form.
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        // With both cleared, onTradeTypeChanged and updateStockView see no stock, and onCreateView
        // will not replay keys.
        stockItem = null;
        stockKeys = null;

        if (leftIcon != null) {
            leftIcon.setVisibility(View.GONE);
        }

        stockInput.setText("");
        stockInput.setTag("");
        stockNameText.setText("");

        if (animationLayout != null) {
            animationLayout.clearAnimation();
            animationLayout.setVisibility(View.GONE);
        }

        priceText.setText("");
        commentText.setText("");

        // true takes the listeners off the limit and current-price buttons and disables them until
        // a new stock is loaded.
        onTradeTypeChanged(true);

        contentView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);

        ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);

        // clearPrice comes from the parent class; clearQuote then empties the name, unit and
        // comment rows.
        clearPrice();
        clearQuote();

        //還款
        restorePayType();

        // Credit accounts get their first-sell UI and credit radios reset. This is skipped while
        // restoring, so a replayed order from onAccountKeys keeps its pay-type choice.
        if (useTradeAccount && tradeAccount.isCreditAccount()) {
            if (!restoring) {
                resetFirstSellUI();
                ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
                ((RadioButton) contentView.findViewById(ViewIds.RB_Borrow)).setEnabled(true);
            }
        }

        // V4 form: price type back to limit through setPriceType(-1), spinner disabled at its
        // header, validity from the account, FOK and IOC enabled again, price bar hidden and
        // market type disabled.
        if (accountInfo.isOrderV4()) {
            resetPriceType(true);
            priceSpinner.setEnabled(false);
            priceSpinner.setSelection(0);
            applyAccountValidity();
            // false here enables FOK and IOC; true would force ROD and lock them, as odd-lot and
            // after-hours lots do.
            setValidityEnabled(false);
            contentView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
            setPriceType2Enabled(false);
        }
        // Runs after the V4 block, so the account default (or ROD when it has none) is the final
        // validity choice.
        resetOrderCondition();

        showLoanHint(null);
        contentView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);

        contentView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);

        clearBestFive();

        // Clears the price and puts the default quantity back; the price adapter is then told to
        // redraw its list.
        resetOrderInput();
        priceAdapter.notifyDataSetChanged();
        // These flags decide the next lookup. confirmFlag true lets the change button and a
        // background tap submit the typed code again, and queryStatus 0 and oddLotMode false start
        // a fresh query.
        firstSellChecked = false;
        editorActionDone = false;
        confirmFlag = true;
        flagQ = false;
        setCreditHintVisible(false);
        setFirstSellVisible(false);

        savedTag = "";
        // Focus goes back to the code field so the next code can be typed at once.
        stockInput.requestFocus();

        // Confirm stays disabled until updateStockView enables it for a loaded stock.
        setConfirmEnabled(false);
        oddLotMode = false;
        queryStatus = 0;
    }

    /** The stock code of the page before it was left (kept for isKeepLastStock), and the quantity typed. */
    protected String savedTag = "";
    protected String savedQuantity;
    /** A saved order is being replayed into the form (onAccountKeys): clearForm keeps the credit radios. */
    protected boolean restoring;
    /** The page's views are being built. */
    protected boolean initializing;

    /** The order options (validity and hint) follow the account's order settings again. */
    protected void refreshOrderOptionUi() {
        applyAccountValidity();
        updateOrderHint();
    }

    /** A limit price of an ETF in its first days without limits asks for a confirmation (CAP, or isFirst_ETF_limit). */
    protected boolean isEtfLimitCheckNeeded() {
        // The product id is compared in upper case, so "cap" also qualifies; either condition also
        // needs isEtfLimitItem to hold.
        return (accountInfo.getTPProdID().toUpperCase().equals("CAP") || accountInfo.isFirst_ETF_limit) && isEtfLimitItem();
    }

    /** The V4 limit label was written in the price field: the amounts follow it. */
    protected void onLimitPriceSet() {
        onPriceChanged();
    }

    /** After-hours orders trade at the closing price: a typed price is not taken. */
    protected boolean allowAfterHoursPrice() {
        return false;
    }

    /** The stepper works on a loaded stock with a price in the field. */
    protected boolean hasValidPrice() {
        // The text is trimmed, so a field of only spaces counts as empty. Any label such as 漲停
        // counts as a price, and onIncrement and onDecrement replace some labels with the stock's
        // prices before stepping.
        return stockItem != null && !TextUtils.isEmpty(priceInput.getText().toString().trim());
    }

    /** The quote rows of the form are empty again. */
    protected void clearQuote() {
        stockNameText.setText("");
        priceText.setText("");
        commentText.setText("");
    }

    /** The price and quantity start over: no price, the default quantity. */
    protected void resetOrderInput() {
        resetInput();
        setDefaultQuantity();
    }

    /** The validity goes back to the account's default (ROD when it has none). */
    protected void resetOrderCondition() {
        // For example, an account condition "2" checks IOC through onPriceText. A null or empty
        // condition, or no trade account, sends "1", which checks ROD.
        if (useTradeAccount && tradeAccount != null && !TextUtils.isEmpty(tradeAccount.getOrderCondition())) {
            onPriceText(tradeAccount.getOrderCondition());
        } else {
            onPriceText("1");
        }
    }

    /** Shows or hides the credit (loan) hint row. */
    protected void setCreditHintVisible(boolean visible) {
        // Showing passes empty text to setLoanVisible; hiding goes through showLoanHint with null,
        // the same call clearForm uses.
        if (visible) {
            setLoanVisible(true, "");
        } else {
            showLoanHint(null);
        }
    }

    /** A cost (estimate) query is on its way; its request id, and the account code it is sent for. */
    protected boolean requestBusy;
    protected int pendingRequest;
    protected String accountCode = "";
    /** The page shows the order's estimated amount. */
    protected boolean estimateEnabled;

    /** The estimate row of the form; none here. */
    public void initEstimateViews() {
    }

    /** Asks the trading server for the stock's cost data (credit rates, balance) for a quantity and price; nothing here. */
    protected void requestEstimateInfo(String vol, String price) {
    }

    /** A hint in the loan hint row. */
    protected void showHint(String hint) {
        showLoanHint(hint);
    }

    /** The labels of the lot radios: emerging-board stocks (forOdd) or the others. */
    protected void updateRadioLabels(boolean forOdd) {
        ((RadioButton) contentView.findViewById(ViewIds.RB_Normal)).setText("整股");
        ((RadioButton) contentView.findViewById(ViewIds.RB_Share)).setText("零股");
    }

    /** The credit option box is checked. */
    protected boolean isOptionChecked() {
        // Layouts without the credit option box report it as unchecked.
        return optionCheckBox != null && optionCheckBox.isChecked();
    }

    /** The loaded stock whose cost data was asked for. */
    private STKItem estimateStock;

    /**
     * A loaded stock: the lot labels follow its market and its cost data is asked for, once a load (the answer
     * redraws the form, which tells this again).
     */
    @Override
    protected void onAccountChanged() {
        super.onAccountChanged();
        if (stockItem != null) {
            updateRadioLabels("06".equals(stockItem.marketType));
            // The check compares object references, so a new STKItem for the same code asks again,
            // while a redraw holding the same object does not. The raw field text goes to
            // requestEstimateInfo without formatting.
            if (stockItem != estimateStock) {
                estimateStock = stockItem;
                requestEstimateInfo(quantityInput.getText().toString(), priceInput.getText().toString());
            }
        }
    }

    /** The code field's listeners, once a prefilled code was looked up. */
    protected void initOrderButtons() {
        // Called from onCreateView after any prefilled code has been sent to onStockIdEntered, so
        // the code field's listeners are bound after that lookup.
        bindItemIdInput();
        resetHook();
    }

    /**
     * The change button asks this before it looks up a code; returning false stops the lookup.
     */
    protected boolean canSubmitOrder() {
        // 子類別可覆寫以檢查委託輸入
        return true;
    }

    protected void setValidityEnabled(boolean enabled) {
        // true is used for odd-lot and after-hours lots: ROD is forced and FOK and IOC are locked.
        // false enables them again but keeps the current choice.
        if (enabled) {
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_rod)).setChecked(true);
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_fok)).setEnabled(false);
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_ioc)).setEnabled(false);
        } else {
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_fok)).setEnabled(true);
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_ioc)).setEnabled(true);
        }
    }

    /**
     * 根據當前交易模式啟用或停用漲跌停按鈕與現價按鈕
     */
    @Override
    protected void onTradeTypeChanged(boolean isInitialState) {
        Button limitUpBtn = contentView.findViewById(ViewIds.btn_limit_up);
        Button limitDownBtn = contentView.findViewById(ViewIds.btn_limit_down);
        Button currentBtn = contentView.findViewById(ViewIds.btn_current_price);
        // In the initial state, or with no stock, all three buttons lose their listeners and are
        // disabled, so a tap cannot write a price for a missing stock.
        if (isInitialState || stockItem == null) {
            if (limitUpBtn != null) {
                limitUpBtn.setOnClickListener(null);
                limitUpBtn.setEnabled(false);
            }
            if (limitDownBtn != null) {
                limitDownBtn.setOnClickListener(null);
                limitDownBtn.setEnabled(false);
            }
            if (currentBtn != null) {
                currentBtn.setOnClickListener(null);
                currentBtn.setEnabled(false);
            }
        } else {
            if (limitUpBtn != null) {
                limitUpBtn.setEnabled(true);
                // In fixedUnitMode the limit buttons are disabled even with a stock loaded, after
                // being enabled on the line above.
                if (fixedUnitMode) {
                    limitUpBtn.setOnClickListener(null);
                    limitUpBtn.setEnabled(false);
                } else {
                    limitUpBtn.setOnClickListener(limitUpClick);
                }
            }
            if (limitDownBtn != null) {
                limitDownBtn.setEnabled(true);
                if (fixedUnitMode) {
                    limitDownBtn.setOnClickListener(null);
                    limitDownBtn.setEnabled(false);
                } else {
                    limitDownBtn.setOnClickListener(limitDownClick);
                }
            }
            // The current-price button is wired once. If it already has a listener nothing
            // changes, so it keeps the enabled state it had before.
            if (currentBtn != null && !currentBtn.hasOnClickListeners()) {
                currentBtn.setEnabled(true);
                currentBtn.setOnClickListener(currentPriceClick);
            }
        }
    }

    protected void initQueryImage() {
        // The query icon's parent becomes containerLayout. If the icon is missing or its parent is
        // not a ViewGroup, the exception is swallowed and containerLayout keeps its previous
        // value.
        leftIcon = (ImageView) contentView.findViewById(ViewIds.IV_QuerySM);
        try {
            containerLayout = (ViewGroup) leftIcon.getParent();
        } catch (Exception e) {
        }
        initQueryIcon(contentView);
    }

    protected void resetPriceType(boolean isNewStockInput) {
        // Only a new stock input or a missing stock resets the price type, through the default
        // branch of setPriceType.
        if (isNewStockInput || stockItem == null) {
            setPriceType(-1);
        }
    }

    /**
     * Redraws the form for a newly loaded stockItem and does nothing without one. Steps in order:
     * name and unit labels, market-specific controls, price prefill, best-five ladder, V4 spinner
     * and price-type rules, hint, lot rules, then the confirm button.
     */
    @Override
    protected void updateStockView() {
        if (stockItem != null) {
            updateItemName();
            updateUnitLabels();

            String marketType = stockItem.marketType;
            // Emerging-board stocks ("06") get their own control set.
            if (marketType != null && marketType.equals("06")) {
                // 興櫃
                if (fixedUnitMode && stockItem.marketType.equals("06")) {
                    // V4 in fixed-unit mode hides the validity and type rows, the info button and
                    // the spinner, and forces pageIndex 0 so market mode cannot stay on.
                    if (accountInfo.isOrderV4()) {
                        priceSpinner.setEnabled(false);
                        priceSpinner.setClickable(false);
                        contentView.findViewById(ViewIds.layout_condition).setVisibility(View.GONE);
                        contentView.findViewById(ViewIds.layout_type).setVisibility(View.GONE);
                        contentView.findViewById(ViewIds.ib_info).setVisibility(View.GONE);
                        priceSpinner.setVisibility(View.INVISIBLE);
                        setInfoButtonVisible(false);
                        leftIcon.setVisibility(View.GONE);
                        pageIndex = 0;
                    } else {
                        leftIcon.setVisibility(View.GONE);
                    }

                    onTradeTypeChanged(false);
                    setTradeTypeVisibility(false);
                    updateSecView();

                    // For product type "GD" (the type updateUnitLabels labels in 台兩) the odd-lot
                    // radios are hidden; other products show them.
                    if (stockItem.productType.toUpperCase().equals("GD")) {
                        (contentView.findViewById(ViewIds.RB_Share)).setVisibility(View.GONE);
                        if (hasIntradayOddLot) {
                            (contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setVisibility(View.GONE);
                        }
                    } else {
                        (contentView.findViewById(ViewIds.RB_Share)).setVisibility(View.VISIBLE);
                        if (hasIntradayOddLot) {
                            (contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Outside fixed-unit mode, emerging-board stocks cannot use pay-loan,
                    // pay-ticket or after-hours, and GD products cannot use odd lots.
                    setTradeTypeVisibility(true);

                    (contentView.findViewById(ViewIds.RB_PayLoan)).setEnabled(false);
                    (contentView.findViewById(ViewIds.RB_PayTicket)).setEnabled(false);
                    (contentView.findViewById(ViewIds.RB_After)).setEnabled(false);
                    if (stockItem.productType.toUpperCase().equals("GD")) {
                        (contentView.findViewById(ViewIds.RB_Share)).setEnabled(false);
                        //盤中零股
                        if (hasIntradayOddLot) {
                            (contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setEnabled(false);
                        }
                    }
                }
            } else {
                // Any other market: the spinner is shown and every lot and pay radio is enabled
                // again, undoing the emerging-board limits from an earlier stock.
                priceSpinner.setVisibility(View.VISIBLE);

                boolean hasOptionButton;
                // The query icon shows only outside fixed-unit mode, when shouldShowStockMsg is
                // false and querySm is enabled. It counts as the option button only for non-V4
                // forms.
                if (fixedUnitMode) {
                    leftIcon.setVisibility(View.GONE);
                    hasOptionButton = false;
                } else if (!shouldShowStockMsg() && accountInfo.isQuerySmEnabled()) {
                    leftIcon.setVisibility(View.VISIBLE);
                    if (!accountInfo.isOrderV4()) {
                        hasOptionButton = true;
                    } else {
                        hasOptionButton = false;
                    }
                } else {
                    leftIcon.setVisibility(View.GONE);
                    hasOptionButton = false;
                }

                // On V4 the validity and type rows are shown. Without the option button the info
                // button takes its place and the query icon is hidden.
                if (accountInfo.isOrderV4()) {
                    contentView.findViewById(ViewIds.layout_condition).setVisibility(View.VISIBLE);
                    contentView.findViewById(ViewIds.layout_type).setVisibility(View.VISIBLE);
                    if (!hasOptionButton) {
                        contentView.findViewById(ViewIds.ib_info).setVisibility(View.VISIBLE);
                        leftIcon.setVisibility(View.GONE);
                    }
                }

                setTradeTypeVisibility(true);
                (contentView.findViewById(ViewIds.RB_After)).setEnabled(true);
                (contentView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
                (contentView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
                (contentView.findViewById(ViewIds.RB_Share)).setEnabled(true);

                //盤中零股
                if (hasIntradayOddLot) {
                    (contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setEnabled(true);
                }
            }

            String quantity = null;

            // The price is prefilled unless the after-hours radio is checked; after-hours gets the
            // 定價 label in the else branch below.
            int checkedTypeId = ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId();
            if (checkedTypeId != ViewIds.RB_After) {
                // A cash account keeps the market label when type2 is checked; a credit account
                // always gets the formatted deal price first.
                if (!tradeAccount.isCreditAccount()) {
                    if (!((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).isChecked()) {
                        priceInput.setText(PriceFormatter.format(stockItem.marketType, stockItem.dealPrice));
                    }
                } else {
                    priceInput.setText(PriceFormatter.format(stockItem.marketType, stockItem.dealPrice));
                }

                // With feature 1 the price (held in the variable named quantity) comes from
                // getOrderPrice, using the odd-lot fields in oddLotMode.
                if (useTradeAccount && tradeAccount.hasFeature(1)) {
                    if (stockItem != null) {
                        if (hasIntradayOddLot && oddLotMode) {
                            quantity = tradeUtility.getOrderPrice(stockItem.oddLotDealPrice, stockItem.oddLotBuyPrice, stockItem.oddLotSellPrice, stockItem.referencePrice, tradeAccount);
                        } else {
                            quantity = tradeUtility.getOrderPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, tradeAccount);
                        }
                        if (!tradeAccount.isCreditAccount()) {
                            if (!((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).isChecked()) {
                                // A cash account with no usable price switches to market mode
                                // through setPriceType(1); otherwise the formatted price is
                                // written.
                                if (quantity.equals(StockFilter.NO_VALUE)) {
                                    setPriceType(1);
                                } else {
                                    priceInput.setText(PriceFormatter.format(stockItem.marketType, quantity));
                                }
                            } else {
                                ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
                                // A cash account that had type2 checked goes back to type1.
                                // Checking it fires priceTypeListener and setPriceType(0), and the
                                // tag is then set to "M1".
                                priceInput.setTag("M1");
                            }
                        } else {
                            // A credit account with type2 checked stays in market mode; otherwise
                            // it follows the same no-value rule as cash accounts.
                            if (((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).isChecked()) {
                                setPriceType(1);
                            } else {
                                if (quantity.equals(StockFilter.NO_VALUE)) {
                                    setPriceType(1);
                                } else {
                                    priceInput.setText(PriceFormatter.format(stockItem.marketType, quantity));
                                }
                            }
                        }

                    } else {
                        priceInput.setText("");
                    }
                } else {
                    // Without feature 1 the price falls back in order: deal price, reference
                    // price, then empty. For example, dealPrice "0" with referencePrice "52.3"
                    // gives "52.3".
                    String vol = "";
                    if (stockItem.dealPrice != null && !stockItem.dealPrice.equals("") && !stockItem.dealPrice.equals("0")) {
                        vol = stockItem.dealPrice;
                    } else {
                        if (stockItem.referencePrice != null && !stockItem.referencePrice.equals("") && !stockItem.referencePrice.equals("0")) {
                            vol = stockItem.referencePrice;
                        }
                    }

                    // In oddLotMode a nonzero odd-lot deal price wins over both. For example,
                    // oddLotDealPrice "52.1" replaces the "52.3" from above.
                    if (hasIntradayOddLot && oddLotMode && !TextUtils.isEmpty(stockItem.oddLotDealPrice) && !stockItem.oddLotDealPrice.equals("0")) {
                        vol = stockItem.oddLotDealPrice;
                    }
                    priceInput.setText(PriceFormatter.format(stockItem.marketType, vol));
                }

                // The tag is set before onPriceChanged runs, and the text watcher is added after
                // it, so the prefill itself does not reach inputWatcher.
                priceInput.setTag("M1");
                priceInput.setTextColor(Color.WHITE);
                onPriceChanged();
                priceInput.addTextChangedListener(inputWatcher);
                // Only non-emerging stocks get the limit and current buttons. On V4 the spinner is
                // enabled unless market mode (pageIndex 1) is active.
                if (stockItem.marketType != null && !stockItem.marketType.equals("06")) {
                    onTradeTypeChanged(false);

                    if (accountInfo.isOrderV4() && pageIndex != 1) {
                        priceSpinner.setEnabled(true);
                        priceSpinner.setClickable(true);
                    }
                }
            } else {
                // After-hours: the 定價 label with tag "#3" locks the field, and the limit buttons
                // are unwired just as they are for an empty form.
                priceInput.setText("定價");
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
                onTradeTypeChanged(true);
                if (accountInfo.isOrderV4()) {
                    priceSpinner.setEnabled(false);
                }
            }

            updateCurrencyLabel();

            updateBestFive();

            // In fixed-unit mode with the after-hours radio checked, the form is refreshed and the
            // code is written back. The code is copied first because the form is refreshed before
            // it is written back.
            if (fixedUnitMode && (((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId() == ViewIds.RB_After)) {
                String tmpId = stockItem.code;
                refreshOrder();
                stockInput.setText(tmpId);
                stockInput.clearFocus();
            }

            // V4 price-type rules: special stocks get the spinner, the type1 radio and the market
            // option.
            if (accountInfo.isOrderV4() && stockItem != null && priceSpinner != null) {
                if (isSpecialStock()) {
                    priceSpinner.setEnabled(true);
                    if (contentView != null && contentView.findViewById(ViewIds.s_rb_price_type1) != null) {
                        ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
                    }
                    setPriceType2Enabled(true);
                } else {
                    // For other stocks the spinner is enabled unless market mode is active. The
                    // market type is allowed only when an odd-lot or after-hours lot radio is
                    // checked.
                    if (pageIndex != 1) {
                        priceSpinner.setEnabled(true);
                    }
                    if (!((RadioButton) contentView.findViewById(ViewIds.RB_Share)).isChecked()
                            && !((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()
                            && (!hasIntradayOddLot || !((RadioButton) contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
                        setPriceType2Enabled(false);
                    } else {
                        setPriceType2Enabled(true);
                    }
                }
            }

            updateOrderHint();

            // On V4 the checked lot radio's rules run again, so validity, pay radios and steppers
            // match the newly loaded stock.
            if (accountInfo.isOrderV4()) {
                onMarginTypeChanged(((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId());
            }
            // Confirm is enabled only here, at the end of a successful redraw; clearForm disables
            // it.
            setConfirmEnabled(true);
        }
    }

    /**
     * true makes onCreateView save the 證券 preference and set up the quick launch buttons.
     */
    protected boolean isSecuritiesMode() {
        return true;
    }

    @Override
    protected void refreshTradeState() {
        super.refreshTradeState();
        // On V4 the validity radios follow the account's order condition again after the trade
        // state is refreshed.
        if (accountInfo.isOrderV4()) {
            applyAccountValidity();
        }
    }

    protected void showEtfLimitMessage3() {
        // The dialog text comes from the ACCInfo message table under this key.
        DialogUtil.createMessageDialog(activity, ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG")).show();
    }

    @Override
    public void initWidgetWindow() {
        // Sets up the best-five ladder for the order page (stage mode 2, not virtual) with 20- and
        // 18-unit text sizes. Its buy and sell rows write a price into the form.
        bestFiveView = (BestFiveOrderView) contentView.findViewById(ViewIds.BestFive);
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.getTextSize(activity, 20));
        bestFiveView.setTopTextSize(DisplayUtil.getTextSize(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.getTextSize(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem stkitem, int i, String value) {
                ((IFunction) activity).recordAction("ClickBestFive");
                // While borrow is offered and checked, buy-side rows are ignored; the sell handler
                // has no such check.
                if (accountInfo.isBorrowEnabled() && ((RadioButton) contentView.findViewById(ViewIds.RB_Borrow)).isChecked()) {
                    return;
                }

                // Empty or "--" cells carry no price and are ignored.
                if (value != null && !value.equals("") && !value.equals("--")) {
                    // Outside fixed-unit mode a missing or checked after-hours radio ignores the
                    // click. So the after-hours reset further down only takes effect in
                    // fixedUnitMode.
                    if (!fixedUnitMode && (contentView.findViewById(ViewIds.RB_After) == null || ((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()))
                        return;
                    // In market mode (pageIndex 1) the market label is kept and the click is
                    // ignored.
                    if (pageIndex == 1)
                        return;

                    String val = value;
                    // Row 0 is formatted with side "buy" by PriceFormatter.formatBestFive; other
                    // rows keep their raw value.
                    if (i == 0) {
                        val = PriceFormatter.formatBestFive(stkitem, value, "buy");
                    }

                    // A formatted value that is empty or contains 市價, or a raw "0", ends the click
                    // without touching the form.
                    if (TextUtils.isEmpty(val) || val.contains("市價") || (!val.contains("市價") && value.equals("0"))) {
                        return;
                    }

                    // On V4 the spinner returns to its header, so it shows no option once a ladder
                    // price is taken.
                    if (accountInfo.isOrderV4()) {
                        priceSpinner.setSelection(0);
                    }

                    // With feature 2 the ladder also sets the side. Best-five mode 2 checks buy on
                    // a buy row, mode 3 checks the opposite side, and the page background follows.
                    // Other modes leave the side unchanged.
                    if (useTradeAccount && tradeAccount.hasFeature(2)) {
                        if (tradeAccount.getBestFiveMode() == 2) {
                            ((RadioButton) contentView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                        } else if (tradeAccount.getBestFiveMode() == 3) {
                            ((RadioButton) contentView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                        }
                    }

                    if (val.contains("市價")) {
                        ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
                        priceInput.setText(val);
                        priceInput.setTag("M");
                        priceInput.setTextColor(Color.WHITE);
                    } else {
                        // The raw cell value is written, tagged "M1" as a plain limit price.
                        priceInput.setText(value);
                        priceInput.setTag("M1");
                        priceInput.setTextColor(Color.WHITE);
                    }

                    // Because allowAfterHoursPrice returns false here, a ladder price moves an
                    // after-hours order back to whole lots.
                    if (!allowAfterHoursPrice() && ((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()) {
                        ((RadioButton) contentView.findViewById(ViewIds.RB_Normal)).setChecked(true);
                    }

                    // The cursor goes to the end of the new price so further typing appends to it.
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

            @Override
            public void onSellClick(STKItem stkitem, int i, String value) {
                ((IFunction) activity).recordAction("ClickBestFive");
                // Mirrors onBuyClick for sell rows, without the borrow check. Best-five mode 2
                // checks sell here and mode 3 checks buy.
                if (value != null && !value.equals("") && !value.equals("--")) {
                    if (!fixedUnitMode && (contentView.findViewById(ViewIds.RB_After) == null || ((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()))
                        return;
                    if (pageIndex == 1)
                        return;
                    String val = value;
                    if (i == 0) {
                        // Row 0 is formatted with side "sell".
                        val = PriceFormatter.formatBestFive(stkitem, value, "sell");
                    }

                    if (TextUtils.isEmpty(val) || val.contains("市價") || (!val.contains("市價") && value.equals("0"))) {
                        return;
                    }

                    if (accountInfo.isOrderV4()) {
                        priceSpinner.setSelection(0);
                    }

                    if (useTradeAccount && tradeAccount.hasFeature(2)) {
                        if (tradeAccount.getBestFiveMode() == 2) {
                            ((RadioButton) contentView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                        } else if (tradeAccount.getBestFiveMode() == 3) {
                            ((RadioButton) contentView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                        }
                    }

                    if (val.contains("市價")) {
                        ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
                        priceInput.setText(val);
                        priceInput.setTag("M");
                        priceInput.setTextColor(Color.WHITE);
                    } else {
                        priceInput.setText(value);
                        priceInput.setTag("M1");
                        priceInput.setTextColor(Color.WHITE);
                    }
                    // The same rule as the buy side: after-hours moves back to whole lots once a
                    // ladder price is written.
                    if (!allowAfterHoursPrice() && ((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()) {
                        ((RadioButton) contentView.findViewById(ViewIds.RB_Normal)).setChecked(true);
                    }
                    priceInput.setSelection(priceInput.getText().length());
                }
            }
        });
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        // The action bar layout for this form; onCreateView reads the title and order menu views
        // from it.
        return inflater.inflate(LayoutResources.actionbar_trade_order_v2, container, false);
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        // The form layout that holds every ViewIds lookup in this class.
        return inflater.inflate(LayoutResources.so_order_v4, container, false);
    }

    /**
     * Applies the rules for the checked lot radio id: validity, pay-type radios, the spinner,
     * price type, then the price field. It is called from updateStockView and from onCreateView
     * with -1 when no lot is checked.
     */
    @Override
    protected void onMarginTypeChanged(int id) {
        if (id == ViewIds.RB_Share || id == ViewIds.RB_After || (hasIntradayOddLot && id == ViewIds.RB_Intraday_Odd_lot)) {
            // Odd-lot and after-hours lots force ROD.
            setValidityEnabled(true);
            // After-hours has no price choice, so the spinner is disabled, while all pay radios
            // stay enabled.
            if (priceSpinner != null && id == ViewIds.RB_After) {
                priceSpinner.setEnabled(false);
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayAll)).setEnabled(true);
            } else if (priceSpinner != null && (id == ViewIds.RB_Share || (hasIntradayOddLot && id == ViewIds.RB_Intraday_Odd_lot))) {
                // Odd lots keep the spinner enabled whether or not the stock is special, disable
                // pay-loan and pay-ticket, and check pay-all.
                if (isSpecialStock()) {
                    priceSpinner.setEnabled(true);
                } else {
                    priceSpinner.setEnabled(true);
                }
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayLoan)).setEnabled(false);
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayTicket)).setEnabled(false);
                ((RadioButton) contentView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            }

            ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
            // For these lots the type1 radio is checked and the market type is offered.
            setPriceType2Enabled(true);

        } else {
            // Any other id, including -1 for no lot, frees the validity radios and every pay
            // radio.
            setValidityEnabled(false);
            ((RadioButton) contentView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
            ((RadioButton) contentView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
            ((RadioButton) contentView.findViewById(ViewIds.RB_PayAll)).setEnabled(true);
            // Whole lots offer the market type only for special stocks.
            if (isSpecialStock()) {
                setPriceType2Enabled(true);
            } else {
                setPriceType2Enabled(false);
            }
            // The spinner is enabled for special stocks, and for other stocks unless market mode
            // is active.
            if (priceSpinner != null) {
                if (isSpecialStock()) {
                    priceSpinner.setEnabled(true);
                } else {
                    if (pageIndex != 1) {
                        priceSpinner.setEnabled(true);
                    }
                }
            }
        }

        // In market mode the steppers are disabled and the 市價 label is written again with tag "M",
        // the same state setPriceType(1) leaves.
        if (pageIndex == 1) {
            ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
            ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(false);
            setPriceText(true, new StringBuffer("市價"));
            priceInput.setTag("M");
            if (contentView != null && contentView.findViewById(ViewIds.s_rb_price_type2) != null) {
                ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
            }
        } else {
            // After-hours locks the field with the 定價 label and tag "#3". Other lots enable the
            // steppers but leave the price text as it is.
            if (id == ViewIds.RB_After) {
                priceInput.setText("定價");
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
                ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(false);
            } else {
                ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setEnabled(true);
            }

        }

        // 興櫃不可選價格
        if (priceSpinner != null && stockItem != null && "06".equals(stockItem.marketType))
            priceSpinner.setEnabled(false);
    }

    @Override
    protected void onPriceText(String price_text) {
        if (contentView != null) {
            // Maps an order condition to the validity radios: "1" ROD, "2" IOC, "3" FOK, and
            // anything else ROD. For example, "3" checks FOK, and "9" falls back to ROD. Missing
            // radios are skipped.
            if (price_text.equals("1")) {
                if (contentView.findViewById(ViewIds.s_rb_rod) != null)
                    ((RadioButton) contentView.findViewById(ViewIds.s_rb_rod)).setChecked(true);
            } else if (price_text.equals("2")) {
                if (contentView.findViewById(ViewIds.s_rb_ioc) != null)
                    ((RadioButton) contentView.findViewById(ViewIds.s_rb_ioc)).setChecked(true);
            } else if (price_text.equals("3")) {
                if (contentView.findViewById(ViewIds.s_rb_fok) != null)
                    ((RadioButton) contentView.findViewById(ViewIds.s_rb_fok)).setChecked(true);
            } else {
                if (contentView.findViewById(ViewIds.s_rb_rod) != null)
                    ((RadioButton) contentView.findViewById(ViewIds.s_rb_rod)).setChecked(true);
            }
        }
    }

    @Override
    protected void setBuySellSelection(String side) {
        RadioButton buyButton = contentView.findViewById(ViewIds.s_rb_buy);
        RadioButton sellButton = contentView.findViewById(ViewIds.s_rb_sell);
        // "1" selects buy and "2" sells, each with its page background.
        if ("1".equals(side)) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
        } else if ("2".equals(side)) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            // Anything else clears the side. The group listener is detached around clearCheck so
            // buySellListener does not run for the cleared state, then reattached.
            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
        } else {
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(buySellListener);
            contentView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
        }
    }

    @Override
    protected void setLimitDownPrice() {
        // On V4 the 跌停 label replaces a number; its tag "#1" and its own text color mark it, and
        // focus moves to the quantity. Other forms use the parent class's handling.
        if (accountInfo.isOrderV4()) {
            priceInput.setText("跌停");
            quantityInput.requestFocus();
            priceInput.setTextColor(0xFF006600);
            priceInput.setTag("#1");
            // onLimitPriceSet runs onPriceChanged, which leaves the "#1" tag in place for this
            // label and then recalculates the estimate.
            onLimitPriceSet();
        } else {
            super.setLimitDownPrice();
        }
    }

    @Override
    protected void setLimitUpPrice() {
        if (accountInfo.isOrderV4()) {
            // The same as setLimitDownPrice with the 漲停 label, a red text color and tag "#9".
            priceInput.setText("漲停");
            quantityInput.requestFocus();
            priceInput.setTextColor(Color.RED);
            priceInput.setTag("#9");
            onLimitPriceSet();
        } else {
            super.setLimitUpPrice();
        }
    }

    @Override
    protected void onAccountKeys(String[] keys) {
        // With keys, the page resets and stockKeys becomes a copy of the keys array. Without keys,
        // the current inputs are captured before refreshOrder clears them.
        if (keys != null) {
            refreshOrder();
            stockItem = null;
            stockKeys = keys.clone();
        } else {
            // Slot layout: [0] stock code, [1] and [2] quantityInput text, [3] pay type (C pay-all, D
            // pay-loan, L borrow, G other), [4] side (B, S or ""), [5] priceInput text.
            String[] inputData = new String[6];
            // The inputs are read before refreshOrder, because refreshOrder runs next.
            inputData[0] = stockInput.getText().toString();
            inputData[2] = quantityInput.getText().toString();
            inputData[1] = quantityInput.getText().toString();
            inputData[5] = priceInput.getText().toString();

            if (((RadioButton) contentView.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                inputData[4] = "B";
            } else if (((RadioButton) contentView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
                inputData[4] = "S";
            } else {
                inputData[4] = "";
            }

            if (((RadioButton) contentView.findViewById(ViewIds.RB_PayAll)).isChecked()) {
                inputData[3] = "C";
            } else if (((RadioButton) contentView.findViewById(ViewIds.RB_PayLoan)).isChecked()) {
                inputData[3] = "D";
            } else if (((RadioButton) contentView.findViewById(ViewIds.RB_Borrow)).isChecked()) {
                inputData[3] = "L";
            } else {
                inputData[3] = "G";
            }

            // stockKeys is set after refreshOrder so the captured inputs are what onCreateView and
            // the code lookup use next.
            refreshOrder();
            stockKeys = inputData;
        }
        // Set before the fields are replayed, so a clearForm during the replay keeps the credit
        // radios.
        restoring = true;
        // The old stock's push listener is removed before the code is written back.
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        stockInput.setText(stockKeys[0]);
        // Slot 4 drives the side: "B" checks buy, "S" checks sell, and any other text clears it
        // through setBuySellSelection("0").
        if (stockKeys[4].equals("B")) {
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
            // setBuySellSelection checks the radio again and also sets the page background.
            setBuySellSelection("1");
        } else if (stockKeys[4].equals("S")) {
            ((RadioButton) contentView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
            setBuySellSelection("2");
        } else {
            setBuySellSelection("0");
        }

        // dataLoaded2 is set before validatePriceInput runs for the replayed price.
        dataLoaded2 = true;
        validatePriceInput();
    }

    /**
     * Tags the price field by its text on V4 forms, then recalculates the estimate on every form.
     */
    @Override
    public void onPriceChanged() {
        if (accountInfo.isOrderV4()) {
            String price = priceInput.getText().toString();
            // Only a loaded stock is tagged. Text with 定價, 平盤, 漲停 or 跌停 keeps the tag its writer
            // set ("#3", "#5", "#9", "#1").
            if (stockItem != null) {
                if (price.equals("定價")) {
                    if (stockItem.dealPrice.equals("0") || stockItem.dealPrice.equals("")) {
                        String referencePrice = stockItem.referencePrice;
                    }
                } else if (price.contains("平盤")) {
                    String referencePrice = stockItem.referencePrice;
                } else if (price.contains("漲停")) {
                    String limitUpPrice = stockItem.limitUpPrice;
                } else if (price.contains("跌停")) {
                    String limitDownPrice = stockItem.limitDownPrice;
                } else if (price.contains("市價")) {
                    // The 市價 label is tagged "M" and the type2 radio is checked to match it.
                    priceInput.setTag("M");
                    if (contentView != null && contentView.findViewById(ViewIds.s_rb_price_type2) != null) {
                        ((RadioButton) contentView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
                    }
                } else if (price.contains("跌停")) {
                    priceInput.setTag("#1");
                } else if (price.contains("漲停")) {
                    priceInput.setTag("#9");
                } else {
                    // Any other text is a typed price. For example, "52.3" gets "M1" and the
                    // spinner goes back to its header, since the field no longer shows an option.
                    priceInput.setTag("M1");
                    priceSpinner.setSelection(0);
                }
            }
        } else {
            // Non-V4 forms use the parent's price handling.
            super.onPriceChanged();
        }
        // Runs on both paths, so any price change also updates the estimate.
        recalculateEstimate();
    }

    protected void saveInputState() {
        // The code field's tag, not its text, is saved. onCreateView sends it to onStockIdEntered
        // when isKeepLastStock is on. Each field is checked for null because the views may not be
        // bound yet.
        if (stockInput != null && stockInput.getTag() != null) {
            savedTag = stockInput.getTag().toString();
        }

        // savedPrice comes from priceInput and savedQuantity from quantityInput.
        if (priceInput != null)
            savedPrice = priceInput.getText().toString();

        if (quantityInput != null)
            savedQuantity = quantityInput.getText().toString();
    }

    protected void updateUnitLabels() {
        if (stockItem.productType.toUpperCase().equals("GD")) {
            // GD units are shown in 台兩 using integer division by 10. For example, unitSize "100"
            // gives "1單位=10台兩", and "105" also gives 10. A non-numeric unitSize throws
            // NumberFormatException.
            String unitText = "1單位=" + (Integer.parseInt(stockItem.unitSize) / 10) + "台兩";
            priceText.setText(unitText);

            // The comment row shows the raw unit size in 台錢, for example "(100台錢)".
            String unitComment = "(" + stockItem.unitSize + "台錢)";
            commentText.setText(unitComment);
        } else {
            // Other products show one unit and its share count, for example "1000股" for unitSize
            // "1000".
            priceText.setText("1單位");

            String unitComment = stockItem.unitSize + "股";
            commentText.setText(unitComment);
        }
        priceText.setSingleLine(true);
    }

    /**
     * Builds and wires the whole form. Views are bound first, then the stock from stockKeys or
     * savedTag is requested, then the V4 spinner is set up, then the menu and estimate rows.
     * Several listeners set up here read views bound later in the method, so they must only fire
     * after it returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the parent builds the views, so code running during the build can tell the
        // page is still initializing.
        initializing = true;
        super.onCreateView(inflater, container, savedInstanceState);

        if (isSecuritiesMode()) {
            savePreference("證券");
            setupQuickLaunchButtons();
        }

        stockNameText = (TextView) contentView.findViewById(ViewIds.StockNameTextView);

        // bindViews runs before the best-five ladder and the price list are set up.
        bindViews();

        initWidgetWindow();
        initPriceList();

        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("SO_TRADE_TITLE"));

        // The change button submits the typed code. It marks the editor action as done and honours
        // canSubmitOrder before doing anything else.
        changeButton = (ImageView) contentView.findViewById(ViewIds.But_Change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorActionDone = true;
                if (!canSubmitOrder()) {
                    return;
                }
                // A lookup happens when confirmFlag is set or no stock is loaded, and the code is
                // 1 to 6 characters long. A failed checkStockId colours the field with the input
                // error colour, shows errorLayout and returns without hiding the keyboard.
                if ((confirmFlag || (!confirmFlag && stockItem == null)) && (stockInput != null) && stockInput.getText().toString().length() <= 6 && (stockInput.getText().toString().length() >= 1)) {
                    if (!((IFunction) activity).checkStockId(stockInput.getText().toString().trim(), messageProps.getProperty("KEY_IN_RULE4"), messageProps.getProperty("INPUT_RULE4"))) {
                        stockInput.setTextColor(SkinUtility.getColor(ColorKeys.INPUT_ERROR));
                        errorLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    onStockIdEntered(stockInput.getText().toString());
                    // After a lookup confirmFlag is false, so a second tap with a stock loaded
                    // takes the message path below.
                    confirmFlag = false;
                } else {
                    // Otherwise uiHandler4 receives what 7 with an empty object.
                    Message message = new Message();
                    message.what = 7;
                    message.obj = "";
                    uiHandler4.sendMessage(message);
                }

                // The keyboard is hidden after either path.
                if (stockInput != null) {
                    ConfigLoader.hideKeyboard(activity);
                }
            }
        });

        priceInput = (EditText) contentView.findViewById(ViewIds.ET_Price);
        // Leaving the price field runs checkPriceMeasure on its text, unless the page is closing.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isClosing()) {
                    return;
                }

                if (!hasFocus) {
                    checkPriceMeasure(priceInput.getText());
                }
            }
        });

        // A touch on non-numeric text clears it. For example, "漲停" or an empty field fails
        // Float.valueOf, so the field is emptied, tagged "M1" and, on V4, the spinner goes back to
        // its header; "52.3" is kept.
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Float f = Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("M1");
                    if (accountInfo.isOrderV4()) {
                        priceSpinner.setSelection(0);
                    }
                }
                // Returning false lets the EditText handle the touch as usual, so the cursor and
                // keyboard still work.
                return false;
            }
        });

        // Pay-type radio changes go to payChangeListener.
        orderTypeGroup = (RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TRADETYPE);
        orderTypeGroup.setOnCheckedChangeListener(payChangeListener);

        if (accountInfo.isBorrowEnabled()) {
            contentView.findViewById(ViewIds.RB_Borrow).setVisibility(View.VISIBLE);
        }

        // With margin setting 0, getMarginType decides the flags: 1 enables margin without
        // ordering, 2 disables both, and 3 disables margin but allows ordering. Any other value
        // leaves both flags unchanged.
        if (tradeAccount != null && tradeAccount.hasMarginSetting(0)) {
            int marginType = getMarginType();
            if (marginType == 1) {
                accountInfo.setMarginEnabled(true);
                canOrder = false;
            } else if (marginType == 2) {
                accountInfo.setMarginEnabled(false);
                canOrder = false;
            } else if (marginType == 3) {
                accountInfo.setMarginEnabled(false);
                canOrder = true;
            }
        }

        // The query icon is bound before onTradeTypeChanged, and the buttons start disabled when
        // no stock is loaded yet.
        initQueryImage();
        onTradeTypeChanged(stockItem == null);

        // An emerging-board stock that is already loaded gets the same lot limits as in
        // updateStockView.
        if (stockItem != null && stockItem.marketType != null && stockItem.marketType.equals("06")) {
            if (fixedUnitMode) {
                setTradeTypeVisibility(false);
                if (stockItem.productType.toUpperCase().equals("GD")) {
                    (contentView.findViewById(ViewIds.RB_Share)).setVisibility(View.GONE);
                    if (hasIntradayOddLot) {
                        contentView.findViewById(ViewIds.RB_Intraday_Odd_lot).setVisibility(View.GONE);
                    }
                } else {
                    contentView.findViewById(ViewIds.RB_Share).setVisibility(View.VISIBLE);
                    if (hasIntradayOddLot) {
                        contentView.findViewById(ViewIds.RB_Intraday_Odd_lot).setVisibility(View.VISIBLE);
                    }

                }
            } else {
                setTradeTypeVisibility(true);
                contentView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                contentView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                contentView.findViewById(ViewIds.RB_After).setEnabled(false);
            }
        }

        // Slot 8 of stockKeys, when present and non-empty, picks the lot: "0" whole lot, "1" odd
        // lot, "2" after-hours, and anything else clears the group.
        if (stockKeys != null) {
            if (stockKeys.length > 8 && !TextUtils.isEmpty(stockKeys[8])) {
                if (stockKeys[8].equals("0")) {
                    ((RadioButton) contentView.findViewById(ViewIds.RB_Normal)).setChecked(true);
                } else if (stockKeys[8].equals("1")) {
                    ((RadioButton) contentView.findViewById(ViewIds.RB_Share)).setChecked(true);
                } else if (stockKeys[8].equals("2")) {
                    ((RadioButton) contentView.findViewById(ViewIds.RB_After)).setChecked(true);
                } else {
                    ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).clearCheck();
                }
                // A cleared group reports id -1, which takes the whole-lot branch of
                // onMarginTypeChanged. That method checks priceSpinner for null, which matters
                // because the spinner may not be bound yet at this point.
                onMarginTypeChanged(((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId());
            }
        }

        updateBestFive();

        ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(buySellListener);
        // These fields are bound after the lot replay above, so updateUnitLabels and the price
        // prefill below can use them.
        loanText = (TextView) contentView.findViewById(ViewIds.TV_Loan);
        dayTradeText = (TextView) contentView.findViewById(ViewIds.TV_DATTRADE);
        quantityInput = (EditText) contentView.findViewById(ViewIds.ET_VOL);
        priceText = (TextView) contentView.findViewById(ViewIds.TV_Unit);
        commentText = (TextView) contentView.findViewById(ViewIds.TV_Comment);
        // Unit labels are drawn only when the stock's unit size is known.
        if (stockItem != null && stockItem.unitSize != null) {
            updateUnitLabels();
        }
        ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_TYPE)).setOnCheckedChangeListener(bsCheckListener2);
        // A loaded stock prefills its deal price (or odd-lot deal price). onPriceChanged tags it
        // before the text watcher is added.
        if (stockItem != null) {
            if (hasIntradayOddLot && oddLotMode) {
                priceInput.setText(stockItem.oddLotDealPrice);
            } else {
                priceInput.setText(stockItem.dealPrice);
            }
            onPriceChanged();
            priceInput.addTextChangedListener(inputWatcher);
        }
        // The Done action runs checkPriceMeasure. Returning false lets the editor's default Done
        // handling still run.
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isClosing()) {
                    return false;
                }
                checkPriceMeasure(priceInput.getText());
                return false;
            }
        });

        // One RepeatButtonListener serves the price steppers, the quantity steppers and the scroll
        // layout, which is tagged "background".
        BaseTrade.RepeatButtonListener pressListener = new BaseTrade.RepeatButtonListener();
        ((ImageButton) contentView.findViewById(ViewIds.Price_In)).setOnTouchListener(pressListener);
        ((ImageButton) contentView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(pressListener);
        LinearLayout scrollLayout = contentView.findViewById(ViewIds.scroll_view_layout);
        scrollLayout.setTag("background");
        scrollLayout.setOnTouchListener(pressListener);

        // The default side is applied unless a trade account replays keys for a stock that is
        // already loaded; in that case the replayed side is kept.
        if (useTradeAccount) {
            if (stockKeys == null) {
                setBuySellSelection(accountInfo.getDefaultBuySell());
            } else if (stockItem == null) {
                setBuySellSelection(accountInfo.getDefaultBuySell());
            }
        } else {
            setBuySellSelection(accountInfo.getDefaultBuySell());
        }

        initFirstSellCheckBox();

        // needsRefresh shows the stock status dialog once the views exist.
        if (needsRefresh) {
            showStockStatusDialog();
        }

        ((ImageButton) contentView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(pressListener);
        ((ImageButton) contentView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(pressListener);

        // Refreshes the trade state before any stock lookup, so V4 validity follows the account
        // first.
        refreshTradeState();

        // Keys win over the last stock. savedTag is used only when isKeepLastStock is on and no
        // code came with the keys.
        if (stockKeys != null && !TextUtils.isEmpty(stockKeys[0])) {
            onStockIdEntered(stockKeys[0]);
        } else if (accountInfo.isKeepLastStock() && !TextUtils.isEmpty(savedTag)) {
            onStockIdEntered(savedTag);
        }

        initOrderButtons();

        // The spinner is bound here, after the stock lookup has been requested.
        priceSpinner = (CustomGetPriceSpinner) contentView.findViewById(ViewIds.Btn_GetPrice);

        if (accountInfo.isOrderV4()) {
            // The option list comes from tpParameters when it provides one. Mode 1 offers 現價 plus
            // one limit chosen by the side checked now; for example, with sell checked the list is
            // {"現價", "跌停"}. Mode 2 offers only 現價. Other modes keep the four defaults.
            if (tpParameters.getPriceOptions() != null) {
                priceOptions = tpParameters.getPriceOptions();
            } else if (TPParameters.getInstance().getPriceOptionMode() == 1) {
                if (((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId() == ViewIds.s_rb_buy) {
                    priceOptions = new String[] {"現價", "漲停"};
                } else {
                    priceOptions = new String[] {"現價", "跌停"};
                }
            } else if (TPParameters.getInstance().getPriceOptionMode() == 2) {
                priceOptions = new String[] {"現價"};
            }

            // Item and dropdown layouts for the spinner; the header adapter then adds its row at
            // position 0.
            ArrayAdapter<String> priceOptionAdapter = new ArrayAdapter<String>(activity,
                    LayoutResources.order_get_price_spinner_item, ViewIds.text1, priceOptions);
            priceOptionAdapter.setDropDownViewResource(LayoutResources.order_get_price_spinner_dropdown_item);
            priceSpinnerAdapter = new SpinnerHeaderAdapter(priceOptionAdapter, LayoutResources.order_get_price_spinner_item, activity);

            priceSpinner.setAdapter(priceSpinnerAdapter);

            priceSpinner.setOnItemSelectedListener(priceSpinnerListener);
            // Registers this page so opening and closing the dropdown reach enableGetPrice and
            // disableGetPrice.
            priceSpinner.setSpinnerEventsListener(this);
            // The spinner works only for a loaded stock outside the emerging board; the price bar
            // is hidden either way.
            if (stockItem != null && stockItem.marketType != null && !stockItem.marketType.equals("06")) {
                priceSpinner.setEnabled(true);
                priceSpinner.setClickable(true);
                contentView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
            } else {
                priceSpinner.setClickable(false);
                priceSpinner.setEnabled(false);
                contentView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
            }

            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_CONDITION)).setOnCheckedChangeListener(conditionListener);
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).setOnCheckedChangeListener(priceTypeListener);

            // V4 replaces the get-price button with the spinner; other forms hide the V4 rows and
            // show the button instead.
            contentView.findViewById(ViewIds.so_layout_getprice_button).setVisibility(View.GONE);

            // Fixed-unit mode hides the validity and type rows.
            if (fixedUnitMode) {
                contentView.findViewById(ViewIds.layout_condition).setVisibility(View.GONE);
                contentView.findViewById(ViewIds.layout_type).setVisibility(View.GONE);
            } else {
                contentView.findViewById(ViewIds.layout_condition).setVisibility(View.VISIBLE);
                contentView.findViewById(ViewIds.layout_type).setVisibility(View.VISIBLE);
            }

            // After the first layout, when the spinner's height is known, the dropdown offset
            // grows by that height. For example, offset 0 and height 120 gives 120. The listener
            // is then removed so the offset is not increased again on later layouts.
            priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 下拉選單顯示在按鈕下方
                    priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
                    priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            contentView.findViewById(ViewIds.layout_condition).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.layout_type).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.so_layout_getprice_button).setVisibility(View.VISIBLE);
        }

        // Without replayed keys, the quantity cursor goes to the end of the default quantity.
        if (stockKeys == null) {
            quantityInput.setSelection(quantityInput.getText().length());
        }

        // Confirm starts enabled only when a stock is already loaded.
        setConfirmEnabled(this.stockItem == null ? false : true);
        if (accountInfo.hasOrderMenu()) {
            actionBarView.findViewById(ViewIds.iv_order_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while the menu is showing is ignored, so only one menu window is open
                    // at a time.
                    if (optionMenu != null && optionMenu.isShowing()) {
                        return;
                    }
                    ConfigLoader.hideKeyboard(activity);
                    optionMenu = new OrderMenuWindow(activity);
                    optionMenu.setCancelable(true);
                    optionMenu.show(contentView);
                    // When the menu closes, the TradeAccount is rebuilt from accountKeys and the
                    // order options follow it again.
                    optionMenu.setOnDismissListener(new OrderMenuWindow.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            // 帳號可能已變更
                            tradeAccount = new TradeAccount(activity, accountKeys);
                            refreshOrderOptionUi();
                        }
                    });
                }
            });
        }
        // The estimate row is set up last, after the price and quantity fields exist.
        initEstimateViews();

        return contentView;
    }

    /**
     * Adds the V4 price flag and time in force to the parent's TradeInfo. Forms that are not V4
     * return the parent's result unchanged.
     */
    @Override
    protected TradeInfo buildTradeInfo(View myView) {
        TradeInfo trade = super.buildTradeInfo(myView);

        // ROD / IOC / FOK
        if (accountInfo.isOrderV4()) {
            // In market mode the price flag is "M" and the order price is the trimmed field text,
            // which is the market label.
            if (pageIndex == 1) {
                trade.setPriceFlag("M");
                trade.setOrderPrice(priceInput.getText().toString().trim());
            }
            // ROD sends "", IOC "2" and FOK "1", and no selection also sends "". These codes
            // differ from the ones onPriceText reads ("2" IOC, "3" FOK).
            if (((RadioButton) myView.findViewById(ViewIds.s_rb_rod)).isChecked()) {
                trade.setTimeInForce("");
            } else if (((RadioButton) myView.findViewById(ViewIds.s_rb_ioc)).isChecked()) {
                trade.setTimeInForce("2");
            } else if (((RadioButton) myView.findViewById(ViewIds.s_rb_fok)).isChecked()) {
                trade.setTimeInForce("1");
            } else {
                trade.setTimeInForce("");
            }
        }

        return trade;
    }

    /**
     * Steps the price up one tick. 平盤 starts from the reference price and 跌停 from the limit-down
     * price; any other text is passed on as it is.
     */
    @Override
    public void onIncrement() {
        String quantityString = priceInput.getText().toString();

        if (quantityString.contains("平盤")) {
            quantityString = stockItem.referencePrice;
        } else if (quantityString.contains("跌停")) {
            quantityString = stockItem.limitDownPrice;
        }

        // priceDirection 1 marks an upward step. The result is a plain price, so the tag returns to
        // "M1".
        if (hasValidPrice()) {
            priceDirection = 1;
            // hasValidPrice checks the field text, not the mapped value. For example, with 平盤
            // shown and reference "52.3", adjustPriceToTick("52.3", true) gives the new price.
            String result = adjustPriceToTick(quantityString, true);

            // The result replaces any label, and onPriceChanged then tags it and recalculates the
            // estimate.
            priceInput.setText(result);

            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");

            onPriceChanged();
        }
    }

    /**
     * Steps the price down one tick, using the same pattern as onIncrement with the mapping
     * mirrored.
     */
    @Override
    public void onDecrement() {
        String quantityString = priceInput.getText().toString();

        // "平盤" steps from the reference price and "漲停" from the limit-up price. priceDirection 2 marks
        // a downward step.
        if (quantityString.contains("平盤")) {
            quantityString = stockItem.referencePrice;
        } else if (quantityString.contains("漲停")) {
            quantityString = stockItem.limitUpPrice;
        }

        if (hasValidPrice()) {
            priceDirection = 2;
            // false asks adjustPriceToTick for the lower tick; the result is tagged "M1" like a
            // typed price.
            String result = adjustPriceToTick(quantityString, false);

            priceInput.setText(result);

            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");

            onPriceChanged();
        }
    }

    //價格選單選到事件
    protected AdapterView.OnItemSelectedListener priceSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // 第0項為標題
            int targetPosition = position - 1;

            // Position 0 of priceSpinnerAdapter is the header row, so adapter position 1 is option index
            // 0. For example, picking the third row (position 2) gives targetPosition 1, which is
            // "漲停" in the default option list. Selecting the header itself does nothing.
            if (targetPosition == -1) {
                return;
            }
            // A tpParameters list is matched by the text of the chosen option, not by its
            // position. It indexes the same array onCreateView gave the spinner.
            if (tpParameters.getPriceOptions() != null) {
                String[] stringArray = tpParameters.getPriceOptions();
                // Options containing 跌停, 平盤 or 漲停 write their labels; any other option is treated
                // as the current price.
                if (stringArray[targetPosition].contains("跌停")) {
                    setLimitDownPrice();
                    quantityInput.requestFocus();
                } else if (stringArray[targetPosition].contains("平盤")) {
                    // The 平盤 label gets its own text color and tag "#5".
                    priceInput.setText("平盤");
                    priceInput.setTextColor(0xFFFFD700);
                    priceInput.setTag("#5");
                    quantityInput.requestFocus();
                } else if (stringArray[targetPosition].contains("漲停")) {
                    setLimitUpPrice();
                    quantityInput.requestFocus();
                } else {
                    if (useTradeAccount) {
                        if (stockItem != null) {
                            // On this path the first pick only clears firstSelection and keeps the
                            // field. Later picks write getOrderPrice, unless after-hours is
                            // checked or the field is empty.
                            if (!firstSelection) {
                                if (!((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()
                                        && !TextUtils.isEmpty(priceInput.getText().toString())) {
                                    String stockVol;
                                    if (hasIntradayOddLot && oddLotMode) {
                                        stockVol = tradeUtility.getOrderPrice(stockItem.oddLotDealPrice, stockItem.oddLotBuyPrice, stockItem.oddLotSellPrice, stockItem.referencePrice, tradeAccount);
                                    } else {
                                        stockVol = tradeUtility.getOrderPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, tradeAccount);
                                    }
                                    priceInput.setText(stockVol);
                                }
                            } else {
                                firstSelection = false;
                            }
                        } else {
                            priceInput.setText("");
                        }
                    } else if (hasIntradayOddLot && oddLotMode) {
                        priceInput.setText(stockItem.oddLotDealPrice);
                    } else {
                        priceInput.setText(stockItem.dealPrice);
                    }
                    // After-hours overrides any choice with the locked 定價 label and tag "#3".
                    if (!((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()) {
                        priceInput.setEnabled(true);
                        priceInput.setTextColor(Color.WHITE);
                        priceInput.setTag("M1");
                    } else {
                        priceInput.setText("定價");
                        priceInput.setTextColor(Color.WHITE);
                        priceInput.setTag("#3");
                        priceInput.setEnabled(false);
                    }
                }
            } else {
                // Positions for the built-in lists: 0 is the current price, 1 a limit, 2 the
                // reference label, and 3 limit-down. Shorter mode lists simply never reach the
                // higher positions.
                if (targetPosition == 0) {
                    // 現價選項
                    if (useTradeAccount) {
                        if (stockItem != null) {
                            // Unlike the tpParameters path, the first pick writes the raw deal
                            // price. Later picks follow the same getOrderPrice rule.
                            if (!firstSelection) {
                                if (!((RadioButton) contentView.findViewById(ViewIds.RB_After)).isChecked()
                                        && !TextUtils.isEmpty(priceInput.getText().toString())) {
                                    String stockVol;
                                    if (hasIntradayOddLot && oddLotMode) {
                                        stockVol = tradeUtility.getOrderPrice(stockItem.oddLotDealPrice, stockItem.oddLotBuyPrice, stockItem.oddLotSellPrice, stockItem.referencePrice, tradeAccount);
                                    } else {
                                        stockVol = tradeUtility.getOrderPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, tradeAccount);
                                    }
                                    priceInput.setText(stockVol);
                                }
                            } else {
                                firstSelection = false;
                                if (hasIntradayOddLot && oddLotMode) {
                                    priceInput.setText(stockItem.oddLotDealPrice);
                                } else {
                                    priceInput.setText(stockItem.dealPrice);
                                }
                            }
                        } else {
                            priceInput.setText("");
                        }

                    } else if (hasIntradayOddLot && oddLotMode) {
                        priceInput.setText(stockItem.oddLotDealPrice);
                    } else {
                        priceInput.setText(stockItem.dealPrice);
                    }
                    // The field is enabled again even if a label had locked it. The tag depends on
                    // the final text.
                    priceInput.setEnabled(true);
                    priceInput.setTextColor(Color.WHITE);
                    // If the written text is the 市價 label, it is tagged "M"; any price is tagged
                    // "M1".
                    if (priceInput.getText().toString().equals("市價")) {
                        priceInput.setTag("M");
                    } else {
                        priceInput.setTag("M1");
                    }
                } else if (targetPosition == 1) {
                    // 漲停選項, 依設定可能依買賣別決定漲停或跌停
                    if (TPParameters.getInstance().getPriceOptionMode() == 0) {
                        setLimitUpPrice();
                        quantityInput.requestFocus();
                    } else if (TPParameters.getInstance().getPriceOptionMode() == 1) {
                        int bs = ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId();
                        if (bs == ViewIds.s_rb_buy) {
                            setLimitUpPrice();
                            quantityInput.requestFocus();
                        } else {
                            setLimitDownPrice();
                            quantityInput.requestFocus();
                        }
                    }
                } else if (targetPosition == 2) {
                    //平盤選項
                    priceInput.setText("平盤");
                    // The 平盤 label gets its own text color and tag "#5", and focus moves to the
                    // quantity.
                    priceInput.setTextColor(0xFFFFD700);
                    priceInput.setTag("#5");
                    quantityInput.requestFocus();
                } else if (targetPosition == 3) {
                    //跌停選項
                    setLimitDownPrice();
                    quantityInput.requestFocus();
                } else {
                    // Any position past 3 clears the field and its tag.
                    priceInput.setText("");
                    priceInput.setEnabled(true);
                    priceInput.setTag(null);
                }
                // The ETF check runs only on the built-in list path, after the price is written. A
                // limit option sets confirmed, records which limit was picked, shows the message
                // and returns; any other option sets confirmed to false.
                if (stockItem != null && accountInfo.isFirst_ETF_limit) {
                    // Reads with the raw position, not targetPosition, because priceSpinnerAdapter
                    // includes the header row.
                    String optionText = (String) priceSpinnerAdapter.getItem(position);
                    if (optionText != null && isEtfLimitCheckNeeded() && (optionText.contains("漲停") || optionText.contains("跌停"))) {
                        confirmed = true;
                        if (optionText.contains("漲停")) {
                            etfLimitCount = "漲停";
                        } else if (optionText.contains("跌停")) {
                            etfLimitCount = "跌停";
                        }
                        showEtfLimitMessage3();
                        return;
                    }
                    confirmed = false;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void enableGetPrice() {
        // The dropdown is open: the spinner uses its second selector, the header adapter is told,
        // and the keyboard is hidden so the list is not covered.
        priceSpinner.setBackground(activity.getResources().getDrawable(OrderDrawableIds.order_get_price_spinner_selector2, null));
        priceSpinnerAdapter.setDropDownShowing(true);

        ConfigLoader.hideKeyboard(activity);
    }

    @Override
    public void disableGetPrice() {
        // The dropdown is closed: the first selector and the header state are restored.
        priceSpinner.setBackground(activity.getResources().getDrawable(OrderDrawableIds.order_get_price_spinner_selector, null));
        priceSpinnerAdapter.setDropDownShowing(false);
    }

    /**
     * A tap on the background runs the same code lookup as the change button, but without
     * canSubmitOrder or the message path. editorActionDone is set only when the code passes
     * checkStockId.
     */
    @Override
    protected void onBackgroundClick() {
        // 點背景時送出已輸入的股票代號並收起鍵盤
        boolean reused = confirmFlag || (!confirmFlag && stockItem == null);

        // The lookup needs confirmFlag or no loaded stock, and a code of 1 to 6 characters; a
        // failed check marks the field and returns early.
        if (reused && (stockInput != null) && stockInput.getText().toString().length() <= 6 && (stockInput.getText().toString().length() >= 1)) {
            if (!((IFunction) activity).checkStockId(stockInput.getText().toString().trim(), messageProps.getProperty("KEY_IN_RULE4"), messageProps.getProperty("INPUT_RULE4"))) {
                stockInput.setTextColor(SkinUtility.getColor(ColorKeys.INPUT_ERROR));
                errorLayout.setVisibility(View.VISIBLE);
                return;
            }
            editorActionDone = true;
            onStockIdEntered(stockInput.getText().toString());
            confirmFlag = false;
        }
        // When the tap did not end early on a bad code, the keyboard is hidden whether or not a
        // lookup ran.
        if (stockInput != null) {
            ConfigLoader.hideKeyboard(activity);
        }
    }
}
