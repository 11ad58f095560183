package app.dividend;

import android.os.Bundle;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PermissionFragment;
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
public abstract class BaseStockFragment extends BaseFragment implements PermissionFragment {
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
    protected TextView noDataView;
    /** The page's name in the debug log (instanceTag under the dealer pages' name). */
    protected String fragmentTag;
    /** The colour texts of the skin. */
    protected Properties themeProperties;
    /** The product the page's functions are checked against (AccessChecker.hasAccess). */
    protected STKItem accessGroup;
    /** False while the page sits in the stock page's pager out of sight. */
    protected boolean isVisibleToUser = true;
    /** The same, under the names other pages give them. */
    protected boolean canLoad = true;
    protected STKItem stockItem;
    protected IFunction pageHost;
    /** Shown as a part of a composite stock page (not as its own full page): a "see more" row opens the full page. */
    protected boolean showSeeMore;
    /** The page arguments the page was opened with (handed on when it opens another page). */
    protected Bundle pageData;
    /** The same, and the host and texts, under the names the company pages give them. */
    protected Bundle fragmentHost;
    protected IFunction activityCallback;
    protected Properties stringProps;
    protected Properties colorProps;
    protected TextView emptyView;
    /** Compact rows: the page is shown as a part of a composite stock page. */
    protected boolean simpleMode;
    /** The place (group and page) of the stock info page to come back to from a page opened here. */
    protected int backGroup;
    protected int backIndex;
    /** The app's settings texts (config.properties). */
    protected Properties configValues;
    /** The same, under the names the dealer pages give them. */
    protected boolean isActive = true;
    protected String fragmentName;
    protected android.app.ProgressDialog progressView;
    /** The page's name in the debug log (instanceTag under the company page's name). */
    protected String pageName;
    /** The stock database texts (labels of the company data rows). */
    protected Properties stockDatabase;
    /** True while the page is out of sight (its pager shows another page): it sends no request. */
    protected boolean isHidden;
    /** backGroup and backIndex under the company page's names. */
    protected int nativeBackGroup;
    protected int nativeBackIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceTag = Integer.toHexString(System.identityHashCode(this));
        fragmentTag = instanceTag;
        fragmentName = instanceTag;
        pageName = instanceTag;
        progressView = progressDialog;
        pageHost = host;
        pageData = getPageArgs();
        fragmentHost = pageData;
        activityCallback = host;
        simpleMode = isComposite;
        backGroup = pageData.getInt("NativeBackGroup", 0);
        backIndex = pageData.getInt("NativeBackIndex", 0);
        nativeBackGroup = backGroup;
        nativeBackIndex = backIndex;
        showSeeMore = isComposite && !getPageArgs().getBoolean("isSeeMore", false);
    }

    public void setStkItem(STKItem item) {
        setSTKItem(item);
    }

    public void setSTKItem(STKItem item) {
        stkItem = item;
        accessGroup = item;
        stockItem = item;
    }

    /** The product handed by the stock page (setSTKItem under the dealer pages' name). */
    public void setStockItem(STKItem item) {
        setStkItem(item);
    }

    @Override
    public void setItem(STKItem item) {
        setStockItem(item);
    }

    @Override
    public void notifyStockChanged() {
        if (isResumed()) {
            refreshData();
            onStockShown();
        }
    }

    /** The stock page shows this page's product again: a page asks for its data here. */
    public void onStockShown() {
        refreshOnShow();
        onShow();
    }

    public void onShow() {
    }

    public void refreshOnShow() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        canLoad = isVisibleToUser;
        isActive = isVisibleToUser;
        isHidden = !isVisibleToUser;
    }

    /**
     * The answer to a permission the page asked for (PermissionFragment, under the pages' name):
     * true when the page handled it.
     */
    public boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    @Override
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        return handlePermissionsResult(requestCode, permissions, grantResults);
    }

    /** The dealer pages' request of the product's dealers (under both names they give it). */
    protected void requestDealers() {
    }

    protected void loadData() {
    }

    /** The send result of a request (handlePublishResult under the dealer pages' name). */
    protected void sendRequest(int requestId) {
        handlePublishResult(requestId);
    }

    protected void startRequest(int requestId) {
        handlePublishResult(requestId);
    }

    protected void sendTelegram(int requestId) {
        handlePublishResult(requestId);
    }

    /** The message texts (getMessageProperties under the pages' name). */
    public Properties getLabels(android.app.Activity activity) {
        return getMessageProperties(activity);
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
        reloadData();
    }

    /** The same, under the name the chip pages give it. */
    public void reloadData() {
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

    protected boolean loadBoolean(String key, boolean defaultValue) {
        return getBooleanSetting(key, defaultValue);
    }

    protected void saveBoolean(String key, boolean value) {
        saveBooleanSetting(key, value);
    }

    /** A page's own choice kept across runs (a tab: 0 to max); a value out of range gives the default. */
    protected int getIntSetting(String key, int defaultValue, int max) {
        try {
            int value = Integer.parseInt(PrefsUtil.getString(getActivity(), key));
            return value >= 0 && value <= max ? value : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected void putIntSetting(String key, int value) {
        PrefsUtil.putString(getActivity(), key, String.valueOf(value));
    }

    protected int loadInt(String key, int defaultValue, int max) {
        return getIntSetting(key, defaultValue, max);
    }

    protected void saveInt(String key, int value) {
        putIntSetting(key, value);
    }

    /** Explains the page: its help page (an html file of the app's assets) over the page. */
    protected void showInfoPage(String page) {
        android.webkit.WebView web = new android.webkit.WebView(getActivity());
        web.loadUrl("file:///android_asset/" + page);
        new android.app.AlertDialog.Builder(getActivity()).setView(web)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
