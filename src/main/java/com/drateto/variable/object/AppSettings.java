/*
 * Holds the app's process-wide state as public static fields that any code reads and writes
 * directly, plus small accessors over them. Several accessors are aliases of one value:
 * getLoginLevel, getLastPageIndex, setInitState, resetStatus and setLastPageIndex all share
 * loginLevel, and six getters return the same getDeviceUuid result. Getters over the private
 * strings turn null into "", while a few aliases return the raw field, which may be null.
 * toJsonObject walks every declared field by reflection and hands each value to
 * ConfigLoader.putJsonValue; loadFromJson reads entries back by field name and type, and skips any
 * entry that is missing or does not fit.
 */
package com.drateto.variable.object;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;

import com.drateto.variable.TelecomCharge;
import com.drateto.variable.utility.ConfigLoader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a value set by one caller is seen by every other caller in the
 * process until it is changed again or overwritten by loadFromJson.
 */
public class AppSettings {
    public static boolean isDarkTheme;
    public static boolean isAutoRefresh;
    public static boolean isTouchEnabled;
    public static String skinName;
    public static boolean isPushEnabled;
    /**
     * loadFromJson rebuilds this from a JSON object and keeps only int, String, boolean and
     * string-array entries; extraBundle below is restored the same way.
     */
    public static Bundle savedBundle;
    public static boolean isSoundOn = true;
    public static String languageCode;
    /**
     * Mode strings for three markets: the isMarket...Mode getters compare them with "1" and "2",
     * and isDualMarketStock treats "2" as dual, so the default "0" matches neither.
     * isMarketEModeOne and isMarketEModeTwo read marketHMode.
     */
    public static String marketHMode = "0";
    public static boolean isSplashShown;
    public static String marketGMode = "0";
    public static TelecomCharge telecomCharge;
    public static String marketOMode = "0";
    public static boolean isCompanyUser;
    public static boolean isPortrait;
    public static int fontSize;
    public static boolean isNewsEnabled;
    /**
     * Array fields such as this are restored only from a non-empty JSON array; an empty or missing
     * array leaves the current value in place.
     */
    public static int[] chartColors;
    public static boolean isRecordingLog;
    public static String quoteSource;
    public static boolean isDebugMode;
    public static boolean guideShown;
    public static String platformName = "GPHONE";
    public static boolean isBindDevice;
    /**
     * Keyed by single characters; loadFromJson fills it from a JSON object using the first
     * character of each key, so keys "A" and "Ab" land on the same entry and whichever is read
     * later wins.
     */
    public static HashMap<Character, String> charNameMap;
    public static boolean isBuyEnabled;
    public static boolean isPaperMode;
    public static boolean isEnabled = true;
    public static int loginType;
    public static boolean isMarketOpen;
    public static boolean isSoundSettingOpen = true;
    public static boolean isLocked;
    /**
     * loadFromJson has no branch for long, so long scalars like this one and timeMargin keep their
     * current value across a restore.
     */
    public static long lastSyncTime;
    public static boolean isLoginRequired;
    public static int refreshCount;
    public static boolean isSellEnabled;
    public static String groupCode;
    public static boolean isOnline;
    public static String newsLayout = "";
    public static String clientBuild = "";
    public static String sessionToken;
    public static String userTag = "";
    public static boolean isProxyEnabled;
    public static boolean isNotifyEnabled = true;
    public static String pushToken;
    public static boolean isAdvancedMode;
    public static String serverHost;
    public static boolean isLandscapeAllowed = true;
    public static int accountType;
    public static int selectedPage;
    /**
     * Private strings such as this, deviceUuid, accountNo, memberId and sourceName are read
     * through getters that return "" for null. loadFromJson can still set them, because the
     * reflection runs from inside this class.
     */
    private static String branchCode;
    public static int channelIndex = -2;
    private static String deviceUuid;
    public static String[] menuItems;
    public static String channelId;
    public static String[] tabNames;
    public static String brokerName;
    public static boolean isShowTips;
    public static String apiUrl;
    /**
     * The app's level, one value under the names its callers use: 1 once the start files are loaded
     * (setInitState), 2 once logged in (setLastPageIndex(2)), 3 once the next screen is up
     * (setLastPageIndex(3)); getLoginLevel and getLastPageIndex read it, resetStatus sets it back.
     */
    public static int loginLevel;
    private static String accountNo;
    public static IFunction functionHandler;
    private static String memberId;
    public static Bundle extraBundle;
    private static String sourceName;
    public static boolean isOfflineMode;
    public static String deviceId;
    public static int columnCount = 4;
    public static String clientVersion;
    public static boolean isTradingHours;
    public static String appVersion;
    public static boolean isEmulator;
    public static String osVersion;
    public static boolean isWebViewEnabled;
    /**
     * joinStockList joins this. setStockList keeps the caller's array object itself, so later
     * writes to that array show up here.
     */
    public static String[] stockList;
    public static int upColor = 0xff000000;
    public static String[] columnLabels;
    public static int downColor = 0xff171b1e;
    public static boolean isSecureMode;
    public static int flatColor = 0xff270000;
    public static boolean isSearchEnabled;
    public static int limitUpColor = 0xff002237;
    public static boolean isFirstRun = true;
    public static int limitDownColor = 0xff1b2f3c;
    public static boolean isMarketHOpen;
    public static boolean isMarketOOpen;
    private static String loginToken;
    public static boolean isAutoLogin;

