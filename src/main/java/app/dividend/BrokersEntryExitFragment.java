/*
 * Container page whose property key is read from loaded properties under BROKERS_ENTRY_EXIT. For
 * each stock item it builds a NetBuyDealerFragment when StockFilter reports dealer support for the
 * item's market type, and a BaseDealerFragment otherwise.
 */
package app.dividend;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;

public class BrokersEntryExitFragment extends ChartContainerFragment {
    @Override
    protected String getPropertyKey() {
        return loadProperties(activity).getProperty("BROKERS_ENTRY_EXIT");
    }

    // 依股票屬性選擇顯示的頁面
    @Override
    protected BaseFragment createPageForItem(STKItem item) {
        return StockFilter.isDealerSupported(activity, item.marketType)
                ? new NetBuyDealerFragment()
                : new BaseDealerFragment();
    }
}
