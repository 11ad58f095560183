package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.pricedetail.SpinnerHeaderAdapter;
import app.resource.OrderDrawableIds;
import app.resource.ViewIds;
import skin.ColorKeys;
import app.net.StatusListener;
import app.ui.DialogHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemUtility;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class StockOrderForm extends BaseTrade implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {

    protected ImageView stockSearchButton;

    protected CustomGetPriceSpinner priceSpinner;

    protected String tradeNote;

    protected String tradeHint;

    protected DratetoCheckBox firstSellCheckBox;

    protected Hashtable<String, String> alertMessageTable;

    protected TextView marginHintView;

    protected StockEditText stockCodeInput;

    protected DratetoCheckBox secondaryCheckBox;

    protected LinearLayout errorLayout;

    protected String lastQueryCode;

    protected SpinnerHeaderAdapter spinnerHeaderAdapter;

    protected Hashtable<String, String> marginInfo;

    protected Hashtable<String, String> shortMarginInfo;

    protected boolean marginDialogPending = false;

    protected boolean stockStatusPending = false;

    protected String[] extraFields = null;

    protected boolean firstSellMode = false;

    protected boolean inputLocked = false;

    protected boolean firstSellSelected = false;

    protected boolean firstLoad = false;

    protected boolean pendingStockInput;

    protected boolean queryFromInput;

    protected boolean secondaryChecked;

    protected boolean alertShown;

    protected int selectedIndex;

    protected boolean marginQuerying;

    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;

    protected RadioGroup.OnCheckedChangeListener buySellListener;

    private View.OnClickListener clickListener;

    @Override
    protected void onBackground() {
        // This reduces to "pendingStockInput or no stockItem loaded yet". A loaded stock with no
        // pending input skips the query.
        if (this.pendingStockInput || (!this.pendingStockInput && stockItem == null)) {
            EditText editText = this.stockCodeInput;

            // Only codes of 1 to 6 characters are checked and queried. Longer or empty text goes
            // straight to hiding the keyboard.
            if (editText != null && editText.getText().toString().length() <= 6 && this.stockCodeInput.getText().toString().length() >= 1) {

                IFunction function = (IFunction) activity;

                boolean verifyToken = function.verifyToken(this.stockCodeInput.getText().toString().trim(), properties.getProperty("KEY_IN_RULE4"), properties.getProperty("INPUT_RULE4"));

                if (verifyToken) {
                    this.queryFromInput = true;

                    queryStock(this.stockCodeInput.getText().toString());
                    // The flag is cleared only after a query was sent. A rejected code keeps it
                    // set, so the next background event retries.
                    this.pendingStockInput = false;
                } else {
                    EditText editText2 = this.stockCodeInput;
                    editText2.setTextColor(SkinUtility.getSkinColor(ColorKeys.invalidInputColor));
                    this.errorLayout.setVisibility(View.VISIBLE);
                    // The early return leaves the keyboard open, so the user can correct the code
                    // shown in the invalid colour.
                    return;
                }
            }
        }
        EditText editText3 = this.stockCodeInput;
        if (editText3 != null) {
            ConfigLoader.hideKeyboard(activity);
        }
    }

    protected void applyOrderFields(TradeInfo order) {
        String[] strArr = this.extraFields;
        if (strArr != null) {
            // Index i is written to ExtraField(i + 1). Entries beyond the tenth are ignored, and a
            // null array leaves the order untouched.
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

    protected void showMarginAllocation() {
        // For order category 2, opening the dialog consumes the pending margin-dialog request.
        if (this.tpParameters.getOrderCategory() == 2) {
            this.marginDialogPending = false;
        }
        // marginInfo must already be loaded. Its "HTML" entry is the dialog body.
        String str = this.marginInfo.get("HTML");
        DratetoWebView webView = new DratetoWebView(this.activity);
        webView.initSettings();
        webView.loadDataWithBaseURL("about:blank", wrapHtml(
            loadAccountsCss(), str), "text/html", "utf-8", null);
        new android.app.AlertDialog.Builder(this.activity).setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(webView).setPositiveButton("\u95dc\u3000\u9589", null).show();
    }

    @Override
    public void onIncrement() {
        if (stockItem == null) return;

        String tag1 = quantityInput.getText().toString();

        if (TextUtils.isEmpty(tag1)) {
            return;
        }

        String volumeInput = "";

        // A limit-up price of "0" means no price step is possible, so the price is forced to "0".
        if (stockItem.limitUpPrice.equals("0")) {
            quantityInput.setText("0");
            return;
        }

        // Label prices are turned into numbers before stepping: "平盤" steps from the reference
        // price and "跌停" from the limit-down price.
        if (tag1.contains("平盤")) {
            volumeInput = stockItem.referencePrice;
        } else if (tag1.contains("跌停")) {
            volumeInput = stockItem.limitDownPrice;
        } else {
            volumeInput = tag1;
        }

        if (isInputValid()) {
            // priceStepDirection 1 steps up and 2 steps down. correctPriceToLimit receives the
            // matching true/false flag.
            priceStepDirection = 1;

            quantityInput.setText(this.correctPriceToLimit(volumeInput, true));
            this.quantityInput.setTextColor(-1);
            // After a manual step, the price is a plain number again. The tag returns to "M1", the
            // colour to -1 (opaque white), and the spinner to its first entry.
            this.quantityInput.setTag("M1");

            this.priceSpinner.setSelection(0);
        }
    }

    @Override
    public void onItemUpdate(STKItem item) {
        // The update is merged into the existing stockItem rather than replacing it. UI refresh is
        // then posted to uiHandler as message 0.
        StockItemUtility.merge(stockItem, item);
        applyQuoteRows(stockItem.quoteRows);
        uiHandler.sendEmptyMessage(0);
    }

    protected void setBuySellState(String str) {
        RadioButton radioButton = (RadioButton) contentView.findViewById(ViewIds.s_rb_buy);
        RadioButton radioButton2 = (RadioButton) contentView.findViewById(ViewIds.s_rb_sell);
        if (str.equals("1")) {
            radioButton.setChecked(true);
            radioButton2.setChecked(false);
            contentView.setBackgroundColor(activity.getResources()
                    .getColor(BaseTrade.pageBackgroundBuy));
        } else if (str.equals("2")) {
            radioButton.setChecked(false);
            radioButton2.setChecked(true);
            contentView.setBackgroundColor(activity.getResources()
                    .getColor(BaseTrade.pageBackgroundSell));
        } else {
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS))
                    .setOnCheckedChangeListener(null);
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioGroup) contentView.findViewById(ViewIds.SO_SRG_BS))
                    .setOnCheckedChangeListener(this.buySellListener);
            contentView.setBackgroundColor(activity.getResources()
                    .getColor(BaseTrade.pageBackgroundNone));
        }
    }

    protected void showHtmlInfoDialog(boolean z) {
        AlertDialog.Builder builder;
        if (this.tpParameters.getOrderCategory() == 2) {
            this.marginDialogPending = false;
        }
        // z selects the short-margin table. Otherwise the regular margin table is used.
        String str = !z ? this.marginInfo.get("HTML") : this.shortMarginInfo.get("HTML");
        WebView webView = new DratetoWebView(activity);
        String head = loadAccountsCss();
        webView.loadDataWithBaseURL("about:blank", wrapHtml(head, str), "text/html", "utf-8", null);
        builder = new AlertDialog.Builder(activity);

        builder.setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(webView).setPositiveButton("\u95dc\u3000\u9589", null).show();
    }

    protected void resetVolume() {
        if (tradeMode) {
            setDefaultVolume();
        } else {
            ((EditText) contentView.findViewById(ViewIds.ET_VOL)).setText("1");
        }
    }

    protected void restorePriceAndVolume() {
        // The price text goes into quantityInput and the volume text into priceInput. The tag is
        // chosen from the label in the price text: "#9", "#1" or "#5".
        this.quantityInput.setText(this.pendingPriceText);
        if (this.pendingPriceText.contains("漲停")) {
            this.quantityInput.setTextColor(-65536);
            this.quantityInput.setTag("#9");
        } else if (this.pendingPriceText.contains("跌停")) {
            this.quantityInput.setTag("#1");
            this.quantityInput.setTextColor(-16751104);
        } else if (this.pendingPriceText.contains("平盤")) {
            this.quantityInput.setTag("#5");
            this.quantityInput.setTextColor(-1);
        }
        this.priceInput.setText(this.pendingVolumeText);
        EditText editText = this.priceInput;
        editText.setSelection(editText.getText().length());
        // Both pending values are cleared, so the texts are restored only once.
        this.pendingPriceText = "";
        this.pendingVolumeText = "";
    }

    @Override
    public void onDecrement() {
        if (stockItem == null) {
            return;
        }
        String tag1 = quantityInput.getText().toString();

        if (TextUtils.isEmpty(tag1)) return;

        String volumeInput = "";
        // This mirrors onIncrement. A limit-down price of "0" forces "0", and "漲停" steps from the
        // limit-up price.
        if (stockItem.limitDownPrice.equals("0")) {
            quantityInput.setText("0");
            return;
        }

        if (tag1.contains("平盤")) {
            volumeInput = stockItem.referencePrice;
        } else if (tag1.contains("漲停")) {
            volumeInput = stockItem.limitUpPrice;
        } else {
            volumeInput = tag1;
        }
        if (isInputValid()) {
            priceStepDirection = 2;
            quantityInput.setText(correctPriceToLimit(volumeInput, false));
            quantityInput.setTextColor(-1);
            quantityInput.setTag("M1");

            priceSpinner.setSelection(0);
        }
    }

    protected void showStockStatusDialog() {
        // The pending flag is consumed, so each status notice is shown at most once.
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

    protected void refreshFirstSellVisibility() {
        // With option 0 in trade mode, the first-sell row is hidden and buy/sell starts
        // unselected. Otherwise the account's default side is applied.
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

    protected void showAlertMessage() {
        // The dialog appears only when both TITLE and MESSAGE are non-empty. MESSAGE is rendered
        // as HTML.
        if (this.alertMessageTable != null && !TextUtils.isEmpty(this.alertMessageTable.get("TITLE")) && !TextUtils.isEmpty(this.alertMessageTable.get("MESSAGE"))) {
            DialogHelper.showTitledMessage(this.getActivity(), this.alertMessageTable.get("TITLE"), Html.fromHtml(this.alertMessageTable.get("MESSAGE")));
        }
    }

    /**
     * 設定下單數量預設值。
     */
    protected void setDefaultVolume() {
        // Option 9 supplies a group-specific default volume in trade mode. Otherwise the default
        // is "1". The cursor is then moved to the end.
        if (tradeMode && userGroup.hasOption(9)) {
            priceInput.setText(userGroup.getDefaultVolume());
        } else {
            priceInput.setText("1");
        }
        EditText editText = priceInput;
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onVolumeAdd() {
        priceInput = (EditText) contentView.findViewById(ViewIds.ET_VOL);
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                // Non-numeric text makes parseInt throw, so the field is expected to hold digits
                // only. Values below 1 reset to 1. Otherwise the value goes up by one, e.g. "4"
                // becomes "5".
                int quantity = Integer.parseInt(priceInput.getText().toString());

                if (quantity < 1) {
                    priceInput.setText("1");
                } else {
                    quantity = quantity + 1;
                    priceInput.setText(String.valueOf(quantity));
                }
            }
        }
    }

    /**
     * 查詢融資券資料
     */
    protected void queryMarginInfo(String loanFlag, String slbFlag) {
        // marginQuerying blocks a second request while one is outstanding. It is set after sending
        // and cleared in onConnect.
        if (accountInfo.isMarginQueryDisabled() || stockItem == null || this.marginQuerying) {
            return;
        }
        sendProgressMessage("取得融資券資料中...");

        UserInfo user = userInfoProvider.getUserInfo();
        String orderFlag;
        // orderFlag is "1" only in trade mode with a special-order group. In every other case it
        // is "0".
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

        this.telegramSerial = PublishTelegram.getInstance().queryStockWithSource(
            "p",
            "TP_SERVER",
            accountInfo.getServerTag(),
            query,
            this);
        this.marginQuerying = true;
    }

    protected void submitIfValid() {
        String stockCode = stockCodeInput.getText().toString();

        // An empty code does nothing. A valid code reuses the search button's click path, so both
        // entry points behave the same.
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        if (stockCode.length() < 1) {
            return;
        }

        IFunction function = (IFunction) activity;
        boolean verifyToken = function.verifyToken(stockCodeInput.getText().toString().trim(), properties.getProperty("KEY_IN_RULE4"), properties.getProperty("INPUT_RULE4"));
        if (verifyToken) {
            stockSearchButton.performClick();
        } else {
            stockCodeInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.invalidInputColor));
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnect() {
        // On a server timeout the confirm state and the margin-query guard are reset, so the user
        // can retry.
        resetConfirmState();
        this.marginQuerying = false;
        dismissProgress();
        showToast("伺服器回應逾時,請重新確認您設定的股票。");
    }

    @Override
    public void onVolumeDec() {
        priceInput = (EditText) contentView.findViewById(ViewIds.ET_VOL);
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                int quantity = Integer.parseInt(priceInput.getText().toString());
                // The volume never goes below 1, e.g. "1" stays "1" and "3" becomes "2".
                if (quantity <= 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(quantity - 1));
                }
            }
        }
    }

    protected void sendStockQuery() {
        if (stockItem == null) {
            return;
        }

        String query = OrderRequestBuilder.buildStockQuery(
            userInfoProvider.getUserInfo(), tradeInfo, AppSettings
                .buildGroupKey(), AppConfig
                .appCode, ConfigLoader.getUuid(), tradeSource);
        // telegramSerial is overwritten with this query's serial.
        this.telegramSerial = PublishTelegram.getInstance().queryStockWithSource(
            "p",
            "TP_SERVER",
            accountInfo.getServerTag(),
            query,
            this);
    }

    protected void onFormReset() {
    }

    protected void refreshPriceDisplay() {
        if (stockItem != null) {
            bindStockItem(true);
            updateUnitLabels();

            if (!this.userGroup.isShareUnit()) {
                this.quantityInput
                    .setText(PriceFormatter.format(stockItem.marketType, this.stockItem.dealPrice));
            } else {
                this.quantityInput
                    .setText(PriceFormatter.format(stockItem.marketType, this.stockItem.dealPrice));
            }

            if (!tradeMode || !this.userGroup.hasOption(1)) {
                // "" and "0" both count as no price. The fallback order is dealPrice, then
                // referencePrice, then an empty formatted value.
                if ((stockItem.dealPrice != null && !stockItem.dealPrice.equals("")) && !stockItem.dealPrice.equals("0")) {
                    this.quantityInput.setText(PriceFormatter.format(stockItem.marketType, this.stockItem.dealPrice));
                } else if ((stockItem.referencePrice != null && !stockItem.referencePrice.equals("")) && !stockItem.referencePrice.equals("0")) {
                    this.quantityInput.setText(PriceFormatter.format(stockItem.marketType, this.stockItem.referencePrice));
                } else {
                    this.quantityInput.setText(PriceFormatter.format(stockItem.marketType, ""));
                }
            } else if (stockItem != null) {
                // The trade-mode default price is used only when option 1 is set for the user
                // group. tradeUtility chooses it from deal, bid, ask and reference prices.
                String v1 = tradeUtility.getDefaultPrice(stockItem.dealPrice, stockItem.buyPrice, stockItem.sellPrice, stockItem.referencePrice, userGroup);
                if (!this.userGroup.isShareUnit()) {
                    this.quantityInput
                        .setText(PriceFormatter.format(stockItem.marketType, v1));
                } else {
                    this.quantityInput
                        .setText(PriceFormatter.format(stockItem.marketType, v1));
                }
            } else {
                this.quantityInput.setText("");
            }
            this.quantityInput.setTag("M1");
            this.quantityInput.setTextColor(-1);
            this.priceSpinner.setSelection(0);
            // The watcher is attached only after the price text has been set above, so the
            // programmatic setText calls do not reach it.
            this.quantityInput.addTextChangedListener(this.inputWatcher);

            // Market type "06" skips this branch and keeps its price buttons in their current
            // state. Every other non-null market type gets the buttons disabled, with the spinner
            // left active.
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
            setConfirmEnabled(true);
        }
    }

    protected void onLoadingChanged(boolean z) {
    }

    protected void showPriceDeviation(View v, TradeInfo tradeInfo, STKItem stockItem) {
        String deviationText = "";
        // With no usable current price ("", "--" or "0"), a relative deviation cannot be computed.
        // The NEED_CHECK_INTRUST_PRICE text is shown instead.
        if (TextUtils.isEmpty(stockItem.dealPrice) || stockItem.dealPrice.equals("--") || stockItem.dealPrice.equals("0")) {
            deviationText = ACCInfo.getString("NEED_CHECK_INTRUST_PRICE");
            ((TextView) v.findViewById(ViewIds.deal_price)).setText(deviationText);

        } else {

            /**
             * 委託價
             */
            String q = tradeInfo.getPrice();

            if (isMarketPriceType(q)) {
                // The market-price tags "#3", "#5" and "M" carry no number to compare against, so
                // no deviation is shown for them. Other market tags are mapped to a numeric price
                // first.
                if (q.equals("#3") || q.equals("#5") || q.equals("M")) {
                    return;
                }
                q = mapTagToPrice(q);
            }

            /**
             * 現價
             */
            String p1 = stockItem.dealPrice;

            try {
                // Worked example: dealPrice "100" and order price "103" give |100 - 103| = 3, then
                // 3 / 100 = 0.03 at two decimals, then 0.03 * 100 = 3 after rounding down. 3 > 2,
                // so the current price row is shown. An order price of "102" gives 2, which is not
                // above 2, so the row is hidden.
                BigDecimal subtract = new BigDecimal(NumberUtil.divide(String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(p1, q)))), p1, 2));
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

    protected void initFirstSellCheckBox() {
        this.firstSellCheckBox = (DratetoCheckBox) contentView.findViewById(ViewIds.CKB_FirstSell);
        this.firstSellCheckBox.setStyle(2);
        TextView textView = this.firstSellCheckBox;
        if (textView != null) {
            textView.setText(ACCInfo.getString("STOCK_ORDER_FIRST_SELL"));

            this.firstSellCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean z) {
                    StockOrderForm.this.firstSellSelected = z;
                    StockOrderForm.this.firstSellMode = z;
                    // First-sell and the secondary box are mutually exclusive. Checking this one
                    // unchecks the other and its flag.
                    if (z) {
                        CompoundButton compoundButton = StockOrderForm.this.secondaryCheckBox;
                        if (compoundButton != null) {
                            compoundButton.setChecked(false);
                            StockOrderForm.this.secondaryChecked = false;
                        }
                    }

                    // The margin lookup applies only to order category 1 with credit type 3. The
                    // first visible check queries with flags "0", "3". Once shortMarginInfo is
                    // cached, later checks only post message 8 to uiHandler.
                    if (StockOrderForm.this.tpParameters.getOrderCategory() == 1 && StockOrderForm.this.tpParameters.getCreditType() == 3) {
                        if (buttonView.isShown() && z) {
                            if (StockOrderForm.this.shortMarginInfo == null) {
                                StockOrderForm.this.queryMarginInfo("0", "3");
                            } else {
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

    @Override
    public void onSpinnerReset() {
        // This restores the spinner's alternate background and header colour, and hides the
        // keyboard.
        this.priceSpinner.setBackground(activity.getResources().getDrawable(
            OrderDrawableIds.order_get_price_spinner_selector2,
            null));

        this.spinnerHeaderAdapter.updateHeaderTextColor(true);
        ConfigLoader.hideKeyboard(activity);
    }

    protected void showPriceWarning(View v, TradeInfo tradeInfo, STKItem stockItem) {
        String deviationText = "";
        // Unlike showPriceDeviation, this method does not return here. It goes on to the deviation
        // calculation with the same dealPrice.
        if (TextUtils.isEmpty(stockItem.dealPrice) || stockItem.dealPrice.equals("--") || stockItem.dealPrice.equals("0")) {
            deviationText = ACCInfo.getString("NEED_CHECK_INTRUST_PRICE");

            v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);

            ((TextView) v.findViewById(ViewIds.deal_price)).setText(deviationText);

        }

        /**
         * 委託價
         */
        String q = tradeInfo.getPrice();

        if (isMarketPriceType(q)) {
            if (q.equals("#3") || q.equals("#5") || q.equals("M")) {
                return;
            }
            q = mapTagToPrice(q);
        }

        /**
         * 現價
         */
        String p1 = stockItem.dealPrice;

        try {
            // This is the same deviation as in showPriceDeviation. For example, dealPrice "10" and
            // order price "250" give 240 / 10 = 24, which becomes 2400 after the multiply. The
            // text is then capped at "99" by the check below.
            BigDecimal subtract = new BigDecimal(NumberUtil.divide(String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(p1, q)))), p1, 2));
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
        // This posts to the UI thread, so it may be called from network callbacks.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A message containing "@@" is styled by applyLoanStyle instead of being shown as
                // plain text.
                if (!TextUtils.isEmpty(messageAndValue) && messageAndValue.contains("@@")) {
                    StockOrderForm.this.applyLoanStyle();
                } else {
                    TextView textView = (TextView) StockOrderForm.this.contentView.findViewById(ViewIds.TV_Loan);
                    // A null or blank message hides the view and clears its text and click
                    // listener.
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
}
