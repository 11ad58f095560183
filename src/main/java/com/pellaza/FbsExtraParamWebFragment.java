/*
 * Web fragment whose web view can append three extra query parameters to its HTTP parameter
 * string: date, EC-KEY and FBSID, all built from user 0's id. onCreate reads the
 * AppendFbsExtraParam argument and builds the ExtraParams once. The web view made in createWebView
 * reads both each time it builds its parameters.
 */
package com.pellaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fubon.securities.fbcode;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.view.ChannelWebFragment;
import com.drateto.trade.view.ChannelWebView;

import app.net.NetworkManager;

import util.NetworkUtils;

public class FbsExtraParamWebFragment extends ChannelWebFragment {

    private ExtraParams extraParams;
    private boolean appendExtraParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extraParams = new ExtraParams();
        // Bundle.getBoolean returns false when the key is absent, so parameters are appended only
        // when the caller sets this flag.
        appendExtraParams = arguments.getBoolean("AppendFbsExtraParam");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected DratetoWebViewExt createWebView() {
        ChannelWebView webView = new ChannelWebView(this, true) {
            @Override
            public String getChannel() {
                return channelCode;
            }

            @Override
            protected String buildHttpParameter() {
                // For example, if the parent returns "a=1", the result is
                // "a=1&date=...&EC-KEY=...&FBSID=...". setHttpParameter stores the extended string
                // on the view as well as returning it.
                String url = super.buildHttpParameter();
                if (appendExtraParams) {
                    url += "&";
                    url += extraParams.toString();
                    setHttpParameter(url);
                }
                return url;
            }
        };
        return webView;
    }

    public static class ExtraParams {
        String date;
        String ecKey;
        String fbsId;

        public ExtraParams() {
            date = "";
            ecKey = "";
            fbsId = "";
            refresh();
        }

        /**
         * Reads user 0 from UserGroup and a date formatted with NetworkManager's time offset.
         * EC-KEY encodes the id, a comma and the date without its first two characters: id X and
         * date ABCDEF give the text X,CDEF. FBSID encodes the id alone.
         */
        public void refresh() {
            final UserInfo info = UserGroup.getInstance().getUser(0);
            date = NetworkUtils.formatDateTime(NetworkManager.getInstance().timeOffset);
            String text = info.getId() + "," + date.substring(2);
            ecKey = fbcode.encode(text);
            fbsId = fbcode.encode(info.getId());
        }

        @Override
        public String toString() {
            // Values are joined as they are, in this fixed order, with no URL escaping here.
            return "date=" + date + "&EC-KEY=" + ecKey + "&FBSID=" + fbsId;
        }
    }
}
