package parse;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The stocks ParserTelegram read from a quote answer or push, in the order sent. items,
 * stockList and itemList are the one list under the names its readers use.
 */
public class ParseResult {
    public final ArrayList<STKItem> items = new ArrayList<STKItem>();
    public final ArrayList<STKItem> stockList = items;
    public final ArrayList<STKItem> itemList = items;
    public int count;
}
