package app.plugin;

/**
 * Listener handed to SessionHandler.setSyncStatusListener; the handlers keep no calls on it.
 */
public interface SyncStatusListener {
}
