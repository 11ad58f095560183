package com.drateto.variable.object;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

    public abstract boolean validateInput(String data, String message, Bundle arg2);

    public abstract void setDividerVisible(boolean visible);

    public abstract void hideKeyboard();

    public abstract void replaceFragment(Bundle arg0, FragmentManager arg1, int arg2);

    public abstract Fragment getTopFragment();

    public abstract void finishActivity();

    public abstract void addItem(ItemSelectListener listener, String arg1, int arg2);

    public abstract void attachCallback(Activity activity, SessionController controller);

    public abstract boolean isReady();

    public abstract void refresh();

    public abstract void reset();

    public abstract void setTag2(String arg0);

    public abstract CustomStockStore getSettings2();

    public abstract void removeTab(String arg0);

    public abstract void addLabelRow(LinearLayout arg0, String arg1);

    public abstract void setTitle2(CharSequence arg0);

    public abstract void clearCache();

    public abstract void clearSelection();

    public abstract boolean toggleSelection(boolean arg0);

    public abstract Fragment getCurrentFragment();

    public abstract void onSaveArgs(Bundle arg0);

    public abstract void setTabText(int arg0, String arg1);

    public abstract void navigateTo(int itemId, Bundle data);

    public abstract Fragment createTabFragment(String arg0, Bundle arg1);

    public abstract void scrollToTop();

    public abstract View getToolbar();

    public abstract void restoreState(Bundle arg0);

    public abstract boolean checkArguments(Bundle arg0);

    public abstract void saveValues(String arg0, String arg1, String arg2);

    public abstract boolean isShowing();

    public abstract boolean isAttached();

    public abstract boolean isSecure();

    public abstract void showMessage(Context arg0, String arg1, String arg2);

    public abstract void openPage(Activity arg0, String arg1);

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

    public abstract void setScrollState(boolean arg0);

    /**
     * Unlike replaceFragment, this method also takes a tab id, a page id and the fragment itself.
     */
    public abstract void showFragment(Bundle arg0, FragmentManager arg1, int tabId, int pageId, Fragment fragment);

    public abstract Fragment createFragment(String arg0);

    public abstract void addFragment(Bundle arg0, int tabId, Fragment fragment);

    public abstract Fragment getFragmentFor(EnumSet.EventType arg0);

    public abstract boolean isEnabledActionContent();

    public abstract boolean isEnabledActionGroup();

    /** Goes back as the system back key does. */
    default void goBack(Activity activity) {
        activity.onBackPressed();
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

    default void dismissProgress() {
        if (this instanceof ActivityCallbacks) {
            ((ActivityCallbacks) this).hideProgress();
        }
    }

    default void startLoading() {
        if (this instanceof ActivityCallbacks) {
            ((ActivityCallbacks) this).startLoading();
        }
    }
}
