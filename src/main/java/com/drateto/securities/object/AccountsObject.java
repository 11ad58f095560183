package com.drateto.securities.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed content of an accounts telegram (login accounts list, account menu, or the answer to
 * an account page command): the message and tag of the answer, its key/value items, the named
 * tables (String[][] rows) it carries, the account menu and the users with their accounts.
 *
 * Key/value items come in three maps: forwards ("@key" -> command to send next), parameters
 * (command -> account parameter) and commands (command code -> command). The order screens' tab
 * definitions are the tables STOCK_TABS, FUTURES_TABS, OVERSEAS_FUTURES_TABS and
 * SUB_BROKERAGE_TABS (rows: title, page file).
 */
public class AccountsObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_STOCK_TABS = "STOCK_TABS";
    public static final String TABLE_FUTURES_TABS = "FUTURES_TABS";
    public static final String TABLE_OVERSEAS_FUTURES_TABS = "OVERSEAS_FUTURES_TABS";
    public static final String TABLE_SUB_BROKERAGE_TABS = "SUB_BROKERAGE_TABS";

    /** JSON text of the password-center answer, inserted as is into the page's reply. */
    public String PWCENTER = "null";

    private String message;
    private String errorMessage;
    private String tag;
    private String command;
    private String data;
    private String extraData;
    private String htmlData;
    private String detailUrl;
    private String webUrl;
    private String orderResult;
    private String reloadCount = "-1";
    private String cssPrefix = "";
    private String cssFile;
    private String accountData;
    private String[] accountSet;
    private String[] promptLines;
    private String[] confirmMessages;
    private String[] accountIds;
    private String[] accountNames;
    private final HashMap<String, String> map = new HashMap<String, String>();
    private final HashMap<String, String> forwardMap = new HashMap<String, String>();
    private final HashMap<String, String> paramMap = new HashMap<String, String>();
    private final HashMap<String, String> commandMap = new HashMap<String, String>();
    private final HashMap<String, String[][]> tables = new HashMap<String, String[][]>();
    private AccountMenuHelper menuHelper = new AccountMenuHelper();
    private final List<UserInfo> users = new ArrayList<UserInfo>();

    public AccountsObject() {
    }

    // ---- answer ----

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Tag of the answer: null, "...RELOAD" or an "@key" of the forward map. */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The command of the answer; "@..." names a forward. */
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getActionCode() {
        return command;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getHtmlData() {
        return htmlData;
    }

    public void setHtmlData(String htmlData) {
        this.htmlData = htmlData;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }

    /** How often a "RELOAD" answer may be re-queried by itself; "-1" for never. */
    public String getReloadCount() {
        return reloadCount;
    }

    public void setReloadCount(String reloadCount) {
        this.reloadCount = reloadCount;
    }

    public String getCssPrefix() {
        return cssPrefix;
    }

    public void setCssPrefix(String cssPrefix) {
        this.cssPrefix = cssPrefix == null ? "" : cssPrefix;
    }

    public String getCssFile() {
        return cssFile;
    }

    public void setCssFile(String cssFile) {
        this.cssFile = cssFile;
    }

    public String getAccountData() {
        return accountData;
    }

    public void setAccountData(String accountData) {
        this.accountData = accountData;
    }

    public String[] getAccountSet() {
        return accountSet;
    }

    public void setAccountSet(String[] accountSet) {
        this.accountSet = accountSet;
    }

    public String[] getPromptLines() {
        return promptLines;
    }

    public void setPromptLines(String[] promptLines) {
        this.promptLines = promptLines;
    }

    public String[] getConfirmMessages() {
        return confirmMessages;
    }

    public void setConfirmMessages(String[] confirmMessages) {
        this.confirmMessages = confirmMessages;
    }

    public String[] getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(String[] accountIds) {
        this.accountIds = accountIds;
    }

    public String[] getAccountNames() {
        return accountNames;
    }

    public void setAccountNames(String[] accountNames) {
        this.accountNames = accountNames;
    }

    // ---- key/value items ----

    public Map<String, String> getMap() {
        return map;
    }

    /** The page title the answer names (its TITLE line), or null. */
    public String getTitle() {
        return map.get("TITLE");
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    public Map<String, String> getForwardMap() {
        return forwardMap;
    }

    public boolean hasForward(String key) {
        return forwardMap.containsKey(key);
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public boolean hasParam(String key) {
        return paramMap.containsKey(key);
    }

    /** Telegrams to send next, by answer code (the forwards). */
    public Map<String, String> getTelegrams() {
        return forwardMap;
    }

    public boolean hasTelegram(String code) {
        return hasForward(code);
    }

    /** Account parameters by account (the parameters). */
    public Map<String, String> getAccountMap() {
        return paramMap;
    }

    public boolean hasAccount(String account) {
        return hasParam(account);
    }

    /** The text to show when an order is only entered (the answer's message). */
    public String getResultMessage() {
        return message;
    }

    public Map<String, String> getCommandMap() {
        return commandMap;
    }

    // ---- tables ----

    public String[][] getTable(String name) {
        return tables.get(name);
    }

    /** All tables of the answer, by name. */
    public Map<String, String[][]> getTables() {
        return tables;
    }

    public void putTable(String name, String[][] rows) {
        tables.put(name, rows);
    }

    public String[][] getStockTabs() {
        return getTable(TABLE_STOCK_TABS);
    }

    public String[][] getFuturesTabs() {
        return getTable(TABLE_FUTURES_TABS);
    }

    public String[][] getOverseasFuturesTabs() {
        return getTable(TABLE_OVERSEAS_FUTURES_TABS);
    }

    public String[][] getSubBrokerageTabs() {
        return getTable(TABLE_SUB_BROKERAGE_TABS);
    }

    // ---- menu ----

    public AccountMenuHelper getMenuHelper() {
        return menuHelper;
    }

    public AccountMenuHelper getHelper() {
        return menuHelper;
    }

    public void setMenuHelper(AccountMenuHelper menuHelper) {
        this.menuHelper = menuHelper == null ? new AccountMenuHelper() : menuHelper;
    }

    /** The name of the menu item that opens the group menuType, or menuType itself. */
    public String getTitle(String menuType) {
        AccountMenuHelper.MenuItem item = menuHelper.findItemByCode(menuType);
        return item == null ? menuType : item.itemName;
    }

    /**
     * The entries of a menu group as {name, command code, command} rows, or null for a group
     * that does not exist.
     */
    public String[][] getMenuEntries(String group) {
        List<AccountMenuHelper.MenuItem> items = menuHelper.getGroupItems(group);
        if (items == null || items.isEmpty()) {
            return null;
        }
        String[][] rows = new String[items.size()][];
        for (int i = 0; i < rows.length; i++) {
            AccountMenuHelper.MenuItem item = items.get(i);
            rows[i] = new String[]{item.itemName, item.itemCommandCode, item.itemCommand};
        }
        return rows;
    }

    // ---- users ----

    public List<UserInfo> getUsers() {
        return users;
    }

    public void addUser(UserInfo user) {
        users.add(user);
    }
}
