/* Stand-in for the legacy AdMob banner listener (the ads SDK is not served here). */
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationBannerListener {
    void onReceivedAd(MediationBannerAdapter<?, ?> adapter);

    void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter, AdRequest.ErrorCode error);

    void onPresentScreen(MediationBannerAdapter<?, ?> adapter);

    void onDismissScreen(MediationBannerAdapter<?, ?> adapter);

    void onLeaveApplication(MediationBannerAdapter<?, ?> adapter);

    void onClick(MediationBannerAdapter<?, ?> adapter);
}
