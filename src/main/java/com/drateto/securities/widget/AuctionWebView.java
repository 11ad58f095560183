package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.SignCAException;

import model.AuctionSession;
import o6.WebAuctionCallback;
import support.CertificateChecker;

/**
 * The auction page's web view: scripts on, the page's calls (script object "AuctionApp") handed to
 * the screen's callback, and its requests offered to the callback before the web view fetches them.
 * The certificate facts and signatures it hands the page come from the user's certificate.
 */
public class AuctionWebView extends WebView {
    public WebAuctionCallback callback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public AuctionWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new PageCalls(), "AuctionApp");
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return callback == null ? null : callback.interceptRequest(view, request);
            }
        });
    }

    /** The certificate's serial, CA id and last valid day ("serial,caId,expiry"; "" without one). */
    public String getSessionPayload(Activity activity, AuctionSession session) {
        if (session == null) {
            return "";
        }
        return session.serial + "," + session.caId + "," + session.expiryDate;
    }

    /** keyName signed by the current user's certificate ("" without a certificate or on failure). */
    public String getSignedPayload(Activity activity, AuctionSession session, String keyName) {
        if (session == null) {
            return "";
        }
        try {
            return CertificateChecker.sign(activity, ACCInfo.getInstance().getTPProdID(),
                    UserGroup.getInstance().getCurrentUser().getId(), keyName);
        } catch (SignCAException e) {
            return "";
        }
    }

    private class PageCalls {
        @JavascriptInterface
        public void call(String callName) {
            if (callback != null) {
                callback.callJsWithoutSession(callName);
            }
        }

        @JavascriptInterface
        public void getSession(String callName) {
            if (callback != null) {
                callback.callJsWithSession(callName);
            }
        }

        @JavascriptInterface
        public void sign(String keyName, String callName) {
            if (callback != null) {
                callback.callJsWithArgs(keyName, callName);
            }
        }

        @JavascriptInterface
        public void download(String url) {
            if (callback != null) {
                callback.loadUrlWithDownload(url);
            }
        }
    }
}
