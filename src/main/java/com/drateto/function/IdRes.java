/*
 * Holds int constants that copy R.id values under the same names, so callers can refer to these
 * view ids through this class.
 */
package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class IdRes {
    /**
     * Each field takes its value from the R.id entry of the same name. A view id renamed in the
     * resources has to be renamed here as well, or this class stops compiling.
     */
    public static final int back = R.id.back;
    public static final int detail_quote_down = R.id.detail_quote_down;
    public static final int detail_quote_up = R.id.detail_quote_up;
    public static final int info = R.id.info;
    public static final int item1 = R.id.item1;
    public static final int item2 = R.id.item2;
    public static final int item3 = R.id.item3;
    public static final int item4 = R.id.item4;
    public static final int item_layout = R.id.item_layout;
    public static final int recyclerview = R.id.recyclerview;
    public static final int shape = R.id.shape;
    public static final int slidingUpTabLine = R.id.slidingUpTabLine;
    public static final int stock_detail_frame_view_page = R.id.stock_detail_frame_view_page;
    public static final int tab_layout = R.id.tab_layout;
    public static final int title = R.id.title;
    public static final int title1 = R.id.title1;
    public static final int title2 = R.id.title2;
    public static final int title3 = R.id.title3;
    public static final int title4 = R.id.title4;
    public static final int titleView = R.id.titleView;
    public static final int title_img = R.id.title_img;
    public static final int title_layout = R.id.title_layout;
    public static final int title_txt = R.id.title_txt;
    public static final int viewPage = R.id.viewPage;

    /**
     * The private constructor keeps the class from being instantiated; only its static fields are
     * used.
     */
    private IdRes() {
    }
}
