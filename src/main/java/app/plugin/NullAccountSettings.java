/*
 * Implements AccountSettings with no storage. Each setter and action method does nothing. Each
 * getter returns a fixed value regardless of earlier calls, except getStoredValue, which returns
 * the caller's default. Array getters give a new empty array, except getKeyArray, which gives
 * null. Booleans are false except isFirstRun, and most strings are null apart from a few fixed
 * ones.
 */
package app.plugin;

import java.util.HashSet;
import java.util.Set;

public class NullAccountSettings implements AccountSettings {
    /**
     * This is the only boolean getter here that returns true.
     */
    public boolean isFirstRun() { return true; }
    public String getDeviceUuid() { return null; }
    public void setDeviceId(String id) {}
    /**
     * Returns a fixed string that setUserId does not change.
     */
    public String getUserId() { return "1.0.0"; }
    public boolean isPushEnabled() { return false; }
    public void setLastActiveTime(long time) {}
    public String getBrokerId() { return null; }
    public void setCallAppCode(String code) {}
    public boolean isAutoLogin() { return false; }
    public void setLaunchAction(String action) {}
    /**
     * Always returns "default", even after setLaunchAction or setLaunchUri.
     */
    public String getPendingLaunch() { return "default"; }
    /**
     * Language and region are fixed at zh_TW and TW; getServerHost and getSessionToken also return
     * TW.
     */
    public String getLanguage() { return "zh_TW"; }
    public boolean isPasswordSaved() { return false; }
    public boolean isNotificationsEnabled() { return false; }
    public String[] getAccountIds() { return new String[0]; }
    public int getSortOrder() { return 0; }
    public String[] getFavoriteCodes() { return new String[0]; }
    public void setAccountIds(String[] ids) {}
    public void setSwitchedSecurities(boolean switched) {}
    /**
     * These are fixed numbers with no setter to change them: 30 here and 14 from getLoginType.
     */
    public int getIndex() { return 30; }
    public boolean isLocked() { return false; }
    public String getUserName() { return null; }
    public void setToken(String token) {}
    public boolean isPersonalInfoEnabled() { return false; }
    /**
     * Returns a new mutable HashSet on each call, so adding to it changes nothing stored.
     */
    public Set<String> getKeySet() { return new HashSet<>(); }
    public void setSecuritiesName(String name) {}
    public void setSoundEnabled(boolean e) {}
    public boolean isDarkMode() { return false; }
    public String getRegion() { return "TW"; }
    public void setLanguage(String id) {}
    public boolean isVibrate() { return false; }
    public boolean isCustomerListEnabled() { return false; }
    public boolean isVerified() { return false; }
    public void setFavoriteCodes(String[] codes) {}
    public boolean isRememberPassword() { return false; }
    public String[] getAlertCodes() { return new String[0]; }
    public boolean isChartEnabled() { return false; }
    public int getLoginType() { return 14; }
    public void setServerHost(String host) {}
    public String[] getBlockedCodes() { return new String[0]; }
    public boolean isTimeoutEnabled() { return false; }
    public void setInBackground(boolean inBackground) {}
    public String getServiceTel() { return null; }
    /**
     * Returns an empty long array, never null.
     */
    public long[] getTimeoutSteps() { return new long[0]; }
    public String getServerHost() { return "TW"; }
    public String getSessionToken() { return "TW"; }
    /**
     * Returns the caller's default for every key: getStoredValue("k", "x") gives "x", and a null
     * default comes back null.
     */
    public String getStoredValue(String key, String defaultValue){ return defaultValue; }
    public String getText(String accountCode){ return null;}
    public String getPasswordFor(String accountCode, String userID){ return null; }
    public String[] getDontConnectList(){ return new String[0]; }
    public void setCallAppData(String data){}
    public String[] getOrderTels(){ return new String[0]; }
    public void setFontSize(int size){}
    public String[] getAutoLogoutItem(){ return new String[0]; }
    public String[] getHiddenCodes(){ return new String[0]; }
    /**
     * Returns zero even after setLastActiveTime, since that setter keeps nothing.
     */
    public long getLastActiveTime(){ return 0; }
    public String getMessage(String key){ return null; }
    public void setSecuritiesCode(String code){}
    public void setAppId(String appId){}
    public void setUserId(String userId){}
    public void setBrokerInfo(String brokerInfo){}
    public String getLoginHtmlUrl(){ return null; }
    /**
     * Returns null, unlike the other array getters here, which return empty arrays; callers
     * iterating it must check for null.
     */
    public String[] getKeyArray(){ return null; }
    public String[] getPendingIps(){ return new String[0]; }
    public void clearPendingIps(String[] ips){}
    public boolean isExtraServerEnabled(){ return false; }
    public boolean isCustomListEditable(){ return false; }
    public void setFlowFinished(boolean finished){}
    public String getAutoLoginFlag(){ return null; }
    public String getPrivacyLink(){ return null; }
    public boolean isLoggedIn(){ return false; }
    public boolean isCloudEnabled(){ return false; }
    public boolean isFloatingEnabled(){ return false; }
    public boolean isOrderVoiceAccepted(){ return false; }
    public boolean isOrderVoiceConfirmed(){ return false; }
    public boolean shouldShowHelp(){ return false; }
    public void setLaunchUri(String uri){}
    public boolean isSessionSaved(){ return false; }
    public void handleAction(String action){}
    public void handleUrl(String url){}
    /**
     * Empty rather than null, since callers compare it with equals.
     */
    public String getBrokerCode(){ return ""; }
    public boolean getApid(){ return false; }
    public String getCallAppCode(){ return null; }
}
