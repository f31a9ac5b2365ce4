/* Stand-in for the Tellalin SDK's native ad (not served); the stand-in SDK never gives one. */
package com.tellalin.sdk.pokktnativead;

public class TellalinNativeAd {
    public void destroy() {
    }
}
