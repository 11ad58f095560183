/*
 * Each test resets process state, connects StandIn, starts MyDrateto and logs in, then opens pages
 * by handing the host an EventManager bundle, as the menus do. The helpers poll for results:
 * waitFor runs the main looper between short sleeps, content looks a fragment up by the event name
 * used as its tag, and shows searches a view tree for visible text. The first test saves the other
 * deduction choice and reads it back from the server and the settings page; the second leaves the
 * page before the server answers.
 */
package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;
import start.StandIn;

/**
 * The cost method of the user's stock positions (D0012 of the trading server), from the launcher's own routes:
 * the deduction setting (FBSDeductionSetting) shows the method the server keeps and saves another, and the
 * system settings (SystemSettingCustom: AverageCostFragment) name the method the server then gives.
 */
@RunWith(RobolectricTestRunner.class)
public class CostMethodFromLauncherTest {
    private StandIn standIn;
    private MyDrateto host;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
        host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // StandIn.login takes the host, so it runs only after the activity is set up.
        StandIn.login(host);
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void theSavedDeductionSettingIsTheCostMethodTheSettingsName() throws Exception {
        open("FBSDeductionSetting");
        // The wait ends once the page is added, has a view and shows the deduct button checked,
        // which is the method the server starts with.
        waitFor(() -> content("FBSDeductionSetting") != null && content("FBSDeductionSetting").getView() != null
                && ((RadioButton) content("FBSDeductionSetting").getView().findViewById(R.id.deduct)).isChecked());
        View view = content("FBSDeductionSetting").getView();
        ((RadioButton) view.findViewById(R.id.un_deduct)).setChecked(true);
        // Runs the main looper so the check change is handled before the save button in the action
        // bar is clicked.
        ShadowLooper.idleMainLooper();
        host.getSupportActionBar().getCustomView().findViewById(R.id.deduction_save).performClick();
        // Success is read from the text of the latest dialog's message view, not only from a
        // dialog showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && "設定成功".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.drateto_dialog_context_message)).getText().toString()));
        // The server's costmode record for the user must now hold state "1", the un_deduct choice
        // just saved.
        assertEquals("1", standIn.servers.market.find("costmode", "user", "A123456789").get(0).get("state"));

        open("SystemSettingCustom");
        // The settings route must show AverageCostFragment with the label of the method just
        // saved.
        waitFor(() -> content("SystemSettingCustom") instanceof AverageCostFragment && content("SystemSettingCustom").getView() != null
                && shows(content("SystemSettingCustom").getView(), "平均成本（成本不扣息）"));
    }

    @Test
    public void leavingTheDeductionSettingBeforeItsAnswerKeepsTheAppRunning() throws Exception {
        open("FBSDeductionSetting");
        // Commits the open transaction at once, so the page has a view before it is popped.
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(content("FBSDeductionSetting").getView() != null);
        host.getSupportFragmentManager().popBackStackImmediate();
        // The wait ends when the ActionManager tag logs a line starting with FBSACCMODE, after the
        // page is gone; the last idle runs whatever that answer posted, and the test passes if
        // nothing throws.
        waitFor(() -> ShadowLog.getLogsForTag("ActionManager").stream().anyMatch(log -> log.msg.startsWith("FBSACCMODE")));
        ShadowLooper.idleMainLooper();
    }

    private void open(String event) {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        host.onSaveArgs(open);
    }

    /**
     * Pages are looked up with their FunctionEvent as the tag; the result is null until the
     * transaction has run.
     */
    private Fragment content(String tag) {
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Searches depth first; a TextView counts only if it is visible and its whole text equals the
     * given string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds of a 25 ms sleep followed by running the main looper's due
        // tasks, about 10 s; the final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
