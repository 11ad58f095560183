package intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

import observer.AppContext;

/**
 * Actions that come from outside the running screen (a widget, a notification): their data becomes a
 * bundle with an EventType, and the main activity is opened again with it (its extras and
 * "BundleData"), where it handles the event.
 */
public class ActionHelper {

    /** The widget's data, a JSON object of strings, as a bundle. */
    public static Bundle buildBundle(Context context, String data) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(data)) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, json.optString(key));
            }
        } catch (Exception e) {
            // data that is no JSON object carries no event
        }
        return bundle;
    }

    /** An action is handled only when it names its event. */
    public static boolean isValid(Context context, Bundle bundle) {
        return bundle != null && !TextUtils.isEmpty(bundle.getString("EventType"));
    }

    /**
     * Keeps the stock the action points at for the list that shows it next; a push of a mail
     * (MESSAGE_TYPE MAIL) becomes the event that opens that message (MailDC).
     */
    public static void prepare(Bundle bundle) {
        if (bundle != null && bundle.getString("ITEM_CODE") != null) {
            AppContext.stockCode = bundle.getString("ITEM_CODE");
        }
        if (bundle != null && "MAIL".equals(bundle.getString("MESSAGE_TYPE"))) {
            bundle.putString("EventType", "MailDC");
        }
    }

    public static void openWithIntent(Activity activity, Intent intent, Bundle bundle) {
        intent.putExtras(bundle);
        intent.putExtra("BundleData", bundle);
        activity.startActivity(intent);
    }
}
