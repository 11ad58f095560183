/*
 * Keeps the activity last passed to init or createPanel and treats that activity's
 * android.R.id.content view as its panel, so getPanel, matchesPanel, isShowing and the ready,
 * active and loaded checks all depend on that one reference. Named data is stored in the app's
 * private files: readData and saveData use Context file streams, putPair writes a string's bytes
 * through saveData with the stored context, and removeKey deletes the file of that name.
 * setLogLevel and selectTab write one int, which getTabCount reads back. Most other overrides
 * return fixed false, zero, null or empty answers, or do nothing.
 */
package app.account.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.plugin.BaseModule;

/**
 * The app's module (ServiceLocator.moduleApi): the screen's content root that guides are laid over,
 * the small flags the app saves by name (files of the app), and the chosen debug tab. The members no
 * caller uses keep neutral answers.
 */
public class ModuleBridge extends BaseModule {
    /**
     * Set at construction and used by putPair and removeKey; readData and saveData take their
     * context per call instead.
     */
    private final Context context;
    /**
     * Null until init or createPanel runs; each later call replaces it, so only the latest
     * activity owns the panel.
     */
    private Activity panelActivity;
    private int selectedTab;
    private String locale = "";

    public ModuleBridge(Context context) {
        this.context = context;
    }

    @Override
    public void init(Activity act) {
        createPanel(act);
    }

    @Override
    public void createPanel(Activity ctx) {
        panelActivity = ctx;
    }

    @Override
    public Object getPanel(Activity act) {
        // The activity is compared by identity, so any other activity gets null even if it shows
        // the same layout.
        return act == panelActivity ? getContentRoot(act) : null;
    }

    @Override
    public boolean matchesPanel(Object object) {
        // The content root is looked up again on each call, so an object matches only while it is
        // the same view instance the stored activity holds.
        return panelActivity != null && object == getContentRoot(panelActivity);
    }

    @Override
    public ViewGroup getContentRoot(Activity act) {
        return (ViewGroup) act.findViewById(android.R.id.content);
    }

    /** A view laid over the screen's own layout (a guide) is in front. */
    @Override
    public boolean isShowing(Activity act) {
        ViewGroup root = getContentRoot(act);
        // The activity's own layout is the content root's first child, so a count of 2 or more
        // means something was added on top; a null root gives false.
        return root != null && root.getChildCount() > 1;
    }

    @Override
    public byte[] readData(Context ctx, String name) {
        // Try-with-resources closes the stream on every path; a missing file throws
        // FileNotFoundException, which is an IOException, so an absent name yields null and not an
        // empty array.
        try (FileInputStream in = ctx.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1024-byte chunks until read returns -1; for example, a 2500-byte file is
            // copied as 1024, 1024 and 452 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves the bytes under the name. */
    @Override
    public void saveData(Context ctx, String fileName, byte[] data) {
        // MODE_PRIVATE replaces any existing file of that name; it does not append to it.
        try (FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data);
        } catch (IOException e) {
        }
    }

    @Override
    public void removeKey(String key) {
        // Keys and file names share one namespace, so this deletes whatever putPair or saveData
        // wrote under the same name.
        context.deleteFile(key);
    }

    @Override
    public void putPair(String key, String value) {
        // The string is stored in the platform default charset; a null value throws
        // NullPointerException here, before any file is touched.
        saveData(context, key, value.getBytes());
    }

    /** The chosen debug tab (MainActivity selects 3 when debugging, else 0). */
    @Override
    public void selectTab(int index) {
        selectedTab = index;
    }

    @Override
    public void setLogLevel(int level) {
        // The log level and the tab share selectedTab, so whichever of setLogLevel and selectTab
        // ran last decides what getTabCount returns.
        selectTab(level);
    }

    /** The tabs open up to the chosen one: the log level MainActivity takes. */
    @Override
    public int getTabCount() {
        return selectedTab;
    }

    @Override
    public ArrayList<String> getTabNames() {
        return new ArrayList<>();
    }

    @Override
    public void layoutAt(Object parent, int topHeight, int bottomHeight, int plst, int orderHeight) {
    }

    /**
     * Ready, active and loaded all mean only that a panel activity has been recorded.
     */
    @Override
    public boolean isReady() {
        return panelActivity != null;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isRegistered() {
        return false;
    }

    @Override
    public boolean isActive() {
        return panelActivity != null;
    }

    @Override
    public boolean isEnabledForUser() {
        return false;
    }

    @Override
    public boolean hasPermission() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return panelActivity != null;
    }

    @Override
    public String getStatusText() {
        return "";
    }

    @Override
    public byte[] loadIcon(Context ctx, String column4) {
        return null;
    }

    @Override
    public Drawable getIcon(Activity act, String url) {
        return null;
    }

    @Override
    public boolean isAllowed(String packageName) {
        return false;
    }

    @Override
    public int[] getColumnWidths(Activity act) {
        return new int[0];
    }

    @Override
    public boolean isMarking(String packageName) {
        return false;
    }

    @Override
    public boolean isAvailable(Activity act) {
        return false;
    }

    @Override
    public boolean confirmExit(Activity act) {
        return false;
    }

    @Override
    public boolean dispatchAction(Activity act, String action, String reason, Object params) {
        return false;
    }

    @Override
    public int getRequestCode(Activity panel) {
        return 0;
    }

    @Override
    public String formatKey(String key) {
        return key;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public void setLocale(String locale) {
        // Any string, including null, is stored as given and returned unchanged by getLocale.
        this.locale = locale;
    }

    @Override
    public String getSavedKey() {
        return "";
    }

    @Override
    public void notifyUser(Context ctx, int id, String to) {
    }
}
