package com.drateto.securities.object;
import android.os.Parcel;
import android.os.Parcelable;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

import parcelutil.ParcelMapHelper;

/**
 * Account and login settings for one session. Java serialization skips the static maps and
 * sharedStringValue; the parcel path does carry them and overwrites them on restore.
 */
public class ACCInfo implements Serializable, Parcelable{
    /**
     * Static, so one value is shared by every ACCInfo in the process. Restoring any instance from
     * a parcel replaces it.
     */
    public static String sharedStringValue;
    /**
     * Static Hashtables are shared by all instances and are synchronized per call. Hashtable
     * throws NullPointerException on a null key or value, so callers must never put null.
     */
    public static Hashtable<String,String> accountNameMap = new Hashtable<String, String>();
    public static Hashtable<String, String> accountCodeMap = new Hashtable<String, String>();
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
    /**
     * Values are Integer, unlike the String-valued maps above. The parcel constructor reads this
     * one with Integer.class, so the writer must store Integer values.
     */
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();

    /**
     * Every instance field declared below is overwritten by the parcel constructor. These initial
     * values therefore hold only for objects built some other way.
     */
    private	boolean NeedChackCA = true;
    private	boolean PassMothed = true;
    private	boolean enforceLoginType = false;
    private	boolean menuBackButton = false;

    private	int loginMode = -1;
    private boolean autoGetCA = false;
    private boolean canGetCA = true;

    private	boolean TWCA = false;	//是否使用TWCA
    private boolean intoInputOrderMode = false;			//自動登入後，可否直接進下單功能
    private boolean multiAccountManage = false;			//是否支援多帳號
    private boolean orderTurnStatus = true;
    private boolean dealTurnStatus = true;
    private boolean openGetCA = false;
    private String VAR = "";
    private String VARCOMM = "";
    private String HTML = "";
    private String BSMODE = "0";
    private boolean SMFLAG = false;

    private boolean ACTIVE = true;
    private boolean OVERDAY = false;
    private boolean ShowBranchName = false;
    private boolean ShowAccName = false;
    private boolean CostPrice = false;
    private boolean MULTI_SECURITIES = false;
    private boolean securitySingle = true;
    private int LASTMYVIEW=0;
    private String W9904 = "N";
    private String W9905 = "N";
    private boolean EMORDER_ESTIMATE = false;
    private boolean EMSTATE = false;
    private boolean SEC_OPTION = false;
    private boolean FO_STOP = false;
    private int securitiesAccountLength = 7;
    private boolean HIDEID = false;
    /**
     * Public and mutable from anywhere. It is still restored from the parcel as a plain int, right
     * after HIDEID.
     */
    public int HIDEID_COUNT = 4;
    public boolean HIDEID_REMOVE_ALL = false;
    private boolean HIDE_PERSONAL_ID = false;
    private boolean PW_KEY_LIMIT = true;
    private boolean PW_LIMIT = false;
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;
    private boolean PW_KEY_UNLIMIT_OLD = false;
    private boolean PW_RULE_BTN_GONE = false;
    private boolean CA_PW_LIMIT = false;
    private int CA_PW_LIMIT_MIN = 6;
    private int CA_PW_LIMIT_MAX = 10;
    private int CA_PW_INPUT_TYPE = 0;
    private boolean isMenuSecFun = false;
    private String inputUserID = "";
    private boolean isTendyInfo = false;
    private boolean isCAEX = false;
    private boolean isNEWCG = false;
    private boolean multiAccountManage_CAP = false;
    private boolean isAccountManage = true;
    private boolean TWGETCA = true;
    private String CATYPE = "F";
    private boolean isOPENCA = false;
    private String MC_Defalut = "01";
    private String FTIME = "";
    private boolean CAPW = true;
    /**
     * Public and read with readInt, so the writer must use writeInt. A boxed write would shift
     * every later read.
     */
    public int AC_Mode = 2;
    private boolean PWDMD5 = false;
    private boolean FO_POPULAR = false;
    private String ORDER_STYLE = "";
    private String RE_QUERY_FUNC = "";
    private boolean FO_ORDER_TOUCH = false;
    private boolean Login_7005 = false;
    public int Login_7005_Mode = 0;
    private boolean EO_PUSH = false;
    private boolean CustomList_Show = false;
    private boolean Option_Short = false;
    private boolean PNUM = false;
    private boolean SIGNSPACE = true;
    /**
     * Null until set. readString hands back null when null was written, so readers must handle
     * null after a restore too.
     */
    private String keyInBID = null;
    private String keyInAC = null;
    private boolean TWCA_GENKEY = false;
    private boolean TWCA_REG = false;
    private boolean TWCA_SINGLE = false;
    private boolean SIGNFLAG = false;
    private boolean MAM_SINGLE = false;
    private boolean ESUN_MAM = false;
    private boolean SAVEPW = false;
    private boolean KEEP_ORDER = true;
    private boolean CA_ACTIVE_MSG = true;
    /**
     * These arrays may stay null. createStringArray returns null when a null array was written, so
     * a restore does not turn them into empty arrays.
     */
    private String[] VOICE_ORDER_NAME = null;
    private String[] VOICE_ORDER_TEL = null;
    private String[] LOGIN_OPTION_DATA = null;
    private String SERVICE_SETUP_TEL = "";
    private String URL_ORDER_TYPE = "";
    private String ORDER_SETUP_STATUS = "";
    private String ORDER_SETUP_MODE = "0";
    private boolean ORDER_SETUP_FLAG = false;
    private String APSOURCE = "";
    private String APID = "";
    private String APACCOUNT = "";
    private boolean AC_SEQUENCE = false;
    private boolean ACTIVE_MSG_ORDER = true;
    private boolean ACTIVE_MSG_DEAL = true;
    private boolean WLS_INFO = false;
    private boolean SO_ORDER_FIVE_BS = false;
    private boolean FO_ORDER_FIVE_BS = false;
    /**
     * Written and read as a plain int with no range check here. A parcel can carry any int value.
     */
    private int CA_KEY_SIZE = 1024;
    private boolean LOGIN_CHECKCA = true;
    private boolean Account_TradeMenu = true;
    private boolean Future_Short = true;
    private boolean TWCA_SN_TRANS = false;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    public String productName = "";

