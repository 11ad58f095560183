/*
 * Holds int constants that copy R.layout values under the names callers use for these layouts.
 */
package com.drateto.function;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class LayoutIds {
    /**
     * Each field takes its value from the R.layout entry of the same name, so a renamed layout
     * file must be renamed here too.
     */
    public static final int fondation_dialog = R.layout.fondation_dialog;
    public static final int fragment_stock_news_list_v2 = R.layout.fragment_stock_news_list_v2;
    public static final int fragment_youtube = R.layout.fragment_youtube;
    public static final int item_news_channel_detail_stock = R.layout.item_news_channel_detail_stock;
    public static final int item_news_channel_detail_title = R.layout.item_news_channel_detail_title;
    public static final int item_news_channel_progress = R.layout.item_news_channel_progress;
    public static final int item_stock_news_list = R.layout.item_stock_news_list;
    public static final int list_news_channel_edit_subscribe = R.layout.list_news_channel_edit_subscribe;
    public static final int page_news_channel_edit_subscribe = R.layout.page_news_channel_edit_subscribe;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private LayoutIds() {
    }
}
