/*
 * Verifies the user with a one-time code before a certificate application or renewal screen is
 * opened. The user picks phone or e-mail and enters a contact that must pass a format check. The
 * send button then locks input, starts a 120-second resend timer and a 300-second validity timer,
 * and sends a query to TP_SERVER. A successful reply stores the returned GUID and enables the
 * confirm button through uiHandler. On confirm, the typed code is compared with that GUID, and a
 * match asks the host to open CaApplyFrm. The timers, the server callback and the buttons share
 * state through the fields and uiHandler messages.
 */
package app.otp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.DisplayUtil;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

import codec.ByteConverter;
import storage.PreferenceStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.NetworkUtils;

public class OtpVerifyFragment extends BaseFragment {

    private View rootView;
    private LinearLayout countdownLayout;
    private TextView countdownText, phoneTab, mailTab, alertText;
    private EditText contactInput, otpInput;
    private Button sendCodeButton, confirmButton;
    /**
     * True while the phone tab is active; decides both which validator runs before sending and
     * whether sendOtp sends the contact as a phone number or an e-mail.
     */
    private boolean isPhoneMode;
    private String actionName;
    private String userId;  //帳號
    /**
     * Read from the arguments and passed unchanged to the next screen in the confirm bundle.
     */
    private boolean needClearTime;
    /** Set once the screen is gone: a late server answer then touches no view. */
    private boolean destroyed;

    /**
     * Values for Message.what handled by uiHandler; MSG_ENABLE_CONFIRM is 0, and the action-bar
     * title check in onCreateView also compares caStatus against it.
     */
    private final int MSG_ENABLE_CONFIRM = 0, MSG_SEND_FAILED = 1, MSG_LOCK_INPUT = 2, MSG_UNLOCK_INPUT = 3;
    /**
     * Seconds left on each timer; startCountDown overwrites both before each send, so these
     * initial values matter only until the first send.
     */
    private int resendCountDown = 120, verifyCountDown = 300;
    /**
     * Created with no Looper argument, so both handlers post to the thread that constructs the
     * fragment, which is where the runnables update views.
     */
    private Handler verifyTimerHandler = new Handler();
    private Handler resendTimerHandler = new Handler();
    /**
     * Empty until a send succeeds; while it is empty, a confirm click does nothing beyond the
     * empty-input check.
     */
    private String otpGuid = "";
    /**
     * Read from the "caStatus" argument with default 0; it also picks the action word and the
     * action-bar title.
     */
    private int caStatus = 0; //0 = 申請，其他 = 展期
    /**
     * Default notice shown as HTML in alertText; onCreateView replaces it with the stored
     * FBS_OTP_TXT text when that is non-empty.
     */
    private String noticeHtml = "說明<br>1.若您的開戶留存之手機號碼/信箱有異動，請先臨櫃或線上變更基本資料。<br>2.若您為新開戶、或曾經變更手機號碼/信箱資料者，因轉檔作業請於次日在進行憑證申請。<br>3.所輸入的資料驗證無誤，將發送OTP驗證碼，請輸入手機簡訊或E-Mail之6碼驗證碼。<br>4.如您未於2分鐘收到驗證碼，請點選[重新發送]按鈕。<br>5. 申請 「拒收企業簡訊」或手機安裝攔截簡訊APP（如：whoscall，有可能自動封鎖或攔截本系統所發送之簡訊，導致驗證碼簡訊無法正常接收。<br>";


    Runnable verifyCountDownTask = new Runnable() {
        @Override
        public void run() {
            // Shows the count and then decrements, once per second. Starting from 300 it shows 300
            // down to 0, so the 302nd run, about 301 seconds after the start, hides the layout and
            // disables confirm.
            if (verifyCountDown >= 0) {
                countdownText.setText(Integer.toString(verifyCountDown) + "秒");
                verifyCountDown--;
                verifyTimerHandler.postDelayed(verifyCountDownTask, 1000);
            } else {
                // 隱藏 倒數時間
                countdownLayout.setVisibility(View.INVISIBLE);
                setButtonEnabled(confirmButton, false);
            }
        }
    };

