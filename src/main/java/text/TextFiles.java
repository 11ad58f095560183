package text;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

/** Text files the servers send (the login picture list), read from the files directory, else the assets. */
public class TextFiles {
    public static byte[] read(Context context, String name) {
        return ConfigLoader.readFile(context, name);
    }

    /** The file's bytes as UTF-8 text. */
    public static String decode(byte[] data) {
        return ConfigLoader.bytesToString(data);
    }
}
