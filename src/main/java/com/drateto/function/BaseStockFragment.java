package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.SlidingView;

import java.util.ArrayList;
import java.util.Properties;

import app.net.ServerInfo;
import app.plugin.ServiceLocator;
import constants.PrefKeys;
import intent.AccessChecker;
import model.CustomStockStore;
import observer.AppContext;

/**
 * The stock detail frames' base: a screen with a sliding title in the action bar. It hands the
 * frame the stock list it was opened with (ItemSet, ItemPosition and the code-to-index map), shared
 * with the frame's pages as the composite bundle under compositeKey; the title's arrows go to the
 * previous and next stock of the list (changeStock), its list button opens the frame's function
 * list, whose rows switch the frame's page (switchPage). The back key goes first to the frame
 * (handleBackKey); the servers' connection states reach onServerStateChanged, and a sub-brokerage
 * quote server that comes up reaches onServerConnected with its type.
 */
public abstract class BaseStockFragment extends BaseFragment {
    /** The page arguments (the route's Config). */
    protected Bundle argsBundle;
    /** A function code the frame is to show (handed back by a page it opened). */
    protected String func;
    protected Properties configProps;
    protected Properties messageProps;
    protected boolean isCompositeFrame;
    protected boolean isStockPage;
    /** Opened by a long click on a stock: the frame opens the technique diagram from its function list. */
    protected boolean longClickTechDiagram;
    /** The action bar's title: the stock's name, arrows to the previous and next stock, the function list button. */
    protected SlidingView actionBarTitle;
    /** The frame's function list (one row a function code; a row switches the frame to its page). */
    protected ListView functionListView;
    private PopupWindow functionPopup;
    /** The same under the double frame's names: the settings and message texts, the title, the function list. */
    protected Properties clientConfig;
    protected Properties serverConfig;
    protected String pendingFunctionCode;
    protected boolean isLongClickTechDiagram;
    protected SlidingView stockNameView;
    protected ListView listView;
    /** The same under the old frame's names: its title, the settings texts, the custom lists (the host's). */
    protected SlidingView titleBar;
    protected Properties serverHost;
    protected CustomStockStore groupHelper;
    protected CustomStockStore modelData;
    /** Set by the frame before its view is made: the frame has an options menu, keeps its instance across its host's recreation. */
    protected boolean hasOptionsMenu;
    protected boolean retainInstance;
    /** The frame's view is built and shown (set by the frame). */
    protected boolean layoutReady;
    protected boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        argsBundle = pageArgs;
        if (!pageArgs.containsKey("CompositeKey")) {
            compositeKey = hashCode();
            AccessChecker.putCompositeBundle(compositeKey, pageArgs);
        }
        ArrayList<STKItem> items = pageArgs.getParcelableArrayList(PrefKeys.ITEM_LIST);
        Bundle indexes = pageArgs.getBundle(PrefKeys.KEY_INDEX_MAP);
        if (indexes == null && items != null) {
            indexes = new Bundle();
            for (int i = items.size() - 1; i >= 0; i--) {
                indexes.putInt(items.get(i).code, i);
            }
        }
        pageArgs.putBundle(PrefKeys.CODE_INDEX, indexes);
        setStockItems(items);
        setCurrentIndex(pageArgs.getInt(PrefKeys.ITEM_POSITION));
        setCodeIndexMap(indexes);
        configProps = ConfigLoader.loadConfig(activity);
        messageProps = ConfigLoader.loadMessages(activity);
        clientConfig = configProps;
        serverConfig = messageProps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(hasOptionsMenu);
        setRetainInstance(retainInstance);
        groupHelper = customListStore;
        modelData = customListStore;
        actionBarTitle = new SlidingView(activity, null);
        ArrayList<STKItem> items = getStockItems();
        actionBarTitle.setEnableSliding(items != null && items.size() > 1);
        actionBarTitle.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
            @Override
            public void onLeftClick() {
                moveStock(-1);
            }

            @Override
            public void onRightClick() {
                moveStock(1);
            }

