package phenotype;

import java.util.regex.Pattern;

/**
 * Stand-in for the settings-text helper of Google Play services (obfuscated, not served) that the
 * boolean flags read: the texts that mean true and false, in any case.
 */
final class BestFiveFragment {
    static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|no|n|off)$", Pattern.CASE_INSENSITIVE);

    private BestFiveFragment() {
    }
}
