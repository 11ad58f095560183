package com.drateto.function;

import java.util.ArrayList;
import java.util.List;

/**
 * Buy/sell strength page of the stock detail screens (function code BuySellAbility): how much of the
 * day's volume was dealt on the buyers' initiative (outer, at the ask) and how much on the sellers'
 * (inner, at the bid), with their shares, from the stock's ticks. A tick counts as outer when its
 * price rose from the tick before (the first against yesterday's close), as inner when it fell, and
 * like the tick before when unchanged. Each row: the side, its volume, its share in percent (the
 * outer share floored, the inner one the rest of 100).
 */
public class BuySellAbilityFragment extends TransactionDetailFragment {

    @Override
    protected int getTitleId() {
        return R.string.buy_sell_ability_title;
    }

    /** What a tick adds to its side: its volume. */
    protected double measure(double price, long volume) {
        return volume;
    }

    /** The outer and inner sums of the ticks ({time, price, volume}, oldest first). */
    protected double[] sums(List<String[]> ticks) {
        double out = 0, in = 0;
        double last = parse(stkItem == null ? null : stkItem.yClose);
        boolean outSide = true;
        for (String[] tick : ticks) {
            double price = parse(tick[1]);
            if (price <= 0) {
                continue;
            }
            if (last > 0 && price != last) {
                outSide = price > last;
            }
            last = price;
            double value = measure(price, (long) parse(tick[2]));
            if (outSide) {
                out += value;
            } else {
                in += value;
            }
        }
        return new double[]{out, in};
    }

    @Override
    protected List<String[]> buildRows(List<String[]> ticks) {
        double[] s = sums(ticks);
        List<String[]> rows = new ArrayList<String[]>();
        if (s[0] + s[1] <= 0) {
            return rows;
        }
        int outShare = (int) Math.floor(s[0] * 100 / (s[0] + s[1]));
        rows.add(new String[]{getString(R.string.buy_sell_ability_out), format(s[0]), outShare + "%"});
        rows.add(new String[]{getString(R.string.buy_sell_ability_in), format(s[1]), (100 - outShare) + "%"});
        return rows;
    }

    @Override
    public void refreshData() {
        queryTicks();
    }

    protected static String format(double value) {
        return Long.toString(Math.round(value));
    }

    protected static double parse(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
