/*
 * Holds the static descriptors for a sign-in API. The public api, named "SignIn.API", builds
 * clients through SignInClientBuilder with SignInOptions. The private internalApi, named
 * "SignIn.INTERNAL_API", uses UnsupportedSignInClientBuilder, which throws NoSuchMethodError when
 * asked for a client. Each descriptor gets its own g_2 instance, and two Scope values for
 * "profile" and "email" are created alongside.
 */
package auth.signin;

import com.google.android.gms.common.api.Scope;

import internal.DefaultSignInClient;

public final class SignInApi {
    private static final com.google.android.gms.common.api.a_2.g_2<DefaultSignInClient> clientKey = new com.google.android.gms.common.api.a_2.g_2<>();

    private static final com.google.android.gms.common.api.a_2.g_2<DefaultSignInClient> internalClientKey = new com.google.android.gms.common.api.a_2.g_2<>();

    public static final com.google.android.gms.common.api.a_2.a_3<DefaultSignInClient, SignInOptions> clientBuilder = new SignInClientBuilder();

    private static final com.google.android.gms.common.api.a_2.a_3<DefaultSignInClient, Object> internalClientBuilder = new UnsupportedSignInClientBuilder();

    private static final Scope profileScope = new Scope("profile");

    private static final Scope emailScope = new Scope("email");

    public static final com.google.android.gms.common.api.a_2<SignInOptions> api = new com.google.android.gms.common.api.a_2<>("SignIn.API", clientBuilder, clientKey);

    private static final com.google.android.gms.common.api.a_2<Object> internalApi = new com.google.android.gms.common.api.a_2<>("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
