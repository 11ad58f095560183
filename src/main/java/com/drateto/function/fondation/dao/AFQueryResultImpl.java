package com.drateto.function.fondation.dao;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a JSON response into paging fields and a list of items, with subclasses choosing the item
 * type through createAFQueryItem and their own storage through addItem and getAllItems. Each
 * parsed item is placed in itemList and also passed to addItem, so the subclass list and itemList
 * fill side by side. The text that was parsed is kept and returned by toString.
 */
public abstract class AFQueryResultImpl<E extends AFQueryItem> implements AFQueryResult<E>{
    private String source;
    @SerializedName("rc") public String rc = "";
    @SerializedName("tcnts") public String tcnts = "0";
    @SerializedName("tpage") public String tpage = "0";
    @SerializedName("page") public String page = "0";
    @SerializedName("pagecnts") public String pagecnts = "0";
    public ArrayList<E> itemList = new ArrayList<>();

    public AFQueryResultImpl(){}

    /**
     * Position 0 holds a fixed first entry, so labels sit one slot above their item index; for
     * example, two items give an array of three, with getItemAt(0) labelled at position 1.
     */
    public String[] getPopUpListItem() {
       List<E> item = getAllItems();
       if(item == null) {
           item = new ArrayList<>();
       }
       String[] list = new String[item.size() + 1];
       list[0] = "不限";

       int i = 0;
       for(IAFQueryItem itemList : item){
           list[++i] = itemList.getListName();
       }
        return list;
    }

    /**
     * A missing or non-numeric tcnts yields 0.
     */
    public int getTotalCounts() {
        int totalCounts = 0;
        try {
            totalCounts = Integer.parseInt(tcnts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCounts;
    }

    public boolean isEmptyResult(){
        // Returns true when either the count field or the item list shows nothing, even if the
        // other one does not.
        return getTotalCounts() == 0 || getAllItems() == null || getAllItems().isEmpty();
    }

    @Override
    public AFQueryResult<E> parse(String content) {
        // Empty input leaves every field as it was and returns the same object.
        if(TextUtils.isEmpty(content)){
            return this;
        }
        // Malformed JSON, or a top-level value that is not an object, makes this throw instead of
        // returning.
        JsonObject root = JsonParser.parseString(content).getAsJsonObject();

        if(root.has("root")){
            // A response wrapped in a root object is unwrapped, and only the inner object is kept
            // as the source text.
            root = root.getAsJsonObject("root");
            source = root.toString();
        }else{
            source = content;
        }

        // Each field missing from the response is reset to its default instead of keeping a value
        // from an earlier parse.
        rc = root.has("rc")?root.get("rc").getAsString():"";
        tcnts = root.has("tcnts")?root.get("tcnts").getAsString():"0";
        tpage = root.has("tpage")?root.get("tpage").getAsString():"0";
        page = root.has("page")?root.get("page").getAsString():"0";
        pagecnts = root.has("pagecnts")?root.get("pagecnts").getAsString(): "0";

        JsonArray jsonArray = root.has("item")? root.getAsJsonArray("item"): null;

        // Items are appended and never cleared, so parsing into the same object twice leaves items
        // from both responses.
        if(jsonArray != null && jsonArray.size() > 0){
            for (int i = 0; i < jsonArray.size(); i++){
                JsonElement jsonElement = jsonArray.get(i);

                // Null array entries are skipped; any other non-object entry makes getAsJsonObject
                // throw.
                if(jsonElement.isJsonNull()){
                    continue;
                }
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                E fundCompanyInfo = createAFQueryItem();
                fundCompanyInfo.idx = jsonObject.has("idx") ? jsonObject.get("idx").getAsString():"";
                fundCompanyInfo.id = jsonObject.has("id") ? jsonObject.get("id").getAsString():"";
                fundCompanyInfo.name= jsonObject.has("n") ? jsonObject.get("n").getAsString():"";
                fundCompanyInfo.currency = jsonObject.has("c1") ? jsonObject.get("c1").getAsString():"";
                itemList.add(fundCompanyInfo);

                addItem(fundCompanyInfo);
            }
        }

        return this;
    }

    @NonNull
    public abstract E createAFQueryItem();

    @Override
    @NonNull
    public String toString() {
        return source == null ? "": source;
    }
}
