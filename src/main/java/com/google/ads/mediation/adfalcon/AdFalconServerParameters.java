package com.google.ads.mediation.adfalcon;

/**
 * The AdFalcon adapter's server parameters, set from the mediation setup: the AdFalcon site id.
 */
public class AdFalconServerParameters {
    public String siteID;
}
