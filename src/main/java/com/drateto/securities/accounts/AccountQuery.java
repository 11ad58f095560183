package com.drateto.securities.accounts;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.phone.login.ITPLoginHelper;

import java.util.Map;

/**
 * Sends one account menu command and reports the command to open (see AccountsController for
 * the command forms). The commands run through AccountsController.
 */
public class AccountQuery extends AccountsController {

    /** Told how a command went. */
    public interface Callback {
        /** The server answered with a forward: newCommand replaces originCommand. */
        void onCommandReplaced2(String originCommand, String newCommand);

        /** The command to open now, and its code (sendSource's; an answer's page comes in both). */
        void onSendCommand(String command, String commandCode);

        void onError(String message);
    }

    private Callback callback;

    public AccountQuery(ITPLoginHelper helper, AccountsObject accounts, AccountVariable variable) {
        super(helper, accounts, variable);
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
        setListener(callback == null ? null : new Listener() {
            @Override
            public void onCommandReplaced(String command, String newCommand) {
                callback.onCommandReplaced2(command, newCommand);
            }

            @Override
            public void onCommandLoaded(String page, String samePage) {
                callback.onSendCommand(page, samePage);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public String buildCommand(String command, Map<String, String> params) {
        return buildTelegram(command, params);
    }

    /** A page source is opened as it is. */
    public void sendSource(String code, String command, Map<String, String> params) {
        if (callback != null) {
            callback.onSendCommand(command, code);
        }
    }

    /** Sends a TP command; the answer's forward, or the answer's page, is reported. */
    public void send(String command, boolean showProgress) {
        sendTelegram(command, showProgress);
    }
}
