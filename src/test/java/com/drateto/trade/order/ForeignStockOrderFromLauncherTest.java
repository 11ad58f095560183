package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellaza.MyDrateto;
import com.pellaza.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.order.estimate.ForeignStockOrderPage;
import start.FreshProcess;
import start.StandIn;

/**
 * The foreign stock order page (MyDrateto's GO_Order: ForeignStockOrderPage) of the stand-in user's sub-brokerage
 * account: a typed US stock code loads its quote from the quote server, with its currency and the US market's ADR
 * notice, the page estimates the amount of the price and quantity typed, and choosing to sell shows the volume
 * the account holds (the trading server's VOLUME_QUERY); 下單 checks, confirms and sends the order, whose answer it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ForeignStockOrderFromLauncherTest {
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
    public void aUsStockLoadsWithItsCurrencyNoticeAndEstimate() throws Exception {
        View view = openWithAapl();
        assertEquals("交易美股ADR股票提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.drateto_dialog_title)).getText().toString());

        ((EditText) view.findViewById(R.id.ET_Price)).setText("191.25");
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("3");
        assertEquals("預估金額：573.75", text(view, R.id.estimate_money));

        ((RadioButton) view.findViewById(R.id.s_rb_sell)).setChecked(true);
        waitFor(() -> view.findViewById(R.id.can_sell_layout).getVisibility() == View.VISIBLE);
        assertEquals("30", text(view, R.id.call_sell_vol));
    }

    /** A price typed point first (".", then ".5") shows no amount until it is a number, then its amount. */
    @Test
    public void aPriceTypedPointFirstShowsItsEstimateOnceANumber() throws Exception {
        View view = openWithAapl();
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("3");
        ((EditText) view.findViewById(R.id.ET_Price)).setText(".");
        assertEquals("預估金額：", text(view, R.id.estimate_money));
        ((EditText) view.findViewById(R.id.ET_Price)).setText(".5");
        assertEquals("預估金額：1.50", text(view, R.id.estimate_money));
    }

    /** 下單 refuses a quantity of none; a confirmed buy goes to the trading server, which fills it at the ask. */
    @Test
    public void anOrderIsCheckedConfirmedAndAnsweredByTheTradingServer() throws Exception {
        View view = openWithAapl();
        ((RadioButton) view.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((EditText) view.findViewById(R.id.ET_Price)).setText("191.3");
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("0");
        view.findViewById(R.id.But_Confirm).performClick();
        waitFor(() -> "委託數量須大於零。".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) view.findViewById(R.id.ET_VOL)).setText("2");
        view.findViewById(R.id.But_Confirm).performClick();
        assertEquals("委託確認", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.drateto_dialog_title)).getText().toString());
        assertTrue(standIn.servers.market.find("order", "account", "9807770001").isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("filled"));
        Map<String, String> order = standIn.servers.market.find("order", "account", "9807770001").get(0);
        assertEquals("AAPL|B|2|191.3", order.get("code") + "|" + order.get("side") + "|" + order.get("qty") + "|" + order.get("dealPrice"));
    }

    /**
     * The page's own controls act: the stock's name shows, the stock form's choices the page doesn't handle (零股,
     * 融資, 市價) aren't offered, + and − step the price by the quote's tick (AAPL's, then another US stock's) and the
     * quantity by a share, and the back arrow leaves the page.
     */
    @Test
    public void thePagesOwnControlsAct() throws Exception {
        View view = openWithAapl();
        assertEquals("Apple", text(view, R.id.StockNameTextView));
        for (int unhandled : new int[] {R.id.RB_Share, R.id.RB_PayLoan, R.id.s_rb_price_type2}) {
            assertFalse(view.findViewById(unhandled).isShown());
        }
        ((EditText) view.findViewById(R.id.ET_Price)).setText("191.25");
        tap(view.findViewById(R.id.Price_In));
        assertEquals("191.26", text(view, R.id.ET_Price));
        tap(view.findViewById(R.id.Price_Dec));
        tap(view.findViewById(R.id.Price_Dec));
        assertEquals("191.24", text(view, R.id.ET_Price));
        tap(view.findViewById(R.id.IV_VOL_ADD));
        tap(view.findViewById(R.id.IV_VOL_ADD));
        tap(view.findViewById(R.id.IV_VOL_DEC));
        assertEquals("1", text(view, R.id.ET_VOL));
        // another US stock of the data steps by its own tick
        type(view, "NSKI");
        waitFor(() -> "Nski Technologies".equals(text(view, R.id.StockNameTextView)));
        ((EditText) view.findViewById(R.id.ET_Price)).setText("142.36");
        tap(view.findViewById(R.id.Price_In));
        assertEquals("142.37", text(view, R.id.ET_Price));

        host.getSupportActionBar().getCustomView().findViewById(R.id.iv_order_back).performClick();
        waitFor(() -> page() == null || !page().isAdded());
    }

    /** A tap as a finger gives it: down, then up at once (the order pages' +/- listen to touches). */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The page (GO_Order, as the menu opens it) with AAPL typed and loaded. */
    private View openWithAapl() throws InterruptedException {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "GO_Order");
        host.onSaveArgs(open);
        waitFor(() -> page() != null && page().getView() != null);
        View view = page().getView();
        type(view, "AAPL");
        waitFor(() -> "USD".equals(text(view, R.id.currency_name)));
        return view;
    }

    /** A stock code typed in the page's code field, which then loses the focus (the page loads the stock). */
    private static void type(View view, String stock) {
        EditText code = view.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText(stock);
        code.getOnFocusChangeListener().onFocusChange(code, false);
    }

    private ForeignStockOrderPage page() {
        return (ForeignStockOrderPage) host.getSupportFragmentManager().findFragmentByTag("GO_Order");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
