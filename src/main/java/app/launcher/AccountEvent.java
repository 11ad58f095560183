package app.launcher;

/**
 * The account the user picked, handed on the message bus to the page that opens with it.
 */
public class AccountEvent {
    private final String accountId;

    public AccountEvent(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
