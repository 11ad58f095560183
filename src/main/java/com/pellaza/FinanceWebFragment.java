/*
 * Full-screen web page with a fixed title. Its URL is the robot URL from ACCInfo followed by the
 * current user's id passed through fbcode.encodeParam. onCreateView builds a custom action bar
 * with a back button and hidden zoom buttons, then creates the web view, loads the URL and places
 * the view in the layout. Links starting with touchstockfbs go to FunctionLauncher instead of
 * loading, and the back key steps back through web history.
 */
package com.pellaza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fubon.securities.fbcode;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.widget.DratetoWebView;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import launcher.FunctionLauncher;

public class FinanceWebFragment extends BaseFragment {

    private String url;
    private DratetoWebView webView;
    private String title;
    private View rootView;

    public FinanceWebFragment() {
        title = "理財悍將";
        // The URL is fixed when the fragment is constructed, so it carries the user who is current
        // at that moment.
        url = ACCInfo.getInstance().getFbsRobotUrl() + fbcode.encodeParam(UserGroup.getInstance().getCurrentUser().getId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is attached by the
        // fragment framework.
        rootView = inflater.inflate(R.layout.fbs_security_webview, container, false);

        View zoomActionBar = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
        DratetoActionBarButton left = (DratetoActionBarButton) zoomActionBar
                .findViewById(R.id.actionbar_left);
        // The label comes from the messages properties and is empty if the key is missing; a click
        // pops this fragment off the back stack.
        left.setText(messages.getProperty("BACK", ""));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView title = zoomActionBar.findViewById(R.id.actionbar_title);
        title.setTextSize(com.drateto.variable.utility.DisplayUtil.scaleTextSize(hostActivity, 20));
        title.setText(this.title);
        title.setGravity(Gravity.CENTER);

        // INVISIBLE rather than GONE, so the zoom buttons still take their layout space in the
        // bar.
        View zoom_right = (DratetoActionBarButton) zoomActionBar.findViewById(R.id.actionbar_zoom_right);
        View zoom_left = (DratetoActionBarButton) zoomActionBar.findViewById(R.id.actionbar_zoom_left);
        zoom_right.setVisibility(View.INVISIBLE);
        zoom_left.setVisibility(View.INVISIBLE);

        // Replaces the default action bar content with the inflated bar, with the home display
        // turned off and the background cleared.
        getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);
        getCustomActionBar().setCustomView(zoomActionBar);

        webView = new DratetoWebView(hostActivity);
        // The client is set before loadUrl, so even the first page's links go through its
        // touchstockfbs check.
        webView.setWebViewClient(new TouchStockUrlClient());

        webView.loadUrl(url);

        // The holder layout is made visible and stretched to its parent, and the web view is added
        // to fill it.
        LinearLayout layout = rootView.findViewById(R.id.layout_view);
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(0xFF0000FF);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.invalidate();
        layout.requestLayout();
        layout.invalidate();

        return rootView;
    }

    private class TouchStockUrlClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The "DratetoAction" query value and the full URL go to FunctionLauncher with code
            // 100121. Uri.getQueryParameter gives null when the key is absent. Returning true
            // stops the WebView from loading the link.
            if (url.startsWith("touchstockfbs")) {
                final Uri uri = Uri.parse(url);
                final String dratetoAction = uri.getQueryParameter("DratetoAction");
                FunctionLauncher.getInstance((IFunction) hostActivity).launch(FunctionLauncher.PAGE_ACCOUNT_QUERY, dratetoAction, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusable in touch mode so the root view can receive key events for this listener.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed whether or not there is history, so on the first page the key
                // does nothing here; leaving goes through the action bar button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
