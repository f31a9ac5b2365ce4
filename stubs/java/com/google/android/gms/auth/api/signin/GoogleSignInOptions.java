package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

/**
 * Plain stand-in for Google sign-in options (see {@link com.google.android.gms.auth.api.Auth}):
 * the stand-in signs in the configured account whatever is requested.
 */
public class GoogleSignInOptions implements Api.ApiOptions.HasOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
