package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.order.estimate.StockOrderFragment;
import app.plugin.ServiceLocator;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateto.trade.account.AccountsDetail;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import start.FreshProcess;
import start.Phone;
import start.StandIn;

/**
 * The launcher's stock order screen (MyDrateto's SO_Order: StockOrderFragment, the order form with its cost
 * estimate), logged in against the stand-in servers: the estimate follows the price and lots typed, the order
 * goes to the trading server, and the page's entrust button (Btn_Account_entrust) opens the account's order
 * list (the account menu's item S02, AccountsDetail), which lists it; the trading server's answers to the page's
 * estimate query (W3007: the credit terms of the stock's market) and its bank balance (W9600) reach the page.
 * On a phone's screen it, the foreign stock page and the option page show what they bind.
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

    /** The page tells of the keyboard on each layout, not on the first alone: hidden, it says so each time. */
    @Test
    public void theKeyboardHiddenIsToldOnEachLayout() throws Exception {
        View view = openWithTheStock("2330");
        int[] told = {0};
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0]++;
            }
        }, new IntentFilter("KeyboardWillHide"));
        for (int layout = 1; layout <= 2; layout++) {
            view.requestLayout();
            ShadowLooper.idleMainLooper();
            assertEquals(layout, told[0]);
        }
    }

    /** The stock detail's order check opens SO_Order (the launcher's openOrder) for a sell of the stock: the page has it, sell checked. */
    @Test
    public void orderOpenedForASellOfAStockShowsItWithSellChecked() throws Exception {
        STKItem item = new STKItem();
        item.code = "2330";
        ServiceLocator.stockActionHandler.openOrder(host, item, 0, "S");
        waitFor(() -> content("SO_Order") != null && content("SO_Order").getView() != null);
        StockOrderFragment page = (StockOrderFragment) content("SO_Order");
        waitFor(() -> page.stockItem != null && "2330".equals(page.stockItem.code));
        assertTrue(((RadioButton) page.getView().findViewById(R.id.s_rb_sell)).isChecked());
    }

    /**
     * On a phone's screen (360x780 dp, drawn to target/screens) the order pages show what their code binds with a
     * size a user can read and tap. The stock page with 2330: its bar shows back, the page's title and the account;
     * no view shown on the bar or the page is without a size; the best five under 買價/賣價 hold the stock's five
     * bids and asks right over the price; the price and quantity +/- are buttons with an image, as large as a
     * finger, and step the price and the lots; 下單's confirmation shows the order over its buttons;
     * 現股/融資/融券/借券 and the order's condition (ROD/IOC/FOK) show for whole lots, not for 零股, which keeps 整股
     * to go back to. The foreign stock page's notice of a US stock shows its text over its button, and its +/- and
     * the option page's +/- and 買/賣 are as large.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Phone.QUALIFIERS)
    public void theOrderPagesShowWhatTheyBindOnAPhone() throws Exception {
        View page = openWithTheStock("2330");
        Phone.draw(host, "SO_Order");
        View bar = host.getSupportActionBar().getCustomView();
        assertEquals("證券下單", ((TextView) bar.findViewById(R.id.tv_function_title)).getText().toString());
        assertEquals("9801-9801234567 Test Investor", ((TextView) bar.findViewById(R.id.tv_account_title)).getText().toString());
        Phone.assertShown(bar.findViewById(R.id.tv_function_title), 16);
        Phone.assertShown(bar.findViewById(R.id.tv_account_title), 16);
        Phone.assertShown(bar.findViewById(R.id.iv_order_back), 40);
        assertEquals("", unsized(bar, new StringBuilder()) + unsized(page, new StringBuilder()).toString());
        BestFiveOrderView bestFive = page.findViewById(R.id.BestFive);
        for (int level = 0; level < 5; level++) {
            assertFalse(bestFive.getPrice(true, level).isEmpty());
            assertFalse(bestFive.getPrice(false, level).isEmpty());
        }
        assertEquals(bestFive.getBottom(), ((View) page.findViewById(R.id.ET_Price).getParent()).getTop());
        assertTappableButtons(page);
        // by touch, as a finger taps them, they step the price (585) by the stock's tick and the lots by one
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.Price_In));
        assertEquals("586", ((EditText) page.findViewById(R.id.ET_Price)).getText().toString());
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.Price_Dec));
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.Price_Dec));
        assertEquals("584", ((EditText) page.findViewById(R.id.ET_Price)).getText().toString());
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.IV_VOL_ADD));
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.IV_VOL_ADD));
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.IV_VOL_DEC));
        assertEquals("2", ((EditText) page.findViewById(R.id.ET_VOL)).getText().toString());
        ((RadioButton) page.findViewById(R.id.s_rb_buy)).setChecked(true);
        ((EditText) page.findViewById(R.id.ET_Price)).setText("580");
        ((EditText) page.findViewById(R.id.ET_VOL)).setText("1");
        page.findViewById(R.id.But_Confirm).performClick();
        ShadowLooper.idleMainLooper();
        View confirmation = dialogOnThePhone();
        assertTrue(confirmation.findViewById(R.id.TV_Data).getHeight() > 0);
        assertTappable(confirmation.findViewById(R.id.dialog_button_confirm));
        assertTappable(confirmation.findViewById(R.id.dialog_button_cancel));
        ShadowDialog.getLatestDialog().dismiss();
        // 零股 (odd lots: cash, ROD alone) hides 現股/融資/融券/借券 and the order's condition (ROD/IOC/FOK) and keeps
        // 整股 to go back to, whole lots show them again
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.RB_Share));
        ShadowLooper.idleMainLooper();
        assertFalse(page.findViewById(R.id.SO_SRG_TRADETYPE).isShown());
        assertFalse(page.findViewById(R.id.SO_SRG_CONDITION).isShown());
        Phone.draw(host, "SO_Order_odd_lots");
        Phone.assertShown(page.findViewById(R.id.RB_Normal), 16);
        ForeignStockOrderFromLauncherTest.tap(page.findViewById(R.id.RB_Normal));
        ShadowLooper.idleMainLooper();
        Phone.draw(host, "SO_Order_whole_lots");
        for (int choice : new int[] {R.id.RB_PayLoan, R.id.s_rb_rod, R.id.s_rb_ioc, R.id.s_rb_fok}) {
            Phone.assertShown(page.findViewById(choice), 16);
        }

        View foreign = open("GO_Order");
        ((EditText) foreign.findViewById(R.id.ET_ITEMID_INPUT)).setText("AAPL");
        foreign.findViewById(R.id.ET_ITEMID_INPUT).getOnFocusChangeListener().onFocusChange(foreign.findViewById(R.id.ET_ITEMID_INPUT), false);
        waitFor(() -> "USD".contentEquals(((TextView) foreign.findViewById(R.id.currency_name)).getText()));
        Phone.draw(host, "GO_Order");
        View notice = dialogOnThePhone();
        assertTrue(notice.findViewById(R.id.dialog_msg).getHeight() > 0);
        assertTappable(notice.findViewById(R.id.dialog_button_confirm));
        notice.findViewById(R.id.dialog_button_confirm).performClick();
        assertTappableButtons(foreign);

        View option = open("FO_Order_Option");
        ((EditText) option.findViewById(R.id.ET_ITEMID_INPUT)).setText("TXO23000X5");
        ((EditText) option.findViewById(R.id.ET_ITEMID_INPUT)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ((TextView) option.findViewById(R.id.o_tv_name)).getText().length() > 0);
        Phone.draw(host, "FO_Order_Option");
        assertTappableButtons(option);
        Phone.assertShown(option.findViewById(R.id.rb_buy), 40);
        Phone.assertShown(option.findViewById(R.id.rb_sell), 40);
    }

    /** The latest dialog's window laid out on the screen, as the window manager lays it out. */
    private static View dialogOnThePhone() {
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DisplayMetrics dm = window.getResources().getDisplayMetrics();
        window.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        return window;
    }

    /** A button of a dialog is at least 40 dp wide and tall. */
    private static void assertTappable(View button) {
        float density = button.getResources().getDisplayMetrics().density;
        assertTrue(button.getWidth() >= 40 * density && button.getHeight() >= 40 * density);
    }

    /** The price and quantity +/- show an image and are as large as a finger. */
    private static void assertTappableButtons(View page) {
        for (int button : new int[] {R.id.Price_Dec, R.id.Price_In, R.id.IV_VOL_DEC, R.id.IV_VOL_ADD}) {
            assertNotNull(((ImageButton) page.findViewById(button)).getDrawable());
            Phone.assertShown(page.findViewById(button), 40);
        }
    }

    /** The shown views without a width or a height, by their names. */
    private static StringBuilder unsized(View view, StringBuilder out) {
        if (view.isShown() && (view.getWidth() == 0 || view.getHeight() == 0)) {
            out.append(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName())
                    .append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unsized(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The page of a function event, opened as the order menus open it, once shown. */
    private View open(String event) throws InterruptedException {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        host.onSaveArgs(open);
        waitFor(() -> content(event) != null && content(event).getView() != null);
        return content(event).getView();
    }

    /** SO_Order with the stock typed in, once its quote and the estimate query's answer (W3007) have come. */
    private View openWithTheStock(String stock) throws Exception {
        View view = open("SO_Order");
        StockOrderFragment page = (StockOrderFragment) content("SO_Order");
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
