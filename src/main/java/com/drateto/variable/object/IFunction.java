package com.drateto.variable.object;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import model.CustomStockStore;
import model.ModelData;

/**
 * Contract for a host screen: layout access, fragment navigation, action toggles and security
 * checks. Members declared in an interface are implicitly public and abstract, so every
 * implementer must supply all of them, except the default methods at the end, which work on the
 * host activity itself.
 */
public interface IFunction {

    /**
     * Receives one pass or fail result per check type.
     */
    public interface OnSecurityCheckListener {

        /**
         * Each constant names one check that is reported through onCheckPassed or onCheckFailed.
         */
        public enum Type {
            screenCaptureCheck, emulatorCheck, rootCheck, usbDebugCheck
        }
        public void onCheckPassed(Type type);
        public void onCheckFailed(Type type);
    }

    public abstract ModelData getModel();

    /**
     * The four listener methods take the same OnSecurityCheckListener; each returns a boolean
     * result.
     */
    public abstract boolean hasSecurityCheck(OnSecurityCheckListener listener);

    public abstract boolean registerSecurityCheck(OnSecurityCheckListener listener);

    public abstract boolean unregisterSecurityCheck(OnSecurityCheckListener listener);

    public abstract boolean addSecurityCheck(OnSecurityCheckListener listener);

    public abstract void dismiss();

    public abstract void resume();

    public abstract void close();

    /**
     * Turns a string into an EnumSet.EventType, which getFragmentFor later takes as its key.
     */
    public abstract EnumSet.EventType parseEventType(String input);

    public abstract View getRootView();

    public abstract LinearLayout getHeaderLayout();

    public abstract View getFooterView();

    public abstract void setEnabledState(boolean enabled);

    public abstract RelativeLayout getContainer();

    public abstract void setProgressVisible(boolean visible);

    public abstract void setScrollable(boolean scrollable);

    public abstract boolean canScroll();

    public abstract void setSubtitle(String title);

    public abstract View getContentView();

    /**
     * The event type is a plain int here, whereas parseEventType and getFragmentFor use
     * EnumSet.EventType.
     */
    public abstract void setPageView(int eventType, View view);

    public abstract void setInteractive(boolean enabled);

    public abstract boolean validateInput(String data, String message, Bundle bundle);

    public abstract void setDividerVisible(boolean visible);

    public abstract void hideKeyboard();

    public abstract void replaceFragment(Bundle bundle, FragmentManager fm, int containerId);

    public abstract Fragment getTopFragment();

    public abstract void finishActivity();

    public abstract void addItem(ItemSelectListener listener, String text, int code);

    public abstract void attachCallback(Activity activity, SessionController controller);

    public abstract boolean isReady();

    public abstract void refresh();

    public abstract void reset();

    public abstract void setTag2(String tag);

    public abstract CustomStockStore getSettings2();

    public abstract void removeTab(String event);

    public abstract void addLabelRow(LinearLayout layout, String text);

    public abstract void setTitle2(CharSequence title);

    public abstract void clearCache();

    public abstract void clearSelection();

    public abstract boolean toggleSelection(boolean login);

    public abstract Fragment getCurrentFragment();

    public abstract void onSaveArgs(Bundle args);

    public abstract void setTabText(int index, String text);

    public abstract void navigateTo(int itemId, Bundle data);

    public abstract Fragment createTabFragment(String name, Bundle bundle);

    public abstract void scrollToTop();

    public abstract View getToolbar();

    public abstract void restoreState(Bundle state);

    public abstract boolean checkArguments(Bundle bundle);

    public abstract void saveValues(String arg0, String arg1, String arg2);

    public abstract boolean isShowing();

    public abstract boolean isAttached();

    public abstract boolean isSecure();

    public abstract void showMessage(Context context, String title, String message);

    public abstract void openPage(Activity activity, String flowId);

    /**
     * Takes three strings and returns a boolean verdict.
     */
    public abstract boolean verifyToken(String token, String event, String securityTime);

    public abstract void bindActivity(Activity activity);

    public abstract void forceSortListView();

    /**
     * setActionSort, setActionGroup and setActionContent are each paired with an isEnabled query
     * below.
     */
    public abstract void setActionSort();

    public abstract boolean isEnabledActionSort();

    public abstract void setActionGroup();

    public abstract void setActionContent();

    public abstract Bundle getArguments2();

    public abstract void setScrollState(boolean state);

    /**
     * Unlike replaceFragment, this method also takes a tab id, a page id and the fragment itself.
     */
    public abstract void showFragment(Bundle config, FragmentManager fm, int tabId, int pageId, Fragment fragment);

    public abstract Fragment createFragment(String name);

    public abstract void addFragment(Bundle bundle, int tabId, Fragment fragment);

    public abstract Fragment getFragmentFor(EnumSet.EventType type);

