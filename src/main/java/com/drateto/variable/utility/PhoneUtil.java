package com.drateto.variable.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Telephone calls of the order menu (voice and sales-person ordering): the device's dialer with the number. */
public class PhoneUtil {

    /** Whether the device can make calls. */
    public static boolean canDial(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** Opens the dialer with the number; a device that can't call gets the "no telephone" message. */
    public static void dial(Context context, String tel) {
        if (!canDial(context)) {
            ToastUtil.show(context, ConfigLoader.getTextProperties(context).getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
