package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import dialog.DialogUtil;
import java.util.Hashtable;
import launcher.FunctionLauncher;
import app.net.NetworkManager;
import app.net.StatusListener;
import app.pricedetail.SpinnerHeaderAdapter;
import quote.OptionMenu;
import quote.QuoteHelper;
import resource.R;
import skin.ColorKeys;
import storage.PreferenceStore;

public class StockOrderForm extends BaseTrade implements StatusListener, OrderWidgetListener, CustomGetPriceSpinner.PriceSpinnerListener {
    protected ImageView changeButton;
    protected PreferenceStore preferences2;
    protected TextView limitLabel;
    protected TextView unitLabel;
    protected TextView errorText;
    protected String costText;
    protected String[] priceItems;
    protected CustomGetPriceSpinner priceSpinner;
    protected TextView firstSellHint;
    protected SpinnerHeaderAdapter priceAdapter2;
    protected QuoteHelper limitChecker;
    protected boolean pendingSetup = false;
    protected String[] extraFields = null;
    protected boolean inputEnabled = false;
    protected boolean canOrder = false;
    protected boolean isLoaded = false;
    protected boolean costVisible;
    protected View.OnFocusChangeListener focusListener;
    public boolean checkOrderLimit = false;
    protected boolean isEditing;
    protected boolean changeRequested;
    protected boolean keepPrice;
    protected int selectedPriceIndex;
    protected boolean spinnerOpened;
    private View.OnClickListener cancelClickListener;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler3;
    protected RadioGroup.OnCheckedChangeListener radioCheckListener, stockChangeListener;
    protected AdapterView.OnItemSelectedListener itemSelectedListener;
    protected StockEditText stockCodeInput;
    protected Hashtable<String, String> alertMessages;

    /**
     * Fills the volume field (priceInput), the side radios and the price field (quantityInput)
     * from stockKeys. If index 1 is at least index 2, it is divided by index 2 with integer
     * division, so "2500" and "1000" give "2" and the remainder is dropped. A smaller index 1
     * checks the odd-lot radio and keeps the raw count. Non-numeric values at these indexes throw
     * NumberFormatException.
     */
    public void fillOrderFields() {
        if (stockKeys != null) {
            if (!stockKeys[1].equals("") && !stockKeys[2].equals("")) {
                if (Integer.parseInt(stockKeys[1]) >= Integer.parseInt(stockKeys[2])) {
                    int qty = Integer.parseInt(stockKeys[1]) / Integer.parseInt(stockKeys[2]);
                    priceInput.setText(String.valueOf(qty));
                } else {
                    RadioButton rb = (RadioButton) rootView.findViewById(R.id.RB_Intraday_Odd_lot);
                    rb.setChecked(true);
                    priceInput.setText(stockKeys[1]);
                }
                // Clearing index 1 means a later call takes the empty branch and writes the
                // default volume instead of dividing again.
                stockKeys[1] = "";
            } else if (!stockKeys[1].equals("") && stockKeys[2].equals("")) {
                priceInput.setText(stockKeys[1]);
            } else if (stockKeys[1].equals("")) {
                if (isNewOrder) {
                    priceInput.setText(tradeAccount.getDefaultVolume());
                } else {
                    priceInput.setText("1");
                }
            }

            // "B" and "S" pick the side and any other value goes through selectBuySell("0"). A
            // missing index 4 clears the group, so no side is preselected.
            if (stockKeys.length > 4 && stockKeys[4] != null) {
                if (stockKeys[4].equals("B")) {
                    RadioButton rb = (RadioButton) rootView.findViewById(R.id.s_rb_buy);
                    rb.setChecked(true);
                } else if (stockKeys[4].equals("S")) {
                    RadioButton rb = (RadioButton) rootView.findViewById(R.id.s_rb_sell);
                    rb.setChecked(true);
                } else {
                    selectBuySell("0");
                }
                // checkOrderLimit is only set in onCreate when the keys came from "SYDATA". It
                // locks the opposite side so the prefilled side cannot be switched.
                if (checkOrderLimit) {
                    if (stockKeys[4].equals("B")) {
                        rootView.findViewById(R.id.s_rb_sell).setEnabled(false);
                    } else if (stockKeys[4].equals("S")) {
                        rootView.findViewById(R.id.s_rb_buy).setEnabled(false);
                    }
                }
            } else {
                RadioGroup rbs = (RadioGroup) rootView.findViewById(R.id.SO_SRG_BS);
                rbs.clearCheck();
            }

            if (stockKeys.length > 5) {
                // With getPNUM and an index 5 longer than 10 characters, everything from index 5
                // on is kept in extraFields and is not used as a price.
                if (accountInfo.getPNUM() && stockKeys[5].length() > 10) {
                    extraFields = new String[stockKeys.length - 5];
                    for (int i = 5; i < stockKeys.length; i++) {
                        extraFields[i - 5] = stockKeys[i];
                    }
                } else if (!stockKeys[5].equals("") && !stockKeys[5].equals("--")) {
                    // "#9" and "#1" are shown as the limit-up and limit-down labels, with the code
                    // kept in the tag. Any other non-empty value except "--" is a typed price
                    // tagged "M1". Index 5 is then cleared so a second call leaves the price field
                    // alone.
                    if ("#9".equals(stockKeys[5])) {
                        quantityInput.setText("漲停價");
                        quantityInput.setTag("#9");
                    } else if ("#1".equals(stockKeys[5])) {
                        quantityInput.setText("跌停價");
                        quantityInput.setTag("#1");
                    } else {
                        quantityInput.setText(stockKeys[5]);
                        quantityInput.setTag("M1");
                    }
                    stockKeys[5] = "";
                }
            }
            priceInput.setSelection(priceInput.getText().length());
        }
    }

