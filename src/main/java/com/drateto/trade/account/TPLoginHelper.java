/*
 * Implements the login library's ITPLoginHelper callbacks for one TPLibAdapter, mostly by reading
 * or writing the adapter's package fields and forwarding to its methods. It opens host screens by
 * putting FunctionType and FunctionEvent into a Bundle passed to the adapter's
 * IFunction.onSaveArgs. It starts the login session and flow tasks with the adapter's flow
 * callbacks and sends login and TP commands, whose replies go to TelegramResultCallback and
 * PublishCallback. reconnectCount is shared with NetworkStatusListener. Many calls reach
 * adapter.activity or adapter.function directly, so an activity has to be attached before login
 * starts.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.account.bridge.EnabledCheck;
import app.account.bridge.LoginBridge;
import app.net.HttpDispatcher;
import app.net.NetworkManager;
import app.plugin.ServiceLocator;
import app.plugin.StorageWriter;
import app.request.RequestBuilder;

import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.LoginFlowTask;
import com.drateto.loginflow.LoginFlowUtils;
import com.drateto.loginflow.LoginSessionTask;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginPrompt;
import com.drateto.securities.phone.login.LoginView;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import config.BuildFlags;
import ca.CaSignRequest;
import ca.CertificateHelper;
import launcher.FunctionLauncher;
import storage.PreferenceStore;
import util.Logger;
import toast.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * TPLib 登入輔助類別
 */

class TPLoginHelper implements ITPLoginHelper
{

    /**
     * Consecutive failed connection reports for address p; NetworkStatusListener retries while it
     * is below 6 and resets it to 0 on success.
     */
    int reconnectCount;

    final TPLibAdapter adapter;

