package app.plugin;

import java.util.Set;

/**
 * Settings used through ServiceLocator.accountSettings. NullAccountSettings implements every
 * method as a no-op or fixed default.
 */
public interface AccountSettings {
    boolean isFirstRun();

    String getDeviceId();
    void setDeviceId(String id);

    /**
     * Several getters, such as this one, getRegion and getSessionToken, have no setter here; only
     * an implementation decides their value.
     */
    String getAppVersion();

    boolean isPushEnabled();

    void setLastSyncTime(long time);

    String getLastAccount();

    void setUserName(String name);

    boolean isAutoLogin();

    /**
     * No matching getter exists; passwords are read per account through getPasswordFor.
     */
    void setPassword(String pw);

    String getTheme();

    String getLanguage();

    boolean isPasswordSaved();

    boolean isNotificationsEnabled();

    String[] getAccountIds();

    int getSortOrder();

    String[] getFavoriteCodes();

    void setAccountIds(String[] ids);

    void setRememberPassword(boolean r);

    int getRefreshInterval();

    boolean isLocked();

    String getUserName();

    void setToken(String token);

    boolean isAgreedTerms();

    Set<String> getSelectedKeys();

    void setTheme(String id);

    void setSoundEnabled(boolean e);

    boolean isDarkMode();

    String getRegion();

    void setLanguage(String id);

    boolean isVibrate();

    boolean isHapticEnabled();

    boolean isVerified();

    void setFavoriteCodes(String[] codes);

    boolean isRememberPassword();

    String[] getAlertCodes();

    boolean isChartEnabled();

    int getFontSize();

    void setServerHost(String h);

    String[] getBlockedCodes();

    boolean isDebugMode();

    void setAutoRefresh(boolean r);

    String getNickName();

    long[] getTimestamps();

    String getServerHost();

    String getSessionToken();

    /**
     * NullAccountSettings returns defaultValue unchanged for any key.
     */
    String getStoredValue(String key, String defaultValue);

    String getPasswordFor(String accountCode);

    String getTokenFor(String accountCode , String userID);

    String[] getWatchlist();

    void setNickName(String nickName);

    String[] getHistoryCodes();

    void setFontSize(int size);

    String[] getRecentCodes();

    String[] getHiddenCodes();

    long getLastSyncTime();
}
