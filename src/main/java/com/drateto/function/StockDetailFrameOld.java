/*
 * Shows the detail view for one stock, the entry of itemSet at itemPosition, inside a child
 * fragment placed in the fragment_stock_detail_old container. requestDetail sends a detail query,
 * merges the parsed answer into itemSet, refreshes the child and subscribes to pushes.
 * quoteListener then merges each push for the current stock and hands it to uiHandler, which
 * forwards it to the child and updates the time line. Stock and window changes arrive through the
 * observer bus, which is registered in onCreateView and unregistered in onDestroyView. A window
 * status of 0, 1 or 2 is persisted in a PreferenceStore, and a dialog built for request code 101
 * adds the current stock to a custom group.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockPageFragment;
import com.drateto.variable.object.trade.CloudSyncActivity;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.SlidingMenu;
import com.pellaza.customize.FinanceListFragment;
import constants.PrefKeys;
import intent.AccessChecker;
import model.ModelData;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import observer.AppContext;
import observer.ItemObserver;
import app.plugin.ServiceLocator;
import storage.PreferenceStore;
import toast.DialogUtil;
import state.ActivityStateTracker;
import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shown stock list together with positionBundle, which maps a stock code to its index in
 * itemSet. Every lookup by code goes through that map.
 */
public class StockDetailFrameOld extends BaseStockFragment implements ItemObserver {
    private TextView titleView;
    private TextView timeView;
    private StockPageFragment currentFrame;
    private String[] groupMenuItems;
    private String[] currentGroupCodes;
    private ArrayList<String> groupKeys;
    private ArrayList<String> groupNames;
    private CustomDialog groupMenuDialog;
    /**
     * The stocks that can be shown. Most methods read the entry at itemPosition, so the index has
     * to stay inside this list.
     */
    protected ArrayList<STKItem> itemSet;
    protected int itemPosition;
    private RelativeLayout rootView;
    private final String frameName = "StockDetailFrameOld";
    private final boolean isFirstLoad = false;
    private final int msgWindowChange = 0;
    private final int msgStockChange = 1;
    private final int msgRefresh = 3;
    private final int msgError = 4;
    private final int msgUpdate = 5;
    private final int msgToast = 6;
    /**
     * Window layout state: 2 when both halves are shown, 0 for the upper half and 1 for the lower
     * half, going by applyWindowStatus. It is saved under "StockDetailFrameWindowStatus" whenever
     * it changes.
     */
    private int windowStatus = 2;
    /**
     * -1 means no position is pending. onFrameEvent sets this and downPosition, and onResume
     * applies and resets them.
     */
    private int upPosition = -1;
    private int downPosition = -1;
    private boolean pendingResume = false;
    private String groupName = "";
    private boolean hasCustomGroup = false;

    /**
     * Maps a frame name to a new fragment instance, and any unknown name falls back to a plain
     * BaseFragment. Only the chart frames, TechniqueDiagram and RTDiagram, also get the whole
     * itemSet and itemPosition written into the caller's bundle, so the bundle must not be null
     * for those names. In this class it is only called with "DetailQuoteFrame".
     */
    private BaseFragment createFrame(String frameName, Bundle bundle) {
        BaseFragment baseFragment;
        if (frameName.equals("DetailQuoteFrame")) {
            baseFragment = new DetailQuoteFragment();
        } else if (frameName.equals("AlertNotification")) {
            baseFragment = new AlertNotificationFragment();
        } else if (frameName.equals("TransactionDetail")) {
            baseFragment = new TransactionDetailFragment();
        } else if (frameName.equals("DealVolFrame")) {
            baseFragment = new DealVolumeFragment();
        } else if (frameName.equals("BestFiveFrame")) {
            baseFragment = new BestFiveFrame();
        } else if (frameName.equals("NewsList")) {
            baseFragment = new StockNewsListFragment();
        } else if (frameName.equals("TrendAnalysis")) {
            baseFragment = new TrendAnalysisFragment();
        } else if (frameName.equals("FinanceAnalysis")) {
            baseFragment = new FinanceAnalysisFragment();
        } else if (frameName.equals("StockInfoMenu")) {
            baseFragment = new StockInfoMenuFragment();
        } else if (frameName.equals("TechniqueDiagram")) {
            baseFragment = new TechniqueDiagramFragment();
            bundle.putParcelableArrayList("ItemSet", this.itemSet);
            bundle.putInt("ItemPosition", this.itemPosition);
        } else if (frameName.equals("RTDiagram")) {
            baseFragment = getRTDiagram();
            bundle.putParcelableArrayList("ItemSet", this.itemSet);
            bundle.putInt("ItemPosition", this.itemPosition);
        } else {
            baseFragment = new BaseFragment();
        }

        return baseFragment;
    }

