/*
 * Receives the reply to the login query sent by TPLoginHelper.sendSysLoginCommand; connection
 * events are ignored and only a reply with zero gateway and peter codes is looked at.
 */
package com.drateto.trade.account;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

class TelegramResultCallback implements ConnectionListener {
    final TPLoginHelper helper;

    TelegramResultCallback (TPLoginHelper helper)
    {
        this.helper = helper;
    }

    @Override public void onConnect () {}

    @Override public void onMessage (TelegramResponse response)
    {
        if (response.gatewayCode == 0 && response.peterCode == 0) {
            response.responseText.indexOf("000");
        }
    }
}
