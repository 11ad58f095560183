/*
 * Holds the ids of string resources as int constants, each copied from the R.string field of the
 * same name.
 */
package app.resource;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class StringResources {
    /**
     * These are resource ids, not text. Callers turn them into text through a Context, for example
     * getString(confirm).
     */
    public static final int app_sn = R.string.app_sn;
    public static final int confirm = R.string.confirm;
    public static final int fo_title_text_month = R.string.fo_title_text_month;
    public static final int fo_title_text_month1 = R.string.fo_title_text_month1;
    public static final int no_find_product = R.string.no_find_product;
    public static final int option_text_buy = R.string.option_text_buy;
    public static final int option_text_call = R.string.option_text_call;
    public static final int option_text_put = R.string.option_text_put;
    public static final int option_text_sell = R.string.option_text_sell;
    public static final int orcn_message_context = R.string.orcn_message_context;
    public static final int part_stock = R.string.part_stock;

    private StringResources() {
    }
}
