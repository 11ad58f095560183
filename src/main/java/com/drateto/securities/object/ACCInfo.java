/*
 * Keeps one process-wide set of broker, login, certificate and order settings. getInstance creates
 * the object on first use. Unparceling through CREATOR builds a fresh object and makes it the
 * shared one. Values move through three save paths that have to be kept in step by hand: a
 * positional Parcel written by writeToParcel and read by the parcel constructor, a keyed Bundle
 * made by toBundle and read by restoreFromBundle, and a reflection-built JSON object from
 * saveState plus a nested Bundle of tables, both read back by loadFromJson. Restoring also reaches
 * state outside this object: the parcel replaces the static account tables, goSaveMarketType and
 * the TickInfoUtil singleton, and loadFromJson ends with TickInfoUtil.initialize and
 * TPLogin.restore using the stored context, so the context must be set before it runs. Most of the
 * remaining members are getters and setters, several of which return the same field under
 * different names, plus static lookups into the Message text table.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crypto.XorCipher;
import com.drateto.securities.phone.login.LoginObserver;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import parcel.ParcelMapHelper;
import stateutil.BundleHelper;
import stateutil.JsonFieldHelper;
import util.BundleReader;
import util.BundleUtils;

/**
 * Holds the per-broker account and trading configuration as flags, limits and strings. Most
 * members are plain getters and setters. The exceptions are the lazily created branch table and
 * observer list, the flags that also raise isGenkeyMode, and the XOR helpers that depend on
 * isXOREncrypt.
 *
 * Holds login and feature settings for a securities session. Instance fields are filled one by one
 * by restoreFromBundle. The two account-selection tables and goSaveMarketType are static, so every
 * instance shares them and they outlive any single one.
 *
 * Holds the login and trading settings. Most fields are filled by name from JSON in loadFromJson,
 * so each field's name doubles as its JSON key. Renaming a field silently stops it from loading.
 *
 * Apart from setLoginMode, the setters store their arguments as given and do no range or null
 * checks.
 *
 * Holds the account and login settings of one app session. It is Serializable and Parcelable, and
 * toBundle flattens it into a Bundle keyed by plain strings. The static fields below belong to the
 * class, not to an instance, so Java serialization of an ACCInfo does not carry them.
 *
 * Holds login, certificate, order and display settings as a flat set of fields. It is both
 * Serializable and Parcelable, and the Parcelable form writes every field in one fixed sequence.
 *
 * Account and login settings for one session. Java serialization skips the static maps and
 * goSaveMarketType; the parcel path does carry them and overwrites them on restore.
 */
