package option;

import java.util.ArrayList;
import java.util.List;

/**
 * StrikeData that also lists its contract months, in the order they were added.
 */
public class MonthStrikeData extends StrikeData {

	public List<String> getMonths() {
		return new ArrayList<String>(strikes.keySet());
	}
}
