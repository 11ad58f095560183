package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.StringUtil;
import com.drateto.widget.CustomDialog;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.StatusListener;
import app.net.TelegramResponse;
import app.resource.StringResources;
import app.resource.ViewIds;

import app.request.RequestBuilder;
import toast.DialogUtil;
import codec.ByteConverter;
import util.FileStore;
import util.NetworkUtils;
import parse.ParseResult;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * 現股委託下單頁面
 * Stock Order Trade
 */
public class StockOrderPage extends BaseTrade implements StatusListener, OrderWidgetListener {
    protected TextView priceText;
    protected TextView commentText;
    protected CustomGetPriceSpinner priceSpinner;
    protected Hashtable<String, String> codeMap;
    protected StockEditText stockInput;
    protected RadioGroup orderTypeGroup;
    protected TextView errorText;
    protected Double storedValue;
    protected Hashtable<String, String> costData;
    protected Hashtable<String, String> extraParams;
    protected String stockCode = "";
    protected boolean firstSellChecked = false;
    protected boolean flagQ = false;
    protected boolean inWarnList = false;
    protected boolean canOrder = false;
    protected boolean nowBuyEnabled = false;
    public boolean isReadOnlyMode = false;
	protected String secCode;
    protected boolean editorActionDone;
    protected boolean otherChecked;
    protected boolean alertShown;
    protected boolean financeStopped;
    protected boolean hasIntradayOddLot;
    protected int queryStatus;
    protected SeekBar.OnSeekBarChangeListener priceSeekListener;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler4;
    protected View.OnClickListener clickListener;

    /** 根據股票報價單動態調整限價的最大升降單位內容，避免違反價格單位間隔 **/
    private String adjustPriceToTick(String price,boolean increase) {
        // The price is stepped in BigDecimal so tick sizes like 0.05 or 0.5 add and subtract
        // exactly. If there is no tick info for this stock and price, the price comes back
        // unchanged.
        TickInfo tickInfo =TickInfoUtil.getInstance().getTickInfo(stockItem.code,stockItem.marketType,stockItem.marketType+stockItem.subType,price,increase);
        if(tickInfo==null){
            return price;
        }

        BigDecimal bd = new BigDecimal(price);
        BigDecimal tickValue = new BigDecimal(tickInfo.tick);
        BigDecimal remainder = bd.remainder(tickValue);
        String reg = "^[0]+(\\.[0]+)?$";
        // The regex accepts "0" as well as "0.0" or "0.00", so an on-tick price counts as zero
        // whichever form stripTrailingZeros leaves. Example: 10.5 with tick 0.5 leaves remainder
        // 0.0, which is on tick.
        boolean isZero = remainder.stripTrailingZeros().toString().matches(reg);


        int adjustMode = tickDirection;
        if(adjustMode==1) {  /** 最大上升單位 **/
            if(tickInfo.reachedUpperBound(price))
                return price;

            // Mode 1 first snaps an off-tick price down to the tick, then adds one tick. Example:
            // 10.2 with tick 0.5 becomes 10.0, then 10.5; 10.5 becomes 11.0. At the upper bound
            // the price is returned as is.
            bd = isZero ? bd : bd.subtract(remainder);
            price = bd.add(tickValue).toPlainString();

        } else if(adjustMode==2) { /** 最小下降單位 **/
            if(tickInfo.reachedLowerBound(price))
                return price;
            // Mode 2 only snaps an off-tick price down to the tick and does not also subtract a
            // tick. An on-tick price drops one full tick, so 10.5 becomes 10.0. At the lower bound
            // the price is returned as is.
            if (!isZero) { /** 若為 10.2 (tickValue=0.5) 時，改為 10 非 10.2 ! **/
                price = bd.subtract(remainder).toPlainString();
            } else {
                price = bd.subtract(tickValue).toPlainString();
            }

        }

        return price;
    }

