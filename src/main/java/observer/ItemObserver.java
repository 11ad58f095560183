package observer;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * Receives the notifications posted on AppContext.observerBus for the types it registered for.
 * The screens name the callback differently (onObserved, onNotify, onNotification, ...); the bus
 * calls onObserved, and each name hands on to the next, so whichever one a screen overrides is reached.
 */
public interface ItemObserver {

    default void onObserved(EnumSet.ObserverType type, Bundle before, Bundle next) {
        onNotify(type, before, next);
    }

    default void onNotify(EnumSet.ObserverType type, Bundle before, Bundle next) {
        onNotification(type, before, next);
    }

    default void onNotification(EnumSet.ObserverType type, Bundle before, Bundle next) {
        onObserverNotify(type, before, next);
    }

    default void onObserverNotify(EnumSet.ObserverType type, Bundle before, Bundle next) {
        onObserverEvent(type, before, next);
    }

    default void onObserverEvent(EnumSet.ObserverType type, Bundle before, Bundle next) {
        onItemEvent(type, before, next);
    }

    default void onItemEvent(EnumSet.ObserverType type, Bundle before, Bundle next) {
        onNotificationReceived(type, before, next);
    }

    default void onNotificationReceived(EnumSet.ObserverType type, Bundle before, Bundle next) {
    }
}
