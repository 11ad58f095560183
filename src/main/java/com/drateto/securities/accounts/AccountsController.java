package com.drateto.securities.accounts;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the commands of the account menu. A command is either a page source ("[..]..." or
 * "{..}...", opened as it is) or a TP command sent to the trading server, with {NAME} places
 * filled from the parameters given and the device values (AccountVariable). The answer's
 * command replaces the sent one when it names a forward ("@key" with a command in the forward
 * map); otherwise the answer's page is loaded.
 */
public class AccountsController {

    /** Told how a command went. */
    public interface Listener {
        /** The server answered command with a forward to newCommand. */
        void onCommandReplaced(String command, String newCommand);

        /**
         * A page is ready: its source, or the answer's data (a web query's: its page's address). It comes in both
         * arguments: MyDrateto (openAccountWebView) reads the second, its account menu's listener (launchAction) the first.
         */
        void onCommandLoaded(String page, String samePage);

        void onError(String message);
    }

    private final ITPLoginHelper helper;
    private final AccountsObject accounts;
    private final AccountVariable variable;
    private Listener listener;

    public AccountsController(ITPLoginHelper helper, AccountsObject accounts, AccountVariable variable) {
        this.helper = helper;
        this.accounts = accounts;
        this.variable = variable == null ? new AccountVariable() : variable;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A page source: opened as it is, without a telegram. */
    static boolean isSource(String command) {
        return command != null && (command.startsWith("[") || command.startsWith("{"));
    }

    /**
     * Fills the {NAME} places of a command: from params first, then SN, PUSH, IMEI, TIME_MARGIN,
     * PROD_ID, USER (or, where it names none, the user logged in) and ACCOUNT of the variable; unknown names become "".
     */
    public static String fill(String command, Map<String, String> params, AccountVariable v) {
        if (command == null) {
            return "";
        }
        Matcher m = Pattern.compile("\\{([A-Za-z0-9_]+)\\}").matcher(command);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value = params != null ? params.get(name) : null;
            if (value == null) {
                switch (name) {
                    case "SN":
                        value = v.getDeviceSerial();
                        break;
                    case "PUSH":
                        value = v.getPushToken();
                        break;
                    case "IMEI":
                        value = v.getImei();
                        break;
                    case "TIME_MARGIN":
                        value = String.valueOf(v.getTimeMargin());
                        break;
                    case "PROD_ID":
                        value = v.productId;
                        break;
                    case "USER":
                        // the screens' device-only variables name no user: the one logged in
                        UserInfo user = UserGroup.getInstance().getCurrentUser();
                        value = (v.userId == null || v.userId.isEmpty()) && user != null ? user.getUserId() : v.userId;
                        break;
                    case "ACCOUNT":
                        value = v.accountId;
                        break;
                    default:
                        value = "";
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public String buildTelegram(String command, Map<String, String> params) {
        return fill(command, params, variable);
    }

    /** Runs a menu item: a page source is loaded at once, a TP command is sent. */
    public void requestCommand(String code, String command, Map<String, String> params) {
        if (isSource(command)) {
            if (listener != null) {
                listener.onCommandLoaded(command, command);
            }
        } else {
            send(buildTelegram(command, params));
        }
    }

    public void sendTelegram(String telegram, boolean showProgress) {
        send(telegram);
    }

    private void send(final String telegram) {
        helper.publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                handle(telegram, data);
            }

            @Override
            public void onError(String errorCode, String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        }, telegram);
    }

    private void handle(String telegram, TPTelegramData data) {
        if (listener == null) {
            return;
        }
        if (data == null || !data.isSuccess()) {
            listener.onError(data == null ? "" : data.message);
            return;
        }
        AccountsObject answer = data.tp instanceof AccountsObject ? (AccountsObject) data.tp : null;
        if (answer != null && answer.getCommand() != null && answer.getCommand().startsWith("@")) {
            String forward = answer.getForwardMap().get(answer.getCommand());
            if (forward == null && accounts != null) {
                forward = accounts.getCommandMap().get(answer.getCommand());
            }
            if (forward != null) {
                listener.onCommandReplaced(telegram, forward);
                requestCommand(answer.getCommand(), forward, null);
                return;
            }
        }
        String page = answer != null && answer.getData() != null ? answer.getData() : telegram;
        listener.onCommandLoaded(page, page);
    }
}
