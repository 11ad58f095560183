/*
 * Declares screen navigation, the current screen name, access to a TradeParamsHolder for a
 * MessageReceiver, and timed toasts.
 */
package app.plugin;

import android.app.Activity;

public interface NavigationHost {
    void navigate(String screen, String context, Activity screen2);
    String getCurrentScreen();
    String navigateTo(String context);
    TradeParamsHolder getTransferFragment(MessageReceiver fragment);
    void showToast(String text, int second, String context);
}
