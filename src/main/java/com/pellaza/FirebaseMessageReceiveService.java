/*
 * Handles incoming Firebase Cloud Messaging data messages. Each message's data fields are copied
 * into a Bundle of the keys the app's notification code uses. If NotificationHelper.shouldNotify
 * accepts the bundle, it goes to in-app observers when the app is running and has a registered
 * receiver; otherwise it becomes a system notification that opens MyDrateto.
 */
package com.pellaza;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;

import app.net.DebugLog;
import util.DebugConfig;
import intent.NotificationHelper;
import observer.AppContext;

public class FirebaseMessageReceiveService extends FirebaseMessagingService {
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Each data value is logged only when the DebugLog level is above 0 and DebugConfig is
        // enabled.
        if (DebugLog.level > 0) {
            Log.d(TAG, " ## onMessageReceived = " + message.getFrom());
            for (String key : message.getData().keySet()) {
                if (DebugConfig.isEnabled())
                    android.util.Log.e(TAG, " ## fcm data:" + message.getData().get(key));
            }
        }
        String msgid = message.getData().get("msgid");
        DebugLog.log("FCM Received Data { msgid :  " + msgid + "}");
        String $message = message.getData().get("message");
        DebugLog.log("FCM Received Data { message :  " + $message + "}");
        String msgtype = message.getData().get("msgtype");
        DebugLog.log("FCM Received Data { msgtype :  " + msgtype + "}");
        String stkid = message.getData().get("stkid");
        DebugLog.log("FCM Received Data { stkid :  " + stkid + "}");
        String ctime = message.getData().get("ctime");
        DebugLog.log("FCM Received Data { ctime :  " + ctime + "}");
        String time = message.getData().get("time");
        DebugLog.log("FCM Received Data { time :  " + time + "}");
        String FBSMC = message.getData().get("FBSMC");
        DebugLog.log("FCM Received Data { FBSMC :  " + FBSMC + "}");

        // A missing login field counts as "Y". Only the exact string "Y" later becomes true; "N"
        // or any other value becomes false.
        String isLogin = message.getData().get("login");
        if (isLogin == null)
            isLogin = "Y";

        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_TYPE", "MAIL");
        bundle.putString("SN", msgid);
        bundle.putString("ITEM_CODE", stkid);
        bundle.putString("MESSAGE", $message);
        bundle.putString("TYPE", msgtype);
        bundle.putString("DATE", ctime);
        bundle.putBoolean("LOGIN", isLogin.equals("Y"));
        bundle.putString("FBSMCPOSTDATA", FBSMC);

        if (NotificationHelper.shouldNotify(this, bundle)) {
            // Both conditions must hold: at least one NOTIFICATION_RECEIVER observer is registered
            // and the app is flagged as running. If either fails, a system notification is posted
            // instead.
            if (AppContext.observerBus.getObserverCount(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0 && AppSettings.isAppRunning) {
                // The EventType tag is added only on the in-app path, not to the bundle given to
                // showNotification.
                bundle.putString("EventType", "CheckCustomList");
                AppContext.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_RECEIVER, bundle, null);
            } else {
                NotificationHelper.showNotification(this, new Intent(this, MyDrateto.class), bundle);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
