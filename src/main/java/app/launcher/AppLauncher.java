package app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import intent.AccessChecker;

/**
 * The menus' entries that leave the app's own screens (MENU_CALLAPP, MENU_OPEN_WEBVIEW): another
 * app named by its package, or a web page in the app's web page screen.
 */
public class AppLauncher {

    /**
     * Opens the app with that package id (its store page when it isn't installed); with confirm,
     * the user is asked first, under the menu title.
     */
    public static void launchApp(final Activity activity, String title, final String appId, boolean confirm) {
        if (!confirm) {
            launch(activity, appId);
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launch(activity, appId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    static void launch(Activity activity, String appId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appId);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app and no store to show it
        }
    }

    /** A web page of a menu entry, in the app's web page screen (ShowTradeWebUrl). */
    public static void openWebView(Activity activity, String uri, String menuId, String title) {
        AccessChecker.openPage(activity, title, uri);
    }
}
