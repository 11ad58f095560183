package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class DimenIds {
    public static final int actionbar_stock_name_text_size = R.dimen.actionbar_stock_name_text_size;
    public static final int actionbar_stock_sub_name_text_size = R.dimen.actionbar_stock_sub_name_text_size;

    private DimenIds() {
    }
}
