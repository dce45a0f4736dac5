/*
 * requestEmail records nothing and build keeps only the server client id, whereas the SDK's
 * options also carry the requested email scope.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's GoogleSignInOptions. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("Given String is empty or null");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
