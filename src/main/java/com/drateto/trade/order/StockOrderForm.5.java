package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.StatusListener;
import app.pricedetail.PriceDetailAdapter;
import app.resource.LayoutResources;
import app.resource.ViewIds;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.widget.DratetoCheckBox;
import common.NetworkUtils;
import storage.PreferenceStore;
import quote.QuoteHelper;
import toast.DialogUtil;
import tools.ByteConverter;
import tools.DebugConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Hashtable;

public class StockOrderForm extends BaseTrade implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {

    protected StockEditText stockCodeInput;

    protected boolean canOrder = false;

    protected int orderMode;

    protected QuoteHelper limitChecker;

    protected View.OnClickListener loanClickListener;

    protected String[] accountNames2;
    protected boolean costVisible;
    protected String costText;

    protected boolean autoRefresh = false;

    protected LinearLayout errorLayout;
    protected boolean bearishStopped;
    protected boolean orderSubmitted;
    protected boolean priceChanged;
    protected boolean quickOrderMode;

    /**
     * 變動欄位名稱
     */
    protected TextView unitLabel;
    protected TextView limitLabel;

    protected DratetoCheckBox confirmCheckBox;

    public boolean checkOrderLimit = false;

    protected boolean oddLotEnabled = false;
    protected boolean firstSellFlag = false;

