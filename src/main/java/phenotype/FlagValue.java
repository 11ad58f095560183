/*
 * The factory methods pair a builder, a key and a default value with a parse step for one type.
 * The int and long flags are built here as anonymous subclasses, while ofDouble, ofBoolean and
 * ofString hand off to their own subclasses. A null from parse marks stored text that does not
 * fit, and the int and long parsers log it under the PhenotypeFlag tag first.
 */
package phenotype;

import android.util.Log;

/**
 * A flag: its name (the builder's prefix and the key), its default value, and parse, which turns
 * a stored text into the flag's type (null when the text does not fit).
 */
public abstract class FlagValue<T> {
    final FlagBuilder builder;
    final String name;
    final T defaultValue;

    FlagValue(FlagBuilder builder, String key, T defaultValue) {
        this.builder = builder;
        // The prefix is read once, at construction, so a later change to builder.prefix leaves
        // this name as it was; a prefix "a." with key "b" gives "a.b".
        this.name = builder.prefix + key;
        this.defaultValue = defaultValue;
    }

    protected abstract Object parse(String rawValue);

    static FlagValue<Double> ofDouble(FlagBuilder builder, String name, double value) {
        return new DoubleFlagValue(builder, name, Double.valueOf(value));
    }

    static FlagValue<Boolean> ofBoolean(FlagBuilder builder, String name, boolean value) {
        return new BooleanFlagValue(builder, name, Boolean.valueOf(value));
    }

    static FlagValue<String> ofString(FlagBuilder builder, String name, String value) {
        return new StringFlagValue(builder, name, value);
    }

    static FlagValue<Integer> ofInt(FlagBuilder builder, String name, int value) {
        return new FlagValue<Integer>(builder, name, Integer.valueOf(value)) {
            @Override
            protected Object parse(String rawValue) {
                try {
                    // Integer.valueOf accepts only an optional sign and decimal digits, so "12"
                    // gives 12, but "12.0", " 12" or "2147483648" (past the int range) throw and
                    // come back as null.
                    return Integer.valueOf(rawValue);
                } catch (NumberFormatException e) {
                    Log.e("PhenotypeFlag", "Invalid integer value for " + this.name + ": " + rawValue);
                    return null;
                }
            }
        };
    }

    static FlagValue<Long> ofLong(FlagBuilder builder, String name, long value) {
        return new FlagValue<Long>(builder, name, Long.valueOf(value)) {
            @Override
            protected Object parse(String rawValue) {
                try {
                    // The same rule holds with the long range, so "9223372036854775808" or "1e3"
                    // give null.
                    return Long.valueOf(rawValue);
                } catch (NumberFormatException e) {
                    Log.e("PhenotypeFlag", "Invalid long value for " + this.name + ": " + rawValue);
                    return null;
                }
            }
        };
    }
}
