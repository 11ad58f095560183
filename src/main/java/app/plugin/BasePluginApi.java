/*
 * Answers the account and login half of PluginApi with empty values, so a plugin need only
 * implement the rest: strings are null, counts 0 and flags false, the clear, reset and restore
 * methods do nothing, and formatIdNo passes its input through. The metadata, lifecycle, URL and
 * menu methods stay abstract, except getMenuLabel, which returns null.
 */
package app.plugin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePluginApi implements PluginApi {
    @Override
    public String getMenuLabel(int position){
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getBrokerId() {
        return null;
    }

    @Override
    public String getAccount() {
        return null;
    }

    /**
     * Returns a new empty list on each call, so a caller adding to it changes no shared state.
     */
    @Override
    public List<String> getPaddedBrokerIds() {
        return new ArrayList<String>();
    }

    @Override
    public int getAccountLength() {
        return 0;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public boolean hasAccountList() {
        return false;
    }

    @Override
    public void clearAccounts(Activity activity) {
    }

    @Override
    public void resetPlugin() {
    }

    @Override
    public String getCustomerId() {
        return null;
    }

    @Override
    public int getCloudCount() {
        return 0;
    }

    @Override
    public int getPendingCount() {
        return 0;
    }

    @Override
    public String getUserId() {
        return null;
    }

    /**
     * Ignores the index: every index gives null here and false from isPluginEnabled.
     */
    @Override
    public String getPluginValue(int index) {
        return null;
    }

    @Override
    public boolean isPluginEnabled(int index) {
        return false;
    }

    @Override
    public void restoreSession(Activity activity) {
    }

    @Override
    public String getServerAddress() {
        return null;
    }

    @Override
    public String getPluginHost() {
        return null;
    }

    @Override
    public boolean isBidAndAccountLogin() {
        return false;
    }

    @Override
    public String getBid() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getUserKey() {
        return null;
    }

    @Override
    public String getIdNo() {
        return null;
    }

    /**
     * Returns the id number unchanged, null included.
     */
    @Override
    public String formatIdNo(String idNo) {
        return idNo;
    }
}
