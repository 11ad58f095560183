/*
 * Stores fund-company items in a list of its own, filled through addItem during parse, and returns
 * them by index with bounds checks. Null items are ignored and duplicates are kept.
 */
package com.drateto.function.fondation.dao;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FundCompanyQueryResult extends AFQueryResultImpl<AFQueryItem>{
    public ArrayList<AFQueryItem> fundCompanyInfoList = new ArrayList<>();

    public FundCompanyQueryResult() { }

    public AFQueryItem getItemAt(int index) {
        if(fundCompanyInfoList.isEmpty()){
            return  null;
        }

        // Indexes outside the list return null rather than throwing, so callers must check the
        // result for null.
        if(index<0 || index>= fundCompanyInfoList.size()){
            return null;
        }

        return fundCompanyInfoList.get(index);
    }

    public List<AFQueryItem> getAllItems(){
        return fundCompanyInfoList;
    }

    public void addItem(AFQueryItem item) {
        if(item != null)
            fundCompanyInfoList.add(item);
    }

    @NonNull
    @Override
    public FundCompanyInfo createAFQueryItem() {
        return new FundCompanyInfo();
    }



    public static class FundCompanyInfo extends AFQueryItem{

    }

}