    Runnable resendCountDownTask = new Runnable() {
        @Override
        public void run() {
            // Same pattern without any display. Starting from 120 it decrements on 121 runs and
            // reaches the else branch about 121 seconds after the start, when sending is allowed
            // again.
            if (resendCountDown >= 0) {
                resendCountDown--;
                resendTimerHandler.postDelayed(resendCountDownTask, 1000);
            } else {
                // 可重複發送OTP驗證碼
                setButtonEnabled(sendCodeButton, true);
                // Unlocking goes through uiHandler, so it is handled in queue order after any lock
                // or failure message already posted.
                uiHandler.sendEmptyMessage(MSG_UNLOCK_INPUT);
            }
        }
    };
    /**
     * Applies the UI changes requested by the timers and the server callback. Lock and unlock
     * toggle the send button, both tabs and the contact field together, so the contact cannot
     * change while a code is pending.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_ENABLE_CONFIRM) {
                setButtonEnabled(confirmButton, true);
            } else if (msg.what == MSG_SEND_FAILED) {
                // A failed send restores the pre-send state: confirm off, inputs and send button
                // back on, countdown hidden.
                String communication_error = (String) msg.obj;
                showMessage(communication_error);
                setButtonEnabled(confirmButton, false);
                uiHandler.sendEmptyMessage(MSG_UNLOCK_INPUT);
                setButtonEnabled(sendCodeButton, true);
                countdownLayout.setVisibility(View.INVISIBLE);
            } else if (msg.what == MSG_LOCK_INPUT) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setClickable(false);
                phoneTab.setClickable(false);
                phoneTab.setEnabled(false);
                mailTab.setClickable(false);
                mailTab.setEnabled(false);
                contactInput.setClickable(false);
                contactInput.setEnabled(false);
            } else if (msg.what == MSG_UNLOCK_INPUT) {
                sendCodeButton.setClickable(true);
                sendCodeButton.setEnabled(true);
                phoneTab.setClickable(true);
                phoneTab.setEnabled(true);
                mailTab.setClickable(true);
                mailTab.setEnabled(true);
                contactInput.setClickable(true);
                contactInput.setEnabled(true);
            }
        }
    };

    //記錄首次發送時間，已有記錄則沿用
    private void saveFirstTime() {
        // Encodes lastSyncTime as the candidate first-send time. It is written only when no entry
        // exists under securities id + "_" + userId + "_FTIME", so later sends for the same
        // account keep the earliest value. Either way, the stored text is placed in ACCInfo.
        byte[] data = ByteConverter.toBytes(NetworkUtils.encode(AppSettings.lastSyncTime));
        if (ByteConverter.readEncrypted(activity, (ACCInfo.getInstance().getSecuritiesId() + "_" + userId) + "_FTIME", AppConfig.deviceId, AppConfig.cipherKey) == null) {
            ByteConverter.writeEncrypted(activity, (ACCInfo.getInstance().getSecuritiesId() + "_" + userId) + "_FTIME", data, AppConfig.deviceId, AppConfig.cipherKey);
            ACCInfo.getInstance().setOtpFirstTime(ByteConverter.toText(data));
        } else {
            byte[] cByte = ByteConverter.readEncrypted(activity, (ACCInfo.getInstance().getSecuritiesId() + "_" + userId) + "_FTIME", AppConfig.deviceId, AppConfig.cipherKey);
            ACCInfo.getInstance().setOtpFirstTime(ByteConverter.toText(cByte));
        }
    }

    //重新發送倒數秒數、驗證碼有效倒數秒數
    private void startCountDown(int resendSeconds, int verifySeconds) {
        // Resets both counters and removes any pending ticks, so a resend does not run two chains
        // of the same task. Then it starts both tasks immediately.
        resendCountDown = resendSeconds;
        verifyCountDown = verifySeconds;
        verifyTimerHandler.removeCallbacks(verifyCountDownTask);
        resendTimerHandler.removeCallbacks(resendCountDownTask);
        verifyTimerHandler.post(verifyCountDownTask);
        resendTimerHandler.post(resendCountDownTask);
    }

    //發送OTP驗證碼至電話或信箱
    private void sendOtp(String contact) {
        // Exactly one of phone or e-mail is filled, based on isPhoneMode; the other is sent as an
        // empty string.
        String otpEmail = "";
        String otpPhone = "";
        if (isPhoneMode) { //電話
            otpPhone = contact;
        } else {
            otpEmail = contact;
        }
        String query = OrderRequestBuilder.buildOtpQuery(userId, AppSettings.buildGroupKey(),
                AppConfig.deviceId, AppSettings.lastSyncTime, otpPhone, otpEmail,
                "9658", "9699999", "0");
        // Each callback checks destroyed first, so nothing reaches the views after onDestroy.
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getSecuritiesId(), query, new ConnectionListener() {
            @Override
            public void onConnect() {
                if (!destroyed) {
                    Message msgHint = new Message();
                    msgHint.what = MSG_SEND_FAILED;
                    msgHint.obj = "發送驗證碼失敗，請重新發送或洽客服人員。";
                    uiHandler.sendMessage(msgHint);
                }
            }

            @Override
            public void onMessage(TelegramResponse response) {
                if (!destroyed) {
                    mainHost.dismissProgressDialog();
                    // Only a successful reply with a non-empty GUID saves the first-send time and
                    // enables confirm. A successful reply without a GUID changes nothing, so the
                    // inputs stay locked until the resend timer unlocks them.
                    if (response.isSuccess()) {
                        AccountResultHandler resultHandler = new AccountResultHandler();
                        TPTelegramData telegramData = resultHandler.parseTelegram(getContext(), response);
                        if (telegramData != null && !TextUtils.isEmpty(telegramData.getOtpGUID)) {
                            saveFirstTime();
                            otpGuid = telegramData.getOtpGUID;
                            uiHandler.sendEmptyMessage(MSG_ENABLE_CONFIRM);  //發送成功，啟用驗證按鈕
                        }
                    } else {
                        Message msgFail = new Message();
                        msgFail.what = MSG_SEND_FAILED;
                        // The server's own message text is shown in the failure dialog.
                        msgFail.obj = response.message;
                        uiHandler.sendMessage(msgFail);
                    }
                }
            }
        });
    }

    //驗證OTP
    private void initConfirmButton() {
        // Empty input shows a prompt. A typed code is checked only once otpGuid is set, and it
        // must match exactly, e.g. " 123456" does not equal "123456". On a match, the host gets a
        // bundle naming EventManager and CaApplyFrm, with caStatus and needClearTime inside
        // "Config". A mismatch clears the field.
        confirmButton.setOnClickListener(v -> {
            String otText = otpInput.getText().toString();
            if (TextUtils.isEmpty(otText)) {
                showMessage("請輸入驗證碼");
            } else if (!TextUtils.isEmpty(otpGuid)) {
                if (otpGuid.equals(otText)) {
                    Bundle combineBundle = new Bundle();
                    combineBundle.putString("FunctionType", "EventManager");
                    combineBundle.putString("FunctionEvent", "CaApplyFrm");
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("caStatus", caStatus);
                    mBundle.putBoolean("needClearTime", needClearTime);
                    combineBundle.putBundle("Config", mBundle);
                    mainHost.doFunctionEvent(combineBundle);
                } else {
                    showMessage("OTP驗證失敗");
                    otpInput.setText("");
                }
            }
        });
    }

    //選電話、信箱
    private void initContactTabs() {
        // Each tab clears the contact, sets the hint, input type and maximum length, and swaps the
        // highlighted background. As ARGB ints, -1 is white and -7829368 is gray.
        phoneTab = rootView.findViewById(R.id.otp_phone_txt);
        mailTab = rootView.findViewById(R.id.otp_mail_txt);

        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPhoneMode = true;
                contactInput.setText("");
                contactInput.setHint("請輸入開戶留存的行動電話號碼");
                contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Ten digits, matching the 09 plus eight digits that isValidPhone requires.
                contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                phoneTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.otp_open_data_click_bg));
                phoneTab.setTextColor(-1);
                mailTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.otp_open_data_normal_bg));
                mailTab.setTextColor(-7829368); //灰色
            }
        });

        mailTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPhoneMode = false;
                contactInput.setText("");
                contactInput.setHint("請輸入開戶留存的電子郵件信箱");
                contactInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // The maximum e-mail length comes from config MAX_MAIL_LENGTH, default 50; a
                // non-numeric value makes parseInt throw NumberFormatException.
                int size_Of_MailText = Integer.parseInt(ACCInfo.getConfigValue("MAX_MAIL_LENGTH", "50"));
                contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size_Of_MailText)});
                mailTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.otp_open_data_click_bg));
                mailTab.setTextColor(-1);
                phoneTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.otp_open_data_normal_bg));
                phoneTab.setTextColor(-7829368); //灰色
            }
        });
        // Clicking the phone tab here puts the screen in phone mode at startup.
        phoneTab.performClick();
        isPhoneMode = true;
    }

    private void initSendCodeButton() {
        // Validation uses the current tab's rule. On success, the send button is dimmed, the
        // timers start at 120 and 300 seconds, the countdown is shown, the query goes out and
        // input is locked.
        sendCodeButton.setOnClickListener(v -> {
            String cont = contactInput.getText().toString();
            if (!TextUtils.isEmpty(cont)) {
                if (isPhoneMode ? isValidPhone(cont) : isValidEmail(cont)) {
                    setButtonEnabled(sendCodeButton, false);
                    startCountDown(120, 300);
                    countdownLayout.setVisibility(View.VISIBLE);
                    sendOtp(cont);
                    uiHandler.sendEmptyMessage(MSG_LOCK_INPUT);  //發送按鈕及輸入欄位不可用
                } else {
                    if (isPhoneMode) {
                        showMessage("行動電話格式有誤");
                    } else {
                        showMessage("Email格式有誤");
                    }
                }
            } else {
                showMessage("請輸入行動電話或Email");
            }
        });
    }

    /**
     * Besides the enabled state, alpha 0.5 dims a disabled view and 1.0 restores it.
     */
    private void setButtonEnabled(View view, boolean isEnable) {
        if (isEnable) {
            view.setEnabled(true);
            view.setAlpha(1.0f);
        } else {
            view.setEnabled(false);
            view.setAlpha(0.5f);
        }
    }

