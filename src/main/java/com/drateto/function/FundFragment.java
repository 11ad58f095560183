package com.drateto.function;

import java.util.ArrayList;
import java.util.List;

/**
 * Money flow page of the stock detail screens (function code Fund): the amounts (price times
 * volume) dealt on the buyers' initiative (inflow) and on the sellers' (outflow), and the net
 * inflow, from the stock's ticks, sided as the buy/sell strength page sides them.
 */
public class FundFragment extends BuySellAbilityFragment {

    @Override
    protected int getTitleId() {
        return R.string.fund_title;
    }

    @Override
    protected double measure(double price, long volume) {
        return price * volume;
    }

    @Override
    protected List<String[]> buildRows(List<String[]> ticks) {
        double[] s = sums(ticks);
        List<String[]> rows = new ArrayList<String[]>();
        if (s[0] + s[1] <= 0) {
            return rows;
        }
        rows.add(new String[]{getString(R.string.fund_in), format(s[0])});
        rows.add(new String[]{getString(R.string.fund_out), format(s[1])});
        rows.add(new String[]{getString(R.string.fund_net), format(s[0] - s[1])});
        return rows;
    }
}