    public abstract boolean isEnabledActionContent();

    public abstract boolean isEnabledActionGroup();

    /** showFragment for a screen named by the bundle's FunctionEvent, into the layout targetLayout. */
    default void showFragment(Bundle config, FragmentManager fm, int targetLayout) {
        showFragment(config, fm, targetLayout, 0, null);
    }

    /** Goes back as the system back key does: its press and release go through the activity's key handling. */
    default void goBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    default boolean isLoggedIn() {
        return AppSettings.isLoggedIn();
    }

    /** The host activity is finishing. */
    default boolean isExiting() {
        return this instanceof Activity && ((Activity) this).isFinishing();
    }

    /** The host activity is being recreated (for example after a rotation). */
    default boolean isRestarting() {
        return this instanceof Activity && ((Activity) this).isChangingConfigurations();
    }

    /** Hides the progress bar through the host's handler (clearCache). */
    default void dismissProgress() {
        clearCache();
    }

    default void startLoading() {
        if (this instanceof ActivityCallbacks) {
            ((ActivityCallbacks) this).startLoading();
        }
    }

    // ---- the host's flow: only the host activity knows what each step opens ----

    /** Opens the main page after the login files are loaded (full mode). */
    void startMain();

    /** Opens only the quick event page after the login files are loaded. */
    void startQuickEventOnly();

    void onLoginFinish();

    void onFileComplete();

    void onLoginCanceled();

    void enterMainMenu();

    void goToMainPage(Activity activity);

    void setSubPageMode(boolean subPage);

    void setLoginView(LinearLayout layout, String message);

    /** A function bundle waits to be opened after the login (and is kept when keep is true). */
    boolean hasPendingBundle(boolean keep);

    Bundle getPendingBundle();

    /** Opens a pending function bundle; false when the host cannot. */
    boolean handleBundle(Bundle bundle);

    boolean needReLogin();

    void setReLogin(boolean reLogin);

    void setLoginRedirect(boolean redirect);

    // ---- the same jobs as members above, under the names other screens call ----

    /**
     * The four security checks under the names the login flow calls them by, in the order of
     * OnSecurityCheckListener.Type: each returns whether the check takes over (and will report
     * through the listener).
     */
    default boolean checkScreenCapture(OnSecurityCheckListener listener) {
        return hasSecurityCheck(listener);
    }

    default boolean checkEmulator(OnSecurityCheckListener listener) {
        return registerSecurityCheck(listener);
    }

    default boolean checkRoot(OnSecurityCheckListener listener) {
        return unregisterSecurityCheck(listener);
    }

    default boolean checkUsbDebug(OnSecurityCheckListener listener) {
        return addSecurityCheck(listener);
    }

    // The progress bar of the host under the screens' names: shown and hidden through the host's
    // handler (startLoading, clearCache), so answers on the network thread may call them too;
    // setProgressVisible is the bottom bar's.
    default void showLoading() {
        startLoading();
    }

    default void showProgress() {
        startLoading();
    }

    default void showProgressDialog() {
        startLoading();
    }

    default void hideLoading() {
        clearCache();
    }

    default void hideProgress() {
        clearCache();
    }

    default void dismissLoading() {
        clearCache();
    }

    default void dismissProgressDialog() {
        clearCache();
    }

    default void setTitle(String title) {
        setTitle2(title);
    }

    default void hideSoftInput() {
        hideKeyboard();
    }

    default void resetView() {
        reset();
    }

    default void setCachedView(int eventType, View view) {
        setPageView(eventType, view);
    }

    default boolean isHtmlPageShowing() {
        return isShowing();
    }

    /** Starts the login with the screen's session controller. */
    default void startLoginProcess(Activity activity, SessionController controller) {
        attachCallback(activity, controller);
    }

    /** The sliding menu is the host's footer view. */
    default View getSlidingMenu() {
        return getFooterView();
    }

    /** The custom stock lists (the store of getSettings2). */
    default CustomStockStore getCustomListModel() {
        return getSettings2();
    }

    default CustomStockStore getCustomStockSource() {
        return getSettings2();
    }

