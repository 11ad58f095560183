package com.drateto.variable.object;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * What the app's activities do for their fragments: show pages and progress, reload data, and
 * handle the session.
 */
public interface ActivityCallbacks {
    void showPage(Bundle bundle);

    void startLoading();

    void hideProgress();

    void refreshData();

    void logoutIfNecessary();

    void logFileSaveError(Exception e, String message);

    View getFunctionLayout();

    /** Makes a fragment's own back button go back like the system back key. */
    default void attachActionButton(View backButton) {
        if (backButton != null && this instanceof Activity) {
            final Activity activity = (Activity) this;
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }
}
