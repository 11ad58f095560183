/*
 * Builds rows of price and summed volume from the tick rows handed to buildRows. Each tick gives
 * its price at index 1 and its volume at index 2. refreshData only starts queryTicks in the base
 * class.
 */
package com.drateto.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deal volume page of the stock detail screens: the volume dealt at each price of the day, summed
 * from the item's ticks, highest price first; each row holds the price and its volume.
 */
public class DealVolumeFragment extends TransactionDetailFragment {

    @Override
    protected int getTitleId() {
        return R.string.deal_volume_title;
    }

    @Override
    protected List<String[]> buildRows(List<String[]> ticks) {
        // Keyed by the exact price text, so "10.5" and "10.50" make two rows. For ticks
        // (…,"10.5","100"), (…,"10.6","50") and (…,"10.5","20"), the map ends as {10.5=120,
        // 10.6=50}.
        Map<String, Long> volumes = new LinkedHashMap<String, Long>();
        for (String[] tick : ticks) {
            if (tick.length < 3 || tick[1] == null) {
                continue;
            }
            Long sum = volumes.get(tick[1]);
            volumes.put(tick[1], (sum == null ? 0 : sum) + parseNumber(tick[2]));
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (Map.Entry<String, Long> e : volumes.entrySet()) {
            rows.add(new String[]{e.getKey(), Long.toString(e.getValue())});
        }
        // Sorts descending by parsed price, so the example gives 10.6 then 10.5. A price that does
        // not parse counts as 0.
        Collections.sort(rows, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(parsePrice(b[0]), parsePrice(a[0]));
            }
        });
        return rows;
    }

    @Override
    public void refreshData() {
        queryTicks();
    }

    /**
     * A null, blank or non-numeric volume adds 0 instead of failing the whole sum.
     */
    private static long parseNumber(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double parsePrice(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
