package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.NetworkManager;
import app.net.StatusListener;
import quote.QuoteHelper;
import app.resource.ViewIds;
import theme.ColorKeys;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import java.util.Hashtable;

/**
 * Stock order entry page. It binds the code, price, volume and order-type inputs, picks the first
 * buy/sell side from the account, and queries a stock once its code is committed.
 */
public class StockOrderPage extends BaseTrade
  implements StatusListener, OrderWidgetListener {
  protected TextView priceText;
  protected TextView commentText;
  protected ImageView leftIcon;
  protected ImageView changeButton;
  protected CustomGetPriceSpinner priceSpinner;
  protected boolean fixedUnitMode;
  protected TextView loanText2;
  protected StockEditText stockInput;
  protected RadioGroup orderTypeGroup;
  protected LinearLayout errorLayout;
  protected TextView errorText;
  protected Double financeRate;
  protected Double bearishRate;
  protected QuoteHelper helper;
  protected View.OnFocusChangeListener focusListener;
  protected Hashtable<String, String> extraParams;
  protected Hashtable<String, String> costData;
  protected String stockCode = "";
  protected boolean mNeedRefresh = false;
  protected boolean mCanOrder = false;
  protected boolean isShow = false;
  public boolean isReadOnlyMode = false;
  protected boolean confirmFlag;
  protected boolean editorActionDone;
  protected boolean isStage2;
  protected boolean isFirstCheck;
  protected int buyFirstCheckCount;
  protected boolean hasIntradayOddLot;
  protected int queryStatus;
  private View.OnClickListener buttonClickListener;
  @SuppressLint("HandlerLeak")
  protected Handler uiHandler4;
  protected RadioGroup.OnCheckedChangeListener bsCheckListener;
  protected RadioGroup.OnCheckedChangeListener bsCheckListener2;

  /**
   * Several paths can call queryStock(): touch, an editor action, focus loss and the change
   * button. editorActionDone records that an explicit action already ran, so a later focus loss
   * does not query again.
   */
  protected void bindItemIdInput()
  {
    this.errorLayout = ((LinearLayout)contentView.findViewById(ViewIds.error_layout));
    this.errorText = ((TextView)contentView.findViewById(ViewIds.error_text));
    // Unit 0 is COMPLEX_UNIT_PX, so the size is 10dp converted to pixels.
    this.errorText.setTextSize(0, DisplayUtil.dpToPx(activity, 10));
    this.stockInput = ((StockEditText)contentView.findViewById(ViewIds.ET_ITEMID_INPUT));
    this.stockInput.setActivity(activity);
    this.stockInput.inputListener = this;
    LinearLayout rootLayout = (LinearLayout)contentView.findViewById(ViewIds.layout_comfirm);
    this.stockInput.setActivityRootView(rootLayout);
    this.stockInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // confirmFlag records that the user touched the code field. The change button submits a
        // new code only when this flag is set or no stock is loaded.
        StockOrderPage.this.confirmFlag = true;
        ImageView icon = StockOrderPage.this.guideIcon;
        if (icon != null) {
          icon.setVisibility(8);
        }
        // While input is locked, a touch only posts message 6 and the field is not focused.
        // Returning false lets the EditText still handle the touch.
        if (StockOrderPage.this.isInputLocked()) {
          StockOrderPage.this.uiHandler4.sendEmptyMessage(6);
        } else {
          StockOrderPage.this.stockInput.requestFocus();
          StockOrderPage.this.stockInput.setSelection(StockOrderPage.this.stockInput.getText().length());
        }
        return false;
      }
    });
    this.stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        StockOrderPage.this.editorActionDone = true;
        // IME actions unspecified (0), search (3), next (5) and done (6) query the stock. Previous
        // (7) does nothing.
        switch (actionId) {
        case 0:
        case 3:
        case 5:
        case 6:
          StockOrderPage.this.queryStock();
          break;
        case 7:
          break;
        default:
          // other actions only query on the Enter key
          if (event.getKeyCode() == 66) {
            StockOrderPage.this.queryStock();
          }
        }
        return false;
      }
    });
    this.focusListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes during teardown must not start a query.
        if (StockOrderPage.this.isClosing()) {
          return;
        }
        // 0 is View.VISIBLE. While the error row is shown, leaving the field does not query the
        // rejected code again.
        if (StockOrderPage.this.errorLayout.getVisibility() == 0) {
          return;
        }
        // A query runs only when the code input itself loses focus and no editor action or
        // change-button press came first.
        if (!hasFocus && !StockOrderPage.this.editorActionDone && v.getId() == ViewIds.ET_ITEMID_INPUT) {
          String price = StockOrderPage.this.priceInput.getText().toString().trim();
          String itemId = StockOrderPage.this.stockInput.getText().toString().trim();
          // query again when the code changed or no price is shown yet
          if (!TextUtils.isEmpty(itemId) && (TextUtils.isEmpty(StockOrderPage.this.stockCode)
              || !TextUtils.equals(StockOrderPage.this.stockCode, itemId) || TextUtils.equals(price, ""))) {
            StockOrderPage.this.queryStock();
          }
        }
      }
    };
    this.stockInput.setOnFocusChangeListener(this.focusListener);
    this.stockInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {}

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // The first edit after an error hides the error row and restores the normal text color.
        // Later edits do nothing here.
        if (StockOrderPage.this.errorLayout.getVisibility() == 0) {
          StockOrderPage.this.errorLayout.setVisibility(8);
          StockOrderPage.this.stockInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.NORMAL_TEXT));
        }
      }
    });
  }

  protected void showLoanText()
  {
    TextView loanView = (TextView)contentView.findViewById(ViewIds.TV_Loan);
    String[] styles = this.extraParams.get("loanStyle").split("@@");
    String loanString = this.extraParams.get("loanString");
    SpannableStringBuilder builder = new SpannableStringBuilder(loanString);
    boolean bold = false;
    boolean italic = false;
    String foreColor = null;
    String backColor = null;
    // each style entry: C = text color, B = background color, S = style flags, D = text to decorate
    for (int i = 1; i < styles.length; i++) {
      if (styles[i].length() > 0) {
        String value;
        // A one-letter entry gives an empty value. For C or B this clears that color, so no span
        // of that kind is added.
        if (styles[i].length() > 1) {
          value = styles[i].substring(1, styles[i].length());
        } else {
          value = "";
        }
        char type = styles[i].charAt(0);
        if (type == 'C') {
          // Only the first six characters are kept and a '#' is put in front, so "FF0000AA" is
          // used as "#FF0000".
          if (value.length() > 6) {
            foreColor = value.substring(0, 6);
          } else {
            foreColor = value;
          }
        } else if (type == 'B') {
          if (value.length() > 6) {
            backColor = value.substring(0, 6);
          } else {
            backColor = value;
          }
        } else if (type == 'S') {
          bold = value.contains("B");
          italic = value.contains("I");
          if (value.contains("N")) {
            bold = false;
            italic = false;
          }
        } else if (type == 'D') {
          // Only the first occurrence of the text in loanString is decorated.
          int start = loanString.indexOf(value);
          if (!TextUtils.isEmpty(foreColor)) {
            // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take the
            // span.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#" + foreColor)), start, start + value.length(), 33);
          }
          if (!TextUtils.isEmpty(backColor)) {
            builder.setSpan(new BackgroundColorSpan(Color.parseColor("#" + backColor)), start, start + value.length(), 33);
          }
          StyleSpan span;
          if (bold && italic) {
            // Typeface styles: 3 is bold-italic, 1 is bold, 2 is italic.
            span = new StyleSpan(3);
          } else if (bold) {
            span = new StyleSpan(1);
          } else if (italic) {
            span = new StyleSpan(2);
          } else {
            span = null;
          }
          if (span != null) {
            builder.setSpan(span, start, start + value.length(), 33);
          }
        }
      }
    }
    loanView.setText(builder);
    loanView.setOnClickListener(null);
    loanView.setVisibility(0);
    loanView.requestLayout();
  }

  @Override
  public BaseTrade.PageOrderType getOrderPageType()
  {
    return BaseTrade.PageOrderType.Stock;
  }

  /**
   * -1 is opaque white (0xFFFFFFFF). The price is emptied, made editable and its tag reset to "".
   */
  protected void clearPrice()
  {
    ((EditText)contentView.findViewById(ViewIds.ET_Price)).setTextColor(-1);
    ((EditText)contentView.findViewById(ViewIds.ET_Price)).setText("");
    contentView.findViewById(ViewIds.ET_Price).setEnabled(true);
    contentView.findViewById(ViewIds.ET_Price).setTag("");
  }

  protected void updateUnitAndQuantity()
  {
    RadioButton shareButton = (RadioButton)contentView.findViewById(ViewIds.RB_Share);
    RadioButton oddLotButton = (RadioButton)contentView.findViewById(ViewIds.RB_Intraday_Odd_lot);
    boolean shareChecked = shareButton.isChecked() && shareButton.getVisibility() == 0;
    boolean oddLotChecked = oddLotButton.isChecked() && oddLotButton.getVisibility() == 0;
    // A checked, visible intraday odd-lot button always forces full payment. A checked share
    // button does so only when handleSpecialTradeType() is false. Both cases still continue to the
    // share-unit setup below.
    if ((!handleSpecialTradeType() && shareChecked) || oddLotChecked) {
      contentView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
      contentView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
      ((RadioButton)contentView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
    } else if (!handleSpecialTradeType() || !shareChecked) {
      if (handleSpecialTradeType()) {
        // A default volume is written only when no stock data was passed in, so prefilled values
        // survive.
        if ((isSpecialAccount) && (stockKeys == null))
        {
          volumeInput.setText(tradeAccount.getDefaultLotVolume());
        } else if (stockKeys == null)
        {
          volumeInput.setText("1");
        }
        ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
        ((RadioButton)contentView.findViewById(ViewIds.RB_Normal)).setChecked(true);
        priceInput.setTextColor(-1);
        priceInput.setTag("M1");
        priceInput.setEnabled(true);
        ((ImageButton)contentView.findViewById(ViewIds.Price_In)).setEnabled(true);
        ((ImageButton)contentView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
        if (priceSeekBar != null) priceSeekBar.setEnable(true);

        volumeInput.setSelection(volumeInput.getText().length());
      }
      return;
    }
    priceText.setText("單位:股");
    // Share orders are capped one below the lot size. For example, a unitSize of "1000" shows
    // 上限999. unitSize has to parse as an integer.
    String condition = "上限" + (Integer.parseInt(stockItem.unitSize) - 1);
    commentText.setText(condition);
    if ((isSpecialAccount) && (stockKeys == null))
    {
      volumeInput.setText(tradeAccount.getDefaultShareVolume());
    } else if (stockKeys == null)
    {
      volumeInput.setText("1");
    }
    volumeInput.setSelection(volumeInput.getText().length());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Every returning result clears editorActionDone, so the next focus loss can query again.
    editorActionDone = false;
    // Only request 100 that returns data replaces stockKeys, taken from "sodata".
    if ((requestCode != 100) || (data == null)) {
      return;
    }
    stockKeys = data.getStringArrayExtra("sodata");
  }

  @Override
  public void onCreate(Bundle savedData)
  {
    super.onCreate(savedData);
    hasCreated = true;
    this.helper = QuoteHelper.getInstance();
    this.helper.setGroupCode(AppSettings.groupCode);
    this.helper.init();
    this.userInfo = loadAccountInfo(forceReload, 0);

    if (getArguments() != null) {
      // "SODATA" is preferred. Only when it is absent is "SYDATA" used, and that alone makes the
      // page read-only.
      this.stockKeys = getArguments().getStringArray("SODATA");
      if (this.stockKeys == null) {
        this.stockKeys = getArguments().getStringArray("SYDATA");
        if (this.stockKeys != null)
          this.isReadOnlyMode = true;
      }
      this.hasStockKeys = (this.stockKeys != null);
    }
    // A push listener still registered from before is detached, so the page starts without push
    // updates.
    if (NetworkManager.getInstance().hasPushListener(this.pushListener))
      NetworkManager.getInstance().removePushListener(this.pushListener);
    // A fresh start clears the id code. A restore brings back the id code, old price, old volume
    // and the odd-lot flag. queryStatus is restored only when that flag is true, otherwise it
    // stays 0.
    if (savedData == null) {
      this.isNewRequest = false;
      this.idCode = "";
    } else {
      this.lastIdCode = (this.idCode = savedData.getString("IDCODE"));
      this.isNewRequest = true;
      this.isRestored = true;
      this.oldPrice = savedData.getString("oldPrice");
      this.oldVolume = savedData.getString("oldVol");
      this.hasIntradayOddLot = savedData.getBoolean("HAS_INTRADAY_ODDLOT", false);
      if (this.hasIntradayOddLot) {
        this.queryStatus = savedData.getInt("QUERY_STATUS", 0);
      }
    }
    this.pageSize = 5;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Only the two-column layout builds this page's own views. Any other count returns the base
    // view unchanged.
    if (AppSettings.columnCount != 2) {
      return super.onCreateView(inflater, container, savedInstanceState);
    }
    this.isSpecialLayout = true;
    super.onCreateView(inflater, container, savedInstanceState);
    savePreference("證券");
    setupQuickLaunchButtons();
    bindViews();

    initWidgetWindow();

    ((TextView)this.actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getString("SO_TRADE_TITLE"));

    this.stockNameText = ((TextView)contentView.findViewById(ViewIds.StockNameTextView));

    this.changeButton = ((ImageView)contentView.findViewById(ViewIds.But_Change));

    this.changeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StockOrderPage.this.editorActionDone = true;
        // The typed code is submitted only if the field was touched since the last submit, or no
        // stock is loaded, and it is 1 to 6 characters long. Otherwise message 7 is posted with an
        // empty obj.
        if (((StockOrderPage.this.confirmFlag) || ((!StockOrderPage.this.confirmFlag) && (StockOrderPage.this.stockItem == null))) &&
          (StockOrderPage.this.stockInput != null) && (StockOrderPage.this.stockInput.getText().toString().length() <= 6) &&
          (StockOrderPage.this.stockInput.getText().toString().length() >= 1)) {
          // A code that fails verifyToken is shown in the error color. The return skips
          // hideKeyboard, so the keyboard stays up for correction.
          if (!((IFunction)StockOrderPage.this.activity).verifyToken(StockOrderPage.this.stockInput.getText().toString().trim(), StockOrderPage.this.settingProps.getProperty("KEY_IN_RULE4"), StockOrderPage.this.settingProps.getProperty("INPUT_RULE4"))) {
            StockOrderPage.this.stockInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.ERROR_TEXT));
            StockOrderPage.this.errorText.setVisibility(0);
            return;
          }
          StockOrderPage.this.onStockIdEntered(StockOrderPage.this.stockInput.getText().toString());
          // After a submit, pressing again without touching the field takes the message 7 path.
          StockOrderPage.this.confirmFlag = false;
        } else {
          Message msg = new Message();
          msg.what = 7;
          msg.obj = "";
          StockOrderPage.this.uiHandler4.sendMessage(msg);
        }
        if (StockOrderPage.this.stockInput != null)
          ConfigLoader.hideKeyboard(StockOrderPage.this.activity);
      }
    }
    );
    this.priceInput = ((EditText)contentView.findViewById(ViewIds.ET_Price));

    this.priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (StockOrderPage.this.isClosing()) {
          return;
        }
        if (!hasFocus)
          StockOrderPage.this.checkPriceMeasure(StockOrderPage.this.priceInput.getText());
      }
    });
    this.priceInput.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A price that does not parse as a float is cleared on touch, so the user types into an
        // empty white field.
        try {
          Float.valueOf(StockOrderPage.this.priceInput.getText().toString());
        } catch (Exception e) {
          StockOrderPage.this.priceInput.setText("");
          StockOrderPage.this.priceInput.setTextColor(-1);
        }
        return false;
      }
    });
    this.orderTypeGroup = ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TRADETYPE));

    TradeAccount account = this.tradeAccount;
    if ((account != null) && (account.hasMarginOption(0))) {
      // Margin types 1 and 2 block ordering and type 3 allows it. smflag is true only for type 1.
      // Other values leave both settings unchanged.
      int marginType = getMarginType();
      if (marginType == 1) {
        this.accountInfo.setSmflag(true);
        this.mCanOrder = false;
      } else if (marginType == 2) {
        this.accountInfo.setSmflag(false);
        this.mCanOrder = false;
      } else if (marginType == 3) {
        this.accountInfo.setSmflag(false);
        this.mCanOrder = true;
      }
    }

    this.leftIcon = ((ImageView)contentView.findViewById(ViewIds.IV_QuerySM));

    initQueryIcon(contentView);
    this.priceSpinner = ((CustomGetPriceSpinner)contentView.findViewById(ViewIds.Btn_GetPrice));
    String itemId;
    // For market type "06", fixedUnitMode hides the trade types and makes the spinner unclickable.
    // Without it, the trade types show with PayLoan, PayTicket and After disabled.
    if ((this.stockItem != null) && ((itemId = this.stockItem.marketType) != null) && (itemId.equals("06"))) {
      if (this.fixedUnitMode) {
        this.priceSpinner.setClickable(false);
        setTradeTypeVisibility(false);
      } else {
        setTradeTypeVisibility(true);
        contentView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
        contentView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
        contentView.findViewById(ViewIds.RB_After).setEnabled(false);
      }
    }

    // stockKeys[8] picks the order type: "0" normal, "1" share, "2" after, and any other non-empty
    // value clears the group. An empty entry, or fewer than nine entries, leaves the group as it
    // is.
    if ((this.stockKeys != null) && (this.stockKeys.length > 8))
    {
      if (!TextUtils.isEmpty(this.stockKeys[8]))
      {
        if (this.stockKeys[8].equals("0")) {
          ((RadioButton)contentView.findViewById(ViewIds.RB_Normal)).setChecked(true);
        } else if (this.stockKeys[8].equals("1")) {
          ((RadioButton)contentView.findViewById(ViewIds.RB_Share)).setChecked(true);
        } else if (this.stockKeys[8].equals("2")) {
          ((RadioButton)contentView.findViewById(ViewIds.RB_After)).setChecked(true);
        } else {
          ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TYPE)).clearCheck();
        }
      }
    }

    showStockStatusDialog();

    ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(this.bsCheckListener);

    this.loanText2 = ((TextView)contentView.findViewById(ViewIds.TV_Loan));

    this.loanText = ((TextView)contentView.findViewById(ViewIds.TV_DATTRADE));
    this.volumeInput = ((EditText)contentView.findViewById(ViewIds.ET_VOL));

    this.priceText = ((TextView)contentView.findViewById(ViewIds.TV_Unit));
    this.commentText = ((TextView)contentView.findViewById(ViewIds.TV_Comment));

    if ((this.stockItem != null) && (this.stockItem.unitSize != null)) {
      String lotReminder = this.stockItem.unitSize + "股";
      ((TextView)contentView.findViewById(ViewIds.TV_Comment)).setText(lotReminder);

      // The label reads per-share only when share is checked, or when odd-lot is supported and
      // checked.
      if ((!((RadioButton)contentView.findViewById(ViewIds.RB_Share)).isChecked()) && ((!this.hasIntradayOddLot) || (!((RadioButton)contentView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked())))
      {
        this.priceText.setText("1單位");
      }
      else this.priceText.setText("單位:股");
    }

    ((RadioGroup)contentView.findViewById(ViewIds.SO_SRG_TYPE)).setOnCheckedChangeListener(this.bsCheckListener2);

    // inputWatcher is attached after the initial setText, so loading the quoted price does not
    // fire it.
    if (this.stockItem != null) {
      this.priceInput.setText(this.stockItem.price);
      onPriceChanged();

      this.priceInput.addTextChangedListener(this.inputWatcher);
    }

    // 6 is IME_ACTION_DONE.
    this.priceInput.setImeOptions(6);
    this.priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (StockOrderPage.this.isClosing()) {
          return false;
        }
        StockOrderPage.this.checkPriceMeasure(StockOrderPage.this.priceInput.getText());
        return false;
      }
    });
    BaseTrade.RepeatButtonListener repeatButtonListener = new BaseTrade.RepeatButtonListener();

    ((ImageButton)contentView.findViewById(ViewIds.Price_In)).setOnTouchListener(repeatButtonListener);
    ((ImageButton)contentView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(repeatButtonListener);

    // A special account without stock keys uses its default side, where getDefaultBuySell() 1
    // becomes "0". With stock keys but no loaded stock it uses the account mode. With both, the
    // side is left unchanged. In every branch, open borrowing on account type "4" selects "2"
    // instead.
    if (this.isSpecialAccount)
    {
      if (this.stockKeys == null)
      {
        if (this.tradeAccount.hasDefaultBuySell(0))
          if ((this.accountInfo.isOpenBorrowSecurities()) && (this.tradeAccount.getAccountType().equals("4")))
            setBuySellSelection("2");
          else {
            setBuySellSelection(String.valueOf(this.tradeAccount.getDefaultBuySell() - 1));
          }
        else {
          setBuySellSelection(this.accountInfo.getBsMode()); }
      }
      else if (this.stockItem == null)
      {
        if ((this.accountInfo.isOpenBorrowSecurities()) && (this.tradeAccount.getAccountType().equals("4")))
          setBuySellSelection("2");
        else
          setBuySellSelection(this.accountInfo.getBsMode());
      }
    }
    else {
      if ((this.accountInfo.isOpenBorrowSecurities()) && (this.tradeAccount.getAccountType().equals("4"))) {
        setBuySellSelection("2");
      }
      else
      {
        setBuySellSelection(this.accountInfo.getBsMode());
      }
    }
    initFirstSellCheckBox();

    // The spinner is clickable only when a stock is loaded whose market type is set and is not
    // "06".
    if ((this.stockItem == null) || ((itemId = this.stockItem.marketType) == null) || (itemId.equals("06"))) {
      this.priceSpinner.setClickable(false);
    } else {
      this.priceSpinner.setEnabled(true);
      this.priceSpinner.setClickable(true);
    }
    if (this.mNeedRefresh) {
      refreshStockStatus();
    }

    ((ImageButton)contentView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(repeatButtonListener);
    ((ImageButton)contentView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(repeatButtonListener);

    refreshTradeState();

    // A prefilled code (entry 0) is looked up before bindItemIdInput attaches the code-input
    // listeners.
    if (this.stockKeys != null)
      onStockIdEntered(this.stockKeys[0]);
    bindItemIdInput();
    resetHook();

    return contentView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Detached so view teardown cannot reach checkPriceMeasure through the price field.
    this.priceInput.setOnFocusChangeListener(null);

    if (this.stockInput != null)
      ConfigLoader.releaseKeyboard(this.activity, this.stockInput);
  }
}