    // Restores the account settings from a parcel, in the order they were written.
    private ACCInfo(Parcel parcel){
        // Runs the no-argument constructor first, so whatever it sets up is in place before the
        // parcel values overwrite the fields.
        this();
        TPProdID = parcel.readString();
        TPUniqueID = parcel.readString();
        simpleSN = parcel.readString();
        TPUniqueAccount = parcel.readString();
        // Assigns the static maps from an instance constructor. Every other ACCInfo sees the new
        // tables, and any code still holding the old table reference keeps the old contents.
        accountNameMap = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        accountCodeMap = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        // readValue returns a boxed Boolean, which is unboxed into a primitive. If the writer
        // stored null in any of these slots, unboxing throws NullPointerException.
        // boolean.class.getClassLoader() is null, which is enough because Boolean is a platform
        // class.
        NeedChackCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PassMothed = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        enforceLoginType = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        menuBackButton = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // readInt consumes exactly one int, while writeValue writes a type tag and then the value.
        // The writer must use writeInt for each int field and writeValue for each Boolean. Mixing
        // them shifts every field that follows.
        loginType = parcel.readInt();
        loginMode = parcel.readInt();
        autoGetCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        canGetCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // ParcelMapHelper must consume exactly as many entries as its writing counterpart
        // produced. Otherwise every later read is misaligned.
        branch = ParcelMapHelper.readMap(parcel,String.class, String.class);
        directoryName = parcel.readString();
        TWCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        intoInputOrderMode = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        multiAccountManage = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        orderTurnStatus = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        orderVideo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        orderVibrate = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        dealTurnStatus = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        dealVideo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        dealVibrate = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openGetCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openStockInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isTPHttpsProtocol = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // createStringArray and createLongArray return null when a null array was written.
        // checkTelegram and beforeSendTime can therefore be null after a restore.
        checkTelegram = parcel.createStringArray();
        beforeSendTime = parcel.createLongArray();
        // A long takes eight bytes, so the writer must use writeLong here and not writeInt.
        checkTelegramTime = parcel.readLong();
        relogin = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        subscribeAccount = parcel.readString();
        VAR = parcel.readString();
        VARCOMM = parcel.readString();
        HTML = parcel.readString();
        BSMODE = parcel.readString();
        SMFLAG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACTIVE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        OVERDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ShowBranchName = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ShowAccName = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CostPrice = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // readString may return null, so filename and the other restored strings are not
        // guaranteed non-null.
        filename = parcel.readString();
        headername = parcel.readString();
        securitiesName = parcel.readString();
        MULTI_SECURITIES = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        securitySingle = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        LASTMYVIEW = parcel.readInt();
        W9904 = parcel.readString();
        W9905 = parcel.readString();
        clientIP = parcel.readString();
        EMSTATE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        EMORDER_ESTIMATE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SEC_OPTION = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FO_STOP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        securitiesAccountLength = parcel.readInt();
        HIDEID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Restored as an int between two Boolean slots. Changing its type on one side only
        // misaligns HIDEID_REMOVE_ALL and everything after it.
        HIDEID_COUNT = parcel.readInt();
        HIDEID_REMOVE_ALL = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // This slot is read a second time further down. The later value is the one that remains,
        // but both slots must still be written to keep the order aligned.
        HIDE_PERSONAL_ID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PW_KEY_LIMIT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PW_LIMIT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PW_LIMIT_MIN = parcel.readInt();
        PW_LIMIT_MAX = parcel.readInt();
        PW_KEY_UNLIMIT_OLD = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PW_RULE_BTN_GONE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CA_PW_LIMIT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CA_PW_LIMIT_MIN = parcel.readInt();
        CA_PW_LIMIT_MAX = parcel.readInt();
        CA_PW_INPUT_TYPE = parcel.readInt();
        // May come back null, like the other arrays created from the parcel.
        secFunCode = parcel.createStringArray();
        secHeaderName = parcel.readString();
        isMenuSecFun = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        inputUserID = parcel.readString();
        isTendyInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isCAEX = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isNEWCG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        multiAccountManage_CAP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isAccountManage = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        TWGETCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CATYPE = parcel.readString();
        isOPENCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        MC_Defalut = parcel.readString();
        FTIME = parcel.readString();
        CAPW = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        AC_Mode = parcel.readInt();
        PWDMD5 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FO_POPULAR = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ORDER_STYLE = parcel.readString();
        RE_QUERY_FUNC = parcel.readString();
        FO_ORDER_TOUCH = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        Login_7005 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        Login_7005_Mode = parcel.readInt();
        EO_PUSH = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CustomList_Show = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        Option_Short = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PNUM = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SIGNSPACE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        keyInBID = parcel.readString();
        keyInAC = parcel.readString();
        TWCA_GENKEY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        TWCA_REG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        TWCA_SINGLE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SIGNFLAG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        MAM_SINGLE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ESUN_MAM = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ORDER_SETUP_ENABLE = parcel.createStringArray();
        ORDER_SETUP_PARAM = parcel.createStringArray();
        immutable_ORDER_SETUP_PARAM = parcel.createStringArray();
        MARGIN_TYPE_ENABLE = parcel.createStringArray();
        MARGIN_TYPE_PARAM = parcel.createStringArray();
        SAVEPW = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        KEEP_ORDER = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CA_ACTIVE_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        VOICE_ORDER_NAME = parcel.createStringArray();
        VOICE_ORDER_TEL = parcel.createStringArray();
        LOGIN_OPTION_DATA = parcel.createStringArray();
        SERVICE_SETUP_TEL = parcel.readString();
        URL_ORDER_TYPE = parcel.readString();
        URL_ORDER_DATA = parcel.createStringArray();
        ORDER_SETUP_STATUS = parcel.readString();
        ORDER_SETUP_MODE = parcel.readString();
        ORDER_SETUP_FLAG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        HIDE_ACC_QUERY = parcel.createStringArray();
        ACCOUNT_AUTO_REQUERY = parcel.createStringArray();
        // Reassigns the static selection maps for the whole process, the same way as the name and
        // code maps above.
        accountsSaveSelect = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        // The value type here is Integer, matching the declared map. Reading it as String would
        // fail when the entries are cast.
        accountsSaveSelectOld = ParcelMapHelper.readHashtable(parcel, String.class, Integer.class);
        APSOURCE = parcel.readString();
        APID = parcel.readString();
        APACCOUNT = parcel.readString();
        TEMPDATA = parcel.createStringArray();
        AC_SEQUENCE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACTIVE_MSG_ORDER = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACTIVE_MSG_DEAL = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        WLS_INFO = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SO_ORDER_FIVE_BS=(Boolean) parcel.readValue(boolean.class.getClassLoader());
        FO_ORDER_FIVE_BS=(Boolean) parcel.readValue(boolean.class.getClassLoader());
        CA_KEY_SIZE = parcel.readInt();
        LOGIN_CHECKCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        Account_TradeMenu = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        Future_Short = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        TWCA_SN_TRANS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        TWCA_GENKEY_LOGINPW = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        NEARBASE_URL = parcel.readString();
        NEW_TECH_DIAGRAM = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACC_QUERY_SAVE = parcel.createStringArray();
        STOCK_HIDE_INPUT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ORDER_STOP_MARKETTYPE = parcel.createStringArray();
        PW_RULE = parcel.readString();
        CA_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CA_GENKEY_INPUT_MODE = parcel.readInt();
        isEOUseTPWD = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        BTN_CADEL_STATE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        BTN_CAUPLOAD_STATE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        BTN_CADOWNLOAD_STATE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        LOGIN_TRY_URL = parcel.readString();
        HNS_FC_URL = parcel.readString();
        HNS_ECounter_URL = parcel.readString();
        FSCA_GENKEY_MODE = parcel.readInt();
        FSCA_GENKEY_HASH = parcel.readInt();
        LOGIN_TRY_SHOW = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isOldCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isShowDayTradeMsg = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isShowMsgBySymbol = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ShowDayTradeInConfirm = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        DayTradeMsgInConfirm = parcel.readString();
        Use_New_FSCA_DB = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PRSInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isFIRST_SELL = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isFORCE_FIRST_SELL_FLAG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        DayTradeFirstSellPic = parcel.readString();
        DayTradePic = parcel.readString();
        DAY_TRADE_ANOTHER_TEXT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SHOW_FIRST_SELL_ALERT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        loginOpenAPP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isNEWCGNoGK = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isTW_GENKEY_ACCOUNT_HIDE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isGO_SAVE_TEMP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        MULTI_ACCOUNTS_MAX = parcel.readInt();
        DELETE_OVER_MAX_ACCOUNTS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Read with readList and not with the map helper. The writer must use the matching list
        // form.
        securitiesBranchCity = ParcelMapHelper.readList(parcel);
        securitiesBranchInfo = ParcelMapHelper.readMap(parcel,String.class, String.class);
        isCHTCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isCHTCANOGK = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        checkOverseasConnectionWithAccount = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        hasOverseasAccounts = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        overseasFuturesName = parcel.readString();
        accountOsfTabName = parcel.readString();
        singleBID = parcel.readString();
        singleAC = parcel.readString();
        phoneIP = parcel.readString();
        isV3Map = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        subscription_caaply = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isGenkeyMode = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isTrimZero = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isPwShow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isOrderPwShow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isORDER_PASSWORD_STATUS_CHANGE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isROC_CA_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isFSCAState = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isLongTouchShowPw = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Overwrites the HIDE_PERSONAL_ID value read earlier. For example, if the writer stored
        // true first and false here, the field ends as false.
        HIDE_PERSONAL_ID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        use7003Name = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isEstimateCost = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // A double uses eight bytes. MinCharge, read next, is an int, so the writer must use
        // writeDouble and then writeInt in that order.
        charge = parcel.readDouble();
        MinCharge = parcel.readInt();
        // May be null after a restore, like the other created arrays.
        estimateSetting = parcel.createIntArray();
        forceCleanGOFault = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        getNewsCount = parcel.readInt();
        isCGIgnoreBase64 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        productName = parcel.readString();
        CSKEY = parcel.readString();
        showPersonalInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        hideUnusePersonalList = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isUpdateGenkeyBirthday = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isFirst_ETF_limit = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isMessageAddAccount = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isTrail = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isXOREncrypt = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isActiveBackNew = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isVoteDebug = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isVoteWeb = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isMergeOverseasFutureAndOptionList = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        preventFastClickInterval = parcel.readInt();
        notTradedClickItemName = parcel.readInt();
        isShowCustomList = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        dateShowMode = parcel.readInt();
        isShowSOTradeLoanInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FSCA_UPLOAD_PassLengthLimit = parcel.readInt();
        isAccountsToPersonalInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FINGER_TOUCH = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ORDER_VOICE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        MOVE_OLD_CATALBE_TO_NEW_CATABLE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        STOCK_ORDER_BUTTONS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        LOGIN_COMBINE_ACCOUNT_ID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // These three maps are instance data, unlike the static maps restored at the top. They are
        // read with String keys and values.
        MapAuctionCode = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        areaList = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        ACCOUNTS_SAVED_DATE = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        isAccountSaveDatePeriod = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        LOGIN_PW_LIMIT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        LOGIN_PW_LIMIT_MIN = parcel.readInt();
        LOGIN_PW_LIMIT_MAX = parcel.readInt();
        isW7006 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FUNTINVEST_ENABLE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isPayExplain = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isUSE_W9907_SYNC = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isUSE_W9907_AUTOSYNC = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        is_ETF_Goup = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SCREEN_ON = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isShowMPMsg = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isOnlyShowPersonalInfo = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CTY_ELECBILL_URL = parcel.readString();
        isCTY_Token = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CTYTokenUrl = parcel.readString();
        TWCA_GENKEY_LOGINPW_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CTY_SignOnlineUrl = parcel.readString();
        CTY_EditProfileUrl = parcel.readString();
        CTY_OrderServiceUrl = parcel.readString();
        // Writes a static field, so restoring any instance changes the value seen by all
        // instances.
        sharedStringValue = parcel.readString();
        WearCustomListMode = parcel.readInt();
        ESUN_forgetMPUrl = parcel.readString();
        ESUN_NewsUrl = parcel.readString();
        isFIRST_BUY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SHOW_FIRST_BUY_ALERT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACTIVE_POP_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACTIVE_POP_MSG_DURATION = parcel.readInt();
        IS_SHOW_ALERT_ROOT_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        DEFAULT_AUTO_LOGOUT_INDEX = parcel.readInt();
        // The item and time arrays are read as two separate arrays. Nothing here checks that they
        // have the same length, and either one may be null.
        autoLogoutItem = parcel.createStringArray();
        autoLogoutTime = parcel.createLongArray();
        hasSellStockForRepayment = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        urlcallappCode = parcel.readString();
        urlcallappPARAM = parcel.readString();
        isCloundnotdownAfterEditorAdd = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isFromEditorAdd = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        use7005Name = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SALE_TEL_ORDER = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FBS_robot_url = parcel.readString();
        CHKCODE = parcel.readString();
        ServerCHKCODE = parcel.readString();
        MatchWithCHKCODE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        disableTelOrder = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Read as a long, unlike the int fields around it.
        intoBGTime = parcel.readLong();
        intoBG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        show_withdraw_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CaTypeForOrder = parcel.readString();
        mainIDWebChannel = parcel.createStringArray();
        // Unparceling has a side effect here: it replaces the global TickInfoUtil instance.
        // TickInfoUtil's own class loader is passed because the default loader used for a null
        // argument cannot resolve app classes.
        TickInfoUtil.setInstance(parcel.readParcelable(TickInfoUtil.class.getClassLoader()));
        checkSubBrokerageAccount = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        needShowPriceText = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        needShowAlertText = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isNewActiveMessage = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        forwardFuncId = parcel.readString();
        isUseCustomFonts = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FOIDTRAN = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        FO_ORDER_TOUCH_FUTURES = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FO_ORDER_TOUCH_OPTION = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        STOCK_FO_FUTURE_ORDER_BUTTONS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        STOCK_FO_OPTION_ORDER_BUTTONS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        STOCK_EO_ORDER_BUTTONS = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        hideBirthday = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        showConfirmViewSwitch = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openStockMatching = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isUsingAccountsV2 = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        HALF_TRANSPARENT_TIME = parcel.readInt();
        HALF_TRANSPARENT_TIME_DEAL = parcel.readInt();
        dontCheckCADate = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        dontConnectList = parcel.createStringArray();
        ipxMap = parcel.createStringArray();
        isLoginPwdExpired = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        enableFakeAppValidate = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        newAccountPopupWindow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        sendCostExplanationLog = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        hasGOTouch = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Boolean.class.getClassLoader() is also null, since Boolean is a bootstrap class. This
        // read therefore behaves exactly like the boolean.class reads.
        isOpenWarning_US = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        // These two strings are read again further down. The later pair overwrites these, yet both
        // pairs must be present in the parcel.
        otpAuthNotesText = parcel.readString();
        otpAuthNotes2Text = parcel.readString();
        openOddLotTrading = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openFlagView = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isSHOW_Permission_Description = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isScreenshotSetting = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        changePassWordState = parcel.readString();
        changePassWordMsg1 = parcel.readString();
        changePassWordMsg2 = parcel.readString();
        SAVE_TWO_LOGIN_PASSWORD = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isVIPconnect = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        enableVIP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        muitiFinger = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isSoOpenSmartorder = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isFoOpenSmartorder = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Read again further down, and the later value is the one kept.
        CAAPPLY_MSG = parcel.readString();
        OffInternationalBtn = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        signDoubleAuth = parcel.readString();
        PersonalInfoUpdate_URL = parcel.readString();
        GoOnlineOpenAccount_URL = parcel.readString();

        // Plain string slots. They must sit in this same position on the writing side.
        u7003 = parcel.readString();
        w7003 = parcel.readString();
        noIntoMenu = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        secondLogin = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FBS_OpenOTP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        dontLimitAccountSearchEdit = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // isEmulator is read a second time further down. This slot is still consumed, but its
        // value is then replaced.
        isEmulator = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        basicInformationState = parcel.readString();
        UPDthenFRC = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        showWarningDO = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        hideMiddleName = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        BIOMETRIC = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        OTPBirthdayVerification = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        OTPmaskPhoneNumberMediaUri = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        OTPmaskEmailMediaUri = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        enableCustomDisplayAccName = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        customDisplayAccNameColors = parcel.createStringArray();
        enableOrderHint = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        highlightOrderStockOrderButtons = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        orderCountDownTime = parcel.readInt();
        manualActivePopMsgDurationSystem = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        W7005CHANGEPASSWORDSTATE = parcel.readString();
        timeInterval = parcel.readInt();
        newsIp = parcel.readString();
        STOCKSPEEDORDER_WARN = parcel.readString();
        FUTURESSPEEDORDER_WARN = parcel.readString();
        OPTIONSPEEDORDER_WARN = parcel.readString();
        HNS_OpenOTP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Overwrites the notes texts read earlier. Removing either pair on one side only breaks
        // alignment for every later field.
        otpAuthNotesText = parcel.readString();
        otpAuthNotes2Text = parcel.readString();
        // Second read of CAAPPLY_MSG, and this value replaces the earlier one.
        CAAPPLY_MSG = parcel.readString();
        SO_QUICK_LAUNCH_BTN1 = parcel.readString();
        SO_QUICK_LAUNCH_BTN2 = parcel.readString();
        SO_QUICK_LAUNCH_BTN3 = parcel.readString();
        FO_QUICK_LAUNCH_BTN1 = parcel.readString();
        FO_QUICK_LAUNCH_BTN2 = parcel.readString();
        FO_QUICK_LAUNCH_BTN3 = parcel.readString();
        // Second read of isEmulator, and this value is the one that stays.
        isEmulator = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        secureAccountNumber = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        loginIDSaveImeiAndModel = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openBorrowSecurities = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openNativeSmart = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        useNativeDeductionSetting = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        useRealStrade = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Last slot read. A new field must be added after this line and at the same position at
        // the end of the writer, or earlier fields shift.
        openOverlayDetection = (Boolean) parcel.readValue(boolean.class.getClassLoader());
    }
}
