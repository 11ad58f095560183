package customlist;

import android.os.Bundle;

/**
 * Gets the user's custom stock lists once they are loaded: each list's codes under its name
 * (CustomStockStore.loadCustomList), with the kind of lists asked for.
 */
public interface CustomListCallback {
    void onResult(Bundle lists, int type);
}
