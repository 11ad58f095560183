/*
 * Checks that a quote request and a push subscription travel end to end through NetworkManager and
 * PublishTelegram to a running StandInServers and come back in a form ParserTelegram reads. setUp
 * starts the servers on the default market data, points the shared manager's server table at them
 * and registers a listener that marks servers as ready. Each network test first calls connect()
 * with a server name and waits for that name to be reported. It then sends one request and blocks
 * on a queue that the callback fills. tearDown destroys the manager and then stops the servers.
 */
package com.drateto.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertParams;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockItem;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import standin.StandInServers;

/** A quote asked through PublishTelegram and NetworkManager from the stand-in servers, read by ParserTelegram. */
@RunWith(RobolectricTestRunner.class)
public class QuoteFromStandInTest {
    private StandInServers servers;
    private NetworkManager manager;
    /**
     * The connection listener fills this queue and the test thread drains it. The blocking poll
     * lets connect() wait with a timeout instead of sleeping.
     */
    private final BlockingQueue<String> ready = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        // The table is parsed from the servers' own ipTable(), so the server names "S" and "P"
        // used below resolve to the servers started on the line above.
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        manager.addListener("test", info -> {
            // Only events whose port is 0 are queued as ready signals. connect() then requires
            // that the queued address equal the server name it asked for.
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
    }

    @After
    public void tearDown() {
        manager.destroy();
        servers.stop();
    }

    private void connect(String name) throws Exception {
        manager.connectServer(name);
        // poll returns null after 10 seconds without a signal, so a server that never connects
        // fails this assertEquals rather than hanging the test.
        assertEquals(name, ready.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void quoteOfAStockComesBackParsed() throws Exception {
        connect("S");
        BlockingQueue<TelegramResponse> answers = new LinkedBlockingQueue<>();
        int serial = PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildQueryDefault("2330"),
                new ConnectionListener() {
                    public void onConnect() {
                    }

                    public void onMessage(TelegramResponse response) {
                        answers.add(response);
                    }
                });
        // The serial that queryStock returns is checked against response.serialNo below, which
        // ties this answer to this request.
        assertTrue(serial > 0);
        TelegramResponse response = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        assertEquals(serial, response.serialNo);
        assertEquals(0, response.status);
        assertEquals(0, response.errorCode);

        // The QUERY parser reads the response body, and the first item is the requested stock.
        STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items.get(0);
        assertEquals("2330", item.code);
        assertEquals("TSMC", item.name);
        assertEquals("585", item.deal);
        assertEquals("585", item.dealPrice);
        assertEquals("580", item.yclose);
        // The change is the deal minus the previous close: 585 − 580 = 5. The percentage is 5 /
        // 580 × 100 = 0.862, shown as 0.86.
        assertEquals("5", item.change);
        assertEquals("0.86", item.changePercent);
    }

    @Test
    public void unknownStockIsAnsweredWithTheServersError() throws Exception {
        connect("S");
        BlockingQueue<TelegramResponse> answers = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildQueryDefault("9999"),
                new ConnectionListener() {
                    public void onConnect() {
                    }

                    public void onMessage(TelegramResponse response) {
                        answers.add(response);
                    }
                });
        TelegramResponse response = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        // The failure arrives as an ordinary answer through onMessage, with the code in errorCode
        // and repeated as a "(404)" prefix on the message.
        assertEquals(404, response.errorCode);
        assertTrue(response.message.startsWith("(404)"));
        // Parsing the error body yields an empty item list instead of throwing, the same rule
        // ParserTelegramTest checks with "(404)no data".
        assertTrue(ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items.isEmpty());
    }

    @Test
    public void subscribedStockIsPushedToThePushListener() throws Exception {
        connect("P");
        BlockingQueue<STKItem> pushed = new LinkedBlockingQueue<>();
        // The push listener is registered before pushStockCodes, so the first push for the code
        // cannot arrive before anyone is listening.
        manager.addPushListener(new PushListener2() {
            @Override
            public void onPush(String serverName, String code, byte[] data) {
                // If a push parsed to no items, get(0) would throw inside the callback and nothing
                // would be queued. The poll would then time out and assertNotNull would fail.
                pushed.add(ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0));
            }
        });
        PublishTelegram.getInstance().pushStockCodes("P", "2317");
        STKItem item = pushed.poll(10, TimeUnit.SECONDS);
        assertNotNull(item);
        assertEquals("2317", item.code);
        assertEquals("106", item.deal);
    }

    /** A push setting with no stocks (or no alert set) is still built: its terms are empty. */
    @Test
    public void pushSettingOfNoStocksIsBuiltWithEmptyTerms() {
        // Only the suffix is asserted, so whatever the builders put before the terms for the empty
        // first argument is left unchecked.
        assertTrue(RequestBuilder.getInstance().buildPushSetUrlFromItems("", new ArrayList<StockItem>()).endsWith(";terms=;staff=TESTSYSTEM"));
        assertTrue(RequestBuilder.getInstance().buildPushSetUrl("", new AlertParams()).endsWith(";terms=;staff=TESTSYSTEM"));
    }
}
