package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Plain stand-in for the Google sign-in screen: signs in the configured account at once and
 * returns it. The account is set by the system properties {@code signin.email} and
 * {@code signin.name} (defaults {@code reader@example.com}, {@code Reader}).
 */
public class SignInHubActivity extends Activity {
    static final String EXTRA_EMAIL = "signin.email";
    static final String EXTRA_NAME = "signin.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_EMAIL, System.getProperty(EXTRA_EMAIL, "reader@example.com"))
                .putExtra(EXTRA_NAME, System.getProperty(EXTRA_NAME, "Reader")));
        finish();
    }
}
