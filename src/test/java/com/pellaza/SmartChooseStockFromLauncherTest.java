/*
 * Opens SmartChooseStockFragment by passing an EventManager bundle to onSaveArgs, then drives its
 * ViewPager pages and checks the page each item opens. setUp resets the process, connects through
 * StandIn, builds MyDrateto and waits until the fragment has a view. Rankings are read from the
 * NativeSmartChooseFragment that replaces it: awaitRanking waits until its list has five groups,
 * names reads each row's name, and title reads the header. The find helper collects views of one
 * type from a view tree. One test rewrites two settings and restores them before it checks the
 * tabs.
 */
package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.function.NativeSmartChooseFragment;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;
import start.StandIn;

/**
 * Smart stock picking from the launcher's route (SmartChooseStock, the menu's SmartQuotation): its list
 * pages and the stock winner's decision tab come from the settings; with the native pages the product sets (ACCInfo
 * openNativeSmart, DratetoApplication) an item opens NativeSmartChooseStock, which shows the ranking the
 * stand-in quote server computes from its quotes (ABjrankn1 type 1 for H01, ADJAllBlue for U46).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartChooseStockFromLauncherTest {
    private StandIn standIn;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P");
        main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "SmartChooseStock");
        main.onSaveArgs(open);
        // The fragment is attached before its view exists, so the wait needs both conditions
        // before a test reads the view.
        assertTrue(ContentHost.await(() -> shown() instanceof SmartChooseStockFragment && shown().getView() != null));
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void aListItemShowsItsRankingOfTheQuotes() throws Exception {
        // If no page matches, list stays null and the click below throws, which fails the test.
        ExpandableListView list = null;
        for (ExpandableListView page : find(shown().getView(), ExpandableListView.class)) {
            // Builds each page's first group's first child view and keeps the last page whose
            // texts include that label.
            if (ContentHost.texts(page.getExpandableListAdapter().getChildView(0, 0, false, null, page)).contains("漲幅排行")) {
                list = page; // the first page's
            }
        }
        // In the flat position count, position 0 is the first group's header, so position 1 is its
        // first child.
        list.performItemClick(null, 1, 0); // its first group's first item (the groups are expanded)

        NativeSmartChooseFragment ranking = awaitRanking();
        // Only the prefix is compared because the title goes on with the pick time.
        assertTrue(title(ranking).startsWith("Price gainers 選股時間 "));
        // the listed stocks by their change percent, largest first
        assertEquals("[MediaTek, Hon Hai, TSMC, Taiwan 50 ETF, GlobalWafers]", names(ranking).toString());
    }

    @Test
    public void aDecisionItemShowsItsSignalList() throws Exception {
        // ViewPager indexes are zero-based, so 5 is the sixth page.
        find(shown().getView(), ViewPager.class).get(0).setCurrentItem(5); // the stock winner's page, last
        // Lets the pager build the page it moved to before the texts are searched.
        ShadowLooper.idleMainLooper();
        // This stays null when no text matches, and the click on its parent then throws.
        DratetoTextView item = null;
        for (DratetoTextView text : find(shown().getView(), DratetoTextView.class)) {
            if (text.getText().toString().equals("全藍訊號")) {
                item = text;
            }
        }
        ((View) item.getParent()).performClick();

        NativeSmartChooseFragment signals = awaitRanking();
        // The signal list shows its warning view, unlike the gainers ranking.
        assertEquals(View.VISIBLE, signals.getView().findViewById(IdRes2.stock_winner_warring).getVisibility());
        assertTrue(title(signals).startsWith("All-blue signals "));
        // ranked by volume, largest first
        assertEquals("[Hon Hai, TSMC, Taiwan 50 ETF, MediaTek, GlobalWafers]", names(signals).toString());
    }

    /** Settings of three decision tabs: the page opens and the third tab shows its items. */
    @Test
    public void aThirdDecisionTabShowsItsItems() throws Exception {
        // The original values are saved so that the finally block can put them back even if the
        // wait fails.
        java.util.Properties config = com.drateto.variable.utility.ConfigLoader.loadConfig(main);
        String codes = config.getProperty("MENU_I15_Code2");
        String names = config.getProperty("MENU_I15_Name2");
        // Three codes with three names make three decision tabs.
        config.setProperty("MENU_I15_Code2", "I15_SIGNAL,I15_SIGNAL,I15_SIGNAL");
        config.setProperty("MENU_I15_Name2", "股神訊號,訊號二,訊號三");
        try {
            // The open fragment is kept so that the wait can tell the newly opened fragment apart
            // from it.
            Fragment before = shown();
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "SmartChooseStock");
            main.onSaveArgs(open);
            assertTrue(ContentHost.await(() -> shown() != before && shown() instanceof SmartChooseStockFragment && shown().getView() != null));
        } finally {
            config.setProperty("MENU_I15_Code2", codes);
            config.setProperty("MENU_I15_Name2", names);
        }
        find(shown().getView(), ViewPager.class).get(0).setCurrentItem(5); // the stock winner's page, last
        ShadowLooper.idleMainLooper();
        android.widget.TabHost tabs = find(shown().getView(), android.widget.TabHost.class).get(0);
        // Tabs are zero-based, so 2 is the third tab.
        tabs.setCurrentTab(2);
        List<String> shownNames = new ArrayList<>();
        for (DratetoTextView text : find(tabs.getCurrentView(), DratetoTextView.class)) {
            shownNames.add(text.getText().toString());
        }
        // The third tab must show exactly one text, the signal item.
        assertEquals("[全藍訊號]", shownNames.toString());
    }

    @Test
    public void aStockDogItemOpensItsSubMenuFromTheSettings() throws Exception {
        find(shown().getView(), ViewPager.class).get(0).setCurrentItem(4); // the stock dog's page
        ShadowLooper.idleMainLooper();
        // Every text that matches is clicked, not just the first.
        for (DratetoTextView text : find(shown().getView(), DratetoTextView.class)) {
            if (text.getText().toString().equals("股狗選股")) {
                text.performClick();
            }
        }
        assertTrue(ContentHost.await(() -> shown() instanceof CooperationMenuFragment && shown().getView() != null));
        android.widget.GridView menu = shown().getView().findViewById(R.id.content);
        // The sub-menu grid must hold exactly one entry, whose item is the same label.
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("股狗選股", menu.getAdapter().getItem(0));
    }

    /**
     * Waiting for exactly five groups means the ranking has arrived, and the name lists the tests
     * expect have five entries.
     */
    private NativeSmartChooseFragment awaitRanking() throws InterruptedException {
        assertTrue(ContentHost.await(() -> shown() instanceof NativeSmartChooseFragment && shown().getView() != null
                && list((NativeSmartChooseFragment) shown()).getExpandableListAdapter() != null
                && list((NativeSmartChooseFragment) shown()).getExpandableListAdapter().getGroupCount() == 5));
        return (NativeSmartChooseFragment) shown();
    }

    private static ExpandableListView list(NativeSmartChooseFragment page) {
        return page.getView().findViewById(IdRes2.native_smart_expanablelistview);
    }

    private static String title(NativeSmartChooseFragment page) {
        return ((TextView) page.getView().findViewById(IdRes2.native_title_data)).getText().toString();
    }

    /** The rows' product names (the page breaks a long name into lines). */
    private static List<String> names(NativeSmartChooseFragment page) {
        ExpandableListView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            // Line breaks are removed, not replaced, so a hypothetical "Media\nTek" reads as
            // "MediaTek".
            names.add(((TextView) row.findViewById(IdRes2.list_item_native_smart_choose_column_name)).getText().toString().replace("\n", ""));
        }
        return names;
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    /**
     * Walks the tree in pre-order and includes the starting view itself when it matches, so an
     * ancestor comes before its children.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        // The instanceof test in the loop condition means a view that is not a group has no
        // children to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }
}
