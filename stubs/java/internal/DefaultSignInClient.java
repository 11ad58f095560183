package internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

/**
 * Stand-in for the sign-in client of Google Play services (obfuscated, not served). Sign-in is not
 * rebuilt: the client keeps the options it is built with (auth.signin.SignInOptions) and connects
 * to nothing.
 */
public class DefaultSignInClient implements com.google.android.gms.common.api.a_2.f_2 {
    private final Object options;

    public DefaultSignInClient(Context context, Looper looper, boolean requiresSignIn, ClientSettings config,
                               Object options,
                               com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                               com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.options = options;
    }
}
