package storage;

import android.content.Context;

/**
 * The same key files as FileStore, under the name some screens use.
 */
public final class FileHelper {
    private FileHelper() {
    }

    public static byte[] read(Context context, String key) {
        return FileStore.read(context, key);
    }

    public static boolean delete(Context context, String key) {
        return FileStore.delete(context, key);
    }
}
