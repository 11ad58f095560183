package session;

import com.drateto.securities.object.UserGroup;

import observer.AppContext;

/** Ends the signed-in session: the users and the login flags are dropped. */
public class SessionCleaner {
    public static void release() {
        UserGroup.clearAll();
        AppContext.loggedIn = false;
        AppContext.quoteLoggedIn = false;
        AppContext.tradeLoggedIn = false;
        AppContext.accountLoggedIn = false;
    }
}
