/*
 * Hosts a full-screen web page inside a trade fragment with a custom action bar. onAttach reads
 * the URL, title and optional post data from the arguments. onCreateView then builds the action
 * bar and a ChannelWebView that loads the page by POST when there is post data and by GET
 * otherwise. The view gets a JavaScript bridge named external whose calls are forwarded to the
 * view itself. It also gets a client that routes dial links, stock links and links to other hosts,
 * and a chrome client that opens a system file chooser whose result comes back through
 * onActivityResult under request code 998. The back key steps back through the page history before
 * it leaves the fragment.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.widget.DratetoWebView;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.securities.widget.WebBridgeBase;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.trade.widget.WebRequestInterceptor;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import app.resource.LayoutResources;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WebPageFragment extends BaseTradeFragment {
    /**
     * Read in onAttach; openOutside compares each link's host with this URL's host.
     */
    private String url;
    private String title;
    /**
     * Set to an empty string when the argument is missing, and an empty value makes createWebView
     * use GET.
     */
    private String postData;
    protected DratetoWebView webView;
    protected View actionBarView;
    /**
     * The page's pending file-chooser callback. It is answered and cleared exactly once, either by
     * the next chooser request or by onActivityResult.
     */
    private ValueCallback<Uri[]> fileCallback;
    private FileChooserClient chromeClient;
    private TextView titleView;
    private boolean usePostMethod;

    /**
     * Subclasses may return another layout, but it must contain views tagged Text, BtnLeft and
     * BtnRight, because setupActionBarViews looks them up.
     */
    protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutResources.trade_actionbar_normal, container, false);
    }

    public String getEncoding() {
        return "base64";
    }

    public String getPostData() {
        return postData;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar. The function host is
     * closed, its progress is hidden and its selection is cleared. The views are filled in before
     * setCustomView, so the bar appears already complete.
     */
    protected ActionBar setupActionBar(LayoutInflater inflater, ViewGroup container) {
        AppCompatActivity ata = (AppCompatActivity) hostActivity;
        ActionBar actionBar = ata.getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);
        functionHost.close();
        functionHost.setProgressVisible(false);
        functionHost.clearSelection();

        actionBarView = inflateActionBarView(inflater, container);
        setupActionBarViews(actionBarView);
        actionBar.setCustomView(actionBarView);

        return actionBar;
    }

    /**
     * The context must be an Activity. Both clients and the bridge are attached before loading
     * starts, so the first navigation already goes through them.
     */
    protected DratetoWebView createWebView(final Context context, final String url, final String postData) {
        // the page's bridge (WebBridge) works on the view as a DratetoWebViewExt
        DratetoWebView webView = new ChannelWebView((Activity) context);
        webView.setWebViewClient(new UrlInterceptClient());
        chromeClient = new FileChooserClient();
        webView.setWebChromeClient(chromeClient);
        UserInfo user = UserGroup.getInstance().getUser(0); // none before a login (the login page's bulletins)
        // Without a user, the bridge gets an empty branch number.
        String branchNo = user != null ? user.getBranchNo() : "";
        WebBridge webBridge = new WebBridge(getActivity(), webView);
        // Page scripts reach the bridge as the JavaScript object named external.
        webView.addJavascriptInterface(new DratetoWebViewExt.ExternalInterface(getActivity(), branchNo, webBridge), "external");
        // Lets page scripts open windows; FileChooserClient.onCreateWindow hands those windows to
        // the view.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        getEncoding();
        // Post data are sent as UTF-8 bytes.
        if (!TextUtils.isEmpty(postData)) {
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }

        return webView;
    }

    /**
     * Hook for subclasses: returning true consumes a link before any other routing runs.
     */
    protected boolean interceptUrl(WebView view, String url) {
        return false;
    }

    /**
     * Forwards page requests to the view cast to DratetoWebViewExt, so a view of another type
     * makes those calls throw ClassCastException. The branch code, server host and version come
     * from app-wide settings instead.
     */
    private static class WebBridge extends WebBridgeBase {
        public WebBridge(Context context, WebView webView) {
            super(context, webView);
        }

        @Override
        public void onPutValue(String key, String value) {
            ((DratetoWebViewExt) webView).putValue(key, value);
        }

        /**
         * Events from the page are ignored here.
         */
        @Override
        public void onEvent(String first, String second, String third) {

        }

        @Override
        public String queryBranchCode() {
            return AppSettings.getBranchCode();
        }

        @Override
        public String queryAppVersion() {
            return AppConfig.appVersion;
        }

        @Override
        public String queryExtra() {
            return ((DratetoWebViewExt) webView).getExtra();
        }

        @Override
        public String queryValue(String key) {
            return ((DratetoWebViewExt) webView).getValue(key);
        }

        @Override
        public void onAction(String action) {
            ((DratetoWebViewExt) webView).handleAction(action);
        }

        @Override
        public long queryServerTime() {
            return ((DratetoWebViewExt) webView).getServerTime();
        }

        @Override
        public String queryUserData(UserInfo userInfo) {
            return ((DratetoWebViewExt) webView).getUserData(userInfo);
        }

        @Override
        public String queryServerHost() {
            return AppSettings.getServerHost();
        }

        @Override
        public void onSendTelegram(String key, String type, String callbackKey) {
            ((DratetoWebViewExt) webView).sendTelegram(key, type, callbackKey);
        }

        @Override
        public void onRegister(String key, boolean register) {
            // The flag selects whether the key is registered with the view or unregistered from
            // it.
            if (register) {
                ((DratetoWebViewExt) this.webView).register(key);
            } else {
                ((DratetoWebViewExt) this.webView).unregister(key);
            }
        }

        @Override
        public void onFilterVisible(boolean visible) {
            ((DratetoWebViewExt) webView).setFilterVisible(visible);
        }

        @Override
        public String queryPackageName() {
            return getContext().getPackageName();
        }
    }

    private class UrlInterceptClient extends WebViewClient {
        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
            if (AppSettings.isBindDevice) {
                WebRequestInterceptor interceptor = new WebRequestInterceptor(hostActivity);
                interceptor.setWebView(webView);
                WebResourceResponse response = interceptor.intercept(view, req);
                if (response != null) {
                    return response;
                }
            }

            return super.shouldInterceptRequest(view, req);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (interceptUrl(view, url)) {
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getActivity().startActivity(intent);
            } else if (url.startsWith("http") && url.toLowerCase().contains("stockdog")) {
                int nstart = url.indexOf("$STOCK");
                if (nstart != -1) {
                    // For example, a link ending in $STOCK(2330) yields 2330; every closing
                    // parenthesis after the marker is removed.
                    String stkno = url.substring(nstart).replace("$STOCK(", "").replace(")", "");
                    openStockDetail(stkno);
                } else if (!openOutside(url))
                    view.loadUrl(url);
            } else {
                // Special URLs that the view handles, and links to other hosts, stop here;
                // anything else is loaded in place.
                if (((DratetoWebView) view).handleSpecialUrl(url) || openOutside(url)) {
                    return true;
                }

                view.loadUrl(url);
            }
            return true;
        }

        // a page of another host than the one opened here goes to the browser, away from the app's bridge
        private boolean openOutside(String url) {
            // Hosts are compared ignoring case, and two missing hosts count as the same, so such a
            // link stays in the view.
            String pageHost = Uri.parse(String.valueOf(getUrl())).getHost();
            if (pageHost == null ? Uri.parse(url).getHost() == null : pageHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                return false;
            }
            // Starting the activity may throw when no app can open the link. The error is only
            // printed, and true is still returned, so the link is not loaded in the view either.
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Only stockNo is set on the item. The request goes to the function host as a StockDetail
         * event with a one-item list at position 0.
         */
        private void openStockDetail(String stkno) {
            STKItem stkItem = new STKItem();
            stkItem.stockNo = stkno;
            Bundle bundle = new Bundle();
            Bundle config = new Bundle();
            ArrayList<STKItem> arrPushStk = new ArrayList<STKItem>();
            arrPushStk.add(stkItem);
            bundle.putString("FunctionType", "EventManager");                     //指定功能
            bundle.putString("FunctionEvent", "StockDetail");
            config.putParcelableArrayList("ItemSet", arrPushStk);
            config.putInt("ItemPosition", 0);
            bundle.putBundle("Config", config);

            functionHost.onSaveArgs(bundle);
        }
    }

    private class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Delegates to the fragment's webView field, not to the view argument.
            return webView.handleCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser that is still pending is answered with null first, so every callback is
            // answered once and no page is left waiting.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            fileCallback = filePathCallback;

            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String mimeType;
            StringBuilder sb = new StringBuilder();
            if (acceptTypes.length > 0) {
                for (String accept : acceptTypes) {
                    if (TextUtils.isEmpty(accept)) {
                        continue;
                    }
                    sb.append(accept).append(';');
                }
            }
            if (sb.length() > 0) {
                String strTypes = sb.toString();
                mimeType = strTypes.substring(0, strTypes.length() - 1);
            } else {
                mimeType = "*/*";
            }

            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.addCategory(Intent.CATEGORY_OPENABLE);
            target.setType(mimeType);
            Intent intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INTENT, target);

            // The chooser title asks the user to pick a photo to upload.
            intent.putExtra(Intent.EXTRA_TITLE, "請選擇上傳的照片:");

            // Request code 998 must match the one checked in onActivityResult, and the chooser is
            // started from the host activity.
            hostActivity.startActivityForResult(intent, 998);

            // Returning true tells the WebView that fileCallback will be answered.
            return true;
        }
    }

    protected void setupActionBarViews(View actionBarView) {
        // The title, back button and right button are found by their tags.
        titleView = (TextView) actionBarView.findViewWithTag("Text");
        titleView.setText(title);

        Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        // The label comes from the BACK property and is empty when that property is missing.
        leftButton.setText(appProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivity.onBackPressed();
            }
        });

        Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE keeps the right button's space in the layout.
        rightButton.setVisibility(View.INVISIBLE);

        // The title gets half the screen width minus 30 dp; for example, a 1080 px screen where 30
        // dp is 90 px gives 540 - 90 = 450 px.
        int txtWidth = (int) (DisplayUtil.getScreenWidth(hostActivity) / 2.0F) - DisplayUtil.dpToPx(hostActivity, 30);
        DisplayUtil.fitText(titleView, title, txtWidth, DisplayUtil.dpToPx(hostActivity, 16));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Only the chooser's request code is handled. A successful pick returns its single Uri; a
        // cancel returns an empty array. The callback is cleared in both cases.
        if (requestCode == 998) {
            if (resultCode == Activity.RESULT_OK) {
                Uri[] results = new Uri[]{i.getData()};
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(results);
                    fileCallback = null;
                }
            } else {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(new Uri[]{});
                    fileCallback = null;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The argument keys are read exactly as spelled.
        url = arguments.getString("webviewrul");
        title = arguments.getString("webviewtitle");
        postData = arguments.getString("postData", "");
        // POST is flagged when either the argument says so or there is post data.
        usePostMethod = arguments.getBoolean("UsePostMethod") || !TextUtils.isEmpty(postData);
    }

    private LinearLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(inflater, container);

        this.container = new LinearLayout(hostActivity);
        this.container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(lp);

        webView = createWebView(hostActivity, getUrl(), getPostData());
        // A height of 0 with weight 1 makes the page fill the container.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        this.container.addView(webView, lp);
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is detached from the container before it is destroyed. Setting it to null makes
        // a second call do nothing.
        if (webView != null) {
            if (container != null) {
                container.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down is checked here; the back key is consumed while the page has history.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusable in touch mode so the root view receives key events. The listener is set again
        // on every resume and replaces the previous one.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;

            }
        });
    }
}
