package com.drateto.securities.object;
import android.os.Bundle;
import android.os.Parcelable;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

import bundleutil.BundleHelper;

/**
 * Holds the account and login settings of one app session. It is Serializable and Parcelable, and
 * toBundle flattens it into a Bundle keyed by plain strings. The static fields below belong to the
 * class, not to an instance, so Java serialization of an ACCInfo does not carry them.
 */
public class ACCInfo implements Serializable, Parcelable {
	
   /**
    * Shared by every ACCInfo instance and by all threads; Hashtable locks each single call, but a
    * read-then-write sequence is not atomic. toBundle copies the current contents under
    * "ACCOUNTS_SAVE_SELECT", so a bundle shows the global selection at the moment it was built.
    */
   public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();
  //全域紀錄选择账号
  public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();
  /**
   * Static like the maps above, so setting it on one instance changes it for all. toBundle writes
   * it under the key "GOSaveMarketype", not under the field name.
   */
  public static String goSaveMarketType;//當登入帳號時,需要切換到那一個市場
  /**
   * 需要檢查CA
   */
  private boolean NeedChackCA = true;
  /**
   * 程式是否申請完成
   */
  private boolean PassMothed = true;
  /** 強制 登入類型 改變 */
  private boolean enforceLoginType = false;
  /** 選單是否顯示返回功能 */
  private boolean menuBackButton = false;
  /**
   * Starts at -1, the only negative default among the int settings here. toBundle writes it as is
   * under "loginMode".
   */
  private int loginMode = -1;
  private boolean autoGetCA = false;
  private boolean canGetCA = true;
  /**
   * 是否使用TWCA（預設false）
   */
  private boolean TWCA = false;
  private boolean intoInputOrderMode = false;
  /**
   * 是否多帳戶管理
   */
  private boolean multiAccountManage = false;
  /**
   * 使否需要買賣委託書訊息即時通
   */
  private boolean orderTurnStatus = true;
  /**
   * 使否需要成競交易訊息即時通
   */
  private boolean dealTurnStatus = true;
  /**
   * 是否登入強制更新憑證
   */
  private boolean openGetCA = false;
  /**
   * Both strings default to "" rather than null, so a reader of "VAR" or "VARCOMM" gets an empty
   * string back, not null.
   */
  private String VAR = "";
  private String VARCOMM = "";
  /**
   * DM8000多功能下單委託書htm字串，格式XML
   */
  private String HTML = "";
  /**
   * 多功能下單委託改退ＣＧＩ模式，0是商品承銷 1是新股認購
   */
  private String BSMODE = "0";
  private boolean SMFLAG = false;
  private boolean OVERDAY = false;
  /**
   * 下單時是否顯示分公司名稱
   */
  private boolean ShowBranchName = false;
  /**
   * 下單時是否顯示戶名
   */
  private boolean ShowAccName = false;
  /**
   * 是否啟用成本(損益)試算
   */
  private boolean CostPrice = false;
  private boolean MULTI_SECURITIES = false;
  /**
   * 是否隱藏證券商代號
   */
  private boolean securitySingle = true;
  private int LASTMYVIEW = 0;
  /**
   * Kept as the string "N" by default, not a boolean, and written with putString. A reader must
   * compare strings.
   */
  private String W9904 = "N";
  private String W9905 = "N";
  private boolean EMORDER_ESTIMATE = false;
  /**
   * 緊急下單
   */
  private boolean EMSTATE = false;
  //是否顯示權證
  private boolean SEC_OPTION = false;
  /**
   * 期貨單停損
   */
  private boolean FO_STOP = false;
  /**
   * 證券帳號長度
   */
  private int securitiesAccountLength = 7;
  /**
   * 帳號隱藏全部
   */
  private boolean HIDEID = false;
  /**
   * 帳號隱藏後的顯示個數
   */
  public int HIDEID_COUNT = 4;
  /**
   * 帳號隱藏下方其它帳戶配置
   */
  public boolean HIDEID_REMOVE_ALL = false;
  /**
   * 是否隱藏身份證字號
   */
  private boolean HIDE_PERSONAL_ID = false;
  //密碼修改規則
  /**
   * 是否使用預設密碼規則
   */
  private boolean PW_KEY_LIMIT = true;
  /**
   * 是否使用自定義密碼長度規則
   */
  private boolean PW_LIMIT = false;
  /**
   * 自定義密碼長度規則,最小位數
   */
  private int PW_LIMIT_MIN = 6;
  
