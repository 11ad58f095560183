/*
 * Process-wide bridge between the trading login library and the hosting activity. The single
 * instance holds the attached activity, its IFunction view, the trade and account managers and the
 * default properties. It registers with NetworkManager so that each port-0 report for address p
 * refreshes the IP connections. Login starts in startLogin, which builds a TPLogin around
 * loginHelper (a TPLoginHelper that reads this object's package fields) and loginDialogCallback,
 * while flowCallback and telegramCallback route HTTP and file requests of the login flow. Hook
 * lookups try an explicit field first, then the activity as LoginBridge, then the activity itself.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import app.account.bridge.LoginBridge;
import app.net.ConnectionListener;
import app.net.DataCallback;
import app.net.HttpDispatcher;
import app.net.HttpRequest;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.net.TelegramTask;
import app.net.TpListener;
import app.plugin.ServiceLocator;
import app.plugin.SimpleCallback;
import app.request.RequestBuilder;

import com.drateto.loginflow.LoginFlowTask;
import com.drateto.loginflow.LoginFlowUtils;
import com.drateto.securities.accounts.AccountsHelper;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.LoginStateListener;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeListener;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginFragmentBase;
import com.drateto.securities.phone.login.LoginPrompt;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;

import support.CertificateHelperImpl;
import security.CertificateSecurityManager;
import security.LoginSecurityManager;
import ca.CertificateHelper;
import oddlot.OddLotListener;
import toast.DialogUtil;
import util.Logger;

import java.util.Hashtable;
import java.util.Properties;

public class TPLibAdapter implements ICACallBack,
                                     AccountsHelper.AccountsListener,
                                     TradeListener
{

    /**
     * Created once; later calls to either factory return it even when given another activity, so
     * attachActivity or restore is the way to take a new one.
     */
    private static TPLibAdapter instance;

    public static synchronized TPLibAdapter getDefaultInstance ()
    {
        if (instance == null) {
            synchronized (TPLibAdapter.class) {
                if (instance == null) {
                    instance = new TPLibAdapter();
                }
            }
        }

        return instance;
    }

    /**
     * A null activity builds the same adapter as getDefaultInstance: no activity attached, no
     * IFunction, and managers built with a null activity.
     */
    public static synchronized TPLibAdapter getInstance (Activity activity)
    {
        if (instance == null) {
            synchronized (TPLibAdapter.class) {
                if (instance == null) {
                    if (activity != null) {
                        instance = new TPLibAdapter(activity);
                    }
                    else {
                        instance = new TPLibAdapter();
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Set through attachActivity; showMessage, exitApp and the config readers dereference it, so
     * an activity has to be attached before they run.
     */
    Activity activity;

    /**
     * The activity cast to IFunction, or null when the activity does not implement it;
     * TPLoginHelper.clearCache and startLoading skip their call when it is null.
     */
    IFunction function;

    /**
     * Opaque value kept for TPLoginHelper.getHelperData and setHelperData.
     */
    Object helperData;

    public TPLogin login;

    public TPLoginAction loginAction;
    public ICAOrder.CaOrderHandler orderAcceptor;
    public ICAOrder.CaOrderListener orderResultHandler;
    private AccountManager accountManager;
    private TradeManager tradeManager;

    /**
     * Set by the flow through flowCallback.setFileCallback; telegramCallback drops file data while
     * it is null.
     */
    private LoginFlowUtils.FileCallback loginFlowCallback;

    /**
     * Set through loginDialogCallback.setLoginListener; the security callbacks do nothing while it
     * is null.
     */
    private LoginStateListener loginListener;
    private AccountsObject accounts;
    /**
     * Default properties from ConfigLoader.loadDefault, read for the CAN_NOT_CONNECT and
     * GetFileTimeout texts.
     */
    Properties properties;
    /**
     * Cached ACCInfo singleton; restore and TPLoginHelper.publishTPCommand refresh it.
     */
    ACCInfo accInfo;
    /**
     * When handleUiMessage gets code 6, dismissCallback is called if set, and only otherwise
     * callbackTarget; a non-null loginCallback replaces the auto-login decision in
     * checkUserGroups.
     */
    DismissCallback dismissCallback;
    SimpleCallback callbackTarget;
    LoginCallback loginCallback;

    /**
     * Set true by NetworkStatusListener on the first port-0 report of a login cycle; cleared by
     * resetLoginFlag at each startLogin and by TPLoginHelper.resetLogin for multi-securities
     * users.
     */
    boolean loggedIn = false;

    /**
     * The last exit dialog the handler showed, kept so a second one is not stacked while it is
     * still showing.
     */
    private Dialog dialog;

    /**
     * Posts to the UI thread so network callbacks can call it from any thread.
     */
    final void showMessage (final String message)
    {
        activity.runOnUiThread(new Runnable() {
            @Override public void run ()
            {
                DialogUtil.createMessageDialog(activity, message).show();
            }
        });
    }

    public boolean handleLoginRequest (@NonNull Context context, LoginPrompt prompt)
    {
        return getLoginAction() != null && getLoginAction().onLoginPrompt(prompt);
    }

    /**
     * A LoginBridge activity may supply its own controller; a null from it, or an activity that is
     * not a bridge, falls back to LoginFragmentBase.
     */
    public LoginController createLoginController (ITPLoginHelper helper,
                                                  TPLoginInfo info,
                                                  UserInfo userInfo,
                                                  LoginResultHolder resultHolder)
    {
        LoginController controller = null;

        if (activity instanceof LoginBridge) {
            controller = ((LoginBridge) activity)
                    .createLoginTask(helper, info, userInfo, resultHolder);
        }

        if (controller == null) {
            controller = new LoginFragmentBase(helper, info, userInfo, resultHolder);
        }

        return controller;
    }

    /**
     * Sends a CustomTpLogin event to the host with the given config after forcing its Back flag to
     * false; the config Bundle is changed in place.
     */
    class CustomLoginRunnable implements Runnable {
        Bundle config;

        public CustomLoginRunnable (Bundle config)
        {
            this.config = config;
        }

        @Override public void run ()
        {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "CustomTpLogin");
            config.putBoolean("Back", false);
            bundle.putBundle("Config", config);
            function.onSaveArgs(bundle);
        }
    }


    /**
     * 退出交易程式
     */
    public void exitApp ()
    {
        // finish alone leaves the process running; System.exit ends it, and the singleton and all
        // static state go with it.
        TPLibAdapter.this.activity.finish();
        System.exit(0);
    }

    /**
     * Runs on each port-0 report for p through the constructor's listener. Nothing is sent when
     * the user group name is empty; the IPB socket is also updated only when IP servers exist and
     * the broker code is not the one excluded here.
     */
    public void updateIpConnections ()
    {
        String groupName = accInfo.getUserGroupName();

        if (groupName != null && groupName.length() > 0) {
            NetworkManager networkManager = NetworkManager.getInstance();

            networkManager.sendData(accInfo.getTPProdID(), groupName, 1);

            if (networkManager.hasIpServers()) {
                if (!ServiceLocator.accountSettings.getBrokerCode().equals("CBS")) {
                    networkManager.sendToSocket(accInfo.getTPProdID(), groupName, "IPB", 1);
                }
            }
        }
    }

    public Activity getActivity ()
    {
        return activity;
    }

    /**
     * The user id, password and CA identity are read from UserGroup's current user, and the
     * product id from ACCInfo.
     */
    public void startCertificateLogin (String id,
                                       String pw,
                                       String KEY,
                                       String pid)
    {
        Logger.log("TPLIB getCA(String id, String pw, String KEY, String pid) 1234");

        // For this one product id the trade manager's CA check is switched off before the CA login
        // starts.
        if (accInfo.getTPProdID().equals("SKIS")) {
            getTradeManager().caCheckEnabled = false;
        }

        UserInfo info = UserGroup.getInstance().getCurrentUser();
        getTradeManager().startCaLogin(this, info.getUserId(), info.getPassword(), info.getCaIdentity(), ACCInfo.getInstance().getTPProdID());
    }

    public CertificateHelper certificateHelper;

    /**
     * Created on first use when attachActivity has not already made one for the current IFunction.
     */
    public CertificateHelper getCertificateHelper ()
    {
        if (certificateHelper == null) {
            certificateHelper = new CertificateHelperImpl(function);
        }

        return certificateHelper;
    }

    /**
     * Lookup order: the explicit orderAcceptor field, then a LoginBridge activity's certificate,
     * then the activity itself if it implements the handler; null when none applies.
     */
    public ICAOrder.CaOrderHandler getOrderAcceptor ()
    {
        if (orderAcceptor != null) {
            return orderAcceptor;
        }
        else if (activity instanceof LoginBridge
                && ((LoginBridge) activity).getCertificate() != null)
        {
            return ((LoginBridge) activity).getCertificate();
        }
        else if (activity instanceof ICAOrder.CaOrderHandler) {
            return (ICAOrder.CaOrderHandler) activity;
        }

        return null;
    }

    /**
     * Same lookup order as getOrderAcceptor, using orderResultHandler and the bridge's certificate
     * request.
     */
    public ICAOrder.CaOrderListener getOrderResultHandler ()
    {
        if (orderResultHandler != null) {
            return orderResultHandler;
        }
        else if (activity instanceof LoginBridge
                && ((LoginBridge) activity).getCertificateRequest() != null)
        {
            return ((LoginBridge) activity).getCertificateRequest();
        }
        else if (activity instanceof ICAOrder.CaOrderListener) {
            return (ICAOrder.CaOrderListener) activity;
        }

        return null;
    }

    public AccountManager getAccountManager ()
    {
        return accountManager;
    }

    public IFunction getFunctionHost ()
    {
        return function;
    }

    /**
     * Reads the config for the current ACCInfo product id and splits the value on commas, so "a,b"
     * gives {"a", "b"}; an empty key or a missing or empty value gives null.
     */
    public Object getConfigObject (String key)
    {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Properties configs = ConfigLoader.loadByProdId(activity, ACCInfo.getInstance().getTPProdID());
        final String configString = configs.getProperty(key);
        return !TextUtils.isEmpty(configString)
                ? configString.split(",")
                : null;
    }

    /**
     * Same lookup as getConfigObject but returns the whole string, with "" instead of null for an
     * empty key or a missing value.
     */
    public String getConfigValue (String key)
    {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        Properties configs = ConfigLoader.loadByProdId(activity, ACCInfo.getInstance().getTPProdID());
        final String configString = configs.getProperty(key);
        return !TextUtils.isEmpty(configString)
                ? configString
                : "";
    }

    public TradeManager getTradeManager ()
    {
        return tradeManager;
    }

    /**
     * Same three-step lookup as getOrderAcceptor: the loginAction field, the bridge's action, then
     * the activity as TPLoginAction.
     */
    public TPLoginAction getLoginAction ()
    {
        if (loginAction != null) {
            return loginAction;
        }
        else if (activity instanceof LoginBridge
                    && ((LoginBridge) activity).getLoginAction() != null)
        {
            return ((LoginBridge) activity).getLoginAction();
        }
        else if (activity instanceof TPLoginAction) {
            return (TPLoginAction) activity;
        }

        return null;
    }

    public ITPLoginHelper getLoginHelper ()
    {
        return loginHelper;
    }

    public boolean handleLoginMessage (Message message, Object data)
    {
        return getLoginAction() != null && getLoginAction().handleLoginMessage(message, data);
    }

    /**
     * type 0 sets login mode 0 and type 1 sets mode 8; any other type leaves the mode TPLogin
     * starts with. The server-back string is passed only for single-securities users.
     */
    public void startLogin (int type, String backString)
    {
        TPLoginInfo loginInfo = new TPLoginInfo();

        // SN joins a G: prefix, the product id and the device UUID, so product AB and UUID 123
        // give G:AB123; the time margin is NetworkManager's current offset.
        loginInfo.SN = "G:" + accInfo.getTPProdID() + AppSettings.getDeviceUuid();
        loginInfo.TimeMargin = NetworkManager.getInstance().timeOffset;
        loginInfo.PhoneModel = AppConfig.phoneModel;
        loginInfo.PhoneIMEI = AppConfig.phoneImei;

        if (!ACCInfo.getInstance().isMultiSecurities()) {
            if (backString != null) {
                loginInfo.GetServerBackString = backString;
            }
        }

        // The new TPLogin becomes the login field, which the login page runs (execute).
        login = new TPLogin(loginHelper, loginInfo, loginDialogCallback);

        if (type == 0) {
            login.setLoginMode(0);
        }
        else if (1 == type) {
            login.setLoginMode(8);
        }
        // a new login cycle: the trade server's connection may bring the login view again
        resetLoginFlag();
        login.start(type);
    }

    /**
     * The trade manager gets the activity only when none was attached before, so later calls
     * change this adapter but not the manager. An activity that is not an IFunction leaves
     * function null and keeps the previous certificate helper, because the cast throws before the
     * new helper is made.
     */
    public void attachActivity (Activity activity)
    {
        if (this.activity == null && tradeManager != null) {
            tradeManager.attachActivity(activity);
        }

        this.activity = activity;

        try {
            function = (IFunction) activity;
            certificateHelper = new CertificateHelperImpl(function);
        }
        catch (ClassCastException ex) {
            function = null;
        }
    }

    /** Takes the activity again after the process was restored, with the restored ACCInfo. */
    public void restore (Activity activity)
    {
        attachActivity(activity);
        accInfo = ACCInfo.getInstance();
    }

    public void setCallbackTarget (SimpleCallback callback)
    {
        callbackTarget = callback;
    }

    public void setLoginCallback (LoginCallback loginCallback)
    {
        this.loginCallback = loginCallback;
    }

    /**
     * Writes into the Properties that ConfigLoader returns for the current product; later reads
     * see the change only if loadByProdId hands back that same object.
     */
    public void setConfigValue (String key, String value)
    {
        Properties config = ConfigLoader.loadByProdId(activity, ACCInfo.getInstance().getTPProdID());
        config.setProperty(key, value);
    }

    @Override public void attachListener (OddLotListener listener)
    {
        if (activity instanceof LoginBridge) {
            ((LoginBridge) activity).attachListener(listener);
        }
    }

    public interface LoginCallback {
        void onLoginFinished ();
    }

    public interface DismissCallback {
        public void onDismiss ();
    }

    public void setDismissCallback (DismissCallback callback)
    {
        dismissCallback = callback;
    }

    public void clearUserData ()
    {
        UserGroup.clearAll();
        TPParameters.resetAll();
    }

    /**
     * The activity is attached while tradeManager is still null, so attachActivity does not pass
     * it on; tradeManager and accInfo are assigned before the listeners are registered, so a
     * report arriving right after registration finds them set.
     */
    private TPLibAdapter (Activity activity)
    {
        if (activity != null) {
            attachActivity(activity);
        }

        tradeManager = new TradeManager(activity, this);
        accountManager = new AccountManager(activity);
        properties = ConfigLoader.loadDefault(activity);
        accInfo = ACCInfo.getInstance();

        NetworkManager networkManager = NetworkManager.getInstance();

        networkManager.setTpListener(new TpListener() {
            @Override public void onTpData (Hashtable<String, String> tpData)
            {
                tradeManager.updateIpTable(tpData);
            }
        });

        // Registered under the name TPLibAdapter, apart from the TLHelper listener, and not
        // removed here, so every port-0 report for p refreshes the IP connections.
        networkManager.addListener("TPLibAdapter", new DataCallback() {
            @Override public void onServerInfo (ServerInfo serverInfo)
            {
                if (serverInfo.address.equals("p") && serverInfo.port == 0) {
                    updateIpConnections();
                }
            }
        });

        OrderRequestBuilder.initMemberId(AppSettings.getMemberId());
    }

    /**
     * Drops everything up to the first ], or when there is none the first }, so "[E01]Bad PIN"
     * becomes "Bad PIN", then starts the CA flow with that text; with confirm true the host's
     * loading indicator starts as well.
     */
    public void showTextMessage (String message, boolean confirm)
    {
        if (message == null || message.equals("")) {
            return;
        }

        if (message.indexOf("]") != -1) {
            message = message.substring(message.indexOf("]") + 1);
        }
        else if (message.indexOf("}") != -1) {
            message = message.substring(message.indexOf("}") + 1);
        }

        getCertificateHelper().startCaFlow(this, message);

        if (confirm) {
            function.startLoading();
        }
    }

    public void resetLoginFlag ()
    {
        loggedIn = false;
    }

    @Override public void onCaResult (String pin1, String otp, String pin2)
    {
        UserInfo info = UserGroup.getInstance().getCurrentUser();
        getTradeManager().startCaRequest(info.getUserId(), info.getPassword(), ACCInfo.getInstance().getTPProdID());
    }

    /**
     * data must be a TPTelegramData. Only a W1234 or W1111 result with zero peter and gateway
     * codes updates accounts: the first adopts the parsed object, later ones copy their data into
     * it. Code 2 then opens the HTML page from the main thread.
     */
    @Override public void onCaTelegramResult (Object data)
    {
        function.clearCache();

        TPTelegramData telegramData = (TPTelegramData) data;

        if (telegramData.peterCode == 0
                && telegramData.gatewayCode == 0
                && (telegramData.funcID.equals("W1234")
                        || telegramData.funcID.equals("W1111")))
        {
            AccountsObject tp = (AccountsObject) telegramData.tp;
            // An empty CSS prefix gives ACCOUNTS.css, otherwise prefix plus .css, so TW gives
            // TW.css.
            String cssName = "".equals(tp.getCssPrefix()) ? "ACCOUNTS.css" :
                                                              tp.getCssPrefix() + ".css";
            if (accounts == null) {
                accounts = tp;
            }
            accounts.setAccountData(tp.getAccountData());
            accounts.setCssFile(cssName);
            accounts.setAccountSet(tp.getAccountSet());
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * True when the product config holds the key, even with an empty value; getConfigValue and
     * getConfigOrDefault treat an empty value as missing.
     */
    @Override public boolean hasConfigKey (String key)
    {
        return ConfigLoader
                       .loadByProdId(activity, ACCInfo.getInstance().getTPProdID())
                       .containsKey(key);
    }

    /**
     * An empty value counts as missing, so a key set to "" returns defaultValue.
     */
    @Override public String getConfigOrDefault (String key, String defaultValue)
    {
        String configValue = getConfigValue(key);
        return !TextUtils.isEmpty(configValue) ? configValue : defaultValue;
    }

    @Override public void onSettingChanged (String key, String value)
    {

    }

    @Override public void onCaMessage (String message)
    {

    }

    @Override public void onCaNotify (String message, String code)
    {
        showTextMessage(message, true);
    }

    /**
     * Used by getDefaultInstance; runs the main constructor with no activity.
     */
    private TPLibAdapter ()
    {
        this(null);
    }

    /**
     * Maps flow codes to login UI codes: 0 to 3 and 1 to 1 forward the text, 2 to 4 sends the
     * DATA_LOAD message, 3 to 5 sends no object, and other codes are dropped. handleUiMessage then
     * ignores 1 and 3, starts loading on 4 and clears the cache on 5.
     */
    public LoginFlowTask.MessageCallback loginFlowListener = new LoginFlowTask.MessageCallback() {
        private void sendToLogin (int what, Object obj)
        {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            loginHelper.handleUiMessage(msg);
        }

        @Override public void onFlowMessage (Message msg)
        {
            if (msg.what == 0) {
                sendToLogin(3, (String) msg.obj);
            }
            else if (msg.what == 1) {
                sendToLogin(1, (String) msg.obj);
            }
            else if (msg.what == 2) {
                sendToLogin(4,
                            ACCInfo.getInstance().getMessage("DATA_LOAD"));
            }
            else if (msg.what == 3) {
                sendToLogin(5, null);
            }
        }
    };

    /**
     * Given to FlowManager by startLoginSession and startFlowLogin; it keeps the file callback
     * that telegramCallback feeds and turns HTTP requests into dispatched TelegramTasks.
     */
    public LoginFlowUtils.FlowListener flowCallback = new LoginFlowUtils.FlowListener() {
        @Override public void setFileCallback (LoginFlowUtils.FileCallback callback)
        {
            loginFlowCallback = callback;
        }

        @Override public void requestHttp (String url,
                                           boolean isPost,
                                           LoginFlowUtils.HttpCallback callback)
        {
            // The 30000 default goes unchanged into HttpRequest.timeout.
            requestHttpWithTimeout(url, isPost, 30000, callback);
        }

        @Override public void requestHttpWithTimeout (String url,
                                                      boolean isPost,
                                                      int timeout,
                                                      LoginFlowUtils.HttpCallback callback)
        {
            HttpRequest request = new HttpRequest();
            request.url = url;

            if (isPost) {
                request.method = 1;
                request.responseType = 3;
            }
            else {
                request.method = 0;
                request.responseType = 2;
            }

            request.pushToken = AppSettings.getPushToken();
            request.timeout = timeout;

            // A null callback is allowed and results are then dropped; error types are passed on
            // as decimal strings, so 5 becomes "5".
            request.listener = new ResponseListener() {
                @Override public void onRecord (Record record)
                {
                    if (callback != null) {
                        callback.onSuccess(record.value, record.data);
                    }
                }

                @Override public void onError (int type, String message)
                {
                    if (callback != null) {
                        callback.onError(Integer.toString(type), message);
                    }
                }
            };

            HttpDispatcher.dispatch(new TelegramTask(request));
        }

        @Override public void queryFile (String useFileKey,
                                         String name,
                                         String version,
                                         String status)
        {
            // The reply arrives at telegramCallback.
            PublishTelegram
                    .getInstance()
                    .queryStock("S",
                                RequestBuilder.getInstance().getFileUrl(useFileKey, name, version, status),
                                telegramCallback);
        }
    };

    /**
     * A connection event, or a nonzero gateway or peter code while fetching a file, shows the
     * GetFileTimeout text and exits the app; a successful reply is parsed and given to the file
     * callback when one is set.
     */
    private ConnectionListener telegramCallback = new ConnectionListener() {
        @Override public void onConnect ()
        {
            ToastUtil.show(activity, properties.getProperty("GetFileTimeout"));
            exitApp();
        }

        @Override public void onMessage (TelegramResponse response)
        {
            if (response.gatewayCode == 0 && response.peterCode == 0) {
                Bundle bundle = ParserTelegram.parseBundle(response.payload);

                if (loginFlowCallback != null) {
                    loginFlowCallback.onFileData(bundle.getString("NAME"),
                                                 bundle.getByte("STATUS"),
                                                 bundle.getByteArray("VERSION"),
                                                 bundle.getByteArray("DATA"));
                }
            }
            else {
                ToastUtil.show(activity, properties.getProperty("GetFileTimeout"));
                exitApp();
            }
        }
    };

    /**
     * Bound to the main looper, so NetworkStatusListener and onCaTelegramResult can post from any
     * thread. Code 2 opens ShowHtmlPage with the current user, code 3 shows an exit dialog with
     * msg.obj as its text, and other codes are ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage (Message msg)
        {
            switch (msg.what) {
                case 2:
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowHtmlPage");

                    Bundle config = new Bundle();
                    config.putSerializable("user", UserGroup.getInstance().getCurrentUser());
                    bundle.putBundle("Config", config);
                    TPLibAdapter.this.function.onSaveArgs(bundle);
                    break;

                case 3:
                    // Skipped when there is no activity, when it is finishing, or when an earlier
                    // exit dialog is still showing, so repeated failures do not stack dialogs.
                    if (activity != null
                            && !activity.isFinishing()
                            && (dialog == null || !dialog.isShowing()))
                    {
                        dialog = DialogUtil.createConfirmDialog(activity,
                                                                (String) msg.obj,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override public void onClick (
                                                                            DialogInterface dialog,
                                                                            int which)
                                                                    {
                                                                        exitApp();
                                                                    }
                                                                }, false);
                        dialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Forwards identity checks to the static LoginSecurityManager and CertificateSecurityManager;
     * their outcomes reach loginListener through securityCallback once setLoginListener has
     * registered it.
     */
    public LoginResultHolder loginDialogCallback = new LoginResultHolder() {
        LoginSecurityManager.SecurityCallback securityCallback =
                new LoginSecurityManager.SecurityCallback() {
                    @Override public void onError ()
                    {
                        if (loginListener != null) {
                            loginListener.onError();
                        }
                    }

                    @Override public void onCancel ()
                    {
                        if (loginListener != null) {
                            loginListener.onCancel();
                        }
                    }

                    @Override public void onSuccess ()
                    {
                        if (loginListener != null) {
                            loginListener.onSuccess();
                        }
                    }
                };

        @Override public void startCheck ()
        {
            LoginSecurityManager.startAuth();
        }

        @Override public void stopCheck ()
        {
            LoginSecurityManager.stopAuth();
        }

        @Override public boolean isChecking ()
        {
            return CertificateSecurityManager.caActive
                    || LoginSecurityManager.isAuthOn();
        }

        @Override public void cancel ()
        {
            LoginSecurityManager.cancelAuth();
        }

        @Override public void showCaCheck (FragmentActivity fragmentActivity)
        {
            CertificateSecurityManager.showCaCheck(fragmentActivity);
        }

        @Override public void setAuthVisible (boolean visible)
        {
            LoginSecurityManager.setAuthVisible(visible);
        }

        // Each check is set up only when ACCInfo enables it: biometric for the CA check, finger
        // touch for the fingerprint check.
        @Override public void initAuth (Context context)
        {
            if (ACCInfo.getInstance().isBiometric()) {
                CertificateSecurityManager.initCa(context);
            }

            if (ACCInfo.getInstance().getFingerTouch()) {
                LoginSecurityManager.initFingerprint(context);
            }
        }

        @Override public boolean isAuthEnabled ()
        {
            return LoginSecurityManager.authEnabled;
        }

        @Override public boolean isAuthPending ()
        {
            return LoginSecurityManager.isAuthPending();
        }

        @Override public void setAuthEnabled (boolean enabled)
        {
            LoginSecurityManager.authEnabled = enabled;
        }

        @Override public void setAuthDialog (Dialog dialog)
        {
            LoginSecurityManager.setAuthDialog(dialog);
        }

        // Signs only while the CA check is active, and returns whether it did.
        @Override public boolean signCa (String tpid, String certStr)
        {
            if (CertificateSecurityManager.caActive) {
                CertificateSecurityManager.signCa(tpid, certStr);
                return true;
            }

            return false;
        }

        // The same securityCallback goes to both managers, so an error, cancel or success from
        // either reaches the listener set last.
        @Override public void setLoginListener (LoginStateListener listener)
        {
            loginListener = listener;
            LoginSecurityManager.registerAuthCallback(securityCallback);
            CertificateSecurityManager.registerCaCallback(securityCallback);
        }

        @Override @RequiresApi(api = Build.VERSION_CODES.M) public void startFingerprint ()
        {
            LoginSecurityManager.startFingerprint();
        }

        @Override public void authenticate (FingerprintManager.CryptoObject cryptoObject)
        {
            LoginSecurityManager.authenticate(cryptoObject);
        }

        @Override public boolean isAuthAvailable ()
        {
            return CertificateSecurityManager.caActive
                    || LoginSecurityManager.authActive;
        }
    };

    /**
     * Field initialisers run before the constructor body, so loginHelper, handler and the
     * callbacks already exist when the constructor attaches the activity and registers listeners.
     */
    public ITPLoginHelper loginHelper = new TPLoginHelper(this);

    /** The same identity check, under the names the login pages and the host read. */
    public LoginResultHolder fingerprintHelper = loginDialogCallback;
    public LoginResultHolder resultHolder = loginDialogCallback;
}
