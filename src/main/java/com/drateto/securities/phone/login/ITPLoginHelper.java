package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

import ca.CaSignRequest;
import ca.CertificateHelper;

/**
 * What the login (TPLogin) asks of the app that hosts it: its screen and dialogs, settings, the
 * server connection and the telegrams it sends, the certificate step, and the outcome of the login.
 */
public interface ITPLoginHelper {
    Object getHelperData();
    void reconnectIpServers();
    void closeLoginView(LoginView view, String name);
    void handleUiMessage(Message msg);
    boolean sendSecuritiesLoginTelegram();
    void onLoginAccountChanged(String account);
    String getLoginId();
    void onLoginStatusMessage(String message);
    void setHelperData(Object data);
    void checkUserGroups();
    void sendSysLoginCommand(TelegramLoginCallback callback, int pluginMode, String functionId, String commandId, String mode);
    boolean needCaSign(UserInfo user, CaSignRequest request, ICACallBack.CAType caType, String serverBackString, int reqType);
    long getServerTime();

    /** When the last login succeeded (server clock, ms), 0 before any. */
    long getLoginTime();
    void showDismissDialog(String message, DialogInterface.OnDismissListener listener);
    void onStockListChanged(String[] stocks);
    void onOrderModeChanged(boolean speed);
    void onConfirmChanged(boolean confirmEnabled);
    boolean isTelegramHandled(TPTelegramData telegramData);
    void onLoginReset();
    void onFirstLaunch(boolean restore);
    void startCertificateLogin(String id, String pw, String pin2, String tpid);
    boolean dispatchOrderStatus(ICAOrder.Status status, Object serverBack);
    void publishTPCommand(TelegramLoginCallback callback, String command);
    CertificateHelper getCertificateHelper();
    void onAccountList(String[] accounts);
    boolean isFlowActive();
    boolean showSecuritiesLoginView(int type, ITPNotification notification, LoginResultHolder loginHolder);
    void handleUrlCallApp();
    void updateSetting(String key, String value);
    boolean handleLoginMessage(Message msg, Object obj);
    void notifyLoginStart(UserInfo user);
    boolean handleLoginRequest(Context context, LoginPrompt prompt);
    boolean isLoginPending();
    void onLoginCleanup();
    void openAccountEditor(String type, LoginView loginView, String[] args);
    /** The account page at the URL the trading server's answer gives, in the trade web page. */
    void openAccountsPage(Activity activity, String url);
    void onLoginFinishedUi();
    void setTrail(boolean enabled);
    void addProxyConfig(String key, String value);
    void onLoginCancel();
    void onCaResult(String pin1, String otp, String pin2);
    int getTextSize(String key);
    void startLoginSession(String clientIp, TPLogin.GetServerBackCallback callback);
    void exitApp();
    ICAOrder.CaOrderHandler getOrderAcceptor();
    void registerServerCallback(TPLogin.LoginMessageListener listener);
    void finishActivity(Context context);
    void setLoginId(String loginId);
    void refresh();
    void showLoginError(String cause, String message);
    int getIconSize(String key);
    void clearCache();
    void setFingerprintEnabled(boolean enabled);
    Dialog getProgressDialog();
    Object getConfigObject(String key);
    void saveSettingValue(String value);
    void showErrorMessage(String message);
    String getGroupCode();
    Activity getActivity();
    void onSessionStart();
    void showBridgeMessage(String message);
    void showFlowStep();
    void startLoading(String message);
    ICAOrder.CaOrderListener getOrderResultHandler();
    boolean isDebugBuild();
    TPLoginAction getLoginAction();
    boolean isSkipLogin();
    boolean hasConfigKey(String key);
    void notifyLoginStatus(int type, TPLoginAction.Status status, Object data);
    void onLoginMessage(String message);
    void resetLogin();
    void onLoginTimeout(String message);
    LoginController createLoginController(TPLoginInfo loginInfo, UserInfo userInfo, LoginResultHolder loginHolder);
    void startFlowLogin(String mode);
    int getLoginRetry(int state);
    TPLoginDialog createLoginDialog(LoginView loginView, ITPNotification notification, LoginResultHolder loginHolder);
    boolean isLoginEnabled();

    /** Downloads the user's certificate (the certificate request of the trade session). */
    void downloadCertificate(String userId, String password, String productId);

    /** Sends a TP command (publishTPCommand); the answer or the error goes to the listener. */
    default void send(final TelegramListener listener, String command) {
        publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                listener.onTelegram(data);
            }

            @Override
            public void onError(String code, String message) {
                listener.onError(code, message);
            }
        }, command);
    }

    /** Sends a TP command of a page (publishTPCommand); the answer or the error goes to the callback. */
    default void sendTelegram(final TelegramCallback callback, String command) {
        publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                callback.onResponse(data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onTimeout(code, message);
            }
        }, command);
    }

    /** showProgress under the name the menu pages use. */
    default void showLoading(String text) {
        showProgress(text);
    }

    /** dismissProgress under the name the menu pages use. */
    default void dismissLoading() {
        dismissProgress();
    }

    /** Shows the login's progress with a text (startLoading). */
    default void showProgress(String text) {
        startLoading(text);
    }

    /** Closes the login's progress dialog, and the host's progress that showProgress shows (clearCache). */
    default void dismissProgress() {
        clearCache();
        Dialog dialog = getProgressDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Whether the user may cancel the login's progress dialog. */
    default void setCancelable(boolean cancelable) {
        Dialog dialog = getProgressDialog();
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    default boolean isProgressShowing() {
        Dialog dialog = getProgressDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Shows a message of the login (showErrorMessage). */
    default void showMessage(String message) {
        showErrorMessage(message);
    }

    /**
     * The dialog a login page shows when LOGIN_CANCEL_ACTIONVIEW_URL names "CustomViewDialog"
     * instead of an address: the setting's further entries, as its text.
     */
    default Dialog buildCustomDialog() {
        String[] entries = (String[]) getConfigObject("LOGIN_CANCEL_ACTIONVIEW_URL");
        StringBuilder text = new StringBuilder();
        for (int i = 1; entries != null && i < entries.length; i++) {
            text.append(i > 1 ? "\n" : "").append(entries[i].trim());
        }
        return new android.app.AlertDialog.Builder(getActivity()).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /** Cancels the running login (onLoginCancel). */
    default void cancelLoginFlow() {
        onLoginCancel();
    }
}
