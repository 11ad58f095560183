/*
 * Callers fill the public fields, then call perform() for the raw exchange or run() to have the
 * result classified and reported. perform reads only the url, method, params, body, headers,
 * timeout, token, pushToken and clientTag fields. It never judges the status code; run does that,
 * and it also records or clears NetErrorInfo's last error.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange (server list, files, sign-up pages): method 0 is GET with params in the
 * query, method 1 POST with params (or body) as the request body. perform() runs it on the
 * calling thread and reports a Record (code, header, value and data) or an error to listener;
 * the dispatchers run it on a worker thread.
 */
public class HttpRequest {
    public String url;
    public int method;
    public String params;
    public byte[] body;
    public String[][] headers;
    /**
     * In milliseconds; perform turns 0 or less into 15000.
     */
    public int timeout = 15000;
    public int secure;
    public int protocol;
    public int structure;
    public int responseType;
    public int requestType;
    public int dataType;
    public int type;
    public int mode;
    public String token;
    public String pushToken;
    public String clientTag;
    public ResponseListener listener;

    public Record perform() throws IOException {
        // Any method value other than 1 is sent as GET.
        boolean post = method == 1;
        String target = url;
        if (!post && params != null && params.length() > 0) {
            // With params b=2, a url ending list?a=1 becomes list?a=1&b=2 and one ending list
            // becomes list?b=2.
            target = url + (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            // timeouts below one second are taken as seconds
            int ms = timeout <= 0 ? 15000 : timeout < 1000 ? timeout * 1000 : timeout;
            connection.setConnectTimeout(ms);
            connection.setReadTimeout(ms);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (headers != null) {
                for (String[] header : headers) {
                    if (header != null && header.length >= 2 && header[0] != null) {
                        // setRequestProperty replaces, so a later entry with the same name
                        // overrides an earlier one.
                        connection.setRequestProperty(header[0], header[1]);
                    }
                }
            }
            // token takes precedence over pushToken; both go out under the same header name, so at
            // most one is sent.
            if (token != null) {
                connection.setRequestProperty("X-Push-Token", token);
            } else if (pushToken != null) {
                connection.setRequestProperty("X-Push-Token", pushToken);
            }
            if (clientTag != null) {
                connection.setRequestProperty("X-Client-Tag", clientTag);
            }
            if (post) {
                // A body array wins over params; with neither set, an empty POST body is still
                // written.
                byte[] content = body != null ? body : params != null ? params.getBytes(StandardCharsets.UTF_8) : new byte[0];
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(content);
                out.close();
            }
            Record record = new Record();
            // getResponseCode blocks until the status line arrives; count mirrors the code here,
            // while HttpClient2 sets -1 on failure.
            record.code = connection.getResponseCode();
            record.count = record.code;
            StringBuilder header = new StringBuilder();
            for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection keys the status line under null, so it is left out; several
                // values for one name are joined with commas.
                if (e.getKey() != null) {
                    header.append(e.getKey()).append(": ").append(String.join(",", e.getValue())).append("\r\n");
                }
            }
            record.header = header.toString();
            // Codes of 400 or more are read from the error stream, which can be null when there is
            // no body, leaving data empty.
            InputStream in = record.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            record.data = bytes.toByteArray();
            record.body = record.data;
            // Decoded as UTF-8 whatever charset the response headers name.
            record.value = new String(record.data, StandardCharsets.UTF_8);
            // The url without the query built above.
            record.name = url;
            return record;
        } finally {
            // Runs also when perform throws, so the connection is released on every path.
            connection.disconnect();
        }
    }

    /** perform() and report to listener: a record for a 2xx answer, else an error. */
    public void run() {
        Record record;
        try {
            record = perform();
        } catch (IOException e) {
            // The failure is recorded before the listener hears of it, so an onError handler can
            // read it.
            neterror.NetErrorInfo.setLastError(e, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
            if (listener != null) {
                listener.onError(-1, String.valueOf(e.getMessage()));
            }
            return;
        }
        // Cleared for any completed exchange, including 4xx and 5xx answers, since only an
        // IOException counts as a failure here.
        neterror.NetErrorInfo.clear();
        if (listener == null) {
            return;
        }
        // For example, 204 goes to onRecord, while 304 or 500 goes to onError with the code and
        // the decoded body.
        if (record.code >= 200 && record.code < 300) {
            listener.onRecord(record);
        } else {
            listener.onError(record.code, record.value);
        }
    }
}
