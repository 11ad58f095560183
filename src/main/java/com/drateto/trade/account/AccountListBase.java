package com.drateto.trade.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adapter.ImageLoader;

import com.drateto.securities.accounts.AccountActionHandler;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.pellaza.ListItem;

import app.resource.LayoutResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts page: the logged-in users with their accounts (getListItem), then one section a
 * menu group of the account menu the login brought (stock, futures and options, ...), each row a
 * menu item whose command is sent to the trading server; the answer opens the account detail page
 * (AccountsDetail). Subclasses bind the rows and add their own entries (orders, special pages)
 * through the hooks; a section's entries are first counted (holder null), then bound one row each.
 */
public abstract class AccountListBase extends BaseTradeFragment {
    /** The menu groups shown, in order. */
    private static final String[] GROUPS = {AccountMenuHelper.GroupName.LIST, AccountMenuHelper.GroupName.FOLIST,
            AccountMenuHelper.GroupName.GLIST, AccountMenuHelper.GroupName.ELIST, AccountMenuHelper.GroupName.HKLIST,
            AccountMenuHelper.GroupName.ILIST, AccountMenuHelper.GroupName.FUND};

    protected ACCInfo G;
    protected AccountsDetail.Parameter detailParam;
    protected RequestHandler requestHandler;
    protected MenuHelper menuHelper;
    protected ViewGroup rootLayout;
    protected Button btnAdd;
    private LinearLayout listLayout;

    /** The account menu of the login. */
    protected class MenuHelper {
        private AccountsObject accounts() {
            AccountsObject accounts = UserGroup.getInstance().getAccountMenu();
            return accounts == null ? new AccountsObject() : accounts;
        }

        public AccountMenuHelper getMenus() {
            return accounts().getMenuHelper();
        }

        /** The title of a menu group, or null when the login brought no such group. */
        public String findMenu(String menuType) {
            List<AccountMenuHelper.MenuItem> items = getMenus().getItems(menuType);
            return items == null || items.isEmpty() ? null : accounts().getTitle(menuType);
        }
    }

    /** Sends the page's commands through the login helper; an answer opens the detail page. */
    protected class RequestHandler {
        private AccountVariable variable() {
            ACCInfo info = ACCInfo.getInstance();
            UserInfo user = UserGroup.getInstance().getCurrentUser();
            return new AccountVariable(info.getTPProdID(), user == null ? "" : user.getUserId(),
                    AppSettings.buildGroupKey(), AppSettings.lastSyncTime, AppConfig.imei,
                    "G:" + AppSettings.getPushToken(), info.getTPAccountId(), user != null);
        }

        private AccountActionHandler handler() {
            return new AccountActionHandler(TPLibAdapter.getInstance(activity).getLoginHelper(),
                    UserGroup.getInstance().getAccountMenu(), variable());
        }

        /** The command with its {NAME} places filled. */
        public String parseQuery(String command, HashMap<String, String> params) {
            return handler().resolveParams(command, params);
        }

        /** Sends a menu item's command (its places filled). */
        public void sendCommand(String code, String command, Map<String, String> params, Object extra) {
            showPage(handler().resolveParams(command, params), true);
        }

        /** Sends the command of a page source ("[..]command" or "{..}command"). */
        public void sendData(String code, String source, Object extra) {
            char close = source.startsWith("[") ? ']' : '}';
            int end = source.indexOf(close);
            showPage(end < 0 ? source : source.substring(end + 1), true);
        }

