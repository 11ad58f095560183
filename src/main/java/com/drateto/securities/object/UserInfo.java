package com.drateto.securities.object;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One logged-in (or remembered) user: identity, passwords and keys of the session, the trading
 * accounts by category and the account currently used for orders. Screens of several versions
 * read the same values under different names (getId / getIdNo / getUserId / getPersonalId,
 * getSessionId / getSessionKey / getLoginKey, ...); those getters return the same value.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Account categories: domestic stock, domestic futures and options, foreign stock, foreign futures. */
    public static final int TYPE_STOCK = 0;
    public static final int TYPE_FUTURES = 1;
    public static final int TYPE_OVERSEAS = 2;
    public static final int TYPE_OVERSEAS_FUTURES = 3;
    private static final int TYPE_COUNT = 4;

    /** Version of the stored record; records below 2 lack the account code and name. */
    public int classVersion = 2;
    /** Category (TYPE_) of the current account. */
    public int currentType;
    /** The login type the session was opened with. */
    public String loginType = "";

    private String userId = "";
    private String subId = "";
    private String customerNo;
    private String name = "";
    private int type;
    private String accountType = "";
    private String password = "";
    private String tradePassword = "";
    private String caPassword = "";
    private String caIdentity = "";
    private String caType = "";
    private String certId = "";
    private String sessionKey = "";
    private String pwdKey = "";
    private String ip = "";
    private String deviceId = "";
    private String economyCode = "";
    private String extraCode = "";
    private String homeURL = "";
    private String accountCode;
    private String accountName;
    private boolean branchAccount;
    private boolean subAccount;
    private boolean enabled = true;
    private boolean loggedIn;
    private String[] menuLabels = new String[0];
    private final CaInfo caInfo = new CaInfo();
    private final DayTradeInfo dayTradeInfo = new DayTradeInfo();
    private final Config config = new Config();
    private String caBirthday = "";
    private String caPwInputType = "";
    private String caGenkeyInputMode = "";
    private String savedPassword = "";
    private String userType = "";
    private final ServerInfo serverInfo = new ServerInfo();
    private final LoginInfo loginInfo = new LoginInfo();
    private final List<List<UserDetailInfo>> accounts = new ArrayList<List<UserDetailInfo>>();
    private UserDetailInfo currentAccount;

    public UserInfo() {
        for (int i = 0; i < TYPE_COUNT; i++) {
            accounts.add(new ArrayList<UserDetailInfo>());
        }
    }

    public UserInfo(String userId, String name) {
        this();
        setUserId(userId);
        this.name = name == null ? "" : name;
    }

    /** Certificate (CA) of the user. */
    public static class CaInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean enabled;
        public String subject = "";
        public String issuer = "";
        public String serial = "";

        public boolean isCaEnabled() {
            return enabled;
        }

        public String getSubject() {
            return subject;
        }

        public String getIssuer() {
            return issuer;
        }

        public String getSerial() {
            return serial;
        }

        /** Certificate use is confirmed by fingerprint. */
        public boolean fingerTouch;

        public boolean getFingerTouch() {
            return fingerTouch;
        }
    }

    /** The user's day trade agreement: the text shown on the order screen. */
    public static class DayTradeInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String message = "";

        public String getMessage() {
            return message;
        }
    }

    /** How the order screens treat the user: whether an order error is shown in a dialog. */
    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean showError = true;

        public boolean isShowError() {
            return showError;
        }
    }

    /** The trading server the user's session is on. */
    public static class ServerInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String center = "";
        public String serverSite = "";

        public String getCenter() {
            return center;
        }

        public String getServerSite() {
            return serverSite;
        }
    }

    /** Values of the login the session came from. */
    public static class LoginInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String accountType = "";
        public String subAccount = "";

        public String getAccountType() {
            return accountType;
        }

        public String getSubAccount() {
            return subAccount;
        }
    }

    // ---- identity ----

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getId() {
        return userId;
    }

    public String getIdNo() {
        return userId;
    }

    public String getPid() {
        return userId;
    }

    public String getPersonalId() {
        return userId;
    }

    public String getLoginId() {
        return userId;
    }

    public String getMainId() {
        return userId;
    }

    public String getID() {
        return userId;
    }

    public String getUserCode() {
        return userId;
    }

    public String getUserNo() {
        return userId;
    }

    public String getIdNumber() {
        return userId;
    }

    /** The user's code, by which findUser looks the user up. */
    public String getCode() {
        return userId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    /** The customer number, the user id when none was given. */
    public String getCustomerNo() {
        return TextUtils.isEmpty(customerNo) ? userId : customerNo;
    }

    public String getCustomerId() {
        return getCustomerNo();
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return name;
    }

    /** "name (id)", or the id alone for a user without a name. */
    public String getDisplayText() {
        return TextUtils.isEmpty(name) ? userId : name + " (" + userId + ")";
    }

    public int getType() {
        return type;
    }

    /** The kind of user as the server names it. */
    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType == null ? "" : userType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    // ---- secrets and session ----

    public String getPassword() {
        return password;
    }

    public String getPWD() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public String getTradePassword() {
        return tradePassword;
    }

    public void setTradePassword(String tradePassword) {
        this.tradePassword = tradePassword == null ? "" : tradePassword;
    }

    public String getCaPassword() {
        return caPassword;
    }

    public void setCaPassword(String caPassword) {
        this.caPassword = caPassword == null ? "" : caPassword;
    }

    public String getCaIdentity() {
        return caIdentity;
    }

    public void setCaIdentity(String caIdentity) {
        this.caIdentity = caIdentity;
    }

    /** "TWCA" or "FSCA": the authority of the certificate used to sign. */
    public void setCaType(String caType) {
        this.caType = caType;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId == null ? "" : certId;
    }

    public String getCertificateSerial() {
        return certId;
    }

    public CaInfo getCaInfo() {
        return caInfo;
    }

    public CaInfo getCaSettings() {
        return caInfo;
    }

    /** The birthday checked with the certificate. */
    public String getCaBirthday() {
        return caBirthday;
    }

    public void setCaBirthday(String caBirthday) {
        this.caBirthday = caBirthday == null ? "" : caBirthday;
    }

    public DayTradeInfo getDayTradeInfo() {
        return dayTradeInfo;
    }

    public Config getConfig() {
        return config;
    }

    /** The trade password remembered on this device ("" when none is). */
    public String getSavedPassword() {
        return savedPassword;
    }

    public void setSavedPassword(String savedPassword) {
        this.savedPassword = savedPassword == null ? "" : savedPassword;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey == null ? "" : sessionKey;
    }

    public String getSessionId() {
        return sessionKey;
    }

    public String getLoginKey() {
        return sessionKey;
    }

    public String getUserKey() {
        return sessionKey;
    }

    public String getKey() {
        return sessionKey;
    }

    public String getTOKEN() {
        return sessionKey;
    }

    public String getPwdKey() {
        return pwdKey;
    }

    public void setPwdKey(String pwdKey) {
        this.pwdKey = pwdKey;
    }

    public String getIp() {
        return ip;
    }

    public String getClientIP() {
        return ip;
    }

    public String getIP() {
        return ip;
    }

    /** How the certificate password is typed, and how its key is made. */
    public String getCaPwInputType() {
        return caPwInputType;
    }

    public String getCaGenkeyInputMode() {
        return caGenkeyInputMode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEconomyCode() {
        return economyCode;
    }

    public void setEconomyCode(String economyCode) {
        this.economyCode = economyCode;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public String getHomeURL() {
        return homeURL;
    }

    public void setHomeURL(String homeURL) {
        this.homeURL = homeURL;
    }

    // ---- state ----

    public boolean isBranchAccount() {
        return branchAccount;
    }

    public void setBranchAccount(boolean branchAccount) {
        this.branchAccount = branchAccount;
    }

    public boolean isSubAccount() {
        return subAccount;
    }

    public void setSubAccount(boolean subAccount) {
        this.subAccount = subAccount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    // ---- menus ----

    public void setMenuLabels(String[] menuLabels) {
        this.menuLabels = menuLabels == null ? new String[0] : menuLabels;
    }

    public boolean hasMenu(int index) {
        return index >= 0 && index < menuLabels.length && !TextUtils.isEmpty(menuLabels[index]);
    }

    public String getMenuLabel(int index) {
        return hasMenu(index) ? menuLabels[index] : "";
    }

    /** The user's own menu labels, or null for a user without a menu of their own. */
    public String[] getSpecialMenu() {
        return menuLabels.length == 0 ? null : menuLabels;
    }

    // ---- accounts ----

    /** Adds an account under its category; the first account becomes the current one. */
    public void addAccount(UserDetailInfo detail) {
        getAccounts(detail.getType()).add(detail);
        if (currentAccount == null) {
            setCurrentAccount(detail);
        }
    }

    /** The accounts of a category (an empty list for an unknown category). */
    public List<UserDetailInfo> getAccounts(int type) {
        if (type < 0 || type >= TYPE_COUNT) {
            return new ArrayList<UserDetailInfo>();
        }
        return accounts.get(type);
    }

    public List<UserDetailInfo> getAccountsByType(int type) {
        return getAccounts(type);
    }

    public List<UserDetailInfo> getAccountsOfType(int type) {
        return getAccounts(type);
    }

    public List<UserDetailInfo> getDetails(int type) {
        return getAccounts(type);
    }

    public List<UserDetailInfo> getStockAccounts() {
        return getAccounts(TYPE_STOCK);
    }

    public List<UserDetailInfo> getFutureAccounts() {
        return getAccounts(TYPE_FUTURES);
    }

    public List<UserDetailInfo> getOverseasAccounts() {
        return getAccounts(TYPE_OVERSEAS);
    }

    public List<UserDetailInfo> getOverseasFutureAccounts() {
        return getAccounts(TYPE_OVERSEAS_FUTURES);
    }

    /** The stock (securities) accounts of the user, as the merge page lists them. */
    public List<UserDetailInfo> getSCUserList() {
        return getStockAccounts();
    }

    /** The first stock account, or null for a user without one. */
    public UserDetailInfo getStockAccount() {
        List<UserDetailInfo> list = getStockAccounts();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first futures account, or null for a user without one. */
    public UserDetailInfo getFuturesAccount() {
        List<UserDetailInfo> list = getFutureAccounts();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first foreign stock (GO) account, or null. */
    public UserDetailInfo getGoAccount() {
        List<UserDetailInfo> list = getOverseasAccounts();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first foreign futures (EO) account, or null. */
    public UserDetailInfo getOverseasAccount() {
        List<UserDetailInfo> list = getOverseasFutureAccounts();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first account that has an account number, or null. */
    public UserDetailInfo getAvailableFirstAccount() {
        for (UserDetailInfo d : getAccountDetails()) {
            if (d.getAccount().length() > 0) {
                return d;
            }
        }
        return null;
    }

    /** All accounts, category by category. */
    /** All accounts of the user, every category (PostDataBuilder's account list). */
    public List<UserDetailInfo> getAccounts() {
        return getAccountDetails();
    }

    public List<UserDetailInfo> getAccountDetails() {
        List<UserDetailInfo> all = new ArrayList<UserDetailInfo>();
        for (List<UserDetailInfo> list : accounts) {
            all.addAll(list);
        }
        return all;
    }

    public List<UserDetailInfo> getDetailInfoList() {
        return getAccountDetails();
    }

    public UserDetailInfo getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(UserDetailInfo account) {
        this.currentAccount = account;
        if (account != null) {
            currentType = account.getType();
        }
    }

    public void setDetail(UserDetailInfo account) {
        setCurrentAccount(account);
    }

    public UserDetailInfo getAccount() {
        return currentAccount;
    }

    public UserDetailInfo getDetailInfo() {
        return currentAccount;
    }

    public UserDetailInfo getAccountInfo() {
        return currentAccount;
    }

    /** The settings of the current account (certificate, credit trading, signing). */
    public UserDetailInfo getAccountSetting() {
        return currentAccount;
    }

    public UserDetailInfo getSelectedAccount() {
        return currentAccount;
    }

    /** The account marked selected ("Y"), else the first account, else null. */
    public UserDetailInfo getDefaultAccount() {
        List<UserDetailInfo> all = getAccountDetails();
        for (UserDetailInfo detail : all) {
            if ("Y".equals(detail.getSelected())) {
                return detail;
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /** The current account when it is of that category, else the category's first account. */
    public UserDetailInfo getAccount(int type) {
        if (currentAccount != null && currentAccount.getType() == type) {
            return currentAccount;
        }
        List<UserDetailInfo> list = getAccounts(type);
        return list.isEmpty() ? null : list.get(0);
    }

    public String getAccountNo() {
        return currentAccount == null ? "" : currentAccount.getAccount();
    }

    public String getAccountId() {
        return getAccountNo();
    }

    public String getBranch() {
        return currentAccount == null ? "" : currentAccount.getBranch();
    }

    public String getBranchId() {
        return getBranch();
    }

    public String getBranchNo() {
        return getBranch();
    }

    public String getBranchCode() {
        return getBranch();
    }

    public String getBid() {
        return getBranch();
    }

    public String getBrokerId() {
        return currentAccount == null ? "" : currentAccount.getBrokerId();
    }

    @Override
    public String toString() {
        return getDisplayText();
    }
}
