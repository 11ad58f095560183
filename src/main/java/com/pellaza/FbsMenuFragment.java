/*
 * Shows a one-column menu whose names, codes and types come from configuration or from arrays
 * passed in by a parent menu. Each tap becomes an action: a nested menu, an in-app web page, an
 * external app or link, a branch map, or a dialog that asks first. Most in-app actions are sent to
 * the host activity through IFunction.onSaveArgs as a Bundle with FunctionType, FunctionEvent and
 * a nested Config bundle. onAttach loads the text and config properties and the host that every
 * handler reads. Account selection sends a request through the TP library and forwards the result
 * as an AccountsDetail event.
 */
package com.pellaza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fubon.securities.fbcode;
import com.drateto.function.BaseFragment;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.listener.AccountCallback;
import com.drateto.securities.accounts.listener.LoginCallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import config.BuildFlags;
import common.ByteEncoder;
import intent.ActionManager;
import launcher.FunctionLauncher;
import util.Logger;
import plugin.ErrorHandler;
import toast.DialogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Of the account and login callbacks, only account selection and messages do any work;
 * onFunctionEvent and onLoginStateChanged are empty.
 */
public class FbsMenuFragment extends BaseFragment implements AccountCallback, LoginCallback {
    private Activity activity;
    private Button backButton;
    private AccountMenuHelper menuHelper;
    private Button rightButton;
    private TextView titleView;

    private IFunction functionHost;
    private String headerName;
    /**
     * Chooses where item names and codes come from in onCreateView. A value of 1 reads the
     * SEC_AREA settings, and 2 reads the arrays passed by a parent menu.
     */
    private int columns;
    /**
     * itemNames, itemIds and itemTypes are all read with the same click position, so they must
     * stay index-aligned. displayNames is the same array as itemNames and drives the adapter.
     */
    private String[] itemNames;
    private String[] displayNames;
    private String[] itemIds;
    private String[] itemTypes;
    private Bundle arguments;
    private AccountsDetail.Parameter accountParam;
    private GridView gridView;
    private MenuAdapter adapter;
    private View contentView;
    private View actionBarView;
    private UserGroup userGroup;
    private ACCInfo accInfo;
    private TPLibAdapter tpAdapter;
    /**
     * Public so a caller can set it before an account is selected; it goes into PassArguments as
     * it stands.
     */
    public AccountVariable accountVariable;

