package launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.securities.accounts.AccountActionHandler;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.pellaza.MyDrateto;

import java.util.HashMap;

import app.net.TelegramResponse;
import java.util.List;

import toast.DialogUtil;

/**
 * Opens an app page by its page id with a trading code, through the host's own route (onSaveArgs):
 * <ul>
 * <li>100121, the account query page: the account menu item of the code (an "@" code such as @W3005,
 * COMMAND_ of the login's answer) sends its command and the answer opens AccountsDetail; a code the
 * menu doesn't carry, given a web address, opens that page (ShowWebUrl2);</li>
 * <li>100250, the "AccountsV2" sub menu of a "%SUBn" code: the items of the account menu's group SUBn,
 * each opening like a code of 100121; an "@" code of a web function (MyDrateto.isWebFunctionCode, e.g. @AGREESIGN)
 * opens that function's page, as the account page opens such a menu item.</li>
 * </ul>
 * Any other page id, or a code the login's menu doesn't hold, gets the host's "function not supported"
 * message.
 */
public class FunctionLauncher {
    public static final int PAGE_ACCOUNT_QUERY = 100121;
    public static final int PAGE_SUB_MENU = 100250;

    /** The page that opens account pages through the launcher (the order pages); it hears the server's notices. */
    public interface Callback {
        boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

        void onAccountsChanged();

        void onNotice(String text);

        void onTelegram(TelegramResponse response);
    }

    private final IFunction host;
    private Callback caller;

    private FunctionLauncher(IFunction host) {
        this.host = host;
    }

    public static FunctionLauncher with(IFunction host) {
        return new FunctionLauncher(host);
    }

    public static FunctionLauncher getInstance(IFunction host) {
        return with(host);
    }

    public static FunctionLauncher from(IFunction host) {
        return with(host);
    }

    public static FunctionLauncher forFunction(IFunction host) {
        return with(host);
    }

    public static FunctionLauncher of(IFunction host) {
        return with(host);
    }

    public static FunctionLauncher getLauncher(IFunction host) {
        return with(host);
    }

    /** A gateway request with its {NAME} places filled from the params, else from the logged-in account. */
    public static String formatUrl(Activity activity, String url, HashMap<String, String> params, String[] keys) {
        return com.drateto.securities.accounts.AccountsController.fill(url, params, variable());
    }

    /** Opens the order page of a forward (its event through the host), the config handed on; replace: no way back. */
    public static void open(Activity activity, IFunction host, com.drateto.securities.model.ForwardId forwardId,
                            Bundle config, int tab, boolean replace) {
        String event;
        switch (forwardId) {
            case OddLotOrder: event = "ODDLOT_Order"; break;
            case FuturesOrder: event = "FO_Order_Future"; break;
            case OptionsOrder: event = "FO_Order_Option"; break;
            case SubBrokerageOrder: event = "GO_Order"; break;
            case OverseasFuturesOrder: event = "EO_Order_Future"; break;
            default: event = "SO_Order"; break;
        }
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", event);
        Bundle value = config != null ? config : new Bundle();
        value.putBoolean("Back", !replace);
        args.putBundle("Config", value);
        host.onSaveArgs(args);
    }

    /** A message of an order page in the host's message dialog. */
    public static void showMessage(IFunction host, String message) {
        DialogUtil.makeText((Activity) host, message).show();
    }

    public FunctionLauncher setCaller(Callback caller) {
        this.caller = caller;
        return this;
    }

    public FunctionLauncher setFragment(Callback caller) {
        return setCaller(caller);
    }

    public FunctionLauncher withPage(Callback caller) {
        return setCaller(caller);
    }

    /** The function code the account detail page is opened for. */
    public FunctionLauncher setCode(String code) {
        AccountsDetail.selectedFunctionCode = code;
        return this;
    }

    /** A call-app "@" code: the code first, then its page (launchWithCode), as MyDrateto's setCode. */
    public void launch(String code) {
        setCode(code);
    }

    /** A quick-launch button of an order page: the account query page of the button's menu group (e.g. FOLIST). */
    public void launch(String function, String group) {
        open(function, group);
    }

    public void launchWithCode(String url, int pageId, String code) {
        launchWithParam(pageId, code, url);
    }

    public void launch(int pageId, String code) {
        launchWithParam(pageId, code, null);
    }

    public void launch(int pageId, String code, String url) {
        launchWithParam(pageId, code, url);
    }

    public void open(int pageId, String code) {
        launchWithParam(pageId, code, null);
    }

    /**
     * A quick button of an order page (Btn_Account_entrust, Btn_Account_deal ...): opens the item of
     * the account menu group whose code the app's function settings give for the button
     * (e.g. Btn_Account_entrust=S02), or whose code is the button's, as the account query page does;
     * without such an item, the account query page of the group's code.
     */
    public void open(String button, String group) {
        String code = ConfigLoader.loadFunctionProperties(activity()).getProperty(button, button);
        List<AccountMenuHelper.MenuItem> items = menu().getGroupItems(group);
        if (items != null) {
            for (AccountMenuHelper.MenuItem item : items) {
                if (code.equals(item.itemCommandCode) && !TextUtils.isEmpty(item.itemCommand)) {
                    query(item);
                    return;
                }
            }
        }
        open(button, PAGE_ACCOUNT_QUERY, group);
    }

