package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the quote server's side-page answer GETTD (FUN=GETTD;STOCKID=code;...;CODE=side code),
 * which the stock detail's trend and finance analysis pages (TrendFinanceFragment) fill their page
 * template with: {"root":{"rc":"000", key: value, ...}}, each key a field of the template. Computed
 * from the data file: CODE=TREND the stock's moving averages of 5 and 10 days (MA5, MA10, of its bar
 * records' closes and today's deal; none when it has fewer days) and the highest and lowest price of
 * those days (HIGH, LOW); CODE=FINANCE its latest dividend (YEAR, CASH), that dividend's yield at
 * today's deal (YIELD, in %) and the average cash dividend of its dividend records (AVGCASH).
 */
final class TrendFinanceService {
    private TrendFinanceService() {
    }

    static String answer(StandInServers.Market market, StandInServers.Request request) {
        String code = request.param("STOCKID");
        Map<String, String> stock = code == null ? null : market.stock(code);
        if (stock == null) {
            throw new IllegalArgumentException("no such stock " + code);
        }
        Map<String, String> root = new LinkedHashMap<>();
        double deal = StandInServers.num(stock.get("deal"));
        if ("TREND".equals(request.param("CODE"))) {
            List<Map<String, String>> bars = market.find("bar", "code", code);
            bars.sort((a, b) -> a.get("date").compareTo(b.get("date")));
            List<Double> closes = new ArrayList<>();
            double high = StandInServers.num(stock.get("high"));
            double low = StandInServers.num(stock.get("low"));
            for (Map<String, String> bar : bars) {
                closes.add(StandInServers.num(bar.get("close")));
                high = Math.max(high, StandInServers.num(bar.get("high")));
                low = Math.min(low, StandInServers.num(bar.get("low")));
            }
            closes.add(deal);
            for (int days : new int[]{5, 10}) {
                if (closes.size() >= days) {
                    double sum = 0;
                    for (double close : closes.subList(closes.size() - days, closes.size())) {
                        sum += close;
                    }
                    root.put("MA" + days, StandInServers.fmt(sum / days));
                }
            }
            root.put("HIGH", StandInServers.fmt(high));
            root.put("LOW", StandInServers.fmt(low));
        } else if ("FINANCE".equals(request.param("CODE"))) {
            List<Map<String, String>> dividends = market.find("dividend", "code", code);
            dividends.sort((a, b) -> b.get("rentYear").compareTo(a.get("rentYear")));
            if (!dividends.isEmpty()) {
                double cash = StandInServers.num(dividends.get(0).get("cash"));
                double sum = 0;
                for (Map<String, String> d : dividends) {
                    sum += StandInServers.num(d.get("cash"));
                }
                root.put("YEAR", dividends.get(0).get("rentYear"));
                root.put("CASH", StandInServers.fmt(cash));
                root.put("YIELD", StandInServers.fmt(cash / deal * 100) + "%");
                root.put("AVGCASH", StandInServers.fmt(sum / dividends.size()));
            }
        } else {
            throw new IllegalArgumentException("no side page " + request.param("CODE"));
        }
        StringBuilder json = new StringBuilder("{\"root\":{\"rc\":\"000\"");
        for (Map.Entry<String, String> e : root.entrySet()) {
            json.append(',').append(StandInServers.quote(e.getKey())).append(':').append(StandInServers.quote(e.getValue()));
        }
        return json.append("}}").toString();
    }
}
