/*
 * Builds the text requests that the app sends to its quote and data servers. Most are
 * semicolon-separated KEY=value telegrams; some are short URL-style commands such as
 * "BAdel?uid=..." or "Push?cmd=...". Each builder reads shared static state from AppSettings,
 * AppConfig and ClientInfo at call time, and many end with commonParams(), so a change to those
 * settings shows up in the next request built. Several builders branch on
 * AppSettings.isGuideShown(): when it is true, QueryEncoder produces the request, and otherwise a
 * telegram is assembled here. buildLoginUrl also writes two derived strings back into AppSettings.
 * The overloads at the end forward to the main builders under other names.
 */
package app.request;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.plugin.ServiceLocator;

import app.net.NetworkManager;

import com.drateto.variable.object.AlertParams;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.StockItem;
import com.drateto.variable.object.WarrantParameter;

import config.BuildFlags;
import client.ClientInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * RequestBuilder builds the telegram / query strings and query url strings needed for data query<br/>
 * <br/>
 * Use the getInstance method to get the shared object.
 */
public class RequestBuilder {
	/**
	 * Lazily created by getInstance and null until the first call. No builder keeps per-call state
	 * in the instance, so one shared object serves every caller.
	 */
	private static RequestBuilder instance;
	/**
	 * A one-character string holding control character 2. Only getChart2UrlFull uses it, where it
	 * marks the end of the COUNT value just before the closing semicolon.
	 */
	private static final String separator = String.valueOf((char) 2);
	public static boolean enabled=true;

	private final boolean debug = false;
	private final String tag = "FunctionTelegram";
	/**
	 * Package-private and mutable. commonParams checks it on every call, so switching it changes
	 * every request built afterwards that includes the common parameters.
	 */
	static boolean logTrans=false;

