package app.net;

/**
 * What a QuoteItem connection reports to its owner: a change of its state, and each packet read.
 */
public interface SocketListener {
    void onStatusChanged(QuoteItem socket);

    void enqueue(Packet packet);
}
