package app.fund.detail;

/** The fund detail's tab of the fund's basic facts (company, kind, currency, start date). */
public class BasicInfoFragment extends FundRowsFragment {
    @Override
    String getPageType() {
        return "4";
    }
}
