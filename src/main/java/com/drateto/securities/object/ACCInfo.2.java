package com.drateto.securities.object;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

import util.BundleUtils;

/**
 * Holds login and feature settings for a securities session. Instance fields are filled one by one
 * by restoreFromBundle. The two account-selection tables and goSaveMarketType are static, so every
 * instance shares them and they outlive any single one.
 */
public class ACCInfo implements Serializable, Parcelable {

    /*帳號間選擇用*/
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();
    /*轉換舊的帳號間選擇用*/
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();

    /**
     * Static and shared by all instances. restoreFromBundle always assigns it from the
     * "GOSaveMarketype" key, so a bundle without that key sets it to null for everyone.
     */
    public static String goSaveMarketType;

    /**
     * 是否要檢查用戶身份是否使用CA認證
     */
    private boolean NeedChackCA = true;

    /**
     * Starts true, but restoreFromBundle reads it with no default, so a bundle lacking the key
     * leaves it false.
     */
    private boolean PassMothed = true;

    private boolean enforceLoginType = false;

    private boolean menuBackButton = false;

    /**
     * 登入方式
     */
    private int loginMode = -1;

    /**
     * 是否可以直接自動下載憑證
     */
    private boolean autoGetCA = false;
    /**
     * 是否可以下載憑證
     */
    private boolean canGetCA = true;
    /**
     * 國內CA
     */
    private boolean TWCA = false;

    /**
     * 登入時的輸入面是否為下單輸入畫面
     */
    private boolean intoInputOrderMode = false;

    /**
     * 登入時是否要帶入多戶下單
     */
    private boolean multiAccountManage = false;

    /**
     * 委託成功提示訊息提醒
     */
    private boolean orderTurnStatus = true;
    /**
     * 成交成功提示訊息提醒
     */
    private boolean dealTurnStatus = true;

    /**
     * 是否開啟國內CA線上下載
     */
    private boolean openGetCA = false;

    // 期貨下單
    private String VAR = "";
    /**
     * Start as "" but become null after a restore from a bundle without these keys, so readers may
     * see either.
     */
    private String VARCOMM = "";
    private String HTML = "";
    /**
     * "0" holds only until a restore. A missing "BSMODE" key makes it null.
     */
    private String BSMODE = "0";
    private boolean SMFLAG = false;
    private boolean OVERDAY = false;
    // 登入回傳訊息，決定是否要顯示分行
    private boolean ShowBranchName = false;
    // 登入回傳訊息，決定是否要顯示帳號名稱
    private boolean ShowAccName = false;

    private boolean CostPrice = false;

    /**
     * 多戶中繼代號參數
     */
    private boolean MULTI_SECURITIES = false;

    /**
     * 登入回傳訊息，是否為單營業員    N1("Y")單代號(啟用), N1(null)多代號(關閉)
     */
    private boolean securitySingle = true;

    /**
     * 登入成功後 要顯示的 我的畫面代號
     */
    private int LASTMYVIEW = 0;
    /**
     * 登入回傳訊息 我的畫面有無指數期
     */
    private String W9904 = "N";

    /**
     * 登入回傳訊息 我的畫面有無直發新聞
     */
    private String W9905 = "N";

    private boolean EMORDER_ESTIMATE = false;
    private boolean EMSTATE = false;


    /**
     * 選擇權功能特別開關
     */
    private boolean SEC_OPTION = false;
    private boolean FO_STOP = false;

    /**
     * 帳號長度
     */
    private int securitiesAccountLength = 7;

    /**
     * 隱藏帳號 預設關閉
     */
    private boolean HIDEID = false;

    /**
     * 隱藏帳號參數 後X碼做隱藏
     */
    public int HIDEID_COUNT = 4;

    /**
     * 完全隱藏帳號
     */
    public boolean HIDEID_REMOVE_ALL = false;

    /**
     * 隱藏 個人資料的 身分證字號 生日 聯絡電話
     */
    private boolean HIDE_PERSONAL_ID = false;
    /**
     * 登入密碼必須為英數字串限制
     */
    private boolean PW_KEY_LIMIT = true;

    /**
     * 登入密碼長度限制
     */
    private boolean PW_LIMIT = false;
    /**
     * The 6 and 10 bounds hold only until a restore. A bundle without these keys gives 0 for both.
     */
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;

    /**
     * PW_KEY_LIMIT 開啟情況下 如要關閉此功能 直接將此值 true
     */
    private boolean PW_KEY_UNLIMIT_OLD = false;

    /**
     * 是否隱藏密碼規則按鈕
     */
    private boolean PW_RULE_BTN_GONE = false;

    /**
     * CA密碼長度限制
     */
    private boolean CA_PW_LIMIT = false;
    /**
     * Same as the login limits: 6 and 10 become 0 and 0 when the keys are absent. CA_PW_INPUT_TYPE
     * is 0 either way.
     */
    private int CA_PW_LIMIT_MIN = 6;
    private int CA_PW_LIMIT_MAX = 10;
    private int CA_PW_INPUT_TYPE = 0;

    /**
     * 進入主功能時 登入頁面已經登入狀態 則需執行w001.
     */
    private boolean isMenuSecFun = false;


    /**
     * 使用者輸入的 ID
     */
    private String inputUserID = "";

    /**
     * 是否可查看個股資訊各功能
     */
    private boolean isTendyInfo = false;

    /***
     * 判斷網路為台灣外網或是大陸SNS網路 判斷依據CA
     */
    private boolean isCAEX = false;

    private boolean isNEWCG = false;

