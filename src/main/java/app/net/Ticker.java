package app.net;

/**
 * A job that NetworkMonitor runs on each of its rounds (every 300 ms).
 */
public interface Ticker {
    void tick();
}
