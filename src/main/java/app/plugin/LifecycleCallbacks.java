package app.plugin;

import android.os.Bundle;

public interface LifecycleCallbacks {
    public void onCustomListLoaded(Bundle where4);

    public void onRestoreState(Bundle old);

    public Bundle onSaveState(Bundle bundle);

    public void onPause();

    public boolean handleBackArgs(Bundle where4);

    public boolean handleIntent(Bundle where4);
}
