package com.drateto.securities.accounts;

import android.app.Activity;
import android.view.View;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;

import java.util.List;

/**
 * Runs a command of an account sub page ("[type]rest" or "{type}rest"). When rest is a page
 * ("web flag,open mode,title,url[,post data]") the page is opened; otherwise rest is sent as a TP
 * command and the page in the answer's data (same form) is opened.
 */
public class AccountCommandHandler {

    /** What a sub page command opens. */
    public interface CommandCallback {
        /** A command (with its account and product) a page asks to send. */
        class CommandRequest {
            public final String command;
            /** The account the command is for. */
            public final String message;
            /** The product id of the trading server. */
            public final String type;
            public byte[] data;
            /** The server a page source is forwarded to, and its name. */
            public String forwardServer;
            public String serverName;

            public CommandRequest(String command, String message, String type) {
                this.command = command;
                this.message = message;
                this.type = type;
            }
        }

        void setupTabs(String[] titles, List<View> views, String[] codes, Boolean selectFirst);

        void onTitleChanged(String title);

        /** {web flag ("N" for not web), open mode, title, url, optional post data}. */
        void onOpenPage(String[] page);

        /** What the pages of the VallaVio screen hear besides (a forward, a command, status, going back...). */
        void onForward(com.drateto.securities.model.ForwardId forwardId, Object data);

        boolean onSendCommand(String command, String accountNum);

        View createView(String[] fields);

        boolean onSubPageCommand(CommandRequest request);

        void onStatus(String[] status);

        void onPageRequest(String url, result.ResultHost host);

        void onSubPage(String page, result.ResultHost host);

        void onLoading(boolean on);

        void onSupport(String[] fields);

        void onDetail(CommandRequest request);

        void onMessage(String message);

        void onBack();

        void onIgnoreCommand(String server, String command, String messageCat, String messageName);

        void onAccountSelected(String accountId);

        void onTitle(String title);
    }

    private final AccountVariable variable;
    private final ITPLoginHelper helper;
    private CommandCallback callback;

    /** activity and settings are what the callers hand over; running a command needs neither. */
    public AccountCommandHandler(Activity activity, AccountVariable variable, ITPLoginHelper helper,
                                 AccountsHelper.AccountsListener settings) {
        this.variable = variable == null ? new AccountVariable() : variable;
        this.helper = helper;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    /** Runs a command of the given type (the text in its brackets, null for a plain command). */
    public void runCommand(String type, String command) {
        if (command == null) {
            return;
        }
        String rest = command;
        if (type != null && AccountsController.isSource(command)) {
            char close = command.charAt(0) == '[' ? ']' : '}';
            rest = command.substring(command.indexOf(close) + 1);
        }
        if (!open(rest)) {
            helper.publishTPCommand(new TelegramLoginCallback() {
                @Override
                public void onSuccess(TPTelegramData data) {
                    if (data != null && data.tp instanceof AccountsObject) {
                        open(((AccountsObject) data.tp).getData());
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (callback != null) {
                        callback.onMessage(message);
                    }
                }
            }, AccountsController.fill(rest, null, variable));
        }
    }

    private boolean open(String page) {
        if (page == null) {
            return false;
        }
        String[] fields = page.split(",", -1);
        if (fields.length < 4 || callback == null) {
            return false;
        }
        callback.onTitleChanged(fields[2]);
        callback.onOpenPage(fields);
        return true;
    }
}
