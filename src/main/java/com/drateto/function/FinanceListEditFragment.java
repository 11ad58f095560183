package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.PushSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.MaxByteLengthWatcher;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import client.ClientInfo;
import toast.DialogUtil;
import intent.AccessChecker;
import helper.TtsSettings;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.plugin.ServiceLocator;
import diagnostics.CrashReporter;
import app.request.RequestBuilder;
import skin.ColorKeys;
import storage.PreferenceStore;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FinanceListEditFragment extends BaseFragment implements ICloudSyncListener {

    private final boolean D = false;
    private final String tag = "FinanceListEditManager";
    private Properties labels;

    private final int MSG_LOAD_DATA = 0;
    private final int MSG_APPEND_DATA = 1;
    private final int MSG_CLEAR_DATA = 3;
    private final int MSG_REMOVE_ALERT = 4;
    private final int MSG_BACK = 5;
    private final int MSG_REFRESH_VIEWS = 8;

    private View actionBarView;
    TextView leftActionButton;
    private View rightActionButton;
    private View contentView;

    private ViewPager pager;
    View titleView;
    private View nameEditView;
    private LinearLayout dotContainer;

    private GroupItemAdapter groupAdapter;
    private AlertItemAdapter alertAdapter;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerView;
    private ListView alertListView;
    private SwitchButton ttsSwitch;
    private SwitchButton alertSwitch;

    private boolean showNameEdit;

    protected String groupCode;
    protected String[] itemCodes;
    protected Bundle itemData;
    protected Bundle alertData;
    protected Bundle deleteSet;
    protected Bundle hornSet;
    protected int currentPage;
    private boolean initialTtsState;

    private volatile ArrayList<Integer> selectedIndices = new ArrayList<>();

    boolean hasReordered = false;
    private boolean isDestroyed = false;

    private String[] customItems;

    //記錄scrollView位置
    private int scrollPosition = 0;
    private int scrollOffset = 0;

    private String requestToken = "";
    private boolean isCustomGroup;

    private Toast toast;
    private String displayName = "";
    private String editedGroupName = "";

    private String encodedCustomData = "";
    private String customDataSnapshot = "";

    private String customDataSnapshotEx = "";

    private boolean hasCloudAccess;
    boolean isRenaming = false;
    private boolean isSaving = false;
    static boolean nameInvalid;
    EditText customEditText;
    private View customEditView;
    boolean osfAlertEnabled = false;

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            int tab = AppSettings.appType;
            boolean isGroupPage = (tab == 100003 && !AppSettings.groupCode.equals(""));
            return isGroupPage ? 1 : 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = createPageView(container, position);
            container.addView(v);
            return v;
        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            FinanceListEditFragment.this.currentPage = position;
            handler.sendEmptyMessage(MSG_REFRESH_VIEWS);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener renameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FinanceListEditFragment.this.isRenaming = true;
            View dialogContent = FinanceListEditFragment.this.activity.getLayoutInflater().inflate(LayoutRes.rename_group_layout, null);
            TextView tv_header = dialogContent.findViewById(IdRes2.group_name_change_txt);
            DisplayUtil.setTextWithColor(tv_header, ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("SELF_GROUP_NAME", ""), (int) (DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) * 0f), DisplayUtil.dp(FinanceListEditFragment.this.activity, 16), Color.DKGRAY);
            final TextInputLayout textInput = dialogContent.findViewById(IdRes2.textInput);
            final DratetoEditText editText = dialogContent.findViewById(IdRes2.group_name_change_edit);
            editText.setContentDescription("");
            if (FinanceListEditFragment.this.titleView != null)
                editText.setText(((TextView) FinanceListEditFragment.this.titleView).getText().toString());
            editText.setTextColor(SkinUtility.getSkinColor(ColorKeys.EDIT_TEXT));
            // 自動定位到字串結尾處
            int pos = editText.getText().length();
            editText.setSelection(pos);
            editText.addTextChangedListener(new MaxByteLengthWatcher(10) {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    super.onTextChanged(charSequence, start, before, count);

                    if (editText.getText().toString().indexOf("@") != -1 || editText.getText().toString().indexOf(":") != -1 || editText.getText().toString().indexOf(";") != -1 || editText.getText().toString().indexOf("=") != -1) {
                        textInput.setErrorEnabled(true);
                        textInput.setError(ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("DONOT_USE_LIMIT_WORD", "請勿使用特殊字元"));
                        nameInvalid = true;
                    } else if (editText.getText().toString().equals("")) {
                        textInput.setErrorEnabled(true);
                        textInput.setError(ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("DONOT_USE_NULL", "群組名稱不可為空"));
                        nameInvalid = true;
                    } else {
                        textInput.setErrorEnabled(false);
                        nameInvalid = false;
                    }
                }
            });

            TextView tv_alert1 = dialogContent.findViewById(IdRes2.rename_group_hintone);
            DisplayUtil.setTextWithColor(tv_alert1, ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("CHANGE_NAME_HINTONE", "*最多輸入5個國字或10個英數字。"), (int) (DisplayUtil.screenWidth(FinanceListEditFragment.this.activity)), DisplayUtil.dp(FinanceListEditFragment.this.activity, 10), Color.GRAY);

            TextView tv_alert2 = dialogContent.findViewById(IdRes2.rename_group_hinttwo);
            DisplayUtil.setTextWithColor(tv_alert2, ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("CHANGE_NAME_HINTTWO", ""), (int) (DisplayUtil.screenWidth(FinanceListEditFragment.this.activity)), DisplayUtil.dp(FinanceListEditFragment.this.activity, 10), Color.GRAY);

            CustomDialog dialog = DialogUtil.createCustomDialog(FinanceListEditFragment.this.activity, -999,
                    ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("SELF_GROUP_RENAME", ""),
                    dialogContent,
                    ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("CONFIRM", ""),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (nameInvalid) return;
                            try {
                                for (int j = 0; j < FinanceListEditFragment.this.customItems.length; j++) {
                                    if (FinanceListEditFragment.this.customItems[j].indexOf("name" + FinanceListEditFragment.this.groupCode + ":") != -1) {
                                        String encodeGroupName = URLEncoder.encode(editText.getText().toString(), "UTF-8");
                                        FinanceListEditFragment.this.customItems[j] = "name" + FinanceListEditFragment.this.groupCode + ":" + encodeGroupName;
                                    }
                                }
                                FinanceListEditFragment.this.editedGroupName = editText.getText().toString();
                                FinanceListEditFragment.this.saveGroupEdits();
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    ConfigLoader.loadLabels(FinanceListEditFragment.this.activity).getProperty("CANCEL", ""),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FinanceListEditFragment.this.isRenaming = false;
                            try {
                                nameInvalid = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            AccessChecker.hideSoftInput(FinanceListEditFragment.this.activity, editText);

                            dialog.dismiss();
                        }

                    }, false);

            dialog.setDismissOnConfirm(false);
            dialog.show();
        }
    };

    private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtil.createBuilder(activity)
                    .setTitle(ConfigLoader.loadLabels(activity).getProperty("MSG_NOTIFICATION", ""))
                    .setMessage(ConfigLoader.loadLabels(activity).getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL_HINT", ""))
                    .setPositiveButton(ConfigLoader.loadLabels(activity).getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FinanceListEditFragment.this.mainHost.showLoading();
                            StringBuilder sb_alertstks = new StringBuilder();
                            boolean cloudAlert = false;
                            boolean localAlert = false;

                            for (String itemCode : itemCodes) {
                                if (AccessChecker.isOverseasItem(itemCode) && alertData.containsKey(itemCode)) {
                                    cloudAlert = true;
                                } else if (alertData.containsKey(itemCode)) {
                                    localAlert = true;
                                }
                                sb_alertstks.append(itemCode).append(",");
                            }


                            if (localAlert) {
                                int connectionId = PublishTelegram.getInstance().queryStock("",
                                        RequestBuilder.getInstance().setAlerts("", sb_alertstks.toString(), AppSettings.groupCode, "", ""),
                                        new ConnectionListener() {

                                            @Override
                                            public void onConnect() {
                                                ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                                mainHost.hideLoading();
                                            }


                                            @Override
                                            public void onMessage(TelegramResponse content) {
                                                if (content.resultCode == 0 && content.errorCode == 0) {
                                                    handler.sendEmptyMessage(MSG_CLEAR_DATA);
                                                } else {
                                                    ToastUtil.show(FinanceListEditFragment.this.activity, content.message);
                                                }
                                                mainHost.hideLoading();
                                            }

                                        });
                                registerRequest(connectionId);
                            }

                            if (cloudAlert && osfAlertEnabled && NetworkManager.getInstance().isSocketConnected("")) {
                                int connectionId = PublishTelegram.getInstance().queryStock("",
                                        RequestBuilder.getInstance().setAlertsFull("", sb_alertstks.toString(), AppSettings.groupCode, "", "", "", ""),
                                        new ConnectionListener() {

                                            @Override
                                            public void onConnect() {
                                                ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                                mainHost.hideLoading();
                                            }


                                            @Override
                                            public void onMessage(TelegramResponse content) {
                                                if (content.resultCode == 0 && content.errorCode == 0) {
                                                    handler.sendEmptyMessage(MSG_CLEAR_DATA);
                                                } else {
                                                    ToastUtil.show(FinanceListEditFragment.this.activity, content.message);
                                                }
                                                mainHost.hideLoading();
                                            }

                                        });
                                registerRequest(connectionId);
                            }

                        }
                    }).setNegativeButton(ConfigLoader.loadLabels(activity).getProperty("DIALOG_CANCEL", ""), null).show();

        }
    };

    private void saveGroupAlerts(int position) {
        StringBuilder alertStrBuilder = new StringBuilder();

        Bundle sortedSet = new Bundle();
        if (alertData.getParcelableArrayList(itemCodes[position]) != null && alertData.getParcelableArrayList(itemCodes[position]).size() != 0) {
            for (int j = 0; j < alertData.getParcelableArrayList(itemCodes[position]).size(); j++) {
                sortedSet = (Bundle) alertData.getParcelableArrayList(itemCodes[position]).get(j);

                if (!alertData.isEmpty()) {
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionType"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionValue"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionCount"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionDate"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append("\u0003");
                }
            }
        } else {
            alertStrBuilder.append("\u0003");
        }

        alertStrBuilder.append("").append("\u0003");

        this.mainHost.showLoading();
        int connectionId = PublishTelegram.getInstance().queryStock("",
                RequestBuilder.getInstance().buildAlertUrl(itemCodes[position], AppSettings.groupCode, alertStrBuilder.toString(), ""),
                new ConnectionListener() {

                    @Override
                    public void onConnect() {
                        ToastUtil.show(FinanceListEditFragment.this.activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        mainHost.hideLoading();
                    }


                    @Override
                    public void onMessage(TelegramResponse content) {
                        if (content.resultCode == 0 && content.errorCode == 0) {
                            for (PushSettings.Item item : PushSettings.getInstance().getItems()) {
                                if (item.code.equals("02")) {
                                    item.enabled = true;
                                    break;
                                }
                            }
                            AccessChecker.savePushSettings(activity);
                            syncGroupFromServer();
                        } else {
                            ToastUtil.show(FinanceListEditFragment.this.activity, content.message);
                            mainHost.hideLoading();
                        }

                    }

                });

        registerRequest(connectionId);
    }

    private void updateConfirmButton() {
        if (itemCodes != null) {
            boolean disableButton = true;
            for (String itemCode : itemCodes) {
                if (alertData.containsKey(itemCode)) {
                    rightActionButton.setEnabled(true);
                    disableButton = false;
                }
            }
            if (!disableButton) return;
        }
        rightActionButton.setEnabled(false);
    }

    private void updatePageDots(int page) {
        if (page < 0 || page >= dotContainer.getChildCount()) return;
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            dotContainer.getChildAt(i).setBackgroundResource(DrawableRes.ic_dot_gray);
        }
        dotContainer.getChildAt(page).setBackgroundResource(DrawableRes.ic_dot_white);
    }

    private View createPageView(ViewGroup container, int position) {
        View page = null;
        int columnWidth;
        float textSize;

        if (position == 0) {
            page = this.activity.getLayoutInflater().inflate(LayoutRes.page_finance_list_edit_manager_edit, container, false);

            int titleHeight = (int) DisplayUtil.dp(this.activity, 40);
            columnWidth = (int) DisplayUtil.dp(this.activity, 50);
            textSize = DisplayUtil.dp(this.activity, 18);

            page.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));

            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView textTitleSelect = (TextView) page.findViewWithTag("TextTitleSelect");
            TextView textTitleName = (TextView) page.findViewWithTag("TextTitleName");
            TextView textTitleNews = (TextView) page.findViewWithTag("TextTitleNews");
            TextView textTitleHorn = (TextView) page.findViewWithTag("TextTitleHorn");
            TextView textTitleAlert = (TextView) page.findViewWithTag("TextTitleAlert");
            TextView textTitleSort = (TextView) page.findViewWithTag("TextTitleSort");

            textTitleSelect.setLayoutParams(columnParams);
            textTitleName.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.screenWidth(this.activity) - columnWidth * 5, LinearLayout.LayoutParams.MATCH_PARENT));
            textTitleHorn.setLayoutParams(columnParams);
            textTitleNews.setLayoutParams(columnParams);
            textTitleAlert.setLayoutParams(columnParams);
            textTitleSort.setLayoutParams(columnParams);

            DisplayUtil.setTextWithColor(textTitleSelect, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"), columnWidth, textSize, SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
            DisplayUtil.setTextWithColor(textTitleName, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"), (int) DisplayUtil.screenWidth(this.activity) - columnWidth * 4, textSize, SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
            DisplayUtil.setTextWithColor(textTitleHorn, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_HORN"), columnWidth, textSize, SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
            DisplayUtil.setTextWithColor(textTitleNews, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_NEWS"), columnWidth, textSize, SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
            DisplayUtil.setTextWithColor(textTitleAlert, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT"), columnWidth, textSize, SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
            DisplayUtil.setTextWithColor(textTitleSort, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_MOVE"), columnWidth, textSize, SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));

            if (AppSettings.appType == 100003 && !AppSettings.groupCode.equals("")) {
                textTitleNews.setText(null);
                textTitleAlert.setText(null);
            }

            recyclerView = (RecyclerView) page.findViewWithTag("ListviewDrag");
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));

            groupAdapter = new GroupItemAdapter();
            recyclerView.setAdapter(groupAdapter);

            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);

            ItemTouchHelper.Callback callback = new TouchCallback(groupAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

        } else if (position == 1) {
            page = this.activity.getLayoutInflater().inflate(LayoutRes.page_finance_list_edit_manager_alert, container, false);

            int titleHeight = (int) DisplayUtil.dp(this.activity, 40);
            columnWidth = (int) DisplayUtil.dp(this.activity, 80);
            textSize = DisplayUtil.dp(this.activity, 18);

            page.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));

            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView textTitleDelete = (TextView) page.findViewWithTag("TextTitleDelete");
            TextView textTitleName = (TextView) page.findViewWithTag("TextTitleName");
            TextView textTitleCondition = (TextView) page.findViewWithTag("TextTitleCondition");

            textTitleDelete.setLayoutParams(columnParams);
            textTitleName.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.screenWidth(this.activity) - columnWidth * 2, LinearLayout.LayoutParams.MATCH_PARENT));
            textTitleCondition.setLayoutParams(columnParams);

            DisplayUtil.setTextWithSize(textTitleDelete, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"), columnWidth, textSize);
            DisplayUtil.setTextWithSize(textTitleName, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"), (int) DisplayUtil.screenWidth(this.activity) - columnWidth * 2, textSize);
            DisplayUtil.setTextWithSize(textTitleCondition, this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_CONDITION"), columnWidth, textSize);

            alertListView = (ListView) page.findViewWithTag("ListviewAlert");

            alertAdapter = new AlertItemAdapter();
            alertListView.setAdapter(alertAdapter);
            alertListView.setSelectionFromTop(this.scrollPosition, this.scrollOffset);

            alertListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    View v = view.getChildAt(0);
                    if (v == null) return;
                    FinanceListEditFragment.this.scrollPosition = view.getFirstVisiblePosition();
                    FinanceListEditFragment.this.scrollOffset = v.getTop();

                    recyclerView.getLayoutManager().scrollToPosition(FinanceListEditFragment.this.scrollPosition);

                }
            });
            alertListView.setOnItemClickListener(alertItemClickListener);


        }

        this.updateConfirmButton();

        return page;
    }

    AdapterView.OnItemClickListener alertItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (AccessChecker.canSetAlert(activity, (STKItem) itemData.getParcelable(itemCodes[position]))) {
                Bundle configBundle = new Bundle();
                configBundle.putString("FunctionType", "EventManager");
                configBundle.putString("FunctionEvent", "AlertNotification");

                Bundle stockBundle = new Bundle();
                stockBundle.putParcelable("", itemData.getParcelable(itemCodes[position]));
                configBundle.putBundle("Config", stockBundle);

                mainHost.openFunction(configBundle);
            }
        }
    };

    private void saveGroupAlertsWithoutCustom(int position) {
        StringBuilder alertStrBuilder = new StringBuilder();

        Bundle sortedSet = new Bundle();
        if (alertData.getParcelableArrayList(itemCodes[position]) != null && alertData.getParcelableArrayList(itemCodes[position]).size() != 0) {
            for (int j = 0; j < alertData.getParcelableArrayList(itemCodes[position]).size(); j++) {
                sortedSet = (Bundle) alertData.getParcelableArrayList(itemCodes[position]).get(j);

                if (!sortedSet.getString("ConditionType").equals("33")) {
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionType"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionValue"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionCount"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append(sortedSet.getString("ConditionDate"));
                    alertStrBuilder.append("\u0002");
                    alertStrBuilder.append("\u0003");
                }
            }
        } else {
            alertStrBuilder.append("\u0003");
        }

        alertStrBuilder.append("").append("\u0003");


        this.mainHost.showLoading();
        int connectionId = PublishTelegram.getInstance().queryStock("",
                RequestBuilder.getInstance().buildAlertUrl(itemCodes[position], AppSettings.groupCode, alertStrBuilder.toString(), ""),
                new ConnectionListener() {

                    @Override
                    public void onConnect() {
                        ToastUtil.show(FinanceListEditFragment.this.activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        mainHost.hideLoading();
                    }


                    @Override
                    public void onMessage(TelegramResponse content) {
                        if (content.resultCode == 0 && content.errorCode == 0) {
                            for (PushSettings.Item item : PushSettings.getInstance().getItems()) {
                                if (item.code.equals("02")) {
                                    item.enabled = true;
                                    break;
                                }
                            }
                            AccessChecker.savePushSettings(FinanceListEditFragment.this.activity);
                            syncGroupFromServer();
                        } else {
                            ToastUtil.show(FinanceListEditFragment.this.activity, content.message);
                            mainHost.hideLoading();
                        }

                    }

                });

        registerRequest(connectionId);
    }

    final View createCustomEditView() {
        if (this.customEditView != null) {
            this.customEditView = null;
        }
        if (this.customEditText != null) {
            this.customEditText = null;
        }
        this.customEditView = this.activity.getLayoutInflater().inflate(LayoutRes.androidcht_ui_custom_edit_alertdialog, null);
        this.customEditText = (EditText) this.customEditView.findViewById(IdRes2.custom_alertdialog_view_edit);
        this.customEditText.setText(customListManager.getGroupNameBundle(activity, EnumSet.CustomListType.ALL).getString(groupCode));

        return this.customEditView;
    }

    // 讀取新聞設定檔，判斷第一個群組項目是否為自訂條件 33
    private boolean hasCustomNotifyItem(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            InputStream stream = this.activity.openFileInput(fileName);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            stream.close();
            document.getDocumentElement().normalize();
            NodeList groups = document.getElementsByTagName("GROUP");
            for (int i = 0; i < groups.getLength(); i++) {
                NodeList groupItems = ((Element) groups.item(i)).getElementsByTagName("GROUP_ITEM");
                if (groupItems.getLength() > 0) {
                    Element element = (Element) groupItems.item(0);
                    String inputType = element.getAttribute("inputType") + ",";
                    String hint = inputType + element.getAttribute("hint") + ",";
                    String editable = element.getAttribute("editable").equals("1") ? "" : "";
                    new StringBuilder().append(hint).append(editable).append(",");
                    ((Element) element.getElementsByTagName("ITEM_NAME").item(0)).getChildNodes().item(0).getNodeValue();
                    if (((Element) element.getElementsByTagName("ITEM_CODE").item(0)).getChildNodes().item(0)
                            .getNodeValue().equals("33")) {
                        return true;
                    }
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        private final GroupItemAdapter adapter;

        TouchCallback(GroupItemAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 不需要實作滑動刪除
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                GroupItemViewHolder vh = (GroupItemViewHolder) viewHolder;
                // 呼叫設定為拖動背景的方法
                vh.setDraggingBackground();
            }

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            GroupItemViewHolder vh = (GroupItemViewHolder) viewHolder;

            vh.setNormalBackground();

            hasReordered = true;

        }
    }

    private boolean isCloudListSettingEnabled() {
        for (String code : this.appProps.getProperty("APP_SET_Code").split(",")) {
            if (code.equals("CloudListSetting")) {
                PreferenceStore prefs = new PreferenceStore(this.activity);
                prefs.load();
                return prefs.getBoolean("CloudListSetting", true);
            }
        }
        return false;
    }

    private boolean canSyncCloud() {
        if (ServiceLocator.accountSettings.isCloudEnabled()) return true;
        if (this.isCustomGroup
                && ServiceLocator.pluginApi != null
                && (ServiceLocator.pluginApi.getCloudCount() != 0 || ServiceLocator.pluginApi.getPendingCount() != 0)) {
            return true;
        }
        return false;
    }

    private void onBackRequested() {
        if (hasReordered && !isSaving) {
            isSaving = true;
            saveGroupEdits();
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                navigateTo("Menu", bundle);
            }
        }

        if (isRenaming) isRenaming = false;
    }

    // ========================= Sync methods =========================

    private void syncGroupFromServer() {
        mainHost.showLoading();

        int connectionId = 0;

        if (!AppSettings.groupCode.equals("") && !AppSettings.groupCode.equals("")
                && !AppSettings.groupCode.equals("")) {
            connectionId = PublishTelegram.getInstance()
                    .queryStock("", RequestBuilder.getInstance().getStockUrl(""), new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mainHost.hideLoading();
                        }

                        @Override
                        public void onMessage(TelegramResponse content) {
                            if (content.resultCode == 0 && content.errorCode == 0) {
                                Message msg = new Message();
                                msg.what = MSG_LOAD_DATA;
                                msg.obj = ParserTelegram.parseAccountAlerts(AccessChecker.decodeContent(content.data));
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.show(activity, content.message);
                            }
                            mainHost.hideLoading();
                        }

                    });
        } else {
            connectionId = PublishTelegram.getInstance()
                    .queryStock("", RequestBuilder.getInstance().getAlertsUrl(""), new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mainHost.hideLoading();
                        }

                        @Override
                        public void onMessage(TelegramResponse content) {
                            if (content.resultCode == 0 && content.errorCode == 0) {
                                Message msg = new Message();
                                msg.what = MSG_LOAD_DATA;
                                msg.obj = ParserTelegram.parseAlerts(AccessChecker.decodeContent(content.data));
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.show(activity, content.message);
                            }
                            if (!osfAlertEnabled || !NetworkManager.getInstance().isSocketConnected("")) {
                                mainHost.hideLoading();
                            }
                        }

                    });
        }

        registerRequest(connectionId);
    }

    private void syncGroupWithAlert() {
        mainHost.showLoading();

        int connectionId = 0;

        if (!AppSettings.groupCode.equals("") && !AppSettings.groupCode.equals("")
                && !AppSettings.groupCode.equals("")) {
            connectionId = PublishTelegram.getInstance()
                    .queryStock("", RequestBuilder.getInstance().getStockUrl(""), new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mainHost.hideLoading();
                        }

                        @Override
                        public void onMessage(TelegramResponse content) {
                            if (content.resultCode == 0 && content.errorCode == 0) {
                                Message msg = new Message();
                                msg.what = MSG_APPEND_DATA;
                                msg.obj = ParserTelegram.parseAccountAlerts(AccessChecker.decodeContent(content.data));
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.show(activity, content.message);
                            }
                            mainHost.hideLoading();
                        }

                    });
        } else {
            connectionId = PublishTelegram.getInstance()
                    .queryStock("", RequestBuilder.getInstance().getAlertsUrl(""), new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mainHost.hideLoading();
                        }

                        @Override
                        public void onMessage(TelegramResponse content) {
                            if (content.resultCode == 0 && content.errorCode == 0) {
                                Message msg = new Message();
                                msg.what = MSG_APPEND_DATA;
                                msg.obj = ParserTelegram.parseAlerts(AccessChecker.decodeContent(content.data));
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.show(activity, content.message);
                            }
                            mainHost.hideLoading();
                        }

                    });
        }

        registerRequest(connectionId);
    }

    private void saveGroupEdits() {
        mainHost.showLoading();

        StringBuilder sb_sortedstks = new StringBuilder();
        if (itemCodes != null) {
            int iterCount = itemCodes.length;
            if (iterCount > 0) {
                for (String code : itemCodes) {
                    boolean shouldDelete = deleteSet.containsKey(code) && deleteSet.getBoolean(code);
                    if (!shouldDelete) {
                        sb_sortedstks.append(code).append(",");
                    }
                }
            }
        }

        requestToken = AccessChecker.getLoginTime(NetworkManager.getInstance().timeOffset);


        customDataSnapshot = customListStore.buildCustomData(this.activity, this.groupCode, sb_sortedstks.toString());
        if (sb_sortedstks.length() == 0) {
            PrefsUtil.saveString(this.activity, "SOULD_SOUND_PLAY", "0");
        }


        StringBuilder sb_customSet = new StringBuilder();
        if (!customListStore.isGroupNameEnabled(this.activity)) {
            sb_customSet.append("");
        } else {
            for (String item : this.customItems)
                sb_customSet.append(item).append("@");

        }
        customDataSnapshotEx = sb_customSet.toString();

        encodedCustomData = AccessChecker.mergeCustomData(showNameEdit, customDataSnapshot, sb_customSet.toString());


        final String content = ServiceLocator.moduleApi.transformCustomData(encodedCustomData);
        if (content != null) {
            encodedCustomData = content;
            customDataSnapshot = content;
        }

        if (customDataSnapshot != null && customDataSnapshot.equals(""))
            CrashReporter.report(new Exception("Custom Empty : FinanceListEditManager"), customListManager.getDebugInfo() + "," + customListStore.getData(activity).gsn);


        StringBuilder mpsStkBuilder = new StringBuilder();


        int connectionId = PublishTelegram.getInstance().queryStock("",
                RequestBuilder.getInstance().setGroupStocksUrl(this.activity, AppSettings.groupCode, requestToken, encodedCustomData, customListStore.getMpsData(this.activity, this.groupCode, mpsStkBuilder.toString())),
                new ConnectionListener() {

                    @Override
                    public void onConnect() {
                        isSaving = false;
                        ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        mainHost.hideLoading();
                        enableBackButton();
                    }


                    @Override
                    public void onMessage(TelegramResponse content) {
                        isSaving = false;
                        if (content.resultCode == 0 && content.errorCode == 0) {

                            customListStore.saveData(activity, requestToken, customDataSnapshot, customDataSnapshotEx);

                            if (AppSettings.isHorizontal && initialTtsState != AppSettings.isHorizontal) {
                                AppSettings.isMarketOpen = true;
                            }

                            PrefsUtil.remove(activity, "LIST_STK_NAME_" + AppSettings.groupCode + "_" + AppSettings.loginType);

                            AccessChecker.saveCustomList(activity, requestToken, customDataSnapshot);

                            customListManager.refreshGroup(activity, groupCode);
                            PreferenceStore prefs = new PreferenceStore(activity);
                            prefs.load();
                            if (!TextUtils.isEmpty(ServiceLocator.pluginApi.getUserId())) {
                                prefs.putString(ServiceLocator.pluginApi.getUserId() + PreferenceKeys.KEY_SELF_GROUP_NAME, customDataSnapshotEx);
                            }
                            if (!((FinanceListEditFragment.this.activity instanceof CloudSyncHost) && ((CloudSyncHost) FinanceListEditFragment.this.activity).requestCloudSync(FinanceListEditFragment.this.groupCode, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            }))) {
                                handler.sendEmptyMessage(MSG_BACK);
                            }
                            ServiceLocator.moduleApi.updateGroup(groupCode, customListManager.getGroupStocks(FinanceListEditFragment.this.activity, groupCode));
                        } else {
                            ToastUtil.show(FinanceListEditFragment.this.activity, content.message);
                            mainHost.hideLoading();
                            enableBackButton();
                        }

                    }
                });

        registerRequest(connectionId);
    }

    /** A save that failed or timed out leaves the back button to confirm again. */
    private void enableBackButton() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FinanceListEditFragment.this.leftActionButton.setEnabled(true);
            }
        });
    }

    final void showToast(final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FinanceListEditFragment.this.toast == null) {
                    FinanceListEditFragment.this.toast = Toast.makeText(FinanceListEditFragment.this.activity, message, Toast.LENGTH_SHORT);
                } else {
                    FinanceListEditFragment.this.toast.setText(message);
                }
                FinanceListEditFragment.this.toast.show();
            }
        });
    }

    // ========================= Handler =========================

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    alertData = (Bundle) msg.obj;
                    if (groupAdapter != null && alertAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                    updateConfirmButton();
                    if (osfAlertEnabled && NetworkManager.getInstance().isSocketConnected("")) {
                        syncGroupWithAlert();
                    }
                    return true;
                case MSG_APPEND_DATA:
                    if (alertData == null || alertData.size() == 0) {
                        alertData = (Bundle) msg.obj;
                    } else {
                        Bundle newAlertData = (Bundle) msg.obj;
                        alertData.putAll(newAlertData);
                    }

                    if (groupAdapter != null && alertAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                    updateConfirmButton();
                    return true;
                case MSG_CLEAR_DATA:
                    alertData.clear();
                    if (groupAdapter != null && alertAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }

                    updateConfirmButton();
                    return true;
                case MSG_REMOVE_ALERT:
                    alertData.remove((String) msg.obj);
                    if (groupAdapter != null && alertAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }

                    updateConfirmButton();
                    return true;
                case MSG_BACK:
                    if (!FinanceListEditFragment.this.isDestroyed) {
                        if (!isRenaming) {
                            FinanceListEditFragment.this.mainHost.hideLoading();
                            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
                                Bundle backBundle = new Bundle();
                                backBundle.putBoolean("Back", false);
                                FinanceListEditFragment.this.navigateTo("Menu", backBundle);
                            } else {
                                FinanceListEditFragment.this.activity.onBackPressed();
                            }
                        } else {
                            isRenaming = false;
                            if (titleView != null && !editedGroupName.equals("")) {
                                DisplayUtil.setTextWithSize((TextView) FinanceListEditFragment.this.titleView, editedGroupName, (int) DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) / 2, DisplayUtil.dp(FinanceListEditFragment.this.activity, 20));
                            }
                            FinanceListEditFragment.this.mainHost.hideLoading();
                        }

                    }

                    return true;
                case MSG_REFRESH_VIEWS:
                    rightActionButton.setVisibility((currentPage == 1) ? View.VISIBLE : View.INVISIBLE);
                    if (appProps.getProperty("CUSTOM_LIST_EDITABLE", "").equals("") && isCustomGroup) {
                        ImageView nameEdit = actionBarView.findViewById(IdRes2.imageView1);
                        nameEdit.setVisibility((currentPage == 0) ? View.VISIBLE : View.GONE);
                    }
                    if (AppSettings.refreshCount == 3) {
                        if (FinanceListEditFragment.this.customListStore.isGroupNameEnabled(FinanceListEditFragment.this.activity) && FinanceListEditFragment.this.isCustomGroup == false) {
                            for (int j = 0; j < FinanceListEditFragment.this.customItems.length; j++) {
                                if (FinanceListEditFragment.this.customItems[j].indexOf("name" + FinanceListEditFragment.this.groupCode + ":") != -1) {
                                    int index = FinanceListEditFragment.this.customItems[j].indexOf(":");
                                    FinanceListEditFragment.this.displayName = FinanceListEditFragment.this.customListManager.getGroupNameBundle(FinanceListEditFragment.this.activity, EnumSet.CustomListType.ALL).getString(FinanceListEditFragment.this.groupCode);
                                    try {
                                        FinanceListEditFragment.this.displayName = URLDecoder.decode(FinanceListEditFragment.this.customItems[j].substring(index + 1, FinanceListEditFragment.this.customItems[j].length()), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ((TextView) FinanceListEditFragment.this.titleView).setText(currentPage == 0 ? displayName : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
                        } else {
                            ((TextView) FinanceListEditFragment.this.titleView).setText(currentPage == 0 ? FinanceListEditFragment.this.customListManager.getGroupNameBundle(FinanceListEditFragment.this.activity, EnumSet.CustomListType.ALL).getString(FinanceListEditFragment.this.groupCode) : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
                        }
                    } else if (FinanceListEditFragment.this.customListStore.isGroupNameEnabled(FinanceListEditFragment.this.activity) && FinanceListEditFragment.this.isCustomGroup == false) {
                        for (int j = 0; j < FinanceListEditFragment.this.customItems.length; j++) {
                            if (FinanceListEditFragment.this.customItems[j].indexOf("name" + FinanceListEditFragment.this.groupCode + ":") != -1) {
                                int index = FinanceListEditFragment.this.customItems[j].indexOf(":");
                                FinanceListEditFragment.this.displayName = FinanceListEditFragment.this.customListManager.getGroupNameBundle(FinanceListEditFragment.this.activity, EnumSet.CustomListType.ALL).getString(FinanceListEditFragment.this.groupCode);
                                try {
                                    FinanceListEditFragment.this.displayName = URLDecoder.decode(FinanceListEditFragment.this.customItems[j].substring(index + 1, FinanceListEditFragment.this.customItems[j].length()), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        DisplayUtil.setTextWithSize(((TextView) FinanceListEditFragment.this.titleView), currentPage == 0 ? displayName : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) / 2, DisplayUtil.dp(FinanceListEditFragment.this.activity, 20));
                    } else {
                        DisplayUtil.setTextWithSize(((TextView) FinanceListEditFragment.this.titleView), currentPage == 0 ? FinanceListEditFragment.this.customListManager.getGroupNameBundle(FinanceListEditFragment.this.activity, EnumSet.CustomListType.ALL).getString(FinanceListEditFragment.this.groupCode) : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) / 2, DisplayUtil.dp(FinanceListEditFragment.this.activity, 20));
                    }
                    if (FinanceListEditFragment.this.showNameEdit && currentPage == 0) {
                        if (FinanceListEditFragment.this.nameEditView != null)
                            ((ImageView) FinanceListEditFragment.this.nameEditView).setVisibility(View.VISIBLE);
                    } else {
                        if (FinanceListEditFragment.this.nameEditView != null)
                            ((ImageView) FinanceListEditFragment.this.nameEditView).setVisibility(View.GONE);
                    }
                    updatePageDots(FinanceListEditFragment.this.currentPage);
                    return true;
                default:
                    return false;
            }
        }
    });

    class AlertItemAdapter extends BaseAdapter {

        private int conditionWidth = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 40);
        private int conditionHeight = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 30);
        private int deleteWidth = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 40);
        private int deleteHeight = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 30);
        private int columnWidth = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 80);
        private int nameWidth = (int) DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) - columnWidth * 2;

        @Override
        public int getCount() {
            return itemCodes == null ? 0 : itemCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return itemData.getParcelable(itemCodes[position]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlertItemAdapter.AlertItemHolder holder;
            View view;

            if (convertView == null) {
                holder = new AlertItemAdapter.AlertItemHolder();
                view = FinanceListEditFragment.this.activity.getLayoutInflater().inflate(LayoutRes.list_finance_list_edit_manager_alert, parent, false);
                holder.deleteImage = (ImageView) view.findViewWithTag("ImageDelete");
                holder.nameText = (DratetoTextView) view.findViewWithTag("TextName");
                holder.nameSub1 = (TextView) view.findViewWithTag("TextNameSub1");
                holder.nameSub2 = (TextView) view.findViewWithTag("TextNameSub2");
                holder.conditionText = (TextView) view.findViewWithTag("TextCondition");

                holder.nameText.setStkItemKey("NAME");

                view.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                view.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(this.nameWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                view.findViewWithTag("ViewCondition").setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                ViewGroup.LayoutParams params = holder.deleteImage.getLayoutParams();
                params.width = this.deleteWidth;
                params.height = this.deleteHeight;
                holder.deleteImage.setLayoutParams(params);

                params = holder.conditionText.getLayoutParams();
                params.width = this.conditionWidth;
                params.height = this.conditionHeight;
                holder.conditionText.setLayoutParams(params);

                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 48)));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AlertItemAdapter.AlertItemHolder) view.getTag();
            }

            if (alertData == null || (alertData.getSerializable(itemCodes[position]) == null) || alertData.getParcelableArrayList(itemCodes[position]).size() == 0) {
                holder.deleteImage.setClickable(false);
                holder.deleteImage.setImageResource(DrawableRes.ic_alert_delete_disabled);
                holder.conditionText.setBackgroundResource(DrawableRes.ic_phone_alarm_disabled);
                holder.conditionText.setTextColor(0xFF666666);
                DisplayUtil.setTextWithSize(holder.conditionText, "0", this.conditionWidth, DisplayUtil.dp(FinanceListEditFragment.this.activity, 16));
            } else {
                holder.deleteImage.setClickable(true);
                holder.deleteImage.setImageResource(DrawableRes.ic_alert_delete_normal);
                holder.deleteImage.setOnClickListener(new DeleteClickListener(position));
                holder.conditionText.setBackgroundResource(DrawableRes.ic_phone_alarm_normal);
                holder.conditionText.setTextColor(Color.WHITE);
                DisplayUtil.setTextWithSize(holder.conditionText, String.valueOf(alertData.getParcelableArrayList(itemCodes[position]).size()), this.conditionWidth, DisplayUtil.dp(FinanceListEditFragment.this.activity, 16));
            }

            holder.nameText.setTextSize(DisplayUtil.dp(FinanceListEditFragment.this.activity, 18));
            holder.nameText.setGravity(Gravity.CENTER);
            STKItem item = (STKItem) itemData.getParcelable(itemCodes[position]);
            if (item != null && item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
                holder.nameText.setStkItemKey("CODE");
            } else {
                holder.nameText.setStkItemKey("NAME");
            }
            holder.nameText.setSTKItem((STKItem) itemData.getParcelable(itemCodes[position]));
            holder.nameText.invalidate();

            return view;
        }

        private class AlertItemHolder {
            ImageView deleteImage;
            DratetoTextView nameText;
            TextView nameSub1;
            TextView nameSub2;
            TextView conditionText;
        }

        private class DeleteClickListener implements View.OnClickListener {
            int position;

            public DeleteClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = MSG_REMOVE_ALERT;
                msg.obj = itemCodes[position];
                handler.sendMessage(msg);
            }
        }

    }

    private class GroupItemAdapter extends RecyclerView.Adapter<GroupItemViewHolder> {

        @Override
        public int getItemCount() {
            return itemCodes == null ? 0 : itemCodes.length;
        }

        @Override
        public void onBindViewHolder(final GroupItemViewHolder holder, int position) {

            STKItem item = (STKItem) itemData.getParcelable(itemCodes[position]);


            holder.alertText.setBackgroundResource(DrawableRes.ic_alert_off);
            holder.alertText.setVisibility(View.VISIBLE);
            holder.alertText.setContentDescription(position + "");
            holder.newsText.setBackgroundResource(DrawableRes.img_news_subscribe_pressed);
            holder.newsText.setContentDescription(position + "");
            holder.checkBox.setContentDescription(position + "");
            holder.moveImage.setContentDescription("移動自選位置" + position);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int currentPosition = holder.getAdapterPosition();
                    hasReordered = true;
                    deleteSet.putBoolean(itemCodes[currentPosition], !deleteSet.getBoolean(itemCodes[currentPosition], false));
                }
            });

            if (AppSettings.isTouchEnabled && !STKItem.isIndex(item) && !STKItem.isSpecial(item)) {
                holder.hornImage.setVisibility(View.VISIBLE);
                holder.hornImage.setContentDescription(position + "");
                holder.hornImage.setImageResource(hornSet.getBoolean(itemCodes[position], false) ? DrawableRes.ic_horn_on : DrawableRes.ic_horn_off);
                holder.hornImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int currentPosition = holder.getAdapterPosition();
                        if (hornSet.containsKey(itemCodes[currentPosition])) {
                            hornSet.remove(itemCodes[currentPosition]);
                            holder.hornImage.setImageResource(DrawableRes.ic_horn_off);
                            TtsSettings.setEnabled(activity, groupCode, itemCodes[currentPosition], Boolean.FALSE);
                        } else {
                            // 檢查限制
                            if (hornSet.size() < Integer.parseInt(appProps.getProperty("TTS_Max_Limit"))) {
                                holder.hornImage.setImageResource(DrawableRes.ic_horn_on);
                                hornSet.putBoolean(itemCodes[currentPosition], true);
                                TtsSettings.setEnabled(activity, groupCode, itemCodes[currentPosition], Boolean.TRUE);
                                if (AppSettings.isTouchEnabled)
                                    ttsSwitch.switchToOn();
                            } else {
                                DialogUtil.createAlertDialog(activity,
                                        String.format(labels.getProperty("TTS_REACH_MAX_LIMIT"), appProps.getProperty("TTS_Max_Limit")),
                                        null).show();
                            }
                        }
                    }
                });
            } else {
                holder.hornImage.setVisibility(View.INVISIBLE);
            }
            if (alertData != null && alertData.getSerializable(itemCodes[position]) != null && alertData.getParcelableArrayList(itemCodes[position]).size() != 0) {
                holder.alertText.setBackgroundResource(DrawableRes.ic_alert_on_empty);
                DisplayUtil.setTextWithSize(holder.alertText, String.valueOf(alertData.getParcelableArrayList(itemCodes[position]).size()), (int) DisplayUtil.dp(activity, 30), DisplayUtil.dp(activity, 14));
            } else {
                holder.alertText.setBackgroundResource(DrawableRes.ic_alert_off);
                holder.alertText.setText("");
            }
            holder.alertText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int currentPosition = holder.getAdapterPosition();
                    if (!osfAlertEnabled && STKItem.isOverseasFutures((STKItem) itemData.getParcelable(itemCodes[currentPosition]))) {
                        ToastUtil.show(activity, labels.getProperty("OSF_NOT_SUPPORT_ALERT", "海期商品目前不支援警示設定功能。"));
                        return;
                    }
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "AlertNotification");

                    Bundle stock = new Bundle();
                    stock.putParcelable("", itemData.getParcelable(itemCodes[currentPosition]));
                    config.putBundle("Config", stock);

                    mainHost.openFunction(config);

                }

            });

            holder.newsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int currentPosition = holder.getAdapterPosition();
                    if (alertData != null && alertData.getSerializable(itemCodes[currentPosition]) != null
                            && alertData.getParcelableArrayList(itemCodes[currentPosition]).size() != 0) {
                        int totalFields = alertData.getParcelableArrayList(itemCodes[currentPosition]).size();
                        Bundle tempBundle = new Bundle();
                        for (int i = 0; i < totalFields; i++) {
                            tempBundle = (Bundle) alertData.getParcelableArrayList(itemCodes[currentPosition]).get(i);
                            if (tempBundle.getString("ConditionType").equals("33")) {
                                saveGroupAlertsWithoutCustom(currentPosition);
                                return;
                            }

                        }
                    }
                    saveGroupAlerts(currentPosition);
                }
            });


            String newsConfigFile = null;
            if (item != null && item.marketType != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(item.marketType).append(item.subType);
                newsConfigFile = AccessChecker.getNewsConfigFile(activity, sb.toString());
            }
            if (newsConfigFile != null && AccessChecker.canSetAlert(activity, item)) {
                holder.alertText.setVisibility(View.VISIBLE);
                if (hasCustomNotifyItem(newsConfigFile))
                    holder.newsText.setBackgroundResource(DrawableRes.img_news_subscribe_pressed);
                else {
                    holder.newsText.setBackgroundResource(DrawableRes.img_news_subscribe_disable);
                    holder.newsText.setOnClickListener(null);
                }
            } else {
                holder.alertText.setVisibility(View.INVISIBLE);
                holder.newsText.setBackgroundResource(DrawableRes.img_news_subscribe_disable);
                holder.newsText.setOnClickListener(null);
                holder.alertText.setOnClickListener(null);
            }

            if (alertData != null && alertData.getSerializable(itemCodes[position]) != null && alertData.getParcelableArrayList(itemCodes[position]).size() != 0) {
                int totalFields = alertData.getParcelableArrayList(itemCodes[position]).size();
                Bundle tempBundle = new Bundle();
                for (int i = 0; i < totalFields; i++) {
                    tempBundle = (Bundle) alertData.getParcelableArrayList(itemCodes[position]).get(i);
                    if (tempBundle.getString("ConditionType").equals("33")) {
                        holder.newsText.setBackgroundResource(DrawableRes.img_news_subscribe_normal);
                        break;
                    }
                }
            } else {
                if (hasCustomNotifyItem(newsConfigFile)) {
                    holder.newsText.setBackgroundResource(DrawableRes.img_news_subscribe_pressed);
                } else {
                    holder.newsText.setBackgroundResource(DrawableRes.img_news_subscribe_disable);
                }
            }
            holder.checkBox.setChecked(deleteSet.getBoolean(itemCodes[position], false));

            holder.nameText.setTextSize(DisplayUtil.dp(activity, 18));
            holder.nameText.setGravity(Gravity.CENTER);

            if (item != null && item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
                holder.nameText.setStkItemKey("CODE");
            } else {
                holder.nameText.setStkItemKey("NAME");
            }
            holder.nameText.setSTKItem(item);
            holder.nameText.invalidate();
            if (AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("") || AppSettings.groupCode.equals("")) {
                holder.newsText.setVisibility(View.INVISIBLE);
                holder.newsText.setOnClickListener(null);
                holder.alertText.setVisibility(View.INVISIBLE);
                holder.alertText.setOnClickListener(null);
            }
        }

        @Override
        public GroupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(FinanceListEditFragment.this.activity).inflate(LayoutRes.list_finance_list_edit_manager_edit, parent, false);
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 48)));
            GroupItemViewHolder vh = new GroupItemViewHolder(v);
            return vh;
        }

        //拖動排序
        public void moveItem(int oldPosition, int newPosition) {
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++)
                    Collections.swap(Arrays.asList(FinanceListEditFragment.this.itemCodes), i, i + 1);
            } else {
                for (int i = oldPosition; i > newPosition; i--)
                    Collections.swap(Arrays.asList(FinanceListEditFragment.this.itemCodes), i, i - 1);
            }

            notifyItemMoved(oldPosition, newPosition);
            if (FinanceListEditFragment.this.alertAdapter != null)
                FinanceListEditFragment.this.alertAdapter.notifyDataSetChanged();

        }
    }

    private class GroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        DratetoCheckBox checkBox;
        ImageView hornImage;
        TextView alertText;
        TextView newsText;
        ImageView moveImage;
        DratetoTextView nameText;
        TextView nameSub1;
        TextView nameSub2;

        private int iconSize = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 30);
        private int checkSize = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 25);
        private int columnWidth = (int) DisplayUtil.dp(FinanceListEditFragment.this.activity, 50);
        private int nameWidth = (int) DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) - columnWidth * 5;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            checkBox = (DratetoCheckBox) itemView.findViewWithTag("ImageDelete");
            hornImage = (ImageView) itemView.findViewWithTag("ImageHorn");
            moveImage = (ImageView) itemView.findViewWithTag("ImageMove");
            nameText = (DratetoTextView) itemView.findViewWithTag("TextName");
            nameText.setStkItemKey("NAME");
            nameSub1 = (TextView) itemView.findViewWithTag("TextNameSub1");
            nameSub2 = (TextView) itemView.findViewWithTag("TextNameSub2");
            newsText = (TextView) itemView.findViewWithTag("TextNews");
            alertText = (TextView) itemView.findViewWithTag("TextAlert");

            itemView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(this.nameWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewHorn").setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewNews").setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

            ViewGroup.LayoutParams params = checkBox.getLayoutParams();
            params.width = params.height = this.checkSize;
            checkBox.setLayoutParams(params);
            params = hornImage.getLayoutParams();
            params.width = params.height = this.iconSize;
            hornImage.setLayoutParams(params);
            params = moveImage.getLayoutParams();
            params.width = params.height = this.iconSize;
            moveImage.setLayoutParams(params);

            params = newsText.getLayoutParams();
            params.width = params.height = this.iconSize;
            newsText.setLayoutParams(params);
            params = alertText.getLayoutParams();
            params.width = params.height = this.iconSize;
            alertText.setLayoutParams(params);

            moveImage.setOnTouchListener(this);
        }

        public void setNormalBackground() {
            itemView.setBackgroundColor(Color.TRANSPARENT);

        }

        public void setDraggingBackground() {
            itemView.setBackgroundColor(0xA010A010);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;

        }


    }

    private class NameClickListener implements View.OnClickListener {

        private final String groupName;

        NameClickListener(String groupName) {
            this.groupName = groupName;
        }

        @Override
        public void onClick(View view) {
            View editView = createCustomEditView();
            CustomDialog dialog = DialogUtil.createCustomDialog(activity, -999, groupName, editView,
                    labels.getProperty("CONFIRM", ""),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = customEditText.getText().toString();
                            if (name.equals("")) {
                                showToast(labels.getProperty("DONOT_USE_NULL", "群組名稱不可為空"));
                                return;
                            }
                            editedGroupName = name;
                            isRenaming = true;
                            saveGroupEdits();
                            dialog.dismiss();
                        }
                    },
                    labels.getProperty("CANCEL", ""),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
            dialog.setDismissOnConfirm(false);
            dialog.show();
        }
    }

    // ========================= Base overrides =========================

    @Override
    protected void onServerResponse(ServerInfo serverInfo) {
        if (serverInfo.status == 0) {
            syncGroupFromServer();
        } else {
            this.mainHost.hideLoading();
        }

    }


    protected void restoreState(Bundle args) {
        if (args == null) {
            this.groupCode = this.args.getString("Gid");
            this.itemCodes = this.args.getStringArray("GroupItemCode");
            this.itemData = this.args.getBundle("GroupItemData");
            this.alertData = new Bundle();
            this.deleteSet = new Bundle();
            this.hornSet = new Bundle();
            this.currentPage = 0;
            if (this.itemCodes != null) {
                for (String itemCode : this.itemCodes) {
                    if (TtsSettings.isEnabled(this.activity, this.groupCode, itemCode)) {
                        this.hornSet.putBoolean(itemCode, true);
                    }
                }
            }
            this.initialTtsState = AppSettings.isHorizontal;
        } else {
            this.groupCode = args.getString("Gid");
            this.itemCodes = args.getStringArray("GroupItemCode");
            ArrayList<STKItem> stkItems = STKItem.parseList(args.getString("GroupItemData"));
            this.itemData = new Bundle();
            if (stkItems != null && !stkItems.isEmpty()) {
                for (STKItem stkItem : stkItems) {
                    this.itemData.putParcelable(stkItem.code, stkItem);
                }
            }
            this.alertData = args.getBundle("AlertData");
            this.deleteSet = args.getBundle("DeleteSet");
            this.hornSet = args.getBundle("HornSet");
            this.currentPage = args.getInt("Page");
        }

        this.isCustomGroup = !TextUtils.isEmpty(this.groupCode)
                && ServiceLocator.moduleApi != null
                && ServiceLocator.moduleApi.isCloudGroup(this.groupCode);
        if (!isCloudListSettingEnabled()) {
            ServiceLocator.accountSettings.isCloudEnabled();
        }
        this.hasCloudAccess = canSyncCloud();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewReady = true;
        super.onCreateView(inflater, container, savedInstanceState);


        this.mainHost.setBottomMenuVisible(false);
        this.labels = ConfigLoader.loadLabels(this.activity);


        this.appProps = ConfigLoader.loadAppProps(this.activity);

        if (this.appProps.containsKey("OPEN_OSF_ALERT")) {
            if (ConfigLoader.loadAppProps(this.activity).getProperty("OPEN_OSF_ALERT").equals("")) {
                osfAlertEnabled = true;

            } else {
                osfAlertEnabled = false;
            }
        } else {
            osfAlertEnabled = false;
        }
        showNameEdit = this.activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName) && groupCode.matches("") ? true : false;
        customItems = customListStore.getData(activity).getGroupNames(false).split("@");

        this.actionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarView = inflater.inflate(LayoutRes.actionbar_finance_list_edit, container, false);
        this.titleView = this.actionBarView.findViewById(IdRes2.actionbar_title);
        ((TextView) this.titleView).setGravity(Gravity.CENTER);

        if (this.customListStore.isGroupNameEnabled(this.activity) && this.isCustomGroup == false) {
            this.displayName = "";
            for (int i = 0; i < this.customItems.length; i++) {
                if (this.customItems[i].indexOf("name" + this.groupCode + ":") != -1) {
                    int index = this.customItems[i].indexOf(":");
                    this.displayName = this.customListManager.getGroupNameBundle(this.activity, EnumSet.CustomListType.ALL).getString(this.groupCode);
                    try {
                        this.displayName = URLDecoder.decode(this.customItems[i].substring(index + 1, this.customItems[i].length()), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            DisplayUtil.setTextWithSize(((TextView) FinanceListEditFragment.this.titleView), currentPage == 0 ? FinanceListEditFragment.this.displayName : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) / 2, DisplayUtil.dp(FinanceListEditFragment.this.activity, 20));
        } else {
            DisplayUtil.setTextWithSize(((TextView) FinanceListEditFragment.this.titleView), currentPage == 0 ? FinanceListEditFragment.this.customListManager.getGroupNameBundle(FinanceListEditFragment.this.activity, EnumSet.CustomListType.ALL).getString(FinanceListEditFragment.this.groupCode) : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.screenWidth(FinanceListEditFragment.this.activity) / 2, DisplayUtil.dp(FinanceListEditFragment.this.activity, 20));

        }


        this.leftActionButton = (TextView) this.actionBarView.findViewById(IdRes2.actionbar_left);
        this.leftActionButton.setVisibility(View.VISIBLE);
        this.leftActionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dp(getContext(), 16));
        this.leftActionButton.setTextColor(SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
        this.leftActionButton.setText(this.labels.getProperty("CONFIRM", ""));
        Drawable drawable = this.activity.getResources().getDrawable(DrawableRes.stockinfo_back_btn);
        drawable.setBounds(0, 0, (int) DisplayUtil.dp(this.activity, 25), (int) DisplayUtil.dp(this.activity, 25));
        this.leftActionButton.setCompoundDrawables(drawable, null, null, null);
        this.rightActionButton = this.actionBarView.findViewById(IdRes2.actionbar_right);
        ((DratetoActionBarButton) this.rightActionButton).setTextColor(SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
        ((DratetoActionBarButton) this.rightActionButton).setText(this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));
        this.nameEditView = this.actionBarView.findViewById(IdRes2.name_edit);
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) nameEditView.getLayoutParams();
        layoutParams.height = (int) DisplayUtil.screenHeight(activity) / 17;
        layoutParams.width = (int) DisplayUtil.screenWidth(activity) / 10;
        nameEditView.setLayoutParams(layoutParams);
        nameEditView.setContentDescription("");
        if (this.showNameEdit && currentPage == 0) {
            ((ImageView) this.nameEditView).setVisibility(View.VISIBLE);
            this.nameEditView.setOnClickListener(renameClickListener);
        } else {
            ((ImageView) this.nameEditView).setVisibility(View.GONE);
        }
        this.leftActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                FinanceListEditFragment.this.onBackRequested();
            }
        });

        this.rightActionButton.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.ACTION_BUTTON_BACKGROUND));
        this.rightActionButton.setVisibility(this.currentPage == 1 ? View.VISIBLE : View.INVISIBLE);
        this.rightActionButton.setOnClickListener(this.deleteAllClickListener);
        if (appProps.getProperty("CUSTOM_LIST_EDITABLE", "").equals("") && isCustomGroup) {

            String groupName = this.customListManager.getGroupNameBundle(this.activity, EnumSet.CustomListType.ALL).getString(this.groupCode);
            ImageView nameEdit = actionBarView.findViewById(IdRes2.imageView1);
            nameEdit.setVisibility((currentPage == 0) ? View.VISIBLE : View.GONE);
            nameEdit.setOnClickListener(new NameClickListener(groupName));
        }
        this.actionBar().setCustomView(this.actionBarView);


        int columnWidth = (int) DisplayUtil.screenWidth(this.activity) / 4;
        float textSize = DisplayUtil.dp(this.activity, 18);

        this.contentView = inflater.inflate(LayoutRes.fragment_finance_list_edit_manager, container, false);
        DisplayUtil.setTextWithSize((TextView) this.contentView.findViewWithTag(""), this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_TTS", ""), columnWidth, textSize);
        DisplayUtil.setTextWithSize((TextView) this.contentView.findViewWithTag("TextAlert"), this.labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), columnWidth, textSize);

        this.dotContainer = (LinearLayout) contentView.findViewWithTag("ViewDot");
        RelativeLayout.LayoutParams dotParams = (RelativeLayout.LayoutParams) dotContainer.getLayoutParams();
        dotParams.height = (int) DisplayUtil.dp(this.activity, 10);
        dotContainer.setLayoutParams(dotParams);

        for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
            View dot = new ImageView(this.activity);
            dot.setBackgroundResource(DrawableRes.ic_dot_gray);
            LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams((int) DisplayUtil.dp(this.activity, 8), (int) DisplayUtil.dp(this.activity, 8));
            dotLayoutParams.leftMargin = (int) DisplayUtil.dp(this.activity, 2);
            dotLayoutParams.rightMargin = (int) DisplayUtil.dp(this.activity, 2);
            dotContainer.addView(dot, dotLayoutParams);
        }
        updatePageDots(this.currentPage);

        ttsSwitch = (SwitchButton) contentView.findViewWithTag("SwitchTTS");
        ttsSwitch.setContentDescription("SwitchTTS");
        if (AppSettings.isHorizontal) {
            this.ttsSwitch.switchToOn();
        } else {
            this.ttsSwitch.switchToOff();
        }

        ttsSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean checked) {
                AppSettings.isMarketOpen = checked != initialTtsState && checked != false;

                if (checked) {
                    AppSettings.isHorizontal = true;
                    PrefsUtil.saveString(FinanceListEditFragment.this.activity, "REPORT_PRICE_ON", "");
                } else {
                    AppSettings.isHorizontal = false;
                    PrefsUtil.saveString(FinanceListEditFragment.this.activity, "REPORT_PRICE_ON", "OFF");
                }
            }
        });

        alertSwitch = (SwitchButton) contentView.findViewWithTag("SwitchAlert");
        alertSwitch.setContentDescription("SwitchAlert");
        if (this.appProps.getProperty("AlertSetting", "").equals("")) {
            boolean isPushSwitchOn = true;
            PushSettings settings = PushSettings.getInstance();
            for (PushSettings.Item setting : settings.getItems()) {
                if (setting.code.equals("02")) {
                    if (setting.enabled) {
                        isPushSwitchOn = true;
                    } else {
                        isPushSwitchOn = false;
                    }
                    break;
                }
            }

            if (isPushSwitchOn) {
                alertSwitch.switchToOn();
            } else {
                alertSwitch.switchToOff();
            }

            alertSwitch.setenable(settings.isUnlocked());
            alertSwitch.setLockedClickedListener(new SwitchButton.LockedClickListener() {
                @Override
                public void onLockedClicked(View v) {
                    DialogUtil.createBuilder(activity)
                            .setTitle(labels.getProperty("MSG_NOTIFICATION"))
                            .setMessage(labels.getProperty("SYSTEM_SETTING_PUSHMESSAGESETTING_HINT"))
                            .setPositiveButton(labels.getProperty("FOWARD"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    args.putString("functionName", labels.getProperty("SYSTEM_SETTING_PUSH"));
                                    args.putString("functionID", "PushMessageSetting");
                                    Bundle configBundle = new Bundle();
                                    configBundle.putBundle("Config", args);
                                    configBundle.putString("FunctionType", "EventManager");
                                    configBundle.putString("FunctionEvent", "PushMessageSetting");
                                    mainHost.openFunction(configBundle);
                                }
                            })
                            .setNegativeButton(labels.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).show();
                }

            });

            alertSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                @Override
                public void onCheckedChange(boolean checked) {
                    if (checked) {
                        for (PushSettings.Item pushItem : PushSettings.getInstance().getItems()) {
                            if (pushItem.code.equals("02")) {
                                pushItem.enabled = true;
                            }
                        }
                        AccessChecker.savePushSettings(activity);
                    } else {

                        DialogUtil.createBuilder(activity)
                                .setTitle(labels.getProperty("MSG_NOTIFICATION"))
                                .setMessage(labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_CLOSE_HINT"))
                                .setPositiveButton(labels.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (PushSettings.Item pushItem : PushSettings.getInstance().getItems()) {
                                            if (pushItem.code.equals("02")) {
                                                pushItem.enabled = false;
                                            }
                                        }
                                        AccessChecker.savePushSettings(activity);
                                    }
                                })
                                .setNegativeButton(labels.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertSwitch.switchToOn();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                alertSwitch.switchToOn();
                            }

                        }).show();
                    }
                }
            });
        } else {
            contentView.findViewWithTag("TextAlert").setVisibility(View.GONE);
            alertSwitch.setVisibility(View.GONE);
        }
        this.isDestroyed = false;

        pager = (ViewPager) contentView.findViewWithTag("ViewPager");
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setCurrentItem(this.currentPage);

        return this.contentView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.isDestroyed = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && this.leftActionButton.isEnabled()) {
            this.leftActionButton.setEnabled(false);
            this.onBackRequested();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppSettings.isSecureMode != false) {
            ((CloudSyncHost) this.activity).requestCloudSync(this.groupCode, ICloudSyncListener.ActionType.CtyDownload, this);
        } else {

            this.syncGroupFromServer();

        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("", this.groupCode);
        outState.putStringArray("GroupItemCode", this.itemCodes);
        if (this.itemCodes != null && this.itemCodes.length > 0) {
            ArrayList<STKItem> stkItems = new ArrayList<>();
            for (String item : this.itemCodes) {
                stkItems.add((STKItem) this.itemData.getParcelable(item));
            }
            outState.putString("GroupItemData", STKItem.toListString(stkItems));
        }
        outState.putBundle("AlertData", this.alertData);
        outState.putBundle("DeleteSet", this.deleteSet);
        outState.putBundle("HornSet", this.hornSet);
        outState.putInt("Page", this.currentPage);

        outState.putString("getUniquePhone", ClientInfo.getUniqueId());
    }

    @Override
    public void onStop() {
        super.onStop();
        try {

            View view = recyclerView.getChildAt(0);
            if (view != null) this.scrollOffset = view.getTop();
        } catch (Exception e) {
            e.printStackTrace();
            this.scrollPosition = 0;
            this.scrollOffset = 0;
        }
    }
}