public class ACCInfo implements Serializable, Parcelable {
    /**
     * This is static, so it is shared by every ACCInfo instance. A value stored through one
     * instance is seen by all of them.
     *
     * Static and shared by all instances. restoreFromBundle always assigns it from the
     * "GOSaveMarketype" key, so a bundle without that key sets it to null for everyone.
     *
     * Static like the maps above, so setting it on one instance changes it for all. toBundle writes
     * it under the key "GOSaveMarketype", not under the field name.
     *
     * This static field starts as null and is still written into every parcel at its fixed slot.
     */
    public static String goSaveMarketType;//當登入帳號時,需要切換到那一個市場
    /**
     * Handed out by getActivity and passed to TPLogin.restore at the end of loadFromJson.
     * setActivity and applyTheme both assign it. No parcel, bundle or reflection path fills it, so
     * an object built from a parcel starts with null here, and restoreFromBundle leaves it as it
     * was.
     */
    private Context activity;
    /**
     * 是否可以直接自動下載憑證
     */
    private boolean autoGetCA = false;
    // 成賣單狀態 default:開
    /**
     * 成交成功提示訊息提醒
     *
     * 使否需要成競交易訊息即時通
     */
    private boolean dealTurnStatus = true;
    /**
     * 是否開啟國內CA線上下載
     *
     * 是否登入強制更新憑證
     */
    private boolean openGetCA = false;
    private boolean OVERDAY = false;
    // 登入回傳訊息，決定是否要顯示分行
    /**
     * 帳號是否顯示分公司名稱
     *
     * 下單時是否顯示分公司名稱
     */
    private boolean ShowBranchName = false;
    // 登入回傳訊息，決定是否要顯示帳號名稱
    /**
     * 帳號是否顯示客戶名稱
     *
     * 下單時是否顯示戶名
     */
    private boolean ShowAccName = false;
    /**
     * This default of 7 holds until setSecuritiesAccountLength replaces it. The setter does not
     * check the value.
     *
     * 帳號長度
     *
     * 證券帳號長度
     *
     * The default account length is 7 digits.
     */
    private int securitiesAccountLength = 7;
    /**
     * 隱藏帳號 預設關閉
     *
     * 帳號隱藏全部
     */
    private boolean HIDEID = false;
    /**
     * 隱藏 個人資料的 身分證字號 生日 聯絡電話
     *
     * 是否隱藏身份證字號
     */
    private boolean HIDE_PERSONAL_ID = false;
    //密碼修改規則
    /**
     * 登入密碼必須為英數字串限制
     *
     * 啟動密碼字串長度限制
     *
     * 是否使用預設密碼規則
     */
    private boolean PW_KEY_LIMIT = true;
    /**
     * 登入密碼長度限制
     *
     * 啟動密碼不能全部為數字或全部為英文字母
     *
     * 是否使用自定義密碼長度規則
     */
    private boolean PW_LIMIT = false;
    /**
     * These defaults bound the login password at 6 through 10. They are read only through
     * getPW_LIMIT_MIN and getPW_LIMIT_MAX.
     *
     * The 6 and 10 bounds hold only until a restore. A bundle without these keys gives 0 for both.
     *
     * 密碼最小長度
     *
     * 自定義密碼長度規則,最小位數
     *
     * The password length bounds default to 6 to 10. CA_PW_LIMIT_MIN/MAX and
     * LOGIN_PW_LIMIT_MIN/MAX are separate pairs, each written in its own slot.
     */
    private int PW_LIMIT_MIN = 6;
    /**
     * 密碼最大長度
     *
     * 自定義密碼長度規則,最大位數
     */
    private int PW_LIMIT_MAX = 10;
    /**
     * 是否隱藏密碼規則按鈕
     */
    private boolean PW_RULE_BTN_GONE = false;
    /**
     * CA密碼長度限制
     *
     * 是否啟用CA密碼長度規則
     */
    private boolean CA_PW_LIMIT = false;
    /**
     * setCA_PW_LIMIT_MIN and setCA_PW_LIMIT_MAX store their values independently. Nothing here
     * keeps the minimum at or below the maximum. The defaults allow 6 through 10.
     *
     * Same as the login limits: 6 and 10 become 0 and 0 when the keys are absent. CA_PW_INPUT_TYPE
     * is 0 either way.
     *
     * CA密碼最小長度
     */
    private int CA_PW_LIMIT_MIN = 6;
    /**
     * CA密碼最大長度
     */
    private int CA_PW_LIMIT_MAX = 10;
    /**
     * CA密碼輸入規則
     */
    private int CA_PW_INPUT_TYPE = 0;
    /***
     * 判斷網路為台灣外網或是大陸SNS網路 判斷依據CA
     */
    /**
     * 是否啟用CA擴充功能
     */
    private boolean isCAEX = false;
    /**
     * 是否使用新證券憑證
     */
    private boolean isNEWCG = false;
    /**
     * Starts as "F". setCATYPE and setCaType both write it and getCatype reads it. It is a
     * separate value from CaTypeForOrder, which the certificate getters return. A bundle without
     * the "CATYPE" key sets it to null.
     */
    private String CATYPE = "F";
    /**
     * 註記是否安裝CA
     */
    private boolean isOPENCA = false;
    /**
     * 回測時間
     * 0 = 直接回來登入頁面
     * 1 = 回來首頁的 昨日成交
     * 2 = 回來首頁的 海外 下單頁
     *
     * 更新下次更頭片時間
     */
    private String FTIME = "";
    /**
     * CA有設密碼，預設 true
     * 若是 false 後面會幫 FCA 解密碼
     *
     * 是否使用CAPW(預設為true)
     */
    private boolean CAPW = true;  // CA判斷是否有密碼
    /**
     * 是否使用 CA GENKEY
     *
     * 是否啟用各家憑證專用
     */
    private boolean TWCA_GENKEY = false;
    /**
     * 是否啟用新CA 註冊
     */
    private boolean TWCA_REG = false;
    // 註記是否為 單用戶 + 群組 的設定
    /**
     * CA 為單證
     *
     * 是否啟用單客戶單分行簽章功能
     */
    private boolean TWCA_SINGLE = false;
    /**
     * 將他牌的多戶資料導入 本牌資料庫
     */
    private boolean ESUN_MAM = false;
    /**
     * CA即將到期 是否提示用戶更換CA
     *
     * 是否啟用新版的CA啟用推播功能
     */
    private boolean CA_ACTIVE_MSG = true;
    /**
     * hasOrderSettings, isOrderBoxEnabled and isQuickOrderEnabled all return this one flag, so
     * they can never disagree. setORDER_SETUP_FLAG is its setter, and a bundle without the key
     * turns it off.
     */
    private boolean ORDER_SETUP_FLAG = false; //  false :關閉, true :開啟
    /**
     * APSOURCE + APID + APACCOUNT  ap 模式用
     */
    private String APSOURCE = "";
    /**
     * getAPID and getApid return the same value, and setAPID is the setter. It starts as "" but
     * becomes null after restoreFromBundle when "APID" is absent, so code that concatenates it
     * would then see the text "null".
     */
    private String APID = "";
    /**
     * ACTIVE_MSG_ORDER, ACTIVE_MSG_DEAL, LOGIN_CHECKCA, Account_TradeMenu and Future_Short start
     * true, and CA_KEY_SIZE starts at 1024. A restore whose bundle lacks their keys turns the
     * flags false and the key size 0.
     *
     * 投資規劃電子下單是否需要  ex: 先選有帳號的券商都能下單 不需要順序由上而下 否則1下單  2以上不給下單等第一個審核通過
     */
    private boolean AC_SEQUENCE = false;
    /**
     * 委託狀態訊息是否顯示
     */
    private boolean  ACTIVE_MSG_ORDER = true ;//第一次開啟  true 勾選
    /**
     * This default of 1024 holds until setCA_KEY_SIZE replaces it. The setter accepts any int
     * without checking it.
     *
     * 新CA 金鑰長度
     *
     * The default key size is 1024. It goes into the parcel as a plain int.
     *
     * Written and read as a plain int with no range check here. A parcel can carry any int value.
     */
    private int CA_KEY_SIZE = 1024;
    /**
     * 是否顯示交易功能選單s
     */
    private boolean Account_TradeMenu = true;
    /**
     * 生成GENKEY 儲存密碼要輸入密碼
     *
     * 新CA是否 使用登入密碼產生金鑰
     */
    private boolean TWCA_GENKEY_LOGINPW = false;
    /**
     * 登入密碼輸入生日
     *
     * 新CA是否 使用登入密碼.生日產生金鑰
     */
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;//自然人憑證是否需要登入密碼及生日
    /**
     * Starts true and, among the accessors here, has only a setter. The parcel, the bundle and the
     * JSON pass all carry it. A bundle lacking "STOCK_HIDE_INPUT" turns it false.
     */
    private boolean STOCK_HIDE_INPUT = true;
    /**
     * Null until setORDER_STOP_MARKETTYPE or a restore supplies an array. getOrderStopMarkettype
     * hands out the stored array itself, so a caller writing into its elements changes the setting
     * held here.
     */
    private String[] ORDER_STOP_MARKETTYPE = null;
    /**
     * 登入密碼相關設定
     *
     * Defaults to "" and is written under "PW_RULE".
     */
    private String PW_RULE = "";
    private boolean CA_BIRTHDAY = false;
    /**
     * setCA_GENKEY_INPUT_MODE accepts any int. The value travels as a raw int in the parcel and
     * under "CA_GENKEY_INPUT_MODE" in the bundle. A missing key gives 0, which is the same as the
     * initializer.
     */
    private int CA_GENKEY_INPUT_MODE = 0;
    private boolean isEOUseTPWD = false;
    private boolean isOldCA = false;
    private boolean ShowDayTradeInConfirm = false;
    private boolean isFIRST_SELL = false;
    private boolean isFIRST_BUY = false;
    /**
     * Read through isForceFirstSellFlag and written by setisForceFirstSellFlag. It is independent
     * of isFIRST_SELL, so setting one does not touch the other.
     */
    private boolean isFORCE_FIRST_SELL_FLAG = false;
    /**
     * SHOW_FIRST_SELL_ALERT and SHOW_FIRST_BUY_ALERT both start true. restoreFromBundle reads each
     * with no fallback, so a bundle missing either key switches that alert flag off.
     */
    private boolean SHOW_FIRST_SELL_ALERT = true;
    private boolean SHOW_FIRST_BUY_ALERT = true;
    private boolean isNEWCGNoGK = false;
    private boolean isGO_SAVE_TEMP = false;
    private boolean isCHTCA = false;
    /**
     * Raised to true as a side effect of setisNEWCG(true), setCHTCA(true) and setTWCAGenKey(true).
     * None of those setters ever lowers it, so only a restore or a direct assignment to this
     * public field clears it. Example: setisNEWCG(true) followed by setisNEWCG(false) ends with
     * isNEWCG false and isGenkeyMode still true.
     */
    public boolean isGenkeyMode = false;
    public String CTY_ELECBILL_URL = "";
    /**
     * Hashtable rejects null keys and null values. Looking up a null account throws
     * NullPointerException instead of returning null.
     *
     * Keyed by the Key passed to saveAccountDate. Hashtable methods are synchronized.
     */
    private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<>();
    private boolean isAccountSaveDatePeriod = false;
    /**
     * isOrderVoice and isVoiceOrderEnabled both return this flag, and setOrderVoice writes it. It
     * starts true, but a bundle without "ORDER_VOICE" makes it false.
     */
    private boolean ORDER_VOICE = true;
    private boolean STOCK_ORDER_BUTTONS = false;
    /**
     * isACTIVE_POP_MSG and isActivePopMsg return the same flag, and setActivePopMsg writes it. A
     * bundle lacking the key turns it false, the same as its initializer.
     */
    private boolean ACTIVE_POP_MSG = false;
    /**
     * setActivePopMsgDuration stores any int without a check. restoreFromBundle reads this value
     * with no fallback, so the 2500 default becomes 0 when "ACTIVE_POP_MSG_DURATION" is missing.
     */
    private int ACTIVE_POP_MSG_DURATION = 2500;
    /**
     * This is the last value in both the parcel write sequence and the parcel read sequence.
     * restoreFromBundle passes the current value as its fallback, so a bundle without
     * "openAutoLogout" leaves it unchanged.
     */
    private boolean openAutoLogout = false;
    /**
     * Returned by both hasOldSellRule and hasSellStockForRepayment, so those two answers cannot
     * differ. setHasSellStockForRepayment is the only setter.
     */
    private boolean hasSellStockForRepayment = false;
    /**
     * needShowAlertText and needShowPriceText both start true, and restoreFromBundle falls back to
     * true for both. Unlike most flags here, they therefore keep their default when a bundle lacks
     * their keys.
     */
    private boolean needShowAlertText = true;
    private boolean needShowPriceText = true;
    private boolean isNewActiveMessage = false;
    private boolean isUseCustomFonts = false;
    private boolean showConfirmViewSwitch = false;
    private boolean newAccountPopupWindow = true;//帳號彈出跑馬燈是否為新款(預設為新款)
    /**
     * restoreFromBundle passes 5000 and 8000 as fallbacks, which match these initializers. A
     * bundle without the two keys therefore keeps the same values that getHalfTransparentTime and
     * getHalfTransparentTimeDeal return on a fresh object.
     */
    private int HALF_TRANSPARENT_TIME = 5000;
    private int HALF_TRANSPARENT_TIME_DEAL = 8000;
    private boolean STOCK_FO_FUTURE_ORDER_BUTTONS = false;
    private boolean STOCK_FO_OPTION_ORDER_BUTTONS = false;
    private boolean STOCK_GO_ORDER_BUTTONS = false;
    private boolean isFoOpenSmartorder = false;
    private boolean showWarningDO = false;
    /**
     * A String, not an int. getFBS_LoginMode, getFbsLoginMode and getDefaultThemeMode all return
     * it, and setFBSLoginMode stores any text. Neither writeToParcel nor toBundle includes it, so
     * only the reflection JSON pass saves and reloads it.
     */
    private String FBS_LoginMode = "0";
    private boolean enableCustomDisplayAccName = false;
    /**
     * Returned by getOrderCountDownTime and getConfirmDelay. setOrderCountDownTime takes any int,
     * and restoreFromBundle falls back to 0, the same as the initializer.
     */
    private int orderCountDownTime = 0;
    private boolean useNativeDeductionSetting = false;
    /**
     * isUseRealStrade and isConditionOrderEnabled both return this flag. restoreFromBundle keeps
     * the current value when "useRealStrade" is missing.
     */
    private boolean useRealStrade = false;
    // 成賣單錄音
    private boolean dealVideo;
    // 成賣單震動
    private boolean dealVibrate;
    /**
     * getSecuritiesName and getTPBrokerName return the same value. It is null until
     * setSecuritiesName or a restore sets it.
     */
    private String securitiesName;
    private String[] ORDER_SETUP_ENABLE;
    private String[] ORDER_SETUP_PARAM;
    /**
     * Holds a copy made only by setORDER_SETUP_PARAM. The bundle stores it under
     * "Immutable_ORDER_SETUP_PARAM" with a capital I, and the parcel gives it its own slot. After
     * a restore it is therefore whatever was saved, not a fresh copy of ORDER_SETUP_PARAM, and the
     * two arrays can differ exactly as they did at save time.
     */
    private String[] immutable_ORDER_SETUP_PARAM;
    private String[] HIDE_ACC_QUERY;
    /**
     * A two-dimensional array. The reflection pass in loadFromJson has no case for this type, so
     * that method fills it from the nested bundle key "securitiesBranchCity" instead.
     */
    private String[][] securitiesBranchCity;
    /**
     * Has no initializer. putSecuritiesBranchInfo creates the table on first use, while restores
     * assign whole tables. In loadFromJson the nested bundle value is assigned after the
     * reflection pass, so the bundle value is the one that remains.
     */
    public Hashtable<String, String[][]> securitiesBranchInfo;
    private boolean hasOverseasAccounts;
    /**
     * getPhoneIp and getAccountKey both return this value, and setPhoneIP writes it.
     */
    private String phoneIP;
    /**
     * Chooses between pass-through and XorCipher in both encryptXor and decryptXor. It is public
     * and is saved by the parcel, the bundle and the JSON pass, so restoring any one of them can
     * change how text is treated from then on.
     */
    public boolean isXOREncrypt;
    public String CTY_EditProfileUrl;
    /**
     * setUrlcallappCode and setCallAppCode both write this field. getUrlCallAppCode,
     * getCallAppCode and getCallAppData all read it.
     */
    private String urlcallappCode;
    /**
     * Read by both getUrlCallAppParam and getCallAppParam, and written by setUrlcallappParam.
     */
    private String urlcallappPARAM;
    /**
     * setForwardFuncId and setPendingPage both write this field. restoreFromBundle sets it to null
     * when "forwardFuncId" is missing.
     */
    private String forwardFuncId;
    private boolean hideBirthday;
    private boolean sendCostExplanationLog;
    private boolean noIntoMenu;
    private boolean OTPBirthdayVerification;
    /**
     * Starts null. setNewsIp writes it and getNewsIp reads it. restoreFromBundle falls back to ""
     * rather than null when "newsIp" is absent.
     */
    private String newsIp;
    /*帳號間選擇用*/
    /**
     * Shared by every ACCInfo instance and by all threads; Hashtable locks each single call, but a
     * read-then-write sequence is not atomic. toBundle copies the current contents under
     * "ACCOUNTS_SAVE_SELECT", so a bundle shows the global selection at the moment it was built.
     *
     * Static, so every instance shares it, and saveState writes it under ACCOUNTS_SAVE_SELECT as
     * well as into the JSON.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
    /*轉換舊的帳號間選擇用*/
    //全域紀錄选择账号
    /**
     * Static and shared like accountsSaveSelect; saved under ACCOUNTS_SAVE_SELECT_OLD.
     *
     * Unlike the other three static maps, this one holds Integer values. Its parcel slot must be
     * read back as Integer, not String.
     *
     * Values are Integer, unlike the String-valued maps above. The parcel constructor reads this
     * one with Integer.class, so the writer must store Integer values.
     */
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();
    /**
     * 是否要檢查用戶身份是否使用CA認證
     *
     * 需要檢查CA
     *
     * Every instance field declared below is overwritten by the parcel constructor. These initial
     * values therefore hold only for objects built some other way.
     */
    private boolean NeedChackCA = true; //預設需要CA
    /**
     * Starts true, but restoreFromBundle reads it with no default, so a bundle lacking the key
     * leaves it false.
     *
     * 程式是否申請完成
     */
    private boolean PassMothed = true;
    /** 強制 登入類型 改變 */
    private boolean enforceLoginType = false;
    /** 選單是否顯示返回功能 */
    private boolean menuBackButton = false;
    /**
     * 登入方式
     *
     * Starts at -1 and stays there unless a setter or the JSON key "loginMode" supplies a value.
     *
     * loginMode = 0 登入交易模式，一進入就登入，並顯示交易功能列
     * loginMode = 1 上班族，一進入先顯示股票功能列，需要才登出
     *
     * Starts at -1, the only negative default among the int settings here. toBundle writes it as is
     * under "loginMode".
     *
     * -1 is the default before any mode is set. It is written with writeInt, so it survives a
     * parcel round trip unchanged.
     */
    private int loginMode = -1;
    /**
     * 是否可以下載憑證
     */
    private boolean canGetCA = true;
    /**
     * 國內CA
     *
     * 是否使用TWCA（預設false）
     */
    private	boolean TWCA = false;	//是否使用TWCA
    /**
     * 登入時的輸入面是否為下單輸入畫面
     *
     * 第一次進入點選交易功能是否直接進入下單畫面
     */
    private boolean intoInputOrderMode = false;			//自動登入後，可否直接進下單功能
    /**
     * 登入時是否要帶入多戶下單
     *
     * 是否多帳戶管理
     */
    private boolean multiAccountManage = false;			//是否支援多帳號
    // 智能單狀態 default:開
    /**
     * 委託成功提示訊息提醒
     *
     * 是否顯示交易功能
     *
     * 使否需要買賣委託書訊息即時通
     */
    private boolean orderTurnStatus = true;
    // 期貨下單
    private String VAR = "";
    private String VARCOMM = "";
    /**
     * DM8000多功能下單委託書htm字串，格式XML
     */
    private String HTML = "";
    /**
     * "0" holds only until a restore. A missing "BSMODE" key makes it null.
     *
     * 多功能下單委託改退ＣＧＩ模式，0是商品承銷 1是新股認購
     */
    private String BSMODE = "0";
    /**
     * isSMFLAG, isSmFlag and isQuerySmEnabled return this flag, and isMarginQueryDisabled returns
     * its negation. setSmflag and setMarginEnabled both write it.
     */
    private boolean SMFLAG = false;
    /**
     * 是否啟用成本價功能
     *
     * 是否啟用成本(損益)試算
     */
    private boolean CostPrice = false;
    /**
     * 多戶中繼代號參數
     *
     * 是否為多家公司帳號
     */
    private boolean MULTI_SECURITIES = false;
    /**
     * 登入回傳訊息，是否為單營業員    N1("Y")單代號(啟用), N1(null)多代號(關閉)
     *
     * 是否隱藏證券商代號
     */
    private boolean securitySingle = true;
    /**
     * 登入成功後 要顯示的 我的畫面代號
     */
    private int LASTMYVIEW = 0;
    /**
     * 登入回傳訊息 我的畫面有無指數期
     *
     * Kept as the string "N" by default, not a boolean, and written with putString. A reader must
     * compare strings.
     *
     * This is a string flag that defaults to "N", as does W9905.
     */
    private String W9904 = "N";
    /**
     * 登入回傳訊息 我的畫面有無直發新聞
     */
    private String W9905 = "N";
    /**
     * 海期輸單是否為估算模式
     */
    private boolean EMORDER_ESTIMATE = false;
    /**
     * 擁有海期權限
     *
     * 緊急下單
     */
    private boolean EMSTATE = false;
    //是否顯示權證
    /**
     * 選擇權功能特別開關
     */
    private boolean SEC_OPTION = false;
    /**
     * 期貨單停損
     */
    private boolean FO_STOP = false;
    /**
     * 隱藏帳號參數 後X碼做隱藏
     *
     * 帳號隱藏後的顯示個數
     *
     * Public and mutable from anywhere. It is still restored from the parcel as a plain int, right
     * after HIDEID.
     */
    public int HIDEID_COUNT = 4;
    /**
     * 完全隱藏帳號
     *
     * 帳號隱藏下方其它帳戶配置
     */
    public boolean HIDEID_REMOVE_ALL = false;
    /**
     * PW_KEY_LIMIT 開啟情況下 如要關閉此功能 直接將此值 true
     *
     * 是否沿用舊密碼長度檢控
     *
     * 是否不使用新密碼規則
     */
    private boolean PW_KEY_UNLIMIT_OLD = false;
    //安控功能表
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
    /**
     * 他牌設定 多戶下單功能
     *
     * 期權多帳號切換圖示
     *
     * 是否啟用多証券商帳號管理
     */
    private boolean multiAccountManage_CAP = false;
    /**
     * 申購戶登入後 判斷是否要帶入帳號管理
     */
    private boolean isAccountManage = true; // 是否有帳號管理的功能
    /**
     * getTWGETCA reads it and setTWGetCA writes it. A bundle without "TWGETCA" turns the true
     * default off.
     */
    private boolean TWGETCA = true;
    /**
     * 登入選單 下單，委託，產專 (我的)
     *
     * 多空單買賣當沖模式 0.不啟動    1.啟動    2.預設為多  3.預設為空
     */
    private String MC_Defalut = "01";
    /**
     * 判斷連線模式 是否走代理
     * 0:伺服器 1:代理1 2:代理2
     *
     * 下單模式:1.期交所模式  2.一站式模式
     *
     * Public and read with readInt, so the writer must use writeInt. A boxed write would shift
     * every later read.
     */
    public int AC_Mode = 2;
    // 接口傳送加密
    /**
     * 預設為 false
     * 登入E卡時，密碼 md5 加密
     *
     * 密碼加密
     *
     * 下單密碼MD5 加密
     */
    private boolean PWDMD5 = false;//密碼加密
    /**
     * 期貨下單時須通過密碼驗證才能進入下單頁
     *
     * 期貨商品選單檔名設定
     */
    private boolean FO_POPULAR = false;
    /**
     * 下單功能回測比對字串
     */
    private String ORDER_STYLE = "";
    /**  執行了某個動作，需要回復之功能項目代號 */
    /**
     * 下單後回測 所有功能ID比對
     *
     *  證券查詢選單re_query功能id
     */
    private String RE_QUERY_FUNC = "";
    /**
     * 期貨選擇權的國內行情 功能是否具備觸價下單功能
     *
     * 期貨帳號是否使用touch模式完成下單作業分別為期貨與選
     */
    private boolean FO_ORDER_TOUCH = false;//期權觸碰變色
    /** 是否有收到7005不要回應的登入結果 */
    /**
     * 登入後取得w7005.
     *
     * The on/off flag and Login_7005_Mode (0 to 2 per its comment) are stored apart, under
     * "Login_7005" and "Login_7005_Mode". A reader restores both independently.
     */
    private boolean Login_7005 = false;//登入更改密碼7005
    // 0.禁止改密碼，也禁止作設定 = 0
    // 1.密碼過期：可改密碼，可設定 = 1
    // 2.其他：可改密碼，可設定 = 2
    /**
     * 0.不啟用 1.要群發期貨  2.要群發選擇權
     */
    public int Login_7005_Mode = 0;//login 7005 畫面
    /**
     * 是否電子下單啟用推播
     */
    private boolean EO_PUSH = false;//期權更新推播
    /**
     * Y,N
     * Y:是普收 不準備自選的，直接顯示
     * N:是進階 要準備自選清單的，不能直接顯示
     *
     * 是否使用自定義自選股
     */
    private boolean CustomList_Show = false;//自選報價頁籤顯示
    /* 是否包含選擇權短線的功能 */
    //*	期貨帳號顯示是否顯示簡稱
    private boolean Option_Short = false;//境外選擇權做空
    //判斷登入時輸入 身分證字號 or 統編 專用
    //*	證券帳號顯示是否加個人資訊-YYY(BID)
    /**
     * 密碼採數字鍵盤
     */
    private boolean PNUM = false;
    // 部分舊式簽章 需加入空白 避免 簽章失敗
    private boolean SIGNSPACE = true;//電子簽章是否空白串接
    // 國內行情 & 海外行情  keyInBID & keyInAC
    /**
     * Defaults to null, unlike most string settings here. Bundle accepts a null value, so getString
     * on "keyInBID" or "keyInAC" returns null after a round trip.
     *
     * Null is a valid value here. writeString writes a null marker, and the reader gets null back
     * rather than an empty string.
     *
     * Null until set. readString hands back null when null was written, so readers must handle
     * null after a restore too.
     */
    private String keyInBID = null;
    /**
     * setKeyInAC and setLoginUid both write keyInAC, and getKeyInAc reads it. keyInBID pairs with
     * setKeyInBID, setLoginBid and getKeyInBid in the same way.
     */
    private String keyInAC = null;
    /**
     * 是否為簽名檔方式
     *
     * 是否進行簽章 ((是否進行簽章機制))
     */
    private boolean SIGNFLAG = false;
    /**
     * 登入範圍
     *
     * MAM 為單證
     *
     * 是否啟用單客戶單號管理功能
     */
    private boolean MAM_SINGLE = false;
    /**
     * 是否記憶密碼
     */
    private boolean SAVEPW = false; //是否紀錄密碼
    /**
     * 成交後不清除輸入項目
     */
    private boolean KEEP_ORDER = true; //是否保留上次下單資料
    //語音下單功能顯示的清單
    /**
     * 語音下單 名稱與電話
     *
     * 緊急下單申請的分公司和電話清單
     *
     * These arrays start as null. writeStringArray records a null array with a -1 length, so the
     * reader must accept null.
     *
     * These arrays may stay null. createStringArray returns null when a null array was written, so
     * a restore does not turn them into empty arrays.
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
    /**
     * setUrlOrderType and setURLOrderType write the same field, and getUrlOrderType returns it.
     */
    private String URL_ORDER_TYPE = "";//證券服務設定URL
    /**
     * Written by setOrderSetupStatus. restoreFromBundle sets it to null when "ORDER_SETUP_STATUS"
     * is missing.
     */
    private String ORDER_SETUP_STATUS = "";	//是否完成申請
    /**
     * Compared as a string, "0" or "1". A restore without the key makes it null, which matches
     * neither.
     *
     * A string "0" by default, not an int, so it is written with putString under
     * "ORDER_SETUP_MODE".
     */
    private String ORDER_SETUP_MODE = "0"; // 0 = 一般交易 1: 視訊交易
    /**
     * Carried together with APSOURCE and APID in consecutive parcel slots, and under "APACCOUNT"
     * in the bundle.
     */
    private String APACCOUNT = "";
    /**
     * 成交狀態訊息是否顯示
     */
    private boolean  ACTIVE_MSG_DEAL = true ;//第一次開啟  true 勾選
    private boolean  WLS_INFO = false;// 投資規劃試算公式不顯示第三產業
    private boolean SO_ORDER_FIVE_BS = false;
    private boolean FO_ORDER_FIVE_BS = false;
    /**
     * 登入後是否要檢核CA
     */
    private boolean LOGIN_CHECKCA = true;
    /**
     * 期貨當沖是否可以直接放空
     */
    private boolean Future_Short = true;
    /**
     * 新CA是否需要交易密碼
     * */
    private boolean TWCA_SN_TRANS = false;
    /**
     * LBS 的URL
     */
    private String NEARBASE_URL = "";
    /**
     * 是否開啟台股可用的變線圖功能
     */
    private boolean NEW_TECH_DIAGRAM = false;
    /**
     * 查詢交易結果保存查詢條件
     */
    private String[] ACC_QUERY_SAVE = null;
    /**
     * The shared object. getInstance creates it on the first call, and CREATOR replaces it on
     * every unparcel. loadFromJson and saveState use it as the target for instance fields, so
     * those two methods act on the object held here rather than on this.
     */
    private static ACCInfo instance;
    /**
     * Starts at 0, which isSpecialLoginType reports as not special. setLoginType stores any int,
     * and the parcel and bundle both carry it as a plain int.
     */
    private int loginType;
    private String clientIP;
    /**
     * Written by setActive. It has a parcel slot but no key in toBundle or restoreFromBundle, so a
     * bundle round trip leaves it as it was.
     */
    private boolean ACTIVE = true;
    private boolean BTN_CADEL_STATE = false;
    private String LOGIN_TRY_URL = "";
    private boolean LOGIN_TRY_SHOW = false;
    /**
     * isShowDayTradeMsg and isDayTradeHintEnabled both return this flag, and setShowDayTradeMsg
     * writes it.
     */
    private boolean isShowDayTradeMsg = false;
    /**
     * Starts true. Like ACTIVE, it has a parcel slot but is absent from toBundle and
     * restoreFromBundle, so a bundle restore does not change it.
     */
    private boolean isShowMsgBySymbol = true;
    /**
     * 當沖訊息
     */
    private String DayTradeMsgInConfirm = "";
    private boolean PRSInfo = false;
    /**
     * Text returned by getDayTradeFirstSellPic and getBuySellIconName. setDayTradeFirstSellPic
     * stores any string. A bundle without "DayTradeFirstSellPic" sets it to null.
     */
    private String DayTradeFirstSellPic = "bsinst";
    /**
     * Returned by getDayTradePic and getBuyIconName and set by setDayTradePic. It is null after a
     * bundle restore that lacks the key.
     */
    private String DayTradePic = "binst";
    private boolean DAY_TRADE_ANOTHER_TEXT = false; //不顯示現股或當沖字樣
    private boolean loginOpenAPP = false; //看是否登入後直接開啟App
    private boolean isTW_GENKEY_ACCOUNT_HIDE = false;//（GenKey隱藏帳號欄位）
    private boolean checkOverseasConnectionWithAccount = true;
    public boolean isVoteDebug = false;
    public boolean isVoteWeb = true;
    /**
     * Keyed by the BID passed to getAuctionCode, and putMapAuctionCode adds entries. Every restore
     * path assigns a whole new table, which drops any entries added before the restore.
     */
    private Hashtable<String, String> MapAuctionCode = new Hashtable<>();
    public boolean openOddLotTrading = false;// false:零股交易不開啟，反之true 則開啟
    /**
     * Returned by getTimeInterval and getCountdownStep. restoreFromBundle falls back to 500, the
     * same as this initializer.
     */
    private int timeInterval = 500; // 非同步查詢的時間間隔(單位:毫秒)
    // 開啟有價證券借券
    private boolean openBorrowSecurities = false;
    /**
     * openBorrowSecurities, openNativeSmart, useNativeDeductionSetting and useRealStrade are
     * restored with their current values as fallbacks. A bundle that lacks their keys therefore
     * leaves them alone.
     */
    private boolean openNativeSmart = false;
    /**
     * Starts true, and isOpenOverlayDetection and isOverlayCheckEnabled both return it. It
     * occupies the next-to-last slot in the parcel.
     */
    private boolean openOverlayDetection = true;
    /**
     * 期權交易api路由
     */
    private String[] URL_ORDER_DATA;
    private String[] ACCOUNT_AUTO_REQUERY;
    /**
     * 是否捨棄超過最大帳號
     */
    private boolean DELETE_OVER_MAX_ACCOUNTS;
    /**
     * Keyed by BID in getBranch. It has no initializer, so getBranch throws NullPointerException
     * until setBranch, a restore or loadFromJson has assigned a table.
     */
    private Hashtable<String, String[][]> branch;
    /**
     * These account tables are static, so every ACCInfo shares them. loadFromJson writes static
     * fields with a null target.
     *
     * These static maps are shared by every instance, yet writeToParcel copies them into each
     * parcel. Restoring one parcel therefore carries state that belongs to all instances.
     * Hashtable rejects null keys and values.
     *
     * These two maps are shared by every instance and are not part of serialized instance state.
     *
     * Static Hashtables are shared by all instances and are synchronized per call. Hashtable
     * throws NullPointerException on a null key or value, so callers must never put null.
     */
    public static Hashtable<String, String> accountNameMap = new Hashtable<String, String>();
    public static Hashtable<String, String> accountCodeMap = new Hashtable<String, String>();
    /**
     * getSingleBID, getBranchId and getTPBranchNo all return singleBID, and setSingleBID writes
     * it. singleAC pairs with setSingleAC and getSingleAC.
     */
    private String singleBID;
    private String singleAC;
    /**
     * 區域代碼
     */
    private Hashtable<String, String> areaList;
    /**
     * getCaTypeForOrder, getCertificateType and getSignAccountId all return this one value. It is
     * a separate value from CATYPE.
     */
    private String CaTypeForOrder;
    /**
     * These start as empty arrays rather than null, so getMarginTypeEnable and getMarginTypeParam
     * return a zero-length array on a fresh object. A bundle lacking the keys replaces them with
     * null.
     */
    private String[] MARGIN_TYPE_ENABLE = new String []{};
    private String[] MARGIN_TYPE_PARAM = new String []{};
    /**
     * dontConnectList 已先行連線過的分公司、aplIDs、ip、port等資訊。
     */
    public String[] dontConnectList;
    /**
     * Starts null, while otpAuthNotes2Text starts as "". restoreFromBundle falls back to "" for
     * both.
     */
    private String otpAuthNotesText;
    /**
     * Returned by getChangePassWordState and getChangePasswordAlert, and written by
     * setChangePassWordState.
     */
    private String changePassWordState;
    /**
     * Written twice into each parcel and read back twice at the matching positions, so the second
     * read overwrites the first with the same value. Removing one of the writes means removing its
     * matching read as well, or every later slot shifts.
     */
    private boolean isEmulator;
    /***
     * 機器識別碼
     */
    private String TPUniqueID;
    /**
     * 行情版憑證資訊
     */
    private String simpleSN;
    /**
     * -1 on a fresh object. setDefaultAutoLogoutIndex stores any int. A bundle without
     * "DEFAULT_AUTO_LOGOUT_INDEX" gives 0, not -1.
     */
    private int DEFAULT_AUTO_LOGOUT_INDEX = -1;
    /**
     * Set by setIntoBGTime and read by getIntoBgTime. The parcel writes it as a raw long and the
     * bundle uses putLong, with 0 for a missing key.
     */
    private long intoBGTime = 0;
    /**
     * 是否進入背景
     */
    private boolean intoBG = false;
    private boolean show_withdraw_MSG = false;
    /**
     * Null until setFOIDTRAN or a restore assigns a table. Each save path writes it under the key
     * "FOIDTRAN".
     */
    private Hashtable<String, String> FOIDTRAN = null;
    public boolean BIOMETRIC = false;
    /**
     * 是否從舊憑證檔移到新檔名檔
     */
    private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false;
    // 是否登入時為傳統(單一)ID與多活ID的狀態
    private boolean multiAccountLoginProcess = false;
    private boolean LOGIN_COMBINE_ACCOUNT_ID = false;
    // 智能單錄音
    private boolean orderVideo;
    // 智能單震動
    private boolean orderVibrate;
    /**
     * Written by setFBSInfo and read by isExtraInfo. It is not in the parcel or the bundle; only
     * the reflection JSON pass carries it.
     */
    private boolean FBSInfo = false;
    /**
     * Saved under "ProductName" in the bundle. setProductName writes it and getProductName reads
     * it.
     */
    public String productName = "";
    /**
     * Set by setPreventFastClickInterval and read by getPreventFastClickInterval. It has a parcel
     * slot but no bundle key, so a bundle restore keeps either the 1000 default or the last value
     * set.
     */
    private int preventFastClickInterval = 1000;
    /**
     * Starts true, but restoreFromBundle falls back to false, so a bundle without "FBS_OpenOTP"
     * switches it off. isFbsOpenOtp, isOtpCheck, isOtpEnabled and isOpenOtpMode all return it, and
     * setFBSOpenOTP writes it.
     */
    private boolean FBS_OpenOTP = true;
    private boolean isLoginPwdExpired = false;
    private boolean enableOrderHint = false;
    private boolean loginIDSaveImeiAndModel = false;
    /**
     * Gate for isVIPConnect: while this is false, isVIPconnect is ignored and the answer is false.
     * setEnableVIP writes it.
     */
    private boolean enableVIP;
    private String FBS_robot_url;
    private boolean pwdCenterStatus;
    private boolean muitiFinger;
    /**
     * Starts null. restoreFromBundle passes the current value as its fallback, so a bundle without
     * the key leaves it unchanged.
     */
    private String W7005CHANGEPASSWORDSTATE;
    /** 是否使用指紋辨識**/
    public boolean FINGER_TOUCH = false;
    /** 	是否要顯示 root device警告訊息**/
    private boolean IS_SHOW_ALERT_ROOT_MSG = false;
    /** 	自動登出功能項目**/
    private String[] autoLogoutItem = null;
    /**
     * setRelogin writes it and isAutoReload reads it.
     */
    private boolean relogin;
    /**
     * Starts null, unlike u7003, which starts as "". restoreFromBundle falls back to "" for both,
     * and setW7003 writes this one.
     */
    private String w7003;
    private long[] autoLogoutTime = null;
    /**
     * getStockEoOrderButtons and isShowFunctionButtons both return this flag.
     */
    private boolean STOCK_EO_ORDER_BUTTONS = false;
    public boolean dontCheckCADate = false;
    private boolean isOpenWarning_US = false;
    /**
     * isSAVE_TWO_LOGIN_PASSWORD and isSaveTradePassword both return it, and
     * setSaveTwoLoginPassword writes it.
     */
    private boolean SAVE_TWO_LOGIN_PASSWORD = false;
    private boolean dontLimitAccountSearchEdit = false;
    /**
     * Public. It is carried by the parcel and the JSON pass but not by toBundle, so a bundle
     * restore leaves it as it was.
     */
    public boolean isMergeOverseasFutureAndOptionList = false;
    public boolean isUSE_W9907_SYNC = false;
    public boolean isUSE_W9907_AUTOSYNC = false;
    public boolean checkSubBrokerageAccount = false;
    /**
     * Static, so one value is shared by every ACCInfo in the process.
     */
    public static String sharedStringValue;
    // Fields used by the bundle, parcel and JSON code and the accessors of this class.
    private String TPProdID;
    /**
     * Returned by getTPAccountId. Both the parcel and the bundle carry it.
     */
    private String TPUniqueAccount;
    private String directoryName;
    private boolean openStockInfo;
    private boolean isTPHttpsProtocol;
    private String[] checkTelegram;
    private long[] beforeSendTime;
    private long checkTelegramTime;
    private String subscribeAccount;
    private String filename;
    private String headername;
    /**
     * getMenuCount counts its entries and gives 0 while this is null.
     */
    private String[] secFunCode;
    private String secHeaderName;
    private String[] TEMPDATA;
    private boolean BTN_CAUPLOAD_STATE;
    private boolean BTN_CADOWNLOAD_STATE;
    private String HNS_FC_URL;
    private String HNS_ECounter_URL;
    private int FSCA_GENKEY_MODE;
    private int FSCA_GENKEY_HASH;
    private boolean Use_New_FSCA_DB;
    /**
     * Starts at 0. getMultiAccountsMax and setMultiAccountsMax access it with no range check.
     */
    private int MULTI_ACCOUNTS_MAX;
    private boolean isCHTCANOGK;
    private String overseasFuturesName;
    private String accountOsfTabName;
    private boolean isV3Map;
    private boolean subscription_caaply;
    private boolean isTrimZero;
    /**
     * isPasswordMasked returns the opposite of this flag, so with the false default a fresh object
     * reports the password as masked.
     */
    private boolean isPwShow;
    public boolean isOrderPwShow;
    private boolean isORDER_PASSWORD_STATUS_CHANGE;
    private boolean isROC_CA_BIRTHDAY;
    private boolean isFSCAState;
    private boolean isLongTouchShowPw;
    private boolean use7003Name;
    public boolean isEstimateCost;
    private int MinCharge;
    private double charge;
    /**
     * Filled from JSON by the int[] case in loadFromJson when the array is non-empty. The parcel
     * uses writeIntArray and createIntArray for it.
     */
    private int[] estimateSetting;
    private boolean forceCleanGOFault;
    private int getNewsCount;
    private boolean isCGIgnoreBase64;
    private String CSKEY;
    private boolean showPersonalInfo;
    private boolean hideUnusePersonalList;
    private boolean isUpdateGenkeyBirthday;
    public boolean isFirst_ETF_limit;
    private boolean isMessageAddAccount;
    public boolean isTrail;
    public boolean isActiveBackNew;
    private int notTradedClickItemName;
    public boolean isShowCustomList;
    private int dateShowMode;
    private boolean isShowSOTradeLoanInfo;
    private int FSCA_UPLOAD_PassLengthLimit;
    public boolean isAccountsToPersonalInfo;
    public boolean LOGIN_PW_LIMIT;
    private int LOGIN_PW_LIMIT_MIN;
    public int LOGIN_PW_LIMIT_MAX;
    public boolean isW7006;
    public boolean FUNTINVEST_ENABLE;
    private boolean isPayExplain;
    private boolean is_ETF_Goup;
    private boolean SCREEN_ON;
    private boolean isShowMPMsg;
    public boolean isOnlyShowPersonalInfo;
    private boolean isCTY_Token;
    private String CTYTokenUrl;
    private String CTY_SignOnlineUrl;
    private String CTY_OrderServiceUrl;
    private int WearCustomListMode;
    private String ESUN_forgetMPUrl;
    private String ESUN_NewsUrl;
    private boolean isCloundnotdownAfterEditorAdd;
    private boolean isFromEditorAdd;
    private boolean use7005Name;
    private boolean SALE_TEL_ORDER;
    private String CHKCODE;
    public String ServerCHKCODE;
    private boolean MatchWithCHKCODE;
    private boolean disableTelOrder;
    private String[] mainIDWebChannel;
    private boolean FO_ORDER_TOUCH_FUTURES;
    private boolean FO_ORDER_TOUCH_OPTION;
    private boolean openStockMatching;
    private boolean isUsingAccountsV2;
    private String[] ipxMap;
    public boolean enableFakeAppValidate;
    private boolean hasGOTouch;
    private String otpAuthNotes2Text = "";
    private boolean openFlagView;
    private boolean isSHOW_Permission_Description;
    private boolean isScreenshotSetting;
    private String changePassWordMsg1;
    private String changePassWordMsg2;
    private boolean isVIPconnect;
    private boolean isSoOpenSmartorder;
    private String CAAPPLY_MSG = "";
    private boolean OffInternationalBtn;
    private String signDoubleAuth;
    private String PersonalInfoUpdate_URL;
    private String GoOnlineOpenAccount_URL;
    private String u7003 = "";
    private boolean secondLogin;
    private String basicInformationState = "";
    private boolean UPDthenFRC;
    private boolean hideMiddleName;
    private boolean OTPmaskPhoneNumberMediaUri;
    private boolean OTPmaskEmailMediaUri;
    private String[] customDisplayAccNameColors;
    private boolean highlightOrderStockOrderButtons;
    private boolean manualActivePopMsgDurationSystem;
    private String STOCKSPEEDORDER_WARN = "";
    private String FUTURESSPEEDORDER_WARN = "";
    private String OPTIONSPEEDORDER_WARN = "";
    private boolean HNS_OpenOTP = true;
    private String SO_QUICK_LAUNCH_BTN1 = "";
    private String SO_QUICK_LAUNCH_BTN2 = "";
    private String SO_QUICK_LAUNCH_BTN3 = "";
    private String FO_QUICK_LAUNCH_BTN1 = "";
    private String FO_QUICK_LAUNCH_BTN2 = "";
    private String FO_QUICK_LAUNCH_BTN3 = "";
    private boolean secureAccountNumber;
    /**
     * Created by the first addObserver call and walked by dispatchObservers. It belongs to neither
     * the parcel nor the bundle, so an object built from a parcel starts with no observers.
     */
    private ArrayList<AccountObserver> observers;
    private LoginObserver observer;
    private boolean BTN_CAPW_STATE;
    // Set by the login bridge while the user is inside the trading system.
    public boolean isInSystem;
    // Order and login options with no other home, off unless loadFromJson sets them by name.
    private boolean showLoadingAlways;
    private boolean bidRequired;
    private boolean largeListDialog;
    private boolean oddLotDefault;
    private boolean orderV4;
    private boolean showAccountsList;
    private boolean hideTradeDialog;
    private boolean showOrderResult;
    private boolean showSpecialMark;
    /**
     * Starts as "", so getSpecialMark returns text rather than null on a fresh object, whatever
     * showSpecialMark holds.
     */
    private String specialMark = "";
    private boolean priceSpinnerEnabled;

