package app.vote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drateto.function.IdRes2;
import com.drateto.function.StockDetailFromStandInTest;
import com.drateto.securities.vote.connection.VoteSession;
import com.pellaza.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import start.StandIn;

/**
 * The electronic vote in the app's main activity, logged in against the stand-in trading server:
 * the vote menu's search lists the meetings not yet voted of the account's shares, a vote is cast
 * on one from its row, the server takes it once only, and the menu's record query lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class ElecVoteFromStandInTest {
    private StandIn standIn;
    private StockDetailFromStandInTest.Main host;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.connect("S", "P", "p");
        host = Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).setup().get();
        StandIn.login(host);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void meetingsListedAVoteCastOnceOnlyAndListedInTheRecords() throws Exception {
        ElecVoteFragment menu = new ElecVoteFragment();
        host.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, menu)
                .addToBackStack("ELEC_VOTE").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !VoteSession.getInstance().getSessionID().isEmpty());

        // the search of the menu page: all not yet voted (2317's voting has ended)
        menu.getView().findViewById(R.id.layout_vote_search).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        VoteSelectFragment select = (VoteSelectFragment) host.getSupportFragmentManager().findFragmentByTag("VoteMainSelect");
        waitFor(() -> select.adapter.getCount() == 1);
        assertEquals("2330 TSMC  2027/06/03 ~ 2027/05/31", select.adapter.getItem(0));

        vote(select, 1);
        waitFor(() -> "vote on 2330 TSMC taken".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> select.adapter.getCount() == 0);
        Map<String, String> taken = standIn.servers.market.find("vote", "account", "9801234567").get(0);
        assertEquals("2330", taken.get("code"));
        assertEquals("2", taken.get("choice"));

        // a second vote on the same meeting is refused with the server's message
        select.castVote("2330", "1");
        waitFor(() -> "already voted on 2330".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, standIn.servers.market.find("vote", "account", "9801234567").size());

        // back on the menu page, its side menu's "查詢操作紀錄" lists the vote
        host.getSupportFragmentManager().popBackStackImmediate();
        menu.menuListView.performItemClick(null, 3, 0);
        host.getSupportFragmentManager().executePendingTransactions();
        VoteQueryFragment records = (VoteQueryFragment) host.getSupportFragmentManager().findFragmentByTag("VoteQuery");
        waitFor(() -> records.adapter.getCount() == 1);
        assertTrue(records.adapter.getItem(0).endsWith("2330 TSMC  反對"));
    }

    /** Picks a choice (0 for, 1 against, 2 abstain) in the dialog of the list's first row. */
    private static void vote(VoteSelectFragment select, int choice) {
        select.listView.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = findList(dialog.getWindow().getDecorView());
        choices.performItemClick(null, choice, 0);
        ShadowLooper.idleMainLooper();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
