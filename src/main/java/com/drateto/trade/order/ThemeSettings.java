/*
 * Runs a futures and options order-entry screen: onCreateView binds the price, quantity, month,
 * buy/sell and mode controls, and requestStockInfo sends a symbol query with this object as the
 * ConnectionListener. onMessage then handles three replies: the GETSTK symbol data, the W1011
 * order result and a GETFILE text body. increasePrice and decreasePrice step the price through
 * adjustPrice, which snaps to the tick size that TickInfoUtil returns for the market and price.
 * Single and multi (two-leg) mode is held in multiMode and changes the month title, the price
 * field and the rounding rules. Before another function is launched, saveOrderState copies the
 * inputs into inherited saved* fields, and restoreSavedInput and refreshOrderUi copy them back and
 * then clear them.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import app.resource.LayoutResources;
import app.resource.ResourceIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;

import launcher.FunctionLauncher;

import java.math.BigDecimal;

/**
 * Most state, such as rootView, stockItem, priceInput, quantityInput, stockKeys, the saved* fields
 * and the mode flags, is inherited from FoOrderBase and shared between the lifecycle callbacks and
 * the network replies handled here.
 */
public class ThemeSettings extends FoOrderBase implements ConnectionListener {
    /**
     * Set to true only at the end of loadOrderData, once a passed-in order has been applied to the
     * controls.
     */
    private boolean dataLoaded = false;

    /**
     * Fallback tick used when TickInfoUtil has no price-specific entry. Direction 1 takes the
     * market's default up tick, 2 the default down tick, and any other value (for example 0 before
     * either price button is pressed) also takes the up tick.
     */
    private TickInfo getTickInfo() {
        TickInfo tickInfo = null;

        if (tickDirection == 1) {
            tickInfo = TickInfoUtil.getInstance().getDefaultUpTick(stockItem.marketType,
                    exchangeCode);
        } else if (tickDirection == 2) {
            tickInfo = TickInfoUtil.getInstance().getDefaultDownTick(stockItem.marketType,
                    exchangeCode);
        } else {
            tickInfo = TickInfoUtil.getInstance().getDefaultUpTick(stockItem.marketType,
                    exchangeCode);
        }

        return tickInfo;
    }

