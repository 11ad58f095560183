package com.drateto.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.bridge.AccountBridge;
import app.account.bridge.AccountInfoBridge;
import app.account.bridge.ModuleBridge;
import app.plugin.ServiceLocator;
import model.CustomStockStore;
import start.StandIn;

/** Editing a custom list: a stock ticked off a list is taken out of it once the server took the list, and the store reads it back. */
@RunWith(RobolectricTestRunner.class)
public class FinanceListEditFromStandInTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.connect("S");
    }

    @After
    public void tearDown() {
        standIn.stop();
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
