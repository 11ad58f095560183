package com.drateto.securities.phone.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.LoginResultHolder;

/**
 * The login to the trade server (TP). A login is built with the host's helper, the device facts
 * and the identity check, and started: it waits for the trade server "p" through the helper, then
 * has the helper show the login view (the host's own login page, showSecuritiesLoginView, which
 * keeps this login as the one the page runs; else the login dialog), whose outcome it hears as a
 * notification. A login page runs
 * it with execute (code 0: send the login): the page's own request goes out when the helper says
 * the page takes the login (sendSecuritiesLoginTelegram), else the login dialog is shown. It is
 * kept in a page's saved state with its mode; the page wires the helper, device facts, activity
 * and ACCInfo in again. The status code is kept in the app's preferences across a restart
 * (saveLoginState, restore).
 */
public class TPLogin implements Parcelable, ITPNotification {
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

    public ITPLoginHelper itlHelper;
    public TPLoginInfo tpLogininfo;
    public Activity activity;
    public ACCInfo accInfo;
    private LoginResultHolder resultHolder;
    private int loginMode;

    public TPLogin(ITPLoginHelper helper, TPLoginInfo loginInfo, LoginResultHolder resultHolder) {
        this.itlHelper = helper;
        this.tpLogininfo = loginInfo;
        this.resultHolder = resultHolder;
    }

    /**
     * Code 0 sends the login: through the page that takes it, else through the login dialog. Like
     * a handler's message it is handled on the main thread, whichever thread sends it (a page may
     * send it from a telegram's answer).
     */
    public void execute(Message message) {
        if (message == null || message.what != 0 || itlHelper == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!itlHelper.sendSecuritiesLoginTelegram()) {
                    showLoginDialog();
                }
            }
        });
    }

    private void showLoginDialog() {
        statusCode = STATUS_PROMPT;
        TPLoginDialog dialog = itlHelper.createLoginDialog(null, new ITPNotification() {
            @Override
            public void onNotify(Message message) {
                statusCode = message.what == LoginTask.LOGIN_OK ? STATUS_LOGGED_IN : STATUS_FAILED;
            }
        }, resultHolder);
        if (dialog != null) {
            dialog.show();
        }
    }

    /** The login view's outcome: code 5 (LoginTask.LOGIN_OK) is success, any other code a failure. */
    @Override
    public void onNotify(Message message) {
        statusCode = message.what == LoginTask.LOGIN_OK ? STATUS_LOGGED_IN : STATUS_FAILED;
    }

    /** 0 is the normal login, 8 the login of a certificate apply. */
    public void setLoginMode(int mode) {
        loginMode = mode;
    }

    /**
     * Starts the login: once the trade server is connected, the helper shows its login view, and
     * the view's notification ends the login (code 5 is success, any other code a failure).
     */
    public void start(int type) {
        if (itlHelper == null) {
            return;
        }
        statusCode = STATUS_CONNECTING;
        itlHelper.registerServerCallback(new LoginMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!itlHelper.showSecuritiesLoginView(loginMode, TPLogin.this, resultHolder)) {
                    showLoginDialog();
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

    // ---- Parcelable: the mode; the page wires the rest in again ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(loginMode);
    }

    public static final Creator<TPLogin> CREATOR = new Creator<TPLogin>() {
        @Override
        public TPLogin createFromParcel(Parcel in) {
            TPLogin login = new TPLogin(null, null, null);
            login.loginMode = in.readInt();
            return login;
        }

        @Override
        public TPLogin[] newArray(int size) {
            return new TPLogin[size];
        }
    };
}
