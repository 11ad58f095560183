package com.pellaza;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.trade.view.WebPageFragment;
import com.drateto.variable.utility.ConfigLoader;

import java.util.Properties;

/**
 * The web page of the web page of the FmtWebView function: the address and title the settings give under the function's
 * event name + "_URI" and "_TITLE", as the menu's web entries have them.
 */
public class FmtWebViewFragment extends WebPageFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        if (args != null) {
            Properties config = ConfigLoader.getConfig(activity);
            String event = args.getString("FunctionEvent", "");
            args.putString("webviewtitle", config.getProperty(event + "_TITLE", ""));
            args.putString("webviewrul", config.getProperty(event + "_URI", "about:blank"));
        }
        super.onAttach(activity);
    }
}
