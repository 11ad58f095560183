package app.plugin;

import android.content.Context;

import java.util.HashMap;

/**
 * Reports never connected, never synced and never expired.
 */
public class NullSessionHandler implements SessionHandler {
    @Override
    public String getCurrentTransactionID() {
        // Both the ID and its map are null, not empty, so callers need a null check.
        return null;
    }

    @Override
    public void connectSkey(Context context) {

    }

    @Override
    public boolean isSessionExpired() {
        return false;
    }

    @Override
    public int getTimeFlag() {
        return 0;
    }

    @Override
    public boolean isSync() {
        return false;
    }

    @Override
    public HashMap<String, String> getCurrentTransactionIDMap() {
        return null;
    }

    @Override
    public void setSyncStatusListener(SyncStatusListener syncStatusListener) {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isSkeyEnabled() {
        return false;
    }
}
