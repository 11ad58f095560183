/*
 * Declares a connectable client that takes a SignInCallback through onResponse.
 */
package auth.signin;

import internal.SignInCallback;

public interface SignInClient extends com.google.android.gms.common.api.a_2.f_2 {

    void onResponse(SignInCallback callback);

    void connect();
}
