package app.hybrid;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.drateto.trade.view.WebPageFragment;

import storage.PreferenceStore;

/**
 * A web service page of the broker (FBS_PostWebView): the service FUTURE_NAME names, at the address
 * ServiceConfigResolver gives it for the settings' environment (loadURLPosition: 0 official, 1 UAT,
 * 2 development), titled TITLE. A page opened with a transaction id (TXID, PLATFORM) is posted the
 * sign-in data that PostDataBuilder builds for it. A link of the page that carries an event's times
 * (STARTIME, ENDTIME) is added to the calendar (CalendarEventHandler) instead of loaded.
 */
public class PostWebViewFragment extends WebPageFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        if (args != null) {
            String service = args.getString("FUTURE_NAME", "");
            args.putString("webviewtitle", args.getString("TITLE", ""));
            PreferenceStore settings = new PreferenceStore(activity);
            settings.load();
            // before the post data, which uses up the notification's post data (FBSMC_POSTDATA) that picks its address
            args.putString("webviewrul", new ServiceConfigResolver().getConfigKey(service, settings.getInt("loadURLPosition", 0), settings));
            PostDataBuilder postData = new PostDataBuilder();
            postData.setAccountParts(args.getStringArray("TAZ_ACC"));
            postData.setArriveId(args.getString("arriveID", ""));
            postData.setBidAccount(args.getString("BLOCKST_ACC", ""));
            args.putString("postData", postData.buildPostData(activity, settings, args));
        }
        super.onAttach(activity);
    }

    @Override
    protected boolean interceptUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical() && uri.getQueryParameter("STARTIME") != null && uri.getQueryParameter("ENDTIME") != null) {
            new CalendarEventHandler(getActivity()).addCalendarEvent(url);
            return true;
        }
        return false;
    }
}
