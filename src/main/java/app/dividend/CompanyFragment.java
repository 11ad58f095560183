/*
 * Shows one stock's company profile as a three-tab list: company data, contact details and
 * industry categories. A request goes out through PublishTelegram, either as a GET with
 * companyCallback or as a stock query with typeCallback, chosen in refreshData. The callback
 * parses the reply into companyData, hands it to the adapter and posts message 0 to the handler,
 * which swaps between the list and the no-data view. selectedTab is shared by the tab buttons, the
 * adapter and the handler, and it decides which list the adapter counts and which row labels come
 * from stockDatabase. Phone rows start a call only after the CALL_PHONE permission flow ends in
 * dialPhone.
 */
package app.dividend;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import app.net.AppLog;
import app.net.TelegramCallback;
import app.net.TelegramData;
import intent.PermissionHelper;
import toast.DialogUtil;

import java.util.ArrayList;

/**
 * A stock page fragment whose state lives in fields shared by the network callbacks, the UI
 * handler and the adapter, so everything that touches views goes through the handler or the click
 * listeners.
 */
public class CompanyFragment extends BaseStockFragment {
    // debug
    private static String TAG = "NativeStockBaseData";
    /**
     * When true, raw telegram bodies and tap events are written to the log under TAG.
     */
    private static boolean DEBUG = false;
    /**
     * Links the requestPermissions calls in requestCallPermission to the matching case in
     * handlePermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE_CALL = 501;
    private LinearLayout contentLayout;
    private CompanyAdapter adapter;
    private ListView listView;
    /**
     * Parsed reply for the current stock. A null value means no data yet, or data cleared by
     * setSTKItem or by a typeCallback failure, and the handler reads it that way.
     */
    private ADCompany companyData;
    private String stockId;
    private DratetoButton companyButton, contactButton, industryButton;
    /**
     * Number stored by the row tap listener, with a "tel:" prefix, for dialing once
     * handlePermissionsResult reports a grant.
     */
    private String phoneUri;

    /**
     * colorNormal is used for unselected tab text and row labels, and colorSelected for the active
     * tab and for phone numbers.
     */
    private final int colorNormal = 0xFFA3AEB2;
    private final int colorSelected = 0xFFE1E1E1;

    private int tabWidth = 0;
    /**
     * Row labels for the active tab, split from one comma-separated stockDatabase property; index
     * i labels adapter row i.
     */
    private String[] displayItems;
    /**
     * Filled with one "--" per label in onCreateView.
     */
    private String[] displayValues;
    /**
     * 0 is company data, 1 is contact info and 2 is industry categories; it is persisted under TAG
     * + "upTabIndex" whenever a tab is picked.
     */
    private int selectedTab = 0;
    private int defaultTab = 0;
    /**
     * Upper bound handed to loadInt when the stored tab index is read back in onCreate.
     */
    private int maxTab = 2;
    private final int minTab = 0;

    private View rootView;

    //==============================================================================================
    // Delegation
    //==============================================================================================

