package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.news.NewsChannelFragment;
import com.drateto.loginflow.GetServerBackData;
import com.drateto.variable.object.news.GetNewsData;

import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.NetworkManager;
import standin.StandInServers;

/**
 * The news channel: its start data and its first category's news come from the stand-in news
 * service (through the RDX query service); tapping a news item opens its page with that item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewsChannelFromStandInTest {
    private StandInServers servers;

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        servers.stop();
    }

    @Test
    public void theChannelListsTheMarketsNewsAndAnItemOpensItsPage() throws Exception {
        // The servers load the default market data, and their address table then feeds the server
        // list below.
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        NetworkManager manager = NetworkManager.getInstance();
        GetServerBackData serverList = new GetServerBackData();
        // The table is run through the server list's parser in the form "ServerIP=<table>", and
        // the manager takes the parsed serverIP.
        serverList.parseWebData(null, "ServerIP=" + servers.ipTable());
        manager.setServerIpTable(serverList.serverIP);
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        // The RDX_PUSH_MERGE_SERVICE option for RDXQueryPush is set to false before the wait on
        // the listener's queue. poll returns null if no address comes within ten seconds, and the
        // assertEquals then fails.
        manager.setServiceOption("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
        assertEquals("RDXQueryPush", ready.poll(10, TimeUnit.SECONDS));

        ContentHost host = new ContentHost();
        // the action bar at its height, so the screen's custom bar view doesn't take the window
        ((android.view.ViewGroup) host.activity.findViewById(IdRes2.content_frame).getParent()).getChildAt(0).getLayoutParams().height = 56;
        NewsChannelFragment page = host.open(new NewsChannelFragment(), "NewsChannel", new Bundle());
        // the categories' tabs and the market's news, newest first
        assertTrue(ContentHost.await(() -> ContentHost.texts(page.getView()).containsAll(Arrays.asList(
                "台股", "自選股", "MediaTek unveils new flagship mobile chip", "12/15 11:20", "TSMC monthly revenue up 12% on the year"))));

        // The first category's page is found by its tag "position0". Adapter position 1 is the
        // second row, so the title checked below is the second news item's.
        RecyclerView list = page.getView().findViewWithTag("position0").findViewById(IdRes2.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The host records every bundle a page asks to open; the last one is the route this tap
        // asked for.
        Bundle opened = host.opened.get(host.opened.size() - 1);
        assertEquals("NewsChannelDetail", opened.getString("FunctionEvent"));
        Bundle config = opened.getBundle("Config");
        // The detail receives the whole news list and the index of the tapped item, so the item is
        // picked from NewsData by NewsPosition.
        GetNewsData item = config.<GetNewsData>getParcelableArrayList("NewsData").get(config.getInt("NewsPosition"));
        // The title arrives URL-encoded, so it is decoded as UTF-8 before the comparison.
        assertEquals("Taiwan shares open higher on chip gains", URLDecoder.decode(item.title, "UTF-8"));
    }
}
