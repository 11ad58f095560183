package app.dividend;

import android.view.View;

import com.drateto.function.BaseFragment;

/**
 * A page that holds stock pages as its children: a child that changes its own height (its chart
 * shown or hidden) has the container lay them out again.
 */
public class StockContainerFragment extends BaseFragment {
    public void refreshLayout() {
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }
}
