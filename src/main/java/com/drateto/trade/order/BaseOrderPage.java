package com.drateto.trade.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import app.resource.LayoutResources;
import app.resource.ViewIds;
import parse.ParseResult;
import toast.DialogUtil;

/**
 * The base of the sub-brokerage (foreign stock) order page ForeignStockOrderPage: a
 * SubBrokerageOrder (BaseTrade) of the overseas accounts with the stock order layout. It runs the
 * form and calls the page's hooks: initViews, then BaseTrade's common views (bindViews: back, 取消,
 * the account) and setupFunctionButtons once the form is inflated,
 * a code typed in the code field loads the stock (updateCurrency, showMarketNotice), choosing to
 * sell asks for the sellable volume (querySellableVolume), a price or quantity change updates the
 * estimate (updateEstimate), and a new code clears the form first (resetFields). 下單 checks the
 * order, asks for its confirmation and sends it to the trading server, whose answer it shows.
 */
public abstract class BaseOrderPage extends SubBrokerageOrder {
    /** The id of the last query the page sent. */
    protected int telegramId;

    /** The code of the last stock the page asked for. */
    private String requestedCode;

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(LayoutResources.so_order_v2, group, false);
    }

    @Override
    public int getAccountCategory() {
        return UserInfo.TYPE_OVERSEAS;
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.SubBrokerage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        initViews();
        bindViews();
        setupFunctionButtons();
        return rootView;
    }

    /**
     * Finds the form's inputs and wires them to the hooks, the price and quantity +/- to increase, decrease,
     * increaseVolume and decreaseVolume; what of the stock form the page doesn't handle (the code's
     * query and info buttons, 整股/零股, 現股/融資/融券/借券, 限價/市價, the get-price list, the price
     * slider) is hidden: its orders are limit orders of shares.
     */
    protected void initViews() {
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        itemIdInput = (EditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        stockNameText = (TextView) rootView.findViewById(ViewIds.StockNameTextView);
        (confirmButton = (Button) rootView.findViewById(ViewIds.But_Confirm)).setOnClickListener(confirmClick);
        for (int unhandled : new int[] {ViewIds.But_Change, ViewIds.ib_info, ViewIds.so_layout_trade, ViewIds.so_layout_loan,
                ViewIds.layout_condition, ViewIds.priceViewTitle, ViewIds.Btn_GetPrice}) {
            rootView.findViewById(unhandled).setVisibility(View.GONE);
        }
        tradePanel.setVisibility(View.GONE);
        RepeatButtonListener press = new RepeatButtonListener();
        for (int button : new int[] {ViewIds.Price_In, ViewIds.Price_Dec, ViewIds.IV_VOL_ADD, ViewIds.IV_VOL_DEC}) {
            rootView.findViewById(button).setOnTouchListener(press);
        }
        TextWatcher estimate = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateEstimate();
            }
        };
        priceInput.addTextChangedListener(estimate);
        quantityInput.addTextChangedListener(estimate);
        itemIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String code = itemIdInput.getText().toString().trim();
                if (!hasFocus && code.length() > 0 && (stockItem == null || !code.equals(stockItem.code))) {
                    onStockIdEntered(code);
                }
            }
        });
        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ViewIds.s_rb_sell && stockItem != null) {
                    querySellableVolume(stockItem.code);
                }
            }
        });
    }

    /** The price typed one tick up (the quote's tick, TradeUtility.changePrice). */
    @Override
    public void increase() {
        stepPrice(TradeUtility.PriceChangeType.increase);
    }

    /** The price typed one tick down, not below zero. */
    @Override
    public void decrease() {
        stepPrice(TradeUtility.PriceChangeType.decrease);
    }

    private void stepPrice(TradeUtility.PriceChangeType type) {
        String price = priceInput.getText().toString().trim();
        if (stockItem != null && price.matches("\\d+(\\.\\d+)?")) {
            String stepped = TradeUtility.changePrice(price, stockItem, type);
            if (!stepped.startsWith("-")) {
                priceInput.setText(stepped);
            }
        }
    }

    /** The quantity typed, in shares, one up. */
    @Override
    public void increaseVolume() {
        FoOrders.stepVolume(quantityInput, 1);
    }

    /** The quantity typed one down, at least one share. */
    @Override
    public void decreaseVolume() {
        FoOrders.stepVolume(quantityInput, -1);
    }

    /** The buttons that open the account's queries; none here. */
    protected void setupFunctionButtons() {
    }

    /** Loads the stock of a code: the form is cleared, then the stock's quote fills it. */
    @Override
    protected void onStockIdEntered(final String code) {
        resetFields();
        requestedCode = code;
        PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildStockRequest(code), new ConnectionListener() {
            @Override
            public void onMessage(TelegramResponse response) {
                if (response.errorCode != 0) {
                    return;
                }
                ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.data));
                final STKItem item = result.items.isEmpty() ? null : result.items.get(0);
                if (item == null || item.name == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!code.equals(requestedCode)) {
                            return;
                        }
                        stockItem = item;
                        showStock();
                        updateCurrency();
                        showMarketNotice();
                        updateEstimate();
                    }
                });
            }
        });
    }

    /**
     * 下單: the stock, a price above zero, a side and a whole number of shares above zero are needed (else the page
     * says what is missing); the order's confirmation (委託確認) then sends it, after the trade account's
     * verification where the page uses one.
     */
    @Override
    public void onConfirmClick() {
        int checked = ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId();
        String side = checked == ViewIds.s_rb_buy ? "B" : checked == ViewIds.s_rb_sell ? "S" : "";
        String price = priceInput.getText().toString().trim();
        String volume = quantityInput.getText().toString().trim();
        String refusal = stockItem == null ? ACCInfo.getString("O_STKID_W")
                : !price.matches("\\d+(\\.\\d+)?") || Double.parseDouble(price) == 0 ? ACCInfo.getString("O_P_EMPTY")
                : side.isEmpty() ? "請選擇買賣別!!"
                : !volume.matches("0*[1-9]\\d{0,8}") ? ACCInfo.getString(volume.isEmpty() ? "O_Q_EMPTY" : "O_Q_IS_ZERO") : null;
        if (refusal != null) {
            showToast(refusal);
            return;
        }
        tradeInfo = new TradeInfo();
        tradeInfo.setStockId(stockItem.code);
        tradeInfo.setSide(side);
        tradeInfo.setPrice(price);
        tradeInfo.setVolume(volume);
        DialogUtil.builder(activity).setTitle("委託確認").setMessage("商品：" + stockItem.code + " " + stockItem.name
                + "\n數量：" + volume + "股\n" + (side.equals("B") ? "買價：" : "賣價：") + price
                + (stockItem.currencyName == null ? "" : " " + stockItem.currencyName))
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), (dialog, which) -> {
                    if (useTradeAccount) {
                        verifyAndSend();
                    } else {
                        sendOrder();
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).create().show();
    }

    /** Sends the order (ORDER) of the account to the trading server ("p"); its answer, or why it failed, is shown. */
    @Override
    public void sendOrder() {
        String request = OrderRequestBuilder.build(userInfo, tradeInfo, AppSettings.buildGroupKey(), AppConfig.platformCode,
                ConfigLoader.getAppVersion(), "G:" + productId);
        if (PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getServerName(), request, new ConnectionListener() {
            @Override
            public void onMessage(TelegramResponse response) {
                showToast(FoOrders.answer(response, AccountResultHandler.parse(activity, response)));
            }

            @Override
            public void onTimeout() {
                showToast(ACCInfo.getStringOrDefault("FO_TIMEOUT", "伺服器回應逾時"));
            }
        }) < 0) {
            showToast(ACCInfo.getString("ORDER_SEND_TP_FAILED_MSG"));
        }
    }

    /** Clears the form for a new stock. */
    protected void resetFields() {
        stockItem = null;
        priceInput.setText("");
        quantityInput.setText("");
    }

    /** Asks the trading server how much of the stock the account can sell; nothing here. */
    protected void querySellableVolume(String stockNo) {
    }

    /** A notice of the stock's market; none here. */
    protected void showMarketNotice() {
    }

    /** The order's estimated amount; none here. */
    protected void updateEstimate() {
    }

    /** The currency of the stock; none here. */
    protected void updateCurrency() {
    }
}
