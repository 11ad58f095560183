/*
 * Tests FuturesOptionSearchDialog against the StandIn server "S", connected before and stopped
 * after each test. Quote answers arrive asynchronously, so each test shows the dialog, then idles
 * the main looper every 20 ms until a text view fills or empties, for up to 10 s. The futures
 * tests pick the first product's contract, or switch to a product with no contracts and confirm
 * that OK does nothing. The options test checks the month and strike lists.
 */
package app.vallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter2;
import com.lanrevex.widget.OptionSearchWindow2;
import com.pellaza.R;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import start.StandIn;

/**
 * The futures tab of the futures and options search: the first product's contracts come from the
 * stand-in quote server, and OK hands the chosen contract to the caller. The options tab lists the
 * months of the product's file (GETFILE) and that month's strikes.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesOptionSearchDialogTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // A fresh connection per test keeps one test's answers from feeding the next.
        standIn = StandIn.connect("S");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void aContractOfTheFirstProductIsPicked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final STKItem[] picked = new STKItem[1];
        final int[] kind = {-1};
        FuturesOptionSearchDialog dialog = new FuturesOptionSearchDialog(activity, new ItemSelectListener() {
            @Override
            public boolean onItemSelected(STKItem item, StockFilter2 filter, int flag) {
                picked[0] = item;
                kind[0] = flag;
                return true;
            }
        });
        dialog.show();
        // Idling runs the work show() posted, so the pager's pages exist before they are looked
        // up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The futures page is the pager's child 0: select2 shows the product, select3 the
        // contract.
        View futures = ((ViewGroup) dialog.findViewById(R.id.viewpager)).getChildAt(0);
        TextView product = futures.findViewById(R.id.select2);
        TextView contract = futures.findViewById(R.id.select3);
        assertEquals("台指期", product.getText().toString());
        // The text fills only when the server answer is handled, so the loop keeps idling the
        // looper. After the 10 s limit, the assertion below fails on an empty text.
        long end = System.currentTimeMillis() + 10000;
        while (contract.getText().length() == 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The contract text is the product name plus "12", and OK passes the matching item TXFL6
        // with flag 0. The dialog is closed after the listener returned true.
        assertEquals("台指期12", contract.getText().toString());

        futures.findViewById(R.id.button1).performClick();
        assertNotNull(picked[0]);
        assertEquals("TXFL6", picked[0].code);
        assertEquals(0, kind[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aProductWithoutContractsShowsNoContractAndOkPicksNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final STKItem[] picked = new STKItem[1];
        FuturesOptionSearchDialog dialog = new FuturesOptionSearchDialog(activity, new ItemSelectListener() {
            @Override
            public boolean onItemSelected(STKItem item, StockFilter2 filter, int flag) {
                picked[0] = item;
                return true;
            }
        });
        dialog.show();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View futures = ((ViewGroup) dialog.findViewById(R.id.viewpager)).getChildAt(0);
        TextView contract = futures.findViewById(R.id.select3);
        // Waits for the first product's contract first, so the later empty text comes from the
        // switch and not from a page still loading.
        long end = System.currentTimeMillis() + 10000;
        while (contract.getText().length() == 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // 小型台指 (MXF): the stand-in server holds no contract of it, so its range comes back empty
        futures.findViewById(R.id.select2).performClick();
        // Clicking select2 opens a picker dialog; item 1 of its list is the second product.
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listview01);
        picker.performItemClick(null, 1, 1);
        end = System.currentTimeMillis() + 10000;
        // The reverse wait: loop until the contract text clears.
        while (contract.getText().length() > 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("", contract.getText().toString());

        // With no contract, OK leaves the listener uncalled and the dialog open.
        futures.findViewById(R.id.button1).performClick();
        assertNull(picked[0]);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theOptionsTabListsTheMonthsOfTheProductsFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No listener is needed, since this test never presses OK.
        FuturesOptionSearchDialog dialog = new FuturesOptionSearchDialog(activity, null);
        dialog.show();
        ViewPager pager = dialog.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Takes child 0 if it is the OptionSearchWindow2, else child 1, since after switching
        // pages the child order isn't relied on.
        View options = pager.getChildAt(pager.getChildAt(0) instanceof OptionSearchWindow2 ? 0 : 1);
        TextView month = options.findViewById(R.id.select3);
        long end = System.currentTimeMillis() + 10000;
        while (month.getText().length() == 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The file's first month shows as "12月" and its list holds 3 strikes.
        assertEquals("12\u6708", month.getText().toString());
        assertEquals(3, ((ListView) options.findViewById(R.id.listview01)).getAdapter().getCount());

        // Clicking the month opens a picker of the file's 2 months, the second being "01月".
        month.performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listview01);
        assertEquals(2, picker.getAdapter().getCount());
        assertEquals("01\u6708", picker.getAdapter().getItem(1));
    }
}
