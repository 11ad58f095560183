package observer;

import android.content.Intent;

/** Receives the activity results that the main activity passes on (BaseActivity.setActivityResultListener). */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
