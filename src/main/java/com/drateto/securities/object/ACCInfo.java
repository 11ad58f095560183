package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcelable;

import crypto.XorCipher;
import com.drateto.securities.phone.login.LoginObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds the per-broker account and trading configuration as flags, limits and strings. Most
 * members are plain getters and setters. The exceptions are the lazily created branch table and
 * observer list, the flags that also raise isGenkeyMode, and the XOR helpers that depend on
 * isXOREncrypt.
 */
public class ACCInfo implements Serializable, Parcelable {
    /**
     * This is static, so it is shared by every ACCInfo instance. A value stored through one
     * instance is seen by all of them.
     */
    public static String goSaveMarketType;
    private Context activity;
    private boolean autoGetCA = false;
    private boolean dealTurnStatus = true;
    private boolean openGetCA = false;
    private boolean OVERDAY = false;
    private boolean ShowBranchName = false;
    private boolean ShowAccName = false;
    /**
     * This default of 7 holds until setSecuritiesAccountLength replaces it. The setter does not
     * check the value.
     */
    private int securitiesAccountLength = 7;
    private boolean HIDEID = false;
    private boolean HIDE_PERSONAL_ID = false;
    private boolean PW_KEY_LIMIT = true;
    private boolean PW_LIMIT = false;
    /**
     * These defaults bound the login password at 6 through 10. They are read only through
     * getPW_LIMIT_MIN and getPW_LIMIT_MAX.
     */
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;
    private boolean PW_RULE_BTN_GONE = false;
    private boolean CA_PW_LIMIT = false;
    /**
     * setCA_PW_LIMIT_MIN and setCA_PW_LIMIT_MAX store their values independently. Nothing here
     * keeps the minimum at or below the maximum. The defaults allow 6 through 10.
     */
    private int CA_PW_LIMIT_MIN = 6;
    private int CA_PW_LIMIT_MAX = 10;
    private int CA_PW_INPUT_TYPE = 0;
    private boolean isCAEX = false;
    private boolean isNEWCG = false;
    private String CATYPE = "F";
    private boolean isOPENCA = false;
    private String FTIME = "";
    private boolean CAPW = true;
    private boolean TWCA_GENKEY = false;
    private boolean TWCA_REG = false;
    private boolean TWCA_SINGLE = false;
    private boolean ESUN_MAM = false;
    private boolean CA_ACTIVE_MSG = true;
    private boolean ORDER_SETUP_FLAG = false;
    private String APSOURCE = "";
    private String APID = "";
    private boolean AC_SEQUENCE = false;
    private boolean ACTIVE_MSG_ORDER = true;
    /**
     * This default of 1024 holds until setCA_KEY_SIZE replaces it. The setter accepts any int
     * without checking it.
     */
    private int CA_KEY_SIZE = 1024;
    private boolean Account_TradeMenu = true;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    private boolean STOCK_HIDE_INPUT = true;
    /**
     * This stays null until setORDER_STOP_MARKETTYPE runs. Unlike most string fields here, it does
     * not start out empty.
     */
    private String[] ORDER_STOP_MARKETTYPE = null;
    private String PW_RULE = "";
    private boolean CA_BIRTHDAY = false;
    private int CA_GENKEY_INPUT_MODE = 0;
    private boolean isEOUseTPWD = false;
    private boolean isOldCA = false;
    private boolean ShowDayTradeInConfirm = false;
    private boolean isFIRST_SELL = false;
    private boolean isFIRST_BUY = false;
    private boolean isFORCE_FIRST_SELL_FLAG = false;
    private boolean SHOW_FIRST_SELL_ALERT = true;
    private boolean SHOW_FIRST_BUY_ALERT = true;
    private boolean isNEWCGNoGK = false;
    private boolean isGO_SAVE_TEMP = false;
    private boolean isCHTCA = false;
    /**
     * setisNEWCG and setCHTCA raise this flag when given true. Neither setter clears it when given
     * false, so once raised it stays raised until something assigns it directly.
     */
    public boolean isGenkeyMode = false;
    public String CTY_ELECBILL_URL = "";
    /**
     * Hashtable rejects null keys and null values. Looking up a null account throws
     * NullPointerException instead of returning null.
     */
    private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<>();
    private boolean isAccountSaveDatePeriod = false;
    private boolean ORDER_VOICE = true;
    private boolean STOCK_ORDER_BUTTONS = false;
    private boolean ACTIVE_POP_MSG = false;
    /**
     * The default of 2500 is what getACTIVE_POP_MSG_DURATION returns. No setter is shown.
     */
    private int ACTIVE_POP_MSG_DURATION = 2500;
    private boolean openAutoLogout = false;
    private boolean hasSellStockForRepayment = false;
    private boolean needShowAlertText = true;
    private boolean needShowPriceText = true;
    private boolean isNewActiveMessage = false;
    private boolean isUseCustomFonts = false;
    private boolean showConfirmViewSwitch = false;
    private boolean newAccountPopupWindow = true;
    /**
     * These two values default to 5000 and 8000. No setter is shown, so they keep these defaults
     * unless assigned directly.
     */
    private int HALF_TRANSPARENT_TIME = 5000;
    private int HALF_TRANSPARENT_TIME_DEAL = 8000;
    private boolean STOCK_FO_FUTURE_ORDER_BUTTONS = false;
    private boolean STOCK_FO_OPTION_ORDER_BUTTONS = false;
    private boolean STOCK_GO_ORDER_BUTTONS = false;
    private boolean isFoOpenSmartorder = false;
    private boolean showWarningDO = false;
    /**
     * The mode is kept as a string, not an int, so comparisons must use "0" and not 0.
     */
    private String FBS_LoginMode = "0";
    private boolean enableCustomDisplayAccName = false;
    private int orderCountDownTime = 0;
    private boolean useNativeDeductionSetting = false;
    private boolean useRealStrade = false;
    private boolean dealVideo;
    private boolean dealVibrate;
    private String securitiesName;
    /**
     * These arrays and HIDE_ACC_QUERY start out null. Their getters return null until the matching
     * setter runs.
     */
    private String[] ORDER_SETUP_ENABLE;
    private String[] ORDER_SETUP_PARAM;
    /**
     * Only setORDER_SETUP_PARAM fills this array. It stays null until that setter has run once.
     */
    private String[] immutable_ORDER_SETUP_PARAM;
    private String[] HIDE_ACC_QUERY;
    private String[][] securitiesBranchCity;
    /**
     * This stays null until putSecuritiesBranchInfo first runs. Code reading the field directly
     * must handle null.
     */
    public Hashtable<String, String[][]> securitiesBranchInfo;
    private boolean hasOverseasAccounts;
    private String phoneIP;
    /**
     * Both encryptXor and decryptXor check this flag on every call. Changing it between an encrypt
     * and the matching decrypt leaves the string transformed in only one direction.
     */
    public boolean isXOREncrypt;
    public String CTY_EditProfileUrl;
    private String urlcallappCode;
    private String urlcallappPARAM;
    private String forwardFuncId;
    private boolean hideBirthday;
    private boolean sendCostExplanationLog;
    private boolean noIntoMenu;
    private boolean OTPBirthdayVerification;
    private String newsIp;

