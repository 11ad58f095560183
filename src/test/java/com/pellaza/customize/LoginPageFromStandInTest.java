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
import start.FreshProcess;
import start.StandIn;
import support.CertificateChecker;

/**
 * The trade login as the app runs it: the launcher activity, the login of the trade session
 * (pluginApi.setMenuLabel, as the start flow does) opens the login page once the stand-in trading
 * server "p" is up, and the user types the id and password and presses the login button. The
 * login needs a certificate on the device (a CA apply leaves one: CertificateChecker.install).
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
        ServiceLocator.pluginApi.showIn(activity);
        ServiceLocator.pluginApi.setMenuLabel(0, null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin") != null
                && activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin").getView() != null);
        page = activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin").getView();
    }

    @After
    public void tearDown() {
        if (ServiceLocator.pluginApi != null) {
            ServiceLocator.pluginApi.release();
        }
        NetworkManager.getInstance().destroy();
        FreshProcess.reset();
        servers.stop();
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
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        ((IFunction) activity).onSaveArgs(open);
        waitFor(() -> shown(event));
        return activity.getSupportFragmentManager().findFragmentByTag(event).getView();
    }

    private void withCertificate(String id) {
        CertificateChecker.install(activity, ACCInfo.getInstance().getTPProdID(), id);
    }

    /** The message of the dialog shown last, which is then closed. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.drateto_dialog_context_message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void emptyFieldsNoCertificateAndAWrongPasswordAreRefusedThenTheRightPasswordLogsIn() throws Exception {
        login("", "1234");
        assertEquals("請輸入身分證號", dialogText());
        login("A123456789", "");
        assertEquals(ACCInfo.getString("LOGIN_ERR_PWD"), dialogText());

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
    public void theFingerTouchSwitchOfTheLoggedInIdIsSavedAndTheNextLoginPageFindsItsPassword() throws Exception {
        ListView accounts = open("FingerTouch").findViewById(ViewIds.listview);
        View row = accounts.getAdapter().getView(0, null, accounts);
        ((SwitchButton) row.findViewById(ViewIds.switch_button)).switchToOn();

        // logged out (the trade connection dropped, the users cleared), the next login page: the device's fingerprint check passes (onFingerprintSuccess), and the
        // page fills in the password it finds under the id's encrypted key and logs in with it
        NetworkManager.getInstance().disconnectAll();
        ServiceLocator.pluginApi.release();
        ServiceLocator.pluginApi.setMenuLabel(0, null);
        waitFor(() -> shown("CustomTpLogin"));
        FBSLoginPage next = (FBSLoginPage) activity.getSupportFragmentManager().findFragmentByTag("CustomTpLogin");
        ((EditText) next.getView().findViewById(R.id.login_edittext_account)).setText("A123456789");
        next.onFingerprintSuccess();
        assertEquals("1234", ((EditText) next.getView().findViewById(R.id.login_edittext_password)).getText().toString());
        waitFor(() -> UserGroup.getInstance().getCurrentUser() != null);
        assertEquals("A123456789", UserGroup.getInstance().getCurrentUser().getUserId());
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
}
