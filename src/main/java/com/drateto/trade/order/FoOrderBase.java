package com.drateto.trade.order;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.net.ConnectionListener;
import app.resource.LayoutResources;
import app.resource.ViewIds;

/**
 * The base of the futures order page (ThemeSettings and its column variants): a page of the futures
 * accounts with the futures order layout. It holds the single-leg and multi-leg (two months)
 * inputs, steps the price and volume, queries the contract typed and sends the order (FoOrders).
 */
public abstract class FoOrderBase extends FuturesOrder implements ConnectionListener {
    protected int tickDirection;
    /** The exchange code of the contract's tick table. */
    protected String exchangeCode = "";
    protected boolean multiMode;
    protected int priceMode;
    protected int selectFlag;
    protected boolean restoreMode, restoreSelect, hasSavedState, viewCreated, finished, priceLocked;
    protected boolean stockQueried, fileFlag;
    protected int pendingQuery = -1;
    protected String requestedCode = "";

    protected RadioGroup bsGroup, bsGroup2, modeGroup, otradeGroup, orcnGroup;
    /** The order-type buttons (auto, new, close, day trade); their tags are the order type codes. */
    protected RadioButton[] radioButtons = new RadioButton[4];
    /** Which of them is checked, as the option page's order types (BaseOrderFragment). */
    private final BaseOrderFragment.StageSelector orderTypes = new BaseOrderFragment.StageSelector();
    {
        orderTypes.setButtons(radioButtons);
    }
    protected TextView monthText, monthText2;
    protected final MonthInfo monthInfo = new MonthInfo();
    protected final MonthInfo monthInfo2 = new MonthInfo();
    protected final ModeHelper modeHelper = new ModeHelper();
    protected ArrayList<STKItem> priceList;

    protected String savedQuantity = "", savedPrice = "";
    protected String savedMonthText, savedMonthTag, savedMonth2Text, savedMonth2Tag;
    protected int savedPriceMode;
    protected int savedOrderState = -1;
    protected String[] fileLines, fileLinesAlt;
    protected final Map<String, String> fileMap = new HashMap<>();

    /** A leg's month: its text, the contract code in its tag and its side (B or S). */
    public static class MonthInfo {
        public String text = "";
        public String tag = "";
        public String side = "";
    }

    /** Single (mode 0) or multi-leg (mode 1) order types: multi-leg takes no day trade button. */
    public static class ModeHelper {
        public boolean active;
        private RadioButton[] buttons = new RadioButton[0];
        private int mode;

        public void setTradeButtons(RadioButton[] buttons) {
            this.buttons = buttons;
            active = true;
        }

