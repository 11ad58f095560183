package com.drateto.function;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minute price page: the ticks of the item summed by minute, newest first; each row holds the
 * minute (HHmm), the last price in it and the volume dealt in it.
 */
public class MinutePriceFragment extends TransactionDetailFragment {

    @Override
    protected int getTitleId() {
        return R.string.minute_price_title;
    }

    @Override
    protected List<String[]> buildRows(List<String[]> ticks) {
        Map<String, String[]> minutes = new LinkedHashMap<String, String[]>();
        for (String[] tick : ticks) {
            if (tick.length < 3 || tick[0] == null || tick[0].length() < 4) {
                continue;
            }
            String minute = tick[0].substring(0, 4);
            String[] row = minutes.get(minute);
            long volume = parseVolume(tick[2]) + (row == null ? 0 : parseVolume(row[2]));
            minutes.put(minute, new String[]{minute, tick[1], Long.toString(volume)});
        }
        return super.buildRows(new ArrayList<String[]>(minutes.values()));
    }

    private static long parseVolume(String volume) {
        try {
            return Long.parseLong(volume.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
