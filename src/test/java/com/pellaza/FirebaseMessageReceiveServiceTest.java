package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drateto.variable.object.AppSettings;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A push message that arrives while the app is not running shows a notification that opens the main screen with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseMessageReceiveServiceTest {

    @Test
    public void pushMessageShowsNotificationOpeningMainScreen() {
        AppSettings.isAppRunning = false;
        FirebaseMessageReceiveService service = Robolectric.setupService(FirebaseMessageReceiveService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("msgid", "17").addData("message", "2330 reached 600").addData("msgtype", "1")
                .addData("stkid", "2330").addData("ctime", "20261215093000").build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("2330 reached 600", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(MyDrateto.class.getName(), opened.getComponent().getClassName());
        assertEquals("17", opened.getStringExtra("SN"));
        assertEquals("2330", opened.getStringExtra("ITEM_CODE"));
        assertEquals("MAIL", opened.getStringExtra("MESSAGE_TYPE"));
        assertTrue(opened.getBooleanExtra("LOGIN", false));
    }
}