    protected boolean isValidTickPrice(String price) {
        // With no stock selected, or an empty price, the price counts as valid. Both checks must
        // come before any parsing.
        if (this.stockItem == null) return true;

        if (TextUtils.isEmpty(price)) return true;

        if (!this.validatePrice(price)) return false;

        if (price.indexOf("-") > -1) return false;

        // These tag words bypass the tick check. The "-" check comes before them.
        if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")) return true;

        TickInfo tickInfo;

        // Prices above 99999 are rejected before the tick table is consulted.
        if (Float.parseFloat(price) > 99999) return false;

        tickInfo = TickInfoUtil.getInstance().findTickInfo(this.stockItem.marketId, this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType, price, true);

        // If no tick entry fits the price, tickType 2 uses the secondary table. Every other value
        // uses the default one.
        if (tickInfo == null) {
            if (this.tickType == 1) {
                tickInfo = TickInfoUtil.getInstance().getDefaultTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType);
            } else if (this.tickType == 2) {
                tickInfo = TickInfoUtil.getInstance().getSecondaryTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType);
            } else {
                tickInfo = TickInfoUtil.getInstance().getDefaultTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.stockType);
            }
        }

        BigDecimal bda1 = new BigDecimal(price);
        BigDecimal bda2 = new BigDecimal(tickInfo.tick);
        // Price must be a whole multiple of the tick. For 10.50 with tick 0.05 the remainder is
        // zero, so the regex matches. For 10.52 the remainder is 0.02, which fails. Stripping
        // trailing zeros turns "0.00" into "0", and the regex accepts either form.
        String remainder = bda1.remainder(bda2).stripTrailingZeros().toString();
        // 價格需為跳動單位的整數倍
        return remainder.matches("^[0]+(\\.[0]+)?$");
    }

    protected void updateUnitLimitText() {
        this.unitLabel.setText("單位:股");
        // The upper limit is one less than a full unit. unitShares 1000 shows "上限999".
        String unitLimitMsg = "上限" + (Integer.parseInt(this.stockItem.unitShares) - 1);
        this.limitLabel.setText(unitLimitMsg);

        // The default quantity is set only when offsetData is null, so an offset-supplied quantity
        // is kept.
        if (orderSafetyEnabled && offsetData == null) {
            this.quantityInput.setText(this.orderSafety.getDefaultQuantity());
        } else if (offsetData == null) {
            this.quantityInput.setText("1");
        }
    }

    @Override
    public void releaseTick() {
        super.releaseTick();

        PublishTelegram pm = PublishTelegram.getInstance();

        // The "P" subscription is dropped after the base class releases its ticks.
        pm.unsubscribe("P");
    }

    protected boolean checkOrderLimits(String price, String quantity) {
        if (!orderSafetyEnabled || this.orderSafety == null) return true;

        // The quantity is in shares and is converted to units. 3000 shares with unitShares 1000
        // gives 3, which is then compared with the item-15 limit.
        float tmpVol = new BigDecimal(quantity).divide(new BigDecimal(this.stockItem.unitShares)).floatValue();

        if (this.orderSafety.isUnitCheckEnabled() && orderSafetyEnabled && this.orderSafety.hasItem(15)) {
            String unit_restriction_amount = this.orderSafety.getItem(15, "0");
            // "0" in item 15 means no unit limit.
            if (!unit_restriction_amount.equals("0")
                    && (tmpVol > Integer.parseInt(unit_restriction_amount))) {
                String message = ACCInfo.formatMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", unit_restriction_amount);
                this.showToast(message);
                return false;
            }
        }

        if (this.orderSafety.hasItem(16)) {
            boolean tmpTagState = isTagValid(this.priceInput);

            // When the price field holds a tag and isNoPriceLimit() holds, the amount limit is not
            // checked at all.
            if (tmpTagState) {
                if (isNoPriceLimit()) {
                    return true;
                }
            }

            String amount_restriction_amount = this.orderSafety.getItem(16, "0");
            if (!amount_restriction_amount.equals("0")) {
                String tmpPriceOrTag = "";
                String tmpPrice = "";

                if (tmpTagState) {
                    // A tag is mapped to a numeric price before the amount is multiplied.
                    tmpPrice = this.mapTagToPriceSafe(price);
                    tmpPriceOrTag = tmpPrice;
                } else {
                    tmpPrice = price;
                    tmpPriceOrTag = tmpPrice;
                }

                //預估金額
                float estimateAmt = Float.parseFloat(NumberUtil.multiply(tmpPriceOrTag, quantity));
                //風控定義的金額限制
                float safeAmt = Float.parseFloat(NumberUtil.multiply(amount_restriction_amount, "10000"));

                if (estimateAmt > safeAmt) {
                    String message = ACCInfo.formatMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", amount_restriction_amount);
                    this.showToast(message);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 綁定 TV_Loan 的點擊事件
     */
    protected void bindLoanLink(final Hashtable<String, String> props, final boolean isCreditStock) {
        // No click handler is bound when the HTML entry is missing or empty.
        if (props.get("HTML") == null || props.get("HTML").equals("")) return;

        TextView tv_Loan = (TextView) this.contentView.findViewById(ViewIds.TV_Loan);
        tv_Loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when the cost is visible and the login type is 2.
                if (costVisible && accountInfo.getLoginType() == 2) {
                    return;
                }
                showHtmlInfoDialog(isCreditStock);
            }
        });
    }

    private String firstLink;
    private String pendingMessage;

    @Override
    public void onVisibilityChanged(boolean isDisplay) {

        // Nothing is submitted while the error layout is visible.
        if (this.errorLayout.getVisibility() == View.VISIBLE) return;

        if (isDisplay) this.submitIfValid();
    }

    /**
     * Unlike isValidTickPrice, an empty price is invalid here.
     */
    protected boolean isInputValid() {
        String validateString = this.priceInput.getText().toString();

        if (validateString.equals("")) return false;

        return this.validatePrice(validateString);
    }

    /**
     * 是否顯示盤後提示
     *
     * @param isShow
     */
    protected void showAfterOrderAlert(View view, boolean isShow) {
        if (isShow) {
            String after_order_time = ACCInfo.getMessage("AFTER_ORDER_ALERT");
            view.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.after_order_time)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.after_order_time)).setText(after_order_time);
        } else {
            view.findViewById(ViewIds.line2).setVisibility(View.GONE);
            ((TextView) view.findViewById(ViewIds.after_order_time)).setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onPriceClick() {
        if (this.stockItem == null || this.processing) {
            if (this.stockItem == null) {
                this.showToast("請輸入股票代碼");
            } else {
                this.showToast(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            }

            return;
        }

        // processing blocks a second tap while an order is being prepared. Every early return
        // below clears it again.
        this.processing = true;

        if (!this.canStartOrder()) {
            this.processing = false;
            return;
        }

        if (!validateOrder(true)) {
            this.processing = false;
            return;
        }

        // Built only after validation passes. Every later step reads tradeInfo.
        tradeInfo = buildTradeInfo(contentView);

        this.confirmView = LayoutInflater.from(this.activity).inflate(LayoutResources.accounts_check, null, false);

        boolean isBuyOrder = tradeInfo.getSide().trim().equals("B");

        if (isBuyOrder) {
            this.confirmView.setBackgroundColor(TradeUtility.getBuyBackgroundColor());
        } else {
            this.confirmView.setBackgroundColor(TradeUtility.getSellBackgroundColor());
        }

        ((TextView) this.confirmView.findViewById(ViewIds.TV_Data)).setTextColor(Color.BLACK);

        // Without odd-lot support, the TV_Data4 row is hidden.
        if (oddLotEnabled) {
            sendStockQuery();
        } else {
            this.confirmView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
        }

        // This must follow buildTradeInfo, since it checks the lot quantity taken from tradeInfo.
        if (checkOrderLimit) { // 下單數量判斷,不大於可沖銷量
            if (!(this.checkLotQuantity(tradeInfo.getLotQuantity()))) {
                this.processing = false;
                return;
            }
        }

        StringBuilder sb = new StringBuilder();
        // The flags are parsed as a decimal long. Empty or unparsable input gives 0, so no flag
        // bit is set.
        long specialTradeInfo = 0;
        try {
            if (!TextUtils.isEmpty(this.stockItem.specialTradeFlags)) {
                specialTradeInfo = Long.parseLong(this.stockItem.specialTradeFlags);
            }
        } catch (NumberFormatException e) {
            specialTradeInfo = 0;
        }

        String dataName = tradeInfo.getStockName();
        if (this.stockItem != null && this.tpParameters.isNameSuffixEnabled()) {
            boolean hasNameSwitch = (specialTradeInfo & 0x80) > 0;
            if (hasNameSwitch) {
                dataName = tradeInfo.getStockName().concat(" ").concat(tpParameters.getNameSuffix());
            }
        }

        // The currency suffix and the later foreign-currency notice need bit 0x400 plus a
        // non-empty currency code and name.
        boolean hasTickSwitch = this.stockItem != null && (specialTradeInfo & 0x400) > 0;
        boolean hasCurrency = hasTickSwitch && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName);
        String currencyText = hasCurrency ? "(" + stockItem.currencyName + ")" : "";
        prepareConfirmView(this.confirmView);
        sb.append("商品：").append(dataName).append('\n');
        sb.append("委託：").append(tradeInfo.getOrderType()).append('\n');
        sb.append("數量：").append(tradeInfo.getShareQuantity()).append("股").append("\n");
        if (tradeInfo.getSide().trim().equals("B")) {
            sb.append("買價：").append(tradeInfo.getPriceText()).append(currencyText);
        } else {
            sb.append("賣價：").append(tradeInfo.getPriceText()).append(currencyText);
        }

        if (tpParameters.isPriceDeviationEnabled()) {
            showPriceDeviation(this.confirmView, tradeInfo, this.stockItem);
        }

        if (tpParameters.isPriceWarningEnabled()) {
            showPriceWarning(this.confirmView, tradeInfo, this.stockItem);
        }

        updateAfterOddLotState();

        SpannableStringBuilder strBuilder = formatConfirmText(sb.toString());
        ((TextView) this.confirmView.findViewById(ViewIds.TV_Data)).setText(strBuilder);

        boolean isETFLimit = isEtfLimitProduct();
        // For these three tags, TV_Data2 is hidden in the non-limit branch.
        boolean isPriceLimit = tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9");

        boolean isEmergingOrNaturalPerson = NetworkUtils.isNonLimitStock(stockItem.stockType);

        if (isETFLimit) {
            //ETF限價
            this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
            String basePrice = stockItem.referencePrice;

            if (!TextUtils.isEmpty(basePrice)) {
                if (isBuyOrder) {
                    // 買進價高於參考價的 1.3 倍
                    if (Double.valueOf(basePrice) * (1.3) < Double.valueOf(mapTagToPrice(tradeInfo.getPrice()))) {
                        TextView tv = (TextView) this.confirmView.findViewById(ViewIds.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String orderPrice;
                        if (tradeInfo.getPrice().startsWith("#")) {
                            orderPrice = mapTagToPrice(tradeInfo.getPrice());
                        } else {
                            orderPrice = tradeInfo.getPrice();
                        }
                        // The ratio keeps 4 decimals. The percent format shows at least 2 fraction
                        // digits, so (13.5 − 10) / 10 = 0.35 displays as 35.00%.
                        String ratio = NumberUtil.divide(PriceCalculator.calculate("-", orderPrice, basePrice), basePrice, 4);

                        NumberFormat percentFormat = NumberFormat.getPercentInstance();
                        percentFormat.setMinimumFractionDigits(2);

                        // An empty ratio is shown as 0%.
                        double x1 = Double.parseDouble(!TextUtils.isEmpty(ratio) ? ratio : "0");
                        tv.setText(Message.getInstance().format(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", basePrice, percentFormat.format(x1)));
                    }

                } else {

                    // 賣出價低於參考價的 0.7 倍
                    if (Double.valueOf(basePrice) * (0.7) > Double.valueOf(mapTagToPrice(tradeInfo.getPrice()))) {
                        TextView tv = (TextView) this.confirmView.findViewById(ViewIds.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String orderPrice;
                        if (tradeInfo.getPrice().startsWith("#")) {
                            orderPrice = mapTagToPrice(tradeInfo.getPrice());
                        } else {
                            orderPrice = tradeInfo.getPrice();
                        }
                        String ratio = NumberUtil.divide(PriceCalculator.calculate("-", basePrice, orderPrice), basePrice, 4);
                        NumberFormat percentFormat = NumberFormat.getPercentInstance();
                        percentFormat.setMinimumFractionDigits(2);
                        double x1 = Double.parseDouble(!TextUtils.isEmpty(ratio) ? ratio : "0");
                        tv.setText(Message.getInstance().format(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", basePrice, percentFormat.format(x1)));
                    }
                }
            }

            if (tpParameters.isFirst_ETF_limit && isNoPriceLimit()) {
                showCapWarning();
            }

        } else if (isNoPriceLimit() || isEmergingOrNaturalPerson) {

            if (isPriceLimit) {
                this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
            } else {
                this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
                float nonlimitBasePrice = 0;
                StringBuilder warnSb = new StringBuilder();
                Properties properties = Properties.getInstance();
                if (isEmergingOrNaturalPerson && properties.showNonLimitAlert) {

                    nonlimitBasePrice = TextUtils.isEmpty(stockItem.referencePrice) ? 0 : Float.parseFloat(stockItem.referencePrice);
                    float nonLimitValue = Float.parseFloat(tradeInfo.getPrice());

                    float nonLimitDepartFromBase = NumberUtil.divideFloat(Math.abs(nonLimitValue - nonlimitBasePrice), nonlimitBasePrice, 6);

                    // 漲跌幅的相對百分比，無條件進位到小數第2位
                    float nonLimitPercentage = NumberUtil.multiplyDecimal(new BigDecimal(nonLimitDepartFromBase), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

                    // The sign is left empty when the price equals the reference.
                    String r = "";
                    if (nonLimitValue > nonlimitBasePrice) {
                        r = "+";
                    } else if (nonLimitValue < nonlimitBasePrice) {
                        r = "-";
                    }
                    warnSb.append(ACCInfo.formatMessagePair("ORDER_NONLIMIT_WARRANT_ALERT", r, String.valueOf(nonLimitPercentage)));
                    warnSb.append("\r\n");

                }

                //新興市場下單提醒
                String emergingAlertSetting = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
                // An empty message, or one equal to the key itself, is treated as no alert text.
                if (TextUtils.isEmpty(emergingAlertSetting) || emergingAlertSetting.equals("EMERGING_STOCK_LIMIT")) {
                    emergingAlertSetting = "";
                }
                // Only market type "06" receives this text.
                if (stockItem.marketType.equals("06")) {
                    warnSb.append(emergingAlertSetting);
                }

                // TV_Data2 is already visible, but its text and colour are set only when at least
                // one warning was collected.
                if (warnSb.length() > 0) {
                    TextView tv = (TextView) this.confirmView.findViewById(ViewIds.TV_Data2);
                    tv.setTextColor(Color.RED);
                    tv.setText(warnSb.toString());
                }
            }
        } else {
            this.confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
        }

        if (this.tpParameters.isCostEstimateEnabled()) {
            // The cost estimate appears only when buy is checked and sell is not.
            if (((RadioButton) this.contentView.findViewById(ViewIds.s_rb_buy)).isChecked() && !((RadioButton) this.contentView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
                String costPriceText = "成本預估(不含費用):" + this.calcAmount() + "元";

                ((TextView) this.confirmView.findViewById(ViewIds.COST_PRICE)).setText(costPriceText);
                this.confirmView.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
            } else {
                ((TextView) this.confirmView.findViewById(ViewIds.COST_PRICE)).setText("");
                this.confirmView.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
            }
        }

        if (isBuyOrder && hasCurrency) {
            TextView tv3 = (TextView) this.confirmView.findViewById(ViewIds.TV_Data3);
            tv3.setVisibility(View.VISIBLE);
            StringBuilder foreignCurrencyWarningBuilder = new StringBuilder();

            foreignCurrencyWarningBuilder.append("--------------------").append('\n');
            foreignCurrencyWarningBuilder.append(ACCInfo.formatMessage("ORDER_FOREIGNMONEY_NITICE", stockItem.currencyName));

            SpannableStringBuilder foreignCurrencyWarningBuilderSB = new SpannableStringBuilder(foreignCurrencyWarningBuilder.toString());
            // Offset 20 matches the 20-dash separator line, which stays black. Everything from the
            // newline onward is red.
            foreignCurrencyWarningBuilderSB.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            foreignCurrencyWarningBuilderSB.setSpan(new ForegroundColorSpan(Color.RED), 20, foreignCurrencyWarningBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv3.setText(foreignCurrencyWarningBuilderSB);

        }

        showSellNowAlert();

        LinearLayout ll = (LinearLayout) this.confirmView.findViewById(ViewIds.LinearLayout02);
        ((ViewGroup) ll.getParent()).removeView(ll);
        if (TextUtils.isEmpty(this.costText)) this.confirmView.findViewById(ViewIds.W1000).setVisibility(View.GONE);
        else {
            ((TextView) this.confirmView.findViewById(ViewIds.W1000)).setText(this.costText);
            this.confirmView.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
        }

        // Orders skip verification only when signed with a valid certificate. Otherwise the
        // verifying flag lets the certification or password flow start just once. The item-14
        // check comes first, then hide-dialog mode 1, then the verify type.
        if (this.orderSafetyEnabled) {
            if (this.orderSafety.isSigned() && this.orderSafety.isCertValid()) {
                this.showConfirmDialog();
            } else {
                if (!this.verifying) {
                    this.verifying = true;
                    if (this.orderSafety != null && this.orderSafety.hasItem(14)) {
                        this.requestCertification();
                    } else {
                        if (TPParameters.getInstance().getHideDialogMode() == 1) {
                            String hideTradeDailogKey = NetworkUtils.buildKey("HideTradeDialog", AccountSession.getInstance().getAccountKey());

                            // If the hide-dialog preference exists for this account, the password
                            // stored under the TWPD key is used and the order is confirmed with no
                            // dialog.
                            if (PreferenceStore.load(this.activity, hideTradeDailogKey) != null) {
                                byte[] savedData = PreferenceStore.load(this.activity, NetworkUtils.buildKey("TWPD", AccountSession.getInstance().getAccountKey()));
                                tradeInfo.setTradePassword(ByteConverter.toText(savedData));

                                onConfirm();
                            } else {
                                showPasswordDialog();
                            }
                        } else {
                            if (TPParameters.getInstance().getVerifyType() != 0) {
                                // Verification is skipped only when a credential is saved and the
                                // saved password is non-empty.
                                if (!PriceCalculator.hasSavedCredential() || userInfo.getSavedPassword().equals("")) {
                                    showVerifyDialog();
                                } else {
                                    onConfirm();
                                }
                            } else {
                                onConfirm();
                            }
                        }
                    }
                }
            }
        } else {
            this.showConfirmDialog();
        }

        // autoRefresh is never reset here, so this toast appears once per form.
        if (!this.autoRefresh) {
            this.showToast(ACCInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            this.autoRefresh = true;
        }
    }

    protected boolean checkLotQuantity(String inputVol) {
        // A blank entry in offsetData[1] or [2] skips the check. Integer division truncates, so
        // 5500 / 1000 allows at most 5, and 6 is rejected. offsetData must be non-null with at
        // least three entries here.
        if (offsetData[1].equals("") || offsetData[2].equals("")) return true;

        int erasing = Integer.parseInt(offsetData[1]);
        int units = Integer.parseInt(offsetData[2]);
        erasing = erasing / units;
        if (Integer.parseInt(inputVol) > erasing) {
            this.showToast("下單數量不可大於可沖銷量!");
            return false;
        }

        return true;
    }

    /**
     * 現股賣出下 當日沖銷狀態提示訊息
     */
    protected void showSellNowAlert() {
        if (!tpParameters.isSellNowAlertEnabled()) return;
        if (!firstSellFlag) return;

        TextView accountNoteGroup = (TextView) this.confirmView.findViewById(ViewIds.TV_Data3);

        if (accountNoteGroup == null) return;

        if (!tpParameters.isSellNowAlertVisible()) return;

        accountNoteGroup.setVisibility(View.VISIBLE);

        StringBuilder accountAlert = new StringBuilder();

        if (!limitChecker.isCompactStyle()) accountAlert.append("--------------------").append('\n');
        // showSellNowAlert runs after the foreign-currency notice, so when both apply this text
        // replaces the notice in TV_Data3. A literal backslash-n in the message becomes a real
        // line break.
        accountAlert.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));

        SpannableStringBuilder strbulid = new SpannableStringBuilder(accountAlert.toString());
        if (limitChecker.isCompactStyle()) {
            strbulid.setSpan(new ForegroundColorSpan(Color.RED), 0, accountAlert.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // The first 20 characters are the 20-dash separator, which stays black. The rest is
            // red. If the separator length changes, this offset must change with it. In compact
            // style there is no separator, so the whole text is red.
            strbulid.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            strbulid.setSpan(new ForegroundColorSpan(Color.RED), 20, accountAlert.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        accountNoteGroup.setText(strbulid);
    }

    @Override
    public int getAccountIndexValue() {
        return 0;
    }

    protected boolean isStockCodeValid() {
        String code = this.stockCodeInput.getText().toString();
        if (!TextUtils.isEmpty(code) && code.length() >= 1) {
            if (!((IFunction) this.activity).checkInput(this.stockCodeInput.getText().toString().trim(),
                    this.messageProperties.getProperty("KEY_IN_RULE4"), this.messageProperties.getProperty("INPUT_RULE4"))) {
                return false;
            }
            return true;
        }
        return false;
    }

    protected void showHtmlDialog(AccountsObject accountsObject) {

        if (this.accountNames2 == null) return;

        try {
            // accountNames2[0] is split on the full-width colon. It needs at least four fields:
            // title, dialog title, HTML and buttons. With fewer, the exception below is logged and
            // no dialog is shown.
            String[] showHTML = accountNames2[0].split("：");
            String htmlTitle = showHTML[0];
            String htmlDialogTitle = showHTML[1];
            String htmlFile = showHTML[2];
            String htmlButtons = showHTML[3];
            String htmlBtn1 = "";
            String htmlBtn2 = "";

            if (!TextUtils.isEmpty(htmlButtons)) {
                int htmlBtnsSize = htmlButtons.split(";").length;
                String[] htmlBtnsInfo = htmlButtons.split(";");

                // Buttons are written "label,link;label,message". Only the first two entries are
                // used.
                if (htmlBtnsSize > 1) {
                    htmlBtn1 = htmlBtnsInfo[0].split(",")[0];
                    this.firstLink = htmlBtnsInfo[0].split(",")[1];
                    htmlBtn2 = htmlBtnsInfo[1].split(",")[0];
                    this.pendingMessage = htmlBtnsInfo[1].split(",")[1];
                } else {
                    htmlBtn1 = htmlBtnsInfo[0].split(",")[0];
                    this.firstLink = htmlBtnsInfo[0].split(",")[1];
                }
            }

            //show webview
            WebView webView = new WebView(this.activity);
            webView.loadData(htmlFile, "text/html", "UTF-8");

            if (TextUtils.isEmpty(htmlBtn2)) {
                DialogUtil.buildDialog(this.activity, htmlDialogTitle, webView, htmlBtn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, false).show();
            } else {
                DialogUtil.buildTwoButtonDialog(this.activity, htmlDialogTitle, webView, htmlBtn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, htmlBtn2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, false).show();
            }
        } catch (Exception e) {
            DebugConfig.log("SOTradeV2::showDLGHTML DLGHTML = " + this.accountNames2);
            e.printStackTrace();
        }
    }

    @Override
    protected View createTitleView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.actionbar_trade_order_v2, container, false);
    }

    @Override
    protected void initPriceList() {
        priceRecycler = (RecyclerView) contentView.findViewById(ViewIds.PriceView);

        // The list itself never scrolls vertically. The row count is capped by priceRowLimit.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        priceRecycler.setLayoutManager(linearLayoutManager);
        this.priceAdapter = new PriceDetailAdapter(this.activity, this.tickData);
        this.priceAdapter.setRowLimit(this.priceRowLimit);
        this.priceAdapter.setStockFlag(true);

        // With a stock loaded, its current tick rows fill the adapter. Otherwise the rows are
        // reset.
        if (this.stockItem != null) {
            this.priceAdapter.setStkItem(this.stockItem);
            this.onTickList(this.stockItem.tickRows);
        } else {
            this.priceAdapter.resetRows();
        }

        this.priceRecycler.setAdapter(this.priceAdapter);
    }

}
