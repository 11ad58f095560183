package observer;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * A screen that listens on the observer bus (AppContext.observerBus) for a kind of notification
 * (EnumSet.ObserverType) with its data.
 * <p>
 * The bus calls onObserverNotify. The screens name their handler in several ways; each name below
 * hands the call on to the next, so the one a screen overrides is the one that runs.
 */
public interface ItemObserver {
    default void onObserverNotify(EnumSet.ObserverType type, Bundle data, Bundle extra) { onNotify(type, data, extra); }
    default void onNotify(EnumSet.ObserverType type, Bundle data, Bundle extra) { onItemEvent(type, data, extra); }
    default void onItemEvent(EnumSet.ObserverType type, Bundle data, Bundle extra) { onObserverEvent(type, data, extra); }
    default void onObserverEvent(EnumSet.ObserverType type, Bundle data, Bundle extra) { onNotificationReceived(type, data, extra); }
    default void onNotificationReceived(EnumSet.ObserverType type, Bundle data, Bundle extra) { onNotification(type, data, extra); }
    default void onNotification(EnumSet.ObserverType type, Bundle data, Bundle extra) { onObserved(type, data, extra); }
    default void onObserved(EnumSet.ObserverType type, Bundle data, Bundle extra) { }
}
