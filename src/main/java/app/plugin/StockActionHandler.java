package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import intent.ActionDispatcher;

/**
 * Action contract for STKItem rows, reached through ServiceLocator.stockActionHandler.
 */
public interface StockActionHandler {
    /**
     * May return null; NullStockActionHandler does so here and in buildMenuItems.
     */
    String[] getColumns(Context context);
    String[] buildMenuItems(STKItem stkItem, String caller, String rid, String ware);
    boolean doSTKAction(String action , boolean fixedItem, boolean from_header, STKItem stkItem );
    boolean isSupportedItem(STKItem stkItem);
    /**
     * Takes the position both as a String and as an int.
     */
    void bindItemView(View view, STKItem stkItem, String position, int position_i);
    boolean canShowAction(Context context , STKItem stkItem , int index, String item);
    /**
     * Shares index and item with canShowAction, adding a flag.
     */
    boolean onItemAction(Context context, STKItem stkItem, int index, String item, boolean flag);
    void openFunction(IFunction function, Activity caller, int direction);
    void openPage(String solution, Activity host);
    void attachView(Activity host, View containerView );

    /**
     * Opens the order page of a stock (the stock detail frames' order button): type 17 the odd-lot
     * order page, any other the stock order page, with the stock (side: B buy, S sell, "" none).
     */
    default void openOrder(Activity activity, STKItem item, int type, String side) {
        Bundle config = new Bundle();
        config.putParcelable("stkItem", item);
        config.putStringArray(type == 17 ? "ODDDATA" : "SODATA", new String[]{item.code, "", "", "", side, "", "", "", ""});
        config.putBoolean("Back", true);
        ActionDispatcher.dispatch(activity, type == 17 ? "ODDLOT_Order" : "SO_Order", null,
                activity instanceof IFunction ? (IFunction) activity : null, config);
    }
}
