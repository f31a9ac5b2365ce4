/* Stand-in for the AdFalcon SDK (not served): an ad, banner or interstitial. */
package com.noqoush.adfalcon.android.sdk;

public interface ADFAd {
}
