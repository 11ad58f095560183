package intent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;

import org.json.JSONObject;

/**
 * The app's usage events: screens opened, menu items and functions used, push messages read. This
 * build has no analytics service to send them to, so each event is written to the log (tag
 * "ActionManager") with its parameters, while recording is on (enabled; pause/stop turn it off,
 * resume turns it on again). The names are the ones the screens call it by.
 */
public final class ActionManager {
    private static final String TAG = "ActionManager";
    private static final ActionManager INSTANCE = new ActionManager();

    /**
     * The request code a stock page hands its child screens (onActivityResult) to make them reload
     * their stock. A child answers to it and to the second code of its pair, the one a screen that
     * finished its own request sends; the names are the ones the screens use.
     */
    public static final int REFRESH = 1001;
    public static final int REQUEST_REFRESH = REFRESH;
    public static final int requestCodeA = REFRESH;
    public static final int requestCode = REFRESH;
    public static final int ACTION_REQUEST_CODE = REFRESH;
    public static final int REQUEST_ANALYSIS = REFRESH;
    public static final int requestCodeB = 1002;
    public static final int altRequestCode = requestCodeB;
    public static final int ACTION_RESULT_CODE = requestCodeB;
    public static final int REQUEST_DETAIL = requestCodeB;

    /** Events are recorded only while this is true. */
    public boolean enabled = true;
    private Context context;

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        enabled = true;
    }

    private void log(String event, Object params) {
        if (enabled) {
            Log.i(TAG, params == null ? event : event + " " + params);
        }
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    private void logBundle(Bundle bundle) {
        String event = bundle == null ? null : bundle.getString("FunctionEvent");
        log(event != null ? event : "FunctionEvent", describe(bundle));
    }

    // ---------------------------------------------------------------- function events

    public static void open(Context context, Bundle bundle) { INSTANCE.logBundle(bundle); }
    public static void launch(Context context, Bundle bundle) { INSTANCE.logBundle(bundle); }
    public static void dispatch(Context context, Bundle bundle) { INSTANCE.logBundle(bundle); }

    public void handleEvent(Context context, Bundle bundle) { logBundle(bundle); }
    public void doFunctionEvent(Context context, Bundle bundle) { logBundle(bundle); }
    public void trackFunctionEvent(Context context, Bundle bundle) { logBundle(bundle); }
    /** Static: pages call it on the class (ActionManager.sendEvent) as well as on the instance. */
    public static void sendEvent(Context context, Bundle bundle) { INSTANCE.logBundle(bundle); }

    /** A page shown: the fragment's class and its arguments. */
    public static void trackFragment(Context context, String name, Fragment fragment, Bundle args) {
        INSTANCE.log("Page " + (name != null ? name : fragment == null ? "" : fragment.getClass().getSimpleName()), describe(args));
    }

    // ---------------------------------------------------------------- named events

    public void logEvent(String event) { log(event, null); }
    public void logEvent(String event, String label, String value) { log(event, label + ":" + value); }
    public void logAction(Context context, String event) { log(event, null); }
    public void sendEvent(Context context, String event) { log(event, null); }
    public void sendEvent(String event, JSONObject params) { log(event, params); }
    public void track(Context context, String event) { log(event, null); }
    public void trackEvent(String event) { log(event, null); }
    public void trackEvent(Context context, String event) { log(event, null); }
    public void trackClick(String event) { log(event, null); }
    public void trackClick(Context context, String code, int index) { log(code, "index " + index); }
    public void trackPage(String page) { log("Page " + page, null); }
    public void record(String event, String label, String value) { log(event, label + ":" + value); }
    public void putString(String event, String key, String value) { log(event, key + "=" + value); }

    /** A function tab of the stock page chosen: the tab's code and the stock. */
    public void recordFunction(String[] functions, int index, boolean reselected, STKItem item) {
        String code = functions != null && index >= 0 && index < functions.length ? functions[index] : "";
        log("StockFunction " + code, item == null ? null : item.code + (reselected ? " again" : ""));
    }

    /** A result coming back to a screen (frame tag, request code). */
    public void handleActivityResult(Context context, String frame, int requestCode) {
        log("ActivityResult " + frame, requestCode);
    }

    public void handleResult(Context context, String frame, int requestCode) { handleActivityResult(context, frame, requestCode); }

    public void prepareEvent(Context context) { log("Menu", null); }
    public void prepareDecision(Context context) { log("Decision", null); }

    /** A push message read (serial number, type, message number). */
    public void processMessage(String sn, String type, String msgNo) { log("PushMessage", sn + "," + type + "," + msgNo); }
    public void saveMessage(String first, String second, String third) { log("Message", first + "," + second + "," + third); }

    /** The tracking parameter sent with news queries: none in this build. */
    public String getQueryParameter() { return ""; }

    // ---------------------------------------------------------------- recording on and off

    public void pause() { enabled = false; }
    public void stop() { enabled = false; }
    public void stopAll() { enabled = false; }
    public void release() { enabled = false; }
    public void resume(Context context) { enabled = true; }

    /** clear, clearAll, clearCache, clearSession, reset: nothing is kept between events, so there is nothing to drop. */
    public void clearAll() { log("Clear", null); }
    public void clearCache() { log("Clear", null); }
    public void clearSession() { log("Clear", null); }
    public static void clear() { INSTANCE.log("Clear", null); }
    public static void reset() { INSTANCE.log("Reset", null); }
}
