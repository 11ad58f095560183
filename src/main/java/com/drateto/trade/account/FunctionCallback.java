package com.drateto.trade.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.IFunction;

/**
 * What a trade page asks of its host activity (an IFunction): to open a function (an
 * EventManager bundle, as sendFunctionEvent builds it), to show or hide its progress, its sliding
 * menu, and whether the login's HTML page or the fingerprint offer has been shown in this session.
 */
public class FunctionCallback {
    private final Activity activity;
    private boolean htmlPageShown;
    private boolean fingerTouchShown;
    private boolean busy;

    public FunctionCallback(Activity activity) {
        this.activity = activity;
    }

    private IFunction host() {
        return activity instanceof IFunction ? (IFunction) activity : null;
    }

    /** Opens the function the bundle names (FunctionType, FunctionEvent, Config). */
    public void doFunctionEvent(Bundle bundle) {
        String event = bundle.getString("FunctionEvent");
        if ("ShowHtmlPage".equals(event)) {
            htmlPageShown = true;
        } else if ("FingerTouch".equals(event)) {
            fingerTouchShown = true;
        }
        if (host() != null) {
            host().onSaveArgs(bundle);
        }
    }

    public void showProgressDialog() {
        busy = true;
        if (host() != null) {
            host().setProgressVisible(true);
        }
    }

    public void dismissProgressDialog() {
        busy = false;
        if (host() != null) {
            host().setProgressVisible(false);
        }
    }

    /** The login has ended: the progress goes away. */
    public void onLoginFinished() {
        dismissProgressDialog();
    }

    /** An automatic login (fingerprint) runs: the progress shows. */
    public void onAutoLogin() {
        showProgressDialog();
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isHtmlPageShown() {
        return htmlPageShown;
    }

    public boolean isFingerTouchShown() {
        return fingerTouchShown;
    }

    /** The host's sliding menu (its footer view). */
    public View getSlidingMenu() {
        return host() == null ? null : host().getFooterView();
    }
}
