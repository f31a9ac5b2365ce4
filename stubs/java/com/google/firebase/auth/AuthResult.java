package com.google.firebase.auth;

/** Plain stand-in for the result of a Firebase sign-in (see {@link FirebaseAuth}). */
public interface AuthResult {
    FirebaseUser getUser();
}
