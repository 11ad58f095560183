package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ContractListManager;
import com.pellaza.MyDrateto;
import com.pellaza.R;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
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

import app.plugin.ServiceLocator;
import start.FreshProcess;
import support.CertificateChecker;
import start.StandIn;

/**
 * The overseas futures order page (MyDrateto's EO_Order_Future: OverseasFuturesOrder) of the stand-in user's
 * overseas futures account, after the user applied for the certificate (OTP, CaApplyFrm) and logged in on the
 * login page: it loads the contract list (ELIST) and the first contract's quote, and an order placed on it,
 * signed with the certificate, reaches the stand-in trading server (W1701).
 */
@RunWith(RobolectricTestRunner.class)
public class OverseasFuturesOrderFromLauncherTest {
    private StandIn standIn;
    private MyDrateto host;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P");
        host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // the trade login as the start runs it: the login page, once the trading server is connected
        ServiceLocator.pluginApi.showIn(host);
        ServiceLocator.pluginApi.setMenuLabel(0, null);
        // no certificate on the device yet: the login leads to the OTP sent to the phone on file, then the certificate apply
        login();
        View apply = StandIn.otpToTheCertificateApply(host, standIn.servers, "A123456789");
        ((EditText) apply.findViewById(R.id.opt_pwd_ET)).setText("1234");
        ((EditText) apply.findViewById(R.id.opt_birthday_ET)).setText("19800101");
        apply.findViewById(R.id.otp_check_now).performClick();
        waitFor(() -> CertificateChecker.isInstalled(host, ACCInfo.getInstance().getTPProdID(), "A123456789"));
        // the apply's end (its countdown dialog), then the login with the certificate
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        login();
        // the login goes on to the main page, which replaces what is open then
        StandIn.screen(host, "MENU");
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "EO_Order_Future");
        host.onSaveArgs(open);
        waitFor(() -> page() != null && page().getView() != null && page().stockItem != null
                && "ESZ26.CME".equals(page().stockItem.code));
    }

    @After
    public void tearDown() {
        ServiceLocator.pluginApi.release();
        standIn.stop();
        FreshProcess.reset();
    }

    /** The stand-in's user logs in on the login page. */
    private void login() throws InterruptedException {
        View page = StandIn.screen(host, "CustomTpLogin");
        ((EditText) page.findViewById(R.id.login_edittext_account)).setText("A123456789");
        ((EditText) page.findViewById(R.id.login_edittext_password)).setText("1234");
        page.findViewById(R.id.login_button_confirm).performClick();
    }

    @Test
    public void overseasFuturesOrderReachesTheTradingServer() throws Exception {
        assertEquals("CME", ((TextView) page().getView().findViewById(R.id.tv_market)).getText().toString());
        order("6015", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // the server's answer: it comes once the order is kept with its signature
        waitFor(() -> message().endsWith(" queued"));
        Map<String, String> order = standIn.servers.market.find("order", "account", "9805550001").get(0);
        assertEquals(Arrays.asList("ESZ26.CME", "B", "6015", "2", "queued"),
                Arrays.asList(order.get("code"), order.get("side"), order.get("price"), order.get("qty"), order.get("status")));
        // signed with the key of the certificate the user applied for (2048 bits)
        assertEquals(256, java.util.Base64.getDecoder().decode(order.get("signature")).length);
        assertEquals("order " + order.get("no") + " queued", message());
    }

    /** Once an order is answered, the page takes the next one: it too reaches the trading server. */
    @Test
    public void aSecondOrderReachesTheTradingServerToo() throws Exception {
        order("6015", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(() -> message().endsWith(" queued"));
        order("6010", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(() -> standIn.servers.market.find("order", "account", "9805550001").size() == 2);
        Map<String, String> second = standIn.servers.market.find("order", "account", "9805550001").get(1);
        assertEquals(Arrays.asList("ESZ26.CME", "B", "6010", "1"),
                Arrays.asList(second.get("code"), second.get("side"), second.get("price"), second.get("qty")));
    }

    /** An order above the most lots an order may have (EO_ORDER_LIMIT) is refused on the page, unsent. */
    @Test
    public void anOrderAboveTheLimitIsRefusedBeforeTheConfirmation() throws Exception {
        order("6015", "101");
        assertEquals("委託數量超出範圍：最多 100 口。", message());
        assertTrue(standIn.servers.market.find("order", "account", "9805550001").isEmpty());
    }

    /** A newer contract list of the server (here of 132 bytes) is taken in place of the one held: its new market is offered. */
    @Test
    public void aNewerContractListOfTheServerIsTaken() throws Exception {
        for (Map<String, String> file : standIn.servers.market.table("file")) {
            if ("ELIST.txt".equals(file.get("name"))) {
                file.put("version", "20261215090000");
            }
        }
        standIn.servers.market.table("contract").add(Map.of("list", "ELIST.txt", "market", "SGX", "marketName",
                "Singapore Exchange Derivatives Trading", "code", "CN", "name", "FTSE China A50 Index Futures Contract", "range", "CN"));
        ContractListManager.eListLoaded = false;
        page().listStage = 0;
        page().requestContractList();
        waitFor(() -> page().itemGroups.containsKey("SGX"));
    }

    /** A buy of the loaded contract at a price and a quantity (lots), confirmed on the page. */
    private void order(String price, String lots) {
        View view = page().getView();
        ((RadioButton) view.findViewById(R.id.eo_rb_buy)).setChecked(true);
        ((EditText) view.findViewById(R.id.eo_et_price)).setText(price);
        ((EditText) view.findViewById(R.id.eo_et_vol)).setText(lots);
        view.findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog's message; none ("") while the order's progress dialog is the latest. */
    private static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.drateto_dialog_context_message);
        return text == null ? "" : text.getText().toString();
    }

    private OverseasFuturesOrder page() {
        return (OverseasFuturesOrder) host.getSupportFragmentManager().findFragmentByTag("EO_Order_Future");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
