package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * Module contract. BaseModule gives defaults for the name, columns, finishService, resolveName,
 * buildLink and isMarquee.
 */
public interface ModuleApi {
    int getTabCount();

    ArrayList<String> getTabNames();

    void layoutAt(Object parent, int topHeight, int bottomHeight, int plst, int orderHeight);

    void selectTab(int index);

    /** The log level of the module's loggers (the debug tab selectTab chooses). */
    void setLogLevel(int level);

    /** The module's part of the login's server data (GetServerData). */
    void setServerData(android.os.Bundle data);

    /** The IP servers (IPx / TLSIPx) the module connects besides the pending ones. */
    java.util.ArrayList<String> getRegisteredIps();

    /** Saves the server's custom lists (GSTKS, "@" between lists); null when the module keeps none (the caller splits them then). */
    String[] saveGroups(Activity activity, String groups);

    /** The login's custom stock list, handed to the module. */
    void syncStockList(Activity activity, String stockData);

    /** The custom list data as the module sends it (the edit screen saves this); null when the module keeps it as it is. */
    default String transformCustomData(String customData) {
        return null;
    }

    /** Whether the list is one of the module's cloud lists (none unless the module keeps some). */
    default boolean isCloudGroup(String groupCode) {
        return false;
    }

    /** A list's codes after the user edited it, handed to the module (syncStockList's single-list form). */
    default void updateGroup(String groupCode, String[] codes) {
    }

    boolean isReady();

    boolean isOnline();

    boolean isRegistered();

    boolean isActive();

    boolean isEnabledForUser();

    boolean hasPermission();

    boolean isLoaded();

    String getStatusText();

    String getModuleName();

    /**
     * Returns raw bytes, whereas getIcon returns a Drawable.
     */
    byte[] loadIcon(Context ctx, String column4);

    boolean isMarquee();

    /**
     * BaseModule returns true here by default.
     */
    boolean finishService(String phoneSn, String equType, STKItem[] stkItems);

    Drawable getIcon(Activity act, String url);

    boolean isAllowed(String packageName);

    int[] getColumnWidths(Activity act);

    /**
     * BaseModule delegates this to its own getColumns(menuRid), ignoring the Activity.
     */
    String[] loadColumns(Activity act, String menuRid);

    String resolveName(String code);

    String buildLink(Activity act, String code);

    /** Shows the module's page of a stock (type 1: its information) in a browser, when the module links one. */
    default void showStockInfo(Activity act, int type, String code) {
        String link = buildLink(act, code);
        if (link != null && link.length() > 0) {
            act.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        }
    }

    /** showStockInfo and transformCustomData under the old stock detail frame's names. */
    default void openTendyInfo(Activity act, int type, String code) {
        showStockInfo(act, type, code);
    }

    default String normalizeName(String customData) {
        return transformCustomData(customData);
    }

    boolean isMarking(String packageName);

    boolean isAvailable(Activity act);

    /** Saves the bytes under that name (readData gives them back). */
    void saveData(Context ctx, String fileName, byte[] data);

    void createPanel(Activity ctx);

    Object getPanel(Activity act);

    boolean confirmExit(Activity act);

    boolean dispatchAction(Activity act, String action, String reason, Object params);

    int getRequestCode(Activity panel);
    String formatKey(String key);
    String getLocale();
    void setLocale(String locale);
    String getSavedKey();
    boolean matchesPanel(Object object);
    /**
     * Same names as in StorageWriter, but here the value is a String.
     */
    void putPair(String key, String value);
    void removeKey(String key);
    void notifyUser(Context ctx, int id, String to);

    /** Whether the module's panel is in front on that screen. */
    boolean isShowing(Activity act);
    /** The bytes saved under that name, or null. */
    byte[] readData(Context ctx, String name);
    /** The view of the screen that a guide is laid over. */
    ViewGroup getContentRoot(Activity act);
    void init(Activity act);
}