    TPLoginHelper (TPLibAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override public Object getHelperData ()
    {
        return adapter.helperData;
    }

    /**
     * Acts only for a user with overseas accounts and no connected three-character IP socket: it
     * connects the servers E and e, then connects each qualifying IP socket and sends it the
     * broker code and plugin host. ACCInfo's don't-connect list is set to null at the end of every
     * call, whichever branch ran.
     */
    @Override public void reconnectIpServers ()
    {
        NetworkManager networkManager = NetworkManager.getInstance();
        ArrayList<String> sockets = networkManager.getSocketNames();
        String[] presets = ServiceLocator.accountSettings.getDontConnectList();
        boolean connected = false;

        for (int i = 0; i < sockets.size(); i++) {
            String ipSocket = sockets.get(i);

            // String.matches must match the whole name, so only three-character names such as
            // "IPA" qualify; "IPAB" does not. connected is true when any qualifying socket is
            // connected.
            if (ipSocket.matches("^IP[A-Za-z0-9]") && networkManager.hasSocket(ipSocket)) {
                connected = true;
            }
        }

        if (adapter.accInfo.hasOverseasAccounts() && !connected) {
            networkManager.connectServer("E");
            networkManager.connectServer("e");

            if (presets == null) {
                for (int i = 0; i < sockets.size(); i++) {
                    String ipSocket = sockets.get(i);

                    if (ipSocket.matches("^IP[A-Za-z0-9]")) {
                        networkManager.connectServer(ipSocket);

                        String pluginHost = ServiceLocator.pluginApi.getPluginHost();
                        networkManager.sendToSocket(ServiceLocator.accountSettings.getBrokerCode(),
                                                    pluginHost,
                                                    ipSocket,
                                                    1);
                    }
                }
            }
            else {
                // With presets, a qualifying socket equal to any preset is skipped. Every other
                // qualifying socket is connected once.
                for (int j = 0; j < sockets.size(); j++) {
                    String ip = sockets.get(j);

                    if (!ip.matches("^IP[A-Za-z0-9]") || Arrays.asList(presets).contains(ip)) {
                        continue;
                    }

                    networkManager.connectServer(ip);

                    String pluginHost = ServiceLocator.pluginApi.getPluginHost();
                    networkManager.sendToSocket(ServiceLocator.accountSettings.getBrokerCode(),
                                                pluginHost,
                                                ip,
                                                1);
                }
            }
        }

        adapter.accInfo.setDontConnectList(null);
    }

    /**
     * Nothing happens for a null view or name. AccountEditor closes the view as an
     * AccountEditorFragment; any other name closes it as a LoginDialogView, so the view must be of
     * that type.
     */
    @Override public void closeLoginView (LoginView view, String name)
    {
        if (view == null || name == null) {
            return;
        }

        if (name.equals("AccountEditor")) {
            ((AccountEditorFragment) view).closeEditor();
        }
        else {
            ((LoginDialogView) view).closeDialog();
        }
    }

    /**
     * Code 0 shows the flow step given as an Integer in msg.obj; 1 to 3 are ignored; 4 starts
     * loading and 5 clears the cache; 6 notifies the dismiss callback, or failing that the
     * callback target, and drops the adapter's TPLogin. Other codes do nothing.
     */
    @Override public void handleUiMessage (Message msg)
    {
        Logger.log("ITPLoginHelper:doTPLoginUI --> " + msg.what);

        if (msg.what == 0) {
            FlowManager.getInstance().showStep((Integer) msg.obj);
        }
        else if (1 == msg.what
                || 2 == msg.what
                || 3 == msg.what)
        {
            // no action for these codes
        }
        else if (4 == msg.what) {
            // getInstance returns the existing singleton once one exists, so this reaches that
            // adapter's helper.
            TPLibAdapter.getInstance(adapter.activity).loginHelper.startLoading("");
        }
        else if (5 == msg.what) {
            TPLibAdapter.getInstance(adapter.activity).loginHelper.clearCache();
        }
        else if (6 == msg.what) {
            if (adapter.dismissCallback != null) {
                adapter.dismissCallback.onDismiss();
            }
            else if (adapter.callbackTarget != null) {
                adapter.callbackTarget.onComplete();
            }

            // With login cleared after dismissal, the next startLogin or showSecuritiesLoginView
            // sets a new one.
            adapter.login = null;
        }
    }

    /**
     * True only when the activity is a LoginBridge supporting CustomTpLogin and the current
     * fragment is an EnabledCheck whose enableCheck returns true.
     */
    @Override public boolean sendSecuritiesLoginTelegram ()
    {
        Logger.log("TPLibAdapter:ITPLoginHelper:sendSecuritiesLoginTelegram()");

        if ((adapter.activity instanceof LoginBridge)
                && ((LoginBridge) adapter.activity).isSupported("CustomTpLogin"))
        {
            Fragment fragment = adapter.function.getCurrentFragment();

            if (fragment instanceof EnabledCheck) {
                return ((EnabledCheck) fragment).enableCheck();
            }
        }

        return false;
    }

    @Override public void onLoginAccountChanged (String account)
    {

    }

    /**
     * The login id lives in AppSettings.quoteLayout; setLoginId writes the same field.
     */
    @Override public String getLoginId ()
    {
        return AppSettings.quoteLayout;
    }

    @Override public void onLoginStatusMessage (String message)
    {

    }

    @Override public void setHelperData (Object data)
    {
        adapter.helperData = data;
    }

    /**
     * Without a login callback, auto-login is turned on only when the user group has at least one
     * account, and a null or empty list turns it off. With a callback, it is told the login
     * finished and the flag is left alone.
     */
    @Override public void checkUserGroups ()
    {
        if (adapter.loginCallback == null) {
            if (UserGroup.getInstance().getAccountList() != null) {
                if (UserGroup.getInstance().getAccountList().size() != 0) {
                    AppSettings.isAutoLogin = true;
                }
                else {
                    AppSettings.isAutoLogin = false;
                }
            }
            else {
                AppSettings.isAutoLogin = false;
            }
        }
        else {
            adapter.loginCallback.onLoginFinished();
        }
    }

    /**
     * Only when the group code equals the one checked here and mode is non-null does it publish a
     * login query on channel S, with the login id, GSN, GSTKS, TPID and network type name; the
     * reply goes to TelegramResultCallback. pluginMode only reaches the log.
     */
    @Override public void sendSysLoginCommand (TelegramLoginCallback callback,
                                               int pluginMode,
                                               String functionId,
                                               String commandId,
                                               String mode)
    {
        Logger.log("ITPLoginHelper::sendSysLoginCommand(" + callback + ")");
        Logger.log("ITPLoginHelper::type=" + pluginMode);
        Logger.log("ITPLoginHelper::gsn=" + functionId);
        Logger.log("ITPLoginHelper::gstks=" + commandId);
        Logger.log("ITPLoginHelper::tpid=" + mode);

        if (AppSettings.groupCode.equals("CHT") && mode != null) {
            Bundle additional = new Bundle();
            Bundle options = new Bundle();

            options.putString("ID", AppSettings.quoteLayout);
            options.putString("GSN", functionId);
            options.putString("GSTKS", commandId);
            options.putString("TPID", mode);
            options.putString("NETWORK_TYPE_NAME",
                              LoginFlowUtils.getNetworkTypeName(adapter.activity, additional));

            PublishTelegram
                    .getInstance()
                    .queryStock("S",
                                RequestBuilder.getInstance().buildLoginParams(adapter.activity, options),
                                new TelegramResultCallback(this));
        }
    }

    @Override public boolean needCaSign (UserInfo user,
                                         CaSignRequest request,
                                         ICACallBack.CAType caType,
                                         String serverBackString,
                                         int reqType)
    {
        return false;
    }

    /**
     * Local clock plus NetworkManager's offset, so local 1000 with offset -200 gives 800.
     */
    @Override public long getServerTime ()
    {
        NetworkManager networkManager = NetworkManager.getInstance();
        Logger.log("getServerTime() == " + (System.currentTimeMillis() + networkManager.getTimeOffset()));
        return System.currentTimeMillis() + networkManager.getTimeOffset();
    }

    @Override public void showDismissDialog (String message, DialogInterface.OnDismissListener listener)
    {

    }

    @Override public void onStockListChanged (String[] stocks)
    {

    }

    @Override public void onOrderModeChanged (boolean speed)
    {

    }

    @Override public void onConfirmChanged (boolean confirmEnabled)
    {

    }

    /**
     * False when there is no login action; otherwise the action decides.
     */
    @Override public boolean isTelegramHandled (TPTelegramData telegramData)
    {
        return getLoginAction() != null && getLoginAction().handleTelegramResult(telegramData);
    }

    @Override public void onLoginReset ()
    {

    }

    @Override public void onFirstLaunch (boolean restore)
    {

    }

    @Override public void startCertificateLogin (String id,
                                                 String pw,
                                                 String pin2,
                                                 String tpid)
    {
        adapter.startCertificateLogin(id, pw, pin2, tpid);
    }

    @Override public boolean dispatchOrderStatus (ICAOrder.Status status, Object serverBack)
    {
        return getLoginAction() != null && getLoginAction().handleOrderStatus(status, serverBack);
    }

    /**
     * Refreshes the adapter's ACCInfo reference before reading the product id, then publishes the
     * command to address p with source TP_SERVER; PublishCallback delivers the reply to callback.
     */
    @Override public void publishTPCommand (TelegramLoginCallback callback, String command)
    {
        Logger.log("ITPLoginHelper::publishTPCommand(" + callback + "," + command + ")");
        adapter.accInfo = ACCInfo.getInstance();

        PublishTelegram
                .getInstance()
                .queryStockWithSource("p",
                                      "TP_SERVER",
                                      adapter.accInfo.getTPProdID(),
                                      command,
                                      new PublishCallback(this, callback));
    }

    @Override public CertificateHelper getCertificateHelper ()
    {
        return adapter.certificateHelper;
    }

    @Override public void onAccountList (String[] accounts)
    {

    }

    /**
     * The flow counts as active while FlowManager has step 5 active.
     */
    @Override public boolean isFlowActive ()
    {
        return FlowManager.getInstance().isStepActive(5);
    }

    /**
     * When the custom path applies, notification must be a TPLogin; it becomes the adapter's
     * login, and CustomLoginRunnable sends the bridge's bundle, or an empty one, to the host on
     * the UI thread. The return value tells the caller whether this path took over.
     */
    @Override public boolean showSecuritiesLoginView (int type,
                                                      ITPNotification notification,
                                                      LoginResultHolder loginHolder)
    {
        Logger.log("TPLibAdapter::showSecuritiesLoginView() == notification = " + notification);

        boolean supported = false;
        String commandName = null;

        if (adapter.activity instanceof LoginBridge) {
            // && binds tighter than ||, so this reads (logged in) or (supports CustomTpLogin); the
            // instanceof test is already known to hold here.
            supported = adapter.activity instanceof LoginBridge
                    && ((LoginBridge) adapter.activity).isLoggedIn()
                    || ((LoginBridge) adapter.activity)
                               .isSupported("CustomTpLogin");

            commandName = supported
                    ? "CustomTpLogin"
                    : null;
        }

        if (supported) {
            Bundle bundle = adapter.activity instanceof LoginBridge
                    ? ((LoginBridge) adapter.activity).buildBundle(commandName)
                    : new Bundle();

            if (bundle == null) {
                bundle = new Bundle();
            }

            adapter.login = (TPLogin) notification;
            adapter.activity.runOnUiThread(adapter.new CustomLoginRunnable(bundle));
        }

        return supported;
    }

    /**
     * Reads the URL-call-app code and parameter from ACCInfo and opens the matching host screen
     * through onSaveArgs.
     */
    @Override public void handleUrlCallApp ()
    {
        String command = ACCInfo.getInstance().getUrlCallAppCode();
        String url = ACCInfo.getInstance().getUrlCallAppParam();

        Logger.log("urlcallappPARAM == " + command);
        Logger.log("urlcallappPARAM == " + url);

        Bundle config = new Bundle();

        // An empty code or frobots does nothing. A code that matches no case, including an @ code
        // without a parameter, is removed from storage under that key when the activity is a
        // StorageWriter.
        if (!TextUtils.isEmpty(command) && !command.equals("frobots")) {
            if (command.startsWith("@") && !TextUtils.isEmpty(url)) {
                // The code is launched first, then the parameter URL with request code 100121 and
                // the code.
                FunctionLauncher
                                  .forFunction(adapter.function)
                                  .launch(command);

                FunctionLauncher
                                  .forFunction(adapter.function)
                                  .launchWithCode(url, 100121, command);
            }
            else if (command.equals("IndexQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "IndexQuoteFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("SlideTypeList")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "TypeQuoteFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("PortfolioQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "FinanceListManager");

                Bundle args = new Bundle();
                args.putBoolean("Custom", true);

                config.putBundle("Config", args);
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("FutureQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "FutureFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("OptionQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "OptionFrameList");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("HongKongQuotation")) {
                // A null or "0" market mode shows the HK_MARKET_DISABLE text, or the built-in
                // text, instead of opening the screen; the US case below works the same way with
                // marketOMode.
                String marketMode = AppSettings.marketHMode;

                if (marketMode == null || marketMode.equals("0")) {
                    DialogUtil
                            .createMessageDialog(adapter.activity,
                                                 ConfigLoader
                                                         .loadDefault(adapter.activity)
                                                         .getProperty("HK_MARKET_DISABLE",
                                                                      "很抱歉，港股報價暫不開放。"))
                            .show();
                }
                else {
                    config.putString("FunctionType",
                                     "EventManager");
                    config.putString("FunctionEvent",
                                     "TypeQuoteHK");
                    adapter.function.onSaveArgs(config);
                }
            }
            else if (command.equals("AmericanQuotation")) {
                String marketMode = AppSettings.marketOMode;

                if (marketMode == null || marketMode.equals("0")) {
                    DialogUtil
                            .createMessageDialog(adapter.activity,
                                                 ConfigLoader
                                                         .loadDefault(adapter.activity)
                                                         .getProperty("US_MARKET_DISABLE",
                                                                      "很抱歉，美股報價暫不開放。"))
                            .show();
                }
                else {
                    config.putString("FunctionType",
                                     "EventManager");
                    config.putString("FunctionEvent",
                                     "TypeQuoteUS");
                    adapter.function.onSaveArgs(config);
                }
            }
            else if (command.equals("EFutureQuotation")) {
                // 海期
                if (ServiceLocator.pluginApi.getMenuItems(3) != null) {
                    config.putString("FunctionType",
                                     "EventManager");
                    config.putString("FunctionEvent",
                                     "OverSeaMenu");
                    adapter.function.onSaveArgs(config);
                }
                else {
                    // Shown only when the plugin has no menu items for index 3: the
                    // OSF_FUNCTION_DISABLE text is a format string filled with the
                    // OVERSEAS_FUTURES name.
                    String message = String.format(ConfigLoader
                                                           .loadDefault(adapter.activity)
                                                           .getProperty("OSF_FUNCTION_DISABLE"),
                                                   ConfigLoader
                                                                    .loadDefault(adapter.activity)
                                                                    .getProperty("OVERSEAS_FUTURES", ""));
                    ToastUtil.show(adapter.activity, message);
                }
            }
            else if (command.equals("TradingFunction")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "Accounts");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("SmartTrade")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "MENU_ONLINE");
                config.putString("HeaderName", "雲端下單");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("TWSEAuction")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "WebAuction");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("StockSubscription")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "SubscriptionPrefecture");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("WarrantQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "StockOption");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("AfterHourInfomation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "AfterMarketInfoFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("FinancialNews")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "NewsFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("SmartQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "SmartChooseStock");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("WinnerQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "DecisionFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("FundQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "FundationInfoFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("ForeignQuotation")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "InternationalFrame");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("NotificationCenter")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "PersonalMessageList");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("AlertsCenter")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "AlertConditionSetting");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("ElectronicVoting")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "ElecVote");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("SystemSetting")) {
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "SystemSettingCustom");
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("SA")
                    || command.equals("FA")
                    || command.equals("GA"))
            {
                // SA, FA and GA all open Accounts, passing the code under DratetoActionCode.
                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "Accounts");

                Bundle args = new Bundle();
                args.putString("DratetoActionCode", command);

                config.putBundle("Config", args);
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("ussapplyform")) {
                // Only the wvprops query parameter of the URL is passed on, with Back set to true.
                Uri uri = Uri.parse(url);
                Bundle keys = new Bundle();
                keys.putString("wvprops", uri.getQueryParameter("wvprops"));
                keys.putBoolean("Back", true);

                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "SubBrokerageOrder");
                config.putBundle("Config", keys);
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("FBSMC")) {
                // Clears the stored hasMCData flag before the message centre web view opens.
                PreferenceStore store = new PreferenceStore(adapter.activity);
                store.init();
                store.putBoolean("hasMCData", false);

                config.putString("FunctionType",
                                 "EventManager");
                config.putString("FunctionEvent",
                                 "FBS_PostWebView");

                Bundle args = new Bundle();
                args.putString("FUTURE_NAME", "FBSMC");
                args.putString("TXID", "FBSMC");
                args.putString("PLATFORM", "A");
                args.putString("TITLE", "訊息中心");

                config.putBundle("Config", args);
                adapter.function.onSaveArgs(config);
            }
            else if (command.equals("SingleStockQuote")) {
                // Splits the whole parameter on =, and the stock code is the third piece, so
                // a=b=2330 gives code 2330; fewer than three pieces or an empty third piece shows
                // the CALLAPP_NOID message.
                String[] keys = url.split("=");

                if (keys.length > 2 && !TextUtils.isEmpty(keys[2])) {
                    STKItem stkItem = new STKItem();
                    stkItem.code = keys[2];

                    ArrayList<STKItem> itemArrayList = new ArrayList<STKItem>();
                    itemArrayList.add(stkItem);

                    config.putString("FunctionType",
                                     "EventManager");
                    config.putString("FunctionEvent",
                                     "StockDetail");

                    Bundle args = new Bundle();
                    args.putParcelableArrayList("ItemSet", itemArrayList);
                    args.putInt("ItemPosition", 0);

                    config.putBundle("Config", args);
                    adapter.function.onSaveArgs(config);
                }
                else {
                    DialogUtil
                            .createMessageDialog(adapter.activity,
                                                 ConfigLoader
                                                         .loadDefault(adapter.activity)
                                                         .getProperty("CALLAPP_NOID",
                                                                      "未提供商品或商品不存在，無法進入走勢圖功能"))
                            .show();
                }
            }
            else if (adapter.activity instanceof StorageWriter) {
                ((StorageWriter) adapter.activity)
                        .removeKey(command);
            }
        }
    }

    @Override public void updateSetting (String key, String value)
    {
        adapter.setConfigValue(key, value);
    }

    @Override public boolean handleLoginMessage (Message msg, Object obj)
    {
        return adapter.handleLoginMessage(msg, obj);
    }

    @Override public void notifyLoginStart (UserInfo user)
    {
        if (getLoginAction() != null) {
            getLoginAction().onLoginStart(user);
        }
    }

    @Override public boolean handleLoginRequest (@NonNull final Context context,
                                                 LoginPrompt prompt)
    {
        return adapter.handleLoginRequest(context, prompt);
    }

    @Override public boolean isLoginPending ()
    {
        return false;
    }

    @Override public void onLoginCleanup ()
    {

    }

    /**
     * Only the types AccountEditor and EDIT_ACCOUNT open the editor, always with Back false.
     */
    @Override public void openAccountEditor (String type,
                                             LoginView loginView,
                                             String[] args)
    {
        if (TextUtils.equals(type, "AccountEditor")
                || TextUtils.equals(type, "EDIT_ACCOUNT"))
        {
            new Bundle();
            Bundle params = new Bundle();
            Bundle config = new Bundle();

            params.putString("FunctionType",
                             "EventManager");
            params.putString("FunctionEvent",
                             "AccountEditor");

            config.putBoolean("Back", false);

            params.putBundle("Config", config);
            adapter.function.onSaveArgs(params);
        }
    }

    /**
     * The URL travels under the key webviewrul, spelled as it stands.
     */
    @Override public void openAccountsPage (Activity activity,
                                            String url)
    {
        Bundle params = new Bundle();
        Bundle config = new Bundle();

        params.putString("FunctionType",
                         "EventManager");
        params.putString("FunctionEvent",
                         "ShowTradeWebUrl");
        config.putString("webviewrul",
                         url);
        params.putBundle("Config",
                         config);
        adapter.function.onSaveArgs(params);
    }

    @Override public void onLoginFinishedUi ()
    {

    }

    @Override public void setTrail (boolean enabled)
    {
        ACCInfo.getInstance().isTrail = enabled;
    }

    @Override public void addProxyConfig (String key, String value)
    {
        NetworkManager.getInstance().addProxy(key, value);
    }

    @Override public void onLoginCancel ()
    {

    }

    @Override public void onCaResult (String pin1, String otp, String pin2)
    {
        adapter.onCaResult(pin1, otp, pin2);
    }

    /**
     * Returns pixel sizes from DisplayUtil.dpToPx for 18, 22, 12 and 16 dp for the four keys; any
     * other key gets 100 as is.
     */
    @Override public int getTextSize (String key)
    {
        if (key.equals("TEXT_SIZE")) {
            return DisplayUtil.dpToPx(adapter.activity, 18);
        }
        else if (key.equals("TABLE_TEXT_SIZE")) {
            return DisplayUtil.dpToPx(adapter.activity, 22);
        }
        else if (key.equals("ICON_TEXT_SIZE")) {
            return DisplayUtil.dpToPx(adapter.activity, 12);
        }
        else if (key.equals("TEXT_SIZE_SMALL")) {
            return DisplayUtil.dpToPx(adapter.activity, 16);
        }

        return 100;
    }

    /**
     * The flow callback is registered with FlowManager before the session task is dispatched, so
     * requests made during the session reach the adapter; server-back data reaches callback
     * through ServerBackCallback.
     */
    @Override public void startLoginSession (String clientIp,
                                             TPLogin.GetServerBackCallback callback)
    {
        FlowManager.getInstance().registerListener(adapter.flowCallback);

        LoginSessionTask task = new LoginSessionTask(getActivity(),
                                                     clientIp,
                                                     new LoginSessionCallback(this));

        task.setServerBackListener(new ServerBackCallback(this, callback));
        HttpDispatcher.dispatch(task);
    }

    @Override public void exitApp ()
    {
        adapter.exitApp();
    }

    @Override public ICAOrder.CaOrderHandler getOrderAcceptor ()
    {
        return adapter.getOrderAcceptor();
    }

    /**
     * Adds a TLHelper listener for this login, then connects sockets. A name equal to p never
     * matches the IP or TLSIP patterns, so only a socket named exactly p is connected.
     */
    @Override public void registerServerCallback (TPLogin.LoginMessageListener listener)
    {
        NetworkManager networkManager = NetworkManager.getInstance();
        ArrayList<String> sockets = networkManager.getSocketNames();

        networkManager.addListener("TLHelper", new NetworkStatusListener(this, listener));

        for (String socket : sockets) {
            if (!socket.matches("^IP[A-Za-z0-9]")
                    && !socket.matches("^TLSIP[A-Za-z0-9]")
                    && socket.equals("p"))
            {
                networkManager.connectServer(socket);
            }
        }
    }

    /**
     * Sends the accounts string to the named socket under the current product id; saveSettingValue
     * sends null for it.
     */
    public void saveSetting (String socket, String accounts)
    {
        NetworkManager.getInstance().sendToSocket(adapter.accInfo.getTPProdID(),
                                                  accounts,
                                                  socket,
                                                  1);
    }

    @Override public void finishActivity (Context context)
    {
        adapter.function.finishActivity();
    }

    /**
     * Server time of the last setLoginId call; 0 until the first one.
     */
    private long loginTime;

    /** A login has succeeded: its id is set (LoginTask), and its time kept. */
    @Override public void setLoginId (String loginId)
    {
        AppSettings.quoteLayout = loginId;
        loginTime = getServerTime();
    }

    @Override public long getLoginTime ()
    {
        return loginTime;
    }

    /**
     * The activity must be a LoginBridge; the cast throws otherwise, and the same holds for
     * showBridgeMessage.
     */
    @Override public void refresh ()
    {
        ((LoginBridge) adapter.getActivity()).refresh();
    }

    /**
     * Posted to the UI thread; a cause of DIALOG_EXIT gets an exit dialog, any other cause a plain
     * message.
     */
    @Override public void showLoginError (String cause, String message)
    {
        adapter.activity.runOnUiThread(new ShowDialogTask(this, cause, message));
    }

    /**
     * 58 dp for the bottom icon width and 78 dp for the top, in pixels; other keys get 100 as is.
     */
    @Override public int getIconSize (String key)
    {
        if (key.equals("BUTTOM_ICON_WIDTH")) {
            return DisplayUtil.dpToPx(adapter.activity, 58);
        }
        else if (key.equals("TOP_ICON_WIDTH")) {
            return DisplayUtil.dpToPx(adapter.activity, 78);
        }

        return 100;
    }

    @Override public void clearCache ()
    {
        if (adapter.function != null) {
            adapter.function.clearCache();
        }
    }

    /**
     * Passes the adapter's certificate helper as it stands, which is still null if no IFunction
     * activity was attached and getCertificateHelper was never called.
     */
    @Override public void setFingerprintEnabled (boolean enabled)
    {
        AccountUtils.setFingerprintEnabled(adapter.activity, adapter.certificateHelper, enabled);
    }

    /**
     * Null unless a LoginBridge activity supplies one.
     */
    @Override public Dialog getProgressDialog ()
    {
        return adapter.activity instanceof LoginBridge
                ? ((LoginBridge) adapter.activity).getProgressDialog()
                : null;
    }

    @Override public Object getConfigObject (String key)
    {
        return adapter.getConfigObject(key);
    }

    @Override public void saveSettingValue (String value)
    {
        saveSetting(value, null);
    }

    @Override public void showErrorMessage (String message)
    {
        adapter.showMessage(message);
    }

    @Override public String getGroupCode ()
    {
        return AppSettings.groupCode;
    }

    @Override public Activity getActivity ()
    {
        return adapter.activity;
    }

    @Override public void onSessionStart ()
    {

    }

    @Override public void showBridgeMessage (String message)
    {
        ((LoginBridge) adapter.getActivity()).showMessage(message);
    }

    @Override public void showFlowStep ()
    {
        FlowManager.getInstance().showStep(6);
    }

    /**
     * Starts the host's loading indicator when an IFunction is attached; the message text does not
     * reach it.
     */
    @Override public void startLoading (String message)
    {
        if (adapter.function != null) {
            adapter.function.startLoading();
        }
    }

    @Override public ICAOrder.CaOrderListener getOrderResultHandler ()
    {
        return adapter.getOrderResultHandler();
    }

    @Override public boolean isDebugBuild ()
    {
        return BuildFlags.isDebugBuild();
    }

    @Override public TPLoginAction getLoginAction ()
    {
        return adapter.getLoginAction();
    }

    @Override public boolean isSkipLogin ()
    {
        return false;
    }

    @Override public boolean hasConfigKey (String key)
    {
        return adapter.hasConfigKey(key);
    }

    /**
     * Only loginCallbackFinish goes to onLoginEvent; every other status, loginCallback included,
     * goes to notifyStatus. Nothing happens without a login action.
     */
    @Override public void notifyLoginStatus (int type,
                                             TPLoginAction.Status status,
                                             Object data)
    {
        if (getLoginAction() != null) {
            TPLoginAction action = getLoginAction();

            switch (status) {
                case loginCallback:
                    action.notifyStatus(type, status, data);
                    break;

                case loginCallbackFinish:
                    action.onLoginEvent(type, data);
                    break;

                default:
                    action.notifyStatus(type, status, data);
                    break;
            }
        }
    }

    @Override public void onLoginMessage (String message)
    {

    }

    /**
     * Only multi-securities users get loggedIn cleared and their TP sockets removed, so a later
     * port-0 report handled by a NetworkStatusListener sends the login message again.
     */
    @Override public void resetLogin ()
    {
        if (ACCInfo.getInstance().isMultiSecurities()) {
            adapter.loggedIn = false;
            NetworkManager.getInstance().removeTpSockets();
        }
    }

    @Override public void onLoginTimeout (String message)
    {

    }

    @Override public LoginController createLoginController (TPLoginInfo loginInfo,
                                                            UserInfo userInfo,
                                                            LoginResultHolder loginHolder)
    {
        return adapter.createLoginController(this, loginInfo, userInfo, loginHolder);
    }

    /**
     * The flow callback is registered first; the LoginFlowTask's messages then pass through
     * loginFlowListener into handleUiMessage.
     */
    @Override public void startFlowLogin (String mode)
    {
        FlowManager.getInstance().registerListener(adapter.flowCallback);

        LoginFlowTask task = new LoginFlowTask(getActivity(),
                                               adapter.loginFlowListener,
                                               AppSettings.channelId,
                                               mode);

        task.start();
    }

    @Override public int getLoginRetry (int state)
    {
        return 0;
    }

    /**
     * Builds the login info like TPLibAdapter.startLogin, but takes the time margin from
     * AppSettings.lastSyncTime rather than the network offset. Auth is set up on the holder before
     * the dialog exists; a LoginBridge activity may supply the dialog, otherwise a plain
     * TPLoginDialog is made.
     */
    @Override public TPLoginDialog createLoginDialog (LoginView loginView,
                                                      ITPNotification notification,
                                                      LoginResultHolder loginHolder)
    {
        TPLoginInfo loginInfo = new TPLoginInfo();

        loginInfo.SN = "G:" + ACCInfo.getInstance().getTPProdID() + AppSettings.getDeviceUuid();
        loginInfo.TimeMargin = AppSettings.lastSyncTime;
        loginInfo.PhoneModel = AppConfig.phoneModel;
        loginInfo.PhoneIMEI = AppConfig.phoneImei;

        if (loginHolder != null) {
            loginHolder.initAuth(adapter.getActivity());
        }

        TPLoginDialog loginDialog = null;

        if (adapter.activity instanceof LoginBridge) {
            loginDialog = ((LoginBridge) adapter.activity)
                    .createLoginDialog(this,
                                       loginView,
                                       notification,
                                       loginInfo,
                                       loginHolder);
        }

        return loginDialog != null
                ? loginDialog
                : new TPLoginDialog(this, loginView, notification, loginInfo, loginHolder);
    }

    @Override public boolean isLoginEnabled ()
    {
        return true;
    }

    @Override public void downloadCertificate (String userId, String password, String productId)
    {
        // Uses the given credentials directly, whereas the adapter's onCaResult reads them from
        // the current user.
        adapter.getTradeManager().startCaRequest(userId, password, productId);
    }
}
