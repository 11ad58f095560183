/*
 * Drives the login sequence of the app as a fragment: it registers itself with the FlowManager
 * singleton and turns each flow event into progress text, server-data handling, security checks,
 * device-id waiting or a new flow status. Follow-up work is posted to appFlowHandler as integer
 * message codes, and that handler decides where to go once login finishes: pending requests,
 * launch links, event bundles, agreements, HTML pages, one-time messages or the main page. The
 * fragment also supplies the flow's HTTP and telegram file transport, and offers a manual
 * server-IP dialog whose choices go to preferences, ServerSelection and the NetworkManager manual
 * IP table. onCreate must register the listeners before onActivityCreated starts the flow. A flow
 * status of 66018 may block until ImeiFetcher signals the shared lock.
 */
package app.login.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.plugin.SimpleCallback;
import app.plugin.ServiceLocator;

import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.HttpDispatcher;
import app.net.HttpRequest;
import app.net.HttpRequest2;
import app.net.NetworkManager;
import app.net.QuoteItem;
import app.net.Record;
import app.net.ResponseListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.net.WebSocketSettings;

import observer.AppContext;
import com.drateto.function.BoolRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.kotlin.viewmodel.MainViewModel;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.function.BaseFragment;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.GetFilesData;
import com.drateto.loginflow.GetServerBackData;
import com.drateto.loginflow.LoginFlowClient;
import com.drateto.loginflow.LoginFlowConfig;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.SessionController;
import com.drateto.variable.utility.AppUtils;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.CustomDialog;

import config.BuildFlags;
import client.ClientInfo;
import flow.FlowEvent;
import flow.FlowEventListener;
import flow.ServerSelection;

import codec.ByteConverter;
import util.DebugConfig;
import storage.PreferenceStore;
import storage.SettingsStore;
import storage.UniqueIdGenerator;

import intent.ActionManager;
import intent.AccessChecker;
import intent.ItemDescriptor;
import intent.StockNavigation;

import toast.DialogUtil;

import constants.PrefKeys;

import observer.AppState;

import config.PropertyLoader;

import state.AppStateManager;
import service.ScreenshotGuard;

import neterror.NetErrorInfo;

import codec.TextCodec;

import skin.ColorKeys;

import request.TelegramBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance fills three listener roles: network status changes arrive through
 * notifyNetworkStatusChanged, flow events arrive through onFlowProgress and onFlowEvent, and file
 * transport is requested through the LoginFlowClient callbacks. The FlowManager listener
 * references set in onCreate are cleared again in releaseFlow, which onDestroy calls.
 */
public class LoginManager extends BaseFragment implements ConnectionListener, FlowEventListener, LoginFlowClient.LoginFlowListener {
    /**
     * Set to the FlowManager singleton in onCreate. onResume treats a null value as a lost process
     * state, restarts the task and exits.
     */
    protected FlowManager flowManager;
    /**
     * Created once in onCreateView. onFlowProgress updates and shows it for file events 1, 3 and
     * 5, event 68004 dismisses it, and so does onDestroyView if it is still showing; cancelling it
     * ends the app.
     */
    private ProgressDialog progressDialog;

    /**
     * Progress text that onFlowProgress rebuilds for each event. Message 56001 copies it into the
     * label with id 1100, so the text is written in one place and shown in another.
     */
    private StringBuffer messageBuffer = new StringBuffer();
    /**
     * Supplied by the flow through setLoginCallback; onMessage passes each parsed file to it.
     * While it is null, successfully received files are dropped.
     */
    private LoginFlowClient.FileCallback loginCallback;
    /**
     * Raw server reply captured on event 68001. Message 56002 uses it as the menu label, and
     * handleServerData sends it as the web content when no IP table came back.
     */
    private String serverResponse;
    /**
     * Set when the flow is started with mode 5 or when the view is destroyed. onResume posts 56002
     * once while it is set, then clears it; onDestroy also clears it.
     */
    private boolean needResume;
    private LinearLayout layout;
    /**
     * Monitor shared by ImeiFetcher and the 66018 branch of onFlowEvent; both must use this same
     * object for the wait and the notify to meet.
     */
    private Object lock = new Object();
    /**
     * Written only under lock. It lets a thread handling 66018 skip waiting when the fetcher has
     * already finished, since a notify sent before the wait starts would be lost.
     */
    private boolean imeiFetched;
    /**
     * Counts status-1 reports for server "S" and is reset to 0 when status 0 arrives. It is set to
     * -99 after the cannot-connect dialog is shown, which pushes the next dialog far away.
     */
    private int reconnectAttempts;
    /**
     * Web login popup opened on event 68005, dismissed as soon as its login result arrives.
     */
    private PopupWindow popupWindow;
    /**
     * Created in onCreate through ViewModelProvider; it receives every bundle passed to
     * onBundleReceived.
     */
    private MainViewModel viewModel;

    /**
     * Runs on a background thread started from onCreate when no usable stored device id exists. It
     * fills the flow settings with the fetched id and then wakes the 66018 handler.
     */
    private class ImeiFetcher implements Runnable {
        @Override
        public void run() {
            // fetchDeviceId is expected to fill AppConfig.deviceId, which the next lines read. A
            // null id becomes an empty string, so the settings field is never null.
            AppUtils.fetchDeviceId(activity);
            FlowSettings settings = FlowManager.getInstance().getSettings();
            String imei = AppConfig.deviceId;
            settings.deviceId = (imei == null) ? "" : imei;

            // The flag and the notify are set under the same lock the waiter holds. The waiter
            // either sees the flag before it waits or is woken by the notify; notify wakes a
            // single waiting thread.
            synchronized (lock) {
                imeiFetched = true;
                lock.notify();
            }
        }
    }

