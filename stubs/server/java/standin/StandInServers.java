package standin;

import com.github.luben.zstd.Zstd;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

/**
 * STAND-IN SERVERS for the broker's servers, which can't be had: they serve on this machine
 * (127.0.0.1) from the data file stubs/server/data/market.txt, for runs and tests of the app.
 * <ul>
 * <li>ServerList: the HTTP service that ServerListManager asks for the server list; its ServerIP line
 * holds the socket servers' addresses as NetworkManager.parseIpTable reads them ("S@host:port,&lt;SEPARATED&gt;...").</li>
 * <li>SocketServer: the quote query server ("S"), push server ("P") and trading server ("p"),
 * speaking the framing of app.net.BuySellAbilityFragment: a 16-byte header of four big-endian ints
 * (body length, sequence, group, command), then the body.</li>
 * <li>SmartServer: the smart stock-picking server ("ws"), speaking the framing of app.net.PacketCodec.</li>
 * <li>BraumServer: the users' fund lists ("braum"), speaking the framing of app.request.ApiClient with JSON bodies.</li>
 * <li>RdxServer: the quote-push service ("RDXQueryPush"), in its own file.</li>
 * </ul>
 * The quote servers answer JSON, the trading server "KEY=value" lines. Answers are computed from the request and the data; an order taken by the trading server changes
 * the positions, orders and quotes that later queries return, and is pushed to the quote's
 * subscribers. Run all of them with (msgpack-core and zstd-jni on the class path)
 * {@code java -cp MSGPACK_JAR:ZSTD_JAR stubs/server/java/standin/StandInServers.java [data file]};
 * tests call {@link #start(int)} or the servers' own start(port).
 */
public class StandInServers {
    public static final int SERVER_LIST_PORT = 18080;
    public static final int QUERY_PORT = 19001;
    public static final int PUSH_PORT = 19002;
    public static final int TRADE_PORT = 19003;
    public static final int SMART_PORT = 19004;
    public static final String DEFAULT_DATA = "stubs/server/data/market.txt";

    static final int CMD_ECHO = 1998;
    static final int CMD_ECHO_REPLY = 1999;
    static final int CMD_QUERY = 100000;
    static final int CMD_PUSH_SET = 0x65;
    static final int CMD_PUSH_CLEAR = 0x67;
    static final int CMD_PUSH = 0x6b;
    static final char FIELD_SEPARATOR = 3;

    public final Market market;
    public SocketServer query;
    public SocketServer push;
    public SocketServer trade;
    public SmartServer smart;
    public BraumServer braum;
    public RdxServer rdx;
    public ServerList serverList;

    public StandInServers(Market market) {
        this.market = market;
    }

    public static void main(String[] args) throws Exception {
        StandInServers servers = new StandInServers(Market.load(Paths.get(args.length > 0 ? args[0] : DEFAULT_DATA)));
        servers.start(QUERY_PORT, PUSH_PORT, TRADE_PORT, SERVER_LIST_PORT);
        System.out.println("stand-in servers on 127.0.0.1: server list http://127.0.0.1:" + servers.serverList.port()
                + "/ , S " + servers.query.port() + ", P " + servers.push.port() + ", p " + servers.trade.port()
                + ", ws " + servers.smart.port() + ", braum " + servers.braum.port() + ", RDXQueryPush " + servers.rdx.port());
    }

    /** Starts all servers on free ports (port 0) or from basePort on: S, P, p, ws, then the server list. */
    public StandInServers start(int basePort) throws IOException {
        return basePort == 0 ? start(0, 0, 0, 0) : start(basePort, basePort + 1, basePort + 2, basePort + 4);
    }

    /** The smart server takes the port after the trading server's (or a free one). */
    public StandInServers start(int queryPort, int pushPort, int tradePort, int listPort) throws IOException {
        smart = new SmartServer(market);
        smart.start(tradePort == 0 ? 0 : tradePort + 1);
        query = new SocketServer(market, "S");
        query.start(queryPort);
        push = new SocketServer(market, "P");
        push.start(pushPort);
        trade = new SocketServer(market, "p");
        trade.start(tradePort);
        braum = new BraumServer(market);
        braum.start(tradePort == 0 ? 0 : tradePort + 3);
        rdx = new RdxServer(market);
        rdx.start(tradePort == 0 ? 0 : tradePort + 4);
        serverList = new ServerList(this);
        serverList.start(listPort);
        return this;
    }

    public void stop() {
        for (SocketServer s : new SocketServer[]{query, push, trade}) {
            if (s != null) {
                s.stop();
            }
        }
        if (smart != null) {
            smart.stop();
        }
        if (braum != null) {
            braum.stop();
        }
        if (rdx != null) {
            rdx.stop();
        }
        if (serverList != null) {
            serverList.stop();
        }
    }

    /**
     * The IP table the app reads: each socket server's names and address (E and e are the overseas
     * futures names, RDXQueryPush the quote-push service). The quote server is named under a second address (localhost):
     * a reconnect after a drop (ServerListManager.syncServerIps) leaves out the address that failed and takes the next.
     * braum is this dev server: its list also names the dev host (10.99.0.65:8531), which the app's dev switch looks
     * for to open braum as plain TCP (NetworkManager.createSocket); the app connects the first address, this machine's,
     * and dials the dev host where its configuration's DEV_HOST points (this machine).
     */
    public String ipTable() {
        return "S@127.0.0.1:" + query.port() + ",localhost:" + query.port() + ",<SEPARATED>E@127.0.0.1:" + query.port() + ",<SEPARATED>P@127.0.0.1:"
                + push.port() + ",<SEPARATED>e@127.0.0.1:" + push.port() + ",<SEPARATED>p@127.0.0.1:" + trade.port()
                + ",<SEPARATED>ws@127.0.0.1:" + smart.port() + ",<SEPARATED>braum@127.0.0.1:" + braum.port()
                + ",10.99.0.65:8531,<SEPARATED>RDXQueryPush@127.0.0.1:" + rdx.port() + ",<SEPARATED>";
    }

    /** The records of the data file, by table, and what orders change in them. */
    public static class Market {
        /** The days a password stays valid after its change (a user's pwdchanged date). */
        static final int PASSWORD_DAYS = 180;
        final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        final List<SocketServer.Connection> subscribers = new CopyOnWriteArrayList<>();
        /** The user the app's session last logged in on the trading server (the braum server's user of a connection). */
        volatile String sessionUser;
        private int orderNo;

