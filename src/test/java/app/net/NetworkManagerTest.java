package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.drateto.telegram.publish.PublishTelegram;

import standin.StandInServers;

/** NetworkManager against a raw socket peer: heartbeat, answers split on the wire, timeouts, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private ServerSocket server;
    private final BlockingQueue<Socket> accepted = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> status = new LinkedBlockingQueue<>();
    private final java.util.List<Integer> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
    private NetworkManager manager;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    accepted.add(server.accept());
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        manager = NetworkManager.getInstance();
        manager.addListener("test", info -> {
            seen.add(info.port);
            status.add(info.port);
        });
        manager.putIpList("S", new ArrayList<>(Arrays.asList("127.0.0.1:" + server.getLocalPort())));
    }

    @After
    public void tearDown() throws Exception {
        manager.destroy();
        server.close();
    }

    /** Reads one classic frame: {length, sequence, group, command} and the body. */
    private static Object[] readFrame(DataInputStream in) throws Exception {
        int[] head = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        byte[] body = new byte[head[0]];
        in.readFully(body);
        return new Object[]{head, body};
    }

    private static byte[] frame(int sequence, int command, byte[] body) {
        return ByteBuffer.allocate(16 + body.length).putInt(body.length).putInt(sequence).putInt(0).putInt(command).put(body).array();
    }

    private void awaitStatus(int wanted) throws Exception {
        Integer s;
        do {
            s = status.poll(10, TimeUnit.SECONDS);
            assertNotNull("no status " + wanted, s);
        } while (s != wanted);
    }

    /** Connects "S" and answers its first echo; returns the server side of the connection. */
    private Socket connectReady() throws Exception {
        manager.connectServer("S");
        Socket peer = accepted.poll(10, TimeUnit.SECONDS);
        assertNotNull(peer);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        Object[] echo = readFrame(in);
        assertEquals(1998, ((int[]) echo[0])[3]);
        peer.getOutputStream().write(frame(((int[]) echo[0])[1], 1999, "T20261215093000\u0002".getBytes(StandardCharsets.US_ASCII)));
        awaitStatus(0);
        return peer;
    }

    @Test
    public void echoReplyMakesTheServerReadyAndSetsItsTime() throws Exception {
        connectReady();
        assertEquals("20261215093000", NetworkManager.serverTimeStr);
        assertTrue(manager.isSocketConnected("S"));
    }

    @Test
    public void answerSplitOnTheWireReachesTheRequestListener() throws Exception {
        Socket peer = connectReady();
        BlockingQueue<TelegramResponse> answers = new LinkedBlockingQueue<>();
        Frame frame = new Frame();
        frame.token = "S";
        frame.account = "QUERY_SERVER";
        frame.query = "STK";
        frame.path = "FUN=GETSTK;S=2330;";
        frame.listener = new ConnectionListener() {
            public void onConnect() {
            }

            public void onMessage(TelegramResponse response) {
                answers.add(response);
            }
        };
        int sequence = manager.sendRequest(frame);
        assertTrue(sequence > 0);

        Object[] request = readFrame(new DataInputStream(peer.getInputStream()));
        assertEquals(sequence, ((int[]) request[0])[1]);
        assertEquals("STK\u0003FUN=GETSTK;S=2330;\u0003", new String((byte[]) request[1], StandardCharsets.UTF_8));

        // the answer: status 0, inflated length, deflated {function id, 1, data}
        byte[] json = "{\"root\":{\"rc\":\"000\"}}".getBytes(StandardCharsets.UTF_8);
        byte[] inner = ByteBuffer.allocate(11 + json.length).put("GETSTK\0\0\0\0".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put(json).array();
        Deflater deflater = new Deflater();
        deflater.setInput(inner);
        deflater.finish();
        byte[] zipped = new byte[256];
        int n = deflater.deflate(zipped);
        byte[] body = ByteBuffer.allocate(8 + n).putInt(0).putInt(inner.length).put(zipped, 0, n).array();
        byte[] bytes = frame(sequence, 100000, body);
        peer.getOutputStream().write(Arrays.copyOfRange(bytes, 0, 10));
        peer.getOutputStream().flush();
        Thread.sleep(300);
        peer.getOutputStream().write(Arrays.copyOfRange(bytes, 10, bytes.length));

        TelegramResponse response = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        assertEquals(0, response.status);
        assertEquals(0, response.errorCode);
        assertEquals(sequence, response.serialNo);
        assertEquals("GETSTK", response.funcId);
        assertArrayEquals(json, response.data);
        assertEquals("{\"root\":{\"rc\":\"000\"}}", response.content);
    }

    /**
     * The caller keeps the id send returns and takes only the answer of that id. The answer comes while send is
     * still writing the request: the peer, with a small receive buffer, answers after the request's head and reads
     * the rest of the long request later.
     */
    @Test
    public void answerBeforeSendReturnsReachesTheCallerThatKeepsItsId() throws Exception {
        server.setReceiveBufferSize(4096);
        Socket peer = connectReady();
        BlockingQueue<Boolean> kept = new LinkedBlockingQueue<>();
        Thread answerer = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                int[] head = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
                byte[] body = ByteBuffer.allocate(8).putInt(0).putInt(0).array();
                peer.getOutputStream().write(frame(head[1], 110100, body));
                Thread.sleep(300);
                in.readFully(new byte[head[0]]);
            } catch (Exception ignored) {
            }
        });
        answerer.start();
        char[] codes = new char[8 << 20];
        Arrays.fill(codes, '2');
        keptId = PublishTelegram.getInstance().send("S", "FUN=GETSTK;S=" + new String(codes) + ";", new ConnectionListener() {
            public void onMessage(TelegramResponse response) {
                kept.add(response.requestId == keptId);
            }
        });
        assertEquals(Boolean.TRUE, kept.poll(10, TimeUnit.SECONDS));
        answerer.join();
    }

    private volatile int keptId;

    @Test
    public void unansweredRequestTimesOutToItsListener() throws Exception {
        connectReady();
        manager.findSocket("S").requestTimeoutMs = 300;
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Frame frame = new Frame();
        frame.token = "S";
        frame.account = "QUERY_SERVER";
        frame.path = "FUN=GETSTK;S=2330;";
        frame.port = Frame.version;
        frame.errorText = "GETSTK";
        frame.listener = new StatusListener() {
            public void onNotify(String message, String time) {
                events.add("notify " + message + " " + time);
            }

            public void onConnect() {
                events.add("timeout");
            }

            public void onMessage(TelegramResponse response) {
                events.add("answer");
            }
        };
        assertTrue(manager.sendRequest(frame) > 0);
        assertEquals("notify GETSTK GETSTK", events.poll(10, TimeUnit.SECONDS));
        assertEquals("timeout", events.poll(10, TimeUnit.SECONDS));
    }

    /** An activity's start in the flow's step 3 reconnects every server but S and P, a service (RDXQueryPush) too. */
    @Test
    public void reconnectingAllReconnectsAServiceWithItsType() throws Exception {
        manager.putIpList("RDXQueryPush", new ArrayList<>(Arrays.asList("127.0.0.1:" + server.getLocalPort())));
        manager.setServiceOption("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
        assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
        manager.reconnectAll();
        assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void droppedConnectionIsReportedAndReconnects() throws Exception {
        Socket peer = connectReady();
        peer.close();
        awaitStatus(1);
        assertTrue(!manager.isSocketConnected("S"));

        manager.reconnect2("S");
        assertTrue(seen.contains(3));
        assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
        awaitStatus(2);
        assertTrue(manager.isSocketConnected("S"));
    }

    @Test
    public void smartServerGreetsAndAnswersInPacketCodecFraming() throws Exception {
        StandInServers.Market market = StandInServers.Market.load(java.nio.file.Paths.get(StandInServers.DEFAULT_DATA));
        StandInServers.SmartServer smart = new StandInServers.SmartServer(market);
        try {
            manager.putIpList("ws", new ArrayList<>(Arrays.asList("127.0.0.1:" + smart.start(0))));
            manager.connectServer("ws");
            awaitStatus(0);

            BlockingQueue<TelegramResponse> answers = new LinkedBlockingQueue<>();
            MessageBufferPacker query = MessagePack.newDefaultBufferPacker();
            query.packArrayHeader(2).packInt(1).packInt(3);
            Frame frame = new Frame();
            frame.token = "ws";
            frame.account = "RD2_SMART_SERVER";
            frame.body = new Frame.RequestBody(1004);
            frame.body.bytes = query.toByteArray();
            frame.listener = new ConnectionListener() {
                public void onConnect() {
                }

                public void onMessage(TelegramResponse response) {
                    answers.add(response);
                }
            };
            assertTrue(manager.sendRequest(frame) > 0);
            TelegramResponse response = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull(response);
            assertEquals(1004, response.code);
            MessageUnpacker answer = MessagePack.newDefaultUnpacker(response.body);
            answer.unpackArrayHeader();
            assertEquals(2, answer.unpackInt());
            assertEquals(2, answer.unpackArrayHeader());
            answer.unpackArrayHeader();
            assertEquals(2330, answer.unpackInt());
        } finally {
            smart.stop();
        }
    }

    /**
     * The quote-push service's keep-alive gives the server time as yyyyMMddHHmmss and more digits (the stand-in's
     * milliseconds), of which the manager keeps 16: the server clock is the time the digits give, not minutes ahead.
     */
    @Test
    public void theQuotePushServicesKeepAliveSetsTheServerClockToItsTime() throws Exception {
        NetworkManager.serverTimeStr = null;
        start.StandIn standIn = start.StandIn.connect("RDXQueryPush");
        try {
            assertTrue(com.drateto.function.ContentHost.await(
                    () -> NetworkManager.serverTimeStr != null && NetworkManager.serverTimeStr.length() == 16));
            Thread.sleep(200);
            assertTrue(NetworkManager.serverTimeStr + " " + manager.timeOffset, Math.abs(manager.timeOffset) < 60_000);
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void serverSilentAfterTheEchoIsDropped() throws Exception {
        manager.connectServer("S");
        manager.findSocket("S").pingTimeoutMs = 500;
        assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
        awaitStatus(2);
        awaitStatus(1);
        assertTrue(!manager.isSocketConnected("S"));
    }
}
