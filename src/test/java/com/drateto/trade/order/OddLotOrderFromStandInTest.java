package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;


import com.drateto.function.IdRes2;
import com.drateto.trade.view.TradeQueryFragment;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.CustomDialog;
import com.pellaza.MyDrateto;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.plugin.ServiceLocator;
import start.FreshProcess;
import start.Phone;
import start.StandIn;

/**
 * An odd-lot order (OddLotTrade), opened by the launcher's route (MyDrateto's ODDLOT_Order) with the
 * stand-in's user logged in: the typed code loads the stock and then its odd-lot book (code.OD) from
 * the quote server, the confirmed order goes to the trading server (W1101), and the entrust query lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class OddLotOrderFromStandInTest {
    private StandIn standIn;
    private MyDrateto host;
    private OddLotTrade page;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
        host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        StandIn.login(host);
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "ODDLOT_Order");
        host.onSaveArgs(open);
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("ODDLOT_Order") != null
                && host.getSupportFragmentManager().findFragmentByTag("ODDLOT_Order").getView() != null);
        page = (OddLotTrade) host.getSupportFragmentManager().findFragmentByTag("ODDLOT_Order");
        EditText code = view().findViewById(R.id.ET_ITEMID_INPUT);
        code.setText("6488");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> page.stockItem != null && "6488.OD".equals(page.stockItem.code)
                && ((TextView) view().findViewById(R.id.StockNameTextView)).getText().length() > 0);
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void oddLotOrderIsTakenAndListedInTheEntrustQuery() throws Exception {
        assertEquals("446", ((EditText) view().findViewById(R.id.ET_Price)).getText().toString());
        order("446", "100");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        waitFor(() -> "委託完成。".equals(ShadowToast.getTextOfLatestToast()));

        File pageFile = new File(host.getFilesDir(), "entrust.txt");
        Files.write(pageFile.toPath(), "TITLE=委託查詢\nCOMMAND=FUN=ORDERS;USER={IDNO};ACCOUNT={ACC}\nTABLE=ORDERS\n"
                .getBytes(StandardCharsets.UTF_8));
        TradeQueryFragment entrusts = new TradeQueryFragment();
        entrusts.init("file://" + pageFile.getPath(), 0, host);
        host.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, entrusts).commitNow();
        entrusts.query();
        waitFor(() -> entrusts.getRows().length == 2);
        assertEquals(Arrays.asList("A0002", "6488.OD", "B", "446", "100", "queued"), Arrays.asList(entrusts.getRows()[1]).subList(0, 6));
    }

    /** 跌停 picked from the price list becomes the order's price (tag #1); the quantity typed stays. */
    @Test
    public void theLimitDownPickedFromThePriceListIsThePrice() throws Exception {
        EditText volume = view().findViewById(R.id.ET_VOL);
        volume.setText("100");
        Spinner prices = view().findViewById(R.id.Btn_GetPrice);
        int limitDown = -1;
        for (int i = 0; i < prices.getAdapter().getCount(); i++) {
            Object item = prices.getAdapter().getItem(i);
            if (item != null && item.toString().contains("跌停")) {
                limitDown = i;
            }
        }
        prices.setSelection(limitDown);
        ShadowLooper.idleMainLooper();
        EditText price = view().findViewById(R.id.ET_Price);
        assertEquals("跌停", price.getText().toString());
        assertEquals("#1", price.getTag());
        assertEquals("100", volume.getText().toString());
    }

    /** An odd-lot order stays under a trading unit (999 shares): a larger one is refused on the page, unsent. */
    @Test
    public void oddLotOrderOfAWholeUnitIsRefusedBeforeTheConfirmation() throws Exception {
        order("446", "1000");
        assertEquals("委託數量超出範圍：\n零股最多 999 股。", ShadowToast.getTextOfLatestToast());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof CustomDialog));
        assertEquals(1, standIn.servers.market.find("order", "account", "9801234567").size());
    }

    /** The stock detail's order check on an odd-lot stock opens ODDLOT_Order (openOrder, type 17) for a sell: sell is checked. */
    @Test
    public void oddLotOrderOpenedForASellOfAStockHasSellChecked() throws Exception {
        STKItem item = new STKItem();
        item.code = "6488";
        ServiceLocator.stockActionHandler.openOrder(host, item, 17, "S");
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("ODDLOT_Order") != page);
        page = (OddLotTrade) host.getSupportFragmentManager().findFragmentByTag("ODDLOT_Order");
        waitFor(() -> view() != null && page.stockItem != null && "6488.OD".equals(page.stockItem.code));
        assertTrue(((RadioButton) view().findViewById(R.id.s_rb_sell)).isChecked());
    }

    /**
     * On a phone's screen the price and quantity +/- show and, by touch, step the price by the odd-lot book's tick
     * (0.5 between 100 and 500) and the quantity by a share.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void thePriceAndQuantityButtonsStepOnAPhone() throws Exception {
        Phone.draw(host, "ODDLOT_Order");
        for (int button : new int[] {R.id.Price_Dec, R.id.Price_In, R.id.IV_VOL_DEC, R.id.IV_VOL_ADD}) {
            Phone.assertShown(view().findViewById(button), 40);
        }
        EditText price = view().findViewById(R.id.ET_Price);
        ForeignStockOrderFromLauncherTest.tap(view().findViewById(R.id.Price_In));
        assertEquals("446.5", price.getText().toString());
        ForeignStockOrderFromLauncherTest.tap(view().findViewById(R.id.Price_Dec));
        ForeignStockOrderFromLauncherTest.tap(view().findViewById(R.id.Price_Dec));
        assertEquals(445.5, Double.parseDouble(price.getText().toString()), 0);
        ForeignStockOrderFromLauncherTest.tap(view().findViewById(R.id.IV_VOL_ADD));
        ForeignStockOrderFromLauncherTest.tap(view().findViewById(R.id.IV_VOL_ADD));
        ForeignStockOrderFromLauncherTest.tap(view().findViewById(R.id.IV_VOL_DEC));
        assertEquals("2", ((EditText) view().findViewById(R.id.ET_VOL)).getText().toString());
    }

    /**
     * 市價, which the page dims (odd lots take limit prices), still reads on what is behind it; the page offers no
     * order condition (ROD/IOC/FOK), which it neither reads nor sends.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theDimmedMarketPriceReadsOnAPhone() throws Exception {
        TextView market = view().findViewById(R.id.s_rb_price_type2);
        Phone.assertShown(market, 16);
        Phone.assertReadable(market, Phone.behind(market));
        assertNull(view().findViewById(R.id.SO_SRG_CONDITION));
    }

    private View view() {
        return page.getView();
    }

    /** A buy of the loaded stock's odd lots at a price and a quantity (shares), confirmed on the page. */
    private void order(String price, String shares) {
        ((RadioButton) view().findViewById(R.id.s_rb_buy)).setChecked(true);
        ((EditText) view().findViewById(R.id.ET_Price)).setText(price);
        ((EditText) view().findViewById(R.id.ET_VOL)).setText(shares);
        view().findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
