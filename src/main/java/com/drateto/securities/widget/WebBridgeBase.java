package com.drateto.securities.widget;

import android.content.Context;
import android.webkit.WebView;

import com.drateto.securities.object.UserInfo;

/**
 * What a host screen answers to its web page; the page reaches it through
 * DratetoWebViewExt.ExternalInterface (window.external).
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

	public abstract void onPutValue(String key, String value);

	public abstract void onEvent(String first, String second, String third);

	public abstract String queryBranchCode();

	public abstract String queryAppVersion();

	public abstract String queryExtra();

	public abstract String queryValue(String key);

	public abstract void onAction(String action);

	public abstract long queryServerTime();

	public abstract String queryUserData(UserInfo userInfo);

	public abstract String queryServerHost();

	public abstract void onSendTelegram(String key, String type, String callbackKey);

	public abstract void onRegister(String key, boolean register);

	public abstract void onFilterVisible(boolean visible);

	public abstract String queryPackageName();
}
