/*
 * Holds one signal that Gson parses from the JSON keys rc, yq, item, des, date and title, plus
 * data read from configuration. init must run after parsing: it keeps the context, reads the
 * comma-separated key list stored under the signal type, looks up a value for each key, and builds
 * the summary. Until it runs, getPropertyKeys, getPropertyValues and getSummary return null.
 */
package app.signal;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.drateto.variable.utility.ConfigLoader;

import java.util.List;

public abstract class SignalBase<T extends SignalItem>{
    @SerializedName("rc")
    public String returnCode;    //回傳代號
    @SerializedName("yq")
    public String quote;            //行情資訊
    @SerializedName("item")
    public List<T> items;             //分項訊息
    @SerializedName("des")
    public String description;      //說明文字
    @SerializedName("date")
    public String date;             //更新時間
    @SerializedName("title")
    public String title;

    protected String summary;
    protected String[] propertyKeys;
    protected String[] propertyValues;
    protected String[] itemNames;

    protected Context context;

    /**
     * A stored value of "a,b" gives the keys a and b, in that order.
     */
    private void loadPropertyKeys(Context context,String signalType){
        propertyKeys = ConfigLoader.getProperties(context).getProperty(signalType).split(",");
    }

    /**
     * Joins description and date with one space, so "desc" and "d" give "desc d".
     */
    private void buildSummary() {
        summary = description + " " + date;
    }

    public String[] getPropertyKeys(){
        return propertyKeys;
    }
    public String[] getItemNames(){
        // Rebuilt on every call. When items is null, the previous names or an empty array are
        // returned. The rows' stock codes (c), which the screens query and open the stocks by.
        if(this.items!=null) {
            itemNames = new String[this.items.size()];
            for (int i = 0; i < this.items.size(); i++) {
                itemNames[i] = this.items.get(i).getCode();
            }
        }
        if(itemNames==null) {
            return new String[0];
        }
        return itemNames;
    }
    public String[] getPropertyValues() {
        return propertyValues;
    }
    public String getSummary(){
        return  summary;
    }

    /**
     * propertyValues[i] holds the value for propertyKeys[i]; a key that is absent from the
     * configuration leaves null at that index.
     */
    protected void loadPropertyValues(Context context){
        propertyValues = new String[propertyKeys.length];
        if(propertyValues.length>0) {
            for (int i = 0; i < propertyKeys.length; i++) {
                propertyValues[i] = ConfigLoader.getProperties(context).getProperty(propertyKeys[i]);
            }
        }
    }

    /**
     * Keys must be loaded before values, because the value array is sized and filled from them.
     */
    public void init(Context context,String signalType){
        this.context = context;
        loadPropertyKeys(context,signalType);
        loadPropertyValues(context);
        buildSummary();
    }

}
