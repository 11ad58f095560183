package com.drateto.securities.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.object.UserInfo;
import com.drateto.widget.DratetoWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A web page of a channel (a partner's or the broker's own web function) in the app. The page's
 * address comes from the subclass (getUrl for the URL mode, or getWebClubUrl), with the app's
 * parameters (buildHttpParameter) appended. The page talks to the app through the JavaScript
 * object "drateto": it posts JSON commands ({cmd: ...}) to postMessage, and the app answers by
 * calling a page function with a JSON string (executeJs).
 */
public abstract class DratetoWebViewExt extends DratetoWebView {

	/** Which server the channel's pages come from. */
	public enum URLMODE {
		develop, uat, official, getServer
	}

	/** Receives the active-message page's commands. */
	public interface IActiveMessageCallback {
		void onDialogStateChanged(String serviceType, String dataString);

		void onReceiveMessage(String serviceType, String title, String date, String data, String csvUrl, String receiveParam);
	}

	public static final int FILE_CHOOSER_REQUEST = 0x5701;

	protected URLMODE urlMode;
	protected String org;
	protected String pid;
	protected String pidDesc;
	protected String hid;
	protected String os;
	protected String ver;
	protected String apName;
	protected String apVer;
	protected String idNo = "";
	protected boolean pageLoaded;
	/** The view the page's commands act on. */
	protected final DratetoWebViewExt webViewExt = this;

