package app.plugin;

import android.content.Context;

import java.util.HashMap;

public interface SessionHandler {
    /**
     * May be null, as may the command map; NullSessionHandler returns null for both.
     */
    String getSocialType();
    void initSession(Context context);
    boolean isExpired();
    int getState();
    boolean isLoggedIn();
    HashMap<String, String> getCommandMap();
    void setCallback(SimpleCallback callback);
    boolean isConnected();
    boolean isSkeyEnabled();
    boolean isSocialLogin();
    boolean shouldKeepConnection();
    boolean isDisabled();
    boolean isRestoredLogin();
    boolean isFreshLogin();
}
