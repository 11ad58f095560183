package com.drateto.function.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.pellaza.MyDrateto;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.net.NetworkManager;
import standin.StandInServers;
import start.FreshProcess;

/**
 * The news function (NewsFrame) of the launcher's route, its video tab: the stand-in news service's
 * video channel lists its videos, newest first; a tapped video opens the video page
 * (VideoChannelDetail) with its title, where the player (the host's YouTube player) reports itself missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VideoChannelFromLauncherTest {
    private StandInServers servers;

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        servers.stop();
        FreshProcess.reset();
    }

    @Test
    public void aTappedVideoOpensItsPage() throws Exception {
        FreshProcess.reset();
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

        MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "NewsFrame");
        host.onSaveArgs(open);
        assertTrue(ContentHost.await(() -> shown(host) instanceof NewsChannelFragment && shown(host).getView() != null));
        View channel = shown(host).getView();
        // the channel's start data and the market's news
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel).contains("MediaTek unveils new flagship mobile chip")));
        channel.findViewById(IdRes2.category_video).performClick();
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel).contains("Morning brief: chip stocks lead the market")));
        assertTrue(ContentHost.texts(channel).contains("財經影音"));

        RecyclerView list = channel.findViewWithTag("video_position0");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(ContentHost.await(() -> shown(host) instanceof VideoChannelDetailV2 && shown(host).getView() != null));
        assertTrue(ContentHost.texts(host.getSupportActionBar().getCustomView()).contains("Week ahead: central bank decisions in focus"));
        assertTrue(ShadowToast.showedToast("Youtube播放異常(SERVICE_MISSING)"));
    }

    private static Fragment shown(MyDrateto host) {
        return host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
