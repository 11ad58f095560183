package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.function.StockDetailFragment;
import com.drateto.function.StockOptionSosFragment;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.WarrantActionDialog;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PersonalInfoFragment;
import com.drateto.trade.order.FoOrderBase;
import com.drateto.securities.accounts.AccountsController;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.pellaza.AccountListFragment;
import com.pellaza.AccountManagerFragment;
import com.pellaza.AverageCostFragment;
import com.pellaza.R;
import com.pellaza.customize.FinanceListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.net.NetworkManager;
import app.seldarex.SeldaRexFinanceListEditFragment;
import app.seldarex.page.StockSeldaRexPage;
import app.vallavio.VallaVioFragment;
import intent.ActionDispatcher;
import standin.StandInServers;
import storage.PreferenceStore;

/**
 * The launcher activity (MyDrateto, as the manifest starts it, against the stand-in servers) opens
 * screens by the menus' route (ActionDispatcher): the custom list, whose first page lists the stocks
 * of the stored list 1 with the quotes the stand-in quote server computes, and the entries the
 * fragment provider it registers (MainMenuHandler) handles.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRoutesFromLauncherTest {
    private StandInServers servers;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        activity = StartApp.launch();
        StartApp.settle();
    }

    @After
    public void tearDown() {
        FreshProcess.reset();
        if (servers != null) {
            NetworkManager.getInstance().destroy();
            servers.stop();
        }
    }

    @Test
    public void theLauncherOpensList1WithTheStandInQuotes() throws Exception {
        // list 1 as a synchronisation or the list editor stores it
        ((IFunction) activity).getCustomStockSource().saveData(activity, "1", "1:2330,2317@", null);

        assertTrue(ActionDispatcher.dispatch(activity, "FinanceListManager", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof FinanceListFragment);
        View root = shown.getView();
        assertTrue(texts(root), shows(root, "|TSMC|585|"));
        // the ranking below the list may show TSMC first: wait for the list's own second stock
        assertTrue(texts(root), shows(root, "|Hon Hai|106|"));
    }

    @Test
    public void theArrowsStepThroughTheListsAndWrapAround() throws Exception {
        View root = listsOpenedWith("1:2330,2317@2:2454@");
        // the next list, with its own stocks and quotes
        root.findViewById(R.id.ll_next).performClick();
        assertTrue(texts(root), shows(root, "|MediaTek|1030|"));
        TextView title = root.findViewById(R.id.fbs_menu_financelist_main_tab1);
        assertEquals("自選群組二", title.getText().toString());
        // before the first list comes the last (the configuration's fifth, empty), after the last the first
        root.findViewById(R.id.ll_previous).performClick();
        root.findViewById(R.id.ll_previous).performClick();
        assertEquals("自選群組五", title.getText().toString());
        root.findViewById(R.id.ll_next).performClick();
        assertEquals("自選群組一", title.getText().toString());
        assertTrue(texts(root), shows(root, "|TSMC|585|"));
    }

    /** The > to an empty list, on a phone: the list shows under its name with no row of the list before it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theArrowToAnEmptyListShowsNoStockOfTheListBefore() throws Exception {
        View root = listsOpenedWith("1:2330@");
        StartApp.settle(); // the other pages' quotes are in
        root.findViewById(R.id.ll_next).performClick();
        // the first row under the tabs and the columns' heads: the empty list's "--", not TSMC
        assertTrue(texts(root), shows(root, "|<|自選群組二|>|成量排行|每日焦點|更多|商品|成交|漲跌|幅度|--|"));
        Phone.draw(activity, "empty-list");
    }

    /** List 1 stored as given, the lists opened from their route: their view once the first list's TSMC shows. */
    private View listsOpenedWith(String stored) throws Exception {
        ((IFunction) activity).getCustomStockSource().saveData(activity, "1", stored, null);
        assertTrue(ActionDispatcher.dispatch(activity, "FinanceListManager", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        View root = content().getView();
        assertTrue(texts(root), shows(root, "|TSMC|585|"));
        return root;
    }

    @Test
    public void menuEntriesOpenTheirScreensThroughMainMenuHandler() throws Exception {
        // an entry it handles itself (the account menu: the account manager, personal info being off)
        assertTrue(ActionDispatcher.dispatch(activity, "MENU_I26", "帳號管理", (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(content()), content() instanceof AccountManagerFragment);
        // an event type whose screen it makes (createFragment)
        assertTrue(ActionDispatcher.dispatch(activity, "AccountsDetail", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(content()), content() instanceof AccountsDetail);
    }

    @Test
    public void theSpeedOrderListEditorShowsAndSavesAMarketsList() throws Exception {
        StandIn.login(activity); // its lists are the broker's of the logged-in user
        StartApp.settle(); // the login ends on the main page
        Properties.getInstance().seldaRexMarkets = SeldaRexMarket.STOCK.getFlag() | SeldaRexMarket.TW_FUTURES.getFlag();
        String broker = UserGroup.getInstance().getUser(0).getBrokerId();
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        store.putString("SELDAREX_LIST_" + broker + "_STOCK", "2330,2317");
        try {
            assertTrue(ActionDispatcher.dispatch(activity, "SpeedOrderFinanceListEdit", null, (IFunction) activity, null));
            ShadowLooper.idleMainLooper();
            assertTrue(String.valueOf(content()), content() instanceof SeldaRexFinanceListEditFragment);
            View root = content().getView();
            // a tab a market, the stocks' page first, its products named by the stand-in quote server
            assertTrue(texts(root), shows(root, "|證券|期貨|2330 TSMC|刪除|2317 Hon Hai|刪除|"));
            ViewGroup pager = root.findViewById(R.id.viewpager);
            ListView stocks = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                stocks = pager.getChildAt(i) instanceof StockSeldaRexPage ? (ListView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0) : stocks;
            }
            ViewGroup firstRow = (ViewGroup) stocks.getChildAt(0);
            firstRow.getChildAt(1).performClick();
            assertTrue(texts(root), shows(root, "|2317 Hon Hai|刪除|"));
            assertEquals("2317", store.getString("SELDAREX_LIST_" + broker + "_STOCK", ""));
        } finally {
            Properties.getInstance().seldaRexMarkets = 0;
        }
    }

    /** With the foreign stock market (複委託) on, the list editor opens with its tab, which lists the saved products. */
    @Test
    public void theSpeedOrderListEditorShowsTheForeignStockMarketsList() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        Properties.getInstance().seldaRexMarkets = SeldaRexMarket.STOCK.getFlag() | SeldaRexMarket.OSTOCK.getFlag();
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        store.putString("SELDAREX_LIST_" + UserGroup.getInstance().getUser(0).getBrokerId() + "_OSTOCK", "AAPL");
        try {
            assertTrue(ActionDispatcher.dispatch(activity, "SpeedOrderFinanceListEdit", null, (IFunction) activity, null));
            ShadowLooper.idleMainLooper();
            View root = content().getView();
            ((ViewGroup) ((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
            assertTrue(texts(root), shows(root, "|證券|複委託|AAPL Apple|刪除|"));
        } finally {
            Properties.getInstance().seldaRexMarkets = 0;
        }
    }

    /** A tap on a market's tab shows that market's list with its names, also while the quote server is yet to answer. */
    @Test
    public void aTappedTabOfTheSpeedOrderListEditorKeepsItsNames() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        Properties.getInstance().seldaRexMarkets = SeldaRexMarket.STOCK.getFlag() | SeldaRexMarket.TW_FUTURES.getFlag();
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        store.putString("SELDAREX_LIST_" + UserGroup.getInstance().getUser(0).getBrokerId() + "_TW_FUTURES", "TXFL6");
        try {
            assertTrue(ActionDispatcher.dispatch(activity, "SpeedOrderFinanceListEdit", null, (IFunction) activity, null));
            ShadowLooper.idleMainLooper();
            View root = content().getView();
            assertTrue(texts(root), shows(root, "|TXFL6 台指期12|刪除|"));
            synchronized (servers.market) {
                ((ViewGroup) ((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
                assertTrue(texts(root), shows(root, "|TXFL6 台指期12|刪除|"));
            }
        } finally {
            Properties.getInstance().seldaRexMarkets = 0;
        }
    }

    /** The portal's account commands (VallaVioFragment's) name the logged-in user, not the product. */
    @Test
    public void thePortalsAccountCommandsNameTheLoggedInUser() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        VallaVioFragment portal = (VallaVioFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("MENU")
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof VallaVioFragment).findFirst().get();
        assertEquals("USER=" + UserGroup.getInstance().getCurrentUser().getUserId(), AccountsController.fill("USER={USER}", null, portal.accountVariable));
    }

    /** The warrant quotes (StockOption, as the call-app code WarrantQuotation sends it) list the settings' underlying stocks. */
    @Test
    public void theWarrantQuotesListTheirUnderlyingStocks() throws Exception {
        assertTrue(ActionDispatcher.dispatch(activity, "StockOption", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(content()), content() instanceof StockOptionSosFragment);
        assertTrue(texts(content().getView()), shows(content().getView(), "|TSMC|Hon Hai|"));
    }

    /** The settings (SystemSettingCustom, as the bottom menu opens them) open before a login too: no user's cost method to ask. */
    @Test
    public void theSettingsOpenBeforeALogin() throws Exception {
        assertTrue(ActionDispatcher.dispatch(activity, "SystemSettingCustom", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(content()), content() instanceof AverageCostFragment && content().isResumed());
    }

    /** 帳務查詢 (MENU_I11) opens the logged-in user's accounts (Accounts), with no "+" (it has no action there); before a login it says there are none. */
    @Test
    public void theAccountQueryOpensTheLoggedInUsersAccounts() throws Exception {
        assertTrue(ActionDispatcher.dispatch(activity, "MENU_I11", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(ContentHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("目前沒有可查詢的帳號，請先登入。"));
        StandIn.login(activity);
        StartApp.settle();
        assertTrue(ActionDispatcher.dispatch(activity, "MENU_I11", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(content()), content() instanceof AccountListFragment);
        ArrayList<View> add = new ArrayList<>();
        content().getView().findViewsWithText(add, "+", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(String.valueOf(add), add.isEmpty());
    }

    /** The personal data (PersonalInfo, as the menu's account entry sends it) lists the logged-in user's id and name. */
    @Test
    public void thePersonalDataListsTheLoggedInUser() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        assertTrue(ActionDispatcher.dispatch(activity, "PersonalInfo", null, (IFunction) activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(content()), content() instanceof PersonalInfoFragment);
        assertEquals("個人資料", barTitle());
        GridView rows = content().getView().findViewById(R.id.content);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals("A123456789", ((DratetoTextView) rows.getChildAt(0).findViewById(R.id.item)).getText());
        assertEquals("Test Investor", ((DratetoTextView) rows.getChildAt(1).findViewById(R.id.item)).getText());
    }

    /**
     * A personal message (PersonalMessageDetail, as a push's MailDC opens it) under its title and notes: a stock it names
     * opens, on a tap, its window with its name, whose first button opens its detail.
     */
    @Test
    public void aStockInAPersonalMessageOpensItsWindow() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        Bundle config = new Bundle();
        config.putString("Act", "1");
        config.putString("Sn", "M20261216001");
        assertTrue(ActionDispatcher.dispatch(activity, "PersonalMessageDetail", null, (IFunction) activity, config));
        ShadowLooper.idleMainLooper();
        View page = content().getView();
        assertTrue(texts(page), shows(page, "|本訊息服務已取得專利|推播設定|"));
        assertEquals("個人訊息", barTitle());
        WebView web = page.findViewById(R.id.webView);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("drateto://stock?code=2330")));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "drateto://stock?code=2330");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarrantActionDialog));
        Dialog window = ShadowDialog.getLatestDialog();
        assertEquals("TSMC", ((TextView) window.findViewById(R.id.text_warrant_name)).getText().toString());
        window.findViewById(R.id.button01).performClick();
        assertTrue(waitFor(() -> content() instanceof StockDetailFragment && content().getView() != null));
        assertTrue(texts(content().getView()), shows(content().getView(), "|TSMC 2330|585|"));
    }

    /** The futures order page a portal tile opens: its back arrow does what the Back key does, back to the portal, the app kept. */
    @Test
    public void theFuturesPageOfAPortalTileLeadsBackToThePortalOnItsBackArrow() throws Exception {
        StandIn.login(activity);
        StartApp.settle(); // the login ends on the main page
        FragmentManager screens = ((FragmentActivity) activity).getSupportFragmentManager();
        View portal = screens.findFragmentByTag("MENU").getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VallaVioFragment).findFirst().get().getView();
        portal.findViewById(R.id.tab_tw_futures).performClick();
        assertTrue(shows(portal, "|期貨下單|"));
        RecyclerView tiles = (RecyclerView) ((ViewGroup) portal.findViewById(R.id.fbs_trade_viewpager)).getChildAt(0);
        tiles.getChildAt(0).performClick();
        assertTrue(waitFor(() -> content() instanceof FoOrderBase && content().getView() != null));
        ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(R.id.iv_order_back).performClick();
        assertTrue(waitFor(() -> content() == screens.findFragmentByTag("MENU")));
        assertFalse(activity.isFinishing());
    }

    /** The title the screen shows in the app's bar. */
    private String barTitle() {
        return String.valueOf(((DratetoTextView) ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText());
    }

    private Fragment content() {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    /** Waits until the screen, laid out on a phone's size, shows the texts. */
    private static boolean shows(View root, String part) throws InterruptedException {
        return waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return texts(root).contains(part);
        });
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder("|");
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof DratetoTextView && "DEAL".equals(((DratetoTextView) view).getStkItemKey())) {
            sb.append(((DratetoTextView) view).getStkItem().deal).append('|'); // the price the view draws
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)).substring(1));
            }
        }
        return sb.toString();
    }

    private interface Condition {
        boolean holds();
    }

    private static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return true;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.holds();
    }
}