    /**
     * Private, so outside code obtains objects only through getInstance or CREATOR.
     */
    private ACCInfo() {
        // 每次建立時重設共用的對照表
        accountNameMap = new Hashtable<>();
        accountCodeMap = new Hashtable<>();
    }

    /**
     * Creates the singleton on first use. Because the method is static synchronized, it locks
     * ACCInfo.class, the same monitor createFromParcel holds. It therefore cannot hand out the
     * field while a parcel restore is replacing it, and two threads calling it first get the same
     * object.
     */
    public static synchronized ACCInfo getInstance() {
        if (instance == null) {
            instance = new ACCInfo();
        }
        return instance;
    }

    // The restored object becomes the shared instance, as the TickInfoUtil read from the same
    // parcel does.
    public static final Creator<ACCInfo> CREATOR = new Creator<ACCInfo>() {
        // Reads the parcel into a new object and stores it as the singleton while holding the
        // class lock, so both the read and the swap happen while getInstance is blocked.
        @Override
        public ACCInfo createFromParcel(Parcel source) {
            synchronized (ACCInfo.class) {
                instance = new ACCInfo(source);
                return instance;
            }
        }

        // Part of the Parcelable contract. Returns an array of the requested length filled with
        // nulls.
        @Override
        public ACCInfo[] newArray(int size) {
            return new ACCInfo[size];
        }
    };

    // Restores the account settings from a parcel, in the order they were written.
    private ACCInfo(Parcel parcel){
        // Runs the no-argument constructor first, which installs empty name and code maps. The two
        // map reads just below then replace them with the parcel's copies.
        this();
        // Each read consumes the next slot, so this sequence must match writeToParcel call for
        // call. Each read must sit at the same position and be the matching kind of call:
        // readString for writeString, readInt for writeInt, readValue for writeValue,
        // createStringArray for writeStringArray.
        TPProdID = parcel.readString();
        TPUniqueID = parcel.readString();
        simpleSN = parcel.readString();
        TPUniqueAccount = parcel.readString();
        // Both tables are static, so the values read here replace the name and code maps the whole
        // process sees.
        accountNameMap = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        accountCodeMap = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
        // boolean.class.getClassLoader() is null. That is enough here, because readValue decodes a
        // Boolean from its type tag without loading any class, and the cast then unboxes it. A
        // slot holding any other type would fail with ClassCastException.
        NeedChackCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        PassMothed = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        enforceLoginType = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        menuBackButton = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // loginType and loginMode are raw ints with no type tag, so both the write side and the
        // read side must use the int calls.
        loginType = parcel.readInt();
        loginMode = parcel.readInt();
        autoGetCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        canGetCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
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
        checkTelegram = parcel.createStringArray();
        // createLongArray returns null when a null beforeSendTime was written, so this field can
        // be null after a restore.
        beforeSendTime = parcel.createLongArray();
        // checkTelegramTime is a raw long slot. Reading it with readInt would misalign every read
        // after it.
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
        HIDEID_COUNT = parcel.readInt();
        HIDEID_REMOVE_ALL = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // First of two reads of HIDE_PERSONAL_ID. The writer emits the value twice as well, and
        // the later read further on sets the final value.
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
        // Both selection tables are static, so the parcel's copies replace the tables that every
        // instance shares.
        accountsSaveSelect = ParcelMapHelper.readHashtable(parcel, String.class, String.class);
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
        // Restored from its own slot, not recomputed from isNEWCG, isCHTCA or TWCA_GENKEY. Those
        // fields are assigned directly rather than through their setters, so no setter side effect
        // runs.
        isGenkeyMode = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isTrimZero = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isPwShow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isOrderPwShow = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isORDER_PASSWORD_STATUS_CHANGE = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isROC_CA_BIRTHDAY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isFSCAState = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isLongTouchShowPw = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Second read of HIDE_PERSONAL_ID. This value replaces the one read earlier.
        HIDE_PERSONAL_ID = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        use7003Name = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isEstimateCost = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // charge is a raw double read before the raw int MinCharge. Swapping the two reads, on
        // either side, would misalign every slot after them.
        charge = parcel.readDouble();
        MinCharge = parcel.readInt();
        // createIntArray returns null when a null estimateSetting was written.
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
        // Each of these three tables is replaced by a new table from the parcel, so any entries
        // the old tables held are gone.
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
        // The value read here, null included, replaces the static field for every instance.
        goSaveMarketType = parcel.readString();
        WearCustomListMode = parcel.readInt();
        ESUN_forgetMPUrl = parcel.readString();
        ESUN_NewsUrl = parcel.readString();
        isFIRST_BUY = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        SHOW_FIRST_BUY_ALERT = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACTIVE_POP_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        ACTIVE_POP_MSG_DURATION = parcel.readInt();
        IS_SHOW_ALERT_ROOT_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        DEFAULT_AUTO_LOGOUT_INDEX = parcel.readInt();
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
        intoBGTime = parcel.readLong();
        intoBG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        show_withdraw_MSG = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CaTypeForOrder = parcel.readString();
        mainIDWebChannel = parcel.createStringArray();
        // Reads the embedded TickInfoUtil object and makes it that class's singleton, so
        // unparceling an ACCInfo also restores the tick settings. The class loader lets
        // readParcelable locate TickInfoUtil's CREATOR. If the writer stored null, null is
        // installed.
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
        // Boolean.class.getClassLoader() is the bootstrap loader and returns null, so this read
        // behaves exactly like its neighbours.
        isOpenWarning_US = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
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
        OffInternationalBtn = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        signDoubleAuth = parcel.readString();
        PersonalInfoUpdate_URL = parcel.readString();
        GoOnlineOpenAccount_URL = parcel.readString();

        u7003 = parcel.readString();
        w7003 = parcel.readString();
        noIntoMenu = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        secondLogin = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FBS_OpenOTP = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        dontLimitAccountSearchEdit = (Boolean) parcel.readValue(boolean.class.getClassLoader());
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
        otpAuthNotesText = parcel.readString();
        otpAuthNotes2Text = parcel.readString();
        CAAPPLY_MSG = parcel.readString();
        SO_QUICK_LAUNCH_BTN1 = parcel.readString();
        SO_QUICK_LAUNCH_BTN2 = parcel.readString();
        SO_QUICK_LAUNCH_BTN3 = parcel.readString();
        FO_QUICK_LAUNCH_BTN1 = parcel.readString();
        FO_QUICK_LAUNCH_BTN2 = parcel.readString();
        FO_QUICK_LAUNCH_BTN3 = parcel.readString();
        isEmulator = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        secureAccountNumber = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        loginIDSaveImeiAndModel = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openBorrowSecurities = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        openNativeSmart = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        useNativeDeductionSetting = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        useRealStrade = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // A new field must be added at the end of this sequence and at the same position at the
        // end of the writer, or earlier fields shift.
        openOverlayDetection = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        // Last slot read.
        openAutoLogout = (Boolean) parcel.readValue(boolean.class.getClassLoader());
    }

    public String getUrlCallAppCode() {
        return urlcallappCode;
    }

    public boolean isShowConfirmViewSwitch() {
        return showConfirmViewSwitch;
    }

    public void setisCAEX(boolean value) {
        isCAEX = value;
    }

    /**
     * setFTIME, setFTime and setOtpFirstTime all write FTIME, which getFTIME reads.
     */
    public void setFTIME(String value) {
        this.FTIME = value;
    }

    /**
     * Turning isNEWCG on also raises isGenkeyMode. Turning it off leaves isGenkeyMode as it was.
     */
    public void setisNEWCG(boolean value) {
        isNEWCG = value;
        if (isNEWCG) isGenkeyMode = true;
    }

    public void setSTOCK_FO_FUTURE_ORDER_BUTTONS(boolean value) {
        STOCK_FO_FUTURE_ORDER_BUTTONS = value;
    }

