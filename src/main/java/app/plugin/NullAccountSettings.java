package app.plugin;

import java.util.HashSet;
import java.util.Set;

/**
 * AccountSettings that stores nothing. Setters discard their input, so no getter ever reflects a
 * set call; getters return fixed defaults.
 */
public class NullAccountSettings implements AccountSettings {
    public boolean isFirstRun() { return true; }
    /**
     * Identity and credential getters return null, not empty strings.
     */
    public String getDeviceId() { return null; }
    public void setDeviceId(String id) {}
    public String getAppVersion() { return "1.0.0"; }
    public boolean isPushEnabled() { return false; }
    public void setLastSyncTime(long time) {}
    public String getLastAccount() { return null; }
    public void setUserName(String name) {}
    public boolean isAutoLogin() { return false; }
    public void setPassword(String pw) {}
    public String getTheme() { return "default"; }
    public String getLanguage() { return "zh_TW"; }
    public boolean isPasswordSaved() { return false; }
    public boolean isNotificationsEnabled() { return false; }
    /**
     * Array getters return a new empty array on each call, never null, so callers can iterate
     * without a check.
     */
    public String[] getAccountIds() { return new String[0]; }
    public int getSortOrder() { return 0; }
    public String[] getFavoriteCodes() { return new String[0]; }
    public void setAccountIds(String[] ids) {}
    public void setRememberPassword(boolean r) {}
    public int getRefreshInterval() { return 30; }
    public boolean isLocked() { return false; }
    public String getUserName() { return null; }
    public void setToken(String token) {}
    public boolean isAgreedTerms() { return false; }
    /**
     * A fresh empty set on each call, so changes to it are not kept.
     */
    public Set<String> getSelectedKeys() { return new HashSet<>(); }
    public void setTheme(String id) {}
    public void setSoundEnabled(boolean e) {}
    public boolean isDarkMode() { return false; }
    public String getRegion() { return "TW"; }
    public void setLanguage(String id) {}
    public boolean isVibrate() { return false; }
    public boolean isHapticEnabled() { return false; }
    public boolean isVerified() { return false; }
    public void setFavoriteCodes(String[] codes) {}
    public boolean isRememberPassword() { return false; }
    public String[] getAlertCodes() { return new String[0]; }
    public boolean isChartEnabled() { return false; }
    public int getFontSize() { return 14; }
    public void setServerHost(String h) {}
    public String[] getBlockedCodes() { return new String[0]; }
    public boolean isDebugMode() { return false; }
    public void setAutoRefresh(boolean r) {}
    public String getNickName() { return null; }
    public long[] getTimestamps() { return new long[0]; }
    /**
     * Returns "TW", the same value as getRegion; getSessionToken does too.
     */
    public String getServerHost() { return "TW"; }
    public String getSessionToken() { return "TW"; }
    /**
     * Always hands back the caller's default, whatever the key.
     */
    public String getStoredValue(String key, String defaultValue){ return defaultValue; }
    public String getPasswordFor(String accountCode){ return null;}
    public String getTokenFor(String accountCode, String userID){ return null; }
    public String[] getWatchlist(){ return new String[0]; }
    public void setNickName(String nickName){}
    public String[] getHistoryCodes(){ return new String[0]; }
    public void setFontSize(int color){}
    public String[] getRecentCodes(){ return new String[0]; }
    public String[] getHiddenCodes(){ return new String[0]; }
    public long getLastSyncTime(){ return 0; }
}
