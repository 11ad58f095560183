/*
 * Answers a login session task's questions from global state: advanced mode comes from
 * AppSettings, while the multi-securities flag and the client IP that setClientIp stores both live
 * in the ACCInfo singleton.
 */
package com.drateto.trade.account;

import com.drateto.loginflow.LoginSessionTask;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.AppSettings;

class LoginSessionCallback implements LoginSessionTask.SessionCallback {
    final TPLoginHelper helper;

    LoginSessionCallback (TPLoginHelper helper)
    {
        this.helper = helper;
    }

    @Override public boolean isAdvancedMode ()
    {
        return AppSettings.isAdvancedMode;
    }

    @Override public void setClientIp (String clientIp)
    {
        ACCInfo.getInstance().setClientIp(clientIp);
    }

    @Override public boolean isMultiSecurities ()
    {
        return ACCInfo.getInstance().isMultiSecurities();
    }
}
