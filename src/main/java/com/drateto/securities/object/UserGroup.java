package com.drateto.securities.object;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The users of the trading session (the first one is the main, logged-in user) and the accounts
 * picked per category (see UserInfo's TYPE_ constants). One group is shared through
 * getInstance(); clearAll() starts a new one at logout.
 */
public class UserGroup {
    private static UserGroup instance;

    /** What the trading plug-in tells about itself: category, title, and its texts. */
    public static class PluginInfo {
        public String HKT = "";
        public String SST = "";
        public String UST = "";
        public String summary = "";
        public String description = "";
        public String helpText = "";
        public boolean loginRequired = true;

        public String getSummary() {
            return summary;
        }

        public String getDescription() {
            return description;
        }

        public String getHelpText() {
            return helpText;
        }

        public boolean isLoginRequired() {
            return loginRequired;
        }
    }

    private final ArrayList<UserInfo> users = new ArrayList<UserInfo>();
    private int groupIndex;
    private String groupName = "";
    private String tradePassword = "";
    private AccountsObject accountsObject = new AccountsObject();
    private PluginInfo pluginInfo = new PluginInfo();
    private final Map<Integer, UserDetailInfo> selected = new HashMap<Integer, UserDetailInfo>();
    private final Map<String, Object> cache = new HashMap<String, Object>();
    private final List<String> groupItems = new ArrayList<String>();

    public static synchronized UserGroup getInstance() {
        if (instance == null) {
            instance = new UserGroup();
        }
        return instance;
    }

    /** Forgets every user and selection (logout). */
    public static synchronized void clearAll() {
        instance = new UserGroup();
    }

    // ---- users ----

    public void add(UserInfo user) {
        if (user != null && !users.contains(user)) {
            users.add(user);
        }
    }

    public void removeUser(UserInfo user) {
        int index = users.indexOf(user);
        if (index < 0) {
            return;
        }
        users.remove(index);
        if (index < groupIndex) {
            groupIndex--;
        }
        if (groupIndex >= users.size()) {
            groupIndex = 0;
        }
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public List<UserInfo> getAllUsers() {
        return users;
    }

    public List<UserInfo> getUserList() {
        return users;
    }

    /** The users that are logged in. */
    public List<UserInfo> getLoginUsers() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        for (UserInfo user : users) {
            if (user.isLoggedIn()) {
                list.add(user);
            }
        }
        return list;
    }

    /** The user at index, or null. */
    public UserInfo getUser(int index) {
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }

    public UserInfo get(int index) {
        return getUser(index);
    }

    public UserInfo getUserInfo(int index) {
        return getUser(index);
    }

    /** The main user: the first one. */
    public UserInfo getMainUser() {
        return getUser(0);
    }

    public UserInfo getLoginUser() {
        return getUser(0);
    }

    /** The user whose accounts are in use (see setGroupIndex). */
    public UserInfo getCurrentUser() {
        return getUser(groupIndex);
    }

    public UserInfo getUser() {
        return getCurrentUser();
    }

    public UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public UserInfo getActiveUser() {
        return getCurrentUser();
    }

    public void setGroupIndex(int index) {
        this.groupIndex = index;
    }

    /** The user with that code (id), or null. */
    public UserInfo findUser(String code) {
        for (UserInfo user : users) {
            if (user.getCode().equals(code)) {
                return user;
            }
        }
        return null;
    }

    public boolean isLoggedIn() {
        UserInfo user = getCurrentUser();
        return user != null && user.isLoggedIn();
    }

    /** No user has logged in. */
    public boolean isGuest() {
        return getLoginUsers().isEmpty();
    }

    public String getUserName() {
        UserInfo user = getCurrentUser();
        return user == null ? "" : user.getName();
    }

    public String getLoginKey() {
        UserInfo user = getCurrentUser();
        return user == null ? "" : user.getLoginKey();
    }

    public String getGroupName() {
        return groupName;
    }

    /** The group name, with its padding spaces kept or trimmed. */
    public String getGroupName(boolean keepSpaces) {
        return keepSpaces ? groupName : groupName.trim();
    }

    /** A user's name as the screens show it ("" without a user). */
    public String getUserName(UserInfo user) {
        return user == null ? "" : user.getName();
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName == null ? "" : groupName;
    }

    /** Remembers the trade password for the current user's orders. */
    public void setTradePassword(String password) {
        this.tradePassword = password == null ? "" : password;
        UserInfo user = getCurrentUser();
        if (user != null) {
            user.setTradePassword(this.tradePassword);
        }
    }

    /** The broker ids of all accounts, without repeats. */
    public String[] getBrokerIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<String>();
        for (UserInfo user : users) {
            for (UserDetailInfo detail : user.getAccountDetails()) {
                if (detail.getBrokerId() != null && detail.getBrokerId().length() > 0) {
                    ids.add(detail.getBrokerId());
                }
            }
        }
        return ids.toArray(new String[0]);
    }

    /** Every user's menu label at index, for the users that have that menu; null when none has it (the callers' check). */
    public String[] getMenuItems(int index) {
        List<String> labels = new ArrayList<String>();
        for (UserInfo user : users) {
            if (user.hasMenu(index)) {
                labels.add(user.getMenuLabel(index));
            }
        }
        return labels.isEmpty() ? null : labels.toArray(new String[0]);
    }

    /** The current user and account as JSON, handed to web pages. */
    public JSONObject getUserData() {
        JSONObject o = new JSONObject();
        UserInfo user = getCurrentUser();
        try {
            if (user != null) {
                o.put("ID", user.getUserId());
                o.put("NAME", user.getName());
                o.put("BROKER", user.getBrokerId());
                o.put("BRANCH", user.getBranch());
                o.put("ACCOUNT", user.getAccountNo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public JSONObject getExtraInfo() {
        return getUserData();
    }

    // ---- accounts ----

    public AccountsObject getAccountsObject() {
        return accountsObject;
    }

    public AccountsObject getAccounts() {
        return accountsObject;
    }

    public AccountsObject getAccountMenu() {
        return accountsObject;
    }

    public PluginInfo getAccountpi() {
        return pluginInfo;
    }

    /**
     * Takes the users and accounts of a parsed accounts telegram: users already in the group
     * (same id) get the new accounts, new users are added.
     */
    public void updateAccounts(AccountsObject accounts) {
        if (accounts == null) {
            return;
        }
        this.accountsObject = accounts;
        for (UserInfo user : accounts.getUsers()) {
            UserInfo known = findUser(user.getCode());
            if (known != null) {
                users.set(users.indexOf(known), user);
            } else {
                users.add(user);
            }
        }
        selected.clear();
    }

    /** The current user's accounts of a category (empty without a user). */
    public List<UserDetailInfo> getAccountList(int type) {
        UserInfo user = getCurrentUser();
        return user == null ? new ArrayList<UserDetailInfo>() : user.getAccounts(type);
    }

    /** All accounts of the current user. */
    public List<UserDetailInfo> getAccountList() {
        UserInfo user = getCurrentUser();
        return user == null ? new ArrayList<UserDetailInfo>() : user.getAccountDetails();
    }

    public List<UserDetailInfo> getAccounts(int type) {
        return getAccountList(type);
    }

    public List<UserDetailInfo> getUserDetails(int type) {
        return getAccountList(type);
    }

    public List<UserDetailInfo> getAccounts(Activity activity, int type) {
        return getAccountList(type);
    }

    public List<UserDetailInfo> getAccountsByType(int type) {
        return getAccountList(type);
    }

    public List<UserDetailInfo> getAccountsByType(Activity activity, int type) {
        return getAccountList(type);
    }

    public List<UserDetailInfo> getAccountDetails(Activity activity, int type) {
        return getAccountList(type);
    }

    /** The accounts of a category as "branch-account" keys, or null when there are none. */
    public String[] getAccountKeys(Activity activity, int type) {
        List<UserDetailInfo> list = getAccountList(type);
        if (list.isEmpty()) {
            return null;
        }
        String[] keys = new String[list.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = list.get(i).getAccountKey();
        }
        return keys;
    }

    /** The text shown for each account of a category: the nickname when set, else its key. */
    public String[] getAccountLabels(Activity activity, int type) {
        List<UserDetailInfo> list = getAccountList(type);
        String[] labels = new String[list.size()];
        for (int i = 0; i < labels.length; i++) {
            UserDetailInfo d = list.get(i);
            String nick = d.getNickname();
            labels[i] = nick == null || nick.length() == 0 ? d.getAccountKey() : d.getAccountKey() + " " + nick;
        }
        return labels;
    }

    public String[] getAccountNames(Activity activity, int type) {
        List<UserDetailInfo> list = getAccountList(type);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getDisplayName();
        }
        return names;
    }

    /** The account picked for a category, else the category's first account, else null. */
    public UserDetailInfo getSelectedDetail(int type) {
        return selected.get(type);
    }

    public void setSelectedDetail(int type, UserDetailInfo detail) {
        selected.put(type, detail);
    }

    public UserDetailInfo getSelectedAccount(int type) {
        return getSelectedDetail(type);
    }

    public void setSelectedAccount(int type, UserDetailInfo detail) {
        setSelectedDetail(type, detail);
    }

    /** The position of the picked account in the category's list; 0 when none is picked. */
    public int getSelectedAccountIndex(Activity activity, int type) {
        UserDetailInfo detail = selected.get(type);
        List<UserDetailInfo> list = getAccountList(type);
        for (int i = 0; detail != null && i < list.size(); i++) {
            if (list.get(i).isSameAccount(detail)) {
                return i;
            }
        }
        return 0;
    }

    public int getSavedAccountIndex(Activity activity, int type) {
        return getSelectedAccountIndex(activity, type);
    }

    /** The picked account of a category, else the category's first account. */
    public UserDetailInfo getAccount(int type) {
        UserDetailInfo detail = selected.get(type);
        if (detail != null) {
            return detail;
        }
        List<UserDetailInfo> list = getAccountList(type);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The account last used in a category (the picked one, else the first). */
    public UserDetailInfo getLastMapAccount(Activity activity, int type) {
        return getAccount(type);
    }

    /** The accounts that have an account number. */
    public List<UserDetailInfo> filterAccounts(Activity activity, List<UserDetailInfo> accounts) {
        List<UserDetailInfo> list = new ArrayList<UserDetailInfo>();
        if (accounts != null) {
            for (UserDetailInfo d : accounts) {
                if (d.getAccount().length() > 0) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    public UserDetailInfo getAccountAt(int type) {
        return getAccount(type);
    }

    /** The current user's current account. */
    public UserDetailInfo getCurrentAccount() {
        UserInfo user = getCurrentUser();
        return user == null ? null : user.getCurrentAccount();
    }

    public UserDetailInfo getUserDetailInfo() {
        return getCurrentAccount();
    }

    public void setCurrentDetail(UserDetailInfo detail) {
        UserInfo user = getCurrentUser();
        if (user != null) {
            user.setCurrentAccount(detail);
        }
    }

    /**
     * Makes the user holding the account (branch, account number) of that category current, and
     * that account the user's current and picked one. Unknown accounts change nothing.
     */
    public void selectAccountById(int type, String branch, String account) {
        for (int u = 0; u < users.size(); u++) {
            for (UserDetailInfo d : users.get(u).getAccounts(type)) {
                if (d.getBranch().equals(branch) && d.getAccount().equals(account)) {
                    groupIndex = u;
                    users.get(u).setCurrentAccount(d);
                    selected.put(type, d);
                    return;
                }
            }
        }
    }

    public void selectAccount(int type, String branch, String account) {
        selectAccountById(type, branch, account);
    }

    /** Same as selectAccountById with a "branch-account" key. */
    public void selectAccountByKey(int type, String key) {
        if (key == null) {
            return;
        }
        int dash = key.indexOf('-');
        if (dash < 0) {
            return;
        }
        selectAccountById(type, key.substring(0, dash), key.substring(dash + 1));
    }

    /** The current user. */
    public UserInfo getAccountInfo() {
        return getCurrentUser();
    }

    // ---- order settings of the current account (see TradeAccount) ----

    private TradeAccount tradeAccount() {
        return new TradeAccount(null, ACCInfo.getInstance().getProductId());
    }

    public boolean hasOption(int index) {
        return tradeAccount().hasSetting(index);
    }

    public String getDefaultVolume() {
        return tradeAccount().getDefaultVolume();
    }

    /** Orders are placed in shares rather than in lots (TPParameters item "ShareUnit"). */
    public boolean isShareUnit() {
        return "Y".equalsIgnoreCase(com.drateto.securities.utility.TPParameters.getInstance().getParameterMap().get("ShareUnit"));
    }

    /** The account places special orders (TPParameters item "SpecialOrder"). */
    public boolean isSpecialOrder() {
        return "Y".equalsIgnoreCase(com.drateto.securities.utility.TPParameters.getInstance().getParameterMap().get("SpecialOrder"));
    }

    // ---- caches ----

    public Map<String, Object> getCache() {
        return cache;
    }

    public List<String> getGroupItems() {
        return groupItems;
    }

    // ---- saved state ----

    /** The group's state; the users themselves go into out (as Serializable). */
    public JSONObject toJson(Bundle out) {
        JSONObject o = new JSONObject();
        try {
            o.put("groupIndex", groupIndex);
            o.put("groupName", groupName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (out != null) {
            out.putSerializable("UserGroup.users", new ArrayList<UserInfo>(users));
            out.putSerializable("UserGroup.accounts", accountsObject);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    public void loadFromJson(JSONObject o, Bundle in) {
        if (o != null) {
            groupIndex = o.optInt("groupIndex", 0);
            groupName = o.optString("groupName", "");
        }
        if (in != null) {
            Object saved = in.getSerializable("UserGroup.users");
            if (saved instanceof ArrayList) {
                users.clear();
                users.addAll((ArrayList<UserInfo>) saved);
            }
            Object accounts = in.getSerializable("UserGroup.accounts");
            if (accounts instanceof AccountsObject) {
                accountsObject = (AccountsObject) accounts;
            }
        }
    }
}
