package com.drateto.securities.object;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

public class ACCInfo implements Serializable, Parcelable {

    private boolean enforceLoginType = false;
    /**
     * These two maps are shared by every instance and are not part of serialized instance state.
     */
    public static Hashtable<String, String> accountNameMap = new Hashtable();
    public static Hashtable<String, String> accountCodeMap = new Hashtable();
    /**
     * This is a string flag that defaults to "N", as does W9905.
     */
    private String W9904 = "N";
    private String W9905 = "N";
    private boolean EMSTATE = false;
    private boolean SEC_OPTION = false;
    private boolean FO_STOP = false;
    private boolean multiAccountManage_CAP = false;
    private String CATYPE = "F";
    private boolean isOPENCA = false;
    private boolean FO_POPULAR = false;
    private boolean FO_ORDER_TOUCH = false;
    private String newsIp;
    /**
     * Defaults to true, unlike the other boolean options.
     */
    private boolean SIGNSPACE = true;
    private boolean SIGNFLAG = false;
    private boolean noIntoMenu;
    private boolean SAVEPW = false;
    private String[] URL_ORDER_DATA;
    private String URL_ORDER_TYPE = "";
    private String FBS_robot_url;
    public boolean BIOMETRIC = false;
    /**
     * Stays null until set. The setter keeps the caller's array itself, so later edits to that
     * array show up here.
     */
    private long[] autoLogoutTime = null;
    private boolean STOCK_EO_ORDER_BUTTONS = false;
    public boolean dontCheckCADate = false;
    private boolean isOpenWarning_US = false;
    private boolean SAVE_TWO_LOGIN_PASSWORD = false;
    private boolean dontLimitAccountSearchEdit = false;
    public boolean isMergeOverseasFutureAndOptionList = false;
    public boolean isUSE_W9907_SYNC = false;
    public boolean isUSE_W9907_AUTOSYNC = false;
    public boolean checkSubBrokerageAccount = false;

    /**
     * Both start as empty arrays, so they are non-null until a setter replaces them.
     */
    private String[] MARGIN_TYPE_ENABLE = new String []{};
    private String[] MARGIN_TYPE_PARAM = new String []{};
    private Hashtable<String, String[][]> branch;

    /**
     * The name and code maps are static, so building any instance swaps in new empty tables for
     * all instances, and earlier entries are lost through these fields.
     */
    private ACCInfo() {
        // 每次建立時重設共用的對照表
        accountNameMap = new Hashtable<>();
        accountCodeMap = new Hashtable<>();
    }

    public boolean getDontCheckCADate(){
        return this.dontCheckCADate;
    }

    public String getCatype(){
        return this.CATYPE;
    }

    public boolean getEmState(){
        return EMSTATE;
    }

    public String getNewsIp() {
        return this.newsIp;
    }

    public String getGroupTag() {
        // The two parts are joined with no separator, and a null part shows up as the text "null".
        String tag = "G:" + getTPProdID() + getSimpleSN();
        return tag;
    }
    public boolean getSignFlag() {
        return this.SIGNFLAG;
    }

    public void setAutoLogoutTime(long[] t){
        autoLogoutTime = t;
    }

    public void setMultiAccountManageCap(boolean multiAccountManage_CAP) {
        this.multiAccountManage_CAP = multiAccountManage_CAP;
    }

    /**
     * 是否開放保存密碼功能
     * */
    public void setSavePw(boolean savePw) {
        this.SAVEPW = savePw;
    }

    public void setW9904(String W9904) {
        this.W9904 = W9904;
    }

    public boolean getEnforceLoginType() {
        return enforceLoginType;
    }

    public boolean getNoIntoMenu() {
        return noIntoMenu;
    }

    public String[] getUrlOrderData(){
        // Returns the stored array itself, and it is null until it is assigned.
        return this.URL_ORDER_DATA;
    }

    public boolean getSignSpace(){
        return SIGNSPACE;
    }

    public void setBranch(Hashtable<String, String[][]> branch) {
        this.branch = branch;
    }

    public void setFoStop(boolean fo_stop){
        this.FO_STOP = fo_stop;
    }

    public void setMarginTypeParam(String[] marginType) {
        this.MARGIN_TYPE_PARAM = marginType;
    }

    public void setMarginTypeEnable(String[] marginTypeEnable) {
        this.MARGIN_TYPE_ENABLE = marginTypeEnable;
    }

    public void setSaveTwoLoginPassword(boolean enable) {
        SAVE_TWO_LOGIN_PASSWORD =  enable;
    }

    public void setW9905(String w9905) {
        this.W9905 = w9905;
    }

    public boolean getDontLimitAccountSearchEdit() {
        return this.dontLimitAccountSearchEdit;
    }

    public String getFbsRobotUrl() {
        return FBS_robot_url;
    }

    public boolean isOpenCa(){
        return isOPENCA;
    }

    public String getUrlOrderType() {
        return URL_ORDER_TYPE;
    }

    public boolean getStockEoOrderButtons() {
        return STOCK_EO_ORDER_BUTTONS;
    }

    public void setBiometric(boolean biometric) {
        BIOMETRIC = biometric;
    }

    public void setFoOrderTouch(boolean t) {
        FO_ORDER_TOUCH = t;
    }

    public void setSecOption(boolean secOption) {
        SEC_OPTION = secOption;
    }

    public void setFoPopular(boolean p){
        this.FO_POPULAR = p;
    }

    /**
     * 是否開啟美股小白單警示視窗
     * */
    public void setOpenWarningUs(boolean OpenWarning_US) {
        this.isOpenWarning_US = OpenWarning_US;
    }
}
