package com.drateto.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.tpparser.TPTelegramData;

import org.json.JSONObject;

import listener.PostCallback;
import listener.ResultCallback;

/**
 * The app's WebView: JavaScript and DOM storage on, and the links that belong to another app
 * (phone, mail, text messages, market, intent://) handed to that app instead of being loaded.
 */
public class DratetoWebView extends WebView {
	private static final String[] EXTERNAL_SCHEMES = {"tel:", "mailto:", "sms:", "smsto:", "market:", "geo:"};

	public DratetoWebView(Context context) {
		super(context);
		setupDefaults();
	}

	public DratetoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupDefaults();
	}

	/**
	 * Hands the page's trading commands to the screen: the page calls the JavaScript object "tpCommand"
	 * (showMessage, receiveMessage, eToken, close, sendEddaTelegram, sendScanTelegram). A telegram's
	 * answer message is given back to the page function that the page names.
	 */
	public void setTpCommandAction(final PostCallback action) {
		removeJavascriptInterface("tpCommand");
		if (action != null) {
			addJavascriptInterface(new TpCommandBridge(action), "tpCommand");
		}
	}

	private class TpCommandBridge {
		private final PostCallback action;

		TpCommandBridge(PostCallback action) {
			this.action = action;
		}

		private void onUi(Runnable r) {
			post(r);
		}

		private ResultCallback answerTo(final String pageFunction) {
			return new ResultCallback() {
				@Override
				public void onResult(final TPTelegramData data) {
					if (!TextUtils.isEmpty(pageFunction)) {
						onUi(new Runnable() {
							@Override
							public void run() {
								evaluateJavascript(pageFunction + "(" + JSONObject.quote(data.message) + ")", null);
							}
						});
					}
				}
			};
		}

		@JavascriptInterface
		public void showMessage(final String content) {
			onUi(new Runnable() { public void run() { action.onShowMessage(content); } });
		}

		@JavascriptInterface
		public void receiveMessage(final String msg) {
			onUi(new Runnable() { public void run() { action.onReceiveMessage(msg); } });
		}

		@JavascriptInterface
		public void eToken(final String token) {
			onUi(new Runnable() { public void run() { action.onEToken(token); } });
		}

		@JavascriptInterface
		public void close() {
			onUi(new Runnable() { public void run() { action.onClose(); } });
		}

		@JavascriptInterface
		public void sendEddaTelegram(final String body, final String pageFunction) {
			onUi(new Runnable() { public void run() { action.onSendEddaTelegram(body, answerTo(pageFunction)); } });
		}

		@JavascriptInterface
		public void sendScanTelegram(final String body, final String pageFunction) {
			onUi(new Runnable() { public void run() { action.onSendScanTelegram(body, answerTo(pageFunction)); } });
		}
	}

	/** JavaScript, DOM storage, zoom off, no scroll bars. */
	public void setupDefaults() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("utf-8");
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/** The defaults, and pages fitted to the view's width (for HTML text shown in dialogs). */
	public void initSettings() {
		setupDefaults();
		WebSettings settings = getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
	}

	/** True for the links that another app opens (see tryOpenUrl). */
	public boolean isHandledUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		if (url.startsWith("intent://")) {
			return true;
		}
		for (String scheme : EXTERNAL_SCHEMES) {
			if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
				return true;
			}
		}
		return false;
	}

	/** Opens a phone, mail, text message, market or map link in its app. False if url is none of them or no app takes it. */
	public static boolean tryOpenUrl(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return false;
		}
		for (String scheme : EXTERNAL_SCHEMES) {
			if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
				String action = scheme.equals("tel:") ? Intent.ACTION_DIAL
						: scheme.startsWith("sms") || scheme.equals("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
				try {
					Intent intent = new Intent(action, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		}
		return false;
	}

	/** Hands intent:// and the other apps' links on; true if the url is not to be loaded here. */
	public boolean handleSpecialUrl(String url) {
		if (url != null && url.startsWith("intent://")) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return tryOpenUrl(getContext(), url);
	}

	/**
	 * window.open from the page: the new window's first url is loaded in this view (or handed on,
	 * see handleSpecialUrl) instead of in a window of its own.
	 */
	public boolean handleCreateWindow(WebChromeClient client, WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if (resultMsg == null || !(resultMsg.obj instanceof WebView.WebViewTransport)) {
			return false;
		}
		WebView popup = new WebView(getContext());
		popup.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView w, String url) {
				if (!handleSpecialUrl(url)) {
					loadUrl(url);
				}
				w.destroy();
				return true;
			}
		});
		((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
		resultMsg.sendToTarget();
		return true;
	}
}
