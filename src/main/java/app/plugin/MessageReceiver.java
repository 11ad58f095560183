/*
 * A single callback that takes an Android Message to handle.
 */
package app.plugin;

import android.os.Message;

public interface  MessageReceiver {
    void handleMessage(Message msg);
}
