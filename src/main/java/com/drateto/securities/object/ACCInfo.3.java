package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import util.BundleReader;

/**
 * Holds the login and trading settings. Most fields are filled by name from JSON in loadFromJson,
 * so each field's name doubles as its JSON key. Renaming a field silently stops it from loading.
 */
public class ACCInfo implements Parcelable, Serializable {

	private static ACCInfo instance;
	private Context activity;

	private boolean NeedChackCA = true; //預設需要CA
	/**
	 * Starts at -1 and stays there unless a setter or the JSON key "loginMode" supplies a value.
	 */
	private int loginMode = -1;

	private boolean TWCA = false;
	private int loginType;
	private String clientIP;
	/**
	 * 第一次進入點選交易功能是否直接進入下單畫面
	 */
	private boolean intoInputOrderMode = false;
	private boolean multiAccountManage = false;
	/**
	 * 是否顯示交易功能
	 */
	private boolean orderTurnStatus = true;
	private String BSMODE = "0";
	private boolean ACTIVE = true;
	/**
	 * 帳號是否顯示分公司名稱
	 */
	private boolean ShowBranchName = false;
	/**
	 * 帳號是否顯示客戶名稱
	 */
	private boolean ShowAccName = false;
	/**
	 * 是否啟用成本價功能
	 */
	private boolean CostPrice = false;
	/**
	 * 是否為多家公司帳號
	 */
	private boolean MULTI_SECURITIES = false;
	/**
	 * 海期輸單是否為估算模式
	 */
	private boolean EMORDER_ESTIMATE = false;
	/**
	 * 擁有海期權限
	 */
	private boolean EMSTATE = false;
	/**
	 * 啟動密碼字串長度限制
	 */
	private boolean PW_KEY_LIMIT = true;
	/**
	 * 啟動密碼不能全部為數字或全部為英文字母
	 */
	private boolean PW_LIMIT = false;
	/**
	 * 密碼最小長度
	 */
	private int PW_LIMIT_MIN = 6;
	/**
	 * 密碼最大長度
	 */
	private int PW_LIMIT_MAX = 10;
	/**
	 * 是否沿用舊密碼長度檢控
	 */
	private boolean PW_KEY_UNLIMIT_OLD = false;
	/**
	 * 期權多帳號切換圖示
	 */
	private boolean multiAccountManage_CAP = false;
	private boolean TWGETCA = true;
	/**
	 * 密碼加密
	 */
	private boolean PWDMD5 = false;
	/**
	 * 密碼採數字鍵盤
	 */
	private boolean PNUM = false;
	private String keyInBID = null;
	private String keyInAC = null;
	/**
	 * 是否使用 CA GENKEY
	 */
	private boolean TWCA_GENKEY = false;
	private boolean TWCA_REG = false;
	/**
	 * CA 為單證
	 */
	private boolean TWCA_SINGLE = false;
	/**
	 * MAM 為單證
	 */
	private boolean MAM_SINGLE = false;
	private boolean ESUN_MAM = false;
	private boolean KEEP_ORDER = true;
	private String[] LOGIN_OPTION_DATA = null;
	private String ORDER_SETUP_STATUS = "";
	private String APID = "";
	private boolean AC_SEQUENCE = false;
	/**
	 * 委託狀態訊息是否顯示
	 */
	private boolean ACTIVE_MSG_ORDER = true;
	/**
	 * 成交狀態訊息是否顯示
	 */
	private boolean ACTIVE_MSG_DEAL = true;
	/**
	 * 生成GENKEY 儲存密碼要輸入密碼
	 */
	private boolean TWCA_GENKEY_LOGINPW = false;
	/**
	 * 登入密碼輸入生日
	 */
	private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
	private String[] ACC_QUERY_SAVE = null;
	private boolean isEOUseTPWD = false;
	private boolean BTN_CADEL_STATE = false;

	private String LOGIN_TRY_URL = "";
	private boolean LOGIN_TRY_SHOW = false;