    protected void setupQuickButtons() {
        // Shown for the "KGI" product unless page 100003 is selected, or whenever the account
        // enables the stock order buttons.
        if ((accountInfo.getTPProdID().equals("KGI") && AppSettings.selectedPage != 100003) || accountInfo.getStockOrderButtons()) {
            rootView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);

            TextView btnEntrust = (TextView) rootView.findViewById(R.id.Btn_Account_entrust);
            TextView btnDeal = (TextView) rootView.findViewById(R.id.Btn_Account_deal);
            TextView btnModify = (TextView) rootView.findViewById(R.id.Btn_Account_modify);

            btnEntrust.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            btnDeal.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            btnModify.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN3", "刪改"));

            btnEntrust.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((FunctionLauncher.with((IFunction) activity)))
                            .open("Btn_Account_entrust", "LIST");
                }
            });
            btnDeal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((FunctionLauncher.with((IFunction) activity)))
                            .open("Btn_Account_deal", "LIST");
                }
            });
            btnModify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((FunctionLauncher.with((IFunction) activity)))
                            .open("Btn_Account_modify", "LIST");
                }
            });

            if (accountInfo.isHighlightOrderStockOrderButtons()) {
                // A packed ARGB color int applied to all three buttons.
                btnEntrust.setTextColor(-9344);
                btnDeal.setTextColor(-9344);
                btnModify.setTextColor(-9344);
            }
        }
    }

    /**
     * The message is hidden first so each call starts clean. With mode false it is always shown,
     * even when empty. With mode true it is shown only for flagged stocks with a non-empty
     * message.
     */
    @Override
    protected void onOrderMode(Boolean mode) {
        UserInfo userInfo = userGroup.getUserInfo();
        TextView stockDayTradeMsg = (TextView) rootView.findViewById(R.id.StockDayTradeMsg);
        if (stockDayTradeMsg != null) {
            stockDayTradeMsg.setVisibility(View.GONE);
        }
        if (!mode) {
            if (stockDayTradeMsg != null) {
                stockDayTradeMsg.setVisibility(View.VISIBLE);
                stockDayTradeMsg.setText(userInfo.getDayTradeInfo().getMessage());
            }
        } else {
            if (stockItem != null) {
                try {
                    long b2 = 0;
                    if (!TextUtils.isEmpty(stockItem.statusFlags))
                        b2 = Long.parseLong(stockItem.statusFlags);
                    // Bit 0x80 of statusFlags gates the day-trade message: "128" or "130" set it,
                    // "127" does not. Empty flags count as 0, and non-numeric flags are swallowed
                    // below, leaving the message hidden.
                    if ((b2 & 0x80) > 0) {
                        if (stockDayTradeMsg != null && !TextUtils.isEmpty(userInfo.getDayTradeInfo().getMessage())) {
                            stockDayTradeMsg.setVisibility(View.VISIBLE);
                            stockDayTradeMsg.setText(userInfo.getDayTradeInfo().getMessage());
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    protected void onDataReady(Object result) {
    }

    /**
     * 顯示ETF下單限制訊息
     */
    protected void showEtfLimitWarning() {
        if (isEtfLimitProduct()) {
            ACCInfo.getInstance();
            String msg= ACCInfo.getString("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtil.create(activity, msg).show();
        }
    }
    @Override
    public void updateBestFive() {
        // Text sizes are scaled for the device through DisplayUtil.
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setStockItem(stockItem, enableBestFive);
            bestFiveView.setVirtual(false);
            bestFiveView.setTextSize(DisplayUtil.scaleSize(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.scaleSize(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.scaleSize(activity, 20));
            bestFiveView.invalidate();
        }
    }

    protected boolean hidesInfoIcons() {
        return false;
    }


    public void showSimpleInfo() {
        // alertMessages must be non-null. A null or empty "SIMPLE" entry leaves TV_Data4
        // untouched, and HTML markup in the entry is rendered.
        String alert = alertMessages.get("SIMPLE");
        if (alert != null && !alert.equals("")) {
            infoView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView)infoView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(alertMessages.get("SIMPLE")));
        }
    }

    @Override
    public PageOrderType getOrderPageType() { // 正股
        return PageOrderType.Stock;
    }

    /**
     * The price comes from the code in tradeInfo: "#1" uses the down-limit price, "#5" the market
     * price, and other values are parsed as numbers. The product is truncated to int, so 10.55 × 3
     * = 31.65 gives "31".
     */
    public String calcAmount() {
        String priceType = tradeInfo.getPrice();
        double price = 0;
        switch (priceType) {
            case "#9":
                price = Double.parseDouble(priceType);
                break;
            case "#1":
                price = Double.parseDouble(stockItem.downLimitPrice);
                break;
            case "#5":
                price = Double.parseDouble(stockItem.marketPrice);
                break;
            default:
                price = Double.parseDouble(priceType);
                break;
        }
        int quantity = Integer.parseInt(tradeInfo.getVolume());
        int amount = (int) (price * quantity);
        return String.valueOf(amount);
    }

    protected boolean shouldShowStockMsg() {
        boolean show_stock_msg = tpLibAdapter.config.hasKey("SHOW_STOCK_MSG") && ((String[]) tpLibAdapter.config.getValue("SHOW_STOCK_MSG"))[0].equals("Y");
        boolean IPOCheckBox = tpParameters.getIpoType() != 0 && tpParameters.getIpoState() == 2;
        // && binds tighter than ||, so SHOW_STOCK_MSG alone returns true. The IPO check only
        // counts when there is no account or it lacks flag 0.
        if ((tradeAccount == null || !tradeAccount.hasFlag(0)) && IPOCheckBox || show_stock_msg) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        changeRequested = false;
        switch (requestCode) {
            case 100:
                if (data != null) {
                    stockKeys = data.getStringArrayExtra("sodata");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBestFive = true; // 零股五檔
        limitChecker = QuoteHelper.getInstance();
        limitChecker.setGroup(AppSettings.groupCode);
        limitChecker.refresh();
        userInfo = loadAccountInfo(isSwitchedAccount, 0);
        // "ODDDATA" wins over "SYDATA", and only "SYDATA" turns on checkOrderLimit. hasInitialData
        // is only updated when arguments exist.
        if (getArguments() != null) {
            stockKeys = getArguments().getStringArray("ODDDATA");
            if (stockKeys == null) {
                stockKeys = getArguments().getStringArray("SYDATA");
                if (stockKeys != null) {
                    checkOrderLimit = true;
                }
            }
            hasInitialData = stockKeys != null;
        }

        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        // A fresh start has an empty idCode; a restore brings back the code, price and volume
        // saved under "IDCODE", "oldPrice" and "oldVol".
        if (savedInstanceState == null) {
            hasSavedState = false;
            idCode = "";
        } else {
            idCode = savedIdCode = savedInstanceState.getString("IDCODE");
            hasSavedState = true;
            hasRestored = true;
            savedPrice = savedInstanceState.getString("oldPrice");
            savedVolume = savedInstanceState.getString("oldVol");
        }

        retryCount = 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so it is already true while the base view is built.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        preferences2 = new PreferenceStore(getContext());
        preferences2.load();
        // The cost explanation opens on every view creation until KNOW_AFTER is true. It passes
        // false here, while the info icon and layout below pass true.
        if (!((preferences2.getBoolean("KNOW_AFTER", false)))) {
            showCostExplanationDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"),
                    ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"), false);
        }

        savePreference("證券");
        setupQuickButtons();
        stockNameText = (TextView) rootView.findViewById(R.id.StockNameTextView);
        bindViews();
        initWidgetWindow();
        initPriceList();

        TextView tvTitle = (TextView) headerView.findViewById(R.id.tv_function_title);
        tvTitle.setText(ACCInfo.getString("ODDLOT_TRADE"));

        changeButton = (ImageView) rootView.findViewById(R.id.But_Change);
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRequested = true;
                // isEditing || !isEditing && stockItem == null reduces to isEditing || stockItem
                // == null. The code is only queried when it has 1 to 6 characters; otherwise
                // message 7 with an empty obj goes to uiHandler3.
                if ((isEditing || !isEditing && stockItem == null) && stockCodeInput != null
                        && stockCodeInput.getText().toString().length() <= 6 && stockCodeInput.getText().toString().length() >= 1) {
                    if (!((IFunction) activity).verifyToken(stockCodeInput.getText().toString().trim(), settingProps.getProperty("KEY_IN_RULE4"), settingProps.getProperty("INPUT_RULE4"))) {
                        //输入非法格式
                        stockCodeInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.ERROR_TEXT));
                        errorText.setVisibility(View.VISIBLE);
                        // Returning here skips hideSoftInput below, so the keyboard stays up while
                        // the error shows.
                        return;
                    }
                    queryStock(stockCodeInput.getText().toString());
                    isEditing = false;
                } else {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = "";
                    uiHandler3.sendMessage(msg);
                }

                if (null != stockCodeInput) {
                    ConfigLoader.hideSoftInput(activity);
                }
            }
        });

        quantityInput = (EditText) rootView.findViewById(R.id.ET_Price); // 委託價格
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skips the range check while the page is closing.
                if(isClosing()) {
                    return;
                }
                if (!hasFocus) {
                    checkPriceInRange(quantityInput.getText());
                }
            }
        });
        // A price that does not parse as a float, such as the limit-up label set by
        // fillOrderFields, is cleared on touch. Its tag goes back to "M1" and the spinner back to
        // item 0, so the user can type a number. Returning false lets the touch reach the EditText
        // as usual.
        quantityInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Float.valueOf(quantityInput.getText().toString());
                } catch (Exception ex) {
                    quantityInput.setText("");
                    quantityInput.setTextColor(Color.WHITE);
                    quantityInput.setTag("M1");
                    priceSpinner.setSelection(0);
                }

                return false;
            }
        });

        // Margin type 1 sets smflag and blocks ordering, 2 clears smflag and blocks, 3 clears
        // smflag and allows ordering. Any other value leaves both as they were.
        if (tradeAccount != null && (tradeAccount.hasFlag(0))) {
            int marginType = getMarginType();
            if (marginType == 1) {
                accountInfo.setSmflag(true);
                canOrder = false;
            } else if (marginType == 2) {
                accountInfo.setSmflag(false);
                canOrder = false;
            } else if (marginType == 3) {
                accountInfo.setSmflag(false);
                canOrder = true;
            }
        }

        final ImageView ib_info = (ImageView) rootView.findViewById(R.id.ib_info);
        ib_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCostExplanationDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"),
                        ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"), true);
            }
        });

        final LinearLayout costexlayout = (LinearLayout) rootView.findViewById(R.id.costexplanation_layout);
        costexlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCostExplanationDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"),
                        ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"), true);
            }
        });

        // INVISIBLE keeps the icons' space in the layout.
        if (hidesInfoIcons()) {
            ib_info.setVisibility(View.INVISIBLE);
            costexlayout.setVisibility(View.INVISIBLE);
        }

        // Looked up early because setSelection below needs it; the adapter is only attached
        // further down.
        priceSpinner = (CustomGetPriceSpinner) rootView.findViewById(R.id.Btn_GetPrice);
        updateBestFive();

        //buy,sell radio button
        ((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(radioCheckListener);
        firstSellHint = (TextView) rootView.findViewById(R.id.TV_Loan);
        loanText = (TextView) rootView.findViewById(R.id.TV_DATTRADE);
        // priceInput is bound to the volume field ET_VOL, while quantityInput above is bound to
        // the price field ET_Price.
        priceInput = (EditText) rootView.findViewById(R.id.ET_VOL);
        unitLabel = (TextView) rootView.findViewById(R.id.TV_Unit);
        limitLabel = (TextView) rootView.findViewById(R.id.TV_Comment);

        if (stockItem != null && stockItem.lotSize != null) {
            // The hint is one below lotSize, so "1000" shows "上限999". A non-numeric lotSize throws
            // here.
            String limitHint = "上限" + (Integer.parseInt(stockItem.lotSize) - 1);
            ((TextView) rootView.findViewById(R.id.TV_Comment)).setText(limitHint);
            String unitHintWord = "單位:股";
            unitLabel.setText(unitHintWord);
        }

        ((RadioGroup) rootView.findViewById(R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(stockChangeListener);
        // inputWatcher is only attached when a stock was already loaded at view creation.
        if (stockItem != null) {
            quantityInput.setText(stockItem.lastPrice);
            priceSpinner.setSelection(0);
            quantityInput.addTextChangedListener(inputWatcher);
        }
        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(isClosing()) {
                    return false;
                }
                checkPriceInRange(quantityInput.getText());
                return false;
            }
        });


        final RepeatButtonListener listener = new RepeatButtonListener();
        ImageButton plusButton = (ImageButton) rootView.findViewById(R.id.Price_In);
        plusButton.setOnTouchListener(listener);
        ImageButton minusButton = (ImageButton) rootView.findViewById(R.id.Price_Dec);
        minusButton.setOnTouchListener(listener);
        LinearLayout editSO_price = (LinearLayout) rootView.findViewById(R.id.scroll_view_layout);
        editSO_price.setTag("background");
        editSO_price.setOnTouchListener(listener);

        // A new order that arrives with keys and an already loaded stock keeps its side as set
        // from the keys; every other case takes the account's default side.
        if (isNewOrder) {
            if (stockKeys == null) {
                selectBuySell(accountInfo.getBsMode());
            } else {
                if (stockItem == null) {
                    selectBuySell(accountInfo.getBsMode());
                }
            }
        } else {
            selectBuySell(accountInfo.getBsMode());
        }

        initFirstSellCheckBox();

        if (stockItem != null && stockItem.marketType != null) {
            if (stockItem.marketType.equals("06")) {
                priceSpinner.setClickable(false);
            } else {
                priceSpinner.setEnabled(true);
                priceSpinner.setClickable(true);
            }
        } else {
            priceSpinner.setClickable(false);
        }

        if (pendingSetup) {
            showStockStatusDialog();
        }

        ImageButton plusVolumn = (ImageButton) rootView.findViewById(R.id.IV_VOL_ADD);
        plusVolumn.setOnTouchListener(listener);
        ImageButton minusVolumn = (ImageButton) rootView.findViewById(R.id.IV_VOL_DEC);
        minusVolumn.setOnTouchListener(listener);

        // The volume is reset before any stock query below.
        resetVolume();

        if (stockKeys != null && !TextUtils.isEmpty(stockKeys[0])) {
            // replaceAll takes a regex, so the dot matches any single character before "OD".
            queryStock(stockKeys[0].replaceAll(".OD", ""));
        } else if (accountInfo.getStockOrderButtons() && !TextUtils.isEmpty(savedIdCode)) {
            queryStock(savedIdCode);
        }

        initInputViews();

        priceSpinner = (CustomGetPriceSpinner) rootView.findViewById(R.id.Btn_GetPrice);
        // The price list is built once here. In mode 1 it follows the side checked at this moment:
        // buy gets limit-up, anything else gets limit-down. Later side changes do not rebuild it
        // here.
        if (tpParameters.getPriceItems() != null) { // 預設為現價、漲停/跌停
            priceItems = tpParameters.getPriceItems();
        } else {
            if (TPParameters.getInstance().getPriceItemMode() == 1) {
                RadioGroup rg_bs = (RadioGroup) rootView.findViewById(R.id.SO_SRG_BS);
                if (rg_bs.getCheckedRadioButtonId() == R.id.s_rb_buy) {
                    priceItems = new String[]{"現價", "漲停"};
                } else {
                    priceItems = new String[]{"現價", "跌停"};
                }
            } else if (TPParameters.getInstance().getPriceItemMode() == 2) {
                priceItems = new String[]{"現價"};
            }
        }
        ArrayAdapter<String> gpAdapter = new ArrayAdapter<>(activity, R.layout.order_get_price_spinner_item, R.id.text1, priceItems);
        gpAdapter.setDropDownViewResource(R.layout.order_get_price_spinner_dropdown_item);
        priceAdapter2 = new SpinnerHeaderAdapter(gpAdapter, R.layout.order_get_price_spinner_item, activity);
        priceSpinner.setAdapter(priceAdapter2);

        priceSpinner.setOnItemSelectedListener(itemSelectedListener);
        priceSpinner.setSpinnerEventsListener(this);
        priceSpinner.setEnabled(true);
        priceSpinner.setClickable(true);

        // Runs on the first layout only, since the listener removes itself. Without the removal
        // the spinner height would be added to the offset on every layout pass.
        priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 下拉選單移到按鈕下方
                priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
                priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        rootView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_type).setVisibility(View.VISIBLE);

        // When keys were given, fillOrderFields already places the cursor.
        if (stockKeys == null) {
            priceInput.setSelection(priceInput.getText().length());
        }

        onPriceUpdated();
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.SO_SRG_PRICE_TYPE);
        radioGroup.getBackground().setAlpha(50);
        RadioButton limit = (RadioButton) rootView.findViewById(R.id.s_rb_price_type2);
        // #1AFFFFFF is white at alpha 0x1A (26 of 255), so the limit option reads as dimmed.
        limit.setTextColor(Color.parseColor("#1AFFFFFF"));

        // Confirm stays disabled until a stock is loaded.
        if (stockItem == null) {
            setConfirmEnabled(false);
        } else {
            setConfirmEnabled(true);
        }

        if(accountInfo.isEnableOrderHint()) {
            headerView.findViewById(R.id.iv_order_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops a second menu from opening over one already showing.
                    if(optionMenu != null && optionMenu.isShowing()) {
                        return;
                    }
                    ConfigLoader.hideSoftInput(activity);// Hide InputMethod
                    optionMenu = new OptionMenu(activity);
                    optionMenu.setCancelable(true);
                    optionMenu.show(rootView);
                    optionMenu.setOnDismissListener(new OptionMenu.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            // The account is rebuilt on dismiss so the order hint reflects
                            // settings changed in the menu.
                            tradeAccount = new TradeAccount(activity, productId);
                            updateOrderHint();
                        }
                    });
                }
            });
        }

        return rootView;
    }
}
