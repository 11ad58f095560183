/*
 * Shows a trading home screen with a row of trend charts and a two-page grid of function shortcuts
 * for each market tab, and routes shortcut taps to order screens, sub menus or account commands.
 * onCreateView builds the chart list and the pager, then bindTabs clicks the saved tab; selectTab
 * loads that tab's function list at once and its chart codes 100 ms later through stockHandler.
 * Account commands go out through AccountActionHandler, loginHelper or PublishTelegram. Replies
 * land in handleTelegram, which posts each outcome to messageHandler to open a detail page, a web
 * page, a popup or a confirm dialog. accountParameter is shared state: openForwardItem creates it
 * and later steps read and update it.
 */
package app.vallavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pellaza.MyDrateto;
import com.pellaza.R;
import com.google.android.material.tabs.TabLayout;
import com.drateto.function.BaseFragment;
import com.drateto.securities.accounts.AccountActionHandler;
import com.drateto.securities.accounts.AccountCommandHandler;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import app.banner.ThemeUtils;
import app.menu.MenuActionListener;
import app.plugin.StorageWriter;
import intent.ActionManager;
import launcher.FunctionLauncher;
import model.FuncItem;
import model.TrendItem;
import popup.PopupData;
import storage.PreferenceStore;
import result.ResultHost;
import app.net.ConnectionListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import toast.DialogUtil;
import util.Logger;
import util.NetworkUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one tab selection, one chart adapter and two function page adapters for the life of its
 * view. The two handlers below move delayed chart loads and reply handling onto their looper.
 */
public class VallaVioFragment extends BaseFragment {
    private boolean enabled = true;

    /**
     * Log prefix: every log line joins a fixed prefix, this name and the event text.
     */
    private String tag = VallaVioFragment.class.getSimpleName();

    /**
     * Code of the last command page opened by openCommandPage. The action listener's onMessage
     * stores each message under this code with "@" removed, and stores nothing while it is empty.
     */
    private String lastCommand = "";

    /**
     * Button labels and commands parsed from the first prompt line by showConfirm. They are reset
     * on each call, and the button listeners read them again when clicked.
     */
    private String positiveLabel, negativeLabel, positiveCommand, negativeCommand;

    private View rootView;

    private PreferenceStore preferenceStore;

    /**
     * Login context built in onCreate. It is passed to AccountCommandHandler and to PassArguments
     * whenever a detail page opens.
     */
    public AccountVariable accountVariable;

    /**
     * Sends detail requests and shows command pages; its listener, set in onCreate, files messages
     * and forwards detail JSON to msgRelogin.
     */
    protected AccountActionHandler accountHelper;

    private AccountsObject userAccounts;

    private UserGroup userGroup;

    private TPLibAdapter tpAdapter;

    protected ACCInfo accountInfo;

    /**
     * Request state for the current command page. It is created only in openForwardItem;
     * openCommandPage, showMenuDialog, the action listener, showPopup and several messageHandler
     * cases write or read it without a null check, so they depend on a shortcut tap having come
     * first.
     */
    protected AccountsDetail.Parameter accountParameter;

    /**
     * Rows from getMenuEntries for the open menu dialog. Each row is read as [label, command code,
     * command data].
     */
    private String[][] dialogButtons;

    /**
     * Loaded once in onCreate and passed to buildFuncItems whenever a tab's function list is
     * built.
     */
    private HashMap<String, String> stockMenuMap;

    private TrendChartAdapter trendAdapter;

    /**
     * One adapter per pager page, two in all as created in setupPager. loadTabList fills them in
     * index order.
     */
    private FuncEditAdapter[] tabAdapters;

    /**
     * Cap on items per page: loadTabList moves on to the next page once a page reaches it, and
     * each FuncEditAdapter is built with the same value.
     */
    private int maxItemsPerRow = 5;

    private int trendSpan = 6;

    /**
     * Screen size divided by a 480 x 640 reference. Sizes in this class are multiplied by
     * widthScale; for example a 1080 px wide screen gives 2.25, so a 25 unit button becomes 56 px.
     */
    private float widthScale, heightScale;

    private int largeTextSize = 26;

    /**
     * Applied by bindTabs through setTextSize(float), which reads it in sp.
     */
    private int tabTextSize = 15;

    /**
     * Tab shown now. onCreateView restores it from preferences and onDestroyView saves it back.
     */
    private int selectedTabId = R.id.tab_tw_stock;

    private String selectedTabName = "證券";

    /**
     * Order matters: selectTab styles tabViews by index, so positions 0, 2 and 3 must stay
     * tab_tw_stock, tab_tw_futures and tab_fr_futures. Those positions are also the tabIndex
     * values set for the three tabs.
     */
    private int[] tabIds = {
            R.id.tab_tw_stock,
            R.id.tab_fr_stock,
            R.id.tab_tw_futures,
            R.id.tab_fr_futures,
            R.id.tab_fund
    };

    private TextView[] tabViews = new TextView[tabIds.length];

    /**
     * When set, openSettings hands its request to this listener instead of launching through
     * mainHost.
     */
    private MenuActionListener settingListener;

    private final int msgPending = 2;

    /**
     * stockHandler codes. They share values with some messageHandler codes, but the two handlers
     * are separate, so they do not collide.
     */
    private final int msgAccountsDetail = 0;

    private final int msgTabRefresh = 1;

    /**
     * messageHandler codes. handleTelegram posts the literal values 1 to 5, which equal
     * msgSubPage, msgJsonDetail, msgShowError, msgWebUrl and msgPopupAlert, and showPopup posts
     * 24, which equals msgRelogin.
     */
    protected final int msgSubPage = 1;

    protected final int msgJsonDetail = 2;

    protected final int msgShowError = 3;

    protected final int msgWebUrl = 4;

    protected final int msgPopupAlert = 5;

    protected final int msgConfirm = 17;

    protected final int msgMessageBox = 7;

    protected final int msgTimeout = 16;

    protected final int msgRelogin = 24;

    /**
     * 0, 2 or 3 for the three chart tabs; isTabValid, forwardOrder and the settings bundles read
     * it. The fund tab leaves it unchanged.
     */
    private int tabIndex = 0;

    public VallaVioFragment() {
        // Required empty public constructor
    }

