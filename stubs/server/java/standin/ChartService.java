package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * STAND-IN for the quote server's chart answers, computed from the data file: GETNCEX (a
 * product's intraday points, from its tick records and the session record of its market type), the
 * same for a listed or OTC stock asked as AAtrend (RequestBuilder.trendUrl), and
 * GETCHART2 (its period bars, from its daily bar records and today's bar of its quote). Each answer
 * is gzipped JSON, {"root":{...}} whose keys are the fields of NCData or Chart2Data, as the chart
 * screens (RTDiagramFragment) inflate it and ParserTelegram reads it.
 */
final class ChartService {
    private static final Pattern INTRADAY = Pattern.compile("GETNCEX;([^,;]*),([^,;]*),SEC:[^,;]*,DATE:[^,;]*,SECC:[^,;]*,IDX:([0-9]*)");
    /** AAtrend;..=code;..type=0|1;..: the value under the empty (hidden) key is the stock, type 1 its odd lots. */
    private static final Pattern TREND = Pattern.compile(";=([^;]+)");
    private static final Pattern TREND_TYPE = Pattern.compile(";type=([^;]*)");
    private static final Pattern BARS = Pattern.compile("TYPE=([A-Za-z])([^,;]*),EDATE=([0-9]*),COUNT=([0-9]*)");

    private ChartService() {
    }

    /** The gzipped answer of a chart request (GETNCEX, AAtrend or GETCHART2). */
    static byte[] answer(StandInServers.Market market, String function, String text) {
        String json = function.equals("GETNCEX") ? intraday(market, text) : function.equals("AATREND") ? trend(market, text) : bars(market, text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * FUN=GETNCEX;code,marketType,SEC:..,DATE:..,SECC:..,IDX:n: the day's points from minute n on
     * (minutes from the session's open; a tick before the open counts at the open, one after the
     * close at the close), one a minute that has ticks: its last price, volume, high and low, the
     * average price of the day so far and the change from yesterday's close; with the session, the
     * day's high, low and largest minute volume, and the counts of all points and ticks (the next
     * request asks from there).
     */
    static String intraday(StandInServers.Market market, String text) {
        Matcher m = INTRADAY.matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("no product in " + text);
        }
        return points(market, m.group(1), m.group(3).isEmpty() ? 0 : Integer.parseInt(m.group(3)));
    }

    /** AAtrend: a stock's (type 1: its odd lots') points of the day, all of them, as GETNCEX gives them. */
    static String trend(StandInServers.Market market, String text) {
        Matcher m = TREND.matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("no product in " + text);
        }
        Matcher type = TREND_TYPE.matcher(text);
        return points(market, m.group(1) + (type.find() && type.group(1).equals("1") ? ".OD" : ""), 0);
    }

    /** The product's points from minute from on. */
    private static String points(StandInServers.Market market, String code, int from) {
        Map<String, String> stock = stock(market, code);
        List<Map<String, String>> sessions = market.find("session", "marketType", stock.get("marketType"));
        if (sessions.isEmpty()) {
            throw new IllegalArgumentException("no session for market type " + stock.get("marketType"));
        }
        String open = sessions.get(0).get("open");
        String close = sessions.get(0).get("close");
        int openMinute = minutes(open);
        int total = minutes(close) - openMinute;
        List<Map<String, String>> ticks = market.find("tick", "code", stock.get("code"));
        ticks.sort((a, b) -> a.get("time").compareTo(b.get("time")));
        // per minute: last price, volume, high, low, and the day's average price at its end
        Map<Integer, double[]> points = new LinkedHashMap<>();
        double amount = 0;
        double volume = 0;
        for (Map<String, String> t : ticks) {
            int minute = Math.max(0, Math.min(total, minutes(t.get("time")) - openMinute));
            double price = StandInServers.num(t.get("deal"));
            double v = StandInServers.num(t.get("volume"));
            amount += price * v;
            volume += v;
            double[] p = points.get(minute);
            if (p == null) {
                points.put(minute, new double[]{price, v, price, price, amount / volume});
            } else {
                p[0] = price;
                p[1] += v;
                p[2] = Math.max(p[2], price);
                p[3] = Math.min(p[3], price);
                p[4] = amount / volume;
            }
        }
        double yClose = StandInServers.num(stock.get("yClose"));
        double high = -Double.MAX_VALUE;
        double low = Double.MAX_VALUE;
        double maxVolume = 0;
        for (double[] p : points.values()) {
            high = Math.max(high, p[2]);
            low = Math.min(low, p[3]);
            maxVolume = Math.max(maxVolume, p[1]);
        }
        List<String> minutes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<String>[] values = columns(7);
        for (Map.Entry<Integer, double[]> e : points.entrySet()) {
            if (e.getKey() < from) {
                continue;
            }
            double[] p = e.getValue();
            int at = openMinute + e.getKey();
            minutes.add(Integer.toString(e.getKey()));
            labels.add(StandInServers.quote(String.format(Locale.US, "%02d:%02d", at / 60, at % 60)));
            values[0].add(StandInServers.fmt(p[0]));
            values[1].add(StandInServers.fmt(p[1]));
            values[2].add(StandInServers.fmt(p[2]));
            values[3].add(StandInServers.fmt(p[3]));
            values[4].add(StandInServers.fmt(p[4]));
            values[5].add(StandInServers.fmt(p[0] - yClose));
            values[6].add(StandInServers.quote(StandInServers.fmt(p[0])));
        }
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        List<String> averageTexts = texts(values[4]);
        StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\"");
        field(sb, "code", StandInServers.quote(stock.get("code")));
        field(sb, "tradeDate", StandInServers.quote(date));
        field(sb, "startTime", StandInServers.quote(open));
        field(sb, "year", date.substring(0, 4));
        field(sb, "month", Integer.toString(Integer.parseInt(date.substring(4, 6))));
        field(sb, "day", Integer.toString(Integer.parseInt(date.substring(6, 8))));
        field(sb, "dataCount", Integer.toString(points.size()));
        field(sb, "tickSerial", Integer.toString(ticks.size()));
        field(sb, "hasVolume", "true");
        field(sb, "needDrawVolume", "true");
        field(sb, "maxVolume", StandInServers.fmt(maxVolume));
        field(sb, "volumeMax", StandInServers.fmt(maxVolume));
        field(sb, "volumeMaxText", StandInServers.quote(StandInServers.fmt(maxVolume)));
        field(sb, "highPrice", points.isEmpty() ? "0" : StandInServers.fmt(high));
        field(sb, "lowPrice", points.isEmpty() ? "0" : StandInServers.fmt(low));
        field(sb, "sessionCount", "1");
        field(sb, "totalMinutes", Integer.toString(total));
        field(sb, "sessionTimes", "[" + StandInServers.quote(open + close) + "]");
        field(sb, "sessionMinutes", "[" + total + "]");
        field(sb, "dateParts", "[" + StandInServers.quote(date) + "]");
        field(sb, "isOneDay", "true");
        field(sb, "dayCount", "1");
        field(sb, "ready", "true");
        for (String name : new String[]{"times", "minuteIndexes", "priceTimes", "timeOffsets", "stamps", "pointTimes"}) {
            field(sb, name, list(minutes));
        }
        field(sb, "timeLabels", list(labels));
        field(sb, "prices", list(values[0]));
        field(sb, "pointPrices", list(values[0]));
        field(sb, "priceTexts", list(values[6]));
        field(sb, "volumes", list(values[1]));
        field(sb, "highs", list(values[2]));
        field(sb, "lows", list(values[3]));
        field(sb, "avgPrices", list(values[4]));
        field(sb, "lineValues", list(values[4]));
        field(sb, "averagePriceTexts", list(averageTexts));
        field(sb, "priceDiffs", list(values[5]));
        field(sb, "priceDiffTexts", list(texts(values[5])));
        return sb.append("}}").toString();
    }

    /**
     * FUN=GETCHART2;..;TYPE=&lt;period&gt;&lt;code&gt;&lt;marketType&gt;,EDATE=yyyyMMdd,COUNT=n: the product's
     * last n bars of the period (D days, W weeks, M months) up to EDATE (none: up to today): each
     * period's close (values), volume and last date, with the lowest low and highest high of those
     * bars. The days are the data's bar records and today's bar from the quote.
     */
    static String bars(StandInServers.Market market, String text) {
        Matcher m = BARS.matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("no product in " + text);
        }
        String period = m.group(1).toUpperCase(Locale.US);
        Map<String, String> stock = null;
        for (Map<String, String> s : market.find("stock", "code", null)) {
            if (m.group(2).equals(s.get("code") + s.get("marketType")) || m.group(2).equals(s.get("code"))) {
                stock = s;
            }
        }
        if (stock == null) {
            throw new IllegalArgumentException("no such product " + m.group(2));
        }
        List<Map<String, String>> days = market.find("bar", "code", stock.get("code"));
        days.sort((a, b) -> a.get("date").compareTo(b.get("date")));
        if (stock.containsKey("open")) {
            Map<String, String> today = new LinkedHashMap<>();
            today.put("date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
            for (String[] k : new String[][]{{"open", "open"}, {"high", "high"}, {"low", "low"}, {"close", "deal"}, {"volume", "volume"}}) {
                today.put(k[0], stock.get(k[1]));
            }
            days.add(today);
        }
        // per period: its key, last date, open, high, low, close, volume
        List<String[]> keys = new ArrayList<>();
        List<double[]> bars = new ArrayList<>();
        for (Map<String, String> d : days) {
            String date = d.get("date");
            if (!m.group(3).isEmpty() && date.compareTo(m.group(3)) > 0) {
                continue;
            }
            LocalDate day = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
            String key = period.equals("M") ? date.substring(0, 6)
                    : period.equals("W") ? day.minusDays(day.getDayOfWeek().getValue() - 1).toString() : date;
            double[] v = {StandInServers.num(d.get("open")), StandInServers.num(d.get("high")), StandInServers.num(d.get("low")),
                    StandInServers.num(d.get("close")), StandInServers.num(d.get("volume"))};
            int last = keys.size() - 1;
            if (last >= 0 && keys.get(last)[0].equals(key)) {
                double[] b = bars.get(last);
                b[1] = Math.max(b[1], v[1]);
                b[2] = Math.min(b[2], v[2]);
                b[3] = v[3];
                b[4] += v[4];
                keys.get(last)[1] = date;
            } else {
                keys.add(new String[]{key, date});
                bars.add(v);
            }
        }
        int count = m.group(4).isEmpty() ? bars.size() : Math.min(bars.size(), Integer.parseInt(m.group(4)));
        List<String>[] values = columns(3);
        double high = -Double.MAX_VALUE;
        double low = Double.MAX_VALUE;
        for (int i = bars.size() - count; i < bars.size(); i++) {
            double[] b = bars.get(i);
            values[0].add(StandInServers.fmt(b[3]));
            values[1].add(StandInServers.fmt(b[4]));
            values[2].add(StandInServers.quote(keys.get(i)[1]));
            high = Math.max(high, b[1]);
            low = Math.min(low, b[2]);
        }
        StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\"");
        field(sb, "label", StandInServers.quote(stock.get("name")));
        field(sb, "count", Integer.toString(count));
        field(sb, "values", list(values[0]));
        field(sb, "volumes", list(values[1]));
        field(sb, "dates", list(values[2]));
        if (count > 0) {
            field(sb, "minValue", StandInServers.fmt(low));
            field(sb, "maxValue", StandInServers.fmt(high));
            field(sb, "minLabel", StandInServers.quote(StandInServers.fmt(low)));
            field(sb, "maxLabel", StandInServers.quote(StandInServers.fmt(high)));
        }
        return sb.append("}}").toString();
    }

    private static Map<String, String> stock(StandInServers.Market market, String code) {
        Map<String, String> stock = market.stock(code);
        if (stock == null) {
            throw new IllegalArgumentException("no such product " + code);
        }
        synchronized (market) {
            return new LinkedHashMap<>(stock);
        }
    }

    /** Minutes since midnight of "HHmm" or "HHmmss". */
    private static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(2, 4));
    }

    @SuppressWarnings("unchecked")
    private static List<String>[] columns(int n) {
        List<String>[] columns = new List[n];
        for (int i = 0; i < n; i++) {
            columns[i] = new ArrayList<>();
        }
        return columns;
    }

    private static List<String> texts(List<String> numbers) {
        List<String> out = new ArrayList<>();
        for (String n : numbers) {
            out.add(StandInServers.quote(n));
        }
        return out;
    }

    private static String list(List<String> values) {
        return "[" + String.join(",", values) + "]";
    }

    private static void field(StringBuilder sb, String name, String json) {
        sb.append(',').append(StandInServers.quote(name)).append(':').append(json);
    }
}
