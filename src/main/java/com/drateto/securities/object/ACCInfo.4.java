package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Apart from setLoginMode, the setters store their arguments as given and do no range or null
 * checks.
 */
public class ACCInfo implements Serializable, Parcelable {

    private Context activity;

    private boolean PassMothed = true;

    /**
     * loginMode = 0 登入交易模式，一進入就登入，並顯示交易功能列
     * loginMode = 1 上班族，一進入先顯示股票功能列，需要才登出
     */
    private int loginMode = -1;

    private int loginType;

    private String TPUniqueID;

    private boolean TWCA = false;

    // 智能單狀態 default:開
    private boolean orderTurnStatus = true;
    // 成賣單狀態 default:開
    private boolean dealTurnStatus = true;
    // 智能單錄音
    private boolean orderVideo;
    // 智能單震動
    private boolean orderVibrate;
    // 成賣單錄音
    private boolean dealVideo;
    // 成賣單震動
    private boolean dealVibrate;

    private String VAR = "";

    private String VARCOMM = "";

    private boolean isCAEX = false;

    private boolean TWGETCA = true;
    // 接口傳送加密
    private boolean PWDMD5 = false;
    private boolean PNUM = false;
    //語音下單功能顯示的清單
    private String[] VOICE_ORDER_NAME = null;
    private String[] VOICE_ORDER_TEL = null;
    private String DayTradeMsgInConfirm = "";

    private boolean FBSInfo = false;

    private String DayTradeFirstSellPic = "bsinst";
    private boolean DAY_TRADE_ANOTHER_TEXT = false;

    private boolean loginOpenAPP = false;
    private boolean isTW_GENKEY_ACCOUNT_HIDE = false;

    public String productName = "";

    /**
     * In milliseconds, so the default of 1000 is one second.
     */
    private int preventFastClickInterval = 1000;
    private String FBS_LoginMode = "0";
    private boolean FBS_OpenOTP = true;

    /**
     * Keyed by the Key passed to saveAccountDate. Hashtable methods are synchronized.
     */
    private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<>();

    private boolean isLoginPwdExpired = false;
    private boolean enableOrderHint = false;
    private boolean loginIDSaveImeiAndModel = false;

    private boolean useRealStrade = false;
    public void saveAccountDate(String Key,String Value) {
        // Hashtable rejects a null Key or Value with NullPointerException. Each key holds one
        // value, and the latest call wins.
        if (ACCOUNTS_SAVED_DATE.get(Key) != null) {
            ACCOUNTS_SAVED_DATE.remove(Key);
        }
        ACCOUNTS_SAVED_DATE.put(Key, Value);
    }
    public void setEnableOrderHint(boolean enableOrderHint) {
        this.enableOrderHint = enableOrderHint;
    }
    public void setLoginIDSaveImeiAndModel(boolean loginIDSaveImeiAndModel) {
        this.loginIDSaveImeiAndModel = loginIDSaveImeiAndModel;
    }

    public void setUseRealStrade(boolean useRealStrade) {
        this.useRealStrade = useRealStrade;
    }
    private boolean DELETE_OVER_MAX_ACCOUNTS;

    public boolean getDeleteOverMaxAccounts() {
        return DELETE_OVER_MAX_ACCOUNTS;
    }

    public String getTPUniqueID() {
        return TPUniqueID;
    }

    public boolean getOrderVideo() {
        return orderVideo;
    }

    /**
     * flags的狀態
     *
     * @param flags
     */
    public void setTradeFlagsFromCsv(String flags) {
        // Expects at least 8 comma-separated fields, and only an exact "1" turns a flag on.
        // Indices 1 and 5 are never read. String.split drops trailing empty fields, so
        // "1,0,1,1,1,0,1," gives 7 elements and onOff[7] throws ArrayIndexOutOfBoundsException. A
        // null flags throws NullPointerException.
        String[] onOff = flags.split(",");
        //智能單狀態 0:關閉 1:開啟
        orderTurnStatus = onOff[0].equals("1") ? true : false;
        //智能單錄音
        orderVideo = onOff[2].equals("1") ? true : false;
        //智能單震動
        orderVibrate = onOff[3].equals("1") ? true : false;

        //成賣單狀態 0:關閉 1:開啟
        dealTurnStatus = onOff[4].equals("1") ? true : false;
        //成賣單錄音
        dealVideo = onOff[6].equals("1") ? true : false;
        //成賣單震動
        dealVibrate = onOff[7].equals("1") ? true : false;
    }




