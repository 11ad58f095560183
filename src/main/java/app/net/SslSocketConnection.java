/*
 * Changes only how the socket is made: a plain TCP connect under the inherited 5 s limit, then TLS
 * layered on that socket for the same host and port. Reading, retrying and sending are inherited
 * unchanged.
 */
package app.net;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A QuoteItem over TLS (TlsSocketFactory), for the servers NetworkManager opens with SSL.
 */
public class SslSocketConnection extends QuoteItem {
    public SslSocketConnection(Context context, SocketListener listener) {
        super(context, listener);
    }

    @Override
    protected Socket createSocket(String host, int port) throws IOException {
        Socket plain = new Socket();
        plain.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        return new TlsSocketFactory().createSocket(plain, host, port, true);
    }
}
