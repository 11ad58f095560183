package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.IdRes2;
import com.drateto.variable.object.AppSettings;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.net.NetworkManager;
import app.net.QuoteItem;
import standin.StandInServers;

/**
 * From the launcher, logged in (the login goes on to the main page, the next screen): the quote server goes down, the
 * main screen shows its network status bar and, once the connection stays down (ReConnectTime), the reconnect dialog;
 * with the server back, its reconnect button brings the connection back and the bar and dialog go.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectFromLauncherTest {
    private StandInServers servers;
    private ActivityController<? extends Activity> app;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        activity = (AppCompatActivity) (app = StartApp.launcher().setup()).get();
        StartApp.settle();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        FreshProcess.reset();
        servers.stop();
    }

    @Test
    public void aDroppedQuoteServerShowsTheStatusBarThenTheReconnectDialogWhoseButtonReconnects() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        assertEquals(3, AppSettings.getLoginLevel());
        View bar = activity.findViewById(IdRes2.network_status_bar);
        assertEquals(View.GONE, bar.getVisibility());

        int port = servers.query.port();
        servers.query.stop();
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE, 10));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("目前無法使用網路，請檢查網路設定。",
                ((TextView) dialog.findViewById(R.id.drateto_dialog_context_message)).getText().toString());

        servers.query.start(port);
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        assertTrue(waitFor(() -> quoteConnected() && bar.getVisibility() == View.GONE && !dialog.isShowing(), 30));
    }

    /**
     * The app ended (its activity destroyed, the process kept) and started again: the activity's onStart connects the
     * quote server again, whose answer can come before the start screen (LoginManager) is in front, while the main
     * thread still runs the start (here it waits between onStart and onResume); the start screen goes on to the portal.
     */
    @Test
    public void theAppStartedAgainInItsProcessGoesOnToThePortalWhenTheQuoteServerAnswersBeforeItsStartScreenIsInFront() throws Exception {
        app.pause().stop().destroy();
        ActivityController<? extends Activity> again = StartApp.launcher().create().start();
        for (int i = 0; i < 100 && !quoteConnected(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        FragmentManager screens = ((AppCompatActivity) again.postCreate(null).resume().visible().get()).getSupportFragmentManager();
        assertTrue(waitFor(() -> screens.findFragmentByTag("MENU") != null && screens.findFragmentByTag("MENU").isResumed(), 10));
    }

    private static boolean quoteConnected() {
        QuoteItem socket = NetworkManager.getInstance().findSocket("S");
        return socket != null && socket.isConnected();
    }

    private static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }
}
