/*
 * Declares callbacks for saving and restoring state in bundles, for pausing, for a loaded custom
 * list, and for back or intent arguments.
 */
package app.plugin;

import android.os.Bundle;

public interface LifecycleCallbacks {
    public void onCustomListLoaded(Bundle bundle);

    public void onRestoreState(Bundle old);

    public Bundle onSaveState(Bundle bundle);

    public void onPause();

    public boolean handleBackArgs(Bundle bundle);

    public boolean handleIntent(Bundle bundle);
}
