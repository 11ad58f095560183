/*
 * Builds the portal home screen: a custom action bar with settings, mail-center, stock-helper,
 * smart-service and message buttons, a scrollable body that hosts five child fragments, and a
 * bottom menu. The lifecycle sets the order. onCreateView loads preferences and builds the action
 * bar and views, onActivityCreated adds the child fragments and requests the message count,
 * onStart runs the first mail-center check, and onDestroyView removes the children and stops
 * polling. Mail-center state is shared through the preference flags hasMCData and tpReConnect. A
 * background HTTP thread and the icon click write them, and a five-second polling Runnable on
 * mainHandler reads them. Results from other threads reach the UI through messageHandler (what 0
 * shows the guest-login dialog, what 1 updates the mail icon) or through runOnUiThread.
 */
package app.banner;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.commonfunc.CommonFunctionsFragment;
import app.net.ConnectionListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.vallavio.VallaVioFragment;
import app.request.RequestBuilder;

import com.pellaza.MyDrateto;
import com.pellaza.R;
import com.pellaza.customize.FinanceListFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;

import storage.PreferenceStore;

import intent.ActionManager;

import app.menu.MenuActionListener;

import util.Logger;
import util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NewPortalMainPage extends BaseFragment {
    private final int pageMode = 1;
    private PreferenceStore preferences;
    private TextView messageCountView;
    /**
     * mainHandler is built with no explicit looper, so it binds to the looper of the thread that
     * constructs the fragment; it runs and reschedules the mail-center polling task.
     */
    private Handler messageHandler, mainHandler = new Handler();
    /**
     * -1 means no count is known; both -1 and 0 hide the badge, and values above 99 are clamped to
     * 99 before display.
     */
    private int messageCount = -1;
    /**
     * Screen size divided by a 480x640 reference, computed in onCreate; a 1080-pixel-wide display
     * gives scaleX = 2.25.
     */
    private float scaleX, scaleY;

    // View
    private View mainView, actionBarView;
    private ScrollView scrollView;

    // Mail Center
    private Runnable mailCenterTask;
    /**
     * True until the first onStart, so checkMailCenter runs once per fragment instance there
     * rather than on every restart.
     */
    private boolean isFirstStart;

    /**
     * Created in onCreateView and handed to the trend fragment in onActivityCreated, so
     * onCreateView must run first or the trend fragment gets a null listener.
     */
    private EventForwarder pageListener;

    // 防抖動
    private static long lastClickTime;

    public NewPortalMainPage() {
        // Routes results from worker threads: what 0 shows the guest-login dialog, what 1 expects
        // a Boolean in obj and swaps the mail icon. Returning false lets the Handler's own
        // handleMessage run after the callback.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 0:
                        showLoginFailure();
                        break;
                    case 1:
                        // Both senders in checkMailCenter put a Boolean here, so the unboxing cast
                        // holds for what 1.
                        boolean hasMCData = (boolean) msg.obj;
                        updateMailIcon(hasMCData);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("NewPortalMainPage onCreate() ");
        super.onCreate(savedInstanceState);

        // Mail Center
        isFirstStart = true;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The division is done in double so the fraction survives; 720 / 480 gives 1.5 rather than
        // 1.
        scaleX = (float) (dm.widthPixels / (double) 480);
        scaleY = (float) (dm.heightPixels / (double) 640);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("NewPortalMainPage onCreateView() ");
        hasCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // store
        preferences = new PreferenceStore(activity);
        // Must be loaded here because onStart, every click handler and the polling task read this
        // store.
        preferences.load();

        controller.refreshActionBar();
        controller.setDefaultActionBarEnabled(false);

        // A saved theme mode wins; otherwise ACCInfo's default string is parsed, and a non-numeric
        // default would throw NumberFormatException.
        ThemeModeConstants.themeMode = preferences.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getDefaultThemeMode()));
        // actionbar
        setupActionBar(inflater, container);
        // main view
        mainView = inflater.inflate(R.layout.fbs_new_portal_main_page, container, false);

        //set up scroll button
        setupScrollButton();

        // menu
        addBottomMenu();

        // theme
        ThemeUtils.applyActionBarBackground(activity);
        ThemeUtils.applyBottomMenuTheme(activity, mainView, true);
        ((TextView) mainView.findViewById(R.id.textView_menu)).setSelected(true);
        ((ImageView) mainView.findViewById(R.id.imageView_menu)).setBackground(activity.getResources().getDrawable(R.drawable.new_portal_menu_pressed));

        // listener
        pageListener = new EventForwarder();

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.log("NewPortalMainPage onActivityCreated() ");
        super.onActivityCreated(savedInstanceState);
        PreferenceStore preferences=new PreferenceStore(activity);
        preferences.load();
        int themeMode=preferences.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getDefaultThemeMode()));
        // In theme mode 2 the method returns before any child fragment is added and before
        // loadMessageCount, so the containers stay empty; the badge can still load later through
        // onServerStatusChanged.
        if (themeMode == 2){
            return;
        }

        FragmentManager manager = getChildFragmentManager();

        // 趨勢圖
        VallaVioFragment vallaVioFragment;
        vallaVioFragment = VallaVioFragment.newInstance();
        // commitAllowingStateLoss lets the add go through even after state is saved, at the cost
        // of the transaction not being restored. Setting the listener after commit still reaches
        // the same fragment object.
        manager.beginTransaction().add(R.id.fragment_product_trend, vallaVioFragment).commitAllowingStateLoss();
        vallaVioFragment.setSettingListener(pageListener);

        // 常用功能
        manager.beginTransaction().add(R.id.fragment_common_features, CommonFunctionsFragment.newInstance()).commitAllowingStateLoss();

        //分戶證券交易(產品庫存)
        manager.beginTransaction().add(R.id.fragment_portfolio, FinanceListFragment.newInstance(new Bundle())).commitAllowingStateLoss();

        // 活動
        manager.beginTransaction().add(R.id.fragment_activities, PortalActivitiesFragment.newInstance()).commitAllowingStateLoss();

        // 最新消息
        manager.beginTransaction().add(R.id.fragment_news, NewsPortalFragment.newInstance()).commitAllowingStateLoss();

        // 消息
        loadMessageCount();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both conditions are required: the login-HTML flag and non-empty call-app data. The host
        // activity is cast to the app's main activity class, so any other host throws
        // ClassCastException.
        if (preferences.getBoolean("hasLoginHTML", false) && !TextUtils.isEmpty(ACCInfo.getInstance().getCallAppData())) {
            ((MyDrateto) activity).handleCallApp();
        }

        // Mail Center
        if (isFirstStart) {
            // Cleared before the call so a later onStart does not start another check.
            isFirstStart = false;
            checkMailCenter();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("NewPortalMainPage onDestroy() ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.log("NewPortalMainPage onDestroyView() ");
        super.onDestroyView();

        // Child fragments are dropped together with the view, so a recreated view does not get a
        // second copy of each child from onActivityCreated.
        removeFragments();

        // Mail Center
        if (mailCenterTask != null) {
            // Without this the polling task keeps reposting itself every five seconds and keeps
            // touching actionBarView after the view is gone.
            mainHandler.removeCallbacks(mailCenterTask);
        }
    }

    /**
     * Ignores the pageMode argument and passes the event bundle straight to the controller's
     * dispatcher.
     */
    private class EventForwarder implements MenuActionListener {

        @Override
        public void onAction(int pageMode, Bundle bundle) {
            controller.doFunctionEvent(bundle);
        }
    }

    // private method
    private void updateMailIcon(boolean hasData) {
        // Touches views, so callers must be on the UI thread; messageHandler and the mainHandler
        // polling task both call it there.
        if (hasData) {
            ((ImageView)actionBarView.findViewById(R.id.iamgeView_mailCenter)).setImageDrawable(activity.getResources().getDrawable(R.drawable.new_ic_fbs_mc_msg));
        } else {
            ((ImageView)actionBarView.findViewById(R.id.iamgeView_mailCenter)).setImageDrawable(activity.getResources().getDrawable(R.drawable.new_ic_fbs_mc_no_msg));
        }
    }

    private void setupMailCenter() {
        // The click clears hasMCData and tpReConnect before navigating, so the next poll tick
        // shows the no-message icon and does not start a new check.
        actionBarView.findViewById(R.id.iamgeView_mailCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionManager.getInstance().trackEvent("FBSMC");

                //延遲將Mail icon 恢復為灰色
                preferences.putBoolean("hasMCData", false);
                preferences.putBoolean("tpReConnect", false);
                // The outer bundle names the event for controller.doFunctionEvent, and the nested
                // Config bundle carries the web page's parameters.
                Bundle intentBundle = new Bundle();
                intentBundle.putString("FunctionType", "EventManager");
                intentBundle.putString("FunctionEvent", "FBS_PostWebView");
                Bundle bundle = new Bundle();
                bundle.putString("FUTURE_NAME", "FBSMC");
                bundle.putString("TXID", "FBSMC");
                bundle.putString("PLATFORM", "A");
                bundle.putString("TITLE", "訊息中心");
                intentBundle.putBundle("Config", bundle);
                controller.doFunctionEvent(intentBundle);
            }
        });

        // 用Handler追蹤是否收到新通知
        mainHandler.post(mailCenterTask = new Runnable() {
            @Override
            public void run() {
                // Each tick shows the message icon while hasMCData is set; otherwise it shows the
                // empty icon and, if tpReConnect was set, starts a new HTTP check.
                if (preferences.getBoolean("hasMCData", false)) {
                    updateMailIcon(true);
                } else {
                    updateMailIcon(false);
                    if (preferences.getBoolean("tpReConnect", false)) {
                        // checkMailCenter clears tpReConnect first, so one raised flag leads to
                        // one check.
                        checkMailCenter();
                    }
                }
                // Reschedules itself every 5000 ms. The same Runnable is stored in mailCenterTask,
                // which is why removeCallbacks in onDestroyView can stop the loop.
                mainHandler.postDelayed(this, 5000);
            }
        });
    }

    private void addBottomMenu(){
        BottomMenuView menu = new BottomMenuView(activity, true);
        // The bottom menu is added into a container in the inflated layout, so mainView must exist
        // before this call.
        ViewGroup weekTabs = mainView.findViewById(R.id.newportal_bottom_menun_view_group);
        weekTabs.addView(menu);
    }

    private void loadMessageCount() {
        // 訊息總數設定狀態：
        // 網路正常時，依照取到的最新訊息參數，確認是否需要顯示訊息總數於Icon上
        // 若最新連線取到的訊息總數大於99時，以 "99" 顯示

        String Message = RequestBuilder.getInstance().getMailUrl(AppSettings.groupCode, "01", "0", "99", AppConfig.appVersion);
        // The request goes over the "S" channel, and the callback may run off the UI thread. All
        // view work is therefore pushed through runOnUiThread.
        PublishTelegram.getInstance().send("S", Message, new ConnectionListener() {

            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse respBlock) {
                // messageCount changes only when both status and errorCode are 0; on any other
                // reply the previous value stays and the badge is redrawn from it.
                if (respBlock.status == 0) {
                    if (respBlock.errorCode == 0) {
                        String content = ConfigLoader.bytesToString(respBlock.content);

                        String messageString = ConfigLoader.decodeMessage(content);
                        ParsedReply reply = parseReply(messageString);

                        // The count comes from the fourth comma field of the reply's header row; a
                        // missing or empty count gives -1, and non-numeric text would throw from
                        // parseInt.
                        if (reply != null && reply.count != null && !reply.count.isEmpty()) {
                            messageCount = Integer.parseInt(reply.count);
                        } else {
                            messageCount = -1;
                        }

                        // Keeps the badge to two digits, so 150 unread shows as 99.
                        if (messageCount > 99) {
                            messageCount = 99;
                        }
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // show tab count : count!=-1/0
                        if (messageCountView != null) {
                            // -1 (unknown) and 0 both hide the badge and clear its text.
                            if (messageCount == -1 || messageCount == 0) {
                                messageCountView.setText("");
                                messageCountView.setVisibility(View.GONE);
                            } else {
                                messageCountView.setVisibility(View.VISIBLE);
                                messageCountView.setText(String.valueOf(messageCount));
                            }
                        }
                    }
                });
            }
        });
    }

    private void checkMailCenter() {
        // The HTTP call runs on its own thread because Android rejects network access on the main
        // thread; preference writes and the result message are issued from this thread.
        Thread mailCenterThread = new Thread() {
            @Override
            public void run() {
                HttpClient mHttpClient = new DefaultHttpClient();
                try {
                    // Cleared at the start so the polling task and onServerStatusChanged do not
                    // trigger more checks until tpReConnect is raised again.
                    preferences.putBoolean("tpReConnect", false);
                    boolean hasData = false;
                    // set default value to official(0)
                    int getLoadURLPosition = preferences.getInt("loadURLPosition", 0);
                    String MCRequestKey = "MCRequestURL_OFFICIAL";
                    // Positions 0, 1 and 2 pick the official, UAT and DEV URL keys; any other
                    // stored value keeps the official key set above.
                    switch (getLoadURLPosition) {
                        case 0: // OFFICIAL
                            MCRequestKey = "MCRequestURL_OFFICIAL";
                            break;
                        case 1: // UAT
                            MCRequestKey = "MCRequestURL_UAT";
                            break;
                        case 2: // DEV
                            MCRequestKey = "MCRequestURL_DEV";
                            break;
                        default:
                            break;
                    }
                    String requestURL = ACCInfo.lookupValue(MCRequestKey);
                    Logger.log("newMenu MailCenterURL = "+requestURL);
                    // Sends HTTP POST request
                    HttpPost httpPost = new HttpPost(requestURL);
                    // The body is a one-field JSON object, {"Idno": "<id>"}, taken from the first
                    // user in UserGroup.
                    String postStr = new JSONObject().put("Idno", String.valueOf(UserGroup.getInstance().getUser(0).getId())).toString();
                    StringEntity stringEntity = new StringEntity(postStr);
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.setEntity(stringEntity);

                    // Get Response
                    HttpResponse response = mHttpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    Message msg = new Message();
                    msg.what = 1;

                    String jsonString = EntityUtils.toString(resEntity);
                    // A substring test comes before parsing. The "total" field is read as text and
                    // parsed to int, so "3" sets hasMCData true and "0" sets it false.
                    if (jsonString.contains("total")) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int hasTotalData = Integer.parseInt(jsonObject.getString("total"));
                        if (hasTotalData > 0) {
                            hasData = true;
                            preferences.putBoolean("hasMCData", true);
                        } else {
                            hasData = false;
                            preferences.putBoolean("hasMCData", false);
                        }
                    } else {
                        preferences.putBoolean("hasMCData", false);
                    }
                    msg.obj = hasData;
                    // what 1 with a Boolean obj makes messageHandler swap the mail icon on its own
                    // thread.
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    // 拿掉小紅點
                    preferences.putBoolean("hasMCData", false);
                    // Any failure, including network, JSON or number parsing, clears hasMCData and
                    // sends false, so the icon falls back to the no-message state.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = false;
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so the connection manager is always shut
                    // down.
                    mHttpClient.getConnectionManager().shutdown();
                }
            }
        };
        mailCenterThread.start();
    }

    /**
     * Debounce shared by all instances through the static lastClickTime. A click within 5000 ms of
     * the last accepted click counts as rapid, and the time is updated only on accepted clicks.
     * Accepted at t=1000, a tap at 4000 is rapid and a tap at 7000 is accepted, making
     * lastClickTime 7000. Zero or negative elapsed time counts as not rapid.
     */
    private boolean isRapidClick() {
        boolean checkIsRapidClick = false;
        long lastClicked = lastClickTime;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClicked;
        if (0 < elapsedTime && elapsedTime < 5000) {
            checkIsRapidClick = true;
        } else {
            lastClickTime = currentClickTime;
        }

        return checkIsRapidClick;
    }

    /**
     * Splits the reply on CRLF. The first row, if longer than three characters, is read as the
     * comma-separated fields code, name, date, count. Each later row is split on "@@" and appended
     * to rows.
     */
    private NewPortalMainPage.ParsedReply parseReply(String content) {
        NewPortalMainPage.ParsedReply result = new NewPortalMainPage.ParsedReply();
        String[] rows = content.split("\r\n");
        int index = 0;
        if (rows[index].length() > 3) {
            result.code = rows[index].split(",")[0];
            result.name = rows[index].split(",")[1];
            result.date = rows[index].split(",")[2];
            result.count = rows[index].split(",")[3];
        }

        for (int i = 1; i < rows.length; i++) {
            result.rows.add(rows[i].split("@@"));
        }
        return result;
    }

    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        // getSupportActionBar needs an AppCompatActivity host, and the default title and home icon
        // are turned off so only the custom view shows.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);   //device use customs action bar
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with attachToRoot false because the action bar, not the container, becomes the
        // parent through setCustomView.
        actionBarView = inflater.inflate(R.layout.fbs_new_portal_page_actionbar, container, false);
        actionBar.setCustomView(actionBarView);
        actionBar.show();

        //set OnClickListener
        actionBarView.findViewById(R.id.imageView_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action-bar handler stores FBS_MenuMode "2" before dispatching its event.
                preferences.putString("FBS_MenuMode", "2");
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBSChangeTheme");
                controller.doFunctionEvent(bundle);
            }
        });

        // Must follow the inflation above because it attaches a listener to, and polls icons in,
        // actionBarView.
        setupMailCenter();

        //set OnClickListener
        actionBarView.findViewById(R.id.imageView_smart_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.putString("FBS_MenuMode", "2");
                Bundle bundle = new Bundle();
                bundle.putString("FunctionEvent", "FBSSKS");
                // The tap is tracked before the confirmation dialog, so it is counted even if the
                // user cancels.
                ActionManager.getInstance().trackFunctionEvent(activity, bundle);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("範例股市助手");
                alertDialog.setMessage("您即將離開『範例行動下單』，是否確定前往『範例股市助手』APP");
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // getLaunchIntentForPackage returns null when the app is not
                            // installed. In that case, or if the launch throws
                            // ActivityNotFoundException, control falls through to open the app's
                            // store page with ACTION_VIEW.
                            Intent i = activity.getPackageManager().getLaunchIntentForPackage("com.fbssks");
                            if (i != null) {
                                startActivity(i);
                                return;
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        String packageName = "com.fbssks";
                        String url = "https://play.google.com/store/apps/details?id=" + packageName;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });

                alertDialog.show();
            }
        });

        //set OnClickListener
        actionBarView.findViewById(R.id.imageView_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the smart-service button is debounced; the other buttons act on every tap.
                if (isRapidClick()) {
                    return;
                }

                preferences.putString("FBS_MenuMode", "2");
                Bundle bundle = new Bundle();
                bundle.putString("FunctionEvent", "FBSSC");
                ActionManager.getInstance().trackFunctionEvent(activity, bundle);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("智能客服");
                alertDialog.setMessage("是否開啟外部連結？");
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is dismissed in both callbacks below, so both paths
                        // close it.
                        controller.showProgressDialog();
                        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
                        String Message_XY = OrderRequestBuilder.buildSmartServiceTokenRequest(
                                userInfo,
                                AppSettings.buildGroupKey(),
                                AppConfig.appVersion,
                                ConfigLoader.getTimestamp()
                        );
                        PublishTelegram.getInstance().sendToServer("p", "TP_SERVER", ACCInfo.getInstance().getTpServerId(), Message_XY, new ConnectionListener() {
                            @Override
                            public void onConnect() {
                                controller.dismissProgressDialog();
                                // This path posts what 0, which shows the dialog offering a guest
                                // login.
                                messageHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onMessage(TelegramResponse respBlock) {
                                controller.dismissProgressDialog();
                                if (respBlock.isSuccess()) {
                                    String loginUser = null;
                                    try {
                                        loginUser = new String(respBlock.data, "UTF-8");
                                        // The regex [|]> splits on the literal text "|>". An entry
                                        // starting with "1" gives loginUser without that
                                        // character, and the last such entry wins. For
                                        // "0abc|>1XYZ" the result is "XYZ". If no entry starts
                                        // with "1", loginUser stays the whole decoded text.
                                        String[] list = loginUser.split("[|]>");

                                        for (int ix = 0; ix < list.length; ++ix) {
                                            if (list[ix].startsWith("1")) {
                                                loginUser = list[ix].substring(1, list[ix].length());
                                            }
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // loginUser can still be null if decoding failed;
                                    // openSmartService treats null like empty through
                                    // TextUtils.isEmpty.
                                    openSmartService(loginUser);
                                } else {
                                    messageHandler.sendEmptyMessage(0);
                                }
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });

        //set OnClickListener
        actionBarView.findViewById(R.id.imageView_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.putString("FBS_MenuMode", "2");
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "PersonalMessageList");
                controller.doFunctionEvent(bundle);
            }
        });

        // Kept in a field so loadMessageCount's UI runnable can update the badge; that runnable
        // null-checks it.
        messageCountView = (TextView) actionBarView.findViewById(R.id.textView_message_count);
        actionBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    private void openSmartService(String loginUser) {
        // The URL comes from the base fragment's properties and falls back to an empty string when
        // the key is missing.
        String TP_URL = properties.getProperty("FBS_SMART_SERVICE", "");
        StringBuilder TP_Intent = new StringBuilder();
        // With a user, "&loginUser=<value>" is appended: base "x?a=1" with user "U" gives
        // "x?a=1&loginUser=U". The browser is given TP_URL, and the built string goes to
        // sendLoginInfo.
        if (!TextUtils.isEmpty(loginUser)) {
            TP_Intent.append(TP_URL).append("&").append("loginUser=").append(loginUser);

        } else {
            TP_Intent.append(TP_URL);
        }

        NetworkUtils.openUrl(activity, TP_URL);
        sendLoginInfo(TP_Intent.toString());
    }

    /**
     * Guest fallback: confirming calls openSmartService with an empty user, so only the base URL
     * is built.
     */
    private void showLoginFailure() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("『無法取得智能客服認證碼，將以訪客身分登入』");
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSmartService("");
            }
        });
        alertDialog.show();
    }

    /**
     * Each of the five containers is looked up and removed in its own transaction. The null checks
     * matter because theme mode 2 adds no children.
     */
    private void removeFragments() {
        FragmentManager manager = getChildFragmentManager();
        Fragment trendFragment = manager.findFragmentById(R.id.fragment_product_trend);
        if (trendFragment != null) {
            manager.beginTransaction().remove(trendFragment).commitAllowingStateLoss();
        }

        Fragment commonFeaturesFragment = manager.findFragmentById(R.id.fragment_common_features);
        if (commonFeaturesFragment != null) {
            manager.beginTransaction().remove(commonFeaturesFragment).commitAllowingStateLoss();
        }

        Fragment portfolioFragment = manager.findFragmentById(R.id.fragment_portfolio);
        if (portfolioFragment != null) {
            manager.beginTransaction().remove(portfolioFragment).commitAllowingStateLoss();
        }

        Fragment activitiesFragment = manager.findFragmentById(R.id.fragment_activities);
        if (activitiesFragment != null) {
            manager.beginTransaction().remove(activitiesFragment).commitAllowingStateLoss();
        }

        Fragment newsFragment = manager.findFragmentById(R.id.fragment_news);
        if (newsFragment != null) {
            manager.beginTransaction().remove(newsFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Builds the smart-service login request from the current user's id, selected account branch
     * and account, name, session id, group key, app version, the built URL and a timestamp, then
     * sends it to the TP server.
     */
    private void sendLoginInfo(String TP_Intent) {
        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
        String Message_XY = OrderRequestBuilder.buildSmartServiceLoginRequest(
                userInfo.getId(),
                userInfo.getSelectedAccount().getBranchId(),
                userInfo.getSelectedAccount().getAccountId(),
                userInfo.getName(),
                userInfo.getSessionId(), AppSettings.buildGroupKey(),
                AppConfig.appVersion,
                TP_Intent,
                ConfigLoader.getTimestamp()
        );

        PublishTelegram.getInstance().sendToServer("p", "TP_SERVER", ACCInfo.getInstance().getTpServerId(), Message_XY, new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse respBlock) {
                respBlock.isSuccess();
            }
        });
    }

    private void setupScrollButton() {
        // get the ScrollView and the FAB by their ids
        scrollView = (ScrollView) mainView.findViewById(R.id.scrollView);
        // The FAB scrolls the page body smoothly back to the top.
        FloatingActionButton fab = mainView.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // transition scroll to top
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onServerStatusChanged(ServerInfo ServerInfo) {
        // Only status 0 is handled. An "S" server reloads the badge count; a "p" server re-checks
        // the mail center only when tpReConnect is set. Other server types are ignored.
        if (ServerInfo.status == 0) {
            if (ServerInfo.serverType.equals("S")) {
                loadMessageCount();
            } else if (ServerInfo.serverType.equals("p")) {
                // Mail Center
                if (preferences.getBoolean("tpReConnect", false)) {
                    checkMailCenter();
                }
            }
        }
    }

    /**
     * Holder filled by parseReply: the header fields as strings and each body row as its
     * "@@"-separated fields.
     */
    private class ParsedReply {
        public String code;
        public String name;
        public String date;
        public String count;
        public Vector<String[]> rows = new Vector<String[]>();
    }
}
