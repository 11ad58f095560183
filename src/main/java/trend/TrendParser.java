package trend;

import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.variable.object.STKItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Reads the five-day trend answer (AA5Dtrend, JSON under its SerializedName keys) of a stock.
 */
public final class TrendParser {
    private TrendParser() {
    }

    /** The trend of the item, or null when the text is empty or no trend JSON. */
    public static AA5Dtrend parse(STKItem item, String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            AA5Dtrend trend = new Gson().fromJson(text.trim(), AA5Dtrend.class);
            if (trend != null && trend.code == null && item != null) {
                trend.code = item.code;
            }
            return trend;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
