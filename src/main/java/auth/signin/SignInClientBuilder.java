/*
 * Creates the client for SignInApi.api, turning the untyped options into SignInOptions and passing
 * everything else on to DefaultSignInClient unchanged.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import internal.DefaultSignInClient;

final class SignInClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, ClientSettings clientSettings, Object options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
        // Any object that is not SignInOptions throws ClassCastException here; a null one falls
        // back to SignInOptions.DEFAULT below.
        SignInOptions signInOptions = (SignInOptions) options;
        if (signInOptions == null) {
            signInOptions = SignInOptions.DEFAULT;
        }
        return new DefaultSignInClient(context, looper, true, clientSettings, signInOptions, connectionCallbacks, failedListener);
    }
}
