package observer;

import constants.PrefKeys;

import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What the screens share while the app runs: the application context, one bundle of values
 * (data, also named appPrefs and dataBundle), the stock and group in view, the login flags, and the
 * observer bus (observerBus, also named observers) that carries notifications between screens.
 * toJson / restore keep the plain fields across a restart of the activity.
 */
public final class AppContext {
    /** The application; set when the app starts. */
    public static Context context;

    /** The shared values, under the keys of PrefKeys. */
    public static final Bundle data = new Bundle();
    public static final Bundle appPrefs = data;
    public static final Bundle dataBundle = data;

    public static final ObserverBus observerBus = new ObserverBus();
    public static final ObserverBus observers = observerBus;

    public static String stockCode;
    public static String stockMarketType;
    public static String stockDataJson;
    public static String selectedGroupId;
    public static String pendingGroupId;
    public static String pendingEvent;
    public static String thirdPartyData;
    public static String callAppData;
    public static int selectedPosition;
    public static boolean addCustomFlag;
    public static boolean stockDetailFlag;
    public static boolean customListFlag;
    public static boolean visibleFlag;
    public static boolean scrollFlag;
    public static boolean showingHtml;
    public static boolean pendingStockDetail;
    public static boolean pendingRefresh;
    public static boolean navigateOnStart;
    public static boolean loggedIn;
    public static boolean accountLoggedIn;
    public static boolean tradeLoggedIn;
    public static boolean quoteLoggedIn;
    public static boolean flowActive;

    private AppContext() {
    }

    private static List<Field> plainFields() {
        List<Field> list = new ArrayList<>();
        for (Field f : AppContext.class.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && Modifier.isPublic(m)
                    && (t == String.class || t == int.class || t == boolean.class)) {
                list.add(f);
            }
        }
        return list;
    }

    /** The String, int and boolean fields; a null String is left out. */
    public static JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            for (Field f : plainFields()) {
                Object value = f.get(null);
                if (value != null) {
                    json.put(f.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Sets the fields toJson wrote; a field the JSON lacks keeps its value. */
    public static void restore(JSONObject json) {
        try {
            for (Field f : plainFields()) {
                if (!json.has(f.getName())) {
                    continue;
                }
                if (f.getType() == String.class) {
                    f.set(null, json.optString(f.getName()));
                } else if (f.getType() == int.class) {
                    f.setInt(null, json.optInt(f.getName()));
                } else {
                    f.setBoolean(null, json.optBoolean(f.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screens that listen for each kind of notification. A notification goes to the listeners
     * registered for its kind at that moment, in the order they registered; registering twice counts
     * once.
     */
    public static final class ObserverBus {
        private final Map<EnumSet.ObserverType, List<ItemObserver>> listeners = new EnumMap<>(EnumSet.ObserverType.class);

        public synchronized void register(ItemObserver observer, EnumSet.ObserverType type) {
            List<ItemObserver> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }

        public synchronized void unregister(ItemObserver observer, EnumSet.ObserverType type) {
            List<ItemObserver> list = listeners.get(type);
            if (list != null) {
                list.remove(observer);
            }
        }

        public synchronized int getObserverCount(EnumSet.ObserverType type) {
            List<ItemObserver> list = listeners.get(type);
            return list == null ? 0 : list.size();
        }

        public void notifyObservers(EnumSet.ObserverType type, Bundle data, Bundle extra) {
            List<ItemObserver> list;
            synchronized (this) {
                List<ItemObserver> current = listeners.get(type);
                list = current == null ? new ArrayList<ItemObserver>() : new ArrayList<>(current);
            }
            for (ItemObserver observer : list) {
                observer.onObserverNotify(type, data, extra);
            }
        }

        public void publish(EnumSet.ObserverType type, Bundle data, Bundle extra) { notifyObservers(type, data, extra); }
        public void post(EnumSet.ObserverType type, Bundle data, Bundle extra) { notifyObservers(type, data, extra); }
    }
}
