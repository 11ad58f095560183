package observer;

import android.os.Bundle;

/**
 * AppContext under the name the login manager uses: the pending navigation it acts on after the
 * login (pendingEvent, pendingGroupId, ... are AppContext's own fields), the shared values (extras is
 * AppContext.data), and the login manager's own flags.
 */
public class AppState extends AppContext {
    public static final Bundle extras = AppContext.data;

    /** An HTML page (rules, announcement) is still to be shown before the main page. */
    public static boolean htmlPagePending;
    public static boolean logoutPending;
    public static boolean needRuleConfirm;
    public static boolean pendingCustomEdit;
    public static boolean pendingCustomList;
    public static int pendingItemPosition;
    /** A page to open once logged in. */
    public static String pendingPage;
    /** A stock (or a comma list of stocks, with their JSON) to open once logged in. */
    public static String pendingStockCode;
    public static String pendingStockListJson;
    public static boolean personalMessagePending;
    /** The server's configuration from the last server list answer. */
    public static Object serverConfig;
    public static boolean testMode;
}
