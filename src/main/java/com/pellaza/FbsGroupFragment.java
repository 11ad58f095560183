/*
 * Shows FBS watch-list groups: the items handed in by the base fragment plus groups read from a
 * JSON file that the server sends. prepareItems requests that file, fills the index-aligned
 * groupNames and marketCodes lists and opens the group menu. Picking a server group in selectItem
 * reaches onGroupSelected, which asks for a stock range in that group's market through
 * GroupRangeCallback. That callback writes stockCodes and stockCodeArray and calls refreshData,
 * which then queries quotes per market. goToGroup overrides the current group in onGroupChanged,
 * and goToFbsCustomGroup decides what refreshData does while stockCodes is empty.
 */
package com.pellaza;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.FileNameFormatter;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.PluginApi;
import app.plugin.ServiceLocator;
import app.request.RequestBuilder;
import com.drateto.function.GroupFragment;
import com.drateto.function.kernal.MainActivity;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ThemedDialog;

import intent.ActionManager;
import toast.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbsGroupFragment extends GroupFragment {
    private final int defaultIndex = 0;
    private final int maxVisibleItems = 6;
    private final int maxItemCount = 16;
    /**
     * Menu labels: a growable copy of the items passed to prepareItems, with the server group
     * names appended after them.
     */
    private List<String> groupList;
    /**
     * Market code for each server group, at the same index as its name in groupNames.
     */
    private ArrayList<String> marketCodes;
    private ArrayList<String> groupNames;
    /**
     * Group forced as current by onGroupChanged; selectItem clears it once the user picks a group.
     */
    private String goToGroup = "", groupJson;
    /**
     * The true initializer only holds until onCreate, because readGoToArguments always overwrites
     * this flag.
     */
    private boolean goToFbsCustomGroup = true;
    /**
     * Comma-separated codes of the picked server group, written by GroupRangeCallback; package
     * access lets it set this field.
     */
    String stockCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. Only goToGroup is written back in
        // onSaveInstanceState, so after a restore goToFbsCustomGroup reads as false.
        if (savedInstanceState != null) {
            readGoToArguments(savedInstanceState);
        } else {
            readGoToArguments(arguments);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("goToGroup", goToGroup);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View title = rootView.findViewById(R.id.actionbar_title);
        // The title opens the group menu only on multi-page or custom pages, or when cloud groups
        // are enabled.
        if (pageController.isMultiPage() || pageController.isCustomPage() || isCloudGroupEnabled()) {
            title.setOnClickListener(itemClickListener);
        }
        View v = inflater.inflate(R.layout.newportal_bottom_menu, container, false);
        TextView textFive = v.findViewById(R.id.textView_portfolio);
        textFive.setSelected(true);

        View iconTab = inflater.inflate(R.layout.newportal_bottom_menu, container, false);
        ImageView portfolio = iconTab.findViewById(R.id.imageView_portfolio);
        portfolio.performClick();

        View backgroundTab = inflater.inflate(R.layout.newportal_bottom_menu, container, false);
        ImageView portfolioBackground = backgroundTab.findViewById(R.id.imageView_portfolio);
        portfolioBackground.setBackground(getResources().getDrawable(R.drawable.new_portal_portfolio_pressed));

        // What the fragment shows is the page controller's adapter view.
        return pageController.getAdapter().getView();
    }

    @Override
    protected boolean isCloudGroupEnabled() {
        // Either the cloudGroup flag or the ExtraCloudGroup argument (default false) turns cloud
        // groups on.
        if (cloudGroup) {
            return true;
        }
        if (arguments.getBoolean("ExtraCloudGroup", false)) {
            return true;
        }
        return false;
    }


    @Override
    protected void refreshData() {
        PublishTelegram publishTelegram;
        // While a load is already in progress, a second call does nothing.
        if (isLoadingNow) {
            return;
        }

        // The MyStock group always uses the base refresh, whatever stockCodes holds.
        if (!TextUtils.isEmpty(currentGroup) && currentGroup.equals("MyStock")) {
            super.refreshData();
            return;
        }
        // Null or empty stockCodes means no range has been received yet, or the last range held no
        // stocks. With goToFbsCustomGroup set and a marketCode present, a range from 0 to 100 for
        // that market is requested instead.
        if (TextUtils.isEmpty(stockCodes)) {
            if (goToFbsCustomGroup) {
                if (!TextUtils.isEmpty(marketCode)) {
                    MainHost.startLoading();
                    publishTelegram = PublishTelegram.getInstance();
                    // currentGroup is cleared before the range request, as onGroupSelected also
                    // does.
                    currentGroup = null;
                    int errorCode = publishTelegram.queryStock("QUERY_SERVER", RequestBuilder.getInstance().buildRangeUrl(marketCode, "01234abcdefghijklmnoprszBCDEFGIRSW", 0, 100), connectionListener);
                    // A negative code reports failure at once, so the loading indicator started
                    // above is hidden here.
                    if (errorCode < 0) {
                        ToastUtil.show(activity, getErrorMessage(errorCode));
                        MainHost.hideLoading();
                    }
                }
            } else {
                super.refreshData();
            }
        } else if (stockCodes.length() > 0 && !stockCodes.equals("\"\"")) {
            publishTelegram = PublishTelegram.getInstance();
            marketGroups = publishTelegram.groupCodes(stockCodeArray, true);
            for (int i = 0; i < marketGroups.length; i++) {
                if (marketGroups[i][1].length() > 0) {
                    RequestBuilder build = RequestBuilder.getInstance();
                    PublishTelegram.getInstance().queryStock(publishTelegram.resolveCodeMarket(marketGroups[i][0], true), build.buildQuery(marketGroups[i][1], null), connectionListener);
                }
            }
        } else {
            // the group holds no stocks: show an empty list
            firstIndex = 0;
            lastIndex = 0;
            loadCount = 0;
            resultData = null;
            stockCodeList = new ArrayList<>();
            isRefreshing = false;
            // Only the two-double-quote value reaches this branch; an empty string goes to the
            // first branch. The indexes, count and data are reset before message 16 is posted, and
            // message 0 follows after the loading indicator is hidden.
            handler.sendEmptyMessage(16);
            MainHost.hideLoading();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Used for both saved state and fragment arguments. A missing key resets its field to "" or
     * false, so every call overwrites both fields.
     */
    private void readGoToArguments(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("goToGroup")) {
            goToGroup = savedInstanceState.getString("goToGroup", "");
        } else {
            goToGroup = "";
        }
        if (savedInstanceState.containsKey("goToFBSCustomGroup")) {
            goToFbsCustomGroup = savedInstanceState.getBoolean("goToFBSCustomGroup", false);
        } else {
            goToFbsCustomGroup = false;
        }
    }

    @Override
    protected void onGroupChanged(final String pTitle) {
        // pTitle is ignored. A pending goToGroup replaces currentGroup until selectItem clears it.
        if (!TextUtils.isEmpty(goToGroup)) {
            currentGroup = goToGroup;
        }
    }

    /**
     * Tapping the title first opens FBSFinanceListManagerV2 through ActionManager. It then builds
     * display labels, decoded or plain, and hands them to showItems.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "FBSFinanceListManagerV2");
            ActionManager.clear();
            ActionManager.open(activity, bundle);
            PluginApi pluginApi = ServiceLocator.pluginApi;
            int i = 0;
            String[] labels;
            // Labels for all items are decoded only when the plugin is enabled and the selected
            // page is not 100003.
            if (pluginApi != null && pluginApi.isEnabled() && AppSettings.selectedPage != 100003) {
                if (((IFunction) activity).getSettings().isEnabledFor(activity)) {
                    displayLabels = new String[itemLabels.length];
                    for (; i < itemLabels.length; i++) {
                        // Indexes beyond encodedItems keep their plain label.
                        if (i < encodedItems.length) {
                            // encoded items carry a URL-encoded label after the first ':'
                            try {
                                // For example "2:Tech%20Picks" decodes to "Tech Picks". Without a
                                // ':', indexOf returns -1, so the whole string is decoded.
                                int colon = encodedItems[i].indexOf(":");
                                displayLabels[i] = URLDecoder.decode(encodedItems[i]
                                        .substring(colon + 1, encodedItems[i].length()), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                displayLabels[i] = itemLabels[i];
                            } catch (Exception e) {
                                e.printStackTrace();
                                displayLabels[i] = itemLabels[i];
                            }
                        } else {
                            displayLabels[i] = itemLabels[i];
                        }
                    }
                    labels = displayLabels;
                } else {
                    labels = new String[itemLabels.length];
                    System.arraycopy(itemLabels, 0, labels, 0, itemLabels.length);
                }
            } else {
                displayLabels = new String[itemLabels.length];
                if (((IFunction) activity).getSettings().isEnabledFor(activity)) {
                    // only the first five labels are decoded, the rest are copied as they are
                    for (; i < 5 && i < itemLabels.length; i++) {
                        // encodedItems is indexed here without a length check. An index past its
                        // end throws, and the generic catch turns that into the plain label.
                        try {
                            int colon = encodedItems[i].indexOf(":");
                            displayLabels[i] = URLDecoder.decode(encodedItems[i]
                                    .substring(colon + 1, encodedItems[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            displayLabels[i] = itemLabels[i];
                        } catch (Exception e) {
                            e.printStackTrace();
                            displayLabels[i] = itemLabels[i];
                        }
                    }
                    if (itemLabels.length > 5) {
                        for (int k = 5; k < itemLabels.length; k++) {
                            displayLabels[k] = itemLabels[k];
                        }
                    }
                    labels = displayLabels;
                } else {
                    labels = itemLabels;
                }
            }
            showItems(labels);
        }
    };

    /**
     * Applies a menu choice and returns true when it was handled. It returns false only when
     * childItemMap has an entry for the chosen name. Push state and listeners are torn down before
     * either branch runs.
     */
    private boolean selectItem(String[] mNames, int position) {
        goToGroup = "";
        String backTitle = ServiceLocator.accountSettings.getText("BACK_LIST_TITLE");

        if (isTelegramMode) {
            PublishTelegram.getInstance().clearPush("e");
        } else {
            resetState();
        }
        NetworkManager.getInstance().removePushListener(pushListener);

        selectedItems.clear();
        setEditMode(false);

        // Choosing the back title while trade parameters are valid saves them and returns to a
        // base group without going through onGroupSelected.
        if (tradeParams != null && tradeParams.isParamsValid() && mNames[position].equals(backTitle)) {
            tradeParams.saveParams();
            if (dialog.isShowing())
                dialog.dismiss();

            if (pageController.getPageType() == 3)
                pageController.getAdapter().selectPosition(position);
            else if (pageController.getPageType() == 4)
                pageController.getAdapter().selectPosition(position);

            // A position equal to groupItems.length is moved back by one, so with 5 groups
            // position 5 reads groupItems[4].
            if (position == groupItems.length) position--;

            currentGroup = groupItems[position];
            pageController.getAdapter().setItems(currentGroup, groupItems);
            stockItems.clear();
            listAdapter.setData(null);
            return true;
        }
        // Server group names are caught by onGroupSelected before groupItems[position] is read.
        // Positions past the static items therefore reach groupItems only for names that did not
        // come from the JSON file.
        if (childItemMap == null || childItemMap.get(mNames[position]) == null) {
            if (onGroupSelected(mNames[position])) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                return true;
            }

            if (isTradeGroup()) {
                tradeParams.clearParams();
            }

            pageController.setBusy(false);
            pageController.setReady(true);
            autoSelect = false;

            currentGroup = groupItems[position];
            pageController.getAdapter().setItems(currentGroup, groupItems);
            // The pick is stored under GID_<groupCode>_<quoteLayout>, for example GID_A_2 for
            // group code A and layout 2.
            PrefsUtil.saveString(activity, "GID_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout, currentGroup);

            titleText = formatTitle(currentGroup);

            // With refreshCount 3 the title uses tagged views. Otherwise handler message 26
            // updates the title and the edit button is shown.
            if (AppSettings.refreshCount == 3) {
                ((TextView) rootView.findViewWithTag("Text")).setText(titleText);
                rootView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
            } else {
                handler.sendEmptyMessage(26);
                rootView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
                showEditButton();
            }

            // Smart groups show the smart views only when groupCount is above 1 and hide all four
            // views otherwise. Other groups show the normal views and hide the smart ones.
            if (currentGroup.contains("smart")) {
                if (groupCount > 1) {
                    if (normalViewA != null) {
                        normalViewA.setVisibility(View.GONE);
                    }
                    if (normalViewB != null) {
                        normalViewB.setVisibility(View.GONE);
                    }

                    if (smartViewA != null) {
                        smartViewA.setVisibility(View.VISIBLE);
                    }
                    if (smartViewB != null) {
                        smartViewB.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (normalViewA != null) {
                        normalViewA.setVisibility(View.GONE);
                    }
                    if (normalViewB != null) {
                        normalViewB.setVisibility(View.GONE);
                    }

                    if (smartViewA != null) {
                        smartViewA.setVisibility(View.GONE);
                    }
                    if (smartViewB != null) {
                        smartViewB.setVisibility(View.GONE);
                    }
                }
                updateSmartView();
            } else {
                if (normalViewA != null) {
                    normalViewA.setVisibility(View.VISIBLE);
                }
                if (normalViewB != null) {
                    normalViewB.setVisibility(View.VISIBLE);
                }

                if (smartViewA != null) {
                    smartViewA.setVisibility(View.GONE);
                }
                if (smartViewB != null) {
                    smartViewB.setVisibility(View.GONE);
                }
            }

            pageController.getAdapter().setEditable(false);

            scheduleUpdate(24);

            pageController.getAdapter().selectPosition(position);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            pageController.getAdapter().setFilter(null);
            stockItems.clear();
            listAdapter.setData(null);

            // stockItems, cleared just above, is rebuilt with one STKItem per code. A null
            // stockCodeList leaves it empty.
            if (stockCodeList != null) {
                for (int i = 0; i < stockCodeList.size(); i++) {
                    STKItem item = new STKItem();
                    StringUtil.fillStockItem(item, stockCodeList.get(i));
                    stockItems.add(item);
                }
            }
            return true;
        }
        return false;
    }

    private void showGroupMenu(final String[] labels) {
        // The config is loaded once and reused. useCustomUi is only ever set to true here, never
        // reset.
        if (configProps == null) {
            configProps = ConfigLoader.loadConfig(activity);
        }
        if (!ACCInfo.getInstance().isMultiSecurities() && TPParameters.getInstance().getMode() != 0) {
            useCustomUi = true;
        }
        ThemedDialog themedDialog = (ThemedDialog) (dialog = DialogUtil.buildListDialog(activity, configProps.getProperty("CUSTOMER_GROUP_MENU", ""), labels, choiceMode, true, new ThemedDialog.Builder.GroupClickListener() {
            @Override
            public boolean onGroupClick(int position) {
                // Positions 11 to 13 open CustomFinanceListManager with their groupID first, then
                // still go through selectItem.
                if (position == 11 || position == 12 || position == 13) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionEvent", "CustomFinanceListManager");

                    if (position == 11) {
                        bundle.putString("groupID", "FBSDAY");
                    } else if (position == 12) {
                        bundle.putString("groupID", "FBSWEEK");
                    } else if (position == 13) {
                        bundle.putString("groupID", "FBSETFN");
                    }
                    ActionManager.clear();
                    ActionManager.open(activity, bundle);
                }
                boolean handled = selectItem(labels, position);

                return handled;
            }
        }, initialSelection, useCustomUi));

        // The custom dialog is registered with the activity under networkTag, which requires
        // activity to be a MainActivity.
        if (useCustomUi) {
            ((MainActivity) activity).onNetworkDialogShown(themedDialog, networkTag);
        }

        dialog.show();
    }

    @Override
    protected String[] prepareItems(String[] array) {
        // Wrapping the list in an ArrayList makes it growable. A bare Arrays.asList list is
        // fixed-size and would throw on the add in the reply handler.
        groupList = new ArrayList<String>(Arrays.asList(array));

        PublishTelegram pt = PublishTelegram.getInstance();
        RequestBuilder rb = RequestBuilder.getInstance();

        // Requests the AGGRPS file under PCOMS/FBS. The reply is handled by the anonymous listener
        // below.
        String cmd = rb.getFileUrl("AGGRPS", "00000000000000", "PCOMS/FBS", null);
        pt.queryStock("QUERY_SERVER", cmd, new ConnectionListener() {
            @Override
            public void onConnect() {
                String str = ConfigLoader.loadConfig(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                ToastUtil.show(activity, str);
            }

            @Override
            public void onMessage(TelegramResponse resp) {
                if (resp.isSuccess()) {
                    // Only GETFILE replies are parsed; other successful commands are ignored.
                    if (resp.command.equals("GETFILE")) {
                        TPTelegramData data = parseFileTelegram(resp);
                        groupJson = ConfigLoader.readText(data.data);
                        // marketCodes and groupNames are rebuilt on each reply and stay
                        // index-aligned. groupList is not rebuilt, so names are appended after the
                        // passed items.
                        marketCodes = new ArrayList<>();
                        groupNames = new ArrayList<>();

                        try {
                            JSONObject jsonObject = new JSONObject(groupJson);
                            JSONArray groupArray = jsonObject.getJSONArray("groups");

                            for (int i = 0; i < groupArray.length(); i++) {
                                final JSONObject group = (JSONObject) groupArray.get(i);
                                String marketCode = group.getString("market");
                                marketCodes.add(marketCode);
                                groupNames.add(group.getString("name"));
                                groupList.add(group.getString("name"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The menu reaches the user with the passed items followed by the server
                        // names.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showGroupMenu(groupList.toArray(new String[groupList.size()]));
                            }
                        });

                    }
                } else if (!TextUtils.isEmpty(resp.errorMessage)) {
                    ToastUtil.show(activity, resp.errorMessage);
                }
            }
        });

        // If the file reply arrives after this returns, the array holds only the passed items. The
        // server groups then appear only through showGroupMenu.
        return groupList.toArray(new String[groupList.size()]);
    }

    // file telegram layout: name (21 bytes), version (15 bytes), size at 36, data from 41
    private TPTelegramData parseFileTelegram(TelegramResponse resp) {
        TPTelegramData ret = new TPTelegramData();
        ret.fileName = ConfigLoader.readString(resp.payload, 0, 21);
        ret.version = ConfigLoader.readBytes(resp.payload, 21, 15);
        int size = FileNameFormatter.readLength(resp.payload, 36);
        ret.fileSize = size;
        // A size of 0 or less leaves data null. A size of 120 copies payload bytes 41 to 160.
        if (size > 0) {
            ret.data = ConfigLoader.readBytes(resp.payload, 41, size);
        }
        return ret;
    }

    @Override
    protected boolean onGroupSelected(final String selection) {
        // Names not found in the server list return false, so selectItem handles them locally.
        // groupNames is assigned only in the GETFILE reply handler of prepareItems.
        if (!groupNames.contains(selection)) {
            return false;
        }
        currentGroup = null;
        // Duplicate names resolve to the first match. The request uses the same field string and
        // range as refreshData, and the chosen name travels with the callback for the title.
        String marketCode = marketCodes.get(groupNames.indexOf(selection));
        String bridgeParams = RequestBuilder.getInstance().buildRangeUrl(marketCode, "01234abcdefghijklmnoprszBCDEFGIRSW", 0, 100);
        PublishTelegram.getInstance().queryStock("QUERY_SERVER", bridgeParams, new GroupRangeCallback(this, selection));
        // Returning true makes selectItem dismiss the dialog and stop.
        return true;
    }
}
