/*
 * Runs a customized login screen fragment. onCreate caches the account settings, the login helper
 * and the screen metrics. onCreateView inflates the layout, scales it to the screen, and then
 * wires the ID and password fields, the login button and the navigation buttons. A login tap sets
 * pendingLogin and either checks certificates at once when socket "p" exists, or connects first
 * and resumes in onEventReceived. checkCertAndLogin then either signs a request in requestOtpCode,
 * whose success reply leads to doLogin2 sending the login packet, or shows a notice that starts
 * the certificate application flow. Worker threads fetch bulletins and a single message and pass
 * them to main-thread Handlers that build the UI.
 */
package com.pellaza.customize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pellaza.MyDrateto;
import com.pellaza.R;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.SignCAException;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.view.CustomLoginPageFragment;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.securities.widget.IconDrawable;
import com.lanrevex.widget.IdMaskTransformationMethod;

import cert.CertRecord;

import toast.DialogUtil;

import security.LoginSecurityManager;

import support.CertificateChecker;
import helper.CertificateStore;
import util.NetworkUtils;
import helper.TradeRecordUtils;

import app.net.ConnectionListener;
import app.net.HttpClient2;
import app.net.HttpRequest;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;

import app.plugin.ServiceLocator;

import codec.ByteConverter;
import storage.CryptoUtil;
import util.DebugConfig;
import storage.PreferenceStore;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;

/**
 * 客製化登入頁面
 */
public class FBSLoginPage extends CustomLoginPageFragment {

    /**
     * Gson target for one item of the bulletin JSON array. bulletinHandler slices the first eight
     * characters of time into dot-separated groups and compares type with "1" to hide the icon, so
     * both fields must be present.
     */
    public class BulletinInfo {
        /**
         * 公告標題
         */
        public String title;
        /**
         * 文章編號
         */
        public int sno;
        /**
         * 日期
         */
        public String time;
        /**
         * 公告類別
         */
        public String type;

    }

    /**
     * Gson target for the single-message JSON, whose short keys (guid, title, body, sdt, edt) are
     * mapped by SerializedName. title and body arrive URL-encoded and are decoded in
     * querySingleMsgHandler before display.
     */
    public class SingleMessage {

        @SerializedName("guid")
        String guid;
        @SerializedName("title")
        String title;
        @SerializedName("body")
        String body;
        @SerializedName("sdt")
        String startDateTime;
        @SerializedName("edt")
        String endDateTime;
    }

    /**
     * Created as an empty CustomDialog in onViewCreated only when the overlay check is enabled.
     * handleOverlayTouch treats null as "check disabled" and replaces this instance with the
     * dialog it actually shows.
     */
    private CustomDialog overlayWarningDialog;
    /**
     * Root of the inflated login_page layout, assigned in onCreateView. Every findViewById on this
     * page goes through it, so it is null before onCreateView runs.
     */
    private View rootView2;
    /**
     * Bound in setupLoginListeners. doLogin2 reads its checked state into keepUserAccount at send
     * time.
     */
    private CheckBox rememberAccountChk;
    /**
     * Login helper from TPLibAdapter, set in onCreate. It supplies config arrays such as
     * KEY_IN_RULE1, FBS_SMART_SERVICE and LOGIN_CANCEL_ACTIONVIEW_URL, and shows input-error
     * messages.
     */
    protected ITPLoginHelper loginHelper2;
    /**
     * Default display metrics filled in onCreate. onCreateView and the layout listeners derive all
     * their size ratios from it.
     */
    private DisplayMetrics dm;
    /**
     * Width-based scale factor, screen width divided by 420, set in onCreate. For example, a 1080
     * px wide screen gives about 2.571, so the 12-unit bulletin text becomes about 30.9 px.
     */
    private float density = 1;
    /**
     * ACCInfo singleton cached in onCreate. It is read for product ID, root and overlay switches,
     * login type and password limits.
     */
    private ACCInfo info;
    /**
     * Bound in setupLoginListeners and again in restoreRememberedAccount. It is read by the
     * certificate flow, doLogin2 and onEventReceived, so those must run after onCreateView.
     */
    private EditText passwordView;

    /**
     * What-code for bulletin lists. bulletinHandler itself switches on the literal 1.
     */
    private final int msgBulletin = 1;
    /**
     * The codes from here through msgOtpPrompt are dispatched by actionHandler. msgSingleMessage
     * is dispatched by querySingleMsgHandler.
     */
    private final int msgCertFailed = 0;
    private final int msgReLogin = 1;
    private final int msgDisconnect = 2;
    private final int msgDisconnectAll = 3;
    private final int msgLoginRetry = 4;
    private final int msgOtpPrompt = 5;
    private final int msgSingleMessage = 6;
    /**
     * 尚未連線到登入主機時，等連線成功後再登入
     */
    private boolean pendingLogin = false;
    /**
     * Set to true in onPause and not cleared in the shown code. After the first pause, every
     * onResume fetches the single message again, while the first resume after creation does not.
     */
    private boolean active = false;

