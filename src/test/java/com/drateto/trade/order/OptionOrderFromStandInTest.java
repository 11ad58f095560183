package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.order.estimate.HoldPositionAltOrderPage;
import app.order.estimate.HoldPositionOrderPage;

import com.drateto.securities.object.ACCInfo;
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

import start.FreshProcess;
import start.StandIn;

/**
 * Option and futures orders, the product's pages (HoldPositionAltOrderPage on OptionOrderPage, HoldPositionOrderPage
 * on ThemeSettings, their held-position button), opened by the launcher's routes (MyDrateto's
 * FO_Order_Option and FO_Order_Future, as the order menus send them) with the stand-in's user logged in: the
 * contract typed is queried from the quote server, and the order goes to the trading server, whose answer
 * the page shows, a refusal's reason too (as the foreign stock page, GO_Order, does).
 */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderFromStandInTest {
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

    /** The order page of a function event, opened as the order menus open it, with a contract typed. */
    private View open(String event, String contract) throws Exception {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        host.onSaveArgs(open);
        waitFor(() -> page(event) != null && page(event).getView() != null);
        View root = page(event).getView();
        EditText code = root.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText(contract);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return root;
    }

    private Fragment page(String event) {
        return host.getSupportFragmentManager().findFragmentByTag(event);
    }

    private View openOption() throws Exception {
        View root = open("FO_Order_Option", "TXO23000X5");
        assertTrue(page("FO_Order_Option") instanceof HoldPositionAltOrderPage);
        assertEquals("留倉部位", ((TextView) root.findViewById(R.id.Btn_Account_modify)).getText().toString());
        waitFor(() -> ((TextView) root.findViewById(R.id.o_tv_name)).getText().length() > 0);
        return root;
    }

    @Test
    public void optionOrderGetsTheTradingServersAnswer() throws Exception {
        View root = openOption();
        assertEquals("TXO 23000 Put Dec", ((TextView) root.findViewById(R.id.o_tv_name)).getText().toString());
        assertEquals("121", ((EditText) root.findViewById(R.id.ET_Price)).getText().toString());

        root.findViewById(R.id.rb_buy).performClick();
        ((EditText) root.findViewById(R.id.ET_Price)).setText("122");
        ((EditText) root.findViewById(R.id.ET_VOL)).setText("2");
        root.findViewById(R.id.But_Confirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("filled"));
        Map<String, String> order = standIn.servers.market.find("order", "account", "9809876543").get(0);
        assertEquals("TXO23000X5", order.get("code"));
        assertEquals("B", order.get("side"));
        assertEquals("2", order.get("qty"));
    }

    @Test
    public void ordersWithoutASideOrOffTheTickAreRefusedBeforeSending() throws Exception {
        View root = openOption();
        ((EditText) root.findViewById(R.id.ET_VOL)).setText("1");
        root.findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("請選擇買賣別", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.rb_sell).performClick();
        ((EditText) root.findViewById(R.id.ET_Price)).setText("121.3");
        root.findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("價格不符合跳動點", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(standIn.servers.market.find("order", "account", "9809876543").isEmpty());
    }

    @Test
    public void futuresOrderGetsTheTradingServersAnswer() throws Exception {
        View root = open("FO_Order_Future", "TXFL5");
        assertTrue(page("FO_Order_Future") instanceof HoldPositionOrderPage);
        assertEquals("留倉部位", ((TextView) root.findViewById(R.id.Btn_Account_modify)).getText().toString());
        waitFor(() -> "TXFL5".equals(((TextView) root.findViewById(R.id.tv_month)).getTag()));
        assertEquals("23050", ((EditText) root.findViewById(R.id.ET_Price)).getText().toString());

        // A sell at the deal price, above the bid: the exchange queues it.
        root.findViewById(R.id.f_rb_sell).performClick();
        ((EditText) root.findViewById(R.id.ET_VOL)).setText("1");
        root.findViewById(R.id.But_Confirm).performClick();
        waitFor(() -> !standIn.servers.market.find("order", "account", "9809876543").isEmpty()
                && ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("queued"));
        Map<String, String> order = standIn.servers.market.find("order", "account", "9809876543").get(0);
        assertEquals("TXFL5", order.get("code"));
        assertEquals("S", order.get("side"));
    }

    /**
     * The trading server refuses an order above the account's cash (RC=0,5, its reason in ERR): the foreign stock,
     * futures and option pages say the server's reason, not that the order was placed.
     */
    @Test
    public void aRefusedOrderSaysTheServersReason() throws Exception {
        // 1000 AAPL at 191.3 on the foreign stock account's 50000, confirmed
        View foreign = open("GO_Order", "AAPL");
        foreign.findViewById(R.id.ET_ITEMID_INPUT).getOnFocusChangeListener().onFocusChange(foreign.findViewById(R.id.ET_ITEMID_INPUT), false);
        waitFor(() -> "USD".contentEquals(((TextView) foreign.findViewById(R.id.currency_name)).getText()));
        ((RadioButton) foreign.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((EditText) foreign.findViewById(R.id.ET_Price)).setText("191.3");
        ((EditText) foreign.findViewById(R.id.ET_VOL)).setText("1000");
        foreign.findViewById(R.id.But_Confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        assertRefused("insufficient balance: 50000", "9807770001");

        // 30 TXFL5 at 23050 on the futures account's 500000
        View futures = open("FO_Order_Future", "TXFL5");
        waitFor(() -> "TXFL5".equals(futures.findViewById(R.id.tv_month).getTag()));
        futures.findViewById(R.id.f_rb_buy).performClick();
        ((EditText) futures.findViewById(R.id.ET_VOL)).setText("30");
        futures.findViewById(R.id.But_Confirm).performClick();
        assertRefused("insufficient balance: 500000", "9809876543");
        // the same order with the server's pop-up messages off: the page's own answer
        ACCInfo.getInstance().setActivePopMsg(false);
        futures.findViewById(R.id.But_Confirm).performClick();
        assertRefused("insufficient balance: 500000", "9809876543");

        // 5000 options at 122 on the same account
        View option = openOption();
        option.findViewById(R.id.rb_buy).performClick();
        ((EditText) option.findViewById(R.id.ET_Price)).setText("122");
        ((EditText) option.findViewById(R.id.ET_VOL)).setText("5000");
        option.findViewById(R.id.But_Confirm).performClick();
        assertRefused("insufficient balance: 500000", "9809876543");
    }

    /** The page's answer says the reason, and the trading server keeps no order of the account. */
    private void assertRefused(String reason, String account) throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("insufficient"));
        assertEquals(reason, ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.servers.market.find("order", "account", account).isEmpty());
        ShadowToast.reset();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
