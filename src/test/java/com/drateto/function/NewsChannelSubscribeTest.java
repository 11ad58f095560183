package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.drateto.function.news.NewsChannelEditSubscribe;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.CustomStockStore;
import storage.PreferenceStore;

/** The news channel's subscriptions: a custom list's stocks, all subscribed to at once and stored. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelSubscribeTest {

    @Test
    public void aListsStocksAreSubscribedToAtOnce() throws Exception {
        ContentHost host = new ContentHost();
        new CustomStockStore().saveData(host.activity, "1", "1:2330,2317@2:2454@name1:Chips@name2:Phones", null);
        NewsChannelEditSubscribe page = host.open(new NewsChannelEditSubscribe(), "NewsChannelEditSubscribe", new Bundle());
        assertNotNull(host.activity.backButton);

        // the first list's page: its name as the tab, its count, and its stocks
        assertTrue(ContentHost.await(() -> ContentHost.texts(page.getView()).containsAll(Arrays.asList("Chips", "全選(2)", "2330", "2317"))));
        View selectAll = page.getView().findViewById(com.pellaza.R.id.click_select_all);
        selectAll.performClick();
        PreferenceStore store = new PreferenceStore(host.activity);
        store.useFile("NewChannel");
        assertEquals(new HashSet<>(Arrays.asList("2330", "2317")),
                new HashSet<>(Arrays.asList(store.getString("NewsChannelEditSubscribe", "").split(","))));
    }
}
