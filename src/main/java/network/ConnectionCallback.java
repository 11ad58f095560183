package network;

/**
 * The main screen as the network layer sees it: data that arrives for it, and its loading and
 * scroll state while it waits.
 */
public interface ConnectionCallback {
    void onDataReceived(String first, String second, byte[] data);

    boolean isLoading();

    void setLoadingVisible(boolean visible);

    boolean isScrollable();

    boolean isEmpty();
}
