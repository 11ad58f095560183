package app.plugin;

import android.view.KeyEvent;

import com.drateto.variable.object.EventHandler;

/**
 * Adds key and command input on top of EventHandler.
 */
public interface InputHandler extends EventHandler {
    public boolean onKeyDown(int keyCode, KeyEvent event);
    /** Commands reach a handler through handleCommand, the form its callers use. */
    public default void doCommand(String cmd) {
        handleCommand(cmd);
    }

    /** A permission request's result; false when not handled. */
    public default boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }
}
