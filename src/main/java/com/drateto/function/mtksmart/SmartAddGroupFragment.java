/*
 * Drives a screen that creates or edits a named group of condition ids. It shows a name field, a
 * tab bar bound to a pager of condition pages, and a bottom bar with the chosen-condition count
 * and the count of matching items. onCreate takes its state from saved state or arguments, and
 * onResume posts either a push to the current page or a reload. loadCheckedData sorts the chosen
 * ids into one feature list and four index-flag lists through SmartCodeStore.codeTable, then sends
 * a match query whose reply adds matched entries to the same lists and posts handler messages that
 * refresh the bottom counts and pass the lists to the visible page by calling that page's
 * onActivityResult directly. Pages hand selections back through this fragment's onActivityResult
 * as id bundles, and the next button checks the name and the count before passing the name and ids
 * on.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.SmartCodeInfo;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartMatchResult;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.MaxByteLengthWatcher;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SmartTabLayout;

import app.net.ConnectionListener;
import app.net.PacketCodec;
import app.net.TelegramResponse;
import parser.SmartTelegramParser;
import request.SmartTelegramBuilder;
import storage.PreferenceStore;
import toast.DialogUtil;

import java.util.ArrayList;

/**
 * Keeps the whole screen's state in fields shared by the view listeners, the handler callback and
 * the match-query listener. isAdd decides whether the chosen ids come from featureBundle and
 * indexFlagBundle (add mode) or from chosenIds (edit mode).
 */
public class SmartAddGroupFragment extends BaseFragment {
    private static String TAG = "a";
    public static String ACTION_IS_ADD = "Action_IsAdd";// 新增選股or編輯選股
    private static boolean DEBUG = false;
    private View rootView;//根view
    private View actionBarView;
    /**
     * Set in onCreateView to 30% of the screen width; the text fit widths and the delete icon size
     * are derived from it.
     */
    private int itemWidth;
    /**
     * A tenth of the screen height; the bottom bar takes nine tenths of it.
     */
    private int bottomHeight;
    /**
     * True when the chosen ids come from the two bundles; set from arguments or saved state, and
     * forced to true once a page returns data.
     */
    private boolean isAdd;
    /**
     * Set from arguments; cleared only by the first page scroll that settles, which then skips its
     * usual push and tab sync.
     */
    private boolean fromIndexFlag = false;
    /**
     * One-shot flag: set by loadCheckedData for entry from another page through the index flag
     * path, sent once to the index-flag page, then cleared.
     */
    private boolean isOtherPageClick = false;

    //actionbar
    private DratetoActionBarButton cancelButton;
    private DratetoTextView titleText;
    private DratetoActionBarButton editButton;
    private DratetoActionBarButton addConditionButton;
    /**
     * Name shown when editing a saved group; other groups get a numbered name built in
     * onCreateView instead.
     */
    private String existingGroupName = "選股群組";
    private TextView chooseNameLabel;
    private EditText nameEdit;
    private ImageView deleteImage;

    //ViewPager
    private SmartTabLayout tabLayout;
    private DratetoViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    private TabLayout.Tab selectedTab;//当前选中的Tab
    /**
     * pageScrolling marks a page change whose tab sync waits for the pager to go idle; scrollState
     * mirrors the pager's last scroll state so onPageSelected can tell whether it is already idle.
     */
    private boolean pageScrolling = false;
    private boolean tabSelectPending = false;
    private int scrollState;

    // Bundle
    private Bundle featureBundle;//精選
    private Bundle indexFlagBundle;//指標
    private ArrayList<SmartFace> featureSet;
    private ArrayList<ArrayList<SmartFace>> indexFlagSet;

    //Ids
    private int featureCount = 0;//精選的总数量
    private int indexFlagCount = 0;//指標的总数量
    /**
     * Comma-separated. In add mode loadCheckedData rebuilds it from the two bundles; in edit mode
     * it is the source the bundles are rebuilt from.
     */
    private String chosenIds = "";//传进来的条件Ids

    //底部layout
    private LinearLayout bottomLayout;
    private TextView knowText;
    private TextView alreadyChooseCountText;//已选条件数
    private TextView conditionText;
    private TextView confirmConditionCountText;//符合条件的档数
    private TextView confirmText;
    private DratetoActionBarButton sureButton;
    private int alreadyChooseCount = 0;//已选条件
    private int confirmConditionCount = 0;//符合条件的档数

    /**
     * Recomputed on every text change and read only when the next button is pressed.
     */
    private boolean hasSpecialChar = false;
    private String[] tabNameArray; //Tab名称
    private String[] tabCodeArray;//Tab标识
    private ArrayList<String> tabNames; // Tab名称集合
    /**
     * Page count, taken from the tab codes rather than the names; tabNames needs at least this
     * many entries because getPageTitle indexes it by position.
     */
    private int tabCount;
    /**
     * Index of the page whose data the handler pushes; kept across saved state.
     */
    private int selectedTabIndex = 0;

    private boolean pendingFlag = false;
    private int countTextColor = 0xFFF3AE00;//字体颜色

