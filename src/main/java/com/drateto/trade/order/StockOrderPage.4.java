package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;

import app.net.StatusListener;
import app.resource.ColorResources;
import app.resource.LayoutResources;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.ui.DialogHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

/**
 * 個股下單頁面
 */
public class StockOrderPage extends BaseTrade implements StatusListener,
        OrderWidgetListener {

    protected TextView priceText;

    protected TextView commentText;

    protected ImageView IV_Icon;

    protected CustomGetPriceSpinner sp_stock_price;

    protected Hashtable<String, String> hashtableNoticeCode;

    protected boolean fixedUnitMode = false;

    protected String etfLimitCount;

    protected StockEditText ET_Code;

    protected RadioGroup srg_type;

    protected DratetoCheckBox CB_Confirm;

    protected TextView tvErrorMsg;

    protected Hashtable<String, String> costParametersHashtablee;

    protected Hashtable<String, String> responseParameters;

    protected boolean isAsk = false;

    protected boolean needRefresh = false;

    protected String[] favoriteList = null;

    protected boolean requestWarnList = false;

    public boolean readOnly = false;

    final int pageMode;

    protected boolean acceptAgree;

    protected boolean financingAvailable;

    protected boolean shortAvailable;

    protected boolean noIntraday;

    @SuppressLint("HandlerLeak")
    protected Handler order_handler;

    protected boolean busy;

    /**
     * 根據委託類型選擇顯示或隱藏交易類型選項
     */
    protected void setTradeTypeVisibility(boolean isVisible) {
        LinearLayout ll_tradeType = mainView.findViewById(ViewIds.so_layout_trade);
        LinearLayout ll_condition = mainView.findViewById(ViewIds.layout_condition);
        RadioButton rbAfter = mainView.findViewById(ViewIds.RB_After);
        RadioButton rbZeroBuy = mainView.findViewById(ViewIds.RB_Share);
        RadioButton rbOdd = mainView.findViewById(ViewIds.RB_Intraday_Odd_lot);
        if (isVisible) {
            // When odd-lot is selected, or intraday odd-lot on a noIntraday account, the trade
            // type and condition rows are hidden. The price-type group is dimmed to alpha 50 of
            // 255 and its second button to a nearly transparent white.
            if (rbZeroBuy.isChecked() || (noIntraday && rbOdd.isChecked())) {
                ll_tradeType.setVisibility(View.GONE);
                ll_condition.setVisibility(View.GONE);
                ((RadioGroup) mainView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);
                ((RadioButton) mainView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
            } else {
                ll_tradeType.setVisibility(View.VISIBLE);
                ll_condition.setVisibility(View.VISIBLE);
                ((RadioGroup) mainView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);
                ((RadioButton) mainView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(
                        getResources().getColorStateList(ColorResources.segment_radio_text));
            }
            rbAfter.setVisibility(View.VISIBLE);
            rbZeroBuy.setVisibility(View.VISIBLE);
            rbZeroBuy.setText(activity.getString(StringResources.part_stock));
            if (noIntraday) {
                rbOdd.setVisibility(View.VISIBLE);
            }
        } else {
            ll_tradeType.setVisibility(View.GONE);
            rbAfter.setVisibility(View.GONE);
            rbZeroBuy.setVisibility(View.GONE);
            if (noIntraday) {
                rbOdd.setVisibility(View.GONE);
            }
            // When the options are hidden the button label is reset to the literal 零股. Showing
            // them again replaces it with the part_stock string.
            rbZeroBuy.setText("零股");
        }
    }

    /**
     * 依漲跌停範圍與價格關鍵字換算委託價格
     */
    protected String normalizePrice(String price, boolean flag) {
        if (stockItem != null && !TextUtils.isEmpty(price)) {
            // Fixed unit mode only formats the price and never snaps it to the limits.
            if (fixedUnitMode) {
                price = formatPrice(price, flag);
            } else if (!price.contains("漲停") && !price.contains("跌停") && !price.contains("定價")
                    && !price.contains("平盤")) {
                if (hasPriceLimit(stockItem)) {
                    BigDecimal upLimit = new BigDecimal(stockItem.upLimitPrice);
                    BigDecimal downLimit = new BigDecimal(stockItem.downLimitPrice);
                    // From here on the price must be a plain number, because new BigDecimal throws
                    // NumberFormatException for any other text.
                    BigDecimal value = new BigDecimal(price);
                    // In price mode 1 a price equal to the up limit is snapped to the up limit,
                    // and any price below the down limit is snapped to the down limit. For
                    // example, with limits 49.50 and 60.50, an input of 61 becomes 60.50 and 49
                    // becomes 49.50.
                    if (priceMode == 1) {
                        if (value.compareTo(upLimit) >= 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.upLimitPrice);
                        }
                        if (value.compareTo(downLimit) < 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.downLimitPrice);
                        }
                    } else if (priceMode == 2) {
                        // Price mode 2 sets the boundaries the other way round: a price strictly
                        // above the up limit is snapped, and a price equal to or below the down
                        // limit is snapped. A price equal to a limit comes back as the formatted
                        // limit in either mode.
                        if (value.compareTo(upLimit) > 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.upLimitPrice);
                        }
                        if (value.compareTo(downLimit) <= 0) {
                            return PriceFormatter.format(stockItem.marketType, stockItem.downLimitPrice);
                        }
                    }
                    price = formatPrice(price, flag);
                } else {
                    price = formatPrice(price, flag);
                }
            } else {
                // Mode 0 turns a price keyword into an empty price. Modes 1 and 2 replace 漲停 with
                // the up limit, 跌停 with the down limit, and 定價 or 平盤 with the reference price.
                if (priceMode == 0) {
                    return "";
                }
                if (priceMode == 1 || priceMode == 2) {
                    if (price.contains("漲停")) {
                        price = stockItem.upLimitPrice;
                    } else if (price.contains("跌停")) {
                        price = stockItem.downLimitPrice;
                    } else if (price.contains("定價") || price.contains("平盤")) {
                        String referencePrice = stockItem.referencePrice;
                        if (!stockItem.dealPrice.equals("0") && !stockItem.dealPrice.equals("")) {
                            price = referencePrice;
                        } else {
                            price = stockItem.referencePrice;
                        }
                    }
                }
                quantityInput.setTextColor(-1);
                quantityInput.setEnabled(true);
            }
        }
        return price;
    }

    @Override
    public void onConnect() {
        resetConfirmState();
        // Clearing busy here unblocks requestCreditQuota after the server fails to answer.
        busy = false;
        dismissProgress();
        showToast("伺服器回應逾時,請重新確認您設定的股票。");
    }

    /**
     * 當數量減少時觸發
     */
    @Override
    public void onVolumeDec() {
        priceInput = mainView.findViewById(ViewIds.ET_VOL);
        if (null == priceInput.getText()) {
            return;
        }
        // An empty quantity becomes 1. Any other value is lowered by one but never below 1, and
        // non-numeric text makes parseInt throw.
        if (priceInput.getText().toString().trim()
                .equals("")) {
            priceInput.setText("1");
        } else {
            int now = Integer.parseInt(priceInput.getText()
                    .toString());
            if (now <= 1) {
                priceInput.setText("1");
            } else {
                priceInput.setText(String.valueOf(now - 1));
            }
        }
    }

    /**
     * 顯示股票個別狀態的提醒訊息
     */
    protected void showStockStatusDialog() {
        if (needRefresh) {
            // The flag is cleared before the dialog is built, so each refresh shows the status
            // text at most once.
            needRefresh = false;
            WebView wv = new DratetoWebView(activity);
            String stateMsg = stockItem.statusText;
            wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), stateMsg), "text/html",
                    "utf-8", null);
            AlertDialog.Builder bldrFailure = new AlertDialog.Builder(activity);
            bldrFailure.setTitle("個股狀態提示").setView(wv).setPositiveButton("確定", null).show();
        }
    }

    protected boolean canSubmitPriceLimit() {
        return false;
    }

    /**
     * 顯示公告的標題與內容
     */
    protected void showNotice() {
        // The notice is shown only when both TITLE and MESSAGE are non-empty. MESSAGE is rendered
        // as HTML.
        if (null == hashtableNoticeCode || TextUtils.isEmpty(hashtableNoticeCode.get("TITLE")) ||
                TextUtils.isEmpty(hashtableNoticeCode.get("MESSAGE"))) {
            return;
        }

        DialogHelper.showTitledMessage(getActivity(),
                hashtableNoticeCode.get("TITLE"),
                Html.fromHtml(hashtableNoticeCode.get("MESSAGE")));
    }

    protected void showEtfLimitMessage2() {
        final String limit_month2_info = ACCInfo.getString("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView TV_Data3 = confirmView.findViewById(ViewIds.TV_Data2);
        TV_Data3.setTextColor(Color.RED);
        // The ETF limit text is shown only for product ID CTY, in any letter case, and only after
        // agreement has been accepted. The "[0]" in the message is replaced with etfLimitCount.
        if (accountInfo.getTPProdID().toUpperCase().equals("CTY")) {
            if (acceptAgree) {
                TV_Data3.setText(limit_month2_info.replace("[0]", etfLimitCount));
            }
        }
    }

    /**
     * 查詢融資融券資料
     */
    protected void requestCreditQuota(String type, String flag) {
        // The busy flag lets only one credit query be in flight at a time. onConnect clears it on
        // timeout so a new query can be sent.
        if (stockItem != null && !busy) {
            busy = true;
            showProgress("取得融資券資料中...");
            UserInfo info = userGroup.getCurrentUser();
            String marginFlag;
            // The margin flag is "1" only when tick settings are turned on and active.
            if (tickSettingOn && tickSetting.isActive()) {
                marginFlag = "1";
            } else {
                marginFlag = "0";
            }
            String msg = OrderRequestBuilder.buildCreditQuery(info.getUserId(), info.getAccountId(),
                    info.getCurrentAccount().getBranchCode(), info.getCurrentAccount().getAccountNo(),
                    stockItem.code, info.getCustomerId(), type, flag, AppSettings.buildGroupKey(),
                    ACCInfo.getInstance().getAccountKey(), AppConfig.clientInfo, ConfigLoader.getAppVersion(),
                    securityId, marginFlag);
            telegramId = PublishTelegram.getInstance().queryStockWithSource("p",
                    "TP_SERVER", accountInfo.getTPProdID(), msg, this);
        }
    }

    protected void onTradeTypeChanged(boolean condition) {
    }

    /**
     * 查詢融資融券的可交易額度
     */
    protected void requestMarginInfo() {
        if (stockItem == null)
            return;
        String msg = OrderRequestBuilder.buildWarnListQuery(
                userGroup.getCurrentUser(),
                tradeInfo,
                AppSettings.buildGroupKey(),
                AppConfig.clientInfo,
                ConfigLoader.getAppVersion(),
                securityId);
        telegramId = PublishTelegram.getInstance().queryStockWithSource("p",
                "TP_SERVER", accountInfo.getTPProdID(), msg, this);
    }

    /**
     * 建立委託確認畫面
     */
    protected View createAccountView(TradeInfo tradeInfo) {
        confirmView = LayoutInflater.from(activity).inflate(LayoutResources.accounts_check, null, false);
        colorByBuySell(confirmView, tradeInfo);
        TextView TV_Data1 = (TextView) confirmView.findViewById(ViewIds.TV_Data);
        TV_Data1.setTextColor(Color.BLACK);
        // The margin query is sent before the confirmation text is built. When it is not
        // requested, the fourth data row is hidden.
        if (requestWarnList) {
            requestMarginInfo();
        } else {
            confirmView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
        }
        // In read-only mode, an order volume that fails the unit limit check sets result to false
        // and returns null instead of a view, so callers must handle null.
        if (readOnly && !checkUnitLimit(tradeInfo.getVolume())) {
            this.result = false;
            return null;
        }
        StringBuilder confirmText = new StringBuilder();
        confirmText.append(buildConfirmMessage(confirmView, tradeInfo));
        if (accountInfo.isNeedShowPriceText()) {
            showCurrentPriceWarning(confirmView, tradeInfo, stockItem);
        }
        if (accountInfo.isNeedShowAlertText()) {
            showThreePercentWarning(confirmView, tradeInfo, stockItem);
        }

        String s = "0900";
        String e = "1330";
        // The odd-lot notice shows only outside fixed unit mode, with odd-lot or (noIntraday)
        // intraday odd-lot checked, and within the 0900 to 1330 window.
        if (!fixedUnitMode && (((RadioButton) mainView.findViewById(ViewIds.RB_Share)).isChecked() || (noIntraday && ((RadioButton) mainView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) && isWithinTradingWindow(s, e)) {
            showAfterOrderAlert(confirmView, true);
        } else {
            showAfterOrderAlert(confirmView, false);
        }
        if (accountInfo.isSecOption() && fixedUnitMode) {
            confirmText.append('\n').append("推薦券商：").append(tradeInfo.getRecommendBroker());
        }

        setShareValueText(confirmView, tradeInfo, confirmText.toString());
        updateLimitWarning(confirmView, tradeInfo);
        updateCostPrice(confirmView, tradeInfo);
        // The flags value is parsed as a decimal long, and an empty value counts as 0. The foreign
        // currency notice needs bit 1024 set plus both a currency name and a rate.
        long marketAttribute = !TextUtils.isEmpty(stockItem.flags) ? Long.parseLong(stockItem.flags) : 0;

        if (null != stockItem && ((marketAttribute & 1024) > 0) && !TextUtils.isEmpty(stockItem.currencyName) && !TextUtils.isEmpty(stockItem.currencyRate)) {
            showForeignMoneyNotice(confirmView, tradeInfo);
        }
        showSellAlert(confirmView);
        removeExtraLayout(confirmView);
        bindNoticeText(confirmView);

        decorateView(confirmView, tradeInfo);
        return this.confirmView;
    }

    /**
     * 更新股票商品的資訊，包含名稱、單位、價格與可選的交易類型
     */
    protected void updateStockView() {
        if (stockItem != null) {
            updateItemName();
            // GD 以台兩、台錢為單位，其餘以股為單位
            if (stockItem.productType.toUpperCase().equals("GD")) {
                // GD units are given in 台錢 and shown as 台兩 by integer division by 10. For example,
                // unitSize "100" displays "1單位=10台兩" and "(100台錢)". A unitSize of "105" would
                // still show 10.
                String s = "1單位=" + Integer.parseInt(stockItem.unitSize) / 10 + "台兩";
                priceText.setText(s);
                s = "(" + stockItem.unitSize + "台錢)";
                commentText.setText(s);
            } else {
                priceText.setText("1單位");
                String s = stockItem.unitSize + "股";
                commentText.setText(s);
            }
            if (stockItem.marketType != null && stockItem.marketType.equals("06")) {

                IV_Icon.setVisibility(View.INVISIBLE);

                // In fixed unit mode, market 06 locks the price spinner and hides the trade type
                // options. For GD the odd-lot button is also hidden.
                if (fixedUnitMode && stockItem.marketType.equals("06")) {
                    sp_stock_price.setEnabled(false);
                    sp_stock_price.setClickable(false);
                    setTradeTypeVisibility(false);
                    updateSecView();

                    if (stockItem.productType.toUpperCase().equals("GD")) {
                        mainView.findViewById(ViewIds.RB_Share).setVisibility(View.GONE);
                    } else {
                        mainView.findViewById(ViewIds.RB_Share).setVisibility(View.VISIBLE);
                    }

                } else {
                    // Outside fixed unit mode, market 06 keeps the trade types visible but
                    // disables loan repayment, ticket repayment and after-hours. For GD it also
                    // disables odd-lot.
                    setTradeTypeVisibility(true);
                    mainView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                    mainView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    mainView.findViewById(ViewIds.RB_After).setEnabled(false);
                    if (stockItem.productType.toUpperCase().equals("GD")) {
                        mainView.findViewById(ViewIds.RB_Share).setEnabled(false);
                    }
                }
            } else {
                if (fixedUnitMode) {
                    IV_Icon.setVisibility(View.INVISIBLE);
                } else if (!isQuoteOnly() && accountInfo.isSmFlag()) {
                    if (accountInfo.isOpenStockMatching()) {
                        IV_Icon.setVisibility(View.INVISIBLE);
                    } else {
                        IV_Icon.setVisibility(View.VISIBLE);
                    }
                } else {
                    IV_Icon.setVisibility(View.INVISIBLE);
                }
                setTradeTypeVisibility(true);
                mainView.findViewById(ViewIds.RB_After).setEnabled(true);
                mainView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
                mainView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);
                mainView.findViewById(ViewIds.RB_Share).setEnabled(true);
            }
            // Any type other than after-hours pre-fills the price. After-hours switches to the
            // fixed price 定價 with tag #3 and locks price entry.
            if (((RadioGroup) mainView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId() != ViewIds.RB_After) {
                quantityInput.setText(PriceFormatter.format(stockItem.marketType, stockItem.dealPrice));
                String price = "";
                // With tick settings that support mode 1, the price comes from the calculator
                // using deal, bid, ask and reference prices instead of the plain fallback.
                if (tickSettingOn && tickSetting.supports(1)) {
                    if (stockItem != null) {
                        String calculated = priceCalculator.calculate(stockItem.dealPrice, stockItem.buyPrice,
                                stockItem.sellPrice, stockItem.referencePrice, tickSetting);
                        quantityInput.setText(PriceFormatter.format(stockItem.marketType, calculated));
                    } else {
                        quantityInput.setText("");
                    }
                } else {
                    // The pre-filled price is the deal price, or else the reference price. If both
                    // are empty or "0", the field ends up formatted from "".
                    if (stockItem.dealPrice != null && !stockItem.dealPrice.equals("") && !stockItem.dealPrice.equals("0")) {
                        price = stockItem.dealPrice;
                    } else if (stockItem.referencePrice != null && !stockItem.referencePrice.equals("")
                            && !stockItem.referencePrice.equals("0")) {
                        price = stockItem.referencePrice;
                    }
                    quantityInput.setText(PriceFormatter.format(stockItem.marketType, price));
                }
                quantityInput.setTag("M1");
                quantityInput.setTextColor(-1);
                onPriceChanged();
                quantityInput.addTextChangedListener(inputWatcher);
                if (stockItem.marketType != null && !stockItem.marketType.equals("06")) {
                    sp_stock_price.setEnabled(true);
                    sp_stock_price.setClickable(true);
                }
            } else {
                priceSeekBar.reset();
                quantityInput.setText("定價");
                quantityInput.setTextColor(-1);
                quantityInput.setTag("#3");
                quantityInput.setEnabled(false);
                sp_stock_price.setEnabled(false);
                priceSeekBar.setEnable(false);
            }

            updateCurrencyLabel();
            updateBestFive();
            if (fixedUnitMode && ((RadioGroup) mainView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId() == ViewIds.RB_After) {
                // The stock code is read before refreshOrder so that the code field can be
                // refilled afterwards.
                String s = stockItem.code;
                refreshOrder();
                ET_Code.setText(s);
                ET_Code.clearFocus();
            }
            onPreviewCleared();

            if (accountInfo.isOpenStockMatching() && sp_stock_price != null) {
                // With stock matching open, special stocks get price type 1 checked and price type
                // 2 enabled. Other stocks enable price type 2 only when odd-lot or after-hours is
                // checked.
                if (isSpecialStock()) {
                    sp_stock_price.setEnabled(true);
                    if (null != mainView && null != mainView.findViewById(ViewIds.s_rb_price_type1)) {
                        ((RadioButton) mainView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
                    }
                    setPriceType2Enabled(true);
                } else {
                    sp_stock_price.setEnabled(true);
                    if (!((RadioButton) mainView.findViewById(ViewIds.RB_Share)).isChecked() && !((RadioButton) mainView.findViewById(ViewIds.RB_After)).isChecked()) {
                        setPriceType2Enabled(false);
                    } else {
                        setPriceType2Enabled(true);
                    }
                }
            }
        }
    }

    protected void onChoicesChanged(String[] types) {
    }

    protected void refreshOrPrompt() {
        // When the password step is skipped, handler message 6 is posted. Otherwise the
        // confirmation state is reset.
        if (isSkipPassword()) {
            order_handler.sendEmptyMessage(6);
        } else {
            resetConfirmState();
        }
    }

    /**
     * 委託價與現價差距超過 2% 時顯示現價
     */
    protected void showCurrentPriceWarning(View v, TradeInfo tradeInfo, STKItem stkItem) {
        if (TextUtils.isEmpty(stkItem.dealPrice) || stkItem.dealPrice.equals("--") || stkItem.dealPrice.equals("0")) {
            TextView deal = v.findViewById(ViewIds.deal_price);
            deal.setText(ACCInfo.getString("NEED_CHECK_INTRUST_PRICE"));
            return;
        }
        String s1 = tradeInfo.getPrice();
        if (checkPriceTag(s1)) {
            // The tags #3, #5 and M carry no numeric price, so there is nothing to compare. Any
            // other tag is first resolved into a price.
            if (s1.equals("#3") || s1.equals("#5") || s1.equals("M")) {
                return;
            } else {
                s1 = resolvePriceTagAlt(s1);
            }
        }
        String s2 = stkItem.dealPrice;
        String val = null;
        try {
            // The deviation is |deal - order| / deal, scaled to 2 decimals, then times 100 and
            // truncated. For example, deal 100 and order 103 give 3 / 100 = 0.03, so 3, and the
            // current price is shown.
            String full = String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(s2, s1))));
            val = NumberUtil.divide(full, s2, 2);
            BigDecimal result = NumberUtil.multiply(new BigDecimal(val), new BigDecimal("100"), 0, RoundingMode.DOWN);
            // The test is strictly greater, so a deviation of exactly 2 keeps the line hidden.
            if (result.floatValue() > 2F) {
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                TextView tv = v.findViewById(ViewIds.deal_price);
                tv.setVisibility(View.VISIBLE);
                tv.setText("現價：" + s2);
            } else {
                v.findViewById(ViewIds.line1).setVisibility(View.GONE);
                TextView tv = v.findViewById(ViewIds.deal_price);
                tv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            v.findViewById(ViewIds.line1).setVisibility(View.GONE);
            TextView tv = v.findViewById(ViewIds.deal_price);
            tv.setVisibility(View.GONE);
        }
    }

    protected void subscribeQuote() {
        if (stockItem != null) {
            publishOrderMessage(stockItem.code);
        }
        if (oddLotQuote) {
            // The odd-lot quote is subscribed under the stock code with the ".OD" suffix.
            publishOrderMessage(stockItem.code + ".OD");
        }
    }

    protected boolean isStockBuyMode() {
        return false;
    }

    /**
     * 顯示融資試算結果
     */
    protected void showMarginAllocation() {
        // Credit mode 2 clears isAsk before the dialog is shown.
        if (tpParameters.getCreditMode() == 2) {
            isAsk = false;
        }
        String html = costParametersHashtablee.get("HTML");
        DratetoWebView wv = new DratetoWebView(activity);
        wv.setupDefaults();
        wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), html), "text/html",
                "utf-8", null);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(wv)
                .setPositiveButton("關　閉", null).show();
    }

    /**
     * 委託價與現價差距超過 2% 時顯示偏離比例警示
     */
    protected void showThreePercentWarning(View v, TradeInfo tradeInfo, STKItem stkItem) {
        // This method does not return here, so the percentage check below still runs after the
        // message is shown.
        if (TextUtils.isEmpty(stkItem.dealPrice) || stkItem.dealPrice.equals("--") || stkItem.dealPrice.equals("0")) {
            v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
            TextView deal = v.findViewById(ViewIds.deal_price);
            deal.setVisibility(View.VISIBLE);
            deal.setText(ACCInfo.getString("NEED_CHECK_INTRUST_PRICE"));
        }
        String s1 = tradeInfo.getPrice();
        if (checkPriceTag(s1)) {
            if (s1.equals("#3") || s1.equals("#5") || s1.equals("M")) {
                return;
            } else {
                s1 = resolvePriceTagAlt(s1);
            }
        }
        String s2 = stkItem.dealPrice;
        try {
            String full = String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(s2, s1))));
            String val = NumberUtil.divide(full, s2, 2);
            BigDecimal result = NumberUtil.multiply(new BigDecimal(val), new BigDecimal("100"), 0, RoundingMode.DOWN);
            if (result.floatValue() > 2F) {
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                TextView tv = v.findViewById(ViewIds.three_percent_alert);
                tv.setVisibility(View.VISIBLE);
                v.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                // The displayed percentage is capped at 99, so an order 150% away from the deal
                // price reads 99.
                if (result.floatValue() > 99F) {
                    tv.setText(ACCInfo.getFormattedString("ORDER_PRICE_OUT_OF_RANGE", "99"));
                } else {
                    tv.setText(ACCInfo.getFormattedString("ORDER_PRICE_OUT_OF_RANGE", result.toPlainString()));
                }
            } else {
                v.findViewById(ViewIds.line1).setVisibility(View.GONE);
                TextView tv = v.findViewById(ViewIds.three_percent_alert);
                tv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            v.findViewById(ViewIds.line1).setVisibility(View.GONE);
            TextView tv = v.findViewById(ViewIds.three_percent_alert);
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 顯示融資試算結果
     */
    protected void showHtmlDialog(boolean isCost) {
        if (tpParameters.getCreditMode() == 2) {
            isAsk = false;
        }
        // isCost selects the HTML from the response parameters. Otherwise the HTML comes from the
        // cost parameters.
        String html = !isCost ? costParametersHashtablee.get("HTML") : responseParameters.get("HTML");
        WebView wv = new DratetoWebView(activity);

        wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), html), "text/html",
                "utf-8", null);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN")).setView(wv)
                .setPositiveButton("關　閉", null).show();
    }

}
