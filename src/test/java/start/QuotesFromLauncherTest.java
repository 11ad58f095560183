package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.ContentHost;
import com.drateto.function.DetailQuoteFragment;
import com.drateto.function.FinanceListEditFragment;
import com.drateto.function.IdRes2;
import com.drateto.function.RTDiagramFragment;
import com.drateto.function.RankingFrame;
import com.drateto.function.StockNewsListFragment;
import com.drateto.function.TopInfoFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.NativeSmartChooseStockTextView;
import com.drateto.widget.SwitchButton;
import com.lanrevex.product.trend.FBSTrendView;
import com.pellaza.MyDrateto;
import com.pellaza.customize.FinanceListFragment;
import com.pellaza.R;
import com.pellaza.TypeQuoteFragment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.net.NetworkManager;
import app.vallavio.VallaVioFragment;
import intent.ActionDispatcher;
import model.CustomStockStore;
import standin.StandInServers;
import storage.PreferenceStore;
import support.CertificateChecker;

/**
 * The quotes part from the program's start: the launcher (MyDrateto) against the stand-in servers,
 * the user logged in on its login page (which also logs the quote session in), then a screen opened
 * by the launcher's own route (onSaveArgs with FunctionType/FunctionEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesFromLauncherTest {
    private StandInServers servers;
    private ActivityController<? extends Activity> app;
    private MyDrateto host;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        startAndLogIn();
    }

    /** The app started from the launcher and the user logged in on its login page, up to the portal (MENU). */
    private void startAndLogIn() throws Exception {
        host = (MyDrateto) (app = StartApp.launcher().setup()).get();
        assertTrue(ContentHost.await(() -> shown("CustomTpLogin")));
        View page = host.getSupportFragmentManager().findFragmentByTag("CustomTpLogin").getView();
        CertificateChecker.install(host, ACCInfo.getInstance().getTPProdID(), "A123456789");
        ((EditText) page.findViewById(R.id.login_edittext_account)).setText("A123456789");
        ((EditText) page.findViewById(R.id.login_edittext_password)).setText("1234");
        page.findViewById(R.id.login_button_confirm).performClick();
        assertTrue(ContentHost.await(() -> shown("MENU")));
    }

    @After
    public void tearDown() {
        // the screens close, as the app's do when it ends: their pages leave the shared observer bus
        FragmentTransaction close = host.getSupportFragmentManager().beginTransaction();
        for (Fragment screen : host.getSupportFragmentManager().getFragments()) {
            close.remove(screen);
        }
        close.commitNowAllowingStateLoss();
        FreshProcess.reset();
        NetworkManager.getInstance().destroy();
        servers.stop();
    }

    /** The stock detail (StockDetail, as the custom list opens it): its detailed quote page follows a pushed deal. */
    @Test
    public void theStockDetailsQuotePageShowsTheStandInQuoteAndFollowsAPushedDeal() throws Exception {
        Fragment detail = open("StockDetail", stocks("2330"), "STOCK_DETAIL");
        DetailQuoteFragment quote = child(detail, DetailQuoteFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(quote.getView()).toString()
                .startsWith("[成交, 585, 漲跌, +5, 幅度, +0.86%, 昨收, 580, 最高, 590, 最低, 578, 漲停, 638, 跌停, 522, 買進, 584, 賣出, 585")));
        // a sell at the bid deals there: the push server sends the new quote
        servers.market.order("9801234567", "2330", "S", 584, 1000);
        assertTrue(ContentHost.await(() -> ContentHost.texts(quote.getView()).toString().startsWith("[成交, 584, 漲跌, +4, ")));
    }

    /**
     * Leaving the app with a stock detail open on its 法人 tab (Home: the activity saves its state and stops) and coming
     * back, the activity made again (a dark mode or language change), turning the phone, then the process dropped and
     * the activity made from its saved state: the detail stays, with its stock's quote, on that tab.
     */
    @Test
    public void aStockDetailStaysWhenTheAppIsLeftAndComesBackIsMadeAgainAndThePhoneTurns() throws Exception {
        ((ViewPager) open("StockDetail", stocks("2330"), "STOCK_DETAIL").getView().findViewById(R.id.viewpager4)).setCurrentItem(3);
        app.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        app.recreate();
        RuntimeEnvironment.setQualifiers("+land");
        host = (MyDrateto) app.configurationChange().get();
        // the process dropped in the background: the state comes back as a parcel, into a new activity
        Bundle saved = new Bundle();
        app.pause().saveInstanceState(saved).stop();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        saved = Bundle.CREATOR.createFromParcel(parcel);
        saved.setClassLoader(host.getClassLoader());
        app.destroy();
        host = (MyDrateto) (app = StartApp.launcher().setup(saved)).get();
        assertTrue(ContentHost.await(() -> shown("STOCK_DETAIL")));
        Fragment detail = host.getSupportFragmentManager().findFragmentByTag("STOCK_DETAIL");
        DetailQuoteFragment quote = child(detail, DetailQuoteFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(quote.getView()).toString().startsWith("[成交, 585, ")));
        assertEquals(3, ((ViewPager) detail.getView().findViewById(R.id.viewpager4)).getCurrentItem());
    }

    /**
     * Back on a stock detail before its quote comes (the stand-in holds its answers until the portal shows): the answers
     * come to the closed detail, and the app goes on; the stock's detail opens again with its quote.
     */
    @Test
    public void backOnAStockDetailBeforeItsQuoteComesLetsTheAppGoOn() throws Exception {
        synchronized (servers.market) {
            route("StockDetail", stocks("2330"), "STOCK_DETAIL");
            host.onBackPressed();
            assertTrue(ContentHost.await(() -> shown("MENU")));
        }
        open("StockDetail", stocks("2330"), "STOCK_DETAIL");
    }

    /**
     * The activity made again (a dark mode or language change) with a stock detail over the portal: Back shows the
     * portal's custom list (FinanceListFragment) again with its groups, the first one's name on its tab; so does the
     * app's next start, whose list's next button shows the second group.
     */
    @Test
    public void backFromADetailAfterTheActivityIsMadeAgainShowsThePortalsListWithItsGroups() throws Exception {
        open("StockDetail", stocks("2330"), "STOCK_DETAIL");
        app.recreate();
        host = (MyDrateto) app.get();
        assertTrue(ContentHost.await(() -> shown("STOCK_DETAIL")));
        host.onBackPressed();
        assertTrue(ContentHost.await(() -> shown("MENU")));
        FinanceListFragment list = child(host.getSupportFragmentManager().findFragmentByTag("MENU"), FinanceListFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(list.getView()).contains("自選群組一")));
        app.pause().stop().destroy();
        host = (MyDrateto) (app = StartApp.launcher().setup()).get();
        assertTrue(ContentHost.await(() -> shown("MENU")));
        FinanceListFragment next = child(host.getSupportFragmentManager().findFragmentByTag("MENU"), FinanceListFragment.class);
        next.getView().findViewById(R.id.ll_next).performClick();
        assertTrue(ContentHost.await(() -> ContentHost.texts(next.getView()).contains("自選群組二")));
    }

    /**
     * Two stocks added to list 1 from their detail (自選) and one ticked off in the list's editor, which stores the lists on
     * the quote server (SETGSTKS); the app started again in a new process and the user logged in: list 1 holds the other.
     */
    @Test
    public void aListSavedInItsEditorComesBackAfterTheNextStartAndLogin() throws Exception {
        addFromDetail("2330");
        addFromDetail("2454");
        Bundle list = new Bundle();
        list.putString("Gid", "1");
        list.putStringArray("GroupItemCode", host.getCustomStockSource().getCodes(host, "1"));
        list.putBundle("GroupItemData", new Bundle());
        ActionDispatcher.dispatch(host, "FinanceListEditManager", null, host, list);
        assertTrue(ContentHost.await(() -> content() instanceof FinanceListEditFragment && content().getView() != null));
        RecyclerView rows = content().getView().findViewWithTag("ListviewDrag");
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("ImageDelete").performClick();
        host.getSupportActionBar().getCustomView().findViewById(IdRes2.actionbar_left).performClick();
        assertTrue(ContentHost.await(() -> new CustomStockStore().getCodes(host, "1").length == 1));
        startAgainAndLogIn();
        assertEquals("[2454]", Arrays.toString(new CustomStockStore().getCodes(host, "1")));
    }

    /** A stock added from its detail (自選) alone; the app started again in a new process and the user logged in: list 1 holds it. */
    @Test
    public void aStockAddedFromItsDetailIsInTheListAfterTheNextStartAndLogin() throws Exception {
        addFromDetail("2330");
        startAgainAndLogIn();
        assertEquals("[2330]", Arrays.toString(new CustomStockStore().getCodes(host, "1")));
    }

    /** The stock's detail opened, its 自選 pressed (list 1), back to the portal. */
    private void addFromDetail(String code) throws Exception {
        open("StockDetail", stocks(code), "STOCK_DETAIL").getView().findViewById(R.id.layout_bottom_add).performClick();
        host.onBackPressed();
        assertTrue(ContentHost.await(() -> shown("MENU")));
    }

    /** The app ended and started again in a new process, the user logged in. */
    private void startAgainAndLogIn() throws Exception {
        app.pause().stop().destroy();
        FreshProcess.reset();
        NetworkManager.getInstance().destroy();
        startAndLogIn();
    }

    /**
     * The detail's LegalPerson tab (CorpBuySellFragment, in its container InstitutionalInvestorsFragment): its 看更多
     * opens the full page (NewStockDetail_NativeSpCorp) of the stock; back shows the detail with its quote again.
     */
    @Test
    public void theLegalPersonTabsSeeMoreOpensTheFullPageAndBackShowsTheDetail() throws Exception {
        Fragment detail = open("StockDetail", stocks("2330"), "STOCK_DETAIL");
        ((ViewPager) detail.getView().findViewById(R.id.viewpager4)).setCurrentItem(3);
        // the tab's rows, then its last row: the 看更多 footer
        List<View> seeMore = new ArrayList<>();
        assertTrue(ContentHost.await(() -> {
            List<ListView> lists = new ArrayList<>();
            collect(detail.getView(), ListView.class, lists);
            for (ListView rows : lists) {
                View last = rows.getCount() > 1 ? rows.getAdapter().getView(rows.getCount() - 1, null, rows) : null;
                if (last != null && ContentHost.texts(last).contains("看更多")) {
                    return seeMore.add(last);
                }
            }
            return false;
        }));
        seeMore.get(0).performClick();
        assertTrue(ContentHost.await(() -> shown("NewStockDetail_NativeSpCorp") && ContentHost.texts(host.getSupportFragmentManager()
                .findFragmentByTag("NewStockDetail_NativeSpCorp").getView()).containsAll(List.of("2026/12/12", "1375", "2026/12/11", "-535"))));
        host.onBackPressed();
        assertTrue(ContentHost.await(() -> shown("STOCK_DETAIL")));
        DetailQuoteFragment quote = child(host.getSupportFragmentManager().findFragmentByTag("STOCK_DETAIL"), DetailQuoteFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(quote.getView()).toString().startsWith("[成交, 585, ")));
    }

    /** A falling stock's detail (GlobalWafers, 446 against 452): the quote's down flag signs its change and range once. */
    @Test
    public void aFallingStocksDetailSignsItsChangeOnce() throws Exception {
        DetailQuoteFragment quote = child(open("StockDetail", stocks("6488"), "STOCK_DETAIL"), DetailQuoteFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(quote.getView()).toString().startsWith("[成交, 446, 漲跌, -6, 幅度, -1.33%, 昨收, 452")));
    }

    /** An index's stock detail: its ranking page (RankingFrame, UpDownRank) lists the risers and the fallers. */
    @Test
    public void anIndexsDetailRanksTheRisersAndTheFallers() throws Exception {
        Bundle config = stocks("POW00");
        ((STKItem) config.getParcelableArrayList("ItemSet").get(0)).marketType = "05";
        RankingFrame ranking = child(open("StockDetail", config, "STOCK_DETAIL"), RankingFrame.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(ranking.getView()).toString().startsWith(
                "[MediaTek, 0.98%, GlobalWafers, -1.33%, Hon Hai, 0.95%, Taiwan 50 ETF, 0.59%, TSMC, 0.86%, TSMC, 0.86%,")));
    }

    /** An index's stock detail: its next ranking page (RankingFrame, UpDownFiveMinute) ranks the stocks by their last five minutes. */
    @Test
    public void anIndexsDetailRanksTheLastFiveMinutes() throws Exception {
        Bundle config = stocks("POW00");
        ((STKItem) config.getParcelableArrayList("ItemSet").get(0)).marketType = "05";
        Fragment detail = open("StockDetail", config, "STOCK_DETAIL");
        child(detail, RankingFrame.class);
        ((ViewPager) detail.getView().findViewById(R.id.viewpager4)).setCurrentItem(1);
        List<RankingFrame> fiveMinutes = new ArrayList<>();
        assertTrue(ContentHost.await(() -> {
            for (Fragment f : detail.getChildFragmentManager().getFragments()) {
                if (f instanceof RankingFrame && "UpDownFiveMinute".equals(f.getArguments().getString("RankTabCode")) && f.getView() != null
                        && ContentHost.texts(f.getView()).size() > 0) {
                    return fiveMinutes.add((RankingFrame) f);
                }
            }
            return false;
        }));
        // TSMC 586 at 12:00 and 585 at 13:30, Hon Hai 107 at 11:00 and 106 at 13:30: their change since 13:25
        assertEquals("[TSMC, -0.17%, Hon Hai, -0.93%, Hon Hai, -0.93%, TSMC, -0.17%]", ContentHost.texts(fiveMinutes.get(0).getView()).toString());
    }

    /**
     * A smart stock-picking ranking (NativeSmartChooseStock, as the picking menu opens it natively): the
     * rows of its quote table (V01: ABjrankn4_1, DealPriceUpdater) follow a deal the push server sends.
     */
    @Test
    public void aRankingTableFollowsAPushedDeal() throws Exception {
        Bundle config = new Bundle();
        config.putString("functionID", "V01");
        config.putString("functionName", "Ranking");
        config.putString("functionTag", "SmartChooseStock");
        Fragment ranking = open("NativeSmartChooseStock", config, "NativeSmartChooseStock");
        awaitDrawn(ranking.getView(), "|TSMC|585|5|");
        servers.market.order("9801234567", "2330", "S", 584, 1000);
        awaitDrawn(ranking.getView(), "|TSMC|584|4|");
    }

    /**
     * A stock winner signal (NativeSmartChooseStock, U40 = ADJShortBull, as the picking menu opens it natively):
     * the stocks the signal lists, with their change percent, under the warning the signals carry.
     */
    @Test
    public void aSignalListsTheStocksOfItsSignal() throws Exception {
        Bundle config = new Bundle();
        config.putString("functionID", "U40");
        config.putString("functionName", "Short bull");
        config.putString("functionTag", "StockWinner");
        Fragment signal = open("NativeSmartChooseStock", config, "NativeSmartChooseStock");
        // the rising stocks above their open, the strongest first (GlobalWafers falls); each name is the
        // row's title (wrapped every five characters) and its first column
        awaitDrawn(signal.getView(), "|商品|漲幅%|Media\nTek|MediaTek|0.98|Hon H\nai|Hon Hai|0.95|TSMC|TSMC|0.86|"
                + "Taiwa\nn 50 \nETF|Taiwan 50 ETF|0.59|本資料為統計數據僅供參考");
        assertTrue(drawn(signal.getView()).startsWith("|short bull "));
        // a tapped row opens that stock (MediaTek, 2454) by its code
        ((ViewGroup) signal.getView().findViewById(IdRes2.native_smart_expanablelistview)).getChildAt(0).performClick();
        assertTrue(ContentHost.await(() -> shown("STOCK_DETAIL")));
        DetailQuoteFragment quote = child(host.getSupportFragmentManager().findFragmentByTag("STOCK_DETAIL"), DetailQuoteFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(quote.getView()).toString().startsWith("[成交, 1030, 漲跌, +10, ")));
    }

    /**
     * The settings (SystemSettingCustom) the launcher opens: turning the flashing name on and the custom
     * list's in/out off ask first and keep the confirmed answer; turning the offline push off is kept at once.
     */
    @Test
    public void theSettingsDialogsKeepTheConfirmedAnswers() throws Exception {
        Fragment settings = open("SystemSettingCustom", new Bundle(), "SystemSettingCustom");
        List<SwitchButton> switches = new ArrayList<>();
        collect(settings.getView(), SwitchButton.class, switches);
        SwitchButton offlinePush = switches.get(1), inOut = switches.get(3), flashingName = switches.get(4);

        flashingName.switchToOn();
        assertFalse(saved("SystemSettingFlashingName"));
        click(ShadowDialog.getLatestDialog(), "確認");
        assertTrue(saved("SystemSettingFlashingName"));
        assertEquals("已開啟商品名稱閃爍", ShadowToast.getTextOfLatestToast());

        inOut.switchToOff();
        assertTrue(saved("inOutShowEnable"));
        click(ShadowDialog.getLatestDialog(), "確認");
        assertFalse(saved("inOutShowEnable"));

        assertTrue(saved("offlinePushStatus"));
        offlinePush.switchToOff();
        assertFalse(saved("offlinePushStatus"));
    }

    /**
     * The screen mode the settings (SystemSettingCustom) keep is the one the launcher's next start takes
     * (MainActivity keeps the screen on by the same key): off at once, on through its dialog.
     */
    @Test
    public void theScreenModeOfTheSettingsHoldsForTheNextStart() throws Exception {
        Fragment settings = open("SystemSettingCustom", new Bundle(), "SystemSettingCustom");
        List<SwitchButton> switches = new ArrayList<>();
        collect(settings.getView(), SwitchButton.class, switches);
        SwitchButton screenMode = switches.get(0);
        assertEquals(View.VISIBLE, screenMode.getOnLayout().getVisibility());
        screenMode.switchToOff();
        assertFalse(keepsScreenOnAtNextStart());
        screenMode.switchToOn();
        click(ShadowDialog.getLatestDialog(), "確認");
        assertTrue(keepsScreenOnAtNextStart());
    }

    private static boolean keepsScreenOnAtNextStart() {
        ActivityController<MyDrateto> next = Robolectric.buildActivity(MyDrateto.class).create();
        boolean on = (next.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        next.destroy();
        return on;
    }

    private boolean saved(String key) {
        PreferenceStore store = new PreferenceStore(host);
        store.load();
        return store.getBoolean(key, key.equals("inOutShowEnable") || key.equals("offlinePushStatus"));
    }

    private static void click(Dialog dialog, String text) {
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, views);
        for (TextView v : views) {
            if (text.contentEquals(v.getText()) && v.isClickable()) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The home page's trend charts (VallaVioFragment, on the menu the login opens): the stand-in's index quotes and intraday lines. */
    @Test
    public void theHomePagesTrendChartsShowTheIndexesWithTheirIntradayLines() throws Exception {
        VallaVioFragment charts = child(host.getSupportFragmentManager().findFragmentByTag("MENU"), VallaVioFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(charts.getView()).toString().contains("加權指數, 17301.54, +51.21, +0.30")));
        FBSTrendView trend = null;
        for (FBSTrendView view : trendViews(charts.getView())) {
            TextView name = ((View) view.getParent()).findViewById(R.id.tv_stock_name);
            trend = name.getText().toString().equals("加權指數") ? view : trend;
        }
        FBSTrendView taiex = trend;
        // the ticks' line (a path); with no data the chart draws only its middle line
        ContentHost.await(() -> drawn(taiex).startsWith("|path"));
        assertTrue(drawn(taiex), drawn(taiex).startsWith("|path"));
    }

    /**
     * The detail's intraday chart on a phone: TSMC's highest deal (590; yesterday 580, the axis up to its limit 638)
     * sits on the axis where its labels put 590; MediaTek, with no deal yet today, draws its empty chart with its axis.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theIntradayLineMeetsItsAxisAndAStockWithNoDealsShowsItsEmptyChart() throws Exception {
        DiagramNC mediaTek = intradayChart("2454");
        ContentHost.await(() -> mediaTek.getHeight() > 0 && drawn(mediaTek).contains("|13|"));
        // its frames, its axis from the limits (1120 to 918) and the hours, no line
        assertEquals("|path|path|1120|1070|1020|969|918|09|10|11|12|13|", drawn(mediaTek));
        host.onBackPressed();
        assertTrue(ContentHost.await(() -> shown("MENU")));

        DiagramNC tsmc = intradayChart("2330");
        assertTrue(ContentHost.await(() -> drawsItsLine(tsmc)));
        Map<String, Float> labels = new HashMap<>();
        float lineTop = lineTop(tsmc, labels);
        float at590 = labels.get("580") - (labels.get("580") - labels.get("609")) * (590 - 580) / (609 - 580f);
        assertEquals(at590, lineTop, 1f);
    }

    /**
     * A stock whose price limits sit at unequal distances from its close (20, limits 22 and 19): its axis labels its
     * prices, and its high (21) meets them.
     */
    @Test
    public void anIntradayAxisOfUnequalLimitsLabelsTheStocksPricesAndItsLineMeetsThem() throws Exception {
        servers.market.table("stock").add(new HashMap<>(Map.of("code", "5530", "name", "Lung Yen", "marketType", "01", "yClose", "20",
                "high", "21", "low", "20", "deal", "21", "volume", "300", "upPrice", "22", "downPrice", "19")));
        servers.market.table("tick").add(new HashMap<>(Map.of("code", "5530", "time", "090000", "deal", "20", "volume", "100")));
        servers.market.table("tick").add(new HashMap<>(Map.of("code", "5530", "time", "110000", "deal", "21", "volume", "200")));
        DiagramNC chart = intradayChart("5530");
        assertTrue(ContentHost.await(() -> drawsItsLine(chart)));
        Map<String, Float> labels = new HashMap<>();
        float lineTop = lineTop(chart, labels);
        assertTrue(labels.keySet().toString(), labels.keySet().containsAll(List.of("22", "+10.00%", "20", "19")));
        assertEquals(labels.get("20") - (labels.get("20") - labels.get("22")) / 2, lineTop, 1f);
    }

    /** A contract whose quote gives no previous close (an empty one) draws its intraday line, its axis about its deal. */
    @Test
    public void anIntradayChartOfAContractWithNoPreviousCloseDrawsItsLine() throws Exception {
        servers.market.table("stock").add(new HashMap<>(Map.of("code", "TXFC7", "name", "台指期03", "marketType", "03",
                "high", "17300", "low", "17250", "deal", "17280", "volume", "300", "yClose", "")));
        servers.market.table("tick").add(new HashMap<>(Map.of("code", "TXFC7", "time", "090000", "deal", "17250", "volume", "100")));
        servers.market.table("tick").add(new HashMap<>(Map.of("code", "TXFC7", "time", "110000", "deal", "17300", "volume", "200")));
        DiagramNC chart = intradayChart("TXFC7");
        assertTrue(ContentHost.await(() -> drawsItsLine(chart)));
    }

    /** Draws the chart: the top of its red (intraday) line; each drawn text's middle height into labels. */
    private static float lineTop(DiagramNC chart, Map<String, Float> labels) {
        float[] lineTop = {Float.MAX_VALUE};
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.put(text, y + (paint.ascent() + paint.descent()) / 2);
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                lineTop[0] = paint.getColor() == Color.RED ? Math.min(lineTop[0], bounds.top) : lineTop[0];
            }
        });
        return lineTop[0];
    }

    private DiagramNC intradayChart(String code) throws InterruptedException {
        List<DiagramNC> charts = new ArrayList<>();
        collect(child(open("StockDetail", stocks(code), "STOCK_DETAIL"), RTDiagramFragment.class).getView(), DiagramNC.class, charts);
        return charts.get(0);
    }

    /**
     * The stock detail on a phone: every tab of its four parts shows and can be tapped, the chart's ranges and its rotate
     * button too; the 新聞 tab's rows read; a drag up on the quote table scrolls the table to its last row (時間); the 法人
     * tab shows its five columns.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theStockDetailShowsItsTabsChartControlsQuoteTableAndLegalPersonColumnsOnAPhone() throws Exception {
        Fragment detail = open("StockDetail", stocks("2330"), "STOCK_DETAIL");
        View chart = child(detail, RTDiagramFragment.class).getView();
        DetailQuoteFragment quote = child(detail, DetailQuoteFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(quote.getView()).toString().startsWith("[成交, 585, ")));
        List<View> tabs = new ArrayList<>();
        for (int id : new int[]{R.id.tabs1, R.id.tabs2, R.id.tabs3, R.id.tabs4}) {
            ViewGroup strip = (ViewGroup) ((ViewGroup) detail.getView().findViewById(id)).getChildAt(0);
            for (int i = 0; i < strip.getChildCount(); i++) {
                tabs.add(strip.getChildAt(i));
            }
        }
        assertEquals(13, tabs.size());
        View body = detail.getView().findViewById(R.id.layout_body);
        for (View tab : tabs) {
            int[] at = new int[2];
            int[] top = new int[2];
            tab.getLocationInWindow(at);
            body.getLocationInWindow(top);
            body.scrollBy(0, at[1] - top[1]);
            assertTrue(((TextView) tab).getText() + " " + tab.getWidth(), shows(tab, 24) && tab.getWidth() >= 48 * tab.getResources().getDisplayMetrics().density);
        }
        body.scrollTo(0, 0);
        ViewGroup ranges = chart.findViewById(IdRes2.radio_group_range);
        for (int i = 0; i < ranges.getChildCount(); i++) {
            assertTrue(((TextView) ranges.getChildAt(i)).getText().toString(), shows(ranges.getChildAt(i), 24));
        }
        Phone.assertShown(chart.findViewById(IdRes2.image_rotate), 24);

        // the 新聞 tab's rows (the stock's news): their time and title read on the page
        View news = child(detail, StockNewsListFragment.class).getView();
        assertTrue(ContentHost.await(() -> withText(news, "TSMC monthly revenue up 12% on the year") != null));
        body.scrollTo(0, ((ViewGroup) body).getChildAt(0).getHeight());
        Phone.draw(host, "detail-news");
        View row = (View) withText(news, "TSMC monthly revenue up 12% on the year").getParent();
        for (String tag : new String[]{"TextDate", "TextContent"}) {
            Phone.assertReadable(row.findViewWithTag(tag), Phone.behind(row.findViewWithTag(tag)));
        }
        body.scrollTo(0, 0);

        View time = withText(quote.getView(), "時間");
        assertFalse(shows(time, 1));
        drag(quote.getView(), 300);
        assertTrue(shows(time, 16));

        ((ViewPager) detail.getView().findViewById(R.id.viewpager4)).setCurrentItem(3, false);
        assertTrue(ContentHost.await(() -> withText(detail.getView(), "1375") != null));
        body.scrollTo(0, ((ViewGroup) body).getChildAt(0).getHeight());
        for (int id : new int[]{R.id.item_date, R.id.item_foreign, R.id.item_dealer, R.id.item_invest, R.id.item_total}) {
            Phone.assertShown(((View) withText(detail.getView(), "1375").getParent()).findViewById(id), 16);
        }
    }

    /** An index's detail on a phone: its ranking pages' tabs carry their names, and each row shows its four cells. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void anIndexsRankingsShowTheirTabsAndCellsOnAPhone() throws Exception {
        Bundle config = stocks("POW00");
        ((STKItem) config.getParcelableArrayList("ItemSet").get(0)).marketType = "05";
        Fragment detail = open("StockDetail", config, "STOCK_DETAIL");
        RankingFrame ranking = child(detail, RankingFrame.class);
        assertTrue(ContentHost.await(() -> withText(ranking.getView(), "MediaTek") != null));
        View body = detail.getView().findViewById(R.id.layout_body);
        body.scrollTo(0, ((ViewGroup) body).getChildAt(0).getHeight());
        assertEquals("[漲跌幅排行, 五分鐘漲跌]", ContentHost.texts(detail.getView().findViewById(R.id.tabs4)).toString());
        View row = (View) withText(ranking.getView(), "MediaTek").getParent();
        for (int id : new int[]{R.id.left_name, R.id.left_range, R.id.right_name, R.id.right_range}) {
            Phone.assertShown(row.findViewById(id), 16);
        }
    }

    /** The smart stock picking menu on a phone: its list's group title and its item rows have a size a finger can tap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theSmartPickingMenusRowsCanBeTappedOnAPhone() throws Exception {
        Fragment menu = open("SmartChooseStock", new Bundle(), "SmartChooseStock");
        assertTrue(ContentHost.await(() -> withText(menu.getView(), "漲幅排行") != null));
        View header = onScreen(menu.getView(), R.id.scs_tv_header);
        View item = (View) onScreen(menu.getView(), R.id.scs_tv_item_name).getParent();
        assertTrue(shows(header, 40) && shows(item, 40));
    }

    /**
     * The bottom menu's 報價 on a phone: its title reads on its bar, its market types are rows a finger can tap, and a
     * tapped one opens the quote list.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theQuotesPagesEntriesCanBeTappedOnAPhone() throws Exception {
        host.findViewById(R.id.ll_quotes).performClick();
        assertTrue(ContentHost.await(() -> content() instanceof TypeQuoteFragment && content().getView() != null));
        View entry = ((GridView) content().getView().findViewById(R.id.content)).getChildAt(0).findViewById(R.id.item);
        assertEquals("上市", ((DratetoTextView) entry).getText());
        Phone.assertShown(entry, 40);
        // the page's title reads on its bar
        Phone.draw(host, "quotes-menu");
        View title = host.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        Phone.assertReadable(title, Phone.behind(title));
        tap(entry);
        assertTrue(ContentHost.await(() -> content() instanceof FinanceListFragment && content().getView() != null));
    }

    /**
     * The stock detail's intraday chart on a phone: its price labels (the limits, the quarters, the previous close) and
     * its time labels are drawn whole inside the chart at a readable size, and the range buttons end before the rotate button.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theIntradayChartsLabelsAndRangesFitOnAPhone() throws Exception {
        View chart = child(open("StockDetail", stocks("2330"), "STOCK_DETAIL"), RTDiagramFragment.class).getView();
        List<DiagramNC> line = new ArrayList<>();
        collect(chart, DiagramNC.class, line);
        assertTrue(ContentHost.await(() -> drawsItsLine(line.get(0))));
        DiagramNC diagram = line.get(0);
        float density = diagram.getResources().getDisplayMetrics().density;
        List<String> labels = new ArrayList<>();
        diagram.draw(new Canvas(Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                float width = paint.measureText(text);
                float left = x - (paint.getTextAlign() == Paint.Align.CENTER ? width / 2 : paint.getTextAlign() == Paint.Align.RIGHT ? width : 0);
                assertTrue(text + " from " + left + " at " + paint.getTextSize() + " px",
                        left >= 0 && left + width <= diagram.getWidth() && paint.getTextSize() >= 10 * density);
                labels.add(text);
            }
        });
        assertTrue(labels.toString(), labels.containsAll(List.of("638", "609", "580", "551", "522", "09", "13")));
        ViewGroup ranges = chart.findViewById(IdRes2.radio_group_range);
        Rect last = new Rect();
        Rect rotate = new Rect();
        ranges.getChildAt(ranges.getChildCount() - 1).getGlobalVisibleRect(last);
        chart.findViewById(IdRes2.image_rotate).getGlobalVisibleRect(rotate);
        assertTrue(last + " " + rotate, last.right <= rotate.left);
    }

    /** The view shows on the screen at least minDp wide and tall. */
    private static boolean shows(View view, int minDp) {
        float density = view.getResources().getDisplayMetrics().density;
        Rect seen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() >= minDp * density && seen.height() >= minDp * density;
    }

    /** The first view of the id that shows on the screen (a pager holds its pages' views side by side). */
    private static View onScreen(View view, int id) {
        if (view.getId() == id && shows(view, 1)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView withText(View view, String text) {
        List<TextView> views = new ArrayList<>();
        collect(view, TextView.class, views);
        for (TextView v : views) {
            if (text.contentEquals(v.getText())) {
                return v;
            }
        }
        return null;
    }

    /** A finger taps the middle of the view, through the activity's window. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The screen in the activity's content frame. */
    private Fragment content() {
        return host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    /** A finger drags up by dy dp from the middle of the view, through the activity's window. */
    private void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        float distance = dy * view.getResources().getDisplayMetrics().density;
        long down = android.os.SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            host.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y - distance * step / 10, 0));
        }
        host.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y - distance, 0));
        ShadowLooper.idleMainLooper();
    }

    /** An intraday chart with room for its line, which it draws after the time labels of the hours it spans. */
    private static boolean drawsItsLine(DiagramNC chart) {
        return chart.getHeight() > 0 && drawn(chart).contains("|13|path|");
    }

    private static List<FBSTrendView> trendViews(View view) {
        List<FBSTrendView> found = new ArrayList<>();
        if (view instanceof FBSTrendView) {
            found.add((FBSTrendView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(trendViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static void awaitDrawn(View view, String text) throws InterruptedException {
        ContentHost.await(() -> drawn(view).contains(text));
        assertTrue(drawn(view), drawn(view).contains(text));
    }

    /** What the drawn views (the rows' data views, a trend or intraday chart) draw: "|name|value|value|", "|path|". */
    private static String drawn(View view) {
        StringBuilder sb = new StringBuilder("|");
        if (view instanceof NativeSmartChooseStockTextView || view instanceof FBSTrendView || view instanceof DiagramNC) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(60, view.getHeight()), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    sb.append(text).append('|');
                }

                @Override
                public void drawPath(Path path, Paint paint) {
                    sb.append("path|");
                }
            };
            view.draw(canvas);
        } else if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(drawn(((ViewGroup) view).getChildAt(i)).substring(1));
            }
        }
        return sb.toString();
    }

    private boolean shown(String tag) {
        Fragment fragment = host.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() && fragment.getView() != null;
    }

    private static Bundle stocks(String... codes) {
        ArrayList<STKItem> items = new ArrayList<>();
        for (String code : codes) {
            STKItem item = new STKItem();
            item.code = code;
            item.marketType = "01";
            items.add(item);
        }
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        return config;
    }

    /** Opens a function by the launcher's route; the screen shown under the tag, a stock detail once its quote shows. */
    private Fragment open(String event, Bundle config, String tag) throws InterruptedException {
        Fragment screen = route(event, config, tag);
        if (tag.equals("STOCK_DETAIL")) {
            // the detail puts new pages in place of its first ones when its quote comes (shown in its top row): those stay
            TopInfoFragment top = child(screen, TopInfoFragment.class);
            assertTrue(ContentHost.await(() -> !ContentHost.texts(top.getView()).get(1).equals("--")));
        }
        return screen;
    }

    /** Opens a function by the launcher's route (onSaveArgs with FunctionType/FunctionEvent); the screen shown under the tag. */
    private Fragment route(String event, Bundle config, String tag) throws InterruptedException {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        open.putBundle("Config", config);
        host.onSaveArgs(open);
        assertTrue(event, ContentHost.await(() -> shown(tag)));
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        assertTrue(type.getName(), ContentHost.await(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add(type.cast(f));
                    return true;
                }
            }
            return false;
        }));
        return found.get(0);
    }

    /**
     * The stock detail's intraday chart on a phone: its rotate button turns the screen, which the app holds in portrait
     * (its manifest), to landscape, where the chart spans the wider screen, and a second tap turns it back, the chart
     * shown; in both its line view has room under the stock's header and cards and draws the stock's line.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theIntradayChartsRotateButtonTurnsTheScreenAndBack() throws Exception {
        // Android holds the activity in its manifest's orientation (Robolectric's activity does not take it)
        host.setRequestedOrientation(host.getPackageManager().getActivityInfo(host.getComponentName(), 0).screenOrientation);
        View chart = child(open("StockDetail", stocks("2330"), "STOCK_DETAIL"), RTDiagramFragment.class).getView();
        List<DiagramNC> line = new ArrayList<>();
        collect(chart, DiagramNC.class, line);
        assertTrue(ContentHost.await(() -> drawsItsLine(line.get(0))));
        int width = chart.getWidth();
        chart.findViewById(IdRes2.image_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land"); // the device turns, as asked
        app.configurationChange();
        assertTrue(ContentHost.await(() -> chart.isShown() && chart.getWidth() > width && drawsItsLine(line.get(0))));
        chart.findViewById(IdRes2.image_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        app.configurationChange();
        assertTrue(ContentHost.await(() -> chart.isShown() && chart.getWidth() == width));
    }
}
