package app.dividend;

import android.os.Bundle;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.ToastUtil;

import intent.AccessChecker;

import java.util.Properties;

/**
 * The pages of a stock's dividend, chip and company tabs: the stock page hands each the product
 * it shows (setSTKItem); a page asks its server for the product's data (requestData) each time it
 * is shown or given another product (refreshData), and tells the user when a request could not be
 * sent (handlePublishResult).
 */
public abstract class BaseStockFragment extends BaseFragment {
    /** The product shown; null until the stock page hands one. */
    protected STKItem stkItem;
    /** The page's name in the debug log: its class and its place in memory. */
    protected String instanceTag;
    /** A request is out and no answer has come yet: the page shows no "no data" text meanwhile. */
    protected boolean isLoading;
    protected Properties messageProperties;
    protected Properties configProperties;
    /** The "no data" text of the page's layout. */
    protected TextView noDataText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceTag = Integer.toHexString(System.identityHashCode(this));
    }

    public void setSTKItem(STKItem item) {
        stkItem = item;
    }

    @Override
    public void setItem(STKItem item) {
        setSTKItem(item);
    }

    @Override
    public void notifyStockChanged() {
        if (isResumed()) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /** Sends the page's request for the product's data. */
    protected void requestData() {
    }

    /** Loads the page's data again; a page sends its requests here. */
    @Override
    public void refreshData() {
    }

    /** A negative id means the request was not sent: says so, and stops waiting for it. */
    protected void handlePublishResult(int requestId) {
        if (requestId < 0) {
            isLoading = false;
            if (activity != null) {
                ToastUtil.showToast(activity, AccessChecker.getErrorMessage(activity, requestId));
            }
            if (host != null) {
                host.dismissProgress();
            }
        }
    }

    /** A page's own switch (chart shown, ...), kept across runs. */
    protected boolean getBooleanSetting(String key, boolean defaultValue) {
        String value = PrefsUtil.getString(getActivity(), key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    protected void saveBooleanSetting(String key, boolean value) {
        PrefsUtil.putString(getActivity(), key, String.valueOf(value));
    }
}
