package app.login;

import android.app.Activity;
import android.view.View;

import intent.AccessChecker;

/** Makes a view of a screen the way to the login: a tap on it opens the login page (CustomTpLogin). */
public class LoginViewHelper {
    private final Activity activity;

    public LoginViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessChecker.openLogin(activity);
            }
        });
    }
}
