/*
 * Holds int constants that copy R.id values, under the same names, for the views the dividend
 * pages look up.
 */
package com.drateto.function;

import com.pellaza.R;

/**
 * View ids under the names the dividend pages use; each points at the id aapt gives in R.
 */
public final class IdView {
    /**
     * Each field takes its value from the R.id entry of the same name, so renaming a view id means
     * renaming it here too.
     */
    public static final int content_layout = R.id.content_layout;
    public static final int item_buy = R.id.item_buy;
    public static final int item_dealer = R.id.item_dealer;
    public static final int item_net = R.id.item_net;
    public static final int item_sell = R.id.item_sell;
    /**
     * The net_buy_ and net_sell_ ids come in matching sets with the same suffixes (buy, sell, net,
     * date_tv, holder, layout, listview), one set for each side.
     */
    public static final int net_buy_buy = R.id.net_buy_buy;
    public static final int net_buy_date_tv = R.id.net_buy_date_tv;
    public static final int net_buy_holder = R.id.net_buy_holder;
    public static final int net_buy_layout = R.id.net_buy_layout;
    public static final int net_buy_listview = R.id.net_buy_listview;
    public static final int net_buy_net = R.id.net_buy_net;
    public static final int net_buy_sell = R.id.net_buy_sell;
    public static final int net_sell_buy = R.id.net_sell_buy;
    public static final int net_sell_date_tv = R.id.net_sell_date_tv;
    public static final int net_sell_holder = R.id.net_sell_holder;
    public static final int net_sell_layout = R.id.net_sell_layout;
    public static final int net_sell_listview = R.id.net_sell_listview;
    public static final int net_sell_net = R.id.net_sell_net;
    public static final int net_sell_sell = R.id.net_sell_sell;
    public static final int no_data_text = R.id.no_data_text;
    public static final int text = R.id.text;
    public static final int view_not_support = R.id.view_not_support;
}