    public static VallaVioFragment newInstance() {
        return new VallaVioFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceStore = new PreferenceStore(activity);
        preferenceStore.apply();

        retained = true;

        userGroup = UserGroup.getInstance();

        userAccounts = userGroup.getAccountsObject();

        accountInfo = ACCInfo.getInstance();

        String prodId = accountInfo.getTPProdID();

        // An empty user id is used when no current user is set.
        String tpUserId = userGroup.getCurrentUser() == null ? "" : userGroup.getCurrentUser().getUserId();

        String deviceUuid = AppSettings.buildGroupKey();

        long lastSync = AppSettings.lastSyncTime;

        String appName = AppConfig.appName;

        String pushToken = AppSettings.getPushToken();

        // Push token with a "G:" prefix, stored in the first AccountVariable.
        String deviceToken = "G:" + pushToken;

        boolean isLogin = AppSettings.selectedPage == 100001;

        // Kept for AccountCommandHandler and detail pages; a second AccountVariable below is built
        // field by field for accountHelper.
        accountVariable = new AccountVariable(prodId,tpUserId,deviceUuid,lastSync,appName,deviceToken,accountInfo.getTPUniqueID(),isLogin);

        tpAdapter = TPLibAdapter.getInstance(activity);

        AccountVariable variable = new AccountVariable();

        // Device key joins "G:", the product id and the device uuid with no separator.
        variable.deviceKey = "G:" + ACCInfo.getInstance().getTPProdID() + AppSettings.getDeviceUuid();

        variable.pushKey = "G:" + AppSettings.getPushToken();

        variable.appCode = AppConfig.appName;

        variable.lastSync = AppSettings.lastSyncTime;

        accountHelper = new AccountActionHandler(tpAdapter.loginHelper, userAccounts, variable);

        accountHelper.setActionListener(new AccountActionHandler.ActionListener() {
            @Override
            public void onReady(String command, String data) {

            }

            @Override
            public void onMessage(String message) {
                // Messages are recorded only after a command page has been opened. The activity is
                // cast to StorageWriter, so the host activity must implement it.
                if (!TextUtils.isEmpty(lastCommand)) {
                    StorageWriter storageWriter = (StorageWriter) activity;
                    storageWriter.putEntry("AccountsDetail",
                            lastCommand.replace("@", ""),
                            message);
                }
                showMessage(message);
            }

            @Override
            public void onDetail(String code, String json) {
                // The detail request is not sent here: the JSON becomes the post data and travels
                // as msgRelogin, which sends it through loginHelper and feeds the reply to
                // handleTelegram.
                tpAdapter.loginHelper.showProgress(accountInfo.getString("A_PAGE_DATA_LOADING"));
                accountParameter.postData = json;
                messageHandler.sendMessage(messageHandler.obtainMessage(msgRelogin, json));
            }
        });

        accountHelper.setDismissListener(new AccountActionHandler.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface, boolean confirmed) {
                // Both confirmed and cancelled dismissals just close the dialog.
                dialogInterface.dismiss();
            }
        });

        stockMenuMap = (HashMap) ThemeSettings.loadStockMenuMap(activity);
        // Reads the full display size once in onCreate; layout code later multiplies by these
        // ratios.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        widthScale = metrics.widthPixels / 480f;
        heightScale = metrics.heightPixels / 640f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A saved tab id replaces the default and is removed right away, so it is read once per
        // save; onDestroyView writes it again.
        if (preferenceStore.contains("FbsVallaVioTabIndex")) {
            selectedTabId = preferenceStore.getInt("FbsVallaVioTabIndex",R.id.tab_tw_stock);
            preferenceStore.remove("FbsVallaVioTabIndex");
        }
        rootView = inflater.inflate(R.layout.fbs_product_trend_layout, container, false);

        ThemeUtils.applyTrendBlockTheme(rootView);

        ImageView settingView = rootView.findViewById(R.id.btn_setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });
        // The setting icon is 25 reference units square, scaled by width only.
        settingView.getLayoutParams().width = (int) (25 * widthScale);
        settingView.getLayoutParams().height = (int) (25 * widthScale);
        settingView.requestLayout();

        // Both adapters must exist before bindTabs, because the tab click it triggers runs
        // selectTab, which fills tabAdapters and uses trendAdapter.
        setupTrendList(rootView);
        setupPager(rootView);

        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = rootView.findViewById(tabIds[i]);
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * widthScale));
        }

        // Clicks the saved tab, which loads its functions now and its charts 100 ms later.
        bindTabs();

        return rootView;
    }

    /**
     * Here the port field carries the link status: 1 is logged as a disconnect and 0 as a connect.
     * Other values, and servers that do not feed the current tab, are ignored. On disconnect the
     * charts are reset; on connect each holder's code is logged and all charts are queried again.
     */
    @Override
    protected void notifyNetworkStatusChanged(ServerInfo serverInfo) {
        super.notifyNetworkStatusChanged(serverInfo);

        int status = serverInfo.port;
        if (status != 1 && status != 0) {
            return;
        }

        if (!isTabValid(serverInfo)) {
            return;
        }

        if (status == 1) {
            Logger.log("FBS_" + tag + " ::notifyNetworkStatusChanged( DISCONNECT )");
            trendAdapter.resetCharts();
        } else if (status == 0) {
            Logger.log("FBS_" + tag + " ::notifyNetworkStatusChanged( CONNECTED )");
            // Local copy, so the null check, the loop and the requery use one adapter reference.
            TrendChartAdapter adapter = trendAdapter;
            if (adapter != null) {
                TrendChartItem[] holders = adapter.getHolders();
                for (int i = 0; i < holders.length; i++) {
                    TrendChartItem holder = holders[i];
                    if (holder != null) {
                        TrendChart tw = holder.chart;
                        String code = (tw != null && tw.stockItem != null) ?
                                tw.getStockCode() : "null";
                        Logger.log("FBS_" + tag + " TrendViewHolder[" + i + "] == " + code);
                    } else {
                        Logger.log("FBS_" + tag + " TrendViewHolder[" + i + "] == " + "null holder");
                    }

                }
                adapter.queryAllCharts();
            }
        }
    }

    /**
     * Matches the server's address letter to the current tab: tabIndex 0 and 2 accept "S" or "P",
     * tabIndex 3 accepts "E" or "e", and any other tab accepts none. For example address "E" while
     * tabIndex is 0 returns false, so a link change on that server leaves the charts alone.
     */
    private boolean isTabValid(ServerInfo info) {
        if (tabIndex == 0) {
            if (info.address.equals("S") || info.address.equals("P")) {
                return true;
            }
        } else if (tabIndex == 2) {
            if (info.address.equals("S") || info.address.equals("P")) {
                return true;
            }
        } else if (tabIndex == 3) {
            if (info.address.equals("E") || info.address.equals("e")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the chart list, saves the current tab for the next onCreateView and pushes the
     * "POW00" subscription through cancelSubscription.
     */
    @Override
    public void onDestroyView() {
        Logger.log("FBS_" + tag + " onDestroyView");
        super.onDestroyView();
        trendAdapter.clearItems();
        trendAdapter.notifyDataSetChanged();
        preferenceStore.saveInt("FbsVallaVioTabIndex",selectedTabId);
        cancelSubscription();
    }

    /**
     * Pushes both the code form and the list form for "POW00", calling resolveSymbolMarket with
     * false for the code push and true for the list push.
     */
    private void cancelSubscription() {
        PublishTelegram telegram = PublishTelegram.getInstance();
        telegram.pushStockCodes(telegram.resolveSymbolMarket("POW00", false), "POW00");
        telegram.pushStockList(telegram.resolveSymbolMarket("POW00", true), "POW00");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void openCommandPage(String code, String title, String dataString) {
        accountParameter.setContent(code + "=" + dataString);
        // Recorded so that onMessage can file replies under this command.
        lastCommand = code;
        accountParameter.title = title;
        if (dataString.startsWith("[") || dataString.startsWith("{")) {
            accountHelper.requestDetail(code, dataString, null);
        } else {
            HashMap<String, String> params = new HashMap<>();
            accountParameter.postData = accountHelper.resolveParams(dataString, params);
            accountHelper.showPage(accountParameter, true);
        }
    }

    /**
     * Builds a dialog with one button per menu row under parentCode; nothing opens when
     * getMenuEntries returns null. A button press opens that row's command page and then closes
     * the dialog, and the cancel button only closes it.
     */
    private void showMenuDialog(final String parentCode, String title){
        dialogButtons = userAccounts.getMenuEntries(parentCode);
        if(dialogButtons == null){
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View buttonLayout = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buttonLayout);
        dialog.setCancelable(true);
        TextView titleView = buttonLayout.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
        titleView.setText(title);

        LinearLayout container = buttonLayout.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);
        for (String[] map: dialogButtons) {
            Button dialogButton = (Button) inflater.inflate(R.layout.androidcht_ui_account_button, null);
            dialogButton.setText(map[0]);
            dialogButton.setTag(map);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row layout: [0] label, used as button text and page title, [1] command code,
                    // [2] command data.
                    String[] entry = (String[]) view.getTag();
                    String commandCode = entry[2];
                    String menuTitle = entry[1];
                    accountParameter.title = entry[0];
                    // The row's code goes first and its data last, matching openCommandPage(code,
                    // title, data).
                    openCommandPage(menuTitle, accountParameter.title, commandCode);
                    dialog.dismiss();
                }
            });
            container.addView(dialogButton);
        }

        Button cancelButton = buttonLayout.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        DialogUtil.showDialog(dialog, null);
    }

    /**
     * Asks for the function settings screen for the current tab. The Config bundle carries both
     * tabIndex and selectedTabId; a registered settingListener receives it with this fragment's
     * id, otherwise mainHost launches it.
     */
    private void openSettings() {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType","EventManager");
        bundle.putString("FunctionEvent","FBSVallaVioFunctionSetting");

        Bundle subBundle = new Bundle();
        subBundle.putInt("selectedTabIndex",tabIndex);
        subBundle.putInt("TAG_TAB_SELECT",selectedTabId);
        bundle.putBundle("Config", subBundle);
        if (settingListener != null) {
            settingListener.onAction(getId(), bundle);
        } else {
            mainHost.launchFunction(bundle);
        }
    }


    /**
     * Resets each tab to the plain style and wires the shared click listener, then clicks the tab
     * whose id equals selectedTabId. A tab is reset before it can be clicked, so the style
     * selectTab gives the clicked tab stays; if no id matches, nothing is selected.
     */
    private void bindTabs() {
        for (TextView t: tabViews) {
            // setTextSize(float) uses sp, so this replaces the pixel size set in onCreateView.
            t.setTextSize(tabTextSize);
            t.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            t.setBackgroundColor(Color.TRANSPARENT);
            t.setOnClickListener(tabClickListener);
            if (t.getId() == selectedTabId) {
                t.performClick();
            }
        }
    }

    /**
     * Loads chart codes for a tab. The defaults are joined with commas as a fallback, and the list
     * saved under tag replaces them when present. Each code goes to the chart slot of the same
     * position, with status 1 for a code and 0 for an empty slot. For example defaults {"A","B"}
     * with nothing saved give two slots with status 1, and a saved "A,,C" gives A, an empty slot,
     * then C.
     */
    private void loadStockItems(String tag, String[] stkdata) {
        String stockStr = "";
        for (String data: stkdata) {
            stockStr += data + ",";
        }
        // Drops the last comma; an empty default list stays empty.
        if (!TextUtils.isEmpty(stockStr) && stockStr.endsWith(",")) {
            stockStr = stockStr.substring(0,stockStr.length() - 1);
        }
        stockStr = preferenceStore.getString(tag,stockStr);
        String[] stocks = stockStr.split(",");

        // split returns no elements for a string made only of commas, such as ",", and then no
        // slot is replaced.
        if (stocks.length > 0) {
            for (int i = 0; i < stocks.length; i ++) {
                TrendItem item = new TrendItem();
                STKItem stock = new STKItem();
                stock.code = stocks[i];
                item.setItem(stock);
                item.setStatus(!TextUtils.isEmpty(stock.code) ? 1 : 0);
                item.setPosition(i);
                trendAdapter.replaceItem(i,item);
            }
        }
        trendAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the two function pages for a tab. The saved comma list under tag, or the joined
     * defaults, gives the function codes in display order. The tab id picks the menu type used to
     * build the items: tab_tw_futures FO, tab_fr_stock GO, tab_fr_futures EO, any other SO.
     */
    private void loadTabList(int tabId, String tag, String[] listDefaults) {
        new ArrayList<>();
        String idStr = "";
        for (String data: listDefaults) {
            // A trailing comma is left on the defaults; split drops the empty last element it
            // makes.
            idStr += data + ",";
        }
        idStr = preferenceStore.getString(tag,idStr);
        String[] ids = idStr.split(",");

        AccountMenuHelper.MenuStockType stockType = AccountMenuHelper.MenuStockType.SO;
        if (tabId == R.id.tab_tw_futures) {
            stockType = AccountMenuHelper.MenuStockType.FO;
        } else if (tabId == R.id.tab_fr_stock) {
            stockType = AccountMenuHelper.MenuStockType.GO;
        } else if (tabId == R.id.tab_fr_futures) {
            stockType = AccountMenuHelper.MenuStockType.EO;
        }

        ArrayList<FuncItem> funcItems = ThemeSettings.buildFuncItems(ids, ThemeSettings.menuFor(stockType), stockMenuMap);

        // Both pages are emptied before refilling, so items from the previous tab do not remain.
        for (FuncEditAdapter adapter: tabAdapters) {
            adapter.resetItems();
        }
        // Items fill the first page, then spill over to the second one
        int i = 0;
        // Walks the codes in saved order and adds the first item with each code; codes with no
        // item are skipped and a repeated code adds its item again. Once countActive on page i
        // reaches maxItemsPerRow, filling moves to the next page; when the last page is full the
        // method notifies and returns. With two pages of 5, 12 codes give items 1 to 5 on page 0,
        // 6 to 10 on page 1, and stop at the 11th.
        for (String id: ids) {
            for (FuncItem item: funcItems) {
                if (id.equals(item.getCode())) {
                    if (i < tabAdapters.length) {
                        if (tabAdapters[i].countActive() >= maxItemsPerRow) {
                            if (i + 1 >= tabAdapters.length) {
                                for (FuncEditAdapter adapter: tabAdapters) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            } else {
                                i++;
                            }
                        }
                        tabAdapters[i].addFunc(item);
                    }
                    break;
                }
            }
        }

        for (FuncEditAdapter adapter: tabAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a full-screen dialog whose WebView posts urlArray[4], as UTF-8 bytes, to urlArray[3],
     * so the array needs at least five elements. The close button dismisses it, and the key
     * listener below controls how back steps through the posted pages.
     */
    private void showWebDialog(String[] urlArray) {
        final Dialog dialog = new Dialog(activity,
                R.style.Dialog_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.account_web_view_dialog, null);
        Button closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setText("  "+ACCInfo.getString("BACK")+"  ");
        closeBtn.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });

        WebView webView = view.findViewById(R.id.url_webview);
        webView.postUrl(urlArray[3], urlArray[4].getBytes(StandardCharsets.UTF_8));
        dialog.setContentView(view);
        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                // Runs on any key release while the WebView has history; keyCode is not checked.
                // For a key press, or with no history, false is returned and the dialog handles
                // the key itself.
                if( event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack() ) {
                    WebBackForwardList mWebBackForwardList =  webView.copyBackForwardList();

                    // 如果內容是透過submit 上來的 goback 後要再回到正確的頁面
                    // 所以判斷 UrlSet 內的 index 返回上一頁時 重新submit到指定的頁面
                    if( mWebBackForwardList.getCurrentIndex() == 1 ) {

                        // At history index 1, staying on the posted URL swallows the key; on any
                        // other page the form is posted again and the history cleared, so the
                        // posted page is restored instead of a plain back step.
                        if( webView.getUrl().toString().equals( urlArray[3] ) )
                        {
                            return true;
                        }
                        else
                        {
                            webView.postUrl( urlArray[3], urlArray[4].getBytes(StandardCharsets.UTF_8) );
                            webView.clearHistory();
                            return true;
                        }
                    } else if( mWebBackForwardList.getCurrentIndex() == 0 )
                    {
                        // At index 0 there is no earlier entry inside the dialog, so the key is
                        // swallowed.
                        return true;
                    }
                    else {
                        // Deeper history steps back one page, and the key is reported as
                        // consumed.
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        } );

        dialog.show();
    }

    protected void openForwardItem(FuncItem datum) {
        String command = datum.getCommand();
        String name = datum.getName();
        String code = datum.getCode();
        Logger.log("FBS_" + tag + " command = " + command + " code = " + code + " Name = " + name);
        if (TextUtils.isEmpty(command) || code.equals("@AGREESIGN") || code.equals("@W3126")) {
            forwardOrder(datum);
            return;
        }
        accountParameter = new AccountsDetail.Parameter(code + "=" +command);
        dispatchCommand(code, name, command);
    }

    /**
     * Codes starting with "%" name a menu and open the menu dialog; any other code opens its
     * command page.
     */
    protected void dispatchCommand(final String code, String name, String command) {
        if (code.startsWith("%")) {
            showMenuDialog(code, name);
        } else {
            openCommandPage(code, name, command);
        }
    }

    /**
     * Only tab_fr_futures has a check: with no accounts in list 3 it shows and records the error
     * and returns false. Every other tab id returns true.
     */
    protected boolean canOpenTab(int tabId) {
        boolean canOpen = true;
        if (tabId == R.id.tab_fr_futures) {
            if (userGroup.getAccountList(3).size() == 0) {
                String msg = accountInfo.getString("ERR_EULIST_NULL");
                showMessage(msg);
                StorageWriter storageWriter = (StorageWriter) activity;
                storageWriter.putEntry("NewMain_EO","",msg);
                canOpen = false;
            }
        }
        return canOpen;
    }

    /**
     * Ends a failed request: clears the group items, hides the progress indicator and shows the
     * server message unless it is empty.
     */
    private void handleFailure(String message) {
        userGroup.getGroupItems().clear();
        tpAdapter.loginHelper.dismissProgress();
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    /**
     * Runs an account command chosen in a confirm dialog. For text starting with "[" or "{", the
     * part between that bracket and the first "]" or "}" becomes the first argument, so "[X1]rest"
     * gives "X1"; other text passes null.
     */
    private void openAccountFunction(String acc) {
        String strAcc = null;
        if (acc.startsWith("[") || acc.startsWith("{")) {
            if (acc.startsWith("[")) {
                strAcc = acc.substring(acc.indexOf("[") + 1, acc.indexOf("]"));
            } else {
                strAcc = acc.substring(acc.indexOf("{") + 1, acc.indexOf("}"));
            }
        }

        AccountCommandHandler commandHandler = new AccountCommandHandler(activity, accountVariable,
                tpAdapter.loginHelper, tpAdapter);

        // Results of the command, such as pages to open and messages, come back through
        // SubPageListener.
        commandHandler.setCallback(new SubPageListener(activity, mainHost));

        commandHandler.runCommand(strAcc, acc);
    }

    /**
     * Shows the server message as HTML with one OK button. Pressing OK resolves data into
     * parameters, shows the loading text and sends them through msgRelogin.
     */
    private void showPopup(String message, String data) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(accountInfo.getString("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(accountInfo.getString("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String acc = accountHelper.resolveParams(data, new HashMap<>());
                        tpAdapter.loginHelper.showProgress(accountInfo.getString("A_PAGE_DATA_LOADING"));
                        accountParameter.postData = acc;
                        // 24 is msgRelogin, so the resolved parameters go through loginHelper.send
                        // like the onDetail path.
                        messageHandler.sendMessage(messageHandler.obtainMessage(24, acc));
                    }
                })
                .show();
    }

    private void showConfirm(AccountsObject accountsObject) {
        positiveLabel = null;
        negativeLabel = null;
        positiveCommand = null;
        negativeCommand = null;
        String[] promptInfo = accountsObject.getPromptLines()[0].split(":");
        String message = promptInfo[0];
        if (promptInfo.length > 1) {
            String[] buttons = promptInfo[1].split(";");
            String[] values = buttons[0].split(",");
            positiveLabel = values[0];
            if (values.length > 1) {
                positiveCommand = values[1];
            }
            if (buttons.length > 1) {
                values = buttons[1].split(",");
                negativeLabel = values[0];
                if (values.length > 1) {
                    negativeCommand = values[1];
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("確認訊息")
                .setMessage(message);

        // positiveLabel is null only when the line had no colon, and then positiveCommand is null
        // too, so the fixed default label is used.
        if (positiveLabel == null) {
            positiveLabel = !TextUtils.isEmpty(positiveCommand) ? positiveCommand : "確定";
        }

        builder.setPositiveButton(positiveLabel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK does nothing unless the command has a stored parameter; that parameter is run
                // through openAccountFunction.
                if (!TextUtils.isEmpty(positiveCommand)) {
                    if (accountsObject.hasParam(positiveCommand)) {
                        String acc = (String) accountsObject.getParamMap().get(positiveCommand);
                        openAccountFunction(acc);
                    }
                }
            }
        });

        // The cancel button appears only when a label was given; it hides the host's loading view.
        if (!TextUtils.isEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mainHost.dismissLoading();
                }
            });
        }

        builder.show();
    }

    /**
     * Sends command for accountNum using the current product id and no post data.
     */
    public boolean sendCommand(String command, String accountNum, boolean found) {
        String TPProdID = accountInfo.getTPProdID();
        return sendRequest(command, null, accountNum, TPProdID);
    }

    /**
     * Wraps the arguments in a CommandRequest; the account number travels in its message field and
     * the product id in its type field.
     */
    public boolean sendRequest(String command, byte[] postData, String accountNum, String tpProdId) {
        AccountCommandHandler.CommandCallback.CommandRequest request =
                new AccountCommandHandler.CommandCallback.CommandRequest(command, accountNum, tpProdId);
        request.data = postData;
        return sendSubPageCommand(request);
    }

    /**
     * Empty commands return false. A command starting with "[" or "{" that names a server goes to
     * ignoreCommand and returns true. Otherwise the gateway request is the text after the first
     * "]" or, if none, the first "}", so "[S]W1234?a=1" becomes "W1234?a=1"; it is sent as a query
     * and false is returned without waiting for the reply.
     */
    public boolean sendSubPageCommand(AccountCommandHandler.CommandCallback.CommandRequest request) {
        String command = request.command;
        String accountNum = request.message;
        byte[] postData = request.data;
        final String tpProdId = request.type;
        String forwardServer = request.forwardServer;
        Logger.log("FBS_" + tag + " ::sendSubPageCommand([command=" + command + "][msg=" + accountNum + "][type=" + tpProdId + "][forwardServer=" + forwardServer + "])");
        if (TextUtils.isEmpty(command)) {
            return false;
        } else {
            String serverName;
            if ((command.startsWith("[") || command.startsWith("{")) && !TextUtils.isEmpty(serverName = request.serverName)) {
                this.ignoreCommand(serverName, command, null, null);
                return true;
            } else {
                String gwReq = command;
                if (command.indexOf("]") != -1) {
                    gwReq = command.substring(command.indexOf("]") + 1);
                } else if (command.indexOf("}") != -1) {
                    gwReq = command.substring(command.indexOf("}") + 1);
                }

                // indexOf(2) looks for the character with code 2, not the digit; when present the
                // request goes through FunctionLauncher.formatUrl first.
                if (command.indexOf(2) > -1) {
                    gwReq = FunctionLauncher.formatUrl((Activity)this.getActivity(), gwReq, (HashMap)null, (String[])null);
                }

                // With no forward server set, the query goes to "p".
                forwardServer = TextUtils.isEmpty(request.forwardServer) ? "p" : request.forwardServer;
                PublishTelegram.getInstance().sendQuery(forwardServer, "TP_SERVER", ACCInfo.getInstance().getTPProdID(), gwReq, postData, new ConnectionListener() {
                    public void onConnect() {
                    }

                    // Replies that parse to null are dropped; parsed ones go to handleTelegram.
                    public void onMessage(TelegramResponse response) {
                        TPTelegramData data = AccountResultHandler.parseResponse(activity, response);
                        if (data != null) {
                            VallaVioFragment.this.handleTelegram(data);
                        }

                    }
                });
                return false;
            }
        }
    }

    private void ignoreCommand(String serverName, final String command, String messageCat, String messageName) {
    }

    /**
     * Turns a reply into UI work by posting to messageHandler. A nonzero peterCode or gatewayCode,
     * or a missing result object, fails through handleFailure. For one product id and function
     * pair, checked first, the JSON collection opens a detail page. Otherwise one reply can post
     * several messages in turn: a popup or error for its message, then a detail or web page and a
     * confirm dialog as its fields allow.
     */
    private void handleTelegram(TPTelegramData tpResult) {
        if (tpResult.peterCode == 0 && tpResult.gatewayCode == 0) {
            if (accountInfo.getTPProdID().equals("CAP") && tpResult.funcID.equals("WJIP")) {
                JSONCollection jsonCollection = (JSONCollection) tpResult.tp;
                if (jsonCollection == null) {
                    return;
                }
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(2, jsonCollection));
            } else {
                AccountsObject tp = (AccountsObject) tpResult.tp;
                if (tp == null) {
                    this.handleFailure(tpResult.message);
                } else {
                    // With a message: an action code starting with "@" shows a popup that will
                    // send the parameter stored under that code; no action code shows the message
                    // as an error, and W8001 and WBNK functions stop there. An action code without
                    // "@" posts nothing here.
                    if (!TextUtils.isEmpty(tp.getMessage())) {
                        if (tp.getActionCode() != null) {
                            if (tp.getActionCode().startsWith("@")) {
                                String key = tp.getActionCode();
                                String acc = (String) tp.getParamMap().get(key);
                                PopupData data = new PopupData(tp.getMessage(), acc);
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(5, data));
                                this.mainHost.dismissLoading();
                            }
                        } else {
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(3, tp.getMessage()));
                            this.mainHost.dismissLoading();
                            if (tpResult.parse_funcID.startsWith("W8001") || tpResult.parse_funcID.startsWith("WBNK")) {
                                return;
                            }
                        }
                    }

                    // These functions open the web page (message 4) and skip the checks below.
                    if (tpResult.parse_funcID.startsWith("W3333") || (
                            this.accountInfo.getTPProdID().equals("MEGA") && tpResult.parse_funcID.startsWith("WKYC"))) {
                        this.mainHost.dismissLoading();
                        Message message = new Message();
                        message.what = 4;
                        message.obj = tp;
                        this.messageHandler.sendMessage(message);
                        return;
                    }

                    // A detail URL opens the sub page (message 1); the web URL is used only when
                    // no detail URL is present, so the two never both post.
                    if (!TextUtils.isEmpty(tp.getDetailUrl())) {
                        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(1, tp));
                    }

                    if (!TextUtils.isEmpty(tp.getWebUrl()) && TextUtils.isEmpty(tp.getDetailUrl())) {
                        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(4, tp));

                    }

                    // A non-empty first prompt line opens the confirm dialog, which can follow a
                    // detail or web message from the same reply.
                    if (tp.getPromptLines() != null && tp.getPromptLines().length != 0 && !TextUtils.isEmpty(tp.getPromptLines()[0])) {
                        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgConfirm, tp));
                    }
                }
            }
        } else {
            this.handleFailure(tpResult.message);
        }
    }

    /**
     * Picks an order screen. The tab sets the default (tabIndex 0 stock, 2 futures, 3 overseas
     * futures, any other stock) and the item code can replace it or take another route.
     * OddLotOrder, GoTrade and StockOrder first check their account list and stop with a recorded
     * message when it is empty. Several codes launch a function, sub menu or touch order and
     * return; codes the activity reports as web functions open with "@" removed.
     */
    private void forwardOrder(FuncItem datum) {
        ForwardId forwardId = null;
        if (tabIndex == 0) {
            forwardId = ForwardId.StockOrder;
        } else if (tabIndex == 2) {
            forwardId = ForwardId.FuturesOrder;
        } else if (tabIndex == 3) {
            forwardId = ForwardId.OverseasFuturesOrder;
        }

        ForwardId codeId = ForwardId.StockOrder;

        if (forwardId == null) {
            forwardId = codeId;
        }

        String code = datum.getCode();
        Logger.log("FBS_" + tag + " forwardOrder Code = " + code);

        if (code.equals("OddLotOrder")) {
            if (userGroup.getAccountList(0).size() == 0) {
                String msg = accountInfo.getString("ERR_SULIST_NULL");
                showMessage(msg);
                StorageWriter storageWriter = (StorageWriter) activity;
                storageWriter.putEntry("ODDLOT_Order","",msg);
                return;
            }
            forwardId = ForwardId.OddLotOrder;
        } else if (code.equals("GoTrade")) {
            if (userGroup.getAccountList(2).size() == 0) {
                String msg = accountInfo.getString("ERR_GULIST_NULL");
                StorageWriter storageWriter = (StorageWriter) activity;
                storageWriter.putEntry("GO_Order","",msg);
                showMessage(msg);
                return;
            }
            forwardId = ForwardId.SubBrokerageOrder;
        } else if (code.equals("FuturesTrade")) {
            forwardId = ForwardId.FuturesOrder;
        } else if (code.equals("OptionTrade")) {
            forwardId = ForwardId.OptionsOrder;
        } else if (code.equals("FuturesTouchOrder")) {
            TradeUtility.openOrder(activity, "FO_Order_Touch_Futures", 1);
            return;
        } else if (code.equals("OptionsTouchOrder")) {
            TradeUtility.openOrder(activity, "FO_Order_Touch_Option", 1);
            return;
        } else if (code.equals("FuturesAdvertiseOrder")) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType","EventManager");
            bundle.putString("FunctionEvent","FBS_FUNTINVEST");
            bundle.putString("HeaderName","期顧條件單");
            mainHost.launchFunction(bundle);
            return;
        } else if (code.equals("EoTradeFutures")) {
            forwardId = ForwardId.OverseasFuturesOrder;
        } else if (code.equals("%SUB14")) {
            ActionManager.getInstance().logAction(activity, "FORWARD_SUB_MENU_SUB14");
            FunctionLauncher.getLauncher(mainHost).launch(100250,code);
            return;
        } else if (code.equals("%SUB15")) {
            ActionManager.getInstance().logAction(activity, "FORWARD_SUB_MENU_SUB15");
            FunctionLauncher.getLauncher(mainHost).launch(100250,code);
            return;
        } else if(code.equals("%SUB13")) {
            ActionManager.getInstance().logAction(activity, "FORWARD_SUB_MENU_SUB13");
            FunctionLauncher.getLauncher(mainHost).launch(100250, "%SUB13");
            return;
        } else if(code.equals("%SUB11")) {
            ActionManager.getInstance().logAction(activity, "FORWARD_SUB_MENU_SUB11");
            FunctionLauncher.getLauncher(mainHost).launch(100250, "%SUB1");
            return;
        } else if(code.equals("%SUB12")) {
            ActionManager.getInstance().logAction(activity, "FORWARD_SUB_MENU_SUB12");
            FunctionLauncher.getLauncher(mainHost).launch(100250, "%SUB2");
            return;
        } else if (code.equals("WEBACUTION")) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType","EventManager");
            bundle.putString("FunctionEvent","WebAuction");
            bundle.putString("HeaderName","有價證券競拍");
            mainHost.launchFunction(bundle);
            return;
        } else if (code.equals("StockOrder")) {
            if (userGroup.getAccountList(0).size() == 0) {
                String msg = accountInfo.getString("ERR_SULIST_NULL");
                StorageWriter storageWriter = (StorageWriter)activity;
                storageWriter.putEntry("SO_Order","",msg);
                showMessage(msg);
                return;
            }
        } else if (activity != null && ((MyDrateto)activity).isWebFunctionCode(code)) {
            code = code.replace("@", "");
            ((MyDrateto)activity).openFunction(code);
            return;
        }

        // FuturesTrade, OptionTrade, EoTradeFutures, the account-checked codes that passed, and
        // any unmatched code all open here with the chosen id.
        FunctionLauncher.open(activity, mainHost, forwardId, null, 0, false);
    }

    /**
     * Handles a tab tap; nothing happens before accounts are loaded. A blocked tab, or
     * tab_fr_stock with no accounts in list 2, reselects the current tab so its content reloads.
     * tab_fr_stock with accounts opens a separate function and keeps the current tab; other taps
     * reset every tab's style, clear the charts and select the new tab.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (userAccounts == null) {
                return;
            }
            int id = view.getId();
            if (!canOpenTab(id)) {
                selectTab(selectedTabId);
                return;
            }
            if (id == R.id.tab_fr_stock) {
                if (userGroup.getAccountList(2).size() == 0) {
                    selectTab(selectedTabId);

                    StorageWriter storageWriter = (StorageWriter) activity;
                    storageWriter.putEntry("NewMain_GO","",ACCInfo.getInstance().getString("FBS_GO_NO_ACC_MSG"));
                    return;
                }
                MyDrateto myDrateto = (MyDrateto) activity;
                myDrateto.openFunction("FBSUS");
                return;
            }

            for (TextView tab: tabViews) {
                tab.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                tab.setBackgroundColor(Color.TRANSPARENT);
            }

            // Called while the chart items still exist, before clearItems empties the adapter.
            trendAdapter.syncSelectedCodes();
            trendAdapter.clearItems();
            trendAdapter.notifyDataSetChanged();

            selectTab(view.getId());
        }
    };

    /**
     * Makes id the current tab: sets tabIndex and the tab name, stores the name under "thi", loads
     * the tab's function list now and styles its tab view. It then posts msgTabRefresh with the
     * chart key and default codes to stockHandler, which calls loadStockItems.
     */
    private void selectTab(int id) {
        int lastId = this.selectedTabId;
        this.selectedTabId = id;
        String tag = "";
        String chartTag = "";
        Bundle bundle = new Bundle();
        Message message = new Message();
        PreferenceStore config = new PreferenceStore(activity);

        config.putInt("thi", 0);

        switch (id) {
            case R.id.tab_fr_futures: {
                tabIndex = 3;

                selectedTabName = AccountHelper.OVERSEAS_FUTURES_TITLE;
                config.putString("thi", selectedTabName);

                tag = "TAG_STORE_FR_FUTURES_FUNC_LIST";

                loadTabList(id, tag, VallaVioSettingFragment.DEFAULT_FR_FUTURES_FUNCTIONS);

                chartTag = "TAG_STORE_FR_FUTURES_CHART_LIST";
                bundle.putString("STK_TAG", chartTag);
                bundle.putStringArray("STK_CODES", VallaVioSettingFragment.DEFAULT_FR_FUTURES_CHARTS);

                // tabViews[3] is tab_fr_futures, by its position in tabIds.
                tabViews[3].setTextColor(ContextCompat.getColor(getContext(),R.color.fubonBlue));
                tabViews[3].setBackground(ContextCompat.getDrawable(getContext(),R.drawable.fubon_tab_bg2));

                trendAdapter.setMarketName(PublishTelegram.MarketName.OSF);

                break;
            }
            case R.id.tab_fund: {
                // The fund tab opens a separate portal and keeps the previous tab current; it
                // returns before any chart refresh is queued.
                selectedTabId = lastId;

                Bundle subBundle = new Bundle();
                Bundle fundConfig = new Bundle();
                subBundle.putString("FunctionType", "EventManager");
                subBundle.putString("FunctionEvent","FbsNewPortalFund");
                fundConfig.putString("name", "基金理財");
                fundConfig.putString("code", "fund@Y@Y");
                fundConfig.putBoolean("AppendFbsExtraParam", true);
                fundConfig.putBoolean("Back", true);
                subBundle.putBundle("Config", fundConfig);

                mainHost.launchFunction(subBundle);
                return;
            }
            case R.id.tab_tw_futures: {
                tabIndex = 2;

                selectedTabName = "期權";
                config.putString("thi", "期權");

                tag = "TAG_STORE_TW_FUTURES_FUNC_LIST";

                loadTabList(id, tag, VallaVioSettingFragment.DEFAULT_TW_FUTURES_FUNCTIONS);

                chartTag = "TAG_STORE_TW_FUTURES_CHART_LIST";
                bundle.putString("STK_TAG", chartTag);
                bundle.putStringArray("STK_CODES", VallaVioSettingFragment.DEFAULT_TW_FUTURES_CHARTS);

                tabViews[2].setTextColor(ContextCompat.getColor(getContext(),R.color.fubonBlue));
                tabViews[2].setBackground(ContextCompat.getDrawable(getContext(),R.drawable.fubon_tab_bg2));

                trendAdapter.setMarketName(PublishTelegram.MarketName.TW);
                break;
            }
            case R.id.tab_tw_stock: {
                tabIndex = 0;

                selectedTabName = "證券";
                config.putString("thi", "證券");

                tag = "TAG_STORE_TW_STOCK_FUNC_LIST";

                loadTabList(id, tag, VallaVioSettingFragment.DEFAULT_TW_STOCK_FUNCTIONS);

                chartTag = "TAG_STORE_TW_STOCK_CHART_LIST";
                bundle.putString("STK_TAG", chartTag);
                bundle.putStringArray("STK_CODES", VallaVioSettingFragment.DEFAULT_TW_STOCK_CHARTS);

                tabViews[0].setTextColor(ContextCompat.getColor(getContext(),R.color.fubonBlue));
                tabViews[0].setBackground(ContextCompat.getDrawable(getContext(),R.drawable.fubon_tab_bg2));

                trendAdapter.setMarketName(PublishTelegram.MarketName.TW);
                break;
            }
            default:
                break;
        }

        message.setData(bundle);
        message.what = msgTabRefresh;
        // Posted with a 100 ms delay, so the charts load after the function list above.
        stockHandler.sendMessageDelayed(message, 100);
    }

    public void setSettingListener(MenuActionListener listener) {
        this.settingListener = listener;
    }

    /**
     * Builds the horizontal single-row chart list. Tapping an empty slot opens the function
     * settings for the current tab; tapping a chart opens the stock detail screen with the chart
     * items and the tapped position.
     */
    private void setupTrendList(View rootView) {
        trendAdapter = new TrendChartAdapter(getContext(), new TrendChartAdapter.TrendItemListener() {
            @Override
            public void onItemSelected(TrendItem trendItem, int pos) {
                Bundle bundle = new Bundle();
                Bundle subBundle = new Bundle();
                bundle.putString("FunctionType","EventManager");
                if (trendItem == null || trendItem.getItem() == null || TextUtils.isEmpty(trendItem.getItem().code)) {
                    bundle.putString("FunctionEvent","FBSVallaVioFunctionSetting");
                    subBundle.putInt("selectedTabIndex",tabIndex);
                    subBundle.putInt("TAG_TAB_SELECT",selectedTabId);
                } else {
                    bundle.putString("FunctionEvent","StockDetail");
                    ArrayList<STKItem> items = new ArrayList<>();
                    // Only the first countChartItems entries are copied, in adapter order.
                    for (int i = 0; i < trendAdapter.countChartItems(); i++) {
                        items.add(((TrendItem) trendAdapter.getItems().get(i)).getItem());
                    }
                    subBundle.putParcelableArrayList("ItemSet", items);
                    subBundle.putInt("ItemPosition", pos);
                }
                bundle.putBundle("Config", subBundle);
                mainHost.launchFunction(bundle);
            }

            @Override
            public void onItemRemoved(TrendItem trendItem, int pos) {
            }
        }, trendSpan);
        trendAdapter.setViewCreatedListener(new TrendChartAdapter.ViewCreatedListener() {
            @Override
            public void onViewCreated(View view, TrendChartItem holder) {
                ThemeUtils.applyTrendChartTheme(getContext(), view, holder);
            }
        });

        RecyclerView trendView = rootView.findViewById(R.id.rv_trend);
        trendView.setItemAnimator(null);
        trendView.setLayoutManager(new GridLayoutManager(getContext(),1,GridLayoutManager.HORIZONTAL,false) );
        trendView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Spacing in reference units: 10 above and below and 5 on the left, e.g. 22 and 11
                // px at a scale of 2.25.
                int offset = (int) (10 * widthScale);
                outRect.top = offset;
                outRect.bottom = offset;
                outRect.left = offset / 2;
                outRect.right = 0;
            }
        });
        trendView.setAdapter(trendAdapter);
        trendAdapter.setShowAddIcon(false);
        trendAdapter.notifyDataSetChanged();
    }
    /**
     * Creates two single-row horizontal pages, each with its own FuncEditAdapter stored in
     * tabAdapters, puts them in the ViewPager and links the dot indicator. The page count here
     * sets how many pages loadTabList can fill.
     */
    private void setupPager(View rootView) {
        final ViewPager pager = rootView.findViewById(R.id.fbs_trade_viewpager);
        FuncPagerAdapter pagerAdapter = new FuncPagerAdapter();
        final RecyclerView[] pages = new RecyclerView[2];
        tabAdapters = new FuncEditAdapter[pages.length];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new RecyclerView(getContext());
            pages[i].setLayoutManager(new GridLayoutManager(getContext(),1,GridLayoutManager.HORIZONTAL,false));
            tabAdapters[i] = new FuncEditAdapter(getContext(), new FuncEditAdapter.ItemActionListener() {
                @Override
                public void onItemSelected(FuncItem functionItem, int pos) {

                }

                @Override
                public void onItemTap(FuncItem funcItem, int pos) {
                    // Taps are refused with a toast when no network is available.
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An empty code is a placeholder slot and opens settings. The three codes
                    // below open a function by name with "@" removed and skip the tab check; every
                    // other code needs canOpenTab to pass for the current tab and then goes to
                    // openForwardItem.
                    if (TextUtils.isEmpty(funcItem.getCode())) {
                        openSettings();
                        return;
                    } else if (funcItem.getCode().equals("@AGREESIGN") ||
                            funcItem.getCode().equals("@AGREESIGNGO")||
                            funcItem.getCode().equals("@W04001")) {
                        MyDrateto mainActivity = (MyDrateto) activity;
                        mainActivity.openFunction(funcItem.getCode().replaceAll("@",""));
                        return;
                    } else if (!canOpenTab(selectedTabId)) {
                        return;
                    }
                    openForwardItem(funcItem);
                }
            }, maxItemsPerRow);
            tabAdapters[i].setEditListener(new FuncEditAdapter.EditListener() {
                @Override
                public void onViewCreated(View itemView, TrendItemViewHolder holder) {
                    ThemeUtils.applySelectableItemTheme(getContext(),itemView,holder,false);
                }

                @Override
                public void onBindItem(TrendItemViewHolder holder, int pos) {
                    // Every size is scaled by widthScale, heights included, so items keep their 80
                    // x 110 shape; at 2.25 an item is 180 x 247 px with a 112 px icon.
                    int maxWidth = (int) (80 * widthScale);
                    int maxHeight = (int) (110 * widthScale);
                    holder.itemView.getLayoutParams().width = maxWidth;
                    holder.itemView.getLayoutParams().height = maxHeight;
                    holder.contentLayout.getLayoutParams().height = maxHeight;
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.contentLayout.getLayoutParams();
                    lp.setMargins(0,0,0,0);
                    int imageSize = (int) (50 * widthScale);
                    holder.iconView.getLayoutParams().width = imageSize;
                    holder.iconView.getLayoutParams().height = imageSize;
                    holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * widthScale));
                }
            });

            tabAdapters[i].setEditable(false);

            pages[i].setAdapter(tabAdapters[i]);
            pages[i].addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // 10 reference units above and to the left of each item, none below or right.
                    outRect.top = (int) (10.0 * widthScale);
                    outRect.bottom = 0;
                    outRect.left = (int) (10.0 * widthScale);
                    outRect.right = 0;
                }
            });
        }

        ArrayList<View> pageList = new ArrayList<>();
        for (RecyclerView view: pages) {
            pageList.add(view);
        }

        pagerAdapter.setPages(pageList);
        pager.setAdapter(pagerAdapter);
        TabLayout tabDots = rootView.findViewById(R.id.tabDots);
        tabDots.setupWithViewPager(pager, true);
    }

    /**
     * Runs tab work on the looper of the thread that creates the fragment: msgAccountsDetail
     * rebinds the tabs and msgTabRefresh loads the chart codes carried in the bundle.
     */
    private Handler stockHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Bundle bundle;
            String tag;
            switch (msg.what) {
                case msgAccountsDetail:
                    bindTabs();
                    break;
                case msgTabRefresh:
                    bundle = msg.getData();
                    if (bundle != null) {
                        tag = bundle.getString("STK_TAG");
                        String[] stks = bundle.getStringArray("STK_CODES");
                        loadStockItems(tag, stks);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Carries reply handling to UI actions; handleTelegram, showPopup and the action listener post
     * to it. Detail pages receive the result together with accountVariable and the current
     * accountParameter, so accountParameter must be set before a reply arrives.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundleToAccountsDetail;
            Bundle data = new Bundle();
            switch (msg.what) {
                // msgSubPage and msgJsonDetail build the same AccountsDetail launch, differing
                // only in whether the result is an AccountsObject or a JSONCollection.
                case msgSubPage:
                    tpAdapter.loginHelper.dismissProgress();
                    PassArguments passArguments = new PassArguments((AccountsObject) msg.obj, accountVariable, accountParameter);
                    bundleToAccountsDetail = passArguments.toBundle();
                    data.putString("FunctionType","EventManager");
                    data.putString("FunctionEvent","AccountsDetail");
                    Bundle superBundle = new Bundle();
                    superBundle.putBundle("args",bundleToAccountsDetail);
                    data.putBundle("Config", superBundle);
                    mainHost.launchFunction(data);
                    break;
                case msgJsonDetail:
                    tpAdapter.loginHelper.dismissProgress();
                    PassArguments passArguments2 = new PassArguments((JSONCollection) msg.obj, accountVariable, accountParameter);
                    bundleToAccountsDetail = passArguments2.toBundle();
                    data.putString("FunctionType","EventManager");
                    data.putString("FunctionEvent","AccountsDetail");
                    Bundle superBundle2 = new Bundle();
                    superBundle2.putBundle("args",bundleToAccountsDetail);
                    data.putBundle("Config", superBundle2);
                    mainHost.launchFunction(data);
                    break;
                case msgShowError:
                    showMessage((String) msg.obj);
                    break;
                case msgMessageBox:
                    // Shows the text in an alert with one OK button; OK and cancel both just close
                    // it.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(accountInfo.getString("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj)
                            .setPositiveButton(accountInfo.getString("OK"),
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int w) {
                                        dialog.dismiss();
                                    }
                                })
                            .setOnCancelListener(new AlertDialog.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                case msgConfirm:
                    // The host's loading view is hidden before the confirm dialog opens.
                    mainHost.dismissLoading();
                    showConfirm((AccountsObject) msg.obj);
                    break;
                case msgWebUrl:
                    data = new Bundle();
                    data.putString("FunctionType","EventManager");
                    data.putString("FunctionEvent","ShowTradeWebUrl");
                    Bundle config = new Bundle();
                    // Opens the reply's web URL with the current page title, using the same Config
                    // keys as SubPageListener.onOpenPage.
                    config.putString("webviewtitle", accountParameter.title);
                    config.putString("webviewrul", ((AccountsObject) msg.obj).getWebUrl());
                    data.putBundle("Config", config);
                    mainHost.launchFunction(data);
                    break;
                case msgPopupAlert:
                    PopupData popupData = (PopupData) msg.obj;
                    if (popupData != null) {
                        showPopup(popupData.message, popupData.command);
                    }
                    break;
                case msgRelogin:
                    // Sends the post data through loginHelper. A reply goes back into
                    // handleTelegram; an error hides the progress and shows the timeout text
                    // whatever the error code.
                    tpAdapter.loginHelper.send(new TelegramListener() {
                        @Override
                        public void onTelegram(TPTelegramData tpTelegramData) {
                            handleTelegram(tpTelegramData);
                        }

                        @Override
                        public void onError(String code, String message) {
                            tpAdapter.loginHelper.dismissProgress();
                            showMessage(accountInfo.getString("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }
                    }, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * Posts the dialog to the UI thread, so callers on any thread can use it.
     */
    private void showMessage(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.createDialog(activity, msg).show();
            }
        });
    }

    /**
     * Receives callbacks from AccountCommandHandler for commands run from a confirm dialog. Only
     * opening pages, sending commands, going back and showing messages are handled.
     */
    public class SubPageListener implements AccountCommandHandler.CommandCallback {
        private Activity activity;
        private IFunction function;

        public SubPageListener(Activity activity, IFunction function) {
            this.activity = activity;
            this.function = function;
        }

        @Override
        public void setupTabs(String[] titles, List<View> views, String[] codes, Boolean selectFirst) {

        }

        @Override
        public void onTitleChanged(String title) {

        }

        /**
         * page holds [0] "N" for a non-web page, anything else for web, [1] open mode, [2] title,
         * [3] URL and optionally [4] post data. Mode 0 shows the posting dialog when post data
         * exists, else hands the URL to the system; mode 1 hands it to the system and finishes the
         * activity. Modes 2 and 3 open the in-app web page for web entries, with any post data,
         * and the posting dialog otherwise; other modes do nothing.
         */
        @Override
        public void onOpenPage(String[] page) {
            boolean isWeb = !page[0].equals("N");
            // The mode text goes through normalizeCode before it is parsed.
            int openmode = Integer.parseInt(NetworkUtils.normalizeCode(page[1]));
            String title = page[2];
            String url = page[3];

            try {
                Intent intent;
                switch (openmode) {
                    case 0:
                        if(page.length > 4) {
                            showWebDialog(page);
                        }else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        }
                        break;
                    case 1:
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    case 2:
                    case 3:
                        if (isWeb) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                            Bundle config = new Bundle();
                            config.putString("webviewtitle", title);
                            config.putString("webviewrul", url);
                            if(page.length > 4) {
                                config.putString("postData", page[4]);
                            }
                            bundle.putBundle("Config", config);
                            function.launchFunction(bundle);
                        }else {
                            showWebDialog(page);
                        }
                        break;
                }
            } catch (Exception e) {
                // Failures inside the switch, such as no activity to handle the intent, end in a
                // toast on the UI thread.
                e.printStackTrace();
                activity.runOnUiThread(() -> Toast.makeText(activity, "無法開啟頁面。", Toast.LENGTH_LONG).show());
            }
        }

        @Override
        public void onForward(ForwardId forwardId, Object data) {

        }

        @Override
        public boolean onSendCommand(String command, String accountNum) {
            // A null account number is passed on as no account; both paths end in sendCommand.
            if (accountNum == null) {
                return sendCommand(command, null, false);
            } else {
                return sendCommand(command, accountNum, true);
            }
        }

        @Override
        public View createView(String[] fields) {
            return null;
        }

        @Override
        public boolean onSubPageCommand(CommandRequest commandRequest) {
            // Delegates to the fragment, so sub page commands follow the same routing as
            // sendSubPageCommand.
            return sendSubPageCommand(commandRequest);
        }

        @Override
        public void onStatus(String[] status) {

        }

        @Override
        public void onPageRequest(String url, ResultHost host) {

        }

        @Override
        public void onSubPage(String page, ResultHost resultHost) {

        }

        @Override
        public void onLoading(boolean on) {

        }

        @Override
        public void onSupport(String[] fields) {

        }

        @Override
        public void onDetail(CommandRequest request) {

        }

        @Override
        public void onMessage(String message) {
            showMessage(message);
        }

        @Override
        public void onBack() {
            // Pops the back stack of this fragment's manager.
            getFragmentManager().popBackStack();
        }

        @Override
        public void onIgnoreCommand(String server, String command, String messageCat, String messageName) {
            ignoreCommand(server, command,messageCat, messageName);
        }

        @Override
        public void onAccountSelected(String accountID) {

        }

        @Override
        public void onTitle(String title) {

        }

    }
}
