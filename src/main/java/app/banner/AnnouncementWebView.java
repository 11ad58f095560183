package app.banner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.widget.DratetoWebView;
import util.DebugConfig;

/*
 * 公告
 */
public class AnnouncementWebView extends DratetoWebView {
	private String url;
	private Context context;
	private AnnouncementClickListener clickListener;

	public void  setAnnouncementClickListener(AnnouncementClickListener l){
		clickListener = l;
	}
	public void setUrl(String[] a){
		if(a.length > 0)
			url = a[0];
		if(TextUtils.isEmpty(url))
			return;
		if(url.length() > 5 && url.indexOf("free;") > -1 )
			url = url.substring(url.indexOf("free;") + 5);
		setWebViewClient(new FreeUrlWebViewClient());
		loadUrl(url);
	}
	protected AnnouncementWebView(){
		super(null);
	}

	public interface AnnouncementClickListener {
		/**
		 * @param link 要連結的網址
		 */
		public void onAnnouncementClick(String link);
	}

	private class FreeUrlWebViewClient extends WebViewClient {
		private String stripFreePrefix(String result){
			if(true == isFreeUrl(result))
				result = result.substring(result.indexOf("free;") + 5);
			return result;
		}

		private boolean handleUrl(WebView view, String url) {
			context = view.getContext();
			if(url.startsWith("intent://")){
		        try{
		        	Intent intent = Intent.parseUri(url, 0);
		        	// Adding the browsable category and clearing component and selector leave the
		        	// system to pick a target that accepts browser-launched intents, not one named
		        	// in the link.
		        	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        	intent.setComponent(null);
		        	intent.setSelector(null);
		            context.startActivity(intent);
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
			}else{
				boolean result = DratetoWebView.tryOpenUrl(context, url);
				if(result == false && !AnnouncementWebView.this.isHandledUrl(url)){
					clickListener.onAnnouncementClick(url);
				}
			}
			// Returning true stops the web view from navigating, so the announcement stays shown.
			return true;
		}
		
		private boolean isFreeUrl(String result){
			if(result.length() > 5 && result.indexOf("free;") > -1 )
				return true;
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(true == isFreeUrl(url)){
				url = stripFreePrefix(url);
				DebugConfig.log("SecuritiesWebView open url == " + url);
				return handleUrl(view, url);
			}
			return handleUrl(view, url);
		}
	}

}
