package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class ColorRes {
    public static final int version_color = R.color.version_color;

    private ColorRes() {
    }
}
