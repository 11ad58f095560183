package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.order.estimate.StockOrderFragment;

import androidx.fragment.app.Fragment;

import com.drateto.trade.account.AccountsDetail;
import com.pellaza.MyDrateto;
import com.drateto.function.ContentHost;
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
import org.robolectric.shadows.ShadowToast;

import start.FreshProcess;
import start.StandIn;

/**
 * The launcher's stock order screen (MyDrateto's SO_Order: StockOrderFragment, the order form with its cost
 * estimate), logged in against the stand-in servers: the estimate follows the price and lots typed, the order
 * goes to the trading server, and the page's entrust button (Btn_Account_entrust) opens the account's order
 * list (the account menu's item S02, AccountsDetail), which lists it; the trading server's answers to the page's
 * estimate query (W3007: the credit terms of the stock's market) and its bank balance (W9600) reach the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StockOrderFragmentFromLauncherTest {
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
    public void orderWithItsEstimateShowsInTheAccountsOrderList() throws Exception {
        View view = openWithTheStock("2330");
        assertEquals("580000", estimateOfABuy(view, R.id.RB_PayAll));

        view.findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // the order's answer: its result dialog (OK, or 查詢委託 for the order list)
        waitFor(() -> "查詢委託".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        assertEquals("2330", standIn.servers.market.find("order", "no", "A0002").get(0).get("code"));
        // once it is read (OK), the page takes the next order
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(() -> !standIn.servers.market.find("order", "no", "A0003").isEmpty());

        view.findViewById(R.id.Btn_Account_entrust).performClick();
        waitFor(() -> content("ACCOUNTS_DETAIL") instanceof AccountsDetail && content("ACCOUNTS_DETAIL").getView() != null);
        ShadowLooper.idleMainLooper();
        String shown = texts(content("ACCOUNTS_DETAIL").getView(), new StringBuilder()).toString();
        assertTrue(shown, shown.contains("|A0002\t2330\tB\t580\t1000\tqueued\t"));
    }

    @Test
    public void theEstimatesCreditTermsAndTheBankBalanceReachTheOrderPage() throws Exception {
        View view = openWithTheStock("2330");
        // the estimate's financing ratio (FINANCE 60): a financed buy of a lot at 580 puts up 40% of 580000
        assertEquals("232000", estimateOfABuy(view, R.id.RB_PayLoan));
        // picking 融資 shows the loan hint: the estimate's SIMPLE (the credit terms of the stock's market)
        assertEquals("融資成數60% 融券保證金成數90%", ((TextView) view.findViewById(R.id.TV_Loan)).getText().toString());

        // the bank balance (W9600): the account's cash in the balance dialog
        view.findViewById(R.id.so_estimate_overage).performClick();
        String cash = standIn.servers.market.find("account", "id", "9801234567").get(0).get("cash");
        waitFor(() -> shownPage().contains(cash));
    }

    @Test
    public void aCashOnlyAccountPickingFinancingIsRefused() throws Exception {
        StandIn.login(host, "E523456789", "1234");
        View view = openWithTheStock("2330");
        ((RadioButton) view.findViewById(R.id.RB_PayLoan)).performClick();
        assertEquals("此帳號不可信用交易!", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) view.findViewById(R.id.RB_PayAll)).isChecked());
    }

    /** SO_Order with the stock typed in, once its quote and the estimate query's answer (W3007) have come. */
    private View openWithTheStock(String stock) throws Exception {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "SO_Order");
        host.onSaveArgs(open);
        waitFor(() -> content("SO_Order") != null && content("SO_Order").getView() != null);
        StockOrderFragment page = (StockOrderFragment) content("SO_Order");
        View view = page.getView();
        EditText code = view.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText(stock);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> page.stockItem != null && stock.equals(page.stockItem.code)
                && ((TextView) view.findViewById(R.id.StockNameTextView)).getText().length() > 0);
        // the answer's notice of the stock's market (ALERT) in the stock status dialog
        waitFor(() -> shownPage().contains("風險預告書"));
        return view;
    }

    /** Fills in a buy of a lot at 580 with the payment chosen; the estimate the page shows. */
    private static String estimateOfABuy(View view, int payment) {
        ((RadioButton) view.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((RadioButton) view.findViewById(payment)).setChecked(true);
        ((EditText) view.findViewById(R.id.ET_Price)).setText("580");
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("1");
        ShadowLooper.idleMainLooper();
        return ((TextView) view.findViewById(R.id.so_estimate_price)).getText().toString();
    }

    /** The page the latest dialog's web view shows. */
    private static String shownPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog == null ? null : ContentHost.webView(dialog.getWindow().getDecorView());
        return page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private Fragment content(String tag) {
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