    public String getUrlCallAppCode() {
        return urlcallappCode;
    }

    public boolean isShowConfirmViewSwitch() {
        return showConfirmViewSwitch;
    }

    public void setisCAEX(boolean value) {
        isCAEX = value;
    }

    public void setFTIME(String value) {
        this.FTIME = value;
    }

    public void setisNEWCG(boolean value) {
        isNEWCG = value;
        // Passing false clears isNEWCG but leaves isGenkeyMode as it was.
        if (isNEWCG) isGenkeyMode = true;
    }

    public void setSTOCK_FO_FUTURE_ORDER_BUTTONS(boolean value) {
        STOCK_FO_FUTURE_ORDER_BUTTONS = value;
    }

    /**
     * When isXOREncrypt is false the source comes back unchanged, so a null source passes through.
     * When it is true, the string goes to bytes and back in the platform default charset. A null
     * source then throws NullPointerException.
     */
    public String decryptXor(String source) {
        if (isXOREncrypt) {
            byte[] decryptData = XorCipher.decrypt(source.getBytes(), null, 0);
            String decryptString = new String(decryptData);
            return decryptString;
        }
        return source;
    }

    public int getCA_GENKEY_INPUT_MODE() {
        return CA_GENKEY_INPUT_MODE;
    }

    public String getFTIME() {
        return FTIME;
    }

    public boolean isOrderVoice() {
        return ORDER_VOICE;
    }

