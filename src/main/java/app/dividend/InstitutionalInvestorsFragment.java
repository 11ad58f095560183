/*
 * Container page whose property key is read from loaded properties under INSTITUTIONAL_INVESTORS.
 * For each stock item it builds a CorpBuySellFragment when StockFilter reports dealer support for
 * the item's market type, and a CompanyTabFragment otherwise.
 */
package app.dividend;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;

public class InstitutionalInvestorsFragment extends ChartContainerFragment {
    @Override
    protected String getPropertyKey() {
        return loadProperties(activity).getProperty("INSTITUTIONAL_INVESTORS");
    }

    // 依股票屬性選擇顯示的頁面
    @Override
    protected BaseFragment createPageForItem(STKItem item) {
        return StockFilter.isDealerSupported(activity, item.marketType)
                ? new CorpBuySellFragment()
                : new CompanyTabFragment();
    }
}
