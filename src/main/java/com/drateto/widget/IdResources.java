package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class IdResources {
    public static final int UpperRightCorner_button = R.id.UpperRightCorner_button;
    public static final int UpperRightCorner_button_layout = R.id.UpperRightCorner_button_layout;
    public static final int androidcht_ui_calculating_tabcontent2_listitem_result = R.id.androidcht_ui_calculating_tabcontent2_listitem_result;
    public static final int androidcht_ui_calculating_tabcontent2_listitem_title = R.id.androidcht_ui_calculating_tabcontent2_listitem_title;
    public static final int androidcht_ui_listitem1_image = R.id.androidcht_ui_listitem1_image;
    public static final int androidcht_ui_listitem1_text = R.id.androidcht_ui_listitem1_text;
    public static final int close_btn = R.id.close_btn;
    public static final int dialog_button_cancel = R.id.dialog_button_cancel;
    public static final int dialog_button_center = R.id.dialog_button_center;
    public static final int dialog_button_confirm = R.id.dialog_button_confirm;
    public static final int dialog_button_divider = R.id.dialog_button_divider;
    public static final int dialog_button_divider2 = R.id.dialog_button_divider2;
    public static final int drateto_dialog_context = R.id.drateto_dialog_context;
    public static final int drateto_dialog_context_divider = R.id.drateto_dialog_context_divider;
    public static final int drateto_dialog_context_message = R.id.drateto_dialog_context_message;
    public static final int drateto_dialog_layout_button = R.id.drateto_dialog_layout_button;
    public static final int drateto_dialog_layout_title = R.id.drateto_dialog_layout_title;
    public static final int drateto_dialog_title = R.id.drateto_dialog_title;
    public static final int drateto_dialog_title2_left = R.id.drateto_dialog_title2_left;
    public static final int drateto_dialog_title2_right = R.id.drateto_dialog_title2_right;
    public static final int drateto_dialog_title3_center = R.id.drateto_dialog_title3_center;
    public static final int drateto_dialog_title3_left = R.id.drateto_dialog_title3_left;
    public static final int drateto_dialog_title3_right = R.id.drateto_dialog_title3_right;
    public static final int layout_dialog_title_one = R.id.layout_dialog_title_one;
    public static final int layout_dialog_title_three = R.id.layout_dialog_title_three;
    public static final int layout_dialog_title_two = R.id.layout_dialog_title_two;
    public static final int sync_button = R.id.sync_button;
    public static final int sync_button_layout = R.id.sync_button_layout;
    public static final int textview_item = R.id.textview_item;
    public static final int xlistview_footer_content = R.id.xlistview_footer_content;
    public static final int xlistview_footer_hint_textview = R.id.xlistview_footer_hint_textview;
    public static final int xlistview_footer_progressbar = R.id.xlistview_footer_progressbar;
    public static final int xlistview_header_arrow = R.id.xlistview_header_arrow;
    public static final int xlistview_header_hint_textview = R.id.xlistview_header_hint_textview;
    public static final int xlistview_header_progressbar = R.id.xlistview_header_progressbar;

    private IdResources() {
    }
}
