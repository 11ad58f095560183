package com.drateto.variable.utility;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Files of the app's own state (the open function, the trade screen) saved across a process restart in
 * the files directory, and the device description written into the logs.
 */
public class DeviceInfoUtil {

    public static byte[] readBytes(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.exists() ? ConfigLoader.readFile(context, name) : null;
    }

    public static byte[] loadData(Context context, String name) {
        return readBytes(context, name);
    }

    public static boolean write(Context context, String name, String text) {
        return ConfigLoader.writeFile(context, name, text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean saveData(Context context, String name, String text) {
        return write(context, name, text);
    }

    public static boolean delete(Context context, String name) {
        return new File(context.getFilesDir(), name).delete();
    }

    public static boolean deleteData(Context context, String name) {
        return delete(context, name);
    }

    /** Manufacturer, model and Android version, one per line. */
    public static byte[] getDeviceInfo(Context context) {
        String info = "manufacturer:" + Build.MANUFACTURER + "\nmodel:" + Build.MODEL + "\nandroid:" + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")";
        return info.getBytes(StandardCharsets.UTF_8);
    }
}