    private void sendCostExplanation() {
        String body = OrderRequestBuilder.buildCostExplanationLog(userInfo.getUserId(), userInfo.getAccount().getBranchCode(),
                userInfo.getAccount().getAccountNo(), userInfo.getLoginId(), userInfo.getSessionId(),
                AppSettings.buildGroupKey(), AppConfig.appCode, ACCInfo.getString("COST_EXPLANATION"),
                ConfigLoader.getClientInfo(), "1");
        // The request is sent without follow-up: both callbacks are empty, so the reply is
        // ignored.
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), body, new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse response) {
            }
        });
    }

    /**
     * Returns true only when the server time lies strictly between today's sDate and eDate, each
     * given as HHmm. Seconds and milliseconds are zeroed, so the comparison is per minute. With
     * "0900" and "1330", 13:30 itself is outside the window.
     */
    private boolean isWithinTradingWindow(String sDate, String eDate) {
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        Calendar nowTime = Calendar.getInstance();        
        
		String gettime = NetworkManager.getInstance().getTimeOffset();
        //現在時間
		String time = NetworkUtils.formatTime(gettime);
		String year = null,month = null,day = null,hour =null,minute=null;		
        // The server time is read as yyyyMMddHHmmss. Calendar months count from zero, hence month
        // - 1.
        if(time.length() == 14) {
            //現在時間
            year = time.substring(0, 4);
            month = time.substring(4, 6);
            day = time.substring(6, 8);
            hour = time.substring(8, 10);
            minute = time.substring(10, 12);
            nowTime.set(Calendar.YEAR, Integer.parseInt(year));
            nowTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            nowTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            nowTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            nowTime.set(Calendar.MINUTE, Integer.parseInt(minute));
            nowTime.set(Calendar.MILLISECOND, 0);
            nowTime.set(Calendar.SECOND, 0);
        }
        //起始時間
        if(sDate.length() == 4) {
            hour = sDate.substring(0, 2);
            minute = sDate.substring(2, 4);
            // Start and end take the year, month and day from the server time, so the window
            // always refers to the server's current day.
            startTime.set(Calendar.YEAR, Integer.parseInt(year));
            startTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            startTime.set(Calendar.MINUTE, Integer.parseInt(minute));
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);            
        }
        //結束時間
        if(eDate.length() == 4) {
            hour = eDate.substring(0, 2);
            minute = eDate.substring(2, 4);
            endTime.set(Calendar.YEAR, Integer.parseInt(year));
            endTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            endTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            endTime.set(Calendar.MINUTE, Integer.parseInt(minute));
            endTime.set(Calendar.SECOND, 0);
            endTime.set(Calendar.MILLISECOND, 0);
        }
        
        return (nowTime.after(startTime)&&nowTime.before(endTime));
	}

    protected void updateSecView() {
        LinearLayout secLayout = rootView.findViewById(ViewIds.Layout_SEC);
        // With security selection enabled, an empty ORDER_EM_SEC picks the first row of the price
        // table. Otherwise the first name containing that text is picked. If no name matches, the
        // shown name stays empty and secCode keeps its previous value.
        if(accountInfo.hasSecSelection()) {
            String name = "";
            if (stockItem.secInfo != null) {
                String[] masterName = getPriceTableColumn(1);
                String[] masterCode = getPriceTableColumn(0);
                String sec = ACCInfo.getString("ORDER_EM_SEC");
                if (sec.length() == 0) {
                    name = masterName[0];
                    secCode = masterCode[0];
                } else {
                    for (int i = 0; i < masterName.length; i++) {
                        if (sec.length() > 0 && masterName[i].contains(sec)) {
                            name = masterName[i];
                            secCode = masterCode[i];
                            break;
                        }
                    }
                }
            }

            if (secLayout != null) {
                secLayout.setVisibility(View.VISIBLE);
                TextView tvSec = rootView.findViewById(ViewIds.TV_Sec);
                if (tvSec != null)
                    tvSec.setText(name);

                Button bSec = rootView.findViewById(ViewIds.But_SelectSEC);
                if (bSec != null) {
                    bSec.setOnClickListener(clickListener);
                }
            }
        } else {
            if (secLayout != null)
                secLayout.setVisibility(View.GONE);
        }
    }

    public void loadStock(String k) {
        loadStockInfo(k, true);
    }

    protected void showSimpleInfo(Hashtable<String, String> data, boolean bVSS, String simpleTip) {
        // An empty simpleTip falls back to the data's "SIMPLE" entry.
        showLoanHint(TextUtils.isEmpty(((CharSequence) (simpleTip))) ? data.get("SIMPLE") : simpleTip);
        bindHtmlLink(data, bVSS);
    }

    /**
     * port 0 marks a server as ready and port 1 marks a loss. A stock reload waits until both the
     * stock server and the price server ("P") have reported ready.
     */
    @Override
    protected void onTelegram(ServerInfo si) {
        PublishTelegram pt = PublishTelegram.getInstance();
        if (si.port == 0) {
            if (!suspended) {
                String ip = pt.resolveSymbolMarket(cachedKey, true);
                if (si.address.equals(ip)) {
                    // A pending reload for cachedKey runs on the UI thread once its own stock
                    // server is back. It resets the order type to normal and the payment to
                    // pay-all before the stock is queried again.
                    if (needReload && !cachedKey.equals("")) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (actionBar != null)
                                    actionBar.show();
                                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
                                orderTypeGroup.check(ViewIds.RB_PayAll);
                                stockInput.setTag(cachedKey);
                                loadStockInfo(cachedKey, false);
                            }
                        });
                        needReload = false;
                        cachedKey = "";
                    }
                    stockServerReady = true;
                } else if (si.address.equals("P")) {
                    priceServerReady = true;
                    boolean ok = NetworkManager.getInstance().isSocketConnected("S");
                    // The order message is published only when the current stock loaded without an
                    // error and the "S" socket is connected.
                    if (stockItem != null && TextUtils.isEmpty(stockItem.errorMessage) && ok) {
                            publishOrderMessage(stockItem.code);
                    }
                }
                // Both flags are cleared after use, so the next reconnect again needs both servers
                // to report ready.
                if (stockServerReady && priceServerReady) {
                    if (!TextUtils.isEmpty(cachedKey))
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stockInput.setTag(cachedKey);
                                loadStockInfo(cachedKey, false);
                            }
                        });
                    stockServerReady = false;
                    priceServerReady = false;
                }
            }
        } else if (si.port == 1) {
            // Losing either the "S" or the "P" server clears both flags.
            if (si.address.equals("S") || si.address.equals("P")) {
                stockServerReady = false;
                priceServerReady = false;
            }
        }

    }

    protected void clearForm() {
        // The push listener is removed before stockItem is cleared, so push updates stop reaching
        // the listener for a stock that is no longer loaded.
        if(NetworkManager.getInstance().hasPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        stockItem = null;
        stockKeys = null;
        if (tradeTypeIcon != null)
            tradeTypeIcon.setVisibility(View.GONE);

        stockInput.setText("");
        stockInput.setTag("");
        stockNameText.setText("");
        priceText.setText("");
        commentText.setText("");
        priceSpinner.setEnabled(false);
        priceSeekBar.setEnable(true);
        ((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
        clearPrice();
        resetInputs();
        restorePayType();
        // Loan and ticket payment are re-enabled only when first-sell is on, the account allows it
        // and no stock was preset. Otherwise they keep their current enabled state.
        if (firstSellEnabled && tradeAccount.canFirstSell() && !presetStock) {
            resetFirstSellUI();
            ((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
            RadioButton temp = rootView.findViewById(ViewIds.RB_PayLoan);
            temp.setEnabled(true);

            RadioButton tempT = rootView.findViewById(ViewIds.RB_PayTicket);
            tempT.setEnabled(true);
        }
        setDefaultQuantity();
        showLoanHint(null);
        priceSpinner.setSelection(0);
        rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);
        clearBestFive();
        resetPriceAdapter();
        firstSellChecked = false;
        flagQ = false;
        otherChecked = false;
        setFirstSellVisible(false);
        onPriceTypeChanged(false);
        lastMessage = "";
    }

    /**
     * showPanorama true is a fresh load: it resets the first-sell and flagQ choices. A false value
     * is a reload, which keeps them. Codes ending in ".OD" are handled by an inline listener, and
     * all other codes by this page.
     */
    public void loadStockInfo(String code, boolean showPanorama) {
        showLoanHint(null);
        costData = null;
        extraParams = null;

        firstSellChecked = showPanorama ? false : firstSellChecked;
        flagQ = showPanorama ? false : flagQ;
        otherChecked = false;
        setFirstSellVisible(showPanorama ? false : firstSellChecked);
        onPriceTypeChanged(showPanorama ? false : flagQ);

        sendProgressMessage(ACCInfo.getString("STOCK_INFO_LOAD"));
        if(NetworkManager.getInstance().hasPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        if(code.endsWith(".OD")){
            // cachedKey is recorded so that a reconnect in onTelegram can query the same code
            // again.
            cachedKey = code;
            PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().encodeQueryDefault(code), new ConnectionListener() {

                @Override
                public void onConnect() {
                }

                @Override
                public void onMessage(TelegramResponse response) {

                    STKItem stk = new STKItem();
                    ParseResult pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            ConfigLoader.decode(response.data));
                    stk = pr.items.get(0);
                    // Only market types 01, 02 and 06 are accepted here, and only when the subtype
                    // is not "ZZ". Anything else goes to the error branch.
                    if(stk!=null && stk.marketType!=null && stk.subType!=null && !stk.subType.equals("ZZ")
                            && (stk.marketType.equals("01") || stk.marketType.equals("02") || stk.marketType.equals("06"))){
                        STKItem sym = new STKItem();
                        STKItem newStkItem = pr.items.get(0);
                        StringUtil.copyStockItem(stockItem,newStkItem);
                    }else{
                        // With no error message, the stock is reported as unavailable and loading
                        // stops.
                        if(stk.errorMessage==null){
                            showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                            dismissProgress();
                            return;
                        }
                        // A "no such product" error sends message 7 with the typed input and drops
                        // the current stockItem.
                        if(stk.errorMessage.contains(labelProps.getProperty("NO_PRODUCT","無此商品")))
                        {
                            Message message = new Message();
                            message.what = 7;
                            message.obj = stockInput.getText().toString();
                            uiHandler4.sendMessage(message);
                            stockItem = null;
                        }
                        else{
                            showAlert(stockItem.errorMessage);
                        }
                        dismissProgress();
                    }
                    if(stockItem !=null){
                        if(stockItem.notice!=null &&!stockItem.notice.equals("")){
                            showToast(stockItem.notice);
                        }
                    }
                    if(stockItem!=null &&stockItem.errorMessage==null){

                        boolean findProduct = false;
                        if(handleSpecialTradeType()){
                            uiHandler4.sendEmptyMessage(20);
                            findProduct = true;
                        }
                        if(!tradeSetting.getMarketTypes().contains(stockItem.marketType)) {
                            showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                            findProduct = true;
                        }
                        if(accountInfo.getOrderStopMarkettype()!=null){
                            String orderStop = stockItem.marketType+stockItem.subType;
                            if(AccountUtils.isOrderStopped(orderStop)){
                                showToast(ACCInfo.getString("O_STOCK_UNAVAILBLE"));
                            }
                            return;
                        }
                        if(findProduct)
                            return;
                        canOrder = isStatusThree();
                        uiHandler4.sendEmptyMessage(2);
                        dismissProgress();
                    }
                    if(canOrder && !handleSpecialTradeType()){
                        uiHandler4.sendEmptyMessage(12);
                    }else if((!handleSpecialTradeType() && shouldShowStockMsg())){
                        uiHandler4.sendEmptyMessage(12);
                    }else{
                        if(!canOrder)
                            onOrderInfoUpdated();
                    }


                    // The warning flag follows whether the stock's market type is in the warning
                    // map. A missing map clears the flag.
                    if(TPParameters.getInstance().getWarningMarketMap()!=null && TPParameters.getInstance().getWarningMarketMap().containsKey(stockItem.marketType)) {
                        inWarnList = true;
                    }else {
                        inWarnList = false;
                    }

                    // The warning query goes out only when GET_STOCK_WARNING is exactly "Y". Its
                    // reply comes back to this page as the listener.
                    if(configProps.containsKey("GET_STOCK_WARNING") && configProps.getProperty("GET_STOCK_WARNING").equals("Y")) {
                        String sendbody = OrderRequestBuilder.buildStockWarningQuery(userGroup.getUserInfo(), stockItem.code,
                                AppSettings.buildGroupKey(), AppConfig.appCode, ConfigLoader.getClientInfo(), pageCode);
                        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getTPProdID(), sendbody, StockOrderPage.this);
                    }
                    editorActionDone = false;
                    // stockCode is the loaded code without its ".OD" suffix, or an empty string
                    // when nothing loaded.
                    if(stockItem != null && stockItem.code != null) {
                        if(stockItem.code.contains(".OD"))
                            stockCode =stockItem.code.replaceAll(".OD","");
                        else
                            stockCode = stockItem.code;
                    } else {
                        stockCode = "";
                    }

                }
            });
        }else{
            // queryTag keeps the tag of the request handled by this page.
            queryTag = PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().encodeQueryDefault(code), this);
            cachedKey = code;
        }
        if(stockInput!=null)
            ConfigLoader.hideKeyboard(activity,stockInput);
    }

    protected void setInfoButtonVisible(boolean visible) {
        ImageView ib_info = rootView.findViewById(ViewIds.ib_info);

        // When not visible, market 06 keeps the button's space (INVISIBLE) and other markets
        // collapse it (GONE). With no stockItem the visibility is left as it is.
        if (visible) {
            ib_info.setVisibility(View.VISIBLE);
        } else if(stockItem!=null) {

            if (stockItem.marketType.equals("06"))
                ib_info.setVisibility(View.INVISIBLE);
            else
                ib_info.setVisibility(View.GONE);
        }
        ib_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cost explanation opens only for the Share order type, or for intraday odd
                // lot when that option exists. Any other order type shows a toast instead.
                if(((RadioButton)rootView.findViewById(ViewIds.RB_Share)).isChecked() || (hasIntradayOddLot && ((RadioButton)rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).isChecked()))
                    showCostDialog(ACCInfo.getString("COST_EXPLANATION_TITLE"), ACCInfo.getString("COST_EXPLANATION"), ACCInfo.getString("COST_EXPLANATION_BTN_TXT"),true);
                else{
                    String messge=activity.getResources().getString(StringResources.orcn_message_context);
                    showToast(messge);
                }
            }
        });
    }

    /**
     * Builds and shows the order confirmation dialog. The last argument to createDialog is true
     * only for the buy side "B".
     */
    protected void showConfirmDialog() {
        notifyDialog = (CustomDialog) DialogUtil.createBuilder(activity)
                .setCustomView(confirmView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getString("ORDER_OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!TextUtils.isEmpty(stockInput.getText().toString().trim()))
                            ((IFunction) activity).saveValues("ORDER_SO", "stk_id", stockInput.getText().toString().trim());
                        stockInput.setOnFocusChangeListener(null);
                        TradeUtility.updateLastActionTime();

                        // A timed-out session resets the confirm state instead of sending. While
                        // confirming is set, further taps are ignored, so one confirmation leads
                        // to at most one submission.
                        if (TradeUtility.isTimeout()) {
                            resetConfirmState();
                            return;
                        } else if (confirming)
                            return;
                        confirming = true;

                        // The password step is chosen in this order: login mode 14 uses the dialog
                        // password, hide-trade mode 1 uses the stored password, a nonzero password
                        // mode uses the TP password dialog, and otherwise the order confirms
                        // directly.
                        if (tradeAccount != null && 
                                tradeAccount.hasLoginMode(14)) {
                            // 開啟對話選單open dialog
                            showPasswordDialog();
                        } else if (TPParameters.getInstance().getHideTradeDialogMode() == 1) {
                            String hideTrade = NetworkUtils.buildKey("HideTradeDialog", userGroup.getUserInfo().getUserId());
                            byte[] encryptData = FileStore.read(activity, hideTrade);

                            // If a HideTradeDialog entry exists for this user, the stored TWPD
                            // data is decoded as the trade password and the prompt is skipped. If
                            // not, the user is asked for the password.
                            if (encryptData != null) {
                                byte[] decryptData = FileStore.read(activity,
                                        NetworkUtils.buildKey("TWPD", userGroup.getUserInfo().getUserId()));

                                tradeInfo.setTradePassword(ByteConverter.decode(decryptData));

                                onConfirm();
                                return;
                            } else {
                                showOrderPasswordDialog();
                            }
                        } else if (TPParameters.getInstance().getPasswordMode() != 0) {
                            showTpPasswordDialog();
                        } else {
                            onConfirm();
                        }
                    }
                })
                .setNegativeButton(labelProps.getProperty("CANCEL",""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmState();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface keyDialog, int arg1,
                                         KeyEvent arg2) {
                        // Back resets the confirm state but returns false, so the key still gets
                        // its default handling.
                        if (arg1 == KeyEvent.KEYCODE_BACK) {
                            resetConfirmState();
                        }
                        return false;
                    }
                })
                .createDialog(true, tradeInfo.getSide().trim().equals("B"));

        notifyDialog.show();
    }


    /**
     * Returns true in both cases. Only the non-pending case clears alertShown.
     */
    protected boolean setPendingFlag(boolean isPending) {
        if (isPending) {
            return true;
        } else {
            alertShown = false;
            return true;
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it. A null message is shown as an empty
     * string.
     */
    protected void showCostDialog(final String title, final String message, String buttonText, boolean isshow) {
        CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(activity);
        dialog.setTitle(title);
        dialog.setMessage(message == null ? "" : message);
        dialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cost-explanation log is sent only for the cost explanation title and only
                // when the account enables that log.
                if (title.equals(ACCInfo.getString("COST_EXPLANATION_TITLE")) && accountInfo.isSendCostExplanationLog()) {
                    sendCostExplanation();
                }
                dialog.dismiss();
            }
        });
        CustomDialog d = (CustomDialog) dialog.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

}
