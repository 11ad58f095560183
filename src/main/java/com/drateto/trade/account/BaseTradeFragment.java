/*
 * Base fragment for trade pages: it binds to the host activity on attach, loads the shared
 * preference store and property sets on create, and gives subclasses helpers for talking to the
 * host. Requests to the host travel as a Bundle with FunctionType, FunctionEvent and Config keys,
 * passed to IFunction.onSaveArgs. A network listener can be registered for each fragment and is
 * removed when the view is destroyed, and a floating window view, once shown, is removed on pause.
 * The host must implement IFunction, because onCreate casts it without a check.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.bridge.LoginBridge;
import app.net.DataCallback;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.plugin.InputHandler;
import app.plugin.ServiceLocator;
import app.resource.ResourceIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;

import storage.PreferenceStore;
import util.Logger;

import java.util.Properties;

/**
 * Subclasses override the empty hooks (onEventReceived, onFloatingViewCreated, handleCommand) and
 * set registerOnCreate before onCreateView to receive server events.
 */
public class BaseTradeFragment extends Fragment implements InputHandler {
    protected Bundle arguments;
    protected Activity hostActivity;
    /** The host activity again, under the name the login pages use. */
    protected Activity activity;
    /** The host's functions as the login and account pages call them. */
    protected FunctionCallback functionCallback;
    /** The app's texts, under the name the login pages use. */
    protected Properties messageProperties;
    protected Fragment selfFragment;
    protected PreferenceStore tradeSession;
    protected Properties functionProperties;
    protected Properties appProperties;
    protected Properties configProperties;
    protected ActionBar actionBar;
    protected IFunction functionHost;
    protected DataCallback eventListener;
    /**
     * Set in onDestroyView and cleared in onCreateView, so late callbacks can check whether the
     * view still exists.
     */
    protected boolean viewDestroyed;
    protected final int largeTextSize = 18;
    protected final int mediumTextSize = 16;
    protected final int smallTextSize = 12;
    protected final int paddingSmall = 5;
    protected final int buttonHeight = 60;
    protected final int rowHeight = 35;
    protected WindowManager windowManager;
    public ImageView floatingView;
    protected WindowManager.LayoutParams floatingLayoutParams = null;
    /**
     * Read in onCreateView; when true, the fragment registers its network listener each time its
     * view is created.
     */
    protected boolean registerOnCreate;
    /**
     * False from onStart or onCreateView until onStop.
     */
    protected boolean stopped = false;

    /**
     * Read from the "Composite" argument only when that key is present; otherwise it keeps its
     * default of false.
     */
    protected boolean composite = false;
    protected boolean compositeChild = false;
    private boolean interactive = true;

    /**
     * Builds the same EventManager bundle as sendFunctionEvent, but for any activity. It does
     * nothing when the activity is not an IFunction, where the instance method relies on
     * functionHost instead.
     */
    protected static void sendEventToActivity(Activity activity, String eventName, Bundle config) {
        Bundle functionArgs = new Bundle();
        functionArgs.putString("FunctionType", "EventManager");
        functionArgs.putString("FunctionEvent", eventName);
        functionArgs.putBundle("Config", config);
        if (activity instanceof IFunction) {
            ((IFunction) activity).onSaveArgs(functionArgs);
        }
    }