    public String getUrlCallAppParam() {
        return urlcallappPARAM;
    }

    public boolean isShowWarningDO() {
        return showWarningDO;
    }

    public void setCAPW(boolean value) {
        CAPW = value;
    }

    public void setSHOW_FIRST_BUY_ALERT(boolean value) {
        SHOW_FIRST_BUY_ALERT = value;
    }

    public void setisNEWCGNoGK(boolean value) {
        isNEWCGNoGK = value;
    }

    public void setSTOCK_FO_OPTION_ORDER_BUTTONS(boolean value) {
        STOCK_FO_OPTION_ORDER_BUTTONS = value;
    }

    /**
     * This mirrors decryptXor, but the source bytes go in the second argument here and in the
     * first argument there. Keep each call's argument order when editing either one. With
     * isXOREncrypt false the source is returned as is.
     */
    public String encryptXor(String source) {
        if (isXOREncrypt) {
            byte[] encryptData = XorCipher.encrypt(null, source.getBytes(), 0);
            String encryptString = new String(encryptData);
            return encryptString;
        }
        return source;
    }

    public boolean isFirstBuy() {
        return isFIRST_BUY;
    }

    public boolean isOVERDAY() {
        return OVERDAY;
    }

    public boolean hasOverseasAccounts() {
        return hasOverseasAccounts;
    }

    /**
     * This always returns false. No field affects the result.
     */
    public boolean isUnsupported() {
        return false;
    }

    public void setCATYPE(String value) {
        CATYPE = value;
    }

    public void setisFirstBuy(boolean value) {
        isFIRST_BUY = value;
    }

    public void setNewAccountPopupWindow(boolean value) {
        this.newAccountPopupWindow = value;
    }

    public void setSTOCK_GO_ORDER_BUTTONS(boolean value) {
        STOCK_GO_ORDER_BUTTONS = value;
    }

    public boolean isACTIVE_MSG_ORDER() {
        return ACTIVE_MSG_ORDER;
    }

    public int getCA_KEY_SIZE() {
        return CA_KEY_SIZE;
    }

    public boolean isSHOW_FIRST_SELL_ALERT() {
        return SHOW_FIRST_SELL_ALERT;
    }

    public boolean isOldCA() {
        return isOldCA;
    }

    /**
     * This reports hasSellStockForRepayment, which setHasSellStockForRepayment sets. The two names
     * differ, but the flag is the same.
     */
    public boolean hasOldSellRule() {
        return hasSellStockForRepayment;
    }

    public boolean isTWCA_GENKEY() {
        return TWCA_GENKEY;
    }

    public void setCA_ACTIVE_MSG(boolean value) {
        CA_ACTIVE_MSG = value;
    }

    public void setSHOW_FIRST_SELL_ALERT(boolean value) {
        SHOW_FIRST_SELL_ALERT = value;
    }

    public void setNewActiveMessage(boolean value) {
        this.isNewActiveMessage = value;
    }

    public void setSTOCK_HIDE_INPUT(boolean value) {
        STOCK_HIDE_INPUT = value;
    }

    public int getACTIVE_POP_MSG_DURATION() {
        return ACTIVE_POP_MSG_DURATION;
    }

    public int getCA_PW_INPUT_TYPE() {
        return CA_PW_INPUT_TYPE;
    }

    public boolean isFirstSell() {
        return isFIRST_SELL;
    }

    public boolean isOpenAutoLogout() {
        return openAutoLogout;
    }

    public boolean isACTIVE_POP_MSG() {
        return ACTIVE_POP_MSG;
    }

    public boolean isTWCA_GENKEY_LOGINPW() {
        return TWCA_GENKEY_LOGINPW;
    }

    public void setCA_BIRTHDAY(boolean value) {
        CA_BIRTHDAY = value;
    }

    public void setisFirstSell(boolean value) {
        isFIRST_SELL = value;
    }

    public void setNewsIp(String newsIp) {
        this.newsIp = newsIp;
    }

    public void setSTOCK_ORDER_BUTTONS(boolean value) {
        STOCK_ORDER_BUTTONS = value;
    }

    public boolean isAC_SEQUENCE() {
        return AC_SEQUENCE;
    }

    public boolean isCA_PW_LIMIT() {
        return CA_PW_LIMIT;
    }

