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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.drateto.variable.object.AppSettings;
import start.StandIn;

/**
 * The news function (NewsFrame) opens the news channel, and a news item tapped there opens,
 * through the product's route of the page bundle the channel hands on (NewsChannelDetail), the news page: its title, its article's address and
 * the stock the stand-in news service names for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewsDetailFromStandInTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // the news service answers through the RDX query service
        standIn = StandIn.connect("RDXQueryPush");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void aTappedNewsItemOpensItsPageWithItsRelatedStock() throws Exception {
        ContentHost host = new ContentHost();
        ((android.view.ViewGroup) host.activity.findViewById(IdRes2.content_frame).getParent()).getChildAt(0).getLayoutParams().height = 56;
        Fragment page = firstNewsItemsPage(host);

        assertTrue(ContentHost.await(() -> ContentHost.texts(page.getView()).contains("相關：MediaTek")));
        assertTrue(ContentHost.texts(host.activity.getSupportActionBar().getCustomView()).contains("MediaTek unveils new flagship mobile chip"));
        WebView article = page.getView().findViewById(IdRes2.webview);
        assertEquals("news/N004", shadowOf(article).getLastLoadedUrl());
    }

    @Test
    public void withTheInLayoutTopBarTheNewsPageShowsItsTitle() throws Exception {
        // a refresh setting other than 0: the page keeps its own top bar with the title
        AppSettings.refreshCount = 1;
        try {
            Fragment page = firstNewsItemsPage(new ContentHost());

            assertTrue(ContentHost.await(() -> ContentHost.texts(page.getView()).contains("相關：MediaTek")));
            assertTrue(ContentHost.texts(page.getView()).contains("MediaTek unveils new flagship mobile chip"));
        } finally {
            AppSettings.refreshCount = 0;
        }
    }

    /**
     * The news function (NewsFrame) through the product's route, its first item tapped, and the page of the bundle
     * the channel hands on (NewsChannelDetail: the news page).
     */
    private Fragment firstNewsItemsPage(ContentHost host) throws Exception {
        NewsChannelFragment channel = host.open((NewsChannelFragment) new MyDrateto().createTabFragment("NewsFrame", new Bundle()), "NewsFrame", new Bundle());
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel.getView()).contains("MediaTek unveils new flagship mobile chip")));
        RecyclerView list = channel.getView().findViewWithTag("position0").findViewById(IdRes2.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Bundle opened = host.opened.get(host.opened.size() - 1);
        Fragment page = new MyDrateto().createTabFragment(opened.getString("FunctionEvent"), opened.getBundle("Config"));
        assertTrue(page instanceof StockNewsDetailV2);
        host.open((StockNewsDetailV2) page, opened.getString("FunctionEvent"), opened.getBundle("Config"));
        return page;
    }
}
