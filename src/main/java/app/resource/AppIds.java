package app.resource;

/**
 * Integer resource IDs used as lookup keys. Each value must equal the ID the build assigns to that
 * resource, or lookups return a different resource.
 */
public final class AppIds {
    public static final int assume_strong_biometrics_models = 2130903040;
    public static final int crypto_fingerprint_fallback_prefixes = 2130903043;
    public static final int crypto_fingerprint_fallback_vendors = 2130903044;
    public static final int delay_showing_prompt_models = 2130903045;
    public static final int fo_stop_menu_code;
    public static final int fo_stop_menu_text;
    public static final int hide_fingerprint_instantly_prefixes = 2130903049;
    public static final int market_emg_tradetime = 2130903051;
    public static final int market_future_tradetime = 2130903052;
    public static final int market_global_tradetime = 2130903053;
    public static final int market_hk_tradetime = 2130903054;
    public static final int market_option_tradetime = 2130903055;
    public static final int market_otc_tradetime = 2130903056;
    public static final int market_sh_tradetime = 2130903057;
    public static final int market_sz_tradetime = 2130903058;
    public static final int market_tse_tradetime = 2130903059;
    public static final int seldarex_stock_order_type;
    public static final int url_linkout = 2130903064;

    static {
        // These three are assigned in a static block, so they are not compile-time constants.
        // Callers read them at run time, and they cannot be used as switch case labels.
        fo_stop_menu_code = 2130903046;
        fo_stop_menu_text = 2130903047;
        seldarex_stock_order_type = 2130903063;
    }
}
