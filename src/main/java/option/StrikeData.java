package option;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The strike prices of an option product, per contract month in the server's order, with each
 * strike's side text (what the option list shows beside it).
 */
public class StrikeData {
	protected final LinkedHashMap<String, BigDecimal[]> strikes = new LinkedHashMap<String, BigDecimal[]>();
	protected final LinkedHashMap<String, String[]> sides = new LinkedHashMap<String, String[]>();

	/** Adds a month's strikes (ascending) and their side texts, index for index. */
	public void put(String month, BigDecimal[] monthStrikes, String[] monthSides) {
		strikes.put(month, monthStrikes);
		sides.put(month, monthSides);
	}

	public Map<String, BigDecimal[]> getStrikes() {
		return strikes;
	}

	public Map<String, String[]> getSides() {
		return sides;
	}
}
