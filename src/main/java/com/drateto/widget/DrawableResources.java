package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class DrawableResources {
    public static final int btn_switch_ball3 = R.drawable.btn_switch_ball3;
    public static final int btn_switch_lock_ball3 = R.drawable.btn_switch_lock_ball3;
    public static final int drateto_dialog_button_bg = R.drawable.drateto_dialog_button_bg;
    public static final int drateto_dialog_title_bg = R.drawable.drateto_dialog_title_bg;
    public static final int end = R.drawable.end;
    public static final int forward = R.drawable.forward;
    public static final int icon_function_next = R.drawable.icon_function_next;
    public static final int puchase = R.drawable.puchase;
    public static final int start = R.drawable.start;

    private DrawableResources() {
    }
}
