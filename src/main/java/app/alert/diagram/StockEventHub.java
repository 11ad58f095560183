package app.alert.diagram;

import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;

/**
 * Where a stock picked in a search is handed on: the screen that opened the search sets its
 * listener, and the search hands the chosen stock to it with select.
 */
public class StockEventHub {
    private static ItemSelectListener listener;

    public static void setListener(ItemSelectListener l) {
        listener = l;
    }

    public static void select(STKItem item, int index) {
        if (listener != null) {
            listener.onItemSelected(item, index);
        }
    }
}
