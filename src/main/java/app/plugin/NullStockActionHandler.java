/*
 * Implements StockActionHandler with no stock actions: the column and menu lists are null, each
 * check and action returns false, and the view, page and function methods change nothing.
 * openOrder is not overridden, so the interface's default still dispatches an order page for the
 * stock.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

public class NullStockActionHandler implements StockActionHandler {
    @Override
    public String[] getColumns(Context context) {
        return null;
    }

    /**
     * Returns null rather than an empty array, so callers must check before building a menu.
     */
    @Override
    public String[] buildMenuItems(STKItem stkItem, String caller, String rid, String ware) {
        return null;
    }

    @Override
    public boolean doSTKAction(String action, boolean pinned, boolean disabled, STKItem stkItem) {
        return false;
    }

    @Override
    public boolean isSupportedItem(STKItem stkItem) {
        return false;
    }

    @Override
    public void bindItemView(View view, STKItem stkItem, String position, int position_i) {

    }

    @Override
    public boolean canShowAction(Context context, STKItem stkItem, int index, String item) {
        return false;
    }

    @Override
    public boolean onItemAction(Context context, STKItem stkItem, int index, String item, boolean flag) {
        return false;
    }

    @Override
    public void openFunction(IFunction function, Activity caller, int direction) {

    }

    @Override
    public void openPage(String solution, Activity host) {

    }

    @Override
    public void attachView(Activity host, View containerView) {

    }
}
