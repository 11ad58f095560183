package com.drateto.function.mtksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drateto.function.ContentHost;
import com.drateto.function.FragmentLauncher;
import com.drateto.function.IdRes2;
import com.drateto.function.StockDetailFromStandInTest;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.SmartFace;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import start.StandIn;

/**
 * Smart stock picking against the stand-in smart server (ws): a condition ticked on the featured
 * page shows the stocks the server matches; in the add-group screen it counts the matches and
 * Next hands the new group on.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartChooseFromStandInTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.connect("ws");
        // Starts each test with the static code table empty.
        SmartCodeStore.codeTable = null;
        // the user signed in, as the app's login leaves it
        UserGroup.getInstance().add(new UserInfo("A123456789", "Tester"));
    }

    @After
    public void tearDown() {
        // Removes the user added in setUp so no signed-in user leaks into later tests.
        UserGroup.clearAll();
        standIn.stop();
    }

    /**
     * Depth-first walk returning every CheckBox under the view in child order; a view that is
     * neither a CheckBox nor a ViewGroup, null included, adds nothing.
     */
    private static List<CheckBox> boxes(View view) {
        List<CheckBox> out = new ArrayList<>();
        if (view instanceof CheckBox) {
            out.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(boxes(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * First checkbox whose text matches the name exactly, or null, so await lambdas can poll until
     * the page has built its conditions.
     */
    private static CheckBox box(View page, String name) {
        for (CheckBox b : boxes(page)) {
            if (b.getText().toString().equals(name)) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void aTickedConditionShowsTheStocksTheServerMatches() throws Exception {
        ContentHost host = new ContentHost();
        SmartChooseFragment screen = host.open(new SmartChooseFragment(), "SmartChoose", null);
        // Page 1 of the choose screen's pager is the featured page.
        FeaturedFragment featured = (FeaturedFragment) screen.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + IdRes2.smartchoose_viewpager + ":1");
        // Conditions arrive from the server, so the test waits until a known label shows before
        // counting boxes.
        assertTrue(ContentHost.await(() -> box(featured.getView(), "Foreign net buying") != null));
        // the indicator condition (category 102) is not on the featured page
        assertEquals(2, boxes(featured.getView()).size());

        // One condition gives three codes, one per line with a trailing newline.
        box(featured.getView(), "Revenue growth over 10%").setChecked(true);
        assertTrue(ContentHost.await(() -> featured.resultText.getText().toString().equals("2330\n2317\n2454\n")));
        // Ticking a second condition narrows the list to the two codes that meet both: 2330 and
        // 2317 remain and 2454 drops out.
        box(featured.getView(), "Foreign net buying").setChecked(true);
        assertTrue(ContentHost.await(() -> featured.resultText.getText().toString().equals("2330\n2317\n")));
    }

    @Test
    public void anAddedGroupCountsItsMatchesAndIsHandedOn() throws Exception {
        ContentHost host = new ContentHost();
        Bundle config = new Bundle();
        // Puts the add-group screen in add mode; the same bundle is set as arguments and passed to
        // the host.
        config.putBoolean(SmartAddGroupFragment.ACTION_IS_ADD, true);
        SmartAddGroupFragment screen = new SmartAddGroupFragment();
        screen.setArguments(config);
        host.open(screen, "SmartAddGroup", config);
        View featured = screen.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + IdRes2.add_smartchoose_viewpager + ":0").getView();
        assertTrue(ContentHost.await(() -> box(featured, "Revenue growth over 10%") != null));

        box(featured, "Revenue growth over 10%").setChecked(true);
        // The matched counter shows how many stocks the ticked conditions match, and the chosen
        // counter shows how many conditions are ticked. With one condition they read 3 and 1.
        TextView matched = screen.getView().findViewById(IdRes2.already_confirm_condition_count);
        TextView chosen = screen.getView().findViewById(IdRes2.already_choose_condition_count);
        assertTrue(ContentHost.await(() -> matched.getText().toString().equals("3")));
        assertEquals("1", chosen.getText().toString());

        // The action bar's add-new-condition button acts as Next. ContentHost.opened records each
        // page bundle opened, so the last entry is the page this click opened.
        host.activity.getSupportActionBar().getCustomView().findViewById(IdRes2.actionbar_smart_addnewcondition).performClick();
        Bundle opened = host.opened.get(host.opened.size() - 1);
        assertEquals("SmartGroupChangeFram", opened.getString("FunctionEvent"));
        // The new group travels in the opened page's Config bundle, as the first SmartFace of
        // SmartEditConditionList.
        SmartFace group = opened.getBundle("Config").<SmartFace>getParcelableArrayList("SmartEditConditionList").get(0);
        assertEquals("選股群組1", group.name);
        assertEquals("1,", group.id);
    }

    /**
     * Cancel while the match of a ticked condition is still on its way: the screen closes, its answer comes
     * after, and the app goes on; the add screen opened again counts its matches.
     */
    @Test
    public void cancelBeforeTheMatchComesClosesTheScreenAndTheAppGoesOn() throws Exception {
        ContentHost host = new ContentHost();
        Bundle config = new Bundle();
        config.putBoolean(SmartAddGroupFragment.ACTION_IS_ADD, true);
        SmartAddGroupFragment screen = host.open(new SmartAddGroupFragment(), "SmartAddGroup", config);
        View featured = screen.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + IdRes2.add_smartchoose_viewpager + ":0").getView();
        assertTrue(ContentHost.await(() -> box(featured, "Revenue growth over 10%") != null));
        synchronized (standIn.servers.market) {
            box(featured, "Revenue growth over 10%").setChecked(true);
            ShadowLooper.idleMainLooper();
            // actionbar_left is the cancel button; a null view afterwards shows the screen was
            // torn down.
            host.activity.getSupportActionBar().getCustomView().findViewById(IdRes2.actionbar_left).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(screen.getView());
        }

        // A fresh add screen with the same config must still count its matches after the late
        // answer for the closed screen has come in.
        SmartAddGroupFragment again = host.open(new SmartAddGroupFragment(), "SmartAddGroup", config);
        View page = again.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + IdRes2.add_smartchoose_viewpager + ":0").getView();
        assertTrue(ContentHost.await(() -> box(page, "Revenue growth over 10%") != null));
        box(page, "Revenue growth over 10%").setChecked(true);
        TextView matched = again.getView().findViewById(IdRes2.already_confirm_condition_count);
        assertTrue(ContentHost.await(() -> matched.getText().toString().equals("3")));
    }

    /**
     * The add screen made again from its saved state (as when its activity is made again) after a condition was
     * ticked: it keeps the condition and its matches.
     */
    @Test
    public void aTickedConditionStaysWhenTheScreenIsMadeAgainFromItsState() throws Exception {
        ContentHost host = new ContentHost();
        Bundle config = new Bundle();
        config.putBoolean(SmartAddGroupFragment.ACTION_IS_ADD, true);
        SmartAddGroupFragment screen = host.open(new SmartAddGroupFragment(), "SmartAddGroup", config);
        View featured = featuredPage(screen);
        assertTrue(ContentHost.await(() -> box(featured, "Revenue growth over 10%") != null));
        box(featured, "Revenue growth over 10%").setChecked(true);
        TextView matched = screen.getView().findViewById(IdRes2.already_confirm_condition_count);
        assertTrue(ContentHost.await(() -> matched.getText().toString().equals("3")));

        SmartAddGroupFragment again = new SmartAddGroupFragment();
        // saveFragmentInstanceState captures the first screen, and setInitialSavedState must run
        // before the new fragment is added, or FragmentManager throws.
        again.setInitialSavedState(host.activity.getSupportFragmentManager().saveFragmentInstanceState(screen));
        host.open(again, "SmartAddGroup", config);
        TextView matchedAgain = again.getView().findViewById(IdRes2.already_confirm_condition_count);
        assertTrue(ContentHost.await(() -> matchedAgain.getText().toString().equals("3")));
        assertEquals("1", ((TextView) again.getView().findViewById(IdRes2.already_choose_condition_count)).getText().toString());
        // The restored screen keeps the ticked box as well as its counts.
        assertTrue(box(featuredPage(again), "Revenue growth over 10%").isChecked());
    }

    /**
     * View of page 0 of the add screen's pager; throws if that page fragment has not been added
     * yet.
     */
    private static View featuredPage(SmartAddGroupFragment screen) {
        return screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + IdRes2.add_smartchoose_viewpager + ":0").getView();
    }

    /**
     * The add screen put in as the main activity is made (as a start that opens a screen does): Android
     * resumes the screen before it adds the activity's window, so before the pager's first layout makes
     * the pages; the screen shows its featured page with its conditions.
     */
    @Test
    public void anAddScreenPutInAsItsActivityIsMadeShowsItsPages() throws Exception {
        // Only create() runs here, so the screen is launched into an activity that has not started
        // yet.
        ActivityController<StockDetailFromStandInTest.Main> app = Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).create();
        Bundle config = new Bundle();
        config.putBoolean(SmartAddGroupFragment.ACTION_IS_ADD, true);
        Bundle page = new Bundle();
        page.putString("FunctionEvent", "SmartAddGroup");
        page.putBundle("Config", config);
        SmartAddGroupFragment screen = new SmartAddGroupFragment();
        FragmentLauncher.launch(app.get(), app.get().getSupportFragmentManager(), IdRes2.content_frame, page, screen, 0);
        // Follows the platform's order: start, postCreate and resume, then drain the looper, and
        // only then visible(), which attaches the window. Calling visible() earlier would lay out
        // the pager before resume and miss this case.
        app.start().postCreate(null).resume();
        ShadowLooper.idleMainLooper();
        app.visible();
        assertTrue(ContentHost.await(() -> box(screen.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + IdRes2.add_smartchoose_viewpager + ":0").getView(), "Revenue growth over 10%") != null));
    }
}
