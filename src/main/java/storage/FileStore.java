package storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small files of the app kept under a key in its files directory (marks such as the hidden trade
 * dialog, checks of the login page). A key with no file reads as null.
 */
public final class FileStore {
    private FileStore() {
    }

    public static byte[] read(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the file, replacing it; false when that fails. */
    public static boolean write(Context context, String key, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), key))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(Context context, String key) {
        return new File(context.getFilesDir(), key).delete();
    }
}
