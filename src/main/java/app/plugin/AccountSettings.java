/*
 * Declares the settings the app reads and writes: account and user ids, login and session flags,
 * server host, language and region, stock code lists, timeouts, and a few actions such as
 * handleAction and handleUrl. ServiceLocator keeps one implementation in its static
 * accountSettings field. Getters and setters are declared separately, so whether a value that was
 * set is read back depends on the implementation. NullAccountSettings stores nothing and answers
 * each getter with a fixed value.
 */
package app.plugin;

import java.util.Set;

public interface AccountSettings {
    boolean isFirstRun();

    String getDeviceUuid();
    void setDeviceId(String id);

    String getUserId();

    boolean isPushEnabled();

    void setLastActiveTime(long time);

    String getBrokerId();

    void setCallAppCode(String code);

    boolean isAutoLogin();

    /**
     * Keeps the action (the URL order type) that getPendingLaunch gives back.
     */
    void setLaunchAction(String action);

    String getPendingLaunch();

    String getLanguage();

    boolean isPasswordSaved();

    boolean isNotificationsEnabled();

    String[] getAccountIds();

    int getSortOrder();

    String[] getFavoriteCodes();

    void setAccountIds(String[] ids);

    void setSwitchedSecurities(boolean switched);

    int getIndex();

    boolean isLocked();

    String getUserName();

    void setToken(String token);

    boolean isPersonalInfoEnabled();

    Set<String> getKeySet();

    void setSecuritiesName(String name);

    void setSoundEnabled(boolean e);

    boolean isDarkMode();

    String getRegion();

    void setLanguage(String id);

    boolean isVibrate();

    boolean isCustomerListEnabled();

    boolean isVerified();

    void setFavoriteCodes(String[] codes);

    boolean isRememberPassword();

    String[] getAlertCodes();

    boolean isChartEnabled();

    int getLoginType();

    void setServerHost(String host);

    String[] getBlockedCodes();

    boolean isTimeoutEnabled();

    void setInBackground(boolean inBackground);

    String getServiceTel();

    /**
     * NullAccountSettings returns an empty long array here, not null.
     */
    long[] getTimeoutSteps();

    String getServerHost();

    String getSessionToken();

    /**
     * Takes the fallback to return when the key has no value; NullAccountSettings always returns
     * that fallback.
     */
    String getStoredValue(String key, String defaultValue);

    String getText(String accountCode);

    String getPasswordFor(String accountCode , String userID);

    String[] getDontConnectList();

    void setCallAppData(String data);

    String[] getOrderTels();

    void setFontSize(int size);

    String[] getAutoLogoutItem();

    String[] getHiddenCodes();

    long getLastActiveTime();

    /**
     * Read by the login flow and the menus; NullAccountSettings answers with its defaults.
     */
    String getMessage(String key);
    void setSecuritiesCode(String code);
    void setAppId(String appId);
    void setUserId(String userId);
    void setBrokerInfo(String brokerInfo);
    String getLoginHtmlUrl();
    /**
     * NullAccountSettings returns null here but an empty set from getKeySet, so callers of this
     * array form need a null check.
     */
    String[] getKeyArray();
    /**
     * getPendingIps and clearPendingIps use the same String[] form; NullAccountSettings returns an
     * empty array and ignores the clear.
     */
    String[] getPendingIps();
    void clearPendingIps(String[] ips);
    boolean isExtraServerEnabled();
    boolean isCustomListEditable();
    void setFlowFinished(boolean finished);
    String getAutoLoginFlag();
    String getPrivacyLink();
    boolean isLoggedIn();
    boolean isCloudEnabled();
    boolean isFloatingEnabled();
    boolean isOrderVoiceAccepted();
    boolean isOrderVoiceConfirmed();
    boolean shouldShowHelp();
    void setLaunchUri(String uri);
    boolean isSessionSaved();
    void handleAction(String action);
    void handleUrl(String url);
    String getBrokerCode();
    boolean getApid();
    String getCallAppCode();
}
