/*
 * Drives the launcher activity MyDrateto into its order frames with a logged-in user and checks
 * which order page each frame builds. Every test resets the process state, connects StandIn to
 * "S", "P" and "p", builds the activity and logs in. A frame is opened by handing onSaveArgs a
 * bundle that names the event, found in the fragment manager under a tag equal to the event name,
 * and its page is the frame's first child fragment. Because the work is asynchronous, every check
 * waits through waitFor, which advances the main looper. The first test also places an order and
 * reads it back from the server's market records.
 */
package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.AppSettings;
import com.pellaza.MyDrateto;
import com.pellaza.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;
import start.StandIn;

/**
 * The order frame (NewOrderFrame) in the launcher activity: the stock order event (SO_ORDER) of a
 * logged-in user with a stock account opens it through the fragment provider (MainMenuHandler), and
 * an order placed on its order tab reaches the stand-in trading server; the frame of another market's event builds
 * that market's order page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewOrderFrameFromLauncherTest {
    private StandIn standIn;
    private MyDrateto host;

    @Before
    public void setUp() throws Exception {
        // Resetting both here and in tearDown keeps process-wide state from one test from leaking
        // into the next.
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
        host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        StandIn.login(host);
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void orderFrameOpensInTheLauncherAndItsOrderTabPlacesAnOrder() throws Exception {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "SO_ORDER");
        host.onSaveArgs(open);
        // The wait covers three stages: the frame exists, its view is created, and it has added
        // its order page as a child.
        waitFor(() -> frame() != null && frame().getView() != null && !frame().getChildFragmentManager().getFragments().isEmpty());
        assertTrue(frame() instanceof NewOrderFrame);
        StockOrderPage page = (StockOrderPage) frame().getChildFragmentManager().getFragments().get(0);
        View view = page.getView();
        EditText code = view.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText("2330");
        // The editor's done action is what makes the page load the typed code. Setting the text
        // alone does not.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait requires both the loaded stockItem and a non-empty name label, so the form is
        // fully filled before prices are typed.
        waitFor(() -> page.stockItem != null && "2330".equals(page.stockItem.code)
                && ((TextView) view.findViewById(R.id.StockNameTextView)).getText().length() > 0);
        // 融資 on this page (it asks no estimate) asks the credit query (CREDIT_QUERY): its answer closes the progress
        // dialog (取得融資券資料中...) and the loan hint shows the stock's credit terms
        ((RadioButton) view.findViewById(R.id.RB_PayLoan)).setChecked(true);
        waitFor(() -> !page.progressDialog.isShowing()
                && "融資成數60% 融券保證金成數90%".contentEquals(((TextView) view.findViewById(R.id.TV_Loan)).getText()));
        ((RadioButton) view.findViewById(R.id.RB_PayAll)).setChecked(true);

        ((RadioButton) view.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((EditText) view.findViewById(R.id.ET_Price)).setText("580");
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("1");
        view.findViewById(R.id.But_Confirm).performClick();
        // Idling the looper lets the confirmation dialog that the click posted appear before
        // getLatestDialog() reads it.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // The exact-class check waits for a plain AlertDialog, not a subclass of it, and that
        // dialog carries the server's answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getClass() == AlertDialog.class);
        assertEquals("order A0002 queued", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server's market records are searched by the order number from the message, which
        // confirms that the order reached the server with code 2330.
        assertEquals("2330", standIn.servers.market.find("order", "no", "A0002").get(0).get("code"));
    }

    /** The frame of another event type (EO_ORDER_FUTURE, the user having an overseas futures account) builds that market's page. */
    @Test
    public void orderFrameOfTheOverseasFuturesEventShowsTheOverseasFuturesPage() throws Exception {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "EO_ORDER_FUTURE");
        host.onSaveArgs(open);
        // This frame is looked up under its own event tag rather than SO_ORDER.
        waitFor(() -> frame("EO_ORDER_FUTURE") != null && frame("EO_ORDER_FUTURE").getView() != null
                && !frame("EO_ORDER_FUTURE").getChildFragmentManager().getFragments().isEmpty());
        Fragment page = frame("EO_ORDER_FUTURE").getChildFragmentManager().getFragments().get(0);
        // The class name is the assertion message, so a failure shows which page was built
        // instead.
        assertTrue(page.getClass().getName(), page instanceof OverseasFuturesOrder);
        waitFor(() -> ((OverseasFuturesOrder) page).stockItem != null && "ESZ26.CME".equals(((OverseasFuturesOrder) page).stockItem.code));
    }

    /** At one column (AppSettings.columnCount 1) the frame's order tab is StockOrderCompact: it shows the order form. */
    @Test
    public void orderFrameAtOneColumnShowsTheCompactPagesForm() throws Exception {
        // columnCount is static, so its value is saved here and restored in finally even when an
        // assertion fails. Otherwise later tests would run at one column.
        int columns = AppSettings.columnCount;
        AppSettings.columnCount = 1;
        try {
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "SO_ORDER");
            host.onSaveArgs(open);
            waitFor(() -> frame() != null && frame().getView() != null && !frame().getChildFragmentManager().getFragments().isEmpty());
            Fragment page = frame().getChildFragmentManager().getFragments().get(0);
            assertTrue(page.getClass().getName(), page instanceof StockOrderCompact);
            assertNotNull(page.getView());
            assertNotNull(page.getView().findViewById(R.id.ET_ITEMID_INPUT));
        } finally {
            AppSettings.columnCount = columns;
        }
    }

    /**
     * SO_ORDER is the tag for the stock order frame that most tests open.
     */
    private Fragment frame() {
        return frame("SO_ORDER");
    }

    private Fragment frame(String event) {
        return host.getSupportFragmentManager().findFragmentByTag(event);
    }

    /**
     * The loop allows up to 400 rounds of 25 ms, about 10 seconds. Each round runs the main-thread
     * work posted so far. The final assertTrue fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
