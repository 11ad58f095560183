package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.drateto.function.IdRes2;
import com.drateto.securities.object.ACCInfo;
import com.pellaza.R;
import com.pellaza.customize.FinanceListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.List;

import app.banner.NewPortalMainPage;
import app.plugin.ServiceLocator;
import standin.StandInServers;
import support.CertificateChecker;

/**
 * A link into the app in its own form (touchstockfbs://callapp?DratetoAction=CODE) reaches the activity the
 * manifest names for it, which keeps the code; the login on the login page then opens the code's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkFromLauncherTest {
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
    }

    @After
    public void tearDown() {
        StandIn.end(servers);
    }

    @Test
    public void aLinkStartsTheAppAndOpensItsScreenAfterTheLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("touchstockfbs://callapp?DratetoAction=PortfolioQuotation"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals("com.pellaza.MyDrateto", found.get(0).activityInfo.name);
        link.setClassName(context, found.get(0).activityInfo.name);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(FragmentActivity.class), link).setup().get();
        StartApp.settle();

        ServiceLocator.pluginApi.showIn(activity);
        ServiceLocator.pluginApi.setMenuLabel(0, null);
        logInOnThePage(activity);

        StandIn.screen(activity, "FinanceListManager");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof FinanceListFragment);
    }

    /**
     * A link that names no code (its host alone, or ?from=mail) starts the app and reaches the running app without
     * harm; a link reaching the running app (MyDrateto is singleTop: paused, onNewIntent, resumed) opens its code's
     * screen as after a login.
     */
    @Test
    public void aLinkWithoutACodeDoesNoHarmAndALinkToTheRunningAppOpensItsScreen() throws Exception {
        ActivityController<? extends FragmentActivity> app = startedBy("touchstockfbs://callapp?from=mail");
        FragmentActivity activity = app.get();
        StartApp.settle();
        StandIn.login(activity);
        StartApp.settle();

        app.pause().newIntent(link("touchstockfbs://callapp")).resume();
        StartApp.settle();
        app.pause().newIntent(link("touchstockfbs://callapp?DratetoAction=FinancialNews")).resume();
        StandIn.screen(activity, "NewsFrame");
    }

    /**
     * A link reaching the running app on its login page, nobody logged in, opens nothing before the login; the login
     * on the page then opens its code's screen, as at a cold start.
     */
    @Test
    public void aLinkToTheRunningAppBeforeTheLoginOpensItsScreenAfterTheLogin() throws Exception {
        ActivityController<? extends Activity> app = StartApp.launcher().setup();
        FragmentActivity activity = (FragmentActivity) app.get();
        StandIn.screen(activity, "CustomTpLogin");
        app.pause().newIntent(link("touchstockfbs://callapp?DratetoAction=FinancialNews")).resume();
        StartApp.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NewsFrame"));

        logInOnThePage(activity);
        StandIn.screen(activity, "NewsFrame");
    }

    /** A link that started the app opens its screen once: after the login, Back to the portal, Home and back, it stays closed. */
    @Test
    public void aLinkThatStartedTheAppOpensItsScreenOnce() throws Exception {
        ActivityController<? extends FragmentActivity> app = startedBy("touchstockfbs://callapp?DratetoAction=PortfolioQuotation");
        FragmentActivity activity = app.get();
        StartApp.settle();
        logInOnThePage(activity);
        StandIn.screen(activity, "FinanceListManager");
        activity.getOnBackPressedDispatcher().onBackPressed();
        StartApp.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof NewPortalMainPage);

        app.pause().stop().restart().start().resume();
        StartApp.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof NewPortalMainPage);
    }

    /** The stand-in's account logged in on the login page (CustomTpLogin), with its certificate on the device. */
    private static void logInOnThePage(FragmentActivity activity) throws InterruptedException {
        View page = StandIn.screen(activity, "CustomTpLogin");
        CertificateChecker.install(activity, ACCInfo.getInstance().getTPProdID(), "A123456789");
        ((EditText) page.findViewById(R.id.login_edittext_account)).setText("A123456789");
        ((EditText) page.findViewById(R.id.login_edittext_password)).setText("1234");
        page.findViewById(R.id.login_button_confirm).performClick();
    }

    /** The launcher activity started (cold) by the link. */
    private static ActivityController<? extends FragmentActivity> startedBy(String address) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName("com.pellaza.MyDrateto").asSubclass(FragmentActivity.class), link(address)).setup();
    }

    private static Intent link(String address) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_VIEW, Uri.parse(address)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setClassName(context, "com.pellaza.MyDrateto");
    }
}
