package app.order.estimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.function.ContentHost;
import com.pellaza.MyDrateto;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;
import start.StandIn;

/**
 * The launcher's stock order screen (SO_Order: StockOrderFragment), logged in against the stand-in servers: the
 * trading server's answers to the page's estimate query (W3007: the credit terms of the stock's market) and to its
 * bank balance (W9600) reach the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StockOrderEstimateFromLauncherTest {
    private StandIn standIn;
    private MyDrateto host;

    @Before
    public void setUp() throws Exception {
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
    public void theEstimatesCreditTermsAndTheBankBalanceReachTheOrderPage() throws Exception {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "SO_Order");
        host.onSaveArgs(open);
        View view = StandIn.screen(host, "SO_Order");
        EditText code = view.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText("2330");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the estimate's answer: the notice of the stock's market (ALERT) in the stock status dialog
        assertTrue(ContentHost.await(() -> shownPage().contains("風險預告書")));

        // and its financing ratio (FINANCE 60): a financed buy of a lot at 580 puts up 40% of 580000
        ((RadioButton) view.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((RadioButton) view.findViewById(R.id.RB_PayLoan)).setChecked(true);
        ((EditText) view.findViewById(R.id.ET_Price)).setText("580");
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("1");
        ShadowLooper.idleMainLooper();
        assertEquals("232000", ((TextView) view.findViewById(R.id.so_estimate_price)).getText().toString());

        // the bank balance: the account's cash in the balance dialog
        view.findViewById(R.id.so_estimate_overage).performClick();
        assertTrue(ContentHost.await(() -> shownPage().contains(standIn.servers.market.find("account", "id", "9801234567").get(0).get("cash"))));
    }

    /** The page the latest dialog's web view shows. */
    private static String shownPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog == null ? null : webView(dialog.getWindow().getDecorView());
        return page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
