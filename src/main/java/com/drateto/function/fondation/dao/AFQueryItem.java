/*
 * Holds one list entry with a two-digit-style index, an id, a name and a currency, filled either
 * by Gson through the SerializedName keys or by AFQueryResultImpl.parse, and builds the label
 * shown in a pick list.
 */
package com.drateto.function.fondation.dao;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/** 基金公司與投資區域的查詢有相同的基礎欄位與邏輯：
    idx, id, n, c1 */

public abstract class AFQueryItem implements IAFQueryItem{

    @SerializedName("idx") public String idx = "";
    @SerializedName("id") public String id = "";
    @SerializedName("n") public String name = "";
    @SerializedName("c1") public String currency = "";


    protected String getDisplayIdx(){
        // Pads only one-character values: "7" becomes "07", an empty idx becomes "0", and "12" or
        // longer values stay unchanged.
        return (idx.length() < 2) ? "0"+idx : idx;
    }

    public String getId() {
        return id;
    }

    public int getIdxAsInteger() {
        // Returns -1 for an empty idx and also when idx is not a valid integer, as the parse
        // failure leaves the default in place.
        int idxInteger = -1;
        if(TextUtils.isEmpty(idx)){
            return idxInteger;
        }

        try {
            idxInteger = Integer.parseInt(idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idxInteger;

    }

    public String getListName() {
        return getDisplayIdx() + " " + name;
    }

    public String getName(){
        return name;
    }
}
