package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeState;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.widget.DratetoCheckBox;

import app.request.RequestBuilder;
import app.resource.ViewIds;
import app.net.StatusListener;
import util.NetworkUtils;
import util.TradeRecordUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements StatusListener, OrderWidgetListener {

    protected StockEditText stockInput;
    protected RadioGroup prodTypeGroup;
    protected DratetoCheckBox agreeCheckBox;

    protected String secCode;
    protected boolean fixedUnitMode;
    protected Hashtable<String, String> extraParams;

    protected boolean firstSellChecked = false;
    protected boolean confirmChecked = false;
    protected boolean firstSellChecked2 = false;
    protected boolean nowBuyEnabled = false;
    protected boolean autoPrice;
    protected boolean currencyShown = false;
    protected boolean financeStopped;
    protected boolean hasIntradayOddLot;
    protected int queryStatus;

    @Override
    public void onResume() {
        super.onResume();
        // Re-derives the tag and color from the keyword in the price text, because buildTradeInfo
        // sends that tag as the price. The first keyword that matches wins. 定價 and 市價 also replace
        // the text with the bare keyword and lock the field.
        if (quantityInput != null && quantityInput.getText().length() > 0) {
            String s = quantityInput.getText().toString();
            if (s.contains("跌停")) {
                quantityInput.setTextColor(0xFF006600);
                quantityInput.setTag("#1");
            } else if (s.contains("平盤")) {
                quantityInput.setTextColor(Color.WHITE);
                quantityInput.setTag("#5");
            } else if (s.contains("漲停")) {
                quantityInput.setTextColor(Color.RED);
                quantityInput.setTag("#9");
            } else if (s.contains("定價")) {
                quantityInput.setText("定價");
                quantityInput.setTextColor(Color.WHITE);
                quantityInput.setTag("#3");
                quantityInput.setEnabled(false);
            } else if (s.contains("市價")) {
                quantityInput.setText("市價");
                quantityInput.setTextColor(Color.WHITE);
                quantityInput.setTag("M");
                quantityInput.setEnabled(false);
                if ((orderLayout != null) && (orderLayout.findViewById(ViewIds.s_rb_price_type2) != null))
                    ((RadioButton) orderLayout.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
            } else {
                quantityInput.setEnabled(true);
                quantityInput.setTextColor(Color.WHITE);
                quantityInput.setTag("M1");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stockInput != null)
            if (stockInput.getTag() != null)
                outState.putString("IDCODE", stockInput.getTag().toString());
        if (quantityInput != null)
            outState.putString("oldPrice", savedPrice = quantityInput.getText().toString());
        if (priceInput != null)
            outState.putString("oldVol", savedVolume = priceInput.getText().toString());

        // These keys are written only when the flag is true, so a missing key stands for "no
        // intraday odd lot".
        if (hasIntradayOddLot) {
            outState.putBoolean("HAS_INTRADAY_ODDLOT", hasIntradayOddLot);
            outState.putInt("QUERY_STATUS", queryStatus);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // pendingQuery stays true while pendingStockId is empty, so the query is tried again on
        // the next onStart.
        if (pendingQuery) {
            if (!TextUtils.isEmpty(pendingStockId)) {
                telegramId = PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().encodeQueryDefault(pendingStockId), this);
                pendingQuery = false;
            }
        }
    }

    protected View getPriceView() {
        return priceView;
    }

    protected View decorateView(View v, TradeInfo info) {
        return v;
    }

    protected String buildConfirmMessage(View v, TradeInfo info) {

        StringBuilder result = new StringBuilder();
        // The flags arrive as a decimal string of bits, e.g. "1152" is 0x480, which sets both
        // 0x400 and 0x80.
        long security = 0l;

        // queryStatus 0 reads the board-lot flags, any other value the odd-lot flags. An empty
        // flag string counts as 0, so no flag bit is set. A non-numeric string makes
        // Long.parseLong throw.
        if (queryStatus == 0) {
            if (!TextUtils.isEmpty(stockItem.securityFlags)) {
                security = Long.parseLong(stockItem.securityFlags);
            } else {
                security = 0l;
            }
        } else {
            if (!TextUtils.isEmpty(stockItem.oddLotSecurityFlags)) {
                security = Long.parseLong(stockItem.oddLotSecurityFlags);
            } else {
                security = 0l;
            }
        }
        String tradeType = info.getProductName();
        // Flag 0x80: the account's special mark follows the product name
        if (stockItem != null && accountInfo.showsSpecialMark()) {
            if ((security & 0x80) > 0) {
                tradeType = info.getProductName().concat(" ").concat(accountInfo.getSpecialMark());
            }
        }

        // Flag 0x400: the item's note is shown after the price
        String priceNote = "";
        if (stockItem != null && (security & 0x400) > 0) {
            if (!TextUtils.isEmpty(stockItem.noteCode) && !TextUtils.isEmpty(stockItem.note))
                priceNote = "(" + stockItem.note + ")";
        }

        refreshView(v);

        result.append("商品：").append(tradeType).append('\n');
        result.append("委託：").append(info.getOrderTypeText()).append('\n');

        // Codes equal to "GD" in any case are quoted in 單位 of 10台錢 with a per-台錢 price, and get no
        // condition line.
        if (stockItem.code.toUpperCase().equals("GD")) {
            result.append("數量：").append(info.getVolume()).append("單位(1單位=10台錢)").append('\n');
            if (info.getSide().trim().equals("B")) {
                result.append("買價").append("：").append(info.getPriceText()).append("(元/1台錢)").append('\n');
            } else {
                result.append("賣價").append("：").append(info.getPriceText()).append("(元/1台錢)").append('\n');
            }
        } else {
            // Credit orders show one neutral 價格 line here, and the side-specific price line
            // further down is skipped for them.
            if (isCreditAllowed()) {
                if (accountInfo.isOpenStockMatching() && !fixedUnitMode && !((RadioButton) orderLayout.findViewById(ViewIds.RB_Share)).isChecked()) {
                    result.append("條件：").append(info.getCondition()).append('\n');
                }
                result.append("價格").append("：").append(info.getPriceText()).append(priceNote).append('\n');

            } else if ((!((RadioButton) orderLayout.findViewById(ViewIds.RB_Share)).isChecked() || !hasIntradayOddLot || !((RadioButton) orderLayout.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())
                    && accountInfo.isOpenStockMatching() && !fixedUnitMode) {
                if (isStockBuyMode()) {
                    String cond = info.getCondition();
                    String condStr = "";
                    // Only ROD, IOC and FOK get an explanation; any other code leaves "條件："
                    // followed by an empty string.
                    if (cond.equals("ROD")) {
                        condStr = cond + "(當日有效單)";
                    } else if (cond.equals("IOC")) {
                        condStr = cond + "(立即成交否則取消)";
                    } else if (cond.equals("FOK")) {
                        condStr = cond + "(全部成交否則取消)";
                    }
                    result.append("條件：").append(condStr).append('\n');
                } else {
                    result.append("條件：").append(info.getCondition()).append('\n');
                }
            }
            result.append("數量：").append(info.getVolume());
            // An order type containing "零" is counted in shares (股). Otherwise it is counted in
            // lots with the lot size, e.g. "數量：3張(1張1000股)" when canSubmitPriceLimit() holds, or
            // 單位 when it does not.
            if (canSubmitPriceLimit()) {
                result.append((info.getOrderTypeText().contains("零")) ? "股" : "張");
                if (!info.getOrderTypeText().contains("零")) {
                    result.append("(1張" + info.getLotSize() + "股)");
                }
                result.append('\n');
            } else {
                result.append((info.getOrderTypeText().contains("零")) ? "股" : "單位");
                if (!info.getOrderTypeText().contains("零")) {
                    result.append("(1單位" + info.getLotSize() + "股)");
                }
                result.append('\n');
            }
            // The price line is the last line and has no trailing newline.
            if (!isCreditAllowed()) {
                if (info.getSide().trim().equals("B")) {
                    result.append("買價").append("：").append(info.getPriceText()).append(priceNote);
                } else {
                    result.append("賣價").append("：").append(info.getPriceText()).append(priceNote);
                }
            }
        }
        return result.toString();
    }

    protected View updateCostPrice(View v, TradeInfo m_trInfo) {
        if (accountInfo.isCostPrice()) {
            // The estimate is shown only when buy is checked and sell is not. When isCostPrice()
            // is false, the view is left untouched.
            if (((RadioButton) orderLayout.findViewById(ViewIds.s_rb_buy)).isChecked() && (!((RadioButton) orderLayout.findViewById(ViewIds.s_rb_sell)).isChecked())) {
                ((TextView) v.findViewById(ViewIds.COST_PRICE)).setText("成本預估(不含費用):" + calculateAmount() + "元");
                v.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
            } else {
                ((TextView) v.findViewById(ViewIds.COST_PRICE)).setText("");
                v.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * stockInput's tag, stockItem and the ET_Price tag must all be non-null, or this throws.
     * TradeState.currentStockCode is set before any of the later parsing can fail.
     */
    protected TradeInfo buildTradeInfo(View ordinaryStock) {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setAccountName(accountTitle.getText().toString());
        tradeInfo.setStockName(stockInput.getText().toString() + stockNameText.getText().toString());
        tradeInfo.setStockId(stockInput.getTag().toString());
        tradeInfo.setMarketType(stockItem.marketType);
        tradeInfo.setStockCode(stockItem.code);
        TradeState.currentStockCode = stockItem.code;
        // Any state other than buy checked yields side "S".
        if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
            tradeInfo.setSide("B");
            tradeInfo.setSideText(((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).getText().toString());
        } else {
            tradeInfo.setSide("S");
            tradeInfo.setSideText(((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_sell)).getText().toString());
        }
        if (fixedUnitMode) {
            if (accountInfo.isSecOption()) {
                tradeInfo.setSecCode(secCode);
            }
            // In fixed-unit mode both odd-lot choices use session "1". Outside it, intraday odd
            // lot uses "3".
            if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
                tradeInfo.setTradeCategory("C");
                tradeInfo.setSessionType("1");
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString("SO_ODD_BUY"));
                } else {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString("SO_ODD_SELL"));
                }
            } else {
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Normal)).isChecked()) {
                    tradeInfo.setTradeCategory("C");
                    tradeInfo.setSessionType("0");
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        tradeInfo.setTradeCategoryText("現買");
                    } else {
                        tradeInfo.setTradeCategoryText("現賣");
                    }
                } else {
                    tradeInfo.setTradeCategory("");
                    tradeInfo.setSessionType("");
                    tradeInfo.setTradeCategoryText("");
                }
            }
        } else {
            if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
                tradeInfo.setTradeCategory("C");
                tradeInfo.setSessionType(((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked() ? "3" : "1");
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString(((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked() ? "INTRADAY_BUY" : "AFTER_BUY"));
                } else {
                    tradeInfo.setTradeCategoryText(ACCInfo.getString(((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked() ? "INTRADAY_SELL" : "AFTER_SELL"));
                }
            } else {
                if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_PayLoan)).isChecked()) {
                    // Tag "#3" is the 定價 price set in onResume, and it switches the session to
                    // "2". PayLoan, PayTicket, PayAll and Borrow map to categories D, G, C and L.
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setTradeCategory("D");
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setTradeCategory("D");
                        tradeInfo.setSessionType("0");
                    }
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        tradeInfo.setTradeCategoryText("資買");
                    } else {
                        tradeInfo.setTradeCategoryText("資賣");
                    }
                } else if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_PayTicket)).isChecked()) {
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setTradeCategory("G");
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setTradeCategory("G");
                        tradeInfo.setSessionType("0");
                    }
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        tradeInfo.setTradeCategoryText("券買");
                    } else {
                        tradeInfo.setTradeCategoryText("券賣");
                    }
                } else if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_PayAll)).isChecked()) {
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setTradeCategory("C");
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setTradeCategory("C");
                        tradeInfo.setSessionType("0");
                    }
                    if (((RadioButton) ordinaryStock.findViewById(ViewIds.s_rb_buy)).isChecked()) {
                        if (accountInfo.isFirstBuy()) {
                            // STOCK_ORDER_NOW_BUY is used only for a first-buy account with
                            // nowBuyEnabled.
                            if (nowBuyEnabled)
                                tradeInfo.setTradeCategoryText(ACCInfo.getString("STOCK_ORDER_NOW_BUY"));
                            else
                                tradeInfo.setTradeCategoryText("現買");
                        } else {
                            tradeInfo.setTradeCategoryText("現買");
                        }
                    } else {
                        // Text precedence for a sell is firstSellChecked2, then the agree box,
                        // then 現賣.
                        if (accountInfo.isFirstSell() || accountInfo.hasSellStockForRepayment()) {
                            if (firstSellChecked2)
                                tradeInfo.setTradeCategoryText(ACCInfo.getString("STOCK_ORDER_NOW_SELL"));
                            else {
                                if (agreeCheckBox != null && agreeCheckBox.isChecked()) {
                                    tradeInfo.setTradeCategoryText("借貸");
                                } else {
                                    tradeInfo.setTradeCategoryText("現賣");
                                }
                            }
                        } else {
                            tradeInfo.setTradeCategoryText("現賣");
                        }
                    }
                } else if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Borrow)).isChecked()) {
                    tradeInfo.setTradeCategory("L");
                    if (ordinaryStock.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                        tradeInfo.setSessionType("2");
                    } else {
                        tradeInfo.setSessionType("0");
                    }
                    tradeInfo.setTradeCategoryText("借券賣出");
                } else {
                    tradeInfo.setTradeCategory("");
                    tradeInfo.setSessionType("");
                    tradeInfo.setTradeCategoryText("");
                }
            }
        }

        // The price tag must be set by now, since getTag().equals runs on it. "M1" marks a typed
        // price, which is sent as typed. A keyword price is sent as its tag code, e.g. "#9" for 漲停
        // or "M" for 市價, while the display text keeps the keyword.
        String priceStr = quantityInput.getText().toString().trim();
        if (quantityInput.getTag().equals("M1")) {
            tradeInfo.setPrice(quantityInput.getText().toString().trim());
            tradeInfo.setPriceText(quantityInput.getText().toString().trim());
        } else if (priceStr.contains("漲停") || priceStr.contains("跌停") || priceStr.contains("平盤") || priceStr.contains("定價") || priceStr.contains("市價")) {
            // Price keywords are sent as their tag code
            tradeInfo.setPrice(quantityInput.getTag().toString().trim());
            tradeInfo.setPriceText(quantityInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(quantityInput.getText().toString().trim());
            tradeInfo.setPriceText(quantityInput.getText().toString().trim());
        }

        // When hasIntradayOddLot is set and RB_Share is checked without RB_Intraday_Odd_lot, this
        // falls through to the lot arithmetic below.
        if (((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Share)).isChecked() && (!hasIntradayOddLot || ((RadioButton) ordinaryStock.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
            tradeInfo.setShares(((EditText) ordinaryStock.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
            tradeInfo.setVolume(tradeInfo.getShares());

        } else {
            // Volume unit 0 means ET_VOL holds lots. Shares are lots times lotSize, e.g. 3 ×
            // "1000" gives "3000". Empty or non-numeric input makes parseInt throw. Any other unit
            // means ET_VOL holds shares, and volume equals shares.
            if (TPParameters.getInstance().getVolumeUnit() == 0) {
                int posNum = Integer.parseInt(((EditText) ordinaryStock.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                tradeInfo.setVolume(String.valueOf(posNum));
                tradeInfo.setShares(String.valueOf(posNum * Integer.parseInt(stockItem.lotSize)));
            } else {
                tradeInfo.setShares(((EditText) ordinaryStock.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                tradeInfo.setVolume(tradeInfo.getShares());
            }
        }
        tradeInfo.setLotSize(String.valueOf(stockItem.lotSize));
        if (accountInfo.getPNUM()) {
            fillTradeInfo(tradeInfo);
        }
        // Also refreshes the userInfo field as a side effect.
        userInfo = userGroup.getCurrentUser();
        if (tpParameters.isUserValueEnabled()) {
            tradeInfo.setUserValue(AccountUtils.getUserValue(activity, userInfo));
        }

        tradeInfo.setTradeRecord(TradeRecordUtils.getTradeRecord(activity, orderSource, userGroup.getCurrentUser().getAccountId()));

        tradeInfo.setFirstSellChecked(firstSellChecked ? "Y" : "N");
        tradeInfo.setConfirmChecked(confirmChecked ? "Y" : "N");
        tradeInfo.setAutoPrice(autoPrice ? "Y" : "N");
        // Currency code is kept in the currency label's tag
        if (currencyShown) {
            TextView tvCurrency = (TextView) ordinaryStock.findViewById(ViewIds.tv_curr);
            if (tvCurrency != null && tvCurrency.getTag() != null) {
                tradeInfo.currencyCode = (String) tvCurrency.getTag();
            }
        }

        return tradeInfo;
    }

    /**
     * Shows or hides TV_Data2 for price-limit warnings. The message key suffix is 2 for a special
     * stock and 1 otherwise.
     */
    protected View updateLimitWarning(View v, TradeInfo data) {
        boolean isBuy = data.getSide().trim().equals("B");
        boolean isETF = isEtfLimitItem();

        int index = (isSpecialStock()) ? 2 : 1;

        boolean isCostomizePrice;
        // The tags #1, #3, #5 and #9 are keyword prices. The special-stock and warrant branch
        // hides the warning for them.
        isCostomizePrice = (data.getPrice().equals("#1") || data.getPrice().equals("#3") || data.getPrice().equals("#5") || data.getPrice().equals("#9"));
        boolean bull = NetworkUtils.isNonLimitWarrant(stockItem.code);
        if (isETF) {
            v.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
            String PPrice = stockItem.referencePrice;

            if (!TextUtils.isEmpty(PPrice)) {
                // The ETF warning text is set only past the threshold, but TV_Data2 is made
                // visible either way and its old text is not cleared. Example: with reference 20,
                // a buy at 27 exceeds 26, and (27-20)/20 shows as "35.00%".
                if (isBuy) {
                    // Buy price more than 30% above the reference price
                    if (Double.valueOf(PPrice) * 1.3 < Double.valueOf(resolvePriceTag(data.getPrice()))) {
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setTextColor(Color.RED);

                        String Price = "";

                        if (!data.getPrice().startsWith("#"))
                            Price = data.getPrice();
                        else
                            Price = resolvePriceTag(data.getPrice());

                        String burdenPrice = PriceCalculator.calculate("-", Price, PPrice);
                        String percent = NumberUtil.divide(burdenPrice, PPrice, 4);
                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMinimumFractionDigits(2);

                        percent = (TextUtils.isEmpty(percent)) ? "0" : percent;
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setText(Message.getInstance().getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG" + index,
                                PPrice, percentInstance.format(Double.parseDouble(percent))));
                    }
                } else {
                    // Sell price more than 30% below the reference price
                    if (Double.valueOf(PPrice) * 0.7 > Double.valueOf(resolvePriceTag(data.getPrice()))) {
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setTextColor(Color.RED);

                        String Price = "";

                        if (!data.getPrice().startsWith("#"))
                            Price = data.getPrice();
                        else
                            Price = resolvePriceTag(data.getPrice());

                        String burdenPrice = PriceCalculator.calculate("-", PPrice, Price);
                        String percent = NumberUtil.divide(burdenPrice, PPrice, 4);
                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMinimumFractionDigits(2);
                        percent = (TextUtils.isEmpty(percent)) ? "0" : percent;
                        ((TextView) v.findViewById(ViewIds.TV_Data2)).setText(Message.getInstance().getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG" + index, PPrice, percentInstance.format(Double.parseDouble(percent))));
                    }
                }
            }
            // The extra ETF message fires only for a special stock when isFirst_ETF_limit is set.
            if (accountInfo.isFirst_ETF_limit && isSpecialStock())
                showEtfLimitMessage2();

        } else if (isSpecialStock() || bull) {
            if (!isCostomizePrice) {
                v.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);

                String message = "";
                StringBuilder messageBuilder = new StringBuilder();
                Properties pro = Properties.getInstance();
                if (bull && pro.warrantAlertEnabled) {
                    float p = 0, percent = 0;
                    if (!TextUtils.isEmpty(stockItem.referencePrice)) {
                        p = Float.parseFloat(stockItem.referencePrice);
                    }
                    float iPrice = Float.parseFloat(data.getPrice());
                    // The deviation is |price - reference| / reference to 6 digits, then ×100
                    // rounded up to 2 places. Example: reference 1.00 and price 1.25 give 25.00
                    // with sign "+". An equal price gives no sign.
                    percent = NumberUtil.divideFloat(Math.abs(iPrice - p), p, 6);
                    percent = NumberUtil.multiply(new BigDecimal(percent), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

                    String sign = "";
                    if (iPrice > p) {
                        sign = "+";
                    } else if (iPrice < p) {
                        sign = "-";
                    }
                    message = ACCInfo.getFormattedString("ORDER_NONLIMIT_WARRANT_ALERT", sign, String.valueOf(percent));
                    messageBuilder.append(message);
                    messageBuilder.append("\r\n");
                }
                String string = ACCInfo.getString("EMERGING_STOCK_LIMIT");
                // A lookup that returns the key itself is treated as having no text. The text is
                // appended only for market type "06".
                if (!TextUtils.isEmpty(string) && !string.equals("EMERGING_STOCK_LIMIT")) {
                    if (stockItem.marketType.equals("06"))
                        messageBuilder.append(string);
                }
                message = messageBuilder.toString();
                // Red text is set only when there is something to show. Otherwise the view stays
                // visible with whatever it held.
                if (message.length() > 0) {
                    ((TextView) v.findViewById(ViewIds.TV_Data2)).setTextColor(Color.RED);
                    ((TextView) v.findViewById(ViewIds.TV_Data2)).setText(messageBuilder.toString());
                }
            } else
                v.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
        } else {
            v.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
        }
        return v;
    }


}
