package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dividend.CorpBuySellFragment;
import app.dividend.InstitutionalInvestorsFragment;
import start.StandIn;

/**
 * A stock's institutional investors in full, opened as the "see more" of its stock page opens it
 * (NewStockDetail_NativeSpCorp): a listed stock's page lists their net buying by day from the
 * stand-in quote server.
 */
@RunWith(RobolectricTestRunner.class)
public class InvestorsFromStandInTest {
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void theSeeMoreOpensTheInvestorsNetBuyingByDay() throws Exception {
        standIn = StandIn.connect("S");
        StockDetailFromStandInTest.Main main = Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).setup().get();
        // The stock's item, carrying its code and market type, goes into the Config as a
        // parcelable next to its id.
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        config.putParcelable("stkItem", item);
        // isSeeMore true and NewStockDetail false are the flags of the "see more" route.
        config.putBoolean("isSeeMore", true);
        config.putBoolean("NewStockDetail", false);
        config.putBoolean("back", true);
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
        page.putBundle("Config", config);
        main.doFunctionEvent(page);

        assertTrue(ContentHost.await(() -> main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof InstitutionalInvestorsFragment));
        Fragment screen = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        // The screen adds its child fragment after it is shown, so this wait must come first;
        // get(0) would throw on an empty list.
        assertTrue(ContentHost.await(() -> !screen.getChildFragmentManager().getFragments().isEmpty()));
        Fragment corp = screen.getChildFragmentManager().getFragments().get(0);
        assertTrue(corp instanceof CorpBuySellFragment);
        ListView list = corp.getView().findViewById(IdRes2.basedata_listview);
        assertTrue(ContentHost.await(() -> list.getAdapter().getCount() == 2));
        // getView with a null convert view builds the first row afresh, so its cells can be read
        // without the ListView having laid it out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2026/12/12", ((TextView) first.findViewById(IdRes2.item_date)).getText().toString());
        assertEquals("1520", ((TextView) first.findViewById(IdRes2.item_foreign)).getText().toString());
        assertEquals("1375", ((TextView) first.findViewById(IdRes2.item_total)).getText().toString());
    }
}
