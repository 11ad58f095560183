package app.fund.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.drateto.function.BaseFragment;
import com.drateto.function.fondation.FondationTelegramHelper;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.ToastUtil;

import java.util.HashMap;

/**
 * A page of a fund's detail screen: it asks the quote server for its part of the fund's data
 * (function getStatsKey, of type getPageType, for the fund stockCode), reads the answer
 * (parseQuote) and shows it on the main thread (handleMessage, through handler). A page that gets
 * no data asks again a few times (retryCount) before it gives up (onRetryLimitReached).
 */
public abstract class BaseStockFragment extends BaseFragment {
    /** The fund shown. */
    protected String stockCode;
    /** The times the page has asked again for data that did not come. */
    protected int retryCount;
    /** The page is out of sight (stopped): a failed request is not told to the user. */
    protected boolean isStopped;
    /** The page arguments ("firstView": the page was the first one opened). */
    protected Bundle extras;

    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (getView() != null) {
                BaseStockFragment.this.handleMessage(msg);
            }
            return true;
        }
    });

    abstract String getStatsKey();

    abstract String getPageType();

    abstract void parseQuote(QuoteEvent event);

    abstract void handleMessage(@NonNull Message msg);

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getPageArgs();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /** Asks for the page's data; the answer comes to parseQuote. */
    void sendRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("stk", stockCode);
        params.put("type", getPageType());
        FondationTelegramHelper.request(getStatsKey(), params, mainHost, context, isStopped, properties,
                new FondationTelegramHelper.ResultCallback() {
                    @Override
                    public void onResult(QuoteEvent event) {
                        parseQuote(event);
                    }
                }, null);
    }

    /** No data came after the retries: says so. */
    void onRetryLimitReached() {
        if (!isStopped && context != null) {
            ToastUtil.show(context, properties.getProperty("LISTVIEW_NO_DATA", "--"));
        }
    }

    /** Opens another function (the menu, ...) with its Config. */
    void switchPage(String functionEvent, Bundle config) {
        switchFunction(functionEvent, config);
    }
}
