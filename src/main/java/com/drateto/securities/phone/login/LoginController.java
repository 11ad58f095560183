package com.drateto.securities.phone.login;

import android.view.View;

import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserInfo;

/**
 * A step of the login that has its own screen (for example the password change a login may ask
 * for): built with the login's helper, device facts, user and identity check, told which function
 * it serves, and asked for its view.
 */
public abstract class LoginController {
    protected final ITPLoginHelper helper;
    protected final TPLoginInfo loginInfo;
    protected final UserInfo userInfo;
    protected final LoginResultHolder resultHolder;
    protected int functionCode;

    protected LoginController(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo userInfo,
                              LoginResultHolder resultHolder) {
        this.helper = helper;
        this.loginInfo = loginInfo;
        this.userInfo = userInfo;
        this.resultHolder = resultHolder;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    /** Builds (and shows) the step's screen. */
    public abstract View getView();
}
