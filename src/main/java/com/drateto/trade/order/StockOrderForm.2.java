package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import dialog.DialogUtil;
import launcher.FunctionLauncher;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.StatusListener;
import app.pricedetail.SpinnerHeaderAdapter;
import app.resource.OrderDrawableIds;
import app.resource.ViewIds;
import tpsecurity.CertificateChecker;
import tpsecurity.CodecHelper;
import tpsecurity.NetworkUtils;
import storage.PreferenceStore;
import tpsecurity.SignDataBuilder;
import tpsecurity.TradeRecordUtils;
import util.ByteConverter;
import util.DebugConfig;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderData;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.SignOrderBuilder;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.TimeFormatter;
import com.drateto.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Order form that keeps its inputs in step with the loaded STKItem, quote pushes and server
 * telegrams, and builds, signs and sends the order.
 */
public class StockOrderForm extends BaseTrade implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected CustomGetPriceSpinner priceSpinner;
    protected String[] accountIds;
    protected String[] accountNames2;
    protected Hashtable<String, String> alertMessages;
    protected TextView statusText;
    protected String capWarningPrice;
    protected StockEditText stockCodeInput;
    protected String costText;
    protected View.OnFocusChangeListener focusListener;
    protected SpinnerHeaderAdapter priceAdapter2;
    protected boolean buyPriceSet = false;
    protected boolean inputEnabled = false;
    protected boolean firstSellFlag = false;
    protected boolean orderSubmitted = false;
    protected boolean ignoreChange = false;
    protected boolean capWarningShown;
    protected boolean isEditing;
    protected boolean changeRequested;
    protected int orderMode;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler3;
    private View.OnClickListener clickListener;

    protected void setPriceButtonsEnabled(boolean enabled) {
        Button limitUpButton = (Button)this.rootView.findViewById(ViewIds.btn_limit_up);
        Button limitDownButton = (Button)this.rootView.findViewById(ViewIds.btn_limit_down);
        Button currentPriceButton = (Button)this.rootView.findViewById(ViewIds.btn_current_price);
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
            // The disable branch clears this listener, so after a disable the button is re-enabled
            // here; if a listener is already attached the button is left as it is.
            if (currentPriceButton != null && !currentPriceButton.hasOnClickListeners()) {
                currentPriceButton.setEnabled(true);
                currentPriceButton.setOnClickListener(this.clickListener);
            }
        }
    }

    /**
     * Without force this does nothing while a stock is loaded; -1 selects the full-clear branch of
     * resetPriceInput.
     */
    protected void resetPriceIfEmpty(boolean force) {
        if (!force && this.stockItem != null) {
            return;
        }
        resetPriceInput(-1);
    }

    protected void clearOrderForm() {
        NetworkManager nm = NetworkManager.getInstance();
        // Detach quote pushes before the stock is dropped so the listener is not registered twice
        // on the next subscribeStock.
        if (nm.hasPushListener(this.pushListener)) {
            NetworkManager.getInstance().removePushListener(this.pushListener);
        }
        this.stockItem = null;
        this.stockKeys = null;
        ImageView iconView = this.tradeTypeIcon;
        if (iconView != null) {
            iconView.setVisibility(8);
        }
        this.stockCodeInput.setText("");
        this.stockCodeInput.setTag("");
        this.stockNameText.setText("");
        View animView = this.animationLayout;
        if (animView != null) {
            animView.clearAnimation();
            this.animationLayout.setVisibility(8);
        }
        this.unitLabel.setText("");
        this.limitLabel.setText("");
        // True disables the quick price buttons, and stockItem is already null here anyway.
        setPriceButtonsEnabled(true);
        View firstSellLayout = this.rootView.findViewById(ViewIds.so_layout_firstsell);
        firstSellLayout.setVisibility(8);
        RadioGroup typeGroup = (RadioGroup)this.rootView.findViewById(ViewIds.SO_SRG_TYPE);
        typeGroup.check(ViewIds.RB_Intraday_Odd_lot);
        clearPriceField();
        resetOrderOptions();
        if (this.priceFormatEnabled && this.tradeAccount.supportsFirstSell()) {
            if (!this.firstSellLocked) {
                refreshFirstSellVisibility();
            }
        }
        resetPriceIfEmpty(true);
        this.priceSpinner.setEnabled(false);
        this.priceSpinner.setSelection(0);
        this.rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(8);
        setDefaultVolume();
        showLoanInfo(null);
        this.rootView.findViewById(ViewIds.tv_curr).setVisibility(8);
        this.rootView.findViewById(ViewIds.nobuynosell).setVisibility(8);
        clearBestFive();
        resetPriceAdapter();
        this.priceAdapter.notifyDataSetChanged();
        this.buyPriceSet = false;
        this.changeRequested = false;
        this.isEditing = true;
        this.inputEnabled = false;
        setFirstSellVisible(false);
        onLoadingChanged(false);
        this.lastInputText = "";
        // Focus goes back to the code field only after every other field has been cleared.
        this.stockCodeInput.requestFocus();
        setConfirmEnabled(false);
    }

    // Moves a price onto the tick grid: up for side 1, down for side 2
    private String adjustPriceToTick(String priceText, boolean isBuy) {
        // Needs a loaded stockItem; once a TickInfo is found, priceText must parse as a BigDecimal
        // and the tick must be non-zero, or remainder throws.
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
        // Example: price 10.23, tick 0.05 gives remainder 0.03.
        BigDecimal remainder = inputPrice.remainder(tickValue);
        BigDecimal strippedRemainder = remainder.stripTrailingZeros();
        // True only when the remainder is zero, i.e. the price already sits on a multiple of the
        // tick.
        boolean hasNoFraction = strippedRemainder.toString().matches("^[0]+(\\.[0]+)?$");
        BigDecimal one = BigDecimal.ONE;
        // Direction comes from tradeSide; isBuy only feeds the tick lookup. Any other side returns
        // the price unchanged.
        if (this.tradeSide == one.intValue()) {
            // Side 1 example, tick 0.05: 10.23 becomes 10.20 + 0.05 = 10.25; an on-grid price that
            // fails fitsTickUp moves one full tick up.
            if (!tickInfo.fitsTickUp(priceText)) {
                if (hasNoFraction) {
                    priceText = inputPrice.add(tickValue).toPlainString();
                } else {
                    BigDecimal floored = inputPrice.subtract(remainder);
                    priceText = floored.add(tickValue).toPlainString();
                }
            }
        } else if (this.tradeSide == 2 && !tickInfo.fitsTickDown(priceText)) {
            if (hasNoFraction) {
                priceText = inputPrice.subtract(tickValue).toPlainString();
            } else {
                priceText = inputPrice.subtract(remainder).toPlainString();
            }
        }
        return priceText;
    }

    /**
     * Any non-zero mode empties the price field and selects the first price type; mode 0 refills
     * it from the loaded stock. Both paths reset orderMode to 0.
     */
    private void resetPriceInput(int mode) {
        if (mode != 0) {
            this.orderMode = 0;
            this.quantityInput.setText("", TextView.BufferType.EDITABLE);
            this.quantityInput.setTextColor(Color.WHITE);
            this.quantityInput.setEnabled(true);
            // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL
            this.quantityInput.setInputType(12290);
            ((ImageButton) this.rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
            ((ImageButton) this.rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            this.quantityInput.postInvalidate();
            ((RadioButton) this.rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
            this.priceSpinner.setEnabled(true);
            this.priceSpinner.setClickable(true);
        } else {
            this.orderMode = 0;
            if (this.stockItem != null) {
                this.priceSpinner.setEnabled(true);
                this.priceSpinner.setClickable(true);
                // With formatting on, the shown price is derived from deal, bid, ask and yClose
                // for this account rather than copied from deal.
                if (this.priceFormatEnabled) {
                    STKItem item = this.stockItem;
                    if (item != null) {
                        this.quantityInput.setText(this.priceFormatter.format(item.deal, item.buyPrice, item.sellPrice, item.yClose, this.tradeAccount));
                    } else {
                        this.quantityInput.setText("");
                    }
                } else {
                    this.quantityInput.setText(this.stockItem.deal);
                }
                this.quantityInput.setEnabled(true);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            } else {
                this.quantityInput.setText("", TextView.BufferType.EDITABLE);
                this.priceSpinner.setEnabled(false);
                this.priceSpinner.setClickable(false);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) this.rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                this.quantityInput.setEnabled(true);
            }
            this.quantityInput.setTextColor(Color.WHITE);
            this.quantityInput.setInputType(12290);
            this.quantityInput.postInvalidate();
        }
    }

    protected void setLimitUpPrice() {
        this.quantityInput.setText("\u6f32\u505c");
        this.priceInput.requestFocus();
        this.quantityInput.setTextColor(Color.RED);
        // sendOrder reads this tag: "#9" yields price type 49 with price "0" on the unsigned path.
        this.quantityInput.setTag("#9");
        showEtfLimitWarning();
    }

    @Override
    protected void onTelegram(ServerInfo serverInfo) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        int port = serverInfo.port;
        // While paused, ready events are dropped entirely, flags included.
        if (port == 0) {
            if (!this.paused) {
                String resolved = telegram.resolveSymbolMarket(this.pendingStockCode, true);
                if (serverInfo.address.equals(resolved)) {
                    if (this.pendingLoad) {
                        String str = this.pendingStockCode;
                        if (!str.equals("")) {
                            // The runnable reads pendingStockCode when it runs on the UI thread,
                            // not when it is posted.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    ActionBar actionBar = StockOrderForm.this.actionBar;
                                    if (actionBar != null) {
                                        actionBar.show();
                                    }
                                    StockOrderForm.this.stockCodeInput.setTag(StockOrderForm.this.pendingStockCode);
                                    StockOrderForm.this.loadStock(StockOrderForm.this.pendingStockCode, false);
                                }
                            };
                            this.activity.runOnUiThread(r);
                            // Cleared here so a pending load is handed over once.
                            this.pendingLoad = false;
                            this.pendingStockCode = "";
                        }
                    }
                    this.stockServerReady = true;
                } else if (serverInfo.address.equals("P")) {
                    this.quoteServerReady = true;
                    boolean socketConnected = NetworkManager.getInstance().isSocketConnected("S");
                    // Subscribe only when the current item has no quote status and the "S" socket
                    // is up.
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
                                StockOrderForm.this.stockCodeInput.setTag(StockOrderForm.this.pendingStockCode);
                                StockOrderForm.this.loadStock(StockOrderForm.this.pendingStockCode, false);
                            }
                        };
                        this.activity.runOnUiThread(r);
                    }
                    // Flags are reset after each load, so the next load again needs both servers
                    // to report.
                    this.stockServerReady = false;
                    this.quoteServerReady = false;
                }
            }
        } else if (port == 1) {
            if (serverInfo.address.equals("S") || serverInfo.address.equals("P")) {
                this.stockServerReady = false;
                this.quoteServerReady = false;
            }
        }
    }

    protected void showConfirmDialog() {
        // Trimmed so a padded "B" still counts as a buy when styling the dialog.
        String buyLabel = this.tradeInfo.getSide();
        String b = buyLabel.trim();
        boolean isBuy = b.equals("B");
        this.notifyDialog = (CustomDialog) DialogUtil.create(this.activity).setView(this.confirmView)
                .setTitle("\u59d4\u8a17\u78ba\u8a8d")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = stockCodeInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            ((IFunction) StockOrderForm.this.activity).setParameter("ORDER_ODD", "stk_id", text);
                        }
                        // Removed so the code field's focus handler does not fire while the order
                        // goes through.
                        stockCodeInput.setOnFocusChangeListener(null);
                        TradeUtility.refreshIdleTime();
                        boolean timedOut = TradeUtility.isSessionTimeout();
                        if (timedOut) {
                            StockOrderForm.this.resetConfirmState();
                            return;
                        }
                        BaseTrade tr = StockOrderForm.this;
                        // orderConfirmed guards against a second tap sending the order twice;
                        // resetConfirmState is the way back.
                        if (!tr.orderConfirmed) {
                            tr.orderConfirmed = true;
                            TradeAccount ta = tr.tradeAccount;
                            // Function 14 on the account takes precedence over the password-mode
                            // settings.
                            if (ta != null && ta.hasFunction(14)) {
                                StockOrderForm.this.showPasswordDialog();
                                return;
                            }
                            TPParameters tp = TPParameters.getInstance();
                            int passwordMode = tp.getPasswordMode();
                            if (passwordMode != 1) {
                                TPParameters tp2 = TPParameters.getInstance();
                                int tpPasswordFlag = tp2.getTpPasswordFlag();
                                if (tpPasswordFlag == 0) {
                                    StockOrderForm.this.onConfirm();
                                } else {
                                    StockOrderForm.this.showTpPasswordDialog();
                                }
                            } else {
                                String accId = StockOrderForm.this.userGroup.getUser().getId();
                                String prefKey = NetworkUtils.buildKey("HideTradeDialog", accId);
                                // A stored "HideTradeDialog" entry skips the prompt and reuses the
                                // password saved under "TWPD" for this user.
                                if (PreferenceStore.read(StockOrderForm.this.activity, prefKey) != null) {
                                    // Dialog hidden: reuse the stored trade password
                                    String accId2 = StockOrderForm.this.userGroup.getUser().getId();
                                    String prefKey2 = NetworkUtils.buildKey("TWPD", accId2);
                                    byte[] stored = PreferenceStore.read(StockOrderForm.this.activity, prefKey2);
                                    StockOrderForm.this.tradeInfo.setPassword(ByteConverter.bytesToString(stored));
                                    StockOrderForm.this.onConfirm();
                                } else {
                                    StockOrderForm.this.showOrderPasswordDialog();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(this.textProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StockOrderForm.this.resetConfirmState();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // 4 is KeyEvent.KEYCODE_BACK. onKey fires for both key down and key up, so
                        // resetConfirmState runs twice per press and must tolerate repeat calls.
                        int kc = 4;
                        if (keyCode == kc) {
                            StockOrderForm.this.resetConfirmState();
                        }
                        // Returning false leaves the key to the dialog, which is not cancelable,
                        // so back resets state without closing it.
                        return false;
                    }
                })
                .build(true, isBuy);
        this.notifyDialog.show();
    }

    // Resolves limit-up/limit-down/flat words and clamps the price into the allowed range
    protected String correctPriceToLimit(String priceText, boolean isBuy) {
        // Null or empty text, or no loaded stock, returns the input as is.
        String result = priceText;
        if (this.stockItem != null && !TextUtils.isEmpty(result)) {
            boolean hasLimitUp = result.contains("\u6f32\u505c");
            boolean hasLimitDown = result.contains("\u8dcc\u505c");
            boolean hasFlat = result.contains("\u5e73\u76e4");
            if (hasLimitUp || hasLimitDown || hasFlat) {
                // With no trade side a marker word cannot be resolved, so the price is blanked.
                if (this.tradeSide == 0) {
                    return "";
                }
                if (this.tradeSide == 1 || this.tradeSide == 2) {
                    // Markers are matched anywhere in the text, checked in this order: the up
                    // price wins over the down price, which wins over yClose.
                    if (result.contains("\u6f32\u505c")) {
                        result = this.stockItem.upPrice;
                    } else if (result.contains("\u8dcc\u505c")) {
                        result = this.stockItem.downPrice;
                    } else if (result.contains("\u5e73\u76e4")) {
                        result = this.stockItem.yClose;
                        String price = this.stockItem.deal;
                        if (price != null && (price.equals("0") || this.stockItem.deal.equals(""))) {
                            result = this.stockItem.yClose;
                        }
                    }
                }
                this.quantityInput.setTextColor(Color.WHITE);
                this.quantityInput.setEnabled(true);
            } else {
                // Special items are clamped to [downPrice, upPrice] before tick alignment; other
                // items go straight to tick alignment.
                boolean isSpecial = isSpecialItem(this.stockItem);
                if (isSpecial) {
                    STKItem stk10 = this.stockItem;
                    String limitHigh = stk10.upPrice;
                    STKItem stk11 = this.stockItem;
                    String limitLow = stk11.downPrice;
                    BigDecimal decimalHigh = new BigDecimal(limitHigh);
                    BigDecimal decimalLow = new BigDecimal(limitLow);
                    // Non-marker text, upPrice and downPrice must all parse as numbers here, or
                    // BigDecimal throws.
                    BigDecimal decimalPrice = new BigDecimal(priceText);
                    BigDecimal one = BigDecimal.ONE;
                    int oneVal = one.intValue();
                    // Side 1 example, range 9.00–11.00: 11.00 or more returns the formatted up
                    // price; 8.95 returns the formatted down price; 9.00 goes on to tick
                    // alignment.
                    if (this.tradeSide == oneVal) {
                        int cmp = decimalPrice.compareTo(decimalHigh);
                        if (cmp >= 0) {
                            STKItem stk12 = this.stockItem;
                            String formattedHigh = stk12.marketType;
                            STKItem stk13 = this.stockItem;
                            result = PriceFormatter.format(formattedHigh, stk13.upPrice);
                            return result;
                        }
                        cmp = decimalPrice.compareTo(decimalLow);
                        if (cmp < 0) {
                            STKItem stk14 = this.stockItem;
                            String formattedLow = stk14.marketType;
                            STKItem stk15 = this.stockItem;
                            result = PriceFormatter.format(formattedLow, stk15.downPrice);
                            return result;
                        }
                    } else {
                        BigDecimal two = BigDecimal.ONE;
                        two = two.add(two);
                        int twoVal = two.intValue();
                        // Side 2 bounds are the mirror image: exactly 11.00 goes to tick
                        // alignment, while 9.00 or less returns the down price.
                        if (this.tradeSide == twoVal) {
                            int cmp = decimalPrice.compareTo(decimalHigh);
                            if (cmp > 0) {
                                STKItem stk16 = this.stockItem;
                                String formattedHigh = stk16.marketType;
                                STKItem stk17 = this.stockItem;
                                result = PriceFormatter.format(formattedHigh, stk17.upPrice);
                                return result;
                            }
                            cmp = decimalPrice.compareTo(decimalLow);
                            if (cmp <= 0) {
                                STKItem stk18 = this.stockItem;
                                String formattedLow = stk18.marketType;
                                STKItem stk19 = this.stockItem;
                                result = PriceFormatter.format(formattedLow, stk19.downPrice);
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
        // The second button opens the order inquiry screen instead of continuing.
        builder.setNegativeButton(inquireLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Static fields are set before the launch so the inquiry screen starts on tab 0
                // with this function code.
                AccountsDetail.selectedTab = 0;
                AccountsDetail.selectedFunctionCode = "@W3005";
                FunctionLauncher fl = FunctionLauncher.with(StockOrderForm.this.function);
                fl.launch(100121, "@W3005");
            }
        });
        builder.show();
    }

    protected void showCapWarning() {
        String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView hint = (TextView) this.confirmView.findViewById(ViewIds.TV_Data2);
        // The hint turns red even when its text is not replaced.
        hint.setTextColor(Color.RED);
        String prodId = this.accountInfo.getTPProdID();
        String upper = prodId.toUpperCase();
        // "[0]" is swapped for capWarningPrice only for product "CTY" after the cap warning was
        // raised.
        if (upper.equals("CTY") && this.capWarningShown) {
            String msg2 = msg.replace("[0]", this.capWarningPrice);
            hint.setText(msg2);
        }
    }

    @Override
    public void onPriceSpinnerClosed() {
        this.priceSpinner.setBackground(this.activity.getResources()
                .getDrawable(OrderDrawableIds.order_get_price_spinner_selector, null));
        this.priceAdapter2.updateHeaderTextColor(false);
    }

    protected void subscribeStock(String symbol) {
        PublishTelegram.getInstance().pushStockCodes("P", symbol);
        NetworkManager nm = NetworkManager.getInstance();
        // pushStockCodes runs on every call, but the push listener is added only once.
        if (!nm.hasPushListener(this.pushListener)) {
            nm = NetworkManager.getInstance();
            nm.addPushListener(this.pushListener);
        }
    }

    protected void submitOrderIfAllowed(String stockCode) {
        // The margin query is made only while odd-lot trading is not open for the account.
        if (!this.accountInfo.isOpenOddLotTrading()) {
            queryMarginInfo(stockCode, "");
        }
    }

    // Prepares the certificate data and signature of the order before it is sent
    public void sendOrder() {
        // Nothing is prepared on the extra page.
        if (isExtraPage()) {
            return;
        }
        boolean signRequired = this.userInfo.getCurrentAccount().isSignRequired();
        // Either the account-info flag or the current account can require a signature. Signing
        // failures set signFailed and clear orderConfirmed, which makes submitTpOrder show the
        // signing error instead of sending.
        if (this.accountInfo.getSignFlag() || signRequired) {
            // With sign data present the prepared raw data is signed; without it an OrderData is
            // built and signed.
            if (TPParameters.getInstance().getSignData() != null && !TPParameters.getInstance().getSignData().isEmpty()) {
                String rawString = buildRawData(0, TPParameters.getInstance().getSignData());
                this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.vendorKey, this.userInfo.getId()));
                this.tradeInfo.setCertName(CertificateChecker.getCertName(this.activity, this.vendorKey, this.userInfo.getId()));
                if (this.vendorKey.equals("DCN")) {
                    TPParameters.getInstance().setSignIndex(0);
                    this.tradeInfo.setCaCertSerial(CertificateChecker.getCertSerial(this.activity, this.vendorKey, this.accountInfo.getSignAccountId()));
                }
                this.tradeInfo.setCertType(TradeRecordUtils.getCertType(this.activity, this.vendorKey, this.userInfo.getId()));
                // A non-zero append-null flag adds a trailing '\0' to the text that gets signed.
                String signSource = TPParameters.getInstance().getAppendNullFlag() != 0 ? rawString + '\0' : rawString;
                String signText = SignDataBuilder.fromText(this.tradeInfo, signSource);
                // The certificate is marked as used before signing, so it is marked even if
                // signing throws.
                TradeRecordUtils.markCertUsed(this.activity, this.vendorKey, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.sign(this.activity, this.vendorKey, this.userInfo.getId(), signText, this.certConfig.getSignMode() == 1));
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
                // Order of precedence: day trade, then first sell, then credit type C, then D,
                // else the default; only the first match is kept.
                orderData.setOrderCondition(this.tradeInfo.getDayTradeFlag().equals("Y") ? 36
                        : this.tradeInfo.getFirstSellFlag().equals("Y") ? 37
                        : this.tradeInfo.getCreditType().equals("C") ? 33
                        : this.tradeInfo.getCreditType().equals("D") ? 34 : 35);
                orderData.setMarket(this.tradeInfo.getTradeUnit().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY");
                orderData.setTime(TimeFormatter.now("yyyyMMddhhmmss"));
                orderData.setEconomyCode(this.userInfo.getEconomyCode());
                // Round-trips through int to normalise the unit, e.g. "0100" becomes "100"; a
                // non-integer unit throws.
                orderData.setUnit(String.valueOf(Integer.parseInt(this.stockItem.unit)));
                View root = this.rootView;
                int etPrice = ViewIds.ET_Price;
                String priceTag = root.findViewById(etPrice).getTag().toString();
                // Only tag "M1" sends the typed price; every other tag sends price "0". An unknown
                // tag leaves the price type unset.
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
                // An empty or non-numeric quantity throws NumberFormatException here.
                orderData.setQuantity(Integer.parseInt(this.tradeInfo.getQuantity()));
                if (this.vendorKey.equals("MLS")) {
                    orderData.setQuantity(Integer.parseInt(this.tradeInfo.getQuantity()));
                    String[] keys = this.stockKeys;
                    // A nine-element stockKeys sets a process-wide order flag that later orders
                    // also see.
                    if (keys != null && keys.length == 9) {
                        com.drateto.securities.object.Properties.getInstance().orderFlag = "k";
                    }
                }
                orderData.setDefaultCode(this.userInfo.getCurrentAccount().getDefaultCode());
                orderData.setRemark("");
                // Held in a static field, so the next order overwrites it.
                SignOrderBuilder.currentOrder = orderData;
                String[] str = SignOrderBuilder.build(getContext(), this.vendorKey, "1",
                        ConfigLoader.getAppVersion());
                CodecHelper encoder = new CodecHelper();
                if (this.vendorKey.equals("DCN")) {
                    TPParameters.getInstance().setSignIndex(0);
                    this.tradeInfo.setCertSerial(CertificateChecker.getCertName(this.activity, this.vendorKey, this.accountInfo.getSignAccountId()));
                    this.tradeInfo.setCaCertSerial(CertificateChecker.getCertSerial(this.activity, this.vendorKey, this.accountInfo.getSignAccountId()));
                    // DCN attaches str[1] encoded as sign data and signs str[0] as is.
                    this.tradeInfo.setSignData(encoder.encode(ByteConverter.stringToBytes(str[1])));
                    TradeRecordUtils.markCertUsed(this.activity, this.vendorKey, this.userInfo.getId());
                    try {
                        this.tradeInfo.setSignature(CertificateChecker.signPlain(this.activity, this.vendorKey, this.userInfo.getId(), str[0]));
                    } catch (Exception e) {
                        this.signFailed = true;
                        this.orderConfirmed = false;
                    }
                } else {
                    this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.vendorKey, this.userInfo.getId()));
                    this.tradeInfo.setCertName(CertificateChecker.getCertName(this.activity, this.vendorKey, this.userInfo.getId()));
                    this.tradeInfo.setCertType(TradeRecordUtils.getCertType(this.activity, this.vendorKey, this.userInfo.getId()));
                    // Other vendors sign the text rebuilt from str rather than str[0] itself.
                    str[0] = SignDataBuilder.fromArray(this.tradeInfo, str);
                    TradeRecordUtils.markCertUsed(this.activity, this.vendorKey, this.userInfo.getId());
                    try {
                        this.tradeInfo.setSignature(CertificateChecker.sign(this.activity, this.vendorKey, this.userInfo.getId(), str[0], this.certConfig.getSignMode() == 1));
                    } catch (Exception e) {
                        this.signFailed = true;
                        this.orderConfirmed = false;
                    }
                }
            }
        } else if (TPParameters.getInstance().getSignData() != null && !TPParameters.getInstance().getSignData().isEmpty()) {
            String rawString = buildRawData(0, TPParameters.getInstance().getSignData());
            this.tradeInfo.setSignData(SignDataBuilder.encode(rawString));
        }
    }

    protected void handleConfirmResult() {
        boolean canSubmit = canContinueOrder();
        if (canSubmit) {
            // Message 6 continues the order on the UI handler; otherwise the confirm state is
            // reset.
            this.uiHandler3.sendEmptyMessage(6);
        } else {
            resetConfirmState();
        }
    }

    protected void submitTpOrder() {
        // Sends only after confirmation with a non-empty quantity; signing failures arrive here as
        // orderConfirmed false.
        if (this.orderConfirmed && !this.tradeInfo.getQuantity().equals("")) {
            // Confirm is disabled and the countdown started before sending, so repeated taps
            // cannot send twice.
            setConfirmEnabled(false);
            startCountdown();
            String pairVal = ACCInfo.getPairValue("USE_CURRENT_ACCOUNT", "N");
            boolean isYes = pairVal.equals("Y");
            if (isYes) {
                String accountId = this.userGroup.getUser().getAccount(this.userGroup.getUser().currentType).getAccountId();
                // An empty account id falls back to the user id.
                String orderAccountId = TextUtils.isEmpty(accountId) ? this.userInfo.getId() : accountId;
                this.tradeInfo.setAccountId(orderAccountId);
            }
            String request = OrderRequestBuilder.build(this.userInfo, this.tradeInfo, AppSettings.buildGroupKey(),
                    AppConfig.platformCode, ConfigLoader.getAppVersion(), "G:" + this.vendorKey);
            // The note is cleared after the request is built, so it goes out with this order only.
            this.tradeInfo.setNote("");
            PublishTelegram telegram = PublishTelegram.getInstance();
            String prodId = this.accountInfo.getTPProdID();
            this.telegramId = telegram.queryStockWithSource("p", "TP_SERVER", prodId, request, this);
        } else {
            String msg = com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SEND_TP_FAILED_MSG",
                    "\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557\uff0c\u8acb\u78ba\u8a8d\u60a8\u7684\u4e0b\u55ae\u689d\u4ef6\u662f\u5426\u6b63\u78ba!!");
            // A signing failure gets its own message; any other refusal gets the generic one.
            showToast(this.signFailed ? com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SIGNCA_FAILED_MSG",
                    "\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557\uff0c\u7c3d\u7ae0\u7570\u5e38!!") : msg);
            resetConfirmState();
            dismissProgress();
        }
    }

    protected void subscribeStockQuotes() {
        // Both the plain code and its ".OD" form are subscribed.
        if (this.stockItem != null) {
            String symbol = this.stockItem.code;
            subscribeStock(symbol);
            String symbolWithSuffix = this.stockItem.code + ".OD";
            subscribeStock(symbolWithSuffix);
        }
    }

}