    /**
     * When isXOREncrypt is false, source comes back unchanged, null included. When it is true,
     * source must not be null. Its bytes in the platform default charset go to XorCipher.decrypt
     * as the first argument, followed by null and 0, and the returned bytes are turned back into a
     * String with the same default charset.
     */
    public String decryptXor(String source) {
        if (isXOREncrypt) {
            byte[] decryptData = XorCipher.decrypt(source.getBytes(), null, 0);
            return new String(decryptData);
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
     * Mirrors decryptXor, except that the input bytes go in as XorCipher.encrypt's second
     * argument, with null as the first. Whether the two methods undo each other depends on
     * XorCipher.
     */
    public String encryptXor(String source) {
        if (isXOREncrypt) {
            byte[] encryptData = XorCipher.encrypt(null, source.getBytes(), 0);
            return new String(encryptData);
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
     * Returns false on every call; no field affects the answer.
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
     * Same flag as hasSellStockForRepayment, under a second name.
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
     * An instance getter over a static field, so every object returns the same value.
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
        // Hashtable.put replaces any earlier entry for key, and throws NullPointerException on a
        // null key or value.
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
        // ORDER_SETUP_PARAM shares the caller's array, so later writes the caller makes into it
        // show up here.
        ORDER_SETUP_PARAM = value;
        // value must not be null. Reading value.length throws NullPointerException, and by then
        // ORDER_SETUP_PARAM has already been set to null while the old copy is still in place.
        this.immutable_ORDER_SETUP_PARAM = new String[value.length];
        // The copy is made element by element, so immutable_ORDER_SETUP_PARAM keeps the values as
        // of this call. Example: for value {"A","B"}, a later value[0] = "X" changes
        // ORDER_SETUP_PARAM[0] to "X", while getImmutableORDER_SETUP_PARAM()[0] stays "A".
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

    /**
     * Same one-way rule as setisNEWCG: true raises isGenkeyMode, while false clears only isCHTCA.
     */
    public void setCHTCA(boolean value) {
        isCHTCA = value;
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
     * Returns null for any account that neither saveAccountDate nor a restore has stored.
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

    /**
     * Returns the context last stored by setActivity or applyTheme, or null until one of them has
     * run.
     */
    public Context getActivity() {
        return activity;
    }

    /**
     * Returns the stored copy itself, so a caller that writes into it changes what later calls
     * see.
     */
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
     * Calls onAccountEvent(flag) on each registered observer, on the caller's thread, in the order
     * addObserver added them. The for-each loop walks the live ArrayList, so an observer that
     * calls addObserver from inside onAccountEvent makes the loop throw
     * ConcurrentModificationException.
     */
    public void dispatchObservers(int flag) {
        // The list is created by the first addObserver; until then there is no one to tell.
        if (observers == null)
            return;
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

    /**
     * Adds an entry or replaces the existing one for the key. Hashtable rejects a null key or
     * value with NullPointerException.
     */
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

    /**
     * Appends without checking for duplicates, so an observer added twice hears each event twice.
     * A null observer is accepted here but makes dispatchObservers throw NullPointerException when
     * it reaches that entry. The list is a plain ArrayList with no locking.
     */
    public void addObserver(AccountObserver observer) {
        if (observers == null)
            observers = new ArrayList<>();
        observers.add(observer);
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

    /**
     * Keeps a single LoginObserver and replaces any earlier one. It is separate from the
     * AccountObserver list that dispatchObservers notifies.
     */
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
        // Copies the field into a local once, so all six comparisons test the same value. With the
        // default of 0 the answer is false; after setLoginType(9) it is true, and after
        // setLoginType(7) it is false.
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
     * Maps securitySingle to "Y" or "N", and getSecuritySingleCode returns the same string.
     * securitySingle starts true, so a fresh object answers "Y", while a bundle restore without
     * "securitySingle" makes it answer "N".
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

    /**
     * 從 Bundle 還原各項設定
     */
    public void restoreFromBundle(Bundle bundle) {
        // Every key is read unconditionally, and fields are assigned directly rather than through
        // setters. Plain getString, getBoolean, getInt, getLong and getDouble give null, false, 0,
        // 0 and 0.0 for a missing key. A bundle must therefore hold each key or that field loses
        // its initializer value; only the later reads that pass a fallback keep a chosen default.
        TPProdID = bundle.getString("TPProdID");
        TPUniqueID = bundle.getString("TPUniqueID");
        simpleSN = bundle.getString("simpleSN");
        TPUniqueAccount = bundle.getString("TPUniqueAccount");
        NeedChackCA = bundle.getBoolean("NeedChackCA");
        PassMothed = bundle.getBoolean("PassMothed");
        enforceLoginType = bundle.getBoolean("enforceLoginType");
        menuBackButton = bundle.getBoolean("menuBackButton");
        loginType = bundle.getInt("loginType");
        // Accepts any int here, unlike setLoginMode. A missing key gives 0, which is one of the
        // two values setLoginMode allows, not the -1 default.
        loginMode = bundle.getInt("loginMode");
        autoGetCA = bundle.getBoolean("autoGetCA");
        canGetCA = bundle.getBoolean("canGetCA");
        // Assigned from BundleUtils.getObject with no null check, unlike the two selection tables
        // further down.
        branch = BundleUtils.getObject(bundle, "branch");
        directoryName = bundle.getString("directoryName");
        TWCA = bundle.getBoolean("TWCA");
        intoInputOrderMode = bundle.getBoolean("intoInputOrderMode");
        multiAccountManage = bundle.getBoolean("multiAccountManage");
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
        securitySingle = bundle.getBoolean("securitySingle");
        LASTMYVIEW = bundle.getInt("LASTMYVIEW");
        // W9904 and W9905 start as "N" but become null when their keys are missing, so code
        // comparing them must allow for null.
        W9904 = bundle.getString("W9904");
        W9905 = bundle.getString("W9905");
        clientIP = bundle.getString("clientIP");
        EMSTATE = bundle.getBoolean("EMSTATE");
        EMORDER_ESTIMATE = bundle.getBoolean("EMORDER_ESTIMATE");
        SEC_OPTION = bundle.getBoolean("SEC_OPTION");
        FO_STOP = bundle.getBoolean("FO_STOP");
        // securitiesAccountLength and HIDEID_COUNT become 0 when their keys are absent, not 7 and
        // 4.
        securitiesAccountLength = bundle.getInt("securitiesAccountLength");
        HIDEID = bundle.getBoolean("HIDEID");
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
        // AC_Mode becomes 0 when its key is absent, not its initial 2.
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
        // The two shared selection tables are replaced only when the bundle holds them, so a
        // missing key keeps the current process-wide tables instead of clearing them. The tables
        // read further down are assigned whatever BundleUtils returns, with no such check.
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
        // Restored as saved. Since isNEWCG, isCHTCA and TWCA_GENKEY are assigned directly, none of
        // their setters re-derives this flag during the restore.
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
        // productName comes from "ProductName" with a capital P, the key toBundle writes. A key
        // named after the field itself would not be found.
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
        // areaList is stored under "AREA_CODE" here and in toBundle, and under the same key in the
        // nested bundle that saveState writes and loadFromJson reads.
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
        TWCA_GENKEY_LOGINPW_BIRTHDAY = bundle.getBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY");
        CTY_SignOnlineUrl = bundle.getString("CTY_SignOnlineUrl");
        CTY_EditProfileUrl = bundle.getString("CTY_EditProfileUrl");
        CTY_OrderServiceUrl = bundle.getString("CTY_OrderServiceUrl");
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
        // "CloundnotdownAfterEditorAdd" and "FromEditorAdd" drop the "is" prefix of their fields,
        // and toBundle writes the same short keys.
        isCloundnotdownAfterEditorAdd = bundle.getBoolean("CloundnotdownAfterEditorAdd");
        isFromEditorAdd = bundle.getBoolean("FromEditorAdd");
        SALE_TEL_ORDER = bundle.getBoolean("SALE_TEL_ORDER");
        FBS_robot_url = bundle.getString("FBS_robot_url");
        CHKCODE = bundle.getString("CHKCODE");
        ServerCHKCODE = bundle.getString("ServerCHKCODE");
        MatchWithCHKCODE = bundle.getBoolean("MatchWithCHKCODE");
        mainIDWebChannel = bundle.getStringArray("mainIDWebChannel");
        // From here on most reads pass a fallback, so a bundle missing these keys gives the stated
        // fallback rather than false, 0 or null. Where the fallback differs from the field's
        // initializer, the initializer does not survive a restore.
        checkSubBrokerageAccount = bundle.getBoolean("checkSubBrokerageAccount", false);
        disableTelOrder = bundle.getBoolean("disableTelOrder");
        intoBGTime = bundle.getLong("intoBGTime");
        intoBG = bundle.getBoolean("intoBG");
        show_withdraw_MSG = bundle.getBoolean("show_withdraw_MSG");
        CaTypeForOrder = bundle.getString("CaTypeForOrder");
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
        // Read from "HIDE_BIRTHDAY", the key toBundle uses, not from the field name.
        hideBirthday = bundle.getBoolean("HIDE_BIRTHDAY", false);
        showConfirmViewSwitch = bundle.getBoolean("showConfirmViewSwitch", false);
        openStockMatching = bundle.getBoolean("openStockMatching", false);
        isUsingAccountsV2 = bundle.getBoolean("isUsingAccountsV2", false);
        HALF_TRANSPARENT_TIME = bundle.getInt("HALF_TRANSPARENT_TIME", 5000);
        HALF_TRANSPARENT_TIME_DEAL = bundle.getInt("HALF_TRANSPARENT_TIME_DEAL", 8000);
        dontCheckCADate = bundle.getBoolean("dontCheckCADate", false);
        dontConnectList = bundle.getStringArray("dontConnectList");
        ipxMap = bundle.getStringArray("ipxMap");
        hasGOTouch = bundle.getBoolean("hasGOTouch");
        enableFakeAppValidate = bundle.getBoolean("enableFakeAppValidate", false);
        isLoginPwdExpired = bundle.getBoolean("isLoginPwdExpired", false);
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
        PersonalInfoUpdate_URL = bundle.getString("PersonalInfoUpdate_URL");
        GoOnlineOpenAccount_URL = bundle.getString("GoOnlineOpenAccount_URL");
        HNS_OpenOTP = bundle.getBoolean("HNS_OpenOTP", true);
        // Bundle.getString with a fallback also returns the fallback when the stored value is
        // null, so a null saved by toBundle comes back as "" for these strings.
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
        orderCountDownTime = bundle.getInt("orderCountDownTime", 0);
        manualActivePopMsgDurationSystem = bundle.getBoolean("manualActivePopMsgDurationSystem", false);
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
        // Passing the field's own value as the fallback leaves it untouched when the key is
        // absent. The reads after this one follow the same pattern, except secureAccountNumber,
        // which falls back to false.
        W7005CHANGEPASSWORDSTATE = bundle.getString("W7005CHANGEPASSWORDSTATE", W7005CHANGEPASSWORDSTATE);
        secureAccountNumber = bundle.getBoolean("secureAccountNumber", false);
        openBorrowSecurities = bundle.getBoolean("openBorrowSecurities", openBorrowSecurities);
        openNativeSmart = bundle.getBoolean("openNativeSmart", openNativeSmart);
        useNativeDeductionSetting = bundle.getBoolean("useNativeDeductionSetting", useNativeDeductionSetting);
        useRealStrade = bundle.getBoolean("useRealStrade", useRealStrade);
        openOverlayDetection = bundle.getBoolean("openOverlayDetection", openOverlayDetection);
        openAutoLogout = bundle.getBoolean("openAutoLogout", openAutoLogout);
    }

    public void setDefaultAutoLogoutIndex(int defaultAutoLogoutIndex) {
        DEFAULT_AUTO_LOGOUT_INDEX = defaultAutoLogoutIndex;
    }

    public void setIntoBG(boolean intoBG) {
        this.intoBG = intoBG;
    }

    public void setTPUniqueID(String TPUniqueID) {
        this.TPUniqueID = TPUniqueID;
    }

    /**
     * Looks up the branch table by BID. Throws NullPointerException while branch is still null, or
     * when BID is null because Hashtable takes no null key. An unknown BID gives null.
     */
    public String[][] getBranch(String BID) {
        return branch.get(BID);
    }

    public boolean isCHTCA() {
        return isCHTCA;
    }

    public void setTWCA(boolean TWCA) {
        this.TWCA = TWCA;
    }

    public boolean isLoginTryShow() {
        return LOGIN_TRY_SHOW;
    }

    public boolean isShowAccName() {
        return ShowAccName;
    }

    public boolean isMAMSingle() {
        return MAM_SINGLE;
    }

    public int getMultiAccountsMax() {
        return MULTI_ACCOUNTS_MAX;
    }

    public void setMultiAccountsMax(int multiAccountsMax) {
        MULTI_ACCOUNTS_MAX = multiAccountsMax;
    }

    /**
     * A null BID throws NullPointerException from Hashtable, and an unknown BID gives null.
     */
    public String getAuctionCode(String BID) {
        return MapAuctionCode.get(BID);
    }

    public boolean isShowBranchName() {
        return ShowBranchName;
    }

    public boolean isCostPrice() {
        return CostPrice;
    }

    /**
     * Same as formatUserGroup(false).
     */
    public String getUserGroupName() {
        return formatUserGroup(false);
    }

    /**
     * Delegates to the UserGroup singleton; no field of this object takes part. formatUserInfo
     * below works the same way.
     */
    public String formatUserGroup(boolean isRemainSpace) {
        return UserGroup.getInstance().getGroupName(isRemainSpace);
    }

    public String formatUserInfo(UserInfo userInfo) {
        return UserGroup.getInstance().getUserName(userInfo);
    }

    public boolean isBtnCadelState() {
        return BTN_CADEL_STATE;
    }

    public boolean isMoveOldCatalbeToNewCatable() {
        return MOVE_OLD_CATALBE_TO_NEW_CATABLE;
    }

    public String getLoginTryUrl() {
        return LOGIN_TRY_URL;
    }

    /**
     * Fills fields by reflection: for each declared field of a handled type, it reads the JSON key
     * equal to the field name and assigns the value. It then reloads the table-shaped fields from
     * the nested bundle that saveState put in extraBundle under "ACCInfo". Finally it calls
     * TickInfoUtil.initialize and TPLogin.restore with the stored context. Pair it with the JSON
     * and Bundle from one saveState call, and set the context first.
     */
    public void loadFromJson(JSONObject jsonObject, Bundle extraBundle) {
        // getDeclaredFields includes private and static fields, CREATOR and instance among them.
        // Types with no branch below, such as Context, Creator, ArrayList or String[][], are
        // passed over and keep their values.
        Field[] fields = ACCInfo.class.getDeclaredFields();
        int i;
        for (i = 0; i < fields.length; i++) {
            String fieldName;
            Field field = fields[i];
            fieldName = field.getName();
            Class<?> fieldClass = field.getType();
            // A JSONException from a missing or mistyped key, or any reflection error, lands in
            // the catch at the bottom, which moves on to the next field and leaves this one
            // unchanged. One bad key therefore never stops the rest of the load.
            try {
                if (fieldClass.isArray()) {
                    // For arrays, the simple name of the type decides the conversion; only
                    // String[], int[] and long[] are filled.
                    JSONArray jsonArray = jsonObject.getJSONArray(fieldName);
                    field.setAccessible(true);
                    // An empty JSON array leaves the field as it was. Example: a field holding
                    // {"a"} and a JSON value [] still holds {"a"} afterwards.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        field.setAccessible(true);
                        if (fieldClass.getSimpleName().equals("String[]")) {
                            String[] array = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                array[j] = jsonArray.getString(j);
                            }

                            // For a static field the target is null; Field.set ignores the target
                            // for statics.
                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, array);
                            } else {
                                // Instance fields are written to the singleton in instance, not to
                                // this. If instance is still null, Field.set throws
                                // NullPointerException, the catch swallows it, and the field stays
                                // as it was.
                                field.set(instance, array);
                            }
                        } else if (fieldClass.getSimpleName().equals("int[]")) {
                            int[] array = new int[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                array[j] = jsonArray.getInt(j);
                            }

                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, array);
                            } else {
                                field.set(instance, array);
                            }
                        } else if (fieldClass.getSimpleName().equals("long[]")) {
                            long[] array = new long[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                array[j] = jsonArray.getLong(j);
                            }

                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, array);
                            } else {
                                field.set(instance, array);
                            }
                        }
                    }
                } else if (fieldClass.equals(String.class)) {
                    // A missing key makes getString throw, the catch skips the field, and it keeps
                    // its current text.
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.set(null, jsonObject.getString(fieldName));
                    } else {
                        field.set(instance, jsonObject.getString(fieldName));
                    }
                } else if (fieldClass.equals(int.class)) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setInt(null, jsonObject.getInt(fieldName));
                    } else {
                        field.setInt(instance, jsonObject.getInt(fieldName));
                    }
                } else if (fieldClass.equals(float.class)) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        // The value is read as a double and narrowed with a cast, so 0.1 becomes
                        // the nearest float and a value beyond float range becomes infinity.
                        field.setFloat(null, (float) jsonObject
                                .getDouble(fieldName));
                    } else {
                        field.setFloat(instance, (float) jsonObject
                                .getDouble(fieldName));
                    }
                } else if (fieldClass.equals(double.class)) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setDouble(null, jsonObject.getDouble(fieldName));
                    } else {
                        field.setDouble(instance,
                                jsonObject.getDouble(fieldName));
                    }
                } else if (fieldClass.equals(boolean.class)) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setBoolean(null, jsonObject.getBoolean(fieldName));
                    } else {
                        field.setBoolean(instance,
                                jsonObject.getBoolean(fieldName));
                    }
                } else if (fieldClass.equals(Bundle.class)) {
                    // Builds a Bundle from a nested JSON object, converting each entry by its
                    // runtime type: Integer, String, Boolean, or JSONArray as a String[]. Values
                    // of any other type are skipped.
                    JSONObject json = jsonObject.getJSONObject(fieldName);
                    Bundle bundle = new Bundle();
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String key = it.next();
                        Object value = json.get(key);

                        if (value instanceof Integer) {
                            bundle.putInt(key, (int) value);
                        } else if (value instanceof String) {
                            bundle.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            bundle.putBoolean(key, (boolean) value);
                        } else if (value instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) value;
                            String[] array = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                array[j] = jsonArray.getString(j);
                            }

                            bundle.putStringArray(key, array);

                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, bundle);
                            } else {
                                field.set(instance, bundle);
                            }
                        }
                    }
                } else if (fieldClass.equals(Hashtable.class)) {
                    // A table is built only when the first key's value is a String. The remaining
                    // values are then cast to String, and a non-string value throws
                    // ClassCastException, which the catch absorbs, so the field keeps its old
                    // table. An empty JSON object also leaves the field unchanged. Example:
                    // {"A":"1","B":"2"} yields a Hashtable mapping A to 1 and B to 2.
                    JSONObject json = jsonObject.getJSONObject(fieldName);
                    Iterator<String> it = json.keys();

                    if (it.hasNext()) {
                        String key = it.next();
                        Object value = json.get(key);

                        if (value instanceof String) {
                            Hashtable table = new Hashtable();
                            table.put(key, value);

                            while (it.hasNext()) {
                                key = it.next();
                                table.put(key, (String) json.get(key));
                            }

                            // Set with instance as the target. For a static Hashtable such as
                            // accountNameMap the target is ignored, so these shared tables load as
                            // well.
                            field.set(instance, table);
                        }
                    }
                } else if (fieldClass.equals(HashMap.class)) {
                    // Same rules as the Hashtable case, producing a HashMap instead.
                    JSONObject json = jsonObject.getJSONObject(fieldName);
                    Iterator<String> it = json.keys();

                    if (it.hasNext()) {
                        String key = it.next();
                        Object value = json.get(key);

                        if (value instanceof String) {
                            HashMap map = new HashMap();
                            map.put(key, value);

                            while (it.hasNext()) {
                                key = it.next();
                                map.put(key, (String) json.get(key));
                            }

                            field.set(instance, map);
                        }
                    }
                } else if (fieldClass.equals(LinkedHashMap.class)) {
                    // Same again. The LinkedHashMap keeps the keys in the order json.keys()
                    // returned them.
                    JSONObject json = jsonObject.getJSONObject(fieldName);
                    Iterator<String> it = json.keys();

                    if (it.hasNext()) {
                        String key = it.next();
                        Object value = json.get(key);

                        if (value instanceof String) {
                            LinkedHashMap map = new LinkedHashMap();
                            map.put(key, value);

                            while (it.hasNext()) {
                                key = it.next();
                                map.put(key, (String) json.get(key));
                            }

                            field.set(instance, map);
                        }
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }

        // 反序列化 Hashtable
        Bundle ACCInfoBundle = extraBundle.getBundle(ACCInfo.class.getSimpleName());
        // These assignments run after the reflection pass and so override any table it set.
        // branch, the two securitiesBranch fields, MapAuctionCode, areaList, ACCOUNTS_SAVED_DATE
        // and FOIDTRAN all take the reader's result without a null check.
        this.branch = BundleReader.readStringMatrixTable(ACCInfoBundle, "branch");
        // Only the two static selection tables are guarded: a null result keeps the process-wide
        // tables.
        Hashtable<String, String> hashtable = BundleReader.readStringTable(ACCInfoBundle, "ACCOUNTS_SAVE_SELECT");
        if(hashtable != null)
            accountsSaveSelect = hashtable;
        Hashtable<String, Integer> hashtableInt = BundleReader.readIntegerTable(ACCInfoBundle, "ACCOUNTS_SAVE_SELECT_OLD");
        if(hashtableInt != null)
            accountsSaveSelectOld = hashtableInt;

        this.securitiesBranchCity = BundleReader.readStringMatrix(ACCInfoBundle, "securitiesBranchCity");
        this.securitiesBranchInfo = BundleReader.readStringMatrixTable(ACCInfoBundle, "securitiesBranchInfo");

        this.MapAuctionCode = BundleReader.readStringTable(ACCInfoBundle, "MapAuctionCode");

        this.areaList = BundleReader.readStringTable(ACCInfoBundle, "AREA_CODE");

        this.ACCOUNTS_SAVED_DATE = BundleReader.readStringTable(ACCInfoBundle, "ACCOUNTS_SAVED_DATE");
        // Runs after the tables above are in place and before FOIDTRAN is read. TPLogin.restore
        // receives the context held in activity, which is null if neither setActivity nor
        // applyTheme has run.
        TickInfoUtil.initialize();
        TPLogin.restore(this.activity);

        this.FOIDTRAN = BundleReader.readStringTable(ACCInfoBundle, "FOIDTRAN");

    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isShowMsgBySymbol() {
        return isShowMsgBySymbol;
    }

    public boolean isNeedChackCA() {
        return NeedChackCA;

    }

    public void setOrderSetupStatus(String orderSetupStatus) {
        ORDER_SETUP_STATUS = orderSetupStatus;
    }

    public void setDeleteOverMaxAccounts(boolean deleteOverMaxAccounts) {
        DELETE_OVER_MAX_ACCOUNTS = deleteOverMaxAccounts;
    }

    public void setIntoBGTime(long intoBGTime) {
        this.intoBGTime = intoBGTime;
    }

    public void setOrderTurnStatus(boolean orderTurnStatus) {
        this.orderTurnStatus = orderTurnStatus;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCheckOverseasConnectionWithAccount() {
        return checkOverseasConnectionWithAccount;
    }

    public void setAccountAutoRequery(String[] accountAutoRequery) {
        ACCOUNT_AUTO_REQUERY = accountAutoRequery;
    }

    public void setDayTradeAnotherText(boolean dayTradeAnotherText) {
        DAY_TRADE_ANOTHER_TEXT = dayTradeAnotherText;
    }

    public void setIntoInputOrderMode(boolean intoInputOrderMode) {
        this.intoInputOrderMode = intoInputOrderMode;
    }

    public void setOtpAuthNotesText(String otpAuthNotesText) {
        this.otpAuthNotesText = otpAuthNotesText;
    }

    /**
     * Same one-way rule as setisNEWCG: true sets both TWCA_GENKEY and isGenkeyMode, while false
     * clears only TWCA_GENKEY.
     */
    public void setTWCAGenKey(boolean twcaGenKey) {
        TWCA_GENKEY = twcaGenKey;
        if (twcaGenKey) {
            isGenkeyMode = true;
        }
    }

    public boolean isBiometric() {
        return BIOMETRIC;
    }

    public String getCaTypeForOrder() {
        return CaTypeForOrder;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public boolean isShowDayTradeInConfirm() {
        return ShowDayTradeInConfirm;
    }

    public boolean isMultiAccountLoginProcess() {
        return multiAccountLoginProcess;
    }

    public void setAccQuerySave(String[] accQuerySave) {
        ACC_QUERY_SAVE = accQuerySave;
    }

    public void setDayTradeFirstSellPic(String dayTradeFirstSellPic) {
        DayTradeFirstSellPic = dayTradeFirstSellPic;
    }

    public void setEmulator(boolean isEmulator) {
        this.isEmulator = isEmulator;
    }

    public void setPNUM(boolean pnum) {
        PNUM = pnum;
    }

    public void setTWCAGenKeyLoginPW(boolean twcaGenKeyLoginPW) {
        TWCA_GENKEY_LOGINPW = twcaGenKeyLoginPW;
    }

    public String getChangePassWordState() {
        return changePassWordState;
    }

    public boolean isLoginOpenAPP() {
        return loginOpenAPP;
    }

    public boolean isShowDayTradeMsg() {
        return isShowDayTradeMsg;
    }

    public boolean isMultiSecurities() {
        return MULTI_SECURITIES;
    }

    public void setActive(boolean active) {
        ACTIVE = active;
    }

    public void setDayTradeMsgInConfirm(String dayTradeMsgInConfirm) {
        DayTradeMsgInConfirm = dayTradeMsgInConfirm;
    }

    public void setVoteDebug(boolean isVoteDebug) {
        this.isVoteDebug = isVoteDebug;
    }

    public void setPRSInfo(boolean prsInfo) {
        PRSInfo = prsInfo;
    }

    public void setTWCAGenKeyLoginPWBirthday(boolean twcaGenKeyLoginPWBirthday) {
        TWCA_GENKEY_LOGINPW_BIRTHDAY = twcaGenKeyLoginPWBirthday;
    }

    public void setActiveMsgDeal(boolean activeMsgDeal) {
        ACTIVE_MSG_DEAL = activeMsgDeal;
    }

    public void setDayTradePic(String dayTradePic) {
        DayTradePic = dayTradePic;
    }

    public void setVoteWeb(boolean isVoteWeb) {
        this.isVoteWeb = isVoteWeb;
    }

    public void setPWDMD5(boolean pwdMd5) {
        PWDMD5 = pwdMd5;
    }

    public void setTWCAReg(boolean twcaReg) {
        TWCA_REG = twcaReg;
    }

    public boolean isMultiAccountManage() {
        return multiAccountManage;
    }

    public boolean isShowWithdrawMsg() {
        return show_withdraw_MSG;
    }

    public boolean isNewAccountPopupWindow() {
        return newAccountPopupWindow;
    }

    public void setActiveMsgOrder(boolean activeMsgOrder) {
        ACTIVE_MSG_ORDER = activeMsgOrder;
    }

    public void setDontConnectList(String[] dontConnectList) {
        this.dontConnectList = dontConnectList;
    }

    /**
     * KEEP_ORDER is read back through isKeepLastStock.
     */
    public void setKeepOrder(boolean keepOrder) {
        KEEP_ORDER = keepOrder;
    }

    public void setPWKeyLimit(boolean pwKeyLimit) {
        PW_KEY_LIMIT = pwKeyLimit;
    }

    public void setTWCASingle(boolean twcaSingle) {
        TWCA_SINGLE = twcaSingle;
    }

    public String getClientIP() {
        return clientIP;
    }

    public boolean isMultiAccountManageCAP() {
        return multiAccountManage_CAP;
    }

    public String getSimpleSN() {
        return simpleSN;
    }

    public boolean isNewActiveMessage() {
        return isNewActiveMessage;
    }

    public void setActivePopMsg(boolean activePopMsg) {
        ACTIVE_POP_MSG = activePopMsg;
    }

    public void setEMOrderEstimate(boolean emOrderEstimate) {
        EMORDER_ESTIMATE = emOrderEstimate;
    }

    public void setKeyInAC(String keyInAC) {
        this.keyInAC = keyInAC;
    }

    public void setPWKeyUnlimitOld(boolean pwKeyUnlimitOld) {
        PW_KEY_UNLIMIT_OLD = pwKeyUnlimitOld;
    }

    public void setTWGetCA(boolean twGetCA) {
        TWGETCA = twGetCA;
    }

    public String getSingleAC() {
        return singleAC;
    }

    public boolean isOpenBorrowSecurities() {
        return openBorrowSecurities;
    }

    public void setActivePopMsgDuration(int activePopMsgDuration) {
        ACTIVE_POP_MSG_DURATION = activePopMsgDuration;
    }

    public void setEMState(boolean emState) {
        EMSTATE = emState;
    }

    public void setKeyInBID(String keyInBID) {
        this.keyInBID = keyInBID;
    }

    public void setPWLimit(boolean pwLimit) {
        PW_LIMIT = pwLimit;
    }

    public void setTWGenKeyAccountHide(boolean isTW_GENKEY_ACCOUNT_HIDE) {
        this.isTW_GENKEY_ACCOUNT_HIDE = isTW_GENKEY_ACCOUNT_HIDE;
    }

    public String getBSMode() {
        return BSMODE;
    }

    public String[] getMarginTypeEnable() {
        return MARGIN_TYPE_ENABLE;
    }

    public String getSingleBID() {
        return singleBID;
    }

    public boolean isOpenNativeSmart() {
        return openNativeSmart;
    }

    public void setACSequence(boolean acSequence) {
        AC_SEQUENCE = acSequence;
    }

    public void setEOUseTPWD(boolean isEOUseTPWD) {
        this.isEOUseTPWD = isEOUseTPWD;
    }

    public void setLoginCombineAccountId(boolean loginCombineAccountId) {
        LOGIN_COMBINE_ACCOUNT_ID = loginCombineAccountId;
    }

    public void setPWLimitMax(int pwLimitMax) {
        PW_LIMIT_MAX = pwLimitMax;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String[] getMarginTypeParam() {
        return MARGIN_TYPE_PARAM;
    }

    public boolean isOpenOddLotTrading() {
        return openOddLotTrading;
    }

    public void setAPID(String apid) {
        APID = apid;
    }

    /**
     * Writes ESUN_MAM, which isESUN_MAM reads back.
     */
    public void setMAM(boolean mam) {
        ESUN_MAM = mam;
    }

    public void setLoginOptionData(String[] loginOptionData) {
        LOGIN_OPTION_DATA = loginOptionData;
    }

    public void setPWLimitMin(int pwLimitMin) {
        PW_LIMIT_MIN = pwLimitMin;
    }

    public void setUrlOrderData(String[] urlOrderData) {
        URL_ORDER_DATA = urlOrderData;
    }

    public boolean isOpenOverlayDetection() {
        return openOverlayDetection;
    }

    public void setAPSource(String apSource) {
        APSOURCE = apSource;
    }

    public void setNewsUrl(String newsUrl) {
        ESUN_NewsUrl = newsUrl;
    }

    public void setLoginTryShow(boolean loginTryShow) {
        LOGIN_TRY_SHOW = loginTryShow;
    }

    public void setPWRule(String pwRule) {
        PW_RULE = pwRule;
    }

    public void setUrlOrderType(String urlOrderType) {
        URL_ORDER_TYPE = urlOrderType;
    }

    public boolean isBtnCapwState() {
        return BTN_CAPW_STATE;
    }

    public String[] getCustomDisplayAccNameColors() {
        return customDisplayAccNameColors;
    }

    /**
     * Never returns null. While the field is null, each call returns a fresh empty array, so
     * callers can loop without a check, and writing into that array changes nothing stored.
     */
    public String[] getMainIDWebChannel() {
        String[] mainIDWebChannel = this.mainIDWebChannel;
        if (mainIDWebChannel != null) {
            return mainIDWebChannel;
        }
        return new String[0];
    }

    public boolean isOpenStockMatching() {
        return openStockMatching;
    }

    public void setAccountSaveDatePeriod(boolean isAccountSaveDatePeriod) {
        this.isAccountSaveDatePeriod = isAccountSaveDatePeriod;
    }

    public void setForgetPasswordUrl(String forgetPasswordUrl) {
        ESUN_forgetMPUrl = forgetPasswordUrl;
    }

    public void setLoginTryUrl(String loginTryUrl) {
        LOGIN_TRY_URL = loginTryUrl;
    }

    public void setPWRuleBtnGone(boolean pwRuleBtnGone) {
        PW_RULE_BTN_GONE = pwRuleBtnGone;
    }

    public void setUseNativeDeductionSetting(boolean useNativeDeductionSetting) {
        this.useNativeDeductionSetting = useNativeDeductionSetting;
    }

    public int getDefaultAutoLogoutIndex() {
        return DEFAULT_AUTO_LOGOUT_INDEX;
    }

    public boolean isManualActivePopMsgDurationSystem() {
        return manualActivePopMsgDurationSystem;
    }

    public String[] getTempData() {
        return TEMPDATA;
    }

    public boolean isOrderTurnStatus() {
        return orderTurnStatus;
    }

    public void setAccountTradeMenu(boolean accountTradeMenu) {
        Account_TradeMenu = accountTradeMenu;
    }

    public void setEnableCustomDisplayAccName(boolean enableCustomDisplayAccName) {
        this.enableCustomDisplayAccName = enableCustomDisplayAccName;
    }

    public void setDontLimitAccountSearchEdit(boolean dontLimitAccountSearchEdit) {
        this.dontLimitAccountSearchEdit = dontLimitAccountSearchEdit;
    }

    public void setPassMothed(boolean passMothed) {
        PassMothed = passMothed;
    }

    public void setUseNewFSCADB(boolean useNewFscaDb) {
        Use_New_FSCA_DB = useNewFscaDb;
    }

    public String getTPProdID() {
        return TPProdID;
    }

    public boolean isOrderVibrate() {
        return orderVibrate;
    }

    /**
     * After the call, Key maps to Value whether or not it had an entry before. A null Key throws
     * NullPointerException at the get, and a null Value throws at the put.
     */
    public void saveAccountDate(String Key,String Value) {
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
        // Reads positions 0, 2 and 3 for the order flags and 4, 6 and 7 for the deal flags;
        // positions 1 and 5 are never read. Only the exact text "1" turns a flag on. Example:
        // "1,9,0,1,1,9,1,0" turns on orderTurnStatus, orderVibrate, dealTurnStatus and dealVideo,
        // and turns off orderVideo and dealVibrate. split drops trailing empty fields, so the text
        // needs eight parts with a non-empty eighth, or index 7 throws
        // ArrayIndexOutOfBoundsException.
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

    public void setEnableVIP(boolean is_enableVIP) {
        this.enableVIP = is_enableVIP;
    }

    /**
     * Accepts only 0 and 1; any other value, the -1 default included, is ignored and the previous
     * mode stays. Example: after setLoginMode(1), a call to setLoginMode(2) leaves 1.
     */
    public void setLoginMode(int mode) {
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
     * Array form of setTradeFlagsFromCsv using consecutive positions: 0 to 2 hold the order flags
     * and 3 to 5 the deal flags. flags needs at least six elements, and none of the first six may
     * be null, because each is tested with equals. Extra elements are ignored. Example:
     * {"1","0","0","1","1","0"} turns on only orderTurnStatus, dealTurnStatus and dealVideo.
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

    /**
     * Holds a plain reference, so the context stays reachable for as long as this object does,
     * until it is replaced. applyTheme has the same effect.
     */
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

    /**
     * Stores the table itself. toBundle and saveState save it under "AREA_CODE".
     */
    public void setAreaList(Hashtable<String, String> hash){
        this.areaList=hash;
    }

    public void setFBSRobotUrl(String FBS_robot_url){
        this.FBS_robot_url=FBS_robot_url;
    }

    /**
     * Stores any int. getLoginType returns it and isSpecialLoginType tests it.
     */
    public void setLoginType(int type) {
        this.loginType = type;
    }

    public void setPwdCenterStatus(boolean status) {
        this.pwdCenterStatus=status;
    }

    public void setPhoneIP(String phoneIP){
        this.phoneIP = phoneIP;
    }

    public void setVoiceOrderTel(String[] voice_order_tel){
        this.VOICE_ORDER_TEL = voice_order_tel;
    }

    // 將設定資料寫入 Bundle
    public Bundle toBundle() {
        // Each value goes under a fixed key that restoreFromBundle reads back, so renaming a key
        // on one side only loses that value. Most keys equal the field names; the exceptions
        // include "ProductName", "AREA_CODE", "HIDE_BIRTHDAY", "Immutable_ORDER_SETUP_PARAM" and
        // "GOSaveMarketype".
        Bundle bundle = new Bundle();
        bundle.putString("TPProdID", TPProdID);
        bundle.putString("TPUniqueID", TPUniqueID);
        bundle.putString("simpleSN", simpleSN);
        bundle.putString("TPUniqueAccount", TPUniqueAccount);
        bundle.putBoolean("NeedChackCA", NeedChackCA);
        bundle.putBoolean("PassMothed", PassMothed);
        bundle.putBoolean("enforceLoginType", enforceLoginType);
        bundle.putBoolean("menuBackButton", menuBackButton);
        bundle.putInt("loginType", loginType);
        bundle.putInt("loginMode", loginMode);
        bundle.putBoolean("autoGetCA", autoGetCA);
        bundle.putBoolean("canGetCA", canGetCA);
        BundleHelper.putStringArrays(bundle, "branch", branch);
        bundle.putString("directoryName", directoryName);
        bundle.putBoolean("TWCA", TWCA);
        bundle.putBoolean("intoInputOrderMode", intoInputOrderMode);
        bundle.putBoolean("multiAccountManage", multiAccountManage);
        bundle.putBoolean("orderTurnStatus", orderTurnStatus);
        bundle.putBoolean("orderVideo", orderVideo);
        bundle.putBoolean("orderVibrate", orderVibrate);
        bundle.putBoolean("dealTurnStatus", dealTurnStatus);
        bundle.putBoolean("dealVideo", dealVideo);
        bundle.putBoolean("dealVibrate", dealVibrate);
        bundle.putBoolean("openGetCA", openGetCA);
        bundle.putBoolean("openStockInfo", openStockInfo);
        bundle.putBoolean("isTPHttpsProtocol", isTPHttpsProtocol);
        bundle.putStringArray("checkTelegram", checkTelegram);
        bundle.putLongArray("beforeSendTime", beforeSendTime);
        bundle.putLong("checkTelegramTime", checkTelegramTime);
        bundle.putBoolean("relogin", relogin);
        bundle.putString("subscribeAccount", subscribeAccount);
        bundle.putString("VAR", VAR);
        bundle.putString("VARCOMM", VARCOMM);
        bundle.putString("HTML", HTML);
        bundle.putString("BSMODE", BSMODE);
        bundle.putBoolean("SMFLAG", SMFLAG);
        bundle.putBoolean("OVERDAY", OVERDAY);
        bundle.putBoolean("ShowBranchName", ShowBranchName);
        bundle.putBoolean("ShowAccName", ShowAccName);
        bundle.putBoolean("CostPrice", CostPrice);
        bundle.putString("filename", filename);
        bundle.putString("headername", headername);
        bundle.putString("securitiesName", securitiesName);
        bundle.putBoolean("MULTI_SECURITIES", MULTI_SECURITIES);
        bundle.putBoolean("securitySingle", securitySingle);
        bundle.putInt("LASTMYVIEW", LASTMYVIEW);
        bundle.putString("W9904", W9904);
        bundle.putString("W9905", W9905);
        bundle.putString("clientIP", clientIP);
        bundle.putBoolean("EMSTATE", EMSTATE);
        bundle.putBoolean("EMORDER_ESTIMATE", EMORDER_ESTIMATE);
        bundle.putBoolean("SEC_OPTION", SEC_OPTION);
        bundle.putBoolean("FO_STOP", FO_STOP);
        bundle.putInt("securitiesAccountLength", securitiesAccountLength);
        bundle.putBoolean("HIDEID", HIDEID);
        bundle.putInt("HIDEID_COUNT", HIDEID_COUNT);
        bundle.putBoolean("HIDEID_REMOVE_ALL", HIDEID_REMOVE_ALL);
        bundle.putBoolean("HIDE_PERSONAL_ID", HIDE_PERSONAL_ID);
        bundle.putBoolean("PW_KEY_LIMIT", PW_KEY_LIMIT);
        bundle.putBoolean("PW_LIMIT", PW_LIMIT);
        bundle.putInt("PW_LIMIT_MIN", PW_LIMIT_MIN);
        bundle.putInt("PW_LIMIT_MAX", PW_LIMIT_MAX);
        bundle.putBoolean("PW_KEY_UNLIMIT_OLD", PW_KEY_UNLIMIT_OLD);
        bundle.putBoolean("PW_RULE_BTN_GONE", PW_RULE_BTN_GONE);
        bundle.putBoolean("CA_PW_LIMIT", CA_PW_LIMIT);
        bundle.putInt("CA_PW_LIMIT_MIN", CA_PW_LIMIT_MIN);
        bundle.putInt("CA_PW_LIMIT_MAX", CA_PW_LIMIT_MAX);
        bundle.putInt("CA_PW_INPUT_TYPE", CA_PW_INPUT_TYPE);
        bundle.putStringArray("secFunCode", secFunCode);
        bundle.putString("secHeaderName", secHeaderName);
        bundle.putBoolean("isMenuSecFun", isMenuSecFun);
        bundle.putString("inputUserID", inputUserID);
        bundle.putBoolean("isTendyInfo", isTendyInfo);
        bundle.putBoolean("isCAEX", isCAEX);
        bundle.putBoolean("isNEWCG", isNEWCG);
        bundle.putBoolean("multiAccountManage_CAP", multiAccountManage_CAP);
        bundle.putBoolean("isAccountManage", isAccountManage);
        bundle.putBoolean("TWGETCA", TWGETCA);
        bundle.putString("CATYPE", CATYPE);
        bundle.putBoolean("isOPENCA", isOPENCA);
        bundle.putString("MC_Defalut", MC_Defalut);
        bundle.putString("FTIME", FTIME);
        bundle.putBoolean("CAPW", CAPW);
        bundle.putInt("AC_Mode", AC_Mode);
        bundle.putBoolean("PWDMD5", PWDMD5);
        bundle.putBoolean("FO_POPULAR", FO_POPULAR);
        bundle.putString("ORDER_STYLE", ORDER_STYLE);
        bundle.putString("RE_QUERY_FUNC", RE_QUERY_FUNC);
        bundle.putBoolean("FO_ORDER_TOUCH", FO_ORDER_TOUCH);
        bundle.putBoolean("Login_7005", Login_7005);
        bundle.putInt("Login_7005_Mode", Login_7005_Mode);
        bundle.putBoolean("EO_PUSH", EO_PUSH);
        bundle.putBoolean("CustomList_Show", CustomList_Show);
        bundle.putBoolean("Option_Short", Option_Short);
        bundle.putBoolean("PNUM", PNUM);
        bundle.putBoolean("SIGNSPACE", SIGNSPACE);
        bundle.putString("keyInBID", keyInBID);
        bundle.putString("keyInAC", keyInAC);
        bundle.putBoolean("TWCA_GENKEY", TWCA_GENKEY);
        bundle.putBoolean("TWCA_REG", TWCA_REG);
        bundle.putBoolean("TWCA_SINGLE", TWCA_SINGLE);
        bundle.putBoolean("SIGNFLAG", SIGNFLAG);
        bundle.putBoolean("MAM_SINGLE", MAM_SINGLE);
        bundle.putBoolean("ESUN_MAM", ESUN_MAM);
        bundle.putStringArray("ORDER_SETUP_ENABLE", ORDER_SETUP_ENABLE);
        bundle.putStringArray("ORDER_SETUP_PARAM", ORDER_SETUP_PARAM);
        bundle.putStringArray("Immutable_ORDER_SETUP_PARAM", immutable_ORDER_SETUP_PARAM);
        bundle.putStringArray("MARGIN_TYPE_ENABLE", MARGIN_TYPE_ENABLE);
        bundle.putStringArray("MARGIN_TYPE_PARAM", MARGIN_TYPE_PARAM);
        bundle.putBoolean("SAVEPW", SAVEPW);
        bundle.putBoolean("KEEP_ORDER", KEEP_ORDER);
        bundle.putBoolean("CA_ACTIVE_MSG", CA_ACTIVE_MSG);
        bundle.putStringArray("VOICE_ORDER_NAME", VOICE_ORDER_NAME);
        bundle.putStringArray("VOICE_ORDER_TEL", VOICE_ORDER_TEL);
        bundle.putStringArray("LOGIN_OPTION_DATA", LOGIN_OPTION_DATA);
        bundle.putString("SERVICE_SETUP_TEL", SERVICE_SETUP_TEL);
        bundle.putString("URL_ORDER_TYPE", URL_ORDER_TYPE);
        bundle.putStringArray("URL_ORDER_DATA", URL_ORDER_DATA);
        bundle.putString("ORDER_SETUP_STATUS", ORDER_SETUP_STATUS);
        bundle.putString("ORDER_SETUP_MODE", ORDER_SETUP_MODE);
        bundle.putBoolean("ORDER_SETUP_FLAG", ORDER_SETUP_FLAG);
        bundle.putStringArray("HIDE_ACC_QUERY", HIDE_ACC_QUERY);
        bundle.putStringArray("ACCOUNT_AUTO_REQUERY", ACCOUNT_AUTO_REQUERY);
        BundleHelper.putStringMap(bundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
        BundleHelper.putIntegerMap(bundle, "ACCOUNTS_SAVE_SELECT_OLD", accountsSaveSelectOld);
        bundle.putString("APSOURCE", APSOURCE);
        bundle.putString("APID", APID);
        bundle.putString("APACCOUNT", APACCOUNT);
        bundle.putStringArray("TEMPDATA", TEMPDATA);
        bundle.putBoolean("AC_SEQUENCE", AC_SEQUENCE);
        bundle.putBoolean("ACTIVE_MSG_ORDER", ACTIVE_MSG_ORDER);
        bundle.putBoolean("ACTIVE_MSG_DEAL", ACTIVE_MSG_DEAL);
        bundle.putBoolean("WLS_INFO", WLS_INFO);
        bundle.putBoolean("SO_ORDER_FIVE_BS", SO_ORDER_FIVE_BS);
        bundle.putBoolean("FO_ORDER_FIVE_BS", FO_ORDER_FIVE_BS);
        bundle.putInt("CA_KEY_SIZE", CA_KEY_SIZE);
        bundle.putBoolean("LOGIN_CHECKCA", LOGIN_CHECKCA);
        bundle.putBoolean("Account_TradeMenu", Account_TradeMenu);
        bundle.putBoolean("Future_Short", Future_Short);
        bundle.putBoolean("TWCA_SN_TRANS", TWCA_SN_TRANS);
        bundle.putBoolean("TWCA_GENKEY_LOGINPW", TWCA_GENKEY_LOGINPW);
        bundle.putString("NEARBASE_URL", NEARBASE_URL);
        bundle.putBoolean("NEW_TECH_DIAGRAM", NEW_TECH_DIAGRAM);
        bundle.putStringArray("ACC_QUERY_SAVE", ACC_QUERY_SAVE);
        bundle.putBoolean("STOCK_HIDE_INPUT", STOCK_HIDE_INPUT);
        bundle.putStringArray("ORDER_STOP_MARKETTYPE", ORDER_STOP_MARKETTYPE);
        bundle.putString("PW_RULE", PW_RULE);
        bundle.putBoolean("CA_BIRTHDAY", CA_BIRTHDAY);
        bundle.putInt("CA_GENKEY_INPUT_MODE", CA_GENKEY_INPUT_MODE);
        bundle.putBoolean("isEOUseTPWD", isEOUseTPWD);
        bundle.putBoolean("BTN_CADEL_STATE", BTN_CADEL_STATE);
        bundle.putBoolean("BTN_CAUPLOAD_STATE", BTN_CAUPLOAD_STATE);
        bundle.putBoolean("BTN_CADOWNLOAD_STATE", BTN_CADOWNLOAD_STATE);
        bundle.putString("LOGIN_TRY_URL", LOGIN_TRY_URL);
        bundle.putString("HNS_FC_URL", HNS_FC_URL);
        bundle.putString("HNS_ECounter_URL", HNS_ECounter_URL);
        bundle.putInt("FSCA_GENKEY_MODE", FSCA_GENKEY_MODE);
        bundle.putInt("FSCA_GENKEY_HASH", FSCA_GENKEY_HASH);
        bundle.putBoolean("LOGIN_TRY_SHOW", LOGIN_TRY_SHOW);
        bundle.putBoolean("isOldCA", isOldCA);
        bundle.putBoolean("isShowDayTradeMsg", isShowDayTradeMsg);
        bundle.putBoolean("ShowDayTradeInConfirm", ShowDayTradeInConfirm);
        bundle.putString("DayTradeMsgInConfirm", DayTradeMsgInConfirm);
        bundle.putBoolean("Use_New_FSCA_DB", Use_New_FSCA_DB);
        bundle.putBoolean("PRSInfo", PRSInfo);
        bundle.putBoolean("isFIRST_SELL", isFIRST_SELL);
        bundle.putBoolean("isFORCE_FIRST_SELL_FLAG", isFORCE_FIRST_SELL_FLAG);
        bundle.putString("DayTradeFirstSellPic", DayTradeFirstSellPic);
        bundle.putString("DayTradePic", DayTradePic);
        bundle.putBoolean("DAY_TRADE_ANOTHER_TEXT", DAY_TRADE_ANOTHER_TEXT);
        bundle.putBoolean("SHOW_FIRST_SELL_ALERT", SHOW_FIRST_SELL_ALERT);
        bundle.putBoolean("loginOpenAPP", loginOpenAPP);
        bundle.putBoolean("isNEWCGNoGK", isNEWCGNoGK);
        bundle.putBoolean("isTW_GENKEY_ACCOUNT_HIDE", isTW_GENKEY_ACCOUNT_HIDE);
        bundle.putBoolean("isGO_SAVE_TEMP", isGO_SAVE_TEMP);
        bundle.putInt("MULTI_ACCOUNTS_MAX", MULTI_ACCOUNTS_MAX);
        bundle.putBoolean("DELETE_OVER_MAX_ACCOUNTS", DELETE_OVER_MAX_ACCOUNTS);
        BundleHelper.putStringArrayMap(bundle, "securitiesBranchCity", securitiesBranchCity);
        BundleHelper.putStringArrays(bundle, "securitiesBranchInfo", securitiesBranchInfo);
        bundle.putBoolean("isCHTCA", isCHTCA);
        bundle.putBoolean("isCHTCANOGK", isCHTCANOGK);
        bundle.putBoolean("checkOverseasConnectionWithAccount", checkOverseasConnectionWithAccount);
        bundle.putBoolean("hasOverseasAccounts", hasOverseasAccounts);
        bundle.putString("overseasFuturesName", overseasFuturesName);
        bundle.putString("accountOsfTabName", accountOsfTabName);
        bundle.putString("singleBID", singleBID);
        bundle.putString("singleAC", singleAC);
        bundle.putString("phoneIP", phoneIP);
        bundle.putBoolean("isV3Map", isV3Map);
        bundle.putBoolean("subscription_caaply", subscription_caaply);
        bundle.putBoolean("isGenkeyMode", isGenkeyMode);
        bundle.putBoolean("isTrimZero", isTrimZero);
        bundle.putBoolean("isPwShow", isPwShow);
        bundle.putBoolean("isOrderPwShow", isOrderPwShow);
        bundle.putBoolean("use7003Name", use7003Name);
        bundle.putBoolean("use7005Name", use7005Name);
        bundle.putBoolean("isEstimateCost", isEstimateCost);
        bundle.putDouble("charge", charge);
        bundle.putInt("MinCharge", MinCharge);
        bundle.putIntArray("estimateSetting", estimateSetting);
        bundle.putBoolean("forceCleanGOFault", forceCleanGOFault);
        bundle.putBoolean("isORDER_PASSWORD_STATUS_CHANGE", isORDER_PASSWORD_STATUS_CHANGE);
        bundle.putBoolean("isROC_CA_BIRTHDAY", isROC_CA_BIRTHDAY);
        bundle.putBoolean("isFSCAState", isFSCAState);
        bundle.putInt("getNewsCount", getNewsCount);
        bundle.putBoolean("isCGIgnoreBase64", isCGIgnoreBase64);
        bundle.putBoolean("isLongTouchShowPw", isLongTouchShowPw);
        bundle.putString("ProductName", productName);
        bundle.putString("CSKEY", CSKEY);
        bundle.putBoolean("showPersonalInfo", showPersonalInfo);
        bundle.putBoolean("hideUnusePersonalList", hideUnusePersonalList);
        bundle.putBoolean("isUpdateGenkeyBirthday", isUpdateGenkeyBirthday);
        bundle.putBoolean("isFirst_ETF_limit", isFirst_ETF_limit);
        bundle.putBoolean("isMessageAddAccount", isMessageAddAccount);
        bundle.putBoolean("isTrail", isTrail);
        bundle.putBoolean("isXOREncrypt", isXOREncrypt);
        bundle.putBoolean("isActiveBackNew", isActiveBackNew);
        bundle.putBoolean("isVoteDebug", isVoteDebug);
        bundle.putBoolean("isVoteWeb", isVoteWeb);
        bundle.putInt("notTradedClickItemName", notTradedClickItemName);
        bundle.putBoolean("isShowCustomList", isShowCustomList);
        bundle.putInt("dateShowMode", dateShowMode);
        bundle.putBoolean("isShowSOTradeLoanInfo", isShowSOTradeLoanInfo);
        bundle.putInt("FSCA_UPLOAD_PassLengthLimit", FSCA_UPLOAD_PassLengthLimit);
        bundle.putBoolean("isAccountsToPersonalInfo", isAccountsToPersonalInfo);
        bundle.putBoolean("FINGER_TOUCH", FINGER_TOUCH);
        bundle.putBoolean("ORDER_VOICE", ORDER_VOICE);
        bundle.putBoolean("MOVE_OLD_CATALBE_TO_NEW_CATABLE", MOVE_OLD_CATALBE_TO_NEW_CATABLE);
        bundle.putBoolean("STOCK_ORDER_BUTTONS", STOCK_ORDER_BUTTONS);
        bundle.putBoolean("LOGIN_COMBINE_ACCOUNT_ID", LOGIN_COMBINE_ACCOUNT_ID);
        bundle.putInt("WearCustomListMode", WearCustomListMode);
        BundleHelper.putStringMap(bundle, "MapAuctionCode", MapAuctionCode);
        BundleHelper.putStringMap(bundle, "AREA_CODE", areaList);
        BundleHelper.putStringMap(bundle, "ACCOUNTS_SAVED_DATE", ACCOUNTS_SAVED_DATE);
        bundle.putBoolean("isAccountSaveDatePeriod", isAccountSaveDatePeriod);
        bundle.putBoolean("LOGIN_PW_LIMIT", LOGIN_PW_LIMIT);
        bundle.putInt("LOGIN_PW_LIMIT_MIN", LOGIN_PW_LIMIT_MIN);
        bundle.putInt("LOGIN_PW_LIMIT_MAX", LOGIN_PW_LIMIT_MAX);
        bundle.putBoolean("isW7006", isW7006);
        bundle.putBoolean("FUNTINVEST_ENABLE", FUNTINVEST_ENABLE);
        bundle.putBoolean("isPayExplain", isPayExplain);
        bundle.putBoolean("isUSE_W9907_SYNC", isUSE_W9907_SYNC);
        bundle.putBoolean("isUSE_W9907_AUTOSYNC", isUSE_W9907_AUTOSYNC);
        bundle.putBoolean("is_ETF_Goup", is_ETF_Goup);
        bundle.putBoolean("SCREEN_ON", SCREEN_ON);
        bundle.putBoolean("isShowMPMsg", isShowMPMsg);
        bundle.putBoolean("isOnlyShowPersonalInfo", isOnlyShowPersonalInfo);
        bundle.putString("CTY_ELECBILL_URL", CTY_ELECBILL_URL);
        bundle.putBoolean("isCTY_Token", isCTY_Token);
        bundle.putString("CTYTokenUrl", CTYTokenUrl);
        bundle.putBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY", TWCA_GENKEY_LOGINPW_BIRTHDAY);
        bundle.putString("CTY_SignOnlineUrl", CTY_SignOnlineUrl);
        bundle.putString("CTY_EditProfileUrl", CTY_EditProfileUrl);
        bundle.putString("CTY_OrderServiceUrl", CTY_OrderServiceUrl);
        bundle.putString("GOSaveMarketype", goSaveMarketType);
        bundle.putString("ESUN_NewsUrl", ESUN_NewsUrl);
        bundle.putString("ESUN_forgetMPUrl", ESUN_forgetMPUrl);
        bundle.putBoolean("isFIRST_BUY", isFIRST_BUY);
        bundle.putBoolean("SHOW_FIRST_BUY_ALERT", SHOW_FIRST_BUY_ALERT);
        bundle.putBoolean("ACTIVE_POP_MSG", ACTIVE_POP_MSG);
        bundle.putInt("ACTIVE_POP_MSG_DURATION", ACTIVE_POP_MSG_DURATION);
        bundle.putBoolean("IS_SHOW_ALERT_ROOT_MSG", IS_SHOW_ALERT_ROOT_MSG);
        // Stores the current TickInfoUtil singleton in the bundle as a Parcelable, next to the
        // settings.
        bundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
        bundle.putInt("DEFAULT_AUTO_LOGOUT_INDEX", DEFAULT_AUTO_LOGOUT_INDEX);
        bundle.putStringArray("autoLogoutItem", autoLogoutItem);
        bundle.putLongArray("autoLogoutTime", autoLogoutTime);
        bundle.putBoolean("hasSellStockForRepayment", hasSellStockForRepayment);
        bundle.putString("urlcallappCode", urlcallappCode);
        bundle.putString("urlcallappPARAM", urlcallappPARAM);
        bundle.putBoolean("CloundnotdownAfterEditorAdd", isCloundnotdownAfterEditorAdd);
        bundle.putBoolean("FromEditorAdd", isFromEditorAdd);
        bundle.putBoolean("SALE_TEL_ORDER", SALE_TEL_ORDER);
        bundle.putString("FBS_robot_url", FBS_robot_url);
        bundle.putString("CHKCODE", CHKCODE);
        bundle.putString("ServerCHKCODE", ServerCHKCODE);
        bundle.putBoolean("MatchWithCHKCODE", MatchWithCHKCODE);
        bundle.putStringArray("mainIDWebChannel", mainIDWebChannel);
        bundle.putBoolean("checkSubBrokerageAccount", checkSubBrokerageAccount);
        bundle.putBoolean("disableTelOrder", disableTelOrder);
        bundle.putLong("intoBGTime", intoBGTime);
        bundle.putBoolean("intoBG", intoBG);
        bundle.putBoolean("show_withdraw_MSG", show_withdraw_MSG);
        bundle.putString("CaTypeForOrder", CaTypeForOrder);
        bundle.putBoolean("needShowPriceText", needShowPriceText);
        bundle.putBoolean("needShowAlertText", needShowAlertText);
        bundle.putBoolean("isNewActiveMessage", isNewActiveMessage);
        bundle.putString("forwardFuncId", forwardFuncId);
        bundle.putBoolean("isUseCustomFonts", isUseCustomFonts);
        BundleHelper.putIdTranslationMap(bundle, "FOIDTRAN", FOIDTRAN);
        bundle.putBoolean("FO_ORDER_TOUCH_FUTURES", FO_ORDER_TOUCH_FUTURES);
        bundle.putBoolean("FO_ORDER_TOUCH_OPTION", FO_ORDER_TOUCH_OPTION);
        bundle.putBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS", STOCK_FO_FUTURE_ORDER_BUTTONS);
        bundle.putBoolean("STOCK_FO_OPTION_ORDER_BUTTONS", STOCK_FO_OPTION_ORDER_BUTTONS);
        bundle.putBoolean("STOCK_EO_ORDER_BUTTONS", STOCK_EO_ORDER_BUTTONS);
        bundle.putBoolean("HIDE_BIRTHDAY", hideBirthday);
        bundle.putBoolean("showConfirmViewSwitch", showConfirmViewSwitch);
        bundle.putBoolean("openStockMatching", openStockMatching);
        bundle.putBoolean("isUsingAccountsV2", isUsingAccountsV2);
        bundle.putInt("HALF_TRANSPARENT_TIME", HALF_TRANSPARENT_TIME);
        bundle.putInt("HALF_TRANSPARENT_TIME_DEAL", HALF_TRANSPARENT_TIME_DEAL);
        bundle.putBoolean("dontCheckCADate", dontCheckCADate);
        bundle.putStringArray("dontConnectList", dontConnectList);
        bundle.putStringArray("ipxMap", ipxMap);
        bundle.putBoolean("hasGOTouch", hasGOTouch);
        bundle.putBoolean("enableFakeAppValidate", enableFakeAppValidate);
        bundle.putBoolean("isLoginPwdExpired", isLoginPwdExpired);
        bundle.putBoolean("newAccountPopupWindow", newAccountPopupWindow);
        bundle.putBoolean("sendCostExplanationLog", sendCostExplanationLog);
        bundle.putBoolean("openOddLotTrading", openOddLotTrading);
        bundle.putBoolean("openFlagView", openFlagView);
        bundle.putBoolean("isSHOW_Permission_Description", isSHOW_Permission_Description);
        bundle.putBoolean("isScreenshotSetting", isScreenshotSetting);
        bundle.putBoolean("isOpenWarning_US", isOpenWarning_US);
        bundle.putString("changePassWordState", changePassWordState);
        bundle.putString("changePassWordMsg1", changePassWordMsg1);
        bundle.putString("changePassWordMsg2", changePassWordMsg2);
        bundle.putBoolean("SAVE_TWO_LOGIN_PASSWORD", SAVE_TWO_LOGIN_PASSWORD);
        bundle.putBoolean("isVIPconnect", isVIPconnect);
        bundle.putBoolean("enableVIP", enableVIP);
        bundle.putBoolean("muitiFinger", muitiFinger);
        bundle.putBoolean("isSoOpenSmartorder", isSoOpenSmartorder);
        bundle.putBoolean("isFoOpenSmartorder", isFoOpenSmartorder);
        bundle.putBoolean("FBS_OpenOTP", FBS_OpenOTP);
        bundle.putString("PersonalInfoUpdate_URL", PersonalInfoUpdate_URL);
        bundle.putString("GoOnlineOpenAccount_URL", GoOnlineOpenAccount_URL);
        bundle.putBoolean("HNS_OpenOTP", HNS_OpenOTP);
        bundle.putString("otpAuthNotesText", otpAuthNotesText);
        bundle.putString("otpAuthNotes2Text", otpAuthNotes2Text);
        bundle.putString("basicInformationState", basicInformationState);
        bundle.putString("CAAPPLY_MSG", CAAPPLY_MSG);
        bundle.putBoolean("OffInternationalBtn", OffInternationalBtn);
        bundle.putString("signDoubleAuth", signDoubleAuth);
        bundle.putString("u7003", u7003);
        bundle.putString("w7003", w7003);
        bundle.putBoolean("noIntoMenu", noIntoMenu);
        bundle.putBoolean("secondLogin", secondLogin);
        bundle.putBoolean("dontLimitAccountSearchEdit", dontLimitAccountSearchEdit);
        bundle.putBoolean("isEmulator", isEmulator);
        bundle.putBoolean("UPDthenFRC", UPDthenFRC);
        bundle.putBoolean("showWarningDO", showWarningDO);
        bundle.putBoolean("hideMiddleName", hideMiddleName);
        bundle.putBoolean("BIOMETRIC", BIOMETRIC);
        bundle.putBoolean("OTPBirthdayVerification", OTPBirthdayVerification);
        bundle.putBoolean("OTPmaskPhoneNumberMediaUri", OTPmaskPhoneNumberMediaUri);
        bundle.putBoolean("OTPmaskEmailMediaUri", OTPmaskEmailMediaUri);
        bundle.putBoolean("enableCustomDisplayAccName", enableCustomDisplayAccName);
        bundle.putStringArray("customDisplayAccNameColors", customDisplayAccNameColors);
        bundle.putBoolean("enableOrderHint", enableOrderHint);
        bundle.putBoolean("highlightOrderStockOrderButtons", highlightOrderStockOrderButtons);
        bundle.putInt("orderCountDownTime", orderCountDownTime);
        bundle.putBoolean("manualActivePopMsgDurationSystem", manualActivePopMsgDurationSystem);
        bundle.putInt("timeInterval", timeInterval);
        bundle.putString("newsIp", newsIp);
        bundle.putString("STOCKSPEEDORDER_WARN", STOCKSPEEDORDER_WARN);
        bundle.putString("FUTURESSPEEDORDER_WARN", FUTURESSPEEDORDER_WARN);
        bundle.putString("OPTIONSPEEDORDER_WARN", OPTIONSPEEDORDER_WARN);
        bundle.putString("SO_QUICK_LAUNCH_BTN1", SO_QUICK_LAUNCH_BTN1);
        bundle.putString("SO_QUICK_LAUNCH_BTN2", SO_QUICK_LAUNCH_BTN2);
        bundle.putString("SO_QUICK_LAUNCH_BTN3", SO_QUICK_LAUNCH_BTN3);
        bundle.putString("FO_QUICK_LAUNCH_BTN1", FO_QUICK_LAUNCH_BTN1);
        bundle.putString("FO_QUICK_LAUNCH_BTN2", FO_QUICK_LAUNCH_BTN2);
        bundle.putString("FO_QUICK_LAUNCH_BTN3", FO_QUICK_LAUNCH_BTN3);
        bundle.putBoolean("loginIDSaveImeiAndModel", loginIDSaveImeiAndModel);
        bundle.putBoolean("secureAccountNumber", secureAccountNumber);
        bundle.putString("W7005CHANGEPASSWORDSTATE", W7005CHANGEPASSWORDSTATE);
        bundle.putBoolean("openBorrowSecurities", openBorrowSecurities);
        bundle.putBoolean("openNativeSmart", openNativeSmart);
        bundle.putBoolean("useNativeDeductionSetting", useNativeDeductionSetting);
        bundle.putBoolean("useRealStrade", useRealStrade);
        bundle.putBoolean("openOverlayDetection", openOverlayDetection);
        bundle.putBoolean("openAutoLogout", openAutoLogout);
        return bundle;
    }

    public String getDayTradePic() {
        return this.DayTradePic;
    }

    public boolean isNEWCG() {
        return isNEWCG;
    }

    public boolean isTendyInfo() {
        return isTendyInfo;
    }

    public boolean isSAVEPW() {
        return SAVEPW;
    }

    public void setAutoGetCA(boolean autoGetCA) {
        this.autoGetCA = autoGetCA;
    }

    public void setFINGER_TOUCH(boolean FINGER_TOUCH) {
        this.FINGER_TOUCH = FINGER_TOUCH;
    }

    public void setLogin_7005(boolean login_7005) {
        Login_7005 = login_7005;
    }

    public void setRE_QUERY_FUNC(String RE_QUERY_FUNC) {
        this.RE_QUERY_FUNC = RE_QUERY_FUNC;
    }

    public void setW7003(String w7003) {
        this.w7003 = w7003;
    }

    /** Writes every declared field into the returned JSON and the table fields into a nested bundle. */
    public JSONObject saveState(Bundle filesDir) {
        // Pairs with loadFromJson: the returned JSON feeds its reflection pass, and filesDir,
        // which this method modifies, feeds its nested-bundle pass. Both must be kept and handed
        // back together.
        JSONObject jsonObject = new JSONObject();
        Field[] fields = ACCInfo.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            // A field JsonFieldHelper cannot write, or an instance field read while instance is
            // null, is skipped silently. The JSON then lacks that key, and loadFromJson leaves the
            // field as it is.
            try {
                // Static fields are read with a null target and instance fields from the
                // singleton, so the JSON describes the object in instance no matter which object
                // this method is called on.
                if (Modifier.isStatic(f.getModifiers())) {
                    JsonFieldHelper.putField(f.get(null),f.getType(),jsonObject,f.getName());
                }
                else {
                    JsonFieldHelper.putField(f.get(instance),f.getType(),jsonObject,f.getName());
                }
            }
            catch(Exception e){
            }
        }

        // These keys are the ones loadFromJson reads from the nested bundle, so any key added or
        // renamed here must change there too.
        Bundle bundle = new Bundle();
        BundleHelper.putStringMatrixTable(bundle,"branch",branch);
        BundleHelper.putStringTable(bundle,"ACCOUNTS_SAVE_SELECT",accountsSaveSelect);
        BundleHelper.putIntegerTable(bundle,"ACCOUNTS_SAVE_SELECT_OLD",accountsSaveSelectOld);
        BundleHelper.putStringMatrix(bundle,"securitiesBranchCity",securitiesBranchCity);
        BundleHelper.putStringMatrixTable(bundle,"securitiesBranchInfo",securitiesBranchInfo);
        BundleHelper.putStringTable(bundle,"MapAuctionCode",MapAuctionCode);
        BundleHelper.putStringTable(bundle,"AREA_CODE",areaList);
        BundleHelper.putStringTable(bundle,"ACCOUNTS_SAVED_DATE",ACCOUNTS_SAVED_DATE);

        // Stores the TickInfoUtil singleton beside the tables.
        bundle.putParcelable("TickInfoUtil",TickInfoUtil.getInstance());

        BundleHelper.putStringMapping(bundle,"FOIDTRAN",FOIDTRAN);

        // Stored under the simple class name "ACCInfo", replacing any bundle already held under
        // that key in filesDir.
        filesDir.putBundle(ACCInfo.class.getSimpleName(), bundle);
        return jsonObject;
    }

    public boolean isCAPW() {
        return CAPW;
    }

    public String[] getDontConnectList() {
        return dontConnectList;
    }

    public boolean isNEWCGNoGK() {
        return isNEWCGNoGK;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public boolean isIS_SHOW_ALERT_ROOT_MSG() {
        return IS_SHOW_ALERT_ROOT_MSG;
    }

    public void setAutoLogoutItem(String[] autoLogoutItem) {
        this.autoLogoutItem = autoLogoutItem;
    }

    public void setFOIDTRAN(Hashtable<String, String> FOIDTRAN) {
        this.FOIDTRAN = FOIDTRAN;
    }

    public void setMultiAccountManage(boolean multiAccountManage) {
        this.multiAccountManage = multiAccountManage;
    }

    public void setRelogin(boolean relogin) {
        this.relogin = relogin;
    }

    public void setW7005CHANGEPASSWORDSTATE(String w7005CHANGEPASSWORDSTATE) {
        W7005CHANGEPASSWORDSTATE = w7005CHANGEPASSWORDSTATE;
    }

    /**
     * Emits one positional sequence that the parcel constructor reads back in the same order.
     * Besides instance fields, the sequence carries the static maps, goSaveMarketType and the
     * TickInfoUtil singleton. flags is passed through to the map helpers and the embedded object.
     * Booleans go through writeValue, which adds a type tag, while ints, longs and doubles are
     * written raw, so each write must match its read in kind as well as in position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TPProdID);
        dest.writeString(TPUniqueID);
        dest.writeString(simpleSN);
        dest.writeString(TPUniqueAccount);
        ParcelMapHelper.writeMap(dest, flags, accountNameMap);
        ParcelMapHelper.writeMap(dest, flags, accountCodeMap);
        dest.writeValue(NeedChackCA);
        dest.writeValue(PassMothed);
        dest.writeValue(enforceLoginType);
        dest.writeValue(menuBackButton);
        dest.writeInt(loginType);
        dest.writeInt(loginMode);
        dest.writeValue(autoGetCA);
        dest.writeValue(canGetCA);
        ParcelMapHelper.writeList(dest, flags, branch);
        dest.writeString(directoryName);
        dest.writeValue(TWCA);
        dest.writeValue(intoInputOrderMode);
        dest.writeValue(multiAccountManage);
        dest.writeValue(orderTurnStatus);
        dest.writeValue(orderVideo);
        dest.writeValue(orderVibrate);
        dest.writeValue(dealTurnStatus);
        dest.writeValue(dealVideo);
        dest.writeValue(dealVibrate);
        dest.writeValue(openGetCA);
        dest.writeValue(openStockInfo);
        dest.writeValue(isTPHttpsProtocol);
        dest.writeStringArray(checkTelegram);
        dest.writeLongArray(beforeSendTime);
        dest.writeLong(checkTelegramTime);
        dest.writeValue(relogin);
        dest.writeString(subscribeAccount);
        dest.writeString(VAR);
        dest.writeString(VARCOMM);
        dest.writeString(HTML);
        dest.writeString(BSMODE);
        dest.writeValue(SMFLAG);
        dest.writeValue(ACTIVE);
        dest.writeValue(OVERDAY);
        dest.writeValue(ShowBranchName);
        dest.writeValue(ShowAccName);
        dest.writeValue(CostPrice);
        dest.writeString(filename);
        dest.writeString(headername);
        dest.writeString(securitiesName);
        dest.writeValue(MULTI_SECURITIES);
        dest.writeValue(securitySingle);
        dest.writeInt(LASTMYVIEW);
        dest.writeString(W9904);
        dest.writeString(W9905);
        dest.writeString(clientIP);
        dest.writeValue(EMSTATE);
        dest.writeValue(EMORDER_ESTIMATE);
        dest.writeValue(SEC_OPTION);
        dest.writeValue(FO_STOP);
        dest.writeInt(securitiesAccountLength);
        dest.writeValue(HIDEID);
        dest.writeInt(HIDEID_COUNT);
        dest.writeValue(HIDEID_REMOVE_ALL);
        dest.writeValue(HIDE_PERSONAL_ID);
        dest.writeValue(PW_KEY_LIMIT);
        dest.writeValue(PW_LIMIT);
        dest.writeInt(PW_LIMIT_MIN);
        dest.writeInt(PW_LIMIT_MAX);
        dest.writeValue(PW_KEY_UNLIMIT_OLD);
        dest.writeValue(PW_RULE_BTN_GONE);
        dest.writeValue(CA_PW_LIMIT);
        dest.writeInt(CA_PW_LIMIT_MIN);
        dest.writeInt(CA_PW_LIMIT_MAX);
        dest.writeInt(CA_PW_INPUT_TYPE);
        dest.writeStringArray(secFunCode);
        dest.writeString(secHeaderName);
        dest.writeValue(isMenuSecFun);
        dest.writeString(inputUserID);
        dest.writeValue(isTendyInfo);
        dest.writeValue(isCAEX);
        dest.writeValue(isNEWCG);
        dest.writeValue(multiAccountManage_CAP);
        dest.writeValue(isAccountManage);
        dest.writeValue(TWGETCA);
        dest.writeString(CATYPE);
        dest.writeValue(isOPENCA);
        dest.writeString(MC_Defalut);
        dest.writeString(FTIME);
        dest.writeValue(CAPW);
        dest.writeInt(AC_Mode);
        dest.writeValue(PWDMD5);
        dest.writeValue(FO_POPULAR);
        dest.writeString(ORDER_STYLE);
        dest.writeString(RE_QUERY_FUNC);
        dest.writeValue(FO_ORDER_TOUCH);
        dest.writeValue(Login_7005);
        dest.writeInt(Login_7005_Mode);
        dest.writeValue(EO_PUSH);
        dest.writeValue(CustomList_Show);
        dest.writeValue(Option_Short);
        dest.writeValue(PNUM);
        dest.writeValue(SIGNSPACE);
        dest.writeString(keyInBID);
        dest.writeString(keyInAC);
        dest.writeValue(TWCA_GENKEY);
        dest.writeValue(TWCA_REG);
        dest.writeValue(TWCA_SINGLE);
        dest.writeValue(SIGNFLAG);
        dest.writeValue(MAM_SINGLE);
        dest.writeValue(ESUN_MAM);
        dest.writeStringArray(ORDER_SETUP_ENABLE);
        dest.writeStringArray(ORDER_SETUP_PARAM);
        dest.writeStringArray(immutable_ORDER_SETUP_PARAM);
        dest.writeStringArray(MARGIN_TYPE_ENABLE);
        dest.writeStringArray(MARGIN_TYPE_PARAM);
        dest.writeValue(SAVEPW);
        dest.writeValue(KEEP_ORDER);
        dest.writeValue(CA_ACTIVE_MSG);
        dest.writeStringArray(VOICE_ORDER_NAME);
        dest.writeStringArray(VOICE_ORDER_TEL);
        dest.writeStringArray(LOGIN_OPTION_DATA);
        dest.writeString(SERVICE_SETUP_TEL);
        dest.writeString(URL_ORDER_TYPE);
        dest.writeStringArray(URL_ORDER_DATA);
        dest.writeString(ORDER_SETUP_STATUS);
        dest.writeString(ORDER_SETUP_MODE);
        dest.writeValue(ORDER_SETUP_FLAG);
        dest.writeStringArray(HIDE_ACC_QUERY);
        dest.writeStringArray(ACCOUNT_AUTO_REQUERY);
        ParcelMapHelper.writeMap(dest, flags, accountsSaveSelect);
        ParcelMapHelper.writeMap(dest, flags, accountsSaveSelectOld);
        dest.writeString(APSOURCE);
        dest.writeString(APID);
        dest.writeString(APACCOUNT);
        dest.writeStringArray(TEMPDATA);
        dest.writeValue(AC_SEQUENCE);
        dest.writeValue(ACTIVE_MSG_ORDER);
        dest.writeValue(ACTIVE_MSG_DEAL);
        dest.writeValue(WLS_INFO);
        dest.writeValue(SO_ORDER_FIVE_BS);
        dest.writeValue(FO_ORDER_FIVE_BS);
        dest.writeInt(CA_KEY_SIZE);
        dest.writeValue(LOGIN_CHECKCA);
        dest.writeValue(Account_TradeMenu);
        dest.writeValue(Future_Short);
        dest.writeValue(TWCA_SN_TRANS);
        dest.writeValue(TWCA_GENKEY_LOGINPW);
        dest.writeString(NEARBASE_URL);
        dest.writeValue(NEW_TECH_DIAGRAM);
        dest.writeStringArray(ACC_QUERY_SAVE);
        dest.writeValue(STOCK_HIDE_INPUT);
        dest.writeStringArray(ORDER_STOP_MARKETTYPE);
        dest.writeString(PW_RULE);
        dest.writeValue(CA_BIRTHDAY);
        dest.writeInt(CA_GENKEY_INPUT_MODE);
        dest.writeValue(isEOUseTPWD);
        dest.writeValue(BTN_CADEL_STATE);
        dest.writeValue(BTN_CAUPLOAD_STATE);
        dest.writeValue(BTN_CADOWNLOAD_STATE);
        dest.writeString(LOGIN_TRY_URL);
        dest.writeString(HNS_FC_URL);
        dest.writeString(HNS_ECounter_URL);
        dest.writeInt(FSCA_GENKEY_MODE);
        dest.writeInt(FSCA_GENKEY_HASH);
        dest.writeValue(LOGIN_TRY_SHOW);
        dest.writeValue(isOldCA);
        dest.writeValue(isShowDayTradeMsg);
        dest.writeValue(isShowMsgBySymbol);
        dest.writeValue(ShowDayTradeInConfirm);
        dest.writeString(DayTradeMsgInConfirm);
        dest.writeValue(Use_New_FSCA_DB);
        dest.writeValue(PRSInfo);
        dest.writeValue(isFIRST_SELL);
        dest.writeValue(isFORCE_FIRST_SELL_FLAG);
        dest.writeString(DayTradeFirstSellPic);
        dest.writeString(DayTradePic);
        dest.writeValue(DAY_TRADE_ANOTHER_TEXT);
        dest.writeValue(SHOW_FIRST_SELL_ALERT);
        dest.writeValue(loginOpenAPP);
        dest.writeValue(isNEWCGNoGK);
        dest.writeValue(isTW_GENKEY_ACCOUNT_HIDE);
        dest.writeValue(isGO_SAVE_TEMP);
        dest.writeInt(MULTI_ACCOUNTS_MAX);
        dest.writeValue(DELETE_OVER_MAX_ACCOUNTS);
        ParcelMapHelper.writeMapOfLists(dest, securitiesBranchCity);
        ParcelMapHelper.writeList(dest, flags, securitiesBranchInfo);
        dest.writeValue(isCHTCA);
        dest.writeValue(isCHTCANOGK);
        dest.writeValue(checkOverseasConnectionWithAccount);
        dest.writeValue(hasOverseasAccounts);
        dest.writeString(overseasFuturesName);
        dest.writeString(accountOsfTabName);
        dest.writeString(singleBID);
        dest.writeString(singleAC);
        dest.writeString(phoneIP);
        dest.writeValue(isV3Map);
        dest.writeValue(subscription_caaply);
        dest.writeValue(isGenkeyMode);
        dest.writeValue(isTrimZero);
        dest.writeValue(isPwShow);
        dest.writeValue(isOrderPwShow);
        dest.writeValue(isORDER_PASSWORD_STATUS_CHANGE);
        dest.writeValue(isROC_CA_BIRTHDAY);
        dest.writeValue(isFSCAState);
        dest.writeValue(isLongTouchShowPw);
        // The reader expects this second write, so dropping it alone would shift every later slot.
        dest.writeValue(HIDE_PERSONAL_ID);
        dest.writeValue(use7003Name);
        dest.writeValue(isEstimateCost);
        dest.writeDouble(charge);
        dest.writeInt(MinCharge);
        dest.writeIntArray(estimateSetting);
        dest.writeValue(forceCleanGOFault);
        dest.writeInt(getNewsCount);
        dest.writeValue(isCGIgnoreBase64);
        dest.writeString(productName);
        dest.writeString(CSKEY);
        dest.writeValue(showPersonalInfo);
        dest.writeValue(hideUnusePersonalList);
        dest.writeValue(isUpdateGenkeyBirthday);
        dest.writeValue(isFirst_ETF_limit);
        dest.writeValue(isMessageAddAccount);
        dest.writeValue(isTrail);
        dest.writeValue(isXOREncrypt);
        dest.writeValue(isActiveBackNew);
        dest.writeValue(isVoteDebug);
        dest.writeValue(isVoteWeb);
        dest.writeValue(isMergeOverseasFutureAndOptionList);
        dest.writeInt(preventFastClickInterval);
        dest.writeInt(notTradedClickItemName);
        dest.writeValue(isShowCustomList);
        dest.writeInt(dateShowMode);
        dest.writeValue(isShowSOTradeLoanInfo);
        dest.writeInt(FSCA_UPLOAD_PassLengthLimit);
        dest.writeValue(isAccountsToPersonalInfo);
        dest.writeValue(FINGER_TOUCH);
        dest.writeValue(ORDER_VOICE);
        dest.writeValue(MOVE_OLD_CATALBE_TO_NEW_CATABLE);
        dest.writeValue(STOCK_ORDER_BUTTONS);
        dest.writeValue(LOGIN_COMBINE_ACCOUNT_ID);
        ParcelMapHelper.writeMap(dest, flags, MapAuctionCode);
        ParcelMapHelper.writeMap(dest, flags, areaList);
        ParcelMapHelper.writeMap(dest, flags, ACCOUNTS_SAVED_DATE);
        dest.writeValue(isAccountSaveDatePeriod);
        dest.writeValue(LOGIN_PW_LIMIT);
        dest.writeInt(LOGIN_PW_LIMIT_MIN);
        dest.writeInt(LOGIN_PW_LIMIT_MAX);
        dest.writeValue(isW7006);
        dest.writeValue(FUNTINVEST_ENABLE);
        dest.writeValue(isPayExplain);
        dest.writeValue(isUSE_W9907_SYNC);
        dest.writeValue(isUSE_W9907_AUTOSYNC);
        dest.writeValue(is_ETF_Goup);
        dest.writeValue(SCREEN_ON);
        dest.writeValue(isShowMPMsg);
        dest.writeValue(isOnlyShowPersonalInfo);
        dest.writeString(CTY_ELECBILL_URL);
        dest.writeValue(isCTY_Token);
        dest.writeString(CTYTokenUrl);
        dest.writeValue(TWCA_GENKEY_LOGINPW_BIRTHDAY);
        dest.writeString(CTY_SignOnlineUrl);
        dest.writeString(CTY_EditProfileUrl);
        dest.writeString(CTY_OrderServiceUrl);
        dest.writeString(goSaveMarketType);
        dest.writeInt(WearCustomListMode);
        dest.writeString(ESUN_forgetMPUrl);
        dest.writeString(ESUN_NewsUrl);
        dest.writeValue(isFIRST_BUY);
        dest.writeValue(SHOW_FIRST_BUY_ALERT);
        dest.writeValue(ACTIVE_POP_MSG);
        dest.writeInt(ACTIVE_POP_MSG_DURATION);
        dest.writeValue(IS_SHOW_ALERT_ROOT_MSG);
        dest.writeInt(DEFAULT_AUTO_LOGOUT_INDEX);
        dest.writeStringArray(autoLogoutItem);
        dest.writeLongArray(autoLogoutTime);
        dest.writeValue(hasSellStockForRepayment);
        dest.writeString(urlcallappCode);
        dest.writeString(urlcallappPARAM);
        dest.writeValue(isCloundnotdownAfterEditorAdd);
        dest.writeValue(isFromEditorAdd);
        dest.writeValue(use7005Name);
        dest.writeValue(SALE_TEL_ORDER);
        dest.writeString(FBS_robot_url);
        dest.writeString(CHKCODE);
        dest.writeString(ServerCHKCODE);
        dest.writeValue(MatchWithCHKCODE);
        dest.writeValue(disableTelOrder);
        dest.writeLong(intoBGTime);
        dest.writeValue(intoBG);
        dest.writeValue(show_withdraw_MSG);
        dest.writeString(CaTypeForOrder);
        dest.writeStringArray(mainIDWebChannel);
        // writeParcelable records the class name before the content, which is why the reader
        // passes TickInfoUtil's class loader.
        dest.writeParcelable(TickInfoUtil.getInstance(), flags);
        dest.writeValue(checkSubBrokerageAccount);
        dest.writeValue(needShowPriceText);
        dest.writeValue(needShowAlertText);
        dest.writeValue(isNewActiveMessage);
        dest.writeString(forwardFuncId);
        dest.writeValue(isUseCustomFonts);
        ParcelMapHelper.writeMap(dest, flags, FOIDTRAN);
        dest.writeValue(FO_ORDER_TOUCH_FUTURES);
        dest.writeValue(FO_ORDER_TOUCH_OPTION);
        dest.writeValue(STOCK_FO_FUTURE_ORDER_BUTTONS);
        dest.writeValue(STOCK_FO_OPTION_ORDER_BUTTONS);
        dest.writeValue(STOCK_EO_ORDER_BUTTONS);
        dest.writeValue(hideBirthday);
        dest.writeValue(showConfirmViewSwitch);
        dest.writeValue(openStockMatching);
        dest.writeValue(isUsingAccountsV2);
        dest.writeInt(HALF_TRANSPARENT_TIME);
        dest.writeInt(HALF_TRANSPARENT_TIME_DEAL);
        dest.writeValue(dontCheckCADate);
        dest.writeStringArray(dontConnectList);
        dest.writeStringArray(ipxMap);
        dest.writeValue(isLoginPwdExpired);
        dest.writeValue(enableFakeAppValidate);
        dest.writeValue(newAccountPopupWindow);
        dest.writeValue(sendCostExplanationLog);
        dest.writeValue(hasGOTouch);
        dest.writeValue(isOpenWarning_US);
        dest.writeValue(openOddLotTrading);
        dest.writeValue(openFlagView);
        dest.writeValue(isSHOW_Permission_Description);
        dest.writeValue(isScreenshotSetting);
        dest.writeString(changePassWordState);
        dest.writeString(changePassWordMsg1);
        dest.writeString(changePassWordMsg2);
        dest.writeValue(SAVE_TWO_LOGIN_PASSWORD);
        dest.writeValue(isVIPconnect);
        dest.writeValue(enableVIP);
        dest.writeValue(muitiFinger);
        dest.writeValue(isSoOpenSmartorder);
        dest.writeValue(isFoOpenSmartorder);
        dest.writeValue(OffInternationalBtn);
        dest.writeString(signDoubleAuth);
        dest.writeString(PersonalInfoUpdate_URL);
        dest.writeString(GoOnlineOpenAccount_URL);
        dest.writeString(u7003);
        dest.writeString(w7003);
        dest.writeValue(noIntoMenu);
        dest.writeValue(secondLogin);
        dest.writeValue(FBS_OpenOTP);
        dest.writeValue(dontLimitAccountSearchEdit);
        dest.writeValue(isEmulator);
        dest.writeString(basicInformationState);
        dest.writeValue(UPDthenFRC);
        dest.writeValue(showWarningDO);
        dest.writeValue(hideMiddleName);
        dest.writeValue(BIOMETRIC);
        dest.writeValue(OTPBirthdayVerification);
        dest.writeValue(OTPmaskPhoneNumberMediaUri);
        dest.writeValue(OTPmaskEmailMediaUri);
        dest.writeValue(enableCustomDisplayAccName);
        dest.writeStringArray(customDisplayAccNameColors);
        dest.writeValue(enableOrderHint);
        dest.writeValue(highlightOrderStockOrderButtons);
        dest.writeInt(orderCountDownTime);
        dest.writeValue(manualActivePopMsgDurationSystem);
        dest.writeString(W7005CHANGEPASSWORDSTATE);
        dest.writeInt(timeInterval);
        dest.writeString(newsIp);
        dest.writeString(STOCKSPEEDORDER_WARN);
        dest.writeString(FUTURESSPEEDORDER_WARN);
        dest.writeString(OPTIONSPEEDORDER_WARN);
        dest.writeValue(HNS_OpenOTP);
        dest.writeString(otpAuthNotesText);
        dest.writeString(otpAuthNotes2Text);
        dest.writeString(CAAPPLY_MSG);
        dest.writeString(SO_QUICK_LAUNCH_BTN1);
        dest.writeString(SO_QUICK_LAUNCH_BTN2);
        dest.writeString(SO_QUICK_LAUNCH_BTN3);
        dest.writeString(FO_QUICK_LAUNCH_BTN1);
        dest.writeString(FO_QUICK_LAUNCH_BTN2);
        dest.writeString(FO_QUICK_LAUNCH_BTN3);
        dest.writeValue(isEmulator);
        dest.writeValue(secureAccountNumber);
        dest.writeValue(loginIDSaveImeiAndModel);
        dest.writeValue(openBorrowSecurities);
        dest.writeValue(openNativeSmart);
        dest.writeValue(useNativeDeductionSetting);
        dest.writeValue(useRealStrade);
        // Anything appended at the end here must also be appended at the end of the matching read
        // sequence.
        dest.writeValue(openOverlayDetection);
        // This is the last value written.
        dest.writeValue(openAutoLogout);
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

    /**
     * Joins "G:", TPProdID and simpleSN with no separator. Example: TPProdID "AB" and simpleSN
     * "12" give "G:AB12". A null part appears as the text "null", as in "G:ABnull".
     */
    public String getGroupTag() {
        return "G:" + getTPProdID() + getSimpleSN();
    }

    public boolean getSignFlag() {
        return this.SIGNFLAG;
    }

    public void setAutoLogoutTime(long[] value){
        autoLogoutTime = value;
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

    public void setFoOrderTouch(boolean foOrderTouch) {
        FO_ORDER_TOUCH = foOrderTouch;
    }

    public void setSecOption(boolean secOption) {
        SEC_OPTION = secOption;
    }

    public void setFoPopular(boolean foPopular){
        this.FO_POPULAR = foPopular;
    }

    /**
     * 是否開啟美股小白單警示視窗
     * */
    public void setOpenWarningUs(boolean OpenWarning_US) {
        this.isOpenWarning_US = OpenWarning_US;
    }

    // Texts, URLs and limits by key, from the account message table (Message, loaded from
    // acc_message.properties); a key the table lacks gives the default, or "" as Message.get does.
    private static String message(String key, String defaultValue) {
        // A key the table contains always gets Message.get's answer, even when that text is empty.
        // defaultValue is used only when contains returns false.
        Message messages = Message.getInstance();
        return messages.contains(key) ? messages.get(key) : defaultValue;
    }

    /**
     * getString, getMessage(key), getConfigValue(key) and lookupValue perform the same lookup with
     * "" as the fallback.
     */
    public static String getString(String key) {
        return message(key, "");
    }

    public static String getMessage(String key) {
        return message(key, "");
    }

    /** The text with its literal "\\n" marks as lineBreak and its %s places filled with args, in order. */
    public static String getMessage(String key, String lineBreak, Object... args) {
        // Example: stored text "Hi %s\\nBye" (a backslash followed by n), with lineBreak "<br>"
        // and argument "Ann", gives "Hi Ann<br>Bye". lineBreak is inserted before formatting, so a
        // percent sign in it is treated as a format marker. Too few arguments for the markers
        // throws MissingFormatArgumentException.
        return String.format(getMessage(key).replace("\\n", lineBreak), args);
    }

    /**
     * getStringOrDefault, getMessageOrDefault, getPairValue, getConfigValue(key, defaultValue) and
     * getSetting differ only in name.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        return message(key, defaultValue);
    }

    public static String getMessageOrDefault(String key, String defaultValue) {
        return message(key, defaultValue);
    }

    public static String getPairValue(String key, String defaultValue) {
        return message(key, defaultValue);
    }

    /**
     * Formats the looked-up text with no line-break handling. getFormattedString and
     * formatMessagePair forward here unchanged.
     */
    public static String formatMessage(String key, Object... args) {
        return String.format(getMessage(key), args);
    }

    public static String getFormattedString(String key, Object... args) {
        return formatMessage(key, args);
    }

    public static String formatMessagePair(String key, Object... args) {
        return formatMessage(key, args);
    }

    public static String getConfigValue(String key) {
        return message(key, "");
    }

    public static String getConfigValue(String key, String defaultValue) {
        return message(key, defaultValue);
    }

    public static String lookupValue(String key) {
        return message(key, "");
    }

    public static String getSetting(String key, String defaultValue) {
        return message(key, defaultValue);
    }

    /**
     * Same as saveState, including the nested bundle it writes into filesDir.
     */
    public JSONObject toJson(Bundle filesDir) {
        return saveState(filesDir);
    }

    // The page in front becomes the context this object hands on (getActivity).
    public void applyTheme(Context activity) {
        // Same effect as setActivity.
        this.activity = activity;
    }

    // The product id names this broker to the trade server ("TP_SERVER") and keys its stores.
    public void setTpProdId(String value) {
        // Same effect as setTPProdID. getGroupTag and the ten getters below read this value.
        TPProdID = value;
    }

    /**
     * getServerId through getBrokerId all return TPProdID unchanged; they differ only in name.
     */
    public String getServerId() {
        return TPProdID;
    }

    public String getTpServer() {
        return TPProdID;
    }

    public String getTpServerId() {
        return TPProdID;
    }

    public String getTradeServerId() {
        return TPProdID;
    }

    public String getSecuritiesId() {
        return TPProdID;
    }

    public String getServerTag() {
        return TPProdID;
    }

    public String getServerName() {
        return TPProdID;
    }

    public String getProductId() {
        return TPProdID;
    }

    public String getChannelId() {
        return TPProdID;
    }

    public String getBrokerId() {
        return TPProdID;
    }

    /**
     * getBranchId and getTPBranchNo both return singleBID.
     */
    public String getBranchId() {
        return singleBID;
    }

    /**
     * Returns TPUniqueID, the same value as getTPUniqueID.
     */
    public String getUuid() {
        return TPUniqueID;
    }

    public String getTPAccountId() {
        return TPUniqueAccount;
    }

    public String getTPBranchNo() {
        return singleBID;
    }

    public String getTPBrokerName() {
        return securitiesName;
    }

    /**
     * 0 when secFunCode is null, otherwise its length; an empty array also gives 0.
     */
    public int getMenuCount() {
        return secFunCode == null ? 0 : secFunCode.length;
    }

    /**
     * Returns FBSInfo, which setFBSInfo writes.
     */
    public boolean isExtraInfo() {
        return FBSInfo;
    }

    public String getSecuritySingleCode() {
        return getSecuritySingleFlag();
    }

    public String getApid() {
        return APID;
    }

    public String getApSource() {
        return APSOURCE;
    }

    public String[] getOrderSetupEnable() {
        return ORDER_SETUP_ENABLE;
    }

    public String[] getOrderSetupParam() {
        return ORDER_SETUP_PARAM;
    }

    public String getServiceSetupTel() {
        return SERVICE_SETUP_TEL;
    }

    public String[] getVoiceOrderTel() {
        return VOICE_ORDER_TEL;
    }

    public String getInputUserId() {
        return inputUserID;
    }

    public void setMultiSecurities(boolean value) {
        MULTI_SECURITIES = value;
    }

    public void setSimpleSn(String value) {
        simpleSN = value;
    }

    public void setURLOrderType(String value) {
        URL_ORDER_TYPE = value;
    }

    public void setUrlcallappCode(String value) {
        urlcallappCode = value;
    }

    public void setCallAppCode(String value) {
        urlcallappCode = value;
    }

    public String getCallAppCode() {
        return urlcallappCode;
    }

    public String getCallAppData() {
        return urlcallappCode;
    }

    public void setUrlcallappParam(String value) {
        urlcallappPARAM = value;
    }

    public String getCallAppParam() {
        return urlcallappPARAM;
    }

    /**
     * Returns URL_ORDER_DATA, the same array getUrlOrderData returns.
     */
    public String[] getCallAppAccounts() {
        return URL_ORDER_DATA;
    }

    public String getChangePasswordAlert() {
        return changePassWordState;
    }

    public boolean getFingerTouch() {
        return FINGER_TOUCH;
    }

    public boolean isFingerprintEnabled() {
        return FINGER_TOUCH;
    }

    public boolean isMultiAccountManageCap() {
        return multiAccountManage_CAP;
    }

    /**
     * isOtpCheck, isOtpEnabled and isOpenOtpMode all return FBS_OpenOTP, as isFbsOpenOtp does.
     */
    public boolean isOtpCheck() {
        return FBS_OpenOTP;
    }

    public boolean isOtpEnabled() {
        return FBS_OpenOTP;
    }

    public boolean isOpenOtpMode() {
        return FBS_OpenOTP;
    }

    public void setFTime(String value) {
        FTIME = value;
    }

    public void setOtpFirstTime(String value) {
        FTIME = value;
    }

    public boolean isRootCheckEnabled() {
        return IS_SHOW_ALERT_ROOT_MSG;
    }

    public boolean isOverlayCheckEnabled() {
        return openOverlayDetection;
    }

    public boolean isLoginOpenApp() {
        return loginOpenAPP;
    }

    // The login mode string also serves as the default theme index.
    public String getFbsLoginMode() {
        return FBS_LoginMode;
    }

    public String getDefaultThemeMode() {
        return FBS_LoginMode;
    }

    public boolean isHideId() {
        return HIDEID;
    }

    public String getVar() {
        return VAR;
    }

    public void setVar(String value) {
        VAR = value;
    }

    /**
     * Returns DELETE_OVER_MAX_ACCOUNTS, the same flag as getDeleteOverMaxAccounts.
     */
    public boolean isMultiAccountsRemoveOld() {
        return DELETE_OVER_MAX_ACCOUNTS;
    }

    public boolean isKeepPassword() {
        return SAVEPW;
    }

    public boolean isSaveTradePassword() {
        return SAVE_TWO_LOGIN_PASSWORD;
    }

    /**
     * Returns multiAccountManage, the same flag as isMultiAccountManage.
     */
    public boolean isMultiAccountLogin() {
        return multiAccountManage;
    }

    /**
     * setLoginBid and setLoginUid write keyInBID and keyInAC, the same fields as setKeyInBID and
     * setKeyInAC.
     */
    public void setLoginBid(String value) {
        keyInBID = value;
    }

    public void setLoginUid(String value) {
        keyInAC = value;
    }

    /**
     * Negation of MAM_SINGLE. It is true by default because MAM_SINGLE starts false; isMAMSingle
     * reads the flag itself.
     */
    public boolean isMultiBidLogin() {
        return !MAM_SINGLE;
    }

    /**
     * Negation of isPwShow, so it is true on a fresh object.
     */
    public boolean isPasswordMasked() {
        return !isPwShow;
    }

    public boolean isShowLoadingAlways() {
        return showLoadingAlways;
    }

    public boolean isBidRequired() {
        return bidRequired;
    }

    /**
     * isPwKeyLimit, isPwLimit, getPwLimitMin and getPwLimitMax repeat isPW_KEY_LIMIT, isPW_LIMIT,
     * getPW_LIMIT_MIN and getPW_LIMIT_MAX.
     */
    public boolean isPwKeyLimit() {
        return PW_KEY_LIMIT;
    }

    public boolean isPwLimit() {
        return PW_LIMIT;
    }

    public int getPwLimitMin() {
        return PW_LIMIT_MIN;
    }

    public int getPwLimitMax() {
        return PW_LIMIT_MAX;
    }

    public void setCustomListShow(boolean value) {
        CustomList_Show = value;
    }

    public void setFoOrderTouchFutures(boolean value) {
        FO_ORDER_TOUCH_FUTURES = value;
    }

    public void setFoOrderTouchOption(boolean value) {
        FO_ORDER_TOUCH_OPTION = value;
    }

    /**
     * FO_ORDER_TOUCH, FO_ORDER_TOUCH_FUTURES and FO_ORDER_TOUCH_OPTION are three independent
     * flags; setting one does not change the others.
     */
    public boolean isTouchOrderEnabled() {
        return FO_ORDER_TOUCH;
    }

    public boolean isFuturesTouchEnabled() {
        return FO_ORDER_TOUCH_FUTURES;
    }

    public boolean isOptionTouchEnabled() {
        return FO_ORDER_TOUCH_OPTION;
    }

    public boolean isOddLotEnabled() {
        return openOddLotTrading;
    }

    public boolean isVoiceOrderEnabled() {
        return ORDER_VOICE;
    }

    /**
     * Returns useRealStrade, the same flag as isUseRealStrade.
     */
    public boolean isConditionOrderEnabled() {
        return useRealStrade;
    }

    /**
     * Returns OffInternationalBtn.
     */
    public boolean isDomesticOnly() {
        return OffInternationalBtn;
    }

    public void setStockOrderButtons(boolean value) {
        STOCK_ORDER_BUTTONS = value;
    }

    public boolean getStockOrderButtons() {
        return STOCK_ORDER_BUTTONS;
    }

    public boolean getStockFoFutureOrderButtons() {
        return STOCK_FO_FUTURE_ORDER_BUTTONS;
    }

    public boolean getStockFoOptionOrderButtons() {
        return STOCK_FO_OPTION_ORDER_BUTTONS;
    }

    /**
     * Returns STOCK_EO_ORDER_BUTTONS, the same flag as getStockEoOrderButtons.
     */
    public boolean isShowFunctionButtons() {
        return STOCK_EO_ORDER_BUTTONS;
    }

    public boolean isActivePopMsg() {
        return ACTIVE_POP_MSG;
    }

    public boolean isFoPopular() {
        return FO_POPULAR;
    }

    public boolean isSecOption() {
        return SEC_OPTION;
    }

    public boolean isShowFirstSellAlert() {
        return SHOW_FIRST_SELL_ALERT;
    }

    public boolean hasSellStockForRepayment() {
        return hasSellStockForRepayment;
    }

    /**
     * Returns EMSTATE, the same flag as getEmState.
     */
    public boolean hasSecSelection() {
        return EMSTATE;
    }

    public String[] getOrderStopMarkettype() {
        return ORDER_STOP_MARKETTYPE;
    }

    // SMFLAG turns the margin (資券) query of the stock order on.
    public boolean isSmFlag() {
        return SMFLAG;
    }

    public boolean isQuerySmEnabled() {
        return SMFLAG;
    }

    /**
     * Always the opposite of isSmFlag.
     */
    public boolean isMarginQueryDisabled() {
        return !SMFLAG;
    }

    public void setSmflag(boolean value) {
        SMFLAG = value;
    }

    public void setMarginEnabled(boolean value) {
        SMFLAG = value;
    }

    /**
     * getBSMode, getBsMode, getDefaultBuySell and getDefaultSide all return BSMODE.
     */
    public String getBsMode() {
        return BSMODE;
    }

    public String getDefaultBuySell() {
        return BSMODE;
    }

    public String getDefaultSide() {
        return BSMODE;
    }

    public boolean isBorrowEnabled() {
        return openBorrowSecurities;
    }

    public boolean isKeepLastStock() {
        return KEEP_ORDER;
    }

    /**
     * Returns Account_TradeMenu, the same flag as isAccount_TradeMenu.
     */
    public boolean hasOrderMenu() {
        return Account_TradeMenu;
    }

    public boolean hasOrderSettings() {
        return ORDER_SETUP_FLAG;
    }

    public boolean isOrderBoxEnabled() {
        return ORDER_SETUP_FLAG;
    }

    public boolean isQuickOrderEnabled() {
        return ORDER_SETUP_FLAG;
    }

    /**
     * Returns relogin, which setRelogin writes.
     */
    public boolean isAutoReload() {
        return relogin;
    }

    public boolean isNicknameColorEnabled() {
        return enableCustomDisplayAccName;
    }

    public boolean useHighlightColor() {
        return highlightOrderStockOrderButtons;
    }

    public boolean isLargeListDialog() {
        return largeListDialog;
    }

    /**
     * getBuySellIconName and getBuyIconName return DayTradeFirstSellPic and DayTradePic
     * respectively.
     */
    public String getBuySellIconName() {
        return DayTradeFirstSellPic;
    }

    public String getBuyIconName() {
        return DayTradePic;
    }

    public boolean isDayTradeHintEnabled() {
        return isShowDayTradeMsg;
    }

    public void setPendingPage(String value) {
        forwardFuncId = value;
    }

    public boolean isOrderHintEnabled() {
        return enableOrderHint;
    }

    /**
     * Returns canGetCA, the same flag as isCanGetCA.
     */
    public boolean canDownloadCertificate() {
        return canGetCA;
    }

    public void setCaType(String value) {
        CATYPE = value;
    }

    /**
     * getCertificateType and getSignAccountId both return CaTypeForOrder.
     */
    public String getCertificateType() {
        return CaTypeForOrder;
    }

    public String getSignAccountId() {
        return CaTypeForOrder;
    }

    /**
     * Returns phoneIP, the same value as getPhoneIp.
     */
    public String getAccountKey() {
        return phoneIP;
    }

    // The confirm button counts down from orderCountDownTime in steps of timeInterval (ms).
    public int getConfirmDelay() {
        return orderCountDownTime;
    }

    /**
     * Returns timeInterval, the same value as getTimeInterval.
     */
    public int getCountdownStep() {
        return timeInterval;
    }

    /**
     * Returns openOddLotTrading, the same flag as isOpenOddLotTrading and isOddLotEnabled.
     */
    public boolean hasOddLotOption() {
        return openOddLotTrading;
    }

    public boolean isOddLotDefault() {
        return oddLotDefault;
    }

    public boolean isOrderV4() {
        return orderV4;
    }

    /**
     * Returns sendCostExplanationLog, the same flag as isSendCostExplanationLog.
     */
    public boolean needCostConfirm() {
        return sendCostExplanationLog;
    }

    public boolean showAccountsList() {
        return showAccountsList;
    }

    public boolean isHideTradeDialog() {
        return hideTradeDialog;
    }

    public boolean isShowOrderResult() {
        return showOrderResult;
    }

    /**
     * showsSpecialMark and getSpecialMark are independent: the text is returned even while the
     * flag is off.
     */
    public boolean showsSpecialMark() {
        return showSpecialMark;
    }

    public String getSpecialMark() {
        return specialMark;
    }

    public boolean isPriceSpinnerEnabled() {
        return priceSpinnerEnabled;
    }
}