    public boolean isForceFirstSellFlag() {
        return isFORCE_FIRST_SELL_FLAG;
    }

    public int getOrderCountDownTime() {
        return orderCountDownTime;
    }

    public boolean isAccount_TradeMenu() {
        return Account_TradeMenu;
    }

    public boolean isTWCA_GENKEY_LOGINPW_BIRTHDAY() {
        return TWCA_GENKEY_LOGINPW_BIRTHDAY;
    }

    public void setCA_GENKEY_INPUT_MODE(int value) {
        CA_GENKEY_INPUT_MODE = value;
    }

    public void setFoOpenSmartorder(boolean value) {
        this.isFoOpenSmartorder = value;
    }

    public void setNoIntoMenu(boolean value) {
        this.noIntoMenu = value;
    }

    public void setSecuritiesAccountLength(int value) {
        this.securitiesAccountLength = value;
    }

    public String getAPID() {
        return APID;
    }

    /**
     * This instance method reads the static field, so every ACCInfo returns the same value.
     */
    public String getGoSaveMarketType() {
        return goSaveMarketType;
    }

    public boolean isPW_KEY_LIMIT() {
        return PW_KEY_LIMIT;
    }

    public boolean isAutoGetCA() {
        return autoGetCA;
    }

    public boolean isTWCA_REG() {
        return TWCA_REG;
    }

    public void setCA_KEY_SIZE(int value) {
        CA_KEY_SIZE = value;
    }

    public void setisForceFirstSellFlag(boolean value) {
        isFORCE_FIRST_SELL_FLAG = value;
    }

    public void setisOPENCA(boolean value) {
        isOPENCA = value;
    }

    public void setSecuritiesBranchCity(String[][] value) {
        this.securitiesBranchCity = value;
    }

    public boolean isGoSaveTemp() {
        return isGO_SAVE_TEMP;
    }

    public boolean isPW_LIMIT() {
        return PW_LIMIT;
    }

    public boolean isCA_ACTIVE_MSG() {
        return CA_ACTIVE_MSG;
    }

    public boolean isTWCA_SINGLE() {
        return TWCA_SINGLE;
    }

    public void setCA_PW_INPUT_TYPE(int value) {
        CA_PW_INPUT_TYPE = value;
    }

    public void setForwardFuncId(String forwardFuncId) {
        this.forwardFuncId = forwardFuncId;
    }

    public void setORDER_SETUP_ENABLE(String[] value) {
        ORDER_SETUP_ENABLE = value;
    }

    // Created on first use.
    public void putSecuritiesBranchInfo(String key, String[][] value) {
        if (securitiesBranchInfo == null)
            securitiesBranchInfo = new Hashtable<>();
        // Replaces any array already stored under the same key. A null key or value throws
        // NullPointerException, because the table is a Hashtable.
        securitiesBranchInfo.put(key, value);
    }

    public String getAPSOURCE() {
        return APSOURCE;
    }

    public int getCA_PW_LIMIT_MAX() {
        return CA_PW_LIMIT_MAX;
    }

    public int getHalfTransparentTime() {
        return HALF_TRANSPARENT_TIME;
    }

    public int getPW_LIMIT_MAX() {
        return this.PW_LIMIT_MAX;
    }

    public boolean isDealTurnStatus() {
        return dealTurnStatus;
    }

    public boolean isUseCustomFonts() {
        return isUseCustomFonts;
    }

    public void setCA_PW_LIMIT(boolean value) {
        CA_PW_LIMIT = value;
    }

    public void setisGoSaveTemp(boolean value) {
        isGO_SAVE_TEMP = value;
    }

    public void setORDER_SETUP_FLAG(boolean value) {
        ORDER_SETUP_FLAG = value;
    }

    public void setSecuritiesName(String value) {
        this.securitiesName = value;
    }

    public int getHalfTransparentTimeDeal() {
        return HALF_TRANSPARENT_TIME_DEAL;
    }

    public int getPW_LIMIT_MIN() {
        return this.PW_LIMIT_MIN;
    }

    public boolean isDealVibrate() {
        return dealVibrate;
    }

    public boolean isUseNativeDeductionSetting() {
        return useNativeDeductionSetting;
    }

    public void setCA_PW_LIMIT_MAX(int value) {
        CA_PW_LIMIT_MAX = value;
    }

