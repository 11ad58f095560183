package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.StringUtil;
import com.drateto.widget.BestFiveOrderView;

/**
 * Best five page: the five best bids and asks of the STKItem in its arguments, drawn by
 * BestFiveOrderView, kept current with the quote updates.
 */
public class BestFiveFragment extends BaseFragment {

    private STKItem stkItem;
    private BestFiveOrderView bestFiveView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = args.getParcelable("stkItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_best_five, container, false);
        bestFiveView = (BestFiveOrderView) view.findViewById(R.id.best_five_order_view);
        bestFiveView.setStockItem(stkItem, args.getBoolean("IsOddLotView", false));
        return view;
    }

    private void showItem() {
        if (bestFiveView != null) {
            bestFiveView.setItemData(stkItem);
        }
    }

    @Override
    public void onStkItemChanged(STKItem item) {
        stkItem = item;
        showItem();
    }

    /** The stock detail screen hands its pages the stock (setStockItem) and then has them show it (refreshData). */
    @Override
    public void setStkItem(STKItem item) {
        stkItem = item;
    }

    @Override
    public void refreshData() {
        showItem();
    }

    @Override
    public void onStkItemCleared() {
        stkItem = null;
        showItem();
    }

    @Override
    public void onQuoteChanged(STKItem item, STKItem update) {
        if (stkItem != null && update != null) {
            StringUtil.updateStkItem(stkItem, update, Boolean.TRUE);
        }
        if (bestFiveView != null) {
            bestFiveView.postInvalidate();
        }
    }

    @Override
    public void onFrameUpdate() {
        showItem();
    }
}
