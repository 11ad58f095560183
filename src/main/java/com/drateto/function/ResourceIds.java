/*
 * Holds fixed int ids for the package's resources, one constant per named resource.
 */
package com.drateto.function;

public final class ResourceIds {
    public static final int charge_code = 2130903041;

    public static final int charge_name = 2130903042;

    /**
     * Assigned in the static initializer rather than at declaration, so it is not a compile-time
     * constant; other classes read it at run time instead of copying the value in.
     */
    public static final int frequency_text;

    public static final int mts_default = 2130903061;

    public static final int ira_chart_tsize_stock = 2130903050;

    public static final int url_linkout = 2130903064;

    public static final int mts_chart_title = 2130903060;

    public static final int market_option_tradetime = 2130903055;
    public static final int market_future_tradetime = 2130903052;
    public static final int market_global_tradetime = 2130903053;
    public static final int market_sh_tradetime = 2130903057;
    public static final int market_sz_tradetime = 2130903058;
    public static final int market_otc_tradetime = 2130903056;
    public static final int market_tse_tradetime = 2130903059;
    public static final int market_hk_tradetime = 2130903054;
    public static final int market_emg_tradetime = 2130903051;

    static {
        frequency_text = 2130903048;
    }
}
