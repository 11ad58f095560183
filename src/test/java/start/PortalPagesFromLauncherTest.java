package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.function.IdRes2;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoTextView;
import com.pellaza.InternationalMenuFragment;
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

import app.banner.FundPortalFragment;
import app.banner.PortalActivitiesFragment;
import app.net.NetworkManager;
import intent.ActionDispatcher;
import standin.StandInServers;

/**
 * From the launcher: the futures and options quotes menu (a common-functions tile's MENU_FBS_Integrate), and the
 * portal's pages: the fund portal its product tabs open, and the activities banner's link to the broker's offers.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalPagesFromLauncherTest {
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
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertEquals("海外期貨報價", ((DratetoTextView) grid.getChildAt(2).findViewById(R.id.item)).getText().toString());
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
        activities.getView().findViewById(R.id.tv_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent offers = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offers.getAction());
        assertTrue(offers.getDataString().startsWith("https://www.securities.example/News/EventAll"));

        portal.getChildFragmentManager().findFragmentById(R.id.fragment_product_trend).getView().findViewById(R.id.tab_fund).performClick();
        StartApp.settle();
        assertTrue(top() instanceof FundPortalFragment);
        assertEquals("基金理財", ((TextView) top().getView().findViewById(R.id.tv_function_title)).getText().toString());
        top().getView().findViewById(R.id.ll_portfolio).performClick();
        StartApp.settle();
        assertTrue(top() instanceof FinanceListFragment);
    }

    private void open(String code) throws Exception {
        ActionDispatcher.dispatch(activity, code, null, (IFunction) activity, null);
        StartApp.settle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
