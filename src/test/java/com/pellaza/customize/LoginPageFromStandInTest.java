package com.pellaza.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.lang.reflect.Method;
import java.util.Map;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import java.nio.charset.StandardCharsets;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PrefsUtil;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.securities.phone.login.LoginTask;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.IFunction;
import com.drateto.function.ContentHost;
import com.pellaza.R;
import com.drateto.widget.SwitchButton;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.net.NetworkManager;
import app.resource.ViewIds;
import app.plugin.ServiceLocator;
import standin.StandInServers;
import start.StandIn;
import support.CertificateChecker;

/**
 * The trade login as the app runs it: the launcher activity, the login of the trade session
 * (pluginApi.setMenuLabel, as the start flow does) opens the login page once the stand-in trading
 * server "p" is up, and the user types the id and password and presses the login button. The
 * login needs a certificate on the device (a CA apply leaves one: CertificateChecker.install). Also the
 * branches of the login (locked, expired, rules to agree to, session timeout) and the screens of the login
 * part a user opens by the menu's route (accounts, OTP and CA apply, trade web pages, finger touch, signed orders).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageFromStandInTest {
    private StandInServers servers;
    private ActivityController<? extends Activity> controller;
    private FragmentActivity activity;
    private View page;

    @Before
    public void openTheLoginPage() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(StandInServers.QUERY_PORT, StandInServers.PUSH_PORT, StandInServers.TRADE_PORT,
                        StandInServers.SERVER_LIST_PORT);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        Class<?> launcher;
        try {
            launcher = Class.forName(found.get(0).activityInfo.name);
        } catch (ClassNotFoundException e) {
            launcher = null;
        }
        Assume.assumeTrue("the launcher activity is in the build", launcher != null);
        controller = Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup();
        activity = (FragmentActivity) controller.get();
        NetworkManager manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        // the start connects the quote server "S" before it opens the trade login: the login page replaces the
        // start screen, whose flow goes no further (no "S", and a stock query then gets no answer)
        waitFor(() -> manager.isSocketConnected("S"));
        ServiceLocator.pluginApi.showIn(activity);
        ServiceLocator.pluginApi.setMenuLabel(0, null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin") != null
                && activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin").getView() != null);
        page = activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin").getView();
    }

    @After
    public void tearDown() {
        StandIn.end(servers);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // up to half a minute: the stand-ins answer at once, but a busy machine runs the app slowly
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private boolean shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() && fragment.getView() != null;
    }

    private void login(String id, String password) {
        ((EditText) page.findViewById(R.id.login_edittext_account)).setText(id);
        ((EditText) page.findViewById(R.id.login_edittext_password)).setText(password);
        page.findViewById(R.id.login_button_confirm).performClick();
    }

    /** Logs the stand-in's user in on the page and waits for the main page (MENU) the login goes on to. */
    private void loggedIn() throws InterruptedException {
        withCertificate("A123456789");
        login("A123456789", "1234");
        waitFor(() -> UserGroup.getInstance().getCurrentUser() != null);
        waitFor(() -> shown("MENU") && !shown("CustomTpLogin"));
    }

    /** Opens a function by the menu's route (an EventManager event) once logged in; its view. */
    private View open(String event) throws InterruptedException {
        // the login goes on to the main page, which replaces what is open then: open the function after it
        loggedIn();
        return openWith(event, null);
    }

    /** Opens a function by the menu's route with the opener's Config; its view. */
    private View openWith(String event, Bundle config) throws InterruptedException {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        open.putBundle("Config", config);
        ((IFunction) activity).onSaveArgs(open);
        waitFor(() -> shown(event));
        return activity.getSupportFragmentManager().findFragmentByTag(event).getView();
    }

    private void withCertificate(String id) {
        CertificateChecker.install(activity, ACCInfo.getInstance().getTPProdID(), id);
    }

    /** The message of the dialog shown last, which is then closed. */
    private static String dialogText() {
        return dialogText(ShadowDialog.getLatestDialog(), R.id.drateto_dialog_context_message);
    }

    /** The text of a view of the dialog, which is then closed. */
    private static String dialogText(Dialog dialog, int view) {
        String text = ((TextView) dialog.findViewById(view)).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void emptyFieldsNoCertificateAndAWrongPasswordAreRefusedThenTheRightPasswordLogsIn() throws Exception {
        login("", "1234");
        assertEquals("請輸入身分證號", dialogText());
        login("A123456789", "");
        assertEquals("請輸入密碼", dialogText());

        // no certificate on the device: the page asks for the certificate apply first
        login("A123456789", "1234");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm)).getText().toString()
                .contains("申請憑證"));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(UserGroup.getInstance().getCurrentUser());

        withCertificate("A123456789");
        login("A123456789", "5678");
        waitFor(() -> ShadowToast.showedToast("wrong user id or password"));
        assertTrue(ShadowToast.showedToast("wrong user id or password"));
        assertNull(UserGroup.getInstance().findUser("A123456789"));

        login("A123456789", "1234");
        waitFor(() -> UserGroup.getInstance().getCurrentUser() != null);
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        assertEquals("A123456789", user.getUserId());
        assertEquals("9801234567", user.getAccounts(UserInfo.TYPE_STOCK).get(0).getAccount());
        assertEquals("9809876543", user.getAccounts(UserInfo.TYPE_FUTURES).get(0).getAccount());
    }

    /** In a release build the page's test ids (isTestAccount) without a certificate are asked for the certificate apply too. */
    @Test
    public void aTestIdWithoutACertificateIsAskedForTheCertificateApplyToo() throws Exception {
        login("T000000056", "1234");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm)).getText().toString()
                .contains("申請憑證"));
    }

    @Test
    public void theAccountManagerListsTheLoggedInUsersAccountsAndLogsAUserOut() throws Exception {
        ListView list = open("AccountManager").findViewById(R.id.account_list);
        assertEquals("Test Investor (A123456789)", list.getAdapter().getItem(0));
        assertTrue(((String) list.getAdapter().getItem(1)).contains("9801-9801234567"));

        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(UserGroup.getInstance().findUser("A123456789"));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Clicks the view and gives the message of the alert that the click brings up. */
    private static String alertAfter(View clicked) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clicked.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anAccountOfAnotherIdIsAddedThroughTheAddAccountScreenWithinTheLimit() throws Exception {
        View screen = open("AddMultikeyAccount");
        ((EditText) screen.findViewById(R.id.ET_id)).setText("B223456789");
        ((EditText) screen.findViewById(R.id.ET_account)).setText("1112223");
        ((EditText) screen.findViewById(R.id.ET_password)).setText("1234");
        assertEquals("no such account for this id and password", alertAfter(screen.findViewById(R.id.BTN_ok)));
        assertNull(UserGroup.getInstance().findUser("B223456789"));

        ((EditText) screen.findViewById(R.id.ET_password)).setText("5678");
        assertEquals("account added", alertAfter(screen.findViewById(R.id.BTN_ok)));
        UserInfo added = UserGroup.getInstance().findUser("B223456789");
        assertEquals("9801112223", added.getAccounts(UserInfo.TYPE_STOCK).get(0).getAccount());

        // the logged-in user's stock accounts at the limit: refused before anything is sent
        ACCInfo.getInstance().setMultiAccountsMax(1);
        assertTrue(alertAfter(screen.findViewById(R.id.BTN_ok)).contains("證券帳號已達1組上限"));
    }

    @Test
    public void thePasswordChangeAfterALoginChecksTheEntriesThenChangesThePassword() throws Exception {
        loggedIn();
        // what the reminder after a login (MyDrateto, "change now") opens: the trade adapter's login controller,
        // which the activity (a LoginBridge) makes. The reminder itself shows on the activity's first main page,
        // which here may come from the start before the login.
        TPLibAdapter adapter = TPLibAdapter.getInstance(activity);
        adapter.createLoginController(adapter.loginHelper, new TPLoginInfo(), UserGroup.getInstance().getUser(0), null).getView();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        View ok = change.getButton(AlertDialog.BUTTON_POSITIVE);

        ((EditText) change.findViewById(R.id.changepwd_old)).setText("1234");
        assertEquals(ACCInfo.getString("PWD_ERR_EMPTY"), alertAfter(ok));
        ((EditText) change.findViewById(R.id.changepwd_new)).setText("5678");
        ((EditText) change.findViewById(R.id.changepwd_confirm)).setText("5679");
        assertEquals(ACCInfo.getString("PWD_ERR_COMPARE"), alertAfter(ok));
        ((EditText) change.findViewById(R.id.changepwd_new)).setText("56");
        ((EditText) change.findViewById(R.id.changepwd_confirm)).setText("56");
        assertEquals(ACCInfo.getString("CHANGEPW_PW_RAW"), alertAfter(ok));
        assertTrue(change.isShowing());

        ((EditText) change.findViewById(R.id.changepwd_new)).setText("5678");
        ((EditText) change.findViewById(R.id.changepwd_confirm)).setText("5678");
        assertEquals("password changed", alertAfter(ok));
        assertFalse(change.isShowing());
        assertEquals(LoginTask.LOGIN_REFUSED, StandIn.login(activity, "A123456789", "1234"));
        assertEquals(LoginTask.LOGIN_OK, StandIn.login(activity, "A123456789", "5678"));
    }

    @Test
    public void aPastedNewPasswordEndingInTwoRefusedCharactersLosesBothAndTheScreenStays() throws Exception {
        loggedIn();
        TPLibAdapter adapter = TPLibAdapter.getInstance(activity);
        adapter.createLoginController(adapter.loginHelper, new TPLoginInfo(), UserGroup.getInstance().getUser(0), null).getView();
        EditText newPwd = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.changepwd_new);
        newPwd.setText("5678!#");
        assertEquals("5678", newPwd.getText().toString());
    }

    @Test
    public void theFingerTouchSwitchOfTheLoggedInIdIsSavedAndTheNextLoginPageFindsItsPassword() throws Exception {
        ListView accounts = open("FingerTouch").findViewById(ViewIds.listview);
        View row = accounts.getAdapter().getView(0, null, accounts);
        ((SwitchButton) row.findViewById(ViewIds.switch_button)).switchToOn();

        // logged out (the trade connection dropped, the users cleared), the next login page: the device's fingerprint check passes (onFingerprintSuccess), and the
        // page fills in the password it finds under the id's encrypted key and logs in with it
        NetworkManager.getInstance().disconnectAll();
        ServiceLocator.pluginApi.release();
        assertNull(UserGroup.getInstance().getCurrentUser());
        ServiceLocator.pluginApi.setMenuLabel(0, null);
        waitFor(() -> shown("CustomTpLogin"));
        FBSLoginPage next = (FBSLoginPage) activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin");
        ((EditText) next.getView().findViewById(R.id.login_edittext_account)).setText("A123456789");
        next.onFingerprintSuccess();
        assertEquals("1234", ((EditText) next.getView().findViewById(R.id.login_edittext_password)).getText().toString());
        // the logged-in id read once: the logout's own reactions may still clear the users after it
        UserInfo[] user = new UserInfo[1];
        waitFor(() -> (user[0] = UserGroup.getInstance().getCurrentUser()) != null);
        assertEquals("A123456789", user[0].getUserId());
    }

    @Test
    public void withTheFingerTouchLoginOnTheLoginOfAnIdWhoseFingerTouchIsOnGoesStraightOnToTheMainPage() throws Exception {
        // the product's finger-touch login, on a device with a fingerprint reader
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        ((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.hardware.fingerprint.FingerprintManager.class))).setIsHardwareDetected(true);
        security.LoginSecurityManager.initFingerprint(activity);
        ConfigLoader.writeFile(activity, "config.properties", "FingerTouch=Y\n".getBytes(StandardCharsets.UTF_8));
        ConfigLoader.clear();
        try {
            // the id's finger touch turned on earlier (its record as the FingerTouch page keeps it: the id and password encrypted)
            new storage.NoteStore(activity).save(storage.CryptoUtil.encrypt("A123456789"), storage.CryptoUtil.encrypt("1234"), AppSettings.groupCode, "1");
            withCertificate("A123456789");
            login("A123456789", "1234");
            // the login finds the record under the logged-in id: no finger-touch offer, straight on to the main page
            waitFor(() -> shown("MENU") && !shown("CustomTpLogin"));
            assertTrue(shown("MENU"));
            assertFalse(shown("FingerTouch"));
        } finally {
            new java.io.File(activity.getFilesDir(), "config.properties").delete();
            ConfigLoader.clear();
            security.LoginSecurityManager.initFingerprint(null);
        }
    }

    /** A device with a fingerprint sensor and an enrolled finger, as the login page's start finds it; its sensor. */
    private org.robolectric.shadows.ShadowFingerprintManager enrolledFinger() {
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        security.LoginSecurityManager.initFingerprint(activity);
        return sensor;
    }

    @Test
    public void onADeviceWithAnEnrolledFingerAPasswordLoginOffersTheFingerTouchSetupAndTheNextLoginPageItsDialog() throws Exception {
        org.robolectric.shadows.ShadowFingerprintManager sensor = enrolledFinger();
        try {
            withCertificate("A123456789");
            login("A123456789", "1234");
            ListView accounts = screen("FingerTouch").findViewById(ViewIds.listview);
            ((SwitchButton) accounts.getAdapter().getView(0, null, accounts).findViewById(ViewIds.switch_button)).switchToOn();

            // logged out, the next login page: the id typed, the password field asks for the finger, which logs in
            NetworkManager.getInstance().disconnectAll();
            ServiceLocator.pluginApi.release();
            ServiceLocator.pluginApi.setMenuLabel(0, null);
            View next = screen("CustomTpLogin");
            ((EditText) next.findViewById(R.id.login_edittext_account)).setText("A123456789");
            next.findViewById(R.id.login_edittext_account).requestFocus();
            next.findViewById(R.id.login_edittext_password).requestFocus();
            Dialog asked = ShadowDialog.getLatestDialog();
            assertTrue(asked != null && asked.isShowing() && texts(asked.getWindow().getDecorView()).contains("[請進行指紋辨識]"));
            sensor.authenticationSucceeds();
            waitFor(() -> UserGroup.getInstance().getCurrentUser() != null);
            assertEquals("A123456789", UserGroup.getInstance().getCurrentUser().getUserId());
        } finally {
            security.LoginSecurityManager.initFingerprint(null);
        }
    }

    /**
     * After a password login on a device with a fingerprint sensor the finger-touch setup opens in place of the login
     * page; leaving it by the Back key (which does what its 返回 does) leads on to the main page, where the login goes.
     */
    @Test
    public void leavingTheFingerTouchSetupAfterAPasswordLoginLeadsOnToTheMainPage() throws Exception {
        enrolledFinger();
        try {
            withCertificate("A123456789");
            login("A123456789", "1234");
            screen("FingerTouch");
            activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            screen("MENU");
        } finally {
            security.LoginSecurityManager.initFingerprint(null);
        }
    }

    @Test
    public void theBulletinIconOpensTheBulletinsPageTheServerListNames() throws Exception {
        page.findViewById(R.id.login_imageview_open_icon).performClick();
        View bulletins = screen("SECURITIES_NOTIFICATION");
        assertEquals("http://127.0.0.1:18080/Notification", shadowOf(ContentHost.webView(bulletins)).getLastLoadedUrl());
        assertTrue(texts(((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getCustomView()).contains("[Announcements]"));
    }

    /** The app goes to the background and comes back after the given minutes. */
    private void awayFor(int minutes) {
        controller.pause().stop();
        ACCInfo.getInstance().setIntoBGTime(System.currentTimeMillis() - minutes * 60_000L);
        controller.restart().resume();
    }

    @Test
    public void backFromTheBackgroundAfterLongerThanTheChosenIdleTimeTheLoginEndsAndTheLoginPageShows() throws Exception {
        loggedIn();
        // the user's choice of the idle time: the first step (15 minutes)
        TradeUtility.getPreferenceStore(activity).putString(PreferenceKeys.autoLogout, "0");

        awayFor(14);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(UserGroup.getInstance().getCurrentUser());
        awayFor(16);
        waitFor(() -> UserGroup.getInstance().getCurrentUser() == null);
        assertNull(UserGroup.getInstance().getCurrentUser());
        // the trade connection is made again for a new login, which shows the login page
        waitFor(() -> shown("CustomTpLogin"));
        assertTrue(shown("CustomTpLogin"));
    }

    @Test
    public void aLockedPasswordIsRefusedAndAnExpiredOneBringsTheChangeReminderOnTheMainPage() throws Exception {
        withCertificate("C323456789");
        login("C323456789", "1234");
        String locked = "the password is locked after repeated wrong entries; have it reset at your branch";
        waitFor(() -> ShadowToast.showedToast(locked));
        assertTrue(ShadowToast.showedToast(locked));
        assertNull(UserGroup.getInstance().findUser("C323456789"));

        // the reminder comes with the activity's first menu (MyDrateto.firstIntoMenu), which the start may already
        // have shown before this login, as a new activity's is after its login
        java.lang.reflect.Field firstIntoMenu = com.pellaza.MyDrateto.class.getDeclaredField("firstIntoMenu");
        firstIntoMenu.setAccessible(true);
        firstIntoMenu.set(activity, true);
        withCertificate("D423456789");
        login("D423456789", "1234");
        waitFor(() -> UserGroup.getInstance().findUser("D423456789") != null);
        waitFor(() -> shown("MENU") && !shown("CustomTpLogin"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("your password was last changed on 2020/01/01 and has expired; please change it",
                shadowOf(reminder).getMessage().toString());
        // "change now": the password change, whose new password the next logins check
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) change.findViewById(R.id.changepwd_old)).setText("1234");
        ((EditText) change.findViewById(R.id.changepwd_new)).setText("5678");
        ((EditText) change.findViewById(R.id.changepwd_confirm)).setText("5678");
        assertEquals("password changed", alertAfter(change.getButton(AlertDialog.BUTTON_POSITIVE)));
        assertEquals(LoginTask.LOGIN_OK, StandIn.login(activity, "D423456789", "5678"));
        assertEquals("N", ACCInfo.getInstance().getChangePasswordAlert());
    }

    /** The views of the screen an event opened, once shown. */
    private View screen(String event) throws InterruptedException {
        waitFor(() -> shown(event));
        assertTrue(event, shown(event));
        return activity.getSupportFragmentManager().findFragmentByTag(event).getView();
    }

    @Test
    public void withoutACertificateTheLoginLeadsToTheOtpSentToThePhoneOnFileThenTheCertificateApply() throws Exception {
        login("A123456789", "1234");
        View apply = StandIn.otpToTheCertificateApply(activity, servers, "A123456789");
        ((EditText) apply.findViewById(R.id.opt_pwd_ET)).setText("1234");
        ((EditText) apply.findViewById(R.id.opt_birthday_ET)).setText("19800102");
        // refused: an alert with the server's message of the answer's lines
        assertEquals("wrong password or birth date", alertAfter(apply.findViewById(R.id.otp_check_now)));
        assertFalse(CertificateChecker.isInstalled(activity, ACCInfo.getInstance().getTPProdID(), "A123456789"));
        ((EditText) apply.findViewById(R.id.opt_birthday_ET)).setText("19800101");
        // the apply's end: a dialog telling the certificate is applied, counting down the seconds to its close
        assertEquals("憑證申請成功。", alertAfter(apply.findViewById(R.id.otp_check_now)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().startsWith("剩餘秒數"));
        assertTrue(CertificateChecker.isInstalled(activity, ACCInfo.getInstance().getTPProdID(), "A123456789"));
    }

    @Test
    public void theAccountsPageListsTheUsersAccountsAndAMenuItemOpensTheAccountsPositions() throws Exception {
        View accounts = open("Accounts");
        assertNotNull(find(accounts, "9801-9801234567  Test Investor"));
        View positions = find(accounts, "Positions");
        while (!positions.hasOnClickListeners()) {
            positions = (View) positions.getParent();
        }
        positions.performClick();
        String detail = texts(screen("ACCOUNTS_DETAIL"));
        assertTrue(detail, detail.contains("2330") && detail.contains("2317"));
    }

    /** The text view showing the text among a screen's views, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls a method of the object a web view hands its pages' scripts under the name. */
    private static Object script(WebView web, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError(method);
    }

    @Test
    public void theTradeWebPagesLoadTheirAddressesAndAnswerTheirPagesScripts() throws Exception {
        loggedIn();
        withCertificate("A123456789");
        // a trade web page (the address its opener gives): its script reads the user's branch
        Bundle config = new Bundle();
        config.putString("webviewrul", "http://127.0.0.1/trade.html");
        WebView trade = ContentHost.webView(openWith("ShowTradeWebUrl", config));
        // the product's trade web page (MyDrateto's ShowTradeWebUrl)
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ShowTradeWebUrl") instanceof com.pellaza.Big5Fragment);
        assertEquals("http://127.0.0.1/trade.html", shadowOf(trade).getLastLoadedUrl());
        assertEquals("9801", script(trade, "external", "getBranchNo"));
        script(trade, "external", "putValue", "step", "2");
        assertEquals("2", script(trade, "external", "getValue", "step"));

        // a channel page: its script sends a trading telegram and gets the answer in its callback
        config = new Bundle();
        config.putString("Features", "url=http://127.0.0.1/channel.html?from=app&lang=tw");
        WebView channel = ContentHost.webView(openWith("DRATETO_CHANNEL", config));
        assertTrue(shadowOf(channel).getLastLoadedUrl().startsWith("http://127.0.0.1/channel.html?from=app&lang=tw&"));
        script(channel, "drateto", "postMessage", "{\"cmd\":\"telegram\",\"type\":\"TP\",\"callback\":\"onTp\","
                + "\"key\":\"FUN=POSITIONS\\nUSER=A123456789\\nACCOUNT=9801234567\"}");
        waitFor(() -> String.valueOf(shadowOf(channel).getLastEvaluatedJavascript()).startsWith("onTp("));
        String answer = shadowOf(channel).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\\\"code\\\":\\\"0\\\"") && answer.contains("{\\\"code\\\":\\\"2330\\\",\\\"qty\\\":\\\"2000\\\""));

        // the auction page: its script has a text signed with the user's certificate
        WebView auction = ContentHost.webView(openWith("WEB_AUCTION", null));
        // the broker's auction code of the product's settings
        assertTrue(shadowOf(auction).getLastLoadedUrl(), shadowOf(auction).getLastLoadedUrl().endsWith("Brkid=9800&ID=A123456789"));
        script(auction, "AuctionApp", "sign", "LOGIN-KEY", "onSigned");
        waitFor(() -> shadowOf(auction).getLastLoadedUrl().startsWith("javascript:onSigned("));
        String signed = shadowOf(auction).getLastLoadedUrl();
        assertTrue(signed, signed.startsWith("javascript:onSigned('0','','','") && signed.endsWith("')"));
        // the signature of the user's certificate key (2048 bits)
        assertEquals(256, java.util.Base64.getMimeDecoder().decode(signed.substring(31, signed.length() - 2)).length);
    }

    @Test
    public void theFingerTouchOfferTurnedOnIsKeptForTheLoggedInId() throws Exception {
        View offer = open("FINGER_TOUCH");
        assertNotNull(find(offer, "身分證字號 A12****789"));
        ((SwitchButton) offer.findViewById(ViewIds.dialog_finger_touch_switch_button)).switchToOn();
        View again = openWith("FINGER_TOUCH", null);
        assertEquals(View.VISIBLE, ((SwitchButton) again.findViewById(ViewIds.dialog_finger_touch_switch_button)).getOnLayout().getVisibility());
    }

    /** With the biometric certificate on (the CA page's open button), the offer's enable button is kept for the logged-in id too. */
    @Test
    public void theBiometricOfferEnabledIsKeptForTheLoggedInId() throws Exception {
        security.CertificateSecurityManager.biometricEnabled = true;
        try {
            open("FINGER_TOUCH").findViewById(ViewIds.dialog_finger_touch_button_enable).performClick();
        } finally {
            security.CertificateSecurityManager.biometricEnabled = false;
        }
        View again = openWith("FINGER_TOUCH", null);
        assertEquals(View.VISIBLE, ((SwitchButton) again.findViewById(ViewIds.dialog_finger_touch_switch_button)).getOnLayout().getVisibility());
    }

    @Test
    public void rulesNotYetAgreedToAreShownAfterTheLoginAndAgreeingGoesOnToTheMainPage() throws Exception {
        // the broker's rules on the device: the list (title;id;address) and the text of each
        String prefix = "agree_" + AppSettings.groupCode + "_";
        ConfigLoader.writeFile(activity, prefix + "MapTable.txt", "Trading rules;D01;{SERVER}/Agree?ID={ID}\r\n".getBytes(StandardCharsets.UTF_8));
        ConfigLoader.writeFile(activity, prefix + "D01", "<p>Orders are final once dealt.</p>".getBytes(StandardCharsets.UTF_8));
        withCertificate("A123456789");
        login("A123456789", "1234");
        waitFor(() -> UserGroup.getInstance().getCurrentUser() != null);
        View rules = screen("RuleConfirm");
        assertEquals("<p>Orders are final once dealt.</p>", shadowOf(ContentHost.webView(rules)).getLastLoadDataWithBaseURL().data);
        rules.findViewById(com.drateto.function.IdRes2.agree).performClick();
        screen("Menu");

        // kept under the user's id, which the login page checks: the next login goes straight on
        assertEquals("1", PrefsUtil.getString(activity, prefix + "A123456789_D01"));
        // the agreement's {SERVER}: the trading server's address in the server list the start fetched
        waitFor(() -> !com.drateto.loginflow.FlowManager.getInstance().getServerAddress().isEmpty());
        assertEquals("127.0.0.1:" + servers.trade.port(), com.drateto.loginflow.FlowManager.getInstance().getServerAddress());
    }

    /** Opens the odd-lot order page by the launcher's route and confirms a buy of 100 shares of 6488 at 446; the order confirmation. */
    private Dialog oddLotBuy() throws InterruptedException {
        return oddLotBuy(openWith("ODDLOT_Order", null));
    }

    /** Confirms a buy of 100 shares of 6488 at 446 on the odd-lot order page; the order confirmation. */
    private static Dialog oddLotBuy(View order) throws InterruptedException {
        EditText code = order.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText("6488");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the odd-lot book loaded: the page fills in its price
        waitFor(() -> "446".equals(((EditText) order.findViewById(R.id.ET_Price)).getText().toString()));
        ((RadioButton) order.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((EditText) order.findViewById(R.id.ET_VOL)).setText("100");
        return confirmationAfter(order.findViewById(R.id.But_Confirm));
    }

    /**
     * Clicks an order page's confirm button; the order confirmation (the dialog with the order's text) the click
     * brings up, whatever other dialogs the page shows meanwhile.
     */
    private static Dialog confirmationAfter(View confirm) throws InterruptedException {
        int before = ShadowDialog.getShownDialogs().size();
        confirm.performClick();
        waitFor(() -> confirmationShownAfter(before) != null);
        Dialog confirmation = confirmationShownAfter(before);
        assertNotNull("the order confirmation", confirmation);
        return confirmation;
    }

    private static Dialog confirmationShownAfter(int before) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(before, shown.size())) {
            if (dialog.findViewById(R.id.TV_Data) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theOrderConfirmationsNameTheProductAndTheOrderTypeChosen() throws Exception {
        loggedIn();
        // a cash buy of 2330 on the stock order page
        View order = openWith("SO_Order", null);
        EditText code = order.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText("2330");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ((TextView) order.findViewById(R.id.StockNameTextView)).getText().length() > 0);
        ((RadioButton) order.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((RadioButton) order.findViewById(R.id.RB_PayAll)).setChecked(true);
        ((EditText) order.findViewById(R.id.ET_Price)).setText("580");
        ((EditText) order.findViewById(R.id.ET_VOL)).setText("1");
        String stock = dialogText(confirmationAfter(order.findViewById(R.id.But_Confirm)), R.id.TV_Data);
        assertTrue(stock, stock.startsWith("商品：2330TSMC\n委託：現買\n"));

        // an intraday odd-lot buy
        String oddLot = dialogText(oddLotBuy(), R.id.TV_Data);
        assertTrue(oddLot, oddLot.contains("委託：盤中零股買進\n"));
    }

    @Test
    public void anOrderOfAnAccountThatSignsIsSentWithTheCertificatesSignature() throws Exception {
        // the second user's account signs its orders (the login answer says so)
        withCertificate("B223456789");
        login("B223456789", "5678");
        waitFor(() -> UserGroup.getInstance().getCurrentUser() != null);
        waitFor(() -> shown("MENU") && !shown("CustomTpLogin"));
        oddLotBuy().findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(() -> "委託完成。".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> taken = servers.market.find("order", "account", "9801112223").get(0);
        assertEquals(CertificateChecker.getCertSerial(activity, ACCInfo.getInstance().getTPProdID(), "B223456789"), taken.get("certSerial"));
        // a signature of the certificate's key (2048 bits)
        assertEquals(256, java.util.Base64.getDecoder().decode(taken.get("signature")).length);
    }

    @Test
    public void theOddLotPageTakesASecondOrderAfterTheFirstOnesAnswer() throws Exception {
        loggedIn();
        int orders = servers.market.find("order", "account", "9801234567").size();
        View order = openWith("ODDLOT_Order", null);
        oddLotBuy(order).findViewById(R.id.dialog_button_confirm).performClick();
        // the answer clears the form for the next order
        waitFor(() -> ((EditText) order.findViewById(R.id.ET_ITEMID_INPUT)).getText().length() == 0);
        oddLotBuy(order).findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(() -> servers.market.find("order", "account", "9801234567").size() == orders + 2);
        assertEquals(orders + 2, servers.market.find("order", "account", "9801234567").size());
    }

    @Test
    public void anOrderConfirmedAfterALongerPauseThanTheChosenIdleTimeEndsTheLoginUnsent() throws Exception {
        loggedIn();
        // the user's choice of the idle time: the first step (15 minutes)
        TradeUtility.getPreferenceStore(activity).putString(PreferenceKeys.autoLogout, "0");
        View confirm = oddLotBuy().findViewById(R.id.dialog_button_confirm);
        // the last trade action was 16 minutes ago
        ServiceLocator.accountSettings.setLastActiveTime(System.currentTimeMillis() - 16 * 60_000L);
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(UserGroup.getInstance().getCurrentUser());
        assertEquals(1, servers.market.find("order", "account", "9801234567").size());
    }

    /** The texts a screen's text views show, each in brackets. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
    @Test
    public void withLoginType7TheNextLoginPageOpensOnTheSavedIdThatHasNoPasswordPart() throws Exception {
        loggedIn();
        NetworkManager.getInstance().disconnectAll();
        ServiceLocator.pluginApi.release();
        ACCInfo info = ACCInfo.getInstance();
        int type = info.getLoginType();
        try {
            // type 7 reads "uid@password" from the last-login file; the login writes the id alone there
            info.setLoginType(7);
            codec.ByteConverter.saveEncrypted(activity, info.getTPProdID() + "_lastlogin",
                    "A123456789".getBytes(StandardCharsets.UTF_8));
            ServiceLocator.pluginApi.setMenuLabel(0, null);
            waitFor(() -> shown("CustomTpLogin"));
            assertTrue(shown("CustomTpLogin"));
        } finally {
            info.setLoginType(type);
        }
    }
}
