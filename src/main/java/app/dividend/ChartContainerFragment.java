package app.dividend;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes2;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;

import java.util.Properties;

/**
 * A stock page that holds the one of its pages that fits the product (createPageForItem: by the
 * product's market): a new page each time the stock page hands a product, with the page's own
 * arguments, the product, and as its "fun_id" the function id the page's settings name
 * (getPropertyKey). Opened as a screen, it holds the stock its arguments name ("stkItem").
 */
public abstract class ChartContainerFragment extends StockContainerFragment {
    private FrameLayout frame;
    private STKItem item;
    private boolean pageOutdated;

    protected abstract String getPropertyKey();

    protected abstract BaseFragment createPageForItem(STKItem item);

    /** The app's settings texts (config.properties). */
    protected Properties loadProperties(Activity activity) {
        return ConfigLoader.loadProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame = new FrameLayout(inflater.getContext());
        // the same id each time the view is made (back to the page, the activity made again): the page kept by the
        // child manager goes back into it
        frame.setId(IdRes2.content);
        if (item == null) {
            // opened as a screen (a page's "see more"): the stock of its arguments
            item = getPageArgs().getParcelable("stkItem");
        }
        if (item != null && (pageOutdated || getChildFragmentManager().findFragmentById(IdRes2.content) == null)) {
            showPage();
        }
        return frame;
    }

    @Override
    public void onDestroyView() {
        frame = null;
        super.onDestroyView();
    }

    @Override
    public void setItem(STKItem item) {
        this.item = item;
        if (frame != null) {
            showPage();
        } else {
            pageOutdated = true;
        }
    }

    private void showPage() {
        pageOutdated = false;
        BaseFragment page = createPageForItem(item);
        Bundle args = new Bundle(getPageArgs());
        args.putString("fun_id", getPropertyKey());
        args.putString("stkID", item.code);
        args.putParcelable("stkItem", item);
        page.setArguments(args);
        page.setItem(item);
        getChildFragmentManager().beginTransaction().replace(frame.getId(), page).commitAllowingStateLoss();
    }
}
