/*
 * Shows one stock's detail screen as two stacked tab pagers, upper and lower, under a header
 * fragment. Each pager page is a function fragment whose name comes from a configured list, with
 * the odd-lot page removed when the stock's flags deny it. A quote query fills the stock list and,
 * once answered, subscribes to push updates and an odd-lot query. Both merge new data into the
 * shared list and pass it on through messageHandler. A window status decides whether one pane or
 * both are laid out, and it persists across visits. The page indexes are also persisted, and the
 * function lists and pagers are rebuilt when the stock changes.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import color.ColorResources;
import constants.PrefKeys;
import intent.AccessChecker;
import intent.ActionDispatcher;
import intent.ActionManager;
import intent.DelayHintUtil;
import intent.StockNavigation;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import observer.AppContext;
import observer.ItemObserver;
import app.plugin.ServiceLocator;
import app.request.RequestBuilder;
import state.ActivityStateTracker;
import util.DebugConfig;
import storage.PreferenceStore;
import toast.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Receives observer-bus events through onObserverEvent, and relies on base-class state such as
 * mainHost, activity, args, compositeKey and the two config objects, which onCreateView loads
 * before most methods here read them.
 */
public class StockDetailFrameDouble extends BaseStockFragment implements ItemObserver {
    /**
     * Static switch that only gates the Log.d lines written while a quote or odd-lot query runs.
     */
    public static boolean isDebug;

    private final String frameTag = "StockDetailFrameDouble";
    /**
     * Quote list shared with the base class; currentStockIndex selects the displayed entry, and
     * push and query results are written back into it in place.
     */
    protected ArrayList<STKItem> stockItems;
    /**
     * Maps a stock code to its position in stockItems; onQuoteReceived reads it with getInt(code),
     * which yields 0 for a code that is not a key.
     */
    protected Bundle stockIndexBundle;
    /**
     * Copy of the extras behind the currently shown stock info panel; it is set on request 1025,
     * cleared by hideStockInfo, and its selectIndex is restored into a StockInfoMenuFragment page
     * after each quote.
     */
    private Bundle stockInfoArgs;
    private ImageView daytradeIcon;

