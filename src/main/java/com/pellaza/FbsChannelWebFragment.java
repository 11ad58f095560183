/*
 * Embeds a channel web page in this fragment and passes it the channel code, optional user extra
 * info and the EC-KEY and FBSID arguments. The view is inflated and configured once and kept in
 * rootView. Later calls only redo the action bar and progress steps and return the same view.
 */
package com.pellaza;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateto.securities.object.UserGroup;
import com.drateto.trade.view.ChannelWebFragment;
import com.drateto.trade.view.ChannelWebView;

public class FbsChannelWebFragment extends ChannelWebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The action bar is set up or hidden on every call, even when the cached rootView is
        // reused below.
        if (showActionBar) {
            setupActionBar(inflater, container);
        } else {
            getActionBar().hide();
        }

        // rootView survives view recreation, so the web view is built and configured only the
        // first time; later calls return the same view with its page still loaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.drateto_channel_webview,
                    null);
            ViewGroup viewGroup = rootView.findViewById(R.id.content);

            webView = new ChannelWebView(this, true) {
                @Override
                public String getChannel() {
                    return FbsChannelWebFragment.this.channelCode;
                }

                @Override
                public String getExtra() {
                    // User extra info is sent as text only when sendUserExtra is set; otherwise
                    // the extra is an empty string, never null.
                    return FbsChannelWebFragment.this.sendUserExtra ? UserGroup.getInstance()
                            .getExtraInfo().toString() : "";
                }

                @Override
                public Object getPrevious() {
                    return null;
                }
            };
            // Missing keys default to empty strings, and each setter below runs only for a
            // non-empty value, so an absent argument leaves that setter uncalled.
            final String EC_KEY = arguments.getString("EC-KEY", "")
                    , FBSID = arguments.getString("FBSID", "");
            if(!TextUtils.isEmpty(EC_KEY)) webView.setEc_key(EC_KEY);
            if(!TextUtils.isEmpty(FBSID)) webView.setFbsid(FBSID);
            configureWebView();

            webView.setEmbedded(true);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 together with MATCH_PARENT lets the web view fill the free space of the
            // content container.
            params.weight = 1;

            viewGroup.addView(webView, params);
        }
        // Progress is hidden on every call, including when the cached view is returned.
        functionHost.setProgressVisible(false);
        return rootView;
    }
}
