/*
 * Shows one stock's detail screen: a top quote fragment, a tabbed ViewPager of function pages
 * built from AccessChecker.getFunctionCodes, and an overlay container for stock-info fragments.
 * requestQuote queries the current item through PublishTelegram, and applyStockItem writes the
 * parsed result back into stkItems at the slot given by codeIndexMap. applyStockItem then
 * refreshes the visible fragments, subscribes to pushes, and for stocks flagged for odd lots runs
 * a second ".OD" query. Push data, server replies and observer notifications are posted to
 * uiHandler, which hands snapshots to the top frame and the current page. The fields stkItems,
 * currentIndex and currentPage are shared by every path, and the list and index must be set before
 * onCreate reads them.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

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
import storage.PreferenceStore;
import app.request.RequestBuilder;
import skin.ThemeColors;
import toast.DialogUtil;
import state.ActivityStateTracker;

import com.google.android.material.tabs.TabLayout;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketUtil;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;
import java.util.Arrays;

public class StockDetailFrame extends BaseStockFragment implements ItemObserver {
    /**
     * Passed to ConfigLoader.showDebugLabel in onCreateView, and only when ConfigLoader.isDebug
     * reports debug mode.
     */
    private final String debugHeader = "public class StockDetailFrameSingle extends SlidingActionBarFragment implements com.drateto.function.object.IObserver\n";
    /**
     * Message codes read by uiHandler's switch; onNotify, requestQuote, applyStockItem,
     * applyOdItem and pushListener post them so the view work runs on uiHandler's looper.
     */
    private final int MSG_STOCK_CHANGE = 1;
    private final int MSG_SCROLL_ENABLE = 2;
    private final int MSG_REFRESH = 3;
    private final int MSG_SHOW_TOAST = 4;
    private final int MSG_QUOTE_UPDATE = 5;
    private final int MSG_TECH_DIAGRAM = 8;
    private final int MSG_SET_PAGE = 9;

    // Stock quote and page state
    protected ArrayList<STKItem> stkItems;
    /**
     * Index into stkItems of the stock on screen; every query, header update and page argument
     * reads stkItems.get(currentIndex), so it must be in range before onCreate runs.
     */
    protected int currentIndex;
    /**
     * Pager position of the selected page, set by onPageSelected, onResume and MSG_SET_PAGE, and
     * saved under "PagePosition".
     */
    private int currentPage;
    /**
     * Page count used as the modulus in currentPage % pageCount for fragment lookups, so it must
     * be non-zero whenever a page fragment is fetched; it is copied into the adapter's own count.
     */
    private int pageCount;
    private int pageLimit;
    /**
     * Consumed once by onResume, which moves to targetPage and then resets it to 0.
     */
    private int targetPage;
    /**
     * Set by activity results 100 and 300; onResume clears it after switching pages.
     */
    private boolean needsPageChange;
    /**
     * Maps a stock code to its index in stkItems; applyStockItem and pushListener use it to find
     * the slot that a reply or a push overwrites.
     */
    protected Bundle codeIndexMap;
    /**
     * Set first thing in onDestroyView so that late network callbacks and runOnUiThread work
     * return before touching released views.
     */
    private boolean destroyed = false;

    // Native back navigation state
    private boolean nativeBackPending = false;
    /**
     * Recorded by activity result 1031 and replayed as request 1031 into the next
     * NativeStockInfoFragment at result 1025; while pending, onResume moves to the "StockInfoMenu"
     * page.
     */
    private int nativeBackGroup = 0;
    private int nativeBackIndex = 0;
    /**
     * Recorded by activity result 1032 and replayed as request 1032 into the native info fragment
     * that result 1025 creates, then cleared.
     */
    private boolean popPending = false;
    private int popDType = 0;
    private int popFType = 0;
    private int popPosition = 0;

    // UI layout
    private BaseFragment stockFrame;
    private View topView;
    /**
     * Sized to 10 scaled units in onCreateView; DelayHintUtil.showDayTradeIcon updates it after
     * each loaded quote.
     */
    private ImageView daytradeIcon;
    /**
     * The host's bottom menu, read from mainHost after attachContentView; it is hidden while the
     * info overlay is visible and shown again when the overlay closes.
     */
    private RelativeLayout bottomLayout;

    private View rootView;
    private DratetoTabLayout tabLayout;
    private DratetoViewPager viewPager;
    private TextView stockIdText;
    private TextView stockTimeText;
    /**
     * Replaced by a new instance on each result 1025 unless the config IS_NATIVE_STOCK_INFO is
     * "false"; removeNativeInfo takes the previous one out of the child manager first.
     */
    private NativeStockInfoFragment nativeInfoFragment;
    private LinearLayout stockInfoContainer;
    /**
     * Copy of the arguments of the overlay opened last; onCreateView passes it when a restored
     * overlay fragment is found, and closeStockInfo sets it to null.
     */
    private Bundle pendingInfoArgs;
    /**
     * defaultPage is the page used on a fresh create and when a requested function code is not in
     * pageFunctions.
     */
    private int initialTab = 2;
    private int defaultPage = 1;

    /**
     * Guards requestQuote against overlapping queries; each callback and a send error clear it,
     * and forced re-queries set it to false before calling.
     */
    private boolean requestInFlight = false;
    /**
     * The same guard for the ".OD" odd-lot query in requestOdQuote.
     */
    private boolean odRequestInFlight = false;
    /**
     * True once a query has answered or failed; page selection hands the item to a page and asks
     * it to refresh only while this is true.
     */
    private boolean dataLoaded = false;
    /**
     * Set when a page is selected during a scroll, so the refresh waits until
     * onPageScrollStateChanged reports idle.
     */
    private boolean pageSelectPending = false;
    /**
     * Tells applyStockItem to rebuild pageFunctions from the loaded item; set on a fresh create
     * when the item has no marketType yet and after each stock change.
     */
    private boolean needsPageSetup = false;
    private int scrollState = 0;
    /**
     * Page that was selected before its fragment existed; getItem adds "Reload" true for that
     * position and resets this to -1.
     */
    private int pendingReloadPage = -1;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * While true, onPageSelected leaves lastFunction as it is, so the pager moves made during a
     * stock change keep the user's choice; MSG_SET_PAGE sets it back to false.
     */
    private boolean suppressPageName = false;
    /**
     * Function code of the page the user picked last; after a page-list rebuild applyStockItem
     * reselects the page holding this code.
     */
    private String lastFunction = "";
    /**
     * Function codes shown as pages, indexed by pager position; allFunctions keeps the list before
     * the odd-lot filter.
     */
    private String[] pageFunctions;
    private String[] allFunctions;
    private final int reservedCount = 10;
    private DetailPagerAdapter pagerAdapter;
    private TabLayout.Tab selectedTab;

    // Bottom order buttons
    private Boolean frameHidden = false;
    /**
     * Bottom menu codes and names set by result 1011; bottomCodes must be non-null before
     * hasOrderBottomCode iterates it.
     */
    private String[] bottomCodes;
    private String[] bottomNames;
    /**
     * -1 until result 1010 stores a value; each new page gets it as "Transactionstate", and
     * onDestroyView resets it.
     */
    private int transactionState = -1;
    /**
     * Set when a rebuilt page list differs from the old one in length or in any entry; only
     * changeStock resets it.
     */
    boolean pageListChanged = false;

    // New feature badge
    private Drawable newIcon;
    private int iconSize;
    /**
     * Whether the "new" badge still shows on the newFunctionCode tab; stored under
     * PreferenceKeys.singleNewFunction and cleared once the user settles on that page.
     */
    private boolean showNewBadge = false;
    /**
     * Stored in preferences; when the stored code differs, onCreateView clears the seen flag so
     * the badge shows again for this code.
     */
    private String newFunctionCode = "OddLot";
    /**
     * Function code whose tab position is passed to sethighlight_tab; indexOf gives -1 when the
     * code is absent.
     */
    private String highlightCode = "OddLot";

    /**
     * Queues removal of the current native info fragment with commit(); the field keeps its old
     * reference, and result 1025 replaces it right after this call.
     */
    protected void removeNativeInfo() {
        if (nativeInfoFragment == null)
            return;

        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().remove(nativeInfoFragment).commit();
    }

    /**
     * Only state 0 is handled. A server matching the query market of the current code, from
     * resolveSymbolMarket(code, true), triggers a new query; one matching the push market, from
     * resolveSymbolMarket(code, false), gets the code subscribed again. Other servers are ignored.
     */
    @Override
    protected void onServerStateChanged(ServerInfo serverInfo) {
        if (serverInfo.state == 0) {
            PublishTelegram telegramMgr = PublishTelegram.getInstance();

            // The PublishTelegram instance is fetched before this check, but nothing runs when no
            // list is loaded.
            if (stkItems == null)
                return;

            STKItem item = stkItems.get(currentIndex);
            if (serverInfo.serverName.equals(telegramMgr.resolveSymbolMarket(item.code, true))){
                // Cleared first because a query still outstanding when the server state changed
                // could leave the guard set and make requestQuote return at once.
                requestInFlight = false;
                requestQuote();
            } else if (serverInfo.serverName.equals(telegramMgr.resolveSymbolMarket(item.code, false))) {
                telegramMgr.pushStockCodes(telegramMgr.resolveSymbolMarket(item.code, false), item.code);

                // 0x4000 marks a stock that also trades in odd lots
                if (item.marketFlags != null && (Long.valueOf(item.marketFlags) & 0x4000L) > 0L) {
                    telegramMgr.pushStockCodesWithClear(telegramMgr.resolveSymbolMarket(item.code, false), item.code + ".OD", false, null);
                }
            }
        }
    }

    @Override
    protected void updateTopStockItem(STKItem item) {
        // Only the top quote fragment gets the item here; the pages are updated through
        // applyStockItem and uiHandler.
        stockFrame.setStockItem(item);
    }

    @Override
    protected boolean handleBackKey() {
        // Back closes the info overlay and reports the key as consumed; otherwise the caller
        // handles back as usual.
        if (stockInfoContainer.getVisibility() == View.VISIBLE) {
            closeStockInfo();
            return true;
        }
        return false;
    }

    @Override
    protected void switchPage(int index) {
        // After moving the pager, the fragment at currentPage % pageCount gets a REQUEST_REFRESH,
        // but only once a quote has loaded.
        viewPager.setCurrentItem(index);

        if (dataLoaded) {
            BaseFragment oFrame = pagerAdapter.getFragmentAt(currentPage % pageCount);
            if (oFrame != null) {
                oFrame.onActivityResult(ActionManager.REQUEST_REFRESH, 0, null);
            }
        }
    }

    @Override
    protected ArrayList<STKItem> getStockItems() {
        return stkItems;
    }

    @Override
    protected int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected Bundle getCodeIndexMap() {
        return codeIndexMap;
    }

    @Override
    protected void changeStock(STKItem item) {
        // The listener is removed and "P" pushes are cleared before anything else, so pushes for
        // the old stock stop reaching this fragment.
        NetworkManager.getInstance().removePushListener(pushListener);
        PublishTelegram.getInstance().clearPush("P");

        // With NOTIFY_CHANGE set the change goes out on the observer bus, and this fragment's own
        // onNotify handles it through MSG_STOCK_CHANGE. Otherwise it is handled here by updating
        // the header and overlay, clearing the current page, marking the page list for a rebuild
        // and querying again.
        if (AppContext.appPrefs.getBoolean(PrefKeys.NOTIFY_CHANGE)) {
            AppContext.observerBus.notifyObservers(EnumSet.ObserverType.STOCK_CHANGE, null, null);
        } else {
            mainHost.setDualMarket(AppSettings.isDualMarketItem(stkItems.get(currentIndex)));
            updateStockHeader();
            STKItem stock = stkItems.get(currentIndex);

            if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                if (nativeInfoFragment != null) {
                    nativeInfoFragment.setStockItem(stkItems.get(currentIndex));
                    nativeInfoFragment.refreshView();
                }
            }

            BaseFragment oFrame = pagerAdapter.getFragmentAt(currentPage % pageCount);
            if (oFrame != null) {
                oFrame.clearView();
            }

            // needsPageSetup rebuilds the pages after the reply; suppressPageName keeps
            // lastFunction while the pager is reset.
            needsPageSetup = true;
            suppressPageName = true;
            pageListChanged = false;

            // requestInFlight is not cleared here, so this query is skipped while an earlier one
            // is still outstanding.
            requestQuote();
        }
    }

    @Override
    public void onServerConnected(String serverType) {
        // A new query runs only when the connected server type matches the current code's market;
        // for example, an HK connection while a US code is shown does nothing.
        super.onServerConnected(serverType);
        String stockId = stkItems.get(currentIndex).code;

        if (serverType.equals(SubBrokerageManager.ServerType.US.name()) && MarketUtil.isUSStock(stockId)) {
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.HK.name()) && MarketUtil.isHKStock(stockId)) {
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.CN.name()) && MarketUtil.isCNStock(stockId)) {
            requestQuote();
        }
    }

    @Override
    protected void closeStockInfo() {
        // Hides the overlay, removes its fragment with an async commit, and shows the bottom menu
        // again unless isBottomMenuHidden says otherwise.
        if (stockInfoContainer.getVisibility() == View.VISIBLE) {
            stockInfoContainer.setVisibility(View.GONE);

            FragmentManager fm = getChildFragmentManager();
            Fragment stockInfoView = fm.findFragmentById(IdRes2.stock_info_view);

            if (stockInfoView != null) {
                fm.beginTransaction().remove(stockInfoView).commit();
            }

            if (!isBottomMenuHidden()) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }

        // Cleared even when the overlay was already hidden, so a later onCreateView finds no stale
        // arguments.
        pendingInfoArgs = null;
    }

    @Override
    protected void setStockItems(ArrayList<STKItem> items) {
        // Must be called before onCreate, which reads stkItems.get(currentIndex).
        stkItems = items;
    }

    /**
     * Whether to hide the bottom menu.
     */
    protected Boolean isBottomMenuHidden() {
        // Returns false here; an override returning true makes onCreateView hide the bottom menu
        // and raise the pager to 79% height.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the arguments for the top quote fragment from the current list, index, "Custom"
        // flag and compositeKey.
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putSerializable("stkItem", stkItems);
        bundle.putInt("currentPosition", currentIndex);

        // A missing "Custom" key reads as false, so the child gets an explicit true or false.
        if (this.argsBundle.getBoolean("Custom")) {
            bundle.putBoolean("Custom", true);
        } else {
            bundle.putBoolean("Custom", false);
        }

        bundle.putInt("CompositeKey", compositeKey);

        // Reuse the top quote fragment if it already exists
        if (AppSettings.refreshCount == 3) {
            // Looks up by class-name tag so a fragment restored by the child FragmentManager is
            // reused rather than added a second time.
            stockFrame = (BaseFragment) getChildFragmentManager().findFragmentByTag(TopInfoFragment.class.getName());
        } else {
            stockFrame = (BaseFragment) getChildFragmentManager().findFragmentByTag(TopInfoFragment.class.getName());
        }

        if (stockFrame == null) {
            if (AppSettings.refreshCount == 3) {
                stockFrame = new TopInfoFragment();
            } else {
                stockFrame = new TopInfoFragment();
            }

            stockFrame.setArguments(bundle);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Added with commitAllowingStateLoss, so the commit goes through even after the state
            // has been saved.
            ft.add(IdRes2.stock_detail_frame_view_top, stockFrame, stockFrame.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, stockFrame.getClass().getName(), bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code either stores state that onResume or a later result uses (100, 200,
        // 300, 1010, 1011, 1031, 1032) or acts at once; codes not listed are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && data != null) {
            // Both values are read by onResume, which switches to targetPage once.
            needsPageChange = data.getBooleanExtra("IsNeedChangePage", false);
            targetPage = data.getIntExtra("TempPage", 0);
        } else if (requestCode == 101) {
            // Opens the stock action again for the current item.
            StockNavigation.openStockAction(activity, mainHost, argsBundle, stkItems.get(currentIndex), false);
        } else if (requestCode == 102) {
            STKItem stkInfo = stkItems.get(currentIndex);
            // A marketType of "05" only shows the O_STOCK_UNAVAILBLE message; otherwise an order
            // opens with type 17 on the OddLot page and 0 elsewhere.
            if (!TextUtils.isEmpty(stkInfo.marketType) && "05".equals(stkInfo.marketType)) {
                ToastUtil.show(activity, ServiceLocator.accountSettings.getMessage("O_STOCK_UNAVAILBLE"));
            } else {
                int type = isCurrentOddLot() ? 17 : 0;

                // An odd-lot order first needs voice-order acceptance; without it,
                // ORDER_VOICE_DIALOG is dispatched and no order opens.
                if (type == 17 && !ServiceLocator.accountSettings.isOrderVoiceAccepted()) {
                    ActionDispatcher.dispatch(activity, "ORDER_VOICE_DIALOG", "", mainHost, null);
                    return;
                }

                ServiceLocator.stockActionHandler.openOrder(activity, stkInfo, type, "");
            }
        } else if (requestCode == 200 && data != null) {
            // onResume looks for this code in pageFunctions and opens its page, falling back to
            // defaultPage.
            func = data.getStringExtra("FUNCTION_CODE");
        } else if (requestCode == 300) {
            needsPageChange = true;
            // Keeps the present page as the target so that onResume stays on it.
            targetPage = viewPager.getCurrentItem();
        } else if (requestCode == 1000 && data != null) {
            // Forwards the result to the page whose function equals the returned code. The tag
            // follows FragmentPagerAdapter's default "android:switcher:<pagerId>:<position>"
            // naming, and the data is passed only when resultCode is 1.
            func = data.getStringExtra("FUNCTION_CODE");

            for (int i = 0; i < pageFunctions.length; i++) {
                if (func != null && pageFunctions[i].equals(func)) {
                    String tag = "android:switcher:" + IdRes2.stock_detail_frame_view_page + ":" + i;
                    Fragment oFrame = getChildFragmentManager().findFragmentByTag(tag);

                    if (oFrame != null) {
                        oFrame.onActivityResult(1000, resultCode, (resultCode != 1) ? null : data);
                        break;
                    }
                }
            }
        } else if (requestCode == 1001 && data != null){
            // Like result 1000, but null-safe for pageFunctions, always passing the data, and
            // forwarded to the page as request 100.
            func = data.getStringExtra("FUNCTION_CODE");

            if (pageFunctions != null) {
                for (int i = 0; i < pageFunctions.length; i++) {
                    if (func != null && pageFunctions[i].equals(func)) {
                        String tag = "android:switcher:" + IdRes2.stock_detail_frame_view_page + ":" + i;
                        Fragment oFrame = getChildFragmentManager().findFragmentByTag(tag);

                        if (oFrame != null) {
                            oFrame.onActivityResult(100, resultCode, data);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 1025) {
            // Opens the info overlay; data must carry extras here because nothing is checked for
            // null. The args get compositeKey before they are handed on.
            Bundle args = data.getExtras();
            args.putInt("CompositeKey", compositeKey);

            String isNativeStockInfo = configProps.getProperty("IS_NATIVE_STOCK_INFO");

            StockInfoFragment stockInfoFragment = new StockInfoFragment();
            removeNativeInfo();//先移除所有Native的畫面

            FragmentManager fm = getChildFragmentManager();
            Fragment stockInfoView = fm.findFragmentById(IdRes2.stock_info_view);

            // Any value of IS_NATIVE_STOCK_INFO other than "false", including a missing one,
            // selects the native fragment; a pending native-back state is then replayed into it
            // and cleared.
            if (!"false".equals(isNativeStockInfo)) {
                nativeInfoFragment = new NativeStockInfoFragment();

                if (nativeBackPending) {

                    nativeBackPending = false;
                    Intent bundleNativeBack = new Intent();
                    bundleNativeBack.putExtra("NativeBackGroup", nativeBackGroup);
                    bundleNativeBack.putExtra("NativeBackIndex", nativeBackIndex);
                    bundleNativeBack.putExtra("functionID", args.getString("functionID"));
                    nativeInfoFragment.onActivityResult(1031, 1, bundleNativeBack);

                }

            }

            // The pop state is replayed only into a native fragment, because the other branch
            // creates none.
            if (popPending && !"false".equals(isNativeStockInfo)) {

                popPending = false;

                Intent bundlePop = new Intent();
                bundlePop.putExtra("CMPintPopDType", popDType);
                bundlePop.putExtra("CMPintPopFType", popFType);
                bundlePop.putExtra("CMPintPopPosition", popPosition);
                nativeInfoFragment.onActivityResult(1032, 1, bundlePop);

            }

            // Any fragment already in the container is removed before the new one is added; both
            // transactions are queued in that order.
            if (stockInfoView != null) {
                fm.beginTransaction().remove(stockInfoView).commit();
            }

            if ("false".equals(isNativeStockInfo)) {
                fm.beginTransaction().add(IdRes2.stock_info_view, stockInfoFragment).commitAllowingStateLoss();
                stockInfoFragment.setInfoArgs(args);
            } else {
                fm.beginTransaction().add(IdRes2.stock_info_view, nativeInfoFragment).commitAllowingStateLoss();
                nativeInfoFragment.setInfoArgs(args);
            }

            stockInfoContainer.setVisibility(View.VISIBLE);

            // A host with a custom bottom menu hides that menu rather than bottomLayout.
            if (mainHost.isCustomBottomMenu()) {
                LinearLayout customBottomMenu = this.rootView.findViewById(IdRes2.custom_bottom_menu);
                customBottomMenu.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

            // Kept as a copy so that onCreateView can pass the same arguments when the view is
            // rebuilt.
            pendingInfoArgs = new Bundle();
            pendingInfoArgs.putAll(args);
        } else if (requestCode == 1026) {
            // Closes the overlay and first removes "commonFourSeasonTimeIndex" from the
            // "NativeAfterSP" store.
            PreferenceStore preferenceStore = new PreferenceStore(activity);

            preferenceStore.open("NativeAfterSP");
            preferenceStore.remove("commonFourSeasonTimeIndex");

            if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                stockInfoContainer.setVisibility(View.GONE);
                if (!isBottomMenuHidden()) {
                    bottomLayout.setVisibility(View.VISIBLE);

                    // When the host uses a custom bottom menu, that menu is shown and the
                    // stock_detail_frame_bottom layout is hidden.
                    if (mainHost.isCustomBottomMenu()) {
                        LinearLayout customBottomMenu = this.rootView.findViewById(IdRes2.custom_bottom_menu);
                        customBottomMenu.setVisibility(View.VISIBLE);

                        PercentRelativeLayout mainFrame = this.rootView.findViewById(IdRes2.stock_detail_frame_bottom);
                        mainFrame.setVisibility(View.GONE);
                    }
                }

                FragmentManager fm = getChildFragmentManager();
                Fragment stockInfoView = fm.findFragmentById(IdRes2.stock_info_view);

                if (stockInfoView != null) {
                    fm.beginTransaction().remove(stockInfoView).commit();
                }
            }
        } else if (requestCode == 1002) {
            // Results 1002 and 1003 both go to placeOrder with the result code, differing only in
            // the boolean passed.
            placeOrder(resultCode, true);
        } else if (requestCode == 1003) {
            placeOrder(resultCode, false);
        } else if (requestCode == 1010) {
            // Stored for pages created later; data must be non-null for this code.
            transactionState = data.getIntExtra("TransactionState", 0);
        } else if (requestCode == 1031) {
            // Recorded for replay at result 1025 and also forwarded when the current page is a
            // StockInfoMenuFragment.
            nativeBackPending = true;
            nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
            if ((pagerAdapter.getFragmentAt(currentPage % pageCount)) instanceof StockInfoMenuFragment) {
                pagerAdapter.getFragmentAt(currentPage % pageCount).onActivityResult(1031, 0, data);
            }
        } else if (requestCode == 1032) {
            // Recorded for replay at result 1025 and forwarded in the same way as result 1031.
            popPending = true;
            popFType = data.getIntExtra("popFType", 0);
            popDType = data.getIntExtra("popDType", 0);
            popPosition = data.getIntExtra("popPosition", 0);
            if ((pagerAdapter.getFragmentAt(currentPage % pageCount)) instanceof StockInfoMenuFragment) {
                pagerAdapter.getFragmentAt(currentPage % pageCount).onActivityResult(1032, 0, data);
            }
        } else if (requestCode == 1011) {
            // Replaces the bottom menu arrays that updateOrderButton and hasOrderBottomCode
            // search.
            bottomCodes = data.getStringArrayExtra("bottomCodeArray");
            bottomNames = data.getStringArrayExtra("bottomNameArray");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // stkItems and currentIndex must already be set, because a fresh create reads the current
        // item below.
        pageLimit = 500;

        if (null == savedInstanceState) {
            STKItem stkItem = stkItems.get(currentIndex);

            // An item without marketType cannot yet decide its pages, so the list is rebuilt after
            // the first reply.
            if (stkItem.marketType == null) {
                needsPageSetup = true;
            }

            currentPage = defaultPage;
        } else {
            // On restore, the saved list and page come back, but onCreateView builds pageFunctions
            // again from the current item.
            pageFunctions = savedInstanceState.getStringArray("Function");
            currentPage = savedInstanceState.getInt("PagePosition");
        }

        // When set, MSG_TECH_DIAGRAM clicks the TechniqueDiagram entry after the first query
        // answers.
        if (argsBundle.getBoolean("isLongClickTechDiagram", false)) {
            longClickTechDiagram = true;
        }

        iconSize = (int) DisplayUtil.scaleSize(activity, 15);
        newIcon = activity.getResources().getDrawable(DrawableRes.icon_new_mid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the destroyed flag so callbacks work again for this new view.
        destroyed = false;

        pageLimit = 500;
        isCompositeFrame = true;
        isStockPage = true;
        scrollState = 0;

        super.onCreateView(inflater, container, savedInstanceState);

        // The progress dialog is shown before loading; the host's progress is dismissed when a
        // query answers.
        getProgressDialog().show();
        mainHost.setMenuVisible(false);

        setActionBarMode(0);

        mainHost.setDualMarket(AppSettings.isDualMarketItem(stkItems.get(currentIndex)));

        // These three registrations are matched by the unregister calls in onDestroyView.
        AppContext.observerBus.register(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        messageProps = ConfigLoader.loadMessages(activity);
        configProps = ConfigLoader.loadConfig(activity);

        // Filtered list for the pages; allFunctions is fetched again below without the odd-lot
        // filter.
        pageFunctions = AccessChecker.getFunctionCodes(activity, stkItems.get(currentIndex));

        // Drop the odd-lot page for stocks without the odd-lot flag
        if (stkItems.get(currentIndex).marketFlags != null && (Long.valueOf(stkItems.get(currentIndex).marketFlags) & 0x4000L) == 0) {
            for (int i = 0; i < pageFunctions.length ; i++) {
                if (pageFunctions[i].equals("OddLot")) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(pageFunctions));
                    list.remove(i);
                    pageFunctions = new String[list.size()];

                    for (int j = 0; j < list.size(); j++) {
                        pageFunctions[j] = list.get(j);
                    }
                }
            }
        }

        allFunctions = AccessChecker.getFunctionCodes(activity, stkItems.get(currentIndex));
        pageCount = pageFunctions.length;

        // Inflated without attaching; mainHost.attachContentView adds it to the host further down.
        rootView = inflater.inflate(LayoutRes.fragment_stock_detail_frame_v1_new, container, false);

        if (ConfigLoader.isDebug(activity)) {
            ConfigLoader.showDebugLabel(debugHeader, rootView);
        }

        View timeRow = rootView.findViewById(IdRes2.stock_detail_frame_id_time);
        timeRow.setBackgroundColor(ThemeColors.timeBarColor);

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.openDefault();
        // Writes false to showGuideview in the default store on each view creation.
        preferenceStore.putBoolean(PreferenceKeys.showGuideview, false);

        topView = rootView.findViewById(IdRes2.stock_detail_frame_view_top);
        tabLayout = (DratetoTabLayout) rootView.findViewById(IdRes2.stock_detail_frame_tab);

        // indexOf gives -1 when highlightCode has no page, and that value is passed on unchanged.
        int tabPosition = new ArrayList<>(Arrays.asList(pageFunctions)).indexOf(highlightCode);

        tabLayout.sethighlight_tab(tabPosition);
        tabLayout.setTabTextSize(DisplayUtil.scaleSize(activity, 14));

        iconSize = (int) DisplayUtil.scaleSize(activity, 15);

        // Returning true consumes every touch on the root view, so touches do not fall through to
        // views beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        viewPager = (DratetoViewPager) rootView.findViewById(IdRes2.stock_detail_frame_view_page);
        // Uses the child fragment manager, so page fragments are nested under this fragment and
        // found by tag there.
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager());

        pagerAdapter.setPageCount(pageFunctions.length);
        viewPager.setAdapter(pagerAdapter);
        // autoRefresh true makes the tab layout rebuild its tabs from getPageTitle whenever the
        // adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);

        preferenceStore = new PreferenceStore(activity);
        preferenceStore.openDefault();

        // A differing stored code means a new badge target, so the seen flag is removed and the
        // new code stored; the flag then defaults to true.
        if (!preferenceStore.getString(PreferenceKeys.singleNewFunctionCode, "").equals(newFunctionCode)) {
            preferenceStore.remove(PreferenceKeys.singleNewFunction);
            preferenceStore.putString(PreferenceKeys.singleNewFunctionCode, newFunctionCode);
        }

        showNewBadge = preferenceStore.getBoolean(PreferenceKeys.singleNewFunction, true);

        if (showNewBadge) {
            int pageIndex = new ArrayList<>(Arrays.asList(pageFunctions)).indexOf(newFunctionCode);


            // The badge is placed only when the code is found past the first tab; -1 and 0 both
            // skip it.
            if (pageIndex > 0) {
                tabLayout.setIconTab(pageIndex, newIcon, iconSize);
            }
        }

        stockIdText = (TextView) rootView.findViewById(IdRes2.stock_detail_frame_text_stock_id);
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 12));
        stockTimeText = (TextView) rootView.findViewById(IdRes2.stock_detail_frame_text_stock_time);
        stockTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 12));
        updateStockHeader();

        daytradeIcon = (ImageView) rootView.findViewById(IdRes2.daytrade_icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) daytradeIcon.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.scaleSize(activity, 10);
        layoutParams.height = (int) DisplayUtil.scaleSize(activity, 10);

        stockInfoContainer = (LinearLayout) rootView.findViewById(IdRes2.stock_info_view);
        // A fragment restored by the FragmentManager into the overlay container makes the
        // container visible again; on a fresh view bottomLayout is still null here, hence the
        // check.
        Fragment stockInfoView = getChildFragmentManager().findFragmentById(IdRes2.stock_info_view);

        if (stockInfoView != null) {
            Fragment.instantiate(activity, stockInfoView.getClass().getName(), pendingInfoArgs);
            stockInfoContainer.setVisibility(View.VISIBLE);

            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
        }

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state is recorded so that onPageSelected can tell a settled
                // selection from one still animating.
                scrollState = state;

                // Runs the refresh deferred by onPageSelected once the pager settles.
                if (state == ViewPager.SCROLL_STATE_IDLE && pageSelectPending) {
                    pageSelectPending = false;

                    if (dataLoaded) {
                        BaseFragment fragment = pagerAdapter.getFragmentAt(currentPage % pageCount);

                        if (fragment != null) {
                            fragment.setStockItem(stkItems.get(currentIndex));
                            fragment.refreshView();
                            fragment.onActivityResult(ActionManager.REQUEST_REFRESH, 0, null);
                        }
                    }

                    // Landing on the badge page stores the seen flag, so the badge does not return
                    // on later views.
                    if (showNewBadge && pageFunctions[currentPage].equals(newFunctionCode)) {
                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.openDefault();
                        preferenceStore.putBoolean(PreferenceKeys.singleNewFunction, false);
                        showNewBadge = false;
                    }

                    // The order button label is updated only when AppSettings.isTouchEnabled is
                    // set.
                    if (AppSettings.isTouchEnabled) {
                        updateOrderButton();
                    }

                    tabLayout.updateTabIcons(currentPage, showNewBadge);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Marked pending first; the idle branch below clears it and does the refresh at
                // once.
                pageSelectPending = true;
                currentPage = position;

                // lastFunction is left unchanged while suppressPageName is set during a stock
                // change.
                if (!suppressPageName) {
                    lastFunction = pageFunctions[position];
                }

                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    pageSelectPending = false;

                    if (dataLoaded) {
                        BaseFragment fragment = pagerAdapter.getFragmentAt(currentPage % pageCount);

                        if (fragment != null) {
                            fragment.setStockItem(stkItems.get(currentIndex));
                            fragment.refreshView();
                            fragment.onActivityResult(ActionManager.REQUEST_REFRESH, 0, null);
                        } else {
                            // The page fragment does not exist yet, so getItem will mark it for
                            // reload when it is created.
                            pendingReloadPage = currentPage;
                        }
                    }

                    tabLayout.updateTabTextColors(currentPage);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // A global one-shot flag, cleared before use so the stock action opens only once.
        if (AppContext.navigateOnStart) {
            AppContext.navigateOnStart = false;
            STKItem stkInfo = stkItems.get(currentIndex);
            StockNavigation.openStockAction(activity, mainHost, argsBundle, stkInfo, false);
        }

        mainHost.attachContentView(0, rootView);
        // Read after the view is attached to the host.
        bottomLayout = mainHost.getBottomLayout();

        if (isBottomMenuHidden()) {
            bottomLayout.setVisibility(View.GONE);
            // Hiding the bottom menu lets the pager take 79% of the parent through its percent
            // layout info; requestLayout applies the change.
            PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) viewPager.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
            info.heightPercent = 0.79f;
            viewPager.requestLayout();

        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Set before teardown so that callbacks arriving during it return early.
        destroyed = true;
        super.onDestroyView();
        mainHost.setDualMarket(false);

        // Drops every queued uiHandler message so none of them reaches views after they are gone.
        uiHandler.removeCallbacksAndMessages(null);

        AppContext.observerBus.unregister(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        AppContext.appPrefs.remove(PrefKeys.DETAIL_DATA);

        NetworkManager.getInstance().removePushListener(pushListener);
        // Push is stopped and the flags reset so that a recreated view can query again from a
        // clean state.
        NetworkManager.getInstance().stopPush();

        requestInFlight = false;
        odRequestInFlight = false;
        transactionState = -1;

        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the code-index and extra entries that the detail screen keeps in appPrefs.
        AppContext.appPrefs.remove(PrefKeys.CODE_INDEX);
        AppContext.appPrefs.remove(PrefKeys.DETAIL_EXTRA);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the tracked activity state inactive; onResume sets it back to active.
        ActivityStateTracker.getInstance().setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Choosing the page has a priority: a pending native back moves to StockInfoMenu, an
        // odd-lot request or page moves to OddLot, then a returned function code, then a stored
        // target page.
        ActivityStateTracker.getInstance().setActive(true);

        if (nativeBackPending) {
            if (pageFunctions != null) {
                for (int i = 0; i < pageFunctions.length; i++) {
                    if (pageFunctions[i].equals("StockInfoMenu")) {
                        currentPage = i;
                        break;
                    }
                }
            }
        }

        // The isOddFinanceList argument is removed once it is used, so later resumes do not force
        // the OddLot page again.
        boolean isOddFinanceList = argsBundle.getBoolean("isOddFinanceList", false);
        boolean isCurrentOddLot = isCurrentOddLot();

        if (isOddFinanceList || isCurrentOddLot) {
            int pageIndex = new ArrayList<>(Arrays.asList(pageFunctions)).indexOf("OddLot");

            if (pageIndex != -1) {
                currentPage = pageIndex;
                argsBundle.remove("isOddFinanceList");
            }

            // Landing on the badge page here also stores the seen flag and hides the badge.
            if (showNewBadge && pageFunctions[currentPage].equals(newFunctionCode)) {
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.openDefault();
                preferenceStore.putBoolean(PreferenceKeys.singleNewFunction, false);
                showNewBadge = false;
            }

            updateOrderButton();

            tabLayout.updateTabIcons(currentPage, showNewBadge);
        }

        // Moves without animation. ViewPager clamps an out-of-range item itself, while currentPage
        // is clamped just below; for example, 7 with 5 tabs becomes 4.
        viewPager.setCurrentItem(currentPage, false);

        if (currentPage > tabLayout.getTabCount() - 1) {
            currentPage = tabLayout.getTabCount() - 1;
        }

        tabLayout.updateTabIcons(currentPage, showNewBadge);

        // Five or fewer pages use fixed tabs and six or more use scrollable tabs.
        if (pageFunctions.length < 6) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(DratetoTabLayout.MODE_SCROLLABLE);
        }

        // Removing first keeps the listener registered once, because addOnPageChangeListener would
        // otherwise hold a duplicate that fires twice.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        if (func != null) {
            // func is cleared only on a match; an unknown code falls back to defaultPage and stays
            // set for the next resume.
            currentPage = defaultPage;

            for (int i = 0; i < pageFunctions.length; i++) {
                if (func != null && pageFunctions[i].equals(func)) {
                    func = null;
                    currentPage = i;
                    break;
                }
            }

            viewPager.setCurrentItem(currentPage);
        } else if (needsPageChange) {
            needsPageChange = false;
            viewPager.setCurrentItem(targetPage);
            currentPage = targetPage;
            targetPage = 0;
        } else {
            viewPager.setCurrentItem(currentPage);
        }

        // A page already loaded gets a refresh request right away.
        if (dataLoaded) {
            BaseFragment fragment = pagerAdapter.getFragmentAt(currentPage % pageCount);

            if (fragment != null) {
                fragment.onActivityResult(ActionManager.REQUEST_REFRESH, 0, null);
            }
        }

        STKItem stkInfo = stkItems.get(currentIndex);
        String marketType = PublishTelegram.getInstance().resolveSymbolMarket(stkInfo.code, true);

        // With the query server connected, dataLoaded is reset and a fresh query runs; page
        // refreshes wait for its reply.
        if (NetworkManager.getInstance().isServerConnected(marketType)) {
            dataLoaded = false;
            requestQuote();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate when savedInstanceState is not null.
        outState.putStringArray("Function", pageFunctions);
        outState.putInt("PagePosition", currentPage);
    }

    @Override
    protected void setCurrentIndex(int index) {
        // Must be called before onCreate, which reads stkItems.get(currentIndex).
        currentIndex = index;
    }

    @Override
    protected void setCodeIndexMap(Bundle bundle) {
        codeIndexMap = bundle;
    }

    @Override
    public void onNotify(EnumSet.ObserverType msgID, Bundle SAValue, Bundle extra) {
        if (msgID == EnumSet.ObserverType.STOCK_CHANGE) {
            Bundle pref = AccessChecker.getCompositeBundle(compositeKey);
            stkItems = pref.getParcelableArrayList(PrefKeys.ITEM_LIST);
            codeIndexMap = pref.getBundle(PrefKeys.CODE_INDEX);
            currentIndex = pref.getInt(PrefKeys.CURRENT_POSITION);

            String stockID = stkItems.get(currentIndex).code;

            NetworkManager.getInstance().removePushListener(pushListener);
            PublishTelegram telegramMgr = PublishTelegram.getInstance();
            telegramMgr.clearPush(telegramMgr.resolveSymbolMarket(stockID, false));

            Message message = new Message();
            message.what = MSG_STOCK_CHANGE;
            // The observer's extra bundle rides along as message data.
            message.setData(extra);
            uiHandler.sendMessage(message);
            uiHandler.sendEmptyMessage(MSG_REFRESH);
        } else if (msgID == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            Message message = new Message();
            message.what = MSG_SCROLL_ENABLE;
            message.obj = SAValue;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public boolean isStockDetailFrame() {
        return true;
    }

    /**
     * Maps a function code to a new page fragment; both BestFive codes share one class and keep
     * their code, and an unknown code yields a plain BaseFragment.
     */
    private BaseFragment createPageFragment(String symbolName) {
        BaseFragment fragment;
        BestFiveFrame bestFiveFrame;

        if (symbolName.equals("DetailQuoteFrame")) {
            fragment = new DetailQuoteFrame();
        } else if (symbolName.equals("AlertNotification")) {
            fragment = new AlertNotificationFragment();
        } else if (symbolName.equals("TransactionDetail")) {
            fragment = new TransactionDetailFragment();
        } else if (symbolName.equals("DealVolFrame")) {
            fragment = new DealVolumeFragment();
        } else if (symbolName.equals("BestFiveFrame") || symbolName.equals("BestFiveFrame2")) {
            bestFiveFrame = new BestFiveFrame();
            bestFiveFrame.setFunctionCode(symbolName);
            fragment = bestFiveFrame;
        } else if (symbolName.equals("NewsList")) {
            if (configProps.getProperty("NewNews", "N").equals("Y")) {
                fragment = new StockNewsListFragment();
            } else {
                fragment = new StockNewsListFragment();
            }
        } else if (symbolName.equals("TrendAnalysis")) {
            fragment = new TrendAnalysisFragment();
        } else if (symbolName.equals("FinanceAnalysis")) {
            fragment = new FinanceAnalysisFragment();
        } else if (symbolName.equals("TechniqueDiagram")) {
            fragment = new TechniqueDiagramFragment();
        } else if (symbolName.equals("RTDiagram")) {
            fragment = createRtDiagram();
        } else if (symbolName.equals("NoteBook")) {
            fragment = new NoteBookFragment();
        } else if (symbolName.equals("StockInfoMenu")) {
            fragment = new StockInfoMenuFragment();
        } else if (symbolName.equals("OddLot")) {
            fragment = new OddLotFrame();
        } else {
            fragment = new BaseFragment();
        }

        return fragment;
    }

    /**
     * Does nothing unless the configured order code, by default "BUTTOM_B51", is in bottomCodes.
     * It searches from the end, so the last matching slot is relabelled: the ODDLOT_TRADE message
     * on the OddLot page, a fixed label elsewhere.
     */
    private void updateOrderButton() {
        if (!hasOrderBottomCode()) {
            return;
        }

        String orderCode = configProps.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");

        if (bottomCodes.length > 0) {
            for (int i = bottomCodes.length - 1; i >= 0; i--) {
                if (bottomCodes[i].equals(orderCode)) {
                    if (pageFunctions[currentPage].equals("OddLot")) {
                        mainHost.setBottomMenuText(i, ServiceLocator.accountSettings.getMessage("ODDLOT_TRADE"));
                    } else {
                        mainHost.setBottomMenuText(i, "委託下單");
                    }
                    break;
                }
            }
        }
    }

    /**
     * True when any entry equals the configured order code; bottomCodes must be non-null.
     */
    private boolean hasOrderBottomCode() {
        String orderCode = configProps.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        boolean hasCode = false;

        for (String code : bottomCodes) {
            if (code.equals(orderCode)) {
                hasCode = true;
            }
        }

        return hasCode;
    }

    private boolean isCurrentOddLot() {
        // currentPage must be a valid index into pageFunctions when this is called.
        return pageFunctions[currentPage].equals("OddLot");
    }

    /**
     * getItemId is not overridden, so pages carry FragmentPagerAdapter's default position-based
     * tags, and getFragmentAt rebuilds that tag to find a page.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        /**
         * The adapter keeps its own count; setPageCount must run before setAdapter so getCount
         * matches pageFunctions.
         */
        private int pageCount;

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Returns null when the page at that position has not been created yet; callers check for
         * that.
         */
        public BaseFragment getFragmentAt(int position) {
            String tag = "android:switcher:" + IdRes2.stock_detail_frame_view_page + ":" + position;
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);

            return fragment;
        }

        public void setPageCount(int count) {
            pageCount = count;
        }

        /**
         * Removes the fragment and commits at once, where FragmentPagerAdapter would only detach
         * it, so a revisited page is built again through getItem with fresh arguments.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;

            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Each new page gets the current item, its position, compositeKey and the transaction
         * state; position % pageCount keeps the index inside pageFunctions.
         */
        @Override
        public Fragment getItem(int position) {
            String functionName = pageFunctions[position % pageCount];
            Fragment fragment = createPageFragment(functionName);
            Bundle args = new Bundle();

            args.putBoolean("Composite", true);
            args.putBoolean("IsFirst", true);
            args.putInt("Transactionstate", transactionState);
            args.putParcelable("stkItem", stkItems.get(currentIndex));
            args.putInt("PAGE ", position % pageCount);
            args.putInt("CompositeKey", compositeKey);

            // The reload flag goes only to the page recorded in pendingReloadPage, and only once.
            if (pendingReloadPage == position) {
                args.putBoolean("Reload", true);
                pendingReloadPage = -1;
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from "Simple_<code>" in messageProps, empty when missing, padded
            // with an ideographic space on each side.
            String title = messageProps.getProperty("Simple_" + pageFunctions[position], "");
            return "\u3000" + title + "\u3000";
        }
    }

    private void requestQuote() {
        // The guard drops a call while a query is in flight; callers that need a new query clear
        // it first.
        if (requestInFlight) {
            return;
        }

        requestInFlight = true;

        mainHost.setDualMarket(AppSettings.isDualMarketItem(stkItems.get(currentIndex)));

        String stockId = stkItems.get(currentIndex).code;
        PublishTelegram telegramMgr = PublishTelegram.getInstance();
        String market = telegramMgr.resolveSymbolMarket(stockId, true);

        // For these three market results no query is sent; a placeholder item holding only the
        // code and the matching NO_CONNECT message is applied in its place.
        if (market.equals("NOCN") || market.equals("NOHK") || market.equals("NOUS")) {
            STKItem tempItem = new STKItem();
            tempItem.code = stockId;

            if (market.equals("NOCN")) {
                tempItem.errorMessage = ConfigLoader.loadMessages(activity).getProperty("NO_CONNECT_CN");
            } else if (market.equals("NOHK")) {
                tempItem.errorMessage = ConfigLoader.loadMessages(activity).getProperty("NO_CONNECT_HK");
            } else if (market.equals("NOUS")) {
                tempItem.errorMessage = ConfigLoader.loadMessages(activity).getProperty("NO_CONNECT_US");
            }

            // The placeholder goes through applyStockItem like a real reply, so it replaces the
            // list entry and subscribes pushes.
            applyStockItem(tempItem);
            requestInFlight = false;
            return;
        }

        String encodedStockId = RequestBuilder.getInstance().encodeQueryDefault(stockId);
        mainHost.showProgress();
        int errorCode = telegramMgr.queryStock(
                market,
                encodedStockId,
                new ConnectionListener() {
                    @Override
                    public void onConnect() {
                        // onConnect shows the WITH_SERVER_EXCHANGE_DATA_TIMEOUT message and ends
                        // the wait, marking data as loaded.
                        requestInFlight = false;
                        dataLoaded = true;

                        ToastUtil.show(activity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        mainHost.dismissProgress();
                    }

                    @Override
                    public void onMessage(TelegramResponse response) {
                        // After onDestroyView nothing runs; that method has already reset the
                        // flags.
                        if (destroyed) {
                            return;
                        }

                        requestInFlight = false;
                        dataLoaded = true;

                        // Only resultCode 0 together with statusCode 0 counts as success; the
                        // first parsed stock is applied, and any other reply shows its message in
                        // an alert.
                        if (response.resultCode == 0 && response.statusCode == 0) {
                            byte[] telegramBody = ConfigLoader.decodeBytes(response.content);
                            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, telegramBody).stockList.get(0);

                            applyStockItem(item);
                        } else {
                            Message message = new Message();
                            message.what = MSG_SHOW_TOAST;
                            message.obj = response.message;

                            uiHandler.sendMessage(message);
                        }

                        mainHost.dismissProgress();
                        // Posted with zero delay so the long-click check runs after the messages
                        // already queued.
                        uiHandler.sendEmptyMessageDelayed(MSG_TECH_DIAGRAM, 0);
                    }
                });

        // A negative return means the send failed, so the flags are cleared and handleSendError
        // reports the code.
        if (errorCode < 0) {
            dataLoaded = true;
            requestInFlight = false;
            handleSendError(errorCode);
        }
    }

    private void requestOdQuote() {
        // Runs only for items with the 0x4000 flag; it queries the code with ".OD" appended and
        // passes a good reply to applyOdItem.
        if (stkItems.get(currentIndex).marketFlags != null && (Long.valueOf(stkItems.get(currentIndex).marketFlags) & 0x4000L) != 0) {
            if (odRequestInFlight) {
                return;
            }

            odRequestInFlight = true;

            String stockId = stkItems.get(currentIndex).code + ".OD";
            PublishTelegram telegramMgr = PublishTelegram.getInstance();
            String market = telegramMgr.resolveSymbolMarket(stockId, true);

            if (market.equals("NOCN") || market.equals("NOHK") || market.equals("NOUS")) {
                STKItem tempItem = new STKItem();
                tempItem.code = stockId;

                if (market.equals("NOCN")) {
                    tempItem.errorMessage = ConfigLoader.loadMessages(activity).getProperty("NO_CONNECT_CN");
                } else if (market.equals("NOHK")) {
                    tempItem.errorMessage = ConfigLoader.loadMessages(activity).getProperty("NO_CONNECT_HK");
                } else if (market.equals("NOUS")) {
                    tempItem.errorMessage = ConfigLoader.loadMessages(activity).getProperty("NO_CONNECT_US");
                }

                // For these markets the guard is cleared and nothing is sent or applied.
                odRequestInFlight = false;
                return;
            }

            String encodedStockId = RequestBuilder.getInstance().encodeQueryDefault(stockId);
            mainHost.showProgress();
            int errorCode = telegramMgr.queryStock(
                    market,
                    encodedStockId,
                    new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            odRequestInFlight = false;

                            ToastUtil.show(activity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mainHost.dismissProgress();
                        }

                        @Override
                        public void onMessage(TelegramResponse response) {
                            if (destroyed) {
                                return;
                            }

                            // Unlike requestQuote, this reply leaves dataLoaded and
                            // MSG_TECH_DIAGRAM alone.
                            odRequestInFlight = false;

                            if (response.resultCode == 0 && response.statusCode == 0) {
                                byte[] telegramBody = ConfigLoader.decodeBytes(response.content);
                                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, telegramBody).stockList.get(0);

                                applyOdItem(item);
                            } else {
                                Message message = new Message();
                                message.what = MSG_SHOW_TOAST;
                                message.obj = response.message;
                                uiHandler.sendMessage(message);
                            }

                            mainHost.dismissProgress();
                        }
                    });

            if (errorCode < 0) {
                odRequestInFlight = false;
                handleSendError(errorCode);
            }
        }
    }

    /**
     * Shows the code and a "month/day hour:minute:second" time with "--" for each null part; for
     * example, month "3", day "15" and null time fields give "3/15 --:--:--". Any exception falls
     * back to the all-dash time.
     */
    private void updateStockHeader() {
        try {
            stockIdText.setText(stkItems.get(currentIndex).code);

            STKItem stkInfo = stkItems.get(currentIndex);

            stockTimeText.setText(String.format("%s/%s %s:%s:%s", new Object[]{
                    (stkInfo.month == null ? "--" : stkInfo.month),
                    (stkInfo.day == null ? "--" : stkInfo.day),
                    (stkInfo.hour == null ? "--" : stkInfo.hour),
                    (stkInfo.minute == null ? "--" : stkInfo.minute),
                    (stkInfo.second == null ? "--" : stkInfo.second)
            }));
        } catch (Exception e) {
            stockTimeText.setText("--/-- --:--:--");
        }
    }

    private void applyStockItem(STKItem item) {
        // Bundle.getInt returns 0 for a missing key, so an item whose code is not in codeIndexMap
        // overwrites index 0.
        stkItems.set(codeIndexMap.getInt(item.code), item);
        final STKItem stkInfo = stkItems.get(codeIndexMap.getInt(item.code));
        // The composite bundle is updated so other readers of compositeKey see the new item and
        // position.
        Bundle bundle = AccessChecker.getCompositeBundle(compositeKey);

        bundle.putInt(PrefKeys.CURRENT_POSITION, currentIndex);
        bundle.putParcelable(PrefKeys.CURRENT_ITEM, stkItems.get(currentIndex));
        bundle.putParcelableArrayList(PrefKeys.ITEM_LIST, stkItems);

        // View work is posted to the UI thread; the push subscription and odd-lot query below run
        // at once on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                // Show the name only for market types other than 11, 12 and 13
                if (stkInfo.name == null) {
                    actionBarTitle.setTextName(stkInfo.code);
                } else if (stkInfo.marketType != null &&
                    !stkInfo.marketType.equals("11") && !stkInfo.marketType.equals("12") && !stkInfo.marketType.equals("13")) {
                    actionBarTitle.setTextName(stkInfo.name);
                } else {
                    actionBarTitle.setTextName(stkInfo.code);
                }

                AccessChecker.onStockLoaded(activity, stkInfo);

                if (!AppSettings.isDualMarketItem(stkInfo)) {
                    mainHost.updateCrosshairData(stkInfo.marketFlags);
                }

                updateStockHeader();

                DelayHintUtil.showDayTradeIcon(stkInfo, daytradeIcon);

                if (needsPageSetup) {
                    needsPageSetup = false;
                    // The old list is kept so the rebuilt one can be compared with it entry by
                    // entry.
                    String[] oldFunctions = pageFunctions;
                    pageFunctions = AccessChecker.getFunctionCodes(activity, stkInfo);

                    if (stkItems.get(currentIndex).marketFlags != null && (Long.valueOf(stkItems.get(currentIndex).marketFlags) & 0x4000L) == 0) {
                        for (int i = 0; i < pageFunctions.length ; i++) {
                            if (pageFunctions[i].equals("OddLot")) {
                                ArrayList<String> list = new ArrayList<>(Arrays.asList(pageFunctions));
                                list.remove(i);
                                pageFunctions = new String[list.size()];

                                for (int j = 0; j < list.size(); j++) {
                                    pageFunctions[j] = list.get(j);
                                }
                            }
                        }
                    }

                    // A change in length or in any entry marks the list as changed.
                    if (pageFunctions == null || oldFunctions.length != pageFunctions.length) {
                        pageListChanged = true;
                    } else {
                        for (int i = 0; i < oldFunctions.length; i++) {
                            if (!oldFunctions[i].equals(pageFunctions[i])) {
                                pageListChanged = true;
                                break;
                            }
                        }
                    }

                    // Find the page of the last selected function
                    int pageIndex = 1;
                    for (int i = 0; i < pageFunctions.length; i++) {
                        if (pageFunctions[i].equals(lastFunction)) {
                            pageIndex = i;
                            break;
                        }
                    }

                    if (viewPager.getCurrentItem() > pageFunctions.length - 1) {
                        int selectedIndex = pageFunctions.length;
                    }

                    // Setting the adapter again makes the pager rebuild its pages with the new
                    // count; the listener is removed around setupWithViewPager and added back
                    // once.
                    if (pageListChanged) {
                        pageCount = pageFunctions.length;
                        pagerAdapter.setPageCount(pageCount);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.removeOnPageChangeListener(pageChangeListener);

                        if (pageFunctions.length < 6) {
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        } else {
                            tabLayout.setTabMode(DratetoTabLayout.MODE_SCROLLABLE);
                        }

                        selectedTab = null;
                        int tabPosition = new ArrayList<>(Arrays.asList(pageFunctions)).indexOf(highlightCode);

                        tabLayout.sethighlight_tab(tabPosition);
                        tabLayout.setupWithViewPager(viewPager, true);
                        viewPager.addOnPageChangeListener(pageChangeListener);
                    }

                    // The page is set through uiHandler, so it runs after this Runnable ends and
                    // after any adapter reset above; MSG_SET_PAGE then clears suppressPageName.
                    Message message = uiHandler.obtainMessage();
                    message.arg1 = pageIndex;
                    message.what = MSG_SET_PAGE;
                    uiHandler.sendMessageDelayed(message, 0);
                }

                // The top frame and the visible page get the item before either refreshes; the
                // page then also gets a REQUEST_REFRESH.
                stockFrame.setStockItem(stkInfo);

                BaseFragment oFrame = pagerAdapter.getFragmentAt(currentPage % pageCount);

                if (oFrame != null) {
                    oFrame.setStockItem(stkInfo);
                }

                stockFrame.refreshView();

                if (oFrame != null) {
                    oFrame.refreshView();
                    oFrame.onActivityResult(ActionManager.REQUEST_REFRESH, 0, null);
                }

                // An open overlay keeps the bottom menu hidden and gets the new item as well.
                if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                    Fragment stockInfoView = getChildFragmentManager().findFragmentById(IdRes2.stock_info_view);

                    if (stockInfoView != null) {
                        BaseFragment infoFragment = (BaseFragment) stockInfoView;
                        infoFragment.setStockItem(stkInfo);
                        infoFragment.refreshView();
                    }
                }

                onStockDataReady();
            }
        });

        // The check keeps the push listener registered only once across repeated replies.
        if (!NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().addPushListener(pushListener);
        }

        PublishTelegram telegramMgr = PublishTelegram.getInstance();
        String market = telegramMgr.resolveSymbolMarket(stkInfo.code, false);
        telegramMgr.pushStockCodes(market, stkInfo.code);

        // The odd-lot query follows each applied item, but only runs for items with the 0x4000
        // flag.
        requestOdQuote();
    }

    private void applyOdItem(STKItem item) {
        // Only an ".OD" reply for the current code is used; for "1234.OD", dropping the last three
        // characters gives "1234", which must equal the current code.
        if (item.code.endsWith(".OD")) {
            String stockID = stkItems.get(currentIndex).code;

            if (stockID.equals(item.code.substring(0, item.code.length() - 3))) {
                StringUtil.mergeItem(stkItems.get(currentIndex), item);
                // The merged item is copied so the handler gets a snapshot that later pushes
                // cannot change.
                STKItem originalStkInfo = new STKItem();
                StringUtil.copyItem(originalStkInfo, stkItems.get(currentIndex));

                Message message = new Message();
                message.what = MSG_QUOTE_UPDATE;

                Bundle data = new Bundle();
                data.putParcelable("Original", originalStkInfo);
                data.putParcelable("Update", item);

                message.setData(data);
                uiHandler.sendMessage(message);

                if (!NetworkManager.getInstance().hasPushListener(pushListener)) {
                    NetworkManager.getInstance().addPushListener(pushListener);
                }

                PublishTelegram telegramMgr = PublishTelegram.getInstance();
                // Subscribes pushes for the ".OD" code in its own push market.
                telegramMgr.pushStockCodesWithClear(telegramMgr.resolveSymbolMarket(item.code, false), item.code, false, null);
            }
        }
    }

    /**
     * Status events are ignored. A push for the current code or its ".OD" form is merged into the
     * matching list entry; when that entry is the current one, a snapshot and the raw update are
     * posted to uiHandler.
     */
    private PushListener2 pushListener = new PushListener2() {
        @Override
        public void onStatus(String symbol, String data) {
        }

        @Override
        public void onPush(String symbol, String code, byte[] body) {
            byte[] telegramBody = body;
            // Only the first stock in the parsed push is used.
            final STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, telegramBody).stockList.get(0);

            if (stkItems != null) {
                if (stkItems.get(currentIndex).code.equals(item.code) || (stkItems.get(currentIndex).code + ".OD").equals(item.code)) {
                    boolean isOdQuote = item.code.endsWith(".OD");
                    // The ".OD" suffix is removed so that an odd-lot push updates the base stock's
                    // entry.
                    final STKItem stkInfo = stkItems.get(codeIndexMap.getInt(isOdQuote ? item.code.substring(0, item.code.length() - 3) : item.code));

                    StringUtil.mergeItem(stkInfo, item);
                    stkItems.set(codeIndexMap.getInt(isOdQuote ? item.code.substring(0, item.code.length() - 3) : item.code), stkInfo);

                    // The -1 default keeps a code missing from the map from matching currentIndex.
                    if (codeIndexMap.getInt(isOdQuote ? item.code.substring(0, item.code.length() - 3) : item.code, -1) == currentIndex) {

                        // The copy freezes the merged state for the handler while later pushes
                        // keep merging into the list entry.
                        STKItem copyStkInfo = new STKItem();
                        StringUtil.copyItem(copyStkInfo, stkItems.get(currentIndex));
                        Message message = new Message();
                        message.what = MSG_QUOTE_UPDATE;

                        Bundle data = new Bundle();
                        data.putParcelable("Original", copyStkInfo);
                        data.putParcelable("Update", item);

                        message.setData(data);
                        uiHandler.sendMessage(message);

                        // The crosshair data is updated on the UI thread, and only for items that
                        // are not dual-market.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppSettings.isDualMarketItem(stkInfo)) {
                                    mainHost.updateCrosshairData(stkInfo.marketFlags);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Built with the looper of the thread that creates the fragment; every message code from this
     * file is handled here.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOCK_CHANGE:
                    // Handles a stock change: the header and top frame are reset, and the guard is
                    // cleared so the following requestQuote is not dropped.
                    actionBarTitle.setTextName(stkItems.get(currentIndex).name);

                    updateStockHeader();

                    stockFrame.setStockItem(stkItems.get(currentIndex));
                    stockFrame.clearView();
                    requestInFlight = false;

                    dataLoaded = true;
                    // Marks the page list for a rebuild once the new stock's reply arrives.
                    needsPageSetup = true;
                    requestQuote();
                    return true;
                case MSG_SCROLL_ENABLE:
                    Bundle bundle = (Bundle) msg.obj;
                    // "IsScroll" turns pager swiping on or off, and defaults to true when the key
                    // is missing.
                    viewPager.setPagingEnabled(bundle.getBoolean("IsScroll", true));
                    return true;
                case MSG_REFRESH:
                    // Consumed with no further work.
                    return true;
                case MSG_SHOW_TOAST:
                    // The text is the server message from a failed query.
                    DialogUtil.createAlert(activity, (String) msg.obj).show();
                    return true;
                case MSG_QUOTE_UPDATE:
                    // "Original" is the merged snapshot and "Update" the raw data received; both
                    // the top frame and the current page get both.
                    STKItem originalStkInfo = ((STKItem) msg.getData().getParcelable("Original"));
                    STKItem updatedStkInfo = ((STKItem) msg.getData().getParcelable("Update"));

                    stockFrame.onQuoteChanged(originalStkInfo, updatedStkInfo);

                    BaseFragment oFrame = pagerAdapter.getFragmentAt(currentPage % pageCount);

                    if (oFrame != null) {
                        oFrame.onQuoteChanged(originalStkInfo, updatedStkInfo);
                    }

                    // The time line is built from the merged snapshot, using the same format and
                    // fallback as updateStockHeader.
                    try {
                        stockTimeText.setText(String.format("%s/%s %s:%s:%s", new Object[]{
                                (originalStkInfo.month == null ? "--" : originalStkInfo.month),
                                (originalStkInfo.day == null ? "--" : originalStkInfo.day),
                                (originalStkInfo.hour == null ? "--" : originalStkInfo.hour),
                                (originalStkInfo.minute == null ? "--" : originalStkInfo.minute),
                                (originalStkInfo.second == null ? "--" : originalStkInfo.second)
                        }));
                    } catch (Exception e) {
                        stockTimeText.setText("--/-- --:--:--");
                    }
                    return true;
                case MSG_TECH_DIAGRAM:
                    // Open the technique diagram from the function list after a long click
                    if (longClickTechDiagram) {
                        String[] funcCodes = ((BaseStockFragment.FunctionListAdapter) functionListView.getAdapter()).getFunctionCodes();
                        int index = -1;

                        for (int i = 0; i < funcCodes.length; i++) {
                            if (funcCodes[i].equals("TechniqueDiagram")) {
                                index = i;
                                break;
                            }
                        }

                        if (index > -1) {
                            functionListView.performItemClick(functionListView.getChildAt(index), index, functionListView.getAdapter().getItemId(index));
                        }
                    }
                    return true;
                case MSG_SET_PAGE:
                    // Moves to the page found after a page-list rebuild and refreshes the tab
                    // icons for the badge.
                    viewPager.setCurrentItem(msg.arg1);
                    tabLayout.updateTabIcons(currentPage, showNewBadge);
                    suppressPageName = false;

                    break;
            }

            return false;
        }
    });

    /**
     * Its callback returns false for every message, so each message falls through to the Handler's
     * own handleMessage.
     */
    private Handler emptyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
}
