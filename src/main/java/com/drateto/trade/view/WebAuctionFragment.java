/*
 * Hosts an auction website in an embedded web view inside a trade fragment. onCreate resolves the
 * account id, the certificate session and the broker code. onCreateView builds the action bar and
 * the web view, checks for a local certificate and, after an optional mobile-data warning, loads a
 * login URL carrying the broker and account ids. The web view reports back through
 * WebAuctionCallback, and the fragment answers by loading javascript: calls whose fourth argument
 * holds a payload the web view builds from the session. An EventBus registration lasts from
 * onCreate to onDestroy and keeps the account id current.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.vote.util.DownloadDOC;
import com.drateto.securities.widget.AuctionWebView;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.trade.widget.WebRequestInterceptor;

import config.BuildFlags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import toast.DialogUtil;

import model.AuctionSession;

import o6.WebAuctionCallback;

import org.greenrobot.eventbus.ThreadMode;

import util.Logger;
import q6.AuctionUrlBuilder;
import app.launcher.AccountEvent;
import support.CertificateChecker;

import app.resource.LayoutResources;

public class WebAuctionFragment
        extends BaseTradeFragment
        implements WebAuctionCallback
{
    LinearLayout rootLayout;
    private AuctionWebView webView;
    private ProgressDialog progressDialog;
    private String accountId;
    boolean testMode = false;
    /**
     * Both hosts are handed to AuctionUrlBuilder, which picks the one to use; testMode is not read
     * in this class.
     */
    final String testUrl = "https://scastest.twse.com.tw/SCAS/Account/Login?";
    final String prodUrl = "https://scas.twse.com.tw/SCAS/Account/Login?";
    private String brokerId = "";
    /**
     * Looked up once in onCreate and reused by every payload-building JavaScript call.
     */
    private AuctionSession session;
    private WebRequestInterceptor resourceHandler;
    
    // Builds "javascript:<callName>('0','','','<text>')"
    private String buildJsCall(String text, String callName)
    {
        String call = "javascript:";
        call += callName + "(";
        // With empty text, as callJsWithoutSession passes, the result is
        // "javascript:f('0','','','')" for callName "f".
        call += "'0','','','";
        call += text + "')";
        return call;
    }
    
    private void checkCertificate()
    {
        // A certificate must exist for the current product id and account before anything is
        // loaded.
        if (CertificateChecker.hasCertificate(getActivity(), ACCInfo.getInstance().getTPProdID(), accountId))
        {
            showFeeWarningThenLoad();
        } else
        {
            // Without a certificate the page is never loaded, and confirming the alert leaves the
            // fragment.
            DialogUtil.createAlertDialog(hostActivity,
                    android.R.drawable.ic_dialog_alert,
                    appProperties.getProperty("MSG_NOTIFICATION"),
                    ACCInfo.getString("CA_NOT_EXIT2"),
                    appProperties.getProperty("OK"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            hostActivity.onBackPressed();
                        }
                    },
                    false).show();
        }
    }
    
    private void showFeeWarningThenLoad()
    {
        int loginType = BuildFlags.getType();
        
        // Login types 0 and 5 skip the warning whatever the network. Other types see it only when
        // the active network is not Wi-Fi.
        if ((loginType == 0 || loginType == 5) || isWifiConnected() == true)
        {
            loadAuctionUrl();
        } else
        {
            // Warn that loading over mobile data may incur extra charges
            DialogUtil.createConfirmDialog(hostActivity,
                    android.R.drawable.ic_dialog_alert,
                    appProperties.getProperty("MSG_NOTIFICATION"),
                    "此功能會產生額外的資費費用,您是否確定要繼續使用?",
                    appProperties.getProperty("OK"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            loadAuctionUrl();
                        }
                    },
                    appProperties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener()
                    {
                        // Cancelling leaves the fragment, so the page is loaded only after
                        // confirmation.
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            hostActivity.onBackPressed();
                        }
                    }, true).show();
        }
    }
    
    private boolean isWifiConnected()
    {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        // With no active network there is nothing to classify, so it counts as not Wi-Fi and the
        // warning is shown.
        if (mWifi == null)
        {
            return false;
        }
        int type = mWifi.getType();
        
        if (ConnectivityManager.TYPE_WIFI == type)
        {
            result = true;
        }
        
        return result;
    }
    
    private void loadAuctionUrl()
    {
        String url = AuctionUrlBuilder.getUrl(this.getContext(), TPLibAdapter.getInstance(hostActivity),
                "auction", testUrl, prodUrl);
        if (url.contains("?"))
        {
            if (!url.equals("?"))
            {
                url += "&";
            }
        } else
        {
            url += "?";
        }
        url += "Brkid=" + brokerId + "&";
        url += "ID=" + accountId;
        Logger.log("WebAcution url == " + url);
        webView.loadUrl(url);
    }
    
    @Override
    public void loadUrlWithDownload(final String url)
    {
        // Runs on the web view's message queue, so the listener is installed before the URL loads
        // and any download it triggers goes to DownloadDOC.
        webView.post(new Runnable()
        {
            public void run()
            {
                webView.setDownloadListener(new DownloadListener()
                {
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                    {
                        progressDialog.setMessage("資料傳送中，請稍候...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new DownloadDOC(getContext(), hostActivity, 1).execute(new String[]{
                                url,
                                userAgent,
                                contentDisposition});
                        progressDialog.dismiss();
                    }
                });
                webView.loadUrl(url);
            }
        });
    }
    
    @Override
    public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request)
    {
        // Returning null lets the web view fetch the resource itself, so requests pass through the
        // interceptor only when the device-binding flag is set.
        if (com.drateto.variable.object.AppSettings.isBindDevice)
        {
            return resourceHandler.intercept(view, request);
        }
        
        return null;
    }
    
    @Override
    public void callJsWithoutSession(String callName)
    {
        String call = buildJsCall("", callName);
        loadUrlOnUiThread(call);
    }
    
    @Override
    public void callJsWithSession(String callName)
    {
        // Same as callJsWithoutSession, except the fourth JavaScript argument is a payload the web
        // view builds from the session.
        String text = webView.getSessionPayload(getActivity(), session);
        String call = buildJsCall(text, callName);
        loadUrlOnUiThread(call);
    }
    
    @Override
    public void callJsWithArgs(String keyName, String callName)
    {
        // keyName is passed through to the web view along with the session to build the payload.
        String text = webView.getSignedPayload(getActivity(), session, keyName);
        String call = buildJsCall(text, callName);
        loadUrlOnUiThread(call);
    }
    
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Registering first matters: the sticky AccountEvent is delivered during register() on the
        // main thread, so an id posted earlier is in place before the fallback below runs.
        EventBus.getDefault()
                .register(this);
        
        // Falls back to the current user only when no event has supplied an account id.
        if (TextUtils.isEmpty(accountId))
        {
            accountId = UserGroup.getInstance().getCurrentUser().getId();
        }
        
        if (session == null)
        {
            session = CertificateChecker.find(getActivity(),
                    ACCInfo.getInstance().getTPProdID(), accountId);
        }
        
        brokerId = ACCInfo.getInstance().getAuctionCode(ACCInfo.getInstance().getTPProdID());
        
        // The property must exist and equal exactly "Y". Any other value leaves testMode false.
        if (functionProperties.containsKey("WebAuction_TestMode") &&
                functionProperties.getProperty("WebAuction_TestMode").equals("Y"))
        {
            testMode = true;
        }
        
        resourceHandler = new WebRequestInterceptor(getContext());
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootLayout = new LinearLayout(hostActivity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLp);
        View actionBarView;
        
        actionBarView = inflater.inflate(LayoutResources.trade_actionbar_normal, container, false);
        TextView title = (TextView) actionBarView.findViewWithTag("Text");
        title.setText(ACCInfo.getString("WEB_AUCTION_TITLE_TEXT"));
        Button button = (Button) actionBarView.findViewWithTag("BtnLeft");
        button.setText(appProperties.getProperty("BACK", ""));
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The action-bar back button walks the page history first and leaves the fragment
                // only when there is none. The hardware back key in onKeyDown always leaves.
                if (webView.canGoBack())
                {
                    webView.goBack();
                } else
                {
                    hostActivity.onBackPressed();
                }
            }
        });
        
        Button btnRight = (Button) actionBarView.findViewWithTag("BtnRight");
        btnRight.setVisibility(View.INVISIBLE);
        
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        
        // A recreated view would otherwise leave the earlier web view alive. It is destroyed
        // before its replacement is built.
        if (webView != null)
        {
            webView.destroy();
        }
        webView = new AuctionWebView(hostActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // With weight 1 the web view takes the space left under any sibling in the vertical
        // layout.
        lp.weight = 1.0F;
        // Routes the web view's callbacks to this fragment's WebAuctionCallback methods.
        webView.callback = WebAuctionFragment.this;
        String agent = Build.VERSION.RELEASE;
        // For release "11" the agent becomes "Android Android11 inAPP".
        agent = "Android " + "Android" + agent + " inAPP";
        webView.getSettings().setUserAgentString(agent);
        // Created before checkCertificate so the download listener always has a dialog to use.
        progressDialog = new ProgressDialog(hostActivity);
        
        // Starts the load before the web view is attached. A failed check or a cancelled warning
        // pops the fragment without ever loading a page.
        checkCertificate();
        
        rootLayout.addView(webView, lp);
        
        return rootLayout;
    }
    
    public void onDestroy()
    {
        super.onDestroy();
        
        if (webView != null)
        {
            if (rootLayout != null)
            {
                // Detached from its parent before destroy(), and the field is cleared so later
                // code sees no web view.
                rootLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        resourceHandler = null;
        
        // Pairs with the registration in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault()
                .unregister(this);
    }
    
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent event)
    {
        // Only updates the stored id. A page already loaded keeps the old ID parameter, and only a
        // later loadAuctionUrl picks up the new one.
        accountId = event.getAccountId();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                hostActivity.onBackPressed();
                // Returning true consumes the key so it is not handled again further up.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void loadUrlOnUiThread(final String url)
    {
        // Posting to the web view runs loadUrl on its UI thread, whatever thread the callback
        // arrives on.
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl(url);
            }
        });

    }
}
