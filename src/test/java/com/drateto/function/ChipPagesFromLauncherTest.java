package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;
import com.pellaza.MyDrateto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dividend.BrokersEntryExitFragment;
import app.dividend.CompanyTabFragment;
import app.dividend.InstitutionalInvestorsFragment;
import app.dividend.NetBuyDealerFragment;
import start.FreshProcess;
import start.StandIn;

/**
 * The chips pages a stock page's "see more" opens, from the launcher's routes: the brokers of a listed stock
 * (NewStockDetail_NativeSpBroker: its net buyers and sellers of the day, SpNewWDealer), and the institutional
 * investors of an index, whose market has no buy/sell table (NewStockDetail_NativeSpCorp: their net buying by
 * day over the market's stocks, SpNewCorp).
 */
@RunWith(RobolectricTestRunner.class)
public class ChipPagesFromLauncherTest {
    private StandIn standIn;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        // Reset both before building the activity and again in tearDown, so each test starts and
        // ends from the same process state.
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P");
        main = Robolectric.buildActivity(MyDrateto.class).setup().get();
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void theBrokersOfAListedStockAreItsNetBuyersAndSellers() throws Exception {
        Fragment page = seeMore("NewStockDetail_NativeSpBroker", "2330", "01");
        assertTrue(page instanceof BrokersEntryExitFragment);
        // The page shows its content as one child fragment; the wait lasts until exactly one is
        // attached, and that child is then checked.
        assertTrue(ContentHost.await(() -> page.getChildFragmentManager().getFragments().size() == 1));
        Fragment brokers = page.getChildFragmentManager().getFragments().get(0);
        assertTrue(brokers instanceof NetBuyDealerFragment);
        ListView buyers = brokers.getView().findViewById(IdView.net_buy_listview);
        ListView sellers = brokers.getView().findViewById(IdView.net_sell_listview);
        assertTrue(ContentHost.await(() -> buyers.getAdapter().getCount() == 1 && sellers.getAdapter().getCount() == 1));
        // texts gathers every TextView's text in the row, in child order. The last column is the
        // first figure minus the second: 1830 - 410 = 1420 for the buyer and 520 - 1275 = -755 for
        // the seller.
        assertEquals("[Drateto Securities, 1830, 410, 1420]", ContentHost.texts(buyers.getAdapter().getView(0, null, buyers)).toString());
        assertEquals("[Pellaza Capital, 520, 1275, -755]", ContentHost.texts(sellers.getAdapter().getView(0, null, sellers)).toString());
    }

    @Test
    public void theInvestorsOfAnIndexAreTheMarketsNetBuyingByDay() throws Exception {
        Fragment page = seeMore("NewStockDetail_NativeSpCorp", "0000", "05");
        assertTrue(page instanceof InstitutionalInvestorsFragment);
        assertTrue(ContentHost.await(() -> page.getChildFragmentManager().getFragments().size() == 1));
        Fragment investors = page.getChildFragmentManager().getFragments().get(0);
        assertTrue(investors instanceof CompanyTabFragment);
        ListView days = investors.getView().findViewById(IdRes2.basedata_listview);
        assertTrue(ContentHost.await(() -> days.getAdapter().getCount() == 2));
        assertEquals("[2026/12/12, 1520, -230, 85]", ContentHost.texts(days.getAdapter().getView(0, null, days)).toString());
    }

    /** A page's "see more" as the investors' and brokers' stock pages open it, for a stock of a market. */
    private Fragment seeMore(String event, String code, String marketType) throws InterruptedException {
        // Only the code and market type are set, since the events here tell a listed stock (01)
        // from an index (05).
        STKItem item = new STKItem();
        item.code = code;
        item.marketType = marketType;
        Bundle config = new Bundle();
        config.putString("stkID", code);
        config.putParcelable("stkItem", item);
        config.putBoolean("isSeeMore", true);
        config.putBoolean("NewStockDetail", false);
        config.putBoolean("back", true);
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        open.putBundle("Config", config);
        // The route bundle holds FunctionType EventManager, the event name as FunctionEvent, and
        // the stock's settings under Config.
        main.onSaveArgs(open);
        // The shown fragment must carry the event name as its tag and already have a view; shown()
        // is called again on each check, so a replacement fragment is seen.
        assertTrue(ContentHost.await(() -> shown() != null && event.equals(shown().getTag()) && shown().getView() != null));
        return shown();
    }

    private Fragment shown() {
        // The fragment now in the content frame, or null when the frame is empty.
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
