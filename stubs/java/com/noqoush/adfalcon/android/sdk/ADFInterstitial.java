/*
 * Stand-in for the AdFalcon SDK's interstitial (not served), not the ad network: in test mode a
 * load gives a test ad, which reports itself presented and dismissed when shown; otherwise no ad
 * is available.
 */
package com.noqoush.adfalcon.android.sdk;

import android.content.Context;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public class ADFInterstitial implements ADFAd {
    private ADFListener listener;
    private final boolean testMode;
    private boolean ready;

    public ADFInterstitial(Context context, String siteId, ADFListener listener, ADFTargetingParams params, boolean testMode) {
        this.listener = listener;
        this.testMode = testMode;
    }

    public void setListener(ADFListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        ready = testMode;
        if (listener == null) return;
        if (ready) listener.onLoadAd(this);
        else listener.onError(this, ADFErrorCode.NO_AVAILABLE_AD, "No ad available");
    }

    public boolean isReady() {
        return ready;
    }

    public void showInterstitialAd() {
        ready = false;
        if (listener == null) return;
        listener.onPresentAdScreen(this);
        listener.onDismissAdScreen(this);
    }
}
