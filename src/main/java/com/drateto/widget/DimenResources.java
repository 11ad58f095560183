package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class DimenResources {
    public static final int actionbar_button_name_text_size = R.dimen.actionbar_button_name_text_size;

    private DimenResources() {
    }
}
