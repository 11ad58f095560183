package app.fund.detail;

/** The fund detail's tab of the fund's dividends (date and amount). */
public class DividendFragment extends FundRowsFragment {
    @Override
    String getPageType() {
        return "6";
    }
}