    /** Product code sent with the custom list synchronisation. */
    public static final String PRODUCT_CODE = "GPHONE";
    /**
     * The product type (100001, 100002, 100003, 100005, ...) under the names other screens read
     * it by; DratetoApplication sets them all from R.string.product_type, like selectedPage.
     */
    public static int productType;
    public static int pageType;
    public static int appType;
    public static int brandId;
    /** Product id; DratetoApplication sets it from R.string.app_pid, like groupCode. */
    public static String productId;
    /** The product id as the Kotlin screens name it; DratetoApplication sets it with productId. */
    public static String prodID;
    /** Token of the sub-brokerage (foreign quote) login, and this install's unique id. */
    public static String qac;
    public static String uniqueID = "";
    /** Quote status of the Hong Kong, US and China sub-brokerage servers ("0" none). */
    public static String HKType = "0";
    public static String USType = "0";
    public static String CNType = "0";
    public static String appCode;
    public static String channel;
    /** The logged-in id the custom lists and groups are kept under. */
    public static String quoteLayout = "";
    public static String userId;
    public static String userName = "";
    public static boolean useCustomerId;
    /** Milliseconds between the server's clock and this device's. */
    public static long timeMargin;
    public static String startTime = "";
    public static String launchUri;
    public static boolean manualIpMode;
    public static int showMode;
    /** The quote show modes the product offers; the first is the default. */
    public static int[] showModes = {0, 1, 2};
    public static int RefreshCount;
    public static int dealVolumeMode;
    /** The order pages' layout mode; nothing in the app changes it: 2, the mode OverseasFuturesOrder builds its own page in. */
    public static int layoutMode = 2;
    public static int menuStyle;
    public static int nameStyle;
    public static boolean tradeEnabled = true;
    public static boolean fullTrade;
    public static boolean showOddLotTrade = true;
    public static boolean overseasOptionEnabled;
    public static boolean forceTradeButtons;
    public static boolean useListDialog;
    public static boolean editLocked;
    public static boolean saveMenuMode;
    public static boolean runFinishService;
    public static boolean skipSecuritiesNotice;
    public static boolean inMainActionBar;
    public static boolean isHorizontal;
    public static boolean voiceEnabled;
    public static boolean isQuoteHomeSwitchable;
    public static boolean isAppRunning;
    public static boolean rdxMerge;
    public static boolean textChartProtocol;
    public static String hkQuoteFlag = "";
    public static String usQuoteFlag = "";
    public static String subBrokerageFlag = "";
    public static String subBrokerageFlag2 = "";
    public static String subBrokerageFlag3 = "";
    /**
     * Read from Build.MODEL when the class is first loaded; getDeviceName and getDeviceInfo both
     * return it.
     */
    public static String deviceModel = android.os.Build.MODEL;
    public static String deviceSerial = "";
    /**
     * Set it through setProxy so that isProxyEnabled stays in step; a direct assignment leaves the
     * flag as it was.
     */
    public static String proxy;
    public static Activity currentActivity;

    public static int getLoginLevel() {
        return loginLevel;
    }

    /** Logged in: level 2 or above (level 1 is only the start state). */
    public static boolean isLoggedIn() {
        return loginLevel >= 2;
    }