  /**
   * 自定義密碼長度規則,最大位數
   */
  private int PW_LIMIT_MAX = 10;
  /**
   * 是否不使用新密碼規則
   */
  private boolean PW_KEY_UNLIMIT_OLD = false;
  private boolean PW_RULE_BTN_GONE = false;
  /**
   * 是否啟用CA密碼長度規則
   */
  private boolean CA_PW_LIMIT = false;
  /**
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
  //安控功能表
  private boolean isMenuSecFun = false;
  
  private String inputUserID = "";
  private boolean isTendyInfo = false;
  /**
   * 是否啟用CA擴充功能
   */
  private boolean isCAEX = false;
  /**
   * 是否使用新證券憑證
   */
  private boolean isNEWCG = false;
  /**
   * 是否啟用多証券商帳號管理
   */
  private boolean multiAccountManage_CAP = false;
  private boolean isAccountManage = true; // 是否有帳號管理的功能
  private boolean TWGETCA = true;
  private String CATYPE = "F";
  private boolean isOPENCA = false;
  
  /**
   * 多空單買賣當沖模式 0.不啟動    1.啟動    2.預設為多  3.預設為空
   */
  private String MC_Defalut = "01";
  /**
   * 更新下次更頭片時間
   */
  private String FTIME = "";
  /**
   * 是否使用CAPW(預設為true)
   */
  private boolean CAPW = true;
  
  /**
   * 下單模式:1.期交所模式  2.一站式模式
   */
  public int AC_Mode = 2;

  /**
   * 下單密碼MD5 加密
   */
  private boolean PWDMD5 = false;
  
  /**
   * 期貨商品選單檔名設定
   */
  private boolean FO_POPULAR = false;
  
  private String ORDER_STYLE = "";
  
  /**
   *  證券查詢選單re_query功能id
   */
  private String RE_QUERY_FUNC = "";
  
  /**
   * 期貨帳號是否使用touch模式完成下單作業分別為期貨與選
   */
  private boolean FO_ORDER_TOUCH = false;
  
  /**
   * The on/off flag and Login_7005_Mode (0 to 2 per its comment) are stored apart, under
   * "Login_7005" and "Login_7005_Mode". A reader restores both independently.
   */
  private boolean Login_7005 = false;

	/**
	 * 0.不啟用 1.要群發期貨  2.要群發選擇權
	 */
  public int Login_7005_Mode = 0;
	
	/**
	 * 是否電子下單啟用推播
	 */
	private boolean EO_PUSH = false;
	
	/**
	 * 是否使用自定義自選股
	 */
	private boolean CustomList_Show = false;
	
	//*	期貨帳號顯示是否顯示簡稱
	private boolean Option_Short = false;
	//*	證券帳號顯示是否加個人資訊-YYY(BID)
	private boolean PNUM = false;
  private boolean  SIGNSPACE = true;//是否要做憑證ie空間判定

  /**
   * Defaults to null, unlike most string settings here. Bundle accepts a null value, so getString
   * on "keyInBID" or "keyInAC" returns null after a round trip.
   */
  private String keyInBID = null;
  
  private String keyInAC = null;
  
  /**
   * 是否啟用各家憑證專用
   */
  private boolean TWCA_GENKEY = false;
  
	/**
	 * 是否啟用新CA 註冊
	 */
  private boolean TWCA_REG = false;
  
	/**
	 * 是否啟用單客戶單分行簽章功能
	 */
	private boolean TWCA_SINGLE = false;
	
	/**
	 * 是否進行簽章 ((是否進行簽章機制))
	 */
	private boolean SIGNFLAG = false;
	
	/**
	 * 是否啟用單客戶單號管理功能
	 */
	private boolean MAM_SINGLE = false;
	
	private boolean ESUN_MAM = false;
	
	private boolean SAVEPW = false;
	
	private boolean KEEP_ORDER = true;//全部刪單
	
	/**
	 * 是否啟用新版的CA啟用推播功能
	 */
	private boolean CA_ACTIVE_MSG = true;

	/**
	 * 緊急下單申請的分公司和電話清單
	 */
	private String[] VOICE_ORDER_NAME = null;
	/**
	 * Defaults to null like VOICE_ORDER_NAME. putStringArray stores the null, so a reader must
	 * handle a missing array.
	 */
	private String[] VOICE_ORDER_TEL = null;
	private String[] LOGIN_OPTION_DATA = null;
	private String SERVICE_SETUP_TEL = "";
	private String URL_ORDER_TYPE = "";	//是否需要到電子下單查詢
	private String ORDER_SETUP_STATUS = "";	//是否完成申請
	/**
	 * A string "0" by default, not an int, so it is written with putString under
	 * "ORDER_SETUP_MODE".
	 */
	private String ORDER_SETUP_MODE = "0";	//電話還是電子
	private boolean ORDER_SETUP_FLAG = false; //電話下單開啟

