package com.drateto.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.bridge.AccountBridge;
import app.account.bridge.AccountInfoBridge;
import app.account.bridge.ModuleBridge;
import app.net.NetworkManager;
import app.plugin.ServiceLocator;
import model.CustomStockStore;
import standin.StandInServers;

/** Editing a custom list: a stock ticked off a list is taken out of it once the server took the list, and the store reads it back. */
@RunWith(RobolectricTestRunner.class)
public class FinanceListEditFromStandInTest {
    private StandInServers servers;
    private NetworkManager manager;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        manager.connectServer("S");
        assertEquals("S", ready.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        manager.destroy();
        servers.stop();
    }

    @Test
    public void aStockTickedOffIsSavedOutOfTheList() throws Exception {
        ContentHost host = new ContentHost();
        // the plug-in bridges MyDrateto registers at its start
        ServiceLocator.accountSettings = new AccountInfoBridge(host.activity);
        ServiceLocator.pluginApi = new AccountBridge(host.activity);
        ServiceLocator.moduleApi = new ModuleBridge(host.activity);
        Bundle config = new Bundle();
        config.putString("Gid", "1");
        config.putStringArray("GroupItemCode", new String[]{"2330", "2317", "2454"});
        config.putBundle("GroupItemData", new Bundle());
        FinanceListEditFragment screen = host.open(new FinanceListEditFragment(), "FinanceListEditManager", config);

        RecyclerView list = screen.getView().findViewWithTag("ListviewDrag");
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewWithTag("ImageDelete").performClick();
        host.activity.getSupportActionBar().getCustomView().findViewById(IdRes2.actionbar_left).performClick();

        CustomStockStore store = new CustomStockStore();
        assertTrue(ContentHost.await(() -> store.loadData(host.activity).codeValues.containsKey("1")
                && store.getCodes(host.activity, "1").length == 2));
        assertArrayEquals(new String[]{"2330", "2454"}, store.getCodes(host.activity, "1"));
    }
}
