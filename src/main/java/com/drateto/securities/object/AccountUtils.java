package com.drateto.securities.object;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.drateto.securities.utility.TPParameters;

import java.util.Arrays;

/**
 * Small account helpers of the trading screens.
 */
public class AccountUtils {
    private static final String PREFS = "AccountUtils";

    /** The account line of the title bar: bold. */
    public static void applyTextStyle(Activity activity, TextView view) {
        if (view != null) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public static void applyTitleStyle(Activity activity, TextView view) {
        applyTextStyle(activity, view);
    }

    /** A long account name shrinks to one line. */
    public static void setAccountNameStyle(Activity activity, TextView view) {
        if (view != null) {
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Whether a market type (plus stock or sub type) is in the server's list of markets whose
     * orders are stopped (TPParameters item "OrderStopMarketType", comma separated).
     */
    public static boolean isOrderStopped(String marketType) {
        String list = TPParameters.getInstance().getParameterMap().get("OrderStopMarketType");
        return !TextUtils.isEmpty(list) && marketType != null && Arrays.asList(list.split(",")).contains(marketType);
    }

    /** The account sent with an order: "broker-branch-account" of the user's current account. */
    public static String getAccountData(Activity activity, UserInfo user) {
        if (user == null) {
            return "";
        }
        return user.getBrokerId() + "-" + user.getBranch() + "-" + user.getAccountNo();
    }

    /** The user's value sent with an order: the user id and the session key. */
    public static String getUserValue(Activity activity, UserInfo user) {
        return user == null ? "" : user.getUserId() + "," + user.getSessionKey();
    }

    /**
     * The call-app address an app link carries: the link itself when it names its DratetoAction (the app's own
     * form, scheme://callapp?DratetoAction=CODE), else its "cmd" parameter, else its last path part, else (a link
     * that names none, such as scheme://callapp?from=mail) the link itself, which names no code.
     */
    public static String parseUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getQueryParameter("DratetoAction") != null) {
            return uri.toString();
        }
        String cmd = uri.getQueryParameter("cmd");
        return cmd != null ? cmd : uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.toString();
    }

    /** Remembers whether fingerprint login is on for this product. */
    public static void setFingerprintEnabled(Activity activity, Object certificateHelper, boolean enabled) {
        if (activity != null) {
            activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit()
                    .putBoolean("FingerprintEnabled", enabled).apply();
        }
    }
}
