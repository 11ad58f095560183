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

import start.FreshProcess;
import start.StandIn;

/**
 * The news function (NewsFrame) of the launcher's route: a news item whose title has a "%" (TSMC's, as the stand-in
 * news service sends titles, URL-encoded) is listed by its title and opens its page (NewsChannelDetail) with its
 * title and its stock's link.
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
        FreshProcess.reset();
        standIn = StandIn.connect("RDXQueryPush");
        MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "NewsFrame");
        host.onSaveArgs(open);
        assertTrue(ContentHost.await(() -> shown(host) instanceof NewsChannelFragment && shown(host).getView() != null));
        View channel = shown(host).getView();
        // the market's news, newest first: TSMC's is the fourth
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel).contains("TSMC monthly revenue up 12% on the year")));
        RecyclerView list = channel.findViewWithTag("position0").findViewById(IdRes2.recycler_view);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(ContentHost.await(() -> shown(host) instanceof StockNewsDetailV2 && shown(host).getView() != null
                && ContentHost.texts(shown(host).getView()).contains("相關：TSMC")));
        assertTrue(ContentHost.texts(host.getSupportActionBar().getCustomView()).contains("TSMC monthly revenue up 12% on the year"));
    }

    private static Fragment shown(MyDrateto host) {
        return host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
