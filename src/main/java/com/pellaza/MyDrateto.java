/*
 * Serves as the app's main trading activity. onCreate fills the ServiceLocator slots and loads
 * settings. After that, menu, function and call-app codes become EventManager bundles passed to
 * startFunction, or become dialogs and full-screen web views. A stored theme mode chooses between
 * OldMenuFragment with the old-portal bottom bar (mode 2) and NewPortalMainPage with the new bar.
 * Account commands run through AccountsController. onCommandLoaded sets accountVariable and
 * accountsParameter, and a later onTelegramData reply reads them when it posts the accounts detail
 * page through messageHandler, which runs on the main looper. Call-app requests from launch
 * intents or notifications are parked in ACCInfo and ServiceLocator.accountSettings, and
 * handleCallApp runs them only in FlowManager state 6, clearing them afterwards.
 */
package com.pellaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.util.LruCache;
import com.pellaza.customize.FBSLoginPage;
import com.pellaza.customize.FinanceListFragment;
import com.drateto.function.ChargeNavigator;
import com.drateto.function.FinanceListEditFragment;
import com.drateto.function.MenuPage;
import com.drateto.function.NativeSmartChooseFragment;
import com.drateto.function.news.NewsChannelEditSubscribe;
import com.drateto.function.news.NewsChannelFragment;
import com.drateto.function.news.StockNewsDetailV2;
import com.drateto.function.news.VideoChannelDetailV2;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.loginflow.FlowManager;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountsController;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TelegramDataListener;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginFlowListener;
import com.drateto.securities.phone.login.LoginCallback;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.widget.DratetoWebView;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountEditorFragment;
import com.drateto.trade.account.AccountHandler;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.LayoutController;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.PersonalInfoFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.view.ChannelWebView;
import app.account.bridge.FingerTouchAccountFragment;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SessionController;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import intent.ActionManager;
import action.FirstMenuProvider;
import action.SecondaryMenuProvider;
import app.account.bridge.AccountBridge;
import app.account.bridge.AccountInfoBridge;
import app.account.bridge.LoginBridge;
import app.account.bridge.LoginHelper;
import app.account.bridge.MainMenuHandler;
import app.account.bridge.MenuBridge;
import app.account.bridge.ModuleBridge;
import callback.FunctionCallback;
import app.commonfunc.CommonFunctionsFragment2;
import app.commonfunc.CommonFunctionsFragment3;
import crypto.KeyHelper;
import data.ImageCache;
import data.NotificationData;
import toast.DialogUtil;
import event.EventData;
import event.EventListener;
import launcher.AppInitializer;
import launcher.FunctionLauncher;
import launcher.MessagePresenter;
import net.ByteUtil;
import app.net.ConnectionListener;
import app.net.TelegramResponse;
import observer.AppContext;
import app.order.estimate.ForeignStockOrderPage;
import app.order.estimate.HoldPositionOrderPage;
import com.drateto.trade.order.OddLotTrade;
import app.order.estimate.HoldPositionAltOrderPage;
import com.drateto.trade.order.OverseasFuturesOrder;
import app.order.estimate.StockOrderFragment;
import app.otp.CaApplyFragment;
import app.otp.OtpVerifyFragment;
import notes.PermissionCallback;
import plugin.ErrorHandler;
import app.plugin.LifecycleCallbacks;
import plugin.PagerArgs;
import plugin.PagerParams;
import app.plugin.ServiceLocator;
import app.plugin.StockActionHandler;
import app.plugin.StorageWriter;
import app.banner.BottomMenuView;
import app.banner.FundPortalFragment;
import app.banner.NewPortalChangeThemeFragment;
import app.banner.NewPortalMainPage;
import app.banner.ThemeModeConstants;
import app.banner.ThemeUtils;
import app.vallavio.VallaVioSettingFragment;
import app.ui.DialogHelper;
import provider.MenuProvider;
import provider.SubMenuProvider;
import app.request.RequestBuilder;
import session.SessionCleaner;
import startup.Startup;
import codec.ByteConverter;
import util.DebugConfig;
import storage.FileHelper;
import storage.PreferenceStore;
import text.TextFiles;
import util.AccountFiles;
import util.AccountStore;
import util.CipherUtil;
import util.Codec;
import util.DateUtil;
import util.Hasher;
import util.ImageCacheLoader;
import util.Logger;
import app.hybrid.PostWebViewFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity implements the login, function-callback, accounts-controller, telegram, CA-order,
 * storage and event interfaces, so other modules reach it through several roles. Many of those
 * overrides return null, false or an empty array and leave the base class in charge.
 */
