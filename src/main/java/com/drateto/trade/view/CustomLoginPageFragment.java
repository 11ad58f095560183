/*
 * Runs an abstract account-login screen: it restores the last-used account id (and optionally a
 * kept password) from encrypted storage, builds a login request string whose layout depends on the
 * account's numeric login type, and starts the login through the shared TPLogin and LoginTask
 * objects. Results come back through ResultHandler and the notification callback as Messages.
 * messageHandler then routes the user onward: a pending bundle, agreement confirmation, a login
 * HTML page, a one-time notice, the fingerprint setup event, or the home page. Fingerprint login
 * reuses the same path: a successful scan decrypts the stored password into the password field and
 * calls performLogin. Fields such as userId, bid, password, the keep flags and loginType are
 * shared by every step and survive recreation through the instance-state bundle. Subclasses supply
 * the input views and onLoginComplete, and may override the bid, extra code and display hooks.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import app.account.bridge.EnabledCheck;

import client.ClientInfo;

import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerprintListener;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginParameter;
import com.drateto.securities.phone.login.LoginTask;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.SessionController;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.widget.SlidingMenu;

import storage.NoteStore;

import toast.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import app.net.NetworkManager;
import app.net.QuoteItem;

import app.plugin.ServiceLocator;

import app.resource.BoolResIds;
import app.resource.OrderDrawableIds;
import app.resource.StringResources;

import security.LoginSecurityManager;

import codec.ByteConverter;
import storage.CryptoUtil;
import storage.FileStore;

import config.FeatureConfig;
import util.Logger;
import util.NetworkUtils;

/**
 * Acts as the EnabledCheck whose enableCheck starts a LoginTask, and as the TPLibAdapter dismiss
 * callback, registered in onAttach, whose onDismiss restarts the activity's login process.
 */
public abstract class CustomLoginPageFragment extends BaseTradeFragment implements EnabledCheck, TPLibAdapter.DismissCallback {
    /**
     * Mirrors the activity's logged-in state in onActivityCreated, and is cleared when a login
     * notification arrives or a failure is shown.
     */
    protected boolean loginInProgress;
    /**
     * The raw id used in request strings and storage keys; displayUserId may hold a masked or
     * encoded copy of it for the input field.
     */
    protected String userId;
    protected String displayUserId;
    protected String password;
    /**
     * Request string built by doLogin; enableCheck passes it to LoginTask.start.
     */
    protected String loginParams;
    /**
     * Id value as it was loaded. ResultHandler compares it with displayUserId to decide whether
     * the last-login record must be written again.
     */
    protected String historyUserId;
    protected boolean keepUserAccount;
    protected boolean keepUserPassword;
    protected boolean showUserPassword;
    View rootView;
    protected ACCInfo accountInfo;
    protected NoteStore financeDb;
    protected String bid;
    /**
     * Set by initFingerprint. If it is still false when the password field gains focus, that first
     * focus only sets it and no scan starts.
     */
    protected boolean fingerDialogPending;
    protected LoginResultHolder loginResult;
    protected TextView fingerTipView;
    protected boolean fingerprintAvailable;
    protected Dialog fingerprintDialog;
    protected boolean pendingFingerLogin;
    private ITPLoginHelper loginHelper;
    /**
     * Only 0 lets doLogin build and send a request. performLogin uses 1 to take the default bid
     * when the account requires one. Both onCreate and onViewCreated reset it to 0.
     */
    private int loginFlow;
    protected LoginType loginType;
    /**
     * Result of parseEaccChk from the last performLogin call, forwarded to LoginParameter.eaccChk
     * in enableCheck.
     */
    private String[] eaccChkParts;
    protected String loginExtra;
    protected boolean viewInitialized;
    /**
     * Taken from TPLibAdapter in onAttach. A restored instance replaces it with the parcel saved
     * in onSaveInstanceState and re-attaches its transient fields.
     */
    protected TPLogin tpLogin;
    /**
     * Decided in onCreateView by whether a custom action bar view exists, and applied again in
     * onActivityCreated.
     */
    private boolean actionBarVisible = true;
    protected boolean fingerprintOn = false;
    /**
     * Counts failed scans. Three failures close the dialog, cancel sets it to 3 directly, and the
     * next password focus resets it to 0.
     */
    protected int fingerFailCount = 0;
    /**
     * Set by loadBidLogin. onCreateView then loads only the password settings and keeps the bid
     * and id already read.
     */
    protected boolean bidLoginMode = false;
    protected String pendingNote = "";

