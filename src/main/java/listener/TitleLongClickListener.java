package listener;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Toast;

import app.net.NetworkManager;

/**
 * Long press on a screen title (the charge screen's, while the app is not fixed to the test
 * servers): shows the app's version and the socket servers it connects to.
 */
public class TitleLongClickListener implements View.OnLongClickListener {
    private final Activity activity;

    public TitleLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version = "?";
        }
        Toast.makeText(activity, version + " " + NetworkManager.getInstance().getSocketNames(), Toast.LENGTH_LONG).show();
        return true;
    }
}