	private boolean isShowDayTradeMsg = false;
	private boolean isShowMsgBySymbol = true;
	private boolean ShowDayTradeInConfirm = false;
	/**
	 * 當沖訊息
	 */
	private String DayTradeMsgInConfirm = "";
	private boolean PRSInfo = false;
	private String DayTradeFirstSellPic = "bsinst";
	private String DayTradePic = "binst";

	private boolean DAY_TRADE_ANOTHER_TEXT = false; //不顯示現股或當沖字樣

	private boolean loginOpenAPP = false; //看是否登入後直接開啟App

	private boolean isTW_GENKEY_ACCOUNT_HIDE = false;//（GenKey隱藏帳號欄位）
	private boolean isCHTCA = false;

	private boolean checkOverseasConnectionWithAccount = true;
	public boolean isGenkeyMode = false;

 	public boolean isVoteDebug = false;
	public boolean isVoteWeb = true;

	private Hashtable<String, String> MapAuctionCode = new Hashtable<>();

	private boolean newAccountPopupWindow = true;//帳號彈出跑馬燈是否為新款(預設為新款)

	public boolean openOddLotTrading = false;// false:零股交易不開啟，反之true 則開啟

	/**
	 * Default gap of 500 ms between asynchronous queries. setTimeInterval or the JSON key
	 * "timeInterval" can replace it.
	 */
	private int timeInterval = 500; // 非同步查詢的時間間隔(單位:毫秒)

	// 開啟有價證券借券
	private boolean openBorrowSecurities = false;

	private boolean openNativeSmart = false;

	private boolean openOverlayDetection = true;

	public void setDefaultAutoLogoutIndex(int defaultAutoLogoutIndex) {
		DEFAULT_AUTO_LOGOUT_INDEX = defaultAutoLogoutIndex;
	}

	public void setIntoBG(boolean intoBG) {
		this.intoBG = intoBG;
	}

	/**
	 * 期權交易api路由
	 */
	private String[] URL_ORDER_DATA;

	private String[] ACCOUNT_AUTO_REQUERY;
	/**
	 * 是否捨棄超過最大帳號
	 */
	private boolean DELETE_OVER_MAX_ACCOUNTS;

	private Hashtable<String, String[][]> branch;
	/**
	 * These account tables are static, so every ACCInfo shares them. loadFromJson writes static
	 * fields with a null target.
	 */
	public static Hashtable<String, String> accountNameMap = new Hashtable<>();
	public static Hashtable<String, String> accountCodeMap = new Hashtable<>();
	public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();
	public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();

	private String[][] securitiesBranchCity;

	public Hashtable<String, String[][]> securitiesBranchInfo;

	private String singleBID;
	private String singleAC;

	/**
	 * 區域代碼
	 */
	private Hashtable<String, String> areaList;
	private String CaTypeForOrder;
	private String[] MARGIN_TYPE_ENABLE;
	private String[] MARGIN_TYPE_PARAM;

	/**
	 * dontConnectList 已先行連線過的分公司、aplIDs、ip、port等資訊。
	 */
	public String[] dontConnectList;

	private String otpAuthNotesText;
	private String changePassWordState;
	private boolean isEmulator;
	/***
	 * 機器識別碼
	 */
	private String TPUniqueID;

	/**
	 * 行情版憑證資訊
	 */
	private String simpleSN;
	private int DEFAULT_AUTO_LOGOUT_INDEX = -1;
	private long intoBGTime = 0;
	/**
	 * 是否進入背景
	 */
	private boolean intoBG = false;

	private boolean show_withdraw_MSG = false;

	private Hashtable<String, String> FOIDTRAN = null;

	private boolean isNewActiveMessage = false;

	public void setTPUniqueID(String TPUniqueID) {
		this.TPUniqueID = TPUniqueID;
	}

	private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<>();

	public boolean BIOMETRIC = false;

	/**
	 * 是否從舊憑證檔移到新檔名檔
	 */
	private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false;

	// 是否登入時為傳統(單一)ID與多活ID的狀態
	private boolean multiAccountLoginProcess = false;

