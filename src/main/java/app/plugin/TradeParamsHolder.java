/*
 * Declares reading, applying, clearing, saving and checking a MyStockParams object, along with its
 * key and single values.
 */
package app.plugin;

import com.drateto.variable.object.trade.MyStockParams;

public interface TradeParamsHolder {
    String getParamKey();
    String getParamValue(String param);
    MyStockParams getParams();
    void clearParams();
    void saveParams();
    boolean isParamsValid();
    void applyParams(MyStockParams params, boolean b);
}
