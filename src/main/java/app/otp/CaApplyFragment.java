/*
 * Shows a screen where the user enters a login password and a birth date, checks them with an OTP
 * request to the trading server, and then applies for a new certificate or extends an existing
 * one. The entry in args called caStatus picks the mode, and the button click starts the chain:
 * verifyOtp sends the request, a passing reply creates caHandler with this fragment as its
 * listener, and onStatusChanged handles what the handler reports. Every UI change, from the
 * progress spinner and error dialogs to leaving the screen, goes through uiHandler messages, so
 * the network and certificate callbacks only post message codes.
 */
package app.otp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.plugin.ServiceLocator;

import ca.CaSignRequest;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

import util.NetworkUtils;

import codec.ByteConverter;
import storage.PreferenceStore;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.certificate.CaCertificateHandler;

import support.CertificateChecker;
import com.drateto.securities.certificate.CaProviderFactory;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.DisplayUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import observer.AppContext;

public class CaApplyFragment extends BaseFragment implements ICAOrder.CaOrderListener {
    private UserInfo      userInfo;
    private String        userId;
    /**
     * Holds 0 (applyStatusCode) for a new certificate or 1 (extendStatusCode) for an extension,
     * read from args in onCreateView.
     */
    private int           caStatus;   //申請或展期
    /**
     * Built once by createSignRequest and then reused, so the device and sync values are taken
     * from the first call.
     */
    private CaSignRequest signRequest;
    /**
     * Stays null until the OTP check passes in verifyOtp, so onStatusChanged can only run after
     * that point.
     */
    private CaCertificateHandler caHandler;
    private boolean       clearTimeFlag;  //是否清除時間戳記

    private EditText      pwdInput;
    private EditText      birthdayInput;

    private String    actionText;
    /**
     * Message codes for uiHandler; each one must stay distinct because handleMessage picks its
     * branch by comparing msg.what with them.
     */
    private final int msgShowError            = 0;
    private final int msgShowErrorAlt         = 1;
    private final int msgShowProgress         = 2;
    private final int msgHideProgress         = 3;
    private final int msgFinishFlow           = 4;
    private final int msgConfirmExit          = 5;

    private String title                 = "憑證申請";
    private View   rootView              = null;
    private final int applyStatusCode = 0;
    private final int extendStatusCode = 1;

    //****************************************************************************************************
    //憑證狀態回call
    @Override
    public boolean onStatusChanged(ICAOrder.Status status, Object arg, Bundle bundle) {
        // Instead of opening a dialog, this hands the password already typed in pwdInput to the
        // handler as its pin and continues the handler's flow. It depends on the field not being
        // cleared before the OTP reply comes back.
        if (status.equals(ICAOrder.Status.showCaApplyPwAndDateInputDialog)) {
            //顯示憑證密碼輸入框
            caHandler.currentMsg = caHandler.msgType.CAMSG;
            caHandler.code = 7;
            caHandler.pin = pwdInput.getText().toString();
            caHandler.dispatch();
            return true;
        } else if (status.equals(ICAOrder.Status.caRegSuccess)) {   //憑證申請成功
            // After installing the certificate, only the extension mode ends here. In apply mode
            // this falls through to return false and leaves the status unhandled.
            CertificateChecker.install(activity, ACCInfo.getInstance().getTPProdID(), userId);
            if (caStatus != applyStatusCode) {
                //如果作業是憑證展期
                uiHandler.sendEmptyMessage(msgFinishFlow);
                return true;
            }
        } else if (status.equals(ICAOrder.Status.caApplyRegSuccess)) {
            CertificateChecker.install(activity, ACCInfo.getInstance().getTPProdID(), userId);
            //顯示申請成功的倒數點選框
            final ACCInfo accInfo = ACCInfo.getInstance();
            // The countdown length is read as a string in milliseconds, with 15000 as the default,
            // so the OK button stays locked for about 15 seconds.
            final int registerOkClickTime = Integer.parseInt(accInfo.getStringOrDefault("CA_REGISTER_OK_CLICK_TIME", "15000"));

            final AlertDialog countDownDialog = new AlertDialog.Builder(activity)
                .setTitle("訊息")
                .setMessage(ACCInfo.getInstance().getString("CA_REGISTER_OK_TXT"))
                .setPositiveButton("剩餘秒數：", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //憑證申請流程結束
                        uiHandler.sendEmptyMessage(msgFinishFlow);
                    }
                })
                .setCancelable(false)
                .create();

