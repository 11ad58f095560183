/*
 * Watches server status reports and acts only on reports for the address p;
 * TPLoginHelper.registerServerCallback registers it under the name TLHelper. Port 0 resets the
 * helper's reconnect counter and, on the first such report of a login cycle, sets the adapter's
 * loggedIn flag, sends a message code to the login listener and unregisters itself. Port 1 retries
 * the connection up to six times, then posts a cannot-connect dialog to the adapter's handler. The
 * loggedIn flag is shared with TPLibAdapter, whose resetLoginFlag clears it at each startLogin.
 */
package com.drateto.trade.account;

import android.os.Message;

import app.net.DataCallback;
import app.net.NetworkManager;
import app.net.QuoteItem;
import app.net.ServerInfo;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.phone.login.TPLogin;

import util.Logger;

class NetworkStatusListener implements DataCallback {
    final TPLoginHelper helper;
    final TPLogin.LoginMessageListener messageListener;

    NetworkStatusListener (TPLoginHelper helper, TPLogin.LoginMessageListener messageListener)
    {
        this.helper = helper;
        this.messageListener = messageListener;
    }

    @Override public void onServerInfo (ServerInfo serverInfo)
    {
        Logger.log("TPLibAdapter:TLHelper->onNetworkStatusChanged(" + serverInfo.address + ") : " + serverInfo.port);

        if (serverInfo.address.equals("p")) {
            if (serverInfo.port == 0) {
                // A successful report ends any retry run, so a later failure starts counting from
                // zero again.
                helper.reconnectCount = 0;

                // The loggedIn guard lets the rest run once per login cycle; further port-0
                // reports only reset the counter.
                if (!helper.adapter.loggedIn) {
                    helper.adapter.loggedIn = true;

                    Message msg = Message.obtain();
                    helper.adapter.accInfo = ACCInfo.getInstance();

                    // Code 3 goes out when fast login is on or the product id is one of the two
                    // listed; every other case gets code 4.
                    if (Properties
                                   .getInstance()
                                   .fastLogin
                            || helper.adapter.accInfo
                                       .getTPProdID()
                                       .equals("ESUN")
                            || helper.adapter.accInfo
                                       .getTPProdID()
                                       .equals("TSS"))
                    {
                        msg.what = 3;

                    }
                    else {
                        msg.what = 4;

                    }

                    messageListener.onMessage(msg);
                    // Removing the TLHelper listener after the message stops this object from
                    // handling later reports; registerServerCallback adds a fresh one for the next
                    // login.
                    NetworkManager.getInstance().removeListener("TLHelper");
                }
            }
            else if (serverInfo.port == 1) {
                NetworkManager networkManager = NetworkManager.getInstance();

                // 重新連線
                if (helper.reconnectCount < 6) {
                    helper.reconnectCount++;
                    networkManager.connectServer(serverInfo.address);
                }
                else {
                    // 無法連線
                    QuoteItem socket = networkManager.findSocket(serverInfo.address);
                    String segment = networkManager.extractIpSegment(socket.ip);

                    // The [M0] placeholder in the CAN_NOT_CONNECT text is replaced with the IP
                    // segment taken from the socket's address; replaceAll takes a regular
                    // expression, hence the escaped brackets.
                    String message = helper.adapter.properties
                                             .getProperty("CAN_NOT_CONNECT")
                                             .replaceAll("\\[M0\\]",segment);

                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = message;
                    // Code 3 on the adapter's handler shows a confirm dialog whose button exits
                    // the app, unless an earlier one is still showing.
                    helper.adapter.handler.sendMessage(msg);
                }
            }
        }
    }
}
