/*
 * Gives each listed view id a field here, so code can refer to views without naming R directly.
 * IdResources extends this class, so every field here can also be read as IdResources.<name>, next
 * to IdResources' own ids. Each field is set from R.id when the class is initialized, so it always
 * equals the generated id. A name that no layout declares has no R.id member, and the build then
 * fails.
 */
package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public class IdRes2 {
    /**
     * The fields run in alphabetical order by name. Adding a new one in its place makes a
     * duplicate name easy to spot.
     */
    public static final int action_menu_linearlayout = R.id.action_menu_linearlayout;
    public static final int action_menu_listview1 = R.id.action_menu_listview1;
    public static final int arrow_down = R.id.arrow_down;
    public static final int arrow_up = R.id.arrow_up;
    public static final int body = R.id.body;
    public static final int btn_note_cancel = R.id.btn_note_cancel;
    public static final int btn_note_finish = R.id.btn_note_finish;
    public static final int button01 = R.id.button01;
    public static final int button02 = R.id.button02;
    public static final int button03 = R.id.button03;
    public static final int button04 = R.id.button04;
    public static final int button05 = R.id.button05;
    public static final int content_center = R.id.content_center;
    public static final int content_layout = R.id.content_layout;
    public static final int content_left = R.id.content_left;
    public static final int content_left_layout = R.id.content_left_layout;
    public static final int content_right = R.id.content_right;
    public static final int content_right_layout = R.id.content_right_layout;
    /**
     * Each of these ids is kept only here and not repeated in IdResources. A field of the same
     * name declared there would hide this one for every caller that reads it through IdResources.
     */
    public static final int dialog_button_cancel = R.id.dialog_button_cancel;
    public static final int dialog_button_center = R.id.dialog_button_center;
    public static final int dialog_button_confirm = R.id.dialog_button_confirm;
    public static final int dialog_button_divider = R.id.dialog_button_divider;
    public static final int dialog_button_divider2 = R.id.dialog_button_divider2;
    /**
     * Each value is the plain int from R.id. Comparing it with View.getId() or passing it to
     * findViewById behaves exactly as using R.id.<name> would.
     */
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
    public static final int image = R.id.image;
    public static final int layout_dialog_title_one = R.id.layout_dialog_title_one;
    public static final int layout_dialog_title_three = R.id.layout_dialog_title_three;
    public static final int layout_dialog_title_two = R.id.layout_dialog_title_two;
    public static final int listitem4_image = R.id.listitem4_image;
    public static final int listitem4_textv01 = R.id.listitem4_textv01;
    public static final int listitem4_textv02 = R.id.listitem4_textv02;
    public static final int listview = R.id.listview;
    public static final int scroller = R.id.scroller;
    public static final int smart_stock_countshow_layout = R.id.smart_stock_countshow_layout;
    public static final int sync_button = R.id.sync_button;
    public static final int sync_button_layout = R.id.sync_button_layout;
    public static final int tab_item_count = R.id.tab_item_count;
    public static final int text = R.id.text;
    public static final int text_warrant_name = R.id.text_warrant_name;
    public static final int textview_item = R.id.textview_item;
    public static final int title_button_buy = R.id.title_button_buy;
    public static final int title_button_sell = R.id.title_button_sell;
    public static final int title_center = R.id.title_center;
    public static final int title_layout = R.id.title_layout;
    public static final int title_left = R.id.title_left;
    public static final int title_right = R.id.title_right;
    public static final int title_text = R.id.title_text;
    public static final int trade_function = R.id.trade_function;
    public static final int tv_title = R.id.tv_title;
    /**
     * Only the content and time ids of xlistview_header are kept here. The header's arrow, hint
     * and progress-bar ids are declared in IdResources, so callers that need all of them go
     * through IdResources.
     */
    public static final int xlistview_header_content = R.id.xlistview_header_content;
    public static final int xlistview_header_time = R.id.xlistview_header_time;

    /**
     * The constructor is protected only so that IdResources can extend this class. Every member is
     * static, so no instance is ever needed.
     */
    protected IdRes2() {
    }
}
