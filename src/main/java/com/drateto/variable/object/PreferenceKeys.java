/*
 * Gathers the string keys that other code uses for stored settings and remembered choices, each as
 * a public static String whose text is the key itself. The fields are not final, so assigning one
 * changes the key for every later reader and writer, and entries saved under the old text are then
 * no longer found. communityShare and COMMUNITY_SHARED hold the same text and so address one
 * entry. CUSTOM_LIST and KEY_SELF_GROUP_NAME are suffixes joined to another value rather than
 * whole keys.
 */
package com.drateto.variable.object;

/**
 * Only fields, no methods. The key texts mix upper snake case, CamelCase and lower snake case, and
 * each must stay exactly as written, including the doubled underscore in oftenSecurity's value and
 * the _V3 ending that the smartChoose values carry but their field names do not, since the text,
 * not the field name, identifies a stored entry.
 */
public class PreferenceKeys
{
	/** 買賣力道頂部 Tab 索引紀錄 */
	public static String buySellAbilityTopTabIndexRecord = "BUY_SELL_ABILITY_TOP_TAB_INDEX_RECORD";
	/** 買賣力道下拉選單索引紀錄 */
	public static String buySellAbilitySpinnerIndexRecord = "BUY_SELL_ABILITY_SPINNER_INDEX_RECORD";

	/** 資訊文字 */
	public static String infoText = "INFO_TEXT";
	/** 資訊訊息 */
	public static String infoMsg = "INFO_MSG";

	/** 是否顯示手指觸碰示意動畫 */
	public static String fingerTouchShow = "FINGER_TOUCH_SHOW";

	/** 金融清單 V3 分組的標題 X */
	public static String financeListV3GroupTitleX = "FINANCE_LIST_V3_GROUP_TITLE_X";

	/** 首次預設模式 */
	public static String firstDefaultMode = "FIRST_DEFAULT_MODE";

	/** 證券聲明書 */
	public static String securitiesDeclaration = "SecuritiesDeclaration";

	/** 第一次進入行動授權 */
	public static String firstIntoMobileAuthorize = "FirstIntoMobileAuthorize";

	/** 社群分享 */
	public static String communityShare = "CommunityShare";

	/** 自選群組名稱 */
	public static String selfGroupName = "SelfGroupName";

	/** 是否顯示過指引動畫 */
	public static String showGuideview = "Show_guideview";

	/** 零股指引動畫 */
	public static String needOddLotGuideView = "NEED_ODD_LOT_GUIDE_VIEW";

	/** 個股指引動畫 */
	public static String stockGuideView = "stock_guide_view";

	/** 隱私權政策 */
	public static String privacyPolicy = "PrivacyPolicy";

	/** 個股詳細資料排列 */
	public static String stockDetailOrder = "StockDetailOrder";

	/** 上次的禮物 ID */
	public static String lastGiftId = "Last_Gift_ID";

	/** 憑證提示訊息 */
	public static String certificationNoticeMessage = "CertificationNoticeMessage";

	/** 是否自動登出 */
	public static String autoLogout = "AutoLogout";

	/** 模式切換次數 */
	public static String modeChangeTimes = "mode_change_times";

	/** 主動訊息指引圖 */
	public static String activeMessageGuideView = "active_message_guide_view";

	/** 截圖設定 */
	public static String screenshotSetting = "ScreenshotSetting";

	/** 零股 Tab 位置 */
	public static String oddLotTabPos = "ODD_LOT_TAB_POS";

	/** 零股交易標題索引 */
	public static String oddLotTransactionTitleIndex = "ODD_LOT_TRANSACTION_TITLE_INDEX";

	/**
	 * Holds its field name in upper snake case, as many keys here do. The one pair of fields
	 * sharing a value is communityShare and COMMUNITY_SHARED, so this key addresses its own entry.
	 */
	public static String oddLotNcMainDeal = "ODD_LOT_NC_MAIN_DEAL";

	/**
	 * A separate key from oddLotNcMainDeal despite the shared prefix, so the two values are stored
	 * and read independently; the extra space before the literal has no effect on the key text.
	 */
	public static String oddLotNcSpread =  "ODD_LOT_NC_SPREAD";

	/** 智能選股 V3 的主 Tab 紀錄 */
	public static String smartChooseMainTab = "SMART_CHOOSE_MAIN_TAB_V3";

	/** 新功能_開啟過一次新功能 */
	public static String singleNewFunction = "Single_newfunction";

	/** 智能選股 V3 的第一層 Tab 紀錄 */
	public static String smartChooseMainOneSubTab = "SMART_CHOOSE_MAIN_ONE_SUB_TAB_V3";

	/** 新功能_紀錄新功能的代碼 */
	public static String singleNewFunctionCode = "SINGLE_NEW_FUNCTION_CODE";

	/** 智能選股 V3 的第二層 Tab 紀錄 */
	public static String smartChooseMainTwoSubTab = "SMART_CHOOSE_MAIN_TWO_SUB_TAB_V3";

	/** 新功能_開啟過一次新功能 */
	public static String doubleNewFunction = "Double_newfunction";

