package com.drateto.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.CustomStockStore;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockPageFragment;
import com.drateto.variable.utility.ConfigLoader;

import app.net.DataCallback;
import intent.AccessChecker;
import app.net.NetworkManager;
import app.net.ServerInfo;

import java.util.Properties;

import storage.PreferenceStore;

/**
 * The screens' common base: each screen is a fragment in the main activity's content frame, opened
 * with a bundle of page arguments (its Config with FunctionType and FunctionEvent). It keeps the host
 * activity, the page arguments and the message texts, and takes the back key before the activity does.
 * A screen shown inside a composite page (stock detail tabs) has isComposite set and the page's
 * CompositeKey. Each screen can stand as a page of the stock detail pager (StockPageFragment).
 */
public class BaseFragment extends Fragment implements StockPageFragment {
    protected Activity activity;
    protected Activity hostActivity;
    protected Activity mActivity;
    protected Context context;
    protected IFunction mainHost;
    protected IFunction host;
    protected IFunction controller;
    /** The host and the texts, settings and arguments under the other names the screens give them. */
    protected IFunction MainHost;
    protected IFunction functionCallback;
    protected IFunction functionHost;
    protected IFunction eventCallback;
    protected Properties strings;
    protected Properties messages;
    protected Properties labels;
    protected Properties messageProperties;
    protected Properties textProperties;
    protected Properties settings;
    protected Properties configProperties;
    protected Bundle fragmentArgs;
    protected Bundle argumentBundle;
    /** The page arguments under the name the fund screens read their switches by ("firstView"). */
    protected Bundle preferences;
    /** Set by a screen that shows its own view in the action bar (as hasCustomActionBar). */
    protected boolean useCustomView;
    /** Set by a screen that puts up its own action bar. */
    protected boolean hasCustomActionBar;
    protected boolean useCustomActionBar;
    protected Bundle pageArgs;
    protected Bundle arguments;
    protected Bundle args;
    protected Properties properties;
    protected Properties config;
    protected Properties localProperties;
    protected Properties mainProperties;
    public boolean isComposite;
    public int compositeKey;
    protected boolean viewCreated;
    /** The screen's view is gone: answers that arrive now are dropped. */
    protected boolean finished;
    /** The same, under the name the telegram helpers' screens read (false again once the screen is resumed). */
    protected boolean isDestroyed;
    /** The user's custom stock lists (their codes, and their names by list id). */
    protected CustomStockStore customStocks = new CustomStockStore();
    protected CustomStockStore customGroups = customStocks;
    /** The host's custom stock lists (the ones the list screen shows), under the edit screen's two names. */
    protected CustomStockStore customListManager = customStocks;
    protected CustomStockStore customListStore = customStocks;
    /** The app's settings (config), as the edit screen names them. */
    protected Properties appProps;
    protected boolean viewReady;
    /** The screen keeps its state across its host's recreation. */
    protected boolean retained;

    @Override
    public void onAttach(Context context) {
        // the page arguments stand before the screens' onAttach(Activity), which super calls and which reads them
        if (pageArgs == null) {
            pageArgs = getArguments() != null ? getArguments() : new Bundle();
        }
        args = pageArgs;
        super.onAttach(context);
        this.activity = getActivity();
        this.hostActivity = activity;
        this.mActivity = activity;
        this.context = context;
        if (activity instanceof IFunction) {
            mainHost = (IFunction) activity;
            host = mainHost;
            controller = mainHost;
            MainHost = mainHost;
            functionCallback = mainHost;
            functionHost = mainHost;
            eventCallback = mainHost;
            if (mainHost.getCustomListModel() != null) {
                customListManager = mainHost.getCustomListModel();
                customListStore = customListManager;
            }
        }
        progressDialog = new ProgressDialog(context);
        loadingDialog = mainHost;
        initialize();
    }

