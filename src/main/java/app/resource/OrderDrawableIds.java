/*
 * Maps drawable resource names to their R.drawable ids as int constants, one per drawable, which
 * callers use instead of reading R directly.
 */
package app.resource;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class OrderDrawableIds {
    /**
     * Every constant mirrors the R.drawable field of the same name. Removing or renaming a
     * drawable breaks compilation here, so keep the two names in step.
     */
    public static final int alert_icon = R.drawable.alert_icon;
    public static final int best_big = R.drawable.best_big;
    public static final int bg_sepa_hori = R.drawable.bg_sepa_hori;
    public static final int btn_back_2 = R.drawable.btn_back_2;
    public static final int btn_confirm_ok_v2 = R.drawable.btn_confirm_ok_v2;
    public static final int order_get_price_spinner_selector = R.drawable.order_get_price_spinner_selector;
    public static final int order_get_price_spinner_selector2 = R.drawable.order_get_price_spinner_selector2;
    public static final int phn_btn_selector_transparent = R.drawable.phn_btn_selector_transparent;
    public static final int switch_btn_disable_mask = R.drawable.switch_btn_disable_mask;
    public static final int vote_about = R.drawable.vote_about;
    public static final int vote_history = R.drawable.vote_history;
    public static final int vote_join = R.drawable.vote_join;
    public static final int vote_main = R.drawable.vote_main;
    public static final int vote_points = R.drawable.vote_points;
    public static final int vote_restrict = R.drawable.vote_restrict;
    public static final int vote_stockholder = R.drawable.vote_stockholder;

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private OrderDrawableIds() {
    }
}
