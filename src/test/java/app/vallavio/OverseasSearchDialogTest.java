package app.vallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter2;
import com.lanrevex.widget.OverseasSearchDialog;
import com.lanrevex.widget.SearchResultAdapter;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.StandIn;

/**
 * The overseas search's first page: a quick-list entry is searched on the stand-in quote server,
 * and the stock picked from the answer goes to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseasSearchDialogTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.connect("S");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper; work posted there, such as
        // clicks or adapter refreshes, only takes effect after this.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(OverseasSearchDialog dialog) {
        ViewPager2 pager = dialog.findViewById(R.id.viewpager);
        // A ViewPager2 keeps its pages in an internal RecyclerView, its first child; the page at
        // position 0 must already be laid out, or findViewByPosition returns null.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.getLayoutManager().findViewByPosition(0).findViewById(R.id.recycler_view);
    }

    /** Lets the pages and their lists bind and lay out. */
    private static void layout(View v) {
        // Three rounds of idle, measure and layout, so work posted during one round is bound and
        // laid out by the next.
        for (int i = 0; i < 3; i++) {
            idle();
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 720, 1280);
        }
    }

    @Test
    public void aQuickListEntryIsSearchedAndItsStockPicked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener store the picked item through a local
        // that stays effectively final.
        final STKItem[] picked = new STKItem[1];
        OverseasSearchDialog dialog = new OverseasSearchDialog(activity, new ItemSelectListener() {
            @Override
            public boolean onItemSelected(STKItem item, StockFilter2 filter, int flag) {
                picked[0] = item;
                return true;
            }
        });
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        layout(root);

        RecyclerView quick = list(dialog);
        assertEquals(2, quick.getAdapter().getItemCount());
        TextView first = (TextView) quick.getLayoutManager().findViewByPosition(0);
        assertEquals("道瓊工業", first.getText().toString());
        first.performClick();

        // the answer fills the list's adapter on the network thread, then the page refreshes on the main one
        SearchResultAdapter results = (SearchResultAdapter) quick.getAdapter();
        // Polls for up to 10000 ms in 20 ms steps without idling the main looper, checking only
        // the adapter's own state; if time runs out, the assertions below fail instead.
        long end = System.currentTimeMillis() + 10000;
        while (!(results.hasResults() && results.getItemCount() == 1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The page's refresh was posted to the main looper, so this layout both runs it and lays
        // out the new row.
        layout(root);
        View row = list(dialog).getLayoutManager().findViewByPosition(0);
        assertEquals("道瓊工業指數", ((TextView) row).getText().toString());
        row.performClick();
        assertEquals("DJI", picked[0].code);
        assertFalse(dialog.isShowing());
    }
}
