package com.drateto.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.loginflow.GetServerBackData;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoViewPager;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.bridge.AccountBridge;
import app.account.bridge.AccountInfoBridge;
import app.account.bridge.LoginHelper;
import app.account.bridge.MenuBridge;
import app.account.bridge.ModuleBridge;
import app.net.NetworkManager;
import app.plugin.ServiceLocator;
import intent.AccessChecker;
import plugin.PagerArgs;
import plugin.PagerParams;
import provider.MenuProvider;
import provider.SubMenuProvider;
import standin.StandInServers;

/**
 * The stock detail job. Through the program's route: a screen opens "StockDetail" with a stock list
 * (doFunctionEvent, as the custom list does), the main activity shows StockDetailFragment, which
 * asks the stand-in quote-push service (RDXQueryPush) for the stock's quote: the header and the
 * best-five page show it and follow a deal the push server sends; switching a page tab shows that
 * page with the stock's data from the stand-in quote server.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailFromStandInTest {
    private StandInServers servers;
    private NetworkManager manager;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        // the server list's answer, as the login flow reads it (it names the quote-push service)
        GetServerBackData serverList = new GetServerBackData();
        serverList.parseWebData(null, "ServerIP=" + servers.ipTable());
        manager.setServerIpTable(serverList.serverIP);
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        for (String name : new String[]{"S", "P"}) {
            manager.connectServer(name);
            assertEquals(name, ready.poll(10, TimeUnit.SECONDS));
        }
        // as the login flow connects it once S is up
        assertTrue(AppSettings.isRdxMerge());
        manager.setServiceOption("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
        assertEquals("RDXQueryPush", ready.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        manager.destroy();
        servers.stop();
        AppSettings.brokerName = null;
        AppSettings.refreshCount = 0;
        AppSettings.rdxMerge = false;
        ServiceLocator.sessionHandler = null;
        ServiceLocator.accountSettings = null;
        ServiceLocator.pluginApi = null;
        ServiceLocator.stockActionHandler = null;
        ServiceLocator.moduleApi = null;
    }

    @Test
    public void theRouteOpensTheDetailWithTheStandInQuoteAndAPushedDealUpdatesIt() throws Exception {
        Fragment shown = openDetail("2330", "01");
        assertEquals(EnumSet.EventType.STOCK_DETAIL.name(), shown.getTag());
        // the quote-push service's answer fills the header and the price part's first page (best five)
        View header = shown.getView().findViewById(R.id.layout_top);
        assertTrue(ContentHost.await(() -> texts(header).contains("|585|+5 +0.86%|23000|")));
        BestFiveFragment bestFive = null;
        for (Fragment f : shown.getChildFragmentManager().getFragments()) {
            bestFive = f instanceof BestFiveFragment && f.isAdded() ? (BestFiveFragment) f : bestFive;
        }
        BestFiveOrderView bestFiveView = (BestFiveOrderView) bestFive.getView().findViewById(R.id.best_five_order_view);
        assertArrayEquals(new String[]{"584", "583", "582", "581", "580"}, bestFiveView.getItemData().buyPrices);
        assertArrayEquals(new String[]{"585", "586", "587", "588", "589"}, bestFiveView.getItemData().sellPrices);

        // A sell at the bid deals there: the push server sends the new quote to the screen.
        servers.market.order("9801234567", "2330", "S", 584, 1000);
        assertTrue(ContentHost.await(() -> texts(header).contains("|584|+4 +0.69%|23001|")));
        assertEquals("584", bestFiveView.getItemData().deal); // the best-five page follows it too
    }

    @Test
    public void aTabOfTheDetailShowsItsPageWithTheStandInData() throws Exception {
        Fragment shown = openDetail("2330", "01");
        // the price part's fourth tab: the buy/sell strength of 2330's ticks (rises 13200 lots, falls 9800)
        ((DratetoViewPager) shown.getView().findViewById(R.id.viewpager3)).setCurrentItem(3);
        assertTrue(ContentHost.await(() -> texts(shown.getView().findViewById(R.id.viewpager3)).contains("|外盤  13200  57%|內盤  9800  43%|")));
    }

    @Test
    public void afterGoingBackFromADetailTheNextStocksDetailShowsItsQuote() throws Exception {
        Fragment first = openDetail("2330", "01");
        assertTrue(ContentHost.await(() -> texts(first.getView().findViewById(R.id.layout_top)).contains("|585|")));
        Main main = (Main) first.getActivity();
        main.onBackPressed(); // the detail's view goes: it must leave the connections up
        Fragment second = openDetail(main, "2317", "01");
        assertTrue(ContentHost.await(() -> texts(second.getView().findViewById(R.id.layout_top)).contains("|106|")));
    }

    @Test
    public void theLegalPersonTabShowsTheStocksInvestorsRows() throws Exception {
        Fragment shown = openDetail("2330", "01");
        // the fourth part's fourth tab (LegalPerson): 2330's corp records, latest first
        View part = shown.getView().findViewById(R.id.viewpager4);
        ((DratetoViewPager) part).setCurrentItem(3);
        assertTrue(ContentHost.await(() -> texts(part).contains("|2026/12/12|1520|-230|85|1375|")));
    }

    @Test
    public void theShareButtonOffersTheScreenAsAnImageTheChosenAppMayRead() throws Exception {
        Fragment shown = openDetail("2330", "01");
        shown.getView().findViewById(R.id.layout_bottom_share).performClick();
        Intent send = shadowOf(shown.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // a file link into the app's cache: Android 7 and later refuse it, older ones give an unreadable file
        assertEquals("content", image.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(shown.getActivity().getContentResolver().openInputStream(image).read() >= 0);
    }

    /** Opens "StockDetail" with the product as a screen does (doFunctionEvent, as the custom list does). */
    static Fragment openDetail(String code, String marketType) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppSettings.brokerName = AccessChecker.getBrokerName(main); // as the login flow sets it
        return openDetail(main, code, marketType);
    }

    private static Fragment openDetail(Main main, String code, String marketType) {
        STKItem item = new STKItem();
        item.code = code;
        item.marketType = marketType;
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "StockDetail");
        data.putBundle("Config", config);
        main.doFunctionEvent(data);
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof StockDetailFragment);
        return shown;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder("|");
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)).substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * The main activity with the services MyDrateto sets up at its start and its product hooks empty
     * (MyDrateto itself is not in the build yet).
     */
    public static class Main extends TradeMainActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            ServiceLocator.sessionHandler = new LoginHelper(this);
            ServiceLocator.accountSettings = new AccountInfoBridge(this);
            ServiceLocator.pluginApi = new AccountBridge(this);
            ServiceLocator.stockActionHandler = new MenuBridge(this);
            ServiceLocator.moduleApi = new ModuleBridge(this);
            super.onCreate(savedInstanceState);
        }

        public Fragment createFragment(EnumSet.EventType type) { return null; }
        public Fragment getTopFragmentForMenu() { return null; }
        public MenuProvider getFirstMenuProvider() { return null; }
        public SubMenuProvider getSecondaryMenuProvider() { return null; }
        public void selectBottomMenu(int position) { }
        public boolean handleLaunchIntent() { return false; }
        protected void applySecureFlag() { }
        public void adjustFontScale(Configuration newConfig) { }
        public boolean isNewTheme() { return false; }
        public boolean showDeclaration() { return false; }
        public Intent getRestartIntent() { return null; }
        public Bundle onSaveState(Bundle outState) { return outState; }
        public void onRestoreState(Bundle savedInstanceState) { }
        public String getHeaderText() { return ""; }
        public String[] getColumns(android.content.Context context) { return new String[0]; }
        public String[] buildMenuItems(STKItem item, String itemsName, String data, String code) { return new String[0]; }
        public String resolvePath(String apiColumns) { return apiColumns; }
        public void decorateDialog(CustomDialog dialog, String dialogTitleMessage) { }
        public void showActiveMessage(ActiveMessage message) { }
        public void releaseResources() { }
        public void onCleared() { }
        public void update(Object data) { }
        public void onBundle(Bundle bundle) { }
        public PagerParams createParams(PagerArgs pagerArgs) { return null; }
        public void addLabelRow(LinearLayout layout, String text) { }
    }
}