	/** 智能選股 V3 的第三層 Tab 紀錄 */
	public static String smartChooseMainThreeSubTab = "SMART_CHOOSE_MAIN_THREE_SUB_TAB_V3";

	/** 新功能_紀錄新功能的代碼 */
	public static String doubleNewFunctionCode = "DOUBLE_NEW_FUNCTION_CODE";

	/** 智能選股 V3 的第四層 Tab 紀錄 */
	public static String smartChooseMainFourSubTab = "SMART_CHOOSE_MAIN_FOUR_SUB_TAB_V3";

	/** 開戶彈窗是否顯示過詳細內容 */
	public static String newAccountDialogShowDetail = "NEW_ACCOUNT_DIALOG_SHOW_DETAIL";

	/** 通知信箱預設模式 */
	public static String mailCenterDefault = "MAIL_CENTER_DEFAULT";

	/** 皮膚設定  */
	public static String skinSetting = "SkinSetting";

	/** 金融資訊第三版台股新聞預設分類  */
	public static String newsFrameV3TwTabRecord =  "NEWS_FRAME_V3_TW_TAB_RECORD";

	/** 是否第一次設定主題  */
	public static String isFirstSetTheme = "IS_FIRST_SET_THEME";

	/** 金融資訊第三版陸股新聞預設分類  */
	public static String newsFrameV3CnTabRecord = "NEWS_FRAME_V3_CN_TAB_RECORD";

	/** 籌碼發放日提示  */
	public static String nativeChipPaidDateHint = "NATIVE_CHIP_PAID_DATE_HINT";

	/** 金融資訊第三版簡訊分類  */
	public static String newsFrameV3MessageTabRecord = "NEWS_FRAME_V3_MESSAGE_TAB_RECORD";

	/** 資訊頻道淺深模式設定  */
	public static String newsChannelLightMode = "NewsChannelLightMode";

	/** 選擇權列表的nav索引記憶  */
	public static String optionFrameListTabIndexRecord =  "OPTION_FRAME_LIST_TAB_INDEX_RECORD";

	/** 資訊頻道自選股指引 */
	public static  String newsChannelPortfolioGuideView = "NEWS_CHANNEL_PORTFOLIO_GUIDE_VIEW";

	/** 期貨列表的nav索引記憶  */
	public static String futureFrameListTabIndexRecord = "FUTURE_FRAME_LIST_TAB_INDEX_RECORD";

	/** 是否畫平均線 */
	public static String averageValueLine = "AverageValueLine";

	/** 常用商品列表 */
	public static String oftenSecurity = "OFTEN__SECURITY";

	/** 搜尋功能記錄  */
	public static String baseCommonSearchViewV2Record = "BASE_COMMON_SEARCH_VIEW_V2_RECORD";

	/** 是否第一次進手機設定  */
	public static String isFirstIntoAppComeToSystemSetting = "IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING";

	/**指標頁籤索引記憶 */
	public static String securitiesStockTopTabIndexRecord = "SECURITIES_STOCK_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesIndexTopTabIndexRecord = "SECURITIES_INDEX_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesStockATopTabIndexRecord = "SECURITIES_STOCK_A_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesStockBTopTabIndexRecord = "SECURITIES_STOCK_B_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesIndexATopTabIndexRecord = "SECURITIES_INDEX_A_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesStockCTopTabIndexRecord = "SECURITIES_STOCK_C_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesIndexBTopTabIndexRecord = "SECURITIES_INDEX_B_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesStockDTopTabIndexRecord = "SECURITIES_STOCK_D_TOP_TAB_INDEX_RECORD";

	/**指標頁籤索引記憶 */
	public static String securitiesIndexCTopTabIndexRecord = "SECURITIES_INDEX_C_TOP_TAB_INDEX_RECORD";

	/**指標記憶 法人 */
	public static String legalPersonTopTabIndexRecord = "LEGAL_PERSON_TOP_TAB_INDEX_RECORD";

	/**指標記憶 法人進出 */
	public static String legalPersonInOutTopTabIndexRecord = "LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD";

	/**指標記憶 法人持股 */
	public static String legalPersonHoldTopTabIndexRecord = "LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD";

	/** 允許截圖 */
	public static String ALLOW_SCREENSHOT = "ALLOW_SCREENSHOT";

	/** 社群分享已完成, the same entry as communityShare */
	public static String COMMUNITY_SHARED = "CommunityShare";

	/** 自選清單內容, appended to a group key */
	public static String CUSTOM_LIST = "_CUSTOM_LIST";

	/** 自選群組名稱, appended to the user id */
	public static String KEY_SELF_GROUP_NAME = "_SELF_GROUP_NAME";

	/** 需要確認使用規範 */
	public static String NEED_RULE_CONFIRM = "NEED_RULE_CONFIRM";

	/** 走勢圖顯示均價線 */
	public static String SHOW_AVERAGE_PRICE = "SHOW_AVERAGE_PRICE";

	/** 顯示模式已初始化 */
	public static String SHOW_MODE_INIT = "SHOW_MODE_INIT";

	/** 雙欄個股功能代碼已更新 */
	public static String updatedDoubleFunctionCode = "UPDATED_DOUBLE_FUNCTION_CODE";
}
