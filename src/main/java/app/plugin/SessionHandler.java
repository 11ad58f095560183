package app.plugin;

import android.content.Context;

import java.util.HashMap;

public interface SessionHandler {
    /**
     * May be null, as may the ID map; NullSessionHandler returns null for both.
     */
    String getCurrentTransactionID();
    void connectSkey(Context context);
    boolean isSessionExpired();
    int getTimeFlag();
    boolean isSync();
    HashMap<String, String> getCurrentTransactionIDMap();
    void setSyncStatusListener(SyncStatusListener syncStatusListener);
    boolean isConnected();
    boolean isSkeyEnabled();
}
