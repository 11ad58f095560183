package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.drateto.network.jni.DratetoJni;

import h6.JniStatus;
import network.ConnectionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import u6.CryptoUtil;

public class NetworkManager {
    public static String serverTimeStr;

    private static volatile NetworkManager instance = null;

    public static final String[] primaryUrls = {"https://mtf.vendor.example:8516"};
    public static final String[] stockKingAuthUrls = {"https://auth.vendor.example/AndroidAuthcs3.asp"};
    public static final String[] istyleUrls = {"https://waps.vendor.example/istyle/svc1/s10.asp"};
    public static final String[] apbUrls = {"https://waps.vendor.example/APB/s2.asp"};
    public static final String[] uatTestHosts = {"mtfuat.vendor.example:8531"};
    public static final String[] productionHosts = {"mtf.vendor.example:8531", "mtf4.vendor.example:8531", "mtf3.vendor.example:8531", "mtf2.vendor.example:8531", "mtf1.vendor.example:8531"};
    public static final String[] uatHosts = { "mtfuat.vendor.example:8531" };
    public static final String[] devTestHosts = { "10.99.0.65:8531" };
    public static final String[] defaultHosts = productionHosts;
    private static final boolean devEnvironment = defaultHosts[0].equals("10.99.0.65:8531");
    public static boolean useTmsg = false;

    private Hashtable<String, DataCallback> listeners;
    public boolean tpRemoved;
    private Hashtable<String, ArrayList<String>> serverIpTable;
    public long totalBytesSent;
    private Vector<PushListener> pushListeners;
    private Vector<SubBrokerListener> subListeners;
    private TpListener tpListener;
    private final Vector<ConnectionCallback> callbacks = new Vector<ConnectionCallback>();
    public long timeOffset;
    /** The server's time as its last time stamp gave it (timeOffset is its distance from this device's clock). */
    public long serverTime;
    public Context context;
    private QuoteItem[] sockets;
    private AtomicInteger sequenceNo;
    private ConcurrentLinkedQueue<Packet> receiveQueue;
    private boolean running;
    public boolean disconnected;
    public boolean ready = true;
    private long idleStartTime = -1L;
    private int connectMode;
    private HashMap<String, String> redirectCommandMap;
    private HashMap<String, String> serviceNameMap = new HashMap<String, String>();
    private HashMap<String, String> serviceGroupMap = new HashMap<String, String>();
    private boolean paused = false;
    /** The push subscription keys an order page holds (subscribe / unsubscribe). */
    private final java.util.Set<String> subscriptions = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    public boolean usingSslSocket;
    public boolean debug;
    /** The server's name, version and date, and its quote and push options, as the login's server data gave them. */
    public String serverName;
    public String serverVersion;
    public String serverDate;
    public String quoteOption;
    public String pushOption;
    private boolean alwaysConnectTestIp;
    public Frame pendingRequest;
    public volatile long networkStatusBits;
    private NetworkMonitor scheduler;
    private Object lock;
    private String cryptKey;
    private String userCode;
    private String terminalCode;

    private String[][] serverRedirects;

    private NetworkManager() {
    }

    private Bundle ipTableToBundle(Hashtable<String, ArrayList<String>> tb) {
        if (tb == null) {
            tb = new Hashtable<String, ArrayList<String>>();
        }
        Bundle bd = new Bundle();
        for (Map.Entry<String, ArrayList<String>> entry : tb.entrySet()) {
            bd.putStringArrayList(entry.getKey(), entry.getValue());
        }

        return bd;
    }

    private Bundle mapToBundle(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        Bundle bd = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bd.putString(entry.getKey(), entry.getValue());
        }

