/*
 * A flag value whose parse returns the raw text unchanged, so no input is rejected or logged.
 */
package phenotype;

final class StringFlagValue extends FlagValue<String> {
    StringFlagValue(FlagBuilder builder, String key, String defaultValue) {
        super(builder, key, defaultValue);
    }

    @Override
    final protected Object parse(String rawValue) {
        return rawValue;
    }
}
