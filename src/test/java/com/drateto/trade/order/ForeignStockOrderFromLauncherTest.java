package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellaza.MyDrateto;
import com.pellaza.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.order.estimate.ForeignStockOrderPage;
import start.FreshProcess;
import start.StandIn;

/**
 * The foreign stock order page (MyDrateto's GO_Order: ForeignStockOrderPage) of the stand-in user's sub-brokerage
 * account: a typed US stock code loads its quote from the quote server, with its currency and the US market's ADR
 * notice, the page estimates the amount of the price and quantity typed, and choosing to sell shows the volume
 * the account holds (the trading server's VOLUME_QUERY).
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
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "GO_Order");
        host.onSaveArgs(open);
        waitFor(() -> page() != null && page().getView() != null);
        View view = page().getView();
        EditText code = view.findViewById(R.id.ET_ITEMID_INPUT);
        code.setText("AAPL");
        code.getOnFocusChangeListener().onFocusChange(code, false);
        waitFor(() -> "USD".equals(text(view, R.id.currency_name)));
        assertEquals("交易美股ADR股票提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.drateto_dialog_title)).getText().toString());

        ((EditText) view.findViewById(R.id.ET_Price)).setText("191.25");
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("3");
        assertEquals("預估金額：573.75", text(view, R.id.estimate_money));

        ((RadioButton) view.findViewById(R.id.s_rb_sell)).setChecked(true);
        waitFor(() -> view.findViewById(R.id.can_sell_layout).getVisibility() == View.VISIBLE);
        assertEquals("30", text(view, R.id.call_sell_vol));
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
