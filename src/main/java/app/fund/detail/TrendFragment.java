package app.fund.detail;

/**
 * The fund detail's tabs of the fund's net values: type 1 the values by date (trend), type 2 the
 * return since each dated value (performance).
 */
public class TrendFragment extends FundRowsFragment {
    private int type = 1;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    String getPageType() {
        return String.valueOf(type + 1);
    }
}