    public void setOpenGetCA(boolean value) {
        this.openGetCA = value;
    }

    // Keeps a separate copy of the parameters alongside the given array.
    public void setORDER_SETUP_PARAM(String[] value) {
        ORDER_SETUP_PARAM = value;
        // ORDER_SETUP_PARAM keeps the caller's own array, so later writes by the caller show
        // there. This element-by-element copy does not see those writes. Strings cannot be
        // changed, so copying the references is enough. A null value throws NullPointerException
        // here, after ORDER_SETUP_PARAM has already been set to null.
        this.immutable_ORDER_SETUP_PARAM = new String[value.length];
        for (int i = 0; i < immutable_ORDER_SETUP_PARAM.length; i++) {
            immutable_ORDER_SETUP_PARAM[i] = value[i];
        }
    }

    public void setSendCostExplanationLog(boolean value) {
        this.sendCostExplanationLog = value;
    }

    public boolean isHIDEID() {
        return HIDEID;
    }

    public String getPW_RULE() {
        return PW_RULE;
    }

    public boolean isDealVideo() {
        return dealVideo;
    }

    public boolean isUseRealStrade() {
        return useRealStrade;
    }

    public void setCA_PW_LIMIT_MIN(int value) {
        CA_PW_LIMIT_MIN = value;
    }

    public void setHIDEID(boolean value) {
        HIDEID = value;
    }

    public void setORDER_STOP_MARKETTYPE(String[] value) {
        ORDER_STOP_MARKETTYPE = value;
    }

    public void setShowAccName(boolean value) {
        ShowAccName = value;
    }

    public boolean isAccountSaveDatePeriod() {
        return isAccountSaveDatePeriod;
    }

    public String[] getHIDE_ACC_QUERY() {
        return HIDE_ACC_QUERY;
    }

    public boolean isPW_RULE_BTN_GONE() {
        return PW_RULE_BTN_GONE;
    }

    public boolean isEOUseTPWD() {
        return isEOUseTPWD;
    }

    public void setCHTCA(boolean value) {
        isCHTCA = value;
        // As in setisNEWCG, only true touches isGenkeyMode. Passing false never resets it.
        if (isCHTCA) isGenkeyMode = true;
    }

    public void setHIDE_ACC_QUERY(String[] value) {
        HIDE_ACC_QUERY = value;
    }

    public void setOrderVoice(boolean value) {
        ORDER_VOICE = value;
    }

    public void setShowBranchName(boolean value) {
        ShowBranchName = value;
    }

    /**
     * Returns null for an account with no saved date. A null account throws NullPointerException.
     */
    public String getAccountSavedDate(String account) {
        return ACCOUNTS_SAVED_DATE.get(account);
    }

    public boolean isHidePersonalId() {
        return HIDE_PERSONAL_ID;
    }

    public String getPhoneIp() {
        return phoneIP;
    }

    public boolean isESUN_MAM() {
        return ESUN_MAM;
    }

    public boolean isNeedShowAlertText() {
        return needShowAlertText;
    }

    public void setCTY_ELECBILL_URL(String value) {
        CTY_ELECBILL_URL = value;
    }

    public void setHidePersonalId(boolean value) {
        HIDE_PERSONAL_ID = value;
    }

    public void setOTPBirthdayVerification(boolean value) {
        OTPBirthdayVerification = value;
    }

    public void setShowDayTradeInConfirm(boolean value) {
        ShowDayTradeInConfirm = value;
    }

    public boolean isHideBirthday() {
        return hideBirthday;
    }

    public String getFBS_LoginMode() {
        return FBS_LoginMode;
    }

    public boolean isEnableCustomDisplayAccName() {
        return enableCustomDisplayAccName;
    }

    public boolean isNeedShowPriceText() {
        return needShowPriceText;
    }

    public void setCTY_EditProfileUrl(String value) {
        CTY_EditProfileUrl = value;
    }

    public void setHNS_OpenOTP(boolean value) {
        HNS_OpenOTP = value;
    }

    public void setOTPmaskEmailMediaUri(boolean value) {
        OTPmaskEmailMediaUri = value;
    }

    public void setShowDayTradeMsg(boolean isShowDayTradeMsg) {
        this.isShowDayTradeMsg = isShowDayTradeMsg;
    }

    public boolean isHideMiddleName() {
        return hideMiddleName;
    }

