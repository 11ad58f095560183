/*
 * Shows a three-page quote list: page 0 holds up to three stocks from the user's chosen custom
 * group, page 1 the top three of a ranking fetched from server "S", and page 2 the top three of a
 * server-maintained group. initGroups fills three fixed slots in groupList, and refreshData starts
 * one load per page; each load ends in fetchGroupQuotes, whose replies are matched against
 * requestIds and posted to queryHandler to be merged into the page's items. After a successful
 * reply, subscribeAllQuotes registers pushListener and push feeds for every code on all pages;
 * each push is matched to one row and merged on pushHandler. The page and group indexes are
 * static, so they carry over to new instances of the fragment. onDestroyView undoes the
 * subscriptions, drops queued messages and clears groupList, and onCreateView rebuilds it.
 */
package com.pellaza.customize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;

import util.DebugConfig;
import storage.PreferenceStore;

import intent.ActionManager;

import app.net.ConnectionListener;
import app.net.DebugLog;
import net.ByteUtil;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.ServerInfo;
import app.net.TelegramResponse;

import parse.ParseResult;

import app.plugin.ServiceLocator;

import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives row clicks from the page adapters through OnItemActionListener, and turns them
 * into detail-page events for the host.
 */
public class FinanceListFragment extends BaseFragment implements FinanceListAdapter.OnItemActionListener {

    /**
     * Screen width in pixels divided by 480, used to scale text; for example, a 1080 px wide
     * screen gives 2.25, so the 18 unit text size becomes (int) 40.5 = 40 px.
     */
    float density;

    private FinanceListPageAdapter pageAdapter;
    /**
     * Static, so the last page shown survives fragment recreation in the same process; 0, 1 and 2
     * match the slots of groupList.
     */
    private static int selectedPageIndex = 0;
    /**
     * Zero-based index into groupNames and groupCodes, while the stored preference and the
     * "goToGroup" value are one-based; -1 means not chosen yet, which lets initGroups fall back to
     * the saved preference.
     */
    private static int selectedGroupIndex = -1;
    private View rootView;
    private ViewPager2 viewPager;
    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    private TextView moreButton;

    /**
     * Comma-terminated list of the market keys (first column of splitByMarket) that have been
     * registered for push, read back by unsubscribeStockCodes.
     */
    private String savedStockCodes = "";
    /**
     * Always three slots, indexed by page number and replaced with set(); null after
     * onDestroyView, which is what refreshData and onCreateView test for.
     */
    private List<StockGroup> groupList;
    private List<String> groupNames;
    private List<String> groupCodes;

    /**
     * Becomes true only after a query reply with at least one item; until then pushHandler
     * discards push updates, and it is reset on a group change and on each view creation.
     */
    private boolean resultReceived = false;
    /**
     * Ids returned by each send in fetchGroupQuotes; a reply whose requestId is not listed is
     * ignored, so clearing the list before a new fetch makes replies to earlier requests be
     * dropped.
     */
    private ArrayList<Integer> requestIds = new ArrayList<>();

