package diagnostics;

import android.os.Build;

/** The device a crash report comes from: its Android version and model. */
public class DeviceInfo {
    public static final String version = Build.VERSION.RELEASE;
    public static final String model = Build.MANUFACTURER + " " + Build.MODEL;
}
