package com.google.android.gms.auth.api.signin;

/**
 * Plain stand-in for a signed-in Google account (see
 * {@link com.google.android.gms.auth.api.Auth}): its id is the email, its id token names it.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return email;
    }

    public String getIdToken() {
        return "id-token:" + email;
    }
}
