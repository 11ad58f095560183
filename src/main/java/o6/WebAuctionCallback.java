package o6;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * What the auction page's web view asks of its screen (WebAuctionFragment): the page's script calls
 * through AuctionWebView, each answered by a "javascript:callName(...)" call, a download link, and
 * the requests the screen may fetch itself.
 */
public interface WebAuctionCallback {
    void loadUrlWithDownload(String url);

    WebResourceResponse interceptRequest(WebView view, WebResourceRequest request);

    /** Answers callName with no data. */
    void callJsWithoutSession(String callName);

    /** Answers callName with the user's certificate facts (AuctionWebView.getSessionPayload). */
    void callJsWithSession(String callName);

    /** Answers callName with keyName signed by the user's certificate (AuctionWebView.getSignedPayload). */
    void callJsWithArgs(String keyName, String callName);

    void loadUrlOnUiThread(String url);
}
