package model;

import com.drateto.variable.object.STKItem;

/**
 * One slot of the trend chart row: the stock it shows (none for an empty slot, which shows the
 * add icon), its place in the row and its selection state.
 */
public class TrendItem {
    private STKItem stockItem;
    private int position;
    private int state;
    private int status;

    public STKItem getStock() {
        return stockItem;
    }

    public STKItem getItem() {
        return stockItem;
    }

    public STKItem getStockItem() {
        return stockItem;
    }

    public void setItem(STKItem item) {
        stockItem = item;
    }

    public void setStockItem(STKItem item) {
        stockItem = item;
    }

    /** 0: an empty slot (add icon), 1: a slot with a chart. */
    public int getViewType() {
        return stockItem == null ? 0 : 1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
