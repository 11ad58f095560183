/*
 * Odd-lot stock order form that adds a buy-side cost estimate and a bank balance query to the base
 * stock order form. Quantity edits and the base recalculateEstimate hook multiply the quantity by
 * the resolved price, round the product up and show it only while buy is selected. The balance
 * button sends a query telegram. Its reply listener stores the parsed account data in
 * accountResultData and signals resultHandler, which shows the returned HTML in a dialog. The
 * quick buttons save the input and then open the entrust, deal and inventory lists.
 */
package app.order.estimate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pellaza.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W9600;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.order.StockOrderForm;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.DratetoWebView;

import util.DebugConfig;
import toast.DialogUtil;
import launcher.FunctionLauncher;
import app.net.ConnectionListener;
import app.net.TelegramResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class OddLotEstimateOrderPage extends StockOrderForm {
    private final int mode;
    private TextView estimatePriceView;
    /**
     * Filled by the balance query's reply listener with the parsed account data; resultHandler
     * reads the account_title and account_html keys from it.
     */
    private Hashtable<String, String> accountResultData;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this page, whichever thread delivers the reply.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Progress is dismissed for any message; only what == 0 goes on to build a dialog.
            dismissProgress();

            if (msg.what == 0) {
                String title = accountResultData.get("account_title");
                String html = accountResultData.get("account_html");

                // A missing or empty HTML body shows nothing, and the title goes unused.
                if (!TextUtils.isEmpty(html)) {
                    WebView content = new DratetoWebView(activity);
                    // The reply's HTML is wrapped with the accounts stylesheet and then loaded as
                    // UTF-8 text with an about:blank base URL.
                    String htmlSrc = wrapHtml(loadAccountsCss(), html);
                    content.loadDataWithBaseURL("about:blank", htmlSrc,
                            "text/html", "utf-8", null);

                    // The dialog can be closed only with its OK button; the label comes from the
                    // message properties with an empty fallback, and the listener adds nothing to
                    // the default dismissal.
                    DialogUtil.newBuilder(activity)
                            .setTitle(title)
                            .setView(content)
                            .setCancelable(false)
                            .setPositiveButton(ConfigLoader.getMessageProperties(activity).getProperty("OK", ""), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                }
            }
        }
    };
    private TextView estimatePriceLabel;

    public OddLotEstimateOrderPage() {
        mode = 0;
    }

    private void calculateEstimatePrice(String amount, String price) {
        // Rounds up to a whole number: 3 × 10.25 = 30.75 becomes 31. setScale(0) also turns the
        // stripped form back into plain digits, so 10 × 10 = 100 strips to 1E+2 and prints as 100.
        String result = String.valueOf(new BigDecimal(amount).multiply(new BigDecimal(price)).stripTrailingZeros().setScale(0, RoundingMode.UP));
        estimatePriceView.setText(result);
    }

    // Maps price keywords to the matching price of the current quote.
    private String resolveReferencePrice(String price) {
        // With no quote loaded, a keyword comes back unchanged and then fails the numeric check in
        // recalculateEstimate. Two keywords share marketPrice, and any other text is returned as
        // typed.
        if (stockItem != null) {
            if (price.equals("漲停")) price = stockItem.limitUpPrice;
            else if (price.equals("跌停")) price = stockItem.limitDownPrice;
            else if (price.equals("平盤")) price = stockItem.referencePrice;
            else if (price.equals("市價") || price.equals("定價")) price = stockItem.marketPrice;
        }
        return price;
    }

    /**
     * INVISIBLE rather than GONE keeps the space of both views, so the layout does not shift when
     * the side changes.
     */
    private void setEstimateVisible(boolean visible) {
        if (visible) {
            estimatePriceView.setVisibility(View.VISIBLE);
            estimatePriceLabel.setVisibility(View.VISIBLE);
        } else {
            estimatePriceView.setVisibility(View.INVISIBLE);
            estimatePriceLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEstimateVisibility() {
        // Only a checked buy radio shows the estimate; sell and no selection both hide it.
        if (((RadioButton) rootView.findViewById(R.id.s_rb_buy)).isChecked()) {
            setEstimateVisible(true);
        } else if (((RadioButton) rootView.findViewById(R.id.s_rb_sell)).isChecked()) {
            setEstimateVisible(false);
        } else {
            setEstimateVisible(false);
        }
    }

    @Override
    protected void clearOrderForm() {
        super.clearOrderForm();
        // Skips the reset when bindViews has not yet assigned the view.
        if (estimatePriceView != null) estimatePriceView.setText("--");
    }

    /** The client code the bank balance query is sent with (none: the server takes the account's). */
    protected String clientCode = "";

    @Override
    protected void recalculateEstimate() {
        // Visibility is updated on every call, but the value is recomputed only for buys, so after
        // a switch to sell the last text stays hidden underneath.
        updateEstimateVisibility();
        if (((RadioButton) rootView.findViewById(R.id.s_rb_buy)).isChecked()) {
            String vol = quantityInput.getText().toString();
            String price = resolveReferencePrice(priceInput.getText().toString());
            // The price must be an optional minus sign, then digits, then an optional fraction.
            // For example, 12.5 passes, while 12. or an unresolved keyword shows -- instead.
            if (!TextUtils.isEmpty(vol) && !TextUtils.isEmpty(price) && price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                DebugConfig.log("ExampleOddLotTrade", "price = " + price + " === vol = " + vol);
                calculateEstimatePrice(vol, price);
            } else {
                estimatePriceView.setText("--");
            }
        }
    }

    @Override
    protected void showAfterOrderAlert(View rootView, boolean timeCheckStatus) {
        // The radio state is read from the page's own view, but the alert views are looked up in
        // the rootView argument, which shadows the field.
        if (((RadioButton) this.rootView.findViewById(R.id.RB_After_Odd_lot)).isChecked()) {
            rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.after_order_time))
                    .setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.after_order_time))
                    .setText(ACCInfo.getMessage("AFTER_ODD_ORDER_ALERT"));
        } else {
            // GONE removes the separator and alert text from the layout entirely, unlike the
            // estimate views.
            rootView.findViewById(R.id.line2).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.after_order_time))
                    .setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupQuickButtons() {
        // The base implementation is not called; this override shows the button row and sets all
        // three listeners itself.
        rootView.findViewById(R.id.funcBTNLayout)
                .setVisibility(View.VISIBLE);
        TextView entrustBTN = (TextView) rootView
                .findViewById(R.id.Btn_Account_entrust);
        TextView dealBTN = (TextView) rootView
                .findViewById(R.id.Btn_Account_deal);
        TextView modifyBTN = (TextView) rootView
                .findViewById(R.id.Btn_Account_modify);

        entrustBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button saves the form's input before leaving for a list function.
                saveInputState();
                FunctionLauncher.with((IFunction) activity)
                        .open("Btn_Account_entrust", "LIST");
            }
        });

        dealBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInputState();
                FunctionLauncher.with((IFunction) activity)
                        .open("Btn_Account_deal", "LIST");
            }
        });

        // The third button is relabeled and opens the inventory list instead of a modify function.
        modifyBTN.setText("庫存查詢");
        modifyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInputState();
                FunctionLauncher.with((IFunction) activity)
                        .open("Btn_Account_inventory", "LIST");
            }
        });

        // All three labels are recoloured only when the account turns on button highlighting.
        if (accountInfo.isHighlightOrderStockOrderButtons()) {
            entrustBTN.setTextColor(-9344);
            dealBTN.setTextColor(-9344);
            modifyBTN.setTextColor(-9344);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only edits to quantityInput trigger recalculation here.
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the quantity text reruns the whole estimate, visibility
                // included, so the shown value follows the typed amount.
                recalculateEstimate();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void bindViews() {
        super.bindViews();
        rootView.findViewById(R.id.odd_layout_estimate_price).setVisibility(View.VISIBLE);
        estimatePriceView = rootView.findViewById(R.id.odd_estimate_price);
        estimatePriceLabel = rootView.findViewById(R.id.estimate_price_txt);

        // Runs only after both estimate views are assigned above, since setEstimateVisible
        // dereferences them.
        updateEstimateVisibility();

        // query bank balance
        Button buyingPowerBtn = rootView.findViewById(R.id.odd_estimate_overage);
        buyingPowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConnect dismisses this progress message, and resultHandler dismisses it again
                // when a successful reply arrives.
                sendProgressMessage("取得銀行餘額資料中...");

                final UserInfo u = userGroup.getCurrentUser();
                // The query always uses the first account in the user group.
                String accountNo = userGroup.getAccount(0).getId();

                // The request carries the current user's credentials, server, broker, device and
                // app details, then clientCode and the account number; all trailing arguments are
                // sent empty.
                String strBuf = OrderRequestBuilder.buildBankBalanceQuery(
                        u.getId(), u.getPassword(),
                        u.getServerInfo().getCenter(), u.getServerInfo().getServerSite(),
                        u.getBrokerId(),
                        AppSettings.buildGroupKey(),
                        ACCInfo.getInstance().getPhoneIp(),
                        AppConfig.appName,
                        ConfigLoader.getAppVersion(),
                        clientCode,
                        accountNo,
                        "",
                        "", "", "", "", "", "", "", "");
                // Sent to the TP server under the account's product id; the listener below handles
                // the connection and the reply.
                PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), strBuf, new ConnectionListener() {
                    @Override
                    public void onConnect() {
                        dismissProgress();
                    }

                    @Override
                    public void onMessage(TelegramResponse response) {
                        // A non-zero result or status code ends the flow silently, so no data is
                        // stored and no dialog appears.
                        if (response.resultCode == 0 && response.statusCode == 0) {
                            TPTelegramData result =
                                    AccountResultHandler.parse(activity, response);
                            // The stored check code is cleared only when both codes are non-empty
                            // and differ; an empty code on either side leaves it as it is.
                            if (!TextUtils.isEmpty(result.checkCode) &&
                                    !TextUtils.isEmpty(accountInfo.ServerCHKCODE) &&
                                    !result.checkCode.equals(accountInfo.ServerCHKCODE)) {
                                // reset ServerCHKCODE
                                accountInfo.ServerCHKCODE = "";
                            }

                            // The parsed payload is cast to the W9600 item type. This field must
                            // be set before the message below because the handler reads it.
                            accountResultData = ((W9600.W9600Item) result.tp).accountData;

                            resultHandler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        });

    }
}
