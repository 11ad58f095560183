package app.vallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.ContentHost;
import com.pellaza.R;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.net.NetworkManager;
import standin.StandInServers;
import storage.PreferenceStore;

/**
 * The VallaVio settings: on the futures tab a trend-chart slot gets a contract from the futures
 * search (the stand-in quote server's), and confirming keeps the tab's chart list.
 */
@RunWith(RobolectricTestRunner.class)
public class VallaVioSettingFragmentTest {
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
    public void aFuturesContractPickedForASlotIsKept() throws Exception {
        ContentHost host = new ContentHost();
        VallaVioSettingFragment screen = host.open(new VallaVioSettingFragment(), "FBSVallaVioFunctionSetting", null);
        screen.getView().findViewById(R.id.tab_tw_futures).performClick();
        ContentHost.await(() -> true);

        screen.showAddDialog(0);
        Dialog search = ShadowDialog.getLatestDialog();
        ContentHost.await(() -> true);
        View futures = ((ViewGroup) search.findViewById(R.id.viewpager)).getChildAt(0);
        TextView contract = futures.findViewById(R.id.select3);
        assertTrue(ContentHost.await(() -> contract.getText().length() > 0));
        futures.findViewById(R.id.button1).performClick();

        host.activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentHost.await(() -> true);

        PreferenceStore store = new PreferenceStore(host.activity);
        store.load();
        assertTrue(store.getString("TAG_STORE_TW_FUTURES_CHART_LIST", "").startsWith("TXFL6"));
    }
}
