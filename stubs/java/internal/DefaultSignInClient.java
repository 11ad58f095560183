package internal;

import android.content.Context;
import android.os.Looper;

import auth.signin.SignInClient;
import auth.signin.SignInOptions;
import common.ClientConfig;

/**
 * Stand-in for the sign-in client of Google Play services (obfuscated, not served). Sign-in is not
 * rebuilt: the client keeps its options and the callback it is handed, and connects to nothing.
 */
public class DefaultSignInClient implements SignInClient {
    private final SignInOptions options;
    private SignInCallback callback;

    public DefaultSignInClient(Context context, Looper looper, boolean requiresSignIn, ClientConfig config,
                               SignInOptions options,
                               com.google.android.gms.common.api.d_2.a_2 connectionCallbacks,
                               com.google.android.gms.common.api.d_2.b_2 failedListener) {
        this.options = options;
    }

    @Override
    public void connect() {
    }

    @Override
    public void onResponse(SignInCallback callback) {
        this.callback = callback;
    }
}