    /**
     * Serialises UI work coming from network callbacks and observer notifications. Messages run on
     * the looper the handler was bound to when this fragment was constructed, and onDestroyView
     * drops any that are still queued.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Consumed with no effect; onObserverNotify queues it right after msgStockChange.
                case msgRefresh:
                    return true;
                case msgWindowChange:
                    AppContext.observerBus.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, (Bundle) message.obj, null);
                    onWindowChanged();
                    return true;
                case msgStockChange:
                    // Runs the same steps as onStockChanged, with the title bar name set first,
                    // after onObserverNotify has reloaded itemSet from the preferences.
                    titleBar.setTextName(itemSet.get(itemPosition).name);
                    updateTitle();
                    currentFrame.setItem(itemSet.get(itemPosition));
                    currentFrame.notifyStockChanged();
                    requestDetail();
                    return true;
                case msgError:
                    DialogUtil.showMessageDialog(activity, (String) message.obj).show();
                    return true;
                case msgUpdate: {
                    // By now quoteListener has already merged the push into this entry, so source
                    // holds the full merged state and update holds only the pushed fields.
                    STKItem source = itemSet.get(itemPosition);
                    STKItem update = (STKItem) message.obj;

                    // The child is looked up again because the back stack may have replaced the
                    // fragment in the container since currentFrame was last set.
                    currentFrame = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_stock_detail_old);
                    currentFrame.onPushUpdate(source, update);
                    try {
                        // Each missing part prints as "--". For example, month "03", day "14",
                        // hour "09", minute "05" and a null second give "03/14 09:05:--".
                        timeView.setText(String.format("%s/%s %s:%s:%s", source.month == null ? "--" : source.month, source.day == null ? "--" : source.day, source.hour == null ? "--" : source.hour, source.minute == null ? "--" : source.minute, source.second == null ? "--" : source.second));
                    } catch (Exception e) {
                        timeView.setText("--/-- --:--:--");
                    }
                }
                return true;
                case msgToast: {
                    mainHost.hideProgress();
                    Toast.makeText(activity, message.obj != null ? message.obj.toString() : "", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            return false;
        }
    });


    /**
     * Asks the query server for the current stock's detail and shows progress until a response or
     * timeout hides it. On success it updates the stock in place, refreshes the child and only
     * then subscribes to pushes, so pushes always land on an entry that is already loaded.
     */
    private void requestDetail() {
        String stockCode = itemSet.get(itemPosition).code;
        String content = RequestBuilder.getInstance().buildDetailQuery(stockCode);
        mainHost.showProgress();
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        sendTelegram(publishTelegram.publishQuery(publishTelegram.getServerName(stockCode, true), content, new ConnectionListener() {
            @Override
            public void onTimeout() {
                ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                mainHost.hideProgress();
            }

            @Override
            public void onResponse(TelegramResponse response) {
                mainHost.hideProgress();
                if (response.status == 0 && response.errorCode == 0) {
                    // Only the first parsed item is used; the query names a single stock code.
                    STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.content)).items.get(0);
                    // positionBundle turns the returned code back into the index in itemSet. The
                    // merged entry is written back at the same index.
                    STKItem heldItem = itemSet.get(positionBundle.getInt(stkItem.code));
                    StringUtil.mergeItem(heldItem, stkItem);
                    itemSet.set(positionBundle.getInt(heldItem.code), heldItem);

                    // The response may arrive off the main thread, so view updates are posted to
                    // the UI thread; the title falls back to the code when no name came back.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (heldItem.name == null) {
                                titleBar.setTextName(heldItem.code);
                            } else {
                                titleBar.setTextName(heldItem.name);
                            }

                            currentFrame = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_stock_detail_old);

                            if (heldItem != null && currentFrame != null) {
                                currentFrame.setItem(heldItem);
                                currentFrame.updateView();
                            }
                        }
                    });

                    // The listener is registered once even when requestDetail runs repeatedly, for
                    // example from each onResume or each stock change.
                    if (!NetworkManager.getInstance().hasPushListener(quoteListener)) {
                        NetworkManager.getInstance().addPushListener(quoteListener);
                    }
                    PublishTelegram publishTelegram1 = PublishTelegram.getInstance();
                    // Passing false selects the push server rather than the query server used for
                    // the request above.
                    publishTelegram1.subscribe(publishTelegram1.getServerName(heldItem.code, false), heldItem.code);
                } else {
                    mainHost.hideProgress();
                    // Failure text goes to uiHandler, which shows it in a message dialog.
                    Message message = new Message();
                    message.what = msgError;
                    message.obj = response.message;
                    uiHandler.sendMessage(message);
                }
            }
        }));
    }

    private PushListener2 quoteListener = new PushListener2() {
        @Override
        public void onPushStatus(String subType, String symbolCode) {

        }

        @Override
        public void onPushData(String subType, String symbolCode, final byte[] data) {
            // Parsing happens on the calling thread; the merge and list access are posted to
            // uiHandler so they don't race with UI-thread reads of itemSet.
            final STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
            // Pushes for any stock other than the one shown are dropped.
            if (itemSet != null &&
                    (itemSet.get(itemPosition)).code.equals(item.code)) {
                final STKItem comm = itemSet.get(positionBundle.getInt(item.code));
                StringUtil.mergeItem(comm, item);
                itemSet.set(positionBundle.getInt(item.code), comm);

                // The -1 default keeps a code missing from positionBundle from matching position
                // 0. The message carries only the pushed fields, not the merged entry.
                if (positionBundle.getInt(item.code, -1) == itemPosition) {
                    Message message = new Message();
                    message.what = msgUpdate;
                    message.obj = item;
                    uiHandler.sendMessage(message);
                }
            }
                }
            });
        }
    };

    /**
     * Handles the server's answer to an add-group request from addToCustomGroup. The constructor
     * values are captured at send time because the fragment's fields may change before the
     * response arrives.
     */
    public class GroupAddCallback implements ConnectionListener {
        private String userId;
        private String groupSymbol;
        private String groupKey;
        private String groupDisplayName;

        public GroupAddCallback(String userId, String groupSymbol, String groupKey, String groupDisplayName) {
            this.userId = userId;
            this.groupSymbol = groupSymbol;
            this.groupKey = groupKey;
            this.groupDisplayName = groupDisplayName;
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            mainHost.hideProgress();
        }

        @Override
        public void onResponse(TelegramResponse response) {
            mainHost.hideProgress();
            if (response.errorCode != 0 || response.status != 0) {
                ToastUtil.show(activity, response.message);
                return;
            }
            // The group is saved locally only after the server reports both status and errorCode
            // as 0.
            groupHelper.saveGroup(activity, userId, groupSymbol, null);

            AccessChecker.updateGroupSymbols(activity, userId, groupSymbol);

            // When the group's item count equals the index returned by indexOfGroup, the
            // size-limit text is shown instead of the success text.
            int index = modelData.indexOfGroup(groupKey);
            if (groupHelper.countGroup(groupKey) == index) {
                ToastUtil.show(activity, properties.getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
            } else {
                ToastUtil.show(activity, String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), groupDisplayName, modelData.getGroupName(activity, groupKey)));
            }

            // A cloud sync of the edited group is requested only when the hosting activity
            // supports it.
            if (activity instanceof CloudSyncActivity) {
                CloudSyncActivity cloudSyncActivity = (CloudSyncActivity) activity;
                cloudSyncActivity.requestCloudSync(groupKey, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                });
            }
        }
    }

    /**
     * Adds the current stock to the custom group chosen in the menu dialog.
     * ModelData.selectedItems is cleared and refilled with just that stock, so any earlier
     * selection is dropped.
     */
    private void addToCustomGroup(String groupKey, String groupLabel) {
        ArrayList<STKItem> selected = new ArrayList<STKItem>();
        selected.add(itemSet.get(itemPosition));

        ModelData.selectedItems.clear();
        if (!selected.isEmpty()) {
            for (STKItem stkItem : selected) {
                ModelData.selectedItems.add(stkItem);
            }
        }

        String groupSymbol = groupHelper.buildGroupCode(activity, groupKey, itemSet.get(itemPosition).code);
        String userID = AccessChecker.getLoginTime(NetworkManager.getInstance().timeOffset);
        // Existing group codes are joined back with a trailing separator. For example, codes "A@B"
        // become "A@B@", and with no groups the string is empty.
        StringBuilder sb = new StringBuilder();
        if (groupHelper.hasGroups(activity)) {
            currentGroupCodes = groupHelper.getGroupData(activity).joinCodes(false).split("@");
            for (String code : currentGroupCodes) {
                sb.append(code).append("@");
            }
        } else {
            sb.append("");
        }

        // Name editing is allowed only when the IsOpenEditGroupName resource is true and
        // AppSettings.editLocked is false; the non-short-circuit & evaluates both sides.
        String assignNewName = groupName = AccessChecker.resolveGroupName(
                activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !AppSettings.editLocked,
                groupSymbol, sb.toString());
        // A non-null normalized name replaces both the name sent to the server and the symbol
        // saved locally on success.
        String displayName = ServiceLocator.moduleApi.normalizeName(assignNewName);
        if (displayName != null) {
            groupName = displayName;
            groupSymbol = displayName;
        }

        sendTelegram(PublishTelegram.getInstance().publishQuery("S", RequestBuilder.getInstance().buildAddGroupRequest(activity, AppSettings.appCode, userID,
                groupName, ""), new GroupAddCallback(userID, groupSymbol, groupKey, groupLabel)));
    }


    /**
     * Writes "name(code)" to the title and the time stamp with "--" for null parts; an exception
     * while formatting leaves the all-dash placeholder.
     */
    private void updateTitle() {
        String title = itemSet.get(itemPosition).name + "(" + itemSet.get(itemPosition).code + ")";
        titleView.setText(title);
        try {
            timeView.setText(String.format("%s/%s %s:%s:%s", itemSet.get(itemPosition).month == null ? "--" : itemSet.get(itemPosition).month, itemSet.get(itemPosition).day == null ? "--" : itemSet.get(itemPosition).day, itemSet.get(itemPosition).hour == null ? "--" : itemSet.get(itemPosition).hour, itemSet.get(itemPosition).minute == null ? "--" : itemSet.get(itemPosition).minute, itemSet.get(itemPosition).second == null ? "--" : itemSet.get(itemPosition).second));
        } catch (Exception e) {
            timeView.setText("--/-- --:--:--");
        }
    }

    /**
     * Does nothing if the layout has no view_stock_info child.
     */
    private void setInfoVisible(boolean visible) {
        RelativeLayout layout = rootView.findViewById(R.id.view_stock_info);

        if (layout != null) {
            if (visible) {
                layout.setVisibility(RelativeLayout.VISIBLE);
            } else {
                layout.setVisibility(RelativeLayout.GONE);
            }
        }
    }

    @Override
    protected void onPublishResult(ServerInfo info) {
        PublishTelegram publishTelegram;
        if (info.status == 0) {
            publishTelegram = PublishTelegram.getInstance();
            STKItem item = itemSet.get(itemPosition);
            if (info.name.equals(publishTelegram.getServerName(item.code, true))) {
                requestDetail();
            } else if (info.name.equals(publishTelegram.getServerName(item.code, false))) {
                publishTelegram.subscribe(publishTelegram.getServerName(item.code, false), item.code);
            }
        }
    }

    @Override
    public void onFrameEvent(int event, Bundle bundle) {
        if (event == 0) {
            if (bundle.getInt("ItemPosition") != itemPosition) {
                itemPosition = bundle.getInt("ItemPosition");
            }
        } else if (event == 1) {
            upPosition = bundle.getInt("UpPosition", -1);
            downPosition = bundle.getInt("DownPosition", -1);
            pendingResume = true;
        }
    }

    @Override
    protected ArrayList<STKItem> getItemSet() {
        return itemSet;
    }

    @Override
    protected int getItemPosition() {
        return itemPosition;
    }

    @Override
    protected Bundle getPositionBundle() {
        return positionBundle;
    }

    protected Bundle positionBundle;

    @Override
    protected void setItemPosition(int position) {
        itemPosition = position;
    }

    @Override
    protected void setItemSet(ArrayList<STKItem> items) {
        itemSet = items;
    }

    @Override
    protected void setPositionBundle(Bundle bundle) {
        positionBundle = bundle;
    }

    @Override
    protected void onStockChanged(STKItem sTKItem) {
        NetworkManager.getInstance().removePushListener(quoteListener);
        PublishTelegram.getInstance().unsubscribe("P");
        if (AppContext.appPrefs.getBoolean(PrefKeys.KEY_FIRST_RUN)) {
            AppContext.observerBus.notifyObservers(EnumSet.ObserverType.STOCK_CHANGE, null, null);
            return;
        }
        updateTitle();
        currentFrame.setItem(itemSet.get(itemPosition));
        currentFrame.notifyStockChanged();
        requestDetail();
    }

    @Override
    protected void setupTendyButton() {
        tendyView.setImageResource(R.drawable.tendy_info);
        // The int overload takes 0–255, so 120 makes the button about half transparent.
        tendyView.setAlpha(120);
        tendyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String symbolCode = itemSet.get(itemPosition).code;
                ServiceLocator.moduleApi.openTendyInfo(activity, 1, symbolCode);
            }
        });
        // Places the floating button at the top right, 960 pixels down.
        windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowParams.y = 960;
    }

    private void onWindowChanged() {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg1 = new Bundle();
        // The whole list and position go to the child under "stkItem" and "currentPosition", and
        // the Custom flag is copied from this fragment's arguments.
        arg1.putSerializable("stkItem", itemSet);
        arg1.putInt("currentPosition", itemPosition);

        if (this.arguments.getBoolean("Custom")) {
            arg1.putBoolean("Custom", true);
        } else {
            arg1.putBoolean("Custom", false);
        }

        arg1.putBoolean("VolumeType", true);
        arg1.putBoolean("Composite", true);

        currentFrame = (BaseFragment) getChildFragmentManager().findFragmentByTag(DetailQuoteFragment.class.getName());
        if (currentFrame == null) {
            currentFrame = new DetailQuoteFragment();
            currentFrame.asFragment().setArguments(arg1);
            // commitAllowingStateLoss lets the add go through even if the state has already been
            // saved.
            getChildFragmentManager().beginTransaction().add(R.id.fragment_stock_detail_old, currentFrame.asFragment(), DetailQuoteFragment.class.getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, DetailQuoteFragment.class.getName(), arg1);
        }
    }


    /**
     * 101 rebuilds the group menu with "name (count)" labels, such as "Tech (3)". The label array
     * is sized anew whenever the group count changed. 102 opens the current stock.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // groupNames and groupKeys share indexes, so a click at position n adds the stock to
            // key n and reports name n.
            int i = 0;
            groupNames = modelData.getCustomGroupNames(activity, EnumSet.CustomListType.ALL);
            groupKeys = modelData.getCustomGroupKeys(activity, EnumSet.CustomListType.ALL);

            if (groupMenuItems == null || groupMenuItems.length != groupNames.size()) {
                groupMenuItems = new String[groupNames.size()];
            }

            for (i = 0; i < groupNames.size(); i++) {
                groupMenuItems[i] = String.format("%s (%s)", groupNames.get(i), String.valueOf(groupHelper.countGroup(groupKeys.get(i))));
            }
            groupMenuDialog =
                    DialogUtil.showListDialog(activity, groupMenuItems, properties.getProperty("CUSTOMER_GROUP_MENU", ""),
                            true, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    addToCustomGroup(groupKeys.get(position), groupNames.get(position));
                                    groupMenuDialog.dismiss();
                                }
                            });
            groupMenuDialog.show();
        } else if (requestCode == 102) {
            // Request code 102 acts on the current stock.
            STKItem item = itemSet.get(itemPosition);
            ServiceLocator.stockActionHandler.canShowAction(activity, item, 0, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasCustomGroup = checkCustomGroup();
    }

    /**
     * After back-stack changes, gives whichever child now sits in the container the current stock
     * and redraws it, since the restored child may hold an older item.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                BaseFragment frag = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_stock_detail_old);
                if (frag != null) {
                    frag.setItem(itemSet.get(itemPosition));
                    frag.updateView();
                }
            }

        };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Flags are set before the super call so the base class sees them.
        this.hasOptionsMenu = true;
        this.retainInstance = true;
        super.onCreateView(inflater, container, savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
        mainHost.enableTouch();
        this.mainHost.setTitleBarVisible(true);

        PreferenceStore store = new PreferenceStore(this.activity);
        store.load();
        // A saved window status is restored and applied to the views; on first use the default
        // from loadWindowStatus is stored instead.
        if (store.contains("StockDetailFrameWindowStatus")) {
            windowStatus = store.getInt("StockDetailFrameWindowStatus", 2);
            setStatusView(windowStatus);
        } else {
            windowStatus = this.loadWindowStatus();
            store.putInt("StockDetailFrameWindowStatus", windowStatus);
        }

        AppContext.observerBus.register(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        properties = ConfigLoader.loadProperties(activity);
        serverHost = ConfigLoader.loadServerHost(activity);

        // Gives currentFrame a value before onActivityCreated replaces it with the child found by
        // tag or the one it adds.
        if (currentFrame == null) {
            Bundle b = new Bundle();
            BaseFragment frame = this.createFrame("DetailQuoteFrame", b);
            frame.isTopLevel = true;
            frame.arguments = b;
            currentFrame = frame;
        }

        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_stock_detail_old, container, false);
        // 點到背後沒有反應
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        setInfoVisible(true);

        titleView = (TextView) rootView.findViewWithTag("TextStockID");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.toPixel(activity, 12));

        timeView = (TextView) rootView.findViewWithTag("TextStockTime");
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.toPixel(activity, 12));
        updateTitle();

        // A pending refresh flag is consumed once and opens the group menu as if result 101 had
        // arrived.
        if (AppContext.pendingRefresh) {
            AppContext.pendingRefresh = false;
            onActivityResult(101, 101, null);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
        uiHandler.removeCallbacksAndMessages(null);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        NetworkManager.getInstance().removePushListener(this.quoteListener);
        NetworkManager.getInstance().release();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        AppContext.appPrefs.remove(PrefKeys.KEY_STOCK_CODE);
        AppContext.appPrefs.remove(PrefKeys.KEY_STOCK_NAME);
        AppContext.appPrefs.remove(PrefKeys.KEY_ITEM_SET);
        AppContext.appPrefs.remove(PrefKeys.KEY_ITEM_POSITION);
        AppContext.appPrefs.remove(PrefKeys.KEY_CUSTOM_FLAG);
        AppContext.appPrefs.remove(PrefKeys.KEY_EXTRA_BUNDLE);
        AppContext.appPrefs.remove(PrefKeys.KEY_ACCOUNT);
        AppContext.appPrefs.remove(PrefKeys.KEY_SOURCE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            // 橫線狀態按下 Back 回到直線狀態
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (((SlidingMenu) mainHost.getSideMenu()).isMenuOpen()) {
                List<Fragment> fragment = getFragmentManager().getFragments();
                if (fragment != null && fragment.size() > 2 &&
                        fragment.get(fragment.size() - 3) instanceof FinanceListFragment) {
                    getFragmentManager().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name(), 0);
                } else if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle extra = new Bundle();
                    extra.putBoolean("Back", false);
                    showMenu("Menu", extra);
                } else {
                    activity.onBackPressed();
                }
            } else {
                ((SlidingMenu) mainHost.getSideMenu()).toggleMenu();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityStateTracker.getInstance().setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityStateTracker.getInstance().setActive(true);

        if (pendingResume) {
            pendingResume = false;
            boolean visible = true;
            boolean gone = true;

            if (upPosition != -1) {
                applyUpPosition(upPosition);
                upPosition = -1;
            } else {
                gone = false;
            }

            if (downPosition != -1) {
                applyDownPosition(downPosition);
                downPosition = -1;
            } else {
                visible = false;
            }

            applyWindowStatus(gone, visible);
        }

        if (ServiceLocator.accountSettings.isLoggedIn()) {
            refreshAll();
        }

        requestDetail();
    }


    @Override
    public void onObserverNotify(EnumSet.ObserverType type, Bundle before, Bundle next) {
        Message msg;

        if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            String name = before.getString("FRAME");

            if (name == null) {
                return;
            }

            Bundle extra = new Bundle();

            if (windowStatus == 2) {
                extra.putInt("BEFORE_STATUS", windowStatus);
                // Frame names are compared exactly, including the trailing space.
                windowStatus = name.equals("FRAME_UP ") ? 0 : 1;
                extra.putInt("AFTER_STATUS", windowStatus);
            } else if (windowStatus == 0 && name.equals("FRAME_UP ")) {
                extra.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 2;
                extra.putInt("AFTER_STATUS", windowStatus);
            } else if (windowStatus == 1 && name.equals("FRAME_DOWN ")) {
                extra.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 2;
                extra.putInt("AFTER_STATUS", windowStatus);
            }

            PreferenceStore store = new PreferenceStore(this.activity);
            store.load();
            setStatusView(windowStatus);
            store.putInt("StockDetailFrameWindowStatus", windowStatus);

            if (!extra.isEmpty()) {
                msg = new Message();
                msg.what = msgWindowChange;
                msg.obj = extra;
                uiHandler.sendMessage(msg);
            }
        } else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
            // The new stock context is read from the shared preferences; itemSet, positionBundle
            // and itemPosition are replaced together so the code lookups stay consistent.
            itemSet = AppContext.appPrefs.getParcelableArrayList(PrefKeys.KEY_ITEM_SET);
            positionBundle = AppContext.appPrefs.getBundle(PrefKeys.KEY_EXTRA_BUNDLE);
            itemPosition = AppContext.appPrefs.getInt(PrefKeys.KEY_ITEM_POSITION);

            String stockCode = itemSet.get(itemPosition).code;

            NetworkManager.getInstance().removePushListener(quoteListener);
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            publishTelegram.unsubscribe(publishTelegram.getServerName(stockCode, false));

            // 更新資料
            msg = new Message();
            msg.what = msgStockChange;
            // Queued before msgRefresh, so the stock switch is handled first.
            msg.setData(next);
            uiHandler.sendMessage(msg);

            uiHandler.sendEmptyMessage(msgRefresh);
        }
    }


    @Override
    public boolean hasSideMenu() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected void applyWindowStatus(boolean up, final boolean down) {
        if (up || down) {
            PreferenceStore store = new PreferenceStore(activity);
            store.load();
            Bundle bundle = new Bundle();

            if (up && down && windowStatus != 2) {
                bundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 2;
                bundle.putInt("AFTER_STATUS", windowStatus);
                setStatusView(windowStatus);
                store.putInt("StockDetailFrameWindowStatus", windowStatus);
                onWindowChanged();
                AppContext.observerBus.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
            } else if (up && !down && windowStatus != 0) {
                bundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 0;
                setStatusView(windowStatus);
                store.putInt("StockDetailFrameWindowStatus", windowStatus);
                bundle.putInt("AFTER_STATUS", windowStatus);
                onWindowChanged();
                AppContext.observerBus.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
            } else if (!up && down && windowStatus != 1) {
                bundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 1;
                setStatusView(windowStatus);
                store.putInt("StockDetailFrameWindowStatus", windowStatus);
                bundle.putInt("AFTER_STATUS", windowStatus);
                onWindowChanged();
                AppContext.observerBus.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
            }
        }
    }
}
