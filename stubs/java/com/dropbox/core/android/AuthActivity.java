package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Plain stand-in for the Dropbox sign-in screen: holds the result of the last sign-in, which
 * {@link Auth#getOAuth2Token()} reads and unlinking clears.
 */
public class AuthActivity extends Activity {
    public static Intent result;
}
