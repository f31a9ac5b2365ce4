/*
 * Stand-in for the Tellalin ads SDK (not served), not the ad network: it starts at once, a banner
 * shows a plain "Test ad" label, an interstitial or video is a test ad that is cached at once and
 * reports itself shown and closed, and native ads report no fill.
 */
package com.tellalin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

/**
 * Every call answers at once on the caller's thread and nothing is fetched: a cache request always
 * reports a loaded ad with zero reward, a show without a banner reports shown then closed as
 * completed, and a native request always fails with no fill.
 */
public class TellalinAds {
    public interface TellalinAdDelegate {
        void adCachingResult(String screenId, boolean isAdLoaded, double reward, String errorDescription);

        void adDisplayedResult(String screenId, boolean isAdShown, String errorDescription);

        void adClicked(String screenId);

        void adClosed(String screenId, boolean isCompleted);

        void adGratified(String screenId, double reward);
    }

    public interface BannerAdDelegate extends TellalinAdDelegate {
        void bannerExpanded(String screenId);

        void bannerCollapsed(String screenId);

        void bannerResized(String screenId);
    }

    public interface NativeAdsDelegate {
        void adReady(String screenId, TellalinNativeAd nativeAd);

        void adFailed(String screenId, String error);

        void adClosed(String screenId, boolean isCompleted);
    }

    public static class Debugging {
        public static void shouldDebug(Context context, boolean debug) {
        }
    }

    private static boolean initialized;
    private static boolean gdprApplicable;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setGDPRApplicable(boolean applicable) {
        gdprApplicable = applicable;
    }

    public static void setAdPlayerViewConfig(TellalinAdViewConfig config) {
    }

    public static void cacheAd(String screenId, TellalinAdDelegate delegate) {
        delegate.adCachingResult(screenId, true, 0, null);
    }

    public static void showAd(String screenId, TellalinAdDelegate delegate, TellalinBannerView bannerView) {
        if (bannerView != null) {
            TextView label = new TextView(bannerView.getContext());
            label.setText("Test ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.rgb(255, 224, 130));
            bannerView.addView(label);
            delegate.adDisplayedResult(screenId, true, null);
            return;
        }
        delegate.adDisplayedResult(screenId, true, null);
        delegate.adClosed(screenId, true);
    }

    public static void destroyBanner(TellalinBannerView bannerView) {
        bannerView.removeAllViews();
    }

    public static void requestNativeAd(String screenId, NativeAdsDelegate delegate) {
        delegate.adFailed(screenId, "No fill");
    }
}
