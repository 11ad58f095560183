package app.net;

import java.util.Hashtable;

/**
 * Receives the messages that the trading (TP) server pushes: ServerName, SecuritiesID, ID and MSG.
 */
public interface TpListener {
    void onTpData(Hashtable<String, String> message);
}
