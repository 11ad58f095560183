package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * STAND-IN for the broker's quote-push service "RDXQueryPush" (the app's RDX_PUSH_MERGE_SERVICE
 * socket), which can't be had. It speaks what app.net.NetworkManager writes and reads on that
 * socket: the classic 16-byte header of four big-endian ints (body length, sequence, group,
 * command), then the body.
 * <ul>
 * <li>group 0x8000, echo 1998 (the keep-alive sent on connect and then periodically): answered in
 * group 0x8000 with 04 't' 03, the server time yyyyMMddHHmmssSSS and 02; the first one of a
 * connection is followed by the service's readiness in group 1, {"root":{"rc":"000"}}.</li>
 * <li>group 1 (a session connect naming a service, or an authorization): accepted in group 0x8001
 * with 06 00 00 (result 0, so the client sends no acknowledgement back).</li>
 * <li>group 2 / 3, command 0x65 (a merge / batch query, the request text of RequestBuilder): answered
 * in the same group with the request's sequence (4 bytes), the function, 03, and the stocks' quotes
 * as the quote server "S" computes them ({"root":{"rc":"000","item":[...]}}), or
 * {"root":{"rc":"404","msg":...}} when the data has none.</li>
 * <li>group 4 (RDX_D2Q_SERVICE: "GET /Name?params HTTP/1.1", 03, the session token): answered in group 4
 * with the header lines Func and Sno (the request's sequence), a blank line and the news service's
 * JSON (NewsService).</li>
 * <li>acknowledgements (groups 0x8001 on) need no answer.</li>
 * </ul>
 * Started with the other stand-ins (StandInServers.start) and named "RDXQueryPush" in their IP table.
 */
public class RdxServer extends LoopbackServer {
    static final int GROUP_SESSION = 1;
    static final int GROUP_MERGE = 2;
    static final int GROUP_BATCH = 3;
    static final int GROUP_TEXT = 4;
    static final int GROUP_ACK = 0x8000;

    final StandInServers.Market market;
    /** Computes the quotes of a request as the quote server does. */
    final StandInServers.SocketServer quotes;

    public RdxServer(StandInServers.Market market) {
        super("standin-rdx");
        this.market = market;
        this.quotes = new StandInServers.SocketServer(market, "S");
    }

    @Override
    protected void serve(Socket socket) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            boolean ready = false;
            while (true) {
                Frame frame = readFrame(in, 1 << 24);
                int sequence = frame.sequence();
                int group = frame.group();
                if (group == GROUP_ACK && frame.command() == StandInServers.CMD_ECHO) {
                    String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
                    send(out, 0, GROUP_ACK, StandInServers.CMD_ECHO_REPLY, ("\u0004t\u0003" + time + "\u0002").getBytes(StandardCharsets.US_ASCII));
                    if (!ready) {
                        ready = true;
                        send(out, 0, GROUP_SESSION, StandInServers.CMD_QUERY, "{\"root\":{\"rc\":\"000\"}}".getBytes(StandardCharsets.UTF_8));
                    }
                } else if (group == GROUP_SESSION) {
                    send(out, sequence, GROUP_ACK + GROUP_SESSION, StandInServers.CMD_ECHO_REPLY, new byte[]{6, 0, 0});
                } else if (group == GROUP_TEXT) {
                    String text = new String(frame.body(), StandardCharsets.UTF_8);
                    String query = text.substring(text.indexOf('/') + 1, text.indexOf(" HTTP/"));
                    String function = query.contains("?") ? query.substring(0, query.indexOf('?')) : query;
                    send(out, sequence, GROUP_TEXT, StandInServers.CMD_QUERY, ("Func: " + function + "\r\nSno: " + sequence
                            + "\r\n\r\n" + NewsService.answer(market, query)).getBytes(StandardCharsets.UTF_8));
                } else if ((group == GROUP_MERGE || group == GROUP_BATCH) && frame.command() == StandInServers.CMD_PUSH_SET) {
                    String text = new String(frame.body(), StandardCharsets.UTF_8);
                    String answer;
                    try {
                        answer = quotes.answer("", text);
                    } catch (RuntimeException e) {
                        answer = "{\"root\":{\"rc\":\"404\",\"msg\":" + StandInServers.quote(String.valueOf(e.getMessage())) + "}}";
                    }
                    byte[] function = new StandInServers.Request(text).function.getBytes(StandardCharsets.UTF_8);
                    byte[] json = answer.getBytes(StandardCharsets.UTF_8);
                    send(out, sequence, group, StandInServers.CMD_QUERY, ByteBuffer.allocate(4 + function.length + 1 + json.length)
                            .putInt(sequence).put(function).put((byte) 3).put(json).array());
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            sockets.remove(socket);
        }
    }
}
