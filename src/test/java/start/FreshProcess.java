package start;

import java.lang.reflect.Field;
import java.util.Map;

import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.AppSettings;
import com.pellaza.customize.FinanceListFragment;

import constants.PrefKeys;
import observer.AppContext;
import observer.AppState;

/**
 * The app starts in a new process, with no login flow yet. Surefire runs every test class in one JVM and
 * Robolectric keeps the app's static fields between them, so a test that starts the app drops the flow an
 * earlier test's start left behind (e.g. one that stopped at the server list, status 66003, which the
 * start screen does not run again). A test that started the app drops, when done, the flow and the trade
 * library's adapter its activity made (TPLibAdapter keeps the activity that created it and hands a later
 * test's login to that one), and the users logged in (UserGroup: a start that finds a user goes on as logged in).
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() {
        drop(FlowManager.class);
        drop(TPLibAdapter.class);
        drop(UserGroup.class);
        // the finance database (the fingerprint entries) that an earlier test's app opened, which a later login reads
        set(SQLiteHelperFactory.class, "financeDatabase", null);
        // a fingerprint check an earlier test's login page started, or its certificate's key (caActive): while either
        // stands, a later login page starts no fingerprint check (TPLibAdapter's isChecking)
        security.LoginSecurityManager.stopAuth();
        security.CertificateSecurityManager.caActive = false;
        // a push message's page opened by an earlier start makes a later start's flow skip to its end
        AppState.personalMessagePending = false;
        // a push message that waited for a login an earlier test did not finish opens instead of a later login's next screen
        AppContext.data.remove(PrefKeys.PENDING_MESSAGE);
        // an earlier test's server list named the quote-push service (RDXQueryPush), which routes the quote queries
        AppSettings.rdxMerge = false;
        // the custom list's page and group an earlier test chose (static: kept for the list's next screen)
        set(FinanceListFragment.class, "selectedPageIndex", 0);
        set(FinanceListFragment.class, "selectedGroupIndex", -1);
        // the portal news' tab an earlier test chose (static: kept for the portal's next news block)
        set(app.banner.NewsPortalFragment.class, "selectedTab", 0);
        // the screens an earlier test left registered on the observer bus get a later test's notifications
        try {
            Field map = AppContext.ObserverBus.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(AppContext.observerBus)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void drop(Class<?> singleton) {
        set(singleton, "instance", null);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
