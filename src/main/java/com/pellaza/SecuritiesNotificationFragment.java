package com.pellaza;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.trade.view.WebPageFragment;

/**
 * The web page of the SECURITIES_NOTIFICATION function (the bulletins and announcements): the opener's Param gives
 * its address and title; the login flow's securities notice gives its message instead of an address, shown as the page.
 */
public class SecuritiesNotificationFragment extends WebPageFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        String[] param = args == null ? null : args.getStringArray("Param");
        if (param != null && param.length > 1) {
            String page = param[0] == null ? "" : param[0];
            args.putString("webviewtitle", param[1]);
            args.putString("webviewrul", page.contains("://") ? page : "data:text/html;charset=utf-8," + Uri.encode(page));
        }
        super.onAttach(activity);
    }
}