        return bd;
    }

    private ArrayList<String> loadTestIpList(@NonNull String tsSocketName, int resId) {
        ArrayList<String> litarrIpList;
        String strTestIpList = context.getResources().getString(resId);
        DebugLog.log("[" + tsSocketName + "]getForceConnectTestIpList() == " + strTestIpList);
        if (!TextUtils.isEmpty(strTestIpList)) {
            litarrIpList = new ArrayList<String>();
            if (strTestIpList.contains(",")) {
                String[] tarrIps = strTestIpList.split(",");
                for (String ip : tarrIps) {
                    litarrIpList.add(ip);
                }
            }
            else {
                litarrIpList.add(strTestIpList);
            }

            serverIpTable.put(tsSocketName, litarrIpList);
        }
        else {
            litarrIpList = serverIpTable.get(tsSocketName);
        }

        return litarrIpList;
    }

    public static Hashtable<String, ArrayList<String>> ipTableFromBundle(Bundle bundle) {
        Hashtable<String, ArrayList<String>> tb = new Hashtable<String, ArrayList<String>>();
        Bundle bd = bundle.getBundle("tmpServerIP");
        if (bd != null && !bd.isEmpty()) {
            Set<String> keys = bd.keySet();
            for (String key : keys) {
                ArrayList<String> list = bd.getStringArrayList(key);
                DebugLog.log("===> tmpServerIP : " + key + "->" + list);
                tb.put(key, list);
            }
        }

        return tb;
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    NetworkManager manager = new NetworkManager();
                    manager.lock = new Object();
                    manager.debug = (DebugLog.level > 0);
                    manager.init();
                    instance = manager;
                }
            }
        }

        instance.debug = (DebugLog.level > 0);
        return instance;
    }

    public static <V> Map<String, V> mapFromBundle(Bundle bundle, String key, Class<V> clazz) {
        Bundle bd = bundle.getBundle(key);
        Map<String, V> map = new LinkedHashMap<String, V>();
        if (bd != null && bd.size() > 0) {
            Iterator<String> iterator = bd.keySet().iterator();
            while (iterator.hasNext()) {
                String entryKey = iterator.next();
                V value = clazz.cast(bd.get(entryKey));
                map.put(entryKey, value);
            }
        }

        return map;
    }

    private String trimAtNul(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        char[] chars = value.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (char c : chars) {
            if (c == '\u0000') {
                break;
            }

            sb.append(c);
        }

        return sb.toString();
    }

    private String serverNameToType(String name) {
        if (name.equals("S") || name.equals("E") || name.equals("HKQ") || name.equals("DHKQ") || name.equals("SSQ") || name.equals("DSSQ") || name.equals("USQ") || name.equals("DUSQ")) {
            return "QUERY_SERVER";
        }
        if (name.equals("P") || name.equals("e") || name.equals("HKP") || name.equals("DHKP") || name.equals("SSP") || name.equals("DSSP") || name.equals("USP") || name.equals("DUSP")) {
            return "PUSH_SERVER";
        }
        if (name.equals("p") || name.matches("^IP[A-Za-z0-9]") || name.matches("^TLSIP[A-Za-z0-9]")) {
            return "TP_SERVER";
        }
        if (name.equals("ws")) {
            return "RD2_SMART_SERVER";
        }
        if (name.equals("tfb")) {
            return "MTF_SERVER";
        }
        if (name.equals("braum")) {
            return "BRAUM_SERVER";
        }

        return null;
    }

    private void applyTestIps() {
        if (!this.alwaysConnectTestIp) {
            return;
        }
        Iterator<Map.Entry<String, ArrayList<String>>> ii = serverIpTable.entrySet().iterator();
        while (ii.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = ii.next();
            String servName = entry.getKey();
            if (servName.equals("S")) {
                loadTestIpList(servName, ServerConfig.test_tw_query_ip);
            }
            else if (servName.equals("P")) {
                loadTestIpList(servName, ServerConfig.test_tw_push_ip);
            }
            else if (servName.equals("IPB")) {
                loadTestIpList(servName, ServerConfig.test_ipb_ip);
            }
            else if (servName.equals("E")) {
                loadTestIpList(servName, ServerConfig.test_osf_query_ip);
            }
            else if (servName.equals("e")) {
                loadTestIpList(servName, ServerConfig.test_osf_push_ip);
            }
            else if (servName.equals("p")) {
                loadTestIpList(servName, ServerConfig.test_tp_ip);
            }
        }
    }

    private boolean sendKeepAlive(QuoteItem socket) {
        byte[] data = null;
        if (socket.serverType.equals("RD2_SMART_SERVER") && !PacketCodec.getInstance().isReady()) {
            return false;
        }
        if (socket.serverType.equals("MTF_SERVER") && !socket.heartbeatEnabled) {
            socket.setLastActive(System.currentTimeMillis());
            return false;
        }
        else if (socket.serverType.equals("BRAUM_SERVER") && !socket.heartbeatEnabled) {
            socket.setLastActive(System.currentTimeMillis());
            return false;
        }

        socket.setLastActive(System.currentTimeMillis());
        socket.setAlive(false);
        if (socket.isRunning() && socket.isConnected()) {
            if (this.debug) {
                DebugLog.log("serverName send echo==" + socket.getLastActive() + "==" + socket.serverName);
            }

            if (socket.serverType.equals("QUERY_SERVER") || socket.serverType.equals("TP_SERVER")) {
                data = BuySellAbilityFragment.buildQueryHeartbeat(this.nextSequence());
            }
            else if (socket.serverType.equals("PUSH_SERVER")) {
                data = BuySellAbilityFragment.buildPushHeartbeat();
            }
            else if (socket.serverType.equals("RDX_AUTH_SERVICE") || socket.serverType.equals("RDX_D2Q_SERVICE") || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE") || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                data = BuySellAbilityFragment.buildAuthRequest();
            }
            else if (socket.serverType.equals("RD2_SMART_SERVER")) {
                data = PacketCodec.buildHeartbeat();
            }
            else if (socket.serverType.equals("MTF_SERVER")) {
                data = BuySellAbilityFragment.buildMtfHeartbeat();
            }
            else if (socket.serverType.equals("BRAUM_SERVER")) {
                data = BuySellAbilityFragment.buildBraumHeartbeat();
            }

            if (data != null) {
                this.totalBytesSent += data.length;
            }
            return socket.send(data);
        }

        return true;
    }

    private boolean sendSessionConnect(QuoteItem socket, String label) {
        if (this.debug) {
            DebugLog.logPacket(socket.serverName, "send session connect==" + label, this.timeOffset);
        }
        byte[] data = BuySellAbilityFragment.buildSessionConnect(label);
        if (data != null) {
            this.totalBytesSent += data.length;
        }
        if (socket.send(data)) {
            BuySellAbilityFragment.markSessionConnected(socket, label, true);
            return true;
        }

        return false;
    }

    private boolean hasTlsServers() {
        if (this.serverIpTable == null || this.serverIpTable.isEmpty()) {
            return false;
        }

        return this.serverIpTable.containsKey("TLS");
    }

    private void init() {
        this.listeners = new Hashtable<String, DataCallback>();
        this.serverIpTable = new Hashtable<String, ArrayList<String>>();
        this.pushListeners = new Vector<PushListener>();
        this.subListeners = new Vector<SubBrokerListener>();
        this.scheduler = new NetworkMonitor();
        this.sequenceNo = new AtomicInteger();
        this.receiveQueue = new ConcurrentLinkedQueue<Packet>();
        this.running = true;
        new Thread(new ReceiveLoop()).start();
        // Disconnect everything after 15 seconds without network.
        this.scheduler.addMonitor(new Ticker() {
            @Override
            public void tick() {
                if (idleStartTime > -1L && System.currentTimeMillis() - idleStartTime > 15 * 1000L) {
                    disconnectAll2();
                    setPaused(true);
                    idleStartTime = -1L;
                }
            }
        });

        this.scheduler.addMonitor(new Ticker() {
            @Override
            public void tick() {
                if (sockets == null) {
                    return;
                }

                for (QuoteItem socket : sockets) {
                    if (socket != null && socket.isConnected()) {
                        if (System.currentTimeMillis() - socket.getLastActive() > socket.pingIntervalMs) {
                            sendKeepAlive(socket);
                        }
                    }
                }
            }
        });

        this.scheduler.addMonitor(new Ticker() {
            @Override
            public void tick() {
                if (sockets == null) {
                    return;
                }

                for (QuoteItem socket : sockets) {
                    if (socket == null || !socket.isConnected() || !socket.isConnected() || socket.isAlive()) {
                        continue;
                    }

                    if (System.currentTimeMillis() - socket.getLastActive() > socket.pingTimeoutMs) {
                        DebugLog.log("[" + socket.serverName + "] Echo received time out! {isThreadActive:" + socket.isThreadActive() + ", isRunning:" + socket.isRunning() + ", isConnected:" + socket.isConnected() + "}");
                        socket.close();
                    }
                }
            }
        });

        // Drops pending requests that got no reply in time.
        this.scheduler.addMonitor(new Ticker() {
            @Override
            public void tick() {
                if (sockets == null) {
                    return;
                }

                for (QuoteItem socket : sockets) {
                    if (!socket.isConnected() || socket.pendingFrames == null) {
                        continue;
                    }

                    if (socket.serverType.equals("RD2_SMART_SERVER") || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE") || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE") || socket.serverType.equals("RDX_D2Q_SERVICE") || socket.serverType.equals("QUERY_SERVER") || socket.serverType.equals("TP_SERVER")) {
                        Hashtable<String, Frame> frames = socket.pendingFrames;
                        Enumeration<Frame> ii = frames.elements();
                        while (ii.hasMoreElements()) {
                            Frame frame = ii.nextElement();
                            int timeoutMs = socket.requestTimeoutMs;
                            if (socket.serverType.equals("QUERY_SERVER") && !TextUtils.isEmpty(frame.path) && frame.path.contains("SpStkTxInfo")) {
                                timeoutMs = 5*1000;
                            }

                            if (System.currentTimeMillis() - frame.timestamp > timeoutMs) {
                                frames.remove(Integer.toString(frame.retryCount));
                                if (frame.port == Frame.version) {
                                    ConnectionListener listener = frame.listener;
                                    if (listener instanceof StatusListener) {
                                        StatusListener timeoutListener = (StatusListener) listener;
                                        timeoutListener.onNotify(frame.host, frame.errorText);
                                    }

                                    frame.listener.onConnect();
                                }
                            }

                            try {
                                TimeUnit.MILLISECONDS.sleep(10);
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        if (BuySellAbilityFragment.nativeEnabled) {
            loadNativeLibrary();
            this.startServices();
        }

        this.scheduler.start();
    }

    private boolean needsSslSocket(String customMsg, String name) {
        if (TextUtils.isEmpty(customMsg) || TextUtils.isEmpty(name)) {
            return false;
        }

        if (customMsg.equals("BRAUM_SERVER") && !devEnvironment) {
            return true;
        }
        else if (customMsg.equals("MTF_SERVER") && !devEnvironment) {
            return true;
        }
        else if (customMsg.equals("TP_SERVER") && (name.equals("p") && this.usingSslSocket)) {
            return true;
        }
        else if (customMsg.equals("TP_SERVER") && name.matches("^TLSIP[A-Za-z0-9]")) {
            return true;
        }

        return false;
    }

    public static void loadNativeLibrary() {
        System.loadLibrary("network-jni");
    }

    private void notifyNetworkStatus2(ServerInfo serverInfo) {
        serverInfo.complete(this.findSocket(serverInfo.address));
        if (this.debug) {
            DebugLog.log("[" + Thread.currentThread().getId() + "]NetworkManager::notifyNetworkStatus(" + serverInfo.address + "-->" + serverInfo.port + ")");
        }

        synchronized (this.lock) {
            for (int ii = 0; ii < ConfigDefaults.blanks.length; ii++) {
                if (!serverInfo.address.equals(ConfigDefaults.blanks[ii])) {
                    continue;
                }

                if (serverInfo.port == 0) {
                    if ((this.networkStatusBits & ConfigDefaults.emptyInts[ii]) > 0L) {
                        this.networkStatusBits = this.networkStatusBits ^ (long)ConfigDefaults.emptyInts[ii];
                        if (this.networkStatusBits < 0L) {
                            this.networkStatusBits = 0L;
                        }

                        DebugLog.log("@@@ NetworkStatus.CONNECTED :: disconnectServer Server == " + this.networkStatusBits);
                    }
                }
                else if (serverInfo.port == 1) {
                    if ((ConfigDefaults.emptyInts[ii] & 4) <= 0 || !this.tpRemoved) {
                        if ((this.networkStatusBits & ConfigDefaults.emptyInts[ii]) == 0L) {
                            this.networkStatusBits = this.networkStatusBits | (long)ConfigDefaults.emptyInts[ii];
                        }
                    }

                    DebugLog.log("@@@ NetworkStatus.DISCONNECT::Disconnect Server == " + this.networkStatusBits);
                }

                break;
            }
        }

        if (this.listeners != null && this.listeners.size() > 0) {
            DataCallback bac = this.listeners.get("MainNetworkListener");
            if (bac != null) {
                try {
                    bac.onServerInfo(serverInfo);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Enumeration<String> keys = this.listeners.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.equalsIgnoreCase("MainNetworkListener")) {
                    continue;
                }

                DataCallback listener = this.listeners.get(key);
                try {
                    listener.onServerInfo(serverInfo);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchPacket(Packet packet) {
        String serverName = packet.serverName;
        String serverType = packet.serverType;
        int[] codes = packet.codes;
        byte[] data = packet.body;
        if (data != null) {
            this.totalBytesSent += data.length;
        }

        String key = Integer.toString(codes[0]);
        QuoteItem socket = this.findSocket(serverName);
        if (codes[2] == 1999) {
            socket.setAlive(true);
            if (data == null) {
                return;
            }

            // Fields are a marker byte (T: server time, I, P: session key) followed by text up to 0x02.
            char ch = '\u0000';
            int low = 0;
            int ii = 0;
            for (; ii < data.length; ii++) {
                if (data[ii] == 0x54 || data[ii] == 0x49 || data[ii] == 0x50) {
                    ch = (char) data[ii];
                    low = ii + 1;
                    continue;
                }

                if (data[ii] == 2) {
                    if (ch == 'T') {
                        serverTimeStr = BuySellAbilityFragment.readString(data, low, ii - low);
                        serverTime = BuySellAbilityFragment.parseTime(serverTimeStr);
                        timeOffset = BuySellAbilityFragment.parseTime(serverTimeStr) - System.currentTimeMillis();
                        ServerInfo serverInfo = new ServerInfo();
                        serverInfo.address = serverName;
                        serverInfo.timestamp = timeOffset;
                        serverInfo.port = 7;
                        this.notifyNetworkStatus2(serverInfo);
                        ch = '\u0000';
                    }
                    else if (ch == 'P') {
                        socket.sessionKey = BuySellAbilityFragment.readString(data, low, ii - low);
                    }
                    else if (ch == 'I') {
                        ch = '\u0000';
                    }
                }
            }

            if (socket.hasPendingLogin()) {
                socket.setConnected(false);
                socket.connectAt = 0;
                ServerInfo serverInfo = new ServerInfo();
                serverInfo.address = serverName;
                serverInfo.port = 0;
                this.notifyNetworkStatus2(serverInfo);
            }
        }
        else if (serverType.equals("QUERY_SERVER")) {
            Frame frame = socket.pendingFrames.get(key);
            socket.pendingFrames.remove(key);
            awaitSend(frame);
            if (frame != null) {
                try {
                    packet.host = frame.host;
                    frame.listener.onMessage(new PacketParser().parseCompressed(packet));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        else if (serverType.equals("PUSH_SERVER")) {
            if (codes[2] != 0x65 && codes[2] != 0x67 && codes[2] == 0x6b) {
                int idLen = BuySellAbilityFragment.readInt(data, 11);
                int msgLen = BuySellAbilityFragment.readInt(data, 15);
                if (data == null) {
                    DebugLog.log("push data is null");
                    return;
                }

                if (data[0] == 77 && data[1] == 83 && data[2] == 71) {
                    try {
                        if (msgLen >= 9999999) {
                            if (DebugLog.isVerbose()) {
                                Log.e("Vendor", "***********************************");
                                Log.e("Vendor", "Receive Push(MSG) error , might cause out of memory.{length=" + msgLen + "}");
                                Log.e("Vendor", "***********************************");
                            }
                            return;
                        }

                        Enumeration<PushListener> enumeration = this.pushListeners.elements();
                        while (enumeration.hasMoreElements()) {
                            PushListener listener = enumeration.nextElement();
                            String content = BuySellAbilityFragment.bytesToHex(BuySellAbilityFragment.readBytes(data, idLen + 19, msgLen));
                            listener.onPushMessage(serverName, content);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    String code = BuySellAbilityFragment.readString(data, 19, idLen);
                    int bodyLen = msgLen - 4;
                    if (bodyLen >= 9999999) {
                        if (DebugLog.isVerbose()) {
                            Log.e("Vendor", "***********************************");
                            Log.e("Vendor", "Receive Push error , might cause out of memory.{length=" + msgLen + "}");
                            Log.e("Vendor", "***********************************");
                        }
                        return;
                    }

                    int typeOffset = idLen + 19;
                    byte[] reply = BuySellAbilityFragment.readBytes(data, idLen + 23, bodyLen);
                    if (data[0] == 83 && data[1] == 84 && data[2] == 75 && data[3] == 69 && data[4] == 88 && data[5] == 83) {
                        try {
                            Enumeration<PushListener> enumeration = this.pushListeners.elements();
                            while (enumeration.hasMoreElements()) {
                                PushListener listener = enumeration.nextElement();
                                listener.onPushPayload(serverName, code, reply);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        String prefix = "@" + context.getResources().getString(ServerConfig.prod_id);
                        String evnt = BuySellAbilityFragment.readString(data, 0, 19);
                        if (evnt.startsWith(prefix)) {
                            try {
                                if (msgLen >= 9999999) {
                                    if (DebugLog.isVerbose()) {
                                        Log.e("Vendor", "***********************************");
                                        Log.e("Vendor", "Receive Push(SubBrokerage) error , might cause out of memory.{length=" + msgLen + "}");
                                        Log.e("Vendor", "***********************************");
                                    }
                                    return;
                                }

                                Enumeration<SubBrokerListener> enumeration = this.subListeners.elements();
                                while (enumeration.hasMoreElements()) {
                                    SubBrokerListener listener = enumeration.nextElement();
                                    String content = BuySellAbilityFragment.readString(data, typeOffset, msgLen);
                                    listener.onPush(prefix, serverName, content);
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            try {
                                int contentType = BuySellAbilityFragment.readInt(data, typeOffset);
                                reply = BuySellAbilityFragment.decodePushBody(reply, contentType);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (this.pushListeners != null) {
                                try {
                                    Enumeration<PushListener> enumeration = this.pushListeners.elements();
                                    while (enumeration.hasMoreElements()) {
                                        PushListener listener = enumeration.nextElement();
                                        listener.onPushPayload(serverName, code, reply);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (serverType.equals("TP_SERVER")) {
            if (codes[2] == 0x65 || codes[2] == 0x67) {
            }
            else if (codes[2] == 0x6b) {
                int idLen = BuySellAbilityFragment.readInt(data, 11);
                int msgLen = BuySellAbilityFragment.readInt(data, 15);
                Hashtable<String, String> holder = new Hashtable<String, String>();
                holder.put("ServerName", serverName);
                holder.put("SecuritiesID", this.trimAtNul(BuySellAbilityFragment.readString(data, 0, 11)));
                holder.put("ID", this.trimAtNul(BuySellAbilityFragment.readString(data, 19, idLen)));
                holder.put("MSG", this.trimAtNul(BuySellAbilityFragment.readString(data, idLen + 19, msgLen)));

                try {
                    this.tpListener.onTpData(holder);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Frame frame = socket.pendingFrames.get(key);
                socket.pendingFrames.remove(key);
                awaitSend(frame);
                if (frame != null) {
                    try {
                        packet.host = frame.host;
                        packet.errorText = frame.errorText;
                        packet.status = packet.routeOf(frame.path);
                        frame.listener.onMessage(new PacketParser().parseCompressed(packet));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean isWifiConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            return ConnectivityManager.TYPE_WIFI == networkInfo.getType();
        }
        return false;
    }

    private QuoteItem createSocket(final String name, final String addr, final List<String> tubyServerIP, Boolean requestUserNameAndPassword) {
        boolean usingSsl = this.needsSslSocket(name, addr);
        if (name.equals("BRAUM_SERVER")) {
            // Plaintext only when the dev host is in the list.
            usingSsl = !tubyServerIP.contains("10.99.0.65:8531");
        }

        DebugLog.log("networkManager.createSocket(" + name + ", " + addr + ")");
        DebugLog.log("[" + addr + "]openSslSocket=" + usingSsl);
        for (String server : tubyServerIP) {
            DebugLog.log("----->" + " " + server);
        }

        SocketEventListener smrpSocketEventListener = new SocketEventListener();
        QuoteItem socket;
        if (usingSsl || requestUserNameAndPassword) {
            socket = new SslSocketConnection(this.context, smrpSocketEventListener);
        }
        else {
            socket = new QuoteItem(this.context, smrpSocketEventListener);
        }

        socket.serverType = name;
        socket.serverName = addr;
        socket.setServers(tubyServerIP.toArray(new String[tubyServerIP.size()]));
        if (serverIpTable.containsKey("Proxy")) {
            List<String> proxies = serverIpTable.get("Proxy");
            socket.setProxies(proxies.toArray(new String[proxies.size()]));
        }
        return socket;
    }

    public void destroy() {
        this.running = false;
        this.receiveQueue.clear();
        this.disconnectAll2();
        this.scheduler.stop();
        instance = null;
    }

    public QuoteItem[] getSockets() {
        if (this.sockets != null) {
            return this.sockets;
        }

        return null;
    }

    public String serializeConfig() {
        QuoteItem[] sockets = this.getSockets();
        if (sockets == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (QuoteItem socket : sockets) {
            sb.append(socket.serverName).append("@");
            String[] servers = socket.getServers();
            for (String url : servers) {
                sb.append(url).append(",");
            }

            sb.append("<SEPARATED>");
        }
        String[] proxies = sockets.length > 0 ? sockets[0].getProxies() : null;
        if (proxies != null) {
            sb.append("Proxy").append("@");
            for (String proxy : proxies) {
                sb.append(proxy).append(",");
            }

            sb.append("<SEPARATED>");
        }

        return sb.toString();
    }

    public String getSocketInfo(String serverName, boolean extraInfo) {
        if (this.sockets != null) {
            for (QuoteItem socket : this.sockets) {
                if (socket.serverName.equals(serverName)) {
                    if (socket.isConnected()) {
                        if (extraInfo) {
                            return socket.connectionInfo;
                        }

                        return socket.sessionKey;
                    }
                    else {
                        return "disconnect";
                    }
                }
            }

            return "disconnect";
        }

        return "disconnect";
    }

    public long getTimeOffset() {
        return this.timeOffset;
    }

    public void setBraumData(byte[] data) {
        QuoteItem socket = this.findSocket("braum");
        if (socket != null) {
            socket.braumData = data;
        }
    }

    public void setUserInfo(String trackId, String publicKey, String terminalId) {
        if (trackId != null) {
            this.userCode = trackId;
        }
        if (publicKey != null) {
            this.cryptKey = publicKey;
        }
        if (terminalId != null) {
            this.terminalCode = terminalId;
        }
    }

    public String parseFunCode(String query) {
        if (TextUtils.isEmpty(query) || !query.contains("FUN=")) {
            return null;
        }
        int start = query.indexOf("FUN=") + 4;
        char[] chars = query.substring(start).toCharArray();
        int end = start;
        for (int ii = 0; ii < chars.length; ii++) {
            if (chars[ii] == ';' || chars[ii] == ',') {
                end = ii + start;
                break;
            }
        }

        return query.substring(start, end);
    }

    public void setTfbData(byte[] data) {
        QuoteItem socket = this.findSocket("tfb");
        if (socket != null) {
            socket.braumData = data;
        }
    }

    public Hashtable<String, ArrayList<String>> getServerIpTable() {
        return this.serverIpTable;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void addProxies(String proxies) {
        if (TextUtils.isEmpty(proxies)) {
            return;
        }

        String[] proxyList = proxies.split(",");
        for (int ii = 0; ii < proxyList.length; ii++) {
            if (serverIpTable.containsKey("Proxy")) {
                serverIpTable.get("Proxy").add(proxyList[ii]);
            }
            else {
                ArrayList<String> temp = new ArrayList<String>();
                temp.add(proxyList[ii]);
                serverIpTable.put("Proxy", temp);
            }
        }
    }

    public void setTpListener(TpListener tpListener) {
        this.tpListener = tpListener;
    }

    /** The main screen, registered once for the data the servers hand it. */
    public boolean isCallbackRegistered(ConnectionCallback callback) {
        return this.callbacks.contains(callback);
    }

    public void registerCallback(ConnectionCallback callback) {
        this.callbacks.add(callback);
    }

    /** Sends the authorization request on the named server once it is connected (the main screen does this for IPB). */
    public void authenticate(String deviceUuid, String address, String serverName, int mode) {
        QuoteItem socket = this.findSocket(serverName);
        if (socket != null && socket.isConnected()) {
            socket.send(BuySellAbilityFragment.buildAuthRequest());
        }
    }

    public JniStatus initJniEnvironment() {
        DratetoJni.setJNIEnv();
        DratetoJni.checkJniConnect();
        DratetoJni.getServerMaria("10.99.0.88", "xxx");
        return null;
    }

    public void setRedirectCommandMap(HashMap<String, String> redirectCommandMap) {
        this.redirectCommandMap = redirectCommandMap;
    }

    public QuoteItem findSocket(String name) {
        if (this.sockets != null) {
            for (QuoteItem socket : this.sockets) {
                if (socket.serverName.equals(name)) {
                    return socket;
                }
            }
        }

        return null;
    }

    public void loadServiceGroupJson(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonText);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    this.serviceGroupMap.put(key, value);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    public int nextSequence() {
        int current;
        int next;
        do {
            current = this.sequenceNo.get();
            next = current >= Integer.MAX_VALUE ? 0 : current + 1;
        }
        while (!this.sequenceNo.compareAndSet(current, next));

        return next;
    }

    public void loadServiceNameJson(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonText);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    this.serviceNameMap.put(key, value);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setServerIpTable(Hashtable<String, ArrayList<String>> serverIpTable) {
        this.serverIpTable.clear();
        this.serverIpTable = serverIpTable;
        if (this.hasTlsServers()) {
            this.usingSslSocket = true;
        }
        this.applyTestIps();
    }

    public Frame getPendingRequest() {
        return this.pendingRequest;
    }

    public void setConnectMode(int connectMode) {
        if (connectMode == 1) {
            this.connectMode = 1;
        }
        else if (connectMode == 2) {
            this.connectMode = 2;
        }
        else if (connectMode == 3) {
            this.connectMode = 3;
        }
        else if (connectMode == 4) {
            this.connectMode = 4;
        }
        else if (connectMode == 5) {
            this.connectMode = 5;
        }
        else {
            this.connectMode = 0;
        }
    }

    public Bundle saveState() {

        Bundle rs = this.mapToBundle(this.redirectCommandMap);
        Bundle smap = this.mapToBundle(serviceNameMap);
        Bundle groupMap = this.mapToBundle(serviceGroupMap);

        Bundle bundle = new Bundle();
        bundle.putBundle("RedirectCommandMap", rs);
        bundle.putBundle("SMAP$", smap);
        bundle.putBundle("SMAP1$", groupMap);
        bundle.putBoolean("isUsingSslSocket", this.usingSslSocket);
        bundle.putBundle("tmpServerIP", this.ipTableToBundle(serverIpTable));
        bundle.putBoolean("DEBUG", this.debug);
        return bundle;
    }

    public int getConnectMode() {
        return this.connectMode;
    }

    public String getServerTimeStr() {
        return serverTimeStr;
    }

    public void updateIpTable(Hashtable<String, ArrayList<String>> tb) {
        if (tb == null || tb.isEmpty()) {
            return;
        }

        if (this.serverIpTable == null) {
            this.serverIpTable = new Hashtable<String, ArrayList<String>>();
        }

        ArrayList<String> namesToDelete = new ArrayList<String>();
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = tb.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            String key = entry.getKey();
            if (key.matches("^IP[A-Za-z0-9]")) {
                // A new IP entry replaces all old IP entries and their TLS twins.
                namesToDelete.clear();
                Iterator<Map.Entry<String, ArrayList<String>>> itl = this.serverIpTable.entrySet().iterator();
                while (itl.hasNext()) {
                    String ikey = itl.next().getKey();
                    if (ikey.matches("^IP[A-Za-z0-9]") && this.serverIpTable.get(ikey) != tb.get(ikey)) {
                        namesToDelete.add(ikey);
                    }
                }

                for (String oldName : namesToDelete) {
                    this.serverIpTable.remove(oldName);
                    String tlsName = "TLS" + oldName;
                    if (this.serverIpTable.containsKey(tlsName) && this.serverIpTable.get(tlsName) != tb.get(tlsName)) {
                        this.serverIpTable.remove(tlsName);
                    }
                }
            }

            ArrayList<String> values = entry.getValue();
            this.serverIpTable.put(key, values);
        }

        this.applyTestIps();
    }

    public ArrayList<String> getTmpServerIps() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = this.serverIpTable.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            String servName = entry.getKey();
            if (servName.equals("p") || servName.matches("^IP[A-Za-z0-9]") || servName.matches("^TLSIP[A-Za-z0-9]")) {
                list.add(servName);
            }
        }

        return list;
    }

    public String[] getServers(String serverKey) {
        ArrayList<String> list = this.serverIpTable.get(serverKey);
        if (list == null) {
            return new String[0];
        }

        String[] result = new String[list.size()];
        for (int ii = 0; ii < list.size(); ii++) {
            result[ii] = list.get(ii);
        }

        return result;
    }

    public int sendRequest(Frame frame) {
        frame.sending = true;
        try {
            return this.sendFrame(frame);
        }
        finally {
            frame.sending = false;
        }
    }

    /**
     * Holds a request's answer until the send call that made its id has returned: callers keep the id that send
     * returns and drop answers of other ids, and the answer is read on another thread, which can come first.
     * Polled, not signalled: a signal could wake this thread in the sender's place before the sender keeps the id.
     */
    private static void awaitSend(Frame frame) {
        while (frame != null && frame.sending) {
            try {
                TimeUnit.MILLISECONDS.sleep(1);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    private int sendFrame(Frame frame) {
        if (this.sockets == null) {
            return 10001;  //未連接數據服務器錯誤
        }

        String functionCode = this.parseFunCode(frame.path);
        frame.host = TextUtils.isEmpty(functionCode) ? "" : functionCode;
        if (frame.account.equals("TP_SERVER")) {
            frame.retryCount = this.nextSequence();
            if (this.cryptKey != null && this.userCode != null && this.terminalCode != null) {
                try {
                    String encrypted = CryptoUtil.encrypt(this.cryptKey, frame.path);
                    frame.path = new StringBuffer().append("%ETH").append(this.terminalCode).append(this.userCode).append(encrypted).toString();
                }
                catch (Exception e) {
                    return -5;
                }
            }

            String server = this.findRedirect(functionCode);
            frame.token = TextUtils.isEmpty(server) ? frame.token : server;
            String newCode = null;
            if (functionCode != null) {
                String fisrtLookUpCode = null;
                if (this.serviceNameMap != null) {
                    for (Map.Entry<String, String> entry : this.serviceNameMap.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(functionCode)) {
                            fisrtLookUpCode = entry.getValue();
                            break;
                        }
                    }
                }
                if (this.serviceGroupMap != null) {
                    for (Map.Entry<String, String> entry : this.serviceGroupMap.entrySet()) {
                        String array[] = entry.getValue().split(",");
                        if (array != null && array.length > 0) {
                            for (int ii = 0; ii < array.length; ii++) {
                                if (array[ii].equalsIgnoreCase(functionCode)) {
                                    fisrtLookUpCode = entry.getKey();
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(fisrtLookUpCode)) {
                    frame.query = fisrtLookUpCode;
                }

                if (functionCode.equals("WTMSG") && useTmsg) {
                    frame.query = "TMSG";
                }
            }

            if (functionCode != null && this.serverRedirects != null) {
                String redirectKey = functionCode;
                if (!TextUtils.isEmpty(frame.label)) {
                    redirectKey = redirectKey + "[" + frame.label + "]";
                }
                for (int ii = 0; ii < this.serverRedirects.length; ii++) {
                    if (redirectKey.equalsIgnoreCase(this.serverRedirects[ii][0])) {
                        newCode = this.serverRedirects[ii][1];
                        break;
                    }
                }
            }

            if (newCode != null) {
                frame.token = newCode;
            }
            for (QuoteItem socket : this.sockets) {
                if (socket.serverName.equals(frame.token)) {
                    if (this.debug) {
                        DebugLog.logPacket(frame.token, frame.path, this.timeOffset);
                    }

                    byte[] data = null;
                    try {
                        data = BuySellAbilityFragment.buildRequest(frame, socket.sessionToken);
                    }
                    catch (Exception e) {
                        return -1;
                    }

                    if (data != null) {
                        this.totalBytesSent += data.length;
                    }

                    // Registered before sending: the answer can be read before send() returns.
                    frame.timestamp = System.currentTimeMillis();
                    socket.pendingFrames.put(Integer.toString(frame.retryCount), frame);
                    if (socket.send(data)) {
                        return frame.retryCount;
                    }
                    else {
                        socket.pendingFrames.remove(Integer.toString(frame.retryCount));
                        return -3;  //網路斷線
                    }
                }
            }

            return -2;  //查詢socket發生錯誤
        }
        else {
            for (QuoteItem socket : this.sockets) {
                if (socket.serverName.equals(frame.token)) {
                    if (this.debug) {
                        DebugLog.logPacket(frame.token, frame.path, this.timeOffset);
                    }

                    if (frame.account.equals("QUERY_SERVER")) {
                        frame.retryCount = this.nextSequence();
                        byte[] data = null;
                        try {
                            data = BuySellAbilityFragment.buildRequest(frame, socket.sessionToken);
                        }
                        catch (Exception e) {
                            return -1;
                        }

                        if (data != null) {
                            this.totalBytesSent += data.length;
                        }

                        frame.timestamp = System.currentTimeMillis();
                        socket.pendingFrames.put(Integer.toString(frame.retryCount), frame);
                        if (socket.send(data)) {
                            return frame.retryCount;
                        }
                        else {
                            socket.pendingFrames.remove(Integer.toString(frame.retryCount));
                            return -3;  //網路斷線
                        }
                    }
                    else if (frame.account.equals("PUSH_SERVER")) {
                        frame.retryCount = this.nextSequence();
                        byte[] data = BuySellAbilityFragment.buildPushRequest(frame);
                        if (data != null) {
                            this.totalBytesSent += data.length;
                        }

                        if (socket.send(data)) {
                            return frame.retryCount;
                        }
                        else {
                            return -3;  //網路斷線
                        }
                    }
                    else if (frame.account.equals("RD2_SMART_SERVER")) {
                        frame.retryCount = this.nextSequence();
                        boolean encrypt = frame.body.bytes.length > 128;
                        byte[] data = PacketCodec.buildPacket(frame.body.bytesLength, frame.body.bytes, frame.retryCount, encrypt);
                        if (data != null) {
                            this.totalBytesSent += data.length;
                        }

                        if (frame.listener != null) {
                            frame.timestamp = System.currentTimeMillis();
                            socket.pendingFrames.put(Integer.toString(frame.retryCount), frame);
                        }
                        if (socket.send(data)) {
                            return frame.retryCount;
                        }
                        else {
                            socket.pendingFrames.remove(Integer.toString(frame.retryCount));
                            return -3;  //網路斷線
                        }
                    }
                    else if (frame.account.equals("RDX_AUTH_SERVICE")) {
                        if (!socket.sessionConnected) {
                            if (!this.sendSessionConnect(socket, frame.account)) {
                                return -3;  //網路斷線
                            }
                        }

                        frame.retryCount = this.nextSequence();
                        byte[] data = BuySellAbilityFragment.buildAuthRequestFor(frame);
                        if (data != null) {
                            this.totalBytesSent += data.length;
                        }

                        if (socket.send(data)) {
                            frame.timestamp = System.currentTimeMillis();
                            return frame.retryCount;
                        }
                        else {
                            return -3;  //網路斷線
                        }
                    }
                    else if (frame.account.equals("RDX_D2Q_SERVICE")) {
                        if (!socket.serviceReady) {
                            return -6;
                        }

                        if (!socket.d2qSessionReady) {
                            if (!this.sendSessionConnect(socket, frame.account)) {
                                return -3;  //網路斷線
                            }
                        }

                        frame.retryCount = this.nextSequence();
                        byte[] data = BuySellAbilityFragment.buildD2qRequest(frame, socket.sessionToken);
                        if (data != null) {
                            this.totalBytesSent += data.length;
                        }

                        if (frame.listener != null) {
                            frame.timestamp = System.currentTimeMillis();
                            socket.pendingFrames.put(Integer.toString(frame.retryCount), frame);
                        }
                        if (socket.send(data)) {
                            return frame.retryCount;
                        }
                        else {
                            socket.pendingFrames.remove(Integer.toString(frame.retryCount));
                            return -3;  //網路斷線
                        }
                    }
                    else if (frame.account.equals("RDX_PUSH_MERGE_SERVICE") || frame.account.equals("RDX_PUSH_BATCH_SERVICE")) {
                        boolean batch = frame.account.equals("RDX_PUSH_BATCH_SERVICE");
                        if (!socket.serviceReady) {
                            return -6;
                        }

                        if ((!batch && !socket.mergeReady) || (batch && !socket.batchReady)) {
                            if (!this.sendSessionConnect(socket, frame.account)) {
                                return -3;  //網路斷線
                            }
                        }

                        frame.retryCount = this.nextSequence();
                        byte[] data = BuySellAbilityFragment.buildPushMergeRequest(frame, batch);
                        if (data != null) {
                            this.totalBytesSent += data.length;
                        }

                        if (frame.listener != null) {
                            frame.timestamp = System.currentTimeMillis();
                            socket.pendingFrames.put(Integer.toString(frame.retryCount), frame);
                        }
                        if (socket.send(data)) {
                            return frame.retryCount;
                        }
                        else {
                            socket.pendingFrames.remove(Integer.toString(frame.retryCount));
                            return -3;  //網路斷線
                        }
                    }
                    else if (frame.account.equals("MTF_SERVER") || frame.account.equals("BRAUM_SERVER")) {
                        byte[] data = frame.payload;
                        if (frame.listener != null) {
                            frame.timestamp = System.currentTimeMillis();
                            socket.pendingFrames.put(Integer.toString(frame.retryCount), frame);
                        }
                        if (data != null && socket.send(data)) {
                            Packet packet = new Packet();
                            packet.serverName = socket.serverName;
                            packet.serverType = socket.serverType;
                            packet.body = data;
                            packet.route = new Packet.Route();
                            packet.route.kind = frame.header.kind;
                            socket.dispatcher.enqueue(packet);
                            return frame.retryCount;
                        }
                        else {
                            if (frame.listener != null) {
                                socket.pendingFrames.remove(Integer.toString(frame.retryCount));
                            }
                            return -7;
                        }
                    }
                }
            }

            return -2;  //查詢socket發生錯誤
        }
    }

    public String findRedirect(String code) {
        if (this.redirectCommandMap != null && this.redirectCommandMap.size() > 0 && this.redirectCommandMap.containsKey(code)) {
            String servName = this.redirectCommandMap.get(code);
            if (this.hasSocket(servName)) {
                return servName;
            }
        }

        return "";
    }

    public String extractIpSegment(String ip) {
        if (ip != null && ip.contains(".")) {
            String[] tokens = ip.split("[.]");
            if (tokens.length < 4) {
                return "";
            }
            return tokens[2] + "." + tokens[3];
        }

        return "";
    }

    public boolean sendData(String servername, String msg, int startposition) {
        return this.sendToSocket(servername, msg, null, startposition);
    }

    public boolean hasIpServers() {
        if (this.serverIpTable != null && this.serverIpTable.size() > 0) {
            Iterator<String> iterator = this.serverIpTable.keySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().matches("^IP[A-Za-z0-9]")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean sendToSocket(String servername, String msg, String ip, int startposition) {
        ip = TextUtils.isEmpty(ip) ? "p" : ip;
        if (this.sockets == null) {
            return false;
        }
        for (QuoteItem socket : this.sockets) {
            if (socket.serverName.equals(ip)) {
                byte[] data = BuySellAbilityFragment.buildSendData(servername, msg, startposition);
                if (data != null) {
                    this.totalBytesSent += data.length;
                }

                return socket.send(data);
            }
        }

        return false;
    }

    public boolean isSubscribed(String key) {
        return key != null && subscriptions.contains(key);
    }

    public void subscribe(String key) {
        if (key != null) {
            subscriptions.add(key);
        }
    }

    public void unsubscribe(String key) {
        if (key != null) {
            subscriptions.remove(key);
        }
    }

    public boolean hasPushListener(PushListener listener) {
        if (this.pushListeners != null) {
            return this.pushListeners.contains(listener);
        }

        return false;
    }

    public boolean hasSubListener(SubBrokerListener subBrokerListener) {
        if (this.subListeners != null) {
            return this.subListeners.contains(subBrokerListener);
        }

        return false;
    }

    public boolean hasSocket(String name) {
        if (this.sockets != null) {
            for (QuoteItem socket : this.sockets) {
                if (socket.serverName.equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void startServices() {
        this.initJniEnvironment();
        this.connectTaco();
        this.sendAuthorize();
    }

    public boolean isAlwaysConnectTestIp() {
        return this.alwaysConnectTestIp;
    }

    public boolean isSocketConnected(String serverName) {
        if (this.sockets != null) {
            for (QuoteItem socket : this.sockets) {
                if (socket.serverName.equals(serverName)) {
                    return socket.isConnected();
                }
            }
        }

        return false;
    }

    public Hashtable<String, ArrayList<String>> parseIpTable(String tabledata) {
        Hashtable<String, ArrayList<String>> tb = new Hashtable<String, ArrayList<String>>();
        if (tabledata != null) {
            String[] array = tabledata.split("<SEPARATED>");
            for (String section : array) {
                if (section.length() > 0) {
                    String[] tempArray = section.split("@");
                    ArrayList<String> list = new ArrayList<String>();
                    String[] ips = tempArray[1].split(",");
                    for (int ii = 0; ii < ips.length; ii++) {
                        if (ips[ii].length() > 0) {
                            list.add(ips[ii]);
                        }
                    }

                    tb.put(tempArray[0], list);
                }
            }
        }

        return tb;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void handleConnectState(boolean isWifiConnected, boolean isAlreadyWifi, boolean isAlreadyConnect) {
        if (isWifiConnected) {
            this.idleStartTime = -1L;
            if (isAlreadyWifi) {
                this.connectAll2();
            }
            else {
                this.connectServer("S");
                if (isAlreadyConnect || NetworkManager.getInstance().hasSocket("p")) {
                    this.connectServer("p");
                }
            }
        }
        else {
            this.idleStartTime = System.currentTimeMillis();
        }
    }

    public void addTicker(Ticker ticker) {
        this.scheduler.addMonitor(ticker);
    }

    public void addPushListener(PushListener listener) {
        this.pushListeners.add(listener);
    }

    public void onBraumReceive(Packet packet) {
        String serverName = packet.serverName;
        QuoteItem socket = this.findSocket(serverName);
        if (packet.body.length == 0) {
            return;
        }

        // An answer carries its request's sequence: its JSON body goes to that request's listener.
        Frame frame = socket == null ? null : socket.pendingFrames.remove(Integer.toString(packet.codes[0]));
        awaitSend(frame);
        if (frame != null && frame.listener != null) {
            TelegramResponse response = new TelegramResponse();
            response.serialNo = packet.codes[0];
            response.code = packet.codes[1];
            response.data = packet.body;
            frame.listener.onMessage(response.complete());
            return;
        }

        if (packet.route != null && packet.route.kind == 1) {
            ServerInfo args = new ServerInfo();
            args.address = serverName;
            args.port = 0;
            this.notifyNetworkStatus2(args);
        }
    }

    public void addSubListener(SubBrokerListener listener) {
        this.subListeners.add(listener);
    }

    public void addProxy(String key, String value) {
        if (this.serverIpTable != null) {
            if (this.serverIpTable.containsKey(key)) {
                this.serverIpTable.get(key).add(value);
            }
            else {
                ArrayList<String> list = new ArrayList<String>();
                list.add(value);
                this.serverIpTable.put(key, list);
            }
        }
    }

    public void onTfbReceive(Packet packet) {
        String serverName = packet.serverName;
        QuoteItem socket = this.findSocket(serverName);
        if (packet.body.length == 0) {
            return;
        }

        if (packet.route != null && packet.route.kind == 1) {
            ServerInfo args = new ServerInfo();
            args.address = serverName;
            args.port = 0;
            this.notifyNetworkStatus2(args);
        }
    }

    public void addListener(String name, DataCallback listener) {
        this.listeners.put(name, listener);
    }

    public void onRd2SmartReceive(Packet packet) {
        String serverName = packet.serverName;
        String serverType = packet.serverType;
        QuoteItem socket = this.findSocket(serverName);
        if (packet.body.length == 0) {
            return;
        }

        if (this.debug) {
            DebugLog.logPacket(serverName + "," + serverType, packet.entry.code + "," + BuySellAbilityFragment.bytesToHex(packet.body), this.timeOffset);
        }

        Frame frame = null;
        TelegramResponse response = null;
        int code = packet.entry.code;
        String key = Integer.toString(packet.entry.sequence);
        if (socket.pendingFrames.containsKey(key)) {
            frame = socket.pendingFrames.get(key);
            socket.pendingFrames.remove(key);
        }
        awaitSend(frame);

        if (code == 1999) {
            if (frame != null) {
                response = PacketCodec.getInstance().parseHeader(packet.body);
                if (response != null) {
                    try {
                        response.requestId = packet.entry.sequence;
                        frame.listener.onMessage(response);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (code == 1997) {
            if (PacketCodec.getInstance().parseSessionId(packet.body)) {
                socket.setAlive(true);
            }
        }
        else if (code == 1026) {
            if (PacketCodec.getInstance().isSuccess(packet.body)) {
                ServerInfo args = new ServerInfo();
                args.address = serverName;
                args.port = 0;
                this.notifyNetworkStatus2(args);
            }
        }
        else if (code == 1004 || code == 1006 || code == 1012 || code == 1018 || code == 1020 || code == 1024 || code == 1030
                || (code >= 1032 && code <= 1036) || code == 1039 || code == 1040) {
            if (frame != null) {
                try {
                    response = PacketCodec.getInstance().decodeMessage(packet.entry, packet.body);
                    frame.listener.onMessage(response);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onRdxReceive(Packet packet) {
        String serverName = packet.serverName;
        String serverType = packet.serverType;
        if (packet.body.length == 0) {
            return;
        }

        if (this.debug) {
            DebugLog.logPacket(serverName + "," + serverType, BuySellAbilityFragment.bytesToHex(packet.body), this.timeOffset);
        }

        byte[] reply = null;
        QuoteItem socket = this.findSocket(serverName);
        if (packet.groupCode >= 0x8000) {
            if (packet.body[0] == 0x03) {
                BuySellAbilityFragment.sendAck(socket, packet.groupCode - 0x8000, false);
            }
            else if (packet.body[0] == 0x06) {
                int result = BuySellAbilityFragment.readFlag(packet.body, 2);
                if (result != 0) {
                    BuySellAbilityFragment.sendAck(socket, packet.groupCode - 0x8000, false);
                }
            }
            else if (packet.body[0] == 0x04 && packet.body.length >= 20 && packet.body[1] == 0x74 && packet.body[2] == 0x03) {
                socket.setAlive(true);
                String dateStr = BuySellAbilityFragment.readString(packet.body, 3, 17);
                if (packet.body.length > 24 && packet.body[21] == 0x68 && packet.body[22] == 0x62 && packet.body[23] == 0x03) {
                    //Extract heartbeat interval from keepalive ACK
                    socket.pingIntervalMs = Integer.parseInt(BuySellAbilityFragment.readString(packet.body, 24, packet.body.length - 24));
                    socket.pingTimeoutMs = socket.pingIntervalMs;
                }

                serverTimeStr = dateStr.substring(0, 16);
                serverTime = BuySellAbilityFragment.parseTime(serverTimeStr);
                timeOffset = BuySellAbilityFragment.parseTime(serverTimeStr) - System.currentTimeMillis();
                if (socket.hasPendingLogin()) {
                    socket.setConnected(false);
                    socket.connectAt = 0;
                    ServerInfo so = new ServerInfo();
                    so.address = serverName;
                    so.port = 5;
                    this.notifyNetworkStatus2(so);
                }
            }
        }
        else if (packet.groupCode == 1) {
            String mark = null;
            try {
                mark = new String(packet.body);
                JSONObject json = new JSONObject(mark);
                JSONObject root = json.getJSONObject("root");
                String result = root.getString("rc");
                if (result.equals("000")) {
                    socket.serviceReady = true;
                }
                else {
                    socket.serviceReady = false;
                }
            }
            catch (Exception e) {
                socket.serviceReady = false;
            }

            if (socket.serviceReady) {
                ServerInfo so = new ServerInfo();
                so.address = serverName;
                so.port = 0;
                this.notifyNetworkStatus2(so);
            }
        }
        else if (packet.groupCode == 4) {
            TelegramResponse response = new PacketParser().parseText(packet);
            String key = Integer.toString(response.requestId);
            Frame frame = socket.pendingFrames.get(key);
            socket.pendingFrames.remove(key);
            awaitSend(frame);
            if (frame != null && frame.listener != null) {
                try {
                    frame.listener.onMessage(response);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (packet.groupCode == 0x02 || packet.groupCode == 0x03) {
            TelegramResponse response = new PacketParser().parseBinary(packet);
            if (response.type != null && (response.type.equals("p") || response.type.equals("b") || response.type.equals("m") || response.type.equals("q"))) {
                try {
                    // Records end with 0x01; inside, a 0x03-terminated code is followed by a 0x02-terminated value.
                    int low = 0;
                    int cursor = 0;
                    String code = null;
                    String msg = null;
                    reply = response.payload;
                    for (int ii = 0; ii < reply.length; ii++) {
                        if (reply[ii] == 0x01 || ii == reply.length - 1) {
                        }
                        else {
                            continue;
                        }

                        int len = ii - low;
                        if (ii == reply.length - 1) {
                            len++;
                        }

                        cursor = low;
                        code = null;
                        msg = null;
                        for (int jj = cursor; jj < low + len; jj++) {
                            if (reply[jj] == 0x03) {
                                code = BuySellAbilityFragment.readString(reply, cursor, jj - cursor);
                                cursor = jj + 1;
                            }
                            else if (reply[jj] == 0x02) {
                                String value = BuySellAbilityFragment.readString(reply, cursor, jj - cursor);
                                cursor = jj + 1;
                                if (code != null && code.equals("0000")) {
                                    msg = value;
                                    break;
                                }
                                else {
                                    code = null;
                                }
                            }
                        }

                        byte[] data = new byte[len];
                        System.arraycopy(reply, low, data, 0, len);
                        low = ii + 1;

                        Enumeration<PushListener> enumeration = this.pushListeners.elements();
                        while (enumeration.hasMoreElements()) {
                            PushListener listener = enumeration.nextElement();
                            listener.onPushPayload(serverName, msg, data);
                        }

                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Frame frame;
                if (this.pendingRequest != null) {
                    frame = this.getPendingRequest();
                }
                else {
                    String key = Integer.toString(response.requestId);
                    frame = socket.pendingFrames.get(key);
                    socket.pendingFrames.remove(key);
                }

                awaitSend(frame);
                if (frame != null && frame.listener != null) {
                    try {
                        int ii = frame.path.indexOf("?");
                        if (ii > 0) {
                            response.type = frame.path.substring(0, ii);
                        }

                        frame.listener.onMessage(response);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void sendAuthorize() {
        DratetoJni.checkJniConnect();
        DratetoJni.sendAuthorizeTelegram();
    }

    public boolean isEmptyListeners() {
        if (this.listeners == null) {
            return false;
        }

        this.listeners.clear();
        return true;
    }

    public void reconnect2(String serverName) {
        DebugLog.log("[" + serverName + "]reconnect()");
        if (serverName.equals("ws")) {
            if (!PacketCodec.getInstance().isReady()) {
                return;
            }
        }
        if (serverName.equals("tfb")) {
            return;
        }
        if (serverName.equals("braum")) {
            return;
        }

        QuoteItem socket = this.findSocket(serverName);
        socket = socket != null ? (socket.isReusable() ? null : socket) : null;
        if (socket == null) {
            Log.e("VendorAPI", "##### reconnect failed, socket is null! #####");
        }

        try {
            TimeUnit.MILLISECONDS.sleep(2000);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }


        DebugLog.log("NetworkManager::reconnect(" + serverName + ")");
        this.connectServer(serverName);
        ServerInfo so = new ServerInfo();
        so.address = serverName;
        so.port = 3;
        this.notifyNetworkStatus2(so);
    }

    public int connectServer(String name) {
        return this.connectSocket(name, this.serverNameToType(name), Boolean.FALSE);
    }

    public void removeAllPushListeners() {
        this.pushListeners.removeAllElements();
    }

    public int connectServerForced(String name, Boolean isNDMA) {
        String serverType = this.serverNameToType(name);
        return this.connectSocket(name, serverType, isNDMA);
    }

    public void removeAllSocket() {
        DebugLog.log("NetworkManager::removeAllSocket()");
        if (this.sockets != null) {
            for (QuoteItem dratetoSocket : this.sockets) {
                dratetoSocket.close();
            }

            this.serverIpTable.clear();
            this.sockets = null;
        }
    }

    public int connectSocket(String name, String type, Boolean isNDMA) {
        if (this.debug) {
            DebugLog.log("NetworkManager::connect(" + name + ") == alwaysConnectTestIP = " + this.alwaysConnectTestIp);
        }
        this.disconnected = false;
        QuoteItem socket = this.findSocket(name);
        if (socket == null) {
            boolean openSslSocket = this.needsSslSocket(type, name);
            List<String> servers = null;
            if (name.equals("tfb")) {
                servers = new ArrayList<String>(Arrays.asList(uatTestHosts));
            }
            else if (name.equals("braum")) {
                if (this.serverIpTable.containsKey("braum")) {
                    servers = this.serverIpTable.get("braum");
                }
                else {
                    servers = new ArrayList<String>(Arrays.asList(defaultHosts));
                }
            }
            else if (name.matches("^TLSIP[A-Za-z0-9]")) {
                servers = this.serverIpTable.get(name);
            }
            else if (this.alwaysConnectTestIp) {
                if (name.equals("S")) {
                    servers = this.loadTestIpList(name, ServerConfig.test_tw_query_ip);
                }
                else if (name.equals("P")) {
                    servers = this.loadTestIpList(name, ServerConfig.test_tw_push_ip);
                }
                else if (name.equals("IPB")) {
                    servers = this.loadTestIpList(name, ServerConfig.test_ipb_ip);
                }
                else if (name.equals("E")) {
                    servers = this.loadTestIpList(name, ServerConfig.test_osf_query_ip);
                }
                else if (name.equals("e")) {
                    servers = this.loadTestIpList(name, ServerConfig.test_osf_push_ip);
                }
                else if (name.equals("p")) {
                    servers = this.loadTestIpList(name, ServerConfig.test_tp_ip);
                }
                else {
                    servers = openSslSocket ? this.serverIpTable.get("TLS") : this.serverIpTable.get(name);
                }
            }
            else {
                servers = openSslSocket ? this.serverIpTable.get("TLS") : this.serverIpTable.get(name);
            }

            if (servers == null) {
                return 10002;   //連線伺服器未設定錯誤
            }
            else {
                int index;
                if (this.sockets == null) {
                    this.sockets = new QuoteItem[1];
                    index = 0;
                }
                else {
                    QuoteItem[] old = this.sockets;
                    this.sockets = null;
                    this.sockets = new QuoteItem[old.length + 1];
                    System.arraycopy(old, 0, this.sockets, 0, old.length);
                    index = old.length;
                }

                this.sockets[index] = this.createSocket(type, name, servers, isNDMA);
                socket = this.sockets[index];
            }
        }

        DebugLog.log("[" + socket.getLabel() + "]NetworkManager::connect(" + name + ") == isConnected:" + socket.isConnected() + ", isRunning:" + socket.isRunning());
        if (!socket.isConnected()) {
            if (!socket.isRunning()) {
                if (this.connectMode == 5) {
                    socket.retryOnConnect = false;
                }
                else if (this.connectMode == 4) {
                    if (this.isWifiConnected(this.context)) {
                        socket.retryOnConnect = false;
                    }
                    else {
                        socket.retryOnConnect = false;
                    }
                }
                else if (this.connectMode == 1) {
                    if (this.isWifiConnected(this.context)) {
                        socket.retryOnConnect = false;
                    }
                    else if (name.equals("S") || name.equals("P")) {
                        socket.retryOnConnect = false;
                    }
                    else {
                        socket.retryOnConnect = true;
                    }
                }
                else if (this.connectMode == 2) {
                    if (this.isWifiConnected(this.context)) {
                        socket.retryOnConnect = false;
                    }
                    else {
                        socket.retryOnConnect = true;
                    }
                }

                try {
                    socket.connect();
                }
                catch (Exception e) {
                    return -3;  //網路斷線
                }
            }
            else {
                return 10003;   //Socket連線中
            }
        }
        return 10003;   //Socket連線中
    }

    public boolean removeListener(String name) {
        if (this.listeners == null) {
            return false;
        }

        this.listeners.remove(name);
        return true;
    }

    public void connectAll2() {
        DebugLog.log(">>>>> connectAll() <<<<<");
        if (this.sockets != null) {
            for (final QuoteItem anONSocket : this.sockets) {
                final String name = anONSocket.serverName;
                if (name.equals("ws")) {
                    if (PacketCodec.getInstance().isReady()) {
                        this.connectServer(name);
                    }
                }
                else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (name.equals("braum")) {
                                return;
                            }
                            connectServer(name);
                        }
                    }).start();
                }

                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removePushListener(PushListener tpListener) {
        this.pushListeners.remove(tpListener);
    }

    /** Stops the pushes of the stocks last asked for (the push server's list cleared). */
    public void stopPush() {
        com.drateto.telegram.publish.PublishTelegram.getInstance().clearPush("P");
    }

    public void connectTaco() {
        DratetoJni.connectTacoServer();
    }

    public void removeSubListener(SubBrokerListener tpListener) {
        this.subListeners.remove(tpListener);
    }

    public void clearIpList(String serverName) {
        if (this.serverIpTable != null && this.serverIpTable.containsKey(serverName)) {
            this.serverIpTable.get(serverName).clear();
        }
    }

    public void disconnect(String serverName) {
        if (this.sockets != null) {
            for (QuoteItem socket : this.sockets) {
                if (socket.serverName.equals(serverName)) {
                    socket.close();
                    break;
                }
            }
        }
    }

    public void removeSocket(String serverName) {
        if (this.sockets == null) {
            return;
        }

        ArrayList<QuoteItem> list = new ArrayList<QuoteItem>();
        for (QuoteItem socket : this.sockets) {
            if (socket.serverName.equals(serverName)) {
                socket.markRemoved();
            }
        }

        for (QuoteItem socket : this.sockets) {
            if (socket.serverName.equals(serverName)) {
                if (socket.isConnected()) {
                    socket.close();
                }

                for (int ii = 0; ii < ConfigDefaults.blanks.length; ii++) {
                    if (serverName.equals(ConfigDefaults.blanks[ii])) {
                        if ((this.networkStatusBits & ConfigDefaults.emptyInts[ii]) > 0L) {
                            this.networkStatusBits = this.networkStatusBits ^ (long)ConfigDefaults.emptyInts[ii];
                            if (this.networkStatusBits < 0L) {
                                this.networkStatusBits = 0L;
                            }
                        }
                        break;
                    }
                }

                continue;
            }

            list.add(socket);
        }

        if (list.size() != this.sockets.length) {
            this.sockets = list.toArray(new QuoteItem[0]);
        }
    }

    public void disconnectAll2() {
        if (this.debug) {
            DebugLog.log("NetworkManager::disconnectAll()");
        }

        this.disconnected = true;
        if (this.sockets != null) {
            for (QuoteItem smrpSocket : this.sockets) {
                smrpSocket.close();
            }
        }
    }

    public void putIpList(String serverName, ArrayList<String> servers) {
        if (this.serverIpTable != null) {
            this.serverIpTable.put(serverName, servers);
        }
    }

    public void reconnectAll() {
        if (this.sockets != null) {
            for (QuoteItem socket : this.sockets) {
                if (!socket.serverName.equals("S") && !socket.serverName.equals("P")) {
                    this.removeSocket(socket.serverName);
                    // with the type it was made with: a service's (RDXQueryPush) is none that connectServer maps from the name
                    this.connectSocket(socket.serverName, socket.serverType, Boolean.FALSE);
                }
            }
        }
    }

    public void resetReconnectTimer() {
        this.idleStartTime = -1L;
    }

    public void removeTpSockets() {
        if (this.sockets != null) {
            int ii = 0;
            for (QuoteItem socket : this.sockets) {
                if (socket.serverType.equals("TP_SERVER")) {
                    this.tpRemoved = true;
                    socket.close();
                    QuoteItem[] temp = this.sockets;
                    this.sockets = new QuoteItem[temp.length - 1];
                    System.arraycopy(temp, 0, this.sockets, 0, ii);
                    System.arraycopy(temp, ii + 1, this.sockets, ii, temp.length - ii - 1);
                }
                else {
                    ii++;
                }
            }
        }
    }

    public void restoreState(Bundle bundle) {
        Bundle bd = bundle.getBundle("NetWorkManager");
        DebugLog.log("NetworkManager.restoreBundle() == " + bd.toString());
        this.redirectCommandMap = (HashMap<String, String>) NetworkManager.mapFromBundle(bd, "RedirectCommandMap", String.class);
        this.serviceNameMap = (HashMap<String, String>) NetworkManager.mapFromBundle(bd, "SMAP$", String.class);
        this.serviceGroupMap = (HashMap<String, String>) NetworkManager.mapFromBundle(bd, "SMAP1$", String.class);
        this.usingSslSocket = bd.getBoolean("isUsingSslSocket", false);
        this.serverIpTable = NetworkManager.ipTableFromBundle(bd);
        this.debug = (DebugLog.level > 0);

        DebugLog.log("NetworkManager#isUsingSslSocket=" + this.usingSslSocket);
        DebugLog.log("===== dump tmpServerIP =====");
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = this.serverIpTable.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            String serverName = entry.getKey();
            ArrayList<String> ipList = entry.getValue();
            DebugLog.log("Server = " + serverName);
            Iterator<String> itr = ipList.iterator();
            while (itr.hasNext()) {
                String item = itr.next();
                DebugLog.log("----->" + " " + item);
            }
        }

        DebugLog.log("===========================");
    }

    private class ReceiveLoop implements Runnable {
        public ReceiveLoop() {
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (running) {
                try {
                    Packet packet = receiveQueue.poll();
                    if (packet == null) {
                        TimeUnit.MILLISECONDS.sleep(10);
                        continue;
                    }

                    if (packet.serverType.equals("QUERY_SERVER") || packet.serverType.equals("PUSH_SERVER") || packet.serverType.equals("TP_SERVER")) {
                        dispatchPacket(packet);
                    }
                    else if (packet.serverType.equals("RDX_AUTH_SERVICE") || packet.serverType.equals("RDX_D2Q_SERVICE") || packet.serverType.equals("RDX_PUSH_MERGE_SERVICE") || packet.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                        onRdxReceive(packet);
                    }
                    else if (packet.serverType.equals("RD2_SMART_SERVER")) {
                        onRd2SmartReceive(packet);
                    }
                    else if (packet.serverType.equals("MTF_SERVER")) {
                        onTfbReceive(packet);
                    }
                    else if (packet.serverType.equals("BRAUM_SERVER")) {
                        onBraumReceive(packet);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class SocketEventListener implements SocketListener {
        public SocketEventListener() {
        }

        @Override
        public void onStatusChanged(QuoteItem socket) {
            if (debug) {
                DebugLog.log("[" + socket.getLabel() + "]NetworkManager::DratetoSocketListener:onNetworkStatusChanged(" + socket.serverName + ") == isConnected=" + socket.isConnected() + ", isThread active=" + socket.isThreadActive());
            }

            String serverType = socket.serverType;
            if (socket.isConnected() && socket.isThreadActive()) {
                if (serverType.equals("QUERY_SERVER") || serverType.equals("PUSH_SERVER") || serverType.equals("TP_SERVER")) {
                    socket.setConnected(true);
                    sendKeepAlive(socket);
                }
                else if (serverType.equals("RDX_AUTH_SERVICE") || serverType.equals("RDX_D2Q_SERVICE") || serverType.equals("RDX_PUSH_MERGE_SERVICE") || serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                    socket.setConnected(true);
                    sendKeepAlive(socket);
                }
                else if (serverType.equals("BRAUM_SERVER")) {
                    if (socket.heartbeatEnabled) {
                        socket.setConnected(true);
                        sendKeepAlive(socket);
                    }
                }
                ServerInfo so = new ServerInfo();
                so.address = socket.serverName;
                so.port = 2;
                notifyNetworkStatus2(so);
            }
            else {
                if (socket.pendingFrames != null) {
                    socket.pendingFrames.clear();
                }
                socket.setConnected(false);
                ServerInfo so = new ServerInfo();
                so.address = socket.serverName;
                so.port = 1;
                notifyNetworkStatus2(so);
            }
        }

        @Override
        public void enqueue(Packet packet) {
            receiveQueue.offer(packet);
        }
    }

    // The same jobs under the other names that callers use.

    public String[] getIps(String serverKey) {
        return this.getServers(serverKey);
    }

    public int connect(String name) {
        return this.connectServer(name);
    }

    public int addServer(String name) {
        return this.connectServer(name);
    }

    public void initServers() {
        this.connectAll2();
    }

    public boolean isConnected(String serverName) {
        return this.isSocketConnected(serverName);
    }

    public boolean isServerConnected(String serverName) {
        return this.isSocketConnected(serverName);
    }

    public boolean hasConnection(String name) {
        return this.hasSocket(name);
    }

    public QuoteItem getConnection(String name) {
        return this.findSocket(name);
    }

    public void disconnectAll() {
        this.disconnectAll2();
    }

    public boolean containsPushListener(PushListener listener) {
        return this.hasPushListener(listener);
    }

    public ArrayList<String> getSocketNames() {
        return this.getTmpServerIps();
    }

    public void addNetworkListener(String name, DataCallback listener) {
        this.addListener(name, listener);
    }

    public void setIpTable(Hashtable<String, ArrayList<String>> table) {
        this.setServerIpTable(table);
    }

    public void setManualIpTable(Hashtable<String, ArrayList<String>> table) {
        this.updateIpTable(table);
    }

    public Hashtable<String, ArrayList<String>> parseServerInfo(String tabledata) {
        return this.parseIpTable(tabledata);
    }

    public String serializeServerInfo() {
        return this.serializeConfig();
    }

    public void setProxy(String proxies) {
        this.addProxies(proxies);
    }

    public void setAppState(boolean isWifiConnected, boolean isAlreadyWifi, boolean isAlreadyConnect) {
        this.handleConnectState(isWifiConnected, isAlreadyWifi, isAlreadyConnect);
    }

    public int setServiceOption(String name, String type, Boolean isNDMA) {
        return this.connectSocket(name, type, isNDMA);
    }

    public boolean supportsIpb() {
        return this.hasIpServers();
    }

    public boolean isManualIpConfigured() {
        return this.isAlwaysConnectTestIp();
    }

    public Bundle getState() {
        return this.saveState();
    }

    public QuoteItem getServer(String name) {
        return this.findSocket(name);
    }

    public boolean isServerReady(String serverName) {
        return this.isSocketConnected(serverName);
    }

    public void reconnect(String serverName) {
        this.reconnect2(serverName);
    }

    public void release() {
        this.disconnectAll2();
    }

    public String formatAddress(String ip) {
        return this.extractIpSegment(ip);
    }

    public void setServerInfo(String name, String version, String date) {
        this.serverName = name;
        this.serverVersion = version;
        this.serverDate = date;
    }

    public void setQuoteOption(String option) {
        this.quoteOption = option;
    }

    public void setPushOption(String option) {
        this.pushOption = option;
    }
}
