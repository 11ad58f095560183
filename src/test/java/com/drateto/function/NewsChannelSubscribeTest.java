package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.function.news.NewsChannelEditSubscribe;
import com.drateto.function.news.NewsChannelFragment;
import com.google.android.material.tabs.TabLayout;
import com.pellaza.MyDrateto;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.FreshProcess;
import start.StandIn;
import storage.PreferenceStore;

/**
 * The news channel's subscriptions, from the launcher's news function (NewsFrame): the custom-list
 * stocks' tab shows the edit button, which opens the editor (NewsChannelEditSubscribe) through the
 * route; there a list's stocks are all subscribed to at once and stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewsChannelSubscribeTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("RDXQueryPush");
        ContentHost.dropViewModelFactory();
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void theEditButtonOpensTheEditorWhereAListsStocksAreSubscribedToAtOnce() throws Exception {
        MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // The saved string holds two lists: list 1 with 2330 and 2317, list 2 with 2454, named
        // Chips and Phones after name1 and name2. The editor's first page is list 1, hence Chips
        // and its two stocks below.
        host.getCustomStockSource().saveData(host, "1", "1:2330,2317@2:2454@name1:Chips@name2:Phones", null);
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "NewsFrame");
        host.onSaveArgs(open);
        assertTrue(ContentHost.await(() -> shown(host) instanceof NewsChannelFragment && shown(host).getView() != null));
        View edit = host.getSupportActionBar().getCustomView().findViewById(IdRes2.edit);
        // Before the custom-list tab is chosen, the edit button in the action bar's custom view is
        // gone; it is expected to show once tab 1 is clicked.
        assertEquals(View.GONE, edit.getVisibility());
        // the custom-list stocks' tab shows the edit button, laid out in the action bar
        assertTrue(ContentHost.await(() -> ContentHost.texts(shown(host).getView()).contains("自選股")));
        ((TabLayout) shown(host).getView().findViewById(IdRes2.tab)).getTabAt(1).view.performClick();
        // The window is measured exactly at 1080 by 1920 and laid out to those bounds, so the edit
        // button's width and height are real numbers before they are checked.
        View window = host.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        assertTrue(edit.isShown() && edit.getWidth() > 0 && edit.getHeight() > 0);
        edit.performClick();
        assertTrue(ContentHost.await(() -> shown(host) instanceof NewsChannelEditSubscribe && shown(host).getView() != null));

        // the first list's page: its name as the tab, its count, and its stocks
        View page = shown(host).getView();
        // 全選(2) is the select-all control with the page's count of two stocks.
        assertTrue(ContentHost.await(() -> ContentHost.texts(page).containsAll(Arrays.asList("Chips", "全選(2)", "2330", "2317"))));
        // Select all stores the list's ids in the NewChannel file under NewsChannelEditSubscribe,
        // joined by commas. The set comparison ignores their order.
        page.findViewById(com.pellaza.R.id.click_select_all).performClick();
        PreferenceStore store = new PreferenceStore(host);
        // useFile switches the store to the NewChannel preferences, where the editor keeps its
        // key.
        store.useFile("NewChannel");
        assertEquals(new HashSet<>(Arrays.asList("2330", "2317")),
                new HashSet<>(Arrays.asList(store.getString("NewsChannelEditSubscribe", "").split(","))));
    }

    @Test
    public void theCustomStocksTabWithEveryStockUnsubscribedShowsItsMessage() throws Exception {
        MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        host.getCustomStockSource().saveData(host, "1", "1:2330,2317@name1:Chips", null);
        // the user took both stocks out in the editor
        PreferenceStore store = new PreferenceStore(host);
        store.useFile("NewChannel");
        store.putString("NewsChannelEditSubscribe", "2330,2317");
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "NewsFrame");
        host.onSaveArgs(open);
        assertTrue(ContentHost.await(() -> shown(host) instanceof NewsChannelFragment && shown(host).getView() != null));
        assertTrue(ContentHost.await(() -> ContentHost.texts(shown(host).getView()).contains("自選股")));
        ((TabLayout) shown(host).getView().findViewById(IdRes2.tab)).getTabAt(1).view.performClick();
        View window = host.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        // the tab's news load goes out (with no stock ids) and the page tells how to subscribe
        assertTrue(ContentHost.await(() -> {
            // The tab's page appears under the tag position1 and may be null before it is built,
            // so the wait checks it for null before asking for its message view.
            View page = shown(host).getView().findViewWithTag("position1");
            return page != null && page.findViewById(IdRes2.message_view).isShown();
        }));
        // Once the message shows, the channel is still the content frame's fragment: the tab with
        // no stocks opened no other page.
        assertTrue(shown(host) instanceof NewsChannelFragment);
    }

    /**
     * The fragment in the activity's content frame, or null while none is there.
     */
    private static Fragment shown(MyDrateto host) {
        return host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