        public static Market load(Path file) throws IOException {
            Market m = new Market();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|");
                Map<String, String> record = new LinkedHashMap<>();
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq > 0) {
                        record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                    }
                }
                m.table(parts[0]).add(record);
            }
            m.orderNo = m.table("order").size();
            return m;
        }

        public synchronized List<Map<String, String>> table(String name) {
            return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
        }

        public synchronized List<Map<String, String>> find(String table, String key, String value) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : table(table)) {
                if (value == null || value.equals(r.get(key))) {
                    out.add(new LinkedHashMap<>(r));
                }
            }
            return out;
        }

        /** A copy of the user record of an id, or null. */
        public synchronized Map<String, String> user(String id) {
            List<Map<String, String>> users = find("user", "id", id);
            return id == null || users.isEmpty() ? null : users.get(0);
        }

        /** Sets a user's password when the old one is right; later logins check the new one. */
        public synchronized boolean changePassword(String id, String oldPassword, String newPassword) {
            for (Map<String, String> u : table("user")) {
                if (u.get("id").equals(id) && u.get("password").equals(oldPassword)) {
                    u.put("password", newPassword);
                    u.put("pwdchanged", java.time.LocalDate.now().toString());
                    return true;
                }
            }
            return false;
        }

        public synchronized Map<String, String> stock(String code) {
            for (Map<String, String> r : table("stock")) {
                if (r.get("code").equals(code)) {
                    return r;
                }
            }
            return null;
        }

        /**
         * Takes an order: a buy at or above the ask (a sell at or below the bid) deals at once at
         * that price, moving the quote, the position and the cash; any other order stays queued.
         */
        public synchronized Map<String, String> order(String account, String code, String side, double price, int qty) {
            Map<String, String> stock = stock(code);
            if (stock == null) {
                throw new IllegalArgumentException("no such stock " + code);
            }
            if (find("account", "id", account).isEmpty()) {
                throw new IllegalArgumentException("no such account " + account);
            }
            boolean buy = side.startsWith("B");
            double ask = num(stock.get("sell"));
            double bid = num(stock.get("buy"));
            boolean deal = buy ? price >= ask : price <= bid;
            double dealPrice = buy ? ask : bid;
            Map<String, String> order = new LinkedHashMap<>();
            order.put("no", String.format(Locale.US, "A%04d", ++orderNo));
            order.put("account", account);
            order.put("code", code);
            order.put("side", buy ? "B" : "S");
            order.put("price", fmt(price));
            order.put("qty", Integer.toString(qty));
            order.put("status", deal ? "filled" : "queued");
            order.put("time", new SimpleDateFormat("HHmmss", Locale.US).format(new Date()));
            if (deal) {
                order.put("dealPrice", fmt(dealPrice));
                stock.put("deal", fmt(dealPrice));
                stock.put("volume", Long.toString((long) num(stock.get("volume")) + Math.max(1, qty / 1000)));
                stock.put("high", fmt(Math.max(num(stock.get("high")), dealPrice)));
                stock.put("low", fmt(Math.min(num(stock.get("low")), dealPrice)));
                Map<String, String> tick = new LinkedHashMap<>();
                tick.put("code", code);
                tick.put("time", order.get("time"));
                tick.put("deal", fmt(dealPrice));
                tick.put("volume", Integer.toString(Math.max(1, qty / 1000)));
                table("tick").add(tick);
                settle(account, code, buy ? qty : -qty, dealPrice);
            }
            table("order").add(order);
            if (deal) {
                for (SocketServer.Connection c : subscribers) {
                    c.pushQuote(code);
                }
            }
            return new LinkedHashMap<>(order);
        }

        private void settle(String account, String code, int qty, double price) {
            Map<String, String> position = null;
            for (Map<String, String> p : table("position")) {
                if (account.equals(p.get("account")) && code.equals(p.get("code"))) {
                    position = p;
                }
            }
            if (position == null) {
                position = new LinkedHashMap<>();
                position.put("account", account);
                position.put("code", code);
                position.put("qty", "0");
                position.put("cost", "0");
                table("position").add(position);
            }
            int held = Integer.parseInt(position.get("qty"));
            int now = held + qty;
            if (qty > 0 && now > 0) {
                position.put("cost", fmt((num(position.get("cost")) * held + price * qty) / now));
            }
            position.put("qty", Integer.toString(now));
            for (Map<String, String> a : table("account")) {
                if (account.equals(a.get("id"))) {
                    a.put("cash", fmt(num(a.get("cash")) - qty * price));
                }
            }
        }
    }

    /** A request: its function, its key=value parameters and the stock codes it names. */
    static class Request {
        final String function;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<String> codes = new ArrayList<>();

        Request(String text) {
            // a trading telegram of lines (FUN=...\nKEY=value) keeps ";" inside its values (lists of ids)
            boolean lines = text.startsWith("FUN=") && text.indexOf('\n') > 0;
            for (String token : text.split(lines ? "\\r?\\n" : "[;&?\\r\\n]")) {
                int eq = token.indexOf('=');
                if (eq > 0) {
                    params.put(token.substring(0, eq).trim().toUpperCase(Locale.US), token.substring(eq + 1).trim());
                }
            }
            Matcher lead = Pattern.compile("^[A-Za-z]+").matcher(text.trim());
            String f = params.containsKey("FUNC") ? params.get("FUNC") : params.containsKey("FUN") ? params.get("FUN")
                    : params.containsKey("QS") ? params.get("QS") : lead.find() ? lead.group() : "";
            function = f.toUpperCase(Locale.US);
            for (String key : new String[]{"S", "ID", "STK", "CODE", "R"}) {
                if (params.containsKey(key)) {
                    for (String c : params.get(key).split("[,\\s]+")) {
                        if (!c.isEmpty()) {
                            codes.add(c);
                        }
                    }
                }
            }
            if (codes.isEmpty()) {
                Matcher m = Pattern.compile("(?<![0-9.])([0-9]{4,6})(?![0-9.])").matcher(text);
                while (m.find()) {
                    codes.add(m.group(1));
                }
            }
        }

        /** The first of the keys that has a value (an empty value counts as none). */
        String param(String... keys) {
            for (String k : keys) {
                if (params.containsKey(k) && !params.get(k).isEmpty()) {
                    return params.get(k);
                }
            }
            return null;
        }
    }

    /** One of the socket servers: "S" (quote queries), "P" (pushes) or "p" (trading). */
    public static class SocketServer extends LoopbackServer {
        final Market market;
        final String name;

        public SocketServer(Market market, String name) {
            super("standin-" + name);
            this.market = market;
            this.name = name;
        }

        @Override
        protected void serve(Socket socket) {
            try {
                new Connection(socket).run();
            } catch (IOException e) {
                sockets.remove(socket);
            }
        }

        /** The answer's bytes: the charts' gzipped JSON (ChartService), a file (FileService), else answer's text. */
        byte[] answerBytes(String group, String function, String text) {
            if (function.equals("GETNCEX") || function.equals("AATREND") || function.equals("GETCHART2")) {
                return ChartService.answer(market, function, text);
            }
            if (function.equals("GETFILE")) {
                return FileService.answer(market, text);
            }
            return answer(group, text).getBytes(StandardCharsets.UTF_8);
        }

        /** Answers one request body: the function group, the request text and the session token. */
        String answer(String group, String text) {
            Request r = new Request(text);
            String f = r.function;
            String code = r.codes.isEmpty() ? null : r.codes.get(0);
            if (code != null && market.stock(code) == null) {
                // a request that joins its parts with no separator ("SpNewExInter" + "2330" + "1"):
                // the longest stock code of the data that the text holds
                for (Map<String, String> s : market.find("stock", "code", null)) {
                    if (text.contains(s.get("code")) && (market.stock(code) == null || s.get("code").length() > code.length())) {
                        code = s.get("code");
                    }
                }
            }
            if (name.equals("p")) {
                return trade(r, f);
            }
            if (f.equals("SYSLOGIN")) {
                // the app's login to its own servers (LoginFlow): accepted, with this login's GUID and
                // the server's custom list (GSTKS, lists separated by "@"): those the user stored last
                // (SETGSTKS) with their serial (SYSGSN), else one, of the data's stocks
                StringBuilder list = new StringBuilder();
                for (Map<String, String> s : market.table("stock")) {
                    list.append(list.length() > 0 ? "," : "").append(s.get("code"));
                }
                List<Map<String, String>> kept = market.find("customlist", "user", userIn(text));
                return "{\"root\":{\"rc\":\"000\",\"CODE\":\"0\",\"GUID\":\"" + Long.toHexString(System.nanoTime())
                        + "\",\"SYSGSN\":\"" + (kept.isEmpty() ? "1" : kept.get(0).get("gsn"))
                        + "\",\"GSTKS\":\"" + (kept.isEmpty() ? list : kept.get(0).get("lists")) + "\"}}";
            }
            if (f.equals("SETGSTKS")) {
                // the user's custom lists stored, kept for its next login: the synchronisation names them
                // (GSN, STKS); the list editor and the login's upload join the serial and the lists to ORG's
                // value with no separator ("...Android<serial>1:2330,2454@2:@"), a list's id being one digit
                // or a capital letter and digits
                Matcher joined = Pattern.compile("(\\d*)((?:\\d|[A-Z]\\d*):.*)").matcher(String.valueOf(r.param("ORG")));
                boolean named = r.param("STKS") != null;
                if (!named && !joined.find()) {
                    throw new IllegalArgumentException("no lists in " + text);
                }
                Map<String, String> lists = new LinkedHashMap<>();
                lists.put("user", userIn(text));
                lists.put("gsn", named ? r.param("GSN") : joined.group(1));
                lists.put("lists", named ? r.param("STKS") : joined.group(2));
                synchronized (market) {
                    market.table("customlist").removeIf(l -> l.get("user").equals(lists.get("user")));
                    market.table("customlist").add(lists);
                }
                return items(new ArrayList<>());
            }
            if (f.contains("TICK")) {
                return items(market.find("tick", "code", code));
            }
            if (f.contains("NEWS")) {
                // a news request that names no stock of the data asks for the market's news
                return items(market.find("news", "code", market.stock(String.valueOf(code)) == null ? null : code));
            }
            if (f.equals("SPNEWCORP")) {
                // the institutional investors by day (SpNewCorp + code + tab): tab 1 their net buying (the corp
                // records of the stock; of an index, summed over the stocks by day); tab 2 their holdings: none here
                Map<String, Map<String, String>> days = new LinkedHashMap<>();
                boolean index = market.stock(code) != null && "05".equals(market.stock(code).get("marketType"));
                for (Map<String, String> c : market.find("corp", "code", index ? null : code)) {
                    Map<String, String> day = days.computeIfAbsent(c.get("a"), d -> new LinkedHashMap<>(Collections.singletonMap("date", d)));
                    day.put("foreign", fmt(num(day.get("foreign")) + num(c.get("b"))));
                    day.put("trust", fmt(num(day.get("trust")) + num(c.get("c"))));
                    day.put("dealer", fmt(num(day.get("dealer")) + num(c.get("d"))));
                }
                return items(text.substring(text.indexOf(code) + code.length()).startsWith("1") ? new ArrayList<>(days.values()) : new ArrayList<>());
            }
            if (f.equals("SPNEWWDEALER") || f.equals("SPNEWDEALER")) {
                // the brokers that traded a stock on its last day (dealer records): a broker, b bought, c sold,
                // d the net, t 1 a net buyer, 2 a net seller; root date the day
                List<Map<String, String>> rows = new ArrayList<>();
                String date = "-";
                for (Map<String, String> d : market.find("dealer", "code", code)) {
                    double net = num(d.get("b")) - num(d.get("c"));
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("a", d.get("a"));
                    row.put("b", d.get("b"));
                    row.put("c", d.get("c"));
                    row.put("d", fmt(net));
                    row.put("t", net >= 0 ? "1" : "2");
                    rows.add(row);
                    date = d.get("date");
                }
                return items(rows).replaceFirst("\\{\"root\":\\{", "{\"root\":{\"date\":" + quote(date) + ",");
            }
            if (f.contains("WCORP")) {
                // the institutional investors' net buying of a stock, a row a day (SpNewWCorp + code)
                return items(market.find("corp", "code", String.valueOf(code))); // none for a request naming no stock
            }
            if (f.contains("DIVIDEND") || f.contains("EXINTER")) {
                return items(market.find("dividend", "code", code));
            }
            if (f.equals("GETMAILDC")) {
                // a personal message's page: the message whose serial number the request names
                for (Map<String, String> m : market.find("message", "sn", null)) {
                    if (text.contains(m.get("sn"))) {
                        return m.get("body");
                    }
                }
                throw new IllegalArgumentException("no such message in " + text);
            }
            if (f.equals("AFDATA")) {
                return fundData(code, r.param("TYPE"));
            }
            if (f.equals("AFLIST") || f.equals("AFQUERY")) {
                return fundQuery(f, r);
            }
            if (f.contains("FUND")) {
                return items(market.find("fund", "id", r.param("ID", "FUND")));
            }
            if (f.equals("GETOPTEX")) {
                // FUN=GETOPTEX;S=<option product>: the quote of the product's underlying (option records)
                List<Map<String, String>> product = market.find("option", "code", r.param("S"));
                if (product.isEmpty() || market.stock(product.get(0).get("underlying")) == null) {
                    throw new IllegalArgumentException("no option product in " + text);
                }
                return items(market.find("stock", "code", product.get(0).get("underlying")));
            }
            if (f.equals("GETRANGE")) {
                // FUN=GETRANGE;<product>;<fields>;<start>;<count>: the stocks whose code starts with the
                // product, or those of the server-kept group (range record) of that code
                String[] parts = text.split(";");
                String product = parts.length > 1 ? parts[1].trim() : "";
                List<Map<String, String>> range = new ArrayList<>();
                List<Map<String, String>> kept = market.find("range", "code", product);
                if (!kept.isEmpty()) {
                    for (String c : kept.get(0).get("codes").split(",")) {
                        range.addAll(market.find("stock", "code", c));
                    }
                    return items(range);
                }
                for (Map<String, String> s : market.find("stock", "code", null)) {
                    if (!product.isEmpty() && s.get("code").startsWith(product)) {
                        range.add(s);
                    }
                }
                return items(range);
            }
            if (f.equals("ADJSHORTBULL") || f.equals("ADJSHORTBEAR")) {
                return signal(f.equals("ADJSHORTBULL"));
            }
            if (f.equals("GETPHOT") && "0".equals(r.param("TYPE"))) {
                return upDownRanking();
            }
            if (f.equals("GETTD")) {
                return TrendFinanceService.answer(market, r);
            }
            if (f.equals("GETPHOT") && "1".equals(r.param("TYPE"))) {
                return fiveMinuteRanking();
            }
            if (text.startsWith("ABjrankn") || text.startsWith("ADJ")) {
                return ranking(text.split(";")[0], r.param("TYPE"));
            }
            List<Map<String, String>> stocks = new ArrayList<>();
            for (String c : r.codes) {
                Map<String, String> s = market.stock(c);
                if (s != null) {
                    synchronized (market) {
                        stocks.add(new LinkedHashMap<>(s));
                    }
                }
            }
            if (stocks.isEmpty()) {
                throw new IllegalArgumentException("no data for " + text);
            }
            return items(stocks);
        }

        /** The id of the data's user that a request holds (the app joins it to other values with no separator). */
        private String userIn(String text) {
            for (Map<String, String> u : market.find("user", "id", null)) {
                if (text.contains(u.get("id"))) {
                    return u.get("id");
                }
            }
            return "";
        }

        /** A stock of the listed markets (01, 02), not an odd-lot or foreign book (no "." in its code). */
        private boolean listed(Map<String, String> s) {
            return ("01".equals(s.get("marketType")) || "02".equals(s.get("marketType"))) && !s.get("code").contains(".");
        }

        /**
         * A stock winner signal's list: ADJShortBull the stocks of the listed markets (01, 02) that trade
         * above both yesterday's close and today's open, ADJShortBear those below both; n (name), c
         * (code), chgp (change percent), by change percent (the strongest first), with des and date.
         */
        private String signal(boolean bull) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> s : market.find("stock", "code", null)) {
                double deal = num(s.get("deal")), yClose = num(s.get("yClose")), open = num(s.get("open"));
                if (listed(s)
                        && (bull ? deal > yClose && deal > open : deal < yClose && deal < open)) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("n", s.get("name"));
                    row.put("c", s.get("code"));
                    row.put("chgp", fmt((deal - yClose) / yClose * 100));
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> (bull ? 1 : -1) * Double.compare(num(b.get("chgp")), num(a.get("chgp"))));
            return items(rows).replaceFirst("\\{\"root\":\\{", "{\"root\":{\"des\":\"" + (bull ? "short bull" : "short bear")
                    + "\",\"date\":\"" + new java.text.SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new java.util.Date()) + "\",");
        }

        /**
         * The market's up/down ranking (GETPHOT, TYPE=0; RankingFrame): leftList the stocks of the listed
         * markets (01, 02) by change percent, highest first, rightList the same, lowest first (name, code,
         * change, range: the change percent), count their rows.
         */
        private String upDownRanking() {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> s : market.find("stock", "code", null)) {
                if (listed(s)) {
                    rows.add(rankingRow(s, num(s.get("deal")), num(s.get("yClose"))));
                }
            }
            return rankingLists(rows);
        }

        /** A ranking's row of a stock: name, code, change (last against before) and range (that change in percent). */
        private Map<String, String> rankingRow(Map<String, String> s, double last, double before) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("name", s.get("name"));
            row.put("code", s.get("code"));
            row.put("change", fmt(last - before));
            row.put("range", fmt((last - before) / before * 100));
            return row;
        }

        /** Both lists of a GETPHOT answer: the rows by range, highest first and lowest first. */
        private String rankingLists(List<Map<String, String>> rows) {
            rows.sort((a, b) -> Double.compare(num(b.get("range")), num(a.get("range"))));
            String left = items(rows);
            Collections.reverse(rows);
            String right = items(rows);
            return "{\"root\":{\"rc\":\"000\",\"count\":" + rows.size() + ",\"leftList\":" + left.substring(left.indexOf('['), left.lastIndexOf(']') + 1)
                    + ",\"rightList\":" + right.substring(right.indexOf('['), right.lastIndexOf(']') + 1) + "}}";
        }

        /**
         * The market's five-minute ranking (GETPHOT, TYPE=1; RankingFrame's UpDownFiveMinute): the listed
         * stocks that have ticks, by their change over the market's last five minutes (up to its latest
         * tick): the last price against the price at five minutes before (its last tick by then, or
         * yesterday's close before its first), in the lists and fields of TYPE=0.
         */
        private String fiveMinuteRanking() {
            List<Map<String, String>> ticks = market.find("tick", "code", null);
            ticks.sort((a, b) -> a.get("time").compareTo(b.get("time")));
            int end = 0;
            for (Map<String, String> t : ticks) {
                Map<String, String> s = market.stock(t.get("code"));
                if (s != null && listed(s)) {
                    end = Math.max(end, seconds(t.get("time")));
                }
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> s : market.find("stock", "code", null)) {
                double before = num(s.get("yClose")), last = 0;
                boolean traded = false;
                for (Map<String, String> t : ticks) {
                    if (t.get("code").equals(s.get("code"))) {
                        last = num(t.get("deal"));
                        before = seconds(t.get("time")) <= end - 300 ? last : before;
                        traded = true;
                    }
                }
                if (listed(s) && traded) {
                    rows.add(rankingRow(s, last, before));
                }
            }
            return rankingLists(rows);
        }

        /** The seconds of the day of a tick's time (HHmmss). */
        private int seconds(String time) {
            int t = Integer.parseInt(time);
            return t / 10000 * 3600 + t / 100 % 100 * 60 + t % 100;
        }

        /**
         * A fund's data (AFData, stk=fund id): type 1 its quote (n name, t date, d net value, m
         * currency, chg and chgp the change from the value before, out of its fundnav history);
         * type 2 that history, 3 the return since each dated value, 4 its basic facts, 5 its
         * holdings (fundhold), 6 its dividends (funddiv): rows of k (label) and v (value).
         */
        private String fundData(String id, String type) {
            List<Map<String, String>> funds = market.find("fund", "id", id);
            if (funds.isEmpty()) {
                throw new IllegalArgumentException("no such fund " + id);
            }
            Map<String, String> fund = funds.get(0);
            List<Map<String, String>> history = market.find("fundnav", "id", id);
            double nav = num(fund.get("nav"));
            List<Map<String, String>> rows = new ArrayList<>();
            switch (type == null ? "1" : type) {
                case "1": {
                    StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"n\":").append(quote(fund.get("name")))
                            .append(",\"t\":").append(quote(fund.get("date").replace('/', '-')))
                            .append(",\"d\":").append(quote(fund.get("nav"))).append(",\"m\":").append(quote(fund.get("currency")));
                    if (!history.isEmpty()) {
                        double before = num(history.get(history.size() - 1).get("nav"));
                        sb.append(",\"chg\":").append(quote(fmt(nav - before)))
                                .append(",\"chgp\":").append(quote(fmt((nav - before) / before * 100)));
                    }
                    return sb.append("}}").toString();
                }
                case "2":
                    for (Map<String, String> h : history) {
                        rows.add(row(h.get("date"), h.get("nav")));
                    }
                    rows.add(row(fund.get("date"), fund.get("nav")));
                    break;
                case "3":
                    for (Map<String, String> h : history) {
                        rows.add(row(h.get("date"), fmt((nav / num(h.get("nav")) - 1) * 100) + "%"));
                    }
                    break;
                case "4":
                    for (String key : new String[]{"name", "company", "kind", "currency", "since"}) {
                        if (fund.containsKey(key)) {
                            rows.add(row(key, fund.get(key)));
                        }
                    }
                    break;
                case "5":
                    for (Map<String, String> h : market.find("fundhold", "id", id)) {
                        rows.add(row(h.get("name"), h.get("weight") + "%"));
                    }
                    break;
                case "6":
                    for (Map<String, String> d : market.find("funddiv", "id", id)) {
                        rows.add(row(d.get("date"), d.get("amount")));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("no such fund data type " + type);
            }
            return items(rows);
        }

        /**
         * The fund search: AFQuery type 1 the funds' companies, type 2 their investment areas (idx, id, n);
         * AFList the funds (stk id, n name, c1 net value, c2 its currency, c3 its date) whose name holds skey, of company cid
         * and area, or those of the stk list; tcnts their count.
         */
        private String fundQuery(String f, Request r) {
            List<Map<String, String>> rows = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            String skey = r.param("SKEY"), cid = r.param("CID"), area = r.param("AREA"), ids = r.param("STK", "STKS");
            for (Map<String, String> fund : market.find("fund", "id", null)) {
                Map<String, String> row = new LinkedHashMap<>();
                if (f.equals("AFQUERY")) {
                    String value = fund.get("1".equals(r.param("TYPE")) ? "company" : "area");
                    if (value != null && seen.add(value)) {
                        row.put("idx", String.valueOf(seen.size()));
                        row.put("id", value);
                        row.put("n", value);
                        rows.add(row);
                    }
                } else if ((skey == null || fund.get("name").toLowerCase(Locale.US).contains(skey.toLowerCase(Locale.US)))
                        && (cid == null || cid.equals(fund.get("company"))) && (area == null || area.equals(fund.get("area")))
                        && (ids == null || Arrays.asList(ids.split(",")).contains(fund.get("id")))) {
                    row.put("stk", fund.get("id"));
                    row.put("n", fund.get("name"));
                    row.put("c1", fund.get("nav"));
                    row.put("c2", fund.get("currency"));
                    row.put("c3", fund.get("date"));
                    rows.add(row);
                }
            }
            return items(rows).replaceFirst("\\{\"root\":\\{", "{\"root\":{\"tcnts\":\"" + rows.size() + "\",");
        }

        /**
         * The smart picking's rankings (ABjrankn<n> with its type; the stock winner's ADJ<name>, type 0): the
         * data's rank record of that name and type names the quote field (chgp change percent, v volume, m
         * trade value) its listed stocks are ranked by, largest first (order=asc smallest first); a row gives
         * stk/c the code, n, d the deal, chg the change, chgp, v, cv the open and m (deal times volume).
         */
        private String ranking(String name, String type) {
            Map<String, String> rank = null;
            for (Map<String, String> k : market.find("rank", "name", name)) {
                if (k.get("type").equals(type == null ? "0" : type)) {
                    rank = k;
                }
            }
            if (rank == null) {
                throw new IllegalArgumentException("no ranking " + name + " type " + type);
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> s : market.find("stock", "code", null)) {
                if (listed(s)) {
                    double deal = num(s.get("deal")), close = num(s.get("yClose"));
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put(name.startsWith("ADJ") ? "c" : "stk", s.get("code"));
                    row.put("n", s.get("name"));
                    row.put("d", s.get("deal"));
                    row.put("chg", fmt(deal - close));
                    row.put("chgp", fmt((deal - close) / close * 100));
                    row.put("v", s.get("volume"));
                    row.put("cv", s.get("open"));
                    row.put("m", fmt(deal * num(s.get("volume"))));
                    rows.add(row);
                }
            }
            String by = rank.get("by");
            int order = "asc".equals(rank.get("order")) ? -1 : 1;
            rows.sort((a, b) -> Double.compare(num(b.get(by)), num(a.get(by))) * order);
            String time = new SimpleDateFormat(name.startsWith("ADJ") ? "yyyy/MM/dd" : "HH:mm", Locale.US).format(new Date());
            return items(rows).replaceFirst("\\{\"root\":\\{", "{\"root\":{\"des\":" + quote(rank.get("des"))
                    + ",\"" + (name.startsWith("ADJ") ? "date" : "t") + "\":" + quote(time) + ",");
        }

        /**
         * The contract of an overseas futures product and month (yyyyMM): the stock whose code is the product, the
         * month's letter (F January ... Z December) and the year's last two digits before its market (ESZ26.CME).
         */
        private String contract(String product, String month) {
            for (Map<String, String> s : market.find("stock", "code", null)) {
                String c = s.get("code");
                int dot = c.indexOf('.');
                if (c.startsWith(product) && dot == product.length() + 3 && month.length() == 6
                        && "FGHJKMNQUVXZ".indexOf(c.charAt(dot - 3)) + 1 == Integer.parseInt(month.substring(4))
                        && c.substring(dot - 2, dot).equals(month.substring(2, 4))) {
                    return c;
                }
            }
            return product;
        }

        private static Map<String, String> row(String k, String v) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("k", k);
            row.put("v", v);
            return row;
        }

        /**
         * A trading answer, in the "KEY=value" lines the app's telegram parser reads: RC=gateway
         * code,server code, then MSG or ERR; a login (LOGIN, LOGIN_SIGNED, LOGIN_MULTI and LOGIN_BID
         * with ";"-separated ids, passwords and branches; W1234 certificate login, W1111 certificate
         * request; ADD_ACCOUNT) gives USER and ACC lines, the account menu and the data's tpparam records, the trading
         * parameters (see loginAnswer);
         * CHANGE_PWD sets the password later logins check; W3007 gives an order page's cost data (the credit terms of the
         * request's market), CREDIT_QUERY the same for the market of the request's stock, W9600 the account's bank balance (account_title, account_html), SIGN_STATE its loan agreements' state, SMART_TOKEN and ACCOUNT_QUERY its user's smart-service user, a web query (QRYWEB_C) its page's address (DATA); an order (ORDER, W1011 of futures and options, W1701 of overseas futures: the contract of its product and month, W1101 of odd lots) gives RESULT (not W1101) (a buy above the account's cash is refused); any other function
         * of an account gives CASH and TABLE_ORDERS / TABLE_POSITIONS rows ("cell,cell;cell,cell").
         * A locked user's login is refused; a password older than PASSWORD_DAYS adds CHANGE_PWD_ALERT. OTP_QUERY
         * sends a code (OTP_GUID) to the phone or e-mail on file; W7008 checks the password and birth date.
         */
        private String trade(Request r, String f) {
            Map<String, String> account = null;
            String user = r.param("USER", "ID", "LOGIN_ID", "UID");
            String accountNo = r.param("ACCOUNT", "ACC", "ACCT", "ACCOUNT_ID");
            if (f.startsWith("LOGIN") || f.equals("W1234") || f.equals("W1111")) {
                String[] ids = list(user);
                Map<String, String> first = market.user(ids.length == 0 ? null : ids[0]);
                if (first != null && "Y".equals(first.get("locked"))) {
                    return "RC=0,9\nERR=the password is locked after repeated wrong entries; have it reset at your branch";
                }
                String[] passwords = list(r.param("PWD", "PW"));
                String[] bids = list(r.param("BID"));
                List<Map<String, String>> users = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    Map<String, String> u = login(ids[i], i < passwords.length ? passwords[i] : null,
                            bids.length == 0 ? null : bids[Math.min(i, bids.length - 1)]);
                    if (u == null && i == 0) {
                        break;
                    }
                    if (u != null && !users.contains(u)) {
                        users.add(u);
                    }
                }
                if (users.isEmpty()) {
                    return "RC=0,1\nERR=wrong user id or password";
                }
                market.sessionUser = users.get(0).get("id");
                String changed = users.get(0).get("pwdchanged");
                boolean expired = changed != null && java.time.LocalDate.parse(changed.replace('/', '-'))
                        .plusDays(Market.PASSWORD_DAYS).isBefore(java.time.LocalDate.now());
                return loginAnswer(f.equals("W1111") ? "certificate issued" : f.equals("W1234") ? "certificate login ok"
                        : "login ok", users) + (expired ? "\nCHANGE_PWD_ALERT=your password was last changed on " + changed
                        + " and has expired; please change it" : "");
            }
            if (f.equals("OTP_QUERY")) {
                // a one-time code sent to the user's phone or e-mail on file (otp records: the message sent)
                Map<String, String> u = market.user(user);
                String to = r.param("PHONE") != null ? r.param("PHONE") : r.param("EMAIL");
                if (u == null || to == null || !(to.equals(u.get("phone")) || to.equals(u.get("email")))) {
                    return "RC=0,8\nERR=not the phone or e-mail on file";
                }
                Map<String, String> otp = new LinkedHashMap<>();
                otp.put("user", u.get("id"));
                otp.put("code", String.format("%06d", new java.util.Random().nextInt(1_000_000)));
                market.table("otp").add(otp);
                return "RC=0,0\nMSG=code sent to " + to + "\nOTP_GUID=" + otp.get("code");
            }
            if (f.equals("W7008")) {
                // the identity check before a certificate apply: the login password and the birth date on file
                Map<String, String> u = market.user(user);
                return u != null && u.get("password").equals(r.param("PWD")) && u.get("birthday") != null
                        && u.get("birthday").equals(r.param("DATE")) ? "RC=0,0\nMSG=identity checked\nW7008=Y"
                        : "RC=0,1\nERR=wrong password or birth date";
            }
            if (f.equals("CHANGE_PWD")) {
                if (r.param("NEW_PWD") == null) {
                    return "RC=0,4\nERR=a new password is needed";
                }
                return market.changePassword(user, r.param("OLD_PWD"), r.param("NEW_PWD")) ? "RC=0,0\nMSG=password changed"
                        : "RC=0,1\nERR=wrong user id or password";
            }
            if (f.equals("ADD_ACCOUNT")) {
                Map<String, String> u = login(user, r.param("PWD"), r.param("BROKER"));
                if (u != null && accountNo != null) {
                    for (Map<String, String> a : market.find("account", "user", u.get("id"))) {
                        // the account number after the branch: its last seven digits, zeros in front aside
                        String number = a.get("id").substring(Math.max(0, a.get("id").length() - 7));
                        if (number.replaceFirst("^0+", "").equals(accountNo.replaceFirst("^0+", ""))) {
                            return loginAnswer("account added", Collections.singletonList(u));
                        }
                    }
                }
                return "RC=0,1\nERR=no such account for this id and password";
            }
            for (Map<String, String> a : market.find("account", "id", null)) {
                if (account == null && (a.get("id").equals(accountNo) || (accountNo == null && a.get("user").equals(user)))) {
                    account = a;
                }
            }
            if (account == null) {
                return "RC=0,2\nERR=no such account";
            }
            String id = account.get("id");
            if (f.equals("SMART_TOKEN") || f.equals("ACCOUNT_QUERY")) {
                // the smart-service user of the account's user (the portal's token request, the old menu's user query):
                // the segment after "|>" that starts with 1, the user's id in URL-safe Base64
                return "RC=0,0\nMSG=smart service user|>1" + java.util.Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(account.get("user").getBytes(StandardCharsets.UTF_8));
            }
            if (f.startsWith("VOTE_")) {
                return vote(r, f, id);
            }
            if (f.equals("VOLUME_QUERY") && r.param("STOCK") != null) {
                // the volume of the stock the account holds (its position), which it can sell
                long held = 0;
                for (Map<String, String> p : market.find("position", "account", id)) {
                    held += p.get("code").equals(r.param("STOCK")) ? (long) num(p.get("qty")) : 0;
                }
                return "RC=0,0\nORDER_VOL=" + held;
            }
            if (f.equals("W3007") || f.equals("CREDIT_QUERY")) {
                // an order page's cost data (its estimate): the credit terms of the market the request names
                // (credit records): the financing and short-sale margin ratios (percent, 0 stopped) and the
                // market's notice; none for a market without terms; a credit query (picking 融資/融券) names
                // its stock, whose market's terms it answers
                String marketCode = r.param("MARKET") != null ? r.param("MARKET")
                        : market.stock(r.param("STOCK")) == null ? null : market.stock(r.param("STOCK")).get("marketCode");
                List<Map<String, String>> terms = marketCode == null ? new ArrayList<>() : market.find("credit", "marketCode", marketCode);
                if (terms.isEmpty()) {
                    return "RC=0,0\nSIMPLE=查無資券";
                }
                Map<String, String> t = terms.get(0);
                return "RC=0,0\nFINANCE=" + t.get("finance") + "\nBEARISH=" + t.get("bearish")
                        + "\nSTOP_FINANCE=" + (num(t.get("finance")) == 0 ? "Y" : "N") + "\nSTOP_BEARISH=" + (num(t.get("bearish")) == 0 ? "Y" : "N")
                        + "\nSIMPLE=融資成數" + t.get("finance") + "% 融券保證金成數" + t.get("bearish") + "%\nALERT=" + t.getOrDefault("alert", "");
            }
            if (f.equals("SIGN_STATE")) {
                // the account's unrestricted-purpose loan agreements (loansign records); none signed: 1
                List<Map<String, String>> signed = market.find("loansign", "account", id);
                return "RC=0,0\nSIGN_STATE=" + (signed.isEmpty() ? "1" : signed.get(0).get("state"));
            }
            List<Map<String, String>> web = market.find("webquery", "fun", f);
            if (!web.isEmpty()) {
                // a web query (webquery records): the address of its page for the account, which the app opens
                return "RC=0,0\nDATA=" + web.get(0).get("url") + "?USER=" + account.get("user") + "&ACCOUNT=" + id;
            }
            if (f.equals("W9600")) {
                // the bank balance of the account (its cash), as the order pages' balance dialog shows it
                return "RC=0,0\naccount_title=銀行餘額 " + id + "\naccount_html=<table><tr><td>帳號</td><td>" + id
                        + "</td></tr><tr><td>可用餘額</td><td>" + account.get("cash") + "</td></tr></table>";
            }
            if (f.equals("D0012") || f.equals("W9908") && "D0012".equals(r.param("FUNCTION"))) {
                // the account's user's cost method (costmode|user=...|state=): D asks it (STATE), U sets it (STATE)
                Map<String, String> mode = null;
                for (Map<String, String> m : market.table("costmode")) {
                    mode = m.get("user").equals(account.get("user")) ? m : mode;
                }
                if ("U".equals(r.param("ACTION"))) {
                    if (r.param("STATE") == null) {
                        return "RC=0,4\nERR=a state is needed";
                    }
                    if (mode == null) {
                        market.table("costmode").add(mode = new LinkedHashMap<>(Collections.singletonMap("user", account.get("user"))));
                    }
                    mode.put("state", r.param("STATE"));
                    return "RC=0,0\nMSG=cost method set";
                }
                return "RC=0,0\nSTATE=" + (mode == null ? "" : mode.get("state"));
            }
            if (f.equals("ORDER") || f.equals("W1011") || f.equals("W1701") || f.equals("W1101")) {
                String code = r.param("STOCK", "STK", "CODE", "STOCK_NO", "SYMBOL");
                String side = r.param("BS", "SIDE", "BUY_SELL");
                String price = r.param("PRICE");
                String qty = r.param("QTY", "VOLUME", "QUANTITY");
                if (code == null || side == null || price == null || qty == null) {
                    return "RC=0,3\nERR=an order needs STOCK, BS, PRICE and QTY";
                }
                if (f.equals("W1701") && r.param("MONTH") != null) {
                    code = contract(code, r.param("MONTH"));
                }
                double cash = num(account.get("cash"));
                if (side.toUpperCase(Locale.US).startsWith("B") && Double.parseDouble(price) * Integer.parseInt(qty) > cash) {
                    return "RC=0,5\nERR=insufficient balance: " + fmt(cash);
                }
                Map<String, String> o = market.order(id, code, side.toUpperCase(Locale.US), Double.parseDouble(price), Integer.parseInt(qty));
                for (Map<String, String> kept : market.table("order")) {
                    if (kept.get("no").equals(o.get("no")) && r.param("SIGNATURE") != null) {
                        // the certificate's serial and signature the order came with (an account with sign=Y)
                        kept.put("certSerial", r.param("CERTSERIAL"));
                        kept.put("signature", r.param("SIGNATURE"));
                    }
                }
                String taken = "RC=0,0\nMSG=order " + o.get("no") + " " + o.get("status");
                // an odd-lot order's answer (W1101) is its message: a RESULT there names a page to open
                return f.equals("W1101") ? taken : taken + "\nRESULT=" + o.get("no") + "," + o.get("status")
                        + "," + (o.containsKey("dealPrice") ? o.get("dealPrice") : "");
            }
            StringBuilder sb = new StringBuilder("RC=0,0\nCASH=").append(market.find("account", "id", id).get(0).get("cash"));
            sb.append("\nTABLE_POSITIONS=").append(rows(market.find("position", "account", id), "code", "qty", "cost"));
            sb.append("\nTABLE_ORDERS=").append(rows(market.find("order", "account", id), "no", "code", "side", "price", "qty", "status", "time"));
            // the same for a web page that sent the telegram (PWCENTER: JSON)
            sb.append("\nPWCENTER={\"cash\":\"").append(market.find("account", "id", id).get(0).get("cash"))
                    .append("\",\"positions\":").append(json(market.find("position", "account", id), "code", "qty", "cost"))
                    .append(",\"orders\":").append(json(market.find("order", "account", id), "no", "code", "side", "price", "qty", "status"))
                    .append('}');
            return sb.toString();
        }

        /**
         * The electronic vote of an account: VOTE_LOGIN opens a session (SESSION_ID; FIRST_DATA is 1
         * while the account has no voterdata record); with it, VOTE_LIST gives the shareholder
         * meetings of the companies whose shares the account holds (TABLE_MEETINGS: code, name,
         * date, deadline, status U not voted, V voted, E deadline passed), filtered by SECURITIES
         * (code or name) and VOTE_STATUS; VOTE_CAST takes the account's vote (CODE, CHOICE 1 for,
         * 2 against, 3 abstain) on a meeting still open; VOTE_RECORDS lists the votes taken
         * (TABLE_RECORDS: time, code, name, choice).
         */
        private String vote(Request r, String f, String account) {
            if (f.equals("VOTE_LOGIN")) {
                Map<String, String> session = new LinkedHashMap<>();
                session.put("id", "VS" + account + Long.toString(System.nanoTime() % 46656L, 36));
                session.put("account", account);
                market.table("votesession").add(session);
                return "RC=0,0\nMSG=vote login ok\nSESSION_ID=" + session.get("id") + "\nFIRST_DATA="
                        + (market.find("voterdata", "account", account).isEmpty() ? "1" : "0");
            }
            boolean open = false;
            for (Map<String, String> session : market.find("votesession", "id", r.param("SESSION_ID"))) {
                open |= session.get("account").equals(account);
            }
            if (!open) {
                return "RC=0,6\nERR=the vote session has ended, please log in again";
            }
            List<Map<String, String>> votes = market.find("vote", "account", account);
            if (f.equals("VOTE_RECORDS")) {
                return "RC=0,0\nTABLE_RECORDS=" + rows(votes, "time", "code", "name", "choice");
            }
            String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            List<Map<String, String>> meetings = new ArrayList<>();
            for (Map<String, String> p : market.find("position", "account", account)) {
                for (Map<String, String> m : market.find("meeting", "code", p.get("code"))) {
                    boolean voted = false;
                    for (Map<String, String> v : votes) {
                        voted |= v.get("code").equals(m.get("code"));
                    }
                    Map<String, String> stock = market.stock(m.get("code"));
                    m.put("name", stock == null ? "" : stock.get("name"));
                    m.put("status", voted ? "V" : m.get("deadline").compareTo(today) < 0 ? "E" : "U");
                    meetings.add(m);
                }
            }
            if (f.equals("VOTE_LIST")) {
                String text = r.param("SECURITIES");
                String status = r.param("VOTE_STATUS");
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> m : meetings) {
                    if ((text == null || m.get("code").contains(text) || m.get("name").contains(text))
                            && (status == null || status.equals(m.get("status")))) {
                        found.add(m);
                    }
                }
                return "RC=0,0\nTABLE_MEETINGS=" + rows(found, "code", "name", "date", "deadline", "status");
            }
            if (f.equals("VOTE_CAST")) {
                String code = r.param("CODE");
                String choice = r.param("CHOICE");
                if (choice == null || !choice.matches("[123]")) {
                    return "RC=0,3\nERR=a vote needs CODE and CHOICE 1, 2 or 3";
                }
                for (Map<String, String> m : meetings) {
                    if (m.get("code").equals(code)) {
                        if (!m.get("status").equals("U")) {
                            return "RC=0,7\nERR=" + (m.get("status").equals("V") ? "already voted on " : "voting has ended on ") + code;
                        }
                        Map<String, String> v = new LinkedHashMap<>();
                        v.put("account", account);
                        v.put("code", code);
                        v.put("name", m.get("name"));
                        v.put("choice", choice);
                        v.put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
                        market.table("vote").add(v);
                        return "RC=0,0\nMSG=vote on " + code + " " + m.get("name") + " taken\nRESULT=" + code + "," + choice;
                    }
                }
                return "RC=0,2\nERR=no meeting of " + code + " for this account";
            }
            return "RC=0,4\nERR=no such vote function " + f;
        }

        private static String[] list(String value) {
            return value == null ? new String[0] : value.split(";", -1);
        }

        /**
         * The user of a login pair, or null: the id is a user's id or one of the user's accounts (of
         * that branch or broker when a bid is given), and the password is the user's.
         */
        private Map<String, String> login(String id, String password, String bid) {
            for (Map<String, String> a : market.find("account", "id", null)) {
                if ((a.get("id").equals(id) || a.get("user").equals(id))
                        && (bid == null || bid.isEmpty() || bid.equals(a.get("branch")) || bid.equals(a.get("broker")))) {
                    Map<String, String> u = market.user(a.get("user"));
                    return u != null && u.get("password").equals(password) ? u : null;
                }
            }
            return null;
        }

        /**
         * A login's answer: USER=id,name,session key and its ACC=type,broker,branch,account,name,nickname,sign,credit
         * lines for each user, then the account menu of the data's menu records whose type (if any)
         * is one the users hold: a line a group (MENU=title,group;... LIST=name,code;...), the forwards
         * (@code=command, {USER} the first user), then COMMAND_code=command of each item.
         */
        private String loginAnswer(String message, List<Map<String, String>> users) {
            StringBuilder sb = new StringBuilder("RC=0,0\nMSG=").append(message);
            Set<String> types = new LinkedHashSet<>();
            for (Map<String, String> u : users) {
                sb.append("\nUSER=").append(u.get("id")).append(',').append(u.get("name")).append(",S")
                        .append(Long.toHexString(System.nanoTime()));
                for (Map<String, String> a : market.find("account", "user", u.get("id"))) {
                    String type = a.getOrDefault("type", "S");
                    types.add(type);
                    sb.append("\nACC=").append(type).append(',').append(a.get("broker")).append(',').append(a.get("branch"))
                            .append(',').append(a.get("id")).append(',').append(a.get("name")).append(',').append(a.get("name"))
                            .append(',').append(a.getOrDefault("sign", "")).append(',').append(a.getOrDefault("credit", "Y"));
                }
            }
            Map<String, StringBuilder> groups = new LinkedHashMap<>();
            StringBuilder commands = new StringBuilder();
            for (Map<String, String> m : market.find("menu", "group", null)) {
                if (m.containsKey("type") && !types.contains(m.get("type"))) {
                    continue;
                }
                StringBuilder g = groups.computeIfAbsent(m.get("group"), k -> new StringBuilder());
                g.append(g.length() > 0 ? ";" : "").append(m.get("name")).append(',').append(m.get("code"));
                if (m.containsKey("command")) {
                    commands.append("\nCOMMAND_").append(m.get("code")).append('=').append(m.get("command"));
                }
            }
            for (Map.Entry<String, StringBuilder> g : groups.entrySet()) {
                sb.append('\n').append(g.getKey()).append('=').append(g.getValue());
            }
            for (Map<String, String> p : market.find("tpparam", "key", null)) {
                sb.append('\n').append(p.get("key")).append('=').append(p.get("value"));
            }
            for (Map<String, String> forward : market.find("forward", "code", null)) {
                sb.append('\n').append(forward.get("code")).append('=').append(forward.get("command").replace("{USER}", users.get(0).get("id")));
            }
            return sb.append(commands).toString();
        }

        private static String json(List<Map<String, String>> records, String... keys) {
            StringBuilder sb = new StringBuilder("[");
            for (Map<String, String> record : records) {
                sb.append(sb.length() > 1 ? ",{" : "{");
                for (int i = 0; i < keys.length; i++) {
                    sb.append(i > 0 ? "," : "").append('"').append(keys[i]).append("\":\"").append(record.getOrDefault(keys[i], "")).append('"');
                }
                sb.append('}');
            }
            return sb.append(']').toString();
        }

        private static String rows(List<Map<String, String>> records, String... keys) {
            StringBuilder sb = new StringBuilder();
            for (Map<String, String> record : records) {
                sb.append(sb.length() > 0 ? ";" : "");
                for (int i = 0; i < keys.length; i++) {
                    sb.append(i > 0 ? "," : "").append(record.getOrDefault(keys[i], ""));
                }
            }
            return sb.toString();
        }

        /** One client connection: reads requests and writes answers and pushes. */
        class Connection implements Runnable {
            final Socket socket;
            final DataOutputStream out;
            final Set<String> codes = new LinkedHashSet<>();
            final String sessionKey = Long.toHexString(System.nanoTime());

            Connection(Socket socket) throws IOException {
                this.socket = socket;
                this.out = new DataOutputStream(socket.getOutputStream());
            }

            @Override
            public void run() {
                try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    while (true) {
                        Frame frame = readFrame(in, 1 << 24);
                        handle(frame.sequence(), frame.group(), frame.command(), new String(frame.body(), StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    // the client went away
                } finally {
                    market.subscribers.remove(this);
                    sockets.remove(socket);
                    close();
                }
            }

            void handle(int sequence, int group, int command, String body) throws IOException {
                String[] fields = body.split(String.valueOf(FIELD_SEPARATOR), -1);
                if (command == CMD_ECHO) {
                    String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                    send(sequence, 0, CMD_ECHO_REPLY, ("T" + time + "\u0002P" + sessionKey + "\u0002").getBytes(StandardCharsets.UTF_8));
                } else if (command == CMD_QUERY) {
                    String text = fields.length > 1 ? fields[1] : fields[0];
                    String function = new Request(text).function;
                    byte[] inner;
                    try {
                        inner = answerBody(function, 1, answerBytes(fields[0], function, text), 0);
                    } catch (RuntimeException e) {
                        inner = answerBody(function, 0, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), 404);
                    }
                    send(sequence, 0, CMD_QUERY, compressed(inner));
                } else if (command == CMD_PUSH_CLEAR) {
                    codes.clear();
                } else if (command == CMD_PUSH_SET) {
                    String list = fields.length > 1 ? fields[1] : "";
                    if (list.startsWith("$CLEAR$") || list.startsWith("c=remove_all")) {
                        codes.clear();
                    }
                    for (String c : list.replace("c=remove_all", "").replace("r=", "").replace("t=999", "")
                            .replace("$CLEAR$", "").split("[,\\r\\n]+")) {
                        if (!c.trim().isEmpty()) {
                            codes.add(c.trim());
                        }
                    }
                    if (!market.subscribers.contains(this)) {
                        market.subscribers.add(this);
                    }
                    for (String c : codes) {
                        pushQuote(c);
                    }
                }
            }

            /**
             * Pushes a subscribed stock's quote in the record layout NetworkManager reads (command 0x6b):
             * the kind "STKEXS" in 11 bytes, the lengths of the code and of the rest, the code, the
             * content type (0, plain) and the quote.
             */
            void pushQuote(String code) {
                if (!codes.contains(code)) {
                    return;
                }
                Map<String, String> stock = market.stock(code);
                if (stock == null) {
                    return;
                }
                List<Map<String, String>> one = new ArrayList<>();
                synchronized (market) {
                    one.add(new LinkedHashMap<>(stock));
                }
                byte[] codeBytes = code.getBytes(StandardCharsets.UTF_8);
                byte[] json = items(one).getBytes(StandardCharsets.UTF_8);
                ByteBuffer b = ByteBuffer.allocate(11 + 8 + codeBytes.length + 4 + json.length);
                byte[] kind = new byte[11];
                System.arraycopy("STKEXS".getBytes(StandardCharsets.US_ASCII), 0, kind, 0, 6);
                b.put(kind).putInt(codeBytes.length).putInt(4 + json.length).put(codeBytes).putInt(0).put(json);
                try {
                    send(0, 0, CMD_PUSH, b.array());
                } catch (IOException e) {
                    close();
                }
            }

            synchronized void send(int sequence, int group, int command, byte[] body) throws IOException {
                LoopbackServer.send(out, sequence, group, command, body);
            }

            void close() {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The smart stock-picking server ("ws"), speaking app.net.PacketCodec's framing: a 25-byte header
     * (magic 86 13 69 82, packet length, 19, body length, raw length, command, 2, sequence, 0,
     * compression flag, 0, 0), then the body, zstd-compressed when flagged, msgpack inside.
     * It greets a connection with login success (1026 ["0"]), answers the heartbeat (1998
     * [session, token]) with 1997 [session, group, key], and a match query (1004, an array of
     * condition ids) with 1004 [count, [[stock code, market type], ...]]: the stocks of the data's
     * smart records that meet every condition asked; the code table query (1006) with 1006
     * [[id, name, category, subCategory], ...] of those records.
     */
    public static class SmartServer extends LoopbackServer {
        static final int CMD_LOGIN = 1026;
        static final int CMD_HEARTBEAT = 1998;
        static final int CMD_HEARTBEAT_REPLY = 1997;
        static final int CMD_MATCH = 1004;
        static final int CMD_CODE_TABLE = 1006;
        static final int CMD_REPLY = 1999;
        final Market market;
        private int sessions;

        public SmartServer(Market market) {
            super("standin-ws");
            this.market = market;
        }

        @Override
        protected void serve(Socket socket) {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                OutputStream out = socket.getOutputStream();
                MessageBufferPacker ok = MessagePack.newDefaultBufferPacker();
                ok.packArrayHeader(1).packString("0");
                write(out, CMD_LOGIN, 0, ok.toByteArray());
                int session = 0;
                while (true) {
                    byte[] header = new byte[25];
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header);
                    if (h.getInt(0) != 0x86136982) {
                        throw new IOException("bad magic");
                    }
                    byte[] body = new byte[h.getShort(8) & 0xffff];
                    in.readFully(body);
                    int command = h.getInt(12);
                    int sequence = h.getShort(17) & 0xffff;
                    if (header[20] == 1) {
                        body = Zstd.decompress(body, h.getShort(10) & 0xffff);
                    }
                    MessageUnpacker request = MessagePack.newDefaultUnpacker(body);
                    MessageBufferPacker answer = MessagePack.newDefaultBufferPacker();
                    if (command == CMD_HEARTBEAT) {
                        request.unpackArrayHeader();
                        int asked = request.unpackInt();
                        if (session == 0) {
                            synchronized (this) {
                                session = asked != 0 ? asked : ++sessions;
                            }
                        }
                        answer.packArrayHeader(3).packInt(session).packInt(1).packString("standin-" + session);
                        write(out, CMD_HEARTBEAT_REPLY, sequence, answer.toByteArray());
                    } else if (command == CMD_MATCH) {
                        int n = request.unpackArrayHeader();
                        List<String> conditions = new ArrayList<>();
                        for (int i = 0; i < n; i++) {
                            conditions.add(Integer.toString(request.unpackInt()));
                        }
                        List<Map<String, String>> matched = match(conditions);
                        answer.packArrayHeader(2).packInt(matched.size()).packArrayHeader(matched.size());
                        for (Map<String, String> stock : matched) {
                            answer.packArrayHeader(2).packInt(Integer.parseInt(stock.get("code")))
                                    .packInt(Integer.parseInt(stock.get("marketType")));
                        }
                        write(out, CMD_MATCH, sequence, answer.toByteArray());
                    } else if (command == CMD_CODE_TABLE) {
                        // the conditions of the data: [[id, name, category, subCategory], ...]
                        List<Map<String, String>> rules = market.find("smart", "id", null);
                        answer.packArrayHeader(rules.size());
                        for (Map<String, String> rule : rules) {
                            answer.packArrayHeader(4).packString(rule.get("id")).packString(rule.get("name"))
                                    .packString(rule.getOrDefault("category", "")).packString(rule.getOrDefault("subCategory", ""));
                        }
                        write(out, CMD_CODE_TABLE, sequence, answer.toByteArray());
                    } else {
                        answer.packArrayHeader(2).packShort((short) command).packInt(body.length);
                        write(out, CMD_REPLY, sequence, answer.toByteArray());
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                sockets.remove(socket);
            }
        }

        /** The stocks that every asked condition lists (smart|id=...|codes=...). */
        List<Map<String, String>> match(List<String> conditions) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> stock : market.find("stock", "marketType", null)) {
                boolean all = !conditions.isEmpty();
                for (String id : conditions) {
                    List<Map<String, String>> rule = market.find("smart", "id", id);
                    all &= !rule.isEmpty() && Arrays.asList(rule.get(0).get("codes").split(",")).contains(stock.get("code"));
                }
                if (all) {
                    out.add(stock);
                }
            }
            return out;
        }

        /** One packet; bodies over 128 bytes go zstd-compressed, as the app's own packets do. */
        static synchronized void write(OutputStream out, int command, int sequence, byte[] raw) throws IOException {
            boolean compressed = raw.length > 128;
            byte[] content = compressed ? Zstd.compress(raw) : raw;
            ByteBuffer b = ByteBuffer.allocate(25 + content.length);
            b.putInt(0x86136982).putShort((short) (content.length + 19)).putShort((short) 19)
                    .putShort((short) content.length).putShort((short) raw.length).putInt(command).put((byte) 2)
                    .putShort((short) sequence).put((byte) 0).put((byte) (compressed ? 1 : 0)).putShort((short) 0)
                    .putShort((short) 0).put(content);
            out.write(b.array());
            out.flush();
        }
    }

    /**
     * The inside of a query answer: the function id in 10 NUL-padded bytes, then 1 and the data,
     * or 0, the error code, the message length and the message.
     */
    static byte[] answerBody(String function, int ok, byte[] content, int errorCode) {
        byte[] id = new byte[10];
        byte[] f = function.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(f, 0, id, 0, Math.min(9, f.length));
        ByteBuffer b = ByteBuffer.allocate(11 + (ok == 1 ? 0 : 8) + content.length);
        b.put(id).put((byte) ok);
        if (ok != 1) {
            b.putInt(errorCode).putInt(content.length);
        }
        return b.put(content).array();
    }

    /** Status 0, the inflated length, then the deflated answer (as PacketParser.parseCompressed reads). */
    static byte[] compressed(byte[] inner) {
        Deflater deflater = new Deflater();
        deflater.setInput(inner);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        byte[] zipped = z.toByteArray();
        return ByteBuffer.allocate(8 + zipped.length).putInt(0).putInt(inner.length).put(zipped).array();
    }

    /** {"root":{"rc":"000","item":[...]}}: the answer form ParserTelegram reads; a quote (deal, yClose) carries its upDownFlag (+ - =) and its time (dateTime, now). */
    static String items(List<Map<String, String>> records) {
        StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"item\":[");
        for (int i = 0; i < records.size(); i++) {
            sb.append(i > 0 ? "," : "").append('{');
            int j = 0;
            Map<String, String> record = new LinkedHashMap<>(records.get(i));
            if (record.get("deal") != null && record.get("yClose") != null) {
                int move = Double.compare(num(record.get("deal")), num(record.get("yClose")));
                record.put("upDownFlag", move > 0 ? "+" : move < 0 ? "-" : "=");
                record.putIfAbsent("dateTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            }
            for (Map.Entry<String, String> e : record.entrySet()) {
                sb.append(j++ > 0 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            sb.append('}');
        }
        return sb.append("]}}").toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double v) {
        String s = String.format(Locale.US, "%.2f", v);
        return s.endsWith(".00") ? s.substring(0, s.length() - 3) : s.endsWith("0") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * The server-list HTTP service: any request gets key=value lines (as GetServerBackData reads
     * them): ServerIP, the IP table of the socket servers, ClientIP, the asker's address, and Qac, the address of the
     * sub-brokerage order form's web service (this one), NotificationUrl and NotificationTitle, the bulletins' page (the
     * data's notification record), AnnounceUrl, the announcements' page (its announce record); a
     * request to .../Bulletin gets the data's bulletin records as a JSON list (the login page's), a
     * post to .../MailCenter the count of a user's messages (the portal's message center).
     */
    public static class ServerList {
        final StandInServers servers;
        private HttpServer http;

        public ServerList(StandInServers servers) {
            this.servers = servers;
        }

        public int start(int port) throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", exchange -> {
                String request;
                try (InputStream in = exchange.getRequestBody()) {
                    request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                boolean bulletins = exchange.getRequestURI().getPath().endsWith("/Bulletin");
                boolean mail = exchange.getRequestURI().getPath().endsWith("/MailCenter");
                String list = items(servers.market.table("bulletin"));
                byte[] body = (mail ? mailCenter(request) : bulletins ? list.substring(list.indexOf('['), list.length() - 2)
                        : "ServerIP=" + servers.ipTable() + "\r\nClientIP=" + exchange.getRemoteAddress().getAddress().getHostAddress()
                        + "\r\nQac=http://127.0.0.1:" + port() + "/\r\n" + notification()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", bulletins || mail ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
            return port();
        }

        /**
         * The bulletins' page of the data's notification record (its address and title) and the announcements' page of
         * its announce record (its address), none without one.
         */
        String notification() {
            List<Map<String, String>> pages = servers.market.table("notification");
            List<Map<String, String>> announce = servers.market.table("announce");
            return (pages.isEmpty() ? "" : "NotificationUrl=" + pages.get(0).get("url") + "\r\nNotificationTitle=" + pages.get(0).get("title") + "\r\n")
                    + (announce.isEmpty() ? "" : "AnnounceUrl=" + announce.get(0).get("url") + "\r\n");
        }

        /** The message center's count for {"Idno":id}: the data's messages for a user of the data, none for anyone else. */
        String mailCenter(String request) {
            java.util.regex.Matcher idno = java.util.regex.Pattern.compile("\"Idno\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
            int total = idno.find() && servers.market.user(idno.group(1)) != null ? servers.market.table("message").size() : 0;
            return "{\"total\":\"" + total + "\"}";
        }

        public int port() {
            return http.getAddress().getPort();
        }

        public void stop() {
            http.stop(0);
        }
    }

    /**
     * STAND-IN for the broker's "braum" server (the users' fund lists), which can't be had. It speaks
     * the framing app.request.ApiClient writes: a 16-byte header of four big-endian ints (body length,
     * sequence, function, sub-code), then a JSON body; each answer carries the request's header and a
     * JSON body {"code":"00000",...}. Functions: 2 login ({"uid","pwd"}: the data's users), 153 the
     * logged-in user's fund list ({"fsn"}: answers "fsn" and "list"; with no login on the connection, the
     * list of the user the app's session logged in on the trading server), 154 saves that list ({"list"}:
     * fund codes of the data's fund records; each save counts fsn up). The lists start from the data's
     * fundlist records (fundlist|user=...|codes=F001,F002). Echo 1998 is answered with 1999.
     * Started with the other stand-ins (start) and named "braum" in their IP table.
     */
    public static class BraumServer extends LoopbackServer {
        static final int LOGIN = 2;
        static final int FUND_LIST = 153;
        static final int SAVE_FUND_LIST = 154;

        final Market market;

        public BraumServer(Market market) {
            super("standin-braum");
            this.market = market;
        }

        @Override
        protected void serve(Socket socket) {
            String user = "";
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    Frame frame = readFrame(in, 1 << 20);
                    int function = frame.group();
                    int subCode = frame.command();
                    String request = new String(frame.body(), StandardCharsets.UTF_8);
                    String answer;
                    if (subCode == CMD_ECHO) {
                        answer = "";
                        subCode = CMD_ECHO_REPLY;
                    } else if (function == LOGIN) {
                        Map<String, String> u = market.user(field(request, "uid"));
                        boolean ok = u != null && u.get("password").equals(field(request, "pwd"));
                        user = ok ? u.get("id") : user;
                        answer = ok ? "{\"code\":\"00000\",\"message\":\"login ok\",\"mem\":" + quote(user) + "}"
                                : "{\"code\":\"90001\",\"message\":\"wrong user id or password\"}";
                    } else if (function == FUND_LIST) {
                        Map<String, String> list = list(known(user));
                        answer = "{\"code\":\"00000\",\"message\":\"\",\"fsn\":" + quote(list.get("fsn"))
                                + ",\"list\":" + array(list.get("codes")) + "}";
                    } else if (function == SAVE_FUND_LIST) {
                        answer = save(known(user), request);
                    } else {
                        answer = "{\"code\":\"90404\",\"message\":\"no such function " + function + "\"}";
                    }
                    send(out, frame.sequence(), function, subCode, answer.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                sockets.remove(socket);
            }
        }

        /** The user of a connection: its own login's, else the one the app's session logged in (Market.sessionUser). */
        private String known(String user) {
            return user.isEmpty() && market.sessionUser != null ? market.sessionUser : user;
        }

        /** The user's list record (made empty with fsn 0 at first use). */
        private Map<String, String> list(String user) {
            synchronized (market) {
                for (Map<String, String> r : market.table("fundlist")) {
                    if (user.equals(r.get("user"))) {
                        return r;
                    }
                }
                Map<String, String> r = new LinkedHashMap<>();
                r.put("user", user);
                r.put("codes", "");
                r.put("fsn", "0");
                market.table("fundlist").add(r);
                return r;
            }
        }

        /** Saves a list of known fund codes, with no code twice; anything else is refused. */
        private String save(String user, String request) {
            Matcher m = Pattern.compile("\"list\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(request);
            if (!m.find()) {
                return "{\"code\":\"90002\",\"message\":\"a list is needed\"}";
            }
            List<String> codes = new ArrayList<>();
            for (String c : m.group(1).split(",")) {
                String code = c.trim().replace("\"", "");
                if (code.isEmpty()) {
                    continue;
                }
                if (market.find("fund", "id", code).isEmpty() || codes.contains(code)) {
                    return "{\"code\":\"90003\",\"message\":\"no such fund or listed twice: " + code + "\"}";
                }
                codes.add(code);
            }
            synchronized (market) {
                Map<String, String> list = list(user);
                list.put("codes", String.join(",", codes));
                list.put("fsn", Integer.toString(Integer.parseInt(list.get("fsn")) + 1));
                return "{\"code\":\"00000\",\"message\":\"saved\",\"fsn\":" + quote(list.get("fsn")) + "}";
            }
        }

        private static String field(String json, String name) {
            Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
            return m.find() ? m.group(1) : null;
        }

        private static String array(String codes) {
            StringBuilder sb = new StringBuilder("[");
            for (String c : codes.split(",")) {
                if (!c.isEmpty()) {
                    sb.append(sb.length() > 1 ? "," : "").append(quote(c));
                }
            }
            return sb.append(']').toString();
        }
    }
}
