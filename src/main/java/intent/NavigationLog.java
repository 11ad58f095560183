package intent;

import app.net.DebugLog;

/** Notes in the debug log where the user went (the back stack depth when a menu entry is picked). */
public class NavigationLog {
    public static void log(String message) {
        DebugLog.log("Navigation: " + message);
    }
}
