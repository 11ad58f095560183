package finance.list;

/**
 * Callback pair for reloading list data and resetting its view.
 */
public interface RefreshCallback {
    void onRefreshData();
    void onResetView();
}
