package intent;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drateto.function.DrawableRes;
import com.drateto.function.StringRes;

/**
 * A push message in the status bar. Tapping it opens the given screen with the message's values as
 * its extras (and "BundleData"), which the main activity takes as its pending extras and handles.
 */
public final class NotificationHelper {
    static final String CHANNEL_ID = "ChannelPush";

    private NotificationHelper() {
    }

    /** A message is shown while the user lets the app post notifications. */
    public static boolean shouldNotify(Context context, Bundle bundle) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void showNotification(Context context, Intent intent, Bundle bundle) {
        ActionHelper.prepare(bundle);
        intent.putExtras(bundle);
        intent.putExtra("BundleData", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One notification per message number; a repeated number replaces its notification.
        int id = String.valueOf(bundle.getString("SN")).hashCode();
        PendingIntent contentIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(StringRes.app_name);
        String text = bundle.getString("MESSAGE");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableRes.new_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
