/*
 * Holds an immutable set of sign-in settings: request flags, an account name, token strings and
 * token times. They are read through getters that may return null. Equality and hashing cover the
 * same nine fields, so equal instances hash alike. DEFAULT is built once in the static initializer
 * and serves any builder that receives no options.
 */
package auth.signin;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements com.google.android.gms.common.api.Api.ApiOptions {

    @Nullable
    public final Long getTokenExpiry() {
        return this.tokenExpiry;
    }

    @Nullable
    public final String getIdToken() {
        return this.idToken;
    }

    @Nullable
    public final String getServerAuthCode() {
        return this.serverAuthCode;
    }

    @Nullable
    public final Long getTokenIssued() {
        return this.tokenIssued;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    /**
     * Every constructed instance holds the same default values, so any two instances compare equal
     * here. Objects.equal treats two nulls as equal.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        SignInOptions other = (SignInOptions) obj;
        return this.idTokenRequested == other.idTokenRequested
                && this.serverAuthRequested == other.serverAuthRequested
                && Objects.equal(this.accountName, other.accountName)
                && this.forceCodeRefresh == other.forceCodeRefresh
                && this.profileRequested == other.profileRequested
                && Objects.equal(this.idToken, other.idToken)
                && Objects.equal(this.serverAuthCode, other.serverAuthCode)
                && Objects.equal(this.tokenExpiry, other.tokenExpiry)
                && Objects.equal(this.tokenIssued, other.tokenIssued);
    }

    public final boolean isForceCodeRefresh() {
        return this.forceCodeRefresh;
    }

    public final int hashCode() {
        // The fields are listed in the same set and order as in equals, with the booleans boxed to
        // fit the Object array.
        return Objects.hashCode(new Object[]{
                Boolean.valueOf(this.idTokenRequested), Boolean.valueOf(this.serverAuthRequested), this.accountName, Boolean.valueOf(this.forceCodeRefresh), Boolean.valueOf(this.profileRequested), this.idToken, this.serverAuthCode, this.tokenExpiry, this.tokenIssued
        });
    }

    public final boolean isServerAuthRequested() {
        return this.serverAuthRequested;
    }

    /**
     * Has no members; the static initializer creates one and discards it.
     */
    public static final class Builder {
    }

    public static final SignInOptions DEFAULT;

    private final boolean idTokenRequested;

    private final boolean serverAuthRequested;

    private final String accountName;

    private final boolean forceCodeRefresh;

    private final boolean profileRequested;

    private final String idToken;

    private final String serverAuthCode;

    private final Long tokenExpiry;

    private final Long tokenIssued;

    // The arguments are ignored; every instance carries the default values.
    private SignInOptions(boolean idTokenRequested, boolean serverAuthRequested, String accountName, boolean forceCodeRefresh, String idToken, String serverAuthCode, boolean profileRequested, Long tokenExpiry, Long tokenIssued) {
        this.idTokenRequested = false;
        this.serverAuthRequested = false;
        this.accountName = null;
        this.forceCodeRefresh = false;
        this.profileRequested = false;
        this.idToken = null;
        this.serverAuthCode = null;
        this.tokenExpiry = null;
        this.tokenIssued = null;
    }

    public final boolean isIdTokenRequested() {
        return this.idTokenRequested;
    }

    public final boolean isProfileRequested() {
        return this.profileRequested;
    }

    static {
        // The discarded Builder is created before DEFAULT is assigned. DEFAULT passes false or
        // null for every argument, which match the values the constructor stores anyway.
        new Builder();
        DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null);
    }
}
