package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.plugin.ServiceLocator;
import start.StandIn;

/**
 * The stock detail frames (detail screens of another version, the frame, the double and the old one; the app's StockDetail route opens
 * StockDetailFragment, and no route of the code names the frames). Here the product's hook
 * (createTabFragment) makes one for "StockDetail", and the host opens it as it opens any function
 * (doFunctionEvent, FragmentLauncher): the frame asks the stand-in quote server for the stock's quote
 * and its top part shows it; the title's arrow goes on to the list's next stock.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailFrameFromStandInTest {
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
        ServiceLocator.sessionHandler = null;
        ServiceLocator.accountSettings = null;
        ServiceLocator.pluginApi = null;
        ServiceLocator.stockActionHandler = null;
        ServiceLocator.moduleApi = null;
    }

    @Test
    public void theFrameShowsTheStandInQuoteOfItsStock() throws Exception {
        StockDetailFrame frame = openFrame("2330");
        View top = frame.getView().findViewById(IdRes2.stock_detail_frame_view_top);
        assertTrue(ContentHost.await(() -> texts(top).contains("|585|")));
        assertEquals("2330", stockId(frame));
    }

    @Test
    public void theTitlesArrowShowsTheNextStockOfTheListWithItsQuote() throws Exception {
        StockDetailFrame frame = openFrame("2330", "2317");
        View top = frame.getView().findViewById(IdRes2.stock_detail_frame_view_top);
        assertTrue(ContentHost.await(() -> texts(top).contains("|585|")));
        frame.actionBarTitle.findViewWithTag("ImageRight").performClick();
        assertTrue(ContentHost.await(() -> texts(top).contains("|106|")));
        assertEquals("2317", stockId(frame));
    }

    /** The pages' adapter telling of a change keeps the frame's own tabs, which its colour and icon updates restyle. */
    @Test
    public void theTabsKeepTheirOwnViewsWhenThePagesChange() throws Exception {
        StockDetailFrame frame = openFrame("2330");
        DratetoTabLayout tabs = frame.getView().findViewById(IdRes2.stock_detail_frame_tab);
        int count = tabs.getTabCount();
        ((ViewPager) frame.getView().findViewById(IdRes2.stock_detail_frame_view_page)).getAdapter().notifyDataSetChanged();
        assertEquals(count, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getCustomView());
    }

    @Test
    public void theDoubleFrameShowsTheStandInQuoteOfItsStock() throws Exception {
        Fragment frame = open(DoubleFrameHost.class, "2330");
        assertTrue(String.valueOf(frame), frame instanceof StockDetailFrameDouble);
        View top = frame.getView().findViewById(IdRes2.comprehensive_view_top);
        assertTrue(ContentHost.await(() -> texts(top).contains("|585|")));
        assertEquals("2330", ((TextView) frame.getView().findViewById(IdRes2.comprehensive_view_text_stock_id)).getText().toString());
    }

    @Test
    public void theOldFrameShowsTheStandInQuoteOfItsStock() throws Exception {
        Fragment shown = open(OldFrameHost.class, "2330");
        assertTrue(String.valueOf(shown), shown instanceof StockDetailFrameOld);
        StockDetailFrameOld frame = (StockDetailFrameOld) shown;
        View page = frame.getView().findViewById(R.id.fragment_stock_detail_old);
        assertTrue(ContentHost.await(() -> texts(page).contains("|585|")));
        assertEquals("TSMC", ((DratetoTextView) frame.titleBar.findViewWithTag("TextName")).getText()); // the title takes the quote's name
    }

    private StockDetailFrame openFrame(String... codes) throws Exception {
        Fragment shown = open(FrameHost.class, codes);
        assertTrue(String.valueOf(shown), shown instanceof StockDetailFrame);
        return (StockDetailFrame) shown;
    }

    /** Opens "StockDetail" with the stocks, as a list screen does (doFunctionEvent). */
    private Fragment open(Class<? extends FrameHost> host, String... codes) throws Exception {
        standIn = StandIn.connect("S", "P");
        FrameHost main = Robolectric.buildActivity(host).setup().get();
        ArrayList<STKItem> items = new ArrayList<>();
        for (String code : codes) {
            STKItem item = new STKItem();
            item.code = code;
            items.add(item);
        }
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "StockDetail");
        data.putBundle("Config", config);
        main.doFunctionEvent(data);
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    private static String stockId(Fragment frame) {
        return ((TextView) frame.getView().findViewById(IdRes2.stock_detail_frame_text_stock_id)).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder("|");
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)).substring(1));
            }
        }
        return sb.toString();
    }

    /** The test's product: StockDetailFromStandInTest's host whose createTabFragment makes the frame for StockDetail. */
    public static class FrameHost extends StockDetailFromStandInTest.Main {
        @Override
        public Fragment createTabFragment(String name, Bundle config) {
            return "StockDetail".equals(name) ? new StockDetailFrame() : null;
        }
    }

    /** The same with the old frame (its detail quote page). */
    public static class OldFrameHost extends FrameHost {
        @Override
        public Fragment createTabFragment(String name, Bundle config) {
            return "StockDetail".equals(name) ? new StockDetailFrameOld() : null;
        }
    }

    /** The same with the double frame (two panes of pages). */
    public static class DoubleFrameHost extends FrameHost {
        @Override
        public Fragment createTabFragment(String name, Bundle config) {
            return "StockDetail".equals(name) ? new StockDetailFrameDouble() : null;
        }
    }
}
