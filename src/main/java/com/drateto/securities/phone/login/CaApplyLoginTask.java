package com.drateto.securities.phone.login;

import com.drateto.securities.object.LoginResultHolder;

/**
 * The login of a certificate application (TPLogin's login mode 8): an order page starts it when
 * the order needs a certificate the device lacks and the server sends such accounts to apply for
 * one (REDIRECT_CAAPPLY=Y).
 */
public class CaApplyLoginTask extends TPLogin {

    public CaApplyLoginTask(ITPLoginHelper helper, TPLoginInfo loginInfo, LoginResultHolder resultHolder) {
        super(helper, loginInfo, resultHolder);
        setLoginMode(8);
    }

    public void start() {
        start(8);
    }
}
