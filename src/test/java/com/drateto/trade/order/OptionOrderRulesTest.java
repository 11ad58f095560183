package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the futures and option order forms. Options: the price: the price steps by the options tick table (0.1 below 10,
 * 0.5 to 50, 1 to 500, ...), the limit price must sit on the tick, a spread steps by the tick of
 * its size, and the volume is whole contracts, at least one.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderRulesTest {
    private OptionOrderPage page;

    @Before
    public void setUp() {
        page = new OptionOrderPage();
        page.stockItem = new STKItem();
        page.stockItem.market = "04";
        page.stockItem.marketType = "04";
        page.stockItems = new ArrayList<>();
        page.stockItems.add(page.stockItem);
    }

    private String step(int direction, String price) {
        page.tickDirection = direction;
        return page.adjustPrice(price);
    }

    @Test
    public void singleLegPriceStepsByTheTickOfItsBand() {
        assertEquals("12.5", step(1, "12"));
        assertEquals("11.5", step(2, "12"));
        // Off the tick: up snaps down and adds a tick, down only snaps.
        assertEquals("12.5", step(1, "12.3"));
        assertEquals("12", step(2, "12.3"));
        // At a band's edge the step takes the band it moves into.
        assertEquals("51", step(1, "50"));
        assertEquals("49.5", step(2, "50"));
        // The top of the table is the limit.
        assertEquals("99999", step(1, "99999"));
    }

    @Test
    public void spreadPriceStepsByTheTickOfItsSize() {
        page.multiMode = true;
        assertEquals("-11.5", step(1, "-12"));
        assertEquals("-12", step(2, "-12.3"));
    }

    @Test
    public void limitPriceMustSitOnTheTick() {
        assertTrue(page.isValidPrice("12.5"));
        assertFalse(page.isValidPrice("12.3"));
        assertTrue(page.isValidPrice("市價"));
        page.multiMode = true;
        assertTrue(page.isValidPrice("12.3"));
    }

    @Test
    public void futuresPriceStepsByOnePointAndMustSitOnIt() {
        ThemeSettings futures = new ThemeSettings();
        futures.stockItem = new STKItem();
        futures.stockItem.marketType = "03";
        futures.tickDirection = 1;
        assertEquals("17501", futures.adjustPrice("17500"));
        futures.tickDirection = 2;
        assertEquals("17499", futures.adjustPrice("17500"));
        assertTrue(futures.isValidPrice("17500"));
        assertFalse(futures.isValidPrice("17500.5"));
    }

    @Test
    public void volumeIsWholeContractsOfAtLeastOne() {
        page.quantityInput = new EditText(RuntimeEnvironment.getApplication());
        page.increaseVolume();
        assertEquals("1", page.quantityInput.getText().toString());
        page.increaseVolume();
        assertEquals("2", page.quantityInput.getText().toString());
        page.decreaseVolume();
        page.decreaseVolume();
        assertEquals("1", page.quantityInput.getText().toString());
    }
}
