package start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drateto.function.ContentHost;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.IFunction;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import app.plugin.ServiceLocator;
import app.resource.ViewIds;
import standin.StandInServers;
import support.CertificateChecker;

/**
 * From the launcher, on a phone's screen (360x780 dp): the login page, the OTP and certificate apply that a login
 * without a certificate leads to, the fingerprint login's setup and offer and the add-account page show what the user
 * types into and taps with a size a user can tap; the app's dialog (the notice of no certificate) reads on its colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Phone.QUALIFIERS)
public class LoginScreensOnAPhoneTest {
    private StandInServers servers;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        activity = (AppCompatActivity) StartApp.launch();
        StartApp.settle();
    }

    @After
    public void tearDown() {
        StandIn.end(servers);
    }

    @Test
    public void theLoginPageAndTheCertificateApplyItLeadsToShowWhatTheyBind() throws Exception {
        View login = loginPage();
        shown(login, R.id.login_edittext_account, R.id.login_edittext_password, R.id.login_checkbox_change_pwd_visibility,
                R.id.login_checkbox_remember_account, R.id.login_textview_forgot_password, R.id.login_button_confirm,
                R.id.navbar_function1, R.id.navbar_function2, R.id.navbar_function3);

        // no certificate on the device: the notice, its title white on the dark title row, its button's word on the button
        logIn(login);
        assertTrue(ContentHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Phone.assertReadable(notice.findViewById(R.id.drateto_dialog_title),
                ((ColorDrawable) notice.findViewById(R.id.drateto_dialog_layout_title).getBackground()).getColor());
        Button applyNow = notice.findViewById(R.id.dialog_button_confirm);
        Phone.assertReadable(applyNow, ((GradientDrawable) applyNow.getBackground()).getColor().getDefaultColor());
        // then the OTP, then the certificate apply
        View otp = StandIn.otp(activity);
        Phone.draw(activity, "otp");
        shown(otp, R.id.otp_phone_txt, R.id.otp_mail_txt, R.id.opt_three_ET, R.id.otp_sendCode_btn, R.id.otp_et, R.id.otp_confirm_btn);
        barButtonShown();
        View apply = StandIn.certificateApply(activity, servers, "A123456789", otp);
        Phone.draw(activity, "certificate-apply");
        shown(apply, R.id.opt_pwd_ET, R.id.opt_birthday_ET, R.id.otp_check_now);
        barButtonShown();
    }

    @Test
    public void theFingerTouchAndAddAccountScreensShowWhatTheyBind() throws Exception {
        View login = loginPage();
        CertificateChecker.install(activity, ACCInfo.getInstance().getTPProdID(), "A123456789");
        logIn(login);
        StandIn.screen(activity, "MENU");
        View setup = open("FingerTouch");
        ListView ids = setup.findViewById(ViewIds.listview);
        Phone.assertShown(ids.getChildAt(0).findViewById(ViewIds.text1), 16);
        shown(activity.getSupportActionBar().getCustomView(), ViewIds.actionbar_left);
        switchTurns(ids.getChildAt(0).findViewById(ViewIds.switch_button));
        View offer = open("FINGER_TOUCH");
        Phone.assertShown(offer.findViewById(ViewIds.dialog_finger_touch_description), 16);
        shown(offer, ViewIds.dialog_finger_touch_button_ignore, ViewIds.dialog_finger_touch_button_no_more_show);
        switchTurns(offer.findViewById(ViewIds.dialog_finger_touch_switch_button));
        View add = open("AddMultikeyAccount");
        shown(add, R.id.ET_id, R.id.RB_stock, R.id.RB_fo, R.id.RB_go, R.id.ET_account, R.id.ET_password, R.id.BTN_ok, R.id.BTN_cancel);
        Phone.assertShown(activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_title), 16);
    }

    /** The login page's password field masks the typed password until its 顯示 box is ticked, then shows it. */
    @Test
    public void theLoginPagesPasswordIsMaskedUntilItsShowBoxIsTicked() throws Exception {
        View login = loginPage();
        EditText password = login.findViewById(R.id.login_edittext_password);
        password.setText("1234");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.login_checkbox_change_pwd_visibility).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** The login page of the trade login, as the start opens it, laid out on the phone. */
    private View loginPage() throws Exception {
        ServiceLocator.pluginApi.showIn(activity);
        ServiceLocator.pluginApi.setMenuLabel(0, null);
        View login = StandIn.screen(activity, "CustomTpLogin");
        Phone.draw(activity, "CustomTpLogin");
        return login;
    }

    private static void logIn(View login) {
        ((EditText) login.findViewById(R.id.login_edittext_account)).setText("A123456789");
        ((EditText) login.findViewById(R.id.login_edittext_password)).setText("1234");
        login.findViewById(R.id.login_button_confirm).performClick();
    }

    /** Opens a screen by the menu's route (its function event); its view, once shown. */
    private View open(String code) throws Exception {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", code);
        ((IFunction) activity).onSaveArgs(open);
        View screen = StandIn.screen(activity, code);
        StartApp.settle();
        Phone.draw(activity, code);
        return screen;
    }

    /** The side of the switch that shows shows whole, and a tap on it turns the switch to its other side. */
    private static void switchTurns(View button) {
        View on = button.findViewById(R.id.on_layout);
        View off = button.findViewById(R.id.off_layout);
        View side = on.isShown() ? on : off;
        Rect seen = new Rect();
        assertTrue("the switch shows " + seen.toShortString() + " of " + side.getWidth() + "x" + side.getHeight(),
                side.getGlobalVisibleRect(seen) && seen.width() == side.getWidth() && seen.height() == side.getHeight());
        Phone.assertShown(side, 32);
        side.performClick();
        assertTrue(!side.isShown() && (side == on ? off : on).isShown());
    }

    /** The views show on the screen, each at least 40 dp wide and tall. */
    private static void shown(View screen, int... ids) {
        for (int id : ids) {
            Phone.assertShown(screen.findViewById(id), 40);
        }
    }

    /** The action bar's left button (the trade pages' 關閉, found by its tag) shows, 40 dp at least. */
    private void barButtonShown() {
        View close = activity.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft");
        float density = activity.getResources().getDisplayMetrics().density;
        assertTrue(close.isShown() && close.getWidth() >= 40 * density && close.getHeight() >= 40 * density);
    }
}