    /**
     * msg.what is the page number and msg.obj a ParseResult; every parsed item is merged into each
     * row of that page with the same code. For example, with page 1 rows A, B, C and a result
     * holding only B, only row B changes, then the whole pager is refreshed.
     */
    private Handler queryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages can arrive after the view is gone, when groupList may already be null, so
            // they are discarded.
            if (!isViewAlive()) {
                return true;
            }
            ParseResult parseResult = (ParseResult) msg.obj;
            for (STKItem dataItem : parseResult.items) {
                int rows = groupList.get(msg.what).getItems().size();
                for (int i = 0; i < rows; i++) {
                    STKItem stkItem = groupList.get(msg.what).getItems().get(i);
                    if (dataItem.code.equals(stkItem.code)) {
                        StringUtil.mergeItem(stkItem, dataItem);
                    }
                }
            }
            pageAdapter.notifyDataSetChanged();
            return true;
        }
    });

    /**
     * Parses each push payload, uses only its first item, and looks for the first row, scanning
     * pages 0 to 2, whose code matches. It returns after that first match, so a code shown on two
     * pages is updated only on the lower-numbered page.
     */
    private PushListener2 pushListener = new PushListener2() {
        @Override
        public void onPushMessage(String marketType, String message) {
        }

        @Override
        public void onPushData(String marketType, String remark, byte[] data) {
            if (finished) {
                return;
            }
            // The group and row found here are only passed on as msg.what and msg.arg1; the merge
            // itself happens on pushHandler.
            String message = ConfigLoader.bytesToString(data);
            ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, message);
            STKItem dataItem = parseResult.items.get(0);
            int gSize = groupList.size();
            for (int i = 0; i < gSize; i++) {
                int rows;
                if (groupList.get(i).getItems() != null) {
                    rows = groupList.get(i).getItems().size();
                    ArrayList<STKItem> items = groupList.get(i).getItems();
                    for (int j = 0; j < rows; j++) {
                        STKItem stkItem = items.get(j);
                        if (dataItem.code.equals(stkItem.code)) {
                            Message msg = new Message();
                            msg.what = i;
                            msg.arg1 = j;
                            msg.obj = dataItem;
                            pushHandler.sendMessage(msg);
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Merges one pushed item into the row found by pushListener. The row index is checked against
     * the current list size because the page's group may have been replaced, for example by
     * reloadCurrentGroup, between posting and handling.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!resultReceived || !isViewAlive()) {
                return true;
            }
            int page = msg.what;
            int pos = msg.arg1;
            STKItem dataItem = (STKItem) msg.obj;
            try {
                if(pos < groupList.get(page).getItems().size()) {
                    STKItem stkItem = groupList.get(page).getItems().get(pos);
                    StringUtil.mergeItem(stkItem, dataItem);
                    // Only that page's inner adapter is refreshed, not the whole pager as
                    // queryHandler does.
                    if (pageAdapter.getPageAdapter(page) != null) {
                        pageAdapter.getPageAdapter(page).notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                // Any failure while merging is swallowed, and logged only when debug output is
                // enabled.
                if (DebugConfig.isDebug()) {
                    Log.e("Drateto", "Exception on handle push data!", e);
                }
            }
            return true;
        }
    });

    /**
     * Opens the full list for the visible page through the host. Page 0 passes the group number
     * one-based, so selectedGroupIndex 2 is sent as "3", and pages 1 and 2 pass the market and
     * function name they were built from.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            Bundle configBundle = new Bundle();

            switch (selectedPageIndex) { //0:客制化 1:成交量排行 2:每日焦點
                case 0:
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    configBundle.putString("Location", "NewPortalFinance");
                    configBundle.putBoolean("Custom", true);
                    configBundle.putString("goToGroup", (selectedGroupIndex + 1) + "");
                    break;
                case 1:
                    configBundle.putString("MarketType", "STKHT09");
                    configBundle.putString("FunctionName", "成量排行");
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    break;
                case 2:
                    configBundle.putString("MarketType", "FBS01");
                    configBundle.putString("FunctionName", "每日焦點");
                    configBundle.putBoolean("goToFBSCustomGroup", true);
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    break;
            }
            // The "FBS_MenuMode" preference is written before the event is dispatched.
            PreferenceStore ps = new PreferenceStore(activity);
            ps.load();
            ps.putString("FBS_MenuMode", "8");
            bundle.putBundle("Config", configBundle);
            mainHost.doFunctionEvent(bundle);
        }
    };

    /**
     * Moves to the next custom group and wraps around; with four groups, index 3 becomes 0.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedGroupIndex++;
            if (selectedGroupIndex > groupNames.size() - 1) {
                selectedGroupIndex = 0;
            }
            sendAnalyticsEvent("NewPortalClickFinanceList");
            reloadCurrentGroup();
        }
    };

    /**
     * Moves to the previous custom group and wraps around; with four groups, index 0 becomes 3.
     */
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedGroupIndex--;
            if (selectedGroupIndex < 0) {
                selectedGroupIndex = groupNames.size() - 1;
            }
            sendAnalyticsEvent("NewPortalClickFinanceList");
            reloadCurrentGroup();
        }
    };

    /**
     * Swaps page 0 to the group at selectedGroupIndex. resultReceived is cleared first so pushes
     * still arriving for the old codes are ignored, and the old push feeds and listener are
     * removed; subscribeAllQuotes adds them back once the new group's quotes arrive.
     */
    private void reloadCurrentGroup() {
        resultReceived = false;
        unsubscribeStockCodes();
        unregisterPushListener();
        // Switching to page 0 goes through TabClickListener, which also updates selectedPageIndex
        // and the pager.
        if(selectedPageIndex != 0) {
            tabOne.performClick();
        }

        tabOne.setText(getCurrentGroupName());
        // Drops query results already queued for page 0, so a late result for the old group is
        // not merged into the new one.
        queryHandler.removeMessages(0);
        // Unlike initGroups, this path takes the group ID from groupCodes rather than from the
        // index number.
        String groupID = getCurrentGroupCode();
        String groupName = ((IFunction) activity).getCustomListModel().getGroupName(groupID);
        ArrayList<String> codeList = loadGroupStocks(groupID);
        StockGroup stockGroup = new StockGroup(groupID, groupName, codeList);
        groupList.set(0, stockGroup);
        pageAdapter.notifyDataSetChanged();

        // A group with no stocks sends no request, so the page shows the empty group and nothing
        // is subscribed for it.
        if (groupList.get(0).getCodes() != null && groupList.get(0).getCodes().size() > 0) {
            requestIds.clear();
            fetchGroupQuotes(0, groupList.get(0).getCodes());
        }
    }

    /**
     * 取得server代維護的每日焦點商品清單
     */
    private void loadServerGroups() {
        // Loads in two steps: a GETFILE request returns a JSON file whose groups[0] gives a market
        // and name, and then a GETRANGE request for that market returns up to ten items, of which
        // the first three codes become page 2.
        String content = RequestBuilder.getInstance().buildGetFile("AGGRPS", "00000000000000", "PCOMS/FBS", null);
        PublishTelegram.getInstance().send("QUERY_SERVER", content, new ConnectionListener() {
            @Override
            public void onConnect() {
                // The onConnect callback of this request only shows the timeout text from the
                // loaded properties.
                ToastUtil.show(activity, ConfigLoader.loadProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }

            @Override
            public void onMessage(TelegramResponse response) {
                if (finished) {
                    return;
                }
                // A failed reply shows the server's message only when it is non-empty; otherwise
                // it fails silently.
                if (response.isSuccess()) {
                    if (response.command.equals("GETFILE")) {
                        TPTelegramData tdata = parseFileTelegram(response);
                        String str = ConfigLoader.decodeString(tdata.data);
                        try {
                            JSONObject json = new JSONObject(str);
                            JSONArray jrs = json.getJSONArray("groups");
                            // An empty groups array or a missing "market" or "name" key throws
                            // JSONException, which is caught below and shown as a toast.
                            JSONObject firstGroup = (JSONObject) jrs.get(0);
                            String groupID = firstGroup.getString("market");
                            String groupName = firstGroup.getString("name");
                            StockGroup stockGroup = new StockGroup(groupID, groupName, new ArrayList<String>());
                            // Slot 2 is replaced with an empty group before its codes are known;
                            // the codes are filled in place by updateCodes once GETRANGE answers.
                            groupList.set(2, stockGroup);
                            String content = RequestBuilder.getInstance().buildGetRange(groupID, "01234abcdefghijklmnoprszBCDEFGIRSW", 0, 10);
                            PublishTelegram.getInstance().send("QUERY_SERVER", content, new ConnectionListener() {
                                @Override
                                public void onConnect() {
                                    ToastUtil.show(activity, "無法取得每日焦點商品清單");
                                }

                                @Override
                                public void onMessage(TelegramResponse response) {
                                    if (finished) {
                                        return;
                                    }
                                    if (response.isSuccess()) {
                                        if (response.command.equals("GETRANGE")) {
                                            String message = ConfigLoader.bytesToString(response.data);
                                            ArrayList<STKItem> dataList = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message).items;
                                            // Keeps at most the first three codes: the break
                                            // happens after the third append, when count is 2. For
                                            // example, items X, Y, Z and W give "X,Y,Z,", and
                                            // splitStockCodes turns that into [X, Y, Z].
                                            StringBuilder stockCode = new StringBuilder();
                                            int count = 0;
                                            for (STKItem stkItem : dataList) {
                                                stockCode.append(stkItem.code).append(",");
                                                if (count == 2) {
                                                    break;
                                                }
                                                count++;
                                            }
                                            groupList.get(2).updateCodes(splitStockCodes(stockCode.toString()));
                                            fetchGroupQuotes(2, groupList.get(2).getCodes());
                                        }
                                    } else {
                                        ToastUtil.show(activity, "無法取得每日焦點商品清單");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            ToastUtil.show(activity, "無法取得每日焦點商品清單");
                            e.printStackTrace();
                        }
                    }
                } else if (!TextUtils.isEmpty(response.message)) {
                    ToastUtil.show(activity, response.message);
                }
            }
        });
    }

    /**
     * Appends into target itself and returns that same object; no new list is made. Whatever list
     * is passed as target is changed.
     */
    private ArrayList<String> mergeLists(ArrayList<String> target, ArrayList<String> source) {
        int size = source.size();
        for (int i = 0; i < size; i++) {
            target.add(source.get(i));
        }
        return target;
    }

    /**
     * Requests a ranking of ten items from server "S", keeps the first three codes in slot 1, and
     * then fetches their quotes.
     */
    private void loadVolumeRanking() {
        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildRanking("STKHT09", 0, 10), new ConnectionListener() {
            @Override
            public void onConnect() {
                ToastUtil.show(activity, "無法取得成交量排行資料");
            }

            @Override
            public void onMessage(TelegramResponse response) {
                if (finished) {
                    return;
                }
                if (response.isSuccess()) {
                    String message = ConfigLoader.bytesToString(response.data);
                    ArrayList<STKItem> dataList = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message).items;
                    // Same three-item cut as in loadServerGroups; an empty result gives an empty
                    // string and so an empty code list.
                    StringBuilder stockCode = new StringBuilder();
                    int count = 0;
                    for (STKItem stkItem : dataList) {
                        stockCode.append(stkItem.code).append(",");
                        if (count == 2) {
                            break;
                        }
                        count++;
                    }
                    ArrayList<String> codeList = splitStockCodes(stockCode.toString());
                    StockGroup stockGroup = new StockGroup("STKH09", "成量排行", codeList);
                    groupList.set(1, stockGroup);
                    fetchGroupQuotes(1, groupList.get(1).getCodes());
                } else {
                    ToastUtil.show(activity, "無法取得成交量排行資料");
                }
            }
        });
    }

    /**
     * Splits savedStockCodes back into market keys and unregisters each one's push server; an
     * empty string splits into one empty piece, which the length check skips.
     */
    private void unsubscribeStockCodes() {
        if (savedStockCodes != null) {
            String[] stockCodeArray = savedStockCodes.split(",");
            for (int i = 0; i < stockCodeArray.length; i++) {
                if (stockCodeArray[i].length() > 0) {
                    PublishTelegram p = PublishTelegram.getInstance();
                    p.unregisterPush(p.getServerName(stockCodeArray[i], false));
                }
            }
        }
    }

    /**
     * splitByMarket gives rows of [market key, comma-joined codes]. Rows with no codes are
     * skipped, and rows whose server name is NOCN, NOHK or NOUS get no request: they are answered
     * locally with placeholder items whose errorMessage is taken from the properties.
     */
    private void fetchGroupQuotes(final int pageNum, ArrayList<String> stkList) {
        PublishTelegram pt = PublishTelegram.getInstance();
        String[][] marketList = pt.splitByMarket(stkList.toArray(new String[0]), true);
        int reqID = 0;
        for (int i = 0; i < marketList.length; i++) {
            if (marketList[i][1].length() > 0) {
                final String target = pt.getServerName(marketList[i][0], true);
                if (target.equals("NOCN") || target.equals("NOHK") || target.equals("NOUS")) {
                    ParseResult parseResult = new ParseResult();
                    parseResult.items.clear();
                    String[] stockCode = marketList[i][1].split(",");
                    for (int j = 0; j < stockCode.length; j++) {
                        STKItem stkItem = new STKItem();
                        stkItem.code = stockCode[j];
                        if (target.equals("NOCN")) {
                            stkItem.errorMessage = ConfigLoader.loadProperties(activity).getProperty("NO_CONNECT_CN");
                        } else if (target.equals("NOHK")) {
                            stkItem.errorMessage = ConfigLoader.loadProperties(activity).getProperty("NO_CONNECT_HK");
                        } else {
                            stkItem.errorMessage = ConfigLoader.loadProperties(activity).getProperty("NO_CONNECT_US");
                        }
                        parseResult.items.add(stkItem);
                    }
                    // Placeholders go through queryHandler like real results, so the rows show the
                    // error text; their errorMessage also blocks opening details in onDealClick
                    // and onNameClick.
                    Message msg = new Message();
                    msg.what = pageNum;
                    msg.obj = parseResult;
                    queryHandler.sendMessage(msg);
                } else {
                    // The send returns a request id; the reply is accepted only if that id was
                    // added to requestIds by the step at the end of this loop.
                    reqID = pt.send(target, RequestBuilder.getInstance().buildQuery(marketList[i][1], null), new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            mainHost.dismissProgress();
                            if (finished) {
                                return;
                            }
                            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }

                        @Override
                        public void onMessage(TelegramResponse response) {
                            if (finished) {
                                return;
                            }
                            mainHost.dismissProgress();
                            if (finished) {
                                return;
                            }
                            // Only replies with zero result and error codes whose id is in
                            // requestIds are used, and they are used only when the parse yields at
                            // least one item.
                            if (response.resultCode == 0 && response.errorCode == 0) {
                                for (int i = 0; i < requestIds.size(); i++) {
                                    if (requestIds.get(i) == response.requestId) {
                                        DebugLog.log("queryCustomStock callback (" + response.requestId + ") == (START)");
                                        ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.bytesToString(response.data));
                                        if (parseResult.count > 0) {
                                            Message msg = new Message();
                                            msg.what = pageNum;
                                            msg.obj = parseResult;
                                            queryHandler.sendMessage(msg);
                                            // Subscribes the codes of all three pages on every
                                            // accepted reply, not just this page's; the listener
                                            // itself is added once, since subscribeAllQuotes
                                            // checks for it first.
                                            subscribeAllQuotes(pushListener);
                                            resultReceived = true;
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    });
                }
            }
            // A negative id means the send failed, so its error text is shown and the progress
            // indicator dismissed; otherwise the id is recorded for matching.
            if (reqID < 0) {
                ToastUtil.show(activity, getErrorMessage(reqID));
                mainHost.dismissProgress();
            } else {
                if (requestIds == null) {
                    requestIds = new ArrayList<>();
                }
                requestIds.add(reqID);
            }
        }
    }

    private void unregisterPushListener() {
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
    }

    /**
     * Needs selectedGroupIndex to be a valid index into groupCodes; -1 or an index past the end
     * throws.
     */
    private String getCurrentGroupCode() {
        return groupCodes.get(selectedGroupIndex);
    }

    private String getCurrentGroupName() {
        return groupNames.get(selectedGroupIndex);
    }

    /**
     * Reads a fixed record layout: name in bytes 0 to 20, version in bytes 21 to 35, a size int at
     * offset 36, and the file body from offset 41 for that many bytes. The body is copied only
     * when the size is positive.
     */
    private TPTelegramData parseFileTelegram(TelegramResponse response) {
        byte[] target = response.data;
        TPTelegramData data = new TPTelegramData();
        data.fileName = ConfigLoader.readString(target, 0, 21);
        data.version = ConfigLoader.copyRange(target, 21, 15);
        data.fileSize = ByteUtil.readInt(target, 36);
        if (data.fileSize > 0) {
            data.data = ConfigLoader.copyRange(target, 41, data.fileSize);
        }
        return data;
    }

    /**
     * Returns at most the first three codes of the group; a null or empty source gives a new empty
     * list.
     */
    private ArrayList<String> loadGroupStocks(String groupID) {
        String codes[] = ((IFunction) activity).getCustomStockSource().getStockCodes(activity, groupID);
        if (codes == null || codes.length == 0) {
            return new ArrayList<String>();
        } else {
            ArrayList<String> list = new ArrayList<>();
            int count = 0;
            for (String stockCode : codes) {
                if (count == 3) {
                    break;
                }
                list.add(stockCode);
                count++;
            }
            return list;
        }
    }

    /**
     * Fills slots 0 to 2 with empty groups so later set() calls by page index work, then builds
     * page 0 from the chosen group.
     */
    private void initGroups() {
        groupList = new LinkedList<>();
        groupList.add(0, new StockGroup());
        groupList.add(1, new StockGroup());
        groupList.add(2, new StockGroup());

        groupNames = ((IFunction) activity).getCustomListModel().getGroupNames(activity, EnumSet.CustomListType.DRATETO);

        groupCodes = ((IFunction) activity).getCustomListModel().getGroupCodes(activity, EnumSet.CustomListType.DRATETO);
        // The preference holds the one-based group number for the current group code and quote
        // layout.
        String groupIndex = PrefsUtil.getString(activity, "GID_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
        try {
            // An index already set in this process wins over the preference; for example, index 1
            // with a preference of "3" gives "2". With index -1 and a preference of "2", the index
            // becomes 1. A missing or non-numeric preference makes parseInt throw, which falls
            // back to index 0 and "1".
            if (selectedGroupIndex != -1 && !((selectedGroupIndex + 1) + "").equals(groupIndex)) {
                groupIndex = (selectedGroupIndex + 1) + "";
            } else {
                selectedGroupIndex = Integer.parseInt(groupIndex) - 1;
            }
        } catch (Exception e) {
            selectedGroupIndex = 0;
            groupIndex = "1";
        }

        // Here the one-based number string itself is used as the group ID.
        String groupID = groupIndex;
        String groupName = ((IFunction) activity).getCustomListModel().getGroupName(groupID);
        ArrayList<String> codeList = loadGroupStocks(groupID);
        StockGroup stockGroup = new StockGroup(groupID, groupName, codeList);
        groupList.set(0, stockGroup);
    }

    /**
     * A null argument is replaced with an empty Bundle, so getArguments is never null for
     * instances made here.
     */
    public static FinanceListFragment newInstance(Bundle data) {
        FinanceListFragment instance = new FinanceListFragment();
        instance.setArguments(data == null ? new Bundle() : data);
        return instance;
    }

    private void subscribeAllQuotes(PushListener2 pushListener2) {
        if (!NetworkManager.getInstance().hasPushListener(pushListener2)) {
            NetworkManager.getInstance().addPushListener(pushListener2);
        }
        PublishTelegram pt = PublishTelegram.getInstance();
        // Group 0's codes are copied first, so the appends by mergeLists go into this copy and not
        // into the group's own list.
        ArrayList<String> codeList = groupList.get(0).getCodes();
        if (groupList.get(0).getCodes() != null) {
            codeList = new ArrayList<>(groupList.get(0).getCodes());
        }
        if (groupList.get(1).getCodes() != null) {
            codeList = mergeLists(codeList, groupList.get(1).getCodes());
        }
        if (groupList.get(2).getCodes() != null) {
            codeList = mergeLists(codeList, groupList.get(2).getCodes());
        }
        String[] codes = codeList.toArray(new String[0]);
        String[][] marketList = pt.splitByMarket(codes, false);
        for (int i = 0; i < marketList.length; i++) {
            if (marketList[i][1].length() > 0) {
                String target = pt.getServerName(marketList[i][0], true);
                // Markets with no connection are skipped here, just as they get no request in
                // fetchGroupQuotes.
                if (target.equals("NOCN") || target.equals("NOHK") || target.equals("NOUS")) {
                    continue;
                }
                pt.registerPush(pt.getServerName(marketList[i][0], false), marketList[i][1], false, null);
                // Each market key is recorded once so unsubscribeStockCodes can unregister it; the
                // check is a substring test on the joined string.
                if (!savedStockCodes.contains(marketList[i][0])) {
                    savedStockCodes += marketList[i][0] + ",";
                }
            }
        }
    }

    /**
     * Only "NewPortalClickFinanceList" carries the one-based group number; ActionManager is
     * initialised before every send.
     */
    private void sendAnalyticsEvent(String event) {
        Bundle data = new Bundle();
        data.putString("FunctionEvent", event);
        if (event.equals("NewPortalClickFinanceList")) {
            data.putInt("groupID", selectedGroupIndex + 1);
        }
        ActionManager.getInstance().init(activity);
        ActionManager.getInstance().sendEvent(activity, data);
    }

    /**
     * Does nothing once groupList has been cleared by onDestroyView. Otherwise it fetches page 0
     * quotes if the group has codes, and always reloads pages 1 and 2 from the server.
     */
    public void refreshData() {
        if (groupList != null) {
            if (groupList.get(0).getCodes().size() > 0) {
                // Clearing the ids first means replies still pending from an earlier fetch are
                // ignored.
                requestIds.clear();
                fetchGroupQuotes(0, groupList.get(0).getCodes());
            }
            loadVolumeRanking();
            loadServerGroups();
        }
    }

    /**
     * String.split drops trailing empty strings, so "A,B," gives [A, B]; a null or empty input
     * gives an empty list.
     */
    private ArrayList<String> splitStockCodes(String codes) {
        if (!TextUtils.isEmpty(codes)) {
            return new ArrayList<>(Arrays.asList(codes.split(",")));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    protected void onServerInfo(ServerInfo si) {
        // Reloads everything when server "S", the one the ranking request is sent to, reports
        // status 0.
        if (si.status == 0 && si.serverName.equals("S")) {
            refreshData();
        }
    }

    /**
     * Opens the detail page for the clicked row, passing the whole row list and the position. Rows
     * carrying an errorMessage, such as the no-connection placeholders, or with an empty code are
     * ignored. The list must be an ArrayList, or the cast fails.
     */
    @Override
    public void onDealClick(View v, int position, List<STKItem> itemSet) {
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "StockDetail");
        Bundle targetConfig = new Bundle();

        if (AppSettings.refreshCount == 0) {
            if (itemSet.get(position).errorMessage != null) {
                return;
            } else {
                targetConfig.putParcelableArrayList("ItemSet", (ArrayList<STKItem>) itemSet);
            }
        } else {
            if (itemSet.get(position).errorMessage != null) {
                return;
            }
            targetConfig.putParcelableArrayList("ItemSet", (ArrayList<STKItem>) itemSet);
        }
        if (TextUtils.isEmpty(itemSet.get(position).code)) {
            return;
        }
        targetConfig.putInt("ItemPosition", position);
        data.putBundle("Config", targetConfig);
        mainHost.doFunctionEvent(data);
    }

    protected boolean isViewAlive() {
        return !this.isRemoving() && this.getActivity() != null && !this.isDetached() && this.isAdded() && this.getView() != null;
    }

    @Override
    public void onNameClick(View v, int position, List<STKItem> itemSet) {
        // Items with market type "05" open the detail page as in onDealClick; every other item
        // with a code is handed to the stock action handler instead.
        if (itemSet.get(position).marketType != null && !itemSet.get(position).marketType.isEmpty() && "05".equals(itemSet.get(position).marketType)) {
            Bundle data = new Bundle();
            data.putString("FunctionType", "EventManager");
            data.putString("FunctionEvent", "StockDetail");
            Bundle targetConfig = new Bundle();
            if (itemSet.get(position).errorMessage != null) {
                return;
            }
            targetConfig.putParcelableArrayList("ItemSet", (ArrayList<STKItem>) itemSet);
            targetConfig.putInt("ItemPosition", position);
            data.putBundle("Config", targetConfig);
            mainHost.doFunctionEvent(data);
        } else {
            if (TextUtils.isEmpty(itemSet.get(position).code)) {
                return;
            }
            ServiceLocator.stockActionHandler.canShowAction(activity, itemSet.get(position), 0, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static indexes are overwritten only by values that were saved in the state bundle.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentPortfolioPageIndex")) {
                selectedPageIndex = savedInstanceState.getInt("currentPortfolioPageIndex");
            }
            if (savedInstanceState.containsKey("currentCustomGroupIndex")) {
                selectedGroupIndex = savedInstanceState.getInt("currentCustomGroupIndex");
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be set before onCreateView, which uses it for text sizes.
        density = dm.widthPixels / Float.valueOf(480.0f);

        initGroups();
    }

    /**
     * Builds the tabs and pager and starts a full data refresh each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // onDestroyView clears groupList, but a view rebuilt for the same instance does not run
        // onCreate again, so the groups are rebuilt here.
        if (groupList == null) {
            initGroups();
        }
        rootView = LayoutInflater.from(activity).inflate(R.layout.fbs_menu_financelist_main, container, false);
        viewPager = (ViewPager2) rootView.findViewById(R.id.fbs_menu_financelist_main_pager);
        tabOne = (TextView) rootView.findViewById(R.id.fbs_menu_financelist_main_tab1);
        View nextBtn = rootView.findViewById(R.id.ll_next);
        View prevBtn = rootView.findViewById(R.id.ll_previous);
        tabTwo = (TextView) rootView.findViewById(R.id.fbs_menu_financelist_main_tab2);
        tabThree = (TextView) rootView.findViewById(R.id.fbs_menu_financelist_main_tab3);
        moreButton = (TextView) rootView.findViewById(R.id.fbs_menu_financelist_main_more);
        moreButton.setOnClickListener(moreClickListener);
        int textSize = (int) (18 * density);

        tabOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabOne.requestLayout();
        nextBtn.setOnClickListener(nextClickListener);
        prevBtn.setOnClickListener(previousClickListener);
        // The tab shows the group name only once a group index has been chosen.
        if (selectedGroupIndex != -1) {
            tabOne.setText(getCurrentGroupName());
        }
        if (groupList != null) {
            pageAdapter = new FinanceListPageAdapter(activity, groupList, this);
            pageAdapter.setTextSize(textSize);
            viewPager.setAdapter(pageAdapter);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                // Keeps the tab highlight and selectedPageIndex in step with swipes, not only with
                // tab clicks.
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    selectedPageIndex = position;
                    clearTabSelection();
                    if (position == 0) {
                        tabOne.setSelected(true);
                    } else if (position == 1) {
                        tabTwo.setSelected(true);
                    } else if (position == 2) {
                        tabThree.setSelected(true);
                    }
                }
            });
            // Keeps one page on each side alive, so with three pages all of them can stay built
            // while page 1 is shown.
            viewPager.setOffscreenPageLimit(1);
            tabOne.setOnClickListener(new TabClickListener(tabOne, 0));
            tabTwo.setOnClickListener(new TabClickListener(tabTwo, 1));
            tabThree.setOnClickListener(new TabClickListener(tabThree, 2));
            // Pushes are ignored until refreshData's first accepted reply sets this again.
            resultReceived = false;
            refreshData();
            if (selectedPageIndex == 0) {
                tabOne.setSelected(true);
            } else if (selectedPageIndex == 1) {
                tabTwo.setSelected(true);
            } else {
                tabThree.setSelected(true);
            }
            // Restores the saved page without a scroll animation after the tab highlight is set.
            viewPager.setCurrentItem(selectedPageIndex, false);
        }
        return rootView;
    }

    private void clearTabSelection() {
        tabOne.setSelected(false);
        tabTwo.setSelected(false);
        tabThree.setSelected(false);
    }

    /**
     * Switches the pager to its page only when it is not already shown, and logs an analytics
     * event for pages 1 and 2 only.
     */
    private class TabClickListener implements View.OnClickListener {
        private final int hotPageIndex = 1;
        private final int focusPageIndex = 2;
        private View tabView;
        private int pageIndex = 0;

        public TabClickListener(View tabView, int pageIndex) {
            this.tabView = tabView;
            this.pageIndex = pageIndex;
        }

        @Override
        public void onClick(View v) {
            if (selectedPageIndex != pageIndex) {
                selectedPageIndex = pageIndex;
                viewPager.setCurrentItem(pageIndex, false);
                if (selectedPageIndex == hotPageIndex) {
                    sendAnalyticsEvent("NewPortalHot");
                } else if (selectedPageIndex == focusPageIndex) {
                    sendAnalyticsEvent("NewPortalFocus");
                }
            }
        }
    }

    /**
     * Order matters: push feeds and the listener are removed and queued handler messages dropped
     * before groupList is cleared, so no late reply or push reaches the cleared list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribeStockCodes();
        unregisterPushListener();
        queryHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        pageAdapter.resetPageData();
        groupList = null;
    }

    /**
     * Saves both static indexes so onCreate can restore them after the process is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentCustomGroupIndex", selectedGroupIndex);
        outState.putInt("currentPortfolioPageIndex", selectedPageIndex);
    }
}
