package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.NetworkManager;
import standin.StandInServers;

/** A news list of the market (a category of the news menu), from the stand-in quote server. */
@RunWith(RobolectricTestRunner.class)
public class NewsListFromStandInTest {
    private StandInServers servers;

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        servers.stop();
    }

    @Test
    public void theMarketsNewsAreListed() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        manager.connectServer("S");
        // The wait holds the test until isSocketConnected reports S up, before any page asks for
        // news.
        assertTrue(ContentHost.await(() -> manager.isSocketConnected("S")));

        ContentHost host = new ContentHost();
        Bundle config = new Bundle();
        config.putString("FunctionID", "NEWS_TW_ALL");
        config.putString("FunctionName", "News");
        FinanceNewsListFragment page = host.open(new FinanceNewsListFragment(), "FinanceNewsList", config);
        // each row: the news' time (MM/dd HH:mm) and its title
        assertTrue(ContentHost.await(() -> ContentHost.texts(page.getView()).containsAll(java.util.Arrays.asList(
                "12/14 08:30", "TSMC monthly revenue up 12% on the year", "12/14 10:15", "Hon Hai server orders lift fourth-quarter outlook"))));
    }
}
