/* Stand-in for AdMob's start-up status (the ads SDK is not served here): it carries nothing. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
