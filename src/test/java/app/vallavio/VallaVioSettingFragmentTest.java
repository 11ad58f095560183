package app.vallavio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.ContentHost;
import com.pellaza.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import start.FreshProcess;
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
        // the login of a test drops with it
        FreshProcess.reset();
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

    /** A function removed on the stock tab is saved when the user goes on to the futures tab and then confirms. */
    @Test
    public void aFunctionRemovedOnATabLeftBeforeConfirmingIsSaved() throws Exception {
        // the functions offered are the logged-in account's menu (the trading server's)
        standIn.stop();
        standIn = StandIn.connect("S", "p");
        ContentHost host = new ContentHost();
        StandIn.login(host.activity);
        VallaVioSettingFragment screen = host.open(new VallaVioSettingFragment(), "FBSVallaVioFunctionSetting", null);
        ContentHost.await(() -> true);
        RecyclerView trade = screen.getView().findViewById(R.id.rv_trade);
        FuncEditAdapter functions = (FuncEditAdapter) trade.getAdapter();
        String removed = functions.getItems().get(0).getCode();
        trade.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_remove).performClick();
        screen.getView().findViewById(R.id.tab_tw_futures).performClick();
        ContentHost.await(() -> true);

        host.activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentHost.await(() -> true);

        PreferenceStore store = new PreferenceStore(host.activity);
        store.load();
        String saved = store.getString("TAG_STORE_TW_STOCK_FUNC_LIST", null);
        assertNotNull(saved);
        assertFalse(Arrays.asList(saved.split(",")).contains(removed));
    }
}
