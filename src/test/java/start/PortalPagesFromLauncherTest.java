package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.order.OddLotTrade;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoTextView;
import com.pellaza.InternationalMenuFragment;
import com.pellaza.OldMenuFragment;
import com.pellaza.R;
import com.pellaza.customize.FinanceListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;

import app.banner.FundPortalFragment;
import app.banner.PortalActivitiesFragment;
import app.order.estimate.StockOrderFragment;
import app.net.NetworkManager;
import app.vallavio.VallaVioSettingFragment;
import intent.ActionDispatcher;
import standin.StandInServers;
import storage.PreferenceStore;

/**
 * From the launcher: the futures and options quotes menu (a common-functions tile's MENU_FBS_Integrate), and the
 * portal's pages: the fund portal its product tabs open, and the activities banner's link to the broker's offers.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalPagesFromLauncherTest {
    /**
     * Kept so tearDown can stop the servers this test started.
     */
    private StandInServers servers;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        activity = (AppCompatActivity) StartApp.launch();
        StartApp.settle();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        FreshProcess.reset();
        servers.stop();
    }

    @Test
    public void theFuturesAndOptionsMenuListsItsEntriesAndTellsAUserWithoutTheOverseasMenu() throws Exception {
        open("MENU_FBS_Integrate");
        assertTrue(top() instanceof InternationalMenuFragment);
        GridView grid = top().getView().findViewById(R.id.content);
        // A GridView makes its item views only during layout, so the grid is measured at 1080 px
        // wide (height at most 5000) and laid out by hand; without this, getChildAt(2) would be
        // null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertEquals("海外期貨報價", ((DratetoTextView) grid.getChildAt(2).findViewById(R.id.item)).getText().toString());
        // This test never logs in, and the tap on the third entry is expected to give the toast
        // saying the account lacks overseas futures quotes.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("您的帳號尚未開通海外期貨報價功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePortalsFundTabOpensTheFundPortalAndTheActivitiesLinkLeavesForTheOffersPage() throws Exception {
        StandIn.login(activity);
        open("Menu");
        Fragment portal = top();
        Fragment activities = portal.getChildFragmentManager().findFragmentById(R.id.fragment_activities);
        assertTrue(activities instanceof PortalActivitiesFragment);
        // The activities block's 更多 asks first in a dialog; its positive button confirms leaving
        // the app.
        activities.getView().findViewById(R.id.tv_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper before the started activity's intent is read.
        ShadowLooper.idleMainLooper();
        Intent offers = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offers.getAction());
        assertTrue(offers.getDataString().startsWith("https://www.securities.example/News/EventAll"));

        // The fund tab sits in the trend block, a child of the portal, not in the portal's own
        // view.
        portal.getChildFragmentManager().findFragmentById(R.id.fragment_product_trend).getView().findViewById(R.id.tab_fund).performClick();
        StartApp.settle();
        assertTrue(top() instanceof FundPortalFragment);
        assertEquals("基金理財", ((TextView) top().getView().findViewById(R.id.tv_function_title)).getText().toString());
        // ll_portfolio on the fund portal is expected to open the finance list.
        top().getView().findViewById(R.id.ll_portfolio).performClick();
        StartApp.settle();
        assertTrue(top() instanceof FinanceListFragment);
    }

    /** The portal's function settings (its gear) add a function offered by the login's account menu at the first tap. */
    @Test
    public void theFunctionSettingsAddAnOfferedFunctionAtTheFirstTap() throws Exception {
        StandIn.login(activity);
        open("Menu");
        trends().getView().findViewById(R.id.btn_setting).performClick();
        StartApp.settle();
        assertTrue(String.valueOf(top()), top() instanceof VallaVioSettingFragment);
        View settings = top().getView();
        // The tile name goes to tap, which accepts it broken over lines; the added function shows
        // in rv_trade as "Orde\nrs", and the poll waits for that text.
        tap(settings.findViewById(R.id.rv_function), "Orders");
        assertTrue(ContentHost.await(() -> ContentHost.texts(settings.findViewById(R.id.rv_trade)).contains("Orde\nrs")));
    }

    /**
     * A portal tile whose command is plain (an account menu item's FUN=ORDERS) shows its page under the tile's title,
     * with the trading server's answer.
     */
    @Test
    public void aPortalTileWithAPlainCommandShowsItsPageUnderItsTitle() throws Exception {
        // The preference is written before login and before the portal opens, so it is in place
        // when the portal first builds its tiles.
        new PreferenceStore(activity).putString("TAG_STORE_TW_STOCK_FUNC_LIST", "S02");
        StandIn.login(activity);
        open("Menu");
        tap(trends().getView(), "Orders");
        // Polls until the content frame holds the accounts page and one of its texts is the
        // trading server's tab-separated order row.
        assertTrue(ContentHost.await(() -> top() instanceof AccountsDetail && top().getView() != null
                && ContentHost.texts(top().getView()).contains("A0001\t2454\tB\t1000\t1000\tqueued\t091502")));
        // The page's first text is its title, which is expected to match the tile's name.
        assertEquals("Orders", ContentHost.texts(top().getView()).get(0));
    }

    /**
     * The order pages the 證券 tab's tiles open (證券下單, 零股下單) lead back to the portal, with its bottom menu:
     * by the Back key and by the page bar's arrow.
     */
    @Test
    public void theOrderPagesTheStockTabsTilesOpenLeadBackToThePortal() throws Exception {
        StandIn.login(activity);
        open("Menu");
        Fragment portal = top();
        tap(trends().getView(), "證券下單");
        StartApp.settle();
        assertTrue(String.valueOf(top()), top() instanceof StockOrderFragment);
        // Sends a down then an up event, as a real Back key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartApp.settle();
        // assertSame demands the very portal instance from before, not a rebuilt one.
        assertSame(portal, top());
        assertTrue(activity.findViewById(R.id.ll_menu).isShown());

        tap(trends().getView(), "零股下單");
        StartApp.settle();
        assertTrue(String.valueOf(top()), top() instanceof OddLotTrade);
        // The order page's back arrow lives in the action bar's custom view, not in the page.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_order_back).performClick();
        StartApp.settle();
        assertSame(portal, top());
        assertTrue(activity.findViewById(R.id.ll_menu).isShown());
    }

    /** The old theme chosen on the portal's theme page after a web page was opened (the mail icon's) shows the old menu. */
    @Test
    public void theOldThemeChosenAfterAWebPageShowsTheOldMenu() throws Exception {
        StandIn.login(activity);
        open("Menu");
        // The mail icon opens a web page; going back from it comes before the theme page is
        // opened.
        activity.findViewById(R.id.iamgeView_mailCenter).performClick();
        StartApp.settle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        StartApp.settle();
        activity.findViewById(R.id.imageView_settings).performClick();
        StartApp.settle();
        ((CheckBox) activity.findViewById(R.id.radio_old)).setChecked(true);
        activity.findViewById(R.id.save).performClick();
        StartApp.settle();
        assertTrue(String.valueOf(top()), top() instanceof OldMenuFragment);
    }

    /** The portal's trend and function block (VallaVioFragment). */
    private Fragment trends() {
        // Looks the block up by its container id inside the current top fragment, so top must be
        // the portal.
        return top().getChildFragmentManager().findFragmentById(R.id.fragment_product_trend);
    }

    /** Taps the view that holds the text (a tile's name, broken over lines or not). */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text.substring(0, 4), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // An exact match once line breaks are removed, so a longer name that starts the same
            // is passed over.
            if (((TextView) view).getText().toString().replace("\n", "").equals(text)) {
                // Climbs from the label to the first ancestor with a click listener, because the
                // tile, not its label, handles the tap.
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        // Lists every text under the root so a failure shows what was there instead.
        throw new AssertionError(text + " not in " + ContentHost.texts(root));
    }

    private void open(String code) throws Exception {
        // The activity serves as the dispatch's IFunction; settling afterwards lets the opened
        // page come up before the caller reads it.
        ActionDispatcher.dispatch(activity, code, null, (IFunction) activity, null);
        StartApp.settle();
    }

    private Fragment top() {
        // The fragment the content frame now shows, which is null until a page has been placed
        // there.
        return activity.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
