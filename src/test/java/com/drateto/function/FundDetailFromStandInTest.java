/*
 * Drives FundDetailFragment for fund F001 against servers started by StandInServers, with
 * NetworkManager's "S" socket pointed at them in setUp. One test waits for the header and the
 * first tab to show the served quote and net values. The other test stops the braum server first
 * and checks that the add confirmation can be raised again after it is confirmed once. Teardown
 * clears ServiceLocator.pluginApi, which the second test sets, then destroys the NetworkManager
 * singleton before stopping the servers.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.bridge.AccountBridge;
import app.fund.detail.FundDetailFragment;
import app.net.NetworkManager;
import app.plugin.ServiceLocator;
import standin.StandInServers;

/** A fund's detail screen from the stand-in quote server: its quote in the header, its net values in the first tab. */
@RunWith(RobolectricTestRunner.class)
public class FundDetailFromStandInTest {
    private StandInServers servers;
    private NetworkManager manager;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        // The connection is only started here; each test awaits isSocketConnected itself before
        // opening the page.
        manager.connectServer("S");
    }

    @After
    public void tearDown() {
        // pluginApi is a static field, so it is reset here or the AccountBridge would carry into
        // later tests.
        ServiceLocator.pluginApi = null;
        manager.destroy();
        servers.stop();
    }

    @Test
    public void theFundsQuoteAndNetValuesShow() throws Exception {
        ContentHost host = new ContentHost();
        assertTrue(ContentHost.await(() -> manager.isSocketConnected("S")));
        Bundle config = new Bundle();
        config.putString("Stk", "F001");
        FundDetailFragment page = host.open(new FundDetailFragment(), "FundDetail", config);

        View view = page.getView();
        TextView price = view.findViewById(IdRes2.price);
        // Only the price is awaited; the change and date are read right after it, on the
        // expectation that they are set together with the price.
        assertTrue(ContentHost.await(() -> price.getText().toString().equals("24.18")));
        // The percentage traces from the served numbers: the previous value is 24.18 - 0.38 =
        // 23.80, and 0.38 / 23.80 ≈ 1.597%, shown as 1.6%.
        assertEquals("▲ 0.38(1.6%)", ((TextView) view.findViewById(IdRes2.price_percent)).getText().toString());
        assertEquals("日期: 2026/12/12", ((TextView) view.findViewById(IdRes2.date)).getText().toString());
        // the first tab (trend) lists the fund's net values by date, from its own request
        assertTrue(ContentHost.await(() -> ContentHost.texts(view.findViewById(IdRes2.viewPage)).contains("23.65")));
    }

    /** A fund confirmed for the user's list while its list server is down adds nothing; a later tap asks again. */
    @Test
    public void addingAFundWhileItsListServerIsDownCanBeTriedAgain() throws Exception {
        // braum is stopped before the page opens, which leaves that socket unconnected, as checked
        // below.
        servers.braum.stop();
        ContentHost host = new ContentHost();
        assertTrue(ContentHost.await(() -> manager.isSocketConnected("S")));
        Bundle config = new Bundle();
        config.putString("Stk", "F001");
        // Set before the page opens so that the page finds a plugin API, as it would under the
        // main activity.
        ServiceLocator.pluginApi = new AccountBridge(host.activity); // as the main activity sets it up
        FundDetailFragment page = host.open(new FundDetailFragment(), "FundDetail", config);
        assertFalse(manager.isSocketConnected("braum"));

        View add = page.getView().findViewById(IdRes2.add_img);
        add.performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // The left button is pressed to confirm, and the dialog is expected to close even though
        // braum cannot take the request.
        first.findViewById(ViewIds.left_button).performClick();
        assertFalse(first.isShowing());

        // A second tap must open a new dialog instance that is showing; that shows the first
        // attempt did not leave the add action stuck.
        add.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }
}
