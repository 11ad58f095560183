/*
 * Turns a raw flag string into a Boolean. It checks BestFiveFragment's true pattern first and its
 * false pattern second. Text that matches neither is logged under the "PhenotypeFlag" tag and
 * gives null.
 */
package phenotype;

import android.util.Log;

final class BooleanFlagValue extends FlagValue<Boolean> {
    BooleanFlagValue(FlagBuilder builder, String key, Boolean defaultValue) {
        super(builder, key, defaultValue);
    }

    @Override
    final protected Object parse(String rawValue) {
        // Because the true pattern is tested first, text that matched both patterns would give
        // true.
        if (BestFiveFragment.TRUE_PATTERN.matcher(rawValue).matches()) {
            return Boolean.valueOf(true);
        }
        if (BestFiveFragment.FALSE_PATTERN.matcher(rawValue).matches()) {
            return Boolean.valueOf(false);
        }
        // The capacity is the name length plus 28 fixed characters ("Invalid boolean value for "
        // is 26, ": " is 2) plus the length of the raw text.
        StringBuilder stringBuilder = new StringBuilder(((String.valueOf(this.name).length() + 28) + String.valueOf(rawValue).length()));
        stringBuilder.append("Invalid boolean value for ").append(this.name).append(": ").append(rawValue);
        Log.e("PhenotypeFlag", stringBuilder.toString());
        return null;
    }
}