            @Override
            public void onSelectedChanged(boolean selected) {
                if (selected) {
                    showFunctionList();
                } else if (functionPopup != null) {
                    functionPopup.dismiss();
                }
            }
        });
        STKItem item = currentItem();
        String[] codes = item == null ? new String[0] : AccessChecker.getFunctionCodes(activity, item);
        functionListView = new ListView(activity);
        functionListView.setBackgroundColor(Color.BLACK);
        functionListView.setAdapter(new FunctionListAdapter(codes));
        functionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionBarTitle.close();
                switchPage(position);
            }
        });
        stockNameView = actionBarTitle;
        titleBar = actionBarTitle;
        listView = functionListView;
        setActionBarMode(0);
        return null;
    }

    private STKItem currentItem() {
        ArrayList<STKItem> items = getStockItems();
        int index = getCurrentIndex();
        return items == null || index < 0 || index >= items.size() ? null : items.get(index);
    }

    /** The title's arrows: the previous (-1) or next (1) stock of the list, round the ends. */
    private void moveStock(int step) {
        ArrayList<STKItem> items = getStockItems();
        if (items == null || items.size() < 2) {
            return;
        }
        int index = (getCurrentIndex() + step + items.size()) % items.size();
        setCurrentIndex(index);
        Bundle composite = AccessChecker.getCompositeBundle(compositeKey);
        if (composite != null) {
            composite.putInt(PrefKeys.CURRENT_POSITION, index);
            composite.putInt(PrefKeys.ITEM_POSITION, index);
        }
        actionBarTitle.setTextName(items.get(index).name != null ? items.get(index).name : items.get(index).code);
        changeStock(items.get(index));
    }

    private void showFunctionList() {
        if (functionPopup == null) {
            functionPopup = new PopupWindow(functionListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    actionBarTitle.close();
                }
            });
        }
        functionPopup.showAsDropDown(actionBarTitle);
    }

    /** The action bar: mode 0 shows the sliding title, any other the host's own bar. */
    protected void setActionBarMode(int mode) {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return;
        }
        bar.setDisplayShowCustomEnabled(mode == 0);
        bar.setDisplayShowTitleEnabled(mode != 0);
        if (mode == 0) {
            bar.setCustomView(actionBarTitle);
            STKItem item = currentItem();
            if (item != null) {
                actionBarTitle.setTextName(item.name != null ? item.name : item.code);
            }
            bar.show();
        }
    }

    /** The dialog shown while the frame's first quote loads (put away by onStockDataReady). */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /** The frame's quote has been shown. */
    protected void onStockDataReady() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The double frame's names at the same place: after its quote is shown, the loading dialog is put away (hideBottomCodes). */
    protected void showBottomCodes() {
    }

    protected void hideBottomCodes() {
        onStockDataReady();
    }

    /** The frame's help over its panes when the account asks for help (this version has no help pictures for it). */
    protected void showHelpOverlay() {
    }

    /** A request that could not be sent (a negative code): tells the user and stops the loading. */
    protected void handleSendError(int code) {
        if (code < 0) {
            onStockDataReady();
        }
        handleSendResult(code);
    }

    /** The answer of the order check the frame asked for: an accepted one opens the stock's order page (buy or sell). */
    protected void placeOrder(int resultCode, boolean buy) {
        STKItem item = currentItem();
        if (resultCode == Activity.RESULT_OK && item != null && ServiceLocator.stockActionHandler != null) {
            ServiceLocator.stockActionHandler.openOrder(activity, item, 0, buy ? "B" : "S");
        }
    }

    /** The real-time diagram page of the frame. */
    protected BaseFragment createRtDiagram() {
        return createRtDiagramFragment();
    }

    /** The floating button over the frame, when the account has it on (as the stock detail screen shows it). */
    @Override
    public void onResume() {
        super.onResume();
        if (ServiceLocator.accountSettings != null && ServiceLocator.accountSettings.isFloatingEnabled()) {
            showFloatingButton();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && handleBackKey();
    }

    /** The connection states: to onServerStateChanged; a sub-brokerage quote server that came up to onServerConnected. */
    @Override
    protected void onServerStatusChanged(ServerInfo serverInfo) {
        onServerStateChanged(serverInfo);
        if (serverInfo.state == 0) {
            for (SubBrokerageManager.ServerType type : SubBrokerageManager.ServerType.values()) {
                if (type.getServerName().equals(serverInfo.serverName)) {
                    onServerConnected(type.name());
                }
            }
        }
    }

    protected void onServerStateChanged(ServerInfo serverInfo) {
        onTelegramStatus(serverInfo);
    }

    protected void onTelegramStatus(ServerInfo serverInfo) {
        onPublishResult(serverInfo);
    }

    protected void onPublishResult(ServerInfo serverInfo) {
    }

    /** A sub-brokerage quote server (SubBrokerageManager.ServerType's name) is connected. */
    public void onServerConnected(String serverType) {
        onServerTypeChanged(serverType);
    }

    public void onServerTypeChanged(String serverType) {
    }

    /** True when the frame used the back key (closed an overlay). */
    protected boolean handleBackKey() {
        return hideStockInfoIfShown();
    }

    protected boolean hideStockInfoIfShown() {
        return false;
    }

    protected void switchPage(int index) {
    }

    /** The title's arrows chose another stock of the list (already set as the current one). */
    protected void changeStock(STKItem item) {
        onStockSwitch(item);
    }

    protected void onStockSwitch(STKItem item) {
    }

    protected void updateTopStockItem(STKItem item) {
        refreshWithItem(item);
    }

    protected void refreshWithItem(STKItem item) {
    }

    protected void closeStockInfo() {
        hideStockInfo();
    }

    protected void hideStockInfo() {
    }

    /** The frame's look and panes (the double frame: two panes; window status 0 upper only, 1 lower only, 2 both). */
    public boolean isTransparent() {
        return false;
    }

    public boolean isDualPaneEnabled() {
        return false;
    }

    protected void setUpPage(int page) {
    }

    protected void setDownPage(int page) {
    }

    protected void changeWindowStatus2(boolean up, boolean down) {
        applyWindowStatus(up, down);
    }

    protected void applyWindowStatus(boolean up, boolean down) {
    }

    /** The panes' pages queued for the frame (the old frame's names of setUpPage and setDownPage). */
    protected void applyUpPosition(int page) {
        setUpPage(page);
    }

    protected void applyDownPosition(int page) {
        setDownPage(page);
    }

    /** An event of the frame's pages (0 another stock position, 1 the panes' pages to show). */
    public void onFrameEvent(int event, Bundle bundle) {
    }

    /** The host shows its side menu and tool bar with the frame. */
    public boolean hasSideMenu() {
        return false;
    }

    public boolean hasToolbar() {
        return false;
    }

    /** A pane's page asked to fill the frame (request 1002 the upper pane, 1003 the lower). */
    protected void changeFullWindow(int resultCode, boolean up) {
        changeWindowStatus2(up, !up);
    }

    /** The window status, shared with the pages (WINDOW_STATUS, which the diagram page reads). */
    protected void setWindowStatus(int status) {
        putInfo(PrefKeys.WINDOW_STATUS, status);
    }

    /** The old frame's names: setWindowStatus, the saved status (getWindowStatus), the real-time diagram page, a send error, opening a function. */
    protected void setStatusView(int status) {
        setWindowStatus(status);
    }

    protected int loadWindowStatus() {
        return getWindowStatus();
    }

    protected BaseFragment getRTDiagram() {
        return createRtDiagram();
    }

    protected void sendTelegram(int code) {
        handleSendError(code);
    }

    protected void showMenu(String functionEvent, Bundle config) {
        switchFunction(functionEvent, config);
    }

    /** The frame's pages load their data again (when the user is logged in). */
    protected void refreshAll() {
        refreshSections();
    }

    /** The user has custom lists to add the frame's stock to. */
    protected boolean checkCustomGroup() {
        return !customListStore.getGroupCodes(activity, EnumSet.CustomListType.ALL).isEmpty();
    }

    /** A value the frame shares with its pages while it is attached (AppContext; the frame removes them when detached). */
    protected void putInfo(String key, int value) {
        AppContext.appPrefs.putInt(key, value);
    }

    /** getProgressDialog and handleSendError under the double frame's names. */
    protected Dialog showTabsDialog() {
        return getProgressDialog();
    }

    protected void trackRequest(int code) {
        handleSendError(code);
    }

    /** The floating button's look and action (setupTendyButton under the double frame's name). */
    @Override
    protected void setupTendyButton() {
        initTendyButton();
    }

    protected void initTendyButton() {
    }

    public boolean isStockDetailFrame() {
        return false;
    }

    /** The frame's stock list, its position and the code-to-index map (set from the arguments at creation). */
    protected ArrayList<STKItem> getStockItems() {
        return getItemSet();
    }

    protected ArrayList<STKItem> getItemSet() {
        return null;
    }

    protected int getCurrentIndex() {
        return getItemPosition();
    }

    protected int getItemPosition() {
        return 0;
    }

    protected Bundle getCodeIndexMap() {
        return getStockIndexBundle();
    }

    protected Bundle getStockIndexBundle() {
        return getPositionBundle();
    }

    protected Bundle getPositionBundle() {
        return null;
    }

    protected void setStockItems(ArrayList<STKItem> items) {
        setItemSet(items);
    }

    protected void setItemSet(ArrayList<STKItem> items) {
    }

    protected void setCurrentIndex(int index) {
        setItemPosition(index);
    }

    protected void setItemPosition(int index) {
    }

    protected void setCodeIndexMap(Bundle bundle) {
        setStockIndexBundle(bundle);
    }

    protected void setStockIndexBundle(Bundle bundle) {
        setPositionBundle(bundle);
    }

    protected void setPositionBundle(Bundle bundle) {
    }

    /** The function list's rows: each function's page title ("Simple_" and its code). */
    public class FunctionListAdapter extends FunctionPagerAdapter {
        private final String[] codes;

        public FunctionListAdapter(String[] codes) {
            this.codes = codes;
        }

        public String[] getFunctionCodes() {
            return codes;
        }

        @Override
        public int getCount() {
            return codes.length;
        }

        @Override
        public Object getItem(int position) {
            return codes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            text.setTextColor(Color.WHITE);
            text.setPadding(24, 20, 24, 20);
            text.setText(messageProps.getProperty("Simple_" + codes[position], codes[position]));
            return text;
        }
    }

    /** The function list's adapter under the double frame's name. */
    public abstract class FunctionPagerAdapter extends BaseAdapter {
        public abstract String[] getFunctionCodes();
    }
}
