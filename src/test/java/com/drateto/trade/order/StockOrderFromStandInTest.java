package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.function.IdRes2;
import com.drateto.function.StockDetailFromStandInTest;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.view.TradeQueryFragment;
import com.drateto.widget.CustomDialog;
import com.pellaza.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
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

import start.StandIn;

/**
 * A stock order on the order page (StockOrderPage2, the page NewOrderFrame builds for stock orders at the app's
 * default four columns),
 * in the app's main activity, logged in against the stand-in trading server through the login helper of TPLibAdapter: the
 * typed code loads the stock from the quote server, the confirmed order goes to the trading
 * server, and the order frame's entrust tab (TradeQueryFragment) lists it. Then the page's order
 * rules and the server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class StockOrderFromStandInTest {
    private StandIn standIn;
    private StockDetailFromStandInTest.Main host;
    private StockOrderPage page;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.connect("S", "P", "p");
        host = Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).setup().get();
        StandIn.login(host);

        page = new StockOrderPage2();
        host.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, page).commitNow();
        EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
        code.setText("2330");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> page.stockItem != null && "2330".equals(page.stockItem.code)
                && ((TextView) page.getView().findViewById(R.id.StockNameTextView)).getText().length() > 0);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void orderPlacedOnTheOrderPageShowsInTheEntrustList() throws Exception {
        assertEquals("585", text(R.id.ET_Price));
        order("580", "1");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(StockOrderFromStandInTest::resultShown);
        assertEquals("order A0002 queued", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        File pageFile = new File(host.getFilesDir(), "entrust.txt");
        Files.write(pageFile.toPath(), "TITLE=委託查詢\nCOMMAND=FUN=ORDERS;USER={IDNO};ACCOUNT={ACC}\nTABLE=ORDERS\n"
                .getBytes(StandardCharsets.UTF_8));
        TradeQueryFragment entrusts = new TradeQueryFragment();
        entrusts.init("file://" + pageFile.getPath(), 0, host);
        host.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, entrusts).commitNow();
        entrusts.query();
        waitFor(() -> entrusts.getRows().length == 2);
        assertEquals(Arrays.asList("A0002", "2330", "B", "580", "1000", "queued"), Arrays.asList(entrusts.getRows()[1]).subList(0, 6));
    }

    /** Each rule stops the order on the page with its message: nothing is confirmed or sent. */
    @Test
    public void orderRulesAreCheckedBeforeTheConfirmation() throws Exception {
        order("580", "");
        assertEquals("請輸入委託數量。", ShadowToast.getTextOfLatestToast());
        order("", "1");
        assertEquals("請輸入委託價格。", ShadowToast.getTextOfLatestToast());
        order("700", "1");
        assertEquals("委託價格超出今日漲跌停範圍：\n522 ～ 638。", ShadowToast.getTextOfLatestToast());
        order("580", "500");
        assertEquals("委託數量超出範圍：\n整股最多 499 張。", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(1, standIn.servers.market.find("order", "account", "9801234567").size());
    }

    @Test
    public void orderTheServerRefusesShowsItsMessageAndIsNotListed() throws Exception {
        order("580", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(StockOrderFromStandInTest::resultShown);
        assertEquals("insufficient balance: 1000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, standIn.servers.market.find("order", "account", "9801234567").size());
    }

    /** The order settings the trading server gives the product (here: confirm with the trade password) are the page's after its option menu closes. */
    @Test
    public void theProductsOrderSettingsHoldAfterTheOptionMenuCloses() {
        TPParameters.getInstance().put("TradeAccount_" + ACCInfo.getInstance().getProductId(), "1,3");
        page.actionBarView.findViewById(R.id.iv_order_menu).performClick();
        page.optionMenu.dismiss();
        assertEquals("3", page.tradeAccount.getConfirmMode());
    }

    /** A buy of the loaded stock at a price and a quantity (lots), confirmed on the page. */
    private void order(String price, String lots) {
        ((RadioButton) page.getView().findViewById(R.id.s_rb_buy)).setChecked(true);
        ((EditText) page.getView().findViewById(R.id.ET_Price)).setText(price);
        ((EditText) page.getView().findViewById(R.id.ET_VOL)).setText(lots);
        page.getView().findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((EditText) page.getView().findViewById(id)).getText().toString();
    }

    /** The order's result dialog is up (not a progress dialog). */
    private static boolean resultShown() {
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getClass() == AlertDialog.class;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
