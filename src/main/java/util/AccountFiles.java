package util;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

import java.io.File;

/** The account files of the files directory: the account order, and the CA notice of a customer. */
public class AccountFiles {
    public static boolean write(Context context, String name, byte[] data) {
        return ConfigLoader.writeFile(context, name, data);
    }

    public static boolean delete(Context context, String name) {
        return new File(context.getFilesDir(), name).delete();
    }

    /** The CA notice saved for the customer at this server ("CA_<server>_<customer>"), or "" when there is none. */
    public static String readCaMessage(Context context, String serverId, String customerNo) {
        String name = "CA_" + serverId + "_" + customerNo;
        if (!new File(context.getFilesDir(), name).exists()) {
            return "";
        }
        return ConfigLoader.bytesToString(ConfigLoader.readFile(context, name));
    }
}