        public void setMode(int mode) {
            this.mode = mode;
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null) {
                    buttons[i].setVisibility(isButtonEnabled(i) ? View.VISIBLE : View.GONE);
                }
            }
        }

        public boolean isButtonEnabled(int index) {
            return index < buttons.length && buttons[index] != null && (mode == 0 || index < 3);
        }
    }

    protected RadioGroup.OnCheckedChangeListener bsListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            monthInfo.side = checkedId == ViewIds.f_rb_buy ? "B" : checkedId == ViewIds.f_rb_sell ? "S" : "";
            sideBackground(monthInfo.side);
        }
    };

    protected RadioGroup.OnCheckedChangeListener bsListener2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            monthInfo2.side = checkedId == ViewIds.f_rb_buy2 ? "B" : checkedId == ViewIds.f_rb_sell2 ? "S" : "";
            sideBackground(monthInfo2.side);
        }
    };

    protected RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            multiMode = checkedId == ViewIds.RB_MULT;
            updateMonthTitle();
            applyPriceMode(0);
        }
    };

    /** A month text queries its contract: the code the user typed in the item input, or the month's tag. */
    protected View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String code = itemIdInput != null ? itemIdInput.getText().toString().trim() : "";
            if (TextUtils.isEmpty(code) && view.getTag() != null) {
                code = view.getTag().toString();
            }
            if (!TextUtils.isEmpty(code)) {
                requestStockInfo(code);
            }
        }
    };

    /**
     * Messages of the page: 3 the contract is loaded (the inputs take it), 7 the confirm state is
     * reset, 8 the order keys are applied, 10 the progress is shown, 12 the saved input comes back.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (viewDestroyed) {
                return;
            }
            switch (message.what) {
                case 3:
                    updateStockDisplay();
                    break;
                case 7:
                    resetConfirmState();
                    break;
                case 8:
                    if (stockKeys != null) {
                        restoreSavedOrder();
                    }
                    break;
                case 10:
                    showProgress(ACCInfo.getStringOrDefault("FO_QUERYING", "查詢中"));
                    break;
                case 12:
                    restoreSavedInput();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup group) {
        return createContentView(inflater, group);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(LayoutResources.fo_order_future_v4, group, false);
    }

    @Override
    public int getAccountCategory() {
        return UserInfo.TYPE_FUTURES;
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.Futures;
    }

    private void sideBackground(String side) {
        rootView.setBackgroundColor(activity.getResources().getColor(
                "B".equals(side) ? pageBackgroundBuy : "S".equals(side) ? pageBackgroundSell : pageBackgroundNone));
    }

    // ---- hooks ThemeSettings fills ----

    public void restoreSavedOrder() {
    }

    public void increasePrice() {
    }

    public void decreasePrice() {
    }

    @Override
    public void increase() {
        increasePrice();
    }

    @Override
    public void decrease() {
        decreasePrice();
    }

    /** Futures are ordered in whole contracts: the volume steps by one and stays at least 1. */
    @Override
    public void increaseVolume() {
        FoOrders.stepVolume(quantityInput, 1);
    }

    @Override
    public void decreaseVolume() {
        FoOrders.stepVolume(quantityInput, -1);
    }

    /** Queries the contract from the quote server; the answer comes to onMessage (GETSTK). */
    public void requestStockInfo(String code) {
        pendingQuery = FoOrders.queryContract(code, this);
        requestedCode = code;
    }

    protected void updateMonthTitle() {
    }

    protected void restoreSavedInput() {
    }

    protected void onPriceModeChanged(int newMode) {
        setPriceMode(newMode);
    }

    protected void onOrderTypeChanged(int orderType) {
        applyOrderType(orderType);
    }

    protected void setPriceMode(int newPriceMode) {
        priceMode = newPriceMode;
    }

    protected void applyPriceMode(int newPriceMode) {
        setPriceMode(newPriceMode);
    }

    protected void refreshOrderUi() {
    }

    protected void setupQuickLaunchButtons() {
    }

    protected void loadOrderData(String[] stockInfo) {
    }

    /** Order data from a query row or a quick order: the page's inputs take its keys. */
    @Override
    protected void onAccountKeys(String[] keys) {
        if (keys != null) {
            loadOrderData(keys);
        }
    }

    protected void refreshPriceDisplay() {
    }

    protected boolean isValidPrice(String price) {
        return true;
    }

    protected void resetDataViews() {
    }

    /** The best five of the contract, shown for the order page. */
    public void initStageView() {
        bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
        bestFiveView.setIsOrderPage(true);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        itemIdInput = (EditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        stockNameText = (TextView) rootView.findViewById(ViewIds.tv_month);
    }

    // ---- the price input ----

    protected void setPriceEditable(boolean editable) {
        priceEditable = editable;
    }

    /** A limit price needs a contract and a price on the tick grid; a market price passes. */
    protected boolean validatePriceInput() {
        if (stockItem == null || priceMode != 0) {
            return false;
        }
        return checkPrice(priceInput.getText().toString());
    }

    /** The tick table of a spread's price is looked up by its size. */
    protected String normalizeInput(String price) {
        return price.startsWith("-") ? price.substring(1) : price;
    }

    protected boolean isEtfStock() {
        return stockItem != null && "ETF".equalsIgnoreCase(stockItem.stockType);
    }

    /** A contract whose exchange has no tick table of its own steps by the stock's tick rules. */
    protected boolean isSpecialItem(STKItem item) {
        return item != null && com.drateto.securities.utility.TickInfoUtil.getInstance()
                .getTickInfo(item.marketType, exchangeCode) == null;
    }

    protected String stepSpecialPrice(String price, int direction, String market) {
        return changePrice(price, direction, market);
    }

    protected void fillPriceField(EditText input, STKItem item) {
        setDefaultPrice(input, item);
    }

    protected void clearPriceHints() {
        priceInput.setError(null);
    }

    /** The label of a market price mode (1 market, 2 range market). */
    protected String formatDisplayPrice() {
        return priceMode == 1 ? ACCInfo.getStringOrDefault("MARKET_PRICE", "市價")
                : priceMode == 2 ? ACCInfo.getStringOrDefault("RANGE_MARKET", "範圍市價") : "";
    }

    protected void resetPriceState() {
        priceMode = 0;
        priceLocked = false;
        stockQueried = false;
    }

    // ---- the order type and the page's state ----

    /** Checks the order-type button of the index (0 auto, 1 new, 2 close, 3 day trade). */
    protected void applyOrderType(int orderType) {
        orderTypes.setSelection(orderType);
    }

    /** The index of the checked order-type button, or -1. */
    protected int captureOrderState() {
        return orderTypes.getSelection();
    }

    protected void applyOrderState(int state) {
        applyOrderType(state);
    }

    /** The month texts take the contract's name and code. */
    protected void refreshMonths() {
        if (stockItem != null) {
            monthInfo.text = stockItem.name == null ? "" : stockItem.name;
            monthInfo.tag = stockItem.code;
        }
        if (monthText != null) {
            monthText.setText(monthInfo.text);
            monthText.setTag(monthInfo.tag);
        }
    }

    protected void applyFunctionState() {
        String volume = tradeAccount.getDefaultVolume();
        if (!TextUtils.isEmpty(volume) && quantityInput != null) {
            quantityInput.setText(volume);
        }
    }

    protected void setupButtonListeners() {
        setupButtons();
    }

    protected void setupPriceControls() {
        if (itemIdInput != null) {
            itemIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                    String code = view.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        requestStockInfo(code);
                    }
                    return false;
                }
            });
        }
    }

    /** A field of the contract by its name ("I_2" and the like), or null. */
    protected String getItemProperty(STKItem item, String name) {
        try {
            Field field = STKItem.class.getField(name);
            Object value = field.get(item);
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The contract's data is shown: months, price, best five (on the main thread: the page's answers call it from the network's). */
    protected void updateStockDisplay() {
        if (stockItem == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.sendEmptyMessage(3);
            return;
        }
        if (!TextUtils.isEmpty(stockItem.marketCode)) {
            exchangeCode = stockItem.marketCode;
        }
        refreshMonths();
        refreshPriceDisplay();
        showBestFive();
    }

    protected void requestQuote(int index, String exchange) {
        if (stockItem != null) {
            requestStockInfo(stockItem.code);
        }
    }

    /** The order's answer: a refusal's reason (its error message), else its message, else FO_DONE. */
    protected void sendAccountsMessage(AccountsObject result) {
        String text = result == null ? null : TextUtils.isEmpty(result.getErrorMessage()) ? result.getMessage() : result.getErrorMessage();
        showToast(TextUtils.isEmpty(text) ? ACCInfo.getStringOrDefault("FO_DONE", "委託已送出") : text);
    }

    // ---- the order ----

    @Override
    public void onConfirmClick() {
        FoOrders.confirm(this, monthInfo.side, priceMode, this::isValidPrice,
                String.valueOf(Math.max(0, captureOrderState())), orcnGroup == null ? ViewIds.o_rb_rod : orcnGroup.getCheckedRadioButtonId());
    }

    @Override
    public void sendOrder() {
        FoOrders.send(this);
    }
}
