package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoViewPager;
import com.pellaza.MyDrateto;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import intent.AccessChecker;
import start.FreshProcess;
import start.StandIn;

/**
 * The stock detail's side pages from the launcher's route (StockDetail, as the custom list opens it):
 * the fourth part's trend and finance analysis tabs ask the stand-in quote server (GETTD) for the
 * stock's analysis and fill their page template (TrendAnalysis.lst, FinanceAnalysis.lst) with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendFinanceFromLauncherTest {
    private StandIn standIn;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P");
        main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        AppSettings.brokerName = AccessChecker.getBrokerName(main); // as the login flow sets it
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
        AppSettings.brokerName = null;
    }

    @Test
    public void theTrendAndFinanceTabsShowTheStandInsAnalysisOfTheStock() throws Exception {
        Fragment detail = openDetail("2330", "01");
        // 2330's averages of its last 5 and 10 closes (today's deal 585 the last), its days' high and low
        assertTrue(ContentHost.await(() -> page(detail, 1, TrendAnalysisFragment.class)
                .matches("(?s).*5日均價</td><td>580<.*10日均價</td><td>576.3<.*區間最高</td><td>590<.*區間最低</td><td>560<.*")));
        // its 2025 cash dividend, the yield at 585 (a value's % shown full-width) and the average of its two years
        assertTrue(ContentHost.await(() -> page(detail, 2, FinanceAnalysisFragment.class)
                .matches("(?s).*<td>2025<.*<td>16<.*<td>2.74％<.*<td>15.25<.*")));
    }

    /**
     * What the trend page shows without the analysis: a stock with fewer days than an average needs (2317,
     * no earlier bars) gets "--" in its place; a product outside the listed markets (futures) is not
     * supported and nothing is asked for it.
     */
    @Test
    public void withoutTheDaysOrOutsideTheListedMarketsThePageShowsNoAnalysis() throws Exception {
        Fragment stock = openDetail("2317", "01");
        assertTrue(ContentHost.await(() -> page(stock, 1, TrendAnalysisFragment.class)
                .matches("(?s).*5日均價</td><td>--<.*10日均價</td><td>--<.*區間最高</td><td>107<.*區間最低</td><td>104.5<.*")));

        Fragment futures = openDetail("TXFL5", "03");
        assertTrue(ContentHost.await(() -> page(futures, 1, TrendAnalysisFragment.class).isEmpty() && child(futures, TrendAnalysisFragment.class) != null));
        TrendAnalysisFragment trend = child(futures, TrendAnalysisFragment.class);
        View notSupported = trend.getView().findViewWithTag("ViewNotSupport");
        assertTrue(ContentHost.await(() -> notSupported.getVisibility() == View.VISIBLE));
        assertEquals("此商品不支援此功能", ((TextView) notSupported.findViewWithTag("Text")).getText().toString());
        assertNull(shadowOf((WebView) trend.getView().findViewById(IdRes2.webView)).getLastLoadDataWithBaseURL());
    }

    private Fragment openDetail(String code, String marketType) throws InterruptedException {
        STKItem item = new STKItem();
        item.code = code;
        item.marketType = marketType;
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "StockDetail");
        open.putBundle("Config", config);
        main.onSaveArgs(open);
        assertTrue(ContentHost.await(() -> main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof StockDetailFragment
                && main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame).getView() != null));
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    private static <T extends Fragment> T child(Fragment detail, Class<T> type) {
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Turns the fourth part to its tab; the page the tab's fragment last loaded ("" before any). */
    private static String page(Fragment detail, int tab, Class<? extends Fragment> type) {
        ((DratetoViewPager) detail.getView().findViewById(R.id.viewpager4)).setCurrentItem(tab);
        Fragment f = child(detail, type);
        ShadowWebView.LoadDataWithBaseURL loaded = f == null ? null : shadowOf((WebView) f.getView().findViewById(IdRes2.webView)).getLastLoadDataWithBaseURL();
        return loaded == null ? "" : loaded.data;
    }
}
