package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class DimenIds {
    public static final int actionbar_button_height = R.dimen.actionbar_button_height;
    public static final int actionbar_height = R.dimen.actionbar_height;
    public static final int actionbar_title_name_text_size = R.dimen.actionbar_title_name_text_size;
    public static final int toolbar_height = R.dimen.toolbar_height;

    private DimenIds() {
    }
}
