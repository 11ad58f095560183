/*
 * Holds a second set of R.layout values under fixed names. The class is final with a private
 * constructor, so it is used only through its static fields.
 */
package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class LayoutResources {
    /**
     * These four names repeat fields of LayoutIds. Each pair reads the same R.layout member, so
     * the two values are always equal.
     */
    public static final int drateto_dialog = R.layout.drateto_dialog;
    public static final int drateto_dialog_listview_item = R.layout.drateto_dialog_listview_item;
    public static final int drateto_dialog_v2 = R.layout.drateto_dialog_v2;
    public static final int drateto_switch_button = R.layout.drateto_switch_button;
    public static final int item_calculating_pl_result = R.layout.item_calculating_pl_result;
    public static final int item_calculating_pl_result_v3 = R.layout.item_calculating_pl_result_v3;
    public static final int list_cht_ui_item1 = R.layout.list_cht_ui_item1;
    public static final int list_cht_ui_item1_widget_v3 = R.layout.list_cht_ui_item1_widget_v3;
    public static final int list_item_single_choice_view = R.layout.list_item_single_choice_view;
    public static final int switch_button = R.layout.switch_button;
    public static final int switch_button2 = R.layout.switch_button2;
    public static final int switch_button3 = R.layout.switch_button3;
    public static final int switch_button3_title = R.layout.switch_button3_title;
    public static final int xlistview_footer = R.layout.xlistview_footer;
    public static final int xlistview_header = R.layout.xlistview_header;

    /**
     * There is nothing to instantiate; every member is static.
     */
    private LayoutResources() {
    }
}