    /**
     * 他牌設定 多戶下單功能
     */
    private boolean multiAccountManage_CAP = false;
    /**
     * 申購戶登入後 判斷是否要帶入帳號管理
     */
    private boolean isAccountManage = true;

    private boolean TWGETCA = true;

    /**
     * Starts as "F" but becomes null when a restored bundle lacks "CATYPE".
     */
    private String CATYPE = "F";


    /**
     * 註記是否安裝CA
     */
    private boolean isOPENCA = false;

    /**
     * 登入選單 下單，委託，產專 (我的)
     */
    private String MC_Defalut = "01";

    /**
     * 回測時間
     * 0 = 直接回來登入頁面
     * 1 = 回來首頁的 昨日成交
     * 2 = 回來首頁的 海外 下單頁
     */
    private String FTIME = "";

    /**
     * CA有設密碼，預設 true
     * 若是 false 後面會幫 FCA 解密碼
     */
    private boolean CAPW = true;


    /**
     * 判斷連線模式 是否走代理
     * 0:伺服器 1:代理1 2:代理2
     */
    public int AC_Mode = 2;

    /**
     * 預設為 false
     * 登入E卡時，密碼 md5 加密
     */
    private boolean PWDMD5 = false;

    /**
     * 期貨下單時須通過密碼驗證才能進入下單頁
     */
    private boolean FO_POPULAR = false;

    /**
     * 下單功能回測比對字串
     */
    private String ORDER_STYLE = "";

    /**
     * 下單後回測 所有功能ID比對
     */
    private String RE_QUERY_FUNC = "";

    /**
     * 期貨選擇權的國內行情 功能是否具備觸價下單功能
     */
    private boolean FO_ORDER_TOUCH = false;

    /**
     * 登入後取得w7005.
     */
    private boolean Login_7005 = false;
    // 0.禁止改密碼，也禁止作設定 = 0
    // 1.密碼過期：可改密碼，可設定 = 1
    // 2.其他：可改密碼，可設定 = 2
    public int Login_7005_Mode = 0;

    private boolean EO_PUSH = false;


    /**
     * Y,N
     * Y:是普收 不準備自選的，直接顯示
     * N:是進階 要準備自選清單的，不能直接顯示
     */
    private boolean CustomList_Show = false;

    /* 是否包含選擇權短線的功能 */
    private boolean Option_Short = false;


    //判斷登入時輸入 身分證字號 or 統編 專用
    private boolean PNUM = false;

    // 部分舊式簽章 需加入空白 避免 簽章失敗
    private boolean SIGNSPACE = true;

    // 國內行情 & 海外行情  keyInBID & keyInAC
    private String keyInBID = null;
    private String keyInAC = null;

    private boolean TWCA_GENKEY = false;
    private boolean TWCA_REG = false;

    // 註記是否為 單用戶 + 群組 的設定
    private boolean TWCA_SINGLE = false;
    /**
     * 是否為簽名檔方式
     */
    private boolean SIGNFLAG = false;
    /**
     * 登入範圍
     */
    private boolean MAM_SINGLE = false;

    /**
     * 將他牌的多戶資料導入 本牌資料庫
     */
    private boolean ESUN_MAM = false;

    /**
     * 是否記憶密碼
     */
    private boolean SAVEPW = false;

    /**
     * 成交後不清除輸入項目
     */
    private boolean KEEP_ORDER = true;

    /**
     * CA即將到期 是否提示用戶更換CA
     */
    private boolean CA_ACTIVE_MSG = true;

    /**
     * 語音下單 名稱與電話
     */
    private String[] VOICE_ORDER_NAME = null;
    private String[] VOICE_ORDER_TEL = null;


    /**
     * 登入頁第一個欄位
     * Y = 輸入統編，
     * N = 輸入身分證字號，不檢查正確性
     * E = 輸入身分證字號。檢查正確性，且判斷戶籍
     */
    private String[] LOGIN_OPTION_DATA = null;


    /**
     * 對應視訊下單預約時間
     */
    private String SERVICE_SETUP_TEL = "";
    private String URL_ORDER_TYPE = "";

    private String ORDER_SETUP_STATUS = "";
    /**
     * Compared as a string, "0" or "1". A restore without the key makes it null, which matches
     * neither.
     */
    private String ORDER_SETUP_MODE = "0"; // 0 = 一般交易 1: 視訊交易
    private boolean ORDER_SETUP_FLAG = false; //  false :關閉, true :開啟

    /**
     * APSOURCE + APID + APACCOUNT  ap 模式用
     */
    private String APSOURCE = "";
    private String APID = "";
    private String APACCOUNT = "";

    /**
     * ACTIVE_MSG_ORDER, ACTIVE_MSG_DEAL, LOGIN_CHECKCA, Account_TradeMenu and Future_Short start
     * true, and CA_KEY_SIZE starts at 1024. A restore whose bundle lacks their keys turns the
     * flags false and the key size 0.
     */
    private boolean AC_SEQUENCE = false;
    private boolean ACTIVE_MSG_ORDER = true;
    private boolean ACTIVE_MSG_DEAL = true;
    private boolean WLS_INFO = false;
    private boolean SO_ORDER_FIVE_BS = false;
    private boolean FO_ORDER_FIVE_BS = false;
    private int CA_KEY_SIZE = 1024;
    private boolean LOGIN_CHECKCA = true;
    private boolean Account_TradeMenu = true;
    private boolean Future_Short = true;
    private boolean TWCA_SN_TRANS = false;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    private String NEARBASE_URL = "";

    private boolean NEW_TECH_DIAGRAM = false;

    private String[] ACC_QUERY_SAVE = null;

    /**
     * 登入密碼相關設定
     */
    private String PW_RULE = "";

