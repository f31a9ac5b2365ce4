/*
 * AdFalcon's adapter (not served): its AdFalcon adapter's server parameters, set from the
 * mediation setup: the AdFalcon site id.
 */
package com.google.ads.mediation.adfalcon;

public class AdFalconServerParameters {
    public String siteID;
}