    /**
     * Fills ret from JSON whose "stk" array holds objects with "sid" (code) and "n" (name). If the
     * custom group AppState.pendingGroupId has stock codes, the result follows those codes in
     * order and takes names from matching sids; otherwise it follows the JSON order. Example:
     * group codes [A, B] and JSON with only sid A named X give two items, A/X and B with no name.
     * Parse errors are printed, and ret then holds only what was added before the failure, which
     * is nothing if the root can't be parsed.
     */
    private void loadStockItems(String json, ArrayList<STKItem> ret) {
        // Cleared first so a caller can pass a reused list and get only this call's items.
        ret.clear();

        String gid = AppState.pendingGroupId;
        String[] codes = customStocks.getStockCodes(this.activity, gid);
        final HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.getJSONArray("stk");
            final int length = array.length();
            for (int i = 0; i < length; ++i) {
                final JSONObject object = array.getJSONObject(i);
                // Missing fields default to an empty string. With duplicate sids the later entry
                // wins, because put replaces the earlier name.
                map.put(object.optString("sid", ""), object.optString("n", ""));
            }

            // A group that returns an empty array yields an empty result; only a null array falls
            // back to the JSON order.
            if (codes != null) {
                for (int i = 0; i < codes.length; ++i) {
                    final STKItem item = new STKItem();
                    if (map.containsKey(codes[i])) {
                        item.code = codes[i];
                        item.name = map.get(item.code);
                    } else {
                        item.code = codes[i];
                    }

                    ret.add(item);
                }
            } else {
                for (int i = 0; i < length; ++i) {
                    final JSONObject object = array.getJSONObject(i);
                    final STKItem item = new STKItem();
                    item.code = object.optString("sid", "");
                    item.name = object.optString("n", "");

                    ret.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies currentIps into a new list and stores it under key in baseIps, replacing any earlier
     * entry. Null or empty input returns an empty list and leaves baseIps untouched, so an
     * existing entry for that key survives.
     */
    private List<String> cacheIpList(String key, Hashtable<String, ArrayList<String>> baseIps, String[] currentIps) {
        ArrayList<String> result = new ArrayList<>();
        if (currentIps == null || currentIps.length == 0) {
            return result;
        }

        Collections.addAll(result, currentIps);
        if (result.size() > 0) {
            baseIps.put(key, result);
        }
        return result;
    }

    /**
     * Records one chosen IP as the single-entry list for key in baseIps. It also stores the IP as
     * "ManualLastIP_"+key, which setupIpSpinner and showIpSettingDialog read back to preselect
     * that entry the next time the dialog opens.
     */
    private void saveManualIp(PreferenceStore prefs, String key, Hashtable<String, ArrayList<String>> baseIps, String currentIp) {
        cacheIpList(key, baseIps, new String[]{currentIp});
        prefs.putString("ManualLastIP_" + key, currentIp);
    }

    /**
     * Builds the choices for one spinner. A non-empty comma-separated "ManualIP_"+key list is used
     * in place of the NetworkManager IPs, except for keys "S" and "P", where the network IPs are
     * appended after the manual ones. Example: ManualIP_S = "a,b" and network IPs [c] give [a, b,
     * c]. The entry preselected is the first one found by indexOfPrefix for the last chosen IP.
     */
    private void setupIpSpinner(View dialogLayout, int spinnerId, @NonNull String prefKey, PreferenceStore prefs) {
        List<String> ips = new ArrayList<>();
        String mManualIP = prefs.getString("ManualIP_" + prefKey, null);
        String currentIP = prefs.getString("ManualLastIP_" + prefKey, "");
        if (TextUtils.isEmpty(mManualIP)) {
            ips.addAll(Arrays.asList(NetworkManager.getInstance().getIps(prefKey)));
        } else {
            ips.addAll(Arrays.asList(mManualIP.split(",")));
            if (prefKey.equals("S") || prefKey.equals("P")) {
                ips.addAll(Arrays.asList(NetworkManager.getInstance().getIps(prefKey)));
            }
        }
        // Lowercase "p" is a different key from the push key "P". Its TLS manual list is put in
        // front, so TLS entries come first in that spinner.
        if(prefKey.equals("p")) {
            final String mManualIpTLS = prefs.getString("ManualIP_TLS", null);
            if(!TextUtils.isEmpty(mManualIpTLS)) {
                ips.addAll(0, Arrays.asList(mManualIpTLS.split(",")));
            }
        }
        bindIpSpinner(dialogLayout, spinnerId, ips, indexOfPrefix(currentIP, ips));
    }

    /**
     * The adapter wraps the given list and the spinner starts at prefixIndex. Every spinner gets
     * its own IpSpinnerListener, and the selected values are read later by the test button.
     */
    private Spinner bindIpSpinner(View dialogLayout, int spinnerId, List<String> ips, int prefixIndex) {
        final Spinner spinner = dialogLayout.findViewById(spinnerId);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this.activity, LayoutRes.spinner_style_ip_setting, ips);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(prefixIndex);
        spinner.setOnItemSelectedListener(new IpSpinnerListener());
        return spinner;
    }

    /**
     * Creates a LoginFlow with message and config properties and a SessionController that feeds
     * results back into appFlowHandler, then calls requestLogin. The preference writes that follow
     * run right after requestLogin returns, not when the login result comes back.
     */
    private void startFlow() {
        new LoginFlow(activity, getMessageProperties(this.activity), getConfigProperties(this.activity), new SessionController() {
            @Override
            public void onFailure(int rtnCode, Bundle bundle) {
                // Every reported failure ends the process through exitApp.
                exitApp();
            }

            @Override
            public void onResult(int msgType, Bundle bundle) {
                // Result type 9001 carries a handler code in "What" and a payload taken, in order,
                // from the string array "Array", the bundle "Bundle" or the string "Message"; the
                // first non-null one wins. Example: What=56004 with only Message "m" posts 56004
                // with obj "m", which shows an alert. Any other result type posts 56008.
                if (9001 == msgType) {
                    Message msg = Message.obtain();
                    msg.what = bundle.getInt("What");
                    msg.obj = bundle.getStringArray("Array");
                    if (msg.obj == null) {
                        msg.obj = bundle.getBundle("Bundle");
                    }

                    if (msg.obj == null) {
                        msg.obj = bundle.getString("Message");
                    }

                    appFlowHandler.sendMessage(msg);
                } else {
                    appFlowHandler.sendEmptyMessage(56008);
                }
            }
        }).requestLogin();

        PreferenceStore prefs = new PreferenceStore(this.activity);
        prefs.load();
        prefs.putString("UNIQUE_ID", UniqueIdGenerator.generate(AppSettings.userId));
        prefs.putString("PROD_ID", AppSettings.productId);
        prefs.putString("IMEI", AppConfig.deviceId);
    }

    /**
     * Central dispatcher for the integer codes posted from flow callbacks, dialogs and network
     * events. It runs on the looper of the thread that builds the fragment, and every branch
     * returns true, so no message is passed on.
     */
    private final Handler appFlowHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ItemDescriptor.log("LoginManager->appFlowHandler(" + msg.what + ")");
            // 56008: the checks below run in a fixed priority and only the first match acts. The
            // order is pending request or launch link, an event bundle marked LOGIN, an unsigned
            // agreement, a login HTML url, and finally the one-time message or the main page.
            if (56008 == msg.what) {
                mainHost.onLoginFinish();
                Runnable refreshMenu = new Runnable() {
                    @Override
                    public void run() {
                        mainHost.refreshMenu();
                    }
                };
                // The custom-settings transfer runs before anything else is opened; the menu
                // refresh is posted to the UI thread.
                applyCustomTransfer();
                LoginManager.this.activity.runOnUiThread(refreshMenu);
                if (LoginManager.this.handlePendingRequest() || LoginManager.this.handleUssApplyUrl()) {
                    return true;
                } else if (LoginManager.this.isLoginBundle(true)) {
                    Bundle bundle = AppState.extras.getBundle(PrefKeys.EVENT_BUNDLE);
                    if (null != bundle) {
                        String eventType = bundle.getString("EventType", "");
                        if (eventType.equals("OfficialAccount")) {
                            AppState.extras.putBoolean("IsOfficialAccount", true);
                            String strChanID = bundle.getString("Channel"); // 頻道編號
                            String groupId = AppSettings.productId;
                        } else {
                            ((MainActivity) activity).dispatchEvent(bundle);
                        }
                    }
                } else if (LoginManager.this.hasUnsignedAgreement()) {
                    // htmlPagePending makes onResume open the main page when the user comes back
                    // from the agreement screen.
                    AppState.htmlPagePending = true;
                    Bundle params = new Bundle();
                    params.putBoolean("Declaration", true);
                    LoginManager.this.openFunction("RuleConfirm", params);
                } else if (!TextUtils.isEmpty(LoginManager.this.getPendingUrl())) {
                    // When an HTML page is already showing, the main page is opened only if no
                    // HTML-page return is pending; otherwise this message does nothing further.
                    if (!mainHost.isHtmlPageShowing()) {
                        AppState.htmlPagePending = true;
                        Bundle urlParams = new Bundle();
                        urlParams.putString("FunctionType", "EventManager");
                        urlParams.putString("FunctionEvent", "ShowHtmlPage");

                        Bundle params = new Bundle();
                        params.putBoolean("isLoginHtmlPage", true);
                        urlParams.putBundle("Config", params);

                        mainHost.doFunctionEvent(urlParams);
                    } else if (!AppState.htmlPagePending) {
                        AccessChecker.openMainPage(LoginManager.this.activity, mainHost);
                    }
                } else {
                    // Messages are reloaded into the shared properties field, so every later
                    // getProperty call in this fragment sees the fresh values.
                    properties = ConfigLoader.loadMessages(activity);
                    final String newOneTimeMsg = properties.getProperty("OneTimeLoginMsg", "NA");
                    final String prefOneTimeMsg = PrefsUtil.getString(activity, "OneTimeLoginMsg");
                    // A one-time message appears when its configured text is not empty and not
                    // "NA" and differs from the copy stored on the device. Pressing OK stores the
                    // text, so the same text never shows again, while a changed text shows once
                    // more. Cancelling through back exits the app instead of continuing to the
                    // main page.
                    if (null != newOneTimeMsg && newOneTimeMsg.length() > 0 && !newOneTimeMsg.equals("NA") && (null == prefOneTimeMsg || !prefOneTimeMsg.equals(newOneTimeMsg))) {
                        String newOneTimeMsgTitle = properties.getProperty("OneTimeLoginMsgTitle", "NA");
                        // A missing or "NA" title falls back to the MSG_NOTIFICATION text.
                        if (null == newOneTimeMsgTitle || newOneTimeMsgTitle.equals("NA")) {
                            newOneTimeMsgTitle = properties.getProperty("MSG_NOTIFICATION");
                        }

                        Dialog dialog = new AlertDialog.Builder(activity)
                                .setIcon(DrawableRes.alert_icon)
                                .setTitle(newOneTimeMsgTitle)
                                .setMessage(newOneTimeMsg)
                                .setPositiveButton(properties.getProperty("OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrefsUtil.putString(activity, "OneTimeLoginMsg", newOneTimeMsg);
                                        AccessChecker.openMainPage(activity, mainHost);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        exitApp();
                                    }
                                }).create();
                        // Outside touches are ignored, so the dialog ends only through OK or a
                        // back press, and a back press exits the app.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        AccessChecker.openMainPage(LoginManager.this.activity, mainHost);
                    }
                }
            } else if (56001 == msg.what) {
                // 56001 copies the progress buffer into the label with id 1100 and skips the
                // update if that label is missing. Doing this through the handler keeps the view
                // update on the handler's thread, whichever thread reported the progress.
                TextView lblProgress = layout.findViewById(1100);
                if (lblProgress != null) {
                    lblProgress.setText(LoginManager.this.messageBuffer.toString());
                }
            } else if (66008 == msg.what) {
                // 66008 with login type 3 sets the user id, loads ClientInfo, and then either
                // opens a rule-confirm screen or starts the login request. Other login types open
                // the login page when the config has a CBS_LOGIN key, and otherwise post 56002.
                // Every path ends by setting status 66001.
                if (ServiceLocator.accountSettings.getLoginType() == 3) {
                    // Product type 100003 keeps the current user id, 100005 gets a fixed literal
                    // id, and every other type uses the device id; the same value is written to
                    // AppSettings and to the account settings.
                    if (AppSettings.productType != 100003) {
                        if (AppSettings.productType == 100005) {
                            AppSettings.userId = "FETBoss";

                            ServiceLocator.accountSettings.setUserId("FETBoss");
                        } else {
                            AppSettings.userId = AppConfig.deviceId;

                            ServiceLocator.accountSettings.setUserId(AppConfig.deviceId);
                        }
                    }

                    ClientInfo.load(LoginManager.this.activity);
                    PreferenceStore prefs = new PreferenceStore(LoginManager.this.activity);
                    prefs.load();
                    // A non-empty client id counts as confirmation already done, so the
                    // NEED_RULE_CONFIRM flag is turned off before the check below.
                    if (ClientInfo.getClientId().length() > 0) {
                        if (prefs.getBoolean(PreferenceKeys.NEED_RULE_CONFIRM, true)) {
                            prefs.putBoolean(PreferenceKeys.NEED_RULE_CONFIRM, false);
                        }
                    }

                    // Product type 100002, or a MULTI_SECURITIES value of "Y", skips rule
                    // confirmation and goes straight to the show-mode setup and startFlow in the
                    // outer else.
                    if (AppSettings.productType != 100002 && !LoginManager.this.getConfigProperties(LoginManager.this.activity).getProperty("MULTI_SECURITIES", "N").equals("Y")) {
                        if (prefs.getBoolean(PreferenceKeys.NEED_RULE_CONFIRM, true)) {
                            // needRuleConfirm lets onResume call startFlow once the user returns
                            // and either the client id or the cleared flag shows that confirmation
                            // happened.
                            AppState.needRuleConfirm = true;
                            if (AppSettings.productType == 100015) {
                                LoginManager.this.openFunction("TVRuleConfirm", new Bundle());
                            } else if (AppSettings.productType == 100016) {
                                LoginManager.this.openLoginPage();
                            } else {
                                // Show mode is set up only once, tracked by SHOW_MODE_INIT. It
                                // starts at 0 and is replaced by the first entry of showModes when
                                // 0 isn't in that array. Example: showModes {1, 2} gives 1, while
                                // {0, 2} keeps 0. An empty showModes array would make showModes[0]
                                // throw.
                                if (!prefs.contains(PreferenceKeys.SHOW_MODE_INIT)) {
                                    prefs.putBoolean(PreferenceKeys.SHOW_MODE_INIT, true);
                                    AppSettings.showMode = 0;
                                    final int showModeCount = AppSettings.showModes.length;
                                    boolean found = false;
                                    for (int v = 0; v < showModeCount; ++v) {
                                        if (AppSettings.showMode == AppSettings.showModes[v]) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        AppSettings.showMode = AppSettings.showModes[0];
                                    }
                                }

                                LoginManager.this.openFunction("RuleConfirm", new Bundle());
                            }
                        } else {
                            // Same one-time show-mode setup as in the confirmation branch, done
                            // here before the login request starts.
                            if (!prefs.contains(PreferenceKeys.SHOW_MODE_INIT)) {
                                prefs.putBoolean(PreferenceKeys.SHOW_MODE_INIT, true);
                                AppSettings.showMode = 0;
                                final int showModeCount = AppSettings.showModes.length;
                                boolean found = false;
                                for (int v = 0; v < showModeCount; ++v) {
                                    if (AppSettings.showMode == AppSettings.showModes[v]) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    AppSettings.showMode = AppSettings.showModes[0];
                                }
                            }

                            LoginManager.this.startFlow();
                        }
                    } else {
                        // Same one-time show-mode setup, for the case where rule confirmation is
                        // skipped altogether.
                        if (!prefs.contains(PreferenceKeys.SHOW_MODE_INIT)) {
                            prefs.putBoolean(PreferenceKeys.SHOW_MODE_INIT, true);
                            AppSettings.showMode = 0;
                            final int showModeCount = AppSettings.showModes.length;
                            boolean found = false;
                            for (int v = 0; v < showModeCount; ++v) {
                                if (AppSettings.showMode == AppSettings.showModes[v]) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                AppSettings.showMode = AppSettings.showModes[0];
                            }
                        }

                        LoginManager.this.startFlow();
                    }
                } else {
                    if (LoginManager.this.getConfigProperties(LoginManager.this.activity).containsKey("CBS_LOGIN")) {
                        LoginManager.this.openLoginPage();
                    } else {
                        LoginManager.this.appFlowHandler.sendEmptyMessage(56002);
                    }
                }

                // Runs after every branch above, including the branches that have just started the
                // login request.
                LoginManager.this.flowManager.setStatus(66001);
            } else if (56009 == msg.what) {
                // 56009 shows an update offered for this launch only: Close continues the login
                // through 66008, while Update opens the update link and exits. obj must be the
                // String message.
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appFlowHandler.sendEmptyMessage(66008);
                    }
                };
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(AccessChecker.getUpdateUrl(activity));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        LoginManager.this.activity.startActivity(intent);
                        exitApp();
                    }
                };
                Dialog dialog = DialogUtil.createTwoButtonDialog(LoginManager.this.activity, (String) msg.obj,
                        LoginManager.this.getMessageProperties(LoginManager.this.activity).getProperty("CLOSE"),
                        cancel,
                        "立即更新",
                        positive);
                dialog.show();
            } else if (56003 == msg.what) {
                // 56003 expects a String[] with the web content at index 0 and the error text at
                // index 1, the order that handleServerData builds, and shows them in the
                // LoginWebView function.
                flowManager.setStatus(66001);

                String[] aryData = (String[]) msg.obj;

                Bundle errInfo = new Bundle();
                errInfo.putString("FunctionType", "LoginWebView");
                errInfo.putString("ErrorMsg", aryData[1]);
                errInfo.putString("WebContent", aryData[0]);

                mainHost.doFunctionEvent(errInfo);
            } else if (56002 == msg.what) {
                // The callback is one-shot: it removes itself before calling startFlow, so a later
                // completion doesn't start a second login request.
                ServiceLocator.sessionHandler.setCallback(new SimpleCallback() {
                    @Override
                    public void onComplete() {
                        ServiceLocator.sessionHandler.setCallback(null);
                        LoginManager.this.startFlow();
                    }
                });
                ServiceLocator.pluginApi.setMenuLabel(0, serverResponse);
            } else if (56004 == msg.what) {
                // 56004 shows an update notice that isn't enforced; its button continues the login
                // with 66008.
                Dialog msgBox = DialogUtil.createAlertDialog(LoginManager.this.activity, (String) msg.obj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appFlowHandler.sendEmptyMessage(66008);
                    }
                }, false);
                msgBox.show();
            } else if (56005 == msg.what) {
                // 56005 arrives when the query server connects. An event bundle whose LOGIN flag
                // is false opens its personal message first and sets personalMessagePending, so
                // onResume makes the same securities decision afterwards. Otherwise a securities
                // login with an empty securities message goes to 66009, one with a message posts
                // event 68002, and a login without securities goes to 66009.
                if (LoginManager.this.isLoginBundle(false)) {
                    Bundle bundle = AppState.extras.getBundle(PrefKeys.EVENT_BUNDLE);
                    AppState.personalMessagePending = true;

                    Bundle args = new Bundle();
                    // bundle can't be null here, because isLoginBundle(false) only returns true
                    // when the event bundle exists.
                    args.putString("Act", bundle.getString("TYPE"));
                    args.putString("Sn", bundle.getString("SN"));
                    args.putBoolean("isLogin", false);

                    LoginManager.this.openFunction("PersonalMessageDetail", args);
                } else if (LoginManager.this.flowManager.isSecuritiesLogin()) {
                    if (TextUtils.isEmpty(LoginManager.this.flowManager.getServerBackData().getSecuritiesMessage())) {
                        LoginManager.this.flowManager.setStatus(66009);
                    } else {
                        LoginManager.this.flowManager.postEvent(new FlowEvent(68002));
                    }
                } else {
                    LoginManager.this.flowManager.setStatus(66009);
                }
            } else if (56006 == msg.what) {
                // 56006 is the enforced update: both buttons end the app, and Update opens the
                // update link first.
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(AccessChecker.getUpdateUrl(activity));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        LoginManager.this.activity.startActivity(intent);
                        exitApp();
                    }
                };

                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                };

                Dialog msgBox = DialogUtil.createTwoButtonDialog(LoginManager.this.activity, (String) msg.obj,
                        getMessageProperties(LoginManager.this.activity).getProperty("OK"),
                        positive,
                        getMessageProperties(LoginManager.this.activity).getProperty("CANCEL"),
                        cancel);

                msgBox.show();
            } else if (56007 == msg.what) {
                // 56007 comes from event 68001 when manual IP mode is on but no manual IP is
                // configured yet.
                showIpSettingDialog();
            }
            return true;
        }
    });

    /**
     * Handles at most one pending navigation from AppState and returns true when one is found. The
     * order is pendingEvent (left for other code, but it still stops the caller's chain), then a
     * stock code unless a custom edit is pending, then pendingPage. Each request it acts on is
     * nulled first, so it runs once.
     */
    private boolean handlePendingRequest() {
        if (AppState.pendingEvent != null) {
            return true;
        }

        if (AppState.pendingStockCode != null && !AppState.pendingCustomEdit) {
            // A lone stock code opens detail for a single item holding only that code, at position
            // 0. The list case builds its items from pendingStockListJson and opens at
            // pendingItemPosition.
            if (!AppState.pendingStockDetail) {
                final STKItem item = new STKItem();
                item.code = AppState.pendingStockCode;
                AppState.pendingStockCode = null;

                Bundle params = new Bundle();
                params.putBoolean("Back", false);
                ArrayList<STKItem> arrayList = new ArrayList<>();
                arrayList.add(item);
                params.putParcelableArrayList("ItemSet", arrayList);
                params.putInt("ItemPosition", 0);

                this.openFunction("StockDetail", params);
            } else {
                // The flag is reset before the list is built, so a failure while building can't
                // cause the list path to repeat.
                AppState.pendingStockDetail = false;
                final String[] codes = AppState.pendingStockCode.split(",");
                ArrayList<STKItem> stockItemList = new ArrayList<>();
                loadStockItems(AppState.pendingStockListJson, stockItemList);
                AppState.pendingStockCode = null;

                Bundle params = new Bundle();
                params.putBoolean("Back", false);
                params.putParcelableArrayList("ItemSet", stockItemList);
                params.putInt("ItemPosition", AppState.pendingItemPosition);

                this.openFunction("StockDetail", params);
            }

            return true;
        }

        if (AppState.pendingPage != null) {
            final String fname = AppState.pendingPage;
            AppState.pendingPage = null;

            Bundle cfg = new Bundle();
            cfg.putBoolean("Back", false);

            // A custom-list request saves the group id under "GID_<productId>_<userId>" before
            // FinanceListManager opens, which ties the choice to both product and user.
            if (AppState.pendingCustomList) {
                AppState.pendingCustomList = false;
                PrefsUtil.putString(activity, "GID_" + AppSettings.productId + "_" + AppSettings.userId, AppState.pendingGroupId);

                Bundle params = new Bundle();
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FinanceListManager");
                cfg.putBoolean("Custom", true);
                params.putBundle("Config", cfg);
                mainHost.doFunctionEvent(params);
            } else if (AppState.pendingCustomEdit) {
                AppState.pendingCustomEdit = false;
                final ArrayList<STKItem> stockItemList = new ArrayList<>();
                loadStockItems(AppState.pendingStockListJson, stockItemList);
                final BaseBundle mGroupNameList = customGroups.getGroupNameBundle(activity, EnumSet.CustomListType.ALL);
                final String[] mGroupCodeList = customStocks.getGroupCodeBundle(activity).getStringArray(AppState.pendingGroupId);
                Bundle params = new Bundle();
                cfg.putString("Gid", AppState.pendingGroupId);
                cfg.putString("GroupName", mGroupNameList.getString(AppState.pendingGroupId));
                cfg.putStringArray("GroupItemCode", mGroupCodeList);
                Bundle editBundle = new Bundle();
                for (int i = 0; i < stockItemList.size(); ++i) {
                    editBundle.putParcelable(stockItemList.get(i).code, stockItemList.get(i));
                }

                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FinanceListEditManager");
                cfg.putParcelable("GroupItemData", editBundle);
                params.putBundle("Config", cfg);

                this.mainHost.doFunctionEvent(params);
            } else {
                this.openFunction(fname, cfg);
            }

            return true;
        }

        return false;
    }

    /**
     * Reads the table "agree_<productId>_MapTable.txt". Lines are split on CRLF and lines starting
     * with "#" are skipped; any line with at least three ";" columns names an agreement in column
     * 1. That agreement counts as signed only if preference
     * "agree_<productId>_<brokerId>_<column1>" equals "1". Example: product A, broker B and line
     * "x;tos;y" check key "agree_A_B_tos". A missing file returns false.
     */
    private boolean hasUnsignedAgreement() {
        String path = "agree_" + AppSettings.productId + "_";
        byte[] content = ConfigLoader.readFile(activity, path + "MapTable.txt");
        if (content != null) {
            final String[] lines = ConfigLoader.decode(content).split("\r\n");
            for (int r = 0; r < lines.length; ++r) {
                if (lines[r].startsWith("#")) {
                    continue;
                }

                String[] cols = lines[r].split(";");
                if (cols.length >= 3) {
                    String sign = path + ServiceLocator.accountSettings.getBrokerId() + "_" + cols[1];
                    String agreed = PrefsUtil.getString(activity, sign);
                    if (agreed == null || !agreed.equals("1")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Acts only when the launch link's DratetoAction query value is "ussapplyform". It then opens
     * SubBrokerageOrder with the link's wvprops value passed through and Back disabled.
     */
    private boolean handleUssApplyUrl() {
        if (null == AppSettings.launchUri) {
            return false;
        }

        Uri uriData = Uri.parse(AppSettings.launchUri);
        String dratetoAction = uriData.getQueryParameter("DratetoAction");
        if ("ussapplyform".equals(dratetoAction)) {
            Bundle params = new Bundle();

            Bundle config = new Bundle();
            config.putString("wvprops", uriData.getQueryParameter("wvprops"));
            config.putBoolean("Back", false);

            params.putString("FunctionType", "EventManager");
            params.putString("FunctionEvent", "SubBrokerageOrder");
            params.putBundle("Config", config);
            mainHost.doFunctionEvent(params);

            return true;
        }

        return false;
    }

    /**
     * Compares config VersionSN with the build serial; both are parsed into [date,
     * seconds-of-day], and the newer one has the larger date, or the same date and a later time. A
     * newer version is announced only once VersionUpdateDateTime has passed. Enforced updates post
     * 56006 and one-launch updates post 56009, both with status 66001. A plain notice posts 56004
     * with status 66000, and no newer version posts 66008.
     */
    private void checkVersionUpdate() {
        boolean isPending = false;
        final String maintainVersionSN = this.config.getProperty("VersionSN");
        String updateMsg = "";
        String enforceUpdate = "N";
        String enforceUpdateThisTime = "N";
        if (maintainVersionSN != null) {
            int[] newerVersion = parseVersion(maintainVersionSN);
            int[] currentVersion = parseVersion(AppSettings.getBuildSerial());
            if (newerVersion[0] > currentVersion[0] || (newerVersion[0] == currentVersion[0] && newerVersion[1] > currentVersion[1])) {
                NetworkManager connector = NetworkManager.getInstance();
                // today is yyyyMMdd as an int from formatDate. nowTime is seconds since midnight
                // from a time string with three colon-separated parts, both shifted by the
                // connector's time offset.
                final int today = Integer.parseInt(this.formatDate(connector.timeOffset));
                String[] timeArray = AccessChecker.formatTime(connector.timeOffset).split(":");
                final int nowTime = Integer.parseInt(timeArray[0]) * 3600 + Integer.parseInt(timeArray[1]) * 60 + Integer.parseInt(timeArray[2]);
                int maintainDate = -1;
                int maintainTime = -1;
                String versionDateTime = this.config.getProperty("VersionUpdateDateTime");
                if (versionDateTime != null) {
                    int[] dateTime = parseVersion(versionDateTime);
                    maintainDate = dateTime[0];
                    maintainTime = dateTime[1];
                }

                // If VersionUpdateDateTime is missing, both values stay -1 and the notice shows
                // right away; otherwise it waits until that date and time are reached.
                if (maintainDate == -1 || maintainTime == -1 || today > maintainDate || (today == maintainDate && nowTime >= maintainTime)) {
                    final String updateVersion = this.config.getProperty("VersionUpdateEnforce");
                    final String enforceThis = this.config.getProperty("VersionEnforceThis");
                    if (updateVersion != null) {
                        if (updateVersion.equals("Y")) {
                            final String enforcePeriod = this.config.getProperty("VersionEnforcePeriod");
                            // "NO" enforces at any time. Any other value must be "HHMM,HHMM", and
                            // enforcement happens only strictly inside that window.
                            if (enforcePeriod.equals("NO")) {
                                enforceUpdate = "Y";
                            } else {
                                final String[] period = enforcePeriod.split(",");
                                final int startPeriod = Integer.parseInt(period[0]);
                                final int endPeriod = Integer.parseInt(period[1]);
                                // HHMM becomes seconds: 2230 gives 22*3600 + 30*60 = 81000.
                                final int startSecond = startPeriod / 100 * 3600 + startPeriod % 100 * 60;
                                final int endSecond = endPeriod / 100 * 3600 + endPeriod % 100 * 60;
                                // A window whose start is after its end crosses midnight. Example:
                                // "2200,0600" gives 79200 and 21600, so 23:00 (82800) enforces and
                                // 12:00 (43200) doesn't. Equal start and end never enforce.
                                if ((startSecond < endSecond && nowTime > startSecond && nowTime < endSecond) || (startSecond > endSecond && (nowTime > startSecond || nowTime < endSecond))) {
                                    enforceUpdate = "Y";
                                } else {
                                    enforceUpdate = "N";
                                }
                            }
                        } else if (enforceThis.equals("Y")) {
                            enforceUpdateThisTime = "Y";
                        }
                    }

                    updateMsg = this.config.getProperty("VersionUpdateMessage");
                    isPending = true;
                }
            }
        }

        if (isPending) {
            if (enforceUpdate.equals("Y")) {
                this.flowManager.setStatus(66001);
                this.appFlowHandler.sendMessage(this.appFlowHandler.obtainMessage(56006, updateMsg));
            } else if (enforceUpdateThisTime.equals("Y")) {
                this.flowManager.setStatus(66001);
                this.appFlowHandler.sendMessage(this.appFlowHandler.obtainMessage(56009, updateMsg));
            } else {
                this.flowManager.setStatus(66000);
                this.appFlowHandler.sendMessage(this.appFlowHandler.obtainMessage(56004, updateMsg));
            }
        } else {
            appFlowHandler.sendEmptyMessage(66008);
        }
    }

    /**
     * Detaches this fragment from the FlowManager singleton so that later flow events don't reach
     * a destroyed fragment. It also releases the plugin API and clears its cache, except for
     * product type 100016.
     */
    private void releaseFlow() {
        if (flowManager != null) {
            flowManager.setLoginFlowListener(null);
            flowManager.setFlowEventListener(null);
        }

        if (AppSettings.productType != 100016) {
            if (null != ServiceLocator.pluginApi) {
                ServiceLocator.pluginApi.release();
                ServiceLocator.pluginApi.clearCache();
            }
        }
    }

    /**
     * The status is set before finish so the flow sees the stop. System.exit then ends the whole
     * process, so no code after a call to this method runs.
     */
    private void exitApp() {
        flowManager.setStatus(66001);
        activity.finish();
        System.exit(0);
    }

    /**
     * Formats the current time plus diff milliseconds as yyyyMMdd in the GMT+8 calendar, padding
     * month and day to two digits. Example: month 3 and day 7 give the year followed by "0307".
     */
    private String formatDate(long diff) {
        StringBuffer result = new StringBuffer();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        date.setTime(diff + System.currentTimeMillis());
        calendar.setTime(date);

        result.append(calendar.get(Calendar.YEAR));
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            result.append("0");
        }
        result.append(Integer.toString((calendar.get(Calendar.MONTH) + 1)));
        if (calendar.get(Calendar.DATE) < 10) {
            result.append("0");
        }
        result.append(Integer.toString(calendar.get(Calendar.DATE)));

        return result.toString();
    }

    /**
     * Splits a 14-character string into the int value of its first 8 characters and the seconds of
     * day of the HHMMSS in characters 8 to 13. Example: a suffix of "093015" gives 9*3600 + 30*60
     * + 15 = 34215. Shorter input throws StringIndexOutOfBoundsException and non-digits throw
     * NumberFormatException.
     */
    private int[] parseVersion(String version) {
        int[] arrVersion = new int[2];
        arrVersion[0] = Integer.parseInt(version.substring(0, 8));
        int key = Integer.parseInt(version.substring(8, 14));
        arrVersion[1] = (key / 10000) * 3600 + ((key % 10000) / 100) * 60 + (key % 100);
        return arrVersion;
    }

    /**
     * Restores a device id stored under "<productId>MyIMEI" before applyFlowSettings runs, so the
     * flow settings get that id rather than an empty one. The plugin is shown for every product
     * type except 100016.
     */
    public static void initSdk(Activity activity) {
        AppUtils.init(activity);

        final String uuid = PrefsUtil.getString(AppContext.context, AppSettings.productId + "MyIMEI");
        if (!TextUtils.isEmpty(uuid)) {
            AppConfig.deviceId = uuid;
        }

        PropertyLoader.load(activity);

        if (AppSettings.productType != 100016) {
            if (null != ServiceLocator.pluginApi) {
                ServiceLocator.pluginApi.showIn(activity);
            }
        }

        applyFlowSettings(activity);
    }

    /**
     * Copies app, device and account values into the FlowManager singleton's settings. A null
     * device id becomes "". Tags get a "G:" prefix: broker B and build serial S give versionTag
     * "G:BS". skipVersionCheck is true only for product type 100002, and event 68004 reads it.
     */
    public static void applyFlowSettings(Activity activity) {
        FlowSettings settings = FlowManager.getInstance().getSettings();
        settings.activity = activity;
        settings.productId = AppSettings.productId;
        settings.platform = AppSettings.getPlatform();
        settings.channel = AppSettings.channel;
        settings.osName = AppConfig.osName;
        settings.osVersion = AppConfig.osVersion;
        settings.deviceModel = AppConfig.deviceModel;
        settings.skipVersionCheck = AppSettings.productType == 100002;
        settings.productTag = "G:" + AppSettings.productId;
        final String deviceId = AppConfig.deviceId;
        settings.deviceId = (deviceId == null) ? "" : deviceId;
        settings.clientTag = "G:" + AppSettings.getClientTag();
        settings.versionTag = "G:" + ServiceLocator.accountSettings.getBrokerId() + AppSettings.getBuildSerial();
        settings.deviceName = AppSettings.getDeviceName();
        settings.language = ServiceLocator.accountSettings.getLanguage();
        settings.textSize = DisplayUtil.dpToPx(activity, 18);
        settings.messages = ConfigLoader.loadMessages(activity);
        settings.manualIpConfigured = NetworkManager.getInstance().isManualIpConfigured();
        LoginFlowClient.FlowLog.setLevel(DebugLog.level);
    }

    private void openLoginPage() {
        AccessChecker.openLogin(this.activity);
    }

    /**
     * True only when an event bundle exists and its LOGIN value equals value. A missing LOGIN key
     * reads as false, so isLoginBundle(false) is true for any event bundle without that key.
     */
    private boolean isLoginBundle(boolean value) {
        BaseBundle mEventBundle = AppState.extras.getBundle(PrefKeys.EVENT_BUNDLE);
        return null != mEventBundle && value == mEventBundle.getBoolean("LOGIN");
    }

    /**
     * Reacts only to server "S". Status 0 resets the counter and, except for product type 100016,
     * sets 66000 and posts 56005; product type 100016 posts 66008 instead. Status 1 counts
     * failures, and a report that arrives with the counter already at 12 marks the connector
     * disconnected and shows a cannot-connect dialog whose button exits.
     */
    @Override
    protected void notifyNetworkStatusChanged(final ServerInfo changed) {
        DebugLog.print("LoginManager::notifyNetworkStatusChanged(" + changed.server + "->" + changed.status + ")");
        if (changed.server.equals("S")) {
            if (0 == changed.status) {
                reconnectAttempts = 0;
                if (AppSettings.productType != 100016) {
                    flowManager.setStatus(66000);
                    this.appFlowHandler.sendEmptyMessage(56005);
                } else {
                    appFlowHandler.sendEmptyMessage(66008);
                }
            } else if (1 == changed.status) {
                NetworkManager connector = NetworkManager.getInstance();
                if (reconnectAttempts < 12) {
                    reconnectAttempts++;
                } else if (reconnectAttempts > 0) {
                    // -99 is below 12, so later failures keep counting up from there and the
                    // dialog can't return until 111 more increments bring the counter back to 12.
                    reconnectAttempts = -99;
                    connector.disconnected = true;
                    QuoteItem quoteItem = connector.getServer(changed.server);
                    // The "M0" placeholder in CAN_NOT_CONNECT is replaced with the formatted
                    // address of the server "S" entry.
                    final String cannotConnectText = this.properties.getProperty("CAN_NOT_CONNECT").replaceAll("M0", connector.formatAddress(quoteItem.address));
                    Runnable showMessage = new Runnable() {
                        @Override
                        public void run() {
                            final Dialog cannotConnectDialog = DialogUtil.createAlertDialog(LoginManager.this.activity, cannotConnectText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitApp();
                                }
                            }, false);
                            cannotConnectDialog.show();
                        }
                    };
                    // The dialog is built and shown through runOnUiThread, because this callback
                    // isn't tied to the UI thread.
                    this.activity.runOnUiThread(showMessage);
                }
            }
        }
    }

    /**
     * Copies server time, server info, options, messages, lists and the IP table into
     * NetworkManager, AppConfig, AppState.extras and preferences. It returns false, after posting
     * 56003, only when the IP table is null; the caller on event 68001 doesn't check the result.
     */
    public boolean handleServerData(int serverId, GetServerBackData serverData) {
        NetworkManager connector = NetworkManager.getInstance();
        AppConfig.serverTime = serverData.getServerTime();
        connector.setServerInfo(serverData.getServerName(), serverData.getServerVersion(), serverData.getServerDate());
        connector.setQuoteOption(serverData.getQuoteOption());
        connector.setPushOption(serverData.getPushOption());

        // Login is marked as required when the server sends a login message, or when ActionManager
        // is enabled and the isOnline string resource isn't "1".
        if (serverData.getLoginMessage() != null || (ActionManager.getInstance().enabled && !this.getString(StringRes.isOnline).equals("1"))) {
            AppState.extras.putBoolean(PrefKeys.LOGIN_REQUIRED, true);
            if (serverData.getLoginMessage() != null) {
                AppState.extras.putString(PrefKeys.LOGIN_MESSAGE, serverData.getLoginMessage());
            }

            ActionManager.getInstance().init(this.activity);
        }

        if (null != serverData.getAnnouncement()) {
            AppState.extras.putBoolean(PrefKeys.HAS_ANNOUNCEMENT, true);
            AppState.extras.putString(PrefKeys.ANNOUNCEMENT, serverData.getAnnouncement());
            AppStateManager.getInstance().refresh(this.activity);
        }

        if (null != serverData.getItemList()) {
            String[] tmp = serverData.getItemList().toArray(new String[serverData.getItemList().size()]);
            AppState.extras.putStringArray(PrefKeys.ITEM_LIST, tmp);
        }

        if (null != serverData.getGroupList()) {
            String[] tmp = serverData.getGroupList().toArray(new String[serverData.getGroupList().size()]);
            AppState.extras.putStringArray(PrefKeys.GROUP_LIST, tmp);
        }

        if (null != serverData.getQac()) {
            PreferenceStore prefs = new PreferenceStore(AppContext.context);
            prefs.load();
            prefs.putString("qac", serverData.getQac());
        }

        // Notices are joined with a trailing comma, so ["a", "b"] becomes "a,b,", then encoded and
        // saved under a fixed key. An empty list still sets NOTICE_SHOWN but saves nothing.
        if (null != serverData.getNoticeList()) {
            AppState.extras.putBoolean(PrefKeys.NOTICE_SHOWN, true);

            final StringBuilder notice = new StringBuilder();
            for (int i = 0; i < serverData.getNoticeList().size(); ++i) {
                notice.append(serverData.getNoticeList().get(i)).append(",");
            }

            if (notice.length() > 0) {
                ByteConverter.saveData(activity, "NM-CORE-10001", TextCodec.encode(String.valueOf(notice)));
            }
            AppStateManager.getInstance().refresh(this.activity);
        }

        if (!TextUtils.isEmpty(serverData.getBrokerInfo())) {
            ServiceLocator.accountSettings.setBrokerInfo(serverData.getBrokerInfo());
        }

        Hashtable<String, ArrayList<String>> ipListMap = serverData.getIpTable();
        // The proxy goes to both the connector and AppSettings. manualIpMode is reloaded from
        // "ManualIPMode" here because event 68001 reads it right after this call.
        if (ipListMap != null && ipListMap.size() >= 0) {
            connector.setIpTable(ipListMap);
            if (serverData.getProxy() != null) {
                String proxy = serverData.getProxy();
                connector.setProxy(proxy);
                AppSettings.setProxy(proxy);
            }
            PreferenceStore prefs = new PreferenceStore(this.activity);
            prefs.load();
            AppSettings.manualIpMode = prefs.getBoolean("ManualIPMode", false);
        } else {
            // The order matches what 56003 expects: raw response at index 0, error tag at index 1.
            String logMessage[] = {this.serverResponse, "SERVER_NO_RETURN_ANY_IP"};
            this.appFlowHandler.sendMessage(this.appFlowHandler.obtainMessage(56003, logMessage));
            return false;
        }

        return true;
    }

    @Override
    public void onBundleReceived(Bundle bundle) {
        viewModel.handleEvent(bundle);
    }

    /**
     * Builds a dialog that can't be cancelled, with one spinner per server key. Each optional
     * section is toggled by a checkbox whose state is saved to "ManualIp<Section>" as soon as it
     * changes. Test saves the selections, fills the manual IP table and asks for confirmation,
     * after which OK sets status 66006. Official turns manual mode off and sets 66006, and Cancel
     * exits the app.
     */
    public void showIpSettingDialog() {
        final PreferenceStore prefs = new PreferenceStore(this.activity);
        prefs.load();
        final NetworkManager connector = NetworkManager.getInstance();
        List<String> ips = new ArrayList<String>();
        // When the IsIPSetting resource is false, the HK, CN and US sections are hidden and
        // unchecked, and the test handler skips them through the same showCN check.
        final boolean showCN = this.activity.getResources().getBoolean(BoolRes.IsIPSetting);

        final View dialogLayout = LayoutInflater.from(this.activity).inflate(LayoutRes.item_custom_ip, null);
        dialogLayout.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.DIALOG_BACKGROUND));
        final CustomDialog customIpDialog = (CustomDialog) DialogUtil.builder(this.activity).setView(dialogLayout).create();
        customIpDialog.setCancelable(false);

        // Query and push spinners are always filled and always read by the test handler, whatever
        // the checkboxes say.
        setupIpSpinner(dialogLayout, IdRes2.Spinner_Query, "S", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_Push, "P", prefs);

        // Every section follows the same pattern: the saved flag sets the checkbox and section
        // visibility, and the listener saves the new state and shows or hides the section.
        if (prefs.getBoolean("ManualIpTP", false)) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_TP_FUNCTION)).setChecked(true);
            dialogLayout.findViewById(IdRes2.section_tp).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_TP_FUNCTION)).setChecked(false);
            dialogLayout.findViewById(IdRes2.section_tp).setVisibility(View.GONE);
        }

        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_TP_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpTP", isChecked);
                dialogLayout.findViewById(IdRes2.section_tp).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_TP_FUNCTION)).setStyle(0);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_TP, "p", prefs);

        if (prefs.getBoolean("ManualIpOSF", false)) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_OSF_FUNCTION)).setChecked(true);
            dialogLayout.findViewById(IdRes2.section_osf).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_OSF_FUNCTION)).setChecked(false);
            dialogLayout.findViewById(IdRes2.section_osf).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_OSF_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpOSF", isChecked);
                dialogLayout.findViewById(IdRes2.section_osf).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_OSF_FUNCTION)).setStyle(0);

        setupIpSpinner(dialogLayout, IdRes2.Spinner_OSFQUERY, "E", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_OSFPUSH, "e", prefs);
        // The IPB section appears only for certain broker ids or when the connector supports it.
        // The test handler repeats this exact condition, so a section that was never set up is
        // never read.
        if (ServiceLocator.accountSettings.getBrokerId().equals("PSC") || connector.supportsIpb() || ServiceLocator.accountSettings.getBrokerId().equals("ESUN")) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_IPB_FUNCTION)).setVisibility(View.VISIBLE);
            if (prefs.getBoolean("ManualIpIPX", false)) {
                ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_IPB_FUNCTION)).setChecked(true);
                dialogLayout.findViewById(IdRes2.section_ipb).setVisibility(View.VISIBLE);
            } else {
                ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_IPB_FUNCTION)).setChecked(false);
                dialogLayout.findViewById(IdRes2.section_ipb).setVisibility(View.GONE);
            }
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_IPB_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.putBoolean("ManualIpIPX", isChecked);
                    dialogLayout.findViewById(IdRes2.section_ipb).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });

            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_IPB_FUNCTION)).setStyle(0);

            if (ServiceLocator.accountSettings.getBrokerId().equals("CBS")) {
                ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_IPB_FUNCTION)).setText("IPA功能  ");
                ((TextView) dialogLayout.findViewById(IdRes2.TEXT_IPB)).setText("IPA Server IP");
            }

            // Broker ids decide whether the preference keys and manual table use "IPA" or "IPB".
            String key = "IPB";
            if (ServiceLocator.accountSettings.getBrokerId().equals("ESUN") || ServiceLocator.accountSettings.getBrokerId().equals("CBS")) {
                key = "IPA";
            }

            String mManualIPB = prefs.getString("ManualIP_" + key, null);
            String currentIP = prefs.getString("ManualLastIP_" + key, "");
            // ips is still the empty local list here, so the network IPs go into it. A saved
            // manual list replaces it with a fresh list.
            if (mManualIPB == null) {
                Collections.addAll(ips, connector.getIps(key));
            } else {
                String[] ipArray = mManualIPB.split(",");
                ips = new ArrayList<String>();
                Collections.addAll(ips, ipArray);
            }
            // "(TLS)" is added only to the displayed copy. The preselection index comes from the
            // plain list so the suffix doesn't block the prefix match, and the test handler
            // removes the suffix again.
            if (prefs.getBoolean("ipaTlsConnect", false)) {
                List<String> ipWithTls = new ArrayList<String>(ips);
                for (int i = 0; i < ipWithTls.size(); i++) {
                    ipWithTls.set(i, ipWithTls.get(i) + "(TLS)");
                }
                bindIpSpinner(dialogLayout, IdRes2.Spinner_IPB, ipWithTls, indexOfPrefix(currentIP, ips));
            } else {
                bindIpSpinner(dialogLayout, IdRes2.Spinner_IPB, ips, indexOfPrefix(currentIP, ips));
            }
        }

        // These sections need both showCN and the saved flag; otherwise even the checkbox is
        // hidden.
        if (showCN && prefs.getBoolean("ManualIpHK", false)) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION)).setChecked(true);
            dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(IdRes2.section_hk).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION)).setChecked(false);
            dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION).setVisibility(View.GONE);
            dialogLayout.findViewById(IdRes2.section_hk).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The live and delayed checkboxes of a market exclude each other: checking one
            // unchecks the other, whose own listener then saves false and hides its section.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpHK", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
                dialogLayout.findViewById(IdRes2.section_hk).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION)).setStyle(0);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_HKQUERY, "HKQ", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_HKPUSH, "HKP", prefs);

        // The delayed state is restored only when showCN is on, its flag is saved and the live
        // checkbox of the same market is checked.
        if (showCN && prefs.getBoolean("ManualIpHKDelay", false) && ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY)).setChecked(true);
            dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(IdRes2.section_hk_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
            dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY).setVisibility(View.GONE);
            dialogLayout.findViewById(IdRes2.section_hk_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpHKDelay", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION)).setChecked(false);
                dialogLayout.findViewById(IdRes2.section_hk_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY)).setStyle(0);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_DHKQUERY, "DHKQ", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_DHKPUSH, "DHKP", prefs);

        if (showCN && prefs.getBoolean("ManualIpCN", false)) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION)).setChecked(true);
            dialogLayout.findViewById(IdRes2.section_cn).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION)).setChecked(false);
            dialogLayout.findViewById(IdRes2.section_cn).setVisibility(View.GONE);
            dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpCN", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
                dialogLayout.findViewById(IdRes2.section_cn).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION)).setStyle(0);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_CNQUERY, "SSQ", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_CNPUSH, "SSP", prefs);

        if (showCN && prefs.getBoolean("ManualIpCNDelay", false) && ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY)).setChecked(true);
            dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(IdRes2.section_cn_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
            dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY).setVisibility(View.GONE);
            dialogLayout.findViewById(IdRes2.section_cn_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpCNDelay", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION)).setChecked(false);
                dialogLayout.findViewById(IdRes2.section_cn_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY)).setStyle(0);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_DCNQUERY, "DSSQ", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_DCNPUSH, "DSSP", prefs);

        if (showCN && prefs.getBoolean("ManualIpUS", false)) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION)).setChecked(true);
            dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(IdRes2.section_us).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION)).setChecked(false);
            dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION).setVisibility(View.GONE);
            dialogLayout.findViewById(IdRes2.section_us).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpUS", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY)).setChecked(false);
                dialogLayout.findViewById(IdRes2.section_us).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION)).setStyle(0);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_USQUERY, "USQ", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_USPUSH, "USP", prefs);

        if (showCN && prefs.getBoolean("ManualIpUSDelay", false) && ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY)).setChecked(true);
            dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(IdRes2.section_us_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY)).setChecked(false);
            dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY).setVisibility(View.GONE);
            dialogLayout.findViewById(IdRes2.section_us_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpUSDelay", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION)).setChecked(false);
                dialogLayout.findViewById(IdRes2.section_us_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY)).setStyle(0);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_DUSQUERY, "DUSQ", prefs);
        setupIpSpinner(dialogLayout, IdRes2.Spinner_DUSPUSH, "DUSP", prefs);

        // In test mode the checkbox starts checked when the enableHttpGetFileDebugMode resource
        // equals "Y" ignoring case, or when USE_TEST_NGINX_SERVER is saved as true; changes are
        // saved at once.
        if (AppState.testMode) {
            final DratetoCheckBox nginxChekBox = dialogLayout.findViewById(IdRes2.CHECK_NGINX_TEST_SERVER);
            nginxChekBox.setVisibility(View.VISIBLE);
            nginxChekBox.setStyle(0);
            nginxChekBox.setChecked(this.activity.getResources().getString(StringRes.enableHttpGetFileDebugMode).equalsIgnoreCase("Y") || (prefs.contains("USE_TEST_NGINX_SERVER") && prefs.getBoolean("USE_TEST_NGINX_SERVER", false)));
            nginxChekBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.putBoolean("USE_TEST_NGINX_SERVER", isChecked);
                }
            });
        }

        if (prefs.getBoolean("ManualIpWS", false)) {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_WS_FUNCTION)).setChecked(true);
            dialogLayout.findViewById(IdRes2.section_ws).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_WS_FUNCTION)).setChecked(false);
            dialogLayout.findViewById(IdRes2.section_ws).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_WS_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpWS", isChecked);
                dialogLayout.findViewById(IdRes2.section_ws).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) dialogLayout.findViewById(IdRes2.CHECK_WS_FUNCTION)).setStyle(0);
        // With no saved manual list, the WS spinner is filled only while WebSocketSettings is
        // enabled. Otherwise it has no adapter, which the test handler checks before reading it.
        String mManualIP = prefs.getString("ManualIP_" + "ws", null);
        final String currentIP = prefs.getString("ManualLastIP_" + "ws", "");
        if (mManualIP == null) {
            if (WebSocketSettings.getInstance().isEnabled()) {
                ips = new ArrayList<String>();
                Collections.addAll(ips, connector.getIps("ws"));
                bindIpSpinner(dialogLayout, IdRes2.Spinner_WS, ips, indexOfPrefix(currentIP, ips));
            }
        } else {
            String[] ipArray = mManualIP.split(",");
            ips = new ArrayList<String>();
            Collections.addAll(ips, ipArray);
            bindIpSpinner(dialogLayout, IdRes2.Spinner_WS, ips, indexOfPrefix(currentIP, ips));
        }

        final Button testBtn = dialogLayout.findViewById(IdRes2.custom_ip_button_test_site);
        final Button cancelBtn = dialogLayout.findViewById(IdRes2.custom_ip_button_cancel);
        final Button officalBtn = dialogLayout.findViewById(IdRes2.custom_ip_button_offical_site);

        // Reads the selected entry of each active section, saves it as the last manual IP, writes
        // it into ServerSelection and adds a summary line. Sections that are off copy the
        // connector's own lists into baseIps, so the manual table still has an entry for every
        // key.
        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final StringBuilder msg = new StringBuilder("目前連結環境IP資訊如下\n");
                final Hashtable<String, ArrayList<String>> baseIps = new Hashtable<String, ArrayList<String>>();
                Spinner s = dialogLayout.findViewById(IdRes2.Spinner_Query);
                String tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                saveManualIp(prefs, "S", baseIps, tmpstr);
                msg.append("QUERY:").append(tmpstr).append("\n");

                s = dialogLayout.findViewById(IdRes2.Spinner_Push);
                tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                saveManualIp(prefs, "P", baseIps, tmpstr);
                msg.append("PUSH:").append(tmpstr).append("\n");

                DratetoCheckBox tpCheckbox = dialogLayout.findViewById(IdRes2.CHECK_TP_FUNCTION);
                if (tpCheckbox.isEnabled() && tpCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_TP);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        // A TLS entry's IP is the text before "(", so "host(TLS)" becomes "host".
                        // It is saved under key "TLS" with SSL sockets on; a plain entry is saved
                        // under "p" with SSL sockets off.
                        if (tmpstr.contains("(TLS)")) {
                            tmpstr = tmpstr.substring(0, tmpstr.indexOf("("));
                            ServerSelection.tpTlsIp = tmpstr;
                            connector.usingSslSocket = true;
                            saveManualIp(prefs, "TLS", baseIps, tmpstr);
                        } else {
                            ServerSelection.tpIp = tmpstr;
                            connector.usingSslSocket = false;
                            saveManualIp(prefs, "p", baseIps, tmpstr);
                        }
                        msg.append("TP:      ").append(tmpstr).append("\n");
                    }
                }

                final DratetoCheckBox osfCheckbox = dialogLayout.findViewById(IdRes2.CHECK_OSF_FUNCTION);
                if (osfCheckbox.isEnabled() && osfCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_OSFQUERY);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.osfQueryIp = tmpstr;
                        saveManualIp(prefs, "E", baseIps, tmpstr);
                        msg.append("海期QUERY:      ").append(tmpstr).append("\n");
                    }
                    s = dialogLayout.findViewById(IdRes2.Spinner_OSFPUSH);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.osfPushIp = tmpstr;
                        saveManualIp(prefs, "e", baseIps, tmpstr);
                        msg.append("海期PUSH:      ").append(tmpstr).append("\n");
                    }
                } else {
                    cacheIpList("E", baseIps, connector.getIps("E"));
                    cacheIpList("e", baseIps, connector.getIps("e"));
                }

                if (ServiceLocator.accountSettings.getBrokerId().equals("PSC") || connector.supportsIpb() || ServiceLocator.accountSettings.getBrokerId().equals("ESUN")) {
                    final DratetoCheckBox ipbCheckbox = dialogLayout.findViewById(IdRes2.CHECK_IPB_FUNCTION);
                    if (ipbCheckbox.isEnabled() && ipbCheckbox.isChecked()) {
                        s = dialogLayout.findViewById(IdRes2.Spinner_IPB);
                        if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                            tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                            // Here the suffix is removed with replace, and the broker id decides
                            // whether the IP goes to the ipa or the ipb field and to the "IPA" or
                            // "IPB" key.
                            if (tmpstr.contains("(TLS)")) {
                                tmpstr = tmpstr.replace("(TLS)", "");
                            }

                            if (ServiceLocator.accountSettings.getBrokerId().equals("CBS")) {
                                ServerSelection.ipaIp = tmpstr;
                            } else {
                                ServerSelection.ipbIp = tmpstr;
                            }

                            msg.append("IPX:      ").append(tmpstr).append("\n");

                            String key = "IPB";
                            if (ServiceLocator.accountSettings.getBrokerId().equals("ESUN") || ServiceLocator.accountSettings.getBrokerId().equals("CBS")) {
                                key = "IPA";
                            }
                            saveManualIp(prefs, key, baseIps, tmpstr);
                        }
                    }
                }

                DratetoCheckBox chkCheckbox = dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION);
                if (showCN && chkCheckbox.isEnabled() && chkCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_HKQUERY);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.hkQueryIp = tmpstr;
                        saveManualIp(prefs, "HKQ", baseIps, tmpstr);
                        msg.append("即時港股QUERY:      ").append(tmpstr).append("\n");
                    }
                    s = dialogLayout.findViewById(IdRes2.Spinner_HKPUSH);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.hkPushIp = tmpstr;
                        saveManualIp(prefs, "HKP", baseIps, tmpstr);
                        msg.append("即時港股PUSH:      ").append(tmpstr).append("\n");
                    }
                } else {
                    cacheIpList("HKQ", baseIps, connector.getIps("HKQ"));
                    cacheIpList("HKP", baseIps, connector.getIps("HKP"));
                }

                chkCheckbox = dialogLayout.findViewById(IdRes2.CHECK_HK_FUNCTION_DELAY);
                if (showCN && chkCheckbox.isEnabled() && chkCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_DHKQUERY);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.delayHkQueryIp = tmpstr;
                        saveManualIp(prefs, "DHKQ", baseIps, tmpstr);
                        msg.append("延遲港股QUERY:      ").append(tmpstr).append("\n");
                    }

                    s = dialogLayout.findViewById(IdRes2.Spinner_DHKPUSH);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.delayHkPushIp = tmpstr;
                        saveManualIp(prefs, "DHKP", baseIps, tmpstr);
                        msg.append("延遲港股PUSH:      ").append(tmpstr).append("\n");
                    }
                } else {
                    cacheIpList("DHKQ", baseIps, connector.getIps("DHKQ"));
                    cacheIpList("DHKP", baseIps, connector.getIps("DHKP"));
                }

                chkCheckbox = dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION);
                if (showCN && chkCheckbox.isEnabled() && chkCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_CNQUERY);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.cnQueryIp = tmpstr;
                        saveManualIp(prefs, "SSQ", baseIps, tmpstr);
                        msg.append("即時陸股QUERY:      ").append(tmpstr).append("\n");
                    }
                    s = dialogLayout.findViewById(IdRes2.Spinner_CNPUSH);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.cnPushIp = tmpstr;
                        saveManualIp(prefs, "SSP", baseIps, tmpstr);
                        msg.append("即時陸股PUSH:      ").append(tmpstr).append("\n");
                    }
                } else {
                    cacheIpList("SSQ", baseIps, connector.getIps("SSQ"));
                    cacheIpList("SSP", baseIps, connector.getIps("SSP"));
                }

                chkCheckbox = dialogLayout.findViewById(IdRes2.CHECK_CN_FUNCTION_DELAY);
                if (showCN && chkCheckbox.isEnabled() && chkCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_DCNQUERY);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.delayCnQueryIp = tmpstr;
                        saveManualIp(prefs, "DSSQ", baseIps, tmpstr);
                        msg.append("延遲陸股QUERY:      ").append(tmpstr).append("\n");
                    }

                    s = dialogLayout.findViewById(IdRes2.Spinner_DCNPUSH);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.delayCnPushIp = tmpstr;
                        saveManualIp(prefs, "DSSP", baseIps, tmpstr);
                        msg.append("延遲陸股PUSH:      ").append(tmpstr).append("\n");
                    }
                } else {
                    cacheIpList("DSSQ", baseIps, connector.getIps("DSSQ"));
                    cacheIpList("DSSP", baseIps, connector.getIps("DSSP"));
                }

                chkCheckbox = dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION);
                if (showCN && chkCheckbox.isEnabled() && chkCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_USQUERY);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.usQueryIp = tmpstr;
                        saveManualIp(prefs, "USQ", baseIps, tmpstr);
                        msg.append("即時美股QUERY:      ").append(tmpstr).append("\n");
                    }
                    s = dialogLayout.findViewById(IdRes2.Spinner_USPUSH);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.usPushIp = tmpstr;
                        saveManualIp(prefs, "USP", baseIps, tmpstr);
                        msg.append("即時美股PUSH:      ").append(tmpstr).append("\n");
                    }
                } else {
                    cacheIpList("USQ", baseIps, connector.getIps("USQ"));
                    cacheIpList("USP", baseIps, connector.getIps("USP"));
                }

                chkCheckbox = dialogLayout.findViewById(IdRes2.CHECK_US_FUNCTION_DELAY);
                if (showCN && chkCheckbox.isEnabled() && chkCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_DUSQUERY);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.delayUsQueryIp = tmpstr;
                        saveManualIp(prefs, "DUSQ", baseIps, tmpstr);
                        msg.append("延遲美股QUERY:      ").append(tmpstr).append("\n");
                    }

                    s = dialogLayout.findViewById(IdRes2.Spinner_DUSPUSH);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.delayUsPushIp = tmpstr;
                        saveManualIp(prefs, "DUSP", baseIps, tmpstr);
                        msg.append("延遲美股PUSH:      ").append(tmpstr).append("\n");
                    }
                } else {
                    cacheIpList("DUSQ", baseIps, connector.getIps("DUSQ"));
                    cacheIpList("DUSP", baseIps, connector.getIps("DUSP"));
                }

                DratetoCheckBox wsCheckbox = dialogLayout.findViewById(IdRes2.CHECK_WS_FUNCTION);
                if (wsCheckbox.isEnabled() && wsCheckbox.isChecked()) {
                    s = dialogLayout.findViewById(IdRes2.Spinner_WS);
                    if (s.getAdapter() != null && s.getAdapter().getCount() > 0) {
                        tmpstr = (String) s.getAdapter().getItem(s.getSelectedItemPosition());
                        ServerSelection.wsIp = tmpstr;
                        saveManualIp(prefs, "ws", baseIps, tmpstr);
                        msg.append("WS:      ").append(tmpstr).append("\n");
                    }
                }

                // The TLS list is copied from the connector only while TP is unchecked, so a
                // manual TP choice isn't overwritten by it.
                if (!tpCheckbox.isChecked()) {
                    String[] tp = connector.getIps("TLS");
                    if (tp != null && tp.length > 0) {
                        cacheIpList("TLS", baseIps, tp);
                    }
                }

                // The connector's proxy list is carried over whenever one exists.
                if (connector.getIps("Proxy") != null && connector.getIps("Proxy").length > 0) {
                    cacheIpList("Proxy", baseIps, connector.getIps("Proxy"));
                }

                // On confirmation, ShowDebug is reloaded; any positive level raises every logger
                // to level 3 before the flow resumes with status 66006.
                Dialog dialog = DialogUtil.createConfirmDialog(activity, msg.toString(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceStore prefs = new PreferenceStore(activity);
                        prefs.load();
                        DebugLog.level = prefs.getInt("ShowDebug", DebugLog.level);
                        if (DebugLog.level > 0) {
                            ServiceLocator.moduleApi.setLogLevel(3);
                            LoginFlowClient.FlowLog.setLevel(3);
                            DebugLog.level = 3;
                            NetworkManager.getInstance().debug = true;
                            DebugConfig.setLevel(3);
                        }
                        flowManager.setStatus(66006);
                        dialog.dismiss();
                    }
                });
                // Cancelling the confirmation ends the app instead of returning to the IP dialog,
                // which is already dismissed by then.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        exitApp();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                // The manual table is installed as soon as the confirmation is shown, before the
                // user presses OK, so it is in place when 66006 resumes the flow.
                connector.setManualIpTable(baseIps);
                customIpDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customIpDialog.dismiss();
                exitApp();
            }
        });
        // Official clears manual mode and, in test mode, the test-server flag. It leaves the saved
        // manual selections and the manual table as they were.
        officalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.manualIpMode = false;
                if(AppState.testMode) {
                    prefs.putBoolean("USE_TEST_NGINX_SERVER", false);
                }
                Toast.makeText(LoginManager.this.activity, "即將連線正式環境。", Toast.LENGTH_LONG).show();
                flowManager.setStatus(66006);
                customIpDialog.dismiss();
            }
        });
        customIpDialog.show();
    }

    /**
     * Attached to every IP spinner by bindIpSpinner; the chosen values are read from the spinners
     * themselves when the test button is pressed.
     */
    private class IpSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Continues the security check chain in the order screen capture, emulator, root, USB
     * debugging. A check method that returns true stops the chain at that point, and this
     * listener's onCheckPassed later resumes it from the next check. Status 66018 is set only when
     * every remaining check returns false, and any failed check sets 66001.
     */
    class SecurityCheckListener implements IFunction.OnSecurityCheckListener {
        @Override
        public void onCheckFailed(Type type) {
            LoginManager.this.flowManager.setStatus(66001);
        }

        @Override
        public void onCheckPassed(Type type) {
            if (type == Type.screenCaptureCheck) {
                if (!mainHost.checkEmulator(this) &&
                        !mainHost.checkRoot(this) &&
                        !mainHost.checkUsbDebug(this)) {
                    LoginManager.this.flowManager.setStatus(66018);
                }
            } else if (type == Type.emulatorCheck) {
                if (!mainHost.checkRoot(this) &&
                        !mainHost.checkUsbDebug(this)) {
                    LoginManager.this.flowManager.setStatus(66018);
                }
            } else if (type == Type.rootCheck) {
                if (!mainHost.checkUsbDebug(this)) {
                    LoginManager.this.flowManager.setStatus(66018);
                }
            } else if (type == Type.usbDebugCheck) {
                LoginManager.this.flowManager.setStatus(66018);
            }
        }
    }

    /**
     * A file-download timeout shows the GetFileTimeout text and ends the app.
     */
    @Override
    public void onTimeout() {
        ToastUtil.show(this.activity, this.properties.getProperty("GetFileTimeout"));
        this.exitApp();
    }

    @Override
    public void setLoginCallback(LoginFlowClient.FileCallback callback) {
        this.loginCallback = callback;
    }

    /**
     * SSL peer and handshake errors recorded in NetErrorInfo take priority over msg and show the
     * second entry of its error messages. Otherwise a non-empty msg is shown, and a null or empty
     * msg exits at once. Both dialogs can't be cancelled, and their button exits.
     */
    @Override
    public void showErrorDialog(String msg) {
        Dialog dialog;
        if (NetErrorInfo.getLastError() != null && (NetErrorInfo.getLastError() instanceof SSLPeerUnverifiedException || NetErrorInfo.getLastError() instanceof SSLHandshakeException)) {
            String[] error = NetErrorInfo.getErrorMessages();
            dialog = DialogUtil.createIconDialog(this.activity, error[1], android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginManager.this.exitApp();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else if (msg != null && msg.length() > 0) {
            dialog = DialogUtil.createIconDialog(this.activity, msg, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginManager.this.exitApp();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            this.exitApp();
        }
    }

    /**
     * Sends an HTTP file request with a 4000 ms timeout. HTTPS uses secure 1 and protocol 3, plain
     * HTTP uses 0 and 2. Without a network the callback gets code "-99" and the NO_APN_SETTING
     * text, and nothing is sent.
     */
    @Override
    public void requestGetFile(String fullName, boolean useHttps, final LoginFlowClient.HttpCallback callback) {
        if (AccessChecker.hasNetwork(this.activity)) {
            HttpRequest request = new HttpRequest();
            request.timeout = 4000;
            request.url = fullName;
            if (useHttps) {
                request.secure = 1;
                request.protocol = 3;
            } else {
                request.secure = 0;
                request.protocol = 2;
            }
            request.clientTag = AppSettings.getClientTag();
            request.listener = new ResponseListener() {
                @Override
                public void onRecord(Record record) {
                    if (callback != null) {
                        callback.onSuccess(record.header, record.body);
                    }
                }

                @Override
                public void onError(int what, String msg) {
                    if (callback != null) {
                        callback.onError(Integer.toString(what), msg);
                    }
                }
            };

            HttpRequest2 r = new HttpRequest2(request);
            HttpDispatcher.execute(r);
        } else {
            callback.onError("-99", this.properties.getProperty("NO_APN_SETTING"));
        }
    }

    /**
     * Accepts a file only when both errorCode and statusCode are 0. It then passes NAME, STATUS,
     * VERSION and DATA from the parsed bundle to loginCallback; any other result shows
     * GetFileError and exits.
     */
    @Override
    public void onMessage(TelegramResponse response) {
        if (response.errorCode == 0 && response.statusCode == 0) {
            Bundle data = ParserTelegram.parseFile(response.data);
            if (this.loginCallback != null) {
                this.loginCallback.onFileReceived(
                        data.getString("NAME"),
                        data.getByte("STATUS"),
                        data.getByteArray("VERSION"),
                        data.getByteArray("DATA"));
            }
        } else {
            ToastUtil.show(this.activity, this.properties.getProperty("GetFileError"));
            this.exitApp();
        }
    }

    /**
     * Same transport as requestGetFile, except that index is used as the request timeout.
     */
    @Override
    public void requestFileWithIndex(String fullName, boolean useHttps, int index, final LoginFlowClient.HttpCallback callback) {
        if (AccessChecker.hasNetwork(this.activity)) {
            HttpRequest request = new HttpRequest();
            request.url = fullName;
            request.timeout = index;
            if (useHttps) {
                request.secure = 1;
                request.protocol = 3;
            } else {
                request.secure = 0;
                request.protocol = 2;
            }
            request.clientTag = AppSettings.getClientTag();
            request.listener = new ResponseListener() {
                @Override
                public void onRecord(Record record) {
                    if (callback != null) {
                        callback.onSuccess(record.header, record.body);
                    }
                }

                @Override
                public void onError(int what, String msg) {
                    if (callback != null) {
                        callback.onError(Integer.toString(what), msg);
                    }
                }
            };

            HttpRequest2 r = new HttpRequest2(request);
            HttpDispatcher.execute(r);
        } else {
            callback.onError("-99", this.properties.getProperty("NO_APN_SETTING"));
        }
    }

    /**
     * Sends a file request telegram to host "S" with this fragment as the receiver, so the reply
     * comes back through onMessage.
     */
    @Override
    public void publishTelegram(String type, String version, String name, String block) {
        final PublishTelegram telePacket = PublishTelegram.getInstance();

        final String host = "S";
        telePacket.send(host, TelegramBuilder.getInstance().getFile(type, version, name, block), this);
    }

    /**
     * Returns the account's login HTML url, or null when it is empty; message 56008 opens an HTML
     * page only when this is non-empty.
     */
    protected String getPendingUrl() {
        if (!TextUtils.isEmpty(ServiceLocator.accountSettings.getLoginHtmlUrl())) {
            return ServiceLocator.accountSettings.getLoginHtmlUrl();
        }
        return null;
    }

    /**
     * Returns the index of the first entry that address starts with, or 0 when none matches or the
     * list is empty. The first prefix wins even if a longer match follows: list ["ab", "abc"] with
     * address "abc" gives 0.
     */
    public int indexOfPrefix(String address, List<String> list) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (address.startsWith(list.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The flow starts only while its status is 66002. The test-mode flags are copied before start
     * so the flow classes see them from the first request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getSupportActionBar().hide();
        if (flowManager != null
                && 66002 == flowManager.getStatus()) {
            GetFilesData.testMode = AppState.testMode;
            LoginFlowConfig.testMode = AppState.testMode;
            flowManager.start();
        }
    }

    /**
     * From API level 29 (Android Q), a missing stored id, or one made only of zeros and dashes, is
     * fetched on a background thread through ImeiFetcher; otherwise loadDeviceId runs right away.
     * initSdk runs before the listeners are registered. Start mode 5 sets needResume and
     * disconnects server "p".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        final String uuid = PrefsUtil.getString(AppContext.context, AppSettings.productId + "MyIMEI");
        if (TextUtils.isEmpty(uuid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new ImeiFetcher()).start();
        } else if (!TextUtils.isEmpty(uuid)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (uuid.equals("00000000-0000-0000-0000-000000000000")
                || uuid.replaceAll("-", "").matches("0+"))) {
            new Thread(new ImeiFetcher()).start();
        } else {
            AppUtils.loadDeviceId(this.activity);
        }

        int startFlow = 1;
        if (this.arguments != null) {
            startFlow = this.arguments.getInt("startFlow", 1);
        }

        initSdk(this.activity);

        this.flowManager = FlowManager.getInstance();
        this.flowManager.setLoginFlowListener(this);
        this.flowManager.setFlowEventListener(this);
        this.flowManager.setStartFlow(startFlow);

        if (5 == startFlow) {
            this.needResume = true;
            NetworkManager.getInstance().tpRemoved = true;
            NetworkManager.getInstance().disconnect("p");
        }
    }

    /**
     * Messages and version config are loaded before super.onCreateView, so the base class and
     * later handlers find them ready. The progress dialog is built only once, because this method
     * runs again whenever the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewCreated = true;

        this.properties = ConfigLoader.loadMessages(this.activity);
        this.config = ConfigLoader.loadVersionConfig(this.activity);

        super.onCreateView(inflater, container, savedInstanceState);

        this.layout = (LinearLayout) inflater.inflate(LayoutRes.fragment_login_manager, null);

        if (AppSettings.productType != 100016) {
            // Every product type except 100016 hands this layout and the current progress text to
            // the host.
            this.mainHost.setLoginView(this.layout, this.messageBuffer.toString());
        }

        if (this.progressDialog == null) {
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    flowManager.setStatus(66001);
                    exitApp();
                }
            });
        }
        this.mainHost.setMenuVisible(false);

        return this.layout;
    }

    /**
     * Clears needResume so a destroyed fragment doesn't post 56002 from a later resume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        this.releaseFlow();
        this.needResume = false;
    }

    /**
     * needResume is set so that onResume posts 56002 when the view comes back in start mode 5.
     * Backgrounds on the layout and on the view tagged "BottomLogo" are cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.needResume = true;
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.layout.setBackground(null);
        View bottomLogo = this.layout.findViewWithTag("BottomLogo");
        if (bottomLogo != null) {
            bottomLogo.setBackground(null);
        }
    }

    /**
     * Back sets status 66001 before the exit dialog appears, and the dialog's only action ends the
     * app. Returning true consumes the key; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.flowManager.setStatus(66001);
            final Dialog msgBox = DialogUtil.createMessageDialog(this.activity, -999,
                    this.getMessageProperties(this.activity).getProperty("MSG_NOTIFICATION"),
                    this.getMessageProperties(this.activity).getProperty("THANK_USE_SYSTEM"),
                    this.getMessageProperties(this.activity).getProperty("EXIT_PROGRAM"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp();
                        }
                    },
                    false);
            msgBox.show();
            return true;
        }

        return false;
    }

    /**
     * A null flowManager means the fragment lost its setup, so the task is restarted and the
     * process exits. Otherwise the steps run in order: 56002 for start mode 5 unless one excluded
     * broker id is set, a stop while check 3 is pending, the logoutPending and
     * personalMessagePending status changes, and finally either startFlow for pending rule
     * confirmation or the main page for a pending HTML page.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.flowManager == null) {
            this.startActivity(Intent.makeRestartActivityTask(this.activity.getIntent().getComponent()));
            System.exit(0);
            return;
        }

        final int status = this.flowManager.getStartFlow();
        if (5 == status && !ServiceLocator.accountSettings.getBrokerId().equals("TSS") && this.needResume) {
            this.appFlowHandler.sendEmptyMessage(56002);
        }
        this.needResume = false;

        if (FlowManager.getInstance().hasPendingCheck(3)) {
            return;
        }

        if (AppState.logoutPending) {
            AppState.logoutPending = false;

            // A securities login goes to 66009 and any other login to 66007.
            if (this.flowManager.isSecuritiesLogin()) {
                this.flowManager.setStatus(66009);
            } else {
                this.flowManager.setStatus(66007);
            }
        }

        if (AppState.personalMessagePending) {
            AppState.personalMessagePending = false;

            if (this.flowManager.isSecuritiesLogin()) {
                if (TextUtils.isEmpty(this.flowManager.getServerBackData().getSecuritiesMessage())) {
                    this.flowManager.setStatus(66009);
                } else {
                    this.flowManager.postEvent(new FlowEvent(68002));
                }
            } else {
                this.flowManager.setStatus(66009);
            }
        }

        PreferenceStore prefs = new PreferenceStore(this.activity);
        prefs.load();
        if (AppState.needRuleConfirm
                && (ClientInfo.getClientId().length() > 0 || !prefs.getBoolean(PreferenceKeys.NEED_RULE_CONFIRM, true))) {
            AppState.needRuleConfirm = false;
            this.startFlow();
        } else if (AppState.htmlPagePending) {
            AppState.htmlPagePending = false;
            AccessChecker.openMainPage(this.activity, this.mainHost);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves custom settings once when "custom.transfer" is true. The key is removed either way,
     * and a read error counts as false.
     */
    protected void applyCustomTransfer() {
        final PreferenceStore prefs = new PreferenceStore(this.activity);
        prefs.load();
        boolean transfer = false;
        try {
            transfer = prefs.getBoolean("custom.transfer", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (transfer) {
            SettingsStore.transfer(this.activity, prefs);
        }
        prefs.remove("custom.transfer");
    }

    /**
     * Rebuilds the progress text for each event type. File events 1, 3 and 5 also update the
     * dialog's progress, message and max and show it if hidden; a file index of 0 or more fills
     * the %d of GET_PROGRAM_SETTING_FILE_DETAIL, so index 2 and "file %d" give "file 2". Every
     * event, known or not, ends by posting 56001.
     */
    @Override
    public void onFlowProgress(FlowEvent event) {
        final int eventType = event.getType();
        if (66002 == eventType) {
            this.messageBuffer.delete(0, messageBuffer.length());
            this.messageBuffer.append(this.properties.getProperty("PROGRAM_INIT")).append("\n");
        } else if (66004 == eventType) {
            this.messageBuffer.delete(0, messageBuffer.length());
            this.messageBuffer.append(this.properties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (BuildFlags.getAuthMode() == 0) {
                this.messageBuffer.append(this.properties.getProperty("WITH_SERVER_GET_INFO")).append("\n");
            } else {
                this.messageBuffer.append(this.properties.getProperty("WITH_TELE_AUTH")).append("\n");
            }
        } else if (66016 == eventType) {
            // 66016 leaves the text alone and starts ScreenshotGuard only when an announcement was
            // stored.
            if (AppState.extras.getBoolean(PrefKeys.HAS_ANNOUNCEMENT, false)) {
                ScreenshotGuard.getInstance().init(this.activity);
                ScreenshotGuard.getInstance().start();
            }
        } else if (66007 == eventType) {
            this.messageBuffer.delete(0, messageBuffer.length());
            this.messageBuffer.append(this.properties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (BuildFlags.getAuthMode() == 0) {
                this.messageBuffer.append(this.properties.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            } else {
                this.messageBuffer.append(this.properties.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }
            this.messageBuffer.append(this.properties.getProperty("WITH_DRATETO_SERVER_CONNECT")).append("\n");
        } else if (1 == eventType
                || 3 == eventType
                || 5 == eventType) {
            this.messageBuffer.delete(0, messageBuffer.length());
            this.messageBuffer.append(this.properties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (BuildFlags.getAuthMode() == 0) {
                this.messageBuffer.append(this.properties.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            } else {
                this.messageBuffer.append(this.properties.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }
            this.progressDialog.setProgress(event.getProgress());
            final int fileIndex = event.getFileIndex();
            if (fileIndex >= 0) {
                final String title = String.format(
                        this.properties.getProperty("GET_PROGRAM_SETTING_FILE_DETAIL"),
                        Integer.valueOf(fileIndex));
                this.progressDialog.setMessage(title);
            } else {
                this.progressDialog.setMessage(this.properties.getProperty("GET_PROGRAM_SETTING_FILE"));
            }
            this.progressDialog.setMax(event.getMax());
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
        this.appFlowHandler.sendEmptyMessage(56001);
    }

    /**
     * Handles flow events by type: security checks (66019), waiting for a device id (66018),
     * storing server data (68000), applying it (68001), the securities notice (68002), connecting
     * to "S" (68003), finishing file loading (68004) and the web login popup (68005).
     */
    @Override
    public void onFlowEvent(FlowEvent event) {
        final int eventType = event.getType();

        if (66019 == eventType) {
            // Every check gets a fresh listener. The && chain stops at the first check that
            // returns true, and that listener then continues the chain.
            if (!mainHost.checkScreenCapture(new SecurityCheckListener()) &&
                    !mainHost.checkEmulator(new SecurityCheckListener()) &&
                    !mainHost.checkRoot(new SecurityCheckListener()) &&
                    !mainHost.checkUsbDebug(new SecurityCheckListener())) {
                this.flowManager.setStatus(66018);
            }
        } else if (66018 == eventType) {
            // The thread that delivers 66018 blocks only while the device id is empty and
            // ImeiFetcher hasn't finished. After that the flow always moves to 66003, even if the
            // wait was interrupted.
            if (TextUtils.isEmpty(AppConfig.deviceId)) {
                synchronized (this.lock) {
                    if (TextUtils.isEmpty(AppConfig.deviceId) && !this.imeiFetched) {
                        try {
                            if (DebugLog.isEnabled()) {
                                Log.d("INFO", "@@Android Q wait for advertise id or random id response.");
                            }
                            // Blocks this thread until ImeiFetcher calls notify on the same lock.
                            // The emptiness test is repeated inside the synchronized block because
                            // a notify sent before this thread holds the lock would be lost and
                            // the wait would never return. If the id is already set or the
                            // fetcher has finished by then, the wait is skipped.
                            this.lock.wait();
                            if (DebugLog.isEnabled()) {
                                Log.d("INFO", "@@Android Q advertise id or random id received.");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (DebugLog.isEnabled()) {
                Log.d("INFO", "@@Already keep unique number for Android Q.");
            }
            this.flowManager.setStatus(66003);
        } else if (68000 == eventType) {
            GetServerBackData server = this.flowManager.getServerBackData();

            // A missing or "N" ServerIP is reported through the activity with the raw data, and
            // processing continues.
            if (server.getServerBundle() != null) {
                Bundle serverInfo = server.getServerBundle();
                String serverIP = serverInfo.getString("ServerIP");
                if (serverIP == null || serverIP.equals("N")) {
                    ((IFunction) this.activity).reportError("GetServerBackData no ServerIP::" + server.getRawData());
                }
            }

            String serverTran = server.getRawData();
            String brokerId = ServiceLocator.accountSettings.getBrokerId();
            if (server.getServerConfig() != null) {
                AppState.serverConfig = server.getServerConfig();
            }
            // The raw server data is saved under "<brokerId>_GetServerData".
            SettingsStore.save(this.activity, brokerId + "_GetServerData", ByteConverter.toBytes(serverTran));
            ServiceLocator.moduleApi.setServerData(server.getModuleData());
        } else if (68001 == eventType) {
            // A user id from BuildFlags replaces AppSettings.userId before the server data is
            // applied.
            if (BuildFlags.getUserId() != null) {
                AppSettings.userId = BuildFlags.getUserId();
            }

            GetServerBackData server = this.flowManager.getServerBackData();
            this.serverResponse = server.getRawData();

            handleServerData(BuildFlags.getAuthMode(), server);

            // Manual IP mode without a configured manual IP opens the IP dialog, whose buttons set
            // 66006 later; otherwise the flow goes on to 66006 at once.
            if (AppSettings.manualIpMode && !NetworkManager.getInstance().isManualIpConfigured()) {
                this.appFlowHandler.sendEmptyMessage(56007);
            } else {
                this.flowManager.setStatus(66006);
            }
        } else if (68002 == eventType) {
            // With the notice skipped the flow goes to 66007. Otherwise start mode 3 and
            // logoutPending are set, so onResume picks the next status when the notice screen
            // closes; the message goes first in Param and the title second.
            if (AppSettings.skipSecuritiesNotice) {
                this.flowManager.setStatus(66007);
            } else {
                this.flowManager.setStartFlow(3);

                AppState.logoutPending = true;

                String[] params = {this.flowManager.getServerBackData().getSecuritiesMessage(), this.flowManager.getServerBackData().getSecuritiesTitle()};
                Bundle args = new Bundle();
                args.putStringArray("Param", params);
                this.openFunction("SECURITIES_NOTIFICATION", args);
            }
        } else if (68003 == eventType) {
            final NetworkManager connector = NetworkManager.getInstance();
            // Connecting to "S" ends in notifyNetworkStatusChanged, whose status 0 posts 56005 to
            // continue the login.
            connector.connect("S");
            if (AppSettings.isRdxMerge()) {
                connector.setServiceOption("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
            }
        } else if (68004 == eventType) {
            ConfigLoader.clear();

            //重新初始化語系、版本、參數
            ConfigLoader.loadVersionConfig(this.activity);
            ConfigLoader.loadMessages(this.activity);

            // After the reload the init state becomes 1, the progress dialog closes and the host
            // is told that files are complete.
            AppSettings.setInitState(1);

            this.progressDialog.dismiss();
            this.mainHost.onFileComplete();

            final PreferenceStore prefs = new PreferenceStore(this.activity);
            prefs.load();
            prefs.putBoolean("FileComplete", true);

            // A ShowModeSetting value is migrated once: true becomes show mode 1 and false becomes
            // 2. The result is stored as ShowMode and the old key is removed.
            if (prefs.contains("ShowModeSetting")) {
                if (prefs.getBoolean("ShowModeSetting", false)) {
                    AppSettings.showMode = 1;
                } else {
                    AppSettings.showMode = 2;
                }
                prefs.putInt("ShowMode", AppSettings.showMode);
                prefs.remove("ShowModeSetting");
            }

            // Full mode starts the main screen and any other mode starts the quick-event screen,
            // both through runOnUiThread.
            if (ConfigLoader.isFullMode(this.activity)) {
                Runnable startMain = new Runnable() {
                    @Override
                    public void run() {
                        mainHost.startMain();
                    }
                };
                this.activity.runOnUiThread(startMain);
            } else {
                Runnable startQuickEventOnly = new Runnable() {
                    @Override
                    public void run() {
                        mainHost.startQuickEventOnly();
                    }
                };
                this.activity.runOnUiThread(startQuickEventOnly);
            }

            // A version check runs unless the settings skip it or the product type is 100016.
            // Either route goes on to 66008, directly or through the update dialogs, and the
            // LoginTimerStop event is sent after that.
            if (!flowManager.getSettings().skipVersionCheck && AppSettings.productType != 100016) {
                this.checkVersionUpdate();
            } else {
                this.appFlowHandler.sendEmptyMessage(66008);
            }

            Bundle newEvent = new Bundle();
            newEvent.putString("Event", "LoginTimerStop");
            FlowManager.getInstance().sendEvent(newEvent);
        } else if (68005 == eventType) {
            String rurl = LoginFlowClient.encodeUrl("https://sso.vendor.example/APB/s2.asp" + flowManager.getLoginQuery(null)
                    + "&w=Y");
            String url = "https://sso.vendor.example/apb/sso/auth.php?clienttype=mobile&rurl=" + rurl;
            // getUrl rebuilds the return link from the current login query each time it is called
            // and passes it encoded as the rurl parameter. A login result is handed to
            // notifyWebLogin before the popup is dismissed.
            popupWindow = StockNavigation.showWebLogin(activity, mainHost, this.arguments, new WebLoginPopup.Listener() {
                @Override
                public void onLoginResult(String html) {
                    flowManager.notifyWebLogin("QMA", html, null, "WEB");
                    LoginManager.this.popupWindow.dismiss();
                }

                @Override
                public String getUrl() {
                    String returnUrl = "https://sso.vendor.example/APB/s2.asp" + LoginManager.this.flowManager.getLoginQuery(null)
                            + "&w=Y";
                    return "https://sso.vendor.example/apb/sso/auth.php?clienttype=mobile&rurl=" + LoginFlowClient.encodeUrl(returnUrl);
                }
            });
        }
    }
}
