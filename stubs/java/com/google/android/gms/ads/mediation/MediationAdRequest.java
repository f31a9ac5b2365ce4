/* Stand-in for AdMob's mediation request (the ads SDK is not served here): nothing of it is read. */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
