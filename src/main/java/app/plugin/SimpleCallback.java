package app.plugin;

/**
 * Told once when the plugin finishes the work it was started for (a login).
 */
public interface SimpleCallback {
    void onComplete();
}
