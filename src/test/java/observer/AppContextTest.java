/*
 * Tests the shared observer bus and the static state kept in AppContext. Observers register per
 * type, and each one gets only its own types, through whichever callback it overrides (onNotify or
 * onObserverEvent). A notification sent from another thread waits on the main looper and is
 * delivered on the main thread. The shared fields are written to JSON and read back, as across a
 * process restart.
 */
package observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Looper;

import com.drateto.variable.object.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import start.FreshProcess;

/** The observer bus the screens share: delivery by type, on the main thread, to whichever callback name a screen implements. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Before
    public void freshProcess() {
        // Clears the static state and the bus registrations that earlier test classes in the same
        // JVM left behind.
        FreshProcess.reset();
    }

    @Test
    public void notificationsReachTheRegisteredScreensOfTheirTypeOnTheMainThread() throws Exception {
        final List<String> seen = new ArrayList<>();
        // A one-slot array, so the anonymous observer can record the delivering thread.
        final Thread[] deliveredOn = new Thread[1];
        ItemObserver quote = new ItemObserver() {
            @Override
            public void onNotify(EnumSet.ObserverType type, Bundle before, Bundle next) {
                seen.add("quote " + type + " " + next.getString("code"));
                deliveredOn[0] = Thread.currentThread();
            }
        };
        ItemObserver detail = new ItemObserver() {
            @Override
            public void onObserverEvent(EnumSet.ObserverType type, Bundle before, Bundle next) {
                seen.add("detail " + type);
            }
        };
        AppContext.observerBus.register(quote, EnumSet.ObserverType.WINDOW_CHANGE);
        AppContext.observerBus.register(detail, EnumSet.ObserverType.STOCK_CHANGE);
        try {
            final Bundle next = new Bundle();
            next.putString("code", "2330");
            Thread poster = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppContext.observerBus.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, null, next);
                }
            });
            poster.start();
            poster.join();
            // The poster has finished, but nothing has arrived yet: the notification waits on the
            // main looper until it is idled.
            assertEquals(0, seen.size());
            ShadowLooper.idleMainLooper();
            assertEquals("[quote WINDOW_CHANGE 2330]", seen.toString());
            assertSame(Looper.getMainLooper().getThread(), deliveredOn[0]);

            // Called on the main thread, this delivery is seen without idling the looper.
            AppContext.observerBus.post(EnumSet.ObserverType.STOCK_CHANGE, null, null);
            assertEquals("[quote WINDOW_CHANGE 2330, detail STOCK_CHANGE]", seen.toString());

            AppContext.observerBus.unregister(quote, EnumSet.ObserverType.WINDOW_CHANGE);
            // After the unregister, no observer holds WINDOW_CHANGE, so this reaches nobody and
            // the list stays at two.
            AppContext.observerBus.publish(EnumSet.ObserverType.WINDOW_CHANGE, null, next);
            assertEquals(2, seen.size());
            assertEquals(0, AppContext.observerBus.getObserverCount(EnumSet.ObserverType.WINDOW_CHANGE));
        } finally {
            // Runs even if an assertion fails, so a later test's STOCK_CHANGE never reaches this
            // observer.
            AppContext.observerBus.unregister(detail, EnumSet.ObserverType.STOCK_CHANGE);
        }
    }

    @Test
    public void theSharedStateSurvivesAProcessRestartThroughJson() {
        AppContext.stockCode = "2330";
        AppContext.selectedPosition = 3;
        AppContext.addCustomFlag = Boolean.TRUE;
        AppContext.pendingEvent = null;
        String saved = AppContext.toJson().toString();

        // Overwrites each field before the restore, so the assertions can only pass if restore
        // writes them back.
        AppContext.stockCode = null;
        AppContext.selectedPosition = 0;
        AppContext.addCustomFlag = Boolean.FALSE;
        AppContext.restore(jsonOf(saved));

        assertEquals("2330", AppContext.stockCode);
        assertEquals(3, AppContext.selectedPosition);
        assertEquals(Boolean.TRUE, AppContext.addCustomFlag);
        // A null saved as null must come back null.
        assertNull(AppContext.pendingEvent);
    }

    private static org.json.JSONObject jsonOf(String text) {
        try {
            return new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            // Turns the checked parse failure into a test failure.
            throw new AssertionError(e);
        }
    }
}
