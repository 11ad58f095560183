package intent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The push messages shown in the status bar: a message with text, not shown before (by its serial
 * number SN), opens the app with the message's data when tapped.
 */
public class NotificationHelper {
    private static final String CHANNEL = "push";
    private static final String PREFS = "NotificationHelper";

    /** The message has text and its serial number was not received before. */
    public static boolean shouldNotify(Context context, Bundle bundle) {
        if (TextUtils.isEmpty(bundle.getString("MESSAGE"))) {
            return false;
        }
        String sn = bundle.getString("SN");
        if (TextUtils.isEmpty(sn)) {
            return true;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(sn, false)) {
            return false;
        }
        prefs.edit().putBoolean(sn, true).apply();
        return true;
    }

    public static void showNotification(Context context, Intent intent, Bundle bundle) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String sn = bundle.getString("SN");
        int id = sn == null ? (int) System.currentTimeMillis() : sn.hashCode();
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(bundle.getString("MESSAGE"))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
