package customlist;

import android.content.Context;
import android.text.TextUtils;

import model.CustomStockStore;
import observer.AppContext;

/** The stock codes of one of the user's custom lists (CustomStockStore). */
public class GroupUtil {
    public static String[] getStockCodes(Context context, String groupId) {
        return new CustomStockStore().getStockCodes(context, groupId);
    }

    /** The list's codes, comma-separated, from the app's stored lists. */
    public static String getGroupCodes(String groupId) {
        return TextUtils.join(",", getStockCodes(AppContext.context, groupId));
    }

    /** getGroupCodes under the news screens' name. */
    public static String getStockIds(String groupId) {
        return getGroupCodes(groupId);
    }
}
