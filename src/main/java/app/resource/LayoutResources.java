/*
 * Holds the layout resource ids of the screens as int constants, each copied from the R.layout
 * field of the same name, so callers refer to a layout through this class instead of R. The class
 * has only static values, with no state and no methods.
 */
package app.resource;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class LayoutResources {
    /**
     * Each value is read from R when the class is initialized. If a layout file is renamed or
     * removed, the matching R field is gone and this line stops compiling, so rename the constant
     * and the layout together.
     */
    public static final int accounts_check = R.layout.accounts_check;
    public static final int actionbar_normal_v2 = R.layout.actionbar_normal_v2;
    public static final int actionbar_seldarex = R.layout.actionbar_seldarex;
    public static final int actionbar_style_simple = R.layout.actionbar_style_simple;
    public static final int actionbar_trade_accounts = R.layout.actionbar_trade_accounts;
    public static final int actionbar_trade_order_v2 = R.layout.actionbar_trade_order_v2;
    public static final int active_message_close_view = R.layout.active_message_close_view;
    public static final int active_msg_dialog = R.layout.active_msg_dialog;
    /**
     * The order layouts come in separate numbered files (v2, v4). A caller picks one by choosing
     * the constant; nothing here chooses between them.
     */
    public static final int eo_order_future_v2 = R.layout.eo_order_future_v2;
    public static final int fo_order_future_v4 = R.layout.fo_order_future_v4;
    public static final int fo_order_option_v4 = R.layout.fo_order_option_v4;
    public static final int fragment_accounts_actionbar_v2 = R.layout.fragment_accounts_actionbar_v2;
    public static final int fragment_finger_touch_account = R.layout.fragment_finger_touch_account;
    public static final int fragment_new_order_frame = R.layout.fragment_new_order_frame;
    public static final int item_finger_touch_account = R.layout.item_finger_touch_account;
    public static final int odd_lot_order = R.layout.odd_lot_order;
    public static final int order_get_price_spinner_dropdown_item = R.layout.order_get_price_spinner_dropdown_item;
    public static final int order_get_price_spinner_item = R.layout.order_get_price_spinner_item;
    public static final int order_hint_popupwindow = R.layout.order_hint_popupwindow;
    public static final int order_tppwd = R.layout.order_tppwd;
    public static final int price_detail_item = R.layout.price_detail_item;
    public static final int seldarex_financelist_edit = R.layout.seldarex_financelist_edit;
    public static final int so_order_v2 = R.layout.so_order_v2;
    public static final int so_order_v4 = R.layout.so_order_v4;
    public static final int spinner_style_text = R.layout.spinner_style_text;
    public static final int spinner_textview_white = R.layout.spinner_textview_white;
    public static final int trade_actionbar_normal = R.layout.trade_actionbar_normal;

    /**
     * The private constructor keeps the class from being instantiated, since only its static
     * fields are meant to be used.
     */
    private LayoutResources() {
    }
}
