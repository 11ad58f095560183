package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PersonalInfoFragment;
import com.drateto.trade.view.WebPageFragment;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.DratetoTextView;
import com.pellaza.FbsMenuFragment;
import com.pellaza.OldMenuFragment;
import com.pellaza.R;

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
import java.util.List;

import app.banner.NewPortalChangeThemeFragment;
import app.banner.NewPortalMainPage;
import app.banner.NewsPortalFragment;
import app.hybrid.PostWebViewFragment;
import app.net.NetworkManager;
import intent.ActionDispatcher;
import standin.StandInServers;



/**
 * From the launcher: the menu's routes (ActionDispatcher) open the portal and the menus, and these open their screens;
 * the skin chosen on the portal is applied; the back key on the portal asks to leave the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFromLauncherTest {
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
    public void theMenuOpensThePortalWithTheStandInsNews() throws Exception {
        open("Menu");
        Fragment portal = top();
        assertTrue(portal instanceof NewPortalMainPage);
        Fragment news = portal.getChildFragmentManager().findFragmentById(R.id.fragment_news);
        assertTrue(news instanceof NewsPortalFragment);
        // before login the message center has no one to ask for: its icon shows no messages
        assertTrue(ContentHost.await(() -> mailIcon() == R.drawable.new_ic_fbs_mc_no_msg));
        // the newest news of the quote server and the bulletins of the server-list service
        assertTrue(ContentHost.await(() -> shows(layout(news.getView()), "TSMC monthly revenue up 12% on the year")
                && shows(news.getView(), "System maintenance on Saturday 02:00-06:00")));
    }

    /** The logged-in user's messages show on the portal's mail icon, which opens the message center's page (FBSMC). */
    @Test
    public void theMessageCenterOfTheLoggedInUserShowsOnThePortal() throws Exception {
        StandIn.login(activity);
        open("Menu");
        assertTrue(ContentHost.await(() -> mailIcon() == R.drawable.new_ic_fbs_mc_msg));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iamgeView_mailCenter).performClick();
        StartApp.settle();
        assertEquals("http://127.0.0.1:18080/Service/FBSMC", ((PostWebViewFragment) top()).getUrl());
    }

    /**
     * The service menu (MENU_FBS) of a logged-in user: its entries open their page in the app (a web page, the
     * personal data, the research report, the online signing, an account query, the news and branch lists), or, once
     * confirmed, in the browser.
     */
    @Test
    public void theServiceMenuEntriesOpenTheirPages() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        assertEquals("http://127.0.0.1:18080/Web/Page", ((WebPageFragment) pick(serviceMenu(), 0)).getUrl());
        assertEquals("http://127.0.0.1:18080/Web/Service", ((WebPageFragment) pick(serviceMenu(), 8)).getUrl());
        assertTrue(pick(serviceMenu(), 3) instanceof PersonalInfoFragment);
        pick(serviceMenu(), 4);
        assertTrue(reportPage().startsWith("http://127.0.0.1:18080/Report?A0="));
        assertEquals("http://127.0.0.1:18080/Service/AGREESIGN", ((PostWebViewFragment) pick(serviceMenu(), 5)).getUrl());
        pick(serviceMenu(), 6); // 27: the account query @QRYWEB_B, its answer for the user's account
        assertTrue(ContentHost.await(() -> top() instanceof AccountsDetail && shows(top().getView(), "Insurance")
                && shows(top().getView(), "2330")));
        assertEquals("http://127.0.0.1:18080/News", ((WebPageFragment) pick(pick(serviceMenu(), 1), 0)).getUrl());
        Fragment branches = pick(serviceMenu(), 2);
        assertTrue(shows(layout(branches.getView()), "海外期貨分公司"));
        // the addresses the browser is sent to, their queries' values left out
        String[] browsed = {browsed(branches, 0), browsed(branches, 1), browsed(branches, 2), browsed(serviceMenu(), 7),
                browsed(serviceMenu(), 9), browsed(serviceMenu(), 10), browsed(serviceMenu(), 11)};
        assertEquals("[http://127.0.0.1:18080/Branch/Stock, http://127.0.0.1:18080/Branch/Future, http://127.0.0.1:18080/Branch/EO, "
                + "http://127.0.0.1:18080/App, http://127.0.0.1:18080/Web/Event?p0, http://127.0.0.1:18080/Bank?p0, "
                + "http://127.0.0.1:18080/FBSEC?UserPID]", java.util.Arrays.toString(browsed).replaceAll("=[^,\\]]*", ""));
    }

    /** A web page entry whose post-data rule asks for the accounts (accs) posts the user's stock account numbers. */
    @Test
    public void aServiceMenuWebPagePostsTheUsersAccountNumbers() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        ConfigLoader.getConfigProperties(activity).setProperty("FbsWebUrl_SERVICE_POSTDATA", "accs");
        assertEquals("user_accs=9801234567", ((WebPageFragment) pick(serviceMenu(), 8)).getPostData());
    }

    /** An account picked for the service menu (its AccountCallback, with the account's command) opens the account's page with the answer. */
    @Test
    public void anAccountPickedForTheServiceMenuOpensItsPage() throws Exception {
        pickAnAccountForTheServiceMenu();
        assertTrue(ContentHost.await(() -> top() instanceof AccountsDetail && shows(top().getView(), "2330")));
    }

    /** The host's loading shown while the picked account's answer comes (the login helper's showLoading) goes with the answer. */
    @Test
    public void theLoadingOfAnAccountPickedForTheServiceMenuGoesWithItsAnswer() throws Exception {
        pickAnAccountForTheServiceMenu();
        assertTrue(ContentHost.await(() -> top() instanceof AccountsDetail));
        StartApp.settle();
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes2.activity_progress_bar).getVisibility());
    }

    private void pickAnAccountForTheServiceMenu() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        ((FbsMenuFragment) serviceMenu()).onAccountSelected("S01", "FUN=POSITIONS;USER=A123456789;ACCOUNT=9801234567");
    }

    /** The menu's 研究報告 tile opens the report page; its web service tiles open their service's page, posted the sign-in. */
    @Test
    public void theReportAndWebServiceTilesOpenTheirPages() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        open("MENU_MARKET_MESSAGE");
        assertTrue(reportPage().startsWith("http://127.0.0.1:18080/Report?A0="));
        for (String tile : new String[]{"FMT:FBS_FMT", "LEND:FBSLEND", "QUOTA:FBSQUOTA", "ESG:FBSESG", "STRADE:FBSSTRADE"}) {
            open("MENU_FBS_" + tile.split(":")[0]);
            PostWebViewFragment page = (PostWebViewFragment) top();
            assertEquals("http://127.0.0.1:18080/Service/" + tile.split(":")[1], page.getUrl());
            assertTrue(page.getPostData(), page.getPostData().matches(".+&data=.+"));
        }
    }

    /** 聯絡營業員 (FBSSALSE) posts the user's accounts, each with its type as the login's answer gives it (S, F; G as FS, E as FF). */
    @Test
    public void theSalesContactPagePostsTheAccountsWithTheirTypes() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        ((com.pellaza.MyDrateto) activity).openFunction("FBSSALSE");
        StartApp.settle();
        String posted = ((PostWebViewFragment) top()).getPostData();
        assertTrue(posted, posted.startsWith("u0=S;9801-9801234567,F;9801-9809876543,")
                && posted.contains("FS;9801-9807770001,") && posted.contains("FF;9801-9805550001,"));
    }

    private Fragment serviceMenu() {
        ActionDispatcher.dispatch(activity, "MENU_FBS", null, (IFunction) activity, null);
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof FbsMenuFragment);
        assertNull(ShadowToast.getTextOfLatestToast()); // no "function not supported" for a code the host opens
        return top();
    }

    /** Taps an entry of a menu list; what is shown then. */
    private Fragment pick(Fragment list, int position) {
        GridView grid = layout(list.getView().findViewById(R.id.content));
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        return top();
    }

    /** Taps an entry and confirms its question; the address the browser is sent to. */
    private String browsed(Fragment list, int position) {
        pick(list, position);
        Dialog asked = ShadowDialog.getLatestDialog();
        (asked instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) asked).getButton(Dialog.BUTTON_POSITIVE)
                : asked.findViewById(R.id.dialog_button_confirm)).performClick();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** The address of the research report's page (a window over the screen), which is then closed. */
    private static String reportPage() {
        Dialog report = ShadowDialog.getLatestDialog();
        report.dismiss();
        return Shadows.shadowOf(ContentHost.webView(report.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void theClassicThemeSavedOnThePortalOpensTheOldMenu() throws Exception {
        saveTheme(R.id.tv_old, R.id.radio_old);
        assertTrue(top() instanceof OldMenuFragment);
    }

    /** In the old menu's theme, 智能客服 confirmed opens the smart-service page in the browser, once. */
    @Test
    public void theOldMenusSmartServiceOpensItsPageOnce() throws Exception {
        saveTheme(R.id.tv_old, R.id.radio_old);
        ViewGroup bar = (ViewGroup) activity.getSupportActionBar().getCustomView();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(ContentHost.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("http://127.0.0.1:18080/SmartService?from=app", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        StartApp.settle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theDarkSkinSavedOnThePortalIsApplied() throws Exception {
        saveTheme(R.id.tv_new, R.id.radio_dark);
        assertTrue(top() instanceof NewPortalMainPage);
        View bottomMenu = top().getView().findViewById(R.id.bottom_menu);
        assertEquals(R.drawable.new_portal_bottom_menu_bg_dark, Shadows.shadowOf(bottomMenu.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theBackKeyOnThePortalAsksToLeaveTheApp() throws Exception {
        StandIn.login(activity);
        StartApp.settle();
        assertTrue(exitQuestions().isEmpty());
        // the start's portal (no back stack), then the portal of the menu's route (its one entry, "Menu")
        back();
        assertEquals(1, exitQuestions().size());
        exitQuestions().get(0).dismiss();
        open("Menu");
        back();
        assertEquals(1, exitQuestions().size());
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static List<Dialog> exitQuestions() {
        List<Dialog> asking = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ContentHost.texts(dialog.getWindow().getDecorView()).contains("是否確定離開程式？")) {
                asking.add(dialog);
            }
        }
        return asking;
    }

    /** Opens the theme page from the portal's settings icon, picks a theme and saves it (for the logged-in user). */
    private void saveTheme(int tab, int choice) throws Exception {
        StandIn.login(activity);
        open("Menu");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.imageView_settings).performClick();
        StartApp.settle();
        Fragment theme = top();
        assertTrue(theme instanceof NewPortalChangeThemeFragment);
        theme.getView().findViewById(tab).performClick();
        ((CompoundButton) theme.getView().findViewById(choice)).setChecked(true);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.save).performClick();
        StartApp.settle();
    }

    private int mailIcon() {
        ImageView icon = activity.getSupportActionBar().getCustomView().findViewById(R.id.iamgeView_mailCenter);
        return icon == null || icon.getDrawable() == null ? 0 : Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void open(String code) throws Exception {
        ActionDispatcher.dispatch(activity, code, null, (IFunction) activity, null);
        StartApp.settle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    private static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    private static boolean shows(View view, String text) {
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof DratetoTextView ? ((DratetoTextView) view).getText() : null;
        if (shown != null && shown.toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
