package com.pellaza;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.trade.view.WebPageFragment;
import com.drateto.variable.utility.ConfigLoader;

import java.util.Properties;

/**
 * The web page of the robot advisor (MENU_FBS_ROBOT): the address and title the settings give under the function's
 * event name + "_URI" and "_TITLE", as the menu's web entries have them.
 */
public class RobotFragment extends WebPageFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        if (args != null) {
            Properties config = ConfigLoader.getConfig(activity);
            String event = args.getString("FunctionEvent", "");
            args.putString("webviewtitle", config.getProperty(event + "_TITLE", "\u7406\u8ca1\u608d\u5c07"));
            args.putString("webviewrul", config.getProperty(event + "_URI", "about:blank"));
        }
        super.onAttach(activity);
    }
}
