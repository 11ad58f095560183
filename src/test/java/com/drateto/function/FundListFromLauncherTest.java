package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.fondation.FondationEditFragment;
import com.drateto.function.fondation.FondationListFragment;
import com.drateto.function.fondation.FundQueryFragment;
import com.pellaza.MyDrateto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.banner.NewPortalMainPage;
import app.plugin.ServiceLocator;
import intent.ActionDispatcher;
import start.FreshProcess;
import start.Phone;
import start.StandIn;
import storage.PreferenceStore;

/**
 * The user's funds from the launcher's routes: the menu's fund entry (FundationInfoFrame, the event type
 * FUNDATION_INFO that a fund added from the search returns to) shows the user's fund list that the stand-in's braum
 * server keeps, with each fund's net value, currency and date (AFList), and its query button (新增基金) opens the
 * fund search, whose tapped fund is added to it; FondationListEdit (FONDATION_LIST_EDIT) lists the user's saved
 * funds by the names the stand-in quote server gives for their ids (AFList stks).
 */
@RunWith(RobolectricTestRunner.class)
public class FundListFromLauncherTest {
    private StandIn standIn;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
        main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        StandIn.login(main);
        // the user's fund list as the fund detail's add keeps it
        PreferenceStore store = new PreferenceStore(main);
        store.load();
        store.putString(ServiceLocator.pluginApi.getUserId() + "_FondationList", "F002");
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void theFundListAndItsEditorOpenFromTheirRoutes() throws Exception {
        RecyclerView list = fundList();
        assertEquals("FUNDATION_INFO", shown().getTag());
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn).performClick();
        assertTrue(ContentHost.await(() -> shown() instanceof FundQueryFragment));

        open("FondationListEdit");
        assertTrue(ContentHost.await(() -> shown() instanceof FondationEditFragment && shown().getView() != null));
        assertEquals("FONDATION_LIST_EDIT", shown().getTag());
        RecyclerView funds = shown().getView().findViewById(R.id.recyclerView);
        assertTrue(ContentHost.await(() -> funds.getAdapter().getItemCount() == 3 && funds.getChildCount() == 3));
        assertTrue(ContentHost.texts(funds.getChildAt(1)).contains("Asia Bond Fund"));
    }

    /** A fund searched from the list's 新增基金 and tapped is added to the user's list, and shows in it after the two. */
    @Test
    public void aFundAddedFromTheSearchShowsInTheList() throws Exception {
        fundList().getChildAt(2).findViewById(R.id.btn).performClick();
        assertTrue(ContentHost.await(() -> shown() instanceof FundQueryFragment));
        FundSearchFromStandInTest.tap(FundSearchFromStandInTest.search(main, "income").getChildAt(0));

        assertTrue(ContentHost.await(() -> shown() instanceof FondationListFragment && shown().getView() != null));
        RecyclerView funds = shown().getView().findViewById(R.id.recyclerview);
        assertTrue(ContentHost.await(() -> funds.getChildCount() == 4));
        assertEquals(java.util.Arrays.asList("Global Income Fund", "8.76", "EUR", "12/11"), ContentHost.texts(funds.getChildAt(2)).subList(0, 4));
    }

    /** On a phone: the user's two funds on the stand-in (braum's list) show their 淨值, 幣別 and 日期 above 新增基金. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theUsersFundsShowTheirNetValueCurrencyAndDateOnAPhone() throws Exception {
        RecyclerView list = fundList();
        Phone.draw(main, "fund-list");
        String[][] funds = {{"Taiwan Growth Fund", "24.18", "TWD", "12/12"}, {"Asia Bond Fund", "10.52", "USD", "12/12"}};
        for (int row = 0; row < funds.length; row++) {
            int[] columns = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
            for (int column = 0; column < columns.length; column++) {
                TextView cell = list.getChildAt(row).findViewById(columns[column]);
                assertEquals(funds[row][column], cell.getText().toString());
                Phone.assertShown(cell, 12);
            }
        }
        Phone.assertShown(list.getChildAt(2).findViewById(R.id.btn), 24);
    }

    /**
     * On a phone, from the portal (its bar shown): the fund list's 新增基金, then the search's 取消; the list shows no bar
     * of the search it comes back from (新增基金, and its back image that would throw on the closed search).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theListShowsNoBarOfTheSearchItComesBackFrom() throws Exception {
        ActionDispatcher.dispatch(main, "Menu", null, main, null);
        assertTrue(ContentHost.await(() -> shown() instanceof NewPortalMainPage && shown().getView() != null));
        fundList().getChildAt(2).findViewById(R.id.btn).performClick();
        assertTrue(ContentHost.await(() -> shown() instanceof FundQueryFragment && shown().getView() != null));
        shown().getView().findViewById(R.id.btn_cancel).performClick();

        assertTrue(ContentHost.await(() -> shown() instanceof FondationListFragment && shown().getView() != null));
        Phone.draw(main, "fund-list-after-cancel");
        View bar = main.findViewById(R.id.activity_toolbar);
        assertFalse(ContentHost.texts(bar).contains("新增基金"));
        assertNull(bar.findViewById(R.id.title_img));
    }

    /** The menu's fund entry opened; its list once it shows the user's two funds (braum's list) and 新增基金. */
    private RecyclerView fundList() throws InterruptedException {
        open("FundationInfoFrame");
        assertTrue(ContentHost.await(() -> shown() instanceof FondationListFragment && shown().getView() != null));
        RecyclerView list = shown().getView().findViewById(R.id.recyclerview);
        assertTrue(ContentHost.await(() -> list.getChildCount() == 3));
        return list;
    }

    private void open(String event) {
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", event);
        page.putBundle("Config", new Bundle());
        main.onSaveArgs(page);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
