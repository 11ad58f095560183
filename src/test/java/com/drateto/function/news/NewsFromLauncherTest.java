package com.drateto.function.news;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.pellaza.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.FreshProcess;
import start.StandIn;

/**
 * The news function (NewsFrame) of the launcher's route, with the stand-in news service: a news item whose title has
 * a "%" (TSMC's, as the service sends titles, URL-encoded) is listed by its title and opens its page
 * (NewsChannelDetail) with its title and its stock's link; the video channel lists its videos, newest first, and a
 * tapped video opens the video page (VideoChannelDetail) with its title (one with "%" and "+", as the service sends
 * titles, URL-encoded), where the player (the host's YouTube player) reports itself missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewsFromLauncherTest {
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void aNewsItemWithAPercentInItsTitleOpensItsPage() throws Exception {
        MyDrateto host = openNews();
        View channel = shown(host).getView();
        // the market's news, newest first: TSMC's is the fourth
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel).contains("TSMC monthly revenue up 12% on the year")));
        RecyclerView list = channel.findViewWithTag("position0").findViewById(IdRes2.recycler_view);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(ContentHost.await(() -> shown(host) instanceof StockNewsDetailV2 && shown(host).getView() != null
                && ContentHost.texts(shown(host).getView()).contains("相關：TSMC")));
        assertTrue(ContentHost.texts(host.getSupportActionBar().getCustomView()).contains("TSMC monthly revenue up 12% on the year"));
    }

    @Test
    public void aTappedVideoOpensItsPage() throws Exception {
        MyDrateto host = openNews();
        View channel = shown(host).getView();
        // the channel's start data and the market's news
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel).contains("MediaTek unveils new flagship mobile chip")));
        channel.findViewById(IdRes2.category_video).performClick();
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel).contains("Morning brief: chip stocks lead the market")));
        assertTrue(ContentHost.texts(channel).contains("財經影音"));

        // a title with "%" and "+" (sent URL-encoded) reads as written in its row and on its page
        assertTrue(ContentHost.texts(channel).contains("Week ahead: rates + jobs, yields up 0.5%"));
        RecyclerView list = channel.findViewWithTag("video_position0");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(ContentHost.await(() -> shown(host) instanceof VideoChannelDetailV2 && shown(host).getView() != null));
        assertTrue(ContentHost.texts(host.getSupportActionBar().getCustomView()).contains("Week ahead: rates + jobs, yields up 0.5%"));
        assertTrue(ShadowToast.showedToast("Youtube播放異常(SERVICE_MISSING)"));
    }

    /** The launcher's activity, connected to the news service (RDX query service), showing the news channel. */
    private MyDrateto openNews() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("RDXQueryPush");
        MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "NewsFrame");
        host.onSaveArgs(open);
        assertTrue(ContentHost.await(() -> shown(host) instanceof NewsChannelFragment && shown(host).getView() != null));
        return host;
    }

    private static Fragment shown(MyDrateto host) {
        return host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