    /**
     * Set first in onDestroyView so that network callbacks and queued UI runnables that arrive
     * later return without touching released views.
     */
    private boolean isDestroyed = false;
    /**
     * Set when the user reselects a tab or the view leaves the split state; applyWindowLayout then
     * records the expanded pane's function through ActionManager and clears it together with
     * tabReselected.
     */
    private boolean pendingSaveOnChange = false;
    private boolean tabReselected = false;
    private int windowStatus = 2; // 0: 只顯示上方, 1: 只顯示下方, 2: 上下皆顯示
    protected int currentStockIndex;
    /**
     * Guards against overlapping quote queries; it is cleared on a response, on a timeout, in the
     * offline branch, in onStop, on a server status change and in handler case 1, so the next
     * requestQuote can run.
     */
    private boolean queryInProgress = false;
    /**
     * Same guard for the odd-lot query, cleared only by that query's own callbacks or its offline
     * branch.
     */
    private boolean oddQueryInProgress = false;
    /**
     * True when a page was selected while the pager was still scrolling; the refresh of the new
     * page is then deferred until the scroll state reaches idle.
     */
    private boolean upScrollPending = false;
    private boolean downScrollPending = false;
    /**
     * Set after a stock switch or when the initial item lacks marketType or subType;
     * onQuoteReceived then recomputes both function lists and resets the pagers before refreshing
     * pages.
     */
    private boolean needsRefresh = false;
    /**
     * Becomes true after the first answered or timed-out query; page-change listeners only push
     * the stock item into a newly shown page once it is set.
     */
    private boolean dataReady = false;
    private DratetoViewPager upPager;
    private DratetoViewPager downPager;
    /**
     * Set by onStockSwitch; while it is true, page selections caused by the adapter reset do not
     * overwrite lastUpFunction, so the user's previous choice can be restored.
     */
    private boolean upPageResetting = false;
    private boolean downPageResetting = false;
    /**
     * Function name of the last page the user chose in the upper pager; after a stock change the
     * pager returns to the same function if the new list still contains it.
     */
    private String lastUpFunction = "";
    private String lastDownFunction = "";
    private final int defaultUpIndex = 6;
    private final int defaultDownIndex = 5;
    /**
     * Function names in page order; index i is page i and tab i, and upPageCount must be updated
     * to the same length because the adapter reports that count and indexes this array.
     */
    private String[] upFunctions;
    private String[] downFunctions;
    /**
     * Page counts returned by the adapters' getCount; each must equal its function array's length,
     * or getItem reads past the array.
     */
    private int upPageCount;
    private int downPageCount;
    private int upCurrentIndex;
    private int downCurrentIndex;
    /**
     * Tab title keys of the form "Simple_" plus the function name; the adapters look them up in
     * the server config to get the visible tab text.
     */
    private String[] upSimpleTitles;
    private String[] downSimpleTitles;
    /**
     * Parallel arrays replaced by request 1011; bottomNames[i] labels bottom button i, whose code
     * is bottomCodes[i].
     */
    private String[] bottomCodes;
    private String[] bottomNames;
    private UpPagerAdapter upAdapter;
    private DratetoTabLayout upTabLayout;
    private TabLayout.Tab upSelectedTab;
    private TabLayout.Tab downSelectedTab;
    private BaseFragment headerFragment;
    private NativeStockInfoFragment nativeStockInfo;
    private DownPagerAdapter downAdapter;
    private DratetoTabLayout downTabLayout;
    /**
     * Filled once in onCreate from the comma-separated DISABLE_BEST_FIVE client setting.
     */
    private HashSet<String> disabledBestFive;
    private String defaultUpFunction = "RTDiagram";
    /**
     * Its presence in the lower list decides whether the initial lower page is index 1 (present)
     * or index 0 (absent).
     */
    private String defaultDownFunction = "BestFiveFrame";
    /**
     * Last scroll state reported by each pager listener; onPageSelected compares it with
     * SCROLL_STATE_IDLE to decide between refreshing now and waiting.
     */
    private int upScrollState;
    private int downScrollState;
    private ViewPager.OnPageChangeListener upPageListener;
    private ViewPager.OnPageChangeListener downPageListener;
    private TabLayout.OnTabSelectedListener upTabListener;
    private TabLayout.OnTabSelectedListener downTabListener;
    /**
     * Tab icons loaded in onCreate: the shrink icon marks the expanded pane's selected tab, the
     * expand icon marks a non-expanded one, and newIcon marks the odd-lot tab until it has been
     * viewed expanded.
     */
    private Drawable expandIcon;
    private Drawable shrinkIcon;
    private Drawable shrinkV2Icon;
    private Drawable newIcon;
    private RelativeLayout bottomContainer;
    private LinearLayout stockInfoContainer;
    /**
     * Message codes for messageHandler, whose switch uses the same literal values; codes 6 and 7
     * have no case and fall to the default, which returns false.
     */
    private final int windowChangeCode = 0;
    private final int stockChangeCode = 1;
    private final int scrollCode = 2;
    private final int updateCode = 3;
    private final int quoteCode = 4;
    private final int toastCode = 5;
    private final int queryCode = 8;
    private final int oddQueryCode = 9;
    private final int pageCode = 10;
    /**
     * Last value delivered by request 1010; it is passed to upper pages as "Transactionstate" and
     * reset to -1 when the view is destroyed.
     */
    private int transactionState = -1;
    /**
     * Request 1031 stores a back request here; the next request 1025 replays it into a new native
     * stock info fragment, and onCreateView uses it to preselect the StockInfoMenu page.
     */
    private boolean hasNativeBackRequest = false;
    private int nativeBackGroup = 0;
    private int nativeBackIndex = 0;
    /**
     * A popup request from request 1032, kept until the next request 1025 replays it as 1032 into
     * the native stock info fragment.
     */
    private boolean popupPending = false;
    private int popDType = 0;
    private int popFType = 0;
    private int popPosition = 0;
    private Boolean cachedFalse = false;
    /**
     * True while the odd-lot tab should carry the "new" marker; it is read from the
     * doubleNewFunction preference (default true), then cleared and saved as false once the
     * odd-lot page is shown in its pane's expanded state.
     */
    private boolean oddLotSelected = false;
    private String oddLotFunction = "OddLot";
    private String oddLotSimpleTitle = "Simple_OddLot";
    private View rootView;
    /**
     * Both values come from DisplayUtil.scaleSize, of 12 and 15, and size the header text and tab
     * icons.
     */
    private float titleTextSize;
    private int iconSize;
    private TextView stockIdText;
    private TextView stockTimeText;
    /**
     * Receives quote pushes for the current stock and its ".OD" odd-lot code; it merges each push
     * into stockItems and forwards a before/update pair to messageHandler case 5.
     */
    private PushListener2 pushListener = new PushListener2() {

        @Override
        public void onPushError(String msgId, String msgInfo) {
        }

        @Override
        public void onPush(String msgId, String msgInfo, byte[] msg) {
            // Only the first parsed item is used; each push is treated as carrying one stock.
            String data = ConfigLoader.decode(msg);
            STKItem newPushItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            if (stockItems != null) {
                // Accepts a push for the plain code or for the same code with ".OD" appended, and
                // drops pushes for any other stock.
                if (stockItems.get(currentStockIndex).code.equals(newPushItem.code)
                        || (stockItems.get(currentStockIndex).code + ".OD")
                        .equals(newPushItem.code)) {
                    // Removes the 3-character ".OD" suffix to get the key under which the stock
                    // sits in stockIndexBundle; a code ending in ".OD" is reduced to the part
                    // before that suffix.
                    boolean isODPush = newPushItem.code.endsWith(".OD");
                    String stockKey = isODPush
                            ? newPushItem.code.substring(0, newPushItem.code.length() - 3)
                            : newPushItem.code;
                    // The push is merged into the list's existing item, which is then stored back
                    // at the same position, so every holder of the list sees the merged fields.
                    final STKItem newItem = stockItems.get(stockIndexBundle.getInt(stockKey));
                    StringUtil.mergePush(newItem, newPushItem);
                    stockItems.set(stockIndexBundle.getInt(stockKey), newItem);

                    // Reading with a default of -1 means a key that is not in the bundle cannot
                    // match the current index, so only the current stock's pushes reach the UI.
                    if (stockIndexBundle.getInt(stockKey, -1) == currentStockIndex) {
                        // A separate copy is sent as "Original" so that the handler sees a stable
                        // snapshot even if later pushes keep changing the list entry before the
                        // message is handled.
                        final STKItem original = new STKItem();
                        StringUtil.copy(original,
                                stockItems.get(currentStockIndex));

                        Message message = new Message();
                        message.what = 5;

                        Bundle b = new Bundle();
                        b.putParcelable("Original", original);
                        b.putParcelable("Update", newPushItem);

                        message.setData(b);

                        messageHandler.sendMessage(message);

                        // Flags are applied on the UI thread, and dual-market items are skipped so
                        // that their host flags are left as they are.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!AppSettings.isDualMarketItem(newItem)) {
                                    mainHost.setStockFlags(newItem.flags);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Finds the bottom button whose code equals ORDER_BOTTOM_CODE (default "BUTTOM_B51"), scanning
     * from the end so the last match wins. Its label becomes the ODDLOT_TRADE message for the
     * odd-lot function, or its configured name otherwise; with no match no label changes.
     */
    private void selectBottomOrder(String type) {
        String defaultBottomCode = clientConfig.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        String bottomCodeList[] = bottomCodes;
        if (bottomCodeList.length > 0) {
            for (int i = bottomCodeList.length - 1; i >= 0; i--) {
                if (bottomCodeList[i].equals(defaultBottomCode)) {
                    if (!TextUtils.isEmpty(type) && type.equals(oddLotFunction)) {
                        mainHost.setBottomButton(i, ServiceLocator.accountSettings.getMessage("ODDLOT_TRADE"));
                    } else {
                        mainHost.setBottomButton(i, bottomNames[i]);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Maps a configured function name to a new page fragment; any name it does not know yields a
     * plain BaseFragment, so the pager still has a page at every index.
     */
    private BaseFragment createFunctionFragment(String title) {
        BaseFragment result = null;
        if (title.equals("DetailQuoteFrame")) {
            // 詳細報價
            result = new DetailQuoteFragment();
        }
        else if (title.equals("AlertNotification")) {
            // 到價通知
            result = new AlertNotificationFragment();
        }
        else if (title.equals("TransactionDetail")) {
            // 明細表
            result = new TransactionDetailFragment();
        }
        else if (title.equals("DealVolFrame")) {
            // 分價量表
            result = new DealVolumeFragment();
        }
        else if (title.equals("BestFiveFrame") || title.equals("BestFiveFrame2")) {
            // 五檔
            result = new BestFiveFrame();
            ((BestFiveFrame)result).setFunctionName(title);
        }
        else if (title.equals("NewsList")) {
            // 新聞標題
            if (clientConfig.getProperty("NewNews", "N").equals("Y")) {
                result = new StockNewsListFragment();
            }
            else {
                result = new StockNewsListFragment();
            }
        }
        else if (title.equals("TrendAnalysis")) {
            // 分析線圖
            result = new TrendAnalysisFragment();
        }
        else if (title.equals("FinanceAnalysis")) {
            // 財務診
            result = new FinanceAnalysisFragment();
        }
        else if (title.equals("TechniqueDiagram")) {
            // 技術線圖
            result = new TechniqueDiagramFragment();
        }
        else if (title.equals("RTDiagram")) {
            // The real-time diagram comes from the base class's factory rather than a direct
            // constructor.
            result = createRtDiagram();
        }
        else if (title.equals("NoteBook")) {
            result = new NoteBookFragment();
        }
        else if (title.equals("StockInfoMenu")) {
            result = new StockInfoMenuFragment();
        }
        else if (title.equals("OddLot")) {
            //零股
            result = new OddLotFrame();
        }
        else {
            // 沒這功能
            result = new BaseFragment();
        }
        return result;
    }

    /**
     * True when any bottom code equals the configured order-button code; the lower pager uses it
     * before relabelling that button on page change.
     */
    private boolean hasBottomOrderCode() {
        String defaultBottomCode = clientConfig.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        String bottomCodeList[] = bottomCodes;
        for (String code : bottomCodeList) {
            if (code.equals(defaultBottomCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a single pane is expanded and that pane shows the odd-lot function, so the
     * split state always gives false. The upper check ignores case while the lower one does not;
     * request 102 uses the result to choose order type 17.
     */
    private boolean isOddLotSelected() {
        if (windowStatus == 0 && upFunctions[upCurrentIndex].equalsIgnoreCase(oddLotFunction)) {
            return true;
        }
        return windowStatus == 1 && downFunctions[downCurrentIndex].equals(oddLotFunction);
    }

    /**
     * Queries the current stock's quote once at a time. An offline market produces an error item
     * locally, and an answer is passed to onQuoteReceived, which updates pages and then starts
     * push and odd-lot work.
     */
    private void requestQuote() {
        if (isDebug) {
            Log.d(frameTag, "query isQuery=" + queryInProgress);
        }

        if (queryInProgress) {
            return;
        }

        // Set before the request goes out so that a second call made before the callback returns
        // is ignored.
        queryInProgress = true;

        mainHost.setDualMarket(AppSettings.isDualMarketItem(stockItems.get(currentStockIndex)));

        String stockId = stockItems.get(currentStockIndex).code;
        PublishTelegram pt = PublishTelegram.getInstance();
        // A server name of NOCN, NOHK or NOUS marks a market with no connection; no request is
        // sent, and an item carrying the matching NO_CONNECT_* text goes through the normal result
        // path.
        String serverName = pt.getServerName(stockId, true);
        if (serverName.equals("NOCN")
                || serverName.equals("NOHK")
                || serverName.equals("NOUS")
                ) {
            STKItem item = new STKItem();
            item.code = stockId;

            if (serverName.equals("NOCN")) {
                item.errorMessage = ConfigLoader.getServerConfig(activity).getProperty("NO_CONNECT_CN");
            } else if (serverName.equals("NOHK")) {
                item.errorMessage = ConfigLoader.getServerConfig(activity).getProperty("NO_CONNECT_HK");
            } else if (serverName.equals("NOUS")) {
                item.errorMessage = ConfigLoader.getServerConfig(activity).getProperty("NO_CONNECT_US");
            }

            // Because this item has a non-null errorMessage, onQuoteReceived updates the UI but
            // skips push subscription and the odd-lot query.
            onQuoteReceived(item);

            queryInProgress = false;

            return;
        }

        String bodyContent = RequestBuilder.getInstance()
                .buildQuery(stockId);
        mainHost.showProgress();
        trackRequest(pt.send(serverName, bodyContent,
                new ConnectionListener() {

                    @Override
                    public void onMessage(TelegramResponse response) {
                        if (isDebug) {
                            Log.d(frameTag, "query isExit=" + isDestroyed);
                        }
                        // The guard is cleared before the isDestroyed check so that a query
                        // answered after the view was destroyed does not block the next fragment's
                        // first query.
                        queryInProgress = false;
                        dataReady = true;
                        if (isDestroyed) {
                            return;
                        }

                        // Success needs both statusCode and errorCode to be 0; anything else sends
                        // message 4, which shows response.message in a dialog.
                        if (response.statusCode == 0 && response.errorCode == 0) {
                            String data = ConfigLoader.decode(response.content);
                            final STKItem newItem = ParserTelegram
                                    .parse(ParserTelegram.ParserType.QUERY, data).items
                                    .get(0);

                            onQuoteReceived(newItem);
                        } else {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = response.message;
                            messageHandler.sendMessage(message);
                        }
                        mainHost.dismissProgress();
                        // Message 8 runs after every answered query and, when the screen was
                        // opened by a long press on the technique diagram, clicks that function's
                        // entry in the base list.
                        messageHandler.sendEmptyMessageDelayed(8, 0L);
                    }

                    @Override
                    public void onConnect() {
                        queryInProgress = false;
                        dataReady = true;
                        ToastUtil.show(activity, serverConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        mainHost.dismissProgress();
                    }
                }));
    }

    /**
     * Queries the odd-lot quote under the stock code plus ".OD", but only when the stock's flags
     * have bit 0x4000 set, the bit the code's own comments tie to odd-lot permission; flags are
     * parsed with Long.valueOf before masking.
     */
    private void requestOddQuote() {
        if ((stockItems.get(currentStockIndex).flags != null)
                && (Long.valueOf(stockItems
                .get(currentStockIndex).flags) & (long) 0x4000) != 0) {
            if (oddQueryInProgress) {
                return;
            }

            oddQueryInProgress = true;

            final String stockId = stockItems.get(currentStockIndex).code + ".OD";
            PublishTelegram pt = PublishTelegram.getInstance();
            String serverName = pt.getServerName(stockId, true);
            if (serverName.equals("NOCN")
                    || serverName.equals("NOHK")
                    || serverName.equals("NOUS")
                    ) {
                STKItem item = new STKItem();
                item.code = stockId;

                if (serverName.equals("NOCN")) {
                    item.errorMessage = ConfigLoader.getServerConfig(activity).getProperty("NO_CONNECT_CN");
                } else if (serverName.equals("NOHK")) {
                    item.errorMessage = ConfigLoader.getServerConfig(activity).getProperty("NO_CONNECT_HK");
                } else if (serverName.equals("NOUS")) {
                    item.errorMessage = ConfigLoader.getServerConfig(activity).getProperty("NO_CONNECT_US");
                }

                // The offline item keeps the ".OD" code, so it passes onOddQuoteReceived's suffix
                // check like a real answer.
                onOddQuoteReceived(item);

                oddQueryInProgress = false;

                return;
            }

            String bodyContent = RequestBuilder.getInstance()
                    .buildQuery(stockId);

            mainHost.showProgress();
            trackRequest(pt.send(serverName, bodyContent,
                    new ConnectionListener() {

                        @Override
                        public void onMessage(TelegramResponse response) {
                            if (isDebug) {
                                Log.d(frameTag, "query isExit=" + isDestroyed);
                            }
                            // Unlike the main query, this callback does not set dataReady, so it
                            // does not by itself enable page refreshes.
                            oddQueryInProgress = false;
                            if (isDestroyed) {
                                return;
                            }

                            if (response.statusCode == 0 && response.errorCode == 0) {
                                String data = ConfigLoader.decode(response.content);
                                final STKItem newItem = ParserTelegram
                                        .parse(ParserTelegram.ParserType.QUERY, data).items
                                        .get(0);

                                onOddQuoteReceived(newItem);
                            } else {
                                Message message = new Message();
                                message.what = 4;
                                message.obj = response.message;
                                messageHandler.sendMessage(message);
                            }
                            mainHost.dismissProgress();
                        }

                        @Override
                        public void onConnect() {
                            oddQueryInProgress = false;
                            ToastUtil.show(activity, serverConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mainHost.dismissProgress();
                        }
                    }));
        }
    }

    /**
     * Lays out the panes for windowStatus by setting percentage heights on each pane's tab row,
     * divider line and pager. In non-native mode the status 0 upper pane totals 0.04 + 0.002 +
     * 0.757 = 0.799, and the split state totals 0.042 + 0.35 + 0.042 + 0.365 = 0.799. It then
     * updates the bottom-button label and the tab icons.
     */
    private void applyWindowLayout() {
        if (windowStatus == 0) {
            // Records the expanded pane's function only when a reselect or a change from the split
            // state requested it, passing whether a tab reselect caused the change.
            if (pendingSaveOnChange) {
                ActionManager.getInstance().recordFunction(upFunctions, upCurrentIndex, tabReselected, stockItems.get(currentStockIndex));
            }

            PercentRelativeLayout.LayoutParams la = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.04f;
            upTabLayout.setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes2.slidingUpTabLine).getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes2.slidingUpTabLine).setLayoutParams(la);

            if (isNativeLayout()) {
                la = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.86f;
                upPager.setLayoutParams(la);
            } else {
                la = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.757f;
                upPager.setLayoutParams(la);
            }

            // The hidden pane gets 0 for its tab row, line and pager, so all of the space goes to
            // the expanded pane.
            la = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0f;
            downTabLayout.setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes2.slidingDownTabLine).getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0f;
            rootView.findViewById(IdRes2.slidingDownTabLine).setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0f;
            downPager.setLayoutParams(la);

            // In a single-pane state the bottom button is only relabelled when the expanded page
            // is the odd-lot page; the split state resets it with selectBottomOrder(null).
            if (upFunctions[upCurrentIndex].equals(oddLotFunction)) {
                this.selectBottomOrder(oddLotFunction);
            }

        } else if (windowStatus == 1) {
            if (pendingSaveOnChange) {
                ActionManager.getInstance().recordFunction(downFunctions, downCurrentIndex, tabReselected, stockItems.get(currentStockIndex));
            }

            PercentRelativeLayout.LayoutParams la = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0f;
            upTabLayout.setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes2.slidingUpTabLine).getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0f;
            rootView.findViewById(IdRes2.slidingUpTabLine).setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0f;
            upPager.setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.04f;
            downTabLayout.setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes2.slidingDownTabLine).getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes2.slidingDownTabLine).setLayoutParams(la);

            if (isNativeLayout()) {
                la = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.86f;
                downPager.setLayoutParams(la);
            } else {
                la = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.757f;
                downPager.setLayoutParams(la);
            }

            if (downFunctions[downCurrentIndex].equals(oddLotFunction)) {
                this.selectBottomOrder(oddLotFunction);
            }

        } else {
            PercentRelativeLayout.LayoutParams la = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.04f;
            upTabLayout.setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes2.slidingUpTabLine).getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes2.slidingUpTabLine).setLayoutParams(la);

            // Native layouts give each pager 0.41, leaving no space for the bottom container,
            // while non-native layouts split 0.35 and 0.365.
            if (isNativeLayout()) {
                la = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.41f;
                upPager.setLayoutParams(la);
            } else {
                la = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.35f;
                upPager.setLayoutParams(la);
            }

            la = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.04f;
            downTabLayout.setLayoutParams(la);

            la = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes2.slidingDownTabLine).getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes2.slidingDownTabLine).setLayoutParams(la);

            if (isNativeLayout()) {
                la = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.41f;
                downPager.setLayoutParams(la);
            } else {
                la = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                la.getPercentLayoutInfo().heightPercent = 0.365f;
                downPager.setLayoutParams(la);
            }

            selectBottomOrder(null);

        }
        // Both flags are cleared after every layout pass, so only a new reselect or a new change
        // from the split state causes the next recording.
        pendingSaveOnChange = false;
        tabReselected = false;

        // 零股頁在放大狀態下顯示後，清除"new"標示
        if (oddLotSelected && upFunctions[upCurrentIndex].equals(oddLotFunction)) {
            // Only the upper-expanded state clears the marker: it saves false, resets the icon tab
            // and clears the icon row; in the split state the marker stays.
            if (windowStatus == 0) {
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.open();
                preferenceStore.putBoolean(PreferenceKeys.doubleNewFunction, false);
                oddLotSelected = false;
                upTabLayout.setIconTab(-1, newIcon, iconSize);
                upTabLayout.clearIconTab();
            }
            // Both branches then refresh the selected upper tab with the shrink icon when that
            // pane is expanded and the expand icon otherwise.
            upTabLayout.updateSelectedTabViews(
                    upCurrentIndex,
                    windowStatus == 0 ? shrinkIcon : expandIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 0,
                    shrinkV2Icon
            );
        } else {
            upTabLayout.updateSelectedTabViews(
                    upCurrentIndex,
                    windowStatus == 0 ? shrinkIcon : expandIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 0,
                    shrinkV2Icon
            );
        }

        // Same rule for the lower pane, where only status 1 clears the odd-lot marker.
        if (oddLotSelected && downFunctions[downCurrentIndex].equals(oddLotFunction)) {
            if (windowStatus == 1) {
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.open();
                preferenceStore.putBoolean(PreferenceKeys.doubleNewFunction, false);
                oddLotSelected = false;

                downTabLayout.setIconTab(-1, newIcon, iconSize);
                downTabLayout.clearIconTab();
            }
            downTabLayout.updateSelectedTabViews(
                    downCurrentIndex,
                    windowStatus == 1 ? shrinkIcon : expandIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 1,
                    shrinkV2Icon
            );
        } else {
            downTabLayout.updateSelectedTabViews(
                    downCurrentIndex,
                    windowStatus == 1 ? shrinkIcon : expandIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 1,
                    shrinkV2Icon
            );
        }
    }

    /**
     * Shows the current code and a month/day hour:minute:second stamp, with "--" for each null
     * part; any exception, such as an index past the list, puts placeholder text in both fields.
     */
    private void refreshStockHeader() {
        try {
            stockIdText.setText(stockItems.get(currentStockIndex).code);
            STKItem stkItem = stockItems.get(currentStockIndex);
            stockTimeText.setText(String.format(
                    "%s/%s %s:%s:%s",
                    stkItem.month == null ? "--" : stkItem.month,
                    stkItem.day == null ? "--" : stkItem.day,
                    stkItem.hour == null ? "--" : stkItem.hour,
                    stkItem.minute == null ? "--" : stkItem.minute,
                    stkItem.second == null ? "--" : stkItem.second));
        } catch (Exception e) {
            stockIdText.setText("-");
            stockTimeText.setText("--/-- --:--:--");
        }
    }

    /**
     * Applies a quote result. It stores the item at its code's index and publishes the list
     * through the composite bundle, then on the UI thread updates the name, flags and header. When
     * needsRefresh is set it rebuilds both function lists first, then refreshes visible pages and
     * starts push and odd-lot work.
     */
    private void onQuoteReceived(STKItem newItem__) {
        final STKItem current = newItem__;
        stockItems.set(stockIndexBundle.getInt(current.code),
                current);

        final STKItem stkItem = stockItems.get(stockIndexBundle
                .getInt(current.code));

        // Other fragments sharing compositeKey read the current position, item and list from this
        // bundle, so it is rewritten on every result.
        Bundle quoteBundle = AccessChecker.getCompositeBundle(compositeKey);

        quoteBundle.putInt(PrefKeys.CURRENT_POSITION, currentStockIndex);
        quoteBundle.putParcelable(PrefKeys.STOCK_ITEM, stockItems.get(currentStockIndex));
        quoteBundle.putParcelableArrayList(PrefKeys.STOCK_LIST, stockItems);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The runnable may run after onDestroyView, so it returns without touching views
                // in that case.
                if (isDestroyed) {
                    return;
                }
                if (current.name == null) {
                    // 股票名稱null
                    stockNameView.setTextName(current.code);
                } else {
                    // 股票名稱不null
                    if (current.marketType == null
                            || current.marketType.equals("11")
                            || current.marketType.equals("12")
                            || current.marketType.equals("13")) {
                        stockNameView.setTextName(current.code);
                    } else {
                        stockNameView.setTextName(current.name);
                    }
                }
                AccessChecker.onStockLoaded(activity, current);

                if (!AppSettings.isDualMarketItem(current)) {
                    mainHost.setStockFlags(current.flags);
                }

                refreshStockHeader();
                DelayHintUtil.updateIcon(current, daytradeIcon);

                if (needsRefresh) {
                    needsRefresh = false;
                    Message message = messageHandler.obtainMessage();

                    // The previous array is kept so the new list can be compared, and the pager is
                    // only reset when the list actually changed.
                    String[] previousUpFunctions = upFunctions;
                    upFunctions = AccessChecker
                            .getFunctions(activity, stkItem, "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");

                    // With flags present and bit 0x4000 clear, any "OddLot" entry is removed by
                    // rebuilding the array without it, and the page count is updated to match.
                    if (stockItems.get(currentStockIndex).flags != null
                            && (Long.valueOf(stockItems.get(currentStockIndex).flags) & (long) 0x4000) == 0) {
                        //沒零股權限
                        for (int i = 0; i < upFunctions.length; i++) {
                            //刪除零股
                            if (upFunctions[i].equals("OddLot")) {
                                ArrayList fakeList = new ArrayList<String>(Arrays.asList(upFunctions));
                                fakeList.remove(i);
                                upFunctions = new String[fakeList.size()];

                                for (int j = 0; j < fakeList.size(); j++) {
                                    upFunctions[j] = (String) fakeList.get(j);
                                }
                                upPageCount = upFunctions.length;
                            }
                        }
                    }

                    // diffUp is true when the arrays differ in length or in any name at the same
                    // index; equal lists keep the existing adapter and page fragments.
                    boolean diffUp = false;
                    if (upFunctions != null && previousUpFunctions.length == upFunctions.length) {
                        for (int i = 0; i < previousUpFunctions.length; i++) {
                            if (!previousUpFunctions[i].equals(upFunctions[i])) {
                                diffUp = true;
                                break;
                            }
                        }
                    } else {
                        diffUp = true;
                    }

                    // Picks the upper page: the index of lastUpFunction if present, otherwise the
                    // first RTDiagram entry, otherwise 1. For example, with [A, RTDiagram, B] and
                    // lastUpFunction "X" the result is 1. With a single-entry list, 1 exceeds the
                    // last index, so it is clamped to 0 and the RTDiagram search is skipped.
                    boolean isRtDiagramOut = false;
                    int upIndex = 1;
                    for (int i = 0; i < upFunctions.length; i++) {
                        if (upFunctions[i].equals(lastUpFunction)) {
                            isRtDiagramOut = true;
                            upIndex = i;
                            break;
                        }
                    }

                    if (upIndex > upFunctions.length - 1) {
                        upIndex = upFunctions.length - 1;
                    } else if (!isRtDiagramOut) {
                        for (int i = 0; i < upFunctions.length; i++) {
                            if (upFunctions[i].equalsIgnoreCase("RTDiagram")) {
                                upIndex = i;
                                break;
                            }
                        }
                    }

                    upCurrentIndex = upIndex;
                    // If the pager already shows that page, no onPageSelected will fire to end the
                    // reset, so the flag is cleared here.
                    if (upCurrentIndex == upPager.getCurrentItem()) {
                        upPageResetting = false;
                    }

                    if (diffUp) {
                        upPageCount = upFunctions.length;
                        upSimpleTitles = new String[upPageCount];
                        for (int i = 0; i < upPageCount; i++) {
                            upSimpleTitles[i] = "Simple_" + upFunctions[i];
                        }
                        upAdapter.setPageTitles(upSimpleTitles);
                        // Listeners are detached while the adapter is set and the page is chosen,
                        // so these programmatic changes do not persist page indexes or overwrite
                        // lastUpFunction; setupWithViewPager rebuilds the tabs before the
                        // listeners return.
                        upPager.removeOnPageChangeListener(upPageListener);
                        upTabLayout.removeOnTabSelectedListener(upTabListener);
                        upPager.setAdapter(upAdapter);

                        upSelectedTab = null;

                        upPager.setCurrentItem(upIndex);
                        upTabLayout.setupWithViewPager(upPager, true);
                        ArrayList upSimpleTitlesTemp = new ArrayList<String>(Arrays.asList(upSimpleTitles));
                        // The odd-lot title's tab is highlighted; indexOf gives -1 when the
                        // odd-lot page was removed.
                        int upTabIndex = upSimpleTitlesTemp.indexOf(oddLotSimpleTitle);

                        upTabLayout.sethighlight_tab(upTabIndex);

                        upPager.addOnPageChangeListener(upPageListener);
                        upTabLayout.addOnTabSelectedListener(upTabListener);
                    }

                    // Both target indexes travel in one message 10, sent after the lower pager is
                    // rebuilt, so the two pagers are positioned and their tab icons refreshed
                    // together on a later handler turn.
                    message.arg1 = upIndex;

                    Fragment upFragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
                    if (upFragment != null) {
                        upFragment.onActivityResult(
                                ActionManager.REFRESH, 0, null);
                    }

                    String[] previousDownFunctions = downFunctions;
                    downFunctions = AccessChecker
                            .getFunctions(activity, stkItem, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

                    if (stockItems.get(currentStockIndex).flags != null
                            && (0x4000L & Long.valueOf(stockItems.get(currentStockIndex).flags)) == 0) {
                        //沒零股權限
                        for (int i = 0; i < downFunctions.length; i++) {
                            //刪除零股
                            if (downFunctions[i].equals("OddLot")) {
                                ArrayList fakeList = new ArrayList<String>(Arrays.asList(downFunctions));
                                fakeList.remove(i);
                                downFunctions = new String[fakeList.size()];

                                for (int j = 0; j < fakeList.size(); j++) {
                                    downFunctions[j] = (String) fakeList.get(j);
                                }
                                downPageCount = downFunctions.length;
                            }
                        }
                    }

                    boolean diffDown = false;
                    if (downFunctions != null && previousDownFunctions.length == downFunctions.length) {
                        for (int i = 0; i < previousDownFunctions.length; i++) {
                            if (!previousDownFunctions[i].equals(downFunctions[i])) {
                                diffDown = true;
                                break;
                            }
                        }
                    } else {
                        diffDown = true;
                    }

                    // The lower page defaults to 1 when BestFiveFrame is in the list and 0
                    // otherwise, then lastDownFunction overrides it if present; unlike the upper
                    // pane there is no RTDiagram fallback.
                    int downIndex = 1;
                    if (!(new ArrayList(Arrays.asList(downFunctions))).contains(defaultDownFunction)) {
                        downIndex = 0;
                    }

                    for (int i = 0; i < downFunctions.length; i++) {
                        if (downFunctions[i].equals(lastDownFunction)) {
                            downIndex = i;
                            break;
                        }
                    }

                    // Clamp for a shortened list, such as when the default of 1 meets a
                    // single-entry list.
                    if (downIndex > downFunctions.length - 1) {
                        downIndex = downFunctions.length - 1;
                    }
                    downCurrentIndex = downIndex;
                    if (downIndex == downPager.getCurrentItem()) {
                        downPageResetting = false;
                    }
                    if (diffDown) {
                        downPageCount = downFunctions.length;
                        downSimpleTitles = new String[downPageCount];
                        for (int i = 0; i < downPageCount; i++) {
                            downSimpleTitles[i] = "Simple_" + downFunctions[i];
                        }
                        downAdapter.setPageTitles(downSimpleTitles);
                        downPager.removeOnPageChangeListener(downPageListener);
                        downTabLayout.removeOnTabSelectedListener(downTabListener);
                        downPager.setAdapter(downAdapter);

                        downSelectedTab = null;

                        downPager.setCurrentItem(downIndex);
                        downTabLayout.setupWithViewPager(downPager, true);

                        ArrayList downSimpleTitlesTemp = new ArrayList<String>(Arrays.asList(downSimpleTitles));
                        int downTabIndex = downSimpleTitlesTemp.indexOf(oddLotSimpleTitle);
                        downTabLayout.sethighlight_tab(downTabIndex);

                        downPager.addOnPageChangeListener(downPageListener);
                        downTabLayout.addOnTabSelectedListener(downTabListener);
                    }

                    message.arg2 = downIndex;
                    message.what = 10;
                    messageHandler.sendMessageDelayed(message, 0);

                    Fragment downFragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);
                    if (downFragment != null) {
                        downFragment.onActivityResult(ActionManager.REFRESH, 0, null);
                    }
                }

                // setSoftInputAdjust is called before each refresh so the window is not resized by
                // the soft keyboard while pages redraw.
                headerFragment.setStockItem(current);
                setSoftInputAdjust();
                headerFragment.refresh();

                // Only already created pages are refreshed; findPageFragment returns null for
                // pages the adapter has not built.
                BaseFragment fragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
                if (fragment != null) {
                    fragment.setStockItem(current);
                    setSoftInputAdjust();
                    fragment.refresh();
                    fragment.onActivityResult(ActionManager.REFRESH, 0, null);

                    // When the upper page is the stock info menu and a stock info panel was open,
                    // the panel's selected index is restored into it.
                    if (Arrays.asList(upFunctions).indexOf("StockInfoMenu") == upCurrentIndex) {
                        if (stockInfoArgs != null) {
                            ((StockInfoMenuFragment) fragment).setSelectIndex(stockInfoArgs.getInt("selectIndex", 0));
                        }
                    }
                }

                fragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);
                if (fragment != null) {
                    fragment.setStockItem(current);
                    setSoftInputAdjust();
                    fragment.refresh();
                    fragment.onActivityResult(ActionManager.REFRESH, 0, null);
                }

                // The stock info panel, if shown, also receives the new item.
                if (stockInfoContainer.getVisibility() == LinearLayout.VISIBLE) {
                    fragment = (BaseFragment) getChildFragmentManager().findFragmentById(IdRes2.stock_info_view);
                    if (fragment != null) {
                        fragment.setStockItem(current);
                        fragment.refresh();
                    }
                }

                showBottomCodes();
                hideBottomCodes();
                // Push work starts only for a real result: the listener is added once
                // (hasPushListener prevents duplicates), the current code is subscribed on its
                // push server, and the odd-lot query follows.
                if (current.errorMessage == null) {
                    // Add stock push
                    if (!NetworkManager.getInstance().hasPushListener(pushListener)) {
                        NetworkManager.getInstance().addPushListener(pushListener);
                    }
                    PublishTelegram pt = PublishTelegram.getInstance();
                    pt.subscribe(pt.getServerName(current.code, false), current.code);

                    // 零股
                    requestOddQuote();
                }
            }
        });
    }

    /**
     * Merges an odd-lot quote into the current list item when its ".OD" code matches the current
     * stock, sends a snapshot and the update through message 5, and subscribes to odd-lot pushes.
     */
    private void onOddQuoteReceived(STKItem currentOddItem) {
        if (currentOddItem.code.endsWith(".OD")) {
            if (stockItems.get(currentStockIndex).code.equals(
                    currentOddItem.code.substring(0,
                            currentOddItem.code.length() - 3))) {
                StringUtil.mergePush(stockItems.get(currentStockIndex), currentOddItem);
                // The entry looked up here is the same list item that was just merged, so the
                // errorMessage checked below is the list entry's value after the merge, not the
                // incoming item's.
                final STKItem oddLotItem = stockItems.get(stockIndexBundle
                        .getInt(currentOddItem.code.substring(0,
                                currentOddItem.code.length() - 3)));
                final STKItem original = new STKItem();
                StringUtil.copy(original,
                        stockItems.get(currentStockIndex));

                Message message = new Message();
                message.what = 5;

                Bundle b = new Bundle();
                b.putParcelable("Original", original);
                b.putParcelable("Update", currentOddItem);

                message.setData(b);

                messageHandler.sendMessage(message);
                if (oddLotItem.errorMessage == null) {
                    // Add stock push
                    if (!NetworkManager.getInstance().hasPushListener(pushListener)) {
                        NetworkManager.getInstance()
                                .addPushListener(pushListener);
                    }
                    PublishTelegram pt = PublishTelegram.getInstance();
                    pt.subscribeOddLot(pt.getServerName(currentOddItem.code, false), currentOddItem.code, false, null);
                }

            }
        }
    }

    /**
     * Sets SOFT_INPUT_ADJUST_NOTHING on the activity window so an on-screen keyboard overlays the
     * panes instead of resizing them.
     */
    private void setSoftInputAdjust() {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    protected void onTelegramStatus(ServerInfo info) {
        if (info.status == 0) {
            PublishTelegram pt = PublishTelegram.getInstance();
            if (stockItems == null) {
                return;
            } else {
                STKItem item = stockItems.get(currentStockIndex);
                if (info.serverName.equals(pt.getServerName(item.code, true))) {
                    // The guard is cleared first because a query in flight when the connection
                    // dropped may never call back.
                    queryInProgress = false;
                    requestQuote();
                } else if (info.serverName.equals(pt.getServerName(item.code, false))) {
                    pt.subscribe(pt.getServerName(item.code, false), item.code);
                    if ((item.flags != null)
                            && (Long.valueOf(item.flags) & (long) 0x4000) > 0) {
                        // 零股
                        pt.subscribeOddLot(pt.getServerName(item.code, false), item.code + ".OD", false, null);

                    }
                }
            }
        }
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    protected void refreshWithItem(STKItem currentItem) {
        headerFragment.setStockItem(currentItem);
        setSoftInputAdjust();
        headerFragment.refresh();
    }

    @Override
    protected boolean hideStockInfoIfShown() {
        boolean reaction = false;
        if (stockInfoContainer.getVisibility() == LinearLayout.VISIBLE) {
            hideStockInfo();
            reaction = true;
        }
        return reaction;
    }

    @Override
    protected void setDownPage(int page) {
        // The lower pager jumps without animation, while the upper pager scrolls smoothly.
        downPager.setCurrentItem(page, false);
    }

    @Override
    protected void setUpPage(int page) {
        upPager.setCurrentItem(page, true);
    }

    @Override
    protected void changeWindowStatus2(boolean up, boolean down) {
        if (up || down) {
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();

            Bundle statusBundle = new Bundle();
            if (up && down) {
                if (windowStatus != 2) {
                    statusBundle.putInt("BEFORE_STATUS", windowStatus);
                    windowStatus = 2;
                    statusBundle.putInt("AFTER_STATUS", windowStatus);
                    setWindowStatus(windowStatus);
                    preferenceStore.putInt("StockDetailFrameWindowStatus", windowStatus);
                    applyWindowLayout();
                    AppContext.observerBus.publish(EnumSet.ObserverType.WINDOW_CHANGE, statusBundle, null);
                }
            } else {
                if (up && !down) {
                    if (windowStatus != 0) {
                        statusBundle.putInt("BEFORE_STATUS", windowStatus);
                        windowStatus = 0;
                        setWindowStatus(windowStatus);
                        preferenceStore.putInt("StockDetailFrameWindowStatus", windowStatus);
                        statusBundle.putInt("AFTER_STATUS", windowStatus);
                        applyWindowLayout();
                        AppContext.observerBus.publish(EnumSet.ObserverType.WINDOW_CHANGE, statusBundle, null);
                    }
                } else if (!up && down) {
                    if (windowStatus != 1) {
                        statusBundle.putInt("BEFORE_STATUS", windowStatus);
                        windowStatus = 1;
                        setWindowStatus(windowStatus);
                        preferenceStore.putInt("StockDetailFrameWindowStatus", windowStatus);
                        statusBundle.putInt("AFTER_STATUS", windowStatus);
                        applyWindowLayout();
                        AppContext.observerBus.publish(EnumSet.ObserverType.WINDOW_CHANGE, statusBundle, null);
                    }
                }
            }
            DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " changeWindowStatus() :: up =  " + up + "; down = " + down + "; status = " + windowStatus);
        }
    }

    /**
     * Finds the header by the tag onActivityCreated gives a TopInfoFragment.
     */
    protected BaseFragment findSecondaryFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(TopInfoFragment.class.getName());
    }

    @Override
    protected ArrayList<STKItem> getStockItems() {
        return stockItems;
    }

    /**
     * Returning false selects the non-native heights in applyWindowLayout and skips the
     * native-only bottom and pager changes in onCreateView.
     */
    protected Boolean isNativeLayout() {
        return false;
    }

    @Override
    protected int getCurrentIndex() {
        return currentStockIndex;
    }

    @Override
    protected Bundle getStockIndexBundle() {
        return stockIndexBundle;
    }

    protected BaseFragment createDefaultFragment() {
        return new TopInfoFragment();
    }

    @Override
    protected void onStockSwitch(STKItem currentStkItem) {
        NetworkManager.getInstance().removePushListener(pushListener);
        PublishTelegram.getInstance().unsubscribe("P");
        if (AppContext.appPrefs.getBoolean(PrefKeys.NOTIFY_STOCK_CHANGE)) {
            AppContext.observerBus.publish(EnumSet.ObserverType.STOCK_CHANGE, null, null);
        } else {
            mainHost.setDualMarket(AppSettings
                    .isDualMarketItem(stockItems.get(currentStockIndex)));
            refreshStockHeader();
            STKItem stkItem = stockItems.get(currentStockIndex);

            for (int i = 0; i < upFunctions.length; i++) {
                BaseFragment fragment = upAdapter.findPageFragment(getChildFragmentManager(), i);
                if (fragment != null) {
                    fragment.setStockItem(stkItem);
                    fragment.onStockChanged();
                }
            }

            for (int i = 0; i < downFunctions.length; i++) {
                BaseFragment fragment = downAdapter.findPageFragment(getChildFragmentManager(), i);
                if (fragment != null) {
                    fragment.setStockItem(stkItem);
                    fragment.onStockChanged();
                }
            }

            if (stockInfoContainer.getVisibility() == LinearLayout.VISIBLE) {
                if (nativeStockInfo != null) {
                    nativeStockInfo.setStockItem(stockItems.get(currentStockIndex));
                    nativeStockInfo.refresh();
                }
            }

            // These three flags must be set before requestQuote so that onQuoteReceived rebuilds
            // the function lists and the listeners keep lastUpFunction/lastDownFunction during the
            // reset.
            needsRefresh = true;
            upPageResetting = true;
            downPageResetting = true;
            requestQuote();
        }
    }

    protected void removeStockInfoFragment() {
        // Removes only the native stock info fragment held in the field; a web panel is removed by
        // hideStockInfo or request 1025.
        if (nativeStockInfo == null) {
            return;
        }
        getChildFragmentManager().beginTransaction().remove(nativeStockInfo)
                .commit();
    }

    @Override
    public void onServerTypeChanged(String serverType) {
        super.onServerTypeChanged(serverType);
        String itemId = stockItems.get(currentStockIndex).code;
        if (serverType.equals(SubBrokerageManager.ServerType.US.name())
                && StockFilter.isUS(itemId)) {
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.HK.name())
                && StockFilter.isHK(itemId)) {
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.CN.name())
                && StockFilter.isCN(itemId)) {
            requestQuote();
        }
    }

