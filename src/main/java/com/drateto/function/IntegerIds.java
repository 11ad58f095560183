package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class IntegerIds {
    public static final int list_data_height2 = R.integer.list_data_height2;
    public static final int list_font_size = R.integer.list_font_size;
    public static final int list_two_line_font_size = R.integer.list_two_line_font_size;
    public static final int offline_push_description_context_text_size = R.integer.offline_push_description_context_text_size;
    public static final int option_t_frame_vertical_column_text_size = R.integer.option_t_frame_vertical_column_text_size;

    private IntegerIds() {
    }
}
