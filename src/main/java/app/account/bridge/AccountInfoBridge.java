/*
 * Exposes app account and device settings through NullAccountSettings overrides, each reading or
 * writing one member of the ACCInfo singleton, so all instances share that one state. The
 * exceptions are getStoredValue, which reads Message, getKeySet, which reads TPParameters,
 * getDeviceUuid, which reads the UserGroup login user, and getSortOrder, which counts the entries
 * of a fresh TradeAccount. Override names and the ACCInfo members they reach often differ, so
 * callers get whatever the named ACCInfo member holds.
 */
package app.account.bridge;

import android.app.Activity;

import app.plugin.NullAccountSettings;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;

import java.util.Set;

public class AccountInfoBridge extends NullAccountSettings {
    /**
     * Held only for getSortOrder, which builds a TradeAccount from it on each call.
     */
    Activity activity;

    public AccountInfoBridge(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isAutoLogin() {
        return ACCInfo.getInstance().isExtraInfo();
    }

    @Override
    public String[] getAccountIds() {
        return ACCInfo.getInstance().getUrlOrderData();
    }

    @Override
    public boolean isRememberPassword() {
        return ACCInfo.getInstance().isUSE_W9907_SYNC;
    }

    @Override
    public String getBrokerId() {
        return ACCInfo.getInstance().getTPProdID();
    }

    @Override
    public void setAccountIds(String[] s) {
        // Joins the ids with commas and drops the one trailing comma: {"A","B"} gives "A,B," and
        // then "A,B". An empty array leaves the buffer empty, so the length check skips the
        // deletion and an empty string is stored; a null array throws at s.length.
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            data.append(s[i]).append(",");
        }
        if (data.length() > 0 && data.charAt(data.length() - 1) == ',') {
            data.deleteCharAt(data.length() - 1);
        }
        // ACCInfo receives the joined string, while getAccountIds reads getUrlOrderData instead.
        ACCInfo.getInstance().setTradeFlagsFromCsv(data.toString());
    }

    @Override
    public String getServerHost() {
        return ACCInfo.getInstance().getNewsIp();
    }

    @Override
    public String getText(String key) {
        ACCInfo accinfo = ACCInfo.getInstance();
        return accinfo.getString(key);
    }

    @Override
    public void setServerHost(String host) {
        // The host goes to setTPUniqueID, while getServerHost reads getNewsIp, which setDeviceId
        // sets through setNewsIp.
        ACCInfo.getInstance().setTPUniqueID(host);
    }

    @Override
    public int getLoginType() {
        return ACCInfo.getInstance().getLoginType();
    }

    @Override
    public void setFontSize(int size) {
        // The size is passed to setDefaultAutoLogoutIndex, and getIndex reads
        // getDefaultAutoLogoutIndex.
        ACCInfo.getInstance().setDefaultAutoLogoutIndex(size);
    }

    @Override
    public boolean isTimeoutEnabled() {
        return ACCInfo.getInstance().isOpenAutoLogout();
    }

    @Override
    public boolean isLocked() {
        return ACCInfo.getInstance().isOpenStockMatching();
    }

    @Override
    public boolean isPasswordSaved() {
        return ACCInfo.getInstance().isUseNativeDeductionSetting();
    }

    @Override
    public void setToken(String token) {
        ACCInfo.getInstance().setSimpleSn(token);
    }

    @Override
    public int getIndex() {
        return ACCInfo.getInstance().getDefaultAutoLogoutIndex();
    }

    @Override
    public void setSwitchedSecurities(boolean multiSecurities) {
        ACCInfo.getInstance().setMultiSecurities(multiSecurities);
    }

    @Override
    public void setCallAppCode(String name) {
        ACCInfo.getInstance().setUrlcallappCode(name);
    }

    @Override
    public String getCallAppCode() {
        return ACCInfo.getInstance().getUrlCallAppCode();
    }

    @Override
    public boolean isVibrate() {
        return ACCInfo.getInstance().hasOverseasAccounts();
    }

    @Override
    public void setSoundEnabled(boolean inSystem) {
        ACCInfo.getInstance().isInSystem = inSystem;
    }

    @Override
    public boolean isNotificationsEnabled() {
        return ACCInfo.getInstance().isActiveBackNew;
    }

    @Override
    public boolean isDarkMode() {
        // getMuitiFinger is the same flag FingerTouchAccountFragment checks to add or strip the
        // broker prefix on account keys.
        return ACCInfo.getInstance().getMuitiFinger();
    }

    @Override
    public boolean isFirstRun() {
        return ACCInfo.getInstance().isNewActiveMessage();
    }

    @Override
    public long getLastActiveTime() {
        return ACCInfo.getInstance().getIntoBgTime();
    }

