/*
 * Gives drawable resource ids under fixed names, each copied from the same-named field of
 * R.drawable; the class holds no state.
 */
package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class DrawableIds {
    /**
     * drateto_dialog_button_bg, drateto_dialog_title_bg and icon_function_next are also in
     * DrawableResources with the same R ids, so a renamed resource must be changed in both
     * classes.
     */
    public static final int btn_sync_border = R.drawable.btn_sync_border;
    public static final int drateto_dialog_button_bg = R.drawable.drateto_dialog_button_bg;
    public static final int drateto_dialog_title_bg = R.drawable.drateto_dialog_title_bg;
    public static final int icon_function_next = R.drawable.icon_function_next;
    public static final int icon_list_v_normal = R.drawable.icon_list_v_normal;
    public static final int icon_list_v_selected = R.drawable.icon_list_v_selected;
    public static final int img_bg_title = R.drawable.img_bg_title;
    public static final int img_btn_title_normal = R.drawable.img_btn_title_normal;
    public static final int img_btn_title_selected = R.drawable.img_btn_title_selected;
    public static final int list_divider = R.drawable.list_divider;
    public static final int smart_tab_txt_background_focus = R.drawable.smart_tab_txt_background_focus;
    public static final int smart_tab_txt_background_unfocus = R.drawable.smart_tab_txt_background_unfocus;

    /**
     * The private constructor leaves only the static fields to use.
     */
    private DrawableIds() {
    }
}
