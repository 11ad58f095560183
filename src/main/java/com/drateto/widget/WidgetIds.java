/*
 * Holds a flat table of named int constants, each public static final. Java therefore treats them
 * as compile-time constants and copies their values into every class that refers to them, so
 * editing a number here reaches callers only when they are recompiled. Being constants, they can
 * also serve as switch case labels. Names run in ASCII order, capitals first, and the values rise
 * strictly with that order with no repeats, so each name has a distinct number.
 */
package com.drateto.widget;

/**
 * Final, so it cannot be subclassed. Its fields are static, so no instance is needed to read them.
 */
public final class WidgetIds {
    /**
     * The four capitalised names come first because uppercase letters sort before lowercase in
     * ASCII. Their values are not consecutive: 2131886084, 2131886095, 2131886101 and 2131886102.
     */
    public static final int Circle = 2131886084;
    public static final int Phone_Style = 2131886095;
    public static final int TriangleDown = 2131886101;
    public static final int TriangleUp = 2131886102;
    /**
     * The abc_ names from here through abc_toolbar_collapse_description are consecutive. They take
     * 2131886104 up to 2131886130, one step per name, 27 names in all.
     */
    public static final int abc_action_bar_home_description = 2131886104;
    public static final int abc_action_bar_up_description = 2131886105;
    public static final int abc_action_menu_overflow_description = 2131886106;
    public static final int abc_action_mode_done = 2131886107;
    public static final int abc_activity_chooser_view_see_all = 2131886108;
    public static final int abc_activitychooserview_choose_application = 2131886109;
    public static final int abc_capital_off = 2131886110;
    public static final int abc_capital_on = 2131886111;
    public static final int abc_menu_alt_shortcut_label = 2131886112;
    public static final int abc_menu_ctrl_shortcut_label = 2131886113;
    public static final int abc_menu_delete_shortcut_label = 2131886114;
    public static final int abc_menu_enter_shortcut_label = 2131886115;
    public static final int abc_menu_function_shortcut_label = 2131886116;
    public static final int abc_menu_meta_shortcut_label = 2131886117;
    public static final int abc_menu_shift_shortcut_label = 2131886118;
    public static final int abc_menu_space_shortcut_label = 2131886119;
    public static final int abc_menu_sym_shortcut_label = 2131886120;
    public static final int abc_prepend_shortcut_label = 2131886121;
    public static final int abc_search_hint = 2131886122;
    public static final int abc_searchview_description_clear = 2131886123;
    public static final int abc_searchview_description_query = 2131886124;
    public static final int abc_searchview_description_search = 2131886125;
    public static final int abc_searchview_description_submit = 2131886126;
    public static final int abc_searchview_description_voice = 2131886127;
    public static final int abc_shareactionprovider_share_with = 2131886128;
    public static final int abc_shareactionprovider_share_with_application = 2131886129;
    public static final int abc_toolbar_collapse_description = 2131886130;
    /**
     * After that run the sequence jumps by 12, from 2131886130 to 2131886142. Values are not
     * dense, so no id can be worked out by counting names.
     */
    public static final int app_name = 2131886142;
    public static final int appbar_scrolling_view_behavior = 2131886147;
    public static final int bottom_sheet_behavior = 2131886203;
    public static final int character_counter_content_description = 2131886222;
    public static final int character_counter_overflowed_content_description = 2131886223;
    public static final int character_counter_pattern = 2131886224;
    public static final int chip_text = 2131886225;
    public static final int clear_text_end_icon_content_description = 2131886230;
    public static final int common_google_play_services_unknown_issue = 2131886266;
    public static final int error_icon_content_description = 2131886336;
    public static final int exposed_dropdown_menu_content_description = 2131886337;
    public static final int fab_transformation_scrim_behavior = 2131886338;
    public static final int fab_transformation_sheet_behavior = 2131886339;
    /**
     * Jumps from 2131886339 to 2131886453, a gap of 114 and the widest in the table.
     */
    public static final int hello = 2131886453;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886455;
    public static final int icon_content_description = 2131886459;
    public static final int isOnline = 2131886465;
    public static final int item_view_role_description = 2131886466;
    public static final int material_slider_range_end = 2131886487;
    public static final int material_slider_range_start = 2131886488;
    /**
     * From here the mtrl_ names run consecutively from 2131886506 to 2131886540, 35 names in all.
     * The mtrl_picker_ entries fill 2131886510 onward.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886506;
    public static final int mtrl_chip_close_icon_content_description = 2131886507;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886508;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886509;
    public static final int mtrl_picker_a11y_next_month = 2131886510;
    public static final int mtrl_picker_a11y_prev_month = 2131886511;
    public static final int mtrl_picker_announce_current_selection = 2131886512;
    public static final int mtrl_picker_cancel = 2131886513;
    public static final int mtrl_picker_confirm = 2131886514;
    public static final int mtrl_picker_date_header_selected = 2131886515;
    public static final int mtrl_picker_date_header_title = 2131886516;
    public static final int mtrl_picker_date_header_unselected = 2131886517;
    public static final int mtrl_picker_day_of_week_column_header = 2131886518;
    public static final int mtrl_picker_invalid_format = 2131886519;
    public static final int mtrl_picker_invalid_format_example = 2131886520;
    public static final int mtrl_picker_invalid_format_use = 2131886521;
    public static final int mtrl_picker_invalid_range = 2131886522;
    public static final int mtrl_picker_navigate_to_year_description = 2131886523;
    public static final int mtrl_picker_out_of_range = 2131886524;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886525;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886526;
    public static final int mtrl_picker_range_header_selected = 2131886527;
    public static final int mtrl_picker_range_header_title = 2131886528;
    public static final int mtrl_picker_range_header_unselected = 2131886529;
    public static final int mtrl_picker_save = 2131886530;
    public static final int mtrl_picker_text_input_date_hint = 2131886531;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886532;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886533;
    public static final int mtrl_picker_text_input_day_abbr = 2131886534;
    public static final int mtrl_picker_text_input_month_abbr = 2131886535;
    public static final int mtrl_picker_text_input_year_abbr = 2131886536;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886537;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886538;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886539;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886540;
    public static final int not_updated_yet = 2131886544;
    /**
     * The password_ and path_ names that follow sit consecutively at 2131886612 through
     * 2131886616.
     */
    public static final int password_toggle_content_description = 2131886612;
    public static final int path_password_eye = 2131886613;
    public static final int path_password_eye_mask_strike_through = 2131886614;
    public static final int path_password_eye_mask_visible = 2131886615;
    public static final int path_password_strike_through = 2131886616;
    /**
     * These three names are not consecutive: 2131886629, then 2131886634 and 2131886635.
     */
    public static final int pull_to_refresh = 2131886629;
    public static final int refreshing = 2131886634;
    public static final int release_to_refresh = 2131886635;
    public static final int search_menu_title = 2131886642;
    /**
     * Adjacent in name order but four apart in value, 2131886662 and 2131886666.
     */
    public static final int so_name = 2131886662;
    public static final int so_ver = 2131886666;
    public static final int status_bar_notification_info_overflow = 2131886713;
    public static final int switching_notice = 2131886726;
    public static final int time_error = 2131886766;
    public static final int updated_at = 2131886786;
    public static final int updated_just_now = 2131886787;
    /**
     * The last eight names, widget_cancel through xlistview_header_last_time, are consecutive from
     * 2131886897 to 2131886904. They end the table at its largest value.
     */
    public static final int widget_cancel = 2131886897;
    public static final int widget_ok = 2131886898;
    /**
     * The six xlistview_ names place footer before header by ASCII order and take 2131886899 to
     * 2131886904.
     */
    public static final int xlistview_footer_hint_normal = 2131886899;
    public static final int xlistview_footer_hint_ready = 2131886900;
    public static final int xlistview_header_hint_loading = 2131886901;
    public static final int xlistview_header_hint_normal = 2131886902;
    public static final int xlistview_header_hint_ready = 2131886903;
    public static final int xlistview_header_last_time = 2131886904;
}
