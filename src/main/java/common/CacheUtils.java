package common;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The small state files of the server list request (the last server, the rotation position, the
 * user id) in the files directory, and their text.
 */
public class CacheUtils {

    /** The file's bytes, or null when there is none. */
    public static byte[] readData(Context context, String name) {
        return new File(context.getFilesDir(), name).exists() ? ConfigLoader.readFile(context, name) : null;
    }

    public static boolean writeData(Context context, String name, byte[] data) {
        return ConfigLoader.writeFile(context, name, data);
    }

    /** A value the user's session saved (such as "uid"), or null. */
    public static byte[] readUserData(Context context, String name) {
        return readData(context, "user_" + name);
    }

    public static String readString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
