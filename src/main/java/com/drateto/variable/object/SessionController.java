package com.drateto.variable.object;

import android.os.Bundle;

/**
 * Callback from the login flow to the screen that started it: results and the flow's end are handed
 * to onResult, and an ended session (failure, timeout, the user leaving) to onFailure / onExit.
 */
public interface SessionController {

    void onResult(int code, Bundle bundle);

    default void onFailure(int code, Bundle bundle) {
        onExit(code, bundle);
    }

    default void onExit(int code, Bundle bundle) {
    }

    /** Ends the session (the user chose to leave after an error). */
    default void dispatch(int code, Bundle bundle) {
        onFailure(code, bundle);
    }

    /** The flow is done (LoginFlow.forceLogout at the end of a login): the screen goes on, as onResult. */
    default void navigate(int code, Bundle bundle) {
        onResult(code, bundle);
    }
}
