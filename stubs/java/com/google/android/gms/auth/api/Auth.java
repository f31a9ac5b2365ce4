package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

import standin.LocalApi;

/**
 * Plain stand-in for Google sign-in (play-services-auth signs in only through Google Play
 * services, which this machine lacks): the sign-in API connects at once, and its sign-in screen
 * ({@link com.google.android.gms.auth.api.signin.SignInHubActivity}) signs in the configured
 * account.
 */
public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = LocalApi.create("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
