package app.plugin;

import android.os.Bundle;

public interface LifecycleCallbacks {
    public void enter(Bundle where4);

    public void restore(Bundle old);

    public Bundle getIntent(Bundle bundle);

    public void pause();

    /**
     * Back starts with a capital letter; an override must match that name exactly.
     */
    public boolean Back(Bundle where4);

    public boolean intent(Bundle where4);
}
