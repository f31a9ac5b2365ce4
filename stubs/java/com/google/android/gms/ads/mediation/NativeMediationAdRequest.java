/* Stand-in for AdMob's native mediation request (the ads SDK is not served here). */
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {
    boolean isAdMuted();
}
