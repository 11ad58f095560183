/*
 * Each test starts StandInServers from the default data, marks the app as not running and drives a
 * push through FirebaseMessageReceiveService. push checks the notification text and returns the
 * intent a tap would send. One test launches MyDrateto with that intent; the other waits for the
 * start flow to finish and then hands the intent to the running activity. Both poll with waitFor
 * until the message detail fragment has loaded the message's HTML.
 */
package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drateto.function.IdRes2;
import com.drateto.function.PersonalMessageDetailFragment;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AppSettings;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.net.NetworkManager;
import standin.StandInServers;
import start.FreshProcess;

/**
 * A push message shows a notification whose tap opens the message's page (served by the stand-in quote
 * server): in an app not yet running through the start flow (LoginManager, with the message as its event
 * bundle), in the running app through the main activity's pending extras (dispatchEvent's MailDC).
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiveServiceTest {
    private StandInServers servers;

    @After
    public void tearDown() {
        // Tears down in reverse of setup: the app's network connections close first, then the
        // process state is reset, then the servers stop.
        NetworkManager.getInstance().destroy();
        FreshProcess.reset();
        servers.stop();
    }

    @Before
    public void startStandIns() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        // A static flag, so each test sets it again, whatever an earlier test's activity left
        // there.
        AppSettings.isAppRunning = false;
    }

    /** The push of message M20261215001 (no login needed): its notification's text, and the intent a tap sends. */
    private static Intent push() {
        // setupService creates and starts the service, so onMessageReceived can be called on it
        // directly.
        FirebaseMessageReceiveService service = Robolectric.setupService(FirebaseMessageReceiveService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("msgid", "M20261215001").addData("message", "Dividend credited").addData("msgtype", "1")
                .addData("login", "N").build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        Notification last = notifications.get(notifications.size() - 1);
        assertEquals("Dividend credited", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent held by the notification's PendingIntent without sending
        // it, and that intent must target MyDrateto.
        Intent opened = shadowOf(last.contentIntent).getSavedIntent();
        assertEquals(MyDrateto.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    @Test
    public void aTappedNotificationStartsTheAppOnTheMessage() throws Exception {
        // Here the push intent is the launch intent itself, so the start flow receives the message
        // as its event.
        FragmentActivity activity = Robolectric.buildActivity(MyDrateto.class, push()).setup().get();
        assertTrue(waitFor(() -> messageShown(activity)));
    }

    @Test
    public void aTappedNotificationOpensTheMessageInTheRunningApp() throws Exception {
        ActivityController<MyDrateto> app = Robolectric.buildActivity(MyDrateto.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Waits for the start flow to reach STEP_DONE, so the intent arrives at an app that has
        // finished starting.
        assertTrue(waitFor(() -> FlowManager.getInstance().getState() == FlowManager.STEP_DONE));
        // the activity in front is singleTop: Android pauses it, hands it the intent and resumes it
        app.pause().newIntent(push()).resume();
        assertTrue(waitFor(() -> messageShown(app.get())));
    }

    private static boolean messageShown(FragmentActivity activity) {
        // A fragment of another type, or one with no view yet, counts as not shown.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("PersonalMessageDetail");
        if (!(page instanceof PersonalMessageDetailFragment) || page.getView() == null) {
            return false;
        }
        WebView web = page.getView().findViewById(IdRes2.webView);
        // The page loads the message's HTML with loadDataWithBaseURL, so the check reads the data
        // of the last such call for text from the server's message.
        return shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("TSMC cash dividend");
    }

    private interface Condition {
        boolean holds();
    }

    private static boolean waitFor(Condition condition) throws InterruptedException {
        // Runs at most 200 rounds, each running main looper tasks due within 50 ms and then
        // sleeping 50 ms so server threads can answer, about 10 s in all. It returns the final
        // check instead of asserting, so callers assert.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.holds();
    }
}
