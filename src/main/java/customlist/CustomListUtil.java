package customlist;

import android.content.Context;

import com.drateto.variable.object.EnumSet;

import java.util.ArrayList;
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

    /** The ids of the lists, as a list the caller may change (the news screens' name). */
    public static ArrayList<String> getList(Context context, EnumSet.CustomListType type) {
        return new ArrayList<>(getGroupIds(context, type));
    }
}
