/*
 * Supplies the builder behind SignInApi's internal descriptor. Asking it for a client always fails
 * with NoSuchMethodError, whatever arguments are passed.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

final class UnsupportedSignInClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, ClientSettings clientSettings, Object options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
        throw new NoSuchMethodError();
    }
}
