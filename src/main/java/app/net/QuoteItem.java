/*
 * Shares state between the caller's threads and the one socket thread: volatile flags, the socket
 * and its stream. connect starts that thread, and run ends in a single finally that clears the
 * socket and reports the change. Packets are cut from the stream in one of two formats, chosen by
 * serverType, and handed to the listener in read order. send may be called from any thread and
 * writes under the object's lock.
 */
package app.net;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * One connection to a server ("S", "P", "p", ...): NetworkManager.createSocket makes it with the
 * server's addresses (host:port). connect() starts a thread that tries the addresses in turn,
 * reads packets and hands each to its SocketListener; a change of state is reported with
 * onStatusChanged. When no address answers, a connection that retries (retryOnConnect) starts
 * over after a pause, up to MAX_ROUNDS rounds.
 */
public class QuoteItem implements Runnable {
    /**
     * SslSocketConnection uses the same limit for its plain connect.
     */
    static final int CONNECT_TIMEOUT_MS = 5000;
    static final int RETRY_DELAY_MS = 2000;
    /**
     * With retryOnConnect on, three addresses that each time out cost at most 3 × 3 × 5 s plus two
     * 2 s pauses, about 49 s, before open gives up.
     */
    static final int MAX_ROUNDS = 3;
    /**
     * 16 × 1024 × 1024 = 16777216 bytes; a classic length above this ends the connection.
     */
    static final int MAX_BODY = 16 * 1024 * 1024;
    /**
     * Guarded by the class lock, so ids start at 1 and differ between instances.
     */
    private static int nextId;

    public String serverType;
    public String serverName;
    /** serverName and serverType under the names other callers read. */
    public String name;
    public String marketCode;
    public String quoteType;
    public String sessionKey;
    public String sessionToken = "";
    public String connectionInfo;
    /** The address connected to, and the one tried before it. */
    public String ip;
    public String address;
    /**
     * Holds the address that was current before the latest successful open.
     */
    public String backupIp;
    public final Hashtable<String, Frame> pendingFrames = new Hashtable<String, Frame>();
    public int pingIntervalMs = 15000;
    public int pingTimeoutMs = 30000;
    public int requestTimeoutMs = 30000;
    public boolean heartbeatEnabled;
    public boolean retryOnConnect;
    public boolean serviceReady;
    public boolean sessionConnected;
    public boolean d2qSessionReady;
    public boolean mergeReady;
    public boolean batchReady;
    public long connectAt;
    public byte[] braumData;
    /**
     * Called on the socket thread, both for state changes and for every packet.
     */
    public final SocketListener dispatcher;
    protected final Context context;

    private final int id;
    /**
     * setServers keeps this non-null, so open can loop over it without a check.
     */
    private String[] servers = new String[0];
    private String[] proxies;
    private volatile Socket socket;
    private OutputStream out;
    private volatile Thread thread;
    /**
     * True from connect until run's finally; clearing it ends both the retry rounds and the read
     * loop.
     */
    private volatile boolean running;
    private volatile boolean alive;
    private volatile boolean pendingLogin;
    /**
     * Set by markRemoved; it stops further retry rounds and suppresses the final report of a
     * connection that never got a socket.
     */
    private volatile boolean removed;
    private volatile long lastActive;

    public QuoteItem(Context context, SocketListener listener) {
        this.context = context;
        this.dispatcher = listener;
        // Locks the class so instances built on different threads get distinct ids.
        synchronized (QuoteItem.class) {
            this.id = ++nextId;
        }
    }

    /** The server's name ("S", "P", ...), the key of its address list. */
    public String getKey() {
        return serverName;
    }

    /** The address connected to (host:port). */
    public String getCurrentIp() {
        return ip;
    }

    public String getLabel() {
        // For example, "S#3".
        return serverName + "#" + id;
    }

    public void setServers(String[] servers) {
        this.servers = servers == null ? new String[0] : servers;
        // Copies serverName and serverType into the alias fields, so those two must be set before
        // this call.
        this.name = this.marketCode = serverName;
        this.quoteType = serverType;
    }

    public String[] getServers() {
        return servers;
    }

    public void setProxies(String[] proxies) {
        this.proxies = proxies;
    }

    public String[] getProxies() {
        return proxies;
    }

    /**
     * Synchronized with the running check so that concurrent calls start only one thread; once run
     * has finished, a later call starts a new one.
     */
    public synchronized void connect() {
        if (running) {
            return;
        }
        running = true;
        connectAt = System.currentTimeMillis();
        thread = new Thread(this, "socket-" + getLabel());
        thread.start();
    }

    @Override
    public void run() {
        try {
            // Null means every address failed, the pause was interrupted, or close or markRemoved
            // stopped the rounds; the finally below still runs.
            Socket s = open();
            if (s == null) {
                return;
            }
            socket = s;
            out = s.getOutputStream();
            lastActive = System.currentTimeMillis();
            alive = true;
            // The up state is reported before the first read, so a listener may send at once.
            dispatcher.onStatusChanged(this);
            // Returns only by exception: close clears running, and closing the socket makes the
            // blocked read throw.
            read(new DataInputStream(s.getInputStream()));
        } catch (IOException e) {
            DebugLog.log("[" + getLabel() + "] " + e);
        } finally {
            // Read before closeQuietly nulls the socket; if close already cleared it, this is
            // false, and the report depends on removed.
            boolean wasConnected = socket != null;
            closeQuietly();
            running = false;
            thread = null;
            if (wasConnected || !removed) {
                dispatcher.onStatusChanged(this);
            }
        }
    }

