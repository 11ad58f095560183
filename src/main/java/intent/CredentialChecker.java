package intent;

import android.text.TextUtils;

/**
 * Checks typed input (a stock code in the order forms) against the input rule of the settings:
 * the rule is a regular expression; no rule lets any input pass, an invalid rule lets none pass.
 */
public class CredentialChecker {

    public static boolean check(String input, String rule, String message) {
        if (input == null) {
            return false;
        }
        if (TextUtils.isEmpty(rule)) {
            return true;
        }
        try {
            return input.matches(rule);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