    /**
     * 從 Bundle 還原各項設定
     */
    public void restoreFromBundle(Bundle bundle) {
        // Every line overwrites its field whether or not the key exists. Reads without a second
        // argument fall back to Android's values for a missing key (false, 0, 0L, 0.0 or null),
        // not the field initializers. Only reads that pass a default, and the two static tables
        // below, keep a chosen value. Keys are matched exactly and must equal the ones used when
        // the bundle was written. A null bundle throws NullPointerException here, before any field
        // changes.
        TPProdID = bundle.getString("TPProdID");
        TPUniqueID = bundle.getString("TPUniqueID");
        simpleSN = bundle.getString("simpleSN");
        TPUniqueAccount = bundle.getString("TPUniqueAccount");
        // NeedChackCA and PassMothed start true. With no default given, a missing key turns both
        // false.
        NeedChackCA = bundle.getBoolean("NeedChackCA");
        PassMothed = bundle.getBoolean("PassMothed");
        enforceLoginType = bundle.getBoolean("enforceLoginType");
        menuBackButton = bundle.getBoolean("menuBackButton");
        loginType = bundle.getInt("loginType");
        // Starts at -1, but a restore without the key yields 0, not -1.
        loginMode = bundle.getInt("loginMode");
        autoGetCA = bundle.getBoolean("autoGetCA");
        // canGetCA starts true and becomes false if the key is missing.
        canGetCA = bundle.getBoolean("canGetCA");
        branch = BundleUtils.getObject(bundle, "branch");
        directoryName = bundle.getString("directoryName");
        TWCA = bundle.getBoolean("TWCA");
        intoInputOrderMode = bundle.getBoolean("intoInputOrderMode");
        multiAccountManage = bundle.getBoolean("multiAccountManage");
        // orderTurnStatus and dealTurnStatus start true and become false if their keys are
        // missing.
        orderTurnStatus = bundle.getBoolean("orderTurnStatus");
        orderVideo = bundle.getBoolean("orderVideo");
        orderVibrate = bundle.getBoolean("orderVibrate");
        dealTurnStatus = bundle.getBoolean("dealTurnStatus");
        dealVideo = bundle.getBoolean("dealVideo");
        dealVibrate = bundle.getBoolean("dealVibrate");
        openGetCA = bundle.getBoolean("openGetCA");
        openStockInfo = bundle.getBoolean("openStockInfo");
        isTPHttpsProtocol = bundle.getBoolean("isTPHttpsProtocol");
        checkTelegram = bundle.getStringArray("checkTelegram");
        beforeSendTime = bundle.getLongArray("beforeSendTime");
        checkTelegramTime = bundle.getLong("checkTelegramTime");
        relogin = bundle.getBoolean("relogin");
        subscribeAccount = bundle.getString("subscribeAccount");
        VAR = bundle.getString("VAR");
        VARCOMM = bundle.getString("VARCOMM");
        HTML = bundle.getString("HTML");
        BSMODE = bundle.getString("BSMODE");
        SMFLAG = bundle.getBoolean("SMFLAG");
        OVERDAY = bundle.getBoolean("OVERDAY");
        ShowBranchName = bundle.getBoolean("ShowBranchName");
        ShowAccName = bundle.getBoolean("ShowAccName");
        CostPrice = bundle.getBoolean("CostPrice");
        filename = bundle.getString("filename");
        headername = bundle.getString("headername");
        securitiesName = bundle.getString("securitiesName");
        MULTI_SECURITIES = bundle.getBoolean("MULTI_SECURITIES");
        // Starts true, meaning a single code. A missing key makes it false, the multi-code case.
        securitySingle = bundle.getBoolean("securitySingle");
        LASTMYVIEW = bundle.getInt("LASTMYVIEW");
        W9904 = bundle.getString("W9904");
        W9905 = bundle.getString("W9905");
        clientIP = bundle.getString("clientIP");
        EMSTATE = bundle.getBoolean("EMSTATE");
        EMORDER_ESTIMATE = bundle.getBoolean("EMORDER_ESTIMATE");
        SEC_OPTION = bundle.getBoolean("SEC_OPTION");
        FO_STOP = bundle.getBoolean("FO_STOP");
        // 7 becomes 0 when the key is absent.
        securitiesAccountLength = bundle.getInt("securitiesAccountLength");
        HIDEID = bundle.getBoolean("HIDEID");
        // 4 becomes 0 when the key is absent.
        HIDEID_COUNT = bundle.getInt("HIDEID_COUNT");
        HIDEID_REMOVE_ALL = bundle.getBoolean("HIDEID_REMOVE_ALL");
        HIDE_PERSONAL_ID = bundle.getBoolean("HIDE_PERSONAL_ID");
        PW_KEY_LIMIT = bundle.getBoolean("PW_KEY_LIMIT");
        PW_LIMIT = bundle.getBoolean("PW_LIMIT");
        PW_LIMIT_MIN = bundle.getInt("PW_LIMIT_MIN");
        PW_LIMIT_MAX = bundle.getInt("PW_LIMIT_MAX");
        PW_KEY_UNLIMIT_OLD = bundle.getBoolean("PW_KEY_UNLIMIT_OLD");
        PW_RULE_BTN_GONE = bundle.getBoolean("PW_RULE_BTN_GONE");
        CA_PW_LIMIT = bundle.getBoolean("CA_PW_LIMIT");
        CA_PW_LIMIT_MIN = bundle.getInt("CA_PW_LIMIT_MIN");
        CA_PW_LIMIT_MAX = bundle.getInt("CA_PW_LIMIT_MAX");
        CA_PW_INPUT_TYPE = bundle.getInt("CA_PW_INPUT_TYPE");
        secFunCode = bundle.getStringArray("secFunCode");
        secHeaderName = bundle.getString("secHeaderName");
        isMenuSecFun = bundle.getBoolean("isMenuSecFun");
        inputUserID = bundle.getString("inputUserID");
        isTendyInfo = bundle.getBoolean("isTendyInfo");
        isCAEX = bundle.getBoolean("isCAEX");
        isNEWCG = bundle.getBoolean("isNEWCG");
        multiAccountManage_CAP = bundle.getBoolean("multiAccountManage_CAP");
        isAccountManage = bundle.getBoolean("isAccountManage");
        TWGETCA = bundle.getBoolean("TWGETCA");
        CATYPE = bundle.getString("CATYPE");
        isOPENCA = bundle.getBoolean("isOPENCA");
        MC_Defalut = bundle.getString("MC_Defalut");
        FTIME = bundle.getString("FTIME");
        CAPW = bundle.getBoolean("CAPW");
        // Starts at 2. A missing key gives 0, which the field's comment lists as the direct server
        // mode.
        AC_Mode = bundle.getInt("AC_Mode");
        PWDMD5 = bundle.getBoolean("PWDMD5");
        FO_POPULAR = bundle.getBoolean("FO_POPULAR");
        ORDER_STYLE = bundle.getString("ORDER_STYLE");
        RE_QUERY_FUNC = bundle.getString("RE_QUERY_FUNC");
        FO_ORDER_TOUCH = bundle.getBoolean("FO_ORDER_TOUCH");
        Login_7005 = bundle.getBoolean("Login_7005");
        Login_7005_Mode = bundle.getInt("Login_7005_Mode");
        EO_PUSH = bundle.getBoolean("EO_PUSH");
        CustomList_Show = bundle.getBoolean("CustomList_Show");
        Option_Short = bundle.getBoolean("Option_Short");
        PNUM = bundle.getBoolean("PNUM");
        SIGNSPACE = bundle.getBoolean("SIGNSPACE");
        keyInBID = bundle.getString("keyInBID");
        keyInAC = bundle.getString("keyInAC");
        TWCA_GENKEY = bundle.getBoolean("TWCA_GENKEY");
        TWCA_REG = bundle.getBoolean("TWCA_REG");
        TWCA_SINGLE = bundle.getBoolean("TWCA_SINGLE");
        SIGNFLAG = bundle.getBoolean("SIGNFLAG");
        MAM_SINGLE = bundle.getBoolean("MAM_SINGLE");
        ESUN_MAM = bundle.getBoolean("ESUN_MAM");
        ORDER_SETUP_ENABLE = bundle.getStringArray("ORDER_SETUP_ENABLE");
        ORDER_SETUP_PARAM = bundle.getStringArray("ORDER_SETUP_PARAM");
        // The key starts with a capital "I" while the field does not. The key must keep this
        // spelling to find the stored entry.
        immutable_ORDER_SETUP_PARAM = bundle.getStringArray("Immutable_ORDER_SETUP_PARAM");
        MARGIN_TYPE_ENABLE = bundle.getStringArray("MARGIN_TYPE_ENABLE");
        MARGIN_TYPE_PARAM = bundle.getStringArray("MARGIN_TYPE_PARAM");
        SAVEPW = bundle.getBoolean("SAVEPW");
        KEEP_ORDER = bundle.getBoolean("KEEP_ORDER");
        CA_ACTIVE_MSG = bundle.getBoolean("CA_ACTIVE_MSG");
        VOICE_ORDER_NAME = bundle.getStringArray("VOICE_ORDER_NAME");
        VOICE_ORDER_TEL = bundle.getStringArray("VOICE_ORDER_TEL");
        LOGIN_OPTION_DATA = bundle.getStringArray("LOGIN_OPTION_DATA");
        SERVICE_SETUP_TEL = bundle.getString("SERVICE_SETUP_TEL");
        URL_ORDER_TYPE = bundle.getString("URL_ORDER_TYPE");
        URL_ORDER_DATA = bundle.getStringArray("URL_ORDER_DATA");
        ORDER_SETUP_STATUS = bundle.getString("ORDER_SETUP_STATUS");
        ORDER_SETUP_MODE = bundle.getString("ORDER_SETUP_MODE");
        ORDER_SETUP_FLAG = bundle.getBoolean("ORDER_SETUP_FLAG");
        HIDE_ACC_QUERY = bundle.getStringArray("HIDE_ACC_QUERY");
        ACCOUNT_AUTO_REQUERY = bundle.getStringArray("ACCOUNT_AUTO_REQUERY");
        // The static tables are replaced only when the bundle holds them. Otherwise the current
        // tables stay. Because they are static, restoring any instance replaces the table every
        // instance sees, and the returned table is stored as-is.
        Hashtable<String, String> savedSelect = BundleUtils.getStringHashtable(bundle, "ACCOUNTS_SAVE_SELECT");
        if (savedSelect != null) {
            accountsSaveSelect = savedSelect;
        }
        Hashtable<String, Integer> savedSelectOld = BundleUtils.getIntegerHashtable(bundle, "ACCOUNTS_SAVE_SELECT_OLD");
        if (savedSelectOld != null) {
            accountsSaveSelectOld = savedSelectOld;
        }
        APSOURCE = bundle.getString("APSOURCE");
        APID = bundle.getString("APID");
        APACCOUNT = bundle.getString("APACCOUNT");
        TEMPDATA = bundle.getStringArray("TEMPDATA");
        AC_SEQUENCE = bundle.getBoolean("AC_SEQUENCE");
        ACTIVE_MSG_ORDER = bundle.getBoolean("ACTIVE_MSG_ORDER");
        ACTIVE_MSG_DEAL = bundle.getBoolean("ACTIVE_MSG_DEAL");
        WLS_INFO = bundle.getBoolean("WLS_INFO");
        SO_ORDER_FIVE_BS = bundle.getBoolean("SO_ORDER_FIVE_BS");
        FO_ORDER_FIVE_BS = bundle.getBoolean("FO_ORDER_FIVE_BS");
        CA_KEY_SIZE = bundle.getInt("CA_KEY_SIZE");
        LOGIN_CHECKCA = bundle.getBoolean("LOGIN_CHECKCA");
        Account_TradeMenu = bundle.getBoolean("Account_TradeMenu");
        Future_Short = bundle.getBoolean("Future_Short");
        TWCA_SN_TRANS = bundle.getBoolean("TWCA_SN_TRANS");
        TWCA_GENKEY_LOGINPW = bundle.getBoolean("TWCA_GENKEY_LOGINPW");
        NEARBASE_URL = bundle.getString("NEARBASE_URL");
        NEW_TECH_DIAGRAM = bundle.getBoolean("NEW_TECH_DIAGRAM");
        ACC_QUERY_SAVE = bundle.getStringArray("ACC_QUERY_SAVE");
        STOCK_HIDE_INPUT = bundle.getBoolean("STOCK_HIDE_INPUT");
        ORDER_STOP_MARKETTYPE = bundle.getStringArray("ORDER_STOP_MARKETTYPE");
        PW_RULE = bundle.getString("PW_RULE");
        CA_BIRTHDAY = bundle.getBoolean("CA_BIRTHDAY");
        CA_GENKEY_INPUT_MODE = bundle.getInt("CA_GENKEY_INPUT_MODE");
        isEOUseTPWD = bundle.getBoolean("isEOUseTPWD");
        BTN_CADEL_STATE = bundle.getBoolean("BTN_CADEL_STATE");
        BTN_CAUPLOAD_STATE = bundle.getBoolean("BTN_CAUPLOAD_STATE");
        BTN_CADOWNLOAD_STATE = bundle.getBoolean("BTN_CADOWNLOAD_STATE");
        LOGIN_TRY_URL = bundle.getString("LOGIN_TRY_URL");
        HNS_FC_URL = bundle.getString("HNS_FC_URL");
        HNS_ECounter_URL = bundle.getString("HNS_ECounter_URL");
        FSCA_GENKEY_MODE = bundle.getInt("FSCA_GENKEY_MODE");
        FSCA_GENKEY_HASH = bundle.getInt("FSCA_GENKEY_HASH");
        LOGIN_TRY_SHOW = bundle.getBoolean("LOGIN_TRY_SHOW");
        isOldCA = bundle.getBoolean("isOldCA");
        isShowDayTradeMsg = bundle.getBoolean("isShowDayTradeMsg");
        ShowDayTradeInConfirm = bundle.getBoolean("ShowDayTradeInConfirm");
        DayTradeMsgInConfirm = bundle.getString("DayTradeMsgInConfirm");
        Use_New_FSCA_DB = bundle.getBoolean("Use_New_FSCA_DB");
        PRSInfo = bundle.getBoolean("PRSInfo");
        isFIRST_SELL = bundle.getBoolean("isFIRST_SELL");
        isFORCE_FIRST_SELL_FLAG = bundle.getBoolean("isFORCE_FIRST_SELL_FLAG");
        DayTradeFirstSellPic = bundle.getString("DayTradeFirstSellPic");
        DayTradePic = bundle.getString("DayTradePic");
        DAY_TRADE_ANOTHER_TEXT = bundle.getBoolean("DAY_TRADE_ANOTHER_TEXT");
        SHOW_FIRST_SELL_ALERT = bundle.getBoolean("SHOW_FIRST_SELL_ALERT");
        loginOpenAPP = bundle.getBoolean("loginOpenAPP");
        isNEWCGNoGK = bundle.getBoolean("isNEWCGNoGK");
        isTW_GENKEY_ACCOUNT_HIDE = bundle.getBoolean("isTW_GENKEY_ACCOUNT_HIDE");
        isGO_SAVE_TEMP = bundle.getBoolean("isGO_SAVE_TEMP");
        MULTI_ACCOUNTS_MAX = bundle.getInt("MULTI_ACCOUNTS_MAX");
        DELETE_OVER_MAX_ACCOUNTS = bundle.getBoolean("DELETE_OVER_MAX_ACCOUNTS");
        securitiesBranchCity = BundleUtils.getArray(bundle, "securitiesBranchCity");
        securitiesBranchInfo = BundleUtils.getObject(bundle, "securitiesBranchInfo");
        isCHTCA = bundle.getBoolean("isCHTCA");
        isCHTCANOGK = bundle.getBoolean("isCHTCANOGK");
        checkOverseasConnectionWithAccount = bundle.getBoolean("checkOverseasConnectionWithAccount");
        hasOverseasAccounts = bundle.getBoolean("hasOverseasAccounts");
        overseasFuturesName = bundle.getString("overseasFuturesName");
        accountOsfTabName = bundle.getString("accountOsfTabName");
        singleBID = bundle.getString("singleBID");
        singleAC = bundle.getString("singleAC");
        phoneIP = bundle.getString("phoneIP");
        isV3Map = bundle.getBoolean("isV3Map");
        subscription_caaply = bundle.getBoolean("subscription_caaply");
        isGenkeyMode = bundle.getBoolean("isGenkeyMode");
        isTrimZero = bundle.getBoolean("isTrimZero");
        isPwShow = bundle.getBoolean("isPwShow");
        isOrderPwShow = bundle.getBoolean("isOrderPwShow");
        use7003Name = bundle.getBoolean("use7003Name");
        use7005Name = bundle.getBoolean("use7005Name");
        isEstimateCost = bundle.getBoolean("isEstimateCost");
        charge = bundle.getDouble("charge");
        MinCharge = bundle.getInt("MinCharge");
        estimateSetting = bundle.getIntArray("estimateSetting");
        forceCleanGOFault = bundle.getBoolean("forceCleanGOFault");
        isORDER_PASSWORD_STATUS_CHANGE = bundle.getBoolean("isORDER_PASSWORD_STATUS_CHANGE");
        isROC_CA_BIRTHDAY = bundle.getBoolean("isROC_CA_BIRTHDAY");
        isFSCAState = bundle.getBoolean("isFSCAState");
        getNewsCount = bundle.getInt("getNewsCount");
        isCGIgnoreBase64 = bundle.getBoolean("isCGIgnoreBase64");
        isLongTouchShowPw = bundle.getBoolean("isLongTouchShowPw");
        // The key "ProductName" differs in case from the field, and must stay as written to match.
        productName = bundle.getString("ProductName");
        CSKEY = bundle.getString("CSKEY");
        showPersonalInfo = bundle.getBoolean("showPersonalInfo");
        hideUnusePersonalList = bundle.getBoolean("hideUnusePersonalList");
        isUpdateGenkeyBirthday = bundle.getBoolean("isUpdateGenkeyBirthday");
        isFirst_ETF_limit = bundle.getBoolean("isFirst_ETF_limit");
        isMessageAddAccount = bundle.getBoolean("isMessageAddAccount");
        isTrail = bundle.getBoolean("isTrail");
        isXOREncrypt = bundle.getBoolean("isXOREncrypt");
        isActiveBackNew = bundle.getBoolean("isActiveBackNew");
        isVoteDebug = bundle.getBoolean("isVoteDebug");
        isVoteWeb = bundle.getBoolean("isVoteWeb");
        notTradedClickItemName = bundle.getInt("notTradedClickItemName");
        isShowCustomList = bundle.getBoolean("isShowCustomList");
        dateShowMode = bundle.getInt("dateShowMode");
        isShowSOTradeLoanInfo = bundle.getBoolean("isShowSOTradeLoanInfo");
        FSCA_UPLOAD_PassLengthLimit = bundle.getInt("FSCA_UPLOAD_PassLengthLimit");
        isAccountsToPersonalInfo = bundle.getBoolean("isAccountsToPersonalInfo");
        FINGER_TOUCH = bundle.getBoolean("FINGER_TOUCH");
        ORDER_VOICE = bundle.getBoolean("ORDER_VOICE");
        MOVE_OLD_CATALBE_TO_NEW_CATABLE = bundle.getBoolean("MOVE_OLD_CATALBE_TO_NEW_CATABLE");
        STOCK_ORDER_BUTTONS = bundle.getBoolean("STOCK_ORDER_BUTTONS");
        LOGIN_COMBINE_ACCOUNT_ID = bundle.getBoolean("LOGIN_COMBINE_ACCOUNT_ID");
        WearCustomListMode = bundle.getInt("WearCustomListMode");
        MapAuctionCode = BundleUtils.getStringHashtable(bundle, "MapAuctionCode");
        // Stored under "AREA_CODE", not the field name.
        areaList = BundleUtils.getStringHashtable(bundle, "AREA_CODE");
        ACCOUNTS_SAVED_DATE = BundleUtils.getStringHashtable(bundle, "ACCOUNTS_SAVED_DATE");
        isAccountSaveDatePeriod = bundle.getBoolean("isAccountSaveDatePeriod");
        LOGIN_PW_LIMIT = bundle.getBoolean("LOGIN_PW_LIMIT");
        LOGIN_PW_LIMIT_MIN = bundle.getInt("LOGIN_PW_LIMIT_MIN");
        LOGIN_PW_LIMIT_MAX = bundle.getInt("LOGIN_PW_LIMIT_MAX");
        isW7006 = bundle.getBoolean("isW7006");
        FUNTINVEST_ENABLE = bundle.getBoolean("FUNTINVEST_ENABLE");
        isPayExplain = bundle.getBoolean("isPayExplain");
        isUSE_W9907_SYNC = bundle.getBoolean("isUSE_W9907_SYNC");
        isUSE_W9907_AUTOSYNC = bundle.getBoolean("isUSE_W9907_AUTOSYNC");
        is_ETF_Goup = bundle.getBoolean("is_ETF_Goup");
        SCREEN_ON = bundle.getBoolean("SCREEN_ON");
        isShowMPMsg = bundle.getBoolean("isShowMPMsg");
        isOnlyShowPersonalInfo = bundle.getBoolean("isOnlyShowPersonalInfo");
        CTY_ELECBILL_URL = bundle.getString("CTY_ELECBILL_URL");
        isCTY_Token = bundle.getBoolean("isCTY_Token");
        CTYTokenUrl = bundle.getString("CTYTokenUrl");
        // Restored here, far from the other TWCA flags; the order of reads has no effect since
        // each key is independent.
        TWCA_GENKEY_LOGINPW_BIRTHDAY = bundle.getBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY");
        CTY_SignOnlineUrl = bundle.getString("CTY_SignOnlineUrl");
        CTY_EditProfileUrl = bundle.getString("CTY_EditProfileUrl");
        CTY_OrderServiceUrl = bundle.getString("CTY_OrderServiceUrl");
        // Unlike the static tables above, this is assigned without a null check, so an absent key
        // clears the shared value. The key spelling "GOSaveMarketype" must match the writer.
        goSaveMarketType = bundle.getString("GOSaveMarketype");
        ESUN_NewsUrl = bundle.getString("ESUN_NewsUrl");
        ESUN_forgetMPUrl = bundle.getString("ESUN_forgetMPUrl");
        isFIRST_BUY = bundle.getBoolean("isFIRST_BUY");
        SHOW_FIRST_BUY_ALERT = bundle.getBoolean("SHOW_FIRST_BUY_ALERT");
        ACTIVE_POP_MSG = bundle.getBoolean("ACTIVE_POP_MSG");
        ACTIVE_POP_MSG_DURATION = bundle.getInt("ACTIVE_POP_MSG_DURATION");
        IS_SHOW_ALERT_ROOT_MSG = bundle.getBoolean("IS_SHOW_ALERT_ROOT_MSG");
        DEFAULT_AUTO_LOGOUT_INDEX = bundle.getInt("DEFAULT_AUTO_LOGOUT_INDEX");
        autoLogoutItem = bundle.getStringArray("autoLogoutItem");
        autoLogoutTime = bundle.getLongArray("autoLogoutTime");
        hasSellStockForRepayment = bundle.getBoolean("hasSellStockForRepayment");
        urlcallappCode = bundle.getString("urlcallappCode");
        urlcallappPARAM = bundle.getString("urlcallappPARAM");
        // The keys drop the "is" prefix of the fields and must stay in this form.
        isCloundnotdownAfterEditorAdd = bundle.getBoolean("CloundnotdownAfterEditorAdd");
        isFromEditorAdd = bundle.getBoolean("FromEditorAdd");
        SALE_TEL_ORDER = bundle.getBoolean("SALE_TEL_ORDER");
        FBS_robot_url = bundle.getString("FBS_robot_url");
        CHKCODE = bundle.getString("CHKCODE");
        ServerCHKCODE = bundle.getString("ServerCHKCODE");
        MatchWithCHKCODE = bundle.getBoolean("MatchWithCHKCODE");
        mainIDWebChannel = bundle.getStringArray("mainIDWebChannel");
        // From here on many reads pass a default, so a missing key yields that value instead of
        // false, 0 or null.
        checkSubBrokerageAccount = bundle.getBoolean("checkSubBrokerageAccount", false);
        disableTelOrder = bundle.getBoolean("disableTelOrder");
        intoBGTime = bundle.getLong("intoBGTime");
        intoBG = bundle.getBoolean("intoBG");
        show_withdraw_MSG = bundle.getBoolean("show_withdraw_MSG");
        CaTypeForOrder = bundle.getString("CaTypeForOrder");
        // Both default to true when their keys are absent.
        needShowPriceText = bundle.getBoolean("needShowPriceText", true);
        needShowAlertText = bundle.getBoolean("needShowAlertText", true);
        isNewActiveMessage = bundle.getBoolean("isNewActiveMessage", false);
        forwardFuncId = bundle.getString("forwardFuncId");
        isUseCustomFonts = bundle.getBoolean("isUseCustomFonts", false);
        FOIDTRAN = BundleUtils.getStringHashtable(bundle, "FOIDTRAN");
        FO_ORDER_TOUCH_FUTURES = bundle.getBoolean("FO_ORDER_TOUCH_FUTURES", false);
        FO_ORDER_TOUCH_OPTION = bundle.getBoolean("FO_ORDER_TOUCH_OPTION", false);
        STOCK_FO_FUTURE_ORDER_BUTTONS = bundle.getBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS");
        STOCK_FO_OPTION_ORDER_BUTTONS = bundle.getBoolean("STOCK_FO_OPTION_ORDER_BUTTONS");
        STOCK_EO_ORDER_BUTTONS = bundle.getBoolean("STOCK_EO_ORDER_BUTTONS");
        // Stored under "HIDE_BIRTHDAY", not the field name.
        hideBirthday = bundle.getBoolean("HIDE_BIRTHDAY", false);
        showConfirmViewSwitch = bundle.getBoolean("showConfirmViewSwitch", false);
        openStockMatching = bundle.getBoolean("openStockMatching", false);
        isUsingAccountsV2 = bundle.getBoolean("isUsingAccountsV2", false);
        // Absent keys give 5000 and 8000 rather than 0.
        HALF_TRANSPARENT_TIME = bundle.getInt("HALF_TRANSPARENT_TIME", 5000);
        HALF_TRANSPARENT_TIME_DEAL = bundle.getInt("HALF_TRANSPARENT_TIME_DEAL", 8000);
        dontCheckCADate = bundle.getBoolean("dontCheckCADate", false);
        dontConnectList = bundle.getStringArray("dontConnectList");
        ipxMap = bundle.getStringArray("ipxMap");
        hasGOTouch = bundle.getBoolean("hasGOTouch");
        enableFakeAppValidate = bundle.getBoolean("enableFakeAppValidate", false);
        isLoginPwdExpired = bundle.getBoolean("isLoginPwdExpired", false);
        // Defaults to true when the key is absent.
        newAccountPopupWindow = bundle.getBoolean("newAccountPopupWindow", true);
        sendCostExplanationLog = bundle.getBoolean("sendCostExplanationLog", false);
        openOddLotTrading = bundle.getBoolean("openOddLotTrading", false);
        openFlagView = bundle.getBoolean("openFlagView", false);
        isSHOW_Permission_Description = bundle.getBoolean("isSHOW_Permission_Description", false);
        isScreenshotSetting = bundle.getBoolean("isScreenshotSetting", false);
        isOpenWarning_US = bundle.getBoolean("isOpenWarning_US", false);
        changePassWordState = bundle.getString("changePassWordState");
        changePassWordMsg1 = bundle.getString("changePassWordMsg1");
        changePassWordMsg2 = bundle.getString("changePassWordMsg2");
        SAVE_TWO_LOGIN_PASSWORD = bundle.getBoolean("SAVE_TWO_LOGIN_PASSWORD", false);
        isVIPconnect = bundle.getBoolean("isVIPconnect", false);
        enableVIP = bundle.getBoolean("enableVIP", false);
        muitiFinger = bundle.getBoolean("muitiFinger", false);
        isSoOpenSmartorder = bundle.getBoolean("isSoOpenSmartorder", false);
        isFoOpenSmartorder = bundle.getBoolean("isFoOpenSmartorder", false);
        FBS_OpenOTP = bundle.getBoolean("FBS_OpenOTP", false);
        PersonalInfoUpdate_URL = bundle.getString(PersonalInfoUpdate_URL);
        GoOnlineOpenAccount_URL = bundle.getString(GoOnlineOpenAccount_URL);
        // Defaults to true when the key is absent.
        HNS_OpenOTP = bundle.getBoolean("HNS_OpenOTP", true);
        // With a "" default these strings are never null after a restore. Android's getString with
        // a default also returns the default when the key maps to null.
        otpAuthNotesText = bundle.getString("otpAuthNotesText", "");
        otpAuthNotes2Text = bundle.getString("otpAuthNotes2Text", "");
        basicInformationState = bundle.getString("basicInformationState", "");
        CAAPPLY_MSG = bundle.getString("CAAPPLY_MSG", "");
        OffInternationalBtn = bundle.getBoolean("OffInternationalBtn", false);
        signDoubleAuth = bundle.getString("signDoubleAuth");
        u7003 = bundle.getString("u7003", "");
        w7003 = bundle.getString("w7003", "");
        noIntoMenu = bundle.getBoolean("noIntoMenu", false);
        secondLogin = bundle.getBoolean("secondLogin", false);
        dontLimitAccountSearchEdit = bundle.getBoolean("dontLimitAccountSearchEdit", false);
        isEmulator = bundle.getBoolean("isEmulator", false);
        UPDthenFRC = bundle.getBoolean("UPDthenFRC", false);
        showWarningDO = bundle.getBoolean("showWarningDO", false);
        hideMiddleName = bundle.getBoolean("hideMiddleName", false);
        BIOMETRIC = bundle.getBoolean("BIOMETRIC", false);
        OTPBirthdayVerification = bundle.getBoolean("OTPBirthdayVerification", false);
        OTPmaskPhoneNumberMediaUri = bundle.getBoolean("OTPmaskPhoneNumberMediaUri", false);
        OTPmaskEmailMediaUri = bundle.getBoolean("OTPmaskEmailMediaUri", false);
        enableCustomDisplayAccName = bundle.getBoolean("enableCustomDisplayAccName", false);
        customDisplayAccNameColors = bundle.getStringArray("customDisplayAccNameColors");
        enableOrderHint = bundle.getBoolean("enableOrderHint", false);
        highlightOrderStockOrderButtons = bundle.getBoolean("highlightOrderStockOrderButtons", false);
        // Absent key gives 0, the same as a read without a default.
        orderCountDownTime = bundle.getInt("orderCountDownTime", 0);
        manualActivePopMsgDurationSystem = bundle.getBoolean("manualActivePopMsgDurationSystem", false);
        // Absent key gives 500.
        timeInterval = bundle.getInt("timeInterval", 500);
        newsIp = bundle.getString("newsIp", "");
        STOCKSPEEDORDER_WARN = bundle.getString("STOCKSPEEDORDER_WARN", "");
        FUTURESSPEEDORDER_WARN = bundle.getString("FUTURESSPEEDORDER_WARN", "");
        OPTIONSPEEDORDER_WARN = bundle.getString("OPTIONSPEEDORDER_WARN", "");
        SO_QUICK_LAUNCH_BTN1 = bundle.getString("SO_QUICK_LAUNCH_BTN1", "");
        SO_QUICK_LAUNCH_BTN2 = bundle.getString("SO_QUICK_LAUNCH_BTN2", "");
        SO_QUICK_LAUNCH_BTN3 = bundle.getString("SO_QUICK_LAUNCH_BTN3", "");
        FO_QUICK_LAUNCH_BTN1 = bundle.getString("FO_QUICK_LAUNCH_BTN1", "");
        FO_QUICK_LAUNCH_BTN2 = bundle.getString("FO_QUICK_LAUNCH_BTN2", "");
        FO_QUICK_LAUNCH_BTN3 = bundle.getString("FO_QUICK_LAUNCH_BTN3", "");
        loginIDSaveImeiAndModel = bundle.getBoolean("loginIDSaveImeiAndModel", false);
        W7005CHANGEPASSWORDSTATE = bundle.getString("W7005CHANGEPASSWORDSTATE", W7005CHANGEPASSWORDSTATE);
        secureAccountNumber = bundle.getBoolean("secureAccountNumber", false);
        openBorrowSecurities = bundle.getBoolean("openBorrowSecurities", openBorrowSecurities);
        openNativeSmart = bundle.getBoolean("openNativeSmart", openNativeSmart);
        useNativeDeductionSetting = bundle.getBoolean("useNativeDeductionSetting", useNativeDeductionSetting);
        useRealStrade = bundle.getBoolean("useRealStrade", useRealStrade);
        openOverlayDetection = bundle.getBoolean("openOverlayDetection", openOverlayDetection);
    }
}
