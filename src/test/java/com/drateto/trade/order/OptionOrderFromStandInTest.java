package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginParameter;
import com.drateto.securities.phone.login.LoginTask;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.pellaza.R;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import standin.StandInServers;

/**
 * Option (OptionOrderPage) and futures (ThemeSettings) orders, logged in against the stand-in
 * trading server: the contract typed is queried from the quote server, and the order goes to the
 * trading server, whose answer the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderFromStandInTest {
    /** The page's host: the app's main activity, with the product's own menus and screens none. */
    public static class Host extends com.drateto.function.StockDetailFromStandInTest.Main {
        public androidx.fragment.app.Fragment createFragment(com.drateto.variable.object.EnumSet.EventType type) { return null; }
        public androidx.fragment.app.Fragment getTopFragmentForMenu() { return null; }
        public provider.MenuProvider getFirstMenuProvider() { return null; }
        public provider.SubMenuProvider getSecondaryMenuProvider() { return null; }
        public void selectBottomMenu(int position) { }
    }

    private StandInServers servers;
    private NetworkManager manager;
    private Host host;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        for (String name : new String[]{"p", "S"}) {
            manager.connectServer(name);
            assertEquals(name, ready.poll(10, TimeUnit.SECONDS));
        }
        host = Robolectric.buildActivity(Host.class).setup().get();
        login("A123456789", "1234");
    }

    @After
    public void tearDown() {
        manager.destroy();
        servers.stop();
    }

    /** The login dialog's request, sent as LoginTask sends it (see LoginFromStandInTest). */
    private void login(String id, String password) throws Exception {
        ITPLoginHelper helper = (ITPLoginHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ITPLoginHelper.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getActivity")) {
                        return host;
                    }
                    if (method.getName().equals("publishTPCommand")) {
                        TelegramLoginCallback callback = (TelegramLoginCallback) args[0];
                        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", "", (String) args[1],
                                new ConnectionListener() {
                                    public void onMessage(TelegramResponse response) {
                                        callback.onSuccess(AccountResultHandler.parse(null, response));
                                    }
                                });
                    }
                    return null;
                });
        BlockingQueue<Message> notified = new LinkedBlockingQueue<>();
        LoginParameter parameter = new LoginParameter();
        parameter.uid = id;
        parameter.password = password;
        parameter.notification = message -> notified.add(Message.obtain(message));
        TPLoginInfo info = new TPLoginInfo();
        new LoginTask(helper, parameter, info, null).start(OrderRequestBuilder.buildLogin(id, "", "", password, "", "",
                "", "", info.SN, info.PhoneIMEI, info.TimeMargin, "", "", "", UserGroup.getInstance().getGroupName()));
        assertEquals(LoginTask.LOGIN_OK, notified.poll(10, TimeUnit.SECONDS).what);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The page, with the contract typed and its quote in. */
    private android.view.View openWithContract() throws Exception {
        OptionOrderPage page = new OptionOrderPage();
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, page).commitNow();
        ShadowLooper.idleMainLooper();
        android.view.View root = page.getView();
        EditText contract = (EditText) root.findViewById(R.id.ET_ITEMID_INPUT);
        contract.setText("TXO23000X5");
        contract.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ((TextView) root.findViewById(R.id.o_tv_name)).getText().length() > 0);
        return root;
    }

    @Test
    public void optionOrderGetsTheTradingServersAnswer() throws Exception {
        android.view.View root = openWithContract();
        assertEquals("TXO 23000 Put Dec", ((TextView) root.findViewById(R.id.o_tv_name)).getText().toString());
        assertEquals("121", ((EditText) root.findViewById(R.id.ET_Price)).getText().toString());

        root.findViewById(R.id.rb_buy).performClick();
        ((EditText) root.findViewById(R.id.ET_Price)).setText("122");
        ((EditText) root.findViewById(R.id.ET_VOL)).setText("2");
        root.findViewById(R.id.But_Confirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("filled"));
        Map<String, String> order = servers.market.find("order", "account", "9809876543").get(0);
        assertEquals("TXO23000X5", order.get("code"));
        assertEquals("B", order.get("side"));
        assertEquals("2", order.get("qty"));
    }

    @Test
    public void ordersWithoutASideOrOffTheTickAreRefusedBeforeSending() throws Exception {
        android.view.View root = openWithContract();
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
        assertTrue(servers.market.find("order", "account", "9809876543").isEmpty());
    }

    @Test
    public void futuresOrderGetsTheTradingServersAnswer() throws Exception {
        ThemeSettings page = new ThemeSettings();
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, page).commitNow();
        ShadowLooper.idleMainLooper();
        android.view.View root = page.getView();
        EditText contract = (EditText) root.findViewById(R.id.ET_ITEMID_INPUT);
        contract.setText("TXFL5");
        contract.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "TXFL5".equals(((TextView) root.findViewById(R.id.tv_month)).getTag()));
        assertEquals("23050", ((EditText) root.findViewById(R.id.ET_Price)).getText().toString());

        // A sell at the deal price, above the bid: the exchange queues it.
        root.findViewById(R.id.f_rb_sell).performClick();
        ((EditText) root.findViewById(R.id.ET_VOL)).setText("1");
        root.findViewById(R.id.But_Confirm).performClick();
        waitFor(() -> !servers.market.find("order", "account", "9809876543").isEmpty()
                && ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("queued"));
        Map<String, String> order = servers.market.find("order", "account", "9809876543").get(0);
        assertEquals("TXFL5", order.get("code"));
        assertEquals("S", order.get("side"));
    }
}
