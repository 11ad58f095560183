package app.plugin;

import android.view.KeyEvent;

import com.drateto.variable.object.EventHandler;

/**
 * Adds key and command input on top of EventHandler.
 */
public interface InputHandler extends EventHandler {
    public boolean onKeyDown(int keyCode, KeyEvent event);
    public void doCommand(String cmd);
}