    private final int MSG_FEATURE_RESULT = 1;//把已选数据传给当前页
    private final int MSG_INDEX_RESULT = 2;//更新底部计数
    private final int MSG_RELOAD = 3;//重新加載精選和指標的消息
    private final int MSG_EMPTY_RESULT = 4;//通知当前页无已选数据
    /**
     * Filled from the same argument as chosenIds, and passed on to pages only when
     * isOtherPageEnter is set.
     */
    private String canNotClickIds = "";

    /**
     * isSavedGroup keeps the existing name and picks the edit title; savedGroupCount is handed on
     * unchanged to the next function; isOtherPageEnter controls whether pages get
     * matchCanNotClick.
     */
    private boolean isSavedGroup = false;
    private int savedGroupCount = 0;
    private boolean isOtherPageEnter = false;


    /**
     * Receives a page's selection. Each returned bundle replaces the stored one along with its
     * checked count, and the tab for the request code gets a badge with that count. Receiving any
     * data switches to add mode, so later counts and ids come from these bundles rather than
     * chosenIds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        InputMethodManager imm = (InputMethodManager) activity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (nameEdit != null)
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        //关闭软键盘

        if (null != data) {
            isAdd = true;
            Bundle bundle = null;
            // A missing extra leaves that bundle and count as they were; a present extra holding a
            // null bundle replaces the bundle but keeps the old count.
            if (data.hasExtra("featureCount")) {
                bundle = data.getBundleExtra("featureCount");
                featureBundle = bundle;
                if (bundle != null)
                    featureCount = bundle.getInt("isCheckCount", 0);
            }
            if (data.hasExtra("indexFlagCount")) {
                bundle = data.getBundleExtra("indexFlagCount");
                indexFlagBundle = bundle;
                if (bundle != null)
                    indexFlagCount = bundle.getInt("isCheckCount_Flag", 0);
            }
            // Request code 0 is the feature tab and 1 the index-flag tab; other codes update no
            // badge, but the bundles are still stored.
            switch (requestCode) {
                case 0:
                    tabLayout.setTabBadge(activity, 0, featureCount);
                    break;
                case 1:
                    tabLayout.setTabBadge(activity, 1, indexFlagCount);
                    break;
                default:
                    break;
            }
            // Only result code 0 reloads the lists and sends a new match query; other codes keep
            // the current lists until the next reload.
            if (resultCode == 0) {
                handler.sendEmptyMessage(MSG_RELOAD);
            }
        }
    }

    /**
     * Loads the message and config property sets used for the labels, then restores state. Every
     * argument key is optional, and an absent key keeps the field's initial value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = ConfigLoader.getMessageProperties(activity);
        configProperties = ConfigLoader.getConfigProperties(activity);
        if (null != savedInstanceState) {
            // Saved state takes precedence over the arguments, and these keys must match
            // onSaveInstanceState.
            selectedTabIndex = savedInstanceState.getInt("recordedAddTab");
            isAdd = savedInstanceState.getBoolean(ACTION_IS_ADD);
            isSavedGroup = savedInstanceState.getBoolean("CustomBoolean");
            isOtherPageEnter = savedInstanceState.getBoolean("OtherPageBol");
            fromIndexFlag = savedInstanceState.getBoolean("FromIndexFlag");
            existingGroupName = savedInstanceState.getString("existOldName");
            chosenIds = savedInstanceState.getString("alreadyChooseUid");
            savedGroupCount = savedInstanceState.getInt("SaveListPosition");
            canNotClickIds = savedInstanceState.getString("matchCanNotClick");
            featureBundle = savedInstanceState.getBundle("featureCount");
            indexFlagBundle = savedInstanceState.getBundle("indexFlagCount");
            featureCount = savedInstanceState.getInt("isCheckCount");
            indexFlagCount = savedInstanceState.getInt("isCheckCount_Flag");
        } else {
            isAdd = argumentBundle.getBoolean(ACTION_IS_ADD, false);
            if (argumentBundle.containsKey("existOldName")) {
                existingGroupName = argumentBundle.getString("existOldName", "");
            }
            if (argumentBundle.containsKey("alreadyChooseUid")) {
                chosenIds = argumentBundle.getString("alreadyChooseUid", "");
                // The passed-in ids also become the ids that pages are told they cannot click,
                // when isOtherPageEnter is set.
                canNotClickIds = argumentBundle.getString("alreadyChooseUid", "");
            }
            if (argumentBundle.containsKey("SMART_SAVED_GROUP_COUNT")) {
                savedGroupCount = argumentBundle.getInt("SMART_SAVED_GROUP_COUNT", 0);
            }
            if (argumentBundle.containsKey("SMART_SAVED_GROUP_BOL")) {
                isSavedGroup = argumentBundle.getBoolean("SMART_SAVED_GROUP_BOL", false);
            }
            if (argumentBundle.containsKey("SMART_OTHER_PAGE_ENTER")) {
                isOtherPageEnter = argumentBundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            }
            if (argumentBundle.containsKey("SMART_FROM_INDEX_ENTER")) {
                fromIndexFlag = argumentBundle.getBoolean("SMART_FROM_INDEX_ENTER", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Example: a 1080 by 1920 screen gives an itemWidth of 324 and a bottomHeight of 192.
        itemWidth = (int) DisplayUtil.getScreenWidth(activity) * 3 / 10;
        bottomHeight = (int) DisplayUtil.getScreenHeight(activity) / 10;

        // The progress dialog shown here is dismissed by loadCheckedData, either when the match
        // reply arrives or at once when no ids are chosen.
        functionHost.showProgressDialog();
        functionHost.setBottomMenuVisible(false);

        //获取tabName
        tabNameArray = ConfigLoader.getConfigProperties(activity).getProperty("SMART_ADD_NAME", "精選,指標").split(",");
        tabNames = new ArrayList<String>();
        for (int i = 0; i < tabNameArray.length; i++) {
            tabNames.add(tabNameArray[i]);
        }
        // 获取Tab标识和数量
        tabCodeArray = ConfigLoader.getConfigProperties(activity).getProperty("SMART_ADD_CODE", "Featured,IndexFlag").split(",");
        tabCount = tabCodeArray.length;

        /**************************actionbar界面**************************/
        actionBarView = LayoutInflater.from(activity).inflate(LayoutRes.smart_addgruop_actionbar_layout, null);
        cancelButton = actionBarView.findViewById(IdRes2.actionbar_left);// 取消按鍵
        cancelButton.setText(messageProperties.getProperty("CANCEL", ""));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With nothing on the back stack there is nothing to pop, so it switches to the
                // menu function instead.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    changeFunction("Menu", bundle);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        titleText = actionBarView.findViewById(IdRes2.actionbar_title);//标题
        titleText.setTextSize(DisplayUtil.scaleTextSize(activity, 20));
        titleText.setGravity(Gravity.CENTER);

