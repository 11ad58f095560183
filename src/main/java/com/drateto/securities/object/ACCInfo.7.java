package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

import parcel.ParcelMapHelper;

/**
 * Holds login, certificate, order and display settings as a flat set of fields. It is both
 * Serializable and Parcelable, and the Parcelable form writes every field in one fixed sequence.
 */
public class ACCInfo implements Serializable, Parcelable {

	/**
	 * These static maps are shared by every instance, yet writeToParcel copies them into each
	 * parcel. Restoring one parcel therefore carries state that belongs to all instances.
	 * Hashtable rejects null keys and values.
	 */
	public static Hashtable<String, String> accountNameMap = new Hashtable<String, String>();
	public static Hashtable<String, String> accountCodeMap = new Hashtable<String, String>();
	public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
	/**
	 * Unlike the other three static maps, this one holds Integer values. Its parcel slot must be
	 * read back as Integer, not String.
	 */
	public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();
	private boolean NeedChackCA = true;
	private boolean PassMothed = true;
	private boolean enforceLoginType = false;
	private boolean menuBackButton = false;
	/**
	 * -1 is the default before any mode is set. It is written with writeInt, so it survives a
	 * parcel round trip unchanged.
	 */
	private int loginMode = -1;
	private boolean autoGetCA = false;
	private boolean canGetCA = true;
	private boolean TWCA = false;
	private boolean intoInputOrderMode = false;
	private boolean multiAccountManage = false;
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
	private int LASTMYVIEW = 0;
	private String W9904 = "N";
	private String W9905 = "N";
	private boolean EMORDER_ESTIMATE = false;
	private boolean EMSTATE = false;
	private boolean SEC_OPTION = false;
	private boolean FO_STOP = false;
	/**
	 * The default account length is 7 digits.
	 */
	private int securitiesAccountLength = 7;
	private boolean HIDEID = false;
	public int HIDEID_COUNT = 4;
	public boolean HIDEID_REMOVE_ALL = false;
	private boolean HIDE_PERSONAL_ID = false;
	private boolean PW_KEY_LIMIT = true;
	private boolean PW_LIMIT = false;
	/**
	 * The password length bounds default to 6 to 10. CA_PW_LIMIT_MIN/MAX and
	 * LOGIN_PW_LIMIT_MIN/MAX are separate pairs, each written in its own slot.
	 */
	private int PW_LIMIT_MIN = 6;
	private int PW_LIMIT_MAX = 10;
	private boolean PW_KEY_UNLIMIT_OLD = false;
	private boolean PW_RULE_BTN_GONE= false;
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
	private boolean CAPW = true;  // CA判斷是否有密碼
	public int AC_Mode = 2;
	private boolean PWDMD5 = false;//密碼加密
	private boolean FO_POPULAR = false;
	private String ORDER_STYLE = "";
	private String RE_QUERY_FUNC = "";
	private boolean FO_ORDER_TOUCH = false;//期權觸碰變色
	private boolean Login_7005 = false;//登入更改密碼7005
	public int Login_7005_Mode = 0;//login 7005 畫面
	private boolean EO_PUSH = false;//期權更新推播
	private boolean CustomList_Show = false;//自選報價頁籤顯示
	private boolean Option_Short = false;//境外選擇權做空
	private boolean PNUM = false;
	private boolean SIGNSPACE = true;//電子簽章是否空白串接
	/**
	 * Null is a valid value here. writeString writes a null marker, and the reader gets null back
	 * rather than an empty string.
	 */
	private String keyInBID = null;
	private String keyInAC = null;
	private boolean TWCA_GENKEY = false;
	private boolean TWCA_REG = false;
	private boolean TWCA_SINGLE = false;
	private boolean SIGNFLAG = false;
	private boolean MAM_SINGLE = false;
	private boolean ESUN_MAM = false;
	private boolean SAVEPW = false;//是否可存密碼
	private boolean KEEP_ORDER = true; //是否保留上次下單資料
	private boolean CA_ACTIVE_MSG = true;
	/**
	 * These arrays start as null. writeStringArray records a null array with a -1 length, so the
	 * reader must accept null.
	 */
	private String[] VOICE_ORDER_NAME = null;
	private String[] VOICE_ORDER_TEL = null;
	private String[] LOGIN_OPTION_DATA = null;
	private String SERVICE_SETUP_TEL = "";
	private String URL_ORDER_TYPE = "";//證券服務設定URL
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
	 * The default key size is 1024. It goes into the parcel as a plain int.
	 */
	private int CA_KEY_SIZE = 1024;
	private boolean LOGIN_CHECKCA = true;
	private boolean Account_TradeMenu = true;
	private boolean Future_Short = true;
	private boolean TWCA_SN_TRANS = false;
	private boolean TWCA_GENKEY_LOGINPW = false;
	private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;//自然人憑證是否需要登入密碼及生日
	/**
	 * This static field starts as null and is still written into every parcel at its fixed slot.
	 */
	public static String goSaveMarketType;

