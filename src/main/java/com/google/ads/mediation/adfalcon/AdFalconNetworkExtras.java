package com.google.ads.mediation.adfalcon;

/**
 * Extra parameters an app may hand the AdFalcon adapter with a request; it takes none.
 */
public class AdFalconNetworkExtras {
}
