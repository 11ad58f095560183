package intent;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;

import app.plugin.ServiceLocator;
import launcher.FunctionLauncher;
import observer.AppContext;
import observer.ItemObserver;

/**
 * The menus' route: a menu or bottom-bar entry is a function code. The fragment provider
 * (ServiceLocator.fragmentProvider) handles the codes it knows (menu pages, orders, web pages, apps);
 * the host handles the product's own menu codes (MENU_...), and one it doesn't know gets the
 * "function not supported" message; any other code is the FunctionEvent of a screen, which the host
 * opens with the entry's extras as the screen's Config.
 */
public class ActionDispatcher {

    public static boolean dispatch(Activity activity, String code, String title, IFunction host, Bundle extras) {
        if (TextUtils.isEmpty(code) || activity == null) {
            return false;
        }
        if (ServiceLocator.fragmentProvider != null
                && ServiceLocator.fragmentProvider.handleEvent(activity, code, title, host, extras)) {
            return true;
        }
        if (host == null) {
            return false;
        }
        if (code.startsWith("MENU_")) {
            // the product's own menu codes: the host opens what each stands for (MyDrateto.validateInput);
            // one it doesn't know gets the launcher's "function not supported" message
            if (!host.validateInput(code, title, extras != null ? extras : new Bundle())) {
                FunctionLauncher.with(host).notSupported();
            }
            return true;
        }
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", code);
        Bundle config = extras != null ? new Bundle(extras) : new Bundle();
        if (!TextUtils.isEmpty(title)) {
            config.putString("Title", title);
        }
        args.putBundle("Config", config);
        host.onSaveArgs(args);
        return true;
    }

    /** A dialog entry (such as ORDER_VOICE_DIALOG) goes the same route as a menu entry. */
    public static boolean showDialog(Activity activity, String code, String title, IFunction host, Bundle extras) {
        return dispatch(activity, code, title, host, extras);
    }

    /** Lets the activity receive the pushes that arrive while it runs (NOTIFICATION_RECEIVER). */
    public static void registerPush(Activity activity) {
        if (activity instanceof ItemObserver) {
            AppContext.observerBus.register((ItemObserver) activity, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        }
    }
}
