package app.seldarex.data;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.variable.object.trade.SeldaRexMarket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.PreferenceStore;

/**
 * The speed-order (SeldaRex) product lists: one list of product codes per broker and market, kept in
 * the app's preferences under "SELDAREX_LIST_<broker>_<market>" as comma-separated codes.
 */
public class SeldaRexDataProvider {

    /** One market's list of a broker. */
    public static class Data {
        private final PreferenceStore store;
        private final String key;
        private ArrayList<String> codes;

        Data(PreferenceStore store, String key) {
            this.store = store;
            this.key = key;
        }

        /** The list's codes, read from the preferences when not held. */
        public List<String> getCodes() {
            if (codes == null) {
                String saved = store.getString(key, "");
                codes = TextUtils.isEmpty(saved) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split(",")));
            }
            return codes;
        }

        /** Takes a product out of the list and saves the list. */
        public void remove(int index) {
            getCodes().remove(index);
            store.putString(key, TextUtils.join(",", codes));
        }

        /** Lets go of the codes held; the next getCodes reads the saved list again. */
        public void release() {
            codes = null;
        }
    }

    public static Data create(Context context, String broker, SeldaRexMarket market) {
        PreferenceStore store = new PreferenceStore(context);
        store.open();
        return new Data(store, "SELDAREX_LIST_" + broker + "_" + market.name());
    }
}
