package phenotype;

import android.util.Log;

final class BooleanFlagValue extends FlagValue<Boolean> {
    BooleanFlagValue(FlagBuilder builder, String key, Boolean defaultValue) {
        super(builder, key, defaultValue);
    }

    @Override
    final protected Object parse(String rawValue) {
        if (BestFiveFragment.TRUE_PATTERN.matcher(rawValue).matches()) {
            return Boolean.valueOf(true);
        }
        if (BestFiveFragment.FALSE_PATTERN.matcher(rawValue).matches()) {
            return Boolean.valueOf(false);
        }
        String str = this.name;
        StringBuilder stringBuilder = new StringBuilder(((String.valueOf(str).length() + 28) + String.valueOf(rawValue).length()));
        stringBuilder.append("Invalid boolean value for ").append(str).append(": ").append(rawValue);
        Log.e("PhenotypeFlag", stringBuilder.toString());
        return null;
    }
}