	private final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());
	private final Set<String> registered = new HashSet<String>();
	private final Map<String, String> wvprops = new HashMap<String, String>();
	private IActiveMessageCallback activeMessageCallback;
	private ValueCallback<Uri[]> fileCallback;
	private String httpParameter;
	private String pageHost;
	private boolean autoLoad;
	private boolean initialized;
	private boolean channelEnabled;
	private boolean filterVisible;
	private String ecKey;
	private String fbsid;

	public DratetoWebViewExt(Context context, String packageName, String groupKey, String branchCode, boolean useHardware, int urlMode) {
		this(context, packageName, groupKey, branchCode, useHardware,
				urlMode >= 0 && urlMode < URLMODE.values().length ? URLMODE.values()[urlMode].name() : null);
	}

	public DratetoWebViewExt(Context context, String packageName, String groupKey, String branchCode, boolean useHardware, String urlMode) {
		super(context);
		this.urlMode = parseUrlMode(urlMode);
		this.org = branchCode;
		this.pid = packageName;
		this.hid = groupKey;
		this.os = "Android";
		this.ver = Build.VERSION.RELEASE;
		ApplicationInfo info = context.getApplicationInfo();
		this.apName = String.valueOf(context.getPackageManager().getApplicationLabel(info));
		this.pidDesc = apName;
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			this.apVer = pkg.versionName;
		} catch (Exception e) {
			this.apVer = "";
		}
		setLayerType(useHardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
	}

	// ---- what the channel (the subclass) tells ----

	public abstract String getChannel();

	public abstract String getExtra();

	/** Reads the channel's addresses; false if it has none. */
	public abstract boolean loadChannelUrls(String channelCode);

	public abstract String getUrl(URLMODE mode);

	public abstract String getParameter(String name);

	public abstract void onEvent(String first, String second, String third);

	public abstract Object getPrevious();

	public abstract String getWebClubMode();

	public abstract String getWebClubUrl();

	public abstract void showHtmlMessage(String action);

	public abstract long getServerTime();

	public abstract void showAlert(String action);

	public abstract void onClickEvent(String clickType, String clickValue);

	public abstract boolean onWebAction(WebView webView, int id);

	public abstract void onLoadUrl(String url);

	public abstract void onJsResult(boolean jsResult);

	public abstract void sendTelegram(String key, String type, String callbackKey);

	/** Sends the page the app's identity ({cmd:"init", ...}). */
	public abstract void sendInit();

	/** An event of the channel's page (e.g. the page's work is done). */
	public void onChannelEvent(String eventName, String eventValue) {
	}

	// ---- setting up and loading ----

	public static URLMODE parseUrlMode(String mode) {
		if (mode != null) {
			for (URLMODE m : URLMODE.values()) {
				if (m.name().equalsIgnoreCase(mode.trim())) {
					return m;
				}
			}
		}
		return URLMODE.official;
	}

	/** Page features, "key=value" pairs split by ';' (e.g. url=...), so a url keeps its query's '&'. */
	public void setWvprops(String features) {
		wvprops.clear();
		if (TextUtils.isEmpty(features)) {
			return;
		}
		for (String pair : features.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				wvprops.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	/** Loads the page as soon as the view is attached to a window. */
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	/** Lets the page's channel events through to onChannelEvent, and loads the page. */
	public void setChannelEnabled(boolean enabled) {
		channelEnabled = enabled;
		if (enabled && !initialized) {
			initialize(true);
		}
	}

	/** The channel's EC key, sent with the page's parameters. */
	public void setEc_key(String ecKey) {
		this.ecKey = ecKey;
	}

	/** The user's id at the channel, sent with the page's parameters. */
	public void setFbsid(String fbsid) {
		this.fbsid = fbsid;
	}

	/** Placed in a screen's layout: the view sets itself up and loads its page once it is attached. */
	public void setEmbedded(boolean embedded) {
		setAutoLoad(embedded);
	}

	public void setIActiveMessageCallback(IActiveMessageCallback callback) {
		this.activeMessageCallback = callback;
	}

	public void setHttpParameter(String parameter) {
		this.httpParameter = parameter;
	}

	public String getHttpParameter() {
		return httpParameter;
	}

	/** The app's parameters that each page address carries. */
	protected String buildHttpParameter() {
		StringBuilder sb = new StringBuilder();
		appendParam(sb, "org", org);
		appendParam(sb, "pid", pid);
		appendParam(sb, "hid", hid);
		appendParam(sb, "os", os);
		appendParam(sb, "ver", ver);
		appendParam(sb, "apver", apVer);
		appendParam(sb, "channel", getChannel());
		if (!TextUtils.isEmpty(ecKey)) {
			appendParam(sb, "ec_key", ecKey);
		}
		if (!TextUtils.isEmpty(fbsid)) {
			appendParam(sb, "fbsid", fbsid);
		}
		String parameter = sb.toString();
		setHttpParameter(parameter);
		return parameter;
	}

	private static void appendParam(StringBuilder sb, String name, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		try {
			sb.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			sb.append(name).append('=');
		}
	}

	public void initWebSettings() {
		setupDefaults();
		WebSettings settings = getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		setFocusableInTouchMode(true);
	}

	/** Sets the view up (settings, the page bridge, the clients) and, if load, loads the page. */
	public void initialize(boolean load) {
		initialized = true;
		initWebSettings();
		addJavascriptInterface(new PageBridge(), "drateto");
		setWebViewClient(new ChannelClient());
		setWebChromeClient(new ChannelChromeClient());
		if (load) {
			loadPage(false);
		}
	}

	/** The address of the channel's page: wvprops' url, the channel's address for the URL mode, or the web club's. */
	public String getPageUrl() {
		String url = wvprops.get("url");
		if (TextUtils.isEmpty(url)) {
			url = loadChannelUrls(getChannel()) ? getUrl(urlMode) : getWebClubUrl();
		}
		return url;
	}

	/** Loads the channel's page with the app's parameters; hideToolbar asks the page to leave out its own tool bar. */
	public void loadPage(boolean hideToolbar) {
		String url = getPageUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String parameter = buildHttpParameter();
		if (hideToolbar) {
			parameter += "&toolbar=N";
		}
		url += (url.indexOf('?') < 0 ? "?" : "&") + parameter;
		pageHost = Uri.parse(url).getHost();
		pageLoaded = false;
		loadUrl(url);
		onLoadUrl(url);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoLoad && !initialized) {
			initialize(true);
		}
	}

	/** The page has finished loading (from the view's own client, or the host's). */
	public void onPageLoadFinished() {
		onUrlLoaded(getUrl());
	}

	/** A page has loaded: the first time, the page is ready. */
	protected void onUrlLoaded(String url) {
		if (!pageLoaded) {
			pageLoaded = true;
			onPageReady();
		}
	}

	/** The page is there: it gets the app's identity. */
	protected void onPageReady() {
		sendInit();
	}

	/** A resource request of the page; null lets the view fetch it itself. */
	protected WebResourceResponse interceptRequest(WebView webView, WebResourceRequest request) {
		return null;
	}

	// ---- talking to the page ----

	/** Calls the page's function fn with data (a JSON text) as its string argument. */
	public void executeJs(final String fn, String data) {
		if (TextUtils.isEmpty(fn)) {
			return;
		}
		final String script = fn + "(" + JSONObject.quote(data == null ? "" : data) + ")";
		post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	/** Tells the active-message page: {cmd:"activemessage", key, state}. */
	public void callJavaScript(String key, String state, String fn) {
		JSONObject data = new JSONObject();
		try {
			data.put("cmd", "activemessage");
			data.put("key", key == null ? "" : key);
			data.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		executeJs(fn, data.toString());
	}

	/** Hands a pushed message on to the page: {cmd:"message", type, data}; the page answers to callbackKey (or execJS). */
	public void sendActiveMessage(String messageType, String messageData, String callbackKey) {
		JSONObject data = new JSONObject();
		try {
			data.put("cmd", "message");
			data.put("type", messageType);
			data.put("data", messageData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		executeJs(callbackKey == null ? "execJS" : callbackKey, data.toString());
	}

	public void putValue(String key, String value) {
		values.put(key, value);
	}

	/** A value the page put, else a page feature, else the channel's parameter. */
	public String getValue(String key) {
		if (values.containsKey(key)) {
			return values.get(key);
		}
		if (wvprops.containsKey(key)) {
			return wvprops.get(key);
		}
		String parameter = getParameter(key);
		return parameter == null ? "" : parameter;
	}

	/** A page action, "type" or "type:value", handled as a click of that type. */
	public void handleAction(String action) {
		if (TextUtils.isEmpty(action)) {
			return;
		}
		int colon = action.indexOf(':');
		if (colon < 0) {
			onClickEvent(action, "");
		} else {
			onClickEvent(action.substring(0, colon), action.substring(colon + 1));
		}
	}

	public String getUserData(UserInfo userInfo) {
		return userInfo == null ? "" : userInfo.toString();
	}

	/** The page wants pushes for key. */
	public void register(String key) {
		registered.add(key);
	}

	public void unregister(String key) {
		registered.remove(key);
	}

	public boolean isRegistered(String key) {
		return registered.contains(key);
	}

	public void setFilterVisible(boolean visible) {
		filterVisible = visible;
	}

	public boolean isFilterVisible() {
		return filterVisible;
	}

	/** The answer of the file chooser the page opened. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != FILE_CHOOSER_REQUEST || fileCallback == null) {
			return;
		}
		fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
		fileCallback = null;
	}

	/** Runs one JSON command of the page. */
	protected void onPageCommand(String message) throws JSONException {
		JSONObject json = new JSONObject(message);
		String cmd = json.optString("cmd");
		if (cmd.equals("init")) {
			sendInit();
		} else if (cmd.equals("click")) {
			onClickEvent(json.optString("type"), json.optString("value"));
		} else if (cmd.equals("event")) {
			onEvent(json.optString("first"), json.optString("second"), json.optString("third"));
		} else if (cmd.equals("channel")) {
			if (channelEnabled) {
				onChannelEvent(json.optString("name"), json.optString("value"));
			}
		} else if (cmd.equals("alert")) {
			showAlert(json.optString("message"));
		} else if (cmd.equals("html")) {
			showHtmlMessage(json.optString("message"));
		} else if (cmd.equals("telegram")) {
			sendTelegram(json.optString("key"), json.optString("type"), json.optString("callback"));
		} else if (cmd.equals("result")) {
			onJsResult(json.optBoolean("result"));
		} else if (cmd.equals("put")) {
			putValue(json.optString("key"), json.optString("value"));
		} else if (cmd.equals("action")) {
			if (!onWebAction(this, json.optInt("id", -1))) {
				handleAction(json.optString("action"));
			}
		} else if (cmd.equals("dialog") && activeMessageCallback != null) {
			activeMessageCallback.onDialogStateChanged(json.optString("service"), json.optString("data"));
		} else if (cmd.equals("message") && activeMessageCallback != null) {
			activeMessageCallback.onReceiveMessage(json.optString("service"), json.optString("title"), json.optString("date"),
					json.optString("data"), json.optString("csv"), json.optString("param"));
		}
	}

	/** The page's side: window.drateto. Commands run on the view's thread. */
	private class PageBridge {
		@JavascriptInterface
		public void postMessage(final String message) {
			post(new Runnable() {
				@Override
				public void run() {
					try {
						onPageCommand(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public String getValue(String key) {
			return DratetoWebViewExt.this.getValue(key);
		}

		@JavascriptInterface
		public String getExtra() {
			return DratetoWebViewExt.this.getExtra();
		}

		@JavascriptInterface
		public String getServerTime() {
			return String.valueOf(DratetoWebViewExt.this.getServerTime());
		}
	}

	private class ChannelClient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return interceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (handleSpecialUrl(url)) {
				return true;
			}
			if (pageHost != null && !pageHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			onLoadUrl(url);
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onUrlLoaded(url);
		}
	}

	private class ChannelChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
			return handleCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			if (!(getContext() instanceof Activity)) {
				return false;
			}
			if (fileCallback != null) {
				fileCallback.onReceiveValue(null);
			}
			fileCallback = filePathCallback;
			((Activity) getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
			return true;
		}
	}

	/**
	 * The object that pages of other web functions reach as window.external: each call goes to the
	 * host's WebBridgeBase.
	 */
	public static class ExternalInterface {
		private final Activity activity;
		private final String branchNo;
		private final WebBridgeBase bridge;

		public ExternalInterface(Activity activity, String branchNo, WebBridgeBase bridge) {
			this.activity = activity;
			this.branchNo = branchNo;
			this.bridge = bridge;
		}

		@JavascriptInterface
		public String getBranchNo() {
			return branchNo == null ? "" : branchNo;
		}

		@JavascriptInterface
		public String getBranchCode() {
			return bridge.queryBranchCode();
		}

		@JavascriptInterface
		public String getAppVersion() {
			return bridge.queryAppVersion();
		}

		@JavascriptInterface
		public String getPackageName() {
			return bridge.queryPackageName();
		}

		@JavascriptInterface
		public String getServerHost() {
			return bridge.queryServerHost();
		}

		@JavascriptInterface
		public String getExtra() {
			return bridge.queryExtra();
		}

		@JavascriptInterface
		public String getServerTime() {
			return String.valueOf(bridge.queryServerTime());
		}

		@JavascriptInterface
		public String getUserData() {
			return bridge.queryUserData(com.drateto.securities.object.UserGroup.getInstance().getCurrentUser());
		}

		@JavascriptInterface
		public void putValue(final String key, final String value) {
			runOnUi(new Runnable() {
				public void run() {
					bridge.onPutValue(key, value);
				}
			});
		}

		@JavascriptInterface
		public String getValue(String key) {
			return bridge.queryValue(key);
		}

		@JavascriptInterface
		public void doAction(final String action) {
			runOnUi(new Runnable() {
				public void run() {
					bridge.onAction(action);
				}
			});
		}

		@JavascriptInterface
		public void sendEvent(final String first, final String second, final String third) {
			runOnUi(new Runnable() {
				public void run() {
					bridge.onEvent(first, second, third);
				}
			});
		}

		@JavascriptInterface
		public void sendTelegram(final String key, final String type, final String callbackKey) {
			runOnUi(new Runnable() {
				public void run() {
					bridge.onSendTelegram(key, type, callbackKey);
				}
			});
		}

		@JavascriptInterface
		public void register(final String key, final boolean register) {
			runOnUi(new Runnable() {
				public void run() {
					bridge.onRegister(key, register);
				}
			});
		}

		@JavascriptInterface
		public void setFilterVisible(final boolean visible) {
			runOnUi(new Runnable() {
				public void run() {
					bridge.onFilterVisible(visible);
				}
			});
		}

		private void runOnUi(Runnable r) {
			if (activity != null) {
				activity.runOnUiThread(r);
			} else {
				r.run();
			}
		}
	}
}
