package com.drateto.function;

import com.drateto.variable.object.STKItem;

/**
 * Odd-lot deals page of the stock detail screens: the ticks of the stock's odd-lot session (its
 * code with ".OD"), newest first.
 */
public class PiecemealDealFragment extends TransactionDetailFragment {

    @Override
    protected String tickCode(STKItem item) {
        return item.code.endsWith(".OD") ? item.code : item.code + ".OD";
    }

    @Override
    protected int getTitleId() {
        return R.string.piecemeal_deal_title;
    }
}
