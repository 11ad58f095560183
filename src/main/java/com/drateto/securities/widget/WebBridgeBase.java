package com.drateto.securities.widget;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drateto.securities.object.UserInfo;

import org.json.JSONObject;

/**
 * What a host screen answers to its web page; the page reaches it through
 * DratetoWebViewExt.ExternalInterface (window.external). A bridge answers under one of two sets of
 * names: the query.../on... members (WebPageFragment's bridge), or the page's own names
 * (app.hybrid.WebViewBridge: handlePage, requestServer, getVersionName...), to which the first set
 * hands on what it doesn't answer itself.
 */
public abstract class WebBridgeBase {
	protected final Context context;
	protected final WebView webView;

	public WebBridgeBase(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	public Context getContext() {
		return context;
	}

	public void onPutValue(String key, String value) {
	}

	public void onEvent(String first, String second, String third) {
		handleEvent(first, second, third);
	}

	public String queryBranchCode() {
		return "";
	}

	public String queryAppVersion() {
		return getVersionName();
	}

	public String queryExtra() {
		return "";
	}

	public String queryValue(String key) {
		return "";
	}

	/** A page action, "page" or "page:source", opens that page of the app (handlePage). */
	public void onAction(String action) {
		if (action == null) {
			return;
		}
		int colon = action.indexOf(':');
		handlePage(colon < 0 ? action : action.substring(0, colon), colon < 0 ? "" : action.substring(colon + 1));
	}

	public long queryServerTime() {
		return 0;
	}

	public String queryUserData(UserInfo userInfo) {
		return getUserGroup();
	}

	public String queryServerHost() {
		return "";
	}

	/** A telegram the page sends (key: its command, type: the server) answers to the page's function callbackKey. */
	public void onSendTelegram(String key, String type, String callbackKey) {
		requestServer(key, type, callbackKey);
	}

	public void onRegister(String key, boolean register) {
	}

	public void onFilterVisible(boolean visible) {
	}

	public String queryPackageName() {
		return getPackageName();
	}

	// ---- the page's own names ----

	/** Calls the page's function callback with json (a JSON text) as its string argument. */
	protected void sendToJs(String callback, String json) {
		if (TextUtils.isEmpty(callback)) {
			return;
		}
		final String script = callback + "(" + JSONObject.quote(json == null ? "" : json) + ")";
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(script, null);
			}
		});
	}

	public void handlePage(String page, String source) {
	}

	public void handleEvent(String cmd, String code, String type) {
	}

	public String getVersionName() {
		return "";
	}

	public String getUserGroup() {
		return "";
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public void requestServer(String command, String server, String callback) {
	}

	public String getExtraParam(String param) {
		return "";
	}

	public String getImei() {
		return "";
	}

	public long getLoginTime() {
		return 0;
	}

	public String getSerialNumber() {
		return "";
	}

	public void onError(String message) {
	}

	public void onLoad(String url) {
	}

	public void showAlert(String message, boolean failed) {
	}

	public void setLoadingVisible(boolean visible) {
	}

	public void callNative(String title, String message, String buttonText1, String buttonText2, boolean cancelable, String extra) {
	}

	public boolean isNativeBridge() {
		return false;
	}
}