        // Three titles: add mode, editing a saved group, and editing a group reached any other
        // way.
        if (isAdd) {
            titleText.setText(configProperties.getProperty("SMART_ADD_CHOOSE_STOCK", "新增選股"));
        } else {
            if (isSavedGroup) {
                titleText.setText(messageProperties.getProperty("SMART_EDIT_CONDITION_BTN_TEXT", "編輯條件"));
            } else {
                titleText.setText(messageProperties.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT", "進階篩選"));
            }
        }

        editButton = actionBarView.findViewById(IdRes2.actionbar_smart_edit); //编辑按鈕
        editButton.setVisibility(View.GONE);
        addConditionButton = actionBarView.findViewById(IdRes2.actionbar_smart_addnewcondition);//新增條件按鈕，下一步按鈕
        addConditionButton.setVisibility(View.VISIBLE);
        addConditionButton.setBackgroundResource(DrawableRes.smart_actionbar_bg_default_res);
        addConditionButton.setTextColor(Color.WHITE);
        addConditionButton.setText(configProperties.getProperty("ADD_NEXT_STEP", "下一步"));
        addConditionButton.setOnClickListener(new View.OnClickListener() {//条件够了 才进入

            @Override
            public void onClick(View v) {
                // Checks run in this order: empty name with no conditions, empty name, forbidden
                // characters, then no conditions. Only when all of them pass are the ids
                // collected.
                if ((nameEdit.getText().toString().equals("") || nameEdit.getText().toString() == null) && alreadyChooseCount == 0) {
                    DialogUtil.createAlertDialog(activity, ConfigLoader.getMessageProperties(activity).getProperty("SMART_HINT_CONTENT", "選股名稱與條件不得為空"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).
                            show();
                } else if (nameEdit.getText().toString().equals("") || nameEdit.getText().toString() == null) {
                    DialogUtil.createAlertDialog(activity, ConfigLoader.getMessageProperties(activity).getProperty("SMART_HINE_NAME_CONTENT", "選股名稱不得為空"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).
                            show();
                } else {
                    if (hasSpecialChar) {
                        DialogUtil.createAlertDialog(activity, ConfigLoader.getMessageProperties(activity).getProperty("SMART_DONOT_USE_LIMIT_WORD", "請勿使用「=」、「;」" +
                                        "  、「:」、「@」等特殊符號"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).
                                show();
                    } else {
                        if (alreadyChooseCount == 0) {
                            DialogUtil.createAlertDialog(activity, ConfigLoader.getMessageProperties(activity).getProperty("SMART_HINE_CHOOSE_CONTENT", "選股條件不得為空"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).
                                    show();
                        } else {
                            // Add mode joins the two bundle id strings as stored, and edit mode
                            // uses chosenIds. Example: feature "3,7," and index flag "20," give
                            // "3,7,20,".
                            StringBuilder tempStringBuilder = new StringBuilder();
                            if (isAdd) {
                                if (null != featureBundle) {
                                    tempStringBuilder.append(featureBundle.getString("isCheckID",
                                            ""));
                                }
                                if (null != indexFlagBundle) {
                                    tempStringBuilder.append(indexFlagBundle.getString("isCheckID_Flag",
                                            ""));
                                }
                            } else {
                                tempStringBuilder.append(chosenIds);
                            }

                            // The name and the id string travel as one SmartFace in a one-element
                            // list under SmartEditConditionList. SMART_OTHER_PAGE_ENTER is sent as
                            // false, whatever this screen was entered with.
                            ArrayList<SmartFace> smartFaces = new ArrayList<>();
                            SmartFace smartFace = new SmartFace();
                            smartFace.name = nameEdit.getText().toString();
                            smartFace.id = tempStringBuilder.toString();
                            smartFaces.add(smartFace);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("SmartEditConditionList", smartFaces);
                            bundle.putInt("SMART_SAVED_GROUP_COUNT", savedGroupCount);
                            bundle.putBoolean("SMART_SAVED_GROUP_BOL", isSavedGroup);
                            bundle.putBoolean("SMART_OTHER_PAGE_ENTER", false);
                            bundle.putBoolean("isAddStock", true);
                            startFunction("EventManager", "SmartGroupChangeFram", bundle, false, 0, null);
                        }
                    }
                }
            }
        });
        getFragmentActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getFragmentActionBar().setCustomView(actionBarView);

        rootView = LayoutInflater.from(activity).inflate(LayoutRes.smart_add_choose_group_mainlayout, container, false);
        chooseNameLabel = rootView.findViewById(IdRes2.choose_name_txt);
        DisplayUtil.fitText(chooseNameLabel, configProperties.getProperty("SMART_ADD_CHOOSE_STOCK_NAME", "選股名稱"),
                itemWidth, (int) DisplayUtil.scaleTextSize(activity, 16));

        nameEdit = rootView.findViewById(IdRes2.name_to_enternumber);
        String startName = existingGroupName;
        // Groups that are not saved get the next number after the stored group count, so a stored
        // count of 3 gives the suffix 4; with no stored count the suffix is 1.
        if (!isSavedGroup) {
            PreferenceStore preferenceStorestore = new PreferenceStore(activity);
            preferenceStorestore.load();
            int totalNum;
            if (preferenceStorestore.contains(SmartCodeStore.groupCountKey)) {
                totalNum = preferenceStorestore.getInt(SmartCodeStore.groupCountKey, 0);
                startName = "選股群組" + (totalNum + 1);
            } else {
                startName = "選股群組" + "1";
            }
        }
        nameEdit.setText(startName);//編輯定義名稱
        InputMethodManager toggle = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        toggle.showSoftInput(nameEdit, 0);
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setFocusable(true);
                nameEdit.requestFocus();
            }
        });
        // Enter on key down only hides the keyboard and is consumed, so it does not reach the
        // field; all other keys pass through.
        nameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) activity.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                        //关闭软键盘
                        return true;
                    }

                }
                return false;
            }
        });
        // Losing focus hides the keyboard, just as Enter does.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) activity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                }
            }
        });
        // Besides the base watcher's own handling (built with 20), each change re-scans the whole
        // text for @, :, ; or = and sets hasSpecialChar. The flag blocks the next step rather than
        // the typing.
        nameEdit.addTextChangedListener(new MaxByteLengthWatcher(20) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (nameEdit.getText().toString().indexOf("@") != -1 || nameEdit.getText().toString().indexOf(":") != -1 ||
                        nameEdit.getText().toString().indexOf(";") != -1 || nameEdit.getText().toString().indexOf("=") != -1) {
                    hasSpecialChar = true;
                } else {
                    hasSpecialChar = false;
                }
            }
        });

        deleteImage = rootView.findViewById(IdRes2.deletecontent_number_imgview);
        deleteImage.setBackgroundResource(DrawableRes.smart_add_newgroup_delete);
        ViewGroup.LayoutParams deleteLapm = deleteImage.getLayoutParams();
        // The delete icon is a square one fifth of itemWidth, for example 64 px for an itemWidth
        // of 324.
        deleteLapm.width = itemWidth / 5;
        deleteLapm.height = itemWidth / 5;
        deleteImage.setLayoutParams(deleteLapm);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
                nameEdit.setFocusable(true);
                nameEdit.requestFocus();
            }
        });

        viewPager = rootView.findViewById(IdRes2.add_smartchoose_viewpager);
        // Pages are created through the child fragment manager, so getPageFragment looks them up
        // there by tag.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabNames);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = rootView.findViewById(IdRes2.add_new_tabs);
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(0, 180, 255));
        tabLayout.setBackgroundColor(Color.rgb(26, 33, 37));
        // Tabs are built from the adapter's page titles, then the saved or default index is
        // highlighted.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.highlightTab(activity, selectedTabIndex);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            // When a scroll that changed the page settles, the page's data is pushed (or the empty
            // notice is sent), and the tab bar is pulled back to the page index if the two differ.
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && pageScrolling) {
                    pageScrolling = false;
                    // The first settle after entering through the index flag path only clears the
                    // flag and skips the push and tab sync for that one settle.
                    if (fromIndexFlag) {
                        fromIndexFlag = false;
                    } else {
                        // An empty chosenIds leaves nothing to show, so the page gets the empty
                        // notice instead of lists.
                        if (chosenIds.equals("")) {
                            handler.sendEmptyMessage(MSG_EMPTY_RESULT);
                        } else {
                            handler.sendEmptyMessage(MSG_FEATURE_RESULT);
                        }
                        if (selectedTab != null) {
                            if (selectedTab.getPosition() != selectedTabIndex) {
                                tabLayout.getTabAt(selectedTabIndex).select();
                            }
                        }
                        tabLayout.highlightTab(activity, selectedTabIndex);
                    }

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Marks the change as pending. If the pager is already idle, the tab sync runs
                // here and the mark is dropped, so the idle branch above will not push data a
                // second time.
                pageScrolling = true;
                selectedTabIndex = position;
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    pageScrolling = false;
                    // selectedTab stays null until the custom tab listener has run once, so a null
                    // tab also forces a select.
                    if (selectedTab == null || selectedTab.getPosition() != selectedTabIndex) {
                        tabLayout.getTabAt(selectedTabIndex).select();
                    }
                    tabLayout.highlightTab(activity, selectedTabIndex);
                }
            }
        };

        // This select runs before the custom tab listener is set, so it does not call
        // onTabSelected and selectedTab stays null.
        tabLayout.getTabAt(selectedTabIndex).select();
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            // Replaces the base behavior without calling it. It stores the tab for the position
            // checks above and moves the pager there, which reports the new page to
            // onPageSelected.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab;
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }
        };

        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        viewPager.setOnPageChangeListener(pageChangeListener);

         /*************************底部自选***********************/
        bottomLayout = rootView.findViewById(IdRes2.addstock_bottom_sureconfirm);
        // The bottom bar height is nine tenths of bottomHeight; for example, 192 gives 172 after
        // integer division.
        bottomLayout.setBackgroundColor(0xbb000000);
        PercentRelativeLayout.LayoutParams bottomParam = (PercentRelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParam.height = bottomHeight * 9 / 10;

        knowText = rootView.findViewById(IdRes2.addstock_bottom_know);
        DisplayUtil.fitText(knowText, configProperties.getProperty("ADD_STOCK_KNOW", "已選"), itemWidth
                / 3, (int) DisplayUtil.scaleTextSize(activity, 16));
        // Both counts start from the field values and are redrawn by MSG_INDEX_RESULT with the
        // same width, size and color.
        alreadyChooseCountText = rootView.findViewById(IdRes2.already_choose_condition_count);
        DisplayUtil.fitColoredText(alreadyChooseCountText, Integer.toString(alreadyChooseCount), itemWidth / 2,
                (int) DisplayUtil.scaleTextSize(activity, 26), countTextColor);
        conditionText = rootView.findViewById(IdRes2.addstock_bottom_codition);
        DisplayUtil.fitText(conditionText, configProperties.getProperty("ADD_STOCK_CONDITION", "條件，"), itemWidth * 2
                / 3, (int) DisplayUtil.scaleTextSize(activity, 16));
        confirmConditionCountText = rootView.findViewById(IdRes2.already_confirm_condition_count);
        DisplayUtil.fitColoredText(confirmConditionCountText, Integer.toString(confirmConditionCount),
                itemWidth / 2, (int) DisplayUtil.scaleTextSize(activity, 26), countTextColor);
        confirmText = rootView.findViewById(IdRes2.addstock_bottom_confirm);
        DisplayUtil.fitText(confirmText, configProperties.getProperty("ADD_STOCK_CONFIRM_TXT", "檔符合"), itemWidth * 2 / 3,
                (int) DisplayUtil.scaleTextSize(activity, 16));

        sureButton = rootView.findViewById(IdRes2.choose_new_stock_sure);
        return rootView;

    }

    /**
     * The stored tab belongs to the destroyed tab layout. Clearing it makes the listeners of the
     * next view treat it as not yet selected.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        selectedTab = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // SmartCodeStore is set up with the codec's server address and key on every resume, before
        // the posted reload reads SmartCodeStore.codeTable.
        PacketCodec packetCodec = PacketCodec.getInstance();
        final String key = packetCodec.getKey();
        String address = packetCodec.getServerAddress();
        SmartCodeStore.init(address, key);

        // Add mode already holds its data and only pushes it to the current page; made again with
        // returned bundles (saved state) but no lists, it first rebuilds the lists from them, as
        // edit mode does from chosenIds. The pages are made at the pager's first layout, which
        // comes after onResume when the activity is made again (its window is added after it
        // resumes), so the message is posted through the pager and sent after that layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (isAdd && (featureSet != null || featureBundle == null && indexFlagBundle == null)) {
                    handler.sendEmptyMessage(MSG_FEATURE_RESULT);
                } else {
                    handler.sendEmptyMessage(MSG_RELOAD);
                }
            }
        });
    }

    /**
     * Only ids, bundles, counts and flags are saved. featureSet and indexFlagSet are not, and are
     * rebuilt from these fields on the next reload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("recordedAddTab", selectedTabIndex);
        outState.putBoolean(ACTION_IS_ADD, isAdd);
        outState.putBoolean("CustomBoolean", isSavedGroup);
        outState.putBoolean("OtherPageBol", isOtherPageEnter);
        outState.putBoolean("FromIndexFlag", fromIndexFlag);
        outState.putString("existOldName", existingGroupName);
        outState.putString("alreadyChooseUid", chosenIds);
        outState.putInt("SaveListPosition", savedGroupCount);
        outState.putString("matchCanNotClick", canNotClickIds);
        outState.putBundle("featureCount", featureBundle);
        outState.putBundle("indexFlagCount", indexFlagBundle);
        outState.putInt("isCheckCount", featureCount);
        outState.putInt("isCheckCount_Flag", indexFlagCount);
    }


    /**
     * 根据tab标识初始化子Fragment
     */
    private BaseFragment createFragment(String tabCode) {
        // Unknown codes, SmartRank included, get a plain BaseFragment page.
        if (tabCode.equals("Featured")) {
            return new FeaturedFragment();
        } else if (tabCode.equals("IndexFlag")) {
            return new IndexFlagFragment();
        } else if (tabCode.equals("SmartRank")) {
            return new BaseFragment();
        } else {
            return new BaseFragment();
        }
    }


    /**
     * Page adapter over tabCodeArray; pages are created only by the pager and found again by their
     * tag.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<String> titles;

        public TabPagerAdapter(FragmentManager fm, ArrayList<String> tabNames) {
            super(fm);
            fragmentManager = fm;
            titles = tabNames;
        }

        /**
         * FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
         * so this finds a page only after the pager has added it.
         */
        public BaseFragment getPageFragment(int position) {
            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + IdRes2.add_smartchoose_viewpager +
                    ":" + position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is told through its arguments that it runs inside this add screen.
            Fragment fragment = createFragment(tabCodeArray[position]);
            Bundle data = new Bundle();
            data.putBoolean("isAddChooseStock", true);
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed whenever notifyDataSetChanged is called on the
            // adapter.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message handled after the view is destroyed (a match answer that comes after the
            // screen was closed) is dropped, as the pages are gone. A view made again sends its
            // messages anew from onResume.
            if (isViewDestroyed) {
                return true;
            }
            switch (msg.what) {
                case MSG_FEATURE_RESULT:
                    // Only the current page receives data. The other pages get theirs when they
                    // become current and the scroll settles.
                    switch (selectedTabIndex) {
                        case 0://精選
                            //把数据传给精選的Frag
                            if (null != featureSet && featureSet.size() > 0) {
                                if (DEBUG)
                                    Log.d(TAG, " featureSet.size() = " + featureSet.size());
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("ChangeData", featureSet);
                                // matchCanNotClick is included only for entry from another page.
                                if (isOtherPageEnter) {
                                    bundle.putString("matchCanNotClick", canNotClickIds);
                                }
                                if (DEBUG)
                                    Log.d(TAG, "alreadyChooseCount = " + alreadyChooseCount);
                                if (DEBUG)
                                    Log.d(TAG, " featureCount = " + featureCount);
                                if (DEBUG)
                                    Log.d(TAG, " indexFlagCount = " + indexFlagCount);
                                bundle.putInt("alreadyChooseCount", alreadyChooseCount);
                                intent.putExtra("CheckIDBundle", bundle);
                                // Pages are fed by calling their onActivityResult directly with
                                // request code 10. Result code 1000 carries feature data, 2000
                                // carries index-flag data, and 100 means nothing is chosen.
                                pagerAdapter.getPageFragment(0).onActivityResult(10, 1000, intent);
                            } else {
                                pagerAdapter.getPageFragment(0).onActivityResult(10, 100, null);
                            }
                            break;
                        case 1://指標
                            if (null != indexFlagSet && indexFlagSet.size() > 0) {
                                for (int i = 0; i < indexFlagSet.size(); i++) {
                                    if (DEBUG)
                                        Log.d(TAG, " indexFlagSet.size() = " +
                                                indexFlagSet.get(i).size());
                                }

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // indexFlagSet holds four slot lists, as loadCheckedData builds
                                // it, and each slot goes under its own key.
                                bundle.putParcelableArrayList("ChangeData_type", indexFlagSet.get(0));
                                bundle.putParcelableArrayList("ChangeData_chips", indexFlagSet.get(1));
                                bundle.putParcelableArrayList("ChangeData_tech", indexFlagSet.get(2));
                                bundle.putParcelableArrayList("ChangeData_finance", indexFlagSet.get(3));
                                bundle.putBoolean("isOtherPageClick", isOtherPageClick);
                                if (isOtherPageEnter) {
                                    bundle.putString("matchCanNotClick", canNotClickIds);
                                }
                                // isOtherPageClick reaches the index-flag page once and is then
                                // cleared.
                                if (isOtherPageClick) {
                                    isOtherPageClick = false;
                                }
                                if (DEBUG)
                                    Log.d(TAG, "alreadyChooseCount = " + alreadyChooseCount);
                                if (DEBUG)
                                    Log.d(TAG, " featureCount = " + featureCount);
                                if (DEBUG)
                                    Log.d(TAG, " indexFlagCount = " + indexFlagCount);

                                bundle.putInt("alreadyChooseCount", alreadyChooseCount);
                                intent.putExtra("CheckIDBundle", bundle);
                                pagerAdapter.getPageFragment(1).onActivityResult(10, 2000, intent);
                            } else {
                                pagerAdapter.getPageFragment(1).onActivityResult(10, 100, null);
                            }
                            break;
                        // A third page gets result code 3 with no data.
                        case 2:
                            pagerAdapter.getPageFragment(2).onActivityResult(10, 3, null);
                            break;
                        default:
                            pagerAdapter.getPageFragment(0).onActivityResult(10, 100, null);
                            break;
                    }
                    break;
                // Add mode counts the sum of the two bundle counts; edit mode counts the ids in
                // chosenIds.
                case MSG_INDEX_RESULT:
                    if (isAdd) {
                        alreadyChooseCount = featureCount + indexFlagCount;
                    } else {
                        // Trims one trailing comma, then counts the parts. The empty check is
                        // needed because splitting an empty string yields one empty part. Example:
                        // "5,9,12," becomes "5,9,12" and counts 3.
                        String temp = chosenIds.endsWith(",") ?
                                chosenIds.substring(0, chosenIds.length() - 1) : chosenIds.toString();
                        alreadyChooseCount = temp.equals("") ? 0 : temp.split(",").length;
                    }
                    DisplayUtil.fitColoredText(alreadyChooseCountText, Integer.toString(alreadyChooseCount), itemWidth / 2,
                            (int) DisplayUtil.scaleTextSize(activity, 26), countTextColor);
                    DisplayUtil.fitColoredText(confirmConditionCountText, Integer.toString(confirmConditionCount), itemWidth / 2,
                            (int) DisplayUtil.scaleTextSize(activity, 26), countTextColor);
                    break;
                case MSG_RELOAD:
                    loadCheckedData();
                    break;
                case MSG_EMPTY_RESULT:
                    pagerAdapter.getPageFragment(selectedTabIndex).onActivityResult(10,
                            100, null);
                    break;
                default:
                    // Unknown codes return false, so the Handler falls back to its own
                    // handleMessage.
                    return false;
            }
            return true;

        }
    };

    /**
     * Sorts one id into featureSet or into one of the four indexFlagSet slots, using its
     * code-table entry. It copies the name from the entry and records stockType and checkID, which
     * is 1 for chosen ids and 0 for match results as loadCheckedData calls it. Ids with no table,
     * no entry or no category are dropped silently. Both lists must exist, so it runs only after
     * loadCheckedData has set them up.
     */
    private void addSmartFace(String ID, String stockType, int checkID) {
        if (null == SmartCodeStore.codeTable) {
        } else {
            SmartCodeInfo codeInfo = SmartCodeStore.codeTable.get(ID);
            if (null != codeInfo) {
                if (null == codeInfo.category) {
                } else {
                    SmartFace smartFace = new SmartFace();
                    // Category 101 entries go to the feature list whatever their sub category.
                    if (codeInfo.category.equals("101")) {
                        smartFace.id = ID;
                        smartFace.stockType = stockType;
                        smartFace.name = codeInfo.name;
                        smartFace.checkFlag = checkID;
                        featureSet.add(smartFace);
                    } else if (codeInfo.category.equals("102")) {
                        if (null == codeInfo.subCategory || codeInfo.subCategory.equals("")) {
                        } else {
                            smartFace.id = ID;
                            smartFace.stockType = stockType;
                            smartFace.name = codeInfo.name;
                            smartFace.checkFlag = checkID;
                            if (codeInfo.subCategory.equals("101")) {
                                indexFlagSet.get(0).add(smartFace);
                            } else if (codeInfo.subCategory.equals("102")) {
                                indexFlagSet.get(1).add(smartFace);
                            } else if (codeInfo.subCategory.equals("103")) {
                                indexFlagSet.get(2).add(smartFace);
                            } else if (codeInfo.subCategory.equals("104")) {
                                indexFlagSet.get(3).add(smartFace);
                            }
                        }

                    } else if (codeInfo.category.equals("103")) {

                    }

                }
            }
        }
    }

    /**
     * Rebuilds both per-tab lists from the chosen ids and keeps chosenIds and the bundles in step.
     * It then asks the server which items match and adds those entries too. It is called for
     * MSG_RELOAD, on the handler's thread.
     */
    private void loadCheckedData() {
        if (null != featureSet) {
            featureSet.clear();
        } else {
            featureSet = new ArrayList<SmartFace>();
        }

        if (null != indexFlagSet) {
            indexFlagSet.clear();
        } else {
            indexFlagSet = new ArrayList<ArrayList<SmartFace>>();
        }
        // After the clear or the creation the list is empty, so it ends up with exactly four
        // slots.
        for (int i = 0; i < 4; i++) {
            indexFlagSet.add(new ArrayList<SmartFace>());
        }

        // Add mode: bundle ids are sorted with flag 1, and chosenIds becomes their concatenation
        // minus one trailing comma; for example, "3,7," plus "20," gives "3,7,20".
        if (isAdd) {
            StringBuilder temp = new StringBuilder();

            if (null != featureBundle) {
                String[] features = featureBundle.getString("isCheckID", "").split(",");
                for (int i = 0; i < features.length; i++) {
                    addSmartFace(features[i], "", 1);
                }
                temp.append(featureBundle.getString("isCheckID", ""));
            }

            if (null != indexFlagBundle) {
                String[] indexFlags = indexFlagBundle.getString("isCheckID_Flag", "").split(",");
                for (int i = 0; i < indexFlags.length; i++) {
                    addSmartFace(indexFlags[i], "", 1);
                }
                temp.append(indexFlagBundle.getString("isCheckID_Flag", ""));
            }
            if (temp.toString().endsWith(",")) {
                chosenIds = temp.substring(0, temp.length() - 1).toString();
            } else {
                chosenIds = temp.toString();
            }

        } else {

            // Edit mode: chosenIds is sorted first, then both bundles are rebuilt from the sorted
            // lists as ids each followed by a comma, so ids missing from the code table drop out
            // of the bundles and counts. Example: "4,11", with 4 in category 101 and 11 in
            // category 102, gives "11," and "4,", with a count of 1 each.
            String[] indexFlags = chosenIds.split(",");
            for (int i = 0; i < indexFlags.length; i++) {
                addSmartFace(indexFlags[i], "", 1);
            }

            indexFlagBundle = new Bundle();
            StringBuilder temp = new StringBuilder();
            for (int i = 0; i < indexFlagSet.size(); i++) {
                for (int j = 0; j < indexFlagSet.get(i).size(); j++) {
                    temp.append(indexFlagSet.get(i).get(j).id);
                    temp.append(",");
                }
            }
            indexFlagBundle.putString("isCheckID_Flag", temp.toString());
            if (temp.toString().equals("")) {
                indexFlagCount = 0;
            } else {
                // The string ends with a comma, which split drops, so the part count equals the id
                // count.
                indexFlagCount = temp.toString().split(",").length;
            }
            indexFlagBundle.putInt("isCheckCount_Flag", indexFlagCount);
            tabLayout.setTabBadge(activity, 1, indexFlagCount);


            featureBundle = new Bundle();
            temp = new StringBuilder();
            for (int i = 0; i < featureSet.size(); i++) {
                temp.append(featureSet.get(i).id);
                temp.append(",");
            }
            featureBundle.putString("isCheckID", temp.toString());
            if (temp.toString().equals("")) {
                featureCount = 0;
            } else {
                featureCount = temp.toString().split(",").length;
            }
            featureBundle.putInt("isCheckCount", featureCount);
            tabLayout.setTabBadge(activity, 0, featureCount);

            // Entering from another page through the index flag path opens the first tab that has
            // chosen ids, feature before index flag, and falls back to the feature tab.
            if (isOtherPageEnter && fromIndexFlag) {
                isOtherPageClick = true;
                if (featureCount != 0) {
                    selectedTabIndex = 0;
                } else if (indexFlagCount != 0) {
                    selectedTabIndex = 1;
                } else {
                    selectedTabIndex = 0;
                }
                tabLayout.getTabAt(selectedTabIndex).select();
                tabLayout.highlightTab(activity, selectedTabIndex);
            }

        }

        if (DEBUG)
            Log.d(TAG, " matchSubString = " + chosenIds.toString());
        // Empty inner parts leave 0 in their slot of the query array; for example, "3,,7" gives 3,
        // 0, 7. An empty chosenIds skips the query entirely.
        String[] chosenIdParts = chosenIds.toString().split(",");
        String matchString = chosenIds;
        if (matchString != null && !matchString.toString().equals("")) {
            int[] targetData = new int[chosenIdParts.length];
            for (int i = 0; i < chosenIdParts.length; i++) {
                if (chosenIdParts[i].length() > 0) {
                    targetData[i] = Integer.parseInt(chosenIdParts[i]);
                }
            }
            // The query carries every parsed id; the reply gives the number of matching items and
            // the items themselves.
            PublishTelegram.getInstance().sendSmartRequest(SmartTelegramBuilder.buildMatchQuery(targetData), new ConnectionListener() {
                @Override
                public void onConnect() {
                }

                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    SmartMatchResult matchResultImplict =
                            SmartTelegramParser.parseMatchResult(telegramResponse.body);
                    // Without items the matched count stays 0, even if the reply holds a count.
                    confirmConditionCount = 0;
                    if (null != matchResultImplict.items) {
                        confirmConditionCount =
                                matchResultImplict.count;

                        for (SmartMatchResult.Item p : matchResultImplict.items) {
                            String ID = Integer.toString(p.id);
                            String stockType = Integer.toString(p.stockType);
                            // Matched items go through addSmartFace with flag 0, so they join the
                            // page lists beside the chosen ids, which carry flag 1.
                            addSmartFace(ID, stockType, 0);
                        }

                    }
                    // The count message is queued before the push, so alreadyChooseCount is
                    // current when the page receives it.
                    handler.sendEmptyMessage(MSG_INDEX_RESULT);
                    handler.sendEmptyMessage(MSG_FEATURE_RESULT);
                    functionHost.dismissProgressDialog();
                }
            });
        } else {
            // With no ids there is nothing to query, so the matched count goes to zero and the
            // current page gets the empty notice.
            confirmConditionCount = 0;
            functionHost.dismissProgressDialog();
            handler.sendEmptyMessage(MSG_INDEX_RESULT);
            handler.sendEmptyMessage(MSG_EMPTY_RESULT);
        }


    }

    /**
     * Declared after callback because Java runs field initializers in textual order, so callback
     * is already set when this one runs.
     */
    private Handler handler = new Handler(callback);

}
