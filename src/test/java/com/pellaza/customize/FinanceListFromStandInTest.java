package com.pellaza.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drateto.function.ContentHost;
import com.pellaza.MyDrateto;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.FreshProcess;
import start.StandIn;

/**
 * The custom lists of the main page: its third tab, the daily focus, is the first group of the
 * server-kept group file (GETFILE AGGRPS), whose stocks GETRANGE lists; the first three are shown.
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
