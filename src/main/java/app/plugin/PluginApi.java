package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.variable.object.STKItem;

/**
 * Plugin contract. BasePluginApi supplies a null getMenuLabel, so subclasses implement the rest.
 */
public interface PluginApi {
    public String getTitle();

    public String getSummary();

    public String getDescription();

    public String getPluginName();

    public String getLabel();

    public String getHelpText();

    public String getCategory();

    public String getPluginPath(String modulePath);

    public String getAuthor();

    public int getVersionCode();

    public String getId();

    public String getIconUrl();

    public boolean isRequireLogin();

    public boolean isEnabled();

    public int getPosition();

    public int getPriority();

    public String parseUri(Uri text);

    public String resolveUrl(Context ctx, String item);

    public boolean isSupported(String url);

    public void initialize(Context ctx);

    public boolean acceptsItem(STKItem item);

    public boolean isDirty();

    public void release();

    public void clearCache();

    public String formatText(String text);

    /**
     * handleArguments consumes a Bundle; buildArguments returns one.
     */
    public void handleArguments(Context ctx, Bundle args);

    public Bundle buildArguments(Context ctx, Bundle args);

    public void showIn(Activity panel);

    public void launchIn(Activity ctx);

    public void refresh();

    /**
     * The menu methods below take a position, except isMenuVisible, which takes an icon value.
     */
    public int getMenuCount();

    /**
     * BasePluginApi returns null here unless overridden.
     */
    public String getMenuLabel(int position);

    public void setMenuLabel(int i, String s);

    public int getMenuIcon(int position);

    public String[] getMenuItems(int position);

    public boolean isMenuVisible(int menuIcon);

    public boolean isVisible();
}
