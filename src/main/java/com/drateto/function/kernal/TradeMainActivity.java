package com.drateto.function.kernal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drateto.function.ChargeFragment;
import com.drateto.function.FragmentLauncher;
import com.drateto.function.IdRes2;
import com.drateto.function.StockDetailFragment;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.OnStockSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter2;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.CustomDialog;

import java.util.ArrayList;

import app.login.flow.LoginManager;
import app.plugin.MessageReceiver;
import app.plugin.NavigationHost;
import app.plugin.ServiceLocator;
import app.plugin.TradeParamsHolder;
import model.ModelData;
import notes.PermissionCallback;
import order.OrderEventListener;
import plugin.ErrorHandler;
import plugin.PagerArgs;
import plugin.PagerParams;
import provider.MenuProvider;
import provider.SubMenuProvider;

/**
 * The trading app's main activity: what MainActivity leaves to the product. It opens the functions
 * (a page bundle of FunctionType, FunctionEvent and Config) in the content frame, making the screen
 * through the product's createTabFragment, the framework's screens of the event types, or the
 * fragment provider; and it declares the hooks the product (MyDrateto) fills: its menus, its start
 * and theme, its messages.
 */
public abstract class TradeMainActivity extends MainActivity implements ErrorHandler, NavigationHost {
    private final ModelData model = new ModelData();
    private OrderEventListener orderEventListener;
    private boolean actionSort;
    private boolean actionGroup;
    private boolean actionContent;
    private boolean scrollState;
    private Fragment resultTarget;
    private int resultRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applySecureFlag();
        super.onCreate(savedInstanceState);
        handleLaunchIntent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustFontScale(newConfig);
    }

    /** Opens the function the page bundle names in the content frame. */
    public void startFunction(Bundle args) {
        onSaveArgs(args);
    }

    @Override
    public void onSaveArgs(Bundle args) {
        if (args == null || TextUtils.isEmpty(args.getString("FunctionEvent"))) {
            return;
        }
        String event = args.getString("FunctionEvent");
        Fragment fragment = createTabFragment(event, args.getBundle("Config"));
        if (fragment == null && event.equals("PersonalMessageDetail")) {
            // the message a push or the message list opens (dispatchEvent's MailDC, LoginManager)
            fragment = new com.drateto.function.PersonalMessageDetailFragment();
        }
        if (fragment == null) {
            fragment = FragmentLauncher.createContentFragment(event);
        }
        if (fragment == null) {
            EnumSet.EventType type = eventTypeOf(event);
            if (type != null && (fragment = getFragmentFor(type)) != null) {
                if (resultTarget != null) fragment.setTargetFragment(resultTarget, resultRequestCode);
                FragmentLauncher.launch(this, getSupportFragmentManager(), type, fragment, args.getBundle("Config"), IdRes2.content_frame);
                return;
            }
        }
        if (fragment == null) {
            notifyError("FUNCTION_NOT_FOUND", 0, event);
            return;
        }
        if (resultTarget != null) fragment.setTargetFragment(resultTarget, resultRequestCode);
        FragmentLauncher.launch(this, getSupportFragmentManager(), IdRes2.content_frame, args, fragment, 0);
    }

    /** Opens a function whose page hands its result back to from (its target fragment) with requestCode. */
    @Override
    public void startForResult(Bundle bundle, int requestCode, Fragment from) {
        resultTarget = from;
        resultRequestCode = requestCode;
        onSaveArgs(bundle);
        resultTarget = null;
    }

    /**
     * A page bundle handed to dispatchEvent (FunctionType and FunctionEvent, no push EventType) opens as the
     * page bundles do; the login manager's (FunctionType LoginManager: the charge screen's GetServer) opens
     * the login manager with its Config, as the start does.
     */
    @Override
    protected boolean interceptEvent(Bundle bundle) {
        if (bundle == null || bundle.containsKey("EventType") || TextUtils.isEmpty(bundle.getString("FunctionType"))) {
            return false;
        }
        if (bundle.getString("FunctionType").equals("LoginManager")) {
            FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle.getBundle("Config"), IdRes2.content_frame);
        } else {
            onSaveArgs(bundle);
        }
        return true;
    }

    /** A function a screen opens (doFunctionEvent, from any thread) is opened as the page bundles are. */
    @Override
    public void showPage(final Bundle bundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSaveArgs(bundle);
            }
        });
    }

    private EnumSet.EventType eventTypeOf(String event) {
        for (EnumSet.EventType type : EnumSet.EventType.values()) {
            if (type.name().equals(event) || type.name().equals(event.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase())) {
                return type;
            }
        }
        EnumSet.EventType parsed = parseEventType(event);
        return parsed == EnumSet.EventType.CUSTOM_FUNCTION ? null : parsed;
    }

    /** The screen of an event type: the product's, then the framework's own, then the fragment provider's. */
    @Override
    public Fragment getFragmentFor(EnumSet.EventType type) {
        Fragment fragment = createFragment(type);
        if (fragment != null) {
            return fragment;
        }
        switch (type) {
            case MENU:
                fragment = createTabFragment("Menu", null);
                return fragment != null ? fragment : getTopFragment();
            case LOGIN_MANAGER:
                return new LoginManager();
            case CHARGE:
                return new ChargeFragment();
            case STOCK_DETAIL:
                return new StockDetailFragment();
            case FUNDATION_INFO:
                // the user's fund list, the screen a fund added from its search returns to (FondationListFragment2)
                return new com.drateto.function.fondation.FondationListFragment();
            case FONDATION_LIST_EDIT:
                return new com.drateto.function.fondation.FondationEditFragment();
            default:
                return ServiceLocator.fragmentProvider != null ? ServiceLocator.fragmentProvider.createFragment(this, type) : null;
        }
    }

    /** A push that arrives while the app runs is handled like one that opened it. */
    public void handleNotification(Bundle config) {
        dispatchEvent(config);
    }

    public boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        return handlePermissionResult(requestCode, permissions, grantResults, callback);
    }

    /** A stock's detail page (the order page's quote choice): the StockDetail function with the stock. */
    @Override
    public void navigate(String code, String market, Activity activity) {
        STKItem item = new STKItem();
        item.code = code;
        item.market = market;
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        config.putBoolean("Back", true);
        navigate("StockDetail", config);
    }

    private void navigate(String event, Bundle config) {
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", event);
        args.putBundle("Config", config);
        onSaveArgs(args);
    }

    @Override
    public String getCurrentScreen() {
        return getCurrentEventName();
    }

    /** Opens the named function; gives the screen that was in front. */
    @Override
    public String navigateTo(String event) {
        String current = getCurrentEventName();
        navigate(event, new Bundle());
        return current;
    }

    /** No screen of this app holds order parameters for a receiver. */
    @Override
    public TradeParamsHolder getTransferFragment(MessageReceiver fragment) {
        return null;
    }

    @Override
    public void showToast(String text, int second, String context) {
        Toast.makeText(this, text, second > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Shows a function's error as a message the user confirms. */
    @Override
    public void notifyError(String code, int pageId, String detail) {
        String text = ConfigLoader.getMessages(this).getProperty(code, "");
        showAlert(ConfigLoader.getMessages(this).getProperty("MSG_NOTIFICATION", ""), TextUtils.isEmpty(text) ? detail : text);
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(ConfigLoader.getMessages(this).getProperty("OK", "OK"), null).show();
    }

    /** Shows a message the user confirms (IFunction). */
    @Override
    public void showMessage(android.content.Context context, String title, String message) {
        showAlert(title, message);
    }

    /** Settings and page templates downloaded into the files directory are read again. */
    public void reloadTemplates() {
        ConfigLoader.clear();
    }

    /** The order screens' listener (odd-lot orders), handed on by the trading library. */
    public void attachListener(OrderEventListener listener) {
        orderEventListener = listener;
    }

    public OrderEventListener getOrderEventListener() {
        return orderEventListener;
    }

    // ---- IFunction: what the base activities leave open

    /** A stock pick asked for through IFunction goes to the stock list popup (NoteCallback.addItem). */
    @Override
    public void addItem(final ItemSelectListener listener, String text, int code) {
        addItem(new OnStockSelectListener() {
            @Override
            public boolean onStockSelected(STKItem item, StockFilter2 filter, int position) {
                return listener.onItemSelected(item, filter, position);
            }

            @Override
            public void onStockClicked(STKItem item, int position) {
                listener.onItemSelected(item, position);
            }
        }, text, code);
    }

    @Override
    public ModelData getModel() {
        return model;
    }

    /**
     * The login flow's root and USB-debugging checks (checkRoot, checkUsbDebug): like the screen-capture and
     * emulator checks of MainActivity, the app runs none of its own, so none takes over and the flow goes on.
     */
    @Override
    public boolean addSecurityCheck(OnSecurityCheckListener listener) {
        return false;
    }

    @Override
    public boolean unregisterSecurityCheck(OnSecurityCheckListener listener) {
        return false;
    }

    @Override
    public void dismiss() {
        setProgressVisible(false);
    }

    @Override
    public View getRootView() {
        return getWindow().getDecorView();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /** Takes the screen of that FunctionEvent off the back stack. */
    @Override
    public void removeTab(String event) {
        getSupportFragmentManager().popBackStack(event, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void scrollToTop() {
        View content = getContentView();
        if (content != null) {
            content.scrollTo(0, 0);
        }
    }

    @Override
    public void restoreState(Bundle state) {
        if (state != null) {
            onRestoreState(state);
        }
    }

    @Override
    public void forceSortListView() {
        actionSort = true;
    }

    @Override
    public void setActionSort() {
        actionSort = !actionSort;
    }

    @Override
    public boolean isEnabledActionSort() {
        return actionSort;
    }

    @Override
    public void setActionGroup() {
        actionGroup = !actionGroup;
    }

    @Override
    public boolean isEnabledActionGroup() {
        return actionGroup;
    }

    @Override
    public void setActionContent() {
        actionContent = !actionContent;
    }

    @Override
    public boolean isEnabledActionContent() {
        return actionContent;
    }

    /** The arguments of the screen in the content frame. */
    @Override
    public Bundle getArguments2() {
        Fragment fragment = getCurrentFragment();
        return fragment != null ? fragment.getArguments() : null;
    }

    @Override
    public void setScrollState(boolean state) {
        scrollState = state;
    }

    public boolean getScrollState() {
        return scrollState;
    }

    // ---- the product's hooks

    // ---- the login flow's steps (LoginManager, the login page, the menus call them) ----

    private boolean reLogin;
    private boolean loginRedirect;

    /** The login files are loaded (full mode): the main page, the menu, takes the content frame. */
    @Override
    public void startMain() {
        Bundle config = new Bundle();
        config.putBoolean("Back", false);
        FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.MENU, config, IdRes2.content_frame);
    }

    /** Not full mode: the program has no page but the main one, which opens. */
    @Override
    public void startQuickEventOnly() {
        startMain();
    }

    /** The user is logged in: the menus show the functions of a logged-in user. */
    @Override
    public void onLoginFinish() {
        reLogin = false;
        refreshActionBar();
    }

    /** The downloaded settings and texts are in place: the menus are built from them again. */
    @Override
    public void onFileComplete() {
        refreshMenu();
    }

    /** The login dialog was dismissed: back to the main page. */
    @Override
    public void onLoginCanceled() {
        goToMainPage(this);
    }

    /** The menu is in front: its tab of the bottom tool bar is the selected one. */
    @Override
    public void enterMainMenu() {
        selectBottomMenu(0);
    }

    /**
     * Back to the main page: down the back stack to the menu, or the menu opened when it is not there. After the login
     * (the login page's goToHome) it is the next screen: level 3, as FingerTouchDialog's next screen sets it.
     */
    @Override
    public void goToMainPage(android.app.Activity activity) {
        if (AppSettings.getLoginLevel() >= 2) {
            AppSettings.setLastPageIndex(3);
        }
        if (!getSupportFragmentManager().popBackStackImmediate("Menu", 0)) {
            startMain();
        }
    }

    /** A page under a menu entry hides the bottom tool bar. */
    @Override
    public void setSubPageMode(boolean subPage) {
        setBottomMenuVisible(!subPage);
    }

    /** The start screen's layout gets the app's labels (version text) below its logo. */
    @Override
    public void setLoginView(android.widget.LinearLayout layout, String message) {
        addLabelRow(layout, message);
    }

    /** A message that waits for the login (PENDING_MESSAGE), for a logged-in user when login is true. */
    @Override
    public boolean hasPendingBundle(boolean login) {
        return toggleSelection(login);
    }

    @Override
    public Bundle getPendingBundle() {
        Bundle bundle = observer.AppContext.data.getBundle(constants.PrefKeys.PENDING_MESSAGE);
        observer.AppContext.data.remove(constants.PrefKeys.PENDING_MESSAGE);
        return bundle;
    }

    /** A waiting message opens as a push would open it. */
    @Override
    public boolean handleBundle(Bundle bundle) {
        dispatchEvent(bundle);
        return true;
    }

    /** The custom lists came with the login answer (LifecycleCallbacks): the screen in front shows them again. */
    public void onCustomListLoaded(Bundle bundle) {
        notifyContentFragment();
    }

    @Override
    public boolean needReLogin() {
        return reLogin;
    }

    @Override
    public void setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
    }

    /** The login page sends the user on (rules, an html page) before the main page. */
    @Override
    public void setLoginRedirect(boolean redirect) {
        loginRedirect = redirect;
    }

    /** The product's own screen of an event type, or null. */
    public abstract Fragment createFragment(EnumSet.EventType type);

    /** The screen the menu entry ("Menu") shows. */
    public abstract Fragment getTopFragmentForMenu();

    public abstract MenuProvider getFirstMenuProvider();

    public abstract SubMenuProvider getSecondaryMenuProvider();

    public abstract void selectBottomMenu(int position);

    /** A start from another app (a link): true when the intent was taken. */
    public abstract boolean handleLaunchIntent();

    protected abstract void applySecureFlag();

    public abstract void adjustFontScale(Configuration newConfig);

    public abstract boolean isNewTheme();

    public abstract boolean showDeclaration();

    public abstract Intent getRestartIntent();

    public abstract Bundle onSaveState(Bundle outState);

    public abstract void onRestoreState(Bundle savedInstanceState);

    public abstract String getHeaderText();

    public abstract String[] getColumns(android.content.Context context);

    public abstract String[] buildMenuItems(STKItem item, String itemsName, String data, String code);

    public abstract String resolvePath(String apiColumns);

    /** A group menu shown (with its list synchronisation button) is handed to the product to decorate. */
    @Override
    public void onNetworkDialogShown(CustomDialog dialog, String message) {
        decorateDialog(dialog, message);
    }

    public abstract void decorateDialog(CustomDialog dialog, String dialogTitleMessage);

    public abstract void showActiveMessage(ActiveMessage message);

    public abstract void releaseResources();

    public abstract void onCleared();

    public abstract void update(Object data);

    public abstract void onBundle(Bundle bundle);

    public abstract PagerParams createParams(PagerArgs pagerArgs);
}
