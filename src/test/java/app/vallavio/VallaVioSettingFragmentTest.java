package app.vallavio;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.ContentHost;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import start.StandIn;
import storage.PreferenceStore;

/**
 * The VallaVio settings: on the futures tab a trend-chart slot gets a contract from the futures
 * search (the stand-in quote server's), and confirming keeps the tab's chart list.
 */
@RunWith(RobolectricTestRunner.class)
public class VallaVioSettingFragmentTest {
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
    public void aFuturesContractPickedForASlotIsKept() throws Exception {
        ContentHost host = new ContentHost();
        VallaVioSettingFragment screen = host.open(new VallaVioSettingFragment(), "FBSVallaVioFunctionSetting", null);
        screen.getView().findViewById(R.id.tab_tw_futures).performClick();
        ContentHost.await(() -> true);

        // the stand-in answers the window's contract query once the window is built, as a network's answer comes
        synchronized (standIn.servers.market) {
            screen.showAddDialog(0);
        }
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
