package q6;

/** The account the auction page is opened for (a sticky event WebAuctionFragment takes its id from). */
public class AccountEvent {
    private final String accountId;

    public AccountEvent(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
