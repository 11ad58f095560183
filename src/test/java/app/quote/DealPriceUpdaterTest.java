/*
 * Parses a two-row ranking table with Gson into a DealPriceUpdater. It applies a pushed tick for
 * 2330 that flags only DEAL, then a list update for 2317, and checks each row's d and chg columns
 * and the recorded change flags.
 */
package app.quote;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ranking table (ABjrankn4_1's, as QuoteModelFactory reads it) applying a pushed tick. */
@RunWith(RobolectricTestRunner.class)
public class DealPriceUpdaterTest {

    private static final String TABLE = "{\"rc\":\"000\",\"item\":["
            + "{\"stk\":\"2330\",\"d\":\"500\",\"chg\":\"+1\"},"
            + "{\"stk\":\"2317\",\"d\":\"100\",\"chg\":\"-1\"}]}";

    @Test
    public void aTickChangesOnlyItsFlaggedColumnsAndAListUpdateSignsTheChange() {
        DealPriceUpdater table = new Gson().fromJson(TABLE, DealPriceUpdater.class);
        table.getCodes();

        STKItem tick = tick("2330", "512.00", "*", "12");
        // Only DEAL is flagged, so the tick's price goes into d ("512.00" is shown as "512") while
        // its change of 12 is ignored and chg stays "+1".
        Bundle flags = new Bundle();
        flags.putBoolean("DEAL", true);
        tick.updateBundle = flags;
        table.storeUpdate(tick);
        table.updateItem(tick);

        assertEquals("512", table.items.get(0).getDelta());
        assertEquals("+1", table.items.get(0).getChange());
        // Change flags name the JSON column touched, "d" only; row 2317 is untouched at "100".
        assertEquals(Arrays.asList("d"), table.getChangeFlags());
        assertEquals("100", table.items.get(1).getDelta());

        ArrayList<STKItem> list = new ArrayList<>();
        // A list update writes both price and change. Flag "/" signs the change as negative, so
        // "1.5" becomes "-1.5".
        list.add(tick("2317", "98.5", "/", "1.5"));
        table.updateList(list);
        assertEquals("98.5", table.items.get(1).getDelta());
        assertEquals("-1.5", table.items.get(1).getChange());
    }

    private static STKItem tick(String code, String deal, String flag, String change) {
        STKItem item = new STKItem();
        item.code = code;
        item.marketType = "01";
        item.deal = deal;
        item.upDownFlag = flag;
        item.upDownPrice = change;
        return item;
    }
}
