package com.drateto.securities.phone.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.drateto.securities.object.LoginResultHolder;

/**
 * The login to the trade server (TP). A login is built with the host's helper, the device facts
 * and the identity check, and started: it waits for the trade server "p" through the helper, then
 * has the helper show the login view, whose outcome it hears as a notification. The status code
 * is kept in the app's preferences across a restart (saveLoginState, restore).
 */
public class TPLogin {
    private static final String STATE_PREFS = "TPLogin";
    private static final String STATUS_CODE = "statusCode";

    /** Status codes: no login yet, waiting for the server, login view shown, logged in, failed. */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_PROMPT = 2;
    public static final int STATUS_LOGGED_IN = 3;
    public static final int STATUS_FAILED = 4;

    private static int statusCode;

    /** Told of the login's messages (msg.what 3 or 4 once the trade server is connected). */
    public interface LoginMessageListener {
        void onMessage(Message msg);
    }

    /** Hears the server-list answer a login session fetched. */
    public interface GetServerBackCallback {
        void onServerBack(int peterCode, GetServerBackData data);
    }

    /** The server-list answer: result code, data, message and flag. */
    public static class GetServerBackData {
        public String serverCode;
        public String serverData;
        public String serverMessage;
        public String serverFlag;
    }

    private final ITPLoginHelper helper;
    private final TPLoginInfo loginInfo;
    private final LoginResultHolder resultHolder;
    private int loginMode;

    public TPLogin(ITPLoginHelper helper, TPLoginInfo loginInfo, LoginResultHolder resultHolder) {
        this.helper = helper;
        this.loginInfo = loginInfo;
        this.resultHolder = resultHolder;
    }

    /** 0 is the normal login, 8 the login of a certificate apply. */
    public void setLoginMode(int mode) {
        loginMode = mode;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public TPLoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Starts the login: once the trade server is connected, the helper shows its login view, and
     * the view's notification ends the login (code 5 is success, any other code a failure).
     */
    public void start(int type) {
        if (helper == null) {
            return;
        }
        statusCode = STATUS_CONNECTING;
        helper.registerServerCallback(new LoginMessageListener() {
            @Override
            public void onMessage(Message msg) {
                statusCode = STATUS_PROMPT;
                TPLoginDialog dialog = helper.createLoginDialog(null, new ITPNotification() {
                    @Override
                    public void onNotify(Message message) {
                        statusCode = message.what == 5 ? STATUS_LOGGED_IN : STATUS_FAILED;
                    }
                }, resultHolder);
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    public static void saveLoginState(Context context, ITPLoginHelper helper) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(STATUS_CODE, statusCode).apply();
    }

    public static void restore(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences state = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        statusCode = state.getInt(STATUS_CODE, statusCode);
    }

    public static int getStatusCode() {
        return statusCode;
    }
}
