/*
 * Adapts a login session task's server-back events to TPLogin's callback: each data event is
 * copied field by field into a new TPLogin.GetServerBackData and passed on with its peterCode,
 * while start events are ignored.
 */
package com.drateto.trade.account;

import com.drateto.loginflow.LoginSessionTask;
import com.drateto.securities.phone.login.TPLogin;

class ServerBackCallback implements LoginSessionTask.ServerBackListener {

    final TPLoginHelper helper;
    final TPLogin.GetServerBackCallback callback;

    ServerBackCallback (TPLoginHelper helper, TPLogin.GetServerBackCallback callback)
    {
        this.helper = helper;
        this.callback = callback;
    }

    @Override public void onBackStart (int peterCode, LoginSessionTask.ServerBackInfo info) {}

    @Override public void onBackData (int peterCode,
                                      LoginSessionTask.ServerBackData serverBackData)
    {
        // A fresh object per event, so the receiver can keep it without a later event overwriting
        // its fields.
        TPLogin.GetServerBackData loginBackData = new TPLogin.GetServerBackData();
        loginBackData.serverCode = serverBackData.serverCode;
        loginBackData.serverData = serverBackData.serverData;
        loginBackData.serverMessage = serverBackData.serverMessage;
        loginBackData.serverFlag = serverBackData.serverFlag;
        callback.onServerBack(peterCode, loginBackData);
    }
}
