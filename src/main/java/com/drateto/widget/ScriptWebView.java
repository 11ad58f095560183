/*
 * Configures a WebView with no cache, fixed text zoom and blocked cross-origin access from file
 * URLs, logs page console output, and exposes a Java object to page scripts under the name
 * external. A script call to external.notify with a JSON string is parsed and passed to the
 * JsonFilter given to initialize; parse or callback exceptions are printed, not rethrown. The
 * bridge copies the callback when it is built, so initialize must run before the bridge is needed.
 * Subclasses can override handleJsAlert to take over alert dialogs.
 */
package com.drateto.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drateto.variable.object.AppSettings;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ScriptWebView extends WebView {

	public static class JsBridge {

		private String bridgeName;
		private Context context;

		private JsonFilter callback;

		public JsBridge(Context context, String name, JsonFilter callback) {

			this.context = context;
			bridgeName = name;
			this.callback = callback;
		}

		/**
		 * 從webView發來的通知
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void notify(String json) {

			// A null callback drops messages silently; malformed JSON throws inside the try and is
			// only printed.
			if (callback != null) {

				try {

					callback.test(new JSONObject(json));
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}

	private JsBridge jsBridge;

	private class ConsoleChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Logs under the tag CONTENT as message, line and source; returning true marks the
			// console message as handled.
			Log.d("CONTENT", String.format("%s @ %d: %s", cm.message(), cm.lineNumber(), cm.sourceId()));
			return true;
		}

		@Override @SuppressWarnings("deprecation")
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			// A true result from handleJsAlert means the subclass has dealt with the result;
			// otherwise the default alert handling runs.
			if (handleJsAlert(view, url, message, result)) {

				return true;
			}
			return super.onJsAlert(view, url, message, result);
		}

	}

	protected JsonFilter callback;

	public ScriptWebView(Context context) {
		super(context);

		applySettings();
		setWebChromeClient(new ConsoleChromeClient());
	}

	protected boolean handleJsAlert(WebView view, String url, String message, JsResult result) {

		//return true就不會顯示原有的alert訊息
		return false;
	}

	public void applySettings() {

		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setTextZoom(100);
		//本地資源不允許跨來源存取
		getSettings().setAllowUniversalAccessFromFileURLs(false);
		getSettings().setAllowFileAccessFromFileURLs(false);
		// File URLs stay loadable, but scripts loaded from them cannot read other file or
		// universal origins.
		getSettings().setAllowFileAccess(true);
		//不顯示垂直horizontal bar
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		//清除快取
		clearCache(true);
	}

	public void initialize(Context context, JsonFilter callback) {

		this.callback = callback;
		setJavascriptInterface(context);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("AddJavascriptInterface")
	public void setJavascriptInterface(Context context) {

		// Each call builds a new bridge under the same name external, holding the callback value
		// at this moment; later changes to the callback field do not reach it.
		jsBridge = new JsBridge(context, "", callback);
		addJavascriptInterface(jsBridge, "external");
		if (AppSettings.groupCode.equals("SNP"))
		{

		}
		else if (AppSettings.groupCode.equals("BOT"))
		{

		}
	}
}
