/*
 * Turns a raw flag string into a Double. parse hands the text to parseDouble, which uses
 * Double.parseDouble. If that throws NumberFormatException, the flag name and the text are logged
 * under "PhenotypeFlag" and null is returned, so nothing is thrown.
 */
package phenotype;

import android.util.Log;

final class DoubleFlagValue extends FlagValue<Double> {
    DoubleFlagValue(FlagBuilder builder, String key, Double defaultValue) {
        super(builder, key, defaultValue);
    }

    private final Double parseDouble(String rawValue) {
        try {
            // Double.parseDouble ignores leading and trailing whitespace and accepts forms such as
            // "1e3", which becomes 1000.0.
            return Double.valueOf(Double.parseDouble(rawValue));
        } catch (NumberFormatException e) {
            // 27 is the fixed text: "Invalid double value for " is 25 characters and ": " is 2.
            StringBuilder stringBuilder = new StringBuilder(((String.valueOf(this.name).length() + 27) + String.valueOf(rawValue).length()));
            stringBuilder.append("Invalid double value for ").append(this.name).append(": ").append(rawValue);
            Log.e("PhenotypeFlag", stringBuilder.toString());
            return null;
        }
    }

    @Override
    protected final Object parse(String rawValue){
        return parseDouble(rawValue);
    }
}
