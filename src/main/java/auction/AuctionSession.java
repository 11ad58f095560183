package auction;

/**
 * A session of the auction (electronic bidding) pages, as a login action receives it with a
 * certificate check.
 */
public class AuctionSession {
}
