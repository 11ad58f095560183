/*
 * Checks the dividend list page for stock 2330 against data served by StandInServers. The test
 * points NetworkManager's "S" socket at the local servers, opens NativeDividendListFragment in a
 * ContentHost, and then waits for the list adapter to fill. The NetworkManager singleton is
 * destroyed after the test so that its connections do not carry into later tests.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dividend.NativeDividendListFragment;
import app.net.NetworkManager;
import standin.StandInServers;

/** A stock's dividend page of the stock detail tabs, filled from the stand-in quote server. */
@RunWith(RobolectricTestRunner.class)
public class DividendFromStandInTest {
    private StandInServers servers;

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        servers.stop();
    }

    @Test
    public void theStocksDividendsAreListedByYear() throws Exception {
        // The servers load the default market data, and ipTable() supplies the addresses that
        // replace NetworkManager's own server table.
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        manager.connectServer("S");
        // The connection is awaited before the page opens, so the page's request goes out on a
        // connected socket.
        assertTrue(ContentHost.await(() -> manager.isSocketConnected("S")));

        ContentHost host = new ContentHost();
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        NativeDividendListFragment page = host.open(new NativeDividendListFragment(), "NewStockDetail_NativeDividend", config);
        ListView list = page.getView().findViewById(IdRes2.basedata_listview);
        // The adapter is polled because its rows only exist after the page's request is answered;
        // two rows are expected from the served data.
        assertTrue(ContentHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2025/12/11", ((TextView) first.findViewById(IdRes2.item_year)).getText().toString());
        assertEquals("16.0", ((TextView) first.findViewById(IdRes2.item_cash)).getText().toString());
    }
}
