package intent;

import android.content.Context;

import model.CustomStockStore;

/** Counts the stocks of a custom group as the custom stock store keeps them. */
public class CustomGroupHelper {
    public static int getCount(Context context, String groupId) {
        String[] codes = new CustomStockStore().getCodes(context, groupId);
        return codes == null ? 0 : codes.length;
    }
}
