package q6;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.utility.ConfigLoader;

/**
 * The address of a web function: the trading parameters' URL_<name> when the server gives one, else
 * the test address when the function settings have WebAuction_TestMode=Y, else the production one.
 */
public class AuctionUrlBuilder {
    public static String getUrl(Context context, TPLibAdapter adapter, String name, String testUrl, String prodUrl) {
        String url = TPParameters.getInstance().getUrlByName(name);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        boolean testMode = "Y".equals(ConfigLoader.loadFunctionProperties(context).getProperty("WebAuction_TestMode"));
        return testMode ? testUrl : prodUrl;
    }
}
