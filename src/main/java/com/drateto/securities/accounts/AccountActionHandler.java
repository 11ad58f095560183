package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.variable.object.IFunction;

import java.util.Map;

/**
 * Runs the actions of an account page: the detail of a page source ("[..]command" or
 * "{..}command": the command after the bracket is sent) and the page of a TP command, shown with its
 * answer on the account detail page (AccountsDetail), reporting the answer's message and data to the
 * ActionListener.
 */
public class AccountActionHandler {

    /** Told what an action brought. */
    public interface ActionListener {
        /** A page is ready: its command and the answer's data. */
        void onReady(String command, String data);

        /** The server's message to show. */
        void onMessage(String message);

        /** The detail of a page source: its code and the answer's data. */
        void onDetail(String code, String data);
    }

    /** Told when a dialog of the page is dismissed, and whether it was confirmed. */
    public interface DismissListener {
        void onDismiss(DialogInterface dialog, boolean confirmed);
    }

    private final ITPLoginHelper helper;
    private final AccountsObject accounts;
    private final AccountVariable variable;
    private ActionListener actionListener;
    private DismissListener dismissListener;

    public AccountActionHandler(ITPLoginHelper helper, AccountsObject accounts, AccountVariable variable) {
        this.helper = helper;
        this.accounts = accounts;
        this.variable = variable == null ? new AccountVariable() : variable;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /** A command with its {NAME} places filled (see AccountsController). */
    public String resolveParams(String command, Map<?, ?> params) {
        @SuppressWarnings("unchecked")
        Map<String, String> values = (Map<String, String>) params;
        return AccountsController.fill(command, values, variable);
    }

    /** Sends the command of a page source and reports the answer as its detail. */
    public void requestDetail(final String code, String source, Map<String, String> params) {
        String command = source;
        if (AccountsController.isSource(source)) {
            char close = source.charAt(0) == '[' ? ']' : '}';
            int end = source.indexOf(close);
            command = end < 0 ? "" : source.substring(end + 1);
        }
        send(resolveParams(command, params), new Answer() {
            @Override
            void done(String message, String data, AccountsObject page) {
                if (actionListener != null) {
                    actionListener.onDetail(code, data);
                }
            }
        });
    }

    /** Sends a page's command (its postData); its answer opens the account detail page with the page's title, and the page is reported as ready. */
    public void showPage(final AccountsDetail.Parameter parameter, boolean showProgress) {
        final String command = parameter.postData;
        send(command, new Answer() {
            @Override
            void done(String message, String data, final AccountsObject page) {
                final Activity activity = helper.getActivity();
                if (page != null) {
                    activity.runOnUiThread(() -> {
                        Bundle config = new Bundle();
                        config.putBundle("args", new PassArguments(page, variable, parameter).toBundle());
                        Bundle function = new Bundle();
                        function.putString("FunctionType", "EventManager");
                        function.putString("FunctionEvent", "AccountsDetail");
                        function.putBundle("Config", config);
                        ((IFunction) activity).onSaveArgs(function);
                    });
                }
                if (actionListener != null) {
                    actionListener.onReady(command, data);
                }
            }
        });
    }

    private abstract static class Answer {
        abstract void done(String message, String data, AccountsObject page);
    }

    private void send(String command, final Answer answer) {
        helper.publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                AccountsObject a = data != null && data.tp instanceof AccountsObject ? (AccountsObject) data.tp : null;
                String message = a != null ? a.getMessage() : data == null ? null : data.message;
                if (message != null && message.length() > 0 && actionListener != null) {
                    actionListener.onMessage(message);
                }
                if (data != null && data.isSuccess()) {
                    answer.done(message, a != null && a.getData() != null ? a.getData() : "", a);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (actionListener != null && message != null && message.length() > 0) {
                    actionListener.onMessage(message);
                }
            }
        }, command);
    }
}
