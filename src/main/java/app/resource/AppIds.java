/*
 * Copies the IDs of array resources from the generated R class into public constants of this
 * class. Each value is only an ID; the array itself is read at run time, for example with
 * Resources.getStringArray.
 */
package app.resource;

import com.pellaza.R;

public final class AppIds {
    public static final int assume_strong_biometrics_models = R.array.assume_strong_biometrics_models;
    public static final int crypto_fingerprint_fallback_prefixes = R.array.crypto_fingerprint_fallback_prefixes;
    public static final int crypto_fingerprint_fallback_vendors = R.array.crypto_fingerprint_fallback_vendors;
    public static final int delay_showing_prompt_models = R.array.delay_showing_prompt_models;
    /**
     * These three blank finals have no initialiser here. The static block below must assign each
     * of them exactly once, or the class does not compile.
     */
    public static final int fo_stop_menu_code;
    public static final int fo_stop_menu_text;
    public static final int hide_fingerprint_instantly_prefixes = R.array.hide_fingerprint_instantly_prefixes;
    public static final int market_emg_tradetime = R.array.market_emg_tradetime;
    public static final int market_future_tradetime = R.array.market_future_tradetime;
    public static final int market_global_tradetime = R.array.market_global_tradetime;
    public static final int market_hk_tradetime = R.array.market_hk_tradetime;
    public static final int market_option_tradetime = R.array.market_option_tradetime;
    public static final int market_otc_tradetime = R.array.market_otc_tradetime;
    public static final int market_sh_tradetime = R.array.market_sh_tradetime;
    public static final int market_sz_tradetime = R.array.market_sz_tradetime;
    public static final int market_tse_tradetime = R.array.market_tse_tradetime;
    public static final int seldarex_stock_order_type;
    public static final int url_linkout = R.array.url_linkout;

    static {
        // Static initialisers run in text order, so these three are assigned after every inline
        // field above. Nothing in this class reads them earlier.
        fo_stop_menu_code = R.array.fo_stop_menu_code;
        fo_stop_menu_text = R.array.fo_stop_menu_text;
        seldarex_stock_order_type = R.array.seldarex_stock_order_type;
    }
}
