package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import debug.DebugConfig;
import dialog.DialogUtil;
import helper.QuoteHelper;
import app.net.NetworkManager;
import app.net.StatusListener;
import app.resource.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtil;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements StatusListener, OrderWidgetListener {

    protected RadioGroup orderTypeGroup;

    protected boolean fixedUnitMode;

    protected Hashtable<String, String> headerData;
    protected Hashtable<String, String> costData;

    protected boolean financeStopped;

    protected QuoteHelper helper;
    protected Double rate;

    protected String accountNo;
    protected String accountName;

    protected boolean hasAlert;
    protected boolean hasIntradayOddLot;
    protected boolean isQueryPending = false;

    protected String[] hintList;
    protected String[] choices = null;

    protected String[] confirmMessages;

    protected boolean firstSellChecked = false;
    protected boolean firstSellChecked2 = false;
    protected String noticeText;

    public boolean isReadOnlyMode = false;

    protected void onPreviewCleared() {
    }

    protected View showForeignMoneyNotice(View v, TradeInfo tradeInfo) {
        // Only the buy side, "B" after trimming, shows the notice; the view is otherwise returned
        // unchanged.
        if (tradeInfo.getBuySell().trim().equals("B")) {
            TextView noticeText = (TextView) v.findViewById(ViewIds.TV_Data3);
            noticeText.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            sb.append("--------------------");
            sb.append('\n');
            sb.append(ACCInfo.getStringOrDefault("ORDER_FOREIGNMONEY_NITICE", stockItem.foreignMoneyNotice));

            SpannableStringBuilder str = new SpannableStringBuilder(sb.toString());
            // The 20 dashes fill indices 0 to 19, so the black span ends at 20. The red span
            // starts at the newline and runs to the end. Changing the divider length means
            // changing both span bounds.
            str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            noticeText.setText(str);
        }
        return v;
    }

    protected void onSubmitHook(boolean isButton) {
    }

    protected void bindHtmlLink(final Hashtable<String, String> info, final boolean buySell) {
        // No click handler is bound when the HTML entry is missing or empty.
        if (info.get("HTML") == null || info.get("HTML").equals(""))
            return;
        TextView loan = (TextView) root.findViewById(ViewIds.TV_Loan);
        loan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while an alert is up in credit mode 2.
                if (hasAlert && tpParameters.getCreditMode() == 2) {
                    return;
                } else {
                    showHtmlDialog(buySell);
                }
            }
        });
    }

    protected void selectSellMode() {
        ((RadioButton) root.findViewById(ViewIds.s_rb_sell)).setChecked(true);
    }

    protected View colorByBuySell(View v, TradeInfo tradeInfo) {
        // Anything other than "B" gets the sell color.
        if (tradeInfo.getBuySell().trim().equals("B"))
            v.setBackgroundColor(TradeUtility.getBuyBackgroundColor());
        else
            v.setBackgroundColor(TradeUtility.getSellBackgroundColor());
        return v;
    }

    public void fillOrderFields() {
        // Indices 1 and 2 are read without a length check, so a non-null array must have at least
        // three entries.
        if (stockKeys == null)
            return;
        if (!stockKeys[1].equals("") && !stockKeys[2].equals("")) {
            // Key 1 is divided by key 2 with integer division. For example, 3000 and 1000 give
            // "3", and 2500 and 1000 give "2". When key 1 is smaller, e.g. 500 against 1000, share
            // mode is checked and 500 is used as is.
            if (Integer.parseInt(stockKeys[1]) >= Integer.parseInt(stockKeys[2])) {
                priceInput.setText("" + (Integer.parseInt(stockKeys[1]) / Integer.parseInt(stockKeys[2])));
            } else {
                ((RadioButton) root.findViewById(ViewIds.RB_Share)).setChecked(true);
                priceInput.setText(stockKeys[1]);
            }
            // Key 1 is cleared only on this branch, so a later call with the same array falls
            // through to the key-2-empty or default handling.
            stockKeys[1] = "";
        } else if (!stockKeys[1].equals("") && stockKeys[2].equals("")) {
            priceInput.setText(stockKeys[1]);
        } else if (stockKeys[1].equals("")) {
            if (hasTradeAccount) {
                priceInput.setText(tradeAccount.getDefaultQuantity());
            } else {
                priceInput.setText("1");
            }
        }

        if (isReadOnlyMode) {
            ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText("當沖交易");
            root.findViewById(ViewIds.RB_Share).setEnabled(false);
            if (hasIntradayOddLot) {
                root.findViewById(ViewIds.RB_Intraday_Odd_lot).setEnabled(false);
            }
            root.findViewById(ViewIds.But_Change).setEnabled(false);
        }

        if (stockKeys.length > 3 && stockKeys[3] != null && (!fixedUnitMode)) {

            switch (stockKeys[3]) {
                case "C":
                    ((RadioButton) root.findViewById(ViewIds.RB_PayAll)).setChecked(true);
                    break;
                case "D":
                    ((RadioButton) root.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
                    break;
                case "G":
                    ((RadioButton) root.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
                    break;
                case "L":
                    ((RadioButton) root.findViewById(ViewIds.RB_Borrow)).setChecked(true);
                    break;
                default:
                    if (hasTradeAccount) {
                        // Default pay types "1", "2" and "3" select full pay, loan and ticket. Any
                        // other value leaves the group as it was.
                        if (tradeAccount.getDefaultPayType().equals("1"))
                            ((RadioButton) root.findViewById(ViewIds.RB_PayAll)).setChecked(true);
                        else if (tradeAccount.getDefaultPayType().equals("2"))
                            ((RadioButton) root.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
                        else if (tradeAccount.getDefaultPayType().equals("3"))
                            ((RadioButton) root.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
                        else if (tradeAccount.getDefaultPayType().equals("3"))
                            ((RadioButton) root.findViewById(ViewIds.RB_Borrow)).setChecked(true);
                    } else {
                        orderTypeGroup.clearCheck();
                    }
                    break;
            }

            // In read-only mode every pay-type radio except the one given by key 3 is disabled.
            if (isReadOnlyMode) {
                if (stockKeys[3].equals("C")) {
                    root.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    root.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                    root.findViewById(ViewIds.RB_Borrow).setEnabled(false);
                } else if (stockKeys[3].equals("D")) {
                    root.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    root.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                    root.findViewById(ViewIds.RB_Borrow).setEnabled(false);
                } else if (stockKeys[3].equals("G")) {
                    root.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                    root.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                    root.findViewById(ViewIds.RB_Borrow).setEnabled(false);
                } else if (stockKeys[3].equals("L")) {
                    root.findViewById(ViewIds.RB_PayAll).setEnabled(false);
                    root.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                    root.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                }
            }
        } else {
            if (!fixedUnitMode)
                orderTypeGroup.clearCheck();
        }

        // This runs after the switch above and overrides it. Any non-empty value other than C, D
        // or L, including "G", ends on RB_PayTicket. An empty value is skipped here, so the
        // account default chosen in the switch stays.
        if (stockKeys != null && stockKeys.length > 3 && stockKeys[3] != null && !stockKeys[3].equals("")) {
            if (stockKeys[3].equals("C")) {
                orderTypeGroup.check(ViewIds.RB_PayAll);
            } else if (stockKeys[3].equals("D")) {
                orderTypeGroup.check(ViewIds.RB_PayLoan);
            } else if (stockKeys[3].equals("L")) {
                orderTypeGroup.check(ViewIds.RB_Borrow);
            } else {
                orderTypeGroup.check(ViewIds.RB_PayTicket);
            }
        }

        // "B" and "S" check the matching radio. Any other value resets the selection to "0". A
        // missing key clears the buy/sell group.
        if (stockKeys.length > 4 && stockKeys[4] != null) {
            if (stockKeys[4].equals("B")) {  //買進
                ((RadioButton) root.findViewById(ViewIds.s_rb_buy)).setChecked(true);
            } else if (stockKeys[4].equals("S")) {  //賣出
                ((RadioButton) root.findViewById(ViewIds.s_rb_sell)).setChecked(true);
            } else {
                setBuySellSelection("0");
            }


            if (isReadOnlyMode) {
                if (stockKeys[4].equals("B")) {  //買進
                    root.findViewById(ViewIds.s_rb_sell).setEnabled(false);
                } else if (stockKeys[4].equals("S")) {  //賣出
                    root.findViewById(ViewIds.s_rb_buy).setEnabled(false);
                }
            }
        } else {
            ((RadioGroup) root.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
        }


        if (stockKeys.length > 5) {

            // With the PNUM flag set and key 5 longer than 10 characters, every key from index 5
            // on becomes a choice. An 8-entry array gives 3 choices. Otherwise key 5 is a price
            // token.
            if (accountInfo.getPNUM() && stockKeys[5].length() > 10) {
                this.choices = new String[stockKeys.length - 5];
                for (int i = 5; i < stockKeys.length; i++) {
                    this.choices[i - 5] = stockKeys[i];
                }
            } else if (!stockKeys[5].equals("") && !stockKeys[5].equals("--")) {

                // The input shows a label while the tag carries the code: "#9", "#1", "M" for
                // market, and "M1" for any literal price. Empty or "--" leaves the input
                // untouched. The key is cleared afterwards so it is applied only once.
                if ("#9".equals(stockKeys[5])) {
                    quantityInput.setText("漲停價");
                    quantityInput.setTag("#9");
                } else if ("#1".equals(stockKeys[5])) {
                    quantityInput.setText("跌停價");
                    quantityInput.setTag("#1");
                } else if ("市價".equals(stockKeys[5])) {
                    quantityInput.setText("市價");
                    quantityInput.setTag("M");
                } else {
                    quantityInput.setText(stockKeys[5]);
                    quantityInput.setTag("M1");
                }
                stockKeys[5] = "";
            }
        }

        onChoicesChanged(stockKeys);
        // This puts the cursor after whatever text was set above.
        priceInput.setSelection(priceInput.getText().length());
    }

    protected View setShareValueText(View v, TradeInfo info, String shareValue) {
        // The highlighted text is used only in share or intraday odd-lot mode, and never in
        // fixed-unit mode.
        if ((((RadioButton) root.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) root.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) && !fixedUnitMode) {
            SpannableStringBuilder str = highlightText(shareValue);
            ((TextView) v.findViewById(ViewIds.TV_Data)).setText(str);
        } else {
            ((TextView) v.findViewById(ViewIds.TV_Data)).setText(shareValue);
        }
        return v;
    }

    /**
     * For credit accounts with no cost data yet, the order goes out as "0" in mode 1 or "1" in
     * mode 2. With cost data present, message 1 is posted to uiHandler4 instead. Mode 1 with
     * credit state other than 2 acts only when no query is pending.
     */
    protected void checkTradeAvailability() {
        if (UserGroup.getInstance().getCurrentUser().getSelectedAccount().isCreditEnabled()) {
            if (tpParameters.getCreditMode() == 1 && tradeAccount != null && tradeAccount.hasStatus(0) && tradeAccount.getStatus(0).equals("2")) {
                if (costData == null) {
                    submitOrder("0");
                } else {
                    uiHandler4.sendEmptyMessage(1);
                }
            } else if (tpParameters.getCreditMode() == 1 && tpParameters.getCreditState() != 2) {
                if (!isQueryPending) {
                    if (costData == null) {
                        submitOrder("0");
                    } else {
                        uiHandler4.sendEmptyMessage(1);
                    }
                }
            } else if (tpParameters.getCreditMode() == 2) {
                if (costData == null) {
                    submitOrder("1");
                } else {
                    // The pending flag is cleared before posting, so a later mode-1 call is not
                    // blocked.
                    isQueryPending = false;
                    uiHandler4.sendEmptyMessage(1);
                }
            }
            if (loanText != null) {
                loanText.setVisibility(View.GONE);
            }
        } else {
            // A non-credit account is forced back to full pay, and the loan hint is reset.
            ToastUtil.show(activity, "此帳號不可信用交易!");
            ((RadioButton) root.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            showLoanHint(null);
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler uiHandler4;

    private String lastPriceText;
    private String cachedKey;

    protected void onDataLoaded(Object obj) {
    }

    protected void showDlgHtml(AccountsObject accountsObject) {
        if (hintList != null) {
            try {
                String title;
                String message;
                String key;
                String content;
                String callBack;
                String currentBtn = "";
                // hintList[0] is split on the full-width colon into key, title, HTML message and
                // button spec, so it needs at least four fields. The button spec reads
                // "text,value;text,value". A second segment adds a second button. Any malformed
                // field throws, the catch below only logs it, and no dialog is shown.
                String[] hint = hintList[0].split("：");
                key = hint[0];
                title = hint[1];
                message = hint[2];
                content = hint[3];
                if (!TextUtils.isEmpty(content)) {
                    String[] cList = content.split(";");
                    int size = cList.length;
                    if (size > 1) {
                        currentBtn = cList[0].split(",")[0];
                        lastPriceText = cList[0].split(",")[1];
                        callBack = cList[1].split(",")[0];
                        cachedKey = cList[1].split(",")[1];
                    } else {
                        currentBtn = cList[0].split(",")[0];
                        lastPriceText = cList[0].split(",")[1];
                        callBack = "";
                    }
                } else {
                    callBack = "";
                }
                WebView webview = new WebView(activity);
                webview.loadData(message, "text/html", "UTF-8");

                if (TextUtils.isEmpty(callBack)) {
                    Dialog alterDialog = DialogUtil.createSingleButtonDialog(activity, title, webview, currentBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
                    alterDialog.show();
                } else {
                    Dialog alterDialog = DialogUtil.createTwoButtonDialog(activity, title, webview, currentBtn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            callBack,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                    alterDialog.show();
                }
            } catch (Exception e) {
                DebugConfig.log("SOTradeV2::showDLGHTML DLGHTML = " + hintList);
                e.printStackTrace();
            }
        }
    }

    protected boolean isMarginAccount() {
        userInfo = userGroup.getCurrentUser();
        String accType = userInfo.getSelectedAccount().getAccountType();
        // Account types "2" and "3" count as margin; every other type does not.
        return (accType.equals("2") || accType.equals("3"));
    }

    protected View bindNoticeText(View v) {
        if (TextUtils.isEmpty(noticeText)) {
            v.findViewById(ViewIds.W1000).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(ViewIds.W1000)).setText(noticeText);
            v.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
        }

        return v;
    }

    protected void showAfterOrderAlert(View v, boolean buySell) {
        if (buySell) {
            v.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
            v.findViewById(ViewIds.after_order_time).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(ViewIds.after_order_time)).setText(ACCInfo.getString("AFTER_ORDER_ALERT"));
        } else {
            v.findViewById(ViewIds.line2).setVisibility(View.GONE);
            ((TextView) v.findViewById(ViewIds.after_order_time)).setVisibility(View.GONE);
        }
    }

    protected void showConfirmDialog(final AccountsObject accountsObject) {
        if (confirmMessages != null) {
            // confirmMessages[0] uses an ASCII colon: message, then
            // "okText,account;cancelText,name". accountNo is kept in a field because the positive
            // listener reads it when clicked.
            String[] massageData = confirmMessages[0].split(":");
            String massage = massageData[0];   //訊息
            String okButton[] = massageData[1].split(";");
            String okName = okButton[0].split(",")[0]; //確認名稱(positive)
            accountNo = okButton[0].split(",")[1]; //帳號
            String cancelName = okButton[1].split(",")[0]; //取消名稱(negative)
            accountName = okButton[1].split(",")[1];

            new AlertDialog.Builder(activity).setTitle("確認訊息")   //標題
                    .setMessage(massage)
                    .setPositiveButton(okName, new DialogInterface.OnClickListener() {   //確認
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The query is sent only when the account map holds accountNo;
                            // otherwise the click just closes the dialog. The push listener is
                            // removed once the query is sent.
                            if (accountsObject.hasAccount(accountNo)) {
                                sendProgressMessage("委託單送出處理中...");
                                requestId = PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), (String) accountsObject.getAccountMap().get(accountNo), StockOrderPage.this);
                                NetworkManager.getInstance().removePushListener(pushListener);
                            }
                        }
                    })
                    .setNegativeButton(cancelName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetConfirmState();
                        }
                    }).setCancelable(false).show();
        }
    }

    public String calculateAmount() {
        View v = root;
        double price = 0;
        // The price code picks the source. "#1" uses the down-limit price. "#3" uses the deal
        // price, or the reference price when the deal price is "0" or empty. "#5" uses the
        // reference price. Any other value is parsed as a literal number.
        switch (tradeInfo.getPrice()) {
            case "#1":
                price = Double.parseDouble(stockItem.downLimitPrice);
                break;
            case "#3":
                if (stockItem.dealPrice.equals("0") || stockItem.dealPrice.equals("")) {
                    price = Double.parseDouble(stockItem.referencePrice);
                } else {
                    price = Double.parseDouble(stockItem.dealPrice);
                }
                break;
            case "#5":
                price = Double.parseDouble(stockItem.referencePrice);
                break;
            case "#9":
                price = Double.parseDouble(tradeInfo.getPrice());
                break;
            default:
                price = Double.parseDouble(tradeInfo.getPrice());
                break;
        }

        int amounts;

        if (((RadioButton) v.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton) v.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())) {
            // Share mode multiplies price by quantity: 12.5 at 300 gives 3750. Lot mode also
            // multiplies by lot size: 12.5, 2 lots, lot size 1000 gives 25000. The int cast drops
            // any fraction.
            amounts = (int) (price * Integer.parseInt(tradeInfo.getQuantity()));
        } else {
            // board lots are converted to shares with the item's lot size
            amounts = (int) (price * Integer.parseInt(tradeInfo.getQuantity()) * Integer.parseInt(stockItem.lotSize));
        }
        return String.valueOf(amounts);
    }

    protected void showSellAlert(View v) {
        // The alert shows only when the first-sell flag, firstSellChecked2 and the show flag are
        // all set, and the view has TV_Data3.
        if (accountInfo.isFirstSell() && firstSellChecked2) {
            TextView nowSellTV = (TextView) v.findViewById(ViewIds.TV_Data3);
            if ((nowSellTV != null) && (accountInfo.isShowFirstSellAlert())) {
                nowSellTV.setVisibility(View.VISIBLE);

                StringBuilder sb = new StringBuilder();
                // In alert-only mode the divider is left out, so the whole text is red. Otherwise
                // the same 20-character black/red split as the foreign money notice applies.
                // Literal "\n" sequences in the resource become real line breaks.
                if (!helper.isAlertOnly()) {
                    sb.append("--------------------");
                    sb.append('\n');
                }
                sb.append(ACCInfo.getString("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
                SpannableStringBuilder str = new SpannableStringBuilder(sb.toString());
                if (helper.isAlertOnly()) {
                    str.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                nowSellTV.setText(str);
            }
        }
    }

    protected boolean isEtfLimitItem() {
        if (helper.isEtfLimitEnabled() || accountInfo.isFirst_ETF_limit) {
            // Only items whose code starts with 9999 or 9995, whose down-limit price is exactly
            // the string "0.01", and whose market type is "01" or "02" qualify, and only when one
            // of the two ETF-limit flags is on.
            if (stockItem != null && (stockItem.code.startsWith("9999") || stockItem.code.startsWith("9995"))
                    && stockItem.downLimitPrice.equals("0.01") && (stockItem.marketType.equals("01") || stockItem.marketType.equals("02"))) {
                return true;
            }
        }
        return false;
    }

    protected String[] getPriceTableColumn(int isCount) {
        String[] column = new String[stockItem.priceTable.length];
        for (int i = 0; i < stockItem.priceTable.length; i++) {
            // isCount equal to 1 selects column 1; any other value selects column 0. An empty
            // price table gives an empty array.
            if (isCount == 1) {
                column[i] = stockItem.priceTable[i][1];
            } else {
                column[i] = stockItem.priceTable[i][0];
            }
        }
        return column;
    }
}
