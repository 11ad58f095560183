package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderSignData;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.SignRequest;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DateUtility;
import com.drateto.variable.utility.StringUtil;
import com.drateto.widget.DratetoCheckBox;
import common.ByteConverter;
import common.DebugConfig;
import dialog.DialogUtil;
import java.util.Hashtable;
import launcher.FunctionLauncher;
import app.net.NetworkManager;
import app.net.StatusListener;
import quote.QuoteHelper;
import app.resource.ViewIds;
import sign.CertificateChecker;
import sign.CodecHelper;
import sign.SignDataBuilder;
import sign.TradeRecordUtils;

public class StockOrderPage extends BaseTrade implements StatusListener, OrderWidgetListener {
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;
    protected boolean isPriceLocked = false;
    protected RadioGroup.OnCheckedChangeListener payTypeListener;
    protected CustomGetPriceSpinner priceSpinner;
    protected ViewGroup extraLayout;
    protected DratetoCheckBox optionCheckBox;
    protected Hashtable<String, String> extraInfo;
    protected Double lastPrice;
    protected boolean keepPayType;
    protected boolean isMarginMode;
    protected boolean isShortMode;
    protected RadioGroup.OnCheckedChangeListener buySellListener;
    protected QuoteHelper quoteHelper;
    protected String[] extraFields = null;
    protected boolean isSimpleMode = false;
    public boolean isFromQuote = false;

