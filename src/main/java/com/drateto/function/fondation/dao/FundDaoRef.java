/*
 * Keeps the latest company and invest-area results behind weak references, so a result lives only
 * while other code holds a strong reference to it. Each getter returns the cached object if it
 * still exists, otherwise it creates, caches and returns a new empty one.
 */
package com.drateto.function.fondation.dao;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class FundDaoRef {
    private static WeakReference<FundCompanyQueryResult> fundCompanyWeakReference = null;
    private static WeakReference<FundInvestAreaQueryResult> fundInvestAreaWeakReference = null;

    public static FundCompanyQueryResult getCompanyQueryResult(){

        FundCompanyQueryResult result = fundCompanyWeakReference == null ? null : fundCompanyWeakReference.get();
        // Covers both the first call and a result that has been garbage-collected; either way the
        // caller gets a new, unparsed object.
        if(result == null){
            result = new FundCompanyQueryResult();
            fundCompanyWeakReference = new WeakReference<>(result);
        }

        return result;
    }


    public static FundInvestAreaQueryResult getFundInvestAreaQueryResult(){

        FundInvestAreaQueryResult result = fundInvestAreaWeakReference == null ? null : fundInvestAreaWeakReference.get();
        if(result == null){
            result = new FundInvestAreaQueryResult();
            fundInvestAreaWeakReference = new WeakReference<>(result);
        }

        return result;
    }


    public static void setFundCompanyWeakReference(@NonNull FundCompanyQueryResult result){
        if(fundCompanyWeakReference != null) {
            // Clearing drops only the old reference, not the object, which stays usable by anyone
            // still holding it.
            fundCompanyWeakReference.clear();
        }

        fundCompanyWeakReference = new WeakReference<>(result);
    }

    public static void setFundInvestAreaWeakReference(@NonNull FundInvestAreaQueryResult result){
        if(fundInvestAreaWeakReference != null){
            fundInvestAreaWeakReference.clear();
        }

        fundInvestAreaWeakReference = new WeakReference<>(result);
    }


}