    /**
     * Sets the first-leg side from a code: "1" checks buy, "2" checks sell, and anything else
     * (onCreateView passes "0") clears both. Each case also recolours the page background to
     * match.
     */
    private void setBsSelection(String bsType) {
        RadioButton rbBuy = rootView.findViewById(ViewIds.f_rb_buy);
        RadioButton rbSell = rootView.findViewById(ViewIds.f_rb_sell);

        switch (bsType) {
            case "1":
                rbBuy.setChecked(true);
                rbSell.setChecked(false);
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundBuy));
                break;
            case "2":
                rbBuy.setChecked(false);
                rbSell.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundSell));
                break;
            default:
                // The listener is detached while clearCheck runs so that clearing the group does
                // not fire bsListener as if the user had changed the side. It is then attached
                // again.
                bsGroup.setOnCheckedChangeListener(null);
                bsGroup.clearCheck();
                bsGroup.setOnCheckedChangeListener(bsListener);
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundNone));
                break;
        }
    }

    @Override
    public void restoreSavedOrder() {
        // Cleared first so that later callbacks no longer treat the screen as being in the middle
        // of restoring an order.
        restoreMode = false;

        // Nothing to restore when no order keys were loaded, or when they have already been
        // consumed by an earlier call.
        if (stockKeys == null)
            return;

        // stockKeys[10] holds the text put into quantityInput. [6] is the first-leg side and [7] the
        // second-leg side, each "B" or "S".
        if (!TextUtils.isEmpty(stockKeys[10])) {
            quantityInput.setText(stockKeys[10]);
        }

        // An unrecognised non-empty value leaves both the radio buttons and the background as they
        // were.
        if (!TextUtils.isEmpty(stockKeys[6])) {
            if (stockKeys[6].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundBuy));
            } else if (stockKeys[6].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundSell));
            }
        } else if (stockKeys[6].equals("")) {
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsListener);
            rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundNone));
        }

        // A non-empty second-leg side switches the screen to multi mode and checks RB_MULT. This
        // leg's colour is applied after the first leg's, so the background ends up showing the
        // second leg.
        if (!TextUtils.isEmpty(stockKeys[7])) {
            multiMode = true;
            ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).check(ViewIds.RB_MULT);
            if (stockKeys[7].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundBuy));
            } else if (stockKeys[7].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundSell));
            }
        } else if (stockKeys[6].equals("") && stockKeys[7].equals("")) {
            bsGroup2.setOnCheckedChangeListener(null);
            bsGroup2.clearCheck();
            bsGroup2.setOnCheckedChangeListener(bsListener2);
        }

        // The keys are consumed here so a repeated call returns at the null check. The cursor is
        // then moved to the end of the restored quantity text.
        stockKeys = null;
        quantityInput.setSelection(quantityInput.getText().length());
    }

    @Override
    public void increasePrice() {
        if (validatePriceInput()) {
            // tickDirection must be set before adjustPrice, which reads it for both the tick
            // lookup and the step sign. priceInput is the field bound to ViewIds.ET_Price, so
            // this steps the order price.
            tickDirection = 1;
            priceInput.setText(adjustPrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            onPriceChanged();
        }
    }

    @Override
    public void decreasePrice() {
        if (validatePriceInput()) {
            // Direction 2 makes adjustPrice look up the down tick and subtract the step instead of
            // adding it.
            tickDirection = 2;
            priceInput.setText(adjustPrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            onPriceChanged();
        }
    }

    @Override
    public void requestStockInfo(String suggession) {
        // Any push registration under pushListener is dropped before the new symbol is queried.
        // uiHandler message 10 is posted before the query goes out.
        if (NetworkManager.getInstance().hasPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        uiHandler.sendEmptyMessage(10);
        PublishTelegram telegram = PublishTelegram.getInstance();
        // The market is resolved from the raw suggestion, and the request body comes from
        // encodeQueryDefault. The reply arrives in onMessage (or onConnect) because this object is
        // passed as the listener, and the returned handle is kept in pendingQuery.
        pendingQuery = telegram.queryStock(telegram.resolveSymbolMarket(suggession, true),
                RequestBuilder.getInstance().encodeQueryDefault(suggession), this);
        requestedCode = suggession;
    }

    @Override
    public void onConnect() {
        // Treated as a timeout: the confirm state is reset, the progress indicator is closed and
        // the user is asked to check the futures product they chose.
        resetConfirmState();
        dismissProgress();
        showToast("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    @Override
    protected void updateMonthTitle() {
        LinearLayout month2Layout = rootView.findViewById(ViewIds.layout_month2);
        TextView tvTitle = rootView.findViewById(ViewIds.tv_title_month);

        // Multi mode shows the second month row and uses the smaller title font so both month
        // labels fit. Single mode hides the row and goes back to the normal font. modeHelper is
        // given mode 1 or 0 to match.
        if (multiMode) {
            modeHelper.setMode(1);
            month2Layout.setVisibility(View.VISIBLE);
            tvTitle.setText(StringResources.fo_title_text_month1);
            tvTitle.setTextSize(ConfigLoader.toTextSize(activity,
                    activity.getResources().getDimensionPixelSize(ResourceIds.title_font_size_small)));
            tvTitle.invalidate();
        } else {
            modeHelper.setMode(0);
            month2Layout.setVisibility(View.GONE);
            tvTitle.setText(StringResources.fo_title_text_month);
            tvTitle.setTextSize(ConfigLoader.toTextSize(activity,
                    activity.getResources().getDimensionPixelSize(ResourceIds.title_font_size)));
            tvTitle.invalidate();
        }
    }

    @Override
    public void initStageView() {
        super.initStageView();
        // The best-five view is placed in stage mode 2 and marked non-virtual, and is then
        // invalidated so it redraws with these settings.
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.invalidate();
    }

    @Override
    protected void restoreSavedInput() {
        // The saved fields are crossed on purpose here: saveOrderState stores the price text in
        // savedQuantity and the quantity text in savedPrice, so this pairing puts each value back
        // in its own field.
        setPriceEditable(false);
        priceInput.setText(savedQuantity);
        quantityInput.setText(savedPrice);
        priceMode = savedPriceMode;
        applyOrderState(savedOrderState);
        // Clearing the saved text means a later call does not restore the same values a second
        // time.
        savedQuantity = "";
        savedPrice = "";
    }

    @Override
    protected void onPriceModeChanged(int newMode) {
        setPriceMode(newMode);
    }

    @Override
    protected void onOrderTypeChanged(int orderType) {
        applyOrderType(orderType);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.fo_order_future_v4, container, false);
    }

    @Override
    protected void setPriceMode(int newPriceMode) {
        StringBuffer priceLabel;
        // Modes are 0 for a limit price, 1 for market ("市價") and 2 for range market ("範圍市價"). Any
        // other value falls to the default branch, which resets mode 0 with an empty, editable
        // numeric field.
        switch (newPriceMode) {
            case 0:
                priceMode = 0;
                // applyOrderType(0) runs only when the price is not locked, so a locked price
                // keeps its current order type.
                if (!priceLocked)
                    applyOrderType(0);
                priceLabel = new StringBuffer("");
                // The limit label comes from the quote. In multi mode it is the last deal, or
                // yClose when there is no deal yet. In single mode PriceCalculator.formatPrice
                // chooses among deal, buy, sell and yClose using tradeAccount. With no stockItem
                // the label stays empty.
                if (stockItem != null) {
                    if (multiMode) {
                        if (stockItem.deal == null || stockItem.deal.equals(""))
                            priceLabel.append(stockItem.yClose);
                        else
                            priceLabel.append(stockItem.deal);
                    } else {
                        priceLabel.append(PriceCalculator.formatPrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, tradeAccount));
                    }
                }
                setPriceText(false, priceLabel);
                priceInput.setTextColor(Color.WHITE);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                break;
            case 1://市價
                priceMode = 1;
                priceLabel = new StringBuffer("市價");
                setPriceText(true, priceLabel);
                // In market mode the input type is set to TYPE_NULL so the keyboard cannot type
                // over the label, and both step buttons are disabled because a market order has no
                // price to step.
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            case 2://範圍市價
                priceMode = 2;
                // Range-market mode also disables the step buttons but does not change the input
                // type, so it keeps whatever type the field already had.
                priceLabel = new StringBuffer("範圍市價");
                setPriceText(true, priceLabel);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            default:
                priceMode = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                priceInput.postInvalidate();
                break;
        }
    }

    @Override
    protected void refreshOrderUi() {
        // Posted to the UI thread because it touches views and may be called from a network or
        // handler thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update once the screen has finished, so views of a closed page are not
                // touched.
                if (finished) return;
                setPriceMode(0);
                priceInput.setEnabled(true);
                // The saved month text and tag are applied once and then cleared. When they are
                // empty, monthInfo keeps its current values.
                if (!TextUtils.isEmpty(savedMonthText)) {
                    monthInfo.text = savedMonthText;
                    savedMonthText = "";
                }

                if (!TextUtils.isEmpty(savedMonthTag)) {
                    monthInfo.tag = savedMonthTag;
                    savedMonthTag = "";
                }

                monthText.setText(monthInfo.text);
                monthText.setTag(monthInfo.tag);
                // A side other than "B" or "S" leaves the first-leg radio buttons and the
                // background unchanged.
                if (monthInfo.side.equals("B")) {
                    ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundBuy));
                } else if (monthInfo.side.equals("S")) {
                    ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundSell));
                }

                // The second leg is restored only in multi mode. Its side is applied last, so when
                // both legs have a side the background shows the second leg's colour.
                if (multiMode) {
                    if (!TextUtils.isEmpty(savedMonth2Text)) {
                        monthInfo2.text = savedMonth2Text;
                        savedMonth2Text = "";
                    }

                    if (!TextUtils.isEmpty(savedMonth2Tag)) {
                        monthInfo2.tag = savedMonth2Tag;
                        savedMonth2Tag = "";
                    }

                    monthText2.setText(monthInfo2.text);
                    monthText2.setTag(monthInfo2.tag);
                    if (monthInfo2.side.equals("B")) {
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                        rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundBuy));
                    } else if (monthInfo2.side.equals("S")) {
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                        rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundSell));
                    }
                }
            }
        });
    }

    @Override
    protected void setupQuickLaunchButtons() {
        // The quick-launch row is shown only when the account enables it and the layout actually
        // contains the row.
        if (accountInfo.getStockFoFutureOrderButtons()) {
            if (rootView.findViewById(ViewIds.funcBTNLayout) != null) {
                rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
                TextView btnLeft = rootView.findViewById(ViewIds.Btn_Account_entrust);
                TextView btnCenter = rootView.findViewById(ViewIds.Btn_Account_deal);
                TextView btnRight = rootView.findViewById(ViewIds.Btn_Account_modify);

                // Initialize the quick launch button's default values
                btnLeft.setText(ACCInfo.getPairValue("FO_QUICK_LAUNCH_BTN1", "委託回報"));
                btnCenter.setText(ACCInfo.getPairValue("FO_QUICK_LAUNCH_BTN2", "成交回報"));
                btnRight.setText(ACCInfo.getPairValue("FO_QUICK_LAUNCH_BTN3", "刪改"));

                // Each button calls saveOrderState before launching its function so the current
                // inputs can be restored when the user comes back. All three launches pass
                // "FOLIST" with their own button key.
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrderState();
                        FunctionLauncher.getInstance((IFunction) activity).launch("Btn_Fo_Account_entrust", "FOLIST");
                    }
                });

                btnCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrderState();
                        FunctionLauncher.getInstance((IFunction) activity).launch("Btn_Fo_Account_deal", "FOLIST");
                    }
                });

                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrderState();
                        FunctionLauncher.getInstance((IFunction) activity).launch("Btn_Fo_Account_modify", "FOLIST");
                    }
                });

                // HighLight Mode
                if (accountInfo.isHighlightOrderStockOrderButtons()) {
                    // In highlight mode all three buttons get the same fixed text colour.
                    btnLeft.setTextColor(0xFFFFDB80);
                    btnCenter.setTextColor(0xFFFFDB80);
                    btnRight.setTextColor(0xFFFFDB80);
                }
            }
        }
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.actionbar_trade_order_v2, container, false);
    }

    @Override
    public void onMessage(TelegramResponse response) {
        // Either a non-zero status or a non-zero error code counts as a failure. The server's
        // message is shown only when it is non-empty.
        if (response.statusCode != 0 || response.errorCode != 0) {
            if (response.message != null && response.message.length() > 0)
                showToast(response.message);
            // After a failure, skip-password mode posts handler message 7. Otherwise the confirm
            // state is reset so the order can be submitted again.
            if (isSkipPassword())
                uiHandler.sendEmptyMessage(7);
            else
                resetConfirmState();
        } else {
            TPTelegramData data = AccountResultHandler.parse(activity, response);
            // The reply is routed by function ID. Unknown IDs only reach the final
            // dismissProgress.
            switch (data.funcID) {
                case "GETSTK":
                    // The first parsed item becomes the current stock.
                    stockItem = new STKItem();
                    stockItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            ConfigLoader.decode(response.data)).items.get(0);
                    boolean popularVar = false;

                    if (stockItem != null) {
                        String I2 = getItemProperty(stockItem, "I_2");
                        // The I_2 property counts as set only when it is "Y", matched without
                        // regard to case.
                        popularVar = !TextUtils.isEmpty(I2) && I2.equalsIgnoreCase("Y") ? true : false;

                        // The first time a flagged item arrives, the query is sent again as "*"
                        // plus its code and stockQueried is set. The second reply then takes the
                        // else branch, so the re-query happens only once.
                        if (!stockQueried && popularVar) {
                            requestStockInfo("*" + stockItem.code);
                            stockQueried = true;

                            requestQuote(0, exchangeCode);
                        } else {
                            // On a final symbol reply, message 3 is posted at once and message 8
                            // one second later. Message 4 is posted when modeHelper is active and
                            // marketType is "03". Otherwise, on a popular-enabled account, message
                            // 5 is posted if fileLines has not been loaded yet and message 6 if it
                            // has.
                            dismissProgress();
                            uiHandler.sendEmptyMessage(3);
                            uiHandler.sendEmptyMessageDelayed(8, 1000);

                            if (modeHelper.active && stockItem.marketType.equals("03"))
                                uiHandler.sendEmptyMessage(4);
                            else if (accountInfo.isFoPopular()) {
                                if (fileLines == null)
                                    uiHandler.sendEmptyMessage(5);
                                else
                                    uiHandler.sendEmptyMessage(6);
                            }
                        }

                        if (!TextUtils.isEmpty(stockItem.notice))
                            showToast(stockItem.notice);

                        updateStockDisplay();
                    } else
                        dismissProgress();

                    // A non-empty savedQuantity means an earlier saveOrderState is waiting to be
                    // applied, which message 12 triggers after the symbol has loaded.
                    if (!TextUtils.isEmpty(savedQuantity))
                        uiHandler.sendEmptyMessage(12);

                    break;
                case "W1011":
                    AccountsObject tp = (AccountsObject) data.tp;
                    // With pop-up messages enabled the result goes to sendAccountsMessage.
                    // Otherwise FoOrders.answer is toasted: a refusal's reason, else the reply
                    // text, else the FO_DONE string.
                    if (accountInfo.isActivePopMsg()) {
                        sendAccountsMessage(tp);
                    } else
                        showToast(FoOrders.answer(response, data));
                    if (isSkipPassword())
                        uiHandler.sendEmptyMessage(7);
                    else
                        resetConfirmState();
                    break;
                case "GETFILE":
                    // The file body is read as a string from the bundle's "DATA" byte array. A
                    // null bundle skips the parse.
                    Bundle bundle = ParserTelegram.parseFileBundle(response.data);
                    if (bundle != null) {
                        byte[] fileBuffer = bundle.getByteArray(
                                "DATA");
                        String content = ConfigLoader.readString(fileBuffer);

                        // The body is split on CRLF. In the popular path each line is split on "="
                        // and, when it has at least two parts, its first two are stored in fileMap.
                        // Otherwise only the raw lines are kept.
                        if (fileFlag && accountInfo.isFoPopular()) {
                            fileLines = content.split("\r\n");

                            // each line is a key=value pair
                            for (String line : fileLines) {
                                // A line such as "A=B=C" splits into three parts, and only A -> B
                                // is stored. A line without "=" is skipped. A repeated key keeps
                                // the value from the last line that has it.
                                String[] pair = line.split("=");
                                if (pair.length < 2)
                                    continue;
                                fileMap.put(pair[0], pair[1]);
                            }
                        } else
                            fileLinesAlt = content.split("\r\n");
                    }
                    break;
            }
        }

        // Runs after every reply, success or failure, so the progress indicator never stays open.
        dismissProgress();
    }

    @Override
    protected void loadOrderData(String[] stockInfo) {
        // Loading a new order drops the current stock and price state first. The keys are cloned
        // so later changes to the caller's array do not affect this screen.
        resetPriceState();
        this.stockItem = null;
        this.stockKeys = stockInfo.clone();
        restoreMode = true;
        restoreSelect = true;
        // Key 10 is the quantity, key 3 non-empty means a two-leg order, and key 0 is matched
        // against the trade radio buttons' tags.
        quantityInput.setText(stockKeys[10]);
        // Any push registration is removed because the previous symbol no longer applies.
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        refreshMonths();
        applyPriceMode(0);

        // restoreMode was set just above, so this block normally runs and sets single or multi
        // mode from key 3 before the month title is refreshed.
        if (restoreMode) {
            if (!stockKeys[3].equals("")) {
                multiMode = true;
                modeGroup.check(ViewIds.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                updateMonthTitle();
            } else {
                multiMode = false;
                modeGroup.check(ViewIds.RB_SINGLE);
                updateMonthTitle();
            }

            if (restoreSelect) {
                // Only a visible button whose tag equals key 0 is checked. When no button matches,
                // the last iteration checks button 0 so a trade type is always selected. A match
                // on the last button breaks before that fallback runs.
                for (int i = 0, len = radioButtons.length; i < len; i++) {
                    RadioButton rb = radioButtons[i];
                    if (rb.isShown() && rb.getTag().equals(stockKeys[0])) {
                        rb.setChecked(true);
                        break;
                    }

                    if (i == len - 1)
                        radioButtons[0].setChecked(true);
                }
            }
        }
        dataLoaded = true;
    }

    /**
     * Returns the price one tick up or down, using tickDirection (1 up, 2 down). An empty price,
     * or a screen with no stock loaded, returns the input unchanged.
     */
    public String adjustPrice(String price) {
        if (stockItem == null)
            return price;
        if (price.equals(""))
            return price;

        TickInfo tickInfo;
        // ETF items use the "ETF" tick table instead of the exchange code.
        String market = isEtfStock() ? "ETF" : exchangeCode;

        if (multiMode) {
            String normalized = normalizeInput(price);

            // In multi mode the tick is looked up for the direction of travel at the normalized
            // price, and getTickInfo is the fallback when no entry exists.
            boolean increase = tickDirection == 1;
            tickInfo = TickInfoUtil.getInstance().getDirectionalTick(stockItem.marketType,
                    market, normalized, increase);

            if (tickInfo == null)
                tickInfo = getTickInfo();

            // The tick and the price must both parse as decimal numbers, otherwise the BigDecimal
            // constructor throws.
            BigDecimal valTick = new BigDecimal(tickInfo.tick);
            BigDecimal valPrice = new BigDecimal(price);
            BigDecimal bigRemainder = valPrice
                    .remainder(valTick);

            // The remainder counts as zero when its text is all zeros, such as "0" or "0.0".
            // Example with tick 0.5 and price 10.3: the remainder is 0.3, so going down returns 10
            // (the lower tick only), and going up first snaps to 10.0 and then adds the tick,
            // giving 10.5.
            if (!bigRemainder.stripTrailingZeros().toString()
                    .matches("^[0]+(\\.[0]+)?$")) {
                // off-tick price going down snaps to the lower tick only
                if (tickDirection != 1)
                    return valPrice.subtract(bigRemainder)
                            .stripTrailingZeros().toPlainString();
                price = valPrice.subtract(bigRemainder)
                        .stripTrailingZeros().toPlainString();
                valPrice = new BigDecimal(price);
            }

            // An on-tick price moves a full tick in either direction, for example 10.5 becomes 11
            // going up or 10 going down.
            if (tickDirection == 1)
                price = valPrice.add(valTick)
                        .stripTrailingZeros().toPlainString();
            else {
                price = valPrice.subtract(valTick)
                        .stripTrailingZeros().toPlainString();
            }
        } else {
            // Single mode looks up the tick by market and current price, and special items are
            // handed to stepSpecialPrice instead.
            tickInfo = TickInfoUtil.getInstance().find(stockItem.marketType,
                    market, price);

            if (isSpecialItem(stockItem))
                price = stepSpecialPrice(price, tickDirection, market);
            else {
                if (tickInfo == null)
                    tickInfo = getTickInfo();

                BigDecimal valTick = new BigDecimal(tickInfo.tick);
                BigDecimal valPrice = new BigDecimal(price);
                BigDecimal bigRemainder = valPrice
                        .remainder(valTick);
                // Despite its name, isUpLimit is true whenever the price sits exactly on a tick
                // boundary.
                boolean isUpLimit = bigRemainder.stripTrailingZeros()
                        .toString().matches("^[0]+(\\.[0]+)?$");

                // Going up, an off-tick price is floored and then raised one tick: with tick 0.5,
                // 10.3 gives 10.5. An on-tick 10.5 gives 11.0. This branch uses toPlainString
                // without stripping, so the scale of the input is kept.
                if (tickDirection == 1) {
                    // 若現價已是uplimit，回傳uplimit
                    if (tickInfo.isUpLimit(price))
                        return price;
                    if (!isUpLimit)
                        price = valPrice.subtract(bigRemainder)
                                .add(valTick).toPlainString();
                    else
                        price = valPrice.add(valTick)
                                .toPlainString();
                } else if (tickDirection == 2) {
                    // 若現價已是downlimit，回傳downlimit
                    if (tickInfo.isDownLimit(price))
                        return price;
                    // Going down, an off-tick price only snaps to the lower tick (10.3 gives 10),
                    // while an on-tick price drops one tick (10.5 gives 10). Both results have
                    // trailing zeros stripped.
                    if (!isUpLimit)
                        price = valPrice.subtract(bigRemainder)
                                .stripTrailingZeros().toPlainString();
                    else
                        price = valPrice.subtract(valTick)
                                .stripTrailingZeros().toPlainString();
                }
            }
        }
        // In single mode a tickDirection other than 1 or 2 changes nothing, so the price is
        // returned as it came in.
        return price;
    }

    /**
     * Saves what restoreSavedInput and refreshOrderUi later put back. Month text and tags are
     * saved only when those views exist and have tags.
     */
    protected void saveOrderState() {
        // The price text goes into savedQuantity and the quantity text into savedPrice, and
        // restoreSavedInput reverses this pairing.
        savedQuantity = priceInput.getText().toString();
        savedPrice = quantityInput.getText().toString();
        savedOrderState = captureOrderState();
        savedPriceMode = priceMode;
        if (monthText != null) {
            savedMonthText = monthText.getText().toString();
            if (monthText.getTag() != null) {
                savedMonthTag = monthText.getTag().toString();
            }
        }
        if (monthText2 != null) {
            savedMonth2Text = monthText2.getText().toString();
            if (monthText2.getTag() != null) {
                savedMonth2Tag = monthText2.getTag().toString();
            }
        }
        // The order keys and restoreMode are cleared so the next onCreateView takes the
        // hasSavedState branch instead of restoring from keys.
        hasSavedState = true;
        stockKeys = null;
        restoreMode = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setupQuickLaunchButtons and bindViews run before the listeners below are attached, so
        // the fields they set up are in place before any callback can fire.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        savePreference("期權");
        setupQuickLaunchButtons();

        bindViews();
        initStageView();
        initPriceList();

        modeGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_MODE);
        // The mode group is disabled here, and its change listener is attached only at the end of
        // this method, so the mode checks made during setup do not trigger modeChangeListener.
        modeGroup.setEnabled(false);

        TextView tvTitle = actionBarView.findViewById(ViewIds.tv_function_title);
        tvTitle.setText(ACCInfo.getString("FO_TRADE_FUTURE_TITLE"));

        // The account mode is stored in selectFlag. Mode 1 disables the multi-mode button and
        // makes the price field a signed decimal number field.
        if ((selectFlag = tpParameters.getAccountMode()) == 1) {
            rootView.findViewById(ViewIds.RB_MULT).setEnabled(false);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        monthText = (TextView) rootView.findViewById(ViewIds.tv_month);
        monthText.setOnClickListener(monthClickListener);
        monthText2 = (TextView) rootView.findViewById(ViewIds.tv_month2);
        monthText2.setOnClickListener(monthClickListener);
        bsGroup = (RadioGroup) rootView.findViewById(ViewIds.FO_SRG_BS);
        bsGroup.setOnCheckedChangeListener(bsListener);
        bsGroup2 = (RadioGroup) rootView.findViewById(ViewIds.FO_SRG_BS2);
        bsGroup2.setOnCheckedChangeListener(bsListener2);
        otradeGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_OTRADE);
        radioButtons[0] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade1);
        radioButtons[1] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade2);
        radioButtons[2] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade3);
        radioButtons[3] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade4);

        modeHelper.setTradeButtons(radioButtons);
        modeHelper.setMode(0);

        orcnGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_ORCN);

        // The function state from tradeAccount is applied only when useTradeAccount is set.
        if (useTradeAccount)
            applyFunctionState();

        setPriceEditable(true);

        priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);

        // With a price list, the first entry's deal price starts the field. inputWatcher is
        // attached after that text is set, so the initial value does not trigger it.
        if (priceList != null) {
            priceInput.setText(priceList.get(0).deal);
            onPriceChanged();
            priceInput.addTextChangedListener(inputWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        RepeatButtonListener repeatListener = new RepeatButtonListener();
        ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(repeatListener);
        ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(repeatListener);

        // Pressing Done or leaving the field checks the price, but neither runs while the screen
        // is closing. Returning false lets the default editor action continue as well.
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isClosing())
                    return false;

                validatePriceInput();
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isClosing())
                    return;

                if (!hasFocus) {
                    validatePriceInput();
                }
            }
        });

        // When keys are present but not being restored, the side comes from tradeAccount (2 is buy,
        // 3 is sell), otherwise from the account's BsMode ("1" buy, "2" sell). With no keys the
        // side is cleared.
        if (!restoreMode && stockKeys != null && stockKeys.length != 0) {
            if (tradeAccount.hasDefaultBuySell(0)) {
                if (tradeAccount.getDefaultBuySell() == 2)
                    bsGroup.check(ViewIds.f_rb_buy);
                else if (tradeAccount.getDefaultBuySell() == 3)
                    bsGroup.check(ViewIds.f_rb_sell);
            } else if (!TextUtils.isEmpty(accountInfo.getBsMode())
                    && TextUtils.equals(accountInfo.getBsMode(), "1")) {
                bsGroup.check(ViewIds.f_rb_buy);
            } else if (!TextUtils.isEmpty(accountInfo.getBsMode())
                    && TextUtils.equals(accountInfo.getBsMode(), "2")) {
                bsGroup.check(ViewIds.f_rb_sell);
            }
        } else if (stockKeys == null || stockKeys.length == 0)
            setBsSelection("0");

        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        // quantityInput is bound to ViewIds.ET_VOL and starts at "1". With useTradeAccount the
        // helper's default volume replaces it.
        quantityInput.setText("1");

        if (useTradeAccount)
            quantityInput.setText(tradeAccount.getDefaultVolume());

        // The price and volume step buttons all share one RepeatButtonListener.
        quantityInput.addTextChangedListener(noopWatcher);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(repeatListener);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(repeatListener);

        setupButtonListeners();
        setupPriceControls();
        refreshMonths();

        // When restoring from keys, key 3 non-empty switches to multi mode. Unlike loadOrderData,
        // an empty key 3 leaves the current mode as it is.
        if (restoreMode) {
            if (!stockKeys[3].equals("")) {
                multiMode = true;
                modeGroup.check(ViewIds.RB_MULT);
                priceInput.setInputType(
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                updateMonthTitle();
            }

            if (restoreSelect) {
                for (int i = 0; i < radioButtons.length; i++) {
                    RadioButton rb = radioButtons[i];
                    // Here a button is eligible when modeHelper reports it enabled, not when it is
                    // shown. If none matches key 0, a toast says the option position type could
                    // not be determined and button 0 is checked.
                    if (modeHelper.isButtonEnabled(i)
                            && rb.getTag().equals(stockKeys[0])) {
                        rb.setChecked(true);
                        break;
                    }

                    if (i == radioButtons.length - 1) {
                        ToastUtil.show(getActivity(), "無法判斷選擇權下單倉別");
                        radioButtons[0].setChecked(true);
                    }
                }
            }

        } else if (hasSavedState) {
            // After a saved state, multi mode gets the RB_MULT check, the numeric price input and
            // the two-month title again.
            if (multiMode) {
                modeGroup.check(ViewIds.RB_MULT);
                priceInput.setInputType(
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                updateMonthTitle();
            }
        }

        // Attached last so that the mode checks made above during restoration are not reported as
        // user changes.
        modeGroup.setOnCheckedChangeListener(modeChangeListener);
        registerLayoutListener();
        return rootView;
    }

    @Override
    protected void refreshPriceDisplay() {
        // Fills the price field from the latest quote. It does nothing until a stock has been
        // loaded.
        if (stockItem == null)
            return;

        // inputWatcher is detached while the text is set from code, so these updates are not
        // treated as user edits. It is attached again at the end.
        priceInput.removeTextChangedListener(inputWatcher);
        priceInput.setText(stockItem.deal);

        if (useTradeAccount) {
            if (stockItem != null) {
                if (multiMode) {
                    if (stockItem.deal == null || stockItem.deal.equals(""))
                        priceInput.setText(stockItem.yClose);
                    else
                        priceInput.setText(stockItem.deal);
                } else {
                    priceInput.setText(PriceCalculator.formatPrice(
                            stockItem.deal, stockItem.buy, stockItem.sell,
                            stockItem.yClose, tradeAccount));
                }
            } else
                priceInput.setText("");
        } else
            fillPriceField(priceInput, stockItem);

        // A non-empty preset price overrides the quote once and is then cleared, so later
        // refreshes use the quote again.
        if (tpParameters.getPresetPrice() != null && !tpParameters.getPresetPrice().equals("")) {
            priceInput.setText(tpParameters.getPresetPrice());
            tpParameters.setPresetPrice("");
        }

        clearPriceHints();
        updateBestFive();

        // Outside limit mode the field shows formatDisplayPrice instead of a number.
        if (priceMode != 0)
            priceInput.setText(formatDisplayPrice());

        setPriceEditable(false);

        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected boolean isValidPrice(String price) {
        // Returns false only for a numeric price that is not a multiple of its tick. A screen
        // without a stock, an empty string or any non-numeric text counts as valid.
        if (stockItem == null)
            return true;

        if (!price.equals("")) {
            // The pattern accepts an optional minus sign, digits and an optional decimal part, so
            // "市價" or "12." take the non-numeric branch and return true.
            if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                return true;
            } else if (!price.equals(ACCInfo.getStringOrDefault("MARKET_PRICE", "市價"))
                    && !price.equals(ACCInfo.getStringOrDefault("RANGE_MARKET", "範圍市價"))) {
                TickInfo tickInfo;
                String market = isEtfStock() ? "ETF" : exchangeCode;
                tickInfo = TickInfoUtil.getInstance().find(stockItem.marketType, market,
                        price);

                if (tickInfo == null)
                    tickInfo = getTickInfo();

                BigDecimal valTick = new BigDecimal(tickInfo.tick);
                BigDecimal valPrice = new BigDecimal(price);
                BigDecimal bigRemainder = valPrice
                        .remainder(valTick);

                // Example with tick 0.5: 10.5 leaves remainder 0 and is valid, while 10.3 leaves
                // remainder 0.3 and is rejected.
                return bigRemainder.stripTrailingZeros().toString()
                        .matches("^[0]+(\\.[0]+)?$");
            }
        }

        return true;
    }

    @Override
    protected void resetDataViews() {
        // Clears the best-five quotes and resets the price list adapter together, so neither keeps
        // data from the previous symbol.
        clearBestFive();
        resetPriceAdapter();
    }
}