    protected void showOrderResultDialog(String resultString) {
        DebugConfig.log("DOTradeV2::JumpOrder(" + resultString + ")");
        new AlertDialog.Builder(activity).setMessage(resultString).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StockOrderPage.this.refreshOrPrompt();
            }
        }).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountsDetail.queryType = 0;
                AccountsDetail.queryCode = "@W3005";
                FunctionLauncher.getInstance(StockOrderPage.this.function).launch(100121, "@W3005");
            }
        }).show();
    }

    protected void setPriceType2Enabled(boolean enable) {
        if (enable) {
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setEnabled(false);
        } else {
            ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setEnabled(true);
        }
    }

    protected void handleAccountsResult(AccountsObject accountsObject, boolean isJustInputMsg) {
        if (this.accountInfo.isActivePopMsg()) {
            sendAccountsMessage(accountsObject);
            return;
        }
        String msg = isJustInputMsg ? accountsObject.getResultMessage() : ACCInfo.getString("O_DONE");
        showToast(msg);
    }

    protected void publishOrderMessage(String command) {
        PublishTelegram.getInstance().pushStockCodes("P", command);
        if (!NetworkManager.getInstance().hasPushListener(this.pushListener)) {
            NetworkManager.getInstance().addPushListener(this.pushListener);
        }
    }

    protected boolean isValidPriceInput(EditText et) {
        if (et == null || et.getText().toString().isEmpty()) {
            return false;
        }
        return isSpecialPriceTag(et.getTag().toString());
    }

    protected void onTradeInfoViewReady(TradeInfo info, View view) {
    }

    protected void submitOrder(String type) {
        requestFinancingInfo(type, "");
    }

    protected boolean isSpecialStock() {
        if (this.stockItem == null) {
            return false;
        }
        String min = this.stockItem.limitUpPrice;
        String tick = this.stockItem.limitDownPrice;
        if (TextUtils.isEmpty(min) && TextUtils.isEmpty(tick)) {
            return true;
        }
        if ((min.startsWith("9999") || min.startsWith("9995")) && tick.equals("0.01")) {
            return true;
        }
        if (min.equals("0") && tick.equals("0")) {
            return true;
        }
        if (this.stockItem.marketType.equals("06")) {
            return true;
        }
        return false;
    }

    protected void setupQuickLaunchButtons() {
        if ((this.accountInfo.getTPProdID().equals("KGI") && AppSettings.selectedPage != 100003) || this.accountInfo.getStockOrderButtons()) {
            this.rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            TextView btnDone1 = (TextView) this.rootView.findViewById(ViewIds.Btn_Account_entrust);
            TextView btnDone2 = (TextView) this.rootView.findViewById(ViewIds.Btn_Account_deal);
            TextView btnModify = (TextView) this.rootView.findViewById(ViewIds.Btn_Account_modify);
            btnDone1.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            btnDone2.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            btnModify.setText(ACCInfo.getPairValue("SO_QUICK_LAUNCH_BTN3", "刪改"));
            btnDone1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionLauncher.getInstance((IFunction) StockOrderPage.this.activity).setCaller(StockOrderPage.this).open("Btn_Account_entrust", "LIST");
                }
            });
            btnDone2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionLauncher.getInstance((IFunction) StockOrderPage.this.activity).setCaller(StockOrderPage.this).open("Btn_Account_deal", "LIST");
                }
            });
            btnModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionLauncher.getInstance((IFunction) StockOrderPage.this.activity).setCaller(StockOrderPage.this).open("Btn_Account_modify", "LIST");
                }
            });
            if (this.accountInfo.isHighlightOrderStockOrderButtons()) {
                btnDone1.setTextColor(-9344);
                btnDone2.setTextColor(-9344);
                btnModify.setTextColor(-9344);
            }
        }
    }

    protected void checkAccountTradable() {
        UserInfo info = this.userGroup.getUserInfo();
        this.userInfo = info;
        if (info == null || !info.getAccountSetting().isCreditTradable()) {
            Toast.makeText(this.activity, "此帳號不可信用交易!", 1).show();
            ((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            return;
        }
        requestFinancingInfo("2", "");
    }

    protected boolean handleSpecialTradeType() {
        boolean openSpecialTradeType = false;
        if (this.stockItem != null && this.stockItem.marketType != null && this.accountInfo.getEmState()) {
            if (this.stockItem.marketType.equals("06")) {
                openSpecialTradeType = true;
            }
            if (openSpecialTradeType && this.accountInfo.isOpenStockMatching()) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StockOrderPage.this.onPriceText("1");
                    }
                });
            }
        }
        return openSpecialTradeType;
    }

    protected void showEtfLimitMessage() {
        if (isEtfLimitItem()) {
            ACCInfo.getInstance();
            String msg = ACCInfo.getString("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtil.createAlert(this.activity, msg).show();
        }
    }

    /**
     * Fills the certificate fields of the order and signs it when signing is required.
     */
    public void sendOrderRequest() {
        if (isExtraPage()) {
            return;
        }
        boolean signRequired = this.userInfo.getAccountSetting().isSignRequired();
        if (this.accountInfo.getSignFlag() || signRequired) {
            String rawData;
            if (!(TPParameters.getInstance().getOrderData() == null || TPParameters.getInstance().getOrderData().isEmpty())) {
                rawData = buildRawData(0, TPParameters.getInstance().getOrderData());
                this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.tradeChannel, this.userInfo.getId()));
                this.tradeInfo.setCertInfo(CertificateChecker.getCertInfo(this.activity, this.tradeChannel, this.userInfo.getId()));
                if (this.tradeChannel.equals("DCN")) {
                    TPParameters.getInstance().setCAIndex(0);
                    this.tradeInfo.setUniqueCertSerial(CertificateChecker.getCertSerial(this.activity, this.tradeChannel, this.accountInfo.getTPUniqueID()));
                }
                this.tradeInfo.setCAType(TradeRecordUtils.getCAType(this.activity, this.tradeChannel, this.userInfo.getId()));
                if (TPParameters.getInstance().getNullTerminate() != 0) {
                    rawData = rawData + '\u0000';
                }
                String gwStr = SignDataBuilder.build(this.tradeInfo, rawData);
                TradeRecordUtils.prepareSign(this.activity, this.tradeChannel, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.signWithMode(this.activity, this.tradeChannel, this.userInfo.getId(), gwStr, this.tpParameters.getSignMode() == 1));
                } catch (Exception localException) {
                    this.sendReady = false;
                    this.signFailed = true;
                }
                return;
            }
            OrderSignData cert = new OrderSignData();
            cert.setCertId(this.userInfo.getAccountSetting().getCertId());
            cert.setIdNumber(this.userInfo.getAccountSetting().getIdNumber());
            cert.setUserName(this.userInfo.getUserName());
            cert.setSignRequired(this.userInfo.getAccountSetting().isSignRequired());
            cert.setCertType(this.userInfo.getAccountSetting().getCertType());
            cert.setId(this.userInfo.getId());
            cert.setBrokerId(this.tradeInfo.getBrokerId());
            cert.setProductType(1);
            cert.setStockId(this.tradeInfo.getStockId());
            // Character codes: 'A' for buy, 'B' for sell
            cert.setBuySell(this.tradeInfo.getBuySell().equals("B") ? 65 : 66);
            cert.setTradeKind(this.tradeInfo.getDayTradeMark().equals("Y") ? 36 : this.tradeInfo.getShortDayTradeMark().equals("Y") ? 37 : this.tradeInfo.getTradeType().equals("C") ? 33 : this.tradeInfo.getTradeType().equals("D") ? 34 : 35);
            cert.setMarketType(this.tradeInfo.getMarketType().equals("0") ? "S_MARKET_NORMAL" : this.tradeInfo.getMarketType().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER");
            cert.setOrderTime(DateUtility.format("yyyyMMddhhmmss"));
            cert.setBranchCode(this.userInfo.getBranchCode());
            cert.setTradeUnit(String.valueOf(this.stockItem.tradeUnit));
            String tag = this.rootView.findViewById(ViewIds.ET_Price).getTag().toString();
            if (tag.equals("M1")) {
                cert.setPriceType(52);
                cert.setPrice(((EditText) this.rootView.findViewById(ViewIds.ET_Price)).getText().toString().trim());
            } else {
                if (tag.equals("#1")) {
                    cert.setPriceType(51);
                }
                if (tag.equals("#3")) {
                    cert.setPriceType(53);
                }
                if (tag.equals("#5")) {
                    cert.setPriceType(50);
                } else if (tag.equals("#9")) {
                    cert.setPriceType(49);
                } else if (tag.equals("M")) {
                    cert.setPriceType(55);
                }
                cert.setPrice("0");
            }
            if (cert.getMarketType().equals("S_MARKET_SHARE")) {
                cert.setQuantity(Integer.parseInt(this.tradeInfo.getVolume()));
            } else {
                cert.setQuantity(Integer.parseInt(this.tradeInfo.getVolume()) * Integer.parseInt(this.stockItem.tradeUnit));
            }
            if (this.tradeChannel.equals("MLS")) {
                cert.setQuantity(Integer.parseInt(this.tradeInfo.getVolume()));
                if (this.stockKeys != null && this.stockKeys.length == 9) {
                    Properties.getInstance().orderMode = "k";
                }
            }
            cert.setCertSerial(this.userInfo.getAccountSetting().getCertSerial());
            if (ACCInfo.getInstance().isOpenStockMatching()) {
                cert.setMatchFlag(this.tradeInfo.getMatchFlag());
            }
            SignRequest.current = cert;
            String[] ret = SignRequest.build(getContext(), this.tradeChannel, "1", ConfigLoader.getAppVersion());
            CodecHelper codecHelper = new CodecHelper();
            if (this.tradeChannel.equals("DCN")) {
                TPParameters.getInstance().setCAIndex(0);
                this.tradeInfo.setCertSerial(CertificateChecker.getCertInfo(this.activity, this.tradeChannel, this.accountInfo.getTPUniqueID()));
                this.tradeInfo.setUniqueCertSerial(CertificateChecker.getCertSerial(this.activity, this.tradeChannel, this.accountInfo.getTPUniqueID()));
                this.tradeInfo.setSignSource(codecHelper.encode(ByteConverter.toBytes(ret[1])));
                TradeRecordUtils.prepareSign(this.activity, this.tradeChannel, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.sign(this.activity, this.tradeChannel, this.userInfo.getId(), ret[0]));
                } catch (Exception localException) {
                    this.sendReady = false;
                    this.signFailed = true;
                }
            } else {
                this.tradeInfo.setCertSerial(CertificateChecker.getCertSerial(this.activity, this.tradeChannel, this.userInfo.getId()));
                this.tradeInfo.setCertInfo(CertificateChecker.getCertInfo(this.activity, this.tradeChannel, this.userInfo.getId()));
                this.tradeInfo.setCAType(TradeRecordUtils.getCAType(this.activity, this.tradeChannel, this.userInfo.getId()));
                ret[0] = SignDataBuilder.buildFromArray(this.tradeInfo, ret);
                TradeRecordUtils.prepareSign(this.activity, this.tradeChannel, this.userInfo.getId());
                try {
                    this.tradeInfo.setSignature(CertificateChecker.signWithMode(this.activity, this.tradeChannel, this.userInfo.getId(), ret[0], this.tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.sendReady = false;
                    this.signFailed = true;
                }
            }
        } else if (!(TPParameters.getInstance().getOrderData() == null || TPParameters.getInstance().getOrderData().isEmpty())) {
            String rawData2 = buildRawData(0, TPParameters.getInstance().getOrderData());
            this.tradeInfo.setSignSource(SignDataBuilder.buildPlain(rawData2));
        }
    }

    protected boolean isOptionCheckBoxChecked() {
        return this.optionCheckBox != null && this.optionCheckBox.isShown() && this.optionCheckBox.isChecked();
    }

    public void showSimpleData() {
        if (this.extraInfo.get("SIMPLE") != null && !"".equals(this.extraInfo.get("SIMPLE"))) {
            this.dataView.findViewById(ViewIds.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) this.dataView.findViewById(ViewIds.TV_Data4)).setText(Html.fromHtml(this.extraInfo.get("SIMPLE")));
        }
    }

    @Override
    public void onItemUpdate(STKItem item) {
        StringUtil.copyItem(this.stockItem, item);
        if (this.showExtraTicks) {
            this.priceAdapter.setExtended(true);
            onTickList(this.stockItem.extendedTickList);
        } else {
            this.priceAdapter.setExtended(false);
            onTickList(this.stockItem.tickList);
        }
        this.uiHandler.sendEmptyMessage(0);
    }

    protected void submitOrderToServer() {
        if (this.sendReady && !this.tradeInfo.getVolume().equals("")) {
            setConfirmEnabled(false);
            startCountdown();
            String currentAcc;
            if (ACCInfo.getPairValue("USE_CURRENT_ACCOUNT", "N").equals("Y")) {
                currentAcc = this.userGroup.getUserInfo().getAccount(this.userGroup.getUserInfo().currentType).getAccountId();
                if (TextUtils.isEmpty(currentAcc)) {
                    currentAcc = this.userInfo.getId();
                }
                this.tradeInfo.setAccount(currentAcc);
            }
            String request = OrderRequestBuilder.build(this.userInfo, this.tradeInfo, AppSettings.getDeviceInfo(), AppConfig.platformCode, ConfigLoader.getAppVersion(), "G:" + this.tradeChannel);
            this.tradeInfo.setNote("");
            this.requestHandle = PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", this.accountInfo.getTPProdID(), request, this);
            return;
        }
        String msg = Message.getInstance().getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
        if (this.signFailed) {
            msg = Message.getInstance().getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
        }
        showToast(msg);
        resetConfirmState();
        dismissProgress();
    }

    protected boolean isNormalSellPayAll() {
        return ((RadioButton) this.rootView.findViewById(ViewIds.RB_Normal)).isChecked() && ((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll)).isChecked() && ((RadioButton) this.rootView.findViewById(ViewIds.s_rb_sell)).isChecked();
    }

    protected boolean shouldShowStockMsg() {
        boolean a;
        boolean b;
        boolean z = (this.tpLibAdapter.config.containsKey("SHOW_STOCK_MSG") && ((String[]) this.tpLibAdapter.config.getValue("SHOW_STOCK_MSG"))[0].equals("Y")) ? true : false;
        if (this.tpParameters.getStockMsgFlag() == 0 || this.tpParameters.getStockMsgMode() != 2) {
            a = false;
        } else {
            a = true;
        }
        TradeAccount account = this.tradeAccount;
        if (account == null || !account.isOptionSet(0)) {
            b = false;
        } else {
            b = true;
        }
        if (b || !a) {
            return z;
        }
        return true;
    }

    // Copies up to ten extra values into the matching custom fields of the order.
    protected void fillTradeInfo(TradeInfo tradeInfo) {
        if (this.extraFields == null) {
            return;
        }
        for (int i = 0; i < this.extraFields.length; i++) {
            switch (i) {
                case 0:
                    tradeInfo.setCustomField1(this.extraFields[i]);
                    break;
                case 1:
                    tradeInfo.setCustomField2(this.extraFields[i]);
                    break;
                case 2:
                    tradeInfo.setCustomField3(this.extraFields[i]);
                    break;
                case 3:
                    tradeInfo.setCustomField4(this.extraFields[i]);
                    break;
                case 4:
                    tradeInfo.setCustomField5(this.extraFields[i]);
                    break;
                case 5:
                    tradeInfo.setCustomField6(this.extraFields[i]);
                    break;
                case 6:
                    tradeInfo.setCustomField7(this.extraFields[i]);
                    break;
                case 7:
                    tradeInfo.setCustomField8(this.extraFields[i]);
                    break;
                case 8:
                    tradeInfo.setCustomField9(this.extraFields[i]);
                    break;
                case 9:
                    tradeInfo.setCustomField10(this.extraFields[i]);
                    break;
                default:
                    break;
            }
        }
    }

    protected boolean isStatusThree() {
        return getMarginType() == 3;
    }

    protected String resolvePriceTag(String tag) {
        if (this.stockItem == null) {
            return tag;
        }
        if (tag.equals("")) {
            return tag;
        }
        if (tag.equals("#9") || tag.equals("#1") || tag.equals("#3") || tag.equals("#5")) {
            if (tag.equals("#9")) {
                tag = this.stockItem.limitUpPrice;
            }
            if (tag.equals("#1")) {
                tag = this.stockItem.limitDownPrice;
            }
            if (tag.equals("#3") || tag.equals("#5")) {
                tag = this.stockItem.referencePrice;
            }
        }
        return tag;
    }

    protected void setBuySellSelection(String tag) {
        RadioButton buyButton = (RadioButton) this.rootView.findViewById(ViewIds.s_rb_buy);
        RadioButton sellButton = (RadioButton) this.rootView.findViewById(ViewIds.s_rb_sell);
        if (tag.equals("1")) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
            this.priceSeekBar.setTradeSide(1, BaseTrade.pageBackgroundBuy);
        } else if (tag.equals("2")) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.pageBackgroundSell));
            this.priceSeekBar.setTradeSide(2, BaseTrade.pageBackgroundSell);
        } else {
            ((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(this.buySellListener);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.pageBackgroundNone));
            this.priceSeekBar.setTradeSide(0, BaseTrade.pageBackgroundNone);
        }
    }

    protected void setLimitDownPrice() {
        this.priceInput.setText("跌停價");
        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(-16751104);
        this.priceInput.setTag("#1");
        showEtfLimitMessage();
    }

    protected String resolvePriceTagAlt(String tag3) {
        if (this.stockItem == null) {
            return tag3;
        }
        if (tag3.equals("")) {
            return tag3;
        }
        if (tag3.equals("#9") || tag3.equals("#1") || tag3.equals("#3") || tag3.equals("#5")) {
            if (tag3.equals("#9")) {
                tag3 = this.stockItem.limitUpPrice;
            } else if (tag3.equals("#1")) {
                tag3 = this.stockItem.limitDownPrice;
            } else if (tag3.equals("#3") || tag3.equals("#5")) {
                tag3 = this.stockItem.referencePrice;
            }
        }
        return tag3;
    }

    protected void refreshTradeState() {
        if (this.canTrade) {
            setDefaultQuantity();
            if (this.stockItem == null || this.stockItem.marketType == null || !this.stockItem.marketType.equals("06")) {
                restorePayType();
            } else if (!this.keepPayType) {
                ((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            }
        } else {
            ((EditText) this.rootView.findViewById(ViewIds.ET_VOL)).setText("1");
        }
    }

    protected void setLimitUpPrice() {
        this.priceInput.setText("漲停價");
        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(-65536);
        this.priceInput.setTag("#9");
        showEtfLimitMessage();
    }

    protected boolean checkPriceMeasure(CharSequence tag) {
        boolean pass = isValidTick(tag.toString());
        if (!pass) {
            showToast(ACCInfo.getStringOrDefault("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return pass;
    }

    @Override
    public void onVolumeAdd() {
        this.quantityInput = (EditText) this.rootView.findViewById(ViewIds.ET_VOL);
        if (this.quantityInput.getText() == null) {
            return;
        }
        if (this.quantityInput.getText().toString().trim().equals("")) {
            this.quantityInput.setText("1");
            return;
        }
        int tmp = Integer.parseInt(this.quantityInput.getText().toString());
        if (tmp < 1) {
            this.quantityInput.setText("1");
        } else {
            this.quantityInput.setText(String.valueOf(tmp + 1));
        }
    }
}
