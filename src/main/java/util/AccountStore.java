package util;

import android.content.Context;

import com.drateto.securities.object.UserInfo;
import com.drateto.variable.utility.ConfigLoader;

import java.nio.charset.StandardCharsets;

/** Saves the sub-accounts of a channel, one user id a line, in the files directory ("<prefix>_<channel>_Users"). */
public class AccountStore {
    public static boolean saveUsers(Context context, String prefix, String channelId, UserInfo[] users) {
        StringBuilder lines = new StringBuilder();
        for (UserInfo user : users) {
            if (user != null) {
                lines.append(user.getUserId()).append('\n');
            }
        }
        return ConfigLoader.writeFile(context, prefix + "_" + channelId + "_Users", lines.toString().getBytes(StandardCharsets.UTF_8));
    }
}