    private void hideTitle(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onPermissionsResult(int requestCode,
                                       @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Returns false, which reports the permission result as unhandled; subclasses that request
        // permissions override this.
        return false;
    }

    /**
     * Forwards the flag to the host, so functionHost must be set (the host implements IFunction).
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            functionHost.setProgressVisible(true);
        } else {
            functionHost.setProgressVisible(false);
        }
    }

    protected void registerEventListener() {
        // Removing any earlier listener first keeps at most one listener for this fragment, so
        // calling this twice replaces the first listener.
        unregisterEventListener();
        eventListener = new DataCallback() {
            @Override
            public void onServerInfo(ServerInfo serverInfo) {
                onEventReceived(serverInfo);
            }
        };
        // The listener is keyed by this fragment's toString(), and unregisterEventListener removes
        // it with the same key.
        NetworkManager.getInstance().addListener(toString(), eventListener);
    }

    protected void onEventReceived(ServerInfo serverInfo) {
    }

    /**
     * Returns true only when a listener was actually removed; a second call returns false and does
     * nothing.
     */
    public boolean unregisterEventListener() {
        if (eventListener != null) {
            NetworkManager.getInstance().removeListener(toString());
            eventListener = null;

            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        this.activity = activity;
        this.functionCallback = new FunctionCallback(activity);

        try {
            // A host that is not an AppCompatActivity, or a null action bar making hideTitle fail,
            // both land in the catch, which leaves actionBar null; getActionBar retries later.
            this.actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            hideTitle(actionBar);
        } catch (Exception localException) {
            actionBar = null;
        }

        try {
            functionHost = (IFunction) activity;
        } catch (ClassCastException e) {
            functionHost = null;
        }

        // A null getArguments() leaves any value already in arguments in place.
        if (this.getArguments() != null) {
            this.arguments = this.getArguments();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The cast inside setHostLoadingState is unchecked, so a host that is not an IFunction
        // fails here.
        setHostLoadingState(false);
        selfFragment = this;
        tradeSession = TradeUtility.getPreferenceStore(hostActivity);
        functionProperties = ConfigLoader.loadFunctionProperties(hostActivity);
        appProperties = ConfigLoader.loadAppProperties(hostActivity);
        // Both names point to the same Properties object, not a copy.
        messageProperties = appProperties;
        configProperties = ConfigLoader.loadConfigProperties(hostActivity);

        // After recreation, the "Config" bundle written by onSaveInstanceState replaces the
        // arguments, and the host fields are filled again if they are missing.
        if (savedInstanceState != null) {
            if (hostActivity == null) {
                hostActivity = getActivity();
            }

            if (selfFragment == null) {
                selfFragment = this;
            }

            if (functionHost == null) {
                try {
                    functionHost = (IFunction) hostActivity;
                } catch (ClassCastException e) {
                    functionHost = null;
                }
            }

            if (savedInstanceState.containsKey("Config")) {
                arguments = savedInstanceState.getBundle("Config");

                if (arguments.containsKey("Composite"))
                    composite = arguments.getBoolean("Composite");

                // getBoolean gives false when "CompositeChild" is absent.
                compositeChild = arguments.getBoolean("CompositeChild");
            }
        } else if (arguments != null) {
            if (arguments.containsKey("Composite"))
                composite = arguments.getBoolean("Composite");

            compositeChild = arguments.getBoolean("CompositeChild");
        }

        // shouldAdjustResize() returning true selects ADJUST_RESIZE, and false selects
        // ADJUST_PAN; below SDK 11 the mode is always ADJUST_PAN.
        if (AppConfig.sdkVersion >= 11) {
            if (shouldAdjustResize()) {
                hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } else {
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;

        // The listener registered here is removed again in onDestroyView, so it lives as long as
        // the view does.
        if (true == registerOnCreate) {
            registerEventListener();
        }

        if (getActionBar() != null) {
            getActionBar().show();
        }
        stopped = false;
        // The base Fragment supplies no layout here, so subclasses return their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        unregisterEventListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped on detach; getPropertyArray reloads functionProperties on demand if it is still
        // used afterwards.
        appProperties = null;
        functionProperties = null;
        configProperties = null;
    }

    @Override
    public void handleCommand(String command) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so the key is reported as unhandled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the view added by showFloatingView. Clearing windowManager stops a later pause
        // from removing it a second time, and nothing adds the view back on resume.
        if (windowManager != null) {
            windowManager.removeView(floatingView);
            windowManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("BaseFragment: " + getClass().getSimpleName());

        // Runs on every resume, not only the first.
        ServiceLocator.fragmentProvider.onFragmentResumed();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (arguments != null)
            bundle.putBundle("Config", arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the flag is set and the host is a LoginBridge, the account view is pushed below the
        // header. The top margin is the toolbar height when the header layout exists and is not
        // GONE, and 0 otherwise; the other three sides are passed as -1.
        if (ACCInfo.getInstance().isActiveBackNew) {
            if (hostActivity instanceof LoginBridge) {
                LayoutController accountView = ((LoginBridge) hostActivity).createAccountView(hostActivity);
                if (accountView.isAdjustable()) {
                    int top = 0;
                    if (functionHost.getHeaderLayout() != null && functionHost.getHeaderLayout().getVisibility() != View.GONE) {
                        top = getResources().getDimensionPixelSize(ResourceIds.toolbar_height);
                    }
                    accountView.setMargins(-1, top, -1, -1);
                }
            }
        }
    }

    public void showFloatingView() {
        // Creates a 64 by 64 pixel window at x 0, y 0. Because it is not focusable and not
        // touch-modal, key input and touches outside it reach the windows behind it.
        windowManager = (WindowManager) hostActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        floatingLayoutParams = new WindowManager.LayoutParams();
        floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        floatingLayoutParams.format = PixelFormat.RGBA_8888;
        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatingLayoutParams.x = 0;
        floatingLayoutParams.y = 0;
        floatingLayoutParams.width = 64;
        floatingLayoutParams.height = 64;
        floatingView = new ImageView(hostActivity);
        // The hook runs before addView, so subclasses can set the image and listeners while the
        // view is still unattached.
        onFloatingViewCreated();

        windowManager.addView(this.floatingView, floatingLayoutParams);
    }

    protected void onFloatingViewCreated() {
    }

    /**
     * Takes a comma-separated string property and splits it, so "a,b,c" gives ["a","b","c"]. If
     * getProperty gives null (key missing or value not a String), it casts the raw value to
     * String[]. A missing key, or a value of any other type, ends in null, because the cast error
     * is swallowed.
     */
    protected String[] getPropertyArray(String key) {
        if (functionProperties == null) {
            functionProperties = ConfigLoader.loadFunctionProperties(hostActivity);
        }

        String[] result = null;

        try {
            if (functionProperties.getProperty(key) == null) {
                result = (String[]) functionProperties.get(key);
            } else {
                result = functionProperties.getProperty(key).split(",");
            }
        } catch (Exception localException) {
        }

        return result;
    }

    /**
     * Tries to get the action bar again only while it is null; after one success, the cached bar
     * is returned.
     */
    protected ActionBar getActionBar() {
        if (actionBar == null) {
            try {
                actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
                hideTitle(actionBar);
            } catch (Exception localException) {
                actionBar = null;
            }
        }

        return actionBar;
    }

    protected ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /** Opens another page of the app by its function name. */
    protected void switchPage(String functionEvent, Bundle config) {
        sendEventManagerEvent(functionEvent, config);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    protected void sendEventManagerEvent(String functionEvent, Bundle functionData) {
        sendFunctionEvent("EventManager", functionEvent, functionData);
    }

    protected void sendFunctionEvent(String functionType, String functionEvent,
                                     Bundle functionData) {
        Bundle functionArgs = new Bundle();
        functionArgs.putString("FunctionType", functionType);
        functionArgs.putString("FunctionEvent", functionEvent);
        functionArgs.putBundle("Config", functionData);
        // Needs functionHost to be set; the host reads the request from the FunctionType,
        // FunctionEvent and Config keys.
        functionHost.onSaveArgs(functionArgs);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setHostLoadingState(boolean loadingState) {
        ((IFunction) getActivity()).setEnabledState(loadingState);
    }

    /**
     * Subclasses return true to get ADJUST_RESIZE; onCreate reads this once.
     */
    public boolean shouldAdjustResize() {
        return false;
    }

    /** Whether this page is an order frame (NewOrderFrame says so). */
    public boolean isOrderFrame() {
        return false;
    }
}