	private String APSOURCE = "";
	private String APID = "";
	private String APACCOUNT = "";
	/**
	 * 投資規劃電子下單是否需要  ex: 先選有帳號的券商都能下單 不需要順序由上而下 否則1下單  2以上不給下單等第一個審核通過
	 */
	private boolean  AC_SEQUENCE = false;
	private boolean  ACTIVE_MSG_ORDER = true ;//第一次開啟  true 勾選
	private boolean  ACTIVE_MSG_DEAL = true ;//第一次開啟  true 勾選
	private boolean  WLS_INFO = false;// 投資規劃試算公式不顯示第三產業
	private boolean SO_ORDER_FIVE_BS = false;
	private boolean FO_ORDER_FIVE_BS = false;
	/**
	 * 新CA 金鑰長度
	 */
	private int CA_KEY_SIZE = 1024;
	/**
	 * 登入後是否要檢核CA
	 */
	private boolean LOGIN_CHECKCA = true;
	/**
	 * 是否顯示交易功能選單s
	 */
	private boolean Account_TradeMenu = true;
	
	/**
	 * 期貨當沖是否可以直接放空
	 */
	private boolean Future_Short = true;
	
	/**
	 * 新CA是否需要交易密碼
	 * */
	private boolean TWCA_SN_TRANS = false;
	
	/**
	 * 新CA是否 使用登入密碼產生金鑰
	 */
	private boolean TWCA_GENKEY_LOGINPW = false;
	
	/**
	 * 新CA是否 使用登入密碼.生日產生金鑰
	 */
	private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
	
	/**
	 * LBS 的URL
	 */
	private String NEARBASE_URL = "" ;
	
	/**
	 * 是否開啟台股可用的變線圖功能
	 */
	private boolean NEW_TECH_DIAGRAM = false ;
	
	/**
	 * 查詢交易結果保存查詢條件
	 */
	private String[] ACC_QUERY_SAVE = null ;
	
  /**
   * Defaults to "" and is written under "PW_RULE".
   */
  private String PW_RULE = "";

