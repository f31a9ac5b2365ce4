/* Stand-in for AdMob's load error (the ads SDK is not served here). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** What every stand-in load that finds no ad reports. */
    public static final LoadAdError NO_FILL = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
