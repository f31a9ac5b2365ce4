/* Stand-in for AdMob's start-up listener (the ads SDK is not served here). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
