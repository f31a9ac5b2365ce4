package com.google.firebase.auth;

/** Plain stand-in for a Firebase user (see {@link FirebaseAuth}): its uid is its id token. */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
