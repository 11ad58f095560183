package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the broker's "braum" server (the users' fund lists), which can't be had. It speaks
 * the framing app.request.ApiClient writes: a 16-byte header of four big-endian ints (body length,
 * sequence, function, sub-code), then a JSON body; each answer carries the request's header and a
 * JSON body {"code":"00000",...}. Functions: 2 login ({"uid","pwd"}: the data's users), 153 the
 * logged-in user's fund list ({"fsn"}: answers "fsn" and "list"), 154 saves that list ({"list"}:
 * fund codes of the data's fund records; each save counts fsn up). The lists start from the data's
 * fundlist records (fundlist|user=...|codes=F001,F002). Echo 1998 is answered with 1999.
 * Started with the other stand-ins (StandInServers.start) and named "braum" in their IP table.
 */
public class BraumServer {
    static final int LOGIN = 2;
    static final int FUND_LIST = 153;
    static final int SAVE_FUND_LIST = 154;

    final StandInServers.Market market;
    private ServerSocket serverSocket;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    public BraumServer(StandInServers.Market market) {
        this.market = market;
    }

    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    sockets.add(s);
                    new Thread(() -> serve(s), "standin-braum-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-braum");
        accept.setDaemon(true);
        accept.start();
        return port();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
            for (Socket s : sockets) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        String user = "";
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int length = in.readInt();
                int sequence = in.readInt();
                int function = in.readInt();
                int subCode = in.readInt();
                if (length < 0 || length > (1 << 20)) {
                    throw new IOException("bad length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                String request = new String(body, StandardCharsets.UTF_8);
                String answer;
                if (subCode == StandInServers.CMD_ECHO) {
                    answer = "";
                    subCode = StandInServers.CMD_ECHO_REPLY;
                } else if (function == LOGIN) {
                    Map<String, String> u = market.user(field(request, "uid"));
                    boolean ok = u != null && u.get("password").equals(field(request, "pwd"));
                    user = ok ? u.get("id") : user;
                    answer = ok ? "{\"code\":\"00000\",\"message\":\"login ok\",\"mem\":" + StandInServers.quote(user) + "}"
                            : "{\"code\":\"90001\",\"message\":\"wrong user id or password\"}";
                } else if (function == FUND_LIST) {
                    Map<String, String> list = list(user);
                    answer = "{\"code\":\"00000\",\"message\":\"\",\"fsn\":" + StandInServers.quote(list.get("fsn"))
                            + ",\"list\":" + array(list.get("codes")) + "}";
                } else if (function == SAVE_FUND_LIST) {
                    answer = save(user, request);
                } else {
                    answer = "{\"code\":\"90404\",\"message\":\"no such function " + function + "\"}";
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                synchronized (out) {
                    out.writeInt(bytes.length);
                    out.writeInt(sequence);
                    out.writeInt(function);
                    out.writeInt(subCode);
                    out.write(bytes);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            sockets.remove(socket);
        }
    }

    /** The user's list record (made empty with fsn 0 at first use). */
    private Map<String, String> list(String user) {
        synchronized (market) {
            for (Map<String, String> r : market.table("fundlist")) {
                if (user.equals(r.get("user"))) {
                    return r;
                }
            }
            Map<String, String> r = new java.util.LinkedHashMap<>();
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
            return "{\"code\":\"00000\",\"message\":\"saved\",\"fsn\":" + StandInServers.quote(list.get("fsn")) + "}";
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
                sb.append(sb.length() > 1 ? "," : "").append(StandInServers.quote(c));
            }
        }
        return sb.append(']').toString();
    }
}