    /**
     * The dialog is not cancelable, so only its OK button closes it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(activity)
                .setTitle("訊息通知")
                .setMessage(message)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    public boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public boolean isValidPhone(String phone) {
        // 09 開頭共10碼
        Pattern p = Pattern.compile("09\\d{8}");
        // matches() must cover the whole string, so "0912345678" passes while "09123456789" and
        // "912345678" fail.
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Set before the ticks are removed, so a server reply that arrives later is ignored.
        destroyed = true;
        verifyTimerHandler.removeCallbacks(verifyCountDownTask);
        resendTimerHandler.removeCallbacks(resendCountDownTask);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments supply caStatus (0 = apply) and needClearTime. userId is the first
        // account's id, falling back to the stored OTP_UID when that id is empty or there is no
        // first account.
        caStatus = Integer.valueOf(args.getInt("caStatus", 0));
        needClearTime = args.getBoolean("needClearTime", false);
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();
        //憑證說明
        String textHtmlDefault = preferenceStore.getString("FBS_OTP_TXT", "");
        //取帳號
        String accStr = "";
        if (UserGroup.getInstance().getAccount(0) != null) {
            accStr = UserGroup.getInstance().getAccount(0).getUserId();
        }
        userId = TextUtils.isEmpty(accStr) ? preferenceStore.getString("OTP_UID", "") : accStr;
        if (!TextUtils.isEmpty(textHtmlDefault)) {
            noticeHtml = textHtmlDefault;
        }

        View view = inflater.inflate(R.layout.otp_check_layout, container, false);
        rootView = view;
        TextView editOtpHistoryTxt = rootView.findViewById(R.id.otp_title);
        actionName = caStatus == 0 ? "申請" : "展期";
        editOtpHistoryTxt.setText(actionName + "憑證前，請完成OTP驗證");
        sendCodeButton = rootView.findViewById(R.id.otp_sendCode_btn);
        countdownLayout = rootView.findViewById(R.id.otp_countdown_layout);
        countdownText = rootView.findViewById(R.id.otp_countdown_time);

        contactInput = view.findViewById(R.id.opt_three_ET);
        confirmButton = view.findViewById(R.id.otp_confirm_btn);
        otpInput = view.findViewById(R.id.otp_et);
        // The code field accepts up to 10 characters, using the key listener from NetworkUtils.
        int maxOTPLength = 10;
        otpInput.setKeyListener(NetworkUtils.createKeyListener());
        otpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxOTPLength)});

        alertText = view.findViewById(R.id.otp_alert_txt);
        alertText.setText(Html.fromHtml(noticeHtml));
        // The confirm button takes three quarters of the screen width: 1080 px gives 270 per
        // quarter, so the button is 810 px wide.
        float btnWidth = DisplayUtil.getScreenWidth(activity) / 4.0f;
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams((int) (btnWidth * 3f), LinearLayout.LayoutParams.WRAP_CONTENT);
        confirmButton.setLayoutParams(confirmParams);

        View customActionBarView = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(customActionBarView);
        getActionBar().show();
        // Since MSG_ENABLE_CONFIRM equals 0, caStatus 0 gives the apply title and any other value
        // gives the renewal title.
        String titleHost = (this.caStatus == MSG_ENABLE_CONFIRM) ? "憑證申請" : "憑證展期";
        TextView titleTextView = customActionBarView.findViewWithTag("Text");
        // The title auto-sizes to 3/7 of the screen width, e.g. 3240/7 = 462.86, truncated to 462
        // px on a 1080 px screen, with a 16 dp size argument.
        DisplayUtil.setAutoSizeText(titleTextView, titleHost, (int) ((3.0f * DisplayUtil.getScreenWidth(this.activity)) / 7.0f), DisplayUtil.dpToPx(this.activity, 16));
        AccountUtils.applyTitleStyle(this.activity, titleTextView);
        customActionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        ((Button) customActionBarView.findViewWithTag("BtnLeft")).setText(properties.getProperty("ApplyCancelBtn", "關閉"));
        // The close button asks for confirmation first; confirming triggers the activity's back
        // action.
        customActionBarView.findViewWithTag("BtnLeft").setOnClickListener(v -> new AlertDialog.Builder(this.activity).setMessage("您尚未完成憑證申請/展期動作，確定是否離開？")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OtpVerifyFragment.this.activity.onBackPressed();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show());
        this.mainHost.setBottomMenuVisible(false);
        // Tab setup runs last because its performClick writes to contactInput, which is found
        // above.
        initConfirmButton();
        initSendCodeButton();
        initContactTabs();
        return view;
    }

    /**
     * The back key shows the same leave-confirmation dialog; the method returns false in every
     * case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(activity).setMessage("您尚未完成憑證申請/展期動作，確定是否離開？")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }
        return false;
    }
}
