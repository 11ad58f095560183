package com.drateto.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoViewPager;

import java.lang.reflect.Proxy;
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
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.TelegramResponse;
import app.plugin.ServiceLocator;
import app.request.RequestBuilder;
import intent.AccessChecker;
import plugin.PagerArgs;
import plugin.PagerParams;
import provider.MenuProvider;
import provider.SubMenuProvider;
import standin.StandInServers;

/**
 * The stock detail job. Through the program's route: a screen opens "StockDetail" with a stock list
 * (doFunctionEvent, as the custom list does), the main activity shows StockDetailFragment, and
 * switching a page tab shows that page with the stock's data from the stand-in quote server. The
 * classic detail (BestFiveFrame) shows the stand-in's quote and best five and follows a pushed tick;
 * it is hosted directly while the stand-in lacks the quote-push service (RDXQueryPush) the detail
 * screen's own quote query goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailFromStandInTest {
    private StandInServers servers;
    private NetworkManager manager;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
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
    }

    @After
    public void tearDown() {
        manager.destroy();
        servers.stop();
        AppSettings.brokerName = null;
        AppSettings.refreshCount = 0;
        ServiceLocator.sessionHandler = null;
        ServiceLocator.accountSettings = null;
        ServiceLocator.pluginApi = null;
        ServiceLocator.stockActionHandler = null;
        ServiceLocator.moduleApi = null;
    }

    @Test
    public void theRouteOpensTheDetailAndATabShowsItsPageWithTheStandInData() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppSettings.brokerName = AccessChecker.getBrokerName(main); // as the login flow sets it
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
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
        assertEquals(EnumSet.EventType.STOCK_DETAIL.name(), shown.getTag());
        // the price part's fourth tab: the buy/sell strength of 2330's ticks (rises 13200 lots, falls 9800)
        ((DratetoViewPager) shown.getView().findViewById(R.id.viewpager3)).setCurrentItem(3);
        assertTrue(ContentHost.await(() -> texts(shown.getView().findViewById(R.id.viewpager3)).contains("|外盤  13200  57%|內盤  9800  43%|")));
    }

    @Test
    public void detailShowsPriceAndBestFiveAndFollowsAPushedTick() throws Exception {
        BlockingQueue<TelegramResponse> answers = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildQueryDefault("2330"),
                new ConnectionListener() {
                    public void onConnect() {
                    }

                    public void onMessage(TelegramResponse response) {
                        answers.add(response);
                    }
                });
        STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, answers.poll(10, TimeUnit.SECONDS).content).items.get(0);

        AppSettings.refreshCount = 0;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(IdRes2.content_frame);
        activity.setContentView(content);
        BestFiveFrame frame = new BestFiveFrame();
        Bundle args = new Bundle();
        args.putParcelable("stkItem", item);
        frame.setArguments(args);
        frame.MainHost = (IFunction) Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[]{IFunction.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        activity.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, frame).commitNow();
        ShadowLooper.idleMainLooper();

        DetailQuoteFragment detail = (DetailQuoteFragment) frame.getChildFragmentManager().findFragmentByTag(DetailQuoteFragment.class.getName());
        BestFiveFragment bestFive = (BestFiveFragment) frame.getChildFragmentManager().findFragmentByTag(BestFiveFragment.class.getName());
        assertTrue(texts(detail.getView()).contains("|585|"));
        BestFiveOrderView bestFiveView = (BestFiveOrderView) bestFive.getView().findViewById(R.id.best_five_order_view);
        assertArrayEquals(new String[]{"584", "583", "582", "581", "580"}, bestFiveView.getItemData().buyPrices);
        assertArrayEquals(new String[]{"585", "586", "587", "588", "589"}, bestFiveView.getItemData().sellPrices);

        BlockingQueue<STKItem> pushed = new LinkedBlockingQueue<>();
        manager.addPushListener(new PushListener2() {
            @Override
            public void onPush(String serverName, String code, byte[] data) {
                pushed.add(ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0));
            }
        });
        PublishTelegram.getInstance().pushStockCodes("P", "2330");
        assertEquals("585", pushed.poll(10, TimeUnit.SECONDS).deal);
        // A sell at the bid deals there: the exchange pushes the new quote.
        servers.market.order("9801234567", "2330", "S", 584, 1000);
        STKItem tick = pushed.poll(10, TimeUnit.SECONDS);
        frame.onPushUpdate(item, tick);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(detail.getView()).contains("|584|"));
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
