package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drateto.function.ContentHost;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginParameter;
import com.drateto.securities.phone.login.LoginTask;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.TPLibAdapter;
import com.pellaza.R;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.net.NetworkManager;
import app.plugin.ServiceLocator;
import standin.StandInServers;

/**
 * The stand-in servers of a test: started on free ports with the default market data, the app's
 * network manager pointed at them and connected to the named servers; stop() ends both.
 */
public final class StandIn {
    public final StandInServers servers;
    public final NetworkManager manager;

    private StandIn(StandInServers servers, NetworkManager manager) {
        this.servers = servers;
        this.manager = manager;
    }

    public static StandIn connect(String... names) throws Exception {
        StandInServers servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA))).start(0);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setServerIpTable(manager.parseIpTable(servers.ipTable()));
        BlockingQueue<String> ready = new LinkedBlockingQueue<>();
        manager.addListener("test", info -> {
            if (info.port == 0) {
                ready.add(info.address);
            }
        });
        for (String name : names) {
            if (name.equals("RDXQueryPush")) {
                // the quote-push (and news) service, as the login flow connects it when the server list names it
                manager.setServiceOption(name, "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
            } else {
                manager.connectServer(name);
            }
            assertEquals(name, ready.poll(10, TimeUnit.SECONDS));
        }
        return new StandIn(servers, manager);
    }

    /** The app ends as its process does (the trade plug-in released, the connections closed, the statics dropped); the stand-ins stop. */
    public static void end(StandInServers servers) {
        if (ServiceLocator.pluginApi != null) {
            ServiceLocator.pluginApi.release();
        }
        NetworkManager.getInstance().destroy();
        FreshProcess.reset();
        servers.stop();
    }

    /** Logs the stand-in's account in through the login helper of the host's TPLibAdapter. */
    public static void login(Activity host) throws Exception {
        assertEquals(LoginTask.LOGIN_OK, login(host, "A123456789", "1234"));
    }

    /** Logs an id in through the login helper of the host's TPLibAdapter; the login's outcome code. */
    public static int login(Activity host, String id, String password) throws Exception {
        BlockingQueue<Message> notified = new LinkedBlockingQueue<>();
        LoginParameter parameter = new LoginParameter();
        parameter.uid = id;
        parameter.password = password;
        parameter.notification = message -> notified.add(Message.obtain(message));
        TPLoginInfo info = new TPLoginInfo();
        new LoginTask(TPLibAdapter.getInstance(host).getLoginHelper(), parameter, info, null).start(OrderRequestBuilder.buildLogin(
                id, "", "", password, "", "", "", "", info.SN, info.PhoneIMEI, info.TimeMargin, "", "", "",
                UserGroup.getInstance().getGroupName()));
        for (int i = 0; i < 400 && notified.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(!notified.isEmpty());
        return notified.poll().what;
    }

    /**
     * From the login page's notice that the device holds no certificate of the id: the OTP (FBS_OTPCheck) sent to the
     * id's phone on file, and the code the stand-in sent typed in; the certificate apply's view (CaApplyFrm).
     */
    public static View otpToTheCertificateApply(FragmentActivity activity, StandInServers servers, String id) throws InterruptedException {
        return certificateApply(activity, servers, id, otp(activity));
    }

    /** From the login page's notice that the device holds no certificate of the id: the OTP page's view (FBS_OTPCheck). */
    public static View otp(FragmentActivity activity) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        return screen(activity, "FBS_OTPCheck");
    }

    /** On the OTP page: the code sent to the id's phone on file typed in; the certificate apply's view (CaApplyFrm). */
    public static View certificateApply(FragmentActivity activity, StandInServers servers, String id, View otp) throws InterruptedException {
        ((EditText) otp.findViewById(R.id.opt_three_ET)).setText(servers.market.user(id).get("phone"));
        otp.findViewById(R.id.otp_sendCode_btn).performClick();
        waitFor(() -> otp.findViewById(R.id.otp_confirm_btn).isEnabled());
        ((EditText) otp.findViewById(R.id.otp_et)).setText(servers.market.find("otp", "user", id).get(0).get("code"));
        otp.findViewById(R.id.otp_confirm_btn).performClick();
        return screen(activity, "CaApplyFrm");
    }

    /** The view of the screen of a tag, once shown. */
    public static View screen(FragmentActivity activity, String tag) throws InterruptedException {
        waitFor(() -> {
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return screen != null && screen.isResumed() && screen.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(ContentHost.await(done));
    }

    public void stop() {
        manager.destroy();
        servers.stop();
    }
}