    private boolean enableVIP;

    public void setEnableVIP(boolean is_enableVIP) {
        this.enableVIP = is_enableVIP;
    }

    public void setLoginMode(int mode) {
        // Any other value is ignored, so loginMode keeps its earlier value and stays -1 (unset)
        // until 0 or 1 is given.
        if (mode == 0 || mode == 1) {
            this.loginMode = mode;
        }
    }

    public void setFBSLoginMode(String mode) {
        this.FBS_LoginMode = mode;
    }

    public void setVAR(String VAR) {
        this.VAR = VAR;
    }

    public boolean getDayTradeAnotherText() {
        return DAY_TRADE_ANOTHER_TEXT;
    }

    public boolean getTWCA() {
        return TWCA;
    }

    public boolean getPNUM() {
        return PNUM;
    }

    /**
     * Positional layout with no gaps: 0 order status, 1 order recording, 2 order vibrate, 3 deal
     * status, 4 deal recording, 5 deal vibrate. Needs at least 6 elements, and only an exact "1"
     * means on.
     */
    public void setTradeFlags(String[] flags) {
        //智能單狀態 0:關閉 1:開啟
        orderTurnStatus = flags[0].equals("1") ? true : false;
        //智能單錄音
        orderVideo = flags[1].equals("1") ? true : false;
        //智能單震動
        orderVibrate = flags[2].equals("1") ? true : false;

        //成賣單狀態 0:關閉 1:開啟
        dealTurnStatus = flags[3].equals("1") ? true : false;
        //成賣單錄音
        dealVideo = flags[4].equals("1") ? true : false;
        //成賣單振動
        dealVibrate = flags[5].equals("1") ? true : false;
    }

    public void setFBSInfo(boolean FBSInfo) {
        this.FBSInfo = FBSInfo;
    }

    public void setLoginOpenAPP(boolean loginOpenAPP) {
        this.loginOpenAPP = loginOpenAPP;
    }

    //防止快速點動
    public void setPreventFastClickInterval(int timeInMillisecond) {
        this.preventFastClickInterval = timeInMillisecond;
    }

    public void setVARCOMM(String VARCOMM) {
        this.VARCOMM = VARCOMM;
    }

    public boolean isCAEX() {
        return isCAEX;
    }

    public String getDayTradeFirstSellPic() {
        return DayTradeFirstSellPic;
    }

    public boolean getTWGETCA() {
        return TWGETCA;
    }

    public boolean getPWDMD5() {
        return PWDMD5;
    }

    public void setActivity(Context activity) {
        this.activity = activity;
    }
    public void setFBSOpenOTP(boolean FBS_OpenOTP) {
        this.FBS_OpenOTP = FBS_OpenOTP;
    }

    public void setLoginPwdExpired(boolean isLoginPwdExpired){
        this.isLoginPwdExpired = isLoginPwdExpired;
    }

    /**
     * 產品名稱
     * @param productName
     */
    public void setProductName(String productName){
        this.productName = productName;
    }


    public void setVoiceOrderName(String[] name){
        this.VOICE_ORDER_NAME = name;
    }

    public String getDayTradeMsgInConfirm() {
        return DayTradeMsgInConfirm;
    }


    public boolean getMuitiFinger() {
        return muitiFinger;
    }


    public boolean getTWGenkeyAccountHide() {
        return isTW_GENKEY_ACCOUNT_HIDE;
    }

    public boolean getPassMothed() {
        return PassMothed;
    }

    private Hashtable<String, String> areaList;

    public void setAreaList(Hashtable<String, String> hash){
        this.areaList=hash;
    }
    private String FBS_robot_url;

    public void setFBSRobotUrl(String FBS_robot_url){
        this.FBS_robot_url=FBS_robot_url;
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }
    private boolean pwdCenterStatus;
    public void setPwdCenterStatus(boolean status) {
        this.pwdCenterStatus=status;
    }
    private boolean muitiFinger;

    private String phoneIP;
    public void setPhoneIP(String phoneIP){
        this.phoneIP = phoneIP;
    }
        public void setVoiceOrderTel(String[] voice_order_tel){
        this.VOICE_ORDER_TEL = voice_order_tel;
    }
}