	private boolean LOGIN_COMBINE_ACCOUNT_ID = false;

	private boolean ACTIVE_POP_MSG = false;
	private int ACTIVE_POP_MSG_DURATION = 2500;

	/**
	 * Hashtable.get throws NullPointerException for a null BID. It also throws if branch was never
	 * restored from the bundle.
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

	/**
	 * Hashtable.get throws NullPointerException for a null BID. An unknown BID returns null.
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

	public String getUserGroupName() {
		// Same as formatUserGroup(false), so the name comes back without the kept spacing.
		return formatUserGroup(false);
	}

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
	 * Fills fields from jsonObject in two passes. First, every declared field of ACCInfo, static
	 * or not, is matched by name against a JSON key. Then the table-shaped fields are read from
	 * the ACCInfo sub-bundle of extraBundle, and those values replace whatever the first pass set.
	 * extraBundle must not be null; that call sits outside the try.
	 */
	public void loadFromJson(JSONObject jsonObject, Bundle extraBundle) {
		// getDeclaredFields returns fields in no fixed order, so no field's load may depend on
		// another field having been loaded first.
		Field[] fields = ACCInfo.class.getDeclaredFields();
		int i;
		for (i = 0; i < fields.length; i++) {
			String fieldName;
			Field field = fields[i];
			fieldName = field.getName();
			Class<?> fieldClass = field.getType();
			// A missing key or a value of the wrong type throws from the JSON getters. The catch
			// below skips only that field, which keeps its current value.
			try {
				// Only String[], int[] and long[] arrays are filled. Other array types are passed
				// over.
				if (fieldClass.isArray()) {
					JSONArray jsonArray = jsonObject.getJSONArray(fieldName);
					field.setAccessible(true);
					// An empty JSON array leaves the field's current value unchanged, not replaced
					// by an empty array.
					if (jsonArray != null && jsonArray.length() > 0) {
						field.setAccessible(true);
						if (fieldClass.getSimpleName().equals("String[]")) {
							String[] array = new String[jsonArray.length()];
							for (int j = 0; j < jsonArray.length(); j++) {
								array[j] = jsonArray.getString(j);
							}

							// Static fields are set with a null target. Instance fields are set on
							// the shared instance, not on this.
							if (Modifier.isStatic(field.getModifiers())) {
								field.set(null, array);
							} else {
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
						// JSON numbers are read as double and narrowed to float. For example, 0.1
						// becomes 0.1f.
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
					// Each JSON member is copied into a new Bundle by the type of its value:
					// Integer, String, Boolean, or a JSONArray read as String[]. Members of any
					// other type, such as Long, Double or a nested object, are dropped.
					JSONObject json = jsonObject.getJSONObject(fieldName);
					Bundle bundle = new Bundle();
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String key = it.next();
						Object obj = json.get(key);

						if (obj instanceof Integer) {
							int intValue = (int) obj;
							bundle.putInt(key, intValue);
						} else if (obj instanceof String) {
							String stringValue = (String) obj;
							bundle.putString(key, stringValue);
						} else if (obj instanceof Boolean) {
							boolean booleanValue = (boolean) obj;
							bundle.putBoolean(key, booleanValue);
						} else if (obj instanceof JSONArray) {
							JSONArray jsonArray = (JSONArray) obj;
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
					// The first value decides the table: it is built only when that value is a
					// String. An empty object, or a first value of another type, leaves the field
					// unchanged.
					JSONObject json = jsonObject.getJSONObject(fieldName);
					Iterator<String> it = json.keys();

					if (it.hasNext()) {
						String key = it.next();
						Object obj = json.get(key);

						if (obj instanceof String) {
							Hashtable table = new Hashtable();
							table.put(key, (String) obj);

							while (it.hasNext()) {
								key = it.next();
								// A later value that is not a String throws ClassCastException.
								// The field is assigned only after the loop, so in that case it
								// keeps its old value instead of a partial table.
								table.put(key, (String) json.get(key));
							}

							// Hashtable rejects null keys and values, and JSONObject.get never
							// returns null, so each member stored here is a real string.
							field.set(instance, table);
						}
					}
				} else if (fieldClass.equals(HashMap.class)) {
					JSONObject json = jsonObject.getJSONObject(fieldName);
					Iterator<String> it = json.keys();

					if (it.hasNext()) {
						String key = it.next();
						Object obj = json.get(key);

						if (obj instanceof String) {
							HashMap map = new HashMap();
							map.put(key, (String) obj);

							while (it.hasNext()) {
								key = it.next();
								map.put(key, (String) json.get(key));
							}

							field.set(instance, map);
						}
					}
				} else if (fieldClass.equals(LinkedHashMap.class)) {
					JSONObject json = jsonObject.getJSONObject(fieldName);
					Iterator<String> it = json.keys();

					if (it.hasNext()) {
						String key = it.next();
						Object obj = json.get(key);

						if (obj instanceof String) {
							// LinkedHashMap keeps the order in which the JSON keys are iterated.
							// HashMap and Hashtable above do not.
							LinkedHashMap map = new LinkedHashMap();
							map.put(key, (String) obj);

							while (it.hasNext()) {
								key = it.next();
								map.put(key, (String) json.get(key));
							}

							field.set(instance, map);
						}
					}
				}
			} catch (Exception e) {
				// One bad field must not stop the rest from loading, so every exception, including
				// reflection access errors, is swallowed here.
				continue;
			}
		}

		// 反序列化 Hashtable
		Bundle ACCInfoBundle = extraBundle.getBundle(ACCInfo.class.getSimpleName());
		// These assignments run after the reflective pass and replace it, even when the JSON
		// carried the same field. The result comes straight from BundleReader, so it may be null.
		this.branch = BundleReader.readStringMatrixTable(ACCInfoBundle, "branch");
		Hashtable<String, String> hashtable = BundleReader.readStringTable(ACCInfoBundle, "ACCOUNTS_SAVE_SELECT");
		// The static selection tables are replaced only when the bundle has them. Otherwise the
		// old contents stay.
		if(hashtable != null)
			accountsSaveSelect = hashtable;
		Hashtable<String, Integer> hashtableInt = BundleReader.readIntegerTable(ACCInfoBundle, "ACCOUNTS_SAVE_SELECT_OLD");
		if(hashtableInt != null)
			accountsSaveSelectOld = hashtableInt;

		this.securitiesBranchCity = BundleReader.readStringMatrix(ACCInfoBundle, "securitiesBranchCity");
		this.securitiesBranchInfo = BundleReader.readStringMatrixTable(ACCInfoBundle, "securitiesBranchInfo");

		this.MapAuctionCode = BundleReader.readStringTable(ACCInfoBundle, "MapAuctionCode");

		// Read from the bundle key "AREA_CODE", not the field name areaList.
		this.areaList = BundleReader.readStringTable(ACCInfoBundle, "AREA_CODE");

		this.ACCOUNTS_SAVED_DATE = BundleReader.readStringTable(ACCInfoBundle, "ACCOUNTS_SAVED_DATE");
		// Tick data and the login restore run only after the branch and account tables are
		// rebuilt, so they see the restored values. TPLogin.restore gets the activity context held
		// by this object.
		TickInfoUtil.initialize();
		TPLogin.restore(this.activity);

		// FOIDTRAN is read after TPLogin.restore, so the restore call runs before this table is
		// replaced.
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

	@Override
	public int describeContents() {
		// 0 means no file descriptors are among the parcelled contents.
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
	 * Turning GenKey on also sets isGenkeyMode. Turning it off leaves isGenkeyMode as it was, so
	 * the mode is never cleared here.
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
	 * Never returns null. A missing channel list becomes an empty array, so callers can loop
	 * without a null check.
	 */
	public String[] getMainIDWebChannel() {
		String[] mainIDWebChannel = this.mainIDWebChannel;
		// The field is read once into a local, so the null check and the return see the same
		// array.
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

}
