package model;

import android.content.Context;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The screens' shared quote model: the items picked in the stock detail pages, and the custom
 * lists stored for a group code and id (see CustomStockStore).
 */
public class ModelData {
    /** Items picked for the detail pages. */
    public static final ArrayList<STKItem> selectedItems = new ArrayList<STKItem>();

    /** The stored stock data string of a group code and id, or null when none is stored. */
    public String queryCustomGroup(Context context, String groupCode, String id) {
        return CustomStockStore.prefs(context).getString("LIST_STK_" + groupCode + "_" + id, null);
    }

    /** The key the current lists are stored under. */
    public String getModelKey() {
        return CustomStockStore.suffix();
    }
}
