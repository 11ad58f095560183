/*
 * Fetches a web view's plain GET requests itself so that cookies are read and written on every
 * hop. intercept follows redirects one hop at a time, sends each hop with the request's headers, a
 * user agent and the cookies stored for that address, and saves each Set-Cookie reply under it. It
 * then turns the final reply into a WebResourceResponse. Returning null lets the web view load the
 * request by its own means.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a web page's GET requests itself for a device-bound login: the request goes out with
 * the page's headers, the web views' user agent and the cookies of its address, and the cookies
 * that come back are stored for the web view. Other requests are left to the web view (null).
 */
public class WebRequestInterceptor {
	private final Context context;
	private WebView webView;

	public WebRequestInterceptor(Context context) {
		this.context = context;
	}

	public void attach(WebView webView) {
		this.webView = webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public WebResourceResponse intercept(WebView view, WebResourceRequest request) {
		Uri uri = request.getUrl();
		String scheme = uri.getScheme();
		// Non-GET methods and any scheme other than http or https are not fetched here.
		if (!"GET".equalsIgnoreCase(request.getMethod()) || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return null;
		}
		String url = uri.toString();
		try {
			CookieManager cookies = CookieManager.getInstance();
			HttpURLConnection conn;
			int status;
			int redirects = 0;
			while (true) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are followed by hand so each hop's Set-Cookie is stored and the next
				// hop sends its own address's cookies.
				conn.setInstanceFollowRedirects(false);
				for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				String agent = userAgent(view);
				if (!TextUtils.isEmpty(agent)) {
					conn.setRequestProperty("User-Agent", agent);
				}
				String cookie = cookies.getCookie(url);
				if (!TextUtils.isEmpty(cookie)) {
					conn.setRequestProperty("Cookie", cookie);
				}
				status = conn.getResponseCode();
				List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
				if (setCookies != null) {
					for (String c : setCookies) {
						cookies.setCookie(url, c);
					}
				}
				String location = conn.getHeaderField("Location");
				// Ends on a non-3xx status, a missing Location, or a 21st redirect: redirects
				// reaches 21 only after 20 hops have been followed.
				if (status < 300 || status >= 400 || location == null || ++redirects > 20) {
					break;
				}
				URL next = new URL(conn.getURL(), location);
				// A change of protocol, such as http to https, stops the loop with the 3xx status
				// still held.
				if (!next.getProtocol().equalsIgnoreCase(conn.getURL().getProtocol())) {
					break;
				}
				conn.disconnect();
				url = next.toString();
			}
			// A redirect left unfollowed returns null, so the web view makes that request itself.
			if (status >= 300 && status < 400) {
				conn.disconnect();
				return null;
			}
			String mime = "text/html";
			String encoding = "utf-8";
			String type = conn.getContentType();
			if (type != null) {
				// For "text/html; charset=big5" this gives mime "text/html" and encoding "big5";
				// substring(8) drops "charset=".
				String[] parts = type.split(";");
				mime = parts[0].trim();
				for (String part : parts) {
					part = part.trim();
					if (part.toLowerCase().startsWith("charset=")) {
						encoding = part.substring(8);
					}
				}
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				// Skips the null key, which holds the status line, and keeps only each header's
				// first value.
				if (e.getKey() != null && !e.getValue().isEmpty()) {
					headers.put(e.getKey(), e.getValue().get(0));
				}
			}
			// For 4xx and 5xx replies getInputStream throws, so the body comes from the error
			// stream.
			InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String reason = conn.getResponseMessage();
			// An empty reason phrase becomes "OK", because WebResourceResponse rejects an empty
			// one.
			return new WebResourceResponse(mime, encoding, status, TextUtils.isEmpty(reason) ? "OK" : reason, headers, body);
		} catch (IOException e) {
			return null;
		}
	}

	/** The requests come on a worker thread, where the web view's own settings can't be read. */
	private String userAgent(WebView view) {
		return WebSettings.getDefaultUserAgent(context);
	}

	public Context getContext() {
		return context;
	}
}