    /** Opens the page a bundle describes (doFunctionEvent under the pages' name). */
    default void openPage(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    /** Opens the function a bundle describes ("FunctionType", "FunctionEvent", ...) as a page. */
    default void doFunctionEvent(Bundle bundle) {
        if (this instanceof ActivityCallbacks) {
            ((ActivityCallbacks) this).showPage(bundle);
        }
    }

    default void doFunctionEvent(Bundle bundle, int requestCode, Fragment from) {
        doFunctionEvent(bundle);
    }

    default void openFunction(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void launchFunction(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void openEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void dispatchEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void handleFunctionEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void startFlow(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void showHtmlPage(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void startForResult(Bundle bundle, int requestCode, Fragment from) {
        doFunctionEvent(bundle);
    }

    default void startFunction(Bundle bundle, int requestCode, Fragment from) {
        doFunctionEvent(bundle);
    }

    default void startFunctionForResult(Bundle bundle, int requestCode, Fragment from) {
        doFunctionEvent(bundle);
    }

    // ---- the host's bars ----

    default void setToolbarVisible(boolean visible) {
        setVisible(getToolbar(), visible);
    }

    default void setBottomMenuVisible(boolean visible) {
        setVisible(getFooterView(), visible);
    }

    default void showBottomMenu(boolean show) {
        setBottomMenuVisible(show);
    }

    default void setBottomBarVisible(boolean visible) {
        setBottomMenuVisible(visible);
    }

    default void setBottomMenuHidden(boolean hidden) {
        setBottomMenuVisible(!hidden);
    }

    /** A page with its own pager takes the swipes: locked, the host does not scroll. */
    default void setLocked(boolean locked) {
        setScrollable(!locked);
    }

    /** Drops what the previous page left on the host (its progress). */
    default void resetState() {
        dismissProgress();
    }

    default void setBottomMenuEnable(boolean enabled) {
        View footer = getFooterView();
        if (footer != null) {
            footer.setEnabled(enabled);
        }
    }

    default void setMenuVisible(boolean visible) {
        setVisible(getHeaderLayout(), visible);
    }

    default void setNavigationVisible(boolean visible) {
        setMenuVisible(visible);
    }

    default void setMenuEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    /** Whether the sliding menu may be opened while a screen is shown. */
    default void setSlidingEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    default void setNavigationEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    /** Shows the host's own action bar view instead of the default title. */
    default void enableCustomBar(boolean custom) {
        if (this instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) this).getSupportActionBar();
            if (bar != null) {
                bar.setDisplayShowCustomEnabled(custom);
                bar.setDisplayShowTitleEnabled(!custom);
            }
        }
    }

    default void setDefaultActionBarEnabled(boolean enabled) {
        enableCustomBar(!enabled);
    }

    default void refreshActionBar() {
        if (this instanceof Activity) {
            ((Activity) this).invalidateOptionsMenu();
        }
    }

    default void refreshMenu() {
        refreshActionBar();
    }

    /** The stock detail frames' names: the page's own bottom buttons (setPageView), their frame, a button's text. */
    default void attachContentView(int pageCode, View pageLayout) {
        setPageView(pageCode, pageLayout);
    }

    default RelativeLayout getBottomLayout() {
        return getContainer();
    }

    default void setBottomMenuText(int index, String text) {
        setTabText(index, text);
    }

    /** The frame shows its own bottom menu (custom_bottom_menu) instead of the host's buttons. */
    default boolean isCustomBottomMenu() {
        return false;
    }

    /** The same under the old frame's names: the host takes touches again, its side menu, its tool bar. */
    default void enableTouch() {
        setEnabledState(true);
    }

    default View getSideMenu() {
        return getSlidingMenu();
    }

    default void setTitleBarVisible(boolean visible) {
        setToolbarVisible(visible);
    }

    /** The same under the double frame's names. */
    default void addContentView(int pageCode, View pageLayout) {
        attachContentView(pageCode, pageLayout);
    }

    default void setBottomButton(int index, String text) {
        setBottomMenuText(index, text);
    }

    default boolean isBottomShown() {
        return isCustomBottomMenu();
    }

    default void setStockFlags(String marketFlags) {
        updateCrosshairData(marketFlags);
    }

    /** A stock quoted on two markets: the host shows the delay hint (setInteractive). */
    default void setDualMarket(boolean dualMarket) {
        setInteractive(dualMarket);
    }

    /** The hint of a stock's market flags (setSubtitle). */
    default void updateCrosshairData(String marketFlags) {
        setSubtitle(marketFlags);
    }

    static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---- usage tracking and error reports: written to the log ----

    default void recordAction(String action) {
        android.util.Log.i("IFunction", "action " + action);
    }

    default void sendEvent(String event) {
        recordAction(event);
    }

    /** Opens the function a bundle names (FunctionType, FunctionEvent, Config). */
    default void sendEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    default void trackOrder(String event, String key, String value) {
        recordAction(event + " " + key + "=" + value);
    }

    default void setParameter(String event, String key, String value) {
        recordAction(event + " " + key + "=" + value);
    }

    default void reportError(String message) {
        android.util.Log.e("IFunction", message);
    }

    /**
     * Whether a typed stock code follows the app's input rule (rule: a regular expression, none for
     * any code); the order pages mark a code that breaks it and show message beside it.
     */
    default boolean checkStockId(String code, String rule, String message) {
        return rule == null || rule.isEmpty() || (code != null && code.matches(rule));
    }
}
