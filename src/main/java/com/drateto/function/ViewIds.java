/*
 * Gathers the view ids the generated R class holds into one holder class, under the same field
 * names. Each field copies its R.id value when ViewIds is first loaded, so callers read these
 * fields in place of R.id. The class keeps no other state and has no methods.
 */
package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class ViewIds {
    /**
     * Each name must match an R.id field exactly, since the value is read straight from it. A view
     * id that callers need here takes one more line of the same form.
     */
    public static final int arrow = R.id.arrow;
    public static final int bg_select_all = R.id.bg_select_all;
    public static final int bg_top = R.id.bg_top;
    public static final int btn_minus = R.id.btn_minus;
    public static final int btn_plus = R.id.btn_plus;
    public static final int channel = R.id.channel;
    public static final int click_select_all = R.id.click_select_all;
    public static final int date = R.id.date;
    public static final int error = R.id.error;
    public static final int group_title = R.id.group_title;
    public static final int guideline_vertical1 = R.id.guideline_vertical1;
    public static final int icon_select = R.id.icon_select;
    public static final int icon_select_all = R.id.icon_select_all;
    public static final int isRead = R.id.isRead;
    public static final int left_button = R.id.left_button;
    public static final int line = R.id.line;
    public static final int message = R.id.message;
    public static final int name = R.id.name;
    public static final int news_detail = R.id.news_detail;
    public static final int page_list = R.id.page_list;
    public static final int price = R.id.price;
    public static final int progress = R.id.progress;
    public static final int range = R.id.range;
    public static final int recycler_view = R.id.recycler_view;
    public static final int refresh = R.id.refresh;
    public static final int right_button = R.id.right_button;
    public static final int snapshot = R.id.snapshot;
    public static final int space_down = R.id.space_down;
    public static final int space_up = R.id.space_up;
    public static final int status_count = R.id.status_count;
    public static final int status_text = R.id.status_text;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int text_code = R.id.text_code;
    public static final int text_name = R.id.text_name;
    public static final int text_select_all = R.id.text_select_all;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int type = R.id.type;
    public static final int up_down_value = R.id.up_down_value;
    public static final int view_not_support = R.id.view_not_support;

    /**
     * Private and empty: every member is static, so the class is never instantiated.
     */
    private ViewIds() {
    }
}
