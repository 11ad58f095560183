/*
 * Shows a banner page in a transparent web view, plus a "more" link. Both send a
 * NewPortalActivities event through ActionManager and then send the user to an outside app.
 * onCreate computes a scale from screen width, which onCreateView uses for title text size. After
 * the first layout, the web view height is set to keep a 382 by 95 banner ratio. Taps inside the
 * banner open in an external app, not in the view.
 */
package app.banner;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import intent.ActionManager;
import storage.PreferenceStore;

/*
 * 新分頁圖片型廣告
 */
public class PortalActivitiesFragment extends BaseFragment {
	/**
	 * Screen width divided by 480. It is set in onCreate, which runs before onCreateView reads it.
	 */
	private float widthScale;
	private WebView webView;

	public static PortalActivitiesFragment newInstance() {
		PortalActivitiesFragment portalActivitiesFragment = new PortalActivitiesFragment();
		return portalActivitiesFragment;
	}

	/**
	 * sendPortalEvent 「廣告內容」及「更多活動」統一送出 NewPortalActivities 事件。
	 * 
	 * @param url
	 *            對應「廣告內容」及「更多活動」url。若為「更多活動」url值為空。
	 */
	private void sendPortalEvent(String url) {
		Bundle params = new Bundle();
		params.putString("FunctionEvent", "NewPortalActivities");
		if (!TextUtils.isEmpty(url)) {
			params.putString("url", url);
		}
		ActionManager.reset();
		ActionManager.launch(activity, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Scaling TextSize by screen width. */
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScale = ((float) dm.widthPixels / 480.0f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fbs_new_portal_activities,
				container, false);
		ThemeUtils.applyTitleTheme(activity, view);

		final TextView title = (TextView) view
				.findViewById(R.id.title_activities);
		final TextView moreTitle = view.findViewById(R.id.tv_more);

		// E.g. a 1080 px wide screen gives scale 2.25 and 40.5, which the int cast cuts to 40. The
		// size is then applied in raw pixels.
		float textSize = (int) (widthScale * 18);

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		moreTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		moreTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The store is cleared and menu mode "8" is written before the event is sent, the
				// same order the banner link handler uses.
				PreferenceStore prefs = new PreferenceStore(activity);
				prefs.clear();
				prefs.put("FBS_MenuMode", "8");

				sendPortalEvent("");

				// Leaving the app needs confirmation. Cancelling or pressing back only dismisses
				// the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("訊息通知")
						.setMessage("是否確定離開「範例證券」前往「優惠活動」網頁。")
						.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();

										intent.setAction(Intent.ACTION_VIEW);
										// Url為優惠活動
										intent.setData(Uri
												.parse("https://www.securities.example/News/EventAll "));

										activity.startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		webView = (WebView) view.findViewById(R.id.webView);

		// 設定透明
		webView.setBackgroundColor(0);
		// Both the colour and the background drawable alpha are zeroed, so the layout behind shows
		// through the page.
		webView.getBackground().setAlpha(0);

		webView.setWebViewClient(new PortalWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);

		webView.loadUrl("https://www.securities.example/wcm/cross_platform/banner/banner_a1.htm");
		// The view width is known only after layout, so the height is set in this callback.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						float scale = webView.getWidth() / 382f;
						final ViewGroup.LayoutParams params = webView
								.getLayoutParams();
						// Keeps the 382 by 95 ratio, rounded to nearest; e.g. width 764 gives
						// scale 2 and height 190.5, stored as 190.
						params.height = (int) ((95 * scale) + 0.5);
						webView.requestLayout();
						// The listener removes itself, so the resize happens only once and later
						// layouts keep this height.
						webView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
		return view;
	}

	private class PortalWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Redraws the view once the page finishes loading.
			webView.invalidate(); // 刷新WebView
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link tapped in the banner comes here. The store gets menu mode 8, the event
			// carries the link, and the link goes to any app that handles ACTION_VIEW.
			PreferenceStore prefs = new PreferenceStore(activity);
			prefs.clear();
			prefs.put("FBS_MenuMode", "8");

			// send event including url.
			sendPortalEvent(url);

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				activity.startActivity(i);
			} catch (ActivityNotFoundException e) {
				// No installed app can open this url; ignore the tap.
			}
			// Returning true keeps the banner loaded in the view, even when no app could take the
			// link.
			return true;
		}
	}
}