    /** Sets the login level back (for example to 1 before a new login). */
    public static void resetStatus(int level) {
        loginLevel = level;
    }

    /**
     * Any value is accepted; passing 2 or more makes isLoggedIn return true.
     */
    public static void setInitState(int state) {
        loginLevel = state;
    }

    /**
     * null or "" clears the flag and any other text sets it, e.g. "host:8080" gives isProxyEnabled
     * true.
     */
    public static void setProxy(String value) {
        proxy = value;
        isProxyEnabled = value != null && value.length() > 0;
    }

    public static boolean isRdxMerge() {
        return rdxMerge;
    }

    public static boolean useTextChartProtocol() {
        return textChartProtocol;
    }

    /**
     * Returns groupCode as stored, so it may be null where getGroupCode gives "".
     */
    public static String getAppId() {
        return groupCode;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getVersion() {
        return appVersion;
    }

    public static String getVersionName() {
        return appVersion;
    }

    /**
     * Reads clientVersion, not appVersion, which the three getters above return.
     */
    public static String getVersionCode() {
        return clientVersion;
    }

    /** The build stamp (yyyyMMddHHmmss) compared with the server's newest version. */
    public static String getBuildSerial() {
        return clientBuild;
    }

    /** The serial (R.string.app_sn) appended to the ids sent at login. */
    public static String getSerial() {
        return getDeviceUuid();
    }

    /**
     * getSN, getSerialNumber, getSuffix, getDeviceSuffix and getClientTag are further aliases of
     * getDeviceUuid, so each gives "" while no uuid has been set.
     */
    public static String getSN() {
        return getDeviceUuid();
    }

    public static String getSerialNumber() {
        return getDeviceUuid();
    }

    public static String getSuffix() {
        return getDeviceUuid();
    }

    public static String getDeviceSuffix() {
        return getDeviceUuid();
    }

    public static String getClientTag() {
        return getDeviceUuid();
    }

    /**
     * Returns the public deviceId field, which is separate from the private deviceUuid behind
     * getSerial and its aliases.
     */
    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceName() {
        return deviceModel;
    }

    public static String getDeviceInfo() {
        return deviceModel;
    }

    /**
     * Returns pushToken as stored, which may be null; getPushToken returns "" in that case.
     */
    public static String getDeviceToken() {
        return pushToken;
    }

    public static String getPlatform() {
        return platformName;
    }

    /**
     * Gives "" in place of null through getServerHost, whereas getGroupSerial reads the same
     * serverHost field without that fallback.
     */
    public static String getServerId() {
        return getServerHost();
    }

    /** The custom group serial, kept by LoginFlow through setServerHost. */
    public static String getGroupSerial() {
        return serverHost;
    }

    /** The custom group's stocks, kept by LoginFlow through setAccountNo. */
    public static String getGroupStocks() {
        return accountNo;
    }

    /** "name(code)" for the title bar, or the code alone. */
    public static String getTitle(STKItem item) {
        if (item == null) {
            return "";
        }
        // Worked cases: name "Alpha" with code "1101" gives "Alpha(1101)", an empty name with code
        // "1101" gives "1101", name "Alpha" with a null code gives "Alpha", and a null name and
        // code give "".
        if (item.name == null || item.name.length() == 0) {
            return item.code == null ? "" : item.code;
        }
        return item.code == null ? item.name : item.name + "(" + item.code + ")";
    }

    public static boolean isMarketGModeOne() {
        // Uses equals, so case matters here, while isDualMarketStock uses equalsIgnoreCase; a null
        // mode gives false.
        return marketGMode != null && marketGMode.equals("1");
    }

    public static boolean isMarketGModeTwo() {
        return marketGMode != null && marketGMode.equals("2");
    }

    public static boolean isMarketOModeOne() {
        return marketOMode != null && marketOMode.equals("1");
    }

    public static boolean isMarketOModeTwo() {
        return marketOMode != null && marketOMode.equals("2");
    }

    public static boolean isGuideShown() {
        return guideShown;
    }

    public static boolean isMarketEModeOne() {
        return marketHMode != null && marketHMode.equals("1");
    }

    public static boolean isMarketEModeTwo() {
        return marketHMode != null && marketHMode.equals("2");
    }

    public static boolean isDualMarketStock(STKItem stock) {
        // && binds tighter than ||, so the result is true when the stock belongs to one of markets
        // H, O or G and that market's mode is "2". For example, a market O stock with marketOMode
        // "2" counts as dual even when marketHMode is "1". Each mode is read only after its
        // STKItem market test passes.
        return STKItem.isMarketH(stock) && marketHMode.equalsIgnoreCase("2") || STKItem.isMarketO(stock) && marketOMode.equalsIgnoreCase("2") || STKItem.isMarketG(stock) && marketGMode.equalsIgnoreCase("2");
    }

    public static boolean isDualMarketItem(STKItem stock) {
        // Same test as isDualMarketStock under another name.
        return STKItem.isMarketH(stock) && marketHMode.equalsIgnoreCase("2") || STKItem.isMarketO(stock) && marketOMode.equalsIgnoreCase("2") || STKItem.isMarketG(stock) && marketGMode.equalsIgnoreCase("2");
    }

    public static String getAccountNo() {
        return accountNo != null ? accountNo : "";
    }

    public static void setAccountNo(String value) {
        accountNo = value;
    }

    public static String getGroupCode() {
        return groupCode != null ? groupCode : "";
    }

    public static String getDeviceUuid() {
        return deviceUuid != null ? deviceUuid : "";
    }

    /**
     * groupCode is joined as stored, so a null group code becomes the text "null" in the key,
     * while the uuid part falls back to "". For example, groupCode "A1" with uuid "X9" gives
     * "G:A1X9".
     */
    public static String buildGroupKey() {
        return "G:" + groupCode + getDeviceUuid();
    }

    public static String[] getStockList() {
        return stockList;
    }

    public static void setStockList(String[] value) {
        stockList = value;
    }

    /**
     * The comma goes between elements only: ["2330", "2317"] gives "2330,2317", a one-element
     * array gives that element alone, and an empty array gives "". A null element is appended as
     * the text "null".
     */
    public static String joinStockList() {
        if (stockList == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stockList.length; i++) {
            sb.append(stockList[i]);
            if (i != stockList.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static String getMemberId() {
        return memberId != null ? memberId : "";
    }

    public static void setMemberId(String value) {
        memberId = value;
    }

    public static int getLoginType() {
        return loginType;
    }

    public static String getSourceName() {
        return sourceName != null ? sourceName : "";
    }

    public static int getLastPageIndex() {
        return loginLevel;
    }

    public static String getPushToken() {
        return pushToken != null ? pushToken : "";
    }

    public static void setDeviceUuid(String value) {
        deviceUuid = value;
    }

    public static void setLastPageIndex(int value) {
        loginLevel = value;
    }

    public static void setLoginType(int value) {
        loginType = value;
    }

    public static void setPushToken(String value) {
        pushToken = value;
    }

    public static int getAccountType() {
        return accountType;
    }

    public static String getBranchCode() {
        return branchCode != null ? branchCode : "";
    }

    public static void setAccountType(int value) {
        accountType = value;
    }

    public static void setBranchCode(String value) {
        branchCode = value;
    }

    public static String getServerHost() {
        return serverHost != null ? serverHost : "";
    }

    public static void setServerHost(String value) {
        serverHost = value;
    }

    public static void setLoginToken(String value) {
        loginToken = value;
    }

    /**
     * Private and final fields are included too, because reflection from this class can read them
     * without setAccessible. How each type is written, and whether null values appear, depends on
     * ConfigLoader.putJsonValue.
     */
    public static JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        // 取得 AppSettings 類別的所有欄位
        Field[] fields = AppSettings.class.getDeclaredFields();

        // 遍歷每個欄位
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            try {
                // 取得欄位的值
                Object fieldValue = field.get(null);

                // 取得欄位的類型, 欄位名稱
                Class<?> fieldType = field.getType();
                String fieldName = field.getName();

                // 依欄位類型將值加入 JSONObject
                ConfigLoader.putJsonValue(fieldValue, fieldType, jsonObject, fieldName);
            } catch (Exception e) {
                e.printStackTrace(); // 印出例外訊息, 以便查找錯誤資訊
            }
        }

        return jsonObject;
    }

    public static JSONObject toJson() {
        return toJsonObject();
    }

    /**
     * Same as loadFromJson: fields absent from the object keep their current values rather than
     * being reset.
     */
    public static void restore(JSONObject jsonObject) {
        loadFromJson(jsonObject);
    }

    /** 依欄位名稱從 JSONObject 還原各靜態欄位 */
    public static void loadFromJson(JSONObject jsonObject) {
        Field[] fields = AppSettings.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String fieldName = field.getName();
            Class<?> fieldType = field.getType();
            // For array fields, a missing key throws and is skipped, and an empty array leaves the
            // value as it was. Only String[], int[] and long[] element types are copied, matched
            // by simple class name.
            if (fieldType.isArray()) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray(fieldName);
                    field.setAccessible(true);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        field.setAccessible(true);
                        if (fieldType.getSimpleName().equals("String[]")) {
                            String[] values = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                values[j] = jsonArray.getString(j);
                            }
                            field.set(null, values);
                        } else if (fieldType.getSimpleName().equals("int[]")) {
                            int[] values = new int[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                values[j] = jsonArray.getInt(j);
                            }
                            field.set(null, values);
                        } else if (fieldType.getSimpleName().equals("long[]")) {
                            long[] values = new long[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                values[j] = jsonArray.getLong(j);
                            }
                            field.set(null, values);
                        }
                    }
                } catch (Exception e) {
                    // 缺少或型別不符的欄位略過
                }
            } else if (fieldType.equals(String.class)) {
                try {
                    // PRODUCT_CODE is static final, and reflection refuses to set such a field, so
                    // its value is never replaced; the exception is swallowed in the same way as a
                    // missing key.
                    field.set(null, jsonObject.getString(fieldName));
                } catch (Exception e) {
                    // 缺少或型別不符的欄位略過
                }
            } else if (fieldType.equals(int.class)) {
                try {
                    field.setInt(null, jsonObject.getInt(fieldName));
                } catch (Exception e) {
                    // 缺少或型別不符的欄位略過
                }
            } else if (fieldType.equals(float.class)) {
                try {
                    field.setFloat(null, (float) jsonObject.getDouble(fieldName));
                } catch (Exception e) {
                    // 缺少或型別不符的欄位略過
                }
            } else if (fieldType.equals(double.class)) {
                try {
                    field.setDouble(null, jsonObject.getDouble(fieldName));
                } catch (Exception e) {
                    // 缺少或型別不符的欄位略過
                }
            } else if (fieldType.equals(boolean.class)) {
                try {
                    field.setBoolean(null, jsonObject.getBoolean(fieldName));
                } catch (Exception e) {
                    // 缺少或型別不符的欄位略過
                }
            } else if (fieldType.equals(HashMap.class)) {
                try {
                    // charNameMap is the one field of this type, so it is assigned directly rather
                    // than through field.set. An absent key throws before the replacement and
                    // keeps the old map. A JSONException partway through the entries leaves the
                    // new map partly filled.
                    JSONObject mapObject = jsonObject.getJSONObject(fieldName);
                    Iterator<String> iterator = mapObject.keys();
                    charNameMap = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = mapObject.getString(key);
                        charNameMap.put(key.charAt(0), value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (fieldType.equals(Bundle.class)) {
                try {
                    // Used for savedBundle and extraBundle. Integer, String, Boolean and JSONArray
                    // values are kept, and any other value, such as a Long, Double or nested
                    // object, is dropped without error. Array entries are read as strings, so [1,
                    // 2] becomes {"1", "2"}.
                    JSONObject bundleObject = jsonObject.getJSONObject(fieldName);
                    BaseBundle bundle = new Bundle();
                    Iterator<String> iterator = bundleObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = bundleObject.get(key);
                        if (value instanceof Integer) {
                            bundle.putInt(key, (Integer) value);
                            continue;
                        }
                        if (value instanceof String) {
                            bundle.putString(key, (String) value);
                            continue;
                        }
                        if (value instanceof Boolean) {
                            bundle.putBoolean(key, (Boolean) value);
                            continue;
                        }
                        if (value instanceof JSONArray) {
                            JSONArray array = (JSONArray) value;
                            String[] values = new String[array.length()];
                            for (int j = 0; j < array.length(); j++) {
                                values[j] = array.getString(j);
                            }
                            bundle.putStringArray(key, values);
                        }
                    }
                    // The bundle is assigned only after every entry has been read, so a failure on
                    // one entry leaves the field's old Bundle untouched.
                    field.set(null, bundle);
                } catch (Exception e) {
                    // 缺少或型別不符的欄位略過
                }
            }
        }
    }
}
