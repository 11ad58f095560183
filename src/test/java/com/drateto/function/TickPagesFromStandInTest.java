package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.StandIn;

/**
 * The tick pages of the stock detail: the transaction detail lists the stand-in's GETTICK ticks
 * newest first, the deal volume page sums their volumes by price, highest price first.
 */
@RunWith(RobolectricTestRunner.class)
public class TickPagesFromStandInTest {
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
    public void ticksAreListedNewestFirstAndSummedByPrice() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(IdRes2.content_frame);
        activity.setContentView(content);
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";

        TransactionDetailFragment detail = show(activity, new TransactionDetailFragment(), item);
        // Rows read time, price and volume; the 13:30:00 tick is on top because the list is newest
        // first.
        assertEquals("133000  585  5400", waitForRow(detail, 0));
        assertEquals("090000  582  1200", waitForRow(detail, 4));

        DealVolumeFragment volume = show(activity, new DealVolumeFragment(), item);
        // Grouped by price, highest first: 590 heads the list with its volumes summed.
        assertEquals("590  6900", waitForRow(volume, 0));
        assertEquals("585  5400", waitForRow(volume, 3));
    }

    private static <T extends TransactionDetailFragment> T show(FragmentActivity activity, T page, STKItem item) {
        Bundle args = new Bundle();
        args.putParcelable("stkItem", item);
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(IdRes2.content_frame, page).commitNow();
        return page;
    }

    private static String waitForRow(TransactionDetailFragment page, int index) {
        LinearLayout rows = (LinearLayout) page.getView().findViewById(R.id.quote_rows_list);
        // Waits at most ten seconds, idling the looper so posted row updates are applied.
        for (long t = System.currentTimeMillis(); rows.getChildCount() <= index && System.currentTimeMillis() - t < 10000; ) {
            ShadowLooper.idleMainLooper();
            try {
                // The pause gives the network thread time to deliver the server's answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ((TextView) rows.getChildAt(index)).getText().toString();
    }
}
