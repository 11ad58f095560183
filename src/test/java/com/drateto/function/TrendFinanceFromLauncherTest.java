package com.drateto.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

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
        Fragment detail = openDetail("2330");
        // 2330's averages of its last 5 and 10 closes (today's deal 585 the last), its days' high and low
        assertTrue(ContentHost.await(() -> page(detail, 1, TrendAnalysisFragment.class)
                .matches("(?s).*5日均價</td><td>580<.*10日均價</td><td>576.3<.*區間最高</td><td>590<.*區間最低</td><td>560<.*")));
        // its 2025 cash dividend, the yield at 585 (a value's % shown full-width) and the average of its two years
        assertTrue(ContentHost.await(() -> page(detail, 2, FinanceAnalysisFragment.class)
                .matches("(?s).*<td>2025<.*<td>16<.*<td>2.74％<.*<td>15.25<.*")));
    }

    private Fragment openDetail(String code) throws InterruptedException {
        STKItem item = new STKItem();
        item.code = code;
        item.marketType = "01";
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

    /** Turns the fourth part to its tab; the page the tab's fragment last loaded ("" before any). */
    private static String page(Fragment detail, int tab, Class<? extends Fragment> type) {
        ((DratetoViewPager) detail.getView().findViewById(R.id.viewpager4)).setCurrentItem(tab);
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) f.getView().findViewById(IdRes2.webView)).getLastLoadDataWithBaseURL();
                return loaded == null ? "" : loaded.data;
            }
        }
        return "";
    }
}
