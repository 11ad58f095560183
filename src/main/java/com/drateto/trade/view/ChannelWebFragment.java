/*
 * Hosts a channel web page inside a trade fragment. onCreate decodes the "code" argument into a
 * channel code plus two Y/N flags. onCreateView builds the web view once per view lifetime,
 * applying the optional "Features" argument and the configureWebView hook before initialize.
 * onViewCreated then shows or hides the action bar according to the first flag. The anonymous web
 * view from createWebView reads channelCode and sendUserExtra from this fragment, so onCreate must
 * set both before the view is built.
 */
package com.drateto.trade.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resource.LayoutResources;
import app.resource.OrderDrawableIds;
import app.resource.ViewIds;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.AppSettings;

public class ChannelWebFragment extends BaseTradeFragment{
	private ViewGroup container;
	protected DratetoWebViewExt webView;
	protected View rootView;
	protected View leftButton;
	protected String pageTitle;
	protected String channelCode;
	protected boolean showActionBar;
	protected boolean sendUserExtra;
	private STKItem stkItem;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes on to the web view after the base class has handled it.
		webView.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The code has the form channel@actionBarFlag@extraFlag. For "ABC@N", channelCode is
		// "ABC", showActionBar becomes false and sendUserExtra keeps its default of true. An empty
		// segment, as in "ABC@@N", leaves its flag at the default, and any value other than Y
		// (case-insensitive) turns that flag off.
		String code = arguments.getString("code", "");
		pageTitle = arguments.getString("name", "劵商功能");
		this.stkItem = arguments.getParcelable("stkitem");
		channelCode = "";
		showActionBar = true;
		sendUserExtra = true;
		if (!TextUtils.isEmpty(code)) {
			String[] words = code.split("@");
			channelCode = words[0];
			if (words.length > 1) {
				if (!TextUtils.isEmpty(words[1])) {
					showActionBar = words[1].equalsIgnoreCase("Y");
				}
			}
			if (words.length > 2) {
				if (!TextUtils.isEmpty(words[2])) {
					sendUserExtra = words[2].equalsIgnoreCase("Y");
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = container;
		// rootView is kept while the fragment holds its view. onDestroyView clears it, so a new
		// web view is built each time the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(LayoutResources.drateto_channel_webview, null);
			ViewGroup content = rootView.findViewById(ViewIds.content);
			webView = createWebView();
			// Features must be applied before configureWebView and initialize(true), because both
			// run on the view as configured here.
			String wvprops = arguments.getString("Features","");
			if (!TextUtils.isEmpty(wvprops)) {
                webView.setWvprops(wvprops);
            }
			configureWebView();
			webView.initialize(true);
			LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        // Weight 1 lets the web view take the remaining space in the content layout.
	        webParams.weight = 1;
			content.addView(webView, webParams);
		}
    	
        functionHost.setProgressVisible(false);  //不顯示loadingBar
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these references makes the next onCreateView rebuild the layout and web view
		// instead of returning the old rootView.
		leftButton = null;
		rootView = null;
		webView = null;
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The container saved in onCreateView is used as the parent for inflating the custom bar
		// layout.
		if (showActionBar) {
			setupActionBar(LayoutInflater.from(hostActivity), container);
		} else {
			this.getActionBar().hide();
		}
	}

	/**
	 * 建立 WebView
	 */
	protected DratetoWebViewExt createWebView() {
		// The anonymous subclass binds the channel and the extra data to this fragment's parsed
		// arguments, instead of using the defaults in ChannelWebView.
		return new ChannelWebView(this, true) {

			@Override
			public Object getPrevious() {
				return null;
			}

			@Override
			public String getChannel() {
				return channelCode;
			}

			@Override
			public String getExtra() {
				// User data reaches the page only when the third code segment did not turn it off;
				// otherwise an empty string is sent.
				return sendUserExtra ? UserGroup.getInstance().getUserData().toString() : "";
			}

			@Override
			protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
				// With no bound device, null is returned and the request is left alone. With a
				// bound device, the interceptor is attached to the fragment's current web view,
				// and the parent handling is used only when the interceptor gives no response.
				if (AppSettings.isBindDevice) {
					resourceInterceptor.attach(ChannelWebFragment.this.webView);
					WebResourceResponse webResponse = resourceInterceptor.intercept(view,request);
					return (webResponse != null) ? webResponse : super.interceptRequest(view, request);
				}
				return null;
			}
		};
	}
	
	/**
	 * 設定 ActionBar
	 * @param inflater 用來載入 ActionBar 版面
	 * @param container 版面的父容器
	 * @return ActionBar 的自訂版面
	 */
	protected View setupActionBar(LayoutInflater inflater, ViewGroup container) {
		this.actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(null);
		actionBar.setDisplayShowTitleEnabled(false);
		View v = inflater.inflate(LayoutResources.trade_actionbar_normal, container, false);
	    
	    // The left button is found by its tag. Its text comes from the BACK property only when it
	    // is a Button, and pressing it pops this fragment off the back stack.
	    leftButton = v.findViewWithTag("BtnLeft");
	    if (leftButton instanceof Button) {
	    	((Button)leftButton).setText(appProperties.getProperty("BACK", ""));
	    }
	    // A refreshCount of zero gives the left button a transparent background.
	    if (AppSettings.refreshCount == 0) {
	    	leftButton.setBackgroundResource(OrderDrawableIds.phn_btn_selector_transparent);
	    }
	    leftButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		getFragmentManager().popBackStack();
	    	}
	    });
	    
	    Button b = (Button)v.findViewWithTag("BtnRight");
	    // INVISIBLE hides the right button but keeps its space in the bar layout.
	    b.setVisibility(View.INVISIBLE);
	    TextView tv = (TextView)v.findViewWithTag("Text");
	    tv.setTextColor(Color.WHITE);
	    tv.setText(pageTitle);
	        
	    actionBar.setCustomView(v);
	    return v;		
	}

	/**
	 * 建構後的組態（可覆寫調整細節）
	 */
	protected void configureWebView() {
	}
	
}
