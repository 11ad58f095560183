package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class ColorIds {
    public static final int DIALOG_DIVIDER_COLOR = R.color.DIALOG_DIVIDER_COLOR;

    private ColorIds() {
    }
}
