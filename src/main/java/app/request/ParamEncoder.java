package app.request;

/**
 * The stock part of a quote query in the ';'-separated form: the function, the stock codes (S)
 * and the fields asked for (F).
 */
public class ParamEncoder {
    public static String stockParams(String stockIDList, String fields) {
        return "FUN=GETSTK;S=" + stockIDList + ";" + (fields == null ? "" : "F=" + fields + ";");
    }

    public static String extendedStockParams(String stockIDList, String fields, int type) {
        return stockParams(stockIDList, fields) + "T=" + type + ";";
    }
}
