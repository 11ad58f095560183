package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.net.StatusListener;
import codec.ByteConverter;
import app.resource.LayoutResources;
import app.resource.ViewIds;
import skin.ColorKeys;
import util.CertificateChecker;
import util.LocalStorage;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.phone.login.CaApplyLoginTask;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

public class StockOrderForm extends BaseTrade
        implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {

    protected Hashtable<String, String> estimateData = null;
    protected Hashtable<String, String> htmlInfoAlt = null;

    protected String lastItemId = "";
    protected boolean inputEnabled = false;
    protected boolean canOrder = false;
    protected boolean firstSellFlag = false;
    public boolean checkOrderLimit = false;
    protected boolean ignoreChange = false;

    final int limitCount;

    protected LinearLayout errorLayout;
    protected TextView errorText;
    protected StockEditText stockCodeInput;
    protected boolean capWarningShown;
    protected String capWarningPrice;

    protected AdapterView.OnItemSelectedListener itemSelectedListener;
    protected DratetoCheckBox firstSellCheckBox;
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected CustomGetPriceSpinner priceSpinner;
    protected View.OnFocusChangeListener focusListener;
    protected String selectedSecCode;
    protected boolean isEditing;
    protected boolean changeRequested;
    protected boolean priceEdited;
    protected boolean autoRefresh;
    protected boolean bearishStopped;
    protected int orderMode;
    protected boolean capFlag;
    protected boolean costVisible;

    @SuppressLint("HandlerLeak")
    protected Handler uiHandler3;

    @Override
    public void initWidgetWindow() {
        bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.scaleSize(activity, 20));
        bestFiveView.setTopTextSize(DisplayUtil.scaleSize(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.scaleSize(activity, 20));
        bestFiveView.invalidate();

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem stkItem, int markFinal, String price) {
                ((IFunction) activity).removeTab("ClickBestFive");
                // Empty, "--" and "0" prices are ignored. When markFinal is 0 the odd-lot
                // formatted price must be non-empty, yet the unformatted price is what gets filled
                // in.
                if (price != null && !price.equals("") && !price.equals("--")) {
                    if (!TextUtils.isEmpty(
                            markFinal == 0 ? PriceFormatter.format(stkItem, price, "oddbuy") : price)) {
                        if (!price.equals("0")) {
                            // The spinner goes back to its first entry so the clicked price is
                            // used as a typed price, tagged "M1" below.
                            priceSpinner.setSelection(0);
                            if (bestFiveSwitchSide && bestFiveSetting.isEnabled(2)) {
                                // Side mode 2 selects the side that was clicked and mode 3 the
                                // opposite side. The page background follows the chosen side.
                                if (bestFiveSetting.getSideMode() == 2) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                                } else if (bestFiveSetting.getSideMode() == 3) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                                }
                            }
                            quantityInput.setText(price);
                            quantityInput.setTag("M1");
                            quantityInput.setTextColor(Color.WHITE);
                            quantityInput.setSelection(quantityInput.getText().length());
                        }
                    }
                }
            }

            @Override
            public void onSellClick(STKItem stkItem, int markFinal, String price) {
                ((IFunction) activity).removeTab("ClickBestFive");
                if (price != null && !price.equals("") && !price.equals("--")) {
                    if (!TextUtils.isEmpty(
                            markFinal == 0 ? PriceFormatter.format(stkItem, price, "oddsell") : price)) {
                        if (!price.equals("0")) {
                            priceSpinner.setSelection(0);
                            if (bestFiveSwitchSide && bestFiveSetting.isEnabled(2)) {
                                if (bestFiveSetting.getSideMode() == 2) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                                } else if (bestFiveSetting.getSideMode() == 3) {
                                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                                }
                            }
                            quantityInput.setText(price);
                            quantityInput.setTag("M1");
                            quantityInput.setTextColor(Color.WHITE);
                            quantityInput.setSelection(quantityInput.getText().length());
                        }
                    }
                }
            }
        });
    }

    protected void refreshStockStatus() {
        updateStockStatus(false);
    }

    protected void saveInputState() {
        // The stock id is taken from the field's tag, not its text.
        if (stockCodeInput != null && stockCodeInput.getTag() != null) {
            savedStockId = stockCodeInput.getTag().toString();
        }
        if (quantityInput != null) {
            savedQuantity = quantityInput.getText().toString();
        }
        if (priceInput != null) {
            savedPrice = priceInput.getText().toString();
        }
    }

    @Override
    protected void bindConfirmButtons() {
        super.bindConfirmButtons();
        confirmButton.setText(ACCInfo.getString("ODDLOT_TRADE"));
    }

    protected void updateStockStatus(boolean hasHtmlInfo) {
        // Estimate data is used when there is no HTML info. The alternate table is used only in
        // margin mode 3 with the checkbox checked. Every other case falls back to
        // showLoanInfo(null).
        if (!hasHtmlInfo && estimateData != null) {
            final String simple = estimateData.get("SIMPLE");
            // With costVisible, the ALERT HTML is shown in a dialog before the loan text is
            // updated.
            if (costVisible) {
                String alert = estimateData.get("ALERT");
                WebView wv = new DratetoWebView(activity);
                wv.loadDataWithBaseURL("about:blank", wrapHtml(loadAccountsCss(), alert), "text/html", "utf-8", null);
                new AlertDialog.Builder(activity)
                        .setTitle("個股狀態提示")
                        .setView(wv)
                        .setPositiveButton("確定", null)
                        .show();
            }

            if (shouldShowStockMsg()) {
                updateFromTable(estimateData, false, simple);
            } else if (canOrder) {
                updateFromTable(estimateData, false, simple);
            } else {
                showLoanInfo(null);
            }
        } else if (hasHtmlInfo && htmlInfoAlt != null) {
            if (orderSetting.getMarginMode() == 3 && isCheckBoxChecked()) {
                updateFromTable(htmlInfoAlt, true, null);
            } else {
                showLoanInfo(null);
            }
        } else {
            showLoanInfo(null);
        }

        rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
        onStockStatusUpdated();
        refreshOrderView();
    }

    protected void setFirstSellVisible(boolean visible) {
        View layout = rootView.findViewById(ViewIds.so_layout_firstsell);
        if (layout != null && firstSellCheckBox != null) {
            if (visible) {
                // When first-sell is forced, the box is checked and its row hidden so it cannot be
                // cleared.
                if (tradeConfig.isForceFirstSellFlag()) {
                    layout.setVisibility(View.GONE);
                    firstSellCheckBox.setChecked(true);
                    firstSellFlag = true;
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
            } else {
                // Hiding always unchecks, so a hidden row leaves firstSellFlag set only in the
                // forced case.
                layout.setVisibility(View.GONE);
                firstSellCheckBox.setChecked(false);
                firstSellFlag = false;
            }
        }
    }

    protected void updateCurrentPrice() {
        TextView curr = (TextView) rootView.findViewById(ViewIds.tv_curr);
        if (curr == null) return;

        // stockFlags is a decimal number held as text, and bit 0x400 decides whether the currency
        // label is shown. An empty value or the literal "null" counts as the bit being clear.
        // ignoreChange is cleared only when the label was visible before.
        if (TextUtils.isEmpty(stockItem.stockFlags)
                || TextUtils.equals("null", stockItem.stockFlags)
                || (Long.parseLong(stockItem.stockFlags) & 0x400) <= 0) {
            if (curr.getVisibility() == View.VISIBLE) {
                curr.setVisibility(View.GONE);
                ignoreChange = false;
            }
            return;
        }

        String currPrice = stockItem.currencyCode;
        String currStr = stockItem.currencyName;

        // The label keeps its previous state when either currency field is null or empty.
        if (currPrice == null || currStr == null) return;
        if (currPrice.equals("") || currStr.equals("")) return;

        curr.setVisibility(View.VISIBLE);
        curr.setText("(" + currStr + ")");
        curr.setTag(currPrice);
        ignoreChange = true;
    }

    protected void onPriceUpdated() {
    }

    protected void onStockStatusUpdated() {
    }

    protected void onFirstSellChanged(boolean visible) {
    }

    @Override
    protected void onShow() {
        clearOrderForm();
        resetConfirmState();
    }

    @Override
    protected void resetConfirmState() {
        super.resetConfirmState();

        // With a nonzero countdown time, the button changes only while counting down and is then
        // enabled only when a stock is selected. With no countdown it is always re-enabled. Both
        // changes run on the UI thread.
        if (tradeConfig.getOrderCountDownTime() != 0) {
            if (isCountingDown) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConfirmEnabled(stockItem != null);
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!confirmButton.isEnabled()) {
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }
    }

    protected void updateLimitFlag(boolean up) {
        if (stockItem == null) return;
        // This applies only to the CAP product or when isFirst_ETF_limit is set; otherwise the cap
        // warning fields keep their values.
        if (tradeConfig.getTPProdID().toUpperCase().equals("CAP") || tradeConfig.isFirst_ETF_limit) {
            if (isEtfLimitProduct()) {
                capWarningShown = true;
                if (up) {
                    capWarningPrice = "漲停";
                } else {
                    capWarningPrice = "跌停";
                }
            } else {
                capWarningShown = false;
            }
        }
    }

    protected void initInputViews() {
        errorLayout = (LinearLayout) rootView.findViewById(ViewIds.error_layout);
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTextSize(0, DisplayUtil.scaleSize(activity, 10));

        stockCodeInput = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        stockCodeInput.setActivity(activity);
        stockCodeInput.orderListener = this;

        LinearLayout confirmLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_comfirm);
        stockCodeInput.setActivityRootView(confirmLayout);

        stockCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isEditing = true;
                if (tradeTypeIcon != null) {
                    tradeTypeIcon.setVisibility(View.GONE);
                }
                if (useCustomKeyboard()) {
                    uiHandler3.sendEmptyMessage(6);
                } else {
                    stockCodeInput.requestFocus();
                    stockCodeInput.setSelection(stockCodeInput.getText().length());
                }
                // Returning false lets the field still handle the touch itself.
                return false;
            }
        });

        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This is set before submitting so the focus listener, which checks this flag,
                // does not submit the same code again when focus leaves the field.
                changeRequested = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_DONE:
                        submitIfValid();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // Any other action submits only for the Enter key.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            submitIfValid();
                        }
                        break;
                }
                // Returning false keeps the editor's default action handling.
                return false;
            }
        });

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isClosing()) return;
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Leaving the code field submits only when no code was loaded yet, the code
                // changed, or the price field is empty. Nothing happens while the error row is
                // visible.
                if (!hasFocus && !changeRequested && v.getId() == ViewIds.ET_ITEMID_INPUT) {
                    String strCV = quantityInput.getText().toString().trim();
                    String strCID = stockCodeInput.getText().toString().trim();

                    if (!TextUtils.isEmpty(strCID)) {
                        if (TextUtils.isEmpty(lastItemId)
                                || !TextUtils.equals(lastItemId, strCID)
                                || TextUtils.equals(strCV, "")) {
                            submitIfValid();
                        }
                    }
                }
            }
        };
        stockCodeInput.setOnFocusChangeListener(focusListener);

        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error row and restores the normal input colour.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockCodeInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.normalInputText));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(LayoutResources.odd_lot_order, parent, false);
    }

    protected boolean isMarketTypeTag(String tag) {
        return !TextUtils.isEmpty(tag)
                && (tag.equals("#1")
                || tag.equals("#5")
                || tag.equals("#9")
                || tag.equals("M"));
    }

    protected void updateUnitLabels() {
        unitLabel.setText("單位:股");
        // For tradeUnit "1000" the label reads "上限999", matching the cap enforced in
        // validateOrder.
        String max_p = "上限" + (Integer.parseInt(stockItem.tradeUnit) - 1);
        limitLabel.setText(max_p);
        unitLabel.setSingleLine(true);
    }

    protected boolean validateOrder(boolean checkCA) {
        if (stockCodeInput.getTag() == null
                || stockItem == null
                || !isRuleValid()) {
            showToast(ACCInfo.getString("O_STKID_W"));
            return false;
        }

        String formatedPrice;
        // Here quantityInput holds the price. With a null tag or a market-type tag (#1, #5, #9, M)
        // the text is not checked here. With any other tag it must be a plain decimal such as
        // "12.5" or "-3", with no exponent or separators.
        if (quantityInput.getTag() != null
                && !quantityInput.getTag().equals("#1")
                && !quantityInput.getTag().equals("#5")
                && !quantityInput.getTag().equals("#9")
                && !quantityInput.getTag().equals("M")
                && !quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")
        ) {
            showToast(ACCInfo.getString("FO_P_EMPTY"));
            return false;
        }

        // For a special-price tag the numeric checks below are skipped, and the price used for the
        // limit check comes from mapTagToPriceSafe.
        boolean otherPrice = quantityInput.getTag() != null && isTagValid(quantityInput);
        if (!otherPrice) {
            String ordPrice = quantityInput.getText().toString().trim();

            float p = 0f;

            if (!ordPrice.equals(""))
                p = Float.parseFloat(ordPrice);

            // An untagged price is treated as a typed price with tag "M1", the same tag the
            // best-five clicks set. The tag is set even when the checks below reject the order.
            if (quantityInput.getTag() == null) {
                quantityInput.setTag("M1");
            }

            if (ordPrice.equals("")) {
                showToast(ACCInfo.getString("O_P_EMPTY"));
                return false;
            }

            // A price that parses to zero, e.g. "0.00", gets the same message as an empty one.
            if (p == 0f) {
                showToast(ACCInfo.getString("O_P_EMPTY"));
                return false;
            }

            boolean isValid = isValidTickPrice(ordPrice);

            if (!clearPendingConfirm(isValid)) {
                return false;
            }

            // A non-empty result is an error message to show; an empty result means the format is
            // accepted.
            formatedPrice = validateFormat(ordPrice);
            if (!TextUtils.isEmpty(formatedPrice)) {
                showToast(formatedPrice);
                return false;
            }
        }

        if (!((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked() && !((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
            showToast("請選擇買賣別!!");
            return false;
        }

        String strCV = ((EditText) rootView.findViewById(ViewIds.ET_VOL)).getText().toString().trim();

        int number_of_volume = 0;
        if (!strCV.equals(""))
            number_of_volume = Integer.parseInt(strCV);

        if (strCV.equals("")) {
            showToast(ACCInfo.getString("O_Q_EMPTY"));
            return false;
        }

        if (number_of_volume <= 0) {
            showToast(ACCInfo.getString("O_Q_IS_ZERO"));
            return false;
        }

        // One order is capped at one share less than a trading unit, so a tradeUnit of "1000"
        // allows 1 to 999 shares. updateUnitLabels shows the same number.
        int one_ticket_max_number = Integer.parseInt(stockItem.tradeUnit) - 1;

        // The quantity must stay within both the unit-based cap and O_Q_S_LIMIT; this message
        // always quotes the unit-based cap.
        if (number_of_volume > one_ticket_max_number || number_of_volume > Integer.parseInt(ACCInfo.getString("O_Q_S_LIMIT"))) {
            showToast(ACCInfo.getFormattedString("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(one_ticket_max_number)));
            return false;
        }

        if (number_of_volume > Integer.parseInt(ACCInfo.getString("O_Q_S_LIMIT"))) {
            showToast(ACCInfo.getFormattedString("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getString("O_Q_S_LIMIT")));
            return false;
        }

        String currPrice = null;
        if (otherPrice) {
            currPrice = mapTagToPriceSafe(quantityInput.getTag().toString());
        } else {
            currPrice = quantityInput.getText().toString();
        }

        // Limits are checked with either the mapped market price or the typed price text, together
        // with the raw quantity text.
        if (!checkOrderLimits(currPrice, strCV))
            return false;

        if (checkCA) {
            userInfo = userManager.getCurrentUser();

            // The account requires a CA certificate that is not present on this device
            String redirectCA = null;
            // Without a certificate the order is never submitted. The CA apply flow starts when
            // REDIRECT_CAAPPLY's first value is "Y"; otherwise the exit dialog is shown.
            if (userInfo.getAccount().isCaRequired() && !CertificateChecker.hasCertificate(activity, accInfo, userInfo.getUserId())) {
                if (true == libAdapter.loginHelper.hasConfig("REDIRECT_CAAPPLY")) {
                    String[] values = (String[]) libAdapter.loginHelper.getConfig("REDIRECT_CAAPPLY");
                    redirectCA = values[0];
                }

                if (redirectCA != null && redirectCA.equals("Y")) {
                    TPLoginInfo tempInfo = new TPLoginInfo();
                    // The serial is "G:" followed by the product id and the device UUID.
                    tempInfo.SN = "G:" + tradeConfig.getTPProdID() + AppSettings.getDeviceUuid();
                    tempInfo.TimeMargin = ConfigLoader.getTimeMargin();
                    tempInfo.PhoneModel = AppConfig.phoneModel;
                    tempInfo.PhoneIMEI = AppConfig.phoneImei;
                    new CaApplyLoginTask(libAdapter.loginHelper, tempInfo, libAdapter.loginDialogCallback).start();
                } else {
                    showExitDialog();
                }
                return false;
            }
        }

        return true;
    }

    protected void applyLoanStyle() {
        TextView tv = (TextView) rootView.findViewById(ViewIds.TV_Loan);
        String style = estimateData.get("loanStyle");
        String[] tmp_Style = style.split("@@");
        String tmp_loan = estimateData.get("loanString");
        SpannableStringBuilder mSpan = new SpannableStringBuilder(tmp_loan);
        String tmp_C = null;
        String tmp_B = null;
        String type = null;
        boolean isBold_B = false;
        boolean isitalic_I = false;
        StyleSpan tmp_Stype = null;
        // Segments are split on "@@" and the text before the first separator is skipped. Each
        // segment is one command letter plus its argument: C sets the text colour, B the
        // background colour, S the style flags, and D applies whatever is current to the argument
        // text. Settings carry over to later D segments until replaced.
        for (int j = 1; j < tmp_Style.length; j++) {
            if (tmp_Style[j].length() > 0) {
                if (tmp_Style[j].length() > 1) {
                    // A one-letter segment gets an empty argument, so "S" alone clears bold and
                    // italic, and "C" or "B" alone stops later D segments from adding that colour
                    // span.
                    type = tmp_Style[j].substring(1, tmp_Style[j].length());
                } else {
                    type = "";
                }
                switch (tmp_Style[j].charAt(0)) {
                    case 'C':
                        // Only six characters are kept because the value is prefixed with '#' and
                        // parsed as an RRGGBB colour; for example "CFF0000AA" yields "#FF0000".
                        if (type.length() > 6) {
                            tmp_C = type.substring(0, 6);
                        } else {
                            tmp_C = type;
                        }
                        break;
                    case 'B':
                        if (type.length() > 6) {
                            tmp_B = type.substring(0, 6);
                        } else {
                            tmp_B = type;
                        }
                        break;
                    case 'S':
                        isBold_B = type.contains("B");
                        isitalic_I = type.contains("I");
                        if (type.contains("N")) {
                            isBold_B = false;
                            isitalic_I = false;
                        }
                        break;
                    case 'D':
                        // Spans cover only the first occurrence of the argument in loanString;
                        // with loanString "AB AB" and segment "DAB", only the first "AB" is
                        // styled.
                        if (!TextUtils.isEmpty(tmp_C)) {
                            mSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#" + tmp_C)), tmp_loan.indexOf(type), tmp_loan.indexOf(type) + String.valueOf(type).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (!TextUtils.isEmpty(tmp_B)) {
                            mSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#" + tmp_B)), tmp_loan.indexOf(type), tmp_loan.indexOf(type) + String.valueOf(type).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (isBold_B && isitalic_I) {
                            // StyleSpan values follow Typeface: 1 is bold, 2 italic, 3 bold and
                            // italic.
                            tmp_Stype = new StyleSpan(3);
                        } else if (isBold_B) {
                            tmp_Stype = new StyleSpan(1);
                        } else if (isitalic_I) {
                            tmp_Stype = new StyleSpan(2);
                        } else {
                            tmp_Stype = null;
                        }

                        if (tmp_Stype != null) {
                            mSpan.setSpan(tmp_Stype, tmp_loan.indexOf(type), tmp_loan.indexOf(type) + String.valueOf(type).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                }
            }
        }

        tv.setText(mSpan);
        tv.setOnClickListener(null);
        tv.setVisibility(View.VISIBLE);
        tv.requestLayout();
    }

    protected int getMarginType() {
        byte[] data = null;
        data = LocalStorage.read(this.activity, tradeConfig.getTPProdID() + "_margin_type");

        String configString = ByteConverter.toText(data);
        String configs[] = configString.split(",");

        // With no stored value, the trade config parameter replaces the split result. Only the
        // first entry matters: "1" and "3" are returned as is, and anything else gives 2. For
        // example, a stored "3,1" gives 3.
        if (data == null) {
            if (tradeConfig.getMarginTypeParam() != null) {
                configs = tradeConfig.getMarginTypeParam();
            }
        }

        int result = 2;
        if (configs != null && configs.length > 0) {
            if (configs[0].equals("1")) {
                result = 1;
            } else if (configs[0].equals("3")) {
                result = 3;
            }
        }

        return result;
    }

    protected void updateAfterOddLotState() {
        RadioButton f = (RadioButton) rootView.findViewById(ViewIds.RB_After_Odd_lot);
        // The alert shows only when after-hours odd lot is selected and the time falls inside the
        // 0900–1330 window.
        if (f.isChecked() && isWithinTradingWindow("0900", "1330")) {
            showAfterOrderAlert(afterOrderAlertView, true);
        } else {
            showAfterOrderAlert(afterOrderAlertView, false);
        }
    }

    @Override
    protected void onLayoutReady() {
        if (stockItem != null && stockItem.stockFlags != null) {
            // Bit 0x200 of stockFlags marks a stock as eligible for first-sell. The option also
            // needs the trade config to allow it and the account type check to pass.
            // shouldSkipCheck then decides whether it is shown.
            if (firstSellCheckBox != null && (Long.parseLong(stockItem.stockFlags) & 0x200L) > 0
                    && tradeConfig.isFirstSell() && isAccountTypeTwoOrThree()) {
                if (shouldSkipCheck()) {
                    setFirstSellVisible(true);
                } else {
                    setFirstSellVisible(false);
                }
            } else {
                setFirstSellVisible(false);
            }
        } else {
            setFirstSellVisible(false);
        }
    }

}
