package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class StringRes {
    public static final int BtnZoomDown = R.string.BtnZoomDown;
    public static final int BtnZoomUp = R.string.BtnZoomUp;
    public static final int Circle = R.string.Circle;
    public static final int Square = R.string.Square;
    public static final int app_name = R.string.app_name;
    public static final int app_pid = R.string.app_pid;
    public static final int debug_level = R.string.debug_level;
    public static final int enableHttpGetFileDebugMode = R.string.enableHttpGetFileDebugMode;
    public static final int has_app_widget = R.string.has_app_widget;
    public static final int isOnline = R.string.isOnline;
    public static final int menu_header_next = R.string.menu_header_next;
    public static final int menu_header_pre = R.string.menu_header_pre;
    public static final int prevent_monitor_declare = R.string.prevent_monitor_declare;
    public static final int prevent_monitor_declare_title = R.string.prevent_monitor_declare_title;
    public static final int unique_id = R.string.unique_id;
    public static final int yt_key = R.string.yt_key;

    private StringRes() {
    }
}
