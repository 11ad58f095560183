package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R. The ids IdRes2 holds
 * too (the dialog's buttons and titles, ...) are IdRes2's.
 */
public final class IdResources extends IdRes2 {
    public static final int UpperRightCorner_button = R.id.UpperRightCorner_button;
    public static final int UpperRightCorner_button_layout = R.id.UpperRightCorner_button_layout;
    public static final int androidcht_ui_calculating_tabcontent2_listitem_result = R.id.androidcht_ui_calculating_tabcontent2_listitem_result;
    public static final int androidcht_ui_calculating_tabcontent2_listitem_title = R.id.androidcht_ui_calculating_tabcontent2_listitem_title;
    public static final int androidcht_ui_listitem1_image = R.id.androidcht_ui_listitem1_image;
    public static final int androidcht_ui_listitem1_text = R.id.androidcht_ui_listitem1_text;
    public static final int close_btn = R.id.close_btn;
    public static final int xlistview_footer_content = R.id.xlistview_footer_content;
    public static final int xlistview_footer_hint_textview = R.id.xlistview_footer_hint_textview;
    public static final int xlistview_footer_progressbar = R.id.xlistview_footer_progressbar;
    public static final int xlistview_header_arrow = R.id.xlistview_header_arrow;
    public static final int xlistview_header_hint_textview = R.id.xlistview_header_hint_textview;
    public static final int xlistview_header_progressbar = R.id.xlistview_header_progressbar;

    private IdResources() {
    }
}
