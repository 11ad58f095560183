package com.drateto.securities.accounts;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;

import java.util.Map;

/**
 * Sends one account menu command and reports the command to open (see AccountsController for
 * the command forms).
 */
public class AccountQuery {

    /** Told how a command went. */
    public interface Callback {
        /** The server answered with a forward: newCommand replaces originCommand. */
        void onCommandReplaced2(String originCommand, String newCommand);

        /** The command to open now, and its code. */
        void onSendCommand(String command, String commandCode);

        void onError(String message);
    }

    private final ITPLoginHelper helper;
    private final AccountsObject accounts;
    private final AccountVariable variable;
    private Callback callback;

    public AccountQuery(ITPLoginHelper helper, AccountsObject accounts, AccountVariable variable) {
        this.helper = helper;
        this.accounts = accounts;
        this.variable = variable == null ? new AccountVariable() : variable;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public String buildCommand(String command, Map<String, String> params) {
        return AccountsController.fill(command, params, variable);
    }

    /** A page source is opened as it is. */
    public void sendSource(String code, String command, Map<String, String> params) {
        if (callback != null) {
            callback.onSendCommand(command, code);
        }
    }

    /** Sends a TP command; the answer's forward, or the answer's page, is reported. */
    public void send(final String command, boolean showProgress) {
        helper.publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                handle(command, data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        }, command);
    }

    private void handle(String command, TPTelegramData data) {
        if (callback == null) {
            return;
        }
        if (data == null || !data.isSuccess()) {
            callback.onError(data == null ? "" : data.message);
            return;
        }
        AccountsObject answer = data.tp instanceof AccountsObject ? (AccountsObject) data.tp : null;
        String next = answer == null ? null : answer.getCommand();
        if (next != null && next.startsWith("@")) {
            String forward = answer.getForwardMap().get(next);
            if (forward == null && accounts != null) {
                forward = accounts.getCommandMap().get(next);
            }
            if (forward != null) {
                callback.onCommandReplaced2(command, forward);
                if (AccountsController.isSource(forward)) {
                    callback.onSendCommand(forward, next);
                } else {
                    send(buildCommand(forward, null), false);
                }
                return;
            }
        }
        callback.onSendCommand(answer != null && answer.getData() != null ? answer.getData() : command, data.funcID);
    }
}
