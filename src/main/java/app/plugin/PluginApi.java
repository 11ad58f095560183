/*
 * Declares what a plugin exposes to the app: descriptive data (name, label, author, version, id
 * and mode strings), URI and URL handling, lifecycle calls from initialize to release,
 * bundle-based state saving and restoring, menu entries addressed by position, and the user's
 * account and login state. BasePluginApi implements only the account and login part plus
 * getMenuLabel, leaving the rest to each plugin.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.variable.object.STKItem;

import java.util.List;

public interface PluginApi {
    public String getCnMode();

    public String getSummary();

    public String getDescription();

    public String getPluginName();

    public String getLabel();

    public String getHelpText();

    public String getHkMode();

    public String getPluginPath(String modulePath);

    public String getAuthor();

    public int getVersionCode();

    public String getId();

    public String getUsMode();

    public boolean isRequireLogin();

    public boolean isEnabled();

    public int getPosition();

    public int getPriority();

    public String parseUri(Uri uri);

    public String resolveUrl(Context ctx, String item);

    public boolean isSupported(String url);

    public void initialize(Context ctx);

    public boolean isTradable(STKItem item);

    public boolean isDirty();

    public void release();

    public void clearCache();

    public String formatText(String text);

    /**
     * restoreState takes the arguments bundle, while saveState receives one and returns a bundle;
     * whether that is the same bundle depends on the implementation.
     */
    public void restoreState(Context ctx, Bundle args);

    public Bundle saveState(Context ctx, Bundle args);

    public void showIn(Activity panel);

    public void launchIn(Activity ctx);

    public void refresh();

    public int getMenuCount();

    /**
     * getMenuLabel and setMenuLabel take the same position; BasePluginApi's getMenuLabel returns
     * null for any position.
     */
    public String getMenuLabel(int position);

    public void setMenuLabel(int position, String label);

    public int getAccountCount(int position);

    public String[] getMenuItems(int position);

    public boolean isMenuVisible(int menuIcon);

    public boolean isVisible();

    /**
     * Account and login state the screens read; BasePluginApi answers "not logged in".
     */
    public boolean isLoggedIn();

    public String getBrokerId();

    public String getAccount();

    public List<String> getPaddedBrokerIds();

    public int getAccountLength();

    public String getAccountId();

    public boolean hasAccountList();

    public void clearAccounts(Activity activity);

    public void resetPlugin();

    public String getCustomerId();

    public int getCloudCount();

    public int getPendingCount();

    public String getUserId();

    public String getPluginValue(int index);

    public boolean isPluginEnabled(int index);

    public void restoreSession(Activity activity);

    public String getServerAddress();

    public String getPluginHost();

    public boolean isBidAndAccountLogin();

    public String getBid();

    public String getPassword();

    public String getUserKey();

    public String getIdNo();

    /**
     * Takes an id number and returns it formatted; BasePluginApi returns it unchanged.
     */
    public String formatIdNo(String idNo);
}