    /**
     * Screen width in pixels from onCreate.
     */
    private int w;
    /**
     * Screen height in pixels from onCreate. onCreateView uses it for the account block's top
     * margin.
     */
    private int h;
    /**
     * Builds one BulletinView per item of the list that loadBulletins delivers from its worker
     * thread. The handler is created with no explicit Looper, so it runs on the thread that
     * constructs the fragment, where views may be touched.
     */
    private Handler bulletinHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1: // 公告
                    // The container already holds the placeholder from addMessagePlaceholder, so
                    // bulletins are appended after it.
                    ViewGroup llContainer = rootView2.findViewById(R.id.login_message_content);
                    List<BulletinInfo> bulletinInfos = (List<BulletinInfo>) msg.obj;
                    StringBuffer sb;
                    for (int i = 0; i < bulletinInfos.size(); i++) {
                        BulletinView bv = new BulletinView(activity);
                        // Horizontal padding scales with density. For example, with density 2.571,
                        // 50 * 2.571 = 128.55, which rounds to 129 px on each side.
                        int padding = Math.round(50 * density);
                        bv.contentLayout.setPadding(padding, 0, padding, 0);
                        sb = new StringBuffer();
                        // Takes characters 0–3, 4–5 and 6–7 of time and joins them with dots, so
                        // an eight-digit value abcdefgh is shown as abcd.ef.gh. A time shorter
                        // than eight characters throws StringIndexOutOfBoundsException here.
                        sb.append(bulletinInfos.get(i).time.substring(0, 4));
                        sb.append(".");
                        sb.append(bulletinInfos.get(i).time.substring(4, 6));
                        sb.append(".");
                        sb.append(bulletinInfos.get(i).time.substring(6, 8));
                        bv.dateView.setText(sb);
                        bv.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * density);
                        // The title was URL-decoded in loadBulletins and may carry HTML markup,
                        // which Html.fromHtml renders as styled text.
                        bv.titleView.setText(Html.fromHtml(bulletinInfos.get(i).title));
                        bv.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * density);
                        // A type of "1" makes the icon INVISIBLE rather than GONE, so the row
                        // keeps its icon space and the titles stay aligned.
                        if (bulletinInfos.get(i).type.equals("1")) {
                            bv.iconView.setVisibility(View.INVISIBLE);
                        }

                        // Rows before the last use the container's default params. The last row
                        // gets wrap_content, a 10 px bottom margin and left/center-vertical
                        // gravity.
                        if (i < bulletinInfos.size() - 1) {
                            llContainer.addView(bv);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.bottomMargin = 10;
                            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                            llContainer.addView(bv, params);
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards as well.
            return false;
        }
    });
    /**
     * Receives the SingleMessage parsed on loadSingleMessage's worker thread and shows it as a
     * modal dialog on the main thread.
     */
    private Handler querySingleMsgHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgSingleMessage: {
                    SingleMessage info = (SingleMessage) msg.obj;
                    String guid = info.guid;
                    // An empty title falls back to a default notice title. The one-argument
                    // URLDecoder.decode uses the platform default charset.
                    String titleData = TextUtils.isEmpty(info.title) ? "訊息通知" : URLDecoder.decode(info.title);
                    String bodyData = TextUtils.isEmpty(info.body) ? "" : URLDecoder.decode(info.body);

                    DebugConfig.log("querySingleMessage info titleData = " + info.title + " & info bodyData = " + info.body);
                    DebugConfig.log("querySingleMessage Title = " + titleData + " & body = " + bodyData);

                    // An empty body suppresses the dialog entirely, even when a title was sent.
                    if (!TextUtils.isEmpty(bodyData)) {
                        Dialog confirmDialog = DialogUtil.createCustomDialog(activity, titleData, bodyData, "確認", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        }, true);

                        // The Back key and touches outside the dialog do not close it, so only the
                        // dialog's own button can.
                        confirmDialog.setCancelable(false);
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
    /**
     * Moves results from checkCertAndLogin and the signing callbacks onto the main thread for
     * dialogs and progress. Failure paths send msgDisconnectAll before their error code, and the
     * queue is processed in order, so the progress dialog is dismissed before the message dialog
     * appears.
     */
    private Handler actionHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // A key and a certificate record both exist, so the page signs and sends the
                // certificate-check request.
                case msgLoginRetry:
                    requestOtpCode();
                    break;
                // No usable certificate: the apply-for-certificate notice is shown without asking
                // the flow to clear its time.
                case msgOtpPrompt:
                    showCertNotice(false);
                    break;
                case msgCertFailed:
                    new AlertDialog.Builder(activity).setTitle("提示訊息").setMessage("憑證檢核失敗。憑證主機回覆逾時或系統繁忙中，請重新登入。")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                // Reached when the signed request's reply contains "892". The same notice is
                // shown, but startCaFlow will pass needClearTime true.
                case msgReLogin:
                    showCertNotice(true);
                    break;
                // Shows the progress dialog on the main thread.
                case msgDisconnect:
                    functionCallback.showProgressDialog();
                    break;
                // Dismisses the progress dialog that the login button showed.
                case msgDisconnectAll:
                    functionCallback.dismissProgressDialog();
                    break;
            }
        }
    };
    /**
     * Time of the last fully evaluated touch, used for the 500 ms throttle in handleOverlayTouch.
     */
    private long lastTouchTime = 0;
    /**
     * Keeps the overlay warning dialog to one appearance per resume. onResume resets it.
     */
    private boolean overlayShown = false;

    @Override
    public void onPause() {
        super.onPause();
        // Records that the page has been paused, so the next onResume reloads the single message.
        this.active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (active) {
            loadSingleMessage();
        }
        // 重置 overlay 偵測狀態，確保下次可再次偵測
        overlayShown = false;
    }

    /**
     * 開始憑證申請流程
     */
    private void startCaFlow(boolean bNeedDelete) {
        // With the OTP check on, the FBS_OTPCheck event is sent with the trimmed password and the
        // needClearTime flag. Otherwise the CaApplyFrm event is sent with only caStatus 0. Both go
        // through functionCallback.doFunctionEvent, and both need passwordView already bound.
        if (ACCInfo.getInstance().isOtpCheck()) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "FBS_OTPCheck");
            // 設定參數
            Bundle config = new Bundle();
            config.putInt("caStatus", 0);
            config.putString("loginUserMP", passwordView.getText().toString().trim());
            config.putBoolean("needClearTime", bNeedDelete);
            bundle.putBundle("Config", config);
            functionCallback.doFunctionEvent(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "CaApplyFrm");

            // 設定參數
            Bundle config = new Bundle();
            config.putInt("caStatus", 0);
            bundle.putBundle("Config", config);
            functionCallback.doFunctionEvent(bundle);
        }
    }

    /**
     * Upgrades a stored record below classVersion 2. An account ID of at most 15 characters is
     * copied into both name and code; longer IDs are left alone, but the version is still bumped
     * so the record is not migrated again. It returns true when the caller must save the records.
     * For example, version 1 with a 10-character ID ends with name = code = ID, version 2, and a
     * result of true.
     */
    private boolean migrateUserInfo(UserInfo userInfo) {
        boolean bUpdate = false;
        if (userInfo.classVersion < 2) {
            String accountId = userInfo.getAccountId();
            if (accountId.length() <= 15) {
                userInfo.setAccountName(accountId);
                userInfo.setAccountCode(accountId);
            }
            userInfo.classVersion = 2;
            bUpdate = true;
        }
        return bUpdate;
    }

    @Override
    public void onLoginComplete() {
    }

    /**
     * Builds loginParams from the typed password, the stored credentials, the saved account groups
     * and the device data, then hands a message with what 0 to tpLogin. The early return prevents
     * a second login while the login dialog is up. loginInProgress is set before any work.
     */
    private void doLogin2() {
        if (TPLoginDialog.isLoginDialogShowing()) {
            // 目前已有登入視窗，不繼續登入
            return;
        }
        loginInProgress = true;

        // The checkbox is read again here, so the value at send time wins over keepUserAccount set
        // by earlier listeners.
        keepUserAccount = rememberAccountChk.isChecked();

        // 使用輸入文字
        password = passwordView.getText().toString().trim();

        // 取得所有參數
        String brokerId = info.getTPProdID();
        String uuid = AppSettings.getDeviceUuid();
        // A three-element credentials array passed positionally to the request builders.
        // requestOtpCode reads index 0 as wno and index 1 as brokerId.
        String[] loginCredentials = TPLoginDialog.getLoginCredentials(getActivity(), brokerId, userId);

        // 群編號
        String groupKeys = "";
        // Saved records are looked up under product ID + userId + "MAM". With no records,
        // groupKeys stays empty and the unsigned request branch is used.
        UserInfo[] infos = NetworkUtils.loadUserInfos(activity, info.getTPProdID() + userId + "MAM");
        if (infos != null && infos.length > 0) {
            int i;
            boolean bUpdate = false;
            boolean hasStock = false;
            boolean hasForeign = false;
            boolean hasGold = false;
            StringBuffer sb = new StringBuffer();
            // Each record adds at most one letter, checked in the order stock (S), foreign (F),
            // gold (G), and each letter appears at most once. For example, records [stock-only,
            // stock+foreign] give "S" and then, because S is already taken, "F", producing "SF". A
            // single record holding stock and foreign adds only "S".
            for (i = 0; i < infos.length; i++) {
                // 檢查帳號登入資料版本
                if (migrateUserInfo(infos[i])) {
                    bUpdate = true;
                }

                if (!hasStock && infos[i].getAccountsOfType(0).size() > 0) {
                    sb.append("S");
                    hasStock = true;
                } else if (!hasForeign && infos[i].getAccountsOfType(1).size() > 0) {
                    sb.append("F");
                    hasForeign = true;
                } else if (!hasGold && infos[i].getAccountsOfType(2).size() > 0) {
                    sb.append("G");
                    hasGold = true;
                }
            }
            groupKeys = sb.toString();
            // The records are written back only when at least one of them was migrated.
            if (bUpdate) {
                // 寫回登入檔
                NetworkUtils.saveUserInfos(activity, info.getTPProdID(), userId, infos);
            }
        }

        // Only when the first element is "#EACCHK" is VAR set to "#EACCHK:" followed by the second
        // element. The array must have at least one element.
        String[] eaccChks = parseEaccChk();
        if (eaccChks[0].equals("#EACCHK")) {
            accountInfo.setVAR(eaccChks[0].concat(":").concat(eaccChks[1]));
        }

        String serverGroupCode = UserGroup.getInstance().getGroupName();
        String mkey;
        String wno;
        String zoneId;
        // When account groups exist, a signed request carries the server group name and groupKeys.
        // Otherwise a plain request is built with the stored FBSMKEY value, encoded through
        // ByteConverter, and empty wno and zoneId.
        if (!TextUtils.isEmpty(groupKeys)) {
            loginParams = OrderRequestBuilder.buildSignedRequest(userId, "", "", password, "", loginCredentials[0], loginCredentials[1], loginCredentials[2], uuid, AppConfig.appCode, AppSettings.lastSyncTime,
                    brokerId, "", "", serverGroupCode, groupKeys);
        } else {
            mkey = ByteConverter.encode(PreferenceStore.load(activity, "FBSMKEY"));
            wno = "";
            zoneId = "";
            loginParams = OrderRequestBuilder.buildRequest(userId, "", "", password, "", loginCredentials[0], loginCredentials[1], loginCredentials[2], uuid, AppConfig.appCode, AppSettings.lastSyncTime, brokerId,
                    wno, zoneId, mkey);
        }
        // 送出登入封包
        Message msg = Message.obtain();
        msg.what = 0;
        tpLogin.execute(msg);
    }

    /**
     * Resolves the real account ID from the field, which may show a masked form. The input is
     * trimmed and upper-cased. If it contains '*', or in hide-ID mode equals displayUserId, the
     * stored userId is kept; otherwise the typed text replaces it. For example, with userId "A123"
     * shown as "A1**", leaving "A1**" returns "A123", while typing "B456" returns "B456".
     */
    private String getAccountInput(EditText idInput) {
        String finalId = userId;
        String input = idInput.getText().toString().trim().toUpperCase();
        if (info.isHideId() && !displayUserId.equals("")) {
            if (displayUserId.equals(input) || input.contains("*")) {
                finalId = userId;
            } else {
                finalId = input;
            }
        } else {
            if (input.contains("*")) {
                finalId = userId;
            } else {
                finalId = input;
            }
        }
        return finalId;
    }

    /**
     * An empty TextView of the fixed message-area height keeps the bulletin area from collapsing
     * before loadBulletins delivers any rows.
     */
    private void addMessagePlaceholder(ViewGroup ll) {
        TextView tv = new TextView(activity);
        tv.setHeight((int) getResources().getDimension(R.dimen.login_message_content_height));
        ll.addView(tv);
    }

    /**
     * 處理疑似 overlay 遮蔽事件，顯示警告訊息
     * @param event 觸碰事件
     * @return true 表示已處理事件，false 表示繼續傳遞事件
     */
    private boolean handleOverlayTouch(MotionEvent event) {
        // Touches within 500 ms of the last full check only report whether the window is obscured.
        // They show no dialog or toast and do not move lastTouchTime. For example, touches at 0,
        // 300 and 600 ms get full checks at 0 and 600, and the 300 ms touch is throttled.
        long now = System.currentTimeMillis();
        if (now - lastTouchTime < 500) {
            // FLAG_WINDOW_IS_PARTIALLY_OBSCURED exists only from API 29 (Q), so it is checked only
            // there.
            return (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0);
        }
        lastTouchTime = now;

        // 視窗被完全或部分遮蔽（部分遮蔽僅 Android 10 以上提供）
        int flags = event.getFlags();
        boolean obscuredBasic = (flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
        boolean obscuredAdvanced = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && (flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0;

        // The dialog appears on the first obscured touch since the last resume, provided the check
        // is enabled (dialog non-null) and no dialog is showing. The placeholder CustomDialog is
        // replaced by the one DialogUtil builds.
        if (!overlayShown && overlayWarningDialog != null && !overlayWarningDialog.isShowing() && (obscuredBasic || obscuredAdvanced)) {
            overlayShown = true;
            // The warning text can be overridden with the OVERLAY_MSG pair value and otherwise
            // uses the built-in text.
            String message = ACCInfo.getPairValue("OVERLAY_MSG", "系統偵測到目前畫面可能被其他應用程式（如藍光濾波器或浮動視窗）覆蓋，為確保您的資料安全與符合最新資安規範，敬請您關閉覆蓋螢幕之應用程式後，再繼續使用本系統。");
            overlayWarningDialog = DialogUtil.createCustomDialog(
                activity,
                "系統公告",
                message,
                "確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                false);
            overlayWarningDialog.show();
            return true;
        }

        // Unobscured touches return false, so the touch layer does not consume them.
        if (!obscuredBasic && !obscuredAdvanced) {
            return false;
        }
        // 每次點擊提示用戶注意安全
        if (overlayWarningDialog != null && !overlayWarningDialog.isShowing()) {
            ToastUtil.show(activity, ACCInfo.getPairValue("OVERLAY_MSG", "系統偵測到目前畫面可能被其他應用程式（如藍光濾波器或浮動視窗）覆蓋，為確保您的資料安全與符合最新資安規範，敬請您關閉覆蓋螢幕之應用程式後，再繼續使用本系統。"));
        }
        return true;
    }

    /**
     * The root or hook warning only informs: dismissing it leaves login available. The overlay
     * listener is attached only when rootView2 exists and the overlay check is on; onCreateView
     * runs before this method and sets rootView2.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // root 權限警告
        if (info.isRootCheckEnabled()) {
            if (NetworkUtils.isRooted() || NetworkUtils.isHooked()) {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提醒訊息").setMessage(ACCInfo.getString("ROOT_WARNING"))
                        .setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
        // 疑似被其他 Overlay 遮蔽 警告
        if (rootView2 != null && info.isOverlayCheckEnabled()) {
            // An empty dialog object whose presence tells handleOverlayTouch that checking is
            // active.
            overlayWarningDialog = new CustomDialog(activity);
            FrameLayout overlay = rootView2.findViewById(R.id.obscure_touch_layer);
            overlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return handleOverlayTouch(event);
                }
            });
        }
    }

    /**
     * An event with port 0 and address "p" is treated as the TP connection coming up. The deferred
     * login resumes only when pendingLogin is set and the password is non-empty. Clearing
     * pendingLogin first keeps a later event from logging in twice.
     */
    @Override
    protected void onEventReceived(ServerInfo info) {
        super.onEventReceived(info);
        // TP 連線成功
        if (info.port == 0 && info.address.equals("p")) {
            DebugConfig.log("FBSLoginPage TP Connect OK");
            if (!passwordView.getText().toString().trim().isEmpty()) {
                if (pendingLogin) {
                    pendingLogin = false;
                    checkCertAndLogin();
                }
            }
        }
    }

    /**
     * Returns true only in debug builds and only for a fixed set of IDs, letting them skip the
     * certificate notice.
     */
    private boolean isTestAccount() {
        String uid = userId;
        if (DebugConfig.isDebug() && (uid.equals("T000000056") || uid.equals("T000000003") || uid.equals("T000000002"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Debug builds skip certificates and log in directly. Otherwise an existing key plus a
     * certificate record leads to signing (msgLoginRetry). If either is missing, a test account
     * logs in directly and anyone else gets the certificate notice (msgOtpPrompt). Dispatching
     * through actionHandler puts the dialogs on the main thread.
     */
    private void checkCertAndLogin() {
        if (DebugConfig.isDebug()) {
            doLogin2();
            return;
        }
        // 查詢憑證狀態
        boolean isKeyOk = CertificateChecker.isRequired(activity, info.getTPProdID(), userId);
        CertRecord certRecord = TradeRecordUtils.findAuctionSession(activity, info.getTPProdID(), userId);

        if (isKeyOk && certRecord != null) {
            actionHandler.sendEmptyMessage(msgLoginRetry);
        } else {
            if (isTestAccount()) {
                doLogin2();
            } else {
                actionHandler.sendEmptyMessage(msgOtpPrompt);
            }
        }
    }

    /**
     * Both view getters look up through rootView2, so they return nothing usable before
     * onCreateView.
     */
    @Override
    protected EditText getPasswordView() {
        return (EditText) rootView2.findViewById(R.id.login_edittext_password);
    }

    /**
     * This no-argument override returns the ID field; the one-argument getAccountInput resolves
     * the ID text instead.
     */
    @Override
    protected EditText getAccountInput() {
        return (EditText) rootView2.findViewById(R.id.login_edittext_account);
    }

    /**
     * Runs the request on a new thread. Only a record whose count is 200 reaches the listener,
     * through onRecord on that worker thread; no callback fires for any other result. Listeners
     * must post to a Handler before touching views.
     */
    private void sendHttpRequest(String url, ResponseListener responseListener, boolean isGet) {
        HttpRequest request = new HttpRequest();
        request.url = url;
        // isGet maps to method 1 and POST to 0. The URL's bytes are also sent as the body, with no
        // extra headers.
        request.method = isGet ? 1 : 0;
        request.type = 1;
        request.timeout = 2;
        request.body = url.getBytes();
        request.headers = null;
        HttpClient2 httpClient = new HttpClient2();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Record record = httpClient.execute(request);
                if (record.count == 200) {
                    responseListener.onRecord(record);
                }
            }
        }).start();
    }

    /**
     * 取得公告
     */
    private void loadBulletins() {
        // The endpoint comes from the BULLETIN_URL property.
        String url = ConfigLoader.loadProperties(this.getContext()).getProperty("BULLETIN_URL");
        sendHttpRequest(url, new ResponseListener() {

            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            @Override
            public void onRecord(Record record) {
                Gson gson = new Gson();
                Type typeOfList = new TypeToken<List<BulletinInfo>>() {
                }.getType();

                // Parses a JSON array into BulletinInfo items and URL-decodes each title as UTF-8.
                // A title that fails to decode is left as received.
                List<BulletinInfo> bulletins = gson.fromJson(record.value.toString(), typeOfList);
                for (int i = 0; i < bulletins.size(); i++) {
                    try {
                        String temp = URLDecoder.decode(bulletins.get(i).title, "utf-8");
                        bulletins.get(i).title = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Handler.sendMessage makes the receiving handler the message's target, so this
                // what-1 message with the list goes to bulletinHandler even though it was obtained
                // from querySingleMsgHandler.
                bulletinHandler.sendMessage(querySingleMsgHandler.obtainMessage(1, bulletins));
            }
        }, true);
    }

    private void loadSingleMessage() {
        // The endpoint comes from the SingleMessageUrl pair value, with a built-in fallback
        // address.
        String url = ACCInfo.getPairValue("SingleMessageUrl", "https://uat.example/POST/ONE/GPHONE/FBS.json");
        sendHttpRequest(url, new ResponseListener() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                DebugConfig.log("querySingleMessage Exception!!");
            }

            @Override
            public void onRecord(Record record) {
                Gson gson = new Gson();
                // An empty response or a null Gson result shows nothing. Otherwise the message is
                // posted as msgSingleMessage for the main thread.
                if (!TextUtils.isEmpty(record.value)) {
                    SingleMessage login = gson.fromJson(record.value, SingleMessage.class);
                    if (login != null) {
                        Message msg = new Message();
                        msg.obj = login;
                        msg.what = msgSingleMessage;
                        querySingleMsgHandler.sendMessage(msg);
                    }
                }
            }

        }, false);
    }

    /**
     * Signs userId plus the current time string with the stored certificate and sends the signed
     * payload to server "p" through PublishTelegram. A success reply continues with doLogin2, and
     * every failure dismisses progress before its dialog. The group index is reset to 0 before the
     * request is built.
     */
    private void requestOtpCode() {
        ACCInfo info = ACCInfo.getInstance();
        UserGroup userGroup = UserGroup.getInstance();
        userGroup.setGroupIndex(0);
        String[] loginCredentials = TPLoginDialog.getLoginCredentials(getActivity(), ACCInfo.getInstance().getTPProdID(), userId);
        String brokerId = loginCredentials[1];
        String wno = loginCredentials[0];
        String timeStrTxcode9658 = NetworkUtils.currentTimeString(AppSettings.lastSyncTime);
        // The string to sign is userId followed by the time derived from lastSyncTime. The builder
        // below parses a time string with Long.parseLong, so that string must be all digits.
        String CAString = userId + timeStrTxcode9658;
        String PBSMKEY = "9699999";

        String CWSSSTR;
        try {
            // The last argument is true when the login flag is 1. A SignCAException ends the flow
            // here with the progress dialog dismissed and the certificate-failure dialog shown.
            CWSSSTR = CertificateChecker.sign(activity, info.getTPProdID(), userId, CAString, TPParameters.getInstance().getLoginFlag() == 1);
        } catch (SignCAException e1) {
            e1.printStackTrace();
            actionHandler.sendEmptyMessage(msgDisconnectAll);
            actionHandler.sendEmptyMessage(msgCertFailed);
            return;
        }
        String tmpCA2BUF = CWSSSTR;
        String SIGNBUF = OrderRequestBuilder.buildPayload(AppSettings.getDeviceToken(), AppConfig.appCode, Long.parseLong(NetworkUtils.currentTimeString(AppSettings.lastSyncTime)), userId, "9658", PBSMKEY, "0",
                brokerId, wno, "", "", CAString, tmpCA2BUF);
        // onConnect is handled like a failed check: progress is dismissed and the
        // certificate-failure dialog follows.
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", info.getTPProdID(), SIGNBUF, new ConnectionListener() {

            @Override
            public void onConnect() {
                actionHandler.sendEmptyMessage(msgDisconnectAll);
                actionHandler.sendEmptyMessage(msgCertFailed);
            }

            @Override
            public void onMessage(TelegramResponse response) {
                // Success drops the stored OTP_UID and sends the login. A reply text containing
                // "892" leads to the re-login notice, which clears the time. Any other reply shows
                // the certificate-failure dialog.
                if (response.isSuccess()) {
                    tradeSession.remove("OTP_UID");
                    doLogin2();
                } else if (response.message.contains("892")) {
                    actionHandler.sendEmptyMessage(msgDisconnectAll);
                    actionHandler.sendEmptyMessage(msgReLogin);
                } else {
                    actionHandler.sendEmptyMessage(msgDisconnectAll);
                    actionHandler.sendEmptyMessage(msgCertFailed);
                }
            }
        });
    }

    /**
     * 提示須先申請憑證才可登入
     */
    private void showCertNotice(final boolean needClearTime) {
        // When the local check reports a certificate requirement, the stored certificate is
        // deleted and the flag "<prodID>_<userId>_FTIME" is saved as true.
        if (CertificateChecker.isRequired(activity, info.getTPProdID(), userId)) {
            CertificateStore.delete(activity, info.getTPProdID(), userId);
            ByteConverter.saveFlag(activity, ACCInfo.getInstance().getTPProdID() + "_" + userId + "_FTIME", true);
        }
        TextView noticeView = new TextView(activity);
        noticeView.setPadding(28, 5, 28, 0);
        noticeView.setText(Html.fromHtml("<br><font color=\"black\">為確保您的網路交易安全，並符合臺灣證券交易所登入雙因子規範，須先完成申請憑證才可進行登入，敬請先點選下方「立即申請」按鈕，完成申請憑證後，再重新進行登入。<br>\n若有任何疑問或服務需求，請洽詢您的專屬營業員，青禾證券將竭誠為您服務。</font><br><br><br><br><b><font color=\"red\">提醒您，因無有效憑證，系統尚未進行密碼驗證</font></b><br><br>"));
        // The dialog has a single action and cannot be cancelled, so the user must proceed to
        // apply. Tapping stores a non-empty userId as OTP_UID, which the login button and the ID
        // watcher can later recover. It then starts the certificate flow and clears the password.
        Dialog noticeDialog = DialogUtil.createViewDialog(activity, "提示訊息", noticeView, "立即申請憑證",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(userId)) {
                            tradeSession.putString("OTP_UID", userId);
                        }
                        startCaFlow(needClearTime);
                        passwordView.setText("");
                    }
                }, true);
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    /**
     * Asks for confirmation before leaving the app. Only the confirm button calls
     * NetworkUtils.openUrl with the given url.
     */
    private void confirmOpenExternalLink(String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                NetworkUtils.openUrl(activity, url);
            }
        });
        builder.show();
    }

    /**
     * Binds the form's views and listeners. It reads rootView2 and loginHelper2, so it runs after
     * inflation and onCreate, and it is called after restoreRememberedAccount. It also decides
     * fingerprint availability and focuses the password when a userId exists.
     */
    private void setupLoginListeners() {
        final EditText accountInput = (EditText) rootView2.findViewById(R.id.login_edittext_account);
        // The visible-password variation keeps the keyboard from suggesting text, and
        // IdMaskTransformationMethod decides how the stored text is drawn.
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        accountInput.setTransformationMethod(new IdMaskTransformationMethod());

        passwordView = (EditText) rootView2.findViewById(R.id.login_edittext_password);
        rememberAccountChk = (CheckBox) rootView2.findViewById(R.id.login_checkbox_remember_account);
        final View forgotPasswordButton = (TextView) rootView2.findViewById(R.id.login_textview_forgot_password);
        final CheckBox pwdVisibilityChk = (CheckBox) rootView2.findViewById(R.id.login_checkbox_change_pwd_visibility);
        final Button loginButton = (Button) rootView2.findViewById(R.id.login_button_confirm);
        final TextView functionButton1 = (TextView) rootView2.findViewById(R.id.navbar_function1);
        final TextView functionButton2 = (TextView) rootView2.findViewById(R.id.navbar_function2);
        final TextView functionButton3 = (TextView) rootView2.findViewById(R.id.navbar_function3);
        final View btn_open = rootView2.findViewById(R.id.login_imageview_open_icon);

        // 登入按鈕
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is validated before the password; only when both are non-empty does login
                // proceed.
                if (accountInput.length() < 1) {
                    DialogUtil.createMessageDialog(getActivity(), "請輸入身分證號").show();
                } else if (passwordView.length() < 1) {
                    DialogUtil.createMessageDialog(getActivity(), ACCInfo.getString("LOGIN_ERR_PWD")).show();
                } else {
                    // 當前畫面如尚未連線到登入主機，使用 pendingLogin 進行排程
                    pendingLogin = true;
                    // 當前帳號為空時，使用OTP登入的UID
                    if (TextUtils.isEmpty(userId)) {
                        // An empty userId falls back to the ID saved as OTP_UID when the
                        // certificate notice was confirmed.
                        userId = tradeSession.getString("OTP_UID", "").toUpperCase();
                    }
                    NetworkUtils.hideKeyboard(v);
                    functionCallback.showProgressDialog();
                    // With an existing "p" socket, the certificate check runs at once. Otherwise
                    // the page connects and waits for the connection event, and the progress
                    // dialog stays up until actionHandler dismisses it.
                    if (NetworkManager.getInstance().hasSocket("p")) {
                        pendingLogin = false;
                        checkCertAndLogin();
                    } else {
                        NetworkManager.getInstance().connectServer("p");
                    }
                }
            }
        });

        // 記住帳號
        rememberAccountChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberAccountChk.toggle();
                rememberAccountChk.setChecked(isChecked);
                // keepUserAccount follows the box here, and doLogin2 re-reads the box before
                // sending.
                keepUserAccount = isChecked;
            }
        });

        // 密碼顯示與隱藏
        pwdVisibilityChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type can move the cursor, so both branches put it back at the
                // end of the text.
                if (isChecked) {
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    passwordView.setSelection(passwordView.length());
                } else {
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    passwordView.setSelection(passwordView.length());
                }
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link comes from the FORGET_PWD property; when it is missing or empty, the
                // tap does nothing.
                String url = ConfigLoader.loadProperties(activity).getProperty("FORGET_PWD");
                if (!TextUtils.isEmpty(url)) {
                    confirmOpenExternalLink("是否開啟外部連結?", url);
                }
            }
        });

        functionButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while the login dialog is showing.
                if (TPLoginDialog.isLoginDialogShowing()) {
                    return;
                }
                new AlertDialog.Builder(activity).setTitle(ACCInfo.getString("LOGIN_TRY_DIALOG_TITLE")).setMessage(ACCInfo.getString("LOGIN_TRY_DIALOG_MSG").replace("\\n", "\n"))
                        .setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only login type 12 acts on confirm; other types just close the
                                // dialog. The first non-blank entry of LOGIN_CANCEL_ACTIONVIEW_URL
                                // is used. With isLoginOpenApp it is treated as a package name;
                                // the literal "CustomViewDialog" shows the helper's custom dialog;
                                // anything else opens as an external link. A missing key or value
                                // shows a toast.
                                if (info.getLoginType() == 12) {
                                    if (loginHelper2.hasConfigKey("LOGIN_CANCEL_ACTIONVIEW_URL")) {
                                        String[] result = (String[]) loginHelper2.getConfigObject("LOGIN_CANCEL_ACTIONVIEW_URL");
                                        String url = null;
                                        if (result != null && result.length > 0 && result[0] != null && !result[0].trim().equals("")) {
                                            url = result[0];
                                        }
                                        if (url != null) {
                                            if (info.isLoginOpenApp()) {
                                                confirmSwitchApp(ACCInfo.getString("OPEN_APP_MSG"), url);
                                            } else if (url.equals("CustomViewDialog")) {
                                                showDialogOnDismiss(loginHelper2.buildCustomDialog());
                                            } else {
                                                confirmOpenExternalLink("是否確定前往『青禾證券線上開戶』", url);
                                            }
                                        } else {
                                            Toast.makeText(activity, ACCInfo.getString("OPEN_URL_NOT_FOUND"), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, ACCInfo.getString("OPEN_URL_NOT_FOUND"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }).setNegativeButton(ACCInfo.getString("CANCEL"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        functionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("青禾智選股");
                builder.setMessage("您即將離開『青禾行動通』，是否確定前往『青禾智選股』APP");
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Launches the fixed package if the package manager returns a launch
                        // intent. Otherwise the store page for that package is opened.
                        final String REVISION_PACKAGE_NAME = "com.fbssks";
                        // 啟動外部 APP
                        try {
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(REVISION_PACKAGE_NAME);
                            if (intent != null) {
                                startActivity(intent);
                                return;
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // 沒有安裝，進入 APP 下載頁
                        String market_url = "https://play.google.com/store/apps/details?id=".concat(REVISION_PACKAGE_NAME);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_url)));
                    }
                });
                builder.show();
            }
        });

        functionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first non-blank entry of FBS_SMART_SERVICE is used as the link.
                String result[] = (String[]) loginHelper2.getConfigObject("FBS_SMART_SERVICE");
                String url = null;
                if (result != null && result.length > 0 && result[0] != null && !result[0].trim().equals("")) {
                    url = result[0];
                }
                confirmOpenExternalLink("是否開啟外部連結?", url);
            }
        });

        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SECURITIES_NOTIFICATION page only when both notification parameters
                // are non-empty, passing them as the "Param" string array.
                FlowManager manager = FlowManager.getInstance();
                if (!TextUtils.isEmpty(manager.getNotificationData().getFirstParam()) && !TextUtils.isEmpty(manager.getNotificationData().getSecondParam())) {
                    String[] param = {manager.getNotificationData().getFirstParam(), manager.getNotificationData().getSecondParam()};
                    Bundle args = new Bundle();
                    args.putStringArray("Param", param);
                    switchPage("SECURITIES_NOTIFICATION", args);
                }
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, the resolved ID becomes userId (upper-cased) and its formatted
                // form becomes displayUserId, which the field then shows. A formatted value of at
                // least 8 characters containing '*' sets pendingFingerLogin, so the watcher skips
                // the onTextChanged that this setText triggers.
                if (!hasFocus) {
                    String finalId = getAccountInput(accountInput);
                    String accountId = NetworkUtils.formatAccount(finalId);
                    if (accountId.length() >= 8 && accountId.contains("*")) {
                        pendingFingerLogin = true;
                    }
                    if (accountId.length() > 0) {
                        userId = finalId.toUpperCase();
                        displayUserId = accountId;
                        accountInput.setText(displayUserId);
                    }
                }
            }
        });

        // 帳號長度上限
        final int maxAccountLength = Integer.parseInt(((String[]) loginHelper2.getConfigObject("KEY_IN_RULE1"))[0]);
        accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxAccountLength)});
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher acts only while no users are held in UserGroup.
                if (UserGroup.getInstance().getUserList().size() <= 0) {
                    // pendingFingerLogin works as a one-shot skip: the callback caused by a
                    // programmatic setText clears it and returns.
                    if (pendingFingerLogin) {
                        pendingFingerLogin = false; // 重置
                        return;
                    }

                    String inputText = s.toString();

                    // Masked text with no known userId takes the OTP_UID saved by the certificate
                    // notice, if there is one.
                    if (inputText.contains("*") && TextUtils.isEmpty(userId)) {
                        String otpUid = tradeSession.getString("OTP_UID", "");
                        if (!TextUtils.isEmpty(otpUid)) {
                            inputText = otpUid;
                        }
                    }

                    // 輸入框顯示遮罩帳號時，還原為原本的 userId
                    if (userId != null && userId.length() > 0 && inputText.indexOf("*") >= 0
                            && !displayUserId.equals(inputText.trim().toUpperCase())) {
                        pendingFingerLogin = true;
                        accountInput.setText(userId.toUpperCase());
                        if (maxAccountLength != 0) {
                            if (userId.length() > maxAccountLength) {
                                accountInput.setSelection(maxAccountLength);
                            } else {
                                accountInput.setSelection(userId.length());
                            }
                        } else {
                            accountInput.setSelection(userId.length());
                        }
                        userId = null;
                        displayUserId = "";
                    } else if (inputText.length() > 0) {
                        // Only the last character is checked. Anything outside 0-9, a-z and A-Z
                        // clears the whole field and shows a message; for example, typing a
                        // Chinese character after "A12" leaves an empty field.
                        String cur = inputText.substring(inputText.length() - 1, inputText.length());
                        // 判斷字元不是為半型
                        boolean isDoubleChar = cur.matches("[^\\x00-\\xff]");
                        // 判斷字元是否為中文
                        boolean isChinses = cur.matches("[\\u4e00-\\u9fa5]+");
                        // 判斷字元不為半型的英文、數字
                        boolean isEngOrNum = cur.matches("[^0-9a-zA-Z]");
                        if (isDoubleChar || isChinses || isEngOrNum) {
                            loginHelper2.showMessage("輸入格式有誤,請重新輸入!");
                            accountInput.setText("");
                            accountInput.setSelection(0);
                        } else {
                            // With no '*' in the text (indexOf returns -1), the typed text becomes
                            // userId, upper-cased.
                            if (inputText.indexOf("*") <= 0) {
                                userId = inputText.toUpperCase();
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Passwords are limited to 12 characters unless LOGIN_PW_LIMIT is set, in which case
        // LOGIN_PW_LIMIT_MAX applies.
        int maxPassNumLength = 12;
        boolean limitPwLength = info.LOGIN_PW_LIMIT;
        if (limitPwLength) {
            maxPassNumLength = info.LOGIN_PW_LIMIT_MAX;
        }

        passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPassNumLength)});
        passwordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = s.toString();
                if (text.length() > 0) {
                    // Only the last character is checked. If it is invalid, replace removes every
                    // occurrence of that character, not only the last, and the cursor moves to the
                    // end; for example, "ab-c-" becomes "abc". The setText re-enters this watcher
                    // with a valid last character, so the check ends there.
                    String lastChar = text.substring(text.length() - 1, text.length());
                    // 判斷字元不是為半型
                    boolean isDoubleChar = lastChar.matches("[^\\x00-\\xff]");
                    // 判斷字元是否為中文
                    boolean isChinses = lastChar.matches("[\\u4e00-\\u9fa5]+");
                    // 判斷字元不為半型的英文、數字
                    boolean isEngOrNum = lastChar.matches("[^0-9a-zA-Z]");
                    if (isDoubleChar || isChinses || isEngOrNum) {
                        loginHelper2.showMessage(ACCInfo.getPairValue("PWD_ERROR_TXT", "輸入格式有誤,請重新輸入!"));
                        passwordView.setText(text.replace(lastChar, ""));
                        passwordView.setSelection(passwordView.getText().toString().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 裝置可指紋辨識時建立對話窗 (as the base's initViews does, which this page's own views skip)
        fingerprintAvailable = loginResult != null && loginResult.isHardwareDetected() && loginResult.hasEnrolledFingerprints();
        // Without fingerprint hardware or an enrolled finger, no dialog is created and
        // fingerprintDialog stays null.
        fingerprintDialog = fingerprintAvailable ? createFingerprintDialog(activity) : null;
        passwordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the password field gains focus and no session is logged in, the fingerprint
                // prompt may start. That requires fingerprint enabled and available, a non-empty
                // ID field and canUseFingerprint. If fingerDialogPending is false, this focus only
                // sets it, so the prompt starts on a later focus. An unregistered finger marks the
                // attempt as user-cancelled.
                if (hasFocus) {
                    if (ServiceLocator.sessionHandler.isLoggedIn()) {
                        return;
                    }

                    if (fingerprintOn && fingerprintAvailable && accountInput.getText().length() > 0 && canUseFingerprint()) {
                        if (isFingerprintRegistered()) {
                            if (fingerDialogPending) {
                                if (loginResult != null && loginResult.needsSetup()) {
                                    loginResult.setup(activity);
                                }
                                fingerFailCount = 0;
                                loginResult.setListener(fingerCallback);

                                // 指紋辨識啟動中則不動作
                                if (!loginResult.isActive()) {
                                    NetworkUtils.hideKeyboard(v);
                                    loginResult.resetState();
                                    LoginSecurityManager.release();
                                    LoginSecurityManager.setListener(null);
                                    loginResult.startAuthenticate(fingerprintDialog);
                                    loginResult.setListening(true);
                                }
                            } else {
                                fingerDialogPending = true;
                            }
                        } else {
                            loginResult.setUserCanceled(true);
                        }
                    }
                }
            }
        });

        // The focus listener is registered just above, so this requestFocus can already open the
        // fingerprint prompt.
        if (userId != null) {
            passwordView.requestFocus();
        }
    }

    /**
     * Shows the remembered displayUserId with the remember box ticked, or clears the field and
     * keepUserAccount, then starts the bulletin fetch. The remember box here is a local because
     * the field is bound later in setupLoginListeners. The text is set before any watcher is
     * attached, so it does not go through the ID validation.
     */
    private void restoreRememberedAccount() {
        TextView accountInput = (EditText) rootView2.findViewById(R.id.login_edittext_account);
        passwordView = (EditText) rootView2.findViewById(R.id.login_edittext_password);
        final CheckBox rememberAccountChk = (CheckBox) rootView2.findViewById(R.id.login_checkbox_remember_account);
        final TextView forgotPasswordButton = (TextView) rootView2.findViewById(R.id.login_textview_forgot_password);
        if (!TextUtils.isEmpty(displayUserId)) {
            accountInput.setText(displayUserId);
            rememberAccountChk.setChecked(true);
        } else {
            accountInput.setText("");
            keepUserAccount = false;
        }
        loadBulletins();
    }

    /**
     * Returns null, so the page supplies no action bar view of its own.
     */
    @Override
    public View createActionBarView(LayoutInflater inflater, ViewGroup container) {

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the helper, the account settings and the display metrics. density is width / 420;
        // for example, a 720 px wide screen gives about 1.714.
        loginHelper2 = TPLibAdapter.getInstance(activity).loginHelper;
        info = ACCInfo.getInstance();
        this.dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        w = dm.widthPixels;
        h = dm.heightPixels;
        density = w / (float) 420;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInitialized = true;
        // The base view built by super.onCreateView is not used as the root; this page's own
        // login_page layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        functionHost.setBottomMenuVisible(false);
        this.rootView2 = getLayoutInflater().inflate(R.layout.login_page, container, false);

        // The host activity must be MyDrateto for this cast. The background image is replaced only
        // when a drawable is supplied.
        Drawable d = ((MyDrateto) activity).getLoginBackground();
        if (null != d) {
            ResizableImageView backgroundImageView = (ResizableImageView) rootView2.findViewById(R.id.login_background_image);
            backgroundImageView.setImageDrawable(d);
        }

        // 依螢幕尺寸調整比例
        float per = (float) dm.heightPixels / (float) 860;
        final float per2 = dm.widthPixels / (float) 420;
        final EditText accountInput = (EditText) rootView2.findViewById(R.id.login_edittext_account);
        final EditText passwordInput = (EditText) rootView2.findViewById(R.id.login_edittext_password);
        final View btn_cleartext_account = (ImageView) rootView2.findViewById(R.id.imageview_clear_id);
        final View btn_cleartext_pwd = (ImageView) rootView2.findViewById(R.id.imageview_clear_password);

        final int textheight = (int) (50 * per);
        accountInput.getLayoutParams().height = textheight;
        passwordInput.getLayoutParams().height = textheight;

        ViewGroup layout = (ViewGroup) rootView2.findViewById(R.id.login_relativelayout_account);

        LinearLayout.LayoutParams alignParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // The account block's top margin is 60/860 of the screen height; for example, 1920 px
        // gives about 133 px.
        alignParams.topMargin = (int) (((float) h / (float) 860) * 60);

        Drawable pId = ContextCompat.getDrawable(activity, R.drawable.ic_portrait);
        Drawable pPwd = ContextCompat.getDrawable(activity, R.drawable.ic_password);

        // Field icons are 14 wide by 17 high, scaled by per. The clear buttons are 25 × 25, scaled
        // by per2.
        final int IconHdpi = (int) (per * 17);
        final int IconWdpi = (int) (per * 14);
        final int delIconWdpi = (int) (per2 * 25.0);

        pId.setBounds(0, 0, IconWdpi, IconHdpi);
        pPwd.setBounds(0, 0, IconWdpi, IconHdpi);

        accountInput.setCompoundDrawablesWithIntrinsicBounds(pId, null, null, null);
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(pPwd, null, null, null);

        // 清除icon 大小
        btn_cleartext_account.getLayoutParams().width = delIconWdpi;
        btn_cleartext_account.getLayoutParams().height = delIconWdpi;

        // Clearing the ID also clears userId and displayUserId, so neither the watcher nor the
        // login reuses the old ID.
        btn_cleartext_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId = "";
                displayUserId = "";

                accountInput.setText("");
            }
        });

        // 清除icon
        btn_cleartext_pwd.getLayoutParams().width = delIconWdpi;
        btn_cleartext_pwd.getLayoutParams().height = delIconWdpi;

        btn_cleartext_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        final TextView btnCheckPage = (TextView) rootView2.findViewById(R.id.login_textview_forgot_password);
        Drawable rawForgot = ContextCompat.getDrawable(activity, R.drawable.ic_question_mark);
        IconDrawable forgotDrawable = new IconDrawable(rawForgot);
        // The question-mark icon is a square 25 * per2 on each side, drawn through the
        // IconDrawable wrapper.
        rawForgot.setBounds(0, 0, (int) (per2 * 25), (int) (per2 * 25));
        btnCheckPage.setCompoundDrawablesWithIntrinsicBounds(forgotDrawable, null, null, null);
        final LinearLayout cardLayout = (LinearLayout) rootView2.findViewById(R.id.login_card);
        final Button btn_login = (Button) rootView2.findViewById(R.id.login_button_confirm);
        // The login button is 308/420 of the screen width.
        btn_login.getLayoutParams().width = (int) (per2 * 308);
        final View layNavButton = rootView2.findViewById(R.id.nav_bar);

        // After the first layout, the listener removes itself and posts a task that splits the nav
        // bar's inner width, minus a 20 px gap, into three equal buttons, with text size 18 * per2
        // px. For example, a 1000 px bar with 40 px padding on each side gives (1000 - 80 - 20) /
        // 3 = 300 px per button.
        layNavButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                layNavButton.post(new Runnable() {

                    @Override
                    public void run() {
                        int rest = 20; // 按鈕間分隔
                        int oneW = (layNavButton.getWidth() - layNavButton.getPaddingLeft() - layNavButton.getPaddingRight() - rest) / 3;
                        final TextView navButton1 = (TextView) rootView2.findViewById(R.id.navbar_function1);
                        final TextView navButton2 = (TextView) rootView2.findViewById(R.id.navbar_function2);
                        final TextView navButton3 = (TextView) rootView2.findViewById(R.id.navbar_function3);

                        navButton1.getLayoutParams().width = oneW;
                        navButton2.getLayoutParams().width = oneW;
                        navButton3.getLayoutParams().width = oneW;
                        int temp = (int) (per2 * 18);

                        navButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp);
                        navButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp);
                        navButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp);
                    }
                });
                layNavButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final View btnLogin = rootView2.findViewById(R.id.login_message_layout);
        // Sizes the bulletin area from the card's height after its first layout, then removes
        // itself. For example, a 800 px card with per2 2.571 gives a 102 px open button, a 200 px
        // background, a 302 px container and a top margin of 61 px for the button.
        btnLogin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 調整公告區塊大小
                View btn_open = rootView2.findViewById(R.id.login_imageview_open_icon);
                View view_message_background = rootView2.findViewById(R.id.login_message_content_background);
                int cardHeight = cardLayout.getHeight();
                int btnHeight = (int) ((dm.widthPixels / (float) 420) * 40);

                btn_open.getLayoutParams().height = btnHeight;
                btn_open.getLayoutParams().width = btnHeight;
                view_message_background.getLayoutParams().height = cardHeight / 4;
                btnLogin.getLayoutParams().height = (cardHeight / 4) + btnHeight;
                btnLogin.requestLayout();
                view_message_background.requestLayout();
                ((RelativeLayout.LayoutParams) btn_open.getLayoutParams()).topMargin = (btnHeight / 2) + 10;

                btn_open.requestLayout();
                btnLogin.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final ViewGroup llContainer = btnLogin.findViewById(R.id.login_message_content);
        // The placeholder is added before bulletins arrive so the area keeps its height.
        addMessagePlaceholder(llContainer);

        cardLayout.requestLayout();

        // Restoring the account first sets the ID text while no watcher is attached. Listener
        // setup then relies on the restored passwordView and fields.
        restoreRememberedAccount();
        setupLoginListeners();
        return rootView2;
    }

    /**
     * Shows the dialog when one is given and attaches a dismiss listener to it.
     */
    protected void showDialogOnDismiss(Dialog dialog) {
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 建立指紋辨識對話窗
     */
    @Override
    protected Dialog createFingerprintDialog(Context containerView) {
        AlertDialog.Builder dialog_Builder = new AlertDialog.Builder(containerView);
        dialog_Builder.setTitle(String.format("將指紋辨識用於「%s」", accountInfo.getProductName()));
        dialog_Builder.setCancelable(false);
        fingerTipView = new TextView(containerView);

        fingerTipView.setText("請進行指紋辨識");
        fingerTipView.setGravity(Gravity.CENTER);
        fingerTipView.setTextColor(Color.WHITE);
        fingerTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        dialog_Builder.setView(fingerTipView);

        dialog_Builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginResult.setListening(false);
                loginResult.cancel();
                loginResult.setUserCanceled(true);
            }
        });
        Dialog dialog = dialog_Builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                fingerTipView.setText("請進行指紋辨識");
            }
        });

        return dialog;
    }

    /**
     * 二次確認是否轉向其他 APP
     */
    protected void confirmSwitchApp(String confirmMsg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("切換確認");
        builder.setMessage(confirmMsg);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                loginHelper2.cancelLoginFlow();
            }
        });
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(url);
                    if (intent != null) {
                        intent.putExtra("APSOURCE", "cloud");
                        activity.startActivity(intent);
                        return;
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // 沒有安裝，進入 APP 下載頁
                String market_url = "https://play.google.com/store/apps/details?id=".concat(url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_url)));
            }
        });
        builder.show();
    }

    // 指紋辨識成功時帶入密碼並按下登入
    @Override
    protected void onFingerprintSuccess() {
        String encryptUsername = CryptoUtil.encrypt(isBidAndAccountLogin() ? bid + "-" + userId : userId);
        String userPassword = CryptoUtil.decrypt(getFinanceDb().getValue(encryptUsername, ACCInfo.getInstance().getTPProdID()));

        EditText passwordInput = getPasswordView();
        if (passwordInput != null) {
            passwordInput.setText(userPassword);
        }
        if (fingerprintDialog != null) {
            fingerprintDialog.dismiss();
        }

        clickConfirmButton();
    }

    /**
     * performClick runs the same onClick as a tap, so the fingerprint path goes through the same
     * validation and pendingLogin handling.
     */
    protected void clickConfirmButton() {
        final Button btn_login = (Button) rootView2.findViewById(R.id.login_button_confirm);
        btn_login.performClick();
    }

}
