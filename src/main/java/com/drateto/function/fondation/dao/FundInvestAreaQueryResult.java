/*
 * Stores invest-area items in a list of its own, filled through addItem during parse, and returns
 * them by index with bounds checks. Adding skips an item that the list already contains.
 */
package com.drateto.function.fondation.dao;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FundInvestAreaQueryResult extends AFQueryResultImpl<AFQueryItem> {
    public ArrayList<AFQueryItem> fundInvestAreaItems = new ArrayList<>();

    public FundInvestAreaQueryResult() { }

    public AFQueryItem getItemAt(int index) {
        if(fundInvestAreaItems.isEmpty()){
            return null;
        }

        if(index<0 || index>= fundInvestAreaItems.size()){
            return null;
        }

        return fundInvestAreaItems.get(index);
    }

    public List<AFQueryItem> getAllItems(){
        return fundInvestAreaItems;
    }

    @Override
    public void addItem(AFQueryItem item) {
        // contains compares with equals, which no shown item class overrides, so it skips only the
        // same instance added again, not a different item with equal fields.
        if(!fundInvestAreaItems.contains(item)){
            fundInvestAreaItems.add(item);
        }
    }

    @NonNull
    @Override
    public AFQueryItem createAFQueryItem() {
        return new FundInvestAreaItem();
    }

    public static class FundInvestAreaItem extends AFQueryItem {

    }
}
