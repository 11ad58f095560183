/*
 * Chooses which runtime permissions the inherited agreement screen asks for, based on the Android
 * version, and opens MyDrateto once the user agrees. Permissions and appName are assigned before
 * super.onCreate runs.
 */
package com.pellaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drateto.securities.phone.login.AgreeAuthorityActivity;
import com.drateto.variable.object.AppSettings;

@SuppressLint("MissingPermission")
public class PermissionsActivity extends AgreeAuthorityActivity {
    private FirebaseAnalytics analytics;

    /**
     * Finishes after starting MyDrateto, so pressing back does not return to the agreement screen.
     */
    @Override
    protected void onAgreeCompleted() {
        Intent intent = new Intent(this, MyDrateto.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // On Android 13 and later, POST_NOTIFICATIONS is listed only when no rationale is due, and
        // WRITE_EXTERNAL_STORAGE is requested only below Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                permissions = new String[]{
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                };
            }else {
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                };
            }
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CALL_PHONE
            };
        }
        appName = AppSettings.appVersion;
        super.onCreate(savedInstanceState);
        // The analytics instance is kept in a field but not used in this activity.
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.agree_authority_layout);
    }
}
