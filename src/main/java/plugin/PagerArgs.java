package plugin;

/** What a pager page asks the host for when it is made (TradeMainActivity.createParams). */
public class PagerArgs {
}