    public int getPreventFastClickInterval() {
        return preventFastClickInterval;
    }

    public boolean isEnableOrderHint() {
        return enableOrderHint;
    }

    public boolean isOpenWarning_US() {
        return isOpenWarning_US;
    }

    public void setCTY_OrderServiceUrl(String CTY_OrderServiceUrl) {
        this.CTY_OrderServiceUrl = CTY_OrderServiceUrl;
    }

    public void setHNS_ECounter_URL(String value) {
        HNS_ECounter_URL = value;
    }

    public void setOTPmaskPhoneNumberMediaUri(boolean value) {
        OTPmaskPhoneNumberMediaUri = value;
    }

    public void setShowMsgBySymbol(boolean isShowMsgBySymbol) {
        this.isShowMsgBySymbol = isShowMsgBySymbol;
    }

    public Context getActivity() {
        return activity;
    }

    public String[] getImmutableORDER_SETUP_PARAM() {
        return immutable_ORDER_SETUP_PARAM;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isFO_POPULAR() {
        return FO_POPULAR;
    }

    /**
     * Every registered observer gets the same flag. If one observer throws, the rest are not
     * notified.
     */
    public void dispatchObservers(int flag) {
        for (AccountObserver o : observers) {
            o.onAccountEvent(flag);
        }
    }

    public void setCTY_SignOnlineUrl(String CTY_SignOnlineUrl) {
        this.CTY_SignOnlineUrl = CTY_SignOnlineUrl;
    }

    public void setHNS_FC_URL(String value) {
        HNS_FC_URL = value;
    }

    public void setOVERDAY(boolean value) {
        OVERDAY = value;
    }

    public void setSignDoubleAuth(String value) {
        this.signDoubleAuth = value;
    }

    public String getInputUserID() {
        return inputUserID;
    }

    public String getRE_QUERY_FUNC() {
        return RE_QUERY_FUNC;
    }

    public boolean isFO_ORDER_TOUCH() {
        return FO_ORDER_TOUCH;
    }

    public boolean isOpenFlagView() {
        return openFlagView;
    }

    public void setCANGETCA(boolean value) {
        canGetCA = value;
    }

    public void setHasOverseasAccounts(boolean value) {
        this.hasOverseasAccounts = value;
    }

    public void setisOldCA(boolean value) {
        isOldCA = value;
    }

    public void setSimpleSN(String value) {
        this.simpleSN = value;
    }

    public int getCA_PW_LIMIT_MIN() {
        return CA_PW_LIMIT_MIN;
    }

    public boolean isSALE_TEL_ORDER() {
        return SALE_TEL_ORDER;
    }

    public boolean isFO_ORDER_TOUCH_FUTURES() {
        return FO_ORDER_TOUCH_FUTURES;
    }

    public boolean isFbsOpenOtp() {
        return FBS_OpenOTP;
    }

    public void setChangePassWordMsg1(String value) {
        this.changePassWordMsg1 = value;
    }

    public void setHasSellStockForRepayment(boolean value) {
        hasSellStockForRepayment = value;
    }

    public void setOpenAutoLogout(boolean value) {
        openAutoLogout = value;
    }

    public void setSingleAC(String value) {
        this.singleAC = value;
    }

    public long getIntoBgTime() {
        return intoBGTime;
    }

    public boolean isSAVE_TWO_LOGIN_PASSWORD() {
        return SAVE_TWO_LOGIN_PASSWORD;
    }

    public boolean isFO_ORDER_TOUCH_OPTION() {
        return FO_ORDER_TOUCH_OPTION;
    }

    public boolean isOpenGetCA() {
        return openGetCA;
    }

    public void setChangePassWordMsg2(String value) {
        this.changePassWordMsg2 = value;
    }

    public void setHideBirthday(boolean value) {
        this.hideBirthday = value;
    }

    public void setOpenBorrowSecurities(boolean value) {
        this.openBorrowSecurities = value;
    }

    public void setSingleBID(String value) {
        this.singleBID = value;
    }

    public String[] getIpxMap() {
        return ipxMap;
    }

    public boolean isSEC_OPTION() {
        return SEC_OPTION;
    }

    public boolean isFuture_Short() {
        return Future_Short;
    }

    public void putMapAuctionCode(String key, String value) {
        MapAuctionCode.put(key, value);
    }

    public void setChangePassWordState(String value) {
        this.changePassWordState = value;
    }

    public void setHideMiddleName(boolean value) {
        this.hideMiddleName = value;
    }

    public void setOpenNativeSmart(boolean value) {
        this.openNativeSmart = value;
    }

    public void setSoOpenSmartorder(boolean value) {
        this.isSoOpenSmartorder = value;
    }

    // A VIP connection only counts when VIP is enabled.
    public boolean isVIPConnect() {
        if (enableVIP) {
            return isVIPconnect;
        }
        return false;
    }

    public String getSERVICE_SETUP_TEL() {
        return SERVICE_SETUP_TEL;
    }

    public boolean isHighlightOrderStockOrderButtons() {
        return highlightOrderStockOrderButtons;
    }

    public void addObserver(AccountObserver o) {
        // No duplicate check is made. Adding the same observer twice makes dispatchObservers call
        // it twice.
        if (observers == null)
            observers = new ArrayList<>();
        observers.add(o);
    }

    public void setClientIp(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setHighlightOrderStockOrderButtons(boolean value) {
        this.highlightOrderStockOrderButtons = value;
    }

    public void setOpenOddLotTrading(boolean value) {
        this.openOddLotTrading = value;
    }

    public void setSubscribeAccount(String value) {
        this.subscribeAccount = value;
    }

    public String getKeyInAc() {
        return keyInAC;
    }

    public boolean isSMFLAG() {
        return SMFLAG;
    }

    public boolean isLOGIN_COMBINE_ACCOUNT_ID() {
        return LOGIN_COMBINE_ACCOUNT_ID;
    }

    public void setObserver(LoginObserver observer) {
        this.observer = observer;
    }

    public void setCostPrice(boolean value) {
        CostPrice = value;
    }

    public void setIpxMap(String[] ipxMap) {
        this.ipxMap = ipxMap;
    }

    public void setOpenOverlayDetection(boolean value) {
        this.openOverlayDetection = value;
    }

    public void setTEMPDATA(String[] data) {
        this.TEMPDATA = data;
    }

    public boolean isSendCostExplanationLog() {
        return sendCostExplanationLog;
    }

    public String getKeyInBid() {
        return keyInBID;
    }

    public int getSecuritiesAccountLength() {
        return securitiesAccountLength;
    }

    public boolean isLoginIDSaveImeiAndModel() {
        return loginIDSaveImeiAndModel;
    }

    public void setCustomDisplayAccNameColors(String[] value) {
        this.customDisplayAccNameColors = value;
    }

    public void setIS_SHOW_ALERT_ROOT_MSG(boolean value) {
        IS_SHOW_ALERT_ROOT_MSG = value;
    }

    public void setOpenStockMatching(boolean value) {
        this.openStockMatching = value;
    }

    public void setTPHttpsProtocol(boolean value) {
        isTPHttpsProtocol = value;
    }

    public boolean isCanGetCA() {
        return canGetCA;
    }

    public String[] getAutoLogoutItem() {
        return autoLogoutItem;
    }

    public int getLASTMYVIEW() {
        return LASTMYVIEW;
    }

    public String getSecuritiesName() {
        return securitiesName;
    }

    // True for login types 5, 6, 8, 9, 10 and 13.
    public boolean isSpecialLoginType() {
        // Copies the field into a local so every comparison reads the same value.
        int loginType = this.loginType;
        return loginType == 5 || loginType == 6 || loginType == 8 || loginType == 10 || loginType == 9
                || loginType == 13;
    }

    public void setCustomList_Show(boolean value) {
        CustomList_Show = value;
    }

    public void setInputUserID(String value) {
        this.inputUserID = value;
    }

    public void setOrderCountDownTime(int value) {
        this.orderCountDownTime = value;
    }

    public void setTPProdID(String value) {
        TPProdID = value;
    }

    public long[] getAutoLogoutTime() {
        return autoLogoutTime;
    }

    public String[] getLOGIN_OPTION_DATA() {
        return LOGIN_OPTION_DATA;
    }

    /**
     * Turns the boolean into the one-letter string "Y" or "N". Any code that compares the result
     * must use those exact letters.
     */
    public String getSecuritySingleFlag() {
        if (securitySingle) {
            return "Y";
        }
        return "N";
    }

    public boolean isLogin_7005() {
        return Login_7005;
    }
}
