package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the Dropbox Android sign-in (not served with the Dropbox SDK used here, whose
 * releases from 6.0 hold the Dropbox API alone). Starting the sign-in links the configured
 * account at once: its token, the system property {@code dropbox.token} (default
 * {@code local-dropbox-token}), is handed back by {@link #getOAuth2Token()}, as the real sign-in
 * does once the user returns, until {@link AuthActivity#result} is cleared.
 */
public class Auth {
    static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";

    public static void startOAuth2Authentication(Context context, String appKey) {
        AuthActivity.result = new Intent().putExtra(EXTRA_ACCESS_TOKEN,
                System.getProperty("dropbox.token", "local-dropbox-token"));
    }

    public static String getOAuth2Token() {
        Intent data = AuthActivity.result;
        return data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
    }
}
