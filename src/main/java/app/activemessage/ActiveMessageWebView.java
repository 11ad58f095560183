/*
 * Web view that loads the active-message page and passes the page's callbacks on to the shared
 * ActiveMessageManager. The page counts as ready on the first loaded URL that contains
 * activeMessageUrl, and onPageReady is not called again after that. A dialog state of "1" shows
 * the dialog and any other value hides it; a received message with the flag "1" updates the
 * floating icon, and any other flag removes the overlays.
 */
package app.activemessage;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.view.ChannelWebView;

public class ActiveMessageWebView extends ChannelWebView implements DratetoWebViewExt.IActiveMessageCallback {
    /**
     * With the default empty string, contains matches every URL, so the first load counts as
     * ready.
     */
    private String activeMessageUrl = "";

    ActiveMessageWebView(Activity activity) {
        super(activity);
        // Registers this view for the page's dialog and message callbacks.
        this.webViewExt.setIActiveMessageCallback(this);
    }

    @Override
    protected void onUrlLoaded(String url) {
        if (this.pageLoaded) {
            return;
        }
        if (url.contains(this.activeMessageUrl)) {
            this.pageLoaded = true;
            onPageReady();
        }
    }

    @Override
    public void onDialogStateChanged(String serviceType, String dataString) {
        if ("1".equals(dataString)) {
            ActiveMessageManager.getInstance().showDialog();
        } else {
            ActiveMessageManager.getInstance().hideDialog();
        }
    }

    @Override
    public void onReceiveMessage(String serviceType, String title, String date, String data, String csvUrl, String receiveParam) {
        if ("1".equals(receiveParam)) {
            // csvUrl is passed in the quote slot of updateNewMessage.
            ActiveMessageManager.getInstance().updateNewMessage(title, date, data, csvUrl);
        } else {
            ActiveMessageManager.getInstance().removeViews();
        }
    }

    public String getActiveMessageUrl() {
        return activeMessageUrl;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getWebClubUrl() {
        return activeMessageUrl;
    }

    @Override
    public void loadPage(boolean hideToolbar) {
        loadUrl(activeMessageUrl);
    }

    @Override
    public void initWebSettings() {
        setFocusableInTouchMode(true);
        requestFocus(130);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(2);
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setAllowFileAccess(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        // The cache and history are cleared each time these settings are applied.
        clearCache(true);
        clearHistory();
    }

    public void setActiveMessageUrl(String activeMessageUrl) {
        this.activeMessageUrl = activeMessageUrl;
    }
}
