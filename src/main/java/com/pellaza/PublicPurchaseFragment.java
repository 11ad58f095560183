package com.pellaza;

import android.app.Activity;
import android.os.Bundle;

import app.hybrid.PostWebViewFragment;

/**
 * The public tender offer page (PublicPurchase): the broker's FBSMERGE web service, as the order
 * menu's tender offer entry opens it.
 */
public class PublicPurchaseFragment extends PostWebViewFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        if (args != null && !args.containsKey("FUTURE_NAME")) {
            args.putString("FUTURE_NAME", "FBSMERGE");
            args.putString("TXID", "FBSMERGE");
            args.putString("PLATFORM", "A");
            args.putString("TITLE", "\u516c\u958b\u6536\u8cfc");
        }
        super.onAttach(activity);
    }
}
