package com.drateto.securities.phone.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellaza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen that asks the user to agree to the permissions the app (appName) needs before it starts:
 * the subclass sets the permissions and the layout; on agreeing, the ones not yet granted are requested,
 * and once they are answered (or when all were granted already) onAgreeCompleted goes on.
 */
public abstract class AgreeAuthorityActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 1;

    protected String[] permissions = new String[0];
    protected String appName = "";

    /** The user agreed and the permissions were answered. */
    protected abstract void onAgreeCompleted();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (missingPermissions().length == 0) {
            onAgreeCompleted();
        }
    }

    /** The layout set: shows the app's name and hooks its agree button. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        TextView message = findViewById(R.id.agree_authority_message);
        if (message != null) {
            message.setText(appName);
        }
        View agree = findViewById(R.id.agree);
        if (agree != null) {
            agree.setOnClickListener(view -> requestMissing());
        }
    }

    private void requestMissing() {
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            onAgreeCompleted();
        } else {
            ActivityCompat.requestPermissions(this, missing, REQUEST_PERMISSIONS);
        }
    }

    private String[] missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            onAgreeCompleted();
        }
    }
}
