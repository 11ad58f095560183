package storage;

import android.content.Context;

import java.io.File;

/** Flag files of the files directory (such as COMMUNITY_SHARE_SHOW left by an earlier version). */
public class FileHelper {
    public static byte[] read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.exists() ? com.drateto.variable.utility.ConfigLoader.readFile(context, name) : null;
    }

    public static boolean delete(Context context, String name) {
        return new File(context.getFilesDir(), name).delete();
    }
}