public class MyDrateto extends TradeMainActivity implements LoginFlowListener, LoginBridge, FunctionCallback,
        AccountsController.Listener, StockActionHandler, LifecycleCallbacks, TelegramDataListener,
        ICAOrder.CaOrderListener, StorageWriter, EventListener {
    /**
     * Message.what codes read by messageHandler's switch. Callbacks that may run off the main
     * thread post with one of these codes, so the matching toast, dialog or page launch runs on
     * the main looper.
     */
    private final int choice1 = 1;
    private final int choice2 = 2;
    private final int choice3 = 3;
    private final int choice4 = 4;
    private final int choice5 = 5;
    private final int choice6 = 6;
    private final int choice7 = 7;
    private final int choice8 = 8;
    private final int choice9 = 9;
    private final int choice10 = 10;
    private final int choice11 = 11;
    /**
     * Parallel arrays split from comma-separated config strings in setupNewBottomMenu: position i
     * of bottomNames labels position i of bottomCodes. Both are handed to the current fragment
     * under bottomCodeArray and bottomNameArray.
     */
    public String[] bottomCodes;
    public String[] bottomNames;
    /**
     * Rebuilt in onCommandLoaded and in launchAction's listener. The choice5 case of
     * messageHandler packs it with accountsParameter into the AccountsDetail arguments, so both
     * must be set before account data for that page arrives.
     */
    AccountVariable accountVariable;
    /**
     * Set by setupOldNewPortalBottomMenu and cleared by setPageView when theme mode 2 hands the
     * bottom bar back. selectBottomMenu forwards to it only while it is non-null.
     */
    BottomMenuView oldPortalBottomMenu;
    /**
     * Built by setupNewBottomMenu and placed in the page's custom_bottom_menu container;
     * selectBottomMenu forwards selections to it when set.
     */
    BottomMenuView portalBottomMenu;
    /**
     * Empty until the first resolvePath call computes it; from then on resolvePath returns this
     * value without recomputing.
     */
    private String cachedEncryptedId = "";
    /**
     * Created and loaded in onCreate before super.onCreate. Most overrides here, such as
     * applySecureFlag, isNewTheme and createTabFragment, read it without a null check.
     */
    private PreferenceStore settings;
    private MenuProvider firstMenuProvider;
    private SubMenuProvider secondaryMenuProvider;
    /**
     * Filled lazily by getLoginBackground and kept for the life of this instance, so a changed
     * loginPicInfo.txt is only seen by a new activity.
     */
    private Drawable loginBackground;
    /**
     * The full-screen dialog last shown by showResearchReport or by the MENU_SMART_ORDER branch of
     * validateInput. The action bar's back button and the channel web view's events dismiss
     * whichever dialog is stored here at that moment.
     */
    private Dialog currentDialog;
    /**
     * Holds the controller created by the latest openAccountWebView call, with this activity as
     * its listener; each call replaces the previous one.
     */
    private AccountsController accountsController;
    /**
     * Built from the loaded page in onCommandLoaded or launchAction's listener and read by the
     * choice5 case when the accounts detail page opens.
     */
    private AccountsDetail.Parameter accountsParameter;
    /**
     * Set in openAccountWebView from the code and its mapped command, with an empty title and
     * position 0.
     */
    private AccountsDetail.Parameter menuParameter;
    /**
     * True until getTopFragmentForMenu has run the one-time account sync and password-change
     * alert. It is saved in onSaveInstanceState and restored in onCreate, so a recreated activity
     * does not repeat that work.
     */
    private boolean firstIntoMenu = true;
    /**
     * Sized to the number of bottom codes each time setupNewBottomMenu runs.
     */
    private ImageView[] bottomIcons;
    private DratetoTextView[] bottomLabels;
    // Runs the UI work posted from telegram callbacks on the main thread.
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each case casts msg.obj to the type its sender stored: a String for choice1 and
            // choice7, NotificationData for choice3, AccountsObject for choice4 and choice5, a
            // two-element branch/account array for choice8, and a three-element array for choice9.
            // A different payload type throws ClassCastException on the main thread. Codes without
            // a case fall to default and are dropped.
            switch (msg.what) {
                case choice1:
                    DialogUtil.makeToast(MyDrateto.this, (String) msg.obj).show();
                    break;
                case choice3:
                    NotificationData responseData = (NotificationData) msg.obj;
                    // A null payload skips the dialog instead of failing on the field access.
                    if (responseData != null) {
                        showNotificationDialog(responseData.message, responseData.command);
                    }
                    break;
                case choice4:
                    // Posted by onTelegramData for W3333 replies. Opens the ShowWebUrl2 event with
                    // an empty title and the object's web URL, stored under the key webviewrul
                    // exactly as spelled here.
                    AccountsObject accountsObject1 = (AccountsObject) msg.obj;

                    Bundle bundleWebView = new Bundle();
                    bundleWebView.putString("FunctionType", "EventManager");
                    bundleWebView.putString("FunctionEvent", "ShowWebUrl2");

                    Bundle config = new Bundle();
                    config.putString("webviewtitle", "");
                    config.putString("webviewrul", accountsObject1.getWebUrl());
                    bundleWebView.putBundle("Config", config);
                    startFunction(bundleWebView);
                    break;
                case choice5:
                    // The progress shown by onCommandLoaded is closed first. The accounts detail
                    // page then gets PassArguments built from the reply object and the
                    // accountVariable and accountsParameter fields left by the latest
                    // onCommandLoaded or launchAction callback.
                    TPLibAdapter.getDefaultInstance().loginHelper.dismissProgress();
                    AccountsObject accountsObject = (AccountsObject) msg.obj;

                    PassArguments passArguments = new PassArguments(accountsObject, accountVariable, accountsParameter);
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountsDetail");
                    Bundle configBundle = new Bundle();
                    configBundle.putBundle("args", passArguments.toBundle());
                    bundle.putBundle("Config", configBundle);
                    startFunction(bundle);
                    break;
                case choice7:
                    // The page text comes from onCommandLoaded or launchAction's listener; in the
                    // latter it has already lost any leading prefix closed by "]" or "}".
                    String url = (String) msg.obj;
                    TPLibAdapter.getDefaultInstance().loginHelper.openAccountsPage(MyDrateto.this, url);
                    break;
                case choice8:
                    // Posted by handleSignAgreement when the sign state is "0". Opens the FBSTAZ
                    // post web view with the two-element branch/account array as TAZ_ACC.
                    Bundle eddaBundle = new Bundle();
                    Bundle config1 = new Bundle();
                    eddaBundle.putString("FunctionType", "EventManager");
                    eddaBundle.putString("FunctionEvent", "FBS_PostWebView");
                    config1.putString("FUTURE_NAME", "FBSTAZ");
                    config1.putString("TXID", "a");
                    config1.putString("PLATFORM", "a");
                    config1.putString("TITLE", "\u61c9\u6536\u5728\u9014\u501f\u6b3e");
                    config1.putStringArray("TAZ_ACC", (String[]) msg.obj);
                    eddaBundle.putBundle("Config", config1);
                    startFunction(eddaBundle);
                    break;
                case choice9:
                    // The array is {signState, branch, account}. signState is "1" or "2" here, and
                    // it decides both the dialog wording and the page number sent on confirm.
                    String[] signData = (String[]) msg.obj;
                    String style = signData[0];
                    String[] branchAccount = new String[]{signData[1], signData[2]};
                    // The message embeds one of two fixed contract names: the first when style is
                    // "1", the second for any other value.
                    String message = "\u89aa\u611b\u7684\u5ba2\u6236\u60a8\u597d\uff1a\n\u7531\u65bc\u60a8\u5c1a\u672a\u7c3d\u7f72\u300e"
                            + (style.equals("1")
                            ? "\u958b\u7acb\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u5e33\u6236\u7533\u8acb\u66f8"
                            : "\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u589e\u88dc\u5408\u7d04")
                            + "\u300f\uff0c\u6545\u7121\u6cd5\u9032\u884c\u7533\u8acb\uff0c\u662f\u5426\u7dda\u4e0a\u7acb\u5373\u7c3d\u7f72\uff1f";

                    new AlertDialog.Builder(MyDrateto.this).setMessage(message).setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // On confirm, the JSON for the AGREESIGN page carries market SK,
                                // the account as branch-account, and pageno 451 for style "1" or
                                // 457 otherwise. Example: style "2", branch 1234, account 5678901
                                // give branchaccount "1234-5678901" and pageno "457".
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("market", "SK");
                                jsonObj.put("branchaccount", branchAccount[0] + "-" + branchAccount[1]);
                                jsonObj.put("pageno", style.equals("1") ? "451" : "457");

                                Bundle eddaBundle = new Bundle();
                                eddaBundle.putString("FunctionType", "EventManager");
                                eddaBundle.putString("FunctionEvent", "FBS_PostWebView");
                                Bundle config1 = new Bundle();
                                config1.putString("FUTURE_NAME", "AGREESIGN");
                                config1.putString("TXID", "AGREESIGN");
                                config1.putString("PLATFORM", "M");
                                config1.putString("TITLE", "\u7dda\u4e0a\u7c3d\u7f72");
                                config1.putString("JSONDATA", jsonObj.toString());
                                eddaBundle.putBundle("Config", config1);
                                startFunction(eddaBundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
                    break;
                // Posted when the sign-state query in handleSignAgreement times out; shows a fixed
                // toast.
                case choice10:
                    DialogUtil.makeToast(MyDrateto.this, "\u4f3a\u670d\u5668\u56de\u61c9\u903e\u6642,\u8acb\u91cd\u65b0\u78ba\u8a8d").show();
                    break;
                // Carries the failure text of the sign-state reply. The dialog cannot be cancelled
                // with Back, so the user must press its button.
                case choice11:
                    new AlertDialog.Builder(MyDrateto.this).setTitle("\u8a0a\u606f\u901a\u77e5").setMessage((String) msg.obj).setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends one account record: market type, branch and account run together with no separator,
     * followed by ";". Example: "S", "1234", "5678901" become "S12345678901;". StringBuffer
     * appends a null part as the text "null", which saveAccountSequence removes before writing.
     */
    private void appendSegment(StringBuffer stringBuffer, String marketType, String branch, String account) {
        stringBuffer.append(marketType);
        stringBuffer.append(branch);
        stringBuffer.append(account);
        stringBuffer.append(";");
    }

    /**
     * Builds the query string appended to the research report URL. A0 is the hash of the hashed
     * fixed salt plus today's yyyyMMdd string. A1 is that same day string. A2 is the fixed value
     * A. A3 is the first user's pid, encrypted and Base64 encoded. Because A0 and A1 depend on the
     * local date, a string built before midnight no longer matches the day after it.
     */
    private String buildQueryString() {
        StringBuilder uri = new StringBuilder();

        Date d = new Date();
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
        String today = date.format(d);
        Hasher hasher = new Hasher();
        String key = hasher.hash(hasher.hash("YOUR_RESEARCH_SALT") + today);

        String id = UserGroup.getInstance().getUser(0).getPid();
        Codec codec = new Codec();
        // The cipher key parameter is decoded in two steps and split on ",". parts[1] goes to
        // CipherUtil as its first argument and parts[0] as its second. A decoded key without a
        // comma throws ArrayIndexOutOfBoundsException here.
        String s = TPParameters.getInstance().getCipherKey();
        s = TextFiles.decode(codec.decode(s));
        String[] parts = s.split(",");

        // getUser(0) must exist or getPid throws. A null result from encrypt leaves A3 empty
        // instead of failing.
        byte[] encrypt = CipherUtil.encrypt(parts[1].getBytes(), parts[0].getBytes(), id.getBytes());
        String encryptedBase64 = "";
        if (encrypt != null) {
            encryptedBase64 = Base64.encodeToString(encrypt, Base64.DEFAULT);
        }
        // Base64.DEFAULT inserts line breaks into long output. The pattern strips tabs, carriage
        // returns, newlines and any other whitespace, so A3 is one unbroken token in the URL.
        Pattern pattern = Pattern.compile("\t|\r|\n|\\s*");
        Matcher matcher = pattern.matcher(encryptedBase64);
        String encryptedResult = matcher.replaceAll("");

        uri.append("?");
        uri.append("A0=" + key);
        uri.append("&A1=" + today);
        uri.append("&A2=" + "A");
        uri.append("&A3=" + encryptedResult);
        return uri.toString();
    }

    /**
     * Called when an account reply carries a non-zero status. It empties the shared account list
     * so no stale accounts stay, closes the login progress, and toasts the server message on the
     * UI thread.
     */
    private void clearAccountsAndShowError(String message) {
        UserGroup.getInstance().getAccountList().clear();
        TPLibAdapter.getDefaultInstance().loginHelper.dismissProgress();
        showMessageOnUiThread(message);
    }

    /**
     * For each user, serialises stock, futures, overseas and overseas-futures accounts, in that
     * order, into one record string. The old FBSAccountSequence file is deleted and the string is
     * written in its place with every "null" text removed. appendUserDetails also resets selected
     * flags from Y to N on the shared account objects as a side effect.
     */
    private void saveAccountSequence(List<UserInfo> list) {
        for (int index = 0; index < list.size(); ++index) {
            StringBuffer accountInfo = new StringBuffer();
            UserInfo accountObject = list.get(index);
            List<UserDetailInfo> accListSO = accountObject.getStockAccounts();
            appendUserDetails(accountInfo, accListSO, accListSO.size());
            List<UserDetailInfo> accListFO = accountObject.getFutureAccounts();
            appendUserDetails(accountInfo, accListFO, accListFO.size());
            List<UserDetailInfo> accListGO = accountObject.getOverseasAccounts();
            appendUserDetails(accountInfo, accListGO, accListGO.size());
            List<UserDetailInfo> accListEO = accountObject.getOverseasFutureAccounts();
            appendUserDetails(accountInfo, accListEO, accListEO.size());
            AccountFiles.delete(this, "FBSAccountSequence");
            AccountFiles.write(this, "FBSAccountSequence", ByteConverter.toBytes(accountInfo.toString().replace("null", "")));
        }
    }

    /**
     * Shown only when ACCInfo's change-password flag is exactly "Y"; the body text is the stored
     * CHANGE_PWD_ALERT preference. "Change now" opens a login controller for the first user with
     * function code 100103. "Not now" sends a password-state telegram and closes the dialog.
     * getTopFragmentForMenu calls this once per activity instance.
     */
    private void showPasswordChangeAlert() {
        ACCInfo aCCInfo = ACCInfo.getInstance();
        String changePasswordAlert = aCCInfo.getChangePasswordAlert();
        if (!TextUtils.isEmpty(changePasswordAlert) && changePasswordAlert.equals("Y")) {
            final TPLibAdapter tPLibAdapter = TPLibAdapter.getInstance(this);
            final TPLoginInfo tPLoginInfo = new TPLoginInfo();
            final PreferenceStore preferenceStore = new PreferenceStore(this);
            preferenceStore.load();
            String proStr = preferenceStore.getString("CHANGE_PWD_ALERT", "");
            new AlertDialog.Builder(this).setTitle(ACCInfo.getMessage("\u5bc6\u78bc\u8b8a\u66f4\u63d0\u9192"))
                    .setMessage(proStr).setCancelable(false)
                    .setPositiveButton(ACCInfo.getMessage("PW_CHANGE_NOW"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserInfo userInfo = UserGroup.getInstance().getUser(0);
                            tPLibAdapter.loginHelper.setLoginId(userInfo.getCustomerNo());
                            // SN has the form "G:" + server id + device suffix. The same form is
                            // used in the "Not now" branch and for launchAction's
                            // AccountVariable.deviceId.
                            tPLoginInfo.SN = "G:" + aCCInfo.getServerId() + AppSettings.getDeviceSuffix();
                            tPLoginInfo.TimeMargin = AppSettings.timeMargin;
                            tPLoginInfo.PhoneModel = AppConfig.phoneModel;
                            tPLoginInfo.PhoneIMEI = AppConfig.phoneImei;

                            LoginController view = tPLibAdapter.createLoginController(tPLibAdapter.loginHelper, tPLoginInfo, userInfo, tPLibAdapter.resultHolder);
                            // The function code is set before getView, so the controller is
                            // configured before its view is built.
                            view.setFunctionCode(100103);
                            view.getView();
                        }
                    })
                    .setNegativeButton(ACCInfo.getMessage("PW_CHANGE_NOT_NOW"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // branch and account start empty, so the isEmpty checks below always
                            // take the first account detail's values.
                            String branch = "", account = "", telegramFuncSign, idno = "", customerNo = "";
                            List<UserInfo> userInfoList = UserGroup.getInstance().getLoginUsers();
                            // With no login users, the request goes out with empty customer
                            // number, id, branch and account. With a user but no account details,
                            // the method returns before sending anything.
                            if (userInfoList.size() != 0) {
                                customerNo = userInfoList.get(0).getCustomerNo();
                                idno = userInfoList.get(0).getIdNo();
                                List<UserDetailInfo> userDetailInfo = userInfoList.get(0).getAccountDetails();
                                if (userDetailInfo.size() > 0) {
                                    UserDetailInfo userDetail = userDetailInfo.get(0);
                                    if (TextUtils.isEmpty(branch)) {
                                        branch = userDetail.getBranch();
                                    }
                                    if (TextUtils.isEmpty(account)) {
                                        account = userDetail.getAccount();
                                    }
                                } else {
                                    return;
                                }
                            }

                            tPLoginInfo.SN = "G:" + aCCInfo.getServerId() + AppSettings.getDeviceSuffix();
                            tPLoginInfo.TimeMargin = AppSettings.timeMargin;
                            tPLoginInfo.PhoneIMEI = AppConfig.phoneImei;
                            telegramFuncSign = OrderRequestBuilder
                                    .buildPasswordStateRequest(customerNo, branch, account,
                                            "", idno,
                                            "", "", tPLoginInfo.SN,
                                            tPLoginInfo.PhoneIMEI,
                                            tPLoginInfo.TimeMargin,
                                            aCCInfo.getServerId(),
                                            "",
                                            "",
                                            customerNo,
                                            null,
                                            "N",
                                            "Y");

                            // Fire-and-forget: both callbacks are empty, so a timeout or a reply
                            // changes nothing, and the dialog closes right after sending.
                            PublishTelegram.getInstance().queryStockWithSource(
                                    "p",
                                    "TP_SERVER",
                                    aCCInfo.getServerId(),
                                    telegramFuncSign,
                                    new ConnectionListener() {
                                        @Override
                                        public void onTimeout() {
                                        }

                                        @Override
                                        public void onResponse(TelegramResponse telegramResponse) {
                                        }
                                    });
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Runs on the first menu entry. When the group holds more than one user, every user after
     * index 0 is removed. Whatever getUsers then returns past index 0 is saved through
     * AccountStore under FBS and the channel id. With one user or none, only the account sequence
     * is written.
     */
    private void syncAccountGroup() {
        ArrayList<UserInfo> userGroup = new ArrayList<>();
        UserGroup userInfoGroup = UserGroup.getInstance();
        List<UserInfo> userInfoList = userInfoGroup.getUsers();
        if (userInfoList.size() > 1) {
            // Users are copied into a separate list first, so removeUser never alters the list
            // being iterated, even when getUsers returns the live list.
            for (int index = 1; index < userInfoList.size(); ++index) {
                userGroup.add(userInfoList.get(index));
            }
            for (int index = 0; index < userGroup.size(); ++index) {
                UserInfo deleteUserInfo = userGroup.get(index);
                userInfoGroup.removeUser(deleteUserInfo);
            }
            userInfoList = userInfoGroup.getUsers();
            UserInfo[] func = new UserInfo[userInfoList.size() - 1];
            for (int index = 0; index < func.length; ++index) {
                func[index] = userInfoList.get(index + 1);
            }
            AccountStore.saveUsers(this, "FBS", ACCInfo.getInstance().getChannelId(), func);
        }
        saveAccountSequence(userInfoList);
    }

    /**
     * Clears the pending call-app code and data kept in ServiceLocator.accountSettings.
     * dispatchFunction calls this after every code, handled or not, and handleCallApp calls it
     * after each order route.
     */
    private void clearTradeCaches() {
        ServiceLocator.accountSettings.setCallAppCode(null);
        ServiceLocator.accountSettings.setCallAppData(null);
    }

    /**
     * Builds a Theme_Light dialog without a title bar whose content fills the window. Used for the
     * research report and smart-order web views.
     */
    private Dialog createFullScreenDialog(RelativeLayout relativeLayout) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * Inflates actionbar_normal and finds its parts by the tags Text, BtnLeft and BtnRight. The
     * back button is twice the bar height wide and 0.85 of it tall, with a left margin of 0.15 of
     * it. Example: a 100 px bar gives a 200 by 85 px button with a 15 px margin.
     */
    private RelativeLayout createActionBarLayout(String title) {
        int actionBarNormal = (int) getResources().getDimension(R.dimen.actionbar_height);
        RelativeLayout actionBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.actionbar_normal, null, false);
        actionBarLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarNormal));
        ((TextView) actionBarLayout.findViewWithTag("Text")).setText(title);
        ((DratetoButton) actionBarLayout.findViewWithTag("BtnLeft")).setText("\u8fd4\u56de");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(actionBarNormal * 2, (int) (0.85 * actionBarNormal));
        layoutParams.leftMargin = (int) (0.15 * actionBarNormal);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ((DratetoButton) actionBarLayout.findViewWithTag("BtnLeft")).setLayoutParams(layoutParams);
        actionBarLayout.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentDialog is read at click time, not at build time. showResearchReport
                // assigns it right after adding this bar, before any click can happen.
                currentDialog.dismiss();
            }
        });
        // INVISIBLE rather than GONE, so the right button keeps its slot and the centred title
        // does not shift.
        actionBarLayout.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        return actionBarLayout;
    }

    /**
     * Entered from onCommandLoaded for W7021 pages. Extracts branch and account from the
     * comma-separated page text and sends a sign-state query. Its reply posts choice8 for state 0,
     * choice9 for states 1 and 2, choice11 for a failed reply, and choice10 on timeout.
     */
    private void handleSignAgreement(String page) {
        String branch = "";
        String account = "";
        String[] strArray = page.split(",");
        for (int index = 0; index < strArray.length; index++) {
            // A part containing DATA is "DATA:" followed by branch and account run together.
            // Characters 0–3 are the branch and 4–10 the account, so "DATA:12345678901" gives
            // branch 1234 and account 5678901; a shorter value throws. Other parts are key=value
            // pairs, tested by substring in the order DATA, BID, AC.
            if (strArray[index].contains("DATA")) {
                String[] splitData = strArray[index].split(":");
                if (splitData.length > 1) {
                    branch = splitData[1].substring(0, 4);
                    account = splitData[1].substring(4, 11);
                }
            } else if (strArray[index].contains("BID")) {
                branch = strArray[index].split("=")[1];
            } else if (strArray[index].contains("AC")) {
                account = strArray[index].split("=")[1];
            }
        }
        // If either piece is still empty, both are replaced with the first user's first stock
        // account, when such an account exists; otherwise the query goes out with what was found.
        if (TextUtils.isEmpty(branch) || TextUtils.isEmpty(account)) {
            UserInfo firstUser = UserGroup.getInstance().getUser(0);
            if (firstUser != null && firstUser.getStockAccounts().size() > 0) {
                UserDetailInfo firstStockAccount = firstUser.getStockAccounts().get(0);
                branch = firstStockAccount.getBranch();
                account = firstStockAccount.getAccount();
            }
        }
        String customerNo = "";
        UserInfo userInfo = UserGroup.getInstance().getUser(0);
        if (userInfo != null) {
            customerNo = userInfo.getCustomerNo();
        }

        String telegramFuncSign = OrderRequestBuilder
                .buildSignStateQuery(
                        UserGroup.getInstance().getCurrentUser(),
                        AppSettings.getDeviceId(),
                        AppConfig.phoneImei,
                        AppSettings.timeMargin,
                        branch,
                        account,
                        customerNo != null ? customerNo : "");

        // Final copies let the listener callbacks, which run later, capture the resolved branch
        // and account.
        final String finalAccount = account;
        final String finalBranch = branch;
        PublishTelegram.getInstance().queryStockWithSource(
                "p",
                "TP_SERVER",
                ACCInfo.getInstance().getServerId(),
                telegramFuncSign,
                new ConnectionListener() {
                    @Override
                    public void onTimeout() {
                        messageHandler.sendEmptyMessage(choice10);
                    }

                    @Override
                    public void onResponse(TelegramResponse telegramResponse) {
                        // Only sign states "0", "1" and "2" produce a message. Any other state, or
                        // a null parse result, leaves the user with no feedback.
                        if (telegramResponse.isSuccess()) {
                            TPTelegramData tpTelegramData = AccountResultHandler.parse(MyDrateto.this, telegramResponse);
                            if (tpTelegramData != null && !TextUtils.isEmpty(tpTelegramData.signState)) {
                                String signState = tpTelegramData.signState;
                                Message msg = new Message();
                                if (signState.equals("0")) {
                                    msg.what = choice8;
                                    String[] strArray = new String[]{finalBranch, finalAccount};
                                    Logger.log("TAZ_ACCDATA = " + finalBranch + "-" + finalAccount);
                                    msg.obj = strArray;
                                    messageHandler.sendMessage(msg);
                                } else if (signState.equals("1") || signState.equals("2")) {
                                    msg.what = choice9;
                                    String[] strArray = new String[]{signState, finalBranch, finalAccount};
                                    msg.obj = strArray;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = choice11;
                            msg.obj = telegramResponse.message;
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Reads an image from the app's private files directory. A missing file yields the bundled
     * logo instead. A file that cannot be decoded returns whatever createFromStream gives, which
     * can be null.
     */
    private Drawable loadDrawableFromFile(String fileName) {
        try {
            FileInputStream fileInputStream = openFileInput(fileName);
            Drawable drawable = Drawable.createFromStream(fileInputStream, fileName);
            try {
                fileInputStream.close();
            } catch (IOException ignored) {
            }
            return drawable;
        } catch (FileNotFoundException fileNotFoundException) {
            return ContextCompat.getDrawable(this, R.drawable.logo);
        }
    }

    /**
     * Builds the link that FBSEC opens. The base is ACCInfo's FBSEC_URL message, followed by
     * UserPID (the pid encoded by Codec), HASH, TS (the raw timestamp) and the URL-encoded user
     * name. The timestamp must hold at least 12 digits in yyyyMMddHHmm order, or substring throws.
     */
    private String buildExternalUrl(String timestamp) {
        String useToken = ACCInfo.getMessage("FBSEC_URL");
        UserInfo userInfo = UserGroup.getInstance().getUser(0);
        String customerNo = userInfo.getPid();
        int year = Integer.parseInt(timestamp.substring(0, 4));
        int month = Integer.parseInt(timestamp.substring(4, 6));
        int day = Integer.parseInt(timestamp.substring(6, 8));
        int hour = Integer.parseInt(timestamp.substring(8, 10));
        int minute = Integer.parseInt(timestamp.substring(10, 12));
        UserInfo userInfo2 = UserGroup.getInstance().getUser(0);
        userInfo2.getName();
        Hasher hasher = new Hasher();
        // The hash covers a fixed prefix, then the hash of the pid joined with the weighted sum
        // month×3 + day×6 + hour×2 + minute×9, then the year; the result is lowercased. Example:
        // month 1, day 2, hour 3 and minute 4 give 3 + 12 + 6 + 36 = 57.
        String key = hasher.hash("YOUR_HASH_PREFIX" + hasher.hash(customerNo + (month * 3 + day * 6 + hour * 2 + minute * 9)) + year);
        key = key.toLowerCase();
        Codec codec = new Codec();
        customerNo = codec.encode(customerNo.getBytes(StandardCharsets.UTF_8));
        String requestStr = "";
        requestStr = "UserPID=" + customerNo + "&HASH=" + key + "&TS=" + timestamp + "&UserName=" + URLEncoder.encode(userInfo.getName());
        return useToken + requestStr;
    }

    /**
     * Order data for the FO and OO call-app routes: a 12-element array with the symbol at index 1,
     * and index 2 set to "0" for futures (b false) or left empty for options (b true). Every other
     * slot is empty.
     */
    private String[] buildFoOrderData(final String s, final boolean b) {
        return new String[]{"", s, b ? "" : "0", "", "", "", "", "", "", "", "", ""};
    }

    /**
     * Parses a file-download reply. Bytes 0–20 hold the file name and bytes 21–35 the version. The
     * size is read at offset 36, and the payload starts at offset 41 for fileSize bytes. A zero or
     * negative size leaves data unset, so callers check fileSize first.
     */
    private TPTelegramData parseTelegramFile(TelegramResponse telegramResponse) {
        TPTelegramData tpTelegramData = new TPTelegramData();
        tpTelegramData.fileName = ConfigLoader.readString(telegramResponse.data, 0, 21);
        tpTelegramData.version = ConfigLoader.readBytes(telegramResponse.data, 21, 15);
        tpTelegramData.fileSize = ByteUtil.readInt(telegramResponse.data, 36);
        if (tpTelegramData.fileSize > 0) {
            tpTelegramData.data = ConfigLoader.readBytes(telegramResponse.data, 41, tpTelegramData.fileSize);
        }
        return tpTelegramData;
    }

    /**
     * Lists icon file names to preload: the fixed first icon, then the value side of each mapping
     * entry in stock, FO, GO and EO order. appendMenuIcons returns the list it was given, so all
     * four calls fill the same list.
     */
    private ArrayList<String> collectHomeMenuIcons() {
        Properties home = ConfigLoader.getConfig(this);
        ArrayList<String> iconsList = new ArrayList<>();
        iconsList.add("ic_trade_func_0" + ".png");
        ArrayList<String> arrayListStock = appendMenuIcons(home.getProperty("HOME_FUNCTION_MAPPING_STOCK"), iconsList);
        ArrayList<String> arrayListFO = appendMenuIcons(home.getProperty("HOME_FUNCTION_MAPPING_FO"), arrayListStock);
        ArrayList<String> arrayListGO = appendMenuIcons(home.getProperty("HOME_FUNCTION_MAPPING_GO"), arrayListFO);
        ArrayList<String> arrayListEO = appendMenuIcons(home.getProperty("HOME_FUNCTION_MAPPING_EO"), arrayListGO);

        return arrayListEO;
    }

    /**
     * mapping has the form "key=icon,key=icon"; each non-empty icon adds "icon.png" once. Example:
     * "A=ic_x,B=,C=ic_x" adds only "ic_x.png", because B has an empty value and C repeats it. A
     * null mapping property throws on split.
     */
    private ArrayList<String> appendMenuIcons(String mapping, ArrayList<String> arrayList) {
        String[] entries = mapping.split(",");
        for (String s : entries) {
            String[] pair = s.split("=");
            String key = pair[0];
            String iconName = null;
            if (pair.length > 1) {
                iconName = pair[1];
            }
            if (!TextUtils.isEmpty(iconName)) {
                String icon_name = iconName + ".png";
                if (!arrayList.contains(icon_name)) {
                    arrayList.add(icon_name);
                }
            }
        }
        return arrayList;
    }

    /**
     * Picks the size variant by screen width in pixels: up to 720 gives _720, up to 960 gives
     * _960, up to 1080 gives _1080, and anything wider gives _1440. Example: a 1080-pixel-wide
     * screen with name bg_logo_christmas asks for bg_logo_christmas_1080. getLogoResourceId then
     * maps that name to a drawable.
     */
    private Drawable getThemeDrawable(String name) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        String identifier;
        if (width <= 720) {
            identifier = name + "_" + "720";
        } else if (width <= 960) {
            identifier = name + "_" + "960";
        } else if (width <= 1080) {
            identifier = name + "_" + "1080";
        } else {
            identifier = name + "_" + "1440";
        }
        return ContextCompat.getDrawable(this, getLogoResourceId(identifier));
    }

    /**
     * Handles the old-format theme list. Returns the first entry whose yyyyMMdd range includes
     * today, inclusive at both ends, and whose theme_png is non-empty, loaded from the files
     * directory. yyyyMMdd digits read as integers keep calendar order, which makes the integer
     * range test valid. A JSON or number error ends the search and returns null.
     */
    private Drawable pickSeasonalDrawable(JSONArray jSONArray) {
        Drawable drawable = null;
        String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jsonObject = jSONArray.getJSONObject(i);
                String startdate = jsonObject.getString("startdate");
                String enddate = jsonObject.getString("enddate");
                if (Integer.valueOf(todayDate) >= Integer.valueOf(startdate) && Integer.valueOf(todayDate) <= Integer.valueOf(enddate)) {
                    String theme_png = jsonObject.getString("theme_png");
                    if (!theme_png.equals("")) {
                        drawable = loadDrawableFromFile(theme_png);
                        return drawable;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Codes in this list are recorded under their own name by recordFunction. Matching is exact
     * and case-sensitive.
     */
    private boolean isFbsFunction(String type) {
        String[] fbsFunctions = {"FBSTAZ", "FBSSALSE", "FBSEC", "FBSUS", "FBSUST", "FBSFUND", "FBSRQ", "FBSOB", "FBSACManege",
                "FBSKYC", "FBSMC", "FBSMERGE", "FBSREPORT", "FBSESG", "FBSQUOTA", "FBSLEND", "FBSCHDACCOUNT", "FBSTWSTREGU", "AGREESIGN",
                "AGREESIGNGO", "AGREESIGNFO", "W04001", "W3126", "W13015", "FBSBlockST", "FBSACCSLOGIC", "FBSSTRADE", "FBSSTRADESO", "FBSSTRADEFO", "FBSASSET", "FBSFRPAY"};
        for (int i = 0; i < fbsFunctions.length; i++) {
            if (type.equals(fbsFunctions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a theme identifier to a bundled drawable by substring. The season or festival name is
     * tested first, then 720, 960 or 1080 in the name, with 1440 as the fallback. Example:
     * "bg_logo_halloween_960" gives bg_logo_halloween_960. The order of tests matters, because the
     * first name that matches wins.
     */
    private int getLogoResourceId(String string) {
        if (string.contains("bg_logo_season_fall")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_season_fall_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_season_fall_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_season_fall_1080;
            } else {
                return R.drawable.bg_logo_season_fall_1440;
            }
        } else if (string.contains("bg_logo_halloween")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_halloween_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_halloween_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_halloween_1080;
            } else {
                return R.drawable.bg_logo_halloween_1440;
            }
        } else if (string.contains("bg_logo_season_winter")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_season_winter_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_season_winter_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_season_winter_1080;
            } else {
                return R.drawable.bg_logo_season_winter_1440;
            }
        } else if (string.contains("bg_logo_christmas")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_christmas_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_christmas_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_christmas_1080;
            } else {
                return R.drawable.bg_logo_christmas_1440;
            }
        } else if (string.contains("bg_logo_lunaryear")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_lunaryear_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_lunaryear_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_lunaryear_1080;
            } else {
                return R.drawable.bg_logo_lunaryear_1440;
            }
        } else if (string.contains("bg_logo_valentinesday")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_valentinesday_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_valentinesday_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_valentinesday_1080;
            } else {
                return R.drawable.bg_logo_valentinesday_1440;
            }
        } else if (string.contains("bg_logo_season_spring")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_season_spring_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_season_spring_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_season_spring_1080;
            } else {
                return R.drawable.bg_logo_season_spring_1440;
            }
        } else if (string.contains("bg_logo_earthday")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_earthday_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_earthday_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_earthday_1080;
            } else {
                return R.drawable.bg_logo_earthday_1440;
            }
        } else if (string.contains("bg_logo_mothersday")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_mothersday_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_mothersday_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_mothersday_1080;
            } else {
                return R.drawable.bg_logo_mothersday_1440;
            }
        } else if (string.contains("bg_logo_season_summer")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_season_summer_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_season_summer_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_season_summer_1080;
            } else {
                return R.drawable.bg_logo_season_summer_1440;
            }
        } else if (string.contains("bg_logo_dragonboatfestival")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_dragonboatfestival_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_dragonboatfestival_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_dragonboatfestival_1080;
            } else {
                return R.drawable.bg_logo_dragonboatfestival_1440;
            }
        } else if (string.contains("bg_logo_fathersday")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_fathersday_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_fathersday_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_fathersday_1080;
            } else {
                return R.drawable.bg_logo_fathersday_1440;
            }
        } else if (string.contains("bg_logo_moonfestival")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_moonfestival_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_moonfestival_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_moonfestival_1080;
            } else {
                return R.drawable.bg_logo_moonfestival_1440;
            }
        } else if (string.startsWith("bg_logo_normal")) {
            if (string.contains("720")) {
                return R.drawable.bg_logo_normal_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_normal_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_normal_1080;
            } else {
                return R.drawable.bg_logo_normal_1440;
            }
        } else {
            // Any name matching no theme, including the plain bg_logo that applyLogoBackground
            // asks for, uses the bg_logo set sized by the same width digits.
            if (string.contains("720")) {
                return R.drawable.bg_logo_720;
            } else if (string.contains("960")) {
                return R.drawable.bg_logo_960;
            } else if (string.contains("1080")) {
                return R.drawable.bg_logo_1080;
            } else {
                return R.drawable.bg_logo_1440;
            }
        }
    }

    /**
     * Walks the first size entries of the list. Every caller here passes the list's own size. A Y
     * selection is set to N on the shared UserDetailInfo object, so other readers see the change.
     * getSelected must be non-null, or equals throws.
     */
    private void appendUserDetails(StringBuffer stringBuffer, List<UserDetailInfo> list, int size) {
        for (int i = 0; i < size; i++) {
            if (list.get(i).getSelected().equals("Y")) {
                list.get(i).setSelected("N");
            }
            appendSegment(stringBuffer, list.get(i).getMarketType(), list.get(i).getBranch(), list.get(i).getAccount());
        }
    }

    /**
     * Sets the width-matched bg_logo background and returns the same layout, so addLabelRow can
     * use it as its root.
     */
    private LinearLayout applyLogoBackground(LinearLayout linearLayout) {
        linearLayout.setBackground(getThemeDrawable("bg_logo"));
        return linearLayout;
    }

    /**
     * Sets up the new-theme bottom bar. Codes and names come from the V1 default keys, or from the
     * FBS keys when trading is allowed. The current fragment receives both arrays through
     * onActivityResult with request code 1011. The stock-detail bottom frame is hidden, and a
     * fresh BottomMenuView with the portfolio item preselected replaces the contents of
     * custom_bottom_menu.
     */
    private void setupNewBottomMenu(View view) {
        RelativeLayout bottomMenuFrame = view.findViewById(R.id.stock_detail_frame_bottom);
        ViewCompat.setTranslationZ(bottomMenuFrame, DisplayUtil.toPixel(this, 10));
        ViewCompat.setElevation(bottomMenuFrame, DisplayUtil.toPixel(this, 10));
        String bottomCodesStr;
        String bottomNamesStr;
        // && binds tighter than ||, so the defaults apply when trading is off, or when product
        // type is 100003 without full trade.
        if (!AppSettings.tradeEnabled || AppSettings.productType == 100003 && !AppSettings.fullTrade) {
            bottomCodesStr = ConfigLoader.getConfig(this).getProperty("BUTTON_CODE_V1_DEFAULT");
            bottomNamesStr = ConfigLoader.getConfig(this).getProperty("BUTTON_NAME_V1_DEFAULT");
        } else {
            bottomCodesStr = ConfigLoader.getConfig(this).getProperty("FBS_BUTTON_CODE");
            bottomNamesStr = ConfigLoader.getConfig(this).getProperty("FBS_BUTTON_NAME");
        }

        String[] tempBottomCodes = bottomCodesStr.split(",");
        String[] tempBottomNames = bottomNamesStr.split(",");

        // Both arrays are sized from the code count, not the name count.
        bottomIcons = new ImageView[tempBottomCodes.length];
        bottomLabels = new DratetoTextView[tempBottomCodes.length];

        bottomCodes = tempBottomCodes;
        bottomNames = tempBottomNames;
        Bundle b = new Bundle();
        b.putStringArray("bottomCodeArray", bottomCodes);
        b.putStringArray("bottomNameArray", bottomNames);

        // The fragment is told directly through onActivityResult with result code 0, carrying the
        // arrays as Intent extras; getCurrentFragment must return a fragment here.
        Fragment f = getCurrentFragment();
        f.onActivityResult(1011, 0, new Intent().putExtras(b));

        view.findViewById(R.id.stock_detail_frame_bottom).setVisibility(View.GONE);
        portalBottomMenu = new BottomMenuView(this, false);
        ThemeUtils.applyBottomMenuTheme(this, portalBottomMenu, false);
        TextView textViewPortfolio = portalBottomMenu.findViewById(R.id.textView_portfolio);
        textViewPortfolio.setSelected(true);
        ImageView imageViewPortfolio = portalBottomMenu.findViewById(R.id.imageView_portfolio);
        // performClick runs the portfolio item's click handler, then the pressed-state image is
        // set explicitly on the same view.
        imageViewPortfolio.performClick();
        ((ImageView) portalBottomMenu.findViewById(R.id.imageView_portfolio)).setBackground(ContextCompat.getDrawable(this, R.drawable.new_portal_portfolio_pressed));
        ViewGroup bottomMenuContainer = view.findViewById(R.id.custom_bottom_menu);
        bottomMenuContainer.setVisibility(View.VISIBLE);
        bottomMenuContainer.removeAllViews();
        bottomMenuContainer.setBackgroundColor(Color.TRANSPARENT);
        bottomMenuContainer.addView(portalBottomMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Toast helper that callers off the main thread can use. runOnUiThread runs the toast at once
     * when already on the main thread and posts it otherwise.
     */
    private void showMessageOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.makeToast(MyDrateto.this, message).show();
            }
        });
    }

    /**
     * Writes the whole byte array to path, replacing any existing file.
     */
    private void writeBytesToFile(byte[] bytes, String path) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        fos.write(bytes);
        fos.close();
    }

    /**
     * Html.fromHtml renders the server message as styled text. OK calls onCommandLoaded with a
     * null page and caapi as samePage, so the mapped command is handled as if its page had just
     * loaded. caapi must be non-null, because onCommandLoaded calls contains on it.
     */
    private void showNotificationDialog(String message, String caapi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(
                        ACCInfo.getInstance().getMessage("OK"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onCommandLoaded(null, caapi);
                            }
                        }).show();
    }

    /**
     * Records usage. Codes in isFbsFunction go under their own name, FBS_WEBACUTION goes under
     * WebAuction, and every other code goes under AccountsDetail with the code as the second
     * field.
     */
    @Override
    public void recordFunction(String code, String name) {
        if (isFbsFunction(code)) {
            ActionManager.getInstance().record(code, "", name);
        } else if (code.equals("FBS_WEBACUTION")) {
            ActionManager.getInstance().record("WebAuction", "", name);
        } else {
            ActionManager.getInstance().record("AccountsDetail", code, name);
        }
    }

    @Override
    public void bindItemView(View view, STKItem item, String field, int position) {

    }

    /**
     * Only detail is used. It names the submenu to open, such as a %-prefixed command code passed
     * from launchAction.
     */
    @Override
    public void notifyError(String code, int pageId, String detail) {
        FunctionLauncher.with(this).launch(FunctionLauncher.PAGE_SUB_MENU, detail);
    }

    /**
     * Forwards to openFunction, so clearKey (and removeKey, which calls it) opens a function
     * rather than deleting anything.
     */
    @Override
    public void clearKey(String clearKey) {
        openFunction(clearKey);
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean onItemAction(Context context, STKItem item, int itemCount, String title, boolean isSend) {
        return false;
    }

    /**
     * Scales the font back to normal when the system font scale is above 1.
     *
     * @param newConfig device configuration
     */
    @Override
    public void adjustFontScale(Configuration newConfig) {
        // Example: density 3.0 with fontScale 1.3 would give scaledDensity 3.9. Clamping makes it
        // 3.0, equal to density, so sp text renders at its design size. Scales of 1 or less are
        // left alone. The passed Configuration is modified in place.
        if (newConfig.fontScale > 1) {
            Logger.log("fontScale=" + newConfig.fontScale);
            Logger.log("font too big. scale down...");

            newConfig.fontScale = 1;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = newConfig.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(newConfig, metrics);
        }
    }

    @Override
    public String[] buildMenuItems(STKItem item, String itemsName, String data, String code) {
        return new String[0];
    }

    /**
     * Acts on launch intents that carry a scheme and data. It sets menu mode 7, turns the URI into
     * call-app data through pluginApi, and stores its DratetoAction query parameter as the
     * call-app code in both ACCInfo and accountSettings. Returns true in every case.
     */
    @Override
    public boolean handleLaunchIntent() {
        if (getIntent() != null && getIntent().getScheme() != null && getIntent().getData() != null) {
            PreferenceStore settings = new PreferenceStore(this);
            settings.load();
            settings.putString("FBS_MenuMode", "7");
            Logger.log("MyDrateto callApp getIntent().getData() = " + getIntent().getData());
            String callAppData = ServiceLocator.pluginApi.parseUri(getIntent().getData());
            AppContext.callAppData = callAppData;
            Uri uri = Uri.parse(callAppData);
            // getQueryParameter returns null when DratetoAction is absent, and that null is stored
            // as the code.
            String code = uri.getQueryParameter("DratetoAction");
            ACCInfo.getInstance().setCallAppCode(code);
            ServiceLocator.accountSettings.setCallAppCode(code);
            ServiceLocator.accountSettings.setCallAppData(callAppData);
        }
        // Login flow already finished: handle the call-app request now.
        if (FlowManager.getInstance().getState() == 6) {
            // Clearing the intent data afterwards keeps a later pass over the same intent from
            // running the request a second time.
            handleCallApp();
            getIntent().setData(null);
        }

        return true;
    }

    @Override
    public BaseTrade getTradeByEvent(EnumSet.EventType type) {
        return null;
    }

    @Override
    public void attachView(Activity activity, View view) {

    }

    @Override
    public Bundle onSaveState(Bundle outState) {
        return null;
    }

    /**
     * Fetches the template file list on a new thread. For each EDDA entry whose date differs from
     * the stored DATE_<name> value, it downloads that file. Zip files are unpacked into the files
     * directory, deleted, and the templates reloaded. The home icon preload starts immediately and
     * does not wait for any of this.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = RequestBuilder.getInstance().getFileUrl("FILES", "00000000000000", "COM", ".TXT");

                PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", AppSettings.getServerId(), url, new ConnectionListener() {
                    @Override
                    public void onTimeout() {
                        // The timeout toast is shown from the connection callback directly,
                        // without going through messageHandler.
                        DialogUtil.makeToast(MyDrateto.this, "\u53d6\u5f97\u6a23\u677f\u6a94\u6848\u6e05\u55ae\u903e\u6642!").show();
                    }

                    @Override
                    public void onResponse(TelegramResponse result) {
                        try {
                            TPTelegramData tpTd = parseTelegramFile(result);
                            if (tpTd.isSuccess() && tpTd.fileSize > 0) {
                                String fileStr = ConfigLoader.toText(tpTd.data);
                                PreferenceStore store = TradeUtility.getSettings(MyDrateto.this);
                                // List format: the first line is "@N" with the entry count,
                                // followed by N lines of "date;...;name". Example: "@2" gives
                                // length 2 and reads items[1] and items[2]. Fewer lines than N
                                // throw, which stops the loop with a toast while downloads already
                                // started continue.
                                String[] items = fileStr.split("\r\n");
                                try {
                                    int length = Integer.valueOf(items[0].replace("@", ""));
                                    for (int i = 0; i < length; i++) {
                                        String[] temp = items[i + 1].split(";");

                                        if (temp.length > 2 && temp[2].startsWith("EDDA")) {
                                            // The stored date is compared with the entry's date
                                            // for inequality, not order, so any change on the
                                            // server, older or newer, triggers a download.
                                            String serverDate = store.getString("DATE_" + temp[2], "");
                                            if (temp.length > 0 && !temp[0].equals(serverDate)) {
                                                PreferenceStore store2 = TradeUtility.getSettings(MyDrateto.this);

                                                String url = RequestBuilder.getInstance().getFileUrl(temp[2], "00000000000000", "COM", "");
                                                PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", AppSettings.getServerId(), url, new ConnectionListener() {
                                                    @Override
                                                    public void onTimeout() {
                                                    }

                                                    @Override
                                                    public void onResponse(TelegramResponse result) {
                                                        TPTelegramData tpTd = parseTelegramFile(result);
                                                        if (tpTd.fileSize > 0) {
                                                            try {
                                                                String target = getFilesDir().getPath() + "/" + tpTd.fileName;
                                                                writeBytesToFile(tpTd.data, target);
                                                                // Zip files are extracted and removed; any other
                                                                // file stays where it was written. In both cases the
                                                                // date is recorded only after the write succeeded,
                                                                // so a failed download is retried on the next
                                                                // restore.
                                                                if (target.endsWith(".zip")) {
                                                                    unzipFile(target, getFilesDir().getPath() + "/", length);
                                                                    File delFile = new File(target);
                                                                    delFile.delete();
                                                                    store2.putString("DATE_" + temp[2], temp[0]);
                                                                    reloadTemplates();
                                                                } else {
                                                                    store2.putString("DATE_" + temp[2], temp[0]);
                                                                }
                                                            } catch (Exception e) {
                                                                // Write or extraction errors, including the
                                                                // RuntimeException rethrown by unzipFile, are
                                                                // toasted with the file name and leave its stored
                                                                // date unchanged.
                                                                e.printStackTrace();
                                                                DialogUtil.makeToast(MyDrateto.this, "Get " + temp[2] + " failed.\n" + e.getMessage()).show();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DialogUtil.makeToast(MyDrateto.this, e.getMessage()).show();
                                }
                            } else {
                                // A failed reply toasts its own message. A successful reply with
                                // no file data shows a fixed message instead.
                                if (!tpTd.isSuccess()) {
                                    DialogUtil.makeToast(MyDrateto.this, tpTd.message).show();
                                } else {
                                    DialogUtil.makeToast(MyDrateto.this, "\u6a23\u677f\u6a94\u6848\u6e05\u55ae\u4e0d\u5b58\u5728").show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtil.makeToast(MyDrateto.this, e.getMessage()).show();
                        }
                    }
                });
            }
        }).start();

        preloadHomeImages();
    }

    /**
     * The error text is shown through MessagePresenter, anchored to the activity_root view.
     */
    @Override
    public void showMessage(String errorMessage) {
        MessagePresenter.showError(this, findViewById(R.id.activity_root), errorMessage);
    }

    @Override
    public boolean canShowAction(Context context, STKItem item, int itemCount, String title) {
        return false;
    }

    /**
     * Builds the label column on the login background: the themed logo background, a spacer, the
     * caller's version text in black at 18 units with id 1100, then a line showing the app's
     * version code and name.
     */
    @Override
    public void addLabelRow(LinearLayout linearLayout, String versionText) {
        ViewGroup root = applyLogoBackground(linearLayout);

        // Blank lines push the labels down below the logo.
        TextView spaceText = new TextView(this);
        spaceText.setText("\n\n\n\n\n\n\n\n\n\n\n\n\n");

        root.addView(spaceText);

        TextView text = new TextView(this);
        text.setTextColor(0xff000000);
        text.setId(1100);
        // DisplayUtil.toPixel converts to pixels first, and COMPLEX_UNIT_PX stops setTextSize from
        // scaling the value again.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixel(this, 18));
        text.setText(versionText);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lp.topMargin = 50;
        lp.leftMargin = 10;
        root.addView(text, lp);

        TextView v = new TextView(this);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixel(this, 12));
        v.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        v.setText("Version Code/Name:" + AppSettings.getVersionCode() + "/" + AppSettings.getVersionName());
        // -1 is MATCH_PARENT for both width and height, so with RIGHT|BOTTOM gravity this text
        // sits in the bottom-right corner of the remaining space.
        root.addView(v, new LinearLayout.LayoutParams(-1, -1));
    }

    @Override
    public boolean isSupported(String data) {
        return true;
    }

    @Override
    public boolean onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionCallback stateChecker) {
        return super.onPermissionResult(requestCode, permissions, grantResults, stateChecker);
    }

    /**
     * Same as dispatchFunction with no extra data; clearTradeCaches runs there afterwards.
     */
    public void openFunction(String param) {
        dispatchFunction(param, null);
    }

    /**
     * Handles FBSMC notifications. In FlowManager state 6 the message centre opens at once and
     * hasLoginHTML is set. In any other state, FBSMC is parked as the call-app code for
     * handleCallApp. The post data is stored under FBSMC_POSTDATA in both cases. Other event types
     * and a null config go to the base class.
     */
    @Override
    public void handleNotification(Bundle config) {
        if (config != null) {
            String eventType = config.getString("EventType");
            if (!TextUtils.isEmpty(eventType) && eventType.equals("FBSMC")) {
                String postData = config.getString("FBSMCPOSTDATA", "");
                if (FlowManager.getInstance().getState() == 6) {
                    settings.putBoolean("hasLoginHTML", true);
                    openFunction(eventType);
                } else {
                    ACCInfo.getInstance().setCallAppCode("FBSMC");
                    ServiceLocator.accountSettings.setCallAppCode("FBSMC");
                }
                settings.putString("FBSMC_POSTDATA", postData);
            } else {
                super.handleNotification(config);
            }
        } else {
            super.handleNotification(config);
        }
    }

    /**
     * Maps a function code to an FBS_PostWebView launch whose Config carries FUTURE_NAME, TXID,
     * PLATFORM and TITLE, or to another page or a dialog for a few codes. data is an optional
     * String in part&key=value&... form whose values are read by position, not by key. Unknown
     * codes open nothing.
     */
    public void dispatchFunction(String code, Object data) {
        Bundle bundle = new Bundle();
        Bundle config = new Bundle();
        switch (code) {
            case "FBSACCSLOGIC": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u5e33\u52d9\u6a21\u5f0f\u8a2d\u5b9a");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSESG": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", "ESG");
                config.putString("PLATFORM", "a");
                config.putString("TITLE", "ESG\u5c08\u5340");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSKYC": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", "KYC_O_01");
                config.putString("PLATFORM", "W04");
                config.putString("TITLE", "\u98a8\u96aa\u8a55\u4f30");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSCHDACCOUNT": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u7dda\u4e0a\u8b8a\u66f4\u4ea4\u5272\u6236");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSTWSTREGU": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", "DCA_O_01");
                config.putString("PLATFORM", "a");
                config.putString("TITLE", "\u53f0\u80a1\u5b9a\u671f\u5b9a\u984d");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSMERGE": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "A");
                config.putString("TITLE", "\u516c\u958b\u6536\u8cfc");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            // Both overseas-stock codes need a first user with at least one overseas account and a
            // non-null type-2 account list; otherwise the no-account dialog opens with the code.
            // FBSUST also sets ISUST to true and uses its own title.
            case "FBSUS":
            case "FBSUST": {
                UserInfo userInfo = UserGroup.getInstance().getUser(0);
                if (userInfo != null && userInfo.getOverseasAccounts().size() > 0 && userInfo.getAccountsByType(2) != null) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FBS_PostWebView");
                    config.putString("FUTURE_NAME", "FBS_US");
                    config.putString("TXID", "FBS_O_01");
                    config.putString("PLATFORM", "22");
                    if (code.equals("FBSUST")) {
                        config.putBoolean("ISUST", true);
                        config.putString("TITLE", "\u6d77\u5916\u80a1\u5e02(\u667a\u6167\u4e0b\u55ae)");
                    } else {
                        config.putString("TITLE", "\u6d77\u5916\u80a1\u5e02");
                    }
                    bundle.putBundle("Config", config);
                    startFunction(bundle);
                } else {
                    showNoAccountDialog(code);
                }
            }
            break;
            case "FBSOB":
            case "FBSRQ": {
                UserInfo userInfo = UserGroup.getInstance().getUser(0);
                if (userInfo != null && userInfo.getOverseasAccounts().size() > 0 && userInfo.getAccountsByType(2) != null) {
                    // FBSRQ and FBSOB share the account test but open different TXIDs and
                    // platforms.
                    if (code.equals("FBSRQ")) {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FBS_PostWebView");
                        config.putString("FUTURE_NAME", code);
                        config.putString("TXID", "DCA_O_01");
                        config.putString("PLATFORM", "3");
                        config.putString("TITLE", "\u7f8e\u80a1\u5b9a\u671f\u5b9a\u984d");
                        bundle.putBundle("Config", config);
                        startFunction(bundle);
                    } else {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FBS_PostWebView");
                        config.putString("FUTURE_NAME", code);
                        config.putString("TXID", "BOND_O_01");
                        config.putString("PLATFORM", "a");
                        config.putString("TITLE", "\u6d77\u5916\u50b5\u5238");
                        bundle.putBundle("Config", config);
                        startFunction(bundle);
                    }
                } else {
                    showNoAccountDialog(code);
                }
            }
            break;
            case "FBSSALSE": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u806f\u7d61\u71df\u696d\u54e1");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSFUND": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", "FBS_FMT");
                config.putString("TXID", "IFUM_O_01");
                config.putString("PLATFORM", "W04");
                config.putString("TITLE", "\u57fa\u91d1\u5c08\u5340");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBS_WEBACUTION": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "WebAuction");
                bundle.putString("HeaderName", "\u6709\u50f9\u8b49\u5238\u7af6\u62cd");
                startFunction(bundle);
            }
            break;
            case "FBSLEND": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "a");
                config.putString("TITLE", "\u501f\u5238\u5c08\u5340");
                // The call-app param is split on "=", and the third piece, if non-empty, becomes
                // arriveID. Example: "a=b=ID7" gives arriveID "ID7".
                if (!TextUtils.isEmpty(ACCInfo.getInstance().getCallAppParam())) {
                    String[] temp = ACCInfo.getInstance().getCallAppParam().split("=");
                    if (temp.length > 2 && !TextUtils.isEmpty(temp[2])) {
                        config.putString("arriveID", temp[2]);
                    }
                }
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSQUOTA": {
                // Needs at least one account from getAccounts(this, 0). Without one, the
                // ERR_SOULIST_NULL message is recorded and toasted and nothing opens.
                List<UserDetailInfo> accList = UserGroup.getInstance().getAccounts(this, 0);
                if (accList == null || accList.isEmpty()) {
                    String message = ACCInfo.getInstance().getMessage("ERR_SOULIST_NULL");
                    logFunction(code, "", message);
                    ToastUtil.show(this, message);
                } else {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FBS_PostWebView");
                    config.putString("FUTURE_NAME", code);
                    config.putString("TXID", "QUOTA");
                    config.putString("PLATFORM", "a");
                    config.putString("TITLE", "\u8abf\u984d\u5c08\u5340");
                    bundle.putBundle("Config", config);
                    startFunction(bundle);
                }
            }
            break;
            case "FBSSTRADESO":
            case "FBSSTRADEFO":
            case "FBSSTRADE": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                // All three condition-order codes share FUTURE_NAME FBSSTRADE; TXID keeps the
                // original code and the title is chosen by code.
                config.putString("FUTURE_NAME", "FBSSTRADE");
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                String title = "";
                if (code.equals("FBSSTRADE")) {
                    title = "\u689d\u4ef6\u55ae";
                } else if (code.equals("FBSSTRADESO")) {
                    title = "\u8b49\u5238\u689d\u4ef6\u4e0b\u55ae";
                } else if (code.equals("FBSSTRADEFO")) {
                    title = "\u671f\u6b0a\u689d\u4ef6\u4e0b\u55ae";
                }
                config.putString("TITLE", title);
                // Data such as "x&page=P1&mkt=M&acc=A" gives C_PAGECODE P1, C_MARKET M and C_ACC
                // A. The part before the first & is ignored, at least three parts are needed for
                // any value, and parts without "=" are skipped.
                if (data != null) {
                    String[] temp = ((String) data).split("&");
                    if (temp.length > 2) {
                        if (!TextUtils.isEmpty(temp[1])) {
                            String[] temp2 = temp[1].split("=");
                            if (temp2.length >= 2) {
                                config.putString("C_PAGECODE", temp2[1]);
                            }
                        }
                        if (!TextUtils.isEmpty(temp[2])) {
                            String[] temp2 = temp[2].split("=");
                            if (temp2.length >= 2) {
                                config.putString("C_MARKET", temp2[1]);
                            }
                        }
                        if (temp.length > 3 && !TextUtils.isEmpty(temp[3])) {
                            String[] temp2 = temp[3].split("=");
                            if (temp2.length >= 2) {
                                config.putString("C_ACC", temp2[1]);
                            }
                        }
                    }
                }
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSBlockST": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", "FBSBlockST");
                config.putString("TXID", "FBSBlockST");
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u51fa\u501f/\u64d4\u4fdd/\u9650\u5236\u8ce3\u51fa\u80a1\u7968");
                // An explicit account string passed as data wins. Otherwise the first stock
                // account is formatted as branch-account, for example 1234-5678901. With no stock
                // account the value stays empty.
                String account = "";
                if (data != null) {
                    account = (String) data;
                } else {
                    UserInfo userInfo = UserGroup.getInstance().getUser(0);
                    if (userInfo != null && userInfo.getStockAccounts().size() > 0) {
                        UserDetailInfo userDetailInfo = userInfo.getStockAccounts().get(0);
                        account = userDetailInfo.getBranch() + "-" + userDetailInfo.getAccount();
                    }
                }
                config.putString("BLOCKST_ACC", account);
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "W3126":
            case "W13015": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u7dda\u4e0a\u8b8a\u66f4\u57fa\u672c\u8cc7\u6599");
                if (data != null) {
                    config.putString("arriveID", (String) data);
                }
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSASSET": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", "FBSASSET");
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u8cc7\u7522\u7e3d\u89bd");
                // C_PAGECODE is read from the second part only when data has at least four parts,
                // while C_IS_DARKMODE needs just three.
                if (data != null) {
                    String[] temp = ((String) data).split("&");
                    if (temp.length > 3 && !TextUtils.isEmpty(temp[1])) {
                        String[] temp2 = temp[1].split("=");
                        if (temp2.length >= 2) {
                            config.putString("C_PAGECODE", temp2[1]);
                        }
                    }
                    if (temp.length > 2 && !TextUtils.isEmpty(temp[2])) {
                        String[] temp2 = temp[2].split("=");
                        if (temp2.length >= 2) {
                            config.putString("C_IS_DARKMODE", temp2[1]);
                        }
                    }
                }
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSFRPAY": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", "FBSFBSFRPAY");
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u878d\u8cc7\u73fe\u511f\u53ca\u8ffd\u7e73");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSACManeger": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", "FBSACM");
                config.putString("TXID", "BrokerageProject");
                config.putString("PLATFORM", "W04");
                config.putString("TITLE", "\u5e33\u865f\u7ba1\u7406");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "FBSREPORT": {
                // SEC_AREA_Name, SEC_AREA_Code and SEC_AREA_Type are parallel lists. The first
                // index whose type is 14 supplies the name and the URL. If no type is 14, nothing
                // opens.
                String[] names = ConfigLoader.getConfig(this).getProperty("SEC_AREA_Name").split(",");
                String[] codes = ConfigLoader.getConfig(this).getProperty("SEC_AREA_Code").split(",");
                String[] types = ConfigLoader.getConfig(this).getProperty("SEC_AREA_Type").split(",");
                String name = "", url = "";
                for (int i = 0; i < types.length; i++) {
                    if (types[i].equals("14")) {
                        name = names[i];
                        url = codes[i];
                        break;
                    }
                }
                if (!name.equals("") && !url.equals("")) {
                    Bundle reportBundle = new Bundle();
                    reportBundle.putString("FunctionEvent", "MENU_MARKET_MESSAGE");
                    ActionManager.getInstance();
                    ActionManager.open(this, reportBundle);
                    showResearchReport(url, "\u7814\u7a76\u5831\u544a");
                }
            }
            break;
            // Asks before leaving the app. On confirm, it builds the link with the current
            // yyyyMMddHHmmss time and opens it with ACTION_VIEW. Any failure, such as no app able
            // to handle the link, shows a fixed toast.
            case "FBSEC": {
                ActionManager.getInstance().track(this, code);
                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Date d = new Date();
                            SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
                            String today = date.format(d);
                            String uri = buildExternalUrl(today);

                            Intent it = new Intent();
                            it.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(uri);
                            it.setData(content_url);
                            startActivity(it);

                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtil.makeToast(MyDrateto.this, "\u958b\u555f\u5916\u90e8\u9023\u7d50\u5931\u6557\uff01").show();
                        }
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                DialogUtil.confirm(this, "\u662f\u5426\u958b\u555f\u5916\u90e8\u9023\u7d50?", "\u78ba\u5b9a", confirmListener, "\u53d6\u6d88", cancelListener).show();
            }
            break;
            // FBSTAZ goes through the W7021 accounts command rather than a direct page. The loaded
            // page reaches onCommandLoaded, which hands it to handleSignAgreement.
            case "FBSTAZ": {
                openAccountWebView("@W7021");
            }
            break;
            case "FBSMC": {
                // Reloads settings and resets hasMCData before the message centre opens.
                settings.load();
                settings.putBoolean("hasMCData", false);
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "A");
                config.putString("TITLE", "\u8a0a\u606f\u4e2d\u5fc3");
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            case "AGREESIGN":
            case "AGREESIGNFO":
            case "AGREESIGNGO":
            case "W04001": {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBS_PostWebView");
                config.putString("FUTURE_NAME", code);
                config.putString("TXID", code);
                config.putString("PLATFORM", "M");
                config.putString("TITLE", "\u7dda\u4e0a\u7c3d\u7f72");
                // Data such as "x&market=M&page=451" gives C_MARKET M and C_PAGENO 451. Two parts
                // are enough for the market; the page needs three.
                if (data != null) {
                    String data2 = (String) data;
                    String[] temp = data2.split("&");
                    if (temp.length >= 2) {
                        if (!TextUtils.isEmpty(temp[1])) {
                            String[] temp2 = temp[1].split("=");
                            if (temp2.length >= 2) {
                                config.putString("C_MARKET", temp2[1]);
                            }
                        }
                        if (temp.length > 2) {
                            if (!TextUtils.isEmpty(temp[2])) {
                                String[] temp2 = temp[2].split("=");
                                if (temp2.length >= 2) {
                                    config.putString("C_PAGENO", temp2[1]);
                                }
                            }
                        }
                    }
                }
                bundle.putBundle("Config", config);
                startFunction(bundle);
            }
            break;
            default:
                break;
        }
        // Runs after every case, including unknown codes and those that only showed a dialog.
        clearTradeCaches();
    }

    @Override
    public PagerParams createParams(PagerArgs pagerArgs) {
        return AppInitializer.createParams(this, pagerArgs);
    }

    /**
     * Skips the preload when the shared memory cache already holds anything, so the icon list is
     * built only while the cache is empty.
     */
    public void preloadHomeImages() {
        LruCache<String, Bitmap> memoryCache = ImageCache.get();
        if (memoryCache.getCurrentSize() > 0)
            return;

        ArrayList<String> imageList = collectHomeMenuIcons();
        new ImageCacheLoader(this).load(this, memoryCache, imageList);
    }

    /**
     * The value goes straight to dispatchFunction as its data; the cases that read it cast it to
     * String.
     */
    @Override
    public void putValue(String code, Object value) {
        dispatchFunction(code, value);
    }

    /**
     * Looks up the order-menu label at index param2 and acts on only three labels: the
     * FBS_FUNTINVEST message and two fixed overseas-stock labels. The second overseas label needs
     * a type-2 account before GO_Order opens. Any other label does nothing.
     */
    @Override
    public void openFunction(IFunction param, Activity pThis, int param2) {
        String[] cMenuSubBuilder = TradeUtility.getOrderMenu(pThis);
        if (cMenuSubBuilder[param2].equals(ACCInfo.getInstance().getMessage("FBS_FUNTINVEST"))) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("FunctionType", "EventManager");
            bundle2.putString("FunctionEvent", "FBS_FUNTINVEST");
            bundle2.putString("HeaderName", "\u671f\u9867\u689d\u4ef6\u55ae");
            startFunction(bundle2);
        } else if (cMenuSubBuilder[param2].equals("\u6d77\u5916\u80a1\u5e02(\u667a\u6167\u4e0b\u55ae)")) {
            openFunction("FBSUST");
        } else if (cMenuSubBuilder[param2].equals("\u6d77\u5916\u80a1\u5e02(\u7c21\u6613\u4e0b\u55ae)")) {
            List<UserDetailInfo> accList = UserGroup.getInstance().getAccounts(this, 2);
            Bundle bundle = new Bundle();
            if (accList != null && !accList.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "GO_Order");
                startFunction(bundle);
            } else {
                showNoAccountDialog("GO_Order");
            }
        }
    }

    @Override
    public Intent getRestartIntent() {
        return new Intent(this, MyDrateto.class);
    }

    /**
     * Acts on the stored call-app code and param. Quote codes open their frames. Order codes need
     * accounts of a given type and clear the code before opening. A few codes go through
     * dispatchFunction with the param, codes starting with @ need a non-empty param, and any other
     * code goes to openFunction. Afterwards hasLoginHTML, the accountSettings code and data, and
     * the intent data are cleared. An empty code does nothing.
     */
    public void handleCallApp() {
        PreferenceStore settings = new PreferenceStore(this);
        settings.load();
        String code = ACCInfo.getInstance().getCallAppCode();
        String data = ACCInfo.getInstance().getCallAppParam();
        Logger.log("callapp code = " + code + " , param = " + data);
        Bundle temp = new Bundle();
        if (!TextUtils.isEmpty(code)) {
            if (code.equals("frobots")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "MENU_FBS_ROBOT");
                startFunction(temp);
            } else if (code.startsWith("@") && !TextUtils.isEmpty(data)) {
                // The code is set on the launcher first, then the account-query page opens with
                // the same code and the param.
                FunctionLauncher.with(this).setCode(code);
                FunctionLauncher.with(this).launchWithParam(FunctionLauncher.PAGE_ACCOUNT_QUERY, code, data);
            } else if (code.equals("IndexQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "IndexQuoteFrame");
                startFunction(temp);
            } else if (code.equals("SlideTypeList")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "TypeQuoteFrame");
                startFunction(temp);
            } else if (code.equals("PortfolioQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "FinanceListManager");
                Bundle bundle = new Bundle();
                bundle.putBoolean("Custom", true);
                temp.putBundle("Config", bundle);
                startFunction(temp);
            } else if (code.equals("FutureQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "FutureFrame");
                startFunction(temp);
            } else if (code.equals("OptionQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "OptionFrameList");
                startFunction(temp);
            } else if (code.equals("HongKongQuotation")) {
                // A null or "0" flag means the market is closed. The toast uses the messages-file
                // text, or the built-in fallback when the key is missing.
                String hkFlag = AppSettings.hkQuoteFlag;
                if (hkFlag != null && !hkFlag.equals("0")) {
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "TypeQuoteHK");
                    startFunction(temp);
                } else {
                    DialogUtil.makeToast(this, ConfigLoader.getMessages(this).getProperty("HK_MARKET_DISABLE", "\u5f88\u62b1\u6b49\uff0c\u6e2f\u80a1\u5831\u50f9\u66ab\u4e0d\u958b\u653e\u3002")).show();
                }
            } else if (code.equals("AmericanQuotation")) {
                String usFlag = AppSettings.usQuoteFlag;
                if (usFlag != null && !usFlag.equals("0")) {
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "TypeQuoteUS");
                    startFunction(temp);
                } else {
                    DialogUtil.makeToast(this, ConfigLoader.getMessages(this).getProperty("US_MARKET_DISABLE", "\u5f88\u62b1\u6b49\uff0c\u7f8e\u80a1\u5831\u50f9\u66ab\u4e0d\u958b\u653e\u3002")).show();
                }
            } else if (code.equals("EFutureQuotation")) {
                // Overseas futures open only when pluginApi has menu items for group 3; otherwise
                // a formatted disable message is toasted.
                if (ServiceLocator.pluginApi.getMenuItems(3) != null) {
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "OverSeaMenu");
                    startFunction(temp);
                } else {
                    ToastUtil.show(this, String.format(ConfigLoader.getMessages(this).getProperty("OSF_FUNCTION_DISABLE"),
                            ConfigLoader.getMessages(this).getProperty("OVERSEAS_FUTURES", "")));
                }
            } else if (code.equals("TradingFunction")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "Accounts");
                startFunction(temp);
            } else if (code.equals("SmartTrade")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "MENU_ONLINE");
                temp.putString("HeaderName", "\u96f2\u7aef\u4e0b\u55ae");
                startFunction(temp);
            } else if (code.equals("TWSEAuction")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "WebAuction");
                startFunction(temp);
            } else if (code.equals("StockSubscription")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "SubscriptionPrefecture");
                startFunction(temp);
            } else if (code.equals("WarrantQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "StockOption");
                startFunction(temp);
            } else if (code.equals("AfterHourInfomation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "AfterMarketInfoFrame");
                startFunction(temp);
            } else if (code.equals("FinancialNews")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "NewsFrame");
                startFunction(temp);
            } else if (code.equals("SmartQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "SmartChooseStock");
                startFunction(temp);
            } else if (code.equals("WinnerQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "DecisionFrame");
                startFunction(temp);
            } else if (code.equals("FundQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "FundationInfoFrame");
                startFunction(temp);
            } else if (code.equals("ForeignQuotation")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "InternationalFrame");
                startFunction(temp);
            } else if (code.equals("NotificationCenter")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "PersonalMessageList");
                startFunction(temp);
            } else if (code.equals("AlertsCenter")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "AlertConditionSetting");
                startFunction(temp);
            } else if (code.equals("ElectronicVoting")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "ElecVote");
                startFunction(temp);
            } else if (code.equals("SystemSetting")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "SystemSettingCustom");
                startFunction(temp);
            } else if (code.equals("SingleStockQuote")) {
                // The param is split on "=", and the third piece is the item code. Example:
                // "a=b=X1" opens StockDetail for item X1 at position 0. Fewer pieces, or an empty
                // third one, show a toast.
                String[] tempArray = data.split("=");
                if (tempArray.length > 2 && !TextUtils.isEmpty(tempArray[2])) {
                    STKItem item = new STKItem();
                    item.code = tempArray[2];
                    ArrayList<STKItem> stk = new ArrayList<>();
                    stk.add(item);
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "StockDetail");
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("ItemSet", stk);
                    args.putInt("ItemPosition", 0);
                    temp.putBundle("Config", args);
                    startFunction(temp);
                } else {
                    DialogUtil.makeToast(this, ConfigLoader.getMessages(this).getProperty("CALLAPP_NOID", "\u672a\u63d0\u4f9b\u5546\u54c1\u6216\u5546\u54c1\u4e0d\u5b58\u5728\uff0c\u7121\u6cd5\u9032\u5165\u8d70\u52e2\u5716\u529f\u80fd")).show();
                }
            } else if (code.equals("FBSDEDUCTION")) {
                temp.putString("FunctionType", "EventManager");
                temp.putString("FunctionEvent", "FBSDeductionSetting");
                startFunction(temp);
            } else if (code.equals("SO")) {
                UserInfo userInfo = UserGroup.getInstance().getUser(0);
                // SO needs a non-empty type-0 account list. The call-app account array goes to
                // SO_Order under SODATA, and the code is cleared first so it is not run again.
                if (userInfo != null && userInfo.getAccountsByType(0) != null && userInfo.getAccountsByType(0).size() > 0) {
                    String[] accList = ACCInfo.getInstance().getCallAppAccounts();
                    ACCInfo.getInstance().setCallAppCode("");
                    Bundle args = new Bundle();
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "SO_Order");
                    args.putStringArray("SODATA", accList);
                    temp.putBundle("Config", args);
                    startFunction(temp);
                } else {
                    String message = ACCInfo.getInstance().getMessage("ERR_SULIST_NULL");
                    messageHandler.sendMessage(messageHandler.obtainMessage(choice1, message));
                    logFunction("SO_Order", "", message);
                }
                clearTradeCaches();
            } else if (code.equals("FO")) {
                UserInfo userInfo = UserGroup.getInstance().getUser(0);
                if (userInfo != null && userInfo.getAccountsByType(1) != null && userInfo.getAccountsByType(1).size() > 0) {
                    Bundle args = new Bundle();
                    // FO and OO both need type-1 accounts. Example: param "a=b=S1" puts S1 at
                    // index 1 of FODATA, with "0" at index 2 for futures and an empty value for
                    // options. Without a third piece, the page opens with no Config.
                    String[] dataArray = data.split("=");
                    if (dataArray.length > 2 && !TextUtils.isEmpty(dataArray[2])) {
                        args.putStringArray("FODATA", buildFoOrderData(dataArray[2], false));
                        temp.putBundle("Config", args);
                    }
                    ACCInfo.getInstance().setCallAppCode("");
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "FO_Order_Future");
                    startFunction(temp);
                } else {
                    String message = ACCInfo.getInstance().getMessage("ERR_FULIST_NULL");
                    messageHandler.sendMessage(messageHandler.obtainMessage(choice1, message));
                    logFunction("FO_Order_Future", "", message);
                }
                clearTradeCaches();
            } else if (code.equals("OO")) {
                UserInfo userInfo = UserGroup.getInstance().getUser(0);
                if (userInfo != null && userInfo.getAccountsByType(1) != null && userInfo.getAccountsByType(1).size() > 0) {
                    Bundle args = new Bundle();
                    String[] dataArray = data.split("=");
                    if (dataArray.length > 2 && !TextUtils.isEmpty(dataArray[2])) {
                        args.putStringArray("FODATA", buildFoOrderData(dataArray[2], true));
                        temp.putBundle("Config", args);
                    }
                    ACCInfo.getInstance().setCallAppCode("");
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "FO_Order_Option");
                    startFunction(temp);
                } else {
                    String message = ACCInfo.getInstance().getMessage("ERR_FULIST_NULL");
                    messageHandler.sendMessage(messageHandler.obtainMessage(choice1, message));
                    logFunction("FO_Order_Option", "", message);
                }
                clearTradeCaches();
            } else if (code.equals("EO")) {
                UserInfo userInfo = UserGroup.getInstance().getUser(0);
                if (userInfo != null && userInfo.getAccountsByType(3) != null && userInfo.getAccountsByType(3).size() > 0) {
                    Bundle args = new Bundle();
                    // The EO param is split on & instead. Example: "x&market=M&stock=S" gives
                    // EODATA {S, M, ..., Y}. Type-3 accounts are required.
                    String[] dataArray = data.split("&");
                    if (dataArray.length > 2) {
                        args.putStringArray("EODATA", buildEoOrderData(dataArray));
                        temp.putBundle("Config", args);
                    }
                    ACCInfo.getInstance().setCallAppCode("");
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "EO_Order_Future");
                    startFunction(temp);
                } else {
                    String message = ACCInfo.getInstance().getMessage("ERR_EULIST_NULL");
                    messageHandler.sendMessage(messageHandler.obtainMessage(choice1, message));
                    logFunction("EO_Order", "", message);
                }
                clearTradeCaches();
            } else if (code.equals("GO")) {
                UserInfo userInfo = UserGroup.getInstance().getUser(0);
                if (userInfo != null && userInfo.getAccountsByType(2) != null && userInfo.getAccountsByType(2).size() > 0) {
                    ACCInfo.getInstance().setCallAppCode("");
                    temp.putString("FunctionType", "EventManager");
                    temp.putString("FunctionEvent", "GO_Order");
                    startFunction(temp);
                } else {
                    showNoAccountDialog("GO_Order");
                }
                clearTradeCaches();
            } else if (code.equals("FBSSTRADE")) {
                // These codes reuse dispatchFunction, which reads the param by position and runs
                // clearTradeCaches itself.
                dispatchFunction(code, data);
            } else if (code.equals("FBSASSET")) {
                dispatchFunction(code, data);
            } else if (code.equals("AGREESIGN") || code.equals("AGREESIGNFO") || code.equals("AGREESIGNGO")) {
                dispatchFunction(code, data);
            } else {
                openFunction(code);
            }

            // Cleanup runs for every non-empty code, whether or not a page opened.
            settings.remove("hasLoginHTML");
            ServiceLocator.accountSettings.setCallAppCode("");
            ServiceLocator.accountSettings.setCallAppData("");
            getIntent().setData(null);
        }
    }

    @Override
    public boolean handleAccount(AccountHandler requestData) {
        return false;
    }

    @Override
    public void releaseResources() {
        SessionCleaner.release();
    }

    public void openTrendMenu() {
        openAccountWebView("");
    }

    @Override
    public boolean isTradeEnabled() {
        return false;
    }

    public void openAccountWebView(String code) {
        UserGroup group = UserGroup.getInstance();
        if (TextUtils.isEmpty(code)) {
            code = "@QRYWEB_C";
        }
        String itemCommand = group.getAccountsObject().getCommandMap().get(code);

        accountsController = new AccountsController(TPLibAdapter.getDefaultInstance().loginHelper,
                group.getAccountsObject(), TradeUtility.getAccountVariable());
        accountsController.setListener(this);
        menuParameter = new AccountsDetail.Parameter(code + "=" + itemCommand);
        menuParameter.title = "";
        menuParameter.position = 0;
        accountsController.requestCommand(code, itemCommand, null);
    }

    @Override
    public void reset() {

    }

    /**
     * s must have at least three parts; the EO caller checks for more than two. The market type
     * comes from s[1] and the stock number from s[2], each taken after "=". The 11-element result
     * holds the stock at 0, the market at 1 and Y at the end.
     */
    public String[] buildEoOrderData(final String[] s) {
        String marketType = "";
        String stockNo = "";
        String[] temp;
        String[] temp2;
        if (!TextUtils.isEmpty(s[1])) {
            temp = s[1].split("=");
            if (temp.length >= 2) {
                marketType = temp[1];
            }
        }
        if (!TextUtils.isEmpty(s[2])) {
            temp2 = s[2].split("=");
            if (temp2.length >= 2) {
                stockNo = temp2[1];
            }
        }
        return new String[]{stockNo, marketType, "", "", "", "", "", "", "", "", "Y"};
    }

    @Override
    public boolean dispatchRequest(String prompt, String num, Object object) {
        return false;
    }

    @Override
    public boolean isSupportedItem(final STKItem item) {
        return false;
    }

    /**
     * Ignored outside FlowManager state 6. The NewPortalThemeMode setting, default 2, picks the
     * layout. Mode 2 hands any old-portal bar back to content_bottom_menu and lets the base class
     * lay out the page. Other modes set up the old-portal bar for type 2 and the new bar for any
     * other type.
     */
    @Override
    public void setPageView(int type, View param1) {
        if (FlowManager.getInstance().getState() != 6) {
            return;
        }
        ThemeModeConstants.themeMode = settings.getInt("NewPortalThemeMode", 2);
        ACCInfo.getInstance().applyTheme(this);
        if (ThemeModeConstants.themeMode == 2) {
            if (oldPortalBottomMenu != null) {
                // the new theme's menu gives the activity's bottom bar back to the old theme's tool bar
                setBottomMenuLayout((LinearLayout) findViewById(R.id.content_bottom_menu));
                oldPortalBottomMenu = null;
            }
            super.setPageView(type, param1);
        } else if (type == 2) {
            setupOldNewPortalBottomMenu(param1);
        } else {
            setupNewBottomMenu(param1);
        }
    }

    /**
     * Lazily picks the login background from loginPicInfo.txt. Text starting with "[" is the old
     * format, handled by pickSeasonalDrawable with the logo as fallback. Other text is an object
     * whose data array lists start dates, end dates and a theme_png base name sized by
     * getThemeDrawable. With no matching entry, the old format gives the logo, while the new
     * format or a missing file gives a width-sized bg_logo_normal.
     */
    public Drawable getLoginBackground() {
        if (loginBackground == null) {
            try {
                byte[] info = TextFiles.read(this, "loginPicInfo.txt");
                boolean isOldThemeImfo = false;
                if (info != null) {
                    String list = TextFiles.decode(info);
                    boolean startsWithArray = list.startsWith("[");
                    if (!startsWithArray) {
                        JSONObject obj = new JSONObject(list);
                        JSONArray temp = obj.optJSONArray("data");
                        DateFormat dateF = new SimpleDateFormat("yyyyMMdd");

                        Date today = new Date();
                        for (int i = 0; i < temp.length(); i++) {
                            JSONObject o2 = temp.getJSONObject(i);
                            String sStart = o2.getString("startdate");
                            String sEnd = o2.getString("enddate");

                            Date start = dateF.parse(sStart);
                            Date end = dateF.parse(sEnd);

                            // today is cut to midnight by formatting and reparsing, so it equals a
                            // parsed date of the same day. The extra compare with end makes the
                            // last day count whether or not isBetween includes it.
                            today = dateF.parse(dateF.format(today));
                            if (DateUtil.isBetween(today, start, end) || DateUtil.compare(today, end) == 0) {
                                loginBackground = getThemeDrawable(o2.optString("theme_png", "bg_logo_normal"));
                                break;
                            }
                        }
                    } else if ((loginBackground = pickSeasonalDrawable(new JSONArray(list))) == null) {
                        loginBackground = ContextCompat.getDrawable(this, R.drawable.logo);
                    }
                    isOldThemeImfo = startsWithArray;
                }

                if (loginBackground == null) {
                    if (isOldThemeImfo) {
                        loginBackground = ContextCompat.getDrawable(this, R.drawable.logo);
                    } else {
                        loginBackground = getThemeDrawable("bg_logo_normal");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as malformed JSON or an unparsable date, falls back to the
                // 960-wide normal logo whatever the screen width.
                loginBackground = ContextCompat.getDrawable(this, R.drawable.bg_logo_normal_960);
            }
        }
        return loginBackground;
    }

    @Override
    public boolean handleBackArgs(Bundle conf) {
        return false;
    }

    @Override
    public boolean handleIntent(Bundle bundle) {
        return false;
    }

    @Override
    public void onEvent(EventData eventData) {

    }

    @Override
    public void openPage(String param, Activity param1) {

    }

    @Override
    public boolean isBlocked(String height) {
        return false;
    }

    // Tells whether a command code opens one of the web functions.
    public boolean isWebFunctionCode(String code) {
        // Codes here carry an @ prefix, unlike the plain codes that dispatchFunction switches on.
        return code.equals("@FBSTAZ") ||
                code.equals("@FBSRQ") ||
                code.equals("@FBSOB") ||
                code.equals("@FBSUS") ||
                code.equals("@FBSMERGE") ||
                code.equals("@FBSLEND") ||
                code.equals("@FBSCHDACCOUNT") ||
                code.equals("@FBSTWSTREGU") ||
                code.equals("@AGREESIGN") ||
                code.equals("@AGREESIGNFO") ||
                code.equals("@AGREESIGNGO") ||
                code.equals("@W3126") ||
                code.equals("@FBSSALSE") ||
                code.equals("@FBS_WEBACUTION") ||
                code.equals("@FBSQUOTA") ||
                code.equals("@FBSSTRADESO") ||
                code.equals("@FBSSTRADEFO") ||
                code.equals("@FBSASSET") ||
                code.equals("@FBSFRPAY");
    }

    /**
     * Builds the order-menu labels. Trading entries appear only when trading is on and the product
     * is not 100003 without full trade, each gated by its market code or ACCInfo flag. After them
     * come the FBS_FUNTINVEST entry and the first column of the TLIST and TILIST tables. Voice
     * order, when enabled, and the sales-phone entry are added regardless of trading, with the
     * sales entry last.
     */
    @Override
    public List<String> getAccountList() {
        Set<String> marketSet = TPParameters.getInstance().getMarketCodes();
        List<String> items = new ArrayList<>();

        if (AppSettings.tradeEnabled) {
            if (!(AppSettings.productType == 100003 && !AppSettings.fullTrade)) {
                items.add(ConfigLoader.getMessages(this).getProperty("SO_ORDER", "\u8b49\u5238\u4e0b\u55ae"));

                if (ACCInfo.getInstance().isOddLotEnabled()) {
                    items.add(ConfigLoader.getMessages(this).getProperty("ODDLOT_Order", "\u96f6\u80a1\u4e0b\u55ae"));
                }
                // Market code 03 adds the FO_ORDER_FUTURE label and 04 adds FO_ORDER_OPTION.
                // Labels come from the messages file with built-in fallbacks.
                if (marketSet.contains("03")) {
                    items.add(ConfigLoader.getMessages(this).getProperty("FO_ORDER_FUTURE", "\u671f\u8ca8\u4e0b\u55ae"));
                }
                if (marketSet.contains("04")) {
                    items.add(ConfigLoader.getMessages(this).getProperty("FO_ORDER_OPTION", "\u9078\u64c7\u6b0a\u4e0b\u55ae"));
                }
                if (ACCInfo.getInstance().isTouchOrderEnabled()) {
                    items.add(ConfigLoader.getMessages(this).getProperty("FO_ORDER_TOUCH", "\u671f\u6b0a\u689d\u4ef6\u4e0b\u55ae"));
                }
                if (ACCInfo.getInstance().isFuturesTouchEnabled()) {
                    items.add(ACCInfo.getInstance().getMessageOrDefault("FO_TRADE_TOUCH_FUTURES_TITLE", "\u671f\u8ca8\u689d\u4ef6\u4e0b\u55ae"));
                }
                if (ACCInfo.getInstance().isOptionTouchEnabled()) {
                    items.add(ACCInfo.getInstance().getMessageOrDefault("FO_TRADE_TOUCH_OPTION_TITLE", "\u9078\u64c7\u6b0a\u689d\u4ef6\u4e0b\u55ae"));
                }

                items.add(ACCInfo.getInstance().getMessage("FBS_FUNTINVEST"));
                if ((marketSet.contains("09") ||
                        marketSet.contains("11") ||
                        marketSet.contains("12") ||
                        marketSet.contains("13"))
                        && AppSettings.productType != 100003) {
                    // These two literals must equal the ones launchAction and openFunction compare
                    // against, because menu taps are matched by label text.
                    items.add("\u6d77\u5916\u80a1\u5e02(\u667a\u6167\u4e0b\u55ae)");
                    items.add("\u6d77\u5916\u80a1\u5e02(\u7c21\u6613\u4e0b\u55ae)");
                }
                if (AppSettings.productType != 100003 && marketSet.contains("10")) {
                    items.add(ConfigLoader.getMessages(this).getProperty("OVERSEAS_FUTURES_NAME", "\u570b\u5916\u671f\u8ca8") + "\u4e0b\u55ae");
                    // Overseas options need both the enabled flag and MENU_I204 inside MENU_Code;
                    // a missing MENU_Code property throws here.
                    boolean hasEO_Option = ConfigLoader.getConfig(this).getProperty("MENU_Code").contains("MENU_I204");
                    if (AppSettings.overseasOptionEnabled && hasEO_Option) {
                        items.add(ConfigLoader.getMessages(this).getProperty("OVERSEAS_OPTION_NAME") + "\u4e0b\u55ae");
                    }
                }

                AccountsObject accounts = UserGroup.getInstance().getAccountsObject();
                if (accounts != null) {
                    String[][] tempStockTLS = accounts.getTable("TLIST");
                    if (tempStockTLS != null) {
                        for (int i = 0; i < tempStockTLS.length; i++) {
                            items.add(tempStockTLS[i][0]);
                        }
                    }

                    String[][] tempInternationalTLS = accounts.getTable("TILIST");
                    // International table rows are skipped for product 100003, like the overseas
                    // entries above.
                    if (tempInternationalTLS != null && AppSettings.productType != 100003) {
                        for (int i = 0; i < tempInternationalTLS.length; i++) {
                            items.add(tempInternationalTLS[i][0]);
                        }
                    }
                }
            }
        }
        if (ACCInfo.getInstance().isVoiceOrderEnabled()) {
            items.add(ConfigLoader.getMessages(this).getProperty("ORDER_VOICE", "\u8a9e\u97f3\u4e0b\u55ae"));
        }
        items.add(ConfigLoader.getMessages(this).getProperty("ORDER_SALES", "\u71df\u696d\u54e1\u96fb\u8a71\u4e0b\u55ae"));
        return items;
    }

    @Override
    public LayoutController createAccountView(Activity pThis) {
        return null;
    }

    @Override
    public String getHeaderText() {
        return null;
    }

    @Override
    public LoginController createLoginTask(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo userInfo, LoginResultHolder resultHolder) {
        // Every login task this activity creates is an FBSLoginController.
        return new FBSLoginController(helper, loginInfo, userInfo, resultHolder);
    }

    @Override
    public TPLoginDialog createLoginDialog(ITPLoginHelper helper, LoginCallback listener, ITPNotification notification, TPLoginInfo loginInfo, LoginResultHolder resultHolder) {
        return null;
    }

    @Override
    public int getRequestCode(Activity activity) {
        return 0;
    }

    /**
     * After the base wiring, a pending call-app code sets hasLoginHTML to true; handleCallApp
     * removes that key once the request runs.
     */
    @Override
    public void attachCallback(Activity param1, SessionController param2) {
        super.attachCallback(param1, param2);
        if (!TextUtils.isEmpty(ServiceLocator.accountSettings.getCallAppCode())) {
            Logger.log("MyMiatke doDratetoLogin hasLoginHTML = true");
            settings.putBoolean("hasLoginHTML", true);
        }
    }

    /**
     * Handles top-level menu codes and returns whether the code was recognised. In theme mode 2,
     * the menu mode becomes 6 unless it is already 9. Recognised codes open pages, dialogs or
     * functions, and unknown codes return false.
     */
    @Override
    public boolean validateInput(String targetCode, String tag, Bundle args) {
        Bundle bundle = new Bundle();

        int targetTheme = settings.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getDefaultThemeMode()));

        if (targetTheme == 2 && !settings.getString("FBS_MenuMode", "0").equals("9")) {
            settings.putString("FBS_MenuMode", "6");
        }
        if (targetCode.equals("MENU_FBS")) {
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "MENU_FBS");
            bundle.putString("HeaderName", "\u7bc4\u4f8b\u5c08\u5340");
            startFunction(bundle);
        } else if (targetCode.equals("MENU_STOCK_DOG")) {
            String title = ACCInfo.getInstance().getMessage("STOCK_DOG_DECLARATION_TITLE");
            String message = ACCInfo.getInstance().getMessage("STOCK_DOG_DECLARATION");
            DialogHelper.showConfirmDialog(
                    MyDrateto.this, title, message,
                    "\u78ba\u5b9a",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "StockDog");
                            bundle.putString("HeaderName", "\u80a1\u72d7\u7db2");
                            startFunction(bundle);
                        }
                    },
                    "\u53d6\u6d88",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else if (targetCode.equals("MENU_SMART_ORDER")) {
            RelativeLayout layout = new RelativeLayout(MyDrateto.this);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // The channel web view uses adviser_sign as its channel and the active user's text as
            // its extra. Any channel event closes currentDialog, which is assigned before the
            // dialog is shown.
            DratetoWebViewExt dratetoWebView = new ChannelWebView(MyDrateto.this) {
                @Override
                public String getExtra() {
                    return UserGroup.getInstance().getActiveUser().toString();
                }

                @Override
                public String getChannel() {
                    return "adviser_sign";
                }

                @Override
                public void onChannelEvent(String eventName, String eventValue) {
                    currentDialog.dismiss();
                }
            };
            dratetoWebView.setChannelEnabled(true);
            layout.addView(dratetoWebView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            currentDialog = createFullScreenDialog(layout);
            currentDialog.show();
        } else if (targetCode.equals("MENU_FBS_INVERTMENT")) {
            FunctionLauncher.with(MyDrateto.this).launch(FunctionLauncher.PAGE_ACCOUNT_QUERY, "@QRYWEB_A");
        } else if (targetCode.equals("MENU_FBS_INSURANCE")) {
            FunctionLauncher.with(MyDrateto.this).launch(FunctionLauncher.PAGE_ACCOUNT_QUERY, "@QRYWEB_B");
        } else if (targetCode.equals("MENU_FBS_STOCK_LEND")) {
            ActionManager.getInstance().track(MyDrateto.this, "FORWARD_SUB_MENU_SUB11");
            FunctionLauncher.with(MyDrateto.this).launch(FunctionLauncher.PAGE_SUB_MENU, "%SUB1");
        } else if (targetCode.equals("MENU_FBS_unrestrict_borrow")) {
            ActionManager.getInstance().track(MyDrateto.this, "FORWARD_SUB_MENU_SUB12");
            FunctionLauncher.with(MyDrateto.this).launch(FunctionLauncher.PAGE_SUB_MENU, "%SUB2");
        } else if (targetCode.equals("MENU_FBS_ETF")) {
            ActionManager.getInstance().track(MyDrateto.this, "MENU_FBS_ETF");
            FunctionLauncher.with(MyDrateto.this).launch(FunctionLauncher.PAGE_SUB_MENU, "%SUB3");
        } else if (targetCode.equals("MENU_MARKET_MESSAGE")) {
            String[] item = ConfigLoader.getConfig(MyDrateto.this).getProperty("SEC_AREA_Name").split(",");
            String[] code = ConfigLoader.getConfig(MyDrateto.this).getProperty("SEC_AREA_Code").split(",");
            String[] type = ConfigLoader.getConfig(MyDrateto.this).getProperty("SEC_AREA_Type").split(",");
            String name = "", url = "";
            // Type 14 is the research report entry.
            for (int i = 0; i < type.length; i++) {
                // The loop keeps the first matching index; name and url stay empty when no type
                // matches, and then nothing opens.
                if (type[i].equals("14")) {
                    name = item[i];
                    url = code[i];
                    break;
                }
            }

            if (!(name.equals("") || url.equals(""))) {
                // args is the bundle passed by the caller, reused for the tracking open.
                args.putString("FunctionEvent", targetCode);
                ActionManager.getInstance();
                ActionManager.open(MyDrateto.this, args);
                showResearchReport(url, "\u7814\u7a76\u5831\u544a");
            }
        } else if (targetCode.equals("MENU_FBS_Integrate")) {
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "FBSFutureOption");
            bundle.putString("HeaderName", "\u671f\u6b0a\u5831\u50f9");
            startFunction(bundle);
        } else if (targetCode.equals("MENU_FBS_ROBOT")) {
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "MENU_FBS_ROBOT");
            bundle.putString("HeaderName", "\u7406\u8ca1\u608d\u5c07");
            startFunction(bundle);
        } else if (targetCode.equals("MENU_FBS_TREND")) {
            openTrendMenu();
        } else if (targetCode.equals("MENU_FBS_FMT")) {
            openFunction("FBSFUND");
        } else if (targetCode.equals("MENU_Future_Adviser_Area")) {
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "Future_Adviser_Area");
            bundle.putString("HeaderName", "\u671f\u9867\u5c08\u5340");
            startFunction(bundle);
        } else if (targetCode.equals("MENU_ANNOUNCE")) {
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SECURITIES_NOTIFICATION");
            // Param holds the announce URL from the login config and the login HTML title from the
            // messages file; the caller's args bundle becomes Config.
            String[] param = new String[2];
            param[0] = FlowManager.getInstance().getLoginConfig().getAnnounceUrl();
            param[1] = ConfigLoader.getMessages(MyDrateto.this).getProperty("SYSTEM_SETTING_LOGIN_HTML");
            args.putStringArray("Param", param);

            bundle.putBundle("Config", args);
            startFunction(bundle);
        } else if (targetCode.equals("MENU_FBS_US") || targetCode.equals("MENU_FBS_OVERSEA_BOND")) {
            UserInfo userInfo = UserGroup.getInstance().getUser(0);
            String targetCodeTemp = "";
            if (targetCode.equals("MENU_FBS_US")) {
                targetCodeTemp = "FBSUS";
            } else {
                targetCodeTemp = "FBSOB";
            }
            // Same account test as dispatchFunction's overseas cases. On failure, the logged name
            // is FBS_US for MENU_FBS_US and FBSOB otherwise.
            if (userInfo != null && userInfo.getOverseasAccounts().size() > 0 && userInfo.getAccountsByType(2) != null) {
                if (targetCode.equals("MENU_FBS_US")) {
                    openFunction(targetCodeTemp);
                } else {
                    openFunction(targetCodeTemp);
                }
            } else {
                ACCInfo.getInstance().getMessage("FBS_GO_NO_ACC_MSG");
                showNoAccountDialog(targetCodeTemp.equals("FBSUS") ? "FBS_US" : targetCodeTemp);
            }
        } else if (targetCode.equals("MENU_FBS_TAZ")) {
            openFunction("FBSTAZ");
        } else if (targetCode.equals("MENU_I10")) {
            // MENU_I10 only changes the menu mode, setting it to 5 in theme mode 2 and overriding
            // the 6 set above.
            if (targetTheme == 2) {
                settings.putString("FBS_MenuMode", "5");
            }
        } else if (targetCode.equals("MENU_FBS_EC")) {
            openFunction("FBSEC");
        } else if (targetCode.equals("MENU_FBS_KYC")) {
            openFunction("FBSKYC");
        } else if (targetCode.equals("MENU_FBS_ESG")) {
            openFunction("FBSESG");
        } else if (targetCode.equals("MENU_FBS_QUOTA")) {
            openFunction("FBSQUOTA");
        } else if (targetCode.equals("MENU_FBS_LEND")) {
            openFunction("FBSLEND");
        } else if (targetCode.equals("MENU_FBS_STRADE")) {
            // With condition orders enabled, the general FBSSTRADE page opens; otherwise the
            // stock-only FBSSTRADESO page opens.
            if (ACCInfo.getInstance().isConditionOrderEnabled()) {
                openFunction("FBSSTRADE");
            } else {
                openFunction("FBSSTRADESO");
            }
        } else if (targetCode.equals("MENU_FBS_ASSET")) {
            openFunction("FBSASSET");
        } else if (targetCode.equals("MENU_FBS_BANK")) {
            // Confirm records FBSCREDITCARD and opens a fixed bank page with ACTION_VIEW; cancel
            // closes the dialog.
            String ok = ACCInfo.getInstance().getMessage("OK");
            DialogInterface.OnClickListener onClickListener01 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActionManager.getInstance().trackEvent("FBSCREDITCARD");

                    Intent it = new Intent();
                    it.setAction("android.intent.action.VIEW");

                    String bankUrl = "https://bank.example/event/card/index.html?fromSC_code=J001";
                    Uri content_url = Uri.parse(bankUrl);
                    it.setData(content_url);
                    startActivity(it);
                }
            };
            String cancel = ACCInfo.getInstance().getMessage("CANCEL");
            DialogInterface.OnClickListener onClickListener02 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogUtil.confirmWithTitle(this, "\u7bc4\u4f8b\u9280\u884c",
                    "\u60a8\u5373\u5c07\u96e2\u958b\u300e\u7bc4\u4f8bApp\u300f\uff0c\u662f\u5426\u78ba\u8a8d\u524d\u5f80\u300e\u7bc4\u4f8b\u9280\u884c\u300f\u7db2\u7ad9",
                    ok, onClickListener01,
                    cancel, onClickListener02).show();
            // Returns right after showing the bank dialog, so the privacy refresh below is skipped
            // for this code.
            return true;
        } else {
            return false;
        }
        // For every other handled code, MenuPage.pendingRefresh is flagged when the app is not
        // domestic-only and privacy mode is non-zero.
        if (!ACCInfo.getInstance().isDomesticOnly() && TPParameters.getInstance().getPrivacyMode() != 0) {
            MenuPage.pendingRefresh = true;
        }
        return true;
    }

    @Override
    public Drawable getIcon(String data) {
        return null;
    }

    @Override
    protected void applySecureFlag() {
        // Screenshots are allowed only when the ALLOW_SCREENSHOT key exists and is true. A missing
        // or false key keeps FLAG_SECURE on, which blocks screenshots and screen recording of this
        // window.
        if (settings.contains(PreferenceKeys.ALLOW_SCREENSHOT) && settings.getBoolean(PreferenceKeys.ALLOW_SCREENSHOT, false)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Shows DeclarationFragment in content_frame through ChargeNavigator with Back false, and
     * reports that it handled the request.
     */
    @Override
    public boolean showDeclaration() {
        Bundle bundle2 = new Bundle();

        bundle2.putBoolean("Back", false);
        ChargeNavigator.navigate(this, getSupportFragmentManager(), EnumSet.EventType.PREVENT_MONITOR_DECLARE, new DeclarationFragment(), bundle2, null, 0, R.id.content_frame);

        return true;
    }

    /**
     * Opens a full-screen dialog with a title bar on top and a JavaScript-enabled web view loading
     * url plus buildQueryString. tel: links dial, downloads are handed to another app, and Back
     * steps through the web view's history before it reaches the dialog.
     */
    public void showResearchReport(String url, String name) {
        RelativeLayout layout = new RelativeLayout(MyDrateto.this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        View actionBar = createActionBarLayout(name);
        // The bar needs an id so the web view's BELOW rule can point at it.
        actionBar.setId(1000);
        layout.addView(actionBar);
        DratetoWebView webView = new DratetoWebView(MyDrateto.this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, actionBar.getId());
        webView.setLayoutParams(params);
        webView.setWebViewClient(new TelLinkWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Downloads are opened with ACTION_VIEW on the download URL; if no app can
                    // take it, a fixed toast appears.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(MyDrateto.this, "\u7db2\u9801\u7570\u5e38\uff0c\u66ab\u6642\u7d42\u6b62\u76ee\u524d\u64cd\u4f5c\u529f\u80fd!");
                }
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down Back with history to go back to is consumed. Returning false
                // otherwise lets the dialog handle Back and close.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url + buildQueryString());

        layout.addView(webView);
        currentDialog = createFullScreenDialog(layout);
        currentDialog.show();
    }

    @Override
    public ICAOrder.CaOrderHandler getCertificate() {
        return null;
    }

    @Override
    public void onCommandReplaced(String command, String newCommand) {

    }

    @Override
    public void decorateDialog(CustomDialog dialog, String dialogTitleMessage) {
        // Privacy mode non-zero adds a sync button to the dialog through FinanceSyncHelper; a null
        // dialog is ignored.
        if (dialog != null) {
            if (TPParameters.getInstance().getPrivacyMode() != 0) {
                new FinanceSyncHelper(MyDrateto.this).setupSyncButton(dialog);
            }
        }
    }

    /**
     * Sends a sign telegram for the current user with a page code. An empty extraData builds the
     * plain sign request; otherwise the data variant is built, which also carries ACCInfo's uuid
     * and the extra data. Replies and timeouts are ignored.
     */
    public void sendSignTelegram(String pageCode, String extraData) {
        UserInfo data = UserGroup.getInstance().getCurrentUser();
        String branchNoTemp = "";
        String accTemporary = "";
        if (data.getDefaultAccount() != null) {
            branchNoTemp = data.getDefaultAccount().getAccount();
            accTemporary = data.getDefaultAccount().getBranch();
        }
        String telegramFuncSign = "";
        if (TextUtils.isEmpty(extraData)) {
            telegramFuncSign = OrderRequestBuilder.buildSignRequest(
                    data.getCustomerNo(),
                    branchNoTemp,
                    accTemporary,
                    data.getBranchId(),
                    data.getLoginKey(),
                    AppSettings.getDeviceId(),
                    AppConfig.phoneImei,
                    pageCode,
                    ConfigLoader.getLanguage());
        } else {
            telegramFuncSign = OrderRequestBuilder.buildSignDataRequest(
                    data.getCustomerNo(),
                    branchNoTemp,
                    accTemporary,
                    data.getBranchId(),
                    data.getLoginKey(),
                    AppSettings.getDeviceId(),
                    AppConfig.phoneImei,
                    pageCode,
                    ConfigLoader.getLanguage(),
                    "",
                    ACCInfo.getInstance().getUuid(),
                    extraData);
        }

        PublishTelegram.getInstance().queryStockWithSource(
                "p",
                "TP_SERVER",
                ACCInfo.getInstance().getServerId(),
                telegramFuncSign,
                new ConnectionListener() {
                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onResponse(TelegramResponse telegramResponse) {
                    }
                });
    }

    @Override
    public void onTelegramData(TPTelegramData tpTelegramData) {
        // Routes account replies, where peterCode and gatewayCode both 0 mean success. All UI work
        // is posted to messageHandler rather than done here. Any non-zero code clears the accounts
        // and toasts the message.
        if (tpTelegramData.peterCode == 0 && tpTelegramData.gatewayCode == 0) {
            AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
            if (accountsObject == null) {
                return;
            }
            // A message with an @ command becomes a notification dialog whose OK loads the mapped
            // command. A message with no command is toasted, and for W8001 or WBNK functions
            // nothing more happens. A message with a command not starting with @ shows nothing and
            // falls through.
            if (!TextUtils.isEmpty(accountsObject.getMessage())) {
                if (accountsObject.getCommand() != null) {
                    if (accountsObject.getCommand().startsWith("@")) {
                        String commandKey = accountsObject.getCommand();
                        String command = accountsObject.getCommandMap().get(commandKey);
                        NotificationData responseData = new NotificationData(accountsObject.getMessage(), command);
                        messageHandler.sendMessage(messageHandler.obtainMessage(choice3, responseData));
                    }
                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(choice1, accountsObject.getMessage()));
                    if (tpTelegramData.parse_funcID.startsWith("W8001") || tpTelegramData.parse_funcID.startsWith("WBNK")) {
                        return;
                    }
                }
            }
            // W3333 replies open their web URL and stop here; other replies with non-empty data
            // open the accounts detail page.
            if (tpTelegramData.parse_funcID.startsWith("W3333")) {
                Message msg = new Message();
                msg.what = choice4;
                msg.obj = accountsObject;
                messageHandler.sendMessage(msg);
                return;
            }
            if (!TextUtils.isEmpty(accountsObject.getData())) {
                messageHandler.sendMessage(messageHandler.obtainMessage(choice5, accountsObject));
            }
        } else {
            clearAccountsAndShowError(tpTelegramData.message);
        }
    }

    @Override
    public Fragment createFragment(EnumSet.EventType type) {
        return null;
    }

    @Override
    public void onCleared() {

    }

    /**
     * Created on first request and reused afterwards; the secondary provider follows the same
     * pattern.
     */
    @Override
    public MenuProvider getFirstMenuProvider() {
        if (firstMenuProvider == null) {
            firstMenuProvider = new FirstMenuProvider(this, this);
        }
        return firstMenuProvider;
    }

    /**
     * A timeout closes the login progress and toasts a fixed timeout message on the UI thread.
     */
    @Override
    public void onTimeout(String title, String info) {
        TPLibAdapter.getDefaultInstance().loginHelper.dismissProgress();

        String message = ACCInfo.getInstance().getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
        showMessageOnUiThread(message);
    }

    @Override
    public void showActiveMessage(ActiveMessage message) {
        MessagePresenter.showActive(this, message);
    }

    /**
     * Records param together with the no-account message, then offers to open the account-opening
     * page. That page comes from NOGO_ERROR_URL, with a built-in fallback. Cancel and Back both
     * close the dialog.
     */
    public void showNoAccountDialog(final String param) {
        String message = ACCInfo.getInstance().getMessage("FBS_GO_NO_ACC_MSG");
        logFunction(param, "", message);

        String title = ACCInfo.getInstance().getMessage("MSG_NOTIFICATION");
        DialogUtil.confirmCancelable(MyDrateto.this, title, ACCInfo.getInstance().getMessage("FBS_GO_NO_ACC_MSG"), "\u78ba\u5b9a",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = ACCInfo.getInstance().getMessageOrDefault("NOGO_ERROR_URL", "https://securities.example/open-now/index.html");
                        Intent it = new Intent();
                        it.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        it.setData(content_url);
                        startActivity(it);
                    }
                }, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public Dialog getProgressDialog() {
        return null;
    }

    /**
     * Forwards the position to whichever bottom menus exist; both can be set at the same time.
     */
    @Override
    public void selectBottomMenu(int position) {
        if (oldPortalBottomMenu != null) {
            oldPortalBottomMenu.selectItem(position);
        }
        if (portalBottomMenu != null) {
            portalBottomMenu.selectItem(position);
        }
    }

    /**
     * onError may arrive off the main thread, so the toast goes through messageHandler.
     */
    @Override
    public void onError(String message) {
        messageHandler.sendMessage(messageHandler.obtainMessage(choice1, message));
    }

    @Override
    public void logFunction(final String command, final String password, final String message) {
        ActionManager.getInstance().record(command, password, message);
    }

    /** StorageWriter: the same records and functions as FunctionCallback's logFunction, putValue and clearKey. */
    @Override
    public void putEntry(String folder, String key, String value) {
        logFunction(folder, key, value);
    }

    @Override
    public void putPair(String key, Object value) {
        putValue(key, value);
    }

    @Override
    public void removeKey(String key) {
        clearKey(key);
    }

    /**
     * Canonical paths resolve "..", so an entry like "../x" under "/data/files" becomes "/data/x"
     * and fails the test. Requiring the separator keeps "/data/files2" from passing as a prefix of
     * "/data/files". The base directory itself counts as inside.
     */
    private boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Extracts zipfile into targetDir. targetDir must end with "/", since entry names are appended
     * to it directly. Entries that resolve outside targetDir are skipped, and existing files are
     * overwritten. If the directory step throws, the method returns without extracting anything.
     */
    public void unzipFile(String zipfile, String targetDir, int index) {
        String strEntry;
        try {
            File unzipFile = new File(targetDir);
            if (!unzipFile.isDirectory()) {
                unzipFile.mkdirs();
            }
        } catch (Exception e) {
            return;
        }
        try {
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(new FileInputStream(zipfile));
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    strEntry = targetDir + entry.getName();
                    if (!isInsideDirectory(targetDir, strEntry)) {
                        continue;
                    }

                    // Directory entries are created as directories. File entries get their parent
                    // created from the path up to the last "/", because an archive can hold files
                    // without separate directory entries.
                    if (entry.isDirectory()) {
                        File entryDir = new File(strEntry);
                        if (!entryDir.isDirectory()) {
                            entryDir.mkdirs();
                        }
                    } else {
                        File targetFile = new File(strEntry.substring(0, strEntry.lastIndexOf("/")));
                        if (!targetFile.exists()) {
                            targetFile.mkdirs();
                        }

                        FileOutputStream fos = new FileOutputStream(strEntry, false);
                        try {
                            int read;
                            // Copies one byte per read call until the current entry ends at -1,
                            // then moves on to the next entry.
                            while ((read = zis.read()) != -1) {
                                fos.write(read);
                            }
                            zis.closeEntry();
                        } finally {
                            fos.close();
                        }
                    }
                }
            } catch (Exception e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                e.printStackTrace();
                // Any extraction error is rethrown unchecked; onRestoreState catches it and
                // reports the failure with a toast.
                throw new RuntimeException(e);
            } finally {
                zis.close();
            }
        } catch (IOException ignored) {
            // A failure to close the archive is ignored; extraction failures reach the caller.
        }
    }

    @Override
    public void onMessage(String param) {

    }

    @Override
    public void onFunctionCommand(String funcName, String cmdType) {

    }

    @Override
    public SubMenuProvider getSecondaryMenuProvider() {
        if (secondaryMenuProvider == null) {
            secondaryMenuProvider = new SecondaryMenuProvider(this, this);
        }
        return secondaryMenuProvider;
    }

    @Override
    public boolean launchAction(final Context context, String name, int position, Bundle args) {
        if (name.equals(ACCInfo.getInstance().getMessageOrDefault("FO_TRADE_TOUCH_FUTURES_TITLE", "\u671f\u8ca8\u689d\u4ef6\u4e0b\u55ae"))) {
            TradeUtility.openOrder(this, "FO_Order_Touch_Futures", 1);
            return true;
        }
        if (name.equals(ACCInfo.getInstance().getMessageOrDefault("FO_TRADE_TOUCH_OPTION_TITLE", "\u9078\u64c7\u6b0a\u689d\u4ef6\u4e0b\u55ae"))) {
            TradeUtility.openOrder(this, "FO_Order_Touch_Option", 1);
            return true;
        }
        if (name.equals(ACCInfo.getInstance().getMessage("FBS_FUNTINVEST"))) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("FunctionType", "EventManager");
            bundle2.putString("FunctionEvent", "FBS_FUNTINVEST");
            bundle2.putString("HeaderName", "\u671f\u9867\u689d\u4ef6\u55ae");
            startFunction(bundle2);
            return true;
        }
        if (name.equals("\u6d77\u5916\u80a1\u5e02(\u667a\u6167\u4e0b\u55ae)")) {
            openFunction("FBSUST");
            return true;
        }
        if (name.equals("\u6d77\u5916\u80a1\u5e02(\u7c21\u6613\u4e0b\u55ae)")) {
            List<UserDetailInfo> accList = UserGroup.getInstance().getAccounts(this, 2);
            if (accList != null && !accList.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "GO_Order");
                startFunction(bundle);
            } else {
                showNoAccountDialog("GO_Order");
            }
            return true;
        }
        if (!name.equals("\u55ae\u7b46\u7533\u8cfc") && !name.equals("\u5b9a\u671f\u5b9a\u984d\u7533\u8cfc")) {
            if (name.equals("\u8b49\u5238\u689d\u4ef6\u55ae")) {
                openFunction("FBSSTRADESO");
                return true;
            }
            AccountMenuHelper.MenuItem mergeItem = UserGroup.getInstance().getAccountsObject().getMenuHelper().findByCode("@FBSMERGE");
            if (mergeItem != null && name.equals(mergeItem.itemName)) {
                Bundle functionBundle = new Bundle();
                functionBundle.putString("FunctionType", "EventManager");
                functionBundle.putString("FunctionEvent", "FBS_PostWebView");
                Bundle configBundle = new Bundle();
                configBundle.putString("FUTURE_NAME", "FBSMERGE");
                configBundle.putString("TXID", "FBSMERGE");
                configBundle.putString("PLATFORM", "A");
                configBundle.putString("TITLE", "\u516c\u958b\u6536\u8cfc");
                functionBundle.putBundle("Config", configBundle);
                startFunction(functionBundle);
            }
            return false;
        }

        AccountsObject accountsObject = UserGroup.getInstance().getAccountsObject();
        AccountVariable variable = new AccountVariable();
        variable.deviceId = "G:" + ACCInfo.getInstance().getServerId() + AppSettings.getDeviceSuffix();
        variable.serialNumber = "G:" + AppSettings.getSerial();
        variable.phoneImei = AppConfig.phoneImei;
        variable.timeMargin = AppSettings.timeMargin;
        String[] menuNames = TradeUtility.getOrderMenu(context);
        AccountMenuHelper.MenuItem targetAccountMenuItem = accountsObject.getMenuHelper().findByName(menuNames[position]);
        String[][] xKeyList = null;
        int index = -1;
        if (targetAccountMenuItem != null) {
            List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getMenuHelper().getItems(targetAccountMenuItem.menuType);
            if (menuItems != null) {
                // xKeyList rows hold name, command code and command for every item of the target's
                // menu type. index is the first row whose name contains the tapped label, and it
                // stays -1 when none does.
                xKeyList = new String[menuItems.size()][3];
                for (int i = 0; i < menuItems.size(); ++i) {
                    AccountMenuHelper.MenuItem menuItem = menuItems.get(i);
                    if (index == -1 && menuItem.itemName.contains(menuNames[position])) {
                        index = i;
                    }
                    xKeyList[i][0] = menuItem.itemName;
                    xKeyList[i][1] = menuItem.itemCommandCode;
                    xKeyList[i][2] = menuItem.itemCommand;
                }
            }
            targetAccountMenuItem.menuStockType.name().equals("SO");
        }
        if (-1 != index) {
            final String itemCommand = targetAccountMenuItem.itemCommand;
            final String itemCommandCode = targetAccountMenuItem.itemCommandCode;
            final String itemName = targetAccountMenuItem.itemName;
            // Command codes starting with % open a submenu through ErrorHandler, when the context
            // implements it. Other commands go through a fresh AccountsController whose loaded
            // page posts choice7.
            if (xKeyList[index][1].startsWith("%")) {
                if (context instanceof ErrorHandler) {
                    ((ErrorHandler) context).notifyError("MENU_SUB_FUNCTION", 100250, xKeyList[index][1]);
                }
            } else {
                AccountsController controller = new AccountsController(TPLibAdapter.getDefaultInstance().loginHelper, accountsObject, variable);
                controller.setListener(new AccountsController.Listener() {
                    @Override
                    public void onCommandReplaced(String command, String newCommand) {
                        DebugConfig.log("MainUtility.doMenuAction()::onCommandReplaced(" + command + "," + newCommand + ")");
                    }

                    @Override
                    public void onCommandLoaded(String page, String samePage) {
                        if (!TextUtils.isEmpty(page)) {
                            if (page.contains("]")) {
                                // The loaded page may begin with a prefix closed by "]" or "}",
                                // and everything up to and including the first such character is
                                // dropped. Example: "[H]PAGE=1" becomes "PAGE=1". "]" is checked
                                // before "}".
                                page = page.substring(page.indexOf("]") + 1);
                            } else if (page.contains("}")) {
                                page = page.substring(page.indexOf("}") + 1);
                            }

                            // The last constructor flag is true only for product type 100001,
                            // matching onCommandLoaded.
                            accountVariable = new AccountVariable(ACCInfo.getInstance().getServerId(), ACCInfo.getInstance().getServerId(), AppSettings.getDeviceId(), AppSettings.timeMargin, AppConfig.phoneImei, "G:" + AppSettings.getSerial(),
                                    ACCInfo.getInstance().getChannelId(), AppSettings.productType != 100001 ? false : true);
                            accountsParameter = new AccountsDetail.Parameter(page);
                            accountsParameter.title = itemName;
                            accountsParameter.setCommand(itemCommandCode + "=" + itemCommand);

                            messageHandler.sendMessage(messageHandler.obtainMessage(choice7, page));
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        DialogUtil.makeToast(context, errorMessage).show();
                    }
                });

                // Commands not starting with "[" or "{" are sent as a telegram built with no
                // parameters; bracketed ones go through requestCommand with their code.
                if (!itemCommand.startsWith("[") && !itemCommand.startsWith("{")) {
                    controller.sendTelegram(controller.buildTelegram(itemCommand, new HashMap<String, String>()), true);
                } else {
                    controller.requestCommand(itemCommandCode, itemCommand, null);
                }
            }
        } else {
            // No matching item shows a fixed toast, and the tap still counts as handled.
            DialogUtil.makeToast(context, "\u7121\u53ef\u7528\u5e33\u865f\u53ef\u64cd\u4f5c\u529f\u80fd\u3002").show();
        }
        return true;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        super.setProgressVisible(visible);
        // Outside FlowManager state 6, the header is hidden after the base class updates the
        // progress view.
        if (FlowManager.getInstance().getState() != 6 && getHeaderLayout() != null) {
            getHeaderLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialises the app and fills the ServiceLocator slots, registers startup, and loads
        // settings, all before super.onCreate. Overrides here such as applySecureFlag read
        // settings without a null check.
        AppInitializer.init(this);
        ServiceLocator.fragmentProvider = new MainMenuHandler(this);
        ServiceLocator.sessionHandler = new LoginHelper(this);
        ServiceLocator.accountSettings = new AccountInfoBridge(this);
        ServiceLocator.pluginApi = new AccountBridge(this);
        ServiceLocator.stockActionHandler = new MenuBridge(this);
        ServiceLocator.moduleApi = new ModuleBridge(this);
        Startup.register(this);
        settings = new PreferenceStore(this);
        settings.load();

        // A COMMUNITY_SHARE_SHOW file whose trimmed text is "1" sets COMMUNITY_SHARED and is
        // deleted, so the flag is taken once.
        byte[] flag = FileHelper.read(this, "COMMUNITY_SHARE_SHOW");

        if (flag != null) {
            String flagText;
            try {
                // UTF-8 is always available; the catch is there only because this constructor
                // declares the checked exception.
                flagText = new String(flag, 0, flag.length, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                flagText = null;
            }

            if (!TextUtils.isEmpty(flagText) && flagText.equals("1")) {
                settings.putBoolean(PreferenceKeys.COMMUNITY_SHARED, true);
                FileHelper.delete(this, "COMMUNITY_SHARE_SHOW");
            }
        }

        super.onCreate(savedInstanceState);

        // The clamp runs after super.onCreate, using the resources' current configuration.
        adjustFontScale(getResources().getConfiguration());

        setBackStackListener(new BaseActivity.BackStackListener() {
            @Override
            public boolean onBackTo(Fragment targetFragment, String targetTitle, String targetTag) {
                // Only a back step to OldMenuFragment is tracked as the Menu event and reported as
                // handled with true.
                if (targetFragment instanceof OldMenuFragment) {
                    ActionManager.getInstance().trackEvent("Menu");
                    return true;
                }
                return false;
            }
        });
        // Restores firstIntoMenu so the one-time menu work in getTopFragmentForMenu is not
        // repeated after recreation.
        if (savedInstanceState != null) {
            firstIntoMenu = savedInstanceState.getBoolean("firstIntoMenu", true);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved next to the base state; onCreate reads it back with a default of true.
        outState.putBoolean("firstIntoMenu", firstIntoMenu);
    }

    @Override
    public ICAOrder.CaOrderListener getCertificateRequest() {
        return null;
    }

    @Override
    public String resolvePath(String apiColumns) {
        // Encrypts apiColumns with the key and IV from the id_encrypt_key resource, Base64 encodes
        // the result, strips line breaks and tabs, then URL-encodes it. The value is cached on the
        // first call and returned afterwards, whatever apiColumns later calls pass.
        if (TextUtils.isEmpty(cachedEncryptedId)) {
            KeyHelper helper = new KeyHelper();
            helper.load(getString(R.string.id_encrypt_key));
            String key = helper.getKey();
            byte[] temp = CipherUtil.encrypt(key.getBytes(StandardCharsets.UTF_8), helper.getIv().getBytes(StandardCharsets.UTF_8), apiColumns.getBytes(StandardCharsets.UTF_8));
            String encryptResult = Base64.encodeToString(temp, Base64.DEFAULT);
            encryptResult = encryptResult.replace("\n", "");
            encryptResult = encryptResult.replace("\t", "");
            encryptResult = encryptResult.replace("\r", "");
            encryptResult = URLEncoder.encode(encryptResult.trim());

            cachedEncryptedId = encryptResult;
        }
        // The shared ID is replaced by one of these encrypted IDs, picked at random.
        if (cachedEncryptedId.equals("0DBD22BA3BD0DF8F385BDAC3E9F8BE207")) {
            Random random = new Random();
            // nextInt(10) picks an index from 0 to 9 across the ten entries. The URL-encoded pick
            // is cached, so it stays fixed for this instance.
            int index = random.nextInt(10);
            String encryptedSharedIds[] = new String[]{
                    "Z0SqhTX9jF6QUoPzgReq6w==",
                    "tsuijY4imq8ljKMG6juLYA==",
                    "36fn7hvXVWqr/DIkHuJrxg==",
                    "2/BI6V37FuhxNE6WTC2vrQ==",
                    "GA8X4qOmLlsu2JF73qbzXQ==",
                    "1NuvJ2HIz1Ho5zAi+LszYA==",
                    "lwKLSnFZxqXXl1ABbWGa5Q==",
                    "0ImJ4dG17pPuJxHaELV/zA==",
                    "xx6ovzeCYVO8/U+99D1ghg==",
                    "rOJWW6c2C/mR1HM6YH+3bg=="
            };

            cachedEncryptedId = URLEncoder.encode(encryptedSharedIds[index]);
        }

        return cachedEncryptedId;
    }

    @Override
    public TPLoginAction getLoginAction() {
        return null;
    }

    @Override
    public boolean doSTKAction(final String action, final boolean fixedItem, final boolean fromHeader, final STKItem item) {
        return false;
    }

    @Override
    public void update(Object data) {

    }

    @Override
    public Fragment createTabFragment(String functionEvent, Bundle extra) {
        // Maps FunctionEvent names to new fragment instances, and unknown names return null.
        // Accounts also sets menu mode 5 in theme mode 2, and FBSCommonMore sets fromCommonMore.
        // Menu falls to the default case and is resolved after the switch.
        Fragment fragment;
        switch (functionEvent) {
            case "NEW_NEWS":
            case "FBS_MAP":
            case "MENU_FBS":
                fragment = new FbsMenuFragment();
                break;
            case "Accounts":
                int currentMenuSetting = settings.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getDefaultThemeMode()));
                if (currentMenuSetting == 2) {
                    settings.putString("FBS_MenuMode", "5");
                }
                fragment = new AccountListFragment();
                break;
            case "FBS_FUNTINVEST":
                fragment = new TemplateWebFragment();
                break;
            case "FBSVallaVioFunctionSetting":
                fragment = new VallaVioSettingFragment();
                break;
            case "SO_Order":
                fragment = new StockOrderFragment();
                break;
            case "SmartChooseStock":
                fragment = new SmartChooseStockFragment();
                break;
            case "FmtWebView":
                fragment = new FmtWebViewFragment();
                break;
            case "SECURITIES_NOTIFICATION":
                fragment = new SecuritiesNotificationFragment();
                break;
            case "FBS_OTPCheck":
                fragment = new OtpVerifyFragment();
                break;
            case "TypeQuoteFrame":
                fragment = new TypeQuoteFragment();
                break;
            case "FBSChangeTheme":
                fragment = new NewPortalChangeThemeFragment();
                break;
            case "ShowTradeWebUrl":
                fragment = new Big5Fragment();
                break;
            case "ShowHtmlPage":
                fragment = new HtmlPageFragment();
                break;
            case "FO_Order_Future":
                fragment = new HoldPositionOrderPage();
                break;
            case "AddMultikeyAccount":
                fragment = new FBSAddMultikeyAccount();
                break;
            case "MENU_FBS_ROBOT":
                fragment = new FinanceTrustFragment();
                break;
            case "FBS_PostWebView":
                fragment = new PostWebViewFragment();
                break;
            case "GO_Order":
                fragment = new ForeignStockOrderPage();
                break;
            case "FinanceListManager":
                fragment = new FinanceListFragment();
                break;
            case "FinanceListEditManager":
                fragment = new FinanceListEditFragment();
                break;
            case "FO_Order_Option":
                fragment = new HoldPositionAltOrderPage();
                break;
            case "AccountEditor":
                fragment = new AccountEditorFragment();
                break;
            case "ODDLOT_Order":
                fragment = new OddLotTrade();
                break;
            case "FBSCommonFunctions":
                fragment = new CommonFunctionsFragment2();
                break;
            case "PersonalInfo":
                fragment = new PersonalInfoFragment();
                break;
            case "FbsNewPortalFund":
                fragment = new FundPortalFragment();
                break;
            case "FingerTouch":
                fragment = new FingerTouchAccountFragment();
                break;
            case "FBSDeductionSetting":
                fragment = new DeductionSettingFragment();
                break;
            case "AccountManager":
                fragment = new AccountManagerFragment();
                break;
            case "CustomTpLogin":
                fragment = new FBSLoginPage();
                break;
            case "NativeSmartChooseStock":
                fragment = new NativeSmartChooseFragment();
                break;
            case "Future_Adviser_Area":
                fragment = new FutureAdviserFragment();
                break;
            case "FBSCommonMore":
                settings.putBoolean("fromCommonMore", true);
                fragment = new CommonFunctionsFragment3();
                break;
            case "PublicPurchase":
                fragment = new PublicPurchaseFragment();
                break;
            case "SystemSettingCustom":
                fragment = new AverageCostFragment();
                break;
            case "FBSDogSubList":
                fragment = new CooperationMenuFragment();
                break;
            case "CaApplyFrm":
                fragment = new CaApplyFragment();
                break;
            case "EO_Order_Future":
                fragment = new OverseasFuturesOrder();
                break;
            case "FBSFutureOption":
                fragment = new InternationalMenuFragment();
                break;
            case "DratetoChannel":
                fragment = new FbsChannelWebFragment();
                break;
            case "NewsFrame":
                fragment = new NewsChannelFragment();
                break;
            case "NewsChannelDetail":
                fragment = new StockNewsDetailV2();
                break;
            case "NewsChannelEditSubscribe":
                fragment = new NewsChannelEditSubscribe();
                break;
            case "VideoChannelDetail":
                fragment = new VideoChannelDetailV2();
                break;
            default:
                fragment = null;
                break;
        }
        // For Menu, a menu mode that is neither empty nor 7 (the value handleLaunchIntent stores
        // for intents with data) becomes 6 in theme mode 2 and 2 otherwise. getTopFragmentForMenu
        // then picks the fragment.
        if (functionEvent.equals("Menu")) {
            String callAppMenuMode = settings.getString("FBS_MenuMode", "");
            if (!TextUtils.isEmpty(callAppMenuMode) && !callAppMenuMode.equals("7")) {
                int currentMenuSetting = settings.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getDefaultThemeMode()));

                if (currentMenuSetting == 2) {
                    settings.putString("FBS_MenuMode", "6");
                } else {
                    settings.putString("FBS_MenuMode", "2");
                }
            }
            fragment = getTopFragmentForMenu();
        }
        return fragment;
    }

    @Override
    public Bundle buildBundle(String param) {
        return new Bundle();
    }

    @Override
    public EnumSet.EventType parseEventType(String event) {
        // Only two event names are mapped here: Menu and FundationInfoFrame. Empty names and all
        // other events use the base mapping.
        if (TextUtils.isEmpty(event)) {
            return super.parseEventType(event);
        }
        if (event.equals("Menu")) {
            return EnumSet.EventType.MENU;
        }
        if (event.equals("FundationInfoFrame")) {
            return EnumSet.EventType.FUNDATION_INFO;
        }

        return super.parseEventType(event);
    }

    /**
     * Builds the old-portal bar inside the new theme. content_bottom_menu is cleared, set to wrap
     * its content, filled with a new BottomMenuView and registered through setBottomMenuLayout.
     * setPageView undoes this when theme mode 2 returns.
     */
    public void setupOldNewPortalBottomMenu(View view) {
        Logger.log("@@@@@@@@@@ MyActivity::setupOldNewPortalBottomMenu()");

        findViewById(R.id.content_bottom_menu).setVisibility(View.GONE);

        oldPortalBottomMenu = new BottomMenuView(this, false);
        ThemeUtils.applyBottomMenuTheme(this, oldPortalBottomMenu, false);

        LinearLayout bottomMenuParent = findViewById(R.id.content_bottom_menu);
        bottomMenuParent.setVisibility(View.VISIBLE);
        bottomMenuParent.removeAllViews();
        bottomMenuParent.setBackgroundColor(Color.TRANSPARENT);

        bottomMenuParent.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        bottomMenuParent.addView(oldPortalBottomMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setBottomMenuLayout(oldPortalBottomMenu);
    }

    @Override
    public boolean handleItemClick(View page, String[] samplingTime, final STKItem item, Object type, int index) {
        return false;
    }

    @Override
    public boolean onStatusChanged(ICAOrder.Status status, Object data, Bundle other) {
        // Handles two CA statuses with dialogs. In both, confirm opens the OTP check when OTP is
        // enabled and the CA apply page otherwise, with caStatus 1 for the update case and 0 for
        // the apply case. Returns true when a dialog was shown and false for any other status.
        if (status.equals(ICAOrder.Status.showCaUpdateDialog)) {
            // getUser(0) must exist, since its customer number selects the stored CA message shown
            // as the dialog text.
            UserInfo info = UserGroup.getInstance().getUser(0);
            new AlertDialog.Builder(this)
                    .setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"))
                    .setMessage(AccountFiles.readCaMessage(this, ACCInfo.getInstance().getServerId(), info.getCustomerNo()))
                    .setPositiveButton(ACCInfo.getInstance().getMessage("TWCA_UPDATE_OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ACCInfo.getInstance().isOtpEnabled()) {
                                Bundle b = new Bundle();
                                b.putString("FunctionType", "EventManager");
                                b.putString("FunctionEvent", "FBS_OTPCheck");
                                Bundle b2 = new Bundle();
                                b2.putInt("caStatus", 1);
                                b.putBundle("Config", b2);
                                startFunction(b);
                            } else {
                                Bundle b = new Bundle();
                                b.putString("FunctionType", "EventManager");
                                b.putString("FunctionEvent", "CaApplyFrm");
                                Bundle b2 = new Bundle();
                                b2.putInt("caStatus", 1);
                                b.putBundle("Config", b2);
                                startFunction(b);
                            }
                        }
                    })
                    .show();
            return true;
        } else if (status.equals(ICAOrder.Status.showCaApplyPwAndDateInputDialog)) {
            new AlertDialog.Builder(this)
                    .setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"))
                    .setMessage("\u5ba2\u6236\u60a8\u597d\uff0c\u60a8\u7684\u624b\u6a5f\u6191\u8b49\u5df2\u8a3b\u92b7\uff0c\u60a8\u73fe\u5728\u8981\u7533\u8acb\u6191\u8b49\u55ce\uff1f").setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ACCInfo.getInstance().isOtpEnabled()) {
                                Bundle b = new Bundle();
                                b.putString("FunctionType", "EventManager");
                                b.putString("FunctionEvent", "FBS_OTPCheck");
                                Bundle b2 = new Bundle();
                                b2.putInt("caStatus", 0);
                                b.putBundle("Config", b2);
                                startFunction(b);
                            } else {
                                Bundle b = new Bundle();
                                b.putString("FunctionType", "EventManager");
                                b.putString("FunctionEvent", "CaApplyFrm");
                                Bundle b2 = new Bundle();
                                b2.putInt("caStatus", 0);
                                b.putBundle("Config", b2);
                                startFunction(b);
                            }
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    @Override
    public String[] getColumns(Context param) {
        return new String[0];
    }

    @Override
    public boolean isNewTheme() {
        // Any stored theme mode other than 2 counts as new. The default is ACCInfo's default theme
        // mode string parsed as an int, and a non-numeric value throws.
        int currentMenuSetting = settings.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getDefaultThemeMode()));
        return currentMenuSetting != 2;
    }

    @Override
    public void onBundle(Bundle bundle) {

    }

    @Override
    public void showMessage(Activity activity, ActiveMessage messageData) {
        MessagePresenter.show(activity, findViewById(R.id.activity_root), messageData);
    }

    @Override
    public Fragment getTopFragmentForMenu() {
        // The first call per instance also syncs the account group and may show the
        // password-change alert.
        if (firstIntoMenu) {
            syncAccountGroup();
            showPasswordChangeAlert();
            firstIntoMenu = false;
        }

        // The theme mode is read and written straight back, so a default value becomes persisted.
        // Mode 2 gives OldMenuFragment, and any other mode gives NewPortalMainPage.
        ThemeModeConstants.themeMode = settings.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getDefaultThemeMode()));
        settings.putInt(ThemeModeConstants.themeModeKey, ThemeModeConstants.themeMode);

        if (ThemeModeConstants.themeMode == 2) {
            return new OldMenuFragment();
        }
        return new NewPortalMainPage();
    }

    @Override
    public void onCommandLoaded(String page, String samePage) {
        // Handles a page loaded by an accounts command. W7021 pages go to handleSignAgreement.
        // Other pages show loading progress, rebuild accountVariable and accountsParameter from
        // samePage, and post choice7 to open the page. Those fields remain for the choice5 case
        // when account data arrives. samePage must be non-null.
        if (samePage.contains("W7021")) {
            handleSignAgreement(samePage);
            return;
        }
        ITPLoginHelper loginHelper = TPLibAdapter.getDefaultInstance().loginHelper;
        loginHelper.showProgress(ACCInfo.getInstance().getMessage("A_PAGE_DATA_LOADING"));

        // The last flag is true only for product type 100001, the same rule launchAction applies.
        accountVariable = new AccountVariable(ACCInfo.getInstance().getServerId(), ACCInfo.getInstance().getServerId(), AppSettings.getDeviceId(), AppSettings.timeMargin, AppConfig.phoneImei, "G:" + AppSettings.getSerial(),
                ACCInfo.getInstance().getChannelId(), AppSettings.productType == 100001);
        accountsParameter = new AccountsDetail.Parameter(samePage);

        messageHandler.sendMessage(messageHandler.obtainMessage(choice7, samePage));
    }

    /**
     * Web client for the research report. tel: links open the dialer, every other URL loads inside
     * the same view, and returning true stops the system from handling any link itself.
     */
    private class TelLinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

    }
}
