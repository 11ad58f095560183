/*
 * Holds R.layout values, the ids passed to LayoutInflater.inflate or setContentView, under fixed
 * names in this package. The class is final and cannot be instantiated, so it works purely as a
 * table of constants.
 */
package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class LayoutIds {
    public static final int action_menu_list = R.layout.action_menu_list;
    public static final int appraise_widget_layout = R.layout.appraise_widget_layout;
    public static final int dialog_warrant_feature = R.layout.dialog_warrant_feature;
    /**
     * drateto_dialog, drateto_dialog_listview_item, drateto_dialog_v2 and
     * list_item_single_choice_view are also declared in LayoutResources. Both copies read the same
     * R.layout member, so either name inflates the same layout.
     */
    public static final int drateto_dialog = R.layout.drateto_dialog;
    public static final int drateto_dialog_listview_item = R.layout.drateto_dialog_listview_item;
    public static final int drateto_dialog_v2 = R.layout.drateto_dialog_v2;
    public static final int item_appraise = R.layout.item_appraise;
    public static final int item_tab_item = R.layout.item_tab_item;
    public static final int item_tab_item_v2 = R.layout.item_tab_item_v2;
    public static final int item_tab_smart_item = R.layout.item_tab_smart_item;
    public static final int list_cht_ui_item4 = R.layout.list_cht_ui_item4;
    public static final int list_cht_ui_item4_widget_v3 = R.layout.list_cht_ui_item4_widget_v3;
    public static final int list_item_single_choice_view = R.layout.list_item_single_choice_view;
    public static final int merge_sliding_view = R.layout.merge_sliding_view;
    public static final int pop_window_dialog = R.layout.pop_window_dialog;
    public static final int popup_dialog = R.layout.popup_dialog;
    public static final int popup_type_note = R.layout.popup_type_note;
    public static final int select_accounts_dialog = R.layout.select_accounts_dialog;
    public static final int sliding_tab_fill_screen_textview = R.layout.sliding_tab_fill_screen_textview;
    public static final int sliding_tab_textview = R.layout.sliding_tab_textview;

    /**
     * The private constructor keeps the class from being instantiated; all of its fields are
     * static.
     */
    private LayoutIds() {
    }
}