	/**
	 * Builds "code;key=value;...;UTF8=..." from a map. The pairs come out in the map's own
	 * iteration order, which for a HashMap is not fixed. A null value is written as empty text
	 * through nullToEmpty. Example: code "C" with the single pair type=1 yields the fixed prefix,
	 * "C;", "type=1;" and then the UTF8 entry.
	 */
	public static String buildParams(String code, Map<String, String> parameters, boolean utf8) {
		// With no code or no pairs, the result carries only the code (when present) and the UTF8
		// entry, so the server still receives the encoding marker.
		if (TextUtils.isEmpty(code) || parameters == null || parameters.isEmpty()) {
			return "" + (TextUtils.isEmpty(code) ? "" : code) + ";UTF8=" + (utf8 ? "" : "");
		}
		StringBuilder builder = new StringBuilder();
		builder.append("").append(code).append(";");
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// A null key is not filtered out; StringBuilder writes it as the text "null".
			builder.append(key).append("=").append(nullToEmpty(value)).append(";");
		}
		return builder.append("UTF8=").append(utf8 ? "" : "").toString();
	}
	private static String nullToEmpty(final String s) {
		return null == s ? "" : s;
	}
	/**
	 * synchronized so that two threads calling this at the same time for the first time still
	 * share one instance.
	 */
	public static synchronized RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	/**
	 * Returns a new builder on each call with four fields in a fixed order: quoteLayout, PID
	 * (groupCode), ORG (platformName), then buildGroupKey(). Each field ends in ';'. All values
	 * are read at call time.
	 */
	private static StringBuilder commonParams() {
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append("")
				.append(AppSettings.quoteLayout).append(";")
				.append("PID=").append(AppSettings.groupCode).append(";")
				.append("ORG=").append(AppSettings.platformName).append(";")
				.append("").append(AppSettings.buildGroupKey()).append(";");
		// LOGTRANS=Y is added without a trailing semicolon. A caller that appends more fields
		// after commonParams() has to supply its own separator, as getDealsUrl does.
		if(logTrans) {
			paramsBuilder.append("LOGTRANS=Y");
		}
		return paramsBuilder;
	}
	/**
	 * Passes null through unchanged. Any other input comes back as a new string made of a fixed
	 * prefix followed by v.
	 */
	public static String safeString(String v) {
		if (v==null) return null;
		StringBuilder builder = new StringBuilder();
		builder.append("");
		builder.append(v);
		return builder.toString();
	}
	/**
	 * Collects the arguments into a HashMap for buildParams under the "AAtrend" code. The optional
	 * arguments are added only when non-empty. Because the map always holds the market entry and
	 * the code is non-empty, buildParams always takes its pair-writing branch. A later put with
	 * the same key replaces the earlier value.
	 */
	public static String trendUrl(@NonNull String market, String net, String exception, String snetOnly) {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("", market);
		if (!TextUtils.isEmpty(net)) {
			parameters.put("type", net);
		}
		if (!TextUtils.isEmpty(exception)) {
			parameters.put("sType", exception);
		}
		if (!TextUtils.isEmpty(snetOnly)) {
			parameters.put("", snetOnly);
		}
		return buildParams("AAtrend", parameters, true);
	}

	public String emptyRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		String telegram = sb.toString();
		return telegram;
	}

	/**
	 * Produces a "BAdel?" command with uid set to quoteLayout, then size, then "&msgids=" followed
	 * by the second argument. The first argument is appended only when it is non-empty. markets
	 * must not be null, because isEmpty() is called on it.
	 */
	public String deleteMessages(String markets, String market, String size) {
		StringBuilder sb = new StringBuilder();

		sb.append("BAdel?")
				.append("uid=")
				.append(AppSettings.quoteLayout)
				.append("").append(size)
				.append("&msgids=").append(market);
		if (!markets.isEmpty()) {
			sb.append("").append(markets);
		}
		String foorURL = sb.toString();

		return foorURL;
	}

	/**
	 * Returns null instead of a request when name is null. Otherwise name is placed after "stock="
	 * exactly as given, with no escaping.
	 */
	public String pdaApplyStockUrl(String name) {
		if(name==null) return null;
		StringBuilder sb = new StringBuilder();
		sb.append("FUN=GFQS;UTF8=Y;QS=SpPdaApplyStock;stock=")
				.append(name);

		String selectedStocks = sb.toString();

		return selectedStocks;
	}

	/**
	 * codes takes precedence over msgid, and when both are null neither segment is written. count
	 * becomes the PID value. The tail carries the same fields as commonParams but in a different
	 * order and never with LOGTRANS.
	 */
	public String buildHeader(String codes, String msgid, String count) {
		StringBuilder sb = new StringBuilder();

		sb.append("");
		if (codes!=null) sb.append("").append(codes).append(";");
		else if (msgid!=null) sb.append("").append(msgid).append(";");
		sb.append("PID=").append(count).append(";")
				.append("").append(AppSettings.quoteLayout).append(";")
				.append("ORG=").append(AppSettings.platformName).append(";")
				.append("").append(AppSettings.buildGroupKey()).append(";");

		String header = sb.toString();

		return header;
	}

	/**
	 * Chooses one of three headers. When the guide is shown, GFQS is used with quoteLayout as
	 * UserID. Otherwise, for the group codes named in the condition, the clientBuild text is used.
	 * In all other cases, GFQS is used with newsLayout. Every variant ends in "stock=" with no
	 * value, so the caller appends the stock list.
	 */
	public String pushApplyGetUrl() {
		String push = "";
		if(AppSettings.isGuideShown()) {
			push = "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID="
					+ AppSettings.quoteLayout + ";stock=";
		}else {
			// AppSettings.groupCode must be non-null here, because equals is called on it.
			if(AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("")){
				push = "" + AppSettings.clientBuild + ";stock=";
			}else{
				push = "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID="
						+ AppSettings.newsLayout + ";stock=";
			}
		}

		return push;
	}

	/**
	 * Reads every field from warrantParameter, which must be non-null. Null text fields become
	 * empty. Negative type, side, days, lever and ratio are clamped to 0. The page is kept only
	 * when it is positive. A page size of zero or less becomes 50. Example: page -3 with page size
	 * 0 gives PAGE=0 followed by 50.
	 */
	public String warrantQueryUrl(WarrantParameter warrantParameter) {
		StringBuilder sb = new StringBuilder();

		String endPage = "" + (warrantParameter.getFunction() == null ? "" : warrantParameter.getFunction());
		String order = "" + (warrantParameter.getStock() == null ? "" : warrantParameter.getStock());
		String page = "" + (warrantParameter.getFilter() == null ? "" : warrantParameter.getFilter());
		String marketID=""+(warrantParameter.getType()<0?0:warrantParameter.getType());
		String disposal=""+(warrantParameter.getSide()<0?0:warrantParameter.getSide());
		String underlyingStockId=""+(warrantParameter.getDays()<0?0:warrantParameter.getDays());
		String invictus=""+(warrantParameter.getLever()<0?0:warrantParameter.getLever());
		String specificId=""+(warrantParameter.getRatio()<0?0:warrantParameter.getRatio());
		String linAliasId=""+(warrantParameter.getPage()>0? warrantParameter.getPage() :0);
		String applyTimeMax=""+(warrantParameter.getPageSize()<=0?50: warrantParameter.getPageSize());

		// The fields are written in a fixed order: function, Stock, filter, type, side, days,
		// lever, ratio, then the paging pair, and finally the common parameters.
		sb.append(endPage)
				.append(";Stock=")// STOCK
				.append(order)
				.append("")
				.append(page)
				.append(";type=")
				.append(marketID)
				.append(";side=")
				.append(disposal)
				.append(";days=")
				.append(underlyingStockId)
				.append(";lever=")
				.append(invictus)
				.append(";ratio=")
				.append(specificId)
				.append(";PAGE=")
				.append(linAliasId)
				.append("")
				.append(applyTimeMax)
				.append(";")
				.append(commonParams());// 通用參數

		String warrantInfoQueryURL = sb.toString();

		return warrantInfoQueryURL;
	}

	/**
	 * Uses the same three-way header choice as pushApplyGetUrl but appends selectedStocks
	 * directly. Because + concatenation is used, a null list is sent as the text "null".
	 */
	public String pushApplyGetUrlWithStock(String selectedStocks) {
		String push = "";
		if(AppSettings.isGuideShown()) {
			push = "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID="
					+ AppSettings.quoteLayout + ";stock=" + selectedStocks;
		}else {
			if(AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("")){
				push = "" + AppSettings.clientBuild + ";stock=" + selectedStocks;
			}else{
				push = "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID="
						+ AppSettings.newsLayout + ";stock=" + selectedStocks;
			}

		}

		return push;
	}

	/**
	 * Every argument is appended as given, and a null one appears as "null". The platform text
	 * follows "OS=Android " directly, and the device info from ClientInfo is added before the
	 * common parameters.
	 */
	public String setMailReadUrl(String readMailIds, String customPID, String pid, String platform, String abroad, String betaApp, String selectedIds, String defPid, String strName) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=SETMAILRD;ID=")
				.append(readMailIds)
				.append(";ORG=")
				.append(customPID)
				.append(";PID=")
				.append(pid)
				.append(";OS=Android ")
				.append(platform)
				.append("")
				.append(abroad)
				.append("")
				.append(betaApp)
				.append(";APNAME=")
				.append(selectedIds)
				.append(";APVER=")
				.append(defPid)
				.append("")
				.append(strName)
				.append("")
				.append(ClientInfo.getDeviceInfo())
				.append(";")
				.append(commonParams());// 通用參數
		String oneStockQueryURL = sb.toString();
		return oneStockQueryURL;
	}

	/**
	 * A null dsName, size or filePaths becomes empty text. A null key is replaced by a fixed
	 * fourteen-character run of zeros. PID and ORG come from AppSettings, and the request carries
	 * no other common parameters.
	 */
	public String getFileUrl(String dsName, String key, String size, String filePaths) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=GETFILE;")
				.append("")
				.append(dsName == null ? "" : dsName)
				.append(";")
				.append("")
				.append(key == null ? "00000000000000" : key)
				.append(";")
				.append("DIR=")
				.append(size == null ? "" : size)
				.append(";")
				.append("")
				.append(filePaths == null ? "" : filePaths)
				.append(";")
				.append("PID=")
				.append(AppSettings.groupCode)
				.append(";")
				.append("ORG=")
				.append(AppSettings.platformName)
				.append(";");

		String getFileURL = sb.toString();

		return getFileURL;
	}

	/**
	 * Calls setAlerts with the NO_DEL marker, so no DELID field is written. custID goes to
	 * customPID, name to the PID slot, groupID to expid_idx, and defPid to the SNAME value.
	 */
	public String buildAlertUrl(String custID, String name, String groupID, String defPid) {

		return setAlerts(custID, "NO_DEL", name, groupID, defPid);
	}

	/**
	 * Same layout as getFileUrl, except PID comes from the argument. A null pid is written as
	 * "null".
	 */
	public String getFileUrlWithPid(String dsName, String key, String size, String filePaths, String pid) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=GETFILE;")
				.append("")
				.append(dsName == null ? "" : dsName)
				.append(";")
				.append("")
				.append(key == null ? "00000000000000" : key)
				.append(";")
				.append("DIR=")
				.append(size == null ? "" : size)
				.append(";")
				.append("")
				.append(filePaths == null ? "" : filePaths)
				.append(";")
				.append("PID=")
				.append(pid)
				.append(";")
				.append("ORG=")
				.append(AppSettings.platformName)
				.append(";");

		String getFileURL = sb.toString();

		return getFileURL;
	}

	/**
	 * A groupCode equal to "NO_DEL" suppresses the DELID field, and any other value is sent as
	 * DELID. groupCode must be non-null. A null strName becomes an empty PID, while the remaining
	 * arguments are appended as given.
	 */
	public String setAlerts( String customPID, String groupCode, String strName, String expid_idx, String strAlerts) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=SETALERTS;")
				.append("")
				.append(AppSettings.quoteLayout)
				.append(";");

		if (!groupCode.equals("NO_DEL")) {
			sb.append("DELID=")
					.append(groupCode)
					.append(";");
		}

		sb.append("ORG=")
				.append(AppSettings.platformName)
				.append(";")
				.append("")
				.append(customPID)
				.append(";")
				.append("PID=")
				.append(strName == null ? "" : strName)
				.append(";")
				.append("")
				.append(expid_idx)
				.append(";")
				.append("SNAME=")
				.append(strAlerts)
				.append(";")
				.append("")
				.append(ClientInfo.getDeviceInfo())
				.append(";");

		String oneStockQueryURL = sb.toString();
		return oneStockQueryURL;
	}

	/**
	 * Writes code and market, each closed by ';', then the common parameters.
	 */
	public String paramsWithCommon(String code, String market) {
		StringBuilder sb = new StringBuilder();

		sb.append("")
				.append("")
				.append(code)
				.append(";")
				.append("")
				.append(market)
				.append(";")
				.append(commonParams());// 通用參數
		String oneStockQueryURL = sb.toString();
		return oneStockQueryURL;
	}

	/**
	 * Calls setAlertsFull without DELID. custID goes to customPID, name to the PID slot, groupID
	 * to strMsg, alertTime to the SNAME value, strAlerts to vo, and defPid to expid_idx.
	 */
	public String buildAlertUrlFull(String custID, String name, String groupID, String alertTime, String strAlerts, String defPid) {

		return setAlertsFull(custID, "NO_DEL", name, groupID, alertTime, strAlerts, defPid);
	}

	/**
	 * Returns a copy of the string. A null argument comes back as the text "null", not as null.
	 */
	public String asText(String string) {
		StringBuilder builder = new StringBuilder();
		builder.append(string);
		return builder.toString();
	}

	/**
	 * Same start as setAlerts, but it adds two optional fields. expid_idx is written first and vo
	 * second, and each is left out when it is "" or "1". Example: vo "1" adds nothing, while vo
	 * "3" adds its prefixed "3;". Both arguments must be non-null.
	 */
	public String setAlertsFull( String customPID, String groupCode, String strName, String strMsg, String thep, String vo, String expid_idx) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=SETALERTS;")
				.append("")
				.append(AppSettings.quoteLayout)
				.append(";");

		if (!groupCode.equals("NO_DEL")) {
			sb.append("DELID=")
					.append(groupCode)
					.append(";");
		}

		sb.append("ORG=")
				.append(AppSettings.platformName)
				.append(";")
				.append("")
				.append(customPID)
				.append(";")
				.append("PID=")
				.append(strName == null ? "" : strName)
				.append(";")
				.append("")
				.append(strMsg)
				.append(";");
		if(expid_idx.equals("") || expid_idx.equals("1")){
			sb.append("");
		}else {
			sb.append("")
					.append(expid_idx)
					.append(";");
		}
		if(vo.equals("") || vo.equals("1")){
			sb.append("");
		}else {
			sb.append("")
					.append(vo)
					.append(";");
		}

		sb.append("SNAME=")
				.append(thep)
				.append(";")
				.append("")
				.append(ClientInfo.getDeviceInfo())
				.append(";");

		String oneStockQueryURL = sb.toString();
		return oneStockQueryURL;
	}

	/**
	 * Semicolons in Build.VERSION.RELEASE are replaced with '@' so the release text cannot split a
	 * field. For example, "12;x" is sent as "12@x". The member id and account type fill APNAME and
	 * APVER.
	 */
	public String getMailUrl(String action, String customPID, String strName, String abroad, String page) {
		String mail = "FUN=GETMAIL;ID=" + AppSettings.quoteLayout + ";ORG=" + AppSettings.platformName + ";PID="
				+ action + ";OS=Android " + Build.VERSION.RELEASE.replaceAll(";", "@") + ""
				+ page + "" + AppSettings.buildGroupKey()
				+ ";APNAME=" + AppSettings.getMemberId() + ";APVER=" + AppSettings.getAccountType() + "" + customPID
				+ ";PAGE=" + strName + "" + abroad + "" + ClientInfo.getDeviceInfo()
				+ ";";

		return mail;
	}

	/**
	 * Produces a "CAset?" command. custID is sent as stk, quoteLayout as uid, and command as
	 * terms.
	 */
	public String setCachedStocks(String custID, String command, String stockIDList) {
		StringBuilder sb = new StringBuilder();
		sb.append("CAset?sid=PUSHALERT&stk=").append(custID)
				.append("&uid=").append(AppSettings.quoteLayout)
				.append("&terms=").append(command);
		String CAsetURL = sb.toString();
		return CAsetURL;
	}

	/**
	 * Places customPID, platformName, exchangeName, commodityClass and the device info in a fixed
	 * order.
	 */
	public String getMailDcUrl(String customPID, String exchangeName, String commodityClass) {
		String mailDc = "FUN=GETMAILDC;ID=" + AppSettings.quoteLayout + ";PID=" + customPID
				+ ";ORG=" + AppSettings.platformName + "" + exchangeName + "" + commodityClass + ""
				+ ClientInfo.getDeviceInfo() + ";";

		return mailDc;
	}

	/**
	 * Builds one comma-separated "terms" list from the alert parameters and then wraps it in the
	 * same three-way header choice as pushApplyGetUrl. The request always ends with the fixed
	 * staff field.
	 */
	public String buildPushSetUrl(String session, AlertParams params){
		StringBuilder push = new StringBuilder();
		new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(new Date());

		// Walks the first params.count entries, so count must not exceed AlertParams.keys or
		// params.items. A key equal to StockItem.skipKey produces no entry.
		for (int i = 0; i < params.count; ++i) {
			if(!AlertParams.keys[i].equals(StockItem.skipKey)){
				push.append(AlertParams.keys[i]);
				push.append("_");
				push.append(params.items.get(i).date);
				push.append("_");
				// Each entry is key_date_date_state. The second copy of the date has its '/'
				// characters replaced with '-'.
				push.append(params.items.get(i).date.replace("/", "-"));
				push.append("_");
				// The state is read from the states Bundle under the same key. getBoolean returns
				// false for a missing key, so such a key is sent as "0".
				push.append(params.states.getBoolean(AlertParams.keys[i])?"1":"0");
				push.append(",");
			}
		}
		// Drops the comma left after the last entry. When no entry was written, terms is empty.
		String para = push.length() > 0 ? push.substring(0, push.length()-1) : "";

		String selectedStocks;

		if(AppSettings.isGuideShown()) {
			selectedStocks = "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;UserID="
					+ AppSettings.quoteLayout + "" + session + ";terms=" + para
					+ ";staff=TESTSYSTEM";
		}else {
			if(AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("")){
				selectedStocks = "" + AppSettings.clientBuild + "" + session + ";terms=" + para + ";staff=TESTSYSTEM";
			}else{
				selectedStocks = "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;UserID="
						+ AppSettings.newsLayout + "" + session + ";terms=" + para
						+ ";staff=TESTSYSTEM";
			}
		}
		return selectedStocks;
	}

	/**
	 * Produces a "BAsno?" command with uid set to quoteLayout and the url argument as SerialNo.
	 */
	public String getSerialNoUrl(String url, String standardTime) {
		String serialNoURL = "BAsno?uid=" + AppSettings.quoteLayout + "&SerialNo=" + url;
		return serialNoURL;
	}

	/**
	 * Concatenates pid, quoteLayout, platformName, the OS type, group code, number, the ids to
	 * delete and the device info in that order. Any null argument is sent as "null".
	 */
	public String setGroupStocksUrl(Context context, String pid, String groupCode, String strNumber, String g_cmb_ids) {
		String setGroupStk = "FUN=SETGSTKS;PID=" + pid + ""
				+ AppSettings.quoteLayout + ";ORG=" + AppSettings.platformName + ""
				+ AppConfig.osType + "" + groupCode
				+ "" + strNumber + ";DELSTKS=" + g_cmb_ids + ""
				+ ClientInfo.getDeviceInfo() + ";";

		return setGroupStk;
	}

	/** setGroupStocksUrl under the old stock detail frame's name. */
	public String buildAddGroupRequest(Context context, String pid, String groupCode, String strNumber, String g_cmb_ids) {
		return setGroupStocksUrl(context, pid, groupCode, strNumber, g_cmb_ids);
	}

	/**
	 * The second step of a custom list synchronisation (FinanceSyncHelper): stores the lists on the
	 * quote server under the serial (gsn) the trading server handed out, with the lists the app held
	 * under that serial before, and names the trading server the serial came from.
	 */
	public String buildSyncRequest(Context context, String tpServer, String stocks, String gsn, String storedStocks) {
		// A null storedStocks is sent as an empty OLDSTKS field. Every other argument is
		// concatenated as given.
		return "FUN=SETGSTKS;PID=" + AppSettings.groupCode + ";ID=" + AppSettings.quoteLayout
				+ ";ORG=" + AppSettings.platformName + ";TP=" + tpServer + ";GSN=" + gsn
				+ ";STKS=" + stocks + ";OLDSTKS=" + (storedStocks == null ? "" : storedStocks)
				+ ";" + ClientInfo.getDeviceInfo() + ";";
	}

	/**
	 * Produces a "BAmsg?" command with uid set to quoteLayout, followed by the OS type, date, Page
	 * and type values.
	 */
	public String getMessageUrl(String variedDate, String page, String mType, String intelligence) {
		String message = "BAmsg?uid=" + AppSettings.quoteLayout + ""
				+ AppConfig.osType + "" + variedDate
				+ "&Page=" + page + "" + mType;
		return message;
	}

	/**
	 * A null strAppVer becomes an empty PUSHID. The OS release has its semicolons replaced with
	 * '@', as in getMailUrl. strPIDDesc is sent as STATUS.
	 */
	public String setPushUrl(Context context, String action, String strAppVer, String strPIDDesc, String brokerId) {
		String setPush = "FUN=SETPUSH;ID=" + AppSettings.quoteLayout + ";ORG=" + AppSettings.platformName + ";PID="
				+ action + ""
				+ AppConfig.osType + "" + Build.VERSION.RELEASE.replaceAll(";", "@") + ""
				+ AppSettings.buildGroupKey() + ";DTYPE="
				+ AppConfig.deviceType + "" + brokerId + ";APNAME="
				+ AppSettings.getMemberId() + ";APVER=" + AppSettings.getAccountType()
				+ ";PUSHID=" + (strAppVer == null ? "" : strAppVer)
				+ ";STATUS=" + strPIDDesc + "" + ClientInfo.getDeviceInfo() + ";";

		return setPush;
	}

	/**
	 * When the guide is shown, the argument is replaced by the QueryEncoder request for a fixed
	 * field list, and that request is returned. Otherwise a GETSTK telegram is returned directly.
	 * In that telegram marketHMode is sent as is unless it is "0".
	 */
	public String getStockUrl(String cplex) {
		if(AppSettings.isGuideShown()) {
			cplex = QueryEncoder.stockQuery(cplex, "01234abcdefghijklmnopqrxsytCDEFGHIKLMWRSTUV");
		}else {
			String market = "FUN=GETSTK;S=" + cplex + ""
					+ "" + (AppSettings.marketHMode.equals("0")? "" : AppSettings.marketHMode)
					+ ";" + ""
					+ commonParams();// 通用參數

			return market;
		}
		return cplex;
	}

	/**
	 * Appends '?' so the result can take query parameters.
	 */
	public String withQuery(String name) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append("?");
		return sb.toString();
	}

	/**
	 * term chooses between two fixed texts. IDX, SEC, DATE and SECC follow, then the common
	 * parameters.
	 */
	public String getSectorUrl(String variedDate, String n, boolean term, String strIdx, String strSec, String fieldCount, String strSecc) {
		String sector = "" + variedDate
				+ "" + n + ""
				+ (term ? "" : "") + ";IDX="
				+ strIdx + ";SEC=" + strSec + ";DATE="
				+ fieldCount + ";SECC=" + strSecc
				+ ";" + commonParams();// 通用參數

		return sector;
	}

	/**
	 * Packs market, stock, SEC, DATE, SECC and IDX into one comma-separated field. Those
	 * sub-fields use ':' and the top-level fields use '='. FLAG=6A and the common parameters
	 * follow.
	 */
	public String getSectorExUrl(boolean term, String market, String stockId, String strSec, String date, String strSecc, String strIdx) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=GETNCEX;").append("").append("").append("").append(market).append(",")
				.append("").append(stockId).append(",")
				.append("SEC:").append(strSec).append(",")
				.append("DATE:").append(date).append(",")
				.append("SECC:").append(strSecc).append(",")
				.append("IDX:").append(strIdx).append(";")
				.append("FLAG=6A;")
				.append(commonParams());// 通用參數

		return sb.toString();
	}

	/**
	 * TYPE, CLASS and COUNT are followed directly by commonParams().
	 */
	public String getNewsUrl(String sfx, String parsedValue, String format) {
		String news =  "FUN=GETNEWS;TYPE=" + sfx + ";CLASS="
				+ parsedValue + ";COUNT=" + format
				+ "" + commonParams();// 通用參數

		return news;
	}

	/**
	 * Carries ORG and PID but does not add the common parameters. The final value is
	 * shortBreakPage, placed after SUBCLASS.
	 */
	public String getNewsByPidUrl(String pArr, String sfx, String parsedValue, String format, String shortBreakPage) {
		StringBuilder news = new StringBuilder();

		news.append("FUN=GETNEWS;ORG=").append(AppSettings.platformName).append(";PID=")
				.append(pArr).append(";TYPE=")
				.append(sfx).append(";CLASS=")
				.append(parsedValue).append(";SUBCLASS=")
				.append(format).append("").append(shortBreakPage)
				.append(";");
		String newsUrl = news.toString();

		return newsUrl;
	}

	/**
	 * The first argument opens the request, WEB=Y is fixed, and toneGap is sent as KEY.
	 */
	public String getWebKeyUrl(String marketIDs, String toneGap) {
		String newsWeb =  "" + marketIDs + ";WEB=Y;KEY="
				+ toneGap
				+ ";" + commonParams();// 通用參數

		return newsWeb;
	}

	/**
	 * Both integers are written in decimal. collapse is added only when it is non-empty and must
	 * be non-null, because its length is read.
	 */
	public String getOptionExUrl(String market, int numberOfChecks, int classes, String collapse) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=GETOPTEX;S=").append(market).append(";").append("").append("")
				.append("").append(numberOfChecks).append("").append(classes)
				.append(";FLAG=").append("").append(";");
		if(collapse.length()>0) {
			sb.append("").append(collapse).append(";");
		}
		sb.append(commonParams());

		String oneStockQueryURL = sb.toString();
		return oneStockQueryURL;
	}

	/**
	 * Carries the user id, the group code followed by the group key, the stock id and the type. It
	 * does not add the common parameters.
	 */
	public String getPhotoUrl(String sfx, String type) {
		String photoQuery = "FUN=GETPHOT;ID="
				+ AppSettings.quoteLayout + ";"
				+ "PID=" + AppSettings.groupCode + ""
				+ AppSettings.buildGroupKey() + ";"
				+ "STKID=" + sfx + ";TYPE="
				+ type + ";";

		return photoQuery;
	}

	/**
	 * id is compared only when the guide is shown, thanks to short-circuit evaluation, so a null
	 * id is accepted otherwise. A null nuCt becomes an empty fields value.
	 */
	public String getFieldsUrl(String id, String nuCt) {
		StringBuilder sb = new StringBuilder();

		if(AppSettings.isGuideShown() && (id.equals("POW00") || id.equals(""))) {
			sb
					.append("")
					.append(id)
					.append("&fields=")
					.append((nuCt==null? "" :nuCt));
		} else {
			sb
					.append("")
					.append(id)
					.append("&fields=")
					.append((nuCt==null? "" :nuCt));
		}

		return sb.toString();
	}

	/**
	 * COUNT is fixed at 100, and UTF8=Y is sent with the name. FLAG=6 and the common parameters
	 * close the request.
	 */
	public String getNameSearchUrl(String extractedValue, String expressId, int expressOnly, String expressListsOnly) {
		String spookySkeletons = "" +
				"" +
				"IDX=" + expressOnly + ";" +
				"COUNT=100;F=" +
				expressId + ";" +
				"UTF8=Y;NAME=" +
				extractedValue + ";" +
				"MARKET=" +
				expressListsOnly + ";" +
				"FLAG=6;" +
				commonParams();


		return spookySkeletons;
	}

	/**
	 * Plain concatenation. A null argument is written as "null".
	 */
	public String concat(String disgustFound, String filterParentId) {
		return disgustFound + "" + filterParentId;
	}

	/**
	 * Joins the three values with fixed text between them. A null argument is written as "null".
	 */
	public String concatThree(String sfx, String parsedValue, String clm1) {
		return sfx + "" + parsedValue + "" + clm1;
	}

	/**
	 * Produces a "CAdel?" command with the stock list as stks and quoteLayout as uid.
	 */
	public String deleteCachedStocks(String stockIDList, String custID) {
		StringBuilder sb = new StringBuilder();
		sb.append("CAdel?sid=PUSHALERT&stks=").append(stockIDList)
				.append("&uid=").append(AppSettings.quoteLayout);
		String CAdelURL = sb.toString();
		return CAdelURL;
	}

	/**
	 * Appends addcmd and then "&type=" to an existing query string.
	 */
	public String appendType(String new_query, String addcmd, String type) {
		return new_query + "" + addcmd + "&type=" + type;
	}

	/**
	 * Builds the same kind of terms list as buildPushSetUrl, but from StockItem objects. Each
	 * entry is marketId_stockId_<fixed text>_limit, joined by commas, so two items give two
	 * entries separated by one comma. The same three-way header follows.
	 */
	public String buildPushSetUrlFromItems(String session, ArrayList<StockItem> stockArr) {
		StringBuilder push = new StringBuilder();
		int count = stockArr.size();

		for (int i = 0; i < count; ++i) {
			push.append(stockArr.get(i).marketId);
			push.append("_");
			push.append(stockArr.get(i).stockId);
			push.append("_");
			push.append("");
			push.append("_");
			push.append(stockArr.get(i).limit);
			push.append(",");
		}
		// Removes the comma after the last entry. An empty list gives an empty terms value.
		String para = push.length() > 0 ? push.substring(0, push.length()-1) : "";//去掉最後一個逗號

		String selectedStocks;
		if(AppSettings.isGuideShown()) {
			selectedStocks = "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;UserID="
					+ AppSettings.quoteLayout + "" + session + ";terms=" + para
					+ ";staff=TESTSYSTEM";
		}else {
			if(AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("")){
				selectedStocks = "" + AppSettings.clientBuild + "" + session + ";terms=" + para + ";staff=TESTSYSTEM";
			}else{
				selectedStocks = "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;UserID="
						+ AppSettings.newsLayout + "" + session + ";terms=" + para
						+ ";staff=TESTSYSTEM";
			}
		}

		return selectedStocks;
	}

	/**
	 * Calls buildQuery with a null suffix, leaving the field choice to the encoder.
	 */
	public String buildQueryDefault(String stockIDList) {
		return buildQuery(stockIDList, null);
	}

	/**
	 * When the guide is shown, QueryEncoder builds the whole request. Otherwise ParamEncoder
	 * builds the stock part and the common parameters are appended.
	 */
	public String buildQuery(String stockIDList, String suffix) {
		if(AppSettings.isGuideShown()) {
			return QueryEncoder.stockQuery(stockIDList, suffix);
		}else {
			StringBuilder stockBuilder = new StringBuilder();
			stockBuilder.append(ParamEncoder.stockParams(stockIDList, suffix))
					.append(commonParams());// 通用參數
			String oneStockQueryURL = stockBuilder.toString();
			return oneStockQueryURL;
		}
	}

	/**
	 * Every code is followed by a comma, so the list passed on ends with a comma. An empty array
	 * passes empty text.
	 */
	public String buildQueryFromArray(String[] stockArrays) {
		StringBuilder stockBuilder = new StringBuilder();
		for (String code : stockArrays) {
			stockBuilder.append(code).append(",");
		}
		return buildQuery(stockBuilder.toString(), null);
	}

	/**
	 * Produces an "AAfind?" command from the dealer list, market and name, followed by tab, page
	 * and pagecnts.
	 */
	public String getFindUrl(String stockIDList, String market, String name, String suffix, String builder, String mdf) {

		String urlFind = "AAfind?dealer=" + stockIDList + ""
				+ market + "" + name + "&tab=" + suffix + "&page="
				+ builder + "&pagecnts=" + mdf;

		return urlFind;
	}

	/**
	 * Same as buildQueryFromArray, except the given suffix is passed on.
	 */
	public String buildQueryFromArrayWithSuffix(String[] stockArrays, String suffix) {
		StringBuilder stockBuilder = new StringBuilder();
		for (String code : stockArrays) {
			stockBuilder.append(code).append(",");
		}
		return buildQuery(stockBuilder.toString(), suffix);
	}

	/**
	 * Produces an "AAmatrix?" command for a single stock.
	 */
	public String getMatrixUrl(String stockID) {
		return "AAmatrix?stk=" + stockID;
	}

	/**
	 * When the guide is shown, the extended QueryEncoder request is used. Otherwise encodeQuery is
	 * called with the value 5.
	 */
	public String encodeQueryDefault(String stockIDList) {
		if(AppSettings.isGuideShown()){
			return QueryEncoder.extendedStockQuery(stockIDList);
		}else {
			return encodeQuery(stockIDList, 5);
		}
	}

	/**
	 * Returns a copy of the string. A null argument comes back as "null".
	 */
	public String asLabel(String string) {
		StringBuilder builder = new StringBuilder();
		builder.append(string);
		return builder.toString();
	}

	/**
	 * The integer and a fixed field list go to ParamEncoder.extendedStockParams. When the guide is
	 * shown, QueryEncoder is used instead and i is ignored.
	 */
	public String encodeQuery(String stockIDList, int i) {
		if(AppSettings.isGuideShown()) {
			return QueryEncoder.extendedStockQuery(stockIDList);
		}else {
			StringBuilder stockBuilder = new StringBuilder();
			stockBuilder.append(ParamEncoder.extendedStockParams(stockIDList, "012345abcdefghijklmnopqrxsytuCDEFGHIKLMWRSTUVX", i))
					.append(commonParams());// 通用參數
			String oneStockQueryURL = stockBuilder.toString();
			return oneStockQueryURL;
		}
	}

	/**
	 * Produces an "ADCross?" command with the given type.
	 */
	public String getCrossUrl(String type) {
		return "ADCross?type=" + type;
	}

	/**
	 * Passes a null field, so buildRangeUrl uses its built-in field list.
	 */
	public String getRangeUrl(String IDList, int startAt, int col) {
		return buildRangeUrl(IDList, null, startAt, col);
	}

	/**
	 * Produces an "ADDiag?" command: the type, then the second argument appended directly.
	 */
	public String getDiagUrl(String type, String string) {
		return "ADDiag?type=" + type + "" + string;
	}

	/**
	 * When the guide is shown, QueryEncoder builds the request. Otherwise a GETRANGE telegram is
	 * built. A null field selects the built-in field list, and startAt and col are written in
	 * decimal.
	 */
	public String buildRangeUrl(String IDList, String field, int startAt, int col) {
		if(AppSettings.isGuideShown()) {
			return QueryEncoder.rangeQuery(IDList, field, startAt, col);
		}else {
			StringBuilder stockBuilder = new StringBuilder();
			stockBuilder.append("FUN=GETRANGE;")
					.append("")
					.append(IDList)
					.append(";")
					.append("")
					.append((field == null ? "012345abcdefghijklmnrsopDEGIKLMWRSTU" : field))
					.append(";")
					.append("")
					.append(String.valueOf(startAt))
					.append(";")
					.append("")
					.append(String.valueOf(col))
					.append(";")
					.append("FLAG=")
					.append("")
					.append(";")
					.append(commonParams());// 通用參數
			String oneStockQueryURL = stockBuilder.toString();

			return oneStockQueryURL;
		}
	}

	/**
	 * Returns a copy of the string. A null argument comes back as "null".
	 */
	public String asKey(String int_query) {
		StringBuilder sb = new StringBuilder();
		sb.append(int_query);
		return sb.toString();
	}

	/**
	 * Concatenates dsName and filePaths, then adds tab, page and pagecnts as ';'-separated fields.
	 */
	public String buildSearchUrl(String dsName, String filePaths, String sfx, String parsedValue, String format) {

		String search = "" + dsName + "" + filePaths
				+ ";tab=" + sfx + ";page=" + parsedValue
				+ ";pagecnts=" + format;

		return search;
	}

	public String asText2(String format) {
		StringBuilder sb = new StringBuilder();
		sb.append(format);
		return sb.toString();
	}

	/**
	 * Joins the two values. A null argument is written as "null".
	 */
	public String concatTwo(String user, String fileRec) {
		return "" + user + "" + fileRec;
	}

	/**
	 * SNAME=Y and HEAD=Y are fixed. The stock id follows the user id, and the group key follows
	 * ORG.
	 */
	public String getAlertUrl(String stockId) {
		String alert = "FUN=GETALERT;ID=" + AppSettings.quoteLayout
				+ "" + stockId + ";PID="
				+ AppSettings.groupCode + ";SNAME=Y;HEAD=Y;ORG="
				+ AppSettings.platformName + ""
				+ AppSettings.buildGroupKey() + ";";

		return alert;
	}

	/**
	 * Joins the three values. A null argument is written as "null".
	 */
	public String joinThree(String user, String fileRec, String ACRec) {
		return "" + user + "" + fileRec + "" + ACRec;
	}

	/**
	 * The previous customer PID follows the platform name and the user id. PID and the device info
	 * close the request.
	 */
	public String getAlertsUrl(String old_customPID) {

		String alerts = "FUN=GETALERTS;ORG=" + AppSettings.platformName
				+ "" + AppSettings.quoteLayout + ""
				+ old_customPID + ";PID=" + AppSettings.groupCode
				+ "" + ClientInfo.getDeviceInfo() + ";";

		return alerts;
	}

	/**
	 * Calls getNewsUrlWithSub with a fixed subclass text.
	 */
	public String getNewsUrlNoSub(String sfx, String parsedValue) {
		return getNewsUrlWithSub(sfx, parsedValue, "");
	}

	/**
	 * Produces a "CAget?" command with uid set to quoteLayout, followed by custID.
	 */
	public String getCachedStocks(String custID, String command) {
		String CAgetURL = "CAget?sid=PUSHALERT&uid=" + AppSettings.quoteLayout
				+ "" + custID;
		return CAgetURL;
	}

	/**
	 * Like getNewsUrl, but the third argument is sent as SUBCLASS instead of COUNT.
	 */
	public String getNewsUrlWithSub(String sfx, String parsedValue, String sakuTo) {
		String news =  "FUN=GETNEWS;TYPE=" + sfx + ";CLASS="
				+ parsedValue + ";SUBCLASS=" + sakuTo + ""
				+ commonParams();// 通用參數

		return news;
	}

	/**
	 * The stock id and five data values are written in a fixed order, each closed by ';'. Null
	 * values were turned into empty text beforehand.
	 */
	public String getCalcWarrantUrl(String AStkId, String data1, String data2, String data3, String data4, String data5) {
		StringBuilder sb = new StringBuilder();

		// use empty string when null pointer
		AStkId = (AStkId==null ? "" : AStkId);
		data1 = (data1==null ? "" : data1);
		data2 = (data2==null ? "" : data2);
		data3 = (data3==null ? "" : data3);
		data4 = (data4==null ? "" : data4);
		data5 = (data5==null ? "" : data5);

		sb
				.append("FUN=CALCWRNT;")
				.append("")
				.append(AStkId)
				.append(";")
				.append("")
				.append(data1)
				.append(";")
				.append("")
				.append(data2)
				.append(";")
				.append("")
				.append(data3)
				.append(";")
				.append("")
				.append(data4)
				.append(";")
				.append("")
				.append(data5)
				.append(";")
				.append(commonParams());// 通用參數
		String oneStockQueryURL = sb.toString();
		return oneStockQueryURL;

	}

	/**
	 * Builds three forms of the login in parallel: the SYSLOGIN telegram, which is returned; a
	 * quoted key/value text; and a query string. The last two are stored in AppSettings before
	 * returning. params must be non-null. A key missing from params reads as null and is appended
	 * as "null", except for ORIGIN, which becomes empty.
	 */
	public String buildLoginUrl(Context context, Bundle params) {
		StringBuilder builderTPID = new StringBuilder();
		StringBuilder builderLogin = new StringBuilder();
		StringBuilder builderApi = new StringBuilder("https://api.example/stockapi/what.asp?");

		builderLogin.append("FUN=SYSLOGIN;");
		//一般登入
		if(ServiceLocator.pluginApi == null || !ServiceLocator.pluginApi.isLoggedIn() || TextUtils.isEmpty(ServiceLocator.pluginApi.getBrokerId()) || TextUtils.isEmpty(ServiceLocator.pluginApi.getAccount())){
			builderLogin.append("").append(params.getString("")).append(";");
			builderTPID.append("").append(params.getString("")).append("\",");
			builderApi.append("").append(params.getString(""));

			//外部登入
		}else {
			StringBuilder builderAPI = new StringBuilder();
			// When the broker is in the padded list and the account is shorter than
			// getAccountLength(), zeros are inserted between the broker id and the account.
			if(ServiceLocator.pluginApi.getPaddedBrokerIds().contains(ServiceLocator.pluginApi.getBrokerId()) && ServiceLocator.pluginApi.getAccount().length() < ServiceLocator.pluginApi.getAccountLength())
			{
				builderAPI.append(ServiceLocator.pluginApi.getBrokerId());

				// append temp characters for interface
				int appendCount = ServiceLocator.pluginApi.getAccountLength() - ServiceLocator.pluginApi.getAccount().length();
				for (int i = 0; i < appendCount; i++)
				{
					builderAPI.append("0");
				}

				// append account
				builderAPI.append(ServiceLocator.pluginApi.getAccount());

			} else {
				builderAPI.append(ServiceLocator.pluginApi.getBrokerId());
				builderAPI.append(ServiceLocator.pluginApi.getAccount());
			}
			builderTPID.append("").append(builderAPI.toString()).append("\",");
			builderLogin.append("").append(builderAPI.toString()).append(";");
			builderApi.append("").append(builderAPI.toString());
		}

		// For the group codes in this condition, the user id is written with wrapping that depends
		// on the debug build. For any other code it is closed with a plain ';'.
		if (AppSettings.groupCode.equals("")) {
			if(BuildFlags.isDebugBuild())
				builderLogin.append("")
						.append(AppSettings.quoteLayout)
						.append("");
			else
				builderLogin.append("")
						.append(AppSettings.quoteLayout)
						.append("");
		} else {
			builderLogin.append("")
					.append(AppSettings.quoteLayout)
					.append(";");
		}
		builderLogin.append("PID=").append(AppSettings.groupCode).append(";")
				.append("ORG=").append(AppSettings.platformName).append(";")
				.append("DTYPE=").append(AppConfig.deviceType).append(";")
				.append("").append("").append(AppConfig.osType).append(";")
				.append("").append(Integer.toString(Build.VERSION.SDK_INT)).append(";")
				.append("").append(AppSettings.buildGroupKey()).append(";")
				.append("").append(NetworkManager.getInstance().getSocketInfo("TWQuery", true)).append(";");

		// The quoted form writes each value inside double quotes and ends it with '",'. The final
		// VIEW entry closes the text with '}' instead.
		builderTPID.append("").append(AppSettings.quoteLayout).append("\",").append("\"PID\":\"").append(AppSettings.groupCode).append("\",")
				.append("\"ORG\":\"").append(AppSettings.platformName).append("\",").append("\"DTYPE\":\"").append(AppConfig.deviceType).append("\",")
				.append("").append(AppConfig.osType).append("\",").append("").append(Integer.toString(Build.VERSION.SDK_INT)).append("\",")
				.append("").append(AppSettings.buildGroupKey()).append("\",").append("").append(NetworkManager.getInstance().getSocketInfo("TWQuery", true)).append("\",");

		builderApi.append("").append(AppSettings.quoteLayout).append("&PID=").append(AppSettings.groupCode)
				.append("&ORG=").append(AppSettings.platformName)
				.append("&DTYPE=").append(AppConfig.deviceType).append("")
				.append(AppConfig.osType).append("").append(Integer.toString(Build.VERSION.SDK_INT)).append("")
				.append(AppSettings.buildGroupKey()).append("").append(NetworkManager.getInstance().getSocketInfo("TWQuery", true));

		builderLogin.append("").append(ClientInfo.getDeviceInfo()).append(";");
		builderTPID.append("").append(ClientInfo.getDeviceInfo()).append("\",");

		// The connection type is read once and reused, so all three forms carry the same CTYPE.
		String connectionType = BuildFlags.getConnectionType();
		builderLogin.append("CTYPE=").append(connectionType).append(";")
				.append("").append(params.getString("NETWORK_TYPE_NAME")).append(";")
				.append("").append(params.getString("")).append(";")
				.append("ORIGIN=").append(params.getString("ORIGIN")==null ? "" : params.getString("ORIGIN")).append(";")
				.append("").append(params.getString("")==null ? "" : params.getString("")).append(";")
				.append("PARAM=M:").append(AppSettings.refreshCount).append(";")
				.append("VIEW=").append(AppSettings.brokerName).append(";");

		builderTPID.append("\"CTYPE\":\"").append(connectionType).append("\",")
				.append("").append(params.getString("NETWORK_TYPE_NAME")).append("\",")
				.append("\"PARAM\":\"M:").append(AppSettings.refreshCount).append("\",")
				.append("").append(params.getString("")).append("\",")
				.append("\"VIEW\":\"").append(AppSettings.brokerName).append("\"}");

		builderApi.append("&CTYPE=").append(connectionType)
				.append("").append(params.getString("NETWORK_TYPE_NAME"))
				.append("&ORIGIN=").append(params.getString("ORIGIN") != null ? params.getString("ORIGIN") : "")
				.append("&PARAM=").append(AppSettings.refreshCount)
				.append("&START_T=").append(AppSettings.startTime);
				// Each call overwrites AppSettings.languageCode and AppSettings.apiUrl with this
				// login's quoted text and query string.
				AppSettings.languageCode = builderTPID.toString();
				AppSettings.apiUrl = builderApi.toString();
				return builderLogin.toString();
	}

	/**
	 * paintUpdateSetup must be non-null, because equals is called on it. APVER is filled from
	 * getBranchCode(), and PIDDESC from the app version.
	 */
	public String buildSessionInfo(Context context, String paintUpdateSetup) {
		StringBuilder sb = new StringBuilder();

		sb.append("").append("")
				.append(AppConfig.osType).append(";")
				.append("").append(Integer.toString(Build.VERSION.SDK_INT)).append(";")
				.append("APNAME=").append(AppSettings.getMemberId()).append(";")
				.append("APVER=").append(AppSettings.getBranchCode()).append(";")
				.append("").append(paintUpdateSetup.equals("") ? "" : paintUpdateSetup).append(";")
				.append("PIDDESC=").append(AppSettings.appVersion).append(";")
				.append(commonParams());

		return sb.toString();
	}

	/**
	 * Each argument is written under its own key in a fixed order. The last argument becomes the
	 * UTF8 value.
	 */
	public String getTradeDetailUrl(String codeSeries, String hasState, String visitCount, String hoverCallback, String valueName, String paD) {
		String td = "FUN=GETTD;"
				+ "STOCKID=" + codeSeries + ";"
				+ "TYPE=" + hasState + ";"
				+ "DATADATE=" + visitCount + ";"
				+ "DATATYPE=" + hoverCallback + ";"
				+ "CODE=" + valueName + ";"
				+ "UTF8=" + paD + ";"
				+ commonParams();

		return td;
	}

	/**
	 * stockIDList and strBottomAD1 must be non-null, because equals is called on them. macParam
	 * and valParam are written as given.
	 */
	public String buildSessionExtended(Context context, String stockIDList, String strBottomAD1, String macParam, String valParam) {
		StringBuilder sb = new StringBuilder();

		sb.append("").append("").append(AppSettings.quoteLayout).append(";")
				.append("").append(AppConfig.osType).append(";")
				.append("").append(Integer.toString(Build.VERSION.SDK_INT)).append(";")
				.append("APNAME=").append(AppSettings.getMemberId()).append(";")
				.append("APVER=").append(AppSettings.getBranchCode()).append(";")
				.append("").append(stockIDList.equals("") ? "" : stockIDList).append(";")
				.append("").append(strBottomAD1.equals("") ? "" : strBottomAD1).append(";")
				.append("").append(macParam).append(";")
				.append("").append(valParam).append(";")
				.append(commonParams());

		return sb.toString();
	}

	/**
	 * The customer PID follows ORG. stockCount and classes are appended directly after TYPE, and
	 * the common parameters close the request.
	 */
	public String getTradeSummaryUrl(String customPID, String state, String checked, String stockCount,
									 String classes) {
		String ts = "FUN=GETTS;ORG=" + AppSettings.platformName
				+ "" + customPID + ";KIND=" + state + ";TYPE="
				+ checked + "" + stockCount + ""
				+ classes + ";" + commonParams();

		return ts;
	}

	/**
	 * ID, state and checked are always written. stockCount and classes are added only when they
	 * are non-empty, and both must be non-null. COUNT and FLAG=6 always close the request, and no
	 * common parameters are added.
	 */
	public String getChartUrl(String customPID, String state, String checked, String stockCount,
							  String classes, String ha) {

		StringBuilder sb = new StringBuilder();

		sb.append("FUN=GETCHART;")
				.append("ID=").append(customPID).append(";")
				.append("").append(state).append(";")
				.append("").append(checked).append(";");

		if (stockCount.length() > 0) {
			sb.append("").append(stockCount).append(";");
		}
		if (classes.length() > 0) {
			sb.append("").append(classes).append(";");
		}
		sb.append("COUNT=").append(ha).append(";");
		sb.append("FLAG=6;");

		String strChartURL = sb.toString();

		return strChartURL;
	}

	/**
	 * COUNT is date + 1. For example, date 9 gives COUNT=10. SEC=Y and IO=Y are fixed, and PID,
	 * ORG and the group key are added inline.
	 */
	public String getTickUrl(String action, String defaultValue, String valueName, int index, int date) {
		StringBuilder sb = new StringBuilder();
		sb.append("").append(action).append(";").append("").append(valueName).append(";")
				.append("").append(defaultValue).append(";")
				.append("IDX=").append(index).append(";").append("COUNT=").append(date + 1).append(";")
				.append("SEC=Y;IO=Y;").append("PID=").append(AppSettings.groupCode).append(";")
				.append("ORG=").append(AppSettings.platformName).append(";")
				.append("").append(AppSettings.buildGroupKey()).append(";");

		// action must be non-null. "GETTICK" adds FLAG=6 and "GETETICK" adds MODE=1. Any other
		// action gets neither field.
		if(action.equals("GETTICK")) {
			sb.append("FLAG=6;");
		}
		if(action.equals("GETETICK")) {
			sb.append("MODE=1;");
		}

		return sb.toString();
	}

	/**
	 * Calls getChart2UrlFull with create set to false.
	 */
	public String getChart2Url(String customPID, String state, String checked, String stockCount,
							   String classes, String ha) {
		return getChart2UrlFull(customPID, state, checked, stockCount, classes, ha, false);
	}

	/**
	 * Appends the start number, then "&edno=" and the end number, to an existing query.
	 */
	public String appendEdno(String new_query, int SSDate, int EEDate) {
		return "" + new_query + "" + SSDate + "&edno=" + EEDate;
	}

	/**
	 * create chooses between two fixed texts after T=. The type, PID, state, EDATE and COUNT
	 * follow. The control-character separator is placed right after the COUNT value, before the
	 * closing ';'.
	 */
	public String getChart2UrlFull(String customPID, String state, String checked, String stockCount,
								   String classes, String ha, boolean create) {

		StringBuilder sb = new StringBuilder();

		sb.append("FUN=GETCHART2;T=").append(create ? "" : "")
				.append("").append(stockCount).append(";TYPE=")
				.append(checked).append("")
				.append(customPID)
				.append("")
				.append(state)
				.append(",EDATE=")
				.append(classes)
				.append(",COUNT=").append(ha)
				.append(separator).append(";")
				.append(commonParams());

		String strChart2URL = sb.toString();

		return strChart2URL;
	}

	/**
	 * imagePath is written as PAGE, with pdbwu appended directly after it. evers and entry are
	 * joined under days.
	 */
	public String getWarrantHedgeUrl(String ApplyTime, String internal, String evers, String entry,
									 String interest, String pdbwu, String imagePath) {
		StringBuilder sb = new StringBuilder();

		sb.append("FUN=WRNTHEDGE;")
				.append("stock=").append(ApplyTime).append(";")
				.append("type=").append(internal).append(";")
				.append("days=").append(evers).append("")
				.append(entry).append(";")
				.append("hold=").append(interest).append(";")
				.append("PAGE=").append(imagePath).append("")
				.append(pdbwu).append(";")
				.append(commonParams());
		String oneStockQueryURL = sb.toString();
		return oneStockQueryURL;
	}

	/**
	 * checked is sent as 1 when non-empty and 0 when empty, and it must be non-null. classes is
	 * used when it is non-empty and not "0"; otherwise stockCount takes its place.
	 */
	public String getTypeUrl(String pri, String state, String checked, String stockCount,
							 String classes, boolean flag) {
		StringBuilder sb = new StringBuilder();
		sb.append("").append(pri).append("&type=").append(state)
				.append("").append(!checked.equals("") ? 1 : 0)
				.append("");
		String oneStockQueryURL = null;
		if(classes != null && classes.length() > 0 && !classes.equals("0")) {
			oneStockQueryURL = sb.append(classes).toString();
		}
		else {
			oneStockQueryURL = sb.append(stockCount).toString();
		}

		return oneStockQueryURL;
	}

	/**
	 * A null argument becomes empty text. The result is the WRNTINFO code, the value and the
	 * common parameters.
	 */
	public String getWarrantInfoUrl(String elem_ArrStr) {
		// use empty string when null pointer
		elem_ArrStr = (elem_ArrStr==null ? "" : elem_ArrStr);

		String warrant = "FUN=WRNTINFO;"
				+ "" + elem_ArrStr + ";"
				+ commonParams();// 通用參數

		return warrant;
	}

	/**
	 * Uses the same login-id choice and zero padding as buildLoginUrl, but returns only the
	 * telegram and writes nothing back into AppSettings. Unlike buildLoginUrl, it adds the device
	 * info before CTYPE.
	 */
	public String buildLoginParams(Context context, Bundle params) {

		StringBuilder sb = new StringBuilder();

		sb.append("FUN=SYSLOGIN;");

		if(ServiceLocator.pluginApi == null || !ServiceLocator.pluginApi.isLoggedIn() || TextUtils.isEmpty(ServiceLocator.pluginApi.getBrokerId()) || TextUtils.isEmpty(ServiceLocator.pluginApi.getAccount())){
			sb.append("").append(params.getString("")).append(";");

		}else{
			StringBuilder sbTmp = new StringBuilder();

			// Example: with an account length of 7 and account "123", 4 zeros are inserted between
			// the broker id and the account.
			if(ServiceLocator.pluginApi.getPaddedBrokerIds().contains(ServiceLocator.pluginApi.getBrokerId()) && ServiceLocator.pluginApi.getAccount().length() < ServiceLocator.pluginApi.getAccountLength())
			{
				sbTmp.append(ServiceLocator.pluginApi.getBrokerId());

				// append temp characters for interface
				int appendCount = ServiceLocator.pluginApi.getAccountLength() - ServiceLocator.pluginApi.getAccount().length();
				for (int i = 0; i < appendCount; i++)
				{
					sbTmp.append("0");
				}

				// append account
				sbTmp.append(ServiceLocator.pluginApi.getAccount());
			}
			else
			{
				sbTmp.append(ServiceLocator.pluginApi.getBrokerId());
				sbTmp.append(ServiceLocator.pluginApi.getAccount());
			}

			sb.append("").append(sbTmp.toString()).append(";");


		}

		if (AppSettings.groupCode.equals(""))
		{
			if(BuildFlags.isDebugBuild())
				sb.append("").append(AppSettings.quoteLayout)
						.append("");
			else
				sb.append("").append(AppSettings.quoteLayout)
						.append("");
		} else {
			sb.append("").append(AppSettings.quoteLayout).append(";");
		}
		// For the group codes in this condition, and only when params has a TPID entry, PID
		// becomes the group code, '_' and the TPID. Otherwise PID is the group code alone.
		if(AppSettings.groupCode.equals("") && params.containsKey("TPID")) {
			sb.append("PID=").append(AppSettings.groupCode).append("_")
					.append(params.getString("TPID")).append(";");
		} else {
			sb.append("PID=").append(AppSettings.groupCode).append(";");
		}

		sb.append("ORG=").append(AppSettings.platformName).append(";")
				.append("DTYPE=").append(AppConfig.deviceType).append(";")
				.append("").append("").append(AppConfig.osType).append(";")
				.append("").append(Integer.toString(Build.VERSION.SDK_INT)).append(";")
				.append("").append(AppSettings.buildGroupKey()).append(";")
				.append("").append(NetworkManager.getInstance().getSocketInfo("TWQuery", true)).append(";")
				.append("").append(ClientInfo.getDeviceInfo()).append(";")
				.append("CTYPE=").append(BuildFlags.getConnectionType()).append(";")
				.append("").append(params.getString("NETWORK_TYPE_NAME")).append(";")
				.append("").append(params.getString("")).append(";")
				.append("ORIGIN=").append(params.getString("ORIGIN")==null ? "" : params.getString("ORIGIN")).append(";")
				.append("").append(params.getString("")!=null?params.getString(""):"").append(";")
				.append("PARAM=M:").append(AppSettings.refreshCount).append(";")
				.append("VIEW=").append(AppSettings.brokerName).append(";");

		return sb.toString();
	}

	/**
	 * A constant command that asks the push server to reset the stock list.
	 */
	public String getPushResetUrl() {
		String push_reset = "Push?cmd=a&stks=reset";
		return push_reset;
	}

	/**
	 * COUNT is fixed at 9999 and FLAG at 6. A ';' is added after commonParams() so the request
	 * ends with a separator even when LOGTRANS was the last field.
	 */
	public String getDealsUrl(String custID, String stockID, String order) {
		String urlString = "FUN=GETDEALSD;ID=" + custID
				+ "" + stockID + ";COUNT=9999"
				+ ";ORDER=" + order + ";FLAG=6;"
				+ commonParams() + ";";

		return urlString;
	}

	/**
	 * A null or empty list sends the reset command instead of an empty stks value.
	 */
	public String getPushStocksUrl(String stockIDList) {
		String push = "";
		if (stockIDList == null || stockIDList.length() == 0) {
			push = getPushResetUrl();
		} else {
			push = "Push?cmd=a&stks=" + stockIDList;
		}
		return push;
	}

	/**
	 * Appends "&ordr=" and the order to an existing query string.
	 */
	public String appendOrder(String new_query, String order) {
		return "" + new_query + "&ordr=" + order;
	}

	/**
	 * Fills the user, platform, group, sanitized OS release, group key and branch code from the
	 * settings. Exactly one of exchangeID and market must be non-null, or
	 * buildDeleteMailWithParams throws.
	 */
	public String buildDeleteMailUrl(String current_commodity_group, String exchangeID, String market, String pid) {
		return buildDeleteMailWithParams(AppSettings.quoteLayout, AppSettings.platformName,
				AppSettings.groupCode, Build.VERSION.RELEASE.replaceAll(";", "@"), pid,
				AppSettings.buildGroupKey(), current_commodity_group, AppSettings.getBranchCode(),
				exchangeID, market);
	}

	/**
	 * Same two paths as getStockUrl, but the telegram also carries TPID set to the group code and
	 * FLAG=6.
	 */
	public String getStockTpidUrl(String stockIDList) {
		String squery = "";
		if(AppSettings.isGuideShown()) {
			squery = QueryEncoder.stockQuery(stockIDList,"01234abcdefghijklmnopqrxsytCDEFGHIKLMWRSTUV");
		}else {
			squery = "FUN=GETSTK;S=" + stockIDList + ""
					+ "" + (AppSettings.marketHMode.equals("0")? "" : AppSettings.marketHMode)
					+ ";"+ "TPID=" + AppSettings.groupCode + ";FLAG=6;"
					+ commonParams();// 通用參數
		}

		return squery;
	}

	public String buildDeleteMailWithParams(String userId, String acType, String groupCode, String system, String appVersion,
											String groupKey, String memberID, String brokerBranchCode,
											String cat, String sns) {
		// Requires exactly one of cat and sns: both null or both set raises
		// IllegalArgumentException. The one that is null is written as fixed text.
		if (null == cat && null == sns)
			throw new IllegalArgumentException("cat and sns must have one value");

		if (null != cat && null != sns)
			throw new IllegalArgumentException("cat and sns can not both have values");


		StringBuilder sb = new StringBuilder();

		sb.append("FUN=DELMAIL;ID=")
				.append(userId)
				.append(";ORG=")
				.append(acType)
				.append(";PID=")
				.append(groupCode)
				.append("")
				.append(system)
				.append("")
				.append(appVersion)
				.append("")
				.append(groupKey)
				.append(";APNAME=")
				.append(memberID)
				.append(";APVER=")
				.append(brokerBranchCode)
				.append("")
				.append(cat == null ? "" : cat)
				.append("")
				.append(sns == null ? "" : sns)
				.append("")
				.append(ClientInfo.getDeviceInfo())
				.append(";")
				.append(commonParams()); // 通用參數

		return sb.toString();
	}

	// The same requests under the other names that callers use.

	public String buildQuery(String stockIDList) {
		// Overload that calls buildQueryDefault, so the suffix is null.
		return buildQueryDefault(stockIDList);
	}

	/**
	 * Calls encodeQueryDefault, which picks QueryEncoder or encodeQuery with 5.
	 */
	public String buildQuoteRequest(String stockIDList) {
		return encodeQueryDefault(stockIDList);
	}

	public String buildDetailQuery(String stockIDList) {
		return encodeQueryDefault(stockIDList);
	}

	public String buildStockRequest(String stockIDList) {
		return buildQueryDefault(stockIDList);
	}

	public String buildStockQuery(String stockIDList) {
		return buildQueryDefault(stockIDList);
	}

	public String buildStockQuery(String[] stockArrays) {
		return buildQueryFromArray(stockArrays);
	}

	public String getStock(String stockIDList) {
		return getStockUrl(stockIDList);
	}

	public String buildTrendRequest(String stockIDList) {
		return buildQueryDefault(stockIDList);
	}

	/**
	 * All arguments, including term, are passed unchanged to getSectorExUrl.
	 */
	public String buildTrendRequest(boolean term, String market, String stockId, String strSec, String date, String strSecc, String strIdx) {
		return getSectorExUrl(term, market, stockId, strSec, date, strSecc, strIdx);
	}

	public String buildNCRequest(boolean term, String market, String stockId, String strSec, String date, String strSecc, String strIdx) {
		return getSectorExUrl(term, market, stockId, strSec, date, strSecc, strIdx);
	}

	public static String buildRdxRequest(String market, String net, String exception, String snetOnly) {
		// trendUrl's keys of the stock and of the last flag read alike here (hidden texts): the flag
		// would take the stock's place and the request name no stock, so it goes without the flag
		return trendUrl(market, net, exception, null);
	}

	/**
	 * Passes every argument through, with count as the COUNT value.
	 */
	public String buildChartRequest(String customPID, String state, String checked, String stockCount, String classes, String count, boolean create) {
		return getChart2UrlFull(customPID, state, checked, stockCount, classes, count, create);
	}

	/**
	 * Calls getChartUrl with a fixed classes text, so only the other fields vary from call to
	 * call.
	 */
	public String buildChartTextRequest(String customPID, String state, String checked, String stockCount, String count, boolean create) {
		return getChartUrl(customPID, state, checked, stockCount, "", count);
	}

	public String buildFileQuery(String dsName, String key, String size, String filePaths) {
		return getFileUrl(dsName, key, size, filePaths);
	}

	public String getFile(String dsName, String key, String size, String filePaths) {
		return getFileUrl(dsName, key, size, filePaths);
	}

	public String buildGetFile(String dsName, String key, String size, String filePaths) {
		return getFileUrl(dsName, key, size, filePaths);
	}

	/**
	 * Calls getRangeUrl with the same list, start and count, which means the built-in field list
	 * is used.
	 */
	public String buildRanking(String idList, int startAt, int count) {
		return getRangeUrl(idList, startAt, count);
	}

	public String getRange(String idList, int startAt, int count) {
		return getRangeUrl(idList, startAt, count);
	}

	/**
	 * Same as buildRangeUrl, so a null field still selects the built-in field list.
	 */
	public String buildGetRange(String idList, String field, int startAt, int count) {
		return buildRangeUrl(idList, field, startAt, count);
	}

	public String getOptExUrl(String market, int numberOfChecks, int classes, String collapse) {
		return getOptionExUrl(market, numberOfChecks, classes, collapse);
	}

	/**
	 * Joins function and stockId through concatTwo.
	 */
	public String buildServerQuery(String function, String stockId) {
		return concatTwo(function, stockId);
	}

	/**
	 * Instance entry point to the static buildParams, with the same empty-input and map-order
	 * rules.
	 */
	public String build(String code, Map<String, String> parameters, boolean utf8) {
		return buildParams(code, parameters, utf8);
	}
}
