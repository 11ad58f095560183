package com.pellaza;

import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginInfo;

/**
 * The product's step of the login that has its own screen (MyDrateto hands it to the login): the
 * password change a login may ask for, with the product's rules of ChangePwdFragment.
 */
public class FBSLoginController extends ChangePwdFragment {

    public FBSLoginController(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo userInfo,
                              LoginResultHolder resultHolder) {
        super(helper, loginInfo, userInfo, resultHolder);
    }
}