        /** Sends a command; its answer opens the detail page, a refusal shows the server's message. */
        public void showPage(String command, boolean showProgress) {
            if (showProgress && functionHost != null) {
                setProgressVisible(true);
            }
            final AccountVariable variable = variable();
            TPLibAdapter.getInstance(activity).getLoginHelper().publishTPCommand(new TelegramLoginCallback() {
                // the answer comes on the connection's thread: the page is updated on the main thread
                @Override
                public void onSuccess(final TPTelegramData data) {
                    activity.runOnUiThread(() -> {
                    if (functionHost != null) {
                        setProgressVisible(false);
                    }
                    if (data.isSuccess() && data.tp instanceof AccountsObject) {
                        Bundle config = new Bundle();
                        config.putBundle("args", new PassArguments((AccountsObject) data.tp, variable, detailParam).toBundle());
                        sendEventManagerEvent("AccountsDetail", config);
                    } else {
                        TPLibAdapter.getInstance(activity).showMessage(data.message);
                    }
                    });
                }

                @Override
                public void onError(String code, final String message) {
                    activity.runOnUiThread(() -> {
                    if (functionHost != null) {
                        setProgressVisible(false);
                    }
                    TPLibAdapter.getInstance(activity).showMessage(message);
                    });
                }
            }, command);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G = ACCInfo.getInstance();
        menuHelper = new MenuHelper();
        requestHandler = new RequestHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // the trade pages' bar, as the account manager's: the page's title and 返回
        View bar = inflater.inflate(LayoutResources.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(bar);
        ((TextView) bar.findViewWithTag("Text")).setText(appProperties.getProperty("ACCOUNTS", "帳務"));
        bar.findViewWithTag("BtnLeft").setOnClickListener(v -> activity.onBackPressed());
        bar.findViewWithTag("BtnRight").setVisibility(View.GONE);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(listLayout);
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        btnAdd = new Button(activity);
        btnAdd.setText("+");
        btnAdd.setVisibility(View.GONE);
        page.addView(btnAdd);
        rootLayout = page;
        fillList();
        return page;
    }

    private TextView header(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(largeTextSize);
        return view;
    }

    private void fillList() {
        listLayout.removeAllViews();
        List<UserInfo> users = UserGroup.getInstance().getUsers();
        for (int section = 0; section < users.size(); section++) {
            UserInfo user = users.get(section);
            int rows = 1 + user.getAccountDetails().size();
            for (int row = 0; row < rows; row++) {
                ListItem item = getListItem(user, section, row);
                listLayout.addView(header(item.title + "  " + item.subtitle));
            }
        }
        for (String group : GROUPS) {
            String accountFlag = menuHelper.findMenu(group);
            if (accountFlag == null) {
                continue;
            }
            listLayout.addView(header(accountFlag));
            List<AccountMenuHelper.MenuItem> items = menuHelper.getMenus().getItems(group);
            ArrayList<String> titles = new ArrayList<String>();
            for (AccountMenuHelper.MenuItem item : items) {
                titles.add(item.itemName);
            }
            addOrderItems(accountFlag, null, titles, "", 0);
            addSpecialItems(accountFlag, null, titles, "");
            Map<String, Integer> seen = new HashMap<String, Integer>();
            for (int position = 0; position < titles.size(); position++) {
                String title = titles.get(position);
                Integer count = seen.get(title);
                count = count == null ? 1 : count + 1;
                seen.put(title, count);
                ImageLoader.ViewHolder holder = ImageLoader.ViewHolder.create(activity);
                AccountMenuHelper.MenuItem item = position < items.size() ? items.get(position) : null;
                if (item != null) {
                    holder.title.setText(item.itemName);
                    bindMenuItem(item, position, holder);
                } else {
                    addOrderItems(accountFlag, holder, titles, title, count);
                    addSpecialItems(accountFlag, holder, titles, title);
                }
                listLayout.addView(holder.layout);
            }
        }
    }

    /** A row of the users list: row 0 the user, later rows its accounts. */
    protected ListItem getListItem(UserInfo userInfo, int section, int row) {
        if (row == 0) {
            return new ListItem(userInfo.getName(), userInfo.getUserId(), false, userInfo.getType());
        }
        UserDetailInfo account = userInfo.getAccountDetails().get(row - 1);
        return new ListItem(account.getBranch() + "-" + account.getAccount(), account.getAccountName(), false,
                userInfo.getType());
    }

    /** Binds a menu item's row: a tap sends its command and opens its detail. */
    protected void bindMenuItem(final AccountMenuHelper.MenuItem item, final int position, ImageLoader.ViewHolder holder) {
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActionBlocked(item)) {
                    return;
                }
                if (handleSpecialCommand(position, item.menuType)) {
                    return;
                }
                detailParam = new AccountsDetail.Parameter(item.itemCommandCode + "=" + item.itemCommand);
                detailParam.fromMenu = true;
                detailParam.title = item.itemName;
                detailParam.position = position;
                detailParam.menuItem = item;
                requestHandler.sendCommand(item.itemCommandCode, item.itemCommand, null, null);
            }
        });
    }

    /** The row's order count badge. */
    protected void showTradeCounter(ImageLoader.ViewHolder holder, int count, int position) {
        holder.counter.setVisibility(View.VISIBLE);
        holder.counter.setText(String.valueOf(count));
    }

    protected void showOrderCounter(String orderCount, ImageLoader.ViewHolder holder) {
        holder.counter.setVisibility(View.VISIBLE);
        holder.counter.setText(orderCount);
    }

    /** Opens a page of a menu command: a page source is sent, other commands are filled and sent. */
    protected void openPage(String funPin, String limitCode, String pageName) {
        detailParam = new AccountsDetail.Parameter(funPin + "=" + pageName);
        detailParam.title = limitCode;
        if (pageName.startsWith("[") || pageName.startsWith("{")) {
            requestHandler.sendData(funPin, pageName, null);
        } else {
            requestHandler.showPage(requestHandler.parseQuery(pageName, new HashMap<String, String>()), true);
        }
    }

    /** Entries of a section beside its menu items; none here. */
    protected void addSpecialItems(String accountFlag, ImageLoader.ViewHolder holder, ArrayList<String> destinctItemList,
                                   String serverId) {
    }

    /** A menu item the subclass opens itself; none here. */
    protected boolean handleSpecialCommand(int index, String accountFlag) {
        return false;
    }

    /** A section's order entries; none here. */
    protected void addOrderItems(String accountStr, ImageLoader.ViewHolder holder, ArrayList<String> destinctItemList,
                                 String serverId, int count) {
    }

    /** Binds an entry's row: its title and what a tap does. */
    protected void addActionItem(String accountId, String title, View.OnClickListener listener,
                                 ImageLoader.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.title.setText(accountId);
        holder.layout.setOnClickListener(listener);
    }

    /** No actions while no user is logged in. */
    protected boolean isActionBlocked(Object item) {
        return !UserGroup.getInstance().isLoggedIn();
    }
}
