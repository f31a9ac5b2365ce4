package com.google.firebase.auth;

/** Plain stand-in for Firebase's Google provider (see {@link FirebaseAuth}). */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
