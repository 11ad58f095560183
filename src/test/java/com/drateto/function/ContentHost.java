package com.drateto.function;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.variable.object.ActivityCallbacks;
import com.drateto.variable.object.IFunction;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The content screens' host for tests while the app's main activity doesn't build: an activity with
 * its toolbar as action bar and the content frame (as MainActivity sets them up), and an IFunction that records the functions a screen opens (doFunctionEvent, startForResult)
 * and does nothing else. A screen is put in the frame by FragmentLauncher, as the menus do.
 */
public final class ContentHost {
    /** The activity: it takes the back buttons the pages register (IVariableFunction), as the app's does. */
    public static class HostActivity extends AppCompatActivity implements com.drateto.variable.object.IVariableFunction, ActivityCallbacks {
        public android.view.View backButton;

        /** ActivityCallbacks: only attachActionButton (its default) is used by the pages. */
        @Override public void showPage(Bundle bundle) { }
        @Override public void startLoading() { }
        @Override public void hideProgress() { }
        @Override public void refreshData() { }
        @Override public void logoutIfNecessary() { }
        @Override public void logFileSaveError(Exception e, String message) { }
        @Override public android.view.View getFunctionLayout() { return null; }

        @Override
        public void registerBackButton(android.view.View button) {
            backButton = button;
        }
    }

    public final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    public final List<Bundle> opened = new ArrayList<>();
    public final IFunction host = (IFunction) Proxy.newProxyInstance(IFunction.class.getClassLoader(),
            new Class<?>[]{IFunction.class, ActivityCallbacks.class}, (proxy, method, args) -> {
                if (method.getName().equals("doFunctionEvent") || method.getName().equals("startForResult")) {
                    opened.add((Bundle) args[0]);
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
            });

    public ContentHost() {
        dropViewModelFactory();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(activity);
        // the action bar's height, so a screen's custom bar view doesn't take the whole window
        root.addView(toolbar);
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(IdRes2.content_frame);
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
        activity.setSupportActionBar(toolbar);
        // every screen and page the screens hold gets the host, as the main activity is theirs
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).mainHost = host;
                    ((BaseFragment) f).host = host;
                    ((BaseFragment) f).MainHost = host;
                    ((BaseFragment) f).functionHost = host;
                }
            }
        }, true);
    }

    /**
     * The view models' factory keeps the first Application it is handed in a static field, and Robolectric
     * runs the test classes in one class loader with a new Application each: drop the last test's.
     */
    public static void dropViewModelFactory() {
        try {
            java.lang.reflect.Field shared = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            shared.setAccessible(true);
            shared.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen as the menu's route does: its FunctionEvent and Config into the content frame. */
    public <T extends BaseFragment> T open(T screen, String event, Bundle config) {
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", event);
        page.putBundle("Config", config);
        FragmentLauncher.launch(activity, activity.getSupportFragmentManager(), IdRes2.content_frame, page, screen, 0);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Runs the main thread until the condition holds (answers come from the stand-in servers' threads). */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The first web view among a view and its children. */
    public static android.webkit.WebView webView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a view shows (its own, or its children's). */
    public static List<String> texts(android.view.View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
