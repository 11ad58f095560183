package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Intraday chart data of one product: the trading sessions and, per point (one a minute or per
 * tick), its time and prices. The point lists run in parallel; a list a source does not fill
 * stays shorter or empty.
 *
 * Times: times, minuteIndexes and pointTimes hold minutes from the session start; stamps hold the
 * points' time stamps and dateParts the trade date's parts; sessionTimes ("HHmmHHmm"),
 * sessionMinutes, sessionCount, sessionGap and totalMinutes describe the sessions.
 */
public class NCData implements Parcelable {
    public String code = "";
    public String tradeDate = "";
    public String startTime = "";
    public int year;
    public int month;
    public int day;
    /** Number of points the server has sent so far (the next request continues from there). */
    public int dataCount;
    public int tickSerial;
    public String volumeUnit = "";
    public boolean hasVolume;
    public float maxVolume;
    public double highPrice;
    public double lowPrice;

    // sessions
    public int sessionCount;
    /** Pixels drawn between sessions; -1 draws the break to scale, in its minutes. */
    public int sessionGap = -1;
    public int totalMinutes;
    public ArrayList<String> sessionTimes = new ArrayList<String>();
    public ArrayList<Integer> sessionMinutes = new ArrayList<Integer>();
    public ArrayList<String> dateParts = new ArrayList<String>();

    // points
    public ArrayList<Integer> times = new ArrayList<Integer>();
    public ArrayList<Integer> minuteIndexes = new ArrayList<Integer>();
    public ArrayList<Long> stamps = new ArrayList<Long>();
    public ArrayList<Double> prices = new ArrayList<Double>();
    public ArrayList<String> priceTexts = new ArrayList<String>();
    public ArrayList<Double> averagePrices = new ArrayList<Double>();
    public ArrayList<String> averagePriceTexts = new ArrayList<String>();
    public ArrayList<Double> avgPrices = new ArrayList<Double>();
    public ArrayList<Double> buyPrices = new ArrayList<Double>();
    public ArrayList<Double> sellPrices = new ArrayList<Double>();
    public ArrayList<Double> yesterdayCloses = new ArrayList<Double>();
    public ArrayList<Double> volumes = new ArrayList<Double>();
    public ArrayList<Double> highs = new ArrayList<Double>();
    public ArrayList<Double> lows = new ArrayList<Double>();
    public ArrayList<Integer> pointTimes = new ArrayList<Integer>();
    public ArrayList<Double> pointPrices = new ArrayList<Double>();
    /** Times of the chart's price points (minutes from the start), with the values drawn there. */
    public ArrayList<Integer> priceTimes = new ArrayList<Integer>();
    public ArrayList<Integer> timeOffsets = new ArrayList<Integer>();
    public ArrayList<String> timeLabels = new ArrayList<String>();
    public ArrayList<Double> lineValues = new ArrayList<Double>();
    public ArrayList<Double> amounts = new ArrayList<Double>();
    public ArrayList<Double> priceDiffs = new ArrayList<Double>();
    public ArrayList<String> priceDiffTexts = new ArrayList<String>();
    public ArrayList<Double> focusValues = new ArrayList<Double>();
    public ArrayList<Double> hoverValues = new ArrayList<Double>();

    // chart layout of the multi-day chart
    public int timeCount;
    public int dayCount;
    public boolean isOneDay = true;
    public String upperValue = "0";
    public String lowerValue = "0";
    public float volumeMax;
    public String volumeMaxText = "0";
    public boolean needDrawVolume;
    /** Point marked by the host (-1 for none) and its label. */
    public int focusPosition = -1;
    public String focusLabel = "";
    public int hoverPosition = -1;
    public String hoverLabel = "";
    /** The data is complete and can be drawn. */
    public boolean ready;

    @SuppressWarnings("rawtypes")
    private List<ArrayList> pointLists() {
        return Arrays.<ArrayList>asList(times, minuteIndexes, stamps, prices, priceTexts, averagePrices,
                averagePriceTexts, avgPrices, buyPrices, sellPrices, yesterdayCloses, volumes, highs, lows,
                pointTimes, pointPrices, priceTimes, timeOffsets, timeLabels, lineValues, amounts, priceDiffs,
                priceDiffTexts, focusValues, hoverValues);
    }

    /**
     * Adds the other data's points after these, and takes its counters and price range; a point of a
     * minute already here replaces the held one (a chart's poll asks again from its last minute).
     */
    public void append(NCData other) {
        merge(other);
    }

    /**
     * Takes pushed points: a point whose minute (minuteIndexes, else times) is already here
     * replaces the held one, later points are added.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void merge(NCData other) {
        if (other == null) {
            return;
        }
        ArrayList<Integer> keysMine = !minuteIndexes.isEmpty() || !other.minuteIndexes.isEmpty() ? minuteIndexes : times;
        ArrayList<Integer> keysTheirs = keysMine == minuteIndexes ? other.minuteIndexes : other.times;
        List<ArrayList> mine = pointLists();
        List<ArrayList> theirs = other.pointLists();
        for (int p = 0; p < keysTheirs.size(); p++) {
            int at = keysMine.indexOf(keysTheirs.get(p));
            for (int l = 0; l < mine.size(); l++) {
                ArrayList src = theirs.get(l);
                if (p >= src.size()) {
                    continue;
                }
                ArrayList dst = mine.get(l);
                if (at >= 0 && at < dst.size()) {
                    dst.set(at, src.get(p));
                } else if (at < 0) {
                    dst.add(src.get(p));
                }
            }
        }
        takeCounters(other);
    }

    private void takeCounters(NCData other) {
        if (other.dataCount > dataCount) {
            dataCount = other.dataCount;
        }
        if (other.tickSerial > tickSerial) {
            tickSerial = other.tickSerial;
        }
        if (other.highPrice > highPrice) {
            highPrice = other.highPrice;
        }
        if (lowPrice == 0 || other.lowPrice != 0 && other.lowPrice < lowPrice) {
            lowPrice = other.lowPrice;
        }
        if (other.maxVolume > maxVolume) {
            maxVolume = other.maxVolume;
        }
        hasVolume |= other.hasVolume;
    }

    // ---- Parcelable: every instance field, by field name order ----

    public NCData() {
    }

    private static Field[] parcelFields() {
        List<Field> list = new ArrayList<Field>();
        for (Field f : NCData.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        java.util.Collections.sort(list, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return list.toArray(new Field[0]);
    }

    protected NCData(Parcel in) {
        for (Field f : parcelFields()) {
            try {
                Object v = in.readValue(NCData.class.getClassLoader());
                if (v != null || !f.getType().isPrimitive()) {
                    f.set(this, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (Field f : parcelFields()) {
            try {
                dest.writeValue(f.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NCData> CREATOR = new Creator<NCData>() {
        @Override
        public NCData createFromParcel(Parcel in) {
            return new NCData(in);
        }

        @Override
        public NCData[] newArray(int size) {
            return new NCData[size];
        }
    };
}