    public FbsMenuFragment() {
        this.contentView = null;
        this.actionBarView = null;
        this.columns = 1;
        // Tests a few fixed item ids and otherwise the item type, in this order, so an id match
        // wins over whatever type the same position has.
        this.itemClickListener = (parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            final Bundle bundle2 = new Bundle();
            if (itemIds[position].equals("NEW_NEWS")) {
                // The config lists are split on commas, and names pair with codes by index. Both
                // go to a new menu with Cols 2, so that menu reads them from its arguments instead
                // of SEC_AREA.
                final String[] functionName = FbsMenuFragment.this.configProps.getProperty("NEW_NEWS_Name").split(",");
                final String[] functionID = FbsMenuFragment.this.configProps.getProperty("NEW_NEWS_Code").split(",");
                // This also changes this fragment's own columns field, not only the value sent.
                columns = 2;
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "NEW_NEWS");
                bundle2.putStringArray("functionName", functionName);
                bundle2.putStringArray("functionID", functionID);
                bundle2.putString("HeaderName", itemNames[position]);
                bundle2.putInt("Cols", columns);
                bundle.putBundle("Config", bundle2);
                functionHost.onSaveArgs(bundle);
            } else if (itemTypes[position].equals("14")) {
                // Runs only when the host is a MyDrateto. Otherwise the click does nothing.
                if (activity instanceof MyDrateto) ((MyDrateto) activity).showResearchReport(itemIds[position], "研究報告");
            } else if (itemIds[position].equals("FBS_MAP")) {
                // Same nested-menu event as NEW_NEWS, built from the FBS_MAP lists.
                final String[] functionName = FbsMenuFragment.this.configProps.getProperty("FBS_MAP_Name").split(",");
                final String[] functionID = FbsMenuFragment.this.configProps.getProperty("FBS_MAP_Code").split(",");
                columns = 2;
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_MAP");
                bundle2.putStringArray("functionName", functionName);
                bundle2.putStringArray("functionID", functionID);
                bundle2.putString("HeaderName", itemNames[position]);
                bundle2.putInt("Cols", columns);
                bundle.putBundle("Config", bundle2);
                functionHost.onSaveArgs(bundle);
            } else if (itemIds[position].equals("BRANCH_STOCK.TXT")) {
                // Each branch file entry logs its own event name and then shares
                // showBranchConfirm; openBranchLink later picks the address from a substring of
                // the id.
                logFunctionEvent("FBSSMAP", -1);
                showBranchConfirm(itemIds[position], itemNames[position], true);
            } else if (itemIds[position].equals("BRANCH_FUTURE.TXT")) {
                logFunctionEvent("FBSFMAP", -1);
                showBranchConfirm(itemIds[position], itemNames[position], true);
            } else if (itemIds[position].equals("BRANCH_EO.TXT")) {
                logFunctionEvent("FBSEMAP", -1);
                showBranchConfirm(itemIds[position], itemNames[position], true);
            } else if (itemIds[position].equals("SIGN_AGREE")) {
                // Hosts that implement ErrorHandler get the request routed through notifyError.
                // Any other host must be an IFunction, or the cast throws.
                if (activity instanceof ErrorHandler) {
                    ((ErrorHandler) activity).notifyError("SECURITIES_CLUB", 100163, "@AGREESIGN");
                } else {
                    FunctionLauncher.getInstance((IFunction) this.activity).open(100163, "@AGREESIGN");
                }
            } else if (itemTypes[position].equals("16")) {
                // Here bundle2 is the outer bundle and Config is a fresh bundle holding the first
                // user, unlike the other events, which nest bundle2 inside bundle.
                logFunctionEvent("AccountManager", -1);
                final UserInfo userInfo = UserGroup.getInstance().getUser(0);
                bundle2.putString("FunctionType", "EventManager");
                bundle2.putString("FunctionEvent", "PersonalInfo");
                Bundle sendBundle = new Bundle();
                sendBundle.putSerializable("user", userInfo);
                bundle2.putBundle("Config", sendBundle);
                functionHost.onSaveArgs(bundle2);
            } else if (itemTypes[position].equals("27")) {
                logFunctionEvent("FBSPI", -1);
                // The host activity is cast to IFunction to get the launcher.
                FunctionLauncher.getInstance((IFunction) activity).open(FunctionLauncher.PAGE_ACCOUNT_QUERY, "@QRYWEB_B");
            } else if (itemTypes[position].equals("embedurl")) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                bundle2.putString("webviewtitle", itemNames[position]);
                // For embedurl the item id is itself the address, and it is shown under the item
                // name.
                bundle2.putString("webviewrul", itemIds[position]);
                bundle2.putString("WebFunction", "embedurl");
                bundle.putBundle("Config", bundle2);
                functionHost.onSaveArgs(bundle);
            } else if (itemTypes[position].equals("App")) {
                // Logs the tap with its position, then asks before switching; the item id is
                // either an http address or a package name.
                logFunctionEvent("App", position);
                showSwitchAppDialog(itemNames[position], itemIds[position], "cloud");
            } else if (itemTypes[position].equals("FbsWebUrl")) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                bundle2.putString("webviewtitle", itemNames[position]);
                // The address is looked up in config under the type and id joined by an
                // underscore. For type FbsWebUrl and id NEWS the key is FbsWebUrl_NEWS, and a
                // missing key gives an empty address.
                bundle2.putString("webviewrul", configProps.getProperty(itemTypes[position] + "_" + itemIds[position], ""));
                String postDataName = itemTypes[position] + "_" + itemIds[position] + "_POSTDATA";
                // The post data rule key adds _POSTDATA, e.g. FbsWebUrl_NEWS_POSTDATA. When there
                // is no rule the result is null and no postData entry is added.
                String postData = buildUserParams(postDataName);
                if(!TextUtils.isEmpty(postData)) bundle2.putString("postData", postData);
                bundle.putBundle("Config", bundle2);
                functionHost.onSaveArgs(bundle);
            } else if (itemTypes[position].equals("10")) {
                logFunctionEvent("FBSFEED", -1);
                ACCInfo.getInstance();
                Properties properties = ConfigLoader.getTextProperties(this.getActivity());
                String title = ACCInfo.getString("MSG_NOTIFICATION");
                // The item name is passed as the fallback message text.
                String message = ACCInfo.getStringOrDefault("OPEN_WEB_ALERT_MSG", itemNames[position]);
                String ok = properties.getProperty("OK", "確定");
                String cancel = properties.getProperty("CANCEL", "取消");
                // Confirming opens the item id as a URL with user parameters through openWebUrl.
                showConfirmDialog(position, title, message, ok, cancel);
            } else if (itemTypes[position].equals("11")) {
                logFunctionEvent("11", position);
                ACCInfo.getInstance();
                Properties properties = ConfigLoader.getTextProperties(this.getActivity());
                // Same confirm flow as type 10, but with the bank title and message texts.
                String title = ACCInfo.getString("FBS_GO_BANK_TITLE");
                String message = ACCInfo.getString("FBS_GO_BANK");
                String ok = properties.getProperty("OK", "確定");
                String cancel = properties.getProperty("CANCEL", "取消");
                showConfirmDialog(position, title, message, ok, cancel);
            } else if (itemTypes[position].equals("FBSEC")) {
                ((MyDrateto) this.activity).openFunction(itemTypes[position]);
            }
        };
    }

    /**
     * Asks before leaving the app. On confirm, a target starting with http opens in a viewer. Any
     * other target is treated as a package name and launched with an APSOURCE extra holding
     * source. If the package has no launch intent, or the launch throws ActivityNotFoundException,
     * the store details page for that package opens instead.
     */
    private void showSwitchAppDialog(String name, final String target, final String source) {
        String message = "是否確定切換至".concat(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("切換確認");
        builder.setMessage(message);
        builder.setCancelable(false);
        // The negative choice only closes the dialog, which is set not cancelable.
        builder.setNegativeButton("取消", (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("確定", (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (target.startsWith("http")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(target));
                    startActivity(intent);
                } else {
                    try {
                        Intent openIntent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(target);
                        if (openIntent != null) {
                            if (!TextUtils.isEmpty(source)) {
                                openIntent.putExtra("APSOURCE", source);
                            }
                            getActivity().startActivity(openIntent);
                            // Returning here skips the store fallback below.
                            return;
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // 應用程式未安裝時
                    final String appPackageName = "https://play.google.com/store/apps/details?id=".concat(target);
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName)));
                }
            }
        });
        builder.show();
    }

    /**
     * When the build flag asks for a charge notice, the branch link opens only after the user
     * confirms; otherwise it opens at once.
     */
    private void showBranchConfirm(String code, String resName, boolean isBranch) {
        if (BuildFlags.needChargeNotice()) {
            DialogUtil.createIconConfirm(activity,
                    android.R.drawable.ic_dialog_alert,
                    textProps.getProperty("MSG_NOTIFICATION"),
                    textProps.getProperty("TO_SAY_CHARGE"),
                    textProps.getProperty("OK"), (dialog, which) -> { //確定
                        openBranchLink(code, resName, isBranch);
                    },
                    textProps.getProperty("CANCEL"), (dialog, which) -> { //取消
                        dialog.dismiss();
                    }).show();
        } else {
            openBranchLink(code, resName, isBranch);
        }
    }

    /**
     * Sends a FunctionEvent bundle through ActionManager. A position of -1 adds no AppPos, so of
     * the taps in this menu only the App and type 11 ones record their position.
     */
    private void logFunctionEvent(String functionID, int position) {
        Bundle log = new Bundle();
        log.putString("FunctionEvent", functionID);
        if (position != -1) {
            log.putInt("AppPos", position);
        }
        ActionManager.getInstance();
        ActionManager.sendEvent(activity, log);
    }

    /**
     * Maps the id to a config address by substring, checked in the order STOCK, FUTURE, EO; for
     * example, BRANCH_FUTURE.TXT selects FBS_FUTURE_BRANCH_URL. A non-empty address opens outside
     * the app after a confirm. An empty address or an unmatched code opens the in-app
     * BranchMapList with the code, name and isClass flag.
     */
    private void openBranchLink(String code, String resName, boolean isBranch) {
        String targetLink = "";
        if (code.contains("STOCK")) {
            targetLink = configProps.getProperty("FBS_STOCK_BRANCH_URL", "");
        } else if (code.contains("FUTURE")) {
            targetLink = configProps.getProperty("FBS_FUTURE_BRANCH_URL", "");
        } else if (code.contains("EO")) {
            targetLink = configProps.getProperty("FBS_EO_URL", "");
        }
        if (!TextUtils.isEmpty(targetLink)) {
            final String target = targetLink;
            DialogUtil.createConfirm(activity, "是否開啟外部連結?", "確定", (dialog, which) -> {
                String link = target;
                try {
                    Intent intent;
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.createMessage(activity, "開啟外部連結失敗！").show();
                }
            }, "取消", (dialog, which) -> {
                dialog.dismiss();
            }).show();
        } else {
            final Bundle mapListBundle = new Bundle();
            final Bundle config = new Bundle();
            mapListBundle.putString("FunctionType", "EventManager");
            mapListBundle.putString("FunctionEvent", "BranchMapList");
            config.putString("Code", code);
            config.putString("Name", resName);
            config.putBoolean("isClass", isBranch);
            mapListBundle.putBundle("Config", config);
            functionHost.onSaveArgs(mapListBundle);
        }
    }

    /**
     * Turns a comma-separated rule from config into query-style pairs for the first user, each key
     * prefixed with user_ and the pairs joined by &. For rule id,branches with branches 001 and
     * 002 the result is user_id=<id>&user_branches=001,002. The name is cut to its first character
     * followed by OO. Returns null when no rule is configured.
     */
    private String buildUserParams(String postData) {
        String rule = configProps.getProperty(postData);
        if(TextUtils.isEmpty(rule)) return null;
        String rules[] = rule.split(",");
        UserGroup userGroup = UserGroup.getInstance();
        StringBuilder sb = new StringBuilder();
        UserInfo info = (UserInfo) userGroup.getUsers().get(0);
        for(String r : rules) {
            sb.append("user_");
            if (r.equals("id")) {
                sb.append(r).append("=").append(info.getUserId());
            } else if (r.equals("name")) {
                sb.append(r).append("=")
                        .append(info.getUserName().substring(0, 1)).append("OO");
            } else if (r.equals("branches")) {
                sb.append(r).append("=");
                for (UserDetailInfo subInfo : info.getDetails(0)) {
                    sb.append(subInfo.getBranchId()).append(",");
                }
                // Drops the comma after the last branch; with no details the last character is =
                // and nothing is removed.
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (r.equals("accs")) {
                sb.append(r).append("=");
                for (UserDetailInfo subInfo : info.getDetails(0)) {
                    sb.append(subInfo.getAccount()).append(",");
                }
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else if (r.equals("ip")) {
                sb.append(r).append("=").append(ACCInfo.getInstance().getClientIP());
            }
            // Every rule, matched or not, ends with &, and the step after the loop removes only
            // the final one.
            sb.append("&");
        }
        if(sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Needs a non-empty address, otherwise it shows a toast and returns. It appends a query with
     * p0 from fbcode.encode of the user id and p1 from the UTF-8 bytes of the user name encoded by
     * ByteEncoder, with a null name counted as empty. The result opens in an external viewer, and
     * a launch failure shows a toast.
     */
    private void openWebUrl(String url, String resName, String code, int position) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(activity, "未指定開啟網址。");
            return;
        }
        StringBuilder sb = new StringBuilder();
        final UserInfo info = UserGroup.getInstance().getUser(0);
        String userId = info.getUserId();
        String userName = info.getUserName() == null ? "" : info.getUserName();
        ByteEncoder b64 = new ByteEncoder();
        String p1 = b64.encode(userName.getBytes(StandardCharsets.UTF_8));
        sb.append(url);
        sb.append("?");
        sb.append("p0=").append(fbcode.encode(userId));
        sb.append("&p1=").append(p1);
        // Only the base address is logged; the query carries user data
        Logger.debug("openWebUrl == " + url);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sb.toString()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, "無法開啟網頁!");
        }

    }

    /**
     * Grid adapter over displayNames; the row id is the position, which matches the index the
     * click handler uses for its arrays.
     */
    class MenuAdapter extends BaseAdapter {
        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            // A null name array, e.g. when Cols is neither 1 nor 2 at first creation, gives an
            // empty grid.
            return displayNames == null ? 0 : displayNames.length;
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(int position) {
            return displayNames[position];
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the data set. You can either
         * create a View manually or inflate it from an XML layout file. When the View is inflated, the
         * parent View (GridView, ListView...) will apply layout parameters defined in the XML file.
         *
         * @param position    The position of the item within the adapter's data set of the item whose view
         *                    we want.
         * @param convertView The old view to reuse, if possible. Note: You should check that this view
         *                    is non-null and of an appropriate type before using. If it is not possible to convert
         *                    this view to display the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new one only when none is
            // offered.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.fbs_item_menu_common,
                        parent, false);
            }

            final TextView item = convertView.findViewById(R.id.item);

            // Colors, text size and height are applied on every call, so recycled rows always get
            // the same look.
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);

            float textSize = DisplayUtil.getTextSize(activity, getResources().getInteger(R.integer.list_font_size));
            int buttonHeight = (int) DisplayUtil.getItemHeight(activity);

            DisplayUtil.setItemText(item, displayNames[position], buttonHeight, (int) textSize);

            return convertView;
        }
    }

    /**
     * Set in the constructor and attached to the grid in onCreateView.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private void showMessage(final String message) {
        // Posted through runOnUiThread so it can be called from request callbacks on any thread.
        activity.runOnUiThread(() -> {
            DialogUtil.createMessage(activity, message).show();
        });
    }

    /**
     * Confirm opens the item's id as the URL; cancel and dismissing the dialog both just dismiss
     * it.
     */
    private void showConfirmDialog(int position, String title, String message, String ok, String cancel) {
        DialogUtil.createConfirmWithCancel(getActivity(), title, message, ok,
                (dialogInterface, i) -> {
                    openWebUrl(itemIds[position], itemNames[position], itemTypes[position], position);
                },
                cancel,
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                },
                dialogInterface -> dialogInterface.dismiss()).show();
    }

    @Override
    public void onFunctionEvent(String funID, String guid) {

    }

    @Override
    public void onMessage(String message) {

        // Messages from the account flow are shown in a dialog.
        showMessage(message);
    }

    @Override
    public void onLoginStateChanged(DialogInterface dialog, boolean isLoggedin) {

    }

    /**
     * Loaded in onAttach; textProps supplies button and notice texts, and configProps supplies the
     * menu lists and addresses.
     */
    protected Properties textProps, configProps;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        textProps = ConfigLoader.getTextProperties(activity);
        configProps = ConfigLoader.getConfigProperties(activity);
        try {
            // A host that is not an IFunction leaves functionHost null, because the cast failure
            // is caught.
            this.functionHost = (IFunction) activity;
        } catch (Exception e) {
            this.functionHost = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches shared singletons; menuHelper comes from the user group's account menu.
        this.tpAdapter = TPLibAdapter.getDefaultInstance();
        this.userGroup = UserGroup.getInstance();
        this.accInfo = ACCInfo.getInstance();
        this.menuHelper = userGroup.getAccountMenu().getHelper();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        arguments = getArguments();
        // The header falls back to a fixed title when no HeaderName is given.
        headerName = (arguments.getString("HeaderName") != null) ? arguments.getString("HeaderName") : "範例專區";
        // A Cols value of 0 means absent and falls back to one column.
        if (arguments.getInt("Cols") != 0) {
            columns = arguments.getInt("Cols");
        } else {
            columns = 1;
        }
        /**
         * 取得內容 contentView
         */
        contentView = inflater.inflate(R.layout.fragment_menu_common, container, false);
        /**
         * 設定 ActionBar and Button
         */
        actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        backButton = actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(textProps.getProperty("BACK", ""));
        rightButton = actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE hides the right button but keeps its space in the layout.
        rightButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                // Back returns to the previous fragment on the back stack.
                getFragmentManager().popBackStack();
            }
        });
        /*
         * 設定 title
         */
        titleView = actionBarView.findViewWithTag("Text");
        titleView.setTextColor(0xffffffff);
        titleView.setText(headerName);
        // Replaces the action bar content with the custom view, with no home icon and no
        // background.
        getCompatActionBar().setDisplayShowCustomEnabled(true);
        getCompatActionBar().setDisplayShowHomeEnabled(false);
        getCompatActionBar().setBackgroundDrawable(null);
        getCompatActionBar().setCustomView(actionBarView);

        // With 1 the items come from the SEC_AREA settings and with 2 from the parent's
        // functionName and functionID arrays; any other value keeps the previous arrays.
        if (columns == 1) {
            itemNames = configProps.getProperty("SEC_AREA_Name").split(",");
            itemIds = configProps.getProperty("SEC_AREA_Code").split(",");
        } else if (columns == 2) {
            itemNames = arguments.getStringArray("functionName");
            itemIds = arguments.getStringArray("functionID");
        }
        // Types always come from SEC_AREA_Type, even for a nested menu, and are matched to names
        // and codes by position.
        itemTypes = configProps.getProperty("SEC_AREA_Type").split(",");
        /*
         * 初始化 view
         */
        gridView = contentView.findViewById(R.id.content);

        displayNames = itemNames;
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setCacheColorHint(0);
        // Always a single column; columns only picks the data source.
        gridView.setNumColumns(1);
        gridView.setOnItemClickListener(this.itemClickListener);

        return contentView;
    }

    /**
     * Shows a loading indicator, makes accountParam of the function and stores the chosen account
     * in it, and then requests the account data.
     */
    @Override
    public void onAccountSelected(String funID, final String account) {
        ACCInfo.getInstance();
        tpAdapter.loginHelper
                .showLoading(ACCInfo.getString("A_ENTER_PAGE"));

        // A new parameter is built for each selection and kept in the field that the response
        // callback reads.
        accountParam = new AccountsDetail.Parameter(funID);
        accountParam.account = account;

        tpAdapter.loginHelper
                .sendTelegram(new TelegramCallback() {

                    @Override
                    public void onResponse(TPTelegramData tp) {
                        // The AccountsDetail event is sent only when both result codes are zero
                        // and a result object exists. A null result just closes the loading
                        // indicator, and a nonzero code shows the response message.
                        if (tp.gatewayCode == 0 && tp.peterCode == 0) {
                            AccountsObject accObject = (AccountsObject) tp.tp;
                            if (accObject != null) {
                                tpAdapter.loginHelper.dismissLoading();
                                PassArguments pObject = new PassArguments(
                                        accObject, accountVariable, accountParam);
                                Bundle finishBundle = new Bundle();
                                final Bundle accountConfigBundle = new Bundle();

                                finishBundle.putString("FunctionType", "EventManager");
                                finishBundle.putString("FunctionEvent", "AccountsDetail");

                                // PassArguments packs the account data, accountVariable and the
                                // parameter into the Config args.
                                accountConfigBundle.putBundle("args", pObject.toBundle());
                                finishBundle.putBundle("Config", accountConfigBundle);
                                functionHost.onSaveArgs(finishBundle);
                            } else {
                                tpAdapter.loginHelper.dismissLoading();
                            }
                        } else {
                            tpAdapter.loginHelper.dismissLoading();
                            showMessage(tp.message);
                        }
                    }

                    @Override
                    public void onTimeout(String code, String message) {
                        // A timeout closes the loading indicator before showing the timeout
                        // message.
                        tpAdapter.loginHelper.dismissLoading();
                        showMessage("發送帳務電文逾時!");
                    }
                }, account);
    }
}
