package com.drateto.widget;

/**
 * XListView 監聽器
 */
public interface XListViewListener
{
    /**
     * 取得更新資料時
     */
    void onRefresh();

    /**
     * 取得更多資料時
     */
    void onLoadMore();
}