    /** (Re)reads the message texts and the settings the screen shows and follows. */
    protected void initialize() {
        properties = ConfigLoader.getMessages(context);
        config = ConfigLoader.getConfig(context);
        strings = properties;
        messages = properties;
        labels = properties;
        messageProperties = properties;
        textProperties = properties;
        settings = config;
        configProperties = config;
        localProperties = properties;
        mainProperties = config;
        appProps = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pageArgs == null) {
            pageArgs = getArguments() != null ? getArguments() : new Bundle();
        }
        arguments = pageArgs;
        args = pageArgs;
        fragmentArgs = pageArgs;
        argumentBundle = pageArgs;
        if (pageArgs.getBoolean("Composite")) {
            isComposite = true;
        }
        preferences = pageArgs;
        if (pageArgs.containsKey("CompositeKey")) {
            compositeKey = pageArgs.getInt("CompositeKey");
        }
    }

    /** A screen that shows no bar of its own (none of the flags set) keeps no custom bar of the screen before it. */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        if (!useCustomView && !hasCustomActionBar && !useCustomActionBar && getId() == IdRes2.content_frame && getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(null);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        isViewDestroyed = false;
        finished = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
        isDestroyed = false;
        isFinished = false;
        silent = false;
    }

    /**
     * A screen that follows the servers' connection states listens from its start and gets them while it is in front:
     * a state that comes before its onResume (the start screen's, as the activity's onStart connects) reaches it then.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (watchesConnections()) {
            NetworkManager.getInstance().addListener(connectionListenerName(), new DataCallback() {
                @Override
                public void onServerInfo(final ServerInfo serverInfo) {
                    Activity host = getActivity();
                    if (host != null) {
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isResumed()) {
                                    onConnectionStateChanged(serverInfo);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        if (watchesConnections()) {
            NetworkManager.getInstance().removeListener(connectionListenerName());
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        isFirstLoad = false;
        if (floatButton != null && floatButton.getParent() != null) {
            getActivity().getWindowManager().removeView(floatButton);
        }
        super.onPause();
    }

    /** A server's connection state changed (its name in address, its state in port). */
    protected void onConnectionStateChanged(ServerInfo serverInfo) {
        onServerStatusChanged(serverInfo);
        onServerResponse(serverInfo);
        onServerStatus(serverInfo);
        onServerInfo(serverInfo);
        onTelegramEvent(serverInfo);
        onQueryReply(serverInfo);
        onQuoteStatus(serverInfo);
        onConnectionEvent(serverInfo);
        onNetworkStatusChanged(serverInfo);
        notifyNetworkStatusChanged(serverInfo);
        onSessionEvent(serverInfo);
        onEventReceived(serverInfo);
        onPacketReceived(serverInfo);
    }

    /** The same hook under the names some screens give it. */
    protected void onServerStatusChanged(ServerInfo serverInfo) {
    }

    protected void onServerResponse(ServerInfo serverInfo) {
    }

    protected void onServerStatus(ServerInfo serverInfo) {
    }

    protected void onServerInfo(ServerInfo serverInfo) {
    }

    protected void onTelegramEvent(ServerInfo serverInfo) {
    }

    protected void onQueryReply(ServerInfo serverInfo) {
    }

    protected void onQuoteStatus(ServerInfo serverInfo) {
    }

    protected void onConnectionEvent(ServerInfo serverInfo) {
    }

    protected void onNetworkStatusChanged(ServerInfo serverInfo) {
    }

    protected void onSessionEvent(ServerInfo serverInfo) {
    }

    protected void notifyNetworkStatusChanged(ServerInfo serverInfo) {
    }

    /** An event bundle handed to the screen. */
    public void onBundleReceived(Bundle bundle) {
    }

    protected void onEventReceived(ServerInfo serverInfo) {
    }

    protected void onPacketReceived(ServerInfo serverInfo) {
    }

    private boolean watchesConnections() {
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (String name : new String[] {"onConnectionStateChanged", "onServerStatusChanged", "onServerResponse", "onServerStatus", "onServerInfo",
                    "onTelegramEvent", "onQueryReply", "onQuoteStatus",
                    "onConnectionEvent", "onNetworkStatusChanged", "notifyNetworkStatusChanged", "onSessionEvent", "onEventReceived", "onPacketReceived"}) {
                try {
                    c.getDeclaredMethod(name, ServerInfo.class);
                    return true;
                } catch (NoSuchMethodException e) {
                    // not overridden at this level under that name
                }
            }
        }
        return false;
    }

    private String connectionListenerName() {
        return getClass().getName() + "@" + System.identityHashCode(this);
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        finished = true;
        isDestroyed = true;
        isFinished = true;
        silent = true;
        isViewDestroyed = true;
        super.onDestroyView();
    }

    /** The stock page's hooks (StockPageFragment) under the names the screens give them. */
    @Override
    public void setItem(STKItem item) {
        setStkItem(item);
        onItemChanged(item);
    }

    public void setStkItem(STKItem item) {
    }

    public void onItemChanged(STKItem item) {
        onStockChanged(item);
    }

    /** The page's stock changed (the news screens' name for onItemChanged). */
    protected void onStockChanged(STKItem item) {
    }

    @Override
    public void notifyStockChanged() {
        onRefresh();
    }

    public void onRefresh() {
    }

    /** A pushed quote, in whichever form the host hands it, reaches the page's onQuoteChanged, then onItemUpdated. */
    @Override
    public void onPushUpdate(STKItem item, STKItem update) {
        onQuoteChanged(item, update);
    }

    @Override
    public void onQuoteChanged(STKItem item, STKItem update) {
        onItemUpdated(item, update);
    }

    public void onItemUpdated(STKItem before, STKItem next) {
    }

    /** Runs the page's redraw on the main thread (quote updates come on the network's) while it has its activity. */
    protected void runOnUi(Runnable redraw) {
        if (activity != null) {
            activity.runOnUiThread(redraw);
        }
    }

    /** The stock page's hooks under the names the newer stock detail screens call. */
    public void updateStockItem(STKItem item) {
        onStkItemChanged(item);
    }

    public void notifyStockUpdate(STKItem item, STKItem update) {
        onQuoteChanged(item, update);
    }

    public void refreshSections() {
        refresh();
    }

    /** The floating button a screen shows over its content; its image, action and place are set by setupTendyButton. */
    protected ImageView floatButton;
    protected WindowManager.LayoutParams floatLayoutParams;

    /** The floating button and its place under the stock detail frames' names. */
    protected ImageView tendyView;
    protected ImageView tendyButton;
    protected WindowManager.LayoutParams windowParams;

    protected void setupTendyButton() {
    }

    /** Puts the floating button over the screen (made and set up the first time) until the screen is paused. */
    protected void showFloatingButton() {
        Activity a = getActivity();
        if (a == null) {
            return;
        }
        if (floatButton == null) {
            floatButton = new ImageView(a);
            int size = (int) (40 * a.getResources().getDisplayMetrics().density);
            floatLayoutParams = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
            tendyView = floatButton;
            tendyButton = floatButton;
            windowParams = floatLayoutParams;
            setupTendyButton();
        }
        if (floatButton.getParent() == null) {
            a.getWindowManager().addView(floatButton, floatLayoutParams);
        }
    }

    /** The real-time diagram page the stock detail screens show. */
    protected BaseFragment createRtDiagramFragment() {
        return new RTDiagramFragment();
    }

    @Override
    public void reset() {
        resetState();
        resetData();
    }

    public void resetState() {
    }

    public void resetData() {
    }

    /** The stock page's split (StockDetailFrame: 0 upper part only, 1 lower part only, 2 both), as last saved. */
    protected int getWindowStatus() {
        PreferenceStore store = new PreferenceStore(getActivity());
        store.load();
        return store.getInt("StockDetailFrameWindowStatus", 2);
    }

    /** getWindowStatus under the news screens' name. */
    protected int currentWindowStatus() {
        return getWindowStatus();
    }

    /** The page is in front again (called from onResume). */
    public void onPageResume() {
    }

    /** The intent the host activity was started with. */
    protected Intent getDataIntent() {
        Activity a = getActivity();
        return a == null ? null : a.getIntent();
    }

    /** The bundle the page was opened with. */
    public Bundle getPageArgs() {
        return pageArgs != null ? pageArgs : getArguments();
    }

    public void setPageArgs(Bundle args) {
        pageArgs = args;
    }

    /** The app's texts (config.properties), as the news screens name them. */
    public Properties getProperties(Activity activity) {
        return getConfigProperties(activity);
    }

    /** The settings texts (config.properties) and the message texts of the app. */
    public Properties getConfigProperties(Activity activity) {
        return ConfigLoader.getConfig(activity);
    }

    public Properties getMessageProperties(Activity activity) {
        return ConfigLoader.getMessages(activity);
    }

    /** The activity's action bar, where screens put their own title bar. */
    public ActionBar getSupportActionBar() {
        Activity a = getActivity();
        return a instanceof AppCompatActivity ? ((AppCompatActivity) a).getSupportActionBar() : null;
    }

    public ActionBar getActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getCustomActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public ActionBar actionBar() {
        return getSupportActionBar();
    }

    public ActionBar getHostActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getCompatActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getMainActionBar() {
        return getSupportActionBar();
    }

    /** Opens a function of the app by its FunctionEvent, with its Config (may be null), through the host. */
    protected void switchFunction(String functionEvent, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", functionEvent);
        if (config != null) {
            bundle.putBundle("Config", config);
        }
        if (mainHost != null) {
            mainHost.doFunctionEvent(bundle);
        }
    }

    protected void openFragment(String functionEvent, Bundle config) {
        switchFunction(functionEvent, config);
    }

    protected void openFunction(String functionEvent, Bundle config) {
        switchFunction(functionEvent, config);
    }

    protected void openScreen(String functionEvent, Bundle config) {
        switchFunction(functionEvent, config);
    }

    /** The message texts (getMessageProperties under the name the message pages give it). */
    public Properties getStrings(Activity activity) {
        return getMessageProperties(activity);
    }

    /** The text of a string resource (a screen's title) by its id; "" when there is none. */
    public String getTitleById(int id) {
        try {
            return getString(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return "";
        }
    }

    /** A request that could not be sent (a negative code) shows its message and ends the loading. */
    protected void handleSendResult(int code) {
        if (code < 0) {
            handleError(code);
            if (mainHost != null) {
                mainHost.hideProgress();
            }
        }
    }

    /** The text to show for a request that failed (timeout or error answer). */
    protected String getErrorMessage(int requestId) {
        return AccessChecker.getErrorMessage(context, requestId);
    }

    /** A request that could not be sent (negative id): tells the user. */
    protected void handleError(int requestId) {
        Context c = context != null ? context : getActivity();
        if (c != null) {
            android.widget.Toast.makeText(c, getErrorMessage(requestId), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** The id a request was sent under: a negative one was not sent, and the user is told. */
    protected void submitRequest(int requestId) {
        if (requestId < 0) {
            handleError(requestId);
        }
    }

    protected void registerRequest(int requestId) {
        submitRequest(requestId);
    }

    public void setActionBarVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    /** A large screen (smallest width of 600 dp or more) shows the tablet layouts. */
    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Opens the function named functionEvent with config as its Config (switchFunction). */
    public void navigateTo(String functionEvent, Bundle config) {
        switchFunction(functionEvent, config);
    }

    protected void changeFunction(String functionEvent, Bundle config) {
        switchFunction(functionEvent, config);
    }

    /** Opens a function by its FunctionType and FunctionEvent; forResult hands the answer back to from with requestCode. */
    protected void startFunction(String functionType, String functionEvent, Bundle config, boolean forResult, int requestCode, Fragment from) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", functionType);
        bundle.putString("FunctionEvent", functionEvent);
        if (config != null) {
            bundle.putBundle("Config", config);
        }
        if (mainHost == null) {
            return;
        }
        if (forResult) {
            mainHost.doFunctionEvent(bundle, requestCode, from);
        } else {
            mainHost.doFunctionEvent(bundle);
        }
    }

    public ActionBar getFragmentActionBar() {
        return getSupportActionBar();
    }

    /** Called when this page becomes the selected tab of its parent's pager. */
    public void onTabSelected() {
    }

    /** A value handed back by the screen above this one (BaseActivity.navigateTo). */
    public void onNavigate(int id, Bundle data) {
    }

    /** True when the screen used the key; the activity then leaves it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** The same flag under the names the fund screens give it. */
    protected boolean isFinished;
    protected boolean silent;

    /** True until the screen first leaves the front: a later onResume is a return visit. */
    protected boolean isFirstLoad = true;

    /** Set by a screen once its views are built. */
    protected boolean initialized;

    /** Set when the screen's data changed behind it (the custom lists after a synchronisation); refresh() reloads them. */
    public boolean needRefresh;

    /** The page stands inside another page (a stock detail's tab), not on its own. */
    public boolean isNested;

    /** Set on the page the old stock detail frame makes before its first page is added. */
    public boolean isTopLevel;

    /** onCreateView keeps the view it built when the page comes back. */
    protected boolean keepView;

    /** Set from onDestroyView until a new view is made: late answers leave the old views alone. */
    protected boolean isViewDestroyed;
    /** The screen has left its activity: answers that arrive now are dropped. */
    protected boolean detached;

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    /** The progress dialog a screen puts up while it loads (created with the screen, shown by it). */
    protected ProgressDialog progressDialog;

    /** The host under the name screens use for its loading indicator (startLoading, clearCache hides it). */
    protected IFunction loadingDialog;

    /** The page arguments (Config) the screen was opened with. */
    public Bundle getFragmentArgs() {
        return pageArgs;
    }

    /** The page stands inside its list's screen (Composite), not on a screen of its own. */
    public boolean isSubPage() {
        return isComposite;
    }

    public boolean isEmbedded() {
        return isComposite;
    }

    /** The page leaves its own title empty (the screen around it shows one). */
    protected boolean hideTitle;

    public boolean isViewCreated() {
        return viewCreated;
    }

    public void setViewCreated(boolean created) {
        viewCreated = created;
    }

    public boolean isViewReady() {
        return viewReady;
    }

    public void setViewReady(boolean ready) {
        viewReady = ready;
    }

    /** The main activity the screen stands in (null in another host). */
    public com.drateto.function.kernal.MainActivity getMainActivity() {
        return hostActivity instanceof com.drateto.function.kernal.MainActivity ? (com.drateto.function.kernal.MainActivity) hostActivity : null;
    }

    /** The screen's orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE). */
    protected int getOrientationState() {
        return getResources().getConfiguration().orientation;
    }

    /** Whether the screen goes onto the back stack when it is opened; true unless a screen says no. */
    public boolean isBackStackAllowed() {
        return true;
    }
}
