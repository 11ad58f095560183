package com.drateto.variable.utility;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;

import java.util.UUID;

import observer.AppContext;

/** The app's start-up helpers: the shared context and the device id (AppConfig.deviceId, kept under productId + "MyIMEI"). */
public class AppUtils {
    public static void init(Activity activity) {
        if (AppContext.context == null) {
            AppContext.context = activity.getApplicationContext();
        }
    }

    /** Reads the device's id (a new random one when the device gives none or only zeros) and keeps it. */
    public static void fetchDeviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id) || id.replaceAll("-", "").matches("0+")) {
            id = UUID.randomUUID().toString();
        }
        AppConfig.deviceId = id;
        PrefsUtil.putString(activity, AppSettings.productId + "MyIMEI", id);
    }

    /** The kept id, or a freshly read one when none is kept. */
    public static void loadDeviceId(Activity activity) {
        String id = PrefsUtil.getString(activity, AppSettings.productId + "MyIMEI");
        if (TextUtils.isEmpty(id)) {
            fetchDeviceId(activity);
        } else {
            AppConfig.deviceId = id;
        }
    }
}
