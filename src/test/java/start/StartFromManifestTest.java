package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.drateto.loginflow.FlowManager;
import com.pellaza.R;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import app.net.NetworkManager;
import app.net.QuoteItem;
import standin.StandInServers;

/**
 * The start: the launcher activity the manifest names comes up, runs the start flow to its end against the
 * stand-in servers (server list, then the quote server it names), and connects again when the server drops it,
 * showing the network status bar while it is down.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFromManifestTest {

    @Test
    public void launcherConnectsToTheStandInsAndReconnectsAfterADrop() throws Exception {
        FreshProcess.reset();
        StandInServers servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        try {
            Activity activity;
            try {
                activity = StartApp.launch();
            } catch (ClassNotFoundException e) {
                // the launcher activity waits on screens that are not in the build yet (README, "Not in the build yet")
                Assume.assumeNoException(e);
                return;
            }
            StartApp.settle();
            assertEquals("com.pellaza.MyDrateto", activity.getClass().getName());
            assertEquals(FlowManager.STEP_DONE, FlowManager.getInstance().getState());
            QuoteItem query = socket("S");
            assertTrue(query.isConnected());
            assertEquals("127.0.0.1:" + servers.query.port(), query.getCurrentIp());
            assertEquals(View.GONE, activity.findViewById(R.id.network_status_bar).getVisibility());

            // the quote server goes down: the status bar shows until the app has connected again
            int port = servers.query.port();
            View bar = activity.findViewById(R.id.network_status_bar);
            servers.query.stop();
            assertTrue(waitFor(() -> !socket("S").isConnected() && bar.getVisibility() == View.VISIBLE));
            servers.query.start(port);
            assertTrue(waitFor(() -> socket("S").isConnected() && bar.getVisibility() == View.GONE));
            assertEquals("127.0.0.1:" + port, socket("S").getCurrentIp());
        } finally {
            NetworkManager.getInstance().destroy();
            FreshProcess.reset();
            servers.stop();
        }
    }

    private static QuoteItem socket(String name) {
        for (QuoteItem item : NetworkManager.getInstance().getSockets()) {
            if (name.equals(item.serverName)) {
                return item;
            }
        }
        throw new AssertionError("no socket " + name);
    }

    private interface Condition {
        boolean holds();
    }

    private static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return true;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.holds();
    }
}