  // 將設定資料寫入 Bundle
  public Bundle toBundle() {
    // Builds a new Bundle on every call. Each key string is the contract with whatever reads the
    // bundle back. Most keys equal the field name, but several differ and must be matched exactly:
    // "Immutable_ORDER_SETUP_PARAM", "AREA_CODE", "ProductName", "GOSaveMarketype",
    // "CloundnotdownAfterEditorAdd", "FromEditorAdd", "HIDE_BIRTHDAY". Renaming a field leaves its
    // key unchanged; editing a key string changes what a reader finds.
    Bundle bundle = new Bundle();
    bundle.putString("TPProdID", TPProdID);
    bundle.putString("TPUniqueID", TPUniqueID);
    bundle.putString("simpleSN", simpleSN);
    bundle.putString("TPUniqueAccount", TPUniqueAccount);
    // The key keeps the field's spelling "NeedChackCA". A reader must use exactly this string.
    bundle.putBoolean("NeedChackCA", NeedChackCA);
    bundle.putBoolean("PassMothed", PassMothed);
    bundle.putBoolean("enforceLoginType", enforceLoginType);
    bundle.putBoolean("menuBackButton", menuBackButton);
    bundle.putInt("loginType", loginType);
    bundle.putInt("loginMode", loginMode);
    bundle.putBoolean("autoGetCA", autoGetCA);
    bundle.putBoolean("canGetCA", canGetCA);
    // Uses BundleHelper rather than a Bundle method, so the stored form of "branch" is whatever
    // that helper writes. Read it back through the matching helper.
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
    // Stored as a long array and a long. Readers must use getLongArray and getLong, since a typed
    // getter of the wrong type returns the default, not the value.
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
    // Both static maps are copied here, under keys that differ from the field names. The String
    // map and the Integer map go through different helper methods.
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
    // A map of string arrays and a list of string arrays. Both go through BundleHelper, so restore
    // them with its matching methods.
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
    // Written with putDouble, so a reader must use getDouble. MinCharge beside it is an int.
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
    // Key "ProductName" differs in case from the field productName.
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
    // Three maps go through BundleHelper.putStringMap. The areaList field is stored under
    // "AREA_CODE".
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
    // Written here rather than next to TWCA_GENKEY_LOGINPW. A Bundle is looked up by key, so the
    // position of a put does not matter.
    bundle.putBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY", TWCA_GENKEY_LOGINPW_BIRTHDAY);
    bundle.putString("CTY_SignOnlineUrl", CTY_SignOnlineUrl);
    bundle.putString("CTY_EditProfileUrl", CTY_EditProfileUrl);
    bundle.putString("CTY_OrderServiceUrl", CTY_OrderServiceUrl);
    // Static field, so every instance's bundle carries the same value. The key is spelled
    // "GOSaveMarketype".
    bundle.putString("GOSaveMarketype", goSaveMarketType);
    bundle.putString("ESUN_NewsUrl", ESUN_NewsUrl);
    bundle.putString("ESUN_forgetMPUrl", ESUN_forgetMPUrl);
    bundle.putBoolean("isFIRST_BUY", isFIRST_BUY);
    bundle.putBoolean("SHOW_FIRST_BUY_ALERT", SHOW_FIRST_BUY_ALERT);
    bundle.putBoolean("ACTIVE_POP_MSG", ACTIVE_POP_MSG);
    bundle.putInt("ACTIVE_POP_MSG_DURATION", ACTIVE_POP_MSG_DURATION);
    bundle.putBoolean("IS_SHOW_ALERT_ROOT_MSG", IS_SHOW_ALERT_ROOT_MSG);
    // Takes the TickInfoUtil singleton, not a field of this object. The bundle gets the
    // singleton's state at call time, and the type must stay Parcelable for putParcelable to
    // compile.
    bundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
    bundle.putInt("DEFAULT_AUTO_LOGOUT_INDEX", DEFAULT_AUTO_LOGOUT_INDEX);
    bundle.putStringArray("autoLogoutItem", autoLogoutItem);
    bundle.putLongArray("autoLogoutTime", autoLogoutTime);
    bundle.putBoolean("hasSellStockForRepayment", hasSellStockForRepayment);
    bundle.putString("urlcallappCode", urlcallappCode);
    bundle.putString("urlcallappPARAM", urlcallappPARAM);
    // Both keys drop the "is" prefix of their fields: "CloundnotdownAfterEditorAdd" and
    // "FromEditorAdd".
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
    // The time is a long and the flag a boolean, stored under separate keys.
    bundle.putLong("intoBGTime", intoBGTime);
    bundle.putBoolean("intoBG", intoBG);
    bundle.putBoolean("show_withdraw_MSG", show_withdraw_MSG);
    bundle.putString("CaTypeForOrder", CaTypeForOrder);
    bundle.putBoolean("needShowPriceText", needShowPriceText);
    bundle.putBoolean("needShowAlertText", needShowAlertText);
    bundle.putBoolean("isNewActiveMessage", isNewActiveMessage);
    bundle.putString("forwardFuncId", forwardFuncId);
    bundle.putBoolean("isUseCustomFonts", isUseCustomFonts);
    // The translation map goes through its own BundleHelper method. Read "FOIDTRAN" back the same
    // way.
    BundleHelper.putIdTranslationMap(bundle, "FOIDTRAN", FOIDTRAN);
    bundle.putBoolean("FO_ORDER_TOUCH_FUTURES", FO_ORDER_TOUCH_FUTURES);
    bundle.putBoolean("FO_ORDER_TOUCH_OPTION", FO_ORDER_TOUCH_OPTION);
    bundle.putBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS", STOCK_FO_FUTURE_ORDER_BUTTONS);
    bundle.putBoolean("STOCK_FO_OPTION_ORDER_BUTTONS", STOCK_FO_OPTION_ORDER_BUTTONS);
    bundle.putBoolean("STOCK_EO_ORDER_BUTTONS", STOCK_EO_ORDER_BUTTONS);
    // The field hideBirthday is stored under "HIDE_BIRTHDAY".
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
    bundle.putString("W7005CHANGEPASSWORDSTATE", W7005CHANGEPASSWORDSTATE);
    bundle.putBoolean("openBorrowSecurities", openBorrowSecurities);
    bundle.putBoolean("openNativeSmart", openNativeSmart);
    bundle.putBoolean("useNativeDeductionSetting", useNativeDeductionSetting);
    bundle.putBoolean("useRealStrade", useRealStrade);
    bundle.putBoolean("openOverlayDetection", openOverlayDetection);
    // The caller owns the returned Bundle. Later changes to this object's scalar fields do not
    // show up in it.
    return bundle;
  }
}