	public String productName = "";

	/**
	 * A Parcel carries no field names, only a sequence of values. Whatever rebuilds this object
	 * must read the same values, with matching read methods, in exactly this order. Inserting,
	 * removing or reordering any line here shifts every later value. The flags are passed through
	 * unchanged to the nested map, list and Parcelable writes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TPProdID);
		dest.writeString(TPUniqueID);
		dest.writeString(simpleSN);
		dest.writeString(TPUniqueAccount);
		ParcelMapHelper.writeMap(dest, flags, accountNameMap);
		ParcelMapHelper.writeMap(dest, flags, accountCodeMap);
		// Booleans go through writeValue, which boxes them and writes a type tag before the value.
		// They must be read with readValue and cast to Boolean; readInt or readByte here would
		// desynchronise the stream.
		dest.writeValue(NeedChackCA);
		dest.writeValue(PassMothed);
		dest.writeValue(enforceLoginType);
		dest.writeValue(menuBackButton);
		// Plain ints use writeInt without a tag, so this slot is read with readInt.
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
		// A long array is followed by a single long. The reader must take the array first, then
		// the scalar.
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
		// EMSTATE is written before EMORDER_ESTIMATE, the reverse of their declaration order.
		// Parcel order follows these lines, not the field list.
		dest.writeValue(EMSTATE);
		dest.writeValue(EMORDER_ESTIMATE);
		dest.writeValue(SEC_OPTION);
		dest.writeValue(FO_STOP);
		dest.writeInt(securitiesAccountLength);
		dest.writeValue(HIDEID);
		dest.writeInt(HIDEID_COUNT);
		dest.writeValue(HIDEID_REMOVE_ALL);
		// HIDE_PERSONAL_ID is written here and written again later. Both slots exist in the stream
		// and must each be consumed.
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
		// The two static save-select maps are written back to back, String values first and then
		// Integer values.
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
		// This is the second slot for HIDE_PERSONAL_ID. The reader has to consume it here even
		// though the value matches the earlier slot.
		dest.writeValue(HIDE_PERSONAL_ID);
		dest.writeValue(use7003Name);
		dest.writeValue(isEstimateCost);
		// This is the only double in the stream, and it is paired with the int that follows. It
		// needs readDouble, then readInt.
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
		// This slot holds a static field, so every parcel records whatever value is shared at the
		// moment of writing, null included.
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
		// writeParcelable writes the class name before the object's own data. The current state of
		// the shared instance is captured, and reading it back needs a class loader that can
		// resolve that class.
		dest.writeParcelable(TickInfoUtil.getInstance(), flags);
		// This works the same way as the line above, for the shared Message instance.
		dest.writeParcelable(Message.getInstance(), flags);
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
		dest.writeValue(FBS_OpenOTP);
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
		// FBS_OpenOTP was already written earlier. This second copy occupies its own slot and must
		// be read at this position.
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
		dest.writeValue(newsIp);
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
		// isEmulator was already written earlier. This second copy is a separate slot in the
		// stream.
		dest.writeValue(isEmulator);
		dest.writeValue(loginIDSaveImeiAndModel);
		// This is the last value written. Anything appended after it must also be appended at the
		// end of the matching read sequence.
		dest.writeValue(secureAccountNumber);
	}
}
