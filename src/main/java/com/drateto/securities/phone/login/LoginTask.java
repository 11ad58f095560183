package com.drateto.securities.phone.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

import support.CertificateChecker;

/**
 * Sends a login request (built by the login page, FUN=LOGIN ...) to the trading server through the
 * helper's TP command, and takes the answer: on success the users and accounts it lists go into
 * UserGroup, the entered user becomes the current one, the ID is kept in the login history when
 * asked, and the notification hears code 5; a refused login is told as code 0 with the server's
 * message (its MSG, else its ERR). A successful login ends with the helper's UI code 6.
 */
public class LoginTask extends LoginController {
    /** The notification code of a successful login. */
    public static final int LOGIN_OK = 5;
    /** The notification code of a refused login (msg.obj: the server's message). */
    public static final int LOGIN_REFUSED = 0;

    private final LoginParameter parameter;

    public LoginTask(ITPLoginHelper helper, LoginParameter parameter, TPLoginInfo loginInfo,
                     LoginResultHolder resultHolder) {
        super(helper, loginInfo, null, resultHolder);
        this.parameter = parameter;
    }

    public LoginTask(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo userInfo,
                     LoginResultHolder resultHolder) {
        super(helper, loginInfo, userInfo, resultHolder);
        this.parameter = new LoginParameter();
    }

    @Override
    public View getView() {
        return null;
    }

    private void notifyResult(int what, String text) {
        if (parameter.notification != null) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = text;
            parameter.notification.onNotify(message);
        }
    }

    public void start(String loginParams) {
        helper.publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                onAnswer(data);
            }

            @Override
            public void onError(String code, String message) {
                notifyResult(LOGIN_REFUSED, message);
            }
        }, loginParams);
    }

    /** The server's message of an answer: its MSG, else its ERR. */
    public static String messageOf(TPTelegramData data) {
        if (data == null) {
            return "";
        }
        if ((data.message == null || data.message.isEmpty()) && data.tp instanceof AccountsObject
                && ((AccountsObject) data.tp).getErrorMessage() != null) {
            return ((AccountsObject) data.tp).getErrorMessage();
        }
        return data.message;
    }

    void onAnswer(TPTelegramData data) {
        if (data == null || !data.isSuccess() || !(data.tp instanceof AccountsObject)) {
            notifyResult(LOGIN_REFUSED, messageOf(data));
            return;
        }
        UserGroup group = UserGroup.getInstance();
        group.updateAccounts((AccountsObject) data.tp);
        UserInfo user = group.findUser(parameter.uid);
        Activity activity = helper.getActivity();
        if (user != null) {
            user.setPassword(parameter.password);
            // the user's certificate on this device (a certificate apply installs it): the order pages sign with it
            user.getCaInfo().enabled = activity != null && CertificateChecker.isInstalled(activity, ACCInfo.getInstance().getTPProdID(), user.getUserId());
            group.setGroupIndex(group.getUsers().indexOf(user));
        }
        // a password the server finds expired: the reminder of the first main page (MyDrateto) asks for a change
        String alert = ((AccountsObject) data.tp).getMap().get("CHANGE_PWD_ALERT");
        ACCInfo.getInstance().setChangePassWordState(alert == null ? "N" : "Y");
        if (alert != null && activity != null) {
            new storage.PreferenceStore(activity).putString("CHANGE_PWD_ALERT", alert);
        }
        if (parameter.keepAccount && activity != null && parameter.uid != null) {
            TPLoginDialog.saveLoginHistory(activity, ACCInfo.getInstance().getTPProdID(), parameter.uid);
        }
        helper.setLoginId(parameter.uid);
        // the id typed at the login (the user's rules agreements are kept under it: RuleConfirmFragment)
        ACCInfo.getInstance().setInputUserID(parameter.uid);
        notifyResult(LOGIN_OK, data.message);
        // the login has ended: the helper's UI code 6, on the main thread, hands over to the page
        // that waits for it (its dismiss callback)
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Message end = Message.obtain();
                end.what = 6;
                helper.handleUiMessage(end);
            }
        });
    }
}
