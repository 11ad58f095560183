/*
 * Opens the risk assessment function in a full MyDrateto activity and drives the web view's client
 * directly. It checks the page's address and post prefix. A calendar-event link must start an
 * insert intent with a title and begin time, while a badly formed time must start nothing and show
 * a message. Other links are routed by host. setUp puts a user with an IP and a cipher key into
 * shared singletons, which tearDown clears.
 */
package app.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.pellaza.MyDrateto;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;

/**
 * A web service page of the launcher's (MyDrateto's risk assessment, FBSKYC, opened as FBS_PostWebView): it
 * opens at the address the settings give the service for the chosen server (ServiceConfigResolver), posted the
 * user's sign-in; a link of the page with an event's times is added to the calendar (CalendarEventHandler),
 * one with times of another form is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class PostWebViewFromLauncherTest {
    private MyDrateto main;

    @Before
    public void setUp() {
        FreshProcess.reset();
        TPParameters.resetAll();
        // The cipher key is the Base64 of two comma-separated sixteen-character parts.
        TPParameters.getInstance().put("CipherKey", Base64.encodeToString("0123456789abcdef,0123456789abcdef".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        UserInfo user = new UserInfo("A123456789", "Tester");
        user.setIp("10.1.2.3");
        UserGroup.getInstance().add(user);
        main = Robolectric.buildActivity(MyDrateto.class).setup().get();
    }

    @After
    public void tearDown() {
        UserGroup.clearAll();
        FreshProcess.reset();
    }

    @Test
    public void theServicePageOpensAtItsAddressAndAddsEventsToTheCalendar() {
        main.openFunction("FBSKYC");
        // Idling the main looper lets the queued fragment work finish before the content frame is
        // read.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof PostWebViewFragment);
        PostWebViewFragment page = (PostWebViewFragment) shown;
        assertEquals("http://127.0.0.1:18080/Service/FBSKYC", page.getUrl());
        assertTrue(page.getPostData(), page.getPostData().startsWith("profile=FBS_a_KYC_O_01_"));

        WebView web = findWebView((ViewGroup) page.getView());
        // Calling shouldOverrideUrlLoading directly acts as a click on the link; true means the
        // client handled the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://service.example/event?TITLE=Shareholders%20meeting&MEMO=Room%201&STARTIME=202612201000&ENDTIME=202612201130"));
        // The shadow activity records the calendar intent instead of launching it.
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Shareholders meeting", event.getStringExtra(CalendarContract.Events.TITLE));
        // Calendar.getInstance uses the default time zone, so the begin time is read back as local
        // year, month and hour.
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(2026, begin.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, begin.get(Calendar.MONTH));
        assertEquals(10, begin.get(Calendar.HOUR_OF_DAY));

        // times of another form: a message, no event
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://service.example/event?TITLE=x&STARTIME=2026-12-20&ENDTIME=2026-12-21"));
        // Idling lets the error dialog show before it is looked up.
        ShadowLooper.idleMainLooper();
        // No intent was started for the refused link.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(ContentHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("STARTIME&ENDTIME格式錯誤"));
    }

    /** A link of the page to another site opens in the browser, not in the page's view with the app's bridge; one of its own site loads in the view. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        main.openFunction("FBSKYC");
        ShadowLooper.idleMainLooper();
        WebView web = findWebView((ViewGroup) main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame).getView());
        // Records the address loaded when the page opened, to prove that the external link doesn't
        // replace it.
        String shown = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/news");
        assertEquals(shown, shadowOf(web).getLastLoadedUrl());
        // The external link is handed to another activity, whose intent data is that address.
        assertEquals("https://www.example.com/news", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/Service/FBSKYC/next");
        // A link on the same host and port loads inside the view.
        assertEquals("http://127.0.0.1:18080/Service/FBSKYC/next", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when none is found.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
