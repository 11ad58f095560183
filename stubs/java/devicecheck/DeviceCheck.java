package devicecheck;

import android.app.Activity;

import app.login.SymbolState;

/**
 * Stand-in for the telecom's device check of the lite version (an outside charge/licence-type service that
 * tells whether a telecom-charged user's device may run the lite version's features). The service can't be
 * had here: like a licence server stand-in, it answers nothing, so it neither grants nor refuses anything
 * (getResult() stays null and the app keeps its own state).
 */
public class DeviceCheck {
    private SymbolState result;

    /** Asks the service about this Android release and device for the activity; no service answers here. */
    public void check(String release, String device, Activity activity) {
        result = null;
    }

    /** The service's answer, null when there is none. */
    public SymbolState getResult() {
        return result;
    }
}
