/*
 * Implements SessionHandler as an inactive session: every flag is false, the state is 0,
 * initSession and setCallback do nothing, and the social type and command map are null.
 */
package app.plugin;

import android.content.Context;

import java.util.HashMap;

public class NullSessionHandler implements SessionHandler {
    @Override
    public String getSocialType() {
        // Both the type and the command map are null, not empty, so callers need a null check.
        return null;
    }

    @Override
    public void initSession(Context context) {

    }

    /**
     * Reports not expired even though isLoggedIn also reports false.
     */
    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public HashMap<String, String> getCommandMap() {
        return null;
    }

    /**
     * Drops the callback, so it is never invoked.
     */
    @Override
    public void setCallback(SimpleCallback callback) {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isSkeyEnabled() {
        return false;
    }

    @Override
    public boolean isSocialLogin() {
        return false;
    }

    @Override
    public boolean shouldKeepConnection() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isRestoredLogin() {
        return false;
    }

    @Override
    public boolean isFreshLogin() {
        return false;
    }
}
