package customlist;

import android.content.Context;

import com.drateto.variable.object.EnumSet;

import java.util.List;

import model.CustomStockStore;

/** The user's custom stock lists of a kind (CustomStockStore): their ids and names, in one order. */
public class CustomListUtil {
    public static List<String> getGroupIds(Context context, EnumSet.CustomListType type) {
        return new CustomStockStore().getGroupCodes(context, type);
    }

    public static List<String> getGroupNames(Context context, EnumSet.CustomListType type) {
        return new CustomStockStore().getGroupNames(context, type);
    }
}
