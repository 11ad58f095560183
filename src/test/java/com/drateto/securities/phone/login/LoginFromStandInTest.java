package com.drateto.securities.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.setup.TradeUtility;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.bridge.AccountInfoBridge;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.ServiceLocator;
import standin.StandInServers;

/**
 * The login dialog's request (OrderRequestBuilder.buildLogin) sent by LoginTask to the stand-in
 * trading server "p"; the helper sends TP commands as TPLoginHelper does (PublishTelegram to
 * TP_SERVER, the answer read by AccountResultHandler, on the connection's thread). Also the automatic
 * logout of the trade session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFromStandInTest {
    private StandInServers servers;
    private NetworkManager manager;
    /**
     * Login notifications in arrival order; Message.obtain(message) stores a copy, so the test
     * keeps its own Message even if the original is reused after the callback.
     */
    private final BlockingQueue<Message> notified = new LinkedBlockingQueue<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            // Only events whose port is 0 enqueue their address; the poll below expects the first
            // of them to be "p".
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        manager.connectServer("p");
        // Waits up to 10 seconds; a timeout yields null and fails the comparison.
        assertEquals("p", ready.poll(10, TimeUnit.SECONDS));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the shared settings back as the product has them (no idle-time steps of its own, none chosen)
        ACCInfo.getInstance().setAutoLogoutTime(null);
        ACCInfo.getInstance().setDefaultAutoLogoutIndex(-1);
        manager.destroy();
        servers.stop();
    }

    /**
     * The proxy dispatches on the method name alone. getActivity returns the test activity, and
     * publishTPCommand sends args[1] as the request text and feeds the parsed answer to args[0].
     * Every call returns null, so a method with a primitive return type would throw a
     * NullPointerException.
     */
    private ITPLoginHelper helper() {
        return (ITPLoginHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ITPLoginHelper.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getActivity")) {
                        return activity;
                    }
                    if (method.getName().equals("publishTPCommand")) {
                        TelegramLoginCallback callback = (TelegramLoginCallback) args[0];
                        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", "", (String) args[1],
                                new ConnectionListener() {
                                    public void onConnect() {
                                    }

                                    public void onMessage(TelegramResponse response) {
                                        // Runs on the connection's thread; the parsed result goes
                                        // straight to the login callback.
                                        callback.onSuccess(AccountResultHandler.parse(null, response));
                                    }
                                });
                    }
                    return null;
                });
    }

    /**
     * The login request leaves every optional field blank and takes the serial, IMEI and time
     * margin from a fresh TPLoginInfo. Only the first notification is returned, and the test fails
     * if none comes within 10 seconds.
     */
    private Message login(String id, String password) throws Exception {
        ITPLoginHelper helper = helper();
        LoginParameter parameter = new LoginParameter();
        parameter.uid = id;
        parameter.password = password;
        parameter.notification = message -> notified.add(Message.obtain(message));
        TPLoginInfo info = new TPLoginInfo();
        new LoginTask(helper, parameter, info, null).start(OrderRequestBuilder.buildLogin(id, "", "", password, "", "",
                "", "", info.SN, info.PhoneIMEI, info.TimeMargin, "", "", "", UserGroup.getInstance().getGroupName()));
        Message message = notified.poll(10, TimeUnit.SECONDS);
        assertNotNull(message);
        return message;
    }

    @Test
    public void rightPasswordBringsTheUsersAccountsAndMenu() throws Exception {
        Message message = login("A123456789", "1234");
        assertEquals(LoginTask.LOGIN_OK, message.what);
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        assertEquals("A123456789", user.getUserId());
        assertEquals("9801234567", user.getAccounts(UserInfo.TYPE_STOCK).get(0).getAccount());
        assertEquals("9809876543", user.getAccounts(UserInfo.TYPE_FUTURES).get(0).getAccount());
        String[][] stockMenu = UserGroup.getInstance().getAccountMenu().getMenuEntries("LIST");
        assertEquals("Positions", stockMenu[0][0]);
        assertEquals("FUN=POSITIONS;USER={USER};ACCOUNT={ACCOUNT}", stockMenu[0][2]);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // This ID is refused: the server's text arrives in obj, and the user must not be added to
        // the group.
        Message message = login("B223456789", "1234");
        assertEquals(LoginTask.LOGIN_REFUSED, message.what);
        assertEquals("wrong user id or password", message.obj);
        assertNull(UserGroup.getInstance().findUser("B223456789"));
    }

    @Test
    public void aTradeActionAfterALongerPauseThanTheAutoLogoutStepEndsTheLogin() throws Exception {
        assertEquals(LoginTask.LOGIN_OK, login("A123456789", "1234").what);
        // Sets the static account-settings bridge that the timeout check can reach through
        // ServiceLocator.
        ServiceLocator.accountSettings = new AccountInfoBridge(activity);
        ACCInfo info = ACCInfo.getInstance();
        info.setOpenAutoLogout(true);
        // Index 1 selects the second step, 30 minutes, from the array of 1 and 30 minutes.
        info.setDefaultAutoLogoutIndex(1);
        info.setAutoLogoutTime(new long[]{60_000L, 30 * 60_000L});

        // Ten minutes in the background is under the 30-minute step, so the action does not time
        // out and the user stays.
        info.setIntoBGTime(System.currentTimeMillis() - 10 * 60_000L);
        TradeUtility.updateLastActionTime();
        assertFalse(TradeUtility.isTimeout());
        assertNotNull(UserGroup.getInstance().findUser("A123456789"));

        // Thirty-one minutes exceeds the step, so isTimeout reports true and the user is gone from
        // the group.
        info.setIntoBGTime(System.currentTimeMillis() - 31 * 60_000L);
        TradeUtility.updateLastActionTime();
        assertTrue(TradeUtility.isTimeout());
        assertNull(UserGroup.getInstance().findUser("A123456789"));
    }
}
