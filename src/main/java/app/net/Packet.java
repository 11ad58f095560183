package app.net;

/**
 * One packet read from a server connection (QuoteItem), queued for NetworkManager's receive loop.
 * Classic servers (query, push, TP, RDX) send a 16-byte header of four ints, body length, sequence,
 * group and command, then the body; codes and params hold {sequence, group, command}.
 * The smart server (RD2) uses PacketCodec's 25-byte header, read into entry.
 */
public class Packet {
    public String serverName;
    public String serverType;
    public int[] codes = new int[3];
    public int[] params = codes;
    public int groupCode;
    public byte[] body;
    public byte[] data;
    public String funcId;
    public String host;
    public String errorText;
    public int status;
    public String primaryTag;
    public String secondaryTag;
    public ConfigEntry entry;
    public Route route;

    /** The function a request asks for: the FUN= value, else the text before '?' or ';'. */
    public static String parse(String query) {
        if (query == null) {
            return "";
        }
        int start = query.indexOf("FUN=");
        String rest = start >= 0 ? query.substring(start + 4) : query;
        int end = rest.length();
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == ';' || c == '?' || c == ',' || c == '&') {
                end = i;
                break;
            }
        }
        return rest.substring(0, end);
    }

    /** 1 when the request went out encrypted (%ETH...), else 0. */
    public int routeOf(String path) {
        return path != null && path.startsWith("%ETH") ? 1 : 0;
    }

    /** The fields of an RD2 (smart server) header. */
    public static class ConfigEntry {
        public int code;
        public int sequence;
        public int compressed;
        public int payload;
    }

    public static class Route {
        public int kind;
    }
}
