package app.fund.detail;

/** The fund detail's tab of the fund's holdings (each and its weight). */
public class HoldingFragment extends FundRowsFragment {
    @Override
    String getPageType() {
        return "5";
    }
}
