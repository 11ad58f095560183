/*
 * Reads a stored nickname colour and composes an account key from ACCInfo.
 */
package app.ui;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import storage.PreferenceStore;

public class NickNameHelper {
    public static String getNickNameColor(Context context, String bhno, String custId) {
        // For custId C1 and bhno B2 the key is C1-B2_nickNameColor; with no stored value, the
        // colour stays #ffffff.
        String key = custId + "-" + bhno + "_nickNameColor";
        PreferenceStore preference = new PreferenceStore(context);
        preference.load();

        String color = "#ffffff";
        if (preference.contains(key)) {
            color = preference.getString(key, color);
        }
        return color;
    }

    public static String buildAccountKey(String broker, String accountCode){
        ACCInfo info = ACCInfo.getInstance();
        // The account code comes before the broker, the reverse of the parameter order.
        return "G:" + info.getTPProdID() + "-" + info.getTPUniqueID() + "-" + accountCode + "-" + broker;
    }
}
