package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class AnimRes {
    public static final int push_fade_in_out = R.anim.push_fade_in_out;
    public static final int push_fade_in_out_v2 = R.anim.push_fade_in_out_v2;

    private AnimRes() {
    }
}
