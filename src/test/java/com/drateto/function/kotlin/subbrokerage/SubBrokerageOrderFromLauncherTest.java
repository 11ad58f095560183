package com.drateto.function.kotlin.subbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drateto.function.IdRes2;
import com.drateto.loginflow.FlowManager;
import app.banner.NewPortalMainPage;
import com.pellaza.MyDrateto;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.net.NetworkManager;

import start.FreshProcess;
import start.StandIn;
import standin.StandInServers;

/**
 * The sub-brokerage order form (SubBrokerageOrder, the screen of the SUB_BROKERAGE_ORDER event that the app's
 * link and login hand on to) opened through the launcher's route: it loads the form from the order service the
 * server list names (Qac), and the form's own back command closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubBrokerageOrderFromLauncherTest {
    private StandInServers servers;
    private MyDrateto host;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        // the start's flow asks the server list (its fixed address) and keeps the order service's address it names
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        for (int i = 0; i < 50 && FlowManager.getInstance().getState() != FlowManager.STEP_DONE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        StandIn.login(host);
        // the login ends on the main page
        for (int i = 0; i < 50 && !(host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof NewPortalMainPage); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        servers.stop();
        FreshProcess.reset();
    }

    @Test
    public void theFormLoadsFromTheServersOrderServiceAndItsBackCommandClosesIt() throws Exception {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "SubBrokerageOrder");
        host.onSaveArgs(open);
        waitFor(() -> form() != null && form().getView() != null);
        WebView web = form().getView().findViewById(IdRes2.webView);
        assertEquals("http://127.0.0.1:18080/public/v1/uss/form", shadowOf(web).getLastLoadedUrl());

        form().notify("cmd=back");
        waitFor(() -> form() == null);
    }

    private SubBrokerageOrder form() {
        Fragment f = host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        return f instanceof SubBrokerageOrder ? (SubBrokerageOrder) f : null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