    // 4: forwarded result messages, 9001: toast, 6159x: login flow steps
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Code 4 carries a relayed session result (see the else branch); code 9001 is a plain
            // toast; every other code goes through the switch.
            if (what != 4) {
                if (what != 9001) {
                    switch (what) {
                        // The login notification in enableCheck rewrites every message except what
                        // 5 to this code. The subclass finishes first, then the password is wiped
                        // and the failure text is toasted.
                        case 61593:
                            {
                                CustomLoginPageFragment.this.onLoginComplete();
                                CustomLoginPageFragment fragment = CustomLoginPageFragment.this;
                                fragment.password = "";
                                fragment.onLoginFailed((String) message.obj);
                                break;
                            }
                        case 61594:
                            // Only the callback is posted to the UI thread; the routing below runs
                            // directly on the handler's thread.
                            CustomLoginPageFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomLoginPageFragment.this.functionCallback.onLoginFinished();
                                }
                            });
                            // While the activity is exiting or restarting, no page is chosen, but
                            // onLoginReady below still runs.
                            if (!((IFunction) CustomLoginPageFragment.this.activity).isExiting()
                                    && !((IFunction) CustomLoginPageFragment.this.activity).isRestarting()) {
                                // Post-login targets are tried in a fixed order: a pending bundle,
                                // unaccepted agreements, a configured login HTML page, a one-time
                                // notice, and finally tryFingerLogin.
                                if (((IFunction) CustomLoginPageFragment.this.activity).hasPendingBundle(true)) {
                                    Bundle bundle = ((IFunction) CustomLoginPageFragment.this.activity).getPendingBundle();
                                    // A pending bundle is handed to restoreState only when neither
                                    // the activity nor handleSpecialBundle consumes it; a null
                                    // bundle does nothing.
                                    if (bundle != null && !((IFunction) CustomLoginPageFragment.this.activity).handleBundle(bundle)
                                            && !CustomLoginPageFragment.this.handleSpecialBundle(bundle)) {
                                        ((IFunction) CustomLoginPageFragment.this.activity).restoreState(bundle);
                                    }
                                } else if (CustomLoginPageFragment.this.needRuleConfirm()) {
                                    ((IFunction) CustomLoginPageFragment.this.activity).setLoginRedirect(true);
                                    // Opens the agreement page as a declaration that goes straight
                                    // to the main menu afterwards.
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("Declaration", true);
                                    bundle.putBoolean("DirectIntoMainMenu", true);
                                    CustomLoginPageFragment.this.switchPage("RuleConfirm", bundle);
                                } else if (!TextUtils.isEmpty(CustomLoginPageFragment.this.getLoginHtmlPage())) {
                                    // The first pass shows the HTML page. When it is already shown
                                    // and no other work is busy, the flow moves on to the
                                    // fingerprint step; when busy, nothing further happens here.
                                    if (!CustomLoginPageFragment.this.functionCallback.isHtmlPageShown()) {
                                        ((IFunction) CustomLoginPageFragment.this.activity).setLoginRedirect(true);
                                        Bundle bundle = new Bundle();
                                        // Event request understood by doFunctionEvent; the nested
                                        // Config bundle disables back navigation and marks the
                                        // page as the login HTML page.
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "ShowHtmlPage");
                                        Bundle config = new Bundle();
                                        config.putBoolean("Back", false);
                                        config.putBoolean("isLoginHtmlPage", true);
                                        bundle.putBundle("Config", config);
                                        CustomLoginPageFragment.this.functionCallback.doFunctionEvent(bundle);
                                    } else if (!CustomLoginPageFragment.this.functionCallback.isBusy()) {
                                        CustomLoginPageFragment.this.tryFingerLogin();
                                    }
                                } else {
                                    CustomLoginPageFragment fragment = CustomLoginPageFragment.this;
                                    // Properties are reloaded so a changed OneTimeLoginMsg is
                                    // picked up on every login.
                                    fragment.messageProperties = ConfigLoader.loadProperties(fragment.activity);
                                    final String oneTimeMsg = CustomLoginPageFragment.this.messageProperties
                                            .getProperty("OneTimeLoginMsg", "NA");
                                    String savedMsg = PrefsUtil.getString(CustomLoginPageFragment.this.activity,
                                            "OneTimeLoginMsg");
                                    // The notice is shown only when it is configured (not empty
                                    // and not "NA") and differs from the last text the user
                                    // acknowledged. For example, a configured "Maintenance" with
                                    // the same saved text skips straight to tryFingerLogin.
                                    if (oneTimeMsg != null && oneTimeMsg.length() > 0 && !oneTimeMsg.equals("NA")
                                            && (savedMsg == null || !savedMsg.equals(oneTimeMsg))) {
                                        String titleProperty = CustomLoginPageFragment.this.messageProperties
                                                .getProperty("OneTimeLoginMsgTitle", "NA");
                                        // Without a specific title property, the generic
                                        // notification title is used.
                                        String title = titleProperty == null || titleProperty.equals("NA")
                                                ? CustomLoginPageFragment.this.messageProperties.getProperty("MSG_NOTIFICATION")
                                                : titleProperty;
                                        Dialog dialog = new AlertDialog.Builder(CustomLoginPageFragment.this.activity)
                                                .setIcon(OrderDrawableIds.alert_icon).setTitle(title).setMessage(oneTimeMsg)
                                                .setPositiveButton(CustomLoginPageFragment.this.messageProperties.getProperty("OK"),
                                                new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                // The text is stored only on OK, so the same notice
                                                // never shows again. A cancel stores nothing, so the
                                                // notice returns on the next login.
                                                PrefsUtil.putString(CustomLoginPageFragment.this.activity,
                                                        "OneTimeLoginMsg", oneTimeMsg);
                                                CustomLoginPageFragment.this.tryFingerLogin();
                                            }
                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                ((IFunction) CustomLoginPageFragment.this.activity).onLoginCanceled();
                                            }
                                        }).create();
                                        // A touch outside cannot dismiss the dialog; the back key
                                        // still cancels it and reaches onCancel.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    } else {
                                        CustomLoginPageFragment.this.tryFingerLogin();
                                    }
                                }
                            }
                            // Runs after the routing above, whichever branch was taken.
                            CustomLoginPageFragment.this.onLoginReady();
                            break;
                        // Posted by enableCheck right after the LoginTask starts.
                        case 61595:
                            CustomLoginPageFragment.this.onLoginComplete();
                            break;
                        // Codes 61596 and 61597 show and dismiss the login helper's progress,
                        // using the message object as the progress text.
                        case 61596:
                            {
                                String text = (String) message.obj;
                                CustomLoginPageFragment.this.loginHelper.showProgress(text);
                                break;
                            }
                        case 61597:
                            CustomLoginPageFragment.this.loginHelper.dismissProgress();
                            break;
                        case 61598:
                            {
                                String text = (String) message.obj;
                                DialogUtil.makeToast(CustomLoginPageFragment.this.activity, text).show();
                                break;
                            }
                        default:
                            break;
                    }
                } else {
                    // Uses getActivity rather than the cached activity field.
                    DialogUtil.makeToast(CustomLoginPageFragment.this.getActivity(), (String) message.obj).show();
                }
            } else {
                // arg1 is set by ResultHandler.onResult: 0 means the object is a String array, 1 a
                // Bundle and 2 a String message. Only the string case shows its own text.
                int arg1 = message.arg1;
                if (arg1 == 2) {
                    DialogUtil.makeToast(CustomLoginPageFragment.this.activity, (String) message.obj).show();
                } else if (arg1 == 0) {
                    DialogUtil.makeToast(CustomLoginPageFragment.this.activity, "UNKNOW ARRAY MESSAGE").show();
                } else if (arg1 == 1) {
                    DialogUtil.makeToast(CustomLoginPageFragment.this.activity, "UNKNOW BUNDLE MESSAGE").show();
                }
                // Every relayed result continues into the post-login routing, whatever arg1 was.
                CustomLoginPageFragment.this.messageHandler.sendEmptyMessage(61594);
            }
        }
    };

    /**
     * Bridges scan results to the hooks below. A success is ignored unless the helper is still
     * active, so a late callback after a cancel does not log in.
     */
    protected FingerprintListener fingerCallback = new FingerprintListener() {
        @Override
        public void onFailed() {
            CustomLoginPageFragment.this.onFingerprintFailed();
        }

        @Override
        public void onCancel() {
            CustomLoginPageFragment.this.onFingerprintCancel();
        }

        @Override
        public void onSuccess() {
            if (CustomLoginPageFragment.this.loginResult.isActive()) {
                CustomLoginPageFragment.this.onFingerprintSuccess();
            }
        }
    };

    /**
     * Resizes the child tagged "Text" to the display-scaled size for 22. A view without that tag
     * makes txt null and the call fails.
     */
    private void applyTextSize(View datePickerView) {
        TextView txt = (TextView) datePickerView.findViewWithTag("Text");
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(datePickerView.getContext(), 22));
    }

    // True when any agreement listed in the map table has not been accepted yet
    private boolean needRuleConfirm() {
        // An agreement needs confirming when a map-table line's key is not stored as "1". Lines
        // are CRLF-separated, "#" lines are skipped, and lines with fewer than 3 ";" fields are
        // ignored. Field 1 names the agreement; for line "a;TERMS;b" the pref key is prefix +
        // the user's id + "_TERMS", as RuleConfirmFragment keeps the agreement. A missing file means nothing to confirm.
        String prefix = "agree_" + AppSettings.groupCode + "_";
        // readFile returning null, as for a missing file, skips the loop and reports nothing to
        // confirm.
        byte[] mapTable = ConfigLoader.readFile(activity, prefix + "MapTable.txt");
        if (mapTable != null) {
            String[] lines = ConfigLoader.decodeBytes(mapTable).split("\r\n");
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].startsWith("#")) {
                    String[] fields = lines[i].split(";");
                    if (fields.length >= 3) {
                        String key = prefix + userId + "_" + fields[1];
                        String agreed = PrefsUtil.getString(activity, key);
                        if (agreed == null || !agreed.equals("1")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides what follows a successful login: go home, or offer the fingerprint setup page.
     * Entries may exist under two key forms, moduleApi.formatKey and CryptoUtil.encrypt of the
     * same id, so both are checked. The stored value is the encrypted current password.
     */
    private void tryFingerLogin() {
        // Feature switch, a supported and available sensor, and a non-guest user must all hold.
        // Otherwise the user goes home with no fingerprint handling.
        if (FeatureConfig.getFeature(activity, "FingerTouch") != null
                && LoginSecurityManager.isSupported
                && LoginSecurityManager.isHardwareAvailable()
                && !UserGroup.getInstance().isGuest()) {
            NoteStore db = (NoteStore) SQLiteHelperFactory
                    .getHelper(activity,
                            SQLiteHelperFactory.Database.FinanceDatabase);

            String fogerBidUid;
            String fpBidUidEnc;
            // The id part is "bid-account" for bid logins, such as "123-A0001", and the plain user
            // id otherwise. It is stored under both key forms.
            if (ServiceLocator.pluginApi.isBidAndAccountLogin()) {
                fogerBidUid = ServiceLocator.moduleApi.formatKey(
                        ServiceLocator.pluginApi.getBid() + "-" + ServiceLocator.pluginApi.getAccount());
                fpBidUidEnc = CryptoUtil.encrypt(
                        ServiceLocator.pluginApi.getBid() + "-" + ServiceLocator.pluginApi.getAccount());
            } else {
                fogerBidUid = ServiceLocator.moduleApi.formatKey(ServiceLocator.pluginApi.getUserId());
                fpBidUidEnc = CryptoUtil.encrypt(ServiceLocator.pluginApi.getUserId());
            }

            // The sync below runs only when an entry exists under at least one key form.
            if (db.hasKey(fogerBidUid, AppSettings.groupCode) || db.hasKey(fpBidUidEnc, AppSettings.groupCode)) {

                boolean isFPExistUid = false;
                // Counts as enabled if either form is enabled, and this flag is carried over when
                // the entry is rewritten.
                if (db.isEnabled(fogerBidUid, AppSettings.groupCode) || db.isEnabled(fpBidUidEnc, AppSettings.groupCode)) {
                    isFPExistUid = true;
                }
                // The current password is encrypted here so it can be compared with, and stored
                // as, the entry's value.
                String iv = CryptoUtil.encrypt(ServiceLocator.pluginApi.getPassword());
                String value = db.getValue(fpBidUidEnc, AppSettings.groupCode);

                // A formatKey entry whose value does not match the current encrypted password is
                // deleted.
                if (!iv.equals(db.getValue(fogerBidUid, AppSettings.groupCode))) {
                    db.delete(fogerBidUid, AppSettings.groupCode);
                }

                // The encrypted-key entry is written when it is missing or holds another password,
                // keeping "1" or "0" as its enabled state.
                if (TextUtils.isEmpty(value) || !iv.equals(value)) {
                    db.insert(fpBidUidEnc, iv, AppSettings.groupCode, isFPExistUid ? "1" : "0");
                }

                // With fingerprint already enabled, the setup page is not offered.
                if (isFPExistUid) {
                    goToHome();
                    return;
                }
            }
            // The setup page is skipped when the fingerTouchShow preference is off and entries
            // exist under both key forms. If the page was already shown, neither branch acts.
            if (!TradeUtility.getInstance(activity).getBoolean(PreferenceKeys.fingerTouchShow, true)
                    && db.hasKey(fogerBidUid, AppSettings.groupCode) && db.hasKey(fpBidUidEnc, AppSettings.groupCode)) {
                goToHome();
            } else if (!functionCallback.isFingerTouchShown()) {
                Bundle args = new Bundle();
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FingerTouch");

                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                args.putBundle("Config", config);

                functionCallback.doFunctionEvent(args);
            }

        } else {
            goToHome();
        }
    }

    /**
     * Returns null rather than an empty string, so callers only need the TextUtils.isEmpty check.
     */
    private String getLoginHtmlPage() {
        if (!TextUtils.isEmpty(ServiceLocator.accountSettings.getLoginHtmlUrl())) {
            return ServiceLocator.accountSettings.getLoginHtmlUrl();
        }
        return null;
    }

    /**
     * Subclass hook for the extra login code; the empty default is still appended as a field in
     * multi-account strings.
     */
    public String getExtraCode() {
        return "";
    }

    protected String getDefaultBid() { return ""; }

    /**
     * A hidden bid-login id goes through the encodeUserId hook, which returns the id unchanged by
     * default; other hidden ids go through NetworkUtils.hideId.
     */
    protected void updateDisplayUid(boolean isHideId) {
        if (isHideId) {
            displayUserId = isBidAndAccountLogin() ? encodeUserId(userId) : NetworkUtils.hideId(userId);
        } else {
            displayUserId = userId;
        }
    }

    public boolean allowEmptyPassword() { return false; }

    /**
     * Takes the shared fingerprint helper from TPLibAdapter only when the account setting is on
     * and the session handler is not disabled. Otherwise loginResult stays as it was, possibly
     * null.
     */
    protected void initFingerprint() {
        if (fingerprintOn && !ServiceLocator.sessionHandler.isDisabled()) {
            fingerDialogPending = true;
            loginResult = TPLibAdapter.getInstance(activity).fingerprintHelper;
            loginResult.setup(getActivity());
            loginResult.setListener(fingerCallback);
        }
    }

    protected void onViewReady(View view) {}

    /**
     * Any exception while probing the hardware counts as no fingerprint. The dialog is created at
     * most once and reused afterwards.
     */
    protected void initViews(View view, Bundle savedInstanceState) {
        try {
            LoginResultHolder helper = loginResult;
            fingerprintAvailable = helper != null && helper.isHardwareDetected() && loginResult.hasEnrolledFingerprints();
        } catch (Exception e) {
            fingerprintAvailable = false;
        }
        if (fingerprintAvailable && fingerprintDialog == null) {
            fingerprintDialog = createFingerprintDialog(activity);
        }
        setupPasswordInput(getPasswordView());
    }

    /**
     * Checks the bid, then the account, then the password, and alerts only the first failure. For
     * example, bid "9999" reports LOGIN_ERR_BID even when the password is also empty.
     */
    protected boolean validateLogin(String bid, String uid, String password, int dialogId) {
        ACCInfo.getInstance();
        if (!isBidValid(bid)) {
            showLoginAlert(dialogId, ACCInfo.getString("LOGIN_ERR_BID"));
        } else if (!isAccountValid(uid)) {
            showLoginAlert(dialogId, ACCInfo.getString("LOGIN_ERR_AC"));
        } else {
            if (isPasswordValid(password)) {
                return true;
            }
            showLoginAlert(dialogId, ACCInfo.getString("LOGIN_ERR_PWD"));
        }
        return false;
    }

    /**
     * Packages the current fields into a LoginParameter and starts a LoginTask with the
     * loginParams string that doLogin built earlier, so doLogin must already have run.
     */
    @Override
    public boolean enableCheck() {
        functionCallback.showProgressDialog();
        LoginParameter parameter = new LoginParameter();
        parameter.tpLogin = tpLogin;
        parameter.loginKind = 0;
        parameter.bid = bid;
        parameter.uid = userId;
        parameter.password = password;
        parameter.extraCode = getExtraCode();
        parameter.keepAccount = keepUserAccount;
        parameter.keepPassword = keepUserPassword;
        parameter.bidAndAccount = isBidAndAccountLogin();
        parameter.eaccChk = eaccChkParts;
        parameter.notification = new ITPNotification() {
            @Override
            public void onNotify(Message message) {
                CustomLoginPageFragment fragment = CustomLoginPageFragment.this;
                // Every notification clears the in-progress flag, including what 5, which is not
                // forwarded to the handler.
                fragment.loginInProgress = false;
                if (message.what != 5) {
                    message.what = 61593;
                    fragment.messageHandler.sendMessage(message);
                }
            }
        };
        parameter.bidLoginMode = bidLoginMode;
        parameter.loginExtra = loginExtra;
        TPLoginInfo info = new TPLoginInfo();
        // The serial is "G:" followed by the product id and the device serial number.
        info.SN = "G:" + ACCInfo.getInstance().getTPProdID() + AppSettings.getSerialNumber();
        info.TimeMargin = AppSettings.timeMargin;
        info.PhoneModel = AppConfig.phoneModel;
        info.PhoneIMEI = AppConfig.imei;
        TPLibAdapter adapter = TPLibAdapter.getInstance(activity);
        new LoginTask(adapter.loginHelper, parameter, info, loginResult).start(loginParams);
        messageHandler.sendEmptyMessage(61595);
        return true;
    }

    public void goToHome() {
        ((IFunction) activity).goToMainPage(activity);
    }

    /**
     * True for login types 8, 5 and 6, or when the subclass's getLoginType returns bidAndAccount.
     * The loginType field is not consulted.
     */
    protected boolean isBidAndAccountLogin() {
        return accountInfo.getLoginType() == 8 || accountInfo.getLoginType() == 5
                || accountInfo.getLoginType() == 6
                || getLoginType() != null && getLoginType() == LoginType.bidAndAccount;
    }

    protected boolean shouldKeepPassword() { return false; }

    protected boolean isSkipFingerCheck() { return false; }

    /**
     * Accepts 7 to 10 word characters: "A1234567" passes, while "AB12" and "A-123456" fail.
     */
    protected boolean isValidPersonalId() { return userId.matches("\\w{7,10}"); }

    /**
     * Must set userId before loadPasswordSettings, because the kept password's storage key
     * contains the id. The encryption flag comes from a boolean resource.
     */
    protected void loadLastLogin() {
        accountInfo = ACCInfo.getInstance();
        byte[] accountBytes = ByteConverter.readEncrypted(
                getActivity(), accountInfo.getTPProdID() + "_lastlogin",
                getActivity().getResources().getBoolean(BoolResIds.encrypt));
        if (accountBytes != null) {
            boolean hideMAC = accountInfo.isHideId();
            userId = ByteConverter.toText(accountBytes);
            historyUserId = userId;
            updateDisplayUid(hideMAC);
            keepUserAccount = true;
        } else {
            userId = "";
            historyUserId = "";
            keepUserAccount = false;
            displayUserId = "";
        }
        loadPasswordSettings();
        initFingerprint();
    }

    /**
     * Types 5, 6, 8 and 13 read the bid login. Type 9 follows the choice performLogin saved last
     * time, type 7 reads "id@password", and every other type reads the account login. loginType is
     * assigned only in the type 9 and bid branches.
     */
    public void initLoginType() {
        if (accountInfo.getLoginType() != 6 && accountInfo.getLoginType() != 5
                && accountInfo.getLoginType() != 8 && accountInfo.getLoginType() != 13) {
            int type = accountInfo.getLoginType();
            int typeValue = 0;
            if (type == 9) {
                byte[] loginTypeBytes = NetworkUtils.readData(
                        activity, "LOGIN_ID_BRANCH_CHANGE_TRY");
                if (loginTypeBytes != null) {
                    // A stored value that is not a number makes parseInt throw
                    // NumberFormatException.
                    typeValue = Integer.parseInt(ByteConverter.toText(loginTypeBytes));
                }
                // A stored 0, or no record at all, means bidAndAccount and the bid login; any
                // other value means the account login.
                loginType = LoginType.fromValue(typeValue);
                if (typeValue == 0) {
                    loadBidLogin();
                } else {
                    loadAccountLogin();
                }
            } else if (accountInfo.getLoginType() == 7) {
                byte[] passwordBytes = ByteConverter.readEncrypted(
                        activity, accountInfo.getTPProdID() + "_lastlogin", true);
                if (passwordBytes != null) {
                    // Limit 2 splits only at the first "@": "A123@p@ss" gives id "A123" and
                    // password "p@ss", and text without "@" gives an empty password.
                    String[] splitText = ByteConverter.toText(passwordBytes).split("@", 2);
                    userId = splitText[0];
                    password = splitText.length > 1 ? splitText[1] : "";
                    keepUserAccount = true;
                }
            } else {
                loadAccountLogin();
            }
        } else {
            loadBidLogin();
            loginType = LoginType.bidAndAccount;
        }
    }

    /**
     * Builds loginParams in one of several request layouts chosen by login type, then runs TPLogin
     * with message 0. Nothing happens unless loginFlow is 0.
     */
    protected void doLogin() {
        if (loginFlow == 0) {
            String extraCode = getExtraCode();
            String prodId = accountInfo.getTPProdID();
            String deviceUuid = AppSettings.getSerialNumber();
            // Returns the saved history, uid and trade type for this product and id, used as three
            // fields in the single-login layouts.
            String[] historyInfo = TPLoginDialog.getLoginHistory(getActivity(), prodId, userId);
            String loginHistory = historyInfo[0];
            String loginUid = historyInfo[1];
            String loginTradeType = historyInfo[2];
            String imei = AppConfig.imei;
            long timeMargin = AppSettings.timeMargin;

            // The account-style branch covers every type except 8, 5, 6 and type 9 in bid mode;
            // those go to the bid branches below.
            if (accountInfo.getLoginType() != 8 && accountInfo.getLoginType() != 5
                    && accountInfo.getLoginType() != 6
                    && (accountInfo.getLoginType() != 9 || !isBidAndAccountLogin())) {
                // Type 13 sends both the user id and the bid in one single-login request.
                if (accountInfo.getLoginType() == 13) {
                    loginParams = OrderRequestBuilder.buildLogin(
                            userId, bid, "", password, extraCode, loginHistory,
                            loginUid, loginTradeType, deviceUuid, imei, timeMargin, prodId, "", "",
                            UserGroup.getInstance().getGroupName());
                } else if (accountInfo.isMultiAccountLogin()) {
                    // Saved extra accounts are stored per product and user id with the "MAM"
                    // suffix; null means none are saved.
                    UserInfo[] infos = NetworkUtils.readUserInfos(activity,
                            accountInfo.getTPProdID() + userId + "MAM");
                    if (infos != null) {
                        // drop the oldest records beyond the configured maximum
                        if (infos.length + 1 > accountInfo.getMultiAccountsMax()
                                && accountInfo.isMultiAccountsRemoveOld()) {
                            // keepCount leaves room for the current login. For example, with a
                            // maximum of 5 and 5 saved records, 6 > 5, so the first 4 are kept and
                            // written back.
                            int keepCount = accountInfo.getMultiAccountsMax() - 1;
                            UserInfo[] temp = new UserInfo[keepCount];
                            System.arraycopy(infos, 0, temp, 0, keepCount);
                            NetworkUtils.saveUserInfos(activity, prodId, userId, temp);
                            infos = temp;
                        }

                        // The current login comes first, then each saved record with both an id
                        // and a password appended after ";". For example, "A1;B2" with passwords
                        // "p1;p2" and matching extra codes.
                        StringBuilder sb = new StringBuilder(userId);
                        StringBuilder passwords = new StringBuilder(password);
                        StringBuilder extraCodes = new StringBuilder(extraCode);

                        NetworkUtils.syncUserInfos(activity,
                                infos, userId);

                        for (int i = 0; i < infos.length; i++) {
                            UserInfo info = infos[i];
                            if (!info.getPassword().equals("")
                                    && !"".equals(info.getUserId())) {
                                sb.append(";");
                                sb.append(info.getUserId());
                                passwords.append(";");
                                passwords.append(info.getPassword());
                                extraCodes.append(";");
                                extraCodes.append(info.getExtraCode());
                            }
                        }

                        loginParams = OrderRequestBuilder.buildMultiLogin(
                                sb.toString(), passwords.toString(), deviceUuid, imei, timeMargin,
                                prodId, extraCodes.toString());
                    } else {
                        loginParams = OrderRequestBuilder.buildMultiLogin(
                                userId, password, deviceUuid, imei, timeMargin,
                                prodId, extraCode);
                    }
                } else {
                    if (accountInfo.isSaveTradePassword()) {
                        // 儲存交易密碼
                        UserGroup.getInstance().setTradePassword(password);
                    }

                    UserInfo[] infos;
                    String AC_TYPE;

                    // Only the W7006 setting with at least one saved record produces an
                    // account-type string; otherwise it stays empty.
                    if (accountInfo.isW7006
                            && (infos = NetworkUtils.readUserInfos(activity, accountInfo.getTPProdID() + userId + "MAM")) != null
                            && infos.length > 0) {
                        StringBuffer AC_TYPESB = new StringBuffer();
                        NetworkUtils.syncUserInfos(activity,
                                infos, userId);
                        boolean hasSecuritiesCa = false;
                        boolean hasFuturesCa = false;
                        boolean hasGoldCa = false;
                        // Each record adds at most one letter: the first of S, F, G, in that
                        // order, whose category it has and which is not yet present. For example,
                        // records [S only, S and F] give "SF".
                        for (int i = 0; i < infos.length; i++) {
                            UserInfo info = infos[i];
                            if (hasSecuritiesCa == false && info.getAccounts(0).size() > 0) {
                                AC_TYPESB.append("S");
                                hasSecuritiesCa = true;
                            } else if (hasFuturesCa == false && info.getAccounts(1).size() > 0) {
                                AC_TYPESB.append("F");
                                hasFuturesCa = true;
                            } else if (hasGoldCa == false && info.getAccounts(2).size() > 0) {
                                AC_TYPESB.append("G");
                                hasGoldCa = true;
                            }
                        }
                        AC_TYPE = AC_TYPESB.toString();
                    } else {
                        AC_TYPE = "";
                    }

                    String GroupName = UserGroup.getInstance().getGroupName();
                    // A non-empty account-type string switches to the request layout that carries
                    // it.
                    if (!TextUtils.isEmpty(AC_TYPE)) {
                        loginParams = OrderRequestBuilder.buildLoginWithAcType(
                                userId, "", "", password, extraCode, loginHistory, loginUid,
                                loginTradeType, deviceUuid, imei, timeMargin, prodId, "", "", GroupName, AC_TYPE);
                    } else {
                        loginParams = OrderRequestBuilder.buildLogin(
                                userId, "", "", password, extraCode, loginHistory, loginUid,
                                loginTradeType, deviceUuid, imei, timeMargin, prodId, "", "", GroupName);
                    }
                }
            } else if (accountInfo.Login_7005_Mode == 1) {
                // This branch's saved records are keyed by product, bid and user id, and the login
                // bid and uid are recorded on accountInfo before the request is built.
                UserInfo[] infos = NetworkUtils.readUserInfos(activity, prodId + bid + userId + "MAM");
                accountInfo.setLoginBid(bid);
                accountInfo.setLoginUid(userId);
                if (infos != null) {
                    if (infos.length + 1 > accountInfo.getMultiAccountsMax()
                            && accountInfo.isMultiAccountsRemoveOld()) {
                        int keepCount = accountInfo.getMultiAccountsMax() - 1;
                        UserInfo[] temp = new UserInfo[keepCount];
                        System.arraycopy(infos, 0, temp, 0, keepCount);
                        NetworkUtils.saveUserInfos(activity, accountInfo.getTPProdID(), userId, temp);
                        infos = temp;
                    }
                    NetworkUtils.syncUserInfos(activity, infos, userId);
                    // Bids, ids and passwords are joined index by index. A record with an empty
                    // password is left out of all three lists, so positions stay aligned.
                    if (accountInfo.isMultiBidLogin()) {
                        String bids = bid;
                        String uids = userId;
                        String passwords = password;
                        for (int i = 0; i < infos.length; i++) {
                            if (!infos[i].getPassword().equals("")) {
                                bids = bids + ";" + infos[i].getBid();
                                uids = uids + ";" + infos[i].getAccountId();
                                passwords = passwords + ";" + infos[i].getPassword();
                            }
                        }
                        loginParams = OrderRequestBuilder.buildBidLogin(bids, uids, passwords, deviceUuid, imei,
                                AppSettings.timeMargin, prodId);
                    } else {
                        String uids = userId;
                        // Single-bid mode sends the one bid with the joined user ids and
                        // passwords.
                        String passwords = password;
                        for (int i = 0; i < infos.length; i++) {
                            if (!infos[i].getPassword().equals("")) {
                                uids = uids + ";" + infos[i].getUserId();
                                passwords = passwords + ";" + infos[i].getPassword();
                            }
                        }
                        loginParams = OrderRequestBuilder.buildBidLogin(bid, uids, passwords, deviceUuid, imei,
                                timeMargin, prodId);
                    }
                } else {
                    // With no saved records, only the current bid, id and password are sent.
                    loginParams = OrderRequestBuilder.buildBidLogin(bid, userId, password, deviceUuid, imei,
                            timeMargin, prodId);
                }
            } else {
                // The remaining bid cases put the bid and account into the second and third id
                // fields and leave the first empty.
                loginParams = OrderRequestBuilder.buildLogin(
                        "", bid, userId, password, extraCode, loginHistory, loginUid,
                        loginTradeType, deviceUuid, imei, timeMargin, prodId, "", "",
                        UserGroup.getInstance().getGroupName());
            }

            // Login type 11 persists the extra code as the password type.
            if (accountInfo.getLoginType() == 11) {
                NetworkUtils.saveData(activity,
                        "LOGIN__ACCOUNT_PWDTYPE", ByteConverter.toBytes(extraCode));
            }

            loginHelper.showProgress("");

            // Execution starts only while the flow is still 0.
            if (loginFlow == 0) {
                Message m = Message.obtain();
                m.what = 0;
                tpLogin.execute(m);
            }
        }
    }

    protected void onLoginReady() {}

    /**
     * Resets the in-progress flag after the failure text is shown, so the user can try again.
     */
    protected void onLoginFailed(String message) {
        functionCallback.dismissProgressDialog();
        DialogUtil.makeToast(getActivity(), message).show();
        loginInProgress = false;
    }

    // Returns true if the bundle was consumed by a special path
    protected boolean handleSpecialBundle(Bundle sb) { return false; }

    /**
     * A scan starts only on focus gain with usable hardware and an id that fits canUseFingerprint.
     * If no fingerprint login is registered, the helper is marked as user-canceled instead.
     */
    protected void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (hasFocus && fingerprintAvailable && canUseFingerprint()) {
            if (isFingerprintRegistered()) {
                if (fingerDialogPending) {
                    if (loginResult != null && loginResult.needsSetup()) {
                        loginResult.setup(activity);
                    }
                    fingerFailCount = 0;
                    loginResult.setListener(fingerCallback);
                    if (fingerprintDialog == null) {
                        // The helper's own dialog is shown only while no local dialog exists, and
                        // authentication is started only when the helper is not already listening.
                        showFingerprintDialog();
                    }
                    if (!loginResult.isActive()) {
                        startFingerprintAuth();
                    }
                } else {
                    fingerDialogPending = true;
                }
            } else {
                loginResult.setUserCanceled(true);
            }
        }
    }

    /**
     * Any one rule is enough. For example, "A1234567" passes the personal-id rule, an 8-character
     * id passes the length rule, and any bid login passes unless the subclass skips the check.
     */
    protected boolean canUseFingerprint() {
        boolean isBid = isBidAndAccountLogin();
        boolean uidValid = !TextUtils.isEmpty(userId) && isValidPersonalId();
        boolean bidValid = isBid && !isSkipFingerCheck();
        boolean commonValid = !TextUtils.isEmpty(userId) && userId.length() == 8;
        return uidValid || bidValid || commonValid;
    }

    /**
     * Defaults to "N", so the charset is unrestricted unless the property holds another value.
     * When unrestricted, setupPasswordFilters installs the NetworkUtils key listener.
     */
    protected boolean isPwdCharsetUnrestricted() {
        return configProperties.getProperty("LOGIN_PWD_WITH_ENG_NUM_ONLY", "N").equalsIgnoreCase("N");
    }

    public void setLoginFlow(int flow) {
        loginFlow = flow;
    }

    /**
     * Reconciles the LOGIN_VAR_CHECK file with the part after ":" in accountInfo's var. File "0"
     * forces ":Y" and "1" forces ":N". With no file, Y writes "0" and N writes "1". A var without
     * exactly two ":" parts is left unchanged.
     */
    protected void syncVarCheck() {
        byte[] eaccChkBytes = FileStore.read(getContext(), "LOGIN_VAR_CHECK");
        String[] varParts = accountInfo.getVar().split(":");
        if (eaccChkBytes != null) {
            String eaccChkstr;
            try {
                // Trimming lets "0\n" count as "0"; an empty or blank file changes nothing.
                eaccChkstr = new String(eaccChkBytes, 0, eaccChkBytes.length, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                eaccChkstr = null;
            }
            if (!TextUtils.isEmpty(eaccChkstr)) {
                if (eaccChkstr.equals("0")) {
                    if (varParts.length == 2) {
                        accountInfo.setVar(varParts[0] + ":Y");
                    }
                } else if (eaccChkstr.equals("1") && varParts.length == 2) {
                    accountInfo.setVar(varParts[0] + ":N");
                }
            }
        } else if (varParts.length == 2) {
            if (varParts[1].equals("Y")) {
                FileStore.write(getContext(), "LOGIN_VAR_CHECK", "0".getBytes());
            } else if (varParts[1].equals("N")) {
                FileStore.write(getContext(), "LOGIN_VAR_CHECK", "1".getBytes());
            }
        }
    }

    /**
     * The stored text must contain "#": "123#A0001" gives bid "123" and id "A0001". Text without
     * "#" makes customId[1] throw.
     */
    protected void loadBidLogin() {
        bidLoginMode = true;
        byte[] lastLoginBytes = ByteConverter.readEncrypted(
                activity, accountInfo.getTPProdID() + "_BIDlastlogin", true);
        if (lastLoginBytes != null) {
            String[] customId = ByteConverter.toText(lastLoginBytes).split("#");
            bid = customId[0];
            userId = customId[1];
            historyUserId = userId;
            updateDisplayUid(false);
            keepUserAccount = true;
        } else {
            bid = "";
            userId = "";
            historyUserId = "";
            keepUserAccount = false;
            displayUserId = "";
        }
        // For hidden ids, the encoded form replaces the raw display value set just above.
        if (accountInfo.isHideId() && !TextUtils.isEmpty(userId)) {
            displayUserId = encodeUserId(userId);
        }
    }

    /**
     * historyUserId receives the masked id, and displayUserId may then be changed again by
     * updateDisplayUid, which affects the comparison in ResultHandler.
     */
    protected void loadAccountLogin() {
        byte[] lastLoginBytes = ByteConverter.readEncrypted(
                activity, accountInfo.getTPProdID() + "_lastlogin", true);
        boolean hideMAC = accountInfo.isHideId();
        if (lastLoginBytes != null) {
            userId = ByteConverter.toText(lastLoginBytes);
            displayUserId = NetworkUtils.maskId(userId);
            historyUserId = displayUserId;
            updateDisplayUid(hideMAC);
            keepUserAccount = true;
        } else {
            userId = "";
            historyUserId = "";
            keepUserAccount = false;
            displayUserId = "";
        }
    }

    protected void setupPasswordInput(EditText editText) {
        editText.setContentDescription("passwordInput");
        editText.setText(password);
        editText.setInputType(524417);
        setupPasswordFilters(editText);
        try {
            LoginResultHolder helper = loginResult;
            // Availability is checked again here, because this method can be called apart from
            // initViews.
            fingerprintAvailable = helper != null && helper.isHardwareDetected() && loginResult.hasEnrolledFingerprints();
        } catch (Exception e) {
            fingerprintAvailable = false;
        }
        if (fingerprintAvailable) {
            if (fingerprintDialog == null) {
                fingerprintDialog = createFingerprintDialog(activity);
            }
            // The focus listener, and with it fingerprint login, is attached only when a
            // fingerprint is usable.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    CustomLoginPageFragment.this.onPasswordFocusChanged(view, hasFocus);
                }
            });
        }
        if (accountInfo.isPasswordMasked()) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Focus goes to the password whenever userId is non-null, which holds after any of the
        // load methods.
        if (userId != null) {
            editText.requestFocus();
        }
    }

    /**
     * The show flag is true only for a stored "1", compared case-insensitively. The password is
     * cleared first and then reloaded only when keep-password is configured, an id is known and a
     * non-empty record exists under that id.
     */
    protected void loadPasswordSettings() {
        byte[] showPasswordBytes = NetworkUtils.readData(
                getActivity(), accountInfo.getTPProdID() + "_showPassword");
        if (showPasswordBytes != null) {
            String showPW = ByteConverter.toText(showPasswordBytes);
            showUserPassword = !TextUtils.isEmpty(showPW) && showPW.equalsIgnoreCase("1");
        } else {
            showUserPassword = false;
        }
        keepUserPassword = false;
        password = "";
        if (accountInfo.isKeepPassword() && !TextUtils.isEmpty(userId)) {
            byte[] passwordBytes = ByteConverter.readEncrypted(
                    getActivity(), accountInfo.getTPProdID() + "_" + userId + "_loginpw", true);
            if (passwordBytes != null && passwordBytes.length > 0) {
                keepUserPassword = true;
                password = ByteConverter.toText(passwordBytes);
            }
        }
    }

    protected void setupPasswordFilters(final EditText editText) {
        // 強制單行
        editText.setSingleLine();

        // The limit is 20 unless LOGIN_PW_LIMIT is set; then it uses the configured maximum, and a
        // maximum of 0 falls back to "12". A LOGIN_PW_MAX_INPUT_LENGTH pair overrides both, and an
        // unparsable pair keeps the earlier value.
        int pwdLimit = !accountInfo.LOGIN_PW_LIMIT ? 20 : accountInfo.LOGIN_PW_LIMIT_MAX;

        String pwdLengthString = ACCInfo.getPairValue("LOGIN_PW_MAX_INPUT_LENGTH",
                String.valueOf(pwdLimit == 0 ? 12 : pwdLimit));
        try {
            pwdLimit = Integer.parseInt(pwdLengthString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 密碼框根據config限制長度
        InputFilter[] filters = {new InputFilter.LengthFilter(pwdLimit)};
        editText.setFilters(filters);

        if (isPwdCharsetUnrestricted()) {
            editText.setKeyListener(NetworkUtils.getPasswordKeyListener());
        }

        // Checks only the last character typed. A match clears the whole field, and the resulting
        // empty text passes the length check without looping.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // reject full-width, CJK and whitespace characters
                if (s.toString().length() > 0) {
                    String format = s.toString().substring(s.toString().length() - 1, s.toString().length());
                    // Each pattern is applied with matches to the single character: one outside
                    // 0x00-0xFF, a CJK ideograph or whitespace rejects the input.
                    Pattern doubleBytePattern = Pattern.compile("[^\\x00-\\xff]");
                    Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
                    Pattern whitespacePattern = Pattern.compile("[\\s]");
                    if (format.matches(doubleBytePattern.toString()) || format.matches(chinesePattern.toString()) || format.matches(whitespacePattern.toString())) {
                        DialogUtil.makeToast(
                                CustomLoginPageFragment.this.activity, "輸入格式有誤,請重新輸入!").show();
                        editText.setText("");
                        editText.setSelection(0);
                    }
                }
            }

        });
    }

    /**
     * Called by TPLibAdapter and by onStart's re-login path; ResultHandler receives the session
     * results.
     */
    @Override
    public void onDismiss() {
        ((IFunction) activity).startLoginProcess(activity, new ResultHandler());
    }

    protected void showFingerprintDialog() {
        loginResult.showDialog((FragmentActivity) activity);
    }

    /**
     * The helper is reset, prepared and given no crypto object, then set listening before
     * authentication starts with the local dialog.
     */
    protected void startFingerprintAuth() {
        loginResult.resetState();
        loginResult.prepare();
        loginResult.setCryptoObject(null);
        loginResult.setListening(true);
        loginResult.startAuthenticate(fingerprintDialog);
    }

    /**
     * Returns two parts, defaulting to {"",""}. For example, "A:1@#EACCHK:Y" yields
     * ["#EACCHK","Y"], while a var without "@" is split whole at its first ":".
     */
    protected String[] parseEaccChk() {
        String[] EaccChk = {"", ""};
        if (!accountInfo.getVar().equals("")) {
            if (accountInfo.getVar().indexOf("@") != -1) {
                String VARs[] = accountInfo.getVar().split("@");
                for (String var : VARs) {
                    if (var.indexOf("#EACCHK") != -1) {
                        EaccChk = var.split(":", 2);
                        break;
                    }
                }
            } else {
                EaccChk = accountInfo.getVar().split(":", 2);
            }
        }
        return EaccChk;
    }

    /**
     * Collects the form values into the fields, validates them and then calls doLogin. The steps
     * below must run in this order, because each one fills a field the next reads.
     */
    protected void performLogin() {
        loginHelper.setCancelable(false);
        if (accountInfo.isShowLoadingAlways() || !loginHelper.isProgressShowing()) {
            loginHelper.showProgress(ACCInfo.getString("DATA_LOAD"));
        }
        // Saves the current choice, which initLoginType reads on the next start. loginType must be
        // non-null here for type 9.
        if (accountInfo.getLoginType() == 9) {
            NetworkUtils.saveData(activity,
                    "LOGIN_ID_BRANCH_CHANGE_TRY", ByteConverter.toBytes(String.valueOf(loginType.getValue())));
        }
        // These types, and flow 1 with a required bid, replace the bid with the subclass default.
        if (accountInfo.getLoginType() == 13 || accountInfo.getLoginType() == 5
                || accountInfo.getLoginType() == 8
                || accountInfo.getLoginType() == 6
                || (accountInfo.getLoginType() == 9 && loginType == LoginType.bidAndAccount)
                || (loginFlow == 1
                && accountInfo.isBidRequired())) {
            bid = getDefaultBid();
        }
        // Runs before parseEaccChk and validation, so a masked input is already replaced by the
        // stored id.
        userId = resolveUserId();
        eaccChkParts = parseEaccChk();
        // A found EACCHK entry is written back as the var itself, before syncVarCheck reconciles
        // it with the file.
        if (eaccChkParts[0].equals("#EACCHK")) {
            accountInfo.setVar(
                    eaccChkParts[0].concat(":").concat(eaccChkParts[1]));
        }
        if (accountInfo.isKeepPassword() && loginFlow == 0) {
            keepUserPassword = shouldKeepPassword();
        }
        // The password is read from the view, which also picks up text placed there by
        // onFingerprintSuccess.
        password = getPasswordView().getText().toString().trim();

        syncVarCheck();

        if (!validateLogin(bid, userId, password, 0)) {
            return;
        }
        doLogin();
    }

    protected void loadFingerprintSetting() {
        fingerprintOn = ACCInfo.getInstance().isFingerprintEnabled();
    }

    /**
     * An empty bid is accepted; only "9999" is rejected.
     */
    protected boolean isBidValid(String b) {
        return TextUtils.isEmpty(b) || !b.equals("9999");
    }

    /**
     * An empty password passes only when allowEmptyPassword is overridden to return true.
     */
    protected boolean isPasswordValid(String p) {
        return allowEmptyPassword() || !TextUtils.isEmpty(p);
    }

    /**
     * A masked id (containing "*") is first replaced from the stored last login, which updates bid
     * and userId as a side effect. The encrypted key is then checked under the product id group.
     */
    protected boolean isFingerprintRegistered() {
        boolean isBid = isBidAndAccountLogin();
        NoteStore noteDb = getFinanceDb();
        String currentUid = userId;
        String key;
        if (isBid) {
            if (currentUid.contains("*")) {
                byte[] lastLoginBytes = ByteConverter.readEncrypted(
                        activity, accountInfo.getTPProdID() + "_BIDlastlogin", true);
                if (lastLoginBytes != null) {
                    String[] customId = ByteConverter.toText(lastLoginBytes).split("#");
                    bid = customId[0];
                    userId = customId[1];
                }
            }
            key = bid + "-" + userId;
        } else {
            if (currentUid.contains("*")) {
                byte[] lastLoginBytes = ByteConverter.readEncrypted(
                        activity, accountInfo.getTPProdID() + "_lastlogin", true);
                if (lastLoginBytes != null) {
                    userId = ByteConverter.toText(lastLoginBytes);
                    displayUserId = NetworkUtils.maskId(userId);
                }
            }
            key = userId;
        }
        return noteDb.isEnabled(CryptoUtil.encrypt(key), accountInfo.getTPProdID());
    }

    protected boolean isAccountValid(String a) {
        return !TextUtils.isEmpty(a);
    }

    /**
     * Builds the scan dialog used by authentication and by the local show and dismiss calls.
     * fingerTipView is replaced on every call, and the failure hook writes into it.
     */
    protected Dialog createFingerprintDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        if (com.drateto.securities.object.Message.getInstance().contains("FINGER_TOUCH_DIALOG_TITLE")) {
            builder.setTitle(ACCInfo.getStringOrDefault("FINGER_TOUCH_DIALOG_TITLE",
                    ACCInfo.getPairValue("APP_NAME_FOR_FINGER_TOUCH", accountInfo.getProductName())));
        } else {
            builder.setTitle(String.format("將指紋辨識用於「%s」", accountInfo.getProductName()));
        }

        builder.setCancelable(false);
        fingerTipView = new TextView(ctx);
        fingerTipView.setText("請進行指紋辨識");
        fingerTipView.setGravity(Gravity.CENTER);
        fingerTipView.setTextColor(Color.WHITE);
        fingerTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        builder.setView(fingerTipView);

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel stops listening, cancels the helper and flags a user cancel, so a later
                // success callback is ignored.
                CustomLoginPageFragment.this.loginResult.setListening(false);
                CustomLoginPageFragment.this.loginResult.cancel();
                CustomLoginPageFragment.this.loginResult.setUserCanceled(true);
            }
        });

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The tip text is set on every show, so a failure message from an earlier attempt
                // is replaced.
                String description = ACCInfo.getPairValue("FINGER_TOUCH_DIALOG_DESCRIPTION", "請進行指紋辨識");
                CustomLoginPageFragment.this.fingerTipView.setText(description);
            }
        });

        return dialog;
    }

    /**
     * Clears both the stored and the displayed password before alerting; dialogId is not used
     * here. With the default getIconResId of 0, the dialog gets no icon.
     */
    protected void showLoginAlert(int dialogId, String message) {
        password = "";
        TextView pwdView = getPasswordView();
        if (pwdView != null) {
            pwdView.setText("");
        }
        new AlertDialog.Builder(activity)
                .setIcon(getIconResId(200001))
                .setTitle(ACCInfo.getString("MSG_NOTIFICATION"))
                .setMessage(message)
                .setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (actionBarVisible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
        // loginInProgress starts out matching the activity's logged-in state, and a logged-in
        // activity triggers the auto-login callback.
        loginInProgress = ((IFunction) activity).isLoggedIn();
        if (((IFunction) activity).isLoggedIn()) {
            functionCallback.onAutoLogin();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate, so a restored instance's parcel later replaces this shared
        // TPLogin.
        super.onAttach(activity);
        Logger.log("CustomLoginPageFragment ==  onAttach() tpLogin == " + tpLogin);
        TPLibAdapter.getInstance(activity).setDismissCallback(this);
        tpLogin = TPLibAdapter.getInstance(activity).login;
    }

    /**
     * A fresh start only resolves the login type. A restore copies the saved fields back and
     * rebuilds the TPLogin's device info, activity, helper and account references. It also
     * disconnects an open "p" connection.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.log("CustomLoginPageFragment ==  onCreate() == tpLogin = " + this.tpLogin);
        accountInfo = ACCInfo.getInstance();
        loginHelper = TPLibAdapter.getInstance(activity).getLoginHelper();
        setLoginFlow(0);
        loadFingerprintSetting();
        if (bundle != null) {
            password = bundle.getString("userKeyInPWD", "");
            userId = bundle.getString("userKeyInUID", "");
            displayUserId = bundle.getString("userShowUID", "");
            historyUserId = bundle.getString("historyUid", "");
            keepUserAccount = bundle.getBoolean("keepUserAccount");
            showUserPassword = bundle.getBoolean("showUserPassword");
            keepUserPassword = bundle.getBoolean("keepUserPassword");
            if (bundle.containsKey("loginType")) {
                loginType = LoginType.fromValue(bundle.getInt("loginType"));
            }
            this.tpLogin = (TPLogin) bundle.getParcelable("tpLogin");
            TPLoginInfo info = new TPLoginInfo();
            info.SN = "G:" + ACCInfo.getInstance().getTPProdID() + getContext().getString(StringResources.app_sn);
            info.TimeMargin = AppSettings.timeMargin;
            info.PhoneModel = AppConfig.phoneModel;
            info.PhoneIMEI = AppConfig.imei;
            TPLogin login = this.tpLogin;
            // These references are not restored from the parcel and must be set again before the
            // login can run.
            login.tpLogininfo = info;
            login.activity = activity;
            login.itlHelper = loginHelper;
            login.accInfo = accountInfo;
            QuoteItem connection = NetworkManager.getInstance().getConnection("p");
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
        } else {
            initLoginType();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // A custom bar view from the subclass is styled and shown; without one, the bar is hidden.
        rootView = super.onCreateView(inflater, group, bundle);
        View view = createActionBarView(inflater, group);
        if (view != null) {
            ActionBar bar = getSupportActionBar();
            bar.setDisplayShowCustomEnabled(true);
            bar.show();
            actionBarVisible = true;
            bar.setDisplayShowHomeEnabled(false);
            bar.setBackgroundDrawable(null);
            bar.setDisplayShowTitleEnabled(false);
            applyTextSize(view);
            bar.setCustomView(view);
        } else {
            getSupportActionBar().hide();
            actionBarVisible = false;
        }
        // A restore keeps the bundle values and needs only the fingerprint helper. Bid mode
        // already read the ids in initLoginType. Every other case reloads the id through
        // loadLastLogin, replacing what initLoginType read.
        if (bundle != null) {
            initFingerprint();
        } else if (bidLoginMode) {
            loadPasswordSettings();
            initFingerprint();
        } else {
            loadLastLogin();
        }
        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is Android's KEYCODE_BACK. It closes an open sliding menu, otherwise asks before
        // exiting, and is always consumed; other keys return false.
        if (keyCode == 4) {
            if (((SlidingMenu) functionCallback.getSlidingMenu()).isMenuShowing()) {
                ((SlidingMenu) functionCallback.getSlidingMenu()).closeMenu();
            } else {
                DialogUtil.createAlertDialog(activity, -999, messageProperties.getProperty("MSG_NOTIFICATION"),
                        messageProperties.getProperty("THANK_USE_SYSTEM"),
                        messageProperties.getProperty("EXIT_PROGRAM"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomLoginPageFragment.this.exitApp();
                    }
                }, false).show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("userShowUID", displayUserId);
        bundle.putString("userKeyInUID", userId);
        // The typed password is kept in the state bundle so onCreate can restore it.
        bundle.putString("userKeyInPWD", password);
        bundle.putString("historyUid", historyUserId);
        bundle.putBoolean("keepUserAccount", keepUserAccount);
        bundle.putBoolean("showUserPassword", showUserPassword);
        bundle.putBoolean("keepUserPassword", keepUserPassword);
        bundle.putParcelable("tpLogin", tpLogin);
        if (loginType != null) {
            bundle.putInt("loginType", loginType.getValue());
        }
    }

    /**
     * Handles three cases in order: a pending re-login with a token restarts the login process, an
     * active login goes home, and otherwise fingerprint authentication may start automatically.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (((IFunction) activity).needReLogin() && ClientInfo.getToken().length() > 0) {
            ((IFunction) activity).setReLogin(false);
            onDismiss();
        } else if (((IFunction) activity).isLoggedIn()) {
            ((IFunction) activity).setLoginRedirect(false);
            goToHome();
        } else if (fingerprintOn && fingerprintAvailable) {
            if (!canUseFingerprint()) {
                return;
            }
            if (!isFingerprintRegistered()) {
                return;
            }
            // Auto-start needs an existing dialog and a helper that is set up, enrolled and not
            // already active. The security manager is released and its listener cleared first.
            if (fingerprintDialog != null) {
                LoginResultHolder helper = loginResult;
                if (helper != null && helper.isHardwareDetected() && loginResult.hasEnrolledFingerprints()
                        && !loginResult.needsSetup() && !loginResult.isActive()) {
                    loginResult.resetState();
                    LoginSecurityManager.release();
                    LoginSecurityManager.setListener(null);
                    loginResult.startAuthenticate(fingerprintDialog);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        loginHelper = TPLibAdapter.getInstance(activity).getLoginHelper();
        setLoginFlow(0);
        // initViews and onViewReady run only once per fragment instance, even when the view is
        // created again.
        if (!viewInitialized) {
            initViews(view, bundle);
            onViewReady(view);
            viewInitialized = true;
        }
    }

    /**
     * finish is followed by System.exit(0), which ends the process.
     */
    protected void exitApp() {
        activity.finish();
        System.exit(0);
    }

    protected void onFingerprintCancel() {
        // Setting the count to 3 matches the failure limit; the next password focus resets it.
        fingerFailCount = 3;
        fingerprintDialog.dismiss();
        loginResult.cancel();
    }

    /**
     * For example, the first and second failures retry with the failure tip, and the third closes
     * the dialog and cancels.
     */
    protected void onFingerprintFailed() {
        fingerFailCount++;
        fingerTipView.setText("辨識失敗，請重新辨識");
        if (fingerFailCount >= 3) {
            fingerprintDialog.dismiss();
            loginResult.cancel();
        } else {
            LoginResultHolder helper = loginResult;
            if (helper != null) {
                helper.retry();
            }
        }
    }

    /**
     * Looks up the stored encrypted password with the same key that isFingerprintRegistered uses
     * and decrypts it into the field, so performLogin reads it as typed input.
     */
    protected void onFingerprintSuccess() {
        NoteStore noteDb = getFinanceDb();
        String keyEncrypt = CryptoUtil.encrypt(isBidAndAccountLogin() ? bid + "-" + userId : userId);
        String iv = noteDb.getValue(keyEncrypt, ACCInfo.getInstance().getTPProdID());
        String ivDecrypt = CryptoUtil.decrypt(iv);
        TextView pwView = getPasswordView();
        if (pwView != null) {
            pwView.setText(ivDecrypt);
        }
        if (fingerprintDialog != null) {
            fingerprintDialog.dismiss();
        }
        performLogin();
    }

    public View createActionBarView(LayoutInflater inflater, ViewGroup group) {
        return null;
    }

    /**
     * Opens the finance database once and caches it for later calls.
     */
    protected NoteStore getFinanceDb() {
        if (financeDb == null) {
            financeDb = (NoteStore) SQLiteHelperFactory.getHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
        }
        return financeDb;
    }

    protected String encodeUserId(String raw) { return raw; }

    protected int getIconResId(int dialogId) { return 0; }

    /**
     * The input is trimmed and upper-cased. Masked input, or input equal to the hidden display id,
     * keeps the stored id. For example, with "A12****8" shown, an unchanged field keeps userId,
     * while "b7654321" becomes "B7654321".
     */
    protected String resolveUserId() {
        String historyUid = userId;
        String editUid = getAccountInput().getText().toString().trim().toUpperCase();
        String uid;
        if (accountInfo.isHideId() && !TextUtils.isEmpty(displayUserId)) {
            uid = !displayUserId.equals(editUid) && !editUid.contains("*") ? editUid : historyUid;
        } else {
            uid = !editUid.contains("*") ? editUid : historyUid;
        }
        return uid;
    }

    protected LoginType getLoginType() {
        return null;
    }

    protected abstract EditText getPasswordView();

    public abstract void onLoginComplete();

    protected abstract EditText getAccountInput();

    /**
     * Values are stored for type 9 in performLogin and read back in initLoginType.
     */
    public enum LoginType {
        bidAndAccount(0),
        personalId(1),
        both(2);

        private final int value;

        LoginType(int value) {
            this.value = value;
        }

        /**
         * Any value other than 0 or 2 maps to personalId; for example, 5 gives personalId.
         */
        public static LoginType fromValue(int value) {
            switch (value) {
                case 0:
                    return bidAndAccount;
                case 2:
                    return both;
                default:
                    return personalId;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Receives the session results started by onDismiss and feeds them to messageHandler.
     */
    class ResultHandler implements SessionController {

        @Override
        public void onExit(int commandId, Bundle requestBundle) {
            CustomLoginPageFragment.this.exitApp();
        }

        @Override
        public void onResult(int commandId, Bundle requestBundle) {
            // Command 9001 is repackaged as a Message whose what comes from the bundle. The object
            // is the String array (arg1 0), else the Bundle (arg1 1), else the "Message" text
            // (arg1 2).
            if (9001 == commandId) {
                Message m = Message.obtain();
                m.what = requestBundle.getInt("What");
                String[] array = requestBundle.getStringArray("Array");
                m.obj = array;
                m.arg1 = 0;
                if (array == null) {
                    m.obj = requestBundle.getBundle("Bundle");
                    m.arg1 = 1;
                }
                if (m.obj == null) {
                    m.obj = requestBundle.getString("Message");
                    m.arg1 = 2;
                }
                CustomLoginPageFragment.this.messageHandler.sendMessage(m);
            } else {
                // save or clear the last login account
                ACCInfo accotg = ACCInfo.getInstance();
                // The last login is saved when keep is on and the displayed id changed since
                // loading; for example, an empty history and "A123" shown saves it. With keep off,
                // an existing record is removed. Either way, routing continues with 61594.
                if (keepUserAccount && !displayUserId.equals(historyUserId)) {
                    if (isBidAndAccountLogin()) {
                        byte[] lastLoginBytes = ByteConverter.toBytes(bid + "#" + userId);
                        ByteConverter.saveEncrypted(activity,
                                accotg.getTPProdID() + "_BIDlastlogin", lastLoginBytes);
                    } else {
                        ByteConverter.saveEncrypted(activity,
                                accotg.getTPProdID() + "_lastlogin", ByteConverter.toBytes(userId));
                    }
                } else if (!keepUserAccount && !TextUtils.isEmpty(historyUserId)) {
                    if (isBidAndAccountLogin()) {
                        ByteConverter.remove(activity,
                                accotg.getTPProdID() + "_BIDlastlogin", true);
                    } else {
                        ByteConverter.remove(activity,
                                accotg.getTPProdID() + "_lastlogin", true);
                    }
                }
                CustomLoginPageFragment.this.messageHandler.sendEmptyMessage(61594);
            }
        }
    }
}
