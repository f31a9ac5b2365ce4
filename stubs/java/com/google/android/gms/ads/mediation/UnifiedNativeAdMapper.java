/* Stand-in for AdMob's native ad mapper (the ads SDK is not served here): it maps nothing. */
package com.google.android.gms.ads.mediation;

public abstract class UnifiedNativeAdMapper {
}
