package com.google.firebase.auth;

/** Plain stand-in for a Firebase credential (see {@link FirebaseAuth}). */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
