/*
 * Single-method interface whose implementers answer enableCheck with a boolean.
 */
package app.account.bridge;

public interface EnabledCheck {
     boolean enableCheck();
}
