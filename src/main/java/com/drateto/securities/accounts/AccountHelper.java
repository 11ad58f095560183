package com.drateto.securities.accounts;

import android.app.Activity;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Account lists and names of the account screens.
 */
public class AccountHelper {
    /** Account type of foreign futures (see UserInfo.TYPE_OVERSEAS_FUTURES). */
    public static final int OVERSEAS_FUTURES = 3;
    public static final String OVERSEAS_FUTURES_TITLE = "海期";

    /** Names the account list shows for the foreign stock and futures entries. */
    public static String stockName = "海外股市";
    public static String futuresName = "海外期貨";

    /** The current user's accounts of a type ("0" stock, "1" futures, ...). */
    public static List<UserDetailInfo> getAccountList(Activity activity, String type) {
        try {
            return UserGroup.getInstance().getAccountList(Integer.parseInt(type));
        } catch (NumberFormatException e) {
            return new ArrayList<UserDetailInfo>();
        }
    }

    /** The names shown for accounts, in the same order. */
    public static String[] toAccountNames(List<UserDetailInfo> accounts) {
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getDisplayName();
        }
        return names;
    }

    /** The menu group of an account flag: the text before its first ":" (or the flag itself). */
    public static String getServerId(String accountFlag) {
        if (accountFlag == null) {
            return "";
        }
        int colon = accountFlag.indexOf(':');
        return colon < 0 ? accountFlag : accountFlag.substring(0, colon);
    }

    /** The account in a scanned code: the value of its "ACCOUNT=" item, else "". */
    public static String extractAccount(String scanContent) {
        if (scanContent == null) {
            return "";
        }
        for (String part : scanContent.split("[&;,]")) {
            if (part.startsWith("ACCOUNT=")) {
                return part.substring("ACCOUNT=".length());
            }
        }
        return "";
    }
}
