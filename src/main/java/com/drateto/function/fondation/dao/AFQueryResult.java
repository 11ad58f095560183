/*
 * Contract for a parsed query result that holds items and exposes them for pop-up lists.
 */
package com.drateto.function.fondation.dao;

import java.util.List;

public interface AFQueryResult<T extends AFQueryItem> {

    public String[] getPopUpListItem();

    public AFQueryResult<T> parse(String content);

    public int getTotalCounts();

    public T getItemAt(int index);

    public List<T> getAllItems();

    public void addItem(T item);

}
