/*
 * Read-only view of a list entry: id, name, numeric index and display label.
 */
package com.drateto.function.fondation.dao;

/** 基金公司與投資區域的查詢，應該都產生一個列表 */

public interface IAFQueryItem {
    public String getId();

    public String getName();

    public int getIdxAsInteger();

    public String getListName();
}
