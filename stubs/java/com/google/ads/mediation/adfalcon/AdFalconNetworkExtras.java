/*
 * AdFalcon's adapter (not served): extra parameters an app may hand the AdFalcon adapter with a
 * request; it takes none.
 */
package com.google.ads.mediation.adfalcon;

public class AdFalconNetworkExtras {
}