            // The timer starts in onShow because getButton only returns the positive button after
            // the dialog is shown.
            countDownDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final Button okButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    final CharSequence okText = okButton.getText();

                    // The timer ticks every second. At the default 15000 ms the label goes from
                    // roughly "剩餘秒數： 14" down to 0, and onFinish then makes the button clickable
                    // again and sets its text to "確定".
                    new CountDownTimer(registerOkClickTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each tick sets the button back to not clickable, so the dialog
                            // cannot be closed, and msgFinishFlow cannot be sent, before the
                            // countdown ends.
                            okButton.setClickable(false);
                            okButton.setText(String.format(Locale.getDefault(), "%s %d", okText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                        }
                        @Override
                        public void onFinish() {
                            okButton.setClickable(true);
                            okButton.setText("確定");
                        }
                    }.start();
                }
            });

            countDownDialog.show();
            return true;
        }
        // Returning false means this fragment did not take any special action for the status.
        return false;
    }

    /**
     * Builds the request lazily and caches it in signRequest. The device id joins "G:", the
     * product id and the device UUID, and the sync time, app id and app key come from the static
     * settings as they are at the first call.
     */
    private CaSignRequest createSignRequest() {
        if (signRequest != null) {
            return signRequest;
        }

        ACCInfo info = ACCInfo.getInstance();
        String tpProdId = info.getTPProdID();

        signRequest = new CaSignRequest();
        signRequest.productId = tpProdId;
        signRequest.uniqueId = info.getTPUniqueID();
        signRequest.deviceId = "G:" + tpProdId + AppSettings.getDeviceUuid();
        signRequest.syncTime = AppSettings.lastSyncTime;
        signRequest.appId = AppConfig.appId;
        signRequest.appKey = AppConfig.appKey;
        return signRequest;
    }

    /**
     * Starts the flow again from the host without a back step and with the startFlow value shown.
     * flowActive is cleared first, and after the start the plugin and the login flag are reset.
     */
    private void restartCaFlow() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("Back",false);
        bundle.putInt("startFlow",5);
        AppContext.flowActive = false;
        mainHost.startFlow(bundle);

        ServiceLocator.pluginApi.resetPlugin();
        com.drateto.trade.account.TPLibAdapter.getInstance(activity).resetLoginFlag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing caStatus defaults to 0, which is apply mode. Any value other than 0 gets the
        // extension labels, but verifyOtp starts a certificate action only for 0 or 1.
        caStatus = args.getInt("caStatus", 0);
        title = caStatus == applyStatusCode ? "憑證申請" : "憑證展期";
        actionText = caStatus == applyStatusCode ? "申請" : "展期";          //按鈕文字
        clearTimeFlag = args.getBoolean("needClearTime", false);

        PreferenceStore settings = new PreferenceStore(activity);
        settings.load();
        String tempId = "";
        // When someone is logged in, the first user supplies both the id and userInfo. If that id
        // is empty, the id saved under OTP_UID in preferences is used instead.
        if (UserGroup.getInstance().getUser(0) != null) {
            tempId = UserGroup.getInstance().getUser(0).getUserId();
            userInfo = UserGroup.getInstance().getUser(0);
        }
        userId = TextUtils.isEmpty(tempId) ? settings.getString("OTP_UID", "") : tempId;
        // When nobody is logged in, a bare UserInfo that carries only userId is created, so the
        // certificate handler still gets a user object.
        if (userInfo == null) {
            //未登入狀況下沒有使用者資料
            userInfo = new UserInfo();
            userInfo.setUserId(userId);
        }

        rootView = inflater.inflate(R.layout.ca_apply_layout, container, false);
        View actionbar = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);
        getActionBar().show();
        // The title gets three sevenths of the screen width; on a 1080 px wide screen that is 462
        // px.
        DisplayUtil.setTitleStyle((TextView) actionbar.findViewWithTag("Text"), title,
                                  (int) (DisplayUtil.getScreenWidth(activity) * 3 / 7),
                                  DisplayUtil.getTextSize(activity, 16)
        );
        AccountUtils.setAccountNameStyle(activity, (TextView) actionbar.findViewWithTag("Text"));
        // Only the left button stays usable as a close button, labelled from the ApplyCancelBtn
        // property with "關閉" as the fallback.
        actionbar.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        ((Button) actionbar.findViewWithTag("BtnLeft")).setWidth(1);
        ((Button) actionbar.findViewWithTag("BtnLeft")).setText(properties.getProperty("ApplyCancelBtn", "關閉"));

        //關閉按鈕
        actionbar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(msgConfirmExit);
            }
        });
        mainHost.setBottomBarVisible(false);
        initViews();
        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the close button both lead to the same exit confirmation dialog through
        // msgConfirmExit.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            uiHandler.sendEmptyMessage(msgConfirmExit);
        }
        return false;
    }

    private void initViews() {

        TextView showFilter = ((TextView) rootView.findViewById(R.id.top_msg));
        showFilter.setText(actionText + "憑證前，請完成以下步驟");

        //密碼輸入框
        pwdInput = ((EditText) rootView.findViewById(R.id.opt_pwd_ET));
        // The length filter caps the password at the login password limit held in ACCInfo.
        final int inputLength = ACCInfo.getInstance().LOGIN_PW_LIMIT_MAX;


        pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLength)});
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Only the character typed last is checked. For example, if "ab#" is entered, "#"
                // fails the alphanumeric test, a format error dialog is shown, and the text is set
                // back to "ab". That reset calls this listener again with "ab", which passes.
                String t = text.toString();
                if (t.length() > 0) {
                    String temp = t.substring(t.length() - 1, t.length());
                    if (temp.matches("[^\\x00-\\xff]") || temp.matches("[\\u4e00-\\u9fa5]+") || temp.matches("[^0-9a-zA-Z]")) {//確認輸入英數字
                        toast.DialogUtil.createDialog(activity
                                , ACCInfo.getPairValue("PWD_ERROR_TXT",
                                                       "輸入格式有誤,請重新輸入!")).show();
                        // replace removes every occurrence of the rejected character, not just the
                        // last one, and the cursor is then moved to the end of the text.
                        pwdInput.setText(t.replace(temp, ""));
                        pwdInput.setSelection(pwdInput.getText().toString().length());
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //出生日期輸入框
        birthdayInput = ((EditText) rootView.findViewById(R.id.opt_birthday_ET));


        ((TextView) rootView.findViewById(R.id.ca_msg)).setText(
                Html.fromHtml("<br>「登入密碼」說明：<br>"+
                "1 若為臨櫃新開戶，請輸入「臨櫃密碼條」上之密碼。<br>" +
                "2 若為線上新開戶，請輸入「線上開戶完成通知信」上之密碼。<br>" +
                "3 若您已經是範例公司客戶，請輸入您自行設定的電子交易平台登入密碼。"));


        Button btnOK = (rootView.findViewById(R.id.otp_check_now));
        btnOK.setText("立即驗證 / " + actionText);
        // The button takes three quarters of the screen width; at 1080 px that is 270 × 3 = 810
        // px.
        btnOK.setLayoutParams(new LinearLayout.LayoutParams((int) ((DisplayUtil.getScreenWidth(activity) / 4) * 3), LinearLayout.LayoutParams.WRAP_CONTENT));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pwd = pwdInput.getText().toString();
                String date = birthdayInput.getText().toString();
                // If either field is empty, the click does nothing and shows no message.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(date)) {
                    //顯示progress圈圈
                    uiHandler.sendEmptyMessage(msgShowProgress);
                    //驗證otp
                    verifyOtp(userId, pwd, date);
                }
            }
        });
    }

    /**
     * 呼叫OTP電文進行密碼驗證
     *
     * @param id   : 用戶帳號
     * @param pwd  : 登入密碼
     * @param date : 出生日期
     */
    private void verifyOtp(String id, String pwd, String date) {

        //組成電文
        String otpTelegram = OrderRequestBuilder.buildOtpRequest(id,
                                                                 pwd,
                                                                 AppSettings.buildGroupKey(),
                                                                 AppConfig.appKey,
                                                                 AppSettings.lastSyncTime,
                                                                 date);
        // The request goes to TP_SERVER for the current product. Every reply path hides the
        // progress spinner except a verified success, which leaves it visible until msgFinishFlow
        // or an error message hides it.
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), otpTelegram, new ConnectionListener() {
            @Override
            public void onConnect() {
                // 電文timeout
                uiHandler.sendEmptyMessage(msgHideProgress);
                // onConnect is handled as a timeout: the spinner is hidden and msgShowErrorAlt is
                // posted with the timeout text.
                Message msg = new Message();
                msg.what = msgShowErrorAlt;
                msg.obj = "驗證逾時，請重新驗證或洽客服人員";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onMessage(TelegramResponse response) {
                if (response.isSuccess()) {
                    //解析電文
                    new AccountResultHandler();
                    // A null parse result means the reply could not be read, and it gets the
                    // generic failure message below.
                    TPTelegramData otpTp = AccountResultHandler.parseTelegram(getContext(), response);
                    if (otpTp != null) {
                        // The OTP check counts as passed only when isW7008Success is set.
                        // Otherwise LoginTask turns the parsed reply into the error text.
                        if (otpTp.isW7008Success) {
                            //電文驗證成功
                            //申請憑證
                            caHandler = (CaCertificateHandler) CaProviderFactory.getProvider(ICACallBack.CAType.TWCA)
                                    .create(com.drateto.trade.account.TPLibAdapter.getInstance(activity).getCertificateHelper(),
                                            userInfo, createSignRequest());
                            // Setting this fragment as the listener routes the handler's status
                            // reports to onStatusChanged.
                            caHandler.setListener(CaApplyFragment.this);
                            // Only apply mode saves a timestamp before it starts. The formatted
                            // last sync time is stored as bytes under the key
                            // "<product>_<userId>_FTIME" and also set on ACCInfo in Base64 form.
                            if (caStatus == applyStatusCode) {
                                //儲存時間戳記
                                byte[] initData = ByteConverter.toBytes(NetworkUtils.formatSyncTime(AppSettings.lastSyncTime));
                                ByteConverter.saveBytes(activity, ACCInfo.getInstance().getTPProdID() + "_" + userId + "_FTIME", initData);
                                ACCInfo.getInstance().setFTime(ByteConverter.toBase64(initData));
                                //申請
                                caHandler.startApply();
                            } else if (caStatus == extendStatusCode) {//展期
                                caHandler.startExtend();
                            }
                        } else {
                            //不是7008
                            uiHandler.sendEmptyMessage(msgHideProgress);
                            Message msg = new Message();
                            msg.what = msgShowError;
                            msg.obj = com.drateto.securities.phone.login.LoginTask.messageOf(otpTp);
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(msgHideProgress);
                        Message msg = new Message();
                        msg.what = msgShowError;
                        msg.obj = "驗證失敗，請重新驗證或洽客服人員";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    //驗證失敗，將錯誤訊息顯示AlertDialog
                    uiHandler.sendEmptyMessage(msgHideProgress);
                    Message msg = new Message();
                    msg.what = msgShowError;
                    msg.obj = response.errorMessage;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created without an explicit Looper, so messages run on the thread that constructs the
     * fragment. That lets the network and certificate callbacks post to it and have their dialogs
     * and view changes run there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Both error codes show the message in a dialog that cannot be cancelled, and both
            // clear the password and birth date fields when it is confirmed.
            if (msg.what == msgShowError) {
                String errorMsg = (String)msg.obj;
                // 顯示錯誤response訊息 之後 把輸入框清空
                new AlertDialog.Builder(activity)
                    .setMessage(errorMsg)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pwdInput.setText("");
                            birthdayInput.setText("");
                        }
                    })
                    .setCancelable(false)
                    .show();
            } else if (msg.what == msgShowErrorAlt) {
                String errorMsg = (String) msg.obj;
                // 顯示錯誤response訊息 之後 把輸入框清空
                new AlertDialog.Builder(activity)
                    .setMessage(errorMsg)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pwdInput.setText("");
                            birthdayInput.setText("");
                        }
                    })
                    .setCancelable(false)
                    .show();
            } else if (msg.what == msgShowProgress) {
                mainHost.showProgress();
            } else if (msg.what == msgHideProgress) {

                mainHost.hideProgress();
            } else if (msg.what == msgFinishFlow) {
                // The spinner is hidden by posting a further message rather than by a direct call,
                // so it goes away after the back stack changes below.
                uiHandler.sendEmptyMessage(msgHideProgress);
                // In open OTP mode, two back stack entries are popped to leave both this screen
                // and the one before it. If no user is logged in after that, the certificate flow
                // is started again through restartCaFlow.
                if (ACCInfo.getInstance().isOpenOtpMode()) {
                    //先pop兩次backstack
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                    if (UserGroup.getInstance().getUser(0) == null) {
                        //讓CaFlow再次執行
                        restartCaFlow();
                    }
                } else {
                    getFragmentManager().popBackStack();
                }
            } else if (msg.what == msgConfirmExit) {
                // Confirming the exit uses the activity's back handling in open OTP mode and a
                // single back stack pop otherwise. Cancelling only dismisses the dialog.
                new AlertDialog.Builder(activity)
                    .setMessage("您尚未完成憑證申請/展期動作，確定是否離開？")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (ACCInfo.getInstance().isOpenOtpMode()) {
                                activity.onBackPressed();
                            } else {
                                getFragmentManager().popBackStack();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
            }
        }
    };
}
