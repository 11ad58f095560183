package com.drateto.securities.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TickType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tick tables by market: each table is a list of bands ("min,max,tick") in rising order. The
 * tables of the domestic stock, futures and options markets are there from the start; a screen
 * can clear a market's table and add its own bands (overseas futures do, per contract). A table
 * is looked up by a specific key (market type + category or sub-type) first, then by the market
 * type, then by the market's tick type.
 */
public class TickInfoUtil implements Parcelable {
    private static TickInfoUtil instance;

    private final Map<String, List<TickInfo>> tables = new HashMap<String, List<TickInfo>>();

    public static synchronized TickInfoUtil getInstance() {
        if (instance == null) {
            instance = new TickInfoUtil();
        }
        return instance;
    }

    /** Starts again from the domestic tables. */
    public static synchronized void initialize() {
        instance = new TickInfoUtil();
    }

    /** Puts back tables saved with the session; anything else is ignored. */
    public static synchronized void setInstance(Parcelable saved) {
        if (saved instanceof TickInfoUtil) {
            instance = (TickInfoUtil) saved;
        }
    }

    private TickInfoUtil() {
        String[] stock = {"0,10,0.01", "10,50,0.05", "50,100,0.1", "100,500,0.5", "500,1000,1", "1000,99999,5"};
        String[] options = {"0,10,0.1", "10,50,0.5", "50,500,1", "500,1000,5", "1000,99999,10"};
        for (String e : stock) {
            add(TickType.STOCK.name(), e, TickType.STOCK);
        }
        for (String e : options) {
            add(TickType.OPTIONS.name(), e, TickType.OPTIONS);
        }
        add(TickType.FUTURES.name(), "0,999999,1", TickType.FUTURES);
    }

    private static String key(String market, TickType type) {
        return market == null ? type.name() : market;
    }

    /** Removes the bands of a market. */
    public synchronized void clear(String market, TickType type) {
        tables.remove(key(market, type));
    }

    /** Adds a band ("min,max,tick") to a market's table, keeping the table in rising order. */
    public synchronized void add(String market, String entry, TickType type) {
        String k = key(market, type);
        List<TickInfo> list = tables.get(k);
        if (list == null) {
            list = new ArrayList<TickInfo>();
            tables.put(k, list);
        }
        TickInfo info = TickInfo.parse(entry);
        int i = 0;
        while (i < list.size() && new BigDecimal(list.get(i).min).compareTo(new BigDecimal(info.min)) < 0) {
            i++;
        }
        list.add(i, info);
    }

    private synchronized List<TickInfo> table(String marketType, String specificKey) {
        if (specificKey != null && tables.containsKey(specificKey)) {
            return tables.get(specificKey);
        }
        if (marketType != null && tables.containsKey(marketType)) {
            return tables.get(marketType);
        }
        return tables.get(TickType.from(marketType).name());
    }

    /**
     * The band of a price. At a shared edge, a rising price (up) takes the band above and a
     * falling one the band below.
     */
    private TickInfo band(List<TickInfo> list, String price, boolean up) {
        if (list == null || price == null || price.length() == 0) {
            return null;
        }
        BigDecimal p;
        try {
            p = new BigDecimal(price);
        } catch (NumberFormatException e) {
            return null;
        }
        TickInfo found = null;
        for (TickInfo info : list) {
            BigDecimal min = new BigDecimal(info.min);
            BigDecimal max = new BigDecimal(info.max);
            if (p.compareTo(min) >= 0 && p.compareTo(max) <= 0) {
                if (found == null || up) {
                    found = info;
                }
                if (!up) {
                    break;
                }
            }
        }
        return found;
    }

    public TickInfo find(String marketType, String category, String price) {
        return band(table(marketType, marketType + category), price, false);
    }

    public TickInfo findTick(String code, String marketType, String tickKey, String price, boolean isBuy) {
        return band(table(marketType, tickKey), price, isBuy);
    }

    public TickInfo getTickInfo(String code, String marketType, String tickKey, String price, boolean increase) {
        return findTick(code, marketType, tickKey, price, increase);
    }

    public TickInfo findTickInfo(String code, String marketType, String tickKey, String price, boolean isBuy) {
        return findTick(code, marketType, tickKey, price, isBuy);
    }

    /** For a price outside the table: the top band of a market's table. */
    public TickInfo getDefaultTickInfo(String marketType, String tickKey) {
        List<TickInfo> list = table(marketType, tickKey);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** For a price outside the table: the bottom band of a market's table. */
    public TickInfo getSecondaryTickInfo(String marketType, String tickKey) {
        List<TickInfo> list = table(marketType, tickKey);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public TickInfo getDefaultUpTick(String marketType, String tickKey) {
        return getDefaultTickInfo(marketType, tickKey);
    }

    public TickInfo getDefaultDownTick(String marketType, String tickKey) {
        return getSecondaryTickInfo(marketType, tickKey);
    }

    /** The band of a price for a move up (increase) or down. */
    public TickInfo getDirectionalTick(String marketType, String tickKey, String price, boolean increase) {
        return findTick(null, marketType, tickKey, price, increase);
    }

    public TickInfo getTickInfoByMode(String marketType, String tickKey) {
        return getSecondaryTickInfo(marketType, tickKey);
    }

    public TickInfo getTickInfo(String marketType, String tickKey) {
        return getDefaultTickInfo(marketType, tickKey);
    }

    public TickInfo getTickInfoAlt(String marketType, String tickKey) {
        return getSecondaryTickInfo(marketType, tickKey);
    }

    public TickInfo getTick(String code, String marketType, String subType, String price) {
        return band(table(marketType, marketType + subType), price, false);
    }

    /** The top band of a market's table. */
    public TickInfo getHighest(String marketType, String category) {
        List<TickInfo> list = table(marketType, marketType + category);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The bottom band of a market's table. */
    public TickInfo getLowest(String marketType, String category) {
        List<TickInfo> list = table(marketType, marketType + category);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    // ---- Parcelable: each table as its key, then its bands ----

    private TickInfoUtil(Parcel in) {
        int n = in.readInt();
        for (int t = 0; t < n; t++) {
            String key = in.readString();
            int bands = in.readInt();
            List<TickInfo> list = new ArrayList<TickInfo>();
            for (int b = 0; b < bands; b++) {
                list.add(TickInfo.parse(in.readString()));
            }
            tables.put(key, list);
        }
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tables.size());
        for (Map.Entry<String, List<TickInfo>> e : tables.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeInt(e.getValue().size());
            for (TickInfo info : e.getValue()) {
                dest.writeString(info.toString());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TickInfoUtil> CREATOR = new Creator<TickInfoUtil>() {
        @Override
        public TickInfoUtil createFromParcel(Parcel in) {
            return new TickInfoUtil(in);
        }

        @Override
        public TickInfoUtil[] newArray(int size) {
            return new TickInfoUtil[size];
        }
    };
}
