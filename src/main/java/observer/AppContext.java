/*
 * Holds app-wide state as static fields that any screen reads or writes directly. Screens register
 * ItemObservers on the bus per notification type, and notifyObservers delivers each notification
 * on the main thread. toJson copies every non-final static String, int or boolean field into JSON
 * by field name, and restore writes such values back. It only sees fields declared in AppContext
 * itself, so fields added by subclasses are not saved.
 */
package observer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drateto.variable.object.EnumSet;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Process-wide state of the running app: the observer bus that screens register on, the bundles that
 * carry values between screens, and the pending navigation (stock code, group, event) that the main
 * activity acts on when it resumes. toJson/restore keep the plain fields across a process restart.
 */
public class AppContext {
    public static Context context;

    public static final ObserverBus observerBus = new ObserverBus();
    /**
     * Both names refer to the same bus, so an observer registered under one name is reached by a
     * notification posted under the other.
     */
    public static final ObserverBus observers = observerBus;

    /** One bundle under three names: a value put under one name (WINDOW_STATUS, ...) is read under another. */
    public static Bundle data = new Bundle();
    public static Bundle appPrefs = data;
    public static Bundle dataBundle = data;

    public static boolean loggedIn;
    public static boolean quoteLoggedIn;
    public static boolean tradeLoggedIn;
    public static boolean accountLoggedIn;
    public static boolean flowActive;
    public static boolean showingHtml;
    public static boolean visibleFlag;
    public static boolean scrollFlag;
    public static boolean navigateOnStart;
    public static boolean pendingRefresh;
    public static boolean pendingStockDetail;
    public static Boolean stockDetailFlag = Boolean.FALSE;
    public static Boolean addCustomFlag = Boolean.FALSE;
    public static Boolean customListFlag = Boolean.FALSE;
    public static String stockCode;
    public static String stockMarketType;
    public static String stockDataJson;
    public static String selectedGroupId;
    public static int selectedPosition;
    public static String pendingGroupId;
    public static String pendingEvent;
    public static String thirdPartyData;
    public static String callAppData;

    /** The plain static fields (strings, numbers, booleans) as JSON, keyed by field name. */
    public static JSONObject toJson() {
        // A null field is left out of the JSON, so restore keeps whatever value that field holds
        // at the time.
        JSONObject json = new JSONObject();
        // getDeclaredFields also returns the bus, the context and the bundles, and isPlain filters
        // them out by modifier and type.
        for (Field field : AppContext.class.getDeclaredFields()) {
            if (!isPlain(field)) {
                continue;
            }
            try {
                Object value = field.get(null);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (Exception e) {
                // a field that can't be read is left out
            }
        }
        return json;
    }

    public static void restore(JSONObject json) {
        if (json == null) {
            return;
        }
        for (Field field : AppContext.class.getDeclaredFields()) {
            // A field with no key in the JSON keeps its current value, so a partial JSON only
            // changes the fields it names.
            if (!isPlain(field) || !json.has(field.getName())) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(null, json.getString(field.getName()));
                } else if (type == int.class) {
                    field.setInt(null, json.getInt(field.getName()));
                } else {
                    field.set(null, json.getBoolean(field.getName()));
                }
            } catch (Exception e) {
                // a value of another type keeps the current one
            }
        }
    }

    private static boolean isPlain(Field field) {
        int mod = field.getModifiers();
        Class<?> type = field.getType();
        // Excluding final fields keeps observerBus and observers out, and the type test leaves out
        // context and the Bundles.
        return Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                && (type == String.class || type == int.class || type == boolean.class || type == Boolean.class);
    }

    /** Observers registered per notification type; notifications are delivered on the main thread. */
    public static class ObserverBus {
        /**
         * Each type's list is created on its first register, so types nobody registered for have
         * no list and count as 0.
         */
        private final EnumMap<EnumSet.ObserverType, List<ItemObserver>> map = new EnumMap<>(EnumSet.ObserverType.class);
        private final Handler handler = new Handler(Looper.getMainLooper());

        public synchronized void register(ItemObserver observer, EnumSet.ObserverType... types) {
            for (EnumSet.ObserverType type : types) {
                List<ItemObserver> list = map.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(type, list);
                }
                // A repeated registration is ignored, so an observer gets each notification once,
                // and a single unregister removes it.
                if (!list.contains(observer)) {
                    list.add(observer);
                }
            }
        }

        public synchronized void unregister(ItemObserver observer, EnumSet.ObserverType... types) {
            for (EnumSet.ObserverType type : types) {
                List<ItemObserver> list = map.get(type);
                if (list != null) {
                    list.remove(observer);
                }
            }
        }

        public synchronized int getObserverCount(EnumSet.ObserverType type) {
            List<ItemObserver> list = map.get(type);
            return list == null ? 0 : list.size();
        }

        public void notifyObservers(final EnumSet.ObserverType type, final Bundle before, final Bundle next) {
            // When called off the main thread, the method posts itself to the main looper and
            // returns at once, so observers run later, after the caller has moved on.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyObservers(type, before, next);
                    }
                });
                return;
            }
            List<ItemObserver> copy;
            // Copying the list under the lock lets observers register or unregister during
            // delivery without changing the list being iterated. The lock is not held while
            // observer code runs.
            synchronized (this) {
                List<ItemObserver> list = map.get(type);
                copy = list == null ? new ArrayList<ItemObserver>() : new ArrayList<>(list);
            }
            for (ItemObserver observer : copy) {
                observer.onObserved(type, before, next);
            }
        }

        /**
         * post and publish are other names for notifyObservers and behave the same.
         */
        public void post(EnumSet.ObserverType type, Bundle before, Bundle next) {
            notifyObservers(type, before, next);
        }

        public void publish(EnumSet.ObserverType type, Bundle before, Bundle next) {
            notifyObservers(type, before, next);
        }
    }
}
