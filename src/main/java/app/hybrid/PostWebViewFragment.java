package app.hybrid;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.trade.view.WebPageFragment;
import com.drateto.variable.utility.ConfigLoader;

import storage.PreferenceStore;

/**
 * A web service page of the broker (FBS_PostWebView): the service FUTURE_NAME names, at the address
 * the settings give under FUTURE_NAME + "_URI", titled TITLE. A page opened with a transaction id
 * (TXID, PLATFORM) is posted the sign-in data that PostDataBuilder builds for it.
 */
public class PostWebViewFragment extends WebPageFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        if (args != null) {
            String service = args.getString("FUTURE_NAME", "");
            args.putString("webviewtitle", args.getString("TITLE", ""));
            args.putString("webviewrul", ConfigLoader.getConfig(activity).getProperty(service + "_URI", "about:blank"));
            PreferenceStore settings = new PreferenceStore(activity);
            settings.load();
            args.putString("postData", new PostDataBuilder().buildPostData(activity, settings, args));
        }
        super.onAttach(activity);
    }
}
