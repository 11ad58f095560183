package app.net;

public class Frame {
    public int status;
    public ConnectionListener listener;
    public int retryCount;
    public RequestInfo header;
    public RequestBody body;
    public byte[] payload;
    public String host;
    public int port;
    public String account;
    public long timestamp;
    public String path;
    public String query;
    public String token;
    public static int version = 1;
    public String errorText;
    public String label;
    /** True while the send call that makes the frame's id runs (NetworkManager.sendRequest); its answer waits. */
    public volatile boolean sending;

    public static class RequestInfo {
        public int code;
        public int length;
        public String requestLabel;
        /** The code under the name NetworkManager reads when it sends a braum request (1, the handshake, reports it ready). */
        public int kind;

        public RequestInfo(int code, int length) {
            this.code = this.kind = code;
            this.length = length;
        }

        @Override
        public String toString() {
            return "" + this.code + this.length + ", req=" + this.requestLabel;
        }
    }

    public static class RequestBody {
        public byte[] bytes;
        public int bytesLength;

        public RequestBody(int bytesLength) {
            this.bytesLength = bytesLength;
        }

        @Override
        public String toString() {
            return "" + this.bytesLength + " req=" + new String(this.bytes);
        }
    }
}