    private TelegramCallback companyCallback = new TelegramCallback() {
        // Handles the GET reply. Success needs resultCode and statusCode both 0 plus a body
        // containing "000"; every other case falls out of the do-while(false) block into the
        // failure path.
        @Override
        public void onMessage(TelegramData telegramData) {
            host.dismissProgressDialog();
            // do-while(false) works as a breakable block, so a break jumps straight to the shared
            // failure code after the loop.
            do {
                if (telegramData.resultCode == 0 && telegramData.statusCode == 0) {
                    // Success also needs the status "000" somewhere in the body. A body that lacks
                    // it takes the failure path below.
                    if (!(telegramData.content.indexOf("000") >= 0)) {
                        break;
                    }
                    if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                    companyData = ParserTelegram.parseCompany(telegramData.content);
                    adapter.setCompany(companyData);
                    handler.sendEmptyMessage(0);
                    return;
                }
            } while (false);
            // On failure the previous companyData is kept. isLoading is cleared so the handler can
            // tell "no data" apart from "still loading", and message 0 then redraws the list.
            isLoading = false;
            ToastUtil.showMessage(activity, telegramData.message);
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }

        // Shows the server data-exchange timeout text and posts message 0, the same as a failed
        // reply.
        @Override
        public void onConnect() {
            isLoading = false;
            ToastUtil.showMessage(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Handles the stock-query reply. Unlike companyCallback, it decodes rawContent itself and
     * checks the parsed status for an exact "000" rather than searching the body.
     */
    private TelegramCallback typeCallback = new TelegramCallback() {
        @Override
        public void onMessage(TelegramData telegramData) {
            host.dismissProgressDialog();
            // The decoded raw bytes, not telegramData.content, are what get parsed here.
            String content = StringUtil.bytesToString(telegramData.rawContent);
            // Example: a status of "000" with both codes 0 parses and shows the data; "001" or a
            // non-zero code takes the failure path.
            String SourceDataStatus = ParserTelegram.parseStatus(content);
            do {
                if (telegramData.resultCode == 0 && telegramData.statusCode == 0) {
                    if (!SourceDataStatus.equals("000")) {
                        break;
                    }
                    if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                    companyData = ParserTelegram.parseCompany(content);
                    adapter.setCompany(companyData);
                    handler.sendEmptyMessage(0);
                    return;
                }
            } while (false);
            isLoading = false;
            // On failure this callback clears companyData, so the handler then shows the no-data
            // view instead of older results.
            companyData = null;
            ToastUtil.showMessage(activity, telegramData.message);
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }

        @Override
        public void onConnect() {
            isLoading = false;
            ToastUtil.showMessage(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * If Android says a rationale should be shown, a confirm dialog explains why the call
     * permission is needed, and only its positive button asks again. Otherwise the system request
     * is made at once. Either way the answer comes back under REQUEST_PERMISSION_CODE_CALL.
     */
    private void requestCallPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
            DialogUtil.createConfirmDialog(activity,
                    "需要允許撥打電話權限才可以撥話。",
                    "申請",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    REQUEST_PERMISSION_CODE_CALL);
                        }
                    },
                    "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PERMISSION_CODE_CALL);
        }
    }

    /**
     * Sends the stock-query form of the company request, with the stock id inside a
     * semicolon-separated parameter string; the reply goes to typeCallback.
     */
    private void requestCompanyData() {
        String content = "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk=" + stockId + ";Type=1&old=1";
        int telegram = PublishTelegram.getInstance().queryStock("S", content, typeCallback);
        sendRequest(telegram);
    }

    /**
     * Receives PermissionHelper's outcome for one tap and carries that tap's own "tel:" number, so
     * a grant dials the number that was tapped rather than phoneUri.
     */
    private class CallPermissionCallback implements PermissionHelper.PermissionResultListener {
        private String uri;
        private Context context;

        public CallPermissionCallback(Context context, String uri) {
            this.uri = uri;
            this.context = context;
        }

        @Override
        public void onDenied() {
            DialogUtil.createMessage(context,
                    "未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
        }

        @Override
        public void onRationaleNeeded() {
            // Both onRationaleNeeded and onRequestNeeded go through requestCallPermission, which
            // picks between the explanation dialog and a direct request.
            requestCallPermission();
        }

        @Override
        public void onGranted() {
            dialPhone(uri);
        }

        @Override
        public void onRequestNeeded() {
            requestCallPermission();
        }
    }

    //==============================================================================================
    // Handler
    //==============================================================================================

    private Handler handler = new Handler(new Handler.Callback() {
        // Message 0 is posted after a reply, after a timeout and at the end of refreshData. It
        // refreshes the adapter and then picks a view: no data while still loading leaves the
        // layout untouched, no data after loading shows noDataView, and any data shows the list.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    // still loading, keep the current view
                    if (companyData == null && isLoading) {
                        return  true;
                    }
                    // Reached only once isLoading is false, so the empty-data text appears only
                    // after a request has ended.
                    if (companyData == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        return true;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    //==============================================================================================
    // Override
    //==============================================================================================

    @Override
    public void setSTKItem(STKItem stkItem) {
        // Switching stocks clears the old data and marks a load as pending, so until a reply
        // arrives the handler keeps the current view instead of showing "no data".
        super.setSTKItem(stkItem);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        stockId = stkItem.code != null ? stkItem.code : "";
        isLoading = true;
        companyData = null;
    }

    /**
     * Handles only REQUEST_PERMISSION_CODE_CALL. A grant dials phoneUri, and a denial shows a
     * message that points to the system settings.
     */
    @Override
    public boolean handlePermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE_CALL: {
                // An empty result array, which Android returns when the request is interrupted,
                // skips this block and makes the method return false.
                if (grantResults.length >= 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        dialPhone(phoneUri);
                    } else {
                        DialogUtil.createMessage(activity,
                                "未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
                    }
                    return true;
                }
            }
        }
        // false tells the caller the request code was not handled here.
        return false;
    }

    /**
     * Sends the GET form of the company request, with stk and Type as query parameters; the reply
     * goes to companyCallback.
     */
    @Override
    protected void loadData() {
        String content = "SpNewCompany?stk=" + stockId + "&Type=1";
        int telegram = PublishTelegram.getInstance().sendGetRequest(content, companyCallback);
        sendRequest(telegram);
    }

    //==============================================================================================
    // Fragment life cycle
    //==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the stock id and the tab to open before any view exists, because onCreateView
        // depends on both.
        super.onCreate(savedInstanceState);

        // On a fresh start, arguments supply stkID and an optional moveTabTo; after recreation
        // only stkID comes back from the saved state.
        if (savedInstanceState == null) {
            // Parameter
            stockId = getArguments().getString("stkID", "");

            // -1 means no tab was asked for. Any other value is saved first, so the loadInt below
            // returns it.
            if (getArguments().getInt("moveTabTo", -1) != -1) {
                selectedTab = getArguments().getInt("moveTabTo", -1);
                saveInt(TAG + "upTabIndex", selectedTab);
            }
        } else {
            // Parameter
            stockId = savedInstanceState.getString("stkID");
        }

        // Both branches take the tab from storage, which lets a tab picked earlier survive
        // recreation. Example: moveTabTo 2 is saved and then read back as 2.
        selectedTab = loadInt(TAG + "upTabIndex", defaultTab, maxTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        AppLog.debug("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + pageName + "}");

        // Messages & Database
        messages = ConfigLoader.loadMessages(activity);
        stockDatabase = ConfigLoader.loadStockDatabase(activity);

        // One fifth of the screen width in pixels; e.g. 1080 px gives 216.
        tabWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

        // Row labels must exist before the list binds, so they are chosen here from the stored
        // tab.
        if (selectedTab == 0) {
            displayItems = stockDatabase.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
        } else if (selectedTab == 1) {
            displayItems = stockDatabase.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
        } else {
            displayItems = stockDatabase.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
        }

        // One placeholder per label, e.g. 5 labels give five "--" entries.
        displayValues = new String[displayItems.length];
        for (int count = 0; count < displayValues.length; ++count) {
            displayValues[count] = "--";
        }

        // UI Components
        rootView = inflater.inflate(LayoutRes.native_stockbasedata, viewGroup, false);

        LinearLayout tabLayout = rootView.findViewById(IdRes2.tab_layout);
        // The tab strip is fixed at 30 dp no matter what the layout says.
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        companyButton = rootView.findViewById(IdRes2.company_data);
        contactButton = rootView.findViewById(IdRes2.commun_info);
        industryButton = rootView.findViewById(IdRes2.industry_type);

        companyButton.setText("公司資料");
        companyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        companyButton.setTextColor(colorSelected);
        companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Each tab listener highlights its own button, dims the other two, swaps displayItems to
        // its label list, stores the tab index and rebinds the adapter only when data exists. The
        // three listeners differ only in the tab index and the property they read.
        companyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                companyButton.setTextColor(colorSelected);

                contactButton.setTextColor(colorNormal);
                contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                industryButton.setTextColor(colorNormal);
                industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                String composition_data;

                composition_data = stockDatabase.getProperty("STOCK_DATABASE_COMPANY_DATA", "");

                displayItems = composition_data.split(",");

                selectedTab = 0;
                saveInt(TAG + "upTabIndex", selectedTab);

                // With no data yet the adapter is left alone; the handler redraws it once a reply
                // arrives.
                if (companyData != null) {
                    adapter.setCompany(companyData);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        contactButton.setText("聯絡資訊");
        contactButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        contactButton.setTextColor(colorNormal);
        contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                contactButton.setTextColor(colorSelected);

                companyButton.setTextColor(colorNormal);
                companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                industryButton.setTextColor(colorNormal);
                industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                String composition_data;

                composition_data = stockDatabase.getProperty("STOCK_DATABASE_CONTACT_INFO", "");
                displayItems = composition_data.split(",");

                selectedTab = 1;
                saveInt(TAG + "upTabIndex", selectedTab);

                if (companyData != null) {
                    adapter.setCompany(companyData);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        industryButton.setText("產業分類");
        industryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        industryButton.setTextColor(colorNormal);
        industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        industryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                industryButton.setTextColor(colorSelected);
                companyButton.setTextColor(colorNormal);
                companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                contactButton.setTextColor(colorNormal);
                contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                String composition_data;

                composition_data = stockDatabase.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "");
                displayItems = composition_data.split(",");

                selectedTab = 2;
                saveInt(TAG + "upTabIndex", selectedTab);

                if (companyData != null) {
                    adapter.setCompany(companyData);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // All three buttons are reset first and then only the stored tab is highlighted, which
        // overrides the selected look given to the company button above.
        companyButton.setTextColor(colorNormal);
        companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        industryButton.setTextColor(colorNormal);
        industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        contactButton.setTextColor(colorNormal);
        contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        if (selectedTab == 0) {
            companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            companyButton.setTextColor(colorSelected);
        } else if (selectedTab == 1) {
            contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            contactButton.setTextColor(colorSelected);
        } else if (selectedTab == 2) {
            industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            industryButton.setTextColor(colorSelected);
        }

        // The adapter is built before contentLayout and noDataView are looked up, and it gets any
        // data that arrived before the view was created.
        adapter = new CompanyAdapter();
        listView = rootView.findViewById(IdRes2.basedata_listview);
        if (companyData != null) {
            adapter.setCompany(companyData);
        }
        listView.setAdapter(adapter);

        contentLayout = rootView.findViewById(IdRes2.content_layout);
        // noDataView is a field the handler toggles, so it must be set before any message 0 is
        // handled.
        noDataView = rootView.findViewById(IdRes2.no_data_text);
        noDataView.setText(messages.getProperty("LISTVIEW_NO_DATA"));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued handler messages so that none of them runs against the views of a destroyed
        // layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does not fetch on resume; isHidden is kept by the base class.
        if (!this.isHidden) {
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the stock id is saved; the tab index is already kept through saveInt.
        outState.putString("stkID", stockId);
    }

    /**
     * Starts a new request and redraws right away with whatever data is on hand; the reply later
     * posts its own message 0.
     */
    @Override
    public void refreshData() {
        super.refreshData();

        // The guide-shown setting picks the GET request (loadData) or the stock-query request
        // (requestCompanyData), and with it which callback parses the reply.
        if (AppSettings.isGuideShown()) {
            loadData();
        } else {
            requestCompanyData();
        }

        // performClick runs the tab's listener, which restyles the buttons, stores the tab and
        // rebinds the adapter for the stored index.
        if (selectedTab == 0) {
            companyButton.performClick();
        } else if (selectedTab == 1) {
            contactButton.performClick();
        } else if (selectedTab == 2) {
            industryButton.performClick();
        }

        // displayItems is set again from selectedTab so the labels match the stored tab even when
        // no button click ran.
        if (selectedTab == 0) {
            displayItems = stockDatabase.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
        } else if (selectedTab == 1) {
            displayItems = stockDatabase.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
        } else {
            displayItems = stockDatabase.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
        }
        if (companyData != null) {
            adapter.setCompany(companyData);
        }
        // Lets the handler choose between the list, no-data and loading states for the current
        // companyData and isLoading.
        handler.sendEmptyMessage(0);
    }

    //==============================================================================================
    // Android Dialer
    //==============================================================================================

    private void dialPhone(String uri) {
        // An empty or null number returns without dialing.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // Accepts numbers with or without the scheme, e.g. "12345" becomes "tel:12345" and
        // "tel:12345" is left as it is.
        if (!uri.startsWith("tel:")) {
            uri = "tel:" + uri;
        }
        Uri dialUri = Uri.parse(uri);
        // ACTION_CALL dials at once rather than opening the dialer, which is why the CALL_PHONE
        // permission is handled first.
        Intent intent = new Intent(Intent.ACTION_CALL, dialUri);
        startActivity(intent);
    }

    //==============================================================================================
    // ViewHolder
    //==============================================================================================

    private class ItemViewHolder {
        /**
         * Cached through setTag so that recycled rows skip findViewById. content2View is the
         * second category column, shown only on the industry tab.
         */
        TextView titleView;
        TextView contentView;
        TextView content2View;
    }

    //==============================================================================================
    // Adapter
    //==============================================================================================

    private class CompanyAdapter extends BaseAdapter {
        /**
         * Sizes in pixels, set in setCompany. getCount returns 0 until a company is set, so
         * getView never runs with these still at 0.
         */
        private int titleWidth;
        private int contentWidth;
        private int spacing;

        private ADCompany company;

        /**
         * Returns the market name for an industry row, or "" on other tabs, when the list is short
         * or when the name is null. Example: on tab 0 it always returns "".
         */
        public String getMarketName(int position) {

            String result = "";

            if (selectedTab == 2) {
                if (company != null && company.item_type_quote != null && company.item_type_quote.size() > position
                        && company.item_type_quote.get(position).marketName != null) {
                    result = company.item_type_quote.get(position).marketName;
                }
            }

            return result;
        }

        /**
         * The only place the row sizes are set: 14 dp for text size and title unit, and 32 dp and
         * 5 dp for the others.
         */
        public void setCompany(ADCompany company) {
            this.company = company;

            titleWidth = DisplayUtil.dpToPx(activity, 14);
            contentWidth = DisplayUtil.dpToPx(activity, 32);
            spacing = DisplayUtil.dpToPx(activity, 5);
        }

        /**
         * Counts the list that belongs to the selected tab. A null company, a null list or an
         * empty list all give 0, which leaves the ListView empty.
         */
        @Override
        public int getCount() {
            if (selectedTab == 0)
                return (company == null || company.item_company == null || company.item_company.size() == 0) ? 0 : company.item_company.size();
            else if (selectedTab == 1)
                return (company == null || company.item_communication == null || company.item_communication.size() == 0) ? 0 : company.item_communication.size();
            else
                return (company == null || company.item_type_quote == null || company.item_type_quote.size() == 0) ? 0 : company.item_type_quote.size();
        }

        /**
         * getItem uses the same tab choice as getCount, so position always indexes the list being
         * counted. Tabs 0 and 1 hold Strings, and tab 2 holds ADCompanyTypeQuoteItem.
         */
        @Override
        public Object getItem(int position) {
            if (selectedTab == 0) {
                return (company == null || company.item_company == null || company.item_company.size() == 0) ? null : company.item_company.get(position);
            } else if (selectedTab == 1) {
                return (company == null || company.item_communication == null || company.item_communication.size() == 0) ? null : company.item_communication.get(position);
            } else {
                return (company == null || company.item_type_quote == null || company.item_type_quote.size() == 0) ? null : company.item_type_quote.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            // A new row is sized once. Example: a screen of 1080 px with titleWidth 42 px gives a
            // title of 252 px and content columns of (1080 - 294) / 2 = 393 px each.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.stockbasedata_item, parent, false);

                AbsListView.LayoutParams itemLayout = (AbsListView.LayoutParams) convertView.getLayoutParams();

                holder.titleView = convertView.findViewById(IdRes2.item_title);
                holder.titleView.getLayoutParams().width = titleWidth * 6;
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);

                holder.contentView = convertView.findViewById(IdRes2.item_content);
                holder.contentView.setGravity(Gravity.LEFT);
                holder.contentView.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - titleWidth * 7) / 2;
                holder.contentView.setSingleLine(false);

                holder.content2View = convertView.findViewById(IdRes2.item_content2);
                holder.content2View.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - titleWidth * 7) / 2;

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Industry rows use the market name. Other tabs use the label at the same index when
            // there is one, since getMarketName returns "" there, and they blank the title past
            // the end of displayItems.
            if (selectedTab == 2) {
                holder.titleView.setText(getMarketName(position));
            } else if (displayItems.length > position && displayItems[position] != null) {
                if (!getMarketName(position).equals("")) {
                    holder.titleView.setText(getMarketName(position));
                } else {
                    holder.titleView.setText(displayItems[position]);
                }
                holder.titleView.setTextColor(colorNormal);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
            } else {
                holder.titleView.setText("");
            }

            // Recycled rows can come from either layout, so the width and the second column's
            // visibility are reset each time. Tabs 0 and 1 give the single column the full
            // remaining width, e.g. 786 px on the screen above.
            if (selectedTab == 2) {
                holder.content2View.setVisibility(View.VISIBLE);
                holder.contentView.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - titleWidth * 7) / 2;
            } else {
                holder.content2View.setVisibility(View.GONE);
                holder.contentView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) - titleWidth * 7;
            }

            if (selectedTab != 2) {
                Drawable icon;

                if (getItem(position) != null) {
                    // phone rows get a dial icon
                    if ((displayItems.length > position) && ((displayItems[position].indexOf("總機") >= 0) || (displayItems[position].indexOf("電話") >= 0))) {
                        // The icon is drawn as a titleWidth square to the right of the number, so
                        // it matches the text size.
                        icon = getResources().getDrawable(DrawableRes.icon_phone);
                        icon.setBounds(0, 0, titleWidth, titleWidth);
                        holder.contentView.setText(((String) getItem(position)) + " ");
                        holder.contentView.setTextColor(colorSelected);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
                        holder.contentView.setCompoundDrawables(null, null, icon, null);
                    } else {
                        holder.contentView.setText(((String) getItem(position)) + " ");
                        holder.contentView.setText((String) getItem(position));
                        holder.contentView.setTextColor(Color.WHITE);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
                        // Clearing the drawable stops a recycled phone row from keeping its dial
                        // icon on a plain row.
                        holder.contentView.setCompoundDrawables(null, null, null, null);
                    }
                }
            }

            // The industry tab shows one or two category names per row, both in a fixed color.
            if (selectedTab == 2) {
                ADCompanyTypeQuoteItem typeItem = (ADCompanyTypeQuoteItem) getItem(position);
                // Row 0 shows only its first name and leaves the second column blank, whatever its
                // list holds.
                if (position == 0) {
                    holder.contentView.setText((typeItem.typeNames != null && !typeItem.typeNames.isEmpty() ? typeItem.typeNames.get(0) : "") + " ");
                    holder.content2View.setText(" ");
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                } else {
                    // A missing or empty name list blanks both columns, and a single name fills
                    // only the first.
                    if (typeItem.typeNames == null || typeItem.typeNames.isEmpty()) {
                        holder.contentView.setText(" ");
                        holder.content2View.setText(" ");
                    } else if (typeItem.typeNames.size() > 1) {
                        holder.contentView.setText(typeItem.typeNames.get(0) + " ");
                        holder.content2View.setText(typeItem.typeNames.get(1) + " ");
                    } else {
                        holder.contentView.setText(typeItem.typeNames.get(0) + " ");
                        holder.content2View.setText(" ");
                    }
                    holder.content2View.setTextColor(Color.rgb(0, 192, 186));
                    holder.content2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);

                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                }
                holder.contentView.setTextColor(Color.rgb(0, 192, 186));
            }

            // Listeners are set again on every bind because recycled views carry the previous
            // row's listeners; each branch clears the listener the other branch set.
            if (selectedTab != 2) {
                holder.content2View.setOnClickListener(null);
                // A tap on a row dials only when its shown title contains the word for
                // "switchboard" or "telephone". The number comes from the content text of the
                // tapped row, read through the tag.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemViewHolder tappedHolder = (ItemViewHolder) v.getTag();
                        String content = tappedHolder.contentView.getText().toString();
                        String title = tappedHolder.titleView.getText().toString();
                        if (title != null)
                            if ((title.indexOf("總機") >= 0) || (title.indexOf("電話") >= 0)) {
                                if (content != null) {
                                    if (DEBUG)
                                        Log.d(TAG, " calling");
                                    // Stored so that a grant reported through
                                    // handlePermissionsResult can still dial;
                                    // CallPermissionCallback gets its own copy of the same number.
                                    phoneUri = ("tel:" + content);
                                    try {
                                        PermissionHelper helper = new PermissionHelper(activity);
                                        helper.request(
                                                Manifest.permission.CALL_PHONE,
                                                new CallPermissionCallback(activity, "tel:" + content));

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        DialogUtil.createMessage(getActivity(),
                                                "目前裝置無法正常撥打電話。").show();
                                    }

                                }
                            }
                    }
                });

                // A tap on the number itself dials only at fixed positions: position 4 on tab 0,
                // and positions 2 or 6 on tab 1. The row label is not checked. This path does not
                // update phoneUri.
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String phoneNo = ((TextView) v).getText().toString();
                        if (((selectedTab == 0) && (position == 4))
                                || ((selectedTab == 1) && ((position == 2) || (position == 6)))) {
                            if (DEBUG)
                                Log.d(TAG, " calling");

                            try {
                                PermissionHelper helper = new PermissionHelper(activity);
                                helper.request(
                                        Manifest.permission.CALL_PHONE,
                                        new CallPermissionCallback(activity, "tel:" + phoneNo));

                            } catch (Exception e1) {
                                e1.printStackTrace();
                                DialogUtil.createMessage(getActivity(),
                                        "目前裝置無法正常撥打電話。").show();
                            }
                        }
                    }
                });
            } else {
                // A tap on the first category column opens its quote list when the row has at
                // least one quote code.
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ADCompanyTypeQuoteItem typeItem = (ADCompanyTypeQuoteItem) getItem(position);
                        ArrayList<String> quoteIDs = typeItem.typeQuoteCodes;

                        if (quoteIDs != null && quoteIDs.size() != 0) {
                            Intent intent = new Intent();
                            intent.putExtra("NativeBackGroup", nativeBackGroup);
                            intent.putExtra("NativeBackIndex", nativeBackIndex);
                            intent.putExtra("NativeBackTab", selectedTab);

                            // Before moving on, the parent fragment is given the current group,
                            // index and tab under request code 1031 through onActivityResult.
                            getParentFragment().onActivityResult(1031, 0, intent);

                            // The market type is "STK" plus the first quote code, e.g. code "12"
                            // gives "STK12". It is sent with the first category name through
                            // host.doFunctionEvent as a FinanceListManager event.
                            String marketType = "STK" + typeItem.typeQuoteCodes.get(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");

                            Bundle Config = new Bundle();
                            Config.putString("MarketType", marketType);
                            Config.putString("FunctionName", typeItem.typeNames.get(0));

                            bundle.putString("FunctionEvent", "FinanceListManager");
                            bundle.putBundle("Config", Config);
                            host.doFunctionEvent(bundle);
                        }
                    }
                });

                holder.content2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ADCompanyTypeQuoteItem typeItem = (ADCompanyTypeQuoteItem) getItem(position);
                        ArrayList<String> quoteIDs = typeItem.typeQuoteCodes;

                        // The second column needs at least two quote codes and uses index 1 of
                        // both the codes and the names.
                        if (quoteIDs != null && quoteIDs.size() >= 2) {
                            Intent intent = new Intent();
                            intent.putExtra("NativeBackGroup", nativeBackGroup);
                            intent.putExtra("NativeBackIndex", nativeBackIndex);
                            intent.putExtra("NativeBackTab", selectedTab);

                            getParentFragment().onActivityResult(1031, 0, intent);

                            String marketType = "STK" + typeItem.typeQuoteCodes.get(1);

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            Bundle Config = new Bundle();
                            Config.putString("MarketType", marketType);
                            Config.putString("FunctionName", typeItem.typeNames.get(1));
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            bundle.putBundle("Config", Config);
                            host.doFunctionEvent(bundle);
                        }
                    }
                });

                // Industry rows clear the row listener so a tap outside the columns does nothing.
                convertView.setOnClickListener(null);
            }

            // Forces the reused views to redraw with the text, sizes and drawables set above.
            holder.titleView.invalidate();
            holder.contentView.invalidate();
            holder.content2View.invalidate();
            convertView.invalidate();
            return convertView;
        }
    }
}