    @Override
    protected void initTendyButton() {
        tendyButton.setImageResource(DrawableRes.tendy_info);
        tendyButton.setAlpha(120);
        tendyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String stockId = stockItems.get(currentStockIndex).code;
                ServiceLocator.moduleApi.showStockInfo(activity, 1, stockId);
            }

        });
        windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowParams.y = 960;
    }

    @Override
    protected void hideStockInfo() {
        if (stockInfoContainer == null) {
            return;
        }
        PreferenceStore ps = new PreferenceStore(activity);
        ps.open("NativeAfterSP");
        ps.remove("commonFourSeasonTimeIndex");

        if (stockInfoContainer.getVisibility() == LinearLayout.VISIBLE) {
            stockInfoContainer.setVisibility(LinearLayout.GONE);
            if (!isNativeLayout()) {
                bottomContainer.setVisibility(View.VISIBLE);
                if (mainHost.isBottomShown()) {
                    ((PercentRelativeLayout) rootView
                            .findViewById(IdRes2.stock_detail_frame_bottom))
                            .setVisibility(View.GONE);
                }
            }
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(IdRes2.stock_info_view);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
        stockInfoArgs = null;
    }

    @Override
    protected void setStockItems(ArrayList<STKItem> items) {
        this.stockItems = items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putSerializable("stkItem", stockItems);
        bundle.putInt("currentPosition", currentStockIndex);
        bundle.putBoolean("Composite", true);

        if (args.getBoolean("Custom")) {
            bundle.putBoolean("Custom", true);
        } else {
            bundle.putBoolean("Custom", false);
        }
        bundle.putInt("CompositeKey", compositeKey);

        if (AppSettings.refreshCount == 3) {
            headerFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(TopInfoFragment.class.getName());
        } else {
            headerFragment = findSecondaryFragment();
        }

        if (headerFragment == null) {
            if (AppSettings.refreshCount == 3) {
                headerFragment = new TopInfoFragment();
            } else {
                headerFragment = createDefaultFragment();
            }
            headerFragment.setArguments(bundle);
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            // The header is added under its class name as tag, which is what findSecondaryFragment
            // and the refreshCount branch look up on later creations.
            transaction.add(IdRes2.comprehensive_view_top, headerFragment,
                    headerFragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity,
                    headerFragment.getClass().getName(), bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            // The stored function code is applied in onResume, which selects that upper page and
            // sets the window status.
            pendingFunctionCode = data.getStringExtra("FUNCTION_CODE");

        } else if (requestCode == 101) {
            StockNavigation.open(activity, mainHost,
                    args, stockItems.get(currentStockIndex), false);
        } else if (requestCode == 102) {
            STKItem item = stockItems.get(currentStockIndex);
            // Market type "05" cannot be ordered from here; a toast is shown and no order opens.
            if (!TextUtils.isEmpty(item.marketType) && "05".equals(item.marketType)) {
                ToastUtil.show(activity, ServiceLocator.accountSettings.getMessage("O_STOCK_UNAVAILBLE"));
                return;
            }

            // Order type 17 is used only when the expanded single pane shows the odd-lot page; it
            // needs voice confirmation, otherwise a dialog is shown instead of the order.
            int type = 0;
            if (isOddLotSelected()) {
                type = 17;
            }

            if (type == 17 && !ServiceLocator.accountSettings.isOrderVoiceConfirmed()) {
                ActionDispatcher.showDialog(activity, "ORDER_VOICE_DIALOG", "", mainHost, null);
            } else {
                ServiceLocator.stockActionHandler.openOrder(activity, item, type, "");
            }
        } else if (requestCode == 1000) {
            pendingFunctionCode = data.getStringExtra("FUNCTION_CODE");

            // Forwards the result to the first page in either list whose function matches, upper
            // first. The tag follows FragmentPagerAdapter's default naming, so only created pages
            // are found, and data is passed only when resultCode is 1; the method returns after
            // the first matching name even if no fragment exists.
            for (int i = 0; i < upFunctions.length; i++) {
                if (pendingFunctionCode != null && upFunctions[i].equals(pendingFunctionCode)) {
                    String tag = "android:switcher:"
                            + IdRes2.comprehensive_view_page_up + ":" + i;
                    Fragment oldFragment = getChildFragmentManager().findFragmentByTag(tag);
                    if (oldFragment != null) {
                        oldFragment.onActivityResult(
                                1000,
                                resultCode,
                                resultCode == 1 ? data : null);
                    }
                    return;
                }
            }

            for (int i = 0; i < downFunctions.length; i++) {
                if (pendingFunctionCode != null && downFunctions[i].equals(pendingFunctionCode)) {
                    String tag = "android:switcher:"
                            + IdRes2.comprehensive_view_page_down + ":" + i;
                    Fragment oldFragment = getChildFragmentManager().findFragmentByTag(tag);
                    if (oldFragment != null) {
                        oldFragment.onActivityResult(
                                1000,
                                resultCode,
                                resultCode == 1 ? data : null);
                    }
                    return;
                }
            }
        } else if (requestCode == 1001) {
            // Forwards as request 100 to a matching upper page, and returns only when that page's
            // fragment exists.
            pendingFunctionCode = data.getStringExtra("FUNCTION_CODE");
            if (upFunctions != null) {
                for (int i = 0; i < upFunctions.length; i++) {
                    if (pendingFunctionCode != null && upFunctions[i].equals(pendingFunctionCode)) {
                        String tag = "android:switcher:" + IdRes2.comprehensive_view_page_up + ":" + i;
                        Fragment oldFragment = getChildFragmentManager().findFragmentByTag(tag);
                        if (oldFragment != null) {
                            oldFragment.onActivityResult(100, resultCode, data);
                            return;
                        }
                    }
                }
            }
        } else if (requestCode == 1025) {
            // Opens the stock info panel: it removes the previous native fragment and any fragment
            // in the container, then adds either a web or a native fragment depending on
            // IS_NATIVE_STOCK_INFO. It then shows the container, hides the bottom bar and copies
            // the extras into stockInfoArgs.
            Bundle extras = data.getExtras();
            extras.putInt("CompositeKey", compositeKey);

            String isNativeStockInfo = clientConfig.getProperty("IS_NATIVE_STOCK_INFO");
            StockInfoFragment webFragment = new StockInfoFragment();
            // This runs before nativeStockInfo is replaced below, so the fragment removed is the
            // previous one.
            removeStockInfoFragment();
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment oldFragment = fragmentManager.findFragmentById(IdRes2.stock_info_view);
            // IS_NATIVE_STOCK_INFO other than "false" builds a native panel and replays a pending
            // native back request into it as 1031.
            if (!"false".equals(isNativeStockInfo)) {
                nativeStockInfo = new NativeStockInfoFragment();
                if (hasNativeBackRequest) {
                    hasNativeBackRequest = false;
                    Intent intent = new Intent();
                    intent.putExtra("NativeBackGroup", nativeBackGroup);
                    intent.putExtra("NativeBackIndex", nativeBackIndex);
                    intent.putExtra("functionID", extras.getString("functionID"));
                    nativeStockInfo.onActivityResult(1031, 1, intent);
                }
            }
            // A popup stored by request 1032 is replayed only when the native panel is in use, and
            // is consumed either way once replayed.
            if (popupPending && !"false".equals(isNativeStockInfo)) {
                popupPending = false;
                Intent intent = new Intent();
                intent.putExtra("CMPintPopDType", popDType);
                intent.putExtra("CMPintPopFType", popFType);
                intent.putExtra("CMPintPopPosition", popPosition);
                nativeStockInfo.onActivityResult(1032, 1, intent);
            }
            if (oldFragment != null) {
                fragmentManager.beginTransaction().remove(oldFragment).commit();
            }
            if ("false".equals(isNativeStockInfo)) {
                fragmentManager.beginTransaction().add(IdRes2.stock_info_view, webFragment).commitAllowingStateLoss();
                webFragment.setStockInfoArgs(extras);
            } else {
                fragmentManager.beginTransaction().add(IdRes2.stock_info_view, nativeStockInfo).commitAllowingStateLoss();
                nativeStockInfo.setStockInfoArgs(extras);
            }
            stockInfoContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
            stockInfoArgs = new Bundle();
            stockInfoArgs.putAll(extras);
        } else if (requestCode == 1026) {
            hideStockInfo();
            // The panel is hidden and the base window status set to 2 without a layout pass here.
            setWindowStatus(2);
            DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onActivityResult(" + requestCode + ") :: status = 2");
        } else if (requestCode == 1002) {
            changeFullWindow(resultCode, true);
        } else if (requestCode == 1003) {
            changeFullWindow(resultCode, false);
        } else if (requestCode == 1004) {
            // Only the index changes; no quote or page refresh follows from this branch.
            currentStockIndex = data.getIntExtra("ItemPosition", 0);
        } else if (requestCode == 1010) {
            transactionState = data.getIntExtra("TransactionState", 0);
        } else if (requestCode == 1031) {
            // Stores the back request for replay on the next 1025 and forwards it to whichever
            // pane currently shows the stock info menu, upper first.
            hasNativeBackRequest = true;
            nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);

            Fragment fragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
            if (fragment instanceof StockInfoMenuFragment) {
                upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex)
                        .onActivityResult(requestCode, 0, data);
            } else if (downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex) instanceof StockInfoMenuFragment) {
                downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex)
                        .onActivityResult(requestCode, 0, data);
            }
        } else if (requestCode == 1032) {
            // Stores the popup for replay on the next 1025 and forwards it to the visible stock
            // info menu page, upper first.
            popupPending = true;
            popFType = data.getIntExtra("popFType", 0);
            popDType = data.getIntExtra("popDType", 0);
            popPosition = data.getIntExtra("popPosition", 0);
            Fragment fragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
            if (fragment instanceof StockInfoMenuFragment) {
                upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex)
                        .onActivityResult(requestCode, 0, data);
            } else if (downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex) instanceof StockInfoMenuFragment) {
                downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex)
                        .onActivityResult(requestCode, 0, data);
            }
        } else if (requestCode == 1011) {
            bottomCodes = data.getStringArrayExtra("bottomCodeArray");
            bottomNames = data.getStringArrayExtra("bottomNameArray");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The flag is read by handler case 8 after each answered query.
        if (args.getBoolean("isLongClickTechDiagram", false)) {
            isLongClickTechDiagram = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (disabledBestFive == null) {
            disabledBestFive = new HashSet();
            String arrKey = ConfigLoader.getClientConfig(activity).getProperty("DISABLE_BEST_FIVE", "");
            if (arrKey.length() > 0) {
                String[] arrKeys = arrKey.split(",");
                Collections.addAll(disabledBestFive, arrKeys);
            }
        }

        if (savedInstanceState == null) {
            PreferenceStore ps = new PreferenceStore(activity);
            // The stored indexes are removed only when there is no saved state, so a recreated
            // fragment keeps the pages it showed.
            ps.open();
            ps.remove("StockDetailFrameUpCurrentPage");
            ps.remove("StockDetailFrameDownCurrentPage");

            // 股票資料不完整時需要重新發查報價
            if (!stockItems.isEmpty() && (stockItems.get(currentStockIndex).marketType == null || stockItems.get(currentStockIndex).subType == null)) {
                needsRefresh = true;
            }
        } else {
            upFunctions = savedInstanceState.getStringArray("UpFunction");
            downFunctions = savedInstanceState.getStringArray("DownFunction");
        }
        shrinkIcon = activity.getResources().getDrawable(DrawableRes.ic_shrink_pressed);
        expandIcon = activity.getResources().getDrawable(DrawableRes.ic_expand_v3_pressed);
        shrinkV2Icon = activity.getResources().getDrawable(DrawableRes.ic_shrink_v2_normal);

        newIcon = activity.getResources().getDrawable(DrawableRes.icon_new_mid);

        titleTextSize = DisplayUtil.scaleSize(activity, 12);
        iconSize = (int) DisplayUtil.scaleSize(activity, 15);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        upSelectedTab = null;
        downSelectedTab = null;
        isDestroyed = false;
        layoutReady = true;
        visible = true;
        upScrollState = 0;
        downScrollState = 0;
        super.onCreateView(inflater, container, savedInstanceState);
        showTabsDialog().show();

        mainHost.setMenuEnabled(false);

        mainHost.setDualMarket(AppSettings.isDualMarketItem(stockItems.get(currentStockIndex)));

        // Window status comes from the base class, which keeps it across visits.
        windowStatus = currentWindowStatus();
        DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onCreateView() :: status = " + windowStatus);
        // Detail height is 37% of the screen minus status bar and action bar; for example (2000 −
        // 80 − 160) × 0.37 = 651.2, stored as 651.
        int detailHeight = (int) ((DisplayUtil.getScreenHeight(activity) - DisplayUtil.getStatusBarHeight(activity)
                - activity.getResources().getDimensionPixelSize(DimenIds.actionbar_height)) * 0.37f);
        putInfo(PrefKeys.DETAIL_HEIGHT, detailHeight);
        // These registrations are undone in onDestroyView.
        AppContext.observerBus.register(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        serverConfig = ConfigLoader.getServerConfig(activity);
        clientConfig = ConfigLoader.getClientConfig(activity);

        upFunctions = AccessChecker.getFunctions(activity, stockItems.get(currentStockIndex), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
        upPageCount = upFunctions.length;

        downFunctions = AccessChecker.getFunctions(activity, stockItems.get(currentStockIndex), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
        downPageCount = downFunctions.length;

        // Odd-lot removal must happen before the title arrays below are built, because their sizes
        // come from the updated page counts.
        if (stockItems.get(currentStockIndex).flags != null
                && (Long.valueOf(stockItems.get(currentStockIndex).flags) & (long) 0x4000) == 0) {
            //沒零股權限
            for (int i = 0; i < upFunctions.length; i++) {
                //刪除零股
                if (upFunctions[i].equals("OddLot")) {
                    ArrayList fakeList = new ArrayList<String>(Arrays.asList(upFunctions));
                    fakeList.remove(i);
                    upFunctions = new String[fakeList.size()];
                    for (int j = 0; j < fakeList.size(); j++) {
                        upFunctions[j] = (String) fakeList.get(j);
                    }
                    upPageCount = upFunctions.length;
                }
            }

            for (int i = 0; i < downFunctions.length; i++) {
                //刪除零股
                if (downFunctions[i].equals("OddLot")) {
                    ArrayList fakeList = new ArrayList<String>(Arrays.asList(downFunctions));
                    fakeList.remove(i);
                    downFunctions = new String[fakeList.size()];
                    for (int j = 0; j < fakeList.size(); j++) {
                        downFunctions[j] = (String) fakeList.get(j);
                    }
                    downPageCount = downFunctions.length;
                }
            }
        }

        upSimpleTitles = new String[upPageCount];
        for (int i = 0; i < upPageCount; i++) {
            upSimpleTitles[i] = "Simple_" + upFunctions[i];
        }

        downSimpleTitles = new String[downPageCount];
        for (int i = 0; i < downPageCount; i++) {
            downSimpleTitles[i] = "Simple_" + downFunctions[i];
        }

        rootView = inflater.inflate(LayoutRes.fragment_stock_detail_frame_double, container, false);
        if (ConfigLoader.isDebugMode(activity)) {
            ConfigLoader.tagView("StockDetailFrameDouble", rootView);
        }

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        preferenceStore.putBoolean(PreferenceKeys.showGuideview, false);

        // Consuming every touch on the root keeps touches from reaching views beneath this
        // content.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        upPager = (DratetoViewPager) rootView.findViewById(IdRes2.comprehensive_view_page_up);
        upAdapter = new UpPagerAdapter(getChildFragmentManager());
        upAdapter.setPageTitles(upSimpleTitles);
        upPager.setAdapter(upAdapter);

        // Upper default page: 1, or the RTDiagram page when no index has been stored; a stored
        // index then takes precedence.
        int up = 1;
        PreferenceStore ps = new PreferenceStore(activity);
        ps.open();

        //find RTDiagram
        if (!ps.contains("StockDetailFrameUpCurrentPage")) {

            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equalsIgnoreCase("RTDiagram")) {
                    up = i;
                    break;
                }
            }
        }

        // 確認是否要顯示"new"圖示
        if (!ps.getString(PreferenceKeys.updatedDoubleFunctionCode, "").equals(oddLotFunction)) {
            ps.remove(PreferenceKeys.doubleNewFunction);
            ps.putString(PreferenceKeys.updatedDoubleFunctionCode, oddLotFunction);
        }

        oddLotSelected = ps.getBoolean(PreferenceKeys.doubleNewFunction, true);

        upCurrentIndex = ps.getInt("StockDetailFrameUpCurrentPage", up);
        upCurrentIndex = ps.getInt("StockDetailFrameUpCurrentPage", up);

        // A pending native back request opens the stock info menu page in the upper pager.
        if (hasNativeBackRequest && upFunctions != null) {
            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equals("StockInfoMenu")) {
                    upCurrentIndex = i;
                    break;
                }
            }
        }
        // Clamps a stored index that no longer fits; for example a stored 7 with 5 functions
        // becomes 4.
        if (upCurrentIndex > upFunctions.length - 1) {
            upCurrentIndex = upFunctions.length - 1;
        }
        AppContext.appPrefs.putInt(PrefKeys.UP_CURRENT_PAGE, upCurrentIndex);

        downPager = (DratetoViewPager) rootView.findViewById(IdRes2.comprehensive_view_page_down);
        downAdapter = new DownPagerAdapter(getChildFragmentManager());
        downAdapter.setPageTitles(downSimpleTitles);
        downPager.setAdapter(downAdapter);

        // -1 means nothing is stored, so the lower page then falls back to 1 when BestFiveFrame is
        // present or 0 otherwise, and is clamped to the list.
        downCurrentIndex = ps.getInt("StockDetailFrameDownCurrentPage", -1);
        if (hasNativeBackRequest && downFunctions != null) {
            for (int i = 0; i < downFunctions.length; i++) {
                if (downFunctions[i].equals("StockInfoMenu")) {
                    downCurrentIndex = i;
                    break;
                }
            }
        }

        if (downCurrentIndex < 0) {
            if ((new ArrayList<String>(Arrays.asList(downFunctions)))
                    .contains(defaultDownFunction)) {
                downCurrentIndex = 1;
            } else {
                downCurrentIndex = 0;
            }
        }
        if (downCurrentIndex > downFunctions.length - 1) {
            downCurrentIndex = downFunctions.length - 1;
        }
        AppContext.appPrefs.putInt(PrefKeys.DOWN_CURRENT_PAGE, downCurrentIndex);

        upTabLayout = (DratetoTabLayout) rootView.findViewById(IdRes2.slidingUpTabLayout);
        upTabLayout.setVisibility(View.VISIBLE);
        upTabLayout.setupWithViewPager(upPager, true);
        upTabLayout.setContentDescription("slidingUpTabLayout");
        ArrayList upTitleList = new ArrayList<String>(Arrays.asList(upSimpleTitles));
        // The odd-lot tab is highlighted by its title key; -1 when it is not in the list.
        int upTabIndex = upTitleList.indexOf(oddLotSimpleTitle);
        upTabLayout.sethighlight_tab(upTabIndex);

        downTabLayout = (DratetoTabLayout) rootView.findViewById(IdRes2.slidingDownTabLayout);
        downTabLayout.setVisibility(View.VISIBLE);
        downTabLayout.setupWithViewPager(downPager, true);
        ArrayList downTitleList = new ArrayList<String>(Arrays.asList(downSimpleTitles));
        int downTabIndex = downTitleList.indexOf(oddLotSimpleTitle);
        downTabLayout.sethighlight_tab(downTabIndex);

        if (oddLotSelected) {
            int oddLotIndexUp = new ArrayList<String>(Arrays.asList(upFunctions)).indexOf(oddLotFunction);
            // The marker is placed only when the odd-lot index is above 0, so a first-position or
            // missing odd-lot tab gets no marker.
            if (oddLotIndexUp > 0) {
                upTabLayout.setIconTab(oddLotIndexUp, newIcon, iconSize);
            }
            int oddLotIndexDown = new ArrayList<String>(Arrays.asList(downFunctions)).indexOf(oddLotFunction);
            if (oddLotIndexDown > 0) {
                downTabLayout.setIconTab(oddLotIndexDown, newIcon, iconSize);
            }
        }

        if (oddLotSelected) {
            int oddLotIndexUp = new ArrayList<String>(Arrays.asList(upFunctions)).indexOf(oddLotFunction);
            if (oddLotIndexUp > 0) {
                upTabLayout.setIconTab(oddLotIndexUp, newIcon, iconSize);
            }
            int oddLotIndexDown = new ArrayList<String>(Arrays.asList(downFunctions)).indexOf(oddLotFunction);
            if (oddLotIndexDown > 0) {
                downTabLayout.setIconTab(oddLotIndexDown, newIcon, iconSize);
            }
        }

        rootView.findViewById(IdRes2.codeAndTimeLayout).setBackgroundColor(ColorResources.headerBackground);
        stockIdText = (TextView) rootView
                .findViewById(IdRes2.comprehensive_view_text_stock_id);
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        stockTimeText = (TextView) rootView
                .findViewById(IdRes2.comprehensive_view_text_stock_time);
        stockTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        refreshStockHeader();

        daytradeIcon = (ImageView) rootView.findViewById(IdRes2.daytrade_icon);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) daytradeIcon
                .getLayoutParams();

        // The day-trade icon is sized to 10 scaled units in both dimensions.
        params.width = (int) DisplayUtil.scaleSize(
                activity, 10);
        params.height = (int) DisplayUtil.scaleSize(
                activity, 10);

        stockInfoContainer = (LinearLayout) rootView
                .findViewById(IdRes2.stock_info_view);
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment;
        // A stock info fragment found in the container, as after a restore, makes the container
        // visible again; bottomContainer is still null on a first creation because it is assigned
        // near the end of this method.
        if ((fragment = manager.findFragmentById(IdRes2.stock_info_view)) != null) {
            Fragment.instantiate(activity, fragment.getClass().getName(), stockInfoArgs);
            stockInfoContainer.setVisibility(View.VISIBLE);
            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.GONE);
            }
        }

        // Extends the tab layout's own page listener so the tab indicator keeps following the
        // pager while these overrides add refresh, persistence and icon work.
        upPageListener = new TabLayout.TabLayoutOnPageChangeListener(upTabLayout) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                upScrollState = state;
                // A selection made during a drag is finished here once the pager settles,
                // refreshing the new page if data is ready and redrawing the selected tab.
                if (state == ViewPager.SCROLL_STATE_IDLE && upScrollPending) {
                    upScrollPending = false;
                    if (dataReady) {
                        BaseFragment oddFragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
                        if (oddFragment != null) {
                            oddFragment.setStockItem(stockItems.get(currentStockIndex));
                            oddFragment.refresh();
                            oddFragment.onActivityResult(ActionManager.REFRESH, 0, null);
                        }
                    }

                    upTabLayout.updateSelectedTabViews(
                            upCurrentIndex,
                            windowStatus == 0 ? shrinkIcon : expandIcon,
                            iconSize,
                            iconSize,
                            windowStatus == 0,
                            shrinkV2Icon
                    );

                }
            }

            @Override
            public void onPageSelected(final int pos) {

                // During a stock-switch reset, selections do not overwrite lastUpFunction; the
                // reset ends at the first selection that is not the last page, or that is index 5.
                // With 6 pages, selecting index 5 ends it; with 8 pages, selecting index 7 keeps
                // it.
                upScrollPending = true;
                upCurrentIndex = pos;

                if (upPageResetting) {
                    if (pos != upFunctions.length - 1 || pos == 5) {
                        upPageResetting = false;
                    } else {
                        upPageResetting = true;
                    }
                } else {
                    lastUpFunction = upFunctions[pos];
                }
                // The index is written both to the preference file and to the shared app prefs,
                // which onDetach clears.
                ps.putInt("StockDetailFrameUpCurrentPage", upCurrentIndex);
                AppContext.appPrefs.putInt(PrefKeys.UP_CURRENT_PAGE, upCurrentIndex);

                // A selection that happens while the pager is idle is handled now, and the pending
                // flag is cleared so the scroll-state callback does not repeat it.
                if (upScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    upScrollPending = false;
                    if (dataReady) {
                        BaseFragment oddFragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
                        if (oddFragment != null) {
                            oddFragment.setStockItem(stockItems.get(currentStockIndex));
                            oddFragment.refresh();
                            oddFragment.onActivityResult(ActionManager.REFRESH, 0, null);
                        }
                    }

                    // On the odd-lot page, a non-expanded upper pane shows the "new" icon in place
                    // of the expand icon.
                    if (oddLotSelected && upFunctions[upCurrentIndex].equals(oddLotFunction)) {
                        upTabLayout.updateSelectedTabViews(
                                upCurrentIndex,
                                windowStatus == 0 ? shrinkIcon : newIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 0,
                                shrinkV2Icon
                        );
                    } else {
                        upTabLayout.updateSelectedTabViews(
                                upCurrentIndex,
                                windowStatus == 0 ? shrinkIcon : expandIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 0,
                                shrinkV2Icon
                        );
                    }

                }
            }
        };
        // Reselecting an upper tab toggles the window state through the same path as the observer
        // event, with the frame "FRAME_UP " including its trailing space, which onObserverEvent
        // compares exactly.
        upTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                upSelectedTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabReselected = true;
                pendingSaveOnChange = true;
                Bundle b = new Bundle();
                b.putString("FRAME", "FRAME_UP ");
                StockDetailFrameDouble.this.onObserverEvent(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            }
        };

        downPageListener = new TabLayout.TabLayoutOnPageChangeListener(downTabLayout) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                downScrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && downScrollPending) {
                    downScrollPending = false;
                    if (dataReady) {
                        BaseFragment oddFragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);
                        if (oddFragment != null) {
                            oddFragment.setStockItem(stockItems.get(currentStockIndex));
                            oddFragment.refresh();
                            oddFragment.onActivityResult(ActionManager.REFRESH, 0, null);
                        }
                    }
                    // Unlike the upper listener, the lower one clears and saves the odd-lot marker
                    // when the scroll settles on that page with the lower pane expanded.
                    if (oddLotSelected && downFunctions[downCurrentIndex].equals(oddLotFunction)) {
                        if (windowStatus == 1) {
                            PreferenceStore preferenceStore = new PreferenceStore(activity);
                            preferenceStore.open();
                            oddLotSelected = false;
                            preferenceStore.putBoolean(PreferenceKeys.doubleNewFunction, oddLotSelected);
                            downTabLayout.clearIconTab();
                        }
                        downTabLayout.updateSelectedTabViews(
                                downCurrentIndex,
                                windowStatus == 1 ? shrinkIcon : newIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 1,
                                shrinkV2Icon
                        );
                    } else {
                        downTabLayout.updateSelectedTabViews(
                                downCurrentIndex,
                                windowStatus == 1 ? shrinkIcon : expandIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 1,
                                shrinkV2Icon
                        );
                    }
                }
            }

            @Override
            public void onPageSelected(final int pos) {
                downScrollPending = true;
                downCurrentIndex = pos;
                // Same reset rule as the upper pager, except that index 4 instead of 5 always ends
                // the reset.
                if (downPageResetting) {
                    final int pageCount = downFunctions.length - 1;
                    if (pos != pageCount || pos == 4) {
                        downPageResetting = false;
                    } else {
                        downPageResetting = true;
                    }
                } else {
                    lastDownFunction = downFunctions[pos];
                }
                ps.putInt("StockDetailFrameDownCurrentPage", downCurrentIndex);
                AppContext.appPrefs.putInt(PrefKeys.DOWN_CURRENT_PAGE, downCurrentIndex);

                if (downScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    if (dataReady) {
                        BaseFragment oddFragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);
                        if (oddFragment != null) {
                            oddFragment.setStockItem(stockItems.get(currentStockIndex));
                            oddFragment.refresh();
                            oddFragment.onActivityResult(ActionManager.REFRESH, 0, null);
                        }
                    }

                    if (oddLotSelected && downFunctions[downCurrentIndex].equals(oddLotFunction)) {
                        downTabLayout.updateSelectedTabViews(
                                downCurrentIndex,
                                windowStatus == 1 ? shrinkIcon : newIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 1,
                                shrinkV2Icon
                        );
                    } else {
                        downTabLayout.updateSelectedTabViews(
                                downCurrentIndex,
                                windowStatus == 1 ? shrinkIcon : expandIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 1,
                                shrinkV2Icon
                        );
                    }
                }
                // The bottom order button follows the lower page only with touch enabled, the
                // lower pane alone on screen and the order code present among the bottom codes.
                if (AppSettings.isTouchEnabled && windowStatus == 1 && hasBottomOrderCode()) {
                    if (downFunctions[downCurrentIndex].equals(oddLotFunction)) {
                        StockDetailFrameDouble.this.selectBottomOrder(oddLotFunction);
                    } else {
                        StockDetailFrameDouble.this.selectBottomOrder(null);
                    }
                }
            }

        };
        downTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                downSelectedTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabReselected = true;
                pendingSaveOnChange = true;
                Bundle b = new Bundle();
                b.putString("FRAME", "FRAME_DOWN ");
                StockDetailFrameDouble.this.onObserverEvent(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            }
        };

        // A one-shot request from the app context to open stock navigation for the current item,
        // consumed here.
        if (AppContext.pendingStockDetail) {
            AppContext.pendingStockDetail = false;

            STKItem currentStockItem = stockItems.get(currentStockIndex);
            StockNavigation.open(activity, mainHost, args,
                    currentStockItem, false);
        }

        mainHost.addContentView(1, rootView);
        // The bottom layout is only available after the content is added to the host, and
        // applyWindowLayout needs the pagers, tabs and root view that were just set up.
        bottomContainer = mainHost.getBottomLayout();
        applyWindowLayout();

        // Native layouts hide the bottom container and give each pager 0.41 after the first layout
        // pass.
        if (isNativeLayout()) {
            bottomContainer.setVisibility(View.GONE);
            PercentRelativeLayout.LayoutParams la = (PercentRelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.00f;
            bottomContainer.requestLayout();

            la = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.41f;
            downPager.requestLayout();

            la = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
            la.getPercentLayoutInfo().heightPercent = 0.41f;
            upPager.requestLayout();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        isDestroyed = true;
        super.onDestroyView();

        upSelectedTab = null;
        downSelectedTab = null;

        messageHandler.removeCallbacksAndMessages(null);

        mainHost.setDualMarket(false);

        AppContext.observerBus.unregister(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        NetworkManager.getInstance().removePushListener(pushListener);
        NetworkManager.getInstance().removeAllPushListeners();

        transactionState = -1;
        upPager.removeOnPageChangeListener(upPageListener);
        downPager.removeOnPageChangeListener(downPageListener);
        upTabLayout.removeOnTabSelectedListener(upTabListener);
        downTabLayout.removeOnTabSelectedListener(downTabListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppContext.appPrefs.remove(PrefKeys.WINDOW_STATUS);
        AppContext.appPrefs.remove(PrefKeys.DETAIL_HEIGHT);
        AppContext.appPrefs.remove(PrefKeys.STOCK_INDEX);
        AppContext.appPrefs.remove(PrefKeys.UP_CURRENT_PAGE);
        AppContext.appPrefs.remove(PrefKeys.DOWN_CURRENT_PAGE);

        DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onDetach() :: remove AppInfo.info WINDOWS_STATUS");
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityStateTracker.getInstance().setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        int defaultIndex;
        BaseBundle statusBundle;
        PreferenceStore preferenceStore;
        ActivityStateTracker.getInstance().setActive(true);
        if (pendingFunctionCode != null) {
            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equals(pendingFunctionCode)) {
                    upCurrentIndex = i;
                    statusBundle = new Bundle();
                    statusBundle.putInt("BEFORE_STATUS", windowStatus);
                    if (upFunctions[i].equals("RTDiagram")) {
                        windowStatus = 0;
                    } else if (!upFunctions[i].equals("AlertNotification")) {
                        windowStatus = 2;
                    }
                    statusBundle.putInt("AFTER_STATUS", windowStatus);
                    setWindowStatus(windowStatus);
                    DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onResume() :: status =  " + windowStatus);
                    preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();
                    preferenceStore.putInt("StockDetailFrameWindowStatus", windowStatus);
                    // Message 0 publishes WINDOW_CHANGE and runs applyWindowLayout on the
                    // handler's turn.
                    if (!statusBundle.isEmpty()) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = statusBundle;
                        messageHandler.sendMessage(message);
                    }
                    break;
                }
            }
            pendingFunctionCode = null;
        }

        // Arriving from the odd-lot list selects the lower odd-lot page and toggles the window
        // through the observer path, which from the split state gives status 1; the argument is
        // removed so this happens once.
        boolean isOdd = args.getBoolean("isOddFinanceList", false);
        if (isOdd) {
            // 由零股清單進入時切換到零股頁
            boolean isExist = false;
            defaultIndex = 1;
            for (int i = 0; i < downFunctions.length; i++) {
                if (downFunctions[i].equals("OddLot")) {
                    isExist = true;
                    defaultIndex = i;
                    break;
                }
            }
            if (isExist) {
                downCurrentIndex = defaultIndex;
                Bundle b = new Bundle();
                b.putString("FRAME", "FRAME_DOWN ");
                onObserverEvent(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
                PreferenceStore ps = new PreferenceStore(activity);
                ps.open();
                ps.putInt("StockDetailFrameDownCurrentPage", downCurrentIndex);
                AppContext.appPrefs.putInt(PrefKeys.DOWN_CURRENT_PAGE, downCurrentIndex);
            }
            args.remove("isOddFinanceList");
        }
        requestQuote();

        // The upper page is set with listeners detached, so the restore neither persists a new
        // index nor changes lastUpFunction.
        upPager.removeOnPageChangeListener(upPageListener);
        upTabLayout.removeOnTabSelectedListener(upTabListener);
        upPager.setCurrentItem(upCurrentIndex, false);
        // If the stored index is past the last tab, only the tab visuals are clamped to the last
        // tab.
        if(upCurrentIndex > upTabLayout.getTabCount() - 1){
            upTabLayout.setScrollPosition(upTabLayout.getTabCount() - 1, 0, true);
            upTabLayout.updateSelectedTabViews(
                    upTabLayout.getTabCount() - 1,
                    windowStatus == 0 ? shrinkIcon : expandIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 0,
                    shrinkV2Icon
            );
        }else{
            upTabLayout.setScrollPosition(upCurrentIndex, 0, true);
            upTabLayout.updateSelectedTabViews(
                    upCurrentIndex,
                    windowStatus == 0 ? shrinkIcon : expandIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 0,
                    shrinkV2Icon
            );
        }
        upPager.addOnPageChangeListener(upPageListener);
        upTabLayout.addOnTabSelectedListener(upTabListener);

        if (downCurrentIndex > downFunctions.length - 1) {
            downCurrentIndex = downFunctions.length - 1;
        }

        downPager.removeOnPageChangeListener(downPageListener);
        downTabLayout.removeOnTabSelectedListener(downTabListener);

        // On the odd-lot path the lower page is set only after the listeners are reattached, so
        // onPageSelected runs and persists the index, refreshes the page and updates the bottom
        // label.
        if (!isOdd) {
            downPager.setCurrentItem(downCurrentIndex, false);
        }
        downTabLayout.setScrollPosition(downCurrentIndex, 0, true);

        if (oddLotSelected && downFunctions[downCurrentIndex].equals(oddLotFunction)) {
            downTabLayout.updateSelectedTabViews(
                    downCurrentIndex,
                    windowStatus == 1 ? shrinkIcon : newIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 1,
                    shrinkV2Icon
            );
        } else {
            downTabLayout.updateSelectedTabViews(
                    downCurrentIndex,
                    windowStatus == 1 ? shrinkIcon : expandIcon,
                    iconSize,
                    iconSize,
                    windowStatus == 1,
                    shrinkV2Icon
            );
        }
        downPager.addOnPageChangeListener(downPageListener);
        downTabLayout.addOnTabSelectedListener(downTabListener);

        if (isOdd) {
            downPager.setCurrentItem(downCurrentIndex, false);
        }

        BaseFragment fragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
        if (fragment != null) {
            fragment.onActivityResult(ActionManager.REFRESH, 0, null);
        }

        fragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);
        if (fragment != null) {
            fragment.onActivityResult(ActionManager.REFRESH, 0, null);
        }

        if (ServiceLocator.accountSettings.shouldShowHelp()) {
            showHelpOverlay();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the function arrays that onCreate reads back on a restore.
        outState.putStringArray("UpFunction", upFunctions);
        outState.putStringArray("DownFunction", downFunctions);
    }

    @Override
    public void onStop() {
        // Clears the query guard so a query abandoned while stopped cannot block the query issued
        // in onResume.
        super.onStop();
        queryInProgress = false;
    }

    @Override
    protected void setCurrentIndex(int i) {
        currentStockIndex = i;
    }

    @Override
    protected void setStockIndexBundle(Bundle b) {
        stockIndexBundle = b;
    }

    @Override
    public void onObserverEvent(EnumSet.ObserverType type, Bundle before, Bundle next) {
        if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            String frame = before.getString("FRAME");
            if (frame == null) {
                return;
            }
            Bundle statusBundle = new Bundle();
            // From the split state, "FRAME_UP " gives 0 and any other frame gives 1, and only this
            // change requests a function record. From 0 with "FRAME_UP " or 1 with "FRAME_DOWN "
            // it returns to 2. Other pairs leave the status unchanged, the bundle empty and no
            // message sent.
            if (windowStatus == 2) {
                pendingSaveOnChange = true;
                statusBundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = !frame.equals("FRAME_UP ") ? 1 : 0;
                statusBundle.putInt("AFTER_STATUS", windowStatus);
            } else if (windowStatus == 0 && frame.equals("FRAME_UP ")) {
                statusBundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 2;
                statusBundle.putInt("AFTER_STATUS", 2);
            } else if (windowStatus == 1 && frame.equals("FRAME_DOWN ")) {
                statusBundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 2;
                statusBundle.putInt("AFTER_STATUS", 2);
            }
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            setWindowStatus(windowStatus);
            DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " updateChange() :: status = " + windowStatus);
            preferenceStore.putInt("StockDetailFrameWindowStatus", windowStatus);
            if (!statusBundle.isEmpty()) {
                Message message = new Message();
                message.what = 0;
                message.obj = statusBundle;
                messageHandler.sendMessage(message);
            }
        } else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
            Bundle compositeBundle = AccessChecker.getCompositeBundle(compositeKey);
            stockItems = compositeBundle.getParcelableArrayList(PrefKeys.STOCK_LIST);
            stockIndexBundle = compositeBundle.getBundle(PrefKeys.STOCK_INDEX);
            currentStockIndex = compositeBundle.getInt(PrefKeys.CURRENT_POSITION);
            String stockId = stockItems.get(currentStockIndex).code;
            NetworkManager.getInstance().removePushListener(pushListener);
            PublishTelegram pt = PublishTelegram.getInstance();
            pt.unsubscribe(pt.getServerName(stockId, false));
            Message message = new Message();
            message.what = 1;
            message.setData(next);
            messageHandler.sendMessage(message);
            messageHandler.sendEmptyMessage(3);
            STKItem item = stockItems.get(currentStockIndex);

            boolean found = false;
            // Same upper-page choice as in onQuoteReceived: lastUpFunction, then RTDiagram, then
            // 1, clamped to the list.
            int upIndex = 1;
            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equals(lastUpFunction)) {
                    found = true;
                    upIndex = i;
                    break;
                }
            }
            if (upIndex > upFunctions.length - 1) {
                upIndex = upFunctions.length - 1;
            } else if (!found) {
                for (int i = 0; i < upFunctions.length; i++) {
                    if (upFunctions[i].equalsIgnoreCase("RTDiagram")) {
                        upIndex = i;
                        break;
                    }
                }
            }
            upCurrentIndex = upIndex;
            if (upIndex == upPager.getCurrentItem()) {
                upPageResetting = false;
            }
            upPageCount = upFunctions.length;
            upSimpleTitles = new String[upPageCount];
            for (int i = 0; i < upPageCount; i++) {
                upSimpleTitles[i] = "Simple_" + upFunctions[i];
            }
            upAdapter.setPageTitles(upSimpleTitles);
            upPager.removeOnPageChangeListener(upPageListener);
            upTabLayout.removeOnTabSelectedListener(upTabListener);
            upPager.setAdapter(upAdapter);
            upSelectedTab = null;
            upPager.setCurrentItem(upIndex);
            upTabLayout.setupWithViewPager(upPager, true);
            // Here the highlighted upper tab is the stock info menu, not the odd-lot tab.
            int upTabIndex = new ArrayList<String>(Arrays.asList(upSimpleTitles)).indexOf("Simple_StockInfoMenu");
            upTabLayout.sethighlight_tab(upTabIndex);
            upPager.addOnPageChangeListener(upPageListener);
            upTabLayout.addOnTabSelectedListener(upTabListener);
            message.arg1 = upIndex;
            Fragment upFragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
            if (upFragment != null) {
                upFragment.onActivityResult(ActionManager.REFRESH, 0, null);
            }

            downFunctions = AccessChecker.getFunctions(activity, item, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
            if (stockItems.get(currentStockIndex).flags != null
                    && (Long.valueOf(stockItems.get(currentStockIndex).flags) & (long) 0x4000) == 0) {
                //沒零股權限
                for (int i = 0; i < downFunctions.length; i++) {
                    //刪除零股
                    if (downFunctions[i].equals("OddLot")) {
                        ArrayList fakeList = new ArrayList<String>(Arrays.asList(downFunctions));
                        fakeList.remove(i);
                        downFunctions = new String[fakeList.size()];
                        for (int j = 0; j < fakeList.size(); j++) {
                            downFunctions[j] = (String) fakeList.get(j);
                        }
                        downPageCount = downFunctions.length;
                    }
                }
            }
            // The lower pane keeps its current page, clamped to the new list's last index.
            int currentItem = downPager.getCurrentItem();
            int downIndex = currentItem > downFunctions.length - 1 ? downFunctions.length - 1 : currentItem;
            if (downIndex == downPager.getCurrentItem()) {
                downPageResetting = false;
            }
            downPageCount = downFunctions.length;
            downSimpleTitles = new String[downPageCount];
            for (int i = 0; i < downPageCount; i++) {
                downSimpleTitles[i] = "Simple_" + downFunctions[i];
            }
            downAdapter.setPageTitles(downSimpleTitles);
            downPager.removeOnPageChangeListener(downPageListener);
            downTabLayout.removeOnTabSelectedListener(downTabListener);
            downPager.setAdapter(downAdapter);
            downSelectedTab = null;
            downPager.setCurrentItem(downIndex);
            downTabLayout.setupWithViewPager(downPager, true);
            downPager.addOnPageChangeListener(downPageListener);
            downTabLayout.addOnTabSelectedListener(downTabListener);
            if (oddLotSelected && downFunctions[downIndex].equals(oddLotFunction)) {
                downTabLayout.updateSelectedTabViews(
                        downIndex,
                        windowStatus == 1 ? shrinkIcon : newIcon,
                        iconSize,
                        iconSize,
                        windowStatus == 1,
                        shrinkV2Icon
                );
            } else {
                downTabLayout.updateSelectedTabViews(
                        downIndex,
                        windowStatus == 1 ? shrinkIcon : expandIcon,
                        iconSize,
                        iconSize,
                        windowStatus == 1,
                        shrinkV2Icon
                );
            }
            Fragment downFragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);
            if (downFragment != null) {
                downFragment.onActivityResult(ActionManager.REFRESH, 0, null);
            }
        } else if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            // A bundle without "FRAME" is ignored; otherwise handler case 2 applies the paging
            // flag to the named pager.
            if (before.getString("FRAME") == null) {
                return;
            }
            Message message = new Message();
            message.what = 2;
            message.obj = before;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Builds upper pages from upFunctions; getItemPosition returns POSITION_NONE so resetting the
     * adapter recreates every page.
     */
    private class UpPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;
        private CharSequence[] titles;

        public UpPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fm = fragmentManager;
        }

        /**
         * Uses FragmentPagerAdapter's default tag format, so it returns null for positions never
         * built or already removed.
         */
        public BaseFragment findPageFragment(FragmentManager manager, int position) {
            String tag = "android:switcher:" + IdRes2.comprehensive_view_page_up + ":" + position;
            return (BaseFragment) manager.findFragmentByTag(tag);
        }

        public void setPageTitles(CharSequence[] titles) {
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return upPageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createFunctionFragment(upFunctions[position]);
            Bundle args_ = new Bundle();
            args_.putBoolean("Composite", true);
            args_.putString("FRAME", "FRAME_UP ");

            args_.putInt("PAGE ", position);
            args_.putSerializable("ItemSet", stockItems);
            args_.putParcelable("stkItem", stockItems.get(currentStockIndex));
            args_.putInt("currentPosition", currentStockIndex);
            args_.putBoolean("IsFirst", true);
            args_.putInt("Transactionstate", transactionState);
            args_.putInt("CompositeKey", compositeKey);
            fragment.setArguments(args_);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ConfigLoader.getServerConfig(activity).getProperty((String) titles[position]);
        }
    }

    /**
     * Same as UpPagerAdapter for the lower pager, but pages get no list, index or transaction
     * state.
     */
    private class DownPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;
        private CharSequence[] titles;

        public DownPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fm = fragmentManager;
        }

        public BaseFragment findPageFragment(FragmentManager manager, int position) {
            String tag = "android:switcher:" + IdRes2.comprehensive_view_page_down + ":" + position;
            return (BaseFragment) manager.findFragmentByTag(tag);
        }

        public void setPageTitles(CharSequence[] titles) {
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return downPageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createFunctionFragment(downFunctions[position]);
            Bundle args_ = new Bundle();
            args_.putBoolean("Composite", true);
            args_.putString("FRAME", "FRAME_DOWN ");

            args_.putInt("PAGE ", position);
            args_.putParcelable("stkItem", stockItems.get(currentStockIndex));
            args_.putBoolean("IsFirst", true);
            args_.putInt("CompositeKey", compositeKey);
            fragment.setArguments(args_);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ConfigLoader.getServerConfig(activity).getProperty((String) titles[position]);
        }
    }

    /**
     * Runs queued UI work on the looper of the thread that built the fragment. Its codes cover a
     * window change (0), a stock change (1), paging enable (2), an error dialog (4), a push update
     * (5), the long-press diagram click (8), an item refresh (9) and pager positioning (10); cases
     * that break out return true.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AppContext.observerBus.publish(EnumSet.ObserverType.WINDOW_CHANGE, (Bundle) msg.obj, null);
                    applyWindowLayout();
                    return true;
                case 1:
                    // After a stock change, the name, header and every created page take the new
                    // item; then the guard is cleared and needsRefresh set, so the following query
                    // rebuilds the pagers.
                    stockNameView.setTextName(
                            stockItems.get(currentStockIndex).name);
                    refreshStockHeader();
                    headerFragment.setStockItem(stockItems.get(currentStockIndex));
                    for (int i = 0; i < upFunctions.length; i++) {
                        BaseFragment fragment = upAdapter.findPageFragment(getChildFragmentManager(), i);
                        if (fragment != null) {
                            fragment.setStockItem(stockItems.get(currentStockIndex));
                        }
                    }
                    for (int i = 0; i < downFunctions.length; i++) {
                        BaseFragment fragment = downAdapter.findPageFragment(getChildFragmentManager(), i);
                        if (fragment != null) {
                            fragment.setStockItem(stockItems.get(currentStockIndex));
                        }
                    }
                    setSoftInputAdjust();
                    headerFragment.refresh();
                    queryInProgress = false;
                    dataReady = true;
                    needsRefresh = true;
                    requestQuote();
                    return true;
                case 2:
                    Bundle b = (Bundle) msg.obj;
                    // An unknown frame re-enables paging on both pagers.
                    if (b.getString("FRAME", "").equals("FRAME_UP ")) {
                        upPager.setPagingEnabled(b.getBoolean("IsScroll", true));
                    } else {
                        if (b.getString("FRAME", "").equals("FRAME_DOWN ")) {
                            downPager.setPagingEnabled(b.getBoolean("IsScroll", true));
                        } else {
                            upPager.setPagingEnabled(true);
                            downPager.setPagingEnabled(true);
                        }
                    }
                    return true;
                case 3:
                    break;
                case 4:
                    DialogUtil.create(activity, (String) msg.obj).show();
                    break;
                case 5:
                    // Drops the push if the list was replaced by one too short for the current
                    // index.
                    if (stockItems == null || stockItems.size() <= currentStockIndex) {
                        return false;
                    }
                    Bundle pushBundle = msg.getData();
                    final STKItem Original = (STKItem) pushBundle
                            .getParcelable("Original");
                    final STKItem Update = (STKItem) pushBundle
                            .getParcelable("Update");
                    headerFragment.onPushUpdate(Original, Update);
                    BaseFragment pushFragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
                    if (pushFragment != null) {
                        pushFragment.onPushUpdate(Original, Update);
                    }
                    pushFragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);
                    if (pushFragment != null) {
                        pushFragment.onPushUpdate(Original, Update);
                    }
                    try {
                        stockTimeText.setText(String.format("%s/%s %s:%s:%s",
                                Original.month == null ? "--"
                                        : Original.month,
                                Original.day == null ? "--"
                                        : Original.day,
                                Original.hour == null ? "--"
                                        : Original.hour,
                                Original.minute == null ? "--"
                                        : Original.minute,
                                Original.second == null ? "--"
                                        : Original.second));
                    } catch (Exception e) {
                        stockTimeText.setText("--/-- --:--:--");
                    }

                    return true;
                case 8:
                    // Finds TechniqueDiagram in the base list adapter's function codes and
                    // performs a click on that row; nothing happens if the list has no adapter or
                    // no such code.
                    if (isLongClickTechDiagram) {
                        if (listView.getAdapter() == null) {
                            return true;
                        }
                        int techDiagramIndex = -1;
                        String[] functionCodes = ((BaseStockFragment.FunctionPagerAdapter) listView
                                .getAdapter()).getFunctionCodes();
                        for (int i = 0; i < functionCodes.length; i++) {
                            if (functionCodes[i].equals("TechniqueDiagram")) {
                                techDiagramIndex = i;
                                break;
                            }
                        }

                        if (techDiagramIndex > -1) {
                            listView.performItemClick(
                                    listView.getChildAt(techDiagramIndex),
                                    techDiagramIndex,
                                    listView.getAdapter().getItemId(techDiagramIndex));
                        }
                    }
                    return true;
                case 9:
                    STKItem item = (STKItem) msg.obj;
                    headerFragment.setStockItem(item);
                    setSoftInputAdjust();
                    headerFragment.refresh();

                    BaseFragment pageFragment = upAdapter.findPageFragment(getChildFragmentManager(), upCurrentIndex);
                    if (pageFragment != null) {
                        pageFragment.setStockItem(item);
                        pageFragment.refresh();
                    }
                    pageFragment = downAdapter.findPageFragment(getChildFragmentManager(), downCurrentIndex);

                    if (pageFragment != null) {
                        pageFragment.setStockItem(item);
                        pageFragment.refresh();
                    }

                    return true;
                case 10:
                    // Positions both pagers from the message arguments, then redraws both selected
                    // tabs with the shrink, expand or "new" icon matching the current window
                    // status.
                    upPager.setCurrentItem(msg.arg1);
                    downPager.setCurrentItem(msg.arg2);

                    if (oddLotSelected && upFunctions[upCurrentIndex].equals(oddLotFunction)) {
                        upTabLayout.updateSelectedTabViews(
                                upCurrentIndex,
                                windowStatus == 0 ? shrinkIcon : newIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 0,
                                shrinkV2Icon
                        );
                    } else {
                        upTabLayout.updateSelectedTabViews(
                                upCurrentIndex,
                                windowStatus == 0 ? shrinkIcon : expandIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 0,
                                shrinkV2Icon
                        );
                    }

                    if (oddLotSelected && downFunctions[downCurrentIndex].equals(oddLotFunction)) {
                        downTabLayout.updateSelectedTabViews(
                                downCurrentIndex,
                                windowStatus == 1 ? shrinkIcon : newIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 1,
                                shrinkV2Icon
                        );
                    } else {
                        downTabLayout.updateSelectedTabViews(
                                downCurrentIndex,
                                windowStatus == 1 ? shrinkIcon : expandIcon,
                                iconSize,
                                iconSize,
                                windowStatus == 1,
                                shrinkV2Icon
                        );
                    }
                    return true;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public boolean isDualPaneEnabled() {
        return true;
    }
}
