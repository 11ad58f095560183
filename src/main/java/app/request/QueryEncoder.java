package app.request;

/**
 * Quote queries in the URL form (function?key=value&...), used once the guide has been shown.
 */
public class QueryEncoder {
    public static String stockQuery(String stockIDList, String fields) {
        return "GETSTK?S=" + stockIDList + (fields == null ? "" : "&F=" + fields);
    }

    public static String extendedStockQuery(String stockIDList) {
        return stockQuery(stockIDList, null) + "&T=5";
    }

    public static String rangeQuery(String idList, String field, int startAt, int count) {
        return "GETRANGE?S=" + idList + (field == null ? "" : "&F=" + field) + "&START=" + startAt + "&COUNT=" + count;
    }
}
