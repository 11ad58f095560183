package app.hybrid;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.trade.view.WebPageFragment;
import com.drateto.variable.utility.ConfigLoader;

/**
 * A web service page of the broker (FBS_PostWebView): the service FUTURE_NAME names, at the address
 * the settings give under FUTURE_NAME + "_URI", titled TITLE. The sign-in data such a page is posted
 * with (TXID, PLATFORM) are built by PostDataBuilder, which needs the maker's encoder library and
 * stays out of the build, so the page opens without them.
 */
public class PostWebViewFragment extends WebPageFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        if (args != null) {
            String service = args.getString("FUTURE_NAME", "");
            args.putString("webviewtitle", args.getString("TITLE", ""));
            args.putString("webviewrul", ConfigLoader.getConfig(activity).getProperty(service + "_URI", "about:blank"));
        }
        super.onAttach(activity);
    }
}
