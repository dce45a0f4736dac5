/*
 * Success here means only that an account is present; the SDK reads it from a Status.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's GoogleSignInResult. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