    @Override
    public long[] getTimeoutSteps() {
        return ACCInfo.getInstance().getAutoLogoutTime();
    }

    @Override
    public String getPasswordFor(String key, String defaultValue) {
        ACCInfo accinfo = ACCInfo.getInstance();
        return accinfo.getStringOrDefault(key, defaultValue);
    }

    @Override
    public String getStoredValue(String key, String defaultValue) {
        // Unlike the other readers, this looks the key up in Message and passes defaultValue on to
        // getMessage.
        return Message.getInstance().getMessage(key, defaultValue);
    }

    @Override
    public boolean isPushEnabled() {
        return ACCInfo.getInstance().getNoIntoMenu();
    }

    @Override
    public boolean isVerified() {
        return ACCInfo.getInstance().enableFakeAppValidate;
    }

    @Override
    public void setInBackground(boolean enable) {
        ACCInfo.getInstance().setIntoBG(enable);
    }

    @Override
    public String[] getBlockedCodes() {
        return ACCInfo.getInstance().getMarginTypeEnable();
    }

    @Override
    public boolean isCustomerListEnabled() {
        return ACCInfo.getInstance().isShowCustomList;
    }

    @Override
    public String[] getAutoLogoutItem() {
        return ACCInfo.getInstance().getAutoLogoutItem();
    }

    @Override
    public boolean isPersonalInfoEnabled() {
        return ACCInfo.getInstance().isAccountsToPersonalInfo;
    }

    @Override
    public String getLanguage() {
        return ACCInfo.getInstance().getApid();
    }

    @Override
    public void setLanguage(String prodId) {
        ACCInfo.getInstance().setTpProdId(prodId);
    }

    @Override
    public String getUserName() {
        return ACCInfo.getInstance().getApSource();
    }

    @Override
    public String getDeviceUuid() {
        // getLoginUser is called twice. Null is returned when UserGroup has no login user, so
        // callers must handle a null id.
        if (UserGroup.getInstance().getLoginUser() != null) {
            return UserGroup.getInstance().getLoginUser().getDeviceId();
        }
        return null;
    }

    @Override
    public String getRegion() {
        return ACCInfo.getInstance().getSecuritySingleCode();
    }

    @Override
    public void setDeviceId(String id) {
        ACCInfo.getInstance().setNewsIp(id);
    }

    @Override
    public String getSessionToken() {
        return ACCInfo.getInstance().getChangePassWordState();
    }

    @Override
    public void setLaunchAction(String action) {
        ACCInfo.getInstance().setURLOrderType(action);
    }

    @Override
    public String getPendingLaunch() {
        return ACCInfo.getInstance().getUrlOrderType();
    }

    @Override
    public void setSecuritiesName(String securitiesName) {
        ACCInfo.getInstance().setSecuritiesName(securitiesName);
    }

    @Override
    public void setLastActiveTime(long time) {
        ACCInfo.getInstance().setIntoBGTime(time);
    }

    @Override
    public boolean isChartEnabled() {
        return ACCInfo.getInstance().isOpenOddLotTrading();
    }

    @Override
    public String[] getAlertCodes() {
        return ACCInfo.getInstance().getIpxMap();
    }

    @Override
    public String[] getHiddenCodes() {
        return ACCInfo.getInstance().getOrderSetupEnable();
    }

    @Override
    public int getSortOrder() {
        // Builds a new TradeAccount from the stored activity on every call and returns its entry
        // count, so each call pays for a construction.
        TradeAccount tradeAccount = new TradeAccount(activity);
        return tradeAccount.entries.length;
    }

    @Override
    public String getServiceTel() {
        return ACCInfo.getInstance().getServiceSetupTel();
    }

    @Override
    public void setCallAppData(String callAppParam) {
        ACCInfo.getInstance().setUrlcallappParam(callAppParam);
    }

    @Override
    public String[] getOrderTels() {
        return ACCInfo.getInstance().getVoiceOrderTel();
    }

    @Override
    public String[] getFavoriteCodes() {
        return ACCInfo.getInstance().getOrderSetupParam();
    }

    @Override
    public void setFavoriteCodes(String[] f) {
        // Writes through setDontConnectList, the setter named like getDontConnectList below, while
        // getFavoriteCodes reads getOrderSetupParam.
        ACCInfo.getInstance().setDontConnectList(f);
    }

    @Override
    public Set<String> getKeySet() {
        return TPParameters.getInstance().getSelectedKeys();
    }

    @Override
    public String[] getDontConnectList() {
        return ACCInfo.getInstance().getDontConnectList();
    }

    @Override
    public String getUserId() {
        return ACCInfo.getInstance().getInputUserId();
    }
}
