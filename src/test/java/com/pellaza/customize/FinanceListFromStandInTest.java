package com.pellaza.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.function.StockDetailFragment;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;
import com.pellaza.MyDrateto;
import com.pellaza.R;
import com.pellaza.TypeQuoteFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import draw.StockDrawer;
import intent.AccessChecker;
import intent.ActionDispatcher;
import start.FreshProcess;
import start.StandIn;

/**
 * The custom lists of the main page: its third tab, the daily focus, is the first group of the
 * server-kept group file (GETFILE AGGRPS), whose stocks GETRANGE lists; the first three are shown.
 * The list (FinanceListManager) shows a stock added from its detail, and its columns' quotes; the
 * bottom menu's quotes button lists the market types.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceListFromStandInTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
        AppSettings.brokerName = null;
    }

    @Test
    public void theThirdTabListsTheGroupOfTheServersFile() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        main.startMain();
        assertTrue(ContentHost.await(() -> main.findViewById(R.id.fbs_menu_financelist_main_tab3) != null));
        main.findViewById(R.id.fbs_menu_financelist_main_tab3).performClick();
        ViewPager2 pager = main.findViewById(R.id.fbs_menu_financelist_main_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        ContentHost.await(() -> names(pages).equals("MediaTek,TSMC,GlobalWafers"));
        assertEquals("MediaTek,TSMC,GlobalWafers", names(pages));
    }

    /** The group chosen with the list's arrow, no group stored yet, stays chosen when the portal opens again. */
    @Test
    public void theGroupChosenWithTheArrowStaysWhenThePortalOpensAgain() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        main.startMain();
        assertTrue(ContentHost.await(() -> main.findViewById(R.id.ll_next) != null));
        TextView first = main.findViewById(R.id.fbs_menu_financelist_main_tab1);
        String firstGroup = first.getText().toString();
        main.findViewById(R.id.ll_next).performClick();
        String chosen = first.getText().toString();
        assertNotEquals(firstGroup, chosen);
        ActionDispatcher.dispatch(main, "Menu", null, main, null);
        assertTrue(ContentHost.await(() -> main.findViewById(R.id.fbs_menu_financelist_main_tab1) != first
                && main.findViewById(R.id.fbs_menu_financelist_main_tab1) != null));
        assertEquals(chosen, ((TextView) main.findViewById(R.id.fbs_menu_financelist_main_tab1)).getText().toString());
    }

    /** The detail's 自選 button adds its stock to list 1, which the list opened after the detail shows with its quote. */
    @Test
    public void aStockAddedFromItsDetailShowsInTheListWithItsQuote() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        AppSettings.brokerName = AccessChecker.getBrokerName(main); // as the login flow sets it
        main.getCustomStockSource().saveData(main, "1", "1:2330,2317@", null);
        STKItem item = new STKItem();
        item.code = "2454";
        item.marketType = "01";
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", new ArrayList<>(Collections.singletonList(item)));
        config.putInt("ItemPosition", 0);
        ActionDispatcher.dispatch(main, "StockDetail", null, main, config);
        assertTrue(ContentHost.await(() -> content(main) instanceof StockDetailFragment && content(main).getView() != null));
        content(main).getView().findViewById(R.id.layout_bottom_add).performClick();
        // back from the detail, then to the list
        main.getSupportFragmentManager().popBackStackImmediate();
        ActionDispatcher.dispatch(main, "FinanceListManager", null, main, null);
        assertTrue(ContentHost.await(() -> rows(main).contains("MediaTek 1030 0.98%")));
    }

    /** The list's columns: the deal, and in the range column the change in percent (TSMC: 585 against 580). */
    @Test
    public void theRangeColumnShowsTheChangeInPercent() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        main.getCustomStockSource().saveData(main, "1", "1:2330@", null);
        ActionDispatcher.dispatch(main, "FinanceListManager", null, main, null);
        assertTrue(ContentHost.await(() -> rows(main).startsWith("TSMC 585 0.86%,")));
    }

    /** The bottom menu's quotes button lists the settings' market types (TypeQuoteFrame). */
    @Test
    public void theBottomMenusQuotesButtonListsTheMarketTypes() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        main.startMain();
        assertTrue(ContentHost.await(() -> main.findViewById(R.id.ll_quotes) != null));
        main.findViewById(R.id.ll_quotes).performClick();
        assertTrue(ContentHost.await(() -> content(main) instanceof TypeQuoteFragment && content(main).getView() != null));
        GridView types = content(main).getView().findViewById(R.id.content);
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 1920);
        assertEquals(2, types.getChildCount());
        assertEquals("上市", ((DratetoTextView) types.getChildAt(0).findViewById(R.id.item)).getText());
        assertEquals("上櫃", ((DratetoTextView) types.getChildAt(1).findViewById(R.id.item)).getText());
        assertEquals("報價", String.valueOf(((DratetoTextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText()));
    }

    private static Fragment content(MyDrateto main) {
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    /** The first page's rows of the list in the content frame, laid out on a phone's size: name, deal and range each. */
    private static String rows(MyDrateto main) {
        View root = content(main) == null ? null : content(main).getView();
        if (!(content(main) instanceof FinanceListFragment) || root == null) {
            return "";
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder page = ((RecyclerView) ((ViewPager2) root.findViewById(R.id.fbs_menu_financelist_main_pager)).getChildAt(0))
                .findViewHolderForAdapterPosition(0);
        if (page == null) {
            return "";
        }
        RecyclerView list = page.itemView.findViewById(R.id.recycler_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            FinanceListAdapter.FinanceItemViewHolder row = (FinanceListAdapter.FinanceItemViewHolder) list.getChildAt(i).getTag();
            out.append(i > 0 ? "," : "").append(row.nameView.getText()).append(' ').append(StockDrawer.fieldOf(row.dealView.getStkItem(), "DEAL"))
                    .append(' ').append(StockDrawer.fieldOf(row.updnRangeView.getStkItem(), "RANGE"));
        }
        return out.toString();
    }

    /** The names the third page's rows show. */
    private static String names(RecyclerView pages) {
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(2);
        if (page == null) {
            return "";
        }
        RecyclerView rows = page.itemView.findViewById(R.id.recycler_view);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            names.append(i > 0 ? "," : "").append(ContentHost.texts(row.findViewById(R.id.tv_name)).get(0));
        }
        return names.toString();
    }
}
