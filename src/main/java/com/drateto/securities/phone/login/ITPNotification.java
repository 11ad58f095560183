package com.drateto.securities.phone.login;

import android.os.Message;

/**
 * Told of the login's outcome and messages: msg.what is the code, msg.obj the text.
 */
public interface ITPNotification {
    void onNotify(Message message);
}
