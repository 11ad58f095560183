package app.login.flow;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

/**
 * The broker's web login in a popup: the page of the listener's address; when the login sends the
 * browser on to another page, that page's HTML goes to the listener.
 */
public class WebLoginPopup extends PopupWindow {

    public interface Listener {
        void onLoginResult(String html);

        String getUrl();
    }

    public WebLoginPopup(Activity activity, final Listener listener) {
        super(new WebView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        final WebView webView = (WebView) getContentView();
        final String loginUrl = listener.getUrl();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (url != null && !url.equals(loginUrl)) {
                    view.evaluateJavascript("document.documentElement.outerHTML", value -> listener.onLoginResult(value));
                }
            }
        });
        webView.loadUrl(loginUrl);
    }
}
