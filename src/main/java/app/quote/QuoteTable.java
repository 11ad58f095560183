/*
 * Base for the quote tables: code, description, time and rows map to short JSON names for Gson,
 * and init reads the column keys and their labels from configuration and builds the title.
 * getCodes indexes rows by stock code and gives each code a bundle. storeUpdate puts an item's
 * update flags on that bundle, and subclasses read them in updateItem, appending markers to
 * changeFlags. getCodes must run before getCodeBundle or storeUpdate, since both scan its bundles.
 */
package app.quote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class QuoteTable <T extends StockQuote>{
    @SerializedName("rc")  public String code;
    @SerializedName("des") public String description;
    @SerializedName("t")   public String time;
    @SerializedName("item") public List<T> items;
    protected String[] keys;
    protected String[] codes;
    protected Bundle codeIndex;
    private Bundle[] codeBundles;
    protected String title;
    protected String[] values;
    protected ArrayList<String> changeFlags = new ArrayList<>();
    protected Context context;

    private void loadKeys(Context context, String config){
        String delim = ",";
        // A property of "a,b," yields two keys, because String.split drops trailing empty strings.
        keys = ConfigLoader.load(context).getProperty(config).split(delim);
    }

    private void buildTitle(){
        // description and time must be set before init calls this; a null one appears as "null" in
        // the title.
        title = description+" 選股時間 "+time;
    }

    // "+" or "*" marks a rise, "-" or "/" a fall
    protected String signedChange(STKItem item){
        String flag = item.upDownFlag;
        if(!TextUtils.isEmpty(flag)) {
            String prefix = "";
            if (flag.equals("+") || flag.equals("*")) {
                prefix = "+";
            } else if (flag.equals("-") || flag.equals("/")) {
                prefix = "-";
            }
            // Flag "*" with a change of "0.50" gives "+0.50"; a flag not listed above gives "0.50"
            // with no sign.
            return prefix + item.upDownPrice;
        } else {
            return item.upDownPrice;
        }
    }

    public String[] getKeys(){
        return keys;
    }

    public String[] getCodes(){
        if(items != null){
            // The index is rebuilt on each call while items is set, which drops any flags stored
            // by storeUpdate; a repeated code keeps its last index in codeIndex.
            codeIndex = new Bundle();
            codes = new String[items.size()];
            codeBundles = new Bundle[codes.length];
            for(int i=0; i<items.size(); i++){
                String code = items.get(i).getStockCode();
                codes[i] = code;
                codeIndex.putInt(code, i);
                codeBundles[i] = new Bundle();
                codeBundles[i].putString("idCode", code);
            }
        }
        if(codes == null){
            return new String[0];
        }
        return codes;
    }

    public Bundle getCodeIndex(){
        return codeIndex;
    }

    public String[] getValues(){
        return values;
    }

    public String getTitle(){
        return title;
    }

    public Bundle getCodeBundle(String code){
        // This returns the first bundle whose idCode matches, or null if none does.
        for(int i=0; i<codeBundles.length; i++){
            if(codeBundles[i].getString("idCode").equals(code)){
                return codeBundles[i];
            }
        }
        return null;
    }

    public ArrayList<String> getChangeFlags(){
        return changeFlags;
    }

    protected void loadValues(Context context){
        values = new String[keys.length];
        if(values.length > 0){
            for(int i=0; i<keys.length; i++){
                values[i] = ConfigLoader.load(context).getProperty(keys[i]);
            }
        }
    }

    public abstract void updateList(ArrayList<STKItem> datalist);

    public abstract void updateItem(STKItem item);

    // keeps the item's update flags on the bundle of its code
    public void storeUpdate(STKItem item){
        String code = item.code;
        // Every bundle with this code receives the flags, replacing any earlier ones.
        for(int i=0; i<codeBundles.length; i++){
            if(codeBundles[i].getString("idCode").equals(code)){
                codeBundles[i].putBundle("updateBundle", item.updateBundle);
            }
        }
    }

    public void init(Context context, String prefConfig){
        this.context = context;
        loadKeys(context, prefConfig);
        loadValues(context);
        buildTitle();
    }
}
