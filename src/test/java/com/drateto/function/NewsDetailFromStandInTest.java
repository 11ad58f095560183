package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.news.NewsChannelFragment;
import com.drateto.function.news.StockNewsDetailV2;
import com.pellaza.MyDrateto;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.NetworkManager;
import com.drateto.variable.object.AppSettings;
import standin.StandInServers;

/**
 * The news function (NewsFrame) opens the news channel, and a news item tapped there opens,
 * through the product's route of the page bundle the channel hands on (NewsChannelDetail), the news page: its title, its article's address and
 * the stock the stand-in news service names for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewsDetailFromStandInTest {
    private StandInServers servers;

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        servers.stop();
    }

    @Test
    public void aTappedNewsItemOpensItsPageWithItsRelatedStock() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        // the news service answers through the RDX query service
        manager.setServiceOption("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
        assertEquals("RDXQueryPush", ready.poll(10, TimeUnit.SECONDS));
        ContentHost host = new ContentHost();
        ((android.view.ViewGroup) host.activity.findViewById(IdRes2.content_frame).getParent()).getChildAt(0).getLayoutParams().height = 56;
        // the news function (NewsFrame) through the product's route, then the item the channel hands on
        NewsChannelFragment channel = host.open((NewsChannelFragment) new MyDrateto().createTabFragment("NewsFrame", new Bundle()), "NewsFrame", new Bundle());
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel.getView()).contains("MediaTek unveils new flagship mobile chip")));
        RecyclerView list = channel.getView().findViewWithTag("position0").findViewById(IdRes2.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Bundle opened = host.opened.get(host.opened.size() - 1);
        Fragment page = new MyDrateto().createTabFragment(opened.getString("FunctionEvent"), opened.getBundle("Config"));
        assertTrue(page instanceof StockNewsDetailV2);
        host.open((StockNewsDetailV2) page, opened.getString("FunctionEvent"), opened.getBundle("Config"));

        assertTrue(ContentHost.await(() -> ContentHost.texts(page.getView()).contains("相關：MediaTek")));
        assertTrue(ContentHost.texts(host.activity.getSupportActionBar().getCustomView()).contains("MediaTek unveils new flagship mobile chip"));
        WebView article = page.getView().findViewById(IdRes2.webview);
        assertEquals("news/N004", shadowOf(article).getLastLoadedUrl());
    }

    @Test
    public void withTheInLayoutTopBarTheNewsPageShowsItsTitle() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        manager.setServiceOption("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
        assertEquals("RDXQueryPush", ready.poll(10, TimeUnit.SECONDS));
        // a refresh setting other than 0: the page keeps its own top bar with the title
        AppSettings.refreshCount = 1;
        try {
            ContentHost host = new ContentHost();
            NewsChannelFragment channel = host.open((NewsChannelFragment) new MyDrateto().createTabFragment("NewsFrame", new Bundle()), "NewsFrame", new Bundle());
            assertTrue(ContentHost.await(() -> ContentHost.texts(channel.getView()).contains("MediaTek unveils new flagship mobile chip")));
            RecyclerView list = channel.getView().findViewWithTag("position0").findViewById(IdRes2.recycler_view);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();

            Bundle opened = host.opened.get(host.opened.size() - 1);
            Fragment page = new MyDrateto().createTabFragment(opened.getString("FunctionEvent"), opened.getBundle("Config"));
            host.open((StockNewsDetailV2) page, opened.getString("FunctionEvent"), opened.getBundle("Config"));

            assertTrue(ContentHost.await(() -> ContentHost.texts(page.getView()).contains("相關：MediaTek")));
            assertTrue(ContentHost.texts(page.getView()).contains("MediaTek unveils new flagship mobile chip"));
        } finally {
            AppSettings.refreshCount = 0;
        }
    }
}
