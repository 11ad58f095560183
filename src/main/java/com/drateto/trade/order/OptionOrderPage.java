/*
 * Option order entry screen built on BaseOrderFragment. onCreateView inflates the option layout
 * and wires the price and volume inputs, the mode and validity radio groups and the quick-launch
 * buttons. The fields are then filled from a chosen quote (bindQuote), a stock item
 * (updateFromStock) or a saved key array (bindOrderData). The price step buttons run
 * increaseTick/decreaseTick, then validatePrice, then adjustPrice. The shared tickDirection field
 * (1 up, 2 down) is set before adjustPrice and getTickInfo read it. saveState takes a snapshot of
 * the shown fields before another function is launched, so resetInputs can put the multi-leg
 * fields back while canRestore is set.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.IFunction;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.pricedetail.DualPopOption;
import launcher.FunctionLauncher;
import app.resource.LayoutResources;
import app.resource.StringResources;
import app.resource.ViewIds;

import java.math.BigDecimal;

public class OptionOrderPage extends BaseOrderFragment implements ConnectionListener {
    /**
     * Fallback tick entry for when the price-keyed lookup finds nothing. Direction 2 (down) uses
     * the by-mode lookup; direction 1 and any other value use the same plain getTickInfo call.
     */
    private TickInfo getTickInfo() {
        if (tickDirection == 1) {
            return TickInfoUtil.getInstance().getTickInfo(stockItem.market, marketCode);
        } else if (tickDirection == 2) {
            return TickInfoUtil.getInstance().getTickInfoByMode(stockItem.market, marketCode);
        } else {
            return TickInfoUtil.getInstance().getTickInfo(stockItem.market, marketCode);
        }
    }

    @Override
    public void increaseTick() {
            String price = priceInput.getText().toString();
            // An empty field is left as it is, because adjustPrice cannot step from nothing.
            if (TextUtils.isEmpty(price)) {
            return;
            }
            // Steps only when validatePrice passes: a stock is loaded, the price mode is 0 (limit)
            // and checkPrice accepts the text.
            if (validatePrice()) {
            // A limit label in the field is swapped for the stock's limit price rather than
            // stepped: 漲停 gives upPrice and 跌停 gives downPrice.
            if (price.contains("漲停")) {
                price = stockItem.upPrice;
                            } else if (price.contains("跌停")) {
                price = stockItem.downPrice;
            } else {
                // tickDirection must be set before adjustPrice, which reads it to choose both the
                // rounding and the step. Example with a tick of 0.5: 10.3 becomes 10.5.
                tickDirection = 1;
                price = adjustPrice(price);
            }
            // The result is written back in white. refreshPriceState does nothing in this class.
            priceInput.setText(price);//自动填写
            priceInput.setTextColor(Color.WHITE);
            refreshPriceState();
        }
    }

    @Override
    public void decreaseTick() {
            String price = priceInput.getText().toString();//价格栏
            if (TextUtils.isEmpty(price)) {
            return;
            }
            // Mirrors increaseTick with direction 2. A limit label still maps 漲停 to upPrice and 跌停
            // to downPrice, whichever button was pressed.
            if (validatePrice()) {
                if (price.contains("漲停")) {
                price = stockItem.upPrice;
                } else if (price.contains("跌停")) {
                price = stockItem.downPrice;
                } else {
                    // With a tick of 0.5, 10.3 becomes 10 and an aligned 10 becomes 9.5.
                    tickDirection = 2;
                    price = adjustPrice(price);
                }
                priceInput.setText(price);
                priceInput.setTextColor(Color.WHITE);
                refreshPriceState();
            }
            }

    @Override
    protected void applyPriceMode(int priceMode) {
        // Mode 0 is an editable limit price. Modes 1 and 2 fill a fixed label and lock the input
        // and both step buttons. Any other value falls back to mode 0 with a blank field and
        // leaves the step buttons as they were.
        switch (priceMode) {
            case 0:
                this.priceMode = 0;
                // In multiMode the price is refilled from stockItem, or cleared when there is
                // none. Otherwise the first stockItems entry is used, so a null or empty list
                // gives an empty field.
                if (multiMode) {
                    if (stockItem != null) {
                        fillFromStock();
                    } else {
                        priceInput.setText("", BufferType.EDITABLE);
                    }
                } else {
                    StringBuffer text = new StringBuffer("");
                    if (stockItems != null && stockItems.size() > 0) {
                        text.append(stockItems.get(0).price);
                    }
                    priceInput.setText(text, BufferType.EDITABLE);
                }
                priceInput.setEnabled(true);
                // Numeric keyboard that allows a decimal point and a minus sign.
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                priceInput.postInvalidate();
                ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                break;
            case 1:
                this.priceMode = 1;
                StringBuffer marketLabel = new StringBuffer("市價");
                priceInput.setText(marketLabel, BufferType.EDITABLE);
                // The label is spanned white so it stays readable while the field is disabled.
                priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, marketLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                // Input type 0 (TYPE_NULL) keeps the soft keyboard from editing the label.
                priceInput.setInputType(0);
                priceInput.postInvalidate();
                ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            case 2:
                this.priceMode = 2;
                StringBuffer rangeMarketLabel = new StringBuffer("範圍市價");
                priceInput.setText(rangeMarketLabel, BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, rangeMarketLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                priceInput.setInputType(0);
                priceInput.postInvalidate();
                ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            default:
                this.priceMode = 0;
                priceInput.setText("", BufferType.EDITABLE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                priceInput.postInvalidate();
                break;
        }
    }

    @Override
    public void setupStageView() {
        super.setupStageView();

        // After the base setup, the best-five view is put into stage mode 2 and marked
        // non-virtual, then redrawn.
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.invalidate();
    }

    @Override
    protected void setPriceMode(int priceMode) {
        applyPriceMode(priceMode);
    }

    @Override
    protected void applyOrderMode(int orderMode) {
        refreshOrderMode(orderMode);
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.fo_order_option_v4, container, false);
    }

    @Override
    protected void bindQuote(DualPopOption dualPopOption) {
        // A null quote clears every field through resetInputs. Otherwise the page is forced back
        // to limit mode with input enabled before the labels are filled.
        if (dualPopOption == null) {
            resetInputs();
        } else {
            priceMode = 0;
            setPriceMode(priceMode);
            priceInput.setEnabled(true);

            // Two legs are shown. For each leg, the visible flag picks call (tag C, buy colour) or
            // put (tag P, sell colour), and the enabled flag picks the buy or sell label and
            // colour.
            if (multiMode) {
                primaryTextView.setText(dualPopOption.primaryText);
                primaryValueView.setText(dualPopOption.primaryValue);
                if (dualPopOption.primaryVisible) {
                    primaryCallPutView.setText(this.getString(StringResources.option_text_call));
                    primaryCallPutView.setTag("C");
                    primaryCallPutView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                } else {
                    primaryCallPutView.setText(this.getString(StringResources.option_text_put));
                    primaryCallPutView.setTag("P");
                    primaryCallPutView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                }
                if (dualPopOption.primaryEnabled) {
                    primaryBsView.setText(activity.getResources().getString(StringResources.option_text_buy));
                    primaryBsView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                    rootView.setBackgroundColor(activity.getResources().getColor(
                            BaseTrade.pageBackgroundBuy));
                } else {
                    primaryBsView.setText(activity.getResources().getString(StringResources.option_text_sell));
                    primaryBsView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                    rootView.setBackgroundColor(activity.getResources().getColor(
                            BaseTrade.pageBackgroundSell));
                }

                altTextView.setText(dualPopOption.altPrimaryText);
                altValueView.setText(dualPopOption.altPrimaryValue);
                if (dualPopOption.altPrimaryVisible) {
                    altCallPutView.setText(this.getString(StringResources.option_text_call));
                    altCallPutView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                    altCallPutView.setTag("C");
                } else {
                    altCallPutView.setText(this.getString(StringResources.option_text_put));
                    altCallPutView.setTag("P");
                    altCallPutView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                }
                // The page background is set once per leg, so the alternate leg, being last,
                // decides the final colour. Example: primary buy and alternate sell leave a sell
                // background.
                if (dualPopOption.altPrimaryEnabled) {
                    altBsView.setText(activity.getResources().getString(StringResources.option_text_buy));
                    altBsView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                    rootView.setBackgroundColor(activity.getResources().getColor(
                            BaseTrade.pageBackgroundBuy));
                } else {
                    altBsView.setText(activity.getResources().getString(StringResources.option_text_sell));
                    altBsView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                    rootView.setBackgroundColor(activity.getResources().getColor(
                            BaseTrade.pageBackgroundSell));
                }
            } else {
                singleTextView.setText(dualPopOption.primaryText);
                singleValueView.setText(dualPopOption.primaryValue);
                if (dualPopOption.primaryVisible) {
                    singleCallPutView.setText(this.getString(StringResources.option_text_call));
                    singleCallPutView.setTag("C");
                    singleCallPutView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                } else {
                    singleCallPutView.setText(this.getString(StringResources.option_text_put));
                    singleCallPutView.setTag("P");
                    singleCallPutView
                            .setTextColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                }
                // In single mode, buy or sell is chosen by checking the radio button inside
                // bsGroup, not by writing a label.
                if (dualPopOption.primaryEnabled) {
                    ((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(
                            BaseTrade.pageBackgroundBuy));
                } else {
                    ((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(
                            BaseTrade.pageBackgroundSell));
                }
            }
            rootView.invalidate();
        }
    }

    @Override
    protected void setupQuickLaunchButtons() {
        // Returns early when the account turns these buttons off, or when the layout has no
        // funcBTNLayout.
        if (!accountInfo.getStockFoOptionOrderButtons()) return;
        if (rootView.findViewById(ViewIds.funcBTNLayout) != null) {
            rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
        } else {
            return;
        }
        final TextView accountEntrustTV = rootView.findViewById(ViewIds.Btn_Account_entrust);
        final TextView accountDealTV = rootView.findViewById(ViewIds.Btn_Account_deal);
        final TextView accountModifyTV = rootView.findViewById(ViewIds.Btn_Account_modify);

        // QUICK_LAUNCH_BTN1
        accountEntrustTV.setText(ACCInfo.getPairValue("FO_QUICK_LAUNCH_BTN1", "委託回報"));
        // Button captions come from ACCInfo pair values, with the Chinese defaults used when no
        // value is set.
        accountDealTV.setText(ACCInfo.getPairValue("FO_QUICK_LAUNCH_BTN2", "成交回報"));
        accountModifyTV.setText(ACCInfo.getPairValue("FO_QUICK_LAUNCH_BTN3", "刪改"));

        // 設定委託回報的按鈕監聽
        accountEntrustTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is saved before each launch so that resetInputs can restore the
                // multi-leg fields later.
                saveState();
                FunctionLauncher.with((IFunction) activity).launch("Btn_Fo_Account_entrust", "FOLIST");
            }
        });
        // 設定成交回報的按鈕監聽
        accountDealTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                FunctionLauncher.with((IFunction) activity).launch("Btn_Fo_Account_deal", "FOLIST");
            }
        });
        // 設定改刪的按鈕監聽
        accountModifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                FunctionLauncher.with((IFunction) activity).launch("Btn_Fo_Account_modify", "FOLIST");
            }
        });

        // The highlight colour is applied to all three buttons only when the account asks for it.
        if (accountInfo.isHighlightOrderStockOrderButtons()) {
            int strTextColor = Color.rgb(0xFF, 0xDB, 0x80);
            accountEntrustTV.setTextColor(strTextColor);
            accountDealTV.setTextColor(strTextColor);
            accountModifyTV.setTextColor(strTextColor);
        }
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.actionbar_trade_order_v2, container, false);
    }

    @Override
    protected void bindOrderData(String[] stockKeys) {
        // Loads an order from a key array. Index 10 holds the volume, and a non-empty index 3
        // selects multi mode, so the array needs at least 11 entries. The array is cloned so later
        // changes by the caller do not reach this page.
        this.clearSelection();
        stockItem = null;
        this.stockKeys = stockKeys.clone();
        hasOrderKeys = true;
        keysLoaded = true;
        quantityInput.setText(this.stockKeys[10]);

        // Detaches the push listener so quotes for the previous item stop updating this page.
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        if (!this.stockKeys[3].equals("")) {
            multiMode = true;
            ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
        } else {
            multiMode = false;
            ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_single);
        }
        // Account mode 1 disables the multi button, even when index 3 has just switched multi mode
        // on.
        multiAccountState = tpParameters.getAccountMode();
        if (multiAccountState == 1) {
            rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
        }

        // Order matters: default mode, then the display refresh, then the key restore, then the
        // trade mode.
        setDefaultMode(0);

        refreshOrderDisplay();

        // hasOrderKeys was set true above, so restoreOrder always runs on this path.
        if (hasOrderKeys) {
            restoreOrder();
        }

        setTradeMode(getTradeMode());
    }

    /**
     * Returns false with no stock or in a non-limit mode, which makes the step buttons do nothing.
     * The focus and editor listeners call this and ignore the result.
     */
    protected boolean validatePrice() {
        if (stockItem == null || priceMode != 0) {
            return false;
        }

        String price = priceInput.getText().toString();
        return checkPrice(price);
    }

    @Override
    public void refreshPriceState() {

    }
    /**
     * Steps price by one tick in the direction held in tickDirection. Input is returned unchanged
     * when stockItems is null or the price is empty. Otherwise price must parse as a BigDecimal,
     * or the constructor throws NumberFormatException.
     */
    public String adjustPrice(String price) {
        if (stockItems == null) {
            return price;
        }

        if (price.equals("")) {
            return price;
        }

        // Multi mode path. Special items are stepped by changePriceByTick, and others by
        // arithmetic on the tick size. Any direction other than 1 is treated as down here.
        if (multiMode) {
            String tickPrice = toTickPrice(price);
            TickInfo tickInfo = TickInfoUtil.getInstance().find(stockItem.market, marketCode, tickPrice);
            if (isSpecialItem(stockItem)) {
                price = changePriceByTick(price, tickDirection, marketCode,true);
            } else {
                if (tickInfo == null) {
                    tickInfo = getTickInfo();
                }
                BigDecimal prod = new BigDecimal(price);
                BigDecimal range = new BigDecimal(tickInfo.tick);
                BigDecimal rem = prod.remainder(range);
                // A remainder whose text is only zeros means the price already sits on the tick
                // grid.
                if (!rem.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$")) {
                    // Off-grid going up: snap down, then add one tick. Off-grid going down: return
                    // the snapped value at once. With a tick of 0.5, 10.3 goes up to 10.5 and down
                    // to 10.
                    if (tickDirection == 1) {
                        price = prod.subtract(rem).stripTrailingZeros().toPlainString();
                        prod = new BigDecimal(price);
                    } else {
                        return prod.subtract(rem).stripTrailingZeros().toPlainString();
                    }
                }
                if (tickDirection == 1) {
                    price = prod.add(range).stripTrailingZeros().toPlainString();
                } else {
                    price = prod.subtract(range).stripTrailingZeros().toPlainString();
                }
            }
        } else {
            // Single mode path, where the tick entry is chosen for the direction of travel. Here a
            // tickDirection other than 1 or 2 returns the price unchanged.
            TickInfo tickInfo = TickInfoUtil.getInstance().getDirectionalTick(stockItem.market, marketCode, price, tickDirection == 1);
            if (isSpecialItem(stockItem)) {
                price = changePrice(price, tickDirection, marketCode);
            } else {
                if (tickInfo == null) {
                    tickInfo = getTickInfo();
                }

                BigDecimal prod = new BigDecimal(price);
                BigDecimal range = new BigDecimal(tickInfo.tick);
                BigDecimal rem = prod.remainder(range);

                boolean aligned = rem.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

                if (tickDirection == 1) {
                	// Stops at the upper limit that the tick entry reports, so stepping never
                	// passes it.
                	if (tickInfo.isUpperLimit(price)) {
                		return price;
                	}
                    // This result keeps its scale, because stripTrailingZeros is not applied. With
                    // a tick of 0.1, 5.23 becomes 5.3, and 5.20 becomes 5.30.
                    price = (aligned ? prod : prod.subtract(rem)).add(range).toPlainString();
                } else if (tickDirection == 2) {
                	// Down is limited by the lower limit in the same way. With a tick of 0.1, 5.23
                	// becomes 5.2 and an aligned 5.2 becomes 5.1.
                	if (tickInfo.isLowerLimit(price)) {
                		return price;
                	}
                    if (!aligned) {
                        price = prod.subtract(rem).stripTrailingZeros().toPlainString();
                    } else {
                        price = prod.subtract(range).stripTrailingZeros().toPlainString();
                    }
                }
            }
        }
        return price;
    }

    /**
     * Takes a snapshot of the shown fields. The leg fields are copied only in multiMode.
     */
    protected void saveState() {
        if (priceHintView != null) {
            savedPriceHint = priceHintView.getText().toString();
            if (priceHintView.getTag() != null) {
                savedPriceHintTag = priceHintView.getTag().toString();
            }
        }
        savedPrice = priceInput.getText().toString();
        savedValue = singleValueView.getText().toString();
        savedText = singleTextView.getText().toString();
        savedTradeType = getTradeType();
        savedMarket = orderMarket;

        if (multiMode) {
            savedPrimaryValue = primaryValueView.getText().toString();
            savedAltValue = altValueView.getText().toString();
            savedPrimaryText = primaryTextView.getText().toString();
            savedAltText = altTextView.getText().toString();
            savedPrimaryCallPut = primaryCallPutView.getText().toString();
            savedAltCallPut = altCallPutView.getText().toString();
            savedPrimaryBs = primaryBsView.getText().toString();
            savedAltBs = altBsView.getText().toString();
        }
        // stateSaved makes onCreateView skip setDefaultMode. canRestore lets resetInputs restore
        // the multi-leg fields.
        stateSaved = true;
        canRestore = true;
    }

    @Override
    protected void updateFromStock() {
        // With no stock loaded there is nothing to show.
        if (stockItem == null) {
            return;
        }

        // priceInput is the same ET_Price view that is written below, so the formatted
        // trade-account price replaces this raw value when useTradeAccount is set.
        priceInput.setText(stockItem.price);
        if (useTradeAccount) {
            if (stockItem != null) {
                ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(tradeUtility.formatPrice(
                    stockItem.price, stockItem.yClose, stockItem.priceFlag, stockItem.marketType, tradeAccount));
            } else {
                ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
            }
        } else {
            ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(stockItem.price);
        }

        // Pending text takes priority over the stock price and is cleared once used, so it applies
        // a single time.
        if (tpParameters.getPendingText() != null && !tpParameters.getPendingText().equals("")) {
            priceInput.setText(tpParameters.getPendingText());
            tpParameters.setPendingText("");
        }

        // Multi mode forces IOC validity, and refills the legs when a second item is present.
        if (multiMode) {
            validityGroup.check(ViewIds.o_rb_ioc);
            if (secondStockItem != null) {
                fillFromStock();
            }
        }

        updateQuoteView();
        updateBestFive();
        refreshPriceState();
        showStock();
        setInputEnabled(false);

        // Non-limit modes put their label back over the price that was just written.
        if (priceMode != 0) {
            priceInput.setText(getDefaultText());
        }
        // Removing before adding keeps a single copy of the watcher attached, however often this
        // method runs.
        priceInput.removeTextChangedListener(inputWatcher);
        priceInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialized is set before super.onCreateView, which builds rootView. The setup calls
        // below depend on rootView existing.
        initialized = true;
        super.onCreateView(inflater, container, savedInstanceState);

        savePreference("期權");

        setupQuickLaunchButtons();

        bindViews();
        setupStageView();
        initPriceList();
        orderTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_otrade);
        orderTypeButtons[0] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
        orderTypeButtons[1] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade2);
        orderTypeButtons[2] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade3);
        // Each order-type button is 1.5/7 of the screen width; a 1080 px screen gives 231 px.
        orderTypeButtons[0].getLayoutParams().width=(int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(getContext()) *1.5/7);
        orderTypeButtons[1].getLayoutParams().width=(int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(getContext()) *1.5/7);
        orderTypeButtons[2].getLayoutParams().width=(int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(getContext()) *1.5/7);
        stageSelector.setButtons(orderTypeButtons);
        stageSelector.setSelection(2);
        bsGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.RadioGroup_BS);
        bsGroup.setOnCheckedChangeListener(bsCheckListener);

        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getString("FO_TRADE_OPTION_TITLE"));

        ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).setOnCheckedChangeListener(modeCheckListener);

        setupOrderPanel();
        setInputEnabled(true);

        // The price field is limited to 15 characters.
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        priceInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

        // Keys saved earlier with a non-empty index 3 reopen the page in multi mode.
        if (hasOrderKeys) {
            if (!this.stockKeys[3].equals("")) {
                multiMode = true;
                ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
            }
        }
        multiAccountState = tpParameters.getAccountMode();
        if (multiAccountState == 1) {
            rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
        }

        validityGroup = ((RadioGroup) rootView.findViewById(ViewIds.o_rg_orcn));
        ((RadioButton) rootView.findViewById(ViewIds.o_rb_rod)).getLayoutParams().width=(int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(getContext()) *1.5/7);
        ((RadioButton) rootView.findViewById(ViewIds.o_rb_ioc)).getLayoutParams().width=(int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(getContext()) *1.5/7);
        ((RadioButton) rootView.findViewById(ViewIds.o_rb_fok)).getLayoutParams().width=(int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(getContext()) *1.5/7);
        ((ImageButton) rootView.findViewById(ViewIds.ib_info)).getLayoutParams().width=(int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(getContext()) *1.5/7);
        initPriceButtons();

        // Fetched again after initPriceButtons. In single mode it is prefilled from the first
        // stockItems entry. The watcher is attached only when stockItems exists.
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        if (stockItems != null) {
            if (!multiMode) {
                if (stockItems.size() > 0) {
                    priceInput.setText(stockItems.get(0).price);
                }
            }
            refreshPriceState();

            priceInput.addTextChangedListener(inputWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // One RepeatButtonListener is shared by the price and volume step buttons.
        RepeatButtonListener prtl = new RepeatButtonListener();
        ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(prtl);
        ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(prtl);

        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done revalidates the price unless the page is closing. Returning false
                // lets the default IME handling go on.
                if (isClosing()) {
                    return false;
                }

                validatePrice();
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (isClosing()) {
                    return;
                }

                // Losing focus also revalidates the price.
                if (!hasFocus) {
                    validatePrice();
                }
            }
        });
        // Account bsMode "1" preselects buy and "2" preselects sell. Any other value leaves the
        // neutral background.
        if (!TextUtils.isEmpty(accountInfo.getBsMode()) && TextUtils.equals(accountInfo.getBsMode(), "1")) {
            bsGroup.check(ViewIds.rb_buy);
        } else if (!TextUtils.isEmpty(accountInfo.getBsMode()) && TextUtils.equals(accountInfo.getBsMode(), "2")) {
            bsGroup.check(ViewIds.rb_sell);
        } else {
            rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
        }
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        // useTradeAccount picks the configured default volume; otherwise the volume is 1.
        String defaultVolume = useTradeAccount ? tradeAccount.getDefaultVolume() : "1";
        quantityInput.setText(defaultVolume);

        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(prtl);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(prtl);

        setupVolume();
        setupMarket();
        setupInputs();
        setupButtons();
        // Default mode is applied only when no state was saved, so a saved screen is not
        // overwritten.
        if (!stateSaved) {
            setDefaultMode(0);
        }
        return rootView;
    }

    @Override
    protected boolean isValidPrice(String price) {
        // With no stock, or in multi mode, every price is accepted.
        if (stockItem == null) {
            return true;
        }

        if (multiMode) {
            return true;
        }

        // Empty or non-numeric text, and the market or range-market labels, skip the tick check
        // and count as valid.
        if (price.equals("") || !price.matches("^[-]?\\d+(\\.\\d+)?$") ||
            price.equals(ACCInfo.getStringOrDefault("MARKET_PRICE", "市價")) ||
            price.equals(ACCInfo.getStringOrDefault("RANGE_MARKET", "範圍市價"))) {
            return true;
        } else {
            // A non-empty message from validateFormat means the price is invalid.
            if (!TextUtils.isEmpty(validateFormat(price))) {
                return false;
            }

            String tickPrice = toTickPrice(price);
            TickInfo tickInfo = TickInfoUtil.getInstance().find(stockItem.market, marketCode, tickPrice);
            if (tickInfo == null) {
                tickInfo = getTickInfo();
            }
            BigDecimal prod = new BigDecimal(price);
            BigDecimal range = new BigDecimal(tickInfo.tick);
            BigDecimal rem = prod.remainder(range);

            // The price must be a whole multiple of the tick. With a tick of 0.05, 12.35 passes
            // and 12.33 (remainder 0.03) fails.
            return rem.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
        }
    }

    @Override
    protected void resetInputs() {
        priceInput.setText("");
        // Multi mode clears both legs and the tick rows.
        if (multiMode) {
            clearField(primaryTextView);
            clearField(primaryValueView);
            clearField(primaryCallPutView);
            clearField(primaryBsView);
            clearField(altTextView);
            clearField(altValueView);
            clearField(altCallPutView);
            clearField(altBsView);
            tickData.rows.clear();
        } else {
            clearField(singleTextView);
            clearField(singleValueView);
            clearField(singleCallPutView);

            // The listener is detached while the group is cleared, so clearing does not fire
            // bsCheckListener, and then reattached.
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsCheckListener);
        }

        rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));

        // Resets the price list adapter and tells its view the data changed.
        resetPriceAdapter();
        priceAdapter.notifyDataSetChanged();

        clearBestFive();

        // The multi-leg snapshot from saveState is restored only when canRestore is set and multi
        // mode is on.
        if (canRestore) {
            if (multiMode) {
                restoreMultiState();
            }
        }
    }
}
