package com.drateto.trade.order;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
import com.pellaza.R;

import java.util.ArrayList;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.pricedetail.DualPopOption;
import app.resource.LayoutResources;
import app.resource.ViewIds;

/**
 * The option order page (MainMenuHandler opens it for two columns) and the base of OptionOrderPage:
 * an OptionsOrder (BaseTrade) of the futures accounts with the option order layout. It holds the
 * single-leg and multi-leg (two contracts) inputs, queries the contract the user types and sends
 * the order to the trading server (FoOrders).
 */
public class BaseOrderFragment extends OptionsOrder implements ConnectionListener {
    protected int tickDirection;
    protected String marketCode = "";
    protected boolean multiMode;
    protected ArrayList<STKItem> stockItems;
    protected int priceMode;
    protected int multiAccountState;
    protected boolean hasOrderKeys;
    protected boolean keysLoaded;
    protected boolean stateSaved;
    protected boolean canRestore;
    protected String orderMarket = "";
    /** The serial of the last contract query; its answer fills the inputs. */
    protected int contractQuery = -1;
    /** The serials of the contract queries whose answers have not come yet. */
    private final java.util.Set<Integer> contractQueries =
            java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());

    protected TextView primaryTextView, primaryValueView, primaryCallPutView, primaryBsView;
    protected TextView altTextView, altValueView, altCallPutView, altBsView;
    protected TextView singleTextView, singleValueView, singleCallPutView;
    protected TextView priceHintView;

    protected String savedPriceHint, savedPriceHintTag, savedPrice, savedValue, savedText, savedTradeType, savedMarket;
    protected String savedPrimaryValue, savedAltValue, savedPrimaryText, savedAltText;
    protected String savedPrimaryCallPut, savedAltCallPut, savedPrimaryBs, savedAltBs;

    protected RadioGroup orderTypeGroup;
    protected RadioButton[] orderTypeButtons = new RadioButton[3];
    protected final StageSelector stageSelector = new StageSelector();
    protected SegmentedRadioGroup bsGroup;
    protected RadioGroup validityGroup;

    protected RadioGroup.OnCheckedChangeListener bsCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == ViewIds.rb_buy) {
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundBuy));
            } else if (checkedId == ViewIds.rb_sell) {
                rootView.setBackgroundColor(activity.getResources().getColor(pageBackgroundSell));
            }
        }
    };

    protected RadioGroup.OnCheckedChangeListener modeCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            multiMode = checkedId == ViewIds.o_rb_mult;
            refreshOrderDisplay();
        }
    };

    /** The order-type radio buttons (auto, new, close) and which one is checked. */
    protected static class StageSelector {
        private RadioButton[] buttons = new RadioButton[0];

        public void setButtons(RadioButton[] buttons) {
            this.buttons = buttons;
        }

        public void setSelection(int index) {
            if (index >= 0 && index < buttons.length && buttons[index] != null) {
                buttons[index].setChecked(true);
            }
        }

        public int getSelection() {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null && buttons[i].isChecked()) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(LayoutResources.fo_order_option_v4, group, false);
    }

    @Override
    public int getAccountCategory() {
        return UserInfo.TYPE_FUTURES;
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.Options;
    }

    // ---- the price and volume buttons (BaseTrade's repeat listener calls increase/decrease) ----

    @Override
    public void increase() {
        increaseTick();
    }

    @Override
    public void decrease() {
        decreaseTick();
    }

    public void increaseTick() {
        priceInput.setText(changePrice(priceInput.getText().toString(), directionUp, marketCode));
    }

    public void decreaseTick() {
        priceInput.setText(changePrice(priceInput.getText().toString(), directionDown, marketCode));
    }

    /** Options are ordered in whole contracts: the volume steps by one and stays at least 1. */
    @Override
    public void increaseVolume() {
        FoOrders.stepVolume(quantityInput, 1);
    }

    @Override
    public void decreaseVolume() {
        FoOrders.stepVolume(quantityInput, -1);
    }

    // ---- hooks the option page fills ----

    protected void applyPriceMode(int priceMode) {
        this.priceMode = priceMode;
    }

    protected void setPriceMode(int priceMode) {
        applyPriceMode(priceMode);
    }

    protected void applyOrderMode(int orderMode) {
        refreshOrderMode(orderMode);
    }

    protected void bindQuote(DualPopOption option) {
    }

    protected void setupQuickLaunchButtons() {
    }

    public void refreshPriceState() {
    }

    protected void updateFromStock() {
    }

    protected boolean isValidPrice(String price) {
        return true;
    }

    protected void resetInputs() {
        priceInput.setText("");
    }

    protected void bindOrderData(String[] keys) {
        stockKeys = keys.clone();
        hasOrderKeys = true;
    }

    /** Order data from a query row or a quick order: the page's inputs take its keys. */
    @Override
    protected void onAccountKeys(String[] keys) {
        if (keys != null) {
            bindOrderData(keys);
        }
    }

    /** The stage (best five) view: the layout's best five, shown for the order page. */
    public void setupStageView() {
        bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
        bestFiveView.setIsOrderPage(true);
    }

    /** The views of the legs and the price hint. */
    @Override
    public void bindViews() {
        super.bindViews();
        singleTextView = (TextView) rootView.findViewById(R.id.o_tv_name);
        singleValueView = (TextView) rootView.findViewById(R.id.o_tv_strike);
        singleCallPutView = (TextView) rootView.findViewById(R.id.o_tv_cp);
        primaryTextView = (TextView) rootView.findViewById(R.id.o_tv_name1);
        primaryValueView = (TextView) rootView.findViewById(R.id.o_tv_strike1);
        primaryCallPutView = (TextView) rootView.findViewById(R.id.o_tv_cp1);
        primaryBsView = (TextView) rootView.findViewById(R.id.o_tv_bs1);
        altTextView = (TextView) rootView.findViewById(R.id.o_tv_name2);
        altValueView = (TextView) rootView.findViewById(R.id.o_tv_strike2);
        altCallPutView = (TextView) rootView.findViewById(R.id.o_tv_cp2);
        altBsView = (TextView) rootView.findViewById(R.id.o_tv_bs2);
        priceHintView = (TextView) rootView.findViewById(R.id.o_tv_price_hint);
        itemIdInput = (android.widget.EditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        stockNameText = singleTextView;
    }

    /** The contract id typed in the item input is queried when the input is done. */
    protected void setupInputs() {
        if (itemIdInput == null) {
            return;
        }
        itemIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                onStockIdEntered(view.getText().toString().trim());
                return false;
            }
        });
    }

    protected void setupOrderPanel() {
        stageSelector.setButtons(orderTypeButtons);
    }

    protected void setupVolume() {
        quantityInput.setSelection(quantityInput.getText().length());
    }

    /** The market code of the contracts' tick table. */
    protected void setupMarket() {
        if (stockItem != null && !TextUtils.isEmpty(stockItem.marketCode)) {
            marketCode = stockItem.marketCode;
        }
        orderMarket = marketCode;
    }

    protected void initPriceButtons() {
        rootView.findViewById(ViewIds.Price_In).setTag("add");
        rootView.findViewById(ViewIds.Price_Dec).setTag("dec");
        rootView.findViewById(ViewIds.IV_VOL_ADD).setTag("VolAdd");
        rootView.findViewById(ViewIds.IV_VOL_DEC).setTag("VolDec");
    }

    /** Single-leg shows the one contract's views, multi-leg the two legs'. */
    protected void refreshOrderDisplay() {
        int single = multiMode ? View.GONE : View.VISIBLE;
        int multi = multiMode ? View.VISIBLE : View.GONE;
        for (TextView v : new TextView[]{singleTextView, singleValueView, singleCallPutView}) {
            if (v != null) {
                v.setVisibility(single);
            }
        }
        for (TextView v : new TextView[]{primaryTextView, primaryValueView, primaryCallPutView, primaryBsView,
                altTextView, altValueView, altCallPutView, altBsView}) {
            if (v != null) {
                v.setVisibility(multi);
            }
        }
    }

    /**
     * Multi-leg: the legs show the two contracts and the price is the spread, the first contract's
     * price less the second's (the first's alone while the second is not loaded).
     */
    protected void fillFromStock() {
        restore(primaryTextView, stockItem.name);
        if (secondStockItem != null) {
            restore(altTextView, secondStockItem.name);
        }
        String first = stockItem.price;
        String second = secondStockItem == null ? null : secondStockItem.price;
        if (first != null && second != null && first.matches("^-?\\d+(\\.\\d+)?$")
                && second.matches("^-?\\d+(\\.\\d+)?$")) {
            priceInput.setText(new java.math.BigDecimal(first).subtract(new java.math.BigDecimal(second))
                    .stripTrailingZeros().toPlainString());
        } else {
            priceInput.setText(first == null ? "" : first);
        }
    }

    protected void refreshOrderMode(int orderMode) {
        stageSelector.setSelection(orderMode);
    }

    /** Limit price, ROD and the first order type; the market code of the contract. */
    protected void setDefaultMode(int mode) {
        setPriceMode(0);
        refreshOrderMode(mode);
        if (validityGroup != null) {
            validityGroup.check(ViewIds.o_rb_rod);
        }
        setupMarket();
    }

    /** The order keys' contract is queried; its answer fills the inputs (updateFromStock). */
    protected void restoreOrder() {
        if (stockKeys != null && stockKeys.length > 1 && !TextUtils.isEmpty(stockKeys[1])) {
            onStockIdEntered(stockKeys[1]);
        }
    }

    protected void restoreMultiState() {
        restore(primaryTextView, savedPrimaryText);
        restore(primaryValueView, savedPrimaryValue);
        restore(primaryCallPutView, savedPrimaryCallPut);
        restore(primaryBsView, savedPrimaryBs);
        restore(altTextView, savedAltText);
        restore(altValueView, savedAltValue);
        restore(altCallPutView, savedAltCallPut);
        restore(altBsView, savedAltBs);
        canRestore = false;
    }

    private static void restore(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    protected void clearField(TextView view) {
        if (view != null) {
            view.setText("");
            view.setTag(null);
        }
    }

    protected void clearSelection() {
        if (bsGroup != null) {
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsCheckListener);
        }
    }

    protected int getTradeMode() {
        return tpParameters.getTradeMode();
    }

    protected void setTradeMode(int mode) {
        refreshOrderMode(mode);
    }

    /** The order type (0 auto, 1 new, 2 close) of the checked order-type button. */
    protected String getTradeType() {
        return String.valueOf(Math.max(0, stageSelector.getSelection()));
    }

    /** The tick table is looked up by the price's size: a spread's negative price by its absolute value. */
    protected String toTickPrice(String price) {
        return price.startsWith("-") ? price.substring(1) : price;
    }

    /** A contract whose market has no tick table of its own steps by the stock's tick rules. */
    protected boolean isSpecialItem(STKItem item) {
        return item != null && com.drateto.securities.utility.TickInfoUtil.getInstance()
                .getTickInfo(item.market, marketCode) == null;
    }

    protected void updateQuoteView() {
        if (stockItem != null && singleTextView != null && !multiMode) {
            singleTextView.setText(stockItem.name);
        }
    }

    protected void setInputEnabled(boolean enabled) {
        if (itemIdInput != null) {
            itemIdInput.setEnabled(enabled);
        }
    }

    /** The label the price input shows in a market price mode. */
    protected String getDefaultText() {
        return priceMode == 1 ? ACCInfo.getStringOrDefault("MARKET_PRICE", "市價")
                : priceMode == 2 ? ACCInfo.getStringOrDefault("RANGE_MARKET", "範圍市價") : "";
    }

    // ---- the contract query and the order ----

    @Override
    protected void onStockIdEntered(String input) {
        if (!TextUtils.isEmpty(input)) {
            contractQuery = FoOrders.queryContract(input, this);
            contractQueries.add(contractQuery);
        }
    }

    @Override
    public void onConfirmClick() {
        String side = bsGroup == null ? "" : bsGroup.getCheckedRadioButtonId() == ViewIds.rb_buy ? "B"
                : bsGroup.getCheckedRadioButtonId() == ViewIds.rb_sell ? "S" : "";
        FoOrders.confirm(this, side, priceMode, this::isValidPrice, getTradeType(),
                validityGroup == null ? ViewIds.o_rb_rod : validityGroup.getCheckedRadioButtonId());
    }

    @Override
    public void sendOrder() {
        FoOrders.send(this);
    }

    @Override
    public void onResponse(TelegramResponse response) {
        boolean earlierQuery = contractQueries.remove(response.serialNo);
        if (earlierQuery || response.serialNo == contractQuery) {
            STKItem item = FoOrders.firstItem(response);
            if (item != null && response.serialNo == contractQuery) {
                activity.runOnUiThread(() -> {
                    stockItem = item;
                    stockItems = new ArrayList<>();
                    stockItems.add(item);
                    setupMarket();
                    updateFromStock();
                });
            }
            return;
        }
        TPTelegramData data = AccountResultHandler.parse(activity, response);
        lastOrderNo = data.message;
        showToast(FoOrders.answer(response, data));
        resetSendState();
    }

    @Override
    public void onTimeout() {
        showToast(ACCInfo.getStringOrDefault("FO_TIMEOUT", "伺服器回應逾時"));
        resetSendState();
    }
}