    /** Tries each address; the whole list again after a pause while retrying. */
    private Socket open() {
        // Without retryOnConnect there is a single pass and no pause.
        int rounds = retryOnConnect ? MAX_ROUNDS : 1;
        // Checked at each round, so close or markRemoved stops the next round but not a connect
        // attempt already in progress.
        for (int round = 0; round < rounds && running && !removed; round++) {
            if (round > 0) {
                try {
                    // An interrupt ends the attempt with null instead of continuing.
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            for (String server : servers) {
                // lastIndexOf takes the port after the last colon, so "h:8000" gives host h and
                // port 8000; an entry with no colon is skipped.
                int colon = server.lastIndexOf(':');
                if (colon < 0) {
                    continue;
                }
                String host = server.substring(0, colon).trim();
                if (Arrays.asList(NetworkManager.devTestHosts).contains(server.trim())) {
                    // the dev host the code names is dialled where the configuration's DEV_HOST points (this machine)
                    host = ConfigLoader.load(context).getProperty("DEV_HOST", host);
                }
                try {
                    // A port that fails to parse also lands in the catch below and moves on to the
                    // next address.
                    Socket s = createSocket(host, Integer.parseInt(server.substring(colon + 1).trim()));
                    // The address fields are updated only after the socket is open.
                    backupIp = ip;
                    ip = address = server;
                    connectionInfo = server;
                    return s;
                } catch (Exception e) {
                    DebugLog.log("[" + getLabel() + "] connect " + server + " failed: " + e);
                }
            }
        }
        return null;
    }

    protected Socket createSocket(String host, int port) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        // Disables Nagle's delay so small request packets go out at once.
        s.setTcpNoDelay(true);
        return s;
    }

    private void read(DataInputStream in) throws IOException {
        // Only the exact type RD2_SMART_SERVER uses the 25-byte header; every other type is read
        // as classic.
        boolean smart = "RD2_SMART_SERVER".equals(serverType);
        while (running) {
            Packet packet = smart ? readSmart(in) : readClassic(in);
            // Stamped for every packet, so getLastActive reports when the last one arrived.
            lastActive = System.currentTimeMillis();
            packet.serverName = serverName;
            packet.serverType = serverType;
            dispatcher.enqueue(packet);
        }
    }

    private Packet readClassic(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian; end of stream throws EOFException, which ends the
        // connection.
        int length = in.readInt();
        // The length is checked before the body array is allocated.
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("bad packet length " + length);
        }
        Packet packet = new Packet();
        packet.codes[0] = in.readInt();
        packet.codes[1] = in.readInt();
        packet.codes[2] = in.readInt();
        // params is the same array as codes, so groupCode, codes[1] and params[1] all hold the
        // group.
        packet.groupCode = packet.codes[1];
        packet.body = new byte[length];
        in.readFully(packet.body);
        packet.data = packet.body;
        return packet;
    }

    /** PacketCodec's header: magic, lengths, command, sequence (option) and compression flag. */
    private Packet readSmart(DataInputStream in) throws IOException {
        byte[] header = new byte[25];
        in.readFully(header);
        // The first four bytes must match fixed values; any other start ends the connection.
        if (header[0] != (byte) -122 || header[1] != 19 || header[2] != 105 || header[3] != (byte) -126) {
            throw new IOException("bad packet header");
        }
        // Big-endian unsigned bytes 8 and 9: 0x01 then 0x02 give 258, and the largest value is
        // 65535, so no MAX_BODY check is needed.
        int bodyLength = ((header[8] & 0xff) << 8) | (header[9] & 0xff);
        Packet packet = new Packet();
        packet.entry = new Packet.ConfigEntry();
        // Bytes 10 and 11, read the same way as the length.
        packet.entry.payload = ((header[10] & 0xff) << 8) | (header[11] & 0xff);
        packet.entry.code = BuySellAbilityFragment.readInt(header, 12);
        packet.entry.sequence = ((header[17] & 0xff) << 8) | (header[18] & 0xff);
        // Stored as the raw signed byte; the body is not decompressed here.
        packet.entry.compressed = header[20];
        packet.body = new byte[bodyLength];
        in.readFully(packet.body);
        packet.data = packet.body;
        // codes[1] stays 0 for smart packets, and groupCode is left at 0.
        packet.codes[0] = packet.entry.sequence;
        packet.codes[2] = packet.entry.code;
        return packet;
    }

    public boolean send(byte[] data) {
        // Copied to a local so that closeQuietly nulling the field mid-call cannot cause a
        // NullPointerException.
        OutputStream o = out;
        if (data == null || o == null || !isConnected()) {
            return false;
        }
        try {
            // The lock keeps writes from several threads from interleaving inside one packet.
            synchronized (this) {
                o.write(data);
                o.flush();
            }
            return true;
        } catch (IOException e) {
            DebugLog.log("[" + getLabel() + "] send failed: " + e);
            // Closing makes the socket thread's read fail, and its finally reports the change.
            close();
            return false;
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        // Reflects only the local socket's state, not whether the peer still answers.
        return s != null && s.isConnected() && !s.isClosed();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isThreadActive() {
        Thread t = thread;
        return t != null && t.isAlive();
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long time) {
        this.lastActive = time;
    }

    /** Set when the connection is up and waits for its first echo reply to count as logged in. */
    public void setConnected(boolean pending) {
        this.pendingLogin = pending;
    }

    public boolean hasPendingLogin() {
        return pendingLogin;
    }

    public void markRemoved() {
        removed = true;
    }

    public boolean isReusable() {
        // Returns the removed flag.
        return removed;
    }

    public void disconnect() {
        close();
    }

    public void close() {
        // Clears running first, so the loops stop rather than retrying when the closed socket
        // wakes the read.
        running = false;
        closeQuietly();
    }

    private void closeQuietly() {
        Socket s = socket;
        // Nulled before closing so that isConnected turns false at once; a second call, as from
        // run's finally after close, does nothing.
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
