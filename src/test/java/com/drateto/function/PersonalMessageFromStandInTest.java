package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.WebView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import app.net.NetworkManager;
import standin.StandInServers;

/** A personal message opened from its serial number: its page comes from the stand-in quote server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageFromStandInTest {
    private StandInServers servers;

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        servers.stop();
    }

    @Test
    public void theMessagesPageIsShown() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        manager.connectServer("S");
        assertTrue(ContentHost.await(() -> manager.isSocketConnected("S")));

        ContentHost host = new ContentHost();
        Bundle config = new Bundle();
        config.putString("Act", "1");
        config.putString("Sn", "M20261215001");
        PersonalMessageDetailFragment page = host.open(new PersonalMessageDetailFragment(), "PersonalMessageDetail", config);
        // The shadow of the page's web view keeps what was loaded into it, so the loaded data can
        // be read back.
        ShadowWebView web = Shadows.shadowOf((WebView) page.getView().findViewById(IdRes2.webView));
        // The record stays null until the page loads something, hence the null check before its
        // data is read.
        assertTrue(ContentHost.await(() -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("Dividend credited")));
    }
}