    /** Opens the page id's function named by the caller (AccountsV2 for the sub menu). */
    public void open(String function, int pageId, String code) {
        launchWithParam(pageId, code, null);
    }

    /** Opens the page of a page id and code; a non-empty url is the page's web address. */
    public void launchWithParam(int pageId, String code, String url) {
        AccountMenuHelper menu = menu();
        if (pageId == PAGE_SUB_MENU && code != null && code.startsWith("%SUB")) {
            List<AccountMenuHelper.MenuItem> items = menu.getGroupItems(code.substring(1));
            if (items != null && !items.isEmpty()) {
                showSubMenu(items);
                return;
            }
        } else if (pageId == PAGE_SUB_MENU && host instanceof MyDrateto && ((MyDrateto) host).isWebFunctionCode(code)) {
            ((MyDrateto) host).openFunction(code.replaceAll("@", ""));
            return;
        } else if (pageId == PAGE_ACCOUNT_QUERY) {
            AccountMenuHelper.MenuItem item = menu.findItem(code);
            if (item != null && !TextUtils.isEmpty(item.itemCommand)) {
                query(item);
                return;
            }
            if (url != null && url.startsWith("http")) {
                openWebPage(item == null ? "" : item.itemName, url);
                return;
            }
        }
        notSupported();
    }

    private AccountMenuHelper menu() {
        AccountsObject accounts = UserGroup.getInstance().getAccountsObject();
        return accounts == null ? new AccountMenuHelper() : accounts.getMenuHelper();
    }

    /** The group's items as a list; a pick opens the item as the account query page does. */
    private void showSubMenu(final List<AccountMenuHelper.MenuItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).itemName;
        }
        new AlertDialog.Builder(activity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = items.get(which).itemCommandCode;
                launch(code.startsWith("%") ? PAGE_SUB_MENU : PAGE_ACCOUNT_QUERY, code);
            }
        }).show();
    }

    /** Sends the item's command; the answer opens the account detail page. */
    private void query(AccountMenuHelper.MenuItem item) {
        final Activity activity = activity();
        final AccountVariable variable = variable();
        final AccountsDetail.Parameter parameter = new AccountsDetail.Parameter(item.itemCommandCode + "=" + item.itemCommand);
        parameter.fromMenu = true;
        parameter.title = item.itemName;
        parameter.menuItem = item;
        String command = item.itemCommand;
        if (command.startsWith("[") || command.startsWith("{")) {
            int end = command.indexOf(command.startsWith("[") ? ']' : '}');
            command = end < 0 ? command : command.substring(end + 1);
        }
        TPLibAdapter adapter = TPLibAdapter.getInstance(activity);
        command = new AccountActionHandler(adapter.getLoginHelper(), UserGroup.getInstance().getAccountsObject(), variable)
                .resolveParams(command, new HashMap<String, String>());
        host.startLoading();
        adapter.getLoginHelper().publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(final TPTelegramData data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.dismissLoading();
                        if (data.isSuccess() && data.tp instanceof AccountsObject) {
                            Bundle config = new Bundle();
                            config.putBundle("args", new PassArguments((AccountsObject) data.tp, variable, parameter).toBundle());
                            host.onSaveArgs(function("AccountsDetail", config));
                        } else {
                            notice(data.message);
                        }
                    }
                });
            }

            @Override
            public void onError(String code, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.dismissLoading();
                        notice(message);
                    }
                });
            }
        }, command);
    }

    /**
     * The telegram of a scanned code: the {NAME} places of its definition filled from data, then from
     * the user's variables, with the code's account as ACCOUNT when it names one.
     */
    public static String buildMessage(Activity activity, String scanContent, java.util.Map<String, String> data, String account) {
        AccountVariable variable = variable();
        if (!TextUtils.isEmpty(account)) {
            variable.accountId = account;
        }
        return new AccountActionHandler(TPLibAdapter.getInstance(activity).getLoginHelper(),
                UserGroup.getInstance().getAccountsObject(), variable).resolveParams(scanContent, data);
    }

    private void notice(String message) {
        if (caller != null) {
            caller.onNotice(message);
        } else {
            DialogUtil.makeText(activity(), message).show();
        }
    }

    private void openWebPage(String title, String url) {
        Bundle config = new Bundle();
        config.putString("webviewtitle", title);
        config.putString("webviewrul", url);
        host.onSaveArgs(function("ShowWebUrl2", config));
    }

    /** The host's "function not supported" message (FUNCTION_NOT_SUPPORT), as an unknown page or menu code gets. */
    public void notSupported() {
        DialogUtil.makeText(activity(), ConfigLoader.getMessages(activity()).getProperty("FUNCTION_NOT_SUPPORT", "")).show();
    }

    private static Bundle function(String event, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        bundle.putBundle("Config", config);
        return bundle;
    }

    private static AccountVariable variable() {
        ACCInfo info = ACCInfo.getInstance();
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        return new AccountVariable(info.getTPProdID(), user == null ? "" : user.getUserId(),
                AppSettings.buildGroupKey(), AppSettings.lastSyncTime, AppConfig.imei,
                "G:" + AppSettings.getPushToken(), info.getTPAccountId(), user != null);
    }

    private Activity activity() {
        return (Activity) host;
    }
}
