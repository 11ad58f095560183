/*
 * Bridges a web page to the trading app. It loads the page URLs for a channel from the config
 * properties, answers the page's requests for settings, server time and club URLs, and runs app
 * actions when the page reports clicks. Results go back to the page as JSON strings passed to
 * executeJs, using cmd values such as init, sendto and focus. loadChannelUrls must succeed before
 * getUrl returns usable addresses. The host activity also serves as the IFunction used for
 * loading, cache clearing and navigation events.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.ui.DialogHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.trade.widget.WebRequestInterceptor;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;

import report.ReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelWebView extends DratetoWebViewExt
{
    private Activity activity;
    /**
     * functionHost and activity are the same object, seen through two types.
     */
    private IFunction functionHost;
    public WebRequestInterceptor resourceInterceptor;
    /**
     * Set by loadChannelUrls. The three URL fields stay null until it is first called, and it
     * resets all of them to empty strings whenever any one of them is missing.
     */
    private boolean urlsLoaded;
    private String officialUrl;
    private String uatUrl;
    private String devUrl;

    public ChannelWebView(Activity activity) {
        this(activity,false);
    }

    public ChannelWebView(BaseTradeFragment fragment, boolean useHardware) {
        this(fragment.getActivity(), useHardware);
    }

    public ChannelWebView(Activity activity, boolean useHardware) {
        super(activity, activity.getPackageName(), AppSettings.buildGroupKey(), AppSettings.getBranchCode(), useHardware, AppConfig.webViewMode);
        // The activity must implement IFunction; any other activity makes this cast throw a
        // ClassCastException.
        this.functionHost = (IFunction) activity;
        this.activity = activity;
        resourceInterceptor = new WebRequestInterceptor(this.activity);
    }

    @Override
    public String getChannel() {return null;}

    @Override
    public String getExtra() {return UserGroup.getInstance().getUserData().toString();}

    @Override
    public boolean loadChannelUrls(String channelCode) {
        if (TextUtils.isEmpty(channelCode)) {
            return false;
        }
        java.util.Properties p = ConfigLoader.getConfigProperties(getContext());
        String keyOfficial = "DratetoChannel_" + channelCode + "_URL_OFFICIAL";
        String keyUAT = "DratetoChannel_" + channelCode + "_URL_UAT";
        String keyDev = "DratetoChannel_" + channelCode + "_URL_DEV";
        officialUrl = (p.containsKey(keyOfficial) ? p.getProperty(keyOfficial) : "");
        uatUrl = (p.containsKey(keyUAT) ? p.getProperty(keyUAT) : "");
        devUrl = (p.containsKey(keyDev) ? p.getProperty(keyDev) : "");
        urlsLoaded = !(TextUtils.isEmpty(officialUrl) || TextUtils.isEmpty(uatUrl) || TextUtils.isEmpty(devUrl));

        if (!urlsLoaded) {
            officialUrl = "";
            uatUrl = "";
            devUrl = "";
        }
        return urlsLoaded;
    }

    @Override
    public String getUrl(URLMODE mode) {
        // Any mode other than develop or uat, including getServer, falls back to the official URL.
        if (mode == URLMODE.develop) {
            return devUrl;
        } else if (mode == URLMODE.uat) {
            return uatUrl;
        } else if (mode == URLMODE.official){
            return officialUrl;
        } else {
            return officialUrl;
        }
    }

    @Override
    public String getParameter(String name) {
        return "";
    }

    @Override
    public void onEvent(String first, String second, String third) {
    }

    @Override
    public Object getPrevious() {
        return null;
    }

    @Override
    public String getWebClubMode() {
        String mode = "";

        try {
            // A failure while reading the config is logged and yields an empty mode.
            mode = ConfigLoader.getConfigProperties(getContext()).getProperty("WebClubUrlMode", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mode;
    }

    @Override
    public String getWebClubUrl() {
        // In getServer mode the server-supplied club URL is returned as it is, even when it is
        // empty.
        if (urlMode == URLMODE.getServer) {
            return Properties.getInstance().webClubUrl;
        }
        // An official club mode first tries a non-empty server URL. Otherwise the WebClubUrl
        // config entry is used, but only when this view's urlMode matches the configured club
        // mode. For example, urlMode uat with club mode uat returns the configured URL, while
        // urlMode uat with club mode develop returns an empty string.
        URLMODE clubMode = parseUrlMode(getWebClubMode());
        if (clubMode == URLMODE.official) {
            String value = Properties.getInstance().webClubUrl;
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        String webClubUrl = "";
        try {
            webClubUrl = ConfigLoader.getConfigProperties(getContext()).getProperty("WebClubUrl", "");
            if(!TextUtils.isEmpty(webClubUrl)) {
                if (urlMode != clubMode) {
                    webClubUrl = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers never receive null from this method.
        return (webClubUrl != null ? webClubUrl : "");
    }

    @Override
    public void showHtmlMessage(String action) {
        DialogHelper.showHtmlMessage(getContext(), action);
    }

    @Override
    public long getServerTime() {
        TPLibAdapter tpHelper = TPLibAdapter.getInstance(activity);
        return tpHelper.loginHelper.getServerTime();
    }

    @Override
    public void showAlert(String action) {
        String title = "提示訊息";
        DialogHelper.showTitledMessage(activity, title, action);
    }

    @Override
    public void onClickEvent(String clickType, String clickValue) {

        // Empty and unknown click types are ignored. Both report types open the report named by
        // clickValue.
        if (TextUtils.isEmpty(clickType)) return;

        if (clickType.equals("back")) {
            activity.onBackPressed();
        } else if (clickType.equals("login")) {
            returnToLogin();
        } else if (clickType.equals("mail_cmoney")) {

            // This click type is handed to the host activity as an EventManager
            // PersonalMessageList request.
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "PersonalMessageList");
            functionHost.onSaveArgs(bundle);
        } else if (clickType.equals("orderReport")) {
            ReportHelper.openReport(activity, clickValue);
        } else if (clickType.equals("dealReport")) {
            ReportHelper.openReport(activity, clickValue);
        }
    }

    @Override
    public boolean onWebAction(WebView webView, int ID) {
        return false;
    }

    protected void returnToLogin(){
        // Login is started only when no user is stored at index 0; otherwise the method just
        // clears the history and backs out.
        clearHistory();
        activity.onBackPressed();
        UserInfo userInfo = UserGroup.getInstance().getUser(0);
        if (userInfo == null){
            TPLibAdapter.getInstance(activity).startLogin(1, null);
        }
    }

    @Override
    public void onLoadUrl(String url) {

    }

    @Override
    public void onJsResult(boolean jsResult) {
    }

    protected void sendResultToWeb(String code , String desc , String callbackKey) {
        // The page receives {"cmd":"sendto","code":...,"desc":...,"data":""} through the
        // JavaScript callback it named.
        JSONObject data = new JSONObject();
        try {
            data.put("cmd" , "sendto");
            data.put("code" , code);
            data.put("desc" , desc);
            data.put("data" , "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executeJs(callbackKey, data.toString());
    }

    @Override
    protected WebResourceResponse interceptRequest(WebView webView, WebResourceRequest request) {
        // With no bound device, null is returned and neither the interceptor nor the parent
        // handling runs. With a bound device, the interceptor's response is used first and the
        // parent handling is the fallback.
        if (AppSettings.isBindDevice) {
            resourceInterceptor.attach(this);
            WebResourceResponse webResponse = resourceInterceptor.intercept(webView, request);
            return (webResponse != null) ? webResponse : super.interceptRequest(webView, request);
        }
        return null;
    }

    public void sendFocusState(int state) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd" , "focus");
            data.put("state" , state);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, a hand-written string with the same fields is sent
            // instead.
            executeJs("execJs", "{\"cmd\":\"focus\", \"state\":" + state + "}");
            return;
        }
        executeJs("execJS", data.toString());
    }

    @Override
    public void sendTelegram(final String key, String type, final String callbackKey) {
        // Only the TP type is handled, compared case-insensitively; any other type gets no reply.
        if(type.toUpperCase().equals("TP")){
            // The loading indicator is started only when the host reports that it is not ready.
            if (!functionHost.isReady()) {
                functionHost.startLoading();
            }
            PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), key, new ConnectionListener() {
                @Override
                public void onConnect() {
                    // onConnect is answered with error code A101 and a timeout description.
                    sendResultToWeb("A101", "電文傳送逾時", callbackKey);
                }

                @Override
                public void onMessage(TelegramResponse response) {
                    if(response.isSuccess()){
                        new AccountResultHandler();
                        AccountsObject object = (AccountsObject) AccountResultHandler.parse(activity, response).tp;
                        // PWCENTER is inserted without quotes, so it must already be a JSON value
                        // for the page to parse the data field.
                        String data = String.format("{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":%s}", object.PWCENTER);
                        executeJs(callbackKey, data);

                    }else{
                        // Failures report A101 with the form serverCode.statusCode:message. For
                        // example, codes 5 and 2 with message x give "5.2:x".
                        String desc = String.valueOf(response.serverCode) + "." +  String.valueOf(response.statusCode);
                        sendResultToWeb("A101", desc + ":" + response.message, callbackKey);

                    }
                    // The host cache is cleared after both the success and the failure reply.
                    functionHost.clearCache();
                }
            });
        }
    }

    @Override
    public void sendInit() {

        // Fields such as org, pid and idno are inherited from the base web view. servertime is
        // sent as the login helper's time converted to a string.
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "init");
            data.put("org", org);
            data.put("pid", pid);
            data.put("piddesc", pidDesc);
            data.put("hid", hid);
            data.put("os", os);
            data.put("ver", ver);
            data.put("apname", apName);
            data.put("apver", apVer);
            data.put("idno", idNo);
            data.put("clientip", ACCInfo.getInstance().getClientIP());
            data.put("servertime", String.valueOf(TPLibAdapter.getInstance(activity).loginHelper.getServerTime()));
            data.put("binddata", "");
            // key is empty when there is no current user.
            data.put("key", UserGroup.getInstance().getCurrentUser() != null ? UserGroup.getInstance().getCurrentUser().getKey() : "");
        } catch (Exception e) {
            // An exception stops filling the object, but any fields already added are still sent
            // to the page.
            e.printStackTrace();
        }
        executeJs("execJS", data.toString());
    }

}
