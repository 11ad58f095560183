package com.drateto.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import standin.StandInServers;

/**
 * A stock's detail (BestFiveFrame, the classic layout) opened with the quote of the stand-in quote
 * server shows the price and the best five; a tick pushed after a deal updates it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailFromStandInTest {
    private StandInServers servers;
    private NetworkManager manager;
    private final BlockingQueue<String> ready = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        for (String name : new String[]{"S", "P"}) {
            manager.connectServer(name);
            assertEquals(name, ready.poll(10, TimeUnit.SECONDS));
        }
    }

    @After
    public void tearDown() {
        manager.destroy();
        servers.stop();
        AppSettings.refreshCount = 0;
    }

    @Test
    public void detailShowsPriceAndBestFiveAndFollowsAPushedTick() throws Exception {
        BlockingQueue<TelegramResponse> answers = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildQueryDefault("2330"),
                new ConnectionListener() {
                    public void onConnect() {
                    }

                    public void onMessage(TelegramResponse response) {
                        answers.add(response);
                    }
                });
        STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, answers.poll(10, TimeUnit.SECONDS).content).items.get(0);

        AppSettings.refreshCount = 0;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(IdRes2.content_frame);
        activity.setContentView(content);
        BestFiveFrame frame = new BestFiveFrame();
        Bundle args = new Bundle();
        args.putParcelable("stkItem", item);
        frame.setArguments(args);
        frame.MainHost = (IFunction) Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[]{IFunction.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        activity.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, frame).commitNow();
        ShadowLooper.idleMainLooper();

        DetailQuoteFragment detail = (DetailQuoteFragment) frame.getChildFragmentManager().findFragmentByTag(DetailQuoteFragment.class.getName());
        BestFiveFragment bestFive = (BestFiveFragment) frame.getChildFragmentManager().findFragmentByTag(BestFiveFragment.class.getName());
        assertTrue(texts(detail.getView()).contains("|585|"));
        BestFiveOrderView bestFiveView = (BestFiveOrderView) bestFive.getView().findViewById(R.id.best_five_order_view);
        assertArrayEquals(new String[]{"584", "583", "582", "581", "580"}, bestFiveView.getItemData().buyPrices);
        assertArrayEquals(new String[]{"585", "586", "587", "588", "589"}, bestFiveView.getItemData().sellPrices);

        BlockingQueue<STKItem> pushed = new LinkedBlockingQueue<>();
        manager.addPushListener(new PushListener2() {
            @Override
            public void onPush(String serverName, String code, byte[] data) {
                pushed.add(ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0));
            }
        });
        PublishTelegram.getInstance().pushStockCodes("P", "2330");
        assertEquals("585", pushed.poll(10, TimeUnit.SECONDS).deal);
        // A sell at the bid deals there: the exchange pushes the new quote.
        servers.market.order("9801234567", "2330", "S", 584, 1000);
        STKItem tick = pushed.poll(10, TimeUnit.SECONDS);
        frame.onPushUpdate(item, tick);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(detail.getView()).contains("|584|"));
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder("|");
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
